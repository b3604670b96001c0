/*
 * Runs the live rush-answer round: it registers as a socket receiver and EventBus subscriber,
 * shows a count label of the form "answered/personCount", builds a grid sized by personCount and
 * starts a timer whose ticks go into timeText. Socket messages of type "57" are parsed as
 * RushAnswerModel. cmd 2 updates the count label from the "Progress" arg. cmd 3 collects the
 * comma-separated "Kids" arg, posts rushAnswerFinish and swaps the frame for
 * RushAnswerEndFragment. The end button sends command 3 for RushAnswerActivity.currentClassId.
 * onDestroy cancels the timer and drops both registrations.
 */
package cn.fentalia.toolsmodule.activity.rushanswer;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.RushAnswerModel;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RushAnswerEnterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts at 1 and is overwritten in initViews from the "numberMax" argument. The count label,
     * the adapter's item count and the grid's span count all read it.
     */
    private int personCount = 1;
    /**
     * Passed unchanged to startTimer, with false as RxTimerManager's second argument, whereas the
     * prepare countdown passes 3 and true.
     */
    private int timerDuration = 1000000000;
    private TextView timeText;
    private TextView countText;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private RxTimerManager timerManager;
    private Button endButton;

    /**
     * Keeping numberMax in the fragment arguments, not a field, means the framework restores it
     * when the fragment is recreated.
     */
    public static RushAnswerEnterFragment newInstance(int numberMax) {
        RushAnswerEnterFragment f = new RushAnswerEnterFragment();
        Bundle args = new Bundle();
        args.putInt("numberMax", numberMax);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_rush_enter;
    }

    @Override
    public void setupView(View v) {
        timeText = findView(v,R.id.tv_time);
        countText = findView(v,R.id.tv_count);
        recyclerView = findView(v,R.id.recyclerview);
        endButton = findView(v,R.id.btn_end);
    }

    @Override
    public void initViews() {
        // Both registrations are undone in onDestroy. The EventBus register call needs at least
        // one @Subscribe method, which receiverEventBus provides.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        // getArguments() is set only when the fragment is built through newInstance. If the key is
        // absent, 1 is used.
        personCount = getArguments().getInt("numberMax", 1);
        endButton.setOnClickListener(this);
        // The label starts at zero answers. For example, numberMax 3 shows "0/3".
        countText.setText("抢答人数:  0/" + personCount);
        // This must run after personCount is read, because the span count and getItemCount depend
        // on it.
        setupRecyclerView();
        startTimer(timerDuration);
    }

    @Override
    public void onMessage(String type, String message) {
        try {
            switch (type) {
                case "57":
                    {
                        // Malformed JSON, or a null args list, throws here and lands in the outer
                        // catch, which only prints the trace and leaves the screen unchanged.
                        RushAnswerModel model = new Gson().fromJson(message, RushAnswerModel.class);
                        String count = "";
                        // Prefixing with "" turns cmd into a String whatever its declared type, so
                        // both a number 2 and the text "2" match below.
                        String cmd = "" + model.getCmd();
                        if (cmd.equals("2")) {
                            // If several "Progress" entries exist, the last one wins. With none,
                            // count stays empty and the label is not touched.
                            for (int i = 0; i < model.getArgs().size(); i++) {
                                if (model.getArgs().get(i).getKey().equals("Progress")) {
                                    count = model.getArgs().get(i).getValue();
                                }
                            }
                            if (!TextUtils.isEmpty(count)) {
                                // For example, Progress "2" with personCount 3 shows "抢答人数:  2/3".
                                countText.setText("抢答人数:  " + count + "/" + personCount);
                            }
                        } else if (cmd.equals("3")) {
                            ArrayList<String> list = new ArrayList<>();
                            String[] kidArray = null;
                            for (int i = 0; i < model.getArgs().size(); i++) {
                                if (model.getArgs().get(i).getKey().equals("Kids")) {
                                    // The last "Kids" entry wins. "x,y" gives two entries, while
                                    // an empty value gives one empty string, because String.split
                                    // returns [""] for "".
                                    kidArray = model.getArgs().get(i).getValue().split(",");
                                }
                            }

                            // If no "Kids" arg arrived, list stays empty but the end screen is
                            // still shown.
                            if (kidArray != null && kidArray.length > 0) {
                                for (int i = 0; i < kidArray.length; i++) {
                                    list.add(kidArray[i]);
                                }
                            }


                            // Listeners get the finish event before the fragment is replaced.
                            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().rushAnswerFinish));
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.framelayout, RushAnswerEndFragment.newInstance(personCount, list));
                            // commitAllowingStateLoss lets the replace run even after the activity
                            // has saved its state, at the cost of the change not surviving a
                            // restore.
                            transaction.commitAllowingStateLoss();
                        }
                        break;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textView = holder.getView(R.id.tv_name);

                }

                @Override
                public int getItemType(int i) {
                    return R.layout.tools_fragment_rush_enter_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return personCount;
                }
            };

            // Columns are capped at 4. personCount 2 gives 2 columns, while 6 gives 4 columns over
            // two rows.
            int spanCount = 4;
            if (personCount < 4) {
                spanCount = personCount;
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            // The grid is built but hidden, so only the count label and timer are visible.
            recyclerView.setVisibility(View.GONE);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, 15, false);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            // This branch runs only on a later call once the adapter exists, and just redraws rows
            // with the current personCount.
            adapter.notifyDataSetChanged();
        }

    }

    private void startTimer(int timer) {
        // The manager is kept in a field so that onDestroy can cancel it.
        timerManager = new RxTimerManager(timer, false);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String s) {

                // Each tick string is shown as given, with no formatting.
                timeText.setText(s);
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinish() {

            }
        });

    }


    @Override
    public void onDestroy() {
        // timerManager is null if initViews never ran.
        if (timerManager != null) {
            timerManager.cancel();
        }
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }

    @Override
    public void onClick(View v) {
        // This only sends the request. The switch to the end screen happens in onMessage when a
        // cmd 3 message arrives.
        if (v.getId() == R.id.btn_end) {
            try {
                List<RushAnswerModel.ArgsBean> list = new ArrayList<>();
                RushAnswerModel.ArgsBean type = new RushAnswerModel.ArgsBean();
                type.setKey("Type");
                type.setValue("T");
                list.add(type);
                // Command 3 with a single Type=T arg, addressed to the class id currently stored
                // on RushAnswerActivity. Send failures are printed and swallowed.
                SocketJsonUtils.sendRushAnswer(3, list, RushAnswerActivity.currentClassId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
