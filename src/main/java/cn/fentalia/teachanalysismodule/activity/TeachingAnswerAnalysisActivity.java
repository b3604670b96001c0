/*
 * Shows each question's accuracy as a colored tag and sends objective or subjective accuracy to
 * the PC over the socket. initData reads module_id from the intent and loads the question list
 * from the shared SaveOrUpdateQuestionAndAnalysisUtil instance. It then builds the tag adapter
 * over that same list. Tapping a tag saves that question and may open the single-question screen.
 * The two type buttons filter the list and upload it as message "45", and statisticsSent makes a
 * reset message (Flag "0") go out before any later upload and when leaving the screen.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.flowlayout.FlowLayout;
import fentalia.commonmodule.widget.flowlayout.TagAdapter;
import fentalia.commonmodule.widget.flowlayout.TagFlowLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  答题统计
 */
@Route(path = "/teach/TeachingAnswerAnalysisActivity")
public class TeachingAnswerAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private TagFlowLayout tagLayout;
    private IconTextView backButton;
    private TextView titleView;
    private TextView subjectiveButton;
    private TextView objectiveButton;
    /**
     * Shared by the tag adapter, the item click listener and filterQuestions; adapter positions
     * are used directly as indices into this list.
     */
    private List<QuestionTypeModel> questionTypes;
    /**
     * Read from the "module_id" extra; it decides in OnItemClickListener whether a tag tap saves
     * the question and opens the detail screen.
     */
    private int moduleId;
    /**
     * Set by the first upload; from then on every new upload and the back press are preceded by a
     * reset message.
     */
    private boolean statisticsSent = false;

    @Override
    public int getLayoutId() {
        return R.layout.teach_dati_statistic;
    }

    @Override
    public void initView() {
        super.initView();
        tagLayout = (TagFlowLayout) findView(R.id.flowlayout);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        subjectiveButton = (TextView) findView(R.id.tvZhuguan);
        objectiveButton = (TextView) findView(R.id.tvKeguan);
    }

    @Override
    public void initData() {
        readIntentExtras();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("答题统计");
        titleView.setVisibility(View.VISIBLE);
        // 读取答题统计数据
        questionTypes = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();
        objectiveButton.setOnClickListener(this);
        subjectiveButton.setOnClickListener(this);
        setupTagAdapter();
    }

    public void readIntentExtras() {
        // getExtras() is dereferenced directly, so the activity expects to be started with extras;
        // a missing key yields 0.
        moduleId = getIntent().getExtras().getInt("module_id");
    }

    private void setupTagAdapter() {
        // With no questions nothing is built, so the flow layout stays empty.
        if (questionTypes == null || questionTypes.isEmpty()) {
            return;
        }
        // If an adapter is already set it is only refreshed, not replaced.
        if (tagLayout.getAdapter() != null) {
            tagLayout.getAdapter().notifyDataChanged();
        } else {
            tagLayout.setAdapter(new TagAdapter<QuestionTypeModel>(questionTypes) {
                @Override
                public View getView(FlowLayout parent, int position, QuestionTypeModel bean) {
                    View view = LayoutInflater.from(TeachingAnswerAnalysisActivity.this).inflate(R.layout.teach_item_answer_statistics, tagLayout, false);
                    LinearLayout tagBg = (LinearLayout) view.findViewById(R.id.item_bg);
                    TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
                    TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
                    tvNumber.setText(bean.getsNumber() + "、");

                    // rate is the displayed text and finalValue the numeric part used for
                    // coloring: "75%" gives finalValue "75" and rate "75%"; "75" gives rate "75%"
                    // with finalValue unchanged; an empty rate shows "--".
                    String rate = questionTypes.get(position).getRate();
                    String finalValue = questionTypes.get(position).getRate();
                    if (!TextUtils.isEmpty(finalValue)) {//如果正确率不为空
                        if (finalValue.contains("%")) { //如果包含了百分号
                            finalValue = finalValue.replace("%", "");
                        } else {
                            rate = rate + "%";
                        }
                    } else {
                        rate = "--";
                    }
                    int tagColor;
                    boolean isEmptyValue = TextUtils.isEmpty(finalValue);
                    if (isEmptyValue) {
                        tagColor = R.color._F5F5F5;
                    } else {
                        // Bands: below 60 uses _F97871, 60 up to 80 uses _FECC75, 80 up to 90 uses
                        // _62B4FB, and 90 or more uses _63DE78; for example "85%" falls in the
                        // third band.
                        double percentNumber = Double.parseDouble(finalValue);
                        if (percentNumber < 60) {
                            tagColor = R.color._F97871;
                        } else if (percentNumber < 80 && percentNumber >= 60) {
                            tagColor = R.color._FECC75;
                        } else if (percentNumber < 90 && percentNumber >= 80) {
                            tagColor = R.color._62B4FB;
                        } else {
                            tagColor = R.color._63DE78;
                        }
                    }

                    tvRate.setText(rate);
                    // Tags without a rate get _888888 text on the _F5F5F5 background, while rated
                    // tags get white text.
                    tvNumber.setTextColor(ContextCompat.getColor(TeachingAnswerAnalysisActivity.this, isEmptyValue ? R.color._888888 : R.color._ffffff));
                    tvRate.setTextColor(ContextCompat.getColor(TeachingAnswerAnalysisActivity.this, isEmptyValue ? R.color._888888 : R.color._ffffff));
                    tagBg.setBackgroundColor(ContextCompat.getColor(TeachingAnswerAnalysisActivity.this, tagColor));
                    // Each tag gets its own listener that keeps its position in questionTypes.
                    view.setOnClickListener(new OnItemClickListener(position));
                    return view;
                }

            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons need the socket link; without it only a toast is shown and statisticsSent
        // is left unchanged.
        if (!isSocketConnected()) {
            showToast("PC服务器未连接，请稍后再试！");
            return;
        }
        int id = view.getId();
        if (id == R.id.tvZhuguan) {
            List<QuestionTypeModel> subjective = filterQuestions(false);
            if (subjective.isEmpty()) {
                showToast("没有主观题");
                return;
            }
            // An earlier upload is cleared with a reset before the new one is sent, and the flag
            // then stays true.
            if (statisticsSent) sendStatisticsReset();
            statisticsSent = true;
            uploadAccuracy(subjective);
        } else if (id == R.id.tvKeguan) {
            List<QuestionTypeModel> objective = filterQuestions(true);
            if (objective.isEmpty()) {
                showToast("没有客观题");
                return;
            }
            if (statisticsSent) sendStatisticsReset();
            statisticsSent = true;
            uploadAccuracy(objective);
        }
    }

    /**
     * Handles a tap on the tag at one fixed list position.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int position;

        public OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // With moduleId 13 a tap does nothing; with 1 the question is saved under
            // "intent_question_key" but no screen opens; any other value also launches
            // TeachingOneQuestionActivity with timu_id set to the 1-based position.
            if (moduleId != 13) {
                IntentDataUtils.saveValue(TeachingAnswerAnalysisActivity.this, questionTypes.get(position), "intent_question_key");
                if (moduleId != 1) {
                    launch(new Intent(TeachingAnswerAnalysisActivity.this, TeachingOneQuestionActivity.class)
                            .putExtra("module_id", moduleId).putExtra("timu_id", position + 1));
                }
            }
        }
    }

    /**
     * Types 1 and 2 count as objective and every other type as subjective; the result is a new
     * list, empty when there are no questions, never null.
     */
    private List<QuestionTypeModel> filterQuestions(boolean objective) {
        List<QuestionTypeModel> filtered;
        if (questionTypes != null && !questionTypes.isEmpty()) {
            filtered = new ArrayList();
            for (QuestionTypeModel question : questionTypes) {
                if (objective) {
                    if (question.getType() == 1 || question.getType() == 2) {
                        filtered.add(question);
                    }
                } else if (question.getType() != 1 && question.getType() != 2) {
                    filtered.add(question);
                }
            }
        } else {
            filtered = new ArrayList();
        }
        return filtered;
    }

    /**
     * Builds one QuestionAccuracy entry per question, holding QNumber and Accur, and sends the
     * object as message "45" with Flag "1" and Type "1".
     */
    private void uploadAccuracy(List<QuestionTypeModel> questions) {
        try {
            if (!questions.isEmpty()) {
                JSONObject msg   = new JSONObject();
                JSONArray accArray = new JSONArray();
                for (QuestionTypeModel q : questions) {
                    JSONObject e = new JSONObject();
                    e.put("QNumber", q.getsNumber() + "");
                    String accStr = q.getRate();
                    if (!TextUtils.isEmpty(accStr) && accStr.contains("%")) {
                        accStr = accStr.replace("%", "");
                    }
                    // Accuracy is sent as a fraction: "75%" becomes 0.75, and an empty rate
                    // becomes 0.0.
                    double acc = TextUtils.isEmpty(accStr) ? 0.0D : Double.parseDouble(accStr) / 100.0D;
                    e.put("Accur", acc);
                    accArray.put(e);
                }
                msg.put("QuestionAccuracy", accArray);
                msg.put("Flag", "1");
                msg.put("Type", "1");
                msg.put("QuestionName", "");
                OkSocketHelper.getInstance().sendMessage("45", msg.toString());
            } else {
                showToast("暂无答题统计数据");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends the same message shape with an empty QuestionAccuracy array and Flag "0".
     */
    private void sendStatisticsReset() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("QuestionAccuracy", new JSONArray());
            msg.put("Flag", "0");
            msg.put("Type", "1");
            msg.put("QuestionName", "");
            OkSocketHelper.getInstance().sendMessage("45", msg.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onBackPressed() {
        // If an upload was made during this visit, a reset is sent before the screen closes.
        if (statisticsSent) sendStatisticsReset();
        super.onBackPressed();
    }
}
