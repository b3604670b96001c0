/*
 * Builds a tabbed analysis screen for the class whose id is held in TeachingMainActivity.classId.
 * A TabLayout is bound to a ViewPager whose pages are AnalysisClassFragment instances: one page
 * under single login, four otherwise. initViews must fill tabTitles and fragments before
 * initPager, because the pager adapter reads both lists by index. The right button posts event 343
 * and stays disabled until event 346 arrives. In onStart, reflection shrinks each tab to the width
 * of its text.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeachingAnalysisFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 视图定义
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private IconTextView rightButton, backButton;
    private LinearLayout container;


    /**
     * Reads tabTitles and fragments by position, so both lists must be filled before it is created
     * and must stay the same length.
     */
    private K12ViewPagerAdapter pagerAdapter;
    private List<String> tabTitles = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();

    public static TeachingAnalysisFragment newInstance() {
        return new TeachingAnalysisFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_analysis_fragment_index;
    }

    @Override
    public void setupView(View contentView) {
        tabLayout = findView(contentView, R.id.tablayout);
        viewPager = findView(contentView, R.id.viewPager);
        container = findView(contentView, R.id.ll);
        rightButton = findView(contentView, R.id.normal_topbar_right);
        backButton = findView(contentView, R.id.normal_topbar_back);
        rightButton.setOnClickListener(this);
        // The back button is hidden, so this screen offers no back action from its top bar.
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        // Registered so that event 346 can re-enable the right button, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.mipmap.comm_btn_uploadall);
        // The order matters: titles first, then fragments, then the pager that reads both.
        initTitles();
        loadFragments();
        initPager();
        // The container is shown only when BaseApplication.isSingleLogin is false, the same case
        // that adds the three extra tabs.
        if (!BaseApplication.isSingleLogin) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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

    private void initPager() {
        pagerAdapter = new K12ViewPagerAdapter(getChildFragmentManager(), viewPager) {
            @Override
            public CharSequence getTitle(int position) {
                return tabTitles.get(position);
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
        // Setting the limit to the page count keeps every page alive. With four pages the limit is
        // 4, so swiping never destroys a fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The right button appears only on the first page, and only when ClassHelperUtils
                // reports device type 1, 2 or 4.
                if (position == 0) {
                    if (ClassHelperUtils.getInstance().getDeviceType() == 1 || ClassHelperUtils.getInstance().getDeviceType() == 2 || ClassHelperUtils.getInstance().getDeviceType() == 4) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting defers the work until the tabs have been attached, so their text views can
        // report real widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                Class<?> tabLayoutClass = tabLayout.getClass();
                Field tabStrip = null;
                try {
                    // Reads the private mTabStrip and mTextView fields of the support TabLayout.
                    // If either field is missing, the exception is logged and the tabs keep their
                    // default sizing.
                    tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
                    tabStrip.setAccessible(true);
                    LinearLayout layout = null;
                    try {
                        layout = (LinearLayout) tabStrip.get(tabLayout);
                        int dp10 = DisplayUtil.dpToPx(getActivity(), 10);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            View tabView = layout.getChildAt(i);
                            Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                            textViewField.setAccessible(true);
                            TextView txt_Title = (TextView) textViewField.get(tabView);
                            tabView.setPadding(0, 0, 0, 0);
                            int width = txt_Title.getWidth();
                            if (width == 0) {
                                // Before layout the width is 0, so measure(0, 0) (UNSPECIFIED in
                                // both directions) is used to get the text's natural width.
                                txt_Title.measure(0, 0);
                                width = txt_Title.getMeasuredWidth();
                            }
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                            // Each tab becomes exactly as wide as its text, with 10dp on each
                            // side. For example, with 80px text and dpToPx returning 30, the tab
                            // takes 140px.
                            params.width = width;
                            params.leftMargin = dp10;
                            params.rightMargin = dp10;
                            tabView.setLayoutParams(params);
                            tabView.invalidate();
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadFragments() {
        for (String str : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(str));
        }
        // Integer.parseInt throws if classId is not numeric. The third argument runs 0 to 3 in tab
        // order, keeping each page aligned with its title.
        fragments.add(AnalysisClassFragment.newInstance(Integer.parseInt(TeachingMainActivity.classId), true, 0, true));
        if (!BaseApplication.isSingleLogin) {
            fragments.add(AnalysisClassFragment.newInstance(Integer.parseInt(TeachingMainActivity.classId), true, 1, false));
            fragments.add(AnalysisClassFragment.newInstance(Integer.parseInt(TeachingMainActivity.classId), true, 2, false));
            fragments.add(AnalysisClassFragment.newInstance(Integer.parseInt(TeachingMainActivity.classId), true, 3, false));

        }

    }

    private void initTitles() {
        // Clearing first keeps repeated initViews calls from duplicating titles.
        tabTitles.clear();
        tabTitles.add("课堂分析");
        if (!BaseApplication.isSingleLogin) {
            tabTitles.add("在线练习");
            tabTitles.add("考试分析");
            tabTitles.add("导学分析");
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_right) {
            // Disabled until event 346 arrives, so repeated taps cannot post 343 again.
            rightButton.setClickable(false);
            rightButton.setEnabled(false);
            EventBus.getDefault().post(new EventBusBundle(343));
        }
    }
}
