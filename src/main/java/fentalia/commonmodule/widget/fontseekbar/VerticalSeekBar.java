/*
 * Keeps the widget package's VerticalSeekBar unchanged under this package's name and adds only a
 * listener interface for slide start, progress change and slide stop. Nothing in this class calls
 * that listener.
 */
package fentalia.commonmodule.widget.fontseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字号/笔宽竖直滑块
 */
public class VerticalSeekBar extends fentalia.commonmodule.widget.VerticalSeekBar {

    public interface SlideChangeListener {
        void onSlideStart(VerticalSeekBar seekBar, int progress);

        void onProgressChanged(VerticalSeekBar seekBar, int progress);

        void onSlideStop(VerticalSeekBar seekBar, int progress);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
