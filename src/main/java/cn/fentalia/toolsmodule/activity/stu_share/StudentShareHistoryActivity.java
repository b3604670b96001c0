/*
 * Shows past student shares in two tabs, whole-class and group, and starts new sharing sessions.
 * When connected, it sends command "47" on open. The "47" reply is parsed from JSON by Gson off
 * the main thread, then turned into tabs and fragments. setupTabs fills the fragments and
 * tabTitles lists, and the pager adapter reads them live. Starting a share sends flag 46 with 0
 * and opens StudentShareActivity for a result. RESULT_OK sets reload, so the next reply rebuilds
 * the tabs inside the existing pager instead of creating a new one.
 */
package cn.fentalia.toolsmodule.activity.stu_share;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.fentalia.toolsmodule.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrito.photovideopicker.utils.OnResultRequest;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 学生分享的历史界面
 */
public class StudentShareHistoryActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private K12ViewPagerAdapter pagerAdapter;
    /**
     * Set after a finished share session, so handleHistory refills the existing pager instead of
     * creating one.
     */
    private boolean reload;
    private IconTextView shareButton;
    /**
     * Read on demand by the pager adapter. setupTabs appends to these lists, so they must be
     * cleared before it runs again.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_student_share_history_layout;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        tabLayout = findView(R.id.tablayout);
        viewPager = findView(R.id.viewPager);
        shareButton = findView(R.id.normal_topbar_right);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        OkSocketHelper.getInstance().addReceiver(this);
        shareButton.setTextSize(16);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText("开始分享");
        // Without a connection, builds both tabs from a blank model so the screen still has its
        // pages.
        if (isConnected()) {
            requestHistory();
        } else {
            showToast(getString(R.string.not_connect_pc_tips));
            setupTabs(new ShareImageHistoryModel());
            setupViewPager();
        }
    }

    private void requestHistory() {
        // Hidden again when the "47" reply is handled or fails to parse.
        showLoading();
        OkSocketHelper.getInstance().sendCommand("47");
    }

    @Override
    public void onReceiveMessage(String flag, String message) {
        if ("47".equals(flag)) {
            parseHistory(message).subscribe(new SingleObserver<ShareImageHistoryModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ShareImageHistoryModel t) {
                    handleHistory(t);
                }

                public void handleHistory(ShareImageHistoryModel t) {
                    hideLoading();
                    // The reload path clears the lists and tabs first, because setupTabs appends
                    // and a second reply would otherwise leave four tabs. It then notifies the
                    // adapter that is already attached.
                    if (reload && pagerAdapter != null) {
                        fragments.clear();
                        tabTitles.clear();
                        tabLayout.removeAllTabs();
                        setupTabs(t);
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        setupTabs(t);
                        setupViewPager();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    showToast(e.getMessage());
                }
            });
        }
    }

    /**
     * Parses on the computation scheduler and delivers on the main thread. A parse exception goes
     * to onError and is shown as a toast.
     */
    private Single<ShareImageHistoryModel> parseHistory(final String json) {
        return Single.create(new SingleOnSubscribe<ShareImageHistoryModel>() {
            @Override
            public void subscribe(SingleEmitter<ShareImageHistoryModel> e) {
                try {
                    ShareImageHistoryModel t =
                            CommUtils.getGson()
                                    .fromJson(json, ShareImageHistoryModel.class);
                    e.onSuccess(t);
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 所有的tab都显示
     */
    private void setupTabs(ShareImageHistoryModel t) {
        // Tab titles are fixed; the model only feeds the fragments, which stay index-aligned with
        // the titles.
        tabTitles.add("全班分享");
        tabTitles.add("小组分享");
        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab()
                    .setText(tabTitle));
        }
        fragments.add(ShareHistoryFragment.newInstance(t, 1));
        // The group tab gets a deep copy, so the two fragments do not share one model object.
        fragments.add(ShareHistoryFragment.newInstance((ShareImageHistoryModel) t.deepCopt(), 2));
        CommUtils.adjustTabLayout(this, tabLayout);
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
        // Keeps every page alive off-screen, so switching tabs does not recreate the fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void onDestroy() {
        fragments.clear();
        tabLayout.removeAllTabs();
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_right) {
            if (isConnected()) {
                // If the start command throws, the error is printed, and finally still opens the
                // share screen.
                try {
                    SocketJsonUtils.sendFlag46(0);//发送开始分享
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    Intent intent = new Intent(this, StudentShareActivity.class);
                    new OnResultRequest(this).startForResult(intent, new OnResultRequest.Callback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent intent) {
                            // Only RESULT_OK reloads. Any other result, such as backing out with
                            // nothing received, leaves the current history in place.
                            if (resultCode == RESULT_OK) {
                                reload = true;
                                requestHistory();
                            }
                        }
                    });
                }
            } else {
                showToast(getString(R.string.not_connect_pc_tips));
            }
        }
    }
}
