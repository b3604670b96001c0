/*
 * A navigation strip built from a list of IndexNavModel entries. Each entry is inflated as an icon
 * and a name, and each gets an equal weighted share of the layout. The strip tracks the index last
 * clicked, the index treated as previously highlighted, and the index of the entry whose id is 5.
 * A click on an entry other than lastChecked highlights that entry and restores the default color
 * on the entry at lastChecked. The click then reports the index through ItemClickInterface.
 * lastChecked is not changed by clicks, only by setmLastChecked.
 */
package cn.fentalia.teachanalysismodule.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.response.IndexNavModel;
import fentalia.commonmodule.widget.IconTextView;

public class NavigationLayout extends LinearLayout {

    /**
     * Index of the entry clicked most recently; it is also settable from outside through
     * setmChecked.
     */
    private int checkedPosition=0;
    /**
     * Index whose background is reset on the next click on a different entry; it changes only
     * through setmLastChecked.
     */
    private int lastChecked=0;
    /**
     * Index of the entry with id 5; it stays 0 when no entry has that id.
     */
    private int udiskPos=0;
    private List<View> viewList;
    public int getUdiskPos() {
        return udiskPos;
    }

    public void setUdiskPos(int udiskPos) {
        this.udiskPos = udiskPos;
    }

    public NavigationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public int getmLastChecked() {
        return lastChecked;
    }

    public void setmLastChecked(int mLastChecked) {
        this.lastChecked = mLastChecked;
    }

    public ItemClickInterface getItemClickInterface() {
        return itemClickInterface;
    }

    public void setItemClickInterface(ItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    public ItemClickInterface itemClickInterface;
    public void setmChecked(int mChecked) {
        this.checkedPosition = mChecked;
    }

    public int getmChecked() {
        return checkedPosition;
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    public void setIitemClickInterface(ItemClickInterface IitemClickInterface) {
        this.itemClickInterface = IitemClickInterface;
    }

    public ItemClickInterface getIitemClickInterface() {
        return itemClickInterface;
    }

    public void populateNav(List<IndexNavModel> nav_list) {
        // viewList is replaced on each call, and its indices match the order of nav_list.
        this.viewList = new ArrayList<>();
        for (int postion = 0; postion < nav_list.size(); postion++) {
            // If several entries have id 5, the last one wins.
            if(nav_list.get(postion).getId()==5) {
                udiskPos=postion;
            }
            View v = LayoutInflater.from(getContext()).inflate(R.layout.main_item_index_layout,
                    null);
            // Zero height with weight 1 gives each entry an equal share of the height in a
            // vertical layout; five entries in 600 px get 120 px each.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(getContext(),0),1);
            v.setLayoutParams(params);
            IconTextView iconTextView = (IconTextView) v.findViewById(R.id.item_left_nav_icon);
            iconTextView.setText(nav_list.get(postion).getIconName());
            TextView textView = (TextView) v.findViewById(R.id.item_left_nav_name);
            textView.setText(nav_list.get(postion).getName());
            viewList.add(v);
            addView(v);
            // A final copy of the loop index, so each listener keeps its own position.
            final int position = postion;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedPosition=position;
                    // A click on the lastChecked entry does nothing. Any other click turns the
                    // clicked view blue, turns the lastChecked view back to the default color and
                    // notifies itemClickInterface, which must be set by then.
                    if(lastChecked != position) {
                        v.setBackgroundColor(getResources().getColor(
                                fentalia.commonmodule.R.color._62B4FB));
                        if (checkedPosition != lastChecked) {
                            viewList.get(lastChecked).setBackgroundColor(getResources().getColor(
                                    fentalia.commonmodule.R.color._333333));
                        }
                        itemClickInterface.onItemClick(checkedPosition);
                    }
                }
            });
        }
    }
}
