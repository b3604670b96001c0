/*
 * TextView that sets its typeface to the font asset iconfont/fontello.ttf in every constructor, so
 * its characters draw as glyphs from that font.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont();
    }

    private void applyIconFont() {
        // A new Typeface is created from assets for each view that is constructed; none is cached
        // or shared between instances.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "iconfont/fontello.ttf");
        setTypeface(typeface);
    }
}
