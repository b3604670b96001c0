/*
 * Lets the teacher pick online students from a six-column grid and hands their kids back to the
 * calling screen through EventBus. The list is built off the main thread and shown by
 * refreshAdapter. Tapping a cell toggles the checked flag stored on the student model itself. When
 * online status changes, the list is rebuilt, sorted and redrawn on the activity's handler. The
 * confirm button collects the kids of checked students, posts them under an event code chosen by
 * the "from" extra, and closes the screen. The students field is replaced, not mutated, by both
 * loading paths, and the adapter always reads the current field.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.ActivityEvent;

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
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function: 指定学生分享 选择学生界面
 */

@Route(path = "/teach/TeachingStuShareActivity")
public class TeachingStuShareActivity extends BaseActivity implements View.OnClickListener, StudentOnLineUtils.StudentStatusChangeInterface {
    private TextView titleView,backView;
    private Button confirm_bt;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private List<String> kids = new ArrayList<>();
    /**
     * Holds only students whose isOnline() was true when the list was built. Selection lives in
     * each model's checked flag, not in a separate set.
     */
    private List<StudentDbModel> students;
    /**
     * A value of 0 posts the result with shareStudentsCode; any other value uses
     * shareStudentsOtherCode.
     */
    private int from = 0;//页面跳转来源

    /**
     * Created together with the activity and used by sortAndRefresh to run sorting and redrawing
     * as posted tasks rather than inline.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.teach_stu_share_list;
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.normal_topbar_title);
        backView = findView(R.id.normal_topbar_back);
        confirm_bt = findView(R.id.button_confirm_share);
        recyclerView = findView(R.id.recyclerView);

        // After this call, onStatusUpdated is invoked on status changes, so the students list can
        // be replaced at any time after this point.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);

    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy. EventBus needs the receiverEventBus method
        // below for this registration to succeed.
        EventBus.getDefault().register(this);

        // Falls back to 0 when the intent carries no "from" extra.
        from = getIntent().getIntExtra("from",0);

        titleView.setText("请选择指定学生");
        backView.setOnClickListener(this);
        confirm_bt.setOnClickListener(this);

        loadStudents();
    }

    private void loadStudents()  {
        // Runs on the calling thread before the filtered list is built, so the checked flags shown
        // in the grid reflect this reset.
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        // 获取在线学生数据
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                // Runs on an io thread. Because the chain is bound until the DESTROY event, the
                // result is delivered on the main thread and dropped if the activity is destroyed
                // first.
                try {
                    students = new ArrayList<>();
                    for (StudentDbModel model : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                        if (model.isOnline())
                            students.add(model);
                    }
                    // The string is only a completion signal; onSuccess ignores its value.
                    e.onSuccess("success");
                }catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String str) {
                // Back on the main thread, the first call builds the grid; later calls only notify
                // the existing adapter.
                refreshAdapter();
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged, so the grid stays unbuilt or keeps its previous
                // content.
                ThrowableExtension.printStackTrace(e);
            }
        });
    }
    /**
     * The adapter, layout manager and spacing decoration are created once. Every later call takes
     * the notifyDataSetChanged branch. Because the adapter reads the students field on each bind,
     * replacing the list is picked up here.
     */
    private void refreshAdapter() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }else{
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    CheckedTextView nameView = holder.getView(R.id.tv_name);
                    nameView.setText(students.get(position).getName());
                    // Each cell's look comes from the model's flag: white fill, 4dp corners and a
                    // 1dp stroke, blue when checked and grey otherwise.
                    boolean checked = students.get(position).isChecked();
                    nameView.setChecked(checked);
                    nameView.setBackground(new DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtil.dpToPx(TeachingStuShareActivity.this,4))
                            .setSolidColor(ContextCompat.getColor(TeachingStuShareActivity.this,R.color._ffffff))
                            .setStrokeColor(ContextCompat.getColor(TeachingStuShareActivity.this,checked ? R.color._62B4FB : R.color._e5e5e5))
                            .setStrokeWidth(DisplayUtil.dpToPx(TeachingStuShareActivity.this,1))
                            .build());

                    ConstraintLayout constraintLayout = holder.getView(R.id.cl_item);
                    // A new listener is set on every bind. It captures position and nameView from
                    // that bind and changes the view and model directly, without notifying the
                    // adapter.
                    constraintLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle direction is read from the view's checked state, which
                            // convert set from the model at bind time.
                            if(nameView.isChecked()){
                                nameView.setChecked(false);
                                Drawable drawableNo = new DrawableCreator.Builder()
                                        .setCornersRadius(DisplayUtil.dpToPx(TeachingStuShareActivity.this,4))
                                        .setSolidColor(ContextCompat.getColor(TeachingStuShareActivity.this,R.color._ffffff))
                                        .setStrokeColor(ContextCompat.getColor(TeachingStuShareActivity.this,R.color._e5e5e5))
                                        .setStrokeWidth(DisplayUtil.dpToPx(TeachingStuShareActivity.this,1))
                                        .build();
                                nameView.setBackground(drawableNo);
                                // This check matters because students may have been replaced by a
                                // shorter list since this cell was bound. Without it, a stale
                                // position could index past the end.
                                if(position<students.size()){
                                    students.get(position).setChecked(false);
                                }
                            }else{
                                nameView.setChecked(true);
                                Drawable drawableNo = new DrawableCreator.Builder()
                                        .setCornersRadius(DisplayUtil.dpToPx(TeachingStuShareActivity.this,4))
                                        .setSolidColor(ContextCompat.getColor(TeachingStuShareActivity.this,R.color._ffffff))
                                        .setStrokeColor(ContextCompat.getColor(TeachingStuShareActivity.this,R.color._62B4FB))
                                        .setStrokeWidth(DisplayUtil.dpToPx(TeachingStuShareActivity.this,1))
                                        .build();
                                nameView.setBackground(drawableNo);
                                // Same guard as the unchecking branch: the captured position may
                                // no longer exist in the current list.
                                if(position<students.size()){
                                    students.get(position).setChecked(true);
                                }
                            }
                        }
                    });
                }

                @Override
                public int getItemType(int position) {
                    // Every cell uses the same layout, whatever its position.
                    return R.layout.teach_share_stu_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    // Selection is handled only by the cl_item listener set in convert, not by the
                    // adapter's item click.
                    return false;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            // Six columns. The decoration below gets the same span count, with 19 as its spacing
            // argument.
            GridLayoutManager layoutManager = new GridLayoutManager(this,6);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(6,19, false));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        } else if (id == R.id.button_confirm_share) {
            // The analytics event is sent on every confirm tap, even when no student ends up
            // selected.
            BaiduEventUtils.sendEvent(this, "K19", "分享课件");
            submitSelection();
        }
    }

    /**
     * Collects the kids of checked students in list order on an io thread, then posts them and
     * closes the screen on the main thread. Unlike loadStudents, this chain is not bound to the
     * activity lifecycle.
     */
    private void submitSelection() {
        // 单独的线程中执行
        Single.create(new SingleOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(SingleEmitter<ArrayList<String>> e) throws Exception {
                try {
                    ArrayList<String> studentsTemp = new ArrayList<>();
                    for(StudentDbModel studentDbModel :students){
                        if(studentDbModel.isChecked()){
                            studentsTemp.add(studentDbModel.getKid());
                        }
                    }
                    e.onSuccess(studentsTemp);
                }catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ArrayList<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ArrayList<String> students) {
                // With nothing checked, only a toast is shown and the screen stays open for
                // another try.
                if(students == null||students.isEmpty()){
                    showToast("当前未选择学生");
                    return;
                }
                EventBusBundle busBundle;
                // Chooses the event code from the launch extra: 0 selects shareStudentsCode, any
                // other value selects shareStudentsOtherCode.
                if(from==0){
                    busBundle = new EventBusBundle(EventBusCode.getInstance().shareStudentsCode);
                }else {
                    busBundle = new EventBusBundle(EventBusCode.getInstance().shareStudentsOtherCode);
                }
                Bundle bundle = new Bundle();
                // Receivers read the list under the "kids" key. It holds each checked student's
                // getKid() value, which may be empty.
                bundle.putStringArrayList("kids",students);
                busBundle.setBundle(bundle);
                EventBus.getDefault().post(busBundle);
                // The screen finishes right after the post. Delivery to subscribers follows each
                // subscriber's own thread mode.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // Only logged; nothing is posted and the activity stays open.
                ThrowableExtension.printStackTrace(e);
            }
        });
    }



    @Override
    public void onStatusUpdated() {
        // Builds a new list rather than clearing the old one, so the same online filter as
        // loadStudents applies. The new list is then sorted and shown through the handler.
        students = new ArrayList<>();
        for (StudentDbModel model : StudentOnLineUtils.getInstance().getCurrentStudents()) {
            if (model.isOnline())
                students.add(model);
        }
        sortAndRefresh();
    }
    /**
     * Has an empty body, but gives the EventBus registration in initData a subscriber method to
     * attach to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle busBundle) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StudentOnLineUtils.getInstance().release();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sorts students with the comparator chosen by the login mode, then redraws. If the
     * RecyclerView is in the middle of a layout pass, the whole task is posted again, so it
     * re-sorts and retries on a later turn of the main loop until layout has finished.
     */
    protected void sortAndRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BaseApplication.isSingleLogin) {
                    Collections.sort(students, new SingleIndexComparator());
                } else {
                    Collections.sort(students, new IndexComparator());
                }

                // RecyclerView 处于非 computing layout 布局状态时才更新 List
                if (!recyclerView.isComputingLayout()) {
                    // 更新UI
                    refreshAdapter();
                } else {
                    sortAndRefresh();
                }
            }
        });
    }

    /**
     * Orders students by a number parsed from either the kid or the sequence number, ascending.
     * Empty values count as -1, so they sort first, and "%" characters are removed before parsing.
     * Example: "12%" against "3" compares 12 with 3 and returns 1.
     */
    public static class SingleIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }

        public int compareStudents(StudentDbModel o1, StudentDbModel o2) {
            int result = 0;
            try {

                // The preference is read again on every comparison, so during one sort each
                // comparison uses its own read of the flag.
                boolean isSwitched = SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false);
                if (isSwitched) {
                    String a;
                    if (TextUtils.isEmpty(o1.getKid())) {
                        a = "-1";
                    } else {
                        a = o1.getKid().replace("%", "");
                    }

                    String b;
                    if (TextUtils.isEmpty(o2.getKid())) {
                        b = "-1";

                    } else {
                        b = o2.getKid().replace("%", "");
                    }

                    // Long.parseLong throws on non-numeric text. That exception is caught below
                    // and the pair is then treated as equal.
                    long ai = Long.parseLong(a);
                    long bi = Long.parseLong(b);
                    if (ai > bi) result = 1;
                    else if (ai == bi) result = 0;
                    else result = -1;
                } else {
                    String a;
                    if (TextUtils.isEmpty(o1.getSequence_no())) {
                        a = "-1";
                    } else {
                        a = o1.getSequence_no().replace("%", "");
                    }

                    String b;
                    if (TextUtils.isEmpty(o2.getSequence_no())) {
                        b = "-1";

                    } else {
                        b = o2.getSequence_no().replace("%", "");
                    }

                    long ai = Long.parseLong(a);
                    long bi = Long.parseLong(b);
                    if (ai > bi) result = 1;
                    else if (ai == bi) result = 0;
                    else result = -1;
                }

            } catch (Exception ex) {
                // Any failure, such as a null model or an unparsable value, makes the pair compare
                // as equal instead of aborting the sort.
                result = 0;
            }

            return result;
        }
    }

    /**
     * Places online students before offline ones, then orders each group by the numeric kid,
     * ascending. Example: online against offline returns -1; two online students with kids "7" and
     * "" compare 7 with -1 and return 1.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }

        public int compareStudents(StudentDbModel o1, StudentDbModel o2) {
            int result = 0;
            try {
                boolean a;
                boolean b;

                // The online flags are read first. The kid strings below are prepared whether or
                // not they are needed.
                a = o1.isOnline();

                b = o2.isOnline();
                String aString;
                if (TextUtils.isEmpty(o1.getKid())) {
                    aString = "-1";
                } else {
                    aString = o1.getKid().replace("%", "");
                }

                String bString;
                if (TextUtils.isEmpty(o2.getKid())) {
                    bString = "-1";
                } else {
                    bString = o2.getKid().replace("%", "");
                }


                // 先按在线状态排序
                // 然后按照Kid排序
                if (a ^ b) {
                    if (a)
                        result = -1;
                    else result = 1;
                } else {
                    // Reached only when both students share the same online state, so the kid
                    // decides the order. Empty kids become -1 and sort first.
                    long ai = Long.parseLong(aString);
                    long bi = Long.parseLong(bString);
                    if (ai > bi) result = 1;
                    else if (ai == bi) result = 0;
                    else result = -1;
                }
            } catch (Exception ex) {
                // As in SingleIndexComparator, a parse failure or null makes the two students
                // compare as equal.
                result = 0;
            }

            return result;
        }

    }

}
