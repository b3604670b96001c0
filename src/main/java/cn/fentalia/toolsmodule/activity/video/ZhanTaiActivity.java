package cn.fentalia.toolsmodule.activity.video;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseActivity;

/**
 * 同步摄像：平板摄像头的画面同步到大屏（地址由 PhotoPicker 设置）。
 * 工具面板按类打开它；页面的功能尚未接入，只有标题栏。
 */
public class ZhanTaiActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_topbar_only;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.normal_topbar_title)).setText("同步摄像");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
