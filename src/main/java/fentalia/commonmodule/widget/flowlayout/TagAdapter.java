/*
 * Supplies tag views to a TagFlowLayout. The layout registers itself through attach when it is
 * given this adapter, and notifyDataChanged then has it rebuild every tag view from the current
 * list.
 */
package fentalia.commonmodule.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        // A null list counts as zero items.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * 数据变化后重建标签
     */
    public void notifyDataChanged() {
        // Does nothing until the adapter has been set on a layout.
        if (layout != null) {
            layout.fillViews();
        }
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
