/*
 * Base for the app's pages. onCreate registers the page with AppManager, sets the layout and runs
 * the init hooks in a fixed order. onDestroy dismisses any loading dialog and unregisters the
 * page. It wraps one K12ProgressDialog behind several alias methods and adds fragment, navigation
 * and window helpers. Socket events arrive through SocketMsgReceiveInterface, and disconnects and
 * messages are passed on to onConnectFinished and onReceiveMessage for subclasses to override.
 */
package fentalia.commonmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.jiang.com.library.listener.NetTaskListener;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;

import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.oksocket_helper.SocketMsgReceiveInterface;
import fentalia.commonmodule.rxsupport.RxAppCompatActivity;
import fentalia.commonmodule.widget.dialog.K12ProgressDialog;

/**
 * Activity 基类：onCreate 中加载 getLayoutId() 的布局，然后依次调用 initView/initViews、initListeners、initData
 */
public abstract class BaseActivity extends RxAppCompatActivity implements SocketMsgReceiveInterface, NetTaskListener {

    /**
     * Set to this at the start of onCreate, so it is null only before that.
     */
    public Context context;

    /**
     * Holds the dialog shown most recently; hideLoading dismisses it and sets it back to null.
     */
    private K12ProgressDialog progressDialog;

    /**
     * Read by onBackPressed; true by default, so back works normally unless a page turns it off.
     */
    private boolean backEnabled = true;

    /**
     * Stored flag read through isFloatVisible; this class only keeps it.
     */
    private boolean floatVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppManager.getInstance().addActivity(this);
        // The layout must be in place before the hooks, since they look up views in it.
        setContentView(getLayoutId());
        initView();
        // Both initView and initViews are called, so a subclass may override either one.
        initViews();
        initListeners();
        // initData runs last, once views and listeners are ready.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving its activity.
        hideLoading();
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showLoading() {
        showLoading("");
    }

    /** The progress dialog, with this message when it is not empty. */
    public void showLoading(String message) {
        // Keeps the returned dialog so hideLoading and onDestroy can dismiss it; an empty message
        // is what showLoading() passes.
        progressDialog = K12ProgressDialog.show(this, message);
    }

    public void hideLoading() {
        // Does nothing when no dialog is held, and nulling the field makes a second call a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * showProgress, showWaitingDialog, hideProgress and dismissProgressDialog only forward, so
     * every alias shares the one progressDialog field.
     */
    public void showProgress() {
        showLoading();
    }

    public void showWaitingDialog() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    public Intent createIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * openActivity and startPage start the class with a plain Intent from createIntent, with no
     * extras.
     */
    public void openActivity(Class<?> cls) {
        startActivity(createIntent(cls));
    }

    public void startPage(Class<?> cls) {
        openActivity(cls);
    }

    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    public void launch(Intent intent) {
        startActivity(intent);
    }

    /**
     * 以对话框形式显示
     */
    public void showFragment(BaseDialogFragment fragment) {
        // The tag is the class's simple name, so two dialogs of the same class get the same tag.
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            // Allowing state loss lets removal run after the state has been saved without
            // throwing; the removal may then be lost on restore.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 在 containerId 中显示 fragment
     */
    public void loadFragment(int containerId, BaseFragment fragment) {
        // replace takes out whatever fragment is in containerId before adding this one.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * 为 false 时返回键不关闭页面
     */
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        // With back disabled the press is simply dropped; setBackEnabled(true) restores the
        // default.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * 全屏页面（画板、投屏）：隐藏状态栏和导航栏
     */
    public void initWindow() {
        // Sticky immersive mode lets an edge swipe show the bars briefly, after which they hide
        // again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 课堂中显示在大屏上的页面：保持屏幕常亮
     */
    public void initBase() {
        // The flag holds only while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 为 false 时整个页面不响应系统的边缘侧滑返回手势（在画板边缘书写不会退出页面）
     */
    public void setSwipeBackEnable(final boolean enable) {
        // Applied on each layout so the rectangle follows the window's current size; each call
        // adds another listener to the decor view.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // setSystemGestureExclusionRects exists only from API 29, so older systems are
                // left unchanged.
                if (Build.VERSION.SDK_INT >= 29) {
                    // Covers the whole view in its own coordinates, e.g. a 1920×1080 layout gives
                    // Rect(0, 0, 1920, 1080); an empty list removes the exclusion.
                    v.setSystemGestureExclusionRects(enable ? Collections.<Rect>emptyList()
                            : Collections.singletonList(new Rect(0, 0, right - left, bottom - top)));
                }
            }
        });
    }

    /**
     * 页面的标题栏（返回按钮所在的顶栏）显示或隐藏
     */
    public void setTitleBarVisible(boolean visible) {
        View back = findViewById(R.id.normal_topbar_back);
        // Hides the back button's direct parent as the bar; pages whose layout lacks this id are
        // left unchanged.
        if (back != null) {
            ((View) back.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 顶栏的返回按钮关闭页面
     */
    public void setupTopBar() {
        View back = findViewById(R.id.normal_topbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, so setBackEnabled(false) also disables this
                    // button.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 为 false 时本页面不挂悬浮按钮（云课堂、文件、互动课堂）
     */
    public void setFloatVisible(boolean visible) {
        floatVisible = visible;
    }

    public boolean isFloatVisible() {
        return floatVisible;
    }

    /**
     * Reports the shared socket helper's connection, not network connectivity in general.
     */
    public boolean isConnected() {
        return OkSocketHelper.getInstance().isConnected();
    }

    public boolean isSocketConnected() {
        return isConnected();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        // Forwards the disconnect so subclasses only need to override onConnectFinished.
        onConnectFinished();
    }

    @Override
    public void onConnectFailed(String error) {
    }

    @Override
    public void onMessage(String commd, String msg) {
        // Passes both arguments unchanged to the hook subclasses override.
        onReceiveMessage(commd, msg);
    }

    /**
     * 连接结束（断开）
     */
    public void onConnectFinished() {
    }

    /**
     * 收到大屏消息
     */
    public void onReceiveMessage(String commd, String msg) {
    }
}
