/*
 * Builds a horizontal row of text tabs from a list of TopMenuModel items and keeps at most one of
 * them highlighted. setMenuData stores the list and rebuilds one TextView per item in list order,
 * so child index and list index match. A tap, or a call to setClickPosition, first reports the tab
 * to the registered IOnTabClick. It then highlights the tab if its model was not already marked
 * clicked. highlightTab and clearHighlight repaint the children and rewrite each model's clicked
 * flag together, so the flags follow what is shown.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import fentalia.commonmodule.R;
import fentalia.commonmodule.response.TopMenuModel;

public class TopMenuLayout extends LinearLayout {
    private Context context;
    /**
     * The caller's list itself, not a copy, shared with the click listeners and highlight methods,
     * which index it by child position.
     */
    private List<TopMenuModel> tabModels;
    /**
     * While this is null, taps and setClickPosition do nothing at all, not even highlight.
     */
    public IOnTabClick onTabClickListener;

    public TopMenuLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets the horizontal orientation, the centring and the _ffffff
     * background.
     */
    public TopMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color._ffffff));
    }

    public void setOnMenuClick(IOnTabClick onTabClick) {
        onTabClickListener = onTabClick;
    }

    /**
     * A null list throws at size() before the check in buildMenuViews runs; an empty list throws
     * there. The weight sum is set to the tab count.
     */
    public void setMenuData(List<TopMenuModel> tabData) {
        tabModels = tabData;
        setWeightSum(tabModels.size());
        buildMenuViews();
    }

    /**
     * Returns fresh params on each call so every tab gets its own instance; the margins are 5 raw
     * pixels on the left and right.
     */
    private LinearLayout.LayoutParams getMargins() {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = 5;
        params.setMargins(padding, 0, padding, 0);
        return params;
    }

    private void buildMenuViews() {
        if (tabModels == null || tabModels.size() == 0)
            throw new NullPointerException("菜单数据不能为空");
        // Removing the old children keeps child indices aligned with the new list when data is set
        // again.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        for (int i = 0; i < tabModels.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(tabModels.get(i).getTabName());

            int padding = 15;
            int paddingTopAndBottom = 10;

            textView.setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#FF3B30"));
            final int position = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {

                        // The callback fires on every tap, but the highlight is redrawn only when
                        // the tab is not already selected.
                        if (!tabModels.get(position).isClicked()) {
                            onTabClickListener.onTabClick(tabModels.get(position), position);
                            highlightTab(position);
                        } else {
                            onTabClickListener.onTabClick(tabModels.get(position), position);
                        }
                    }
                }
            });

            addView(textView, getMargins());
        }
    }

    /**
     * Selects a tab from code along the same path as a tap; it needs setMenuData called first and
     * a position in range, otherwise get throws.
     */
    public void setClickPosition(int position) {
        if (onTabClickListener != null) {
            if (!tabModels.get(position).isClicked()) {
                onTabClickListener.onTabClick(tabModels.get(position), position);
                highlightTab(position);
            } else {
                onTabClickListener.onTabClick(tabModels.get(position), position);
            }
        }
    }

    /**
     * Walks the children and indexes the models with the same index, so both must be the same
     * size. Example: with three tabs and position 1, child 1 gets _ffffff text on top_menu_bg,
     * while children 0 and 2 return to _ff3b30 text with no background.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            if (position == i) {
                TextView childAt = ((TextView) getChildAt(position));
                childAt.setTextColor(ContextCompat.getColor(context, R.color._ffffff));
                childAt.setBackgroundResource(R.drawable.top_menu_bg);
                tabModels.get(position).setClicked(true);
            } else {
                TextView childAt = ((TextView) getChildAt(i));
                childAt.setTextColor(ContextCompat.getColor(context, R.color._ff3b30));
                childAt.setBackgroundResource(0);
                tabModels.get(i).setClicked(false);
            }
        }
    }

    /**
     * Resets every tab to the unselected look and clears every flag, so the next tap on any tab
     * highlights it again.
     */
    public void clearHighlight() {
        if (tabModels == null || tabModels.size() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            TextView childAt = ((TextView) getChildAt(i));
            childAt.setTextColor(ContextCompat.getColor(context, R.color._ff3b30));
            childAt.setBackgroundResource(0);
            tabModels.get(i).setClicked(false);
        }
    }

    public interface IOnTabClick {
        void onTabClick(TopMenuModel tabModel, int position);
    }

}
