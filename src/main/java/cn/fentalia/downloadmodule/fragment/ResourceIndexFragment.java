/*
 * Resource library home screen that pairs a TabLayout with a ViewPager of five sub-fragments, one
 * per fixed title. The titles and fragments lists are built together, so position i maps to the
 * same title and page, and the pager adapter reads both lists by position. Registration with the
 * default EventBus happens in initViews and is undone in onDestroy. While registered, a
 * refreshResourceIndex event tears down the tabs and fragments and rebuilds them in the same
 * order. The top-bar back button finishes the hosting activity.
 */
package cn.fentalia.downloadmodule.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.fentalia.downloadmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资源库主页
 */

@Route(path = "/down/ResourceIndexFragment")
public class ResourceIndexFragment extends BaseFragment implements View.OnClickListener {

    private IconTextView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * fragments and titles must keep the same length and order; the page count comes from
     * fragments while titles supply the tab text.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private K12ViewPagerAdapter pagerAdapter;

    public static ResourceIndexFragment newInstance() {
        return new ResourceIndexFragment();
    }


    @Override
    public int getLayoutId() {
        return R.layout.down_fragment_resource_index;
    }

    @Override
    public void setupView(View view) {
        backButton = (IconTextView) findView(view, R.id.normal_topbar_back);
        tabLayout = (TabLayout) findView(view, R.id.tablayout);
        viewPager = (ViewPager) findView(view, R.id.viewPager);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(this);
        loadTitles();
        setupTabs();
        setupViewPager();
    }

    private void loadTitles() {
        // Clearing first keeps titles from doubling when this runs again on a refresh event.
        titles.clear();
        titles.add("备课中心");
        titles.add("习题库");
        titles.add("在线练习");
        titles.add("考试分析");
        titles.add("导学分析");
    }

    private void setupTabs() {
        for (String title :
                titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
            // Each case string must match a title from loadTitles exactly, so that every tab added
            // above gets its fragment at the same index.
            switch (title){
                case "备课中心":{
                    fragments.add(ResourceKeTangFragment.newInstance());
                }break;
                case "习题库":{
                    fragments.add(ResourceXiTiKuFragment.newInstance());
                }break;
                case "在线练习":{
                    // The 在线练习 and 考试分析 tabs share ResourceJiangJieFragment and differ only in the
                    // integer passed to newInstance.
                    fragments.add(ResourceJiangJieFragment.newInstance(7));
                }break;
                case "考试分析":{
                    fragments.add(ResourceJiangJieFragment.newInstance(8));
                }break;
                case "导学分析":{
                    fragments.add(ResourceDaoXueFragment.newInstance());
                }break;
            }

        }
        CommUtils.adjustTabLayout(getActivity(), tabLayout);
    }

    private void setupViewPager() {
        // Pages come straight from the prebuilt fragments list, so createFragment hands back the
        // stored instance rather than a new one.
        pagerAdapter = new K12ViewPagerAdapter(getChildFragmentManager(), viewPager) {
            @Override
            public CharSequence getTitle(int position) {
                return titles.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }

            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With five pages the limit is five, so every page stays attached once created instead of
        // being rebuilt on swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // Events with any other code are ignored.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().refreshResourceIndex) {
            // Old fragments and tabs are dropped before setupTabs adds them again, so neither
            // grows on repeated refreshes; the adapter is then told to reread its count and pages.
            fragments.clear();
            tabLayout.removeAllTabs();
            loadTitles();
            setupTabs();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops refresh events from reaching this fragment
        // once it is destroyed.
        fragments.clear();
        tabLayout.removeAllTabs();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {

            getActivity().finish();
        }
    }
}
