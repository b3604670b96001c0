/*
 * Shows per-question correct-rate or score-rate statistics for one question set, either as a bar
 * chart (ten questions or fewer) or as a six-column colour-coded grid (more than ten). Arguments
 * packed by newInstance are read in initViews, which copies the question types held by
 * SaveOrUpdateQuestionAndAnalysisUtil and then calls loadStatistics. loadStatistics gets
 * per-question rows from the local database, or in preview mode builds them from those question
 * types, and writes each row's rate onto the matching question type. It then picks the title and
 * one of the two views. Tapping a bar or grid cell opens the single-question screen through
 * ARouter, except when the module id is 13.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部答题分析
 */
public class TeachingTotalQuestionsAnalysisFragment extends BaseFragment {
    /**
     * Record key of the question set; used in the database query and passed on to the
     * single-question screen.
     */
    private String prikey;
    private String title;
    private String filePath;
    private int moduleId;
    private boolean isPreview;
    private String resPri;
    private String classId;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private LinearLayout recyclerContainer;
    private BaseAdapter adapter;
    /**
     * Question types shown in the chart or grid, kept in the singleton's question order;
     * loadStatistics replaces this list when the database or preview rows are not empty.
     */
    public List<QuestionTypeModel> questionModels;
    /**
     * Bar data rebuilt by each showChart call; the same list instance is cleared and refilled.
     */
    private List<ChartModel> chartModels = new ArrayList<>();
    private ChartLayout chartLayout;
    /**
     * Y-axis tick values for the chart, refilled as 0, 20, 40, 60, 80, 100 by showChart.
     */
    private List<Integer> axisTicks = new ArrayList<>();

    /**
     * Packs every argument into a Bundle under the keys that initViews reads back; the keys must
     * match on both sides or initViews gets null, 0 or false.
     */
    public static TeachingTotalQuestionsAnalysisFragment newInstance(String title, int moduleId, String prikey, boolean isPreview, String filePath, String res_pri, String class_id) {
        Bundle bundle = new Bundle();
        TeachingTotalQuestionsAnalysisFragment analysisFragment = new TeachingTotalQuestionsAnalysisFragment();
        bundle.putString("title", title);
        bundle.putString("prikey", prikey);
        bundle.putString("filePath", filePath);
        bundle.putString("res_pri", res_pri);
        bundle.putInt("module_id", moduleId);
        bundle.putBoolean("isPreview", isPreview);
        bundle.putString("class_id", class_id);
        analysisFragment.setArguments(bundle);
        return analysisFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_total_questions;
    }

    @Override
    public void setupView(View view) {
        titleView = (TextView) findView(view, R.id.tv_title);
        recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        chartLayout = (ChartLayout) findView(view, R.id.chartView);
        recyclerContainer = (LinearLayout) findView(view, R.id.ll_recycler);
        contentLayout = (RelativeLayout) findView(view, R.id.rl_content);
    }

    @Override
    public void initViews() {
        //注册
        EventBus.getDefault().register(this);
        // Arguments must be set through newInstance before this runs, otherwise getArguments() is
        // null.
        title = getArguments().getString("title");
        filePath = getArguments().getString("filePath");
        resPri = getArguments().getString("res_pri");
        prikey = getArguments().getString("prikey");
        moduleId = getArguments().getInt("module_id");
        isPreview = getArguments().getBoolean("isPreview");
        classId = getArguments().getString("class_id");
        // Copies the list, so clearing questionModels in onDestroy does not empty the singleton's
        // list; the QuestionTypeModel objects themselves are shared, so setRate in loadStatistics
        // also changes them in the singleton.
        questionModels = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes());
        loadStatistics();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle msg) {
        switch (msg.getCode()) {
            case 341:

                break;
        }
    }

    /**
     * Pairs with the register call in initViews; the list is dropped after clearing, so any later
     * use of questionModels in this instance would see null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (questionModels != null) {
            questionModels.clear();
            questionModels = null;
        }

        //取消
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gathers rate rows, rebuilds questionModels in question order with rates filled in, sets the
     * title, then chooses chart or grid by question count.
     */
    private void loadStatistics() {
        List<QuestionDbModel> questionDbModels = null;
        // Preview mode reads no database rows: module 8 keeps each question's score and number as
        // they are, while other modules use the local builder.
        if (isPreview) {
            if (moduleId == 8) {
                questionDbModels = buildPreviewQuestionModels();
            } else {
                questionDbModels = buildLocalQuestionModels();
            }
        } else {
            // Live mode filters by record key, class id and the course of the resource currently
            // selected in SelectModuleActivity.
            questionDbModels = DbUtil.getQuestionDbService().queryBuilder().
                    where(QuestionDbModelDao.Properties.Prikey.eq(prikey)).
                    where(QuestionDbModelDao.Properties.Class_id.eq(classId)).
                    where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).
                    build().list();
        }

        // With no rows, questionModels keeps the copy made in initViews together with the rates
        // those objects already carry.
        if (questionDbModels != null && !questionDbModels.isEmpty()) {
            questionModels = new ArrayList<>();

            //ui 顺序更新
            List<QuestionTypeModel> typeModel = new ArrayList<>();
            // First pass: for each row, takes the first question type with the same number and
            // uuid; rows with no match are left out.
            for (int i = 0; i < questionDbModels.size(); i++) {
                for (int j = 0; j < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().size(); j++) {
                    if (questionDbModels.get(i).getNumber().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getsNumber()) && questionDbModels.get(i).getUuid().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getUuid())) {
                        typeModel.add(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j));
                        break;
                    }
                }
            }

            // Second pass puts the matched types back into the singleton's order. Example: rows
            // for questions 3 then 1 give typeModel [3, 1], and this loop yields questionModels
            // [1, 3].
            for (int j = 0; j < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().size(); j++) {
                for (int i = 0; i < typeModel.size(); i++) {
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getsNumber().equals(typeModel.get(i).getsNumber()) && SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getUuid().equals(typeModel.get(i).getUuid())) {
                        questionModels.add(typeModel.get(i));
                        break;
                    }
                }
            }

            //正确率
            for (int i = 0; i < questionModels.size(); i++) {
                questionModels.get(i).setRate("");
                for (int j = 0; j < questionDbModels.size(); j++) {
                    if (questionDbModels.get(j).getNumber().equals(questionModels.get(i).getsNumber()) && questionDbModels.get(j).getUuid().equals(questionModels.get(i).getUuid())) {
                        if (!questionDbModels.get(j).getRight_rate().equals("")) {
                            questionModels.get(i).setRate(questionDbModels.get(j).getRight_rate());
                            break;
                        }
                    }
                }
            }
        }

        // Title wording follows isScoreMode: score rate or correct rate, followed by the question
        // count.
        if (isScoreMode()) {
            titleView.setText("各题得分率统计（共" + questionModels.size() + "题）");
        } else {
            titleView.setText("各题正确率统计（共" + questionModels.size() + "题）");
        }

        // More than ten questions use the scrolling grid; ten or fewer fit the bar chart. Exactly
        // ten shows the chart.
        if (questionModels.size() > 10) {
            recyclerContainer.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.GONE);
            showAnswerGrid();
        } else {
            recyclerContainer.setVisibility(View.GONE);
            chartLayout.setVisibility(View.VISIBLE);
            showChart();
        }
    }

    /**
     * Builds one bar per question, coloured by rate band, and wires bar taps to the
     * single-question screen.
     */
    private void showChart() {
        // Clears the reused lists so repeated calls do not append duplicate ticks or bars.
        if (axisTicks != null && axisTicks.size() != 0) {
            axisTicks.clear();
        }

        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }

        int width = 0;
        // Six iterations from 0 in steps of 20 give ticks 0, 20, 40, 60, 80, 100, matching a
        // percentage axis.
        for (int i = 0; i <= 5; i++) {
            axisTicks.add(width);
            width += 20;
        }
        for (QuestionTypeModel model : questionModels) {
            int color = 0;

            // Strips the percent sign so "85%" becomes "85" for parsing; a null or empty rate
            // becomes "".
            String s2 = TextUtils.isEmpty(model.getRate()) ? "" : model.getRate().replace("%", "");
            // A question with no rate gets an empty-valued bar in the lowest band's colour and
            // skips parsing.
            if (TextUtils.isEmpty(s2)) {
                color = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871);
                chartModels.add(new ChartModel(s2, model.getsNumber(), color));
                continue;
            }

            // Parses the stripped rate; text that is not numeric throws NumberFormatException
            // here.
            double data2 = Double.parseDouble(s2);
            color = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78);
            // Bands: 90 and up, 80 to below 90, 60 to below 80, 0 to below 60. A negative value
            // keeps the colour set just above. Example: "72.5%" parses to 72.5 and falls in the 60
            // to 80 band.
            if (data2 >= 90) {                  //90以上
                color = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78);
            } else if (data2 < 90 && data2 >= 80) {     //80-90
                color = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._62B4FB);
            } else if (data2 < 80 && data2 >= 60) {     //60-80
                color = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._FECC75);
            } else if (data2 < 60 && data2 >= 0) {     //0-60
                color = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871);
            }
            chartModels.add(new ChartModel(s2, model.getsNumber(), color));
        }

        // Passes "%" as the unit shown with the values.
        chartLayout.setData(chartModels, axisTicks, "%", true);

        chartLayout.setOnItemClickListener(new ChartLayout.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Module 13 disables drill-down.
                if (moduleId != 13) {
                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(prikey);
                    // Saves the tapped question under "intent_question_key" for the next screen,
                    // and the prikey in the singleton, before navigating.
                    IntentDataUtils.saveValue(getActivity(), questionModels.get(pos), "intent_question_key");
                    // timu_id is one-based: the bar at index 0 opens question 1.
                    ARouter.getInstance().build("/teach/TeachingOneQuestionActivity")
                            .withString("prikey", prikey)
                            .withString("filePath", filePath)
                            .withString("res_pri", resPri)
                            .withInt("module_id", moduleId)
                            .withBoolean("isPreview", isPreview)
                            .withInt("timu_id", pos + 1)
                            .withString("class_id", classId).navigation();
                }
            }
        });
    }


    //根据当前题目构建预览数据
    private List<QuestionDbModel> buildLocalQuestionModels() {
        List<QuestionDbModel> questionModels = new ArrayList<QuestionDbModel>();
        for (QuestionTypeModel std : this.questionModels) {
            QuestionDbModel question = new QuestionDbModel();
            question.setUuid(std.getUuid());
            question.setModule_id("7");
            question.setBook_id("");
            question.setNode_id("");
            question.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            question.setCourse_id("");
            // Appending "" turns the number into a String.
            question.setNumber(std.getsNumber() + "");
            question.setRight_rate(std.getRate());
            question.setCreate_time("1");
            question.setType(std.getType());
            questionModels.add(question);
        }
        return questionModels;
    }

    /**
     * Module 8 preview rows: like the local builder but with empty module and class ids, and the
     * question's score kept.
     */
    private List<QuestionDbModel> buildPreviewQuestionModels() {
        List<QuestionDbModel> questionModels = new ArrayList<QuestionDbModel>();

        for (QuestionTypeModel std : this.questionModels) {
            QuestionDbModel question = new QuestionDbModel();
            question.setUuid(std.getUuid());
            question.setModule_id("");
            question.setBook_id("");
            question.setNode_id("");
            question.setClass_id("");
            question.setCourse_id("");
            question.setNumber(std.getsNumber());
            question.setRight_rate(std.getRate());
            question.setCreate_time("1");
            question.setScore(std.getScore());
            question.setType(std.getType());
            questionModels.add(question);
        }
        return questionModels;
    }


    /**
     * Skips drawing when there is nothing to show; builds the adapter once and on later calls only
     * refreshes it, so the layout manager and spacing decoration are added a single time.
     */
    private void showAnswerGrid() {
        if (questionModels == null || questionModels.isEmpty()) {
            return;
        }
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    LinearLayout layout = (LinearLayout) holder.getView(R.id.item_bg);
                    TextView tvNumber = (TextView) holder.getView(R.id.tvNumber);
                    TextView tvRate = (TextView) holder.getView(R.id.tvRate);

                    // Shows the question number followed by the Chinese enumeration comma.
                    tvNumber.setText(questionModels.get(position).getsNumber() + "、");
                    // s1 is the text to display and s2 the bare number used for the colour band.
                    String s1 = questionModels.get(position).getRate();
                    String s2 = questionModels.get(position).getRate();
                    if (!TextUtils.isEmpty(s2)) {
                        // A rate that already has "%" is shown as given, and only s2 is stripped;
                        // a bare number is formatted through CommUtils.formatDouble and gets "%"
                        // appended. Example: "85" displays as the formatted 85 plus "%" and
                        // colours as 85.
                        if (s2.contains("%")) {
                            s2 = s2.replace("%", "");
                        } else {
                            s1 = CommUtils.formatDouble(Double.parseDouble(s1)) + "%";
                        }
                    } else {
                        // With no rate, types 1 and 2 show "--" and any other type is labelled as
                        // a subjective question.
                        if (questionModels.get(position).getType() == 1 || questionModels.get(position).getType() == 2) {
                            s1 = "--";
                        } else {
                            tvRate.setText("主观题");
                        }
                    }
                    int color = R.color._ffffff;
                    int bg_color = 0;
                    // Cells with no rate get a grey background and dark text; cells with a rate
                    // keep white text on a band colour.
                    if (TextUtils.isEmpty(s2)) {
                        bg_color = R.color._e5e5e5;
                        color = R.color._333333;
                    } else {
                        double data2 = Double.parseDouble(s2);
                        // Same bands as the chart: below 60, 60 to below 80, 80 to below 90, and
                        // 90 or above.
                        if (data2 < 60) {
                            bg_color = R.color._F97871;
                        } else if ((data2 < 80) && (data2 >= 60)) {
                            bg_color = R.color._FECC75;
                        } else if ((data2 < 90) && (data2 >= 80)) {
                            bg_color = R.color._62B4FB;
                        } else {
                            bg_color = R.color._63DE78;
                        }
                    }
                    // For types other than 1 and 2, an empty display text falls back to the
                    // subjective-question label.
                    if (questionModels.get(position).getType() == 1 || questionModels.get(position).getType() == 2) {
                        tvRate.setText(s1);
                    } else {
                        if (TextUtils.isEmpty(s1)) {
                            tvRate.setText("主观题");
                        } else {
                            tvRate.setText(s1);
                        }
                    }
                    // Colour values here are resource ids, resolved against the activity.
                    tvNumber.setTextColor(ContextCompat.getColor(getActivity(), color));
                    tvRate.setTextColor(ContextCompat.getColor(getActivity(), color));
                    layout.setBackgroundColor(ContextCompat.getColor(getActivity(), bg_color));
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_answer_statistics;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Same navigation as a chart bar tap; position is zero-based, so timu_id is
                    // position plus one.
                    if (moduleId != 13) {
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(prikey);
                        IntentDataUtils.saveValue(getActivity(), questionModels.get(position), "intent_question_key");
                        ARouter.getInstance().build("/teach/TeachingOneQuestionActivity")
                                .withString("prikey", prikey)
                                .withString("filePath", filePath)
                                .withString("res_pri", resPri)
                                .withInt("module_id", moduleId)
                                .withBoolean("isPreview", isPreview)
                                .withInt("timu_id", position + 1)
                                .withString("class_id", classId).navigation();
                    }

                }

                @Override
                public int getItemCount() {
                    // Reads the field on every call, so after loadStatistics replaces the list the
                    // grid follows it once notifyDataSetChanged runs.
                    return questionModels.size();
                }
            };
            // Six columns per row, with 15 spacing between cells and no outer edge spacing.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 6);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 15, false));
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    //是否为得分模式
    private boolean isScoreMode() {
        boolean value = false;

        // For module 14 the answer depends on the resource record keyed by resPri: exam_type 1, or
        // reserve_5 equal to "1", selects score mode.
        if (moduleId == 14) {
            ResourceModel model = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(resPri)).unique();
            value = model.getExam_type() == 1 ? true : (TextUtils.isEmpty(model.getReserve_5()) ? false : model.getReserve_5().equals("1"));
        } else {
            // Modules 11, 6, 8, 13 and 18 are always in score mode; every other module id uses
            // correct rate.
            if (moduleId == 11) {
                value = true;
            } else if (moduleId == 6) {
                value = true;
            } else if (moduleId == 8) {
                value = true;
            } else if (moduleId == 13) {
                value = true;
            } else if (moduleId == 18) {
                value = true;
            } else {
                value = false;
            }

        }
        return value;
    }
}
