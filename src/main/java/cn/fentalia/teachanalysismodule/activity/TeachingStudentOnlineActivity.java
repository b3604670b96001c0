/*
 * Shows the students of the current class as a grid with total, online and offline counters, or,
 * when a cloud room is joined, a grid of cloud classes that opens into one class's students, and
 * drives screen projection and a one-student demonstration over OkSocketHelper. initView binds the
 * views and registers for StudentOnLineUtils status changes, and initData relies on those views:
 * it loads the lists through initStudents, picks which panels show for single-login or cloud-room
 * mode, and registers for socket messages and EventBus. Online changes arrive through
 * onStatusUpdated and the ClassHelperUtils callbacks; each updates the shared students and
 * cloudClasses lists and the counters, then redraws the adapters. Leaving through back or the
 * top-bar back button closes any open projection and unregisters the listener.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.IndexComparator;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/teach/TeachingStudentOnlineActivity")
public class TeachingStudentOnlineActivity extends BaseActivity implements View.OnClickListener, ClassHelperUtils.ICloudRommChangeListCallBack, ClassHelperUtils.ICloudRoomOnlineCallBack, ClassHelperUtils.ICloudStudentOnlineCallBack, StudentOnLineUtils.StudentStatusChangeInterface {
    private TextView backView;
    private TextView titleView;
    private IconTextView rightIconView;
    private RecyclerView studentRecyclerView;
    private RecyclerView cloudClassRecyclerView;
    private Button listViewButton;
    private Button showButton;
    private TextView totalCountView;
    private TextView onlineCountView;
    private TextView offlineCountView;
    private TextView gotoView;
    private LinearLayout routeLayout;
    private LinearLayout offlineLayout;
    private LinearLayout allLayout;
    private LinearLayout studentLayout;
    /**
     * Built once in setupStudentList; it reads the students field on every bind, so replacing that
     * list and then notifying is enough to show the new contents.
     */
    private BaseAdapter studentAdapter;
    private BaseAdapter cloudClassAdapter;
    private GridLayoutManager studentLayoutManager;

    /**
     * One entry per cloud class, each with its own student list and online count; only used in
     * cloud-room mode, where it is kept in step by the ClassHelperUtils callbacks and
     * onStatusUpdated.
     */
    private List<CloudStudentModel> cloudClasses;

    /**
     * True while one cloud class's student grid replaces the class grid; back handling and the
     * projection Type field depend on it.
     */
    private boolean classSelected = false;
    /**
     * Backs the student grid: in cloud mode it is empty until a class is opened, then a sorted
     * copy of that class's students; otherwise the list returned by
     * StudentOnLineUtils.getCurrentStudents.
     */
    private List<StudentDbModel> students;
    /**
     * Starts as region id, school code and period joined as strings; opening a cloud class
     * replaces it with that class id, which is sent as ClassKey and matched against classKey in
     * onStudentOnlineChanged.
     */
    private String currentClassId = String.valueOf(RegionInfo.getInstance().getCurrentRegion(this).getRegion_id()) +
            UserInfoUtils.getInstance().getLoginedAccount(this).getRelationListEntity().getSchool_code() +
            SelectModuleActivity.getCurrentPeriod();
    /**
     * The single checked student, used as the Kid of a demonstration.
     */
    private StudentDbModel selectedStudent;
    /**
     * Whether the last demonstration message asked to start; chooses Flag 2 (stop) over Flag 1
     * (start) on the next press.
     */
    private boolean demonstrating;
    /**
     * Mirrors whether a projection is open; toggleProjection flips it and picks the open or close
     * flag from it.
     */
    private boolean projecting = false;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; only
     * refreshStudentList posts to it, and onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.teach_student_online;
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) findView(R.id.normal_topbar_title);
        rightIconView = (IconTextView) findView(R.id.normal_topbar_right2);
        totalCountView = (TextView) findView(R.id.tv_yingdaorenshu);
        onlineCountView = (TextView) findView(R.id.tv_shidaorenshu);
        offlineCountView = (TextView) findView(R.id.tv_weidaorenshu);
        backView = (TextView) findView(R.id.normal_topbar_back);
        studentRecyclerView = (RecyclerView) findView(R.id.recycleview);
        listViewButton = (Button) findView(R.id.student_list_view_btn);
        showButton = (Button) findView(R.id.student_list_show_btn);
        gotoView = (TextView) findView(R.id.tv_goto);
        routeLayout = (LinearLayout) findView(R.id.ll_aroute);
        offlineLayout = (LinearLayout) findView(R.id.ll_weidaorenshu);
        allLayout = (LinearLayout) findView(R.id.ll_all);

        cloudClassRecyclerView = (RecyclerView) findView(R.id.recycleview_cloud_class);
        studentLayout = (LinearLayout) findView(R.id.ll_student);

        backView.setOnClickListener(this);
        listViewButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        rightIconView.setOnClickListener(this);
        gotoView.setOnClickListener(this);
        // Undone in both onDestroy and exitActivity.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
    }

    @Override
    public void initData() {
        // In non-cloud mode initStudents calls finish and leaves students null when no list
        // exists; the return then skips all panel setup and registration.
        initStudents();
        if (students == null) {
            return;
        }
        // Single-login mode shows the row leading to the scanning page and hides the offline
        // counter and the totals block.
        if (BaseApplication.isSingleLogin) {
            routeLayout.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.GONE);
        } else {
            // In cloud mode the class grid shows first and the total is only written once a class
            // is opened.
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                studentRecyclerView.setVisibility(View.GONE);
                cloudClassRecyclerView.setVisibility(View.VISIBLE);
            } else {
                studentRecyclerView.setVisibility(View.VISIBLE);
                cloudClassRecyclerView.setVisibility(View.GONE);
                totalCountView.setText(students.size() + "");
            }
            routeLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.VISIBLE);
        }
        // Registration happens only after the null check above; onDestroy removes both receivers.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        // Cloud mode hides the student panel until a class is tapped; setupStudentList still runs
        // on the empty list so studentAdapter exists before any refreshStudentList call.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            routeLayout.setVisibility(View.GONE);
            studentLayout.setVisibility(View.GONE);
            setupCloudClassList();
            setupStudentList();
        } else {
            if (BaseApplication.isSingleLogin) {
                routeLayout.setVisibility(View.VISIBLE);
                studentLayout.setVisibility(View.VISIBLE);
            } else {
                routeLayout.setVisibility(View.GONE);
                studentLayout.setVisibility(View.VISIBLE);
            }
            // Counts online flags directly: for 30 students with 25 online the counters read 25
            // and 5.
            int onlineCount = 0;
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).isOnline()) onlineCount++;
            }
            onlineCountView.setText(onlineCount + "");
            offlineCountView.setText((students.size() - onlineCount) + "");
            setupStudentList();
        }
        // In auto-refresh mode single login presets projecting to true, so the toggle below sends
        // the close flag and leaves projecting false; otherwise it sends the open flag and leaves
        // projecting true.
        if (StudentOnLineUtils.getInstance().getAutoRefresh()) {
            if (BaseApplication.isSingleLogin) {
                projecting = true;
            }
            toggleProjection(1);
            // Device type 1 also gets a load request after the projection message.
            if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
                sendLoadRequest();
            }
        } else {
            rightIconView.setText("投屏显示");
        }
    }

    /**
     * The first call builds the adapter, grid and spacing decoration; later calls only notify, so
     * the decoration is never added twice.
     */
    private void setupCloudClassList() {
        if (cloudClassAdapter == null) {
            cloudClassAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    RelativeLayout rl_item = (RelativeLayout) holder.getView(R.id.rl_item);
                    // two cards per row with 20dp spacing
                    int width = (getWindowManager().getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(TeachingStudentOnlineActivity.this, 20.0F) * 3) / 2;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl_item.setLayoutParams(params);
                    ((TextView) holder.getView(R.id.tv_schoolname)).setText(cloudClasses.get(position).getSchoolname());
                    ((TextView) holder.getView(R.id.tv_classname)).setText(cloudClasses.get(position).getClassname());
                    ((TextView) holder.getView(R.id.tv_total)).setText(cloudClasses.get(position).getStudednts().size() + "");
                    ((TextView) holder.getView(R.id.tv_commit)).setText(cloudClasses.get(position).getOnlineCount() + "");
                    ((TextView) holder.getView(R.id.tv_uncommit)).setText((cloudClasses.get(position).getStudednts().size() - cloudClasses.get(position).getOnlineCount()) + "");
                    ((TextView) holder.getView(R.id.tv_commit_title)).setText("在线人数");
                    ((TextView) holder.getView(R.id.tv_uncommit_title)).setText("离线人数");
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_cloud;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Opens a class: the id is stored before the projection toggle so the message
                // carries the new ClassKey with Type 2.
                @Override
                public void onItemClick(View itemView, int position) {
                    classSelected = true;
                    currentClassId = cloudClasses.get(position).getClassid();
                    if (projecting) {
                        // Clearing projecting first makes toggleProjection send the open flag,
                        // which moves an open projection to the chosen class instead of closing
                        // it.
                        projecting = false;
                        toggleProjection(1);
                    }
                    // A new list, so sorting it leaves the cloud class's own order alone; the
                    // student objects themselves are shared with that class.
                    students = new ArrayList<>(cloudClasses.get(position).getStudednts());
                    Collections.sort(students, new IndexComparator());
                    setupStudentList();
                    studentRecyclerView.setVisibility(View.VISIBLE);
                    cloudClassRecyclerView.setVisibility(View.GONE);
                    studentLayout.setVisibility(View.VISIBLE);
                    int onlineCount = 0;
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).isOnline()) onlineCount++;
                    }
                    totalCountView.setText(students.size() + "");
                    onlineCountView.setText(onlineCount + "");
                    offlineCountView.setText((students.size() - onlineCount) + "");
                }

                @Override
                public int getItemCount() {
                    return cloudClasses.size();
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            cloudClassRecyclerView.setLayoutManager(layoutManager);
            cloudClassRecyclerView.setAdapter(cloudClassAdapter);
            cloudClassRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, false));
        } else {
            cloudClassAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends {"Type":"L"} under action "05" after marking ClassHelperUtils as suspended; a JSON or
     * send exception is only printed.
     */
    private void sendLoadRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", "L");
            ClassHelperUtils.getInstance().setSuspended(true);
            OkSocketHelper.getInstance().sendMessage("05", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cloud mode starts with an empty student list, builds the class list from the current title
     * and period, and hooks up the three room callbacks that keep it current.
     */
    private void initStudents() {
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            titleView.setText("学生名单");
            students = new ArrayList<>();
            cloudClasses = StudentOnLineUtils.getInstance().buildCloudStudentList(SelectModuleActivity.getCurrentTitle(), SelectModuleActivity.getCurrentPeriod() + "", this);
            // An empty list replaces null so the adapter, the callbacks and onStatusUpdated can
            // iterate without checks.
            if (cloudClasses == null) cloudClasses = new ArrayList<>();
            ClassHelperUtils.getInstance().setStudentOnlineCallBack(this);
            ClassHelperUtils.getInstance().setRoomOnlineCallBack(this);
            ClassHelperUtils.getInstance().setRoomChangeListCallBack(this);
        } else {
            titleView.setText(SelectModuleActivity.getCurrentTitle() + " 学生名单");
            students = StudentOnLineUtils.getInstance().getCurrentStudents();
            if (students != null && !students.isEmpty()) {
                if (BaseApplication.isSingleLogin) {
                    // Single-login mode drops offline students through StudentOnLineUtils before
                    // the list is sorted for display.
                    StudentOnLineUtils.getInstance().removeOfflineStudents();
                }
                Collections.sort(students, new IndexComparator());
            }
            // A null list ends the activity; initData sees the same null and returns early.
            if (students == null) {
                finish();
            }
        }
    }

    @Override
    public void onStudentOnlineChanged(String studentid, boolean isOnline, String classKey) {
        for (CloudStudentModel model : cloudClasses) {
            if (model.getClassid().equals(classKey)) {
                for (StudentDbModel studentDbModel : model.getStudednts()) {
                    if (studentDbModel.getKid().equals(studentid)) {
                        studentDbModel.setOnline(isOnline);
                        break;
                    }
                }
                // Recounts the whole class rather than adjusting by one, so a repeated event for
                // the same student can't drift the count.
                int onlineCount = 0;
                for (StudentDbModel studentDbModel : model.getStudednts()) {
                    if (studentDbModel.isOnline()) onlineCount++;
                }
                model.setOnlineCount(onlineCount);
                // Only the first class with this id is updated.
                break;
            }
        }
        if (classSelected && students != null) {
            for (StudentDbModel student : students) {
                if (student.getKid().equals(studentid)) {
                    student.setOnline(isOnline);
                    break;
                }
            }
        }
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // The classKey check keeps changes in other classes from overwriting the counters of
            // the open one.
            if (students != null && !students.isEmpty() && classKey.equals(currentClassId)) {
                int onlineCount = 0;
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).isOnline()) onlineCount++;
                }
                totalCountView.setText(students.size() + "");
                onlineCountView.setText(onlineCount + "");
                offlineCountView.setText((students.size() - onlineCount) + "");
            }
            // Only reached in cloud mode, where setupCloudClassList has created the adapter.
            cloudClassAdapter.notifyDataSetChanged();
        }
        if (studentAdapter != null) {
            refreshStudentList();
        }
    }

    @Override
    public void onCloudRoomOnline(FromClassRoomModel model) {
        cloudClasses = StudentOnLineUtils.getInstance().updateClassRoom(model, cloudClasses);
        cloudClassAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStudentListChanged(FromStudentListModel model) {
        cloudClasses = StudentOnLineUtils.getInstance().updateClassStudents(model, cloudClasses);
        cloudClassAdapter.notifyDataSetChanged();
    }

    /**
     * Same lazy pattern as setupCloudClassList: build once, notify afterwards.
     */
    private void setupStudentList() {
        if (studentAdapter == null) {
            studentAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    RelativeLayout backLayout = (RelativeLayout) holder.getView(R.id.item_student_lt);
                    TextView nameTextView = (TextView) holder.getView(R.id.item_student_name_tv);
                    if (BaseApplication.isSingleLogin) {
                        // In single-login mode the "isSwitched" preference shows the student's Kid
                        // instead of the name.
                        boolean IsChangeName = SharePrefUtil.getBoolean(TeachingStudentOnlineActivity.this, "isSwitched", false);
                        if (IsChangeName) {
                            nameTextView.setText(students.get(position).getKid());
                        } else {
                            nameTextView.setText(students.get(position).getName());
                        }
                    } else {
                        nameTextView.setText(students.get(position).getName());
                    }
                    // Online students get a white card with a blue border and blue text; offline
                    // ones a grey card and dark text, both with 4dp corners and a 1dp stroke.
                    if (students.get(position).isOnline()) {
                        backLayout.setBackground(new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(TeachingStudentOnlineActivity.this, 4.0F))
                                .setSolidColor(ContextCompat.getColor(TeachingStudentOnlineActivity.this, R.color._ffffff))
                                .setStrokeColor(ContextCompat.getColor(TeachingStudentOnlineActivity.this, R.color._62B4FB))
                                .setStrokeWidth((float) DisplayUtil.dpToPx(TeachingStudentOnlineActivity.this, 1.0F))
                                .build());
                        nameTextView.setTextColor(ContextCompat.getColor(TeachingStudentOnlineActivity.this, R.color._62b4fb));
                    } else {
                        backLayout.setBackground(new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(TeachingStudentOnlineActivity.this, 4.0F))
                                .setSolidColor(ContextCompat.getColor(TeachingStudentOnlineActivity.this, R.color._e5e5e5))
                                .setStrokeColor(ContextCompat.getColor(TeachingStudentOnlineActivity.this, R.color._e5e5e5))
                                .setStrokeWidth((float) DisplayUtil.dpToPx(TeachingStudentOnlineActivity.this, 1.0F))
                                .build());
                        nameTextView.setTextColor(ContextCompat.getColor(TeachingStudentOnlineActivity.this, R.color._333333));
                    }
                }

                @Override
                public int getItemType(int position) {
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
                public void onItemClick(View itemView, int position) {
                    // Offline students can't be selected, so a demonstration never targets one.
                    if (!students.get(position).isOnline()) {
                        showToast("该学生已离线");
                        return;
                    }
                    // single selection: clicking the selected student toggles it off
                    if (selectedStudent == students.get(position)) {
                        // Tapping the selected, checked student clears the selection and unchecks
                        // it; tapping another student unchecks the previous one and checks the new
                        // one.
                        if (selectedStudent.isChecked()) {
                            selectedStudent = null;
                        }
                        students.get(position).setChecked(!students.get(position).isChecked());
                    } else {
                        if (selectedStudent != null) {
                            selectedStudent.setChecked(false);
                        }
                        students.get(position).setChecked(true);
                        selectedStudent = students.get(position);
                    }
                    notifyItemChanged(position);
                }
            };
            // The same span count feeds the layout manager and the decoration so spacing matches
            // the columns.
            studentLayoutManager = new GridLayoutManager(this, CommUtils.getSpanCount());
            studentRecyclerView.setLayoutManager(studentLayoutManager);
            studentRecyclerView.setAdapter(studentAdapter);
            studentRecyclerView.addItemDecoration(new K12GridAutofitDecoration(CommUtils.getSpanCount(), 15));
        } else {
            studentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only type 1 is handled; any other value sends nothing and changes no state.
     */
    private void toggleProjection(int type) {
        switch (type) {
            case 1:
                // "O" opens the projection, "C" closes it
                String param;
                // The label and projecting flip before the message is built, so they track what
                // was requested.
                if (projecting) {
                    param = "C";
                    projecting = false;
                    rightIconView.setText("投屏显示");
                } else {
                    param = "O";
                    projecting = true;
                    rightIconView.setText("关闭投屏");
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Flag", param);
                    // Cloud mode adds the class id and Type 2 when one class is open, or 1 on the
                    // class grid.
                    if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                        jsonObject.put("ClassKey", currentClassId);
                        jsonObject.put("Type", classSelected ? 2 : 1);
                    }
                    OkSocketHelper.getInstance().sendMessage("06", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onReceiveMessage(String action, String result) {
        Logger.log("receive= " + action + "   " + result);
        if ("60".equals(action)) {
            if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int cmd = jsonObject.optInt("cmd");
                    if (cmd == 3) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        boolean BaseStatus = dataObject.optBoolean("BaseStatus");
                        ClassHelperUtils.getInstance().setInitialized(BaseStatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posting defers the sort and redraw to the handler's looper; calling notifyDataSetChanged
     * while the RecyclerView computes a layout would throw, hence the check.
     */
    protected void refreshStudentList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Collections.sort(students, new IndexComparator());
                if (!studentRecyclerView.isComputingLayout()) {
                    studentRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    // retry once the current layout pass has finished
                    refreshStudentList();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending refresh runnables so none touch the views after destruction, then removes
        // every listener this screen registered.
        handler.removeCallbacksAndMessages(null);
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (classSelected) {
            studentRecyclerView.setVisibility(View.GONE);
            cloudClassRecyclerView.setVisibility(View.VISIBLE);
            classSelected = false;
            if (projecting) {
                projecting = false;
                toggleProjection(1);
            }
        } else if (students != null) {
            // With a list loaded, leaving goes through exitActivity so projection is closed;
            // otherwise default back handling applies.
            exitActivity();
        } else {
            super.onBackPressed();
        }
    }

    private void exitActivity() {
        // The close message carries only the flag, with no class id, whichever view is open.
        if (projecting) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Flag", "C");
                OkSocketHelper.getInstance().sendMessage("06", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Auto-refresh mode is switched off and the teaching main screen is opened before this one
        // finishes; otherwise the activity just finishes.
        if (StudentOnLineUtils.getInstance().getAutoRefresh()) {
            StudentOnLineUtils.getInstance().setAutoRefresh(false);
            ARouter.getInstance().build("/teach/TeachingMainActivity").navigation();
            finish();
        } else {
            finish();
        }
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The top-bar back button mirrors onBackPressed for an open class and also hides the
        // student panel; on the grid it always calls exitActivity.
        if (i == R.id.normal_topbar_back) {
            if (classSelected) {
                classSelected = false;
                if (projecting) {
                    projecting = false;
                    toggleProjection(1);
                }
                studentRecyclerView.setVisibility(View.GONE);
                cloudClassRecyclerView.setVisibility(View.VISIBLE);
                studentLayout.setVisibility(View.GONE);
            } else {
                exitActivity();
            }
        } else if (i == R.id.student_list_view_btn) {
            toggleProjection(1);
        } else if (i == R.id.student_list_show_btn) {
            // A demonstration needs a selected student; the message under action "52" sends Flag 1
            // to start or 2 to stop with that student's Kid, then flips the state and the button
            // label.
            if (selectedStudent == null) {
                showToast("未选择学生");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Flag", demonstrating ? 2 : 1);
                    jsonObject.put("Kid", selectedStudent.getKid());
                    OkSocketHelper.getInstance().sendMessage("52", jsonObject.toString());
                    demonstrating = !demonstrating;
                    if (demonstrating) {
                        showButton.setText("停止演示");
                    } else {
                        showButton.setText("开始演示");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (i == R.id.normal_topbar_right2) {
            // Both modes toggle projection the same way; toggleProjection adds the cloud fields
            // itself.
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                toggleProjection(1);
            } else {
                toggleProjection(1);
            }
        } else if (i == R.id.tv_goto) {
            // Only reachable in single-login mode, where initData shows this row.
            ARouter.getInstance().build("/tools/SingleScanningActivity").navigation();
        }
    }

    @Override
    public void onStatusUpdated() {
        if (ClassHelperUtils.getInstance().isCloudRoomJoined() && cloudClassAdapter != null) {
            for (CloudStudentModel cloudClass : cloudClasses) {
                for (StudentDbModel model : cloudClass.getStudednts()) {
                    for (StudentDbModel dbModel : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                        if (model.getKid().equals(dbModel.getKid())) {
                            model.setOnline(dbModel.isOnline());
                            break;
                        }
                    }
                }
                int onlineCount = 0;
                for (StudentDbModel studentDbModel : cloudClass.getStudednts()) {
                    if (studentDbModel.isOnline()) onlineCount++;
                }
                cloudClass.setOnlineCount(onlineCount);
            }
            // The student list stays empty until a class is opened, so the counters are only
            // rewritten for an open class.
            if (!students.isEmpty()) {
                int onlineTotal = 0;
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).isOnline()) onlineTotal++;
                }
                totalCountView.setText(students.size() + "");
                onlineCountView.setText(onlineTotal + "");
                offlineCountView.setText((students.size() - onlineTotal) + "");
            }
            cloudClassAdapter.notifyDataSetChanged();
            refreshStudentList();
        } else {
            // Outside cloud mode only the online and offline counters change; the total stays as
            // initData set it.
            refreshStudentList();
            int onlineTotal = 0;
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).isOnline()) onlineTotal++;
            }
            onlineCountView.setText(onlineTotal + "");
            offlineCountView.setText((students.size() - onlineTotal) + "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        if (eventBusBundle.getCode() == EventBusCode.REFRESH_STUDENT_LIST) {
            if (students != null && !students.isEmpty()) Collections.sort(students, new IndexComparator());
            setupStudentList();
        }
    }
}
