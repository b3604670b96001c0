/*
 * Runs the pad variant of the two-step answer-card setup. First a pad fragment collects question
 * types. Then a pad answer fragment built from its card model takes over the single container
 * question_pad_fl. As in the card set activity, the step is read from top-bar labels that onClick
 * and the draft-edit event rewrite together, and switching hides fragments rather than removing
 * them. Draft saving and final submission are passed to the answer fragment as requests. EventBus
 * is registered in initData, unregistered in onDestroy, and only the draft-edit event is handled.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingQuestionPadGragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingSetQuestionPadAnswerFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingSetQuestionTypeFragment;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teach/TeachingQuestionPadActivity")
public class TeachingQuestionPadActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private TextView titleView;
    private IconTextView stepButton;
    private IconTextView draftButton;
    private IconTextView actionButton;

    private TeachingQuestionPadGragment padFragment;
    private TeachingSetQuestionPadAnswerFragment answerFragment;

    private AlertDialog exitDialog;

    private boolean hasAnswer = false;

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_question_pad;
    }

    @Override
    public void initView() {
        // Unlike the card set activity, this one runs the base initView before finding its own
        // views.
        super.initView();
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        draftButton = (IconTextView) findView(R.id.normal_topbar_right1);
        stepButton = (IconTextView) findView(R.id.normal_topbar_right2);
        actionButton = (IconTextView) findView(R.id.normal_topbar_right3);
        draftButton.setOnClickListener(this);
        stepButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        draftButton.setText(getDraftTitle() + " 草稿箱");
        stepButton.setText("下一步");
        actionButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setText("答题卡出题");
        showPadFragment();

    }

    /**
     * Each call creates a new pad fragment and, through a null source, replaces whatever the
     * container holds.
     */
    public void showPadFragment() {
        padFragment = TeachingQuestionPadGragment.newInstance();
        // The listener overrides nothing; moving forward is handled by the step button in onClick.
        padFragment.setNextStepListener(new TeachingSetQuestionTypeFragment.NextStepInterface() {
        });
        switchFragment(null, padFragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_right1) {
            // The label text decides the branch: on the type step it opens the drafts box, and on
            // the answer step it asks for a draft save.
            if (draftButton.getText().toString().contains("草稿箱")) {
                openActivity(TeachingQuestionCardDraftActivity.class);
            } else if (draftButton.getText().toString().contains("存为草稿")) {
                // answerFragment is null until the first forward step or draft edit, hence the
                // guard.
                if (answerFragment != null) answerFragment.requestDraftSubmit();
            }
        } else if (id == R.id.normal_topbar_right2) {
            if (stepButton.getText().toString().contains("下一步")) {

                // Advancing needs at least one question type; a null or empty list shows a toast
                // and keeps the current step.
                if (padFragment.getQuestionTypes() == null || padFragment.getQuestionTypes().size() == 0) {
                    showToast("请先添加题型");
                    return;
                }

                // The card model is given the current type list before a new answer fragment is
                // built from it with an empty id.
                QuestionCardTypeModel cardModel = padFragment.getCardModel();
                cardModel.setQuestionTypeListModels(padFragment.getQuestionTypes());

                draftButton.setText("存为草稿");
                stepButton.setText("上一步");
                actionButton.setVisibility(View.VISIBLE);
                answerFragment = TeachingSetQuestionPadAnswerFragment.newInstance(cardModel, "");
                switchFragment(padFragment, answerFragment);

            } else if (stepButton.getText().toString().contains("上一步")) {
                // Going back restores the labels from initData and hides the answer fragment,
                // keeping its state.
                draftButton.setText(getDraftTitle() + " 草稿箱");
                stepButton.setText("下一步");
                actionButton.setVisibility(View.GONE);
                switchFragment(answerFragment, padFragment);
            }
        } else if (id == R.id.normal_topbar_right3) {
            // The action button is only visible on the answer step, after answerFragment has been
            // assigned.
            answerFragment.requestAnswerData();
        }
    }

    private String getDraftTitle() {
        String draftText = getString(R.string.icon_question_dart);
        return draftText;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A null source replaces the container with to; otherwise from is hidden and to is added once
     * or shown again, with commits that tolerate saved state.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == from) {
            if (null == to) return;
            transaction.replace(R.id.question_pad_fl, to);
            transaction.commitAllowingStateLoss();
            return;
        }
        // 判断是否添加
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.question_pad_fl, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
        }
    }

    private void showExitDialog() {
        // Built once and reused; only the confirm button finishes the activity.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).
                    setTitle("退出").setMessage("正在编辑答题卡中，是否确认退出?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setNegativeButton("取消", null).create();
            exitDialog.setCanceledOnTouchOutside(true);
        }
        exitDialog.show();
    }

    // 监听eventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {

        // A draft opens directly in the answer step with a null model and the draft id, and gets
        // the same labels as a forward step.
        if (bundle.getCode() == EventBusCode.getInstance().editDraft) {
            Bundle b = bundle.getBundle();
            String id = b.getString("id");

            draftButton.setText("存为草稿");
            stepButton.setText("上一步");
            actionButton.setVisibility(View.VISIBLE);

            answerFragment = TeachingSetQuestionPadAnswerFragment.newInstance(null, id);
            switchFragment(padFragment, answerFragment);
        }
    }
}
