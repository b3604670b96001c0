/*
 * Controls a screen recording that runs on a connected PC and saves the result on the device.
 * Buttons send command 25 requests through SocketJsonUtils. Recording state (idle, active,
 * paused), the timer and the elapsed time live in the ClassHelperUtils singleton, so reopening the
 * screen rebuilds the UI from that shared state in refreshControlState. Stopping offers save or
 * discard. After a save request, the PC answers with a video URL, which is downloaded into the
 * record folder while a CircleProgressView dialog tracks progress, and then a row is written to
 * the analysis database. Socket and EventBus registration happen in initData and are undone in
 * onBackPressed.
 */
package cn.fentalia.toolsmodule.activity.pc_record;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;

import java.text.SimpleDateFormat;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * pc大屏录制
 */
@Route(path = "/tools/PcRecordingActivity")
public class PcRecordingActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    private ImageView notRecordImage;
    private TextView seeButton;
    private TextView recordTimeView;
    private TextView startButton;
    private TextView stopButton;
    private TimeDownView timeDownView;
    /**
     * Read from the "auto_save" intent extra. When true, initData clicks the stop button at once,
     * so the save/discard dialog appears as soon as the screen opens.
     */
    private boolean autoSave;    //自动保存
    /**
     * Latest formatted time from the recording timer, stored as reserve_2 on save; stays null if
     * no tick arrived while this activity was bound.
     */
    private String recordTimeText;
    /**
     * Second string from the timer tick, stored as reserve_3 on save.
     */
    private String recordDurationText;
    /**
     * Created during field initialisation on the thread that builds the activity; used only for
     * the delayed dialog dismissal, and its callbacks are cleared in onBackPressed.
     */
    private Handler uiHandler = new Handler();
    /**
     * Created only when the user chooses to save. Progress updates, download completion, download
     * errors and the PC failure flags 98 and 2 all look it up and dismiss it, each with a null
     * check.
     */
    private AlertDialog saveProgressDialog;    //保存进度对话框
    /**
     * Empty until the PC replies with data cmd 3. Only the exact text "false" triggers the sound
     * card warning before a new recording, so an empty value starts without warning.
     */
    private String audioSupport = "";

    @Override
    public int getLayoutId() {
        return R.layout.tools_acativity_pc_record_layout;
    }

    @Override
    public void initView() {
        backButton = (TextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        notRecordImage = (ImageView) findView(R.id.ivNotRecord);
        seeButton = (TextView) findView(R.id.seeBtn);
        recordTimeView = (TextView) findView(R.id.tvRecordTime);
        startButton = (TextView) findView(R.id.startBtn);
        stopButton = (TextView) findView(R.id.stopBtn);
        timeDownView = (TimeDownView) findView(R.id.tvTimeDownView);

        seeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Receivers are registered before the first command is sent, so replies to it can reach
        // onReceiveMessage.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        // Sent with first argument 3, unlike the recording controls below, which all use 1 with an
        // action code.
        SocketJsonUtils.sendCmdFlag25(3, -1, false);

        this.titleView.setText("大屏录制");

        refreshControlState();

        // performClick runs the stop branch of onClick, so it still shows a toast instead of the
        // dialog when the socket is down or the state is idle.
        autoSave = getIntent().getBooleanExtra("auto_save", false);
        if (autoSave) {
            stopButton.performClick();
        }

    }

    //刷新控制状态
    private void refreshControlState() {
        //判断 socket 是否连接
        startButton.setBackground(createButtonBackground(isSocketConnected()));

        if (isSocketConnected()) {
            startButton.setClickable(true);
            startButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        } else {
            startButton.setClickable(false);
            startButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
        }

        //根据录制状态刷新界面
        if (ClassHelperUtils.getInstance().getScreenState() == ClassHelperUtils.STATE_ACTIVE) {
            startButton.setText("暂停录制");
            notRecordImage.setVisibility(View.GONE);
            recordTimeView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);

            bindRecordTimer();

        } else if (ClassHelperUtils.getInstance().getScreenState() == ClassHelperUtils.STATE_PAUSED) {
            startButton.setText("开始录制");
            notRecordImage.setVisibility(View.GONE);
            recordTimeView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            recordTimeView.setText(RxTimerManager.formatTime(ClassHelperUtils.getInstance().getRecordElapsed()));

        } else {
            startButton.setText("开始录制");
            notRecordImage.setVisibility(View.VISIBLE);
            recordTimeView.setVisibility(View.GONE);
        }
    }

    //根据 socket 连接状态生成按钮 background
    private Drawable createButtonBackground(boolean isConnect) {
        DrawableCreator.Builder builder = new DrawableCreator.Builder();

        // Both styles share a 4 dp corner radius; only the connected style adds a 1 dp outline and
        // a white fill.
        builder.setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F));
        if (isConnect) {
            builder.setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                    .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                    .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F));
        } else {
            builder.setSolidColor(ContextCompat.getColor(this, R.color._e5e5e5));
        }

        return builder.build();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.seeBtn) {
            ARouter.getInstance().build("/teach/TeachingClassAnalysisActivity").navigation();
        } else if (id == R.id.startBtn) {
            // Checked before any state change, so a tap while disconnected does nothing but show
            // the toast.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }

            // The start button acts as a three-way toggle. Idle starts a new recording with a
            // countdown (after the audio warning if needed), paused resumes without a countdown,
            // and active pauses by sending action 2, stopping the timer and marking the state
            // paused.
            if (ClassHelperUtils.getInstance().getScreenState() == ClassHelperUtils.STATE_IDLE) {

                if (audioSupport.equals("false")) {
                    K12AlertDialog.configureAndShow(this, "提示", "检测到pc设备声卡存在异常，录出来的视频可能没有声音，是否要继续录制?",
                            "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startRecording(true);
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling the warning returns the screen and the shared
                                    // state to idle.
                                    resetRecordingState();
                                }
                            }).setCancelable(false);
                } else {
                    // The analytics event is sent only on this direct path, not when the user
                    // continues past the audio warning.
                    BaiduEventUtils.sendEvent(this, "K11", "大屏录制");
                    startRecording(true);
                }
            } else if (ClassHelperUtils.getInstance().getScreenState() == ClassHelperUtils.STATE_PAUSED) {
                startRecording(false);
            } else {
                SocketJsonUtils.sendCmdFlag25(1, 2, true);
                ClassHelperUtils.getInstance().cancelRecordTimer();
                startButton.setText("开始录制");
                ClassHelperUtils.getInstance().setScreenState(ClassHelperUtils.STATE_PAUSED);
            }

            // Runs after every branch above, including when only the warning dialog was opened.
            if (stopButton.getVisibility() == View.GONE) {
                stopButton.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.stopBtn) {
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }

            // Stopping only makes sense after a recording has started; in the idle state only a
            // toast is shown.
            if (ClassHelperUtils.getInstance().getScreenState() == ClassHelperUtils.STATE_IDLE) {
                showToast("请先开始录屏");
            } else {

                // Save resets the local state, opens the progress dialog, then sends action 4; the
                // PC's reply carrying data cmd 2 and a URL starts the download. Don't Save sends
                // action 3 and then resets. Because the dialog is cancelable, dismissing it sends
                // nothing and leaves the recording state untouched.
                K12AlertDialog.configureAndShow(this, "视频保存", "结束录制，是否将视频保存?", "保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetRecordingState();
                        showSaveProgressDialog();
                        SocketJsonUtils.sendCmdFlag25(1, 4, true);
                    }
                }, "不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SocketJsonUtils.sendCmdFlag25(1, 3, true);
                        resetRecordingState();
                    }
                }).setCancelable(true);

            }

        }
    }

    //开始录制
    private void startRecording(boolean isStartTime) {
        // Action 1 is sent for both a fresh start and a resume; only the local UI path differs.
        startButton.setText("暂停录制");
        SocketJsonUtils.sendCmdFlag25(1, 1, true);
        if (isStartTime) {
            notRecordImage.setVisibility(View.GONE);
            timeDownView.setVisibility(View.VISIBLE);
            // A three-second countdown. The state becomes active only in the finish callback, so
            // during the countdown the shared state is still idle.
            timeDownView.startCountDown(3, true);
            timeDownView.setOnTimeDownListener(new TimeDownView.DownTimeWatcher() {
                @Override
                public void onTimeDownFinish() {
                    recordTimeView.setVisibility(View.VISIBLE);
                    timeDownView.setVisibility(View.GONE);
                    bindRecordTimer();

                    ClassHelperUtils.getInstance().setScreenState(ClassHelperUtils.STATE_ACTIVE);


                }
            });

        } else {
            recordTimeView.setVisibility(View.VISIBLE);
            notRecordImage.setVisibility(View.GONE);
            bindRecordTimer();

            ClassHelperUtils.getInstance().setScreenState(ClassHelperUtils.STATE_ACTIVE);
        }

    }

    //重置录制状态
    private void resetRecordingState() {
        // Cancels the timer, zeroes the elapsed time and sets idle on the shared singleton, so any
        // later view of the recording state also starts from idle.
        ClassHelperUtils.getInstance().cancelRecordTimer();
        ClassHelperUtils.getInstance().setRecordElapsed(0L);
        ClassHelperUtils.getInstance().setScreenState(ClassHelperUtils.STATE_IDLE);
        this.notRecordImage.setVisibility(View.VISIBLE);
        this.recordTimeView.setVisibility(View.GONE);
        this.startButton.setText("开始录制");
        if (stopButton.getVisibility() == View.VISIBLE) {
            stopButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onReceiveMessage(String cmd, final String info) {
        try {
            // Only command "25" messages are handled. The whole body sits in a try, so invalid
            // JSON or a missing data object only prints a stack trace.
            if (!cmd.equals("25")) return;

            JSONObject jsonObject = new JSONObject(info);
            // The inner "cmd" value selects the reply: 2 carries the video URL, 3 carries audio
            // support, and 99 carries a status code in data.Flag.
            int flag = jsonObject.optInt("cmd");
            JSONObject dataObject = jsonObject.optJSONObject("data");

            if (flag == 2) {
                String videoUrl = dataObject.optString("Url");
                Logger.log("pc_record_url " + info);
                downloadRecording(videoUrl);
            } else if (flag == 3) {//是否支持声音录制
                audioSupport = dataObject.optString("IsSupportAudio");
            } else if (flag == 99) {
                int dataFlag = dataObject.optInt("Flag");
                // Continuing resets first and then starts a fresh recording with a countdown,
                // rather than resuming.
                if (dataFlag == 99) {//声卡异常 录制的视频可能没有声音 询问是否继续录制
                    K12AlertDialog.configureAndShow(this, "提示", "检测到pc设备声卡存在异常，录出来的视频可能没有声音，是否要继续录制?",
                            "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetRecordingState();
                                    startRecording(true);

                                    if (stopButton.getVisibility() == View.GONE) {
                                        stopButton.setVisibility(View.VISIBLE);
                                    }

                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetRecordingState();
                                }
                            }).setCancelable(false);
                } else if (dataFlag == 98) {//视频转换失败
                    if (saveProgressDialog != null)
                        saveProgressDialog.dismiss();

                    K12AlertDialog.configureAndShow(this, "提示", "视频转换失败，是否重新保存?",
                            "保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SocketJsonUtils.sendCmdFlag25(1, 4, true);
                                }
                            }, "不保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SocketJsonUtils.sendCmdFlag25(1, 3, true);
                                }
                            }).setCancelable(false);
                } else if (dataFlag == 2) {
                    if (saveProgressDialog != null)
                        saveProgressDialog.dismiss();

                    showToast(dataObject.optString("ErrorMessage"));
                    resetRecordingState();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始下载录像
    private void downloadRecording(String videoUrl) {
        // Named record_<current millis>.mp4, so two saves only collide if they start in the same
        // millisecond.
        final String fileName = "record_" + System.currentTimeMillis() + ".mp4";
        final String savePath = FileHelper.getInstance().getRecordVideoDir().toString();

        DownLoadHelper.create(this)
                .setUrl(videoUrl)
                .setSavePath(savePath)
                .setFileName(fileName)
                .setListener(new DownLoadInterface() {
                    @Override
                    public void onProgress(int progress) {
                        // Forwarded to the dialog's CircleProgressView; updateSaveProgress ignores
                        // it unless the dialog is showing.
                        updateSaveProgress(progress);
                    }

                    @Override
                    public void onComplete(String resultUrl) {
                        // The database row stores the local file path built from savePath and
                        // fileName, not the resultUrl the listener receives.
                        saveAnalysisRecord(savePath + "/" + fileName);

                        // Dismissal runs 500 ms later through uiHandler, whose pending callbacks
                        // onBackPressed removes.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (saveProgressDialog != null)
                                    saveProgressDialog.dismiss();
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (saveProgressDialog != null)
                            saveProgressDialog.dismiss();
                        showToast("保存失败");
                    }
                })
                .start();
    }

    //保存视频到数据库
    private void saveAnalysisRecord(String result) {
        // One timestamp is used for the create time, show time, primary key and display name, so
        // all four agree for a given record.
        long timeStamp = System.currentTimeMillis();

        AnalysisDbModel analysisDbModel = new AnalysisDbModel();
        // Module id "19" is a fixed value for rows from this screen.
        analysisDbModel.setModule_id("19");
        analysisDbModel.setCourse_id("" + SelectModuleActivity.getCurrentResource().getCourse_id());
        analysisDbModel.setClass_id("" + SelectModuleActivity.getCurrentPeriod());
        analysisDbModel.setName("大屏录制 " + CommUtils.formatTime(timeStamp, new SimpleDateFormat("yyyyMMdd HH:mm")));
        analysisDbModel.setCreate_time("" + timeStamp);
        analysisDbModel.setShow_time("" + timeStamp);
        analysisDbModel.setPrikey("" + timeStamp);
        analysisDbModel.setResource_uuid(result);
        analysisDbModel.setReserve_1(FileHelper.getInstance().resolvePath(result));
        // Holds the last timer tick text cached by bindRecordTimer.
        analysisDbModel.setReserve_2(recordTimeText);
        analysisDbModel.setReserve_3(recordDurationText);
        analysisDbModel.setReserve_5("0");

        DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);

    }

    private void updateSaveProgress(long progress) {
        // Updates that arrive before the dialog exists or after it closes are dropped. The lookup
        // expects the dialog layout to contain R.id.dialog_progress.
        if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
            CircleProgressView progressView = saveProgressDialog.getWindow().findViewById(R.id.dialog_progress);
            progressView.setProgress((int) progress);
        }

    }

    //显示保存进度对话框
    private void showSaveProgressDialog() {
        // Back press and outside taps cannot cancel the dialog; it closes through the dismiss
        // calls on completion, error, or PC failure flags.
        saveProgressDialog = new AlertDialog.Builder(this)
                .setView(R.layout.tools_dialog_pc_record_save_layout)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showToast("视频传输已取消");
                    }
                })
                .create();

        saveProgressDialog.show();
    }


    //绑定录制计时器
    private void bindRecordTimer() {
        // Each tick updates the visible label and caches both strings for saveAnalysisRecord.
        ClassHelperUtils.getInstance().startRecordTimer(new ClassHelperUtils.IRecordTimerListener() {
            @Override
            public void onRecordTimerTick(String result, String current) {
                recordTimeView.setText(result);
                recordTimeText = result;
                recordDurationText = current;
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBus) {

    }

    @Override
    public void onBackPressed() {
        // Cleanup runs in this order: stop the countdown, drop pending dialog dismissals, detach
        // from the socket, notify listeners that the analysis list changed, and then unregister
        // from EventBus before the activity finishes.
        timeDownView.cancelCountDown();
        uiHandler.removeCallbacksAndMessages(null);
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().analysisListChanged));
        EventBus.getDefault().unregister(this);

        super.onBackPressed();
    }
}
