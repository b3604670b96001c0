/*
 * Hosts the lesson-content fragment and chooses the fragment's argument from the class_type extra.
 * On exit it drops the active lessons saved in EquipSaveUtil, unless a cloud room is joined.
 */
package cn.fentalia.sanbumodule;

import android.view.View;
import android.widget.TextView;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.widget.IconTextView;

public class EquipSetLessonContentActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private IconTextView backButton;
    private int classType;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_equip_set_lessons;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        titleView.setText("设置课程信息");
        // A missing extra counts as 1. Type 1 loads the fragment with "1401", type 2 loads it with
        // "1402", and any other value leaves the frame empty.
        classType = getIntent().getIntExtra("class_type", 1);
        switch (classType) {
            case 1:
                loadFragment(R.id.framelayout, EquipSetContentFragment.newInstance("1401"));
                break;
            case 2:
                loadFragment(R.id.framelayout, EquipSetContentFragment.newInstance("1402"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.normal_topbar_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing is skipped while ClassHelperUtils reports a joined cloud room, so the lessons
        // stay stored after this screen closes.
        if(!ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            EquipSaveUtil.getInstance().clearActiveLessons();
        }
    }
}
