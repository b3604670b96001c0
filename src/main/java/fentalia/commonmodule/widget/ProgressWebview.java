/*
 * A WebView with a thin progress bar laid over its top edge. JavaScript is on, and a plain
 * WebViewClient keeps link navigation inside this view. Two optional callbacks are offered: one
 * for page titles and one for file inputs. The WebChromeClient set in the constructor drives the
 * bar, the title callback and the file chooser hook, so replacing it later through
 * setWebChromeClient stops all three.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import fentalia.commonmodule.R;

/**
 * 顶部带加载进度条的 WebView
 */
public class ProgressWebview extends WebView {

    public interface OnFileChooser {
        void onFileChooser(ValueCallback<Uri[]> valueCallback);
    }

    public interface OnWebViewTitleListener {
        void onReceivedTitle(String title);
    }

    private ProgressBar progressBar;
    private OnFileChooser onFileChooser;
    private OnWebViewTitleListener onWebViewTitleListener;

    public ProgressWebview(Context context) {
        this(context, null);
    }

    public ProgressWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView lays out its children as an AbsoluteLayout, so these params place the bar at (0,
        // 0), full width and 10 pixels tall.
        progressBar.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.comm_webview_bar_color));
        addView(progressBar);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again for any lower value, so it reappears each
                // time a new page starts loading.
                progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (onWebViewTitleListener != null) {
                    onWebViewTitleListener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false tells WebView that no chooser was shown, so the page's file
                // input does nothing. Returning true obliges the listener to call onReceiveValue
                // eventually, with null to cancel, as WebView expects.
                if (onFileChooser == null) {
                    return false;
                }
                onFileChooser.onFileChooser(filePathCallback);
                return true;
            }
        });
    }

    public void setOnFileChooser(OnFileChooser onFileChooser) {
        this.onFileChooser = onFileChooser;
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener onWebViewTitleListener) {
        this.onWebViewTitleListener = onWebViewTitleListener;
    }
}
