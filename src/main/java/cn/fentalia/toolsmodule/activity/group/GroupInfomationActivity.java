/*
 * Shows a captured image full screen with pinch zoom and sends the part of the image that is
 * visible over the socket, so the other end can follow the view. initData reads the capture path
 * from the intent and measures the screen. loadImage then decodes the file and, once the first
 * layout is done, installs a matrix listener that sends the visible corners in image coordinates.
 * When connected, the image is uploaded and its returned name is announced with the flag "0", and
 * going back announces the same name with "1". EventBus and socket-helper registration happen in
 * initData and are undone in onDestroy.
 */
package cn.fentalia.toolsmodule.activity.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GroupInfomationActivity extends BaseActivity implements View.OnClickListener {
    private String capturePath;
    private PinchZoomCanvasView canvasView;
    private String uploadName;
    /**
     * Set only by notifyUploaded; uploadCapture reads it to choose between uploading and
     * re-announcing.
     */
    private boolean uploaded;
    //交互模式
    private int mode = 0;
    /**
     * Screen top-left corner, mapped into image coordinates together with screenSize.
     */
    private float[] origin = {0, 0};
    /**
     * Display width and height in pixels, which is the screen's bottom-right corner.
     */
    private float[] screenSize;
    //显示的屏幕界面的左上角对应home的屏幕坐标(0,0)
    private float[] displayOrigin = new float[2];
    //显示的屏幕界面对应home坐标尺寸
    private float[] displayScreen = new float[2];
    private TextView closeButton;

    @Override
    public int getLayoutId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.tools_report_touping;
    }

    @Override
    public void initView() {
        canvasView = (PinchZoomCanvasView) findView(R.id.canvas_view);
        closeButton = (TextView) findView(R.id.close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().addReceiver(this);
        capturePath = getIntent().getStringExtra("capture_path");
        screenSize = getScreenSize();
        showCapture();
    }

    //无需处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitLoginCode(Integer code) {
    }

    private float[] getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return new float[]{(float) wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()};
    }

    //采集图片
    private void showCapture() {
        // A null or empty path leaves the canvas empty and skips the upload.
        if (capturePath != null && capturePath.isEmpty() == false) {
            loadImage(capturePath);
            if (isConnected())//直接上传云端；
                uploadCapture();
        }
    }

    private void loadImage(String path) {
        releaseImageBitmap();
        canvasView.clearCanvas();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //节约内存
        opts.inPreferredConfig = Bitmap.Config.RGB_565;//内存占用只有默认ARGB_8888的1/2
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // decodeFile returns null when the file can't be decoded, and the canvas is then cleared
        // rather than left showing an old image.
        if (bitmap == null) {
            showToast("图片过大，请在pc查看");
            canvasView.setImageBitmap(null);
        } else {
            canvasView.setImageBitmap(bitmap);
        }
        canvasView.setMaximumScale(5);

        // The matrix listener is attached on the first global layout, and this layout listener
        // then removes itself so later layouts don't attach it again.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                //布局完成后设置矩阵变化监听
                canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override
                    public void onMatrixChanged(RectF arg0) {
                        //用显示矩阵的逆矩阵把屏幕坐标映射回图片坐标
                        Matrix matrix = new Matrix();
                        // The display matrix maps image to screen, so its inverse maps screen to
                        // image; with scale 2 and translation (-100,-50), screen (0,0) becomes
                        // image (50,25), and screen (1080,1920) becomes (590,985).
                        canvasView.getDisplayMatrix().invert(matrix);

                        matrix.mapPoints(displayOrigin, origin);
                        matrix.mapPoints(displayScreen, screenSize);
                        // Code 6 sends the visible region as its top-left and bottom-right corners
                        // in image coordinates.
                        sendMatrixPoints(6, displayOrigin, displayScreen);
                    }
                });
                //注意不要忘了移除监听
                canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        initInteraction();
    }

    private void releaseImageBitmap() {
        if (canvasView != null && canvasView.getDrawable() != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) canvasView.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
        }
    }

    //初始化
    private void initInteraction() {
        canvasView.setInteractionMode(1);
        // Code 5 is the reset case of sendScaleInfo, so the other end starts at zoom 1 with no
        // offset.
        sendScaleInfo(5, 0, 0);
    }

    private void sendMatrixPoints(int code, float[] orig, float[] screen) {
        try {
            SocketJsonUtils.sendRegion(code, orig, screen);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void sendScaleInfo(int code, float dx, float dy) {
        try {
            int nMode = code;
            float zoom;
            // Code 5 sends mode 0 and zoom 1, while any other code is sent as the mode with the
            // current canvas scale; the numbers go out as strings, so a float 0 becomes "0.0".
            if (code == 5) {
                zoom = 1;
                nMode = 0;
            } else {
                zoom = canvasView.getScale();
            }
            SocketJsonUtils.sendZoom(nMode, "" + dx, "" + dy, "" + zoom);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void uploadCapture() {
        // The local file name is kept until a successful upload replaces it with the returned
        // path.
        uploadName = Utils.uriToFileName(capturePath);
        if (uploaded == false)
            uploadFile();
        else
            notifyUploaded();
    }

    //上传文件
    private void uploadFile() {
        showLoading("正在上传文件中");
        Map<String, String> param = new HashMap<>();
        param.put("name", uploadName);
        param.put("type", "1");
        String path = capturePath;
        if (path.startsWith("file://"))
            path = path.substring(7);
        UploadFileTask.uploadFile(new File(path), param).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            public void handleUploadedPath(String url) {
                try {
                    uploadName = url;
                    hideLoading();
                    // Only the last path segment is sent, so ".../a/b.jpg" is announced as
                    // "b.jpg".
                    SocketJsonUtils.sendNameCmdTypes(uploadName.substring(uploadName.lastIndexOf("/") + 1), "0", "0");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onSuccess(String url) {
                handleUploadedPath(url);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading indicator is hidden and nothing is announced.
                hideLoading();
            }
        });
    }

    //触发通知投屏
    private void notifyUploaded() {
        uploaded = true;
        try {
            // The name is announced only when it is present, and the loading indicator is hidden
            // in the finally block whether or not sending fails.
            if (TextUtils.isEmpty(uploadName) == false)
                SocketJsonUtils.sendNameCmdTypes(uploadName.substring(uploadName.lastIndexOf("/") + 1), "0", "0");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            hideLoading();
        }
    }

    //返回操作也要触发的cmdTypes==1，通知已取消
    @Override
    public void onBackPressed() {
        // The cancel notice goes out before the activity finishes, so the other end learns that
        // this capture is no longer shown.
        notifyCancelled();
        releaseImageBitmap();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void notifyCancelled() {
        // Without a name nothing was announced, so there is nothing to cancel.
        if (TextUtils.isEmpty(uploadName) == false) {
            try {
                SocketJsonUtils.sendNameCmdTypes(uploadName.substring(uploadName.lastIndexOf("/") + 1), "1", "0");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The close button takes the same path as back, so it also sends the cancel notice.
        if (v.getId() == R.id.close) {
            onBackPressed();
        }
    }
}
