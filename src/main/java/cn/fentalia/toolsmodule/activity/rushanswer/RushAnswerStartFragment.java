/*
 * Sets up a rush-answer round. A looping wheel picks how many may answer (1 to 8), and, when a
 * cloud room is joined, a horizontal list picks the class, written to the shared
 * RushAnswerActivity.currentClassId. The start button checks the socket, shows a waiting dialog
 * and sends command 1 with Type=T and Num=selectedCount. A type "57" reply whose Result is
 * "Success" dismisses the dialog, posts rushAnswerStart and loads RushAnswerPrepareFragment with
 * selectedCount. Any other result dismisses the dialog and shows an error toast. The class list
 * reads the static RushAnswerActivity.cloudStudents, so that list must be filled before
 * setupClassList runs.
 */
package cn.fentalia.toolsmodule.activity.rushanswer;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.google.gson.Gson;
import com.noober.background.drawable.DrawableCreator;
import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.RushAnswerModel;
import fentalia.commonmodule.widget.SpaceItemDecoration;
import com.wx.wheelview.widget.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RushAnswerStartFragment extends BaseFragment implements View.OnClickListener {

    private Button startButton;
    private WheelView wheelView;
    /**
     * Defaults to 1, matching wheel selection 0 whose item is "1". It changes only in the wheel's
     * selection listener and is what gets sent as Num.
     */
    private int selectedCount = 1;
    private LinearLayout classSelectLayout;
    private RecyclerView classRecyclerView;
    private BaseAdapter classAdapter;
    /**
     * Row 0 starts highlighted. currentClassId is written only when a different row is tapped, so
     * the first row's id is not stored by this default alone.
     */
    private int selectedClassIndex = 0;
    private View placeholderView;

    public static RushAnswerStartFragment newInstance() {
        RushAnswerStartFragment f = new RushAnswerStartFragment();
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_rush_start;
    }

    @Override
    public void setupView(View v) {
        wheelView = findView(v,R.id.wheelview);
        startButton = findView(v,R.id.btn_start);
        classSelectLayout = findView(v,R.id.ll_select_class);
        classRecyclerView = findView(v,R.id.recyclerView_hori);
        placeholderView = findView(v,R.id.view);
    }

    @Override
    public void initViews() {
        // Both registrations are undone in onDestroy. The empty receiverEventBus gives EventBus
        // the @Subscribe method that register requires.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        startButton.setOnClickListener(this);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // As an ARGB int, -1 is 0xFFFFFFFF, that is, opaque white.
        style.backgroundColor = -1;
        style.textColor = 0xff444444;
        style.textSize = 20;
        style.selectedTextColor = Color.BLACK;
        wheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity())); // 文本数据源
        wheelView.setSkin(WheelView.Skin.Holo); // Holo皮肤
        // Wheel items are the strings "1" to "8" from buildNumberList.
        wheelView.setWheelData(buildNumberList());  // 数据集合
        wheelView.setStyle(style); // 修改样式
        wheelView.setWheelSize(7);

        wheelView.setExtraText("人", Color.BLACK, 40, 70);
        // With looping on, scrolling past "8" wraps back to "1".
        wheelView.setLoop(true);
        wheelView.setSelection(0);
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // The selected item text is parsed back to an int. Choosing "5" sets selectedCount
                // to 5 and the button text to "开始(5)".
                selectedCount = Integer.parseInt(wheelView.getSelectionItem().toString());
                startButton.setText("开始(" + wheelView.getSelectionItem().toString() + ")");

            }
        });

        // The class picker appears only when a cloud room is joined. Otherwise a placeholder view
        // takes its place.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            classSelectLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            setupClassList();
        } else {
            classSelectLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
                // When the socket is not connected, only a toast is shown and nothing is sent.
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else {
                    try {

                            // The dialog stays up until onMessage handles a type "57" reply, which
                            // calls dismissProgressDialog on both the success and the failure
                            // path.
                            showWaitingDialog();
                            List<RushAnswerModel.ArgsBean> list = new ArrayList<>();
                            RushAnswerModel.ArgsBean type = new RushAnswerModel.ArgsBean();
                            type.setKey("Type");
                            type.setValue("T");
                            list.add(type);

                            // Num carries the wheel choice as text. selectedCount 5 becomes "5".
                            RushAnswerModel.ArgsBean number = new RushAnswerModel.ArgsBean();
                            number.setKey("Num");
                            number.setValue("" + selectedCount);
                            list.add(number);

                            // Command 1 with args [Type=T, Num=n], addressed to the class id
                            // currently stored on RushAnswerActivity.
                            SocketJsonUtils.sendRushAnswer(1, list, RushAnswerActivity.currentClassId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void onMessage(String type, String message) {
        try {
            switch (type) {
                case "57":
                    {
                        // Every type "57" reply is treated as the answer to the start request,
                        // whatever its cmd. A null Result throws inside equals and falls into the
                        // catch below.
                        RushAnswerModel answerModel = new Gson().fromJson(message, RushAnswerModel.class);
                        if (answerModel.getResult().equals("Success")) {
                            dismissProgressDialog();
                            // The start event is posted before the prepare screen is loaded, and
                            // selectedCount is handed to that screen as its numberMax.
                            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().rushAnswerStart));
                            ((BaseActivity) getActivity()).loadFragment(R.id.framelayout, RushAnswerPrepareFragment.newInstance(selectedCount));
                        } else {
                            dismissProgressDialog();
                            showToast("error");

                        }
                        break;
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> buildNumberList() {
        ArrayList<String> arrayList = new ArrayList<>();
        // The loop runs i from 1 through 8, giving eight entries.
        for (int i = 1; i < 9; i++) {
            arrayList.add(i + "");
        }
        return arrayList;
    }

    @Override
    public void onDestroy() {

        // This matches the registrations in initViews, so the fragment gets no socket messages or
        // events once it is destroyed.
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }

    private void setupClassList() {
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        } else {
            classAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView classnameText = holder.getView(R.id.tv_cloud_class);
                    // Each row shows the school name, a space and the class name of cloudStudents
                    // at the same position.
                    classnameText.setText(RushAnswerActivity.cloudStudents.get(position).getSchoolname() + " " + RushAnswerActivity.cloudStudents.get(position).getClassname());
                    RelativeLayout layout = holder.getView(R.id.rl_cloud_class);
                    // Both backgrounds use a 4dp corner radius, a white fill and a 1dp stroke.
                    // Only the stroke colour marks the selected row.
                    if (selectedClassIndex == position) {
                        layout.setBackground(
                                new DrawableCreator.Builder()
                                        .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4))
                                        .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                                        .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                                        .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1)).build());
                    } else {
                        layout.setBackground(
                                new DrawableCreator.Builder()
                                        .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4))
                                        .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                                        .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5))
                                        .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1)).build());
                    }

                }

                @Override
                public int getItemType(int i) {
                    return R.layout.tools_select_cloud_class;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);
                    // Tapping the already-selected row does nothing. A new row updates the index
                    // and the shared class id, then redraws so the highlight moves.
                    if (selectedClassIndex != position) {
                        selectedClassIndex = position;
                        // The class id is stored as a String by prefixing "".
                        RushAnswerActivity.currentClassId = "" + RushAnswerActivity.cloudStudents.get(position).getClassid();
                        notifyDataSetChanged();
                    }


                }

                @Override
                public int getItemCount() {
                    // The count is read live from the static list, so notifyDataSetChanged picks
                    // up any change to cloudStudents.
                    return RushAnswerActivity.cloudStudents.size();
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            classRecyclerView.setLayoutManager(layoutManager);
            classRecyclerView.setAdapter(classAdapter);
            // Each row gets a SpaceItemDecoration with spacing 10.
            classRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        }
    }

}
