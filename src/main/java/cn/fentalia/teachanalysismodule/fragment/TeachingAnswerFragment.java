/*
 * Runs the teacher's screen for one answering session: it shows which students have submitted, and
 * lets the teacher project the name list, collect missing answers again, cancel, or stop and open
 * the analysis screen. Submissions arrive through the StudentOnLineUtils callbacks and through
 * socket messages in onMessage. They update the checked flags in studentDbModels or
 * cloudStudentModels and are handed to DTQAnswerUtil for storage. In cloud-room mode a two-column
 * grid of classes comes first, and tapping a class swaps in that class's student grid; otherwise
 * the student grid is shown at once. Stopping goes through prepareUpload and generateReport, which
 * saves the batch and calls jumpToAnalysis, or first routes through the yichang dialog; onDestroy
 * undoes the listener registrations made in initData.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionsAnalysisActivity;
import cn.fentalia.teachanalysismodule.utils.DTQAnswerUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CloudRoomComparator;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.IndexComparator;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.FromClassRoomModel;
import fentalia.commonmodule.response.FromStudentListModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.PcToPadAnswerListModel;
import fentalia.commonmodule.response.RepeatReceiveQuestion;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.response.YiChangNameModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons, as the ClassHelperUtils cloud-room callbacks and
 * as the StudentOnLineUtils submit and status callbacks. initData registers the cloud callbacks
 * only outside single-login mode and only when a cloud room is joined.
 */
public class TeachingAnswerFragment extends BaseFragment implements View.OnClickListener,
        ClassHelperUtils.ICloudRommChangeListCallBack,
        ClassHelperUtils.ICloudRoomOnlineCallBack,
        ClassHelperUtils.ICloudStudentOnlineCallBack, StudentOnLineUtils.StudentCommitAnswerInterface, StudentOnLineUtils.StudentStatusChangeInterface, StudentOnLineUtils.StudentStatusSingleChangeInterface {

    private RelativeLayout llReturn;
    private TextView tvTitle;
    private TextView tvJishi;
    private TextView tvCommitstudents;
    private Button btnMingdan;
    private Button button_start_end;
    private RecyclerView mRecycleview;
    private RxTimerManager rxTimerManager;
    private TextView tvUncommitstudent;
    /**
     * Its only use is as the argument to startCountDownTime at the end of initData.
     */
    private int MAXCOUNT = 100000000;
    /**
     * 考试主键
     */
    private String exam_pri_key;
    /**
     * 考试标题
     */
    private String tile;
    private int moduleId;
    private Handler handler = new Handler();
    /**
     * Once true, onCommitAnswer ignores every further submission. It is set by both buttons of the
     * zero-answer dialog and by generateReport, and reset only when saveAnswerBatch fails.
     */
    private boolean isStoppingAnswer = false;
    private Button button_shouqu;
    private Button button_look;
    /**
     * Guards jumpToAnalysis; it is set just before that call, once a batch or the yichang answers
     * have been saved.
     */
    private boolean reportCreated = false;
    /**
     * Filled from DTQAnswerUtil.getLocalPath when saveAnswerBatch ends, on success or error, and
     * passed to the analysis screen as filePath.
     */
    private String fileAbsPath = "";
    /**
     * 答题人数
     */
    private int answerCount = 0;
    private List<StudentDbModel> studentDbModels;

    /**
     * True until the first collect. The first press of button_shouqu also sends the question
     * setup; every later press only collects again.
     */
    private boolean canTouchZouDong = true;
    /**
     * Passed to importCollectAnswers on each local submission. When it is non-empty outside cloud
     * mode, generateReport shows the dialog for it instead of saving. It is set to null after that
     * dialog is cancelled and in onDestroy, so generateReport checks it for null.
     */
    private Map<String, YiChangNameModel> yichang = new HashMap<>();
    /**
     * 存储学生在线信息
     */
    private List<StudentDbModel> studentOnlines = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private DragFloatActionButton btnMoreTask;
    private String cmd = "";
    /**
     * 解析标题
     */
    private String analysis_title = "";
    /**
     * Replaced with a copy of the list stored in SharePrefUtil under the current prikey when event
     * 340 arrives.
     */
    private List<CorrectionModel> codeXiuGai;
    private boolean isRequest = false;
    private TextView tvTitleEnd;
    private boolean isKeTang = false;
    /**
     * True while a class from the cloud grid is open in the student grid; the back button then
     * returns to the class grid instead of asking to cancel.
     */
    private boolean hasChoosePad = false;
    /**
     * Target sent with each projection command: classkey at start, then the class id of the cloud
     * class tapped last.
     */
    private String choosePad = "";
    /**
     * Tells openOrCloseTouPing whether to send the close command "2" or the open command "1".
     */
    private boolean toupingIsShowing = false;
    /**
     * In cloud mode the first press of the stop button uploads via prepareUpload; later presses
     * offer to go straight to the report.
     */
    private boolean isFirstStart = true;
    /**
     * True in isKeTang mode, where the look button does nothing; otherwise the button posts the
     * two look events.
     */
    private boolean islook = true;
    private CorrectionModel correctionModel = null;
    private LinearLayout ll_aroute;
    private Button button_audio;
    private RecyclerView recycleview_cloud_class;
    private BaseAdapter cloudAdapter;
    private LinearLayout ll_uncommit, ll_tijiao, ll_time;
    /**
     * 云课堂班级信息
     */
    private List<CloudStudentModel> cloudStudentModels;
    /**
     * Passed into the DTQAnswerUtil save calls; finishAnswerSession clears it and sets it to null
     * when it is non-empty.
     */
    public List<AnswerDbModel> answers;

    private List<String> zuoyehuifukids = new ArrayList<>();
    /**
     * Passed to importCollectAnswers with every local submission; cleared and set to null in
     * onDestroy.
     */
    private List<CollectAnswerModel> collectAnswers = new ArrayList<>();

    private String markMsg = "";
    private String classList = "";//班级信息

    @Override
    public int getLayoutId() {
        return R.layout.teach_answer_main;
    }

    @Override
    public void initView(View view) {

        llReturn = (RelativeLayout) findView(view, R.id.ll_return);
        tvTitle = (TextView) findView(view, R.id.tv_title);
        tvJishi = (TextView) findView(view, R.id.tv_jishi);
        tvCommitstudents = (TextView) findView(view, R.id.tv_commitstudents);
        tvUncommitstudent = (TextView) findView(view, R.id.tv_uncommitstudent);
        btnMingdan = (Button) findView(view, R.id.btn_mingdan);
        button_start_end = (Button) findView(view, R.id.button_start_end);
        button_shouqu = (Button) findView(view, R.id.button_shouqu);
        button_look = (Button) findView(view, R.id.button_look);
        mRecycleview = (RecyclerView) findView(view, R.id.recycleview);
        btnMoreTask = (DragFloatActionButton) findView(view, R.id.btn_more_task);
        tvTitleEnd = (TextView) findView(view, R.id.tv_title_end);
        ll_aroute = (LinearLayout) findView(view, R.id.ll_aroute);
        button_audio = (Button) findView(view, R.id.button_audio);
        recycleview_cloud_class = (RecyclerView) findView(view, R.id.recycleview_cloud_class);
        ll_uncommit = (LinearLayout) findView(view, R.id.ll_uncommit);
        ll_tijiao = (LinearLayout) findView(view, R.id.ll_tijiao);
        ll_time = (LinearLayout) findView(view, R.id.ll_time);

    }

    /**
     * 班级标志唯一
     */
    private String classkey = String.valueOf(RegionInfo.getInstance().getCurrentRegion(getActivity()).getRegion_id()) + UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getRelationListEntity().getSchool_code() + SelectModuleActivity.getCurrentPeriod();
    /**
     * Also passed to importCollectAnswers on each local submission; cleared and set to null in
     * onDestroy.
     */
    private List<String> kids = new ArrayList<>();

    /**
     * Packs the arguments into a Bundle that initData reads back under the same keys, so a key
     * renamed here must be renamed there too; isKeTang is stored under "isJP".
     */
    public static TeachingAnswerFragment newInstance(String exam_pri_key, String tile, int moduleId, String mBundleEndTile, boolean isKeTang, String mCmd) {
        TeachingAnswerFragment fragment = new TeachingAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pri_key", exam_pri_key);
        bundle.putString("title", tile);
        bundle.putString("cmd", mCmd);
        bundle.putInt("module_id", moduleId);
        bundle.putString("title_end", mBundleEndTile);
        bundle.putBoolean("isJP", isKeTang);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the shorter factory plus analysis_title. initData reads that key only when a cloud
     * room is joined; with the shorter factory the read finds no key and analysis_title becomes
     * null.
     */
    public static TeachingAnswerFragment newInstance(String exam_pri_key, String tile, int moduleId, String mBundleEndTile, boolean isKeTang, String mCmd, String analysis_title) {
        TeachingAnswerFragment fragment = new TeachingAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pri_key", exam_pri_key);
        bundle.putString("title", tile);
        bundle.putString("cmd", mCmd);
        bundle.putInt("module_id", moduleId);
        bundle.putString("title_end", mBundleEndTile);
        bundle.putBoolean("isJP", isKeTang);
        bundle.putString("analysis_title", analysis_title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // Registers for socket messages, which arrive in onMessage, and for EventBus events;
        // onDestroy removes both, so each registration must stay paired with its removal there.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        StudentOnLineUtils.getInstance().clearCommitState();
        //返回
        llReturn.setOnClickListener(this);
        //显示名及投屏
        btnMingdan.setOnClickListener(this);
        //开始
        button_start_end.setOnClickListener(this);
        //收取
        button_shouqu.setOnClickListener(this);
        //统计分析
        button_look.setOnClickListener(this);
        //更多功能
        btnMoreTask.setOnClickListener(this);
        //听力播放
        button_audio.setOnClickListener(this);

        // Reads the arguments written by newInstance; "module_id" falls back to -1 and "isJP" to
        // false when missing.
        exam_pri_key = getArguments().getString("pri_key");
        tile = getArguments().getString("title");
        String bundleEndTile = getArguments().getString("title_end");
        tvTitle.setText(tile);
        tvTitleEnd.setText(bundleEndTile);
        moduleId = getArguments().getInt("module_id", -1);
        cmd = getArguments().getString("cmd");
        isKeTang = getArguments().getBoolean("isJP", false);
        // Projection starts aimed at the whole local class identified by classkey.
        choosePad = classkey;
        StudentOnLineUtils.getInstance().clearCommitState();
        // In single-login mode the routing row is visible only when cmd is "3", and this fragment
        // is registered as the single-status listener.
        if (BaseApplication.isSingleLogin) {
            if (cmd.equals("3")) {
                ll_aroute.setVisibility(View.VISIBLE);
            } else {
                ll_aroute.setVisibility(View.GONE);
            }
            StudentOnLineUtils.getInstance().setStatusSingleChangeListener((StudentOnLineUtils.StudentStatusSingleChangeInterface) this);
        } else {
            ll_aroute.setVisibility(View.GONE);
        }

        // Cloud mode hides the submitted and unsubmitted counters, centres the timer row and shows
        // the class grid in place of the student grid.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            analysis_title = getArguments().getString("analysis_title");
            isFirstStart = true;
            ll_tijiao.setVisibility(View.GONE);
            ll_uncommit.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ll_time.setLayoutParams(layoutparams);
            mRecycleview.setVisibility(View.GONE);
            recycleview_cloud_class.setVisibility(View.VISIBLE);
        } else {
            ll_tijiao.setVisibility(View.VISIBLE);
            ll_uncommit.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.VISIBLE);
            recycleview_cloud_class.setVisibility(View.GONE);
        }
        btnMingdan.setVisibility(View.VISIBLE);
        // isKeTang hides the look and collect buttons and leaves projection off. Otherwise both
        // buttons are shown and openOrCloseTouPing runs with toupingIsShowing still false, so it
        // opens projection and sends "1".
        if (isKeTang) {
            islook = true;
            button_look.setVisibility(View.GONE);
            button_shouqu.setVisibility(View.GONE);
        } else {
            islook = false;
            button_look.setVisibility(View.VISIBLE);
            button_shouqu.setVisibility(View.VISIBLE);
            btnMingdan.setText("关闭投屏");
            openOrCloseTouPing();

        }
        StudentOnLineUtils.getInstance().setCommitAnswerListener((StudentOnLineUtils.StudentCommitAnswerInterface) this);
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        // Copies the current students into this fragment's own list, which onStatusChanged then
        // keeps updated.
        studentOnlines = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
        studentDbModels = new ArrayList<>();
        cloudStudentModels = new ArrayList<>();
        // Cloud lists are loaded only outside single-login mode with a joined room; every other
        // case loads the local student list. Both come from the same loadStudentGroups call, cast
        // to the matching element type.
        if (!BaseApplication.isSingleLogin) {
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                ClassHelperUtils.getInstance().setStudentOnlineCallBack((ClassHelperUtils.ICloudStudentOnlineCallBack) this);
                ClassHelperUtils.getInstance().setRoomOnlineCallBack((ClassHelperUtils.ICloudRoomOnlineCallBack) this);
                ClassHelperUtils.getInstance().setRoomChangeListCallBack((ClassHelperUtils.ICloudRommChangeListCallBack) this);
                cloudStudentModels = (List<CloudStudentModel>) DTQAnswerUtil.getInstance().loadStudentGroups(getActivity());
                // 第一项之外的班级排序
                Collections.sort(cloudStudentModels.subList(1, cloudStudentModels.size()), new CloudRoomComparator());
            } else {
                studentDbModels = (List<StudentDbModel>) DTQAnswerUtil.getInstance().loadStudentGroups(getActivity());
            }
        } else {
            studentDbModels = (List<StudentDbModel>) DTQAnswerUtil.getInstance().loadStudentGroups(getActivity());
        }
        // In cloud mode studentDbModels is still the empty list here; it is filled when a class is
        // tapped.
        Collections.sort(studentDbModels, new IndexComparator());
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // Cloud mode sets up both adapters, so the student grid is ready when a class is
            // opened.
            initCloundAdapter();
        }
        initAdapter();
        //启动答题计时
        startCountDownTime(MAXCOUNT);

    }

    /**
     * Creates the two-column class grid once; later calls only refresh it. Each cell shows the
     * school, the class, the student total, the submitted count and the difference of the two.
     */
    private void initCloundAdapter() {
        if (cloudAdapter == null) {
            cloudAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {

                    RelativeLayout rl_item = (RelativeLayout) holder.getView(R.id.rl_item);
                    // A class that exists gets half of the screen width left after three 20dp
                    // gaps. On a 1080px screen at 2x density 20dp is 40px, so each cell is (1080 -
                    // 120) / 2 = 480px wide. Other classes collapse to 0 by 0 and are hidden.
                    if (cloudStudentModels.get(position).isExist()) {
                        int layoutWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(getActivity(), 20.0F) * 3) / 2;
                        rl_item.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                        rl_item.setVisibility(View.VISIBLE);
                    } else {
                        ViewGroup.LayoutParams layoutParams = rl_item.getLayoutParams();
                        layoutParams.height = 0;
                        layoutParams.width = 0;
                        rl_item.setLayoutParams(layoutParams);
                        rl_item.setVisibility(View.GONE);
                    }
                    TextView tv_schoolname = (TextView) holder.getView(R.id.tv_schoolname);
                    tv_schoolname.setText(cloudStudentModels.get(position).getSchoolname());
                    TextView tv_classname = (TextView) holder.getView(R.id.tv_classname);
                    tv_classname.setText(cloudStudentModels.get(position).getClassname());
                    TextView tv_total = (TextView) holder.getView(R.id.tv_total);
                    tv_total.setText(cloudStudentModels.get(position).getStudednts().size() + "");
                    TextView tv_commit = (TextView) holder.getView(R.id.tv_commit);
                    tv_commit.setText(cloudStudentModels.get(position).getCommitCount() + "");
                    TextView tv_uncommit = (TextView) holder.getView(R.id.tv_uncommit);
                    // The unsubmitted figure is computed, not stored: 30 students with 12 commits
                    // show 18.
                    tv_uncommit.setText((cloudStudentModels.get(position).getStudednts().size() - cloudStudentModels.get(position).getCommitCount()) + "");

                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_cloud;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // choosePad and hasChoosePad are updated before projection is closed, so the close
                // command sent by openOrCloseTouPing already carries the new class id.
                @Override
                public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);
                    choosePad = cloudStudentModels.get(position).getClassid();
                    hasChoosePad = true;
                    if (toupingIsShowing) {
                        toupingIsShowing = false;
                        openOrCloseTouPing();
                    }
                    // Copies the class's students into a new list, so sorting does not reorder the
                    // cloud model's own list; onCommitAnswer later mirrors checked flags into this
                    // copy.
                    studentDbModels = new ArrayList<>(cloudStudentModels.get(position).getStudednts());
                    Collections.sort(studentDbModels, new IndexComparator());  //排序
                    // The first tap creates the student adapter; later taps only refresh it, so
                    // the counters set when it was created are not reset.
                    initAdapter();
                    mRecycleview.setVisibility(View.VISIBLE);
                    recycleview_cloud_class.setVisibility(View.GONE);
                }

                @Override
                public int getItemCount() {
                    return cloudStudentModels.size();
                }
            };
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recycleview_cloud_class.setLayoutManager(gridLayoutManager);
            recycleview_cloud_class.setAdapter(cloudAdapter);
            recycleview_cloud_class.addItemDecoration(new GridSpacingItemDecoration(2, 20, false));
        } else {
            cloudAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当服务器推送消息时会回调此方法
     */
    @Override
    public void onMessage(String cmd, String data) {
        // The parameter cmd shadows the field; this.cmd below is the session's own cmd from the
        // arguments.
        super.onMessage(cmd, data);
        switch (cmd) {
            case "61":
                // recordCollectAnswer returns the new total, which the stop button checks for
                // zero.
                answerCount = DTQAnswerUtil.getInstance().recordCollectAnswer(data, this.cmd, answerCount, getActivity());
                break;
            // Command "99" is accepted and ignored.
            case "99":
                break;
            case "80":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("cmd");
                    // Inner cmd 6 adds one commit to the first class whose classid matches
                    // data.key, and the class grid is not refreshed here. Inner cmd 10 and 11 go
                    // to the handlers below; other values are ignored.
                    if (code == 6) {
                        for (CloudStudentModel model : cloudStudentModels) {
                            if (model.getClassid().equals(jsonObject.optJSONObject("data").optString("key"))) {
                                model.setCommitCount(model.getCommitCount() + 1);
                                break;
                            }
                        }
                    } else if (code == 10) {
                        handleCloudAnswerList(data);
                    } else if (code == 11) {
                        refreshCloudStudents(data);
                    }
                } catch (Exception e) {
                    // Parse errors, a missing data object and exceptions thrown by the two
                    // handlers all end up here and are only printed.
                    ThrowableExtension.printStackTrace(e);
                }
                break;
        }
    }

    /**
     * 处理云课堂提交的学生作答信息
     */
    private void handleCloudAnswerList(String data) {
        // A null or empty list means there are no answers to import, so the class is saved and
        // marked committed only if isClassCommitted says it is not yet committed. A non-empty list
        // is imported by saveCloudAnswers.
        final PcToPadAnswerListModel answerListModel = CommUtils.getGson().fromJson(data, PcToPadAnswerListModel.class);
        if (answerListModel.getData().getList() == null || answerListModel.getData().getList().isEmpty()) {
            if (!DTQAnswerUtil.getInstance().isClassCommitted(cloudStudentModels, answerListModel)) {
                DTQAnswerUtil.getInstance().saveAnswersForClass(answerListModel, moduleId, cloudStudentModels, classkey)
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String s) {
                                // markClassCommitted runs on both success and error, so a failed
                                // save still counts the class; its true result triggers
                                // generateReport.
                                boolean isShouldGoToReport = DTQAnswerUtil.getInstance().markClassCommitted(cloudStudentModels, classkey, answerListModel);
                                if (isShouldGoToReport) {
                                    generateReport();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ThrowableExtension.printStackTrace(e);
                                boolean isShouldGoToReport = DTQAnswerUtil.getInstance().markClassCommitted(cloudStudentModels, classkey, answerListModel);
                                if (isShouldGoToReport) {
                                    generateReport();
                                }

                            }
                        });
            }
        } else {
            saveCloudAnswers(data, answerListModel);
        }
    }

    /**
     * 处理云课堂学生上报信息
     */
    private void refreshCloudStudents(String data) {
        // markStudentChecked yields the updated class list, which replaces the field and refreshes
        // the class grid.
        DTQAnswerUtil.getInstance().markStudentChecked(data, cloudStudentModels, moduleId).subscribe(new SingleObserver<List<CloudStudentModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<CloudStudentModel> cloudStudentModels) {
                onChange(cloudStudentModels);
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            /**
             * 当云端学生上报信息时 进行数据刷新
             */
            private void onChange(List<CloudStudentModel> cloudStudentModels) {
                // The parameter shadows the field, so the outer instance is named explicitly.
                TeachingAnswerFragment.this.cloudStudentModels = cloudStudentModels;
                cloudAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Creates the student grid once. Its first call also sets the submitted counter to zero and
     * shows the whole list as unsubmitted. Later calls, such as after opening another cloud class,
     * only refresh the items.
     */
    private void initAdapter() {

        if (mAdapter == null) {
            tvCommitstudents.setText("0");
            tvUncommitstudent.setText(studentDbModels.size() + "");
            mAdapter = new BaseAdapter() {


                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView view = (TextView) holder.getView(R.id.tv_text);

                    RelativeLayout ll = (RelativeLayout) holder.getView(R.id.linearlayout);
                    // Single-login mode shows the kid instead of the name when the "isSwitched"
                    // preference is true.
                    if (BaseApplication.isSingleLogin) {
                        if (SharePrefUtil.getBoolean(getActivity(), "isSwitched", false)) {
                            view.setText(studentDbModels.get(position).getKid());
                        } else {
                            view.setText(studentDbModels.get(position).getName());
                        }
                    } else {
                        view.setText(studentDbModels.get(position).getName());
                    }
                    // There are three looks. Submitted (blue text, white fill, blue border)
                    // applies whatever the online state. An unsubmitted student who is online gets
                    // a light fill, and one who is offline gets grey text and a grey border.
                    if (studentDbModels.get(position).isChecked()) {
                        view.setTextColor(getResources().getColor(R.color._62B4FB)); // 完成答题文字颜色
                        ll.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._ffffff))
                                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0f))
                                .setStrokeColor(getResources().getColor(R.color._62B4FB))
                                .setStrokeWidth(1f)
                                .build());
                    } else {
                        view.setTextColor(getResources().getColor(R.color._333333)); // 未完成答题文字颜色
                        ll.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._F9F9F9))
                                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0f))
                                .build());
                        if (!studentDbModels.get(position).isOnline()) {   // 未在线学生答题文字颜色
                            view.setTextColor(getResources().getColor(R.color._888888));
                            ll.setBackground(new DrawableCreator.Builder()
                                    .setSolidColor(getResources().getColor(R.color._e5e5e5))
                                    .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0f)).setStrokeColor(getResources().getColor(R.color._e5e5e5)).setStrokeWidth(1f)
                                    .build());
                        }
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_student_recycleview_adapter;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return studentDbModels.size();
                }

            };
            // The span count from CommUtils.getSpanCount goes to both the layout manager and the
            // decoration, so the spacing matches the columns.
            gridLayoutManager = new GridLayoutManager(getActivity(), CommUtils.getSpanCount());
            mRecycleview.setLayoutManager(gridLayoutManager);
            mRecycleview.setAdapter(mAdapter);

            mRecycleview.addItemDecoration(new K12GridAutofitDecoration(CommUtils.getSpanCount(), 15));
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the session timer from time and shows each formatted tick in tvJishi; finish and
     * error are ignored. The manager is kept so that onDestroy and jumpToAnalysis can cancel it.
     */
    private void startCountDownTime(int time) {
        rxTimerManager = new RxTimerManager(time, false);
        rxTimerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onTick(String time) {

                tvJishi.setText(time);

            }
        });


    }
    /**
     * Student grid adapter; it stays null until initAdapter runs, which onCommitAnswer checks for
     * in cloud mode.
     */
    private BaseAdapter mAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Sends the same close command as openOrCloseTouPing, then a plain pad message with
            // outer cmd 6 carrying a TouPingModel with cmd 1, an empty name and types 0. Socket
            // errors are printed so that teardown continues.
            SocketJsonUtils.sendTypeWithForm("2", hasChoosePad, choosePad);
            TouPingModel touPingModel = new TouPingModel();
            touPingModel.setCmd(1);
            touPingModel.setName("");
            touPingModel.setTypes(0);
            PadBasicModel<TouPingModel> basicModel = new PadBasicModel<TouPingModel>();
            basicModel.setCmd(6);
            basicModel.setData(touPingModel);
            SocketJsonUtils.sendPadModelPlain(basicModel);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Each shared collection that is not null is cleared and then set to null.
        if (collectAnswers != null) {
            collectAnswers.clear();
            collectAnswers = null;
        }
        if (studentOnlines != null) {
            studentOnlines.clear();
            studentOnlines = null;
        }
        if (kids != null) {
            kids.clear();
            kids = null;
        }
        if (yichang != null) {
            yichang.clear();
            yichang = null;
        }
        // Detaches this fragment from StudentOnLineUtils, the socket helper and EventBus, then
        // cancels the timer and zeroes answerCount.
        StudentOnLineUtils.getInstance().release();
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        StudentOnLineUtils.getInstance().clearCommitState();
        if (rxTimerManager != null) {
            rxTimerManager.cancel();
        }
        answerCount = 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_return) {

            // Back from an opened cloud class closes projection if it is on and returns to the
            // class grid. hasChoosePad is cleared, but choosePad keeps the last class id. At the
            // top level the button asks to cancel.
            if (hasChoosePad) {
                hasChoosePad = false;
                if (toupingIsShowing) {
                    toupingIsShowing = false;
                    openOrCloseTouPing();
                }
                mRecycleview.setVisibility(View.GONE);
                recycleview_cloud_class.setVisibility(View.VISIBLE);

            } else {
                confirmExit();
            }

        } else if (id == R.id.btn_mingdan) {
            openOrCloseTouPing();
        } else if (id == R.id.button_start_end) {
            // Cloud mode: the first press uploads through prepareUpload, and every later press
            // asks before calling generateReport. isFirstStart is cleared after either path.
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                if (isFirstStart) {
                    prepareUpload();
                } else {
                    K12AlertDialog.configureAndShow(getActivity(), "提示", "是否立即前往统计分析界面", "立即前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            generateReport();
                        }
                    }, "取消", null).setCancelable(true);
                }
                isFirstStart = false;
            } else {
                // Local mode with no answers yet: confirming still builds a report, and cancelling
                // ends the session through cancelAction. Both buttons set isStoppingAnswer first,
                // so no late submission is taken.
                if (answerCount == 0) {
                    K12AlertDialog.configureAndShow(getActivity(), "提示", "当前0人提交答案，是否生成分析报告？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isStoppingAnswer = true;
                            prepareUpload();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isStoppingAnswer = true;
                            cancelAction();
                        }
                    }).setCancelable(true);
                } else {
                    prepareUpload();
                }
            }
        } else if (id == R.id.button_shouqu) {

            // canTouchZouDong is cleared before sendQuestionSetup, so later presses skip the setup
            // even if this attempt throws.
            if (canTouchZouDong) {
                K12AlertDialog.showDialogWithPositiveText(getActivity(), "提示", "是否收取答案", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            canTouchZouDong = false;
                            sendQuestionSetup();
                            collectAnswers();
                            button_shouqu.setText("再次收取");
                            dialog.dismiss();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                K12AlertDialog.showDialogWithPositiveText(getActivity(), "提示", "是否再次收取答案", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            collectAnswers();
                            dialog.dismiss();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            dialog.dismiss();
                        }
                    }
                });
            }

        } else if (id == R.id.button_look) {
            // Posts event 344 and then lookCode, but only when not in isKeTang mode.
            if (!islook) {
                EventBus.getDefault().post(new EventBusBundle(344));
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().lookCode));

            }
        } else if (id == R.id.button_audio) {
            //语音播放界面
            ARouter.getInstance().build("/teach/TeachingAudioActivity").navigation();
        } else if (id == R.id.btn_more_task) {
            // Both routes open by path through ARouter, with no extras.
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        }
    }

    /**
     * Toggles projection of the name list. Closing sends "2" and opening sends "1", each with
     * hasChoosePad and choosePad, and the button text follows. The flag flips before the send, so
     * it stays flipped even when the send throws and only the error is printed.
     */
    private void openOrCloseTouPing() {
        try {
            if (toupingIsShowing) {
                toupingIsShowing = false;
                SocketJsonUtils.sendTypeWithForm("2", hasChoosePad, choosePad);
                btnMingdan.setText("名单投屏");

            } else {
                toupingIsShowing = true;
                SocketJsonUtils.sendTypeWithForm("1", hasChoosePad, choosePad);
                btnMingdan.setText("关闭投屏");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends a request to collect again, naming each student not yet checked. The list is built on
     * an io thread and sent on the main thread. For students A (checked), B and C the request
     * carries [B, C]; when everyone has submitted it carries an empty list.
     */
    private void collectAnswers() {
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(SingleEmitter<List<String>> e) {
                try {
                    List<String> zuoyehuifukids = new ArrayList<>();
                    for (StudentDbModel studentDbModel : studentDbModels) {
                        if (!studentDbModel.isChecked())
                            zuoyehuifukids.add(studentDbModel.getKid());
                    }
                    e.onSuccess(zuoyehuifukids);
                } catch (Exception e2) {
                    e.onError(e2);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<String> kids) {
                        onKidsResult(kids);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        dismissProgressDialog();
                    }

                    // Outer cmd 1 wraps a RepeatReceiveQuestion holding the kids; a send failure
                    // goes to onError, which also hides the waiting dialog.
                    private void onKidsResult(List<String> kids) {
                        try {
                            PadBasicModel<RepeatReceiveQuestion> basicModel1 = new PadBasicModel<RepeatReceiveQuestion>();
                            basicModel1.setCmd(1);
                            RepeatReceiveQuestion repeat = new RepeatReceiveQuestion();
                            repeat.setKids(kids);
                            basicModel1.setData(repeat);
                            SocketJsonUtils.sendPadModel(basicModel1, false);
                            dismissProgressDialog();
                        } catch (Exception e) {
                            onError(e);
                        }
                    }
                });
    }

    /**
     * 取消答题
     */
    private void confirmExit() {
        // Asks for confirmation before cancelAction discards the answers.
        K12AlertDialog.showDialog(getActivity(), "提示", "是否取消答题?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelAction();
            }
        });
    }

    /**
     * 取消答题(停止答题)
     */
    private void cancelAction() {
        // Clears the stored answers, then runs finishAnswerSession whether the clearing succeeded
        // or failed.
        DTQAnswerUtil.getInstance().clearAnswers().subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                onResult(s);
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                try {
                    finishAnswerSession();
                } catch (Exception e2) {
                    onError(e2);
                }
            }

            private void onResult(String s) {
                try {
                    finishAnswerSession();
                } catch (Exception e) {
                    onError(e);
                }
            }
        });
    }

    /**
     * 结束答题
     */
    private void finishAnswerSession() {
        // Sends the name packet with false, drops answers and resets the submit state in
        // StudentOnLineUtils. It then closes the activity in isKeTang mode and posts event 345 and
        // finishCode.
        DTQAnswerUtil.getInstance().sendNamePacket(tile, false);
        if (answers != null && !answers.isEmpty()) {
            answers.clear();
            answers = null;
        }
        StudentOnLineUtils.getInstance().clearCommitState();
        StudentOnLineUtils.getInstance().finishAnswer();
        if (isKeTang) {
            getActivity().finish();
        }
        EventBus.getDefault().post(new EventBusBundle(345));
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().finishCode));
    }

    /**
     * 发送答案(客观 or 主观)
     */
    private void sendQuestionSetup() {
        try {
            NewPadToServerModel padToServerModel = new NewPadToServerModel();
            // The inner cmd is 4 when the first stored question has type 1 or 2, otherwise 5. An
            // empty question list or a null type throws and is printed, and nothing is sent.
            if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getType().intValue() == 1 || SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getType().intValue() == 2) {
                padToServerModel.setCmd(4);
            } else {
                padToServerModel.setCmd(5);
            }
            padToServerModel.setName(tile);
            padToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
            padToServerModel.setQuestions(null);
            PadBasicModel<NewPadToServerModel> basicModel = new PadBasicModel<NewPadToServerModel>();
            // The setup goes out with questions set to null, wrapped in outer cmd 0.
            basicModel.setCmd(0);
            basicModel.setData(padToServerModel);
            SocketJsonUtils.sendPadModel(basicModel, false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public synchronized void onCommitAnswer(String answercode) {
        synchronized (getActivity()) {
            if (!isStoppingAnswer) {
                // Cloud mode refreshes only the first class entry. Each of its students who is
                // also in the current list takes that student's checked flag, and the entry's
                // commit count is recounted from scratch.
                if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    String kid = "";
                    boolean isChecked = false;
                    for (StudentDbModel studentDbModel : cloudStudentModels.get(0).getStudednts()) {
                        for (StudentDbModel sm : StudentOnLineUtils.getInstance().getCurrentStudents()) {
                            if (studentDbModel.getKid().equals(sm.getKid())) {
                                studentDbModel.setChecked(sm.isChecked());
                                // kid and isChecked end up holding the last matched student of
                                // that first class; that pair is mirrored into the opened class's
                                // list when hasChoosePad is set.
                                kid = studentDbModel.getKid();
                                isChecked = sm.isChecked();
                                break;
                            }
                        }
                    }
                    int i = 0;
                    for (StudentDbModel studentDbModel : cloudStudentModels.get(0).getStudednts()) {
                        if (studentDbModel.isChecked()) i++;
                    }
                    cloudStudentModels.get(0).setCommitCount(i);
                    if (hasChoosePad) {
                        for (StudentDbModel sm : studentDbModels) {
                            if (sm.getKid().equals(kid)) {
                                sm.setChecked(isChecked);
                                break;
                            }
                        }
                    }
                    cloudAdapter.notifyDataSetChanged();
                    // The student grid exists only after a class has been opened, hence the null
                    // check.
                    if (mAdapter != null) notifyStudentListChanged();

                } else {

                    // Local mode recounts from zero on each submission. With 40 shown students of
                    // whom 12 are checked, the counters read 12 and 28. Only students present in
                    // both lists are counted.
                    checkedCountFinal = 0;
                    for (int i = 0; i < StudentOnLineUtils.getInstance().getCurrentStudents().size(); i++) {
                        for (int j = 0; j < studentDbModels.size(); j++) {
                            if (StudentOnLineUtils.getInstance().getCurrentStudents().get(i).getKid().equals(studentDbModels.get(j).getKid())) {
                                studentDbModels.get(j).setChecked(StudentOnLineUtils.getInstance().getCurrentStudents().get(i).isChecked());
                                if (studentDbModels.get(j).isChecked()) {
                                    checkedCountFinal++;
                                }
                                break;
                            }
                        }
                    }
                    notifyStudentListChanged();
                    int infactcount = studentDbModels.size() - checkedCountFinal;
                    tvCommitstudents.setText(checkedCountFinal + "");
                    // An empty list shows 0 directly.
                    if (studentDbModels.size() > 0) {
                        tvUncommitstudent.setText(infactcount + "");
                    } else {
                        tvUncommitstudent.setText("0");
                    }
                    Logger.log("onCheckCount:" + checkedCountFinal);
                    Logger.log("answer:" + answercode);//学生的答案
                    // The recount, not answerCount, is passed on as the online count.
                    submitStudentAnswers(checkedCountFinal, answercode);
                }
            }
        }
    }

    /**
     * 提交学生答案
     */
    private void submitStudentAnswers(int onOnlineCount, String answercode) {
        // Hands over the answer code together with the session's collections themselves, not
        // copies; a failure only hides the progress dialog and is printed.
        DTQAnswerUtil.getInstance().importCollectAnswers(onOnlineCount, answercode, getActivity(), cmd, studentDbModels, moduleId, answers, exam_pri_key, kids, collectAnswers, studentOnlines, yichang)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        onResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ThrowableExtension.printStackTrace(e);

                    }

                    private void onResult(String s) {
                        Logger.log("学生答案存储成功");

                    }
                });
    }

    /**
     * Imports a non-empty cloud answer list, then marks the class committed on both success and
     * error; a true result from markClassCommitted starts generateReport.
     */
    private void saveCloudAnswers(String data, final PcToPadAnswerListModel answerListModel) {
        DTQAnswerUtil.getInstance().importPcAnswers(data, getActivity(), classkey, cloudStudentModels, answers, moduleId, exam_pri_key)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        onResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ThrowableExtension.printStackTrace(e);
                        boolean isShouldGoToReport = DTQAnswerUtil.getInstance().markClassCommitted(cloudStudentModels, classkey, answerListModel);
                        if (isShouldGoToReport) {
                            generateReport();
                        }

                    }

                    private void onResult(String s) {
                        Logger.log("学生答案存储成功");
                        boolean isShouldGoToReport = DTQAnswerUtil.getInstance().markClassCommitted(cloudStudentModels, classkey, answerListModel);
                        if (isShouldGoToReport) {
                            generateReport();
                        }
                    }
                });
    }

    /**
     * Outside single-login mode, copies each current student's online flag onto the shown student
     * with the same kid. In single-login mode only the unsubmitted counter is recomputed from
     * checkedCountFinal: 30 shown and 10 checked give 20.
     */
    @Override
    public void onStatusUpdated() {
        if (!BaseApplication.isSingleLogin) {
            for (int i = 0; i < StudentOnLineUtils.getInstance().getCurrentStudents().size(); i++) {
                for (int j = 0; j < studentDbModels.size(); j++) {
                    if (StudentOnLineUtils.getInstance().getCurrentStudents().get(i).getKid().equals(studentDbModels.get(j).getKid())) {
                        studentDbModels.get(j).setOnline(StudentOnLineUtils.getInstance().getCurrentStudents().get(i).isOnline());
                        break;
                    }
                }
            }
        }

        if (BaseApplication.isSingleLogin) {
            if (studentDbModels.size() > 0) {
                int i = studentDbModels.size() - checkedCountFinal;
                tvUncommitstudent.setText(i + "");
            } else {
                tvUncommitstudent.setText("0");
            }
        }
        notifyStudentListChanged();

    }

    /**
     * Last count from the local branch of onCommitAnswer, reused by onStatusUpdated and passed to
     * saveAnswerBatch; the cloud branch never changes it.
     */
    private int checkedCountFinal = 0;

    /**
     * 准备上传
     */
    private void prepareUpload() {
        // Single-login mode exports the checked students and then calls generateReport on success
        // and on error; reportSign stays empty if the export fails.
        if (BaseApplication.isSingleLogin) {
            DTQAnswerUtil.getInstance().exportCheckedStudents(studentDbModels, cloudStudentModels, classkey).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String s) {
                    onReportString(s);
                }

                @Override
                public void onError(Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    generateReport();
                }

                private void onReportString(String s) {
                    reportSign = s;
                    generateReport();
                }
            });
        } else if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // Cloud mode only exports, shows the waiting dialog and sends the name packet. The
            // report comes later, from markClassCommitted in the socket handlers or from a second
            // press of the stop button.
            DTQAnswerUtil.getInstance().exportCheckedStudents(studentDbModels, cloudStudentModels, classkey).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(String s) {
                    onResult(s);
                }

                @Override
                public void onError(Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    showWaitingDialog();
                    DTQAnswerUtil.getInstance().sendNamePacket(tile, false);
                    isFirstStart = false;
                }

                private void onResult(String s) {
                    showWaitingDialog();
                    reportSign = s;
                    DTQAnswerUtil.getInstance().sendNamePacket(tile, false);
                    isFirstStart = false;
                }
            });
        } else {
            // Local mode without single login goes straight to the report.
            generateReport();
        }
    }

    /**
     * String returned by exportCheckedStudents and passed to saveAnswerBatch and
     * saveAnalysisResults; it stays empty when the export fails or is skipped.
     */
    private String reportSign = "";

    /**
     * 生成报表
     */
    private void generateReport() {
        // Local sessions with any yichang entries show the dialog first; cloud sessions, or an
        // empty or null map, save the batch. isStoppingAnswer is set before the save, so
        // onCommitAnswer ignores submissions from then on.
        if (yichang == null || yichang.size() == 0 || ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            isStoppingAnswer = true;
            showWaitingDialog();
            // bindUntilEvent(DETACH) ends the subscription if the fragment detaches, and
            // subscribeOn runs the save on an io thread.
            DTQAnswerUtil.getInstance().saveAnswerBatch(checkedCountFinal, answers, cloudStudentModels, classkey, tile, analysis_title, exam_pri_key, reportSign, moduleId).compose(bindUntilEvent(FragmentEvent.DETACH)).subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            onStringResult(s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure isStoppingAnswer is reset, so submissions are accepted
                            // again and the stop button can be pressed once more.
                            fileAbsPath = DTQAnswerUtil.getInstance().getLocalPath();
                            ThrowableExtension.printStackTrace(e);
                            isStoppingAnswer = false;
                            dismissProgressDialog();
                        }

                        private void onStringResult(String s) {
                            // The saved result becomes classList for the analysis screen, and the
                            // name packet flag is true only in cloud mode.
                            classList = s;
                            fileAbsPath = DTQAnswerUtil.getInstance().getLocalPath();
                            try {
                                if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                                    DTQAnswerUtil.getInstance().sendNamePacket(tile, true);
                                } else {
                                    DTQAnswerUtil.getInstance().sendNamePacket(tile, false);

                                }
                                reportCreated = true;
                                jumpToAnalysis();
                            } catch (Exception e) {
                                onError(e);
                            }
                        }
                    });
        } else {
            showErrorAnswerDialog();
        }
    }

    /**
     * Shows the dialog with copies of the yichang values and of studentOnlines. Confirm submits
     * the edited models. Cancel sets yichang to null and calls prepareUpload again; outside cloud
     * mode that path reaches generateReport, which now finds no yichang and saves the batch.
     */
    private void showErrorAnswerDialog() {
        final TeachingCollectErrorAnswerFragment errorAnswerFragment = TeachingCollectErrorAnswerFragment.newInstance(new ArrayList<>(yichang.values()), new ArrayList<>(studentOnlines));
        errorAnswerFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        errorAnswerFragment.setCallBack(new TeachingCollectErrorAnswerFragment.ConformCallBack() {
            @Override
            public void onConfirm(List<YiChangNameModel> models) {
                errorAnswerFragment.dismiss();
                submitErrorAnswers(models);
            }

            @Override
            public void onCancel() {
                if (yichang != null) {
                    yichang.clear();
                    yichang = null;
                }
                errorAnswerFragment.dismiss();
                prepareUpload();
            }
        });
    }

    /**
     * 提交异常学生答案
     */
    private void submitErrorAnswers(List<YiChangNameModel> models) {
        // Saves the corrected yichang models with the session data. Success sends the name packet
        // with true and opens the analysis screen; a failure is only printed and the screen stays
        // as it is.
        DTQAnswerUtil.getInstance().saveAnalysisResults(models,
                answers,
                moduleId,
                exam_pri_key,
                tile,
                reportSign,
                studentDbModels, getActivity())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean b) {
                        onBooleanResult(b);

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    private void onBooleanResult(Boolean b) {
                        try {
                            DTQAnswerUtil.getInstance().sendNamePacket(tile, true);
                            reportCreated = true;
                            jumpToAnalysis();
                        } catch (Exception e) {
                            onError(e);
                        }

                    }
                });
    }

    /**
     * 生成报告完毕后,跳转到下一个界面
     */
    private void jumpToAnalysis() {
        // Runs only after a report was saved. It posts reportCode and 345 and starts the analysis
        // activity with the session data. It then stops the timer, resets the counters and the
        // StudentOnLineUtils state, finishes the activity in isKeTang mode and posts finishCode.
        if (reportCreated) {
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().reportCode));
            EventBus.getDefault().post(new EventBusBundle(345));
            dismissProgressDialog();
            Intent intent = new Intent(getActivity(), TeachingQuestionsAnalysisActivity.class);
            // EXAM_PRI_KEY comes from SaveOrUpdateQuestionAndAnalysisUtil, while res_pri carries
            // this fragment's own exam_pri_key.
            intent.putExtra("EXAM_PRI_KEY", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
            intent.putExtra("EXAM_TITLE_KEY", tile);
            intent.putExtra("module_id", moduleId + "");
            intent.putExtra("class_id", SelectModuleActivity.getCurrentPeriod() + "");
            intent.putExtra("isKeTang", true);
            intent.putExtra("filePath", fileAbsPath);
            intent.putExtra("res_pri", exam_pri_key);
            intent.putExtra("isDatiGoto", true);
            intent.putExtra("classList", classList);
            startActivity(intent);
            if (rxTimerManager != null) {
                rxTimerManager.cancel();
            }
            answerCount = 0;
            StudentOnLineUtils.getInstance().clearCommitState();
            StudentOnLineUtils.getInstance().finishAnswer();
            if (isKeTang) {
                getActivity().finish();
            }
            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().finishCode));
        }
    }

    /**
     * Event 340 reloads codeXiuGai and clears isRequest; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        if (eventBusBundle.getCode() == 340) {
            codeXiuGai = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(getActivity(), SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
            isRequest = false;
        }
    }

    /**
     * Refreshes the student grid on the main thread through handler, and does nothing once the
     * fragment has no activity. Outside single-login mode each checked student is also marked
     * online, then the list is sorted again by IndexComparator. If the RecyclerView is in a layout
     * pass, where notifyDataSetChanged is not allowed, the refresh is posted again for a later
     * loop.
     */
    protected synchronized void notifyStudentListChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    synchronized (getActivity()) {
                        if (!BaseApplication.isSingleLogin) {
                            for (int i = 0; i < studentDbModels.size(); i++) {
                                if (studentDbModels.get(i).isChecked()) {
                                    studentDbModels.get(i).setOnline(true);
                                }

                            }
                        }
                        Collections.sort(studentDbModels, new IndexComparator());
                        if (!mRecycleview.isComputingLayout()) {
                            if (mRecycleview.getAdapter() != null)
                                mRecycleview.getAdapter().notifyDataSetChanged();
                        } else {
                            notifyStudentListChanged();
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String kid, boolean b) {
        // Replaces studentOnlines with the list updateStudentList returns for this kid and state.
        studentOnlines = DTQAnswerUtil.getInstance().updateStudentList(studentOnlines, kid, b);


    }

    @Override
    public void onStudentOnlineChanged(String kid, boolean b, String class_id) { //云课堂中的学生在线状态
        // Updates the cloud lists, then sets the same flag on the first shown student with this
        // kid and refreshes the grid.
        cloudStudentModels = DTQAnswerUtil.getInstance().updateStudentOnline(cloudStudentModels, class_id, kid, b);

        for (StudentDbModel studentDbModel : studentDbModels) {
            if (studentDbModel.getKid().equals(kid)) {
                studentDbModel.setOnline(b);
                break;
            }
        }
        notifyStudentListChanged();
    }

    @Override
    public void onCloudRoomOnline(FromClassRoomModel fromClassRoomModel) {
        // Keeps the first class entry in place while sorting the rest, as initData does.
        cloudStudentModels = DTQAnswerUtil.getInstance().updateClassRoom(cloudStudentModels, fromClassRoomModel);
        Collections.sort(cloudStudentModels.subList(1, cloudStudentModels.size()), new CloudRoomComparator());
        cloudAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStudentListChanged(FromStudentListModel fromStudentListModel) {
        // Replaces the cloud list with the updated one and refreshes the class grid.
        cloudStudentModels = DTQAnswerUtil.getInstance().updateClassStudents(cloudStudentModels, fromStudentListModel);
        cloudAdapter.notifyDataSetChanged();
    }
}
