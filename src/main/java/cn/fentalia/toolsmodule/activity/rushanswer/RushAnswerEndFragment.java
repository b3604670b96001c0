/*
 * Shows the result of a finished rush-answer round. The winner ids passed in are matched against a
 * student list to get display labels. Those labels fill a grid of at most four columns, each with
 * a 1-based order number. The student list is the shared online list, or in a cloud room the entry
 * of RushAnswerActivity.cloudStudents whose id equals RushAnswerActivity.currentClassId. The end
 * button sends the final end message with the winner limit, posts rushAnswerEnded and relaunches
 * RushAnswerActivity for a new round.
 */
package cn.fentalia.toolsmodule.activity.rushanswer;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.RushAnswerModel;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//抢答结束后发Num值
public class RushAnswerEndFragment extends BaseFragment implements View.OnClickListener {

    //结束后要显示的人
    private ArrayList<String> resultNames = new ArrayList<>();
    //抢答人数
    private int numberMax = 1;

    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private Button endButton;
    private TextView endText;


    /**
     * names must not be null, because initViews iterates over it.
     */
    public static RushAnswerEndFragment newInstance(int max, ArrayList<String> names) {
        RushAnswerEndFragment fragment = new RushAnswerEndFragment();
        Bundle args = new Bundle();
        args.putInt("numberMax", max);
        args.putStringArrayList("names", names);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_rush_end;
    }

    @Override
    public void setupView(View contentView) {
        recyclerView = (RecyclerView) findView(contentView, R.id.recyclerview);
        endButton = (Button) findView(contentView, R.id.btn_end);
        endText = (TextView) findView(contentView, R.id.tv_end);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        // Falls back to 1 if no limit was passed; this value is later sent as Num.
        numberMax = getArguments().getInt("numberMax", 1);
        ArrayList<String> names = getArguments().getStringArrayList("names");
        List<StudentDbModel> students = StudentOnLineUtils.getInstance().getCurrentStudents();
        //动态更换成姓名
        if (BaseApplication.isSingleLogin) {
            if (SharePrefUtil.getBoolean(getActivity(), "isSwitched", false)) {
                for (int i = 0; i < names.size(); i++) {
                    for (int j = 0; j < students.size(); j++) {
                        if (names.get(i).equals(students.get(j).getKid())) {
                            resultNames.add(students.get(j).getKid());
                        }
                    }
                }
            } else {
                for (int i = 0; i < names.size(); i++) {
                    for (int j = 0; j < students.size(); j++) {
                        if (names.get(i).equals(students.get(j).getKid())) {
                            resultNames.add(students.get(j).getName());
                        }
                    }
                }
            }
        } else {
            //云课堂
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                // Uses a copy of the matching class's students; if no class id matches, the online
                // list read above stays in use.
                for (CloudStudentModel cloudStudent : RushAnswerActivity.cloudStudents) {
                    if (cloudStudent.getClassid().equals(RushAnswerActivity.currentClassId)) {
                        students = new ArrayList<>(cloudStudent.getStudednts());
                        break;
                    }
                }
            }
            // The outer loop runs over names, so the winners' order is kept. An id with no match
            // is dropped, and an id matching two students adds both, e.g. ids ["a","b"] with only
            // "b" known gives one name.
            for (int i = 0; i < names.size(); i++) {
                for (int j = 0; j < students.size(); j++) {
                    if (names.get(i).equals(students.get(j).getKid())) {
                        resultNames.add(students.get(j).getName());
                    }
                }
            }
        }
        // With no matches the grid stays empty and the end text shows the no-winner message
        // instead.
        if(resultNames.size() ==0){
            endText.setText("无人抢答成功");
        }
        endButton.setOnClickListener(this);
        setupAdapter();
    }

    /**
     * Creates the adapter only once; later calls just refresh it. The adapter reads resultNames
     * directly, so the list must be filled before the first call.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView studentName = (TextView) holder.getView(R.id.tv_name);
                    TextView studentOrder = (TextView) holder.getView(R.id.btn_order);
                    studentName.setText(resultNames.get(position));
                    // Positions are 0-based, so position 0 shows "1".
                    studentOrder.setText(position + 1 + "");
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_fragment_rush_enter_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return resultNames.size();
                }
            };
            // The column count follows the winner count, capped at four and set to one when there
            // are none: 0 gives 1, 3 gives 3 and 7 gives 4.
            int column;
            if(resultNames.size() == 0){
                column = 1;
            }else {
                column = resultNames.size();
            }
            if (resultNames.size() >= 4) {
                column = 4;
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), column);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            // The decoration gets the same column count as the layout manager, so its spacing
            // lines up with the grid.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(column, 20, false));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Sends type 2 with Type T and Num set to the limit, e.g. numberMax 3 sends Num "3".
        if (v.getId() == R.id.btn_end) {
                try {
                    List<RushAnswerModel.ArgsBean> args = new ArrayList<>();
                    RushAnswerModel.ArgsBean bean1 = new RushAnswerModel.ArgsBean();
                    bean1.setKey("Type");
                    bean1.setValue("T");
                    args.add(bean1);
                    RushAnswerModel.ArgsBean bean2 = new RushAnswerModel.ArgsBean();
                    bean2.setKey("Num");
                    bean2.setValue("" + numberMax);
                    args.add(bean2);
                    SocketJsonUtils.sendRushAnswer(2, args, RushAnswerActivity.currentClassId);
                    // Posted before finish so RushAnswerActivity clears isAnswerStarted and its
                    // onDestroy sends no second end message; a MAIN-mode subscriber gets a post
                    // from the main thread at once.
                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().rushAnswerEnded));
                    // Closes the current screen and starts a fresh RushAnswerActivity, which
                    // rebuilds the class list and shows the start fragment again.
                    getActivity().finish();
                    ((BaseActivity) getActivity()).startPage(RushAnswerActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {

    }


}
