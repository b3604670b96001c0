/*
 * PhotoView that decodes a bitmap on an IO thread, from a network stream or a local file, and
 * shows it on the main thread. When asked, it then reapplies a saved zoom. Each setImageUriFormNet
 * call first disposes the previous subscription through release(), so an older, slower load cannot
 * overwrite a newer image. release() is also public, so an owner can cancel a pending load without
 * starting another.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 课件页图片：从网址或本地路径加载，可在翻页后保持缩放比例
 */
public class PptPhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * Off by default, so saveScale is only applied after setNeedSaveScale(true).
     */
    private boolean needSaveScale;
    private float saveScale = 1;
    private Disposable loading;

    public PptPhotoView(Context context) {
        super(context);
    }

    public PptPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedSaveScale(boolean needSaveScale) {
        this.needSaveScale = needSaveScale;
    }

    /**
     * 下一张图片显示时使用的缩放比例
     */
    public void setSaveScale(float saveScale) {
        this.saveScale = saveScale;
    }

    public void setImageUriFormNet(final String url) {
        release();
        loading = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
                Bitmap bitmap;
                try {
                // Any string starting with "http" (https included) is opened as a URL; everything
                // else is decoded as a file path.
                if (url.startsWith("http")) {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    bitmap = BitmapFactory.decodeFile(url);
                }
                // BitmapFactory returns null for unreadable data. That case is turned into an
                // error here, so the success consumer always receives a real bitmap.
                if (bitmap == null) {
                    throw new Exception("decode failed: " + url);
                }
                emitter.onSuccess(bitmap);
                } catch (Exception e) {
                    // Once the subscription has been disposed, the error is dropped instead of
                    // being delivered.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        setImageBitmap(bitmap);
                        // The saved scale is applied only inside PhotoView's current limits. For
                        // example, 2 is applied with limits 1 to 3, while 5 is skipped and the
                        // image keeps the fit it got from setImageBitmap.
                        if (needSaveScale && saveScale >= getMinimumScale() && saveScale <= getMaximumScale()) {
                            setScale(saveScale);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 取消未完成的加载
     */
    public void release() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }
}
