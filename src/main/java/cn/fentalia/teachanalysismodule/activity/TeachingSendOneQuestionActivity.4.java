package cn.fentalia.teachanalysismodule.activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.chart.ChartLayout;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick{
    private RecyclerView rateTable;
    private RecyclerView numberTable;
    private RecyclerView loadUnansweredStudents;
    private RelativeLayout questionLayout;
    private RelativeLayout answerLayout;
    private RelativeLayout bigLayout;
    private RelativeLayout layoutE;
    private JsoupHtmlWebView questionWebView;
    private JsoupHtmlWebView answerWebView;
    private RecyclerView optionList;
    private QuestionTypeModel currentQuestion;
    private TopMenuLayout topMenu;
    private TableAdapter rateAdapter;
    private TableAdapter numberAdapter;
    private TableAdapter scoreTableAdapter;
    private List<StudentDbModel> classStudents;
    private List<StudentDbModel> students;
    private int moduleId;
    private List<AnswerDbModel> answers;
    private QType questionKind;
    private IconTextView iconTextView;
    private IconTextView centerIconView;
    private IconTextView answerIcon;
    private ChartLayout chartLayout;
    private LinearLayout answerLayout2;
    private LinearLayout contentLayout;
    private LinearLayout answerBar;
    private LinearLayout reviewBar;
    private LinearLayout analysisLayout;
    private TextView titleText;
    private TextView averageText;
    private TextView commitTitle;
    private TextView optionText;
    private TextView hintText;
    private DragFloatActionButton floatButton;
    private RecyclerView answerRecycler;
    private String optionLetters = "";
    private boolean pendingSync = false;
    private List<ZhuGuanPictureModel> pictureModels = null;
    private boolean answeringMode = true;

    private enum QType {
        DANXUAN,
        DUOXUAN,
        PADUAN,
        ZHUGUAN
    }

    private TableDataModel buildScoreTable(String type, String targetScore) {
        TableDataModel dataModel = new TableDataModel();
        dataModel.setTitle(type);
        if (answers != null && !answers.isEmpty()) {
            List<String> name = new ArrayList<>();
            int count = 0;
            for (int j = 0; j < answers.size(); j++) {
                if (TextUtils.isEmpty(answers.get(j).getReserve_2()) || answers.get(j).getReserve_2().equals("1")) {
                    double score = 0;
                    if (!TextUtils.isEmpty(answers.get(j).getScore())) {
                        score = Double.parseDouble(answers.get(j).getScore());
                    }
                    if (score == Double.parseDouble(targetScore) && answers.get(j).getRight() != 2) {
                        name.add(getStudentName(answers.get(j).getStudent_id()));
                        count++;
                    }
                }
            }
            dataModel.setRate(Utils.formatPercent(Double.valueOf(count), Double.valueOf(students.size())));
            dataModel.setNumber(count + "");
            dataModel.setNames(name);
        }
        return dataModel;
    }

    private TableDataModel buildOptionTable(boolean isRight, boolean isUnanswered, String type, String targetOption) {
        TableDataModel dataModel = new TableDataModel();
        dataModel.setTitle(type);
        if (answers != null && !answers.isEmpty()) {
            int count = 0;
            List<String> name = new ArrayList<>();
            for (int j = 0; j < answers.size(); j++) {
                String stuAnswer = answers.get(j).getStu_answer().replace(",", "");
                if (isRight) {
                    if (answers.get(j).getRight() == 2) {
                        name.add(getStudentName(answers.get(j).getStudent_id()));
                        count++;
                    }
                } else {
                    if (isUnanswered) {
                        if (answers.get(j).getRight() != 2) {
                            if (TextUtils.isEmpty(stuAnswer)) {
                                if (targetOption.equals("Q")) {
                                    name.add(getStudentName(answers.get(j).getStudent_id()));
                                    count++;
                                }
                            } else {
                                if (stuAnswer.contains(targetOption)) {
                                    name.add(getStudentName(answers.get(j).getStudent_id()));
                                    count++;
                                }
                            }
                        }
                    } else {
                        if (isScored() && questionKind == QType.ZHUGUAN) {
                            double score = 0;
                            if (!TextUtils.isEmpty(answers.get(j).getScore())) {
                                score = Double.parseDouble(answers.get(j).getScore());
                            }
                            if (score == Double.parseDouble(targetOption) && answers.get(j).getRight() != 2) {
                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                count++;
                            }
                        }
                        else {
                            if (!TextUtils.isEmpty(stuAnswer) && answers.get(j).getRight() != 2) {
                                String[] anOption = targetOption.split(",");
                                if (anOption.length == 1) {
                                    if (stuAnswer.length() > 1) {
                                        if (targetOption.equals("Q")) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    }
                                    else {
                                        if (optionLetters.contains(stuAnswer)) {
                                            if (targetOption.equals(stuAnswer)) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        } else {
                                            if (targetOption.equals("Q")) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        }

                                    }
                                } else if (anOption.length == 3) {
                                    String answer = stuAnswer.replace("#", "");
                                    if (questionKind == QType.ZHUGUAN && isNumeric(answer)) {
                                        answer = "N";
                                    }
                                    //将判断题答案用对错显示
                                    if (questionKind == QType.PADUAN) {
                                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                            if (answer.equals("A") || answer.equals("Y") || answer.equals("true") || answer.equals("1")) {
                                                answer = "Y";
                                            } else if (answer.equals("B") || answer.equals("N") || answer.equals("false") || answer.equals("0")) {
                                                answer = "N";
                                            } else {
                                                answer = "N";
                                            }
                                        }
                                        else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                            if (answer.equals("A") || answer.equals("Y") || answer.equals("true") || answer.equals("1")) {
                                                answer = "Y";
                                            } else if (answer.equals("B") || answer.equals("N") || answer.equals("false") || answer.equals("0")) {
                                                answer = "N";
                                            } else {
                                                answer = "Y";
                                            }
                                        }
                                    }
                                    if (anOption[0].equals(answer) || anOption[1].equals(answer) || anOption[2].equals(answer)) {
                                        name.add(getStudentName(answers.get(j).getStudent_id()));
                                        count++;
                                    }
                                }
                            } else if (TextUtils.isEmpty(stuAnswer) && answers.get(j).getRight() != 2) {
                                String[] anOption = targetOption.split(",");
                                if (anOption.length == 1) {
                                    if (questionKind == QType.DANXUAN) {
                                        if (targetOption.equals("Q")) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    } else {
                                        if (optionLetters.contains(stuAnswer)) {
                                            if (targetOption.equals(stuAnswer)) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        } else {
                                            if (targetOption.equals("Q")) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        }

                                    }
                                } else if (anOption.length == 3) {
                                    if (questionKind == QType.PADUAN) {
                                        String realAnswer = "";
                                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                            realAnswer = "N";
                                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                            realAnswer = "Y";
                                        }
                                        if (anOption[0].equals(realAnswer) || anOption[1].equals(realAnswer) || anOption[2].equals(realAnswer)) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    } else {
                                        if (anOption[1].equals(String.valueOf(answers.get(j).getRight().toString()))) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
            dataModel.setRate(Utils.formatPercent(Double.valueOf(count), (double) students.size()));
            dataModel.setNumber(count + "");
            dataModel.setNames(name);
        } else {
            if (isRight) {
                List<String> name = new ArrayList<>();
                for (int i = 0; i < students.size(); i++) {
                    name.add(students.get(i).getName());
                }
                dataModel.setRate("100%");
                dataModel.setNumber(students.size() + "");
                dataModel.setNames(name);
            } else {
                dataModel.setRate("0%");
                dataModel.setNumber("0");
                dataModel.setNames(null);
            }
        }
        return dataModel;
    }

    /**
     * 0 正确
     * 1 部分正确
     * 2 错误
     */
    private int countMatchingChars(String student, String currentQuestionAnswer) {
        int count = 0;
        for (int i = 0; i < currentQuestionAnswer.length(); i++) {
            if (student.contains(String.valueOf(currentQuestionAnswer.charAt(i)))) {
                count++;
            }
        }
        if (count == student.length() && count == currentQuestionAnswer.length()) {
            return 0;
        } else if (count == currentQuestionAnswer.length() && count < student.length()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 判断字符串是否是数字
     */
    public static boolean isNumeric(String value) {
        return isInteger(value) || isDecimal(value);
    }


    /**
     * 判断字符串是否是整数
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * 判断字符串是否是浮点数
     */
    public static boolean isDecimal(String value) {
        try {
            Double.parseDouble(value);
            if (value.contains("."))
                return true;
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void showTables(List<TableDataModel> rateList, List<TableDataModel> numberList) {
        if (rateTable.getAdapter() != null) {
            rateTable.removeAllViews();
        }
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        layoutManager1.setAutoMeasureEnabled(true);
        rateTable.setLayoutManager(layoutManager1);
        rateAdapter = new TableAdapter(rateList);
        rateTable.setAdapter(rateAdapter);

        if (numberTable.getAdapter() != null) {
            numberTable.removeAllViews();
        }
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        layoutManager2.setAutoMeasureEnabled(true);
        numberTable.setLayoutManager(layoutManager2);
        numberAdapter = new TableAdapter(numberList);
        numberTable.setAdapter(numberAdapter);
        pendingSync = false;
    }

    private void updateAverage() {
        double total = 0;
        int number = 0;
        if (answers != null && answers.size() != 0) {
            for (int m = 0; m < answers.size(); m++) {
                if (answers.get(m).getRight() != 2 && !TextUtils.isEmpty(answers.get(m).getScore())) {
                    total += Double.parseDouble(answers.get(m).getScore());
                    number++;
                }
            }
        }
        double averageValue = 0;
        if (total != 0 && number != 0) {
            averageValue = total / number;
        }
        averageText.setText("均分：" + Utils.truncateTwoDecimals(averageValue) + "分");
    }

    private synchronized void refreshAnswerState() {
        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 3) {
            centerIconView.setVisibility(View.GONE);
        } else {
            if (moduleId == 1) {
                centerIconView.setVisibility(View.VISIBLE);
            } else {
                centerIconView.setVisibility(View.GONE);
            }
        }
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    loadStudents();
                    loadAnswers();
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                // 指定观察者在主线程接收结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String result) {
                        updateRateView();
                        commitTitle.setText("已提交：");
                        optionText.setText("未提交：");
                        analysisLayout.setVisibility(View.GONE);
                        if (answers != null && answers.size() != 0) {
                            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                                if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                    contentLayout.setVisibility(View.GONE);
                                    averageText.setVisibility(View.GONE);
                                    reviewBar.setVisibility(View.GONE);
                                    answerLayout2.setVisibility(View.GONE);
                                } else {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    averageText.setVisibility(View.GONE);
                                    reviewBar.setVisibility(View.GONE);
                                    answerLayout2.setVisibility(View.VISIBLE);
                                    refreshChartsAsync();
                                }
                            } else {
                                if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                                    if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                        contentLayout.setVisibility(View.GONE);
                                        averageText.setVisibility(View.GONE);
                                        answerLayout2.setVisibility(View.GONE);
                                    } else {
                                        if (isScored()) {
                                            averageText.setVisibility(View.VISIBLE);
                                            updateAverage();
                                            contentLayout.setVisibility(View.GONE);
                                        } else {
                                            contentLayout.setVisibility(View.VISIBLE);
                                            refreshChartsAsync();
                                            averageText.setVisibility(View.GONE);
                                        }
                                        answerLayout2.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                        contentLayout.setVisibility(View.GONE);
                                        averageText.setVisibility(View.GONE);
                                        reviewBar.setVisibility(View.VISIBLE);
                                        answerLayout2.setVisibility(View.GONE);
                                        loadStudentPictures();
                                    } else {
                                        contentLayout.setVisibility(View.GONE);
                                        if (isScored()) {
                                            averageText.setVisibility(View.VISIBLE);
                                            updateAverage();
                                        } else {
                                            averageText.setVisibility(View.GONE);
                                        }
                                        answerLayout2.setVisibility(View.VISIBLE);
                                        reviewBar.setVisibility(View.VISIBLE);
                                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) != 2) {
                                            commitTitle.setText("已批改：");
                                            optionText.setText("未批改：");
                                        }
                                        loadStudentPictures();
                                    }
                                }
                            }
                            refreshTables();
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            answerLayout2.setVisibility(View.GONE);
                            averageText.setVisibility(View.GONE);
                            reviewBar.setVisibility(View.GONE);
                            loadStudentPictures();
                        }
                        if (answeringMode) {
                            bindQuestionView();
                        }
                        loadQuestionTypes();
                        if(SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2){
                            reviewBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        handleLoadFailure();
                    }
                });

    }

    private void loadUnansweredStudentsTable() {
        Single.create(new SingleOnSubscribe<List<TableDataModel>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<TableDataModel>> emitter) {
                        try {
                            List<TableDataModel> tableData = new ArrayList<>();
                            classStudents = new ArrayList<>(DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())).where(StudentDbModelDao.Properties.Kid.notEq("")).orderAsc(StudentDbModelDao.Properties.Kid).build().c());
                            //移除已经答过的学生
                            for (int j = classStudents.size() - 1; j >= 0; j--) {
                                for (AnswerDbModel answer : answers) {
                                    if (answer.getStudent_id().equals(classStudents.get(j).getKid()) && !TextUtils.isEmpty(answer.getStu_answer())) {
                                        classStudents.remove(j);
                                        break;
                                    }
                                }
                            }
                            TableDataModel dataModel = new TableDataModel();
                            dataModel.setTitle("未作答");
                            dataModel.setNumber(classStudents.size() + "");
                            List<String> name = new ArrayList<>();
                            for (StudentDbModel studentDbModel : classStudents) {
                                name.add(studentDbModel.getName());
                            }
                            dataModel.setNames(name);
                            double number = Double.valueOf(classStudents.size());
                            double total = Double.valueOf(students.size());
                            dataModel.setRate(Utils.formatPercent(number, total));
                            tableData.add(dataModel);

                            emitter.onSuccess(tableData);
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<TableDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<TableDataModel> tableDataModels) {
                        handleTables(tableDataModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        if (pictureModels.isEmpty()) {
                            refreshStudentGrid();
                        } else {
                            unzipStudentPictures();
                        }
                        showErrorMessage("获取数据失败");
                    }

                    public void handleTables(List<TableDataModel> tableDataModels) {
                        if (scoreTableAdapter == null) {
                            LinearLayoutManager layoutManager = new LinearLayoutManager(TeachingSendOneQuestionActivity.this, LinearLayout.VERTICAL, false);
                            layoutManager.setAutoMeasureEnabled(true);
                            loadUnansweredStudents.setLayoutManager(layoutManager);
                            scoreTableAdapter = new TableAdapter(tableDataModels);
                            loadUnansweredStudents.setAdapter(scoreTableAdapter);
                        } else {
                            scoreTableAdapter.setTableData(tableDataModels);
                        }

                        if (pictureModels.isEmpty()) {
                            refreshStudentGrid();
                        } else {
                            unzipStudentPictures();
                        }
                    }
                });

    }
}
