/*
 * Runs a class tools screen that shows the enabled tools from ClassHelperUtils as a swipeable
 * grid, a screen-lock toggle, online and total student counts, and an optional more-task panel.
 * Grid taps return through ToolsFragmentAdapter.onClick into onToolItemClick, which switches on
 * the tool id to send socket commands, flip shared ClassHelperUtils flags or open other screens.
 * toolsList is shared state: the adapter slices it into pages of ten, so any change to it must be
 * followed by refreshPages. Sharing runs showShareDialog, then shareToClass, then zipFiles for
 * multi-photo shares, then uploadAndShare, which ends in a socket message.
 */
package cn.fentalia.toolsmodule.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.GridShow.StudntShowActivity;
import cn.fentalia.toolsmodule.activity.app_store.ApkShareActivity;
import cn.fentalia.toolsmodule.activity.bind.SingleScanningActivity;
import cn.fentalia.toolsmodule.activity.bind.TemporaryBindingActivity;
import cn.fentalia.toolsmodule.activity.capture.ScreenCaptureActivity;
import cn.fentalia.toolsmodule.activity.classroom.CloudClassMainActivity;
import cn.fentalia.toolsmodule.activity.classroom.CloudRoomDetailActivity;
import cn.fentalia.toolsmodule.activity.group.ClassroomGroupActivity;
import cn.fentalia.toolsmodule.activity.group.StudentGroupActivity;
import cn.fentalia.toolsmodule.activity.screenop.RxScreenShot;
import cn.fentalia.toolsmodule.activity.screens_integrate.ScreensIntegrateActivity;
import cn.fentalia.toolsmodule.activity.signin.TeachingStudentSignInActivity;
import cn.fentalia.toolsmodule.activity.stu_record.StudentRequestScreenActivity;
import cn.fentalia.toolsmodule.activity.stu_share.StudentShareHistoryActivity;
import cn.fentalia.toolsmodule.activity.timer.CountTimeActivity;
import cn.fentalia.toolsmodule.activity.toupiao.TouPiaoActivity;
import cn.fentalia.toolsmodule.activity.video.ZhanTaiActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;
import com.norrito.photovideopicker.utils.OnResultRequest;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.Utils.ZxingModelUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.LessonModel;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.response.ToolsModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this ARouter path so other modules can open the screen by path string instead
 * of by class reference.
 */
@Route(path = "/tools/ClassHelperActivity")
public class ClassHelperActivity extends BaseActivity implements View.OnClickListener, MoreTaskFragment.IMoreTaskEmptyListener, StudentOnLineUtils.StudentStatusChangeInterface {
    private ImageView lockImage;
    private ImageView closeImage;
    private TextView lockText;

    private LinearLayout lockLayout;
    private LinearLayout settingLayout;
    private LinearLayout rightSettingLayout;
    private LinearLayout studentListLayout;

    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;

    private TextView onlineCountText;
    private TextView totalCountText;

    private FrameLayout moreTaskLayout;

    private ToolsFragmentAdapter toolsAdapter;
    private MoreTaskFragment moreTaskFragment;

    /**
     * Starts empty and is replaced by ClassHelperUtils.getSwitchedTools in initData and after a
     * settings screen returns OK; the adapter reads it each time it builds a page.
     */
    private List<ToolsModel> toolsList = new ArrayList<>();

    /**
     * Tool ids that are disabled while the lock broadcast (tool id 1) is on and enabled again when
     * it is turned off; refreshLockState and tool id 20 also disable them while presenting.
     */
    private int[] screenIds = {8, 9, 17, 15, 10, 11, 5, 7};

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_class_helper;
    }

    @Override
    public void initView() {
        moreTaskLayout = (FrameLayout) findView(R.id.more_task_layout);

        settingLayout = (LinearLayout) findView(R.id.tools_setting);
        rightSettingLayout = (LinearLayout) findView(R.id.right_setting_layout);

        lockImage = (ImageView) findView(R.id.class_helper_screen_lock_img);
        closeImage = (ImageView) findView(R.id.tools_close);
        lockText = (TextView) findView(R.id.class_helper_screen_lock_tv);
        lockLayout = (LinearLayout) findView(R.id.class_helper_screen_lock_lt);
        studentListLayout = (LinearLayout) findView(R.id.class_helper_student_list_lt);

        onlineCountText = (TextView) findView(R.id.class_helper_online_count_tv);
        totalCountText = (TextView) findView(R.id.class_helper_total_count_tv);

        viewPager = (ViewPager) findView(R.id.view_pager);
        pageIndicator = (PageIndicatorView) findView(R.id.pageIndicatorView);
    }

    @Override
    public void initData() {
        // Registering here lets receiverEventBus get presentationClosed and shareKidsSelected
        // events for as long as the screen lives; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // toolsList is still the empty initial list at this point, so only the shared disable
        // calls and the lock icon take effect; the id 19 and id 24 sync happens on the onResume
        // call.
        refreshLockState();

        lockLayout.setOnClickListener(this);
        studentListLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // Must be loaded before initViewPager, because the adapter constructor computes the page
        // count from this list.
        toolsList = ClassHelperUtils.getInstance().getSwitchedTools();

        // Status changes call onStatusUpdated, which recounts; the first count is done right away
        // so the header is filled before any change arrives.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        refreshOnlineCount();

        // When the flag is off, moreTaskFragment stays null and nothing is put in the container.
        // When it is on, the fragment is placed with the tag "MoreTaskFragment", and that tag
        // keeps it safe from the adapter's removeUntaggedFragments.
        if (CommonString.enabledFlag) {
            moreTaskFragment = MoreTaskFragment.newInstance();
            moreTaskFragment.setMoreTaskEmptyListener(this);
            updateMoreTaskVisibility();
            switchMoreTaskFragment(null, moreTaskFragment);
        }

        // Device type 1 shows the settings area and an active lock button, types 2 and 4 show the
        // settings area but hide and disable the lock button, and any other type hides the whole
        // right settings area.
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            rightSettingLayout.setVisibility(View.VISIBLE);
            lockLayout.setVisibility(View.VISIBLE);
            lockLayout.setClickable(true);
        } else if (ClassHelperUtils.getInstance().getDeviceType() == 2 || ClassHelperUtils.getInstance().getDeviceType() == 4) {
            rightSettingLayout.setVisibility(View.VISIBLE);
            lockLayout.setVisibility(View.GONE);
            lockLayout.setClickable(false);
        } else {
            rightSettingLayout.setVisibility(View.GONE);
        }

        // Called last so the pager adapter is built after toolsList has been loaded.
        initViewPager();
    }

    private void refreshOnlineCount() {
        // Leaves both counters unchanged when there is no current student list, which also keeps
        // countStudents from calling addAll with null.
        if (StudentOnLineUtils.getInstance().getCurrentStudents() == null) return;
        // Online count is the number of entries in the current list whose isOnline is true; the
        // total after the slash comes from countStudents.
        int count = 0;
        int itemCount = StudentOnLineUtils.getInstance().getCurrentStudents().size();
        for (int i = 0; i < itemCount; i++) {
            if (StudentOnLineUtils.getInstance().getCurrentStudents().get(i).isOnline()) {
                count++;
            }
        }
        onlineCountText.setText(count + "");
        totalCountText.setText("/" + countStudents());
    }

    /**
     * Total is the number of distinct kids across the stored students of the current class (rows
     * with an empty kid are excluded by the query) and the live student list. Example: stored kids
     * [a, b] and live kids [b, c] give [a, b, b, c], which dedups to [a, b, c], so the total is 3.
     */
    private Integer countStudents() {
        List<String> results = new ArrayList<>();
        // Both where clauses apply together: class id equal to the current period and kid not
        // empty.
        List<StudentDbModel> modelList = DbUtil.getStudentDbService(). //
                queryBuilder(). //
                where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())). //
                where(StudentDbModelDao.Properties.Kid.notEq("")).build().list();

        if (modelList.isEmpty()) {
            modelList = new ArrayList<>();
        }
        modelList.addAll(StudentOnLineUtils.getInstance().getCurrentStudents());

        for (StudentDbModel model : modelList) {
            results.add(model.getKid());
        }

        removeDuplicates(results);
        return results.size();
    }

    /**
     * Dedups in place, keeping each value at its first position, and returns the same list.
     * Example: [x, y, x] becomes [x, y]; an empty list stays empty.
     */
    public static List<String> removeDuplicates(List<String> arlList) {
        Set<String> lhs = new LinkedHashSet<String>();
        lhs.addAll(arlList);
        arlList.clear();
        arlList.addAll(lhs);
        return arlList;
    }

    /**
     * Panel visibility follows the MoreTaskUtils task count; it is checked once in initData and
     * again whenever MoreTaskFragment reports its list is empty.
     */
    private void updateMoreTaskVisibility() {
        if (MoreTaskUtils.getInstance().getTasks().size() == 0) {
            moreTaskLayout.setVisibility(View.GONE);
        } else {
            moreTaskLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Re-syncing on every resume makes flags changed by screens opened from here
        // (presentation, screen state, group teaching, lock) show up when the user comes back.
        super.onResume();
        refreshLockState();
    }


    private void refreshLockState() {
        // While a presentation is open, its stop-list of tool ids stays disabled; while the lock
        // broadcast is on, screenIds stay disabled. The calls are repeated on each refresh so the
        // grid matches the shared flags.
        if (ClassHelperUtils.getInstance().isPresentationOpen()) {
            ClassHelperUtils.getInstance().disableTools(ClassHelperUtils.getInstance().stopScreenToolIds);
        }

        if (ClassHelperUtils.getInstance().isPresenting()) {
            ClassHelperUtils.getInstance().disableTools(screenIds);
        }

        // The lock icon and label follow ClassHelperUtils.isSuspended.
        if (ClassHelperUtils.getInstance().isSuspended()) {
            lockImage.setBackgroundResource(R.mipmap.tools_ketang_jiesuo_close);
            lockText.setText("锁屏中");
        } else {
            lockImage.setBackgroundResource(R.mipmap.tools_ketang_jiesuo_open);
            lockText.setText("已解锁");
        }

        // Returns before the loop when the tool list is null or empty, which happens on the first
        // call from initData.
        if (toolsList == null || toolsList.size() == 0) {
            return;
        }
        // The open flag of the id 19 entry follows getScreenState (any nonzero value means open),
        // and that of the id 24 entry follows isGroupTeachingOpen. The loop stops at the first id
        // 24 entry, so an id 19 entry placed after it is not visited.
        for (int i = 0; i < toolsList.size(); i++) {
            if (toolsList.get(i).getId() == 19) {
                boolean openStatus = toolsList.get(i).isOpen();
                if (ClassHelperUtils.getInstance().getScreenState() != 0) {
                    toolsList.get(i).setOpen(true);
                } else {
                    toolsList.get(i).setOpen(false);
                }
                // Pages are rebuilt only when the flag actually changed, so a resume with no
                // change keeps the current page fragments.
                if (openStatus != toolsList.get(i).isOpen()) {
                    // The adapter is null until initViewPager runs, that is, during the refresh
                    // from initData.
                    if (toolsAdapter != null) {
                        toolsAdapter.notifyDataSetChanged();
                    }
                }
                continue;
            }
            if (toolsList.get(i).getId() == 24) {
                boolean openStatus = toolsList.get(i).isOpen();
                if (ClassHelperUtils.getInstance().isGroupTeachingOpen()) {
                    toolsList.get(i).setOpen(true);
                } else {
                    toolsList.get(i).setOpen(false);
                }
                if (openStatus != toolsList.get(i).isOpen()) {
                    if (toolsAdapter != null) {
                        toolsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    private void initViewPager() {
        // The adapter constructor computes pageCount and sets the pager's offscreen limit to it,
        // so every page stays alive; the indicator is bound afterwards so it picks up that page
        // count.
        toolsAdapter = new ToolsFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(toolsAdapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setAnimationType(AnimationType.WORM);

    }

    @Override
    public void onMoreTaskEmpty() {
        updateMoreTaskVisibility();
    }

    @Override
    public void onStatusUpdated() {
        refreshOnlineCount();
    }

    /**
     * Handles a click on the tool at the given position of the tool list.
     *
     * @param position
     */
    private void onToolItemClick(final int position) {
        // Tools whose isAvailable is false ignore taps, and ids with no case below (such as 6 or
        // 12) do nothing.
        if (toolsList.get(position).isAvailable()) {
            switch (toolsList.get(position).getId()) {
                case 1:
                    // Lock broadcast toggle, id 1. cmd is 2 when the tool is currently open and 1
                    // when it is closed; the open flag is flipped and copied into setPresenting.
                    if (!isConnected()) {
                        showToast(getString(R.string.not_connect_pc_tips));
                        break;
                    }
                    int cmd = toolsList.get(position).isOpen() ? 2 : 1;
                    SocketJsonUtils.sendLockFlag(cmd);
                    toolsList.get(position).setOpen(!toolsList.get(position).isOpen());
                    ClassHelperUtils.getInstance().setPresenting(toolsList.get(position).isOpen());
                    // Opening disables screenIds and starts the countdown. Closing enables them
                    // again, but disables the presentation stop-list again if a presentation is
                    // still open, so ids present in both sets stay disabled.
                    if (cmd == 1) {
                        ClassHelperUtils.getInstance().disableTools(screenIds);
                        ClassHelperUtils.getInstance().startCountdownTimer();
                        BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K1", "大屏广播");
                    } else {
                        ClassHelperUtils.getInstance().enableTools(screenIds);
                        if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                            ClassHelperUtils.getInstance().disableTools(ClassHelperUtils.getInstance().stopScreenToolIds);
                        }
                        ClassHelperUtils.getInstance().cancelCountdownTimer();
                    }
                    // refreshPages rebuilds every page so the new open and disabled states are
                    // drawn.
                    toolsAdapter.refreshPages();
                    break;
                case 2:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K2", "拍照投屏");
                    // Videos can be picked only on device type 1; up to 9 items can be chosen, and
                    // recordings are saved in the video directory.
                    boolean canChooseVideo = ClassHelperUtils.getInstance().getDeviceType() == 1;
                    PhotoPicker.with(ClassHelperActivity.this).type("all").b(1).maxCount(9).videoEnabled(canChooseVideo)
                            .shareEnabled(true).c(false).d(true)
                            .saveDir(FileHelper.getInstance().getVideoDir().getAbsolutePath())
                            .start(new OnResultListener() {
                                @Override
                                public void onPhotos(ArrayList<String> photos) {
                                    // The connection is checked when the picker returns rather
                                    // than when it opens, since the link may drop while the user
                                    // is picking.
                                    if (!isConnected()) {
                                        showToast(ClassHelperActivity.this.getString(R.string.not_connect_pc_tips));
                                        return;
                                    }
                                    if (photos.size() == 1) {
                                        ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).
                                                withBoolean("can_draw", true).
                                                withString("files", "file://" + photos.get(0)).
                                                withBoolean("post_file_name", false).
                                                withBoolean("post_file", true).
                                                navigation();
                                    } else {
                                        ARouter.getInstance().build("/tools/ToupingJiuGongActivity").
                                                withStringArrayList("files", photos).//
                                                withString("type", "1").navigation();
                                    }
                                }

                                @Override
                                public void onVideos(ArrayList<String> videos) {
                                    if (!isConnected()) {
                                        showToast(ClassHelperActivity.this.getString(R.string.not_connect_pc_tips));
                                        return;
                                    }
                                    // Only the first picked video is played or uploaded.
                                    playOrUploadVideo(videos.get(0));
                                }

                                @Override
                                public void onSharePhotos(ArrayList<String> photos) {
                                    if (!isConnected()) {
                                        showToast(ClassHelperActivity.this.getString(R.string.not_connect_pc_tips));
                                        return;
                                    }
                                    // Several photos get type 10, which shareToClass zips into one
                                    // upload; one photo gets type 5. Example: 3 photos give type
                                    // 10 and a title count of 3.
                                    int type = photos.size() > 1 ? 10 : 5;
                                    showShareDialog(photos, type);
                                }

                                @Override
                                public void onShareVideos(ArrayList<String> videos) {
                                    if (!isConnected()) {
                                        showToast(ClassHelperActivity.this.getString(R.string.not_connect_pc_tips));
                                        return;
                                    }
                                    // Shared videos use type 6, which getFileTypeName turns into
                                    // the video wording of the share title.
                                    showShareDialog(videos, 6);
                                }
                            });
                    break;
                case 3:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K3", "同步摄像");
                    // The PC address is handed to PhotoPicker only when connected; the camera
                    // screen opens either way. parseInt throws if the stored HTTP port is not
                    // numeric.
                    if (isConnected()) {
                        PhotoPicker.setPcAddress(ZxingModelUtils.getInstance().getIp(), Integer.parseInt(ZxingModelUtils.getInstance().getHttpPort()));
                    }
                    openActivity(ZhanTaiActivity.class);
                    break;
                case 4:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K4", "随机挑人");
                    // The current period is passed as class_id inside a bundle stored under
                    // "bundle_extra".
                    Bundle spotCheckBundle = new Bundle();
                    spotCheckBundle.putInt("class_id", SelectModuleActivity.getCurrentPeriod());
                    ARouter.getInstance().build("/tools/SpotCheckActivity").withBundle("bundle_extra", spotCheckBundle).navigation(ClassHelperActivity.this);
                    break;
                case 5:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K10", "抢答");
                    ARouter.getInstance().build("/tools/RushAnswerActivity").navigation();
                    break;
                case 7:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K12", "投票调查");
                    openActivity(TouPiaoActivity.class);
                    break;
                case 8:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K5", "答题卡出题");
                    // Device type 1 opens the answer-card setup; every other type opens the pad
                    // question screen.
                    if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
                        ARouter.getInstance().build("/teach/TeachingQuestionCardSetActivity").navigation();
                    } else {
                        ARouter.getInstance().build("/teach/TeachingQuestionPadActivity").navigation();
                    }
                    break;
                case 9:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K6", "截屏出题");
                    // Screen capture needs Android 5.0 (API 21) or newer, so older systems get a
                    // toast instead. On success this screen closes with onBackPressed right after
                    // the capture screen opens.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ClassHelperActivity.this.showToast("5.0以下系统暂不支持截屏");
                        break;
                    }
                    openActivity(ScreenCaptureActivity.class);
                    onBackPressed();
                    break;
                case 10:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K7", "学生演示");
                    // Device type 4 opens the grid student display; other types open the student
                    // request screen.
                    if (ClassHelperUtils.getInstance().getDeviceType() == 4) {
                        openActivity(StudntShowActivity.class);
                    } else {
                        openActivity(StudentRequestScreenActivity.class);
                    }
                    break;
                case 11:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K9", "学生分享");
                    openActivity(StudentShareHistoryActivity.class);
                    break;
                case 13:
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K14", "触摸板");
                    ARouter.getInstance().build("/tools/TouchBoardActivity").navigation();
                    break;
                case 14:
                    openActivity(CountTimeActivity.class);
                    break;
                case 15:
                    openActivity(ApkShareActivity.class);
                    break;
                case 16:
                    //电子白板
                    if (!isConnected()) {
                        showToast(getString(R.string.not_connect_pc_tips));
                        break;
                    }
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K15", "电子白板");
                    ARouter.getInstance().build("/tools/WriteBoardActivity").navigation();
                    break;
                case 17:
                    //课堂分组
                    if (!isConnected()) {
                        showToast(getString(R.string.not_connect_pc_tips));
                        break;
                    }
                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K13", "课堂分组");
                    // Chooses the student-group screen when StudentOnLineUtils reports active, and
                    // the classroom-group screen otherwise.
                    if (StudentOnLineUtils.getInstance().getActive()) {
                        openActivity(StudentGroupActivity.class);
                    } else {
                        openActivity(ClassroomGroupActivity.class);
                    }
                    break;
                case 18:
                    // The static single-login flag picks between the single scanning screen and
                    // temporary binding.
                    if (BaseApplication.isSingleLogin) {
                        openActivity(SingleScanningActivity.class);
                    } else {
                        openActivity(TemporaryBindingActivity.class);
                    }
                    break;
                case 19:
                    // Opens PC recording with auto_save set to false; the tool's open flag is
                    // synced separately in refreshLockState from getScreenState.
                    ARouter.getInstance().build("/tools/PcRecordingActivity").withBoolean("auto_save", false).navigation();
                    break;
                case 20:
                    if (!isConnected()) {
                        showToast(getString(R.string.not_connect_pc_tips));
                        break;
                    }
                    // Presentation toggle, id 20. Closing enables the stop-list again, cancels the
                    // elapsed timer and stops capture, then disables screenIds again if the lock
                    // broadcast is still on, so shared ids stay disabled. Opening disables the
                    // stop-list, starts the timer and starts capture.
                    if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                        ClassHelperUtils.getInstance().enableTools(ClassHelperUtils.getInstance().stopScreenToolIds);
                        ClassHelperUtils.getInstance().cancelElapsedTimer();
                        RxScreenShot.stopCapture();
                        if (ClassHelperUtils.getInstance().isPresenting()) {
                            ClassHelperUtils.getInstance().disableTools(screenIds);
                        }
                    } else {
                        ClassHelperUtils.getInstance().disableTools(ClassHelperUtils.getInstance().stopScreenToolIds);
                        ClassHelperUtils.getInstance().startElapsedTimer();
                        RxScreenShot.startCapture();
                        BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K8", "我要演示");
                    }

                    // The shared flag and the tool's open flag are flipped only after the branch
                    // above, because the branch reads the old value.
                    ClassHelperUtils.getInstance().setPresentationOpen(!ClassHelperUtils.getInstance().isPresentationOpen());
                    toolsList.get(position).setOpen(toolsList.get(position).isOpen() ? false : true);
                    toolsAdapter.refreshPages();
                    break;
                case 21:
                    // Once a cloud room is joined, its detail screen opens with the stored room
                    // and role type 0. Otherwise a live connection and a network check are needed
                    // before the cloud class screen opens.
                    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        Intent cloudRoomDetailIntent = createIntent(CloudRoomDetailActivity.class);
                        cloudRoomDetailIntent.putExtra("roomModel", ClassHelperUtils.getInstance().getCloudRoom());
                        cloudRoomDetailIntent.putExtra("roleType", 0);
                        launch(cloudRoomDetailIntent);
                    } else {
                        if (!isConnected()) {
                            showToast(getString(R.string.not_connect_pc_tips));
                            break;
                        }
                        // The loading indicator is hidden in every observer outcome: success with
                        // true, success with false, and error.
                        this.showLoading();
                        CommUtils.checkNetwork().subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                handleNetworkResult(aBoolean);
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                                showToast("网络不可用");
                            }

                            void handleNetworkResult(Boolean result) {
                                hideLoading();
                                if (result) {
                                    BaiduEventUtils.sendEvent(ClassHelperActivity.this, "K17", "云教室");
                                    openActivity(CloudClassMainActivity.class);
                                } else {
                                    showToast("网络不可用");
                                }
                            }
                        });
                    }
                    break;
                case 22:
                    openActivity(TeachingStudentSignInActivity.class);
                    break;
                case 23:
                    // Without saved equipment login, the login screen opens. Otherwise the type
                    // code of the lesson at the saved index picks the route; codes other than
                    // "1401" and "1402" open nothing.
                    if (!EquipSaveUtil.getInstance().isEnabled()) {
                        ARouter.getInstance().build("/sanbu/EquipLoginActivity").navigation();
                    } else {
                        String f_typeCode = EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getF_typeCode();
                        if (f_typeCode.equals("1401")) {
                            ARouter.getInstance().build("/sanbu/EquipHuDongActivity").navigation();
                        } else if (f_typeCode.equals("1402")) {
                            ARouter.getInstance().build("/sanbu/EquipZhiBoActivity").navigation();
                        }
                    }
                    break;
                case 24:
                    openActivity(ScreensIntegrateActivity.class);
                    break;
            }
        }
    }

    /**
     * Files and type from the last share dialog are kept so a later shareKidsSelected event can
     * send the same files to chosen students; shareDialog is kept so that event can close it.
     */
    private int shareType;
    private ArrayList<String> shareFiles = new ArrayList<>();
    private AlertDialog shareDialog = null;

    /**
     * Replaces shareFiles with the given files and records the type before showing the dialog. OK
     * becomes enabled whenever either checkbox is checked, and disabled only when the box being
     * unchecked leaves both unchecked.
     */
    private void showShareDialog(final ArrayList<String> files, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassHelperActivity.this);
        View view = LayoutInflater.from(ClassHelperActivity.this).inflate(R.layout.teach_share_dialog, null);
        if (shareFiles != null) {
            shareFiles.clear();
        }
        shareFiles.addAll(files);
        shareType = type;
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        StringBuffer buffer = new StringBuffer();
        buffer.append("分享到电脑和当前班级，您可在电脑桌面上查看，学生可在课堂记录中查看。");
        textView.setText(buffer.toString());
        final CheckedTextView pcCheck = (CheckedTextView) view.findViewById(R.id.ct_pc);
        final CheckedTextView classCheck = (CheckedTextView) view.findViewById(R.id.ct_class);
        final TextView okText = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        Button studentShareButton = (Button) view.findViewById(R.id.button_stu);

        pcCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pcCheck.isChecked()) {
                    pcCheck.setChecked(false);
                    if (!classCheck.isChecked()) {
                        okText.setClickable(false);
                        okText.setEnabled(false);
                        okText.setTextColor(ContextCompat.getColor(ClassHelperActivity.this, R.color._888888));
                    }
                } else {
                    pcCheck.setChecked(true);
                    okText.setClickable(true);
                    okText.setEnabled(true);
                    okText.setTextColor(ContextCompat.getColor(ClassHelperActivity.this, R.color._62B4FB));
                }
            }
        });
        classCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classCheck.isChecked()) {
                    classCheck.setChecked(false);
                    if (!pcCheck.isChecked()) {
                        okText.setClickable(false);
                        okText.setEnabled(false);
                        okText.setTextColor(ContextCompat.getColor(ClassHelperActivity.this, R.color._888888));
                    }
                } else {
                    classCheck.setChecked(true);
                    okText.setClickable(true);
                    okText.setEnabled(true);
                    okText.setTextColor(ContextCompat.getColor(ClassHelperActivity.this, R.color._62B4FB));
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The custom view is set after show(), because the AlertDialog installs its own layout
        // when first shown and would otherwise replace this view.
        dialog.getWindow().setContentView(view);
        shareDialog = dialog;
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    // A checked box maps to 0 and an unchecked box to 1; cmd 0 and null kids mark
                    // a dialog share. Example: only the PC box checked gives sendtoclass 1 and
                    // copytodesktop 0.
                    int sendtoclass = classCheck.isChecked() ? 0 : 1;
                    int copytodesktop = pcCheck.isChecked() ? 0 : 1;
                    shareToClass(files, type, 0, sendtoclass, copytodesktop, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        studentShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; receiverEventBus dismisses it when a
                // shareKidsSelected event arrives.
                ARouter.getInstance().build("/teach/TeachingStuShareActivity").withInt("from", 1).navigation();
            }
        });
    }


    /**
     * Serves tool pages of ten entries each from toolsList and passes item taps back to the
     * activity.
     */
    private class ToolsFragmentAdapter extends FragmentStatePagerAdapter implements ClassHelperVpFragment.onItemClickListener {

        private int pageCount;
        /**
         * How many upcoming getItemPosition calls must answer POSITION_NONE; notifyDataSetChanged
         * sets it to the page count so each live page is rebuilt once.
         */
        private int pendingRefreshCount = 0;
        private FragmentManager fragmentManager;

        public ToolsFragmentAdapter(FragmentManager fm) {
            super(fm);
            updatePageCount();
            // The offscreen limit comes from the page count at construction and is not updated by
            // refreshPages.
            viewPager.setOffscreenPageLimit(pageCount);
            this.fragmentManager = fm;
        }

        public void updatePageCount() {
            // Ceiling division by ten. Example: 23 tools give 3 pages (10, 10, 3), 20 tools give
            // 2, and 0 tools give 0.
            if (toolsList.size() % 10 > 0)
                pageCount = toolsList.size() / 10 + 1;
            else
                pageCount = toolsList.size() / 10;
        }

        public void refreshPages() {
            updatePageCount();
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns an empty page; its tools are attached in instantiateItem, which also runs
            // when the adapter restores a saved fragment, so each instantiation gets the current
            // slice.
            return ClassHelperVpFragment.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ClassHelperVpFragment fragment = (ClassHelperVpFragment) super.instantiateItem(container, position);
            // The last page takes the remainder. Example: with 23 tools, page 2 gets subList(20,
            // 23). subList is a view of the list at that time, so a replaced toolsList is not seen
            // until the page is instantiated again.
            if (pageCount - 1 == position) {
                fragment.setTools(toolsList.subList(position * 10, toolsList.size()), position);
            } else {
                fragment.setTools(toolsList.subList(position * 10, (position * 10 + 10)), position);
            }
            fragment.setOnItemClickListener(this);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy the page and instantiate it again, which
            // reattaches a fresh slice of toolsList.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void onClick(int position) {
            // Hands the tap to onToolItemClick.
            onToolItemClick(position);
        }

        @Override
        public void onDragButtonClick(int position) {
            // The drag screen is launched for a result, so a reordered list is reloaded when it
            // returns RESULT_OK.
            launchToolActivity(ToolsButtonDragActivity.class);
        }

        @Override
        public void notifyDataSetChanged() {
            // The counter must be set before super.notifyDataSetChanged, which asks
            // getItemPosition about each live page.
            pendingRefreshCount = pageCount;
            removeUntaggedFragments();
            super.notifyDataSetChanged();
        }

        /**
         * Fragments the pager adds carry no tag, so removing every untagged fragment clears the
         * old tool pages while the tagged MoreTaskFragment stays. Returns early when no adapter is
         * attached to the pager.
         */
        private void removeUntaggedFragments() {
            if (viewPager.getAdapter() == null) return;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (TextUtils.isEmpty(fragmentList.get(i).getTag())) {
                        transaction.remove(fragmentList.get(i));
                    }
                }
            }
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // activity state has been saved, for example during a result callback.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A null from means first display: to replaces whatever is in the container under the tag
     * "MoreTaskFragment". Otherwise from is hidden and to is either added with that tag or just
     * shown, depending on whether it is already added.
     */
    public void switchMoreTaskFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {//第一次
            if (to != null) {
                transaction.replace(R.id.more_task_layout, to, "MoreTaskFragment");
                transaction.commit();
            }
        } else {
            if (!to.isAdded()) {//先判断是否被add过
                transaction.hide(from)
                        .add(R.id.more_task_layout, to, "MoreTaskFragment").commit();
            } else {
                transaction.hide(from).show(to).commit(); //隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The lock button needs a live connection; without one only a toast is shown.
        if (viewId == R.id.class_helper_screen_lock_lt) {
            if (!isConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            try {
                // The icon and label switch to the opposite of the current isSuspended state
                // before toggleType sends the change, so the UI updates without waiting for a
                // reply.
                if (ClassHelperUtils.getInstance().isSuspended()) {
                    lockImage.setBackgroundResource(R.mipmap.tools_ketang_jiesuo_open);
                    lockText.setText("已解锁");
                } else {
                    lockImage.setBackgroundResource(R.mipmap.tools_ketang_jiesuo_close);
                    lockText.setText("锁屏中");
                }
                SocketJsonUtils.toggleType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.class_helper_student_list_lt) {
            ARouter.getInstance().build("/teach/TeachingStudentOnlineActivity").navigation();
        } else if (viewId == R.id.tools_close) {
            onBackPressed();
        } else if (viewId == R.id.tools_setting) {
            launchToolActivity(ToolsIconSwitchActivity.class);
        }
    }

    // Opens the activity and reloads the tool list when it returns RESULT_OK
    private void launchToolActivity(Class activityClass) {
        Intent switchIntent = new Intent(ClassHelperActivity.this, activityClass);
        new OnResultRequest(ClassHelperActivity.this).startForResult(switchIntent, new OnResultRequest.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    // The list is reloaded from ClassHelperUtils and every page is rebuilt,
                    // because existing pages hold subList views of the old list.
                    toolsList = ClassHelperUtils.getInstance().getSwitchedTools();
                    toolsAdapter.refreshPages();
                }
            }
        });
    }

    /**
     * Shows loading before the upload. Type 10 zips every file and uploads the archive; other
     * types upload only the first file, while fileCount is still the full list size. cmd is 0 from
     * the dialog and 2 from the student-selection event.
     */
    private void shareToClass(final ArrayList<String> files, final int type, final int cmd, final int sendtoclass, final int copytodesktop, final List<String> kids) {
        this.showLoading();
        if (type == 10) {
            zipFiles(files).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String o) {
                    sendShareRequest(o);
                }

                void sendShareRequest(String o) {
                    uploadAndShare(o, type, files.size(), cmd, sendtoclass, copytodesktop, kids);
                }

                @Override
                public void onError(Throwable e) {
                    // Zip failures hide loading and show a failure toast, so no upload is
                    // attempted.
                    hideLoading();
                    showToast("分享失败");
                }
            });
        } else {
            uploadAndShare(files.get(0), type, files.size(), cmd, sendtoclass, copytodesktop, kids);
        }
    }

    private Single<String> zipFiles(final ArrayList<String> files) {
        // The archive is named by the current time in milliseconds inside the picture zip
        // directory, for example <zipdir>/1700000000000.zip. Zipping runs on the io scheduler,
        // results arrive on the main thread, and results after DESTROY are dropped.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    String zipFileName = FileHelper.getInstance()
                            .getPictureZipDir(FileHelper.DirType.RESOURCE)
                            .toString()
                            + "/"
                            + System.currentTimeMillis()
                            + ".zip";
                    File[] inputFiles = new File[files.size()];
                    for (int i = 0; i < files.size(); i++) {
                        inputFiles[i] = new File(files.get(i));
                    }

                    ZipHelper.zipFiles(inputFiles, zipFileName, false);

                    e.onSuccess(zipFileName);
                } catch (Exception ex) {
                    // Any exception while building the path or zipping is sent as an error, which
                    // shareToClass turns into the failure toast.
                    e.onError(ex);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void uploadAndShare(final String source, final int fileType, final int fileCount, final int cmd, final int sendtoclass, final int copytodesktop, final List<String> kids) {
        Map<String, String> params = new HashMap<>();
        // The upload name is the text after the last "/". Example: "/a/b/c.jpg" becomes "c.jpg"; a
        // path with no slash is used whole, since lastIndexOf returns -1.
        params.put("name", source.substring(source.lastIndexOf("/") + 1));
        params.put("type", "1");
        // The upload response is mapped into the JSON of a SocketPackageModel, which is then sent
        // to the PC over the socket.
        UploadFileTask.uploadFile(new File(source), params).map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                return buildShareJson(s);
            }

            String buildShareJson(String responseString) {
                // If building the model throws, the exception is printed and an empty string is
                // passed on instead of JSON.
                String result = "";
                try {
                    SocketPackageModel model = new SocketPackageModel();
                    model.setFileName(responseString);
                    // The title combines the file count and type wording. Example: 3 photos shared
                    // as type 10 give the fixed prefix, "3" and the picture suffix from
                    // getFileTypeName.
                    model.setClassTitle("老师分享的"
                            + fileCount
                            + getFileTypeName(fileType));
                    model.setClassType(5);
                    model.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                    model.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                    model.setQJson(FileHelper.getInstance().resolvePath(source));
                    model.setClassUuid(System.currentTimeMillis() + "");
                    model.setFileType(fileType);
                    // Only cmd 2 is written into the model; a cmd of 0 leaves the model's own
                    // default.
                    if (cmd == 2)
                        model.setCmd(2);

                    // -999 leaves the flag unset
                    if (sendtoclass != -999) {
                        model.setSendtoclass(sendtoclass);
                    }
                    if (copytodesktop != -999) {
                        model.setCopytodesktop(copytodesktop);
                    }
                    // Target kids are attached only when the list is non-null and non-empty, so a
                    // dialog share (null kids) carries none.
                    if (kids != null && !kids.isEmpty()) {
                        model.setKids(kids);
                    }

                    result = CommUtils.getGson().toJson(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                sendSocketShare(s);
            }

            void sendSocketShare(String s) {
                // Loading is hidden before the send, so a socket exception is only printed and no
                // toast is shown.
                hideLoading();
                try {
                    OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), s);
                    // Pages are rebuilt after the send.
                    toolsAdapter.refreshPages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Upload errors hide loading and show the share-failed toast.
                hideLoading();
                showToast("分享失败");
            }
        });
    }

    private String getFileTypeName(int fileType) {
        // Type 6 gets the video wording; every other type, including 5 and 10, gets the picture
        // wording.
        return fileType == 6 ? "个视频" : "张图片";
    }


    private void playOrUploadVideo(final String source) {
        // .f4v files are refused with a toast. Files that CommUtils.needsUpload accepts are
        // uploaded first and played with from 2 and the returned value; other files play locally
        // with from 0 and an empty URL.
        if (source.endsWith(".f4v")) {
            showToast("抱歉,暂不支持该格式视频。");
        } else if (CommUtils.needsUpload(source)) {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("name", source.substring(source.lastIndexOf("/") + 1));
            params.put("type", "1");
            UploadFileTask.uploadFile(new File(source), params).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    onUploaded(value);
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    // The upload error's message is shown directly as the toast text.
                    showToast(e.getMessage());
                }

                void onUploaded(String uploadUrl) {
                    hideLoading();
                    openVideoPlayer(source, uploadUrl, 2);
                }
            });
        } else {
            openVideoPlayer(source, "", 0);
        }
    }

    private void openVideoPlayer(String path, String uploadUrl, int from) {
        // The title is the upload result when present, otherwise the file name after the last "/".
        String title = TextUtils.isEmpty(uploadUrl) ? path.substring(path.lastIndexOf("/") + 1) : uploadUrl;
        int position = 0;
        MoreTaskModel taskModel;
        Bundle extras = new Bundle();

        //查找任务
        boolean canContinuePlay = false;
        // An existing task whose uuid equals the path is resumed. Its position becomes the elapsed
        // time of its counter, or 0 if the counter has finished, and the counter is stopped and
        // cleared so it does not keep running while the player plays.
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            if (path.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                taskModel = MoreTaskUtils.getInstance().getTasks().get(i);
                if (taskModel.getTimeCounter() != null) {
                    if (taskModel.getTimeCounter().isFinished()) {
                        taskModel.setPosition(0);
                    } else {
                        taskModel.setPosition((int) taskModel.getTimeCounter().getElapsedMillis());
                    }
                    taskModel.getTimeCounter().stop();
                    taskModel.setTimeCounter(null);
                }
                extras.putSerializable("task_model", taskModel);
                canContinuePlay = true;
                break;
            }
        }

        // With no matching task, a new type 6 task is created with the path as its uuid and
        // position 0, so the next playback of the same path can find it.
        if (!canContinuePlay) {
            taskModel = new MoreTaskModel();
            taskModel.setFilePath(path);
            taskModel.setImgFolderPath("");
            taskModel.setPosition(position);
            taskModel.setUuid(path);
            taskModel.setType(6);
            taskModel.setTitle(title);
            taskModel.setFrom(from);

            extras.putSerializable("task_model", taskModel);
        }
        ARouter.getInstance().build("/teach/VideoPlayActivity").with(extras).navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // A closed presentation sets the id 20 tool entry back to closed and rebuilds the pages;
        // ClassHelperUtils flags are not changed here.
        if (bundle.getCode() == EventBusCode.getInstance().presentationClosed) {
            if (toolsList == null || toolsList.size() == 0) {
                return;
            }
            for (int i = 0; i < toolsList.size(); i++) {
                if (toolsList.get(i).getId() == 20) {
                    toolsList.get(i).setOpen(false);
                    if (toolsAdapter != null) {
                        toolsAdapter.refreshPages();
                    }
                    break;
                }
            }
        } else if (bundle.getCode() == EventBusCode.getInstance().shareKidsSelected) {

            // Student selection resends the files remembered from the last share dialog with cmd
            // 2, -999 for both flags so they stay unset, and the chosen kids. Nothing is sent when
            // no dialog share was prepared.
            if (shareFiles != null && !shareFiles.isEmpty()) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
                shareToClass(shareFiles, shareType,
                        2,
                        -999, -999,
                        bundle.getBundle().getStringArrayList("kids"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations from initData are removed before super.onDestroy so no callback
        // reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        super.onDestroy();
    }
}
