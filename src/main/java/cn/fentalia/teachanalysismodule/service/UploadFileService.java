/*
 * Background service that uploads files queued in UploadFileController one at a time and announces
 * each finished file over the socket. A start takes the next task only when nothing is uploading
 * and the queue is not empty; otherwise it posts event 330. Progress is stored in the controller's
 * pendingKeys and signalled with 331. On success the task is finished with status 5, a file
 * message is sent and 333 is posted; on failure it is finished with 4 and 332 is posted. Both
 * outcomes start the service again, which walks the queue until it is empty.
 */
package cn.fentalia.teachanalysismodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileController;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.response.UploadTaskModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadFileService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!UploadFileController.getInstance().hasUploading() && !UploadFileController.getInstance().isEmpty()) {
            UploadTaskModel uploadTaskModel = UploadFileController.getInstance().takeNext();
            // Progress is stored under the key argument the listener receives, not under the
            // prikey, and each update posts 331.
            UploadFileTask.uploadTask(uploadTaskModel, uploadTaskModel.getPrikey(),uploadTaskModel.getFile(), uploadTaskModel.getMap(), new UploadFileTask.UploadTaskListener() {
                @Override
                public void onProgress(String prikey, int progress, String key) {
                    UploadFileController.getInstance().pendingKeys.put(key, progress);
                    EventBus.getDefault().post((new EventBusBundle(331)));
                }
            }).subscribe(new SingleObserver<UploadTaskModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(UploadTaskModel s) {
                    // An exception while finishing, sending or posting after a successful upload
                    // is routed to onError, which finishes the task with status 4, posts 332 and
                    // restarts the service.
                    try {
                        UploadFileController.getInstance().finishCurrent(5);
                        sendFileMessage(s);
                        EventBus.getDefault().post((new EventBusBundle(333)));
                        restartUploadService();
                    } catch (Exception e) {
                        onError(e);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    UploadFileController.getInstance().finishCurrent(4);
                    EventBus.getDefault().post(new EventBusBundle(332));
                    restartUploadService();
                }
            });
        } else {
            EventBus.getDefault().post((new EventBusBundle(330)));
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds the socket payload from the uploaded task's resource model and the currently selected
     * course, serialises it with Gson and sends it under the primary command code.
     */
    private void sendFileMessage(UploadTaskModel uploadTaskModel) {
        ResourceModel model = uploadTaskModel.getModel();
        SocketPackageModel packageModel = new SocketPackageModel();
        packageModel.setFileName(uploadTaskModel.getName());
        packageModel.setClassTitle(model.getTitle());
        packageModel.setClassType(5);
        packageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
        packageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
        packageModel.setQJson(model.getFile_size());
        // The current time in milliseconds, as text, becomes the class uuid.
        packageModel.setClassUuid(System.currentTimeMillis() + "");
        // file_type must be a numeric string; otherwise parseInt throws, and onSuccess's catch
        // passes the error to onError.
        packageModel.setFileType(Integer.parseInt(model.getFile_type()));
        // Only cmd 2 is copied over; any other value leaves the package's own default.
        if (uploadTaskModel.getCmd() == 2) {
            packageModel.setCmd(2);
        }
        // -999 marks an unset option
        if(uploadTaskModel.getSendtoclass()!=-999){
            packageModel.setSendtoclass(uploadTaskModel.getSendtoclass());
        }
        if(uploadTaskModel.getCopytodesktop()!=-999){
            packageModel.setCopytodesktop(uploadTaskModel.getCopytodesktop());
        }
        // Kids are sent only when the list is present and not empty.
        if(uploadTaskModel.getKids()!=null&&!uploadTaskModel.getKids().isEmpty()){
            packageModel.setKids(uploadTaskModel.getKids());
        }
        String model2 = CommUtils.getGson().toJson(packageModel);
        OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), model2);
    }

    /**
     * Skipped while an upload is running, so a restart never starts a second upload alongside it.
     */
    private void restartUploadService() {
        if (!UploadFileController.getInstance().hasUploading()) {
            startService(new Intent(this, UploadFileService.class));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
    }
}
