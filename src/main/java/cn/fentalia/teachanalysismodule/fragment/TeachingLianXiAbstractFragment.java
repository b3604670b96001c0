/*
 * Builds a summary page for one practice resource. It gathers the class roster, the answer rows
 * and the questions for prikey, works out each student's correct rate or total score, and fills
 * summary counts, a four-band bar chart and two name-list dialogs. initViews reads the arguments,
 * labels the views for score mode or correct-rate mode, then calls loadData. loadData runs three
 * chained stages on an IO thread, and the observer writes the figures to the views on the main
 * thread. Results sit in instance fields written off the main thread and read in onComplete,
 * onClick and the dialogs; noAnswerNames is static, so every instance shares it.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.KeShiItemModel;
import cn.fentalia.teachanalysismodule.model.QModel;
import cn.fentalia.teachanalysismodule.model.SModel;
import cn.fentalia.teachanalysismodule.model.SPStudentModel;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.utils.SPAnalyUtils;
import cn.fentalia.teachanalysismodule.utils.SpAnalysisHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.FragmentEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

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

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.JiangJieStudentAnswerModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.recycleview.StuGridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课时摘要页面
 */

public class TeachingLianXiAbstractFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Summary views bound in setupView. In score mode correctRateView shows the average score and
     * totalCountView the pass rate. In correct-rate mode they show the average correct rate and
     * the class size.
     */
    private TextView correctRateView, uncommitCountView, commitCountView, bottomTitleView, jigeView;
    private TextView totalCountView, titleView, title1View, num4View;
    private TextView name1View, name2View, commitNameView, contentView3;
    /**
     * Draws the bands held in chartModels against the axis ticks in chartIndexes; it is hidden in
     * favour of imageView and contentView3 when isEmptyData stays true.
     */
    private ChartLayout chartLayout;
    private SimpleDraweeView imageView;
    /**
     * Four band entries (top to bottom) rebuilt by fillChartData on each load and handed to
     * chartLayout by refreshChart.
     */
    private List<ChartModel> chartModels = new ArrayList<>();
    /**
     * Axis tick values for the chart, spaced by a step chosen from the class size in
     * fillChartData.
     */
    private List<Integer> chartIndexes = new ArrayList<>();
    private String title;
    private LinearLayout uncommitStudentLayout, totalStudentLayout, rightLayout, leftLayout;

    /**
     * One entry per student in roster order, built by buildStudentModels; the later stages read
     * its rate, score text and sequence number.
     */
    private List<SPStudentModel> spStudents;
    /**
     * Per-student id, rate and right count collected by buildStudentModels and handed to
     * SPAnalyUtils.studentModels by reference.
     */
    private List<SModel> sModels = new ArrayList<>();
    /**
     * Handed to SPAnalyUtils.questionModels together with the other inputs before computeSpResults
     * runs.
     */
    private List<QModel> qModels = new ArrayList<>();
    /**
     * The roster for the chosen class, or the students seen in the answers under single login; its
     * size is the class size used for counts, chart ticks and dialog span.
     */
    private List<StudentDbModel> students;
    /**
     * Answer rows of this resource, either queried from the database or built from preview files;
     * every score and rate computation reads them.
     */
    private List<AnswerDbModel> answers;
    /**
     * Questions of this resource; their count goes into the title and, in score mode, their scores
     * add up to totalScore.
     */
    private List<QuestionDbModel> questionList;

    /**
     * Starts true and is cleared once any question is of type 1 or 2 or carries a right rate;
     * decides between the chart and the empty placeholder.
     */
    private boolean isEmptyData = true;
    /**
     * totalScore is the sum of question scores in score mode; scoreSum adds up the summed scores
     * of students who fell into a band.
     */
    private double totalScore = 0.00, scoreSum = 0.00;
    /**
     * Students with a .zip, .jpg or .png answer on the first type-3 or type-4 question; holds
     * student ids at first, then names where the roster has a matching kid.
     */
    private List<String> submittedStudentNames;
    /**
     * Number of those file submissions, counted in the first stage of loadData.
     */
    private int submittedCount = 0;
    /**
     * Display texts without the percent sign: rightRatioText is the pass rate in score mode,
     * averageText the average score or the average correct rate.
     */
    private String rightRatioText = "", averageText = "";
    /**
     * Preview only: question types parsed from the resource's local file; answer builders index
     * into it by position.
     */
    private List<QuestionTypeModel> questionTypes = null;
    /**
     * Preview only: per-student answers parsed from the file named by the resource's reserve_2.
     */
    private JiangJieStudentAnswerModel answerData = null;
    private boolean isLoaded = false;
    /**
     * Names of students counted as not answered, recreated on each load; static, so
     * getNameListSize and any other instance see the most recent load.
     */
    public static List<String> noAnswerNames;
    /**
     * The shown count of students who have not submitted; it can be lowered by file submissions
     * when every student otherwise counts as not answered.
     */
    private int noAnswerCount = 0;
    /**
     * prikey selects the answers, questions and resource; resPri selects the resource whose exam
     * type drives score mode for module 14; classId -9876 means no single class.
     */
    private String prikey, resPri, filePath, classId;
    private boolean isPreview;
    private int moduleId,courseId;
    /**
     * Position of the current answer inside one student's answer list; it is reset per student and
     * picks the question type whose uuid the answer gets.
     */
    private int answerIndex = 0;

    /**
     * Packs the arguments under the keys that initViews reads back, so a key renamed here must be
     * renamed there too; the course id is not passed and is read from SelectModuleActivity
     * instead.
     */
    public static TeachingLianXiAbstractFragment newInstance(String prikey, String title,
                                                             boolean isPreview, int module_id, String filepath, String resPri , String class_Id) {
        Bundle args = new Bundle();
        TeachingLianXiAbstractFragment fragment = new TeachingLianXiAbstractFragment();
        args.putString("prikey", prikey);
        args.putString("title", title);
        args.putString("filePath", filepath);
        args.putString("res_pri", resPri);
        args.putBoolean("isPreview", isPreview);
        args.putInt("module_id", module_id);
        args.putString("class_id", class_Id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_lianxi_abstract;
    }

    @Override
    public void setupView(View view) {
        uncommitCountView = (TextView) findView(view, R.id.tv_uncommit_student);
        commitCountView = (TextView) findView(view, R.id.tv_commit_student);
        totalCountView = (TextView) findView(view, R.id.tv_total_student);
        correctRateView = (TextView) findView(view, R.id.tv_correct_rate);
        titleView = (TextView) findView(view, R.id.tv_title);
        name1View = (TextView) findView(view, R.id.tv_name1);
        name2View = (TextView) findView(view, R.id.tv_name2);
        bottomTitleView = (TextView) findView(view, R.id.tv_bottom_title);
        title1View = (TextView) findView(view, R.id.tv_title1);
        jigeView = (TextView) findView(view, R.id.tv_jige);
        chartLayout = (ChartLayout) findView(view, R.id.chartView);
        imageView = (SimpleDraweeView) findView(view, R.id.imageView);
        contentView3 = (TextView) findView(view, R.id.tv_content);

        num4View = (TextView) findView(view, R.id.tv_num4);
        commitNameView = (TextView) findView(view, R.id.tv_commitname);

        uncommitStudentLayout = (LinearLayout) findView(view, R.id.ll_uncommit_student);
        totalStudentLayout = (LinearLayout) findView(view, R.id.ll_total_student);
        rightLayout = (LinearLayout) findView(view, R.id.v_right);
        leftLayout = (LinearLayout) findView(view, R.id.v_left);

        num4View.setOnClickListener(this);
        commitNameView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        prikey = getArguments().getString("prikey");
        filePath = getArguments().getString("filePath");
        resPri = getArguments().getString("res_pri");
        classId = getArguments().getString("class_id");
        courseId = SelectModuleActivity.getCurrentResource().getCourse_id();
        moduleId = getArguments().getInt("module_id", 0);
        title = TextUtils.isEmpty(getArguments().getString("title", "")) ? ""
                : getArguments().getString("title", "");
        isPreview = getArguments().getBoolean("isPreview", false);

        // Score mode: the two summary labels read average score and pass rate; under single login
        // the uncommitted block and the right-hand block are hidden.
        if(isScoreMode()){
            name1View.setText("平均分");
            name2View.setText("及格率");
            if(BaseApplication.isSingleLogin){
                uncommitStudentLayout.setVisibility(View.GONE);
                totalStudentLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                bottomTitleView.setText("平均分和及格率均只统计已提交的学生");
            }else{
                uncommitStudentLayout.setVisibility(View.VISIBLE);
                totalStudentLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                bottomTitleView.setText("平均分和及格率均只统计已提交的学生，未提交学生不计入统计");
            }
            title1View.setText("分");
            jigeView.setVisibility(View.VISIBLE);
            num4View.setText("未提交");
        }else{
            name1View.setText("平均正确率");
            name2View.setText("班级总人数");
            if(BaseApplication.isSingleLogin){
                uncommitStudentLayout.setVisibility(View.GONE);
                totalStudentLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.GONE);
                bottomTitleView.setText("平均正确率只统计已提交的学生");
            }else{
                uncommitStudentLayout.setVisibility(View.VISIBLE);
                totalStudentLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                bottomTitleView.setText("平均正确率只统计已提交的学生，未提交学生不计入统计");
            }
            title1View.setText("%");
            jigeView.setVisibility(View.GONE);
            num4View.setText("未提交");
        }

        loadData();
    }

    /**
     * Returns the size of the shared static list, or 0 when it is null or empty, so callers see
     * the result of the most recent load by any instance.
     */
    public static int getNameListSize() {
        if (noAnswerNames != null && !noAnswerNames.isEmpty()) {
            return noAnswerNames.size();
        }
        return 0;
    }

    /**
     * Stage one loads the data and runs SPAnalyUtils. Stage two attaches each student's SP result,
     * and stage three buckets students and computes the averages. Each stage emits one true; an
     * exception in any stage goes to onError instead of onComplete.
     */
    private void loadData() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    // Fresh lists on each run keep a reload from mixing in the names and models of
                    // the previous one.
                    sModels = new ArrayList<>();
                    qModels = new ArrayList<>();
                    noAnswerNames = new ArrayList<>();
                    submittedStudentNames = new ArrayList<>();
                    // Single login has no class roster, so the roster is made from the answers:
                    // answer rows whose right value is 2 are left out, and each distinct student
                    // id gets one synthetic student with class id -9999.
                    if (BaseApplication.isSingleLogin) {
                        List<AnswerDbModel> aList = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(prikey)).where(AnswerDbModelDao.Properties.Right.notEq(2)).build().list();
                        List<String> tmpList = new ArrayList<>();
                        students = new ArrayList<>();
                        if (!aList.isEmpty()) {
                            for (AnswerDbModel a : aList) {
                                tmpList.add(a.getStudent_id());
                            }
                            // tmpList is passed to AnalysisQueryManager.distinctPreserveOrder and
                            // then walked; for each id the first matching answer creates the
                            // student, and the break stops a second one for the same answer list
                            // pass.
                            AnalysisQueryManager.distinctPreserveOrder(tmpList);
                            for (String s : tmpList) {
                                for (AnswerDbModel a : aList) {
                                    if (a.getStudent_id().equals(s)) {
                                        StudentDbModel student = new StudentDbModel();
                                        student.setKid(a.getStudent_id());
                                        student.setName(a.getStudent_id());
                                        student.setSequence_no(a.getStudent_id());
                                        student.setStudent_id(a.getStudent_id());
                                        student.setClass_id("-9999");
                                        students.add(student);
                                        break;
                                    }
                                }
                            }
                        }

                        // Unless the isSwitched preference is set, names and sequence numbers come
                        // from the current period's roster where the kid matches; students with no
                        // match keep their id as name and sequence number.
                        boolean isSwitched = SharePrefUtil.getBoolean(getActivity(), "isSwitched", false);
                        if (!isSwitched) {
                            List<StudentDbModel> studentDbModels = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())).where(StudentDbModelDao.Properties.Kid.notEq("")).orderDesc(new Property[0]).build().list();
                            if (!studentDbModels.isEmpty()) {
                                for (StudentDbModel s : students) {
                                    for (StudentDbModel st : studentDbModels) {
                                        if (s.getKid().equals(st.getKid())) {
                                            s.setName(st.getName());
                                            s.setSequence_no(st.getSequence_no());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Switched mode keeps the kid as both name and sequence number.
                            for (StudentDbModel student : students) {
                                student.setName(student.getKid());
                                student.setSequence_no(student.getKid());
                            }
                        }
                    } else {
                        // Multi login: when the resource's analysis row has reserve_3 set, the
                        // roster comes from the JSON file whose path is in book_id; otherwise from
                        // the student table for classId. unique() gives null when no row matches,
                        // which leads to the table query.
                        AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(prikey)).unique();
                        if (analysisDbModel != null && !TextUtils.isEmpty(analysisDbModel.getReserve_3())) {
                            File file = new File(analysisDbModel.getBook_id());
                            InputStream is = new FileInputStream(file);
                            JsonReader reader = new JsonReader(new InputStreamReader(is));
                            Type lxType = new TypeToken<List<CloudStudentModel>>() {
                            }.getType();
                            List<CloudStudentModel> models = new Gson().fromJson(reader, lxType);
                            is.close();
                            reader.close();
                            students = new ArrayList<>();
                            // With classId -9876 the students of every class in the file are
                            // merged; otherwise only the first class with a matching id is taken
                            // and the loop stops there.
                            for (CloudStudentModel model : models) {
                                if (!classId.equals("-9876")) {
                                    if (model.getClassid().equals(classId)) {
                                        students.addAll(model.getStudednts());
                                        break;
                                    }
                                } else {
                                    students.addAll(model.getStudednts());
                                }
                            }
                        } else {
                            students = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(classId)).where(StudentDbModelDao.Properties.Kid.notEq("")).build().list();
                        }
                    }
                    submittedCount = 0;
                    buildKeShiList();
                    // Preview builds answers and questions from two files of the resource:
                    // local_path holds the question types and reserve_2 the students' answers.
                    // Module 8 uses the scored builders, which copy scores and grade by score.
                    if (isPreview) {
                        //加载江阶试卷
                        ResourceModel activeResource = DbUtil.getResourceService().query(prikey);
                        File f = new File(activeResource.getLocal_path());
                        InputStream inputStream = new FileInputStream(f);
                        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                        Type list2 = new TypeToken<List<QuestionTypeModel>>() {
                        }.getType();
                        questionTypes = CommUtils.getGson().fromJson(reader, list2);

                        f = new File(activeResource.getReserve_2());
                        inputStream = new FileInputStream(f);
                        reader = new JsonReader(new InputStreamReader(inputStream));
                        answerData = CommUtils.getGson().fromJson(reader, JiangJieStudentAnswerModel.class);
                        // questionTypes must already be parsed here, because both answer builders
                        // take each answer's uuid from questionTypes by position.
                        if (moduleId == 8) {
                            answers = buildScoredAnswersFromJiangJie();
                            questionList = buildScoredQuestionsFromTypes();
                        } else {
                            answers = buildAnswersFromJiangJie();
                            questionList = buildQuestionsFromTypes();
                        }
                        // The built lists are also handed to the
                        // SaveOrUpdateQuestionAndAnalysisUtil singleton.
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setAnswers(answers);
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestions(questionList);
                    } else {
                        // Class id -9876 drops the class filter from the answer query, but the
                        // question query below still filters by classId; rows with right value 2
                        // are left out in both answer queries.
                        if (classId.equals("-9876")) {
                            answers = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(prikey)).where(AnswerDbModelDao.Properties.Right.notEq(2)).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).build().list();
                        } else {
                            answers = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(prikey)).where(AnswerDbModelDao.Properties.Right.notEq(2)).where(AnswerDbModelDao.Properties.Class_id.eq(classId)).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).build().list();
                        }
                        questionList = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(prikey)).where(QuestionDbModelDao.Properties.Class_id.eq(classId)).where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).build().list();
                    }

                    // Any question of type 1 or 2, or any question carrying a right rate, marks
                    // the data as present, so the chart is shown instead of the placeholder.
                    for (QuestionDbModel q : questionList) {
                        if (q.getType() == 1 || q.getType() == 2 || !TextUtils.isEmpty(q.getRight_rate())) {
                            isEmptyData = false;
                            break;
                        }
                    }


                    //获取主观题和文件题
                    List<QuestionDbModel> questions2 = DbUtil.getQuestionDbService().queryBuilder()
                            .where(QuestionDbModelDao.Properties.Prikey.eq(prikey))
                            .whereOr(QuestionDbModelDao.Properties.Type.eq(3), QuestionDbModelDao.Properties.Type.eq(4), new WhereCondition[0])
                            .where(QuestionDbModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                            .build().list();

                    // Only the first type-3 or type-4 question's uuid is checked; every answer to
                    // it whose text names a .zip, .jpg or .png file counts as one submission.
                    String uuid = "";
                    if (questions2 != null && !questions2.isEmpty()) {
                        uuid = questions2.get(0).getUuid();
                        List<AnswerDbModel> aList = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(prikey))
                                .where(AnswerDbModelDao.Properties.Uuid.eq(uuid))
                                .where(AnswerDbModelDao.Properties.Class_id.eq(classId))
                                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                .build().list();
                        for (AnswerDbModel a : aList) {
                            if (!TextUtils.isEmpty(a.getStu_answer())) {
                                if (a.getStu_answer().contains(".zip") || a.getStu_answer().contains(".jpg") || a.getStu_answer().contains(".png")) {
                                    submittedStudentNames.add(a.getStudent_id());
                                    submittedCount++;
                                }
                            }
                        }
                        // Turns submitted student ids into names through the roster's kid; an id
                        // with no roster match stays as the id.
                        for (int i = 0; i < submittedStudentNames.size(); i++) {
                            for (StudentDbModel student : students) {
                                if (submittedStudentNames.get(i).equals(student.getKid())) {
                                    submittedStudentNames.set(i, student.getName());
                                }
                            }
                        }
                    }
                    // Score mode sums every non-empty question score; for example scores "2", "3"
                    // and "" give totalScore 5.0, and a non-numeric score throws and ends in
                    // onError.
                    if (questionList != null && !questionList.isEmpty()) {
                        if (isPreview) {
                            if (isScoreMode()) {
                                for (int i = 0; i < questionList.size(); i++) {
                                    if (!TextUtils.isEmpty(questionList.get(i).getScore())) {
                                        totalScore += Double.parseDouble(questionList.get(i).getScore());
                                    }
                                }
                            }
                        } else {
                            if (isScoreMode()) {
                                for (int i = 0; i < questionList.size(); i++) {
                                    // The type string is never empty, since an int joined with ""
                                    // always has text, so only the score test filters here.
                                    if (!TextUtils.isEmpty(questionList.get(i).getType() + "") &&
                                            !TextUtils.isEmpty(questionList.get(i).getScore())) {
                                        totalScore += Double.parseDouble(questionList.get(i).getScore());
                                    }
                                }
                            }
                        }
                    }
                    // buildStudentModels fills sModels as a side effect, so it must run before
                    // sModels is handed to SPAnalyUtils; its own SP lookups run before
                    // computeSpResults, which is why stage two attaches the results again.
                    spStudents = buildStudentModels();
                    // The static fields receive these same list objects, not copies, so onDestroy
                    // clearing answers or sModels also empties what SPAnalyUtils holds.
                    SPAnalyUtils.answerRecords = answers;
                    SPAnalyUtils.studentModels = sModels;
                    SPAnalyUtils.questionModels = qModels;
                    SPAnalyUtils.computeSpResults();
                    e.onNext(true);
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {
                            // Attaches to each student the SP result computed in stage one, looked
                            // up by the sequence number set in buildStudentModels (kid, or
                            // student_id in preview).
                            for (int i = 0; i < spStudents.size(); i++) {
                                spStudents.get(i).setSpModel(SPAnalyUtils.findStudentSpModel(spStudents.get(i).getSequence_no()));
                            }
                            e.onNext(true);
                            e.onComplete();
                        } catch (Exception ex) {
                            e.onError(ex);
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
                            // Counters for the four chart bands (90% and up, 80–90%, 60–80%, under
                            // 60%) and for students with no result.
                            int totalMore_90 = 0;
                            int totalBetween_80_90 = 0;
                            int totalBetween_60_80 = 0;
                            int totalLess_60 = 0;
                            int noAnswerCounts = 0;
                            for (int i = 0; i < spStudents.size(); i++) {
                                // Both texts are stripped of the percent sign before parsing;
                                // buildStudentModels sets them to "" when a student has no counted
                                // answers.
                                String rightRateStr = spStudents.get(i).getRightRate().replace("%", "");
                                String student_score = spStudents.get(i).getStudent_score().replace("%", "");
                                if (isScoreMode()) {
                                    // For modules 11, 6, 8, 13 and 18 the student's summed score
                                    // alone decides the band; an empty sum counts the student as
                                    // not answered.
                                    if (moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18) {
                                        String score = SpAnalysisHelper.getInstance().sumStudentScore(answers, spStudents.get(i).getSequence_no());
                                        if (!TextUtils.isEmpty(score)) {
                                            double scd = Double.parseDouble(score);
                                            scoreSum += scd;
                                            // Bands are fractions of totalScore: with total 50, a
                                            // score of 45 is top, 42 falls in 80–90%, 30 in 60–80%
                                            // and 29.5 below 60%. A negative score lands in no
                                            // band but still adds to scoreSum.
                                            if (scd >= totalScore * 0.9) {
                                                totalMore_90++;
                                            } else if (scd < totalScore * 0.9 && scd >= totalScore * 0.8) {
                                                totalBetween_80_90++;
                                            } else if (scd < totalScore * 0.8 && scd >= totalScore * 0.6) {
                                                totalBetween_60_80++;
                                            } else if (scd < totalScore * 0.6 && scd >= 0) {
                                                totalLess_60++;
                                            }
                                        } else {
                                            noAnswerNames.add(spStudents.get(i).getStudentName());
                                            noAnswerCounts++;
                                        }
                                    } else {
                                        // Other score-mode modules also require a non-empty
                                        // student_score, that is at least one counted answer,
                                        // before the summed score is banded.
                                        String score = SpAnalysisHelper.getInstance().sumStudentScore(answers, spStudents.get(i).getSequence_no());
                                        if (!TextUtils.isEmpty(student_score) && !TextUtils.isEmpty(score)) {
                                            double scd = Double.parseDouble(score);
                                            scoreSum += scd;
                                            if (scd >= totalScore * 0.9) {
                                                totalMore_90++;
                                            } else if (scd < totalScore * 0.9 && scd >= totalScore * 0.8) {
                                                totalBetween_80_90++;
                                            } else if (scd < totalScore * 0.8 && scd >= totalScore * 0.6) {
                                                totalBetween_60_80++;
                                            } else if (scd < totalScore * 0.6 && scd >= 0) {
                                                totalLess_60++;
                                            }
                                        } else {
                                            noAnswerNames.add(spStudents.get(i).getStudentName());
                                            noAnswerCounts++;
                                        }
                                    }
                                } else {
                                    // Correct-rate mode bands the stripped rate; for example "85%"
                                    // becomes 85 and lands in 80–90%, while an empty rate counts
                                    // the student as not answered.
                                    if (!TextUtils.isEmpty(rightRateStr)) {
                                        double right = Double.parseDouble(rightRateStr);
                                        if (right >= 90) {
                                            totalMore_90++;
                                        } else if (right < 90 && right >= 80) {
                                            totalBetween_80_90++;
                                        } else if (right < 80 && right >= 60) {
                                            totalBetween_60_80++;
                                        } else if (right < 60 && right >= 0) {
                                            totalLess_60++;
                                        }
                                    } else {
                                        noAnswerNames.add(spStudents.get(i).getStudentName());
                                        noAnswerCounts++;
                                    }
                                }
                            }

                            // Pass means a summed score of at least 60% of totalScore; students
                            // with an empty sum are counted as neither pass nor fail, and both
                            // module branches apply the same test.
                            int passCount = 0, noPassCount = 0;
                            if (isScoreMode()) {
                                for (int i = 0; i < spStudents.size(); i++) {
                                    String score = SpAnalysisHelper.getInstance().sumStudentScore(answers, spStudents.get(i).getSequence_no());
                                    if (moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18) {
                                        if (!TextUtils.isEmpty(score)) {
                                            if (Double.parseDouble(score) >= totalScore * 0.6) {
                                                passCount++;
                                            } else {
                                                noPassCount++;
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(score)) {
                                            if (Double.parseDouble(score) >= totalScore * 0.6) {
                                                passCount++;
                                            } else {
                                                noPassCount++;
                                            }
                                        }
                                    }
                                }
                                // Module 14 takes its average from SpAnalysisHelper.averageScore
                                // over all answers; the pass rate is passes over passes plus fails
                                // in both branches.
                                if(moduleId == 14){
                                    averageText = SpAnalysisHelper.getInstance().averageScore(answers);
                                    rightRatioText = Utils.formatRatio(passCount, passCount+noPassCount).replace("%", "");
                                }else{
                                    int correctCounts = passCount + noPassCount;
                                    // The average divides scoreSum by the number of banded
                                    // students: scores 40, 30 and 20 give 90/3 = 30, and with
                                    // total 50 two of three pass. With no banded student
                                    // averageText keeps its earlier value.
                                    int students_counts = totalMore_90 + totalBetween_80_90 + totalBetween_60_80 + totalLess_60;
                                    if (students_counts != 0) {
                                        averageText = String.valueOf(CommUtils.roundScore(scoreSum / students_counts));
                                    }
                                    rightRatioText = Utils.formatRatio(passCount, correctCounts).replace("%", "");
                                }
                            } else {
                                // Correct-rate mode takes the overall rate from
                                // computeCorrectRate, which may be "--" when there are no results.
                                averageText = computeCorrectRate().replace("%", "");
                            }
                            noAnswerCount = noAnswerCounts;
                            // When every student counts as not answered yet some file submissions
                            // exist, those submitters are taken off: 30 students with 5 file
                            // submissions give 25 uncommitted, and names equal to a submitted name
                            // are removed from noAnswerNames.
                            if (noAnswerCount == students.size() && submittedCount != 0) {
                                noAnswerCount -= submittedCount;
                                // The loop runs backwards so that removing an entry does not shift
                                // the ones still to be checked.
                                for (int i = noAnswerNames.size() - 1; i >= 0; i--) {
                                    for (String name : submittedStudentNames){
                                        if(noAnswerNames.get(i).equals(name)){
                                            noAnswerNames.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Both texts pass through Utils.formatScore before display.
                            averageText = Utils.formatScore(averageText);
                            rightRatioText = Utils.formatScore(rightRatioText);
                            // Chart data is built here on the IO thread and drawn later by
                            // refreshChart on the main thread.
                            fillChartData(totalMore_90, totalBetween_80_90, totalBetween_60_80, totalLess_60, noAnswerCounts);
                            e.onNext(true);
                            e.onComplete();
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DETACH))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // handleResult has no body, so all view updates happen in onComplete.
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the page still shows titles and counts, with dashes for the
                        // rates and the whole class as uncommitted.
                        e.printStackTrace();
                        // If loading failed before questionList or students were set, size()
                        // throws here and the empty catch leaves the remaining views as they were.
                        try {
                            if(isEmptyData){
                                chartLayout.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                contentView3.setVisibility(View.VISIBLE);
                            }else{
                                chartLayout.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                contentView3.setVisibility(View.GONE);
                            }
                            correctRateView.setText("--");
                            if(isScoreMode()){
                                titleView.setText(title + "（共" + questionList.size() + "题，总分" + totalScore + "分）");
                                totalCountView.setText("--");
                            }else{
                                titleView.setText(title + "（共" + questionList.size() + "题）");
                                totalCountView.setText(students.size() + "");
                            }
                            uncommitCountView.setText(students.size() + "");
                            commitCountView.setText(0 + "");
                        }catch (Exception ex){

                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Shows the chart only when some question carried data; otherwise the
                            // image and text placeholder.
                            if(isEmptyData){
                                chartLayout.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                contentView3.setVisibility(View.VISIBLE);
                            }else{
                                chartLayout.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                contentView3.setVisibility(View.GONE);
                            }

                            if(isEmptyData){
                                correctRateView.setText("--");
                            }else{
                                correctRateView.setText(averageText + "");
                            }
                            if(isScoreMode()){
                                titleView.setText(title + "（共" + questionList.size() + "题，总分" + totalScore + "分）");
                                totalCountView.setText(rightRatioText + "");
                            }else{
                                titleView.setText(title + "（共" + questionList.size() + "题）");
                                totalCountView.setText(students.size() + "");
                            }
                            // Committed is derived from the class size: 40 students with 6 not
                            // answered show 6 uncommitted and 34 committed.
                            uncommitCountView.setText(noAnswerCount + "");
                            commitCountView.setText((students.size() - noAnswerCount) + "");
                            // Draws the bands and ticks that fillChartData prepared in the last
                            // stage.
                            refreshChart();
                        }catch (Exception e){
                            // If any update throws, the rate falls back to dashes while the title
                            // and counts are written again.
                            e.printStackTrace();
                            correctRateView.setText("--");
                            if(isScoreMode()){
                                titleView.setText(title + "（共" + questionList.size() + "题，总分" + totalScore + "分）");
                                totalCountView.setText("--");
                            }else{
                                titleView.setText(title + "（共" + questionList.size() + "题）");
                                totalCountView.setText(students.size() + "");
                            }
                            uncommitCountView.setText(noAnswerCount + "");
                            commitCountView.setText((students.size() - noAnswerCount) + "");
                        }
                    }

                    private void handleResult(Boolean isSuccess) {

                    }
                });
    }

    /**
     * 加载课时摘要
     */
    private void buildKeShiList() {
        // When SaveOrUpdateQuestionAndAnalysisUtil holds question types, builds one item with id
        // 1, number "(1)", this page's title and the uuids of every type in order, kept in a local
        // list.
        List<KeShiItemModel> keShiItemModels = new ArrayList<>();

        List<QuestionTypeModel> tmpModels = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();
        if(tmpModels != null && !tmpModels.isEmpty()) {
            KeShiItemModel keShiItemModel = new KeShiItemModel();
            keShiItemModel.setId(1);
            keShiItemModel.setNumber("(1)");
            keShiItemModel.setName(title);
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < tmpModels.size(); i++) {
                uuids.add(tmpModels.get(i).getUuid());
            }
            keShiItemModel.setUuids(uuids);
            keShiItemModels.add(keShiItemModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (questionTypes != null) {
            questionTypes.clear();
            questionTypes = null;
        }
        if(spStudents != null){
            spStudents.clear();
            spStudents = null;
        }
        if (chartIndexes != null) {
            chartIndexes.clear();
            chartIndexes = null;
        }
        if (sModels != null) {
            sModels.clear();
            sModels = null;
        }
        if (qModels != null) {
            qModels.clear();
            qModels = null;
        }
        if (answers != null) {
            answers.clear();
            answers = null;
        }
        if (chartModels != null) {
            chartModels.clear();
            chartModels = null;
        }
        if (students != null) {
            students.clear();
            students = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle ev) {
        if (ev.getCode() == 341) {
        }
    }

    /**
     * Synchronized hand-off of the bands and ticks to the chart, with 人 as the unit.
     */
    private synchronized void refreshChart() {
        chartLayout.setData(chartModels, chartIndexes, "人");
    }

    /**
     * Modules 11, 6, 8, 13 and 18 always use scores. Module 14 uses them when the resource picked
     * by resPri has exam type 1 or reserve_5 equal to "1": exam type 0 with reserve_5 "1" is score
     * mode, with reserve_5 empty it is not. Every other module uses correct rates, and each
     * module-14 call queries the database.
     */
    private boolean isScoreMode(){
        boolean scoreMode = false;
        if(moduleId == 14){
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                    .where(ResourceModelDao.Properties.PriKey.eq(resPri))
                    .unique();
            if (resourceModel.getExam_type() == 1) {
                scoreMode = true;
            }else{
                scoreMode = TextUtils.isEmpty(resourceModel.getReserve_5()) ? false : resourceModel.getReserve_5().equals("1");
            }
        }else{
            if(moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18){
                scoreMode = true;
            }
        }
        return scoreMode;
    }

    private void fillChartData(int totalMore_90, int totalBetween_80_90, int totalBetween_60_80, int totalLess_60, int noAnswerCounts) {
        // Both lists are cleared before refilling, so a reload replaces the chart data instead of
        // appending to it.
        if (chartIndexes != null && chartIndexes.size() != 0) {
            chartIndexes.clear();
        }

        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }

        // An empty class still gets the two ticks 0 and 1 so the axis has a range.
        if (students.size() == 0) {
            chartIndexes.add(0);
            chartIndexes.add(1);
        } else {
            int cd;
            int cs;
            // Step by class size: up to 10 students step 2, 11 to 30 step 5, 31 to 59 step 10, and
            // 60 or more step 15.
            if (students.size() <= 10 && students.size() > 0) {
                cd = 2;
                cs = 0;
            } else if (students.size() <= 30 && students.size() > 10) {
                cd = 5;
                cs = 0;
            } else if (students.size() > 30 && students.size() < 60) {
                cd = 10;
                cs = 0;
            } else {
                cd = 15;
                cs = 0;
            }
            // ed is the class size divided by the step, rounded up; ticks run from 0 to ed times
            // the step, giving ed + 1 values. For example 23 students with step 5 give ed 5 and
            // ticks 0, 5, 10, 15, 20, 25.
            int ed;
            if (students.size() % cd == 0) {
                ed = students.size() / cd;
            } else {
                ed = students.size() / cd + 1;
            }
            for (int i = 0; i <= ed; i++) {
                chartIndexes.add(cs);
                cs += cd;
            }
        }

        // Score-mode labels show the band limits as rounded fractions of totalScore (90%, 80% and
        // 60%); the four colours are the same in both modes.
        if(isScoreMode()){
            double more = CommUtils.roundScore(totalScore);
            double z90 = CommUtils.roundScore(totalScore * 0.9);
            double z80 = CommUtils.roundScore(totalScore * 0.8);
            double z60 = CommUtils.roundScore(totalScore * 0.6);
            chartModels.add(new ChartModel(totalMore_90 + "", z90 + "-" + more + "分", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78)));
            chartModels.add(new ChartModel(totalBetween_80_90 + "", z80 + "-" + z90 + "分", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._62B4FB)));
            chartModels.add(new ChartModel(totalBetween_60_80 + "", z60 + "-" + z80 + "分", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._FECC75)));
            chartModels.add(new ChartModel(totalLess_60 + "", z60+"分以下", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871)));
        }else{
            chartModels.add(new ChartModel(totalMore_90 + "", "90%以上", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78)));
            chartModels.add(new ChartModel(totalBetween_80_90 + "", "80-90%", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._62B4FB)));
            chartModels.add(new ChartModel(totalBetween_60_80 + "", "60-80%", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._FECC75)));
            chartModels.add(new ChartModel(totalLess_60 + "", "60%以下", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871)));
        }
    }

    /**
     * Each student's right and total counts come from SpAnalysisHelper.countStudentAnswers, taking
     * index 0 as right and index 1 as total, keyed by student_id in preview and by kid otherwise.
     * The same key becomes the sequence number used later for SP lookups and score sums.
     */
    private List<SPStudentModel> buildStudentModels() {
        List<SPStudentModel> models = new ArrayList<>();
        if (students == null || students.size() == 0) {
            return models;
        }
        for (StudentDbModel student : students) {
            SPStudentModel model = new SPStudentModel();
            model.setStudentName(student.getName());

            long total_;
            long right_;

            if (isPreview) {
                total_ = SpAnalysisHelper.getInstance().countStudentAnswers(answers, student.getStudent_id(), true)[1];
                right_ = SpAnalysisHelper.getInstance().countStudentAnswers(answers, student.getStudent_id(), true)[0];
                model.setSequence_no(student.getStudent_id());
            } else {
                total_ = SpAnalysisHelper.getInstance().countStudentAnswers(answers, student.getKid(), true)[1];
                right_ = SpAnalysisHelper.getInstance().countStudentAnswers(answers, student.getKid(), true)[0];
                model.setSequence_no(student.getKid());
            }

            double temp = 0;
            // No counted answers gives empty texts and rate -1; answers with none right give "0%"
            // and rate 0; otherwise the ratio, so 7 right of 10 gives rate 0.7.
            if (total_ == 0 && right_ == 0) {
                model.setRightRate("");
                model.setRightNum("");
                model.setStudent_score("");
                temp = -1;
            } else if (total_ != 0 && right_ == 0) {
                model.setRightRate("0%");
                model.setRightNum(right_ + "");
                model.setStudent_score("0%");
            } else {
                temp = Double.valueOf(right_) / Double.valueOf(total_);
                model.setRightRate(Utils.formatRatio(right_, total_));
                model.setRightNum(right_ + "");
                model.setStudent_score(Utils.formatRatio(right_, total_));
            }
            model.setRight_rate_d(temp);
            // Each student adds one display model and one SModel with the same key, rate and right
            // count, in roster order.
            if (isPreview) {
                model.setSpModel(SPAnalyUtils.findStudentSpModel(student.getStudent_id()));
                models.add(model);
                sModels.add(new SModel(student.getStudent_id(), temp, right_));
            } else {
                model.setSpModel(SPAnalyUtils.findStudentSpModel(student.getKid()));
                models.add(model);
                sModels.add(new SModel(student.getKid(), temp, right_));
            }
        }
        return models;

    }

    /**
     * Maps each student's answers onto questionTypes by position, so the nth answer gets the nth
     * type's uuid; a student with more answers than types throws and the load ends in onError.
     */
    private List<AnswerDbModel> buildAnswersFromJiangJie() {
        List<AnswerDbModel> answerDbModels = new ArrayList<>();

        List<JiangJieStudentAnswerModel.StudentListBean> studentListBeans;
        List<JiangJieStudentAnswerModel.StudentListBean.AnswersBean> answersBeans;

        studentListBeans = answerData.getStudent_list();
        for (JiangJieStudentAnswerModel.StudentListBean studentListBean : studentListBeans) {
            answerIndex = 0;
            answersBeans = studentListBean.getAnswers();
            for (JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean : answersBeans) {
                AnswerDbModel answerDbModel = new AnswerDbModel();
                answerDbModel.setClass_id(classId + "");
                answerDbModel.setStu_answer(answersBean.getAnswer());
                // if_right 0 becomes right value 2, 3 becomes 1, and any other value becomes 0.
                if (answersBean.getIf_right() == 0) {
                    answerDbModel.setRight(2);
                } else if (answersBean.getIf_right() == 3) {
                    answerDbModel.setRight(1);
                } else {
                    answerDbModel.setRight(0);
                }
                answerDbModel.setScore("");
                // The sequence number is the roster kid whose number equals the student id, or ""
                // when none matches.
                answerDbModel.setSequence_no(findStudentKid((long) studentListBean.getStudent_id()));
                answerDbModel.setCreate_time("1");
                answerDbModel.setUser_id(studentListBean.getStudent_id() + "");
                answerDbModel.setUuid(questionTypes.get(answerIndex).getUuid());
                answerDbModel.setModule_id("7");
                answerDbModel.setNode_id("");
                answerDbModel.setBook_id("");
                answerDbModel.setCourse_id("");
                answerDbModel.setStudent_id(studentListBean.getStudent_id() + "");
                answerDbModels.add(answerDbModel);
                answerIndex++;
            }
        }
        return answerDbModels;
    }

    /**
     * Same positional mapping as buildAnswersFromJiangJie, but answers "0" and "1" become "N" and
     * "Y", the score is kept and the right value comes from resolveRightState.
     */
    private List<AnswerDbModel> buildScoredAnswersFromJiangJie() {
        List<AnswerDbModel> answerDbModels = new ArrayList<>();

        List<JiangJieStudentAnswerModel.StudentListBean> studentListBeans;
        List<JiangJieStudentAnswerModel.StudentListBean.AnswersBean> answersBeans;

        studentListBeans = answerData.getStudent_list();
        for (JiangJieStudentAnswerModel.StudentListBean studentListBean : studentListBeans) {
            answerIndex = 0;
            answersBeans = studentListBean.getAnswers();
            for (JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean : answersBeans) {
                AnswerDbModel answerDbModel = new AnswerDbModel();
                answerDbModel.setClass_id("");
                String s = answersBean.getAnswer();
                if(s.equals("0")){
                    s = "N";
                }else if(s.equals("1")){
                    s = "Y";
                }
                answerDbModel.setStu_answer(s);
                answerDbModel.setScore(answersBean.getScore());
                answerDbModel.setSequence_no(findStudentKid((long) studentListBean.getStudent_id()));
                answerDbModel.setCreate_time("1");
                answerDbModel.setUser_id(studentListBean.getStudent_id() + "");
                answerDbModel.setUuid(questionTypes.get(answerIndex).getUuid());
                answerDbModel.setModule_id("");
                answerDbModel.setRight(resolveRightState(studentListBean.getStatus(), questionTypes, answersBean));
                answerDbModel.setNode_id("");
                answerDbModel.setBook_id("");
                answerDbModel.setCourse_id("");
                answerDbModel.setStudent_id(studentListBean.getStudent_id() + "");
                answerDbModels.add(answerDbModel);
                answerIndex++;
            }
        }
        return answerDbModels;
    }

    // The last question type whose uuid matches the answered item decides the state
    private static int resolveRightState(int status, List<QuestionTypeModel> questionTypeModels, JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean) {
        // A student whose status is 1 gets right value 2 regardless of scores.
        if (status == 1) {
            return 2;
        }
        // Grading by score: with full marks 4, a score of 2 or more gives 1, 1.5 gives 0, zero
        // gives 0, and a missing score on either side gives 0; a score above full marks also gives
        // 1.
        int rightState = 0;
        for (QuestionTypeModel j : questionTypeModels) {
            if ((answersBean.getItem_id() + "").equals(j.getUuid())) {
                if (TextUtils.isEmpty(j.getScore()) || TextUtils.isEmpty(answersBean.getScore())) {
                    rightState = 0;
                    continue;
                }
                float sc = Float.parseFloat(answersBean.getScore());
                float js = Float.parseFloat(j.getScore());
                if (sc == 0) {
                    rightState = 0;
                } else if (sc == js) {
                    rightState = 1;
                } else if (sc > js) {
                    rightState = 1;
                } else if (sc >= js * 0.5) {
                    rightState = 1;
                } else {
                    rightState = 0;
                }
            }
        }
        return rightState;
    }

    /**
     * Matches by numeric value, so id 1023 matches kid "01023" and returns the kid text as stored;
     * a non-numeric kid throws NumberFormatException, and no roster or no match returns "".
     */
    private String findStudentKid(Long student_id) {
        if (students == null || students.size() == 0) {
            return "";
        }
        for (int i = 0; i < students.size(); i++) {
            if (student_id.longValue() == Long.parseLong(students.get(i).getKid())) {
                return students.get(i).getKid() + "";
            }
        }
        return "";
    }

    /**
     * One question per type with module "7", this class id and the type's rate; no score is set,
     * unlike buildScoredQuestionsFromTypes, which copies the score and leaves the class id empty.
     */
    private List<QuestionDbModel> buildQuestionsFromTypes() {
        List<QuestionDbModel> questionDbModels = new ArrayList<>();
        for (QuestionTypeModel qt : questionTypes) {
            QuestionDbModel questionDbModel = new QuestionDbModel();
            questionDbModel.setUuid(qt.getUuid());
            questionDbModel.setModule_id("7");
            questionDbModel.setBook_id("");
            questionDbModel.setNode_id("");
            questionDbModel.setClass_id(classId + "");
            questionDbModel.setCourse_id("");
            questionDbModel.setNumber(qt.getsNumber() + "");
            questionDbModel.setRight_rate(qt.getRate());
            questionDbModel.setCreate_time("1");
            questionDbModel.setType(qt.getType());
            questionDbModels.add(questionDbModel); ;
        }
        return questionDbModels;
    }

    private List<QuestionDbModel> buildScoredQuestionsFromTypes() {
        List<QuestionDbModel> questionDbModels = new ArrayList<>();
        for (QuestionTypeModel qt : questionTypes) {
            QuestionDbModel questionDbModel = new QuestionDbModel();
            questionDbModel.setUuid(qt.getUuid());
            questionDbModel.setModule_id("");
            questionDbModel.setBook_id("");
            questionDbModel.setNode_id("");
            questionDbModel.setClass_id("");
            questionDbModel.setCourse_id("");
            questionDbModel.setNumber(qt.getsNumber());
            questionDbModel.setRight_rate(qt.getRate());
            questionDbModel.setCreate_time("1");
            questionDbModel.setScore(qt.getScore());
            questionDbModel.setType(qt.getType());
            questionDbModels.add(questionDbModel); ;
        }
        return questionDbModels;
    }

    /**
     * Sums both values of SpAnalysisHelper.countQuestionResults over all questions, then returns
     * index 0 over the sum of both: 30 and 10 give formatRatio(30, 40). Zero for both gives "--",
     * and zero right with a non-zero second value gives "0%".
     */
    private String computeCorrectRate() {
        int total_;
        int right_;
        if (questionList == null || questionList.size() == 0) {
            right_ = 0;
            total_ = 0;
        } else {
            right_ = 0;
            total_ = 0;
            for (QuestionDbModel model : questionList) {
                right_ += SpAnalysisHelper.getInstance().countQuestionResults(answers, model.getUuid())[0];
                total_ += SpAnalysisHelper.getInstance().countQuestionResults(answers, model.getUuid())[1];
            }
        }
        if (right_ == 0 && total_ == 0) {
            return "--";
        } else if (right_ == 0 && total_ != 0) {
            return "0%";
        } else {
            return Utils.formatRatio(right_, right_ + total_);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_commitname) {
            showSubmittedList();
        } else if (id == R.id.tv_num4) {
            if (noAnswerNames == null || noAnswerNames.isEmpty()) {
                showToast("暂无名单");
            } else {
                showNameListDialog(noAnswerNames, num4View.getText().toString());
            }
        }
    }

    /**
     * Derives the submitted names on an IO thread from the roster minus every student whose name
     * is in noAnswerNames, sorted by IndexComparator. When noAnswerNames is null the whole roster
     * is listed.
     */
    private void showSubmittedList() {
        Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> e) throws Exception {
                try {
                    if (noAnswerNames != null) {
                        List<String> list = new ArrayList<>();
                        List<StudentDbModel> studentDbModels = new ArrayList<>(students);
                        // Matching is by name, so two students sharing a name are both removed
                        // when that name is in noAnswerNames; the loop runs backwards so removals
                        // keep the remaining indexes valid.
                        for (int i = studentDbModels.size() - 1; i >= 0; i--) {
                            for (String name : noAnswerNames) {
                                if (name.equals(studentDbModels.get(i).getName())) {
                                    studentDbModels.remove(i);
                                    break;
                                }
                            }
                        }
                        // A non-numeric kid or sequence number makes the comparator throw, which
                        // reaches onError and only prints the trace.
                        Collections.sort(studentDbModels, new IndexComparator());
                        for (StudentDbModel s : studentDbModels) {
                            list.add(s.getName());
                        }
                        e.onSuccess(list);
                    } else {
                        List<String> list = new ArrayList<>();
                        for (StudentDbModel tmp : students) {
                            list.add(tmp.getName());
                        }
                        e.onSuccess(list);
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<String> s) {
                        showNameList(s);
                    }

                    private void showNameList(List<String> nameList) {
                        if (nameList != null && !nameList.isEmpty()) {
                            showNameListDialog(nameList, "已提交");
                        } else {
                            showToast("暂无名单");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Shows the names in a grid inside a dialog titled with the given title plus 名单; clicking an
     * item does nothing and tv_ok dismisses it.
     */
    private void showNameListDialog(List<String> args, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.teach_mingdan_dialog, null);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView title2 = (TextView) view.findViewById(R.id.tv_title_mingdan);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerview_md);
        title2.setText(title + "名单");

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getItemType(int position) {
                return R.layout.teach_md_dialog_item;
            }

            @Override
            public int getItemCount() {
                return args.size();
            }

            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_text);
                textView.setText(args.get(position));
            }

            @Override
            public boolean isItemClickEnabled() {
                return false;
            }
        };

        // Grid columns: single login and a class other than the current period take the count from
        // the roster; the current period's class takes it from CommUtils.getSpanCountForClass.
        int size;
        if (BaseApplication.isSingleLogin) {
            size = CommUtils.getSpanCount(students);
        } else {
            if(classId.equals(SelectModuleActivity.getCurrentPeriod()+"")){
                size = CommUtils.getSpanCountForClass(classId);
            }else{
                size = CommUtils.getSpanCount(students);
            }
        }
        rv.setLayoutManager(new GridLayoutManager(getActivity(), size));
        rv.setAdapter(adapter);
        rv.addItemDecoration(new StuGridAutofitDecoration(getActivity(), size,10));

        // The custom view is set after show(), replacing the dialog's own content, and the window
        // is then resized to 81% of the display width and 79% of its height.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        //调整大小
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.79);
        lp.width = (int) (display.getWidth() * 0.81);
        dialog.getWindow().setAttributes(lp);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Orders students for the submitted list; it is raw-typed, so anything other than
     * StudentDbModel fails on the cast.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByIndex((StudentDbModel) o1, (StudentDbModel) o2);
        }

        /**
         * Single login with isSwitched set sorts by kid, single login without it by sequence
         * number, and multi login by kid, all compared as longs after removing percent signs. An
         * empty key counts as -1 and sorts first; the preference is read on every comparison under
         * single login.
         */
        public int compareByIndex(StudentDbModel o1, StudentDbModel o2) {
            if (BaseApplication.isSingleLogin) {
                boolean isSwitched = SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false);
                if (isSwitched) {
                    String keshi = TextUtils.isEmpty(o1.getKid())?"-1":o1.getKid().replace("%", "");
                    String keshi2 = TextUtils.isEmpty(o2.getKid())?"-1":o2.getKid().replace("%", "");
                    if (Long.parseLong(keshi) > Long.parseLong(keshi2)) {
                        return 1;
                    } else if (Long.parseLong(keshi) == Long.parseLong(keshi2)) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    String keshi = TextUtils.isEmpty(o1.getSequence_no())?"-1":o1.getSequence_no().replace("%", "");
                    String keshi2 = TextUtils.isEmpty(o2.getSequence_no())?"-1":o2.getSequence_no().replace("%", "");
                    if (Long.parseLong(keshi) > Long.parseLong(keshi2)) {
                        return 1;
                    } else if (Long.parseLong(keshi) == Long.parseLong(keshi2)) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            } else {
                String keshi = TextUtils.isEmpty(o1.getKid())?"-1":o1.getKid().replace("%", "");
                String keshi2 = TextUtils.isEmpty(o2.getKid())?"-1":o2.getKid().replace("%", "");
                if (Long.parseLong(keshi) > Long.parseLong(keshi2)) {
                    return 1;
                } else if (Long.parseLong(keshi) == Long.parseLong(keshi2)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
    }

}
