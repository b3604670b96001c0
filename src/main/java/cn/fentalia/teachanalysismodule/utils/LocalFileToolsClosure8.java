package cn.fentalia.teachanalysismodule.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import io.reactivex.functions.Function;

import fentalia.commonmodule.BaseFragment;

final class LocalFileToolsClosure8 implements Function<BaseFragment, Bitmap> {

    String filePath;
    ImageView imageView;

    @Override
    public Bitmap apply(BaseFragment baseFragment) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, imageView.getLayoutParams().width, imageView.getLayoutParams().height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
