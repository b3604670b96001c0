package cn.fentalia.toolsmodule.activity.capture;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseActivity;

/**
 * 截屏出题：截取屏幕，交给 CaptureResultActivity（extra temp_file）出题。
 * 工具面板按类打开它；页面的功能尚未接入，只有标题栏。
 */
public class ScreenCaptureActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_topbar_only;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.normal_topbar_title)).setText("截屏出题");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
