/*
 * Keeps the app-wide account state. It holds a built-in placeholder account and default class and
 * course lists, which are used whenever BaseApplication.isSingleLogin is set. It also holds the
 * list of saved accounts and the currently logged-in account, and both are persisted through
 * SharePrefUtil. Both are loaded lazily from preferences on first read and cached in fields, and
 * writes update the cache and then write through. Per-user course, class and chosen-course entries
 * are stored under keys prefixed with the logged-in account's relation user id, so they need a
 * logged-in account that has a relation entity.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.response.ChatRoomIndexModel;
import fentalia.commonmodule.response.GradeStudentModel;
import fentalia.commonmodule.response.MainResourceModel;
import fentalia.commonmodule.response.RelationModel;
import fentalia.commonmodule.response.UserAccountModel;
import fentalia.commonmodule.response.UserInfoModel;

public class UserInfoUtils {
    /**
     * Placeholder account returned by getLoginedAccount whenever single-login mode is on; it is
     * built once in the constructor and never written to preferences.
     */
    private UserAccountModel defaultAccount;
    /**
     * Cache of saved accounts. getAccountList treats an empty list as not loaded and re-reads
     * preferences each time it finds it empty.
     */
    private List<UserAccountModel> accountList = new ArrayList<>();
    /**
     * Cached logged-in account, filled from the "user_account_logined_info" entry on first read
     * and reset to null by clearLoginInfo.
     */
    private UserAccountModel loginedAccount;
    private static UserInfoUtils instance;
    private UserInfoUtils() {
        initDefaultData();
    }

    /**
     * Creates the single instance on first call under the class lock; the constructor builds the
     * defaults, so they exist before any caller receives the instance.
     */
    public static UserInfoUtils getInstance() {
        synchronized (UserInfoUtils.class) {
            if (instance == null) {
                synchronized (UserInfoUtils.class) {
                    instance = new UserInfoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Held only in memory; the getter hands back the same list object the setter stored.
     */
    private List<ChatRoomIndexModel> chatRoomList = new ArrayList<>();
    /**
     * One checked placeholder class, returned by getClassList in single-login mode.
     */
    private List<ChatRoomIndexModel> defaultClassList = new ArrayList<>();
    /**
     * One checked placeholder course; getChoiceCourse reads index 0, so this list must keep at
     * least one entry.
     */
    private List<MainResourceModel> defaultCourseList = new ArrayList<>();

    public List<ChatRoomIndexModel> getChatRoomList() {
        return chatRoomList;
    }

    public void setChatRoomList(List<ChatRoomIndexModel> chatRoomList) {
        this.chatRoomList = chatRoomList;
    }


    /**
     * Fills the placeholder objects with empty strings rather than leaving them null, so
     * single-login callers reading these fields get "" values.
     */
    private void initDefaultData() {
        // 默认单点登录账户信息
        defaultAccount = new UserAccountModel();
        defaultAccount.setKid("000000");
        // The login time is the moment the singleton was constructed.
        defaultAccount.setLogin_time(System.currentTimeMillis());
        defaultAccount.setEmail("");
        defaultAccount.setSchoolToken("");
        defaultAccount.setPhone("");
        defaultAccount.setRegoinName("");
        defaultAccount.setLoginId("");
        defaultAccount.setRelationToken("");
        UserAccountModel.CommonInfoModel commonInfoModel = new UserAccountModel.CommonInfoModel();
        commonInfoModel.setFileUpUrl("");
        commonInfoModel.setFileUrl("");
        commonInfoModel.setPreviewUrl("");
        commonInfoModel.setWebViewHost("");
        commonInfoModel.setPdfUrl("");
        commonInfoModel.setUserCenterHost("");
        defaultAccount.setCommonInfoModel(commonInfoModel);
        UserInfoModel defalutUserInfoModel = new UserInfoModel();
        defalutUserInfoModel.setAvatar("");
        defalutUserInfoModel.setName("智慧课堂");
        defalutUserInfoModel.setSex(1);
        defalutUserInfoModel.setTeacher_id(0);
        defalutUserInfoModel.setSchool_name("智慧学校");
        defaultAccount.setUserInfoModel(defalutUserInfoModel);
        RelationModel.RelationListEntity relationListEntity = new RelationModel.RelationListEntity();
        relationListEntity.setName("智慧课堂");
        relationListEntity.setSchool_code("zyyj");
        relationListEntity.setSchool_token("");
        relationListEntity.setUser_id("");
        relationListEntity.setSchool_name("智慧学校");
        defaultAccount.setRelationListEntity(relationListEntity);
        RelationModel homePageRelationModel = new RelationModel();
        homePageRelationModel.setKid("000000");
        homePageRelationModel.setUserName("智慧课堂");
        ArrayList<RelationModel.RelationListEntity> relationModelList = new ArrayList<>();
        // The same relation entity serves as the account's own entity and as the only entry of its
        // relation model's list.
        relationModelList.add(relationListEntity);
        homePageRelationModel.setList(relationModelList);
        defaultAccount.setRelationModel(homePageRelationModel);
        // 默认班级信息
        ChatRoomIndexModel classIndexModel = new ChatRoomIndexModel();
        classIndexModel.setGradeid(0);
        classIndexModel.setGradle_name("");
        classIndexModel.setName("智慧班级");
        classIndexModel.setXuekeid(0);
        classIndexModel.setXuekename("学科");
        classIndexModel.setChecked(true);
        defaultClassList.add(classIndexModel);

        // 默认课程信息
        MainResourceModel resourceModel = new MainResourceModel();
        resourceModel.setChecked(true);
        resourceModel.setCourse_id(0);
        resourceModel.setCourse_name("学科");
        defaultCourseList.add(resourceModel);
    }

    public void removeAccount(Context context, String kid) {
        // Loads persisted accounts first, so removal works even before anything has read the list.
        // Only the first entry with a matching kid is removed, and the whole list is written back
        // even when nothing matched.
        getAccountList(BaseApplication.getInstance());
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).getKid().equals(kid)) {
                accountList.remove(i);
                break;
            }
        }
        saveAccountList(context);
    }

    public void saveAccount(Context context, UserAccountModel account) {
        // The list is loaded before the argument checks, so even a rejected call can trigger a
        // preferences read.
        getAccountList(BaseApplication.getInstance());
        if (account == null || account.getRelationListEntity() == null) {
            return;
        }
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        String kid = account.getKid();
        String schoolCode = account.getRelationListEntity().getSchool_code();
        // Without a kid and school code there is no key to match on, so the account is simply
        // appended, once per call.
        if (TextUtils.isEmpty(kid) || TextUtils.isEmpty(schoolCode)) {
            accountList.add(account);
            saveAccountList(context);
            return;
        }
        // A match on both kid and school code replaces the entry at the same index. For example,
        // with [A(k1,s1), B(k2,s2)], saving (k2,s2) puts the new object at index 1.
        for (int i = 0; i < accountList.size(); i++) {
            if (kid.equals(accountList.get(i).getKid()) && schoolCode.equals(accountList.get(i).getRelationListEntity().getSchool_code())) {
                accountList.remove(i);
                accountList.add(i,account);
                saveAccountList(context);
                return;
            }
        }
        accountList.add(account);
        saveAccountList(context);
    }

    /**
     * Returns the cached list itself, so changes a caller makes to it alter what saveAccountList
     * later writes.
     */
    public List<UserAccountModel> getAccountList(Context context) {
        synchronized (UserInfoUtils.class) {
            if (accountList == null || accountList.size() == 0) {
                // Unchecked cast: whatever was stored under this key must be a List of
                // UserAccountModel.
                accountList = (List<UserAccountModel>) SharePrefUtil.getObject(context.getApplicationContext(), "user_account_sp_key");
                if (accountList == null) {
                    accountList  = new ArrayList<>();
                }
            }
        }
        return accountList ;
    }

    private void saveAccountList(Context context) {
        // Writes the whole cached list under the shared key using the application instance.
        SharePrefUtil.putObject(BaseApplication.getInstance(), "user_account_sp_key", accountList);
    }

    /**
     * Does nothing if either argument is null; otherwise persists the account and then caches it.
     */
    public void setLoginedAccount(Context context, UserAccountModel loginedAccount) {
        if (context != null && loginedAccount != null) {
            SharePrefUtil.putObject(context.getApplicationContext(), "user_account_logined_info", loginedAccount);
            this.loginedAccount = loginedAccount;
        }
    }

    /**
     * In single-login mode this returns the placeholder without touching preferences. Otherwise it
     * loads the stored account once; if none is stored it calls AppManager logout and still
     * returns null.
     */
    public UserAccountModel getLoginedAccount(Context context) {
        if (BaseApplication.isSingleLogin) {
            return defaultAccount;
        } else {
            synchronized (UserInfoUtils.class) {
                if (loginedAccount == null) {
                    loginedAccount = (UserAccountModel) SharePrefUtil.getObject(context.getApplicationContext(), "user_account_logined_info");
                    if (loginedAccount == null) {
                        AppManager.getInstance().logout(context);
                    }
                }
            }
            return loginedAccount;
        }
    }

    public void saveUserInfo(Context context, UserInfoModel userInfo) {
        synchronized(UserInfoUtils.class) {
            if (userInfo != null) {
                // The cache write is asynchronous, and its result and errors are discarded; only
                // the subscription happens under the lock.
                HttpCacheManager.getInstance().save("user/info", userInfo, "").subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }


                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        handleSaveResult(aBoolean);
                    }

                    public void handleSaveResult(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });



            }
        }

        // In single-login mode the user info is set on the placeholder account, while the field
        // may still be null, in which case setLoginedAccount below stores nothing.
        if (getLoginedAccount(context) != null && userInfo != null) {
            getLoginedAccount(context).setUserInfoModel(userInfo);
        }
        // Persists the cached field, which getLoginedAccount above filled in normal mode.
        setLoginedAccount(context, loginedAccount);
    }

    /**
     * Returns null when there is no account or it has no relation model. When the field is empty
     * it is filled from getLoginedAccount, which in single-login mode stores the placeholder in
     * the field.
     */
    public RelationModel getRelationModel(Context context) {
        synchronized (UserInfoUtils.class) {
            RelationModel relationModel = null;
            if (loginedAccount == null) {
                loginedAccount = getLoginedAccount(context);
                if (loginedAccount != null && loginedAccount.getRelationModel() != null) {
                    relationModel = loginedAccount.getRelationModel();
                }
            } else {
                relationModel = loginedAccount.getRelationModel();
            }
            return relationModel;
        }

    }

    /**
     * Returns null when no account can be loaded. If the account has no user info, logout is
     * triggered and null is returned.
     */
    public UserInfoModel getUserInfoModel(Context context) {
        synchronized(UserInfoUtils.class) {
            if (loginedAccount ==  null) {
                loginedAccount = getLoginedAccount(context);
                if (loginedAccount == null) {
                    return null;
                }
            }
            if (loginedAccount.getUserInfoModel() == null) {
                if (loginedAccount.getUserInfoModel() == null) {
                    AppManager.getInstance().logout(context);
                }
            }
            return loginedAccount.getUserInfoModel();
        }
    }

    /**
     * Clears the logged-in entry, three fixed list and choice keys, and the cached field; the
     * saved account list is kept.
     */
    public void clearLoginInfo(Context context) {
        SharePrefUtil.putObject(context.getApplicationContext(), "user_account_logined_info", null);

        SharePrefUtil.putObject(context.getApplicationContext(), "USER_COURSE_LIST", null);

        SharePrefUtil.putObject(context.getApplicationContext(), "USER_CLASS_LIST", null);

        SharePrefUtil.putObject(context.getApplicationContext(), "USER_CHOICE_COURSE", null);

        loginedAccount = null;
    }


    public void saveCourseList(Context context, List<MainResourceModel> mainResourceModels) {
        // The key is the relation user id followed by the suffix; for example, user id "42" gives
        // "42USER_COURSE_LIST".
        SharePrefUtil.putObject(context.getApplicationContext(), getLoginedAccount(context).getRelationListEntity().getUser_id() + "USER_COURSE_LIST", mainResourceModels);
    }

    public List<MainResourceModel> getCourseList(Context context) {
        // Single-login mode returns the shared in-memory default list; otherwise the stored object
        // is cast back to a course list.
        return BaseApplication.isSingleLogin ? defaultCourseList : (List<MainResourceModel>) SharePrefUtil.getObject(context.getApplicationContext(), getLoginedAccount(context).getRelationListEntity().getUser_id() + "USER_COURSE_LIST");
    }

    /**
     * Keeps only entries whose normalized xueke id equals courseId and rewrites their ids in place
     * on the caller's objects. Null or empty input stores an empty list, replacing any previous
     * one.
     */
    public void saveClassList(Context context, List<ChatRoomIndexModel> chatRoomIndexModels, int courseId) {
        List<ChatRoomIndexModel> saveChatRoomIndexModels = new ArrayList<>();
        if (chatRoomIndexModels != null && !chatRoomIndexModels.isEmpty()) {
            for (ChatRoomIndexModel chatRoomIndexModel : chatRoomIndexModels) {
                if (IDGenerateUtils.normalizedGradeString(chatRoomIndexModel.getXuekeid()).equals(String.valueOf(courseId))) {
                    // The normalized string equals String.valueOf(courseId) here, so it parses
                    // back to courseId.
                    chatRoomIndexModel.setXuekeid(Integer.parseInt(IDGenerateUtils.normalizedGradeString(chatRoomIndexModel.getXuekeid())));
                    saveChatRoomIndexModels.add(chatRoomIndexModel);
                }
            }
        }
        SharePrefUtil.putObject(context.getApplicationContext(), getLoginedAccount(context).getRelationListEntity().getUser_id() + "USER_CLASS_LIST", saveChatRoomIndexModels);
    }

    public List<ChatRoomIndexModel> getClassList(Context context) {
        // Same pattern as getCourseList, under the class-list key.
        return BaseApplication.isSingleLogin ? defaultClassList : (List<ChatRoomIndexModel>) SharePrefUtil.getObject(context.getApplicationContext(), getLoginedAccount(context).getRelationListEntity().getUser_id() + "USER_CLASS_LIST");
    }

    public void saveChoiceCourse(Context context, MainResourceModel mainResourceModel) {
        // Logs the user id that forms the key prefix before storing the choice under it.
        Logger.log( "use_id save  " + getLoginedAccount(context).getRelationListEntity().getUser_id());
        SharePrefUtil.putObject(context.getApplicationContext(), getLoginedAccount(context).getRelationListEntity().getUser_id() + "USER_CHOICE_COURSE", mainResourceModel);
    }

    public MainResourceModel getChoiceCourse(Context context) {
        if (BaseApplication.isSingleLogin) {
            // Always the first default course in single-login mode.
            return defaultCourseList.get(0);
        }
        Logger.log( "use_id get  " + getLoginedAccount(context).getRelationListEntity().getUser_id());
        return (MainResourceModel) SharePrefUtil.getObject(context.getApplicationContext(), getLoginedAccount(context).getRelationListEntity().getUser_id() + "USER_CHOICE_COURSE");
    }

    public GradeStudentModel getGradeStudent(Context context) {
        // Reads a fixed key with the given context directly, without a user id prefix.
        return (GradeStudentModel) SharePrefUtil.getObject(context, "grade_class_list");
    }

}
