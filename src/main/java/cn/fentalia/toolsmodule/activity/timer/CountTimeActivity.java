/*
 * Hosts a countdown page and a stopwatch page as two tabs of a ViewPager bound to a TabLayout. The
 * titles and fragments lists are filled in step, and the adapter reads both by position. Two
 * SharedPreferences flags, isCountTime and isSecTime, steer the user back to the tab whose timer
 * is running. The shared CountTimeUtils singleton is kept silent while this screen lives. When the
 * user leaves through the top-bar back button after a finished countdown, a flag message goes out
 * over the socket.
 */
package cn.fentalia.toolsmodule.activity.timer;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.json.JSONObject;

/**
 * ARouter registers this path, so other modules can open the screen by path.
 */
@Route(path = "/tools/CountTimeActivity")
public class CountTimeActivity extends BaseActivity implements View.OnClickListener {
  private IconTextView topbarBack;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private K12ViewPagerAdapter pagerAdapter;
  /**
   * Index 0 is the countdown and index 1 is the stopwatch, matching the fragments list, so both
   * lists must stay the same length.
   */
  private List<String> titles = new ArrayList<>();
  private List<BaseFragment> fragments = new ArrayList<>();
  @Override public int getLayoutId() {
    return R.layout.tools_activity_count_time_main;
  }

  @Override public void initViews() {
    super.initViews();
    topbarBack = (IconTextView) findView(R.id.normal_topbar_back);
    viewPager = (ViewPager) findView(R.id.viewPager);
    tabLayout = (TabLayout) findView(R.id.tablayout);
  }

  /**
   * The order matters: tabs iterate titles, the adapter and offscreen limit read fragments.size(),
   * and checkRunningTimer needs the pager already set up.
   */
  @Override public void initData() {
    CountTimeUtils.getInstance().setSilent(true);
    topbarBack.setOnClickListener(this);
    initTitles();
    addTabsAndFragments();
    setupViewPager();
    checkRunningTimer();
  }

  /**
   * The single button moves the pager to tabPosition and closes the dialog; passing null twice
   * gives it no second button.
   */
  private void showConflictDialog(int tabPosition) {
    K12AlertDialog.configureAndShow(
        this,
        "提示",
        "当前正在进行其他任务，请前往关闭",
        "确定",
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            viewPager.setCurrentItem(tabPosition);
            dialog.dismiss();
          }
        },
        null,
        null);
  }

  @Override protected void onStart() {
    super.onStart();
    adjustTabWidth();
  }

  private void adjustTabWidth() {
    // Posting defers the work until after layout, so getWidth can return the real text width.
    tabLayout.post(new Runnable() {
      @Override public void run() {
        // If either private field is absent, the exception is printed and any tabs not yet handled
        // keep their default size.
        try {
          // tabLayout反射获取mTabStrip属性
          Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
          field.setAccessible(true);

          LinearLayout ll_tab = (LinearLayout) field.get(tabLayout);
          int padding = DisplayUtil.dpToPx(CountTimeActivity.this, 10.0F);
          int count = ll_tab.getChildCount();
          for (int i = 0; i < count; i++) {
            View child = ll_tab.getChildAt(i);
            //反射获取tab文字控件
            Field field_textView = child.getClass().getDeclaredField("mTextView");
            field_textView.setAccessible(true);
            //反射获取TextView
            TextView textView = (TextView) field_textView.get(child);
            child.setPadding(0, 0, 0, 0);

            //获取TextView宽度
            int width = textView.getWidth();
            if (width == 0) {
              // Spec 0 means UNSPECIFIED, so the measured width is the text's natural width.
              textView.measure(0, 0);
              width = textView.getMeasuredWidth();
            }
            //动态修改LinearLayout.LayoutParams的width,leftMargin,rightMargin
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // For example, text 60px wide with 10dp at density 2 gives 20px margins on each side,
            // so each tab takes 100px.
            params.width = width;
            params.leftMargin = padding;
            params.rightMargin = padding;
            child.setLayoutParams(params);
            child.invalidate();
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
      @Override public CharSequence getTitle(int position) {
        return titles.get(position);
      }

      @Override public int getPageCount() {
        return fragments.size();
      }

      @Override public Fragment createFragment(int position) {
        return fragments.get(position);
      }
    };
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // With two pages this limit keeps both fragments alive.
    viewPager.setOffscreenPageLimit(fragments.size());
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageSelected(int position) {
      }

      @Override public void onPageScrollStateChanged(int state) {
        // The check runs only after a swipe settles, not while it is still in motion.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          // 滚动停止时执行冲突检查
          checkRunningTimer();
        }
      }
    });
  }

  private void checkRunningTimer() {
    // The countdown flag is tested first. With both flags true and page 1 showing, the dialog
    // points to 0; with both true and page 0 showing, the first test fails and the dialog points
    // to 1.
    if(SharePrefUtil.getBoolean(CountTimeActivity.this,"isCountTime",false)&&viewPager.getCurrentItem()!=0){
      showConflictDialog(0);
    }else if(SharePrefUtil.getBoolean(CountTimeActivity.this,"isSecTime",false)&&viewPager.getCurrentItem()!=1){
      showConflictDialog(1);
    }
  }

  private void addTabsAndFragments() {
    for (String title : titles) tabLayout.addTab(tabLayout.newTab().setText(title));
    fragments.add(CountTimeFragment.newInstance());
    fragments.add(SecTimeFragment.newInstance());
  }

  private void initTitles() {
    titles.clear();
    titles.add("倒计时");
    titles.add("秒表");
  }

  @Override public void onClick(View v) {
    if(v.getId()==R.id.normal_topbar_back){
      // The flag is sent only for a finished countdown, and the report flag is reset before the
      // activity closes.
      if(CountTimeUtils.getInstance().getCountdownDone()){
        sendFlagToServer("C");
        CountTimeUtils.getInstance().setReportSent(false);
      }
      finish();
    }
  }

  /**
   * Builds {"Flag": flag} and sends it under command "56"; any exception is only printed, so back
   * still finishes.
   */
  private void sendFlagToServer(String flag) {
    try {
      JSONObject msg = new JSONObject();
      msg.put("Flag", flag);
      OkSocketHelper.getInstance().sendMessage("56", msg.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  protected void onDestroy() {
    // Silent mode is cleared before super.onDestroy, so the singleton stops being silent once this
    // screen goes away.
    CountTimeUtils.getInstance().setSilent(false);

    super.onDestroy();
  }
}
