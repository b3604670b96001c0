/*
 * Shows the current class's student groups and lets the teacher delete them or cast a picture of
 * them. initData loads the online students, drops placeholder entries and reads the stored group
 * index from StudentOnLineUtils. It then fills a nested grid: an outer grid with one row per
 * group, and inside each row a grid of student names, plus counts of grouped and ungrouped
 * students. Deleting, after confirmation, sends two socket messages, pushes the model through
 * Utils.updateStudentGroups and, on success, clears the stored groups and opens
 * ClassroomGroupActivity. Casting draws every group row off screen into one PNG on an io thread,
 * remembers its path and opens GroupInfomationActivity with it.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.trello.rxlifecycle2.android.ActivityEvent;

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
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.StudentGroupIndexModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂分组页面
 *
 */
public class StudentGroupActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView studentsRecycler;
    private TextView tv_yingdao;
    private TextView tv_shidao;
    private TextView tv_weidao;

    private TextView tv_fenzutishi;//分组提示栏

    private Button tvBtn;

    private TextView titleView;
    private IconTextView backButton;
    private TextView castListView;

    /**
     * Sorted by IndexComparator in loadStudents, then stripped of "empty" entries in initData; its
     * size is the class total used by every count.
     */
    private List<StudentDbModel> students;
    private String teacherId;
    private String classId;
    private String groupJson;
    /**
     * Stays 0 unless at least one student is loaded; only the value 8 changes the inner column
     * count.
     */
    private int deviceType = 0;
    private int spanCount;//分组列表的列数
    private int studentSpanCount = 0;//第二层数据的列数
    /**
     * Null when no grouping is stored; then the grid is never built and refreshGroupStats is never
     * called from initData.
     */
    private StudentGroupIndexModel groupModel;
    /**
     * Path of the last saved capture, reused so repeated casting skips re-rendering; reset to null
     * after a successful delete.
     */
    private String capturePath;

    /**
     * Built once by setupGroupList; later calls only notify it.
     */
    private BaseAdapter groupAdapter;
    private boolean loaded = false;


    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_group;
    }

    @Override
    public void initViews() {
        super.initViews();
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        castListView = (TextView) findView(R.id.tv_touping_list_tv);
        castListView.setOnClickListener(this);
        tv_yingdao = (TextView) findView(R.id.tv_yingdaorenshu_2);
        tv_shidao = (TextView) findView(R.id.tv_shidaorenshu_2);
        tv_weidao = (TextView) findView(R.id.tv_weidaorenshu_2);
        studentsRecycler = (RecyclerView) findView(R.id.rv_students);
        tv_fenzutishi = (TextView) findView(R.id.finish_group_tv);

        tvBtn = (Button) findView(R.id.tvStart_delete);

    }

    @Override
    public void initData() {
        // The field is set here, but sendSocketMessage reads the current period again itself.
        classId = SelectModuleActivity.getCurrentPeriod() + "";
        teacherId = UserInfoUtils.getInstance().getLoginedAccount(this).getKid();
        // Registered for socket messages here and removed again in onDestroy.
        OkSocketHelper.getInstance().addReceiver(this);
        loadStudents();
        // Walking by index while removing needs i-- so the element that shifts into slot i is also
        // checked, e.g. with "empty" at 2 and 3, removing 2 moves the other to 2 and i-- revisits
        // it.
        if (students.size() > 0) {
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getSequence_no().contains("empty")) {
                    students.remove(i);
                    i--;
                }
            }
            deviceType = CommUtils.getSpanCount();
        }
        groupModel = StudentOnLineUtils.getInstance().getGroupIndex();
        if (groupModel != null) {
            // For example, 3 groups with deviceType 8 give 2 outer columns and 6 inner ones; a
            // single group on any other device gives 1 outer column and 4 inner ones.
            if (groupModel.getGroupNmber() > 1) {
                spanCount = 2;
                if (deviceType == 8) {
                    studentSpanCount = 6;
                } else {
                    studentSpanCount = 2;
                }
            } else {
                spanCount = 1;
                if (deviceType == 8) {
                    studentSpanCount = 6;
                } else {
                    studentSpanCount = 4;
                }
            }
        }
        // Expected count is the filtered list, so placeholder entries never count.
        tv_yingdao.setText(students.size() + "");
        backButton.setOnClickListener(this);
        tvBtn.setOnClickListener(this);
        if (groupModel != null) {
            setupGroupList();
            refreshGroupStats();
        }

    }

    /**
     * Sums the members of the first getGroupNmber groups and compares them with the class size.
     * With groups of 5 and 7 and 14 students it shows 12 grouped and 2 remaining; with 12 students
     * it shows the whole class as grouped. It also enables the delete button, which has no other
     * enabling call shown.
     */
    public void refreshGroupStats() {
        int count = 0;//分组成功的学生数
        for (int i = 0; i < groupModel.getGroupNmber(); i++) {
            count += groupModel.getList().get(i).getItemBeans().size();
        }
        tv_shidao.setText(count + "");
        tv_weidao.setText((students.size() - count) + "");
        if (students.size() == count) {
            tv_fenzutishi.setText("全班" + students.size() + "人已完成分组");
        } else {
            tv_fenzutishi.setText(count + "人已完成分组，剩余" + (students.size() - count) + "人未分组");
        }

        tvBtn.setClickable(true);
        tvBtn.setEnabled(true);
    }

    /**
     * The first call creates the adapter, grid manager and spacing decoration using spanCount;
     * later calls only notify the adapter, so a changed spanCount is not applied after that.
     */
    public void setupGroupList() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        } else {
            groupAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView groupText = (TextView) holder.getView(R.id.group_text);
                    RecyclerView recycle = (RecyclerView) holder.getView(R.id.recycle);
                    LinearLayout recycle_null = (LinearLayout) holder.getView(R.id.relayout_recycle_null);
                    LinearLayout recycle_not = (LinearLayout) holder.getView(R.id.relayout_recycle);
                    groupText.setText(groupModel.getList().get(position).getGroup_title());
                    // Shows the empty placeholder for a group with no members, else the member
                    // grid.
                    if (groupModel.getList().get(position).getItemBeans().size() > 0) {
                        recycle_null.setVisibility(View.GONE);
                        recycle_not.setVisibility(View.VISIBLE);
                    } else {
                        recycle_null.setVisibility(View.VISIBLE);
                        recycle_not.setVisibility(View.GONE);
                    }
                    // Each bind gives the inner list a fresh adapter and layout manager for this
                    // group index.
                    StudentGroupActivity.this.loadGroupStudents(groupModel, recycle, position);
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
                    return groupModel.getList().size();
                }

                @Override
                public void onItemClick(View v, int position) {
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            studentsRecycler.setLayoutManager(layoutManager);
            studentsRecycler.setAdapter(groupAdapter);
            studentsRecycler.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, true));
        }
    }

    /**
     * j is the group index; the adapter reads model each time, so names and counts follow the
     * model as it is when the row is bound.
     */
    private void loadGroupStudents(StudentGroupIndexModel model, RecyclerView studentRecy, int j) {
        studentRecy.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView nameView = (TextView) holder.getView(R.id.studentname_group);
                nameView.setText(model.getList().get(j).getItemBeans().get(position).getStudent_name());
            }

            @Override
            public int getItemType(int position) {
                return R.layout.child_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return model.getList().get(j).getItemBeans().size();
            }

            @Override
            public void onItemClick(View v, int position) {

            }
        });
        // Uses studentSpanCount from initData, so it must be set before the first bind.
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, studentSpanCount);
        layoutManager2.setAutoMeasureEnabled(true);//适配wrap_content布局
        studentRecy.setLayoutManager(layoutManager2);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ensures the activity closes even when the base class handles back differently.
        finish();
    }

    /**
     * 加载学生列表
     */
    private void loadStudents() {
        // Sorts the returned list in place; the "empty" removal in initData then acts on this same
        // list object.
        students = StudentOnLineUtils.getInstance().getCurrentStudents();
        Collections.sort(students, new IndexComparator());
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        } else if (id == R.id.tv_touping_list_tv) {
            // While a presentation is open the stop dialog is shown instead, and nothing is
            // captured.
            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
            } else {
                captureGroupView();
            }
        } else if (id == R.id.tvStart_delete) {
            K12AlertDialog.configureAndShow(this, "提示", "确定删除分组吗？", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Order: Cmd 2 message, then Cmd 1 with blanked groups, then the server
                    // update; the finally block dismisses the dialog even if a step throws.
                    try {
                        sendGroupSaveRequest();

                        saveGroups();
                        Utils.updateStudentGroups("1", groupModel).subscribe(new SingleObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Object o) {
                                // The result is cast to Boolean; only true leads anywhere, see
                                // handleDeleteResult.
                                handleDeleteResult((Boolean) o);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dialog.dismiss();
                    }
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds a copy with groupNmber 0 that keeps the same number of groups and each student's kid,
     * but blanks group id, title, student name and group id per student. For example, 2 groups of
     * 3 give 2 entries, each with 3 items carrying only a kid. It is serialised with Gson, kept in
     * groupJson and sent as Cmd 1.
     */
    public void saveGroups() {
        StudentGroupIndexModel oldModel = new StudentGroupIndexModel();
        oldModel.setTeacher_id(teacherId);
        oldModel.setClass_id(classId);
        oldModel.setGroupNmber(0);
        List<StudentGroupIndexModel.ListBean> beanList = new ArrayList<>();
        for (int i = 0; i < groupModel.getGroupNmber(); i++) {//设置groupid和groupTitle为空，解除分组
            StudentGroupIndexModel.ListBean listBean = new StudentGroupIndexModel.ListBean();
            listBean.setGroup_id("");
            listBean.setGroup_title("");
            List<StudentGroupIndexModel.ListBean.ItemBean> itemBeanList = new ArrayList<>();
            for (int j = 0; j < groupModel.getList().get(i).getItemBeans().size(); j++) {
                StudentGroupIndexModel.ListBean.ItemBean itemBean = new StudentGroupIndexModel.ListBean.ItemBean();
                itemBean.setKid(groupModel.getList().get(i).getItemBeans().get(j).getKid());
                itemBean.setStudent_name("");
                itemBean.setGroupId("");
                itemBeanList.add(itemBean);
            }
            listBean.setItemBeans(itemBeanList);
            beanList.add(listBean);
        }
        oldModel.setList(beanList);
        groupJson = CommUtils.getGson().toJson(oldModel);
        sendSocketMessage("1", groupJson);
    }

    /**
     * 通知大屏删除分组（Cmd 2）
     */
    private void sendGroupSaveRequest() {
        // Type "0" makes sendSocketMessage send Cmd 2 with an empty Information.
        sendSocketMessage("0", "");
    }

    /**
     * 回到打开页面时的状态：刷新分组列表和人数
     */
    private void resetToInitialView() {
        // Needs groupModel to be non-null, since both calls read it.
        setupGroupList();
        refreshGroupStats();
    }

    /**
     * 处理删除分组结果
     */
    private void handleDeleteResult(final Boolean success) {
        // A false result does nothing and the page stays open. On true the view is refreshed while
        // groupModel is still set, and the capture is forgotten so a later cast redraws. Then the
        // stored active flag and group index are cleared before switching to
        // ClassroomGroupActivity.
        if (success) {
            resetToInitialView();
            capturePath = null;
            StudentOnLineUtils.getInstance().setActive(false);
            StudentOnLineUtils.getInstance().setGroupIndex((StudentGroupIndexModel) null);
            openActivity(ClassroomGroupActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkSocketHelper.getInstance().removeReceiver(this);
    }

    private void captureGroupView() {
        // Draws and saves on the io scheduler, delivers the path on the main thread, and is
        // disposed when the activity is destroyed.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    // An empty path from saveBitmapToFile also counts as "no capture", so the next
                    // tap tries again.
                    if (capturePath == null || TextUtils.isEmpty(capturePath)) {
                        Bitmap bitmap = captureRecyclerView(studentsRecycler);
                        capturePath = saveBitmapToFile(bitmap);
                    }
                    e.onSuccess(capturePath);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    public void onSubscribe(final Disposable d) {
                    }

                    public void onSuccess(final String path) {
                        openGroupInfo(path);
                    }

                    public void onError(final Throwable e) {
                        // A failed capture re-renders the list and stats.
                        resetToInitialView();
                        e.printStackTrace();
                    }
                });
    }

    private void openGroupInfo(String path) {
        Intent intent = new Intent(this, GroupInfomationActivity.class);
        // Passed under the key "capture_path".
        intent.putExtra("capture_path", (Serializable) path);
        launch(intent);
    }

    /**
     * Writes a full-quality PNG named view_capture plus the current milliseconds into the image
     * directory. The bitmap is recycled afterwards, so the caller must not use it again.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String filePath = "";
        try {
            String nowTime = String.valueOf(System.currentTimeMillis());
            String imgName = "view_capture" + nowTime + ".png";
            String folderPath = FileHelper.getInstance().getImageDir().getAbsolutePath();
            String imagePath = folderPath + "/" + imgName;
            // Set before the stream is opened, so an exception from here on still returns this
            // path; only an earlier failure returns "".
            filePath = imagePath;
            FileOutputStream out = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Each adapter position gets a fresh holder that is bound, measured at the list's width with
     * free height, laid out and turned into a drawing cache bitmap. The rows are then stacked top
     * to bottom into one ARGB_8888 bitmap. For example, rows of 300, 420 and 300 pixels give a
     * height of 1020, drawn at y 0, 300 and 720. Returns null when the list has no adapter.
     */
    private Bitmap captureRecyclerView(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // With LruCache's default sizeOf of 1 per entry, this limits the number of rows, not
            // bytes: 256 MB of max memory gives 262144 KB / 8 = 32768 entries.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize);
            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                // Keyed by position so the second loop can draw rows in order.
                if (drawingCache != null) {
                    bitmapCache.put(String.valueOf(i), drawingCache);
                }
                height += holder.itemView.getMeasuredHeight();
            }
            bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            Drawable lBackground = recyclerView.getBackground();
            // Only a plain colour background is painted; otherwise the unpainted areas of the
            // bitmap stay transparent.
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmapCache.get(String.valueOf(i));
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();
                // Each row bitmap is freed once drawn onto the combined one.
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }

    /**
     * Kid, Type "T" and ClassId are always sent on channel "11". Type "0" adds Cmd 2 with an empty
     * Information, "1" adds Cmd 1 with extra, and any other value adds neither.
     */
    private void sendSocketMessage(String type, String extra) {
        JSONObject object = new JSONObject();
        try {
            object.put("Kid", teacherId);
            object.put("Type", "T");
            if (type.equals("0")) {
                object.put("Cmd", 2);
                object.put("Information", "");
            } else if (type.equals("1")) {
                object.put("Cmd", 1);
                object.put("Information", extra);
            }
            object.put("ClassId", SelectModuleActivity.getCurrentPeriod() + "");
            OkSocketHelper.getInstance().sendMessage("11", (object.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在线的学生排在前面，其次是被选中的学生
     */
    public static class IndexComparator implements Comparator {
        /**
         * Raw Comparator, so each element is cast to StudentDbModel.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }

        /**
         * XOR is true only when the two flags differ, so online status decides first and checked
         * state second. For A offline and checked against B online, compare(A, B) returns 1 and B
         * sorts first. Equal flags give 0, and Collections.sort is stable, so ties keep their
         * loaded order.
         */
        public int compareStudents(StudentDbModel student1, StudentDbModel student2) {
            boolean isOnline1 = student1.isOnline();//在线
            boolean isOnline2 = student2.isOnline();
            boolean isTouPing1 = student1.isChecked();//被选中
            boolean isTouPing2 = student2.isChecked();

            if (isOnline1 ^ isOnline2) {
                return isOnline1 ? -1 : 1;
            }
            if (isTouPing1 ^ isTouPing2) {
                return isTouPing1 ? -1 : 1;
            }

            return 0;

        }
    }
}
