/*
 * Home screen that loads the teacher's classes, courses and profile, then lets them open the
 * PC-classroom, resource and analysis screens. In single-login mode it reads everything from
 * locally stored account data and runs an APK update check. Otherwise it shows a loading state and
 * fetches through AfterNetworkTask. Both paths end in applyLoadedData and then refreshCourseData,
 * which stores the chosen course in static currentResource before updateCourseName redraws the
 * header. The network receiver and EventBus subscription are registered at setup and released in
 * onDestroy; the clock ticks only between onResume and onPause.
 */
package cn.fentalia.mainmodule.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.fragment.LectureDetailFragment;
import cn.fentalia.mainmodule.fragment.WriteBoardFragment;
import cn.fentalia.mainmodule.service.ApkUpdateHelper;
import cn.fentalia.mainmodule.service.AutoUploadLectureService;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.AfterNetworkTask;
import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.NetWorkChangeBroadcastReceiver;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.logToFile.LogToFile;
import fentalia.commonmodule.Utils.system_dialogutils.FloatWindowManager;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.ChatRoomIndexModel;
import fentalia.commonmodule.response.MainResourceModel;
import fentalia.commonmodule.response.UserInfoModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：选择pc端跟服务的链接/资源下载
 */
@Route(path = "/main/SelectModuleActivity")
public class SelectModuleActivity extends BaseActivity implements View.OnClickListener {
    public static WriteBoardFragment writeBoardFragment;
    public static boolean dialogShown;

    private TextView wifiNameText, feedbackText, lectureButton;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private RelativeLayout connectStatusLayout, userInfoLayout, dataAnalysisButton, resDownloadButton, classTeachButton;
    private SimpleDraweeView avatarView;
    private TextView nameCourseText;
    /**
     * Both lists are cleared and refilled in place by applyLoadedData, and refreshCourseData
     * treats either one being empty as an account with no teaching relation.
     */
    private List<MainResourceModel> resourceList = new ArrayList<>();
    private List<ChatRoomIndexModel> chatRoomList = new ArrayList<>();
    /**
     * A new subscription is created by startClock on every onResume and disposed in onPause, so at
     * most one ticking timer exists while the screen is visible.
     */
    private Disposable timerDisposable;
    /**
     * Static so other code can read the current network name; it holds the SSID without quotes,
     * and is reset to an empty string on Wi-Fi loss and in onDestroy.
     */
    public static String wifiSsid = "";
    private TextView dateText;
    private TextView weekText;
    /**
     * Starts at 0, so the first back press always gives a current-time difference above 2000 ms
     * and only shows the hint.
     */
    private long lastBackPressTime = 0;
    private boolean isLoaded = false;
    private NetWorkChangeBroadcastReceiver networkReceiver;
    /**
     * Used only from startClock's callback, which is moved to the main thread, so no two threads
     * share this formatter.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Static selection shared with other screens; null means the account has no course, and
     * onClick checks this before routing to resource screens.
     */
    public static MainResourceModel currentResource;
    public static int currentPeriod;
    public static int currentSection;
    public static String currentTitle;
    public static String sessionKey = "";

    /**
     * These static accessors let other classes read or set the selection without a reference to
     * this activity, and the values outlive any single instance.
     */
    public static MainResourceModel getCurrentResource() {
        return currentResource;
    }

    public static int getCurrentSection() {
        return currentSection;
    }

    public static void setCurrentSection(int currentSection) {
        SelectModuleActivity.currentSection = currentSection;
    }

    public static int getCurrentPeriod() {
        return currentPeriod;
    }

    public static void setCurrentPeriod(int currentPeriod) {
        SelectModuleActivity.currentPeriod = currentPeriod;
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static void setCurrentTitle(String currentTitle) {
        SelectModuleActivity.currentTitle = currentTitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_select_module;
    }

    @Override
    public void initView() {
        // Registered before the views are bound; the receiver's callbacks run later on the main
        // thread and write to wifiNameText, which is assigned by the end of this method.
        registerNetworkReceiver();

        // 初始化控件
        connectStatusLayout = (RelativeLayout) findView(R.id.connect_status_lt);
        wifiNameText = (TextView) findView(R.id.wifi_name_tv);
        userInfoLayout = (RelativeLayout) findView(R.id.select_module_user_info_lt);
        avatarView = (SimpleDraweeView) findView(R.id.select_module_avatar_dv);
        nameCourseText = (TextView) findView(R.id.select_module_name_course_tv);
        dateText = (TextView) findView(R.id.select_module_date_tv);
        weekText = (TextView) findView(R.id.select_module_week_tv);
        dataAnalysisButton = (RelativeLayout) findView(R.id.select_module_data_analysis_btn);
        resDownloadButton = (RelativeLayout) findView(R.id.select_module_res_download_btn);
        classTeachButton = (RelativeLayout) findView(R.id.select_module_class_teach_btn);
        feedbackText = (TextView) findView(R.id.tvUserFeedback);
        lectureButton = (TextView) findView(R.id.lectureBtn);
    }

    @Override
    public void initData() {
        // 注册EventBus
        EventBus.getDefault().register(this);
        //设置窗口管理类
        FloatWindowManager.getInstance().init(this);

        // 设置监听器
        connectStatusLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        dataAnalysisButton.setOnClickListener(this);
        resDownloadButton.setOnClickListener(this);
        classTeachButton.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        lectureButton.setOnClickListener(this);

        // The weekday is computed once here; the per-second clock only refreshes dateText.
        weekText.setText(getWeekDayText());
        CommUtils.init();

        // Single-login mode hides the lecture button, checks for an update using the fixed value
        // "14" and the installed versionCode, and fills the screen synchronously from stored data
        // without a loading indicator.
        if (BaseApplication.isSingleLogin) {
            lectureButton.setVisibility(View.GONE);

            int versionCode = ApkVersionUtils.getVersionCode(this);
            ApkUpdateHelper apkUpdateHelper = ApkUpdateHelper.create(this, "14", versionCode, false);
            apkUpdateHelper.checkUpdate();

            loadUserInfo();
        } else {
            lectureButton.setVisibility(View.VISIBLE);

            // The loading indicator is hidden later by one of the AfterNetworkTask callbacks in
            // loadNetworkData.
            showLoading();

            loadNetworkData();
        }

        // Started on both the single-login and network paths.
        AutoUploadLectureService.start(this);
    }

    /**
     * Sets auth info from the stored account, then feeds the stored class list, course list and
     * profile into the same applyLoadedData and refreshCourseData path that the network callbacks
     * use.
     */
    private void loadUserInfo() {
        UserInfoUtils.getInstance().clearLoginInfo(this);

        String kid = UserInfoUtils.getInstance().getLoginedAccount(this).getKid();
        String isCode = UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code();
        //设置用户授权信息
        CommUtils.setAuthInfo(this, kid, isCode);

        List<ChatRoomIndexModel> chatRoomIndexModelList = UserInfoUtils.getInstance().getClassList(this);
        List<MainResourceModel> mainResourceModels = UserInfoUtils.getInstance().getCourseList(this);
        UserInfoModel userInfoModel = UserInfoUtils.getInstance().getUserInfoModel(this);
        applyLoadedData(chatRoomIndexModelList, mainResourceModels, userInfoModel);

        refreshCourseData();
    }

    /**
     * 点击返回键：退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the two-press exit check; the method returns false for every
        // key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The interval has no initial delay, so the time is drawn as soon as the screen resumes.
        startClock();

        super.onResume();
        // 跟随手机修改apk长宽自适应
        AutoSize.autoConvertDensity(this, 1024, true);
    }

    @Override
    protected void onPause() {
        // 关闭定时器
        if (timerDisposable != null) {
            // Stops the per-second updates while the screen is hidden; onResume builds a fresh
            // timer.
            timerDisposable.dispose();
        }

        super.onPause();
    }

    private void handleBackPress() {
        // Example: with last at 0, a press at 10000 ms shows the hint and records 10000; a press
        // at 11500 ms (diff 1500) exits; a press at 12500 ms (diff 2500) would only show the hint
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // 关闭应用程序
            AppManager.getInstance().exitApp(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // Events are dispatched on their code; a code that matches no branch does nothing.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().courseChanged) {
            // 重新获取科目
            currentResource = UserInfoUtils.getInstance().getChoiceCourse(this);
            updateCourseName();
        } else if (eventBusBundle.getCode() == EventBusCode.getInstance().classError) {
            // 接收异常型消息
            try {
                // Types 3 and 4 give the same "another device is using the screen" text and type 5
                // reports the PC closed; type 6 is handled on its own; any other type leaves
                // content empty and still shows the delayed dialog.
                int type = eventBusBundle.getBundle().getInt("type");
                String content = "";
                // 判断异常型消息的情况
                if (type == 3) {
                    content = "系统检测到另一台设备正在使用大屏，您暂时无法连接大屏。";
                } else if (type == 4) {
                    content = "系统检测到另一台设备正在使用大屏，您暂时无法连接大屏。";
                } else if (type == 5) {
                    content = "系统检测到您所连接的PC大屏已被关闭，如果需要继续上课，请打开PC软件后重新登录";
                } else if (type == 6) {
                    StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
                    String errorMsg = eventBusBundle.getBundle().getString("errorMsg");
                    // Type 6 shows the server-supplied errorMsg on the current foreground activity
                    // with a single button, and returns before the shared delayed dialog below.
                    K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(), "重要提示", errorMsg, "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets class state, closes every activity, reopens this home screen
                            // and clears the socket class name, in that order.
                            ClassHelperUtils.getInstance().reset();
                            AppManager.getInstance().finishAllActivity();
                            openActivity(SelectModuleActivity.class);
                            SocketJsonUtils.setClassName("");
                        }
                    }, "", null);

                    return;
                }

                StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
                final String finalContent = content;
                // The Handler is created on the main thread, because this subscriber runs there,
                // so the dialog is posted 800 ms later on the main looper; only the exit button
                // has a listener, and "取消" just dismisses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(), "重要提示",finalContent, "退出课堂", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClassHelperUtils.getInstance().reset();
                                AppManager.getInstance().finishAllActivity();
                                openActivity(SelectModuleActivity.class);
                                SocketJsonUtils.setClassName("");
                            }
                        }, "取消", null);
                    }
                }, 800);
            } catch (Exception e) {
                // Errors while reading the bundle or showing a dialog are printed and not
                // rethrown, so the event bus keeps running.
                ThrowableExtension.printStackTrace(e);
            }
        } else if (eventBusBundle.getCode() == 403) {
            // 跳转到登录失效页面
            openActivity(LoginInvalidActivity.class);
        } else if (eventBusBundle.getCode() == EventBusCode.getInstance().refreshPage) {
            // 重新打开当前页面
            try {
                // Relaunches this activity with its own intent; overridePendingTransition before
                // both finish and start, plus the no-animation flag, keep the restart from showing
                // a transition.
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (eventBusBundle.getCode() == EventBusCode.RELOAD_DATA) {
        }
    }

    // 获取当前连接的wifi名称，未获取到时每秒重试
    private void updateWifiName() {
        // If there is no connection info or the SSID still contains "unknown", the method posts
        // itself again after one second and keeps doing so until a name is available.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID().contains("unknown")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWifiName();
                }
            }, 1000);
        } else {
            wifiSsid = wifiInfo.getSSID();
            // The platform wraps the SSID in double quotes, so a reported "\"Lab\"" becomes Lab
            // before it is stored and shown.
            wifiSsid = wifiSsid.replace("\"", "");
            Logger.log("wifiInfo = " + wifiInfo.toString() + " SSID = " + wifiInfo.getSSID());
            wifiNameText.setText(wifiSsid);
        }
    }

    @Override
    public void onBackPressed() {
        // Exits the app first, then clears the stored login before default back handling runs.
        AppManager.getInstance().exitApp(getApplicationContext());

        // 退出应用：清空账号信息
        UserInfoUtils.getInstance().clearLoginInfo(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.select_module_user_info_lt) {
            // 用户信息
            openActivity(LoginUsersInMainActivity.class);
        } else if (id == R.id.select_module_data_analysis_btn) {
            // 数据分析
            if (currentResource == null) {
                showToast("该账号没有任课关系");
            } else {
                ARouter.getInstance().build("/main/BeiKeResourcesActivity").withInt("fragment_type", 16).navigation();
            }
        } else if (id == R.id.select_module_res_download_btn) {
            // 资源下载
            if (BaseApplication.isSingleLogin) {
                K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(), "重要提示", "此功能账号登录后方可使用", "知道了", null, "", null);
            } else {
                if (currentResource == null) {
                    showToast("该账号没有任课关系");
                } else {
                    ARouter.getInstance().build("/main/BeiKeResourcesActivity").withInt("fragment_type", 15).navigation();
                }
            }
        } else if (id == R.id.select_module_class_teach_btn) {
            // 连接PC服务
            if (CommUtils.isLogEnabled()) {
                // File logging is set up only when logging is enabled, just before the user enters
                // PC server selection.
                LogToFile.init();
            }

            openActivity(SelectPcServerActivity.class);
        } else if (id == R.id.connect_status_lt) {
            // 无线网络连接状态
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.lectureBtn) {
            showFragment(LectureDetailFragment.newInstance());
        } else if (id == R.id.tvUserFeedback) {
            openActivity(UserFeedbackActivity.class);
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkChangeBroadcastReceiver();
        // A Wi-Fi gain refreshes the name (which may start the one-second retry loop) and a loss
        // clears it; both post NETWORK_CHANGED so other subscribers can react.
        networkReceiver.setListener(new NetWorkChangeBroadcastReceiver.WifiStatusListener() {
            @Override
            public void onWifiEnabled() {
                // 网络连接成功
                updateWifiName();
                int eventCode = EventBusCode.NETWORK_CHANGED;
                EventBus.getDefault().post(new EventBusBundle(eventCode));
            }

            @Override
            public void onWifiDisabled() {
                // 网络连接已中断
                try {
                    wifiSsid = "";
                    wifiNameText.setText("未连接");

                    int eventCode = EventBusCode.NETWORK_CHANGED;
                    EventBus.getDefault().post(new EventBusBundle(eventCode));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

        // Listens for connectivity, Wi-Fi state and network state broadcasts; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void updateTime() {
        dateText.setText(timeFormat.format(new Date()));
    }

    /**
     * 启动定时器，每秒更新一次时间
     */
    private void startClock() {
        // interval emits 0, 1, 2… once a second on an RxJava background scheduler; observeOn moves
        // each tick to the main thread so updateTime can touch the view.
        timerDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        updateTime();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                })
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        // 注销广播
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // 清空wifi名称
        wifiSsid = "";
        // 注销EventBus
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private String getWeekDayText() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example Wednesday gives 4,
        // which maps to "三" and returns "星期三", while 1 gives "星期天".
        int today = calendar.get(Calendar.DAY_OF_WEEK);

        String dayText = String.valueOf(today);

        if ("1".equals(dayText)) {
            dayText = "天";
        } else if ("2".equals(dayText)) {
            dayText = "一";
        } else if ("3".equals(dayText)) {
            dayText = "二";
        } else if ("4".equals(dayText)) {
            dayText = "三";
        } else if ("5".equals(dayText)) {
            dayText = "四";
        } else if ("6".equals(dayText)) {
            dayText = "五";
        } else if ("7".equals(dayText)) {
            dayText = "六";
        }
        return "星期" + dayText;
    }

    private void loadNetworkData() {
        // Auth and school settings (code, token, file, preview, upload, web host and PDF URLs) are
        // stored and the config loaded before AfterNetworkTask starts loading.
        String kid = UserInfoUtils.getInstance().getLoginedAccount(this).getKid();
        String isCode = UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code();
        //设置用户授权信息
        CommUtils.setAuthInfo(this, kid, isCode);

        CommUtils.setSchoolInfo(this,
                UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code(),
                UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_token(),
                UserInfoUtils.getInstance().getLoginedAccount(this).getCommonInfoModel().getFileUrl(),
                UserInfoUtils.getInstance().getLoginedAccount(this).getCommonInfoModel().getPreviewUrl(),
                UserInfoUtils.getInstance().getLoginedAccount(this).getCommonInfoModel().getFileUpUrl(),
                UserInfoUtils.getInstance().getLoginedAccount(this).getCommonInfoModel().getWebViewHost(),
                UserInfoUtils.getInstance().getLoginedAccount(this).getCommonInfoModel().getPdfUrl());

        CommUtils.loadConfig(this);

        /*********** 加载资源 ***********/
        AfterNetworkTask.getInstance(this).loadData().setListener(new AfterNetworkTask.IAfterNetworkListener() {
            @Override
            public void onCacheLoaded(List<ChatRoomIndexModel> chatRoomIndexModelList, List<MainResourceModel> mainResourceModels,
                          UserInfoModel userInfoModel) {
                applyLoadedData(chatRoomIndexModelList, mainResourceModels, userInfoModel);
                refreshCourseData();

                hideLoading();
            }

            @Override
            public void onUserInfoUpdated(List<ChatRoomIndexModel> chatRoomIndexModelList, List<MainResourceModel> mainResourceModels,
                          UserInfoModel userInfoModel, boolean isHot) {
                applyLoadedData(chatRoomIndexModelList, mainResourceModels, userInfoModel);
                refreshCourseData();

                if (!isHot) {
                    hideLoading();
                }
            }

            @Override
            public void onLoadFailed(String errorMsg) {
                Logger.log(errorMsg);
                hideLoading();
                showToast(errorMsg);
            }
        });
    }

    /**
     * 刷新选中科目
     */
    private void refreshCourseData() {
        // Either list being empty clears the selection; for example courses present but no classes
        // still yields the toast and a null currentResource.
        if (resourceList.isEmpty() || chatRoomList.isEmpty()) {
            showToast("该账号没有任课关系");
            currentResource = null;
        } else {
            // 保存所有可授课班级
            UserInfoUtils.getInstance().saveCourseList(this, resourceList);

            // 获取已选中的科目
            currentResource = UserInfoUtils.getInstance().getChoiceCourse(this);

            // The first course is saved and used when no choice is stored or when the stored
            // course is no longer in the list; for example a stored course id 7 against list ids 3
            // and 5 switches to the course with id 3.
            if (null == currentResource) {
                // 没有选中的科目
                UserInfoUtils.getInstance().saveChoiceCourse(this, resourceList.get(0));
                currentResource = resourceList.get(0);
            } else {
                // 判断用户是否仍然拥有该课程
                boolean isContainedCurrentResource = containsCourse(resourceList, currentResource);
                if (!isContainedCurrentResource) {
                    // 没包含该科目，选择第一个科目
                    UserInfoUtils.getInstance().saveChoiceCourse(this, resourceList.get(0));
                    currentResource = resourceList.get(0);
                }
            }

            // 获取该科目下的所有班级
            UserInfoUtils.getInstance().saveClassList(this, chatRoomList, currentResource.getCourse_id());
        }

        // 设置科目及班级行
        updateCourseName();
    }

    private boolean containsCourse(List<MainResourceModel> courseList, MainResourceModel currentResource) {
        boolean isContainedCurrentResource = false;
        for (int i = 0; i < courseList.size(); i++) {
            // Matching is by course id only, so a course whose other fields changed still counts
            // as present; an empty list returns false.
            if (courseList.get(i).getCourse_id() == currentResource.getCourse_id()) {
                isContainedCurrentResource = true;
                break;
            }
        }

        return isContainedCurrentResource;
    }

    /**
     * 加载数据
     *
     * @param chatRoomIndexModels 教学班列表
     * @param mainResourceModels  班级、科目列表
     * @param userInfoModel       用户信息
     */
    private void applyLoadedData(List<ChatRoomIndexModel> chatRoomIndexModels, List<MainResourceModel> mainResourceModels, UserInfoModel userInfoModel) {
        // Contents are replaced rather than appended, so repeated callbacks never duplicate
        // entries; a null argument makes addAll throw NullPointerException.
        chatRoomList.clear();
        resourceList.clear();
        chatRoomList.addAll(chatRoomIndexModels);
        resourceList.addAll(mainResourceModels);
        UserInfoUtils.getInstance().setChatRoomList(chatRoomList);

        // 设置用户头像
        RoundingParams params = new RoundingParams();
        // The avatar is drawn as a circle, and its URL is built by CommUtils from the profile's
        // avatar field.
        params.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(params);
        String avatarPath = CommUtils.getImageUrl(this, userInfoModel.getAvatar());
        CommUtils.loadImage(avatarView, avatarPath);
    }

    /**
     * 更新科目班级
     */
    private void updateCourseName() {
        // The header reads the stored profile name and adds "-" plus the course name only when a
        // course is selected and its name is non-empty; for example name N with course C shows
        // "N-C", and with no course just "N".
        StringBuffer sb = new StringBuffer(UserInfoUtils.getInstance().getUserInfoModel(this).getName());
        if (currentResource != null && !TextUtils.isEmpty(currentResource.getCourse_name())) {
            // 用户-科目
            sb.append("-").append(currentResource.getCourse_name());
        }
        // 设置用户-科目
        nameCourseText.setText(sb.toString());
    }
}
