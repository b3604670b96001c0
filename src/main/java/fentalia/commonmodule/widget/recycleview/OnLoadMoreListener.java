/*
 * Callback interface with a single no-argument method; when onLoadMore is called is decided by the
 * code holding the listener.
 */
package fentalia.commonmodule.widget.recycleview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
