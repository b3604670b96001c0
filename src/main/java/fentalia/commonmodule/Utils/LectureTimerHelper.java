/*
 * Tracks a teacher's lessons in shared preferences, under keys prefixed with the logged-in
 * account's kid, and uploads them to get rankings. startClass archives any unfinished lesson into
 * the current_class_rank list, stores a new in-progress record and starts a timer; each time the
 * timer finishes, it refreshes the record's end time. stopClass stamps the end time, archives the
 * record and cancels the timer. loadRanking reports the cached ranking and then uploads the
 * archived lessons, adding the in-progress one when no timer is running. It then stores the
 * returned ranking and clears the uploaded data. saveLectureLog writes the archived list to a log
 * file.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.DownloadRankingModel;
import fentalia.commonmodule.response.GradeStudentModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.UploadRankingModel;

public class LectureTimerHelper {
    /**
     * Volatile for the double-checked locking in getInstance; archiveClass resets it to null, so
     * the next getInstance builds a fresh helper.
     */
    private static volatile LectureTimerHelper instance = null;
    private List<UploadRankingModel.DetailsBean> details = new ArrayList<>();
    private Context context;
    /**
     * Read from preferences at the start of loadRanking and reused as the callback value when the
     * upload fails.
     */
    private DownloadRankingModel lastRanking = null;
    /**
     * Non-null only while a lesson runs; loadRanking and its result handler check it to decide
     * whether the stored in-progress lesson is finished, so it can be uploaded and cleared.
     */
    private RxTimerManager timer;

    public LectureTimerHelper(Context context) {
        // The singleton keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call, or on the first call after archiveClass reset
     * the instance; later calls ignore it.
     */
    public static LectureTimerHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LectureTimerHelper.class) {
                if (instance == null) {
                    instance = new LectureTimerHelper(context);
                }
            }
        }
        return instance;
    }

    //开始上课
    public void startClass(int classId, int courseId) {
        //保存上一节课数据
        UploadRankingModel lastRank = getCurrentTeach();
        // A leftover in-progress record means the previous lesson was never stopped; it is
        // archived with the last end time it received and then replaced.
        if (lastRank != null) {
            List<UploadRankingModel> list = getCurrentClassRanks();
            if (list == null) list = new ArrayList<>();
            list.add(lastRank);
            clearCurrentTeach();
            SharePrefUtil.putObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "current_class_rank", list);
        }

        //开始新一节课并保存
        UploadRankingModel newRank = new UploadRankingModel();
        // Grade is 0 when the class id is not found in the cached grade list.
        newRank.setGrade_id(getGradeId(classId));
        newRank.setClass_id(classId);
        newRank.setCourse_id(courseId);
        newRank.setStart_time(getCurrentTimeString());
        // Start and end begin equal; each timer finish moves the end time forward.
        newRank.setEnd_time(getCurrentEndTime());
        newRank.setDetails(new ArrayList<UploadRankingModel.DetailsBean>());
        saveCurrentTeach(newRank);
        startTimer(10);
    }

    /**
     * 启动定时器
     **/
    private void startTimer(final int interval) {
        // Cancels the previous timer so at most one is held in the field, including when onFinish
        // re-enters this method.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new RxTimerManager(interval, true);
        timer.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String time) {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFinish() {
                //时间结束后就往当前队列保存数据并且重新开启一个定时器
                UploadRankingModel currentClass = getCurrentTeach();
                // If the record is gone, a null record is still passed to saveCurrentTeach.
                if (currentClass != null)
                    currentClass.setEnd_time(getCurrentEndTime());
                saveCurrentTeach(currentClass);
                // Restarting with the same interval keeps refreshing the stored end time until
                // stopClass cancels the timer.
                startTimer(interval);
            }
        });
    }

    //下课
    public void stopClass() {
        //数据归档
        UploadRankingModel currentClass = getCurrentTeach();
        if (currentClass != null) {
            currentClass.setEnd_time(getCurrentEndTime());
            // archiveClass also resets the singleton, but this object keeps its own timer
            // reference, so the cancel below still reaches it.
            archiveClass(currentClass);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 通过class_id反过来查找grade
     **/
    private int getGradeId(int class_id) {
        int grade_id = 0;
        GradeStudentModel gradeStudentModel = UserInfoUtils.getInstance().getGradeStudent(context);
        if (gradeStudentModel != null && gradeStudentModel.getGrade_list() != null && !gradeStudentModel.getGrade_list().isEmpty()) {
            // The break leaves only the inner loop, so a later grade that lists the same class id
            // overwrites the result.
            for (GradeStudentModel.GradeListBean gradeListBean : gradeStudentModel.getGrade_list()) {
                for (GradeStudentModel.GradeListBean.ClassListBean classListBean : gradeListBean.getClass_list()) {
                    if (class_id == classListBean.getClass_id()) {
                        grade_id = gradeListBean.getGrade_id();
                        break;
                    }
                }
            }
        }
        return grade_id;
    }

    //归档
    private void archiveClass(UploadRankingModel currentTeach) {
        List<UploadRankingModel> list = getCurrentClassRanks();
        if (list == null) list = new ArrayList<>();
        list.add(currentTeach);
        SharePrefUtil.putObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "current_class_rank", list);
        clearCurrentTeach();
        // The next getInstance creates a helper with no timer and no cached lastRanking.
        instance = null;
    }

    //保存当前上课信息
    private void saveCurrentTeach(UploadRankingModel currentClass) {
        SharePrefUtil.putObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "CURRENT_TEACH_COUNT", currentClass);
    }

    //获取当前上课信息
    private UploadRankingModel getCurrentTeach() {
        // Returns null without reading preferences when the account's kid is empty.
        return TextUtils.isEmpty(UserInfoUtils.getInstance().getLoginedAccount(context).getKid()) ? null : (UploadRankingModel) SharePrefUtil.getObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "CURRENT_TEACH_COUNT");
    }

    //清除当前上课情况数据
    private void clearCurrentTeach() {
        if (UserInfoUtils.getInstance().getLoginedAccount(context) != null && !TextUtils.isEmpty(UserInfoUtils.getInstance().getLoginedAccount(context).getKid())) {
            SharePrefUtil.remove2(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "CURRENT_TEACH_COUNT");
        }
    }

    //完整课程数据列表
    public List<UploadRankingModel> getCurrentClassRanks() {
        // Unchecked cast; null when nothing is archived, or after onUploadSuccess has removed the
        // list.
        return (List<UploadRankingModel>) SharePrefUtil.getObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "current_class_rank");
    }

    /**
     * Removing the archived list once the server has it keeps the same lessons from being uploaded
     * again.
     */
    public void onUploadSuccess() {
        Logger.log("upload_success");
        if (UserInfoUtils.getInstance().getLoginedAccount(context) != null && !TextUtils.isEmpty(UserInfoUtils.getInstance().getLoginedAccount(context).getKid())) {
            SharePrefUtil.remove2(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "current_class_rank");
        }
    }

    public void saveLastRank(DownloadRankingModel ranking) {
        if (UserInfoUtils.getInstance().getLoginedAccount(context) != null && !TextUtils.isEmpty(UserInfoUtils.getInstance().getLoginedAccount(context).getKid())) {
            SharePrefUtil.putObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid() + "last_rank_data", ranking);
        }
    }

    public DownloadRankingModel getLastRank() {
        return (DownloadRankingModel) SharePrefUtil.getObject(context, UserInfoUtils.getInstance().getLoginedAccount(context).getKid()
                + "last_rank_data");
    }

    //将课程数据追加写入日志目录下的文件，文件过多时先清空目录
    public Single<Boolean> saveLectureLog() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                BufferedWriter bufferedWriter = null;
                try {
                    // More than 100 entries in the log directory triggers a wipe of its files
                    // before writing.
                    if (countFiles(FileHelper.getInstance().getLectureLogDir()) > 100) {
                        deleteRecursive(FileHelper.getInstance().getLectureLogDir());
                    }
                    // The name uses the current time to the second, and the file is opened in
                    // append mode, so two saves in the same second go to one file.
                    String path = FileHelper.getInstance().getLectureLogDir().getPath() + "/" + formatTimestamp(System.currentTimeMillis()) + ".txt";

                    List<UploadRankingModel> oldRanks = getCurrentClassRanks();
                    // Nothing archived still counts as success, and no file is created.
                    if (oldRanks == null) {
                        emitter.onSuccess(true);
                    } else {
                        String evaluateJson = Utils.getGson().toJson(oldRanks);
                        FileOutputStream fos = new FileOutputStream(path, true);
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
                        bufferedWriter.write(evaluateJson);
                        emitter.onSuccess(true);
                    }

                } catch (Exception e) {
                    // Every failure is reported as false rather than as an error, so subscribers
                    // never receive onError.
                    e.printStackTrace();
                    emitter.onSuccess(false);
                } finally {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Recurses into directories but deletes only entries that are not directories, so the
        // directory tree remains, empty.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]);
            }
        } else if (fileOrDirectory.exists()) {
            fileOrDirectory.delete();
        }
    }

    private int countFiles(File fileOrDirectory) {
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            // Counts direct entries, files and subdirectories alike, without recursing.
            return fileOrDirectory.listFiles().length;
        }
        return 0;
    }

    /**
     * Example: 125 gives {"2","5"}; the values are not zero-padded.
     */
    public String[] toMinutesAndSeconds(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        return new String[]{String.valueOf(minute), String.valueOf(second)};
    }

    public String formatTimestamp(long rawTimestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestampString = String.valueOf(rawTimestamp);
        // Exactly 13 digits is read as milliseconds; any other length is taken as seconds and
        // multiplied by 1000, as with a 10-digit value.
        if (timestampString.length() == 13) {
            return sdf.format(new Date(rawTimestamp));
        } else {
            return sdf.format(new Date(rawTimestamp * 1000L));
        }
    }

    private String getCurrentTimeString() {
        return formatTimestamp(System.currentTimeMillis());
    }

    private String getCurrentEndTime() {
        return formatTimestamp(System.currentTimeMillis());
    }


    /**
     * Can fire twice per loadRanking call: once synchronously with the cached ranking, and again
     * on the main thread with the upload result.
     */
    public interface LectureListener {
        void onLoaded(DownloadRankingModel model);
    }

    //先回调缓存的排名，再上传课程数据并获取最新排名
    public LectureTimerHelper loadRanking(final LectureListener listener) {
        try {
            // Delivered at once so the caller has data before the network call; a failure to read
            // it is only logged.
            lastRanking = getLastRank();
            if (lastRanking != null && listener != null)
                listener.onLoaded(lastRanking);
        } catch (Exception ig) {
            ig.printStackTrace();
        }

        Observable.create(new ObservableOnSubscribe<DownloadRankingModel>() {
            @Override
            public void subscribe(final ObservableEmitter<DownloadRankingModel> emitter) {
                try {
                    List<UploadRankingModel> oldRanks = getCurrentClassRanks();
                    String json = "";
                    // The stored in-progress lesson is sent only when this helper has no running
                    // timer, because a live lesson is still changing.
                    UploadRankingModel currentRank = timer == null ? getCurrentTeach() : null;
                    if (currentRank == null) {
                        // With nothing to send, lesson_data is an empty string, and the request is
                        // still made to fetch the ranking.
                        if (oldRanks == null || oldRanks.isEmpty()) json = "";
                        else json = Utils.getGson().toJson(oldRanks);
                    } else {
                        if (oldRanks == null) {
                            oldRanks = new ArrayList<>();
                        }
                        oldRanks.add(currentRank);
                        json = Utils.getGson().toJson(oldRanks);
                    }
                    // The emitter is finished from the HTTP callbacks rather than from subscribe
                    // itself.
                    K12OkHttpUtils.newRouterRequest(context, "public/upload_statistics")

                            .addHeader("k12av", "1.1")
                            .addParams("teacher_id", "" + UserInfoUtils.getInstance().getLoginedAccount(context).getUserInfoModel().getTeacher_id())
                            .addParams("lesson_data", json)
                            .execute(new NormalCallBack<BaseModel<DownloadRankingModel>>() {
                                @Override
                                public void onSuccess(BaseModel<DownloadRankingModel> response) {
                                    handleResponse(response);
                                }

                                @Override
                                public void onFail(ws_ret rep) {
                                    // Any failure, including onNoData and a response without data,
                                    // becomes an error, which the observer answers with the cached
                                    // ranking.
                                    emitter.onError(new Throwable());
                                }

                                public void handleResponse(BaseModel<DownloadRankingModel> responseModel) {
                                    if (responseModel != null && responseModel.getData() != null) {
                                        emitter.onNext(responseModel.getData());
                                        emitter.onComplete();
                                    } else {
                                        emitter.onError(new Throwable());
                                    }
                                }

                                @Override
                                public void onNoData(ws_ret rep) {
                                    onFail(rep);
                                }
                            });
                } catch (Exception ig) {
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DownloadRankingModel>() {
            @Override
            public void onNext(DownloadRankingModel downloadRankingModel) {
                handleResult(downloadRankingModel);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            public void handleResult(DownloadRankingModel downloadRankingModel) {
                // Stores the new ranking and drops the uploaded archive; it clears the in-progress
                // lesson only when no timer runs, because only then was it part of the upload.
                saveLastRank(downloadRankingModel);
                onUploadSuccess();
                if (timer == null) clearCurrentTeach();
                if (listener != null) listener.onLoaded(downloadRankingModel);
            }

            @Override
            public void onError(Throwable e) {
                // lastRanking may be null here, so listeners must accept null.
                if (listener != null) listener.onLoaded(lastRanking);
            }

            @Override
            public void onComplete() {

            }
        });
        // Returns the static field rather than this; it is null if archiveClass has run since the
        // helper was created.
        return instance;
    }
}
