/*
 * Login screen that signs a user in and hands off to SelectModuleActivity. A typed login goes
 * through LoginHelper with the password RSA-encrypted, and when several school relations come back
 * it shows LoginUsersFragment and finishes in onPositionSelected. Saved accounts are reloaded into
 * the shared accounts list on every resume and offered in a drop-down popup, where a row either
 * switches to that account or deletes its local data off the main thread. A relation passed by
 * intent extra or by a REFRESH_LOGIN EventBus event triggers a school-token request. EventBus
 * registration in initData is paired with unregistration in onDestroy.
 */
package cn.fentalia.mainmodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.fragment.LoginUsersFragment;
import cn.fentalia.mainmodule.service.ApkUpdateHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.IDGenerateUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.LoginHelper;
import fentalia.commonmodule.Utils.RSACodeHelper;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.WindowHelper;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.RelationModel;
import fentalia.commonmodule.response.UserAccountModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/main/LoginActivity")
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginUsersFragment.PositionCallBack {
    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView agreementText;
    private LinearLayout inputLayout;
    private TextView inputArrow;
    private RelativeLayout inputArrowLayout;
    private TextView versionName;
    private LinearLayout regionSelectLayout;// 选择区域布局
    private TextView regionNameText;

    private ImageView logoImage;
    private TextView forgetPwdText;
    /**
     * Shared by onResume, the popup adapter and deleteAccount; the adapter reads it by position,
     * so it must be refilled before notifyDataSetChanged is called.
     */
    private List<UserAccountModel> accounts = new ArrayList<>();
    private PopupWindow accountPopup;
    private LayoutInflater layoutInflater;
    private BaseAdapter accountAdapter;
    private String loginKey = "";
    private String loginValue = "";
    /**
     * Passed to updateArrow on each arrow tap, and updateArrow stores its negation, so it flips
     * with every open and close of the popup.
     */
    private boolean arrowDown = true;
    /**
     * Set from the intent extra or the REFRESH_LOGIN bundle; a non-null value starts
     * loginWithRelation, and onDestroy clears it.
     */
    private RelationModel.RelationListEntity relationEntity;
    /**
     * Holds the school_token parsed from the last successful relation login response.
     */
    private String schoolToken;
    /**
     * Kept as a field because onPositionSelected reads relationModel from the same helper that
     * login() created, so a position can only be handled after login() has run.
     */
    private LoginHelper loginHelper;
    private LoginUsersFragment usersFragment;
    private int selectedPosition;

    /**
     * Sliding window of the five most recent logo tap times, oldest at index 0, used by
     * toggleTestVersion.
     */
    private long[] clickTimes = new long[5];
    private TextView singleLoginText;// 单机版登录按钮

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_login;
    }

    /**
     * Binds every view field; initData and onResume dereference these fields, so they must be
     * bound before either runs.
     */
    @Override
    public void initViews() {
        userNameEdit = findView(R.id.etUserName);
        passwordEdit = findView(R.id.etPassWord);
        loginButton = findView(R.id.tvLogin);
        agreementText = findView(R.id.tvShiyongtiaokuan);
        inputLayout = findView(R.id.input_layout);
        inputArrow = findView(R.id.input_arrow);
        inputArrowLayout = findView(R.id.input_arrow_layout);
        versionName = findView(R.id.version_name);
        regionSelectLayout = findView(R.id.login_select_region);
        regionNameText = findView(R.id.login_select_region_name);
        logoImage = findView(R.id.imgLogo);
        forgetPwdText = findView(R.id.forget_pwd_tv);

        singleLoginText = findView(R.id.tvSingleLogin);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy; receiverEventBus only gets events between
        // the two calls.
        EventBus.getDefault().register(LoginActivity.this);
        setBackEnabled(false);
        loginButton.setOnClickListener(this);
        inputArrow.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        // The region layout is left out here because initRegionSelector gives it its own listener
        // that opens RegionSelectActivity.
        singleLoginText.setOnClickListener(this);

        CommUtils.setupActivity(this);
        initRegionSelector();
        // 获取特殊账号登录
        try {
            // getExtras() may be null or the extra may be missing or of another type; the
            // exception is caught and logged, relationEntity stays null and the screen falls back
            // to a normal login.
            relationEntity = (RelationModel.RelationListEntity) getIntent().getExtras().getSerializable("relation_model");
            Logger.log("find relation_model login special");
        } catch (Exception e) {
            Logger.log("do not find relation_model login normal");
        }
        // Must be set before showAccountPopup, which inflates the popup layout with it.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Passing true makes loginWithRelation show progress and toast any error instead of
        // falling back to the saved account.
        if (relationEntity != null) {
            loginWithRelation(relationEntity, true);
        }
        // Runs an update check each time the screen is created; receiverEventBus repeats the same
        // call on REFRESH_LOGIN.
        ApkUpdateHelper.create(this, "14", ApkVersionUtils.getVersionCode(this), false).checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so accounts saved or removed on other screens show up; the
        // arrow is hidden when none are stored.
        accounts.clear();
        accounts.addAll(UserInfoUtils.getInstance().getAccountList(this));
        if (accounts.size() == 0) {
            inputArrowLayout.setVisibility(View.GONE);
        } else {
            inputArrowLayout.setVisibility(View.VISIBLE);
        }
        // Refreshes the label, for example after returning from RegionSelectActivity with a new
        // region chosen.
        setRegionName(RegionInfo.getInstance().getCurrentRegion(this).getRegionName());
    }

    /**
     * Trace: arrowDown starts true, so a tap calls updateArrow(true), which shows the up icon and
     * stores false; closing the popup calls updateArrow(false), showing the down icon and storing
     * true again.
     */
    public void updateArrow(boolean down) {
        if (down) {
            inputArrow.setText(getString(R.string.icon_arrow_up));
        } else {
            inputArrow.setText(getString(R.string.icon_arrow_down));
        }
        arrowDown = !down;
        hideKeyboard();
    }

    /**
     * getCurrentFocus() can be null when no view has focus; the resulting exception is caught and
     * printed, so the keyboard is simply left as it is.
     */
    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Cleared on every click and only set true again in the tvSingleLogin branch, so the
        // static flag always reflects the last button pressed.
        BaseApplication.isSingleLogin = false;
        if (i == R.id.tvLogin) {
            login();
        } else if (i == R.id.login_select_region) {
            initRegionSelector();
        } else if (i == R.id.input_arrow) {
            showAccountDropdown();
            updateArrow(arrowDown);
        } else if (i == R.id.imgLogo) {
            toggleTestVersion();
        } else if (i == R.id.forget_pwd_tv) {
            ARouter.getInstance()
                    .build("/main/WebViewActivity")
                    .withString("url",
                            RegionInfo.getInstance().getCurrentRegion(this).getUser_center_host() + "/mobile/mb_password"
                    )
                    .navigation();

        } else if (i == R.id.tvSingleLogin) {// 单机版登录
            // A stored value of 1 is rewritten to 2 before entering single-machine mode; any other
            // value, including the default 0 when absent, is left untouched.
            if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1) {
                SharePrefUtil.putInt2(this, "lastUsageType", 2);
            }
            // 标识单机版登录
            BaseApplication.isSingleLogin = true;
            openActivity(SelectModuleActivity.class);
        }
    }

    /**
     * 测试版本和正式版本切换
     */
    private void toggleTestVersion() {
        // 2秒内连续五次点击切换
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        // 记录最后1位
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        // Index 0 is the tap four taps earlier; with taps at 1000, 1300, 1600, 1900 and 2200 ms,
        // 1000 >= 2200 - 2000 holds and the mode flips. Unfilled slots are 0 and fail the check
        // once uptime exceeds 2000 ms.
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - 2000)) {
            // Zeroing the window means the next switch needs five fresh taps rather than one more.
            clickTimes = new long[5];
            // CommonString.isRelease is a global static flag, so the switch affects every screen
            // that reads it for the rest of the process.
            if (CommonString.isRelease == true) {
                CommonString.isRelease = false;
                showToast("已切换到测试版");
            } else {
                CommonString.isRelease = true;
                showToast("已切换到正式版");
            }
        }
    }

    /**
     * With an empty list the arrow is hidden instead of opening an empty popup.
     */
    public void showAccountDropdown() {
        if (accounts.size() != 0) {
            showAccountPopup();
        } else {
            inputArrowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter and PopupWindow are built on each open, replacing accountAdapter and
     * accountPopup; deleteAccount uses these fields, so it relies on the popup having been shown
     * first.
     */
    private void showAccountPopup() {
        View view = layoutInflater.inflate(R.layout.main_recycler_login_downpull, null);
        LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.input_select_listlayout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvLoginDownpull);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollbarPosition(0);
        accountAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, final int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.input_selectitem_avatar);
                TextView nameText = (TextView) holder.getView(R.id.input_selectitem_account);
                // If the account has no relation entity the call throws before setText, the error
                // is printed and the row text is left as it was.
                try {
                    nameText.setText(
                            accounts.get(position).getLoginId()
                                    + " " +
                                    accounts.get(position).getRelationListEntity().getSchool_name()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Circular rounding is reapplied on each bind because holders are reused between
                // rows.
                RoundingParams param = new RoundingParams();
                param.setRoundAsCircle(true);
                imageView.getHierarchy().setRoundingParams(param);
                if (TextUtils.isEmpty(accounts.get(position).getUserIcon())) {
                    imageView.setImageURI("");
                } else {
                    CommUtils.loadImage(imageView, CommUtils.getImageUrl(LoginActivity.this, accounts.get(position).getUserInfoModel().getAvatar()));
                }
                ImageButton delBut = (ImageButton) holder.getView(R.id.input_selectitem_delete);

                delBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("删除账号")
                                .setMessage("该账号下的所有数据将被清空")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        // position is captured when the row is bound, so the
                                        // account deleted is the one at that index in accounts at
                                        // confirm time.
                                        final String alterId = accounts.get(position).getKid();
                                        String schoolCode = accounts.get(position)
                                                .getRelationListEntity().getSchool_code();
                                        // teacherId falls back to an empty string when the account
                                        // has no user info model.
                                        String teacherId = accounts.get(position).getUserInfoModel()
                                                != null ? "" + accounts.get(position).getUserInfoModel()
                                                .getTeacher_id() : "";
                                        deleteAccount(alterId, schoolCode, teacherId);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                });
            }

            @Override
            public int getItemType(int position) {
                // The item layout id doubles as the view type, so every row uses the same layout.
                return R.layout.main_item_login_downpull;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                BaseApplication.isSingleLogin = false;
                accountPopup.dismiss();
                // The chosen account is stored as the logged-in account and then read back, so
                // switchToAccount gets the stored copy.
                UserInfoUtils.getInstance().setLoginedAccount(LoginActivity.this, accounts.get(position));
                UserAccountModel userAccountModel = UserInfoUtils.getInstance().getLoginedAccount(LoginActivity.this);
                switchToAccount(userAccountModel);
            }
        };
        recyclerView.setAdapter(accountAdapter);
        // The popup matches the measured width of the input row and is anchored directly below it;
        // focusable true lets an outside touch dismiss it.
        accountPopup = new PopupWindow(listLayout, inputLayout.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color._F9F9F9)));
        accountPopup.setOutsideTouchable(true);
        accountPopup.setFocusable(true);
        // Dismissing, by outside touch, row choice or deleting the last account, resets the arrow
        // to pointing down.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateArrow(false);
                accountPopup.dismiss();
            }
        });
        accountPopup.showAsDropDown(inputLayout, 0, 0);
    }

    /**
     * Deletes the account's database file and preference keys on an io thread, then on the main
     * thread removes the account and refreshes the list. Success and error both remove the account
     * entry, so it disappears from the list even when local cleanup throws.
     */
    public void deleteAccount(final String kid, final String schoolCode, final String teacherId) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                try {
                    // DB
                    getApplicationContext().deleteDatabase(IDGenerateUtils.databaseFileName(kid, schoolCode));
                    // SharedPreferences
                    clearPrefKeys(kid);
                    e.onSuccess(true);
                } catch (Exception err) {
                    e.onError(err);
                }
            }
        })
                // 在后台线程中执行
                .subscribeOn(Schedulers.io())
                // 在主线程中处理结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean flag) {
                        UserInfoUtils.getInstance().removeAccount(LoginActivity.this,kid);
                        accounts.clear();
                        accounts.addAll(UserInfoUtils.getInstance().getAccountList(LoginActivity.this));
                        if (accounts.size() == 0) {
                            inputArrowLayout.setVisibility(View.GONE);
                            // With no accounts left the popup closes and its dismiss listener
                            // resets the arrow.
                            accountPopup.dismiss();
                        }
                        accountAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UserInfoUtils.getInstance().removeAccount(LoginActivity.this,kid);
                        accounts.clear();
                        accounts.addAll(UserInfoUtils.getInstance().getAccountList(LoginActivity.this));
                        if (accounts.size() == 0) {
                            inputArrowLayout.setVisibility(View.GONE);
                            accountPopup.dismiss();
                        }
                        accountAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Preferences hold, under the kid key, a list of the keys written for that account; each
     * listed key is removed and then the list itself. A missing or empty list returns early,
     * leaving the kid entry untouched.
     */
    private void clearPrefKeys(String kid) {
        List<String> categoryKeys = (List<String>) SharePrefUtil.getObject(this, kid);
        if (categoryKeys == null || categoryKeys.size() == 0) {
            return;
        }
        // Clear values
        for (String category : categoryKeys) {
            SharePrefUtil.remove2(this, category);
        }
        // Clear key list
        SharePrefUtil.remove2(this, kid);
    }

    /**
     * Also called from receiverEventBus, so the listener and region label are rebuilt whenever
     * REFRESH_LOGIN arrives.
     */
    private void initRegionSelector() {
        regionSelectLayout.setClickable(true);
        regionSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegionSelectActivity.class);
            }
        });
        setRegionName(RegionInfo.getInstance().getCurrentRegion(this).getRegionName());
    }

    private void setRegionName(String name) {
        regionNameText.setText(name);
    }

    /**
     * Empty user name or password shows a toast and returns before any progress or request. Each
     * LoginHelper callback hides progress first: onError2 toasts the message, onChoose shows the
     * relation list, onSuccess2 opens module selection.
     */
    private void login() {
        String loginUserName = userNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(loginUserName)) {
            showToast("请填写用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请填写密码");
            return;
        }
        showProgress();
        // A fresh helper is created for each attempt and kept in the field so onPositionSelected
        // can continue with its relationModel.
        loginHelper = new LoginHelper(getApplicationContext());
        loginHelper.setCallBack(new LoginHelper.LoginCallBack() {
            @Override
            public void onError2(String error) {
                hideProgress();
                showToast(error);
            }

            @Override
            public void onChoose() {
                hideProgress();
                usersFragment = LoginUsersFragment.newInstance(loginHelper.relationModel);
                usersFragment.setPositionCallBack(LoginActivity.this);
                showFragment(usersFragment);
            }

            @Override
            public void onSuccess2() {
                hideProgress();
                openActivity(SelectModuleActivity.class);
            }
        });
        // Only the encrypted password is handed to the helper; the plain text stays in the edit
        // box.
        loginHelper.loginByAccount(false, loginUserName, RSACodeHelper.encrypt(this, password));
    }

    /**
     * Continues the login started in login(): the fragment is removed and the chosen relation's
     * domain, user id, token, code and name go to loginBySchool, whose result arrives through the
     * callbacks set in login().
     */
    @Override
    public void onPositionSelected(int position) {
        removeFragment(usersFragment);
        selectedPosition = position;
        Logger.log("selectposition = " + selectedPosition);
        loginHelper.loginBySchool(
                false, loginHelper.relationModel.getList().get(selectedPosition),
                loginHelper.relationModel.getList().get(selectedPosition).getDomain(),
                loginHelper.relationModel.getList().get(selectedPosition).getUser_id(),
                loginHelper.relationModel.getList().get(selectedPosition).getSchool_token(),
                loginHelper.relationModel.getList().get(selectedPosition).getSchool_code(),
                loginHelper.relationModel.getList().get(selectedPosition).getSchool_name()
        );
    }

    /** 根据relation对象登录
     * @param normalLogin 为true时显示进度并在失败时提示错误
     */
    private void loginWithRelation(RelationModel.RelationListEntity relation, boolean normalLogin) {
        // Requests a school token for the relation, using the stored account's school token as
        // k12token header. On success the token is written into the relation, the account is
        // updated and module selection opens. On error, normalLogin true toasts the message and
        // false switches to the stored account.
        if (normalLogin) {
            showProgress();
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                K12OkHttpUtils.newRouterHeaderRequest(
                        LoginActivity.this,
                        "school/identity/login")
                        .tag(this)
                        .addHeader("k12av", "1.1")
                        .addHeader("k12token", UserInfoUtils.getInstance().getLoginedAccount(LoginActivity.this).getSchoolToken())
                        .addHeader("k12code", "cloud")
                        .addParams("user_id", relation.getUser_id())
                        .addParams("school_code", relation.getSchool_code())
                        .addParams("type", "2")
                        .build()
                        .execute(new NormalCallBack<BaseModel<Object>>() {
                            @Override
                            public void onSuccess(BaseModel<Object> response) {
                                handleToken(response);
                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                // A failed request becomes an error on the stream, which reaches
                                // onError below.
                                e.onError(new RuntimeException(ret.getMsg()));
                            }

                            public void handleToken(BaseModel<Object> response) {
                                try {
                                    // The response data is read as a JSON object; a missing
                                    // school_token key throws JSONException, which is also
                                    // forwarded as an error.
                                    JSONObject obj = new JSONObject(response.getData().toString());
                                    schoolToken = obj.getString("school_token");
                                    relation.setSchool_token(schoolToken);
                                    // onNext then onComplete; onComplete is where the account
                                    // update and navigation happen.
                                    e.onNext(schoolToken);
                                    e.onComplete();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    e.onError(ex);
                                }
                            }
                        });
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                // 在后台线程中执行,发送请求
                .subscribeOn(Schedulers.io())
                // 在主线程中处理结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        handleToken(s);
                    }

                    public void handleToken(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Progress is hidden on both outcomes; only when normalLogin is false does
                        // a failure fall back to switchToAccount.
                        hideProgress();
                        if (!normalLogin) {
                            switchToAccount(UserInfoUtils.getInstance().getLoginedAccount(LoginActivity.this));
                        } else {
                            showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                        updateAccountRelation(relation);
                        openActivity(SelectModuleActivity.class);
                    }
                });
    }

    /**
     * Replaces the stored account's login id with the relation's name and attaches the relation,
     * then saves it and marks it logged in. It relies on a logged-in account being present.
     */
    private void updateAccountRelation(RelationModel.RelationListEntity relation) {
        UserAccountModel userAccountModel = UserInfoUtils.getInstance().getLoginedAccount(this);
        userAccountModel.setLoginId(relation.getName());
        userAccountModel.setRelationListEntity(relation);
        UserInfoUtils.getInstance().saveAccount(this, userAccountModel);
        UserInfoUtils.getInstance().setLoginedAccount(this, userAccountModel);
    }

    /**
     * Acts only when the account carries a region name: the region is made current, the label
     * updated and module selection opened with login_from_pop true. An empty region name does
     * nothing.
     */
    private void switchToAccount(UserAccountModel userAccountModel) {
        if (!TextUtils.isEmpty(userAccountModel.getRegoinName())) {
            RegionInfo.getInstance().setCurrentRegion(LoginActivity.this, userAccountModel.getRegoinName());
            setRegionName(userAccountModel.getRegoinName());
            Intent intent = createIntent(SelectModuleActivity.class);
            intent.putExtra("login_from_pop", true);
            launch(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a later REFRESH_LOGIN cannot reuse it; the unregister below matches the
        // register in initData.
        relationEntity = null;
        EventBus.getDefault().unregister(LoginActivity.this);
        WindowHelper.builder(this).dismiss();
    }

    /**
     * Delivered on the main thread and only handles REFRESH_LOGIN, repeating initData's region,
     * relation and update-check steps with the event bundle instead of the intent. If reading the
     * bundle throws, relationEntity keeps whatever value it already held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle busBundle) {
        if (busBundle.getCode() == EventBusCode.REFRESH_LOGIN) {
            initRegionSelector();
            // 获取特殊账号登录数据
            try {
                relationEntity = (RelationModel.RelationListEntity) busBundle.getBundle().getSerializable("relation_model");
                Logger.log("find relation_model login special");
            } catch (Exception e) {
                Logger.log("do not find relation_model login normal");
            }
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // 如果是特殊账号登录，则直接获取
            if (relationEntity != null) {
                loginWithRelation(relationEntity, true);
            }
            ApkUpdateHelper.create(this, "14", ApkVersionUtils.getVersionCode(this), false).checkUpdate();
        }
    }

}
