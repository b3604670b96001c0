/*
 * Draws a light grey 1dp line under each list item. getItemOffsets reserves that height below
 * every item, and onDraw paints into that reserved strip beneath each child currently attached to
 * the list.
 */
package fentalia.commonmodule.widget.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fentalia.commonmodule.Utils.DisplayUtil;

/**
 * 列表项之间 1dp 分割线
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint paint = new Paint();

    public MyItemDecoration(Context context) {
        dividerHeight = DisplayUtil.dpToPx(context, 1);
        paint.setColor(Color.parseColor("#E1E1E1"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the child's layout bounds, so the line does not follow translation or item
            // animations. It is drawn under the last item as well.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + dividerHeight, paint);
        }
    }
}
