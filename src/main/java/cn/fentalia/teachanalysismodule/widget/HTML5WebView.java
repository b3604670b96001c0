/*
 * Shows a web page inside a WebView and connects it to the app in both directions. The view reads
 * its start URL and its progress-bar options from XML attributes, builds a top progress bar, and
 * configures the WebView settings. It installs a page client and a chrome client and exposes
 * JavaScriptMethods to page scripts under the name "android". Then it loads the URL. The chrome
 * client moves full-screen video into a container in the wrapper layout and drives the progress
 * bar. Page scripts call the bridge methods, and most of them post to handler before forwarding to
 * javaScriptCallBack.
 */
package cn.fentalia.teachanalysismodule.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.widget.IJavaScriptCallBack;

import me.jessyan.autosize.AutoSize;

/**
 * HTML5WebView 继承自 WebView
 */
public class HTML5WebView extends WebView {

    /**
     * Match-parent params used to put the inflated screen into rootLayout; being static, one
     * instance serves every HTML5WebView.
     */
    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Name under which JavaScriptMethods is exposed, so a page script calls for example
     * android.viewComplete(0).
     */
    private String jsInterfaceName = "android";
    /**
     * Prefix runJavascript uses before KitKat, where script is run by loading it as a
     * "javascript:" URL.
     */
    private String javascriptPrefix = "javascript:";

    private Context context;
    private MyWebChromeClient chromeClient;

    private FrameLayout rootLayout;
    private FrameLayout customScreen;
    private FrameLayout mainContent;
    private FrameLayout fullScreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    //加载进度条
    private ProgressBar progressBar;
    //地址
    private String srcUrl;
    //是否需要js方法
    private boolean needScript;
    //是否显示进度条
    private boolean showProgressBar;
    //加载完成后是否保留进度条
    private boolean sleepProgressBar;
    /**
     * Bound to the looper of the thread that constructs the view, so runnables posted from bridge
     * methods run on that thread rather than on the WebView's bridge thread.
     */
    private Handler handler = new Handler();
    /**
     * Receives every page event forwarded by JavaScriptMethods; each forward checks it for null,
     * so events that arrive before it is set are dropped.
     */
    public IJavaScriptCallBack javaScriptCallBack;

    public void setJavaScriptCallBack(IJavaScriptCallBack javaScriptCallBack) {
        this.javaScriptCallBack = javaScriptCallBack;
    }

    //供java代码，提交js代码
    public void runJavascript(String js){

        // Before KitKat the script is loaded as a "javascript:" URL; from KitKat on
        // evaluateJavascript runs it with no result callback, so no value comes back either way.
        // Any exception is printed and swallowed.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.loadUrl(new StringBuffer(javascriptPrefix).append(js)
                        .toString());
            } else {
                this.evaluateJavascript(js, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public HTML5WebView(Context context) {
        this(context, null);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // srcUrl stays null when the attribute is absent; the script flag defaults to false,
        // showing the bar to true, and keeping it after load to false. The array is recycled
        // before any view is built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                .AnalysisWebView);
        srcUrl = typedArray.getString(R.styleable.AnalysisWebView_srcUrl);
        needScript = typedArray.getBoolean(R.styleable.AnalysisWebView_isNeedScript, false);
        showProgressBar = typedArray.getBoolean(R.styleable.AnalysisWebView_isShowProgressBar,
                true);
        sleepProgressBar = typedArray.getBoolean(R.styleable.AnalysisWebView_sleepProgressBar,
                false);
        typedArray.recycle();

        // initProgressBar has to follow the attribute reads because it checks showProgressBar. It
        // has to precede initViews because initViews starts loading srcUrl, and the resulting
        // progress callbacks use the bar.
        initProgressBar(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        // rootLayout wraps the inflated custom_screen layout; fullScreenContainer, found inside
        // it, later holds full-screen video views.
        rootLayout = new FrameLayout(context);

        customScreen = (FrameLayout) LayoutInflater.from(this.context).inflate(
                cn.fentalia.teachanalysismodule.R.layout.custom_screen, null);
        mainContent = (FrameLayout) customScreen.findViewById(
                cn.fentalia.teachanalysismodule.R.id.main_content);
        fullScreenContainer = (FrameLayout) customScreen.findViewById(
                cn.fentalia.teachanalysismodule.R.id.fullscreen_custom_content);

        rootLayout.addView(customScreen, fullScreenParams);

        if (Build.VERSION.SDK_INT >= 26) {
            getSettings().setSafeBrowsingEnabled(false);
        }
        chromeClient = new MyWebChromeClient();
        setWebChromeClient(chromeClient);
        setWebViewClient(new MyWebViewClient());

        // Pages are fitted to the screen width with a wide viewport and overview mode. JavaScript
        // and DOM storage are enabled and the cache is bypassed, so every load goes to the
        // network.
        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // The bridge and both clients are in place before loadUrl, so the first page can already
        // use them.
        addJavascriptInterface(new JavaScriptMethods(), jsInterfaceName);


        loadUrl(srcUrl);
    }

    //进度条初始化
    private void initProgressBar(Context context) {
        // A horizontal bar 10 px high and as wide as the view, placed at (0,0) through
        // AbsoluteLayout params. It is always created, because the chrome client and the bridge
        // reference it, but it becomes a child only when showProgressBar is true.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, 10, 0, 0);
        progressBar.setLayoutParams(layoutParams);

        Drawable drawable = context.getResources().getDrawable(R.drawable.comm_webview_bar_color);
        progressBar.setProgressDrawable(drawable);
        if (showProgressBar) {
            addView(progressBar);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of a WebView scroll with the content, so the bar is moved to the new scroll
        // offset to stay at the top of the visible area; scrolling to (0, 500) puts it at y 500.
        if (showProgressBar) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar
                    .getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressBar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // Re-applies AutoSize's global density conversion each time the over-scroll mode is set;
        // getContext() must be an Activity or the cast throws ClassCastException.
        AutoSize.autoConvertDensityOfGlobal((Activity) getContext());
    }

    /**
     * Returns the wrapper layout, not this view; it holds the screen that contains the full-screen
     * video container.
     */
    public FrameLayout getLayout() {
        return rootLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back goes back in page history only when no full-screen view is showing and there is
        // history, and the event is then consumed; every other key, and back in other cases, gets
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && customView == null && canGoBack()) {
            goBack();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Handles full-screen video swapping, the cached video poster and loading view, progress
     * updates, geolocation prompts and console logging.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private Bitmap defaultVideoPoster;
        private View loadingProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The WebView is hidden while a custom view is shown; if one is already showing, the
            // new one is refused at once through its own callback.
            HTML5WebView.this.setVisibility(View.GONE);

            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                fullScreenContainer.addView(view);
                customView = view;
                customViewCallback = callback;
                fullScreenContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            // customView is cleared so onKeyDown resumes history navigation, WebView is told the
            // view is gone, and only then is this view shown again.
            if (customView != null) {
                customView.setVisibility(View.GONE);
                fullScreenContainer.removeView(customView);
                customView = null;
                fullScreenContainer.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();

                HTML5WebView.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decoded on first request and reused afterwards.
            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(HTML5WebView.this.getResources
                        (), cn.fentalia.teachanalysismodule.R.mipmap.default_video_poster);
            }
            return defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused afterwards.
            if (loadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(HTML5WebView.this.context);
                loadingProgressView = inflater.inflate(
                        cn.fentalia.teachanalysismodule.R.layout.video_loading_progress, null);
            }
            return loadingProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar hides unless sleepProgressBar keeps it, in which case onAnalysisClick
            // hides it later. Below 100 the bar reappears if enabled and takes the value; for
            // example 40 shows the bar at 40, then 100 hides it.
            if (newProgress == 100) {
                if (!sleepProgressBar) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                if (progressBar.getVisibility() == View.GONE && showProgressBar) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // The prompt is handed to the static helper of the common module's own HTML5WebView
            // class, a different class with the same simple name.
            fentalia.commonmodule.widget.HTML5WebView.askGeolocation(context, origin, callback);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The message is logged with its line and source, and true is returned so WebView
            // treats it as handled.
            Logger.log("webview_log  "+consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return true;
        }

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Every navigation is loaded in this same view, and true is returned so it is not handed
         * to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A load that hits a certificate error is cancelled and does not continue.
            handler.cancel();
        }


    }

    /**
     * Page scripts call these methods on WebView's bridge thread. All of them except viewCapture
     * post to handler before calling javaScriptCallBack; viewCapture calls it directly on the
     * bridge thread.
     */
    public class JavaScriptMethods {

        @JavascriptInterface
        public void viewCapture(String[] capturePicUrls) {//截图
            if (javaScriptCallBack != null) {
                javaScriptCallBack.onCapture(capturePicUrls);
            }
        }
        /**
         * 保存成功
         * @param num  0:成功  其他:失败
         */
        @JavascriptInterface
        public void viewComplete(final int num) {//截图保存成功
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        // 0 maps to onCompleteSuccess, and any other value, such as 1 or -1, maps
                        // to onCompleteFailed.
                        if (num == 0) {
                            javaScriptCallBack.onCompleteSuccess();
                        } else {
                            javaScriptCallBack.onCompleteFailed();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete(final String param) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onLoadData(param);
                    }
                }
            });
        }
        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        // When sleepProgressBar kept the bar after loading, this click is what
                        // hides it, and only when a callback is set.
                        if (sleepProgressBar) {
                            progressBar.setVisibility(View.GONE);
                        }
                        javaScriptCallBack.onAnalysisClick();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStudentItemClick(final String studentId) {
           handler.post(new Runnable() {
               @Override
               public void run() {
                   if(javaScriptCallBack != null){
                       javaScriptCallBack.onImageSelected(studentId);
                   }
               }
           });
        }

        @JavascriptInterface
        public void onStartAnswerClick(final String questionId){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null){
                        javaScriptCallBack.onPicked(questionId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onReturnAnswerClick(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null){
                        javaScriptCallBack.onReset();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTiMuItemClick(final String datiId, final String timuId){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null){

                        // Both ids are logged before being forwarded unchanged.
                        Logger.log("dati_id:"+ datiId+",timu_id:"+ timuId);
                        javaScriptCallBack.onImagePair(datiId,timuId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectPicClick(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null){
                        javaScriptCallBack.onSelectPic();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onGetQuestioncardData(final String  data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onQuestionCardData(data);
                    }
                }
            });
        }
        @JavascriptInterface
        public void onGetPageAndCount(final String cur,final String count ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        // Page number and count are passed on as the strings the page sent,
                        // without parsing.
                        javaScriptCallBack.onPageAndCount(cur,count);
                    }
                }
            });
        }
        @JavascriptInterface
        public void onReturnHeight() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onPageChanged();
                    }
                }
            });
        }
        @JavascriptInterface
        public void onImageClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onCancel();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onKeGuanClick(final int [] param) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        // The page's int array is forwarded as is, with no length check.
                        javaScriptCallBack.onSizes(param);
                    }
                }
            });
        }
        @JavascriptInterface
        public void onZhuGuanClick(final int [] param) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        javaScriptCallBack.onImageSizes(param);
                    }
                }
            });
        }

    }

}
