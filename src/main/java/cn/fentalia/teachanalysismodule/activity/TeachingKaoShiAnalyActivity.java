/*
 * Exam-analysis screen that looks up a segment control, a top-right icon and several
 * AnalysisWebView views from its layout. initData attaches a click listener only to the back
 * button, which routes through onBackPressed.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sevenheaven.segmentcontrol.SegmentControl;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.widget.AnalysisWebView;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/teach/TeachingKaoShiAnalyActivity")
public class TeachingKaoShiAnalyActivity extends BaseActivity implements View.OnClickListener {


    private SegmentControl tabSegment;
    private ImageView topRightIcon;
    private AnalysisWebView web1,  web2, web3,web11;
    private LinearLayout webLayout1;
    private IconTextView backButton;
    @Override
    public int getLayoutId() {
        return R.layout.teach_answer_analy_kaoshi;
    }

    @Override
    public void initView() {
        // Runs the base initView before looking up this layout's views.
        super.initView();
        tabSegment = findView(R.id.tab_middle);
        topRightIcon = findView(R.id.ivTopRight);
        web1 = findView(R.id.web_1);
        web2 = findView(R.id.web_2);
        web3 = findView(R.id.web_3);
        web11 = findView(R.id.web_1_1);
        webLayout1 = findView(R.id.ll_web_1);
        backButton = findView(R.id.tab_back);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, so this single listener can handle more views later.
        if (v.getId() == R.id.tab_back) {
            onBackPressed();
        }
    }
}
