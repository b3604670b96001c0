/*
 * Shows the help and feedback web page in a WebView, opened by a POST of the user's profile,
 * device and region details as a URL-encoded form. When the page asks for files, its callback is
 * stored on WebCameraHelper and a photo picker opens; the picked paths come back through that
 * callback as file URIs. Back navigation first steps through the web history and only then leaves
 * the screen, while the exit button finishes at once.
 */
package cn.fentalia.mainmodule.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.apkfuns.logutils.LogUtils;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;

import java.io.File;
import java.util.ArrayList;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.WebCameraHelper;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.ProgressWebview;

/**
 *  用户反馈 webview
 */
@Route(path = "/main/UserFeedbackActivity")
public class UserFeedbackActivity extends BaseActivity {
    private ProgressWebview webView;
    private IconTextView backButton;
    private IconTextView exitButton;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.comm_webview_activity;
    }

    @Override
    public void initViews() {
        webView = (ProgressWebview) findView(R.id.webview);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        exitButton = (IconTextView) findView(R.id.normal_topbar_exit);
    }

    @Override
    public void initData() {

        // The exit button finishes directly, skipping any web history that the back button would
        // step through.
        exitButton.setVisibility(View.VISIBLE);
        titleView.setText("帮助反馈");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript and DOM storage are turned on for the page. Wide viewport with overview mode
        // fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        if (!Utils.isTabletLayout(this)) {
            //phone
            webView.getSettings().setTextZoom(45);
        } else {
            //pad
            webView.getSettings().setTextZoom(90);
        }
        loadFeedbackPage();


        //文件上传回调
        webView.setOnFileChooser(new ProgressWebview.OnFileChooser() {
            @Override
            public void onFileChooser(ValueCallback<Uri[]> valueCallback) {
                // Stored on the shared WebCameraHelper, where onPhotos looks it up.
                WebCameraHelper.getInstance().multiFileCallback = valueCallback;
                openPhotoPicker();
            }
        });

    }

    private void openPhotoPicker() {
        PhotoPicker.with(this)
                .type("photo")
                .b(1)
                .maxCount(9)
                .videoEnabled(false)
                .shareEnabled(false)
                .c(false)
                .d(true)
                .saveDir(FileHelper.getInstance().getVideoDir().getAbsolutePath())
                .start(new OnResultListener() {
                    @Override
                    public void onPhotos(ArrayList<String> paths) {
                        try {
                            // A single-file callback takes precedence and receives only the first
                            // path, then is cleared so it is used only once. paths.get(0) on an
                            // empty list throws into the catch.
                            if (WebCameraHelper.getInstance().singleFileCallback != null) {
                                String sourcePath = paths.get(0);

                                Uri uri = Uri.fromFile(new File(sourcePath));

                                WebCameraHelper.getInstance().singleFileCallback.onReceiveValue(uri);
                                WebCameraHelper.getInstance().singleFileCallback = null;
                            } else if (WebCameraHelper.getInstance().multiFileCallback != null) {
                                // Each picked path becomes a file URI in the same order; for three
                                // photos, the page receives a three-element array.
                                Uri[] uris = new Uri[paths.size()];
                                for (int i = 0; i < paths.size(); i++) {
                                    String sourcePath = paths.get(i);
                                    Uri uri = Uri.fromFile(new File(sourcePath));
                                    uris[i] = uri;
                                }
                                // An empty pick is only logged, so the page's callback is not
                                // invoked.
                                if (uris.length > 0) {

                                    WebCameraHelper.getInstance().multiFileCallback.onReceiveValue(uris);

                                } else {
                                    LogUtils.w("sourcePath empty or not exists.");
                                }
                            }
                        } catch (Exception e) {
                            // Failures are printed and swallowed, and the page gets no reply.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 需要 以post 方式请求
     */
    private void loadFeedbackPage() {
        // Needs a logged-in account and user info. The form fields are nickname, avatar, openid,
        // clientInfo and imei, and the imei field carries the region and school text.
        String openId = UserInfoUtils.getInstance().getLoginedAccount(this).getKid();
        String nickName = UserInfoUtils.getInstance().getUserInfoModel(this).getName();
        String avatar = UserInfoUtils.getInstance().getUserInfoModel(this).getAvatar();

        String clientsInfo = "系统：" + ApkVersionUtils.getDeviceBrand() + " " + ApkVersionUtils.getDeviceModel() + " android" + ApkVersionUtils.getOsVersion() + " 版本：" + ApkVersionUtils.getVersionText(this);
        String cityInfo = "地区：" + RegionInfo.getInstance().getCurrentRegion(this).getRegionName() + " 学校：" + UserInfoUtils.getInstance().getUserInfoModel(this).getSchool_name();

        StringBuilder sb = new StringBuilder();
        sb.append("nickname=");
        // Uri.encode percent-encodes each value, so characters such as & or = inside a name or
        // school cannot split the form body.
        sb.append(Uri.encode(nickName));
        sb.append("&avatar=");
        // An empty or null avatar is replaced by a fixed placeholder URL, so the field is never
        // blank.
        sb.append(Uri.encode(TextUtils.isEmpty(avatar) ? "http://default.png" : avatar));
        sb.append("&openid=");
        sb.append(Uri.encode(openId));
        sb.append("&clientInfo=");
        sb.append(Uri.encode(clientsInfo));
        sb.append("&imei=");
        sb.append(Uri.encode(cityInfo));

        String postDate = "https://support.qq.com/product/YOUR_PRODUCT_ID";
        // The encoded body is plain ASCII, so getBytes gives the same bytes whatever the default
        // charset.
        webView.postUrl(postDate, sb.toString().getBytes());

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the page has history. Otherwise the default handling runs,
        // which leads to onBackPressed checking the same condition again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Also reached from the top-bar back button, which calls this method directly.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
