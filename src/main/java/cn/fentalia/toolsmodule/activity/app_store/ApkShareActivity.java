/*
 * Shows a two-tab list of downloadable apps, first from records cached in the local database and
 * then from the app-store server. loadApkList builds the tabs from the cached records if there are
 * any, then starts requestApkList. requestApkList fetches the server list off the main thread and
 * merges each remote entry into the cached record with the same app id. It then saves the merged
 * list and rebuilds the tabs and pager on the main thread. setupTabs must run before
 * setupViewPager, because the adapter reads the titles and fragments that setupTabs fills.
 */
package cn.fentalia.toolsmodule.activity.app_store;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.PathUtil;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.common.ApiUrl;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.apk.ApkVersionModel;
import fentalia.commonmodule.response.ApkListModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;

@Route(path = "/tools/ApkShareActivity")
public class ApkShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBackButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private K12ViewPagerAdapter pagerAdapter;
    /**
     * Database snapshot taken in loadApkList and searched by findApkByPriKey during the merge;
     * when it is null or empty, every remote entry becomes a new record.
     */
    private List<ApkVersionModel> apkVersions;
    private List<ApkVersionModel> cachedApks = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * tabTitles and fragments stay index-aligned: pager position i shows fragments.get(i) under
     * tabTitles.get(i).
     */
    private List<String> tabTitles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_apk_share_layout;
    }

    @Override
    public void initViews() {
        mBackButton = findView(R.id.normal_topbar_back);
        mBackButton.setOnClickListener(this);
        tabLayout = findView(R.id.tablayout);
        viewPager = findView(R.id.viewPager);


    }

    @Override
    public void initData() {
        loadApkList();
    }

    private void loadApkList() {
        // The query and the network request share this try block, so an exception from queryAll
        // also skips requestApkList.
        try {
            apkVersions = DbUtil.getApkDbService().queryAll();
            // With an empty cache nothing is shown until the server answers; if the request then
            // fails, the pager stays empty because the observer's onError does nothing.
            if (apkVersions != null && !apkVersions.isEmpty()) {
                setupTabs(apkVersions);
                setupViewPager();
            }
            requestApkList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestApkList() {
        Single.create(new SingleOnSubscribe<ApkListModel>() {
            @Override
            public void subscribe(final SingleEmitter<ApkListModel> e) throws Exception {
                // The request passes type 0; its callbacks finish the Single, success through
                // handleResponse and failure as an error carrying the server message.
                K12OkHttpUtils.newUrlRequest(ApiUrl.appStoreUrl + "v1/general/version_app_list")
                        .addParams("type", "0")
                        .build().execute(new NormalCallBack<BaseModel<ApkListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ApkListModel> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret fail) {
                        e.onError(new Throwable(fail.getMsg()));
                    }

                    public void handleResponse(BaseModel<ApkListModel> model) {
                        // The response counts as empty only when data is null or both the own list
                        // and the other list are null or empty; one non-empty list is enough to go
                        // on.
                        if (model.getData() == null || ((model.getData().getList() == null || model.getData().getList().size() == 0) && (model.getData().getOther_list() == null || model.getData().getOther_list().size() == 0))) {
                            e.onError(new Throwable("暂无数据"));
                            return;
                        }
                        e.onSuccess(model.getData());
                    }
                });
            }
        }).map(new Function<ApkListModel, List<ApkVersionModel>>() {
            @Override
            public List<ApkVersionModel> apply(ApkListModel apkListModel) throws Exception {
                return convertToVersions(apkListModel);
            }

            // Builds the result in server order, own apps first, then third-party apps, keying
            // each entry by its app id as a string. A cached record with the same key is reused
            // and changed in place, so fields the server does not send, such as local_path and
            // isUpdate, carry over. Example: a cached version_code 5 with remote number 7 takes
            // the newer-version branch, gets the remote fields and is reset to state 0 with
            // isUpdate false; with remote number 5 it falls through to the per-key checks.
            public List<ApkVersionModel> convertToVersions(ApkListModel apkListModel) {
                List<ApkVersionModel> result = new ArrayList<>();
                if (apkListModel.getList() != null && apkListModel.getList().size() != 0) {//组装自有应用数据
                    for (ApkListModel.ListBean listBean : apkListModel.getList()) {
                        ApkVersionModel temp = findApkByPriKey("" + listBean.getApp_id());
                        // A first-seen entry starts at state 0 with isUpdate false and an empty
                        // local path.
                        if (temp == null) {//如果本地没有数据， 添加一条新数据。
                            temp = new ApkVersionModel();
                            temp.setPriKey("" + listBean.getApp_id());
                            temp.setApk_name(listBean.getSub_type_name());
                            temp.setDownload_state(0);
                            temp.setIsUpdate(false);
                            temp.setVersion_code(listBean.getNumber());
                            temp.setVersion_name(listBean.getVersion());
                            temp.setLocal_path("");
                            temp.setTime(listBean.getTime());
                            temp.setSize(formatSize(listBean.getSize()));
                            temp.setUrl(listBean.getDownload());
                            temp.setDescription(listBean.getDescription());
                        } else if (temp.getVersion_code() < listBean.getNumber()) {//远程数据版本比较新
                            temp.setDownload_state(0);
                            temp.setVersion_name(listBean.getVersion());
                            temp.setVersion_code(listBean.getNumber());
                            temp.setTime(listBean.getTime());
                            temp.setUrl(listBean.getDownload());
                            temp.setDescription(listBean.getDescription());
                            temp.setSize(formatSize(listBean.getSize()));
                            temp.setIsUpdate(false);
                        } else if (temp.getPriKey().equals("14")) {//判断本地应用的版本
                            if (ApkVersionUtils.getVersionCode(ApkShareActivity.this) < temp.getVersion_code()) {//本地版本较旧
                                if (temp.getIsUpdate())
                                    temp.setDownload_state(2);
                                else
                                    temp.setDownload_state(0);
                            } else {//已经安装最新版本
                                temp.setDownload_state(1);
                            }
                        } else if (temp.getPriKey().equals("15")) {
                            if (temp.getIsUpdate())
                                temp.setDownload_state(4);
                            else
                                temp.setDownload_state(0);
                        } else if (temp.getPriKey().equals("16")) {
                            if (temp.getIsUpdate())
                                temp.setDownload_state(4);
                            else
                                temp.setDownload_state(0);
                        }
                        result.add(temp);
                    }
                }
                if (apkListModel.getOther_list() != null && apkListModel.getOther_list().size() != 0) {//组装第三方软件数据
                    for (ApkListModel.OtherListBean listBean : apkListModel.getOther_list()) {
                        ApkVersionModel temp = findApkByPriKey("" + listBean.getApp_id());
                        if (temp == null) {
                            temp = new ApkVersionModel();
                            temp.setPriKey("" + listBean.getApp_id());
                            temp.setApk_name(listBean.getSub_type_name());
                            temp.setDownload_state(0);
                            temp.setIsUpdate(false);
                            temp.setVersion_code(listBean.getNumber());
                            temp.setVersion_name(listBean.getVersion());
                            temp.setLocal_path("");
                            temp.setTime(listBean.getTime());
                            temp.setSize(formatSize(listBean.getSize()));
                            temp.setUrl(listBean.getDownload());
                            temp.setDescription(listBean.getDescription());
                        } else if (temp.getVersion_code() < listBean.getNumber()) {//新的第三方数据
                            temp.setVersion_name(listBean.getVersion());
                            temp.setVersion_code(listBean.getNumber());
                            temp.setTime(listBean.getTime());
                            temp.setUrl(listBean.getDownload());
                            temp.setSize(formatSize(listBean.getSize()));
                            temp.setDownload_state(0);
                            temp.setDescription(listBean.getDescription());
                            temp.setIsUpdate(false);
                        } else {
                            if (temp.getIsUpdate())
                                temp.setDownload_state(2);
                            else
                                temp.setDownload_state(0);
                        }
                        result.add(temp);
                    }
                }
                return result;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ApkVersionModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<ApkVersionModel> models) {
                        handleResult(models);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // Saving before the rebuild means the next launch's cached tabs show the
                    // merged states; the rebuild replaces any tabs that were built from the cache.
                    public void handleResult(List<ApkVersionModel> models) {
                        DbUtil.getApkDbService().saveOrUpdate(models);
                        setupTabs(models);
                        setupViewPager();
                    }
                });
    }


    /**
     * Widens the byte count to long for PathUtil.formatFileSize; if formatting throws, the size
     * shown is an empty string.
     */
    private String formatSize(int data) {
        long size = data;
        String fileSize = "";
        try {
            fileSize = PathUtil.formatFileSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }


    /**
     * Linear search over the cached snapshot that returns the first record whose key matches, as
     * the cached object itself. It returns null when the snapshot is null or empty or when no key
     * matches.
     */
    private ApkVersionModel findApkByPriKey(String key) {
        if (apkVersions != null && !apkVersions.isEmpty()) {
            for (ApkVersionModel i : apkVersions) {
                if (i.getPriKey().equals(key)) {
                    return i;
                }
            }
        }
        return null;
    }

    private void setupTabs(List<ApkVersionModel> apkVersions) {
        // Clearing first matters because this can run twice, once for the cache and once for the
        // server result; without it the titles and fragments would double.
        tabTitles.clear();
        fragments.clear();
        tabLayout.removeAllTabs();
        tabTitles.add("官方应用");
        tabTitles.add("第三方应用");

        for (String i : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(i));
        }
        // Both pages get the same full list; only the second argument, 1 or 2, tells them apart.
        fragments.add(ApkListFragment.newInstance(apkVersions, 1));
        fragments.add(ApkListFragment.newInstance(apkVersions, 2));
        CommUtils.adjustTabLayout(this, tabLayout);
    }


    private void setupViewPager() {
        // A new adapter is made on each call; getTitle, getPageCount and createFragment read the
        // shared lists each time they are called.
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
            public Fragment createFragment(int i) {
                return fragments.get(i);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The offscreen limit equals the page count (2 here), so both fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        tabLayout.removeAllTabs();
        super.onDestroy();
    }
}
