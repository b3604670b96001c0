package cn.fentalia.toolsmodule.activity.group;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import fentalia.commonmodule.Utils.SocketJsonUtils;

class ClassroomGroupActivityClosure13 implements SingleObserver<String> {
    ClassroomGroupActivity activity;

    ClassroomGroupActivityClosure13(ClassroomGroupActivity activity) {
        this.activity = activity;
    }

    public void handleUploadedPath(String url) {
        try {
            activity.selectedGroupTitle = url;
            activity.dismissLoading();
            activity.initialState = false;
            SocketJsonUtils.sendNameCmdTypes(activity.selectedGroupTitle.substring(activity.selectedGroupTitle.lastIndexOf("/") + 1), "0", "0");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onError(Throwable arg0) {
        activity.dismissLoading();
    }

    @Override
    public void onSubscribe(Disposable arg0) {

    }

    @Override
    public void onSuccess(String arg0) {
        handleUploadedPath(arg0);
    }
}
