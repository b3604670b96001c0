/*
 * Hosts one of two fragments, chosen by the fragment_type intent extra and loaded into
 * framelayout_content. A value of 15 loads the resource-download fragment, and 16 loads the
 * lesson-preparation analysis fragment.
 */
package cn.fentalia.mainmodule.activity;

import cn.fentalia.mainmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;

@Route(path = "/main/BeiKeResourcesActivity")
public class BeiKeResourcesActivity extends BaseActivity {

    private int fragmentType;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_beike;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        // The default of 1 matches neither branch, so without the extra no fragment is loaded.
        fragmentType = getIntent().getIntExtra("fragment_type", 1);

        showFragment();

    }

    private void showFragment() {
        // Both fragments are built through their ARouter paths before the choice, even though at
        // most one is loaded.
        BaseFragment analysisIndexFragment = (BaseFragment) ARouter.getInstance()
                .build("/teach/AnalysisIndexFragment")
                .navigation();
        BaseFragment resourceIndexFragment = (BaseFragment) ARouter.getInstance()
                .build("/down/ResourceIndexFragment")
                .navigation();
        if (fragmentType == 15) {
            //下载资源
            loadFragment(R.id.framelayout_content, resourceIndexFragment);
        } else if (fragmentType == 16) {
            //备课
            loadFragment(R.id.framelayout_content, analysisIndexFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
