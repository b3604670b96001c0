/*
 * Shows a live camera preview and, when the projection button is tapped, captures a JPEG, saves it
 * to the image directory and opens the "/tools/TuyaActivity" route with that file. The surface
 * callbacks own the camera: surfaceCreated opens it and starts the preview, and surfaceDestroyed
 * stops and releases it, so a shot can only be taken while the surface exists. The capturing flag
 * blocks a second shot until the picture callback runs.
 */
package cn.fentalia.toolsmodule.activity.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.FileHelper;

/**
 * 同步摄像（展台）：平板摄像头取景，拍下的画面投到大屏并可批注（TuyaActivity 上传、"15" 显示）
 */
public class ZhanTaiActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null when the surface is gone or opening failed; takePicture then does nothing.
     */
    private Camera camera;
    /**
     * True from the call to takePicture until onPictureTaken runs.
     */
    private boolean capturing;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_zhantai;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.normal_topbar_title)).setText("同步摄像");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.tv_touping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        ((SurfaceView) findView(R.id.camera_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A new camera starts with no shot pending, so a flag left over from an earlier
            // surface cannot block the button.
            capturing = false;
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or starting the preview leaves camera null, so later taps
            // return early.
            camera = null;
            showToast("无法打开摄像头");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview is stopped before release, and the field is cleared so taps are ignored
            // until a new surface is created.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        // The PC check comes first, so without a connection the tip is shown even when the camera
        // is unavailable.
        if (!isConnected()) {
            showToast(getString(R.string.not_connect_pc_tips));
            return;
        }
        // Camera.takePicture must not be called again before its callback, so repeated taps during
        // a shot are dropped.
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera shot) {
                capturing = false;
                // The name is "zhantai_" plus the current time in milliseconds plus ".jpg".
                File file = new File(FileHelper.getInstance().getImageDir(), "zhantai_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    showToast("保存照片失败");
                    // The camera preview stops after a picture is taken, so both the failure path
                    // and the success path restart it.
                    shot.startPreview();
                    return;
                }
                shot.startPreview();
                ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0)
                        .withBoolean("can_draw", true)
                        .withString("files", "file://" + file.getAbsolutePath())
                        .withBoolean("post_file_name", false)
                        .withBoolean("post_file", true)
                        .navigation();
            }
        });
    }
}
