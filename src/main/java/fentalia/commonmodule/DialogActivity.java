/*
 * Hosts fragments in an activity styled as a centered dialog, half the screen wide and 80% of its
 * height. initView finds the root layout, initData registers with EventBus and reads the
 * "bundle_extra" bundle, and the size is applied once the window is attached. Fragments go on the
 * back stack, and back presses pop them until one remains, then close the activity. onDestroy
 * unregisters from EventBus.
 */
package fentalia.commonmodule;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.callback.FragmentCallBack;
import fentalia.commonmodule.response.RelationModel;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义dialog样式的activity
 */

public class DialogActivity extends BaseActivity implements FragmentCallBack {

    /**
     * Tracks the fragment most recently added by showFragment.
     */
    private BaseFragment currentFragment;

    private LinearLayout rootLayout;

    private Bundle argsBundle;

    /**
     * Assigned only inside showFragment, so it stays null until a fragment is shown; goBack checks
     * for that.
     */
    private FragmentManager fragmentManager;

    private RelationModel relationModel;

    private boolean initialized = false;

    @Override
    public int getLayoutId() {
        return R.layout.comm_activity_dialog;
    }

    @Override
    public void initView() {
        rootLayout = (LinearLayout) findView(R.id.dialog_root);
    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy so EventBus does not keep a reference to a
        // finished activity.
        EventBus.getDefault().register(this);
        /*从activity取出bundle*/
        argsBundle = getIntent().getBundleExtra("bundle_extra");
        initArguments();
    }

    /**
     * Sizing waits for window attachment, when rootLayout (found in initView) has layout params
     * that can be changed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        /*设置宽高*/
        adjustDialogSize();
    }


    public void goBack() {
        // More than one entry is required, so the last fragment is never popped and an empty
        // dialog is never left; with no manager, or one or zero entries, the activity finishes
        // instead.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void initArguments() {
        argsBundle.getInt("bundle_type");
        relationModel = (RelationModel) argsBundle.getSerializable("bundle_model");
        showFragment((BaseFragment) null);
    }

    /**
     * A null fragment returns before any transaction is started.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.id_content, fragment);
        // Each fragment is added to the back stack so goBack can pop it.
        transaction.addToBackStack(null);
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * 调整dialog宽度，高度
     */
    private void adjustDialogSize() {
        // The cast assumes the root view's parent lays it out with FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        int[] screen = DisplayUtil.getScreenSize(this);
        // Example: if getScreenSize returns {1920, 1080}, the dialog becomes 960 wide and 864
        // high.
        layoutParams.width = (int) (screen[0] * 0.50);
        layoutParams.height = (int) (screen[1] * 0.80);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
