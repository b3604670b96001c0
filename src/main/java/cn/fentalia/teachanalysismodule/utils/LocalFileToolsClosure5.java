package cn.fentalia.teachanalysismodule.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.reactivex.functions.Consumer;

import fentalia.commonmodule.R;

final class LocalFileToolsClosure5 implements Consumer<Bitmap> {

    ImageView imageView;

    @Override
    public void accept(Bitmap bitmap) {
        setImageOrDefault(bitmap);
    }

    public void setImageOrDefault(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundResource(R.mipmap.file_jpg);
        }
    }
}
