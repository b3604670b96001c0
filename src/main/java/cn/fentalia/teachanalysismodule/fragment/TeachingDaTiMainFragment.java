/*
 * Runs a teacher's answering session as an Android fragment, showing either a grid of local
 * students or, when a cloud room is joined, a grid of remote classes that opens into that class's
 * student grid. Session state lives in the PADAnswerUtil singleton. This fragment resets it, fills
 * it from its arguments, and forwards socket messages, EventBus events and callbacks from
 * ClassHelperUtils and StudentOnLineUtils into it. It then redraws its adapters and counters from
 * the updated state. The socket and EventBus receivers registered in initViews are removed in
 * onDestroy, and leaving the view in local mode sends an end-of-answer message.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.PADAnswerUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the singletons' callback interfaces so PADAnswerUtil, ClassHelperUtils and
 * StudentOnLineUtils can call straight back into this fragment once initViews hands them this
 * instance.
 */
public class TeachingDaTiMainFragment extends BaseFragment implements View.OnClickListener, PADAnswerUtil.CountTimeCallBack, PADAnswerUtil.SetTitleTextInterface, ClassHelperUtils.ICloudRommChangeListCallBack, ClassHelperUtils.ICloudRoomOnlineCallBack, ClassHelperUtils.ICloudStudentOnlineCallBack, StudentOnLineUtils.StudentCommitAnswerInterface, StudentOnLineUtils.StudentCorrectAnswerInterface, StudentOnLineUtils.StudentStatusChangeInterface {
    private Button cancelButton,startEndButton, countdownButton,audioButton;
    private TextView countdownText,commitCountText,uncommitCountText,countdownTitleText,correctCountText,uncorrectCountText;
    private RecyclerView studentRecycler,cloudRecycler;
    private BaseAdapter studentAdapter,cloudAdapter;
    /**
     * Host callback for the cancel button; it must be set through setReturnQuestion before that
     * button is tapped, since onClick calls it without a check.
     */
    private ReturnQuestion returnQuestion;

    private RelativeLayout studentLayout,correctLayout;
    private LinearLayout submitLayout,uncommitLayout,timeLayout,correctedLayout;
    private GridLayoutManager studentLayoutManager;

    /**
     * Reassigned each time the countdown dialog opens, so the confirm listener reads the wheels of
     * the dialog currently shown.
     */
    private WheelView minuteWheel,secondWheel;

    /**
     * Packs the three values under the keys that initViews reads back with getArguments.
     */
    public static TeachingDaTiMainFragment newInstance(String pri_key,String title,int module_id) {
        Bundle args = new Bundle();
        args.putString("pri_key",pri_key);
        args.putString("title",title);
        args.putInt("module_id",module_id);
        TeachingDaTiMainFragment fragment =new  TeachingDaTiMainFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override public int getLayoutId() {
        return R.layout.teach_fragment_file_content;
    }

    /**
     * Only looks up views; listeners, visibility and the choice between the two grids are set up
     * in initViews.
     */
    @Override
    public void setupView(View view) {
        super.setupView(view);

        countdownText= findView(view, R.id.tv_jishi);
        commitCountText= findView(view, R.id.tv_commitstudents);
        uncommitCountText= findView(view, R.id.tv_uncommitstudent);
        countdownTitleText= findView(view, R.id.tv_jishi_title);

        studentRecycler = findView(view, R.id.recycleview);
         startEndButton= findView(view, R.id.button_start_end);
        countdownButton= findView(view, R.id.button_jishi);
        cancelButton= findView(view, R.id.button_cancle);
        studentLayout= findView(view, R.id.ll_student);

        audioButton= findView(view, R.id.button_audio);
        cloudRecycler= findView(view,R.id.recycleview_cloud);
        submitLayout= findView(view,R.id.ll_tijiao);
        uncommitLayout= findView(view,R.id.ll_uncommit);
        timeLayout= findView(view,R.id.ll_time);
        correctLayout= findView(view,R.id.rl_correct);
        correctCountText= findView(view,R.id.tv_correct_stu);
        uncorrectCountText= findView(view,R.id.tv_uncorrect_stu);
        correctedLayout= findView(view,R.id.ll_corrected);
    }

    @Override public void initViews() {
        //注册接收消息回调方法
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);

        // Released before anything else so the callbacks, context, flags and arguments assigned
        // below are set on the instance used from here on, and are not cleared afterwards.
        PADAnswerUtil.getInstance().releaseInstance();
        PADAnswerUtil.getInstance().setCountTimeCallBack(this);
        PADAnswerUtil.getInstance().setTitleTextCallback(this);
        PADAnswerUtil.getInstance().context=getActivity();
        // Both flags start false for a new session.
        PADAnswerUtil.getInstance().analysisStarted=false;
        PADAnswerUtil.getInstance().timerDone=false;

        startEndButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);

        // questionTypes is assigned before checkHasSubjective is called.
        PADAnswerUtil.getInstance().questionTypes= SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();
        PADAnswerUtil.getInstance().checkHasSubjective();

        PADAnswerUtil.getInstance().resPri=getArguments().getString("pri_key");
        PADAnswerUtil.getInstance().examTitle=getArguments().getString("title");
        PADAnswerUtil.getInstance().moduleId=getArguments().getInt("module_id");
        PADAnswerUtil.getInstance().filePath=getArguments().getString("file_prikey");
        StudentOnLineUtils.getInstance().setCommitAnswerListener(this);
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        StudentOnLineUtils.getInstance().setCorrectAnswerListener(this);

        // In cloud mode the commit and uncommit summary and the countdown button are hidden, the
        // timer is centred alone, and the class grid replaces the student grid.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()){ //网络课堂
            submitLayout.setVisibility(View.GONE);
            uncommitLayout.setVisibility(View.GONE);
            // These new params replace the timer block's existing ones, so its only rule is to
            // centre in the parent.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams. WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            timeLayout.setLayoutParams(layoutParams);
            studentRecycler.setVisibility(View.GONE);
            cloudRecycler.setVisibility(View.VISIBLE);

            countdownButton.setVisibility(View.GONE);
            // The cloud callbacks are registered before initCloudView creates cloudAdapter. The
            // handlers that refresh it rely on it being non-null, and they are only registered in
            // this branch.
            ClassHelperUtils.getInstance().setStudentOnlineCallBack(this);
            ClassHelperUtils.getInstance().setRoomOnlineCallBack(this);
            ClassHelperUtils.getInstance().setRoomChangeListCallBack(this);
            // The cloud list is built first because the adapter's item count and cells read
            // getCloudStudents.
            PADAnswerUtil.getInstance().buildCloudStudentList();
            initCloudView();
        }else {
            submitLayout.setVisibility(View.VISIBLE);
            uncommitLayout.setVisibility(View.VISIBLE);
            studentRecycler.setVisibility(View.VISIBLE);
            cloudRecycler.setVisibility(View.GONE);
            countdownButton.setVisibility(View.VISIBLE);
            // Corrections are built before initStudentView, which reads the students list size for
            // the first uncommitted count.
            PADAnswerUtil.getInstance().buildCorrections();
            initStudentView();
        }
    }

    /**
     * Delivered on the main thread. Every event is first handed to PADAnswerUtil, and
     * BACK_TO_CLOUD_LIST also undoes the grid swap made when a class is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void receiverEventBus(EventBusBundle eventBusBundle) {
        PADAnswerUtil.getInstance().handleEvent(eventBusBundle);
        int eventCode = eventBusBundle.getCode();
        if (eventCode == EventBusCode.BACK_TO_CLOUD_LIST) {
            studentRecycler.setVisibility(View.GONE);
            cloudRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the class grid on first use and only notifies it afterwards. Either way it then
     * starts the timer with maxAnswerCount, which is the cloud-mode start of the timer.
     */
    private void initCloudView(){
        if (cloudAdapter==null){
            cloudAdapter=new BaseAdapter() {

                @Override public void convert(BaseViewHolder baseViewHolder, final int position) {
                    RelativeLayout rl =  baseViewHolder.getView(R.id.rl_item);

                    // Present rooms get a cell of half the screen minus three 20dp gaps. For
                    // example, a 1200px screen with 20dp = 40px gives (1200 − 120) / 2 = 540px.
                    // Absent rooms are collapsed to 0×0 and GONE, so positions stay aligned with
                    // getCloudStudents while taking no space.
                    if (PADAnswerUtil.getInstance().getCloudStudents().get(position).isExist()){
                        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                        int spaceWidth=DisplayUtil.dpToPx(getActivity(),20.0F);
                        int cellWidth=(screenWidth-spaceWidth*3)/2;
                        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams( cellWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rl.setLayoutParams(layoutParams);
                        rl.setVisibility(View.VISIBLE);
                    }else {
                        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams( 0, 0);
                        rl.setLayoutParams(layoutParams);
                        rl.setVisibility(View.GONE);
                    }

                    TextView schoolNameText= baseViewHolder.getView(R.id.tv_schoolname);
                    schoolNameText.setText(PADAnswerUtil.getInstance().getCloudStudents().get(position).getSchoolname());
                    TextView classNameText= baseViewHolder.getView(R.id.tv_classname);
                    classNameText.setText(PADAnswerUtil.getInstance().getCloudStudents().get(position).getClassname());
                    TextView totalText= baseViewHolder.getView(R.id.tv_total);
                    totalText.setText(PADAnswerUtil.getInstance().getCloudStudents().get(position).getStudednts().size()+"");
                    TextView commitText= baseViewHolder.getView(R.id.tv_commit);
                    commitText.setText(PADAnswerUtil.getInstance().getCloudStudents().get(position).getCommitCount()+"");
                    TextView uncommitText= baseViewHolder.getView(R.id.tv_uncommit);
                    // Uncommitted is derived as list size minus commit count, so 30 students with
                    // 12 commits shows 18.
                    uncommitText.setText((PADAnswerUtil.getInstance().getCloudStudents().get(position).getStudednts().size()-PADAnswerUtil.getInstance().getCloudStudents().get(position).getCommitCount())+"");

                }

                @Override public int getItemType(int position) {
                    return R.layout.teach_item_cloud;
                }

                @Override public boolean isItemClickEnabled() {
                    return true;
                }

                // selectClass runs first because classId is read from the singleton afterwards.
                // EventBus also delivers the posted SELECT_CLOUD_CLASS to this fragment's own
                // subscriber, which hands it to handleEvent.
                @Override public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);

                    PADAnswerUtil.getInstance().selectClass(position);
                    // Builds the student grid on the first class opened and only notifies it after
                    // that. It starts no timer here because the cloud room is joined.
                    initStudentView();
                    studentRecycler.setVisibility(View.VISIBLE);
                    cloudRecycler.setVisibility(View.GONE);


                    EventBusBundle eventBusBundle = new EventBusBundle(EventBusCode.SELECT_CLOUD_CLASS);
                    Bundle bundle = new Bundle();
                    bundle.putString("class_id", PADAnswerUtil.getInstance().classId);
                    eventBusBundle.setBundle(bundle);
                    EventBus.getDefault().post(eventBusBundle);

                }

                @Override public int getItemCount() {
                    return PADAnswerUtil.getInstance().getCloudStudents().size();
                }
            };

            // Two columns to match the half-width cells, with a decoration spacing of 20.
            GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
            cloudRecycler.setLayoutManager(gridLayoutManager);
            cloudRecycler.setAdapter(cloudAdapter);
            cloudRecycler.addItemDecoration(new GridSpacingItemDecoration(2,20,false));
        }else {
            cloudAdapter.notifyDataSetChanged();
        }
        PADAnswerUtil.getInstance().startTimer(PADAnswerUtil.getInstance().maxAnswerCount);
    }

    /**
     * Only records the change; no grid is redrawn here.
     */
    @Override
    public void onStudentOnlineChanged(String studentId, boolean online, String roomId) {
        PADAnswerUtil.getInstance().setStudentOnline(studentId,online,roomId);
    }

    @Override
    public void onCloudRoomOnline(FromClassRoomModel fromClassRoomModel) {
        // Redraws only when updateClassRoom reports a change.
        if (PADAnswerUtil.getInstance().updateClassRoom(fromClassRoomModel))
            cloudAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStudentListChanged(FromStudentListModel fromStudentListModel) {
        PADAnswerUtil.getInstance().updateClassStudents(fromStudentListModel);
        cloudAdapter.notifyDataSetChanged();
    }

    /**
     * Counters are seeded only when the adapter is first created (0 committed, all students
     * uncommitted). Later calls just notify, and onCommitAnswer keeps the counters current.
     */
    private void initStudentView(){
        if (studentAdapter==null){
            commitCountText.setText("0");
            uncommitCountText.setText(PADAnswerUtil.getInstance().students.size()+"");

            studentAdapter = new BaseAdapter() {


                @Override public void convert(BaseViewHolder baseViewHolder, final int position) {
                    TextView textView= baseViewHolder.getView(R.id.tv_text);
                    ImageView imageView= baseViewHolder.getView(R.id.corner_mark);
                    imageView.setVisibility(View.GONE);
                    RelativeLayout relativeLayout= baseViewHolder.getView(R.id.linearlayout);

                    textView.setText(PADAnswerUtil.getInstance().students.get(position).getName());
                    // A checked student is one who has submitted, as the click handler's toast
                    // shows. The offline check runs afterwards, so grey styling overrides the
                    // submitted styling.
                    if (PADAnswerUtil.getInstance().students.get(position).isChecked()){
                        textView.setTextColor(ContextCompat.getColor(getActivity(),R.color._62B4FB));
                        relativeLayout.setBackground(PADAnswerUtil.getInstance().createSelectedDrawable());
                    }else {
                        textView.setTextColor(ContextCompat.getColor(getActivity(),R.color._333333));
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color._F9F9F9));

                    }
                    if (!PADAnswerUtil.getInstance().students.get(position).isOnline()) {
                        textView.setTextColor(Color.parseColor("#888888"));
                        relativeLayout.setBackground(PADAnswerUtil.getInstance().createGrayDrawable());
                    }
                }

                @Override public int getItemType(int position) {
                    return R.layout.teach_student_recycleview_adapter;
                }

                @Override public boolean isItemClickEnabled() {
                    return true;
                }

                @Override public void onItemClick(View view, int position) {
                    // Corrections open only in local mode and only while pendingCount is 0. A
                    // student who has not submitted gets a toast instead.
                    if (!ClassHelperUtils.getInstance().isCloudRoomJoined() && PADAnswerUtil.getInstance().pendingCount==0){
                        if (PADAnswerUtil.getInstance().students.get(position).isChecked()){
                            PADAnswerUtil.getInstance().openCorrection(position);
                        }else {
                            showToast("该学生未提交答案");
                        }
                    }
                }

                @Override public int getItemCount() {
                    return PADAnswerUtil.getInstance().students.size();
                }
            };



            // The same span count feeds the layout manager and the decoration, with spacing 15.
            studentLayoutManager = new GridLayoutManager(getActivity(), CommUtils.getSpanCount());
            studentRecycler.setLayoutManager(studentLayoutManager);
            studentRecycler.setAdapter(studentAdapter);
            studentRecycler.addItemDecoration(new K12GridAutofitDecoration(CommUtils.getSpanCount(), 15));
        }else {
            studentAdapter.notifyDataSetChanged();
        }

        // Local mode starts its timer here; cloud mode started it in initCloudView.
        if (!ClassHelperUtils.getInstance().isCloudRoomJoined()){
            PADAnswerUtil.getInstance().startTimer(PADAnswerUtil.getInstance().maxAnswerCount);
        }
    }


    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_start_end) {
            PADAnswerUtil.getInstance().finishAnswering();
        } else if (id == R.id.button_jishi) {
            // In cloud mode a countdown can no longer be set once commitFinished is true.
            if (ClassHelperUtils.getInstance().isCloudRoomJoined() && PADAnswerUtil.getInstance().commitFinished)
                showToast("已结束答题，无法设置倒计时");
            else
                showCountdownDialog();
        } else if (id == R.id.button_cancle) {
            returnQuestion.onCancel();
        } else if (id == R.id.button_audio) {
            // Navigates by ARouter path; nothing is passed along.
            ARouter.getInstance().build("/teach/TeachingAudioActivity").navigation();
        }
    }



    public void setReturnQuestion(ReturnQuestion returnQuestion) {
        this.returnQuestion = returnQuestion;
    }

    /**
     * Receives the already formatted time text from PADAnswerUtil's timer.
     */
    @Override
    public void onTick(String countTime) {
        countdownText.setText(countTime);
    }



    @Override
    public void onCorrectAnswer(String answerInfo) {

        // Correction messages are ignored once commitFinished is set. Any JSON problem, such as a
        // missing data object or cmd, is caught and printed.
        if (!PADAnswerUtil.getInstance().commitFinished){
            try{
                JSONObject jsonObject = new JSONObject(answerInfo);
                String data = jsonObject.getJSONObject("data").toString();
                int cmd = jsonObject.getInt("cmd");
                // Only cmd 2 is acted on. The adapter refresh is posted first, then the corrected
                // count (element 0 of the returned array) is shown, then the data is saved.
                switch (cmd) {
                    case 2:
                        refreshAdapters();
                        int correctOrError[] = (int[]) PADAnswerUtil.getInstance().getCorrectedCounts(data);
                        correctCountText.setText(correctOrError[0]+"");
                        PADAnswerUtil.getInstance().saveCorrectedAnswer(data);
                        break;
                }
            }catch (Exception e){
                Throwable throwable=e;
                ThrowableExtension.printStackTrace(throwable);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown continues after a failed send, because errors from sendEndAnswer are caught and
        // printed. This means the listener removal below still runs.
        PADAnswerUtil.getInstance().isTeaching=false;
        StudentOnLineUtils.getInstance().reset();
        try{
            if (!ClassHelperUtils.getInstance().isCloudRoomJoined()){
                // The end message is sent only in local mode.
                SocketJsonUtils.sendEndAnswer("0","1");
            }
        }catch (Exception e){
            Throwable throwable=e;
            ThrowableExtension.printStackTrace(throwable);
        }
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);

    }



    /**
     * Rebuilds the dialog and both wheels on each call. Minutes come from getPercentList and
     * seconds from getSecondList, each showing 5 looping rows.
     */
    private void showCountdownDialog(){
        final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
        final View contentView=layoutInflater.inflate(R.layout.teach_countdown_dialog,null);
        TextView leftText= contentView.findViewById(R.id.tv_cancle);
        TextView rightText= contentView.findViewById(R.id.tv_ok);
        minuteWheel= contentView.findViewById(R.id.wheelview_1);
        secondWheel= contentView.findViewById(R.id.wheelview_2);

        com.wx.wheelview.widget.WheelView.WheelViewStyle style = new com.wx.wheelview.widget.WheelView.WheelViewStyle();
        style.selectedTextColor= Color.WHITE;
        style.backgroundColor= Color.DKGRAY;
        style.textColor= Color.BLACK;

        minuteWheel.setWheelAdapter(new ArrayWheelAdapter(getActivity())); // 文本数据源
        minuteWheel.setSkin(WheelView.Skin.None);
        minuteWheel.setWheelData(PADAnswerUtil.getInstance().getPercentList());  // 数据集合
        minuteWheel.setStyle(style); // 样式
        minuteWheel.setWheelSize(5);
        minuteWheel.setExtraText("分钟",Color.BLACK , 40 , 70);
        minuteWheel.setLoop(true);

        secondWheel.setWheelAdapter(new ArrayWheelAdapter(getActivity())); // 文本数据源
        secondWheel.setSkin(WheelView.Skin.None);
        secondWheel.setWheelData(PADAnswerUtil.getInstance().getSecondList());  // 数据集合
        secondWheel.setStyle(style); // 样式
        secondWheel.setWheelSize(5);
        secondWheel.setExtraText("秒",Color.BLACK , 40 , 70);
        secondWheel.setLoop(true);

        final AlertDialog dialog=builder.create();
        dialog.show();

        // The custom view is installed after show(), because AlertDialog sets up its own window
        // content when first shown and would otherwise replace it.
        dialog.getWindow().setContentView(contentView);

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        //获取屏幕宽高
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Sized from the display: a 1920×1200 screen gives a 768px wide by 720px high dialog.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.6); //高度设置为屏幕的0.6
        lp.width = (int) (display.getWidth() * 0.4); //宽度设置为屏幕的0.4
        dialog.getWindow().setAttributes(lp);

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm restyles the timer title and digits for countdown and passes the selected minute
        // and second strings to setCountdown. Cancel only dismisses.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showToast("已开始倒计时");

                countdownTitleText.setText("倒计时");
                countdownTitleText.setTextColor(ContextCompat.getColor(getActivity(),R.color._F97871));
                countdownText.setTextColor(ContextCompat.getColor(getActivity(),R.color._F97871));
                PADAnswerUtil.getInstance().setCountdown(minuteWheel.getSelectionItem().toString(),secondWheel.getSelectionItem().toString());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes the two registrations made in initViews before the superclass runs its own
        // teardown.
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    /**
     * Lets the host react to the cancel button.
     */
    public interface ReturnQuestion{
        void onCancel();
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment;
     * refreshAdapters posts to it.
     */
    private Handler handler=new Handler();
    /**
     * Posts the refresh rather than running it inline. It returns early once the fragment is
     * detached and syncs correction state before redrawing. Notifying while RecyclerView computes
     * a layout throws IllegalStateException, so the refresh is re-posted in that case. Only the
     * student grid is redrawn here.
     */
    protected synchronized void refreshAdapters() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                synchronized (getActivity()){
                    PADAnswerUtil.getInstance().syncCorrectionState();
                    if (!studentRecycler.isComputingLayout()){
                        if (studentRecycler.getAdapter() != null){
                            studentRecycler.getAdapter().notifyDataSetChanged();
                        }
                    }else{
                        // retry on the next loop while the list is still laying out
                        refreshAdapters();
                    }
                }
            }
        });
    }

    @Override
    public void onMessage(String topic, String message) {
        super.onMessage(topic, message);

        // Topics other than "80" and "41" are passed only to the superclass.
        switch (topic){
            case "80":
                try {
                    JSONObject jsonObject2 = new JSONObject(message);
                    // optInt returns 0 for a missing cmd, which matches neither case, so the
                    // message is dropped. Malformed JSON is caught below.
                    int cMD20 = jsonObject2.optInt("cmd");
                    switch (cMD20) {
                        case 10:
                            PADAnswerUtil.getInstance().onAnswerListReceived(message);
                            break;
                        case 11:
                            // On cmd 11 the emitted string is ignored and only the class grid is
                            // redrawn; errors are printed.
                            PADAnswerUtil.getInstance().observeCommitCount(message)
                                    .subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            refreshCommit(s);
                                        }

                                        public void refreshCommit(String s) {
                                            cloudAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ThrowableExtension.printStackTrace(e);

                                        }
                                    });
                            break;
                    }
                } catch (Exception e) {
                    Throwable throwable = e;
                    ThrowableExtension.printStackTrace(throwable);
                }
                break;
            case "41":
                // Topic "41" messages go to PADAnswerUtil unparsed.
                PADAnswerUtil.getInstance().onAnswerCollected(message);

                break;
        }
    }


    @Override
    public void onStatusUpdated() {
        // Any status change from StudentOnLineUtils redraws the student grid through the posted
        // refresh.
        refreshAdapters();
    }

    @Override
    public void onCommitAnswer(String response) {
        // Commits are ignored once commitFinished is set. In cloud mode the returned counts are
        // not used. The class grid is redrawn, and the student grid is redrawn only if a class has
        // been opened, because studentAdapter is still null before that.
        if (!PADAnswerUtil.getInstance().commitFinished){
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()){
                PADAnswerUtil.getInstance().getCheckedCounts(response);
                cloudAdapter.notifyDataSetChanged();
                if (studentAdapter!=null){
                    refreshAdapters();
                }
            }else {
                refreshAdapters();
                // Local mode reads the array as committed then uncommitted, so {12, 18} shows 12
                // and 18, and then saves the response.
                int allAnswers[] = (int[]) PADAnswerUtil.getInstance().getCheckedCounts(response);
                commitCountText.setText(allAnswers[0]+"");
                uncommitCountText.setText(allAnswers[1]+"");
                PADAnswerUtil.getInstance().saveCorrectedAnswer(response);
            }
        }
    }
}
