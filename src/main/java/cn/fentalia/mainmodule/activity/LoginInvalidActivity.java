/*
 * Shows a re-login screen for the account already stored on the device, so the user only has to
 * type the password again. loadAccount reads that account, fills in its name, "kid:" line and
 * circular avatar, and wires a LoginHelper callback plus the login and back buttons. Tapping login
 * RSA-encrypts the password and calls loginByAccount. If the helper reports several schools,
 * onChoose picks the one matching the stored account and calls loginBySchool. Success hides the
 * progress indicator and closes the screen. Non-tablet layouts shrink the window in getLayoutId;
 * tablet layouts resize the root view once it is attached.
 */
package cn.fentalia.mainmodule.activity;

import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.LoginHelper;
import fentalia.commonmodule.Utils.RSACodeHelper;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.response.RelationModel;
import fentalia.commonmodule.response.UserAccountModel;

/**
 * 主页登录失效的话，弹出重新登录dialog.
 */

public class LoginInvalidActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private TextView nameText;
    private TextView kidText;
    private TextView backText;
    private TextView loginText;
    private SimpleDraweeView avatarView;
    private EditText passwordEdit;
    private LoginHelper loginHelper;
    private UserAccountModel accountModel;

    @Override
    public int getLayoutId() {
        // On non-tablet layouts the window is shrunk as a side effect of returning the layout id,
        // with casts truncating; a 1920x1200 display gives a 960x972 window (1200 * 0.81 = 972).
        if (!Utils.isTabletLayout(LoginInvalidActivity.this)) {
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = (int) (display.getWidth() * 0.5);
            p.height = (int) (display.getHeight() * 0.81);
            getWindow().setAttributes(p);
        }
        return R.layout.main_fragment_login_invalid_layout;
    }

    @Override
    public void initViews() {
        rootLayout = findView(R.id.relogin_root);
        nameText = findView(R.id.dialog_users_name);
        kidText = findView(R.id.dialog_users_kid);
        avatarView = findView(R.id.dialog_users_img);
        backText = findView(R.id.dialog_users_back);
        passwordEdit = findView(R.id.passwd_relogin);
        loginText = findView(R.id.tvLogin);
    }

    @Override
    public void initData() {
        loadAccount();
    }

    private void loadAccount() {
        accountModel = UserInfoUtils.getInstance().getLoginedAccount(this);
        // With no stored account none of the callbacks or click listeners below are attached, so
        // the login and back texts do nothing.
        if (accountModel == null) {
            showToast("获取用户信息失败，请退至登陆页重新登录");
            hideProgress();
        } else {
            loginHelper = new LoginHelper(getApplicationContext());
            // The callback is set before any click can call loginByAccount, so every result of a
            // login attempt reaches this activity.
            loginHelper.setCallBack(new LoginHelper.LoginCallBack() {
                @Override
                public void onError2(String msg) {
                    hideProgress();
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    }
                }

                @Override
                public void onChoose() {
                    //用户拥有多个学校，需要选择一个学校。
                    for (int i = 0; i < loginHelper.relationModel.getList().size(); i++) {//遍历从接口拿到的数据，个数取决于学校的个数
                        if (loginHelper.relationModel.getList().get(i).getSchool_code().equals(accountModel.getRelationListEntity().getSchool_code())
                                && loginHelper.relationModel.getList().get(i).getUser_id().equals(accountModel.getRelationListEntity().getUser_id())) {
                            loginHelper.loginBySchool(true, loginHelper.relationModel.getList().get(i), loginHelper.relationModel.getList().get(i).getDomain(), loginHelper.relationModel.getList().get(i).getUser_id(), loginHelper.relationModel.getList().get(i).getSchool_token(), loginHelper.relationModel.getList().get(i).getSchool_code(), loginHelper.relationModel.getList().get(i).getSchool_name());
                            break;
                        }
                    }
                }

                @Override
                public void onSuccess2() {
                    // Progress was shown by the login click; it is hidden here before the screen
                    // closes.
                    hideProgress();
                    finish();
                }
            });
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);//设置圆形
            avatarView.getHierarchy().setRoundingParams(roundingParams);
            // Without user info the name is blanked and no avatar image is loaded; the avatar
            // still gets the circular rounding.
            if (accountModel.getUserInfoModel() != null) {
                nameText.setText(accountModel.getUserInfoModel().getName());
                String imgUrl = CommUtils.getImageUrl(LoginInvalidActivity.this, accountModel.getUserInfoModel().getAvatar());
                CommUtils.loadImage(avatarView, imgUrl);
            } else {
                nameText.setText("");
            }
            kidText.setText("kid:" + accountModel.getKid());
            loginText.setClickable(true);
            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String requestPassword = passwordEdit.getText().toString();
                    // The empty check runs before showProgress, so a rejected input never leaves a
                    // spinner showing.
                    if (TextUtils.isEmpty(requestPassword)) {
                        showToast("密码不能为空");
                        return;
                    }
                    showProgress();
                    // Only the RSA ciphertext of the password is handed to the helper, together
                    // with the stored kid.
                    loginHelper.loginByAccount(true, accountModel.getKid(), RSACodeHelper.encrypt(LoginInvalidActivity.this, requestPassword));//传入RSA加密密文
                }
            });
            backText.setClickable(true);
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tablet layouts resize the root view rather than the window; a 2048x1536 screen gives
        // 1024x1228 (1536 * 0.8 = 1228.8, truncated).
        if (Utils.isTabletLayout(LoginInvalidActivity.this)) {
            adjustRootLayout();
        }
    }

    private void adjustRootLayout() {
        // The cast requires the root layout's parent to be a FrameLayout, otherwise a
        // ClassCastException is thrown here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        int[] screenSize = DisplayUtil.getScreenSize(this);
        layoutParams.width = (int) (screenSize[0] * 0.5);
        layoutParams.height = (int) (screenSize[1] * 0.8);
        rootLayout.setLayoutParams(layoutParams);
    }
}
