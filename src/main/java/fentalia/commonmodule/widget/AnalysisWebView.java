/*
 * Hosts a web page, draws a thin horizontal progress bar over it and, when enabled, exposes Java
 * callbacks to the page's JavaScript. The constructor reads the XML attributes first, then builds
 * the progress bar, then configures and loads the page, so both steps see those attribute values.
 * Page events travel from JavaScript through the nested JavaScriptMethods object. Most are posted
 * onto the handler's thread and end at whichever IJavaScriptCallBack was last set. Java talks back
 * to the page through evaluateScript, and release tears the view down, so it has to be the last
 * call made on it.
 */
package fentalia.commonmodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.Logger;

public class AnalysisWebView extends WebView {
    private ProgressBar progressBar;
    /**
     * Built during field initialization, so it binds to the looper of the thread that constructs
     * the view; bridge methods post onto it to get their callbacks off the JavaScript bridge
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Receiver of page events; while it is null every bridge method does nothing.
     */
    public IJavaScriptCallBack callBack;
    private Context context;
    private String srcUrl;
    /**
     * Only read at construction and in release, so changing it later neither adds nor removes the
     * interface.
     */
    private boolean needScript; //是否需要js交互接口
    /**
     * Decides whether the bar is added as a child at all, whether onProgressChanged may show it
     * again and whether onScrollChanged moves it.
     */
    private boolean showProgressBar; //是否显示进度条
    /**
     * When true, the bar stays after progress reaches 100 and is hidden only when the page calls
     * onAnalysisClick.
     */
    private boolean sleepProgressBar; //进度条加载完成后是否保持显示
    /**
     * Name under which the bridge object appears as a global in page scripts; release removes it
     * under the same name.
     */
    private String interfaceName = "android";
    /**
     * Used only on platforms older than KitKat, where scripts are run by loading a URL.
     */
    private String jsPrefix = "javascript:";

    public AnalysisWebView(Context context) {
        this(context, null);
    }

    public AnalysisWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // All attribute reads must come before initProgressBar and initWebView, which depend on
        // showProgressBar, needScript and srcUrl; after recycle the array must not be read again.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnalysisWebView);
        srcUrl = array.getString(R.styleable.AnalysisWebView_srcUrl);
        needScript = array.getBoolean(R.styleable.AnalysisWebView_isNeedScript, false);
        showProgressBar = array.getBoolean(R.styleable.AnalysisWebView_isShowProgressBar, true);
        sleepProgressBar = array.getBoolean(R.styleable.AnalysisWebView_sleepProgressBar, false);
        array.recycle();

        // The bar is created before loading starts in initWebView, so progress callbacks find
        // progressBar already set.
        initProgressBar(context);
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        //清除缓存重新加载
        this.clearCache(true);

        //清除历史记录
        this.clearHistory();

        //设置Web客户端
        this.setWebChromeClient(new MyWebChromeClient());
        // The view client keeps link navigation inside this view and cancels loads on certificate
        // errors; the chrome client drives the progress bar and console logging.
        this.setWebViewClient(new MyWebViewClient());

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setDatabaseEnabled(true);
        this.getSettings().setAppCacheEnabled(false);
        this.getSettings().setSavePassword(true);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setBlockNetworkImage(false);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true); //缩放图片
        // Together with clearCache above, this makes each load come from the network instead of
        // the cache.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.getSettings().setLoadsImagesAutomatically(true); //支持的自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }

        // The bridge is registered before loadUrl so the page's scripts can reach it from the
        // first load.
        if (needScript) {
            this.addJavascriptInterface(new JavaScriptMethods(), interfaceName);
        }

        //加载html页面
        this.loadUrl(srcUrl);
    }

    /**
     * The bar is created even when it is not shown, so progress callbacks can touch it without
     * null checks; the AbsoluteLayout params place it full width and 10 px high at 0,0, and
     * onScrollChanged later moves it.
     */
    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(
                android.widget.AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0);
        progressBar.setLayoutParams(lp);
        Drawable drawable = context.getResources().getDrawable(R.drawable.comm_webview_bar_color);
        progressBar.setProgressDrawable(drawable);
        if (showProgressBar) {
            addView(progressBar);
        }
    }

    /**
     * Below KitKat the script is loaded as a URL (for example "show()" becomes
     * "javascript:show()"); from KitKat on it goes through evaluateJavascript with no result
     * callback; any exception is only printed, so callers get no failure signal.
     */
    public void evaluateScript(String script) {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                this.loadUrl(new StringBuffer(jsPrefix).append(script).toString());
            } else {
                evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置js回调
    public void setJavaScriptCallBack(IJavaScriptCallBack callBack) {
        // Each posted runnable reads this field when it runs, so a new callback also receives
        // events that were queued before the change.
        this.callBack = callBack;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page follows is loaded again in this same view, and returning true
            // tells the WebView the navigation was handled here, so no other app is opened.
            Logger.log("shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error instead of proceeding.
            handler.cancel();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides unless sleepProgressBar keeps it; below 100 a bar hidden by an
            // earlier load is shown again, but only if showProgressBar allows it.
            if (newProgress == 100) {
                if (!sleepProgressBar) {
                    progressBar.setVisibility(GONE);
                }
            } else {
                if (progressBar.getVisibility() == GONE && showProgressBar)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        //获取网页title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.log("webview_log  " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            // Returning true marks the console message as handled once it has been logged.
            return true;
        }
    }

    /**
     * js回调java方法
     */
    public class JavaScriptMethods {

        /**
         * Unlike the other bridge methods, this one calls the callback directly on the thread the
         * JavaScript bridge uses, without going through handler.
         */
        @JavascriptInterface
        public void viewCapture(String[] path) {
            if (callBack != null) {
                callBack.onCapture(path);
            }
        }

        @JavascriptInterface
        public void viewComplete(final int status) {
            // JavascriptInterface methods run on a background thread, so the callback is posted to
            // the handler's thread. A status of 0 reports success, and any other value, such as 1
            // or -1, reports failure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        if (status == 0) {
                            callBack.onCompleteSuccess();
                        } else {
                            callBack.onCompleteFailed();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onLoadComplete();
                }
            });
        }

        /**
         * The page selects this overload by passing one argument instead of none; the data is
         * forwarded unchanged.
         */
        @JavascriptInterface
        public void jsLoadComplete(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onLoadData(data);
                }
            });
        }

        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        // With sleepProgressBar the bar survived progress 100, and this click is
                        // what hides it, but only while a callback is set.
                        if (sleepProgressBar) {
                            progressBar.setVisibility(GONE);
                        }
                        callBack.onAnalysisClick();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStudentItemClick(final String imageid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onImageSelected(imageid);
                }
            });
        }

        @JavascriptInterface
        public void onStartAnswerClick(final String imageidlist) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onPicked(imageidlist);
                }
            });
        }

        @JavascriptInterface
        public void onReturnAnswerClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onReset();
                }
            });
        }

        @JavascriptInterface
        public void onTiMuItemClick(final String dati_id, final String timu_id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        // Both ids are logged before they are passed on as a pair.
                        Logger.log("dati_id:" + dati_id + ",timu_id:" + timu_id);
                        callBack.onImagePair(dati_id, timu_id);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectPicClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onSelectPic();
                }
            });
        }

        //获取题卡信息
        @JavascriptInterface
        public void onGetQuestioncardData(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onQuestionCardData(data);
                }
            });
        }

        /**
         * The page selects this overload by passing two arguments; the callback then receives the
         * list and the id as a pair instead of single card data.
         */
        @JavascriptInterface
        public void onGetQuestioncardData(final String dati_list, final String timu_id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null)
                        callBack.onQuestionCardDataPair(dati_list, timu_id);
                }
            });
        }
    }

    /**
     * 会销毁webView -- 再次加载不会缓存
     */
    public void release() {
        if (this != null) {
            // The order matters: the bridge is removed and the page is blanked before history,
            // cookies and cache are cleared, and destroy comes last because the view is unusable
            // afterwards.
            if (this.needScript)
                this.removeJavascriptInterface(interfaceName);
            // Loading an empty document replaces the current page, so nothing keeps running while
            // the rest of the teardown happens.
            this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.clearHistory();
            // CookieSyncManager.getInstance requires createInstance to have been called first;
            // sync then writes the cookie removal to storage.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            this.setWebChromeClient(null);
            this.getSettings().setJavaScriptEnabled(false);
            this.clearCache(true);
            // The view leaves its parent before destroy, which is meant to be called on a WebView
            // that is no longer in the view hierarchy.
            if (this.getParent() instanceof ViewGroup)
                ((ViewGroup) this.getParent()).removeView(this);

            this.destroy();
        }
        if (handler != null) {
            // Drops bridge callbacks still queued, so none of them reaches the callback after the
            // view is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of the WebView scroll with its content, so moving the bar to the scroll offset
        // keeps it at the top of the visible area; for example, scrolled to y 800 the bar sits at
        // y 800.
        if (showProgressBar) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressBar.setLayoutParams(lp);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
