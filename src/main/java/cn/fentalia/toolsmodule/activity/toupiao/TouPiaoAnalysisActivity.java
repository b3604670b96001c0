/*
 * Shows the analysis of one vote question and projects its chart, result table or analysis image
 * to a connected PC. loadData reads students and answers from the local database on an IO thread.
 * loadAnalysisData turns them into chart bars and axis ticks, and loadStatistics builds the table
 * rows and then projects the chart automatically. A projection runs through switchTab, which
 * produces an image file, then uploadFile, then sendCommand, which sends the file name through
 * SocketJsonUtils. currentType, lastType, currentPath and the three shown flags carry state
 * between these steps, and picking another class clears them and reloads.
 */
package cn.fentalia.toolsmodule.activity.toupiao;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.ActivityEvent;

import de.greenrobot.dao.Property;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.helper.StringUtil;

/**
 * 说明：投票分析
 */
@Route(path = "/tools/TouPiaoAnalysisActivity")
public class TouPiaoAnalysisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Projection targets stored in currentType and lastType. switchTab, sendCommand and uploadFile
     * branch on these three values, and a currentType of -1 matches none of them.
     */
    private static final int COMMAND_CHART = 1;
    private static final int COMMAND_CONTENT = 2;
    private static final int COMMAND_TABLE = 3;

    //右侧切换
    private IconTextView topRightImage;

    //返回按钮
    private IconTextView backIcon;

    //投屏统计
    private LinearLayout chartLayout;
    /**
     * Chart widget filled by refreshChart from chartModels and axisXValues. Its parent chartLayout
     * is what switchTab captures as the statistics image.
     */
    private ChartLayout chartView;

    //投屏结果
    private LinearLayout tableLayout;
    /**
     * Result list driven by TableAdapter. Its parent tableLayout is captured as the result image,
     * and loadAnalysisData shows it only when the question's rate value is "1".
     */
    private RecyclerView tableRecycler;

    //投屏试题
    private LinearLayout contentLayout;
    /**
     * Shows the question's analysis image from a file path. Tapping it opens the
     * /tools/TuyaActivity route with that same file.
     */
    private SimpleDraweeView imageContent;

    //投屏按钮
    private Button statButton, resultButton, contentButton;
    //投票试题
    private QuestionTypeModel mModel;
    /**
     * Key of the vote question, taken from the "prikey" extra. Every answer query and the analysis
     * record lookup filter on it.
     */
    private String mPrimary_Key;
    /**
     * Class whose answers are loaded. It starts from the "class_id" extra and is replaced by the
     * row picked in showClassDialog. In loadStudents the value "-9876" collects students from
     * every class in the file instead of one.
     */
    private String mClassId;
    /**
     * Raw JSON of the class list from the intent. When it is non-empty the class picker is
     * enabled, and sendCommand uses sendNameCmdStudent with the header text instead of
     * sendNameCmdTypes.
     */
    private String classList;
    //学生名单
    private List<StudentDbModel> studentList;
    //所有答案数据
    private List<AnswerDbModel> answerList;
    //统计数据
    private List<ChartModel> chartModels = new ArrayList<>();
    /**
     * Tick values for the chart axis. buildChartData clears and rebuilds them from the student
     * count on each run.
     */
    private List<Integer> axisXValues = new ArrayList<>();
    //投屏结果
    private TableAdapter adapter;
    private List<TableModel> tables = new ArrayList<>();
    /**
     * Lets code toggle the loading view by message: what 0 shows it and 2 hides it. Any other
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showLoading();
                    break;
                case 2:
                    hideLoading();
                    break;
            }
        }
    };

    //投屏状态
    private boolean contentShown, chartShown, tableShown;

    /**
     * Last image path produced for each target (statistics chart, result table, analysis content),
     * plus the path now in play. uploadFile uploads currentPath, and sendCommand and cancelFileCmd
     * take the file name from it. All four are cleared when another class is picked.
     */
    private String resultImgPath, contImgPath, choiceImgPath, currentPath;

    /**
     * Classes parsed from classList. The picker rows follow this order, and entry 0 fills the
     * header at start.
     */
    private List<CloudStudentModel> cloudList;
    private IndicatorDialog dialog;

    private String optionArry = "";
    /**
     * Target of the next projection. It is -1 until a button or switchTab sets it, and it returns
     * to -1 after a class switch.
     */
    private int currentType = -1;
    /**
     * Target of the last capture. After an upload, uploadFile reads it to decide which button is
     * drawn as selected.
     */
    private int lastType = 0;


    private boolean upIng = false;


    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_toupiao_analysis;
    }

    @Override
    public void initView() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        chartView = (ChartLayout) findView(R.id.chartView);
        imageContent = (SimpleDraweeView) findView(R.id.image_content);
        tableRecycler = (RecyclerView) findView(R.id.rlvTable);
        this.contentLayout = (LinearLayout) findView(R.id.rl_content);
        this.resultButton = (Button) findView(R.id.button_touping_jieguo);
        this.tableLayout = (LinearLayout) findView(R.id.llTable);
        this.statButton = (Button) findView(R.id.button_touping_tongji);
        this.contentButton = (Button) findView(R.id.button_touping_content);
        this.chartLayout = (LinearLayout) findView(R.id.ll_chart);
        this.topRightImage = (IconTextView) findView(R.id.normal_topbar_right);
        // The button and header listeners are wired in initData, after the intent data have been
        // read.
        this.imageContent.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // Paired with the unregister in onDestroy. receiverEventBus needs this registration to
        // re-project when code 328 arrives.
        EventBus.getDefault().register(this);
        mPrimary_Key = getIntent().getStringExtra("prikey");
        // The question model comes from IntentDataUtils under a fixed key, not from the intent
        // extras. It supplies the option count, the rate flag and the analysis image path used by
        // the later steps.
        mModel = (QuestionTypeModel) IntentDataUtils.loadValue(this, "multi_question_key_2");
        classList = getIntent().getStringExtra("classList");
        mClassId = getIntent().getStringExtra("class_id");
        backIcon.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        statButton.setOnClickListener(this);
        contentButton.setOnClickListener(this);
        this.topRightImage.setOnClickListener(this);
        if (!TextUtils.isEmpty(classList)) {
            try {
                cloudList = new ArrayList<>();
                // Gson reads the JSON into a typed list through the TypeToken. A parse failure
                // leaves an empty list rather than null.
                cloudList = new Gson().fromJson(classList, new TypeToken<List<CloudStudentModel>>() {
                }.getType());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                cloudList = new ArrayList<>();
            }

            topRightImage.setVisibility(View.VISIBLE);
            topRightImage.setTextSize(13);
            // The header shows the school and class name of the first entry. sendCommand sends
            // this same text with each projection while classList is set.
            topRightImage.setText(cloudList.get(0).getSchoolname() + " " + cloudList.get(0).getClassname());
            topRightImage.setTextColor(ContextCompat.getColor(this, R.color._333333));
            topRightImage.setCompoundDrawablePadding(DisplayUtil.dpToPx(this, 10.0F));
            Drawable drawable = getResources().getDrawable(R.mipmap.common_sanjiao);
            // setCompoundDrawables uses the drawable's existing bounds, so they must be set first;
            // here the arrow is 14 by 8 pixels.
            drawable.setBounds(0, 0, 14, 8);
            topRightImage.setCompoundDrawables(null, null, drawable, null);
            topRightImage.setOnClickListener(this);
        } else {
            topRightImage.setVisibility(View.GONE);
        }
        // Starts the load chain, which ends with the chart being projected if a PC is connected.
        loadData();
    }

    @Override
    public void onClick(View v) {
        // The three projection buttons share one path. Each refuses while a presentation is open
        // or the PC is not connected, sets currentType, and reuses a stored image path if there is
        // one. It then either resends the command only (the target was already sent) or captures
        // and uploads through switchTab.
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
            finish();
        } else if (id == R.id.button_touping_jieguo) {
            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
                return;
            }
            // A PC connection is required for every projection button. The image tap and the back
            // button need none.
            if (!isConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            currentType = COMMAND_TABLE;
            // A stored capture becomes currentPath, so the resend below names the same file that
            // was uploaded before.
            if (!TextUtils.isEmpty(resultImgPath)) {

                currentPath = resultImgPath;
            }
            // sendCommand sets tableShown once this target has been sent. In that case only the
            // button styles and the command are redone.
            if (tableShown) {

                contentButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                contentButton.setTextColor(getResources().getColor(R.color._62B4FB));
                statButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                statButton.setTextColor(getResources().getColor(R.color._62B4FB));

                resultButton.setBackgroundResource(R.drawable.comm_blue_button);
                resultButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._62B4FB))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                resultButton.setTextColor(getResources().getColor(R.color._ffffff));
                // No new capture or upload here: the earlier file name is simply sent again.
                sendCommand(0);
            } else {

                // loadAnalysisData hides the table layout unless the rate value is "1", so a
                // hidden layout means there is no result to capture.
                if (tableLayout.getVisibility() == View.VISIBLE) {
                    currentType = COMMAND_TABLE;
                    switchTab(COMMAND_TABLE, 0);
                } else {
                    showToast("暂无投票结果");
                }

            }
        } else if (id == R.id.button_touping_tongji) {
            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
                return;
            }
            if (!isConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            currentType = COMMAND_CHART;
            if (!TextUtils.isEmpty(choiceImgPath)) {

                currentPath = choiceImgPath;
            }
            if (chartShown) {

                contentButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                contentButton.setTextColor(getResources().getColor(R.color._62B4FB));
                statButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._62B4FB))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                statButton.setTextColor(getResources().getColor(R.color._ffffff));
                resultButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                resultButton.setTextColor(getResources().getColor(R.color._62B4FB));
                sendCommand(0);
            } else {

                if (chartLayout.getVisibility() == View.VISIBLE) {

                    currentType = COMMAND_CHART;
                    switchTab(COMMAND_CHART, 0);
                } else {
                    showToast("暂无统计");
                }


            }
        } else if (id == R.id.button_touping_content) {

            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
                return;
            }
            if (!isConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }
            currentType = COMMAND_CONTENT;
            if (!TextUtils.isEmpty(contImgPath)) {

                currentPath = contImgPath;
            }

            // The content target has no visibility check. If the analysis path is empty, switchTab
            // ends in its error branch with a toast.
            if (contentShown) {

                contentButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._62B4FB))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                contentButton.setTextColor(getResources().getColor(R.color._ffffff));

                statButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                statButton.setTextColor(getResources().getColor(R.color._62B4FB));
                resultButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build());
                resultButton.setTextColor(getResources().getColor(R.color._62B4FB));

                sendCommand(0);
            } else {

                switchTab(COMMAND_CONTENT, 0);
            }
        } else if (id == R.id.image_content) {
            ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).withBoolean("can_draw", true).withString("files", "file://" + mModel.getAnalysis()).withBoolean("post_file_name", false).withBoolean("post_file", true).navigation();
        } else if (id == R.id.normal_topbar_right) {

            // Reachable only when classList was non-empty, because the header is hidden otherwise.
            showClassDialog();
        }
    }

    /**
     * Pops up a list anchored to the header, with one row per cloudList entry. Picking a row
     * switches mClassId and wipes every stored capture path, every shown flag and currentType, so
     * nothing from the old class is resent. It then reloads everything through loadData.
     */
    private void showClassDialog() {

        // ARROW_RECTAGE is a static field of the library class, so this value applies to every
        // IndicatorDialog built afterwards.
        IndicatorDialog.ARROW_RECTAGE = 0.08f;
        int width = topRightImage.getWidth();
        // The dialog is as wide as the header, and its corner radius is a fortieth of that width.
        // For example, 400 px wide gives a radius of 10.
        this.dialog = new IndicatorBuilder(this).width(width).bgColor(-1).radius(width / 40).ArrowDirection(12).gravity(688).ArrowRectage(0.5f).layoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false)).adapter(new BaseAdapter() {

            @Override
            public void convert(BaseViewHolder baseViewHolder, int i) {
                baseViewHolder.setText2(R.id.item_dialog_main_upload_title, cloudList.get(i).getSchoolname() + " " + cloudList.get(i).getClassname());
            }

            @Override
            public int getItemType(int i) {
                return R.layout.tools_item_dialog_ketang_bottom;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int i) {
                topRightImage.setText(cloudList.get(i).getSchoolname() + " " + cloudList.get(i).getClassname());
                mClassId = cloudList.get(i).getClassid();
                dialog.getDialog().dismiss();
                resultImgPath = "";
                contImgPath = "";
                choiceImgPath = "";
                currentPath = "";
                contentShown = false;
                chartShown = false;
                tableShown = false;
                currentType = -1;
                loadData();
            }

            @Override
            public int getItemCount() {
                return cloudList.size();
            }
        }).create();
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show(topRightImage);
    }


    /**
     * Runs loadStudents and then loadAnswers on an IO thread. A null or empty student list ends
     * the chain with a toast; otherwise loadAnalysisData runs on the main thread.
     * bindUntilEvent(DESTROY) drops the result if the activity is destroyed first.
     */
    private void loadData() {
        Single.create((SingleOnSubscribe<String>) e -> {
            try {

                loadStudents();

                loadAnswers();

                // loadStudents only logs its own exceptions, so a failed read shows up here as a
                // null or empty list and produces this message.
                if (studentList != null && studentList.size() != 0) {
                    e.onSuccess("success");
                } else {
                    e.onError(new Exception("无法获取学生名单"));
                }

            } catch (Exception ex) {
                e.onError(ex);
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                onResultLoaded(value);
            }

            private void onResultLoaded(String value) {
                loadAnalysisData();
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    /**
     * Builds the result table rows off the main thread: one per question option, then extra labels
     * for device type 2, then a no-vote row outside single-login mode. On the main thread it fills
     * the table and, unless a presentation is open, projects the chart straight away when a PC is
     * connected.
     */
    private void loadStatistics() {

        Single.create((SingleOnSubscribe<List<TableDataModel>>) emitter -> {
            try {

                if (mModel.getOptionNum() != 0) {
                    for (int i = 0; i < mModel.getOptionNum(); i++) {
                        Logger.log("mModel:" + mModel.getOptionNum());
                        optionArry = optionArry + CommonString.optionLabels[i];
                    }
                }
                // A local list that shadows the field of the same name; it is what setupTable
                // receives.
                List<TableDataModel> tables = new ArrayList<>();
                for (int i = 0; i < mModel.getOptionNum(); i++) {

                    // The title and the match text are the same label. buildRow looks for that
                    // label as a substring of each answer with its commas removed.
                    tables.add(buildRow(false, false, CommonString.optionLabels[i], CommonString.optionLabels[i]));
                }

                // On device type 2, answers may hold labels beyond the question's option count,
                // and each such label gets a row of its own. For example, if labels 0 to 2 were A,
                // B and C and there were two options, answers "AB" and "C" join to "ABC". Removing
                // A and B leaves "C", so a C row is added.
                if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
                    String answer = "";
                    for (int i = 0; i < answerList.size(); i++) {
                        // Answers with right == 2 are left out, the same rule buildRow applies to
                        // option rows.
                        answer = answerList.get(i).getRight() != 2 ? answer + answerList.get(i).getStu_answer() : answer;
                    }
                    // Only adjacent repeats collapse, so a label may still appear twice. The
                    // contains test below is unaffected, because each label is checked only once.
                    String reComArray = removeDuplicateChars(answer);
                    if (!TextUtils.isEmpty(reComArray)) {
                        for (int i = 0; i < mModel.getOptionNum(); i++) {
                            reComArray = reComArray.replace(CommonString.optionLabels[i], "");
                        }
                        // The whole label array is scanned, so an extra label yields one row
                        // however often it appears.
                        for (int i = 0; i < CommonString.optionLabels.length; i++) {
                            if (reComArray.contains(CommonString.optionLabels[i])) {
                                tables.add(buildRow(false, false, CommonString.optionLabels[i], CommonString.optionLabels[i]));
                            }
                        }
                    }
                }
                if (!BaseApplication.isSingleLogin) {
                    // This row counts answers with right == 2. Its "2" match text is ignored
                    // because none is true.
                    tables.add(buildRow(true, false, "未投票", "2"));
                }
                emitter.onSuccess(tables);
            } catch (Exception e) {

                emitter.onError(e);
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<TableDataModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(List<TableDataModel> data) {
                handleTable(data);
            }

            private void handleTable(List<TableDataModel> data) {
                setupTable(data);
                // The table is filled before the presentation and connection checks, so it is
                // ready even when the automatic chart projection does not happen.
                if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                    ClassHelperUtils.getInstance().showStopPresentationDialog();

                } else {
                    if (isConnected()) {
                        // This automatic chart projection right after loading is where the first
                        // capture and upload take place.
                        switchTab(COMMAND_CHART, 0);
                    } else {
                        // When offline, the statistics button is drawn unselected and the loading
                        // view is hidden.
                        statButton.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._ffffff))
                                .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                                .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                        statButton.setTextColor(getResources().getColor(R.color._62B4FB));
                        hideLoading();
                        showToast(getString(R.string.not_connect_pc_tips));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    /**
     * Collapses each run of repeated characters into a single character.
     */
    public String removeDuplicateChars(String str) {
        // Null gives "". Example: "AABBA" becomes "ABA". The inner loop skips the equal characters
        // that follow, and the last A is kept because it is not next to the first run.
        if (str == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, size = str.length(); i < size; i++) {
            char c = str.charAt(i);
            buffer.append(c);
            while ((i + 1) < size && (c == str.charAt(i + 1))) {
                i++;
            }
        }
        return buffer.toString();
    }

    /**
     * The adapter and layout manager are created once; later calls, for example after a class
     * switch, only swap the list and notify. Auto-measure lets the list take the height of its
     * rows, and switchTab captures tableLayout at its current height.
     */
    private void setupTable(List<TableDataModel> data) {
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            tableRecycler.setLayoutManager(linearLayoutManager);
            adapter = new TableAdapter(data);
            tableRecycler.setAdapter(adapter);
        } else {
            adapter.updateData(data);
        }
    }

    /**
     * Records the target in both lastType and currentType, shows loading, and turns the target
     * into a file path on an IO thread. Chart and table are captured to image files at their
     * current height, while content uses the analysis image path as it is. Success continues to
     * uploadFile, which hides loading when it finishes.
     */
    private void switchTab(int type, int i) {
        lastType = type;
        currentType = type;
        showLoading();
        Single.create((SingleOnSubscribe<String>) e -> {
            try {
                if (type == COMMAND_CHART) {
                    //capture chart
                    choiceImgPath = Utils.captureView(chartLayout, chartLayout.getHeight());
                    currentPath = choiceImgPath;
                } else if (type == COMMAND_TABLE) {
                    resultImgPath = Utils.captureView(tableLayout, tableLayout.getHeight());
                    currentPath = resultImgPath;
                } else if (type == COMMAND_CONTENT) {
                    contImgPath = mModel.getAnalysis();
                    currentPath = contImgPath;
                }
                // An empty path from any branch becomes an error, so uploadFile is never started
                // without a file.
                if (!TextUtils.isEmpty(currentPath)) {
                    e.onSuccess(currentPath);
                } else {
                    e.onError(new Exception("error"));
                }
            } catch (Exception ex) {
                e.onError(ex);
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                onTabLoaded(value);
            }

            private void onTabLoaded(String value) {
                uploadFile();
            }

            // On failure every button is redrawn unselected, and loading is hidden before the
            // toast.
            @Override
            public void onError(Throwable e) {
                upIng = false;
                statButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                statButton.setTextColor(getResources().getColor(R.color._62B4FB));
                contentButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                contentButton.setTextColor(getResources().getColor(R.color._62B4FB));
                resultButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                resultButton.setTextColor(getResources().getColor(R.color._62B4FB));
                hideLoading();
                ThrowableExtension.printStackTrace(e);
                showToast(e.getMessage());
            }
        });

    }

    /**
     * Position 0 is a header layout and positions 1 to n show tables[0] to tables[n-1]. Every data
     * access therefore uses position - 1, and the count is one more than the list size. An empty
     * list still shows the header.
     */
    private class TableAdapter extends BaseAdapter {


        private List<TableDataModel> tables;

        public TableAdapter(List<TableDataModel> tables) {
            this.tables = tables;
        }

        public void updateData(List<TableDataModel> models) {
            // Keeps the reference it is given rather than a copy, then rebinds every row.
            tables = models;
            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, int i) {
            // Striping starts with white: positions 1, 3 and 5 use _ffffff, and 2, 4 and 6 use
            // _F9F9F9. Nothing is bound to the header at position 0.
            if (i > 0) {
                if ((i - 1) % 2 == 0) {
                    baseViewHolder.getRootView().setBackgroundColor(ContextCompat.getColor(TouPiaoAnalysisActivity.this, R.color._ffffff));
                } else {
                    baseViewHolder.getRootView().setBackgroundColor(ContextCompat.getColor(TouPiaoAnalysisActivity.this, R.color._F9F9F9));
                }
                List<String> ns = tables.get(i - 1).getNames();
                String names = "";

                if (ns != null && !ns.isEmpty()) {
                    // Names are joined with the ideographic comma. Rows that buildRow made from an
                    // empty answer list have null names and show blank.
                    names = StringUtil.join(ns, "、");
                }

                baseViewHolder
                        .setText2(R.id.tvTitle, tables.get(i - 1).getTitle())
                        .setText2(R.id.tvNames, names)
                        .setText2(R.id.tvNumber, tables.get(i - 1).getNumber())
                        .setText2(R.id.tvZhanbi, tables.get(i - 1).getRate());

            }
        }

        @Override
        public int getItemType(int i) {
            return i == 0 ? R.layout.tools_item_table_answer_header : R.layout.tools_item_table_answer;
        }

        @Override
        public boolean isItemClickEnabled() {
            return false;
        }

        @Override
        public int getItemCount() {
            return tables.size() + 1;
        }
    }

    /**
     * EventBus delivers this on the main thread. Code 328 repeats capture, upload and send for
     * whatever currentType holds at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle msg) {
        if (msg.getCode() == 328) {
            switchTab(currentType, 0);
        }
    }

    private void uploadFile() {
        String fileName = Utils.uriToFileName("file://" + currentPath);
        Map<String, String> params = new HashMap<>();
        params.put("name", fileName);
        params.put("type", String.valueOf(1));
        String tm = currentPath;
        if (currentPath.startsWith("file://")) {
            tm = currentPath.substring(7);
        }
        // bindUntilEvent drops these callbacks once the activity is destroyed, so the button
        // updates below never run on a finished screen.
        UploadFileTask.uploadFile(new File(tm), params).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                onUploaded(value);
            }

            private void onUploaded(String value) {
                if (lastType == COMMAND_CONTENT) {
                    statButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._ffffff))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    statButton.setTextColor(getResources().getColor(R.color._62B4FB));
                    contentButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._62B4FB))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    contentButton.setTextColor(getResources().getColor(R.color._ffffff));
                    resultButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._ffffff))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    resultButton.setTextColor(getResources().getColor(R.color._62B4FB));
                } else if (lastType == COMMAND_CHART) {

                    statButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._62B4FB))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    statButton.setTextColor(getResources().getColor(R.color._ffffff));
                    contentButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._ffffff))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    contentButton.setTextColor(getResources().getColor(R.color._62B4FB));
                    resultButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._ffffff))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    resultButton.setTextColor(getResources().getColor(R.color._62B4FB));
                } else if (lastType == COMMAND_TABLE) {
                    statButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._ffffff))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    statButton.setTextColor(getResources().getColor(R.color._62B4FB));
                    contentButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._ffffff))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    contentButton.setTextColor(getResources().getColor(R.color._62B4FB));
                    resultButton.setBackground(new DrawableCreator.Builder()
                            .setSolidColor(getResources().getColor(R.color._62B4FB))
                            .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                    resultButton.setTextColor(getResources().getColor(R.color._ffffff));
                }
                hideLoading();
                handler.sendEmptyMessage(1);
                // The command goes out only after the upload has succeeded, so the name it carries
                // refers to a finished upload.
                sendCommand(0);
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                upIng = false;

                statButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                statButton.setTextColor(getResources().getColor(R.color._62B4FB));
                contentButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                contentButton.setTextColor(getResources().getColor(R.color._62B4FB));
                resultButton.setBackground(new DrawableCreator.Builder()
                        .setSolidColor(getResources().getColor(R.color._ffffff))
                        .setCornersRadius(4.0F).setStrokeColor(getResources().getColor(R.color._62B4FB))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(TouPiaoAnalysisActivity.this, 1.0F)).build());
                resultButton.setTextColor(getResources().getColor(R.color._62B4FB));
                hideLoading();
                handler.sendEmptyMessage(2);
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Before teardown, a cancel is sent for each stored capture path that is non-empty.
     * cancelFileCmd takes its name from currentPath, not from the path tested, so each of these
     * calls sends the cancel for currentPath.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        if (!TextUtils.isEmpty(contImgPath)) {
            cancelFileCmd();

        }

        if (!TextUtils.isEmpty(choiceImgPath)) {
            cancelFileCmd();

        }

        if (!TextUtils.isEmpty(resultImgPath)) {
            cancelFileCmd();

        }
        super.onDestroy();
        OkSocketHelper.getInstance().removeReceiver(this);
        // Listeners are told that the analysis list changed before this activity stops listening
        // itself.
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().analysisListChanged));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks the current target as shown, then sends the last path segment of currentPath's file
     * name with the code as text. While classList is set, the header text is sent with it. Code 1
     * also clears all three shown flags, so every button captures again next time. Exceptions are
     * only logged, and loading is hidden in every case.
     */
    private void sendCommand(int code) {

        try {
            upIng = true;

            // With currentType at -1 no flag is set, but the send below still happens.
            switch (currentType) {
                case COMMAND_CHART:
                    chartShown = true;
                    break;
                case COMMAND_CONTENT:
                    contentShown = true;
                    break;
                case COMMAND_TABLE:
                    tableShown = true;
                    break;
            }
            String fileName = Utils.uriToFileName("file://" + currentPath);
            // An empty name sends nothing, yet the shown flag set above stays set.
            if (!TextUtils.isEmpty(fileName)) {
                // Keeps the text after the last slash: "dir/abc.png" gives "abc.png". With no
                // slash, lastIndexOf returns -1 and the whole name is kept.
                String url = fileName.substring(fileName.lastIndexOf("/") + 1);
                if (!TextUtils.isEmpty(classList)) {
                    SocketJsonUtils.sendNameCmdStudent(url, code + "", "0", topRightImage.getText().toString());
                } else {
                    SocketJsonUtils.sendNameCmdTypes(url, code + "", "0");
                }
            }
            if (code == 1) {
                contentShown = false;
                chartShown = false;
                tableShown = false;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {

            hideLoading();
        }

    }

    /**
     * Sends currentPath's file name with code "1", always through sendNameCmdTypes regardless of
     * classList. A null name makes substring throw, which is caught and logged.
     */
    private void cancelFileCmd() {
        String fileName = Utils.uriToFileName("file://" + currentPath);
        try {
            String url = fileName.substring(fileName.lastIndexOf("/") + 1);
            SocketJsonUtils.sendNameCmdTypes(url, "1", "0");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //投票结果
    private TableDataModel buildRow(boolean none, boolean multi, String letterWithHash, String letterWithoutHash) {
        // Builds one table row: title, count, share of all answers and student names. With none
        // true it counts answers with right == 2; otherwise it counts other answers whose
        // comma-free text contains the match text. Example: answers "A,C", "C" and one no-vote
        // give row C a count of 2 and a rate of formatPercent(2, 3). A null or empty answerList
        // leaves count, rate and names unset.
        TableDataModel table = new TableDataModel();
        table.setTitle(letterWithHash);
        List<String> names = new ArrayList<>();
        if (answerList != null && !answerList.isEmpty()) {
            int num = 0;
            for (int i = 0; i < answerList.size(); i++) {
                String stuAnswer = answerList.get(i).getStu_answer();
                // contains is a substring test, so an answer counts at most once per row even if
                // it repeats the label.
                stuAnswer = stuAnswer.replace(",", "");
                if (none) {
                    if (answerList.get(i).getRight() == 2) {
                        // Names come from getStudentName, so an unknown student adds an empty
                        // string but is still counted.
                        names.add(getStudentName(answerList.get(i).getStudent_id()));
                        num++;
                    }
                } else {
                    if (!TextUtils.isEmpty(stuAnswer) && answerList.get(i).getRight() != 2) {
                        if (stuAnswer.contains(letterWithoutHash)) {

                            names.add(getStudentName(answerList.get(i).getStudent_id()));
                            num++;

                        }
                    }
                }

            }
            table.setNumber(num + "");
            // The denominator is every loaded answer, no-vote answers included.
            table.setRate(Utils.formatPercent(num, answerList.size()));
            table.setNames(names);
        }
        return table;
    }

    /**
     * Linear search by kid. Returns "" for a null or empty roster and when no student matches.
     */
    private String getStudentName(String studentId) {
        if (studentList == null || studentList.size() == 0) {
            return "";
        }
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i).getKid().equals(studentId)) {
                return studentList.get(i).getName();
            }
        }
        return "";
    }

    /**
     * buildChartData runs on an IO thread; the chart is then redrawn on the main thread. Only when
     * answers exist are the result and content sections shown or hidden, the analysis image loaded
     * and loadStatistics called. With no answers the chain stops at the chart, and nothing is
     * projected.
     */
    private void loadAnalysisData() {
        Single.create((SingleOnSubscribe<String>) e -> {
            buildChartData();
            e.onSuccess("success");
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                onChartReady(value);
            }

            private void onChartReady(String value) {
                refreshChart();
                if (answerList != null && answerList.size() != 0) {

                    // Only a rate value of "1" shows the result table and its button.
                    if (mModel.getRate().equals("1")) {
                        tableLayout.setVisibility(View.VISIBLE);
                        resultButton.setVisibility(View.VISIBLE);
                    } else {
                        tableLayout.setVisibility(View.GONE);
                        resultButton.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(mModel.getAnalysis())) {
                        contentLayout.setVisibility(View.VISIBLE);
                        contentButton.setVisibility(View.VISIBLE);
                    } else {

                        contentLayout.setVisibility(View.GONE);
                        contentButton.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(mModel.getAnalysis())) {
                        CommUtils.loadImage(imageContent, "file://" + mModel.getAnalysis());
                    }
                    loadStatistics();
                }
            }

            // Sets up the sections as on success but skips refreshChart, so the chart keeps its
            // previous data.
            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                if (answerList != null && answerList.size() != 0) {

                    if (mModel.getRate().equals("1")) {
                        tableLayout.setVisibility(View.VISIBLE);
                        resultButton.setVisibility(View.VISIBLE);
                    } else {
                        tableLayout.setVisibility(View.GONE);
                        resultButton.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(mModel.getAnalysis())) {
                        contentLayout.setVisibility(View.VISIBLE);
                        contentButton.setVisibility(View.VISIBLE);
                    } else {

                        contentLayout.setVisibility(View.GONE);
                        contentButton.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(mModel.getAnalysis())) {
                        CommUtils.loadImage(imageContent, "file://" + mModel.getAnalysis());
                    }
                    loadStatistics();
                }
            }
        });
    }

    /**
     * Reads the lists that buildChartData filled on an IO thread. It is called on the main thread
     * after that work has finished.
     */
    private synchronized void refreshChart() {
        chartView.setData(chartModels, axisXValues, "票");
    }

    /**
     * Refills axisXValues and chartModels in place. The tick step depends on the student count: up
     * to 10 gives 2, 11 to 30 gives 5, 31 to 59 gives 10, and 60 or more gives 15. Each option
     * gets one bar, plus the extra labels on device type 2, each valued by countOption. With no
     * answers every option bar is 0.
     */
    private void buildChartData() {
        int num = 10;
        if (axisXValues != null && axisXValues.size() != 0) {
            axisXValues.clear();
        }
        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }


        // With no students the axis gets just two ticks, 0 and 1.
        if (studentList.size() == 0) {
            axisXValues.add(0);
            axisXValues.add(1);

        } else {

            // axis step grows with the class size
            if (studentList.size() <= 10 && studentList.size() > 0) {
                num = 2;
            } else if (studentList.size() <= 30 && studentList.size() > 10) {
                num = 5;
            } else if (studentList.size() > 30 && studentList.size() < 60) {
                num = 10;
            } else {
                num = 15;
            }

            // Number of steps, rounded up. For example, 23 students with step 5 give 5 steps, so
            // the loop adds six ticks: 0, 5, 10, 15, 20, 25. With 20 students there are 4 steps
            // and the ticks run from 0 to 20.
            int i = studentList.size() % num == 0 ? studentList.size() / num : studentList.size() / num + 1;
            int time = 0;
            for (int j = 0; j <= i; j++) {

                axisXValues.add(time);

                time += num;

            }
        }
        if (mModel.getOptionNum() > 0) {
            if (answerList != null && answerList.size() != 0) {

                for (int i = 0; i < mModel.getOptionNum(); i++) {
                    // The colour is read from colorResIds at the same index as the label, so both
                    // arrays must be aligned and at least as long as the option count.
                    ChartModel chartModel = new ChartModel(String.valueOf(countOption(CommonString.optionLabels[i])), CommonString.optionLabels[i], ContextCompat.getColor(this, CommonString.colorResIds[i]));
                    chartModels.add(chartModel);
                }
                // Uses the same extra-label rule as loadStatistics, so chart bars and table rows
                // line up.
                if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
                    String answer = "";
                    for (int i = 0; i < answerList.size(); i++) {
                        answer = answerList.get(i).getRight() != 2 ? answer + answerList.get(i).getStu_answer() : answer;
                    }
                    String reComArray = removeDuplicateChars(answer);
                    if (!TextUtils.isEmpty(reComArray)) {
                        for (int i = 0; i < mModel.getOptionNum(); i++) {
                            reComArray = reComArray.replace(CommonString.optionLabels[i], "");
                        }
                        for (int i = 0; i < CommonString.optionLabels.length; i++) {
                            if (reComArray.contains(CommonString.optionLabels[i])) {
                                ChartModel chartModel = new ChartModel(String.valueOf(countOption(CommonString.optionLabels[i])), CommonString.optionLabels[i], ContextCompat.getColor(this, CommonString.colorResIds[i]));
                                chartModels.add(chartModel);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < mModel.getOptionNum(); i++) {
                    // With no answers, each option still gets a bar valued "0", so the chart shows
                    // every option.
                    ChartModel chartModel = new ChartModel( "0", CommonString.optionLabels[i], ContextCompat.getColor(this, CommonString.colorResIds[i]));
                    chartModels.add(chartModel);
                }

            }
        }


    }

    /**
     * Counts characters equal to option across every answer after removing '#', so option can only
     * match if it is one character long. Unlike buildRow it does not skip answers with right == 2,
     * and it counts a repeated label each time. Example: "A#B" and "BB" give 3 for B.
     */
    private int countOption(String option) {
        int j = 0;
        for (int i = 0; i < answerList.size(); i++) {
            String stuAnswer = answerList.get(i).getStu_answer();
            stuAnswer = stuAnswer.replace("#", "");
            if (!TextUtils.isEmpty(stuAnswer)) {
                char[] chars = stuAnswer.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    if (String.valueOf(chars[k]).equals(option)) {
                        j++;
                    }
                }
            }
        }
        return j;
    }

    /**
     * In single-login mode the roster comes from the answers: one student per distinct id, in
     * first-seen order, with the id as name and number. Those entries are then renamed from the
     * current period's student table unless the isSwitched preference is set. Otherwise students
     * come from the JSON file at the analysis record's book_id path when reserve_3 is non-empty,
     * or else from the student table for the current period. Exceptions are only logged.
     */
    private void loadStudents() {
        try {
            if (BaseApplication.isSingleLogin) {

                // Here answers are matched on prikey alone, without the class and course filters
                // that loadAnswers applies.
                List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(mPrimary_Key)).build().list();
                List<String> studentIds = new ArrayList<>();
                studentList = new ArrayList<>();
                if (!answerDbModels.isEmpty()) {

                    for (AnswerDbModel db : answerDbModels) {
                        studentIds.add(db.getStudent_id());
                    }

                    // Order of first appearance is kept, so the roster follows the answer order.
                    studentIds = removeDuplicates(studentIds);

                    for (String studentId : studentIds) {

                        // Only the first answer of each student is used to build that student's
                        // entry.
                        for (AnswerDbModel answerDbModel : answerDbModels) {

                            if (answerDbModel.getStudent_id().equals(studentId)) {

                                StudentDbModel student = new StudentDbModel();
                                student.setKid(answerDbModel.getStudent_id());
                                student.setName(answerDbModel.getStudent_id());
                                student.setSequence_no(answerDbModel.getStudent_id());
                                student.setStudent_id(answerDbModel.getStudent_id());
                                student.setClass_id("-9999");
                                studentList.add(student);
                                break;
                            }
                        }
                    }
                    // Names are looked up by kid. A student missing from the table keeps the id as
                    // name and number.
                    if (!SharePrefUtil.getBoolean(this, "isSwitched", false)) {
                        List<StudentDbModel> studentDbModels = DbUtil.getStudentDbService().queryBuilder()
                                .where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                                .where(StudentDbModelDao.Properties.Kid.notEq(""))
                                .orderDesc(new Property[0])
                                .build().list();
                        if (!studentDbModels.isEmpty()) {

                            for (StudentDbModel studentDbModel : studentList) {

                                for (StudentDbModel model1 : studentDbModels) {

                                    if (studentDbModel.getKid().equals(model1.getKid())) {
                                        studentDbModel.setName(model1.getName());
                                        studentDbModel.setSequence_no(model1.getSequence_no());
                                        break;
                                    }
                                }


                            }
                        }
                    } else {


                        // With isSwitched set, name and number are reset to kid, which already
                        // holds the student id.
                        for (StudentDbModel studentDbModel : studentList) {
                            studentDbModel.setName(studentDbModel.getKid());
                            studentDbModel.setSequence_no(studentDbModel.getKid());
                        }
                    }
                }

            } else {
                // greenDAO's unique() throws if more than one record matches, and a missing record
                // makes the next line throw. Both cases end in the catch below.
                AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(mPrimary_Key)).unique();
                if (!TextUtils.isEmpty(analysisDbModel.getReserve_3())) {
                    InputStream in = new FileInputStream(new File(analysisDbModel.getBook_id()));
                    JsonReader reader = new JsonReader(new InputStreamReader(in));
                    List<CloudStudentModel> lists = new Gson().fromJson(reader, new TypeToken<List<CloudStudentModel>>() {
                    }.getType());
                    in.close();
                    reader.close();
                    studentList = new ArrayList<>();
                    for (CloudStudentModel model : lists) {

                        // Either takes the one class matching mClassId and stops, or, for "-9876",
                        // merges the students of every class.
                        if (!mClassId.equals("-9876")) {
                            if (model.getClassid().equals(mClassId)) {
                                studentList.addAll(model.getStudednts());
                                break;
                            }
                        } else {
                            studentList.addAll(model.getStudednts());
                        }
                    }
                } else {
                    studentList = DbUtil.getStudentDbService().queryBuilder()
                            .where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                            .where(StudentDbModelDao.Properties.Kid.notEq(""))
                            .build().list();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Answers to this question for the selected class and the current resource's course, ordered
     * by student id. Every count, rate and bar is computed from this list.
     */
    private void loadAnswers() {
        answerList = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(mPrimary_Key))
                .where(AnswerDbModelDao.Properties.Class_id.eq(mClassId))
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                .orderAsc(new Property[]{AnswerDbModelDao.Properties.Student_id}).build().list();

    }

    /**
     * Keeps the first occurrence of each id in its original order through a LinkedHashSet. The
     * list passed in is itself cleared, refilled and returned, so the caller sees it changed.
     * Example: [s2, s1, s2] becomes [s2, s1].
     */
    private List<String> removeDuplicates(List<String> list) {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

}
