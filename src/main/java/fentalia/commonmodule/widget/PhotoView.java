package fentalia.commonmodule.widget;

import android.content.Context;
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
}
