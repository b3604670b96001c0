/*
 * Runs the post-login "my information" screen: a vertical menu of six titles on one side and the
 * matching fragment in a content container. Menu titles and fragments are two parallel lists built
 * in the same order, and currentPosition indexes both. A menu click hides the current fragment and
 * adds or shows the chosen one, so each fragment keeps its state between switches. The close text
 * compares the static selectedIndex with the persisted "currentIndex_key". It either just
 * finishes, or saves the value, posts a refresh event and finishes two seconds later. The exit
 * text asks for confirmation, then closes this screen and SelectModuleActivity and clears the
 * stored login. Screen sizing goes through AutoSize, whose adapt listener this class implements.
 */
package cn.fentalia.mainmodule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.fragment.ChangePasswdFragment;
import cn.fentalia.mainmodule.fragment.LoginChangeSizeFragment;
import cn.fentalia.mainmodule.fragment.LoginPersonalInfoFragment;
import cn.fentalia.mainmodule.fragment.LoginSwitchSchoolFragment;
import cn.fentalia.mainmodule.fragment.LoginSwitchSubjectFragment;
import cn.fentalia.mainmodule.fragment.LoginVersionInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录之后的信息页面，基本信息，切换学科，切换学校，系统设置，修改密码，版本信息
 */
public class LoginUsersInMainActivity extends BaseActivity implements View.OnClickListener, onAdaptListener {
    /**
     * Public and static, so it is shared by every instance and outlives the screen; nothing in
     * this class writes it. -1 means no choice was made, which makes the close button simply
     * finish.
     */
    public static int selectedIndex = -1;
    private LinearLayout rootLayout;
    private TextView titleText;
    private TextView completeText;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private TextView exitText;
    /**
     * Index i here must name the fragment at index i in fragments; adding a title without a
     * fragment makes a click on it throw IndexOutOfBoundsException.
     */
    private List<String> menuTitles = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Index of the fragment currently shown and of the highlighted menu row; starts at the
     * basic-information entry.
     */
    private int currentPosition = 0;

    private Map<String, String> paramMap = new HashMap<>();

    @Override
    public int getLayoutId() {
        // Non-tablet layouts shrink the window to 70% of display width and 80% of height, e.g.
        // 1920x1200 becomes 1344x960.
        if (!Utils.isTabletLayout(LoginUsersInMainActivity.this)) {
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (display.getWidth() * 0.7);
            params.height = (int) (display.getHeight() * 0.8);
            getWindow().setAttributes(params);
        }
        return R.layout.main_activity_login_user_in;
    }

    @Override
    public void initViews() {
        rootLayout = findView(R.id.rootLinearLayout);
        titleText = findView(R.id.top_title);
        completeText = findView(R.id.top_complete);
        recyclerView = findView(R.id.login_info_rv);
        exitText = findView(R.id.exit_login);
        completeText.setOnClickListener(this);
        exitText.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        // Tablet layouts size the root view instead of the window.
        if (Utils.isTabletLayout(LoginUsersInMainActivity.this)) {
            adjustLayoutSize();
        }
    }

    private void adjustLayoutSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        DisplayUtil.getScreenSize(LoginUsersInMainActivity.this);
        // Uses AutoSize's stored screen size, which onAdaptBefore keeps current; a 1280x800 screen
        // gives a centered 896x560 root.
        layoutParams.width = (int) (AutoSizeConfig.getInstance().getScreenWidth() * 0.7);
        layoutParams.height = (int) (AutoSizeConfig.getInstance().getScreenHeight() * 0.7);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {
        titleText.setText("我的信息");
        completeText.setText("关闭");
        // initFragments must run before switchFragment, because fragments.get(currentPosition)
        // would otherwise throw on an empty list.
        initMenu();
        initFragments();
        // Passing null as the source makes switchFragment use replace, which clears the container
        // for the first fragment.
        switchFragment(null, fragments.get(currentPosition));
        AutoSizeConfig.getInstance().setOnAdaptListener(this);
    }

    private void initMenu() {
        menuTitles.add("基本信息");
        menuTitles.add("切换学校");
        menuTitles.add("切换学科");
        menuTitles.add("系统设置");
        menuTitles.add("修改密码");
        menuTitles.add("版本信息");
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                        // Recomputes the density against a 1024-wide design on every row bind, so
                        // row sizes follow AutoSize's scaling.
                        AutoSize.autoConvertDensity(LoginUsersInMainActivity.this,1024,true);
                    holder.setText2(R.id.item_login_list_name, menuTitles.get(position));
                    // The selected row gets the bottom-border drawable and the others the
                    // bottom-and-right drawable, which visually joins the selected row to the
                    // content area.
                    if (position == currentPosition) {
                        holder.setBackground2(R.id.item_login_list_name, getResources().getDrawable(R.drawable.rectangle_bottom_border));
                    } else {
                        holder.setBackground2(R.id.item_login_list_name, getResources().getDrawable(R.drawable.rectangle_bottom_right_border));
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.main_item_login_info;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return menuTitles.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Clicking the row already shown does nothing. Otherwise the fragments switch,
                    // the index moves, and the whole list is redrawn so the highlight follows.
                    if (position != currentPosition) {
                        switchFragment(fragments.get(currentPosition), fragments.get(position));
                        currentPosition = position;
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(LoginUsersInMainActivity.this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initFragments() {
        fragments.add(LoginPersonalInfoFragment.newInstance());//基本信息
        fragments.add(LoginSwitchSchoolFragment.newInstance());//切换学校
        fragments.add(LoginSwitchSubjectFragment.newInstance());//切换学科
        fragments.add(LoginChangeSizeFragment.newInstance());//系统设置
        fragments.add(ChangePasswdFragment.newInstance());//修改密码
        fragments.add(LoginVersionInfoFragment.newInstance());//版本信息
    }

    /**
     * Three cases. With no source fragment, the target replaces the container content. A target
     * not yet added is added on top after hiding the source. An added target is just shown again.
     * Hidden fragments stay attached, so their views and state survive switching back.
     */
    public void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fromFragment == null) {
            if (toFragment != null) {
                transaction.replace(R.id.fragment_content, toFragment);
                transaction.commit();
            }
        } else if (!toFragment.isAdded()) {
            transaction.hide(fromFragment).add(R.id.fragment_content, toFragment).commit();
        } else {
            transaction.hide(fromFragment).show(toFragment).commit();
        }
    }

    private void showExitDialog(final Context context) {
        K12AlertDialog.showDialogWithPositiveText(context, "提示", "确认退出?", "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        AppManager.getInstance().finishActivity(SelectModuleActivity.class);
                        UserInfoUtils.getInstance().clearLoginInfo(context);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_login) {
            showExitDialog(LoginUsersInMainActivity.this);
        } else if (v.getId() == R.id.top_complete) {
            // The last saved index defaults to -1 when never stored. Closing saves nothing when no
            // selection was made or it equals the saved value; otherwise saveAndExit persists the
            // change.
            int recordIndex = SharePrefUtil.getInt(getApplicationContext(), "currentIndex_key", -1);
            if (selectedIndex == -1 || selectedIndex == recordIndex) {
                finish();
            } else {
                saveAndExit();
            }
        }
    }

    private void saveAndExit() {
        // The new index is saved before the refresh event is posted, so listeners reacting to
        // refreshPage can read it. The screen then stays open for 2000 ms before finishing.
        SharePrefUtil.putInt2(getApplicationContext(), "currentIndex_key", selectedIndex);
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().refreshPage));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onAdaptBefore(Object target, Activity activity) {
        // Before each adaptation, AutoSize's screen width and height are reset from the activity's
        // real screen size. adjustLayoutSize reads these values.
        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(activity)[0]);
        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(activity)[1]);
    }

    @Override
    public void onAdaptAfter(Object target, Activity activity) {

    }
}
