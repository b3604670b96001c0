/*
 * Runs a two-step answer-card setup screen. The upper container question_card_fl first holds the
 * question-type fragment. After "next step" it holds an answer fragment built from that fragment's
 * card model. The lower container question_content_fl holds the file chooser, which is swapped for
 * a photo or PDF preview and back again. The current step is not kept in a field but read from the
 * top-bar labels, which onClick and the EventBus handler rewrite together; events for a chosen
 * PDF, a draft to edit and document page images drive the same pane switches.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.downloadmodule.fragment.PdfPreviewFragment;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingPhotoShowFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingSetQuestionCardAnswerFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingSetQuestionCardFileFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingSetQuestionTypeFragment;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;
import cn.fentalia.teachanalysismodule.model.SelectFileModel;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teach/TeachingQuestionCardSetActivity")
public class TeachingQuestionCardSetActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private TextView titleView;
    private IconTextView stepButton;
    private IconTextView draftButton;
    private IconTextView actionButton;

    private TeachingSetQuestionTypeFragment typeFragment;
    private TeachingSetQuestionCardAnswerFragment answerFragment;
    private TeachingSetQuestionCardFileFragment fileFragment;

    private TeachingPhotoShowFragment photoFragment;
    private PdfPreviewFragment pdfFragment;
    /**
     * Rebuilt as a new copy each time photos or page images arrive, so the preview fragment is
     * given this activity's own list rather than the caller's.
     */
    private ArrayList<String> photoPaths;
    private String pdfPath;
    private AlertDialog exitDialog;
    /**
     * Starts at -1, is reset to -1 whenever a photo or PDF preview is closed, and is set to 0 when
     * document page images are shown.
     */
    private int selectedIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_question_card;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        stepButton = (IconTextView) findView(R.id.normal_topbar_right2);
        draftButton = (IconTextView) findView(R.id.normal_topbar_right1);
        actionButton = (IconTextView) findView(R.id.normal_topbar_right3);
        draftButton.setOnClickListener(this);
        stepButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_right1) {
            // On the type step this label reads as the drafts box; on the answer step it reads as
            // save-as-draft.
            if (draftButton.getText().toString().contains("草稿箱")) {
                openActivity(TeachingQuestionCardDraftActivity.class);
            } else if (draftButton.getText().toString().contains("存为草稿")) {
                // answerFragment stays null until the first forward step or draft edit, hence the
                // guard.
                if (answerFragment != null) answerFragment.onSaveAndUploadClick();
            }
        } else if (id == R.id.normal_topbar_right2) {
            if (stepButton.getText().toString().contains("下一步")) {

                // Advancing needs at least one question type; a null or empty list shows a toast
                // and leaves the step and labels unchanged.
                if (typeFragment.getQuestionTypes() == null || typeFragment.getQuestionTypes().size() == 0) {
                    showToast("请先添加题型");
                    return;
                }

                // The card model gets the current type list before a new answer fragment is built
                // from it, so each forward step starts from the latest types.
                QuestionCardTypeModel cardModel = typeFragment.getCardModel();
                cardModel.setQuestionTypeListModels(typeFragment.getQuestionTypes());

                draftButton.setText("存为草稿");
                stepButton.setText("上一步");
                actionButton.setVisibility(View.VISIBLE);

                // Built here with the model and an empty id, whereas the draft-edit event passes a
                // null model and the draft id.
                answerFragment = TeachingSetQuestionCardAnswerFragment.newInstance(cardModel, "");
                switchFragment(typeFragment, answerFragment);

            } else if (stepButton.getText().toString().contains("上一步")) {
                // Going back restores the labels set in initData and hides, rather than removes,
                // the answer fragment.
                draftButton.setText(getDraftTitle() + " 草稿箱");
                stepButton.setText("下一步");
                actionButton.setVisibility(View.GONE);
                switchFragment(answerFragment, typeFragment);
            }
        } else if (id == R.id.normal_topbar_right3) {
            // The action button is visible only on the answer step, after answerFragment has been
            // assigned.
            answerFragment.onSubmitClick();
        }
    }

    private String getDraftTitle() {
        String draftText = getString(R.string.icon_question_dart);
        return draftText;
    }

    @Override
    public void initData() {
        // Paired with unregister in onDestroy; this method also uses the top-bar views, so
        // initView must already have run.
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

        // 初始化出题题型fagment
        typeFragment = TeachingSetQuestionTypeFragment.newInstance();
        // The listener overrides nothing; moving forward is handled by the step button in onClick.
        typeFragment.setNextStepListener(new TeachingSetQuestionTypeFragment.NextStepInterface() {
        });
        // A null source makes switchFragment replace the container's content instead of hiding
        // anything.
        switchFragment(null, typeFragment);

        // 初始化文件选择fragment
        fileFragment = TeachingSetQuestionCardFileFragment.newInstance();
        fileFragment.setOnBackPressInterface(new TeachingSetQuestionCardFileFragment.OnBackPressInterface() {
        });
        fileFragment.setOnPhotoSelectListener(new TeachingSetQuestionCardFileFragment.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(List<String> photoUrls) {
                photoPaths = new ArrayList<>();
                for (int i = 0; i < photoUrls.size(); i++) {
                    photoPaths.add(photoUrls.get(i));
                }
                // The second argument is 0 for selected photos and 1 for document page images
                // below.
                photoFragment = TeachingPhotoShowFragment.newInstance(photoPaths, 0);
                photoFragment.setOnBackPressListener(new TeachingPhotoShowFragment.OnBackPressListener() {
                    @Override
                    public void onBack() {
                        // Closing the preview shows the same file chooser again and resets
                        // selectedIndex to -1.
                        switchContentFragment(photoFragment, fileFragment);
                        selectedIndex = -1;
                    }
                });
                switchContentFragment(fileFragment, photoFragment);
            }
        });

        // 初始化答题卡文件选择fragment
        switchContentFragment(null, fileFragment);
    }

    public ArrayList<String> getPhotoList() {
        // Gives a new empty list instead of null while no photo preview has been created.
        return photoFragment == null ? new ArrayList<String>() : photoFragment.getPhotos();
    }

    public String getPdfPath() {
        return pdfPath;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With a null source, the container is replaced by to, and a null to does nothing. Otherwise
     * from is hidden and to is added on first use or just shown again, so hidden fragments keep
     * their state. commitAllowingStateLoss does not throw if the activity state is already saved.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == from) {
            if (null == to) return;
            transaction.replace(R.id.question_card_fl, to);
            transaction.commitAllowingStateLoss();
            return;
        }
        // 判断是否添加
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.question_card_fl, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
        }
    }

    /**
     * Same switching for the lower preview container; here the replace and show paths use commit()
     * and only the add path allows state loss.
     */
    private void switchContentFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (null == from) {
            if (null == to) return;
            transaction.replace(R.id.question_content_fl, to);
            transaction.commit();
            return;
        }
        // 判断是否添加
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.question_content_fl, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commit();
        }
    }

    private void showExitDialog() {
        // The dialog is built once and reused; confirming finishes the activity, while cancelling
        // or touching outside only closes it.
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

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {

        if (bundle.getCode() == EventBusCode.getInstance().selectPdf) {
            Bundle b = bundle.getBundle();
            // Expects a serializable SelectFileModel under "model"; its PDF path is stored for
            // getPdfPath and also opened in the preview.
            SelectFileModel model = (SelectFileModel) b.getSerializable("model");
            Logger.log(model.getPdfPath());
            pdfPath = model.getPdfPath();

            pdfFragment = PdfPreviewFragment.newInstance(model.getPdfPath(), true);
            pdfFragment.setOnBackPressListener(new PdfPreviewFragment.OnBackPressListener() {
                @Override
                public void onBackPress() {

                    switchContentFragment(pdfFragment, fileFragment);
                    selectedIndex = -1;
                }
            });

            switchContentFragment(fileFragment, pdfFragment);
        } else if (bundle.getCode() == EventBusCode.getInstance().editDraft) {
            Bundle b = bundle.getBundle();
            String id = b.getString("id");

            draftButton.setText("存为草稿");
            stepButton.setText("上一步");
            actionButton.setVisibility(View.VISIBLE);

            // A draft opens straight into the answer step with a null model and the draft id, and
            // gets the same labels as a forward step, so the previous-step button can later return
            // to the type fragment.
            answerFragment = TeachingSetQuestionCardAnswerFragment.newInstance(null, id);
            switchFragment(typeFragment, answerFragment);

        } else if (bundle.getCode() == EventBusCode.getInstance().showWordImages) {
            Bundle b = bundle.getBundle();
            // Page image paths arrive under "wordImgList" and are copied. selectedIndex is set to
            // 0 before the preview is shown.
            final ArrayList<String> pathList = b.getStringArrayList("wordImgList");
            photoPaths = new ArrayList<>();
            for (int i = 0; i < pathList.size(); i++) {
                photoPaths.add(pathList.get(i));
            }
            photoFragment = TeachingPhotoShowFragment.newInstance(photoPaths, 1);
            photoFragment.setOnBackPressListener(new TeachingPhotoShowFragment.OnBackPressListener() {
                @Override
                public void onBack() {
                    switchContentFragment(photoFragment, fileFragment);
                    selectedIndex = -1;
                }
            });
            setSelectedIndex(0);
            switchContentFragment(fileFragment, photoFragment);
        }
    }

}
