/*
 * Shows the user-center password edit page in a web view. Before loading, it writes the logged-in
 * account's codes and tokens as cookies for the current region's user-center host. In single-login
 * mode the web view is hidden and an empty notice is shown instead, but the cookies are still
 * written and the page still loads.
 */
package cn.fentalia.mainmodule.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.widget.ProgressWebview;

public class ChangePasswdFragment extends BaseFragment {

    private ProgressWebview webView;
    private TextView emptyText;
    private String userCenterHost;
    private   View emptyLayout;
    /**
     * The arguments bundle is empty, and the fragment reads nothing from it.
     */
    public static ChangePasswdFragment newInstance() {
        ChangePasswdFragment fragment = new ChangePasswdFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_change_passwd;
    }

    @Override
    public void setupView(View view) {
        webView = (ProgressWebview) findView(view, R.id.change_pwd_webview);
        emptyLayout=findView(view,R.id.lay);
        emptyText = (TextView) findView(view, R.id.empty_text);


    }

    @Override
    public void initViews() {
        // Only visibility and the notice text depend on the login mode; everything after this
        // branch runs in both cases.
        if (BaseApplication.isSingleLogin) {
            webView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("暂无账号");
        } else {
            webView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
           emptyText.setText("");
        }
        // This host is both the cookie url and the base of the loaded page, so the cookies and the
        // page share one host.
        userCenterHost = RegionInfo.getInstance().getCurrentRegion(getActivity()).getUser_center_host();
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true); // 设定支持cookie
        // Existing cookies are removed before the six name=value pairs below are written for the
        // host.
        cookieManager.removeSessionCookie(); // 移除
        cookieManager.removeAllCookie(); //删除所有的cookie
        cookieManager.setCookie(userCenterHost, "k12code=" + K12OkHttpUtils.getSchoolCode(getActivity())); //根据url，存储相关cookie
        CookieSyncManager.getInstance().sync(); //同步cookie
        cookieManager.setCookie(userCenterHost, "k12token=" + UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getRelationToken()); //根据url，存储相关cookie
        CookieSyncManager.getInstance().sync(); //同步cookie
        cookieManager.setCookie(userCenterHost, "k12version=v2"); //根据url，存储相关cookie
        CookieSyncManager.getInstance().sync(); //同步cookie
        cookieManager.setCookie(userCenterHost, "cloud_code=cloud"); //根据url，存储相关cookie
        CookieSyncManager.getInstance().sync(); //同步cookie
        cookieManager.setCookie(userCenterHost, "cloud_token=" + UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getSchoolToken()); //根据url，存储相关cookie
        CookieSyncManager.getInstance().sync(); //同步cookie

        cookieManager.setCookie(userCenterHost, "user_type=1"); //根据url，存储相关cookie
        CookieSyncManager.getInstance().sync(); //同步cookie
        // Loaded only after every cookie has been set and synced, so the request can carry them.
        webView.loadUrl(userCenterHost + "/mobile/mb_password/mb_password_edit");//加载url

    }
}
