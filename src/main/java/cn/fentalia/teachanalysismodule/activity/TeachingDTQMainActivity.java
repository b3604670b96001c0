/*
 * Hosts a two-step answering flow in one container. On launch it shows either the answering
 * fragment or, when isJp is set, the answer-statistics fragment. After that it swaps between the
 * two in response to EventBus events. initData copies the launch extras into fields that are
 * reused whenever a fragment is rebuilt. enteredDaTi records whether answering has started and
 * blocks the back button while it is true. onDestroy unregisters from EventBus and resets
 * StudentOnLineUtils.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingAnswerFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingDaTiFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teach/TeachingDTQMainActivity")
public class TeachingDTQMainActivity extends BaseActivity {

    private FrameLayout frameLayout;
    private TeachingDaTiFragment daTiFragment;
    private TeachingAnswerFragment answerFragment;
    /**
     * Suffix handed to the statistics fragment; in single-login mode 学科 is replaced with 其他 before
     * use, both at launch and on ANSWER_START.
     */
    private String titleEnd;
    private String priKey;
    private String title;
    private int moduleId;
    /**
     * True once answering has begun, or from the start when entering through isJp; while true,
     * back presses are ignored.
     */
    private boolean enteredDaTi;
    private boolean isJp = false;//聚评进入答案统计 true
    private String cmd = "";//作业，考试先试类型
    /**
     * 分析报告title
     **/
    private String analysisTitle = "";

    @Override
    public int getLayoutId() {
        return R.layout.teach_dtq_main;
    }

    @Override
    public void initView() {
        frameLayout = findView(R.id.framelayout);
    }

    @Override
    public void initData() {
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        priKey = getIntent().getStringExtra("priKey");
        title = getIntent().getStringExtra("title");
        // Falls back to -1 when the launch intent has no module_id.
        moduleId = getIntent().getIntExtra("module_id", -1);
        enteredDaTi = getIntent().getBooleanExtra("isEnterdDaTi", false);
        isJp = getIntent().getBooleanExtra("isJP", false);
        titleEnd = getIntent().getStringExtra("title_end");
        // The analysis title is read only while a cloud room is joined; otherwise it stays "" and
        // the shorter newInstance overload is used.
        if(ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            analysisTitle = getIntent().getStringExtra("mAnalysis_title");

        }
        if (BaseApplication.isSingleLogin && !TextUtils.isEmpty(titleEnd)) {
            titleEnd = titleEnd.replace("学科", "其他");
        }
        cmd = getIntent().getStringExtra("cmd");
        // Entering through isJp skips answering entirely, so answering counts as entered and the
        // statistics fragment opens directly.
        if (isJp) {
            enteredDaTi = true;
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                answerFragment = TeachingAnswerFragment.newInstance(priKey, title, moduleId, titleEnd, isJp, cmd, analysisTitle);
            }else {
                answerFragment = TeachingAnswerFragment.newInstance(priKey, title, moduleId, titleEnd, isJp, cmd);

            }
            switchFragment(null, answerFragment);
        } else {
            daTiFragment = TeachingDaTiFragment.newInstance(priKey, title, moduleId, enteredDaTi, isJp);
            switchFragment(null, daTiFragment);
        }
    }

    /**
     * With a null lastFragment the container's content is replaced outright. Otherwise
     * lastFragment is hidden, and targetFragment is added the first time or shown again later, so
     * both fragments keep their state. commitAllowingStateLoss lets this run after the state has
     * been saved.
     */
    public void switchFragment(BaseFragment lastFragment, BaseFragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == lastFragment) {
            if (null != targetFragment) {
                transaction.replace(R.id.framelayout, targetFragment).commitAllowingStateLoss();
            }
        } else {
            if (!targetFragment.isAdded()) {
                transaction
                        .hide(lastFragment)
                        .add(R.id.framelayout, targetFragment)
                        .commitAllowingStateLoss();
            } else {
                transaction
                        .hide(lastFragment)
                        .show(targetFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Runs on the main thread because every branch performs fragment transactions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundleCode) {
        // ANSWER_START builds a new statistics fragment from the event bundle plus the session's
        // priKey, title and moduleId, then places it over the hidden answering fragment.
        if (bundleCode.getCode() == EventBusCode.ANSWER_START) {
            enteredDaTi = true;
            cmd = bundleCode.getBundle().getString("cmd");
            titleEnd = bundleCode.getBundle().getString("title_end");
            if (BaseApplication.isSingleLogin && !TextUtils.isEmpty(titleEnd)) {
                titleEnd = titleEnd.replace("学科", "其他");
            }
            if(ClassHelperUtils.getInstance().isCloudRoomJoined()){
                String analysis_title = bundleCode.getBundle().getString("analysis_title");
                answerFragment = TeachingAnswerFragment.newInstance(priKey, title, moduleId, titleEnd, isJp, cmd,analysis_title);
            }else {
                answerFragment = TeachingAnswerFragment.newInstance(priKey, title, moduleId, titleEnd, isJp, cmd);

            }
            switchFragment(daTiFragment, answerFragment);
        } else if (bundleCode.getCode() == EventBusCode.SHOW_ANSWER) {
            switchFragment(daTiFragment, answerFragment);
        } else if (bundleCode.getCode() == EventBusCode.SHOW_DATI) {
            switchFragment(answerFragment, daTiFragment);
        } else if (bundleCode.getCode() == EventBusCode.RESET_DATI) {
            // Resetting clears the answering flag, which re-enables back, and replaces the
            // container with a fresh answering fragment.
            enteredDaTi = false;
            daTiFragment = TeachingDaTiFragment.newInstance(priKey, title, moduleId, enteredDaTi, isJp);
            switchFragment(null, daTiFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared student-status state when this screen closes.
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        StudentOnLineUtils.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        if (!enteredDaTi) {
            super.onBackPressed();
        }
    }
}
