/*
 * Base dialog fragment that inflates getLayoutId() without attaching it to the container, keeps it
 * as contentView and runs setupView, then initViews, before returning it. Helpers cover view
 * lookup, showing another dialog and toasts.
 */
package fentalia.commonmodule;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fentalia.commonmodule.Utils.ToastUtils;

/**
 * 对话框 Fragment 基类：加载 getLayoutId() 的布局为 contentView，然后调用 initViews
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        setupView(contentView);
        initViews();
        return contentView;
    }

    public abstract int getLayoutId();

    public void setupView(View contentView) {
    }

    public void initViews() {
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) parent.findViewById(id);
    }

    /**
     * 在本对话框之上再显示一个对话框
     */
    public void showFragment(DialogFragment fragment) {
        // Uses this fragment's own manager and tags the new dialog with its class's simple name.
        fragment.show(getFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }
}
