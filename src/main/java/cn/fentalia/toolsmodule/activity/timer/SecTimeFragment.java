/*
 * Drives a stopwatch screen whose timing lives in the shared CountTimeUtils singleton, so the
 * fragment turns button presses into calls and flag writes on that singleton and shows what it
 * emits. initViews rebuilds the buttons from the singleton's three flags. It then subscribes to
 * CountTimeUtils.stopwatchSubject and writes each emitted string into the time label. onClick
 * moves between idle, counting and paused, and copies the counting state into the isSecTime
 * preference.
 */
package cn.fentalia.toolsmodule.activity.timer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;

public class SecTimeFragment extends BaseFragment implements View.OnClickListener {
    private Button finishButton;
    private Button startButton;

    private Button startCountButton;
    /**
     * Local copy of whether the toggle button offers resume. It picks the branch a toggle click
     * takes, and initViews restores it from the singleton's flags.
     */
    private boolean isPaused=false;
    private Disposable stopwatchDisposable;

    public static SecTimeFragment newInstance(){
        return new SecTimeFragment();
    }
    private TextView timeView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes while its view is still
        // rebuilt, so initViews runs again and subscribes again.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Ends the subscription made in initViews. Without this, the destroyed TextView would keep
        // getting updates, and each view rebuild of the retained fragment would add another live
        // subscriber.
        if (stopwatchDisposable != null) {
            stopwatchDisposable.dispose();
            stopwatchDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_sec_main;
    }

    @Override
    public void setupView(View v) {
        timeView = (TextView) findView(v,R.id.tv_time);
        finishButton = (Button) findView(v,R.id.count_time_finish_btn);
        startButton = (Button) findView(v,R.id.start);
        startCountButton = (Button) findView(v,R.id.start_count_btn);
    }

    @Override
    public void initViews() {
        finishButton.setOnClickListener(SecTimeFragment.this);
        startButton.setOnClickListener(SecTimeFragment.this);
        startCountButton.setOnClickListener(SecTimeFragment.this);

        // The flags are read in the combinations the click handlers write. All false means idle,
        // paused without running means counting, and paused with running means paused by the user.
        // When done is true, no branch runs and the views keep their layout defaults.
        if (!CountTimeUtils.getInstance().getStopwatchDone() && !CountTimeUtils.getInstance().getStopwatchPaused() && !CountTimeUtils.getInstance().getStopwatchRunning()) {
            timeView.setText("00:00.00");
            finishButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            startCountButton.setVisibility(View.GONE);
            this.updateFinishButton(false);
        } else if (!CountTimeUtils.getInstance().getStopwatchDone() && !CountTimeUtils.getInstance().getStopwatchRunning() && CountTimeUtils.getInstance().getStopwatchPaused()) {
            // Counting: show the singleton's last formatted time, hide start, and let the toggle
            // offer pause.
            timeView.setText(CountTimeUtils.getInstance().getDisplay());
            finishButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            startCountButton.setText("暂停");
            startCountButton.setVisibility(View.VISIBLE);
            this.updateFinishButton(true);
        } else if (!CountTimeUtils.getInstance().getStopwatchDone() && CountTimeUtils.getInstance().getStopwatchRunning() && CountTimeUtils.getInstance().getStopwatchPaused()) {
            // User-paused: the same layout, but the toggle offers resume and isPaused is set, so
            // the next toggle click resumes.
            timeView.setText(CountTimeUtils.getInstance().getDisplay());
            finishButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            startCountButton.setText("继续");
            startCountButton.setVisibility(View.VISIBLE);
            this.updateFinishButton(true);
            this.isPaused = true;
        }
        // Values are applied on the main thread because they update the TextView. With the raw
        // Observer type, onNext has to cast each value to String.
        CountTimeUtils.stopwatchSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void onSubscribe(Disposable d) {
                stopwatchDisposable = d;
            }

            public void onNext(Object value) {
                showTime((String) value);
            }

            public void onError(Throwable e) {

            }

            public void onComplete() {

            }

            public void showTime(String s) {
                // The literal finish is a sentinel, not a display value. It marks the stopwatch
                // done with both other flags cleared and zeroes the label.
                if (s.equals("finish")) {
                    CountTimeUtils.getInstance().setStopwatchDone(true);
                    CountTimeUtils.getInstance().setStopwatchPaused(false);
                    CountTimeUtils.getInstance().setStopwatchRunning(false);
                    timeView.setText("00:00.00");
                } else {
                    timeView.setText(s);
                }
            }
        });
    }
    private Drawable createDisabledBackground() {
        // A white background with 4dp corners and a 1dp grey stroke; the enabled variant differs
        // only in stroke colour. Both variants resolve sizes and colours through getActivity, so
        // the fragment must be attached.
        return new DrawableCreator.Builder().setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4F)).setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff)).setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5)).setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1F)).build();
    }

    private Drawable createEnabledBackground() {
        return new DrawableCreator.Builder().setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4F)).setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff)).setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB)).setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1F)).build();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.count_time_finish_btn) {
                // Finish: go back to idle by clearing the preference flag, resetting the singleton
                // and setting done. The finish button stays disabled until the next start.
                this.startCountButton.setVisibility(View.GONE);
                this.startCountButton.setText("暂停");
                this.isPaused = false;
                this.startButton.setVisibility(View.VISIBLE);
                SharePrefUtil.putBoolean2(getActivity(),"isSecTime",false);
                CountTimeUtils.getInstance().resetStopwatch();
                CountTimeUtils.getInstance().setStopwatchRunning(false);
                CountTimeUtils.getInstance().setStopwatchPaused(false);
                CountTimeUtils.getInstance().setStopwatchDone(true);
                this.updateFinishButton(false);
                timeView.setText("00:00.00");
        } else if (id == R.id.start) {
                // Start: hide start, show the toggle, set a fixed target time and resume the
                // singleton. The flags are written as paused without running, which initViews
                // reads back as counting.
                BaiduEventUtils.sendEvent(getActivity(), "K16", "计时器");
                this.startButton.setVisibility(View.GONE);
                this.startCountButton.setVisibility(View.VISIBLE);
                CountTimeUtils.getInstance().setTargetTime(Long.valueOf("6000000000"));
                CountTimeUtils.getInstance().resumeStopwatch();
                CountTimeUtils.getInstance().setStopwatchRunning(false);
                CountTimeUtils.getInstance().setStopwatchPaused(true);
                CountTimeUtils.getInstance().setStopwatchDone(false);
                SharePrefUtil.putBoolean2(getActivity(),"isSecTime",true);
                this.updateFinishButton(true);
        } else if (id == R.id.start_count_btn) {
                // When isPaused is true, resume with restartStopwatch and mark the preference as
                // counting. Otherwise pause with cancelStopwatch and set running, which gives the
                // combination initViews restores as user-paused.
                if (this.isPaused) {
                    this.startCountButton.setText("暂停");
                    this.isPaused = false;
                    CountTimeUtils.getInstance().setStopwatchRunning(false);
                    CountTimeUtils.getInstance().restartStopwatch();
                    SharePrefUtil.putBoolean2(getActivity(),"isSecTime",true);
                } else {
                    this.startCountButton.setText("继续");
                    this.isPaused = true;
                    CountTimeUtils.getInstance().setStopwatchRunning(true);
                    CountTimeUtils.getInstance().cancelStopwatch();
                    SharePrefUtil.putBoolean2(getActivity(),"isSecTime",false);
                }
        }

    }

    /**
     * Enabled uses the blue outline and text, disabled uses the grey ones. Enabled and clickable
     * are set together so the look and the click behaviour match.
     */
    private void updateFinishButton(boolean isEnabled) {
        if (isEnabled) {
            this.finishButton.setBackground(createEnabledBackground());
            this.finishButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            this.finishButton.setEnabled(true);
            this.finishButton.setClickable(true);
        } else {
            this.finishButton.setBackground(createDisabledBackground());
            this.finishButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5));
            this.finishButton.setEnabled(false);
            this.finishButton.setClickable(false);
        }

    }
}
