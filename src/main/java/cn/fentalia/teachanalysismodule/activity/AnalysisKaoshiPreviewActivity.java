/*
 * Loads one exam's question list and a class's answer file from local storage, joins them with the
 * class roster from the database, and computes pass figures, per-student and per-question rates
 * and S-P results. The result goes to four web views as JSON. Work starts only after the first web
 * page reports it has loaded; a chain of four reactive stages then runs off the main thread, each
 * stage filling fields that the next one reads. The students list must be loaded before answers
 * are built, and the S and Q model lists must be filled before SPAnalyUtils computes. Tapping a
 * student in the score table later builds a single-student report from the same fields and opens
 * StudentAnalysisActivity with it.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.HtmlWebExamModel;
import cn.fentalia.teachanalysismodule.model.QModel;
import cn.fentalia.teachanalysismodule.model.SModel;
import cn.fentalia.teachanalysismodule.model.SPQuesionModel;
import cn.fentalia.teachanalysismodule.model.SPStudentModel;
import cn.fentalia.teachanalysismodule.model.StudentExamHtmlModel;
import cn.fentalia.teachanalysismodule.utils.SPAnalyUtils;
import cn.fentalia.teachanalysismodule.utils.SpAnalysisHelper;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.response.JiangJieStudentAnswerModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.AnalysisWebView;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.IconTextView;

public class AnalysisKaoshiPreviewActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {
    private SegmentControl segmentControl;
    private ImageView topRightImage;
    /**
     * classExamWeb and classExamStudentWeb sit in webContainer1 and both receive the summary JSON;
     * scoreTableWeb receives the sorted student JSON and analyseWeb the question JSON.
     */
    private AnalysisWebView classExamWeb, scoreTableWeb, analyseWeb, classExamStudentWeb;
    private LinearLayout webContainer1;
    private IconTextView backButton;
    //数据库相关
    private List<StudentDbModel> students;
    /**
     * Built in memory from the answer file, one entry per student answer; it is also the input to
     * every SpAnalysisHelper count and average used below.
     */
    private List<AnswerDbModel> answers;
    private List<QuestionDbModel> questions;
    //其它变量
    private List<QuestionTypeModel> questionTypes;
    private List<SPStudentModel> spStudents;
    private List<SPQuesionModel> spQuestions;
    /**
     * Filled by buildSpStudents and buildSpQuestions and then handed to SPAnalyUtils as its input.
     */
    private List<SModel> sModels = new ArrayList<>();
    private List<QModel> qModels = new ArrayList<>();
    //html 相关
    private HtmlWebExamModel htmlExamModel;
    private String examHtmlJson;
    //线程相关
    private Handler handler = new Handler();
    //传递过来的数据
    private String examPrimaryKey, examTitle, classId;
    /**
     * passScore is derived as 60% of fullScore in the second load stage.
     */
    private double fullScore, passScore;
    /**
     * Parsed from the answers file; its student list drives buildAnswers.
     */
    private JiangJieStudentAnswerModel studentAnswerModel;

    @Override
    public int getLayoutId() {
        return R.layout.teach_answer_analy_kaoshi;
    }

    @Override
    public void initViews() {
        segmentControl = (SegmentControl) findView(R.id.tab_middle);
        topRightImage = (ImageView) findView(R.id.ivTopRight);
        classExamWeb = (AnalysisWebView) findView(R.id.web_1);
        scoreTableWeb = (AnalysisWebView) findView(R.id.web_2);
        analyseWeb = (AnalysisWebView) findView(R.id.web_3);
        classExamStudentWeb = (AnalysisWebView) findView(R.id.web_1_1);
        webContainer1 = (LinearLayout) findView(R.id.ll_web_1);
        backButton = (IconTextView) findView(R.id.tab_back);
    }

    @Override
    public void initData() {
        // The extras are read without checks; examPrimaryKey selects the local resource whose
        // files hold the questions and answers, and classId filters the roster query.
        Bundle bundle = getIntent().getExtras();
        examPrimaryKey = bundle.getString("EXAM_PRI_KEY");
        examTitle = bundle.getString("EXAM_TITLE_KEY");
        classId = bundle.getString("EXAM_CLASS_KEY");
        // Callbacks are set here, so loading starts only once classExamWeb reports onLoadComplete.
        setupSegmentControl();
        setupWebCallbacks();
    }

    private void setupSegmentControl() {
        // The labels map to indices 0, 1 and 2, which onSegmentControlClick uses to pick the
        // visible view.
        segmentControl.setText("摘要", "成绩表", "卷面");
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupWebCallbacks() {
        // The loading indicator stays up until classExamWeb reports success or failure, or until
        // the load chain fails with an error other than "empty".
        showLoading();
        classExamWeb.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onCompleteSuccess() {
                hideLoading();
            }

            @Override
            public void onCompleteFailed() {
                // On a page failure the top-right image is hidden and also made unclickable.
                topRightImage.setClickable(false);
                topRightImage.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onLoadComplete() {
                // The data load waits for this page, so the evaluateScript calls made after
                // loading run against a loaded page.
                loadExamData();
            }
        });
        scoreTableWeb.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onImageSelected(String sequenceNo) {
                // The value is a sequence number sent by the page; empty values are ignored.
                if (!TextUtils.isEmpty(sequenceNo))
                    openStudentReport(sequenceNo);
            }
        });
    }

    private void loadExamData() {
        // Stage one reads two JSON files whose paths come from the stored resource: the local path
        // holds the question list and Reserve_2 holds the answer model.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    ResourceModel localResource = DbUtil.getResourceService().query(examPrimaryKey);
                    File fs = new File(localResource.getLocal_path());
                    InputStream is = new FileInputStream(fs);
                    JsonReader reader = new JsonReader(new InputStreamReader(is));
                    //1.试卷题目是questionTypes
                    Type listType = new TypeToken<List<QuestionTypeModel>>() {
                    }.getType();
                    questionTypes = CommUtils.getGson().fromJson(reader, listType);
                    //studentAnswerModel 参数
                    File answersFile = new File(localResource.getReserve_2());
                    InputStream answersStream = new FileInputStream(answersFile);
                    JsonReader answersReader = new JsonReader(new InputStreamReader(answersStream));
                    studentAnswerModel = CommUtils.getGson().fromJson(answersReader, JiangJieStudentAnswerModel.class);
                    e.onNext(true);
                    e.onComplete();
                } catch (Exception ee) {
                    // Any failure here, such as a missing resource row or file, is reported as
                    // "empty", which the subscriber turns into empty page calls rather than a
                    // toast.
                    e.onError(new Exception("empty"));
                }
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final Boolean result) {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {
                            // Stage two. Example: question scores "10", "20" and "" give fullScore
                            // 30 and passScore 18.
                            fullScore = computeFullScore();
                            //及格线为满分的60%
                            passScore = fullScore * 0.6;
                            //处理数据，数据库相关的数据
                            students = DbUtil.getStudentDbService().queryBuilder()
                                    .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                                    .where(StudentDbModelDao.Properties.Sequence_no.notEq(0))
                                    .build().list();
                            answers = buildAnswers();
                            questions = buildQuestions();
                            // When isDataEmpty holds, the "empty" error leads to empty page calls
                            // in the subscriber.
                            if (isDataEmpty()) e.onError(new Exception("empty"));
                            // Both builders also append to sModels and qModels, which must be
                            // complete before computeSpResults runs.
                            spStudents = buildSpStudents();
                            spQuestions = buildSpQuestions();

                            // SPAnalyUtils takes its input through static fields, so these three
                            // assignments must come before computeSpResults.
                            SPAnalyUtils.answerRecords = answers;
                            SPAnalyUtils.studentModels = sModels;
                            SPAnalyUtils.questionModels = qModels;
                            SPAnalyUtils.computeSpResults();
                            e.onNext(true);
                            e.onComplete();
                        } catch (Exception exc) {
                            e.onError(exc);
                        }
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean result) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {
                            // Stage three. The builders looked up S-P models before
                            // computeSpResults ran, so the lookup is repeated here to attach the
                            // computed results: by sequence number for students and by uuid for
                            // questions.
                            for (int i = 0; i < spStudents.size(); i++) {
                                spStudents.get(i).setSpModel(SPAnalyUtils.findStudentSpModel(spStudents.get(i).getSequence_no()));
                            }
                            for (int j = 0; j < spQuestions.size(); j++) {
                                spQuestions.get(j).setSpModel(SPAnalyUtils.findQuestionSpModel(spQuestions.get(j).getUuid()));
                            }
                            e.onNext(true);
                            e.onComplete();
                        } catch (Exception exc) {
                            e.onError(exc);
                        }
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {
                            //Q数据
                            int qSize = spQuestions.size();
                            //stu 数据
                            int notCompleteSize = 0, passSize = 0, notPassSize = 0;
                            // Stage four. Students with an empty score count as not complete and
                            // are left out of sSize. Example: scores 80, 50, "", 90 and 60 with
                            // passScore 60 give pass 3, not pass 1, not complete 1, sSize 4 and a
                            // pass rate of 0.75 before roundRate.
                            for (int j = 0; j < spStudents.size(); j++) {
                                String score = spStudents.get(j).getStudent_score();
                                if (!TextUtils.isEmpty(score)) {
                                    double dScore = Double.parseDouble(score);
                                    if (dScore >= passScore) passSize++;
                                    else notPassSize++;
                                } else {
                                    notCompleteSize++;
                                }
                            }
                            int sSize = passSize + notPassSize;
                            //计算pass_rate,not_pass_rate,calss_score
                            double passRate = CommUtils.roundRate(Double.valueOf(passSize) / Double.valueOf(sSize));
                            double notPassRate = CommUtils.roundRate(Double.valueOf(notPassSize) / Double.valueOf(sSize));
                            // The class average is taken over all answer records by
                            // SpAnalysisHelper.
                            String classScore = SpAnalysisHelper.getInstance().averageScore(answers);
                            htmlExamModel = new HtmlWebExamModel();
                            htmlExamModel.setTitle(examTitle);
                            htmlExamModel.setNot_complete_size(String.valueOf(notCompleteSize));
                            htmlExamModel.setQ_size(String.valueOf(qSize));
                            htmlExamModel.setS_size(String.valueOf(sSize));
                            htmlExamModel.setPass_size(String.valueOf(passSize));
                            htmlExamModel.setPass_rate(String.valueOf(passRate));
                            htmlExamModel.setNot_pass_size(String.valueOf(notPassSize));
                            htmlExamModel.setNot_pass_rate(String.valueOf(notPassRate));
                            htmlExamModel.setClass_score(classScore);
                            htmlExamModel.setFull_score(String.valueOf(fullScore));
                            htmlExamModel.setPass_score(String.valueOf(passScore));

                            // Sorting before serialising makes the score table show the same
                            // descending order in which findStudentRank later counts positions.
                            sortSpStudents();
                            String sJson = CommUtils.getGson().toJson(spStudents);
                            String qJson = CommUtils.getGson().toJson(spQuestions);
                            htmlExamModel.setS_json(sJson);
                            htmlExamModel.setQ_json(qJson);
                            examHtmlJson = CommUtils.getGson().toJson(htmlExamModel);
                            Logger.log("json_html" + examHtmlJson);
                            e.onNext(true);
                            e.onComplete();
                        } catch (Exception exc) {
                            e.onError(exc);
                        }

                    }
                });
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull Boolean aBoolean) {

            }

            @Override
            public void onError(Throwable e) {
                // Only the "empty" message, set by stage one and after isDataEmpty, selects the
                // empty rendering; any other error hides the indicator and shows its message.
                if ("empty".equals(e.getMessage())) {
                    renderWebContent(true);
                } else {
                    hideLoading();
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                // Rendering is triggered by onComplete, not by onNext, so every stage must have
                // finished first.
                renderWebContent(false);
            }
        });
    }

    private void renderWebContent(final boolean isEmpty) {
        try {
            // With isEmpty each function is called with no argument, as in get_class_exam();
            // otherwise the JSON object text is placed inside the parentheses.
            classExamWeb.evaluateScript("get_class_exam(" + (isEmpty ? "" : examHtmlJson) + ")");
            classExamStudentWeb.evaluateScript("get_class_exam_s(" + (isEmpty ? "" : examHtmlJson) + ")");
            // The score table and analysis pages are fed 500 ms after the two summary views; the
            // callback is removed in onDestroy if still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scoreTableWeb.evaluateScript("get_score_table(" + (isEmpty ? "" : htmlExamModel.getS_json()) + ")");
                    analyseWeb.evaluateScript("get_analyse(" + (isEmpty ? "" : htmlExamModel.getQ_json()) + ")");
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when there are no questions, no answers, or every answer has right equal to 2,
     * which resolveRight assigns to all answers of a student whose status is 1. Example: rights 2,
     * 2 and 0 give one usable answer, so the result is false.
     */
    private boolean isDataEmpty() {
        boolean result;
        if (questions == null || questions.isEmpty()) {
            result = true;
        } else if (answers == null || answers.isEmpty()) {
            result = true;
        } else {
            int size = 0;
            for (int k = 0; k < answers.size(); k++) {
                int right = answers.get(k).getRight();
                if (right != 2) size++; //right值正常，有结果
            }
            result = size == 0;
        }
        return result;
    }

    private void sortSpStudents() {
        if (spStudents == null || spStudents.size() == 0) return;
        // Sorts by descending score, and an empty score is read as -1 so students without a score
        // go last. Example: "90", "" and "75" become "90", "75", "". Any other score must parse as
        // a double, or parseDouble throws.
        Collections.sort(spStudents, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareScores((SPStudentModel) o1, (SPStudentModel) o2);
            }

            public int compareScores(SPStudentModel e1, SPStudentModel e2) {
                String score1 = e1.getStudent_score();
                String score2 = e2.getStudent_score();
                score1 = TextUtils.isEmpty(score1) ? "-1" : score1;
                score2 = TextUtils.isEmpty(score2) ? "-1" : score2;
                double d1 = Double.parseDouble(score1);
                double d2 = Double.parseDouble(score2);
                if (d1 > d2) return -1;
                else if (d1 == d2) return 0;
                else return 1;
            }
        });
    }

    /**
     * Sums the score of each question type and skips empty scores; null or empty input gives 0.0.
     */
    private double computeFullScore() {
        double fullScore = 0.0d;
        if (questionTypes == null || questionTypes.size() == 0) return fullScore;
        for (QuestionTypeModel t : questionTypes) {
            String score = t.getScore();
            if (!TextUtils.isEmpty(score)) {
                fullScore += Double.parseDouble(score);
            }
        }
        return fullScore;
    }

    /**
     * Builds one row per roster student. The two values from countStudentValidAnswers serve as
     * numerator a and denominator b of the rate; for example, a=3 and b=4 give right_rate 0.75 and
     * the text from formatPercent(3, 4).
     */
    private List<SPStudentModel> buildSpStudents() {
        List<SPStudentModel> studentModels = new ArrayList<>();
        if (students == null || students.size() == 0) return studentModels;
        for (StudentDbModel student : students) {
            SPStudentModel spStudent = new SPStudentModel();
            spStudent.setStudentName(student.getName());
            //ab值
            long b = SpAnalysisHelper.getInstance().countStudentValidAnswers(answers, student.getSequence_no())[1];
            long a = SpAnalysisHelper.getInstance().countStudentValidAnswers(answers, student.getSequence_no())[0];
            spStudent.setStudent_score(SpAnalysisHelper.getInstance().sumStudentScore(answers, student.getStudent_id() + ""));
            // class_id must be numeric text; a NumberFormatException ends the stage with an error
            // toast.
            spStudent.setClass_id(Integer.parseInt(student.getClass_id()));
            spStudent.setSequence_no(student.getSequence_no());
            double right_rate;
            // With both values zero the text fields are blank, and with a zero numerator they read
            // "0%" and "0"; right_rate stays 0 in both cases and goes into the SModel added below.
            if (b == 0 && a == 0) {
                right_rate = 0d;
                spStudent.setRightRate("");
                spStudent.setRightNum("");
            } else if (b != 0 && a == 0) {
                right_rate = 0d;
                spStudent.setRightRate("0%");
                spStudent.setRightNum(String.valueOf(0));
                spStudent.setRight_rate_d(a / b);
            } else {
                right_rate = Double.valueOf(a) / Double.valueOf(b);
                spStudent.setRightRate(CommUtils.formatPercent(a, b));
                spStudent.setRightNum(String.valueOf(a));
            }

            //添加sp模型相关
            spStudent.setSpModel(SPAnalyUtils.findStudentSpModel(student.getSequence_no()));
            studentModels.add(spStudent);
            //SP模型添加数据
            sModels.add(new SModel(student.getSequence_no(), right_rate, a));
        }
        return studentModels;
    }

    /**
     * Builds one row per question. The two values from countQuestionResults are stored as accuracy
     * and error counts a and b, and the rate is a/(a+b). Example: a=6 and b=2 with 10 roster
     * students give correct_rate 0.75 and statistics 2, the students in neither count.
     */
    private List<SPQuesionModel> buildSpQuestions() {
        List<SPQuesionModel> questionModels = new ArrayList<>();
        if (questions == null || questions.size() == 0) return questionModels;
        for (QuestionDbModel question : questions) {
            //再添加Q数据
            SPQuesionModel spQuesion = new SPQuesionModel();
            spQuesion.setQuestionNum("" + question.getNumber());
            long a = SpAnalysisHelper.getInstance().countQuestionResults(answers, question.getUuid())[0];
            long b = SpAnalysisHelper.getInstance().countQuestionResults(answers, question.getUuid())[1];
            spQuesion.setAccuracyNum(String.valueOf(a));
            spQuesion.setErrormNum(String.valueOf(b));
            spQuesion.setUuid(question.getUuid());
            double correct_rate;
            if (a == 0 && b == 0) {
                correct_rate = 0d;
                spQuesion.setCorrectRate("");
            } else if (a == 0 && b != 0) {
                correct_rate = 0d;
                spQuesion.setCorrectRate("0%");
            } else {
                correct_rate = Double.valueOf(a) / Double.valueOf(a + b);
                spQuesion.setCorrectRate(CommUtils.formatPercent(a, a + b));
            }

            spQuesion.setDefenRate(question.getRight_rate());
            spQuesion.setStatistics(String.valueOf(students.size() - a - b));
            //添加sp模型和平均分
            spQuesion.setSpModel(SPAnalyUtils.findQuestionSpModel(question.getUuid()));
            spQuesion.setAverage(SpAnalysisHelper.getInstance().averageQuestionScore(answers, question.getUuid()));
            questionModels.add(spQuesion);
            //添加一组
            qModels.add(new QModel(question.getUuid(), correct_rate, a));
        }
        return questionModels;
    }

    /**
     * Flattens the answer model into one AnswerDbModel per student answer. Answer text "0" becomes
     * "N" and "1" becomes "Y"; other values are kept. Unused database fields get empty strings,
     * and the sequence number comes from the roster, so students must already be loaded.
     */
    private List<AnswerDbModel> buildAnswers() {
        List<AnswerDbModel> answers = new ArrayList<>();
        List<JiangJieStudentAnswerModel.StudentListBean> studentModelList = studentAnswerModel.getStudent_list();
        for (JiangJieStudentAnswerModel.StudentListBean studentModel : studentModelList) {
            List<JiangJieStudentAnswerModel.StudentListBean.AnswersBean> answerModelList = studentModel.getAnswers();
            for (JiangJieStudentAnswerModel.StudentListBean.AnswersBean answerModel : answerModelList) {
                AnswerDbModel answerDbModel = new AnswerDbModel();
                answerDbModel.setClass_id("");
                String stuAnswer = answerModel.getAnswer();
                if (stuAnswer.equals("0")) stuAnswer = "N";
                if (stuAnswer.equals("1")) stuAnswer = "Y";
                answerDbModel.setStu_answer(stuAnswer);
                answerDbModel.setScore(answerModel.getScore());
                String sequence_no = getStudentSequenceNo(studentModel.getStudent_id());
                answerDbModel.setSequence_no(sequence_no);
                answerDbModel.setCreate_time("1");
                answerDbModel.setUser_id(studentModel.getStudent_id() + "");
                answerDbModel.setUuid(answerModel.getItem_id() + "");
                answerDbModel.setModule_id("");
                int status = studentModel.getStatus();
                int right = resolveRight(status, questionTypes, answerModel);
                answerDbModel.setRight(right);
                answerDbModel.setNode_id("");
                answerDbModel.setBook_id("");
                answerDbModel.setCourse_id("");
                answerDbModel.setStudent_id(studentModel.getStudent_id() + "");
                answers.add(answerDbModel);
            }
        }
        return answers;
    }

    /**
     * Status 1 gives 2 for every answer of that student. Otherwise the answer is matched to a
     * question type by item id: a zero score gives 0, and a score at or above half the full score
     * gives 1. A lower score, an empty score or no matching type gives 0. Example: with full score
     * 10, a student score of 5 gives 1 and 4 gives 0. When several types share the uuid, the last
     * match wins.
     */
    private static int resolveRight(int status, List<QuestionTypeModel> questionTypes,
                                    JiangJieStudentAnswerModel.StudentListBean.AnswersBean answerModel) {
        int right;
        if (status == 1) {
            right = 2;
        } else {
            right = 0;
            for (QuestionTypeModel questionType : questionTypes) {
                if (String.valueOf(answerModel.getItem_id()).equals(questionType.getUuid())) {
                    //score
                    if (!TextUtils.isEmpty(questionType.getScore()) && !TextUtils.isEmpty(answerModel.getScore())) {
                        float stuScore = Float.parseFloat(answerModel.getScore());
                        float fullScore = Float.parseFloat(questionType.getScore());
                        if (stuScore == 0) right = 0;
                        else if (stuScore == fullScore) right = 1;
                        else if (stuScore > fullScore) right = 1;
                        else if (stuScore >= (fullScore * 0.5)) right = 1;
                        else right = 0;
                    } else {
                        right = 0;
                    }
                }
            }
        }
        return right;
    }

    /**
     * Returns the roster sequence number for the id. It returns "empty" followed by the id when
     * that student's sequence number is empty, and "" when the id is not on the roster or the
     * roster is empty.
     */
    private String getStudentSequenceNo(int studentId) {
        String sequence_no = "";
        if (students == null || students.size() == 0) return sequence_no;
        for (int i = 0; i < students.size(); i++) {
            if (String.valueOf(studentId).equals(students.get(i).getStudent_id())) {
                sequence_no = TextUtils.isEmpty(students.get(i).getSequence_no()) ?
                        "empty" + studentId : "" + students.get(i).getSequence_no();
                break;
            }
        }
        return sequence_no;
    }

    /**
     * One question row per question type, in file order; number and rate come from the type, and
     * the other fields get empty strings and a create time of "1".
     */
    private List<QuestionDbModel> buildQuestions() {
        List<QuestionDbModel> questions = new ArrayList<>();
        for (QuestionTypeModel questionType : questionTypes) {
            QuestionDbModel question = new QuestionDbModel();
            question.setUuid(questionType.getUuid());
            question.setModule_id("");
            question.setBook_id("");
            question.setNode_id("");
            question.setClass_id("");
            question.setCourse_id("");
            question.setNumber(questionType.getsNumber());
            question.setRight_rate(questionType.getRate());
            question.setCreate_time("1");
            questions.add(question);
        }
        return questions;
    }

    @Override
    public void onSegmentControlClick(int index) {
        switch (index) {
            case 0:
                webContainer1.setVisibility(View.VISIBLE);
                scoreTableWeb.setVisibility(View.INVISIBLE);
                analyseWeb.setVisibility(View.INVISIBLE);
                break;
            case 1:
                webContainer1.setVisibility(View.INVISIBLE);
                scoreTableWeb.setVisibility(View.VISIBLE);
                analyseWeb.setVisibility(View.INVISIBLE);
                break;
            case 2:
                webContainer1.setVisibility(View.INVISIBLE);
                scoreTableWeb.setVisibility(View.INVISIBLE);
                analyseWeb.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the single-student report on the computation scheduler. Both the roster row and the
     * per-question rows are required; otherwise an empty JSON string is emitted, which leads to a
     * toast instead of opening StudentAnalysisActivity.
     */
    private void openStudentReport(final String studentId) {
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    StudentExamHtmlModel studentExamModel = new StudentExamHtmlModel();
                    SPStudentModel spStudent = findStudentModel(studentId);
                    List<StudentExamHtmlModel.QuestionInfoBean> questionInfoBeans = buildQuestionInfos(studentId);
                    if (spStudent == null || questionInfoBeans == null || questionInfoBeans.isEmpty()) {
                        e.onSuccess("");
                        return;
                    }
                    studentExamModel.setStudent_name(spStudent.getStudentName());
                    studentExamModel.setStudent_no(valueOrDash(studentId));
                    studentExamModel.setExam_score(valueOrDash(spStudent.getStudent_score()));
                    // The class score and course name come from the summary model and the
                    // currently selected resource, so this relies on the load chain having
                    // completed.
                    studentExamModel.setClass_score(htmlExamModel.getClass_score());
                    studentExamModel.setExam_note(valueOrDash(spStudent.getNote()));
                    studentExamModel.setExam_sp(valueOrDash(spStudent.getSpModel().getSpNote()));
                    studentExamModel.setExam_date("");
                    studentExamModel.setExam_course(SelectModuleActivity.getCurrentResource().getCourse_name());
                    // The rank is the student's 1-based position in the score-sorted list.
                    String rank = findStudentRank(studentId);
                    studentExamModel.setClass_rank(valueOrDash(rank));
                    studentExamModel.setScore_level("");
                    studentExamModel.setExam_name(examTitle);
                    studentExamModel.setQuestion_info(questionInfoBeans);
                    String studentJson = CommUtils.getGson().toJson(studentExamModel);
                    e.onSuccess(studentJson);
                } catch (Exception exc) {
                    e.onError(exc);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String json) {
                hideLoading();
                if (TextUtils.isEmpty(json)) {
                    showToast("该学生暂无个人分析报告");
                } else {
                    // The JSON goes to StudentAnalysisActivity together with type 2.
                    Intent intent = createIntent(StudentAnalysisActivity.class);
                    intent.putExtra("result_json", json);
                    intent.putExtra("type", 2);
                    launch(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Matches on sequence number, the value sent by the score table; returns null when no row
     * matches.
     */
    private SPStudentModel findStudentModel(String studentId) {
        if (spStudents == null || spStudents.isEmpty()) return null;
        for (SPStudentModel spStudent : spStudents) {
            if (spStudent.getSequence_no().equals(studentId)) return spStudent;
        }
        return null;
    }

    /**
     * Positions count from 1 in list order after sortSpStudents. Example: with sorted scores 90,
     * 75 and "", the second student gets "2" and the third gets "", because a student without a
     * score has no rank.
     */
    private String findStudentRank(String studentId) {
        if (spStudents == null || spStudents.isEmpty()) return "";
        int index = 0;
        for (SPStudentModel spStudent : spStudents) {
            index++;
            if (spStudent.getSequence_no().equals(studentId)) {
                if (TextUtils.isEmpty(spStudent.getStudent_score())) return "";
                else return String.valueOf(index);
            }
        }
        return "";
    }

    /**
     * One row per question, in question order; cscore is the class average for that question.
     */
    private List<StudentExamHtmlModel.QuestionInfoBean> buildQuestionInfos(String studentId) {
        List<StudentExamHtmlModel.QuestionInfoBean> beans = new ArrayList<>();
        for (QuestionDbModel question : questions) {
            //bean 中 num,qscore,answer,options,score,cscore
            StudentExamHtmlModel.QuestionInfoBean infoBean = new StudentExamHtmlModel.QuestionInfoBean();
            infoBean.setNum("" + question.getNumber());
            String[] answers = buildAnswerRow(question.getUuid(), studentId);
            infoBean.setQscore(valueOrDash(answers[0]));
            infoBean.setAnswer(valueOrDash(answers[1]));
            infoBean.setOptions(valueOrDash(answers[2]));
            infoBean.setScore(valueOrDash(answers[3]));
            infoBean.setCscore(valueOrDash(SpAnalysisHelper.getInstance().averageQuestionScore(this.answers, question.getUuid())));
            beans.add(infoBean);
        }
        return beans;
    }

    /**
     * Returns question score, reference answer, student answer and student score, in that order,
     * each starting as "--". The two answer fields are filled only for question types 1 and 2. The
     * student score is "" when there is no answer, and valueOrDash later shows that as "--".
     */
    private String[] buildAnswerRow(String uuid, String studentId) {
        String[] result = new String[]{"--", "--", "--", "--"};
        AnswerDbModel answer = SpAnalysisHelper.getInstance().findAnswerByStudent(answers, uuid, studentId);
        for (QuestionTypeModel questionType : questionTypes) {
            if (String.valueOf(questionType.getUuid()).equals(uuid)) {
                result[0] = questionType.getScore();
                if (questionType.getType() == 1 || questionType.getType() == 2) {
                    result[1] = questionType.getAnswer();
                    result[2] = answer == null ? "--" : answer.getStu_answer();
                }
                break;
            }
        }
        result[3] = answer == null ? "" : answer.getScore();
        return result;
    }

    /**
     * Shows "--" for null or empty values.
     */
    private String valueOrDash(String s) {
        return TextUtils.isEmpty(s) ? "--" : s;
    }

    @Override
    protected void onDestroy() {
        classExamWeb.destroy();
        classExamStudentWeb.destroy();
        scoreTableWeb.destroy();
        analyseWeb.destroy();
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
}
