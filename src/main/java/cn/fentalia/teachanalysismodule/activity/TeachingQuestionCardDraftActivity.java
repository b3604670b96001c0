/*
 * Lists the locally stored question-card drafts, newest first, loaded from the database once in
 * initView. Tapping a draft posts a loadDraft event with its id and closes the screen. A long
 * press asks for confirmation, then deletes the draft from the database and the in-memory list. If
 * the draft had a nonzero web id, it is also deleted remotely through FastQuestionSyncWebHelper.
 * The see button opens a resources screen through ARouter, except in single-login mode, which
 * shows a toast instead.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;
import cn.fentalia.teachanalysismodule.utils.FastQuestionSyncWebHelper;

import com.alibaba.android.arouter.launcher.ARouter;

import java.text.SimpleDateFormat;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.questioncard.QuestionCardModel;
import fentalia.commonmodule.db.questioncard.QuestionCardModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MultiRecyclerView;

import org.greenrobot.eventbus.EventBus;

public class TeachingQuestionCardDraftActivity extends BaseActivity {

    private IconTextView backButton;
    private TextView titleView;
    private AppCompatTextView seeButton;
    private MultiRecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Queried once; deletions edit this list directly rather than querying again, and the adapter
     * reads it by position.
     */
    private List<QuestionCardModel> questionCards;
    private AlertDialog dialog;
    /**
     * Renders each draft's creation time as month, day, hour and minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_question_card_draft;
    }

    @Override
    public void initView() {
        // Runs in initView, before initData calls refreshList, so the list is ready. Descending
        // create_time puts the newest draft first.
        questionCards = DbUtil.getQuestionCardService().queryBuilder()
                .orderDesc(QuestionCardModelDao.Properties.Create_time)
                .list();
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        recyclerView = findView(R.id.question_card_draft_rv);
        seeButton = findView(R.id.seeBtn);
    }

    @Override
    public void initData() {
        titleView.setText("草稿箱");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeachingQuestionCardDraftActivity.this.finish();
            }
        });
        // The whole list is loaded at once, so paging is switched off.
        recyclerView.setLoadMoreEnabled(false);
        seeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.isSingleLogin){
                    showToast("免账号模式暂不支持");
                }else {
                    ARouter.getInstance().build("/main/BeiKeResourcesActivity").withInt("fragment_type", 15).withInt("dialog_type", 14).navigation();
                }
            }
        });
        refreshList();
    }

    /**
     * A null or empty list shows the EMPTY state. The adapter is created lazily on the first
     * non-empty call, and later calls only notify it. After the last draft is deleted the adapter
     * remains, but the view switches to EMPTY.
     */
    private void refreshList() {
        if (questionCards == null || questionCards.isEmpty()) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else {
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, int position) {
                        QuestionCardModel model = questionCards.get(position);
                        TextView titleTv = (TextView) holder.getView(R.id.item_draft_title_tv);
                        TextView timeTv = (TextView) holder.getView(R.id.item_draft_time_tv);
                        TextView tvUploaded = (TextView) holder.getView(R.id.tvUploaded);
                        timeTv.setText(CommUtils.formatTime(model.getCreate_time(), dateFormat));
                        // The type model is stored as a JSON string and parsed on every bind.
                        // count sums each question type's count; for example, types with 5 and 3
                        // questions give 共8题.
                        QuestionCardTypeModel questionCardTypeModel = CommUtils.getGson()
                                .fromJson(model.getQuestion_type_model(), QuestionCardTypeModel.class);
                        int count = 0;
                        for (int i = 0; i < questionCardTypeModel.getQuestionTypeListModels().size(); i++) {
                            count += questionCardTypeModel.getQuestionTypeListModels().get(i).getQuestionCount();
                        }
                        titleTv.setText(questionCardTypeModel.getName_title() + questionCardTypeModel.getTime());
                        ((TextView) holder.getView(R.id.item_draft_count_tv)).setText("共" + count + "题");
                        // A nonzero web id marks a draft that has already been uploaded, so the
                        // uploaded tag is shown.
                        if (questionCardTypeModel.getWeb_id() != 0) {
                            tvUploaded.setVisibility(View.VISIBLE);
                        } else {
                            tvUploaded.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public int getItemType(int pos) {
                        return R.layout.teach_item_question_card_draft;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }

                    @Override
                    public int getItemCount() {
                        return questionCards.size();
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        // The numeric id is turned into a string by concatenation, so 12 becomes
                        // "12". The event is posted before finish so that a subscriber can load
                        // that draft.
                        String draftId = questionCards.get(position).getId() + "";
                        Bundle bundle = new Bundle();
                        bundle.putString("id", draftId);
                        EventBusBundle eventBusBundle = new EventBusBundle(EventBusCode.getInstance()
                                .loadDraft, bundle);
                        org.greenrobot.eventbus.EventBus.getDefault().post(eventBusBundle);
                        finish();
                    }

                    @Override
                    public void onItemLongClick(View v, int position) {
                        showDeleteDialog(questionCards.get(position));
                    }
                };
                LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setup(manager, adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * questionCard is final so the anonymous click listener can capture it; the dialog is kept in
     * a field.
     */
    private void showDeleteDialog(final QuestionCardModel questionCard) {
        dialog = new AlertDialog.Builder(this)
                .setTitle("删除")
                .setMessage("确认删除当前草稿题组吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The local delete and the list update run first, so the screen refreshes
                        // before the remote step. Any parse or remote-delete exception is caught
                        // and only printed.
                        DbUtil.getQuestionCardService().delete(questionCard);
                        questionCards.remove(questionCard);
                        refreshList();
                        try {
                            QuestionCardTypeModel card = CommUtils.getGson().fromJson(questionCard.getQuestion_type_model(), QuestionCardTypeModel.class);
                            if (card.getWeb_id() != 0){
                                FastQuestionSyncWebHelper.deleteQuestion(TeachingQuestionCardDraftActivity.this, card.getWeb_id()+"");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // Tapping outside dismisses the dialog like the cancel button, whose null listener deletes
        // nothing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
