/*
 * Captures the teacher's screen through one static MediaProjection, which is asked from the system
 * once and reused by both the demo stream and single shots. mirror builds a screen-sized
 * ImageReader and a virtual display that mirrors the screen onto it. Only one reader/display pair
 * exists at a time, because mirror and release both act on the same static fields; a shot
 * therefore replaces the demo's reader and releases it after saving. startCapture routes frames to
 * sendFrame, which throttles them, saves each as a JPEG, uploads it and sends its name over the
 * socket. stopCapture tears everything down and sends the last frame name again with different
 * arguments.
 */
package cn.fentalia.toolsmodule.activity.screenop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.norrito.photovideopicker.utils.OnResultRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * 老师的屏幕：用系统的 MediaProjection 采集（系统先询问一次授权）。
 * 我要演示：每秒把一帧上传到电脑并投到大屏（"15"），停止时关闭；截屏出题：取一帧存成图片。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RxScreenShot {

    /**
     * Minimum gap, in milliseconds, between frames sent during a demo.
     */
    private static final long FRAME_MILLIS = 1000;
    private static MediaProjection projection;
    private static VirtualDisplay display;
    private static ImageReader reader;
    /**
     * True while an upload is in flight; sendFrame drops every frame until the upload callback
     * clears it.
     */
    private static boolean sending;
    private static long lastFrameTime;
    /**
     * Name of the last frame announced to the big screen. stopCapture sends it once more and
     * clears it; null means there is nothing to close.
     */
    private static String lastFrameName;

    /**
     * 开始演示：屏幕画面持续发送到大屏
     */
    public static void startCapture() {
        // Uses whichever activity is on top, because both the permission request and the display
        // metrics need an activity.
        final Activity activity = AppManager.getInstance().currentActivity();
        requestProjection(activity).subscribe(new SingleObserver<MediaProjection>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(MediaProjection mediaProjection) {
                // Every new frame goes to sendFrame; throttling and skipping happen there.
                mirror(activity, mediaProjection, new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader imageReader) {
                        sendFrame(imageReader);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // A refused or failed permission request is only printed; no mirror is set up.
                e.printStackTrace();
            }
        });
    }

    /**
     * 停止演示：不再采集，大屏关闭最后一帧
     */
    public static void stopCapture() {
        // Releasing first sets reader to null. An upload that finishes after this then skips
        // announcing its frame and cannot set lastFrameName again.
        release();
        if (projection != null) {
            projection.stop();
            // Cleared so the next startCapture or shot asks the system for permission again.
            projection = null;
        }
        if (lastFrameName != null) {
            SocketJsonUtils.sendNameCmdTypes(lastFrameName, "1", "0");
            lastFrameName = null;
        }
    }

    /**
     * 截一张屏存到 file
     */
    public static Single<File> shot(final Activity activity, final File file) {
        // Permission is obtained first; mirroring starts only once a projection is emitted.
        return requestProjection(activity).flatMap(new io.reactivex.functions.Function<MediaProjection, Single<File>>() {
            @Override
            public Single<File> apply(final MediaProjection mediaProjection) {
                return Single.create(new SingleOnSubscribe<File>() {
                    @Override
                    public void subscribe(final SingleEmitter<File> emitter) {
                        mirror(activity, mediaProjection, new ImageReader.OnImageAvailableListener() {
                            @Override
                            public void onImageAvailable(ImageReader imageReader) {
                                // acquireLatestImage returns null when no new frame is ready; the
                                // callback then waits for the next one.
                                Image image = imageReader.acquireLatestImage();
                                if (image == null) {
                                    return;
                                }
                                try {
                                    save(image, file);
                                    emitter.onSuccess(file);
                                } catch (IOException e) {
                                    emitter.onError(e);
                                } finally {
                                    // Closing and releasing in finally removes the listener, so
                                    // only the first frame that arrives is saved. The projection
                                    // itself is kept for later use.
                                    image.close();
                                    release();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 录屏授权：第一次由系统询问，之后沿用
     */
    private static Single<MediaProjection> requestProjection(final Activity activity) {
        // Reuses the stored projection, so the system asks only while none is held.
        if (projection != null) {
            return Single.just(projection);
        }
        return Single.create(new SingleOnSubscribe<MediaProjection>() {
            @Override
            public void subscribe(final SingleEmitter<MediaProjection> emitter) {
                final MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                new OnResultRequest(activity).startForResult(manager.createScreenCaptureIntent(), new OnResultRequest.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Assigned even when null, so after a refusal the field stays null and the
                        // next call asks again.
                        projection = manager.getMediaProjection(resultCode, data);
                        if (projection == null) {
                            emitter.onError(new Throwable("未获得录屏授权"));
                        } else {
                            emitter.onSuccess(projection);
                        }
                    }
                });
            }
        });
    }

    /**
     * 屏幕镜像到 ImageReader，有新画面时回调
     */
    private static void mirror(Activity activity, MediaProjection mediaProjection, ImageReader.OnImageAvailableListener listener) {
        release();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // RGBA_8888 at the activity's screen size with at most two buffered images; save copies
        // this layout into an ARGB_8888 bitmap.
        reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        // Callbacks run on the main looper, so sendFrame and the shot listener execute on the main
        // thread.
        reader.setOnImageAvailableListener(listener, new Handler(Looper.getMainLooper()));
        display = mediaProjection.createVirtualDisplay("screen", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    private static void release() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            // The listener is detached before close so no callback reaches a closed reader.
            reader.setOnImageAvailableListener(null, null);
            reader.close();
            reader = null;
        }
    }

    /**
     * 演示中：每秒一帧，上一帧上传完才发下一帧
     */
    private static void sendFrame(ImageReader imageReader) {
        // Every frame is acquired and then closed in finally, even when skipped. This keeps the
        // reader from sitting on its two-image limit and stalling.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            // Example: a frame 1500 ms after the last upload started passes, while one at 800 ms
            // is dropped.
            if (sending || System.currentTimeMillis() - lastFrameTime < FRAME_MILLIS) {
                return;
            }
            final String name = "screen_" + System.currentTimeMillis() + ".jpg";
            File file = new File(FileHelper.getInstance().getImageDir(), name);
            save(image, file);
            sending = true;
            // The gap is measured from when the upload starts, after the file is saved.
            lastFrameTime = System.currentTimeMillis();
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("type", "1");
            UploadFileTask.uploadFile(file, params).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(String s) {
                    sending = false;
                    // A null reader means stopCapture or a shot has released the mirror meanwhile,
                    // so this frame is not announced.
                    if (reader != null) {
                        lastFrameName = name;
                        SocketJsonUtils.sendNameCmdTypes(name, "0", "0");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    sending = false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            image.close();
        }
    }

    private static void save(Image image, File file) throws IOException {
        Image.Plane plane = image.getPlanes()[0];
        // Rows can be padded past width × 4 bytes. The bitmap is made as wide as the row stride so
        // copyPixelsFromBuffer matches the buffer, and it is then cropped to the real width.
        // Example: width 1080 with a row stride of 4352 and a pixel stride of 4 gives a
        // 1088-pixel-wide bitmap, cropped to 1080.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        Bitmap padded = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = plane.getBuffer();
        padded.copyPixelsFromBuffer(buffer);
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 80; the stream is closed by try-with-resources even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        padded.recycle();
        bitmap.recycle();
    }
}
