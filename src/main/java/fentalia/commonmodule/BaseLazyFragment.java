/*
 * Merges three visibility signals (resume and pause, show and hide, and the ViewPager visible
 * hint) into one visible state, and calls the subclass hooks only when that state changes. The
 * first change to visible goes to onFirstUserVisible and later ones to onUserVisible.
 */
package fentalia.commonmodule;

/**
 * 可见性回调的 Fragment：显示/隐藏（resume/pause、show/hide、ViewPager 切换）时回调
 * onFirstUserVisible、onUserVisible、onUserInvisible
 */
public abstract class BaseLazyFragment extends BaseFragment {

    /**
     * Cleared on the first visible dispatch and never set again.
     */
    private boolean firstVisible = true;

    private boolean userVisible;

    @Override
    public void onResume() {
        super.onResume();
        // Counts as visible only when resumed, not hidden and hinted visible.
        if (!isHidden() && getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Signals that arrive before resume are ignored here; onResume checks the state again when
        // it runs.
        if (isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchVisible(isVisibleToUser);
        }
    }

    private void dispatchVisible(boolean visible) {
        // Repeated signals, e.g. onResume right after setUserVisibleHint(true) already dispatched,
        // cause no duplicate callback.
        if (visible == userVisible) {
            return;
        }
        userVisible = visible;
        if (!visible) {
            onUserInvisible();
        } else if (firstVisible) {
            // Cleared before the callback, so onFirstUserVisible runs once per fragment instance.
            firstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    /**
     * 第一次对用户可见，默认同 onUserVisible
     */
    public void onFirstUserVisible() {
        onUserVisible();
    }

    public void onUserVisible() {
    }

    public void onUserInvisible() {
    }

    public void showLoading() {
        showWaitingDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public boolean isConnected() {
        return isSocketConnected();
    }
}
