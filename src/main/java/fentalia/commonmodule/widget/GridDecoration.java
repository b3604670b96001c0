package fentalia.commonmodule.widget;

import android.support.v7.widget.RecyclerView;

/**
 * 描述 RecyclerView GridLayoutManager GridDecoration
 */
abstract public class GridDecoration extends RecyclerView.ItemDecoration {


}
