/*
 * Shows one web page in a full-screen web view reached through the router path below. The url and
 * title come from the launching intent, and loading starts as soon as listeners are set up. The
 * back key and back button step through the page history before closing the screen, and the web
 * view is destroyed with the activity.
 */
package cn.fentalia.mainmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.ProgressWebview;

@Route(path = "/main/WebViewActivity")
public class WebViewActivity extends BaseActivity {

    private ProgressWebview webView;
    /**
     * Both are filled from intent extras and may be null; url is rewritten in place when a scheme
     * prefix is added.
     */
    protected String url;
    protected String title;
    private IconTextView backButton;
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
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // Reading must come first, since loadWebPage works from the url field this call fills.
        readIntentExtras();
        loadWebPage();

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        Logger.log("webview activity url = " + url + " titleStr = " + title);
    }


    private void loadWebPage() {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(new ProgressWebview.OnWebViewTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    // A title passed in the intent wins over the page's own title.
                    if(TextUtils.isEmpty(WebViewActivity.this.title)){
                        titleView.setText(title);
                    }else {
                        titleView.setText(WebViewActivity.this.title);
                    }
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while the page has history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }


}
