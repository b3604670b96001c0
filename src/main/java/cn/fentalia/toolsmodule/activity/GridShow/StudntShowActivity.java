/*
 * Hosts the student demonstration flow in one container. It starts with the selection grid, swaps
 * to the showing fragment on STUDENT_SHOW_START, and swaps back on STUDENT_SHOW_STOP, both posted
 * over EventBus by those fragments. It owns the static selectedKids and selectedNames lists that
 * both fragments read and edit; these exist only between initData and onDestroy. A back press
 * during a show asks for confirmation and sends the stop flag before finishing.
 */
package cn.fentalia.toolsmodule.activity.GridShow;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.fentalia.toolsmodule.R;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MarqueeTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***************************************************
 <p/>
 * 点击演示按钮后 跳转到显示正在展示的学生
 * 点击停止按钮回到展示窗口页面
 <p/>
 ***************************************************/
public class StudntShowActivity extends BaseActivity {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    /**
     * Parallel with selectedNames: index i in each describes the same student. The fragments use
     * both without null checks, so they hold valid lists only after initData and before onDestroy.
     */
    public static List<String> selectedKids;
    public static List<String> selectedNames;
    /**
     * True from STUDENT_SHOW_START until STUDENT_SHOW_STOP; decides whether back needs
     * confirmation.
     */
    private boolean isShowing = false;

    @Override
    public int getLayoutId() {
        return R.layout.top;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        titleView.setText("请选择学生（最多两位）");

        super.initView();
    }
    @Override
    protected void onDestroy() {

        StudentOnLineUtils.getInstance().release();

        EventBus.getDefault().unregister(this);

        // Nulled as well as cleared, so the static fields keep no list once this activity is gone.
        if (selectedKids != null) {
            selectedKids.clear();
            selectedKids = null;
        }
        if (selectedNames != null) {
            selectedNames.clear();
            selectedNames = null;
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // Created before the first fragment is added, because that fragment's initViews reads
        // selectedKids.
        selectedKids = new ArrayList<String>();
        selectedNames = new ArrayList<String>();

        switchFragment(null, StuShowFragment.newInstance());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        if (bundle.getCode() == EventBusCode.getInstance().STUDENT_SHOW_START) {
            loadFragment(R.id.fl_top, StuShowingFragment.newInstance());
            titleView.setText("正在演示中");
            isShowing = true;
        }
        // Clearing both lists on STOP empties the selection for the next round of picks.
        if (bundle.getCode() == EventBusCode.getInstance().STUDENT_SHOW_STOP) {
            titleView.setText("请选择学生（最多两位）");
            loadFragment(R.id.fl_top, StuShowFragment.newInstance());
            isShowing = false;
            if (selectedKids != null) {
                selectedKids.clear();
            }
            if (selectedNames != null) {
                selectedNames.clear();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowing) {
            K12AlertDialog.configureAndShow(this,
                    "提示",
                    "正在演示，是否退出",
                    "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Sends stop state 0 for the current kids before closing, so leaving
                            // mid-show also ends the show on the control side.
                            SocketJsonUtils.sendKidsFlag(1, StudntShowActivity.selectedKids, 0);
                            finish();
                        }
                    },
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        } else {
            super.onBackPressed();
        }

    }
    public void switchFragment(BaseFragment lastFragment, BaseFragment willBeFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With no previous fragment the container is replaced outright. Otherwise the old fragment
        // is hidden and the new one added the first time or only shown later, keeping both
        // instances alive.
        if (null == lastFragment) {
            if (null != willBeFragment) {
                fragmentTransaction.replace(R.id.fl_top, willBeFragment);
                // commitAllowingStateLoss does not throw when called after the activity state is
                // saved, at the cost that the change may not be restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else if (!willBeFragment.isAdded()) {
            fragmentTransaction.hide(lastFragment).add(R.id.fl_top, willBeFragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(lastFragment).show(willBeFragment).commitAllowingStateLoss();
        }
    }
}
