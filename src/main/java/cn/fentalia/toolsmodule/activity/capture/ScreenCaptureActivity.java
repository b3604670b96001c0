/*
 * Grabs one frame of the screen into a timestamped JPEG in the image directory. On success it
 * opens CaptureResultActivity with the file path as the "temp_file" extra. Both the success path
 * and the error path call finish, so this page closes either way.
 */
package cn.fentalia.toolsmodule.activity.capture;

import android.content.Intent;

import java.io.File;

import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.screenop.RxScreenShot;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.FileHelper;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * 截屏出题：透明页面，截下老师此刻的屏幕（系统 MediaProjection），把图片（temp_file）交给 CaptureResultActivity 出题
 */
public class ScreenCaptureActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_screen_capture;
    }

    @Override
    public void initData() {
        // The millisecond timestamp in the name keeps each capture from overwriting an earlier one
        // in the same directory.
        File tempFile = new File(FileHelper.getInstance().getImageDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        RxScreenShot.shot(this, tempFile).subscribe(new SingleObserver<File>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(File file) {
                Intent intent = createIntent(CaptureResultActivity.class);
                intent.putExtra("temp_file", file.getAbsolutePath());
                launch(intent);
                // Finished after launching, so going back from the result page skips this capture
                // page.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                showToast("截屏失败");
                finish();
            }
        });
    }
}
