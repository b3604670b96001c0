/*
 * Shows the teacher's classes as a list beside a frame that holds one AnalysisClassFragment per
 * class, and swaps that frame's content when a row is tapped. loadClasses must run before
 * initAdapter, because the adapter's first refreshFragment reads the fragments list built from
 * classList. A tap records the chosen class id in SelectModuleActivity and SocketJsonUtils,
 * redraws the rows and switches child fragments through getChildFragmentManager. The top-bar right
 * button posts event 343 over EventBus and stays disabled until event 346 comes back to
 * receiverEventBus. The fragment is registered on EventBus in initViews and unregistered in
 * onDestroy.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.ChatRoomIndexModel;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ARouter path lets other modules obtain this fragment by path instead of by class.
 */
@Route(path = "/teach/AnalysisIndexFragment")
public class AnalysisIndexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 视图定义
     */
    private RecyclerView recyclerView;
    private FrameLayout frameLayout;
    private IconTextView backButton, rightButton;
    private TextView titleView;

    /**
     * Built only once, on the first initAdapter call; later calls just refresh its rows.
     */
    private BaseAdapter adapter;

    public static AnalysisIndexFragment newInstance() {
        return new AnalysisIndexFragment();
    }

    /**
     * Holds one child fragment per class, in classList order, so index i here matches list row i.
     * It is filled in loadClasses and cleared in onDestroy.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * 当前显示的页面
     */
    private int selectedIndex = 0;
    /**
     * A value of -1 means no child fragment has been shown yet, which makes refreshFragment pass
     * null and use replace instead of hide/show.
     */
    private int previousIndex = -1;
    /**
     * This row is drawn white with its indicator view shown; all other rows get the grey
     * background.
     */
    private int highlightedIndex = 0;

    /**
     * 班级列表
     */
    private List<ChatRoomIndexModel> classList;

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_analysis_index;
    }

    @Override
    public void setupView(View contentView) {
        recyclerView = findView(contentView, R.id.recyclerview);
        frameLayout = findView(contentView, R.id.framelayout);
        backButton = findView(contentView, R.id.normal_topbar_back);
        titleView = findView(contentView, R.id.normal_topbar_title);
        rightButton = findView(contentView, R.id.normal_topbar_right2);
    }

    @Override
    public void initViews() {
        // Registering here lets receiverEventBus re-enable the right button when event 346
        // arrives.
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(this);
        if (SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 1 ||
                SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 2 ||
                SharePrefUtil.getInt(getActivity(), "lastUsageType", 0) == 4) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.mipmap.comm_btn_uploadall);
        titleView.setText("数据分析");
        // This check runs after the lastUsageType one, so its result decides the right button's
        // final visibility.
        if (!BaseApplication.isSingleLogin) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        // loadClasses has to fill classList and fragments first, because initAdapter immediately
        // shows the fragment at selectedIndex.
        loadClasses();
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView tv_name = holder.getView(R.id.tv_name);
                    RelativeLayout ll_name = holder.getView(R.id.ll_name);
                    View view = holder.getView(R.id.view);
                    // Grade name and class name are joined with no separator.
                    tv_name.setText(classList.get(position).getGradle_name() + classList.get(position).getName());
                    if (highlightedIndex == position) {
                        ll_name.setBackgroundColor(Color.WHITE);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        ll_name.setBackgroundResource(R.drawable.comm_grey_squ);
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_analysis_index;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View v, int position) {
                    // The highlight follows every tap, but the fragment only switches when a
                    // different row is chosen. For example, with row 0 selected, tapping row 2
                    // sets previousIndex 0 and selectedIndex 2, pushes class 2's id to both
                    // holders, then hides fragment 0 and adds or shows fragment 2.
                    highlightedIndex = position;
                    if (selectedIndex != position) {
                        previousIndex = selectedIndex;
                        selectedIndex = position;
                        SelectModuleActivity.setCurrentPeriod(classList.get(selectedIndex).getId());
                        SocketJsonUtils.setClassId(classList.get(selectedIndex).getId());
                        adapter.notifyDataSetChanged();
                        refreshFragment();
                    }
                }

                @Override
                public int getItemCount() {
                    // A null classList yields zero rows, so the list stays blank when no classes
                    // were found.
                    return classList == null ? 0 : classList.size();
                }
            };
            // On the first pass previousIndex is -1, so the fragment of the first class replaces
            // whatever the frame holds.
            refreshFragment();
            // This layout manager catches exceptions during layout and scrolling, so a data change
            // during a pass does not crash the list.
            recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadClasses() {
        // When no classes come back, a toast is shown and fragments stays empty, so no period is
        // set and nothing is shown in the frame.
        classList = UserInfoUtils.getInstance().getClassList(getActivity());
        if (classList == null || classList.isEmpty()) {
            showToast("暂无班级");
            return;
        }
        for (ChatRoomIndexModel chatRoomIndexModel : classList) {
            Logger.log("class_id:" + chatRoomIndexModel.getId());
            // Every fragment is created up front, one per class.
            fragments.add(AnalysisClassFragment.newInstance(chatRoomIndexModel.getId(), false, 0, true));
        }
        // The first class becomes the current period, matching the initial selectedIndex of 0.
        SelectModuleActivity.setCurrentPeriod(classList.get(0).getId());
    }

    private void refreshFragment() {
        // This guard skips the switch when fragments is empty, as happens when no classes were
        // loaded.
        if (fragments.size() > selectedIndex) {
            switchFragment(previousIndex < 0 ? null : fragments.get(previousIndex), fragments.get(selectedIndex));
        }
    }

    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // With no previous fragment, replace fills the frame. Otherwise the old one is hidden, and
        // the target is added on its first visit or shown on later ones, so each class fragment
        // keeps its state.
        if (from == null) {
            if (to != null) {
                transaction.replace(R.id.framelayout, to);
                transaction.commit();
            }
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.framelayout, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle data) {
        int event = data.getCode();
        // Event 346 re-enables the button that onClick disabled before posting 343.
        if (event == 346) {
            rightButton.setClickable(true);
            rightButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        fragments.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            // Back closes the whole host activity, not just this fragment.
            getActivity().finish();
        } else if (id == R.id.normal_topbar_right2) {
            // The button stays disabled so repeated taps cannot post 343 again before 346 is
            // received.
            rightButton.setClickable(false);
            rightButton.setEnabled(false);
            EventBus.getDefault().post(new EventBusBundle(343));
        }
    }

    /**
     * 捕获 RecyclerView 布局与滚动时抛出的异常
     */
    class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
        public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * An IndexOutOfBoundsException during layout is logged, and that layout pass is dropped
         * instead of crashing.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * Any exception while scrolling is logged and reported as a 0-pixel scroll, so the list
         * does not move.
         */
        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                int offset = super.scrollVerticallyBy(dy, recycler, state);
                return offset;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}
