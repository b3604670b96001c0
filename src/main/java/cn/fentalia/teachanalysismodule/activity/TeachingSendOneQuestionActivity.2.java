package cn.fentalia.teachanalysismodule.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private RecyclerView recyclerView;

    private Button btnTableList;

    private QuestionTypeModel question;

    private TopMenuLayout topMenuLayout;

    private List<QuestionTypeModel> questions;

    private List<CorrectionModel> correctionModels;

    private List<StudentDbModel> studentDbModels;

    private int moduleId;

    private List<AnswerDbModel> answerDbModels;

    private String key;

    private QType questionKind;

    private String qType;

    private IconTextView tvRecovery;

    private IconTextView tvComplete;

    private ChartLayout chartLayout;

    private LinearLayout correctLayout;

    private LinearLayout linearLayoutRight;

    private LinearLayout linearLayout;

    private LinearLayout llTempBottom;

    private TextView tvCorrectRate;

    private TextView tvInter;

    private TextView tvSee;

    private TextView tvSendName;

    private TextView tvTitle;

    private List<ChartModel> chartModels = new ArrayList<>();

    private List<Integer> nums = new ArrayList<>();

    private List<String> kidList = new ArrayList<>();

    private String optionStr = "";

    private boolean isNeedUpdate = false;

    private List<TableDataModel> tableDataModels = new ArrayList<>();

    private List<TableDataModel> cwrryListData = new ArrayList<>();

    public static class NumIndexComparator implements Comparator {

        @Override
        public int compare(Object o, Object o1) {
            return compareByNumber((CorrectionModel.DetailBean) o, (CorrectionModel.DetailBean) o1);
        }

        public int compareByNumber(CorrectionModel.DetailBean bean, CorrectionModel.DetailBean bean1) {
            String number = TextUtils.isEmpty(bean.getNumber()) ? "-1" : bean.getNumber().replace("%", "");
            String number1 = TextUtils.isEmpty(bean1.getNumber()) ? "-1" : bean1.getNumber().replace("%", "");
            if (Integer.parseInt(number) > Integer.parseInt(number1)) {
                return 1;
            } else {
                return Integer.parseInt(number) == Integer.parseInt(number1) ? 0 : -1;
            }
        }
    }

    private enum QType {
        DANXUAN,
        DUOXUAN,
        PADUAN,
        ZHUGUAN
    }

    void updateFinishButton() {
        tvComplete.setText("结束" + "(" + kidList.size() + "/" + studentDbModels.size() + ")");
    }

    private synchronized void recordStudentAnswer(CollectAnswerModel answerModel) {
        isNeedUpdate = true;
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    synchronized (TeachingSendOneQuestionActivity.this) {
                        String option = ((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getOption();
                        // Subjective answers other than "Y" are counted as "N"
                        String answer = questionKind == QType.ZHUGUAN && !option.equals("Y") ? "N" : option;

                        String studentName = getStudentName(answerModel.getKid());
                        int index = indexOfOption(answer);
                        if (index == -1) {
                            emitter.onSuccess(false);
                            return;
                        }

                        List<String> names = tableDataModels.get(index).getNames();
                        if (names == null) {
                            names = new ArrayList<>();
                        }

                        names.add(studentName);
                        String rate = Utils.a((double) names.size(), (double) studentDbModels.size());
                        tableDataModels.get(index).setNames(names);
                        tableDataModels.get(index).setNumber(String.valueOf(names.size()));
                        tableDataModels.get(index).setRate(rate);
                        cwrryListData.get(cwrryListData.size() - 1).getNames().remove(studentName);
                        cwrryListData.get(cwrryListData.size() - 1).setNumber(String.valueOf(cwrryListData.get(cwrryListData.size() - 1).getNames().size()));
                        String restRate = Utils.a((double) cwrryListData.get(cwrryListData.size() - 1).getNames().size(), (double) studentDbModels.size());
                        cwrryListData.get(cwrryListData.size() - 1).setRate(restRate);
                        emitter.onSuccess(true);
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(a(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(Boolean result) {
                onResult(result);
            }

            public void onResult(Boolean result) {
                if (result) {
                    showTables(tableDataModels, cwrryListData);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 根据学生答案找到其在表格中的行号，找不到时返回 -1
     */
    private int indexOfOption(String s) {
        if (questionKind == QType.DANXUAN) {
            for (int i = 0; i < tableDataModels.size(); i++) {
                if (optionStr.contains(s)) {
                    if (s.replace(",", "").equals(tableDataModels.get(i).getTitle())) {
                        return i;
                    }
                } else if ("其他".equals(tableDataModels.get(i).getTitle())) {
                    return i;
                }
            }
        } else if (questionKind == QType.DUOXUAN) {
            return indexOfMultipleAnswer(question.getAnswer().replace(",", ""), s.replace(",", ""));
        } else if (questionKind == QType.PADUAN) {
            if (question.getAnswer().equals("1") || question.getAnswer().equals("Y") || question.getAnswer().equals("true")) {
                if (!s.equals("A") && !s.equals("Y")) {
                    if (!s.equals("B") && !s.equals("N")) {
                        return 1;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
            if (question.getAnswer().equals("0") || question.getAnswer().equals("N") || question.getAnswer().equals("false")) {
                if (!s.equals("A") && !s.equals("Y")) {
                    if (!s.equals("B") && !s.equals("N")) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            }
        } else {
            if (s.equals("1") || s.equals("Y")) {
                return 0;
            }
            if (s.equals("0") || s.equals("N")) {
                return 1;
            }
        }
        return -1;
    }

    private void updateAnswerRecord(CollectAnswerModel answerModel, int position) {
        for (int i = 0; i < correctionModels.size(); i++) {
            if (answerModel.getKid().equals(correctionModels.get(i).getKid())) {
                correctionModels.get(i).setCorrection(true);
                correctionModels.get(i).setCommit(true);
                break;
            }
        }

        List<AnswerDbModel> oldAnswers = DbUtil.getAnswerDbService().queryBuilder()
                .a(AnswerDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.a().c()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Class_id.a(SelectModuleActivity.e_()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Course_id.a(SelectModuleActivity.d().getCourse_id()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Uuid.a(question.getUuid()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Student_id.a(answerModel.getKid()), new WhereCondition[0]).a().c();
        if (oldAnswers != null) {
            DbUtil.getAnswerDbService().delete(oldAnswers);
        }

        ArrayList detailBeans = new ArrayList();
        AnswerDbModel answerDbModel = new AnswerDbModel();
        answerDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.a().c());
        answerDbModel.setClass_id("" + SelectModuleActivity.e_());
        answerDbModel.setStudent_id(answerModel.getKid());
        answerDbModel.setCreate_time("" + System.currentTimeMillis());
        answerDbModel.setUuid(question.getUuid());
        answerDbModel.setBook_id(key);
        if (question.getType() == 1) {
            answerDbModel.setStu_answer(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getOption().replace(",", ""));
            answerDbModel.setRight(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getRight());
        } else if (question.getType() == 2) {
            answerDbModel.setStu_answer(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getOption());
            answerDbModel.setRight(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getRight());
        } else {
            answerDbModel.setStu_answer(normalizeSubjectiveAnswer(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getOption()));
            answerDbModel.setRight(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getOption().equals("Y") ? 1 : 0);
        }

        answerDbModel.setModule_id("" + moduleId);
        answerDbModel.setCourse_id("" + SelectModuleActivity.d().getCourse_id());
        CorrectionModel.DetailBean detailBean = new CorrectionModel.DetailBean();
        detailBean.setUuid(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getUuid());
        detailBean.setRight(((CollectAnswerModel.AnswerBean) answerModel.getAnswer().get(0)).getRight());
        detailBean.setItemCorrection(true);
        detailBean.setItemScore(question.getScore());
        if (question.getType() == 1) {
            if (question.getAnswer().length() > 1) {
                detailBean.setType(2);
            } else {
                detailBean.setType(1);
            }
        } else {
            detailBean.setType(question.getType() + 1);
        }
        detailBean.setNumber(question.getsNumber());
        detailBean.setPosition(0);
        if (detailBean.getType() == 1) {
            detailBean.setTitle("单选题");
        } else if (detailBean.getType() == 2) {
            detailBean.setTitle("多选题");
        } else if (detailBean.getType() == 3) {
            detailBean.setTitle("判断题");
        } else {
            detailBean.setTitle("主观题");
        }

        detailBean.setStuScore("");
        detailBeans.add(detailBean);

        for (int i = 0; i < correctionModels.size(); i++) {
            if (!correctionModels.get(i).getKid().equals(answerModel.getKid())) {
                continue;
            }

            if (correctionModels.get(i).isKaoShi()) {
                Iterator iterator = detailBeans.iterator();
                int totalScore = 0;
                while (iterator.hasNext()) {
                    totalScore = (int) (totalScore + Double.parseDouble(((CorrectionModel.DetailBean) iterator.next()).getItemScore()));
                }
                correctionModels.get(i).setTotalScore("" + totalScore);
            }

            if (correctionModels.get(i).getDetailBeans() != null && !correctionModels.get(i).getDetailBeans().isEmpty()) {
                for (int j = 0; j < detailBeans.size(); j++) {
                    for (int k = 0; k < correctionModels.get(i).getDetailBeans().size(); k++) {
                        if (((CorrectionModel.DetailBean) detailBeans.get(j)).getUuid().equals(((CorrectionModel.DetailBean) correctionModels.get(i).getDetailBeans().get(k)).getUuid())) {
                            ((ArrayList) correctionModels.get(i).getDetailBeans()).set(k, detailBeans.get(j));
                            break;
                        }

                        if (k == correctionModels.get(i).getDetailBeans().size() - 1) {
                            ((ArrayList) correctionModels.get(i).getDetailBeans()).add(detailBeans.get(j));
                        }
                    }
                }
            } else {
                correctionModels.get(i).setDetailBeans(detailBeans);
            }

            Collections.sort(correctionModels.get(i).getDetailBeans(), new NumIndexComparator());

            for (int j = 0; j < correctionModels.get(i).getDetailBeans().size(); j++) {
                ((CorrectionModel.DetailBean) correctionModels.get(i).getDetailBeans().get(j)).setPosition(j);
            }
            break;
        }

        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModel);
        SharePrefUtil.a(this, SaveOrUpdateQuestionAndAnalysisUtil.a().c(), correctionModels);
        refreshCorrectRate(true);
    }

    private String normalizeSubjectiveAnswer(String s) {
        return !TextUtils.isEmpty(s) && Utils.c(s) ? "N" : s;
    }

    private void refreshCorrectRate(boolean isEditAnswer) {
        List<AnswerDbModel> answers = DbUtil.getAnswerDbService().queryBuilder()
                .a(AnswerDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.a().c()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Class_id.a(SelectModuleActivity.e_()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Course_id.a(SelectModuleActivity.d().getCourse_id()), new WhereCondition[0])
                .a(AnswerDbModelDao.Properties.Uuid.a(question.getUuid()), new WhereCondition[0]).a().c();
        // counts[0]: right answers, counts[1]: wrong answers; right == 2 is not counted
        int[] counts = {0, 0};
        if (answers != null && answers.size() != 0) {
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).getRight().intValue() == 2) {
                    continue;
                }

                if (answers.get(i).getRight().intValue() == 1) {
                    counts[0]++;
                } else {
                    counts[1]++;
                }
            }
        }

        if (counts[0] != 0) {
            qType = Utils.a(counts[0], counts[0] + counts[1]);
        } else if (counts[0] == 0 && counts[1] != 0) {
            qType = "0%";
        } else {
            qType = "";
        }

        if (!TextUtils.isEmpty(qType)) {
            linearLayoutRight.setVisibility(View.VISIBLE);
            tvCorrectRate.setText(qType);
            if (isEditAnswer) {
                saveRightRate();
            }
        } else {
            linearLayoutRight.setVisibility(View.GONE);
        }

        if (!isEditAnswer) {
            if (!TextUtils.isEmpty(qType)) {
                linearLayout.setVisibility(View.VISIBLE);
                correctLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
                correctLayout.setVisibility(View.GONE);
            }
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            correctLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存正确率及更新全局变量
     */
    private synchronized void saveRightRate() {

        QuestionDbModel questionDbModel = (QuestionDbModel) DbUtil.getQuestionDbService().queryBuilder()
                .a(QuestionDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.a().c()), new WhereCondition[0])
                .a(QuestionDbModelDao.Properties.Class_id.a(SelectModuleActivity.e_()), new WhereCondition[0])
                .a(QuestionDbModelDao.Properties.Course_id.a(SelectModuleActivity.d().getCourse_id()), new WhereCondition[0])
                .a(QuestionDbModelDao.Properties.Uuid.a(question.getUuid()), new WhereCondition[0]).c();
        if (questionDbModel != null) {
            questionDbModel.setRight_rate(qType);
            DbUtil.getQuestionDbService().saveOrUpdate(questionDbModel);

            question.setRate(qType);

            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getUuid().equals(question.getUuid())) {
                    questions.get(i).setRate(qType);
                    break;
                }
            }

            SaveOrUpdateQuestionAndAnalysisUtil.a().a(new ArrayList<QuestionTypeModel>(questions));

            refreshTableViews();

        }
    }

    /**
     * 异步更新图表数据
     */
    private synchronized void refreshChartsAsync() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) {
                try {
                    synchronized (TeachingSendOneQuestionActivity.this) {
                        buildChartModels();
                        singleEmitter.onSuccess("success");
                    }
                } catch (Exception exception) {
                    singleEmitter.onError(exception);
                }
            }
        }).compose(a(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(String s) {
                onChartsLoaded(s);
            }

            public void onChartsLoaded(String result) {
                refreshChart();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                refreshChart();
            }
        });
    }

    /**
     * 构建图表数据
     */
    private void buildChartModels() {
        int step = 10;
        if (nums != null && nums.size() != 0) {
            nums.clear();
        }
        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }
        if (studentDbModels.size() == 0) {
            nums.add(0);
            nums.add(1);
        } else {
            if (studentDbModels.size() <= 10 && studentDbModels.size() > 0) {
                step = 2;
            } else if (studentDbModels.size() <= 30 && studentDbModels.size() > 10) {
                step = 5;
            } else if (studentDbModels.size() <= 30 || studentDbModels.size() >= 60) {
                step = 15;
            }

            int stepCount;
            if (studentDbModels.size() % step == 0) {
                stepCount = studentDbModels.size() / step;
            } else {
                stepCount = studentDbModels.size() / step + 1;
            }

            int value = 0;
            for (int i = 0; i <= stepCount; i++) {
                nums.add(value);
                value += step;
            }
        }

        if (question.getType() == 1) {
            if (question.getOptionNum() > 0) {
                if (answerDbModels != null && answerDbModels.size() != 0) {
                    for (int i = 0; i < question.getOptionNum(); i++) {
                        ChartModel chartModel = new ChartModel(String.valueOf(countAnswers(CommonString.i[i])), CommonString.i[i], Utils.a(this, CommonString.i[i], question.getAnswer()));
                        chartModels.add(chartModel);
                    }

                    if (SharePrefUtil.b(this, "lastUsageType", 0) == 2) {
                        String allAnswers = "";
                        for (int i = 0; i < answerDbModels.size(); i++) {
                            allAnswers = answerDbModels.get(i).getRight().intValue() != 2 ? allAnswers + answerDbModels.get(i).getStu_answer() : allAnswers;
                        }

                        // Options answered by students beyond the question's own options
                        String extraOptions = collapseRepeatedChars(allAnswers);
                        if (!TextUtils.isEmpty(extraOptions)) {
                            for (int i = 0; i < question.getOptionNum(); i++) {
                                extraOptions = extraOptions.replace(CommonString.i[i], "");
                            }

                            for (int i = 0; i < CommonString.i.length; i++) {
                                if (extraOptions.contains(CommonString.i[i])) {
                                    ChartModel chartModel = new ChartModel(String.valueOf(countAnswers(CommonString.i[i])), CommonString.i[i], Utils.a(this, CommonString.i[i], question.getAnswer()));
                                    chartModels.add(chartModel);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < question.getOptionNum(); i++) {
                        ChartModel chartModel = new ChartModel("0", CommonString.i[i], Utils.a(this, CommonString.i[i], question.getAnswer()));
                        chartModels.add(chartModel);
                    }
                }
            } else {
                ChartModel chartModel = new ChartModel("0", CommonString.i[0], Utils.a(this, CommonString.i[0]));
                chartModels.add(chartModel);
            }
        } else if (answerDbModels != null && answerDbModels.size() != 0) {
            if (question.getType() == 2) {
                chartModels.add(new ChartModel(String.valueOf(countAnswers("1")), "true", Utils.b(this, question.getAnswer(), "true")));
                chartModels.add(new ChartModel(String.valueOf(countAnswers("0")), "false", Utils.b(this, question.getAnswer(), "false")));
            } else {
                chartModels.add(new ChartModel(String.valueOf(countAnswers("Y")), "Y", Utils.a(this, "A")));
                chartModels.add(new ChartModel(String.valueOf(countAnswers("N")), "N", Utils.a(this, "D")));
            }
        } else if (question.getType() == 2) {
            chartModels.add(new ChartModel("0", "true", Utils.b(this, question.getAnswer(), "true")));
            chartModels.add(new ChartModel("0", "false", Utils.b(this, question.getAnswer(), "false")));
        } else {
            chartModels.add(new ChartModel("0", "Y", Utils.a(this, "A")));
            chartModels.add(new ChartModel("0", "N", Utils.a(this, "D")));
        }

    }
}
