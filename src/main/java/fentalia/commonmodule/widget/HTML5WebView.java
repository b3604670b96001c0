/*
 * A WebView that reads its start URL and progress-bar flags from XML attributes, loads that URL
 * while it is being constructed, and passes page JavaScript calls on to a caller-supplied
 * IJavaScriptCallBack. Page scripts reach the JavaScriptMethods object, which is registered under
 * the name held in jsInterfaceName, and most of its methods repost to a Handler before calling the
 * callback. MyWebChromeClient drives a thin progress bar that is a child of the web view and that
 * onScrollChanged keeps at the scroll origin. It also swaps the web view for a full-screen custom
 * view inside the inflated container returned by getLayout. The context must be an Activity,
 * because it is cast to one for inflation and for setting the title.
 */
package fentalia.commonmodule.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class HTML5WebView extends WebView {

	/**
	 * Outer frame that wraps the inflated custom_screen layout; callers get it from getLayout and
	 * place it in their own hierarchy.
	 */
	private FrameLayout rootLayout;
	private FrameLayout mainContent;
	private FrameLayout customScreen;
	/**
	 * Holds the view passed to onShowCustomView and is made visible only while that view is shown.
	 */
	private FrameLayout fullscreenContainer;
	/**
	 * Non-null exactly while a full-screen custom view is shown; while it is set, a second show
	 * request is refused and the back key skips history navigation.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private MyWebChromeClient chromeClient;
    /**
     * May be null; every bridge method checks it first, so page calls are dropped until
     * setJavaScriptCallBack supplies one.
     */
    public IJavaScriptCallBack javaScriptCallBack;
    private String srcUrl;
    private boolean needScript;
    /**
     * Defaults to true; when false the bar is never added as a child or moved on scroll, and
     * onProgressChanged never makes it visible.
     */
    private boolean showProgressBar;
    /**
     * When true, reaching 100 percent leaves the bar showing; it is hidden instead when the page
     * calls onAnalysisClick and a callback is set.
     */
    private boolean sleepProgressBar;
    /**
     * Scripts call the bridge through this global name, e.g. window.android.jsLoadComplete().
     */
    private String jsInterfaceName = "android";
    /**
     * Bound to the thread that constructs the view, normally the UI thread; bridge calls arrive on
     * a WebView thread and are posted here before they touch views or the callback.
     */
    private Handler handler = new Handler();
    private Context context;
    private ProgressBar progressBar;
    /**
     * Prepended to scripts only on the pre-KitKat path of executeJavascript.
     */
    private String jsPrefix = "javascript:";
    
    /**
     * One shared params instance, used here only to fill rootLayout with the inflated screen.
     */
    static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    
    public HTML5WebView(Context context) {
        this(context, null);
    }
 
    public HTML5WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    /**
     * Reads the four attributes first, then builds progressBar before initView, because initView
     * installs the chrome client whose onProgressChanged dereferences progressBar and then starts
     * loading. A missing srcUrl attribute leaves srcUrl null.
     */
    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalysisWebView);
        srcUrl = a.getString(R.styleable.AnalysisWebView_srcUrl);
        needScript = a.getBoolean(R.styleable.AnalysisWebView_isNeedScript, false);
        showProgressBar = a.getBoolean(R.styleable.AnalysisWebView_isShowProgressBar, true);
        sleepProgressBar = a.getBoolean(R.styleable.AnalysisWebView_sleepProgressBar, false);
        // Recycled after all four values are read; the TypedArray must not be touched afterwards.
        a.recycle();
        initProgressBar(context);
        initView(context);
    }

    /**
     * Builds a horizontal bar 10 pixels tall at position 0,0, spanning the width. It uses
     * AbsoluteLayout params because WebView lays out its children as an AbsoluteLayout, and
     * onScrollChanged casts back to that type.
     */
    private void initProgressBar(Context context){
        progressBar =  new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 10, 0, 0));
        Drawable draw = context.getResources().getDrawable(R.drawable.comm_webview_bar_color);
        progressBar.setProgressDrawable(draw);
        if(showProgressBar) {
            addView(progressBar);
        }
    }

    private void initView(Context context) {
        this.context = context;
        // Throws ClassCastException if the view is created with a non-Activity context.
        Activity activity = (Activity) this.context;
        rootLayout = new FrameLayout(context);
        // Layout for the main content
        customScreen = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.custom_screen, null);

        // Both frames come from inside the inflated screen, so they share rootLayout's hierarchy.
        mainContent = (FrameLayout) customScreen.findViewById(R.id.main_content);
        fullscreenContainer = (FrameLayout) customScreen.findViewById(R.id.fullscreen_custom_content);

        rootLayout.addView(customScreen, matchParentParams);
 
        // Create a new MyWebChromeClient instance and associate this with the webView
        chromeClient = new MyWebChromeClient();
        // Kept in a field as well as installed, so one client instance owns the custom-view and
        // poster state.
        setWebChromeClient(chromeClient);
 
        // Set a new WebViewClient, overriding the methods
        setWebViewClient(new MyWebViewClient());
 
        // The settings enable JavaScript, DOM storage and geolocation and turn caching off, so
        // each load goes to the network rather than the cache.
        WebSettings webSettings = getSettings();
        webSettings.setBuiltInZoomControls(true);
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

        if (Build.VERSION.SDK_INT >= 19) {
        }

        // 绑定Javascript与Android之间的接口交互
        addJavascriptInterface(new JavaScriptMethods(), jsInterfaceName);

        // 加载URL
        loadUrl(srcUrl);
    }
    /**
     * Reloads the srcUrl attribute value, the same URL that was loaded during construction; if it
     * is null, the same null is passed to loadUrl.
     */
    public void loadSrcUrl(){
        loadUrl(srcUrl);
    }

    /**
     * evaluateJavascript only exists from API 19, so older devices run the script by loading a
     * "javascript:" URL. On newer devices the result is discarded because no callback is passed.
     * Any exception is printed and swallowed.
     */
    public void executeJavascript(String script) {
        try{
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                StringBuffer buffer = new StringBuffer(jsPrefix);
                buffer.append(script);
                loadUrl(buffer.toString());
            }else {
                evaluateJavascript(script, null);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Replaces any earlier callback; bridge calls already posted see the new one when they run.
     */
    public void setJavaScriptCallBack(IJavaScriptCallBack callBack) {
        this.javaScriptCallBack = callBack;
    }

    /**
     * Only methods annotated with JavascriptInterface can be called from the page on API 17 and
     * later. Each method here except viewCapture posts its work to handler, so the callback runs
     * on the handler's thread.
     */
    public class JavaScriptMethods {
        /**
         * Calls the callback directly on the bridge thread, unlike the other methods, so an
         * override must not touch views.
         */
        @JavascriptInterface
        public void viewCapture(String[] str) {
            if(javaScriptCallBack != null)
                javaScriptCallBack.onCapture(str);
        }

        @JavascriptInterface
        public void viewComplete(final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallBack != null) {
                        // A status of 0 reports failure and any other value reports success, e.g.
                        // 1 or -1 both call onCompleteSuccess.
                        if(status == 0)
                            javaScriptCallBack.onCompleteFailed();
                        else
                            javaScriptCallBack.onCompleteSuccess();
                    }
                }
            });
        }

        /**
         * The overload without arguments maps to onLoadComplete; the one-string overload below
         * maps to onLoadData instead.
         */
        @JavascriptInterface
        public void jsLoadComplete(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onLoadComplete();
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete(final String data){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onLoadData(data);
                }
            });
        }

        /**
         * With sleepProgressBar set, this is the only place that hides the bar once loading has
         * finished.
         */
        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null) {
                        if(sleepProgressBar)
                            progressBar.setVisibility(GONE);
                        javaScriptCallBack.onAnalysisClick();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectPicClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onSelectPic();
                }
            });
        }

        @JavascriptInterface
        public void onSelectNumPicClick(final int num) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onSelectNumPic(num);
                }
            });
        }

        /**
         * The one-argument form goes to onQuestionCardData and the two-argument form to
         * onQuestionCardDataPair, so the page chooses the callback by how many arguments it
         * passes.
         */
        @JavascriptInterface
        public void onGetQuestioncardData(final String str) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onQuestionCardData(str);
                }
            });
        }

        @JavascriptInterface
        public void onGetQuestioncardData(final String str, final String answer) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onQuestionCardDataPair(str, answer);
                }
            });
        }

        /**
         * Page and count arrive as strings and are passed on unparsed.
         */
        @JavascriptInterface
        public void onGetPageAndCount(final String page, final String count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(javaScriptCallBack != null)
                        javaScriptCallBack.onPageAndCount(page, count);
                }
            });
        }
    }


    /**
     * Returning true after view.loadUrl keeps every clicked link inside this web view instead of
     * handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
        		SslError error) {
            // Cancelling makes a page with any certificate error stop loading rather than
            // continue.
            handler.cancel();
        }
    }

    /** 网页请求定位时先问用户，允许才授予 */
    public static void askGeolocation(Context context, final String origin, final GeolocationPermissions.Callback callback) {
        // Each outcome calls callback once: OK grants, while Cancel or dismissing the dialog
        // denies. The false third argument means the choice is not retained, so the origin is
        // asked again next time.
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息，是否允许？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    /**
     * Handles full-screen custom views, video placeholders, the page title, progress, geolocation
     * prompts and console messages for this web view.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private Bitmap  defaultVideoPoster;
        private View    videoLoadingProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            HTML5WebView.this.setVisibility(View.GONE);

            // If a view already exists then immediately terminate the new one
            if (customView != null) {
                // Refuses the new view by reporting it hidden at once, so only one custom view is
                // attached at a time.
                callback.onCustomViewHidden();
                return;
            }

            // Add the video view to the view hierarchy
            fullscreenContainer.addView(view);
            // Both are kept so onHideCustomView can remove the view and notify the same callback.
            customView = view;
            customViewCallback = callback;

            fullscreenContainer.setVisibility(VISIBLE);
        }

        @Override
        public void onHideCustomView() {

            // Nothing is shown, so repeated hide requests do nothing.
            if (customView == null)
                return;

            // Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            // Notifies the WebView that the custom view is gone after customView is cleared, so a
            // show request that follows it is accepted.
            customViewCallback.onCustomViewHidden();

            HTML5WebView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decoded once on first request and reused for later videos.
            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(
                        getResources(), R.drawable.default_video_poster);
            }
            return defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused; with a null parent it gets no layout params from a parent.
            if (videoLoadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                videoLoadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return videoLoadingProgressView;
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) context).setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden unless sleepProgressBar leaves that to onAnalysisClick.
            // Below 100 it is re-shown only when showProgressBar is set, and it is updated; e.g.
            // 40 fills 40 of the default maximum of 100.
            if(newProgress == 100) {
                if (!sleepProgressBar)
                    progressBar.setVisibility(GONE);
            }else{
                if (progressBar.getVisibility() == GONE && showProgressBar)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            // Each page location request opens the confirmation dialog in this view's Activity
            // context.
            askGeolocation(context, origin, callback);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends each page console message to Logger with its line and source; returning true
            // marks it handled, so the WebView does not log it again.
            Logger.log( "webview_log  " +
                            consoleMessage.message() + " -- From line " +
                            consoleMessage.lineNumber() + " of " +
                            consoleMessage.sourceId());
            return true;
        }
    }

    /**
     * Moves the bar to the current scroll offset so it stays at the top-left of the visible area,
     * e.g. scrolling to t=300 places it at y=300 in content coordinates.
     */
    @Override
    protected void onScrollChanged (int l, int t, int oldl, int oldt) {
        if(showProgressBar) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressBar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public FrameLayout getLayout() {
    	return rootLayout;
    }
    
    /**
     * Back goes to the previous page only when no custom view is shown and history exists;
     * otherwise the default key handling runs.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if ((keyCode == KeyEvent.KEYCODE_BACK) && customView == null && canGoBack()) { 
                goBack(); 
                return true; 
        }
        return super.onKeyDown(keyCode, event); 
    }
}
