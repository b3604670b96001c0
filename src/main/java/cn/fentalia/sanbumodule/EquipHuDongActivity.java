/*
 * Runs one interactive classroom session: it opens or starts a lesson, shows the connected
 * classrooms, and lets the user switch recording, live streaming, courseware, auto-speak, audio
 * mute and roll-call for each classroom. Websocket text reaches onMessage, which passes the
 * "messageBody" object through messageHandler to handleSocketMessage on the main thread. That
 * handler is the only code that changes the on/off flags, icons, timers and party lists. The click
 * handlers only send requests through the EquipSaveUtil singleton and hide the loading view when
 * those requests end, so the screen changes only when the server pushes the new state back. State
 * is shared through that singleton (party list, enabled flag, lesson index, websocket) and through
 * this activity's layoutModels. initData registers the EventBus subscriber and the socket callback
 * before any socket is connected, and onDestroy unregisters the subscriber.
 */
package cn.fentalia.sanbumodule;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.FloatEquipButton;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.AutoSpeakMessageModel;
import fentalia.commonmodule.response.ConferenceCreateModel;
import fentalia.commonmodule.response.KeJianMessageModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.PartyCreateModel;
import fentalia.commonmodule.response.PlatLiveModel;
import fentalia.commonmodule.response.PlatRecordModel;
import fentalia.commonmodule.response.TaskMessageModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/sanbu/EquipHuDongActivity")
public class EquipHuDongActivity extends BaseActivity implements View.OnClickListener ,EquipSaveUtil.WebSocketCallBack{
    private IconTextView backButton;
    private RecyclerView classRecyclerView;
    private RecyclerView speakRecyclerView;
    private RelativeLayout refreshLayout;
    private RelativeLayout localRecordLayout;
    private RelativeLayout platformRecordLayout;
    private RelativeLayout kejianLayout;
    private RelativeLayout platformLiveLayout;
    private RelativeLayout autoSpeakLayout;
    private RelativeLayout startLessonLayout;

    private TextView localRecordTimeText;
    private TextView platformRecordTimeText;
    private TextView titleText;
    private TextView lessonStatusText;

    private ImageView localRecordIcon;
    private ImageView platformRecordIcon;
    private ImageView kejianIcon;
    private ImageView platformLiveIcon;
    private ImageView autoSpeakIcon;

    private RelativeLayout showViewLayout;

    /**
     * These five flags mirror the last state the server pushed. The toggle methods read them to
     * choose the opposite action, and only the set*State methods write them.
     */
    private boolean localRecording = false;
    private boolean platformRecording = false;
    private boolean kejianOn = false;
    private boolean platformLiveOn = false;
    private boolean autoSpeakOn = false;

    private BaseAdapter classAdapter;
    private BaseAdapter speakAdapter;

    /**
     * Each timer is replaced whenever a new running state is pushed and is cancelled when
     * recording stops or the activity is destroyed.
     */
    private RxTimerManager localRecordTimer;
    private RxTimerManager platformRecordTimer;

    /**
     * Holds the parties whose isLayout is 1, kept unique by uniqueId. It is the data source that
     * the speak adapter reads live.
     */
    private List<PartyCreateModel> layoutModels = new ArrayList<>();
    /**
     * Set only by resetLessonState. onDestroy checks it to decide whether the shared EquipSaveUtil
     * state is destroyed along with this screen.
     */
    private boolean lessonEnded = false;
    /**
     * Created without an explicit Looper, so it posts to the thread that builds the activity,
     * which is the main thread. Every socket message therefore touches views on the main thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The tag 1 is the only value onMessage sends, so any other message is ignored.
            if (msg.what == 1){
                handleSocketMessage((JSONObject) msg.obj);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_hudong;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        refreshLayout = (RelativeLayout) findView(R.id.rl_refresh);
        localRecordLayout = (RelativeLayout) findView(R.id.rl_local_record);
        platformRecordLayout = (RelativeLayout) findView(R.id.rl_platform_record);
        kejianLayout = (RelativeLayout) findView(R.id.rl_kejian);
        platformLiveLayout = (RelativeLayout) findView(R.id.rl_platform_zhibo);
        autoSpeakLayout = (RelativeLayout) findView(R.id.rl_auto_speak);
        classRecyclerView = (RecyclerView) findView(R.id.recyclerView_class);
        speakRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        localRecordTimeText = (TextView) findView(R.id.tv_record_time);
        platformRecordTimeText = (TextView) findView(R.id.tv_platform_time);
        localRecordIcon = (ImageView) findView(R.id.iv_local_record);
        platformRecordIcon = (ImageView) findView(R.id.iv_platform_record);
        kejianIcon = (ImageView) findView(R.id.iv_kejian);
        platformLiveIcon = (ImageView) findView(R.id.iv_platform_zhibo);
        autoSpeakIcon = (ImageView) findView(R.id.iv_auto_speak);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        lessonStatusText = (TextView) findView(R.id.tv_lesson_status);
        startLessonLayout = (RelativeLayout) findView(R.id.rl_start_lesson);
        showViewLayout = (RelativeLayout) findView(R.id.showView);
    }

    @Override
    public void initData() {
        // Registration lets receiverEventBus get endInteraction events. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        // From here on, websocket text for this session is delivered to onMessage.
        EquipSaveUtil.getInstance().setWebSocketCallBack(this);
        backButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        localRecordLayout.setOnClickListener(this);
        platformRecordLayout.setOnClickListener(this);
        kejianLayout.setOnClickListener(this);
        platformLiveLayout.setOnClickListener(this);
        autoSpeakLayout.setOnClickListener(this);
        startLessonLayout.setOnClickListener(this);
        // Empties the shared party list so entries from an earlier session are not drawn. The list
        // is rebuilt from party_create and party_update pushes.
        if (EquipSaveUtil.getInstance().getPartyCreateList() != null) {
            EquipSaveUtil.getInstance().getPartyCreateList().clear();
        }
        //显示标题
        String title = EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getLessonName() + "-" + EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getF_typeName();
        // The title is built above from the lesson at getLessonIndex, so the activity relies on
        // that index pointing into the lesson list. resetLessonState sets the index to -1 only
        // just before it finishes the screen.
        titleText.setText(title);
        //判断当前课程是否已经开启
        if (EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getLessonStatus() == 1) {
            EquipSaveUtil.getInstance().connectWebSocket();
            showLessonStarted();
        }else{
            if (EquipSaveUtil.getInstance().isEnabled()) {
                EquipSaveUtil.getInstance().connectWebSocket();
                showLessonStarted();
            } else {
                lessonStatusText.setText("上课");
                startLesson();
            }
        }
    }

    /**
     * Messages that carry a non-empty "ind" field are device status reports; all others are
     * dispatched on "type". Unknown values in either switch are dropped. Any parse failure, such
     * as a missing field or a non-numeric time passed to parseInt, is caught here, so one bad
     * message is skipped and the current state stays as it is.
     */
    private void handleSocketMessage(JSONObject object){
        try {
            String ind = object.optString("ind");
            if (!TextUtils.isEmpty(ind)){
                switch (ind){
                    case "task_status":
                        TaskMessageModel taskMessageModel = CommUtils.getGson().fromJson(object.toString(), TaskMessageModel.class);
                        // "0" stops the local recording indicator and "1" starts it. Any other
                        // recStatus leaves it unchanged. For example, recordTime "125" restarts
                        // the timer from 125.
                        if (taskMessageModel.getRecStatus().equals("0")){
                            setLocalRecordState(false,0);
                        }else if (taskMessageModel.getRecStatus().equals("1")){
                            setLocalRecordState(true,Integer.parseInt(taskMessageModel.getRecordTime()));
                        }
                        break;
                    case "double_cont_stus":
                        KeJianMessageModel keJianMessageModel = CommUtils.getGson().fromJson(object.toString(), KeJianMessageModel.class);
                        // The push is applied only when its equipmentid equals the first entry of
                        // the classroom's school equipment list. Pushes about other equipment are
                        // ignored.
                        if (keJianMessageModel.getEquipmentid().equals(EquipSaveUtil.getInstance().getClassRoomInfo().getData().getSchoolEquipmentlist().get(0).getSchoolEquipmentId())) {
                            if (keJianMessageModel.getResult().equals("0")){
                                setKejianState(false);
                            }else if (keJianMessageModel.getResult().equals("1")){
                                setKejianState(true);
                            }
                        }
                        break;
                }
            }else{
                String type = object.optString("type");
                switch (type){
                    case "party_update":
                        handlePartyUpdate(object.toString());
                        break;
                    case "party_create":
                        handlePartyCreate(object.toString());
                        break;
                    case "conference_update":
                        AutoSpeakMessageModel autoSpeakMessageModel = CommUtils.getGson().fromJson(object.toString(), AutoSpeakMessageModel.class);
                        // A layoutOnOff of 0 or 1 maps to off or on. Other values change nothing.
                        if (autoSpeakMessageModel.getLayoutOnOff() == 0){
                            setAutoSpeakState(false);
                        }else if (autoSpeakMessageModel.getLayoutOnOff() == 1){
                            setAutoSpeakState(true);
                        }
                        break;
                    case "conference_create":
                        // The ready flag makes only the first conference_create post
                        // conferenceCreated. Once it is set, later pushes of this type are
                        // skipped.
                        if(!EquipSaveUtil.getInstance().isReady()) {
                            EquipSaveUtil.getInstance().setReady(true);
                            ConferenceCreateModel conferenceCreateModel = CommUtils.getGson().fromJson(object.toString(), ConferenceCreateModel.class);
                            Bundle bundle = new Bundle();
                            // The end time is treated as now minus the elapsed duration plus 40
                            // minutes, in the same unit as currentTimeMillis. For example, now =
                            // 1,000,000 and duration = 600,000 give 1,000,000 − 600,000 +
                            // 2,400,000 = 2,800,000.
                            bundle.putLong("endtime", System.currentTimeMillis() - conferenceCreateModel.getDuration() + 40 * 60 *1000);
                            EventBusBundle eventBusBundle = new EventBusBundle(EventBusCode.conferenceCreated);
                            eventBusBundle.setBundle(bundle);
                            EventBus.getDefault().post(eventBusBundle);
                        }
                        break;
                    case "conference_delete":
                        // The lists are cleared and redrawn only when the shared list already
                        // exists. resetLessonState and finish then run in every case, and
                        // resetLessonState sets lessonEnded so onDestroy destroys the singleton.
                        if (EquipSaveUtil.getInstance().getPartyCreateList() != null) {
                            EquipSaveUtil.getInstance().getPartyCreateList().clear();
                            if (layoutModels != null) {
                                layoutModels.clear();
                            }
                            refreshClassList();
                            refreshSpeakList();
                        }
                        resetLessonState();
                        showToast("课程结束");
                        finish();
                        break;
                    case "platrecord_update":
                        PlatRecordModel platRecordModel = CommUtils.getGson().fromJson(object.toString(), PlatRecordModel.class);
                        // Five status strings are sorted into off ("nostart", "stopping",
                        // "stopped") and on ("started", "recording"). An unknown status leaves the
                        // platform recording state as it is.
                        if (platRecordModel.getObj().getRecStatus().equals("nostart") || platRecordModel.getObj().getRecStatus().equals("stopping") || platRecordModel.getObj().getRecStatus().equals("stopped")){
                            setPlatformRecordState(false,0);
                        }else if (platRecordModel.getObj().getRecStatus().equals("started") || platRecordModel.getObj().getRecStatus().equals("recording")){
                            setPlatformRecordState(true, Integer.parseInt(platRecordModel.getObj().getRecTime()));
                        }
                        break;
                    case "platlive_update":
                        PlatLiveModel platLiveModel = CommUtils.getGson().fromJson(object.toString(), PlatLiveModel.class);
                        // "living" counts as on. platformLiveOn, set here, decides in onClick
                        // whether the platform recording row may be toggled at all.
                        if (platLiveModel.getObj().getStatus().equals("nostart") || platLiveModel.getObj().getStatus().equals("stopping") || platLiveModel.getObj().getStatus().equals("stopped")){
                            setPlatformLiveState(false);
                        }else if (platLiveModel.getObj().getStatus().equals("started") || platLiveModel.getObj().getStatus().equals("living")){
                            setPlatformLiveState(true);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one party into the shared list by uniqueId: an existing entry is replaced in place,
     * otherwise the party is appended, and the list is created if it is null. Then the first
     * lecturer is moved to the front, layoutModels is synced from isLayout, and both lists are
     * redrawn. It is synchronized on the activity, like handlePartyCreate and refreshClassList.
     */
    private synchronized void handlePartyUpdate(String string){
        PartyCreateModel partyCreateModel = CommUtils.getGson().fromJson(string, PartyCreateModel.class);
        if (EquipSaveUtil.getInstance().getPartyCreateList() != null) {
            boolean hasModel = false;
            // Replacing at index i keeps the party's position in the row, so an update does not
            // reorder the other classrooms.
            for (int i = 0; i < EquipSaveUtil.getInstance().getPartyCreateList().size(); i++) {
                if (partyCreateModel.getObj().getUniqueId().equals(EquipSaveUtil.getInstance().getPartyCreateList().get(i).getObj().getUniqueId())) {
                    EquipSaveUtil.getInstance().getPartyCreateList().set(i, partyCreateModel);
                    hasModel = true;
                    break;
                }
            }
            if (!hasModel){
                EquipSaveUtil.getInstance().getPartyCreateList().add(partyCreateModel);
            }
        } else {
            EquipSaveUtil.getInstance().setPartyCreateList(new ArrayList<PartyCreateModel>());
            EquipSaveUtil.getInstance().getPartyCreateList().add(partyCreateModel);
        }

        // Only the first lecturer found is moved. Removing it and inserting at index 0 shifts the
        // earlier entries right by one. For example, [A, B(lecturer), C] becomes [B, A, C].
        for (int i = 0; i < EquipSaveUtil.getInstance().getPartyCreateList().size(); i++) {
            if (EquipSaveUtil.getInstance().getPartyCreateList().get(i).getObj().isLecturer()) {
                PartyCreateModel model = EquipSaveUtil.getInstance().getPartyCreateList().get(i);
                EquipSaveUtil.getInstance().getPartyCreateList().remove(i);
                EquipSaveUtil.getInstance().getPartyCreateList().add(0, model);
                break;
            }
        }
        // An isLayout of 1 adds the party only if no entry with the same uniqueId exists, so the
        // stored instance is the first one seen and is not replaced by later updates. An isLayout
        // of 0 removes the first match. Any other value leaves layoutModels alone.
        if (partyCreateModel.getIsLayout() == 1) {
            boolean hasModel = false;
            for (PartyCreateModel model : layoutModels) {
                if (model.getObj().getUniqueId().equals(partyCreateModel.getObj().getUniqueId())) {
                    hasModel = true;
                    break;
                }
            }
            if (!hasModel) {
                layoutModels.add(partyCreateModel);
            }
        } else if (partyCreateModel.getIsLayout() == 0) {
            for (PartyCreateModel model : layoutModels) {
                if (model.getObj().getUniqueId().equals(partyCreateModel.getObj().getUniqueId())) {
                    // The loop breaks right after the removal, so the for-each iterator never
                    // advances over the list it just changed.
                    layoutModels.remove(model);
                    break;
                }
            }
        }
        refreshClassList();
        refreshSpeakList();
    }

    /**
     * Performs the same merge, lecturer ordering and layout sync as handlePartyUpdate. It then
     * either asks the server to connect the party, when its state is not "connected", or reports
     * an incoming call and redraws.
     */
    private synchronized void handlePartyCreate(String string){
        PartyCreateModel partyCreateModel = CommUtils.getGson().fromJson(string, PartyCreateModel.class);
        if (EquipSaveUtil.getInstance().getPartyCreateList() != null) {
            boolean hasModel = false;
            for (int i = 0; i < EquipSaveUtil.getInstance().getPartyCreateList().size(); i++) {
                if (partyCreateModel.getObj().getUniqueId().equals(EquipSaveUtil.getInstance().getPartyCreateList().get(i).getObj().getUniqueId())) {
                    EquipSaveUtil.getInstance().getPartyCreateList().set(i, partyCreateModel);
                    hasModel = true;
                    break;
                }
            }
            if (!hasModel) {
                EquipSaveUtil.getInstance().getPartyCreateList().add(partyCreateModel);
            }
        } else {
            EquipSaveUtil.getInstance().setPartyCreateList(new ArrayList<PartyCreateModel>());
            EquipSaveUtil.getInstance().getPartyCreateList().add(partyCreateModel);
        }

        for (int i = 0; i < EquipSaveUtil.getInstance().getPartyCreateList().size(); i++) {
            if (EquipSaveUtil.getInstance().getPartyCreateList().get(i).getObj().isLecturer()) {
                PartyCreateModel model = EquipSaveUtil.getInstance().getPartyCreateList().get(i);
                EquipSaveUtil.getInstance().getPartyCreateList().remove(i);
                EquipSaveUtil.getInstance().getPartyCreateList().add(0, model);
                break;
            }
        }
        if (partyCreateModel.getIsLayout() == 1) {
            boolean hasModel = false;
            for (PartyCreateModel model : layoutModels) {
                if (model.getObj().getUniqueId().equals(partyCreateModel.getObj().getUniqueId())) {
                    hasModel = true;
                    break;
                }
            }
            if (!hasModel) {
                layoutModels.add(partyCreateModel);
            }
        } else if (partyCreateModel.getIsLayout() == 0) {
            for (PartyCreateModel model : layoutModels) {
                if (model.getObj().getUniqueId().equals(partyCreateModel.getObj().getUniqueId())) {
                    layoutModels.remove(model);
                    break;
                }
            }
        }
        // For a party that is not connected, the redraw happens in attendConnect's onError or
        // onComplete instead of here.
        if (!partyCreateModel.getObj().getState().equals("connected")) {
            attendConnect(partyCreateModel, "1");
        } else {
            showToast(partyCreateModel.getObj().getDispName() + "正在呼入");
            refreshClassList();
            refreshSpeakList();
        }
    }

    /**
     * Only the "messageBody" object of the outer JSON is forwarded. Text that is not JSON, or that
     * lacks that object, throws and is dropped. The object travels in a new Message tagged 1 so
     * that handleSocketMessage runs on the handler's thread.
     */
    @Override
    public void onMessage(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            JSONObject object = jsonObject.getJSONObject("messageBody");
            Message message = new Message();
            message.obj = object;
            message.what = 1;
            messageHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter on the first call and only notifies it on later calls. This works because
     * the adapter reads layoutModels directly for its count and its rows.
     */
    private void refreshSpeakList(){
        if (speakAdapter != null) {
            speakAdapter.notifyDataSetChanged();
        }else{
            speakAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView speakClassName = holder.getView(R.id.tv_speak_classroom);
                    // Shows dispName, or falls back to name when dispName is empty.
                    speakClassName.setText(TextUtils.isEmpty(layoutModels.get(position).getObj().getDispName()) ? layoutModels.get(position).getObj().getName() : layoutModels.get(position).getObj().getDispName());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_activity_speak_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    // Speak rows are display only and do not react to taps.
                    return false;
                }

                @Override
                public int getItemCount() {
                    return layoutModels.size();
                }
            };
            speakRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
            speakRecyclerView.setAdapter(speakAdapter);
        }
    }

    /**
     * Requests that a party be connected (action "1") or hung up (action "0"). After authorize
     * emits, the request is sent to the attend-connect endpoint with the current access token, the
     * party's uniqueId and the action. The authorize value itself is not used. The party's new
     * state is not written here; it arrives later as a party push.
     */
    private void attendConnect(PartyCreateModel model,String action){
        showLoading();
        EquipSaveUtil.getInstance().authorize(this).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return createAttendRequest(s);
            }

            public ObservableSource<String> createAttendRequest(final String s){
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try {
                            // The endpoint path is appended to getBaseUrl, so that base is
                            // expected to end with a slash.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "interactbusiness/api/v2/foreign/interact-control/attend-connect").notConvert(true)
                                    .with(EquipHuDongActivity.this)
                                    .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                                    .addParams("uniqueid", model.getObj().getUniqueId())
                                    .addParams("action", action)
                                    .build().execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret error) {
                                    // A transport failure is turned into an error with the ws_ret
                                    // message, which onError then shows as a toast.
                                    emitter.onError(new Throwable(error.getMsg()));
                                }

                                public void handleResponse(String response){
                                    try {
                                        // optString turns a JSON boolean true into "true" as well,
                                        // so both a boolean and a string success flag are
                                        // accepted. Any other body becomes an error carrying the
                                        // server's "message".
                                        if (new JSONObject(response).optString("success").equals("true")) {
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        } else {
                                            String message = new JSONObject(response).optString("message");
                                            emitter.onError(new Throwable(message));
                                        }
                                    } catch (Exception e1) {
                                        emitter.onError(e1);
                                    }
                                }
                            });
                        } catch (Exception e){
                            emitter.onError(e);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast(e.getMessage());
                refreshClassList();
            }

            @Override
            public void onComplete() {
                hideLoading();
                // The toast uses the state the model had when the call was made: a party that was
                // "connected" is reported as hung up, any other party as calling in.
                if (model.getObj().getState().equals("connected")){
                    showToast(model.getObj().getDispName() + "已挂断");
                }else{
                    showToast(model.getObj().getDispName() + "正在呼入");
                }
                refreshClassList();
                refreshSpeakList();
            }
        });
    }

    /**
     * Runs authorize, then the seed classroom, lesson and classroom fetches in order. Each step
     * starts only after the previous one emits and ignores the value it emitted. An error anywhere
     * stops the chain and is only printed. On completion the MCU sync is sent. showLessonStarted
     * calls this after every start.
     */
    private void initClassData(){
        EquipSaveUtil.getInstance().authorize(this).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return loadSeedClassroom(s);
            }

            public ObservableSource<String> loadSeedClassroom(String token){
                return EquipSaveUtil.getInstance().fetchSeedClassroom(EquipHuDongActivity.this);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return loadLesson(s);
            }

            public ObservableSource<String> loadLesson(String s){
                return EquipSaveUtil.getInstance().fetchLesson(EquipHuDongActivity.this);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return loadClassroom(s);
            }

            public ObservableSource<String> loadClassroom(String s){
                return EquipSaveUtil.getInstance().fetchClassroom(EquipHuDongActivity.this);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                showSyncResult();
            }
        });
    }

    /**
     * Notifies the old adapter if there is one, then always builds and sets a fresh adapter, so
     * each call rebinds every classroom item. Every caller in this class runs it only after the
     * shared party list has been set.
     */
    private synchronized void refreshClassList(){
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
        classAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, final int position) {
                TextView className = holder.getView(R.id.tv_class_name);
                className.setText(TextUtils.isEmpty(EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getDispName()) ? EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getName() : EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getDispName());
                RelativeLayout bgLayout = holder.getView(R.id.rl_class_item);
                ImageView unuseIcon = holder.getView(R.id.iv_hujiao);
                TextView unuseText = holder.getView(R.id.tv_hujiao);
                ImageView soundIcon = holder.getView(R.id.iv_speak);
                ImageView allIcon = holder.getView(R.id.iv_dianming);
                // Only a "connected" party gets the normal background and working controls.
                // Roll-call stays disabled for the lecturer, and the two icons show isAudioMute
                // and isLayout.
                if (EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getState().equals("connected")) {
                    bgLayout.setBackgroundResource(R.mipmap.common_jiaoshi);
                    unuseIcon.setVisibility(View.GONE);
                    unuseText.setVisibility(View.GONE);
                    soundIcon.setClickable(true);
                    soundIcon.setEnabled(true);
                    if (EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().isLecturer()){
                        allIcon.setClickable(false);
                        allIcon.setEnabled(false);
                    }else{
                        allIcon.setClickable(true);
                        allIcon.setEnabled(true);
                    }
                    if (EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().isAudioMute()){
                        soundIcon.setImageResource(R.mipmap.common_shengkong_close);
                    }else{
                        soundIcon.setImageResource(R.mipmap.common_shengkong_open);
                    }
                    if (EquipSaveUtil.getInstance().getPartyCreateList().get(position).getIsLayout() == 0) {
                        allIcon.setImageResource(R.mipmap.common_zhujiangdianming_close);
                    }else{
                        allIcon.setImageResource(R.mipmap.common_zhujiangdianming_open);
                    }
                }else{
                    // A party that is not connected shows the call indicator and gets both
                    // controls disabled with their disabled images.
                    bgLayout.setBackgroundResource(R.mipmap.common_jiaoshiweichenggong);
                    unuseIcon.setVisibility(View.VISIBLE);
                    unuseText.setVisibility(View.VISIBLE);
                    soundIcon.setClickable(false);
                    soundIcon.setEnabled(false);
                    soundIcon.setImageResource(R.mipmap.common_shengkong_disabled);
                    allIcon.setClickable(false);
                    allIcon.setEnabled(false);
                    allIcon.setImageResource(R.mipmap.common_zhujiangdianming_disabled);
                }
                // setOnClickListener makes the view clickable again, so for parties that are not
                // connected it is setEnabled(false) above that keeps these listeners from firing.
                soundIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAudioMute(position);
                    }
                });
                allIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleLayoutState(position);
                    }
                });
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_activity_hudong_other_class_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                // Row taps are enabled so that the click and long-click handlers below receive
                // them.
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                // A tap on a classroom that is not connected asks the server to connect it. A tap
                // on a connected one does nothing.
                if (!EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getState().equals("connected")) {
                    attendConnect(EquipSaveUtil.getInstance().getPartyCreateList().get(position), "1");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press on a connected classroom hangs it up with action "0". A long press
                // on any other classroom does nothing.
                if (EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getState().equals("connected")) {
                    attendConnect(EquipSaveUtil.getInstance().getPartyCreateList().get(position), "0");
                }
            }

            @Override
            public int getItemCount() {
                return EquipSaveUtil.getInstance().getPartyCreateList().size();
            }
        };
        classRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        classRecyclerView.setAdapter(classAdapter);
        // The spacing decoration is added once. When no decoration exists yet, the index-0 lookup
        // either returns null or throws, and both paths add one, so repeated refreshes do not
        // stack the spacing.
        try {
            RecyclerView.ItemDecoration itemDecoration = classRecyclerView.getItemDecorationAt(0);
            if (itemDecoration == null) {
                classRecyclerView.addItemDecoration(new SpacesItemDecoration(31));
            }
        } catch (Exception e) {
            classRecyclerView.addItemDecoration(new SpacesItemDecoration(31));
        }
    }

    /**
     * Sends the opposite roll-call state: "1" when isLayout is 0 and "0" for any other value. The
     * icon changes only when the server pushes the resulting party_update.
     */
    private void toggleLayoutState(final int position) {
        showLoading();
        String action = EquipSaveUtil.getInstance().getPartyCreateList().get(position).getIsLayout() == 0 ? "1" : "0";
        String uniqueId = EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getUniqueId();
        EquipSaveUtil.getInstance().rollCall(action,this,uniqueId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result) {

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

    private void toggleAudioMute (final int position) {
        showLoading();
        // Sends "0" when the party is currently muted and "1" when it is not. The icon follows the
        // later push, not this request.
        String action = EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().isAudioMute() ? "0" : "1";
        String uniqueId = EquipSaveUtil.getInstance().getPartyCreateList().get(position).getObj().getUniqueId();
        EquipSaveUtil.getInstance().setAttendAudio(action,this,uniqueId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Most rows first show the occupied-room toast, which appears only when another lesson has
        // been reported in this classroom.
        if (id == R.id.normal_topbar_back){
            onBackPressed();
        }else if (id == R.id.rl_refresh) {
            showOccupiedNotice();
            // Refresh does not reload data. It only resends the MCU sync and toasts on success.
            showSyncResult();
        }else if (id == R.id.rl_local_record) {
            showOccupiedNotice();
            toggleLocalRecord();
        }else if (id == R.id.rl_platform_record) {
            // Platform recording may be toggled only while the platform live state pushed by the
            // server is on. Otherwise a toast explains why.
            if (platformLiveOn) {
                togglePlatformRecord();
            }else{
                showToast("平台直播未开启，无法录制...");
            }
        }else if (id == R.id.rl_kejian) {
            showOccupiedNotice();
            toggleKejian();
        }else if (id == R.id.rl_platform_zhibo) {
            showOccupiedNotice();
            // Platform live needs the lesson to be enabled. The toggle request is not sent
            // otherwise.
            if (!EquipSaveUtil.getInstance().isEnabled()) {
                showToast("课程暂未开启");
            }else{
                togglePlatformLive();
            }
        }else if (id == R.id.rl_auto_speak) {
            showOccupiedNotice();
            toggleAutoSpeak();
        }else if (id == R.id.rl_start_lesson){
            // The start/end row skips the occupied notice and goes straight to toggleLesson.
            toggleLesson();
        }
    }

    @Override
    public void onBackPressed() {
        // While a lesson is enabled, leaving the screen does not end it. The floating button is
        // attached, the lesson-choosing screen is closed and this one finishes. lessonEnded stays
        // false, so onDestroy keeps the shared session.
        if (EquipSaveUtil.getInstance().isEnabled()) {
            FloatEquipButton.getInstance().attachToActivityForced(this);
            AppManager.getInstance().finishActivity(EquipSetLessonsActivity.class);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    private void toggleLesson(){
        // Status 2 marks a finished lesson, which can be neither restarted nor ended again.
        if (EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getLessonStatus() == 2) {
            showToast("该课程已结束");
            return;
        }
        if (EquipSaveUtil.getInstance().isEnabled()){
            // Ending needs confirmation in a dialog. On success resetLessonState runs before
            // finish, so onDestroy sees lessonEnded. On failure the screen stays and the error is
            // shown.
            K12AlertDialog.showDialog(this, "是否结束该课程", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showLoading();
                    EquipSaveUtil.getInstance().endInteract(EquipHuDongActivity.this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String value) {
                            handleResult(value);
                        }

                        public void handleResult(String result){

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
                            resetLessonState();
                            finish();
                        }
                    });
                }
            });
        }else {
            showLoading();
            // The socket is connected before startInteract is sent and connected again once it
            // completes, and the started state is shown only after success.
            EquipSaveUtil.getInstance().connectWebSocket();
            EquipSaveUtil.getInstance().startInteract(this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {
                    handleResult(value);
                }

                public void handleResult(String result){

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
                    EquipSaveUtil.getInstance().connectWebSocket();
                    showLessonStarted();
                }
            });
        }
    }

    /**
     * Runs when the lesson is not open yet. It authorizes, checks whether the room is already
     * taken, then fetches the lesson and classroom, with each step waiting for the previous
     * emission. It does not start the interaction. On completion it only shows the occupied
     * notice.
     */
    private void startLesson(){
        showLoading();
        EquipSaveUtil.getInstance().authorize(this).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return loadQueryHasClass(s);
            }

            public ObservableSource<String> loadQueryHasClass(String s){
                return EquipSaveUtil.getInstance().queryHasClass(EquipHuDongActivity.this);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return loadLesson(s);
            }

            public ObservableSource<String> loadLesson(String s){
                return EquipSaveUtil.getInstance().fetchLesson(EquipHuDongActivity.this);
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return loadClassroom(s);
            }

            public ObservableSource<String> loadClassroom(String s){
                return EquipSaveUtil.getInstance().fetchClassroom(EquipHuDongActivity.this);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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
                showOccupiedNotice();
            }
        });
    }

    private void showOccupiedNotice(){
        // Both levels are null-checked, so no toast appears until a class result with a lesson has
        // been stored.
        if (EquipSaveUtil.getInstance().getHasClassResult() != null && EquipSaveUtil.getInstance().getHasClassResult().getClassResult() != null){
            showToast(EquipSaveUtil.getInstance().getHasClassResult().getClassResult().getLessonName() + "正在占用此教室");
        }
    }

    /**
     * Besides relabeling the button, setting enabled changes how back, platform live and
     * toggleLesson behave. The classroom data is then reloaded through initClassData.
     */
    private void showLessonStarted(){
        lessonStatusText.setText("下课");
        EquipSaveUtil.getInstance().setEnabled(true);
        initClassData();
    }

    /**
     * Marks the session ended for onDestroy and invalidates the lesson index with -1. It clears
     * enabled, closes the lesson-choosing screen, tells other subscribers through lessonFinished,
     * and drops the socket.
     */
    private void resetLessonState(){
        lessonStatusText.setText("上课");
        lessonEnded = true;
        EquipSaveUtil.getInstance().setLessonIndex(-1);
        EquipSaveUtil.getInstance().setEnabled(false);
        AppManager.getInstance().finishActivity(EquipSetLessonsActivity.class);
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.lessonFinished));
        EquipSaveUtil.getInstance().disconnectWebSocket();
    }

    private void toggleKejian(){
        showLoading();
        // The action is the opposite of the last pushed courseware state, "0" to turn off and "1"
        // to turn on. Both outcomes only hide the loading view.
        String action = kejianOn ? "0" : "1";
        EquipSaveUtil.getInstance().setDoubleContent(action,this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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

    private void toggleAutoSpeak(){
        showLoading();
        // The action is derived from autoSpeakOn the same way. The icon changes only when a
        // conference_update push arrives.
        String action = autoSpeakOn ? "0" : "1";
        EquipSaveUtil.getInstance().setSpeak(action,this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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

    private void togglePlatformLive(){
        showLoading();
        // "stop" or "start" is chosen from the pushed live state. The result arrives through
        // platlive_update.
        String action = platformLiveOn ? "stop" : "start";
        EquipSaveUtil.getInstance().platformLive(action,this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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

    private void togglePlatformRecord(){
        showLoading();
        // "stop" or "start" is chosen from the pushed platform recording state. The timer and icon
        // follow the platrecord_update push.
        String action = platformRecording ? "stop" : "start";
        EquipSaveUtil.getInstance().platformLiveRecord(action,this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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

    private void showSyncResult(){
        // Shows the success toast only when sendMcuMessage returns true. Nothing is shown on
        // false.
        if (EquipSaveUtil.getInstance().sendMcuMessage()) {
            showToast("同步成功");
        }
    }

    private void toggleLocalRecord() {
        showLoading();
        // Passes both the chosen action and the current flag to setRecord. Only a failure gets a
        // user-visible message.
        String action = localRecording ? "0" : "1";
        EquipSaveUtil.getInstance().setRecord(action,localRecording,this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handleResult(value);
            }

            public void handleResult(String result){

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
     * Adds space only to the left of each item in the horizontal classroom row.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getItemOffsets works in pixels, so the 31 passed in refreshClassList is 31 px, not
            // dp.
            outRect.left = space;
        }
    }

    /**
     * Besides the icon, the flag set here decides whether the platform recording row responds in
     * onClick.
     */
    private void setPlatformLiveState(boolean on){
        if (on){
            platformLiveOn = true;
            platformLiveIcon.setImageResource(R.mipmap.common_pingtaizhibo_open);
        }else{
            platformLiveOn = false;
            platformLiveIcon.setImageResource(R.mipmap.common_pingtaizhibo_close);
        }
    }

    private void setAutoSpeakState(boolean on){
        if (on) {
            autoSpeakOn = true;
            autoSpeakIcon.setImageResource(R.mipmap.common_zidongfayan_open);
        }else{
            autoSpeakOn = false;
            autoSpeakIcon.setImageResource(R.mipmap.common_zidongfayan_close);
        }
    }

    private void setKejianState(boolean on){
        if (on) {
            kejianOn = true;
            kejianIcon.setImageResource(R.mipmap.common_kejian_open);
        }else{
            kejianOn = false;
            kejianIcon.setImageResource(R.mipmap.common_kejian_close);
        }
    }

    /**
     * When on, the timer restarts from the pushed elapsed time, with 10000000 passed as maxTime.
     * When off, the timer is cancelled and dropped so that a later push creates a new one.
     */
    private void setPlatformRecordState(boolean on,int time){
        if (on) {
            platformRecording = true;
            platformRecordTimeText.setVisibility(View.GONE);
            platformRecordIcon.setImageResource(R.mipmap.common_luzhi_open);
            startPlatformTimer(10000000, time);
        }else{
            platformRecording = false;
            platformRecordTimeText.setVisibility(View.GONE);
            platformRecordIcon.setImageResource(R.mipmap.common_luzhi_close);
            if (platformRecordTimer != null) {
                platformRecordTimer.cancel();
                platformRecordTimer = null;
            }
        }
    }

    /**
     * The previous timer is cancelled before it is replaced, so repeated "recording" pushes leave
     * only one timer writing to the text view.
     */
    public void startPlatformTimer(int maxTime,int time) {
        if(platformRecordTimer != null){
            platformRecordTimer.cancel();
        }
        platformRecordTimer = new RxTimerManager(maxTime,false,time);
        platformRecordTimer.setListener(new RxTimerManager.ITimerListener() {

            @Override
            public void onTick(String formatTimer) {
                platformRecordTimeText.setText(formatTimer);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * When on, the time text is made visible and a timer starts from the pushed elapsed time. When
     * off, the text is hidden and the timer is cancelled and dropped.
     */
    private void setLocalRecordState(boolean on,int time){
        if (on) {
            localRecording = true;
            localRecordTimeText.setVisibility(View.VISIBLE);
            localRecordIcon.setImageResource(R.mipmap.common_luzhi_open);
            startLocalTimer(10000000, time);
        }else{
            localRecording = false;
            localRecordTimeText.setVisibility(View.GONE);
            localRecordIcon.setImageResource(R.mipmap.common_luzhi_close);

            if (localRecordTimer != null) {
                localRecordTimer.cancel();
                localRecordTimer = null;
            }
        }
    }

    /**
     * Like startPlatformTimer, this cancels any running timer before creating a new one that
     * starts at time, and each tick writes the formatted time into the local time text.
     */
    public void startLocalTimer(int maxTime,int time) {
        if(localRecordTimer != null){
            localRecordTimer.cancel();
        }
        localRecordTimer = new RxTimerManager(maxTime,false,time);
        localRecordTimer.setListener(new RxTimerManager.ITimerListener() {

            @Override
            public void onTick(String formatTimer) {
                localRecordTimeText.setText(formatTimer);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Delivered on the main thread. Only endInteraction is handled: enabled is cleared and the
     * lesson screen closed before the request is sent. Only after the end request succeeds are the
     * socket, floating button and shared state torn down and the screen finished. On failure only
     * the loading view is hidden and the screen stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle){
        int code = bundle.getCode();
        if (code == EventBusCode.endInteraction){
            EquipSaveUtil.getInstance().setEnabled(false);
            AppManager.getInstance().finishActivity(EquipSetLessonsActivity.class);
            showLoading();
            EquipSaveUtil.getInstance().endInteract(EquipHuDongActivity.this).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {
                    handleResult(value);
                }

                public void handleResult(String result){

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    hideLoading();
                }

                @Override
                public void onComplete() {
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
        // Unregistering here pairs with the registration in initData. The singleton is destroyed
        // only when the lesson ended on this screen, and both timers are cancelled so their ticks
        // stop writing to views that are gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (lessonEnded) {
            EquipSaveUtil.getInstance().destroy();
        }
        if (localRecordTimer != null) {
            localRecordTimer.cancel();
            localRecordTimer = null;
        }
        if (platformRecordTimer != null) {
            platformRecordTimer.cancel();
            platformRecordTimer = null;
        }
    }
}
