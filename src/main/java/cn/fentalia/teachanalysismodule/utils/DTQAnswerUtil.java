/*
 * Turns answer-clicker submissions into local question, answer and analysis rows, scores each
 * answer and derives a right rate per question. Student lists come from shared helpers. In a cloud
 * room they are grouped into CloudStudentModel entries, which callers keep and pass back in. The
 * usual order is: createQuestionRecords seeds blank rows for a class, applyAnswerScores or
 * applyCollectAnswers fill them from a CollectAnswerModel, then saveAnswerBatch or
 * saveAnalysisResults compute rates and write one AnalysisDbModel per prikey. Most queries key on
 * the prikey from SaveOrUpdateQuestionAndAnalysisUtil and on SelectModuleActivity's current course
 * and period, so those must be set before any call. The Single methods do their database work on
 * an io thread and deliver results on the main thread.
 */
package cn.fentalia.teachanalysismodule.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IndexComparator;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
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
import fentalia.commonmodule.response.CloudCommitCountModel;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.PcToPadAnswerListModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.YiChangNameModel;

import org.json.JSONObject;

/**
 * 答题器结果工具类
 */

public class DTQAnswerUtil {

    /**
     * The one shared instance, created on the first getInstance call; localPath below is therefore
     * shared by every caller of this class.
     */
    private static DTQAnswerUtil instance;
    /**
     * Set from the ResourceModel's local path whenever rates are computed for module 14 in
     * saveAnalysisResults or dispatchAnswerRates. It stays null until then and afterwards keeps
     * the last resource's value.
     */
    private String localPath;

    /**
     * Double-checked creation: the unlocked check skips locking once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static DTQAnswerUtil getInstance() {

        if (instance == null) {

            synchronized (DTQAnswerUtil.class) {

                if (instance == null) {

                    instance = new DTQAnswerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the path recorded by the most recent module-14 rate computation, or null if none has
     * run yet.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * 答题器-学生班级列表 - 处理传入的student列表数据，以适应不同的班级情况
     */
    public List<?> loadStudentGroups(Context context) {


        // The raw list's element type depends on the mode. Joined to a cloud room, it holds
        // CloudStudentModel groups. In multi-screen login without a room, it holds copied
        // StudentDbModel rows. In single-login mode it is whatever getCurrentStudents returns.
        // Callers must cast using the same mode checks.
        List list = new ArrayList();
        List classList = new ArrayList();
        // Multi-screen login: a joined cloud room gives one group per class, otherwise a copy of
        // the current local students.
        if (!BaseApplication.isSingleLogin) {
            //兼容云课堂
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                List<StudentDbModel> listStudent;
                CloudStudentModel studentModel;
                //本班
                studentModel = new CloudStudentModel();
                // The local class group is built before any room, so it is always element 0 and
                // the only one with main set to true; cloud rooms follow in the map's iteration
                // order.
                studentModel.setClassname(SelectModuleActivity.getCurrentTitle());
                studentModel.setSchoolname(UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_name());
                studentModel.setCommitCount(0);
                studentModel.setAllCommit(false);
                studentModel.setMain(true);
                studentModel.setExist(true);
                // The local group id is region id, school code and current period joined as text;
                // for example region 12, school code S01 and period 5 give 12S015.
                studentModel.setClassid(String.valueOf(RegionInfo.getInstance().getCurrentRegion(context).getRegion_id()) + UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code() + SelectModuleActivity.getCurrentPeriod());
                // Orders the local students with IndexComparator before they are attached to the
                // local group.
                Collections.sort(StudentOnLineUtils.getInstance().getCurrentStudents(), new IndexComparator());
                studentModel.setStudednts(StudentOnLineUtils.getInstance().getCurrentStudents());
                classList.add(studentModel);

                //云班级
                for (Map.Entry<String, FromClassRoomModel> fromClassRoomModelEntry : ClassHelperUtils.getInstance().getOnlineRooms().entrySet()) {
                    // One group per online room, keyed by the room's map key. Its students are
                    // rebuilt from the room's ListBean entries with checked cleared, so no cloud
                    // student starts as submitted and every commit count starts at 0.
                    studentModel = new CloudStudentModel();
                    studentModel.setClassname(fromClassRoomModelEntry.getValue().getClassName());
                    studentModel.setSchoolname(fromClassRoomModelEntry.getValue().getSchoolName());
                    studentModel.setClassid(fromClassRoomModelEntry.getKey());
                    studentModel.setCommitCount(0);
                    studentModel.setAllCommit(false);
                    studentModel.setMain(false);
                    studentModel.setExist(true);
                    listStudent = new ArrayList<>();
                    for (FromStudentListModel.ListBean listBean : fromClassRoomModelEntry.getValue().getStudentList()) {
                        StudentDbModel studentDbModel = new StudentDbModel();
                        studentDbModel.setName(listBean.getName());
                        studentDbModel.setKid(listBean.getKid());
                        studentDbModel.setClass_id(listBean.getClassId());
                        studentDbModel.setSequence_no(listBean.getName());
                        studentDbModel.setDevice_sn(listBean.getSN());
                        studentDbModel.setSequence_no(listBean.getSNumber());
                        studentDbModel.setOnline(listBean.isLogin());
                        studentDbModel.setChecked(false);
                        listStudent.add(studentDbModel);
                    }
                    studentModel.setStudednts(listStudent);
                    classList.add(studentModel);
                }
                // Only this branch returns CloudStudentModel groups; the other two return student
                // rows.
                list = classList;
            } else {
                // Each student is copied field by field into a new StudentDbModel, so toggling
                // checked or online on the returned rows leaves the helper's own rows unchanged.
                List<StudentDbModel> studentDbModelList = new ArrayList<>();
                for (StudentDbModel listBean : StudentOnLineUtils.getInstance().getCurrentStudents()) {

                    StudentDbModel studentDbModel = new StudentDbModel();
                    studentDbModel.setOnline(listBean.isOnline());
                    studentDbModel.setChecked(listBean.isChecked());
                    studentDbModel.setClass_id(listBean.getClass_id());
                    studentDbModel.setDevice_sn(listBean.getDevice_sn());
                    studentDbModel.setGrade_id(listBean.getGrade_id());
                    studentDbModel.setGroup(listBean.getGroup());

                    studentDbModel.setKid(listBean.getKid());
                    studentDbModel.setName(listBean.getName());
                    studentDbModel.setSequence_no(listBean.getSequence_no());
                    studentDbModel.setStudent_id(listBean.getStudent_id());
                    studentDbModel.setUser_id(listBean.getUser_id());
                    studentDbModelList.add(studentDbModel);
                }
                list = studentDbModelList;
            }
        } else {
            //更新学生列表
            StudentOnLineUtils.getInstance().refreshStudents();
            // Single-login mode refreshes the helper first, then returns the list it gives without
            // copying it.
            list = StudentOnLineUtils.getInstance().getCurrentStudents();
        }
        return list;
    }

    /**
     * pc传递的学生答题结果沙高清小白板数据转成数据库数据
     */
    public Single<String> importPcAnswers(final String msg, final Context context, final String classID, final List<CloudStudentModel> studentGroupModels,
                                          final List<AnswerDbModel> answerBeans, final int moduleID, final String bookID) {
        // Every exception is passed to onError and not thrown to the caller, including a JSON
        // parse failure or a missing pre-seeded row. Work runs on io, and the result arrives on
        // the main thread.
        return Single.create((SingleOnSubscribe<String>) e -> {
            try {
                // Locks on the caller's Context. Imports through the same Context, including
                // importCollectAnswers, therefore run one at a time and do not interleave their
                // query-then-write steps on the same answer rows.
                synchronized (context) {

                    PcToPadAnswerListModel list = CommUtils.getGson().fromJson(msg, PcToPadAnswerListModel.class);
                    for (CollectAnswerModel model : list.getData().getList()) {
                        // A message whose key equals the local classID is filed under the current
                        // period, the class id the local rows use. Any other key is a cloud room
                        // id and is kept unchanged.
                        if (classID.equals(list.getData().getKey())) {
                            model.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                        } else {
                            model.setClass_id(list.getData().getKey());
                        }
                        // Runs once per answer in the message. After the first call has seeded
                        // this class, later calls stop at its early exit, so a repeat costs only
                        // one query.
                        createQuestionRecords(model.getClass_id(), studentGroupModels, list.getData().getKey(), moduleID + "");
                        // Fills the blank rows seeded above for this student's kid.
                        // applyAnswerScores only updates rows that already exist, so the seeding
                        // call has to come first.
                        applyAnswerScores(model, model.getKid(), answerBeans, context, moduleID, bookID);
                    }
                    e.onSuccess("success");
                }
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * 云课堂-pc传递的学生数据
     */
    public Single<String> saveAnswersForClass(PcToPadAnswerListModel list, int moduleID, List<CloudStudentModel> studentGroupModels, final String classID) {
        // Uses the same class-id mapping as importPcAnswers but only seeds question and answer
        // rows for the class; no answer or score is written here.
        return Single.create((SingleOnSubscribe<String>) e -> {
            try {
//        创建题目记录
                String classid;
                if (classID.equals(list.getData().getKey())) {
                    classid = SelectModuleActivity.getCurrentPeriod() + "";
                } else {
                    classid = list.getData().getKey();
                }
                createQuestionRecords(classid, studentGroupModels, list.getData().getKey(), moduleID + "");
                e.onSuccess("success");
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    //    创建每一道题目唯一记录
    public void createQuestionRecords(final String classid, List<CloudStudentModel> studentGroupModels, String key, String moduleID) {
        // If any answer row already exists for this prikey, course and class, the class counts as
        // seeded and the method returns. This guard stops the answer-row rebuild below from wiping
        // answers that were already scored.
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + "")).where(AnswerDbModelDao.Properties.Class_id.eq(classid)).build().list();

        if (answerDbModels != null && !answerDbModels.isEmpty()) {

            return;
        }
        // Stays empty when no group's id equals key. In that case createAnswerRecords returns
        // without writing, and only question rows can be created.
        List<StudentDbModel> studentDbModelList = new ArrayList<>();
        for (CloudStudentModel cloudStudentModel : studentGroupModels) {
            if (cloudStudentModel.getClassid().equals(key)) {
                studentDbModelList = cloudStudentModel.getStudednts();
                break;
            }
        }
        // Question rows already stored for the target class. They are used below only to decide
        // whether new question rows are needed.
        List<QuestionDbModel> questionDbModelList = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + "")).where(QuestionDbModelDao.Properties.Class_id.eq(classid)).build().list();
        // Question rows of the local class, stored under the current period. When any exist, only
        // question types whose uuid appears there are used, so cloud classes get the local class's
        // questions in the local order.
        List<QuestionDbModel> questionDbModelList_pad = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id() + "")).where(QuestionDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + "")).build().list();

        List<QuestionTypeModel> questionTypeModels = new ArrayList<>();
        if (questionDbModelList_pad != null && !questionDbModelList_pad.isEmpty()) {

            for (QuestionDbModel questionDbModel : questionDbModelList_pad) {

                for (QuestionTypeModel questionTypeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                        .getQuestionTypes()) {

                    //根据uuid来赋值
                    if (questionDbModel.getUuid().equals(questionTypeModel.getUuid())) {

                        questionTypeModels.add(questionTypeModel);
                        break;
                    }
                }
            }
        } else {

            // With no local rows, every in-memory question type is used. The helper's list is
            // assigned directly and is only read here.
            questionTypeModels = SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                    .getQuestionTypes();
        }

        List<QuestionDbModel> questionDbModelsNew = new ArrayList<>();
        for (QuestionTypeModel questionTypeModel : questionTypeModels) {

            //题目记录
            if (questionDbModelList == null || questionDbModelList.isEmpty()) {

                QuestionDbModel dbModel = new QuestionDbModel();
                dbModel.setUuid(questionTypeModel.getUuid());
                // Book and node ids are fixed at -1 on these rows, and the option count is kept as
                // text in resource_uuid, so a question with 4 options stores "4".
                dbModel.setBook_id("-1");
                dbModel.setScore(questionTypeModel.getScore());
                dbModel.setNode_id("-1");
                dbModel.setNumber(questionTypeModel.getsNumber());
                dbModel.setModule_id(String.valueOf(moduleID));
                dbModel.setCourse_id(SelectModuleActivity.getCurrentResource()
                        .getCourse_id() + "");
                dbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                        .getPrikey());
                dbModel.setClass_id(classid);
                dbModel.setOption(questionTypeModel.getAnswer());
                dbModel.setType(questionTypeModel.getType());
                dbModel.setCreate_time(String.valueOf(System.currentTimeMillis()));
                dbModel.setRight_rate("");
                dbModel.setResource_uuid(questionTypeModel.getOptionNum() + "");
                questionDbModelsNew.add(dbModel);
            }

            //答题记录
            createAnswerRecords(questionTypeModel, moduleID + "", SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                            .getPrikey(), classid,
                    SelectModuleActivity.getCurrentResource().getCourse_id() + "", studentDbModelList);
        }
        // Question rows are saved in one batch after every answer row is written, so an exception
        // inside the loop leaves answer rows without matching question rows.
        if (questionDbModelsNew != null && !questionDbModelsNew.isEmpty()) {
            DbUtil.getQuestionDbService().saveOrUpdate(questionDbModelsNew);
        }
    }


    /**
     * 云课堂-设置该学生已答题完成。
     */
    public Single<List<CloudStudentModel>> markStudentChecked(String msg, final List<CloudStudentModel> list, int MODULE_ID) {
        return Single.create((SingleOnSubscribe<List<CloudStudentModel>>) e -> {
            try {
                // The message's data field is itself a JSON string, decoded by Gson into a class
                // key and a kid. A missing data field makes getString throw, and the Single
                // errors.
                JSONObject jsonObject = new JSONObject(msg);
                CloudCommitCountModel cloudCommitCountModel = CommUtils.getGson().fromJson(jsonObject.getString("data"), CloudCommitCountModel.class);
                int COUNT_FOR_COMMIT = 0;
                // Only the first group whose id equals the key is updated; every other group is
                // returned unchanged.
                for (CloudStudentModel group : list) {
                    if (group.getClassid().equals(cloudCommitCountModel.getKey())) {
                        //        创建题目记录
                        createQuestionRecords(group.getClassid(), list, group.getClassid(), MODULE_ID + "");
                        for (StudentDbModel studentDbModel : group.getStudednts()) {
                            // Marks only the first student with this kid. An unknown kid marks
                            // nobody, but the count below is still recomputed.
                            if (studentDbModel.getKid().equals(cloudCommitCountModel.getKid())) {
                                studentDbModel.setChecked(true);
                                break;
                            }
                        }
                        //已提交的数量
                        for (StudentDbModel studentDbModel : group.getStudednts()) {
                            if (studentDbModel.isChecked()) {
                                COUNT_FOR_COMMIT = COUNT_FOR_COMMIT + 1;
                            }
                        }
                        group.setCommitCount(COUNT_FOR_COMMIT);
                        break;
                    }
                }
                // Emits the same list object that was passed in, now mutated, so the caller's
                // groups already show the change.
                e.onSuccess(list);
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    //    创建每一道题目学生答题记录
    public void createAnswerRecords(QuestionTypeModel questionTypeModel, String moduleID, String prikey,
                                    final String classid, String courseID, final List<StudentDbModel> studentDbModelList) {
        // With no students nothing is deleted and nothing is written, so existing rows for this
        // question stay as they are.
        if (studentDbModelList == null || studentDbModelList.size() == 0) {
            return;
        }
        // Clears earlier rows for this question uuid in this class, so each student ends up with
        // exactly one fresh row per question. The scorers depend on that, because they pair rows
        // with answers by position.
        List<AnswerDbModel> answerDbModels_delete = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                .where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).where(AnswerDbModelDao.Properties.Course_id.eq(courseID)).where(AnswerDbModelDao.Properties.Class_id.eq(classid)).build().list();
        if (answerDbModels_delete != null) {
            DbUtil.getAnswerDbService().delete(answerDbModels_delete);
        }
        List<AnswerDbModel> answerDbModelList = new ArrayList<>();
        for (StudentDbModel studentDbModel : studentDbModelList) {
            // Each row starts blank: empty answer, right state 2 and empty score. A scorer later
            // finds it by prikey, student, course, class and uuid and fills it in.
            AnswerDbModel answerDbModel = new AnswerDbModel();
            answerDbModel.setStu_answer("");
            //2、待批改  0、答错 1、答对
            answerDbModel.setRight(2);
            //答题器打分
            answerDbModel.setScore("");
            answerDbModel.setClass_id(classid);
            answerDbModel.setCreate_time(System.currentTimeMillis() + "");
            answerDbModel.setUuid(questionTypeModel.getUuid());
            answerDbModel.setModule_id(moduleID);
            // book_id takes the prikey argument here. The scorers overwrite it with their bookID
            // when the student's answer arrives.
            answerDbModel.setBook_id(prikey);
            answerDbModel.setCourse_id(courseID);
            answerDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            // Rows are tied to students by kid, the same value the scorers later query as
            // student_id.
            answerDbModel.setStudent_id(studentDbModel.getKid());
            answerDbModelList.add(answerDbModel);
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModelList);
    }

    /**
     * 学生提交答题器数据，解析数据成实体类CollectAnswerModel
     */
    public Single<String> importCollectAnswers(int groupIndex, final String msg, final Context context, final String classID, final List<StudentDbModel> studentDbModelList,
                                               final int moduleID, final List<AnswerDbModel> answerBeans, final String bookID, final List<String> listNumber,
                                               final List<CollectAnswerModel> listAnswer, final List<StudentDbModel> listNoStudnet,
                                               final Map<String, YiChangNameModel> beiPiGaiName) {
        // Parsing, row creation and scoring all run under the Context lock on an io thread, as in
        // importPcAnswers, and the result is emitted on the main thread.
        return Single.create((SingleOnSubscribe<String>) e -> {
            try {
                synchronized (context) {
                    CollectAnswerModel answerModel = CommUtils.getGson().fromJson(msg, CollectAnswerModel.class);
                    //单屏登录
                    if (BaseApplication.isSingleLogin) {
                        String kid = "";
                        // For classID "3" with an ONumber, the number is matched against the list.
                        // With the isSwitched preference set it matches by kid, otherwise by
                        // integer comparison with the sequence number, so "007" matches "7". The
                        // loop does not break, so the last match wins. A non-numeric value throws
                        // NumberFormatException and fails the Single.
                        if (classID.equals("3")) {
                            if (!TextUtils.isEmpty(answerModel.getONumber())) {
                                for (StudentDbModel studentDbModel : studentDbModelList) {
                                    //单屏登录学生，处理学号和kid情况
                                    if (BaseApplication.isSingleLogin) {
                                        if (SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false)) {
                                            if (answerModel.getONumber().equals(studentDbModel.getKid())) {
                                                kid = studentDbModel.getKid();
                                            }
                                        } else {
                                            if (Integer.parseInt(answerModel.getONumber()) == Integer.parseInt(studentDbModel.getSequence_no())) {
                                                kid = studentDbModel.getKid();
                                            }
                                        }
                                    } else {
                                        if (Integer.parseInt(answerModel.getONumber()) == Integer.parseInt(studentDbModel.getSequence_no())) {
                                            kid = studentDbModel.getKid();
                                        }
                                    }
                                }
                            } else {
                                kid = answerModel.getKid();
                            }
                        } else {
                            kid = answerModel.getKid();
                        }
                        //学生名单中有该生且无答题记录，则创建答题记录
                        boolean isInList = false;
                        for (StudentDbModel studentDbModel : studentDbModelList) {
                            if (studentDbModel.getKid().equals(kid)) {
                                isInList = true;
                                break;
                            }
                        }
                        if (isInList) {
                            // Any existing row for this student under the current period, for any
                            // question, is enough to skip creation.
                            List<AnswerDbModel> answerDbModelList = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                                    .where(AnswerDbModelDao.Properties.Student_id.eq(kid)).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())).build().list();
                            if (answerDbModelList.isEmpty()) {
                                //该生无本习题包答题记录，创建答题记录
                                for (QuestionTypeModel questionTypeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                                        .getQuestionTypes()) {
                                    // Writes one row per question type, each with its own
                                    // saveOrUpdate call.
                                    createAnswerForStudent(kid, questionTypeModel, moduleID + "", SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                                            .getPrikey(), SelectModuleActivity.getCurrentPeriod() + "", SelectModuleActivity.getCurrentResource().getCourse_id() + "", studentDbModelList);
                                }
                            }
                        }
                    }
                    // A missing class id falls back to the current period, which applyAnswerScores
                    // then uses to find this student's rows.
                    answerModel.setClass_id(TextUtils.isEmpty(answerModel.getClass_id()) ? SelectModuleActivity.getCurrentPeriod() + "" : answerModel.getClass_id());
                    // With classID "3", the answer goes through processCollectAnswer, which
                    // screens the student number for duplicates and unknown values before scoring.
                    // Every other classID scores directly by the answer's kid.
                    if (classID.equals("3")) {
                        processCollectAnswer(answerModel, listNumber, listAnswer, listNoStudnet, studentDbModelList, context, beiPiGaiName, answerBeans, moduleID, bookID);
                    } else {
                        applyAnswerScores(answerModel, answerModel.getKid(), answerBeans, context, moduleID, bookID);
                    }
                    e.onSuccess("success");
                }
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * 导出选中学生名单
     */
    public Single<String> exportCheckedStudents(final List<StudentDbModel> studentDbModels, final List<CloudStudentModel> studentGroupModels, final String classID) {
        // Returns a Single only in single-login or cloud-room mode and null in any other mode, so
        // callers must check for null before subscribing.
        if (BaseApplication.isSingleLogin) {
            //单屏登录
            return Single.create((SingleOnSubscribe<String>) e -> {
                try {
                    // Only checked students are exported, trimmed to kid, name, sequence number
                    // and student id, with class id set to -9999 on every exported row.
                    List<StudentDbModel> studentDbModelList = new ArrayList<>();
                    for (StudentDbModel studentDbModel : studentDbModels) {
                        if (studentDbModel.isChecked()) {
                            StudentDbModel studentDbModelNew = new StudentDbModel();
                            studentDbModelNew.setKid(studentDbModel.getKid());
                            studentDbModelNew.setName(studentDbModel.getName());
                            studentDbModelNew.setSequence_no(studentDbModel.getSequence_no());
                            studentDbModelNew.setStudent_id(studentDbModel.getStudent_id());
                            studentDbModelNew.setClass_id("-9999");
                            studentDbModelList.add(studentDbModelNew);
                        }
                    }
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(studentDbModelList);       //转换成json字符串
                    String rootPath = FileHelper.getInstance().getStuDir() + "/";
                    // The file name is the current time in milliseconds, so two exports in the
                    // same millisecond write to the same file and the second overwrites the first.
                    String fileName = System.currentTimeMillis() + ".json";
                    writeJsonFile(jsonStr, rootPath, fileName);
                    // Emits the full path of the written file, for example the student directory
                    // followed by a name like 1700000000000.json.
                    e.onSuccess(rootPath + fileName);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        } else if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            return Single.create((SingleOnSubscribe<String>) e -> {
                try {
                    List<CloudStudentModel> listCloudStudnets = new ArrayList<>();
                    for (CloudStudentModel cloudStudentModel : studentGroupModels) {
                        List<AnswerDbModel> list = null;
                        // The local group's answers are stored under the current period, not under
                        // its group id, so its lookup filters on the period instead.
                        if (cloudStudentModel.getClassid().equals(classID)) {
                            list = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + ""))
                                    .build().list();
                        } else {
                            list = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                                    .where(AnswerDbModelDao.Properties.Class_id.eq(cloudStudentModel.getClassid()))
                                    .build().list();
                        }
                        // Groups with no answer row for this prikey are left out of the export
                        // entirely.
                        if (list == null || list.isEmpty()) {
                            continue;
                        }

                        List<StudentDbModel> studentDbModelList = new ArrayList<>();
                        // Keeps five fields per student; online, checked and device data are
                        // dropped from the export.
                        for (StudentDbModel studentDbModel : cloudStudentModel.getStudednts()) {

                            //只获取5个字段
                            StudentDbModel student = new StudentDbModel();
                            student.setKid(studentDbModel.getKid());
                            student.setName(studentDbModel.getName());
                            student.setSequence_no(studentDbModel.getSequence_no());
                            student.setStudent_id(studentDbModel.getStudent_id());
                            student.setClass_id(studentDbModel.getClass_id());
                            studentDbModelList.add(student);
                        }
                        // Replaces the student list on the caller's own group object. After an
                        // export, the caller's groups hold the trimmed copies and no longer carry
                        // online or checked flags.
                        cloudStudentModel.setStudednts(studentDbModelList);
                        listCloudStudnets.add(cloudStudentModel);
                    }
                    // Renames the local group's id to the current period so the exported JSON uses
                    // the class id the database rows use. Like the trimming, this changes the
                    // caller's object.
                    for (CloudStudentModel cloudStudentModel : listCloudStudnets) {
                        if (cloudStudentModel.getClassid().equals(classID)) {
                            cloudStudentModel.setClassid(SelectModuleActivity.getCurrentPeriod() + "");
                            break;
                        }
                    }
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(listCloudStudnets);       //转换成json字符串
                    String rootPath = FileHelper.getInstance().getStuDir() + "/";
                    String fileName = System.currentTimeMillis() + ".json";
                    writeJsonFile(jsonStr, rootPath, fileName);
                    e.onSuccess(rootPath + fileName);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        }
        return null;
    }

    /**
     * mkdir creates only the last level of rootPath, so its parent must already exist. The file is
     * then created if needed and overwritten with the JSON bytes in the platform's default
     * charset.
     */
    private void writeJsonFile(String json, String rootPath, String fileName) throws IOException {
        File jsonFIle_s;
        jsonFIle_s = new File(rootPath);
        if (!jsonFIle_s.exists()) {
            jsonFIle_s.mkdir();
        }
        jsonFIle_s = new File(rootPath, fileName);
        if (!jsonFIle_s.exists()) {
            jsonFIle_s.createNewFile();
        }
        FileOutputStream os = new FileOutputStream(jsonFIle_s);
        os.write(json.getBytes());
        os.flush();
        os.close();
    }

    /**
     * 标记该班级已提交，并判断所有班级是否已提交
     */
    public boolean markClassCommitted(List<CloudStudentModel> studentGroupModels, String groupID, PcToPadAnswerListModel list) {
        // The local group, whose id is the current period, is marked when groupID equals the
        // message key. Any other group is marked when its own id equals the key. The loop stops at
        // the first group that gets marked.
        for (CloudStudentModel group : studentGroupModels) {
            if (group.getClassid().equals(SelectModuleActivity.getCurrentPeriod() + "")) {
                if (groupID.equals(list.getData().getKey())) {
                    group.setAllCommit(true);
                    break;
                }
            } else {
                if (group.getClassid().equals(list.getData().getKey())) {
                    group.setAllCommit(true);
                    break;
                }
            }
        }


        //所有班级提交
        boolean isAllCommin = true;
        // Returns true only when every group that still exists has committed. A disconnected
        // group, with exist false, cannot hold this back, and an empty list gives true.
        for (CloudStudentModel group : studentGroupModels) {
            if (!group.isAllCommit()) {
                if (group.isExist()) {
                    isAllCommin = false;
                    break;
                }
            }
        }
        return isAllCommin;
    }

    /**
     * 云课堂-判断群组答题器数据是否已提交完毕
     */
    public boolean isClassCommitted(List<CloudStudentModel> studentGroupModels, PcToPadAnswerListModel list) {
        // Compares the message key with group ids as they are stored, with no period mapping.
        // Returns false when no group matches or when the matching group has not committed.
        for (CloudStudentModel group : studentGroupModels) {
            if (group.getClassid().equals(list.getData().getKey())) {
                if (group.isAllCommit()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves or clears the batch, computes right rates for every class, and writes one analysis
     * record for the prikey. In a cloud room it emits the groups serialized as JSON, otherwise an
     * empty string. title and lianXiTi only feed the record name.
     */
    public Single<String> saveAnswerBatch(int groupIndex, List<AnswerDbModel> answerBeans, List<CloudStudentModel> studentGroupModels, final String classID, String title, final String lianXiTi, String resourceUuid, String bookID, int moduleID) {
        return Single.create((SingleOnSubscribe<String>) e -> {
            try {
                List<String> classIDS = new ArrayList<>();
                // Outside a cloud room, a groupIndex above 0 saves the caller's answer rows. A
                // groupIndex of 0 or below deletes this prikey's stored answers whose uuid belongs
                // to a current question, so the rates below are computed over no answers.
                if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    //批量暂存答题结果
                    if (groupIndex > 0) {
                        if (answerBeans != null && !answerBeans.isEmpty()) {

                            DbUtil.getAnswerDbService().saveOrUpdate(answerBeans);
                        }
                    } else {
                        List<AnswerDbModel> answerDbModelList = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).build().list();
                        if (answerDbModelList != null && !answerDbModelList.isEmpty()) {
                            List<AnswerDbModel> list = new ArrayList<>();
                            for (AnswerDbModel answerDbModel : answerDbModelList) {
                                // Nested scan costing answers times questions; a row is selected
                                // when its uuid equals any current question's uuid.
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
                }

                String groupIDS = "";
                //云课堂
                if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    for (CloudStudentModel group : studentGroupModels) {
                        if (group.getClassid().equals(classID)) {
                            classIDS.add(SelectModuleActivity.getCurrentPeriod() + "");

                        } else {

                            classIDS.add(group.getClassid());
                        }
                    }
                    for (String classid : classIDS) {

                        dispatchAnswerRates(classid, moduleID, resourceUuid);
                    }
                    // A new list holding the same group objects, so the trimming below also
                    // changes the groups the caller holds.
                    List<CloudStudentModel> groups = new ArrayList<>(studentGroupModels);
                    List<StudentDbModel> listStudent;
                    for (CloudStudentModel group : groups) {
                        listStudent = new ArrayList<>();
                        for (StudentDbModel studentDbModel : group.getStudednts()) {
                            //只获取5个字段
                            StudentDbModel student = new StudentDbModel();
                            student.setKid(studentDbModel.getKid());
                            student.setName(studentDbModel.getName());
                            student.setSequence_no(studentDbModel.getSequence_no());
                            student.setStudent_id(studentDbModel.getStudent_id());
                            student.setClass_id(studentDbModel.getClass_id());
                            listStudent.add(student);
                        }
                        group.setStudednts(listStudent);
                    }
                    for (CloudStudentModel group : groups) {
                        if (group.getClassid().equals(classID)) {
                            group.setClassid(classID);
                            break;
                        }
                    }
                    Gson gson = new Gson();
                    // The same JSON becomes both the record's reserve_3 value and the value the
                    // Single emits.
                    groupIDS = gson.toJson(groups);
                } else {
                    //单班计算得分率
                    dispatchAnswerRates(SelectModuleActivity.getCurrentPeriod() + "", moduleID, resourceUuid);
                }

                // Deletes any existing analysis row for this prikey, so each prikey keeps a single
                // record and saving again replaces it.
                List<AnalysisDbModel> answerDbModels_saved = DbUtil.getAnalysisDbService()
                        .queryBuilder()
                        .where(AnalysisDbModelDao.Properties.Prikey
                                .eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                                        .getPrikey())).build().list();
                if (answerDbModels_saved.size() > 0) {
                    Logger.log("习题包重复，覆盖入库");
                    List<AnalysisDbModel> answerDbModels_saved_delte = DbUtil
                            .getAnalysisDbService().queryBuilder()
                            .where(AnalysisDbModelDao.Properties.Prikey
                                    .eq(SaveOrUpdateQuestionAndAnalysisUtil
                                            .getInstance().getPrikey())).build()
                            .list();
                    DbUtil.getAnalysisDbService().delete(
                            answerDbModels_saved_delte);
                }
                List<AnalysisDbModel> list = new ArrayList<>();
                List<QuestionDbModel> questionDbModelList = DbUtil.getQuestionDbService()
                        .queryBuilder()
                        .where(QuestionDbModelDao.Properties.Prikey
                                .eq(SaveOrUpdateQuestionAndAnalysisUtil
                                        .getInstance().getPrikey()))
                        .build()
                        .list();
                String titleName = "";
                // The name's type label comes only from the first stored question: type 1 or 2
                // selects "客观题 ", any other type "主观题 ", and no stored questions leave the label
                // empty.
                if (questionDbModelList != null && questionDbModelList.size() != 0) {
                    if (questionDbModelList.get(0).getType().intValue() == 1
                            || questionDbModelList.get(0).getType()
                            .intValue() == 2) {

                        titleName = "客观题 ";
                    } else {

                        titleName = "主观题 ";
                    }
                }
                //创建一条新数据库记录，后期可批改
                AnalysisDbModel moduleDbModel = new AnalysisDbModel();
                Long now = System.currentTimeMillis();
                // In a cloud room the name is lianXiTi unchanged. Otherwise it is title, label and
                // HH:mm time; for example title "Unit 3", a type-1 first question and 14:05 give
                // "Unit 3 客观题 14:05".
                String analysisName = ClassHelperUtils.getInstance().isCloudRoomJoined() ? lianXiTi : title + " " + titleName + CommUtils.formatTime(now, new SimpleDateFormat("HH:mm"));
                moduleDbModel.setName(analysisName);
                moduleDbModel.setResource_uuid(resourceUuid);
                moduleDbModel.setBook_id(bookID);
                moduleDbModel.setNode_id("-1");
                moduleDbModel.setModule_id(moduleID + "");
                moduleDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                moduleDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                        .getPrikey());
                // Filed under the current period even in a cloud room, where the per-class
                // grouping is carried in reserve_3 instead.
                moduleDbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                moduleDbModel.setCreate_time(now + "");
                // New records start not uploaded, with fixed markers: reserve_1 empty, reserve_2
                // "1" and reserve_5 "0".
                moduleDbModel.setHave_upload(false);
                moduleDbModel.setReserve_1("");
                moduleDbModel.setReserve_2("1");
                //云课堂，存储班级群组模型数据
                moduleDbModel.setReserve_3(groupIDS);
                moduleDbModel.setReserve_5("0");
                list.add(moduleDbModel);
                DbUtil.getAnalysisDbService().saveOrUpdate(list);
                e.onSuccess(groupIDS);
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * 统计计算答题器结果得分率，保存本次作业数据
     */
    public Single<Boolean> saveAnalysisResults(List<YiChangNameModel> collectAnswerModels, List<AnswerDbModel> answerBeans, int MODULE_ID, String resource_uuid, String title, String BOOK_ID, final List<StudentDbModel> studentDbModelList, Context context) {
        return Single.create((SingleOnSubscribe<Boolean>) e -> {
            try {

                // Each YiChangNameModel carries a held-back submission and the number it should be
                // scored against. applyCollectAnswers turns that number into a kid.
                for (YiChangNameModel yiChangNameModel : collectAnswerModels) {
                    // resource_uuid is passed as the bookID argument. These rows get it as their
                    // book id, and module-14 type checks look it up as the resource key.
                    applyCollectAnswers(yiChangNameModel.getPadMode(), yiChangNameModel.getNumber(), studentDbModelList, context, MODULE_ID, answerBeans, resource_uuid);
                }
                // Saves the caller's rows after the flagged answers have been scored, so rows
                // edited in memory by the caller are written last.
                if (answerBeans != null && !answerBeans.isEmpty()) {

                    DbUtil.getAnswerDbService().saveOrUpdate(answerBeans);
                }
                if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() != null && SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size() != 0) {
                    // Rates are computed for the current period only, one question type at a time.
                    for (int i = 0; i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); i++) {
                        //模块14根据资源类型选择计算方式
                        if (MODULE_ID == 14) {
                            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                                    .where(ResourceModelDao.Properties.PriKey.eq(resource_uuid)).unique();
                            localPath = resourceModel.getLocal_path();
                            // exam_type 1, or reserve_5 equal to "1", chooses the average-score
                            // rate. An empty reserve_5 or any other value chooses the right-answer
                            // ratio.
                            if (resourceModel.getExam_type() == 1) {
                                //主观题
                                calculateSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), SelectModuleActivity.getCurrentPeriod() + "");
                            } else {
                                if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                    calculateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                } else {
                                    //1 主观题批改
                                    if (resourceModel.getReserve_5().equals("1")) {
                                        calculateSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                    } else {
                                        //客观题批改
                                        calculateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                    }
                                }
                            }
                        } else {
                            // Other modules choose by isObjectiveType: true leads to the
                            // average-score rate and false to the right-answer ratio.
                            if (isObjectiveType(MODULE_ID, resource_uuid)) {
                                //主观题展示得分率
                                calculateSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), SelectModuleActivity.getCurrentPeriod() + "");
                            } else {
                                //客观题展示正确率
                                calculateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), SelectModuleActivity.getCurrentPeriod() + "");
                            }
                        }
                    }
                }

                List<AnalysisDbModel> answerDbModels_saved = DbUtil.getAnalysisDbService()
                        .queryBuilder()
                        .where(AnalysisDbModelDao.Properties.Prikey
                                .eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                                        .getPrikey())).build().list();
                // As in saveAnswerBatch, any earlier analysis row for this prikey is deleted so
                // only one record per prikey remains.
                if (answerDbModels_saved.size() > 0) {
                    Logger.log("习题包重复，覆盖入库");
                    List<AnalysisDbModel> answerDbModels_saved_delte = DbUtil
                            .getAnalysisDbService().queryBuilder()
                            .where(AnalysisDbModelDao.Properties.Prikey
                                    .eq(SaveOrUpdateQuestionAndAnalysisUtil
                                            .getInstance().getPrikey())).build()
                            .list();
                    DbUtil.getAnalysisDbService().delete(
                            answerDbModels_saved_delte);
                }
                List<AnalysisDbModel> list = new ArrayList<>();
                List<QuestionDbModel> questionDbModelList = DbUtil.getQuestionDbService()
                        .queryBuilder()
                        .where(QuestionDbModelDao.Properties.Prikey
                                .eq(SaveOrUpdateQuestionAndAnalysisUtil
                                        .getInstance().getPrikey()))
                        .build()
                        .list();
                String titleName = "";
                if (questionDbModelList != null && questionDbModelList.size() != 0) {
                    if (questionDbModelList.get(0).getType().intValue() == 1
                            || questionDbModelList.get(0).getType()
                            .intValue() == 2) {

                        titleName = "客观题 ";
                    } else {

                        titleName = "主观题 ";
                    }
                }
                //创建一条新数据库记录，后期可批改
                AnalysisDbModel moduleDbModel = new AnalysisDbModel();
                Long now = System.currentTimeMillis();
                // Always uses title, type label and HH:mm time, because this path has no
                // cloud-room naming.
                String analysisName = title + " " + titleName + CommUtils.formatTime(now, new SimpleDateFormat("HH:mm"));
                moduleDbModel.setName(analysisName);
                moduleDbModel.setResource_uuid(resource_uuid);
                moduleDbModel.setBook_id(BOOK_ID);
                moduleDbModel.setNode_id("-1");
                moduleDbModel.setModule_id(MODULE_ID + "");
                moduleDbModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                moduleDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                        .getPrikey());
                moduleDbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                moduleDbModel.setCreate_time(now + "");
                moduleDbModel.setHave_upload(false);
                moduleDbModel.setReserve_1("");
                moduleDbModel.setReserve_2("1");
                moduleDbModel.setReserve_5("0");
                list.add(moduleDbModel);
                DbUtil.getAnalysisDbService().saveOrUpdate(list);
                e.onSuccess(true);
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<String> clearAnswers() {
        // Deletes this prikey's answer and question rows whose uuid belongs to a current question.
        // Rows for other uuids and the analysis record are kept.
        return Single.create((SingleOnSubscribe<String>) e -> {
            try {
                //清空答题器数据
                List<AnswerDbModel> listAnswerDbModel = new ArrayList<>();
                List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).build().list();
                if (answerDbModels != null && !answerDbModels.isEmpty()) {

                    for (AnswerDbModel answerDbModel : answerDbModels) {
                        for (QuestionDbModel questionDbModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                            if (answerDbModel.getUuid().equals(questionDbModel.getUuid())) {
                                listAnswerDbModel.add(answerDbModel);
                                break;
                            }
                        }
                    }
                    DbUtil.getAnswerDbService().delete(listAnswerDbModel);
                }
                List<QuestionDbModel> listQuestionDbModel = new ArrayList<>();
                List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).build().list();
                if (questionDbModels != null && !questionDbModels.isEmpty()) {
                    for (QuestionDbModel questionDbModel : questionDbModels) {
                        for (QuestionDbModel questionDbModelRuntime : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                            if (questionDbModel.getUuid().equals(questionDbModelRuntime.getUuid())) {
                                listQuestionDbModel.add(questionDbModel);
                                break;
                            }
                        }
                    }
                    DbUtil.getQuestionDbService().delete(listQuestionDbModel);
                }
                e.onSuccess("success");
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public int recordCollectAnswer(String msg, String type, int collectCount, Context context) {
        // Marks the sender as checked through StudentOnLineUtils and returns collectCount plus
        // one. The count rises on every call, including a repeat submission from the same student.
        CollectAnswerModel model = CommUtils.getGson().fromJson(msg, CollectAnswerModel.class);

        // Type "3" with an ONumber marks by number through the single-login path; every other case
        // marks by kid.
        if (type.equals("3")) {
            if (!TextUtils.isEmpty(model.getONumber())) {
                StudentOnLineUtils
                        .getInstance().setCheckedForSingleLogin(model.getONumber(), true, msg, context);
            } else {
                StudentOnLineUtils.getInstance().setCheckedByKid(model.getKid(), true,
                        msg);
            }
        } else {
            StudentOnLineUtils.getInstance().setCheckedByKid(model.getKid(), true,
                    msg);
        }
        return ++collectCount;
    }

    /**
     * 答题器-修改/设置该学生为已连接或者断开
     */
    public List<CloudStudentModel> updateStudentOnline(List<CloudStudentModel> studentGroupModels, String classID, String kid, boolean b) {
        // Sets online for the first student with this kid in the first group whose id matches
        // classID. An unknown class or kid changes nothing, and the same list is returned.
        for (CloudStudentModel groupModel : studentGroupModels) {
            if (groupModel.getClassid().equals(classID)) {
                for (StudentDbModel studentDbModel : groupModel.getStudednts()) {
                    if (studentDbModel.getKid().equals(kid)) {
                        studentDbModel.setOnline(b);
                        break;
                    }
                }
                break;
            }
        }
        return studentGroupModels;
    }

    /**
     * 答题器云班级模块-创建/修改/设置该云课堂教师为已连接或者断开
     */
    public List<CloudStudentModel> updateClassRoom(List<CloudStudentModel> studentGroupModels, FromClassRoomModel fromClassRoomModel) {
        // Looks for a group whose id is the room key. A known room only toggles exist with the
        // connect flag, so a disconnected room drops out of the all-committed check without losing
        // its students.
        boolean isExist = false;
        for (CloudStudentModel groupModel : studentGroupModels) {
            if (fromClassRoomModel.getRoomKey().equals(groupModel.getClassid())) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            if (!fromClassRoomModel.isConnect()) {
                for (CloudStudentModel groupModel : studentGroupModels) {
                    if (fromClassRoomModel.getRoomKey().equals(groupModel.getClassid())) {
                        groupModel.setExist(false);
                        break;
                    }
                }
            } else {
                for (CloudStudentModel groupModel : studentGroupModels) {
                    if (fromClassRoomModel.getRoomKey().equals(groupModel.getClassid())) {
                        groupModel.setExist(true);
                        break;
                    }
                }
            }
        } else {
            // An unknown room is added only when it connects, with an empty student list that
            // updateClassStudents fills in later. A disconnect for an unknown room is ignored.
            if (fromClassRoomModel.isConnect()) {
                CloudStudentModel student;
                student = new CloudStudentModel();
                student.setClassname(fromClassRoomModel.getClassName());
                student.setSchoolname(fromClassRoomModel.getSchoolName());
                student.setCommitCount(0);
                student.setAllCommit(false);
                student.setMain(false);
                student.setExist(true);
                student.setClassid(fromClassRoomModel.getRoomKey());
                student.setStudednts(new ArrayList<>());
                studentGroupModels.add(student);
            }
        }
        return studentGroupModels;
    }

    /**
     * 答题器云班级模块-创建/修改某一云课堂群组学生名单
     */
    public List<CloudStudentModel> updateClassStudents(List<CloudStudentModel> studentGroupModels, FromStudentListModel studentListModel) {
        List<StudentDbModel> studentDbModels = new ArrayList<>();
        // Rebuilds the group's students from the online room with the same key. If that room is no
        // longer online, the group gets an empty list.
        if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(studentListModel.getKey())) {
            for (FromStudentListModel.ListBean listBean : ClassHelperUtils.getInstance()
                    .getOnlineRooms().get(studentListModel.getKey())
                    .getStudentList()) {
                StudentDbModel studentDbModel = new StudentDbModel();
                studentDbModel.setName(listBean.getName());
                studentDbModel.setKid(listBean.getKid());
                studentDbModel.setClass_id(listBean.getClassId());
                studentDbModel.setSequence_no(listBean.getName());
                studentDbModel.setDevice_sn(listBean.getSN());
                studentDbModel.setSequence_no(listBean.getSNumber());
                studentDbModel.setOnline(listBean.isLogin());
                // Checked is cleared, so any submission marks the group had are lost when a new
                // student list arrives.
                studentDbModel.setChecked(false);
                studentDbModels.add(studentDbModel);
            }
        }
        Collections.sort(studentDbModels, new IndexComparator());
        // Only the first group with this key is replaced. An unknown key changes nothing, and the
        // same list is returned.
        for (CloudStudentModel groupModel : studentGroupModels) {
            if (groupModel.getClassid().equals(studentListModel.getKey())) {
                groupModel.setStudednts(studentDbModels);
                break;
            }
        }
        return studentGroupModels;
    }

    /**
     * 统计学生答题分数
     */
    private void applyCollectAnswers(CollectAnswerModel answerModel, String studentId, List<StudentDbModel> studentDbModelList, Context context, int moduleID, final List<AnswerDbModel> answerBeans, String bookID) {
        // studentId is a kid when isSwitched is set in single-login mode, and a sequence number in
        // every other case. The first match gives the kid; no match leaves it empty, so the query
        // below finds nothing.
        String studentKid = "";
        for (StudentDbModel studentDbModel : studentDbModelList) {
            //单屏登录学生，处理学号和kid情况
            if (BaseApplication.isSingleLogin) {
                if (SharePrefUtil.getBoolean(context, "isSwitched", false)) {
                    if (studentDbModel.getKid().equals(studentId)) {
                        studentKid = studentDbModel.getKid();
                        break;
                    }
                } else {
                    if (studentDbModel.getSequence_no().equals(studentId)) {
                        studentKid = studentDbModel.getKid();
                        break;
                    }
                }
            } else {
                if (studentDbModel.getSequence_no().equals(studentId)) {
                    studentKid = studentDbModel.getKid();
                    break;
                }
            }
        }

        //获取该学生所有答题记录
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                .where(AnswerDbModelDao.Properties.Student_id.eq(studentKid)).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())).build().list();
        // In single-login mode, a student with no rows yet gets a blank row for every question
        // type, and the rows are read again so the scoring below has rows to fill.
        if (BaseApplication.isSingleLogin) {
            //单屏登录
            if (answerDbModels.isEmpty()) {
                //该生无本习题包答题记录，创建答题记录
                for (QuestionTypeModel questionTypeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                        .getQuestionTypes()) {
                    createAnswerForStudent(studentKid, questionTypeModel, moduleID + "", SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                            .getPrikey(), SelectModuleActivity.getCurrentPeriod() + "", SelectModuleActivity.getCurrentResource().getCourse_id() + "", studentDbModelList);
                }
                //原该生答题记录为空，获取最新记录，处理数据
                answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                        .where(AnswerDbModelDao.Properties.Student_id.eq(studentKid)).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                        .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())).build().list();
            }
        }
        // Gathers stored rows in the order of the submitted answers, adding every row whose uuid
        // equals each submitted uuid. The next loop pairs rows and answers by index, so exactly
        // one stored row per submitted uuid is required.
        List<AnswerDbModel> answerDbModels_Runtime = new ArrayList<>();
        for (int i = 0; i < answerModel.getAnswer().size(); i++) {

            for (int j = 0; j < answerDbModels.size(); j++) {
                if (answerDbModels.get(j).getUuid().equals(answerModel.getAnswer().get(i).getUuid())) {
                    answerDbModels_Runtime.add(answerDbModels.get(j));
                }
            }
        }

        for (int i = 0; i < answerModel.getAnswer().size(); i++) {
            //设置班级
            answerDbModels_Runtime.get(i).setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            //设置题目id
            answerDbModels_Runtime.get(i).setUuid(answerModel.getAnswer().get(i).getUuid());
            answerDbModels_Runtime.get(i).setModule_id(moduleID + "");
            answerDbModels_Runtime.get(i).setBook_id(bookID);
            answerDbModels_Runtime.get(i).setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
            answerDbModels_Runtime.get(i).setNode_id("-1");
            // reserve_1 records when this submission was applied, in milliseconds.
            answerDbModels_Runtime.get(i).setReserve_1(System.currentTimeMillis() + "");
            //设置批改状态2、待批改  0、答错 1、答对
            answerDbModels_Runtime.get(i).setRight(answerModel.getAnswer().get(i).getRight());
            answerDbModels_Runtime.get(i).setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            answerDbModels_Runtime.get(i).setStudent_id(studentKid);
            answerDbModels_Runtime.get(i).setPath("");
            // A pending answer, right state 2, stores the zip package name in reserve_3 and as the
            // student answer. A graded answer stores its option text, and an empty option leaves
            // the previous answer untouched.
            if (answerModel.getAnswer().get(i).getRight() == 2) {
                answerDbModels_Runtime.get(i).setReserve_3(answerModel.getZipPackageName());
            }
            //设置学生答案,排除待批改情况下
            if (answerModel.getAnswer().get(i).getRight() != 2) {
                if (!answerModel.getAnswer().get(i).getOption().equals("") && !answerModel.getAnswer().get(i).getOption().isEmpty()) {

                    answerDbModels_Runtime.get(i).setStu_answer(answerModel.getAnswer().get(i).getOption());
                }
            } else {
                //待批改时，学生答案取压缩包名
                if (!TextUtils.isEmpty(answerModel.getZipPackageName())) {
                    answerDbModels_Runtime.get(i).setStu_answer(answerModel.getZipPackageName());
                } else {
                    answerDbModels_Runtime.get(i).setStu_answer("");
                }
            }
            //获取题目类型
            QuestionTypeModel questionTypeModel_save = null;
            for (QuestionTypeModel questionTypeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                    .getQuestionTypes()) {
                //根据uuid来赋值
                if (questionTypeModel.getUuid().equals(answerDbModels_Runtime.get(i).getUuid())) {
                    questionTypeModel_save = questionTypeModel;
                    break;
                }
            }
            // For types other than 1 and 2, the right state is also kept as text in reserve_2, for
            // example "1".
            if (questionTypeModel_save.getType() != 1 && questionTypeModel_save.getType() != 2) {
                answerDbModels_Runtime.get(i).setReserve_2(answerDbModels_Runtime.get(i).getRight() + "");
            }
            // Holds the submitted option with commas stripped, so "A,C" becomes "AC".
            String rightAnswer = answerModel.getAnswer().get(i).getOption();
            String answerNewStudent = rightAnswer.replace(",", "");
            // When isObjectiveType is false, types other than 1 and 2 are reduced to Y or N, and
            // any value other than Y becomes N. The score is left empty on that path anyway.
            if (!isObjectiveType(moduleID, bookID)) {
                if (questionTypeModel_save.getType() != 1 && questionTypeModel_save.getType() != 2) {
                    if (!answerNewStudent.equals("Y")) {
                        answerNewStudent = "N";
                    }
                }
            }
            // The key keeps its commas for types other than 1 and 2 and loses them for types 1 and
            // 2, so "A,B" is compared as "AB".
            String answerNewRight = "";
            if (questionTypeModel_save.getType() != 1 && questionTypeModel_save.getType() != 2) {
                answerNewRight = questionTypeModel_save.getAnswer();
            } else {
                answerNewRight = questionTypeModel_save.getAnswer().replace(",", "");
            }

            String score = "";
            // Scores are computed only when isObjectiveType is true; otherwise the score is stored
            // as an empty string.
            if (isObjectiveType(moduleID, bookID)) {
                // Type 1 with a multi-letter key uses matchType: the exact set gives full score, a
                // proper subset gives the missing score, anything else 0.0. With key AC, answer A
                // gets the missing score and AB gets 0.0. A single-letter key needs an exact
                // match.
                if (questionTypeModel_save.getType() == 1) {
                    if (answerNewRight.length() > 1) {
                        if (TextUtils.isEmpty(answerNewStudent)) {
                            score = "0.0";
                        } else {
                            if (matchType(answerNewRight, answerNewStudent) == 0) {
                                score = questionTypeModel_save.getScore();
                            } else if (matchType(answerNewRight, answerNewStudent) == 1) {
                                score = questionTypeModel_save.getMissingScore();
                            } else {
                                score = "0.0";
                            }
                        }
                    } else {

                        if (answerNewStudent.equals(answerNewRight)) {
                            score = formatScore(questionTypeModel_save.getScore());
                        } else {
                            score = "0.0";
                        }
                    }
                } else if (questionTypeModel_save.getType() == 2) {
                    // Type 2 normalises only the student answer through compareAnswer, so true, 1
                    // and A all match a key of "1".
                    if (compareAnswer(answerNewRight, answerNewStudent) == 1) {
                        score = formatScore(questionTypeModel_save.getScore());
                    } else {
                        score = "0.0";
                    }
                } else {
                    // Other types: Y earns full score and N earns 0.0. Any other value is read as
                    // the awarded score, capped at full score: 7 out of 5 gives 5.0, 3 out of 5
                    // gives 3.0, and 0 gives "0". Non-numeric text throws NumberFormatException.
                    if (answerNewStudent.equals("Y")) {
                        score = questionTypeModel_save.getScore();
                    } else if (answerNewStudent.equals("N")) {
                        score = "0.0";
                    } else {
                        //其他分数
                        if (!TextUtils.isEmpty(answerNewStudent) && !TextUtils.isEmpty(questionTypeModel_save.getScore())) {
                            float stuScore = Float.parseFloat(answerNewStudent);
                            float rightScore = Float.parseFloat(questionTypeModel_save.getScore());
                            if (stuScore == 0) {
                                score = "0";
                            } else if (stuScore == rightScore) {
                                score = rightScore + "";
                            } else if (stuScore > rightScore) {
                                score = rightScore + "";
                            } else {
                                score = stuScore + "";
                            }
                        } else {
                            score = "0.0";
                        }
                    }
                }
            } else {
                score = "";
            }
            answerDbModels_Runtime.get(i).setScore(score);
        }
        // Writes every updated row for this submission in one batch.
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels_Runtime);
    }

    /**
     * 为指定学生创建答题记录
     */
    private void createAnswerForStudent(String studentId, QuestionTypeModel questionTypeModel, String moduleID, String prikey,
                                        final String classid, String courseID, final List<StudentDbModel> studentDbModelList) {
        // Writes one blank row for the first student with this kid. An unknown kid saves an empty
        // list. Unlike createAnswerRecords it deletes nothing, so callers check first that the
        // student has no rows.
        if (studentDbModelList == null || studentDbModelList.size() == 0) {
            return;
        }
        List<AnswerDbModel> answerDbModelList = new ArrayList<>();
        for (StudentDbModel studentDbModel : studentDbModelList) {
            if (studentDbModel.getKid().equals(studentId)) {
                AnswerDbModel answerDbModel = new AnswerDbModel();
                answerDbModel.setClass_id(studentDbModel.getClass_id());
                answerDbModel.setStu_answer("");
                //2、待批改  0、答错 1、答对
                answerDbModel.setRight(2);
                //答题器打分
                answerDbModel.setScore("");
                answerDbModel.setClass_id(classid);
                answerDbModel.setCreate_time(System.currentTimeMillis() + "");
                answerDbModel.setUuid(questionTypeModel.getUuid());
                answerDbModel.setModule_id(moduleID);
                answerDbModel.setBook_id(prikey);
                answerDbModel.setCourse_id(courseID);
                answerDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                answerDbModel.setStudent_id(studentDbModel.getKid());
                answerDbModelList.add(answerDbModel);
                break;
            }
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModelList);
    }

    /**
     * 统计计算得分率并判断客/主观题，存入数据库
     */
    private void dispatchAnswerRates(String groupID, int moduleID, String resourceUuid) {
        // Uses the same rate choice as saveAnalysisResults but for the given groupID, so each
        // cloud class gets its own rates. Module 14 also sets localPath from the resource.
        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                .getQuestionTypes() != null
                && SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                .getQuestionTypes().size() != 0) {
            for (int i = 0; i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                    .getQuestionTypes().size(); i++) {
                //模块14根据资源类型选择计算方式
                if (moduleID == 14) {
                    ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                            .where(ResourceModelDao.Properties.PriKey.eq(resourceUuid)).unique();
                    localPath = resourceModel.getLocal_path();
                    if (resourceModel.getExam_type() == 1) {
                        //主观题
                        calculateSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), groupID);
                    } else {
                        if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                            calculateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), groupID);
                        } else {
                            //1 主观题批改
                            if (resourceModel.getReserve_5().equals("1")) {
                                calculateSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), groupID);
                            } else {
                                //客观题批改
                                calculateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), groupID);
                            }
                        }
                    }
                } else {
                    if (isObjectiveType(moduleID, resourceUuid)) {
                        //主观题展示得分率
                        calculateSubjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), groupID);

                    } else {
                        //客观题展示正确率
                        calculateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i), groupID);
                    }
                }
            }
        }
    }

    /**
     * 计算客观题正确率
     */
    private synchronized void calculateObjectiveRate(final QuestionTypeModel questionTypeModel, String groupID) {
        // Synchronized on the shared instance, so rate calculations and their writes do not
        // interleave. The group id -9876 drops the class filter and counts this question across
        // every class.
        List<AnswerDbModel> answerDbModels;
        if (groupID.equals("-9876")) {
            answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).build().list();
        } else {
            answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).where(AnswerDbModelDao.Properties.Class_id.eq(groupID)).build().list();
        }
        Logger.log("考试answerDbModels:" + answerDbModels.size());
        // Element 0 counts right rows and element 1 wrong rows; pending rows, right state 2, are
        // skipped.
        int[] rightsAndWrongs = new int[]{0, 0};
        if (answerDbModels != null && answerDbModels.size() != 0) {
            for (int j = 0; j < answerDbModels.size(); j++) {
                //0、答错 1、答对
                if (answerDbModels.get(j).getRight() != 2) {
                    if (answerDbModels.get(j).getRight() == 1) {
                        rightsAndWrongs[0] = rightsAndWrongs[0] + 1;
                    } else {
                        rightsAndWrongs[1] = rightsAndWrongs[1] + 1;
                    }
                }
            }
        }

        // For example 3 right and 1 wrong give formatRatio(3, 4). No right but some wrong gives
        // "0". All pending, or no rows, leaves the rate empty, so nothing is saved and any earlier
        // rate stays.
        String rate = "";
        if (rightsAndWrongs[0] != 0) {
            rate = Utils.formatRatio(rightsAndWrongs[0], rightsAndWrongs[0] + rightsAndWrongs[1]);
        } else if (rightsAndWrongs[0] == 0 && rightsAndWrongs[1] != 0) {
            rate = "0";
        } else if (rightsAndWrongs[0] == 0 && rightsAndWrongs[1] == 0) {
            rate = "";
        }
        Logger.log("rate:" + rate);
        if (!TextUtils.isEmpty(rate)) {
            saveRightRate(questionTypeModel.getUuid(), rate, groupID);
        }
    }

    /**
     * 计算主观题得分率
     */
    private synchronized void calculateSubjectiveRate(final QuestionTypeModel questionTypeModel, String groupID) {
        List<AnswerDbModel> answerDbModels;
        if (groupID.equals("-9876")) {
            answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).build().list();
        } else {
            answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).where(AnswerDbModelDao.Properties.Class_id.eq(groupID)).build().list();
        }
        Logger.log("测验answerDbModels:" + answerDbModels.size());
        String rate = "";
        if (answerDbModels == null || answerDbModels.size() == 0) {
            rate = "";
        } else {
            // Averages the scores of graded rows that have a non-empty score. Pending rows are
            // counted only to spot the all-pending case.
            double totalScore = 0;
            int hasCommitCount = 0;
            int SCORE_BEING = 0;
            for (int j = 0; j < answerDbModels.size(); j++) {
                if (!TextUtils.isEmpty(answerDbModels.get(j).getScore()) && answerDbModels.get(j).getRight() != 2) {
                    totalScore = totalScore + Double.parseDouble(answerDbModels.get(j).getScore());
                    hasCommitCount = hasCommitCount + 1;
                }
                if (answerDbModels.get(j).getRight() == 2) {
                    //待批改的计数
                    SCORE_BEING = SCORE_BEING + 1;
                }
            }
            // When every row is pending, the rate stays empty and no rate is written.
            if (SCORE_BEING == answerDbModels.size()) {
                //全为待批改
                rate = "";
            } else {
                // A zero total, or no graded score, gives "0". Otherwise the average is divided by
                // the full score through formatPercent; scores 4, 2 and 3 out of 5 give an average
                // of 3 and formatPercent(3, 5). A non-numeric stored score throws earlier, outside
                // this try.
                if (totalScore == 0 || hasCommitCount == 0) {
                    rate = "0";
                } else {
                    try {
                        double averageScore = totalScore / hasCommitCount;
                        if (!TextUtils.isEmpty(questionTypeModel.getScore())) {
                            rate = Utils.formatPercent(averageScore, Double.parseDouble(questionTypeModel.getScore()));
                        } else {
                            rate = "0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        rate = "";
                    }
                }
            }
        }
        Logger.log("rate:" + rate);
        if (!TextUtils.isEmpty(rate)) {
            saveRightRate(questionTypeModel.getUuid(), rate, groupID);
        }
    }

    /**
     * Writes the rate onto the question row for this uuid, limited to the class unless the group
     * id is -9876. When no row matches, nothing is saved.
     */
    private void saveRightRate(String uuid, String rate, String groupID) {
        rate.replace("%", "");
        //更新本地存储
        QuestionDbModel questionDbModel1 = null;
        if (groupID.equals("-9876")) {
            questionDbModel1 = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).where(QuestionDbModelDao.Properties.Uuid.eq(uuid)).unique();
        } else {
            questionDbModel1 = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id())).where(QuestionDbModelDao.Properties.Class_id.eq(groupID)).where(QuestionDbModelDao.Properties.Uuid.eq(uuid)).unique();
        }
        Logger.log("考试QuestionDbModel:" + rate);
        if (questionDbModel1 != null) {
            questionDbModel1.setRight_rate(rate);
            DbUtil.getQuestionDbService().saveOrUpdate(questionDbModel1);
        }
    }

    /**
     * 统计学生答题分数
     */
    private void applyAnswerScores(CollectAnswerModel answerModel, String studentId, final List<AnswerDbModel> answerBeans, Context context, int moduleID, String bookID) {
        //获取该学生所有答题记录
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                .where(AnswerDbModelDao.Properties.Student_id.eq(studentId)).where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                .where(AnswerDbModelDao.Properties.Class_id.eq(answerModel.getClass_id())).build().list();
        // Uses the same scoring rules as applyCollectAnswers, but studentId is used directly as
        // the kid, with no creation step. Rows are looked up under the answer's own class id. They
        // must already exist, one per submitted uuid, because the loop below pairs rows and
        // answers by index.
        List<AnswerDbModel> answerDbModels_Runtime = new ArrayList<>();
        for (int i = 0; i < answerModel.getAnswer().size(); i++) {

            for (int j = 0; j < answerDbModels.size(); j++) {

                if (answerDbModels.get(j).getUuid().equals(answerModel.getAnswer().get(i).getUuid())) {

                    answerDbModels_Runtime.add(answerDbModels.get(j));
                }
            }
        }

        for (int i = 0; i < answerModel.getAnswer().size(); i++) {
            //设置班级
            answerDbModels_Runtime.get(i).setClass_id(answerModel.getClass_id() + "");
            //设置题目id
            answerDbModels_Runtime.get(i).setUuid(answerModel.getAnswer().get(i).getUuid());
            answerDbModels_Runtime.get(i).setModule_id(moduleID + "");
            answerDbModels_Runtime.get(i).setBook_id(bookID);
            answerDbModels_Runtime.get(i).setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
            answerDbModels_Runtime.get(i).setNode_id("-1");
            answerDbModels_Runtime.get(i).setReserve_1(System.currentTimeMillis() + "");
            //设置批改状态2、待批改  0、答错 1、答对
            answerDbModels_Runtime.get(i).setRight(answerModel.getAnswer().get(i).getRight());
            answerDbModels_Runtime.get(i).setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            answerDbModels_Runtime.get(i).setStudent_id(studentId);
            answerDbModels_Runtime.get(i).setPath("");
            if (answerModel.getAnswer().get(i).getRight() == 2) {
                answerDbModels_Runtime.get(i).setReserve_3(answerModel.getZipPackageName());
            }
            //设置学生答案,排除待批改情况下
            if (answerModel.getAnswer().get(i).getRight() != 2) {
                if (!answerModel.getAnswer().get(i).getOption().equals("") && !answerModel.getAnswer().get(i).getOption().isEmpty()) {

                    answerDbModels_Runtime.get(i).setStu_answer(answerModel.getAnswer().get(i).getOption());
                }
            } else {
                //待批改时，学生答案取压缩包名
                if (!TextUtils.isEmpty(answerModel.getZipPackageName())) {
                    answerDbModels_Runtime.get(i).setStu_answer(answerModel.getZipPackageName());
                } else {
                    answerDbModels_Runtime.get(i).setStu_answer("");
                }
            }
            //获取题目类型
            QuestionTypeModel questionTypeModel_save = null;
            for (QuestionTypeModel questionTypeModel : SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                    .getQuestionTypes()) {
                //根据uuid来赋值
                if (questionTypeModel.getUuid().equals(answerDbModels_Runtime.get(i).getUuid())) {
                    questionTypeModel_save = questionTypeModel;
                    break;
                }
            }
            if (questionTypeModel_save.getType() != 1 && questionTypeModel_save.getType() != 2) {
                answerDbModels_Runtime.get(i).setReserve_2(answerDbModels_Runtime.get(i).getRight() + "");
            }
            String rightAnswer = answerModel.getAnswer().get(i).getOption();
            String answerNewStudent = rightAnswer.replace(",", "");
            if (!isObjectiveType(moduleID, bookID)) {
                if (questionTypeModel_save.getType() != 1 && questionTypeModel_save.getType() != 2) {
                    if (!answerNewStudent.equals("Y")) {
                        answerNewStudent = "N";
                    }
                }
            }
            String answerNewRight = "";
            if (questionTypeModel_save.getType() != 1 && questionTypeModel_save.getType() != 2) {
                answerNewRight = questionTypeModel_save.getAnswer();
            } else {
                answerNewRight = questionTypeModel_save.getAnswer().replace(",", "");
            }

            String score = "";
            if (isObjectiveType(moduleID, bookID)) {
                if (questionTypeModel_save.getType() == 1) {
                    if (answerNewRight.length() > 1) {
                        if (TextUtils.isEmpty(answerNewStudent)) {
                            score = "0.0";
                        } else {
                            if (matchType(answerNewRight, answerNewStudent) == 0) {
                                score = questionTypeModel_save.getScore();
                            } else if (matchType(answerNewRight, answerNewStudent) == 1) {
                                score = questionTypeModel_save.getMissingScore();
                            } else {
                                score = "0.0";
                            }
                        }
                    } else {

                        if (answerNewStudent.equals(answerNewRight)) {
                            score = formatScore(questionTypeModel_save.getScore());
                        } else {
                            score = "0.0";
                        }
                    }
                } else if (questionTypeModel_save.getType() == 2) {
                    if (compareAnswer(answerNewRight, answerNewStudent) == 1) {
                        score = formatScore(questionTypeModel_save.getScore());
                    } else {
                        score = "0.0";
                    }
                } else {
                    if (answerNewStudent.equals("Y")) {
                        score = questionTypeModel_save.getScore();
                    } else if (answerNewStudent.equals("N")) {
                        score = "0.0";
                    } else {
                        //其他分数
                        if (!TextUtils.isEmpty(answerNewStudent) && !TextUtils.isEmpty(questionTypeModel_save.getScore())) {
                            float stuScore = Float.parseFloat(answerNewStudent);
                            float rightScore = Float.parseFloat(questionTypeModel_save.getScore());
                            if (stuScore == 0) {
                                score = "0";
                            } else if (stuScore == rightScore) {
                                score = rightScore + "";
                            } else if (stuScore > rightScore) {
                                score = rightScore + "";
                            } else {
                                score = stuScore + "";
                            }
                        } else {
                            score = "0.0";
                        }
                    }
                }
            } else {
                score = "";
            }
            answerDbModels_Runtime.get(i).setScore(score);
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels_Runtime);
    }

    /**
     * 题目答案统一
     */
    private int compareAnswer(String rightAnswer, String studentAnswer) {
        // Maps 1, true and A to "1" and 0, false and B to "0"; any other value becomes empty and
        // matches no key. Only the student answer is normalised, so the key must itself be "1" or
        // "0". Returns 1 on a match and 0 otherwise.
        String studentAnswerNew = "";
        if (studentAnswer.equals("1") || studentAnswer.equals("true") || studentAnswer.equals("A")) {
            studentAnswerNew = "1";
        } else if (studentAnswer.equals("0") || studentAnswer.equals("false") || studentAnswer.equals("B")) {
            studentAnswerNew = "0";
        }
        if (rightAnswer.equals(studentAnswerNew)) {
            return 1;
        }
        return 0;
    }

    /**
     * 判断答案类型，是否为选项全对，选项对，选项全错
     */
    private int matchType(String answerRight, String answerStudent) {
        // Counts how many of the student's letters occur in the key. For key ACD, the answer ACD
        // gives 0, AC gives 1, and AB gives 2, because B is not in the key.
        int type = 0;
        int rightCount = 0;
        for (int i = 0; i < answerStudent.length(); i++) {
            if (answerRight.contains(String.valueOf(answerStudent.charAt(i)))) {
                rightCount = rightCount + 1;
            }
        }
        if (rightCount == answerRight.length() && rightCount == answerStudent.length()) {
            //全对
            type = 0;
        } else if (rightCount == answerStudent.length()
                && rightCount < answerRight.length()) {
            type = 1;
        } else {
            //全错
            type = 2;
        }
        return type;
    }

    /**
     * 格式化得分
     */
    private String formatScore(String score) {
        // Normalises a score through float, so "5" becomes "5.0". An empty value gives "0.0", and
        // non-numeric text throws NumberFormatException.
        if (!TextUtils.isEmpty(score)) {
            return "" + Float.parseFloat(score);
        } else {
            return "0.0";
        }
    }

    /**
     * 判断该题题型
     */
    private boolean isObjectiveType(int moduleID, String resource_uuid) {
        // Module 14 decides from its resource: exam_type 1, or reserve_5 equal to "1", gives true.
        // Otherwise only modules 6, 8, 11, 13 and 18 give true, and every other module gives
        // false.
        boolean isObjective = false;
        if (moduleID == 14) {
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                    .where(ResourceModelDao.Properties.PriKey.eq(resource_uuid)).unique();
            if (resourceModel.getExam_type() == 1) {
                //主观题
                isObjective = true;
            } else {
                if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                    isObjective = false;
                } else {
                    if (resourceModel.getReserve_5().equals("1")) {
                        isObjective = true;
                    } else {
                        //客观题批改
                        isObjective = false;
                    }
                }
            }
        } else {
            if (moduleID == 11) {
                isObjective = true;
            } else if (moduleID == 6) {
                isObjective = true;
            } else if (moduleID == 8) {
                isObjective = true;
            } else if (moduleID == 13) {
                isObjective = true;
            } else if (moduleID == 18) {
                isObjective = true;
            }
        }
        return isObjective;
    }

    /**
     * 单屏登录-发送学生姓名留痕
     */
    public void sendNamePacket(String pStrName, boolean isSwitched) {
        // Sent only when not switched: a cmd 6 payload carrying the name and current course,
        // wrapped in a cmd 0 PadBasicModel and handed to SocketJsonUtils.
        if (!isSwitched) {
            NewPadToServerModel pToServerModel = new NewPadToServerModel();
            pToServerModel.setCmd(6);
            pToServerModel.setName(pStrName);
            pToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
            PadBasicModel padToServerModel = new PadBasicModel();
            padToServerModel.setCmd(0);
            padToServerModel.setData(pToServerModel);
            SocketJsonUtils.sendPadModel(padToServerModel, false);
        }
    }

    /**
     * 答题器-修改/设置某位学生为已连接或者断开
     */
    public List<StudentDbModel> updateStudentList(List<StudentDbModel> studentGroupModels, String sn, boolean online) {
        // sn is compared with each student's kid. A known kid is removed when it goes offline. An
        // unknown kid is added from the current student list when it comes online, so the list
        // tracks connected students.
        boolean isExist = false;
        for (StudentDbModel studentDbModel : studentGroupModels) {
            if (studentDbModel.getKid().equals(sn)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            if (!online) {
                for (StudentDbModel studentDbModel : studentGroupModels) {
                    if (studentDbModel.getKid().equals(sn)) {
                        // The break right after remove ends the for-each before it can touch the
                        // changed list again, which avoids a ConcurrentModificationException.
                        studentGroupModels.remove(studentDbModel);
                        break;
                    }
                }
            }
        } else {
            if (online) {
                for (StudentDbModel studentDbModel : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                    if (studentDbModel.getKid().equals(sn)) {
                        // Adds the helper's own student object, not a copy, and only when the kid
                        // is among the current students.
                        studentGroupModels.add(studentDbModel);
                        break;
                    }

                }
            }
        }
        return studentGroupModels;
    }

    /**
     * 答题器-处理答题器答题数据，针对学号和被批改学生姓名双重判断，以区分不同的异常情况
     */
    private void processCollectAnswer(CollectAnswerModel model, List<String> listNumber, List<CollectAnswerModel> listAnswer, List<StudentDbModel> listNoStudnet,
                                      List<StudentDbModel> studentDbModelList, Context context, Map<String, YiChangNameModel> beiPiGaiName, final List<AnswerDbModel> answerBeans, int moduleID, String bookID) {
        // An answer that carries an ONumber is checked against the class list before scoring. An
        // answer without one is scored at once by its kid.
        if (!TextUtils.isEmpty(model.getONumber())) {
            //SNumber与ONumber相同时取SNumber，否则取ONumber
            String serverNumber = "";
            if (model.getSNumber().equals(model.getONumber())) {
                serverNumber = model.getSNumber();
            } else {
                serverNumber = model.getONumber();
            }
            //班级中存在该学号
            if (containsStudentNumber(serverNumber, studentDbModelList, context)) {
                //1、正常情况
                //2、发生重复
                if (!listNumber.contains(serverNumber)) {
                    // Accepted answers stay in listAnswer so that a later duplicate of the same
                    // number can flag them as well.
                    listAnswer.add(model);
                    //将该学生从未作答名字中移除
                    listNoStudnet.remove(findStudent(serverNumber, studentDbModelList, context));
                    //记录已提交学号，用于重复判断
                    listNumber.add(serverNumber);
                    //统计答题器传递上来数据对应学生
                    String studentKid = "";
                    // Uses the same number-to-kid rule as elsewhere: the kid when switched in
                    // single-login mode, and the sequence number in every other case.
                    for (StudentDbModel studentDbModel : studentDbModelList) {
                        //单屏登录学生，处理学号和kid情况
                        if (BaseApplication.isSingleLogin) {
                            if (SharePrefUtil.getBoolean(context, "isSwitched", false)) {
                                if (studentDbModel.getKid().equals(serverNumber)) {
                                    studentKid = studentDbModel.getKid();
                                    break;
                                }
                            } else {
                                if (studentDbModel.getSequence_no().equals(serverNumber)) {
                                    studentKid = studentDbModel.getKid();
                                    break;
                                }
                            }
                        } else {
                            if (studentDbModel.getSequence_no().equals(serverNumber)) {
                                studentKid = studentDbModel.getKid();
                                break;
                            }
                        }
                    }
                    applyAnswerScores(model, studentKid, answerBeans, context, moduleID, bookID);
                } else {
                    // Duplicate: this answer is not scored now but stored in beiPiGaiName keyed by
                    // SNumber, so two duplicates from one sender replace each other.
                    // saveAnalysisResults can later score it against the number it carries.
                    YiChangNameModel studentController = new YiChangNameModel();
                    studentController.setNumber(serverNumber);
                    studentController.setBei_pi_gai_ren(findStudentName(model.getONumber(), studentDbModelList, context));
                    studentController.setPi_gai_ren(findStudentName(model.getSNumber(), studentDbModelList, context));
                    studentController.setReson("重复学号");
                    studentController.setPadMode(model);
                    studentController.setBeforeNumber(serverNumber);
                    //以SNumber作为key
                    beiPiGaiName.put(model.getSNumber(), studentController);
                    //未作答名单中无该学号时，将该生加回
                    if (isNumberAvailable(serverNumber, listNoStudnet, context)) {
                        listNoStudnet.add(findStudent(serverNumber, studentDbModelList, context));
                    }
                    // Earlier accepted answers with the same ONumber are flagged too, so both
                    // sides of a clash show for review; two devices both claiming 12 produce two
                    // entries. Scores already written for those answers are kept.
                    for (int i = 0; i < listAnswer.size(); i++) {
                        //已提交的相同学号也标记为重复
                        if (listAnswer.get(i).getONumber().equals(serverNumber)) {
                            YiChangNameModel studentController1 = new YiChangNameModel();
                            studentController1.setNumber(serverNumber);
                            studentController1.setBei_pi_gai_ren(findStudentName(listAnswer.get(i).getONumber(), studentDbModelList, context));
                            studentController1.setPi_gai_ren(findStudentName(listAnswer.get(i).getSNumber(), studentDbModelList, context));
                            studentController1.setReson("重复学号");
                            studentController1.setBeforeNumber(serverNumber);
                            studentController1.setPadMode(listAnswer.get(i));
                            beiPiGaiName.put(listAnswer.get(i).getSNumber(), studentController1);
                        }
                    }

                }

            } else {
                //学号不存在
                YiChangNameModel studentController = new YiChangNameModel();
                // Unknown number: the owner is shown as "--" and the entry is keyed by SNumber, as
                // duplicates are.
                studentController.setNumber(serverNumber);
                studentController.setBeforeNumber(serverNumber);
                studentController.setBei_pi_gai_ren("--");
                studentController.setPi_gai_ren(findStudentName(model.getSNumber(), studentDbModelList, context));
                studentController.setReson("学号不存在");
                studentController.setPadMode(model);
                beiPiGaiName.put(model.getSNumber(), studentController);
            }
        } else {
            applyAnswerScores(model, model.getKid(), answerBeans, context, moduleID, bookID);
        }
    }

    /**
     * 判断该学号是否该生未被占用
     */
    private boolean isNumberAvailable(String number, List<StudentDbModel> listNoStudnet, Context context) {
        // Returns false when any student in listNoStudnet has this number, matched by kid or
        // sequence number under the usual rule. Returns true otherwise, including for a null or
        // empty list.
        if (listNoStudnet == null || listNoStudnet.isEmpty()) {
            return true;
        }
        for (StudentDbModel studentDbModel : listNoStudnet) {
            if (BaseApplication.isSingleLogin) {
                if (SharePrefUtil.getBoolean(context, "isSwitched", false)) {
                    if (studentDbModel.getKid().equals(number)) {
                        return false;
                    }
                } else {
                    if (studentDbModel.getSequence_no().equals(number)) {
                        return false;
                    }
                }
            } else {
                if (studentDbModel.getSequence_no().equals(number)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 识别数据库班级中是是否有该生学号
     */
    public boolean containsStudentNumber(String number, List<StudentDbModel> studentDbModelList, Context context) {
        // Uses the same matching rule as the other lookups. A null or empty list gives false.
        if (studentDbModelList == null || studentDbModelList.size() == 0) {
            return false;
        }
        for (StudentDbModel studentDbModel : studentDbModelList) {
            if (BaseApplication.isSingleLogin) {
                if (SharePrefUtil.getBoolean(context, "isSwitched", false)) {
                    if (studentDbModel.getKid().equals(number)) {
                        return true;
                    }
                } else {
                    if (studentDbModel.getSequence_no().equals(number)) {
                        return true;
                    }
                }
            } else {
                if (studentDbModel.getSequence_no().equals(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查找该生名字
     */
    private String findStudentName(String number, List<StudentDbModel> studentDbModelList, Context context) {
        // In switched single-login mode this returns the student's kid, not the name. Returns "--"
        // when the list is empty or nothing matches.
        if (studentDbModelList == null || studentDbModelList.size() == 0) {
            return "--";
        }
        for (StudentDbModel studentDbModel : studentDbModelList) {
            if (BaseApplication.isSingleLogin) {
                if (SharePrefUtil.getBoolean(context, "isSwitched", false)) {
                    if (studentDbModel.getKid().equals(number)) {
                        return studentDbModel.getKid();
                    }
                } else {
                    if (studentDbModel.getSequence_no().equals(number)) {
                        return studentDbModel.getName();
                    }
                }
            } else {
                if (studentDbModel.getSequence_no().equals(number)) {
                    return studentDbModel.getName();
                }
            }
        }
        return "--";

    }

    /**
     * 获取该生数据
     */
    private StudentDbModel findStudent(String number, List<StudentDbModel> studentDbModelList, Context context) {
        // Returns the first matching student object from the list, or null when the list is empty
        // or nothing matches.
        if (studentDbModelList == null || studentDbModelList.size() == 0) {
            return null;
        }
        for (StudentDbModel studentDbModel : studentDbModelList) {
            if (BaseApplication.isSingleLogin) {
                if (SharePrefUtil.getBoolean(context, "isSwitched", false)) {
                    if (studentDbModel.getKid().equals(number)) {
                        return studentDbModel;
                    }
                } else {
                    if (studentDbModel.getSequence_no().equals(number)) {
                        return studentDbModel;
                    }
                }
            } else {
                if (studentDbModel.getSequence_no().equals(number)) {
                    return studentDbModel;
                }
            }
        }
        return null;
    }
}
