/*
 * Drives the equipment control screen for the selected lesson: starting and ending the lesson,
 * local recording and streaming, platform live and platform recording, camera tracking, picture
 * layout, record mode and subtitles. Each action goes out as an RxJava request built by the shared
 * EquipSaveUtil singleton, subscribed on the io scheduler and observed on the main thread. The
 * on/off flags and icons change only when status messages arrive over the WebSocket and pass
 * through onMessage and the main-thread Handler into handleReceiverMessage and the set*State
 * methods. The lesson list, current lesson index, enabled flag and split-policy list live in that
 * singleton and are shared with other screens. EventBus carries the conference-created,
 * lesson-finished and end-interaction signals; its registration in initData is undone in
 * onDestroy.
 */
package cn.fentalia.sanbumodule;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.FloatEquipButton;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.PicMessageModel;
import fentalia.commonmodule.response.PlatLiveModel;
import fentalia.commonmodule.response.PlatRecordModel;
import fentalia.commonmodule.response.TaskMessageModel;
import fentalia.commonmodule.response.TrackMessageModel;
import fentalia.commonmodule.response.ZhiBoConferenceCreateModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Routed screen that acts as the click listener for every control and as its own WebSocket
 * callback, which initData installs on the singleton.
 */
@Route(path = "/sanbu/EquipZhiBoActivity")
public class EquipZhiBoActivity extends BaseActivity implements View.OnClickListener  ,EquipSaveUtil.WebSocketCallBack{
    private IconTextView  normal_topbar_back;
    private TextView normal_topbar_title,
            tv_select_layout,tv_record_mode,tv_add_text,tv_record_time,
            tv_platform_time,tv_right_title,tv_lesson_status;
    private RelativeLayout rl_local_record,rl_platform_record,
    rl_local_live,rl_track ,rl_text ,rl_start_lesson,showView ,rl_platform_zhibo;
    private LinearLayout right_layout,ll_right ;
    private ImageView iv_local_record,iv_platform_record,
            iv_local_live,iv_track ,iv_platform_zhibo;
    private EditText et_text;
    private Button btn_ok;
    private RecyclerView recyclerView ,recyclerView_record;
    private DrawerLayout drawerLayout;
    private BaseAdapter recordAdapter,zbAdapter;
    /**
     * These flags mirror the last state pushed over the WebSocket, and each toggle request sends
     * the value opposite to its flag, for example "1" from loadRecordData while isRecording is
     * false.
     */
    private boolean isRecording=false ,isPlatformRecording=false ,isPlatform =false;
    /**
     * rxTimerManager drives the local recording clock shown in tv_record_time and platformRecord
     * the platform one; each is null while its recording is off.
     */
    private RxTimerManager rxTimerManager ,platformRecord;
    /**
     * Record-mode index from 0 to 2: the highlighted row in the record-mode list, the value sent
     * by setRecordMode and the index into CommonString.typeNames; task_status pushes with
     * recordMode "0" to "2" overwrite it.
     */
    private int pf=2;

    //0:layout  1:recordmode  2:text
    private int  type  =0 ;
    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_zhibo;
    }

    @Override
    public void initViews() {
        // Each cast must match the view class declared in the layout for that id, otherwise a
        // ClassCastException is thrown while the screen is set up.
        normal_topbar_back=(IconTextView)findView(R.id.normal_topbar_back);
        normal_topbar_title=(TextView)findView(R.id.normal_topbar_title);
        tv_select_layout=(TextView)findView(R.id.tv_select_layout);
        tv_record_mode=(TextView)findView(R.id.tv_record_mode);
        tv_add_text=(TextView)findView(R.id.tv_add_text);
        tv_record_time=(TextView)findView(R.id.tv_record_time);
        tv_platform_time=(TextView)findView(R.id.tv_platform_time);
        right_layout=(LinearLayout)findView(R.id.right_layout);
        rl_local_record=(RelativeLayout)findView(R.id.rl_local_record);
        rl_platform_record=(RelativeLayout)findView(R.id.rl_platform_record);
        rl_platform_zhibo=(RelativeLayout)findView(R.id.rl_platform_zhibo);
        rl_local_live=(RelativeLayout)findView(R.id.rl_local_live);
        rl_track=(RelativeLayout)findView(R.id.rl_track);
        iv_local_record=(ImageView)findView(R.id.iv_local_record);
        iv_platform_record=(ImageView)findView(R.id.iv_platform_record);
        iv_platform_zhibo=(ImageView)findView(R.id.iv_platform_zhibo);
        iv_local_live=(ImageView)findView(R.id.iv_local_live);
        iv_track=(ImageView)findView(R.id.iv_track);
        tv_right_title=(TextView)findView(R.id.tv_right_title);
        ll_right=(LinearLayout)findView(R.id.ll_right);
        et_text=(EditText)findView(R.id.et_text);
        btn_ok=(Button)findView(R.id.btn_ok);
        recyclerView=(RecyclerView)findView(R.id.recyclerView);
        recyclerView_record=(RecyclerView)findView(R.id.recyclerView_record);
        drawerLayout=(DrawerLayout)findView(R.id.drawerLayout);
        rl_text=(RelativeLayout)findView(R.id.rl_text);
        tv_lesson_status =(TextView)findView(R.id.tv_lesson_status);
        rl_start_lesson=(RelativeLayout)findView(R.id.rl_start_lesson);
        showView =(RelativeLayout)findView(R.id.showView);
    }

    @Override
    public void initData() {
        // The EventBus registration is paired with the unregister call in onDestroy; installing
        // this activity as the WebSocket callback is what routes pushed messages to onMessage.
        EventBus.getDefault().register(this);
        EquipSaveUtil.getInstance().setWebSocketCallBack(this);
        // Each control registered here reports to the single onClick below, which branches on the
        // view id.
        normal_topbar_back.setOnClickListener(this);
        right_layout.setOnClickListener(this);
        tv_select_layout.setOnClickListener(this);
        tv_record_mode.setOnClickListener(this);
        tv_add_text.setOnClickListener(this);
        rl_local_record.setOnClickListener(this);
        rl_platform_record.setOnClickListener(this);
        rl_platform_zhibo.setOnClickListener(this);
        rl_local_live.setOnClickListener(this);
        rl_track.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        rl_start_lesson.setOnClickListener(this);
        //设置标题
        String title = EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getLessonName()
                + "-"
                + EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getF_typeName();
        // The title joins the current lesson's name and type name with a hyphen, so the lesson
        // index stored in the singleton must point into the lesson list when this runs.
        normal_topbar_title.setText(title);

        // Locked closed, the right drawer cannot be swiped open; it only moves through
        // toggleDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Both filters see each insertion, and either one returning an empty string discards it.
        et_text.setFilters(new InputFilter[]{getInhibitInputSpaceFilter(), getInhibitInputSpeChatFilter()});
        // Caps the subtitle at a weighted length of 40, where characters outside the range from
        // space to 'z' count twice.
        et_text.addTextChangedListener(new EquipTextWatcher(et_text, 40));
        loadLessonData();

    }
    /**
     * Loads everything the screen needs, then decides whether the lesson is already running or the
     * classroom must be checked.
     */
    private void loadLessonData(){
        showLoading();
        // Each flatMap starts the next request from the previous one's emission: authorize, then
        // lesson, classroom and the split-policy list requested with id "2". The emitted strings
        // are ignored, the chain is subscribed on the io scheduler and its results are delivered
        // on the main thread.
        EquipSaveUtil.getInstance().authorize(EquipZhiBoActivity.this)
                .flatMap(s -> {
                    return EquipSaveUtil.getInstance().fetchLesson(EquipZhiBoActivity.this);
                }).flatMap(s -> {
            return EquipSaveUtil.getInstance().fetchClassroom(EquipZhiBoActivity.this);
        }).flatMap(s -> {
            return EquipSaveUtil.getInstance().getSplitPolicyById("2",EquipZhiBoActivity.this);
        }).observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer< String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }


            @Override
            public void onNext( String s) {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only the spinner is hidden: the adapters are not built and neither
                // the lesson state nor the classroom status is loaded.
                e.printStackTrace();
                hideLoading();
            }

            @Override
            public void onComplete() {
                // The lists are built only after the chain completes, because the layout adapter
                // reads its rows and count from the split-policy list fetched above.
                hideLoading();
                refreshRecordAdapter();
                refreshZbAdapter();
                // A lesson status of 1 or the singleton's enabled flag means a session is already
                // running, so the WebSocket is connected, the button switches to its end-lesson
                // label and a sync is sent; otherwise the button offers to start and the
                // classroom's occupancy is queried.
                if(EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex())
                        .getLessonStatus()==1){
                    EquipSaveUtil.getInstance().connectWebSocket();
                    changeStartLesson();
                    //发送同步信息
                    setSync();
                }else{
                    // The enabled flag is set by changeStartLesson, so it also covers a session
                    // started from this screen while the lesson list still reports another status.
                    if(EquipSaveUtil.getInstance().isEnabled()){
                        EquipSaveUtil.getInstance().connectWebSocket();
                        changeStartLesson();
                        setSync();
                    }else{
                        tv_lesson_status.setText("上课");
                        //获取教室状态
                        loadClassStatus();
                    }
                }
            }
        });
    }
    //发送同步信息
    private void setSync(){
        // Sends the sync message to the equipment through the singleton; a true result shows the
        // success toast and a false one stays silent.
        boolean result = EquipSaveUtil.getInstance().sendMcuMessage();
        if(result){
            showToast("同步成功");
        }
    }

    /**
     * Applies one pushed message body to the screen. Bodies with an "ind" field report device,
     * tracking, layout and lesson state; bodies without it are read by their "type" field for
     * platform live and platform recording. Each body is parsed with Gson into its model, and any
     * exception, such as a missing field read with equals or a non-numeric time, is caught and
     * printed, skipping whatever followed in that case.
     */
    private void handleReceiverMessage(JSONObject jsonObject) {
        try {
            String ind = jsonObject.optString("ind");
            if (!TextUtils.isEmpty(ind)) {
                switch (ind) {
                    case "task_status":
                        //端录制状态更新、推流状态更新、录制模式
                        TaskMessageModel taskMessageModel = CommUtils.getGson().fromJson(jsonObject.toString(), TaskMessageModel.class);
                        //端录制状态更新
                        String recStatus = taskMessageModel.getRecStatus();
                        // recStatus "0" stops the local recording clock, "1" starts it from the
                        // reported recordTime, and any other value leaves it as it is.
                        if(recStatus.equals("0")){
                            setRecordState(false, 0);
                        }else if(recStatus.equals("1")){
                            setRecordState(true, Integer.parseInt(taskMessageModel.getRecordTime()));
                        }
                        //推流状态更新
                        String l = taskMessageModel.getInnerLive();
                        // innerLive drives the local streaming flag and icon the same way.
                        if(l.equals("0")){
                            setLiveState(false);
                        }else if(l.equals("1")) {
                            setLiveState(true);
                        }
                        //录制模式
                        String recMode =taskMessageModel.getRecordMode();
                        // Values outside "0" to "2" leave s at -1, which matches no case below, so
                        // pf keeps its previous value.
                        int s = -1;
                        switch (recMode) {
                            case "0":
                                s = 0;
                                break;
                            case "1":
                                s= 1;
                                break;
                            case "2":
                                s = 2;
                                break;
                        }
                        switch (s) {
                            case 0:
                                pf=0;
                                break;
                            case 1:
                                pf=1;
                                break;
                            case 2:
                                pf=2;
                                break;
                        }
                        // Rebuilding the record-mode list moves the highlight to the reported
                        // mode.
                        refreshRecordAdapter();
                        break;
                    case "track_status":
                        //开启、关闭云台
                        TrackMessageModel trackMessageModel = CommUtils.getGson().fromJson(jsonObject.toString(), TrackMessageModel.class);
                        String e1 = trackMessageModel.getStTrackMode();
                        String e2 = trackMessageModel.getTtTrackMode();
                        // If either stTrackMode or ttTrackMode is "1", isTrack becomes false,
                        // otherwise true; loadTrackData then sends "1" while isTrack is true and
                        // "0" while it is false.
                        if (e1.equals("1") || e2.equals("1")) {
                            isTrack = false;
                            setTrackState(isTrack);
                        } else {
                            isTrack = true;
                            setTrackState(isTrack);
                        }
                        break;
                    case "pic_status":
                        //当前布局模式

                        PicMessageModel picMessageModel = CommUtils.getGson().fromJson(jsonObject.toString(), PicMessageModel.class);
                        String policy = picMessageModel.getSplitPolicy();
                        // The named policy becomes a row index; the list is rebuilt so that row is
                        // highlighted, and btn_ok later sends that row's id.
                        zbSelectIndex = parseIntFrom(policy);
                        refreshZbAdapter();
                        break;
                    case "lesson_status":
                        //获取课程上下课状态
                        ZhiBoConferenceCreateModel zhiBoConferenceCreateModel = CommUtils.getGson().fromJson(jsonObject.toString(), ZhiBoConferenceCreateModel.class);
                        // The ready flag lets only the first lesson_status push after the flag was
                        // cleared post the conferenceCreated event.
                        if(!EquipSaveUtil.getInstance().isReady()){
                            EquipSaveUtil.getInstance().setReady(true);
                            zhiBoConferenceCreateModel = CommUtils.getGson()
                                    .fromJson(jsonObject.toString(), ZhiBoConferenceCreateModel.class);
                            Bundle bundle = new Bundle();
                            // endtime is the current clock minus the reported duration plus
                            // 2,400,000 ms (40 minutes); for a duration of 600,000 ms it lands
                            // 1,800,000 ms, 30 minutes, from now.
                            bundle.putLong("endtime", System.currentTimeMillis()-zhiBoConferenceCreateModel.getDuration()+(1000*60*40));
                            EventBusBundle eventBusBundle = new EventBusBundle(EventBusCode.conferenceCreated);
                            eventBusBundle.setBundle(bundle);
                            EventBus.getDefault().post(eventBusBundle);
                        }
                        String classStatus = zhiBoConferenceCreateModel.getFineClassOver();

                        // fineClassOver "0" tears down the session through changeEndLesson and
                        // closes the screen; other values change nothing here.
                        if(classStatus.equals("0")){//下课
                            changeEndLesson();
                            finish();
                        }
                        break;
                }
            } else {
                // A body with neither field yields an empty type, which matches no case.
                String type = jsonObject.optString("type");
                switch (type) {
                    case "platlive_update"://直播平台
                        PlatLiveModel platLiveModel = CommUtils.getGson().fromJson(jsonObject.toString(), PlatLiveModel.class);
                        String status_zb = platLiveModel.getObj().getStatus();
                        // nostart, stopping and stopped turn platform live off; started and living
                        // turn it on; any other status leaves isPlatform unchanged.
                        if (status_zb.equals(status_nostart) ||  status_zb.equals(status_stopping_state) || status_zb.equals(status_stopped)) {
                            setPlatformState(false);
                        } else if (status_zb.equals(status_started) || status_zb.equals(status_started_state)) {
                            setPlatformState(true);
                        }
                        break;
                    case "platrecord_update"://录制平台
                        PlatRecordModel platRecordModel = CommUtils.getGson().fromJson(jsonObject.toString(), PlatRecordModel.class);
                        String status = platRecordModel.getObj().getRecStatus();
                        // nostart, stopping and stopped end platform recording; started and
                        // recording start it with recTime as the clock's starting value; other
                        // statuses change nothing.
                        if (status.equals(status_nostart) || status.equals(status_stopping_state) || status.equals(status_stopped) ) {
                            setLuzhiState(false, 0);
                        } else if (status.equals(status_started) || status.equals(status_recording)) {
                            setLuzhiState(true, Integer.parseInt(platRecordModel.getObj().getRecTime()));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a split-policy name pushed in pic_status to a row position in the split-policy list; an
     * unknown name falls back to 0, the same row as "jp_ppP".
     */
    private int parseIntFrom(String input) {
        int splitPolicy = 0;
        switch (input) {
            case "jp_ppP":
                splitPolicy = 0;
                break;
            case "jp_PP_SV":
                splitPolicy = 1;
                break;
            case "jp_single":
                splitPolicy = 2;
                break;
            case "jp_Pp_TV":
                splitPolicy = 3;
                break;
            case "jp_PP_TV":
                splitPolicy = 4;
                break;
            case "jp_Pp_TS":
                splitPolicy = 5;
                break;
            case "jp_PP_TS":
                splitPolicy = 6;
                break;
        }
        return splitPolicy;
    }

    @Override
    public void onClick(View v) {
        // Most branches first call showOccupy, which only toasts when another lesson holds the
        // classroom and never blocks the action.
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.right_layout) {
            // The top-right control re-sends the sync message.
            showOccupy();
            setSync();
        } else if (id == R.id.tv_select_layout) {
            showOccupy();
            selectTab(0);
        } else if (id == R.id.tv_record_mode) {
            showOccupy();
            selectTab(1);
        } else if (id == R.id.tv_add_text) {
            showOccupy();
            selectTab(2);
        } else if (id == R.id.rl_local_record) {
            showOccupy();
            loadRecordData();
        } else if (id == R.id.rl_platform_record) {
            // Platform recording needs platform live running; the check uses the isPlatform flag
            // fed by platlive_update pushes.
            if(!isPlatform){
                showToast("平台直播未开启，无法录制...");
                return;
            }
            loadLuzhiData();
        } else if (id == R.id.rl_platform_zhibo) {
            showOccupy();
            // Platform live is only offered once a session is enabled.
            if(!EquipSaveUtil.getInstance().isEnabled()){
                showToast("课程暂未开启");
                return;
            }
            loadPlatformData();
        } else if (id == R.id.rl_local_live) {
            showOccupy();
            loadZhiboData();
        } else if (id == R.id.rl_track) {
            showOccupy();
            loadTrackData();
        } else if (id == R.id.btn_ok) {
            showOccupy();
            btn_ok(type);
        } else if (id == R.id.rl_start_lesson) {
            toggleLesson();
        }
    }

    @Override
    public void onBackPressed() {
        // With a session running, leaving hands control to the floating equipment button and
        // closes both this screen and the lesson-setting screen, with the enabled flag still set;
        // otherwise the normal back behaviour applies.
        if(EquipSaveUtil.getInstance().isEnabled()){
            FloatEquipButton.getInstance().attachToActivityForced(EquipZhiBoActivity.this);
            AppManager.getInstance().finishActivity(EquipSetLessonsActivity.class);
            finish();
        }else{
            super.onBackPressed();
        }

    }

    //点击上课、下课
    private void toggleLesson(){
        // Status 2 marks a finished lesson, which can be neither started nor ended from here.
        if (EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getLessonStatus() == 2) {
            showToast("该课程已结束");
            return;
        }

        // When the session is enabled the tap ends it after a confirmation dialog; changeEndLesson
        // and finish run only after endInteract completes, and a failure just shows its message.
        if (EquipSaveUtil.getInstance().isEnabled()) {//结束上课
            K12AlertDialog.showDialog(EquipZhiBoActivity.this, "是否结束该课程","", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showLoading();
                    EquipSaveUtil.getInstance().endInteract(EquipZhiBoActivity.this)
                            .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                            (Schedulers.io()).subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            hideLoading();
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                            changeEndLesson();
                            finish();
                        }
                    });
                }
            });
        }else{
            showLoading();
            // The WebSocket is connected before startInteract is sent and connected again on
            // completion; on failure the error message is shown and the label and flag stay as
            // they were.
            EquipSaveUtil.getInstance().connectWebSocket();
            EquipSaveUtil.getInstance().startInteract(EquipZhiBoActivity.this)
                    .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                    (Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    hideLoading();
                    showToast(e.getMessage());
                }

                @Override
                public void onComplete() {
                    hideLoading();
                    //开启消息推送服务
                    EquipSaveUtil.getInstance().connectWebSocket();
                    changeStartLesson();
                    //发送同步信息
                    setSync();
                }
            });


        }
    }
    /**
     * Marks the session as running: the button shows its end-lesson label and the shared enabled
     * flag becomes true.
     */
    private void changeStartLesson(){
        tv_lesson_status.setText("下课");
        EquipSaveUtil.getInstance().setEnabled(true);
    }
    /**
     * Set only by changeEndLesson; onDestroy calls the singleton's destroy only when it is true.
     */
    private boolean  forward =false;
    /**
     * Resets the shared session state: lesson index -1, enabled false, lesson-setting screen
     * closed, floating button reset, lessonFinished broadcast and WebSocket disconnected. Both
     * callers finish the activity right after.
     */
    private void changeEndLesson(){
        tv_lesson_status.setText("上课");
        forward =true;
        EquipSaveUtil.getInstance().setLessonIndex(-1);
        EquipSaveUtil.getInstance().setEnabled(false);
        AppManager.getInstance().finishActivity(EquipSetLessonsActivity.class);
        FloatEquipButton.getInstance().reset();
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.lessonFinished));
        //关闭消息推送服务
        EquipSaveUtil.getInstance().disconnectWebSocket();
    }
    /**
     * Applies the drawer's pending choice for the tab stored by selectTab in type; on success the
     * drawer is toggled and a toast names the choice.
     */
    private void btn_ok(int index){
        showLoading();
        switch (index){
            case 0://确定
                // Sends the id of the split-policy entry at zbSelectIndex, the row highlighted in
                // the layout list.
                EquipSaveUtil.getInstance().setSplitPolicyMode(this ,EquipSaveUtil.getInstance().getSplitPolicy().getData()
                        .get(zbSelectIndex).getId()).observeOn( AndroidSchedulers.mainThread()).subscribeOn
                        (Schedulers.io()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        toggleDrawer();
                        showToast("已选择"+EquipSaveUtil.getInstance().getSplitPolicy().getData()
                                .get(zbSelectIndex).getName());
                    }
                });
                break;
            case 1://录制模式
                // pf is sent as a string, so the third row goes out as "2", and the toast takes
                // its name from CommonString.typeNames[pf].
                EquipSaveUtil.getInstance().setRecordMode(this ,pf+"").observeOn( AndroidSchedulers.mainThread()).subscribeOn
                        (Schedulers.io()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        toggleDrawer();
                        showToast("已选择"+ CommonString.typeNames[pf]);
                    }
                });
                break;
            case 2: //添加字幕
                // The subtitle text is sent as typed, already limited by the two input filters and
                // the length watcher set up in initData.
                EquipSaveUtil.getInstance().setSubtitle(this , et_text.getText()
                        .toString()).observeOn( AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                hideLoading();
                                showToast("添加字幕失败");
                            }

                            @Override
                            public void onComplete() {
                                hideLoading();
                                toggleDrawer();
                                showToast("添加字幕成功");
                            }
                        });
                break;
        }
    }
    /**
     *  布局模式、录制模式等切换
     * */
    private void selectTab(int t) {
        // Stores the tab for btn_ok and shows only that tab's list or text box, with matching
        // button and title texts.
        type = t;
        switch (type) {
            case 0:
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView_record.setVisibility(View.GONE);
                rl_text.setVisibility(View.GONE);
                btn_ok.setText("确定");
                tv_right_title.setText("布局选择");
                break;
            case 1:
                recyclerView.setVisibility(View.GONE);
                recyclerView_record.setVisibility(View.VISIBLE);
                rl_text.setVisibility(View.GONE);
                btn_ok.setText("确定");
                tv_right_title.setText("录制模式");
                break;
            case 2:
                recyclerView.setVisibility(View.GONE);
                recyclerView_record.setVisibility(View.GONE);
                rl_text.setVisibility(View.VISIBLE);
                btn_ok.setText("添加");
                tv_right_title.setText("添加字幕");
                break;
        }
        // The drawer is toggled, not opened, so picking a tab while the drawer is already open
        // closes it.
        toggleDrawer();
    }
    /**
     * Row selected in the layout list; set by a row tap or a pic_status push and read by btn_ok.
     */
    private int zbSelectIndex=0;
    //布局选择
    private void refreshZbAdapter() {
        // Builds a fresh adapter on every call and installs it with a new vertical layout manager;
        // rows come from the split-policy list fetched in loadLessonData.
        if (zbAdapter != null) {
            zbAdapter.notifyDataSetChanged();
        }
        zbAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView tv_content=(TextView)holder.getView(R.id.tv_content);
                tv_content.setText(EquipSaveUtil.getInstance().getSplitPolicy().getData().get(position).getName());

                RelativeLayout rl_content =(RelativeLayout)holder.getView(R.id.rl_content);
                // The row at zbSelectIndex gets the first background colour and every other row
                // the second.
                if (zbSelectIndex == position) {
                    rl_content.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                }else{
                    rl_content.setBackgroundColor(Color.parseColor("#EF1E252C"));
                }
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_activity_right_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                // A tap only moves the highlight locally; nothing reaches the equipment until
                // btn_ok.
                zbSelectIndex = position;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return EquipSaveUtil.getInstance().getSplitPolicy().getData().size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        recyclerView.setAdapter(zbAdapter);
    }

   //录制模式
    private void refreshRecordAdapter() {
        // Same pattern for record modes: one row per CommonString.typeNames entry, highlighted
        // where the position equals pf.
        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }
        recordAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView tv_content=(TextView)holder.getView(R.id.tv_content);
                tv_content.setText(CommonString.typeNames[position]);

                RelativeLayout rl_content =(RelativeLayout)holder.getView(R.id.rl_content);
                if (pf == position) {
                    rl_content.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                }else{
                    rl_content.setBackgroundColor(Color.parseColor("#EF1E252C"));
                }
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_activity_right_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                // A tap changes pf locally; btn_ok sends it through setRecordMode, and a later
                // task_status push may overwrite it.
                pf = position;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return CommonString.typeNames.length;
            }
        };
        recyclerView_record.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView_record.setAdapter(recordAdapter);
    }

    //跟随配置开关
    private boolean isTrack=true;
    /**
     * Sends "1" while isTrack is true and "0" otherwise; the flag and icon change only when a
     * track_status push comes back.
     */
    private void loadTrackData(){
        showLoading();
        String status = isTrack ?"1":"0";
        EquipSaveUtil.getInstance().trackEquipment(status ,this)
                .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();


            }
        });
    }
    //直播平台
    private  String status_start ="start";
    private  String status_stop="stop";
    /**
     * Status words compared against platform live and platform recording pushes; status_start and
     * status_stop are the commands loadPlatformData sends.
     */
    private  String status_nostart ="nostart",status_stopping_state="stopping";
    private String  status_stopped="stopped",status_started="started",
            status_recording="recording",status_started_state="living";

    private void loadPlatformData(){
        showLoading();
        // isPlatform false sends status_start and true sends status_stop.
        String status = isPlatform ? status_stop :status_start;
        EquipSaveUtil.getInstance().platformLive( status,this)
                .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                // Error messages containing "started" or "stopping" become the in-progress toasts;
                // any other error is only printed.
                if(!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("started")){
                    showToast("平台直播开启中");
                }else if(!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("stopping")){
                    showToast("平台直播关闭中");
                }

            }

            @Override
            public void onComplete() {
                hideLoading();

            }
        });
    }

    //录制平台
    private void loadLuzhiData(){
        showLoading();
        // Same toggle for platform recording, using the literal "start" and "stop".
        String status = isPlatformRecording ? "stop":"start";
        EquipSaveUtil.getInstance().platformLiveRecord( status,this)
                .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();

            }
        });
    }
    //直播设置
    private boolean zbState=false;
    private void loadZhiboData(){
        showLoading();
        // zbState true sends "0" and false sends "1"; zbState follows innerLive pushes.
        String state = zbState?"0":"1";
        EquipSaveUtil.getInstance().setLocalLive( state,this)
                .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();

            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    //录制设置
    private  void loadRecordData(){
        showLoading();
        // isRecording picks the value sent ("0" while recording, "1" otherwise) and is also passed
        // to setRecord unchanged; a failure shows a generic failure toast.
        String ok = isRecording ? "0" : "1";
        EquipSaveUtil.getInstance().setRecord( ok, isRecording, this)
                .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                e.printStackTrace();
                showToast("操作失败");
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });


    }

    /**
     * Updates the tracking flag and icon; the flag then decides the value loadTrackData sends
     * next.
     */
    private void setTrackState(boolean status) {
        if (status) {
            isTrack = true;
            //打开态
            iv_track.setImageResource(R.mipmap.common_zhuizong_open);
        } else {
            isTrack = false;
            //关闭态
            iv_track.setImageResource(R.mipmap.common_zhuizong_close);
        }
    }
    /**
     * Updates the platform live flag, which gates the platform recording control, and its icon.
     */
    private void setPlatformState(boolean status) {
        if (status) {
            isPlatform = true;
            //打开态
            iv_platform_zhibo.setImageResource(R.mipmap.common_pingtaizhibo_open);
        } else {
            isPlatform = false;
            //关闭态
            iv_platform_zhibo.setImageResource(R.mipmap.common_pingtaizhibo_close);
        }
    }
    /**
     * Turning on starts a new platform clock with the given time; turning off cancels it and drops
     * the reference so the next start creates a new one.
     */
    private void setLuzhiState(boolean status, int time) {
        if (status) {
            isPlatformRecording = true;
            //打开态
            tv_platform_time.setVisibility(View.GONE);
            iv_platform_record.setImageResource(R.mipmap.common_luzhi_open);
            startPlatformTimer(10000000, time);
        } else {
            isPlatformRecording = false;
            //关闭态
            tv_platform_time.setVisibility(View.GONE);
            iv_platform_record.setImageResource(R.mipmap.common_luzhi_close);
            if (platformRecord != null) {
                platformRecord.cancel();
                platformRecord = null;
            }
        }
    }
    /**
     * 直播设置状态
     */
    private void setLiveState(boolean status) {
        if (status) {
            zbState = true;
            //打开态
            iv_local_live.setImageResource(R.mipmap.common_bendizhibo_open);
        } else {
            zbState = false;
            //关闭态
            iv_local_live.setImageResource(R.mipmap.common_bendizhibo_close);
        }
    }
    /**
     * Same for local recording, also showing tv_record_time while on and hiding it while off.
     */
    private void setRecordState(boolean status, int time) {
        if (status) {
            isRecording = true;
            //打开态
            tv_record_time.setVisibility(View.VISIBLE);
            iv_local_record.setImageResource(R.mipmap.common_luzhi_open);
            startTimer(10000000, time);
        } else {
            isRecording = false;
            //关闭态
            tv_record_time.setVisibility(View.GONE);
            iv_local_record.setImageResource(R.mipmap.common_luzhi_close);
            if (rxTimerManager != null) {
                rxTimerManager.cancel();
                rxTimerManager = null;
            }
        }
    }
    /**
     * Authorizes, then queries whether the classroom is in use; on completion showOccupy reads the
     * singleton's has-class result and toasts the occupying lesson's name if there is one.
     */
    private void loadClassStatus(){
        showLoading();
        EquipSaveUtil.getInstance().authorize(EquipZhiBoActivity.this)
                .flatMap((Function<String, ObservableSource<String>>) s1 -> {
                    return  EquipSaveUtil.getInstance().queryHasClass(EquipZhiBoActivity.this);
                }).observeOn( AndroidSchedulers.mainThread()).subscribeOn
                (Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }


            @Override
            public void onNext(String s1) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
                hideLoading();
                showOccupy();
            }
        });
    }
    /**
     * Both the result and its classResult must be non-null, otherwise nothing is shown.
     */
    private  void showOccupy(){
        if(EquipSaveUtil.getInstance().getHasClassResult()!=null&&EquipSaveUtil.getInstance().getHasClassResult().getClassResult()!=null){
            showToast(EquipSaveUtil.getInstance().getHasClassResult().getClassResult().getLessonName()+"正在占用此教室");
        }
    }

    /**
     * 开启定时器
     *
     * @param second
     */
    public void startTimer(int second, int zb) {
        // Cancelling the old timer first keeps a single clock writing to tv_record_time.
        if (rxTimerManager != null) {
            rxTimerManager.cancel();
        }
        // The only caller passes the fixed 10000000 first and the pushed record time third; each
        // tick's text goes straight into tv_record_time.
        rxTimerManager = new RxTimerManager(second, false, zb);
        rxTimerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String second) {
                // 工作中
                tv_record_time.setText(second);
            }

            @Override
            public void onError(String e) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Twin of startTimer for the platform recording clock, writing to tv_platform_time.
     */
    public void startPlatformTimer( int second, int zb) {
        if (platformRecord != null) {
            platformRecord.cancel();
        }

        platformRecord = new RxTimerManager(second, false, zb);
        platformRecord.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String second) {
                // 工作中
                tv_platform_time.setText( second);
            }

            @Override
            public void onError(String e) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
    //打开或关闭右侧抽屉
    private  void toggleDrawer(){
        // Opens the right drawer if it is closed and closes it if it is open.
        if(drawerLayout.isDrawerOpen(ll_right)){
            drawerLayout.closeDrawer(ll_right);
        }else{
            drawerLayout.openDrawer(ll_right);
        }
    }
    //限制不能输入空格
    private InputFilter getInhibitInputSpaceFilter() {
        // Only an insertion equal to a single space is dropped; returning null keeps the input
        // unchanged.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        };
        return filter;
    }

    //限制不能输入特殊符号
    private InputFilter getInhibitInputSpeChatFilter() {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // The character class also contains spaces, so any insertion holding a space or one of
            // < > % \ " ' & is dropped as a whole; a pasted "a&b" inserts nothing.
            String speChat = "[< > % \\ \" ' &]";
            Pattern pattern = Pattern.compile(speChat);
            if (pattern.matcher(source.toString()).find())
                return "";
            return null;
        };
        return filter;
    }

    /**
     * Enforces a weighted length limit on one EditText; a maxLen of zero or less disables it.
     */
    class EquipTextWatcher implements TextWatcher {
        private EditText editText;
        private int maxLen = -1;

        public EquipTextWatcher(EditText editText, int maxLen) {
            super();
            this.editText = editText;
            this.maxLen = maxLen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editText != null && maxLen > 0) {
                Editable editable = editText.getText();
                String newStr = editable.toString();

                if (newStr.length() > maxLen) {
                    newStr = newStr.substring(0, maxLen-1);
                }
                int selEndIndex = Selection.getSelectionEnd(editable);
                int len = 0;

                // Characters from space to 'z' weigh 1 and all others 2. With maxLen 40 and only
                // Chinese characters, the 20th character brings the weight to 40, which is
                // allowed, and the 21st to 42, so the text is cut to its first 20 characters.
                for (int i = 0; i < newStr.length(); i++) {
                    char c = newStr.charAt(i);
                    if (c >= ' '
                            && c <= 'z') {
                        len++;
                    } else {
                        len += 2;
                    }
                    // The cut falls before character i, so the kept text weighs at most maxLen;
                    // setText re-enters this watcher, which then finds nothing over the limit and
                    // stops.
                    if (len > maxLen) {
                        newStr = newStr.substring(0, i);
                        editText.setText(newStr);
                        editable = editText.getText();
                        int newLen = editable.length();
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        // The cursor keeps its old position unless the text became shorter than
                        // it, in which case it moves to the end.
                        Selection.setSelection(editable, selEndIndex);
                        break;
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //接收WebSocket推送的消息
    @Override
    public void onMessage(String text) {
        try {
            // Only the "messageBody" object of each push is used; text that is not JSON or lacks
            // that object is printed and dropped.
            JSONObject object = new JSONObject(text);
            JSONObject jsonObject1 = object.getJSONObject("messageBody");
            Message message = new Message();
            message.obj = jsonObject1;
            // what 1 marks a message body; handing it to the Handler moves handleReceiverMessage
            // onto the Handler's thread, where the views are touched.
            message.what =1;
            handler.sendMessage(message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so it processes messages on the main looper;
     * only what 1 is handled.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    handleReceiverMessage(jsonObject);
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // Another screen's end-interaction event ends the session here, clearing the enabled flag
        // at once, before endInteract answers.
        if (bundle.getCode() == EventBusCode.getInstance().endInteraction) {
            EquipSaveUtil.getInstance().setEnabled(false);
            showLoading();
            EquipSaveUtil.getInstance().endInteract(EquipZhiBoActivity.this)
                    .observeOn( AndroidSchedulers.mainThread()).subscribeOn
                    (Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    hideLoading();
                }

                @Override
                public void onComplete() {
                    // On success the WebSocket is closed, the floating button reset and destroy
                    // called on the singleton before the screen closes; on failure only the
                    // spinner is hidden.
                    EquipSaveUtil.getInstance().disconnectWebSocket();
                    FloatEquipButton.getInstance().reset();
                    EquipSaveUtil.getInstance().destroy();
                    hideLoading();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        EventBus.getDefault().unregister(this);

        // forward is true only after changeEndLesson, so backing out while a session runs skips
        // this call.
        if(forward) {
            EquipSaveUtil.getInstance().destroy();
        }
        // Both clocks are cancelled so no tick reaches a destroyed view.
        if (rxTimerManager != null) {
            rxTimerManager.cancel();
            rxTimerManager = null;
        }
        if(platformRecord!=null){
            platformRecord.cancel();
            platformRecord =null;
        }
    }
}
