/*
 * Logs a user into the account service and a school identity, stores the resulting account, then
 * optionally loads and caches the user's profile and course lists, reporting the outcome through
 * LoginCallBack. loginByAccount chains three requests: the credential login fills token, kid and
 * URL fields, the relation list picks the school identity, and the school login obtains a school
 * token. loginBySchool runs only that last step for an identity the caller chose. Both call
 * saveLoginAccount when they finish, then either initUserInfo or the success callback.
 * getRegionList is a separate static stream that builds the selectable region list.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.util.SparseArray;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.ChatRoomIndexModel;
import fentalia.commonmodule.response.MainResourceModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.RegionListModel;
import fentalia.commonmodule.response.RegionModel;
import fentalia.commonmodule.response.RelationModel;
import fentalia.commonmodule.response.User;
import fentalia.commonmodule.response.UserAccountModel;
import fentalia.commonmodule.response.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateful helper: each login step writes its results into instance fields that later steps read,
 * so one instance should carry a whole login.
 */
public class LoginHelper {


    /**
     * Used for every request, for network checks and for the UserInfoUtils and RegionInfo storage
     * calls.
     */
    private Context context;
    /**
     * phone through webViewHost and cloudDomain, fileUrl, previewUrl, fileUpUrl and pdfUrl are
     * filled only from the account-login response and are copied into the saved account by
     * saveLoginAccount.
     */
    private String phone;
    private String email;
    /**
     * Member token from the account login; it is sent as the k12token header on the relation-list
     * and school-login requests.
     */
    private String token;
    private String kid;
    private String nickName;
    private String fileUrl;
    private String previewUrl;
    private String todDomain;
    private String webViewHost;
    private String cloudDomain;
    /**
     * userId, schoolCode, schoolName and relationToken describe the chosen school identity;
     * loginBySchool takes them as arguments, and loginByAccount takes them from the single
     * relation entry.
     */
    private String userId;
    private String schoolCode;
    private String schoolName;
    /**
     * Held only so saveLoginAccount can store them in the account record.
     */
    private String loginId;
    private String password;
    private String relationToken;
    /**
     * Token returned by school/identity/login; it is also written into relationListEntity, which
     * is the copy that reaches storage.
     */
    private String schoolToken;
    private String fileUpUrl;
    private String pdfUrl;
    /**
     * Every call on it is null-checked, so leaving it unset only drops the notifications.
     */
    private LoginCallBack callBack;
    /**
     * Replaced by the relation-list response and saved whole with the account, so a caller
     * handling onChoose can read the identities to choose from.
     */
    public RelationModel relationModel = new RelationModel();
    private RelationModel.RelationListEntity relationListEntity;
    /**
     * Rebuilt by saveClassCourses on each profile load: distinct course entries ordered by course
     * id.
     */
    private List<MainResourceModel> mainResources = new ArrayList<>();
    /**
     * Rebuilt by saveClassCourses: one entry for each class and course pair.
     */
    private List<ChatRoomIndexModel> chatRoomIndexes = new ArrayList<>();

    /**
     * Set this before starting a login, because results are delivered only through this callback.
     */
    public void setCallBack(LoginCallBack callBack) {
        this.callBack = callBack;
    }

    public LoginHelper(Context context) {
        this.context = context;
    }


    /**
     * 使用学校登录
     */
    public void loginBySchool(final boolean isSaveLoginAccount, RelationModel.RelationListEntity relationList, String todDomain, final String userId, String relationToken, final String schoolCode, String schoolName) {
        // Fields this method does not set, such as token, kid and the URLs, keep the values left
        // by an earlier loginByAccount on this instance, and saveLoginAccount stores them too. The
        // token header therefore only carries a value after loginByAccount has run here.
        this.relationListEntity = relationList;
        this.todDomain = todDomain;
        this.userId = userId;
        this.schoolCode = schoolCode;
        this.schoolName = schoolName;
        this.relationToken = relationToken;
        // The request is built in subscribe, so nothing is sent until the subscribe call at the
        // end of the chain.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // Type 2 and the fixed header values are identical to the school login inside
                // loginByAccount.
                K12OkHttpUtils.newRouterHeaderRequest(context, "school/identity/login").tag(this).addHeader("k12av", "1.1").addHeader("k12token", token).addHeader("k12code", "cloud").addParams("user_id", userId).addParams("school_code", schoolCode).addParams("type", "2").build().execute(new NormalCallBack<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        BaseModel<Object> result = response;
                        JSONObject json = null;
                        try {
                            // The data is turned back into text and parsed, so a response without
                            // school_token ends in a JSONException, which is passed on as an
                            // error.
                            json = new JSONObject(result.getData().toString());
                            schoolToken = json.getString("school_token");
                            // Mutates the entity the caller passed in. That entity is the one
                            // saveLoginAccount persists, so the new school token reaches storage
                            // this way.
                            relationListEntity.setSchool_token(schoolToken);
                            emitter.onNext("USER_LOGIN");
                            emitter.onComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }

                    }

                    @Override
                    public void onFail(ws_ret result) {
                        emitter.onError(new RuntimeException(result.getMsg()));
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onNext(String s) {
                handleResult(s);
            }

            private void handleResult(String s) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            // Any request or parse failure reaches the caller as onError2 with the exception
            // message; nothing is saved in that case.
            @Override
            public void onError(Throwable e) {
                if (callBack != null)
                    callBack.onError2(e.getMessage());
            }

            // Runs only after the school login emits and completes, so the stored account always
            // has the new school token.
            @Override
            public void onComplete() {
                // The account is saved before the profile load, because initUserInfo's account
                // sync reads the logged-in account that saveLoginAccount just set.
                saveLoginAccount();
                if (isSaveLoginAccount) {
                    initUserInfo();
                } else {
                    if (callBack != null)
                        callBack.onSuccess2();
                }
            }
        });
    }


    /**
     * 账号登录 有些情况下需要跳转到人员选择页
     *
     * @param loginId            登录名
     * @param password           密码
     */
    public void loginByAccount(final boolean isSaveLoginAccount, final String loginId, final String password) {
        // Three requests in sequence through flatMap: credential login, relation list, school
        // login. Each stage is created only after the previous one completes, so later stages see
        // the fields the earlier ones wrote. An error at any stage skips the remaining stages.
        this.loginId = loginId;
        this.password = password;
        //用户登录
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // Sends the username and password fields as given; the response data is
                // deserialised into User.
                K12OkHttpUtils.newRouterHeaderRequest(context, "cloud/member/login_rsa").addParams("username", loginId).addParams("password", password).addHeader("k12av", "1.1").addHeader("k12code", "cloud").build().execute(new NormalCallBack<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> response) {
                        handleUserResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        emitter.onError(new RuntimeException(result.getMsg()));
                    }

                    // Copies the user fields into the instance before emitting, because the next
                    // stage reads kid and token from these fields rather than from the emitted
                    // string.
                    private void handleUserResponse(BaseModel<User> response) {
                        User user = response.getData();
                        //用户信息，存入本地数据
                        phone = user.getMobile();
                        email = user.getEmail();
                        kid = user.getKid();
                        token = user.getToken();

                        fileUrl = user.getFile();
                        nickName = user.getNick_name();
                        previewUrl = user.getPreview_url();
                        pdfUrl = user.getPdf_url();
                        fileUpUrl = user.getFile_up();
                        todDomain = user.getTod_domain();
                        cloudDomain = user.getCloud_domain();
                        webViewHost = user.getWebview();
                        emitter.onNext("LOGIN");
                        emitter.onComplete();
                    }
                });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String status) {
                // The emitted status string is ignored; the stage depends only on the kid and
                // token fields.
                return fetchRelations(status);
            }

            private Observable<String> fetchRelations(final String status) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        // user_type is sent as "1"; the k12token header needs the token just set
                        // by the credential login.
                        K12OkHttpUtils.newRouterGetRequest(context, "cloud/index_relation_list").tag(this).addParams("kid", kid).addParams("user_type", String.valueOf(1)).addHeader("k12token", token).addHeader("k12code", "cloud").addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<RelationModel>>() {
                            @Override
                            public void onSuccess(BaseModel<RelationModel> response) {
                                handleRelations(response);
                            }

                            @Override
                            public void onFail(ws_ret result) {
                                emitter.onError(new RuntimeException(result.getMsg()));
                            }

                            @Override
                            public void onNoData(ws_ret result) {
                                // Both an empty-data reply and a failure stop the chain with the
                                // server message.
                                emitter.onError(new RuntimeException(result.getMsg()));
                            }

                            private void handleRelations(BaseModel<RelationModel> response) {
                                Logger.log("response = " + response.getData().toString());
                                // The whole model is kept with kid and nickname attached, so it
                                // can be saved or shown for selection.
                                relationModel = response.getData();
                                relationModel.setKid(kid);
                                relationModel.setUserName(nickName);
                                // More than one identity: the caller is told to choose through
                                // onChoose, and the chain is stopped with an error whose message
                                // is "Choose". The final observer recognises that message and does
                                // not report it as a failure. The caller is then expected to
                                // continue with loginBySchool.
                                if (relationModel.getList().size() > 1) {
                                    if (callBack != null)
                                        callBack.onChoose();
                                    emitter.onError(new Throwable("Choose"));
                                } else if (relationModel.getList().isEmpty()) {
                                    // No identities ends the login with the message 暂无数据 passed to
                                    // onError2.
                                    emitter.onError(new RuntimeException("暂无数据"));
                                } else {
                                    // Exactly one identity: it is used without asking, and its
                                    // fields feed the school login and the saved account.
                                    relationListEntity = response.getData().getList().get(0);
                                    userId = response.getData().getList().get(0).getUser_id();
                                    // The school token from the relation list becomes
                                    // relationToken; the school-login response later overwrites
                                    // the entity's school token but leaves this field unchanged.
                                    relationToken = response.getData().getList().get(0).getSchool_token();
                                    schoolCode = response.getData().getList().get(0).getSchool_code();
                                    schoolName = response.getData().getList().get(0).getSchool_name();
                                    emitter.onNext("RELATION");
                                    emitter.onComplete();
                                }

                            }
                        });

                    }
                });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String str) throws Exception {
                // Same request as loginBySchool, now using the userId and schoolCode taken from
                // the single relation entry.
                return loginSchool(str);
            }

            private Observable<String> loginSchool(final String status) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        K12OkHttpUtils.newRouterHeaderRequest(context, "school/identity/login").tag(this).addHeader("k12av", "1.1").addHeader("k12token", token).addHeader("k12code", "cloud").addParams("user_id", userId).addParams("school_code", schoolCode).addParams("type", "2").build().execute(new NormalCallBack<BaseModel<Object>>() {

                            @Override
                            public void onSuccess(BaseModel<Object> response) {
                                BaseModel<Object> result = response;
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(result.getData().toString());
                                    schoolToken = json.getString("school_token");
                                    // As in loginBySchool, the fresh school token is stored on the
                                    // entity that saveLoginAccount persists.
                                    relationListEntity.setSchool_token(schoolToken);
                                    emitter.onNext("USER_LOGIN");
                                    emitter.onComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    emitter.onError(e);
                                }

                            }

                            @Override
                            public void onFail(ws_ret result) {
                                emitter.onError(new RuntimeException(result.getMsg()));
                            }


                        });

                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                handleResult(s);
            }

            private void handleResult(String s) {

            }

            @Override
            public void onError(Throwable e) {
                // Filters out the "Choose" signal from the relation stage, because onChoose has
                // already been sent for it; every other error reaches onError2.
                if (!"Choose".equals(e.getMessage()) && callBack != null)
                    callBack.onError2(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Same ending as loginBySchool: save first, then either load the profile or report
                // success right away.
                saveLoginAccount();
                if (isSaveLoginAccount) {
                    initUserInfo();
                } else {
                    if (callBack != null)
                        callBack.onSuccess2();
                }
            }
        });
    }

    /**
     * 保存用户信息
     */
    private void saveLoginAccount() {
        // Builds one account record from the current instance fields and makes it both a stored
        // account and the logged-in account.
        UserAccountModel loginedAccount = new UserAccountModel();
        loginedAccount.setKid(kid);
        loginedAccount.setLogin_time(System.currentTimeMillis());
        loginedAccount.setEmail(email);
        // The school-token slot of the record receives the member token; the school login's token
        // is kept in the relation entity set below.
        loginedAccount.setSchoolToken(token);
        loginedAccount.setPhone(phone);
        // Region name comes from whichever region RegionInfo reports as current at save time.
        loginedAccount.setRegoinName(RegionInfo.getInstance().getCurrentRegion(context).getRegionName());
        loginedAccount.setLoginId(loginId);
        loginedAccount.setPassword(password);
        loginedAccount.setRelationToken(relationToken);
        UserAccountModel.CommonInfoModel commonInfoModel = new UserAccountModel.CommonInfoModel();
        commonInfoModel.setFileUpUrl(fileUpUrl);
        commonInfoModel.setFileUrl(fileUrl);
        commonInfoModel.setPreviewUrl(previewUrl);
        commonInfoModel.setWebViewHost(webViewHost);
        commonInfoModel.setPdfUrl(pdfUrl);
        commonInfoModel.setUserCenterHost(cloudDomain);
        loginedAccount.setCommonInfoModel(commonInfoModel);
        loginedAccount.setRelationModel(relationModel);
        loginedAccount.setRelationListEntity(relationListEntity);
        // saveAccount adds the record to the account list, and setLoginedAccount marks it as
        // current; syncAccountInfo later matches list entries against this record by kid.
        UserInfoUtils.getInstance().saveAccount(context, loginedAccount);
        UserInfoUtils.getInstance().setLoginedAccount(context, loginedAccount);
        // The values are read back from the stored logged-in account rather than from the local
        // record, so CommUtils receives what storage now returns.
        CommUtils.setSchoolInfo(
                context, UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_code(),
                UserInfoUtils.getInstance().getLoginedAccount(context).getRelationListEntity().getSchool_token(),
                UserInfoUtils.getInstance().getLoginedAccount(context).getCommonInfoModel().getFileUrl(),
                UserInfoUtils.getInstance().getLoginedAccount(context).getCommonInfoModel().getPreviewUrl(),
                UserInfoUtils.getInstance().getLoginedAccount(context).getCommonInfoModel().getFileUpUrl(),
                UserInfoUtils.getInstance().getLoginedAccount(context).getCommonInfoModel().getWebViewHost(),
                UserInfoUtils.getInstance().getLoginedAccount(context).getCommonInfoModel().getPdfUrl()
        );
    }


    /**
     * Loads the profile, derives the course and class lists from it, caches it, syncs it into the
     * saved accounts, and then reports success or error through the callback. It has no
     * subscribeOn, so the map steps run on whatever thread the request callback delivers on; only
     * the final observer is moved to the main thread.
     */
    private void initUserInfo() {
        Single.create(new SingleOnSubscribe<UserInfoModel>() {
            @Override
            public void subscribe(final SingleEmitter<UserInfoModel> emitter) {
                // With no network the Single fails at once, and the message reaches onError2.
                if (!CommUtils.isNetworkAvailable()) {
                    emitter.onError(new Throwable(" initUserInfo net can not available"));
                } else {
                    // Raw request with only the version header, unlike the login requests that add
                    // token headers.
                    K12OkHttpUtils.newRouterRawRequest(context, "user/info").addHeader("k12av", "1.1").execute(new NormalCallBack<BaseModel<UserInfoModel>>() {
                        @Override
                        public void onSuccess(BaseModel<UserInfoModel> response) {
                            handleUserInfo(response);
                        }

                        @Override
                        public void onFail(ws_ret result) {

                            emitter.onError(new Throwable(result.getMsg()));
                        }

                        @Override
                        public void onNoData(ws_ret result) {
                            emitter.onError(new Throwable(result.getMsg()));
                        }

                        private void handleUserInfo(BaseModel<UserInfoModel> response) {
                            // A null response or null data fails the Single with "data is null"
                            // instead of passing null into the maps.
                            if (response != null && response.getData() != null) {
                                UserInfoModel userInfoModel = response.getData();
                                emitter.onSuccess(userInfoModel);
                            } else {
                                emitter.onError(new Throwable("data is null"));
                            }
                        }
                    });
                }
            }
        }).map(new Function<UserInfoModel, UserInfoModel>() {
            @Override
            public UserInfoModel apply(UserInfoModel userInfoModel) throws Exception {
                return cacheUserInfo(userInfoModel);
            }

            private UserInfoModel cacheUserInfo(final UserInfoModel userInfoModel) {
                // Course and class lists are built before the cache write; an exception here fails
                // the Single before anything is cached.
                saveClassCourses(userInfoModel);
                //缓存个人信息到本地数据库
                HttpCacheManager.getInstance().save("user/info", userInfoModel, null).subscribe();
                return userInfoModel;
            }
        }).map(new Function<UserInfoModel, UserInfoModel>() {
            @Override
            public UserInfoModel apply(UserInfoModel userInfoModel) throws Exception {
                // Runs after caching; the profile passes through unchanged and only the stored
                // accounts are updated.
                return syncAccountInfo(userInfoModel);
            }

            /**
             * 账号列表头像和昵称同步
             */
            private UserInfoModel syncAccountInfo(final UserInfoModel userInfoModel) {
                // Every stored account whose kid equals the logged-in account's kid is updated and
                // saved again.
                List<UserAccountModel> accountModelList = UserInfoUtils.getInstance().getAccountList(context);
                for (int i = 0; i < accountModelList.size(); i++) {
                    if (accountModelList.get(i).getKid().equals(UserInfoUtils.getInstance().getLoginedAccount(context).getKid())) {
                        // The profile name overwrites the stored loginId, so the account list
                        // shows the profile name in place of the typed login name.
                        accountModelList.get(i).setLoginId(userInfoModel.getName());
                        accountModelList.get(i).setUserIcon(userInfoModel.getAvatar());
                        accountModelList.get(i).setSex(userInfoModel.getSex());
                        UserInfoUtils.getInstance().saveAccount(context, accountModelList.get(i));
                    }
                }
                return userInfoModel;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<UserInfoModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(UserInfoModel userInfoModel) {
                handleSuccess(userInfoModel);
            }

            // Success is reported only after the profile has been cached and the accounts synced.
            private void handleSuccess(UserInfoModel response) {
                if (callBack != null)
                    callBack.onSuccess2();
            }

            @Override
            public void onError(Throwable e) {
                // Network, request, empty-data and map-step failures all end here, after
                // saveLoginAccount has already stored the account.
                if (callBack != null)
                    callBack.onError2(e.getMessage());
            }
        });
    }

    /**
     * Saves the profile, then turns its classes and courses into two lists: distinct course
     * entries and one chat-room index per class-course pair. If no course is chosen yet, it picks
     * the first one and saves the class list for the chosen course.
     */
    private void saveClassCourses(UserInfoModel userInfoModel) {
        UserInfoUtils.getInstance().saveUserInfo(context, userInfoModel);
        // Both lists are instance fields, so they are cleared to avoid adding to a previous
        // login's entries.
        chatRoomIndexes.clear();
        mainResources.clear();
        // Keyed by the value normalizedGradeString returns, so several courses that map to the
        // same key keep only the first short name found.
        SparseArray<String> courses = new SparseArray<>();
        for (int i = 0; i < userInfoModel.getClassX().size(); i++) {
            for (int j = 0; j < userInfoModel.getClassX().get(i).getCourse().size(); j++) {
                int course_id = userInfoModel.getClassX().get(i).getCourse().get(j).getId();
                String course_name = userInfoModel.getClassX().get(i).getCourse().get(j).getName();
                // id 小于 41 的课程，列表中只保留括号前的名称
                String shortName = course_name;
                // For example, the id 12 with the name "Math(Advanced)" keeps "Math"; ids of 41 or
                // more keep the full name, brackets included.
                if (course_id < 41) {
                    shortName = course_name.split("\\(")[0];
                }
                // Integer.valueOf throws NumberFormatException if the returned string is not
                // numeric, which fails the whole profile load.
                int grade = Integer.valueOf(IDGenerateUtils.normalizedGradeString(course_id));
                // Only the first course reaching a given key is kept, in class order then course
                // order.
                if (courses.get(grade) == null) {
                    courses.append(grade, shortName);
                }
                // Indexes keep the full course name and the real course id, not the shortened name
                // or the SparseArray key.
                chatRoomIndexes.add(new ChatRoomIndexModel(userInfoModel.getClassX().get(i).getId(), userInfoModel.getClassX().get(i).getName(), userInfoModel.getClassX().get(i).getGrade_name(),
                        course_id, course_name, userInfoModel.getClassX().get(i).getGrade_id()));
            }

        }
        // SparseArray keeps its keys in ascending order, so entries are added sorted by key before
        // the explicit sort.
        for (int i = 0; i < courses.size(); i++) {
            mainResources.add(new MainResourceModel(courses.keyAt(i), courses.valueAt(i)));
        }
        // Ascending by course id: for example ids 30, 5, 12 become 5, 12, 30. The explicit
        // comparisons avoid the overflow a subtraction could cause.
        Collections.sort(mainResources, new Comparator<MainResourceModel>() {
            @Override
            public int compare(MainResourceModel o1, MainResourceModel o2) {
                if (o1.getCourse_id() > o2.getCourse_id())
                    return 1;
                if (o1.getCourse_id() == o2.getCourse_id())
                    return 0;
                return -1;
            }
        });
        UserInfoUtils.getInstance().saveCourseList(context, mainResources);
        // A choice kept from an earlier session is reused, even if it is not in the new list.
        MainResourceModel choiceCourse = UserInfoUtils.getInstance().getChoiceCourse(context);
        // The first sorted entry becomes the default; an empty course list makes get(0) throw, and
        // the Single reports that as an error.
        if (choiceCourse == null) {
            UserInfoUtils.getInstance().saveChoiceCourse(context, mainResources.get(0));
            choiceCourse = mainResources.get(0);
        }
        // The class list is saved together with the chosen course id, so it follows the current
        // course selection.
        UserInfoUtils.getInstance().saveClassList(context, chatRoomIndexes, choiceCourse.getCourse_id());
    }

    /**
     * Static cold stream: each subscription fetches the region list and maps it to RegionModel
     * items, fetching on the io scheduler and delivering on the main thread.
     */
    public static Observable<List<RegionModel>> getRegionList() {
        return Observable.create(new ObservableOnSubscribe<List<RegionListModel.ListEntity>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<RegionListModel.ListEntity>> emitter) {
                // No network ends the stream with the error "not network"; the map step never
                // runs.
                if (!CommUtils.isNetworkAvailable()) {
                    emitter.onError(new Throwable("not network"));
                } else {
                    // The request uses the plain OkHttpRequest builder rather than K12OkHttpUtils,
                    // so none of the k12 headers are added.
                    new OkHttpRequest.Builder().url("http://approute.example/route.json").get(new NormalCallBack<BaseModel<RegionListModel>>() {
                        private void handleRegionData(BaseModel<RegionListModel> response) {
                            // Only a non-null, non-empty list goes on; an empty or missing list
                            // fails with 暂无地区数据.
                            if (response.getData() != null && response.getData().getList()!=null && response.getData().getList().size()>0) {
                                emitter.onNext(response.getData().getList());
                            } else {
                                emitter.onError(new Throwable("暂无地区数据"));
                            }
                        }

                        @Override
                        public void onSuccess(BaseModel<RegionListModel> response) {
                            handleRegionData(response);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            // A failed request emits an empty list instead of an error, so
                            // subscribers still get a region list: the default regions in a
                            // non-release build, otherwise nothing.
                            emitter.onNext(new ArrayList<RegionListModel.ListEntity>());
                        }

                        @Override
                        public void onNoData(ws_ret result) {
                            // An empty-data reply is handled the same way as a failure and also
                            // yields an empty list.
                            onFail(result);
                        }
                    });
                }

            }
        }).map(new Function<List<RegionListModel.ListEntity>, List<RegionModel>>() {
            @Override
            public List<RegionModel> apply(List<RegionListModel.ListEntity> listEntities) throws Exception {
                return toRegionModels(listEntities);
            }

            private List<RegionModel> toRegionModels(List<RegionListModel.ListEntity> data) {
                List<RegionModel> regionModelList = new ArrayList<>();
                List<RegionModel> tempData = new ArrayList<>();
                // The default regions from RegionInfo come first and only when
                // CommonString.isRelease is false.
                if(!CommonString.isRelease){
                    tempData.addAll(RegionInfo.getDefaultRegions());
                }
                if (!data.isEmpty()) {
                    for (int i = 0; i < data.size(); i++) {
                        RegionListModel.ListEntity entity = data.get(i);
                        // Status 0 hides a region. For example, entities with statuses 1, 0 and 2
                        // yield two models in their original order; each is built with false as
                        // its last argument.
                        if (entity.getStatus() != 0) {
                            tempData.add(new RegionModel(entity.getRegion_id(),
                                    entity.getName(),
                                    entity.getUrl(),
                                    entity.getCloud_domain(),
                                    entity.getWebview(),
                                    false));
                        }
                    }
                }
                regionModelList.clear();
                regionModelList.addAll(tempData);
                return regionModelList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }




    /**
     * Only notifications a login sends: success after the save and optional profile load, failure
     * with a message, or a request to pick a school identity.
     */
    public interface LoginCallBack {
        void onSuccess2();

        void onError2(String msg);

        /**
         * Sent only by loginByAccount when the relation list has more than one entry; neither
         * success nor error follows it.
         */
        void onChoose();
    }


}
