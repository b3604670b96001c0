/*
 * Runs one live answer-collection session for the students returned by StudentOnLineUtils. It
 * loads, or rebuilds, a per-student CorrectionModel list stored in SharePrefUtil under the current
 * prikey, and shows a grid of students colored by checked and online state. Submissions come in
 * through onMessage code "61" and the onCommitAnswer callback, are scored against the shared
 * QuestionTypeModel list and are stored as AnswerDbModel rows through DbUtil. Ending the session
 * computes per-question rates, replaces the prikey's AnalysisDbModel, writes the correction list
 * to a JSON file, sends a socket command and opens TeachingQuestionsAnalysisActivity; cancelling
 * instead deletes the rows matching the current questions. Database and preference work runs on
 * Schedulers.io, results come back on the main thread, and shared lists are guarded by the
 * activity's own monitor.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingCollectErrorAnswerFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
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
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.DTQTouPingModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.RepeatReceiveQuestion;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.response.YiChangNameModel;
import fentalia.commonmodule.widget.AutoScaleTextView;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers the activity under this route path, so it can be opened by path as well as by class.
 */
@Route(path = "/teach/TeachingAnswerActivity")
public class TeachingAnswerActivity extends BaseActivity implements View.OnClickListener, StudentOnLineUtils.StudentCommitAnswerInterface, StudentOnLineUtils.StudentStatusChangeInterface {

    private TextView titleText, titleEndText;
    private RelativeLayout returnLayout;
    private TextView timerText;
    private Button rosterButton;
    private Button collectButton, lookButton;
    /**
     * 开始结束答题
     */
    private Button startEndButton;

    private RecyclerView recyclerView;
    private RxTimerManager timerManager;
    /**
     * priKey comes from the "pri_key" extra and is used for ResourceModel lookups and analysis
     * extras; the prikey that keys preferences, answers and analyses is read separately from
     * SaveOrUpdateQuestionAndAnalysisUtil each time.
     */
    private String priKey, title, titleEnd;
    /**
     * Defaults to -1 when the extra is absent; -1 matches none of the ids tested in
     * isObjectiveMode, so such a session scores nothing and gets empty scores.
     */
    private int moduleId;
    private GridLayoutManager layoutManager;
    private BaseAdapter studentAdapter;
    private DragFloatActionButton moreTaskButton;
    private TextView commitCountText;
    private TextView uncommitCountText;
    /**
     * Sorted copy of the roster; the adapter reads names and flags by position from this list, so
     * any re-sort must be followed by notifyDataSetChanged, as refreshStatus does.
     */
    private List<StudentDbModel> students;
    /**
     * Passed as the timer's maximum in startTimer; it only bounds how long the session timer can
     * run.
     */
    private int maxStudentCount = 100000000;
    /**
     * Created when the activity is constructed, so its runnables, posted by refreshStatus from any
     * thread, run on the thread that built the activity.
     */
    private Handler handler = new Handler();
    /**
     * Set before a report is built; while true, onCommitAnswer ignores further submissions. The
     * generateReport error path sets it back to false.
     */
    private boolean isReporting = false;
    /**
     * Gate for navigateToAnalysis; set only after uploadCorrections finishes, so the analysis
     * screen opens only once the report data exists.
     */
    private boolean isReadyToNavigate = false;
    /**
     * Rows from the most recent call to saveAnswerForStudent or saveAnswerBySequence; each call
     * replaces the list, so it holds only the last student's answers.
     */
    public List<AnswerDbModel> answerDbModels;
    /**
     * Filled from ResourceModel.getLocal_path when moduleId is 14 and passed as "filePath" to the
     * analysis screen; it stays empty for other modules.
     */
    private String localPath = "";
    /**
     * 记录已提交数量
     */
    private int submitCount = 0;

    /**
     * 是否是收取状态true:收取false:再次收取
     */
    private boolean canCollect = true;
    /**
     * 学号异常以学号为key
     */
    private Map<String, YiChangNameModel> abnormalNameMap = new HashMap<>();
    /**
     * 未交学生清单
     */
    private List<StudentDbModel> unsubmittedStudents = new ArrayList<>();
    /**
     * Taken from the "cmd" extra; the value "3" switches both onMessage and onCommitAnswer to
     * matching by sequence number (ONumber) instead of by kid.
     */
    private String commandType = "";
    /**
     * One record per student, persisted under the current prikey after every change so other
     * screens and later sessions see the same list; event 340 reloads it from preferences.
     */
    private List<CorrectionModel> correctionModels;
    /**
     * Checked before the automatic report that runs once every student has submitted; event 340
     * sets it back to false.
     */
    private boolean reportDone = false;
    /**
     * 是否是讲评答案
     */
    private boolean isJp = false;
    /**
     * 是否是名单投屏中
     */
    private boolean isRosterProjecting = false;
    /**
     * 是否是第一次讲评
     */
    private boolean isFirstLook = true;
    /**
     * Record of the student whose answer was saved last; it is assigned in the save methods.
     */
    private CorrectionModel currentCorrection = null;
    /**
     * Number of checked students, recalculated on each accepted submission; generateReport and
     * uploadCorrections take different branches when it is zero.
     */
    private int checkedCount = 0;
    /**
     * Sequence numbers already accepted in this session; a second sheet with the same number is
     * treated as a duplicate instead of being saved.
     */
    private List<String> scannedNumbers = new ArrayList<>();
    /**
     * Every accepted sheet in sequence mode, kept so that a later duplicate can also flag the
     * sheet that claimed the number first.
     */
    private List<CollectAnswerModel> scannedAnswers = new ArrayList<>();
    /**
     * Set by onNewIntent when the task had to be brought forward; onDestroy then brings the task
     * forward again.
     */
    private boolean shouldMoveToFront;

    @Override
    public int getLayoutId() {
        return R.layout.teach_answer_main;
    }

    @Override
    public void initViews() {
        // Binds every widget; initData and all click handlers use these fields, so this must run
        // before them.
        returnLayout = findView(R.id.ll_return);
        titleText = findView(R.id.tv_title);
        timerText = findView(R.id.tv_jishi);
        commitCountText = findView(R.id.tv_commitstudents);
        uncommitCountText = findView(R.id.tv_uncommitstudent);
        rosterButton = findView(R.id.btn_mingdan);
        startEndButton = findView(R.id.button_start_end);
        collectButton = findView(R.id.button_shouqu);
        lookButton = findView(R.id.button_look);
        recyclerView = findView(R.id.recycleview);
        moreTaskButton = findView(R.id.btn_more_task);
        titleEndText = findView(R.id.tv_title_end);


    }

    @Override
    public void initData() {
        // Registers for socket messages and EventBus events; onDestroy removes both registrations,
        // and reset clears whatever state the shared StudentOnLineUtils kept from an earlier
        // session.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        StudentOnLineUtils.getInstance().reset();

        returnLayout.setOnClickListener(this);
        rosterButton.setOnClickListener(this);
        startEndButton.setOnClickListener(this);

        collectButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        moreTaskButton.setOnClickListener(this);

        // Reads the session parameters from the launching intent; title and titleEnd are shown at
        // once, and title is later extended with a stage label and time when a report is built.
        priKey = getIntent().getStringExtra("pri_key");
        title = getIntent().getStringExtra("title");
        titleEnd = getIntent().getStringExtra("title_end");
        titleText.setText(title);
        titleEndText.setText(titleEnd);
        moduleId = getIntent().getIntExtra("module_id", -1);
        commandType = getIntent().getStringExtra("cmd");

        // Sessions without the isJP flag show the collect and look buttons, hide the roster
        // button, and send flag "1" at once; onDestroy sends flag "0" to match.
        isJp = getIntent().getBooleanExtra("isJP", false);
        if (!isJp) {
            isFirstLook = false;
            rosterButton.setVisibility(View.GONE);
            lookButton.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            sendFlagCommand("1");
        } else {
            isFirstLook = true;
            rosterButton.setVisibility(View.VISIBLE);
            lookButton.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
        }

        // Subscribes to StudentOnLineUtils so that submissions reach onCommitAnswer and status
        // changes reach onStatusUpdated; the status listener is removed again in onDestroy.
        StudentOnLineUtils.getInstance().setCommitAnswerListener((StudentOnLineUtils.StudentCommitAnswerInterface) this);
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        // Both lists are new ArrayLists over the same StudentDbModel objects, so sorting students
        // or removing from unsubmittedStudents leaves the other list and the utility's own list in
        // their order.
        students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
        unsubmittedStudents = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
        // Sorts before the adapter is built, so the grid first appears with checked students
        // first, then online ones, then by ascending numeric kid.
        Collections.sort(students, new IndexComparator());

        // Runs last because it needs the sorted students list and the module settings read above.
        loadCorrections();


    }

    /**
     * Prepares the correction list on an io thread; both outcomes then build the student grid and
     * hide the loading indicator, so the screen opens even when the preference read fails.
     */
    private void loadCorrections() {
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    correctionModels = new ArrayList<>();
                    // Reads the list stored under the current prikey; if nothing is stored, the
                    // list stays empty and a fresh one is built below.
                    if (SharePrefUtil.getObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()) != null) {
                        correctionModels.addAll((List<CorrectionModel>) SharePrefUtil.getObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    }
                    // First run for this prikey: one record per student in roster order, with
                    // commit, correction and download false, online copied from the student and
                    // kaoShi set from isObjectiveMode.
                    if (correctionModels == null || correctionModels.isEmpty()) {
                        correctionModels = new ArrayList<>();
                        for (StudentDbModel studentDbModel : students) {
                            CorrectionModel correctionModel = new CorrectionModel();
                            correctionModel.setName(studentDbModel.getName());
                            correctionModel.setCommit(false);
                            correctionModel.setKaoShi(isObjectiveMode());
                            correctionModel.setCorrection(false);
                            correctionModel.setKid(studentDbModel.getKid());
                            correctionModel.setDownload(false);
                            correctionModel.setOnline(studentDbModel.isOnline());
                            correctionModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                            correctionModels.add(correctionModel);
                        }
                        // Sorts and writes the new list back, so the next read of this prikey
                        // takes the else branch.
                        Collections.sort(correctionModels, new CorrectionIndexComparator());
                        SharePrefUtil.putObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
                        e.onSuccess("success");
                    } else {
                        // Existing list: every record's commit flag is reset, and detail entries
                        // whose uuid belongs to a question in the current set are dropped, so
                        // answers to these questions are gathered again from scratch.
                        List<QuestionDbModel> questionDbModels = new ArrayList<>();
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().isEmpty()) {
                            questionDbModels.addAll(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions());
                        }
                        for (int i = 0; i < correctionModels.size(); i++) {
                            correctionModels.get(i).setCommit(false);
                            if (correctionModels.get(i).getDetailBeans() != null) {
                                // Walks the detail list from the end so that removing index j does
                                // not shift entries not yet visited; with three entries and a
                                // match at index 1, index 0 is still checked next.
                                for (int j = correctionModels.get(i).getDetailBeans().size() - 1; j >= 0; j--) {
                                    for (QuestionDbModel questionDbModel : questionDbModels) {
                                        if (correctionModels.get(i).getDetailBeans().get(j).getUuid().equals(questionDbModel.getUuid())) {
                                            correctionModels.get(i).getDetailBeans().remove(j);
                                            break;
                                        }
                                    }
                                }
                                // A record left with no detail entries is replaced by a fresh one
                                // that keeps only name, kid and online state; records whose detail
                                // list was null stay as they were.
                                if (correctionModels.get(i).getDetailBeans() == null || correctionModels.get(i).getDetailBeans().isEmpty()) {
                                    CorrectionModel correctionModel = new CorrectionModel();
                                    correctionModel.setName(correctionModels.get(i).getName());
                                    correctionModel.setCommit(false);
                                    correctionModel.setKaoShi(isObjectiveMode());
                                    correctionModel.setCorrection(false);
                                    correctionModel.setKid(correctionModels.get(i).getKid());
                                    correctionModel.setDownload(false);
                                    correctionModel.setOnline(correctionModels.get(i).isOnline());
                                    correctionModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                                    correctionModels.set(i, correctionModel);
                                }
                            }
                            // Copies each student's current online flag onto the matching record
                            // by kid, so the comparator below sorts on live status.
                            for (StudentDbModel studentDbModel : students) {
                                if (studentDbModel.getKid().equals(correctionModels.get(i).getKid())) {
                                    correctionModels.get(i).setOnline(studentDbModel.isOnline());
                                    break;
                                }
                            }

                        }
                        Collections.sort(correctionModels, new CorrectionIndexComparator());
                        SharePrefUtil.putObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
                        e.onSuccess("success");
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        setupStudentAdapter();
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The grid is built on failure too, so the roster is still shown even if
                        // the correction list could not be prepared.
                        setupStudentAdapter();
                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                    }
                });


    }

    /**
     * Wraps the flag in a DTQTouPingModel inside a cmd 2 PadBasicModel and sends it with the
     * current objective-mode setting; send failures are only printed.
     */
    private void sendFlagCommand(String flag) {
        try {
            DTQTouPingModel flagModel = new DTQTouPingModel();
            flagModel.setFlag(flag);
            PadBasicModel<DTQTouPingModel> padModel = new PadBasicModel<>();
            padModel.setCmd(2);
            padModel.setData(flagModel);
            SocketJsonUtils.sendPadModel(padModel, isObjectiveMode());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onMessage(String name, String json) {
        super.onMessage(name, json);
        switch (name) {
            case "61":
                //回传
                CollectAnswerModel collectAnswerModel = CommUtils.getGson().fromJson(json, CollectAnswerModel.class);
                // In sequence mode a sheet with an ONumber is matched by that number through
                // setCheckedForSingleLogin, which also gets this activity; sheets without one, and
                // all sheets in other modes, are matched by kid.
                if (commandType.equals("3")) {
                    if (!TextUtils.isEmpty(collectAnswerModel.getONumber())) {
                        String sp = collectAnswerModel.getONumber();
                        submitCount += 1;
                        StudentOnLineUtils.getInstance().setCheckedForSingleLogin(sp, true, json, this);
                    } else {
                        String sp = collectAnswerModel.getKid();
                        submitCount += 1;
                        StudentOnLineUtils.getInstance().setCheckedByKid(sp, true, json);
                    }


                } else {
                    String sp = collectAnswerModel.getKid();
                    submitCount += 1;
                    StudentOnLineUtils.getInstance().setCheckedByKid(sp, true, json);
                }
                break;
        }
    }

    /**
     * The first call builds the adapter and grid; later calls only refresh it. Both end by
     * starting the session timer.
     */
    private void setupStudentAdapter() {
        if (studentAdapter == null) {
            // Counters start at zero submitted and the full roster unsubmitted; onCommitAnswer
            // updates them afterwards.
            commitCountText.setText("0");
            uncommitCountText.setText("" + students.size());
            studentAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    AutoScaleTextView mTextView = (AutoScaleTextView) holder.getView(R.id.tv_text);
                    RelativeLayout linearLayout = (RelativeLayout) holder.getView(R.id.linearlayout);
                    mTextView.setText(students.get(position).getName());
                    // Checked students get _62B4FB text and a stroked white card; unchecked
                    // students get a plain _F9F9F9 card, replaced by a stroked _e5e5e5 card with
                    // _888888 text when they are offline.
                    if (students.get(position).isChecked()) {
                        mTextView.setTextColor(getResources().getColor(R.color._62B4FB));
                        linearLayout.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._ffffff))
                                .setCornersRadius((float) DisplayUtil.dpToPx(TeachingAnswerActivity.this, 4.0F))
                                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                                .setStrokeWidth(1.0F)
                                .build());
                    } else {
                        //显示灰色
                        mTextView.setTextColor(getResources().getColor(R.color._333333));
                        linearLayout.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._F9F9F9))
                                .setCornersRadius((float) DisplayUtil.dpToPx(TeachingAnswerActivity.this, 4.0F))
                                .build());
                        if (!students.get(position).isOnline()) {
                            mTextView.setTextColor(getResources().getColor(R.color._888888));
                            linearLayout.setBackground(new DrawableCreator.Builder()
                                    .setSolidColor(getResources().getColor(R.color._e5e5e5))
                                    .setCornersRadius((float) DisplayUtil.dpToPx(TeachingAnswerActivity.this, 4.0F))
                                    .setStrokeColor(getResources().getColor(R.color._e5e5e5))
                                    .setStrokeWidth(1.0F)
                                    .build());
                        }

                    }

                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_student_recycleview_adapter;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // Item count follows the students list, which refreshStatus re-sorts under the
                    // activity lock before notifying.
                    return students.size();
                }
            };
            // The same CommUtils span count drives both the grid and the K12GridAutofitDecoration,
            // so columns and spacing stay in step.
            layoutManager = new GridLayoutManager(this, CommUtils.getSpanCount());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(studentAdapter);
            recyclerView.addItemDecoration(new K12GridAutofitDecoration(CommUtils.getSpanCount(), 15));
        } else {
            studentAdapter.notifyDataSetChanged();

        }
        // Each call replaces timerManager with a new timer; loadCorrections is the only caller and
        // runs once from initData.
        startTimer(maxStudentCount);
    }

    private void startTimer(int maxTime) {
        // Ticks are shown in timerText; the error and finish callbacks are left empty, so the
        // timer stops only through cancel in onDestroy or navigateToAnalysis.
        timerManager = new RxTimerManager(maxTime, false);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String timeString) {
                timerText.setText(timeString);
            }

            @Override
            public void onError(String errStr) {

            }

            @Override
            public void onFinish() {

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        try {
            // Builds a TouPingModel with cmd 1, empty name and types 0 inside a cmd 6
            // PadBasicModel and sends it through sendPadModelPlain, not sendPadModel; failures are
            // printed and teardown continues.
            TouPingModel touPingModel = new TouPingModel();
            touPingModel.setCmd(1);
            touPingModel.setName("");
            touPingModel.setTypes(0);

            PadBasicModel<TouPingModel> exitModel = new PadBasicModel<>();
            exitModel.setCmd(6);
            exitModel.setData(touPingModel);
            SocketJsonUtils.sendPadModelPlain(exitModel);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        sendFlagCommand("0");


        // These lists become null here, so nothing may run the sequence-mode or abnormal-name code
        // after destruction.
        if (scannedAnswers != null) {
            scannedAnswers.clear();
            scannedAnswers = null;
        }
        if (unsubmittedStudents != null) {
            unsubmittedStudents.clear();
            unsubmittedStudents = null;
        }
        if (scannedNumbers != null) {
            scannedNumbers.clear();
            scannedNumbers = null;
        }
        if (abnormalNameMap != null) {
            abnormalNameMap.clear();
            abnormalNameMap = null;
        }
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        StudentOnLineUtils.getInstance().reset();
        if (timerManager != null) {
            timerManager.cancel();
        }
        submitCount = 0;
        // Brings the task forward with MOVE_TASK_WITH_HOME when onNewIntent flagged it and this
        // activity is not the task root; this runs only on KITKAT and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (!this.isTaskRoot() && shouldMoveToFront) {
                ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(this.getTaskId(), android.app.ActivityManager.MOVE_TASK_WITH_HOME);
            }

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_return) {
            showCancelDialog();
        } else if (id == R.id.btn_mingdan) {
            //名单
            toggleRoster();
        } else if (id == R.id.button_start_end) {//结束答题
            // With zero received sheets the teacher must confirm; isReporting is set before the
            // dialog, so submissions arriving meanwhile are ignored. Declining runs cancelTask,
            // which ends the session instead of returning to it.
            if (submitCount == 0) {
                isReporting = true;
                K12AlertDialog.configureAndShow(this, "提示", "当前0人提交答案，是否生成分析报告？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestReport();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelTask();
                    }
                }).setCancelable(false);
            } else {
                requestReport();
            }
        } else if (id == R.id.button_shouqu) {
            // The first press sends the start command and then a repeat request for every
            // unchecked student, and relabels the button; later presses send only the repeat
            // request for students still unchecked.
            if (canCollect) {
                K12AlertDialog.showDialogWithPositiveText(this, "", "是否收取答案", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            canCollect = false;
                            sendStartCommand();
                            sendRepeatReceive();
                            collectButton.setText("再次收取");
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                            dialog.dismiss();
                        }
                    }
                });
            } else {//再次收取

                K12AlertDialog.showDialogWithPositiveText(this, "", "是否再次收取答案", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            sendRepeatReceive();
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                            dialog.dismiss();
                        }
                    }
                });
            }

        } else if (id == R.id.button_look) {
            // The first press launches TeachingDatiqiMainContentActivity with the session's
            // extras, and isFirstLook is cleared; later presses post event 344 and bring the
            // existing instance forward through REORDER_TO_FRONT.
            if (isFirstLook) {
                //讲评
                Intent intent = new Intent(TeachingAnswerActivity.this, TeachingDatiqiMainContentActivity.class);
                intent.putExtra("priKey", priKey);
                intent.putExtra("title", title);
                intent.putExtra("isJP", true);
                intent.putExtra("module_id", moduleId);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                isFirstLook = false;
            } else {
                EventBus.getDefault().post(new EventBusBundle(344));
                Intent intent = new Intent(TeachingAnswerActivity.this, TeachingDatiqiMainContentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                openIntent(intent);
            }
        } else if (id == R.id.btn_more_task) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // On a new intent, on KITKAT and later, a non-root activity brings its task forward and
        // records shouldMoveToFront, so onDestroy brings the task forward again when this screen
        // closes.
        super.onNewIntent(intent);
        if ((intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!this.isTaskRoot()) {
                    ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.moveTaskToFront(this.getTaskId(), android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                    shouldMoveToFront = true;
                }
            }
        }
    }

    /**
     * 名单显示
     */
    private void toggleRoster() {
        // Flips isRosterProjecting and swaps the button label between the two states; the toggle
        // sends no socket command here.
        try {
            if (isRosterProjecting) {
                //关闭投屏
                isRosterProjecting = false;
                rosterButton.setText("名单投屏");
            } else {
                //开启投屏
                isRosterProjecting = true;
                rosterButton.setText("关闭投屏");
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Gathers, on an io thread, the kids of every student not yet checked and hands them to
     * sendRepeat on the main thread; sendRepeat hides the loading indicator, and so does the error
     * path.
     */
    private void sendRepeatReceive() {
        showLoading();
        Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> e) {
                try {
                    List<String> uncommittedKids = new ArrayList<>();
                    for (StudentDbModel studentDbModel : students) {
                        if (!studentDbModel.isChecked()) {
                            uncommittedKids.add(studentDbModel.getKid());
                        }
                    }
                    e.onSuccess(uncommittedKids);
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
                    public void onSuccess(List<String> strings) {
                        sendRepeat(strings);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                    }
                });

    }


    /**
     * Sends a cmd 1 PadBasicModel whose RepeatReceiveQuestion lists the given kids; an empty list
     * is still sent. The loading indicator is hidden on both success and failure.
     */
    private void sendRepeat(List<String> strings) {
        try {
            PadBasicModel<RepeatReceiveQuestion> startModel = new PadBasicModel<>();
            startModel.setCmd(1);
            RepeatReceiveQuestion repeatReceiveQuestion = new RepeatReceiveQuestion();
            repeatReceiveQuestion.setKids(strings);
            startModel.setData(repeatReceiveQuestion);
            SocketJsonUtils.sendPadModel(startModel, isObjectiveMode());
            hideLoading();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            hideLoading();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * 展示取消答题
     */
    private void showCancelDialog() {
        // Confirming the dialog dismisses it and runs cancelTask; dismissing it leaves the session
        // running.
        K12AlertDialog.showDialog(this, "提示", "是否取消答题?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelTask();
            }
        });
    }


    /**
     * Cancels the session: strips the current questions' entries from the stored corrections,
     * saves them to a file, deletes the answer and question rows for the current questions, then
     * tells the server and closes.
     */
    private void cancelTask() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // If no list is stored under the prikey, the copy constructor throws
                    // NullPointerException; it is caught and reported through onError, which still
                    // sends the cancel command and finishes.
                    correctionModels = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    List<QuestionDbModel> questionDbModels = new ArrayList<>();
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().isEmpty()) {
                        questionDbModels.addAll(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions());
                    }
                    // Same stripping as loadCorrections: detail entries for current questions are
                    // removed from the end backwards, and a record left empty is replaced by a
                    // fresh one keeping name, kid and online.
                    if (questionDbModels != null && !questionDbModels.isEmpty()) {
                        for (int i = 0; i < correctionModels.size(); i++) {
                            if (correctionModels.get(i).getDetailBeans() != null) {
                                for (int j = correctionModels.get(i).getDetailBeans().size() - 1; j >= 0; j--) {
                                    for (QuestionDbModel questionDbModel : questionDbModels) {
                                        if (correctionModels.get(i).getDetailBeans().get(j).getUuid().equals(questionDbModel.getUuid())) {
                                            correctionModels.get(i).getDetailBeans().remove(j);
                                            break;
                                        }
                                    }
                                }
                                if (correctionModels.get(i).getDetailBeans() == null || correctionModels.get(i).getDetailBeans().isEmpty()) {
                                    CorrectionModel correctionModel = new CorrectionModel();
                                    correctionModel.setName(correctionModels.get(i).getName());
                                    correctionModel.setCommit(false);
                                    correctionModel.setKaoShi(isObjectiveMode());
                                    correctionModel.setCorrection(false);
                                    correctionModel.setKid(correctionModels.get(i).getKid());
                                    correctionModel.setDownload(false);
                                    correctionModel.setOnline(correctionModels.get(i).isOnline());
                                    correctionModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                                    correctionModels.set(i, correctionModel);
                                }
                            }

                        }
                    }
                    // Sorts each remaining detail list by numeric number and renumbers positions
                    // from 0, so with numbers 3, 1, 2 the entries end up as 1, 2, 3 at positions
                    // 0, 1, 2.
                    for (int i = 0; i < correctionModels.size(); i++) {
                        if (correctionModels.get(i).getDetailBeans() != null && !correctionModels.get(i).getDetailBeans().isEmpty()) {
                            Collections.sort(correctionModels.get(i).getDetailBeans(), new NumIndexComparator());
                            for (int j = 0; j < correctionModels.get(i).getDetailBeans().size(); j++) {
                                correctionModels.get(i).getDetailBeans().get(j).setPosition(j);
                            }
                        }
                    }

                    // When an analysis exists for the prikey, the list is written as JSON to a
                    // file named by the current time in the student directory, and the path is
                    // stored in reserve_4.
                    AnalysisDbModel dbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).unique();
                    if (dbModel != null) {
                        String json = CommUtils.getGson().toJson(correctionModels);
                        String path = FileHelper.getInstance().getStuDir() + "/";
                        String fileName = System.currentTimeMillis() + ".json";
                        writeTextFile(json, path, fileName);
                        dbModel.setReserve_4(path + fileName);
                        DbUtil.getAnalysisDbService().saveOrUpdate(Collections.singletonList(dbModel));
                    }

                    // Deletes only the prikey's answer rows whose uuid belongs to a current
                    // question, leaving answers to other questions under the same prikey in place.
                    List<AnswerDbModel> answerDbModels = new ArrayList<>();
                    List<AnswerDbModel> allAnswerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                    if (allAnswerDbModels != null && !allAnswerDbModels.isEmpty()) {
                        for (AnswerDbModel answerDbModel : allAnswerDbModels) {
                            for (QuestionDbModel questionDbModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                                if (answerDbModel.getUuid().equals(questionDbModel.getUuid())) {
                                    answerDbModels.add(answerDbModel);
                                    break;
                                }
                            }
                        }
                        DbUtil.getAnswerDbService().delete(answerDbModels);
                    }

                    // Likewise deletes the prikey's question rows that match the current question
                    // set by uuid.
                    List<QuestionDbModel> list = new ArrayList<>();
                    List<QuestionDbModel> allQuestionDbModel = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                    if (allQuestionDbModel != null && !allQuestionDbModel.isEmpty()) {
                        for (QuestionDbModel questionDbModel : allQuestionDbModel) {
                            for (QuestionDbModel questionDbModel1 : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                                if (questionDbModel.getUuid().equals(questionDbModel1.getUuid())) {
                                    list.add(questionDbModel);
                                    break;
                                }
                            }
                        }
                        DbUtil.getQuestionDbService().delete(list);
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        onCancelled(s);
                    }

                    // Sends a cmd 6 NewPadToServerModel with the title, course and null questions
                    // inside a cmd 0 wrapper, drops the answer field, posts event 345, closes
                    // TeachingDatiqiMainContentActivity when isJp is set, and finishes.
                    private void onCancelled(String s) {
                        try {
                            //取消答题
                            //发送取消任务
                            NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
                            newPadToServerModel.setCmd(6);
                            newPadToServerModel.setName(title);
                            newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                            newPadToServerModel.setQuestions(null);
                            PadBasicModel<NewPadToServerModel> startModel = new PadBasicModel<>();
                            startModel.setCmd(0);
                            startModel.setData(newPadToServerModel);
                            SocketJsonUtils.sendPadModel(startModel, isObjectiveMode());
                            if (answerDbModels != null && !answerDbModels.isEmpty()) {
                                answerDbModels.clear();
                                answerDbModels = null;
                            }
                            EventBus.getDefault().post(new EventBusBundle(345));
                            if (isJp) {
                                //直接回到首页
                                AppManager.getInstance().finishActivity(TeachingDatiqiMainContentActivity.class);
                            }
                            finish();

                        } catch (Exception ex) {
                            // A failure while notifying falls through to onError, which repeats
                            // the cancel command without closing the other activity.
                            onError(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        try {
                            //取消答题
                            //发送取消任务
                            NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
                            newPadToServerModel.setCmd(6);
                            newPadToServerModel.setName(title);
                            newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                            newPadToServerModel.setQuestions(null);
                            PadBasicModel<NewPadToServerModel> startModel = new PadBasicModel<>();
                            startModel.setCmd(0);
                            startModel.setData(newPadToServerModel);
                            SocketJsonUtils.sendPadModel(startModel, isObjectiveMode());
                            if (answerDbModels != null && !answerDbModels.isEmpty()) {
                                answerDbModels.clear();
                                answerDbModels = null;
                            }
                            EventBus.getDefault().post(new EventBusBundle(345));
                            finish();
                        } catch (Exception ex) {
                            onError(ex);
                        }
                    }
                });


    }

    /**
     * 发送开始答题的命令
     */
    private void sendStartCommand() {
        // Sends cmd 4 when the first shared question has type 1 or 2 and cmd 5 otherwise; an empty
        // question list throws on get(0), is printed, and no start command is sent.
        try {
            NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
            if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getType() == 1 || SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getType() == 2) {
                newPadToServerModel.setCmd(4);
            } else {
                newPadToServerModel.setCmd(5);
            }
            newPadToServerModel.setName(title);
            newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
            newPadToServerModel.setQuestions(null);
            PadBasicModel<NewPadToServerModel> startModel = new PadBasicModel<>();
            startModel.setCmd(0);
            startModel.setData(newPadToServerModel);
            //发送开始命令
            SocketJsonUtils.sendPadModel(startModel, isObjectiveMode());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onCommitAnswer(String answerJosn) {
        synchronized (this) {
            synchronized (this) {
                // Submissions that arrive once a report is under way are dropped, so scores and
                // rates are not changed while they are being computed.
                if (!isReporting) {
                    // Queues a re-sort and refresh of the grid; it runs later on the handler's
                    // thread under the same lock.
                    refreshStatus();
                    checkedCount = 0;
                    // Counts checked students in the roster rather than messages, so a repeated
                    // submission from one student does not raise the count.
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).isChecked()) {
                            checkedCount += 1;
                        }
                    }
                    int countNot = students.size() - checkedCount;
                    commitCountText.setText(checkedCount + "");
                    uncommitCountText.setText(countNot + "");
                    Logger.log("onCheckCount:" + checkedCount);
                    Logger.log("answer:" + answerJosn);
                    // The count is captured at this point because checkedCount is a field that
                    // later submissions overwrite before this callback's save completes.
                    int finalCheckedCount = checkedCount;
                    Single.create(new SingleOnSubscribe<String>() {
                        @Override
                        public void subscribe(SingleEmitter<String> e) {
                            try {
                                // Locks on the activity, the same monitor used by refreshStatus's
                                // runnable and the synchronized rate methods, so correctionModels
                                // is not re-sorted while a save walks it.
                                synchronized (TeachingAnswerActivity.this) {
                                    CollectAnswerModel collectAnswerModel = CommUtils.getGson().fromJson(answerJosn, CollectAnswerModel.class);
                                    // Sequence mode goes through number checks and duplicate
                                    // detection; other modes save directly by the sheet's kid.
                                    if (commandType.equals("3")) {
                                        processAnswerBySequence(collectAnswerModel);
                                    } else {
                                        saveAnswerForStudent(collectAnswerModel, collectAnswerModel.getKid());
                                    }
                                    e.onSuccess("success");
                                }

                            } catch (Exception ex) {
                                e.onError(ex);
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(String s) {
                                    onResult(s);
                                }

                                // When the captured count equals the roster size, for example 30
                                // of 30, a toast is shown and the report is requested unless
                                // reportDone is set.
                                private void onResult(String s) {
                                    Logger.log("学生答案存储成功");
                                    if (finalCheckedCount == students.size()) {
                                        showToast("所有学生都已提交");
                                        if (!reportDone) {
                                            requestReport();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideLoading();
                                    ThrowableExtension.printStackTrace(e);
                                    if (finalCheckedCount == students.size()) {
                                        showToast("所有学生都已提交");
                                        if (!reportDone) {
                                            requestReport();
                                        }
                                    }
                                }
                            });


                }
            }
        }

    }

    /**
     * Scores one student's sheet into the answer rows that already exist for that student, then
     * saves the rows and the updated correction list.
     */
    private void saveAnswerForStudent(CollectAnswerModel collectAnswerModel, String kid) {
        // Marks the student's correction record as corrected and committed by kid; with an unknown
        // kid no record changes and currentCorrection keeps its previous value.
        for (int i = 0; i < correctionModels.size(); i++) {
            if (kid.equals(correctionModels.get(i).getKid())) {
                correctionModels.get(i).setCorrection(true);
                correctionModels.get(i).setCommit(true);
                currentCorrection = correctionModels.get(i);
                break;
            }
        }
        // Loads the student's existing rows for this prikey, course and class; answers are written
        // into these rows, none are created, so rows must already exist.
        List<AnswerDbModel> allAnswerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(kid), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id())), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).build().list();
        answerDbModels = new ArrayList<>();
        // Matches rows to answers by uuid in the sheet's order; the loop below indexes rows by
        // answer index, so there must be at least one row per answer, or get(i) throws and the
        // save fails.
        for (int i = 0; i < collectAnswerModel.getAnswer().size(); i++) {
            for (int j = 0; j < allAnswerDbModels.size(); j++) {
                if (allAnswerDbModels.get(j).getUuid().equals(collectAnswerModel.getAnswer().get(i).getUuid())) {
                    answerDbModels.add(allAnswerDbModels.get(j));
                }
            }
        }
        List<AnswerDbModel> dbModels = new ArrayList<>();
        for (int i = 0; i < collectAnswerModel.getAnswer().size(); i++) {
            // Stamps each row with the session's class, module, book, course, prikey and student,
            // with node "-1" and the save time in reserve_1.
            answerDbModels.get(i).setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            answerDbModels.get(i).setUuid(collectAnswerModel.getAnswer().get(i).getUuid());
            answerDbModels.get(i).setModule_id(moduleId + "");
            answerDbModels.get(i).setBook_id(priKey);
            answerDbModels.get(i).setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
            answerDbModels.get(i).setNode_id("-1");
            answerDbModels.get(i).setReserve_1(System.currentTimeMillis() + "");
            answerDbModels.get(i).setRight(collectAnswerModel.getAnswer().get(i).getRight());
            answerDbModels.get(i).setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            answerDbModels.get(i).setStudent_id(kid);
            answerDbModels.get(i).setPath("");
            // For right value 2 the sheet's zip package name goes into reserve_3 and, when
            // present, into stu_answer; otherwise a non-empty option is stored and a blank option
            // leaves the old stu_answer in place.
            if (collectAnswerModel.getAnswer().get(i).getRight() == 2) {
                answerDbModels.get(i).setReserve_3(collectAnswerModel.getZipPackageName());
            }
            if (collectAnswerModel.getAnswer().get(i).getRight() != 2) {
                if (!collectAnswerModel.getAnswer().get(i).getOption().equals("") && !collectAnswerModel.getAnswer().get(i).getOption().isEmpty()) {
                    answerDbModels.get(i).setStu_answer(collectAnswerModel.getAnswer().get(i).getOption());
                }
            } else {
                if (!TextUtils.isEmpty(collectAnswerModel.getZipPackageName())) {
                    answerDbModels.get(i).setStu_answer(collectAnswerModel.getZipPackageName());
                } else {
                    answerDbModels.get(i).setStu_answer("");
                }
            }
            // Finds the question type by uuid; a uuid missing from getQuestionTypes leaves it null
            // and the next line throws, failing the whole save.
            QuestionTypeModel questionTypeModel = null;
            for (QuestionTypeModel typeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
                if (typeModel.getUuid().equals(answerDbModels.get(i).getUuid())) {
                    questionTypeModel = typeModel;
                    break;
                }
            }
            // Types other than 1 and 2 also keep the right value as text in reserve_2.
            if (questionTypeModel.getType() != 1 && questionTypeModel.getType() != 2) {
                answerDbModels.get(i).setReserve_2(answerDbModels.get(i).getRight() + "");
            }
            // Commas are removed so "A,C" becomes "AC" for letter comparison; in objective mode a
            // numeric reply keeps its decimal point, since only commas are removed.
            String stuAnswer = collectAnswerModel.getAnswer().get(i).getOption().replace(",", "");
            // Outside objective mode, for types other than 1 and 2, any reply but "Y" is reduced
            // to "N"; in that mode the score is empty regardless.
            if (!isObjectiveMode() && questionTypeModel.getType() != 1 && questionTypeModel.getType() != 2) {
                if (stuAnswer.equals("Y")) {
                } else {
                    stuAnswer = "N";
                }
            }
            String qtmAnswer = "";
            // Commas are removed from the key only for types 1 and 2; other keys are kept as
            // stored.
            if (questionTypeModel.getType() == 1 || questionTypeModel.getType() == 2) {
                qtmAnswer = questionTypeModel.getAnswer().replace(",", "");
            } else {
                qtmAnswer = questionTypeModel.getAnswer();
            }
            String finalScore = "";
            // Scores are computed only in objective mode; otherwise the row gets an empty score,
            // which computeSubjectiveRate skips.
            if (isObjectiveMode()) {
                if (questionTypeModel.getType() == 1) {
                    //多选题详细情况下一次进行打分处理
                    if (qtmAnswer.length() > 1) {
                        if (TextUtils.isEmpty(stuAnswer)) {
                            finalScore = "0.0";
                        } else {
                            int temp = compareMultiAnswer(qtmAnswer, stuAnswer);
                            if (temp == 0) {
                                finalScore = questionTypeModel.getScore();
                            } else if (temp == 1) {
                                finalScore = questionTypeModel.getMissingScore();
                            } else {
                                finalScore = "0.0";
                            }
                        }
                    } else {
                        // A one-letter type 1 key needs an exact match and gives the score through
                        // formatScore, so "2" is stored as "2.0".
                        if (stuAnswer.equals(qtmAnswer)) {
                            finalScore = formatScore(questionTypeModel.getScore());
                        } else {
                            finalScore = "0.0";
                        }
                    }
                } else if (questionTypeModel.getType() == 2) {
                    // Type 2 compares the reply with the digit that isAnswerMatch maps the key to:
                    // key "A" accepts the reply "1" but not "A".
                    if (isAnswerMatch(stuAnswer, qtmAnswer) == 1) {
                        finalScore = formatScore(questionTypeModel.getScore());
                    } else {
                        finalScore = "0.0";
                    }
                } else {
                    // Other types: "Y" gives the full score, "N" or empty gives "0.0", and any
                    // other reply is read as a number and capped at the full score. With full
                    // score "5", reply "7" gives "5.0", "3" gives "3.0" and "0" gives "0".
                    if (stuAnswer.equals("Y")) {
                        finalScore = questionTypeModel.getScore();
                    } else {
                        if (stuAnswer.equals("N") || stuAnswer.equals("")) {
                            finalScore = "0.0";
                        } else {
                            if (!TextUtils.isEmpty(stuAnswer) && !TextUtils.isEmpty(questionTypeModel.getScore())) {
                                // A reply that is not a number throws NumberFormatException here,
                                // and the sheet's save fails.
                                float inputScore = Float.parseFloat(stuAnswer);
                                float fullScore = Float.parseFloat(questionTypeModel.getScore());
                                if (inputScore == 0) {
                                    finalScore = "0";
                                } else if (inputScore == fullScore) {
                                    finalScore = String.valueOf(fullScore);
                                } else if (inputScore > fullScore) {
                                    finalScore = String.valueOf(fullScore);
                                } else {
                                    finalScore = String.valueOf(inputScore);
                                }
                            } else {
                                finalScore = "0.0";
                            }
                        }
                    }
                }
            } else {
                finalScore = "";
            }
            answerDbModels.get(i).setScore(finalScore);
        }
        // Saves every row of this sheet, then persists the updated correction list under the
        // prikey so it survives the session.
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
        SharePrefUtil.putObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
    }

    /**
     * 处理按学号回传的答案
     */
    private void processAnswerBySequence(CollectAnswerModel collectAnswerModel) {
        if (!TextUtils.isEmpty(collectAnswerModel.getONumber())) {
            String number;
            if (collectAnswerModel.getSNumber().equals(collectAnswerModel.getONumber())) {
                //不是被修改过的，直接查询
                number = collectAnswerModel.getSNumber();
            } else {
                //如果有原有学号存在,那么证明是修改过学号的
                number = collectAnswerModel.getONumber();
            }
            //先判断是否存在此学号
            if (hasSequence(number)) {
                //是否已包含此学号
                if (!scannedNumbers.contains(number)) {
                    // First use of the number: keep the sheet for later duplicate checks, take the
                    // student off the unsubmitted list, remember the number, find the student's
                    // kid and save.
                    scannedAnswers.add(collectAnswerModel);
                    unsubmittedStudents.remove(getStudentBySequence(number));
                    scannedNumbers.add(number);
                    String kid = "";
                    for (StudentDbModel studentDbModel : students) {
                        if (studentDbModel.getSequence_no().equals(number)) {
                            kid = studentDbModel.getKid();
                            break;
                        }
                    }
                    saveAnswerForStudent(collectAnswerModel, kid);
                } else {
                    //如果已经扫描过了,那么加入到学号异常列表
                    YiChangNameModel yiChangNameModel = new YiChangNameModel();
                    yiChangNameModel.setNumber(number);
                    yiChangNameModel.setBei_pi_gai_ren(getNameBySequence(collectAnswerModel.getONumber()));
                    yiChangNameModel.setPi_gai_ren(getNameBySequence(collectAnswerModel.getSNumber()));
                    yiChangNameModel.setReson("重复学号");
                    yiChangNameModel.setPadMode(collectAnswerModel);
                    yiChangNameModel.setBeforeNumber(number);
                    abnormalNameMap.put(collectAnswerModel.getSNumber(), yiChangNameModel);
                    //重复学号时,将未交当前学生的名称加入未交学生列表
                    if (isUnsubmittedSequence(number)) {
                        StudentDbModel studentDbModel = getStudentBySequence(number);
                        unsubmittedStudents.add(studentDbModel);
                    }
                    //将与此学号冲突的学生学号也置为异常
                    for (int i = 0; i < scannedAnswers.size(); i++) {
                        if (scannedAnswers.get(i).getONumber().equals(number)) {
                            YiChangNameModel yiChangNameModel1 = new YiChangNameModel();
                            yiChangNameModel1.setNumber(number);
                            yiChangNameModel1.setBei_pi_gai_ren(getNameBySequence(scannedAnswers.get(i).getONumber()));
                            yiChangNameModel1.setPi_gai_ren(getNameBySequence(scannedAnswers.get(i).getSNumber()));
                            yiChangNameModel1.setReson("重复学号");
                            yiChangNameModel1.setBeforeNumber(number);
                            yiChangNameModel1.setPadMode(scannedAnswers.get(i));
                            abnormalNameMap.put(scannedAnswers.get(i).getSNumber(), yiChangNameModel1);
                        }
                    }

                }
            } else {
                //不存在此学号时
                YiChangNameModel yiChangNameModel = new YiChangNameModel();
                yiChangNameModel.setNumber(number);
                yiChangNameModel.setBeforeNumber(number);
                yiChangNameModel.setBei_pi_gai_ren("--");
                yiChangNameModel.setPi_gai_ren(getNameBySequence(collectAnswerModel.getSNumber()));
                yiChangNameModel.setReson("学号不存在");
                yiChangNameModel.setPadMode(collectAnswerModel);
                abnormalNameMap.put(collectAnswerModel.getSNumber(), yiChangNameModel);
            }
        } else {
            // Sheets without an ONumber fall back to the kid they carry.
            saveAnswerForStudent(collectAnswerModel, collectAnswerModel.getKid());
        }


    }

    /**
     * 是否是未交试卷的学生
     */
    private boolean isUnsubmittedSequence(String number) {
        // Returns false when an unsubmitted student carries the number and true otherwise,
        // including when the list is null or empty: with unsubmitted numbers "3" and "7", "7"
        // gives false and "5" gives true.
        boolean result = true;
        if (unsubmittedStudents != null && !unsubmittedStudents.isEmpty()) {
            for (StudentDbModel studentDbModel : unsubmittedStudents) {
                if (studentDbModel.getSequence_no().equals(number)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Linear search of the roster by sequence number; an empty or null roster gives false.
     */
    public boolean hasSequence(String sequence) {
        boolean result = false;
        if (students == null || students.size() == 0) {
            result = false;
        } else {
            for (StudentDbModel studentDbModel : students) {
                if (studentDbModel.getSequence_no().equals(sequence)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private String getNameBySequence(String sequence) {
        // Returns the matching student's name, or "--" when the roster is empty or nothing
        // matches.
        String result = "--";
        if (students == null || students.size() == 0) {
            result = "--";
        } else {
            for (StudentDbModel studentDbModel : students) {
                if (studentDbModel.getSequence_no().equals(sequence)) {
                    result = studentDbModel.getName();
                    break;
                }
            }
        }
        return result;
    }

    private StudentDbModel getStudentBySequence(String sequence) {
        // Returns the matching student or null; passing null to unsubmittedStudents.remove then
        // changes nothing unless the list holds a null.
        StudentDbModel result = null;
        if (students == null || students.size() == 0) {
            result = null;
        } else {
            for (StudentDbModel studentDbModel : students) {
                if (studentDbModel.getSequence_no().equals(sequence)) {
                    result = studentDbModel;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onStatusUpdated() {
        // A roster status change only re-sorts and redraws; it does not change the submission
        // counts.
        refreshStatus();
    }

    private void requestReport() {
        // Single entry point for building the report, used by the end button, the zero-submission
        // dialog, the all-submitted check and the abnormal dialog's cancel.
        generateReport();
    }

    /**
     * 生成分析报告
     */
    private void generateReport() {
        // Abnormal entries must be resolved first: a non-empty map opens the dialog instead, and
        // its cancel path sets the map to null so the next call goes ahead.
        if (abnormalNameMap == null || abnormalNameMap.size() == 0) {
            isReporting = true;
            showLoading();
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> e) {
                    try {
                        // With submissions, the last sheet's rows are saved again; with none, this
                        // class's answer rows for the current questions are deleted, so an empty
                        // session leaves no stale answers behind.
                        if (checkedCount > 0) {
                            if (answerDbModels != null && !answerDbModels.isEmpty()) {
                                DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
                            }
                        } else {
                            List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id())), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).build().list();
                            if (answerDbModels != null && !answerDbModels.isEmpty()) {
                                List<AnswerDbModel> list = new ArrayList<>();
                                for (AnswerDbModel answerDbModel : answerDbModels) {
                                    for (QuestionDbModel questionDbModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                                        if (answerDbModel.getUuid().equals(questionDbModel.getUuid())) {
                                            list.add(answerDbModel);
                                            break;
                                        }
                                    }
                                }
                                DbUtil.getAnswerDbService().delete(list);
                            }
                        }
                        // Computes one rate per question type. Module 14 takes its mode from the
                        // ResourceModel as isObjectiveMode does; elsewhere objective mode uses the
                        // score-averaging computeSubjectiveRate and the rest use the right-count
                        // computeObjectiveRate.
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() != null && SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size() != 0) {
                            for (int i = 0; i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); i++) {
                                if (moduleId == 14) {
                                    // The ResourceModel is read again for every question, and
                                    // localPath is filled from it for the analysis screen.
                                    ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(priKey), new WhereCondition[0]).unique();
                                    localPath = resourceModel.getLocal_path();
                                    if (resourceModel.getExam_type() != null && resourceModel.getExam_type() == 1) {
                                        computeSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                    } else {
                                        if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                            computeObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                        } else {
                                            if (resourceModel.getReserve_5().equals("1")) {
                                                computeSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                            } else {
                                                computeObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                            }
                                        }
                                    }
                                } else {
                                    if (isObjectiveMode()) {
                                        computeSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                    } else {
                                        computeObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                    }
                                }

                            }
                        }
                        // Any analysis already stored under the prikey is deleted before the new
                        // one is inserted, so each prikey keeps a single analysis row.
                        List<AnalysisDbModel> existingAnalyses = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                        if (existingAnalyses.size() > 0) {
                            Logger.log("习题包重复，覆盖入库");
                            List<AnalysisDbModel> analysisDbModels = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                            DbUtil.getAnalysisDbService().delete(analysisDbModels);
                        }
                        List<AnalysisDbModel> list = new ArrayList<>();
                        String stageSubject = "";
                        List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                        // The label comes from the first stored question: types 1 and 2 give the
                        // first label, anything else the second, and no questions give an empty
                        // label.
                        if (questionDbModels != null && questionDbModels.size() != 0) {
                            if (questionDbModels.get(0).getType() == 1 || questionDbModels.get(0).getType() == 2) {
                                stageSubject = "客观题 ";
                            } else {
                                stageSubject = "主观题 ";
                            }
                        } else {
                            stageSubject = "";
                        }

                        Long time = System.currentTimeMillis();
                        // title itself is extended, for example "Unit 3" becomes "Unit 3 " plus
                        // the label and the time as HH:mm; the cmd 6 message and the analysis
                        // screen then use the longer title.
                        title = title + " " + stageSubject + CommUtils.formatTime(time, new SimpleDateFormat("HH:mm"));
                        // The analysis row gets book and node "-1", the current course, class and
                        // prikey, the creation time in milliseconds, and have_upload false.
                        AnalysisDbModel analysisDbModel = new AnalysisDbModel();
                        analysisDbModel.setName(title);
                        analysisDbModel.setResource_uuid(priKey);
                        analysisDbModel.setBook_id("-1");
                        analysisDbModel.setNode_id("-1");
                        analysisDbModel.setModule_id(moduleId + "");
                        analysisDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                        analysisDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                        analysisDbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                        analysisDbModel.setCreate_time(time + "");
                        analysisDbModel.setHave_upload(false);
                        analysisDbModel.setReserve_1("");
                        analysisDbModel.setReserve_2(1 + "");
                        analysisDbModel.setReserve_5("0");
                        list.add(analysisDbModel);
                        DbUtil.getAnalysisDbService().saveOrUpdate(list);
                        e.onSuccess("success");
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            onResult(s);
                        }

                        private void onResult(String s) {
                            // Passing true lets uploadCorrections strip the current questions'
                            // entries when nobody submitted.
                            uploadCorrections(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ThrowableExtension.printStackTrace(e);
                            isReporting = false;
                            hideLoading();
                        }
                    });
        } else {
            //展示异常名单
            showCollectErrorDialog();
        }
    }

    /**
     * Prepares the stored corrections for the analysis screen, writes them to a file if the
     * analysis has none yet, then sends cmd 6 and navigates, on both success and failure.
     */
    private void uploadCorrections(boolean isCanCancel) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // Reloaded from preferences, so this works from what saveAnswerForStudent last
                    // persisted rather than from the in-memory list.
                    correctionModels = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    // Only an empty session on the generateReport path strips the current
                    // questions' detail entries, as cancelTask does; the abnormal-names path
                    // passes false and keeps them.
                    if (checkedCount == 0 && isCanCancel) {
                        List<QuestionDbModel> questionDbModels = new ArrayList<>();
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().isEmpty()) {
                            questionDbModels.addAll(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions());
                        }
                        if (questionDbModels != null && !questionDbModels.isEmpty()) {
                            for (int i = 0; i < correctionModels.size(); i++) {
                                if (correctionModels.get(i).getDetailBeans() != null) {
                                    for (int j = correctionModels.get(i).getDetailBeans().size() - 1; j >= 0; j--) {
                                        for (QuestionDbModel questionDbModel : questionDbModels) {
                                            if (correctionModels.get(i).getDetailBeans().get(j).getUuid().equals(questionDbModel.getUuid())) {
                                                correctionModels.get(i).getDetailBeans().remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    if (correctionModels.get(i).getDetailBeans() == null || correctionModels.get(i).getDetailBeans().isEmpty()) {
                                        CorrectionModel correctionModel = new CorrectionModel();
                                        correctionModel.setName(correctionModels.get(i).getName());
                                        correctionModel.setCommit(false);
                                        correctionModel.setKaoShi(isObjectiveMode());
                                        correctionModel.setCorrection(false);
                                        correctionModel.setKid(correctionModels.get(i).getKid());
                                        correctionModel.setDownload(false);
                                        correctionModel.setOnline(correctionModels.get(i).isOnline());
                                        correctionModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                                        correctionModels.set(i, correctionModel);
                                    }
                                }

                            }
                        }
                    }
                    for (int i = 0; i < correctionModels.size(); i++) {
                        if (correctionModels.get(i).getDetailBeans() != null && !correctionModels.get(i).getDetailBeans().isEmpty()) {
                            Collections.sort(correctionModels.get(i).getDetailBeans(), new NumIndexComparator());
                            for (int j = 0; j < correctionModels.get(i).getDetailBeans().size(); j++) {
                                correctionModels.get(i).getDetailBeans().get(j).setPosition(j);
                            }
                        }
                    }

                    AnalysisDbModel dbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).unique();
                    // The file is written only when the analysis has no reserve_4 path yet;
                    // generateReport and applyAbnormalNames have just inserted a fresh row, so
                    // after them this holds.
                    if (dbModel != null && TextUtils.isEmpty(dbModel.getReserve_4())) {
                        String json = CommUtils.getGson().toJson(correctionModels);
                        String path = FileHelper.getInstance().getStuDir() + "/";
                        String fileName = System.currentTimeMillis() + ".json";
                        writeTextFile(json, path, fileName);
                        dbModel.setReserve_4(path + fileName);
                        DbUtil.getAnalysisDbService().saveOrUpdate(Collections.singletonList(dbModel));
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        onResult(s);
                    }

                    private void onResult(String s) {
                        // Tells the server the report was built locally (cmd 6 with the extended
                        // title and course, wrapped in cmd 0), then opens the navigation gate and
                        // leaves for the analysis screen.
                        try {
                            //发送本地生成分析报告
                            NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
                            newPadToServerModel.setCmd(6);
                            newPadToServerModel.setName(title);
                            newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                            PadBasicModel<NewPadToServerModel> startModel = new PadBasicModel<>();
                            startModel.setCmd(0);
                            startModel.setData(newPadToServerModel);
                            SocketJsonUtils.sendPadModel(startModel, isObjectiveMode());
                            isReadyToNavigate = true;
                            navigateToAnalysis();

                        } catch (Exception ex) {
                            onError(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        try {
                            //发送本地生成分析报告
                            NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
                            newPadToServerModel.setCmd(6);
                            newPadToServerModel.setName(title);
                            newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                            PadBasicModel<NewPadToServerModel> startModel = new PadBasicModel<>();
                            startModel.setCmd(0);
                            startModel.setData(newPadToServerModel);
                            SocketJsonUtils.sendPadModel(startModel, isObjectiveMode());
                            isReadyToNavigate = true;
                            navigateToAnalysis();

                        } catch (Exception ex) {
                            onError(ex);
                        }
                    }
                });
    }

    /**
     * Creates one directory level with mkdir, so the parent of filePath must already exist; the
     * JSON is written with the platform default charset and replaces any earlier content.
     */
    private void writeTextFile(String json, String filePath, String fileName) throws IOException {
        //生成文件夹之后，再生成文件，不然会出错
        File path = new File(filePath);
        if (!path.exists()) {
            //文件夹不存在
            path.mkdir();//创建文件夹
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(json.getBytes());
        stream.flush();
        stream.close();
    }

    private void showCollectErrorDialog() {
        // Passes a copy of the abnormal entries and the live unsubmitted list; confirm hands back
        // the entries the teacher returns, and cancel discards them all.
        final TeachingCollectErrorAnswerFragment answerFragment = TeachingCollectErrorAnswerFragment.newInstance(new ArrayList<>(abnormalNameMap.values()), unsubmittedStudents);
        answerFragment.show(getSupportFragmentManager(), "dialog");
        answerFragment.setCallBack(new TeachingCollectErrorAnswerFragment.ConformCallBack() {
            @Override
            public void onConfirm(List<YiChangNameModel> list) {
                answerFragment.dismiss();
                //分析异常名单
                applyAbnormalNames(list);
            }

            @Override
            public void onCancel() {
                // Dropping the map lets the next generateReport pass its null check and build the
                // report without the abnormal sheets.
                if (abnormalNameMap != null) {
                    abnormalNameMap.clear();
                    abnormalNameMap = null;
                }
                answerFragment.dismiss();
                requestReport();
            }
        });

    }

    /**
     * Saves each returned abnormal sheet under the number now in its entry, then rebuilds rates
     * and the analysis row as generateReport does, and finishes through uploadCorrections(false).
     */
    private void applyAbnormalNames(List<YiChangNameModel> list) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                try {
                    for (YiChangNameModel yiChangNameModel : list) {
                        // Each entry's number picks the student whose rows receive the sheet; a
                        // number that matches no student gives kid "" and no rows, so get(i)
                        // throws and the whole step stops at onError.
                        saveAnswerBySequence(yiChangNameModel.getPadMode(), yiChangNameModel.getNumber());
                    }
                    {
                        // Saves again the rows of the last sheet processed, the only ones
                        // answerDbModels still holds.
                        if (answerDbModels != null && !answerDbModels.isEmpty()) {
                            DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
                        }

                    }
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() != null && SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size() != 0) {
                        for (int i = 0; i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); i++) {
                            if (moduleId == 14) {
                                ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(priKey), new WhereCondition[0]).unique();
                                localPath = resourceModel.getLocal_path();
                                if (resourceModel.getExam_type() != null && resourceModel.getExam_type() == 1) {
                                    computeSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                } else {
                                    if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                        computeObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                    } else {
                                        if (resourceModel.getReserve_5().equals("1")) {
                                            computeSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                        } else {
                                            computeObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                        }
                                    }
                                }
                            } else {
                                if (isObjectiveMode()) {
                                    computeSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                } else {
                                    computeObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                }
                            }

                        }
                    }
                    List<AnalysisDbModel> existingAnalyses = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                    if (existingAnalyses.size() > 0) {
                        Logger.log("习题包重复，覆盖入库");
                        List<AnalysisDbModel> analysisDbModels = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                        DbUtil.getAnalysisDbService().delete(analysisDbModels);
                    }
                    List<AnalysisDbModel> dbModels = new ArrayList<>();
                    String stageSubject = "";
                    List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).build().list();
                    if (questionDbModels != null && questionDbModels.size() != 0) {
                        if (questionDbModels.get(0).getType() == 1 || questionDbModels.get(0).getType() == 2) {
                            stageSubject = "客观题 ";
                        } else {
                            stageSubject = "主观题 ";
                        }
                    } else {
                        stageSubject = "";
                    }
                    Long time = System.currentTimeMillis();
                    // Extends title in the same way as generateReport, with the stage label and
                    // HH:mm time.
                    title = title + " " + stageSubject + CommUtils.formatTime(time, new SimpleDateFormat("HH:mm"));
                    AnalysisDbModel analysisDbModel = new AnalysisDbModel();
                    analysisDbModel.setName(title);
                    analysisDbModel.setResource_uuid(priKey);
                    analysisDbModel.setBook_id("-1");
                    analysisDbModel.setNode_id("-1");
                    analysisDbModel.setModule_id(moduleId + "");
                    analysisDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                    analysisDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                    analysisDbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                    analysisDbModel.setCreate_time(time + "");
                    analysisDbModel.setHave_upload(false);
                    analysisDbModel.setReserve_1("");
                    analysisDbModel.setReserve_2(1 + "");
                    analysisDbModel.setReserve_5("0");
                    dbModels.add(analysisDbModel);
                    DbUtil.getAnalysisDbService().saveOrUpdate(dbModels);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    e.onError(ex);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        onApplied(success);
                    }

                    private void onApplied(Boolean success) {
                        // Passes false so the current questions' detail entries are kept even when
                        // checkedCount is zero.
                        uploadCorrections(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure is only printed; the loading indicator and isReporting are left
                        // unchanged.
                        ThrowableExtension.printStackTrace(e);
                    }
                });


    }

    /**
     * Same scoring as saveAnswerForStudent, but the kid is found from the sequence number, and the
     * correction list is not written back to preferences here.
     */
    private void saveAnswerBySequence(CollectAnswerModel collectAnswerModel, String number) {
        String kid = "";
        for (StudentDbModel studentDbModel : students) {
            if (studentDbModel.getSequence_no().equals(number)) {
                kid = studentDbModel.getKid();
                break;
            }
        }
        for (int i = 0; i < correctionModels.size(); i++) {
            if (kid.equals(correctionModels.get(i).getKid())) {
                correctionModels.get(i).setCorrection(true);
                correctionModels.get(i).setCommit(true);
                currentCorrection = correctionModels.get(i);
                break;
            }
        }
        for (int i = 0; i < correctionModels.size(); i++) {
            if (kid.equals(correctionModels.get(i).getKid())) {
                currentCorrection = correctionModels.get(i);
                break;
            }
        }
        // The same precondition applies: the student must already have one row per answered uuid
        // for this prikey, course and class.
        List<AnswerDbModel> allAnswerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(kid), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id())), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).build().list();
        answerDbModels = new ArrayList<>();
        for (int i = 0; i < collectAnswerModel.getAnswer().size(); i++) {
            for (int j = 0; j < allAnswerDbModels.size(); j++) {
                if (allAnswerDbModels.get(j).getUuid().equals(collectAnswerModel.getAnswer().get(i).getUuid())) {
                    answerDbModels.add(allAnswerDbModels.get(j));
                }
            }
        }
        List<AnswerDbModel> dbModels = new ArrayList<>();
        for (int i = 0; i < collectAnswerModel.getAnswer().size(); i++) {
            answerDbModels.get(i).setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            answerDbModels.get(i).setUuid(collectAnswerModel.getAnswer().get(i).getUuid());
            answerDbModels.get(i).setModule_id(moduleId + "");
            answerDbModels.get(i).setBook_id(priKey);
            answerDbModels.get(i).setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
            answerDbModels.get(i).setNode_id("-1");
            answerDbModels.get(i).setReserve_1(System.currentTimeMillis() + "");
            answerDbModels.get(i).setRight(collectAnswerModel.getAnswer().get(i).getRight());
            answerDbModels.get(i).setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            answerDbModels.get(i).setStudent_id(kid);
            answerDbModels.get(i).setPath("");
            if (collectAnswerModel.getAnswer().get(i).getRight() == 2) {
                answerDbModels.get(i).setReserve_3(collectAnswerModel.getZipPackageName());
            }
            if (collectAnswerModel.getAnswer().get(i).getRight() != 2) {
                if (!collectAnswerModel.getAnswer().get(i).getOption().equals("") && !collectAnswerModel.getAnswer().get(i).getOption().isEmpty()) {
                    answerDbModels.get(i).setStu_answer(collectAnswerModel.getAnswer().get(i).getOption());
                }
            } else {
                if (!TextUtils.isEmpty(collectAnswerModel.getZipPackageName())) {
                    answerDbModels.get(i).setStu_answer(collectAnswerModel.getZipPackageName());
                } else {
                    answerDbModels.get(i).setStu_answer("");
                }
            }
            QuestionTypeModel questionTypeModel = null;
            for (QuestionTypeModel typeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
                if (typeModel.getUuid().equals(answerDbModels.get(i).getUuid())) {
                    questionTypeModel = typeModel;
                    break;
                }
            }
            if (questionTypeModel.getType() != 1 && questionTypeModel.getType() != 2) {
                answerDbModels.get(i).setReserve_2(answerDbModels.get(i).getRight() + "");
            }
            // Same reply normalization and grading rules as saveAnswerForStudent, so a change to
            // one must be made in the other.
            String stuAnswer = collectAnswerModel.getAnswer().get(i).getOption().replace(",", "");
            if (!isObjectiveMode() && questionTypeModel.getType() != 1 && questionTypeModel.getType() != 2) {
                if (stuAnswer.equals("Y")) {

                } else {
                    stuAnswer = "N";
                }
            }
            String qtmAnswer = "";
            if (questionTypeModel.getType() == 1 || questionTypeModel.getType() == 2) {
                qtmAnswer = questionTypeModel.getAnswer().replace(",", "");
            } else {
                qtmAnswer = questionTypeModel.getAnswer();
            }
            String finalScore = "";
            if (isObjectiveMode()) {
                if (questionTypeModel.getType() == 1) {
                    //多选题详细情况下一次进行打分处理
                    if (qtmAnswer.length() > 1) {
                        if (TextUtils.isEmpty(stuAnswer)) {
                            finalScore = "0.0";
                        } else {
                            int temp = compareMultiAnswer(qtmAnswer, stuAnswer);
                            if (temp == 0) {
                                finalScore = questionTypeModel.getScore();
                            } else if (temp == 1) {
                                finalScore = questionTypeModel.getMissingScore();
                            } else {
                                finalScore = "0.0";
                            }
                        }
                    } else {
                        if (stuAnswer.equals(qtmAnswer)) {
                            finalScore = formatScore(questionTypeModel.getScore());
                        } else {
                            finalScore = "0.0";
                        }
                    }
                } else if (questionTypeModel.getType() == 2) {
                    if (isAnswerMatch(stuAnswer, qtmAnswer) == 1) {
                        finalScore = formatScore(questionTypeModel.getScore());
                    } else {
                        finalScore = "0.0";
                    }
                } else {
                    if (stuAnswer.equals("Y")) {
                        finalScore = questionTypeModel.getScore();
                    } else {
                        if (stuAnswer.equals("N") || stuAnswer.equals("")) {
                            finalScore = "0.0";
                        } else {
                            if (!TextUtils.isEmpty(stuAnswer) && !TextUtils.isEmpty(questionTypeModel.getScore())) {
                                float inputScore = Float.parseFloat(stuAnswer);
                                float fullScore = Float.parseFloat(questionTypeModel.getScore());
                                if (inputScore == 0) {
                                    finalScore = "0";
                                } else if (inputScore == fullScore) {
                                    finalScore = String.valueOf(fullScore);
                                } else if (inputScore > fullScore) {
                                    finalScore = String.valueOf(fullScore);
                                } else {
                                    finalScore = String.valueOf(inputScore);
                                }
                            } else {
                                finalScore = "0.0";
                            }
                        }
                    }
                }
            } else {
                finalScore = "";
            }
            answerDbModels.get(i).setScore(finalScore);
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
    }

    private void navigateToAnalysis() {
        // Runs only after uploadCorrections opens the gate; it posts the list-changed and 345
        // events, closes the main content screen for isJp sessions, and opens the analysis with
        // the prikey, extended title, module, local path and resource key.
        if (isReadyToNavigate) {
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.analysisListChanged));
            EventBus.getDefault().post(new EventBusBundle(345));
            if (isJp) {
                //直接回到首页
                AppManager.getInstance().finishActivity(TeachingDatiqiMainContentActivity.class);
            }
            hideLoading();
            Intent intent = createIntent(TeachingQuestionsAnalysisActivity.class);
            intent.putExtra("EXAM_PRI_KEY", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            intent.putExtra("EXAM_TITLE_KEY", title);
            intent.putExtra("module_id", moduleId + "");
            intent.putExtra("isKeTang", true);
            intent.putExtra("filePath", localPath);
            intent.putExtra("res_pri", priKey);
            intent.putExtra("isDatiGoto", true);
            openIntent(intent);
            // The timer is stopped and submitCount cleared before finishing; onDestroy will also
            // cancel the timer.
            if (timerManager != null) {
                timerManager.cancel();
            }
            submitCount = 0;
            finish();
        }
    }

    /**
     * Delivered on the main thread; event 340 reloads the correction list from preferences and
     * clears reportDone, allowing another automatic report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        if (bundle.getCode() == 340) {
            correctionModels = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingAnswerActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
            reportDone = false;
        }
    }

    /**
     * The synchronized modifier only covers posting; the runnable takes the activity lock itself
     * when it runs on the handler's thread.
     */
    protected synchronized void refreshStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TeachingAnswerActivity.this) {
                    // Copies each student's online flag onto the matching correction record by
                    // kid, then re-sorts both lists with their own comparators before redrawing.
                    for (int i = 0; i < students.size(); i++) {
                        for (CorrectionModel correctionModel : correctionModels) {
                            if (students.get(i).getKid().equals(correctionModel.getKid())) {
                                correctionModel.setOnline(students.get(i).isOnline());
                                break;
                            }
                        }
                    }
                    Collections.sort(students, new IndexComparator());
                    Collections.sort(correctionModels, new CorrectionIndexComparator());
                    // notifyDataSetChanged is avoided while the RecyclerView is computing layout;
                    // instead another refresh is posted and retried on a later pass.
                    if (!recyclerView.isComputingLayout()) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        refreshStatus();
                    }
                }

            }
        });


    }


    /**
     * 判断当前模块是否是客观题模块
     *
     * @return 是否是客观题模块
     */
    private boolean isObjectiveMode() {
        // Module 14 asks the ResourceModel: exam_type 1 or reserve_5 "1" means objective, and an
        // empty reserve_5 means not. Modules 11, 6, 8, 13 and 18 are objective; all other ids are
        // not.
        boolean isObjective = false;
        if (moduleId == 14) {
            // This queries the database on every call, including from UI code, and module 14 needs
            // a ResourceModel for priKey or the next line throws.
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(priKey), new WhereCondition[0]).unique();
            if (resourceModel.getExam_type() != null && resourceModel.getExam_type() == 1) {
                isObjective = true;
            } else {
                if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                    isObjective = false;
                } else {
                    if (resourceModel.getReserve_5().equals("1")) {
                        isObjective = true;
                    } else {
                        isObjective = false;
                    }
                }

            }

        } else if (moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18) {
            isObjective = true;
        }
        return isObjective;
    }

    /**
     * Counts this question's rows for the prikey, course and class: right 1 counts as right, any
     * other value except 2 as wrong, and right 2 is ignored.
     */
    private synchronized void computeObjectiveRate(QuestionTypeModel questionTypeModel) {
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id())), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).build().list();
        Logger.log("考试answerDbModels:" + answerDbModels.size());
        int[] results = {0, 0};
        String answer = "";
        if (answerDbModels != null && answerDbModels.size() != 0) {
            for (int i = 0; i < answerDbModels.size(); i++) {
                if (answerDbModels.get(i).getRight() != 2) {
                    if (answerDbModels.get(i).getRight() == 1) {
                        results[0] += 1;
                    } else {
                        results[1] += 1;
                    }
                }
            }
        }
        // With 3 right and 1 wrong the rate is Utils.formatRatio(3, 4); all wrong gives "0"; no
        // counted rows give an empty rate, which is not saved.
        if (results[0] != 0) {
            answer = Utils.formatRatio(results[0], (results[0] + results[1]));
        } else if (results[0] == 0 && results[1] != 0) {
            answer = "0";
        } else {
            answer = "";
        }
        Logger.log("rate:" + answer);
        if (!TextUtils.isEmpty(answer)) {
            saveRightRate(questionTypeModel.getUuid(), answer);
        }
    }

    /**
     * Averages the stored scores of this question's rows that have a score and a right value other
     * than 2, then expresses the average against the full score.
     */
    private synchronized void computeSubjectiveRate(QuestionTypeModel questionTypeModel) {
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id())), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).build().list();
        Logger.log("测验answerDbModels:" + answerDbModels.size());
        double score = 0d;
        int count = 0;
        int rightCount = 0;
        String answer = "";
        if (answerDbModels != null && answerDbModels.size() != 0) {
            for (int i = 0; i < answerDbModels.size(); i++) {
                // A stored score that is not a number throws here, outside the try below, and ends
                // the whole report step.
                if (!TextUtils.isEmpty(answerDbModels.get(i).getScore()) && answerDbModels.get(i).getRight() != 2) {
                    score += Double.parseDouble(answerDbModels.get(i).getScore());
                    count += 1;
                }
                if (answerDbModels.get(i).getRight() == 2) {
                    rightCount += 1;
                }
            }
            // When every row has right 2 there is nothing to average, so no rate is saved; a zero
            // total or no scored rows gives "0".
            if (rightCount == answerDbModels.size()) {
                answer = "";
            } else {
                if (score == 0 || count == 0) {
                    answer = "0";
                } else {
                    // With scores "4" and "2" and full score "5", the average 3.0 goes to
                    // Utils.formatPercent(3.0, 5.0); an unreadable full score leaves the rate
                    // empty and unsaved.
                    score = score / count;
                    try {
                        if (!TextUtils.isEmpty(questionTypeModel.getScore())) {
                            answer = Utils.formatPercent(score, Double.parseDouble(questionTypeModel.getScore()));
                        } else {
                            answer = "0";
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        answer = "";
                    }
                }
            }
        } else {
            answer = "";
        }
        Logger.log("rate:" + answer);
        if (!TextUtils.isEmpty(answer)) {
            saveRightRate(questionTypeModel.getUuid(), answer);
        }
    }

    private void saveRightRate(String uuid, String rate) {
        rate.replace("%", "");
        // Looks up the one question row for the prikey, course, class and uuid; the rate is stored
        // only when such a row exists.
        QuestionDbModel questionDbModel = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0]).where(QuestionDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).where(QuestionDbModelDao.Properties.Uuid.eq(uuid), new WhereCondition[0]).unique();
        Logger.log("考试QuestionDbModel:" + rate);
        if (questionDbModel != null) {
            questionDbModel.setRight_rate(rate);
            DbUtil.getQuestionDbService().saveOrUpdate(questionDbModel);
        }

    }

    /**
     * 检查数据
     *
     * @return 1 匹配 0 不匹配
     */
    private int isAnswerMatch(String stuAnswer, String qtmAnswer) {
        int result = 1;
        String answer = "";
        // The key is mapped to a digit: "1", "true" or "A" become "1", and "0", "false" or "B"
        // become "0"; any other key becomes empty, so only an empty reply matches it.
        if (qtmAnswer.equals("1") || qtmAnswer.equals("true") || qtmAnswer.equals("A")) {
            answer = "1";
        } else if (qtmAnswer.equals("0") || qtmAnswer.equals("false") || qtmAnswer.equals("B")) {
            answer = "0";
        } else {
            answer = "";
        }
        if (stuAnswer.equals(answer)) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Counts how many letters of the reply occur in the key: 0 means every key letter was given
     * and nothing else, 1 means only correct letters but fewer than the key, 2 covers every other
     * case.
     */
    private int compareMultiAnswer(String qtmAnswer, String stuAnswer) {
        int result = -1;
        int right = 0;
        for (int i = 0; i < stuAnswer.length(); i++) {
            if (qtmAnswer.contains(String.valueOf(stuAnswer.charAt(i)))) {
                right += 1;
            }
        }
        // With key "ABD": "ABD" gives right 3 equal to both lengths, so 0; "AB" gives right 2
        // below 3, so 1; "AC" gives right 1 below the reply length 2, so 2.
        if (right == qtmAnswer.length() && right == stuAnswer.length()) {
            //全对得满分
            result = 0;
        } else if (right == stuAnswer.length() && right < qtmAnswer.length()) {
            //漏选得漏选分
            result = 1;
        } else {
            //其他情况得0分
            result = 2;
        }
        return result;
    }

    /**
     * Normalizes a score through float, so "3" becomes "3.0" and an empty score "0.0"; a
     * non-numeric score throws NumberFormatException.
     */
    private String formatScore(String score) {
        String temp = "";
        if (!TextUtils.isEmpty(score)) {
            temp = Float.parseFloat(score) + "";
        } else {
            temp = "0.0";
        }
        return temp;
    }

    /**
     * Raw comparator over StudentDbModel used for the grid order; it throws ClassCastException if
     * handed anything else.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return this.compareStudents((StudentDbModel) object1, (StudentDbModel) object2);
        }

        public int compareStudents(StudentDbModel student1, StudentDbModel student2) {
            int result = -1;
            boolean s1 = student1.isOnline();
            boolean s2 = student2.isOnline();
            boolean c1 = student1.isChecked();
            boolean c2 = student2.isChecked();
            String n1 = "";
            String n2 = "";
            // An empty kid sorts as -1 and "%" signs are removed before the numeric parse; a kid
            // that is still not a number throws during sorting.
            if (TextUtils.isEmpty(student1.getKid())) {
                n1 = "-1";
            } else {
                n1 = student1.getKid().replace("%", "");
            }
            if (TextUtils.isEmpty(student2.getKid())) {
                n2 = "-1";
            } else {
                n2 = student2.getKid().replace("%", "");
            }
            // Checked students come first, then online before offline, then ascending kid: a
            // checked offline student sorts before an unchecked online one.
            if (c2 ^ c1) {
                if (!c1) {
                    //如果s1没交
                    result = 1;
                } else {
                    //如果s1已交
                    result = -1;
                }
            } else {
                if (s2 ^ s1) {
                    if (!s1) {
                        //如果s1不在线，s2在线
                        result = 1;
                    } else {
                        //如果s1在线，s2不在线
                        result = -1;
                    }
                } else {
                    //在线都为true，或都为false
                    long sm1 = Long.parseLong(n1);
                    long sm2 = Long.parseLong(n2);
                    if (sm1 > sm2) {
                        result = 1;
                    } else if (sm2 == sm1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Orders correction records with online first, then committed, then ascending kid, the reverse
     * of the first two keys in IndexComparator, so the two lists can order the same students
     * differently.
     */
    public static class CorrectionIndexComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return this.compareCorrections((CorrectionModel) object1, (CorrectionModel) object2);
        }

        public int compareCorrections(CorrectionModel student1, CorrectionModel student2) {
            int result = -1;
            boolean s1 = student1.isOnline();
            boolean s2 = student2.isOnline();
            boolean c1 = student1.isCommit();
            boolean c2 = student2.isCommit();
            String n1 = "";
            String n2 = "";
            if (TextUtils.isEmpty(student1.getKid())) {
                n1 = "-1";
            } else {
                n1 = student1.getKid().replace("%", "");
            }
            if (TextUtils.isEmpty(student2.getKid())) {
                n2 = "-1";
            } else {
                n2 = student2.getKid().replace("%", "");
            }
            // Online state decides first here: an online, uncommitted record sorts before an
            // offline, committed one.
            if (s2 ^ s1) {
                if (!s1) {
                    //如果s1不在线，s2在线
                    result = 1;
                } else {
                    //如果s1在线，s2不在线
                    result = -1;
                }
            } else {
                if (c2 ^ c1) {
                    if (!c1) {
                        //如果s1没交
                        result = 1;
                    } else {
                        //如果s1已交
                        result = -1;
                    }
                } else {
                    //在线都为true，或都为false
                    long sm1 = Long.parseLong(n1);
                    long sm2 = Long.parseLong(n2);
                    if (sm1 > sm2) {
                        result = 1;
                    } else if (sm2 == sm1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Sorts detail entries by their number read as an int, with an empty number as -1 and "%"
     * removed; the sorted order becomes each entry's position in cancelTask and uploadCorrections.
     */
    public static class NumIndexComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return this.compareNumbers((CorrectionModel.DetailBean) object1, (CorrectionModel.DetailBean) object2);
        }

        public int compareNumbers(CorrectionModel.DetailBean student1, CorrectionModel.DetailBean student2) {
            int result = -1;
            String n1 = "";
            String n2 = "";
            if (TextUtils.isEmpty(student1.getNumber())) {
                n1 = "-1";
            } else {
                n1 = student1.getNumber().replace("%", "");
            }
            if (TextUtils.isEmpty(student2.getNumber())) {
                n2 = "-1";
            } else {
                n2 = student2.getNumber().replace("%", "");
            }
            // Integer.parseInt throws on a non-numeric number or one beyond int range, which
            // aborts the enclosing Single and sends it to its error path.
            int sm1 = Integer.parseInt(n1);
            int sm2 = Integer.parseInt(n2);
            if (sm1 > sm2) {
                result = 1;
            } else if (sm1 == sm2) {
                result = 0;
            } else {
                result = -1;
            }
            return result;
        }
    }

}
