package cn.fentalia.downloadmodule.preview;

import android.graphics.Bitmap;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class PhotoPreviewActivity$5 implements SingleObserver<Bitmap> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        onBitmapReady(bitmap);
    }

    public void onBitmapReady(Bitmap bitmap) {



    }

    @Override
    public void onError(Throwable e) {

    }
}
