package cn.fentalia.teachanalysismodule.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import io.reactivex.functions.Function;

import fentalia.commonmodule.BaseFragment;

final class LocalFileToolsClosure6 implements Function<BaseFragment, Bitmap> {

    String filePath;
    ImageView imageView;

    @Override
    public Bitmap apply(BaseFragment baseFragment) {
        Bitmap bitmap = null;
        try {
            int width = imageView.getLayoutParams().width;
            int height = imageView.getLayoutParams().height;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);

            // 计算缩放比
            int h = opts.outHeight;
            int w = opts.outWidth;
            int beWidth = w / width;
            int beHeight = h / height;
            int be = Math.min(beHeight, beWidth);
            if (be <= 0) {
                be = 1;
            }
            opts.inSampleSize = be;
            // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, opts);

            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
