/*
 * Builds a per-student results table for one resource, with sortable column headers. The table
 * shows correct counts and rates, or scores and score rates when isScoreMode holds. initViews
 * reads the arguments and starts loadData. Its io-thread stages fill the roster, answers,
 * questions and totalScore from the database or JSON files, then derive the rows in studentModels.
 * Their completion posts handler message 1, which fills the score columns and binds the adapter on
 * the main thread, so fields written in the background are read only after that message. Row taps
 * may open TeachingCorrectionsActivity, and EventBus code 341 reruns the load.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingCorrectionsActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingMainActivity;
import cn.fentalia.teachanalysismodule.model.KeShiItemModel;
import cn.fentalia.teachanalysismodule.model.QModel;
import cn.fentalia.teachanalysismodule.model.SModel;
import cn.fentalia.teachanalysismodule.model.SPQuesionModel;
import cn.fentalia.teachanalysismodule.model.SPStudentModel;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.utils.SPAnalyUtils;
import cn.fentalia.teachanalysismodule.utils.SpAnalysisHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.greenrobot.dao.Property;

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
import fentalia.commonmodule.Utils.Logger;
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
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.JiangJieStudentAnswerModel;
import fentalia.commonmodule.response.QuestionTypeModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学生得分率统计
 */
public class TeachingQuestionStudentAnalysisFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView numberText, nameText, correctNumText, correctRateText;
    private TextView messageText;
    private RelativeLayout nameLayout, correctNumLayout, correctRateLayout, linkNumLayout;
    private LinearLayout tipsLayout;
    /**
     * Created on the first refreshAdapter call and kept afterwards; later calls only notify it, so
     * the RecyclerView is set up once per fragment view.
     */
    private BaseAdapter adapter;
    /**
     * Roster for the selected class, replaced on each load. It is built from the answer rows in
     * single-login mode, read from a cloud JSON file when the analysis row names one, or else
     * queried from the student table. The answer builders, the row builders and the preview
     * matching all read it.
     */
    private List<StudentDbModel> students;
    /**
     * Rows bound by the adapter. The adapter reads this field at bind time, so a new list assigned
     * in loadData takes effect on the next refresh, and sortStudents reorders it in place.
     */
    private List<SPStudentModel> studentModels;
    private List<SPQuesionModel> questionModels;
    /**
     * Either queried for priKey, classId and the current course, or, in preview, made from the
     * question-type JSON; answerDbModels below is filled the same two ways.
     */
    private List<QuestionDbModel> questionDbModels;
    private List<AnswerDbModel> answerDbModels;
    /**
     * priKey selects the answer, question and analysis rows and is the SharePrefUtil key for
     * cached corrections. resPri selects the resource that isScoreMode reads for module 14, and it
     * is passed with filePath to the corrections screen. title names the single lesson item.
     */
    private String priKey, title, filePath, resPri;
    /**
     * Filters students, answers and questions. The value "-9876" takes the students of every cloud
     * class entry and drops the class filter on the answer query.
     */
    private String classId;
    private List<KeShiItemModel> keShiItems;
    /**
     * Appended to by buildStudentModels and buildQuestionModels, and reset at the start of each
     * load so repeated loads do not pile up entries.
     */
    private List<SModel> sModels = new ArrayList<SModel>();
    private List<QModel> qModels = new ArrayList<QModel>();
    /**
     * Correction list parsed from the file path in the analysis row's reserve_4. loadData uses it
     * to mark rows as answered, and loadCorrection reuses the last parsed list when that path is
     * empty.
     */
    private List<CorrectionModel> corrections;
    private boolean isPreview;
    private int moduleId;
    /**
     * Bound to the thread that constructs the fragment, so handleMessage runs there. loadData
     * posts message 1 from onComplete to get back onto that thread before touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // sortStudents already refreshes the adapter, but the refresh below is still
                    // needed because updateStudentScores changes the score fields after the sort.
                    // Column 1 is the sequence-number order that the name header also uses.
                    if (ascending) {
                        sortStudents(1, 1);
                    }
                    // Rows are matched by sequence_no rather than by position, so filling scores
                    // after the sort gives the same values as filling them before.
                    updateStudentScores();
                    refreshAdapter();
                    break;

            }
        }
    };
    /**
     * Sum of question scores, used as the denominator of each student's score rate. It is reset to
     * 0 and recomputed on every load, and only summed in score mode.
     */
    private double totalScore = 0;//总得分
    private List<QuestionTypeModel> questionTypes = null;
    /**
     * Parsed preview answer file, read by buildJiangJieAnswers and buildJiangJieAnswersWithScore.
     */
    private JiangJieStudentAnswerModel studentAnswerModel = null;
    /**
     * Index into questionTypes for the current answer, reset to 0 for each student, so a student's
     * nth answer is paired with the nth question type. An answer list longer than questionTypes
     * makes questionTypes.get throw IndexOutOfBoundsException, which ends the load.
     */
    private int answerIndex = 0;
    private boolean initFlag = true;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through newInstance instead.
     */
    public TeachingQuestionStudentAnalysisFragment() {
    }

    /**
     * 获取TeachingQuestionStudentAnalysisFragment实例, 获取实例时可以传入所需参数
     *
     * @return TeachingQuestionStudentAnalysisFragment
     */
    public static TeachingQuestionStudentAnalysisFragment newInstance(String prikey, String title, boolean isPreview,
                                                                      int moduleId, String filePath, String resPri,
                                                                      String classId) {
        // The bundle keys written here must match those read in initViews. A renamed key would be
        // read back as null, or as false and 0 for the preview flag and the module id.
        Bundle bundle = new Bundle();
        TeachingQuestionStudentAnalysisFragment fragment = new TeachingQuestionStudentAnalysisFragment();
        bundle.putString("prikey", prikey);
        bundle.putString("title", title);
        bundle.putString("filePath", filePath);
        bundle.putString("res_pri", resPri);
        bundle.putBoolean("isPreview", isPreview);
        bundle.putInt("module_id", moduleId);
        bundle.putString("class_id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_student_chengjibiao;
    }

    @Override
    public void setupView(View view) {
        // initViews uses these header views, so this binding must run before it.
        numberText = (TextView) findView(view, R.id.tv_number);
        nameText = (TextView) findView(view, R.id.tv_name);
        correctNumText = (TextView) findView(view, R.id.tv_correct_number);
        correctRateText = (TextView) findView(view, R.id.tv_correct_rate);
        messageText = (TextView) findView(view, R.id.tv_message);
        recyclerView = (RecyclerView) findView(view, R.id.recyclerView);
        nameLayout = (RelativeLayout) findView(view, R.id.rl_name);
        correctNumLayout = (RelativeLayout) findView(view, R.id.rl_correctnum);
        correctRateLayout = (RelativeLayout) findView(view, R.id.rl_correctrate);
        linkNumLayout = (RelativeLayout) findView(view, R.id.rl_linkNum);
        tipsLayout = (LinearLayout) findView(view, R.id.ll_tips);

    }

    @Override
    public void initViews() {
        // Paired with unregister in onDestroy; receiverEventBus only gets reload events while
        // registered.
        EventBus.getDefault().register(this);
        priKey = getArguments().getString("prikey");
        title = getArguments().getString("title");
        filePath = getArguments().getString("filePath");
        resPri = getArguments().getString("res_pri");
        // Absent keys fall back to false and 0, which turns preview off and makes isScoreMode
        // false.
        isPreview = getArguments().getBoolean("isPreview", false);
        moduleId = getArguments().getInt("module_id", 0);
        classId = getArguments().getString("class_id");

        // The number column starts highlighted because the default sort, sortColumn 0 ascending,
        // orders rows by sequence number.
        numberText.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));

        nameLayout.setOnClickListener(this);
        correctNumLayout.setOnClickListener(this);
        correctRateLayout.setOnClickListener(this);

        // The header captions are chosen once here. For module 14, isScoreMode queries the
        // resource table by resPri, and it runs again on every row bind and sort.
        if (isScoreMode()) {
            correctNumText.setText("得分");
            correctRateText.setText("得分率");
        } else {
            correctNumText.setText("正确题数");
            correctRateText.setText("正确率");
        }

        // The tips bar is only touched when isCloudAnalysis is false. It then shows for
        // lastUsageType 1 or 4 unless moduleId is 7, 8 or 9, and hides otherwise. With
        // isCloudAnalysis true, the layout's own visibility stays.
        if (!SharePrefUtil.getBoolean(getActivity(), "isCloudAnalysis", true)) {
            if (SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 1
                    || SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 4) {
                if (moduleId == 7 || moduleId == 8 || moduleId == 9) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }

            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }

        // setCompoundDrawables draws nothing unless the drawable has bounds, hence the explicit 50
        // by 50 bounds. The number header gets the up arrow and the other two headers get the
        // neutral up-and-down icon.
        Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
        drawable.setBounds(0, 0, 50, 50);
        numberText.setCompoundDrawables(null, null, drawable, null);

        Drawable drawable2 = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
        drawable2.setBounds(0, 0, 50, 50);
        correctNumText.setCompoundDrawables(null, null, drawable2, null);

        Drawable drawable3 = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
        drawable3.setBounds(0, 0, 50, 50);
        correctRateText.setCompoundDrawables(null, null, drawable3, null);


        // Runs the whole background load; the list appears only when its completion posts handler
        // message 1.
        loadData();

    }

    /**
     * Delivered on the main thread. An event with code 341 reruns loadData, which rebuilds every
     * list from scratch; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle msg) {
        if (msg.getCode() == 341) {
            loadData();
        }

    }

    /**
     * In score mode, gives each row its total score and score rate. For each roster student it
     * finds rows with the same sequence_no and asks sumStudentScore for that student's total,
     * keyed by student_id in preview and by kid otherwise; the moduleId test leads to branches
     * with the same steps. An empty total leaves the rate empty. Otherwise rate = total /
     * totalScore * 100, e.g. "45" of 60 gives 75.0 before CommUtils.formatDouble and a "%" suffix.
     * A totalScore of 0 makes the division give Infinity or NaN rather than throw.
     */
    private void updateStudentScores() {
        if (isScoreMode()) {
            for (int i = 0; i < students.size(); i++) {
                if (studentModels != null && studentModels.size() > 0) {
                    for (int j = 0; j < studentModels.size(); j++) {
                        if (isPreview) {
                            if (moduleId != 6 && moduleId != 8 && moduleId != 13 && moduleId != 18) {
                                // Every roster student needs a non-null sequence_no, because
                                // equals is called on it. When several roster students share a
                                // sequence number, each matching row ends with the last such
                                // student's total.
                                if (students.get(i).getSequence_no().equals(studentModels.get(j).getSequence_no())) {
                                    studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + ""));
                                    if (TextUtils.isEmpty(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + ""))) {
                                        studentModels.get(j).setStudent_scorerate("");
                                    } else {
                                        double correctRate = Double.parseDouble(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + "")) / totalScore * 100;
                                        studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + ""));
                                        studentModels.get(j).setStudent_scorerate(CommUtils.formatDouble(correctRate) + "%");
                                    }
                                }

                            } else {
                                if (students.get(i).getSequence_no().equals(studentModels.get(j).getSequence_no())) {
                                    studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + ""));
                                    if (TextUtils.isEmpty(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + ""))) {
                                        studentModels.get(j).setStudent_scorerate("");
                                    } else {
                                        double correctRate = Double.parseDouble(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + "")) / totalScore * 100;
                                        studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getStudent_id() + ""));
                                        studentModels.get(j).setStudent_scorerate(CommUtils.formatDouble(correctRate) + "%");
                                    }
                                }

                            }
                        } else {
                            if (moduleId != 6 && moduleId != 8 && moduleId != 13 && moduleId != 18) {
                                if (students.get(i).getSequence_no().equals(studentModels.get(j).getSequence_no())) {
                                    // Outside preview the score lookup uses kid, which in
                                    // single-login mode equals the student_id taken from the
                                    // answer rows.
                                    studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + ""));
                                    if (TextUtils.isEmpty(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + ""))) {
                                        studentModels.get(j).setStudent_scorerate("");
                                    } else {
                                        double correctRate = Double.parseDouble(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + "")) / totalScore * 100;
                                        studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + ""));
                                        studentModels.get(j).setStudent_scorerate(CommUtils.formatDouble(correctRate) + "%");
                                    }
                                }

                            } else {
                                if (students.get(i).getSequence_no().equals(studentModels.get(j).getSequence_no())) {
                                    studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + ""));
                                    if (TextUtils.isEmpty(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + ""))) {
                                        studentModels.get(j).setStudent_scorerate("");
                                    } else {
                                        double correctRate = Double.parseDouble(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + "")) / totalScore * 100;
                                        studentModels.get(j).setStudent_scores(SpAnalysisHelper.getInstance().sumStudentScore(answerDbModels, students.get(i).getKid() + ""));
                                        studentModels.get(j).setStudent_scorerate(CommUtils.formatDouble(correctRate) + "%");
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs two chained Rx stages, and subscribeOn puts both on an io thread. The first stage
     * rebuilds the roster, answers, questions, totalScore, rows and per-question stats. The second
     * attaches SP models to rows and questions. observeOn delivers completion and errors on the
     * main thread. An exception in either stage reaches onError, which only logs, so the list
     * keeps its previous content.
     */
    private void loadData() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // Reset here because buildStudentModels and buildQuestionModels append to
                    // these lists.
                    sModels = new ArrayList<SModel>();
                    qModels = new ArrayList<QModel>();
                    // In single-login mode the roster is derived from this resource's answer rows
                    // whose Right is not 2. There is one pseudo student per student_id in
                    // first-seen order, with class_id "-9999" and the id copied into kid, name and
                    // sequence_no.
                    if (BaseApplication.isSingleLogin) {
                        //单机模式
                        //建立学生数据
                        @SuppressWarnings("ConstantConditions")
                        List<AnswerDbModel> answerModels = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(priKey))
                                .where(AnswerDbModelDao.Properties.Right.notEq(2))
                                .build().list();
                        List<String> studentIds = new ArrayList<>();
                        students = new ArrayList<>();
                        StudentDbModel studentDbModel = null;
                        if (!answerModels.isEmpty()) {
                            for (AnswerDbModel answerDbModel : answerModels) {
                                studentIds.add(answerDbModel.getStudent_id());
                            }

                            // Each id left in studentIds adds one student, built from the first
                            // answer row with that id, so any duplicate id still in the list would
                            // add a duplicate student.
                            AnalysisQueryManager.distinctPreserveOrder(studentIds);
                            for (String studentId : studentIds) {
                                for (AnswerDbModel answerDbModel : answerModels) {
                                    if (answerDbModel.getStudent_id().equals(studentId)) {
                                        studentDbModel = new StudentDbModel();
                                        studentDbModel.setKid(answerDbModel.getStudent_id());
                                        studentDbModel.setName(answerDbModel.getStudent_id());
                                        studentDbModel.setSequence_no(answerDbModel.getStudent_id());
                                        studentDbModel.setStudent_id(answerDbModel.getStudent_id());
                                        studentDbModel.setClass_id("-9999");
                                        students.add(studentDbModel);
                                        break;
                                    }
                                }
                            }
                        }

                        // Unless isSwitched is set, each pseudo student whose kid matches a real
                        // student of classId (with a non-empty kid) takes that student's name and
                        // sequence_no. Unmatched pseudo students keep the id for both.
                        if (!SharePrefUtil.getBoolean(getActivity(), "isSwitched", false)) {
                            //关联真实学生信息
                            @SuppressWarnings("ConstantConditions")
                            List<StudentDbModel> studentss = DbUtil.getStudentDbService().queryBuilder()
                                    .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                                    .where(StudentDbModelDao.Properties.Kid.notEq(""))
                                    .orderDesc(new Property[0])
                                    .build()
                                    .list();
                            if (!studentss.isEmpty()) {
                                for (StudentDbModel studentDbModel1 : students) {
                                    for (StudentDbModel studentDbModel2 : studentss) {
                                        if (studentDbModel1.getKid().equals(studentDbModel2.getKid())) {
                                            studentDbModel1.setName(studentDbModel2.getName());
                                            studentDbModel1.setSequence_no(studentDbModel2.getSequence_no());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            //顺序生成
                            for (StudentDbModel studentDbModel1 : students) {
                                // In switched mode, name and sequence_no are set to the kid, the
                                // same values they were given when built.
                                studentDbModel1.setName(studentDbModel1.getKid());
                                studentDbModel1.setSequence_no(studentDbModel1.getKid());
                            }
                        }
                    } else {
                        // Otherwise the roster comes from a cloud student JSON whose path is
                        // stored in the analysis row's book_id, used only when reserve_3 is
                        // non-empty. Without it, or without an analysis row, the class's students
                        // with a non-empty kid are queried.
                        AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey)).unique();
                        if (analysisDbModel != null && !TextUtils.isEmpty(analysisDbModel.getReserve_3())) {
                            File studentFil = new File(analysisDbModel.getBook_id());
                            InputStream inputStream = new FileInputStream(studentFil);
                            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                            Type listType = new TypeToken<List<CloudStudentModel>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // This local list shadows the studentModels field; the field itself is
                            // only replaced later, by buildStudentModels.
                            List<CloudStudentModel> studentModels = gson.fromJson(jsonReader, listType);
                            inputStream.close();
                            jsonReader.close();
                            students = new ArrayList<>();
                            for (CloudStudentModel cloudStudentModel : studentModels) {
                                // For a normal class only the first entry with a matching classid
                                // is taken; for "-9876" every entry's students are merged. classId
                                // must be non-null here, unlike the null-safe test used later for
                                // the answer query.
                                if (!classId.equals("-9876")) {
                                    if (cloudStudentModel.getClassid().equals(classId)) {
                                        students.addAll(cloudStudentModel.getStudednts());
                                        break;
                                    }
                                } else {
                                    students.addAll(cloudStudentModel.getStudednts());
                                }

                            }
                        } else {
                            students = DbUtil.getStudentDbService().queryBuilder()
                                    .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                                    .where(StudentDbModelDao.Properties.Kid.notEq(""))
                                    .build()
                                    .list();
                        }
                    }

                    // Builds the lesson items from the question types held by
                    // SaveOrUpdateQuestionAndAnalysisUtil. findKeShiNumber and findKeShiName read
                    // them later in buildQuestionModels.
                    buildKeShiItems();
                    // Preview reads question types from the resource's local_path and student
                    // answers from its reserve_2 file, then turns them into answer and question
                    // rows. A resource row must exist for priKey, or the NullPointerException ends
                    // the load through onError.
                    if (isPreview) {
                        //读取题目数据
                        ResourceModel resourceModel = DbUtil.getResourceService().query(priKey);
                        File file = new File(resourceModel.getLocal_path());
                        InputStream inputStream = new FileInputStream(file);
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                        Type listType = new TypeToken<List<QuestionTypeModel>>() {
                        }.getType();

                        questionTypes = CommUtils.getGson().fromJson(jsonReader, listType);

                        //建立学生答案 --- 本地
                        File studentFil = new File(resourceModel.getReserve_2());
                        InputStream inputStream2 = new FileInputStream(studentFil);
                        JsonReader jsonReader2 = new JsonReader(new InputStreamReader(inputStream2));
                        studentAnswerModel = CommUtils.getGson().fromJson(jsonReader2, JiangJieStudentAnswerModel.class);

                        // These builders call resolveSequenceNo, which searches students, so the
                        // roster must be built before this point. Module 8 copies scores and
                        // judges rightness from them; other modules map the file's if_right codes.
                        if (moduleId == 8) {
                            answerDbModels = buildJiangJieAnswersWithScore();
                            questionDbModels = buildQuestionDbModelsWithScore();
                        } else {
                            answerDbModels = buildJiangJieAnswers();
                            questionDbModels = buildQuestionDbModels();
                        }

                        // Hands the built answer and question rows to the shared
                        // SaveOrUpdateQuestionAndAnalysisUtil instance.
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setAnswers(answerDbModels);

                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestions(questionDbModels);

                    } else {
                        // Prefixing "" makes this test null-safe. With "-9876", answers for every
                        // class of the current course are taken; otherwise only those of classId.
                        // The question query below filters by classId in both cases.
                        if (("" + classId).equals("-9876")) {
                            answerDbModels = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(priKey))
                                    .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                    .build().list();
                        } else {
                            answerDbModels = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(priKey))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(classId))
                                    .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                    .build().list();
                        }


                        questionDbModels = DbUtil.getQuestionDbService().queryBuilder()
                                .where(QuestionDbModelDao.Properties.Prikey.eq(priKey))
                                .where(QuestionDbModelDao.Properties.Class_id.eq(classId))
                                .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                .build().list();
                    }

                    // Preview in score mode sums every non-empty question score. Otherwise types 1
                    // and 2 always count, and other types count only when right_rate is non-empty.
                    // For example, a type 1 worth 5, a type 3 worth 10 with an empty rate and a
                    // type 3 worth 10 with "80%" sum to 15. A score that is not a number throws
                    // NumberFormatException and ends the load.
                    totalScore = 0;
                    if (questionDbModels == null || questionDbModels.isEmpty()) {

                    } else {
                        if (isPreview) {
                            if (isScoreMode()) {
                                for (int i = 0; i < questionDbModels.size(); i++) {
                                    if (!TextUtils.isEmpty(questionDbModels.get(i).getScore())) {
                                        totalScore = totalScore + Double.parseDouble(questionDbModels.get(i).getScore());
                                    }
                                }
                            }
                        } else {
                            if (isScoreMode()) {
                                for (int i = 0; i < questionDbModels.size(); i++) {
                                    if ((!TextUtils.isEmpty(questionDbModels.get(i).getType() + ""))
                                            && (!TextUtils.isEmpty(questionDbModels.get(i).getScore()))) {
                                        if ((questionDbModels.get(i).getType() == 2) || (questionDbModels.get(i).getType() == 1)) {
                                            totalScore = totalScore + Double.parseDouble(questionDbModels.get(i).getScore());
                                        } else {
                                            if (!TextUtils.isEmpty(questionDbModels.get(i).getRight_rate())) {
                                                totalScore = totalScore + Double.parseDouble(questionDbModels.get(i).getScore());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // Also fills sModels, keyed by student_id in preview and by sequence_no
                    // otherwise.
                    studentModels = buildStudentModels();//学生正确题数

                    // Outside preview, for lastUsageType 1 or 4, the correction file decides which
                    // rows show as answered. A row whose student name matches a correction entry
                    // gets haveAnswer true when that entry is committed or corrected, and false
                    // otherwise. Failures here are only logged, so the statistics still load.
                    if (!isPreview && (SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 1
                            || SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 4)) {
                        try {
                            AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey)).unique();
                            String fileCorrect = analysisDbModel.getReserve_4();
                            Logger.log("fileCorrect:" + fileCorrect);
                            if (!TextUtils.isEmpty(fileCorrect)) {
                                File file = new File(fileCorrect);
                                InputStream inputStream = new FileInputStream(file);
                                JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                                Type removeListType = new TypeToken<List<CorrectionModel>>() {
                                }.getType();

                                corrections = CommUtils.getGson().fromJson(jsonReader, removeListType);
                                if (corrections != null && !corrections.isEmpty()) {
                                    for (int i = 0; i < studentModels.size(); i++) {
                                        for (int j = 0; j < corrections.size(); j++) {
                                            // Matching is by display name, so the first correction
                                            // entry with that name decides, even when two students
                                            // share it.
                                            if (studentModels.get(i).getStudentName().equals(corrections.get(j).getName())) {
                                                if (corrections.get(j).isCommit() || corrections.get(j).isCorrection()) {
                                                    studentModels.get(i).setHaveAnswer(true);
                                                } else {
                                                    studentModels.get(i).setHaveAnswer(false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Also fills qModels. It uses students for the unanswered count, so students
                    // must be non-null whenever question rows exist.
                    questionModels = buildQuestionModels();//题正确率

                    Logger.log("qModelList:" + questionModels.size());

                    // Collects the names of roster students with no answer whose Right differs
                    // from 2, either because they have no answer rows or only rows with Right 2.
                    // Outside preview each student's rows are queried again by kid, class and
                    // course; in preview answerDbModels is filtered by student_id.
                    List<String> nameList = new ArrayList<>();
                    for (StudentDbModel studentDbModel : students) {
                        List<AnswerDbModel> models = new ArrayList<>();
                        if (!isPreview) {
                            models = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(priKey))
                                    .where(AnswerDbModelDao.Properties.Student_id.eq(studentDbModel.getKid()))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(classId))
                                    .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                    .build().list();
                        } else {
                            for (AnswerDbModel answerDbModel : answerDbModels) {
                                if (answerDbModel.getStudent_id().equals(studentDbModel.getStudent_id())) {
                                    models.add(answerDbModel);
                                }
                            }

                        }
                        boolean flag = false;
                        // Only answers with Right other than 2 count as answered here, the same
                        // filter used to build the single-login roster.
                        if (models != null && !models.isEmpty()) {
                            //非勿答状态
                            for (AnswerDbModel answerDbModel : models) {
                                if (answerDbModel.getRight() != 2) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        if (!flag) {
                            nameList.add(studentDbModel.getName());
                        }
                    }


                    // Drops rows whose name is in nameList, walking backwards so a removal does
                    // not shift rows not yet visited. Removal is by name, so a student who shares
                    // a name with an unanswered one also loses the row.
                    for (int i = studentModels.size() - 1; i >= 0; i--) {
                        for (String name : nameList) {
                            if (name.equals(studentModels.get(i).getStudentName())) {
                                studentModels.remove(i);
                                break;
                            }
                        }
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    // Any exception from a query, file read or parse ends this stage here, so
                    // later steps such as the correction marking and the removal of unanswered
                    // rows are skipped.
                    emitter.onError(e);
                }
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {

                // Second stage. In preview, k walks the roster forward to the first student whose
                // name equals the row's, never past the last index, and advances after use. Rows
                // must therefore keep the roster's relative order, which buildStudentModels and
                // the backward removal preserve. Outside preview the row's sequence_no is the key.
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        try {
                            int k = 0;
                            for (int i = 0; i < studentModels.size(); i++) {
                                if (isPreview) {
                                    while (k < students.size() - 1 && !TextUtils.equals(students.get(k).getName(), studentModels.get(i).getStudentName())) {
                                        k++;
                                    }
                                    studentModels.get(i).setSpModel(SPAnalyUtils.findStudentSpModel(students.get(k++).getStudent_id()));
                                } else {
                                    studentModels.get(i).setSpModel(SPAnalyUtils.findStudentSpModel(studentModels.get(i).getSequence_no()));
                                }
                            }
                            // Questions get their SP model by uuid.
                            for (int i = 0; i < questionModels.size(); i++) {
                                questionModels.get(i).setSpModel(SPAnalyUtils.findQuestionSpModel(questionModels.get(i).getUuid()));
                            }
                            emitter.onNext(true);
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            // onNext carries no data; completion alone signals that every field is ready.
            @Override
            public void onNext(Boolean aBoolean) {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // The handler then sorts, fills scores and refreshes on the main thread.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Turns the preview answer file into answer rows, one per answer per student. if_right 0
     * becomes Right 2, 3 becomes Right 1, and any other value becomes Right 0, so a student with
     * if_right 3, 1, 0 gets Right 1, 0, 2. Score is left empty, the module id is "7" and the class
     * id comes from TeachingMainActivity.classId.
     */
    private List<AnswerDbModel> buildJiangJieAnswers() {
        List<AnswerDbModel> models = new ArrayList<>();
        AnswerDbModel answerDbModel = null;

        for (JiangJieStudentAnswerModel.StudentListBean studentListBean : studentAnswerModel.getStudent_list()) {
            answerIndex = 0;
            for (JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean : studentListBean.getAnswers()) {
                answerDbModel = new AnswerDbModel();
                answerDbModel.setClass_id(TeachingMainActivity.classId + "");
                answerDbModel.setStu_answer(answersBean.getAnswer());

                if (answersBean.getIf_right() == 0) {
                    answerDbModel.setRight(2);
                } else if (answersBean.getIf_right() == 3) {
                    answerDbModel.setRight(1);
                } else {
                    answerDbModel.setRight(0);
                }
                answerDbModel.setScore("");
                // resolveSequenceNo returns the matching roster kid, or "" when no roster student
                // has that id.
                answerDbModel.setSequence_no(resolveSequenceNo(Long.valueOf(studentListBean.getStudent_id())));
                answerDbModel.setCreate_time("1");
                answerDbModel.setUser_id(studentListBean.getStudent_id() + "");
                answerDbModel.setUuid(questionTypes.get(answerIndex).getUuid());
                answerDbModel.setModule_id("7");
                answerDbModel.setNode_id("");
                answerDbModel.setBook_id("");
                answerDbModel.setCourse_id("");
                answerDbModel.setStudent_id(studentListBean.getStudent_id() + "");
                models.add(answerDbModel);
                answerIndex++;
            }
        }

        return models;
    }

    /**
     * Score-aware variant. Answer "0" becomes "N", "1" becomes "Y", and other answers pass
     * through. The file's score is copied and Right comes from resolveRightState. Class and module
     * ids are left empty. A null answer makes equals throw and ends the load.
     */
    private List<AnswerDbModel> buildJiangJieAnswersWithScore() {
        List<AnswerDbModel> models = new ArrayList<>();
        AnswerDbModel answerDbModel = null;
        for (JiangJieStudentAnswerModel.StudentListBean studentListBean : studentAnswerModel.getStudent_list()) {
            answerIndex = 0;
            for (JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean : studentListBean.getAnswers()) {
                answerDbModel = new AnswerDbModel();
                answerDbModel.setClass_id("");
                String stuA = answersBean.getAnswer();
                if (stuA.equals("0")) {
                    stuA = "N";
                } else if (stuA.equals("1")) {
                    stuA = "Y";
                }
                answerDbModel.setStu_answer(stuA);
                answerDbModel.setScore(answersBean.getScore());
                answerDbModel.setSequence_no(resolveSequenceNo(Long.valueOf(studentListBean.getStudent_id())));
                answerDbModel.setCreate_time("1");
                answerDbModel.setUser_id(studentListBean.getStudent_id() + "");
                answerDbModel.setUuid(questionTypes.get(answerIndex).getUuid());
                answerDbModel.setModule_id("");
                answerDbModel.setRight(resolveRightState(studentListBean.getStatus(), questionTypes, answersBean));
                answerDbModel.setNode_id("");
                answerDbModel.setBook_id("");
                answerDbModel.setCourse_id("");
                answerDbModel.setStudent_id(studentListBean.getStudent_id() + "");
                models.add(answerDbModel);
                answerIndex++;
            }
        }
        return models;
    }

    /**
     * Returns 2 at once for student status 1. Otherwise it compares the answer's score f with the
     * full score g of the question type whose uuid equals item_id. With several such entries the
     * last one decides; with none, or with either score empty, the result is 0.
     */
    private static int resolveRightState(int studentStatus, List<QuestionTypeModel> questionTypeModels, JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean) {
        int state = 0;
        if (studentStatus == 1) {
//            勿答
            return 2;
        } else {
            for (QuestionTypeModel questionTypeModel : questionTypeModels) {
                if ((answersBean.getItem_id() + "").equals(questionTypeModel.getUuid())) {
                    if (TextUtils.isEmpty(questionTypeModel.getScore()) || TextUtils.isEmpty(answersBean.getScore())) {
                        state = 0;
                    } else {
                        float f = Float.parseFloat(answersBean.getScore());
                        float g = Float.parseFloat(questionTypeModel.getScore());

                        // f of 0 gives 0, and f at or above half of g gives 1, which includes f
                        // equal to or above g. With g = 10: 10 gives 1, 12 gives 1, 5 gives 1, 4.5
                        // gives 0 and 0 gives 0.
                        if (f == 0) {
                            state = 0;
                        } else if (f == g) {
                            state = 1;
                        } else if (f > g) {
                            state = 1;
                        } else if (f >= 0.5 * g) {
                            state = 1;
                        } else {
                            state = 0;
                        }
                    }
                }
            }
        }


        return state;
    }

    /**
     * Returns the kid string of the roster student whose kid parses to the same number, or "" when
     * none matches or the roster is empty. The Long argument is unboxed, so the comparison is
     * numeric: id 7 matches kid "007" and returns "007". A kid that is not a number makes
     * parseLong throw.
     */
    private String resolveSequenceNo(Long studentId) {
        String sequenceNo = "";
        if (students != null && students.size() != 0) {
            for (int i = 0; i < students.size(); i++) {
                if (studentId == Long.parseLong(students.get(i).getKid())) {
                    sequenceNo = students.get(i).getKid() + "";
                    break;
                }
            }
        }
        return sequenceNo;
    }

    /**
     * Makes one question row per question type, copying its number and rate. Score is left unset,
     * the module id is "7" and the class id comes from TeachingMainActivity.classId.
     */
    private List<QuestionDbModel> buildQuestionDbModels() {
        List<QuestionDbModel> models = new ArrayList<>();
        QuestionDbModel questionDbModel = null;
        for (QuestionTypeModel questionTypeModel : questionTypes) {
            questionDbModel = new QuestionDbModel();
            questionDbModel.setUuid(questionTypeModel.getUuid());
            questionDbModel.setModule_id("7");
            questionDbModel.setBook_id("");
            questionDbModel.setNode_id("");
            questionDbModel.setClass_id(TeachingMainActivity.classId + "");
            questionDbModel.setCourse_id("");
            questionDbModel.setNumber(questionTypeModel.getsNumber() + "");
            questionDbModel.setRight_rate(questionTypeModel.getRate());
            questionDbModel.setCreate_time("1");
            models.add(questionDbModel);
        }
        return models;
    }

    /**
     * Like buildQuestionDbModels, but also copies the full score, which totalScore sums in preview
     * score mode, and leaves the module and class ids empty.
     */
    private List<QuestionDbModel> buildQuestionDbModelsWithScore() {
        List<QuestionDbModel> models = new ArrayList<>();
        QuestionDbModel questionDbModel = null;
        for (QuestionTypeModel questionTypeModel : questionTypes) {
            questionDbModel = new QuestionDbModel();
            questionDbModel.setUuid(questionTypeModel.getUuid());
            questionDbModel.setModule_id("");
            questionDbModel.setBook_id("");
            questionDbModel.setNode_id("");
            questionDbModel.setClass_id("");
            questionDbModel.setCourse_id("");
            questionDbModel.setNumber(questionTypeModel.getsNumber());
            questionDbModel.setRight_rate(questionTypeModel.getRate());
            questionDbModel.setScore(questionTypeModel.getScore());
            questionDbModel.setCreate_time("1");
            models.add(questionDbModel);
        }
        return models;
    }

    /**
     * Makes one row per roster student, in roster order, and returns an empty list for an empty
     * roster. countStudentAnswers gives element 0 as the correct count and element 1 as the
     * answered count, keyed by student_id in preview and by kid otherwise. No answers gives empty
     * texts and right_rate_d -1. Answers with none correct give "0%" and 0. Otherwise 8 of 10, for
     * example, gives 0.8, with Utils.formatRatio(8, 10) as the text.
     */
    private List<SPStudentModel> buildStudentModels() {
        List<SPStudentModel> studentModels = new ArrayList<>();
        if (students == null || students.size() == 0) {
        } else {
            SPStudentModel studentModel = null;
            for (StudentDbModel student : students) {
                studentModel = new SPStudentModel();
                studentModel.setStudentName(student.getName());
                long answerNum = 0, correctNum = 0;
                if (isPreview) {
                    answerNum = SpAnalysisHelper.getInstance().countStudentAnswers(answerDbModels, student.getStudent_id(), true)[1];
                    correctNum = SpAnalysisHelper.getInstance().countStudentAnswers(answerDbModels, student.getStudent_id(), true)[0];
                    studentModel.setSequence_no(student.getSequence_no());
                } else {
                    answerNum = SpAnalysisHelper.getInstance().countStudentAnswers(answerDbModels, student.getKid(), true)[1];
                    correctNum = SpAnalysisHelper.getInstance().countStudentAnswers(answerDbModels, student.getKid(), true)[0];
                    studentModel.setSequence_no(student.getSequence_no());
                }
                double right_rate_d = 0.0;
                if (answerNum == 0 && correctNum == 0) {
                    studentModel.setRightRate("");
                    studentModel.setRightNum("");
                    right_rate_d = -1;
                    // student_score holds the ratio text; the separate student_scores field is the
                    // one updateStudentScores fills in score mode.
                    studentModel.setStudent_score("");
                    studentModel.setLinkedNum("");
                } else if (answerNum != 0 && correctNum == 0) {
                    studentModel.setRightRate("0%");
                    studentModel.setRightNum(correctNum + "");
                    right_rate_d = 0;
                    studentModel.setStudent_score("0%");
                    studentModel.setLinkedNum(answerNum + "");
                } else {
                    right_rate_d = Double.valueOf(correctNum) / Double.valueOf(answerNum);
                    studentModel.setRightRate(Utils.formatRatio(correctNum, answerNum));
                    studentModel.setRightNum(correctNum + "");
                    studentModel.setStudent_score(Utils.formatRatio(correctNum, answerNum));
                    studentModel.setLinkedNum(answerNum + "");
                }


                studentModel.setRight_rate_d(right_rate_d);
                // The SP model and the sModels entry use student_id in preview and sequence_no
                // otherwise, the same keys the second Rx stage uses.
                if (isPreview) {
                    studentModel.setSpModel(SPAnalyUtils.findStudentSpModel(student.getStudent_id()));
                    studentModels.add(studentModel);
                    sModels.add(new SModel(student.getStudent_id(), right_rate_d, correctNum));
                } else {
                    studentModel.setSpModel(SPAnalyUtils.findStudentSpModel(student.getSequence_no()));
                    studentModels.add(studentModel);
                    sModels.add(new SModel(student.getSequence_no(), right_rate_d, correctNum));
                }
            }
        }
        return studentModels;
    }

    /**
     * Makes one entry per question row. countQuestionAnswers gives element 0 as correct and
     * element 1 as wrong answers for the uuid, and the rate is correct/(correct+wrong): 12 and 4
     * give 0.75 and "12人". No answers leave rate and count empty, and zero correct gives "0%" and
     * "0人".
     */
    private List<SPQuesionModel> buildQuestionModels() {
        List<SPQuesionModel> spQuesionModels = new ArrayList<>();
        if (questionDbModels == null || questionDbModels.size() == 0) {
        } else {
            SPQuesionModel questionModel = null;
            for (QuestionDbModel questionDbModel : questionDbModels) {
                questionModel = new SPQuesionModel();
                questionModel.setQuestionNum(questionDbModel.getNumber() + "");
                questionModel.setKeshiNumber(findKeShiNumber(questionDbModel.getUuid()));
                questionModel.setKeshiTitle(findKeShiName(questionDbModel.getUuid()));
                long correctNum = SpAnalysisHelper.getInstance().countQuestionAnswers(answerDbModels, questionDbModel.getUuid())[0];
                long errorm = SpAnalysisHelper.getInstance().countQuestionAnswers(answerDbModels, questionDbModel.getUuid())[1];

                questionModel.setErrormNum(String.valueOf(errorm));
                questionModel.setUuid(questionDbModel.getUuid());

                questionModel.setmNames(SpAnalysisHelper.getInstance().getWrongStudentNames(students, answerDbModels, questionDbModel.getUuid()));

                double right_rate_d = 0.0;
                if (correctNum == 0 && errorm == 0) {
                    questionModel.setCorrectRate("");
                    questionModel.setAccuracyNum("");
                } else if ((correctNum == 0) && (errorm != 0)) {
                    questionModel.setCorrectRate("0%");
                    questionModel.setAccuracyNum("0人");
                } else {
                    right_rate_d = Double.valueOf(correctNum) / Double.valueOf(correctNum + errorm);
                    questionModel.setCorrectRate(Utils.formatRatio(correctNum, (correctNum + errorm)));
                    questionModel.setAccuracyNum(correctNum + "人");
                }


                // Roster members counted neither correct nor wrong; 20 students with 12 correct
                // and 4 wrong give "4".
                questionModel.setStatistics((students.size() - correctNum - errorm) + "");

                questionModel.setSpModel(SPAnalyUtils.findQuestionSpModel(questionDbModel.getUuid()));
                spQuesionModels.add(questionModel);
                qModels.add(new QModel(questionDbModel.getUuid(), right_rate_d, correctNum));
            }
        }

        return spQuesionModels;
    }

    /**
     * Returns the number of the first lesson item whose uuid list contains the uuid, or "" when
     * none does or there are no items.
     */
    private String findKeShiNumber(String uuid) {
        String keShiNumber = "";
        if (keShiItems == null || keShiItems.isEmpty()) {

        } else {
            for (KeShiItemModel itemModel : keShiItems) {
                if (itemModel.getUuids() == null || itemModel.getUuids().isEmpty()) {

                } else {
                    if (itemModel.getUuids().contains(uuid)) {
                        keShiNumber = itemModel.getNumber();
                        break;
                    }
                }
            }
        }
        return keShiNumber;
    }

    /**
     * Same lookup as findKeShiNumber, returning the item's name instead.
     */
    private String findKeShiName(String uuid) {
        String keShiName = "";
        if (keShiItems == null || keShiItems.isEmpty()) {

        } else {
            for (KeShiItemModel itemModel : keShiItems) {
                if (itemModel.getUuids() == null || itemModel.getUuids().isEmpty()) {

                } else {
                    if (itemModel.getUuids().contains(uuid)) {
                        keShiName = itemModel.getName();
                        break;
                    }
                }
            }
        }
        return keShiName;
    }

    /**
     * Makes at most one lesson item, numbered "(1)" and named by title, covering every question
     * type uuid held by SaveOrUpdateQuestionAndAnalysisUtil. With no question types, keShiItems
     * stays empty and both lookups return "".
     */
    private void buildKeShiItems() {
        keShiItems = new ArrayList<>();
        KeShiItemModel keShiItemModel = null;

        List<QuestionTypeModel> questionModels = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();

        if (questionModels == null || questionModels.isEmpty()) {

        } else {
            keShiItemModel = new KeShiItemModel();
            keShiItemModel.setId(1);
            keShiItemModel.setNumber("(1)");
            keShiItemModel.setName(title);
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < questionModels.size(); i++) {
                uuids.add(questionModels.get(i).getUuid());
            }
            keShiItemModel.setUuids(uuids);
            keShiItems.add(keShiItemModel);
        }
    }

    /**
     * Creates the adapter and layout manager on the first call and only notifies on later calls.
     * The adapter reads studentModels at bind time, so both new lists and in-place sorts appear.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // convert sets the underline flag and the white background only in some
                    // branches and never resets them, so a recycled holder would keep them; with
                    // recycling off, each row gets a fresh view.
                    holder.setIsRecyclable(false);

                    LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.ll_item);
                    TextView numberText = (TextView) holder.getView(R.id.tv_number);
                    TextView nameText = (TextView) holder.getView(R.id.tv_name);
                    TextView correctNumText = (TextView) holder.getView(R.id.tv_correct_number);
                    TextView correctRateText = (TextView) holder.getView(R.id.tv_correct_rate);
                    TextView messageText = (TextView) holder.getView(R.id.tv_message);
                    TextView linkNumText = (TextView) holder.getView(R.id.tv_linkNum);
                    numberText.setText(studentModels.get(position).getSequence_no());
                    nameText.setText(studentModels.get(position).getStudentName());
                    // The name is blue and underlined only for lastUsageType 1 or 4 with
                    // haveAnswer true. setFlags replaces the paint's whole flag set with the
                    // underline flag.
                    if ((SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 1
                            || SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 4)) {
                        if ((studentModels.get(position).isHaveAnswer())) {
                            nameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        } else {
                            nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
                        }
                    } else {
                        nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
                    }
                    // Score mode shows student_scores and student_scorerate from
                    // updateStudentScores; otherwise the row shows the correct count and rate from
                    // buildStudentModels.
                    if (isScoreMode()) {
                        correctNumText.setText(studentModels.get(position).getStudent_scores());
                        correctRateText.setText(studentModels.get(position).getStudent_scorerate());
                    } else {
                        correctNumText.setText(studentModels.get(position).getRightNum());
                        correctRateText.setText(studentModels.get(position).getRightRate());
                    }


                    // Even positions are painted white, and odd ones keep the item layout's
                    // background, which alternates the row colours.
                    if (position % 2 == 0) {
                        //设置背景颜色
                        itemLayout.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_student_analysis;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // A tap opens corrections only for lastUsageType 1 or 4 when isCloudAnalysis
                    // is false; otherwise it does nothing.
                    if ((SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 1
                            || SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 4)
                            && !SharePrefUtil.getBoolean(getActivity(), "isCloudAnalysis", true)) {
                        loadCorrection(position);
                    }
                }

                @Override
                public int getItemCount() {
                    return studentModels.size();
                }
            };

            // Vertical and not reversed, using the exception-catching manager below.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A LinearLayoutManager that catches and logs any exception from layout or vertical scrolling
     * instead of letting it propagate. A failed scroll reports 0 pixels moved. As an inner class,
     * each instance holds a reference to the fragment.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * 读取该学生的批改数据并打开批改页面
     */
    private void loadCorrection(final int position) {
        // Shows the waiting dialog, then on an io thread re-reads the correction file, caches the
        // list in SharePrefUtil under priKey and looks for the entry whose name matches the tapped
        // row. A Single delivers only its first signal, so after a match the later empty
        // CorrectionModel is ignored; without a match the empty model is delivered instead.
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<CorrectionModel>() {
            @Override
            public void subscribe(SingleEmitter<CorrectionModel> emitter) throws Exception {
                try {
                    AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey)).unique();
                    String fileCorrect = analysisDbModel.getReserve_4();
                    Logger.log("fileCorrect:" + fileCorrect);
                    if (!TextUtils.isEmpty(fileCorrect)) {
                        File file = new File(fileCorrect);
                        InputStream inputStream = new FileInputStream(file);
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                        Type removeListType = new TypeToken<List<CorrectionModel>>() {
                        }.getType();

                        corrections = CommUtils.getGson().fromJson(jsonReader, removeListType);
                        if (corrections != null && !corrections.isEmpty()) {
                            //保存到sharepreference
                            SharePrefUtil.putObject(getActivity(), priKey, corrections);
                        }
                    }

                    // With no corrections at all, the dialog is dismissed, a toast is shown and
                    // the Single fails. position must still index studentModels, or get throws and
                    // the error path runs.
                    if (corrections != null && !corrections.isEmpty()) {
                        for (int i = 0; i < corrections.size(); i++) {
                            if (studentModels.get(position).getStudentName().equals(corrections.get(i).getName())) {
                                emitter.onSuccess(corrections.get(i));
                                break;
                            }
                        }
                        emitter.onSuccess(new CorrectionModel());
                    } else {
                        dismissProgressDialog();
                        showToast("该学生未提交答案");
                        emitter.onError(new Throwable("该学生未提交答案"));
                    }

                } catch (Exception e) {
                    emitter.onError(e);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<CorrectionModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // A null model is treated as an error. A committed or corrected entry opens
            // TeachingCorrectionsActivity with resPri, filePath, moduleId and the entry. Any other
            // entry only shows the not-submitted toast.
            @Override
            public void onSuccess(CorrectionModel model) {
                if (model == null) {
                    onError(new Throwable("null"));
                } else {
                    dismissProgressDialog();
                    if (model.isCommit() || model.isCorrection()) {
                        startActivity(new Intent(getActivity(), TeachingCorrectionsActivity.class)
                                .putExtra("res_pri", resPri)
                                .putExtra("filePath", filePath)
                                .putExtra("module_id", moduleId)
                                .putExtra("isFromAnalysis", true)
                                .putExtra("model", model));
                    } else {
                        showToast("该学生未提交答案");
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Modules 6, 8, 11, 13 and 18 always use scores. For module 14 the resource with resPri
     * decides: exam_type 1, or reserve_5 equal to "1", selects scores. That query runs on every
     * call and needs the resource row to exist.
     */
    private boolean isScoreMode() {
        if (moduleId == 14) {
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(resPri)).unique();
            return resourceModel.getExam_type() == 1 || (TextUtils.isEmpty(resourceModel.getReserve_5()) ? false : resourceModel.getReserve_5().equals("1"));
        }
        return (moduleId == 11) || moduleId == 6 || moduleId == 8
                || moduleId == 13
                || moduleId == 18;
    }

    /**
     * Clears and drops the parsed question types and corrections, and stops receiving reload
     * events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (questionTypes != null) {
            questionTypes.clear();
            questionTypes = null;
        }

        if (corrections != null) {
            corrections.clear();
            corrections = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Direction of the active sort column. After each load, the handler re-sorts by sequence
     * number only while this is true.
     */
    private boolean ascending = true;

    /**
     * Tapping the active header flips its direction and arrow; tapping another header makes it
     * active in ascending order. The active header gets blue text and the others get the neutral
     * icon. The name header, sortColumn 0, sorts by sequence number through sortStudents column 1,
     * while the other two headers use the same index, 2 or 3, for both.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.rl_name) {
            if (sortColumn == 0) {
                if (ascending) {
                    ascending = false;
                    Drawable drawable = getResources().getDrawable(R.mipmap.sandown);
                    drawable.setBounds(0, 0, 50, 50);
                    numberText.setCompoundDrawables(null, null, drawable, null);
                    sortStudents(-1, 1);
                } else {
                    ascending = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
                    drawable.setBounds(0, 0, 50, 50);
                    numberText.setCompoundDrawables(null, null, drawable, null);
                    sortStudents(1, 1);
                }
            } else {
                sortColumn = 0;
                ascending = true;
                Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
                drawable.setBounds(0, 0, 50, 50);
                numberText.setCompoundDrawables(null, null, drawable, null);
                sortStudents(1, 1);
            }
            numberText.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            correctNumText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctRateText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            Drawable drawable2 = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
            drawable2.setBounds(0, 0, 50, 50);
            correctNumText.setCompoundDrawables(null, null, drawable2, null);
            correctRateText.setCompoundDrawables(null, null, drawable2, null);
        } else if (id == R.id.rl_correctnum) {
            if (sortColumn == 2) {
                if (ascending) {
                    ascending = false;
                    Drawable drawable = getResources().getDrawable(R.mipmap.sandown);
                    drawable.setBounds(0, 0, 50, 50);
                    correctNumText.setCompoundDrawables(null, null, drawable, null);
                    sortStudents(-1, 2);
                } else {
                    ascending = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
                    drawable.setBounds(0, 0, 50, 50);
                    correctNumText.setCompoundDrawables(null, null, drawable, null);
                    sortStudents(1, 2);
                }
            } else {
                sortColumn = 2;
                ascending = true;
                Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
                drawable.setBounds(0, 0, 50, 50);
                correctNumText.setCompoundDrawables(null, null, drawable, null);
                sortStudents(1, 2);
            }
            numberText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctNumText.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            correctRateText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            Drawable drawable3 = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
            drawable3.setBounds(0, 0, 50, 50);
            numberText.setCompoundDrawables(null, null, drawable3, null);
            correctRateText.setCompoundDrawables(null, null, drawable3, null);
        } else if (id == R.id.rl_correctrate) {
            if (sortColumn == 3) {
                if (ascending) {
                    ascending = false;
                    Drawable drawable = getResources().getDrawable(R.mipmap.sandown);
                    drawable.setBounds(0, 0, 50, 50);
                    correctRateText.setCompoundDrawables(null, null, drawable, null);
                    sortStudents(-1, 3);
                } else {
                    ascending = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
                    drawable.setBounds(0, 0, 50, 50);
                    correctRateText.setCompoundDrawables(null, null, drawable, null);
                    sortStudents(1, 3);
                }
            } else {
                sortColumn = 3;
                ascending = true;
                Drawable drawable = getResources().getDrawable(R.mipmap.sanup);
                drawable.setBounds(0, 0, 50, 50);
                correctRateText.setCompoundDrawables(null, null, drawable, null);
                sortStudents(1, 3);
            }
            numberText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctNumText.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
            correctRateText.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            Drawable drawable4 = getResources().getDrawable(R.mipmap.xiaosanjiaoupanddown);
            drawable4.setBounds(0, 0, 50, 50);
            numberText.setCompoundDrawables(null, null, drawable4, null);
            correctNumText.setCompoundDrawables(null, null, drawable4, null);
        }
    }

    /**
     * Active header as 0, 2 or 3. The default 0 matches the sequence-number order applied after
     * loading.
     */
    private int sortColumn = 0;  // 当前排序列的索引
    private int lastSortColumn = -1;

    /**
     * v of 1 sorts ascending and -1 descending; other values leave the order unchanged but still
     * refresh. Column 1 is sequence number, 2 is correct count or score, and 3 is correct rate or
     * score rate, chosen by isScoreMode. With no rows nothing happens, not even a refresh.
     * Collections.sort is stable, so equal values keep their prior order.
     */
    public void sortStudents(int v, int column) {
        if ((studentModels == null || studentModels.size() == 0)) {

        } else {
            if (v == 1) { // 顺序
                if (column == 1) {
                    Collections.sort(studentModels, new IdUpIndexComparator());
                } else if (column == 2) {
                    if (isScoreMode()) {
                        Collections.sort(studentModels, new ScoreUpIndexComparator());
                    } else {
                        Collections.sort(studentModels, new CorrectCountUpIndexComparator());
                    }
                } else if (column == 3) {
                    if (isScoreMode()) {
                        Collections.sort(studentModels, new ScoreRateUpIndexComparator());
                    } else {
                        Collections.sort(studentModels, new CorrectRateUpIndexComparator());
                    }
                }
            } else if (v == -1) { // 逆序
                if (column == 1) {
                    Collections.sort(studentModels, new IdDownIndexComparator());
                } else if (column == 2) {
                    if (isScoreMode()) {
                        Collections.sort(studentModels, new ScoreDownIndexComparator());
                    } else {
                        Collections.sort(studentModels, new CorrectCountDownIndexComparator());
                    }
                } else if (column == 3) {
                    if (isScoreMode()) {
                        Collections.sort(studentModels, new ScoreRateDownIndexComparator());
                    } else {
                        Collections.sort(studentModels, new CorrectRateDownIndexComparator());
                    }
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Compares sequence numbers as integers after stripping "%", treating an empty one as -1 so it
     * sorts first. "3" therefore comes before "12", which plain string order would reverse. A
     * non-numeric sequence number makes parseInt throw during the sort.
     */
    public static class IdUpIndexComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;
            return compareIdAsc(sModel1, sModel2);
        }

        public int compareIdAsc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getSequence_no()) ? "-1" : sModel1.getSequence_no().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getSequence_no()) ? "-1" : sModel2.getSequence_no().replace("%", "");
            int comparisonResult = 0;
            if (Integer.parseInt(n1) > Integer.parseInt((n2))) {
                comparisonResult = 1;
            } else if (Integer.parseInt(n1) == Integer.parseInt((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = -1;
            }
            return comparisonResult;
        }
    }

    /**
     * Mirror of IdUpIndexComparator: larger sequence numbers first and empty ones, read as -1,
     * last.
     */
    private class IdDownIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareIdDesc(sModel1, sModel2);
        }

        public int compareIdDesc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getSequence_no()) ? "-1" : sModel1.getSequence_no().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getSequence_no()) ? "-1" : sModel2.getSequence_no().replace("%", "");
            int comparisonResult = 0;
            if (Integer.parseInt(n1) > Integer.parseInt((n2))) {
                comparisonResult = -1;
            } else if (Integer.parseInt(n1) == Integer.parseInt((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = 1;
            }
            return comparisonResult;
        }
    }

    /**
     * Compares correct rates numerically after stripping "%", so "75%" is read as 75.0. An empty
     * rate counts as -1 and sorts before "0%".
     */
    private class CorrectRateUpIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareCorrectRateAsc(sModel1, sModel2);
        }

        public int compareCorrectRateAsc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getRightRate()) ? "-1" : sModel1.getRightRate().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getRightRate()) ? "-1" : sModel2.getRightRate().replace("%", "");
            int comparisonResult = 0;
            if (Double.parseDouble(n1) > Double.parseDouble((n2))) {
                comparisonResult = 1;
            } else if (Double.parseDouble(n1) == Double.parseDouble((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = -1;
            }
            return comparisonResult;
        }
    }

    /**
     * Descending counterpart: highest rate first and empty rates last.
     */
    private class CorrectRateDownIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareCorrectRateDesc(sModel1, sModel2);
        }

        public int compareCorrectRateDesc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getRightRate()) ? "-1" : sModel1.getRightRate().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getRightRate()) ? "-1" : sModel2.getRightRate().replace("%", "");
            int comparisonResult = 0;
            if (Double.parseDouble(n1) > Double.parseDouble((n2))) {
                comparisonResult = -1;
            } else if (Double.parseDouble(n1) == Double.parseDouble((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = 1;
            }
            return comparisonResult;
        }
    }

    /**
     * Correct counts are compared as integers. An empty count is read as -1, so such rows come
     * first.
     */
    private class CorrectCountUpIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;
            return compareCorrectCountAsc(sModel1, sModel2);
        }

        public int compareCorrectCountAsc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getRightNum()) ? "-1" : sModel1.getRightNum().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getRightNum()) ? "-1" : sModel2.getRightNum().replace("%", "");
            int comparisonResult = 0;
            if (Integer.parseInt(n1) > Integer.parseInt((n2))) {
                comparisonResult = 1;
            } else if (Integer.parseInt(n1) == Integer.parseInt((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = -1;
            }
            return comparisonResult;
        }
    }

    /**
     * Descending counterpart of CorrectCountUpIndexComparator: highest count first and empty
     * counts last.
     */
    private class CorrectCountDownIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;
            return compareCorrectCountDesc(sModel1, sModel2);
        }

        public int compareCorrectCountDesc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getRightNum()) ? "-1" : sModel1.getRightNum().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getRightNum()) ? "-1" : sModel2.getRightNum().replace("%", "");
            int comparisonResult = 0;
            if (Integer.parseInt(n1) > Integer.parseInt((n2))) {
                comparisonResult = -1;
            } else if (Integer.parseInt(n1) == Integer.parseInt((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = 1;
            }
            return comparisonResult;
        }
    }

    /**
     * Compares the totals in student_scores as doubles, so "7.5" ranks above "7". Empty totals,
     * where sumStudentScore gave an empty string, count as -1 and come first.
     */
    private class ScoreUpIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareScoreAsc(sModel1, sModel2);
        }

        public int compareScoreAsc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getStudent_scores()) ? "-1" : sModel1.getStudent_scores().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getStudent_scores()) ? "-1" : sModel2.getStudent_scores().replace("%", "");
            int comparisonResult = 0;
            if (Double.parseDouble(n1) > Double.parseDouble((n2))) {
                comparisonResult = 1;
            } else if (Double.parseDouble(n1) == Double.parseDouble((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = -1;
            }
            return comparisonResult;
        }
    }

    /**
     * Descending counterpart: highest total first and empty totals last.
     */
    private class ScoreDownIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareScoreDesc(sModel1, sModel2);
        }

        public int compareScoreDesc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getStudent_scores()) ? "-1" : sModel1.getStudent_scores().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getStudent_scores()) ? "-1" : sModel2.getStudent_scores().replace("%", "");
            int comparisonResult = 0;
            if (Double.parseDouble(n1) > Double.parseDouble((n2))) {
                comparisonResult = -1;
            } else if (Double.parseDouble(n1) == Double.parseDouble((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = 1;
            }
            return comparisonResult;
        }
    }

    /**
     * Compares score rates after stripping the "%" that updateStudentScores appends. The remaining
     * text must parse as a double, and empty rates count as -1.
     */
    private class ScoreRateUpIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareScoreRateAsc(sModel1, sModel2);
        }

        public int compareScoreRateAsc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getStudent_scorerate()) ? "-1" : sModel1.getStudent_scorerate().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getStudent_scorerate()) ? "-1" : sModel2.getStudent_scorerate().replace("%", "");
            int comparisonResult = 0;
            if (Double.parseDouble(n1) > Double.parseDouble((n2))) {
                comparisonResult = 1;
            } else if (Double.parseDouble(n1) == Double.parseDouble((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = -1;
            }
            return comparisonResult;
        }
    }

    /**
     * Descending counterpart: highest score rate first and empty rates last.
     */
    private class ScoreRateDownIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            SPStudentModel sModel1 = (SPStudentModel) o1;
            SPStudentModel sModel2 = (SPStudentModel) o2;

            return compareScoreRateDesc(sModel1, sModel2);
        }

        public int compareScoreRateDesc(SPStudentModel sModel1, SPStudentModel sModel2) {
            String n1 = TextUtils.isEmpty(sModel1.getStudent_scorerate()) ? "-1" : sModel1.getStudent_scorerate().replace("%", "");
            String n2 = TextUtils.isEmpty(sModel2.getStudent_scorerate()) ? "-1" : sModel2.getStudent_scorerate().replace("%", "");
            int comparisonResult = 0;
            if (Double.parseDouble(n1) > Double.parseDouble((n2))) {
                comparisonResult = -1;
            } else if (Double.parseDouble(n1) == Double.parseDouble((n2))) {
                comparisonResult = 0;
            } else {
                comparisonResult = 1;
            }
            return comparisonResult;
        }
    }
}
