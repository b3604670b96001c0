/*
 * Shows one personal analysis report, handed over as a JSON string in the launching intent, in one
 * of two AnalysisWebView instances chosen by the intent's "type" value. initData reads the extras,
 * makes one web view visible, then gives both views a load-complete callback that passes the same
 * JSON to the page's init_html function. Both web views are released in onDestroy before the base
 * class teardown runs.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import org.json.JSONObject;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.widget.AnalysisWebView;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 报告详情界面
 */
public class StudentAnalysisActivity extends BaseActivity {
    AnalysisWebView lianxiWebView;
    AnalysisWebView kaoshiWebView;
    IconTextView backButton;
    TextView titleView;
    private String resultJson;
    private int reportType;

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_student_analysis_layout;
    }

    @Override
    public void initViews() {
        kaoshiWebView = (AnalysisWebView) findView(R.id.kaoshi_webview);
        lianxiWebView = (AnalysisWebView) findView(R.id.lianxi_webview);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        // getExtras() is null when the intent has no extras, so callers must put "result_json" and
        // "type"; a missing "type" reads as 0.
        resultJson = getIntent().getExtras().getString("result_json");
        reportType = getIntent().getExtras().getInt("type");
        showReportView();
        setJavaScriptCallBacks();
    }

    private void showReportView() {
        backButton.setClickable(true);
        titleView.setText("个人分析报告");
        // Only type 1 shows lianxiWebView; every other value, including the default 0, shows
        // kaoshiWebView.
        if (reportType == 1) {
            lianxiWebView.setVisibility(View.VISIBLE);
            kaoshiWebView.setVisibility(View.GONE);
        } else {
            lianxiWebView.setVisibility(View.GONE);
            kaoshiWebView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callbacks go on both views whether or not they are visible, so whichever page finishes
     * loading receives the report.
     */
    private void setJavaScriptCallBacks() {
        lianxiWebView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onLoadComplete() {
                try {
                    // JSONObject.quote escapes the text and wraps it in double quotes, so the page
                    // receives the JSON as one JavaScript string argument rather than as script
                    // code.
                    lianxiWebView.evaluateScript("init_html(" + JSONObject.quote(resultJson) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        kaoshiWebView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onLoadComplete() {
                try {
                    kaoshiWebView.evaluateScript("init_html(" + JSONObject.quote(resultJson) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        lianxiWebView.release();
        kaoshiWebView.release();
        super.onDestroy();
    }
}
