/*
 * Shows the teacher's current cloud classroom and the classrooms joined before, with the data
 * arriving over the socket rather than over HTTP. initData registers the activity as a socket
 * receiver. Each onResume sends command 0x0010 on task "80". onReceiveMessage parses the matching
 * reply with Gson into joinedRoom, and loadRoomData fills the header and the three-column grid
 * from it. Clicks open CloudRoomDetailActivity with a CloudRoomModel and a roleType: 0 for the
 * current room, optionally with autoStart, and 1 for a past room or one joined by number through
 * the HTTP call in joinRoom.
 */
package cn.fentalia.toolsmodule.activity.classroom;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.BaseSocketModel;
import fentalia.commonmodule.response.CloudRoomModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MarqueeTextView;
import fentalia.commonmodule.widget.MultiRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:云教室首页
 */

public class CloudClassMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private IconTextView backButton;
    /**
     * 头部文字
     */
    private MarqueeTextView titleText;
    /**
     * 历史加入的云教室
     */
    private MultiRecyclerView joinRoomList;
    /**
     * 加入云教室按钮
     */
    private TextView joinButton;
    /**
     * 查找云教室编号
     */
    private EditText searchNumberInput;
    /**
     * 当前所在的云教室
     */
    private RelativeLayout currentRoomLayout;
    /**
     * 教室名称
     */
    private TextView roomNameText;
    /**
     * 教室编号
     */
    private TextView roomNumberText;
    /**
     * 开课时间
     */
    private TextView roomDateText;
    /**
     * 开始云教室
     */
    private TextView startCloudButton;
    /**
     * 我加入的云教室布局
     */
    private LinearLayout myJoinLayout;
    /**
     * 加入的云教室Model
     */
    private JoinCloudRoomModel joinedRoom;
    /**
     * 历史加入的云教室适配器
     */
    private BaseAdapter roomAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_cloud_classroom_main_layout;
    }

    /**
     * Only looks up views and wires the three click targets to onClick; the back button gets its
     * own listener in initData.
     */
    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        joinRoomList = findView(R.id.rlvMyJoinRoom);
        joinButton = findView(R.id.tvJoin);
        searchNumberInput = findView(R.id.etSearchNumber);
        currentRoomLayout = findView(R.id.rlCurrentRoom);
        roomNameText = findView(R.id.tvRoomName);
        roomNumberText = findView(R.id.tvRoomNumber);
        roomDateText = findView(R.id.tvRoomDate);
        startCloudButton = findView(R.id.tvStartCloud);
        myJoinLayout = findView(R.id.llMyJoinView);
        joinButton.setOnClickListener(this);
        currentRoomLayout.setOnClickListener(this);
        startCloudButton.setOnClickListener(this);
    }

    /**
     * The receiver added here is removed in onDestroy, so the socket helper stops delivering
     * messages to this activity once it is gone. Load-more is off because the whole room list
     * arrives in a single socket reply.
     */
    @Override
    public void initData() {
        // 注册 Socket 数据监听
        OkSocketHelper.getInstance().addReceiver(this);
        titleText.setText("云教室");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        joinRoomList.setLoadMoreEnabled(false);
    }

    /**
     * Re-requests the room data every time the screen returns to the foreground, so coming back
     * from the detail screen refreshes it. The reply arrives later through onReceiveMessage, not
     * here. Any exception while building or sending is only printed, and the screen keeps its
     * previous data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            // 0x0010 is 16 in decimal; onReceiveMessage checks for the same value to pick out the
            // reply to this request.
            jsonObject.put("cmd", 0x0010);
            OkSocketHelper.getInstance().sendMessage("80", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket 回调
     *
     * @param taskId
     * @param msg
     */
    @Override
    public void onReceiveMessage(String taskId, String msg) {
        // Messages for any other task id are ignored; taskId must be non-null because equals is
        // called on it.
        if (taskId.equals("80")) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // optInt yields 0 when "cmd" is missing or not numeric, so such messages change
                // nothing.
                int cmd = jsonObject.optInt("cmd");
                if (cmd == 0x0010) {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime,
                    // which lets Gson build the nested data as a JoinCloudRoomModel instead of a
                    // plain map.
                    Type type = new TypeToken<BaseSocketModel<JoinCloudRoomModel>>() {
                    }.getType();
                    BaseSocketModel<JoinCloudRoomModel> data = CommUtils.getGson().fromJson(msg, type);
                    // Replacing joinedRoom is enough to change what the existing adapter shows,
                    // because the adapter reads joinedRoom on every bind and count.
                    joinedRoom = data.getData();
                    loadRoomData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadRoomData() {
        // 当前云教室
        roomNameText.setText(joinedRoom.getSchoolName() + " " + joinedRoom.getRoomName());
        roomNumberText.setText("教室编号：" + joinedRoom.getRoomID());
        // A null or empty attend time is shown as "--" through getTimeOrDefault, so "" becomes
        // "最近开课：--".
        roomDateText.setText("最近开课：" + getTimeOrDefault(joinedRoom.getAttendDateTime()));
        // 我加入的云教室列表
        refreshJoinedRooms();
    }

    /**
     * 判断是否有时间（设置默认值）
     *
     * @param lastTime
     * @return
     */
    private String getTimeOrDefault(String lastTime){
        // 上次开课时间为空的时候为--
        return TextUtils.isEmpty(lastTime)?"--":lastTime;
    }

    /**
     * 更新历史加入教室
     */
    private void refreshJoinedRooms() {
        // A null or empty list hides the whole joined-rooms section and returns before any adapter
        // exists, so roomAdapter can still be null on a later call that does have rooms.
        if (joinedRoom.getAttendClassroom() == null || joinedRoom.getAttendClassroom().isEmpty()) {
            joinRoomList.setViewState(MultiRecyclerView.ViewState.EMPTY);
            myJoinLayout.setVisibility(View.GONE);
            return;
        }
        // 历史加入云教室
        myJoinLayout.setVisibility(View.VISIBLE);
        // The adapter is built only once and keeps no copy of the list. It reads
        // joinedRoom.getAttendClassroom() each time, so later replies only need
        // notifyDataSetChanged.
        if (roomAdapter == null) {
            roomAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // Each cell shows school plus room name, the room number, and the attend time
                    // with the "--" fallback.
                    holder.setText2(R.id.tvNumber, joinedRoom.getAttendClassroom().get(position).getSchoolName() + " "
                            + joinedRoom.getAttendClassroom().get(position).getRoomName())
                            .setText2(R.id.tvSchool, "教室编号：" + joinedRoom.getAttendClassroom().get(position).getRoomID())
                            .setText2(R.id.tvDate, "开课时间：" + getTimeOrDefault(joinedRoom.getAttendClassroom().get(position).getAttendDateTime()));
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.item_cloud_room_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // The count is read live, so it always matches the latest reply's list.
                    return joinedRoom.getAttendClassroom().size();
                }

                @Override
                public void onItemClick(View v, int position) {
                    // 加入
                    CloudRoomModel roomModel = new CloudRoomModel();
                    // Builds the model from the clicked entry; roleType 1 opens that room in the
                    // non-main role.
                    roomModel.setRoomId(joinedRoom.getAttendClassroom().get(position).getRoomID());
                    roomModel.setRoomName(joinedRoom.getAttendClassroom().get(position).getRoomName());
                    roomModel.setSchoolName(joinedRoom.getAttendClassroom().get(position).getSchoolName());
                    roomModel.setLastTime(joinedRoom.getAttendDateTime());
                    Intent intent = createIntent(CloudRoomDetailActivity.class);
                    intent.putExtra("roomModel", roomModel);
                    intent.putExtra("roleType", 1);
                    launch(intent);
                }
            };
            // Three columns, so six past rooms fill two rows.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            // Change animations are turned off after setup so that notifyDataSetChanged redraws
            // the cells in place instead of cross-fading them.
            joinRoomList.setup(manager, roomAdapter);
            ((SimpleItemAnimator) joinRoomList.getItemAnimator()).setSupportsChangeAnimations(false);
        } else {
            roomAdapter.notifyDataSetChanged();
        }
        // Set in both branches, which is needed when an earlier reply had left the list in the
        // EMPTY state.
        joinRoomList.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }


    /**
     * tvJoin is handled first, so joining by number works before any room data has arrived. The
     * other two targets need joinedRoom and do nothing until the first reply.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvJoin) {
            // 加入教室
            String roomId = searchNumberInput.getText().toString().trim();
            // Blank input, including input that is only spaces because of trim, is ignored without
            // a message.
            if (TextUtils.isEmpty(roomId)) {
                return;
            }
            // 老师不允许加入当前云教室
            if (roomId.equals("0")) {
                // The input "0" is rejected locally with a toast, and no request is sent.
                showToast("云教室不存在");
            } else if (joinedRoom != null && roomId.equals(joinedRoom.getRoomID())) {
                // An id equal to the current room's id is rejected. When joinedRoom is still null
                // this check is skipped and the request goes out.
                showToast("不能加入当前云教室");
            } else {
                // 加入教室
                joinRoom(roomId);
            }
        } else if (joinedRoom == null) {
            // 当前云教室数据尚未返回
            return;
        } else if (v.getId() == R.id.rlCurrentRoom) {
            // 当前所在的云教室
            CloudRoomModel roomModel = new CloudRoomModel();
            // Opens the current room with roleType 0, the main role.
            roomModel.setRoomId(joinedRoom.getRoomID());
            roomModel.setRoomName(joinedRoom.getRoomName());
            roomModel.setSchoolName(joinedRoom.getSchoolName());
            roomModel.setLastTime(joinedRoom.getAttendDateTime());
            Intent intent = createIntent(CloudRoomDetailActivity.class);
            intent.putExtra("roomModel", roomModel);
            intent.putExtra("roleType", 0);
            launch(intent);
        } else if (v.getId() == R.id.tvStartCloud) {
            // 直接开始云教室
            CloudRoomModel roomModel = new CloudRoomModel();
            roomModel.setRoomId(joinedRoom.getRoomID());
            roomModel.setRoomName(joinedRoom.getRoomName());
            roomModel.setSchoolName(joinedRoom.getSchoolName());
            roomModel.setLastTime(joinedRoom.getAttendDateTime());
            Intent intent = createIntent(CloudRoomDetailActivity.class);
            intent.putExtra("roomModel", roomModel);
            intent.putExtra("roleType", 0);
            // autoStart makes the detail screen press its own start button as soon as its setup
            // ends.
            intent.putExtra("autoStart", true);
            launch(intent);
        }
    }

    /**
     * 加入教室
     */
    private void joinRoom(String roomNumber) {
        // Sends the typed number as room_id. On success the server's CloudRoomModel is passed to
        // the detail screen with roleType 1; on failure the server's message is shown as a toast.
        K12OkHttpUtils.newApiRequest("v1/ccr/classroom").with(this)
                .addParams("room_id", roomNumber)
                .build().execute(new NormalCallBack<BaseModel<CloudRoomModel>>() {
            @Override
            public void onSuccess(BaseModel<CloudRoomModel> data) {
                showToast("成功加入");
                Intent intent = createIntent(CloudRoomDetailActivity.class);
                intent.putExtra("roomModel", data.getData());
                intent.putExtra("roleType", 1);
                launch(intent);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showToast(ws_ret.getMsg());
            }

            @Override
            public void onAfter() {
                // Adds nothing beyond the base callback's behaviour.
                super.onAfter();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addReceiver call in initData.
        OkSocketHelper.getInstance().removeReceiver(this);
    }
}
