/*
 * Lists PC hosts found over UDP and connects to one picked from the list or from a scanned QR
 * code, then moves on to mode or class selection. While the screen is in front, onResume starts
 * UdpService and subscribes to UdpReceiverSubject, whose lists feed refreshPcList; onPause stops
 * the service and resets the subject. Tapping a host or scanning a code calls initClient and then
 * connect on the shared OkSocketHelper, and its callbacks, registered in initData, drive the rest:
 * onConnected sends cmd 1 on topic "60", and the cmd 1 reply in onReceiveMessage stores the device
 * type and opens the next screen.
 */
package cn.fentalia.mainmodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.fragment.ZXingConnectFragment;
import fentalia.commonmodule.response.PCDeskModel;
import cn.fentalia.mainmodule.service.UdpReceiverSubject;
import cn.fentalia.mainmodule.service.UdpService;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.ZxingModelUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.ZxingModel;
import fentalia.commonmodule.widget.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接主机界面
 */
public class SelectPcServerActivity extends BaseActivity implements View.OnClickListener {


    private IconTextView backButton;
    private TextView titleView;
    private LinearLayout simulateLayout;//模拟按钮
    private LinearLayout zxingLayout;//扫描按钮
    private RecyclerView serverList;//主机列表
    private ImageView emptyImage;//无主机显示图片
    private BaseAdapter adapter;
    /**
     * The adapter reads rows from this list by position. refreshPcList clears and refills this
     * same instance instead of replacing it, so the adapter built on the first refresh keeps
     * seeing current data.
     */
    private List<PCDeskModel> pcList = new ArrayList<>();
    /**
     * Kept so onPause can stop the same service that onResume started. While it is null, onResume
     * has never run and onPause skips its teardown.
     */
    private Intent intent;
    /**
     * Non-null while subscribed to UdpReceiverSubject. onPause sets it back to null so that the
     * next onResume subscribes again.
     */
    private Disposable subscription;


    @Override
    public int getLayoutId() {
        return R.layout.main_activity_select_pc;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        simulateLayout = (LinearLayout) findView(R.id.select_pc_moni_lt);
        zxingLayout = (LinearLayout) findView(R.id.select_pc_zxing_lt);
        serverList = (RecyclerView) findView(R.id.pc_server_rv);
        emptyImage = (ImageView) findView(R.id.no_pc_iv);

    }

    @Override
    public void initData() {
        // Registers this activity for OkSocketHelper callbacks (onConnected, onConnectFailed,
        // onConnectFinished, onReceiveMessage). onDestroy removes the registration.
        OkSocketHelper.getInstance().addReceiver(this);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("连接主机");
        backButton.setOnClickListener(this);

        simulateLayout.setOnClickListener(this);
        zxingLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Shows either the list or the empty image, based on the data kept from the last refresh.
        // On the first resume the list is empty, so the empty image shows until UDP results
        // arrive.
        if (pcList.size() == 0) {
            serverList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            serverList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        // The running flag is raised before startService and cleared in onPause before
        // stopService, so each start is paired with a stop.
        UdpService.setRunning(true);
        intent = new Intent(SelectPcServerActivity.this, UdpService.class);
        startService(intent);//开启Service
        subscribeUdp();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    private void subscribeUdp() {
        if (subscription == null) {
            UdpReceiverSubject.getSubject();
            // Each list pushed from the UDP side replaces the whole displayed list; it is not
            // merged with what is already shown.
            subscription = UdpReceiverSubject.subscribe(new Consumer<List<PCDeskModel>>() {
                @Override
                public void accept(List<PCDeskModel> pcInfoModel) {
                    refreshPcList(pcInfoModel);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            // The top-bar back drops the socket only when isConnected() is false. The system back
            // in onBackPressed always disconnects.
            if (!isConnected()) {
                OkSocketHelper.getInstance().disconnect();
            }
            finish();
        } else if (id == R.id.select_pc_moni_lt) {
            openActivity(SelectTeachModelActivity.class);
        } else if (id == R.id.select_pc_zxing_lt) {
            showFragment(ZXingConnectFragment.newInstance());
        }
    }

    @Override
    protected void onPause() {
        // intent is null only if onResume never ran, and in that case stopping and resetting are
        // skipped.
        if (intent != null) {
            UdpService.setRunning(false);
            stopService(intent);//关闭Service
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Clearing the handle lets subscribeUdp subscribe again on the next onResume, after
            // UdpReceiverSubject.reset() below.
            subscription = null;
            UdpReceiverSubject.reset();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onConnectFailed(String msg) {
        // Hides any progress dialog before reporting the failure.
        dismissProgressDialog();
        showToast("连接失败，请重新连接");
    }

    @Override
    public void onConnected() {
        try {
            // The cmd 1 reply handler and onConnectFinished both call dismissProgressDialog after
            // this dialog is shown.
            showWaitingDialog();
            JSONObject jsonObject1 = new JSONObject();
            // Asks the host for device info. The host's cmd 1 reply on topic "60" is what
            // onReceiveMessage turns into the next screen.
            jsonObject1.put("cmd", 1);
            OkSocketHelper.getInstance().sendMessage("60", jsonObject1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // System back disconnects every time, unlike the top-bar back in onClick.
        OkSocketHelper.getInstance().disconnect();
        super.onBackPressed();
    }

    @Override
    public void onConnectFinished() {
        dismissProgressDialog();//关闭等待框
    }

    /**
     * 刷新列表
     *
     * @param pcInfoModelList 收到的主机列表
     */
    private void refreshPcList(List<PCDeskModel> pcInfoModelList) {
        // Copies the incoming list into pcList, so later changes to the caller's list do not reach
        // the adapter.
        pcList.clear();
        pcList.addAll(pcInfoModelList);
        if (pcList.size() == 0) {
            serverList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            serverList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        // The adapter and layout manager are built on the first refresh only; later refreshes just
        // notify. Until then, onResume skips notifyDataSetChanged because adapter is null.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView name = (TextView) holder.getView(R.id.item_pc_name);
                    name.setText(pcList.get(position).getHostName());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.main_item_pc_server;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return pcList.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Host address and port arrive as strings. A non-numeric port makes parseInt
                    // throw, which lands in the catch and shows a toast instead of connecting.
                    String ip = pcList.get(position).getIp();
                    String port = pcList.get(position).getPort();
                    try {
                        OkSocketHelper.getInstance().initClient(ip, Integer.parseInt(port));
                        // Success or failure is reported later through onConnected or
                        // onConnectFailed, not by the return of this call.
                        OkSocketHelper.getInstance().connect();
                    } catch (Exception e) {
                        SelectPcServerActivity.this.dismissProgressDialog();
                        SelectPcServerActivity.this.showToast("连接失败，请重试");
                    }
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            serverList.setLayoutManager(layoutManager);
            serverList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for results that are not from the ZXing scan, and those
        // are passed on to super.
        IntentResult result = IntentIntegrator
                .parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {//此处返回的是扫码的内容。

                try {

                    String Zxingresult = result.getContents();
                    // The scanned text must be JSON matching ZxingModel, with an ip and a port.
                    // Malformed JSON, empty content that yields a null model, or a non-numeric
                    // port all throw into the catch below.
                    ZxingModel model = CommUtils.getGson().fromJson(Zxingresult, ZxingModel.class);
                    // The model is stored in ZxingModelUtils before connecting, so it stays set
                    // even if the connection later fails.
                    ZxingModelUtils.getInstance().setZxingModel(model);
                    OkSocketHelper.getInstance().initClient(model.getIp(), Integer.parseInt(model.getPort()));
                    OkSocketHelper.getInstance().connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("连接失败，请重试");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onReceiveMessage(String topic, String message) {
        // Only topic "60" is handled; any other topic is ignored.
        switch (topic) {

            case "60":

                try {

                    JSONObject bodyObject = new JSONObject(message);
                    Logger.log("bodystr:" + message);
                    int cmd = bodyObject.optInt("cmd");
                    JSONObject data = bodyObject.optJSONObject("data");
                    switch (cmd) {
                        //设备信息
                        case 1:
                            // The reply's data object supplies BaseStatus, stored as the
                            // initialized flag, and LastUsageType, stored as the device type.
                            boolean initialized = data.optBoolean("BaseStatus");

                            int deviceType = data.optInt("LastUsageType");
                            // In single-login mode, types 1 and 4 become 2. For example,
                            // LastUsageType 4 is stored as 2, while 0 and 3 pass through
                            // unchanged.
                            if (BaseApplication.isSingleLogin) {
                                //单机模式
                                if (deviceType == 1 || deviceType == 4) {
                                    deviceType = 2;
                                }
                            }

                            ClassHelperUtils.getInstance().setDeviceType(deviceType);
                            ClassHelperUtils.getInstance().setInitialized(initialized);

                            // The same value goes into ClassHelperUtils and into shared
                            // preferences under "lastUsageType", which SelectTeachModelActivity
                            // also writes when the user confirms.
                            SharePrefUtil.putInt2(this, "lastUsageType", deviceType);
                            dismissProgressDialog();

                            if (deviceType == 0) {
                                //没有上次使用的模式，先选择模式
                                Intent i = new Intent(this, SelectTeachModelActivity.class);
                                // Tells SelectTeachModelActivity that its top-bar back should
                                // disconnect the socket.
                                i.putExtra("isBackDisConnect", true);
                                openIntent(i);
                            } else {
                                openActivity(ChoseClassActivity.class);
                            }
                            // This screen finishes in both branches, so returning from the next
                            // screen does not come back to host selection.
                            finish();
                            break;

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;


        }

    }
}
