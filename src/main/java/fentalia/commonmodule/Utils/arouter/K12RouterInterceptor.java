/*
 * ARouter interceptor that blocks navigation to the listed teaching and toolbar screens while
 * ClassHelperUtils reports a presentation as open. Blocked navigation shows a stop-presentation
 * dialog on the main thread, and every other route continues unchanged.
 */
package fentalia.commonmodule.Utils.arouter;

import android.content.Context;
import android.os.Handler;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import fentalia.commonmodule.Utils.ClassHelperUtils;

@Interceptor(name = "K12RouterInterceptor",priority = 1)
public class K12RouterInterceptor implements IInterceptor {

    /**
     * Set in init from the context's main looper, so process relies on init having run first.
     */
    private Handler handler;

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (postcard.getPath().equals(RouterPath.VIDEO_PLAY_WEBPAGE)
                || postcard.getPath().equals(RouterPath.IMAGE_NAVI_WEBPAGE)
                || postcard.getPath().equals(RouterPath.TEACHING_ONE_QUESTION)
                || postcard.getPath().equals(RouterPath.TEACHING_SEND_ONE_QUESTION)
                || postcard.getPath().equals(RouterPath.TOOLBAR_TUYA)
                || postcard.getPath().equals(RouterPath.TOOLBAR_PAINT)
                || postcard.getPath().equals(RouterPath.TOOLBAR_RUSH_ANSWER)
                || postcard.getPath().equals(RouterPath.TOOLBAR_TOUPING_JIUGONG)
                || postcard.getPath().equals(RouterPath.TOOLBAR_TOUCH_BOARD)){

            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                // Interrupting ends this navigation, and the target screen is not opened.
                callback.onInterrupt(null);
                // Posting to the main looper lets the dialog be shown whichever thread runs
                // process.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ClassHelperUtils.getInstance().showStopPresentationDialog();
                    }
                });
            }else {
                callback.onContinue(postcard);
            }
        }else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }
}
