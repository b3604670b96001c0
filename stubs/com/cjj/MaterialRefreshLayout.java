// Stands in for MaterialRefreshLayout (com.cjj): wraps one scrolling child; pulling it down past a threshold when
// it is at its top starts a refresh, pulling it up at its bottom (with setLoadMore(true)) starts a load-more, with
// a spinner in the gap. finishRefresh() and finishRefreshLoadMore() close the gap.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final float threshold;
    private final ProgressBar progress;
    private View content;
    private boolean loadMore;
    private MaterialRefreshListener listener;
    private float downY;
    private boolean refreshing;
    private boolean loadingMore;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 56 * getResources().getDisplayMetrics().density;
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    private boolean canPullDown() {
        return !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return loadMore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return (dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp());
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null || refreshing || loadingMore) {
            return super.onTouchEvent(event);
        }
        float dy = (event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && canPullDown() || dy < 0 && canPullUp()) {
                    content.setTranslationY(Math.max(-2 * threshold, Math.min(2 * threshold, dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float translation = content.getTranslationY();
                if (translation >= threshold) {
                    startWaiting(true);
                } else if (translation <= -threshold) {
                    startWaiting(false);
                } else {
                    content.animate().translationY(0).start();
                }
                return true;
            default:
                return true;
        }
    }

    private void startWaiting(boolean top) {
        content.animate().translationY(top ? threshold : -threshold).start();
        LayoutParams params = (LayoutParams) progress.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM);
        progress.setLayoutParams(params);
        progress.setVisibility(VISIBLE);
        if (top) {
            refreshing = true;
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else {
            loadingMore = true;
            if (listener != null) {
                listener.onRefreshLoadMore(this);
            }
        }
    }

    private void finish() {
        progress.setVisibility(GONE);
        content.animate().translationY(0).start();
        if (listener != null) {
            listener.onfinish();
        }
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            finish();
        }
    }

    public void finishRefreshLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            finish();
        }
    }
}
