/*
 * Base support fragment that inflates its layout once and reuses that view each time the
 * fragment's view is recreated. The hooks run as initParams in onCreate, initView on every
 * onCreateView and initData in onActivityCreated. lazyLoad runs at the first onResume if the
 * user-visible hint is set, and again each time the fragment is un-hidden. It also offers toast
 * and blocking progress-dialog helpers.
 */
package com.norrito.photovideopicker.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class PickerBaseFragment
        extends Fragment {
    public View rootView;
    public ProgressDialog progressDialog;
    protected Context context;
    private boolean lazyLoadDone;

    @LayoutRes
    public abstract int getLayoutId();

    @UiThread
    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable
                                     Bundle savedInstanceState) {
        // Toasts use this context, so showToast depends on onCreateView having run.
        this.context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // A reused view may still be attached to its old container, and adding a view that has a
        // parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // initView runs on every view creation, even when rootView is reused, so it must tolerate
        // repeated calls on the same views.
        initView(rootView);
        return rootView;
    }

    public void initView(View rootView) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public final <E extends View> E findView(View rootView, int viewId) {
        return (E) rootView.findViewById(viewId);
    }

    @UiThread
    public void initParams() {
    }

    @UiThread
    public void showToast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {//是否已经显示隐藏
        super.onHiddenChanged(hidden);
        if (!hidden) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set even when the fragment is not visible, so onResume tries lazyLoad only
        // once; later loads come only from onHiddenChanged.
        if (!lazyLoadDone) {
            if (getUserVisibleHint()) {
                lazyLoad();
            }
            lazyLoadDone = true;
        }
    }

    protected abstract void lazyLoad();

    public void showProgress() {
        // Dismisses the earlier dialog so only one progress dialog is held in the field.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = ProgressDialog.show(getActivity(), "", "请稍候...", true, false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
