/*
 * Shows the class-selection fragment, and when the user goes back it disconnects the socket, if
 * connected, before closing.
 */
package cn.fentalia.mainmodule.activity;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.fragment.ChoseClassFragment;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;

public class ChoseClassActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.main_activity_chose_class_layout;
    }

    @Override
    public void initData() {
        ChoseClassFragment choseClassFragment = ChoseClassFragment.newInstance();
        loadFragment(R.id.id_chose_class,choseClassFragment);
    }

    @Override
    public void onBackPressed() {
        // The disconnect runs before super.onBackPressed, so the socket is closed before the
        // activity finishes.
        if (isSocketConnected()) {
            OkSocketHelper.getInstance().disconnect();
        }
        super.onBackPressed();
    }

}
