/*
 * Base fragment whose onCreateView inflates the layout, stores it in contentView and runs
 * setupView, initView, initViews and initData in that order, so every hook can use contentView. It
 * holds at most one K12ProgressDialog, replacing it on each show and dismissing it in onDestroy.
 * It also checks the shared socket state and gives the socket callbacks empty defaults.
 */
package fentalia.commonmodule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.oksocket_helper.SocketMsgReceiveInterface;
import fentalia.commonmodule.widget.dialog.K12ProgressDialog;

/**
 * Fragment 基类：加载 getLayoutId() 的布局为 contentView，然后依次调用 setupView、initView、initViews、initData
 */
public abstract class BaseFragment extends RxFragment implements SocketMsgReceiveInterface {

    /**
     * Protected so subclasses can use it directly; null until onCreateView runs.
     */
    protected View contentView;

    private K12ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        setupView(contentView);
        initView(contentView);
        initViews();
        initData();
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Dismisses before super.onDestroy so the dialog does not outlive the fragment.
        dismissProgressDialog();
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public void setupView(View contentView) {
    }

    public void initView(View contentView) {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showWaitingDialog() {
        showWaitingDialog("");
    }

    /** The progress dialog, with this message when it is not empty. */
    public void showWaitingDialog(String message) {
        // Dismissing first keeps a single dialog open, e.g. two calls in a row leave only the
        // second one showing.
        dismissProgressDialog();
        // Shown over the host activity returned by getActivity().
        progressDialog = K12ProgressDialog.show(getActivity(), message);
    }

    /** The progress dialog with this message; cancelable by the back key when asked, telling the listener. */
    public void showProgressDialogCancelable(String message, DialogInterface.OnCancelListener listener, boolean cancelable) {
        showWaitingDialog(message);
        // Relies on showWaitingDialog having just set progressDialog; setCancelable returns the
        // dialog, which lets the listener be chained.
        progressDialog.setCancelable(cancelable).setCancelListener(listener);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isSocketConnected() {
        // Reads the same shared socket helper that BaseActivity uses.
        return OkSocketHelper.getInstance().isConnected();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectFailed(String error) {
    }

    @Override
    public void onMessage(String commd, String msg) {
    }
}
