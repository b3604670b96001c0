/*
 * Shows the logged-in user's profile from UserInfoUtils, filling read-only views once when
 * initViews runs.
 */
package cn.fentalia.mainmodule.fragment;

import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.response.UserAccountModel;
import fentalia.commonmodule.response.UserInfoModel;

/**
 * 基本信息：头像、姓名、kid、学校、地区
 */
public class LoginPersonalInfoFragment extends BaseFragment {
    private SimpleDraweeView avatarView;
    private TextView nameText, kidText, schoolText, regionText;

    public static LoginPersonalInfoFragment newInstance() {
        return new LoginPersonalInfoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_personal_info;
    }

    @Override
    public void setupView(View content) {
        avatarView = findView(content, R.id.personal_avatar);
        nameText = findView(content, R.id.personal_name);
        kidText = findView(content, R.id.personal_kid);
        schoolText = findView(content, R.id.personal_school);
        regionText = findView(content, R.id.personal_region);
    }

    @Override
    public void initViews() {
        // Two sources feed the page: avatar, name and school come from the user-info model, while
        // kid and region come from the logged-in account.
        UserAccountModel account = UserInfoUtils.getInstance().getLoginedAccount(getActivity());
        UserInfoModel userInfo = UserInfoUtils.getInstance().getUserInfoModel(getActivity());
        // Rounding is set on the Fresco hierarchy before the image loads, so the avatar is drawn
        // as a circle.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        // The stored avatar value is passed through CommUtils.getImageUrl before loading rather
        // than used as is.
        CommUtils.loadImage(avatarView, CommUtils.getImageUrl(getActivity(), userInfo.getAvatar()));
        nameText.setText(userInfo.getName());
        kidText.setText(account.getKid());
        schoolText.setText(userInfo.getSchool_name());
        regionText.setText(account.getRegoinName());
    }
}
