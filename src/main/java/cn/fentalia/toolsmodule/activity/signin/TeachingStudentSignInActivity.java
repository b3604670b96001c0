/*
 * Shows the attendance roster for the current class period, lets the teacher flip any student
 * between present and absent by tapping, and uploads present and absent student ids to the
 * "upload/attend" route. initView wires the views and registers with StudentOnLineUtils, then
 * initData copies the shared roster through loadStudents, fills the counters, builds the grid and
 * registers with OkSocketHelper and EventBus. Status pushes from StudentOnLineUtils and the
 * ClassHelperUtils cloud-room callbacks update the local `students` copy and the `clouds` list,
 * and then redraw through refreshStudentList. Entries the teacher taps are marked checked, and
 * onStatusUpdated then no longer overwrites them. onDestroy unregisters every listener and resets
 * the shared checked state.
 */
package cn.fentalia.toolsmodule.activity.signin;

import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生签到界面
 */
@Route(path = "/tools/TeachingStudentSignInActivity")
public class TeachingStudentSignInActivity extends BaseActivity implements View.OnClickListener, ClassHelperUtils.ICloudRommChangeListCallBack, ClassHelperUtils.ICloudRoomOnlineCallBack, ClassHelperUtils.ICloudStudentOnlineCallBack, StudentOnLineUtils.StudentStatusChangeInterface {
    /**
     * Expected, present and absent counters. Present and absent are recounted from `students`
     * after every tap and every status push.
     */
    private TextView tv_yingdaorenshu, tv_shidaorenshu, tv_weidaorenshu;
    private TextView top_bar_back, top_bar_title;
    private Button student_list_view_btn;
    private Button student_list_show_btn;
    RecyclerView com_recycleview;
    RecyclerView cloud_recycleview;
    /**
     * Local copy of the roster built in loadStudents. The grid reads it by position, taps edit it
     * and submitAttendance reads it, so changes here do not touch the models held by
     * StudentOnLineUtils.
     */
    List<StudentDbModel> students;
    private GridLayoutManager layout;
    private BaseAdapter adapter;
    private BaseAdapter cloud_adapter;
    private IconTextView top_bar_right2;
    /**
     * Cloud rooms, each with its own student list. onCloudRoomOnline adds and removes rooms, and
     * onStudentListChanged replaces a room's students.
     */
    List<CloudStudentModel> clouds;
    /**
     * Flipped after each successful send of command "52". It picks Flag 2 while true and Flag 1
     * while false.
     */
    private boolean demonstrating;
    private LinearLayout ll_aroute, ll_weidaorenshu, ll_all, ll_student;
    private TextView tv_goto, tv_title_Online, tv_title_unOnline;
    private Button mBtnSignIn;
    /**
     * When true, a back press swaps the two recycler views back instead of leaving the page.
     */
    boolean classExpand = false;
    /**
     * Computed once, when the activity is created, from the current period. It is sent as ClassKey
     * in the projection message.
     */
    String classKey = SelectModuleActivity.getCurrentPeriod() + "";
    /**
     * -1 means no student is selected, and the demonstration button then only shows a toast.
     */
    private int demonstrateListIndex = -1;
    /**
     * Tracks whether the last projection message opened projection. toggleProjection flips it, and
     * exitPage sends a close message only while it is true.
     */
    private boolean projecting = false;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     * onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.teach_student_signin;
    }

    @Override
    public void initView() {
        super.initView();
        top_bar_title = (TextView) findView(R.id.normal_topbar_title);
        top_bar_right2 = (IconTextView) findView(R.id.normal_topbar_right2);
        tv_yingdaorenshu = (TextView) findView(R.id.tv_yingdaorenshu);
        tv_shidaorenshu = (TextView) findView(R.id.tv_shidaorenshu);
        tv_weidaorenshu = (TextView) findView(R.id.tv_weidaorenshu);
        top_bar_back = (TextView) findView(R.id.normal_topbar_back);
        com_recycleview = (RecyclerView) findView(R.id.recycleview);
        student_list_view_btn = (Button) findView(R.id.student_list_view_btn);
        student_list_show_btn = (Button) findView(R.id.student_list_show_btn);
        tv_goto = (TextView) findView(R.id.tv_goto);
        ll_aroute = (LinearLayout) findView(R.id.ll_aroute);
        ll_weidaorenshu = (LinearLayout) findView(R.id.ll_weidaorenshu);
        ll_all = (LinearLayout) findView(R.id.ll_all);
        cloud_recycleview = (RecyclerView) findView(R.id.recycleview_cloud_class);
        ll_student = (LinearLayout) findView(R.id.ll_student);
        tv_title_Online = (TextView) findView(R.id.tv_title_Online);
        tv_title_unOnline = (TextView) findView(R.id.tv_title_unOnline);
        mBtnSignIn = (Button) findView(R.id.btn_sign_in);

        top_bar_back.setOnClickListener(this);
        student_list_view_btn.setOnClickListener(this);
        student_list_show_btn.setOnClickListener(this);
        top_bar_right2.setOnClickListener(this);
        tv_goto.setOnClickListener(this);

        // Registered here so that status pushes reach this page. It is removed again in exitPage
        // and in onDestroy.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);

    }

    @Override
    public void initData() {
        mBtnSignIn.setOnClickListener(this);
        top_bar_right2.setVisibility(View.GONE);
        //加载学生
        loadStudents();
        mBtnSignIn.setVisibility(View.VISIBLE);
        // Single-login mode shows the scan-to-sign-in row and hides the absent count and summary.
        // Other modes show the grid and set the expected count to the roster size.
        if (BaseApplication.isSingleLogin) {
            ll_aroute.setVisibility(View.VISIBLE);
            ll_weidaorenshu.setVisibility(View.GONE);
            ll_all.setVisibility(View.GONE);
        } else {
            com_recycleview.setVisibility(View.VISIBLE);
            cloud_recycleview.setVisibility(View.GONE);
            tv_yingdaorenshu.setText(students.size() + "");
            ll_aroute.setVisibility(View.GONE);
            ll_weidaorenshu.setVisibility(View.VISIBLE);
            ll_all.setVisibility(View.VISIBLE);
        }

        // Paired with the removeReceiver and unregister calls in onDestroy.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        tv_title_Online.setText("已签到人数");
        tv_title_unOnline.setText("未签到人数");
        // Whichever branch runs, ll_student ends up visible. Only ll_aroute differs by mode.
        if (BaseApplication.isSingleLogin) {
            ll_aroute.setVisibility(View.VISIBLE);
            ll_student.setVisibility(View.VISIBLE);
        } else {
            ll_aroute.setVisibility(View.GONE);
            ll_student.setVisibility(View.VISIBLE);
        }
        // Counts online students. For example, 30 students with 12 online show 12 present and 18
        // absent.
        int allIn = 0;
        //统计是否在线
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isOnline()) {
                allIn++;
            }
        }
        tv_shidaorenshu.setText(allIn + "");
        tv_weidaorenshu.setText((students.size() - allIn) + "");
        setupStudentList();

        // Trace for auto refresh: in single-login mode projecting is set true first, so
        // toggleProjection flips it to false and sends "C". In other modes it sends "O" and leaves
        // projecting true.
        if (StudentOnLineUtils.getInstance().getAutoRefresh()) {
            if (BaseApplication.isSingleLogin) {
                projecting = true;
            }
            toggleProjection(1);
            // Only device type 1 also sends the login request.
            if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
                requestClassLogin();
            }
        } else {
            top_bar_right2.setText("投屏显示");
        }

    }


    /**
     * 发送登录请求
     */
    private void requestClassLogin() {
        try {
            JSONObject object = new JSONObject();
            object.put("Type", "L");
            // ClassHelperUtils is marked suspended before command "05" goes out. Any exception is
            // only printed.
            ClassHelperUtils.getInstance().setSuspended(true);
            OkSocketHelper.getInstance().sendMessage("05", object.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadStudents() {
        top_bar_title.setText("签到");
        // A fresh list is built on each call, so earlier taps on a previous copy are dropped.
        students = new ArrayList<>();
        //复制学生列表
        List<StudentDbModel> list = StudentOnLineUtils.getInstance().getCurrentStudents();
        // Each field is copied into a new model so that local toggles never change the shared
        // list. checked starts false, so status pushes can update every entry until the teacher
        // taps it.
        for (StudentDbModel model : list) {
            StudentDbModel item = new StudentDbModel();
            item.setOnline(model.isOnline());
            item.setChecked(false);
            item.setClass_id(model.getClass_id());
            item.setDevice_sn(model.getDevice_sn());
            item.setGrade_id(model.getGrade_id());
            item.setGroup(model.getGroup());
            item.setKid(model.getKid());
            item.setName(model.getName());
            item.setSequence_no(model.getSequence_no());
            item.setStudent_id(model.getStudent_id());
            item.setUser_id(model.getUser_id());
            students.add(item);
        }
        // Single-login mode first clears the platform's checked state and then sorts by sequence
        // number or kid. Other modes sort online students first and then by kid.
        if (students != null && !students.isEmpty()) {
            if (BaseApplication.isSingleLogin) {
                //清除平台收到的签到状态
                StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
                Collections.sort(students, new SingleIndexComparator());
            } else {
                Collections.sort(students, new IndexComparator());
            }
        }

        if (students == null)
            finish();
    }

    /**
     * 学生登录状态改变
     *
     * @param kid    学生ID
     * @param isOnLine 是否登录
     * @param roomKey  房间号
     */
    @Override
    public void onStudentOnlineChanged(String kid, boolean isOnLine, String roomKey) {
        // Finds the cloud room for roomKey, updates the student with the matching kid, and
        // recounts that room. For example, a room of 5 students with 3 online after the change
        // stores 3. Only the first matching room and student are touched.
        for (CloudStudentModel item : clouds) {
            if (item.getClassid().equals(roomKey)) {
                for (StudentDbModel student : item.getStudednts()) {
                    if (student.getKid().equals(kid)) {
                        student.setOnline(isOnLine);
                        break;
                    }
                }
                //更新在线人数
                int onLineCount = 0;
                for (StudentDbModel student : item.getStudednts()) {
                    if (student.isOnline()) {
                        onLineCount++;
                    }
                }
                item.setOnlineCount(onLineCount);
                break;
            }
        }
        // Also mirrors the change into the local roster, matching by kid.
        for (StudentDbModel student : students) {
            if (student.getKid().equals(kid)) {
                student.setOnline(isOnLine);
                break;
            }
        }
        // The cloud adapter is notified only when a cloud room has been joined.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            cloud_adapter.notifyDataSetChanged();
        }
        // adapter stays null until setupStudentList has run, so no refresh is attempted before
        // then.
        if (adapter != null) {
            refreshStudentList();
        }
        //刷新缓存学生列表
        if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(roomKey)) {
            for (FromStudentListModel.ListBean st : ClassHelperUtils.getInstance().getOnlineRooms().get(roomKey).getStudentList()) {
                if (st.getKid().equals(kid)) {
                    st.setLogin(isOnLine);
                    break;
                }
            }
        }
    }


    /**
     * 云课教室房间状态改变
     */
    @Override
    public void onCloudRoomOnline(FromClassRoomModel classRoomModel) {
        // First checks whether a room with this key is already listed.
        boolean aready = false;
        for (CloudStudentModel item : clouds) {
            if (classRoomModel.getRoomKey().equals(item.getClassid())) {
                aready = true;
                break;
            }
        }
        if (aready) {
            // A known room that disconnects is removed. The loop breaks straight after remove, so
            // iteration does not continue over the modified list. A known room that reports
            // connected again is left unchanged.
            if (!classRoomModel.isConnect()) {
                for (CloudStudentModel item : clouds) {
                    if (classRoomModel.getRoomKey().equals(item.getClassid())) {
                        clouds.remove(item);
                        break;
                    }
                }
                cloud_adapter.notifyDataSetChanged();
            }
        } else {
            // An unknown room is added only when it connects, with an empty student list and zero
            // commits. An unknown disconnected room is ignored.
            if (classRoomModel.isConnect()) {
                CloudStudentModel model = new CloudStudentModel();
                model.setClassname(classRoomModel.getClassName());
                model.setSchoolname(classRoomModel.getSchoolName());
                model.setCommitCount(0);
                model.setAllCommit(false);
                model.setClassid(classRoomModel.getRoomKey());
                model.setStudednts(new ArrayList<StudentDbModel>());
                clouds.add(model);
                cloud_adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 学生列表改变
     */
    @Override
    public void onStudentListChanged(FromStudentListModel studentListModel) {
        // Rebuilds the students from the room cached in ClassHelperUtils. If that key is not
        // cached, the list stays empty and the matching cloud room is given an empty list.
        List<StudentDbModel> studednts = new ArrayList<>();
        //刷新缓存学生列表
        if (ClassHelperUtils.getInstance().getOnlineRooms().containsKey(studentListModel.getKey())) {
            for (FromStudentListModel.ListBean item : ClassHelperUtils.getInstance().getOnlineRooms().get(studentListModel.getKey()).getStudentList()) {
                StudentDbModel student_item = new StudentDbModel();
                student_item.setName(item.getName());
                student_item.setKid(item.getKid());
                student_item.setClass_id(item.getClassId());
                student_item.setSequence_no(item.getName());
                student_item.setDevice_sn(item.getSN());
                // Because this call comes second, the SNumber value is the one that stays in
                // sequence_no.
                student_item.setSequence_no(item.getSNumber());
                student_item.setOnline(item.isLogin());
                student_item.setChecked(false);
                studednts.add(student_item);
            }
        }

        // Replaces the student list of the first cloud room with the same key. The adapter is
        // notified even when no room matches.
        for (CloudStudentModel cloudStudentModel : clouds) {
            if (cloudStudentModel.getClassid().equals(studentListModel.getKey())) {
                cloudStudentModel.setStudednts(studednts);
                break;
            }
        }
        cloud_adapter.notifyDataSetChanged();
    }

    /**
     * 设置学生列表
     */
    final void setupStudentList() {
        // The adapter, layout manager and decoration are created only once. Later calls just
        // rebind the rows, which avoids stacking a new decoration on each call.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder viewHolder, int p) {
                    RelativeLayout relativeLayout = (RelativeLayout) viewHolder.getView(R.id.item_student_lt);
                    TextView name = (TextView) viewHolder.getView(R.id.item_student_name_tv);
                    // In single-login mode the "isSwitched" preference shows the kid instead of
                    // the name. SingleIndexComparator reads the same preference, so the order
                    // matches the label shown.
                    if (BaseApplication.isSingleLogin) {
                        if (SharePrefUtil.getBoolean(TeachingStudentSignInActivity.this, "isSwitched", false)) {
                            name.setText(students.get(p).getKid());
                        } else {
                            name.setText(students.get(p).getName());
                        }
                    } else {
                        name.setText(students.get(p).getName());
                    }
                    // Online rows get a white fill, a blue 1dp stroke, blue text and 4dp corners.
                    // Offline rows get a grey fill and stroke with dark text.
                    if (students.get(p).isOnline()) {
                        relativeLayout.setBackground(new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(TeachingStudentSignInActivity.this, 4.0F))
                                .setSolidColor(ContextCompat.getColor(TeachingStudentSignInActivity.this, R.color._ffffff))
                                .setStrokeColor(ContextCompat.getColor(TeachingStudentSignInActivity.this, R.color._62B4FB))
                                .setStrokeWidth((float)DisplayUtil.dpToPx(TeachingStudentSignInActivity.this, 1.0F))
                                .build());
                        name.setTextColor(ContextCompat.getColor(TeachingStudentSignInActivity.this, R.color._62b4fb));
                    } else {
                        relativeLayout.setBackground(new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(TeachingStudentSignInActivity.this, 4.0F))
                                .setSolidColor(ContextCompat.getColor(TeachingStudentSignInActivity.this, R.color._e5e5e5))
                                .setStrokeColor(ContextCompat.getColor(TeachingStudentSignInActivity.this, R.color._e5e5e5))
                                .setStrokeWidth((float)DisplayUtil.dpToPx(TeachingStudentSignInActivity.this, 1.0F))
                                .build());
                        name.setTextColor(ContextCompat.getColor(TeachingStudentSignInActivity.this, R.color._333333));
                    }
                }

                @Override
                public int getItemType(int p) {
                    return R.layout.item_list_student_name;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                public void onItemClick(View view, int index) {
                    // A tap flips attendance and marks the row checked, so later onStatusUpdated
                    // pushes keep the teacher's choice. Both counters are then recounted from the
                    // whole list.
                    if (students.get(index).isOnline()) {
                        students.get(index).setOnline(false);
                    } else {
                        students.get(index).setOnline(true);
                    }
                    students.get(index).setChecked(true);
                    int allIn = 0;
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).isOnline()) {
                            allIn++;
                        }
                    }
                    tv_shidaorenshu.setText(allIn + "");
                    tv_weidaorenshu.setText((students.size() - allIn) + "");
                    refreshStudentList();
                }
            };
            // The same span count feeds the layout manager and the decoration, so spacing matches
            // the columns. 15 is the spacing value passed to the decoration.
            layout = new GridLayoutManager(this, CommUtils.getSpanCount());
            com_recycleview.setLayoutManager(layout);
            com_recycleview.setAdapter(adapter);
            com_recycleview.addItemDecoration(new K12GridAutofitDecoration(CommUtils.getSpanCount(), 15));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换投屏
     */
    private void toggleProjection(int mode) {
        // Only mode 1 is handled, and any other value does nothing.
        switch (mode) {
            case 1: {
                String state = "O";
                // Flips projecting. Opening sends "O" and changes the button to its close label,
                // while closing sends "C" and restores the show label.
                if (projecting) {
                    state = "C";
                    projecting = false;
                    top_bar_right2.setText("投屏显示");
                } else {
                    state = "O";
                    projecting = true;
                    top_bar_right2.setText("关闭投屏");
                }
                try {
                    // Flag, LoginType, ClassKey and FormType go out as one JSON body with command
                    // "06". A failure is only printed, and projecting has already been flipped by
                    // then.
                    JSONObject object = new JSONObject();
                    object.put("Flag", state);
                    object.put("LoginType", 1);
                    object.put("ClassKey", classKey);
                    object.put("FormType", 2);
                    OkSocketHelper.getInstance().sendMessage("06", object.toString());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }
    }


    @Override
    public void onReceiveMessage(String command, String msg) {
        Logger.log("receive= " + command + "   " + msg);
        // Only command "60" on device type 2 is handled. For cmd 3 the data object's BaseStatus is
        // passed to setInitialized.
        if ("60".equals(command)) {
            if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
                try {
                    JSONObject object = new JSONObject(msg);
                    int cmd = object.optInt("cmd");
                    if (cmd == 3) {//设备状态
                        JSONObject data = object.optJSONObject("data");
                        boolean isOnLine = data.optBoolean("BaseStatus");
                        ClassHelperUtils.getInstance().setInitialized(isOnLine);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Posts the redraw to the main handler. If the RecyclerView is in the middle of a layout pass,
     * the runnable posts itself again, because RecyclerView does not allow notifyDataSetChanged
     * during layout.
     */
    protected void refreshStudentList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!com_recycleview.isComputingLayout()) {
                    com_recycleview.getAdapter().notifyDataSetChanged();
                } else {
                    refreshStudentList();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Drops pending refresh runnables so that none run against a destroyed page.
        handler.removeCallbacksAndMessages(null);
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        EventBus.getDefault().unregister(this);
        // 赋初始签到值
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a class is expanded, back returns from the student grid to the cloud room grid.
        if (classExpand) {
            com_recycleview.setVisibility(View.GONE);
            cloud_recycleview.setVisibility(View.VISIBLE);
            classExpand = false;
        } else {
            if (students != null) {
                exitPage();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void exitPage() {
        // Sends a bare close flag only while projection is open.
        if (projecting) {
            try {
                JSONObject object = new JSONObject();
                object.put("Flag", "C");
                OkSocketHelper.getInstance().sendMessage("06", object.toString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // When auto refresh was on, it is switched off and the teaching main page is opened before
        // finishing. Otherwise the page just finishes.
        if (StudentOnLineUtils.getInstance().getAutoRefresh()) {
            StudentOnLineUtils.getInstance().setAutoRefresh(false);
            ARouter.getInstance().build("/teach/TeachingMainActivity").navigation();
            finish();
        } else {
            finish();
        }
        // Removed here as well as in onDestroy, so no status push arrives between finish and
        // destruction.
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.normal_topbar_back) {//返回
            exitPage();
        } else if (id == R.id.student_list_view_btn) {//投屏显示
            toggleProjection(1);
        } else if (id == R.id.student_list_show_btn) {//学生演示
            // Sends Flag 2 while demonstrating and Flag 1 otherwise, with the selected student's
            // kid, as command "52". The state and button label change only when building and
            // sending the message did not throw.
            if (demonstrateListIndex == -1) {
                showToast("未选择学生");
            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("Flag", demonstrating ? 2 : 1);
                    object.put("Kid", students.get(demonstrateListIndex).getKid());
                    OkSocketHelper.getInstance().sendMessage("52", object.toString());
                    demonstrating = !demonstrating;
                    if (demonstrating) {
                        student_list_show_btn.setText("停止演示");
                    } else {
                        student_list_show_btn.setText("开始演示");
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else if (id == R.id.normal_topbar_right2) { //投屏显示
            toggleProjection(1);
        } else if (id == R.id.tv_goto) { //扫码签到
            ARouter.getInstance().build("/tools/SingleScanningActivity").navigation();
        } else if (id == R.id.btn_sign_in) { //签到
            // Without a device the upload is refused with a toast.
            if (!ClassHelperUtils.getInstance().hasDevice()) {
                showToast("暂无设备，签到不可用");
                return;
            }
            submitAttendance();
        }
    }

    private void submitAttendance() {
        // The loading indicator is hidden in both the success path and the error path of the
        // observer.
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(final SingleEmitter<String> emitter) {

                try {
                    String attend_stu = "";
                    String not_attend_stu = "";
                    // Builds comma-joined id lists. For example, id 7 online with ids 9 and 12
                    // offline gives attend_stu "7" and not_attend_stu "9,12" once the trailing
                    // comma is trimmed.
                    for (StudentDbModel studentDbModel : students) {
                        if (studentDbModel.isOnline()) {
                            attend_stu += (studentDbModel.getStudent_id() + ",");
                        } else {
                            not_attend_stu += (studentDbModel.getStudent_id() + ",");
                        }
                    }

                    // When no one is present, "null" is emitted, which the observer shows as a
                    // zero-attendance toast.
                    if (!TextUtils.isEmpty(attend_stu)) {
                        attend_stu = attend_stu.substring(0, attend_stu.length() - 1);
                    } else {
                        emitter.onSuccess("null");
                    }
                    if (!TextUtils.isEmpty(not_attend_stu)) {
                        not_attend_stu = not_attend_stu.substring(0, not_attend_stu.length() - 1);
                    }

                    // Copied into new locals so the anonymous callback can capture them.
                    String finalAttend_stu = attend_stu;
                    String finalNot_attend_stu = not_attend_stu;
                    // Sends the current period as class_id, the current resource's course id, and
                    // the time in whole seconds, so 1234567 ms becomes 1234.
                    K12OkHttpUtils
                            .newRouterRequest(TeachingStudentSignInActivity.this, "upload/attend")
                            .addHeader("k12av", "1.1")
                            .addParams("hash", CommonString.HASH)
                            .addParams("class_id", SelectModuleActivity.getCurrentPeriod() + "")
                            .addParams("course_id", SelectModuleActivity.getCurrentResource().getCourse_id() + "")
                            .addParams("time", System.currentTimeMillis() / 1000 + "")
                            .addParams("attend_stu", finalAttend_stu)
                            .addParams("not_attend_stu", finalNot_attend_stu)
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object obj) {
                                    parseResponse((String) obj);
                                }

                                @Override
                                public void onFail(ws_ret result) {
                                    emitter.onError(new Throwable(result.getMsg()));
                                }

                                // Succeeds only when status is 200 and msg is exactly "success".
                                // Any other reply fails with msg as the error text.
                                public void parseResponse(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        int status = object.optInt("status");
                                        String msg = object.optString("msg");
                                        if (status == 200 && msg.equals("success")) {
                                            emitter.onSuccess("success");
                                        } else {
                                            emitter.onError(new Throwable(msg));
                                        }
                                    } catch (Exception e) {
                                        emitter.onError(e);
                                    }
                                }
                            });
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((String) o);
                    }

                    // Only "success" and "null" produce a toast, and any other string just hides
                    // the loading indicator.
                    public void handleResult(String result) {
                        hideLoading();
                        if (result.equals("success")) {
                            showToast("签到成功");
                        } else if (result.equals("null")) {
                            showToast("签到人数为0");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                        showToast("签到失败");
                    }
                });
    }

    /**
     * 接收学生同步
     */
    @Override
    public void onStatusUpdated() {
        // For each shared student, finds the local entry with the same kid and copies its online
        // state, unless the teacher has tapped that entry. The counters are then recounted over
        // the whole local list.
        for (int i = 0; i < StudentOnLineUtils.getInstance().getCurrentStudents().size(); i++) {
            for (int j = 0; j < students.size(); j++) {
                if (StudentOnLineUtils.getInstance().getCurrentStudents().get(i).getKid().equals(students.get(j).getKid())
                        && !students.get(j).isChecked()) {
                    students.get(j).setOnline(StudentOnLineUtils.getInstance().getCurrentStudents().get(i).isOnline());
                    break;
                }
            }
        }
        refreshStudentList();
        //统计是否在线
        int all_on = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isOnline()) {
                all_on++;
            }
        }
        tv_shidaorenshu.setText(all_on + "");
        tv_weidaorenshu.setText((students.size() - all_on) + "");
    }

    /**
     * 刷新学生列表
     *
     * @param myEventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle myEventBus) {
        // Runs on the main thread. On REFRESH_STUDENT_LIST the grid is rebound, or built if no
        // adapter exists yet.
        if (myEventBus.getCode() == EventBusCode.REFRESH_STUDENT_LIST) {
            if (students != null && !students.isEmpty()) {

            }
            setupStudentList();
        }
    }

    /**
     * Puts online students before offline ones, and orders students with the same status by kid.
     */
    public static class IndexComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            StudentDbModel student1 = (StudentDbModel) o1;
            StudentDbModel student2 = (StudentDbModel) o2;

            return compareByOnlineAndKid(student1, student2);
        }

        /**
         * 比较签到状态以及学籍号
         */
        public int compareByOnlineAndKid(StudentDbModel student1, StudentDbModel student2) {
            int ret = 0;
            try {
                boolean isOnline1 = student1.isOnline();
                boolean isOnline2 = student2.isOnline();
                // "%" is stripped before the kid is parsed as a long, and an empty kid becomes -1,
                // so it sorts first. For example, "%105" compares as 105.
                String kid1 = TextUtils.isEmpty(student1.getKid()) ? "-1" : (student1.getKid().replace("%", ""));
                String kid2 = TextUtils.isEmpty(student2.getKid()) ? "-1" : (student2.getKid().replace("%", ""));

                // Exactly one online means the online one comes first. Otherwise kids compare
                // numerically, so 9 comes before 10.
                if (isOnline1 ^ isOnline2) {
                    ret = isOnline1 ? -1 : 1;
                } else {
                    ret = Long.parseLong(kid1) > Long.parseLong(kid2) ? 1 : Long.parseLong(kid1) == Long.parseLong(kid2) ? 0 : -1;
                }
            } catch (Exception e) {
            }
            // Stays 0 when parsing throws, so a kid that is not a number compares as equal.
            return ret;
        }
    }

    /**
     * Orders students by kid when the "isSwitched" preference is true, and by sequence number
     * otherwise. The preference is read on every comparison.
     */
    public static class SingleIndexComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            StudentDbModel student1 = (StudentDbModel) o1;
            StudentDbModel student2 = (StudentDbModel) o2;

            return compareBySequence(student1, student2);
        }

        /**
         * 比较学籍号或序号
         */
        public int compareBySequence(StudentDbModel student1, StudentDbModel student2) {
            int ret = 0;
            try {
                if (SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false)) {
                    String kid1 = TextUtils.isEmpty(student1.getKid()) ? "-1" : (student1.getKid().replace("%", ""));
                    String kid2 = TextUtils.isEmpty(student2.getKid()) ? "-1" : (student2.getKid().replace("%", ""));
                    // The comparison is numeric, not by text. For example, sequence "3" against
                    // "12" gives -1, so 3 sorts before 12.
                    ret = Long.parseLong(kid1) <= Long.parseLong(kid2) ? Long.parseLong(kid1) == Long.parseLong(kid2) ? 0 : -1 : 1;
                } else {
                    String num1 = TextUtils.isEmpty(student1.getSequence_no()) ? "-1" : (student1.getSequence_no().replace("%", ""));
                    String num2 = TextUtils.isEmpty(student2.getSequence_no()) ? "-1" : (student2.getSequence_no().replace("%", ""));
                    ret = Long.parseLong(num1) <= Long.parseLong(num2) ? Long.parseLong(num1) == Long.parseLong(num2) ? 0 : -1 : 1;
                }

            } catch (Exception e) {
            }
            // Stays 0 when a kid or sequence value is not a number, so such students compare as
            // equal.
            return ret;
        }
    }
}
