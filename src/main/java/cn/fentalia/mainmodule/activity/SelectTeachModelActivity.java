/*
 * Lets the user pick one of four teaching modes, with one pre-selected from the stored device type
 * and the connection and base-station state, and commits the pick on confirm. selectedMode is the
 * shared state: initData sets it, the mode taps change it and redraw the highlight through
 * clearHighlights then highlightMode, and the confirm tap sends it to the host as cmd 2 on topic
 * "60" when connected. The pick is also recorded in ClassHelperUtils and shared preferences. After
 * confirming, the screen either sets result code 2 when a ChoseClassActivity already exists or
 * opens one, and then finishes.
 */
package cn.fentalia.mainmodule.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学模式
 */

public class SelectTeachModelActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleView;
    private RelativeLayout answerCardLayout;//电子答题卡按钮
    private TextView answerCardText;//电子答题卡文字
    private ImageView answerCardIcon;//电子答题卡图标
    private TextView handwriteText;//电子手写板文字
    private ImageView handwriteIcon;//电子手写板图标

    private RelativeLayout padLayout;//pad教学按钮
    private TextView padText;//pad教学文字
    private ImageView padIcon;//pad教学图标

    private RelativeLayout mobileLayout;//手机模拟按钮
    private RelativeLayout handwriteLayout;//手写板按钮
    private TextView confirmButton;//确定按钮
    /**
     * Read from the "isBackDisConnect" extra, which SelectPcServerActivity sets to true when the
     * host reports no previous mode. It defaults to false.
     */
    private boolean fromBackDisconnect;//返回时是否断开连接

    private TextView baseStationText;//基站文本
    private ImageView statusOval;//基站状态图标
    private LinearLayout baseStationLayout;

    /**
     * Uses the same codes as highlightMode: 1 pad, 2 answer device, 3 mobile, 4 handwriting board.
     * initData sets it in every branch, either to a default or to the stored device type.
     */
    private int selectedMode; //选择的模式


    @Override
    public int getLayoutId() {
        return R.layout.main_activity_select_teac_model_layout;
    }

    @Override
    public void initViews() {
        backButton = (TextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        answerCardLayout = (RelativeLayout) findView(R.id.datiqi_layout);
        padLayout = (RelativeLayout) findView(R.id.pad_layout);
        mobileLayout = (RelativeLayout) findView(R.id.yidong_layout);
        baseStationLayout = (LinearLayout) findView(R.id.check_jizhan_layout);
        statusOval = (ImageView) findView(R.id.oval_iv);
        baseStationText = (TextView) findView(R.id.check_jizhan_tv);

        padText = (TextView) findView(R.id.pad_tv);
        padIcon = (ImageView) findView(R.id.pad_iv);
        answerCardText = (TextView) findView(R.id.datiqi_tv);
        answerCardIcon = (ImageView) findView(R.id.datiqi_iv);
        confirmButton = (TextView) findView(R.id.confirm);

        handwriteLayout = (RelativeLayout) findView(R.id.handwrite_layout);
        handwriteText = (TextView) findView(R.id.handwrite_tv);
        handwriteIcon = (ImageView) findView(R.id.handwrite_iv);

        // setOnClickListener also marks a view as clickable. The setClickable(false) calls in
        // initData therefore disable pad and handwriting only if they run after this registration.
        backButton.setOnClickListener(this);
        answerCardLayout.setOnClickListener(this);
        padLayout.setOnClickListener(this);
        handwriteLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        fromBackDisconnect = getIntent().getBooleanExtra("isBackDisConnect", false);

        titleView.setText("选择模式");
        // Every layout gets the unchecked background first; highlightMode then sets just the one
        // checked background.
        clearHighlights();

        // Single-login greys out and disables the pad and handwriting options. In this mode
        // SelectPcServerActivity maps stored types 1 and 4 to 2.
        if (BaseApplication.isSingleLogin) {
            //单机 禁用pad 和 手写板
            padLayout.setClickable(false);
            padText.setTextColor(getResources().getColor(R.color._999999));
            padIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_pad_lixian));

            handwriteLayout.setClickable(false);
            handwriteText.setTextColor(getResources().getColor(R.color._999999));
            handwriteIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_shouxieban_lixian));
        } else {
            padLayout.setClickable(true);
            padText.setTextColor(getResources().getColor(R.color._333333));
            padIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_pad));

            handwriteLayout.setClickable(true);
            handwriteText.setTextColor(getResources().getColor(R.color._333333));
            handwriteIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_shouxieban));
        }

        // When the stored device type is 0, the default depends on state: not connected gives 2,
        // connected with the base station initialized gives 2, and connected without it gives 1.
        // Any non-zero stored type is kept as it is. For example, a connected host with BaseStatus
        // false and type 0 starts on pad (1).
        if (!isConnected()) {
            // INVISIBLE hides the base-station row but keeps its space in the layout.
            baseStationLayout.setVisibility(View.INVISIBLE);

            //电子答题器图片
            answerCardText.setTextColor(getResources().getColor(R.color._333333));
            answerCardIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_datiqi_zaixian));

            if (ClassHelperUtils.getInstance().getDeviceType() == 0) {
                //默认答题器模式
                selectedMode = 2;
            } else {
                selectedMode = ClassHelperUtils.getInstance().getDeviceType();
            }
            highlightMode(selectedMode);
        } else {
            //已经走通了连接
            baseStationLayout.setVisibility(View.VISIBLE);
            if (ClassHelperUtils.getInstance().isInitialized()) {
                //初始化成功
                if (ClassHelperUtils.getInstance().getDeviceType() == 0) {
                    //默认答题器模式
                    selectedMode = 2;
                } else {
                    selectedMode = ClassHelperUtils.getInstance().getDeviceType();
                }
                highlightMode(selectedMode);

                statusOval.setImageDrawable(getResources().getDrawable(R.mipmap.common_smalloval));
                baseStationText.setText("系统自动检测到基站");
                baseStationText.setTextColor(getResources().getColor(R.color._888888));
                answerCardText.setTextColor(getResources().getColor(R.color._333333));
                answerCardIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_datiqi_zaixian));
            } else {
                //初始化失败
                if (ClassHelperUtils.getInstance().getDeviceType() == 0) {
                    //没有基站时默认Pad 模式
                    selectedMode = 1;
                } else {
                    selectedMode = ClassHelperUtils.getInstance().getDeviceType();
                }
                highlightMode(selectedMode);
                statusOval.setImageDrawable(getResources().getDrawable(R.mipmap.common_smallovalhui));
                baseStationText.setText("系统未检测到基站");
                baseStationText.setTextColor(getResources().getColor(R.color._333333));
                // With no base station detected, the answer device option is only drawn grey; its
                // click handling is unchanged.
                answerCardText.setTextColor(getResources().getColor(R.color._999999));
                answerCardIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_datiqi_lixian));
            }
        }
    }

    /**
     * 高亮模式 选择
     *
     * @param selectedMode 1 pad，2 答题器，3 手机，4 手写板
     */
    private void highlightMode(int selectedMode) {

        // Values outside 1 to 4 leave every layout unchecked. Callers must clear first, because
        // only the chosen background is set here.
        if (selectedMode == 1) {
            //pad
            padLayout.setBackground(createModeBackground(true));
        } else if (selectedMode == 2) {
            answerCardLayout.setBackground(createModeBackground(true));
        } else if (selectedMode == 3) {
            mobileLayout.setBackground(createModeBackground(true));
        } else if (selectedMode == 4) {
            handwriteLayout.setBackground(createModeBackground(true));
        }
    }

    /**
     * 清空高亮
     */
    private void clearHighlights() {
        answerCardLayout.setBackground(createModeBackground(false));
        padLayout.setBackground(createModeBackground(false));
        mobileLayout.setBackground(createModeBackground(false));
        handwriteLayout.setBackground(createModeBackground(false));
    }


    private Drawable createModeBackground(boolean checked) {
        // Returns the checked or the unchecked drawable; each layout is given the result of its
        // own call.
        return checked ?
                ContextCompat.getDrawable(this, R.drawable.teach_mode_checked) :
                ContextCompat.getDrawable(this, R.drawable.teach_mode_uncheck);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {

            //是否从返回按钮触发的 断开连接
            if (fromBackDisconnect) {
                OkSocketHelper.getInstance().disconnect();
            }
            finish();
        } else if (id == R.id.confirm) {
            try {

                // When offline, the choice is still recorded locally below; it just isn't sent.
                if (isConnected()) {
                    //发送选择模式
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("cmd", 2);
                    JSONObject dataObject = new JSONObject();
                    // The payload is {"cmd":2,"data":{"UsageType":selectedMode}}; for example,
                    // choosing mobile sends UsageType 3.
                    dataObject.put("UsageType", selectedMode);
                    jsonObject1.putOpt("data", dataObject);
                    OkSocketHelper.getInstance().sendMessage("60", jsonObject1.toString());
                }


                //记录选择模式
                ClassHelperUtils.getInstance().setDeviceType(selectedMode);
                SharePrefUtil.putInt2(this, "lastUsageType", selectedMode);
                // If AppManager reports a ChoseClassActivity already exists, result code 2 is set
                // and this screen finishes, instead of opening a second one.
                if (AppManager.getInstance().isActivityExist(ChoseClassActivity.class.getName())) {
                    //选班界面已打开时返回结果
                    setResult(2);
                } else {

                    openActivity(ChoseClassActivity.class);
                }
                finish();
            } catch (JSONException e) {
                // If building the JSON throws, nothing is recorded and the screen stays open.
                e.printStackTrace();
            }

        } else if (id == R.id.datiqi_layout) {
            // Tapping the mode that is already selected does nothing; otherwise the highlight
            // moves to the tapped layout.
            if (selectedMode != 2) {
                selectedMode = 2;
                clearHighlights();
                highlightMode(selectedMode);
            }


        } else if (id == R.id.pad_layout) {
            if (selectedMode != 1) {
                selectedMode = 1;
                clearHighlights();
                highlightMode(selectedMode);
            }


        } else if (id == R.id.handwrite_layout) {
            if (selectedMode != 4) {
                selectedMode = 4;
                clearHighlights();
                highlightMode(selectedMode);
            }


        } else if (id == R.id.yidong_layout) {
            if (selectedMode != 3) {
                selectedMode = 3;
                clearHighlights();
                highlightMode(selectedMode);
            }


        }


    }
}
