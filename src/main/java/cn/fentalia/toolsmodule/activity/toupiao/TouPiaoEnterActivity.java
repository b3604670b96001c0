/*
 * Runs one vote session on the teacher device and ends it by opening TouPiaoAnalysisActivity.
 * initData sends the start form, then builds either a grid of local students or, once a cloud room
 * is joined, a grid of rooms whose index 0 is the local class, and starts the timer. Socket
 * messages and the StudentOnLineUtils and ClassHelperUtils callbacks mark students as submitted,
 * refresh counts and write answer rows keyed by prikey, course and class; the database work runs
 * on an io thread and results arrive on the main thread. Ending the vote writes a JSON roster
 * file, stores its path on the analysis row and sends a stop command; cancelling clears analyses
 * and answers.
 */
package cn.fentalia.toolsmodule.activity.toupiao;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.noober.background.drawable.DrawableCreator;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CloudRoomComparator;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IndexComparator;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudCommitCountModel;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.PcToPadAnswerListModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

import org.json.JSONObject;

/**
 * 投票
 */
@Route(path = "/tools/TouPiaoEnterActivity")
public class TouPiaoEnterActivity extends BaseActivity implements View.OnClickListener, ClassHelperUtils.ICloudRommChangeListCallBack, ClassHelperUtils.ICloudRoomOnlineCallBack, ClassHelperUtils.ICloudStudentOnlineCallBack, StudentOnLineUtils.StudentCommitAnswerInterface, StudentOnLineUtils.StudentStatusChangeInterface {
    private IconTextView backIcon;
    private TextView titleView;
    private TextView commitCountView;
    private TextView uncommitCountView;
    private RecyclerView studentRecyclerView;
    private Button endVoteButton;
    /**
     * Backs the student grid. In cloud mode onItemClick replaces it with a copy of the tapped
     * room's list, so the StudentDbModel objects, and their checked flags, stay shared with that
     * room.
     */
    private List<StudentDbModel> students = new ArrayList<>();//所有学生,true为已提交
    /**
     * Null until initStudentView first runs, which in cloud mode happens only after a room is
     * tapped; onCommitAnswer tests it before refreshing.
     */
    private BaseAdapter studentAdapter;

    private TextView timerView;
    /**
     * Handed unchanged to RxTimerManager by startTimer.
     */
    private int timeLimit = 100000000;
    /**
     * Kept so onDestroy can cancel it.
     */
    private RxTimerManager timerManager;

    /**
     * Read from the intent; every answer and analysis query in this class filters on it.
     */
    private String prikey;
    /**
     * Intent extra "mFileName", sent back through sendNameCmdTypes when the vote is cancelled and
     * again in onDestroy.
     */
    private String fileName = "";

    private Button rosterButton;
    /**
     * Last answer row loaded and rewritten by saveCollectedAnswers or saveAnswer; assigned from
     * the io thread.
     */
    public AnswerDbModel currentAnswer;
    /**
     * Set once the teacher confirms cancelling; from then on, answer lists from cmd 80 with inner
     * cmd 10 are dropped in onReceiveMessage.
     */
    private boolean cancelled = false;
    /**
     * Region id, school code and current period joined as one string. For example, region 3, code
     * "A1" and period 7 give "3A17". An incoming room key equal to it means the local class, whose
     * answer rows are stored under the bare period instead.
     */
    private String localClassId;
    private LinearLayout countTimeLayout, commitLayout, uncommitLayout;
    private RecyclerView cloudRecyclerView;
    /**
     * Index 0 is always the local class built in initData. Every sort runs on subList(1, size), so
     * remote rooms move but the local entry stays first, and onCommitAnswer relies on get(0).
     */
    private List<CloudStudentModel> cloudStudents;
    private BaseAdapter cloudAdapter;
    /**
     * Commit count from the last onCommitAnswer in local mode; onStatusUpdated subtracts it from
     * the student total.
     */
    private int commitTotal = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; refreshStudentList runs its sort and notify there.
     */
    private Handler handler = new Handler();
    /**
     * True while one cloud room's student grid is shown. The back icon then returns to the room
     * grid instead of offering cancellation, and sendTypeWithForm receives the flag.
     */
    private boolean inClassDetail = false;
    private QuestionTypeModel questionModel;
    /**
     * Class id of the room last tapped in the room grid, sent with each form command.
     */
    private String selectedClassId = "";
    /**
     * Roster file path written by the single-login branch of finishVoteAndOpenAnalysis.
     */
    private String analysisFilePath;
    /**
     * Stops the non-single-login branch of finishVoteAndOpenAnalysis from opening the analysis
     * screen twice when both the end button and an all-rooms-finished check reach it.
     */
    private boolean analysisOpened = false;
    /**
     * JSON of the rooms that have answers. submitCloudVote sets it and it is passed to the
     * analysis screen as the classList extra; it stays empty until then.
     */
    private String classListJson = "";
    /**
     * Flipped by toggleRoster, which leaves it true after sending form "1" and false after form
     * "2". initData presets it to true so that the toggleRoster call right after sends form "2".
     */
    private boolean votingPaused = false;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_toupiao_enter;
    }

    /**
     * Binds the views. The end, roster and back controls all route to onClick, which dispatches on
     * view id.
     */
    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.ic_back);
        titleView = (TextView) findView(R.id.tv_title);
        commitCountView = (TextView) findView(R.id.tv_commitstudents);
        uncommitCountView = (TextView) findView(R.id.tv_uncommitstudent);
        studentRecyclerView = (RecyclerView) findView(R.id.recycleview);
        endVoteButton = (Button) findView(R.id.button_end_toupiao);
        timerView = (TextView) findView(R.id.tv_jishi);
        rosterButton = (Button) findView(R.id.btn_mingdan);
        countTimeLayout = (LinearLayout) findView(R.id.ll_count_time);
        commitLayout = (LinearLayout) findView(R.id.ll_tijiao);
        uncommitLayout = (LinearLayout) findView(R.id.ll_uncommit);
        cloudRecyclerView = (RecyclerView) findView(R.id.recycleview_cloud);

        endVoteButton.setOnClickListener(this);
        rosterButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    /**
     * Sets up the session: key fields from the intent, the socket and student listeners, the start
     * form, then either the room grid or the local student grid, and finally the timer. It writes
     * to rosterButton, the counters and both RecyclerViews, so it relies on initViews having bound
     * them.
     */
    @Override
    public void initData() {
        // Built the same way as the local room entry's classid below, so the two compare equal.
        localClassId = "" + RegionInfo.getInstance().getCurrentRegion(this).getRegion_id() + UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code() + SelectModuleActivity.getCurrentPeriod();
        prikey = getIntent().getStringExtra("prikey");
        fileName = getIntent().getStringExtra("mFileName");
        // Stored in the shared util because saveAnswer, saveAnswerRecord and submitCloudVote read
        // the key back from it.
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(prikey);
        // Registers this activity for onReceiveMessage; onDestroy removes the receiver.
        OkSocketHelper.getInstance().addReceiver(this);
        // Question loaded under the key "multi_question_key_2". Its analysis text decides the
        // roster form below, and the question is passed to saveAnswerRecord.
        questionModel = (QuestionTypeModel) IntentDataUtils.loadValue(this, "multi_question_key_2");

        //投票开始
        if (SharePrefUtil.getInt(this, "lastUsageType", 0) != 2 && ClassHelperUtils.getInstance().getDeviceType() != 4) {
            SocketJsonUtils.sendTypeWithForm("1", inClassDetail, selectedClassId);
            rosterButton.setVisibility(View.GONE);

        } else {
            rosterButton.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(questionModel.getAnalysis())) {
                votingPaused = true;
                toggleRoster();
            }
        }

        // The commit listener feeds onCommitAnswer and the status listener feeds onStatusUpdated;
        // onDestroy removes the status listener.
        StudentOnLineUtils.getInstance().setCommitAnswerListener(this);
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();

        students = new ArrayList<>();
        cloudStudents = new ArrayList<>();
        // Cloud mode: the local counters are hidden, the timer block is centred, and the room grid
        // replaces the student grid.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {

            commitLayout.setVisibility(View.GONE);
            uncommitLayout.setVisibility(View.GONE);
            // New wrap-content params replace the timer block's existing ones, so the only layout
            // rule left is centring in the parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            countTimeLayout.setLayoutParams(layoutParams);
            studentRecyclerView.setVisibility(View.GONE);
            cloudRecyclerView.setVisibility(View.VISIBLE);

            // These callbacks drive onStudentOnlineChanged, onCloudRoomOnline and
            // onStudentListChanged, which all read and change cloudStudents.
            ClassHelperUtils.getInstance().setStudentOnlineCallBack(this);
            ClassHelperUtils.getInstance().setRoomOnlineCallBack(this);
            ClassHelperUtils.getInstance().setRoomChangeListCallBack(this);

            // Local class entry: marked main, commit count 0, with students taken from
            // StudentOnLineUtils and sorted by IndexComparator. It is added first and so becomes
            // index 0.
            CloudStudentModel cloudStudentModel = new CloudStudentModel();
            cloudStudentModel.setClassname(SelectModuleActivity.getCurrentTitle());
            cloudStudentModel.setSchoolname(UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_name());
            cloudStudentModel.setCommitCount(0);
            cloudStudentModel.setAllCommit(false);
            cloudStudentModel.setMain(true);
            cloudStudentModel.setExist(true);
            cloudStudentModel.setClassid("" + RegionInfo.getInstance().getCurrentRegion(this).getRegion_id() + UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code() + SelectModuleActivity.getCurrentPeriod());
            Collections.sort(StudentOnLineUtils.getInstance().getCurrentStudents(), new IndexComparator());
            cloudStudentModel.setStudednts(StudentOnLineUtils.getInstance().getCurrentStudents());
            cloudStudents.add(cloudStudentModel);

            // Each room already online becomes an entry keyed by its room key. Its list beans are
            // converted to unchecked StudentDbModel objects, with the login flag used as the
            // online state.
            if (ClassHelperUtils.getInstance().getOnlineRooms() != null && !ClassHelperUtils.getInstance().getOnlineRooms().isEmpty()) {
                for (Map.Entry<String, FromClassRoomModel> entry : ClassHelperUtils.getInstance().getOnlineRooms().entrySet()) {
                    CloudStudentModel model = new CloudStudentModel();
                    model.setClassname(entry.getValue().getClassName());
                    model.setSchoolname(entry.getValue().getSchoolName());
                    model.setClassid(entry.getKey());
                    model.setCommitCount(0);
                    model.setAllCommit(false);
                    model.setMain(false);
                    model.setExist(true);
                    List<StudentDbModel> studentList = new ArrayList<>();
                    for (FromStudentListModel.ListBean bean : entry.getValue().getStudentList()) {
                        StudentDbModel studentDbModel = new StudentDbModel();
                        studentDbModel.setName(bean.getName());
                        studentDbModel.setKid(bean.getKid());
                        studentDbModel.setClass_id(bean.getClassId());
                        studentDbModel.setSequence_no(bean.getName());
                        studentDbModel.setDevice_sn(bean.getSN());
                        studentDbModel.setSequence_no(bean.getSNumber());
                        studentDbModel.setOnline(bean.isLogin());

                        studentDbModel.setChecked(false);
                        studentList.add(studentDbModel);
                    }
                    model.setStudednts(studentList);
                    cloudStudents.add(model);

                }
            }

            // Sorts only the remote rooms. With no remote room the sublist is empty and nothing
            // moves.
            Collections.sort(cloudStudents.subList(1, cloudStudents.size()), new CloudRoomComparator());

            initCloudView();
        } else {
            commitLayout.setVisibility(View.VISIBLE);
            uncommitLayout.setVisibility(View.VISIBLE);
            studentRecyclerView.setVisibility(View.VISIBLE);
            cloudRecyclerView.setVisibility(View.GONE);
            try {
                StudentOnLineUtils.getInstance().loadStudents();
                students = StudentOnLineUtils.getInstance().getCurrentStudents();
                Collections.sort(students, new IndexComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
            initStudentView();
        }


        // Starts the timer in both modes; its ticks write to timerView.
        startTimer(timeLimit);
    }

    /**
     * Socket dispatcher. Commands "41" and "61" carry one student's answer. Command "80" wraps an
     * inner cmd from cloud rooms: 6 bumps a room's count, 10 delivers a room's answer list and 11
     * reports one student's submission. Other commands are ignored.
     */
    @Override
    public void onReceiveMessage(String cmd, String json) {
        switch (cmd) {
            case "41":
            case "61":
                // Marks the sender as checked in StudentOnLineUtils and passes the raw json along;
                // this branch itself touches no view and no database row.
                CollectAnswerModel collectAnswerModel = CommUtils.getGson().fromJson(json, CollectAnswerModel.class);
                StudentOnLineUtils.getInstance().setCheckedByKid(collectAnswerModel.getKid(), true, json);
                break;
            case "80":
                try {

                    // optInt yields 0 when the field is missing, which matches none of the
                    // branches, so the message is dropped.
                    int cmdType = new JSONObject(json).optInt("cmd");
                    // Adds one to the commit count of the room whose classid equals data.key. This
                    // branch does not refresh the adapter, so the new count shows on the next
                    // notify.
                    if (cmdType == 6) {
                        for (CloudStudentModel studentModel : cloudStudents) {
                            if (!studentModel.getClassid().equals(new JSONObject(json).optJSONObject("data").optString("key"))) {
                                continue;
                            }
                            int count = studentModel.getCommitCount();
                            count++;
                            studentModel.setCommitCount(count);

                            break;
                        }

                        // Leaves the switch directly, skipping the cmd 10 and 11 branches.
                        break;
                    } else if (cmdType == 10) {
                        // After cancellation, answer lists are ignored so no rows are written for
                        // a vote being cleared.
                        if (!cancelled) {

                            PcToPadAnswerListModel studentAnswerListModel = CommUtils.getGson().fromJson(json, PcToPadAnswerListModel.class);
                            // An empty or null list marks the reporting room as all committed
                            // without saving anything. A room already marked is left alone, so the
                            // finish check runs only on its first report.
                            if (studentAnswerListModel.getData().getList() == null || studentAnswerListModel.getData().getList().isEmpty()) {
                                boolean allCommit = false;
                                for (CloudStudentModel studentModel : cloudStudents) {
                                    if (studentModel.getClassid().equals(studentAnswerListModel.getData().getKey()) && studentModel.isAllCommit()) {
                                        allCommit = true;
                                        break;
                                    }
                                }
                                if (!allCommit) {
                                    for (CloudStudentModel studentModel : cloudStudents) {
                                        // submitCloudVote renames the local entry's classid to the
                                        // bare period, so an entry with that id is matched when
                                        // the key equals localClassId; any other entry must equal
                                        // the key itself.
                                        if (studentModel.getClassid().equals("" + SelectModuleActivity.getCurrentPeriod())) {
                                            if (!localClassId.equals(studentAnswerListModel.getData().getKey())) {
                                                continue;
                                            }
                                            studentModel.setAllCommit(true);
                                        } else if (studentModel.getClassid().equals(studentAnswerListModel.getData().getKey())) {
                                            studentModel.setAllCommit(true);
                                        } else {
                                            continue;
                                        }
                                        break;
                                    }
                                    //所有学生都提交完了
                                    boolean allFinish = true;
                                    for (CloudStudentModel studentModel : cloudStudents) {
                                        if (studentModel.isAllCommit() || !studentModel.isExist()) {
                                            continue;
                                        }
                                        allFinish = false;
                                        break;
                                    }
                                    if (allFinish) {
                                        finishVoteAndOpenAnalysis();
                                    }
                                }
                                break;
                            }

                            // A non-empty list is saved on the io thread, and the same finish
                            // check runs when that work is done.
                            saveCollectedAnswers(json);
                        }
                    } else if (cmdType == 11) {
                        // Updates one student's submitted flag and recounts that student's room.
                        handleCommitCount(json);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    /**
     * Finds the room named by data.key. If no answer rows exist yet for that room under this
     * prikey and course, it seeds one blank row per student. It then marks the reported kid as
     * checked and recounts the room. The adapter is refreshed in onSuccess.
     */
    private void handleCommitCount(final String json) {
        // subscribeOn takes effect wherever it sits in the chain, so this body runs on
        // Schedulers.io; observeOn routes onSuccess and onError to the main thread.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    CloudCommitCountModel model = CommUtils.getGson().fromJson(jsonObject.getString("data"), CloudCommitCountModel.class);

                    for (CloudStudentModel studentModel : cloudStudents) {
                        if (!studentModel.getClassid().equals(model.getKey())) {
                            continue;
                        }
                        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(prikey))
                                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""))
                                .where(AnswerDbModelDao.Properties.Class_id.eq(studentModel.getClassid()))
                                .list();

                        // Seeding happens only on the first message for a room. A room of 30
                        // students gets 30 rows with right 2, module "12" and an empty answer;
                        // later messages find those rows and skip this block.
                        if (answerDbModels == null || answerDbModels.isEmpty()) {
                            List<AnswerDbModel> dbModels = new ArrayList<>();

                            for (StudentDbModel student : studentModel.getStudednts()) {
                                AnswerDbModel answerDbModel = new AnswerDbModel();
                                answerDbModel.setStudent_id(student.getKid());
                                answerDbModel.setRight(2);
                                answerDbModel.setModule_id("12");
                                answerDbModel.setUuid(prikey);
                                answerDbModel.setPrikey(prikey);
                                answerDbModel.setStu_answer("");
                                answerDbModel.setClass_id(studentModel.getClassid());
                                answerDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                                dbModels.add(answerDbModel);
                            }

                            DbUtil.getAnswerDbService().saveOrUpdate(dbModels);

                        }
                        for (StudentDbModel student : studentModel.getStudednts()) {
                            if (!student.getKid().equals(model.getKid())) {
                                continue;
                            }
                            student.setChecked(true);
                            break;
                        }


                        // Counts checked flags instead of incrementing, so a repeated message for
                        // the same kid leaves the count unchanged. With 4 of 10 students checked,
                        // a duplicate for a checked kid still gives 4.
                        int commitCount = 0;
                        for (StudentDbModel studentDbModel : studentModel.getStudednts()) {
                            commitCount = studentDbModel.isChecked() ? commitCount + 1 : commitCount;
                        }

                        studentModel.setCommitCount(commitCount);

                        break;
                    }

                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String s) {
                // Redraws the room grid with the new counts.
                cloudAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only printed; the grid keeps its previous counts.
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles a cmd 10 answer list. Each answer is given a class id, its room is marked all
     * committed, rows are seeded for the room if missing, and the student's row gets right 0 and
     * the first option of the answer. Both success and failure then run the finish check on the
     * main thread.
     */
    private synchronized void saveCollectedAnswers(final String json) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // The method lock covers only creating and subscribing. This block locks the
                    // same activity monitor on the io thread, so two lists are processed one after
                    // the other.
                    synchronized (TouPiaoEnterActivity.this) {


                        PcToPadAnswerListModel studentAnswerListModel = CommUtils.getGson().fromJson(json, PcToPadAnswerListModel.class);
                        for (CollectAnswerModel response : studentAnswerListModel.getData().getList()) {
                            // Answers from the local class are stored under the bare period,
                            // others under the room key. For example, a key equal to localClassId
                            // with period 7 gives class_id "7".
                            if (localClassId.equals(studentAnswerListModel.getData().getKey())) {

                                response.setClass_id("" + SelectModuleActivity.getCurrentPeriod());
                            } else {
                                response.setClass_id(studentAnswerListModel.getData().getKey());
                            }
                            // Same room match as in the cmd 10 empty-list case, repeated for every
                            // answer in the list.
                            for (CloudStudentModel studentModel : cloudStudents) {
                                if (studentModel.getClassid().equals("" + SelectModuleActivity.getCurrentPeriod())) {
                                    if (!localClassId.equals(studentAnswerListModel.getData().getKey())) {
                                        continue;
                                    }
                                    studentModel.setAllCommit(true);

                                } else if (studentModel.getClassid().equals(studentAnswerListModel.getData().getKey())) {
                                    studentModel.setAllCommit(true);

                                } else {
                                    continue;
                                }

                                break;
                            }
                            List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(prikey))
                                    .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(response.getClass_id()))
                                    .list();

                            // Seeds blank rows, under the class id chosen above, for every student
                            // of the room whose classid equals the key. This happens only when
                            // that class has no rows yet for this prikey and course.
                            if (answerDbModels == null || answerDbModels.isEmpty()) {
                                List<AnswerDbModel> dbModels = new ArrayList<>();
                                for (CloudStudentModel studentModel : cloudStudents) {
                                    if (!studentModel.getClassid().equals(studentAnswerListModel.getData().getKey())) {
                                        continue;
                                    }
                                    for (StudentDbModel student : studentModel.getStudednts()) {
                                        AnswerDbModel answerDbModel = new AnswerDbModel();
                                        answerDbModel.setStudent_id(student.getKid());
                                        answerDbModel.setRight(2);
                                        answerDbModel.setModule_id("12");
                                        answerDbModel.setUuid(prikey);
                                        answerDbModel.setPrikey(prikey);
                                        answerDbModel.setStu_answer("");
                                        answerDbModel.setClass_id(response.getClass_id());
                                        answerDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                                        dbModels.add(answerDbModel);
                                    }
                                    break;
                                }

                                DbUtil.getAnswerDbService().saveOrUpdate(dbModels);
                            }
                            // unique() returns null when the student has no row and throws when
                            // several rows match. In either case the resulting exception ends the
                            // batch and goes to onError.
                            currentAnswer = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(prikey))
                                    .where(AnswerDbModelDao.Properties.Student_id.eq(response.getKid()))
                                    .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(response.getClass_id()))
                                    .unique();
                            currentAnswer.setRight(0);
                            currentAnswer.setStudent_id(response.getKid());
                            // Only the first option of the answer is stored.
                            currentAnswer.setStu_answer(response.getAnswer().get(0).getOption());


                            DbUtil.getAnswerDbService().saveOrUpdate(currentAnswer);

                        }

                        e.onSuccess("success");
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String answerDbModel) {
                Logger.log("学生答案入库成功");
                boolean allFinish = true;
                for (CloudStudentModel studentModel : cloudStudents) {
                    if (studentModel.isAllCommit() || !studentModel.isExist()) {
                        continue;
                    }
                    allFinish = false;
                    break;
                }
                if (allFinish) {
                    finishVoteAndOpenAnalysis();
                }
            }

            // The same finish check runs on failure, because the room was already marked all
            // committed before the failing step.
            @Override
            public void onError(Throwable e) {
                hideLoading();

                e.printStackTrace();
                Logger.log("学生答案入库成功");
                boolean allFinish = true;
                for (CloudStudentModel studentModel : cloudStudents) {
                    if (studentModel.isAllCommit() || !studentModel.isExist()) {
                        continue;
                    }
                    allFinish = false;
                    break;
                }
                if (allFinish) {
                    finishVoteAndOpenAnalysis();
                }
            }
        });
    }

    @Override
    public void onCommitAnswer(String answerJson) {
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            String kid = "";
            boolean isChecked = false;
            for (StudentDbModel student : cloudStudents.get(0).getStudednts()) {
                for (StudentDbModel student1 : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                    if (student.getKid().equals(student1.getKid())) {
                        student.setChecked(student1.isChecked());
                        kid = student.getKid();
                        isChecked = student1.isChecked();
                        break;
                    }
                }
            }
            // Recounted from the flags, so repeated callbacks give the same count.
            int commitCount = 0;
            for (StudentDbModel studentDbModel : cloudStudents.get(0).getStudednts()) {
                commitCount = studentDbModel.isChecked() ? commitCount + 1 : commitCount;
            }

            if (inClassDetail) {
                for (StudentDbModel student : students) {
                    if (!student.getKid().equals(kid)) {
                        continue;
                    }
                    student.setChecked(isChecked);
                    break;
                }
            }

            cloudStudents.get(0).setCommitCount(commitCount);
            cloudAdapter.notifyDataSetChanged();
            // studentAdapter stays null until a room has been tapped, so the student grid refresh
            // is skipped before that.
            if (studentAdapter != null) {
                refreshStudentList();
            }
        } else {
            refreshStudentList();
            // For example, 40 students with 12 checked show 12 submitted and 28 not submitted, and
            // commitTotal keeps 12 for onStatusUpdated.
            int commitCount = 0;
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).isChecked()) {
                    commitCount++;
                }
            }
            commitTotal = commitCount;
            int unCommitcount = students.size() - commitCount;
            commitCountView.setText(commitCount + "");
            if (students.size() > 0) {
                uncommitCountView.setText(unCommitcount + "");
            } else {
                uncommitCountView.setText("0");
            }
            Logger.log("answer:" + answerJson);

            // The count is passed along with the raw answer json; the row itself is written on the
            // io thread.
            saveAnswer(commitCount, answerJson);
        }
    }

    @Override
    public void onStatusUpdated() {
        if (BaseApplication.isSingleLogin) {
            if (students.size() > 0) {
                int unCommitcount = students.size() - commitTotal;
                uncommitCountView.setText(unCommitcount + "");
            } else {
                uncommitCountView.setText("0");
            }

        }
        refreshStudentList();
    }

    /**
     * Posts the sort and notify to the handler's looper. Notifying while the RecyclerView is
     * computing a layout would throw, so in that case the runnable posts itself again and retries
     * on a later turn. With no adapter attached, nothing is notified.
     */
    protected void refreshStudentList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(students, new IndexComparator());
                if (!studentRecyclerView.isComputingLayout()) {
                    if (studentRecyclerView.getAdapter() != null) {
                        studentRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    refreshStudentList();
                }
            }
        });
    }

    /**
     * Builds the room grid adapter on the first call and only notifies on later calls, so the
     * layout manager and item decoration are added once.
     */
    private void initCloudView() {
        if (cloudAdapter == null) {

            cloudAdapter = new BaseAdapter() {
                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_cloud;
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rl_item);
                    if (cloudStudents.get(position).isExist()) {
                        // Each visible card takes half of the screen width left after three 20dp
                        // gaps. A 1080px screen at 2x density gives (1080 - 3 * 40) / 2 = 480px.
                        int h = (getWindowManager().getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(TouPiaoEnterActivity.this, 20.0f) * 3) / 2;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layout.setLayoutParams(layoutParams);
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        // Rooms that have disconnected stay in the list but get a zero-size, gone
                        // card, so they leave no gap in the grid.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
                        layout.setLayoutParams(layoutParams);
                        layout.setVisibility(View.GONE);
                    }
                    ((TextView) holder.getView(R.id.tv_schoolname)).setText(cloudStudents.get(position).getSchoolname());
                    ((TextView) holder.getView(R.id.tv_classname)).setText(cloudStudents.get(position).getClassname());
                    ((TextView) holder.getView(R.id.tv_total)).setText("" + cloudStudents.get(position).getStudednts().size());
                    ((TextView) holder.getView(R.id.tv_commit)).setText("" + cloudStudents.get(position).getCommitCount());
                    ((TextView) holder.getView(R.id.tv_uncommit)).setText("" + (cloudStudents.get(position).getStudednts().size() - cloudStudents.get(position).getCommitCount()));
                }

                @Override
                public int getItemCount() {
                    return cloudStudents.size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Opens one room. students becomes a new list holding that room's StudentDbModel
                // objects, so sorting it leaves the room's own order alone while the checked flags
                // stay shared. If votingPaused is set, toggleRoster runs with inClassDetail and
                // selectedClassId already updated, so it sends form "2" for that room.
                @Override
                public void onItemClick(View itemView, int position) {
                    super.onItemClick(itemView, position);
                    inClassDetail = true;
                    students = new ArrayList<>(cloudStudents.get(position).getStudednts());
                    selectedClassId = cloudStudents.get(position).getClassid();
                    Collections.sort(students, new IndexComparator());

                    if (votingPaused) {
                        votingPaused = false;
                        toggleRoster();
                    }

                    // Creates the student grid on first use; otherwise it redraws the grid with
                    // the new list.
                    initStudentView();
                    studentRecyclerView.setVisibility(View.VISIBLE);
                    cloudRecyclerView.setVisibility(View.GONE);
                }
            };

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            cloudRecyclerView.setLayoutManager(layoutManager);
            cloudRecyclerView.setAdapter(cloudAdapter);
            cloudRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, false));
        } else {
            cloudAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes one local answer on the io thread. In single-login mode, a student in students who
     * has no row under this prikey, course and period first gets a blank row. The row found by
     * prikey and kid alone then gets right 0 and the first option, or an empty answer when that
     * option is empty.
     */
    private synchronized void saveAnswer(final int count, final String answerJson) {

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // Serialises the io-thread bodies of saveAnswer calls on the class object.
                    synchronized (TouPiaoEnterActivity.class) {
                        CollectAnswerModel answersModel = CommUtils.getGson().fromJson(answerJson, CollectAnswerModel.class);

                        if (BaseApplication.isSingleLogin) {
                            boolean isStudentIsOnline = false;
                            for (StudentDbModel student : students) {
                                if (student.getKid().equals(answersModel.getKid())) {
                                    isStudentIsOnline = true;
                                    break;
                                }
                            }
                            if (isStudentIsOnline) {
                                // Here the course id is compared as a raw value, and the class is
                                // matched against the current period.
                                boolean isNoAnswer = DbUtil.getAnswerDbService().queryBuilder()
                                        .where(AnswerDbModelDao.Properties.Prikey.eq(prikey))
                                        .where(AnswerDbModelDao.Properties.Student_id.eq(answersModel.getKid()))
                                        .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                        .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                                        .build().list().isEmpty();
                                if (isNoAnswer) {
                                    saveAnswerRecord(answersModel.getKid(), questionModel, "12", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), SelectModuleActivity.getCurrentPeriod() + "", SelectModuleActivity.getCurrentResource().getCourse_id() + "");

                                }
                            }
                        }


                        // Looked up by prikey and kid only. unique() yields null when there is no
                        // row and throws if several rows match; the error then goes to onError,
                        // which shows a toast.
                        currentAnswer = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(prikey))
                                .where(AnswerDbModelDao.Properties.Student_id.eq(answersModel.getKid()))
                                .unique();

                        currentAnswer.setRight(0);
                        currentAnswer.setStudent_id(answersModel.getKid());

                        if (TextUtils.isEmpty(answersModel.getAnswer().get(0).getOption()))

                        {
                            currentAnswer.setStu_answer("");

                        } else {
                            currentAnswer.setStu_answer(answersModel.getAnswer().get(0).getOption());

                        }
                        DbUtil.getAnswerDbService().saveOrUpdate(currentAnswer);


                        e.onSuccess("success");
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String answerDbModel) {
                Logger.log("学生答案入库成功");
            }

            // Failures are shown as a toast with the exception message.
            @Override
            public void onError(Throwable e) {
                hideLoading();
                showToast(e.getMessage());
                e.printStackTrace();
            }
        });

    }

    /**
     * Builds at most one blank row (right 2, empty answer and score, current millis as create
     * time) for the student in students whose kid matches, using the given class, module, book and
     * course ids. saveAnswer passes the prikey as the book id. When no student matches, an empty
     * list is saved.
     */
    private void saveAnswerRecord(String kid, QuestionTypeModel typeModel, String moduleId, String bookId, String classId, String courseId) {
        // With no students nothing is written, and saveAnswer's next lookup then finds no row.
        if (students == null || students.size() == 0) {
            return;
        }
        List<AnswerDbModel> answerDbModels = new ArrayList<>();
        for (StudentDbModel student : students) {
            if (!student.getKid().equals(kid)) {
                continue;
            }
            AnswerDbModel answerDbModel = new AnswerDbModel();

            answerDbModel.setClass_id(student.getClass_id());
            answerDbModel.setStu_answer("");
            answerDbModel.setRight(2);
            answerDbModel.setScore("");
            answerDbModel.setClass_id(classId);
            answerDbModel.setCreate_time(System.currentTimeMillis() + "");
            answerDbModel.setUuid(prikey);
            answerDbModel.setModule_id(moduleId);
            answerDbModel.setBook_id(bookId);
            answerDbModel.setCourse_id(courseId);
            answerDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());

            answerDbModel.setStudent_id(student.getKid());
            answerDbModels.add(answerDbModel);
            break;
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);

    }

    /**
     * The first call sets both counters (0 submitted, all students not submitted) and creates the
     * adapter, layout manager and decoration; later calls only redraw.
     */
    private void initStudentView() {
        if (studentAdapter == null) {
            commitCountView.setText("0");
            uncommitCountView.setText(students.size() + "");
            studentAdapter = new BaseAdapter() {
                @Override
                public int getItemType(int position) {
                    return R.layout.tools_student_recycleview_adapter;
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.tv_text);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.linearlayout);
                    // In single-login mode, the "isSwitched" preference shows each student's kid
                    // instead of the name.
                    if (BaseApplication.isSingleLogin) {
                        if (SharePrefUtil.getBoolean(TouPiaoEnterActivity.this, "isSwitched", false)) {
                            textView.setText(students.get(position).getKid());
                        } else {
                            textView.setText(students.get(position).getName());
                        }
                    } else {
                        textView.setText(students.get(position).getName());
                    }
                    // Submitted students get a white box with a blue 1dp border. Others get a
                    // light grey fill, replaced by a darker grey box when the student is offline.
                    // The submitted style wins even for an offline student.
                    if (students.get(position).isChecked()) {
                        textView.setTextColor(getResources().getColor(R.color._62B4FB));
                        Drawable drawable = new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._ffffff))
                                .setCornersRadius(4.0f)
                                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                                .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoEnterActivity.this, 1.0f))
                                .build();
                        linearLayout.setBackground(drawable);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color._333333));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color._F9F9F9));

                        if (!students.get(position).isOnline()) {
                            textView.setTextColor(getResources().getColor(R.color._333333));
                            Drawable drawable = new DrawableCreator.Builder()
                                    .setSolidColor(getResources().getColor(R.color._e5e5e5))
                                    .setCornersRadius(4.0f)
                                    .setStrokeColor(getResources().getColor(R.color._e5e5e5))
                                    .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoEnterActivity.this, 1.0f))
                                    .build();
                            linearLayout.setBackground(drawable);
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

            };
            // The column count comes from CommUtils.getSpanCount, and the same value is given to
            // the layout manager and the decoration so they agree.
            GridLayoutManager layoutManager = new GridLayoutManager(this, CommUtils.getSpanCount());
            studentRecyclerView.setLayoutManager(layoutManager);
            studentRecyclerView.setAdapter(studentAdapter);
            studentRecyclerView.addItemDecoration(new K12GridAutofitDecoration(CommUtils.getSpanCount(), 15));


        } else {
            studentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the timer with the given limit and a tick listener that writes the formatted time;
     * error and finish events are ignored.
     */
    private void startTimer(int limitedTime) {
        timerManager = new RxTimerManager(limitedTime, false);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String timeStr) {
                timerView.setText(timeStr);
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * End button: in cloud mode it only submits the room data and sends the stop command, leaving
     * the analysis screen to the finish checks; in local mode it finishes at once. Back icon:
     * leaves a room's grid, or asks whether to cancel. Roster button: toggles the form.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_end_toupiao) {
            try {

                if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    submitCloudVote();
                } else {
                    finishVoteAndOpenAnalysis();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (viewId == R.id.ic_back) {

            // Leaving a room's grid: if votingPaused is set, toggleRoster sends form "2" with
            // inClassDetail already false.
            if (inClassDetail) {
                inClassDetail = false;
                if (votingPaused) {
                    votingPaused = false;
                    toggleRoster();
                }
                studentRecyclerView.setVisibility(View.GONE);
                cloudRecyclerView.setVisibility(View.VISIBLE);
            } else {
                K12AlertDialog.showDialog(TouPiaoEnterActivity.this, "提示", "是否取消投票?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // cancelled is set before the stop command so that answer lists
                            // arriving afterwards are skipped.
                            cancelled = true;
                            sendVoteStopCommand();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {


                            // Runs even if the stop command throws. The name command is sent and
                            // the screen closes only after the stored analyses and answers are
                            // cleared; on failure the screen stays open and shows a toast.
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAnalysesAndAnswers().subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(String s) {
                                    SocketJsonUtils.sendNameCmdTypes(fileName, "1", "0");
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    showToast(e.getMessage());
                                }
                            });

                        }
                    }
                });
            }
        } else if (viewId == R.id.btn_mingdan) {
            /**
             * 包含名单投屏    关闭投屏
             */
            toggleRoster();

        }
    }

    /**
     * Single-login mode, on the io thread: the checked students are copied into new objects
     * holding only kid, name, sequence number and student id with a fixed class id. The copies are
     * written to a JSON file named by the current millis, and the path is stored as the analysis
     * row's book_id. Success and failure both send the stop command, open the analysis screen and
     * close. Otherwise the analysis screen opens once.
     */
    private void finishVoteAndOpenAnalysis() {

        if (BaseApplication.isSingleLogin) {
            Single.create(new SingleOnSubscribe<String>() {
                        @Override
                        public void subscribe(SingleEmitter<String> emitter) {
                            try {


                                List<StudentDbModel> studentDbModels = new ArrayList<>();
                                for (StudentDbModel studentDbModel : students) {
                                    if (studentDbModel.isChecked()) {
                                        StudentDbModel studentDbModel1 = new StudentDbModel();
                                        studentDbModel1.setKid(studentDbModel.getKid());
                                        studentDbModel1.setName(studentDbModel.getName());
                                        studentDbModel1.setSequence_no(studentDbModel.getSequence_no());
                                        studentDbModel1.setStudent_id(studentDbModel.getStudent_id());
                                        studentDbModel1.setClass_id("-9999");
                                        studentDbModels.add(studentDbModel1);
                                    }
                                }

                                String studentsStr = new Gson().toJson(studentDbModels);

                                String path = FileHelper.getInstance().getStuDir() + "/";
                                String fileName = System.currentTimeMillis() + ".json";
                                writeJsonFile(studentsStr, path, fileName);
                                analysisFilePath = path + fileName;

                                // unique() returns null when no analysis row exists for prikey,
                                // and that lands in onError; the analysis screen is opened either
                                // way.
                                AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder()
                                        .where(AnalysisDbModelDao.Properties.Prikey.eq(prikey))
                                        .unique();
                                analysisDbModel.setBook_id(analysisFilePath);
                                DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);


                                emitter.onSuccess("success");

                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(String arrayList) {
                            sendVoteStopCommand();
                            // The analysis screen receives the bare period as class_id, together
                            // with the prikey.
                            openIntent(createIntent(TouPiaoAnalysisActivity.class).putExtra("class_id", SelectModuleActivity.getCurrentPeriod() + "").putExtra("prikey", prikey));

                            TouPiaoEnterActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            sendVoteStopCommand();
                            openIntent(createIntent(TouPiaoAnalysisActivity.class).putExtra("class_id", SelectModuleActivity.getCurrentPeriod() + "").putExtra("prikey", prikey));

                            TouPiaoEnterActivity.this.finish();
                        }
                    });
        } else {
            if (!analysisOpened) {
                // In a cloud room no stop command is sent from here; the end button's
                // submitCloudVote sends it.
                if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {

                    sendVoteStopCommand();
                } else {
                    hideLoading();
                }
                // Set before opening, so a second caller returns without effect.
                analysisOpened = true;
                openIntent(createIntent(TouPiaoAnalysisActivity.class).putExtra("prikey", prikey).putExtra("classList", classListJson).putExtra("class_id", SelectModuleActivity.getCurrentPeriod() + ""));

                this.finish();
            }
        }


    }

    /**
     * On the io thread, keeps only the rooms that have at least one answer row under the shared
     * prikey. It strips their students down to kid, name, sequence number, student id and class
     * id, renames the local entry to the bare period, and writes the result as JSON both to a file
     * and to the analysis row. The stop command follows on success and on failure alike.
     */
    private void submitCloudVote() {

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {

                    List<CloudStudentModel> models = new ArrayList<>();
                    for (CloudStudentModel studentModel : cloudStudents) {

                        //移除没有作答的教室
                        List<AnswerDbModel> answerDbModels;
                        // Local answer rows are stored under the bare period, so the local entry
                        // is looked up there instead of by its own classid.
                        if (studentModel.getClassid().equals(localClassId)) {
                            answerDbModels = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + ""))
                                    .build().list();
                        } else {
                            answerDbModels = DbUtil.getAnswerDbService().queryBuilder()
                                    .where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(studentModel.getClassid()))
                                    .build().list();
                        }
                        if (answerDbModels == null || answerDbModels.isEmpty()) {
                            continue;
                        }

                        List<StudentDbModel> studentDbModels = new ArrayList<>();

                        for (StudentDbModel studentDbModel : studentModel.getStudednts()) {
                            StudentDbModel studentDbModel1 = new StudentDbModel();
                            studentDbModel1.setKid(studentDbModel.getKid());
                            studentDbModel1.setName(studentDbModel.getName());
                            studentDbModel1.setSequence_no(studentDbModel.getSequence_no());
                            studentDbModel1.setStudent_id(studentDbModel.getStudent_id());
                            studentDbModel1.setClass_id(studentDbModel.getClass_id());
                            studentDbModels.add(studentDbModel1);
                        }
                        // Replaces the room's list inside cloudStudents itself, since models holds
                        // the same entry objects; the online and checked flags are gone from then
                        // on.
                        studentModel.setStudednts(studentDbModels);
                        models.add(studentModel);
                    }

                    //把本地的id改回去
                    for (CloudStudentModel studentModel : models) {
                        if (studentModel.getClassid().equals(localClassId)) {
                            // This edits the shared entry as well, which is why the cmd 10
                            // handling treats an entry whose id is the bare period as the local
                            // class.
                            studentModel.setClassid("" + SelectModuleActivity.getCurrentPeriod());
                            break;
                        }
                    }

                    String studentsStr = new Gson().toJson(models);

                    String path = FileHelper.getInstance().getStuDir() + "/";
                    String fileName = System.currentTimeMillis() + ".json";
                    writeJsonFile(studentsStr, path, fileName);
                    String analysisFilePath = path + fileName;

                    // Kept for finishVoteAndOpenAnalysis, which passes it as the classList extra.
                    // It is also stored in reserve_3, with the file path in book_id.
                    classListJson = studentsStr;

                    AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder()
                            .where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                            .unique();
                    analysisDbModel.setBook_id(analysisFilePath);
                    analysisDbModel.setReserve_3(classListJson);
                    DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);

                    emitter.onSuccess("success");

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                sendVoteStopCommand();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                sendVoteStopCommand();
            }
        });

    }

    /**
     * mkdir creates only the last directory, so the parent of path must already exist.
     * FileOutputStream creates or truncates the file, and the text is written in the platform
     * default charset.
     */
    private void writeJsonFile(String studentsStr, String path, String fileName) throws IOException {
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File file = new File(path, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(studentsStr.getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * 投包含名单
     */
    private void toggleRoster() {
        try {


            // Alternates between the two forms. When set, it clears the flag, sends form "2" and
            // shows the first label; otherwise it sets the flag, sends form "1" and shows the
            // second label. If a send throws, the error is printed, the flag stays flipped and the
            // label is left unchanged.
            if (votingPaused) {
                votingPaused = false;
                SocketJsonUtils.sendTypeWithForm("2", inClassDetail, selectedClassId);
                rosterButton.setText("名单投屏");
            } else {
                votingPaused = true;
                SocketJsonUtils.sendTypeWithForm("1", inClassDetail, selectedClassId);
                rosterButton.setText("关闭投屏");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Device types 1 and 4 use sendEndAnswer. Every other type gets a pad model with outer cmd 0
     * wrapping a cmd 6 model named for the vote, with cType 1 and no questions.
     */
    private void sendVoteStopCommand() {
        if (ClassHelperUtils.getInstance().getDeviceType() == 1 || ClassHelperUtils.getInstance().getDeviceType() == 4) {
            SocketJsonUtils.sendEndAnswer("0", "1");

        } else {
            NewPadToServerModel model = new NewPadToServerModel();
            model.setCmd(6);
            model.setName("投票");
            model.setcType(1);
            model.setQuestions(null);

            try {
                PadBasicModel<NewPadToServerModel> modelQuestionTypeModel = new PadBasicModel<>();
                modelQuestionTypeModel.setCmd(0);
                modelQuestionTypeModel.setData(model);

                // A send failure here is only printed.
                SocketJsonUtils.sendPadModel(modelQuestionTypeModel, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored on purpose; leaving goes through the back icon's confirmation dialog.
    }

    /**
     * Updates the online flag of the first matching student in the room whose classid equals
     * classId; no adapter refresh is made here.
     */
    @Override
    public void onStudentOnlineChanged(String kid, boolean isOnline, String classId) {
        for (CloudStudentModel cloudStudentModel : cloudStudents) {
            if (!cloudStudentModel.getClassid().equals(classId)) {
                continue;
            }
            for (StudentDbModel student : cloudStudentModel.getStudednts()) {
                if (student.getKid().equals(kid)) {
                    student.setOnline(isOnline);
                    break;
                }
            }
            break;
        }
    }

    /**
     * A known room's exist flag follows isConnect, then the remote rooms are re-sorted and
     * redrawn. An unknown room is added only when it connects, with an empty student list until
     * onStudentListChanged fills it. Rooms are never removed, only hidden.
     */
    @Override
    public void onCloudRoomOnline(FromClassRoomModel model) {
        boolean isFind = false;
        for (CloudStudentModel studentModel : cloudStudents) {
            if (model.getRoomKey().equals(studentModel.getClassid())) {
                isFind = true;
                break;
            }
        }
        if (isFind) {
            if (model.isConnect()) {
                for (CloudStudentModel student : cloudStudents) {
                    if (model.getRoomKey().equals(student.getClassid())) {
                        student.setExist(true);
                        break;
                    }
                }
            } else {
                for (CloudStudentModel student : cloudStudents) {
                    if (model.getRoomKey().equals(student.getClassid())) {
                        student.setExist(false);
                        break;
                    }
                }
            }
            Collections.sort(cloudStudents.subList(1, cloudStudents.size()), new CloudRoomComparator());
            cloudAdapter.notifyDataSetChanged();

        } else {
            if (model.isConnect()) {
                CloudStudentModel studentModel = new CloudStudentModel();
                studentModel.setClassname(model.getClassName());
                studentModel.setSchoolname(model.getSchoolName());
                studentModel.setCommitCount(0);
                studentModel.setAllCommit(false);
                studentModel.setMain(false);
                studentModel.setExist(true);
                studentModel.setClassid(model.getRoomKey());
                studentModel.setStudednts(new ArrayList<StudentDbModel>());


                cloudStudents.add(studentModel);
                Collections.sort(cloudStudents.subList(1, cloudStudents.size()), new CloudRoomComparator());
                cloudAdapter.notifyDataSetChanged();
            }


        }

    }

    /**
     * Rebuilds a room's students from ClassHelperUtils' online rooms, all unchecked and sorted by
     * IndexComparator. A key missing from that map gives the room an empty list, and a key
     * matching no entry only redraws the grid.
     */
    @Override
    public void onStudentListChanged(FromStudentListModel model) {
        List<StudentDbModel> studentDbModels = new ArrayList<>();
        if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(model.getKey())) {
            for (FromStudentListModel.ListBean bean : ClassHelperUtils.getInstance().getOnlineRooms().get(model.getKey()).getStudentList()) {
                StudentDbModel studentDbModel = new StudentDbModel();
                studentDbModel.setName(bean.getName());
                studentDbModel.setKid(bean.getKid());
                studentDbModel.setClass_id(bean.getClassId());
                studentDbModel.setSequence_no(bean.getName());
                studentDbModel.setDevice_sn(bean.getSN());
                studentDbModel.setSequence_no(bean.getSNumber());
                studentDbModel.setOnline(bean.isLogin());

                studentDbModel.setChecked(false);
                studentDbModels.add(studentDbModel);
            }
        }
        Collections.sort(studentDbModels, new IndexComparator());

        for (CloudStudentModel studentModel : cloudStudents) {
            if (!studentModel.getClassid().equals(model.getKey())) {
                continue;
            }
            studentModel.setStudednts(studentDbModels);
            break;
        }
        cloudAdapter.notifyDataSetChanged();
    }

    /**
     * Sends type command "2" and the name command, cancels the timer, resets the checked flags,
     * and unregisters the socket receiver and the status listener. Send failures are printed so
     * that the rest of the cleanup still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            SocketJsonUtils.sendTypeCmd("2");
            SocketJsonUtils.sendNameCmdTypes(fileName, "1", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timerManager != null) {
            timerManager.cancel();
        }
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
    }

}
