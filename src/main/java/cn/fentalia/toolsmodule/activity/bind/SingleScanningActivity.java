/*
 * Shows, for the current class period, the student devices that can be bound: rows saved in the
 * local student database are merged with devices the online tracker reports, and each row shows
 * SN, sequence number and name under a header row holding a one-key bind button. All screen data
 * lives in the `students` list, which loadStudents ends with a blank placeholder entry; inserts go
 * before that entry. Loading, deleting, single and bulk saves run in RxJava Singles that change
 * `students`, the tracker's list and the database. refreshAdapter then redraws the list, and
 * socket messages push the changed records. A persisted switch greys out and disables every edit
 * control, and `isModify` makes leaving the page ask for confirmation and broadcast a change
 * event.
 */
package cn.fentalia.toolsmodule.activity.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.switchbutton.SwitchButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.LastInputEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单扫绑定
 */
@Route(path = "/tools/SingleScanningActivity")
public class SingleScanningActivity extends BaseActivity implements View.OnClickListener, StudentOnLineUtils.StudentStatusSingleChangeInterface {
    private IconTextView returnIcon;
    private SwitchButton switchButton;
    private RecyclerView recyclerView;
    /**
     * Created on the first refreshAdapter call; later calls only notify it, so its anonymous
     * overrides always read the current `students` and `isSwitch`.
     */
    private BaseAdapter adapter;
    /**
     * Row data: adapter position p shows students[p - 1], because position 0 is the header.
     * Reassigned by loadStudents and mutated by delete, save and status callbacks.
     */
    private List<StudentDbModel> students;
    /**
     * Last record removed by deleteStudent or produced by saveBinding; the result handlers send it
     * over the socket after the Single finishes.
     */
    private StudentDbModel currentStudent;
    /**
     * Snapshot of a bound row taken by saveBinding before the row is overwritten. When the SN
     * changes, its name and sequence are reset to the old kid and it is sent together with
     * currentStudent.
     */
    private StudentDbModel oldStudent;
    /**
     * When true, rows are greyed, their buttons and item clicks are disabled, and the header
     * button is disabled. Persisted under "isSwitched".
     */
    private boolean isSwitch = false;
    /**
     * Set after any successful delete, single save or bulk save. exitPage then asks before
     * finishing, and onDestroy posts standaloneStudentsChanged.
     */
    private boolean isModify = false;
    /**
     * Set by saveBinding only when an already bound row gets a different SN. The save result
     * handler reads it to choose the message contents, then clears it.
     */
    private boolean isKeyChange = false;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_single_scan;
    }

    @Override
    public void initViews() {
        // The casts assume the layout from getLayoutId holds these view types under these ids.
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        returnIcon = (IconTextView) findView(R.id.tv_return);
        switchButton = (SwitchButton) findView(R.id.tools_switch);
    }

    @Override
    public void initData() {
        hideProgress();
        // Registration with the socket helper is undone by removeReceiver in onDestroy.
        OkSocketHelper.getInstance().addReceiver(this);
        // Paired with unregister in onDestroy, which runs after the optional change post there.
        EventBus.getDefault().register(this);
        // Tracker status changes arrive in onStatusChanged and are applied by
        // refreshStudentStatus.
        StudentOnLineUtils.getInstance().setStatusSingleChangeListener(this);
        // The saved switch state is restored before loadStudents, so the first adapter build
        // already draws rows greyed or active to match it.
        isSwitch = SharePrefUtil.getBoolean(this, "isSwitched", false);
        switchButton.setChecked(isSwitch);
        returnIcon.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        loadStudents();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {

    }

    /**
     * 初始化数据
     */
    private void loadStudents() {
        // Builds `students` on an io thread. Database rows for the current period with a non-empty
        // kid are sorted by sequence, and the tracker's online students are appended after them.
        // Duplicate kids are dropped, keeping the first, and each kid becomes a fresh record whose
        // lock flag says whether a database row exists. Example: database has a (seq 2) and b (seq
        // 1), tracker has b and c. Sorted gives b, a; appending gives b, a, b, c; dedup gives b,
        // a, c. So b and a are locked, c is unlocked and shows "c" as its name and sequence.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // A new list is created first, so rerunning the load never appends to earlier
                    // contents.
                    students = new ArrayList<>();
                    // This local list shadows the currentStudent field. It holds the query result,
                    // and the tracker's entries are appended into it below.
                    List<StudentDbModel> currentStudent = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                            .where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0]).build().list();
                    if (!currentStudent.isEmpty()) {
                        // Sorting happens before the tracker's entries are appended, so stored
                        // rows come in sequence order and tracker rows follow in the tracker's own
                        // order.
                        Collections.sort(currentStudent, new IndexComparator());
                        currentStudent.addAll(StudentOnLineUtils.getInstance().getCurrentStudents());
                        // 排除重复的
                        List<String> keys = new ArrayList<>();
                        for (StudentDbModel student : currentStudent) {
                            keys.add(student.getKid());
                        }
                        // removeDuplicates rewrites `keys` in place, keeping first occurrences in
                        // order, so the returned list is not needed.
                        removeDuplicates(keys);
                        for (String key : keys) {
                            // The first record with this kid wins and the break stops the search,
                            // so a database row beats a tracker copy of the same device.
                            for (StudentDbModel student : currentStudent) {
                                if (student.getKid().equals(key)) {
                                    StudentDbModel studentDbModel = new StudentDbModel();
                                    studentDbModel.setKid(student.getKid());
                                    // An empty name or sequence falls back to the kid, so every
                                    // row shows some text and compareSequence gets a value to
                                    // parse.
                                    if (TextUtils.isEmpty(student.getName())) {
                                        studentDbModel.setName(student.getKid());
                                    } else {
                                        studentDbModel.setName(student.getName());
                                    }
                                    if (TextUtils.isEmpty(student.getSequence_no())) {
                                        studentDbModel.setSequence_no(student.getKid());
                                    } else {
                                        studentDbModel.setSequence_no(student.getSequence_no());
                                    }
                                    // Device SN and online flag are copied as they are, with no
                                    // fallback.
                                    studentDbModel.setDevice_sn(student.getDevice_sn());
                                    studentDbModel.setOnline(student.isOnline());
                                    // Per-kid lookup within the current period. A found row marks
                                    // the entry locked, which makes saveAllBindings update instead
                                    // of insert and keeps the row listed when its device goes
                                    // offline. greenDAO's unique() throws when more than one row
                                    // matches, which lands in onError.
                                    StudentDbModel model = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                                            .where(StudentDbModelDao.Properties.Kid.eq(student.getKid()), new WhereCondition[0]).build().unique();
                                    if (model != null) {
                                        studentDbModel.setLock(true);
                                    } else {
                                        studentDbModel.setLock(false);
                                    }
                                    students.add(studentDbModel);
                                    break;
                                }
                            }
                        }
                    } else {// 当第一次扫描任名单为空时，设备显示在线，但是名单为空，显示出来
                        // With no stored rows, the tracker's list is copied as is, so online
                        // devices still show on the first scan. The copy holds the same element
                        // objects, so later edits to these entries also reach the tracker's list.
                        students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
                    }
                    // Blank trailing entry. The adapter draws it as an empty row whose button
                    // opens the add dialog. Inserts use index size - 1 to stay in front of it, and
                    // saveAllBindings stops its loop before it.
                    StudentDbModel studentDbModel = new StudentDbModel();
                    studentDbModel.setKid("");
                    studentDbModel.setName("");
                    studentDbModel.setDevice_sn("");
                    studentDbModel.setSequence_no("");
                    studentDbModel.setLock(false);
                    students.add(studentDbModel);
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        onDataReady(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is still drawn with whatever `students` holds at
                        // that point.
                        e.printStackTrace();
                        refreshAdapter();
                    }

                    public void onDataReady(String s) {
                        refreshAdapter();
                    }
                });
    }

    /**
     * 开关关闭时绑定按钮的背景
     */
    private Drawable buildBlueButtonDrawable() {
        // Each call builds a new drawable, converting the corner radius and stroke width from dp.
        // Solid blue fill with a 4 dp radius for an unbound row's bind button.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * 开关关闭时一键绑定按钮的背景
     */
    private Drawable buildWhiteBlueDrawable() {
        // White fill with a blue 1 dp stroke and a 16 dp radius, used for the header's one-key
        // bind button while editing is allowed.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * 开关关闭时修改按钮的背景
     */
    private Drawable buildRedButtonDrawable() {
        // Red fill, 4 dp radius, used for a bound row's modify button while editing is allowed.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * 开关开启时绑定按钮的灰色背景
     */
    private Drawable buildGreyButtonDrawable() {
        // Grey fill used for row buttons while the switch disables editing.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * 开关开启时一键绑定按钮的不可用背景
     */
    private Drawable buildWhiteGreyDrawable() {
        // White fill with a grey stroke, used for the header button while the switch disables
        // editing.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * 刷新adapter
     */
    private void refreshAdapter() {
        // The first call creates the adapter and its layout manager. Later calls just call
        // notifyDataSetChanged, which rebinds every row from the current `students` and
        // `isSwitch`.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    // 一键绑定
                    TextView allBindButton = (TextView) holder.getView(R.id.btn_allBind);
                    // 绑定
                    TextView singleBind = (TextView) holder.getView(R.id.btn_bind);
                    TextView sn = (TextView) holder.getView(R.id.tv_sn);
                    TextView number = (TextView) holder.getView(R.id.tv_number);
                    TextView name = (TextView) holder.getView(R.id.tv_name);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_item);
                    // Position 0 is the header, and any other position p reads students[p - 1];
                    // for example, position 3 shows students[2].
                    if (position != 0) {
                        sn.setText(students.get(position - 1).getDevice_sn());
                        number.setText(students.get(position - 1).getSequence_no());
                        name.setText(students.get(position - 1).getName());
                        // Switch on: text and button go grey and the button cannot be clicked, but
                        // its label still shows modify for a bound row (non-empty kid) and bind
                        // otherwise.
                        if (isSwitch) {
                            sn.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._999999));
                            number.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._999999));
                            name.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._999999));
                            singleBind.setBackground(buildGreyButtonDrawable());
                            singleBind.setClickable(false);
                            singleBind.setEnabled(false);
                            if (!TextUtils.isEmpty(students.get(position - 1).getKid())) {
                                singleBind.setText("修改");
                            } else {
                                singleBind.setText("绑定");
                            }
                        } else {
                            sn.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._333333));
                            number.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._333333));
                            name.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._333333));
                            // Switch off: a bound row gets the red modify button and an unbound
                            // one, such as the placeholder, gets the blue bind button.
                            if (!TextUtils.isEmpty(students.get(position - 1).getKid())) {
                                singleBind.setBackground(buildRedButtonDrawable());
                                singleBind.setText("修改");
                            } else {
                                singleBind.setBackground(buildBlueButtonDrawable());
                                singleBind.setText("绑定");
                            }
                            singleBind.setClickable(true);
                            singleBind.setEnabled(true);
                        }
                        // Zebra striping by adapter position: position 1, the first student, is
                        // white, and position 2 is light grey.
                        if (position % 2 == 0) {
                            linearLayout.setBackgroundColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._f9f9f9));
                        } else {
                            linearLayout.setBackgroundColor(Color.WHITE);
                        }
                        // A new listener is set on each bind, because a recycled holder can move
                        // to another position. The captured final position selects the student
                        // shown in this row.
                        singleBind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBindDialog(students.get(position - 1));
                            }
                        });
                    } else {
                        // Header row: the one-key bind button is disabled and greyed while the
                        // switch is on.
                        if (isSwitch) {
                            allBindButton.setBackground(buildWhiteGreyDrawable());
                            allBindButton.setTextColor(Color.parseColor("#BCBCBC"));
                            allBindButton.setClickable(false);
                            allBindButton.setEnabled(false);
                        } else {
                            allBindButton.setBackground(buildWhiteBlueDrawable());
                            allBindButton.setTextColor(ContextCompat.getColor(SingleScanningActivity.this, R.color._62B4FB));
                            allBindButton.setClickable(true);
                            allBindButton.setEnabled(true);
                        }
                        allBindButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Size 1 means only the placeholder remains, so there is nothing
                                // to bind and a toast is shown instead of the confirm dialog.
                                if (students.size() == 1) {
                                    showToast("学生名单为空");
                                } else {
                                    showSaveConfirm();
                                }
                            }
                        });
                    }
                }

                @Override
                public int getItemType(int position) {
                    // Both layouts are returned as item types, so the header and student rows
                    // recycle separately.
                    if (position == 0) {
                        return R.layout.tools_activity_scan_top;
                    }
                    return R.layout.tools_activity_recycler_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    // Item clicks follow the switch; onItemClick and onItemLongClick still check
                    // isSwitch themselves.
                    return !isSwitch;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 is the header and is skipped. Clicking the placeholder row opens
                    // the add dialog for the blank entry.
                    if (position > 0) {
                        if (!isSwitch) {
                            showBindDialog(students.get(position - 1));
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // The upper bound leaves out the last row, the placeholder at students[size -
                    // 1]. With 4 entries, positions 1 to 3 qualify (students[0..2]) and position 4
                    // does not. Only bound rows with a non-empty kid can be deleted.
                    if (position > 0 && position < students.size()) {
                        if (!isSwitch) {
                            if (!TextUtils.isEmpty(students.get(position - 1).getKid())) {
                                showDeleteConfirm(students.get(position - 1));
                            }
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    // One header row plus every entry, including the trailing placeholder.
                    return students.size() + 1;
                }
            };
            // Vertical list, not reversed, using the exception-catching manager below.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * LinearLayoutManager that catches and logs any exception thrown during child layout or
     * vertical scrolling instead of letting it propagate.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            int result = 0;

            try {
                // If the scroll throws, 0 is returned, meaning no pixels were consumed.
                result = super.scrollVerticallyBy(dy, recycler, state);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Removes one bound student. On io, its database rows for the current period are deleted, and
     * its entry is removed from the tracker's list and from `students`. The removed `students`
     * entry is kept in currentStudent with name and sequence reset to its kid. Back on the main
     * thread, that record is sent with the "03" message type and the list is redrawn.
     */
    private void deleteStudent(StudentDbModel student) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    List<StudentDbModel> delete = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                            .where(StudentDbModelDao.Properties.Kid.eq(student.getKid()), new WhereCondition[0]).build().list();
                    // Deletes every row matching period and kid, and does nothing when none match.
                    if (!delete.isEmpty()) {
                        DbUtil.getStudentDbService().delete(delete);
                    }
                    // The tracker's entry gets its kid as name and sequence before removal.
                    // Removing inside a for-each is only tolerated because the break leaves the
                    // loop at once; continuing would throw ConcurrentModificationException.
                    for (StudentDbModel statusStudent : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                        if (statusStudent.getKid().equals(student.getKid())) {
                            statusStudent.setName(statusStudent.getKid());
                            statusStudent.setSequence_no(statusStudent.getKid());
                            StudentOnLineUtils.getInstance().getCurrentStudents().remove(statusStudent);
                            break;
                        }
                    }
                    // Finds the matching row by kid, keeps it in currentStudent with its kid as
                    // name and sequence, and removes it. The message sent afterwards therefore
                    // carries the device with its kid in the name and sequence fields.
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).getKid().equals(student.getKid())) {
                            currentStudent = students.get(i);
                            currentStudent.setName(students.get(i).getKid());
                            currentStudent.setSequence_no(students.get(i).getKid());
                            students.remove(students.get(i));
                            break;
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        handleDeleteResult(s);
                    }

                    public void handleDeleteResult(String s) {
                        isModify = true;
                        showToast("删除成功");
                        refreshAdapter();
                        // A failure while building or sending the message is only logged; the
                        // delete has already been stored and drawn.
                        try {
                            List<StudentDbModel> models = new ArrayList<>();
                            models.add(currentStudent);
                            OkSocketHelper.getInstance().sendMessage("03", SocketJsonUtils.buildStudentJson(models));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure a toast is shown and the list is redrawn, since the list may
                        // already have changed before the error.
                        showToast("删除失败");
                        refreshAdapter();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // When this is an Activity, back goes through exitPage, which may ask for confirmation,
        // instead of the default back handling.
        if (this instanceof Activity) {
            exitPage();
        } else {
            super.onBackPressed();
        }
    }

    private void exitPage() {
        // With unsaved-change tracking set, a tips dialog is shown, and its btn_ok button (held in
        // btnCancel) dismisses the dialog and finishes. Without changes the page finishes at once.
        if (isModify) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.tools_acitivity_dialog_return_tips, null);
            Button btnCancel = (Button) view.findViewById(R.id.btn_ok);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The content view is set after show() so it replaces the dialog's default layout, and
            // the background is made transparent so only the inflated view is drawn.
            dialog.getWindow().setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            Display d = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // Sizes are fractions of the display: on a 1920 x 1200 display the dialog is 456 px
            // high (1200 x 0.38) and 673 px wide (1920 x 0.351, truncated).
            p.height = (int) (d.getHeight() * 0.38);
            p.width = (int) (d.getWidth() * 0.351);
            dialog.getWindow().setAttributes(p);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            finish();
        }

    }

    @Override
    public void onStatusChanged(String key, boolean online) {
        // Tracker callback: key is a device kid and online its new state.
        refreshStudentStatus(key, online);
    }

    /**
     * 学生状态改变,刷新名单
     */
    private synchronized void refreshStudentStatus(final String key, final boolean online) {
        // Applies one device status change to `students`. When a device goes offline, its first
        // matching entry is removed unless it is locked, so stored bindings stay listed. When a
        // device comes online, a new entry named by its key is added only if the database has no
        // row for it. Example: key "a1" comes online with no database row, so [x, y, placeholder]
        // becomes [x, y, a1, placeholder]. Both creation and delivery are on the main thread.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                try {
                    if (!online) {
                        for (StudentDbModel student : students) {
                            // A locked entry has a database row, so it stays in the list while its
                            // device is offline.
                            if (student.getKid().equals(key) && !student.isLock()) {
                                students.remove(student);
                                break;
                            }
                        }
                        // Emits true even if nothing matched, so the list is redrawn on every
                        // offline event.
                        e.onSuccess(true);
                    } else {
                        StudentDbModel model = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                                .where(StudentDbModelDao.Properties.Kid.eq(key), new WhereCondition[0]).build().unique();
                        // A device already bound in the database for this period is not added
                        // again, and false skips the redraw.
                        if (model == null) {

                            StudentDbModel studentDbModel = new StudentDbModel();
                            studentDbModel.setKid(key);
                            studentDbModel.setName(key);
                            studentDbModel.setDevice_sn(key);
                            studentDbModel.setSequence_no(key);
                            studentDbModel.setOnline(online);
                            // Index size - 1 puts the new entry just before the blank placeholder,
                            // keeping the placeholder last.
                            students.add(students.size() - 1, studentDbModel);
                            e.onSuccess(true);
                        } else {
                            e.onSuccess(false);
                        }
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshAdapter();
                    }

                    public void handleResult(Boolean aBoolean) {
                        // Redraws only when the list may have changed.
                        if (aBoolean) {
                            refreshAdapter();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the return icon and the switch are registered with this listener.
        int id = v.getId();
        if (id == R.id.tv_return) {
            exitPage();
        } else if (id == R.id.tools_switch) {
            toggleSwitch();
        }
    }

    /**
     * 切换switch
     */
    private void toggleSwitch() {
        // Flips the switch state and tells the socket side whether the list is disabled, using the
        // new state.
        if (isSwitch) {
            isSwitch = false;
            SocketJsonUtils.sendListDisabled(false);
        } else {
            isSwitch = true;
            SocketJsonUtils.sendListDisabled(true);
        }
        // Stored under the same key initData reads, so the state survives reopening the page.
        SharePrefUtil.putBoolean2(this, "isSwitched", isSwitch);
        switchButton.setChecked(isSwitch);
        // Redraws every row so buttons and colours follow the new state, then broadcasts
        // standaloneStudentsChanged.
        refreshAdapter();
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().standaloneStudentsChanged));
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteConfirm(final StudentDbModel student) {
        // Reuses the one-key bind dialog layout with a delete title and message. OK dismisses and
        // then runs deleteStudent, and cancel only dismisses. Size is 38% of the display height by
        // 35.1% of its width.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SingleScanningActivity.this);
        View view = LayoutInflater.from(SingleScanningActivity.this).inflate(R.layout.tools_activity_dialog_allbind, null);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        title.setText("删除");
        tv_content.setText("将删除此行SN号、学号和姓名");
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Display d = SingleScanningActivity.this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.38);
        p.width = (int) (d.getWidth() * 0.351);
        dialog.getWindow().setAttributes(p);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteStudent(student);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the socket receiver, broadcasts standaloneStudentsChanged if anything was
        // saved or deleted, then unregisters from EventBus.
        super.onDestroy();
        OkSocketHelper.getInstance().removeReceiver(this);
        if (isModify) {
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().standaloneStudentsChanged));
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * Raw Comparator for StudentDbModel that orders by the sequence number read as a long. Used to
     * sort the database rows on load and `students` after each single save.
     */
    public static class IndexComparator implements Comparator {
        @Override
        public int compare(Object studentInfo, Object t1) {
            return compareSequence((StudentDbModel) studentInfo, (StudentDbModel) t1);
        }

        /**
         * Any "%" is removed and both values are compared as longs: "03" against "12" gives 3 <
         * 12, so -1, and "5%" counts as 5. An empty sequence with a kid counts as -1 and sorts
         * first. A record with neither sequence nor kid makes the method return 2 at once,
         * checking s1 before s2.
         */
        public int compareSequence(StudentDbModel s1, StudentDbModel s2) {
            int result = 0;
            try {
                String seq1 = "";
                String seq2 = "";
                if (TextUtils.isEmpty(s1.getSequence_no())) {
                    if (!TextUtils.isEmpty(s1.getKid())) {
                        seq1 = "-1";
                    } else {
                        return 2;
                    }
                } else {
                    seq1 = s1.getSequence_no().replace("%", "");
                }
                if (TextUtils.isEmpty(s2.getSequence_no())) {
                    if (!TextUtils.isEmpty(s2.getKid())) {
                        seq2 = "-1";
                    } else {
                        return 2;
                    }
                } else {
                    seq2 = s2.getSequence_no().replace("%", "");
                }
                result = Long.parseLong(seq1) > Long.parseLong(seq2) ? 1 : (Long.parseLong(seq1) == Long.parseLong(seq2) ? 0 : -1);
            } catch (Exception e) {
                // A value that does not parse, such as a kid used as the sequence, makes the pair
                // compare as equal.
                result = 0;
            }
            return result;
        }
    }


    /**
     * Validates and applies one bind or edit, returning a Single that the dialog subscribes to. A
     * one-digit number is padded, so "7" becomes "07". Checks against other bound rows report a
     * clash as "number_error" or "sn_error", and an empty SN reports "sn_empty_error". Otherwise
     * the row, database and tracker are updated and "success" is emitted, with currentStudent
     * (plus oldStudent when the SN changed) left for the socket message.
     */
    private Single<String> saveBinding(final String number, final String name, final String sn, final StudentDbModel model) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    boolean numberEqual = false;
                    boolean snEqual = false;
                    StudentDbModel currentModifyModel;
                    String lastNumber = number;
                    if (!TextUtils.isEmpty(number) && number.length() == 1) {
                        lastNumber = "0" + number;
                    }
                    // 判断学号是否一致
                    for (int j = 0; j < students.size(); j++) {
                        if (!TextUtils.isEmpty(lastNumber)) {
                            if (!TextUtils.isEmpty(students.get(j).getKid())) {
                                if (!students.get(j).getKid().equals(model.getKid())) {
                                    // Only the other row's sequence is checked for digits.
                                    // lastNumber is parsed as is, so non-numeric input throws and
                                    // ends in onError.
                                    if (TextUtils.isDigitsOnly(students.get(j).getSequence_no()) && Long.parseLong(lastNumber) == Long.parseLong(students.get(j).getSequence_no())) {
                                        numberEqual = true;
                                        snEqual = false;
                                        break;
                                    }
                                }
                            }

                        }
                        // Only the part of the SN after its last "s" is compared with other kids:
                        // "ks123" gives "123", and an SN with no "s" is used whole. An empty SN
                        // gives an empty tail, so the check is skipped and the later empty check
                        // reports it.
                        if (!TextUtils.isEmpty(sn.substring(sn.lastIndexOf("s") + 1, sn.length()))) {
                            if (!TextUtils.isEmpty(students.get(j).getKid())) {
                                if (!students.get(j).getKid().equals(model.getKid())) {
                                    if (sn.substring(sn.lastIndexOf("s") + 1, sn.length()).equals(students.get(j).getKid())) {
                                        snEqual = true;
                                        numberEqual = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (numberEqual) {
                        e.onSuccess("number_error");
                        return;
                    }
                    if (snEqual) {
                        e.onSuccess("sn_error");
                        return;
                    }
                    if (TextUtils.isEmpty(sn)) {
                        e.onSuccess("sn_empty_error");
                        return;
                    }
                    // Editing an already bound row. The row's current values are copied into
                    // oldStudent, with its kid also used as the device SN, before the row is
                    // overwritten.
                    if (!TextUtils.isEmpty(model.getKid())) {
                        // 原先已经绑定
                        String oldKey = model.getKid();
                        oldStudent = new StudentDbModel();
                        oldStudent.setName(model.getName());
                        oldStudent.setSequence_no(model.getSequence_no());
                        oldStudent.setDevice_sn(model.getKid());
                        oldStudent.setKid(model.getKid());
                        // 判断sn码是否修改
                        if (sn.equals(model.getKid())) {
                            snEqual = true;
                        } else {
                            isKeyChange = true;
                            snEqual = false;
                        }
                        // The list entry itself is changed in place: it is locked and rekeyed to
                        // the new SN, and an empty name or sequence falls back to that SN.
                        model.setName(name);
                        model.setSequence_no(lastNumber);
                        model.setDevice_sn(sn);
                        model.setLock(true);
                        model.setKid(sn);
                        if (TextUtils.isEmpty(model.getName())) {
                            model.setName(model.getKid());
                        }
                        if (TextUtils.isEmpty(model.getSequence_no())) {
                            model.setSequence_no(model.getKid());
                        }
                        // For an in-place edit, the row is found by its kid, which still equals
                        // the SN. For a key change, the row is found by the old key, and
                        // oldStudent's name and sequence become the old kid. Example: changing kid
                        // "k1" to SN "k2" gives oldStudent "k1"/"k1"/"k1" and the row keyed "k2".
                        if (snEqual) {
                            // 如果sn码未修改，则直接替换集合中对应项
                            for (int i = 0; i < students.size(); i++) {
                                if (students.get(i).getKid().equals(model.getKid())) {
                                    students.set(i, model);
                                    break;
                                }
                            }
                        } else {
                            oldStudent.setSequence_no(oldStudent.getKid());
                            oldStudent.setName(oldStudent.getKid());
                            for (int i = 0; i < students.size(); i++) {
                                if (students.get(i).getKid().equals(oldKey)) {
                                    students.set(i, model);
                                    break;
                                }
                            }
                        }

                        // 根据原有的key去查询
                        currentModifyModel = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                                .where(StudentDbModelDao.Properties.Kid.eq(oldStudent.getKid()), new WhereCondition[0]).build().unique();
                        // The database row is found by the old key. An unchanged SN updates that
                        // row's fields, while a changed SN deletes it and creates a new row keyed
                        // by the new SN in the current period.
                        if (currentModifyModel != null) {
                            // 如果原数据库数据存在，判断是sn否修改
                            if (snEqual) {
                                // 如果sn码未修改
                                currentModifyModel.setName(name);
                                currentModifyModel.setSequence_no(lastNumber);
                                currentModifyModel.setDevice_sn(sn);
                            } else {
                                // 如果是sn码修改
                                DbUtil.getStudentDbService().delete(currentModifyModel);
                                currentModifyModel = new StudentDbModel();
                                currentModifyModel.setName(name);
                                currentModifyModel.setSequence_no(lastNumber);
                                currentModifyModel.setDevice_sn(sn);
                                currentModifyModel.setKid(sn);
                                currentModifyModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                            }
                        } else {
                            // 如果原数据库没有数据
                            currentModifyModel = new StudentDbModel();
                            currentModifyModel.setName(name);
                            currentModifyModel.setSequence_no(lastNumber);
                            currentModifyModel.setDevice_sn(sn);
                            currentModifyModel.setKid(sn);
                            currentModifyModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                        }
                        // The same fallback as the list entry, so the stored name and sequence are
                        // never left empty.
                        if (TextUtils.isEmpty(currentModifyModel.getName())) {
                            currentModifyModel.setName(currentModifyModel.getKid());
                        }
                        if (TextUtils.isEmpty(currentModifyModel.getSequence_no())) {
                            currentModifyModel.setSequence_no(currentModifyModel.getKid());
                        }
                        DbUtil.getStudentDbService().saveOrUpdate(currentModifyModel);
                    } else {
                        // 原先未绑定
                        currentModifyModel = new StudentDbModel();
                        currentModifyModel.setName(name);
                        currentModifyModel.setSequence_no(lastNumber);
                        currentModifyModel.setDevice_sn(sn);
                        currentModifyModel.setKid(sn);
                        currentModifyModel.setOnline(model.isOnline());
                        currentModifyModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                        DbUtil.getStudentDbService().saveOrUpdate(currentModifyModel);
                        currentModifyModel.setLock(true);
                        if (TextUtils.isEmpty(currentModifyModel.getName())) {
                            currentModifyModel.setName(currentModifyModel.getKid());
                        }
                        if (TextUtils.isEmpty(currentModifyModel.getSequence_no())) {
                            currentModifyModel.setSequence_no(currentModifyModel.getKid());
                        }
                        // Marked unchanged so the tracker entry with the new kid is updated in
                        // place below.
                        snEqual = true;
                        students.add(students.size() - 1, currentModifyModel);
                    }
                    // The record the dialog's success handler sends over the socket.
                    currentStudent = currentModifyModel;

                    // Updates the tracker's matching entry so its name and sequence follow the new
                    // binding. For an unchanged SN it is found by the current kid, and for a key
                    // change by the old kid, in which case it is also rekeyed.
                    if (snEqual) {
                        // 如果sn未更改,集合内容原地修改
                        for (StudentDbModel statusStudent : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                            if (statusStudent.getKid().equals(currentModifyModel.getKid())) {
                                statusStudent.setSequence_no(currentModifyModel.getSequence_no());
                                statusStudent.setName(currentModifyModel.getName());
                                statusStudent.setKid(currentModifyModel.getKid());
                                break;
                            }
                        }
                    } else {
                        for (StudentDbModel statusStudent : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                            if (statusStudent.getKid().equals(oldStudent.getKid())) {
                                statusStudent.setSequence_no(currentModifyModel.getSequence_no());
                                statusStudent.setName(currentModifyModel.getName());
                                statusStudent.setKid(currentModifyModel.getKid());
                                break;
                            }
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io());
    }

    /**
     * Removes duplicates in place while keeping the first occurrence of each, in order: ["b", "a",
     * "b", "c"] becomes ["b", "a", "c"]. Returns the same list it was given.
     */
    private List<String> removeDuplicates(List<String> al) {
        // 创建一个新的空linkedHashSet（LinkedHashSet的特性是可以去除重复并有序）
        Set<String> set = new LinkedHashSet<>();
        set.addAll(al);
        // 先清空并重新向list中添加去重后的HashSet
        al.clear();
        al.addAll(set);
        return al;
    }

    private void showSaveConfirm() {
        // Confirm dialog for the one-key bind, sized like the delete dialog. Only OK starts
        // saveAllBindings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SingleScanningActivity.this);
        View view = LayoutInflater.from(SingleScanningActivity.this).inflate(R.layout.tools_activity_dialog_allbind, null);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Display d = SingleScanningActivity.this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.38);
        p.width = (int) (d.getWidth() * 0.351);
        dialog.getWindow().setAttributes(p);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveAllBindings();
            }
        });
    }

    /**
     * 保存绑定
     */
    private void saveAllBindings() {
        // Renumbers and stores every bound entry. Each entry's name and sequence become its
        // 1-based list position, and the period is set. Locked entries update their existing
        // database row; unlocked ones are inserted and then locked. Tracker entries with the same
        // kids get the new name and sequence. On success, every entry except the placeholder is
        // sent with the "03" message type.
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // Stops before the last index, so the placeholder keeps its empty fields.
                    for (int i = 0; i < students.size() - 1; i++) {
                        if (!TextUtils.isEmpty(students.get(i).getKid())) {
                            // Two-digit padding: index 0 gives "01", index 8 gives "09", index 9
                            // gives "10". Entries with an empty kid keep their slot, so a blank
                            // entry at index 1 still leaves index 2 as "03".
                            if ((i + 1) <= 9) {
                                students.get(i).setName("0" + (i + 1));
                                students.get(i).setSequence_no("0" + (i + 1));
                            } else {
                                students.get(i).setName((i + 1) + "");
                                students.get(i).setSequence_no((i + 1) + "");
                            }
                            students.get(i).setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                        }
                    }
                    List<StudentDbModel> inserts = new ArrayList<>();
                    List<StudentDbModel> modify = new ArrayList<>();
                    for (StudentDbModel model : students) {
                        if (!TextUtils.isEmpty(model.getKid())) {
                            if (model.isLock()) {// 如果原先已经绑定
                                StudentDbModel studentDbModel = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                                        .where(StudentDbModelDao.Properties.Kid.eq(model.getKid()), new WhereCondition[0]).build().unique();
                                // A locked entry whose database row is gone is skipped, so nothing
                                // is written for it.
                                if (studentDbModel != null) {
                                    studentDbModel.setName(model.getName());
                                    studentDbModel.setSequence_no(model.getSequence_no());
                                    modify.add(studentDbModel);
                                }
                            } else {// 原先未绑定设备
                                StudentDbModel student = new StudentDbModel();
                                student.setName(model.getName());
                                student.setSequence_no(model.getSequence_no());
                                student.setDevice_sn(model.getDevice_sn());
                                student.setKid(model.getKid());
                                student.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                                inserts.add(student);
                                // Locking the list entry makes a later bulk save update this row
                                // instead of inserting it again.
                                model.setLock(true);
                            }
                        }
                    }
                    DbUtil.getStudentDbService().saveOrUpdate(inserts);
                    DbUtil.getStudentDbService().saveOrUpdate(modify);
                    for (StudentDbModel statusStudent : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                        for (StudentDbModel studentDbModel : students) {
                            if (statusStudent.getKid().equals(studentDbModel.getKid())) {
                                statusStudent.setSequence_no(studentDbModel.getSequence_no());
                                statusStudent.setName(studentDbModel.getName());
                                break;
                            }
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        handleSaveAllResult(s);
                    }

                    public void handleSaveAllResult(String s) {
                        try {
                            isModify = true;
                            // The loading shown at the start of saveAllBindings is hidden on both
                            // the success and failure paths.
                            hideLoading();
                            showToast("您已修改过");
                            refreshAdapter();
                            // subList drops the trailing placeholder, and the copy gives the
                            // message builder its own list.
                            List<StudentDbModel> models = new ArrayList<>(students.subList(0, students.size() - 1));
                            OkSocketHelper.getInstance().sendMessage("03", SocketJsonUtils.buildStudentJson(models));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideLoading();
                        showToast("修改失败");
                        refreshAdapter();
                    }
                });
    }

    /**
     * 显示绑定对话框
     */
    private void showBindDialog(final StudentDbModel student) {
        // Opens the bind dialog for one entry, prefilled with its sequence, name and device SN.
        // The title says edit for a bound entry and add otherwise, and the dialog takes 60% of the
        // display height by 52% of its width.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SingleScanningActivity.this);
        View view = LayoutInflater.from(SingleScanningActivity.this).inflate(R.layout.tools_acitivity_dialog, null);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        final LastInputEditText snEditText = (LastInputEditText) view.findViewById(R.id.et_sn);
        final LastInputEditText numberEditText = (LastInputEditText) view.findViewById(R.id.et_number);
        final LastInputEditText nameEditText = (LastInputEditText) view.findViewById(R.id.et_name);
        final ImageView iv_camare = (ImageView) view.findViewById(R.id.iv_camare);
        if (!TextUtils.isEmpty(student.getKid())) {
            tv_title.setText("修改绑定内容");
        } else {
            tv_title.setText("添加绑定");
        }
        numberEditText.setText(student.getSequence_no());
        nameEditText.setText(student.getName());
        snEditText.setText(student.getDevice_sn());
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Display d = SingleScanningActivity.this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.6);
        p.width = (int) (d.getWidth() * 0.52);
        dialog.getWindow().setAttributes(p);
        // An AlertDialog window carries FLAG_ALT_FOCUSABLE_IM by default, which keeps the soft
        // keyboard away; clearing it lets the edit fields bring up the keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The filters are installed after the fields were filled, so they limit only what is typed
        // later: 6 characters for the number and SN, 4 for the name.
        numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        snEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SN is lowercased before validation, so stored kids and the comparisons
                // against other rows use lowercase.
                saveBinding(numberEditText.getText().toString(), nameEditText.getText().toString(), snEditText.getText().toString().toLowerCase(), student)
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String s) {
                                handleSaveResult(s);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                isKeyChange = false;
                                // On error the dialog still closes and the list is sorted and
                                // redrawn, since saveBinding may have changed `students` before
                                // failing.
                                Collections.sort(students, new IndexComparator());
                                refreshAdapter();
                            }

                            public void handleSaveResult(String s) {
                                // A validation result keeps the dialog open with a toast, so the
                                // user can correct the input.
                                if (s.equals("number_error")) {
                                    showToast("当前学号已存在");
                                } else if (s.equals("sn_error")) {
                                    showToast("当前SN号已存在");
                                } else if (s.equals("sn_empty_error")) {
                                    showToast("SN号不能为空");
                                } else {
                                    try {
                                        dialog.dismiss();
                                        isModify = true;
                                        // After a save, `students` is re-sorted by sequence and
                                        // redrawn before the message is sent.
                                        Collections.sort(students, new IndexComparator());
                                        refreshAdapter();
                                        showToast("您已修改过");
                                        List<StudentDbModel> models = new ArrayList<>();
                                        // An unchanged key sends only the new record. A changed
                                        // key also sends oldStudent, whose name and sequence were
                                        // reset to the old kid.
                                        if (!isKeyChange) {
                                            models.add(currentStudent);
                                            // 如果key未改变，只需要上传currentStudent
                                            OkSocketHelper.getInstance().sendMessage("03", SocketJsonUtils.buildStudentJson(models));
                                        } else {
                                            models.add(currentStudent);
                                            models.add(oldStudent);
                                            OkSocketHelper.getInstance().sendMessage("03", SocketJsonUtils.buildStudentJson(models));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Cleared after every result, including validation failures, so
                                // the next save starts without a stale key change.
                                isKeyChange = false;
                            }
                        });

            }
        });
        iv_camare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner fragment. A scanned text is lowercased and only the part after
                // its last "s" goes into the SN field, so "KS1234" becomes "1234".
                BindingZXingFragment zXingFragment = BindingZXingFragment.newInstance();
                zXingFragment.setScanResultCallback(new BindingZXingFragment.IScanResultCallback() {
                    @Override
                    public void onScanResult(String text) {
                        snEditText.setText(text.toLowerCase().substring(text.toLowerCase().lastIndexOf("s") + 1, text.length()));
                    }
                });
                showFragment(zXingFragment);
            }
        });

    }
}
