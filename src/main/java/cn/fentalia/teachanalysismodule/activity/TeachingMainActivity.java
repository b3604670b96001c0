/*
 * Runs the teaching screen. It builds a tab list and a matching fragment list, whose content and
 * order depend on BaseApplication.isSingleLogin, and switches fragments by position when a tab is
 * clicked. It handles socket messages in onMessage and EventBus events in receiverEventBus, and
 * from them updates the tab header, the U-disk fragment, the student-online state, dialogs and the
 * floating buttons. initData must run after initViews, because it reads the bound views, and it
 * registers both receivers before sending the class-info request. Leaving the class goes through
 * confirmExitClass and exitClass, which tear down shared singletons before finishing.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.mainmodule.fragment.WriteBoardFragment;
import cn.fentalia.mainmodule.service.AutoUploadLectureService;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingAnalysisFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingFileManagerFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingRecentFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingUdiskFragment;
import cn.fentalia.teachanalysismodule.httpserver.NIOHttpServer;
import cn.fentalia.teachanalysismodule.model.FileResourceModel;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;
import cn.fentalia.teachanalysismodule.widget.ItemClickInterface;
import cn.fentalia.teachanalysismodule.widget.NavigationLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DeviceSnUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.FileFloatButton;
import fentalia.commonmodule.Utils.FloatEquipButton;
import fentalia.commonmodule.Utils.FloatViewManager;
import fentalia.commonmodule.Utils.LectureTimerHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZxingModelUtils;
import fentalia.commonmodule.Utils.arouter.RouterServiceProvider;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.IndexNavModel;
import fentalia.commonmodule.response.LessonModel;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.StudentGroupIndexModel;
import fentalia.commonmodule.response.ZhiBoConferenceCreateModel;
import fentalia.commonmodule.response.ZxingModel;
import fentalia.commonmodule.widget.BadgeView;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学模块主Activity，整合教学模块的各项功能。
 */
@Route(path = "/teach/TeachingMainActivity")
public class TeachingMainActivity extends BaseActivity implements View.OnClickListener, ItemClickInterface, EquipSaveUtil.FloutButtonCallBack {
    /**
     * Public static and shared by every instance of the activity. initData replaces the initial
     * "17" with the current period from SelectModuleActivity, turned into a string.
     */
    public static String classId = "17";
    /**
     * Set in initData to the current resource's course id as a string. It stays null until
     * initData runs.
     */
    public static String courseId;
    /**
     * Account kid from the logged-in user. sendClassInfoRequest sends it as the "Kid" field.
     */
    private String kid;
    /**
     * Last group index parsed from a type "11" socket message. It is only read in that same
     * branch.
     */
    private StudentGroupIndexModel studentGroupIndex;
    /**
     * Static, so the value stays between instances. findNewDiskFile sets it to the first file
     * flagged newDisk == 1, and the cancel button of the U-disk insert dialog clears it.
     */
    public static FileResourceModel.FilesEntity newDiskFile;
    private DragFloatActionButton floatActionButton;
    private TextView titleText;
    private IconTextView topbarRightIcon;
    private BadgeView topbarBadge;
    private RelativeLayout studentOnlineLayout;
    private RelativeLayout classTopLayout;
    private IconTextView backButton;
    /**
     * These four indicator layouts (broadcast, PC record, screen op, special timer) are shown and
     * made clickable together in onResume, so a hidden one can never take a click.
     */
    private LinearLayout broadcastLayout;
    private LinearLayout pcRecordLayout;
    private LinearLayout screenOpLayout;
    private LinearLayout secTimeLayout;
    private TextView recordTimeText;
    private TextView broadcastTimeText;
    private TextView screenOpTimeText;
    private TextView secTimeText;
    private LinearLayout exitLayout;

    /**
     * The U-disk fragment is also stored in fragments. It is kept here as well because
     * onItemClick, the back button, onMessage and the insert dialog call loadDiskFiles,
     * onBackAction, inFolder and currentPath on it directly.
     */
    private TeachingUdiskFragment udiskFragment;
    private NavigationLayout navigationLayout;

    /**
     * Parallel to fragments: index i in both lists is the same tab. The code checks a tab's kind
     * through getId() (4, 5, 6) rather than its position, because positions differ between login
     * modes.
     */
    private List<IndexNavModel> navModels = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Tab views returned by navigationLayout after populateNav. The field is null until
     * setupNavigation runs, and initData indexes it right after that.
     */
    private List<View> navViews;
    /**
     * Last type "55" payload. findNewDiskFile reads it, so it must be set before that call.
     */
    private FileResourceModel fileResource;
    /**
     * Built lazily by createWifiDialog and set back to null by dismissWifiDialog, so the next
     * disconnect builds it again with the SSID of that moment.
     */
    private AlertDialog wifiDialog;
    /**
     * Set when a type "55" message with status "B" arrives while the U-disk tab is not selected.
     * onItemClick then reloads the disk files on the next visit to that tab instead of setting its
     * title, and clears the flag.
     */
    private boolean isFreshUdisk = false;

    /**
     * Used only to delay checkPcVersion by one second in initData.
     */
    private Handler handler=new Handler();
    /**
     * Reset to false in onResume.
     */
    private boolean notifyWifi = false;

    private AlertDialog overtimeDialog;
    /**
     * Makes sure the overtime timer posts at most one dialog message per startOvertimeTimer call.
     * The timer thread sets it before posting, and each overtimeRemind event clears it.
     */
    private boolean notifyOvertime = false;

    /**
     * Timer started by startOvertimeTimer. Each new start cancels the old timer first, and
     * cancelOvertimeTimer and onDestroy cancel it without setting the field to null.
     */
    private Timer timer;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread. The overtime Timer thread sends what == 1 here so that
     * showOvertimeDialog builds its dialog on that thread. Any other what value is ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg2) {
            switch (msg2.what) {
                case 1:
                    showOvertimeDialog();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_teaching_main;
    }

    /**
     * Binds views by id and sets this activity as the click listener for the floating action bar,
     * student online row, back icon, four indicators and exit layout. onClick then tells them
     * apart by view id.
     */
    @Override
    public void initViews() {
        floatActionButton=(DragFloatActionButton)findView(R.id.id_float_action_bar);
        titleText = (TextView) findView(R.id.tv_class_title);
        topbarRightIcon = (IconTextView) findView(R.id.normal_topbar_right2);
        topbarBadge = (BadgeView) findView(R.id.normal_topbar_righttext);
        studentOnlineLayout = (RelativeLayout) findView(R.id.rl_studentonline);
        classTopLayout = (RelativeLayout) findView(R.id.rl_class_top);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);

        broadcastLayout = (LinearLayout) findView(R.id.ivBoardcast);
        pcRecordLayout = (LinearLayout) findView(R.id.ivPcRecord);
        screenOpLayout = (LinearLayout) findView(R.id.ivPadScreenop);
        secTimeLayout = (LinearLayout) findView(R.id.ivSecTime);
        recordTimeText = (TextView) findView(R.id.tvRecordTime);
        broadcastTimeText = (TextView) findView(R.id.tvBoardcastTime);
        screenOpTimeText = (TextView) findView(R.id.tvScreenopTime);
        navigationLayout = (NavigationLayout) findView(R.id.nav_root_layout);
        exitLayout = (LinearLayout) findView(R.id.exit_layout);
        secTimeText = (TextView) findView(R.id.tvSecTime);

        floatActionButton.setOnClickListener(this);
        studentOnlineLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        broadcastLayout.setOnClickListener(this);
        pcRecordLayout.setOnClickListener(this);
        screenOpLayout.setOnClickListener(this);
        secTimeLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

    }
    /**
     * The order of steps matters. Receivers are registered before any socket traffic, singleton
     * state from an earlier class is cleared, the class-info request is sent, and then the
     * statics, tabs, fragments, floating buttons and timer observers are set up. Last come the
     * first fragment and the delayed version check.
     */
    @Override
    public void initData() {
        // Registering EventBus and the socket receiver here, before sendClassInfoRequest, lets
        // socket messages that arrive after the request reach onMessage. onDestroy removes both
        // registrations.
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().addReceiver(this);

        // Clears the tool index map and destroys the equip state before this activity registers as
        // the float-button callback, so no data from an earlier class carries over.
        ClassHelperUtils.getInstance().toolIndexMap.clear();
        EquipSaveUtil.getInstance().destroy();
        EquipSaveUtil.getInstance().setFloatButtonCallBack(this);
        kid = UserInfoUtils.getInstance().getLoginedAccount(this).getKid();

        notifyOvertime = false;
        CommonString.deviceSn = CommUtils.getDeviceSn();
        // The file server starts only while the socket is connected. exitClass stops it inside the
        // same connected-only branch.
        if (isSocketConnected()) {
            // 启动文件传输服务
            NIOHttpServer.getInstance().start();
        }

        sendClassInfoRequest();

        topbarRightIcon.setText(R.string.menu_student);
        // The badge shows a fixed "45". It is not computed from the group data.
        topbarBadge.setText("45");
        // Both statics are overwritten from SelectModuleActivity. getCurrentResource() must be
        // non-null here, or a NullPointerException stops initData.
        classId = SelectModuleActivity.getCurrentPeriod()+"";
        courseId = SelectModuleActivity.getCurrentResource().getCourse_id()+"";
        // 初始化底部导航
        initNavItems();
        // 初始化Fragment
        initFragments();
        // Reads navModels.get(0), so initNavItems must have filled the list first. Both login
        // modes add at least three items.
        titleText.setText(navModels.get(0).getName());
        // Runs after initNavItems because populateNav reads navModels. It has to finish before the
        // navViews.get(0) call further down, which needs the list it fills.
        setupNavigation();

        initFloatButtons();

        // Each callback writes one formatted time string to its own view: record time, countdown
        // (broadcast), elapsed time (screen op) and the cloud-room float text.
        ClassHelperUtils.getInstance().setTimerCallBack(new ClassHelperUtils.ITimerCallBack() {
            @Override
            public void onRecordTick(String time) {
                recordTimeText.setText(time);
            }

            @Override
            public void onCountdownTick(String time) {
                broadcastTimeText.setText(time);
            }

            @Override
            public void onElapsedTick(String time) {
                screenOpTimeText.setText(time);
            }

            @Override
            public void onCloudRoomTick(String time) {
                FloatViewManager.getInstance().setText(time);
            }
        });
        CountTimeUtils.getInstance();
        // observeOn(mainThread) lets onNext call setText from whatever thread the stopwatch emits
        // on. The Disposable is ignored, so the subscription is never disposed here.
        CountTimeUtils.stopwatchSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String time) {
                showSecTime(time);
            }

            /**
             * 显示特殊用时时间
             */
            public void showSecTime(String time) {
                secTimeText.setText(time);
            }
        
            @Override
            public void onError(Throwable e) {
        
            }
        
            @Override
            public void onComplete() {
        
            }
        });
        // A null from makes switchFragment use replace, which is the first placement of fragment 0
        // into the content container.
        switchFragment(null, fragments.get(0));
        // Colors the first tab view as selected. The other tabs keep their default background.
        navViews.get(0).setBackgroundColor(getResources().getColor(fentalia.commonmodule.R.color._62B4FB));

        // The version check runs one second after initData, and only when the socket is connected
        // and the region is activated. This gives the pairing data time to arrive first.
        if (isSocketConnected() && RegionInfo.getInstance().isRegionActivated(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPcVersion();
                }
            }, 1 * 1000);
        }
    }

    /**
     * Sets up three floating buttons on the application context: cloud room at right-center, cloud
     * file folder just below it, and equip at bottom-right. Each gets an activity filter list, a
     * background and a route. The equip button is built again the same way in equipHandler.
     */
    private void initFloatButtons() {

        FloatViewManager.getInstance()
                .init(getApplicationContext(), createRightCenterButtonParams())
                .setFilterActivities(new String[]{"CloudRoomDetailActivity"})
                .setShow(true)
                .setBackgroundRes(R.mipmap.common_yunketang)
                .setClickListener(new FloatViewManager.IClickListener() {
                    @Override
                    public void onClick() {
                        ARouter
                                .getInstance()
                                .build("/tools/CloudRoomDetailActivity")
                                .withSerializable("roomModel",
                                        ClassHelperUtils.getInstance().getCloudRoom()).withInt("roleType", 0)
                                .navigation();
                    }
                });
        FileFloatButton.getInstance().show(getApplicationContext(), createRightUpperButtonParams())
                .setAllowedActivities(new String[]{"StudentCloudShareActivity"})
                .setShow(true)
                .setBackgroundRes(R.mipmap.common_cloud_wenjianjia)
                .setClickListener(new FileFloatButton.IClickListener() {
                    @Override
                    public void onClick() {
                        ARouter
                                .getInstance()
                                .build("/tools/StudentCloudShareActivity")
                                .withBoolean("isCloudShare", true)
                                .navigation();
                    }
                });
        FloatEquipButton.getInstance()
                .init(getApplicationContext(), createBottomRightButtonParams())
                .setFilterActivities("EquipHuDongActivity", "EquipZhiBoActivity")
                .setShow(true)
                .setBackgroundRes(R.mipmap.common_hdkzxf)
                .setClickListener(new FloatEquipButton.IClickListener() {
                    @Override
                    public void onClick() {
                        // Clicking the equip button does nothing while the equip state is
                        // disabled. When it is enabled, the lesson at the current index picks the
                        // route: typeCode "1401" or "1402". Any other code does nothing.
                        if (EquipSaveUtil.getInstance().isEnabled()) {
                            String typeCode = EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getF_typeCode();
                            if (typeCode.equals("1401")) {
                                ARouter.getInstance().build("/sanbu/EquipHuDongActivity").navigation();
                            } else if (typeCode.equals("1402")) {
                                ARouter.getInstance().build("/sanbu/EquipZhiBoActivity").navigation();
                            }
                        }
                    }
                });
    }

    /**
     * A 58dp square centered vertically on the right edge, used by the cloud-room float button.
     */
    private FrameLayout.LayoutParams createRightCenterButtonParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.width = DisplayUtil.dpToPx(this, 58);
        params.height = DisplayUtil.dpToPx(this, 58);
        return params;
    }

    /**
     * A 58dp square at the bottom-right corner, raised 86dp from the bottom. Used by the equip
     * button here and in equipHandler.
     */
    private FrameLayout.LayoutParams createBottomRightButtonParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = DisplayUtil.dpToPx(this, 86);
        params.width = DisplayUtil.dpToPx(this, 58);
        params.height = DisplayUtil.dpToPx(this, 58);
        return params;
    }

    /**
     * The same size and gravity as the right-center params, plus a 100dp top margin so the folder
     * button is offset from the cloud-room button.
     */
    private FrameLayout.LayoutParams createRightUpperButtonParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.topMargin = DisplayUtil.dpToPx(this, 100);
        params.width = DisplayUtil.dpToPx(this, 58);
        params.height = DisplayUtil.dpToPx(this, 58);
        return params;
    }

    /**
     * 初始化底部导航
     */
    private void setupNavigation() {
        // The click interface is set and populateNav is called before getViewList, so navViews
        // gets the views just created. The weightSum is max(5, item count): the three single-login
        // tabs give 5, so each takes a fifth and space is left over, and six tabs give 6.
        navigationLayout.setIitemClickInterface(this);
        navigationLayout.populateNav(navModels);
        navViews = navigationLayout.getViewList();
        navigationLayout.setOrientation(LinearLayout.VERTICAL);
        if (navModels.size() > 5){
            navigationLayout.setWeightSum(navModels.size());
        } else {
            navigationLayout.setWeightSum(5);
        }
    }

    /**
     * Reads the PV field of the paired pairing model. An empty or missing PV counts as "0". Any
     * version of 10 or lower disconnects the socket, resets student-online state and shows an
     * upgrade notice. For example, PV "8" disconnects and PV "12" does nothing. A non-numeric PV
     * throws NumberFormatException, which is caught and logged, so nothing happens.
     */
    private void checkPcVersion() {
        try {
            ZxingModel zxingModel = ZxingModelUtils.getInstance().getZxingModel();
            if (zxingModel != null) {
                String banben = TextUtils.isEmpty(zxingModel.getPV()) ? "0" : zxingModel.getPV();
                int version = Integer.parseInt(banben);
                Logger.log("banben=====" + version);
                if(version <= 10){
                    OkSocketHelper.getInstance().disconnect();
                    StudentOnLineUtils.getInstance().reset();
                    K12AlertDialog.configureAndShow(TeachingMainActivity.this,
                            "提示",
                            "检测到PC软件版本过低，请先升级到最新版本才可以正常使用！",
                            "知道了",null, "",null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the header by tab id and then switches fragments by position. Id 4 always hides the
     * back button, and shows a fixed title only in single-login mode. Id 5 follows the U-disk
     * folder state. Id 6 hides the header. Any other id shows the tab name.
     */
    @Override
    public void onItemClick(int position) {
        if (navModels.get(position).getId() == 4) {
            backButton.setVisibility(View.GONE);
            if(BaseApplication.isSingleLogin){
                classTopLayout.setVisibility(View.VISIBLE);
                titleText.setText("统计分析");
            } else {
                classTopLayout.setVisibility(View.GONE);
            }
        }  else if (navModels.get(position).getId() == 5) {
            // For the U-disk tab, the back button follows inFolder. With a pending refresh the
            // files are reloaded and the title is left unchanged. Otherwise the title is the root
            // label or the folder path, with each backslash replaced by "〉", so "a\b" shows as
            // "a〉b".
            boolean inFolder = udiskFragment.inFolder;
            setBackButtonVisible(inFolder);
            classTopLayout.setVisibility(View.VISIBLE);
            if (!isFreshUdisk) {
                if (!inFolder) {
                    titleText.setText("电脑U盘");
                }else{
                    titleText.setText(udiskFragment.currentPath.replace("\\","〉"));
                }
            }else {
                udiskFragment.loadDiskFiles();
                isFreshUdisk = false;
            }
        } else if (navModels.get(position).getId() == 6){
            classTopLayout.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
            classTopLayout.setVisibility(View.VISIBLE);
            titleText.setText(navModels.get(position).getName());
        }
        // Runs after the header update. switchTab uses navigationLayout's last checked index as
        // the fragment to hide.
        switchTab(position);
    }

    /**
     * 上课信息请求发送
     */
    private void sendClassInfoRequest() {
        // Builds a JSON object with Kid, Type "T", Cmd 2, an empty Information string and ClassId
        // (the current period as a string). It is sent under message type "11". A JSONException is
        // only logged, and then nothing is sent.
        JSONObject result = new JSONObject();
        try {
            result.put("Kid", kid);
            result.put("Type", "T");
            result.put("Cmd", 2);
            result.put("Information", "");
            result.put("ClassId", SelectModuleActivity.getCurrentPeriod() + "");
            Logger.log("result = " + result.toString());
            OkSocketHelper.getInstance().sendMessage("11", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the four indicators every time the activity comes to the front, because their
     * state sits in ClassHelperUtils and shared prefs that other screens change. Each indicator's
     * visibility and clickability are switched together.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ClassHelperUtils.getInstance().isBroadcasting()) {
            broadcastLayout.setVisibility(View.VISIBLE);
            broadcastLayout.setClickable(true);
        } else {
            broadcastLayout.setVisibility(View.GONE);
            broadcastLayout.setClickable(false);
        }

        // The PC record indicator shows for any screen state other than STATE_IDLE, not only for
        // one recording state.
        if (ClassHelperUtils.getInstance().getScreenState() != ClassHelperUtils.STATE_IDLE) {
            pcRecordLayout.setVisibility(View.VISIBLE);
            pcRecordLayout.setClickable(true);
        } else {
            pcRecordLayout.setVisibility(View.GONE);
            pcRecordLayout.setClickable(false);
        }

        if (ClassHelperUtils.getInstance().isPresentationOpen()) {
            screenOpLayout.setVisibility(View.VISIBLE);
            screenOpLayout.setClickable(true);
        } else {
            screenOpLayout.setVisibility(View.GONE);
            screenOpLayout.setClickable(false);
        }

        // The special-timer indicator reads the "isSecTime" pref, defaulting to false. exitClass
        // writes it back to false.
        if (SharePrefUtil.getBoolean(this, "isSecTime", false)) {
            secTimeLayout.setVisibility(View.VISIBLE);
            secTimeLayout.setClickable(true);
        } else {
            secTimeLayout.setVisibility(View.GONE);
            secTimeLayout.setClickable(false);
        }

        notifyWifi = false;
    }

    /**
     * 初始化导航数据
     */
    private void initNavItems() {
        // Tab ids stay the same whatever the order: 1–3 are the TeachingRecentFragment tabs, 4 is
        // analysis, 5 is U-disk, 6 is local files. Single-login mode only adds 5, 6 and 4, in that
        // order, and this order must match initFragments.
        if (!BaseApplication.isSingleLogin) {
            navModels.add(new IndexNavModel("最近", 1, getString(fentalia.commonmodule.R.string.icon_recent_download)));
            navModels.add(new IndexNavModel("备课中心", 2, getString(fentalia.commonmodule.R.string.icon_prepare_center)));
            navModels.add(new IndexNavModel("习题库", 3, getString(fentalia.commonmodule.R.string.icon_exercise_center)));
            navModels.add(new IndexNavModel("统计分析", 4, getString(fentalia.commonmodule.R.string.icon_analysis_center)));
            navModels.add(new IndexNavModel("电脑U盘", 5, getString(fentalia.commonmodule.R.string.icon_u_disk)));
            navModels.add(new IndexNavModel("本地资源", 6, getString(fentalia.commonmodule.R.string.icon_local_file)));
        } else {
            navModels.add(new IndexNavModel("电脑U盘", 5, getString(fentalia.commonmodule.R.string.icon_u_disk)));
            navModels.add(new IndexNavModel("本地资源", 6, getString(fentalia.commonmodule.R.string.icon_local_file)));
            navModels.add(new IndexNavModel("统计分析", 4, getString(fentalia.commonmodule.R.string.icon_analysis_center)));
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Each fragment is added at the same index as its tab in initNavItems. In single-login
        // mode index 0 is the U-disk (id 5), 1 is the file manager (id 6) and 2 is analysis (id
        // 4). Changing one list without the other pairs tabs with the wrong fragments.
        if (!BaseApplication.isSingleLogin) {
            fragments.add(TeachingRecentFragment.newInstance(true, 1));
            fragments.add(TeachingRecentFragment.newInstance(true, 2));
            fragments.add(TeachingRecentFragment.newInstance(true, 3));
            fragments.add(TeachingAnalysisFragment.newInstance());
            udiskFragment = TeachingUdiskFragment.newInstance(0);
            fragments.add(udiskFragment);
            fragments.add(TeachingFileManagerFragment.newInstance());
        } else {
            udiskFragment = TeachingUdiskFragment
                    .newInstance(0);
            fragments.add(udiskFragment);
            fragments.add(TeachingFileManagerFragment.newInstance());
            fragments.add(TeachingAnalysisFragment.newInstance());
        }
    }

    /**
     * 设置返回键Visibility
     */
    public void setBackButtonVisible(boolean isVisible) {
        if (isVisible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * 切换模块Fragment
     */
    private void switchTab(int fromTab) {
        switchFragment(fragments.get(navigationLayout.getmLastChecked()), fragments.get(fromTab));
        navigationLayout.setmLastChecked(fromTab);
    }

    /**
     * Keeps the first entry with newDisk == 1 and stops there. If no entry has the flag,
     * newDiskFile keeps its earlier value. fileResource must be non-null, which the "55" branch
     * ensures by parsing first.
     */
    public void findNewDiskFile() {
        for (FileResourceModel.FilesEntity fileEntity : fileResource.getFiles()) {
            if (fileEntity.getNewDisk()==1){
                newDiskFile = fileEntity;
                break;
            }
        }
    }

    /**
     * 切换模块Fragment
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        // When from is null, to replaces whatever is in the container, which is the first load.
        // Otherwise from is hidden and to is either added or shown, so fragments that were added
        // keep their views and state between tabs. A non-null from needs a non-null to.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (from == null) {
            if (to != null) {
                transaction.replace(fentalia.commonmodule.R.id.id_content, to);
                transaction.commit();
            }
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(fentalia.commonmodule.R.id.id_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * 退出当前课堂
     */
    private void confirmExitClass() {
        // While the screen state is not idle, exiting is blocked. The dialog instead offers to
        // open the PC recording screen with auto_save true, and the class stays open.
        if (ClassHelperUtils.getInstance().getScreenState() != ClassHelperUtils.STATE_IDLE) {
            K12AlertDialog.configureAndShow(this, "提示",
                    "您当前正在大屏录制中，请先结束大屏录制。", "好的",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ARouter
                                    .getInstance()
                                    .build("/tools/PcRecordingActivity").withBoolean("auto_save", true).navigation();
                        }
                    }, "取消", null).setCancelable(true);
        } else {
            exitClass();
        }
    }

    /**
     * 退出课堂，带确认框
     */
    private void exitClass() {
        // After confirmation, the connected-only steps tell the PC to reset and stop the services,
        // then singletons, timers and prefs are cleared whatever the connection state, and the
        // activity finishes. Everything is inside one try block, so an exception skips all the
        // steps after it, including finish().
        K12AlertDialog.showDialogWithPositiveText(this, "提示",
                "确认退出课堂吗?", "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            // Broadcast lock, running task, presentation and answering are each
                            // ended only if active. The stop-screen service comes through ARouter
                            // and may be null, so it is checked before use.
                            if (isSocketConnected()){
                                if (ClassHelperUtils.getInstance().isBroadcasting()) {
                                    ClassHelperUtils.getInstance().setBroadcasting(false);
                                    SocketJsonUtils.sendLockFlag(2);
                                }
                                if (ClassHelperUtils.getInstance().isRunning()) {
                                    ClassHelperUtils.getInstance().stopTask(true);
                                }
                                if (EquipSaveUtil.getInstance().isEnabled()) {
                                }
                                if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                                    ClassHelperUtils.getInstance().setPresentationOpen(false);
                                    RouterServiceProvider.IStopScreenService service = (RouterServiceProvider.IStopScreenService) ARouter.getInstance().build("/tools/screenop/StopScreenService").navigation();
                                    if (service != null){
                                        service.stopScreen();
                                    }
                                }
                                if (ClassHelperUtils.getInstance().isAnswering()) {
                                    SocketJsonUtils.sendFlag46(1);
                                }

                                // 通知PC还原
                                OkSocketHelper.getInstance().sendMessage("70", SocketJsonUtils.buildResetJson());
                                // 关闭文件服务
                                NIOHttpServer.getInstance().stop();
                                // 停止录制课堂
                                LectureTimerHelper.getInstance(TeachingMainActivity.this).stopClass();
                                // 关闭Socket连接
                                OkSocketHelper.getInstance().disconnect();
                                // 开启上传服务
                                AutoUploadLectureService.start(TeachingMainActivity.this);
                            }
                            // These resets run even without a socket, so the next class starts
                            // with empty board, analysis, task, timer and student state. Both
                            // timer prefs are forced to false so onResume hides the special-timer
                            // indicator.
                            WriteBoardFragment.getInstance().release();
                            AnalysisIntentDataUtil.getInstance().release();
                            ClassHelperUtils.getInstance().reset();
                            MoreTaskUtils.getInstance().clearTasks();
                            StudentOnLineUtils.getInstance().setFinished(true);
                            // 重置计时器
                            CountTimeUtils.getInstance().destroyCountdown();
                            CountTimeUtils.getInstance().destroyStopwatch();
                            SharePrefUtil.putBoolean2(TeachingMainActivity.this, "isSecTime", false);
                            SharePrefUtil.putBoolean2(TeachingMainActivity.this, "isCountTime", false);

                            StudentOnLineUtils.getInstance().reset();
                            EquipSaveUtil.getInstance().destroy();
                            DeviceSnUtils.getInstance().clearAll();
                            FloatViewManager.getInstance().reset();
                            FloatEquipButton.getInstance().reset();
                            // 关闭当前Activity
                            TeachingMainActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id. The float action bar, broadcast and screen-op
        // indicators all open the same class helper screen. The record indicator opens PC
        // recording with auto_save false, while the exit flow opens it with true.
        int id = v.getId();
        if (id == R.id.id_float_action_bar) {
            // 操作大屏
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.rl_studentonline) {
            // 跳转到学生在线
            ARouter.getInstance().build("/teach/TeachingStudentOnlineActivity").navigation();
        } else if (id == R.id.normal_topbar_back) {
            // 返回按钮
            udiskFragment.onBackAction(0);
        } else if (id == R.id.ivBoardcast) {
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.ivPadScreenop) {
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.ivPcRecord) {
            ARouter
                    .getInstance()
                    .build("/tools/PcRecordingActivity").withBoolean("auto_save", false).navigation();
        } else if (id == R.id.ivSecTime) {
            ARouter
                    .getInstance()
                    .build("/tools/CountTimeActivity").navigation();
        } else if (id == R.id.exit_layout) {
            // 退出课堂模块
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens the exit confirmation and never
        // finishes the activity directly.
        confirmExitClass();
    }

    @Override
    public void onMessage(String type, String message) {
        // Dispatches on the message type string. Any exception from parsing or handling is caught
        // and logged, so a malformed payload is dropped and nothing else changes.
        Logger.log("receive= " + type + "   " + message);
        try {
            switch (type) {
                case "55":
                    // The payload is parsed and findNewDiskFile runs for every status. Only status
                    // "B" refreshes the U-disk list and clears tasks. Any other status opens the
                    // insert dialog.
                    fileResource = CommUtils.getGson().fromJson(message, FileResourceModel.class);
                    findNewDiskFile();
                    if (fileResource.getStatus().equals("B")){
                        // Removes tasks whose from == 1 while walking the list. The i-- after a
                        // removal checks again the element that shifted into slot i. With froms
                        // [1, 1, 2], both 1s are removed and the 2 remains.
                        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
                            MoreTaskModel task = MoreTaskUtils.getInstance().getTasks()
                                    .get(i);
                            if (task.getFrom() == 1) {
                                MoreTaskUtils.getInstance().getTasks().remove(i);
                                i--;
                            }
                        }
                        udiskFragment.loadDiskFiles();
                        // getmChecked is the selected tab. When it is not the U-disk tab (id 5),
                        // isFreshUdisk is set so the next visit reloads the list.
                        if (navModels.get(navigationLayout.getmChecked()).getId() != 5) {
                            isFreshUdisk = true;
                        } else {
                            udiskFragment.loadDiskFiles();
                        }
                        break;
                    }
                    showUdiskInsertDialog();
                    break;
                case "11":
                    // A null result or a group number of 0 marks student-online as inactive.
                    // Otherwise the index is stored and written to local storage, and the success
                    // or failure of that write is ignored.
                    studentGroupIndex = CommUtils.getGson().fromJson(message, StudentGroupIndexModel.class);
                    if (studentGroupIndex != null && studentGroupIndex.getGroupNmber() != 0) {
                        StudentOnLineUtils.getInstance().setActive(true);
                        StudentOnLineUtils.getInstance().setGroupIndex(studentGroupIndex);
                        // 将学生分组信息同步到本地
                        Utils.updateStudentGroups("0", studentGroupIndex).subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean isSuccess) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                    } else {
                        StudentOnLineUtils.getInstance().setActive(false);
                    }
                    break;
                case "80":
                    // For cmd values 7, 8 and 10 the class and course ids are added to the parsed
                    // object. Both the raw string and the changed object go to ClassHelperUtils,
                    // so only the object holds the extra fields.
                    JSONObject msgObj = new JSONObject(message);
                    int cmd = msgObj.optInt("cmd");
                    if (cmd == 7 || cmd == 8 || cmd == 10) {
                        msgObj.put("class_id", SelectModuleActivity.getCurrentPeriod() + "");
                        msgObj.put("course_id", SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                    }
                    ClassHelperUtils.getInstance().handleSocketMessage(message, msgObj);
                    break;
                case "60":
                    // Handled only when the device type is 2 and cmd is 3. data.BaseStatus is
                    // compared with the stored flag, and a dialog appears only when it changes.
                    // For example, stored false and status true sets it to true and shows the
                    // inserted notice, and a repeated true shows nothing. A missing data object
                    // throws, and the exception is caught above.
                    if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
                        JSONObject jsonObject = new JSONObject(message);
                        int cmdResult = jsonObject.optInt("cmd");
                        if (cmdResult == 3) {
                            JSONObject info = jsonObject.optJSONObject("data");
                            boolean result = info.optBoolean("BaseStatus");
                            if (result) {
                                if (!ClassHelperUtils.getInstance().isBaseStationConnected()) {
                                    ClassHelperUtils.getInstance().setBaseStationConnected(result);
                                    // The dialog is attached to whatever activity is on top, so it
                                    // appears even when this activity is behind another screen.
                                    K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(), "提示", "基站已插入", "知道了",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, "", null);
                                }
                            } else {
                                if (ClassHelperUtils.getInstance().isBaseStationConnected()) {
                                    ClassHelperUtils.getInstance().setBaseStationConnected(result);
                                    K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(), "提示", "基站已断开", "知道了",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, "", null);
                                }
                            }
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delivered on the main thread, so the views and dialogs below can be touched directly. The
     * branches are mutually exclusive and compare the bundle code against the EventBusCode values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        if (bundle.getCode() == EventBusCode.getInstance().screenOpChanged) {
            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                screenOpLayout.setVisibility(View.VISIBLE);
                screenOpLayout.setClickable(true);
            } else {
                screenOpLayout.setVisibility(View.GONE);
                screenOpLayout.setClickable(false);
            }
        }
        else if(bundle.getCode()== EventBusCode.getInstance().wifiChanged){
            // The wifi check runs only when enabled. If the current SSID matches the class SSID,
            // any warning is dismissed, otherwise it is shown. SelectModuleActivity.wifiSsid must
            // be non-null for the equals call.
            if (ClassHelperUtils.getInstance().isWifiCheckEnabled()) {
                if (SelectModuleActivity.wifiSsid.equals(ClassHelperUtils.getInstance().getWifiSsid())) {
                    dismissWifiDialog();
                } else {
                    showWifiDialog();
                }
            }
        }
        else if (bundle.getCode() == 350){
            // For code 350, the exit choice disconnects and releases the socket, resets the
            // helper, student, equip and float-button state, and finishes every
            // TeachingMainActivity. The cancel choice only closes the dialog and keeps the class
            // open.
            K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(),
                    "重要提示",
                    "与PC大屏失去连接，是否要重新进入授课。",
                    "退出课堂", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkSocketHelper.getInstance().disconnect();
                            OkSocketHelper.getInstance().release();
                            ClassHelperUtils.getInstance().reset();
                            StudentOnLineUtils.getInstance().reset();
                            EquipSaveUtil.getInstance().destroy();
                            FloatEquipButton.getInstance().reset();
                            AppManager.getInstance().finishActivity(TeachingMainActivity.class);
                            dialog.dismiss();
                            finish();
                        }
                    },
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        else if(bundle.getCode() == EventBusCode.overtimeRemind){
            // A time-delay switch of "no" disables reminders. Otherwise the flag is cleared so the
            // new timer can fire again, and the end time in milliseconds comes from the bundle key
            // "endtime".
            if(!EquipSaveUtil.getInstance().getTimeDelaySwitch().equals("no")) {
                long endTime = bundle.getBundle().getLong("endtime");
                notifyOvertime = false;
                startOvertimeTimer(endTime);
            }
        }
        else if (bundle.getCode() == EventBusCode.overtimeCancel){
            cancelOvertimeTimer();
        }
    }

    /**
     * Stops the timer thread but keeps the field. startOvertimeTimer always makes a new Timer,
     * because a cancelled Timer cannot schedule again.
     */
    private void cancelOvertimeTimer() {
        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * Any earlier timer is cancelled, so only one reminder runs. The check runs at once and then
     * every second. It fires when now is within five minutes of endTime in either direction. With
     * endTime four minutes ahead it fires on the first tick, ten minutes ahead it waits about five
     * minutes, and six minutes past it never fires.
     */
    private void startOvertimeTimer(long endTime) {
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if(Math.abs(endTime - System.currentTimeMillis())<=5*60*1000){
                        // The flag is set and the timer cancelled from inside its own task before
                        // posting, so exactly one what == 1 message reaches myHandler.
                        if(!notifyOvertime){
                            notifyOvertime = true;
                            cancelOvertimeTimer();
                            Message msg2 = new Message();
                            msg2.what = 1;
                            myHandler.sendMessage(msg2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    /**
     * An earlier dialog is closed first, so only one is shown. The builder uses the top activity
     * while the layout is inflated from this activity. The field starts with the stored delay
     * time, and the OK button sends the text as the new overtime.
     */
    private void showOvertimeDialog() {
        if (overtimeDialog != null) {
            overtimeDialog.dismiss();
            overtimeDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getInstance().currentActivity());
        View view = LayoutInflater.from(TeachingMainActivity.this).inflate(R.layout.teach_dialog_start_overtime, null);
        final EditText overtimeEdit = (EditText) view.findViewById(R.id.et_overtime);
        overtimeEdit.setText(EquipSaveUtil.getInstance().getTimeDelayTime());
        overtimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty text sets no error. Any value over 720, or text that is not a valid
                    // int such as "abc" or a number past the int range, shows the same 720-minute
                    // limit error. The error is only a hint and does not disable OK.
                    if (!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) > 720) {
                        overtimeEdit.setError("加时不能超过720分钟");
                    }
                } catch (NumberFormatException e) {
                    overtimeEdit.setError("加时不能超过720分钟");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        Button okButton = (Button) view.findViewById(R.id.btn_ok);

        // 显示窗口
        overtimeDialog = builder.create();
        // setContentView is called after show() so the custom layout replaces the dialog's
        // content. Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText
        // inside the custom view.
        overtimeDialog.show();
        overtimeDialog.getWindow().setContentView(view);
        overtimeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //调整Dialog大小
        Display display = getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = overtimeDialog.getWindow().getAttributes();
        // The size is taken from the display: half its height and 42% of its width. On a 1920×1080
        // display that gives 806×540 pixels.
        lp.height = (int) (display.getHeight() * 0.5);
        lp.width = (int) (display.getWidth() * 0.42);
        overtimeDialog.getWindow().setAttributes(lp); //设置生效

        //设置各组件监听器
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overtimeDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overtimeDialog.dismiss();
                // The overtime request runs on the io scheduler and reports on the main thread.
                // onComplete shows the success toast and onError logs and shows the failure toast.
                // onNext values are ignored.
                EquipSaveUtil.getInstance().setOvertime(TeachingMainActivity.this, overtimeEdit.getText().toString()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showToast("加时失败");
                    }

                    @Override
                    public void onComplete() {
                        showToast("加时成功");
                    }
                });
            }
        });
    }

    private void createWifiDialog() {
        // The dialog is built only when the field is null, so repeated wifi events reuse it. It is
        // not cancelable, so only its buttons close it. Tablet and phone layouts differ only in
        // the icon source. The SSID in the message is fixed when the dialog is built.
        if (wifiDialog == null) {
            if (Utils.isTabletLayout(this)) {
                wifiDialog = new AlertDialog.Builder(AppManager.getInstance().currentActivity()).setIcon(
                        ApkVersionUtils.getAppIcon(getApplicationContext())).setTitle("重要提示")
                        .setMessage("和wifi " + ClassHelperUtils.getInstance().getWifiSsid() + "断开了，请重新连接。")
                        .setPositiveButton("立即前往", null)
                        .setNegativeButton("退出课堂", null)
                        .setCancelable(false).create();
            } else {
                wifiDialog = new AlertDialog.Builder(AppManager.getInstance().currentActivity()).setIcon(
                        cn.teacher.smart.k12cloud.resourcemodule.R.mipmap.ic_launcher).setTitle(
                        "重要提示").setMessage(
                        "和wifi " + ClassHelperUtils.getInstance().getWifiSsid() + "断开了，请重新连接。")
                        .setPositiveButton("立即前往", null).setNegativeButton("退出课堂", null)
                        .setCancelable(false)
                        .create();
            }
        }
    }

    private void showWifiDialog() {
        // The button listeners are set after show(), since getButton returns the buttons only once
        // the dialog is shown. Setting a View.OnClickListener directly keeps the dialog open after
        // "go to settings", so it stays up until the wifi matches.
        createWifiDialog();
        if (!wifiDialog.isShowing()) {
            wifiDialog.show();
            wifiDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    context.getResources().getColor(R.color._62B4FB));
            wifiDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    context.getResources().getColor(R.color._9b9b9b));
            wifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            wifiDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting from the wifi dialog tears down the socket, student and helper state
                    // and finishes every TeachingMainActivity. Unlike exitClass, it does not send
                    // the PC reset or stop the file server.
                    OkSocketHelper.getInstance().disconnect();
                    OkSocketHelper.getInstance().release();
                    StudentOnLineUtils.getInstance().reset();
                    ClassHelperUtils.getInstance().reset();
                    AppManager.getInstance().finishActivity(TeachingMainActivity.class);
                    wifiDialog.dismiss();
                    TeachingMainActivity.this.finish();
                }
            });
        }
    }

    private void dismissWifiDialog() {
        // Setting the field to null after dismissing makes the next showWifiDialog build a new
        // dialog with the SSID of that moment.
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the two registrations made in initData. Without this the singletons would keep
        // delivering events to a destroyed activity. The timer is cancelled so its thread cannot
        // post to myHandler afterwards.
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        if (timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }
    /**
     * The dialog is not cancelable and sized to 33% of the screen width and 50% of its height. The
     * open button selects the U-disk tab (moving it if another tab was selected), shows the header
     * and back icon and reloads the files. The cancel button clears newDiskFile.
     */
    private void showUdiskInsertDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.teach_dialog_udisk_insert,null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        dialog.getWindow().setLayout((int)(dm.widthPixels*0.33),(int)(dm.heightPixels*0.5));
        TextView safe = (TextView) dialogView.findViewById(R.id.udisk_open_tv);
        safe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When another tab is selected, the U-disk tab is colored as selected, the
                // previous tab is given the unselected color, and switchTab hides the old fragment
                // and shows the U-disk fragment.
                if (navModels.get(navigationLayout.getmLastChecked()).getId()!=5) {
                    navViews.get(navigationLayout.getUdiskPos()).setBackgroundColor(getResources().getColor(fentalia.commonmodule.R.color._62B4FB));
                    if (navModels.get(navigationLayout.getmLastChecked()).getId()!=5) {
                        navViews.get(navigationLayout.getmLastChecked()).setBackgroundColor(getResources().getColor(fentalia.commonmodule.R.color._333333));
                    }
                    switchTab(navigationLayout.getUdiskPos());
                    navigationLayout.setmLastChecked(navigationLayout.getUdiskPos());
                    classTopLayout.setVisibility(View.VISIBLE);
                    udiskFragment.loadDiskFiles();
                }else{
                    classTopLayout.setVisibility(View.VISIBLE);
                    udiskFragment.loadDiskFiles();
                }
                backButton.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) dialogView.findViewById(R.id.udisk_cancel_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The U-disk list is reloaded only when the selected tab is analysis (id 4) and a
                // new-disk file was pending. newDiskFile is cleared in every case.
                if (navModels.get(navigationLayout.getmLastChecked()).getId()==4) {
                    if (newDiskFile != null) {
                        newDiskFile = null;
                        udiskFragment.loadDiskFiles();
                    }
                }
                newDiskFile = null;
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onFloatButtonMessage(String message) {
        // The payload must contain a "messageBody" object, or an exception is thrown and only
        // logged. A non-empty "type" takes priority over "ind". Both "conference_delete" and a
        // lesson_status with fineClassOver "0" disable the equip state and post what == 1 to
        // equipHandler.
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject messageBody = jsonObject.getJSONObject("messageBody");
            if (!TextUtils.isEmpty(messageBody.optString("type"))){
                switch (messageBody.optString("type")){
                    case "conference_delete":
                        //删除智播
                        EquipSaveUtil.getInstance().setEnabled(false);
                        equipHandler.sendEmptyMessage(1);
                        break;
                }
            } else if (!TextUtils.isEmpty(messageBody.optString("ind"))){
                switch (messageBody.optString("ind")){
                    case "lesson_status":
                        ZhiBoConferenceCreateModel zhiBoConferenceCreateModel = CommUtils.getGson().<ZhiBoConferenceCreateModel>fromJson(messageBody.toString(), ZhiBoConferenceCreateModel.class);
                        // getFineClassOver() must be non-null, or the NullPointerException is
                        // caught and logged and nothing changes.
                        if (zhiBoConferenceCreateModel.getFineClassOver().equals("0")) {
                            EquipSaveUtil.getInstance().setEnabled(false);
                            equipHandler.sendEmptyMessage(1);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread with the activity, so the equip button is rebuilt there whatever
     * thread delivered onFloatButtonMessage. It detaches the button from the top activity, resets
     * it and sets it up again with the same settings as initFloatButtons. Since equip is now
     * disabled, clicking the button does nothing.
     */
    private Handler equipHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                FloatEquipButton.getInstance().detachFromActivity(AppManager.getInstance().currentActivity());
                FloatEquipButton.getInstance().reset();
                FloatEquipButton.getInstance()
                        .init(getApplicationContext(), createBottomRightButtonParams())
                        .setFilterActivities("EquipHuDongActivity", "EquipZhiBoActivity")
                        .setShow(true)
                        .setBackgroundRes(R.mipmap.common_hdkzxf)
                        .setClickListener(new FloatEquipButton.IClickListener() {
                            @Override
                            public void onClick() {
                                if (EquipSaveUtil.getInstance().isEnabled()) {
                                    String typeCode = EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getF_typeCode();
                                    if (typeCode.equals("1401")) {
                                        ARouter.getInstance().build("/sanbu/EquipHuDongActivity").navigation();
                                    } else if (typeCode.equals("1402")) {
                                        ARouter.getInstance().build("/sanbu/EquipZhiBoActivity").navigation();
                                    }
                                }
                            }
                        });
            }
        }
    };
}
