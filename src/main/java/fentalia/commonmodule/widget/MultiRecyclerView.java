/*
 * A RecyclerView with two additions. In the EMPTY, ERROR and LOADING states it draws only a
 * centered grey hint instead of its children. When a downward scroll reaches the bottom, it asks a
 * listener for more data. setViewState switches what draw shows. The loadingMore flag blocks
 * further load-more calls until loadMoreComplete clears it, so callers must call that after every
 * load ends, failed loads included, or paging stops.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.widget.recycleview.OnLoadMoreListener;

/**
 * 多状态列表：内容、空、错误、加载中（非内容状态时居中显示提示文字）；滑到底部时回调加载更多
 */
public class MultiRecyclerView extends RecyclerView {

    public enum ViewState {
        CONTENT, EMPTY, ERROR, LOADING
    }

    private ViewState viewState = ViewState.CONTENT;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;
    private Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiRecyclerView(Context context) {
        this(context, null);
    }

    public MultiRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintPaint.setColor(Color.parseColor("#999999"));
        hintPaint.setTextSize(DisplayUtil.dpToPx(context, 16));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        // A ViewGroup normally skips its own draw() and only dispatches to its children, so
        // clearing this flag is what lets the hint branch of draw run.
        setWillNotDraw(false);
    }

    public void setup(LayoutManager layoutManager, Adapter adapter) {
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        invalidate();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Fires only on a downward scroll (dy > 0) that leaves the list unable to scroll further
        // down. onScrolled keeps firing at the bottom, so the loadingMore check is what prevents
        // repeated requests.
        if (loadMoreEnabled && !loadingMore && onLoadMoreListener != null && dy > 0 && !canScrollVertically(1)) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (viewState == ViewState.CONTENT) {
            super.draw(canvas);
            return;
        }
        // Any state other than CONTENT replaces the whole draw pass, so background, children and
        // decorations are all skipped. LOADING is the case reached when the state is neither EMPTY
        // nor ERROR.
        String hint = viewState == ViewState.EMPTY ? "暂无数据" : viewState == ViewState.ERROR ? "加载失败" : "加载中...";
        // drawText puts the baseline, not the text's middle, at half the height, so the hint sits
        // slightly above the center.
        canvas.drawText(hint, getWidth() / 2f, getHeight() / 2f, hintPaint);
    }
}
