/*
 * A zoomable image view with one extra way to load a local file at reduced size. It first reads
 * only the image's dimensions, then picks a whole-number subsample factor from the requested width
 * and height, then decodes and shows the smaller bitmap.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * 可缩放图片
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示本地图片（file:// 地址或路径），按 width×height 缩小解码
     */
    public void setImageUri(String uri, int width, int height) {
        String path = Uri.parse(uri).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The factor is the smaller of the width and height ratios, never below 1. For example, a
        // 4000×3000 file requested at 1000×1000 gives min(4, 3) = 3, and the decoder rounds that
        // down to a power of two, 2. Math.max(..., 1) keeps zero sizes from dividing by zero.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1)));
        options.inJustDecodeBounds = false;
        setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
