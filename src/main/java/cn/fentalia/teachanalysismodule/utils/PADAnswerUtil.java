/*
 * Runs a classroom answering session as a lazily created singleton: it builds rosters for the
 * local class and any joined remote rooms, counts submissions, turns incoming answer JSON into
 * scored greenDAO answer rows, and opens TeachingQuestionsAnalysisActivity after computing
 * per-question rates. Answer lists flow through onAnswerListReceived into saveStudentAnswers, and
 * single submissions go through saveCorrectedAnswer. Ending by finishAnswering, by the countdown
 * or by every class reporting done leads to goToAnalysis, then saveCorrectionJson, then
 * startAnalysisActivity. The context field must be set first, and cloudStudents, students,
 * corrections and questionTypes are shared between the main thread and RxJava io threads.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingCorrectionsActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingMainContentActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionsAnalysisActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CloudRoomComparator;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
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
import fentalia.commonmodule.response.CloudCommitCountModel;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.PcToPadAnswerListModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.ZipModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.dialog.K12ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PADAnswerUtil {


    /**
     * Single shared instance. getInstance creates it on first use and releaseInstance drops it, so
     * the next getInstance starts again from the field defaults below, including a freshly
     * computed ownClassId.
     */
    public static PADAnswerUtil instance;
    /**
     * Set by the caller before use. It hosts dialogs, starts activities, is cast to Activity when
     * the screen is finished and is passed to SharePrefUtil. It is also the lock object that
     * saveStudentAnswers and saveCorrectedAnswer take on their io threads, so it must be non-null
     * by then.
     */
    public Context context;

    /**
     * Only one progress dialog is kept; showProgress dismisses the previous one before replacing
     * it.
     */
    private K12ProgressDialog progressDialog;
    private CountTimeCallBack countTimeCallBack;
    /**
     * Holds whichever RxTimerManager startTimer or startCountDown created last. It is cancelled
     * when the analysis screen opens and before setCountdown restarts the countdown.
     */
    private RxTimerManager timerManager;
    public List<CloudStudentModel> cloudStudents;
    public int moduleId;
    public String filePath;
    public String resPri;
    public int maxAnswerCount = 100000000;
    public List<QuestionTypeModel> questionTypes;//题目数组
    public List<CorrectionModel> corrections;//需要批改的学生List
    /**
     * True from the moment a student's correction screen is opened until event code 340 reloads
     * corrections. While it is true, the countdown finishing does nothing beyond its toast, and
     * saveCorrectedAnswer does not jump to analysis even when everyone has submitted.
     */
    private boolean correctionStarted = false;
    /**
     * Roster that the counting and correction methods read. buildCorrections and selectClass
     * replace it, and openCorrection takes a position in this list, so its order must match what
     * the UI shows.
     */
    public List<StudentDbModel> students = new ArrayList<>();
    public String examTitle;
    public boolean classSelected = false;//是否点击了班级
    /**
     * Set by the stop-commit event; after that, onAnswerListReceived drops every further answer
     * list.
     */
    public boolean commitFinished = false;
    public boolean isTeaching = false;
    public boolean analysisReady = false;//是否可以开始分析

    /**
     * Set on any path that ends answering; once true, getCheckedCounts and getCorrectedCounts
     * return null instead of counts.
     */
    public boolean stopped = false;
    /**
     * Guards startAnalysisActivity so the analysis screen is launched at most once per instance.
     */
    public boolean analysisStarted = false;
    /**
     * In a joined cloud room, the first finish, manual or by countdown, saves the class-list JSON
     * and ends answering directly. Every later finish asks for confirmation before goToAnalysis.
     */
    public boolean firstTime = true;

    public boolean ready = false;
    public boolean timerDone = false;
    public int pendingCount = 0;
    /**
     * Id of the class last picked with selectClass; it stays empty until then.
     */
    public String classId = "";
    /**
     * Class-list JSON produced by saveAnswerJson. startAnalysisActivity passes it as the classList
     * extra, so it is empty whenever that step never ran, for example outside a joined room.
     */
    public String classListJson = "";
    private SetTitleTextInterface setTitleTextCallback;
    /**
     * Length of the countdown in seconds; it is 60 until setCountdown overwrites it.
     */
    public int countdownSeconds = 60;

    /**
     * Built once, when the singleton is constructed, from region id, school code and current
     * period concatenated as strings. buildCloudStudentList gives the local class entry this same
     * id. Answer and question rows for that class are stored under the bare period string, which
     * is why several methods translate between the two.
     */
    public String ownClassId = String.valueOf(RegionInfo.getInstance().getCurrentRegion(context).getRegion_id()) +
            UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code() + SelectModuleActivity.getCurrentPeriod();

    /**
     * Raised by one on every onAnswerCollected call, so a repeated submission from the same
     * student counts again. Only its comparison with zero is used, in finishAnswering and the
     * countdown.
     */
    public int answerCount = 0;
    /**
     * Recomputed only in getCheckedCounts outside a joined room. saveCorrectedAnswer compares it
     * with students.size() to decide that everyone has submitted, so it is only as fresh as the
     * last count request.
     */
    private int checkedCount = 0;
    private int correctedCount = 0;
    /**
     * Both counters only feed log lines. uploadedCount counts submissions that carried a zip
     * package; downloadedCount counts completed downloads.
     */
    public int uploadedCount = 0;
    public int downloadedCount = 0;
    /**
     * Last correction entry that saveCorrectedAnswer updated or created.
     */
    public CorrectionModel currentCorrection = null;

    /**
     * Filled from the resource row during goToAnalysis when moduleId is 14, then passed as the
     * filePath extra to the correction and analysis screens.
     */
    public String localPath = "";
    public boolean hasSubjective = false;

    /**
     * Scratch list rebuilt on each answer save with the rows matched to the incoming answers.
     * Local variables in those methods reuse the name, hence the PADAnswerUtil.this qualifier
     * there.
     */
    public List<AnswerDbModel> answerDbModels;

    /**
     * Double-checked locking on the class object. The unsynchronised null test skips the lock once
     * the instance exists, and the second test inside the lock stops two threads from both
     * constructing one.
     */
    public static PADAnswerUtil getInstance() {
        if (instance == null) {
            synchronized (PADAnswerUtil.class) {
                if (instance == null) {
                    instance = new PADAnswerUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Only clears the static reference. Dialogs, timers and RxJava work already started keep
     * running and keep whatever instance they captured.
     */
    public void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public List<CloudStudentModel> getCloudStudents() {
        return cloudStudents;
    }

    /**
     * Outside a cloud room, builds one CorrectionModel per current student, all uncommitted,
     * uncorrected and not downloaded, and stores the list in SharedPreferences under the current
     * prikey. handleEvent code 340 and saveCorrectionJson later reload exactly that stored list,
     * so this must run before either.
     */
    public void buildCorrections() {
        StudentOnLineUtils.getInstance().refreshStudents();
        students = new ArrayList<>();
        cloudStudents = new ArrayList<>();
        // The empty list assigned above is replaced here, and cloudStudents is left empty, so
        // cloud-room methods need buildCloudStudentList instead.
        students = StudentOnLineUtils.getInstance().getCurrentStudents();
        // Orders students as IndexComparator defines: submitted first, then online, then by
        // numeric kid.
        Collections.sort(students, new IndexComparator());
        corrections = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {
            CorrectionModel model = new CorrectionModel();
            model.setName(students.get(i).getName());
            model.setCommit(false);
            // Decides whether scores are summed for this entry; for moduleId 14 each call queries
            // the resource row again.
            model.setKaoShi(isAutoScoreModule());
            model.setCorrection(false);
            model.setKid(students.get(i).getKid());
            model.setDownload(false);
            model.setOnline(students.get(i).isOnline());
            model.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            corrections.add(model);
        }
        // Corrections are ordered online first, then committed, then by kid. Their order can
        // therefore differ from students, which puts submission before online state.
        Collections.sort(corrections, new CorrectionIndexComparator());
        SharePrefUtil.putObject(context, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), corrections);
    }

    /**
     * Builds cloudStudents with the local class always at index 0, marked main, followed by one
     * entry per room that ClassHelperUtils reports online. Every entry starts with a commit count
     * of zero, as existing and as not all-committed.
     */
    public void buildCloudStudentList() {
        StudentOnLineUtils.getInstance().refreshStudents();
        students = new ArrayList<>();
        cloudStudents = new ArrayList<>();
        CloudStudentModel model = new CloudStudentModel();
        model.setClassname(SelectModuleActivity.getCurrentTitle());
        model.setSchoolname(UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_name());
        model.setCommitCount(0);
        model.setAllCommit(false);
        model.setMain(true);
        model.setExist(true);
        String itemClassId = String.valueOf(RegionInfo.getInstance().getCurrentRegion(context).getRegion_id()) +
                UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code() +
                SelectModuleActivity.getCurrentPeriod();
        model.setClassid(itemClassId);
        // The local roster is sorted before it becomes the main entry's student list, so index 0
        // shows students in IndexComparator order.
        Collections.sort(StudentOnLineUtils.getInstance().getCurrentStudents(), new IndexComparator());
        model.setStudednts(StudentOnLineUtils.getInstance().getCurrentStudents());
        cloudStudents.add(model);
        Map<String, FromClassRoomModel> map = ClassHelperUtils.getInstance().getOnlineRooms();
        for (Map.Entry<String, FromClassRoomModel> entry : map.entrySet()) {
            CloudStudentModel m = new CloudStudentModel();
            m.setClassname(entry.getValue().getClassName());
            m.setSchoolname(entry.getValue().getSchoolName());
            m.setClassid(entry.getKey());
            m.setCommitCount(0);
            m.setAllCommit(false);
            m.setMain(false);
            m.setExist(true);
            List<StudentDbModel> datas = new ArrayList<>();
            // Each remote student is copied field by field into a new StudentDbModel, unchecked,
            // with its login state as its online flag.
            List<FromStudentListModel.ListBean> dates = entry.getValue().getStudentList();
            for (int i = 0; i < dates.size(); i++) {
                StudentDbModel student = new StudentDbModel();
                student.setName(dates.get(i).getName());
                student.setKid(dates.get(i).getKid());
                student.setClass_id(dates.get(i).getClassId());
                student.setSequence_no(dates.get(i).getName());
                student.setDevice_sn(dates.get(i).getSN());
                // sequence_no is set twice; the SNumber value is kept because this call comes
                // last.
                student.setSequence_no(dates.get(i).getSNumber());
                student.setOnline(dates.get(i).isLogin());
                student.setChecked(false);
                datas.add(student);
            }
            m.setStudednts(datas);
            cloudStudents.add(m);
        }
        // Sorting only subList(1, size) keeps the local class pinned at index 0 while remote rooms
        // are ordered by CloudRoomComparator. With no remote rooms the sublist is empty and
        // nothing moves.
        Collections.sort(cloudStudents.subList(1, cloudStudents.size()), new CloudRoomComparator());
    }


    /**
     * Reacts to EventBus codes forwarded by the hosting screen; codes other than the four tested
     * here are ignored.
     */
    public void handleEvent(EventBusBundle eventBusBundle) {
        // Code 340 restores corrections from the SharedPreferences copy written by
        // buildCorrections, saveCorrectedAnswer or attachImages. It also clears correctionStarted,
        // so the countdown and automatic analysis work again.
        if (eventBusBundle.getCode() == 340) {
            List<CorrectionModel> list = (List<CorrectionModel>) SharePrefUtil.getObject(context, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            corrections = new ArrayList<>(list);
            correctionStarted = false;
        } else if (eventBusBundle.getCode() == EventBusCode.eventCodeAnalysisReady) {
            if (!analysisReady) {
                return;
            }
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().eventCodeAnswerEnd));
            dismissProgress();
            Intent analysisIntent = new Intent(context, TeachingQuestionsAnalysisActivity.class);
            analysisIntent.putExtra("EXAM_PRI_KEY", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            analysisIntent.putExtra("EXAM_TITLE_KEY", examTitle);
            analysisIntent.putExtra("module_id", moduleId + "");
            analysisIntent.putExtra("isKeTang", true);
            analysisIntent.putExtra("filePath", localPath);
            analysisIntent.putExtra("res_pri", resPri);
            context.startActivity(analysisIntent);
            // The timer is cancelled before the activity is finished, so no further ticks reach
            // countTimeCallBack.
            if (timerManager != null) {
                timerManager.cancel();
            }
            AppManager.getInstance().finishActivity((Activity) context);
        } else if (eventBusBundle.getCode() == EventBusCode.eventCodeResetClassSelect) {
            classSelected = false;
        } else if (eventBusBundle.getCode() == EventBusCode.eventCodeStopCommit) {
            commitFinished = true;
        }
    }

    /**
     * position indexes cloudStudents. The student list is copied into a new ArrayList, so sorting
     * it leaves the room's own list order alone. The StudentDbModel objects are shared, so flags
     * set on students also show in that room.
     */
    public void selectClass(int position) {
        classSelected = true;
        students = new ArrayList<>(cloudStudents.get(position).getStudednts());
        Collections.sort(students, new IndexComparator());
        classId = cloudStudents.get(position).getClassid();
    }


    /**
     * Marks one student online or offline within one class. It searches the first class with a
     * matching id, updates the first student with a matching kid, and both loops stop there. An
     * unknown class or kid changes nothing.
     */
    public void setStudentOnline(String kid, boolean isOnline, String classId) {
        for (CloudStudentModel m : cloudStudents) {
            if (m.getClassid().equals(classId)) {
                for (StudentDbModel student : m.getStudednts()) {
                    if (student.getKid().equals(kid)) {
                        student.setOnline(isOnline);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 更新班级列表
     */
    public boolean updateClassRoom(FromClassRoomModel fromClassRoomModel) {
        // Returns true when the list changed and false only for a disconnect of a room that is not
        // listed. A change is either an existing room's exist flag being updated or a newly
        // connected room being appended. For example, a disconnect for a listed room keeps the
        // entry but sets exist to false, which the all-committed checks then skip.
        boolean isFind = false;
        for (CloudStudentModel m : cloudStudents) {
            if (fromClassRoomModel.getRoomKey().equals(m.getClassid())) {
                isFind = true;
                break;
            }
        }
        if (isFind) {//找到则更新存在状态
            if (!fromClassRoomModel.isConnect()) {
                for (CloudStudentModel m : cloudStudents) {
                    if (fromClassRoomModel.getRoomKey().equals(m.getClassid())) {
                        m.setExist(false);
                        break;
                    }
                }
            } else {
                for (CloudStudentModel m : cloudStudents) {
                    if (fromClassRoomModel.getRoomKey().equals(m.getClassid())) {
                        m.setExist(true);
                        break;
                    }
                }
            }
            // Re-sorted after the flag change, again leaving index 0 in place.
            Collections.sort(cloudStudents.subList(1, cloudStudents.size()), new CloudRoomComparator());
            return true;
        } else {//没有找到,新增列表
            // A new room starts with no students; updateClassStudents fills them in once its
            // student list arrives.
            if (fromClassRoomModel.isConnect()) {
                CloudStudentModel model = new CloudStudentModel();
                model.setClassname(fromClassRoomModel.getClassName());
                model.setSchoolname(fromClassRoomModel.getSchoolName());
                model.setCommitCount(0);
                model.setAllCommit(false);
                model.setMain(false);
                model.setExist(true);
                model.setClassid(fromClassRoomModel.getRoomKey());
                model.setStudednts(new ArrayList<StudentDbModel>());
                cloudStudents.add(model);
                Collections.sort(cloudStudents.subList(1, cloudStudents.size()), new CloudRoomComparator());
                return true;
            }
        }
        return false;
    }

    /**
     * 更新班级列表中的学生列表
     */
    public void updateClassStudents(FromStudentListModel m) {
        // Only m.getKey() is used. The students come from the online room that ClassHelperUtils
        // holds for that key, so if the room is no longer online the class's list is replaced with
        // an empty one.
        List<StudentDbModel> datas = new ArrayList<>();
        if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(m.getKey())) {
            FromClassRoomModel roomModel = ClassHelperUtils.getInstance().getOnlineRooms().get(m.getKey());
            List<FromStudentListModel.ListBean> dates = roomModel.getStudentList();
            for (int i = 0; i < dates.size(); i++) {
                StudentDbModel student = new StudentDbModel();
                student.setName(dates.get(i).getName());
                student.setKid(dates.get(i).getKid());
                student.setClass_id(dates.get(i).getClassId());
                student.setSequence_no(dates.get(i).getName());
                student.setDevice_sn(dates.get(i).getSN());
                student.setSequence_no(dates.get(i).getSNumber());
                student.setOnline(dates.get(i).isLogin());
                student.setChecked(false);
                datas.add(student);
            }
        }
        // Sorted before being stored. The whole list replaces the previous one, so earlier checked
        // flags for that class are dropped.
        Collections.sort(datas, new IndexComparator());
        for (CloudStudentModel model : cloudStudents) {
            if (model.getClassid().equals(m.getKey())) {
                model.setStudednts(datas);
                break;
            }
        }
    }

    /**
     * Finds the correction for students.get(position) on an io thread and opens
     * TeachingCorrectionsActivity on the main thread. Students and corrections are matched by kid,
     * not by position.
     */
    public void openCorrection(int position) {
        Single.create(new SingleOnSubscribe<CorrectionModel>() {
            @Override
            public void subscribe(SingleEmitter<CorrectionModel> emitter) {
                try {
                    for (CorrectionModel m : corrections) {
                        if (m.getKid().equals(students.get(position).getKid())) {
                            emitter.onSuccess(m);
                            break;
                        }
                    }
                    // A Single passes on only its first onSuccess. This empty CorrectionModel
                    // therefore reaches the observer only when no kid matched, and its null detail
                    // list then produces the retry toast.
                    emitter.onSuccess(new CorrectionModel());
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<CorrectionModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(CorrectionModel model) {
                handleCorrection(model);
            }

            public void handleCorrection(CorrectionModel model) {
                // saveCorrectedAnswer fills detailBeans, so a student whose answers have not been
                // processed yet cannot be opened.
                if (model.getDetailBeans() == null || model.getDetailBeans().isEmpty()) {
                    ToastUtils.showToast("收集答案中,请重试");
                    return;
                }
                // Set before the activity starts, so a countdown that finishes meanwhile does not
                // leave this screen for analysis.
                correctionStarted = true;
                context.startActivity(new Intent(context, TeachingCorrectionsActivity.class).putExtra("res_pri", resPri)//资源主键
                        .putExtra("filePath", localPath)
                        .putExtra("module_id", moduleId)//模块id
                        .putExtra("model", model));
            }

            @Override
            public void onError(Throwable e) {
                // Reached for an out-of-range position or any other failure in the lookup; only a
                // toast is shown.
                ThrowableExtension.printStackTrace(e);
                ToastUtils.showToast("暂无数据");
            }
        });

    }


    /**
     * 选中drawable
     */
    public Drawable createSelectedDrawable() {
        // 4dp rounded rectangle with the _ffffff fill and a 1dp _62B4FB stroke; both dp values are
        // converted to pixels for the current display.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(context, 4))
                .setSolidColor(ContextCompat.getColor(context, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(context, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(context, 1)).build();
    }

    /**
     * Same shape as the selected drawable, but fill and stroke use one color, so the border does
     * not stand out.
     */
    public Drawable createGrayDrawable() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(context, 4))
                .setSolidColor(ContextCompat.getColor(context, R.color._e5e5e5))
                .setStrokeColor(ContextCompat.getColor(context, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(context, 1)).build();
    }

    /**
     * Manual end of answering. With zero answers in a joined room, the first call saves the
     * class-list JSON and sends the end message, and later calls ask before goToAnalysis. With
     * zero answers outside a room, a dialog offers analysis or cancelling; cancelling sends the
     * end message, clears analyses and finishes the screen. With answers, a joined room follows
     * the same first-or-later rule, and otherwise goToAnalysis runs at once.
     */
    public void finishAnswering() {
        if (answerCount == 0) {
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                stopped = true;
                if (firstTime) {
                    showProgress();
                    saveAnswerJson();
                } else {
                    K12AlertDialog.configureAndShow(context, "提示", "是否立即前往统计分析界面", "立即前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goToAnalysis();
                        }
                    }, "取消", null).setCancelable(true);
                }
                // Cleared after either branch, so only the very first finish in a room skips the
                // confirmation.
                firstTime = false;
            } else {
                K12AlertDialog.configureAndShow(context, "提示", "当前0人提交答案，是否生成分析报告？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stopped is set only when a button is pressed; dismissing the cancelable
                        // dialog leaves answering running.
                        stopped = true;
                        goToAnalysis();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            stopped = true;
                            SocketJsonUtils.sendEndAnswer("0", "1");
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        } finally {
                            // Placed in finally, so analyses are cleared and the screen is
                            // finished even when sending the end message throws.
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAnalyses().subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(String s) {
                                    handleResult(s);
                                }

                                public void handleResult(String s) {
                                    AppManager.getInstance().finishActivity((Activity) context);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ThrowableExtension.printStackTrace(e);
                                    ToastUtils.showToast(e.getMessage());
                                }
                            });
                        }
                    }
                }).setCancelable(true);
            }
        } else {
            // With answers present, stopped is set before any dialog, so counts stop updating even
            // if the teacher then cancels.
            stopped = true;
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                if (firstTime) {
                    showProgress();
                    saveAnswerJson();
                } else {
                    K12AlertDialog.configureAndShow(context, "提示", "是否立即前往统计分析界面", "立即前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goToAnalysis();
                        }
                    }, "取消", null).setCancelable(true);
                }
                firstTime = false;
            } else {
                goToAnalysis();
            }
        }
    }

    /**
     * 房间列表信息存储为Json文件
     */
    public void saveAnswerJson() {
        // Saves a trimmed student list into one JSON file for every class that has answer rows
        // under the current prikey. It then records the file path in book_id and the JSON itself
        // in reserve_3 of the analysis row. Whether this succeeds or fails, the end-answer message
        // is sent afterwards.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    List<CloudStudentModel> tempModels = new ArrayList<>();
                    for (CloudStudentModel model : cloudStudents) {
                        List<AnswerDbModel> answerDbModels;
                        // The local class's answers are stored under the period string, not under
                        // ownClassId, so the query uses the period.
                        if (model.getClassid().equals(ownClassId)) {
                            answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(
                                    AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()),
                                    new WhereCondition[0]).where(
                                    AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + ""),
                                    new WhereCondition[0]).build().list();
                        } else {
                            answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(
                                    AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()),
                                    new WhereCondition[0]).where(
                                    AnswerDbModelDao.Properties.Class_id.eq(model.getClassid()),
                                    new WhereCondition[0]).build().list();
                        }
                        // Classes without any answer rows, including rooms whose skeleton rows
                        // were never created, are left out of the JSON.
                        if (answerDbModels == null || answerDbModels.isEmpty()) {
                            continue;
                        }
                        // Only kid, name, sequence number, student id and class id are kept, which
                        // leaves online and checked state out of the file.
                        List<StudentDbModel> tempStudents = new ArrayList<>();
                        for (StudentDbModel dbModel : model.getStudednts()) {
                            StudentDbModel student = new StudentDbModel();
                            student.setKid(dbModel.getKid());
                            student.setName(dbModel.getName());
                            student.setSequence_no(dbModel.getSequence_no());
                            student.setStudent_id(dbModel.getStudent_id());
                            student.setClass_id(dbModel.getClass_id());
                            tempStudents.add(student);
                        }
                        // These are the same CloudStudentModel objects held in cloudStudents, so
                        // the trimmed student lists replace the live ones there too.
                        model.setStudednts(tempStudents);
                        tempModels.add(model);
                    }
                    // Renames the local entry to the period string so the JSON matches the
                    // class_id of its answer rows. Because the object is shared, cloudStudents
                    // then holds that id as well; the period checks in onAnswerListReceived and
                    // saveStudentAnswers handle this case.
                    for (CloudStudentModel model : tempModels) {
                        if (model.getClassid().equals(ownClassId)) {
                            model.setClassid(SelectModuleActivity.getCurrentPeriod() + "");
                            break;
                        }
                    }
                    String json = new Gson().toJson(tempModels);
                    String fileDir = FileHelper.getInstance().getStuDir() + "/";
                    // A millisecond timestamp is used as the name, so each call writes a new file
                    // instead of overwriting the last.
                    String fileName = System.currentTimeMillis() + ".json";
                    writeFile(json, fileDir, fileName);
                    String finalJsonPath = fileDir + fileName;
                    classListJson = json;
                    // unique() expects at most one analysis row per prikey.
                    AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).unique();
                    analysisDbModel.setBook_id(finalJsonPath);
                    analysisDbModel.setReserve_3(classListJson);
                    DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            // This path ends answering but does not call goToAnalysis itself. Analysis follows
            // from later class-done messages or a later finish.
            public void handleResult(String s) {
                SocketJsonUtils.sendEndAnswer("0", "1");
            }

            @Override
            public void onError(Throwable e) {
                // The end message is still sent on failure, so students stop answering even
                // without a saved class list.
                ThrowableExtension.printStackTrace(e);
                SocketJsonUtils.sendEndAnswer("0", "1");
            }
        });
    }

    /**
     * 前往分析
     */
    public void goToAnalysis() {
        // Computes every question's rate on an io thread, then chains into saveCorrectionJson. The
        // progress dialog stays up until the analysis screen opens.
        stopped = true;
        showProgress();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // With no question types, no rate is computed, but the chain still reaches
                    // saveCorrectionJson and the analysis screen.
                    if (questionTypes == null || questionTypes.size() == 0) {

                    } else {
                        // In a joined room each class is handled in turn. The local entry is
                        // mapped to the period string whether or not saveAnswerJson already
                        // renamed it.
                        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                            List<String> array = new ArrayList<>();
                            for (CloudStudentModel model : cloudStudents) {
                                if (model.getClassid().equals(ownClassId)) {
                                    array.add(SelectModuleActivity.getCurrentPeriod() + "");
                                } else {
                                    array.add(model.getClassid());
                                }
                            }
                            for (int j = 0; j < array.size(); j++) {
                                for (int i = 0; i < questionTypes.size(); i++) {
                                    // For moduleId 14 the resource row decides the mode. exam_type
                                    // 1, or reserve_5 equal to "1", gives score rates; anything
                                    // else gives right rates, the same rule isAutoScoreModule
                                    // applies. The row is fetched again for every question and
                                    // class, and localPath is refreshed from it each time.
                                    if (moduleId == 14) {
                                        ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(resPri), new WhereCondition[0]).unique();
                                        localPath = resourceModel.getLocal_path();
                                        if (resourceModel.getExam_type() == 1) {
                                            computeScoreRate(questionTypes.get(i), array.get(j));
                                        } else {
                                            if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                                computeRightRate(questionTypes.get(i), array.get(j));
                                            } else {
                                                if (resourceModel.getReserve_5().equals("1")) {
                                                    computeScoreRate(questionTypes.get(i), array.get(j));
                                                } else {
                                                    computeRightRate(questionTypes.get(i), array.get(j));
                                                }
                                            }
                                        }
                                    } else {
                                        // Other modules use the fixed list in isAutoScoreModule.
                                        if (isAutoScoreModule()) {
                                            computeScoreRate(questionTypes.get(i), array.get(j));
                                        } else {
                                            computeRightRate(questionTypes.get(i), array.get(j));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Outside a room only the local class, stored under the period string,
                            // is rated.
                            for (int i = 0; i < questionTypes.size(); i++) {
                                if (moduleId == 14) {
                                    ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(resPri), new WhereCondition[0]).unique();
                                    localPath = resourceModel.getLocal_path();
                                    if (resourceModel.getExam_type() == 1) {
                                        computeScoreRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                    } else {
                                        if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                            computeRightRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                        } else {
                                            if (resourceModel.getReserve_5().equals("1")) {
                                                computeScoreRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                            } else {
                                                computeRightRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                            }
                                        }
                                    }
                                } else {
                                    if (isAutoScoreModule()) {
                                        computeScoreRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                    } else {
                                        computeRightRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported even when nothing was computed.
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            // Runs on the main thread, so saveCorrectionJson starts its own io work from here.
            public void handleResult(String s) {
                saveCorrectionJson();
            }

            @Override
            public void onError(Throwable e) {
                // A failure ends the chain here. saveCorrectionJson is not called, so
                // analysisReady stays false and the progress dialog stays up.
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    /**
     * 批改数据存储为Json文件
     */
    public void saveCorrectionJson() {
        // Outside a joined room, reloads corrections from SharedPreferences, writes them as JSON
        // into the correction directory and records the path in reserve_4. In a room nothing is
        // written. Either way the observer then marks analysis ready and tries to open it.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Corrections are only tracked outside a room, where buildCorrections created
                    // and stored them.
                    if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        List<CorrectionModel> list_temp = (List<CorrectionModel>) SharePrefUtil.getObject(context, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                        corrections = new ArrayList<>(list_temp);
                        AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(
                                AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()),
                                new WhereCondition[0]).unique();
                        // Without an analysis row for the prikey, no file is written, but success
                        // is still emitted.
                        if (analysisDbModel != null) {
                            String json = CommUtils.getGson().toJson(corrections);
                            String fileDir = FileHelper.getInstance().getCorrectDir() + "/";
                            String fileName = System.currentTimeMillis() + ".json";
                            writeFile(json, fileDir, fileName);
                            String finalJsonPath = fileDir + fileName;
                            analysisDbModel.setReserve_4(finalJsonPath);
                            DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
                        }
                    }
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            // Outside a room the end message is sent here, after the correction file is saved; in
            // a room, saveAnswerJson has already sent it.
            public void handleResult(String s) {
                try {
                    if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        SocketJsonUtils.sendEndAnswer("0", "1");
                    }
                    analysisReady = true;
                    startAnalysisActivity();
                } catch (Exception e) {
                    // An exception here reruns the same steps once through onError, whose own
                    // failure is only printed.
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The analysis screen opens even if saving the correction file failed.
                ThrowableExtension.printStackTrace(e);
                try {
                    if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        SocketJsonUtils.sendEndAnswer("0", "1");
                    }
                    analysisReady = true;
                    startAnalysisActivity();
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

            }
        });
    }

    /**
     * 保存json序列化String到文件
     *
     * @param filePath 文件所在目录
     * @param fileName 文件名
     */
    public void writeFile(String res, String filePath, String fileName) throws IOException {
        // mkdir creates only the last directory level, so the parent must already exist. The file
        // is truncated and rewritten, not appended to.
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        outputStream.write(res.getBytes());
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 前往分析
     */
    public void startAnalysisActivity() {
        // Needs analysisReady from saveCorrectionJson, TeachingMainContentActivity in front and no
        // earlier launch. When another activity is in front it returns without setting
        // analysisStarted, so the analysis-ready event in handleEvent can still open the screen.
        if (analysisReady) {
            if (AppManager.getInstance().currentActivity().getClass() != TeachingMainContentActivity.class) {
                return;
            }
            // analysisStarted is set before launching, so a second call arriving afterwards does
            // not open a second analysis screen.
            if (!analysisStarted) {
                analysisStarted = true;
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().eventCodeAnswerEnd));
                dismissProgress();
                Intent analysisIntent = new Intent(context, TeachingQuestionsAnalysisActivity.class);
                analysisIntent.putExtra("EXAM_PRI_KEY", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                analysisIntent.putExtra("EXAM_TITLE_KEY", examTitle);
                analysisIntent.putExtra("module_id", moduleId + "");
                analysisIntent.putExtra("class_id", SelectModuleActivity.getCurrentPeriod() + "");
                analysisIntent.putExtra("isKeTang", true);
                analysisIntent.putExtra("filePath", localPath);
                analysisIntent.putExtra("res_pri", resPri);
                analysisIntent.putExtra("classList", classListJson);
                context.startActivity(analysisIntent);
                if (timerManager != null) {
                    timerManager.cancel();
                }
                // Clearing questionTypes makes any later goToAnalysis skip rate computation.
                questionTypes = null;
                AppManager.getInstance().finishActivity((Activity) context);
            }
        }
    }

    /**
     * 设置倒计时
     *
     * @param minute 分钟
     * @param second 秒
     */
    public void setCountdown(String minute, String second) {
        // Example: "2" and "30" give 2 * 60 + 30 = 150 seconds. Non-numeric input throws here,
        // before the try.
        countdownSeconds = (Integer.parseInt(minute) * 60) + Integer.parseInt(second);
        // The new length is sent before the local timer restarts. timerManager must already exist,
        // since a failure in cancel is caught and then also skips startCountDown.
        try {
            SocketJsonUtils.sendEndAnswer(countdownSeconds + "", "0");
            timerManager.cancel();
            startCountDown(countdownSeconds);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * @return 00到100的字符串List
     */
    public ArrayList<String> getPercentList() {
        // Yields 101 strings: "00" through "09" zero-padded to two digits, then "10" up to "100".
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 101; i++) {
            if (i < 10) {
                list.add("0" + (i));
            } else {
                list.add("" + (i));
            }
        }
        return list;
    }


    /**
     * @return 秒List
     */
    public ArrayList<String> getSecondList() {
        // Yields 60 strings, "00" to "59", zero-padded the same way.
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                list.add("0" + (i));
            } else {
                list.add("" + (i));
            }
        }
        return list;
    }

    /**
     * Creates a new RxTimerManager with false as its second argument, unlike startCountDown's
     * true, and forwards each tick to countTimeCallBack. Errors and the finish event are ignored.
     * The previous timerManager reference is simply replaced.
     */
    public void startTimer(int seconds) {
        timerManager = new RxTimerManager(seconds, false);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String time) {
                if (countTimeCallBack != null) {
                    countTimeCallBack.onTick(time);
                }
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
     * Same ticking as startTimer, but finishing runs the end-of-answering decision of
     * finishAnswering, unless a correction screen is open.
     */
    public void startCountDown(int seconds) {
        timerManager = new RxTimerManager(seconds, true);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String time) {
                if (countTimeCallBack != null) {
                    countTimeCallBack.onTick(time);
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFinish() {
                ToastUtils.showToast("倒计时结束");
                // While a correction screen is open, the countdown ending changes nothing beyond
                // the toast.
                if (correctionStarted) {
                    return;
                }
                // From here the branches repeat finishAnswering. Zero answers in a room lead to
                // save-or-confirm, and zero answers outside a room lead to the dialog.
                if (answerCount == 0) {
                    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        stopped = true;
                        if (firstTime) {
                            showProgress();
                            saveAnswerJson();
                        } else {
                            K12AlertDialog.configureAndShow(context, "提示", "是否立即前往统计分析界面", "立即前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    goToAnalysis();
                                }
                            }, "取消", null).setCancelable(true);
                        }
                        firstTime = false;
                    } else {
                        K12AlertDialog.configureAndShow(context, "提示", "当前0人提交答案，是否生成分析报告？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopped = true;
                                goToAnalysis();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    stopped = true;
                                    SocketJsonUtils.sendEndAnswer("0", "1");
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                } finally {
                                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAnalyses().subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            handleResult(s);
                                        }

                                        public void handleResult(String s) {
                                            AppManager.getInstance().finishActivity((Activity) context);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ThrowableExtension.printStackTrace(e);
                                            ToastUtils.showToast(e.getMessage());
                                        }
                                    });
                                }
                            }
                        }).setCancelable(true);
                    }
                } else {

                    // In a room the first-or-later rule of finishAnswering applies here too;
                    // outside a room, analysis starts at once.
                    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        if (firstTime) {
                            showProgress();
                            saveAnswerJson();
                        } else {
                            K12AlertDialog.configureAndShow(context, "提示", "是否立即前往统计分析界面", "立即前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    goToAnalysis();
                                }
                            }, "取消", null).setCancelable(true);
                        }
                        firstTime = false;
                    } else {
                        goToAnalysis();
                    }
                }
            }
        });
    }

    /**
     * Outside a room, copies each student's online flag and checked flag into the matching
     * correction, so commit mirrors submission, then re-sorts both lists. In a room only students
     * is re-sorted.
     */
    public void syncCorrectionState() {
        if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            for (int i = 0; i < corrections.size(); i++) {
                for (int j = 0; j < students.size(); j++) {
                    if (corrections.get(i).getKid().equals(students.get(j).getKid())) {
                        corrections.get(i).setOnline(students.get(j).isOnline());
                        // The inner loop stops at the first kid match; corrections without a
                        // matching student keep their flags.
                        corrections.get(i).setCommit(students.get(j).isChecked());
                        break;
                    }
                }
            }
            Collections.sort(corrections, new CorrectionIndexComparator());
        }
        Collections.sort(students, new IndexComparator());
    }

    /**
     * A single submission only marks the student checked through StudentOnLineUtils, passing the
     * raw JSON along; it stores no answer rows itself.
     */
    public void onAnswerCollected(final String json) {
        CollectAnswerModel model = CommUtils.getGson().fromJson(json, CollectAnswerModel.class);
        String kid = model.getKid();
        answerCount++;
        StudentOnLineUtils.getInstance().setCheckedByKid(kid, true, json);
    }

    /**
     * A list with entries is stored through saveStudentAnswers. An empty list means the class
     * named by the key has finished: it is marked all-committed unless it already was. When every
     * existing class is then done, goToAnalysis runs. synchronized keeps two incoming lists from
     * interleaving these checks.
     */
    public synchronized void onAnswerListReceived(final String json) {
        // After the stop-commit event every list is dropped, including the empty class-done ones.
        if (commitFinished) {
            return;
        }
        PcToPadAnswerListModel model = CommUtils.getGson().fromJson(json, PcToPadAnswerListModel.class);
        if (model.getData().getList() == null || model.getData().getList().isEmpty()) {
            boolean isCommit = false;
            for (CloudStudentModel m : cloudStudents) {
                // A class already marked done skips all later steps, so a repeated done message
                // cannot trigger goToAnalysis again through this path.
                if (m.getClassid().equals(model.getData().getKey()) && m.isAllCommit()) {
                    isCommit = true;
                    break;
                }
            }
            if (!isCommit) {
                // The local entry may carry ownClassId or, after saveAnswerJson renamed it, the
                // period string. The first branch matches the renamed entry when the key is
                // ownClassId. An unrenamed entry matches the key directly in the second branch.
                for (CloudStudentModel m : cloudStudents) {
                    if (m.getClassid().equals(SelectModuleActivity.getCurrentPeriod() + "")) {
                        if (ownClassId.equals(model.getData().getKey())) {
                            m.setAllCommit(true);
                            break;
                        }
                    } else {
                        if (m.getClassid().equals(model.getData().getKey())) {
                            m.setAllCommit(true);
                            break;
                        }
                    }
                }
                // Rooms flagged as no longer existing are ignored, so a disconnected room does not
                // block analysis. Example: local class done, one room done and one room gone gives
                // true.
                boolean isAllCommit = true;
                for (CloudStudentModel m : cloudStudents) {
                    if (!m.isAllCommit() && m.isExist()) {
                        isAllCommit = false;
                        break;
                    }
                }
                if (isAllCommit) {
                    goToAnalysis();
                }
            }
        } else {
            // Non-empty lists are saved, and the observer of that save decides whether analysis
            // follows.
            saveStudentAnswers(json);
        }
    }

    /**
     * Returns a Single that does nothing until subscribed. When run, it parses the data field and
     * makes sure skeleton question and answer rows exist for that class. It then marks the
     * submitting student checked and recounts the class's commit count. Example: three students,
     * two of them checked, give commitCount 2.
     */
    public Single<String> observeCommitCount(final String json) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    JSONObject obj = new JSONObject(json);
                    CloudCommitCountModel cloudCommitCountModel = (CommUtils.getGson().fromJson(obj.getString("data"), CloudCommitCountModel.class));
                    for (CloudStudentModel model : cloudStudents) {
                        if (model.getClassid().equals(cloudCommitCountModel.getKey())) {
                            // The entry's id is passed both as the row class id and as the key
                            // used to find students, so the skeleton uses this id as it stands.
                            saveQuestionsForClass(model.getClassid(), cloudStudents, model.getClassid(), moduleId + "");
                            for (StudentDbModel s : model.getStudednts()) {
                                if (s.getKid().equals(cloudCommitCountModel.getKid())) {
                                    s.setChecked(true);
                                    break;
                                }
                            }
                            // Recounted from scratch each time, so duplicate messages for one
                            // student do not inflate it.
                            int commitCount = 0;
                            for (StudentDbModel s : model.getStudednts()) {
                                if (s.isChecked()) {
                                    commitCount++;
                                }
                            }
                            model.setCommitCount(commitCount);
                            break;
                        }
                    }
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }


    /**
     * 统计已提交学生数
     */
    public Object getCheckedCounts(String url) {
        // Returns null after answering stops and also whenever a room is joined; only the
        // local-class branch returns an int array.
        if (stopped) {
            return null;
        }
        // In a room, copies each local student's checked flag from StudentOnLineUtils into
        // cloudStudents index 0 and stores the new commit count there.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            String kid = "";
            boolean isChecked = false;
            List<StudentDbModel> list = StudentOnLineUtils.getInstance().getCurrentStudents();
            for (StudentDbModel model : cloudStudents.get(0).getStudednts()) {
                for (StudentDbModel m : list) {
                    if (model.getKid().equals(m.getKid())) {
                        model.setChecked(m.isChecked());
                        // kid and isChecked end up holding the last matched student, the only one
                        // mirrored into students below.
                        kid = model.getKid();
                        isChecked = m.isChecked();
                        break;
                    }
                }
            }
            int commitCount = 0;
            for (StudentDbModel model : cloudStudents.get(0).getStudednts()) {
                if (model.isChecked()) {
                    commitCount++;
                }
            }
            if (classSelected) {
                for (StudentDbModel model : students) {
                    if (model.getKid().equals(kid)) {
                        model.setChecked(isChecked);
                        break;
                    }
                }
            }
            cloudStudents.get(0).setCommitCount(commitCount);
            return null;
        } else {
            // Example: 30 students with 12 checked returns {12, 18}. url is only logged.
            checkedCount = 0;
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).isChecked()) {
                    checkedCount++;
                }
            }
            int unCheckedCount = students.size() - checkedCount;
            Logger.log("onCheckCount:" + checkedCount);
            Logger.log("answer:" + url);
            return new int[]{checkedCount, unCheckedCount};
        }
    }

    /**
     * 统计已批改学生数
     */
    public Object getCorrectedCounts(String url) {
        // Same shape as the local count: {corrected, not corrected} over students, or null once
        // stopped.
        if (stopped) {
            return null;
        } else {
            correctedCount = 0;
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).isCorrected()) {
                    correctedCount++;
                }
            }
            int undoCorrection = students.size() - correctedCount;
            Logger.log("onCorrectCount:" + correctedCount);
            Logger.log("answer:" + url);
            return new int[]{correctedCount, undoCorrection};
        }
    }

    /**
     * For moduleId 14 the resource row decides: exam_type 1, or reserve_5 equal to "1", means
     * true. For example, exam_type 0 with reserve_5 "1" gives true, and with an empty reserve_5
     * gives false. Every other module is true only for ids 11, 6, 8, 13 and 18.
     */
    public boolean isAutoScoreModule() {
        boolean isAutoScore;
        if (moduleId == 14) {
            ResourceModel model = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(resPri), new WhereCondition[0]).unique();
            isAutoScore = model.getExam_type() == 1;
            if (isAutoScore) {
                return true;
            } else {
                if (TextUtils.isEmpty(model.getReserve_5())) {
                    isAutoScore = false;
                } else {
                    if (model.getReserve_5().equals("1")) {
                        isAutoScore = true;
                    } else {
                        isAutoScore = false;
                    }
                }
            }
        } else {
            isAutoScore = moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18;
        }
        return isAutoScore;
    }


    /**
     * Stores every answer of a received list. synchronized here only covers scheduling; the work
     * runs later on an io thread inside synchronized (context), which serialises it with
     * saveCorrectedAnswer. For each student it resolves the class id, marks that class
     * all-committed and ensures skeleton rows exist. It then picks the student's rows for the
     * answered uuids, fills and scores them, saves them, and fetches the picture zip for the local
     * class.
     */
    public synchronized void saveStudentAnswers(final String json) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    synchronized (context) {
                        PcToPadAnswerListModel model = CommUtils.getGson().fromJson(json, PcToPadAnswerListModel.class);
                        for (CollectAnswerModel m : model.getData().getList()) {
                            // The local class's key is ownClassId but its rows use the period
                            // string, so class ids are translated before any query.
                            if (ownClassId.equals(model.getData().getKey())) {
                                m.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                            } else {
                                m.setClass_id(model.getData().getKey());
                            }
                            // Any non-empty list for a class marks it all-committed, using the
                            // same own-class matching as onAnswerListReceived.
                            for (CloudStudentModel model1 : cloudStudents) {
                                if (model1.getClassid().equals(SelectModuleActivity.getCurrentPeriod() + "")) {
                                    if (ownClassId.equals(model.getData().getKey())) {
                                        model1.setAllCommit(true);
                                        break;
                                    }
                                } else {
                                    if (model1.getClassid().equals(model.getData().getKey())) {
                                        model1.setAllCommit(true);
                                        break;
                                    }
                                }
                            }
                            // Creates the empty question and answer rows for this class the first
                            // time it is seen, so the query below has rows to update.
                            saveQuestionsForClass(m.getClass_id(), cloudStudents, model.getData().getKey(), moduleId + "");
                            List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(m.getKid()), new WhereCondition[0])
                                    .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(m.getClass_id()), new WhereCondition[0]).build().list();
                            // Rows are picked in the order of the submitted answers, and the loop
                            // below indexes this list with the same j, so it expects exactly one
                            // stored row per answered uuid.
                            PADAnswerUtil.this.answerDbModels = new ArrayList<>();
                            //选取对应题号的answer
                            for (int i = 0; i < m.getAnswer().size(); i++) {
                                for (int j = 0; j < answerDbModels.size(); j++) {
                                    if (answerDbModels.get(j).getUuid().equals(m.getAnswer().get(i).getUuid())) {
                                        PADAnswerUtil.this.answerDbModels.add(answerDbModels.get(j));
                                    }
                                }
                            }
                            //查询对应的试卷查询题型模型
                            questionTypes = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();
                            String filePath = "";
                            // Local path where the picture zip is, or will be, saved; empty when
                            // the answer has no package.
                            if (!TextUtils.isEmpty(m.getZipPackageName())) {
                                filePath = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + m.getZipPackageName();
                            }
                            List<String> options = new ArrayList<>();
                            for (int j = 0; j < m.getAnswer().size(); j++) {
                                PADAnswerUtil.this.answerDbModels.get(j).setClass_id(m.getClass_id());
                                PADAnswerUtil.this.answerDbModels.get(j).setUuid(m.getAnswer().get(j).getUuid());
                                PADAnswerUtil.this.answerDbModels.get(j).setModule_id(moduleId + "");
                                PADAnswerUtil.this.answerDbModels.get(j).setBook_id("-1");
                                PADAnswerUtil.this.answerDbModels.get(j).setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");//设置课程id
                                PADAnswerUtil.this.answerDbModels.get(j).setNode_id("-1");
                                PADAnswerUtil.this.answerDbModels.get(j).setReserve_1(System.currentTimeMillis() + "");
                                PADAnswerUtil.this.answerDbModels.get(j).setRight(m.getAnswer().get(j).getRight());
                                PADAnswerUtil.this.answerDbModels.get(j).setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                                PADAnswerUtil.this.answerDbModels.get(j).setStudent_id(m.getKid());
                                PADAnswerUtil.this.answerDbModels.get(j).setPath(filePath);
                                // For answers with right 2, reserve_3 keeps the package name for
                                // the local class but the download URL for a remote class, whose
                                // zip is not fetched here.
                                if (m.getAnswer().get(j).getRight() == 2) {
                                    if (m.getClass_id().equals(SelectModuleActivity.getCurrentPeriod() + "")) {
                                        PADAnswerUtil.this.answerDbModels.get(j).setReserve_3(m.getZipPackageName());
                                    } else {//远程班级
                                        PADAnswerUtil.this.answerDbModels.get(j).setReserve_3(m.getUrl());
                                    }
                                }
                                // An empty option keeps the stored answer, which for a fresh
                                // skeleton row is the empty string.
                                if (m.getAnswer().get(j).getRight() != 2) {
                                    if (!m.getAnswer().get(j).getOption().equals("") && !m.getAnswer().get(j).getOption().isEmpty()) {
                                        PADAnswerUtil.this.answerDbModels.get(j).setStu_answer(m.getAnswer().get(j).getOption());
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(m.getZipPackageName())) {
                                        PADAnswerUtil.this.answerDbModels.get(j).setStu_answer(m.getZipPackageName());
                                    } else {
                                        PADAnswerUtil.this.answerDbModels.get(j).setStu_answer("");
                                    }
                                }
                                QuestionTypeModel typemodel = null;
                                for (QuestionTypeModel q : questionTypes) {
                                    if (q.getUuid().equals(PADAnswerUtil.this.answerDbModels.get(j).getUuid())) {
                                        typemodel = q;
                                        break;
                                    }
                                }
                                // For question types other than 1 and 2, right 2 is stored as
                                // right 0 with reserve_2 set to "2" and stu_answer set to "false".
                                if (typemodel.getType() != 1 && typemodel.getType() != 2) {
                                    if (PADAnswerUtil.this.answerDbModels.get(j).getRight() == 2) {
                                        PADAnswerUtil.this.answerDbModels.get(j).setRight(0);
                                        PADAnswerUtil.this.answerDbModels.get(j).setReserve_2("2");
                                        PADAnswerUtil.this.answerDbModels.get(j).setStu_answer("false");
                                    }
                                }
                                String score = "";
                                // Commas are removed, so "A,C" becomes "AC". In a module without
                                // automatic scoring, types other than 1 and 2 keep only "Y", and
                                // any other value becomes "N".
                                String stuAns = m.getAnswer().get(j).getOption().replace(",", "");
                                if (!isAutoScoreModule() && typemodel.getType() != 1 && typemodel.getType() != 2) {
                                    if (!stuAns.equals("Y")) {
                                        stuAns = "N";
                                    }
                                }
                                String answers;
                                // The key loses its commas only for types 1 and 2, matching the
                                // student answer format.
                                if (typemodel.getType() == 1 || typemodel.getType() == 2) {
                                    answers = typemodel.getAnswer().replace(",", "");
                                } else {
                                    answers = typemodel.getAnswer();
                                }
                                // Scores only in automatic-scoring modules; otherwise score stays
                                // empty. Type 1 with a multi-letter key: all correct letters give
                                // the full score, a strict subset gives the missing score, and
                                // anything else gives "0.0". Type 1 with a single letter, and type
                                // 2: an exact match gives the formatted score. Other types: "Y"
                                // gives full, "N" gives zero, and a number is clamped to the full
                                // score.
                                if (isAutoScoreModule()) {
                                    if (typemodel.getType() == 1) {
                                        if (answers.length() > 1) {
                                            if (TextUtils.isEmpty(stuAns)) {
                                                score = "0.0";
                                            } else {
                                                // Example: key "ABD" and answer "AB" count 2
                                                // matches, equal to the answer length but below 3,
                                                // giving 1 and the missing score. Answer "AE" counts
                                                // 1 of 2, giving 2 and "0.0".
                                                int result = compareOptions(answers, stuAns);
                                                if (result == 0) {//都相同
                                                    score = typemodel.getScore();
                                                } else if (result == 1) {
                                                    score = typemodel.getMissingScore();
                                                    if (!TextUtils.isEmpty(typemodel.getMissingScore()) && !TextUtils.isEmpty(typemodel.getScore())) {
                                                        if (Float.parseFloat(typemodel.getMissingScore()) >= Float.parseFloat(typemodel.getScore()) * 0.5) {
                                                        }
                                                    }
                                                } else {
                                                    score = "0.0";
                                                }
                                            }
                                        } else {
                                            boolean result = stuAns.equals(answers);
                                            score = result ? formatScore(typemodel.getScore()) : "0.0";
                                        }
                                    } else if (typemodel.getType() == 2) {
                                        // Example: key "A" and answer "1" match through
                                        // isAnswerMatch and earn the full score.
                                        boolean result = isAnswerMatch(stuAns, answers) == 1;
                                        score = result ? formatScore(typemodel.getScore()) : "0.0";
                                    } else if (stuAns.equals("Y")) {//正确
                                        score = formatScore(typemodel.getScore());
                                    } else if (stuAns.equals("N")) {//错误
                                        score = "0.0";
                                    } else {
                                        // A numeric answer is read as the awarded points. Example
                                        // with full score "5": "7" gives "5.0", "3" gives "3.0"
                                        // and "0" gives "0".
                                        if (TextUtils.isEmpty(stuAns) || TextUtils.isEmpty(typemodel.getScore())) {
                                            score = "0.0";
                                        } else {
                                            float sStuAns = Float.parseFloat(stuAns);
                                            float scoreFloat = Float.parseFloat(typemodel.getScore());
                                            if (sStuAns == 0) {
                                                score = "0";
                                            } else if (sStuAns == scoreFloat) {
                                                score = String.valueOf(scoreFloat);
                                            } else if (sStuAns > scoreFloat) {
                                                score = String.valueOf(scoreFloat);
                                            } else {
                                                score = String.valueOf(sStuAns);
                                            }
                                        }
                                    }
                                }
                                PADAnswerUtil.this.answerDbModels.get(j).setScore(score);

                            }
                            // All of this student's updated rows are written in one call.
                            DbUtil.getAnswerDbService().saveOrUpdate(PADAnswerUtil.this.answerDbModels);
                            // Only the local class downloads its picture zip here; remote classes
                            // keep the URL in reserve_3.
                            if (m.getClass_id().equals(SelectModuleActivity.getCurrentPeriod() + "") && !TextUtils.isEmpty(m.getZipPackageName())) {
                                String saveFilePath = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" +
                                        m.getZipPackageName();
                                String url = m.getUrl();
                                downloadZip(url, m.getZipPackageName(), saveFilePath, m.getKid());
                            }
                        }
                        emitter.onSuccess("success");
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            // Runs on the main thread after each list is stored and goes to analysis once every
            // existing class is marked all-committed. The failure path runs the same check.
            public void handleResult(String s) {
                Logger.log("学生答案入库成功");
                boolean isAllCommit = true;
                for (CloudStudentModel m : cloudStudents) {
                    if (!m.isAllCommit() && m.isExist()) {
                        isAllCommit = false;
                        break;
                    }
                }
                if (isAllCommit) {
                    goToAnalysis();
                }
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                Logger.log("学生答案入库成功");
                boolean isAllCommit = true;
                for (CloudStudentModel m : cloudStudents) {
                    if (!m.isAllCommit() && m.isExist()) {
                        isAllCommit = false;
                        break;
                    }
                }
                if (isAllCommit) {
                    goToAnalysis();
                }
            }
        });
    }


    /**
     * 存储问题
     */
    public void saveQuestionsForClass(String classId, List<CloudStudentModel> allStudent, String classroomKey, String moduleId) {
        // Creates the empty structure for a class the first time it appears, when no answer rows
        // exist for prikey, course and class. Question rows are added when the class has none.
        // Every student of the class at classroomKey then gets an empty answer row per question.
        // Once any answer row exists, the method does nothing.
        List<AnswerDbModel> mAnswerDbModel = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0]).build().list();
        if (mAnswerDbModel == null || mAnswerDbModel.isEmpty()) {
            List<StudentDbModel> allStudents = new ArrayList<>();
            for (CloudStudentModel m : allStudent) {
                // classroomKey may differ from classId, as it does for the local class. If no
                // entry matches, the student list stays empty and no answer rows are made.
                if (m.getClassid().equals(classroomKey)) {
                    allStudents = m.getStudednts();
                    break;
                }
            }
            List<QuestionDbModel> questionDbModel = DbUtil.getQuestionDbService().queryBuilder()
                    .where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                    .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""), new WhereCondition[0])
                    .where(QuestionDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0]).build().list();
            // The local class's question rows, stored under the period string, decide which
            // questions other classes get and in what order.
            List<QuestionDbModel> questionModes = DbUtil.getQuestionDbService().queryBuilder()
                    .where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                    .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""), new WhereCondition[0])
                    .where(QuestionDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + ""), new WhereCondition[0]).build().list();
            List<QuestionTypeModel> questionTypes = new ArrayList<>();
            // Without local question rows, all question types from the shared helper are used.
            // Otherwise only types whose uuid has a local row are used, in local row order.
            if (questionModes == null || questionModes.isEmpty()) {
                questionTypes = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();
            } else {
                for (QuestionDbModel model : questionModes) {
                    for (QuestionTypeModel type : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
                        if (model.getUuid().equals(type.getUuid())) {
                            questionTypes.add(type);
                            break;
                        }
                    }
                }
            }
            List<QuestionDbModel> questionDbModels = new ArrayList<>();
            for (QuestionTypeModel model : questionTypes) {
                // Question rows are created only when the class has none, but empty answer rows
                // are rebuilt for every question.
                if (questionDbModel == null || questionDbModel.isEmpty()) {
                    QuestionDbModel model2 = new QuestionDbModel();
                    model2.setUuid(model.getUuid());
                    model2.setBook_id("-1");
                    model2.setScore(model.getScore());
                    model2.setNode_id("-1");
                    model2.setNumber(model.getsNumber());
                    model2.setModule_id(moduleId);
                    model2.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                    model2.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                    model2.setClass_id(classId);
                    model2.setOption(model.getAnswer());
                    model2.setType(model.getType());
                    model2.setCreate_time(System.currentTimeMillis() + "");
                    model2.setRight_rate("");
                    // resource_uuid carries the option count as a string.
                    model2.setResource_uuid(model.getOptionNum() + "");
                    questionDbModels.add(model2);
                }
                saveAnswersForStudents(model, moduleId + "", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), classId, SelectModuleActivity.getCurrentResource().getCourse_id() + "", allStudents);
            }
            if (!questionDbModels.isEmpty()) {
                DbUtil.getQuestionDbService().saveOrUpdate(questionDbModels);
            }
        }
    }

    /**
     * 存储学生记录
     */
    public void saveAnswersForStudents(QuestionTypeModel model, String moduleId, String prikey, String classRoom, String courseId, List<StudentDbModel> allStudents) {
        // For one question in one class, replaces all answer rows with one empty row per student:
        // right 2, empty answer and score, and the prikey also stored as book_id. An empty or null
        // roster returns before anything is deleted.
        if (allStudents == null || allStudents.size() == 0) {
            return;
        }
        List<AnswerDbModel> mAnswerDbModel = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(model.getUuid()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(courseId), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(classRoom), new WhereCondition[0]).build().list();
        // Existing rows for this question and class are deleted first, so calling again does not
        // duplicate them.
        if (mAnswerDbModel != null) {
            DbUtil.getAnswerDbService().delete(mAnswerDbModel);
        }
        List<AnswerDbModel> answerDbModels = new ArrayList<>();
        for (StudentDbModel student : allStudents) {
            AnswerDbModel answerDbModel = new AnswerDbModel();
            answerDbModel.setStu_answer("");
            answerDbModel.setRight(2);
            answerDbModel.setScore("");
            answerDbModel.setClass_id(classRoom);
            answerDbModel.setCreate_time(System.currentTimeMillis() + "");
            answerDbModel.setUuid(model.getUuid());
            answerDbModel.setModule_id(moduleId);
            answerDbModel.setBook_id(prikey);
            answerDbModel.setCourse_id(courseId);
            answerDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            answerDbModel.setStudent_id(student.getKid());
            answerDbModels.add(answerDbModel);
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
    }

    /**
     * Stores one student's submitted answers and prepares their correction data. Rows are selected
     * by prikey and student only, the class id is forced to the period string, and each answer
     * becomes a DetailBean with type, title and score. The corrections list is then saved to
     * SharedPreferences and event 338 is posted. A package download starts if the submission names
     * one.
     */
    public synchronized void saveCorrectedAnswer(final String json) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Same lock as saveStudentAnswers, so the two never update answer rows at the
                    // same time.
                    synchronized (context) {
                        CollectAnswerModel m = CommUtils.getGson().fromJson(json, CollectAnswerModel.class);
                        // Unlike saveStudentAnswers, rows are not filtered by course or class
                        // here.
                        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                                .where(AnswerDbModelDao.Properties.Student_id.eq(m.getKid()), new WhereCondition[0]).build().list();
                        PADAnswerUtil.this.answerDbModels = new ArrayList<>();
                        //选取对应题号的answer
                        for (int i = 0; i < m.getAnswer().size(); i++) {
                            for (int j = 0; j < answerDbModels.size(); j++) {
                                if (answerDbModels.get(j).getUuid().equals(m.getAnswer().get(i).getUuid())) {
                                    PADAnswerUtil.this.answerDbModels.add(answerDbModels.get(j));
                                }
                            }
                        }
                        //查询对应的试卷查询题型模型
                        questionTypes = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();
                        String filePath = "";
                        if (!TextUtils.isEmpty(m.getZipPackageName())) {
                            filePath = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + m.getZipPackageName();
                        }
                        // The student's correction entry is marked committed and not corrected. If
                        // none exists, one is made from the matching student. If the kid is in
                        // neither list, no entry receives the details below.
                        boolean isHaveStudent = false;
                        for (int i = 0; i < corrections.size(); i++) {
                            if (m.getKid().equals(corrections.get(i).getKid())) {
                                corrections.get(i).setCorrection(false);
                                corrections.get(i).setCommit(true);
                                currentCorrection = corrections.get(i);
                                isHaveStudent = true;
                                break;
                            }
                        }
                        if (!isHaveStudent) {
                            for (StudentDbModel model : students) {
                                if (m.getKid().equals(model.getKid())) {
                                    CorrectionModel model1 = new CorrectionModel();
                                    model1.setName(model.getName());
                                    model1.setCommit(true);
                                    model1.setKaoShi(isAutoScoreModule());
                                    model1.setCorrection(false);
                                    model1.setKid(m.getKid());
                                    model1.setDownload(false);
                                    model1.setOnline(model.isOnline());
                                    model1.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                                    corrections.add(model1);
                                    currentCorrection = model1;
                                    break;
                                }
                            }
                        }
                        ArrayList<CorrectionModel.DetailBean> detailBeans = new ArrayList<>();
                        for (int j = 0; j < m.getAnswer().size(); j++) {
                            // Null or empty input and option become the empty string, so the
                            // replace and equals calls below always get a string.
                            if(TextUtils.isEmpty(m.getAnswer().get(j).getInput())){
                                m.getAnswer().get(j).setInput("");
                            }
                            if(TextUtils.isEmpty(m.getAnswer().get(j).getOption())){
                                m.getAnswer().get(j).setOption("");
                            }
                            PADAnswerUtil.this.answerDbModels.get(j).setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                            PADAnswerUtil.this.answerDbModels.get(j).setUuid(m.getAnswer().get(j).getUuid());
                            PADAnswerUtil.this.answerDbModels.get(j).setModule_id(moduleId + "");
                            PADAnswerUtil.this.answerDbModels.get(j).setBook_id("-1");
                            PADAnswerUtil.this.answerDbModels.get(j).setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");//设置课程id
                            PADAnswerUtil.this.answerDbModels.get(j).setNode_id("-1");
                            PADAnswerUtil.this.answerDbModels.get(j).setReserve_1(System.currentTimeMillis() + "");
                            PADAnswerUtil.this.answerDbModels.get(j).setRight(m.getAnswer().get(j).getRight());
                            PADAnswerUtil.this.answerDbModels.get(j).setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                            PADAnswerUtil.this.answerDbModels.get(j).setStudent_id(m.getKid());
                            PADAnswerUtil.this.answerDbModels.get(j).setPath(filePath);
                            // The package name is kept for answers with right 2, whatever the
                            // class.
                            if (m.getAnswer().get(j).getRight() == 2) {
                                PADAnswerUtil.this.answerDbModels.get(j).setReserve_3(m.getZipPackageName());
                            }
                            if (m.getAnswer().get(j).getRight() != 2) {
                                if (!m.getAnswer().get(j).getOption().equals("") && !m.getAnswer().get(j).getOption().isEmpty()) {
                                    PADAnswerUtil.this.answerDbModels.get(j).setStu_answer(m.getAnswer().get(j).getOption());
                                }
                            } else {
                                if (!TextUtils.isEmpty(m.getZipPackageName())) {
                                    PADAnswerUtil.this.answerDbModels.get(j).setStu_answer(m.getZipPackageName());
                                } else {
                                    PADAnswerUtil.this.answerDbModels.get(j).setStu_answer("");
                                }
                            }
                            QuestionTypeModel typemodel = null;
                            for (QuestionTypeModel q : questionTypes) {
                                if (q.getUuid().equals(PADAnswerUtil.this.answerDbModels.get(j).getUuid())) {
                                    typemodel = q;
                                    break;
                                }
                            }
                            if (typemodel.getType() != 1 && typemodel.getType() != 2) {
                                if (PADAnswerUtil.this.answerDbModels.get(j).getRight() == 2) {
                                    PADAnswerUtil.this.answerDbModels.get(j).setRight(0);
                                    PADAnswerUtil.this.answerDbModels.get(j).setReserve_2("2");
                                    PADAnswerUtil.this.answerDbModels.get(j).setStu_answer("false");
                                }
                            }
                            String score = "";
                            String stuAns = m.getAnswer().get(j).getOption().replace(",", "");
                            if (!isAutoScoreModule() && typemodel.getType() != 1 && typemodel.getType() != 2) {
                                if (!stuAns.equals("Y")) {
                                    stuAns = "N";
                                }
                            }
                            String answers;
                            if (typemodel.getType() == 1 || typemodel.getType() == 2) {
                                answers = typemodel.getAnswer().replace(",", "");
                            } else {
                                answers = typemodel.getAnswer();
                            }
                            if (isAutoScoreModule()) {
                                if (typemodel.getType() == 1) {
                                    if (answers.length() > 1) {
                                        if (TextUtils.isEmpty(stuAns)) {
                                            score = "0.0";
                                        } else {
                                            int result = compareOptions(answers, stuAns);
                                            if (result == 0) {//都相同
                                                score = typemodel.getScore();
                                            } else if (result == 1) {
                                                score = typemodel.getMissingScore();
                                                if (!TextUtils.isEmpty(typemodel.getMissingScore()) && !TextUtils.isEmpty(typemodel.getScore())) {
                                                    if (Float.parseFloat(typemodel.getMissingScore()) >= Float.parseFloat(typemodel.getScore()) * 0.5) {
                                                    }
                                                }
                                            } else {
                                                score = "0.0";
                                            }
                                        }
                                    } else {
                                        boolean result = stuAns.equals(answers);
                                        score = result ? formatScore(typemodel.getScore()) : "0.0";
                                    }
                                } else if (typemodel.getType() == 2) {
                                    boolean result = isAnswerMatch(stuAns, answers) == 1;
                                    score = result ? formatScore(typemodel.getScore()) : "0.0";
                                } else if (stuAns.equals("Y")) {//正确
                                    score = formatScore(typemodel.getScore());
                                } else if (stuAns.equals("N")) {//错误
                                    score = "0.0";
                                } else {
                                    if (TextUtils.isEmpty(stuAns) || TextUtils.isEmpty(typemodel.getScore())) {
                                        score = "0.0";
                                    } else {
                                        float sStuAns = Float.parseFloat(stuAns);
                                        float scoreFloat = Float.parseFloat(typemodel.getScore());
                                        if (sStuAns == 0) {
                                            score = "0";
                                        } else if (sStuAns == scoreFloat) {
                                            score = String.valueOf(scoreFloat);
                                        } else if (sStuAns > scoreFloat) {
                                            score = String.valueOf(scoreFloat);
                                        } else {
                                            score = String.valueOf(sStuAns);
                                        }
                                    }
                                }
                            }
                            PADAnswerUtil.this.answerDbModels.get(j).setScore(score);
                            CorrectionModel.DetailBean detailBean = new CorrectionModel.DetailBean();
                            detailBean.setUuid(m.getAnswer().get(j).getUuid());
                            detailBean.setRight(m.getAnswer().get(j).getRight());
                            // Only types 1 and 2 are flagged itemCorrection.
                            if (typemodel.getType() == 1 || typemodel.getType() == 2) {
                                detailBean.setItemCorrection(true);
                            }
                            detailBean.setItemScore(typemodel.getScore());
                            // Detail type: type 1 becomes 2 when its raw key, commas included, is
                            // longer than one character, and 1 otherwise. Other types shift up by
                            // one, so 2 becomes 3 and 3 becomes 4. The title follows from this
                            // detail type, with 4 and above sharing the last title.
                            if (typemodel.getType() == 1) {
                                if (typemodel.getAnswer().length() > 1) {
                                    detailBean.setType(2);
                                } else {
                                    detailBean.setType(1);
                                }
                            } else {
                                detailBean.setType(typemodel.getType() + 1);
                            }
                            detailBean.setNumber(typemodel.getsNumber());
                            detailBean.setPosition(j);
                            if (detailBean.getType() == 1) {
                                detailBean.setTitle("单选题");
                            } else if (detailBean.getType() == 2) {
                                detailBean.setTitle("多选题");
                            } else if (detailBean.getType() == 3) {
                                detailBean.setTitle("判断题");
                            } else {
                                detailBean.setTitle("主观题");
                            }
                            detailBean.setStuScore(score);
                            detailBeans.add(detailBean);
                        }
                        // For scored entries the total is the sum of non-empty item scores; for
                        // example "2.0", "0.0" and "1.5" give "3.5". These details replace any
                        // from an earlier submission.
                        for (int n = 0; n < corrections.size(); n++) {
                            if (corrections.get(n).getKid().equals(m.getKid())) {
                                if (corrections.get(n).isKaoShi()) {
                                    double total = 0;
                                    for (CorrectionModel.DetailBean detailBean : detailBeans) {
                                        if (!TextUtils.isEmpty(detailBean.getStuScore())) {
                                            total = total + Double.parseDouble(detailBean.getStuScore());
                                        }
                                    }
                                    corrections.get(n).setTotalScore(total + "");
                                }
                                corrections.get(n).setDetailBeans(detailBeans);
                                break;
                            }
                        }
                        // Rows are saved before the corrections are stored and the 338 event is
                        // posted, so listeners reading the database see the new answers.
                        DbUtil.getAnswerDbService().saveOrUpdate(PADAnswerUtil.this.answerDbModels);
                        SharePrefUtil.putObject(context, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), corrections);
                        EventBus.getDefault().post(new EventBusBundle(338));
                        // Unlike saveStudentAnswers, the package is downloaded for any class here.
                        if (!TextUtils.isEmpty(m.getZipPackageName())) {
                            uploadedCount++;
                            Logger.log("提交图片学生总数:" + uploadedCount);
                            String saveFilePath = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" +
                                    m.getZipPackageName();
                            String url = m.getUrl();
                            downloadZip(url, m.getZipPackageName(), saveFilePath, m.getKid());
                        }
                        emitter.onSuccess("success");
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            public void handleResult(String s) {
                Logger.log("学生答案入库成功");
                // checkedCount is whatever getCheckedCounts last computed, so the all-submitted
                // check depends on counts having been requested. An open correction screen
                // suppresses the jump to analysis.
                if (checkedCount == students.size()) {
                    ToastUtils.showToast("所有学生都已提交");
                    if (!correctionStarted) {
                        goToAnalysis();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                if (checkedCount == students.size()) {
                    ToastUtils.showToast("所有学生都已提交");
                    if (!correctionStarted) {
                        goToAnalysis();
                    }
                }
            }
        });
    }

    /**
     * 判断题判分
     */
    public int isAnswerMatch(String option, String answer) {
        // Maps the key "1", "true" or "A" to "1", and "0", "false" or "B" to "0", then returns 1
        // when the option equals that mapped value. Example: key "B" with option "0" returns 1;
        // option "B" returns 0.
        String correctOption = "";
        if (answer.equals("1") || answer.equals("true") || answer.equals("A")) {//正确
            correctOption = "1";
        } else if (answer.equals("0") || answer.equals("false") || answer.equals("B")) {//错误
            correctOption = "0";
        }
        return option.equals(correctOption) ? 1 : 0;
    }

    /**
     * Counts how many characters of the student answer occur in the key. 0 means the same letters
     * in full, 1 means every chosen letter is correct but some are missing, and 2 means anything
     * else. Example: key "ABC" with answer "CBA" counts 3, equal to both lengths, giving 0.
     */
    public int compareOptions(String answers, String stuAns) {
        int result = 0;
        int equalsCount = 0;
        for (int j = 0; j < stuAns.length(); j++) {
            if (answers.contains(String.valueOf(stuAns.charAt(j)))) {
                equalsCount++;
            }
        }
        if (equalsCount == answers.length() && equalsCount == stuAns.length()) {
            result = 0;
        } else if (equalsCount == stuAns.length() && equalsCount < answers.length()) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Normalises a score string through float parsing: "5" becomes "5.0", and empty or null
     * becomes "0.0". A non-numeric value throws NumberFormatException.
     */
    public String formatScore(String score) {
        return !TextUtils.isEmpty(score) ? Float.parseFloat(score) + "" : "0.0";
    }

    /**
     * 下载ZIP包
     */
    public void downloadZip(String remoteUrl, String zipName, final String localUrl, final String kid
    ) {
        File packageDir = new File(FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString());
        // The name is checked both trimmed and untrimmed. A name like "../x.zip" resolves outside
        // the package directory, so the download is skipped with a log line.
        if (!isInsideDir(packageDir, zipName.trim()) || !isInsideDir(packageDir, zipName)) {
            Logger.log("下载图片ZIP失败:" + zipName);
            return;
        }
        // Saved under the trimmed name in the package directory, the same place localUrl points
        // to.
        DownLoadHelper.create(context).setUrl(remoteUrl.trim())
                .setSavePath(FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString())
                .setFileName(zipName.trim()).setListener(new DownLoadInterface() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(String zipName) {
                Logger.log("zipname:" + zipName);
                // A finished download whose name contains ".zip" is unpacked. Any other file is
                // treated as one image and attached directly, but only outside a joined room.
                downloadedCount++;
                Logger.log("已完成下载(成功):" + downloadedCount);
                //判断下载的是否为zip文件
                if (zipName.contains(".zip")) {
                    //解压zip
                    unzipImages(localUrl, kid);
                } else {
                    ZipModel model = new ZipModel();
                    model.setKid(kid);
                    List<String> paths = new ArrayList<>();
                    paths.add(localUrl);
                    model.setList(new ArrayList<>(paths));
                    if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        attachImages(model);
                    }
                }
            }

            @Override
            public void onError(String error) {
                Logger.log("下载图片ZIP失败:" + error);
            }
        }).start();

    }

    /**
     * Resolves both paths canonically, so ".." segments and symbolic links are followed. It
     * accepts only names that land strictly inside dir; the directory itself, or a sibling such as
     * dir + "2", fails the separator check. An IOException counts as outside.
     */
    private boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 解压下载回来的zip
     *
     * @param localUrl 本地文件路径
     * @param kid      学生ID
     */
    public void unzipImages(String localUrl, final String kid) {
        // Unpacks into a folder under the unpacked-picture directory named after the zip; for
        // example ".../abc.zip" goes to ".../abc/". The result is handled on the main thread.
        ZipHelper.unzipToModel(localUrl,
                FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" +
                        localUrl.substring(localUrl.lastIndexOf("/") + 1, localUrl.lastIndexOf(".zip")) + "/", kid)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ZipModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ZipModel model) {
                handleZip(model);
            }

            public void handleZip(ZipModel model) {
                Logger.log("解压成功:" + downloadedCount);
                // Images are linked to corrections only outside a joined room, where corrections
                // exist.
                if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    attachImages(model);
                }
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                Logger.log("解压失败:" + downloadedCount);
            }
        });
    }

    /**
     * 关联学生与图片
     */
    public void attachImages(ZipModel model) {
        // Links a student's unpacked files to their correction by splitting .point files from
        // images. Corrections are then stored in SharedPreferences, and event 339 is posted with
        // the kid, images and point paths. The correction JSON file is rewritten, with its path in
        // reserve_4. Failures are only printed.
        try {
            List<String> images = new ArrayList<>();
            List<String> point_path = new ArrayList<>();
            List<String> point_filePath = new ArrayList<>();
            for (int i = 0; i < corrections.size(); i++) {
                if (corrections.get(i).getKid().equals(model.getKid())) {
                    // Files are split by whether the path contains ".point"; everything else
                    // counts as an image.
                    for (String url : model.getList()) {
                        if (url.contains(".point")) {
                            point_path.add(url);
                        } else {
                            images.add(url);
                        }
                    }
                    // When point files exist but their count differs from the images, each image
                    // gets the point file with the same base name, or "-11111111" if none matches.
                    // This keeps point_filePath at one entry per image. Example: a.png and b.png
                    // with only a.point give [a.point path, "-11111111"].
                    if (!point_path.isEmpty() && point_path.size() != images.size()) {
                        for (int j = 0; j < images.size(); j++) {
                            for (int k = 0; k < point_path.size(); k++) {
                                String image_name = images.get(j).substring(images.get(j).lastIndexOf("/") + 1, images.get(j).lastIndexOf("."));
                                String point_name = point_path.get(k).substring(point_path.get(k).lastIndexOf("/") + 1, point_path.get(k).lastIndexOf("."));
                                if (image_name.equals(point_name)) {
                                    point_filePath.add(point_path.get(k));
                                    break;
                                } else {
                                    if (k == point_path.size() - 1) {
                                        point_filePath.add("-" + 11111111);
                                    }
                                }
                            }
                        }
                    } else {
                        // With equal counts or no point files, the point list is used as is, in
                        // its original order.
                        point_filePath = new ArrayList<>(point_path);
                    }
                    corrections.get(i).setPoints_filePath(point_filePath);
                    corrections.get(i).setImagePaths(new ArrayList<>(images));
                    corrections.get(i).setDownload(true);
                    break;
                }
            }
            // Stored even when no correction matched the kid, so SharedPreferences always mirrors
            // the current list.
            SharePrefUtil.putObject(context, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), corrections);
            // The bundle carries the raw point list, not the aligned point_filePath.
            EventBusBundle bundle = new EventBusBundle(339);
            Bundle data = new Bundle();
            data.putString("kid", model.getKid());
            data.putStringArrayList("images", (ArrayList<String>) images);
            data.putStringArrayList("point_path", (ArrayList<String>) point_path);
            bundle.setBundle(data);
            EventBus.getDefault().post(bundle);
            AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(
                    AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()),
                    new WhereCondition[0]).unique();
            if (analysisDbModel != null) {
                String json = CommUtils.getGson().toJson(corrections);
                String fileDir = FileHelper.getInstance().getCorrectDir() + "/";
                String fileName = System.currentTimeMillis() + ".json";
                writeFile(json, fileDir, fileName);
                String finalJsonPath = fileDir + fileName;
                analysisDbModel.setReserve_4(finalJsonPath);
                DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * True when any question type is other than 1 or 2; questionTypes must be set first.
     */
    public void checkHasSubjective() {
        hasSubjective = false;
        for (QuestionTypeModel m : questionTypes) {
            if (m.getType() == 1 || m.getType() == 2) {
                continue;
            }
            hasSubjective = true;
            break;
        }
    }

    /**
     * Right rate for one question in one class. Rows with right 1 count as correct, other rows
     * except right 2 count as wrong, and right 2 rows are left out. Example: 3 correct and 1 wrong
     * pass 3 and 4 to Utils.formatRatio; 0 correct and 2 wrong store "0"; no answered rows store
     * nothing.
     */
    public synchronized void computeRightRate(final QuestionTypeModel questionType, final String classRoom) {
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionType.getUuid()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(classRoom), new WhereCondition[0]).build().list();
        Logger.log("考试answerDbModels:" + answerDbModels.size());
        int[] count = new int[]{0, 0};//0正确数 1错误数
        if (answerDbModels != null && answerDbModels.size() != 0) {
            for (int i = 0; i < answerDbModels.size(); i++) {
                if (answerDbModels.get(i).getRight() != 2) {
                    if (answerDbModels.get(i).getRight() == 1) {//正确
                        count[0]++;
                    } else {
                        count[1]++;
                    }
                }
            }
        }
        String rightRatio = "";
        if (count[0] != 0) {
            rightRatio = Utils.formatRatio(count[0], (count[0] + count[1]));
        } else {
            if (count[0] == 0 && count[1] != 0) {
                rightRatio = "0";
            }
        }
        Logger.log("rate:" + rightRatio);
        if (!TextUtils.isEmpty(rightRatio)) {
            saveRightRate(questionType.getUuid(), rightRatio, classRoom);
        }
    }

    /**
     * Score rate for one question in one class: the mean of non-empty scores on rows other than
     * right 2, passed with the full score to Utils.formatPercent. Example: scores 4 and 2 against
     * a full score of 5 give a mean of 3. If every row is right 2 nothing is stored; a zero sum
     * stores "0".
     */
    public synchronized void computeScoreRate(final QuestionTypeModel questionType, final String classRoom) {
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionType.getUuid()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(classRoom), new WhereCondition[0]).build().list();
        Logger.log("测验answerDbModels:" + answerDbModels.size());
        String rightRatio = "";
        if (answerDbModels != null && answerDbModels.size() != 0) {
            int count = 0;
            double sum = 0;
            int countRight = 0;
            for (int i = 0; i < answerDbModels.size(); i++) {
                if (!TextUtils.isEmpty(answerDbModels.get(i).getScore())) {
                    if (answerDbModels.get(i).getRight() != 2) {
                        sum += Double.parseDouble(answerDbModels.get(i).getScore());
                        count++;
                    }
                }
                if (answerDbModels.get(i).getRight() == 2) {
                    countRight++;
                }
            }
            // When every row is still unanswered, no rate is stored rather than zero.
            if (countRight == answerDbModels.size()) {
                rightRatio = "";
            } else {
                if (sum != 0 && count != 0) {
                    double avg = sum / count;
                    try {
                        if (!TextUtils.isEmpty(questionType.getScore())) {
                            // A question without a full score stores "0"; a parse failure leaves
                            // the rate empty, so nothing is saved.
                            rightRatio = Utils.formatPercent(avg, Double.parseDouble(questionType.getScore()));
                        } else {
                            rightRatio = "0";
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    rightRatio = "0";
                }
            }
        }
        if (!TextUtils.isEmpty(rightRatio)) {
            saveRightRate(questionType.getUuid(), rightRatio, classRoom);
        }
    }

    /**
     * Writes the rate into the single question row for prikey, uuid, course and class. With no
     * such row nothing is saved, which happens for classes without skeleton rows.
     */
    public void saveRightRate(String uuid, String rate, String classRoom) {
        QuestionDbModel m = DbUtil.getQuestionDbService().queryBuilder()
                .where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                .where(QuestionDbModelDao.Properties.Uuid.eq(uuid), new WhereCondition[0])
                .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .where(QuestionDbModelDao.Properties.Class_id.eq(classRoom), new WhereCondition[0]).unique();
        if (m != null) {
            m.setRight_rate(rate);
            DbUtil.getQuestionDbService().saveOrUpdate(m);
        }
    }

    /**
     * Replaces any visible progress dialog with a new cancelable one; with no context nothing is
     * shown.
     */
    public void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (context != null) {
            progressDialog = K12ProgressDialog.show(context, context.getString(R.string.action_waiting));
            progressDialog.setCancelable(true);
            progressDialog.setCancelListener(null);
            }
    }

    /**
     * Dismisses only a dialog that is still showing.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives every tick from both timers; while the callback is null, ticks are dropped.
     */
    public void setCountTimeCallBack(CountTimeCallBack callBack) {
        countTimeCallBack = callBack;
    }

    public void setTitleTextCallback(SetTitleTextInterface titleTextCallback) {
        setTitleTextCallback = titleTextCallback;
    }

    /**
     * Raw Comparator for CorrectionModel lists: online before offline, then committed before
     * uncommitted, then ascending numeric kid with "%" removed and an empty kid read as -1.
     * Example: an online uncommitted entry sorts before an offline committed one, because online
     * is tested first. A non-numeric kid throws NumberFormatException.
     */
    public static class CorrectionIndexComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj1) {
            return compareCorrections((CorrectionModel) obj, (CorrectionModel) obj1);
        }

        public int compareCorrections(CorrectionModel correction, CorrectionModel correction1) {
            int flag = -1;
            boolean o1 = correction.isOnline();
            boolean o2 = correction1.isOnline();
            boolean l = correction.isCommit();
            boolean l2 = correction1.isCommit();
            String correction_kid = "";
            if (TextUtils.isEmpty(correction.getKid())) {
                correction_kid = "-1";
            } else {
                correction_kid = correction.getKid().replace("%", "");
            }
            String correction1_kid = "";
            if (TextUtils.isEmpty(correction1.getKid())) {
                correction1_kid = "-1";
            } else {
                correction1_kid = correction1.getKid().replace("%", "");
            }
            if (o1 ^ o2) {
                if (o1) {
                    flag = -1;
                } else {
                    flag = 1;
                }
            } else {
                if (l ^ l2) {
                    if (l) {
                        flag = -1;
                    } else {
                        flag = 1;
                    }
                } else {
                    if (Long.parseLong(correction_kid) > Long.parseLong(correction1_kid)) {
                        flag = 1;
                    } else if (Long.parseLong(correction_kid) == Long.parseLong(correction1_kid)) {
                        flag = 0;
                    } else {
                        flag = -1;
                    }
                }
            }
            return flag;
        }
    }


    /**
     * Raw Comparator for StudentDbModel lists, with the first two keys reversed compared to
     * CorrectionIndexComparator. Checked comes before unchecked, then online before offline, then
     * ascending numeric kid with "%" removed and an empty kid read as -1. Example: an offline
     * checked student sorts before an online unchecked one.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object obj, Object obj1) {
            return compareStudents((StudentDbModel) obj, (StudentDbModel) obj1);
        }

        public int compareStudents(StudentDbModel student, StudentDbModel student1) {
            int flag = -1;
            boolean o1 = student.isOnline();
            boolean o2 = student1.isOnline();
            boolean l = student.isChecked();
            boolean l2 = student1.isChecked();
            String student_kid = "";
            if (TextUtils.isEmpty(student.getKid())) {
                student_kid = "-1";
            } else {
                student_kid = student.getKid().replace("%", "");
            }
            String student1_kid = "";
            if (TextUtils.isEmpty(student1.getKid())) {
                student1_kid = "-1";
            } else {
                student1_kid = student1.getKid().replace("%", "");
            }
            if (l ^ l2) {
                if (l) {
                    flag = -1;
                } else {
                    flag = 1;
                }
            } else {
                if (o1 ^ o2) {
                    if (o1) {
                        flag = -1;
                    } else {
                        flag = 1;
                    }
                } else {
                    if (Long.parseLong(student_kid) > Long.parseLong(student1_kid)) {
                        flag = 1;
                    } else if (Long.parseLong(student_kid) == Long.parseLong(student1_kid)) {
                        flag = 0;
                    } else {
                        flag = -1;
                    }
                }
            }
            return flag;

        }
    }

    /**
     * Receives the time text produced by each timer tick.
     */
    public interface CountTimeCallBack {
        void onTick(String s);
    }

    public interface SetTitleTextInterface {

    }
}
