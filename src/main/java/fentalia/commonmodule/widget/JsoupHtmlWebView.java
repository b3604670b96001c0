/*
 * WebView that shows HTML fragments after cleaning them with Jsoup off the main thread. loadHtml
 * runs parseHtmlAsync on the io scheduler, which strips inline styles, sets sizes on img elements
 * and wraps the body in a page with generated styles and script tags. The result is loaded on the
 * main thread with the question_answer asset folder as base URL, so the relative css and script
 * files resolve there. WebClient tells ICompleteListener about a finished page or a load error 500
 * ms later through a Handler, and clearAndDestroy empties, detaches and destroys the view.
 */
package fentalia.commonmodule.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.Utils;

import me.jessyan.autosize.AutoSize;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupHtmlWebView extends WebView {
    private Handler handler = new Handler();
    /**
     * Set false when a page starts and true when it finishes.
     */
    private boolean pageLoaded;
    /**
     * May be null; both delayed notifications check it when they run, not when they are scheduled.
     */
    public ICompleteListener completeListener;

    public JsoupHtmlWebView(Context context) {
        super(context);
        init();
    }

    public JsoupHtmlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reapplies AutoSize's global density conversion each time the over-scroll mode is set;
     * getContext must be an Activity or the cast throws.
     */
    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        AutoSize.autoConvertDensityOfGlobal((Activity) getContext());
    }

    /**
     * Hides scroll bars, allows zoom without on-screen controls and disables caching. It uses text
     * auto-sizing layout from API 19, where that algorithm exists, and NORMAL before that.
     */
    private void init() {
        setWebViewClient(new WebClient());
        getSettings().setSupportZoom(true);
        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);//水平不显示
        setVerticalScrollBarEnabled(false); //垂直不显示
        setDrawingCacheEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= 19) {
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    /**
     * html must be non-null because it is trimmed before the async step. On success the built page
     * reaches showHtml on the main thread; an error is only printed, so the previous content stays
     * shown.
     */
    private void loadHtml(String html, double fontScale, double imageSizeScale, boolean hasBackground, String backgroudColor) {
        parseHtmlAsync(html.trim(), fontScale, imageSizeScale, hasBackground, backgroudColor)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onSuccess(String html) {
                        showHtml(html);
                    }

                    @Override
                    public void onError(Throwable e) {e.printStackTrace();}
                });
    }

    /**
     * Passing a colour makes buildHtml use it as the body background.
     */
    public void loadHtml(String html, double fontScale, double imageSizeScale, String backgroudColor) {
        loadHtml(html, fontScale, imageSizeScale, true, backgroudColor);
    }

    /**
     * Without a colour, buildHtml replaces the empty string with white.
     */
    public void loadHtml(String html, double fontScale, double imageSizeScale) {
        loadHtml(html, fontScale, imageSizeScale, false, "");
    }

    /**
     * Builds a full page. The viewport is fixed at scale 1, images are capped at container width,
     * tables fill the width and the body gets the chosen background. Every element is 15px on
     * phones or 15 times scale on tablets, e.g. scale 2 gives 30.0px. Both jQuery scripts come
     * after the content and resolve against the base URL set in showHtml.
     */
    private String buildHtml(String content, double scale, boolean hasBackground, String backgroudColor) {
        if (!hasBackground) {
            backgroudColor = "#FFFFFF";
        }

        String head = "<head>" +
                "<link rel=\"stylesheet\" href=\"extra.css\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\"> " +
                "<style>img{max-width: 100%;}p{word-wrap: break-word;line-height:120%}" +
                "table { width: 100%; border-collapse: collapse; border-spacing: 0;}" +
                "body { background-color:" + backgroudColor + " ;}" +
                "* {font-size:" + 15.0 * (!Utils.isTabletLayout(BaseApplication.getInstance().getApplicationContext()) ? 1 : scale) + "px;}</style>" +
                "</head>";

        String jquery = "<script src=\"jquery.js\"></script>" +
                "<script src=\"jquery.mathjax.js\"></script>";
        return "<html>" + head + content + jquery + "</html>";
    }

    /**
     * Removes style attributes from span, p, table and div so the generated style sheet governs
     * them, then sets image sizes. An empty serialized body is reported as an error. Any exception
     * while parsing or sizing falls back to the raw input, which still goes through buildHtml.
     */
    private Single<String> parseHtmlAsync(final String html, final double scale, final double imageSizeScale,
                                          final boolean hasBackground, final String backgroudColor) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<String> emitter) {
                try {
                    Document doc = Jsoup.parse(html);
                    doc.select("span").removeAttr("style");
                    doc.select("p").removeAttr("style");
                    doc.select("table").removeAttr("style");
                    doc.select("div").removeAttr("style");
                    Elements imgElements = doc.getElementsByTag("img");
                    scaleImages(imgElements, imageSizeScale);
                    String content = doc.body().toString();

                    if (!TextUtils.isEmpty(content)) {
                        emitter.onSuccess(content);
                    } else {
                        emitter.onError(new Exception("error"));
                    }
                } catch (Exception exception) {
                    // The unmodified input is emitted instead, e.g. when an image has width "50%"
                    // and parseInt throws.
                    emitter.onSuccess(html);
                }

            }
        })
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) {
                        // Runs after the parse step on the io thread, because observeOn only moves
                        // delivery to the main thread.
                        return buildHtml(s, scale, hasBackground, backgroudColor);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets width and height on each img from the first source available: its own width and height,
     * then xwidth and xheight, then the decoded image itself. On phone layouts scale is forced to
     * 1. Values are written as doubles, e.g. width 200 with tablet scale 1.5 becomes "300.0".
     */
    private void scaleImages(Elements elements, double scale) {
        for (Element element : elements) {
            String width = element.attr("width");
            String height = element.attr("height");
            if (!Utils.isTabletLayout(BaseApplication.getInstance().getApplicationContext())) {
                scale = 1;
            }
            // Taken when either width or height is missing; one present value alone is not used.
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                String xwidth = element.attr("xwidth");
                String xheight = element.attr("xheight");
                if (TextUtils.isEmpty(xwidth) || TextUtils.isEmpty(xheight)) {

                    String url = element.attr("src");
                    int[] size;

                    // Data URIs are decoded in memory, while other sources are downloaded; this
                    // blocks, which is acceptable only because it runs on the io scheduler.
                    if (url.startsWith("data:")) {
                        size = decodeBase64Size(url);
                    } else {
                        size = fetchImageSize(url);
                    }

                    // A size of 0, as returned when decoding or fetching fails, leaves that
                    // attribute unset.
                    if (size[0] != 0) {
                        element.attr("width", "" + size[0] * scale);
                    }
                    if (size[1] != 0) {
                        element.attr("height", "" + size[1] * scale);
                    }


                } else {
                    // An xwidth under 50 doubles both dimensions, e.g. xwidth 40 and xheight 30
                    // give 80 by 60 before scaling. A non-numeric value throws and leads to the
                    // raw-html fallback.
                    int w = Integer.parseInt(xwidth);
                    if (Integer.parseInt(xwidth) < 50) {
                        w = Integer.parseInt(xwidth) * 2;
                    }
                    int h = Integer.parseInt(xheight);
                    if (Integer.parseInt(xwidth) < 50) {
                        h = Integer.parseInt(xheight) * 2;
                    }

                    element.attr("width", "" + w * scale);
                    element.attr("height", "" + h * scale);
                }
            } else {
                // "auto" is left as it is; any other non-integer value throws
                // NumberFormatException and leads to the fallback.
                if (!width.equals("auto")) {
                    element.attr("width", "" + Integer.parseInt(width) * scale);
                }
                if (!height.equals("auto")) {
                    element.attr("height", "" + Integer.parseInt(height) * scale);
                }
            }
        }
    }

    /**
     * Decodes the base64 text after the first comma of the data URI; any exception gives {0, 0}.
     */
    private int[] decodeBase64Size(String url) {
        int[] size;

        try {
            byte[] imgData = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            Drawable drawable = new BitmapDrawable(bitmap);
            size = new int[2];
            size[0] = drawable.getIntrinsicWidth();
            size[1] = drawable.getIntrinsicHeight();
        } catch (Exception e) {
            size = new int[]{
                    0, 0
            };
        }

        return size;
    }

    /**
     * Downloads the whole image synchronously on the calling thread just to read its dimensions;
     * any exception gives {0, 0}, which scaleImages treats as unknown.
     */
    private int[] fetchImageSize(String url) {
        int[] size;

        try {
            Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            Drawable drawable = new BitmapDrawable(bitmap);
            size = new int[2];
            size[0] = drawable.getIntrinsicWidth();
            size[1] = drawable.getIntrinsicHeight();
        } catch (Exception e) {
            size = new int[]{
                    0, 0
            };
        }

        return size;
    }

    /**
     * The asset base URL lets extra.css, jquery.js and jquery.mathjax.js load from the
     * question_answer assets folder.
     */
    private void showHtml(final String scaledHtml) {
        loadDataWithBaseURL("file:///android_asset/question_answer/", scaledHtml, "text/html", "utf-8", null);
    }


    private class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            // The listener is told 500 ms after the page finishes, on the handler's thread, and
            // always receives true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onPageFinished2(true);
                    }

                }
            }, 500);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
        }

        /**
         * This overload is only called on API 23 and later, for any failed resource including
         * subresources; each failure schedules onLoadFailed 500 ms later.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onLoadFailed();
                    }

                }
            }, 500);
        }

    }

    public void setCompleteListener(ICompleteListener pageCallback) {
        this.completeListener = pageCallback;
    }

    /**
     * Callers get onPageFinished2 after each finished page and onLoadFailed after each reported
     * resource error.
     */
    public interface ICompleteListener {
        void onPageFinished2(boolean b);
        void onLoadFailed();

    }

    /**
     * Loads an empty page and clears history before detaching and destroying the view, then drops
     * pending delayed listener calls so none run afterwards. The view must not be used after this.
     */
    public void clearAndDestroy() {
        if ( this != null ) {
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            clearHistory();

            if ( getParent() instanceof ViewGroup ) {
                ((ViewGroup) getParent()).removeView(this);
            }

            destroy();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
