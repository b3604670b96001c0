/*
 * Stores a quiz package in the local database as three linked kinds of rows: question rows,
 * placeholder answer rows for each student, and in most cases one analysis row. A generated key
 * held in the singleton's prikey field ties these rows together. Each save method builds that key
 * from ids plus the current milliseconds and fills question rows for the local class. Some save
 * methods also fill rows for every online cloud room. For each question they call
 * saveAnswersForClass or saveAnswersForStudents, which write answers at once. The question rows
 * and analysis rows are then written in batches. All database work runs inside RxJava Singles
 * subscribed on the io scheduler, with results observed on the Android main thread. Because the
 * key and the student snapshot live on the singleton, the answer helpers and the clear methods act
 * on whatever the most recent save set.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseApplication;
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
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.QuestionTypeModel;

/**
 * Singleton holding the state of the latest save: the generated key, the student snapshot and the
 * row lists being built. The answer helpers and clear methods use this shared state instead of
 * receiving the key as an argument.
 */
public class SaveOrUpdateQuestionAndAnalysisUtil {


    /**
     * Creates the single instance on first use. The second null check inside the class lock stops
     * two threads that both saw null from each building their own instance.
     */
    public static SaveOrUpdateQuestionAndAnalysisUtil getInstance() {
        if (null == instance) {
            synchronized (SaveOrUpdateQuestionAndAnalysisUtil.class) {
                if (null == instance) {
                    instance = new SaveOrUpdateQuestionAndAnalysisUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returned by getInstance. The answer helpers call getInstance().getPrikey(), so they read the
     * key of this same object.
     */
    private static SaveOrUpdateQuestionAndAnalysisUtil instance;

    public static Map<String, Integer> countMap = new HashMap<>();


    /**
     * Returns the stored list itself, not a copy. A caller holding it sees the clears done by
     * clearQuestionTypes or at the start of saveQuestionPackage and saveQuestionsForResource.
     */
    public List<QuestionTypeModel> getQuestionTypes() {
        return questionTypes;
    }

    /**
     * Keeps the caller's list by reference. saveQuestionsWithAnalysis and saveQuestionsForClasses
     * store their questionTypeModels argument this way, so later changes by the caller show
     * through here.
     */
    public void setQuestionTypes(List<QuestionTypeModel> questionTypes) {
        this.questionTypes = questionTypes;
    }

    /**
     * Prefix for analysis names. Inside saveQuestionPackage the method's own namePrefix parameter
     * shadows this field, so a value set through setNamePrefix does not reach the name built
     * there.
     */
    private String namePrefix;

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    /**
     * Key shared by the question, answer and analysis rows of one save. Every query and delete in
     * this class filters on it, and clearAnalyses and clearAnalysesAndAnswers act on whatever key
     * the last save set.
     */
    public String getPrikey() {
        return prikey;
    }

    /**
     * The save methods call this with a freshly concatenated key before any database work. The
     * answer helpers read the key through getInstance, so they pick up the new value.
     */
    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    /**
     * question表key
     */
    private String prikey;

    /**
     * Exposed through this getter and setter, but no save method fills this list. The answer
     * helpers write their rows straight to the database instead, and clearAll empties it.
     */
    public List<AnswerDbModel> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswerDbModel> answers) {
        this.answers = answers;
    }

    private List<AnswerDbModel> answers;


    /**
     * Returns the question rows built by the most recent save. After saveQuestionsWithAnalysis
     * this is a separate copy of the list that was written.
     */
    public List<QuestionDbModel> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionDbModel> questions) {
        this.questions = questions;
    }

    /**
     * Replaced by a new list at the start of each save. It collects one row per question per class
     * before the single batch write.
     */
    private List<QuestionDbModel> questions;

    /**
     * Question types of the last save. Depending on which method set it, this is a copy or the
     * caller's own list.
     */
    private List<QuestionTypeModel> questionTypes;


    /**
     * Analysis rows of the current save. A save adds at most one row and then writes the whole
     * list.
     */
    private List<AnalysisDbModel> analyses;

    /**
     * Copy of StudentOnLineUtils' current students, taken when a save starts. saveAnswersForClass
     * iterates it, and saveQuestionsForClasses passes it to saveAnswersForStudents for the local
     * class.
     */
    private List<StudentDbModel> students;
    /**
     * Empties the list before dropping the reference. Any list handed out earlier by
     * getQuestionTypes is therefore emptied too.
     */
    public void clearQuestionTypes() {
        if (questionTypes != null) {
            questionTypes.clear();
            questionTypes = null;
        }
    }

    /**
     * Releases students, answers and questions but leaves questionTypes, analyses and prikey
     * unchanged. Until a save rebuilds students, saveAnswersForClass returns at once without
     * writing.
     */
    public void clearAll() {
        if (students != null) {
            students.clear();
            students = null;
        }
        if (answers != null) {
            answers.clear();
            answers = null;
        }
        if (questions != null) {
            questions.clear();
            questions = null;
        }

    }


    /**
     * 保存习题包及学生答案，并按需生成分析记录
     */
    public Single<String> saveQuestionPackage(
            final List<QuestionTypeModel> typeList, final String resourceUuid,
            final String classId, final String courseId, final String bookId, final String
                    nodeId, final String moduleId, final String namePrefix) {

        // Nothing runs until the returned Single is subscribed; the body then runs on an io thread
        // and the result arrives on the main thread. Each new subscription repeats the whole save
        // under a new time-based key. It emits the analysis name, or an empty string when no
        // analysis row is made. Any exception goes to onError.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // typeList must not be the list currently held in questionTypes. Clearing that
                    // list here would also empty typeList, so the loops below would save no
                    // questions at all.
                    if (questionTypes != null) {
                        questionTypes.clear();
                        questionTypes = null;
                    }
                    questionTypes = new ArrayList<>();
                    questionTypes.addAll(typeList);
                    questions = new ArrayList<>();
                    analyses = new ArrayList<>();
                    // Takes a copy so that students joining or leaving during the save do not
                    // change the set that saveAnswersForClass iterates for every question.
                    students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());

                    if (!TextUtils.isEmpty(prikey)) {
                        prikey = null;
                    }
                    // The key is a plain concatenation of the ids and the current milliseconds.
                    // For example, resourceUuid "r1", classId "c1", moduleId "m1", courseId "k1",
                    // nodeId "n1", bookId "b1" at time 1000 gives "r1c1m1k1n1b11000". A null id
                    // appears as the text "null".
                    setPrikey(resourceUuid + classId + moduleId + courseId + nodeId +
                            bookId + System.currentTimeMillis());
                    Logger.log("getPri:" + getPrikey());
                    // The key contains the current time, so existing rows match only when the same
                    // ids are saved again within the same millisecond. Those rows are deleted so
                    // the new package replaces them.
                    List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService()
                            .queryBuilder().where(QuestionDbModelDao.Properties
                                    .Prikey.eq(getPrikey()))
                            .build().list();
                    if (questionDbModels.size() > 0) {
                        Logger.log("习题包重复，覆盖入库");
                        List<QuestionDbModel> questions = DbUtil.getQuestionDbService()
                                .queryBuilder().where(QuestionDbModelDao.Properties.Prikey
                                        .eq(getPrikey())).build()
                                .list();
                        // Analysis rows under the same key are removed together with the
                        // questions, so none is left pointing at a package that is being
                        // rewritten.
                        DbUtil.getQuestionDbService().delete(questions);

                        List<AnalysisDbModel> analyses = DbUtil.getAnalysisDbService()
                                .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                        (getPrikey())).build()
                                .list();
                        DbUtil.getAnalysisDbService().delete(analyses);

                    }


                    // Answers are checked separately, so stale answers under this key are removed
                    // even when no question rows matched.
                    List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService()
                            .queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getPrikey()))
                            .build()
                            .list();
                    if (answerDbModels.size() > 0) {
                        Logger.log("答案重复，覆盖入库");
                        List<AnswerDbModel> answerDbs = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(getPrikey())).build().list();
                        DbUtil.getAnswerDbService().delete(answerDbs);
                    }

                    // When a cloud room is joined, rows are written first for the local class and
                    // then once for each online room. Otherwise only the local class gets rows.
                    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {


                        // Adds one question row per type for the local classId and writes
                        // placeholder answers for the snapshot students.
                        for (QuestionTypeModel item : typeList) {
                            QuestionDbModel questionDbModel = new QuestionDbModel();
                            questionDbModel.setUuid(item.getUuid());
                            questionDbModel.setBook_id(bookId);
                            questionDbModel.setScore(item.getScore());
                            questionDbModel.setNode_id(nodeId);
                            questionDbModel.setNumber(item.getsNumber());
                            questionDbModel.setModule_id(String.valueOf(moduleId));
                            questionDbModel.setCourse_id(courseId);
                            questionDbModel.setPrikey(getPrikey());
                            questionDbModel.setClass_id(classId);
                            questionDbModel.setOption(item.getAnswer());
                            questionDbModel.setType(item.getType());
                            questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                            questionDbModel.setRight_rate("");
                            // In question rows the resource_uuid column holds the type's option
                            // count, not the resourceUuid passed in.
                            questionDbModel.setResource_uuid(item.getOptionNum() + "");
                            // Answer rows reach the database here, one question at a time.
                            // Question rows are only written in the batch after all the loops.
                            saveAnswersForClass(item, moduleId, bookId, classId, courseId);
                            questions.add(questionDbModel);
                        }

                        // Each map key serves as the class id of that room's question and answer
                        // rows.
                        Iterator<Map.Entry<String, FromClassRoomModel>> iterator =
                                ClassHelperUtils.getInstance().getOnlineRooms()
                                        .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, FromClassRoomModel> next = iterator.next();


                            for (QuestionTypeModel item : typeList) {
                                QuestionDbModel questionDbModel = new QuestionDbModel();
                                questionDbModel.setUuid(item.getUuid());
                                questionDbModel.setBook_id(bookId);
                                questionDbModel.setScore(item.getScore());
                                questionDbModel.setNode_id(nodeId);
                                questionDbModel.setNumber(item.getsNumber());
                                questionDbModel.setModule_id(String.valueOf(moduleId));
                                questionDbModel.setCourse_id(courseId);
                                questionDbModel.setPrikey(getPrikey());
                                questionDbModel.setClass_id(next.getKey());
                                questionDbModel.setOption(item.getAnswer());
                                questionDbModel.setType(item.getType());
                                questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                                questionDbModel.setRight_rate("");
                                questionDbModel.setResource_uuid(item.getOptionNum() + "");
                                // Converts the room's student list to StudentDbModel. With a null
                                // or empty list no answers are written, but the question row is
                                // still added.
                                List<StudentDbModel> loginStudent = new ArrayList<>();
                                if (next.getValue().getStudentList() != null && !next.getValue()
                                        .getStudentList
                                                ().isEmpty()) {
                                    for (FromStudentListModel.ListBean model : next.getValue()
                                            .getStudentList()) {
                                        StudentDbModel stu = new StudentDbModel();
                                        stu.setName(model.getName());
                                        stu.setKid(model.getKid());
                                        stu.setClass_id(model.getClassId());
                                        // sequence_no is set twice. The later call, with the
                                        // student number, decides the stored value.
                                        stu.setSequence_no(model.getName());
                                        stu.setDevice_sn(model.getSN());
                                        stu.setSequence_no(model.getSNumber());
                                        stu.setOnline(model.isLogin());
                                        stu.setChecked(false);
                                        loginStudent.add(stu);
                                    }
                                }

                                // Writes placeholder answers for this room's students, using the
                                // room key as class id and the shared key as prikey.
                                saveAnswersForStudents(item, moduleId, bookId, next.getKey(),
                                        courseId,
                                        loginStudent);
                                questions.add(questionDbModel);
                            }

                        }
                    } else {
                        // Without a cloud room, rows are built the same way as the first cloud
                        // loop, for the local class only.
                        for (QuestionTypeModel item : typeList) {
                            QuestionDbModel questionDbModel = new QuestionDbModel();
                            questionDbModel.setUuid(item.getUuid());
                            questionDbModel.setBook_id(bookId);
                            questionDbModel.setScore(item.getScore());
                            questionDbModel.setNode_id(nodeId);
                            questionDbModel.setNumber(item.getsNumber());
                            questionDbModel.setModule_id(String.valueOf(moduleId));
                            questionDbModel.setCourse_id(courseId);
                            questionDbModel.setPrikey(getPrikey());
                            questionDbModel.setClass_id(classId);
                            questionDbModel.setOption(item.getAnswer());
                            questionDbModel.setType(item.getType());
                            questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                            questionDbModel.setRight_rate("");
                            questionDbModel.setResource_uuid(item.getOptionNum() + "");
                            saveAnswersForClass(item, moduleId, bookId, classId, courseId);
                            questions.add(questionDbModel);
                        }

                    }

                    // Writes all collected question rows in one saveOrUpdate call. With n types
                    // and r online rooms a cloud save writes n*(1+r) rows; for example, 3 types
                    // and 2 rooms give 9 rows.
                    DbUtil.getQuestionDbService().saveOrUpdate(questions);
                    Context context = BaseApplication.getInstance().getApplicationContext();
                    // lastUsageType is read from shared preferences and defaults to 0. Only the
                    // value 2 skips the analysis row, and in that case the emitted name stays an
                    // empty string.
                    int lastType = SharePrefUtil.getInt(context, "lastUsageType", 0);
                    String name = "";
                    if (lastType != 2) {
                        // The name is namePrefix followed by the current time: an eight-digit
                        // year, month and day, a space, then hours:minutes on a 24-hour clock.
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd " +
                                "HH:mm");
                        name = namePrefix + CommUtils.formatTime(System.currentTimeMillis(),
                                simpleDateFormat1);
                        AnalysisDbModel analysisDbModel = new AnalysisDbModel();
                        analysisDbModel.setName(name);
                        analysisDbModel.setResource_uuid(resourceUuid);
                        analysisDbModel.setBook_id(bookId);
                        analysisDbModel.setNode_id(nodeId);
                        analysisDbModel.setModule_id(moduleId + "");
                        analysisDbModel.setCourse_id(courseId);
                        // The analysis row carries the same key as the question rows but only the
                        // local classId, even when room rows were also written.
                        analysisDbModel.setPrikey(prikey);
                        analysisDbModel.setClass_id(classId);
                        analysisDbModel.setCreate_time(System.currentTimeMillis() + "");
                        analysisDbModel.setHave_upload(false);
                        analysisDbModel.setReserve_1("");
                        // reserve_1 and reserve_5 get fixed starting values for a new analysis
                        // row. It is also marked as not yet uploaded.
                        analysisDbModel.setReserve_5("0");
                        analyses.add(analysisDbModel);
                        DbUtil.getAnalysisDbService().saveOrUpdate(analyses);
                    }
                    // Emits the formatted name, or the empty string when the analysis step was
                    // skipped.
                    e.onSuccess(name);
                } catch (Exception ex) {
                    // Database or null-pointer failures anywhere above end up here. Rows written
                    // before the failure, such as answers, are not removed.
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Works like saveQuestionPackage, with three differences. Book, node and module ids come from
     * the stored resource row, the key starts with the first type's uuid, and an analysis row is
     * always written. The caller's idsList is copied into questionTypes and then cleared. Emits
     * the analysis name.
     */
    public Single<String> saveQuestionsForResource(
            final List<QuestionTypeModel> models, final String resourceUuid,
            final String classId, final String courseId, List<QuestionTypeModel> idsList) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {

                try {
                    if (questionTypes != null) {
                        questionTypes.clear();
                        questionTypes = null;
                    }
                    questionTypes = new ArrayList<>();
                    // A null idsList already fails here in addAll, and an empty one fails at
                    // get(0) below. Either exception reaches onError before any database write.
                    questionTypes.addAll(idsList);
                    if (idsList != null) {
                        // Clearing empties the caller's own list, so the caller cannot read its
                        // contents after subscribing.
                        idsList.clear();
                    }
                    questions = new ArrayList<>();
                    analyses = new ArrayList<>();
                    // If no resource row exists for resourceUuid, the getters below throw and the
                    // save ends in onError.
                    ResourceModel resourceModel = DbUtil.getResourceService().query
                            (resourceUuid);
                    // Missing ids become the text "-1", so the key and these three columns never
                    // hold null.
                    final String bookId = resourceModel.getBook_id() == null ? "-1" :
                            resourceModel.getBook_id();
                    final String nodeId = resourceModel.getNode_id() == null ? "-1" :
                            resourceModel
                                    .getNode_id();
                    final String moduleId = resourceModel.getModule_id() == null ? "-1" :
                            resourceModel.getModule_id();
                    final String uuid = questionTypes.get(0).getUuid() == null ? "-1" :
                            questionTypes.get(0).getUuid();
                    students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
                    if (!TextUtils.isEmpty(prikey)) {
                        prikey = null;
                    }
                    // For example, uuid "q1", classId "c1", moduleId "-1", courseId "k1", nodeId
                    // "-1", bookId "-1" at time 1000 gives "q1c1-1k1-1-11000".
                    setPrikey(uuid + classId + moduleId + courseId + nodeId + bookId +
                            System.currentTimeMillis());
                    Logger.log("getPri:" + getPrikey());
                    // As in saveQuestionPackage, rows under this key are found only when the same
                    // ids are saved within one millisecond. They are then replaced together with
                    // their analyses.
                    List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService()
                            .queryBuilder().where(QuestionDbModelDao.Properties
                                    .Prikey.eq(getPrikey()))
                            .build().list();
                    if (questionDbModels.size() > 0) {
                        Logger.log("习题包重复，覆盖入库");
                        List<QuestionDbModel> questions = DbUtil.getQuestionDbService()
                                .queryBuilder().where(QuestionDbModelDao.Properties.Prikey
                                        .eq(getPrikey())).build()
                                .list();
                        DbUtil.getQuestionDbService().delete(questions);

                        List<AnalysisDbModel> analyses = DbUtil.getAnalysisDbService()
                                .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                        (getPrikey())).build()
                                .list();
                        DbUtil.getAnalysisDbService().delete(analyses);

                    }


                    // Stale answers under the key are removed independently of whether question
                    // rows matched.
                    List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService()
                            .queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getPrikey()))
                            .build()
                            .list();
                    if (answerDbModels.size() > 0) {
                        Logger.log("答案重复，覆盖入库");
                        List<AnswerDbModel> answerDbs = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(getPrikey())).build().list();
                        DbUtil.getAnswerDbService().delete(answerDbs);
                    }

                    // With a cloud room joined, rows go to the local class and to every online
                    // room. Otherwise only the local class gets rows.
                    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {

                        for (QuestionTypeModel item : models) {
                            QuestionDbModel questionDbModel = new QuestionDbModel();
                            questionDbModel.setUuid(item.getUuid());
                            questionDbModel.setBook_id(bookId);
                            questionDbModel.setScore(item.getScore());
                            questionDbModel.setNode_id(nodeId);
                            questionDbModel.setNumber(item.getsNumber());
                            questionDbModel.setModule_id(String.valueOf(moduleId));
                            questionDbModel.setCourse_id(courseId);
                            questionDbModel.setPrikey(getPrikey());
                            questionDbModel.setClass_id(classId);
                            questionDbModel.setOption(item.getAnswer());
                            questionDbModel.setType(item.getType());
                            questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                            questionDbModel.setRight_rate("");
                            questionDbModel.setResource_uuid(item.getOptionNum() + "");
                            saveAnswersForClass(item, moduleId, bookId, classId, courseId);
                            questions.add(questionDbModel);
                        }

                        // Each online room's key becomes the class id for its rows.
                        Iterator<Map.Entry<String, FromClassRoomModel>> iterator =
                                ClassHelperUtils.getInstance().getOnlineRooms()
                                        .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, FromClassRoomModel> next = iterator.next();


                            for (QuestionTypeModel item : models) {
                                QuestionDbModel questionDbModel = new QuestionDbModel();
                                questionDbModel.setUuid(item.getUuid());
                                questionDbModel.setBook_id(bookId);
                                questionDbModel.setNode_id(nodeId);
                                questionDbModel.setScore(item.getScore());
                                questionDbModel.setNumber(item.getsNumber());
                                questionDbModel.setModule_id(String.valueOf(moduleId));
                                questionDbModel.setCourse_id(courseId);
                                questionDbModel.setPrikey(getPrikey());
                                questionDbModel.setClass_id(next.getKey());
                                questionDbModel.setOption(item.getAnswer());
                                questionDbModel.setType(item.getType());
                                questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                                questionDbModel.setRight_rate("");
                                questionDbModel.setResource_uuid(item.getOptionNum() + "");
                                // Room students are converted here. A null or empty list means no
                                // answers for this room, while its question row is still added.
                                List<StudentDbModel> loginStudent = new ArrayList<>();
                                if (next.getValue().getStudentList() != null && !next.getValue()
                                        .getStudentList
                                                ().isEmpty()) {
                                    for (FromStudentListModel.ListBean model : next.getValue()
                                            .getStudentList()) {
                                        StudentDbModel stu = new StudentDbModel();
                                        stu.setName(model.getName());
                                        stu.setKid(model.getKid());
                                        stu.setClass_id(model.getClassId());
                                        stu.setSequence_no(model.getName());
                                        stu.setDevice_sn(model.getSN());
                                        // This second setSequence_no call overwrites the name set
                                        // just above with the student number.
                                        stu.setSequence_no(model.getSNumber());
                                        stu.setOnline(model.isLogin());
                                        stu.setChecked(false);
                                        loginStudent.add(stu);
                                    }
                                }

                                saveAnswersForStudents(item, moduleId, bookId, next.getKey(),
                                        courseId,
                                        loginStudent);
                                questions.add(questionDbModel);
                            }

                        }
                    } else {
                        // Local-class rows only, built the same way as in the cloud branch.
                        for (QuestionTypeModel item : models) {
                            QuestionDbModel questionDbModel = new QuestionDbModel();
                            questionDbModel.setUuid(item.getUuid());
                            questionDbModel.setBook_id(bookId);
                            questionDbModel.setNode_id(nodeId);
                            questionDbModel.setScore(item.getScore());
                            questionDbModel.setNumber(item.getsNumber());
                            questionDbModel.setModule_id(String.valueOf(moduleId));
                            questionDbModel.setCourse_id(courseId);
                            questionDbModel.setPrikey(getPrikey());
                            questionDbModel.setClass_id(classId);
                            questionDbModel.setOption(item.getAnswer());
                            questionDbModel.setType(item.getType());
                            questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                            questionDbModel.setRight_rate("");
                            questionDbModel.setResource_uuid(item.getOptionNum() + "");
                            saveAnswersForClass(item, moduleId, bookId, classId, courseId);
                            questions.add(questionDbModel);
                        }

                    }
                    // One batch write of every question row collected above.
                    DbUtil.getQuestionDbService().saveOrUpdate(questions);

                    // The name is the resource title, a space and the current hours:minutes. For
                    // example, title "Lesson" at 09:05 gives "Lesson 09:05".
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
                    String name = resourceModel.getTitle() + " "
                            + CommUtils.formatTime(System.currentTimeMillis(), simpleDateFormat2);
                    AnalysisDbModel analysisDbModel = new AnalysisDbModel();
                    analysisDbModel.setName(name);
                    analysisDbModel.setResource_uuid(resourceUuid);
                    analysisDbModel.setBook_id(bookId);
                    analysisDbModel.setNode_id(nodeId);
                    analysisDbModel.setModule_id(moduleId + "");
                    analysisDbModel.setCourse_id(courseId);
                    // Uses the key just generated and the local classId, as in
                    // saveQuestionPackage.
                    analysisDbModel.setPrikey(prikey);
                    analysisDbModel.setClass_id(classId);
                    analysisDbModel.setCreate_time(System.currentTimeMillis() + "");
                    analysisDbModel.setHave_upload(false);
                    analysisDbModel.setReserve_1("");
                    analysisDbModel.setReserve_5("0");
                    analyses.add(analysisDbModel);
                    DbUtil.getAnalysisDbService().saveOrUpdate(analyses);
                    // Emits the analysis name on success; a failure goes to onError instead.
                    e.onSuccess(name);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Writes one placeholder answer per snapshot student for one question and class: empty answer,
     * empty score and a right value of 2. Earlier answers with the same key, question uuid, course
     * and class are deleted first, so repeating the call leaves a single set. It reads students
     * and the key from the singleton, so a save must set both first.
     */
    public void saveAnswersForClass(final QuestionTypeModel item, final String moduleId,
                                    final String bookId, final String classId, final String courseId) {
        // With no snapshot students it returns before the delete, so existing answers for this
        // question are kept.
        if (students == null || students.size() == 0) {
            return;
        }
        // The chained where calls are combined with AND. This narrows the match to this question
        // in this class under the current key.
        List<AnswerDbModel> answerDbs = DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey
                        .eq(getInstance().getPrikey()))
                .where(AnswerDbModelDao.Properties.Uuid.eq(item.getUuid()))
                .where(AnswerDbModelDao.Properties.Course_id.eq(courseId))
                .where(AnswerDbModelDao.Properties.Class_id.eq(classId))
                .build().list();
        if (answerDbs != null) {
            DbUtil.getAnswerDbService().delete(answerDbs);
        }


        List<AnswerDbModel> answerDbModels = new ArrayList<>();
        for (StudentDbModel student : students) {
            AnswerDbModel answerDbModel = new AnswerDbModel();
            answerDbModel.setStu_answer("");
            answerDbModel.setRight(2);
            answerDbModel.setScore("");
            answerDbModel.setClass_id(classId);
            answerDbModel.setCreate_time(System.currentTimeMillis() + "");
            answerDbModel.setUuid(item.getUuid());

            answerDbModel.setModule_id(moduleId);
            answerDbModel.setBook_id(bookId);
            answerDbModel.setCourse_id(courseId);
            answerDbModel.setPrikey(getInstance().getPrikey());
            // Each answer is linked to its student through the student's kid.
            answerDbModel.setStudent_id(student.getKid());
            answerDbModels.add(answerDbModel);
        }
        // One row per snapshot student is written in a single saveOrUpdate call.
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
    }

    /**
     * Works like saveAnswersForClass, but iterates the given list instead of the snapshot. The
     * room loops pass lists built from room data, and saveQuestionsForClasses also passes the
     * snapshot for the local class.
     */
    public void saveAnswersForStudents(final QuestionTypeModel item, final String moduleId,
                                       final String bookId, final String classId, final String courseId,
                                       List<StudentDbModel> loginStudent) {
        // A null or empty list returns before any delete, so older answers for this question and
        // class remain.
        if (loginStudent == null || loginStudent.size() == 0) {
            return;
        }
        // Filtering by class id keeps each room's answers separate, even though all rooms of one
        // save share a single key.
        List<AnswerDbModel> answerDbs = DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey
                        .eq(getInstance().getPrikey()))
                .where(AnswerDbModelDao.Properties.Uuid.eq(item.getUuid()))
                .where(AnswerDbModelDao.Properties.Course_id.eq(courseId))
                .where(AnswerDbModelDao.Properties.Class_id.eq(classId))
                .build().list();
        if (answerDbs != null) {
            DbUtil.getAnswerDbService().delete(answerDbs);
        }


        List<AnswerDbModel> answerDbModels = new ArrayList<>();
        for (StudentDbModel student : loginStudent) {
            AnswerDbModel answerDbModel = new AnswerDbModel();
            answerDbModel.setStu_answer("");
            answerDbModel.setRight(2);
            answerDbModel.setScore("");
            answerDbModel.setClass_id(classId);
            answerDbModel.setCreate_time(System.currentTimeMillis() + "");
            answerDbModel.setUuid(item.getUuid());

            answerDbModel.setModule_id(moduleId);
            answerDbModel.setBook_id(bookId);
            answerDbModel.setCourse_id(courseId);
            answerDbModel.setPrikey(getInstance().getPrikey());
            // The answer is linked to the student by kid, taken from the room data or the
            // snapshot.
            answerDbModel.setStudent_id(student.getKid());
            answerDbModels.add(answerDbModel);
        }
        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
    }


    /**
     * Deletes the analysis rows stored under the current key and leaves questions and answers in
     * place. Emits "success" whether or not a row was found. Runs on an io thread with the result
     * on the main thread.
     */
    public Single<String> clearAnalyses() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {

                try {
                    List<AnalysisDbModel> analyses = DbUtil.getAnalysisDbService()
                            .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                    (getPrikey())).build()
                            .list();
                    if (analyses.size() > 0) {
                        Logger.log("习题包重复，覆盖入库");
                        List<AnalysisDbModel> analyses1 = DbUtil.getAnalysisDbService()
                                .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                        (getPrikey())).build()
                                .list();
                        // Deletes the rows returned by the second query under the same key.
                        DbUtil.getAnalysisDbService().delete(analyses1);

                    }
                    // The constant text is emitted only after the delete finished without an
                    // exception.
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes the analysis rows under the current key, the resource rows those analyses refer to,
     * and the answer rows under the key. Question rows are left. Emits "success" unless an
     * exception occurs.
     */
    public Single<String> clearAnalysesAndAnswers() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {

                try {
                    List<AnalysisDbModel> analyses = DbUtil.getAnalysisDbService()
                            .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                    (getPrikey())).build()
                            .list();
                    if (analyses.size() > 0) {
                        Logger.log("删除analysis");
                        List<AnalysisDbModel> analyses1 = DbUtil.getAnalysisDbService()
                                .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                        (getPrikey())).build()
                                .list();
                        // Each analysis row's resource_uuid is matched against the resource PriKey
                        // column. A matching resource row is deleted, and a missing one is
                        // skipped.
                        for (int i = 0; i < analyses1.size(); i++) {
                            ResourceModel model = DbUtil.getResourceService().queryBuilder
                                    ().where(ResourceModelDao
                                            .Properties.PriKey.eq(analyses1.get(i)
                                                    .getResource_uuid()))
                                    .unique();
                            if (model != null) {
                                DbUtil.getResourceService().delete(model);
                            }
                        }
                        // Analysis rows are deleted only after the loop, because the loop still
                        // reads their resource_uuid.
                        DbUtil.getAnalysisDbService().delete(analyses1);

                    }


                    // Answers are deleted even when no analysis row existed under the key.
                    List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService()
                            .queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getPrikey()))
                            .build()
                            .list();
                    if (answerDbModels.size() > 0) {
                        Logger.log("删除answer");
                        List<AnswerDbModel> answerDbs = DbUtil.getAnswerDbService().queryBuilder()
                                .where(AnswerDbModelDao.Properties.Prikey.eq(getPrikey())).build().list();
                        DbUtil.getAnswerDbService().delete(answerDbs);
                    }

                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Saves one question row and one answer set per type for the local class only, with no
     * cloud-room rows. An analysis row is added when analysis is true. Here book_id in questions
     * and answers is the resourceUuid, and the result is always "success". questionTypeModels is
     * stored by reference.
     */
    public Single<String> saveQuestionsWithAnalysis(final List<QuestionTypeModel> models, final
    String resourceUuid, final String classId,
                                                    final String courseId, final
                                                    List<QuestionTypeModel> questionTypeModels,
                                                    final boolean analysis) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    setQuestionTypes(questionTypeModels);
                    questions = new ArrayList<>();
                    analyses = new ArrayList<>();
                    ResourceModel resourceModel = DbUtil.getResourceService().query
                            (resourceUuid);
                    final String bookId = resourceModel.getBook_id() == null ? "-1" :
                            resourceModel.getBook_id();
                    final String nodeId = resourceModel.getNode_id() == null ? "-1" :
                            resourceModel
                                    .getNode_id();
                    final String moduleId = resourceModel.getModule_id() == null ? "-1" :
                            resourceModel.getModule_id();
                    students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());

                    // Here the time comes before courseId. For example, resourceUuid "r1", classId
                    // "c1", moduleId "m1", time 1000 and courseId "k1" give "r1c1m11000k1".
                    setPrikey(resourceUuid + classId + moduleId +
                            System.currentTimeMillis() + courseId);
                    Logger.log("getPri:" + getPrikey());

                    // models must not be null. The loop would throw before the null check further
                    // down, and the save would end in onError.
                    for (final QuestionTypeModel item : models) {
                        // This save's question rows are written only after the loop, so only rows
                        // left from an earlier save under the same key can match this delete.
                        List<QuestionDbModel> questionDbList = DbUtil.getQuestionDbService()
                                .queryBuilder().where(QuestionDbModelDao.Properties
                                        .Prikey.eq(getInstance().getPrikey()))
                                .where(QuestionDbModelDao.Properties.Uuid.eq(item.getUuid()))
                                .where(QuestionDbModelDao.Properties.Course_id.eq(courseId))
                                .where(QuestionDbModelDao.Properties.Class_id.eq(classId))
                                .build().list();
                        if (questionDbList != null) {
                            DbUtil.getQuestionDbService().delete(questionDbList);
                        }
                        QuestionDbModel questionDbModel = new QuestionDbModel();
                        questionDbModel.setUuid(item.getUuid());
                        questionDbModel.setNode_id(nodeId);
                        questionDbModel.setScore(item.getScore());
                        questionDbModel.setNumber(item.getsNumber());
                        questionDbModel.setModule_id(String.valueOf(moduleId));
                        questionDbModel.setCourse_id(courseId);
                        questionDbModel.setPrikey(getPrikey());
                        questionDbModel.setClass_id(classId);
                        questionDbModel.setOption(item.getAnswer());
                        questionDbModel.setType(item.getType());
                        questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                        questionDbModel.setRight_rate("");
                        questionDbModel.setResource_uuid(item.getOptionNum() + "");
                        // book_id is set to resourceUuid rather than the resource's book id. The
                        // same value goes to saveAnswersForClass as bookId.
                        questionDbModel.setBook_id(resourceUuid);
                        saveAnswersForClass(item, moduleId, resourceUuid, classId, courseId);

                        questions.add(questionDbModel);
                    }
                    // The field receives a separate copy, so later changes to the field do not
                    // touch the list handed to saveOrUpdate.
                    setQuestions(new ArrayList<QuestionDbModel>(questions));
                    DbUtil.getQuestionDbService().saveOrUpdate(questions);
                    // When analysis is false, only questions and answers are stored and no
                    // analysis row is created.
                    if (analysis) {
                        List<AnalysisDbModel> answerDbs = DbUtil.getAnalysisDbService()
                                .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                        (getPrikey())).build()
                                .list();
                        if (answerDbs.size() > 0) {
                            Logger.log("习题包重复，覆盖入库");
                            List<AnalysisDbModel> analysisDbModels = DbUtil.getAnalysisDbService()
                                    .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                            (getPrikey())).build()
                                    .list();
                            DbUtil.getAnalysisDbService().delete(analysisDbModels);
                        }
                        String subjective = "";
                        // The label depends on the first type only. Type 1 or 2 gives the
                        // objective-question label, any other value gives the subjective one, and
                        // an empty list leaves the label empty.
                        if (null != models && models.size() != 0) {
                            int type = models.get(0).getType();
                            if (type == 1 || type == 2) {
                                subjective = "客观题 ";
                            } else {
                                subjective = "主观题 ";
                            }
                        }
                        Long createTime = System.currentTimeMillis();
                        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");
                        // For example, title "Lesson", first type 1 and 09:05 give "Lesson 客观题
                        // 09:05". createTime is reused for create_time, so the name and the stored
                        // time agree.
                        String name1 = resourceModel.getTitle() + " " + subjective
                                + CommUtils.formatTime(createTime, simpleDateFormat3);
                        AnalysisDbModel analysisDbModel = new AnalysisDbModel();
                        analysisDbModel.setName(name1);
                        analysisDbModel.setResource_uuid(resourceUuid);
                        analysisDbModel.setBook_id(bookId);
                        analysisDbModel.setNode_id(nodeId);
                        analysisDbModel.setModule_id(moduleId + "");
                        analysisDbModel.setCourse_id(courseId);
                        analysisDbModel.setPrikey(prikey);
                        analysisDbModel.setClass_id(classId);
                        analysisDbModel.setCreate_time(createTime + "");
                        analysisDbModel.setHave_upload(false);
                        analysisDbModel.setReserve_1("");
                        // reserve_2 is "1" for analysis rows made here and in
                        // saveQuestionsForClasses. The other two saves leave it unset.
                        analysisDbModel.setReserve_2("1");
                        analysisDbModel.setReserve_5("0");
                        analyses.add(analysisDbModel);
                        DbUtil.getAnalysisDbService().saveOrUpdate(analyses);
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Saves questions for the local class and again for every online room, whether or not
     * isCloudRoomJoined is true. Each room's answers are built from its own student data. When
     * analysis is set, one analysis row is written, carrying a JSON list of room students if more
     * than one room is online. Emits the analysis name even when no analysis row is written.
     */
    public Single<String> saveQuestionsForClasses(final List<QuestionTypeModel> models, final
    String resourceUuid, final String classId,
                                                  final String courseId, final
                                                  List<QuestionTypeModel> questionTypeModels, final
                                                  boolean analysis) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    setQuestionTypes(questionTypeModels);
                    questions = new ArrayList<>();
                    analyses = new ArrayList<>();
                    ResourceModel resourceModel = DbUtil.getResourceService().query
                            (resourceUuid);
                    final String bookId = resourceModel.getBook_id() == null ? "-1" :
                            resourceModel.getBook_id();
                    final String nodeId = resourceModel.getNode_id() == null ? "-1" :
                            resourceModel
                                    .getNode_id();
                    final String moduleId = resourceModel.getModule_id() == null ? "-1" :
                            resourceModel.getModule_id();
                    students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
                    // The key leaves out classId, because rows of several classes share it. For
                    // example, resourceUuid "r1", moduleId "m1", time 1000 and courseId "k1" give
                    // "r1m11000k1".
                    setPrikey(resourceUuid + moduleId +
                            System.currentTimeMillis() + courseId);
                    Logger.log("getPri:" + getPrikey());

                    for (final QuestionTypeModel item : models) {
                        List<QuestionDbModel> questionDbList = DbUtil.getQuestionDbService()
                                .queryBuilder().where(QuestionDbModelDao.Properties
                                        .Prikey.eq(getInstance().getPrikey()))
                                .where(QuestionDbModelDao.Properties.Uuid.eq(item.getUuid()))
                                .where(QuestionDbModelDao.Properties.Course_id.eq(courseId))
                                .where(QuestionDbModelDao.Properties.Class_id.eq(classId))
                                .build().list();
                        if (questionDbList != null) {
                            DbUtil.getQuestionDbService().delete(questionDbList);
                        }
                        QuestionDbModel questionDbModel = new QuestionDbModel();
                        questionDbModel.setUuid(item.getUuid());
                        questionDbModel.setNode_id(nodeId);
                        questionDbModel.setScore(item.getScore());
                        questionDbModel.setNumber(item.getsNumber());
                        questionDbModel.setModule_id(String.valueOf(moduleId));
                        questionDbModel.setCourse_id(courseId);
                        questionDbModel.setPrikey(getPrikey());
                        questionDbModel.setClass_id(classId);
                        questionDbModel.setOption(item.getAnswer());
                        questionDbModel.setType(item.getType());
                        questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                        questionDbModel.setRight_rate("");
                        questionDbModel.setResource_uuid(item.getOptionNum() + "");
                        questionDbModel.setBook_id(resourceUuid);
                        // Local-class answers use the snapshot through saveAnswersForStudents.
                        // With an empty snapshot, nothing is deleted or written for the local
                        // class.
                        saveAnswersForStudents(item, moduleId, resourceUuid, classId, courseId,
                                students);

                        questions.add(questionDbModel);
                    }


                    // An empty room map skips this loop, leaving only the local-class rows.
                    Iterator<Map.Entry<String, FromClassRoomModel>> iterator =
                            ClassHelperUtils.getInstance().getOnlineRooms()
                                    .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, FromClassRoomModel> next = iterator.next();
                        // The room key is the class id used for this room's question rows, answer
                        // rows and the delete filter.
                        final String classParamId = next.getKey();

                        for (final QuestionTypeModel item : models) {
                            // As for the local class, only rows left from an earlier save under
                            // the same key can match, since this save writes its questions after
                            // all loops.
                            List<QuestionDbModel> questionDbList = DbUtil.getQuestionDbService()
                                    .queryBuilder().where(QuestionDbModelDao.Properties
                                            .Prikey.eq(getInstance().getPrikey()))
                                    .where(QuestionDbModelDao.Properties.Uuid.eq(item.getUuid()))
                                    .where(QuestionDbModelDao.Properties.Course_id.eq(courseId))
                                    .where(QuestionDbModelDao.Properties.Class_id.eq(classParamId))
                                    .build().list();
                            if (questionDbList != null) {
                                DbUtil.getQuestionDbService().delete(questionDbList);
                            }
                            QuestionDbModel questionDbModel = new QuestionDbModel();
                            questionDbModel.setUuid(item.getUuid());
                            questionDbModel.setNode_id(nodeId);
                            questionDbModel.setScore(item.getScore());
                            questionDbModel.setNumber(item.getsNumber());
                            questionDbModel.setModule_id(String.valueOf(moduleId));
                            questionDbModel.setCourse_id(courseId);
                            questionDbModel.setPrikey(getPrikey());
                            questionDbModel.setClass_id(classParamId);
                            questionDbModel.setOption(item.getAnswer());
                            questionDbModel.setType(item.getType());
                            questionDbModel.setCreate_time(System.currentTimeMillis() + "");
                            questionDbModel.setRight_rate("");
                            questionDbModel.setResource_uuid(item.getOptionNum() + "");
                            questionDbModel.setBook_id(resourceUuid);

                            // A null student list leaves this list empty, so
                            // saveAnswersForStudents returns early. Students converted here get no
                            // online or checked values.
                            List<StudentDbModel> studentDbModels = new ArrayList<>();
                            if (next.getValue().getStudentList() != null) {
                            for (FromStudentListModel.ListBean model : next.getValue
                                    ().getStudentList()) {
                                StudentDbModel stu = new StudentDbModel();
                                stu.setName(model.getName());
                                stu.setKid(model.getKid());
                                stu.setClass_id(model.getClassId());
                                stu.setSequence_no(model.getName());
                                stu.setDevice_sn(model.getSN());
                                stu.setSequence_no(model.getSNumber());
                                stu.setOnline(model.isLogin());
                                stu.setChecked(false);
                                studentDbModels.add(stu);
                            }
                            }
                            // Answers for this room use resourceUuid as bookId, like its question
                            // rows.
                            saveAnswersForStudents(item, moduleId, resourceUuid, classParamId,
                                    courseId, studentDbModels);

                            questions.add(questionDbModel);
                        }

                    }

                    // One batch write of all question rows. For example, 2 types with 3 rooms give
                    // 2*(1+3) = 8 rows.
                    DbUtil.getQuestionDbService().saveOrUpdate(questions);

                    // The label and name1 are computed before the analysis check, because name1 is
                    // emitted in both cases.
                    String subjective = "";
                    if (null != models && models.size() != 0) {
                        int type = models.get(0).getType();
                        if (type == 1 || type == 2) {
                            subjective = "客观题 ";
                        } else {
                            subjective = "主观题 ";
                        }
                    }
                    Long createTime = System.currentTimeMillis();
                    SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");
                    String name1 = resourceModel.getTitle() + " " + subjective
                            + CommUtils.formatTime(createTime, simpleDateFormat3);
                    if (analysis) {
                        List<AnalysisDbModel> answerDbs = DbUtil.getAnalysisDbService()
                                .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                        (getPrikey())).build()
                                .list();
                        if (answerDbs.size() > 0) {
                            Logger.log("习题包重复，覆盖入库");
                            List<AnalysisDbModel> analysisDbModels = DbUtil.getAnalysisDbService()
                                    .queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq
                                            (getPrikey())).build()
                                    .list();
                            DbUtil.getAnalysisDbService().delete(analysisDbModels);
                        }

                        // 多个云课堂班级时，记录各班学生信息
                        String onlineStudentsJson = "";
                        // Room details are recorded only when a cloud room is joined and more than
                        // one room is online. Otherwise reserve_3 stays an empty string.
                        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                            List<CloudStudentModel> onlineClassList = new ArrayList<>();
                            if (!ClassHelperUtils.getInstance().getOnlineRooms().isEmpty() && ClassHelperUtils.getInstance().getOnlineRooms().size() > 1) {
                                Iterator<Map.Entry<String, FromClassRoomModel>>
                                        roomsIterator = ClassHelperUtils.getInstance()
                                        .getOnlineRooms
                                                ().entrySet()
                                        .iterator();
                                while (roomsIterator.hasNext()) {
                                    Map.Entry<String, FromClassRoomModel> item =
                                            roomsIterator
                                                    .next();
                                    CloudStudentModel cloudStudentModel = new
                                            CloudStudentModel();
                                    // Each entry records the room's class id, school name, class
                                    // name and its converted students.
                                    cloudStudentModel.setClassid(item.getKey());
                                    cloudStudentModel.setSchoolname(item.getValue()
                                            .getSchoolName());
                                    cloudStudentModel.setClassname(item.getValue()
                                            .getClassName());
                                    List<StudentDbModel> dbModels = new ArrayList<>();
                                    if (item.getValue().getStudentList() != null) {
                                    for (final FromStudentListModel.ListBean model : item
                                            .getValue
                                                    ().getStudentList()) {
                                        StudentDbModel stu = new StudentDbModel();
                                        stu.setName(model.getName());
                                        stu.setKid(model.getKid());
                                        stu.setClass_id(model.getClassId());
                                        stu.setSequence_no(model.getName());
                                        stu.setDevice_sn(model.getSN());
                                        stu.setSequence_no(model.getSNumber());
                                        dbModels.add(stu);
                                    }
                                    }
                                    cloudStudentModel.setStudednts(dbModels);
                                    onlineClassList.add(cloudStudentModel);
                                }
                                // Serialized with the shared Gson from CommUtils, as a list with
                                // one object per room.
                                onlineStudentsJson = CommUtils.getGson().toJson
                                        (onlineClassList);
                            }
                        }

                        AnalysisDbModel analysisDbModel = new AnalysisDbModel();
                        analysisDbModel.setName(name1);
                        analysisDbModel.setResource_uuid(resourceUuid);
                        analysisDbModel.setBook_id(bookId);
                        analysisDbModel.setNode_id(nodeId);
                        analysisDbModel.setModule_id(moduleId + "");
                        analysisDbModel.setCourse_id(courseId);
                        analysisDbModel.setPrikey(prikey);
                        analysisDbModel.setClass_id(classId);
                        analysisDbModel.setCreate_time(createTime + "");
                        analysisDbModel.setHave_upload(false);
                        analysisDbModel.setReserve_1("");
                        analysisDbModel.setReserve_2("1");
                        // reserve_3 stores the rooms JSON built above, so the analysis keeps which
                        // students each class had.
                        analysisDbModel.setReserve_3(onlineStudentsJson);
                        analysisDbModel.setReserve_5("0");
                        analyses.add(analysisDbModel);
                        DbUtil.getAnalysisDbService().saveOrUpdate(analyses);
                    }
                    // name1 is emitted even when analysis is false and no analysis row was
                    // written.
                    e.onSuccess(name1);
                } catch (Exception ex) {
                    // Any failure above, such as a missing resource row or a null models list,
                    // ends here. Rows already written stay in the database.
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

}
