/*
 * Lets the teacher pick up to two online students from a six-column grid and start their
 * demonstration. initViews registers the fragment with the socket helper, EventBus and the
 * online-status utility. loadStudents then copies the current students on an io thread, keeps the
 * online ones sorted by kid, and hands the list to the main thread. There refreshAdapter either
 * builds the grid or schedules a repaint. Taps toggle a student's checked flag and keep
 * StudntShowActivity's static selectedKids and selectedNames lists in step, index for index. The
 * show button sends those kids over the socket and posts STUDENT_SHOW_START, and every status
 * change reruns the same load.
 */
package cn.fentalia.toolsmodule.activity.GridShow;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.fentalia.toolsmodule.R;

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

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*********************************************************************
 * <p>
 * 课堂教学的学生演示主界面
 * </p>
 *
 ********************************************************************/
public class StuShowFragment extends BaseFragment implements
       View.OnClickListener, StudentOnLineUtils.StudentStatusChangeInterface{
    private RecyclerView recyclerView;
    /**
     * Built once by refreshAdapter; once it is non-null, later refreshes only notify it.
     */
    private BaseAdapter adapter;
    private Button showButton;
    private int showState=0;//0是退出,1是开始

    /**在线学生列表**/
    private List<StudentDbModel> students=new ArrayList<>();

    /**返回一个StuShowFragment实例**/
    public static StuShowFragment newInstance(){return new StuShowFragment();}

    /**主页面**/
    @Override
    public int getLayoutId(){return R.layout.stu_show;}
    @Override
    public void setupView(View view){
        recyclerView = (RecyclerView) findView(view, R.id.Rv);
        showButton = (Button) findView(view, R.id.btn_show);
    }

    @Override
    public void onDestroy(){
        // Releases the online-status utility and takes this fragment off EventBus and the socket
        // helper, the counterparts of what initViews adds.
        StudentOnLineUtils.getInstance().release();
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }
    @Override
    public void initViews() {
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        showButton.setOnClickListener(this);

        // Grey when nothing is selected and blue otherwise; onItemClick and onStatusUpdated repeat
        // the same rule. It is read before the reset below, so it reflects whatever the static
        // list still holds.
        if(StudntShowActivity.selectedKids.size()<=0){
            showButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._999999));
        }else{
            showButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
        }

        // 选择从无人开始：其他页面（答题的已提交、上一次演示）留下的勾选状态清掉
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();

        // The result is posted back through the main-thread scheduler, so the refreshAdapter call
        // below runs first. It builds the adapter over the current, possibly empty, students list,
        // and the loaded list arrives later through notifyAdapterChanged.
        loadStudents();

        refreshAdapter();
    }
    /**加载在线学生并按学号排序**/
    private synchronized void loadStudents() {
        // The copy, filter and sort run on an io thread (subscribeOn) and the result is delivered
        // on the main thread (observeOn). As a result, students is only replaced on the thread
        // where the adapter reads it.
        Single.create(new SingleOnSubscribe<List<StudentDbModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<StudentDbModel>> e) {
                try {
                    // The method's own lock is released as soon as the Single is subscribed. This
                    // class lock is what serializes the io-thread bodies, across every instance,
                    // around the shared static selection lists.
                    synchronized (StuShowFragment.class) {
                        // A shallow ArrayList copy: the student objects are the same ones the
                        // utility holds, so setChecked below changes them there too.
                        List<StudentDbModel> temp1 = new ArrayList<StudentDbModel>(
                                StudentOnLineUtils.getInstance().getCurrentStudents());

                        List<StudentDbModel> temp = new ArrayList<StudentDbModel>();

                        for (StudentDbModel studentDbModel : temp1) {
                            if (studentDbModel.isOnline()) {
                                temp.add(studentDbModel);
                            } else {
                                // An offline student that was checked is unchecked and dropped
                                // from the selection, so it cannot be in the kid list sent when
                                // the show starts.
                                if (studentDbModel.isChecked()) {
                                    //  若已经选择的学生，离线后更新
                                    studentDbModel.setChecked(false);
                                    // Scans from the end and stops at the first match. The kid and
                                    // its name are removed at the same index because the two lists
                                    // are kept parallel.
                                    for (int j = StudntShowActivity.selectedKids.size() - 1; j >= 0; j--) {
                                        if (studentDbModel.getKid().equals(StudntShowActivity.selectedKids.get(j))) {
                                            StudntShowActivity.selectedKids.remove(j);
                                            StudntShowActivity.selectedNames.remove(j);
                                            break;
                                        }
                                    }
                                    for (int j = StudntShowActivity.selectedNames.size() - 1; j >= 0; j--) {
                                        if (studentDbModel.getName().equals(StudntShowActivity.selectedNames.get(j))) {
                                            StudntShowActivity.selectedNames.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        Collections.sort(temp, new KidUpIndexComparator());
                        e.onSuccess(temp);
                    }
                } catch (Exception e2) {
                    // Any exception, including a NumberFormatException thrown by the comparator
                    // during the sort, goes to onError, which repaints with the unchanged students
                    // list.
                    e.onError(e2);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(final Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        updateStudents((List<StudentDbModel>) o);
                    }

                    public void updateStudents(List<StudentDbModel> list) {
                        // Replaces the reference rather than editing the old list; convert and
                        // getItemCount read the field, so the next bind and count see the new
                        // list.
                        students = new ArrayList<StudentDbModel>(list);
                        refreshAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshAdapter();
                    }
                });
    }
    /**设置Adapter**/
    private void refreshAdapter() {
        // Grid, layout manager and spacing decoration are set up only on the first call, so
        // repeated refreshes do not stack decorations.
        if (adapter != null) {
            StuShowFragment.this.notifyAdapterChanged();
        } else {
            adapter = new BaseAdapter() {
                /**根据是否选中设置背景和字体颜色**/
                @Override
                public void convert(BaseViewHolder holder, int index) {
                    // Checked cells get blue text on a blue-bordered background, unchecked ones
                    // black text with a grey border; both drawables are built anew on every bind.
                    if (students.get(index).isChecked()) {
                        holder.setTextColor2(R.id.tv_stu, Color.parseColor("#"+ "3197FF"));
                        holder.setBackground2(R.id.tv_stu, createCheckedBackground());
                    } else {
                        holder.setTextColor2(R.id.tv_stu, Color.parseColor("#" + "000000"));
                        holder.setBackground2(R.id.tv_stu, createUncheckedBackground());
                    }
                    /**设置学生名字**/
                    holder.setText2(R.id.tv_stu, students.get(index).getName());

                    LinearLayout ll = (LinearLayout) holder.getView(R.id.ll_item);
                    // Screen width minus five 19 dp gaps and two 45 dp allowances, split over six
                    // columns. If dpToPx gave 38 and 90 px on a 1920 px screen: (1920 - 190 - 180)
                    // / 6 = 258 px per cell, with integer division dropping the remainder.
                    int width = ((getActivity().getWindowManager().getDefaultDisplay().getWidth()
                            - DisplayUtil.dpToPx(getActivity(), 19) * 5
                            - DisplayUtil.dpToPx(getActivity(), 45) * 2)
                            / 6);
                    // Each cell is 60 dp tall.
                    ll.setLayoutParams(new RelativeLayout.LayoutParams(width, DisplayUtil.dpToPx(getActivity(), 60)));

                }

                @Override
                public int getItemType(int i) {
                    return R.layout.layout_studentshow_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
                /**点击事件**/
                @Override
                public void onItemClick(View itemView, int index) {
                    // Guards against an index beyond a list that loadStudents may have replaced
                    // with a shorter one.
                    if (index < students.size()) {
                        if (students.get(index).isChecked()) {
                            /**取消勾选**/
                            students.get(index).setChecked(false);
                            // Removes the first matching kid and the name at the same index,
                            // keeping the two static lists aligned.
                            for (int i = 0; i < StudntShowActivity.selectedKids.size(); i++) {
                                if (StudntShowActivity.selectedKids.get(i).equals(students.get(index).getKid())) {
                                    StudntShowActivity.selectedKids.remove(i);
                                    StudntShowActivity.selectedNames.remove(i);
                                    break;
                                }
                            }

                        } else {
                            // With two already selected, a further pick only shows the toast and
                            // returns, leaving flags, lists and button colour unchanged.
                            if(StudntShowActivity.selectedKids.size()>=2){
                                showToast("最多选择两人");
                                return;
                            }

                            students.get(index).setChecked(true);
                            StudntShowActivity.selectedKids.add(students.get(index).getKid());
                            StudntShowActivity.selectedNames.add(students.get(index).getName());
                        }
                        // Repaints every cell, since each checked flag drives that cell's colours.
                        notifyDataSetChanged();

                        if(StudntShowActivity.selectedKids.size()>0){
                            showButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        }else{
                            showButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._999999));
                        }
                    }
                }
            };
            recyclerView.setAdapter(adapter);
            // Six columns match the divisor in convert, and the decoration's 19 dp spacing matches
            // its five gaps.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, DisplayUtil.dpToPx(getActivity(), 19), false));
        }
    }
    /**添加背景和边框**/
    private Drawable createCheckedBackground() {
        // Both backgrounds share 6 dp corners, a white fill and a 1 dp stroke; only the stroke
        // colour tells checked from unchecked.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 6))
                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1))
                .build();
    }
    private Drawable createUncheckedBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 6))
                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1))
                .build();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }
    @Override
    public void onClick(View view) {
        // Does nothing while no student is selected, matching the grey button state.
        if (view.getId() == R.id.btn_show && StudntShowActivity.selectedKids.size() > 0) {//开始演示
            // showState becomes 1 before sendKidsFlag, which receives it as its third argument.
            showState=1;
            /**给控制端发消息**/
            SocketJsonUtils.sendKidsFlag(1,StudntShowActivity.selectedKids,showState);
            /**通知StudntShowActivity变更布局**/
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().STUDENT_SHOW_START));
        }
    }
    /**学生状态刷新接口**/
    @Override
    public void onStatusUpdated() {
        // Skips the work when the fragment has no activity, since both the button colour and the
        // adapter setup use it.
        if(getActivity()!=null){
            loadStudents();

            if(StudntShowActivity.selectedKids.size()>0){
                showButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            }else{
                showButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._999999));
            }
        }
    }
    /**排序类**/
    public static class KidUpIndexComparator implements Comparator<StudentDbModel> {

        @Override
        public int compare(StudentDbModel d1, StudentDbModel d2) {
            return compareKid(d1, d2);
        }

        /**
         * Kids are compared as numbers after dropping "%": "%12" against "3" gives 12 > 3, so the
         * result is 1 and "3" sorts first, although "12" < "3" as strings. An empty or null kid
         * counts as -1 and sorts before any non-negative kid. A kid that still is not a number
         * after the strip makes parseInt throw NumberFormatException.
         */
        public int compareKid(StudentDbModel s1, StudentDbModel s2) {
            String s1Kid;
            String s2Kid;
            if (TextUtils.isEmpty(s1.getKid())) {
                s1Kid = "-1";
            } else {
                s1Kid = s1.getKid().replace("%", "");
            }
            if (TextUtils.isEmpty(s2.getKid())) {
                s2Kid = "-1";
            } else {
                s2Kid = s2.getKid().replace("%", "");
            }
            return (Integer.parseInt(s1Kid) > Integer.parseInt(s2Kid) ? 1
                    : (Integer.parseInt(s1Kid) == Integer.parseInt(s2Kid) ? 0 : -1));
        }

    }

    /**RecyclerView布局计算中时延后刷新**/
    protected void notifyAdapterChanged() {
        // A notify during layout computation is not allowed, so the runnable reposts itself until
        // the RecyclerView has finished its layout pass, then notifies.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.isComputingLayout()) {
                    notifyAdapterChanged();
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, the main thread
     * when newInstance is called from StudntShowActivity.initData.
     */
    private Handler handler = new Handler();
}
