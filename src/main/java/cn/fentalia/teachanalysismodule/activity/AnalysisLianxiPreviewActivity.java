/*
 * Shows a practice exercise's analysis as two web pages on one screen: a class analysis report and
 * a per-student score table, switched by a two-segment tab. Once the report page signals it has
 * loaded, loadAnalysisData reads the question list and the student answer file from paths stored
 * in the exercise's resource record. It turns them into answer and question records, derives
 * per-student and per-question right rates, and hands these to SPAnalyUtils for its computation.
 * The results become JSON that showReport passes to both pages through script calls. Tapping a
 * student in the score table runs showStudentReport, which reads the same shared fields to build
 * one student's report and opens StudentAnalysisActivity with it.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.HtmlSpModel;
import cn.fentalia.teachanalysismodule.model.HtmlTableModel;
import cn.fentalia.teachanalysismodule.model.HtmlWebModel;
import cn.fentalia.teachanalysismodule.model.QModel;
import cn.fentalia.teachanalysismodule.model.SModel;
import cn.fentalia.teachanalysismodule.model.SPQuesionModel;
import cn.fentalia.teachanalysismodule.model.SPStudentModel;
import cn.fentalia.teachanalysismodule.model.StudentExerciseHtmlModel;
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
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

/**
 * 文 件 名： AnalysisLianxiPreviewActivity
 * 描    述： 练习预览
 */

public class AnalysisLianxiPreviewActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {
    /**
     * Tab with two segments: index 0 shows questionWebView (the analysis report) and index 1 shows
     * scoreWebView (the score table), as handled in onSegmentControlClick.
     */
    SegmentControl segmentTab;
    AnalysisWebView questionWebView;
    AnalysisWebView scoreWebView;
    /**
     * Hidden and made unclickable when the report page reports a failed completion.
     */
    ImageView topRightImage;
    private IconTextView backButton;

    /**
     * Primary key of the exercise's resource record: its local_path is the question list file and
     * its reserve_2 is the student answer file.
     */
    private String examPrimaryKey;
    private String examTitle;
    /**
     * Selects the students loaded for analysis and is stamped onto every built answer and question
     * record.
     */
    private String examClassId;

    /**
     * Full analysis report JSON, set in the last stage of loadAnalysisData and passed unquoted
     * into the report page by showReport.
     */
    private String reportJson;
    private List<SPStudentModel> spStudents;  //学生信息和学生分析信息
    private List<SPQuesionModel> spQuestions; //题目信息和题目分析信息
    /**
     * Students of examClassId whose sequence number is not 0; they must be loaded before
     * buildAnswerModels, which maps each student id to a sequence number through this list.
     */
    private List<StudentDbModel> students;
    private List<AnswerDbModel> answers;
    private List<QuestionDbModel> questions;
    /**
     * One entry per student and one per question, appended by buildSpStudents and buildSpQuestions
     * and then set on SPAnalyUtils as its input before computeSpResults runs.
     */
    private List<SModel> sModels = new ArrayList<>();
    private List<QModel> qModels = new ArrayList<>();

    /**
     * Parsed from the question file; it yields the question records and, in getAnswerAndOptions,
     * each question's type and correct answer.
     */
    private List<QuestionTypeModel> questionTypes; //题目类型信息，用于生成题目对象和读取答案
    /**
     * Parsed from the answer file; its student list is the source for buildAnswerModels.
     */
    private JiangJieStudentAnswerModel studentAnswerData; // 用于生成 AnswerDbModel

    /**
     * Has its queue cleared in onDestroy.
     */
    private Handler uiHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_analysis_lianxi_preview_layout;
    }

    @Override
    public void initView() {
        segmentTab = (SegmentControl) findView(R.id.tab_middle);
        topRightImage = (ImageView) findView(R.id.ivTopRight);
        questionWebView = (AnalysisWebView) findView(R.id.xiti_webview);
        scoreWebView = (AnalysisWebView) findView(R.id.score_webview);
        backButton = (IconTextView) findView(R.id.tab_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        // All three values come from the launching intent's extras, so the caller must supply an
        // extras bundle with these keys.
        examPrimaryKey = getIntent().getExtras().getString("EXAM_PRI_KEY");
        examTitle = getIntent().getExtras().getString("EXAM_TITLE_KEY");
        examClassId = getIntent().getExtras().getString("EXAM_CLASS_KEY");

        initSegmentControl();
        // Loading is shown from here on, but the data load does not start until the report page
        // calls back with onLoadComplete.
        initWebViews();
    }

    private void initSegmentControl() {
        // Segment order must match onSegmentControlClick: 0 is the report page and 1 the score
        // page.
        segmentTab.setText("分析报告", "成绩表");
        segmentTab.setSelectedIndex(0);
        segmentTab.setOnSegmentControlClickListener(this);
    }

    private void initWebViews() {
        showLoading();
        // loadAnalysisData starts only from onLoadComplete, so the page's script functions exist
        // before showReport calls them; the loading indicator is hidden on either completion
        // outcome.
        questionWebView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onCompleteSuccess() {
                hideLoading();
            }

            @Override
            public void onCompleteFailed() {
                topRightImage.setClickable(false);
                topRightImage.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onLoadComplete() {
                loadAnalysisData();
            }
        });
        // Tapping a student image in the score table passes back that student's sequence number;
        // an empty value is ignored.
        scoreWebView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onImageSelected(String sequence) {
                if (!TextUtils.isEmpty(sequence)) {
                    showStudentReport(sequence);
                }
            }
        });
    }

    /**
     * Four stages chained with flatMap, each a one-shot Observable that emits true and completes:
     * read files, build records and run the SP computation, attach SP models, build the report
     * JSON. An error at any stage skips the remaining ones and goes to onError. Work runs on the
     * io scheduler, results arrive on the main thread, and the subscription ends with the
     * activity's destroy event.
     */
    private void loadAnalysisData() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                try {
                    // Any failure in this stage, such as a missing resource record or an
                    // unreadable file, is turned into an error whose message is empty, which
                    // onError treats as no data and answers with the empty report instead of a
                    // toast.
                    ResourceModel model = DbUtil.getResourceService().query(examPrimaryKey);
                    FileInputStream ins = new FileInputStream(new File(model.getLocal_path()));
                    JsonReader reader = new JsonReader(new InputStreamReader(ins));
                    Type typeToken = new TypeToken<List<QuestionTypeModel>>() {
                    }.getType();
                    questionTypes = CommUtils.getGson().fromJson(reader, typeToken);

                    FileInputStream insAnswers = new FileInputStream(new File(model.getReserve_2()));
                    JsonReader readerAnswer = new JsonReader(new InputStreamReader(insAnswers));
                    studentAnswerData = CommUtils.getGson().fromJson(readerAnswer, JiangJieStudentAnswerModel.class);
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(new Exception("empty"));
                }
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) {
                return queryStudentsAndQuestions(aBoolean);
            }

            private ObservableSource<Boolean> queryStudentsAndQuestions(Boolean aBoolean) {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        try {
                            // Students are queried first because buildAnswerModels looks up each
                            // answer's sequence number in this list.
                            students = DbUtil.getStudentDbService().queryBuilder()
                                    .where(StudentDbModelDao.Properties.Class_id.eq(examClassId))
                                    .where(StudentDbModelDao.Properties.Sequence_no.notEq(0))
                                    .build().list();
                            answers = buildAnswerModels();
                            questions = buildQuestionModels();
                            // With no questions, no answers, or only answers whose right flag is
                            // 2, the stage signals empty, leading to the empty report.
                            if (isAnswerDataEmpty()) {
                                emitter.onError(new Exception("empty"));
                            }

                            // buildSpStudents and buildSpQuestions also fill sModels and qModels,
                            // so both must run before those lists are set on SPAnalyUtils and
                            // computeSpResults is called.
                            spStudents = buildSpStudents();
                            spQuestions = buildSpQuestions();
                            //交给SPAnalyUtils工具类进行分析
                            SPAnalyUtils.answerRecords = answers;
                            SPAnalyUtils.studentModels = sModels;
                            SPAnalyUtils.questionModels = qModels;
                            SPAnalyUtils.computeSpResults();
                            emitter.onNext(true);
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) {
                return attachSpModels(aBoolean);
            }

            private ObservableSource<Boolean> attachSpModels(@NonNull Boolean aBoolean) {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        try {
                            // SP models set while building were looked up before computeSpResults
                            // ran; they are fetched again now that results exist, by sequence
                            // number for students and by uuid for questions.
                            for (int i = 0; i < spStudents.size(); i++) {
                                spStudents.get(i).setSpModel(SPAnalyUtils.findStudentSpModel(spStudents.get(i).getSequence_no()));
                            }
                            for (int i = 0; i < spQuestions.size(); i++) {
                                spQuestions.get(i).setSpModel(SPAnalyUtils.findQuestionSpModel(spQuestions.get(i).getUuid()));
                            }
                            emitter.onNext(true);
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) {
                return buildReportJson(aBoolean);
            }

            private ObservableSource<Boolean> buildReportJson(@NonNull Boolean aBoolean) {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        try {
                            // Buckets students by right rate: at least 90, 80 to below 90, 60 to
                            // below 80, 0 to below 60, and none for a student with no rate. For
                            // example "85%" strips to 85 and counts in r80, "0%" counts in r0, and
                            // "" counts in none.
                            int r90 = 0, r80 = 0, r60 = 0, r0 = 0, none = 0;
                            //分析报告web，需要自定义json
                            for (int i = 0; i < spStudents.size(); i++) {
                                String p = spStudents.get(i).getRightRate().replace("%", "");
                                if (TextUtils.isEmpty(p)) {
                                    none++;
                                    continue;
                                }
                                double d = Double.parseDouble(p);
                                if (d >= 90.00) {
                                    r90++;
                                } else if (d < 90.00 && d >= 80.00) {
                                    r80++;
                                } else if (d < 80.00 && d >= 60.00) {
                                    r60++;
                                } else if (d < 60.00 && d >= 0.00) {
                                    r0++;
                                }
                            }

                            List<HtmlTableModel> tableModels = new ArrayList<>();
                            Map<String, List<HtmlSpModel.ListBean>> listBeanMap = new HashMap<>();
                            // Each question yields one row for the question table and, when it has
                            // an SP model, one entry in the group keyed by that model's region;
                            // groups are created on first use.
                            for (int i = 0; i < spQuestions.size(); i++) {
                                HtmlTableModel model = new HtmlTableModel();
                                model.setNumber(spQuestions.get(i).getQuestionNum());
                                model.setCorrect(spQuestions.get(i).getCorrectRate());
                                model.setNames(spQuestions.get(i).getmNames());
                                model.setKeshiNumber(spQuestions.get(i).getKeshiTitle());
                                tableModels.add(model);

                                HtmlSpModel.ListBean listBean = new HtmlSpModel.ListBean();
                                listBean.setNumber(spQuestions.get(i).getQuestionNum());
                                listBean.setCorrect(spQuestions.get(i).getCorrectRate());
                                listBean.setKeshiNumber(spQuestions.get(i).getKeshiNumber());
                                if (spQuestions.get(i).getSpModel() != null) {
                                    List<HtmlSpModel.ListBean> listBeans = listBeanMap.get(spQuestions.get(i).getSpModel().getRegion());
                                    if (listBeans == null)
                                        listBeans = new ArrayList<>();
                                    listBeans.add(listBean);
                                    listBeanMap.put(spQuestions.get(i).getSpModel().getRegion(), listBeans);
                                }
                            }

                            // Sorting must happen here, before showReport serialises spStudents,
                            // so the score table and findStudentRank both see students in
                            // descending rate order.
                            sortStudentsByRate();  //排序
                            // sortMapByRegion returns null for an empty map, hence the null check
                            // below.
                            Map<String, List<HtmlSpModel.ListBean>> temMaps = sortMapByRegion(listBeanMap);
                            List<HtmlSpModel> htmlSpModels = new ArrayList<>();
                            if (temMaps != null && !temMaps.isEmpty()) {
                                for (Map.Entry<String, List<HtmlSpModel.ListBean>> map : temMaps.entrySet()) {
                                    HtmlSpModel model = new HtmlSpModel();
                                    model.setType(map.getKey());
                                    // Each region group carries the note SPAnalyUtils gives for
                                    // that region.
                                    model.setMessage(SPAnalyUtils.getQuestionSpNote(map.getKey()));
                                    model.setList(map.getValue());
                                    htmlSpModels.add(model);
                                }
                            }

                            // Five bucket counts joined by commas, e.g. "3,5,2,1,0" for three
                            // students at 90 or above, five in the 80s, two from 60 to below 80,
                            // one below 60 and none without a rate.
                            String json_html = r90 + "," + r80 + "," + r60 + "," + r0 + "," + none;
                            String json_teach_exp_cont = CommUtils.getGson().toJson(tableModels);
                            String json_teach_sp_cont = CommUtils.getGson().toJson(htmlSpModels);
                            HtmlWebModel htmlWebModel = new HtmlWebModel();
                            htmlWebModel.setTitle(examTitle);
                            htmlWebModel.setAll_rate(calculateClassRate());
                            htmlWebModel.setNeedKeshi(false);
                            // Question count as text, "0" when no question list exists.
                            htmlWebModel.setSize(questions == null ? "0" : String.valueOf(questions.size()));
                            htmlWebModel.setKeshiTitle("");
                            // Order of the list is bucket counts, then SP groups, then the
                            // per-question table.
                            List<String> jsons = new ArrayList<>();
                            jsons.add(json_html);
                            jsons.add(json_teach_sp_cont);
                            jsons.add(json_teach_exp_cont);
                            htmlWebModel.setJsons(jsons);
                            reportJson = CommUtils.getGson().toJson(htmlWebModel);
                            Logger.log("json_html" + json_html + "  \n  " + json_teach_exp_cont + "  \n  " + json_teach_sp_cont + "  \n  " + reportJson);
                            emitter.onNext(true);
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
            }

            @Override
            public void onError(Throwable e) {
                // Only an error whose message is empty selects the empty report; any other error
                // hides loading and shows its message. On the report paths loading is left for the
                // report page's completion callbacks to hide.
                if ("empty".equals(e.getMessage())) {   //返回空数据
                    showReport(true);
                } else {
                    hideLoading();
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                showReport(false);
            }
        });
    }

    /**
     * Sorts by getRight_rate_d, highest first. Students without answers carry -1 from
     * buildSpStudents, so they come after students at 0. Equal rates compare as 0 and
     * Collections.sort is stable, so tied students keep their earlier relative order.
     */
    private void sortStudentsByRate() {        //按照正确率进行降序排列
        if (spStudents == null || spStudents.size() == 0) return;
        Collections.sort(spStudents, new Comparator<SPStudentModel>() {
            public int compare(SPStudentModel arg0, SPStudentModel arg1) {
                double rateA = arg0.getRight_rate_d();
                double rateB = arg1.getRight_rate_d();
                return rateA > rateB ? -1 : (rateA == rateB ? 0 : 1);
            }
        });
    }

    /**
     * Adds up correct ([0]) and wrong ([1]) counts from countQuestionResults over every question.
     * For example 30 correct and 10 wrong give getPercent(30, 40); no results at all give "--";
     * results with none correct give "0%".
     */
    private String calculateClassRate() {
        int correctNum = 0, errorNum = 0;
        if (questions == null || questions.size() == 0) {

        } else {
            for (QuestionDbModel item : questions) {
                correctNum += SpAnalysisHelper.getInstance().countQuestionResults(answers, item.getUuid())[0];
                errorNum += SpAnalysisHelper.getInstance().countQuestionResults(answers, item.getUuid())[1];
            }
        }
        return (correctNum == 0 && errorNum == 0) ? "--" :
                (correctNum == 0 && errorNum != 0 ? "0%" : CommUtils.getPercent(correctNum, correctNum + errorNum));
    }

    /**
     * Copies the region groups into a TreeMap ordered by ascending getQuestionSpLevel of each
     * region, so the report lists groups in level order. A null or empty input returns null rather
     * than an empty map.
     */
    public Map<String, List<HtmlSpModel.ListBean>> sortMapByRegion(Map<String, List<HtmlSpModel.ListBean>> oldMap) {
        Map<String, List<HtmlSpModel.ListBean>> newMap = null;
        if (oldMap != null && !oldMap.isEmpty()) {
            newMap = new TreeMap<>(new Comparator<String>() {
                public int compare(String o1, String o2) {
                    int a = 0, b = 0;
                    try {
                        a = SPAnalyUtils.getQuestionSpLevel(o1);
                        b = SPAnalyUtils.getQuestionSpLevel(o2);
                    } catch (Exception e) {
                        a = 0;
                    }
                    return a - b;
                }
            });
            newMap.putAll(oldMap);
        }
        return newMap;
    }

    /**
     * For each student, countStudentAnswers gives [0] correct and [1] total. No answers gives an
     * empty rate, count and score with p = -1. Answers with none right give "0%" with p = 0.
     * Otherwise p is the ratio, e.g. 7 right of 10 gives p = 0.7 and getPercent(7, 10). p is
     * stored as right_rate_d for sorting and passed to SModel along with the correct count.
     */
    private List<SPStudentModel> buildSpStudents() {
        List<SPStudentModel> spStudentModels = new ArrayList<>();
        if (students == null || students.size() == 0) {

        } else {
            for (StudentDbModel item : students) {
                SPStudentModel spStudentModel = new SPStudentModel();
                spStudentModel.setStudentName(item.getName());
                long totalNums = SpAnalysisHelper.getInstance().countStudentAnswers(answers, item.getSequence_no(), false)[1];
                long correctNums = SpAnalysisHelper.getInstance().countStudentAnswers(answers, item.getSequence_no(), false)[0];
                // Integer.parseInt throws on a non-numeric class id, which fails the whole stage
                // through its catch.
                spStudentModel.setClass_id(Integer.parseInt(item.getClass_id()));
                spStudentModel.setSequence_no(item.getSequence_no());
                double p = 0.00;
                if (totalNums == 0 && correctNums == 0) {
                    spStudentModel.setRightRate("");
                    spStudentModel.setRightNum("");
                    spStudentModel.setStudent_score("");
                    p = -1;
                } else if (totalNums != 0 && correctNums == 0) {
                    spStudentModel.setRightRate("0%");
                    spStudentModel.setRightNum(String.valueOf(correctNums));
                    spStudentModel.setStudent_score("0%");
                } else {
                    p = Double.valueOf(correctNums) / (Double.valueOf(totalNums));
                    spStudentModel.setRightRate(CommUtils.getPercent(correctNums, totalNums));
                    spStudentModel.setRightNum(String.valueOf(correctNums));
                    spStudentModel.setStudent_score(CommUtils.getPercent(correctNums, totalNums));
                }
                spStudentModel.setRight_rate_d(p);
                spStudentModel.setSpModel(SPAnalyUtils.findStudentSpModel(item.getSequence_no()));
                spStudentModels.add(spStudentModel);
                sModels.add(new SModel(item.getSequence_no(), p, correctNums));
            }
        }
        return spStudentModels;
    }

    /**
     * For each question, countQuestionResults gives [0] correct and [1] wrong. The rate is empty
     * when both are 0, "0%" when none are correct, and otherwise the ratio. Statistics counts
     * students with no result, e.g. 40 students with 25 correct and 10 wrong leave 5.
     */
    private List<SPQuesionModel> buildSpQuestions() {
        List<SPQuesionModel> spQuestionModels = new ArrayList<>();
        if (questions == null || questions.size() == 0) {

        } else {
            for (QuestionDbModel item : questions) {
                SPQuesionModel spQuesionModel = new SPQuesionModel();
                spQuesionModel.setQuestionNum(item.getNumber() + "");
                long correctNum = SpAnalysisHelper.getInstance().countQuestionResults(answers, item.getUuid())[0];
                long errorNum = SpAnalysisHelper.getInstance().countQuestionResults(answers, item.getUuid())[1];
                spQuesionModel.setErrormNum(String.valueOf(errorNum));
                spQuesionModel.setUuid(item.getUuid());
                spQuesionModel.setmNames(SpAnalysisHelper.getInstance().getWrongStudentNames(students, answers, item.getUuid()));
                double p = 0.00;
                if (correctNum == 0 && errorNum == 0) {
                    spQuesionModel.setCorrectRate("");
                    spQuesionModel.setAccuracyNum("");
                } else if (correctNum == 0 && errorNum != 0) {
                    spQuesionModel.setCorrectRate("0%");
                    spQuesionModel.setAccuracyNum("0" + "人");
                } else {
                    p = Double.valueOf(correctNum) / (Double.valueOf((correctNum + errorNum)));
                    spQuesionModel.setCorrectRate(CommUtils.getPercent(correctNum, correctNum + errorNum));
                    spQuesionModel.setAccuracyNum(correctNum + "人");
                }
                spQuesionModel.setStatistics(String.valueOf(students.size() - correctNum - errorNum));
                spQuesionModel.setSpModel(SPAnalyUtils.findQuestionSpModel(item.getUuid()));
                spQuestionModels.add(spQuesionModel);
                qModels.add(new QModel(item.getUuid(), p, correctNum));
            }
        }
        return spQuestionModels;
    }

    /**
     * Empty means there are no questions, no answers, or every answer has right flag 2.
     */
    private boolean isAnswerDataEmpty() {
        boolean isEmpty = false;
        if (questions == null || questions.isEmpty()) {
            isEmpty = true;
        } else {
            if (answers == null || answers.isEmpty()) {
                isEmpty = true;
            } else {
                int realAmount = 0;
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getRight() != 2) {
                        realAmount++;
                    }
                }
                if (realAmount == 0) {
                    isEmpty = true;
                }
            }
        }
        return isEmpty;
    }

    /**
     * The report JSON goes into the script call as an object literal. The score list is serialised
     * a second time, so the page receives it as a JSON string literal. With isEmpty, both calls
     * get empty content. Exceptions during script evaluation are only printed.
     */
    private void showReport(boolean isEmpty) {
        try {
            String js = "get_analysis_report(" + (isEmpty ? "" : reportJson) + ")";
            questionWebView.evaluateScript(js);
            String scoreJson = CommUtils.getGson().toJson(spStudents);
            js = "get_score_table(" + CommUtils.getGson().toJson(isEmpty ? "" : scoreJson) + ")";
            scoreWebView.evaluateScript(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops anything still queued on uiHandler before the views go away.
        uiHandler.removeCallbacksAndMessages(null);
        questionWebView.destroy();
        super.onDestroy();
    }

    /**
     * Turns the answer file into AnswerDbModel records, one per processed answer. if_right 3
     * becomes right 1 and any other processed value becomes right 0. The sequence number is looked
     * up in students, so that list must already be loaded; an answer whose student id is not found
     * gets an empty sequence number.
     */
    private List<AnswerDbModel> buildAnswerModels() {
        List<AnswerDbModel> models = new ArrayList<>();
        for (JiangJieStudentAnswerModel.StudentListBean studentAnswer : studentAnswerData.getStudent_list()) {
            for (JiangJieStudentAnswerModel.StudentListBean.AnswersBean answer : studentAnswer.getAnswers()) {
                if (answer.getIf_right() != 0) {     //if_right 为 0 的不处理
                    AnswerDbModel model = new AnswerDbModel();
                    model.setClass_id(examClassId);
                    model.setStu_answer(answer.getAnswer());
                    if (answer.getIf_right() == 0) {
                        model.setRight(2);
                    } else if (answer.getIf_right() == 3) {
                        model.setRight(1);
                    } else {
                        model.setRight(0);
                    }
                    model.setScore("");
                    model.setSequence_no(findSequenceNoByStudentId(studentAnswer.getStudent_id()));
                    model.setCreate_time("1");
                    model.setUser_id(studentAnswer.getStudent_id() + "");
                    model.setUuid(answer.getItem_id() + "");
                    model.setModule_id("7");
                    model.setNode_id("");
                    model.setBook_id("");
                    model.setCourse_id("");
                    model.setStudent_id(studentAnswer.getStudent_id() + "");
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Compares the numeric id, as text, with each student's student_id. The first match wins, and
     * "" is returned when none match or no students are loaded.
     */
    private String findSequenceNoByStudentId(int studentId) {
        if (students == null || students.size() == 0) {
            return "";
        }
        String no = "";
        for (int i = 0; i < students.size(); i++) {
            if ((studentId + "").equals(students.get(i).getStudent_id())) {
                no = students.get(i).getSequence_no() + "";
                break;
            }
        }
        return no;
    }

    /**
     * Makes one QuestionDbModel per entry of questionTypes, keeping its uuid, number and rate;
     * questionTypes must already have been read by the first stage.
     */
    private List<QuestionDbModel> buildQuestionModels() {
        List<QuestionDbModel> models = new ArrayList<>();
        for (QuestionTypeModel qtype : questionTypes) {
            QuestionDbModel model = new QuestionDbModel();
            model.setUuid(qtype.getUuid());
            model.setModule_id("7");
            model.setBook_id("");
            model.setNode_id("");
            model.setClass_id(examClassId);
            model.setCourse_id("");
            model.setNumber(qtype.getsNumber() + "");
            model.setRight_rate(qtype.getRate());
            model.setCreate_time("1");
            models.add(model);
        }
        return models;
    }

    /**
     * Builds one student's report on the computation scheduler from the fields filled by
     * loadAnalysisData. An empty string means the student was not found or no question rows were
     * built, which leads to a toast instead of opening StudentAnalysisActivity with the JSON and
     * type 1.
     */
    private void showStudentReport(final String sequenceNo) {
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    StudentExerciseHtmlModel model = new StudentExerciseHtmlModel();
                    SPStudentModel studentModel = findStudentModel(sequenceNo);
                    List<StudentExerciseHtmlModel.QuestionInfoBean> infoBeans = buildQuestionInfoList(sequenceNo);
                    if (studentModel == null || infoBeans == null || infoBeans.isEmpty()) {
                        emitter.onSuccess("");
                        return;
                    }
                    model.setStudent_name(studentModel.getStudentName());
                    model.setStudent_no(emptyToDash(sequenceNo));
                    model.setExam_date("");
                    // The course name comes from the resource currently selected in
                    // SelectModuleActivity.
                    model.setExam_course(SelectModuleActivity.getCurrentResource().getCourse_name());
                    model.setClass_rank(emptyToDash(findStudentRank(sequenceNo)));  //可能会返回""
                    model.setExam_name(examTitle);
                    // The class rate is recomputed here with the same totals as the report page.
                    model.setClass_rate(calculateClassRate());
                    model.setExam_rate(emptyToDash(findStudentRightRate(sequenceNo))); //可能会返回""
                    model.setQuestion_info(infoBeans);
                    emitter.onSuccess(CommUtils.getGson().toJson(model));
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String json) {
                handleResult(json);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                showToast(e.getMessage());
            }

            private void handleResult(String json) {
                hideLoading();
                if (TextUtils.isEmpty(json)) {
                    showToast("该学生暂无个人分析报告");
                } else {
                    Intent intent = createIntent(StudentAnalysisActivity.class);
                    intent.putExtra("result_json", json);
                    intent.putExtra("type", 1);
                    launch(intent);
                }
            }
        });
    }

    /**
     * Linear search by sequence number; returns null when the list is empty or nothing matches.
     */
    private SPStudentModel findStudentModel(String sequenceNo) {
        if (spStudents == null || spStudents.isEmpty()) {
            return null;
        }
        for (SPStudentModel model : spStudents) {
            if (model.getSequence_no().equals(sequenceNo)) {
                return model;
            }
        }
        return null;
    }

    /**
     * The rank is the 1-based position in spStudents, so it is meaningful only after
     * sortStudentsByRate has run; e.g. the third entry gets "3". Students with equal rates still
     * get distinct ranks by position.
     */
    private String findStudentRank(String sequenceNo) {
        if (spStudents == null || spStudents.isEmpty()) {
            return "";
        }
        String rank = "";
        for (int i = 0; i < spStudents.size(); i++) {
            if (spStudents.get(i).getSequence_no().equals(sequenceNo)) {
                if (TextUtils.isEmpty(spStudents.get(i).getRightRate())) {  //没有正确率就没有排名
                    rank = "";
                    break;
                } else {
                    rank = (i + 1) + "";
                    break;
                }
            }
        }
        return rank;
    }

    /**
     * Returns the correct rate of the first question with this uuid, or "" when the list is empty
     * or nothing matches.
     */
    private String findQuestionCorrectRate(String uuid) {
        if (spQuestions == null || spQuestions.isEmpty()) {
            return "";
        }
        String rightRate = "";
        for (SPQuesionModel model : spQuestions) {
            if (model.getUuid().equals(uuid)) {
                rightRate = model.getCorrectRate();
                break;
            }
        }
        return rightRate;
    }

    private String findStudentRightRate(String sequenceNo) {
        if (spStudents == null || spStudents.isEmpty()) {
            return "";
        }
        String rate = "";
        for (SPStudentModel model : spStudents) {
            if (model.getSequence_no().equals(sequenceNo)) {
                rate = model.getRightRate();
                break;
            }
        }
        return rate;
    }

    /**
     * Makes one row per question, in the order of questions: correct answer, student answer, right
     * flag and class correct rate. Blank answers and rates are shown as "--".
     */
    private List<StudentExerciseHtmlModel.QuestionInfoBean> buildQuestionInfoList(String sequenceNo) {
        List<StudentExerciseHtmlModel.QuestionInfoBean> infoBeans = new ArrayList<>();
        for (QuestionDbModel model : questions) {
            StudentExerciseHtmlModel.QuestionInfoBean infoBean = new StudentExerciseHtmlModel.QuestionInfoBean();
            infoBean.setNum(model.getNumber() + "");
            String[] ss = getAnswerAndOptions(model.getUuid(), sequenceNo);
            infoBean.setAnswer(emptyToDash(ss[0]));
            infoBean.setOptions(emptyToDash(ss[1]));
            // The third element is always a number in text form, "-1" when the student has no
            // answer record, so parseInt gets a valid value.
            infoBean.setIs_right(Integer.parseInt(ss[2]));
            infoBean.setCrate(emptyToDash(findQuestionCorrectRate(model.getUuid())));
            infoBeans.add(infoBean);
        }
        return infoBeans;
    }

    /**
     * Returns {correct answer, student answer, right flag}. Only question types 1 and 2 fill the
     * first two; other types keep "--". For example, a type 1 question the student got right gives
     * {model answer, stu_answer, "1"}, and a question with no answer record ends with "-1".
     */
    private String[] getAnswerAndOptions(String uuid, String sequenceNo) {
        AnswerDbModel 答案 = SpAnalysisHelper.getInstance().findAnswerByStudent(answers, uuid, sequenceNo);
        String[] ss = {"--", "--", "-1"};
        for (QuestionTypeModel model : questionTypes) {
            if (!String.valueOf(model.getUuid()).equals(uuid)) {
                continue;
            }
            if (model.getType() == 1 || model.getType() == 2) {
                ss[0] = model.getAnswer();
                ss[1] = 答案 == null ? "--" : 答案.getStu_answer();
            }
            break;
        }
        ss[2] = 答案 == null ? "-1" : "" + 答案.getRight();
        return ss;
    }

    /**
     * Turns null or empty text into "--" for display.
     */
    private String emptyToDash(String page) {
        return TextUtils.isEmpty(page) ? "--" : page;
    }

    @Override
    public void onSegmentControlClick(int which) {
        // INVISIBLE rather than GONE keeps the hidden page laid out while the other one shows.
        switch (which) {
            case 0:
                questionWebView.setVisibility(View.VISIBLE);
                scoreWebView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                questionWebView.setVisibility(View.INVISIBLE);
                scoreWebView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
