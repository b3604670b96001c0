/*
 * Keeps the state of one class session in a singleton helper. This state covers the tool list for
 * each device, flags for presenting, broadcasting and cloud-room membership, four one-second
 * RxJava timers, and the handling of incoming socket messages. The tool list is built from the
 * device type and the cloud-room and group-teaching switches. It is restored from SharePrefUtil
 * under a key for each account, then changed in place by calls that set open, availability and
 * order. Socket messages arrive through handleSocketMessage, which updates onlineRooms and passes
 * the event on to registered callbacks, ARouter services, dialogs and the question import helpers.
 * reset saves the tool list, stops every timer and drops the singleton, so the next getInstance
 * starts from default values.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.arouter.RouterServiceProvider;
import fentalia.commonmodule.Utils.receiveanswer.ReceivePcToPadJsonUtils;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.BaseSocketModel;
import fentalia.commonmodule.response.CloudRoomModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PcToPadAnswerListModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.response.ToolsModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared object holds the session state in instance fields, except the tool list, which is
 * static and so outlives the object that reset drops.
 */
public class ClassHelperUtils {

    /**
     * getInstance sets this lazily and reset sets it back to null. setCloudRoomEnabled and
     * setGroupTeachingEnabled return this field rather than this, so chained calls continue on the
     * current singleton.
     */
    public static ClassHelperUtils instance;
    /**
     * Chooses the tool set in buildToolsForDevice, where 1 to 4 are handled and any other value
     * gives an empty list. It also chooses the model type in socket commands 7 and 10: 1 takes one
     * path and any other value takes the other.
     */
    private int deviceType;
    private boolean initialized;
    private boolean suspended;
    private boolean presenting = false;
    private boolean broadcasting;
    private boolean baseStationConnected;
    private boolean presentationOpen;
    private boolean groupTeachingOpen = false;
    private boolean answering;
    /**
     * Holds one of STATE_IDLE, STATE_ACTIVE or STATE_PAUSED. reset writes the literal 0, which
     * equals STATE_IDLE.
     */
    private int screenState = STATE_IDLE;
    /**
     * Seconds already counted by the record timer. startRecordTimer resumes from this value and
     * each tick overwrites it.
     */
    private long recordElapsed;
    /**
     * Seconds already counted by the cloud-room timer. switchCloudRoom and the exit action of
     * command 4 set it back to 0.
     */
    private long cloudRoomElapsed;
    private boolean courseStarted;
    /**
     * buildToolsForDevice reads this and the next flag, so both must be set before resetToolList
     * or restoreToolList. reset turns both off.
     */
    private boolean cloudRoomEnabled;
    private boolean groupTeachingEnabled;
    private String sessionKey = "";
    private CloudRoomModel cloudRoom;
    /**
     * Static, so every instance shares it. resetToolList, restoreToolList and reset clear and
     * refill it in place, so a list returned by getToolsList stays the same object.
     */
    private static List<ToolsModel> toolsList = new ArrayList<>();
    private boolean cloudRoomJoined;
    /**
     * Online rooms keyed by room key. Command 3 adds and removes entries, commands 6 and 9 patch
     * their student lists, and the exit action of command 4 clears the map.
     */
    private Map<String, FromClassRoomModel> onlineRooms = new HashMap<>();
    private boolean onlineTeaching;
    /**
     * The SSID captured by setOnlineTeaching(true) with its quotes removed. It stays empty until
     * that call.
     */
    private String wifiSsid = "";
    /**
     * Names of the tools in use, kept without duplicates. isRunning is true while this list is not
     * empty.
     */
    private List<String> runningTools = new ArrayList<>();
    /**
     * Values stored in screenState.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 1;
    public static int STATE_PAUSED = 2;

    /**
     * Each timer keeps its own subscription, so its start method can dispose of the previous run
     * and its cancel method can stop it. Null means the timer is not running.
     */
    private Disposable elapsedDisposable;
    private Disposable countdownDisposable;
    private Disposable recordTimerDisposable;
    private Disposable cloudRoomTimerDisposable;

    /**
     * One listener per event. Each setter replaces the previous listener, and null turns the event
     * off.
     */
    private ICloudStudentOnlineCallBack studentOnlineCallBack;
    private ICloudRoomOnlineCallBack roomOnlineCallBack;
    private ICloudRommChangeListCallBack roomChangeListCallBack;
    private ICloudShareImgListCallBack shareImgListCallBack;

    /**
     * Gets the formatted text from all four timers. The record and cloud-room timers also call the
     * listener passed to their own start call.
     */
    public ITimerCallBack timerCallBack;

    // Tool ids re-enabled once the screen presentation is stopped
    public int[] stopScreenToolIds = {10, 3, 2, 9, 13, 5, 7};

    public Map<String, Integer> toolIndexMap = new HashMap<>();

    /**
     * Called on the main thread once a second with the formatted time and the raw second count as
     * a string.
     */
    public interface IRecordTimerListener {
        void onRecordTimerTick(String formattedTime, String elapsedSeconds);
    }

    public interface ICloudRoomTimerListener {
        void onCloudRoomTimerTick(String formattedTime, String elapsedSeconds);
    }

    public interface ICloudStudentOnlineCallBack {
        void onStudentOnlineChanged(String studentKid, boolean login, String roomKey);
    }

    public interface ICloudRoomOnlineCallBack {
        void onCloudRoomOnline(FromClassRoomModel fromClassRoomModel);
    }

    public interface ICloudRommChangeListCallBack {
        void onStudentListChanged(FromStudentListModel fromStudentListModel);
    }

    public interface ICloudShareImgListCallBack {
        void onShareImgListChanged();
    }

    public interface ITimerCallBack {
        void onRecordTick(String text);

        void onCountdownTick(String text);

        void onElapsedTick(String text);

        void onCloudRoomTick(String text);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns the current singleton so calls can be chained, e.g.
     * getInstance().setCloudRoomEnabled(true).setGroupTeachingEnabled(false) before
     * restoreToolList.
     */
    public ClassHelperUtils setCloudRoomEnabled(boolean cloudRoomEnabled) {
        this.cloudRoomEnabled = cloudRoomEnabled;
        return instance;
    }

    public ClassHelperUtils setGroupTeachingEnabled(boolean groupTeachingEnabled) {
        this.groupTeachingEnabled = groupTeachingEnabled;
        return instance;
    }

    /**
     * Double-checked creation. The first test, outside the lock, skips locking once the instance
     * exists. The second test, inside the lock, stops two threads that both saw null from each
     * building an object.
     */
    public static ClassHelperUtils getInstance() {
        if (instance == null) {
            synchronized (ClassHelperUtils.class) {
                if (instance == null) {
                    instance = new ClassHelperUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Empties the current list, refills it with the defaults for the device type and enabled
     * features, and writes it to preferences under the account key.
     */
    public void resetToolList() {
        if (toolsList != null) {
            toolsList.clear();
        }
        toolsList.addAll(buildToolsForDevice());
        saveToolList();
    }

    /**
     * Builds a new default list on every call, so callers can change the returned tools without
     * touching toolsList. The order here is the default display order. The ids are the keys used
     * everywhere else: icon lookup, enabling and disabling, and matching against saved lists.
     * Cloud-room tools 21, 23 and 22 and group-teaching tool 24 are added only when their switches
     * are on. Type 3 never gets them, and an unknown type gets an empty list.
     */
    private List<ToolsModel> buildToolsForDevice() {
        List<ToolsModel> list = new ArrayList<>();

        if (deviceType == 1) {
            list.add(new ToolsModel("大屏广播", 1, false));
            list.add(new ToolsModel("拍照投屏", 2, false));
            list.add(new ToolsModel("同步摄像", 3, false));
            list.add(new ToolsModel("随机挑人", 4, false));
            list.add(new ToolsModel("计时器", 14, false));
            list.add(new ToolsModel("答题卡出题", 8, false));
            list.add(new ToolsModel("截屏出题", 9, false));
            list.add(new ToolsModel("学生演示", 10, false));
            list.add(new ToolsModel("我要演示", 20, false));
            list.add(new ToolsModel("学生分享", 11, false));
            list.add(new ToolsModel("抢答", 5, false));
            list.add(new ToolsModel("大屏录制", 19, false));
            list.add(new ToolsModel("投票调查", 7, false));
            list.add(new ToolsModel("课堂分组", 17, false));
            list.add(new ToolsModel("触摸板", 13, false));
            list.add(new ToolsModel("电子白板", 16, false));

            if (cloudRoomEnabled) {
                list.add(new ToolsModel("云教室", 21, false));
                list.add(new ToolsModel("互动控制", 23, false));
                list.add(new ToolsModel("签到", 22, false));
            }

            if (groupTeachingEnabled) {
                list.add(new ToolsModel("分组教学", 24, false));
            }

            list.add(new ToolsModel("应用商店", 15, false));
        } else if (deviceType == 2) {
            list.add(new ToolsModel("拍照投屏", 2, false));
            list.add(new ToolsModel("同步摄像", 3, false));
            list.add(new ToolsModel("随机挑人", 4, false));
            list.add(new ToolsModel("计时器", 14, false));
            list.add(new ToolsModel("答题卡出题", 8, false));
            list.add(new ToolsModel("截屏出题", 9, false));
            list.add(new ToolsModel("抢答", 5, false));
            list.add(new ToolsModel("大屏录制", 19, false));
            list.add(new ToolsModel("投票调查", 7, false));
            list.add(new ToolsModel("触摸板", 13, false));
            list.add(new ToolsModel("电子白板", 16, false));
            list.add(new ToolsModel("我要演示", 20, false));

            // The same id 18 appears under two labels, so restoreToolList matches it by id
            // whichever login mode built the saved list.
            if (BaseApplication.isSingleLogin) {
                list.add(new ToolsModel("绑定名单", 18, false));
            } else {
                list.add(new ToolsModel("临时绑定", 18, false));
            }

            // For type 2, the cloud-room and group-teaching tools are left out whenever single
            // login is on, whatever the two switches say.
            if (!BaseApplication.isSingleLogin) {
                if (cloudRoomEnabled) {
                    list.add(new ToolsModel("云教室", 21, false));
                    list.add(new ToolsModel("互动控制", 23, false));
                    list.add(new ToolsModel("签到", 22, false));
                }
                if (groupTeachingEnabled) {
                    list.add(new ToolsModel("分组教学", 24, false));
                }
            }

            list.add(new ToolsModel("应用商店", 15, false));
        } else if (deviceType == 3) {
            list.add(new ToolsModel("拍照投屏", 2, false));
            list.add(new ToolsModel("同步摄像", 3, false));
            list.add(new ToolsModel("随机挑人", 4, false));
            list.add(new ToolsModel("计时器", 14, false));
            list.add(new ToolsModel("大屏录制", 19, false));
            list.add(new ToolsModel("触摸板", 13, false));
            list.add(new ToolsModel("电子白板", 16, false));
            list.add(new ToolsModel("我要演示", 20, false));
            list.add(new ToolsModel("应用商店", 15, false));
        } else if (deviceType == 4) {
            list.add(new ToolsModel("拍照投屏", 2, false));
            list.add(new ToolsModel("同步摄像", 3, false));
            list.add(new ToolsModel("随机挑人", 4, false));
            list.add(new ToolsModel("计时器", 14, false));
            list.add(new ToolsModel("答题卡出题", 8, false));
            list.add(new ToolsModel("截屏出题", 9, false));
            list.add(new ToolsModel("学生演示", 10, false));
            list.add(new ToolsModel("我要演示", 20, false));
            list.add(new ToolsModel("抢答", 5, false));
            list.add(new ToolsModel("大屏录制", 19, false));
            list.add(new ToolsModel("投票调查", 7, false));
            list.add(new ToolsModel("触摸板", 13, false));
            list.add(new ToolsModel("电子白板", 16, false));

            if (cloudRoomEnabled) {
                list.add(new ToolsModel("云教室", 21, false));
                list.add(new ToolsModel("互动控制", 23, false));
                list.add(new ToolsModel("签到", 22, false));
            }
            if (groupTeachingEnabled) {
                list.add(new ToolsModel("分组教学", 24, false));
            }
            list.add(new ToolsModel("应用商店", 15, false));
        }

        return list;
    }

    /**
     * Maps a tool id to its large icon. Only ids 1, 19 and 20 change icon when open, and an
     * unknown id gets the same icon as id 15.
     */
    public int getToolIconRes(int toolId, boolean isOpen) {
        switch (toolId) {
            case 1:
                return isOpen
                        ? R.mipmap.tools_ketang_maining
                        : R.mipmap.tools_ketang_main;
            case 2:
                return R.mipmap.tools_screen;
            case 3:
                return R.mipmap.tools_zhantai;
            case 4:
                return R.mipmap.tools_question;
            case 5:
                return R.mipmap.tools_ketang_ketang_qiangda;
            case 19:
                return isOpen
                        ? R.mipmap.btn_lupingzhong
                        : R.mipmap.btn_dapingluzhi;
            case 7:
                return R.mipmap.tools_research;
            case 10:
                return R.mipmap.tools_ketang_yanshi;
            case 20:
                return isOpen
                        ? R.mipmap.common_yanshizhongda
                        : R.mipmap.common_woyaoyanshida;
            case 18:
                return R.mipmap.linshibangding;
            case 8:
                return R.mipmap.tools_timely_answer;
            case 9:
                return R.mipmap.tools_ketang_jieping;
            case 11:
                return R.mipmap.tools_ketang_share;
            case 14:
                return R.mipmap.tools_time_count;
            case 15:
                return R.mipmap.tools_stu_update;
            case 17:
                return R.mipmap.tools_icon_group;
            case 13:
                return R.mipmap.tools_touch_board;
            case 16:
                return R.mipmap.tools_white_board;
            case 22:
                return R.mipmap.comm_kaoqin;
            case 23:
                return R.mipmap.common_hudongkongzhi;
            case 21:
                return R.mipmap.tools_cloud_room;
            case 24:
                return R.mipmap.common_duopinghudong;
            default:
                return R.mipmap.tools_stu_update;
        }
    }

    /**
     * Small-icon version of getToolIconRes. Here the open flag never changes the result, because
     * id 1 returns the same resource in both branches.
     */
    public int getToolSmallIconRes(int toolId, boolean isOpen) {
        switch (toolId) {
            case 1:
                return isOpen
                        ? R.mipmap.small_ketang_main
                        : R.mipmap.small_ketang_main;
            case 2:
                return R.mipmap.small_screen;
            case 3:
                return R.mipmap.small_zhantai;
            case 4:
                return R.mipmap.small_question;
            case 5:
                return R.mipmap.small_ketang_ketang_qiangda;
            case 19:
                return R.mipmap.shezhidaping;
            case 7:
                return R.mipmap.small_research;
            case 10:
                return R.mipmap.small_ketang_yanshi;
            case 20:
                return R.mipmap.common_woyaoyanshixiao;
            case 18:
                return R.mipmap.small_linshibangding;
            case 8:
                return R.mipmap.small_timely_answer;
            case 9:
                return R.mipmap.small_ketang_jieping;
            case 11:
                return R.mipmap.small_ketang_share;
            case 14:
                return R.mipmap.small_time_count;
            case 15:
                return R.mipmap.small_stu_update;
            case 17:
                return R.mipmap.small_ketang_fenzu;
            case 13:
                return R.mipmap.small_touch_board;
            case 16:
                return R.mipmap.small_white_board;
            case 22:
                return R.mipmap.common_small_sign_in;
            case 23:
                return R.mipmap.common_small_interaction;
            case 21:
                return R.mipmap.tools_cloud_small;
            case 24:
                return R.mipmap.common_small_duopinghudong;
            default:
                return R.mipmap.tools_stu_update;
        }
    }

    /**
     * Restores the saved list for the logged-in account and checks it against the current
     * defaults. Missing or empty data falls back to resetToolList, which also saves. Otherwise the
     * saved order is kept when it covers every default id; if not, the defaults are used with the
     * switched flags copied over. Neither of these two branches writes back to preferences. The
     * method locks on the instance, while toolsList is static.
     */
    public synchronized void restoreToolList() {
        List<ToolsModel> saved = (List<ToolsModel>) SharePrefUtil.getObject(
                BaseApplication.getInstance().getApplicationContext(),
                getToolsStorageKey());

        if (saved == null || saved.isEmpty()) {
            resetToolList();
        } else {
            // Starts true; the inner loop clears it when a default id is not in saved.
            boolean match = true;
            List<ToolsModel> defaults = buildToolsForDevice();

            if (toolsList != null) {
                toolsList.clear();
            }

            // The saved order is kept only if it still contains every default tool
            for (ToolsModel expected : defaults) {
                boolean found = false;
                for (int i = 0; i < saved.size(); i++) {
                    if (expected.getId() == saved.get(i).getId()) {
                        found = true;
                        break;
                    }
                    // Reached without a hit only when the last saved entry has been checked and
                    // the id is missing; the outer loop then stops at that first missing id.
                    // Example: defaults [2,3,4] with saved [4,2,3,9] keeps match true, while saved
                    // [2,3] fails on 4.
                    if (i == saved.size() - 1) {
                        match = false;
                    }
                }
                if (!found) {
                    break;
                }
            }

            if (match) {
                // Walks backwards so that removing an entry does not shift the indexes still to be
                // visited. Example: saved [4,2,3,9] with defaults [2,3,4] drops 9 and keeps the
                // user's order [4,2,3].
                for (int i = saved.size() - 1; i >= 0; i--) {
                    if (!cloudRoomEnabled &&
                            (saved.get(i).getId() == 21
                                    || saved.get(i).getId() == 23
                                    || saved.get(i).getId() == 22)) {
                        saved.remove(saved.get(i));
                    } else if (!groupTeachingEnabled && saved.get(i).getId() == 24) {
                        saved.remove(saved.get(i));
                    } else if (findTool(defaults, saved.get(i).getId()) == null) {
                        // a tool of another teaching mode: the list is kept per account, not per mode
                        saved.remove(saved.get(i));
                    }
                }
                // The saved objects go into toolsList, not the defaults, so whatever flags were
                // stored with them come back unchanged.
                toolsList.addAll(saved);
            } else {
                // Otherwise rebuild from defaults, carrying over the saved switch states
                for (ToolsModel expected : defaults) {
                    for (int i = 0; i < saved.size(); i++) {
                        if (expected.getId() == saved.get(i).getId()) {
                            expected.setSwitched(saved.get(i).isSwitched());
                            break;
                        }
                    }
                }
                toolsList.addAll(defaults);
            }
        }
    }

    /**
     * Returns the live static list, so callers see changes and make them in place.
     */
    public List<ToolsModel> getToolsList() {
        return toolsList;
    }

    /**
     * Updates every entry with this id, not just the first. A null or empty list does nothing.
     */
    public void setToolOpen(boolean open, int toolId) {
        if (toolsList == null || toolsList.size() == 0) {
            return;
        }
        for (int i = 0; i < toolsList.size(); i++) {
            if (toolsList.get(i).getId() == toolId) {
                toolsList.get(i).setOpen(open);
            }
        }
    }

    /**
     * Uses ToolsModel equality in removeAll, then inserts the given tools at index 0 in their
     * given order. Example: [A,B,C,D] moved with [C,A] becomes [C,A,B,D]. The new order is not
     * saved to preferences here.
     */
    public void moveToolsToFront(List<ToolsModel> tools) {
        toolsList.removeAll(tools);
        toolsList.addAll(0, tools);
    }

    /**
     * Keeps only the switched tools. Before adding them, it refreshes the open flag of tools 20
     * and 24 from presentationOpen and groupTeachingOpen. The result holds the same objects as
     * toolsList, so that refresh shows there too.
     */
    public List<ToolsModel> getSwitchedTools() {
        List<ToolsModel> result = new ArrayList<>();
        for (int i = 0; i < toolsList.size(); i++) {
            if (toolsList.get(i).isSwitched()) {
                if (toolsList.get(i).getId() == 20) {
                    toolsList.get(i).setOpen(presentationOpen);
                } else if (toolsList.get(i).getId() == 24) {
                    toolsList.get(i).setOpen(isGroupTeachingOpen());
                }
                result.add(toolsList.get(i));
            }
        }
        return result;
    }

    /**
     * Marks each listed id unavailable and ignores ids not in the list. Only the first entry with
     * an id changes, because findTool stops at the first hit.
     */
    public void disableTools(int... toolIds) {
        for (int i = 0; i < toolIds.length; i++) {
            ToolsModel tool = findTool(toolIds[i]);
            if (tool != null) {
                tool.setAvailable(false);
            }
        }
    }

    public void enableTools(int... toolIds) {
        for (int i = 0; i < toolIds.length; i++) {
            ToolsModel tool = findTool(toolIds[i]);
            if (tool != null) {
                tool.setAvailable(true);
            }
        }
    }

    private ToolsModel findTool(int toolId) {
        for (ToolsModel tool : toolsList) {
            if (tool.getId() == toolId) {
                return tool;
            }
        }
        return null;
    }

    /**
     * The same search over any list; restoreToolList uses it against the freshly built defaults.
     */
    private static ToolsModel findTool(List<ToolsModel> tools, int toolId) {
        for (ToolsModel tool : tools) {
            if (tool.getId() == toolId) {
                return tool;
            }
        }
        return null;
    }

    /**
     * Returns true when the list has no tool 1, as with device types 2, 3 and 4 and with an empty
     * list.
     */
    public boolean isBigScreenSwitched() {
        for (ToolsModel tool : toolsList) {
            if (tool.getId() == 1) {
                return tool.isSwitched();
            }
        }
        return true;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public void setBroadcasting(boolean broadcasting) {
        this.broadcasting = broadcasting;
    }

    //答题器基站是否插入（PC 的 "60" cmd 3）
    public boolean isBaseStationConnected() {
        return baseStationConnected;
    }

    public void setBaseStationConnected(boolean baseStationConnected) {
        this.baseStationConnected = baseStationConnected;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isPresenting() {
        return presenting;
    }

    public void setPresenting(boolean presenting) {
        this.presenting = presenting;
    }

    public boolean isAnswering() {
        return answering;
    }

    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public boolean isPresentationOpen() {
        return presentationOpen;
    }

    public void setPresentationOpen(boolean presentationOpen) {
        this.presentationOpen = presentationOpen;
    }

    public boolean isGroupTeachingOpen() {
        return groupTeachingOpen;
    }

    public void setGroupTeachingOpen(boolean groupTeachingOpen) {
        this.groupTeachingOpen = groupTeachingOpen;
    }

    public int getScreenState() {
        return screenState;
    }

    public void setScreenState(int screenState) {
        this.screenState = screenState;
    }

    public long getRecordElapsed() {
        return recordElapsed;
    }

    public void setRecordElapsed(long recordElapsed) {
        this.recordElapsed = recordElapsed;
    }

    public long getCloudRoomElapsed() {
        return cloudRoomElapsed;
    }

    public void setCloudRoomElapsed(long cloudRoomElapsed) {
        this.cloudRoomElapsed = cloudRoomElapsed;
    }

    public boolean isCourseStarted() {
        return courseStarted;
    }

    public void setCourseStarted(boolean courseStarted) {
        this.courseStarted = courseStarted;
    }

    public CloudRoomModel getCloudRoom() {
        return cloudRoom;
    }

    public void setCloudRoom(CloudRoomModel cloudRoom) {
        this.cloudRoom = cloudRoom;
    }

    public boolean isCloudRoomJoined() {
        return cloudRoomJoined;
    }

    public void setCloudRoomJoined(boolean cloudRoomJoined) {
        this.cloudRoomJoined = cloudRoomJoined;
    }

    public Map<String, FromClassRoomModel> getOnlineRooms() {
        return onlineRooms;
    }

    //连接大屏上课时记录当前wifi，断开后提示重连
    public void setOnlineTeaching(boolean onlineTeaching) {
        this.onlineTeaching = onlineTeaching;
        if (onlineTeaching) {
            // Only the true case reads the SSID; setting false keeps the value captured earlier.
            WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Android reports a named SSID wrapped in double quotes, so removing them gives the
            // plain network name. getConnectionInfo is used without a null check, so the wifi
            // service must be available.
            wifiSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        }
    }

    public boolean isWifiCheckEnabled() {
        return onlineTeaching;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    //学生不使用设备时无设备
    public boolean hasDevice() {
        return deviceType != 3;
    }

    /**
     * Ignores a name that is already present, so one removeRunningTool call always clears it.
     */
    public void addRunningTool(String tool) {
        if (!runningTools.contains(tool)) {
            runningTools.add(tool);
        }
    }

    public void removeRunningTool(String tool) {
        runningTools.remove(tool);
    }

    //有工具（班级助手）正在使用
    public boolean isRunning() {
        return !runningTools.isEmpty();
    }

    /**
     * Only shows the toast and does not check isRunning, so callers test that first.
     */
    public void showRunningTips() {
        ToastUtils.showToast("请先关闭正在使用的工具");
    }

    //退出课堂时结束正在使用的工具
    public void stopTask(boolean exitClass) {
        // Empties the running-tool list, so isRunning returns false afterwards.
        runningTools.clear();
    }

    /**
     * Cancels any earlier run first, so only one record subscription exists. intervalRange(start,
     * count, delay, period) emits count values from start, with no initial delay and one value per
     * second, so the timer resumes where the last run stopped. With recordElapsed at 125 it emits
     * 125 at once, then 126, and its last value is 125 + 35999. observeOn moves each tick to the
     * Android main thread, where both listeners are called.
     */
    public void startRecordTimer(final IRecordTimerListener listener) {
        cancelRecordTimer();
        recordTimerDisposable = Flowable
                .intervalRange(getRecordElapsed(), 36000L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        // Stored before the listeners are notified, so a restart or
                        // getRecordElapsed sees the latest second.
                        setRecordElapsed(tick);
                        if (listener != null) {
                            listener.onRecordTimerTick(RxTimerManager.formatTime(tick), tick + "");
                        }
                        if (timerCallBack != null) {
                            timerCallBack.onRecordTick(RxTimerManager.formatTime(tick));
                        }
                    }
                }).subscribe();
    }

    /**
     * Counts 1 to 7200, one value per second, and reports only through timerCallBack. The value is
     * not stored, so every restart begins again at 1.
     */
    public void startCountdownTimer() {
        cancelCountdownTimer();
        countdownDisposable = Flowable
                .intervalRange(1L, 7200L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (timerCallBack != null) {
                            timerCallBack.onCountdownTick(RxTimerManager.formatTime(tick));
                        }
                    }
                }).subscribe();
    }

    /**
     * Same schedule as the countdown timer but reported through onElapsedTick.
     * showStopPresentationDialog cancels it.
     */
    public void startElapsedTimer() {
        cancelElapsedTimer();
        elapsedDisposable = Flowable
                .intervalRange(1L, 7200L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (timerCallBack != null) {
                            timerCallBack.onElapsedTick(RxTimerManager.formatTime(tick));
                        }
                    }
                }).subscribe();
    }

    /**
     * Works like startRecordTimer for the cloud room, resuming from cloudRoomElapsed and storing
     * each tick back into it.
     */
    public void startCloudRoomTimer(final ICloudRoomTimerListener listener) {
        cancelCloudRoomTimer();
        cloudRoomTimerDisposable = Flowable
                .intervalRange(getCloudRoomElapsed(), 36000L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        setCloudRoomElapsed(tick);
                        if (listener != null) {
                            listener.onCloudRoomTimerTick(RxTimerManager.formatTime(tick), tick + "");
                        }
                        if (timerCallBack != null) {
                            timerCallBack.onCloudRoomTick(RxTimerManager.formatTime(tick));
                        }
                    }
                }).subscribe();
    }

    /**
     * Disposing stops any further ticks. Nulling the field shows the next start or cancel that
     * nothing is running, so repeated calls do nothing.
     */
    public void cancelCountdownTimer() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    public void cancelRecordTimer() {
        if (recordTimerDisposable != null) {
            recordTimerDisposable.dispose();
            recordTimerDisposable = null;
        }
    }

    public void cancelElapsedTimer() {
        if (elapsedDisposable != null) {
            elapsedDisposable.dispose();
            elapsedDisposable = null;
        }
    }

    public void cancelCloudRoomTimer() {
        if (cloudRoomTimerDisposable != null) {
            cloudRoomTimerDisposable.dispose();
            cloudRoomTimerDisposable = null;
        }
    }

    /**
     * Handles a socket message according to the cmd field of data; a missing cmd gives 0 from
     * optInt and matches no branch. Commands 3, 6 and 10 parse data with Gson. Commands 7, 10 and
     * 13 also read class_id, course_id or data from result, so result must not be null for them.
     * Only JSONException is caught here; other exceptions from malformed payloads reach the
     * caller.
     */
    public void handleSocketMessage(String data, JSONObject result) {
        try {
            // Holds the CountTimeUtils class lock for the whole handling, so messages handled here
            // run one at a time and also wait for any other code that locks that class.
            synchronized (CountTimeUtils.class) {
                JSONObject json = new JSONObject(data);
                int cmd = json.optInt("cmd");

                if (cmd == 3) {
                    // A classroom came online or went offline
                    String message = "";
                    BaseSocketModel<FromClassRoomModel> roomBean =
                            CommUtils.getGson().fromJson(data,
                                    new TypeToken<BaseSocketModel<FromClassRoomModel>>() {
                                    }.getType());

                    // Skipped when this device has joined a cloud room and the message is about a
                    // main room. Otherwise each online or offline change updates onlineRooms and
                    // then notifies. Example: joined with isMain true is skipped, while joined
                    // with isMain false is still applied.
                    if (!isCloudRoomJoined() || !roomBean.getData().isMain()) {
                        if (roomBean.getData().isConnect()) {
                            message = roomBean.getData().getSchoolName()
                                    + roomBean.getData().getClassName() + "  已上线~";
                            // Keyed by room key, so a repeated online message replaces the earlier
                            // entry, and removing an unknown key changes nothing.
                            onlineRooms.put(roomBean.getData().getRoomKey(), roomBean.getData());
                        } else {
                            message = roomBean.getData().getSchoolName()
                                    + roomBean.getData().getClassName() + "  已下线~";
                            onlineRooms.remove(roomBean.getData().getRoomKey());
                        }
                        // Looked up by route path each time. navigation returns null when no
                        // service is registered there; the notification is then skipped, but the
                        // map update and callback still happen.
                        RouterServiceProvider.INotificationService service =
                                (RouterServiceProvider.INotificationService)
                                        ARouter.getInstance().build("/tools/ckassroom/NotificationRouterService").navigation();
                        if (service != null) {
                            service.sendNotification(message, roomBean.getData().isConnect());
                        }
                        if (roomOnlineCallBack != null) {
                            roomOnlineCallBack.onCloudRoomOnline(roomBean.getData());
                        }
                    }
                } else if (cmd == 4) {
                    // The cloud room connection was broken
                    JSONObject dataObj = json.optJSONObject("data");
                    String msg = dataObj.optString("msg");
                    // An empty or absent msg is replaced by a fixed message.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "发生异常，连接中断。";
                    }

                    // Shown on whichever activity AppManager reports as current.
                    K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(),
                            "重要提示", msg,
                            "退出云教室", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The timer is stopped before elapsed is zeroed, so no later
                                    // tick can write it back. The exit service runs last, after
                                    // the local cloud-room state is cleared.
                                    cancelCloudRoomTimer();
                                    onlineRooms.clear();
                                    setCloudRoomElapsed(0L);
                                    setCloudRoomJoined(false);

                                    RouterServiceProvider.IExitCloudRoomActivity exitService =
                                            (RouterServiceProvider.IExitCloudRoomActivity)
                                                    ARouter.getInstance().build("/tools/ckassroom/ExitCloudRoomService").navigation();
                                    if (exitService != null) {
                                        exitService.exitCloudRoom();
                                    }
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } else if (cmd == 6) {
                    BaseSocketModel<FromStudentListModel> listBean =
                            CommUtils.getGson().fromJson(data,
                                    new TypeToken<BaseSocketModel<FromStudentListModel>>() {
                                    }.getType());
                    // Only a room already known from command 3 gets its student list replaced. An
                    // unknown key is ignored and no callback fires.
                    if (onlineRooms.containsKey(listBean.getData().getKey())) {
                        onlineRooms.get(listBean.getData().getKey())
                                .setStudentList(listBean.getData().getList());
                        if (roomChangeListCallBack != null) {
                            roomChangeListCallBack.onStudentListChanged(listBean.getData());
                        }
                    }
                } else if (cmd == 9) {
                    // A student of a cloud room logged in or out
                    JSONObject dataObj = json.optJSONObject("data");
                    // optString and optBoolean give an empty string and false for missing fields.
                    String kid = dataObj.optString("kid");
                    String key = dataObj.optString("key");
                    boolean isLogin = dataObj.optBoolean("isLogin");

                    // Changes only the first student whose kid matches. The callback below fires
                    // even when the room key is unknown, so listeners must handle rooms they do
                    // not track.
                    if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(key)) {
                        FromClassRoomModel roomBean = ClassHelperUtils.getInstance().getOnlineRooms().get(key);
                        for (FromStudentListModel.ListBean student : roomBean.getStudentList()) {
                            if (student.getKid().equals(kid)) {
                                student.setLogin(isLogin);
                                break;
                            }
                        }
                    }
                    if (studentOnlineCallBack != null) {
                        studentOnlineCallBack.onStudentOnlineChanged(kid, isLogin, key);
                    }
                } else if (cmd == 7) {
                    // Ignored while a cloud room is joined. The data field of result is itself a
                    // JSON string, parsed a second time into a model. Its module id goes through
                    // CommUtils.getModuleId before the model is stored in ReceivePcToPadJsonUtils,
                    // and command 10 reads that stored model back.
                    if (!isCloudRoomJoined()) {
                        String classId = result.optString("class_id");
                        String courseId = result.optString("course_id");

                        // Device type 1 uses the SocketPackageModel path; every other type uses
                        // NewPadToServerModel and downloads the questions.
                        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
                            SocketPackageModel model = CommUtils.getGson().fromJson(
                                    result.optString("data"),
                                    SocketPackageModel.class);
                            model.setModule_id(CommUtils.getModuleId(model.getModule_id()));
                            ReceivePcToPadJsonUtils.getInstance().setSocketPackage(model);
                            ReceivePcToPadJsonUtils.getInstance().importPackage(model, classId, courseId);
                        } else {
                            NewPadToServerModel model = CommUtils.getGson().fromJson(
                                    result.optString("data"),
                                    NewPadToServerModel.class);
                            model.setModule_id(CommUtils.getModuleId(model.getModule_id()));
                            ReceivePcToPadJsonUtils.getInstance().setPadServerModel(model);
                            ReceivePcToPadJsonUtils.getInstance().saveQuestionsWithDownload(
                                    model.getQuesionTypeModels(),
                                    classId,
                                    courseId,
                                    model.getQuesionTypeModels(),
                                    model.getName(),
                                    model.getModule_id() + "",
                                    model.getIsSubjectiveScore(),
                                    model.getTitle());
                        }
                    }
                } else if (cmd == 10) {
                    // Needs a model stored by an earlier command 7 on the same device-type branch,
                    // since it reads getSocketPackage or getPadServerModel and that model's module
                    // id. Both branches post answerListSaved on EventBus when the save succeeds
                    // and print the error otherwise.
                    if (!isCloudRoomJoined()) {
                        String classId = result.optString("class_id");
                        String courseId = result.optString("course_id");

                        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
                            PcToPadAnswerListModel padBean =
                                    CommUtils.getGson().fromJson(data, PcToPadAnswerListModel.class);
                            ReceivePcToPadJsonUtils.getInstance().saveAnalysisFromSocket(
                                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes(),
                                    classId, courseId,
                                    padBean.getData().getList(),
                                    ReceivePcToPadJsonUtils.getInstance().getSocketPackage(),
                                    ReceivePcToPadJsonUtils.getInstance().getSocketPackage().getModule_id() + "")
                                    .subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            EventBus.getDefault().post(new EventBusBundle(
                                                    EventBusCode.getInstance().answerListSaved));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    });
                        } else {
                            PcToPadAnswerListModel padBean =
                                    CommUtils.getGson().fromJson(data, PcToPadAnswerListModel.class);
                            ReceivePcToPadJsonUtils.getInstance().saveAnalysisFromPad(
                                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes(),
                                    classId, courseId,
                                    padBean.getData().getList(),
                                    ReceivePcToPadJsonUtils.getInstance().getPadServerModel(),
                                    ReceivePcToPadJsonUtils.getInstance().getPadServerModel().getModule_id() + "")
                                    .subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            EventBus.getDefault().post(new EventBusBundle(
                                                    EventBusCode.getInstance().answerListSaved));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    });
                        }
                    }
                } else if (cmd == 13) {
                    // getJSONObject throws JSONException when data is missing; the outer catch
                    // absorbs it, so the button and the callback are left untouched.
                    JSONObject dataJson = result.getJSONObject("data");
                    String count = dataJson.optString("count");
                    // The count string goes to the floating file button as text, without being
                    // parsed.
                    FileFloatButton.getInstance().showWithText(count);
                    if (shareImgListCallBack != null) {
                        shareImgListCallBack.onShareImgListChanged();
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setShareImgListCallBack(ICloudShareImgListCallBack callBack) {
        shareImgListCallBack = callBack;
    }

    public void setRoomChangeListCallBack(ICloudRommChangeListCallBack callBack) {
        roomChangeListCallBack = callBack;
    }

    public void setRoomOnlineCallBack(ICloudRoomOnlineCallBack callBack) {
        roomOnlineCallBack = callBack;
    }

    public void setStudentOnlineCallBack(ICloudStudentOnlineCallBack callBack) {
        studentOnlineCallBack = callBack;
    }

    public void setTimerCallBack(ITimerCallBack timerCallBack) {
        this.timerCallBack = timerCallBack;
    }

    /**
     * Does nothing when there is no current cloudRoom. Entering sends sendRoomMain with 2 and
     * true, and leaving sends sendAttendClass with false, both with the room id as text. Either
     * way the room, its timer and its elapsed seconds are then cleared, so a second call does
     * nothing.
     */
    public void switchCloudRoom(boolean enter) {
        if (cloudRoom != null) {
            if (enter) {
                SocketJsonUtils.sendRoomMain(2,
                        cloudRoom.getRoomId() + "", true);
            } else {
                SocketJsonUtils.sendAttendClass(cloudRoom.getRoomId() + "", false);
            }
            setCloudRoom(null);
            cancelCloudRoomTimer();
            setCloudRoomElapsed(0L);
        }
    }

    /**
     * Ends the session. Tool flags are reset and the list is saved before it is cleared, so the
     * stored copy keeps order and switched flags but has every tool available and closed. Timers
     * are then stopped, the SocketJsonUtils class data is blanked and instance is nulled, so the
     * next getInstance builds a new object with default fields.
     */
    public void reset() {
        resetToolStates();
        saveToolList();
        toolsList.clear();

        suspended = true;
        presenting = false;
        broadcasting = false;
        screenState = 0;
        recordElapsed = 0L;
        courseStarted = false;
        cloudRoomEnabled = false;
        groupTeachingEnabled = false;
        sessionKey = "";

        cancelCountdownTimer();
        cancelRecordTimer();
        cancelElapsedTimer();
        cancelCloudRoomTimer();

        SocketJsonUtils.setClassName("");
        SocketJsonUtils.setClassId(0);
        instance = null;
    }

    private void resetToolStates() {
        for (ToolsModel tool : toolsList) {
            tool.setAvailable(true);
            tool.setOpen(false);
        }
    }

    /**
     * Writes the live static list under the account key, where restoreToolList reads it back.
     */
    private void saveToolList() {
        SharePrefUtil.putObject(
                BaseApplication.getInstance().getApplicationContext(),
                getToolsStorageKey(),
                toolsList);
    }

    /**
     * The key is the logged-in account's kid followed by TOOLS_LIST_KEY; kid abc gives
     * abcTOOLS_LIST_KEY, so each account keeps its own list. A logged-in account is required.
     */
    private String getToolsStorageKey() {
        return UserInfoUtils.getInstance()
                .getLoginedAccount(
                        BaseApplication.getInstance().getApplicationContext())
                .getKid() + "TOOLS_LIST_KEY";
    }

    /**
     * Confirming clears presentationOpen and the elapsed timer at once. Only when the stop-screen
     * service is found is the screen stopped, the stopScreenToolIds tools made available again and
     * screenShareStopped posted. The cancel button gets a null listener.
     */
    public void showStopPresentationDialog() {
        K12AlertDialog.configureAndShow(AppManager.getInstance().currentActivity(),
                "提示", "请先停止演示，才能使用该功能。", "停止",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPresentationOpen(false);
                        cancelElapsedTimer();
                        RouterServiceProvider.IStopScreenService stopService =
                                (RouterServiceProvider.IStopScreenService)
                                        ARouter.getInstance().build("/tools/screenop/StopScreenService").navigation();
                        if (stopService != null) {
                            stopService.stopScreen();
                            enableTools(stopScreenToolIds);
                            EventBus.getDefault().post(new EventBusBundle(
                                    EventBusCode.getInstance().screenShareStopped));
                        }
                    }
                }, "取消", null);
    }
}
