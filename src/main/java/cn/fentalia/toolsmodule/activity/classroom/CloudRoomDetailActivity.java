/*
 * Shows one cloud classroom and drives starting, listening to and ending a class in it. Most
 * shared state lives in the ClassHelperUtils singleton: the joined flag, the saved room, the map
 * of online rooms and the class timer. initData reads the intent extras and picks one of three
 * layouts: already joined, main room, or non-main room. It sends the enter message (1) only when
 * not yet joined, fills the list of online source classrooms and registers for online-state
 * callbacks. The button either sends attend-class and shows a waiting dialog (roleType 1), starts
 * the class, or asks to end it. Back while joined shrinks the screen into a floating button.
 * onDestroy sends the leave message (2) and clears the online map depending on role and joined
 * state.
 */
package cn.fentalia.toolsmodule.activity.classroom;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.classroom.scaleLayout.ScaleCircleFramelayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FloatViewManager;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudRoomModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MarqueeTextView;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

/**
 * 描述：进入教室
 */
@Route(path = "/tools/CloudRoomDetailActivity")
public class CloudRoomDetailActivity extends BaseActivity implements View.OnClickListener, ClassHelperUtils.ICloudRoomOnlineCallBack {
    /**
     * 返回按钮
     */
    private IconTextView backButton;
    /**
     * 头部标题
     */
    private MarqueeTextView titleText;
    /**
     * 多功能按钮
     */
    private Button completeButton;
    /**
     * 教室编号
     */
    private TextView roomNumberText;
    /**
     * 学段
     */
    private TextView regionText;
    /**
     * 学校
     */
    private TextView schoolText;
    /**
     * 老师
     */
    private TextView teacherText;
    /**
     * 科目布局
     */
    private LinearLayout subjectClassLayout;
    /**
     * 科目
     */
    private TextView subjectText;
    /**
     * 班级
     */
    private TextView classText;
    /**
     * 空图片
     */
    private View emptyImage;
    /**
     * 云教室列表
     */
    private MultiRecyclerView classList;
    /**
     * 缩小动画相关
     */
    private FrameLayout contentFrame;
    /**
     * showLayout is hidden once the shrink animation starts, leaving only the snapshot that
     * scaleLayout animates.
     */
    private LinearLayout showLayout;
    /**
     * Draws the snapshot of contentFrame as it shrinks into a circle over the floating button.
     */
    private ScaleCircleFramelayout scaleLayout;
    /**
     * 云教室Model
     */
    private CloudRoomModel room;
    /**
     * 云教室角色（0=主教室，1=非主教室）
     */
    private int roleType;
    /**
     * 等待弹出框
     */
    private RoomMaskDialogFragment maskDialog;
    /**
     * 是否进入后立即开始
     */
    private boolean autoStart;
    /**
     * 云教室适配器
     */
    private BaseAdapter classAdapter;
    /**
     * 来源在线班级
     */
    private List<FromClassRoomModel> fromClassRooms = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_cloud_classroom_detail_layout;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        completeButton = findView(R.id.btnComplete);
        roomNumberText = findView(R.id.tvNumber);
        regionText = findView(R.id.tvRegion);
        schoolText = findView(R.id.tvSchool);
        teacherText = findView(R.id.tvTeacher);
        subjectClassLayout = findView(R.id.ll_subject_class);
        subjectText = findView(R.id.tvSubject);
        classText = findView(R.id.tvClass);
        classList = findView(R.id.rlvClass);
        contentFrame = findView(R.id.frame_layout);
        scaleLayout = findView(R.id.framelayout);
        showLayout = findView(R.id.showView);
        emptyImage = findView(R.id.imgEmpty);
        completeButton.setOnClickListener(this);
    }

    /**
     * Only calls super; the screen is not refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The socket receiver registered here is removed again in onDestroy.
     */
    @Override
    public void initData() {
        // 注册 Socket 数据监听
        OkSocketHelper.getInstance().addReceiver(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 获取教室数据
        room = (CloudRoomModel) getIntent().getExtras().getSerializable("roomModel");
        // getExtras() and "roomModel" must be present or initData fails. getInt returns 0 when
        // "roleType" is absent, so a missing role is treated as the main room.
        roleType = getIntent().getExtras().getInt("roleType");
        // Defaults to false, so only the caller's explicit flag starts the class automatically.
        autoStart = getIntent().getBooleanExtra("autoStart",false);
        titleText.setText(room.getSchoolName() + " " + room.getRoomName());
        // If the id is an int, passing it directly would call setText(int) and look it up as a
        // string resource; the empty-string prefix turns it into text instead.
        roomNumberText.setText("" + room.getRoomId());
        schoolText.setText(room.getSchoolName());
        // The joined check comes before the role check, so a running class reopened from the
        // floating button shows the end button and timer whatever roleType was passed.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // 已在云教室中，修改布局
            subjectClassLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            // 结束上课按钮
            completeButton.setBackground(createEndButtonBackground());
            showClassInfo();
            // 显示上课时间
            startCountdown();
        } else if (roleType == 0) {
            // 主教室，获取当前选择的科目
            subjectClassLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            // 科目
            subjectText.setText(SelectModuleActivity.getCurrentResource().getCourse_name());
            // 班级
            classText.setText(SelectModuleActivity.getCurrentTitle());
            // The main room shows a start label but keeps the default button background until the
            // class starts.
            completeButton.setText("开始授课");
            showClassInfo();
        } else {
            // 非主教室
            subjectClassLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            // The listening role shows the empty image until onCloudRoomOnline reports the main
            // room as connected.
            completeButton.setText("开始听课");
        }

        // 创建弹出框
        maskDialog = RoomMaskDialogFragment.newInstance(room.getRoomId(), room.getSchoolName() + " " + room.getRoomName());
        // 第一次加入
        if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // 发送进入虚拟教室 Json 数据
            SocketJsonUtils.sendRoomMain(1, "" + room.getRoomId(), roleType == 0);
        }
        // 加载在线班级数据
        refreshClassList();
        // The callback is registered after the first list fill, so each later online event
        // refreshes the list. The autoStart click that follows goes through onClick, including the
        // socket check; with no connection it only shows the toast.
        ClassHelperUtils.getInstance().setRoomOnlineCallBack(this);
        // 直接开始上课
        if (autoStart)completeButton.performClick();
    }

    /**
     * 显示班级相关数据
     */
    private void showClassInfo() {
        // 科目
        subjectText.setText(SelectModuleActivity.getCurrentResource().getCourse_name());
        // 班级
        classText.setText(SelectModuleActivity.getCurrentTitle());
        // Device types 1 to 4 each map to a label; any other value leaves regionText unchanged.
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            regionText.setText("学生使用PAD");
        } else if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
            regionText.setText("学生使用答题器");
        } else if (ClassHelperUtils.getInstance().getDeviceType() == 3) {
            regionText.setText("学生不使用设备");
        } else if (ClassHelperUtils.getInstance().getDeviceType() == 4) {
            regionText.setText("学生使用手写板");
        }
        // The teacher shown is the logged-in user, not a value from the room model.
        teacherText.setText(UserInfoUtils.getInstance().getUserInfoModel(this).getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnComplete) {
            // Socket 检测连接
            if (!isSocketConnected()) {
                // Nothing is sent and no state changes while isSocketConnected reports false.
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            // In the listening role the button only sends attend-class and waits. The mask dialog
            // learns whether the main room is connected through setConnected in onCloudRoomOnline.
            if (roleType == 1) {
                // 开始听课
                SocketJsonUtils.sendAttendClass("" + room.getRoomId(), true);
                // 弹出等待框
                showFragment(maskDialog);
            } else {
                // 是否进入教室
                if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    // 结束上课
                    confirmEndClass();
                } else {
                    // 第一次使用云教室
                    SocketJsonUtils.sendAttendClass("" + room.getRoomId(), true);
                    // This branch runs only while the joined flag is false. The steps are: send
                    // attend-class, switch the button, save the room into ClassHelperUtils, start
                    // the timer, and then flip the flag.
                    completeButton.setText("结束上课");
                    completeButton.setBackground(createEndButtonBackground());
                    // 保存当前云教室信息
                    ClassHelperUtils.getInstance().setCloudRoom(room);
                    // Each timer tick overwrites the button text. The toggle after it turns false
                    // into true, and onBackPressed and onDestroy later read that value to minimise
                    // instead of leaving.
                    startCountdown();
                    // 切换可标记 Flag
                    ClassHelperUtils.getInstance().setCloudRoomJoined(!ClassHelperUtils.getInstance().isCloudRoomJoined());
                }
            }
        }
    }

    /**
     * 结束上课弹出框
     */
    private void confirmEndClass() {
        // Only reached while joined. On confirm the button is reset to its start state, the
        // course-started flag is cleared, the joined flag is toggled from true to false and
        // switchCloudRoom(false) is called. Cancel only dismisses the dialog.
        K12AlertDialog.configureAndShow(this, "结束授课"
                , "是否确定结束授课？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        completeButton.setText("开始上课");
                        completeButton.setBackground(createStartButtonBackground());
                        ClassHelperUtils.getInstance().setCourseStarted(false);
                        // 切换可标记 Flag
                        ClassHelperUtils.getInstance().setCloudRoomJoined(!ClassHelperUtils.getInstance().isCloudRoomJoined());
                        ClassHelperUtils.getInstance().switchCloudRoom(false);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 显示上课时间
     */
    private void startCountdown() {
        // Only the date argument of each tick is shown; the time argument is not used here.
        ClassHelperUtils.getInstance().startCloudRoomTimer(new ClassHelperUtils.ICloudRoomTimerListener() {
            @Override
            public void onCloudRoomTimerTick(String date, String time) {
                completeButton.setText("结束上课 " + date);
            }
        });
    }

    /**
     * 结束上课Button背景
     *
     * @return
     */
    private Drawable createEndButtonBackground() {
        // Both background builders use 4dp corners converted to pixels and differ only in the
        // colour resource.
        return new DrawableCreator.Builder().setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._f97871)).build();
    }

    /**
     * 开始上课Button背景
     *
     * @return
     */
    private Drawable createStartButtonBackground() {
        return new DrawableCreator.Builder().setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB)).build();
    }

    /**
     * 刷新班级列表
     */
    private void refreshClassList() {
        // 清空数据
        if (fromClassRooms != null) fromClassRooms.clear();
        // 获取来源班级数据
        for (Map.Entry<?, FromClassRoomModel> map : ClassHelperUtils.getInstance().getOnlineRooms().entrySet()) {
            // Main-room entries are skipped, so only source classrooms are listed. The list is
            // rebuilt from the singleton map on every call: a map with one main room and two
            // source rooms gives a size of 2.
            if (!map.getValue().isMain()) {
                fromClassRooms.add(map.getValue());
            }
        }
        Logger.log("roomClass = " + fromClassRooms.size());
        // An empty result shows the EMPTY state and returns, so classAdapter may still be null
        // afterwards.
        if (fromClassRooms.isEmpty()) {
            classList.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        // Built only once. fromClassRooms is the same list object, cleared and refilled in place,
        // so notifyDataSetChanged is enough on later calls.
        if (classAdapter == null) {
            classAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    holder.setText2(R.id.schoolName, fromClassRooms.get(position).getSchoolName() + " "
                            + fromClassRooms.get(position).getRoomName())
                            .setText2(R.id.className, "班级：" + fromClassRooms.get(position).getClassName())
                            .setText2(R.id.classRoom, "教室编号：" + fromClassRooms.get(position).getRoomId());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_item_from_classroom_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    // Rows are display-only.
                    return false;
                }

                @Override
                public int getItemCount() {
                    return fromClassRooms.size();
                }
            };
            // The full list comes from the singleton map, so there is nothing further to page in.
            classList.setLoadMoreEnabled(false);
            classList.setup(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), classAdapter);
            ((SimpleItemAnimator) classList.getItemAnimator()).setSupportsChangeAnimations(false);
            classList.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            classList.setViewState(MultiRecyclerView.ViewState.CONTENT);
            classAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Back presses that reach the activity are dropped while the waiting dialog is showing.
     */
    @Override
    public void onBackPressed() {
        if (maskDialog.getDialog() != null && maskDialog.getDialog().isShowing()) {
            return;
        }
        // 小窗口
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // While joined, the floating view is attached, the main list screen is closed and the
            // shrink animation starts. This activity finishes only in onScaleEnd, not here.
            FloatViewManager.getInstance().attachToActivityForced(this);
            AppManager.getInstance().finishActivity(CloudClassMainActivity.class);
            minimizeToFloat();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 上课缩到小窗口
     */
    private void minimizeToFloat() {
        // 缩小动画
        View frameView = contentFrame;
        // Snapshots contentFrame into a bitmap. The frame must already be laid out, because
        // createBitmap throws IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(frameView.getWidth(), frameView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bitmap);
        frameView.draw(cas);

        //设置要缩小的点的位置和缩小后图片的高宽
        scaleLayout.getScaleParams().setLeft(0).setTop(0).
                setStartRadius(0).setWidth(contentFrame.getWidth()).
                setHeight(contentFrame.getHeight()).setTargetLocation(FloatViewManager.getInstance().getButtonLocation(this)).
                setTargetRadius(FloatViewManager.getInstance().getButton().getWidth() / 2);

        //设置显示，和小球的大小
        scaleLayout.startScale(bitmap, FloatViewManager.getInstance().getButton().getWidth());
        // The scale runs from the full frame at the top-left with radius 0 to the floating
        // button's location, with a radius of half the button width. Hiding showLayout leaves only
        // the snapshot visible.
        showLayout.setVisibility(View.GONE);

        // Progress drives the floating button's alpha; the end of the animation detaches the
        // floating view and finishes this activity.
        scaleLayout.setScaleCircleListener(new ScaleCircleFramelayout.ScaleCircleListener() {
            @Override
            public void onScaleEnd() {
                FloatViewManager.getInstance().detachFromActivity(CloudRoomDetailActivity.this);
                finish();
            }

            @Override
            public void onScaleProgress(float progress) {
                FloatViewManager.getInstance().getButton().setAlpha(progress);
            }
        });
    }

    /**
     * The leave message goes out only when not joined, so a class minimised to the floating button
     * keeps its session.
     */
    @Override
    protected void onDestroy() {
        // 未在云教室中 =》发送退出LinkData
        if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            SocketJsonUtils.sendRoomMain(2, "" + room.getRoomId(), roleType == 0);
        }
        // 清除在线列表
        if (roleType == 1) {
            // The online map is cleared in the listening role on every exit. In the main role it
            // is cleared only when not joined, so a minimised main room keeps its list for when
            // the screen reopens.
            ClassHelperUtils.getInstance().getOnlineRooms().clear();
        } else if (!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            ClassHelperUtils.getInstance().getOnlineRooms().clear();
        }
        // 销毁
        OkSocketHelper.getInstance().removeReceiver(this);
        // The receiver is removed before super.onDestroy, matching its registration in initData.
        super.onDestroy();
    }

    /**
     * 回调
     *
     * @param event
     */
    @Override
    public void onCloudRoomOnline(FromClassRoomModel event) {
        // 非主教室接收到主教室的在线状态
        if (roleType == 1 && event.isMain()) {
            // Only in the listening role and only for the main room's event. Connected shows the
            // teacher, subject, class and device mode from the event; disconnected goes back to
            // the empty image.
            if (event.isConnect()) {
                // 连接上了
                subjectClassLayout.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                subjectText.setText(event.getSubjectName());
                classText.setText(event.getClassName());
                teacherText.setText(event.getTeacherName());
                regionText.setText(event.getDeviceModeName());
            } else {
                // 未连接
                subjectClassLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }
            // Lets the waiting dialog react to the main room's connection state.
            maskDialog.setConnected(event.isConnect());
        } else {
            // 来源班级
            subjectClassLayout.setVisibility(View.VISIBLE);
            // Any other event, such as a source room's event or any event in the main role, only
            // reveals the subject and class block.
            emptyImage.setVisibility(View.GONE);
        }
        // Rebuilds the source list from the singleton map after every event, whichever branch ran.
        refreshClassList();
    }
}
