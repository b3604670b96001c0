/*
 * Shows a class analysis screen with a fixed title; its content is an AnalysisClassFragment loaded
 * into analysis_frame_layout for the class stored in TeachingMainActivity.classId, and the back
 * button defers to normal back handling.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.AnalysisClassFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;

@Route(path = "/teach/TeachingClassAnalysisActivity")
public class TeachingClassAnalysisActivity extends BaseActivity {

    private TextView backView;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_class_analysis_layout;
    }

    @Override
    public void initViews() {
        backView = (TextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeachingClassAnalysisActivity.this.onBackPressed();
            }
        });
        titleView.setText("课堂分析");

        // classId is a static String parsed here, so it must hold a decimal integer before this
        // screen opens; otherwise Integer.parseInt throws NumberFormatException and initData
        // fails.
        AnalysisClassFragment analysisClassFragment = AnalysisClassFragment.newInstance(Integer.parseInt(TeachingMainActivity.classId), true, 0, true, true);
        loadFragment(R.id.analysis_frame_layout, analysisClassFragment);
    }
}
