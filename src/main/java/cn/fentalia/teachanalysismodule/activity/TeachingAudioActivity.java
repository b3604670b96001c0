/*
 * Hosts a three-page tabbed screen of audio resource fragments under a back button. initData fills
 * the title list, creates one TeachingAudioResourceFragment for each index 0 to 2, then builds an
 * adapter that reads both lists by position, so the two lists must keep the same length and order.
 * Each onStart reshapes the tabs through reflection once layout has run. Leaving through the back
 * button finishes the activity and posts an exit code on the default EventBus. The activity stays
 * registered with that bus from initData until onDestroy.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingAudioResourceFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teach/TeachingAudioActivity")
public class TeachingAudioActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private K12ViewPagerAdapter pagerAdapter;

    /**
     * Page titles, indexed in step with fragments; the adapter's getTitle reads this list by page
     * position.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_audio;
    }

    @Override
    public void initViews() {
        super.initViews();
        backView = (IconTextView) findView(R.id.normal_topbar_back);
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabLayout = (TabLayout) findView(R.id.tablayout);
    }

    @Override
    public void initData() {
        // EventBus refuses to register an object that has no @Subscribe method, so this call
        // depends on the receiverEventBus handler below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        backView.setOnClickListener(this);

        initTabTitles();
        addTabsAndFragments();
        setupViewPager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the tab sizing is applied again each time the activity comes
        // back to the foreground.
        setupTabStripPadding();
    }

    private void setupTabStripPadding() {
        // Posting defers the work until the TabLayout has been attached and laid out, so the label
        // widths are usually known by then.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the private strip and per-tab text fields of the support TabLayout by
                    // name; if either field is absent, the exception is printed and the tabs keep
                    // their default sizing.
                    Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
                    field.setAccessible(true);
                    LinearLayout tabStrip = (LinearLayout) field.get(tabLayout);
                    int padding = DisplayUtil.dpToPx(TeachingAudioActivity.this, 10.0F);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        tabView.setPadding(0,0,0,0);
                        int width = mTextView.getWidth();
                        // A zero width means the label has not been laid out yet; measure(0, 0)
                        // passes UNSPECIFIED specs, so the text reports its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its label, with 10dp margins on both
                        // sides; e.g. a 56px label at density 2 takes 56 + 20 + 20 = 96px of the
                        // strip.
                        params.width = width;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupViewPager() {
        pagerAdapter = new K12ViewPagerAdapter(getSupportFragmentManager(), viewPager) {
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
        // A limit equal to the page count (3) keeps every fragment alive instead of recreating
        // neighbours while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    private void addTabsAndFragments() {
        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }
        fragments.add(TeachingAudioResourceFragment.newInstance(0));
        fragments.add(TeachingAudioResourceFragment.newInstance(1));
        fragments.add(TeachingAudioResourceFragment.newInstance(2));
    }

    private void initTabTitles() {
        tabTitles.clear();
        tabTitles.add("备课中心");
        tabTitles.add("电脑桌面");
        tabTitles.add("本地资源");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
            // finish() only schedules destruction, so the activity is still registered with the
            // bus when this exit event is posted.
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().audioAnswerExited));
        }
    }

    //接收信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
