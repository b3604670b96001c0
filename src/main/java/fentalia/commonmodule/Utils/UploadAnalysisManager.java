/*
 * Uploads the results stored for one prikey to the server, in one of three chains chosen by
 * startUpload: exercise results, BeiKe results or a screencap recording. Each chain reads local
 * database rows and builds a request model on an io thread. When images or a recording exist, it
 * sends them through uploadFiles, which stores the returned url as the model's key. It then posts
 * the model and reports progress and the outcome to the caller's listener on the main thread. The
 * static fields jsonDatas, uploadCount and requestHash carry state between these steps.
 */
package fentalia.commonmodule.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import fentalia.commonmodule.Utils.logToFile.LogToFile;
import fentalia.commonmodule.Utils.uploadfile.CmlRequestBody;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.UploadAnalysisModel;
import fentalia.commonmodule.response.UploadBeiKeAnalysisModel;
import fentalia.commonmodule.response.UploadDaTiKaAnalysisModel;
import fentalia.commonmodule.response.UploadLPVideoModel;
import fentalia.commonmodule.response.UploadXiTiJPModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class UploadAnalysisManager {

    /**
     * Base url for file uploads, read from preferences by getFileUploadUrl on first use and kept
     * for the life of the process.
     */
    private static String fileUploadUrl;
    /**
     * Sent as the token header of every file upload; filled lazily by getSchoolToken from
     * preferences.
     */
    private static String schoolToken;
    /**
     * Lifecycle: startUpload resets it to an empty list, buildBeiKeAnalysis adds one entry per
     * student, and uploadBeiKeImages reads it and then sets it to null. The BeiKe image step
     * therefore only works after the build step has run for the same upload.
     */
    private static List<UploadAnalysisModel.Json_data> jsonDatas;//备课中心的学生图片数据

    /**
     * Counts file-upload responses inside uploadFiles. A response finishes the upload when the
     * count equals files.length, and the count goes back to 0 after every response or failure. A
     * one-element array, which each call in this class passes, therefore finishes on its first
     * response.
     */
    private static int uploadCount = 0;
    /**
     * Written by uploadScreencap, uploadBeiKeLesson and uploadExerciseLesson just before each
     * model request is built. The success handlers in uploadScreencapModel, uploadBeiKeModel and
     * uploadExerciseModel read it and pass it on to onResult.
     */
    private static String requestHash = "";//最近一次上传请求的 hash

    public static class IntentModel {

    }

    public static Map<String, IntentModel> intentModels = new HashMap<>();//上传分析数据map

    /**
     * Callbacks the caller hands to startUpload; each one carries the prikey, so one listener can
     * follow several uploads. The progress values used here are 0, then 10 or 50, then 25, a
     * running value during the file transfer, 75 and 100, though a given chain reports only some
     * of them.
     */
    public interface UploadAnalysisLinstener {

        /**
         * Called on the main thread for the milestones, and from OkHttp's callback thread for the
         * running value reported by CmlRequestBody during the transfer.
         */
        void onProgress(String prikey, int progress);

        //上传结果,requestHash 为本次请求的 hash
        void onResult(String prikey, String response, String requestHash);

        /**
         * Receives the fixed validation error, exceptions from building or zipping, failed file
         * uploads and failed model requests. For a failed model request the Throwable message is
         * the server's message.
         */
        void onError3(String prikey, Throwable e);
    }

    private static class MemoryConstants {
        @Retention(RetentionPolicy.SOURCE)
        public @interface Unit {
        }
    }

    /**
     * Entry point. It checks the ids, resets jsonDatas and dispatches on blockType: 1 or 7 run the
     * exercise chain, 2 the BeiKe chain and 5 the screencap chain. It returns as soon as the chain
     * is subscribed, and the result reaches the listener later.
     */
    public static synchronized void startUpload(int blockType, String prikey, Context content, int classId, int courseId, UploadAnalysisLinstener linstener, int lesson_type
    ) {
        // The class lock of this static synchronized method and the lock on the Context cover only
        // validation, the synchronous database queries and subscribing. The uploads themselves go
        // on in other threads after both locks are released.
        synchronized (content) {
            // Progress 0 is reported before validation, so for bad input the listener sees 0
            // followed by onError3.
            linstener.onProgress(prikey, 0);
            // A fresh list is needed because uploadBeiKeImages sets the field to null after using
            // it, and entries from an earlier BeiKe build must not leak into this one.
            jsonDatas = new ArrayList<>();
            // -1 means not set for blockType, classId and courseId, and an empty prikey also
            // fails. Any of these sends the fixed 上传失败 error without touching the database. A
            // blockType that matches none of the branches below passes this check but starts no
            // upload.
            if (blockType != -1 && !TextUtils.isEmpty(prikey) && classId != -1 && courseId != -1) {
                if (blockType == 1 || blockType == 7) {//课堂练习
                    uploadExerciseFromDb(prikey, content, classId, courseId, linstener, lesson_type, blockType);
                } else if (blockType == 2) {//备课中心
                    uploadBeiKeFromDb(prikey, content, classId, courseId, linstener);
                } else if (blockType == 5) {//大屏录制
                    uploadScreencapFromDb(prikey, classId, courseId, content, lesson_type, linstener);
                }
            } else {
                linstener.onError3(prikey, new Throwable("上传失败"));
            }
        }
    }


    /*
    上传大屏录制
     */
    private static void uploadScreencapFromDb(String prikey, int classId, int courseId, Context content, int lesson_type, UploadAnalysisLinstener linstener) {
        // The query runs on the calling thread, while startUpload still holds its locks. Only the
        // first matching analysis row is used. The model fields are filled inside the Single, so
        // the number parsing and the file-size lookup run on an io thread.
        List<AnalysisDbModel> analysisList;
        analysisList = DbUtil.getAnalysisDbService()
                .queryBuilder()
                .where(AnalysisDbModelDao.Properties.Prikey.eq(prikey))
                .build().list();
        // When no analysis row matches the prikey, no Single is created and no upload starts.
        if (analysisList != null && !analysisList.isEmpty()) {
            /*
            构建模型,1,组架子,2,加文件路径
             */
            UploadLPVideoModel screencapModel = new UploadLPVideoModel();
            // subscribeOn(io) runs the body below off the main thread, and observeOn(main)
            // delivers onSuccess on the main thread, where uploadFiles is then started.
            Single.create(new SingleOnSubscribe<File[]>() {
                @Override
                public void subscribe(SingleEmitter<File[]> e) throws Exception {
                    try {
                        screencapModel.setClass_id("" + classId);
                        screencapModel.setCourse_id("" + courseId);
                        screencapModel.setTitle(analysisList.get(0).getName());
                        // Create_time is stored in milliseconds and sent in seconds, so "1500000"
                        // becomes "1500". A non-numeric value throws, and the catch below hands
                        // the exception to e.onError.
                        screencapModel.setCreate_time("" + (Long.parseLong(analysisList.get(0).getCreate_time()) / 1000));
                        screencapModel.setComplete_time("" + (System.currentTimeMillis() / 1000));
                        // Reserve_3 of the analysis row is sent unchanged as the duration text.
                        screencapModel.setDuration(analysisList.get(0).getReserve_3());
                        // Resource_uuid serves as a local file path here, both for the size and
                        // for the file to upload. getFileSizeKb gives 1 when the path is empty or
                        // is not a regular file.
                        screencapModel.setFilesize(getFileSizeKb(analysisList.get(0).getResource_uuid()));
                        // A one-element array matches uploadFiles, whose response counter
                        // completes on the first response.
                        File[] files = new File[1];
                        files[0] = new File(analysisList.get(0).getResource_uuid());
                        e.onSuccess(files);
                    } catch (Exception exception) {
                        e.onError(exception);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<File[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(File[] files) {
                            // Only upModelLp is passed to uploadFiles, so the url it returns
                            // becomes screencapModel's key, which uploadScreencap sends as
                            // record_key.
                            linstener.onProgress(prikey, 25);
                            uploadFiles(prikey, content, files, null, null, null, null, linstener, screencapModel)
                                    .subscribe(new Subscriber<String>() {
                                        @Override
                                        public void onSubscribe(Subscription s) {

                                        }

                                        @Override
                                        public void onNext(String s) {

                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            t.printStackTrace();
                                            // A failed file transfer stops this chain, and the
                                            // screencap model is not posted.
                                            linstener.onError3(prikey, t);
                                            Logger.log("图片上传出错");
                                        }

                                        @Override
                                        public void onComplete() {
                                            // onComplete arrives only after uploadFiles has stored
                                            // the key, or has found no file to send. So the
                                            // request that follows carries whatever key the model
                                            // holds at that point.
                                            Logger.log("图片上传结束");
                                            linstener.onProgress(prikey, 75);
                                            uploadScreencapModel(prikey, screencapModel, content, linstener);
                                        }
                                    });
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }
    }


    // 获取文件大小(KB),取不到时为1
    private static int getFileSizeKb(String path) {
        // The result starts at 1 and stays 1 for an empty path or for a path that is not a regular
        // file.
        long size = -1;
        int sizeKb = 1;
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);

            // getFileLength returns -1 for anything that is not a regular file, and that keeps the
            // fallback value of 1.
            size = getFileLength(f);
            if (size != -1) {
                sizeKb = bytesToKb(size);
            }
        }
        return sizeKb;
    }

    /**
     * Missing paths and directories give -1 instead of whatever File.length would report, so
     * callers can tell them apart from a real file.
     */
    private static long getFileLength(File file) {

        if (!file.isFile())
            return -1;
        return file.length();
    }

    @SuppressLint("DefaultLocale")
    public static int bytesToKb(final long bytes) {
        return bytes >= 0 && bytes >= 1024
                ? (int) bytes / 1024
                : 1; // KB
    }

    /**
     * Builds the BeiKe model. It makes one Question per question row, holding per-student answer
     * details and judge codes, and one Pic_json per student naming that student's first answer
     * image. As a side effect it adds one Json_data per student to the static jsonDatas, which
     * uploadBeiKeImages zips later. The work runs on an io thread when subscribed, and the result
     * is delivered on the main thread.
     */
    public static Single<UploadBeiKeAnalysisModel> buildBeiKeAnalysis(List<AnalysisDbModel> analysis, int classId, int courseId, List<StudentDbModel> students) {
        return Single.create(new SingleOnSubscribe<UploadBeiKeAnalysisModel>() {
            @Override
            public void subscribe(SingleEmitter<UploadBeiKeAnalysisModel> emitter) {
                try {
                    // A null or empty analysis list ends the Single with the 数据为空 error.
                    if (analysis != null && !analysis.isEmpty()) {
                        // emitter.onSuccess is called inside this loop, and a Single takes only
                        // its first terminal signal. The model built from the first analysis row
                        // is therefore the one the subscriber receives.
                        for (int integer = 0; integer < analysis.size(); integer++) {
                            try {
                                UploadBeiKeAnalysisModel upModel = new UploadBeiKeAnalysisModel();
                                upModel.setClass_id(classId);
                                upModel.setCourse_id(courseId);
                                // Create_time stays in milliseconds in the model;
                                // uploadBeiKeLesson divides it by 1000 when sending.
                                upModel.setCreate_time(Long.parseLong(analysis.get(integer).getCreate_time()));
                                upModel.setTitle(analysis.get(integer).getName());
                                upModel.setKey("");
                                List<UploadBeiKeAnalysisModel.Question> questions = new ArrayList<>();
                                // The questions are those that share the analysis row's prikey and
                                // class, in the database's default order.
                                List<QuestionDbModel> questionList = DbUtil.getQuestionDbService()
                                        .queryBuilder()
                                        .where(QuestionDbModelDao.Properties.Prikey.eq(analysis.get(integer).getPrikey()))
                                        .where(QuestionDbModelDao.Properties.Class_id.eq(analysis.get(integer).getClass_id()))
                                        .build().list();
                                //读取自定义题型
                                String localPath = DbUtil.getResourceService().query(analysis.get(integer).getResource_uuid()).getLocal_path();

                                // The resource row for Resource_uuid points to a JSON file holding
                                // a list of QuestionTypeModel entries. Each answer's type and
                                // correct answer come from the entry whose uuid matches. A missing
                                // file or malformed JSON throws, and the Single ends with that
                                // exception.
                                FileInputStream fis = new FileInputStream(new File(localPath));
                                JsonReader read = new JsonReader(new InputStreamReader(fis));
                                Type type = new TypeToken<List<QuestionTypeModel>>() {
                                }.getType();
                                List<QuestionTypeModel> typeList = CommUtils.getGson().fromJson(read, type);
                                //纠错
                                List<CorrectionModel> correctionList = null;
                                // Reserve_4, when set, is the path of a JSON list of
                                // CorrectionModel entries matched by Kid. Without it
                                // correctionList stays null, and every correction lookup below is
                                // skipped.
                                if (!TextUtils.isEmpty(analysis.get(integer).getReserve_4()))
                                {
                                    FileInputStream correctionStream = new FileInputStream(new File(analysis.get(integer).getReserve_4()));
                                    JsonReader correctionReader = new JsonReader(new InputStreamReader(correctionStream));
                                    Type correctionListType = new TypeToken<List<CorrectionModel>>() {
                                    }.getType();
                                    correctionList = CommUtils.getGson().fromJson(correctionReader, correctionListType);
                                }
                                // typeModel is declared outside the question and answer loops.
                                // When an answer's uuid matches no entry in typeList, the entry
                                // matched for the previous answer is used again.
                                QuestionTypeModel typeModel = null;
                                if (questionList != null && !questionList.isEmpty()) {
                                    for (QuestionDbModel questionDbModel : questionList) {
                                        UploadBeiKeAnalysisModel.Question question = new UploadBeiKeAnalysisModel.Question();
                                        question.setQuestion_uuid(questionDbModel.getUuid());
                                        // The question number is parsed as an integer and used for
                                        // both sort and course_standard_id. A non-numeric number
                                        // throws, and the whole Single ends with that exception.
                                        question.setSort(Integer.parseInt(questionDbModel.getNumber()));
                                        question.setCourse_standard_id(Integer.parseInt(questionDbModel.getNumber()));
                                        question.setSummary("");
                                        question.setQuestion_type(questionDbModel.getType());
                                        List<UploadBeiKeAnalysisModel.Question.DetailsBean> details = new ArrayList<>();
                                        // Details are attached only when the class has students;
                                        // otherwise the Question is added without a details list.
                                        if (students != null && !students.isEmpty()) {
                                            //查询该题的作答列表,按学生排序
                                            List<AnswerDbModel> answerList = DbUtil.getAnswerDbService()
                                                    .queryBuilder()
                                                    .where(AnswerDbModelDao.Properties.Prikey.eq(analysis.get(integer).getPrikey()))
                                                    .where(AnswerDbModelDao.Properties.Uuid.eq(questionDbModel.getUuid()))
                                                    .where(AnswerDbModelDao.Properties.Class_id.eq(questionDbModel.getClass_id()))
                                                    .orderAsc(AnswerDbModelDao.Properties.Student_id)
                                                    .build().list();
                                            // Each answer to this question becomes one
                                            // DetailsBean, in Student_id order. The judge value is
                                            // set in stages below, and a later stage overwrites an
                                            // earlier one.
                                            for (int i = 0; i < answerList.size(); i++) {
                                                UploadBeiKeAnalysisModel.Question.DetailsBean detailsBean = new UploadBeiKeAnalysisModel.Question.DetailsBean();
                                                //先赋值题型
                                                if (!typeList.isEmpty()) {
                                                    for (QuestionTypeModel questionTypeModel : typeList) {
                                                        if (questionTypeModel.getUuid().equals(answerList.get(i).getUuid())) {
                                                            typeModel = questionTypeModel;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // The raw answer is copied first. Picture names and
                                                // any raw true/false text left here are blanked
                                                // later by uploadBeiKeLesson before sending.
                                                detailsBean.setAnswer(answerList.get(i).getStu_answer());

                                                //是非题答案转换为1/0
                                                if (typeModel.getType() == 2) {
                                                    // Only the four spellings true, Y, false and N are
                                                    // mapped. Any other non-empty answer to a type 2
                                                    // question is kept as typed.
                                                    if (!TextUtils.isEmpty(answerList.get(i).getStu_answer())) {
                                                        if (answerList.get(i).getStu_answer().equals("true") || answerList.get(i).getStu_answer().equals("Y")) {
                                                            detailsBean.setAnswer("1");
                                                        } else if (answerList.get(i).getStu_answer().equals("false") || answerList.get(i).getStu_answer().equals("N")) {
                                                            detailsBean.setAnswer("0");
                                                        }
                                                    }
                                                }
                                                // For type 1, an answer shorter than the correct
                                                // answer and made only of its characters gets judge
                                                // 3 at this stage. With correct answer ABC, the
                                                // answer AB gives 3 and AD sets nothing. The
                                                // branches on right below can replace this value.
                                                if (typeModel.getType() == 1) {
                                                    if (answerList.get(i).getStu_answer().length() < typeModel.getAnswer().length()) {
                                                        boolean m = true;
                                                        for (int f = 0; f < answerList.get(i).getStu_answer().length(); f++) {
                                                            if (!typeModel.getAnswer().contains(answerList.get(i).getStu_answer().charAt(f) + "")) {
                                                                m = false;
                                                                break;
                                                            }
                                                        }
                                                        if (m) {
                                                            detailsBean.setJudge(3);
                                                        }
                                                    }
                                                }
                                                // right == 2 gives judge 2. A non-empty answer to a
                                                // question that is neither type 1 nor type 2 then
                                                // becomes 5. It becomes 4 instead when the
                                                // correction entry whose Kid equals this answer's
                                                // Student_id is marked isCorrection.
                                                if (answerList.get(i).getRight() == 2) {
                                                    detailsBean.setJudge(2);
                                                    /*
                                                    有作答且非选择/是非题时,按纠错数据判定
                                                     */
                                                    if (!TextUtils.isEmpty(answerList.get(i).getStu_answer()) && (typeModel.getType() != 1 && typeModel.getType() != 2)) {
                                                        detailsBean.setJudge(5);
                                                        if (correctionList != null && !correctionList.isEmpty()) {
                                                            for (CorrectionModel correctionModel : correctionList) {
                                                                if (correctionModel.getKid().equals(answerList.get(i).getStudent_id())) {
                                                                    if (correctionModel.isCorrection()) {
                                                                        detailsBean.setJudge(4);
                                                                    } else {
                                                                        detailsBean.setJudge(5);
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (answerList.get(i).getRight() == 3) {
                                                    detailsBean.setJudge(3);
                                                } else {
                                                    // Any other non-zero right is copied as the judge.
                                                    // right 0 gives 2 for an empty answer and 0
                                                    // otherwise. The checks that follow can still change
                                                    // the value.
                                                    if (answerList.get(i).getRight() != 0) {
                                                        detailsBean.setJudge(answerList.get(i).getRight());
                                                    } else {
                                                        if (TextUtils.isEmpty(answerList.get(i).getStu_answer())) {
                                                            detailsBean.setJudge(2);
                                                        } else {
                                                            detailsBean.setJudge(answerList.get(i).getRight());
                                                        }
                                                    }
                                                    // For an empty answer, judge 2 is forced when the
                                                    // analysis row's Reserve_2 is empty, the question is
                                                    // neither type 1 nor 2, and the answer has no
                                                    // Reserve_3.
                                                    if (TextUtils.isEmpty(answerList.get(i).getStu_answer())) {
                                                        if (TextUtils.isEmpty(analysis.get(integer).getReserve_2()) && (typeModel.getType() != 1 && typeModel.getType() != 2) && TextUtils.isEmpty(answerList.get(i).getReserve_3())) {
                                                            detailsBean.setJudge(2);
                                                        }
                                                    } else {
                                                        // This is the same subset rule as above, but only
                                                        // for correct answers longer than one character.
                                                        // With correct answer AC, the answer C gives 3.
                                                        if (typeModel.getType() == 1) {
                                                            if (typeModel.getAnswer().length() > 1) {
                                                                if (answerList.get(i).getStu_answer().length() < typeModel.getAnswer().length()) {
                                                                    boolean m = true;
                                                                    for (int f = 0; f < answerList.get(i).getStu_answer().length(); f++) {
                                                                        if (!typeModel.getAnswer().contains(answerList.get(i).getStu_answer().charAt(f) + "")) {
                                                                            m = false;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (m) {
                                                                        detailsBean.setJudge(3);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // With the analysis row's Reserve_2 empty, the
                                                    // answer's Reserve_2 decides. For a non-empty answer
                                                    // "2" gives 5 and "4" gives 4. Then, for an answer
                                                    // with no Reserve_3 on a question other than types 1
                                                    // and 2, "2" gives 2 and "4" gives 4; this runs
                                                    // last, so it wins.
                                                    if (TextUtils.isEmpty(analysis.get(integer).getReserve_2())) {
                                                        if ((!TextUtils.isEmpty(answerList.get(i).getStu_answer()) && !TextUtils.isEmpty(answerList.get(i).getReserve_2()))) {
                                                            if (answerList.get(i).getReserve_2().equals("2")) {
                                                                detailsBean.setJudge(5);
                                                            } else if (answerList.get(i).getReserve_2().equals("4")) {
                                                                detailsBean.setJudge(4);
                                                            }
                                                        }
                                                        if (TextUtils.isEmpty(answerList.get(i).getReserve_3())) {//无作答图
                                                            if (typeModel.getType() != 1 && typeModel.getType() != 2) {
                                                                if (!TextUtils.isEmpty(answerList.get(i).getReserve_2())) {
                                                                    if (answerList.get(i).getReserve_2().equals("2")) {
                                                                        detailsBean.setJudge(2);
                                                                    } else if (answerList.get(i).getReserve_2().equals("4")) {
                                                                        detailsBean.setJudge(4);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                                // The answer's Student_id is matched to a student's
                                                // Kid by comparing them as strings. An answer whose
                                                // student is not in the list is skipped, and no
                                                // detail is added for it.
                                                StudentDbModel answerStudent = null;
                                                for (StudentDbModel studentDbModel : students) {
                                                    if (String.valueOf(studentDbModel.getKid()).equals(String.valueOf(answerList.get(i).getStudent_id()))) {
                                                        answerStudent = studentDbModel;
                                                        break;
                                                    }
                                                }
                                                if (answerStudent == null) {
                                                    continue;
                                                }
                                                // The id that is sent is the student's Student_id,
                                                // not the Kid used for matching.
                                                detailsBean.setStudent_id(Integer.parseInt(answerStudent.getStudent_id()));
                                                // Posttime is Reserve_1 in milliseconds turned into
                                                // seconds, so "90000" gives 90. An empty Reserve_1
                                                // falls back to the current time in seconds.
                                                detailsBean.setPosttime(TextUtils.isEmpty(answerList.get(i).getReserve_1()) ? System.currentTimeMillis() / 1000 : Long.parseLong(answerList.get(i).getReserve_1()) / 1000);
                                                details.add(detailsBean);
                                            }
                                            question.setDetails(details);
                                        }
                                        questions.add(question);
                                    }
                                    upModel.setQuestion(questions);
                                }
                                //设置图片相关
                                List<UploadBeiKeAnalysisModel.Pic_json> pic_jsons = new ArrayList<>();
                                // One Pic_json and one Json_data are made for every student,
                                // answered or not. A student without answers keeps the empty key
                                // and the model's default attend.
                                if (students != null && !students.isEmpty()) {
                                    for (int m = 0; m < students.size(); m++) {
                                        UploadBeiKeAnalysisModel.Pic_json pic_json = new UploadBeiKeAnalysisModel.Pic_json();
                                        pic_json.setStudent_id(Integer.parseInt(students.get(m).getStudent_id()));
                                        pic_json.setKey("");
                                        UploadAnalysisModel.Json_data json_data = new UploadAnalysisModel.Json_data();
                                        json_data.setStudent_uid(Integer.parseInt(students.get(m).getStudent_id()));
                                        // All of this student's answers for the prikey, across
                                        // every question, in the database's default order. The
                                        // first answer with an image-like Reserve_3 supplies the
                                        // picture.
                                        List<AnswerDbModel> answerList = DbUtil.getAnswerDbService()
                                                .queryBuilder()
                                                .where(AnswerDbModelDao.Properties.Prikey.eq(analysis.get(integer).getPrikey()))
                                                .where(AnswerDbModelDao.Properties.Student_id.eq(students.get(m).getKid()))
                                                .where(AnswerDbModelDao.Properties.Class_id.eq(students.get(m).getClass_id()))
                                                .build().list();
                                        /*
                                        每个学生只取第一份作答图片
                                         */
                                        boolean picNotNull = true;
                                        String url = "";
                                        if (answerList != null && !answerList.isEmpty()) {
                                            for (AnswerDbModel answerDbModel : answerList) {
                                                // picNotNull turns false after the first .zip, .jpg
                                                // or .png match, so any later images from the same
                                                // student are ignored.
                                                if (!TextUtils.isEmpty(answerDbModel.getReserve_3()) && (answerDbModel.getReserve_3().contains(".zip") || answerDbModel.getReserve_3().contains(".jpg") || answerDbModel.getReserve_3().contains(".png")) && picNotNull) {
                                                    // A plain image name goes into both the key and the
                                                    // picture. uploadBeiKeImages later looks the name up
                                                    // inside the picture zip directory.
                                                    if (!answerDbModel.getReserve_3().contains(".zip")) {
                                                        pic_json.setKey(answerDbModel.getReserve_3());
                                                        json_data.setPicture(answerDbModel.getReserve_3());
                                                        picNotNull = false;
                                                    } else {
                                                        //zip 取解压目录下的图片名
                                                        String zip = answerDbModel.getReserve_3();
                                                        // The archive's base name is the name of its
                                                        // unpacked directory: "/x/abc.zip" gives "abc",
                                                        // which is listed under the unpicture zip directory.
                                                        String idPath = zip.substring(zip.lastIndexOf("/") + 1, zip.lastIndexOf(".zip"));
                                                        List<String> zipChildList = ZipHelper.listFilePaths(FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + idPath + "/");
                                                        /*
                                                        按页码排序
                                                         */
                                                        Collections.sort(zipChildList, new Comparator() {
                                                            @Override
                                                            public int compare(Object o, Object t1) {
                                                                return compareName((String) o, (String) t1);
                                                            }

                                                            // Orders pages by the number before the first
                                                            // underscore in the file name, so 2_a.jpg sorts
                                                            // before 10_b.jpg although plain string order would
                                                            // put it after. A name without an underscore or a
                                                            // leading number compares as equal to anything.
                                                            int compareName(String o1, String o2) {
                                                                String name1 = o1.substring(o1.lastIndexOf("/") + 1);
                                                                String name2 = o2.substring(o2.lastIndexOf("/") + 1);
                                                                int num = 0;
                                                                try {
                                                                    int pageNum1 = Integer.parseInt(name1.substring(0, name1.indexOf("_")));
                                                                    int pageNum2 = Integer.parseInt(name2.substring(0, name2.indexOf("_")));
                                                                    if (pageNum1 > pageNum2) {
                                                                        num = 1;
                                                                    } else if (pageNum1 == pageNum2) {
                                                                        num = 0;
                                                                    } else {
                                                                        num = -1;
                                                                    }
                                                                } catch (Exception e) {
                                                                    return num;
                                                                }
                                                                return num;
                                                            }
                                                        });
                                                        // The page names, without any .json and .point
                                                        // files, are joined with commas. The pages 1_a.jpg
                                                        // and 2_b.jpg plus data.json give the key
                                                        // "1_a.jpg,2_b.jpg" once the trailing comma is cut.
                                                        if (zipChildList != null && !zipChildList.isEmpty()) {
                                                            for (String s : zipChildList) {
                                                                if (!TextUtils.isEmpty(s) && !s.contains(".json") && !s.contains(".point")) {
                                                                    url += (s.substring(s.lastIndexOf("/") + 1, s.length()) + ",");
                                                                }
                                                            }
                                                        }
                                                        // Json_data keeps the archive path, which
                                                        // uploadBeiKeImages needs to find the unpacked
                                                        // pages, while the key holds only the page names.
                                                        json_data.setPicture(zip);
                                                        pic_json.setKey(url.substring(0, url.length() - 1));
                                                        picNotNull = false;
                                                    }
                                                }
                                            }
                                            /*
                                            有图片,或有任一作答不是 right==2 时视为出席
                                             */
                                            if (TextUtils.isEmpty(pic_json.getKey())) {
                                                // A student with no picture whose answers all have
                                                // right == 2 keeps the model's default attend value.
                                                boolean attend = false;
                                                for (AnswerDbModel answerDbModel : answerList) {
                                                    if (answerDbModel.getRight() != 2) {
                                                        attend = true;
                                                        break;
                                                    }
                                                }
                                                if (attend) {
                                                    pic_json.setAttend(1);
                                                }
                                            } else {
                                                pic_json.setAttend(1);
                                            }
                                        }
                                        pic_jsons.add(pic_json);
                                        jsonDatas.add(json_data);
                                    }
                                }
                                upModel.setPic_json(pic_jsons);
                                emitter.onSuccess(upModel);
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    } else {
                        emitter.onError(new Throwable("数据为空"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }


    /**
     * Collects the image paths for every jsonDatas entry and zips them into one archive named by
     * the current time. It sends the archive through uploadFiles with upModelBk set, so the url
     * becomes upModel's key, and then posts the model. It must run after buildBeiKeAnalysis,
     * because it reads jsonDatas and then clears it.
     */
    public static void uploadBeiKeImages(String prikey, UploadBeiKeAnalysisModel upModel, Context content, UploadAnalysisLinstener linstener) {
        /*
        将学生作答图片打包成 zip 后上传
         */
        Single.create(new SingleOnSubscribe<File[]>() {
            @Override
            public void subscribe(SingleEmitter<File[]> e) throws Exception {
                try {
                    List<String> pictures = new ArrayList<>();
                    for (UploadAnalysisModel.Json_data json_data : jsonDatas) {
                        if (!TextUtils.isEmpty(json_data.getPicture())) {
                            // An archive adds every file of its unpacked directory. A plain .jpg
                            // or .png name is resolved inside the picture zip directory.
                            if (json_data.getPicture().contains(".zip")) {
                                List<String> zipChildList = ZipHelper.listFilePaths(FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + json_data.getPicture().substring(json_data.getPicture().lastIndexOf("/") + 1, json_data.getPicture().lastIndexOf(".zip")) + "/");
                                pictures.addAll(zipChildList);
                                // At most one .json or .point path is removed per archive, the
                                // first one found anywhere in the list. The break right after
                                // remove keeps the for-each iterator from throwing
                                // ConcurrentModificationException.
                                for (String m : pictures) {
                                    if (m.contains(".json") || m.contains(".point")) {
                                        pictures.remove(m);
                                        break;
                                    }
                                }
                            } else {
                                if (json_data.getPicture().contains(".jpg") || json_data.getPicture().contains(".png")) {
                                    pictures.add(FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + json_data.getPicture());
                                }
                            }
                        }
                    }
                    // The shared list is released once its paths have been copied into pictures;
                    // the next startUpload creates a new one.
                    jsonDatas = null;
                    /*
                    1,路径,2,名字
                     */
                    FileHelper fileHelper = FileHelper.getInstance();
                    String url = fileHelper.getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString();
                    File[] files = new File[pictures.size()];
                    for (int m = 0; m < pictures.size(); m++) {
                        files[m] = new File(pictures.get(m));
                    }
                    // The archive is written to the unpicture zip directory path and named by the
                    // current time in milliseconds, followed by .zip.
                    String zipPath = url + (System.currentTimeMillis() + ".zip");
                    boolean isSuccess = ZipHelper.zipFiles(files, zipPath, false);
                    Logger.log("isSuccess:" + isSuccess);
                    File[] zip = new File[1];
                    // When zipping fails, zip[0] stays null. uploadFiles treats a null file as
                    // nothing to send and completes, so the model is still posted with the key it
                    // already had.
                    if (isSuccess) {
                        zip[0] = new File(zipPath);
                    }
                    e.onSuccess(zip);
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<File[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(File[] e) {
                        // 25 marks the archive as ready; progress during the transfer comes from
                        // uploadFiles.
                        linstener.onProgress(prikey, 25);
                        uploadFiles(prikey, content, e, null, upModel, null, null, linstener, null).subscribe(new Subscriber<String>() {
                            @Override
                            public void onSubscribe(Subscription s) {

                            }

                            @Override
                            public void onNext(String s) {

                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                linstener.onError3(prikey, t);
                                Logger.log("图片上传出错");
                            }

                            @Override
                            public void onComplete() {
                                Logger.log("图片上传结束");
                                linstener.onProgress(prikey, 75);
                                // The model is posted only after the file upload has completed, so
                                // by now its key holds the archive url.
                                uploadBeiKeModel(prikey, upModel, content, linstener);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads, on the calling thread, the class's students whose Kid is not empty, ordered by Kid,
     * and the analysis rows for the prikey. It then builds the BeiKe model and sends images first
     * when any student has a picture key, or posts the model directly.
     */
    public static void uploadBeiKeFromDb(String prikey, Context content, int classId, int courseId, UploadAnalysisLinstener linstener) {
        List<AnalysisDbModel> analysisList;
        /*
        学生非空判断
         */
        List<StudentDbModel> studentList = DbUtil.getStudentDbService()
                .queryBuilder()
                .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                .where(StudentDbModelDao.Properties.Kid.notEq(""))
                .orderAsc(StudentDbModelDao.Properties.Kid)
                .build().list();
        /*
        1,创建分析
         */
        analysisList = DbUtil.getAnalysisDbService()
                .queryBuilder()
                .where(AnalysisDbModelDao.Properties.Prikey.eq(prikey))
                .build().list();
        buildBeiKeAnalysis(analysisList,
                classId,
                courseId,
                studentList
        ).subscribe(new SingleObserver<UploadBeiKeAnalysisModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(UploadBeiKeAnalysisModel upModel) {
                //有图片时先上传图片
                boolean flag = false;
                for (UploadBeiKeAnalysisModel.Pic_json pic_json : upModel.getPic_json()) {
                    if (!TextUtils.isEmpty(pic_json.getKey())) {
                        flag = true;
                        break;
                    }
                }
                // Progress becomes 10 when images must be zipped and sent first, or 50 when only
                // the model request remains.
                if (flag) {
                    linstener.onProgress(prikey, 10);
                    uploadBeiKeImages(prikey, upModel, content, linstener);
                } else {
                    linstener.onProgress(prikey, 50);
                    uploadBeiKeModel(prikey, upModel, content, linstener);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                linstener.onError3(prikey, e);
            }
        });
    }

    /**
     * Last step of the BeiKe chain: posts the model, then reports 100 and the result. requestHash
     * is read in the callback, after uploadBeiKeLesson has stored the hash of the request it sent.
     */
    public static void uploadBeiKeModel(String prikey, UploadBeiKeAnalysisModel upModel, Context content, UploadAnalysisLinstener linstener) {
        //发送请求
        uploadBeiKeLesson(content, upModel).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String response) {
                linstener.onProgress(prikey, 100);
                linstener.onResult(prikey, response, requestHash);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                linstener.onError3(prikey, e);
            }
        });
    }

    /**
     * Loads the students and analysis rows the same way as uploadBeiKeFromDb, then builds the
     * exercise model, where blockType 7 turns on score mode. lesson_type is carried through to
     * uploadExerciseLesson.
     */
    public static void uploadExerciseFromDb(String prikey, Context content, int classId, int courseId, UploadAnalysisLinstener linstener, int lesson_type, int blockType) {
        List<AnalysisDbModel> analysisList;
        /*
        学生非空判断
         */
        List<StudentDbModel> studentList = DbUtil.getStudentDbService()
                .queryBuilder()
                .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                .where(StudentDbModelDao.Properties.Kid.notEq(""))
                .orderAsc(StudentDbModelDao.Properties.Kid)
                .build().list();
        /*
        1,创建分析
         */
        analysisList = DbUtil.getAnalysisDbService()
                .queryBuilder()
                .where(AnalysisDbModelDao.Properties.Prikey.eq(prikey))
                .build().list();
        buildExerciseAnalysis(analysisList,
                classId,
                courseId,
                studentList,
                blockType
        ).subscribe(new SingleObserver<UploadAnalysisModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(UploadAnalysisModel upModel) {
                //有题干图片或作答图片时先上传图片
                boolean flag = false;
                // Images are needed when the model has question picture names, or when any student
                // entry has a picture.
                if (TextUtils.isEmpty(upModel.getQuestion_pics())) {
                    for (UploadAnalysisModel.Json_data json_data : upModel.getJson_data()) {
                        if (!TextUtils.isEmpty(json_data.getPicture())) {
                            flag = true;
                            break;
                        }
                    }
                } else {
                    flag = true;
                }
                if (flag) {
                    linstener.onProgress(prikey, 10);
                    uploadExerciseImages(prikey, upModel, content, linstener, lesson_type);
                } else {
                    linstener.onProgress(prikey, 50);
                    uploadExerciseModel(prikey, upModel, content, linstener, lesson_type);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                linstener.onError3(prikey, e);
            }
        });
    }

    /**
     * Gathers the question picture paths and one answer image source per student, zips them, and
     * uploads the archive so its url becomes upModel's key. It then posts the model. As a side
     * effect, each answer whose image was taken is set to empty in the model.
     */
    public static void uploadExerciseImages(String prikey, UploadAnalysisModel upModel, Context content, UploadAnalysisLinstener linstener, int lesson_type) {
        /*
        将题干图片和学生作答图片打包成 zip 后上传
         */
        Single.create(new SingleOnSubscribe<File[]>() {
            @Override
            public void subscribe(SingleEmitter<File[]> e) throws Exception {
                try {
                    List<String> pictures = new ArrayList<>();//包括自定义题干图片和学生答题图片
                    //自定义题干
                    if (!TextUtils.isEmpty(upModel.getQuestion_pics())) {
                        // question_pics_paths holds the full comma-separated paths saved by
                        // buildExerciseAnalysis, while question_pics holds only the file names
                        // sent to the server.
                        String paths = upModel.getQuestion_pics_paths();
                        String[] split = paths.split(",");
                        if (split != null && split.length > 0) {
                            pictures.addAll(new ArrayList<>(Arrays.asList(split)));
                        }
                    }
                    //每个学生只取第一份作答图片
                    for (int i = 0; i < upModel.getJson_data().size(); i++) {
                        // For each student, the first detail whose answer names a .zip, .jpg or
                        // .png is used and the loop then breaks. Its answer is set to empty so
                        // that the image name is not also sent as the answer. Details with other
                        // answers are passed over.
                        for (UploadAnalysisModel.Json_data.DetailsBean details : upModel.getJson_data().get(i).getDetails()) {
                            if (details.getAnswer().contains(".zip")) {
                                List<String> zipChildList = ZipHelper.listFilePaths(FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + details.getAnswer().substring(details.getAnswer().lastIndexOf("/") + 1, details.getAnswer().lastIndexOf(".zip")) + "/");
                                pictures.addAll(zipChildList);
                                // As in uploadBeiKeImages, at most one .json or .point entry is
                                // dropped per archive, and the break after remove avoids an
                                // iterator failure.
                                for (String m : pictures) {
                                    if (m.contains(".json") || m.contains(".point")) {
                                        pictures.remove(m);
                                        break;
                                    }
                                }
                                details.setAnswer("");
                                break;
                            } else {
                                if (details.getAnswer().contains(".jpg") || details.getAnswer().contains(".png")) {
                                    pictures.add(FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + details.getAnswer());
                                    details.setAnswer("");
                                    break;
                                }
                            }
                        }
                    }
                    /*
                    1,路径,2,名字
                     */
                    FileHelper fileHelper = FileHelper.getInstance();
                    String url = fileHelper.getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString();
                    File[] files = new File[pictures.size()];
                    for (int m = 0; m < pictures.size(); m++) {
                        files[m] = new File(pictures.get(m));
                    }
                    // Naming and the null case follow uploadBeiKeImages: a failed zip leaves
                    // zip[0] null, and the model is still posted.
                    String zipPath = url + (System.currentTimeMillis() + ".zip");
                    boolean isSuccess = ZipHelper.zipFiles(files, zipPath, false);
                    Logger.log("isSuccess:" + isSuccess);
                    File[] zip = new File[1];
                    if (isSuccess) {
                        zip[0] = new File(zipPath);
                    }
                    e.onSuccess(zip);
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<File[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(File[] e) {
                        linstener.onProgress(prikey, 25);
                        // Only upModel is passed, so the url of the archive becomes its key.
                        uploadFiles(prikey, content, e, upModel, null, null, null, linstener, null).subscribe(new Subscriber<String>() {
                            @Override
                            public void onSubscribe(Subscription s) {

                            }

                            @Override
                            public void onNext(String s) {

                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                linstener.onError3(prikey, t);
                                Logger.log("图片上传出错");
                            }

                            @Override
                            public void onComplete() {
                                Logger.log("图片上传结束");
                                linstener.onProgress(prikey, 75);
                                uploadExerciseModel(prikey, upModel, content, linstener, lesson_type);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Failures while collecting or zipping the pictures reach the listener
                        // from here.
                        linstener.onError3(prikey, e);
                    }
                });
    }

    /**
     * Last step of the screencap chain. It reports 100 and passes the ws_ret state text and the
     * stored requestHash to onResult.
     */
    public static void uploadScreencapModel(String prikey, UploadLPVideoModel model, Context content, UploadAnalysisLinstener linstener) {
        //发送请求
        uploadScreencap(content, model).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String response) {
                linstener.onProgress(prikey, 100);
                linstener.onResult(prikey, response, requestHash);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                linstener.onError3(prikey, e);
            }
        });
    }

    /**
     * Last step of the exercise chain. lesson_type only decides the exist_stem parameter inside
     * uploadExerciseLesson.
     */
    public static void uploadExerciseModel(String prikey, UploadAnalysisModel upModel, Context content, UploadAnalysisLinstener linstener, int lesson_type) {
        //发送请求
        uploadExerciseLesson(content, upModel, lesson_type).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String response) {
                linstener.onProgress(prikey, 100);
                linstener.onResult(prikey, response, requestHash);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                linstener.onError3(prikey, e);
            }
        });
    }

    /**
     * Builds the exercise model. It makes question groups (Json_ques) with correct answers and
     * option labels, and one Json_data per student holding a judge code, score and picture for
     * each answer. Question rows come from the database, and type data from the JSON file named by
     * the resource row. As in buildBeiKeAnalysis, the Single delivers the model built from the
     * first analysis row.
     */
    public static Single<UploadAnalysisModel> buildExerciseAnalysis(List<AnalysisDbModel> analysis, int classId, int courseId, List<StudentDbModel> studentList
            , int blockType) {
        return Single.create(new SingleOnSubscribe<UploadAnalysisModel>() {
            @Override
            public void subscribe(SingleEmitter<UploadAnalysisModel> emitter) {
                try {
                    if (analysis != null && !analysis.isEmpty()) {
                        for (int integer = 0; integer < analysis.size(); integer++) {
                            try {
                                UploadAnalysisModel upModel = new UploadAnalysisModel();
                                upModel.setClass_id(classId);
                                upModel.setCourse_id(courseId);
                                upModel.setName(analysis.get(integer).getName());
                                // The picture fields start as empty strings, so the request
                                // parameters hold text even when there are no images.
                                upModel.setKey("");
                                upModel.setPics("");
                                upModel.setQuestion_pics("");
                                upModel.setQuestion_pics_paths("");
                                /*
                                7 为评分模式
                                 */
                                if (blockType == 1) {
                                    // score_mode is 0 for block type 1 and 1 for block type 7; any
                                    // other value leaves the model's default.
                                    upModel.setScore_mode(0);
                                } else if (blockType == 7) {
                                    upModel.setScore_mode(1);
                                }
                                List<UploadAnalysisModel.Json_ques> jsonQuesList = new ArrayList<>();
                                //读取题型
                                String localPath = DbUtil.getResourceService().query(analysis.get(integer).getResource_uuid()).getLocal_path();
                                // This is the same type file as in buildBeiKeAnalysis, a JSON list
                                // of QuestionTypeModel read from the resource row's local path. A
                                // missing file or bad JSON ends the Single with that exception.
                                FileInputStream fis = new FileInputStream(new File(localPath));
                                JsonReader read = new JsonReader(new InputStreamReader(fis));
                                Type type = new TypeToken<List<QuestionTypeModel>>() {
                                }.getType();
                                List<QuestionTypeModel> typeList = CommUtils.getGson().fromJson(read, type);
                                //模块14不取图片题干
                                if (Integer.parseInt(analysis.get(integer).getModule_id()) != 14) {
                                    //图片题干赋值!
                                    if (!typeList.isEmpty() && !TextUtils.isEmpty(typeList.get(0).getBody())) {
                                        // Only the body of the first type entry is checked. When
                                        // it names .jpg or .png files, it is split on commas into
                                        // file names: "/d/a.jpg,/d/b.png" gives question_pics
                                        // "a.jpg,b.png", and question_pics_paths keeps the full
                                        // string.
                                        if (typeList.get(0).getBody().contains(".jpg") || typeList.get(0).getBody().contains(".png"))
                                        {
                                            String question = "";
                                            for (String path : typeList.get(0).getBody().split(","))
                                            {
                                                question += (path.substring(path.lastIndexOf("/") + 1, path.length()) + ",");
                                            }
                                            upModel.setQuestion_pics(question.substring(0, question.length() - 1));
                                            upModel.setQuestion_pics_paths(typeList.get(0).getBody());
                                        }
                                    }
                                }
                                // The questions for this prikey and class, in the database's
                                // default order. That order drives both typeModels and the
                                // grouping below.
                                List<QuestionDbModel> questionList = DbUtil.getQuestionDbService()
                                        .queryBuilder()
                                        .where(QuestionDbModelDao.Properties.Prikey.eq(analysis.get(integer).getPrikey()))
                                        .where(QuestionDbModelDao.Properties.Class_id.eq(analysis.get(integer).getClass_id()))
                                        .build().list();
                                //与题目顺序对应的题型
                                List<QuestionTypeModel> typeModels = new ArrayList<>();
                                if (questionList != null && !questionList.isEmpty()) {
                                    if (!typeList.isEmpty()) {
                                        // typeModels receives the type entry for each question in
                                        // turn. Below, typeModels.get(i) is read as the entry for
                                        // questionList.get(i).
                                        for (QuestionDbModel questionDbModel : questionList) {
                                            for (QuestionTypeModel questionTypeModel : typeList) {
                                                if (questionTypeModel.getUuid().equals(questionDbModel.getUuid())) {
                                                    typeModels.add(questionTypeModel);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // json_ques and item_list carry over between iterations. A
                                    // group opens when i is 0 or when the question's bNumber
                                    // differs from the previous one, and it closes when the next
                                    // bNumber differs or the list ends. bNumbers 1, 1, 2 give one
                                    // group of two items and one group of one.
                                    UploadAnalysisModel.Json_ques json_ques = null;
                                    List<UploadAnalysisModel.Json_ques.ItemListBean> item_list = null;
                                    /*
                                    按大题(bNumber)分组
                                     */
                                    for (int i = 0; i < questionList.size(); i++) {
                                        UploadAnalysisModel.Json_ques.ItemListBean itemBean = new UploadAnalysisModel.Json_ques.ItemListBean();
                                        // Type_id follows the question type for types 1, 2 and 3,
                                        // while types 4, 5 and any other type all use 4. A group's
                                        // name is the bTitle of its first question.
                                        switch (questionList.get(i).getType()) {
                                            case 1:
                                                if (i == 0 || (i > 0 && !typeModels.get(i).getbNumber().equals(typeModels.get(i - 1).getbNumber()))) {
                                                    json_ques = new UploadAnalysisModel.Json_ques();
                                                    item_list = new ArrayList<>();
                                                    json_ques.setName(typeModels.get(i).getbTitle());
                                                    json_ques.setType_id(1);
                                                }
                                                itemBean.setQuestion_uuid(questionList.get(i).getUuid());
                                                itemBean.setNumber(questionList.get(i).getNumber());
                                                itemBean.setAnswer(questionList.get(i).getOption());
                                                // For a choice question, a non-empty Resource_uuid
                                                // holds the option count: with 4, the first four
                                                // entries of CommonString.optionLabels are joined
                                                // with commas. Otherwise the count comes from the
                                                // typeList entry at the same index, and any failure
                                                // there leaves the options empty.
                                                String ar = "";
                                                //resource_uuid 非空时存放选项数
                                                if (!TextUtils.isEmpty(questionList.get(i).getResource_uuid())) {
                                                    for (int m = 0; m < Integer.parseInt(questionList.get(i).getResource_uuid()); m++) {
                                                        ar = ar + CommonString.optionLabels[m] + ",";
                                                    }
                                                    itemBean.setOptions(ar.substring(0, ar.length() - 1));
                                                } else {
                                                    try {
                                                        for (int m = 0; m < typeList.get(i).getOptionNum(); m++) {
                                                            ar = ar + CommonString.optionLabels[m] + ",";
                                                        }
                                                        itemBean.setOptions(ar.substring(0, ar.length() - 1));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        itemBean.setOptions("");
                                                    }
                                                }
                                                break;
                                            case 2:
                                                if (i == 0 || (i > 0 && !typeModels.get(i).getbNumber().equals(typeModels.get(i - 1).getbNumber()))) {
                                                    json_ques = new UploadAnalysisModel.Json_ques();
                                                    item_list = new ArrayList<>();
                                                    json_ques.setName(typeModels.get(i).getbTitle());
                                                    json_ques.setType_id(2);
                                                }
                                                itemBean.setQuestion_uuid(questionList.get(i).getUuid());
                                                itemBean.setNumber(questionList.get(i).getNumber());
                                                // A stored "0" or "1" is kept. "true" and "Y" become
                                                // "1", and every other value, including "false" and
                                                // "N", becomes "0".
                                                if (questionList.get(i).getOption().equals("0") || questionList.get(i).getOption().equals("1")) {
                                                    itemBean.setAnswer(questionList.get(i).getOption());
                                                } else {
                                                    if (questionList.get(i).getOption().equals("true") || questionList.get(i).getOption().equals("Y")) {
                                                        itemBean.setAnswer("1");
                                                    } else {
                                                        itemBean.setAnswer("0");
                                                    }
                                                }
                                                itemBean.setOptions("");
                                                break;
                                            case 3:
                                                if (i == 0 || (i > 0 && !typeModels.get(i).getbNumber().equals(typeModels.get(i - 1).getbNumber()))) {
                                                    json_ques = new UploadAnalysisModel.Json_ques();
                                                    item_list = new ArrayList<>();
                                                    json_ques.setName(typeModels.get(i).getbTitle());
                                                    json_ques.setType_id(3);
                                                }
                                                itemBean.setQuestion_uuid(questionList.get(i).getUuid());
                                                itemBean.setNumber(questionList.get(i).getNumber());
                                                itemBean.setAnswer(questionList.get(i).getOption());
                                                itemBean.setOptions("");
                                                break;
                                            case 4:
                                                if (i == 0 || (i > 0 && !typeModels.get(i).getbNumber().equals(typeModels.get(i - 1).getbNumber()))) {
                                                    json_ques = new UploadAnalysisModel.Json_ques();
                                                    item_list = new ArrayList<>();
                                                    json_ques.setName(typeModels.get(i).getbTitle());
                                                    json_ques.setType_id(4);
                                                }
                                                itemBean.setQuestion_uuid(questionList.get(i).getUuid());
                                                itemBean.setNumber(questionList.get(i).getNumber());
                                                itemBean.setAnswer(questionList.get(i).getOption());
                                                itemBean.setOptions("");
                                                break;
                                            case 5:
                                                if (i == 0 || (i > 0 && !typeModels.get(i).getbNumber().equals(typeModels.get(i - 1).getbNumber()))) {
                                                    json_ques = new UploadAnalysisModel.Json_ques();
                                                    item_list = new ArrayList<>();
                                                    json_ques.setName(typeModels.get(i).getbTitle());
                                                    json_ques.setType_id(4);
                                                }
                                                itemBean.setQuestion_uuid(questionList.get(i).getUuid());
                                                itemBean.setNumber(questionList.get(i).getNumber());
                                                itemBean.setAnswer(questionList.get(i).getOption());
                                                itemBean.setOptions("");
                                                break;
                                            default:
                                                if (i == 0 || (i > 0 && !typeModels.get(i).getbNumber().equals(typeModels.get(i - 1).getbNumber()))) {
                                                    json_ques = new UploadAnalysisModel.Json_ques();
                                                    item_list = new ArrayList<>();
                                                    json_ques.setName(typeModels.get(i).getbTitle());
                                                    json_ques.setType_id(4);
                                                }
                                                itemBean.setQuestion_uuid(questionList.get(i).getUuid());
                                                itemBean.setNumber(questionList.get(i).getNumber());
                                                itemBean.setAnswer(questionList.get(i).getOption());
                                                itemBean.setOptions("");
                                                break;
                                        }
                                        // Only in score mode does each item carry a full score. It
                                        // is parsed from the question's score text, with 0.0 when
                                        // that text is empty.
                                        if (blockType == 7) {
                                            if (TextUtils.isEmpty(questionList.get(i).getScore())) {
                                                itemBean.setFull_score(0.0);
                                            } else {
                                                itemBean.setFull_score(Double.parseDouble(questionList.get(i).getScore()));
                                            }
                                        }
                                        item_list.add(itemBean);
                                        // The group is added to jsonQuesList when its last item is
                                        // reached, which is why item_list must stay the same list
                                        // object from one iteration to the next.
                                        if (i == questionList.size() - 1 || (i < questionList.size() - 1 && !typeModels.get(i).getbNumber().equals(typeModels.get(i + 1).getbNumber()))) {
                                            //大题结束,加入列表
                                            json_ques.setItem_list(item_list);
                                            jsonQuesList.add(json_ques);
                                        }
                                    }
                                }
                                //按首题序号排序
                                Collections.sort(jsonQuesList, new Comparator() {
                                    @Override
                                    public int compare(Object o, Object t1) {
                                        return compareQues((UploadAnalysisModel.Json_ques) o, (UploadAnalysisModel.Json_ques) t1);
                                    }

                                    // Groups are ordered by the number of their first item, parsed
                                    // as an integer, so a group starting at 10 comes after one
                                    // starting at 9.
                                    int compareQues(UploadAnalysisModel.Json_ques o1, UploadAnalysisModel.Json_ques o2) {
                                        int number1 = Integer.parseInt(o1.getItem_list().get(0).getNumber());
                                        int number2 = Integer.parseInt(o2.getItem_list().get(0).getNumber());
                                        int num = 0;
                                        if (number1 > number2) {
                                            num = 1;
                                        } else if (number1 == number2) {
                                            num = 0;
                                        } else {
                                            num = -1;
                                        }
                                        return num;
                                    }
                                });
                                upModel.setJson_ques(jsonQuesList);
                                List<UploadAnalysisModel.Json_data> jsonDataList = new ArrayList<>();
                                QuestionTypeModel typeModel = null;
                                //纠错
                                List<CorrectionModel> correctionList = null;
                                // This is the same correction file as in buildBeiKeAnalysis; here
                                // the entries are matched against the student's Kid.
                                if (!TextUtils.isEmpty(analysis.get(integer).getReserve_4()))
                                {
                                    FileInputStream correctionStream = new FileInputStream(new File(analysis.get(integer).getReserve_4()));
                                    JsonReader correctionReader = new JsonReader(new InputStreamReader(correctionStream));
                                    Type correctionListType = new TypeToken<List<CorrectionModel>>() {
                                    }.getType();
                                    correctionList = CommUtils.getGson().fromJson(correctionReader, correctionListType);
                                }
                                // Every student gets a Json_data. Student_uid is the parsed
                                // User_id, the picture starts empty and attend starts at 0 until
                                // the answers show presence.
                                if (studentList != null && !studentList.isEmpty()) {
                                    for (int i = 0; i < studentList.size(); i++) {
                                        UploadAnalysisModel.Json_data json_data = new UploadAnalysisModel.Json_data();
                                        json_data.setStudent_uid(Integer.parseInt(studentList.get(i).getUser_id()));
                                        json_data.setPicture("");
                                        json_data.setAttend(0);
                                        List<AnswerDbModel> answerList = DbUtil.getAnswerDbService()
                                                .queryBuilder()
                                                .where(AnswerDbModelDao.Properties.Prikey.eq(analysis.get(integer).getPrikey()))
                                                .where(AnswerDbModelDao.Properties.Student_id.eq(studentList.get(i).getKid()))
                                                .where(AnswerDbModelDao.Properties.Class_id.eq(studentList.get(integer).getClass_id()))
                                                .build().list();
                                        List<UploadAnalysisModel.Json_data.DetailsBean> detailsBeans = new ArrayList<>();
                                        /*
                                        每个学生只取第一份作答图片
                                         */
                                        boolean picNotNull = true;
                                        String url = "";
                                        if (answerList != null && !answerList.isEmpty()) {
                                            // Each of the student's answers becomes one
                                            // DetailsBean. typeModel is found by uuid and, as in
                                            // buildBeiKeAnalysis, keeps the previous match when
                                            // none is found.
                                            for (AnswerDbModel answerDbModel : answerList) {
                                                //先赋值题型
                                                if (!typeList.isEmpty()) {
                                                    for (QuestionTypeModel arrayModel : typeList) {
                                                        if (arrayModel.getUuid().equals(answerDbModel.getUuid())) {
                                                            typeModel = arrayModel;
                                                            break;
                                                        }
                                                    }
                                                }
                                                UploadAnalysisModel.Json_data.DetailsBean detailBean = new UploadAnalysisModel.Json_data.DetailsBean();
                                                // Reserve_3 is checked first for an image. The typed
                                                // answer itself is checked for an image name only
                                                // when Reserve_3 is empty.
                                                if (!TextUtils.isEmpty(answerDbModel.getReserve_3())) {
                                                    if ((answerDbModel.getReserve_3().contains(".zip") || answerDbModel.getReserve_3().contains(".jpg") || answerDbModel.getReserve_3().contains(".png")) && picNotNull) {
                                                        // A plain image name is stored whole as the
                                                        // student's picture. For an archive, the picture
                                                        // becomes the sorted page names joined by commas.
                                                        if (!answerDbModel.getReserve_3().contains(".zip")) {
                                                            json_data.setPicture(answerDbModel.getReserve_3());
                                                            detailBean.setPicture(answerDbModel.getReserve_3());
                                                            picNotNull = false;
                                                        } else {
                                                            //zip 取解压目录下的图片名
                                                            String zip = answerDbModel.getReserve_3();
                                                            // Uses the same archive-directory lookup and
                                                            // page-number ordering as in buildBeiKeAnalysis.
                                                            String idPath = zip.substring(zip.lastIndexOf("/") + 1, zip.lastIndexOf(".zip"));
                                                            List<String> zipChildList = ZipHelper.listFilePaths(FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + idPath + "/");
                                                            /*
                                                            按页码排序
                                                             */
                                                            Collections.sort(zipChildList, new Comparator() {
                                                                @Override
                                                                public int compare(Object o, Object t1) {
                                                                    return compareName((String) o, (String) t1);
                                                                }

                                                                int compareName(String o1, String o2) {
                                                                    String name1 = o1.substring(o1.lastIndexOf("/") + 1);
                                                                    String name2 = o2.substring(o2.lastIndexOf("/") + 1);
                                                                    int num = 0;
                                                                    try {
                                                                        int pageNum1 = Integer.parseInt(name1.substring(0, name1.indexOf("_")));
                                                                        int pageNum2 = Integer.parseInt(name2.substring(0, name2.indexOf("_")));
                                                                        if (pageNum1 > pageNum2) {
                                                                            num = 1;
                                                                        } else if (pageNum1 == pageNum2) {
                                                                            num = 0;
                                                                        } else {
                                                                            num = -1;
                                                                        }
                                                                    } catch (Exception e) {
                                                                        return num;
                                                                    }
                                                                    return num;
                                                                }
                                                            });
                                                            if (zipChildList != null && !zipChildList.isEmpty()) {
                                                                for (String s : zipChildList) {
                                                                    if (!TextUtils.isEmpty(s) && !s.contains(".json") && !s.contains(".point")) {
                                                                        url += (s.substring(s.lastIndexOf("/") + 1, s.length()) + ",");
                                                                    }
                                                                }
                                                            }
                                                            // The trailing comma is cut when the page names are
                                                            // stored.
                                                            json_data.setPicture(url.substring(0, url.length() - 1));
                                                            picNotNull = false;
                                                        }
                                                    }
                                                    // For questions other than types 1 and 2, the detail
                                                    // answer is the Reserve_3 value, which
                                                    // uploadExerciseImages inspects when picking the
                                                    // student's image. Choice and true/false questions
                                                    // keep the typed answer.
                                                    if (typeModel.getType() != 1 && typeModel.getType() != 2) {
                                                        detailBean.setAnswer(answerDbModel.getReserve_3());
                                                    } else {
                                                        detailBean.setAnswer(answerDbModel.getStu_answer());
                                                    }
                                                } else {
                                                    if (!TextUtils.isEmpty(answerDbModel.getStu_answer()) && (answerDbModel.getStu_answer().contains(".zip") || answerDbModel.getStu_answer().contains(".jpg") || answerDbModel.getStu_answer().contains(".png")) && picNotNull) {
                                                        if (!answerDbModel.getStu_answer().contains(".zip")) {
                                                            json_data.setPicture(answerDbModel.getStu_answer());
                                                            detailBean.setPicture(answerDbModel.getReserve_3());
                                                            picNotNull = false;
                                                        } else {
                                                            //zip 取解压目录下的图片名
                                                            String zip = answerDbModel.getStu_answer();
                                                            // An archive named in the typed answer is
                                                            // unpacked-directory listed and page-sorted the same
                                                            // way.
                                                            String idPath = zip.substring(zip.lastIndexOf("/") + 1, zip.lastIndexOf(".zip"));
                                                            List<String> zipChildList = ZipHelper.listFilePaths(FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + idPath + "/");
                                                            /*
                                                            按页码排序
                                                             */
                                                            Collections.sort(zipChildList, new Comparator() {
                                                                @Override
                                                                public int compare(Object o, Object t1) {
                                                                    return compareName((String) o, (String) t1);
                                                                }

                                                                int compareName(String o1, String o2) {
                                                                    String name1 = o1.substring(o1.lastIndexOf("/") + 1);
                                                                    String name2 = o2.substring(o2.lastIndexOf("/") + 1);
                                                                    int num = 0;
                                                                    try {
                                                                        int pageNum1 = Integer.parseInt(name1.substring(0, name1.indexOf("_")));
                                                                        int pageNum2 = Integer.parseInt(name2.substring(0, name2.indexOf("_")));
                                                                        if (pageNum1 > pageNum2) {
                                                                            num = 1;
                                                                        } else if (pageNum1 == pageNum2) {
                                                                            num = 0;
                                                                        } else {
                                                                            num = -1;
                                                                        }
                                                                    } catch (Exception e) {
                                                                        return num;
                                                                    }
                                                                    return num;
                                                                }
                                                            });
                                                            if (zipChildList != null && !zipChildList.isEmpty()) {
                                                                for (String s : zipChildList) {
                                                                    if (!TextUtils.isEmpty(s)) {
                                                                        url += (s.substring(s.lastIndexOf("/") + 1, s.length()) + ",");
                                                                    }
                                                                }
                                                            }
                                                            json_data.setPicture(url.substring(0, url.length() - 1));
                                                            picNotNull = false;
                                                        }
                                                    }
                                                    detailBean.setAnswer(answerDbModel.getStu_answer());
                                                }

                                                // right == 2 starts at judge 3. A non-empty choice
                                                // answer made only of characters in the correct
                                                // answer becomes 2: with correct answer ABC, BA
                                                // gives 2 and AD stays 3. A non-empty answer to a
                                                // type other than 1 and 2 becomes 5, or 4 when the
                                                // student's correction entry is marked isCorrection.
                                                if (answerDbModel.getRight() == 2) {
                                                    detailBean.setJudge(3);
                                                    if (!TextUtils.isEmpty(answerDbModel.getStu_answer())) {
                                                        if (typeModel.getType() == 1) {
                                                            boolean m = true;
                                                            for (int f = 0; f < answerDbModel.getStu_answer().length(); f++) {
                                                                if (!typeModel.getAnswer().contains(answerDbModel.getStu_answer().charAt(f) + "")) {
                                                                    m = false;
                                                                    break;
                                                                }
                                                            }
                                                            if (m) {
                                                                detailBean.setJudge(2);
                                                            }
                                                        } else if (typeModel.getType() != 2) {
                                                            //非选择/是非题按纠错数据判定
                                                            detailBean.setJudge(5);
                                                            if (correctionList != null && !correctionList.isEmpty()) {
                                                                for (CorrectionModel correctionModel : correctionList) {
                                                                    if (correctionModel.getKid().equals(studentList.get(i).getKid())) {
                                                                        if (correctionModel.isCorrection()) {
                                                                            detailBean.setJudge(4);
                                                                        } else {
                                                                            detailBean.setJudge(5);
                                                                        }
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (answerDbModel.getRight() == 3) {
                                                    detailBean.setJudge(2);
                                                } else {
                                                    // Any other non-zero right is copied as the judge.
                                                    // right 0 gives 3 for an empty answer and 0
                                                    // otherwise. The codes 2 and 3 here take the places
                                                    // they have the other way round in
                                                    // buildBeiKeAnalysis.
                                                    if (answerDbModel.getRight() != 0) {
                                                        detailBean.setJudge(answerDbModel.getRight());
                                                    } else {
                                                        if (TextUtils.isEmpty(answerDbModel.getStu_answer())) {
                                                            detailBean.setJudge(3);
                                                        } else {
                                                            detailBean.setJudge(answerDbModel.getRight());
                                                        }
                                                    }
                                                    // An empty answer is forced to 3 when the analysis
                                                    // row's Reserve_2 is empty, the type is neither 1
                                                    // nor 2, and there is no Reserve_3. A non-empty
                                                    // choice answer that is shorter than a multi-letter
                                                    // correct answer and uses only its letters gives 2.
                                                    if (TextUtils.isEmpty(answerDbModel.getStu_answer())) {
                                                        if (TextUtils.isEmpty(analysis.get(integer).getReserve_2()) && ((typeModel.getType() != 1 && typeModel.getType() != 2) && TextUtils.isEmpty(answerDbModel.getReserve_3()))) {
                                                            detailBean.setJudge(3);
                                                        }
                                                    } else {
                                                        if (typeModel.getType() == 1) {
                                                            if (typeModel.getAnswer().length() > 1)
                                                            {
                                                                if (answerDbModel.getStu_answer().length() < typeModel.getAnswer().length()) {
                                                                    boolean m = true;
                                                                    for (int f = 0; f < answerDbModel.getStu_answer().length(); f++) {
                                                                        if (!typeModel.getAnswer().contains(answerDbModel.getStu_answer().charAt(f) + "")) {
                                                                            m = false;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (m) {
                                                                        detailBean.setJudge(2);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // With the analysis row's Reserve_2 empty and a type
                                                    // other than 1 and 2, the answer's Reserve_2 decides
                                                    // last. With Reserve_3 present "2" gives 5 and "4"
                                                    // gives 4; without it "2" gives 3 and "4" gives 4.
                                                    if (TextUtils.isEmpty(analysis.get(integer).getReserve_2()) && (typeModel.getType() != 1 && typeModel.getType() != 2)) {
                                                        if (!TextUtils.isEmpty(answerDbModel.getReserve_3())) {
                                                            if (!TextUtils.isEmpty(answerDbModel.getReserve_2())) {
                                                                if (answerDbModel.getReserve_2().equals("2")) {
                                                                    detailBean.setJudge(5);
                                                                } else if (answerDbModel.getReserve_2().equals("4")) {
                                                                    detailBean.setJudge(4);
                                                                }
                                                            }
                                                        } else if (!TextUtils.isEmpty(answerDbModel.getReserve_2())) {
                                                            if (answerDbModel.getReserve_2().equals("2")) {
                                                                detailBean.setJudge(3);
                                                            } else if (answerDbModel.getReserve_2().equals("4")) {
                                                                detailBean.setJudge(4);
                                                            }
                                                        }
                                                    }
                                                }
                                                //评分模式按得分判定
                                                if (blockType == 7) {
                                                    // In score mode the judge is worked out again from
                                                    // the score and replaces everything above. A score
                                                    // equal to the type's score gives 1, and a score
                                                    // between 0 and that gives 2. With a full score of
                                                    // "5", the score "5" gives 1, "2.5" gives 2, and any
                                                    // score above 5 or below 0 gives 0.
                                                    if (!TextUtils.isEmpty(answerDbModel.getScore())) {
                                                        if (Double.parseDouble(answerDbModel.getScore()) == Double.parseDouble(typeModel.getScore())) {
                                                            detailBean.setJudge(1);
                                                        } else if (Double.parseDouble(answerDbModel.getScore()) > 0.0 && Double.parseDouble(answerDbModel.getScore()) < Double.parseDouble(typeModel.getScore())) {
                                                            detailBean.setJudge(2);
                                                        } else if (Double.parseDouble(answerDbModel.getScore()) == 0.0) {
                                                            // A zero score with no answer gives 3. For types
                                                            // other than 1 and 2 it gives 5 instead, or 4 when
                                                            // the correction entry is marked. A zero score with
                                                            // an answer gives 0, or 2 for a partial choice
                                                            // answer made only of correct letters.
                                                            if (TextUtils.isEmpty(answerDbModel.getStu_answer())) {
                                                                detailBean.setJudge(3);
                                                                if (typeModel.getType() != 1 && typeModel.getType() != 2) {
                                                                    detailBean.setJudge(5);
                                                                    if (correctionList != null && !correctionList.isEmpty()) {
                                                                        for (CorrectionModel correctionModel : correctionList) {
                                                                            if (correctionModel.getKid().equals(studentList.get(i).getKid())) {
                                                                                if (correctionModel.isCorrection()) {
                                                                                    detailBean.setJudge(4);
                                                                                } else {
                                                                                    detailBean.setJudge(5);
                                                                                }
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                detailBean.setJudge(0);
                                                                if (typeModel.getType() == 1 && typeModel.getAnswer().length() > 1 && answerDbModel.getStu_answer().length() < typeModel.getAnswer().length()) {
                                                                    boolean m = true;
                                                                    for (int f = 0; f < answerDbModel.getStu_answer().length(); f++) {
                                                                        if (!typeModel.getAnswer().contains(answerDbModel.getStu_answer().charAt(f) + "")) {
                                                                            m = false;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (m) {
                                                                        detailBean.setJudge(2);
                                                                    }
                                                                }
                                                            }
                                                            // For types other than 1 and 2, the Reserve_3,
                                                            // Reserve_2 and empty-answer checks run after the
                                                            // zero-score result and can still override it.
                                                            if (typeModel.getType() != 1 && typeModel.getType() != 2) {
                                                                if (!TextUtils.isEmpty(answerDbModel.getReserve_3())) {
                                                                    if (!TextUtils.isEmpty(answerDbModel.getReserve_2())) {
                                                                        if (answerDbModel.getReserve_2().equals("2")) {
                                                                            detailBean.setJudge(5);
                                                                        } else if (answerDbModel.getReserve_2().equals("4")) {
                                                                            detailBean.setJudge(4);
                                                                        }
                                                                    }
                                                                } else if (TextUtils.isEmpty(answerDbModel.getStu_answer())) {
                                                                    detailBean.setJudge(3);
                                                                } else if ("2".equals(answerDbModel.getReserve_2())) {
                                                                    detailBean.setJudge(3);
                                                                }
                                                            }
                                                        } else {
                                                            detailBean.setJudge(0);
                                                        }
                                                    } else if (TextUtils.isEmpty(answerDbModel.getStu_answer()) && typeModel.getType() != 1 && typeModel.getType() != 2) {
                                                        // With no score, an empty answer to a type other
                                                        // than 1 and 2 is judged from Reserve_3. With
                                                        // Reserve_3 it gets 5, adjusted by the corrections
                                                        // and then by Reserve_2 ("2" to 5, "4" to 4).
                                                        // Without it the answer gets 3, or 4 when the
                                                        // correction entry is marked. Other unscored answers
                                                        // keep the judge set above.
                                                        if (!TextUtils.isEmpty(answerDbModel.getReserve_3())) {
                                                            detailBean.setJudge(5);
                                                            if (correctionList != null && !correctionList.isEmpty()) {
                                                                for (CorrectionModel correctionModel : correctionList) {
                                                                    if (correctionModel.getKid().equals(studentList.get(i).getKid())) {
                                                                        if (correctionModel.isCorrection()) {
                                                                            detailBean.setJudge(4);
                                                                        } else {
                                                                            detailBean.setJudge(5);
                                                                        }
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (!TextUtils.isEmpty(answerDbModel.getReserve_2())) {
                                                                if (answerDbModel.getReserve_2().equals("2")) {
                                                                    detailBean.setJudge(5);
                                                                } else if (answerDbModel.getReserve_2().equals("4")) {
                                                                    detailBean.setJudge(4);
                                                                }
                                                            }
                                                        } else {
                                                            detailBean.setJudge(3);
                                                            if (correctionList != null && !correctionList.isEmpty()) {
                                                                for (CorrectionModel correctionModel : correctionList) {
                                                                    if (correctionModel.getKid().equals(studentList.get(i).getKid())) {
                                                                        if (correctionModel.isCorrection()) {
                                                                            detailBean.setJudge(4);
                                                                        }
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                //是非题答案转换为1/0
                                                if (typeModel.getType() == 2) {
                                                    // The answer is normalized after judging, so the
                                                    // checks above saw the raw true/false text.
                                                    if (!TextUtils.isEmpty(answerDbModel.getStu_answer())) {
                                                        if (answerDbModel.getStu_answer().equals("true") || answerDbModel.getStu_answer().equals("Y")) {
                                                            detailBean.setAnswer("1");
                                                        } else if (answerDbModel.getStu_answer().equals("false") || answerDbModel.getStu_answer().equals("N")) {
                                                            detailBean.setAnswer("0");
                                                        }
                                                    }
                                                }

                                                detailBean.setQuestion_uuid(answerDbModel.getUuid());
                                                // An empty score is sent as 0; a non-numeric score
                                                // throws and ends the Single.
                                                detailBean.setScore(TextUtils.isEmpty(answerDbModel.getScore()) ? 0 : Double.parseDouble(answerDbModel.getScore()));
                                                detailsBeans.add(detailBean);
                                            }
                                            /*
                                            有图片,或有任一作答不是 right==2 时视为出席
                                             */
                                            if (!TextUtils.isEmpty(json_data.getPicture())) {
                                                json_data.setAttend(1);
                                            } else {
                                                // With no picture, any answer whose right is not 2
                                                // marks the student present. A student without
                                                // answers keeps attend 0.
                                                for (AnswerDbModel answerDbModel : answerList) {
                                                    if (answerDbModel.getRight() != 2) {
                                                        json_data.setAttend(1);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        json_data.setDetails(detailsBeans);
                                        jsonDataList.add(json_data);
                                    }
                                }
                                upModel.setJson_data(jsonDataList);
                                emitter.onSuccess(upModel);
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    } else {
                        emitter.onError(new Throwable("数据为空"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }


    /**
     * Uploads each file as a multipart POST to the stored base url plus shard_upload, with the
     * token header. On a status 200 reply, the data.url value is written as the key of every
     * non-null model, and each call in this class passes exactly one. Items carry nothing callers
     * use; completion is the signal to go on.
     */
    public static Flowable<String> uploadFiles(String prikey, Context content, File[] files, UploadAnalysisModel upModel, UploadBeiKeAnalysisModel upModelBk, UploadDaTiKaAnalysisModel upModelTk, UploadXiTiJPModel upModelXi, UploadAnalysisLinstener linstener, UploadLPVideoModel upModelLp) {
        // flatMap creates one inner Flowable per file. With the one-element arrays used here there
        // is a single upload, subscribed on an io thread and observed on the main thread.
        return Flowable.fromArray(files)
                .flatMap(new Function<File, Flowable<String>>() {
                    @Override
                    public Flowable<String> apply(File file) {
                        return genEvents(file);
                    }

                    Flowable<String> genEvents(File file) {
                        return Flowable.create(new FlowableOnSubscribe<String>() {
                            @Override
                            public void subscribe(FlowableEmitter<String> emitter) {
                                System.gc();
                                // A null or missing file counts as done. An empty item and
                                // completion let the caller go on, leaving the key unchanged.
                                if (file == null || !file.exists()) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                    return;
                                }
                                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM);
                                // The form part is named by the current time in milliseconds and
                                // carries the file's own name.
                                multipartBodyBuilder.addFormDataPart(System.currentTimeMillis() + "", file.getName(),
                                        RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), file));
                                Request.Builder builder = new Request.Builder();
                                // CmlRequestBody wraps the multipart body and calls onProgress as
                                // bytes are written. The listener is told only while done is
                                // false.
                                RequestBody requsetBody = new CmlRequestBody(multipartBodyBuilder.build()) {
                                    @Override
                                    public void onProgress(long bytesWritten, long contentLength,
                                            boolean done) {
                                        if (!done) {
                                            linstener.onProgress(prikey, (int) (bytesWritten / 2) + 26);
                                        }
                                    }
                                };
                                // shard_upload is appended straight to the stored base url, with
                                // no separator added.
                                String url = getFileUploadUrl(content) + "shard_upload";
                                builder.url(url);
                                builder.addHeader("token", getSchoolToken(content));
                                builder.post(requsetBody);
                                Request request = builder.build();
                                OkHttpClient client = new OkHttpClient();
                                client = client.newBuilder().connectTimeout(1500, TimeUnit.SECONDS).build();
                                // enqueue runs the call on OkHttp's own threads, so the emitter is
                                // signalled from these callbacks and not from the subscribe body.
                                client.newCall(request).enqueue(new Callback() {

                                    @Override
                                    public void onResponse(Call arg0, Response arg1) throws IOException {
                                        // A response body can be read only once, so its text is
                                        // kept in datas for both the log line and the JSON
                                        // parsing.
                                        if (arg1.body() != null) {
                                            String datas = arg1.body().string();
                                            uploadCount++;
                                            Logger.log("上传成功:" + uploadCount + "====" + datas);
                                            // The reply must be JSON with status 200 and a data
                                            // object holding url; anything else, including a parse
                                            // error, fails the Flowable.
                                            if (uploadCount == files.length) {
                                                try {
                                                    JSONObject object = new JSONObject(datas);
                                                    int status = object.getInt("status");
                                                    // Writing the status to the log file may throw. That
                                                    // is printed and does not change the outcome.
                                                    try {
                                                        LogToFile.write("文件上传结果", "response:" + status, "");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Logger.log("status:" + status);
                                                    if (status == 200) {
                                                        JSONObject data = new JSONObject(datas)
                                                                .getJSONObject("data");
                                                        String key = data.getString("url");
                                                        Logger.log("key:" + key);
                                                        // Each non-null model gets the same key; the callers
                                                        // here pass exactly one model, so only that one
                                                        // changes.
                                                        if (upModel != null) {
                                                            upModel.setKey(key);
                                                        }
                                                        if (upModelBk != null) {
                                                            upModelBk.setKey(key);
                                                        }
                                                        if (upModelTk != null) {
                                                            upModelTk.setKey(key);
                                                        }
                                                        if (upModelXi != null) {
                                                            upModelXi.setKey(key);
                                                        }
                                                        if (upModelLp != null) {
                                                            upModelLp.setKey(key);
                                                        }
                                                        // Success is signalled by completion alone, which is
                                                        // what each caller's onComplete waits for.
                                                        emitter.onComplete();
                                                    } else {
                                                        // Any other status fails the Flowable with a
                                                        // Throwable whose message is the word status.
                                                        emitter.onError(new Throwable("status"));
                                                    }
                                                } catch (Exception e) {
                                                    emitter.onError(e);
                                                }
                                            }
                                            // The counter goes back to 0 after every response, so
                                            // the next upload starts counting from 0.
                                            uploadCount = 0;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call arg0, IOException arg1) {
                                        // A network failure also resets the counter and fails the
                                        // Flowable with the IOException.
                                        uploadCount++;
                                        Logger.log("上传失败:" + uploadCount);
                                        uploadCount = 0;
                                        emitter.onError(arg1);
                                    }
                                });
                            }
                        }, BackpressureStrategy.BUFFER);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The cache test is for null, so an empty stored value is cached too and is not read again
     * later.
     */
    public static String getFileUploadUrl(Context content) {
        if (fileUploadUrl == null) {
            fileUploadUrl = SharePrefUtil.getString(content, "file_up_url", "");
        }
        return fileUploadUrl;
    }

    /**
     * Looks the value up through the application context. It reads again while the cached token is
     * still empty, so a token stored later is picked up.
     */
    public static String getSchoolToken(Context content) {
        if (TextUtils.isEmpty(schoolToken)) {
            schoolToken = SharePrefUtil.getString(content.getApplicationContext(), "school_token", "");
        }
        return schoolToken;
    }

    /**
     * The screencap request hash is the MD5 of the current milliseconds followed by the class and
     * course id text, in lower-case hex. With time 5000, class "12" and course "3", the input is
     * "5000123". A null model gives a random UUID, and if MD5 is unavailable the result is the
     * decimal String.hashCode of the input.
     */
    private static String createScreencapHash(UploadLPVideoModel model) {
        String hash = "";
        if (model == null) {
            return UUID.randomUUID().toString();
        }
        long time = System.currentTimeMillis();
        String classId = model.getClass_id();
        String courseId = model.getCourse_id();
        String combine = time + classId + courseId;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(combine.getBytes());
            byte[] small = md.digest();
            String big = toHexString(small);
            hash = big;
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(combine.hashCode());
        }
        return hash;
    }

    /**
     * Unlike createScreencapHash, the ids are added to the time as numbers before hashing, so time
     * 5000, class 12 and course 3 give the input "5015". A null model and a missing MD5 are
     * handled the same way.
     */
    private static String createExerciseHash(UploadAnalysisModel model) {
        String hash = "";
        if (model == null) {
            return UUID.randomUUID().toString();
        }
        long time = System.currentTimeMillis();
        //时间戳与班级、课程 id 数值相加
        String combine = "" + (time + model.getClass_id() + model.getCourse_id());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(combine.getBytes());
            byte[] small = md.digest();
            String big = toHexString(small);
            hash = big;
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(combine.hashCode());
        }
        return hash;
    }

    /**
     * Uses the same scheme as createExerciseHash, applied to the BeiKe model's class and course
     * ids.
     */
    private static String createBeiKeHash(UploadBeiKeAnalysisModel model) {
        String hash = "";
        if (model == null) {
            return UUID.randomUUID().toString();
        }
        long time = System.currentTimeMillis();
        //时间戳与班级、课程 id 数值相加
        String combine = "" + (time + model.getClass_id() + model.getCourse_id());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(combine.getBytes());
            byte[] small = md.digest();
            String big = toHexString(small);
            hash = big;
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(combine.hashCode());
        }
        return hash;
    }

    /**
     * Hex.encodeHex gives two lower-case hex digits per byte, so a 16-byte MD5 digest becomes 32
     * characters.
     */
    private static String toHexString(byte[] small) {
        return new String(Hex.encodeHex(small));
    }

    /**
     * Posts the screencap model to teaching/resource/upload_lesson_screencap, with record_key
     * holding the url from uploadFiles. A server success gives the ws_ret state as text. A
     * failure, or any exception while building the request, ends the Single with an error.
     */
    public static Single<String> uploadScreencap(Context context, UploadLPVideoModel upModel) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    // The hash is stored in requestHash before the request is sent, and
                    // uploadScreencapModel later passes the stored value to onResult.
                    String hash = createScreencapHash(upModel);
                    requestHash = hash;
                    OkHttpRequest.Builder okHttpRequest = K12OkHttpUtils
                            .newRouterRequest(context, "teaching/resource/upload_lesson_screencap")
                            .addParams("title", upModel.getTitle())
                            .addParams("class_id", upModel.getClass_id() + "")
                            .addParams("course_id", upModel.getCourse_id() + "")
                            .addParams("create_time", upModel.getCreate_time())
                            .addParams("record_key", upModel.getKey())
                            .addParams("duration", upModel.getDuration())
                            .addParams("filesize", upModel.getFilesize() + "")
                            .addParams("complete_time", upModel.getComplete_time());
                    okHttpRequest.addParams("hash", hash);
                    // All three model requests send the k12av header with the value 1.1 and a hash
                    // parameter.
                    okHttpRequest.addHeader("k12av", "1.1");
                    okHttpRequest.build();
                    okHttpRequest.execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret result) {
                            handleResponse(result);
                        }

                        @Override
                        public void onFail(ws_ret ws_ret) {
                            // A failed call turns the server's message into the Throwable that
                            // reaches onError3.
                            Log.e("uploadtask", ws_ret.getMsg());
                            e.onError(new Throwable(ws_ret.getMsg()));
                        }

                        // Writing the result to the log file may throw. That is caught, so the
                        // Single still succeeds with the state text.
                        private void handleResponse(ws_ret ws_ret) {
                            try {
                                LogToFile.write("大屏录制上传结果", "state:" + ws_ret.getState() + " msg:" + ws_ret.getMsg(), "");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            e.onSuccess(ws_ret.getState() + "");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the BeiKe model to teaching/resource/upload_lesson. pic_json and question are sent as
     * JSON text, create_time goes from milliseconds to seconds (1500000 becomes 1500), and
     * student_ids lists the class's students. key is the archive url from uploadFiles, or the
     * empty string set while building when no archive was sent.
     */
    public static Single<String> uploadBeiKeLesson(Context content, UploadBeiKeAnalysisModel upModel) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    String hash = createBeiKeHash(upModel);
                    requestHash = hash;
                    //图片和是非题原始答案不上传
                    for (UploadBeiKeAnalysisModel.Question question : upModel.getQuestion()) {
                        for (UploadBeiKeAnalysisModel.Question.DetailsBean details : question.getDetails()) {
                            // Answers that are picture or archive names, or raw true, false, Y or
                            // N text, are blanked before serialization, while the converted "1"
                            // and "0" answers stay. This changes the model object itself.
                            if (details.getAnswer().contains(".zip") || details.getAnswer().contains(".jpg") || details.getAnswer().contains(".png") || details.getAnswer().equals("true") || details.getAnswer().equals("false") || details.getAnswer().equals("Y") || details.getAnswer().equals("N")) {
                                details.setAnswer("");
                            }
                        }
                    }
                    // Ids and times become text through string concatenation. version is fixed at
                    // v5, and complete_time is the current time in seconds.
                    OkHttpRequest.Builder okHttpRequest = K12OkHttpUtils
                            .newRouterRequest(content, "teaching/resource/upload_lesson")
                            .addParams("title", upModel.getTitle())
                            .addParams("class_id", upModel.getClass_id() + "")
                            .addParams("course_id", upModel.getCourse_id() + "")
                            .addParams("pic_json", CommUtils.getGson().toJson(upModel.getPic_json()))
                            .addParams("question", CommUtils.getGson().toJson(upModel.getQuestion()))
                            .addParams("create_time", upModel.getCreate_time() / 1000 + "")
                            .addParams("complete_time", (System.currentTimeMillis() / 1000) + "")
                            .addParams("student_ids", getStudentIds(upModel.getClass_id()))
                            .addParams("version", "v5")
                            .addParams("key", upModel.getKey());
                    okHttpRequest.addParams("hash", hash);
                    okHttpRequest.addHeader("k12av", "1.1");
                    okHttpRequest.build();
                    okHttpRequest.execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret result) {
                            handleResponse(result);
                        }

                        @Override
                        public void onFail(ws_ret ws_ret) {
                            Log.e("uploadtask", ws_ret.getMsg());
                            e.onError(new Throwable(ws_ret.getMsg()));
                        }

                        private void handleResponse(ws_ret ws_ret) {
                            try {
                                LogToFile.write("备课中心上传结果", "state:" + ws_ret.getState() + " msg:" + ws_ret.getMsg(), "");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            e.onSuccess(ws_ret.getState() + "");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Joins the Student_id of the class's students with commas, in the database's default order:
     * ids 7 and 9 give "7,9". With no students it returns an empty string.
     */
    private static String getStudentIds(int classId) {
        List<StudentDbModel> studentList = DbUtil.getStudentDbService()
                .queryBuilder()
                .where(StudentDbModelDao.Properties.Class_id.eq(classId))
                .where(StudentDbModelDao.Properties.Kid.notEq(0))
                .build().list();
        String students = "";
        if (studentList != null && studentList.size() != 0) {
            List<String> li = new ArrayList<>();
            for (StudentDbModel student : studentList) {
                li.add(student.getStudent_id() + "");
            }
            students = org.jsoup.helper.StringUtil.join(li, ",");
        }
        return students;
    }

    /**
     * Posts the exercise model to exercise/upload_lesson_exercise. json_ques and json_data are
     * sent as JSON text, together with pics, key, score_mode, question_pics, version v5 and
     * exist_stem.
     */
    public static Single<String> uploadExerciseLesson(Context content, UploadAnalysisModel upModel, int lesson_type) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    String hash = createExerciseHash(upModel);
                    requestHash = hash;
                    // exist_stem is "2" for lesson types 17 and 18 and "1" for every other type.
                    String exist_stem = "1";
                    if (lesson_type == 17 || lesson_type == 18) {
                        exist_stem = "2";
                    }
                    //图片和是非题原始答案不上传
                    for (UploadAnalysisModel.Json_data json_data : upModel.getJson_data()) {
                        for (UploadAnalysisModel.Json_data.DetailsBean details : json_data.getDetails()) {
                            // Picture and archive names and raw Y or N answers are blanked in the
                            // model itself before serialization. Type 2 answers spelled true,
                            // false, Y or N were already turned into 1 or 0 while building.
                            if (details.getAnswer().contains(".zip") || details.getAnswer().contains(".jpg") || details.getAnswer().contains(".png") || details.getAnswer().equals("Y") || details.getAnswer().equals("N")) {
                                details.setAnswer("");
                            }
                        }
                    }
                    // json_data is serialized after the blanking above, so it carries the cleaned
                    // answers.
                    OkHttpRequest.Builder okHttpRequest = K12OkHttpUtils
                            .newRouterRequest(content, "exercise/upload_lesson_exercise")
                            .addParams("name", upModel.getName())
                            .addParams("class_id", upModel.getClass_id() + "")
                            .addParams("course_id", upModel.getCourse_id() + "")
                            .addParams("pics", upModel.getPics())
                            .addParams("json_ques", CommUtils.getGson().toJson(upModel.getJson_ques()))
                            .addParams("json_data", CommUtils.getGson().toJson(upModel.getJson_data()))
                            .addParams("key", upModel.getKey())
                            .addParams("score_mode", upModel.getScore_mode() + "")
                            .addParams("question_pics", upModel.getQuestion_pics())
                            .addParams("version", "v5")
                            .addParams("exist_stem", exist_stem);

                    okHttpRequest.addParams("hash", hash);
                    okHttpRequest.addHeader("k12av", "1.1");
                    okHttpRequest.build();
                    okHttpRequest.execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret result) {
                            handleResponse(result);
                        }

                        @Override
                        public void onFail(ws_ret ws_ret) {
                            Log.e("uploadtask", ws_ret.getMsg());
                            e.onError(new Throwable(ws_ret.getMsg()));
                        }

                        private void handleResponse(ws_ret ws_ret) {
                            try {
                                LogToFile.write("课堂练习上传结果", "state:" + ws_ret.getState() + " msg:" + ws_ret.getMsg(), "");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            e.onSuccess(ws_ret.getState() + "");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
