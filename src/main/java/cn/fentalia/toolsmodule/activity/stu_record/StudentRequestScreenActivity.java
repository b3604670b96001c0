package cn.fentalia.toolsmodule.activity.stu_record;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseActivity;

/**
 * 学生演示：选择一名在线学生请求演示，进入 StudentScreenRecordingActivity（extra STUDENT_KEY）。
 * 工具面板按类打开它；页面的功能尚未接入，只有标题栏。
 */
public class StudentRequestScreenActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_topbar_only;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.normal_topbar_title)).setText("学生演示");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
