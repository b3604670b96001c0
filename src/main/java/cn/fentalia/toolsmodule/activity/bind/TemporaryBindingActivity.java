/*
 * Shows the current students split into online and offline lists in two tabbed recycler views, and
 * lets an offline student be bound to an answer device through BindMachineFragment. initView
 * registers for status changes, and initData loads and sorts the students, filters them into the
 * online and offline lists, then builds or refreshes each adapter. The adapters read those list
 * fields directly, so a list must be filtered before its adapter is notified. Status callbacks
 * post delayed refreshes on the main looper that re-filter and notify, and onDestroy removes both
 * registrations.
 */
package cn.fentalia.toolsmodule.activity.bind;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DeviceSnUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MultiRecyclerView;

/**
 * 答题器临时绑定
 */
public class TemporaryBindingActivity extends BaseActivity implements View.OnClickListener, StudentOnLineUtils.StudentStatusChangeInterface {
    /**
     * 在线 课桌号 姓名
     */
    private MultiRecyclerView onlineList;
    /**
     * 离线 课桌号 姓名
     */
    private MultiRecyclerView offlineList;

    /**
     * Created on the first refresh that finds a non-empty online list; later refreshes only notify
     * it, and it reads onlineStudents on every bind.
     */
    private BaseAdapter onlineAdapter;

    /**
     * Offline counterpart of onlineAdapter, built the same way from offlineStudents.
     */
    private BaseAdapter offlineAdapter;

    private TextView onlineTab;

    private TextView offlineTab;

    private View onlineLine;

    private View offlineLine;

    private IconTextView backButton;

    /** 全部学生 */
    private List<StudentDbModel> students;

    /** 在线学生 */
    private List<StudentDbModel> onlineStudents;

    /**
     * Students whose isOnline() is false, in kid order; stays null until a filter runs on a
     * non-empty student list.
     */
    private List<StudentDbModel> offlineStudents;

    /**
     * Bound to the main looper, so the delayed refresh runnables run on the UI thread whichever
     * thread reports a status change.
     */
    private Handler handler;

    private LinearLayout offlineLayout;

    private LinearLayout onlineLayout;

    private TextView emptyText;

    public TemporaryBindingActivity() {
        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_name_bind;
    }

    /**
     * 控件初始化
     */
    @Override
    public void initView() {
        super.initView();
        onlineTab = (TextView) findView(R.id.normal_topbar_online);
        offlineTab = (TextView) findView(R.id.normal_topbar_offline);
        emptyText = (TextView) findView(R.id.empty_text);
        onlineLine = findView(R.id.line_online);
        offlineLine = findView(R.id.line_offline);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        offlineLayout = (LinearLayout) findView(R.id.linearlayout_offline);
        onlineLayout = (LinearLayout) findView(R.id.linearlayout_online);
        onlineList = (MultiRecyclerView) findView(R.id.online_name_list_recycler);
        offlineList = (MultiRecyclerView) findView(R.id.offline_name_list_recycler);

        // Registered here and removed in onDestroy; the callbacks arrive through onStatusUpdated.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
    }

    /**
     * 控件赋值
     */
    @Override
    public void initData() {
        // Registered before any data is loaded and removed in onDestroy.
        OkSocketHelper.getInstance().addReceiver(this);
        // The order matters: the lists must be filtered before the adapters are built, because
        // each refresh*Adapter picks between the empty state and content by the size of its
        // filtered list.
        loadStudents();
        refreshOnlineStudents();
        refreshOfflineStudents();
        backButton.setOnClickListener(this);
        onlineTab.setOnClickListener(this);
        offlineTab.setOnClickListener(this);
        refreshOnlineAdapter();
        refreshOfflineAdapter();
    }

    /**
     * Takes the current student list from StudentOnLineUtils and sorts that same list object with
     * IndexComparator, offline students first. A null or empty result is left as is, which later
     * makes both filters return early.
     */
    private void loadStudents() {
        students = StudentOnLineUtils.getInstance().getCurrentStudents();
        if (students != null && !students.isEmpty()) {
            //排序
            Collections.sort(students, new IndexComparator());
        }
    }

    /**
     * Rebuilds onlineStudents as a new list of each student whose isOnline() equals true. When the
     * full list is null or empty it returns without touching the field, so an earlier list, or
     * null, remains.
     */
    public void refreshOnlineStudents() {
        if (students == null || students.isEmpty()) {
            return;
        }
        // A one-element list of Boolean, so contains() compares it against the boxed value of
        // isOnline().
        final List<Boolean> filterValues = new ArrayList<>();
        filterValues.add(true);
        onlineStudents = ListUtils.filter(students, new ListUtilsHelp<StudentDbModel>() {
            @Override
            public boolean test(StudentDbModel studentDbModel) {
                return filterValues.contains(studentDbModel.isOnline());
            }
        });
        // All kept students share the same online state, so this sort orders them by numeric kid
        // alone.
        if (onlineStudents != null && !onlineStudents.isEmpty()) {
            Collections.sort(onlineStudents, new IndexComparator());
        }
    }

    /**
     * Mirror of refreshOnlineStudents that keeps the students whose isOnline() equals false.
     */
    public void refreshOfflineStudents() {
        if (students == null || students.isEmpty()) {
            return;
        }
        final List<Boolean> filterValues = new ArrayList<>();
        filterValues.add(false);
        offlineStudents = ListUtils.filter(students, new ListUtilsHelp<StudentDbModel>() {
            @Override
            public boolean test(StudentDbModel studentDbModel) {
                return filterValues.contains(studentDbModel.isOnline());
            }
        });
        if (offlineStudents != null && !offlineStudents.isEmpty()) {
            Collections.sort(offlineStudents, new IndexComparator());
        }
    }

    /**
     * Both refreshes are posted rather than run, so each reads the student state about one second
     * after the notification.
     */
    @Override
    public void onStatusUpdated() {
        //离线学生
        scheduleOfflineRefresh();
        //在线学生
        scheduleOnlineRefresh();
    }

    /**
     * Picks one of three paths: an empty list shows the EMPTY state, an existing adapter is only
     * notified, and otherwise the adapter and recycler are set up once. The size check comes
     * first, so a list that became empty shows EMPTY even when an adapter exists.
     */
    private void refreshOnlineAdapter() {
        if (onlineStudents == null || onlineStudents.isEmpty() || onlineStudents.size() == 0) {
            onlineList.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else if (onlineAdapter != null) {
            onlineAdapter.notifyDataSetChanged();
            onlineList.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            onlineAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int pos) {

                    // Both tabs use the same item layout; this tab hides the offline bind area and
                    // shows the online one.
                    holder.setText2(R.id.item_online_name, onlineStudents.get(pos).getName())
                            .setText2(R.id.item_online_sequence, onlineStudents.get(pos).getSequence_no())
                            .setText2(R.id.item_online_sn, onlineStudents.get(pos).getDevice_sn())
                            .setVisibility2(R.id.linearlayout_bind_offline, View.GONE)
                            .setVisibility2(R.id.linearlayout_bind_online, View.VISIBLE);
                    TextView item_sn = (TextView) holder.getView(R.id.item_online_sn);
                    TextView item_name = (TextView) holder.getView(R.id.item_online_name);
                    TextView item_sequence = (TextView) holder.getView(R.id.item_online_sequence);
                    TextView bindTxt = (TextView) holder.getView(R.id.tem_bind);
                    item_name.setTextColor(getResources().getColor(R.color._333333));
                    item_sequence.setTextColor(getResources().getColor(R.color._333333));
                    item_sn.setTextColor(getResources().getColor(R.color._333333));
                    RelativeLayout rl_edit = (RelativeLayout) holder.getView(R.id.item_online_edit);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.linearlayout_bind_online);
                    // Zebra striping by position: pos 0 and 2 get _ffffff and pos 1 and 3 get
                    // _F9F9F9. Each visible part of the row is set in both branches, so a recycled
                    // view never keeps the other color.
                    if (pos % 2 != 0) {
                        rl_edit.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                        item_sequence.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                        item_name.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                    } else {
                        rl_edit.setBackgroundColor(getResources().getColor(R.color._ffffff));
                        item_sequence.setBackgroundColor(getResources().getColor(R.color._ffffff));
                        item_name.setBackgroundColor(getResources().getColor(R.color._ffffff));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color._ffffff));
                    }
                    // Looks up a primary serial number by the student's kid. It replaces the
                    // stored device_sn only when it is non-empty, differs from device_sn and is
                    // longer or shorter than one character. With device_sn A1 and primary B2 the
                    // row shows B2 and the tem_bind label; with primary A1 it shows A1 and hides
                    // the label.
                    String primaryDeviceSn = DeviceSnUtils.getInstance().getPrimarySnMap().get(onlineStudents.get(pos).getKid());

                    if (!TextUtils.isEmpty(primaryDeviceSn) && !primaryDeviceSn.equals(onlineStudents.get(pos).getDevice_sn()) && primaryDeviceSn.length() != 1) {
                        item_sn.setText(primaryDeviceSn);
                        bindTxt.setVisibility(View.VISIBLE);
                    } else {
                        item_sn.setText(onlineStudents.get(pos).getDevice_sn());
                        bindTxt.setVisibility(View.GONE);
                    }


                }

                @Override
                public int getItemType(int pos) {
                    return R.layout.tools_online_name_bind_item;
                }


                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // Reads the field each time, so after a refresh swaps in a new filtered list,
                    // a notify picks up the new size.
                    return onlineStudents.size();
                }
            };
            onlineList.setLoadMoreEnabled(false);
            onlineList.setup(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), onlineAdapter);
            SimpleItemAnimator animator = (SimpleItemAnimator) onlineList.getItemAnimator();
            // Turning off change animations makes notifyDataSetChanged redraw rows in place
            // instead of cross-fading them.
            animator.setSupportsChangeAnimations(false);
            onlineList.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    /**
     * Same three-way choice as refreshOnlineAdapter, for the offline list.
     */
    private void refreshOfflineAdapter() {
        if (offlineStudents == null || offlineStudents.isEmpty() || offlineStudents.size() == 0) {
            offlineList.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else if (offlineAdapter != null) {
            offlineAdapter.notifyDataSetChanged();
            offlineList.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            offlineAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int pos) {
                    holder.setText2(R.id.item_online_name, offlineStudents.get(pos).getName())
                            .setText2(R.id.item_online_sequence, offlineStudents.get(pos).getSequence_no())
                            .setText2(R.id.item_online_sn, offlineStudents.get(pos).getDevice_sn())
                            .setVisibility2(R.id.linearlayout_bind_offline, View.VISIBLE)
                            .setVisibility2(R.id.linearlayout_bind_online, View.GONE);
                    TextView item_sn = (TextView) holder.getView(R.id.item_online_sn);
                    TextView item_name = (TextView) holder.getView(R.id.item_online_name);
                    TextView item_sequence = (TextView) holder.getView(R.id.item_online_sequence);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.linearlayout_bind_offline);
                    RelativeLayout rl_edit = (RelativeLayout) holder.getView(R.id.item_online_edit);
                    // A new listener carrying the current position is attached on each bind; the
                    // click reads offlineStudents at that position when it fires.
                    holder.getView(R.id.bind).setOnClickListener(new StudentBindClickListener(pos));
                    if (pos % 2 != 0) {
                        rl_edit.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                        item_sequence.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                        item_name.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color._F9F9F9));
                    } else {
                        rl_edit.setBackgroundColor(getResources().getColor(R.color._ffffff));
                        item_sequence.setBackgroundColor(getResources().getColor(R.color._ffffff));
                        item_name.setBackgroundColor(getResources().getColor(R.color._ffffff));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color._ffffff));
                    }

                    String devicePrimarySn = DeviceSnUtils.getInstance().getPrimarySnMap().get(offlineStudents.get(pos).getKid());

                    // Same primary serial number rule as the online rows, but no bind label is
                    // shown here.
                    if (!TextUtils.isEmpty(devicePrimarySn) && !devicePrimarySn.equals(offlineStudents.get(pos).getDevice_sn()) && devicePrimarySn.length() != 1) {
                        item_sn.setText(devicePrimarySn);
                    } else {
                        item_sn.setText(offlineStudents.get(pos).getDevice_sn());
                    }

                }

                @Override
                public int getItemType(int pos) {
                    return R.layout.tools_online_name_bind_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return offlineStudents.size();
                }
            };
            offlineList.setLoadMoreEnabled(false);
            offlineList.setup(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), offlineAdapter);
            SimpleItemAnimator animator = (SimpleItemAnimator) offlineList.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
            offlineList.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initView and initData before the base teardown.
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        super.onDestroy();
    }

    /**
     * Posts a re-filter of the offline list one second later on the main looper. If the recycler
     * is in a layout pass when it fires, the refresh is skipped, not retried, until the next
     * status change schedules another.
     */
    protected void scheduleOfflineRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!offlineList.isComputingLayout()) {
                    refreshOfflineStudents();
                    // An existing adapter is only notified, which leaves the view state as it was.
                    // With no adapter yet, refreshOfflineAdapter decides between the empty state
                    // and first-time setup.
                    if (offlineAdapter != null) {
                        offlineAdapter.notifyDataSetChanged();
                    } else {
                        refreshOfflineAdapter();
                    }
                }
            }
        }, 1000);
    }


    /**
     * 延时刷新界面数据
     */
    protected void scheduleOnlineRefresh() {
        // Same as scheduleOfflineRefresh, for the online list and adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!onlineList.isComputingLayout()) {
                    refreshOnlineStudents();
                    if (onlineAdapter != null) {
                        onlineAdapter.notifyDataSetChanged();
                    } else {
                        refreshOnlineAdapter();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Orders students with offline ones first, then by kid read as a number after removing each
     * '%'. It implements the raw Comparator, so both arguments are cast to StudentDbModel.
     */
    public static class IndexComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            StudentDbModel left = (StudentDbModel) lhs;
            StudentDbModel right = (StudentDbModel) rhs;
            return compareStudents(left, right);
        }

        public int compareStudents(StudentDbModel one, StudentDbModel two) {
            try {
                boolean oneOnline = one.isOnline();
                boolean twoOnline = two.isOnline();
                // An empty kid counts as -1, so it sorts before a kid of 0; a kid of %12 becomes
                // 12.
                String oneRole = TextUtils.isEmpty(one.getKid()) ? "-1" : one.getKid().replace("%", "");
                String twoRole = TextUtils.isEmpty(two.getKid()) ? "-1" : two.getKid().replace("%", "");
                // When exactly one of the two is online, the offline one is ranked first.
                if (oneOnline ^ twoOnline) {
                    return !oneOnline ? -1 : 1;
                } else {
                    long fa = Long.parseLong(oneRole);
                    long fb = Long.parseLong(twoRole);
                    // Both in the same state: kids 3 and 12 compare as 3 < 12, so the result is -1
                    // and 3 comes first.
                    return fa > fb ? 1 : (fa == fb ? 0 : -1);
                }
            } catch (Exception e) {
                // Any failure, such as a kid that is still not a number after removing '%', makes
                // the pair compare as equal.
                return 0;
            }
        }
    }

    public static class ListUtils {
        public ListUtils() {
        }

        /**
         * Copies each element for which the predicate returns true into a new list, in input
         * order. An empty input gives an empty list, not null; a null input throws at iterator().
         */
        public static <T> List<T> filter(final List<T> list, final ListUtilsHelp<T> predicate) {
            List<T> ret = new ArrayList<>();
            Iterator<T> it = list.iterator();
            while (it.hasNext()) {
                T t = it.next();
                if (predicate.test(t)) {
                    ret.add(t);
                }
            }
            //将多余的集合空间去除掉
            ((ArrayList<T>) ret).trimToSize();
            return ret;
        }
    }

    /**
     * Single-method predicate that ListUtils.filter calls once per element.
     */
    public interface ListUtilsHelp<T> {
        boolean test(T item);
    }

    /**
     * 离线学生绑定答题器点击监听
     */
    private class StudentBindClickListener implements View.OnClickListener {
        /**
         * Index into offlineStudents taken at bind time; the click uses it against whatever list
         * the field holds when it fires.
         */
        private int position;

        public StudentBindClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A student without a sequence number cannot be bound, so a toast is shown and no
            // fragment opens.
            if (TextUtils.isEmpty(offlineStudents.get(position).getSequence_no())) {
                showToast("学号为空不能绑定答题器！");
            } else {
                BindMachineFragment fragment = BindMachineFragment.newInstance(offlineStudents.get(position));
                showFragment(fragment);
                // On confirm, a non-cancelable success dialog asks for the device to be connected
                // to the base station.
                fragment.setConfirmListener(new BindMachineFragment.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TemporaryBindingActivity.this);
                        builder.setTitle("绑定成功")
                                .setMessage("请将答题器连接基站~")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only notifies the adapters; the two lists are not
                                        // re-filtered here, so rows redraw with fresh serial
                                        // number lookups, but a student moves between tabs only
                                        // after a later status refresh.
                                        if (onlineAdapter != null) {
                                            onlineAdapter.notifyDataSetChanged();
                                        }
                                        if (offlineAdapter != null) {
                                            offlineAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                        builder.show();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Tab switching: the chosen tab gets the highlight color and its underline, and only its
        // list layout stays visible.
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_online) {
            onlineTab.setTextColor(Color.parseColor("#62B4FB"));
            offlineTab.setTextColor(Color.parseColor("#333333"));
            onlineLayout.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
            offlineLine.setVisibility(View.GONE);
            onlineLine.setVisibility(View.VISIBLE);
        } else if (id == R.id.normal_topbar_offline) {
            onlineTab.setTextColor(Color.parseColor("#333333"));
            offlineTab.setTextColor(Color.parseColor("#62B4FB"));
            onlineLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
            offlineLine.setVisibility(View.VISIBLE);
            onlineLine.setVisibility(View.GONE);
        }
    }
}
