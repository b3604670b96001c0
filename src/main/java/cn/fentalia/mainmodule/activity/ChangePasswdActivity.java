/*
 * Opens the user-center password edit page in a web view, signed in through cookies. initData
 * reads the current region's user-center host and clears every existing cookie. It then sets the
 * school code, both account tokens and several fixed flags as cookies on that host, syncs them,
 * and finally loads the page.
 */
package cn.fentalia.mainmodule.activity;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.ProgressWebview;

@Route(path = "/main/ChangePasswdActivity")
public class ChangePasswdActivity extends BaseActivity {
    private ProgressWebview webView;
    private IconTextView backButton;
    private TextView titleView;
    private String userCenterHost;
    @Override
    public int getLayoutId() {
        return R.layout.main_activity_change_passwd;
    }

    @Override
    public void initView() {
        webView = findView(R.id.change_pwd_webview);
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        //修改密码
        titleView.setText("修改密码");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userCenterHost = RegionInfo.getInstance().getCurrentRegion(this)
                .getUser_center_host();
        //设置Cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clearing session and stored cookies first means the page only receives the cookies set
        // below, not those left by an earlier account.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        // Each setCookie call adds one name=value pair for the host. The two tokens come from the
        // logged-in account.
        cookieManager.setCookie(userCenterHost,
                "k12code=" + K12OkHttpUtils.getSchoolCode(this));
        cookieManager.setCookie(userCenterHost,
                "k12token=" + UserInfoUtils.getInstance().getLoginedAccount(this).getRelationToken());
        cookieManager.setCookie(userCenterHost, "k12version=v2");
        cookieManager.setCookie(userCenterHost, "cloud_code=cloud");
        cookieManager.setCookie(userCenterHost, "cloud_token=" +  UserInfoUtils.getInstance().getLoginedAccount(this).getSchoolToken());
        cookieManager.setCookie(userCenterHost, "user_type=1");
        // The sync comes before loadUrl so that the first request to the host already carries the
        // new cookies.
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(userCenterHost + "/mobile/mb_password/mb_password_edit");
    }
}
