/*
 * Countdown screen: the minute picker runs from 00 to 99 and the second picker from 00 to 59, with
 * start, pause/resume and finish buttons driving CircleCountTimeView. The shared preference
 * "isCountTime" marks a countdown as running. Start sets it true; the view's finish callback and
 * the finish button set it false. initViews combines this flag with CountTimeUtils' done flag to
 * choose between the picker layout and the running layout when the page is opened again.
 */
package cn.fentalia.toolsmodule.activity.timer;

import android.view.View;
import android.widget.Button;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;
import fentalia.commonmodule.circleview.CircleCountTimeView;
import fentalia.commonmodule.circleview.OnCountdownListener;

/**
 * 倒计时：选好分、秒后开始，可暂停/继续，结束后归零；计时由 CountTimeUtils 进行，离开页面也继续
 */
public class CountTimeFragment extends BaseFragment implements View.OnClickListener {
    private CircleCountTimeView circleView;
    private NumberPickerView minutePicker;
    private NumberPickerView secondPicker;
    private Button startButton;
    private Button pauseButton;
    private Button finishButton;
    /**
     * Not saved with the fragment; a new instance always starts as not paused, whatever the timer
     * is doing.
     */
    private boolean isPaused = false;

    public static CountTimeFragment newInstance() {
        return new CountTimeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_count_time;
    }

    @Override
    public void setupView(View v) {
        circleView = findView(v, R.id.circle_count_time);
        minutePicker = findView(v, R.id.picker_minute);
        secondPicker = findView(v, R.id.picker_second);
        startButton = findView(v, R.id.start);
        pauseButton = findView(v, R.id.start_count_btn);
        finishButton = findView(v, R.id.count_time_finish_btn);
    }

    @Override
    public void initViews() {
        // Labels are made by formatTwoDigits for 0–99 on the minute picker and 0–59 on the second
        // picker.
        minutePicker.refreshByNewDisplayedValues(numbers(100));
        secondPicker.refreshByNewDisplayedValues(numbers(60));
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        circleView.setOnCountdownListener(new OnCountdownListener() {
            @Override
            public void onTick(String time) {
            }

            @Override
            public void onFinish() {
                // Clears the flag when the countdown ends on its own, so reopening the page shows
                // the pickers.
                SharePrefUtil.putBoolean2(getActivity(), "isCountTime", false);
                showRunning(false);
            }
        });
        // The running layout is shown only when the countdown is not done and the flag is true.
        // Example: flag true but countdown done gives the pickers.
        showRunning(!CountTimeUtils.getInstance().getCountdownDone() && SharePrefUtil.getBoolean(getActivity(), "isCountTime", false));
    }

    private static String[] numbers(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = CountTimeUtils.formatTwoDigits(i);
        }
        return labels;
    }

    private void showRunning(boolean running) {
        startButton.setVisibility(running ? View.GONE : View.VISIBLE);
        minutePicker.setVisibility(running ? View.GONE : View.VISIBLE);
        secondPicker.setVisibility(running ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(running ? View.VISIBLE : View.GONE);
        // When not running, the finish button stays visible but is disabled.
        finishButton.setEnabled(running);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            // Only 00:00 is rejected; for example, 00:30 or 01:00 starts normally.
            if (minutePicker.getValue() == 0 && secondPicker.getValue() == 0) {
                showToast("请设置倒计时时间");
                return;
            }
            BaiduEventUtils.sendEvent(getActivity(), "K16", "计时器");
            circleView.setCountdownTime(CountTimeUtils.formatTwoDigits(minutePicker.getValue()),
                    CountTimeUtils.formatTwoDigits(secondPicker.getValue()));
            circleView.startCountdown();
            // A new run always begins unpaused, with the button offering to pause.
            isPaused = false;
            pauseButton.setText("暂停");
            SharePrefUtil.putBoolean2(getActivity(), "isCountTime", true);
            showRunning(true);
        } else if (id == R.id.start_count_btn) {
            if (isPaused) {
                circleView.setTimeResume();
                pauseButton.setText("暂停");
            } else {
                circleView.setTimePause();
                pauseButton.setText("继续");
            }
            // Toggled after the call, so the label always names what the next tap will do.
            isPaused = !isPaused;
        } else if (id == R.id.count_time_finish_btn) {
            // Resets the circle, clears the flag and returns to the pickers, whether or not the
            // countdown was paused.
            circleView.setTimeReStart();
            SharePrefUtil.putBoolean2(getActivity(), "isCountTime", false);
            showRunning(false);
        }
    }
}
