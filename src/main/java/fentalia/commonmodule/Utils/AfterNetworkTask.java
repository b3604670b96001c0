/*
 * Runs one startup chain that refreshes what the app knows about the logged-in user. It first
 * reads the cached "user/info" response, rebuilds the class-course and course-resource lists, and
 * reports them. A network check then decides whether the chain goes on. Next come the activation
 * whitelist request, a fresh user-info request that updates the cache and the stored account, and
 * a class-student request whose result replaces the local student table. The steps share the two
 * lists, the networkSuccess flag and a singleton instance that is cleared when the chain ends or
 * the activity is destroyed.
 */
package fentalia.commonmodule.Utils;

import android.app.Activity;
import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.common.ApiUrl;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.ChatRoomIndexModel;
import fentalia.commonmodule.response.MainResourceModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.PcActivationModel;
import fentalia.commonmodule.response.StudentHashModel;
import fentalia.commonmodule.response.StudentModel;
import fentalia.commonmodule.response.UserAccountModel;
import fentalia.commonmodule.response.UserInfoModel;

/**
 * 依次加载缓存用户信息、激活信息、最新用户信息以及班级学生列表
 */
public class AfterNetworkTask implements PreferenceManager.OnActivityDestroyListener {

    /**
     * The listener is read at each callback, so one set after loadData still receives the later
     * steps; a null listener silently skips every callback.
     */
    public void setListener(IAfterNetworkListener listener) {
        this.listener = listener;
    }

    public IAfterNetworkListener listener;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; reset to
     * null on completion, on error and in onActivityDestroy, so the next getInstance binds a new
     * activity.
     */
    private static volatile AfterNetworkTask instance = null;

    /**
     * Weak so the long-lived singleton does not keep the activity alive; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Both lists are cleared and refilled in place by buildClassLists and passed to the listener
     * by reference, so a listener holding them sees later rebuilds.
     */
    private List<MainResourceModel> resourceList = new ArrayList<>();
    private List<ChatRoomIndexModel> chatRoomList = new ArrayList<>();

    public AfterNetworkTask(Activity context) {
        activityRef = new WeakReference<>(context);
    }

    /**
     * The activity argument is used only when no instance exists; later calls return the existing
     * task unchanged until the instance is reset.
     */
    public static AfterNetworkTask getInstance(Activity context) {
        if (instance == null) {
            synchronized (AfterNetworkTask.class) {
                if (instance == null) {
                    instance = new AfterNetworkTask(context);
                }
            }
        }
        return instance;
    }

    /**
     * True after the cached user info was read; passed to onUserInfoUpdated as simpleUpdate and
     * cleared when the chain completes.
     */
    private boolean networkSuccess;

    public AfterNetworkTask loadData() {

        // This first stage ends only through checkNetwork, whether or not the cache read
        // succeeded.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                // The cache read and buildClassLists run on the io scheduler; the result is
                // handled on the main thread.
                HttpCacheManager.getInstance().query("user/info")
                        .map(new Function() {
                            @Override
                            public Object apply(Object o) {
                                return applyUserInfo((UserInfoModel) o);
                            }

                            public UserInfoModel applyUserInfo(UserInfoModel model) {
                                // Lists are rebuilt before the result reaches onSuccess, so
                                // onCacheLoaded receives them already filled.
                                buildClassLists(model);
                                return model;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onSuccess(Object o) {
                                handleUserInfo((UserInfoModel) o);
                            }

                            public void handleUserInfo(UserInfoModel model) {
                                networkSuccess = true;
                                if (listener != null) {
                                    listener.onCacheLoaded(chatRoomList, resourceList, model);
                                }


                                // After the cached data is shown, the network check decides
                                // whether the remote steps run; no network errors the chain into
                                // the final onError.
                                checkNetwork(emitter);

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failed cache read is reported but does not stop the chain; the
                                // network check still runs. If that check also fails, onLoadFailed
                                // is called a second time from the final observer.
                                networkSuccess = false;
                                if (listener != null) {
                                    listener.onLoadFailed(throwable.getMessage());
                                }
                                checkNetwork(emitter);
                            }
                        });
            }
        })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        // Every stage emits a single true, so the incoming value only triggers the
                        // next request and is otherwise ignored.
                        return requestActivation((Boolean)o);
                    }

                    public ObservableSource<Boolean> requestActivation(final Boolean networkstatus) {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {

                            @Override
                            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                                // The activation data is saved only from onSuccess; onFail does
                                // nothing.
                                new OkHttpRequest.Builder().url(ApiUrl.whitelistUrl).get(new NormalCallBack<BaseModel<PcActivationModel>>() {

                                    @Override
                                    public void onSuccess(BaseModel<PcActivationModel> result) {
                                        saveActivation(result);
                                    }

                                    @Override
                                    public void onFail(ws_ret wsRet) {

                                    }

                                    public void saveActivation(BaseModel<PcActivationModel> model) {
                                        RegionInfo.getInstance().saveActivationModel(activityRef.get(), model.getData());

                                    }

                                    // The next stage is started from onAfter, not onSuccess, so it
                                    // does not depend on whether activation was saved.
                                    @Override
                                    public void onAfter() {
                                        emitter.onNext(true);
                                        emitter.onComplete();
                                    }
                                });
                            }
                        });
                    }
                })
                /*新用户信息*/
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return requestUserInfo((Boolean)o);
                    }

                    public ObservableSource<Boolean> requestUserInfo(final Boolean networkStatus) {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {

                            @Override
                            public void subscribe(final ObservableEmitter<Boolean> emitter) {

                                // Fetches fresh user info from the network, with the same
                                // "user/info" key that the cache stage reads.
                                K12OkHttpUtils.newRouterRawRequest(activityRef.get(), "user/info")
                                        .addHeader("k12av", "1.1")
                                        .execute(new NormalCallBack<BaseModel<UserInfoModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<UserInfoModel> result) {
                                        handleUserInfoResponse(result);
                                    }

                                    @Override
                                    public void onAfter() {
                                        emitter.onNext(true);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFail(ws_ret fail) {

                                    }

                                    // If the response or its data is null, the lists, cache and
                                    // account stay unchanged and no update is reported, but
                                    // onAfter still moves the chain on.
                                    public void handleUserInfoResponse(BaseModel<UserInfoModel> model) {
                                        if (model != null && model.getData() != null) {
                                            UserInfoModel userModel = model.getData();
                                            buildClassLists(userModel);

                                            // Subscribed without an observer, so the cache write
                                            // runs on its own and its outcome is not checked.
                                            HttpCacheManager.getInstance().save("user/info", userModel, null).subscribe();

                                            // Every saved account whose kid matches the logged-in
                                            // account's kid gets the new name, avatar and sex, and
                                            // is saved again.
                                            List<UserAccountModel> accountModels = UserInfoUtils.getInstance().getAccountList(activityRef.get());
                                            for (int i = 0; i < accountModels.size(); i++) {
                                                if (accountModels.get(i).getKid().equals(UserInfoUtils.getInstance().getLoginedAccount(activityRef.get()).getKid())) {
                                                    accountModels.get(i).setLoginId(userModel.getName());
                                                    accountModels.get(i).setUserIcon(userModel.getAvatar());
                                                    accountModels.get(i).setSex(userModel.getSex());
                                                    UserInfoUtils.getInstance().saveAccount(activityRef.get(), accountModels.get(i));
                                                }
                                            }
                                            if (listener != null) {
                                                // simpleUpdate is true only if the cached copy had
                                                // been read successfully earlier in this run.
                                                listener.onUserInfoUpdated(chatRoomList, resourceList, userModel, networkSuccess);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                /*请求学生列表*/
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return requestClassStudents((Boolean)o);
                    }

                    public ObservableSource<Boolean> requestClassStudents(final Boolean networkstatus) {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                                // chatRoomList holds one entry per class-course pair, so class ids
                                // repeat; only the first of each is kept. Example: entries with
                                // class ids 5, 5, 8 produce the JSON for [5, 8].
                                List<StudentHashModel> hashModels = new ArrayList<>();
                                String params;
                                if (chatRoomList != null && chatRoomList.size() > 0) {
                                    for (int i = 0; i < chatRoomList.size(); i++) {
                                        int id = chatRoomList.get(i).getId();
                                        if (!containsStudent(hashModels, id)) {
                                            hashModels.add(new StudentHashModel(id));
                                        }
                                    }
                                    params = OkHttpTask.getInstance().getmGson().toJson(hashModels);
                                } else {
                                    // With no classes, an empty JSON array is still sent so the
                                    // request is made.
                                    params = "[]";
                                }
                                K12OkHttpUtils.newRouterRawRequest(activityRef.get(), "public/class_student")
                                        .addHeader("k12av", "1.1")
                                        .addParams("class_data", params).build().execute(new NormalCallBack<BaseModel<StudentModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<StudentModel> result) {
                                        handleStudentResponse(result);

                                    }

                                    // Unlike the earlier stages, onAfter does not emit here; the
                                    // chain moves on only from onSuccess or fails from onFail.
                                    @Override
                                    public void onAfter() {
                                        super.onAfter();
                                    }

                                    // A failure, or a no-data reply routed here, errors the whole
                                    // chain into the final onError.
                                    @Override
                                    public void onFail(ws_ret fail) {
                                        emitter.onError(new Throwable(fail.getMsg()));
                                    }

                                    @Override
                                    public void onNoData(ws_ret nodata) {
                                        onFail(nodata);
                                    }

                                    public void handleStudentResponse(BaseModel<StudentModel> baseModel) {
                                        /*保存到数据库*/
                                        try {
                                            // An empty class list completes without touching the
                                            // database, so the previously stored students remain.
                                            if (baseModel.getData() == null
                                                    || baseModel.getData().getClassX() == null
                                                    || baseModel.getData().getClassX().size() == 0) {
                                                emitter.onNext(true);
                                                emitter.onComplete();
                                            } else {
                                                saveStudents(baseModel.getData());
                                                emitter.onNext(true);
                                                emitter.onComplete();
                                            }
                                        } catch (Exception e) {
                                            emitter.onError(e);
                                        }

                                    }
                                });
                            }
                        });
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Boolean)o);
                    }

                    public void handleResult(Boolean result) {


                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (listener != null) {
                            listener.onLoadFailed(throwable.getMessage());
                        }
                        // Clearing the instance lets the next getInstance call start a fresh task
                        // after a failure.
                        instance = null;
                    }

                    @Override
                    public void onComplete() {
                        // Completion clears the flag and the singleton, so a later run starts from
                        // its default state.
                        networkSuccess = false;
                        instance = null;
                    }
                });
        // Returns the static instance, not necessarily this object.
        return instance;
    }


    /**
     * The emitter completes on a positive check; otherwise it errors with a "no network" message
     * (无网络), which the final observer passes to onLoadFailed.
     */
    private void checkNetwork(ObservableEmitter<Boolean> emitter) {
        CommUtils.getInstance().checkNetworkAvailable(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean innet) {
                if (innet) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("无网络"));
                }
            }
        });
    }

    /**
     * Saves the user info, then rebuilds both lists from scratch: one ChatRoomIndexModel per
     * class-course pair, and one MainResourceModel per distinct normalized course id, sorted by
     * id.
     */
    private void buildClassLists(UserInfoModel userModel) {
        UserInfoUtils.getInstance().saveUserInfo(activityRef.get(), userModel);
        chatRoomList.clear();
        resourceList.clear();
        SparseArray<String> courseIds = new SparseArray<>();
        for (int i = 0; i < userModel.getClassX().size(); i++) {
            for (int j = 0; j < userModel.getClassX().get(i).getCourse().size(); j++) {
                int courseId = userModel.getClassX().get(i).getCourse().get(j).getId();
                String name = userModel.getClassX().get(i).getCourse().get(j).getName();
                String courseName = name;
                // For course ids below 41 only the text before the first "(" is kept. Example:
                // "Math(A)" becomes "Math"; a name with no "(" stays whole.
                if (courseId < 41) {
                	String[] strs=name.split("\\(");
                    courseName = strs[0];
                }
                // The normalized id string must parse as an int. The first name seen for each
                // normalized id wins, so two courses mapping to the same id give one resource
                // entry.
                int newId = Integer.valueOf(IDGenerateUtils.normalizedGradeString(courseId));
                if (courseIds.get(newId) == null) {
                    courseIds.append(newId, courseName);
                }
                // Chat room entries keep the raw course id and the full name, not the normalized
                // or shortened forms.
                chatRoomList.add(new ChatRoomIndexModel(userModel.getClassX().get(i).getId(),
                        userModel.getClassX().get(i).getName(),
                        userModel.getClassX().get(i).getGrade_name(),
                        courseId,
                        name,
                        userModel.getClassX().get(i).getGrade_id()));
            }

        }
        for (int k = 0; k < courseIds.size(); k++) {
            resourceList.add(new MainResourceModel(courseIds.keyAt(k), courseIds.valueAt(k)));
        }
        // Orders resources by ascending course_id. Example: ids 7, 3 become 3, 7.
        Collections.sort(resourceList, new Comparator<MainResourceModel>() {

            @Override
            public int compare(MainResourceModel lhs, MainResourceModel rhs) {
                if (lhs.getCourse_id() > rhs.getCourse_id()) {
                    return 1;
                } else if (lhs.getCourse_id() == rhs.getCourse_id()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });


    }

    /**
     * Linear scan; a null or empty list returns false.
     */
    private boolean containsStudent(List<StudentHashModel> models, int id) {
        if (models == null || models.size() == 0) {
            return false;
        }
        for (int i = 0; i < models.size(); i++) {
            if (id == models.get(i).getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes all stored students first, so the table then holds only the classes in this
     * response. Ids run from 1 across all classes. Example: class A with sequence numbers "00",
     * "01", "02" and class B with "01" gives ids 1, 2 and 3, because "00" entries are skipped.
     */
    private void saveStudents(StudentModel studentModel) {
        DbUtil.getStudentDbService().deleteAll();
        List<StudentDbModel> dbModels = new ArrayList<>();
        long count = 0;
        for (int i = 0; i < studentModel.getClassX().size(); i++) {
            int classId = studentModel.getClassX().get(i).getId();
            for (int k = 0; k < studentModel.getClassX().get(i).getStudent().size(); k++) {
                StudentModel.ClassBean.StudentBean studentBean = studentModel.getClassX().get(i).getStudent().get(k);
                if(!"00".equals(studentBean.getSequence_no())) {
                    StudentDbModel studentDbModel = new StudentDbModel();
                    // Numeric ids are stored as strings by concatenating them with an empty
                    // string.
                    studentDbModel.setClass_id(classId + "");
                    studentDbModel.setId(++count);
                    studentDbModel.setDevice_sn(studentBean.getDevice_sn());
                    studentDbModel.setSequence_no(studentBean.getSequence_no());
                    studentDbModel.setUser_id(studentBean.getUser_id() + "");
                    studentDbModel.setName(studentBean.getName());
                    studentDbModel.setStudent_id(studentBean.getId() + "");
                    studentDbModel.setKid(studentBean.getKid());
                    studentDbModel.setWacom_sn(studentBean.getWacom_sn());
                    dbModels.add(studentDbModel);
                }
            }

        }
        DbUtil.getStudentDbService().saveOrUpdate(dbModels);
    }

    /**
     * Called as a PreferenceManager activity-destroy listener; clearing the singleton stops a
     * later getInstance from reusing a task tied to the destroyed activity.
     */
    @Override
    public void onActivityDestroy() {
        instance = null;
    }

    /**
     * onCacheLoaded follows the cache read, onUserInfoUpdated follows a non-empty network refresh,
     * and onLoadFailed covers a cache error and any error that ends the chain.
     */
    public interface IAfterNetworkListener {
        void onCacheLoaded(List<ChatRoomIndexModel> chatRoomList, List<MainResourceModel> resourceList, UserInfoModel userInfoModel);

        void onLoadFailed(String errorMsg);

        void onUserInfoUpdated(List<ChatRoomIndexModel> chatRoomList, List<MainResourceModel> resourceList, UserInfoModel userInfoModel, boolean simpleUpdate);
    }
}
