/*
 * Displays the installed app version and a button that runs an update check. setupView finds the
 * two views, and initViews, which depends on them, fills the label and wires the button.
 */
package cn.fentalia.mainmodule.fragment;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.service.ApkUpdateHelper;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ApkVersionUtils;

public class LoginVersionInfoFragment extends BaseFragment {


    private TextView versionText, updateButton;

    public static LoginVersionInfoFragment newInstance() {
        return new LoginVersionInfoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_version_info;
    }

    @Override
    public void initViews() {
        versionText.setText("目前版本:  " + ApkVersionUtils.getVersionText(getActivity().getApplicationContext()));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new ApkUpdateHelper from the activity, the fixed string "14",
                // the installed version code and true, and then starts checkUpdate.
                ApkUpdateHelper.create(getActivity(), "14", ApkVersionUtils.getVersionCode(getActivity()), true).checkUpdate();
            }
        });
    }

    @Override
    public void setupView(View content) {
        versionText = findView(content,R.id.version_number);
        updateButton = findView(content,R.id.version_update);
    }
}
