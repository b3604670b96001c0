/*
 * Shows a short countdown before the round starts. It registers with EventBus, reads numberMax,
 * and runs an RxTimerManager built with 3 and true, showing only the last character of each tick.
 * When the timer finishes, it replaces the frame with RushAnswerEnterFragment carrying the same
 * numberMax and posts rushAnswerPrepareFinish.
 */
package cn.fentalia.toolsmodule.activity.rushanswer;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RushAnswerPrepareFragment extends BaseFragment {
    private TextView countdownText;
    private RxTimerManager timerManager;
    /**
     * Not used here beyond being handed on to the enter screen. The default is 1 if the argument
     * is absent.
     */
    private int numberMax = 1;

    public static RushAnswerPrepareFragment newInstance(int numberMax) {
        RushAnswerPrepareFragment f = new RushAnswerPrepareFragment();
        Bundle args = new Bundle();
        args.putInt("numberMax", numberMax);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_rush_prepare;
    }

    @Override
    public void setupView(View v) {
        countdownText = findView(v,R.id.tv_time);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        numberMax = getArguments().getInt("numberMax", 1);
        startTimer(3);

    }

    private void startTimer(int timer) {
        timerManager = new RxTimerManager(timer, true);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String s) {


                // Keeps only the final character of the tick string, so a longer tick text
                // displays as a single character.
                countdownText.setText(s.substring(s.length() - 1));
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinish() {
                //发送开始
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Passing numberMax on keeps the chosen participant count through to the enter
                // screen.
                transaction.replace(R.id.framelayout, RushAnswerEnterFragment.newInstance(numberMax));
                transaction.commitAllowingStateLoss();
                // Posted after the commit call, so subscribers hear of the switch once it has been
                // queued.
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().rushAnswerPrepareFinish));

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timerManager is null only if initViews never ran.
        if (timerManager != null) {
            timerManager.cancel();
        }

        // This undoes the register in initViews. receiverEventBus exists so that register finds a
        // @Subscribe method.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }
}
