/*
 * Hosts a TeachingUdiskFragment under a fixed title. The top-bar back button is routed to the
 * fragment's onBackAction with its current view mode instead of closing the activity directly.
 * setTitleText and showBackButton let other code adjust the top bar.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingUdiskFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/teach/TeachingUdiskActivity")
public class TeachingUdiskActivity extends BaseActivity {

    private TeachingUdiskFragment udiskFragment;

    private IconTextView backButton;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_udisk;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        // The fragment is created before the back listener is attached, because the listener
        // dereferences udiskFragment.
        initFragment();
        titleView.setText("电脑U盘");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                udiskFragment.onBackAction(udiskFragment.getViewMode());
            }
        });
    }



    public void setTitleText(String text){
        titleView.setText(text);
    }

    public void showBackButton(boolean show){
        backButton.setVisibility(View.VISIBLE);
    }

    private void initFragment(){

        TeachingUdiskFragment timuAnalysisFragment = udiskFragment;
        // Creates the fragment with argument 1 and adds it to the frame layout; every call adds a
        // further fragment rather than replacing one.
        udiskFragment = TeachingUdiskFragment.newInstance(1);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.add(R.id.activity_udisk_framelayout, udiskFragment);
        transaction.commit();
    }
}
