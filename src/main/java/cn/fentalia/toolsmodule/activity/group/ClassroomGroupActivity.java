/*
 * Runs a teacher-side classroom grouping screen that moves through three views: attendance of the
 * current students, live grouping, and the saved groups. The teacher picks a group count in a
 * dialog, and confirming sends a Cmd 3 socket message. Each incoming message tagged "11" moves one
 * student into a group in the map of group number to student ids; the group index model is then
 * rebuilt and an EventBus post refreshes the grid. Finishing uploads the index and captures the
 * group grid to a PNG for the screen-sharing list, while deleting sends an emptied index and
 * resets the views.
 */
package cn.fentalia.toolsmodule.activity.group;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.ActivityEvent;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.StudentGroupIndexModel;
import fentalia.commonmodule.response.StudentGroupModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener for every button and dialog button, status listener,
 * socket receiver and EventBus subscriber, so all of these paths read and write the same state
 * fields declared below.
 */
public class ClassroomGroupActivity extends BaseActivity implements View.OnClickListener, StudentOnLineUtils.StudentStatusChangeInterface {

    /**
     * 返回
     */
    private IconTextView mBack;
    /**
     * 顶部字
     */
    private TextView mTitle;
    /**
     * 透屏列表
     */
    private TextView mTouPingListTv;
    /**
     * 介绍
     */
    private TextView mJieSao;
    /**
     * 完成分组
     */
    private TextView mFinishGroup;

    /**
     * 开始上课学生布局
     */
    private RelativeLayout mStudentLayout;
    /**
     * 开始分组学生布局
     */
    private RelativeLayout mStudentLayout2;
    /**
     * 完成分组学生布局
     */
    private RelativeLayout mStudentFinish;
    /**
     * 开始上课---〉应到人
     */
    private TextView mStudentShouldCome;
    /**
     * 开始上课---〉实到人
     */
    private TextView mStudentHasCome;
    /**
     * 开始上课---〉未到人
     */
    private TextView mStudentNoCome;
    /**
     * 开始分组---〉应到人
     */
    private TextView mStudentShouldCome2;
    /**
     * 开始分组---〉实到人
     */
    private TextView mStudentHasCome2;
    /**
     * 开始分组---〉未到人
     */
    private TextView mStudentNoCome2;
    /**
     * 学生RecyleView
     */
    private RecyclerView mStudentRecyle;
    /**
     * 分组学生RecyleView
     */
    private RecyclerView mStudentRecy;
    /**
     * 完成学生RecyleView
     */
    private RecyclerView mStudentFinishRecy;
    /**
     * 开始分组按钮
     */
    private Button mStart_group;
    /**
     * 完成分组按钮
     */
    private Button mStart_finish;
    /**
     * 删除按钮
     */
    private Button mStart_delete;
    /**
     * 班级ID
     */
    private String classId;
    /**
     * 老师ID
     */
    private String teacherId;
    /**
     * 学生列表
     */
    private List<StudentDbModel> students;
    /**
     * 在线人数
     */
    private int onlineCount;
    /**
     * Dialog中的NumberPicker
     */
    private NumberPickerView picker;
    /**
     * 分组个数
     */
    private int groupCount;
    /**
     * Dialog
     */
    private AlertDialog dialog;
    String listPosition;
    /**
     * 每组的学生ID
     */
    private Map<String, List<String>> map = new HashMap<>();
    /**
     * 已分组人数
     */
    private int groupedCount = 0;
    /**
     * 展示已分组学生的GroupAdapter
     */
    private BaseAdapter groupedStudentsAdapter;
    /**
     * 接口要上传的分组情况
     */
    private StudentGroupModel groupModel;
    /**
     * 描述分组信息的对象
     */
    StudentGroupIndexModel groupIndex;
    /**
     * 数据库条件查询得到的学生信息
     */
    private List<StudentDbModel> matchedStudents;
    /**
     * RecyclerView每行个数
     */
    private int spanCount = 0;
    /**
     * recylerView布局参数
     */
    private int groupSpan;
    /**
     * recylerView布局参数
     */
    private int childSpan;
    boolean initial = true;
    /**
     * 正在分组中
     */
    private boolean groupingNow = false;
    /**
     * 分组完保存标志位
     */
    private boolean isAlreadySave = false;
    /**
     * Holds the last group index JSON sent with Cmd 1; both the finish path and the delete path
     * overwrite it before sending.
     */
    private String indexJson;
    /**
     * Holds the JSON of the StudentGroupModel sent with Cmd 3 when grouping starts; it carries the
     * teacher id, the group count and the class id.
     */
    private String groupJson;
    /**
     * Created while the activity is constructed, so runnables posted to it run on the main thread;
     * sortStudentsAndRefresh relies on this to touch the RecyclerView.
     */
    private Handler handler = new Handler();
    /**
     * 学生列表截图path
     */
    private String mPath = null;

    private boolean codence = false;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_classgroup;
    }

    /**
     * Only looks up views; click listeners for the top-bar back and the three action buttons are
     * attached later in setupStudentList, but the screen-sharing list entry gets its listener
     * here.
     */
    @Override
    public void initViews() {
        super.initViews();
        mBack = (IconTextView) findView(R.id.normal_topbar_back);
        mTitle = (TextView) findView(R.id.normal_topbar_title);
        mTouPingListTv = (TextView) findView(R.id.tv_touping_list_tv);
        mTouPingListTv.setOnClickListener(this);
        mJieSao = (TextView) findView(R.id.jieshao);
        mFinishGroup = (TextView) findView(R.id.finish_group_tv);
        mStudentLayout = (RelativeLayout) findView(R.id.ll_student);
        mStudentLayout2 = (RelativeLayout) findView(R.id.ll_student_2);
        mStudentFinish = (RelativeLayout) findView(R.id.ll_student_finish);
        mStudentShouldCome = (TextView) findView(R.id.tv_yingdaorenshu);
        mStudentHasCome = (TextView) findView(R.id.tv_shidaorenshu);
        mStudentNoCome = (TextView) findView(R.id.tv_weidaorenshu);
        mStudentShouldCome2 = (TextView) findView(R.id.tv_yingdaorenshu_2);
        mStudentHasCome2 = (TextView) findView(R.id.tv_shidaorenshu_2);
        mStudentNoCome2 = (TextView) findView(R.id.tv_weidaorenshu_2);
        mStudentRecyle = (RecyclerView) findView(R.id.rv_students);
        mStudentRecy = (RecyclerView) findView(R.id.recycle_students);
        mStudentFinishRecy = (RecyclerView) findView(R.id.recycle_finish);
        mStart_group = (Button) findView(R.id.tvStart_group);
        mStart_finish = (Button) findView(R.id.tvStart_finish);
        mStart_delete = (Button) findView(R.id.tvStart_delete);
    }

    @Override
    public void initData() {
        // The current period is turned into a string and used as the class id in every model,
        // every socket message and the student name query.
        classId = SelectModuleActivity.getCurrentPeriod() + "";
        teacherId = UserInfoUtils.getInstance().getLoginedAccount(this).getKid();
        // Each of these three registrations has a matching removal in onDestroy; status and socket
        // callbacks may arrive as soon as they are added.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        // Must run before the loop below, because it fills and sorts the students field that every
        // later step reads.
        loadStudents();
        if (students.size() > 0) {
            int size = students.size();
            for (int i = 0; i < size; i++) {
                if (students.get(i).getSequence_no().contains("empty")) {
                    // Stepping i back after a removal re-checks the element that shifted into slot
                    // i, and size is refreshed so the loop bound follows the shrinking list. With
                    // sequence numbers "1", "empty", "empty", "3", index 1 is removed twice and
                    // "3" is still reached.
                    students.remove(i);
                    i--;
                    size = students.size();
                }
            }
            // Set only when the list was non-empty before filtering; otherwise spanCount keeps its
            // initial 0 and later span choices compare against that.
            spanCount = CommUtils.getSpanCount();
        }
        // Online students are counted after filtering, so the header matches the grid. For 30
        // students with 24 online, the three labels show 30, 24 and 6; only the "should come"
        // label of the grouping header is set here.
        onlineCount = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isOnline()) {
                onlineCount++;
            }
        }
        mStudentShouldCome.setText(students.size() + "");
        mStudentShouldCome2.setText(students.size() + "");
        mStudentHasCome.setText(onlineCount + "");
        mStudentNoCome.setText((students.size() - onlineCount) + "");
        setupStudentList();
    }

    /**
     * Attaches the click listeners and builds the attendance grid. The adapter reads the students
     * field at bind time, so sorting that list in place and calling notifyDataSetChanged is enough
     * to refresh it.
     */
    public void setupStudentList() {
        mBack.setOnClickListener(this);
        mStart_group.setOnClickListener(this);
        mStart_finish.setOnClickListener(this);
        mStart_delete.setOnClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
        if (students.size() != 0 || students != null) {
            mStudentRecyle.setLayoutManager(layoutManager);
            mStudentRecyle.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    RelativeLayout layout = (RelativeLayout) holder.getView(R.id.iv_root);
                    TextView textView1 = (TextView) holder.getView(R.id.studentName);
                    if (0 < students.size()) {
                        String name = students.get(position).getName();
                        textView1.setText(name);
                    }
                     // Online students get a white cell with a blue border and blue name, offline
                     // students a grey cell with a grey border and dark text; both use an 8px
                     // corner radius and a 2px stroke.
                     if (students.get(position).isOnline()) {
                        layout.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(ClassroomGroupActivity.this.getResources().getColor(R.color._ffffff))   /* 设置背景色*/
                                .setCornersRadius(8.0F)                          /* 设置圆角的统一大小 */
                                .setStrokeColor(ClassroomGroupActivity.this.getResources().getColor(R.color._62B4FB))   /* 设置边框颜色 */
                                .setStrokeWidth(2.0F)                           /* 设置边框的统一大小 */
                                .build());
                        textView1.setTextColor(ContextCompat.getColor(ClassroomGroupActivity.this,R.color._62B4FB));
                    }
                    else {
                        layout.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(ClassroomGroupActivity.this.getResources().getColor(R.color._e5e5e5))   /* 设置背景色*/
                                .setCornersRadius(8.0F)                          /* 设置圆角的统一大小 */
                                .setStrokeColor(ClassroomGroupActivity.this.getResources().getColor(R.color._e5e5e5))   /* 设置边框颜色 */
                                .setStrokeWidth(2.0F)                           /* 设置边框的统一大小 */
                                .build());
                        textView1.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color._333333));
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_item_studentselector;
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
                public void onItemClick(View v, int position) {

                }
            });
            mStudentRecyle.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * Fills the picker with the labels "1" to i. groupCount starts at the first label, so
     * confirming without scrolling creates a single group.
     */
    private void setupGroupCountPicker(int i) {
        final String[] nsString = new String[i];
        for (int j = 0; j < i; j++) {
            nsString[j] = String.valueOf(j + 1);
        }

        groupCount = Integer.valueOf(nsString[0]);
        picker.refreshByNewDisplayedValues(nsString);
        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is the picker index, not the label; index 3 maps to the label "4" and
                // sets groupCount to 4.
                groupCount = Integer.valueOf(nsString[newVal]);
                Logger.log("oldVal =  " + oldVal + " newVal = " + newVal + " value = " + nsString[newVal]);
            }
        });
    }

    /**
     * 填充已分组学生列表
     */
    public void refreshGroupList() {
        // The adapter, layout manager and spacing decoration are built only on the first call;
        // later calls just notify. The adapter reads the groupIndex field on every bind, so
        // replacing it in buildGroupIndex and notifying is enough, and one-time setup keeps
        // decorations from stacking.
        if (groupedStudentsAdapter != null) {
            groupedStudentsAdapter.notifyDataSetChanged();
        } else {
            groupedStudentsAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    TextView groupName = (TextView) holder.getView(R.id.group_text);
                    RecyclerView childRecyle = (RecyclerView) holder.getView(R.id.recycle);
                    LinearLayout atcNull = (LinearLayout) holder.getView(R.id.relayout_recycle_null);
                    LinearLayout atc = (LinearLayout) holder.getView(R.id.relayout_recycle);
                    groupName.setText(groupIndex.getList().get(position).getGroup_title());
                    // A group that has no members yet shows the empty placeholder layout instead
                    // of the member grid.
                    if (groupIndex.getList().get(position).getItemBeans().size() > 0) {
                        atcNull.setVisibility(View.GONE);
                        atc.setVisibility(View.VISIBLE);
                    } else {
                        atcNull.setVisibility(View.VISIBLE);
                        atc.setVisibility(View.GONE);
                    }
                    // Each group row gets a fresh nested adapter bound to its own position, so a
                    // rebind always shows the current member list.
                    setupGroupItems(groupIndex, childRecyle, position);
                }


                @Override
                public int getItemType(int position) {
                    return R.layout.tools_activity_classgroup_recy;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return groupIndex.getList().size();
                }

                @Override
                public void onItemClick(View v, int position) {

                }

            };
            // groupSpan is chosen in the confirm branch of onClick, so the first call must come
            // after it; later changes to groupSpan do not reach this layout manager.
            GridLayoutManager layoutManager = new GridLayoutManager(this, groupSpan);
            mStudentRecy.setLayoutManager(layoutManager);
            mStudentRecy.setAdapter(groupedStudentsAdapter);
            int spacing = 10;
            boolean includeEdge = true;
            // Adds 10px gaps between the group cells, with includeEdge set so the outer edges get
            // the same gap.
            mStudentRecy.addItemDecoration(new GridSpacingItemDecoration(groupSpan, spacing, includeEdge));
        }
    }

    /**
     * 完成分组后的分组列表
     */
    private void setupFinishedGroupList() {
        // Builds a new adapter on every call; it reads the same groupIndex as the live grid, but
        // it uses the finish layout with a 24sp dark title for each group.
        mStudentFinishRecy.setLayoutManager(new GridLayoutManager(this, groupSpan));
        mStudentFinishRecy.setAdapter(new BaseAdapter() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.group_text);
                RecyclerView innerRecycler = (RecyclerView) holder.getView(R.id.recycle);
                textView.setText(groupIndex.getList().get(position).getGroup_title());
                textView.setTextSize(24);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color._333333));
                setupGroupItems(groupIndex, innerRecycler, position);
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_activity_classgroup_recy_finish;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return groupIndex.getList().size();
            }
        });
    }

    /**
     * 填充已分组学生列表--->item
     */
    private void setupGroupItems(final StudentGroupIndexModel groupIndexs, RecyclerView childRecyle, final int position) {
        // position is the captured outer group row and position1 is the member index inside it;
        // for position 1 and position1 2 the cell shows the third member of the second group.
        childRecyle.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position1) {
                TextView studentname = (TextView) holder.getView(R.id.studentname_group);
                studentname.setText(groupIndexs.getList().get(position).getItemBeans().get(position1).getStudent_name());
            }

            @Override
            public int getItemType(int position1) {
                return R.layout.child_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return groupIndexs.getList().get(position).getItemBeans().size();
            }

            @Override
            public void onItemClick(View v, int position) {

            }
        });
        // childSpan sets how many names fit in one row of a group; auto-measure lets the nested
        // grid grow to its content inside the outer cell.
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, childSpan);
        layoutManager2.setAutoMeasureEnabled(true);
        childRecyle.setLayoutManager(layoutManager2);
    }

    @SuppressLint("WrongViewCast")
    @Override

    public void onClick(View v) {
        // Dispatches on view id; the dialog's cancel and confirm buttons are also routed here,
        // because they get this activity as their listener.
        int id = v.getId();
        if (id == R.id.tvStart_group) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = View.inflate(this, R.layout.tools_dialog_layout, null);
                builder.setView(view);
                // Clears the alt-focusable-IME flag on the activity window before the picker
                // dialog is shown.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                builder.setCancelable(false);
                Button cancel = (Button) view.findViewById(R.id.btn_cancel);
                Button confirm = (Button) view.findViewById(R.id.btn_confirm);
                picker = (NumberPickerView) view.findViewById(R.id.picker);
                // Offers one to ten groups and resets groupCount to 1 each time the dialog opens.
                setupGroupCountPicker(10);
                cancel.setOnClickListener(this);
                confirm.setOnClickListener(this);
                dialog = builder.create();
                dialog.show();
                // On non-tablet layouts the dialog is resized after show() to half the screen
                // width and 80% of its height; on a 1280x720 display that gives 640x576.
                if (!Utils.isTabletLayout(this)) {
                    Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
                    android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                    p.width = (int) (d.getWidth() * 0.5); //宽度设置为屏幕的0.5
                    p.height = (int) (d.getHeight() * 0.8);
                    dialog.getWindow().setAttributes(p);     //设置生效
                }
        } else if (id == R.id.tvStart_finish) {
                // Runs before any confirmation: group keys "1" to groupCount are checked in order,
                // and the first group with no members aborts with a toast.
                for (int i = 1; i < groupCount + 1; i++) {
                    List<String> list = map.get("" + i);
                    if (list.size() == 0) {
                        showToast("不允许空组");
                        return;
                    }
                }
                K12AlertDialog.configureAndShow(this, "提示",
                        ("学生正在分组中，确定要结束并保存分组吗？"),
                        "确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    mTitle.setText("课堂分组");
                                    mStudentFinish.setVisibility(View.VISIBLE);
                                    mFinishGroup.setVisibility(View.VISIBLE);
                                    // With 30 students and 27 grouped, the label reads that 27 are
                                    // grouped and 3 remain; only when every student is grouped
                                    // does it show the whole-class message.
                                    if (students.size() == groupedCount) {
                                        mFinishGroup.setText("全班" + students.size() + "人已完成分组");
                                    } else {
                                        mFinishGroup.setText(groupedCount + "人已完成分组，剩余" + (students.size() - groupedCount) + "人未分组");
                                    }
                                    mStudentLayout2.setVisibility(View.GONE);
                                    mStart_finish.setVisibility(View.GONE);
                                    mStart_delete.setVisibility(View.VISIBLE);
                                    try {
                                        showLoading();
                                        // The index is broadcast over the socket before the server
                                        // update below, so students receive it whatever that
                                        // update returns.
                                        sendGroupIndexRequest();
                                        // "0" marks the save call here, while the delete path
                                        // passes "1" with the same groupIndex.
                                        Single<Boolean> booleanSingle = Utils.updateStudentGroups("0", groupIndex);
                                        booleanSingle.subscribe(new SingleObserver() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onSuccess(Object onNext) {
                                                handleFinishResult((Boolean) onNext);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                hideLoading();
                                                showToast("分组保存失败");
                                            }

                                            public void handleFinishResult(Boolean onNext) {
                                                if (onNext) {
                                                    // Set before sendExitCommand so the Cmd 4 exit
                                                    // message carries isSave true.
                                                    isAlreadySave = true;
                                                    StudentOnLineUtils.getInstance().setActive(true);
                                                    // Publishes the saved grouping to the shared
                                                    // StudentOnLineUtils instance, and setActive(true)
                                                    // marks grouping as active there.
                                                    StudentOnLineUtils.getInstance().setGroupIndex(groupIndex);
                                                    setupFinishedGroupList();
                                                    //截图
                                                    captureGroupView();
                                                    sendExitCommand("1");
                                                    showToast("分组完成");
                                                    hideLoading();
                                                } else {
                                                    hideLoading();
                                                    showToast("分组保存失败");
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                } finally {
                                    // Closes the confirmation whatever the inner steps do; the
                                    // server result arrives later through the observer.
                                    dialog.dismiss();
                                }

                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        } else if (id == R.id.tvStart_delete) {
                K12AlertDialog.configureAndShow(this, "提示", ("确定删除分组吗？"),
                        "确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    showLoading();
                                    // Sends a Cmd 1 index built from the map with group number 0
                                    // and blank ids, titles and names, so only member ids are
                                    // carried.
                                    sendGroupSaveRequest();
                                    Single<Boolean> booleanSingle = Utils.updateStudentGroups("1", groupIndex);
                                    booleanSingle.subscribe(new SingleObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(Object onNext) {
                                            handleDeleteResult((Boolean) onNext);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        public void handleDeleteResult(Boolean onNext) {
                                            if (onNext) {
                                                // Clearing the map makes the next confirm start with
                                                // fresh empty lists, and nulling mPath forces a new
                                                // capture for the next finished grouping.
                                                initial = true;
                                                groupingNow = false;
                                                isAlreadySave = true;
                                                StudentOnLineUtils.getInstance().setActive(false);
                                                StudentOnLineUtils.getInstance().setGroupIndex((StudentGroupIndexModel) null);
                                                map.clear();
                                                mPath = null;
                                                hideLoading();
                                                // Only the success branch resets the views; if the
                                                // server returns false, the finished grouping stays
                                                // on screen.
                                                resetToInitialView();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        } else if (id == R.id.btn_cancel) {
                // Only closes the dialog; groupCount keeps whatever value the picker last
                // reported.
                dialog.dismiss();
        } else if (id == R.id.btn_confirm) {
                // Switches from the attendance view to the live grouping view and marks grouping
                // as active, which makes back navigation send an exit command.
                groupingNow = true;
                mTitle.setText("课堂分组中");
                mJieSao.setVisibility(View.GONE);
                mStudentLayout.setVisibility(View.GONE);
                mStudentLayout2.setVisibility(View.VISIBLE);
                mStudentRecyle.setVisibility(View.GONE);
                mStudentRecy.setVisibility(View.VISIBLE);
                mStart_group.setVisibility(View.GONE);
                mStart_finish.setVisibility(View.VISIBLE);
                // Keys are the strings "1" to groupCount; every other map lookup builds keys the
                // same way, so they must stay in this form.
                for (int i = 1; i < groupCount + 1; i++) {
                    map.put(i + "", new ArrayList<String>());
                }
                // More than one group uses two group columns; one group uses one. With spanCount 8
                // a group shows 6 names per row, otherwise 2 or 4. Four groups on spanCount 8 give
                // groupSpan 2 and childSpan 6.
                if (groupCount > 1) {
                    groupSpan = 2;
                    if (spanCount == 8) {
                        childSpan = 6;
                    } else {
                        childSpan = 2;
                    }
                } else {
                    groupSpan = 1;
                    if (spanCount == 8) {
                        childSpan = 6;
                    } else {
                        childSpan = 4;
                    }
                }
                // The index is built before refreshGroupList, because the adapter reads it on
                // first bind.
                buildGroupIndex();
                refreshGroupList();
                groupModel = new StudentGroupModel();
                groupModel.setTeacher_id(teacherId);
                groupModel.setGroupNumer(groupCount);
                groupModel.setClassId(classId);
                groupJson = CommUtils.getGson().toJson(groupModel);
                // Cmd 3 announces the new grouping with its group count to the students.
                sendSocketMessage("3", groupJson);
                dialog.dismiss();
        } else if (id == R.id.normal_topbar_back) {
                // Leaving mid-grouping sends Cmd 4 with the current save flag so students know
                // grouping has ended.
                if (groupingNow) {
                    sendExitCommand("1");
                }
                finish();
        } else if (id == R.id.tv_touping_list_tv) {
                // When a screen share is already open, this entry offers to stop it instead of
                // opening the group list.
                if (ClassHelperUtils.getInstance().isPresentationOpen()) {//如果透屏打开则关闭
                    ClassHelperUtils.getInstance().showStopPresentationDialog();
                } else {
                    // Starts a capture when none is stored yet; the capture runs on an io thread,
                    // and the intent is built with mPath as it stands at this moment.
                    if (mPath == null || TextUtils.isEmpty(mPath)) {
                        captureGroupView();
                    }
                    openIntent(new Intent(ClassroomGroupActivity.this, GroupInfomationActivity.class).putExtra("capture_path", (Serializable) mPath));
                }
        }
    }

    /**
     * Restores the attendance layout and hides the grouping, finished and sharing views; the title
     * text and the counters are left as they are.
     */
    private void resetToInitialView() {
        mStudentFinish.setVisibility(View.GONE);
        mTouPingListTv.setVisibility(View.GONE);
        mFinishGroup.setVisibility(View.GONE);
        mStudentLayout.setVisibility(View.VISIBLE);
        mJieSao.setVisibility(View.VISIBLE);
        mStudentRecyle.setVisibility(View.VISIBLE);
        mStudentRecy.setVisibility(View.GONE);
        mStudentFinishRecy.setVisibility(View.GONE);
        mStart_delete.setVisibility(View.GONE);
        mStart_group.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // Same exit handling as the top-bar back button, so the students are notified whichever
        // way the teacher leaves.
        if (groupingNow) {
            sendExitCommand("1");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Resets the flags and removes the three registrations made in initData, so this instance
        // receives no more callbacks.
        super.onDestroy();
        initial = true;
        groupingNow = false;
        isAlreadySave = false;
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReceiveMessage(String msgTag, String data) {
        // Only messages tagged "11" are handled; their data is a StudentGroupModel JSON with the
        // student's kid and the chosen group id.
        if (msgTag.equals("11")) {
            try {
                groupModel = CommUtils.getGson().fromJson(data, StudentGroupModel.class);
                addSelfToGroup(groupModel.getGroupId());
                buildGroupIndex();
                // Recounts from the map instead of adding one, so students who switch groups are
                // not counted twice. Sizes 3, 4 and 0 give 7; with 30 students the labels show 7
                // and 23.
                groupedCount = 0;
                for (int i = 1; i <= groupCount; i++) {
                    groupedCount += map.get(i + "").size();
                }
                mStudentHasCome2.setText(groupedCount + "");
                mStudentNoCome2.setText((students.size() - groupedCount) + "");
                // The grid refresh goes through EventBus, so receiverEventBus redraws it on the
                // main thread.
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().groupsChanged));
            } catch (Exception e) {
                // Bad JSON or a group number with no map entry ends here, and the message is
                // dropped without changing the counters.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Builds its own index from the map rather than from groupIndex, so the groupIndex field is
     * left unchanged.
     */
    private void sendGroupSaveRequest() {
        StudentGroupIndexModel groupIndexs = new StudentGroupIndexModel();
        groupIndexs.setTeacher_id(teacherId);
        groupIndexs.setClass_id(classId);
        groupIndexs.setGroupNmber(0);
        List<StudentGroupIndexModel.ListBean> groups = new ArrayList<StudentGroupIndexModel.ListBean>();
        for (int i = 1; i < groupCount + 1; i++) {
            StudentGroupIndexModel.ListBean group = new StudentGroupIndexModel.ListBean();
            group.setGroup_id("");
            group.setGroup_title("");
            List<StudentGroupIndexModel.ListBean.ItemBean> menbers = new ArrayList<StudentGroupIndexModel.ListBean.ItemBean>();
            for (int j = 0; j < map.get(i + "").size(); j++) {
                StudentGroupIndexModel.ListBean.ItemBean member = new StudentGroupIndexModel.ListBean.ItemBean();
                member.setKid(map.get(i + "").get(j));
                member.setGroupId("");
                member.setStudent_name("");
                menbers.add(member);
            }
            group.setItemBeans(menbers);
            groups.add(group);
        }
        groupIndexs.setList(groups);
        indexJson = CommUtils.getGson().toJson(groupIndexs);
        sendSocketMessage("1", indexJson);
    }

    /**
     * Sends the full groupIndex, including group titles and student names, with Cmd 1.
     */
    private void sendGroupIndexRequest() {
        indexJson = CommUtils.getGson().toJson(groupIndex);
        sendSocketMessage("1", indexJson);
    }

    //添加到map中

    /**
     * @param number 根据UI代码里组数索引进行匹配
     */

    public void addSelfToGroup(int number) {
        for (int i = 1; i < groupCount + 1; i++) {
            List<String> list = map.get("" + i);
            if (list == null || list.size() == 0) {
                if (i == number) {
                    list.add(groupModel.getKid());
                    map.put("" + i, list);
                }
            } else {
                if (i == number) {
                    if (!list.contains(groupModel.getKid())) {
                        list.add(groupModel.getKid());
                        map.put("" + i, list);
                    }
                } else {
                    for (int j = 0; j < list.size(); j++) {
                        if (groupModel.getKid().equals(list.get(j))) {
                            list.remove(j);
                        }
                    }
                }
            }
        }
    }

    public void buildGroupIndex() {
        // A new model replaces the old one on each call, so adapters that read the field pick up
        // the change on their next bind.
        groupIndex = new StudentGroupIndexModel();
        groupIndex.setGroupNmber(groupCount);
        groupIndex.setTeacher_id(teacherId);
        groupIndex.setClass_id(classId);
        List<StudentGroupIndexModel.ListBean> groups = new ArrayList<>();
        for (int i = 1; i < groupCount + 1; i++) {
            StudentGroupIndexModel.ListBean group = new StudentGroupIndexModel.ListBean();
            // Group id and title are both the 1-based group number as text.
            group.setGroup_id(i + "");
            group.setGroup_title(i + "");
            List<StudentGroupIndexModel.ListBean.ItemBean> menbers = new ArrayList<>();
            for (int j = 0; j < map.get(i + "").size(); j++) {
                StudentGroupIndexModel.ListBean.ItemBean member = new StudentGroupIndexModel.ListBean.ItemBean();
                member.setGroupId(i + "");
                member.setKid(map.get(i + "").get(j));
                // Looks up each member's name with one database query per member.
                member.setStudent_name(getStudentName(map.get(i + "").get(j)));
                menbers.add(member);
            }
            group.setItemBeans(menbers);
            groups.add(group);
        }
        groupIndex.setList(groups);
    }

    @Override
    public void onStatusUpdated() {

        sortStudentsAndRefresh();
        int online = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isOnline()) {
                online++;
            }
        }
        mStudentHasCome.setText(online + "");
        mStudentNoCome.setText((students.size() - online) + "");
    }

    protected void sortStudentsAndRefresh() {
        // Sorting and notifying are posted to the main-thread handler; while the RecyclerView is
        // computing a layout, the method calls itself to post a fresh attempt instead of notifying
        // during layout.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Collections.sort(students, new IndexComparator());// 排序
                if (!mStudentRecyle.isComputingLayout()) {
                    mStudentRecyle.getAdapter().notifyDataSetChanged();
                } else {
                    sortStudentsAndRefresh();
                }
            }
        });
    }

    /**
     * Orders online students before offline ones, then by kid as a number after removing '%'; an
     * empty kid counts as -1. Online "20" sorts before offline "5", and among online students "%7"
     * sorts before "12".
     */
    public static class IndexComparator implements Comparator {

        public int compareStudents(StudentDbModel model1, StudentDbModel model2) {
            int result = 0;
            try {
                boolean isOneOnline = model1.isOnline();
                boolean isTwoOnline = model2.isOnline();
                String kidOne = TextUtils.isEmpty(model1.getKid()) ? "-1"
                        : model1.getKid().replace("%", "");
                String kidTwo = TextUtils.isEmpty(model2.getKid()) ? "-1"
                        : model2.getKid().replace("%", "");
                if (isOneOnline ^ isTwoOnline) {

                    if (isOneOnline) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                } else {
                    if (Long.parseLong(kidOne) > Long.parseLong(kidTwo)) {
                        result = 1;
                    } else if (Long.parseLong(kidOne) == Long.parseLong(kidTwo)) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                }
            } catch (Exception e) {
            }
            // If a kid is not numeric, parseLong throws before result is changed, so that pair
            // compares as equal.
            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }
    }

    /**
     * Sorts the list from StudentOnLineUtils in place, so the attendance grid starts with online
     * students first.
     */
    private void loadStudents() {
        students = StudentOnLineUtils.getInstance().getCurrentStudents();
        Collections.sort(students, new IndexComparator());// 排序
    }

    /**
     * Finds the student by class id and kid and returns the first match's name; if the query
     * throws, the name is "".
     */
    public String getStudentName(String studentId) {
        try {
            matchedStudents = DbUtil.getStudentDbService().queryBuilder()
                    .where(StudentDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0])
                    .where(StudentDbModelDao.Properties.Kid.eq(studentId), new WhereCondition[0]).build().list();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
        return matchedStudents.get(0).getName();
    }

    /**
     * 接收eventbus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // Runs on the main thread because of ThreadMode.MAIN, which makes it the point where
        // socket-driven group changes reach the grid.
        if (bundle.getCode() == EventBusCode.getInstance().groupsChanged) {
            refreshGroupList();
        }
    }

    /**
     * 发送socket命令
     */
    private void sendSocketMessage(String type, String listPosition) {
        // The listPosition parameter carries a JSON payload as Information; type "1" sends Cmd 1
        // with the class id, type "3" sends Cmd 3, and any other type sends only Kid and Type.
        // Every message goes out under the socket tag "11", the same tag the receiver handles.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Kid", teacherId);
            jsonObject.put("Type", "T");
            if (type.equals("1")) {
                jsonObject.put("Cmd", 1);
                jsonObject.put("Information", listPosition);
                jsonObject.put("ClassId", SelectModuleActivity.getCurrentPeriod() + "");
            } else if (type.equals("3")) {
                jsonObject.put("Cmd", 3);
                jsonObject.put("Information", listPosition);
            }
            Logger.log("result = " + jsonObject.toString());
            OkSocketHelper.getInstance().sendMessage("11", jsonObject.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * type为0时cmd=6，为1时cmd=4并带上是否已保存
     */
    private void sendExitCommand(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Kid", teacherId);
            jsonObject.put("Type", "T");
            if (type.equals("0")) {
                jsonObject.put("Cmd", 6);
            } else if (type.equals("1")) {
                jsonObject.put("Cmd", 4);
                jsonObject.put("isSave", isAlreadySave);
            }
            // Information is always empty for exit commands; only the "1" form is called in this
            // class.
            jsonObject.put("Information", "");
            Logger.log("result = " + jsonObject.toString());
            OkSocketHelper.getInstance().sendMessage("11", jsonObject.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 将对应的View截图
     *
     * @param recyclerView RecyclerView
     * @return Bitmap
     * 对传入的RecyclerView进行截屏操作以快照的形式将其返回
     */
    private Bitmap captureRecyclerView(RecyclerView recyclerView) {
        // Renders every adapter item, not just the visible ones, by binding each into a fresh
        // holder off-screen, then stacks them into one bitmap. Returns null when there is no
        // adapter.
        Bitmap bigBitmap = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;

            //获得最大内存
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            //设置缓存
            int cacheSize = maxMemory / 8;

            LruCache<String, Bitmap> bitmaCache = new LruCache<String, Bitmap>(cacheSize);

            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // Width is fixed to the RecyclerView's width and height is unspecified, so each
                // row is measured at its full content height.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(),
                        View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(),
                        holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {

                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                // Row heights of 200, 150 and 200 give a 550px total, which becomes the height of
                // the combined bitmap.
                height += holder.itemView.getMeasuredHeight();

            }

            bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            Drawable lBackground = recyclerView.getBackground();
            // Only a plain color background is painted; any other background leaves the bitmap
            // transparent behind the rows.
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }

            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                // Each row is drawn at the running offset, so the rows above land at y 0, 200 and
                // 350.
                iHeight += bitmap.getHeight();

            }
        }


        return bigBitmap;
    }

    private void captureGroupView() {
        // Reuses mPath when a capture exists; otherwise captures mStudentRecy on an io thread and
        // saves it. The chain is bound to DESTROY so it ends with the activity, and success shows
        // the screen-sharing list entry.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    if (mPath == null || TextUtils.isEmpty(mPath)) {
                        Bitmap bitmap = captureRecyclerView(mStudentRecy);
                        mPath = saveBitmapToFile(bitmap);
                    }

                    emitter.onSuccess(mPath);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        handleCaptureResult(path);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ThrowableExtension.printStackTrace(e);
                    }


                    public void handleCaptureResult(String onNext) {
                        mTouPingListTv.setVisibility(View.VISIBLE);

                    }
                });

    }

    private String saveBitmapToFile(Bitmap bitmap) {
        String path = "";
        try {
            // The millisecond timestamp gives each capture its own file name in the image
            // directory.
            String picName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            path = FileHelper.getInstance().getImageDir() + "/" + picName;

            FileOutputStream fileOutputStream = new FileOutputStream(path);
            // PNG is lossless, so the whole grid is kept exactly as drawn.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The path is assigned before the stream opens; it is "" only when building the path
        // itself fails.
        return path;

    }
}
