/*
 * Lets a RecyclerView reorder its rows by dragging while keeping the backing list and the adapter
 * in step, with swiping turned off. getMovementFlags picks the allowed drag directions from the
 * layout manager. onMove shifts the dragged item through the list and reports the move to the
 * adapter. onSelectedChanged tints the row being dragged, and clearView removes the tint and
 * rebinds everything. The list passed to the constructor is reordered in place, so the adapter has
 * to read from that same list for the rows to match.
 */
package cn.fentalia.toolsmodule.activity.dragview;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

import fentalia.commonmodule.adapter.BaseAdapter;

public class CallBack<T> extends ItemTouchHelper.Callback {
    private BaseAdapter adapter;
    private List<T> items;

    public CallBack(BaseAdapter adapter, List<T> items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid cells have neighbours to the side as well as above and below, so grids may drag in
        // all four directions and other layouts only vertically.
        if (layoutManager instanceof GridLayoutManager){
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;//拖拽
            int swipeFlags = 0;//不设置侧滑
            return makeMovementFlags(dragFlags, swipeFlags);
        }else {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;//拖拽
            int swipeFlags = 0;//不设置侧滑
            return makeMovementFlags(dragFlags, swipeFlags);
        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        //得到拖动ViewHolder的position
        int fromPosition = viewHolder.getAdapterPosition();
        //得到目标ViewHolder的position
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps move every item in between by one place instead of exchanging only the
        // two ends; moving 1 to 3 in [a,b,c,d] gives [a,c,b,d] then [a,c,d,b].
        if (fromPosition < toPosition) {
            //分别把中间所有的ViewHolder交换位置
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        //返回true表示执行拖动
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // In the idle state no row is being dragged, so nothing is tinted.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A colour of 0 is fully transparent, which clears the drag tint.
        viewHolder.itemView.setBackgroundColor(0);
        adapter.notifyDataSetChanged();
    }
}
