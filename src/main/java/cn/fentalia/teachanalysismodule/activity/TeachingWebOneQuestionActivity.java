/*
 * Shows one question of an analysis set, with its stem and analysis in WebViews, per-question
 * answer statistics, answer tables and a grid of student pictures, and projects any of these to a
 * connected PC over the socket helpers. initData reads the intent and the shared question list,
 * then loadStudentAnswers fetches answers from the server and turns them into AnswerDbModel rows.
 * Once those rows exist, setupTopMenu and refreshAnswerView run; refreshAnswerView loads the class
 * roster and starts the chart, table, picture, question-switcher and HTML builders. Projection
 * either writes HTML (stem and analysis) or captures a view to a file, uploads it and sends socket
 * commands. The shared fields actionType, currentImagePath, the *ImagePath cache and the *Shown
 * flags link capture, upload and notice, and switching question resets all of them.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.StuAnswerWebModel;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.ActivityEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ButtonClickUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.response.TopMenuModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 网页题目和解析展示
 */
public class TeachingWebOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {


    /**
     * Tabs are rebuilt by setupTopMenu for every question, because the statistics tab and the
     * label of tab 4 depend on the module and the question type.
     */
    private TopMenuLayout topMenuLayout; //菜单

    private IconTextView backIcon;
    private IconTextView rightIcon;
    private IconTextView downIcon; //下箭头

    //底部导航
    private DragFloatActionButton moreTaskButton; //更多
    private Button questionButton;
    private Button analysisButton;
    private Button statisticsButton;
    private Button scoreResultButton;
    private Button compareButton; //对比
    private Button rosterButton; //名单

    private RelativeLayout upLayout; //上移动
    private RelativeLayout downLayout;
    private RelativeLayout bigButtonLayout;
    private RelativeLayout smallButtonLayout;


    private ChartLayout chartLayout;//统计
    private LinearLayout tableLayout; //统计列表
    private RecyclerView tableRecyclerView; //题目统计信息
    private RecyclerView secondTableRecyclerView;
    private LinearLayout moveLayout; //移动
    private DragFloatActionButton commentButton; //批注
    private RecyclerView questionSwitchRecycler; //切题


    //题目
    private JsoupHtmlWebView titleWebView; //题目
    private JsoupHtmlWebView parseWebView; //解析
    private RelativeLayout centerLayout; //中间展示布局
    private RelativeLayout rootLayout; //根视图


    private List<QuestionTypeModel> questionTypeModels; //全局数据
    /**
     * Starts as 1920 pixels. readIntentData converts it with DisplayUtil.pxToDp, and later code
     * converts it back with dpToPx, both to size the web views and to pick the projection zoom
     * factors.
     */
    private int layoutWidth = 1920; //页面宽度
    /**
     * Floor for the captured stem and analysis height: startCapture and captureView raise any
     * smaller content height to this value.
     */
    private int minHeight = 2080;
    /**
     * Zoom pair handed to loadHtml for the two layout WebViews (titleWebView, parseWebView), whose
     * pages are the ones captured and projected; refreshChart picks it from the screen width and
     * the layout width.
     */
    private double wideScaleX; //投屏网页缩放倍数
    private double wideScaleY;
    /**
     * Zoom pair for the inline WebViews that refreshChart creates inside htmlTitleLayout and
     * htmlParseLayout on each refresh.
     */
    private double narrowScaleX; //页面内网页缩放倍数
    private double narrowScaleY;
    /**
     * Left margin in pixels for the stem HTML, so that the question number overlaid at left 0 does
     * not cover the text; it grows with the number of digits in the question number.
     */
    private int indentPx;


    //image
    private String titleImagePath;
    private String parseImagePath;
    private String statisticsImagePath;
    private String resultImagePath; //答题结果
    private String rosterImagePath; //名单
    /**
     * Path the next upload or stop notice works on. uploadQuestionImage and captureView set it,
     * and the statistics, result and roster clicks point it back to a cached capture before
     * reusing it.
     */
    private String currentImagePath; //当前选中的图片地址
    /**
     * Receives only the stem capture path inside captureView.
     */
    private String lastImagePath = "";
    private int screenWidth;

    /**
     * Set to false before the stem HTML loads and to true once the page finishes or fails to load.
     */
    private boolean pageLoaded; //题目是否加载完成

    private QuestionTypeModel currentQuestion; //当前题目
    private List<StudentDbModel> students; //学生数据


    /**
     * Read from the "module_id" extra, with -1 when absent. Module ids 18, 17, 10 and 11 switch
     * the page to the picture/PDF layout, send an extra stop notice on destroy, and change which
     * buttons and tabs appear.
     */
    private int moduleId;
    /**
     * Index into AnalysisIntentDataUtil's question list; that list must already hold this index
     * when the activity starts.
     */
    private int questionPosition;
    private int typeId;
    private int contentId;


    /**
     * Filled on an io thread by buildChartModels and handed to chartLayout on the main thread by
     * startClock; both lists are cleared before each rebuild.
     */
    private List<ChartModel> chartModels = new ArrayList<>();
    /**
     * Axis tick values for the chart, in students; see buildChartModels for how the step is
     * chosen.
     */
    private List<Integer> scaleIndexes = new ArrayList<>();

    private List<TableModel> tableModels = new ArrayList<>();
    /**
     * Holds one row per attending student per question of the whole exercise, and is filled only
     * once, from initData. Every consumer filters by currentQuestion's uuid, so switching question
     * needs no new request.
     */
    private List<AnswerDbModel> answerModels = new ArrayList<>(); //口算数据直接解析成本地格式

    //题目类型
    private QType questionType;

    //进度条
    private Drawable thumbDrawable;
    /**
     * Projection scale step, kept within 0..10 by the zoom buttons and stored per account under
     * scaleKey; the default is 4.
     */
    private int scaleValue = 4; //缩放比例
    private int scrollY = 0; //上下移动
    /**
     * Per-account preference key, made from the logged-in account's kid plus a fixed suffix, so
     * each account keeps its own scale.
     */
    private String scaleKey = "";
    /**
     * When true, the next change of the scale seek bar is consumed: the listener only resets the
     * flag and sends nothing.
     */
    private boolean ignoreScaleChange = false;

    /**
     * Server response of the student detail request. isScoreMode reads it, so every caller of
     * isScoreMode has to run after loadStudentAnswers succeeds, as setupTopMenu and
     * refreshAnswerView do.
     */
    private StuAnswerWebModel answerWebModel;

    //答案选项
    private String optionLetters = "";


    private int counterA = 0;
    private int counterB = 0;


    /**
     * Adapter of the main answer table; setupTable replaces it on every call.
     */
    private TableAdapter tableAdapter; //表格
    /**
     * Created once by loadUncommittedTable; later calls only swap its rows.
     */
    private TableAdapter uncommitAdapter; //表格
    /**
     * Created once in refreshStudentGrid over studentPictures; later refreshes only notify it.
     */
    private BaseAdapter studentAdapter; //学生
    private String answerValue = "";
    /**
     * One entry per student who has a picture path, built by loadPictureList; the grid, the
     * compare screen and the zip loader all read it.
     */
    private List<ZhuGuanPictureModel> studentPictures = null; //复合数据源
    private LinearLayout uncommitLayout;
    /**
     * Number of students with attend == 1. It is the denominator of every percentage in the
     * tables, for example 6 of 24 gives the value Utils.formatPercent returns for 6 and 24.
     */
    private int attendCount;//参与人数
    private int unusedCount = 0;
    private LinearLayout chartBoxLayout;
    private TextView rateText;
    private TextView rateLabel;
    private TextView tableNameText;
    private TextView averageText; //均分
    private TextView resultText;
    /**
     * Last item clicked in the question switcher. It starts at -1 so that the first click on any
     * item is handled; a repeated click on the same item is ignored.
     */
    private int selectedIndex = -1; //选中索引
    private LinearLayout rateLayout; //正确率展示
    private Space spaceView;
    /**
     * Scale seek bar: user changes are saved and sent as command 2.
     */
    private TouPingSeekBar scaleSeekBar; //投屏缩放控件
    /**
     * Vertical position bar: each change is sent as command 3 with the new Y, and a socket "62"
     * message can move it.
     */
    private TouPingSeekBar scrollSeekBar; //投屏Y轴上下控件
    private RecyclerView uncommitRecyclerView;
    private TextView uncommitTabText;
    private TextView commitTabText;
    private TextView commitTitleText; //已提交标题
    private TextView uncommitTitleText;

    //解析html
    private String parseHtml = "";


    //对比图片
    private List<ZhuGuanPictureModel> allPictures = null;

    private RecyclerView studentRecyclerView;
    private LinearLayout studentNameLayout; //姓名


    //单题解析
    private LinearLayout htmlTitleLayout; //题目
    private LinearLayout htmlParseLayout; //解析


    private TextView touchText;


    //投屏缩放值
    private float zoomScale = 1.0f;


    /**
     * A flag becomes true once sendResultNotice has run for its action. The statistics, result and
     * roster buttons then resend the cached capture instead of capturing again; switching question
     * clears every flag.
     */
    private boolean titleShown = false; //题干是否已经展示
    private boolean parseShown = false;
    private boolean statisticsShown = false;
    private boolean resultShown = false;
    private boolean rosterShown = false; //名单


    //action
    private int actionType = -1; //动作类型

    /**
     * Action passed to the latest captureView call. uploadCapturedImage highlights its tab after a
     * successful upload.
     */
    private int pendingAction = 0;

    /**
     * Recomputed by captureView from titleWebView's scaled content height, with minHeight as
     * floor.
     */
    private int contentHeight = 0;


    private RelativeLayout bigZoomLayout;
    private RelativeLayout smallZoomLayout;

    /**
     * Set to true by the up and down buttons and back to false by every projection path.
     * sendResultNotice uses it to choose between a move command and the full name, zoom and move
     * sequence.
     */
    private boolean scrolling = false;

    /**
     * Message 0 shows the loading view and message 2 hides it; any other code, such as the 1 sent
     * after a successful upload, falls to default and does nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dispatch on message.what; only the codes 0 and 2 have an effect here.
            switch (message.what) {
                case 0:
                    showLoading();
                    break;
                case 2:
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kinds of question, per the code comments: single choice, multiple choice, true/false, and
     * subjective. resolveQuestionType derives the kind from currentQuestion.
     */
    private enum QType {
        DANXUAN,
        DUOXUAN,
        PADUAN,
        ZHUGUAN
    }


    @Override
    public int getLayoutId() {
        return R.layout.teach_one_question;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The same reset runs again in onDestroy, so student checked and corrected state never
        // carries between pages.
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        topMenuLayout = (TopMenuLayout) findView(R.id.topMenuLayout);

        backIcon = (IconTextView) findView(R.id.tab_topbar_back);
        rightIcon = (IconTextView) findView(R.id.tab_topbar_right);

        chartLayout = (ChartLayout) findView(R.id.chartView); //统计布局
        tableLayout = (LinearLayout) findView(R.id.llTable); //表格
        rateLayout = (LinearLayout) findView(R.id.ll_Rate); //正确率
        chartBoxLayout = (LinearLayout) findView(R.id.ll_chart); //统计布局
        moveLayout = (LinearLayout) findView(R.id.ll_move_layout);
        htmlTitleLayout = (LinearLayout) findView(R.id.html_title_layout);
        htmlParseLayout = (LinearLayout) findView(R.id.html_parse_layout);

        rateText = (TextView) findView(R.id.tvRate); //正确率
        rateLabel = (TextView) findView(R.id.tvRateText);
        tableNameText = (TextView) findView(R.id.tvTableName);
        averageText = (TextView) findView(R.id.tvAverage); //均分

        commentButton = (DragFloatActionButton) findView(R.id.icon_pizhu);

        questionSwitchRecycler = (RecyclerView) findView(R.id.question_switch_recycler);
        tableRecyclerView = (RecyclerView) findView(R.id.rlvTable); //表格
        secondTableRecyclerView = (RecyclerView) findView(R.id.rlvTable1); //第二张表格
        centerLayout = (RelativeLayout) findView(R.id.ll_center_view); //中间布局
        rootLayout = (RelativeLayout) findView(R.id.rootView); //根容器
        titleWebView = (JsoupHtmlWebView) findView(R.id.mTitleWebView); //题目
        parseWebView = (JsoupHtmlWebView) findView(R.id.mParseWebView); //解析


        studentRecyclerView = (RecyclerView) findView(R.id.recyclerview_student); //学生列表
        studentNameLayout = (LinearLayout) findView(R.id.ll_studentname);
        moreTaskButton = (DragFloatActionButton) findView(R.id.btn_more_task); //更多任务
        questionButton = (Button) findView(R.id.button_timu); //题目投屏
        analysisButton = (Button) findView(R.id.button_jiexi); //解析投屏
        statisticsButton = (Button) findView(R.id.button_tongji); //统计投屏
        scoreResultButton = (Button) findView(R.id.button_defen_or_jieguo); //得分结果投屏
        upLayout = (RelativeLayout) findView(R.id.up_btn); //上移动


        downLayout = (RelativeLayout) findView(R.id.down_btn); //下移动
        downIcon = (IconTextView) findView(R.id.tv_down); //下箭头
        resultText = (TextView) findView(R.id.tv_jieguo); //答题结果


        spaceView = (Space) findView(R.id.space);
        rosterButton = (Button) findView(R.id.button_mingdan); //名单投屏
        commitTabText = (TextView) findView(R.id.tv_commit_title1); //已提交
        compareButton = (Button) findView(R.id.button_duibi); //对比
        uncommitRecyclerView = (RecyclerView) findView(R.id.rlv_uncommit);
        uncommitLayout = (LinearLayout) findView(R.id.ll_zg_uncommit);
        uncommitTabText = (TextView) findView(R.id.tv_uncommit_title1); //未提交
        commitTitleText = (TextView) findView(R.id.tv_commit_title); //已提交标题
        uncommitTitleText = (TextView) findView(R.id.tv_uncommit_title); //未提交标题
        bigButtonLayout = (RelativeLayout) findView(R.id.big_btn);
        smallButtonLayout = (RelativeLayout) findView(R.id.small_btn);
        scaleSeekBar = (TouPingSeekBar) findView(R.id.scale_seekbar);
        touchText = (TextView) findView(R.id.tv_touch);
        scrollSeekBar = (TouPingSeekBar) findView(R.id.scroll_seekbar);
        bigZoomLayout = (RelativeLayout) findView(R.id.rl_big);
        smallZoomLayout = (RelativeLayout) findView(R.id.rl_small);

        backIcon.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        statisticsButton.setOnClickListener(this);
        scoreResultButton.setOnClickListener(this);
        moreTaskButton.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        compareButton.setOnClickListener(this);
        uncommitTabText.setOnClickListener(this);
        rosterButton.setOnClickListener(this);
        commitTabText.setOnClickListener(this);
        bigButtonLayout.setOnClickListener(this);
        smallButtonLayout.setOnClickListener(this);
        smallZoomLayout.setOnClickListener(this);
        bigZoomLayout.setOnClickListener(this);

    }

    /**
     * The order of the steps matters. scaleKey has to exist before the scale is read;
     * readIntentData has to run before loadStudentAnswers, which sends typeId and contentId; and
     * layoutWidth has to be converted before the root width below is computed.
     */
    @Override
    public void initData() {
        // The key becomes the account kid followed by "touping_scale", so the stored scale is per
        // login.
        scaleKey = UserInfoUtils.getInstance().getLoginedAccount(this).getKid() + "touping_scale";
        scaleValue = SharePrefUtil.getInt(this, scaleKey, 4); //缺省值4
        // Registers this activity for socket messages, which arrive in onMessage; onDestroy
        // removes the registration.
        OkSocketHelper.getInstance().addReceiver(this);
        // The scroll bar thumb is the common_huakuai image scaled to 68 by 80 dp.
        thumbDrawable = createScaledDrawable(this, R.mipmap.common_huakuai, DisplayUtil.dpToPx(this, 68), DisplayUtil.dpToPx(this, 80));
        scrollSeekBar.setThumb(thumbDrawable);


        downIcon.setGravity(Gravity.TOP); //向上对齐
        // Needed for receiveEventBus; onDestroy unregisters, and a second register of the same
        // object would make EventBus throw.
        EventBus.getDefault().register(this);
        // Called before any content is loaded, so that the WebViews can be drawn in full for
        // captures taller than the screen.
        enableWebViewDraw();
        readIntentData(); //读取数据
        screenWidth = DisplayUtil.getScreenSize(this)[0];

        // Asynchronous: the menu, the panels and the HTML appear only after the server answer has
        // been mapped into answerModels.
        loadStudentAnswers(); //初始化数据

        // layoutWidth now holds the value from pxToDp, and it is compared with the screen width in
        // pixels. For example, a layoutWidth of 960 on a 2560 px screen gives the root a width of
        // 2560; a value of 0 also falls back to the screen width.
        int initialWidth = layoutWidth == 0 || layoutWidth < screenWidth ? screenWidth : layoutWidth;

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(initialWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParams);
        // The two projection WebViews are narrowed to the layout width only when that width,
        // turned back into pixels, is smaller than the screen; otherwise they keep their XML size.
        if (DisplayUtil.dpToPx(this, layoutWidth) < screenWidth) {
            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, layoutWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            titleWebView.setLayoutParams(webParams);
            parseWebView.setLayoutParams(webParams);

        }
        // The centre layout is pinned to the screen width, while the root may be wider.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayout.setLayoutParams(centerParams);
        // Listeners are attached last, so the setup above does not trigger sends.
        setupSeekListeners();

    }

    /**
     * Handles incoming socket messages. Only code "62" whose JSON has Cmd 2 is used: it sets the
     * scroll bar's range and position from ZoomModel, then echoes the Y back as command 3.
     * Malformed JSON is caught and printed.
     */
    @Override
    public void onMessage(String ret_code, String ret_msg) {
        try {
            switch (ret_code) {
                case "62":
                    // The JSON text is parsed again for each field that is read; all three parses
                    // use the same ret_msg.
                    if (new JSONObject(ret_msg).optInt("Cmd") == 2) {

                        // MaxValue and CurrentY are doubles in the message and are truncated to
                        // int for the seek bar.
                        int maxValue = (int) new JSONObject(ret_msg).getJSONObject("ZoomModel").getDouble("MaxValue");

                        scrollY = (int) new JSONObject(ret_msg).getJSONObject("ZoomModel").getDouble("CurrentY");

                        // If setProgress changes the value, the scroll listener fires too and
                        // sends its own command 3 with the same Y.
                        scrollSeekBar.setMax(maxValue);
                        scrollSeekBar.setProgress(scrollY);
                        TouPingModel model = new TouPingModel();
                        model.setY(scrollY);
                        PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                        padBasicModel.setCmd(3);
                        padBasicModel.setData(model);

                        // Sent as command 3 with only Y set, the same shape the scroll listener
                        // uses.
                        SocketJsonUtils.sendPadModelPlain(padBasicModel);


                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Both listeners react only in onProgressChanged. Programmatic setProgress calls elsewhere,
     * for example after an upload, therefore also save and send the value.
     */
    private void setupSeekListeners() {
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A set ignoreScaleChange swallows exactly one change and then resets itself.
                if (!ignoreScaleChange) {
                    // Each change is stored at once under the per-account key and sent as command
                    // 2 with the new scale.
                    scaleValue = progress;
                    SharePrefUtil.putInt2(TeachingWebOneQuestionActivity.this, scaleKey, scaleValue);
                    TouPingModel model = new TouPingModel();
                    model.setScale(progress);
                    PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                    padBasicModel.setCmd(2);
                    padBasicModel.setData(model);
                    SocketJsonUtils.sendPadModelPlain(padBasicModel);
                } else {
                    // Reset here, so only one change is skipped.
                    ignoreScaleChange = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Any change, by the user or by code, becomes command 3 with the absolute Y and updates
        // scrollY.
        scrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scrollY = progress;
                TouPingModel model = new TouPingModel();
                model.setY(progress);
                PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                padBasicModel.setCmd(3);
                padBasicModel.setData(model);
                SocketJsonUtils.sendPadModelPlain(padBasicModel);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Decodes the resource at its native size, scales it with filtering to the exact target size,
     * and wraps the result. When the bitmap has no density, the drawable is given the display's
     * density, so it keeps the requested pixel size instead of being rescaled at the default
     * density.
     */
    public BitmapDrawable createScaledDrawable(Activity activity, int drawableId, int newWidth, int newHeight) {
        // Step 1: 用BitmapFactory加载原始图片为Bitmap对象
        Bitmap originalBitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        // Step 2: 用Bitmap对象和新的尺寸创建一个新的Bitmap对象
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
        // Step 3: 将新创建的Bitmap对象创建为Drawable对象并返回
        BitmapDrawable scaledDrawable = new BitmapDrawable(scaledBitmap);
        // 没有密度时按屏幕密度显示
        if (scaledDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            scaledDrawable.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        return scaledDrawable;
    }

    /**
     * Runs only on API 21 and up. Without it the WebView draws only the visible part, and captures
     * of long stems would lack the lower content.
     */
    private void enableWebViewDraw() {
        //Android 5.0以上系统允许WebView绘制整个页面，以便截图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * 读取意图数据
     */
    public void readIntentData() {
        // getExtras() is dereferenced directly, so the activity has to be started with extras that
        // carry module_id.
        Bundle bundle = getIntent().getExtras();
        moduleId = bundle.getInt("module_id", -1);
        // Defaults: position 0, type_id 1 and content_id 0 when the extras are missing; typeId and
        // contentId are the request parameters of loadStudentAnswers.
        questionPosition = getIntent().getIntExtra("position", 0);
        typeId = getIntent().getIntExtra("type_id", 1);
        // currentQuestion is the shared model object itself, so setCurrent and setOptionNum calls
        // made here are seen by every other user of that list.
        currentQuestion = AnalysisIntentDataUtil.getInstance().getQuestionTypes().get(questionPosition);


        contentId = getIntent().getIntExtra("content_id", 0);
        // Converted once here; initData and refreshChart convert it back with dpToPx where pixel
        // sizes are needed.
        layoutWidth = DisplayUtil.pxToDp(this, layoutWidth);
        // Sets questionType and, for single choice, extends optionLetters.
        resolveQuestionType();
    }

    /**
     * 解析题目类型
     */
    private void resolveQuestionType() {
        // Type 1 is split by the length of the answer with commas removed: "A" has length 1 and
        // becomes single choice, "A,C" becomes "AC" with length 2 and becomes multiple choice, and
        // a null answer also gives multiple choice. Type 2 is true/false, and any other type is
        // subjective.
        if (currentQuestion.getType() == 1) {

            // The answer is checked for null before replace, so a missing answer never throws here
            // and falls to the multiple-choice branch.
            if (currentQuestion.getAnswer() != null && currentQuestion.getAnswer().replace(",", "").length() == 1) {
                questionType = TeachingWebOneQuestionActivity.QType.DANXUAN; //单选
                // For single choice, the first getOptionNum labels of CommonString.optionLabels
                // are appended; with 4 options the labels at indexes 0 to 3 are added.
                if (currentQuestion.getOptionNum() != 0) {
                    for (int index = 0; index < currentQuestion.getOptionNum(); index++) {
                        Logger.log("mModel:" + currentQuestion.getOptionNum());
                        optionLetters += CommonString.optionLabels[index];
                    }

                }
            } else {
                questionType = TeachingWebOneQuestionActivity.QType.DUOXUAN; //多选
            }
        } else if (currentQuestion.getType() == 2) {
            questionType = TeachingWebOneQuestionActivity.QType.PADUAN; //判断
            // True/false questions are forced to two options, which overwrites the value on the
            // shared model.
            currentQuestion.setOptionNum(2);
        } else {
            questionType = TeachingWebOneQuestionActivity.QType.ZHUGUAN; //主观题
        }
    }

    /**
     * 生成统计数据并显示图表
     */
    private void refreshChartAsync() {
        // buildChartModels runs on an io thread and startClock draws the chart on the main thread.
        // The chain is bound to DESTROY, so a late result after the page closes is dropped; errors
        // are ignored.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                buildChartModels();
                emitter.onSuccess("success");
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(String s) {
                // The string result carries no data; the lists built in the background are the
                // output.
                handleResult(s);
            }

            private void handleResult(String result) {
                //显示图表
                startClock();
            }
        });
    }

    /**
     * Fills scaleIndexes with axis ticks from the roster size and chartModels with one bar per
     * option or outcome, counting answers through countOption. It runs on an io thread, so UI
     * methods must not be called here.
     */
    private void buildChartModels() {


        // Both lists are cleared in place, not reassigned, so earlier references to them stay
        // valid.
        if (scaleIndexes != null && scaleIndexes.size() != 0) {
            scaleIndexes.clear();
        }

        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }

        // With an empty roster the axis is fixed at 0 and 1.
        if (students.size() == 0) {
            scaleIndexes.add(0);
            scaleIndexes.add(1);

        } else {
            // Tick step by roster size: 1–10 students give 2, 11–30 give 5, 31–59 keep 10, and 60
            // or more give 15.
            int every = 10;

            if (students.size() <= 10 && students.size() > 0) {
                every = 2;
            } else if (students.size() <= 30 && students.size() > 10) { //10到30
                every = 5;
            } else if (students.size() <= 30 || students.size() >= 60) {
                every = 15;
            }

            // Ceiling of size / step: 25 students with step 5 give 5, and 26 would give 6.
            int count = students.size() % every == 0 ? students.size() / every : students.size() / every + 1;

            int temp = 0;

            // Loops count + 1 times, so the last tick reaches or passes the roster size. For 25
            // students this gives 0, 5, 10, 15, 20, 25; for 45 students with step 10 it gives 0 to
            // 50.
            for (int index = 0; index <= count; index++) {
                scaleIndexes.add(temp);
                temp += every;
            }
        }


        // Choice questions get one bar per entry of getStuAnswers, coloured by
        // Utils.getAnswerColor against the correct answer.
        if (currentQuestion.getType() == 1) { //单选多选
            if (currentQuestion.getStuAnswers().size() > 0) { //选项
                // With no answer rows at all, every bar is drawn with the count "0".
                if (answerModels == null || answerModels.size() == 0) {
                    for (int i = 0; i < currentQuestion.getStuAnswers().size(); i++) {
                        ChartModel chartModel = new ChartModel("0", currentQuestion.getStuAnswers().get(i), Utils.getAnswerColor(this, currentQuestion.getStuAnswers().get(i),
                                currentQuestion.getAnswer()));
                        chartModels.add(chartModel);
                    }
                } else {
                    // len is the number of answer characters equal to the option, so a
                    // multiple-choice "AC" adds one to A and one to C.
                    int len = 0;
                    for (int i = 0; i < currentQuestion.getStuAnswers().size(); i++) {
                        len = countOption(currentQuestion.getStuAnswers().get(i));

                        ChartModel model = new ChartModel(String.valueOf(len), currentQuestion.getStuAnswers().get(i),
                                Utils.getAnswerColor(this, currentQuestion.getStuAnswers().get(i), currentQuestion.getAnswer()));
                        chartModels.add(model);
                    }

                    // For lastUsageType 2, the answers of this question that are not marked
                    // unanswered are joined, repeated characters are collapsed, and every listed
                    // option is removed from the text. Extra bars are added only for listed
                    // options still found in what remains.
                    if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 2) {
                        String answerText = "";
                        for (int index = 0; index < answerModels.size(); index++) { //拼接本题的学生答案
                            if (currentQuestion.getUuid().equals(answerModels.get(index).getUuid())) {
                                if (answerModels.get(index).getRight() != 2) {
                                    answerText += answerModels.get(index).getStu_answer();
                                }

                            }
                        }

                        // Collapses repeated neighbours, for example "AABBA" becomes "ABA".
                        answerText = dedupeConsecutive(answerText);

                        if (!TextUtils.isEmpty(answerText)) {

                            for (int z = 0; z < currentQuestion.getStuAnswers().size(); z++) {
                                answerText = answerText.replace(currentQuestion.getStuAnswers().get(z), "");
                            }


                            for (int index = 0; index < currentQuestion.getStuAnswers().size(); index++) {
                                if (answerText.contains(currentQuestion.getStuAnswers().get(index))) {
                                    ChartModel model = new ChartModel(String.valueOf(countOption(currentQuestion.getStuAnswers().get(index))), currentQuestion.getStuAnswers().get(index),
                                            Utils.getAnswerColor(this, currentQuestion.getStuAnswers().get(index), currentQuestion.getAnswer()));
                                    chartModels.add(model);
                                }
                            }

                        }


                    }
                }

            } else { //没有选项时
                // With no options the chart still gets one bar, labelled with the first option
                // label and counted as zero.
                ChartModel chartModel = new ChartModel("0", CommonString.optionLabels[0], Utils.getOptionColor(this, CommonString.optionLabels[0]));
                chartModels.add(chartModel);
            }

        } else { //判断或主观题
            int len = 0;

            // True/false questions get "true" and "false" bars coloured against the correct
            // answer. Subjective questions get Y and N bars that reuse the colours of options A
            // and D.
            if (answerModels == null || answerModels.size() == 0) {
                if (currentQuestion.getType() == 2) {
                    ChartModel model = new ChartModel("0", "true", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "true"));
                    chartModels.add(model);
                    ChartModel model1 = new ChartModel("0", "false", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "false"));
                    chartModels.add(model1);
                } else {
                    // Zero bars for subjective questions when no answers exist, so the chart still
                    // has its two categories.
                    ChartModel model = new ChartModel("0", "Y", Utils.getOptionColor(this, "A"));
                    chartModels.add(model);
                    ChartModel model1 = new ChartModel("0", "N", Utils.getOptionColor(this, "D"));
                    chartModels.add(model1);
                }

            } else {
                // True/false counts use "1" and "0", because countOption maps Y to 1 and N to 0
                // before comparing.
                if (currentQuestion.getType() == 2) {
                    len = countOption("1");
                    ChartModel model = new ChartModel(String.valueOf(len), "true", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "true"));
                    chartModels.add(model);
                    len = countOption("0");
                    ChartModel model1 = new ChartModel(String.valueOf(len), "false", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "false"));
                    chartModels.add(model1);
                } else {
                    // For subjective questions countOption maps Y to "1" and N to "0" and compares
                    // them with the right flag.
                    len = countOption("Y");
                    ChartModel model = new ChartModel(String.valueOf(len), "Y", Utils.getOptionColor(this, "A"));
                    chartModels.add(model);
                    len = countOption("N");
                    ChartModel model1 = new ChartModel(String.valueOf(len), "N", Utils.getOptionColor(this, "D"));
                    chartModels.add(model1);
                }


            }

        }


    }

    /**
     * 加载学生答案
     */
    private void loadStudentAnswers() {
        // Fetches the student detail, maps it into answerModels off the main thread, then builds
        // the menu and the panels on the main thread. onFail and onNoData only show a toast and do
        // not signal the emitter, so in those cases setupTopMenu and refreshAnswerView are not
        // reached.
        Single.create(new SingleOnSubscribe<StuAnswerWebModel>() {
            @Override
            public void subscribe(SingleEmitter<StuAnswerWebModel> emitter) {

                // Router request with header k12av and the type_id and content_id read by
                // readIntentData.
                K12OkHttpUtils.newRouterRequest(TeachingWebOneQuestionActivity.this, "lesson_record/exercise_student_detail").addHeader("k12av", "1.1")
                        .addParams("type_id", "" + typeId)
                        .addParams("content_id", "" + contentId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<StuAnswerWebModel>>() {
                            @Override
                            public void onSuccess(BaseModel<StuAnswerWebModel> response) {
                                handleResponse(response);
                            }


                            @Override
                            public void onFail(ws_ret ws_ret) {
                                // The message of the ws_ret is shown as a toast.
                                showToast(ws_ret.getMsg());
                            }

                            @Override
                            public void onNoData(ws_ret ws_ret) {
                                showToast(ws_ret.getMsg());
                            }

                            // Stores the response and passes it on; an exception while logging or
                            // reading it is delivered as the Single's error.
                            private void handleResponse(BaseModel<StuAnswerWebModel> model) {

                                try {
                                    Logger.log("------stuAnswerWebModel----" + CommUtils.getGson().toJson(model.getData()));
                                    answerWebModel = model.getData(); //初始化数据
                                    // Assigned before the map step runs, so isScoreMode works from
                                    // the map step onward.
                                    emitter.onSuccess(answerWebModel);
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                        });


            }
        }).map(new Function<StuAnswerWebModel, List<AnswerDbModel>>() {
            // Resets attendCount and appends rows to answerModels without clearing it; this map
            // runs once, from initData.
            @Override
            public List<AnswerDbModel> apply(StuAnswerWebModel model) {
                attendCount = 0;
                AnswerDbModel answerDbModel;

                // Students whose attend is not 1 get no rows, so they count neither as answered
                // nor as unanswered in any table.
                for (int index = 0; index < model.getList().size(); index++) { //得到所有学生答案详情
                    //参与人数
                    if (model.getList().get(index).getAttend() == 1) {

                        attendCount++;
                        // The student's pictures are joined once and shared by that student's
                        // subjective rows.
                        List<String> pictureList = model.getList().get(index).getPictures();
                        // Every picture name is prefixed with the file server URL from
                        // K12OkHttpUtils.
                        String port = K12OkHttpUtils.getFileUrl(TeachingWebOneQuestionActivity.this);
                        String value = "";
                        if (pictureList != null && pictureList.size() > 0) {
                            for (String str : pictureList) {
                                // Each entry is followed by a comma: prefix P with
                                // ["a.jpg","b.jpg"] gives "Pa.jpg,Pb.jpg," before the trim below.
                                value += port + str + ",";
                            }

                            // Drops the trailing comma; this runs only when at least one picture
                            // exists, so the string is never empty here.
                            value = value.substring(0, value.length() - 1);
                        }


                        // One AnswerDbModel per question of the student; uuid holds the question
                        // item id, which is what currentQuestion.getUuid is compared with.
                        for (int i = 0; i < model.getList().get(index).getQuestions().size(); i++) { //全部题目答案
                            answerDbModel = new AnswerDbModel();
                            // The class id comes from the currently selected period, as in
                            // loadStudents.
                            answerDbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                            answerDbModel.setStudent_id(model.getList().get(index).getStudent_id() + "");
                            answerDbModel.setSequence_no(model.getList().get(index).getSequence_no() + "");
                            answerDbModel.setModule_id(moduleId + "");
                            answerDbModel.setUuid(model.getList().get(index).getQuestions().get(i).getQuestion_item_id() + "");
                            answerDbModel.setScore(model.getList().get(index).getQuestions().get(i).getScore() + "");
                            // Choice and true/false rows keep the raw answer and no path;
                            // subjective rows keep an empty answer and the shared picture string.
                            if (model.getList().get(index).getQuestions().get(i).getType() == 1 ||
                                    model.getList().get(index).getQuestions().get(i).getType() == 2) { //选择或判断

                                answerDbModel.setStu_answer(model.getList().get(index).getQuestions().get(i).getAnswer() + "");
                                answerDbModel.setPath("");
                                // judge 1 becomes right 1, and any other value becomes 0.
                                answerDbModel.setRight(model.getList().get(index).getQuestions().get(i).getJudge() == 1 ? 1 : 0);
                            } else {
                                answerDbModel.setStu_answer("");
                                answerDbModel.setPath(value);
                                // For lastUsageType 1 the raw judge value is kept, so values such
                                // as 2, 4 or 5 reach the tables; otherwise the value is reduced to
                                // 1 or 0 as above.
                                if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) == 1) {
                                    answerDbModel.setRight(model.getList().get(index).getQuestions().get(i).getJudge());
                                } else {
                                    answerDbModel.setRight(model.getList().get(index).getQuestions().get(i).getJudge() == 1 ? 1 : 0);
                                }
                            }

                            // Rows are appended across all questions; loadUncommittedTable and the
                            // tables later filter them by uuid.
                            answerModels.add(answerDbModel);

                        }
                    }

                }

                // Returns the field itself, so the list passed on and answerModels are the same
                // object.
                return answerModels;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<AnswerDbModel>>() {


            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<AnswerDbModel> models) {
                handleList(models);
            }

            @Override
            public void onError(Throwable e) {

            }

            // Runs on the main thread after mapping; setupTopMenu comes first, because the menu
            // depends on questionType and on the score mode read from the response.
            private void handleList(List<AnswerDbModel> models) {
                // Also hides the top-right icon and the annotation button.
                setupTopMenu(); //初始化菜单
                // Loads the roster and decides which panels are visible for the current question.
                refreshAnswerView(); //重新绑定数据
            }
        });
    }

    /**
     * 统计选择某选项的人数
     */
    private int countOption(String option) {
        // Counts the answers to the current question that match option. Choice and true/false
        // count matching characters; subjective questions compare the right flag, with Y or true
        // meaning 1 and N or false meaning 0.
        int counter = 0;
        // Both branches filter by currentQuestion's uuid, so rows of other questions are never
        // counted.
        if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {//选择或判断
            for (int index = 0; index < answerModels.size(); index++) {
                if (answerModels.get(index).getUuid().equals(currentQuestion.getUuid())) {
                    // '#' characters are dropped before the characters are counted.
                    String answer = answerModels.get(index).getStu_answer().replace("#", "");
                    // For true/false the letters are turned into digits, so "Y" counts under "1"
                    // and "N" under "0".
                    if (currentQuestion.getType() == 2) {
                        answer = answer.replace("N", "0").replace("Y", "1");
                    }
                    // Each character counts once: "AC" adds one for A and one for C, and "AA" adds
                    // two for A.
                    if (!TextUtils.isEmpty(answer)) {
                        char[] c = answer.toCharArray();

                        for (int j = 0; j < c.length; j++) {
                            if (String.valueOf(c[j]).equals(option)) {
                                counter++;
                            }
                        }
                    } else {
                        // An empty true/false answer that is not marked unanswered is rebuilt from
                        // the right flag and the correct answer.
                        if (questionType == TeachingWebOneQuestionActivity.QType.PADUAN) { //判断
                            if (answerModels.get(index).getRight() != 2) {
                                // When the correct answer is true, right 0 becomes "0" and any
                                // other right value becomes "1". When it is false, right 0 becomes
                                // "1" and others become "0". A correct answer outside both groups
                                // leaves the text empty, and it counts nothing.
                                if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                    if (answerModels.get(index).getRight() == 0) { //不对
                                        answer = "0";
                                    } else {
                                        answer = "1";
                                    }
                                } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                    if (answerModels.get(index).getRight() == 0) { //不对
                                        answer = "1";
                                    } else {
                                        answer = "0";
                                    }
                                }

                                // The rebuilt answer has one character, so it adds at most one to
                                // the count.
                                char[] c = answer.toCharArray();

                                for (int j = 0; j < c.length; j++) {
                                    if (String.valueOf(c[j]).equals(option)) {
                                        counter++;
                                    }
                                }
                            }
                        }
                    }


                }
            }
        } else {
            // Subjective questions compare option with the right flag as text. After mapping, Y
            // matches rows with right 1, and N matches rows with right 0.
            if (option.equals("Y") || option.equals("true")) { //对
                option = "1";
            } else if (option.equals("N") || option.equals("false")) { //错
                option = "0";
            }
            for (int index = 0; index < answerModels.size(); index++) {
                if (answerModels.get(index).getUuid().equals(currentQuestion.getUuid())) {
                    // Rows marked unanswered (right 2) are skipped.
                    if (answerModels.get(index).getRight() != 2) {
                        if (String.valueOf(answerModels.get(index).getRight()).equals(option)) {
                            counter++;
                        }
                    }
                }
            }
        }
        // Zero when no row of the current question matches, including when answerModels is empty.
        return counter;
    }

    /**
     * Score mode holds when the response's score_mode is 1; it throws if the response has not
     * arrived.
     */
    private boolean isScoreMode() {
        return (answerWebModel.getScore_mode() == 1);
    }

    /**
     * Builds the rows of the main table, and a list of unanswered students, on an io thread, then
     * binds the table on the main thread. The rows depend on the question kind, on the score mode
     * and on the lastUsageType preference.
     */
    private void loadTables() {
        // Subjective questions in score mode get the score-table title; every other case gets the
        // answer-list title.
        if (isScoreMode() && questionType == QType.ZHUGUAN) {
            tableNameText.setText("得分表");
        } else {
            tableNameText.setText("答题名单");
        }
        // Built as a map with the keys table1 (main rows) and table2 (the unanswered row).
        Single.create(new SingleOnSubscribe<Map<String, List<TableDataModel>>>() {
            @Override
            public void subscribe(SingleEmitter<Map<String, List<TableDataModel>>> emitter) {
                try {
                    Map<String, List<TableDataModel>> result = new HashMap<>();
                    List<TableDataModel> list1 = new ArrayList<>();
                    List<TableDataModel> list2 = new ArrayList<>();
                    // Single choice: one row per option with an exact match, plus an unanswered
                    // row keyed "Q" that counts empty answers.
                    if (questionType == TeachingWebOneQuestionActivity.QType.DANXUAN) {
                        for (int index = 0; index < currentQuestion.getStuAnswers().size(); index++) {
                            // answerString is false here, so buildAnswerRow compares the whole
                            // answer; multi-letter answers then fall into the "Q" row.
                            TableDataModel tableModel = buildAnswerRow(false, false, currentQuestion.getStuAnswers().get(index), currentQuestion.getStuAnswers().get(index));
                            list1.add(tableModel);
                        }
                        // The "Q" row uses the substring rule: it collects empty, answered rows.
                        TableDataModel tableModel = buildAnswerRow(false, true, "未作答", "Q");
                        list1.add(tableModel);
                        // The table2 row collects right == 2, the rows marked unanswered.
                        list2.add(buildAnswerRow(true, true, "未作答", "2"));
                    } else if (questionType == TeachingWebOneQuestionActivity.QType.DUOXUAN) {
                        for (int index = 0; index < currentQuestion.getStuAnswers().size(); index++) {
                            TableDataModel tableModel = buildAnswerRow(false, true, currentQuestion.getStuAnswers().get(index), currentQuestion.getStuAnswers().get(index));
                            list1.add(tableModel);
                        }
                        TableDataModel tableModel = buildAnswerRow(false, true, "未作答", "Q");
                        list1.add(tableModel);
                        list2.add(buildAnswerRow(true, true, "未作答", "2"));
                    } else if (questionType == TeachingWebOneQuestionActivity.QType.PADUAN) { //判断
                        // With a correct answer of true, the correct row matches Y, 1 or true; for
                        // example the answer "A" is normalised to Y and lands in the correct row.
                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                            TableDataModel tableModel = buildAnswerRow(false, false, "答对", "Y,1,true");
                            list1.add(tableModel);
                            TableDataModel tableModel1 = buildAnswerRow(false, false, "答错", "N,0,false");
                            list1.add(tableModel1);
                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                            // With a correct answer of false, the row keys are swapped, so the
                            // correct row matches the false spellings.
                            TableDataModel tableModel = buildAnswerRow(false, false, "答对", "N,0,false"); //答案是否
                            list1.add(tableModel);
                            TableDataModel tableModel1 = buildAnswerRow(false, false, "答错", "Y,1,true");
                            list1.add(tableModel1);
                        }
                        // The three-key true/false branch in buildAnswerRow is reached only
                        // through these keys.
                        list2.add(buildAnswerRow(true, false, "未作答", "2"));
                    } else { //主观题
                        // isMarked is set if any row of this question has right 5, which the
                        // tables title as not yet marked; isChecked is set for right 4, titled as
                        // reviewed.
                        boolean isMarked = false;
                        boolean isChecked = false;

                        for (AnswerDbModel model : answerModels) {
                            if (model.getUuid().equals(currentQuestion.getUuid()) && model.getRight() == 5) {
                                isMarked = true;
                                break;
                            }
                        }

                        for (AnswerDbModel model : answerModels) {
                            if (model.getUuid().equals(currentQuestion.getUuid()) && model.getRight() == 4) {
                                isChecked = true;
                                break;
                            }
                        }

                        // Score mode lists every score from full marks down to 0 in steps of 0.5.
                        if (isScoreMode()) { //得分模式
                            // Other usage types get only the score rows; lastUsageType 1 also adds
                            // the not-marked and reviewed rows when such rows exist.
                            if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) != 1) {
                                double score = 0;
                                // An empty full score gives the single row "0.0分".
                                if (!TextUtils.isEmpty(currentQuestion.getScore())) {
                                    score = Double.parseDouble(currentQuestion.getScore());
                                }
                                // For a full score of 3 this adds rows titled 3.0, 2.5, 2.0, 1.5,
                                // 1.0, 0.5 and 0.0, seven in total. A full score that is not a
                                // multiple of 0.5, such as 2.2, never reaches exactly 0.
                                while (score >= 0) {
                                    TableDataModel model = buildScoreRow(score + "分", score + "", true);
                                    list1.add(model);
                                    score = score - 0.5;
                                }
                            } else {
                                double score = 0;
                                if (!TextUtils.isEmpty(currentQuestion.getScore())) {
                                    score = Double.parseDouble(currentQuestion.getScore());
                                }

                                while (score >= 0) {
                                    TableDataModel model = buildScoreRow(score + "分", score + "", true);
                                    list1.add(model);
                                    score = score - 0.5;
                                }

                                // Added only when a row with that state exists, so the table
                                // carries no empty status rows.
                                if (isMarked) {
                                    TableDataModel unfinish = buildScoreRow("未批阅", "5", true);
                                    list1.add(unfinish);
                                }

                                if (isChecked) {
                                    TableDataModel checked = buildScoreRow("已阅", "4", true);
                                    list1.add(checked);
                                }
                            }
                        } else { //打勾模式
                            // Tick mode: rows for correct (right 1) and wrong (right 0), plus the
                            // same optional status rows under lastUsageType 1.
                            if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) != 1) {
                                TableDataModel right = buildScoreRow("正确", "1", false);
                                list1.add(right);

                                TableDataModel error = buildScoreRow("错误", "0", false);
                                list1.add(error);
                            } else {
                                TableDataModel right = buildScoreRow("正确", "1", false);
                                list1.add(right);

                                TableDataModel error = buildScoreRow("错误", "0", false);
                                list1.add(error);

                                if (isMarked) {
                                    TableDataModel unfinish = buildScoreRow("未批阅", "5", false);
                                    list1.add(unfinish);
                                }

                                if (isChecked) {
                                    TableDataModel checkedError = buildScoreRow("已阅", "4", false);
                                    list1.add(checkedError);
                                }


                            }
                        }

                    }
                    // table2 stays empty for subjective questions.
                    result.put("table1", list1);
                    result.put("table2", list2);

                    emitter.onSuccess(result);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<Map<String, List<TableDataModel>>, Map<String, List<TableDataModel>>>() {
            @Override
            public Map<String, List<TableDataModel>> apply(@NonNull Map<String, List<TableDataModel>> result) {
                // In score mode, subjective rows whose count is "0" are removed unless titled
                // "未参与". For example rows 3.0 (2 students), 2.5 (0) and 2.0 (1) keep only 3.0 and
                // 2.0.
                if ((questionType == TeachingWebOneQuestionActivity.QType.ZHUGUAN) && isScoreMode()) {
                    List<TableDataModel> modeList1 = result.get("table1");
                    for (int index = 0; index < modeList1.size(); index++) {
                        // The number is compared as text, so only the exact string "0" is removed.
                        if (!modeList1.get(index).getTitle().equals("未参与") && modeList1.get(index).getNumber().equals("0")) {
                            modeList1.remove(index);
                            // Steps back after a removal, so the element that moved into this
                            // index is still checked.
                            index--;
                        }
                    }
                    List<TableDataModel> list2 = result.get("table2");
                    for (int index = 0; index < list2.size(); index++) {
                        if (!list2.get(index).getTitle().equals("未参与") && list2.get(index).getNumber().equals("0")) {
                            list2.remove(index);
                            index--;
                        }
                    }
                    result.put("table1", modeList1);
                    result.put("table2", list2);
                }
                return result;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Map<String, List<TableDataModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                // A failure, such as an unparseable score, only prints and hides the loading view,
                // and the previous table stays on screen.
                ThrowableExtension.printStackTrace(e);
                hideLoading();
            }

            @Override
            public void onSuccess(Map<String, List<TableDataModel>> s) {
                handleMap(s);
            }

            // Only table1 is shown in the main table.
            private void handleMap(Map<String, List<TableDataModel>> map) {
                List<TableDataModel> modeList1 = map.get("table1");
                List<TableDataModel> list2 = map.get("table2");
                // Creates a new adapter each time, so the table reflects the rows just built.
                setupTable(modeList1, list2); //绑定表格
                hideLoading();
            }
        });

    }

    /**
     * Collapses each run of equal characters to one character and returns "" for null. Trace for
     * "AABBA": A is kept, the second A is skipped, B is kept, the next B is skipped, and the last
     * A differs from B and is kept, giving "ABA".
     */
    public String dedupeConsecutive(String input) {
        if (input == null) {
            return "";
        }

        StringBuffer result = new StringBuffer();
        char lastChar = 0;  // 记住上一个不同的字符
        int length = input.length();

        for (int i = 0; i < length; i++) {
            char currentChar = input.charAt(i);

            // 只有当前字符与上一个不同才保留
            if (i == 0 || currentChar != lastChar) {
                result.append(currentChar);
                lastChar = currentChar;
            } else {
                // 跳过接下来的重复字符
                while (i < length && input.charAt(i) == lastChar) {
                    // Moves past the whole run before control returns to the for loop.
                    i++;
                }
                i--;  // 调整索引，因为for循环也会自增
            }
        }

        return result.toString();
    }

    /**
     * Builds one subjective-table row: it counts the rows of the current question whose state or
     * score matches number, and collects the students' names. With no answers, only the title is
     * set, so rate, number and names stay unset.
     */
    private TableDataModel buildScoreRow(String title, String number, boolean score) {
        TableDataModel tableModel = new TableDataModel();
        tableModel.setTitle(title);

        // Empty answers leave the model with just its title.
        if (answerModels == null || answerModels.isEmpty()) {

        } else {
            double actualValue;
            List<String> tempNames = new ArrayList<>();
            int counter = 0;
            // Only rows of the current question are considered.
            for (int j = 0; j < answerModels.size(); j++) {
                if (answerModels.get(j).getUuid().equals(currentQuestion.getUuid())) { //相同题目
                    // Score mode: rows with right 4 go only to the "4" row, right 5 only to the
                    // "5" row, and the rest are matched by score.
                    if (score) { //得分模式
                        // Status rows are checked before the score, so reviewed or not-marked
                        // students are never also counted under a score.
                        if (answerModels.get(j).getRight() == 4) { //已阅
                            if (number.equals("4")) {

                                tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                counter++;
                            }
                        } else if (answerModels.get(j).getRight() == 5) { //未批阅
                            if (number.equals("5")) {
                                tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                counter++;
                            }
                        } else { //分数

                            // Unanswered rows (right 2) are not placed under any score.
                            if (answerModels.get(j).getRight() != 2) {
                                actualValue = 0.0;
                                // An empty score counts as 0.0, so such students appear in the
                                // "0.0分" row.
                                if (!TextUtils.isEmpty(answerModels.get(j).getScore())) {
                                    actualValue = Double.parseDouble(answerModels.get(j).getScore());
                                }


                                // Compared as numbers, so a row key "2.5" matches a score stored
                                // as "2.5" or as "2.50".
                                if (!number.equals("4")) {
                                    // The key "5" never reaches this point with a right-5 row, but
                                    // it can match a student scored exactly 5.
                                    if (actualValue == Double.parseDouble(number)) {
                                        tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                        counter++;
                                    }
                                }

                            }
                        }
                    } else { //打勾模式

                        // Tick mode compares right 0, 1, 4 and 5 with the key text; other right
                        // values, such as 2, are not counted in any row.
                        if (answerModels.get(j).getRight() == 0) {
                            if (number.equals("0")) {
                                tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                counter++;
                            }

                        } else if (answerModels.get(j).getRight() == 1) {
                            if (number.equals("1")) {
                                tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                counter++;
                            }
                        } else if (answerModels.get(j).getRight() == 4) { //已阅
                            if (number.equals("4")) {
                                tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                counter++;
                            }
                        } else if (answerModels.get(j).getRight() == 5) { //未批阅

                            if (number.equals("5")) {
                                tempNames.add(getStudentName(answerModels.get(j).getStudent_id()));
                                counter++;
                            }
                        }

                    }
                }
            }

            // Percent is based on attendCount, not on the roster: 3 matches of 12 attending
            // students give the value Utils.formatPercent returns for 3 and 12.
            tableModel.setRate(Utils.formatPercent(counter, attendCount));
            tableModel.setNumber(counter + "");
            tableModel.setNames(tempNames);
        }


        return tableModel;
    }

    /**
     * Builds one row of the choice or true/false table. uncommit collects rows marked unanswered.
     * answerString counts answers that contain the key. Otherwise keys without commas are
     * single-choice options and keys with three comma-separated parts are true/false groups. Any
     * exception is printed, and the partly filled row is returned.
     */
    private TableDataModel buildAnswerRow(boolean uncommit, boolean answerString, String title, String number) {
        TableDataModel tableModel = new TableDataModel();
        tableModel.setTitle(title);
        boolean add;
        try {
            // With no answer rows, the unanswered row lists the whole roster at 100%, and every
            // other row shows 0 and 0%.
            if (answerModels == null || answerModels.isEmpty()) {
                if (uncommit) {
                    List<String> name = new ArrayList<>();
                    for (int m = 0; m < students.size(); m++) {
                        name.add(students.get(m).getName());
                    }
                    tableModel.setRate("100%");
                    tableModel.setNumber(students.size() + "");
                    tableModel.setNames(name);
                } else {
                    tableModel.setRate("0%");
                    tableModel.setNumber("0");
                    tableModel.setNames(null);
                }

            } else {
                // names and counter grow together, so Number always equals the size of the name
                // list.
                int counter = 0;
                List<String> names = new ArrayList<>();
                for (int j = 0; j < answerModels.size(); j++) {
                    if (answerModels.get(j).getUuid().equals(currentQuestion.getUuid())) { //同一个题目
                        add = false;
                        // Commas are removed, so "A,C" is compared as "AC".
                        String answer = answerModels.get(j).getStu_answer().replace(",", "");
                        // The unanswered row uses only the right flag; the answer text is ignored.
                        if (uncommit) {
                            if (answerModels.get(j).getRight() == 2) {
                                add = true;
                            } else {
                                add = false;
                            }
                        } else {
                            // Substring rule: "AC".contains("A") counts the student under A. An
                            // empty answer counts only under the key "Q".
                            if (answerString) {

                                // Rows marked unanswered are excluded from every substring match.
                                if (answerModels.get(j).getRight() != 2) {
                                    if (TextUtils.isEmpty(answer)) {
                                        if (number.equals("Q")) {
                                            add = true;
                                        }
                                    } else {
                                        if (answer.contains(number)) {
                                            add = true;
                                        }
                                    }
                                }


                            } else {

                                // Subjective score mode compares scores as numbers, with an empty
                                // score taken as 0. Note that the key has to parse as a number
                                // here.
                                if (isScoreMode() && questionType == TeachingWebOneQuestionActivity.QType.ZHUGUAN) { //得分模式
                                    //得分表
                                    double score = 0;
                                    if (!TextUtils.isEmpty(answerModels.get(j).getScore())) {
                                        score = Double.parseDouble(answerModels.get(j).getScore());
                                    }
                                    // Keys that are not numbers throw NumberFormatException, which
                                    // the outer catch stops.
                                    if (score == Double.parseDouble(number)) {
                                        add = true;
                                    }
                                } else {
                                    // A non-empty answer on a row not marked unanswered is matched
                                    // against single or three-part keys.
                                    if (!TextUtils.isEmpty(answer)) {
                                        if (answerModels.get(j).getRight() != 2) {
                                            // Row keys like "Y,1,true" split into three parts;
                                            // option keys like "A" give one part.
                                            String[] str = number.split(",");
                                            // Single-option keys: an answer longer than one letter
                                            // counts only under "Q", which puts multi-letter
                                            // answers into the unanswered row of a single-choice
                                            // table.
                                            if (str.length == 1) { //选择

                                                if (answer.length() > 1) { //多选
                                                    if (number.equals("Q")) {
                                                        add = true;
                                                    }
                                                } else {
                                                    // Both sides of this check count an exact one-letter
                                                    // match, whether or not the letter is among
                                                    // optionLetters.
                                                    if (optionLetters.contains(answer)) { //选项中存在
                                                        if (number.equals(answer)) { //选中该选项
                                                            add = true;
                                                        }
                                                    } else { //选项中不存在
                                                        if (number.equals(answer)) { //选中该选项
                                                            add = true;
                                                        }
                                                    }
                                                }

                                            } else if (str.length == 3) { //判断
                                                // '#' is removed before the true/false
                                                // normalisation.
                                                answer = answer.replace("#", "");
                                                // A numeric subjective answer, such as "3" or "2.5",
                                                // is treated as N.
                                                if (questionType == TeachingWebOneQuestionActivity.QType.ZHUGUAN) {
                                                    if (isNumberText(answer)) {
                                                        answer = "N";
                                                    }
                                                }

                                                // Answers are reduced to Y or N. With a true correct
                                                // answer, A, Y, true and 1 become Y and anything
                                                // else becomes N; with a false correct answer, B, N,
                                                // false and 0 become N and anything else becomes Y.
                                                // For example, correct "0" with answer "X" gives Y,
                                                // counted in the wrong row.
                                                if (questionType == TeachingWebOneQuestionActivity.QType.PADUAN) { //是判断
                                                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                                        if (answer.equals("A") || answer.equals("Y") || answer.equals("true") || answer.equals("1")) {
                                                            answer = "Y"; //答案正确
                                                        } else if (answer.equals("B") || answer.equals("N") || answer.equals("false") || answer.equals("0")) {
                                                            answer = "N";
                                                        } else {
                                                            answer = "N"; //默认错误
                                                        }
                                                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                                        if (answer.equals("B") || answer.equals("N") || answer.equals("false") || answer.equals("0")) {
                                                            answer = "N"; //答案正确
                                                        } else if (answer.equals("A") || answer.equals("Y") || answer.equals("true") || answer.equals("1")) {
                                                            answer = "Y";
                                                        } else {
                                                            answer = "Y";
                                                        }
                                                    }
                                                }

                                                // The normalised answer has to equal one of the
                                                // three spellings, so Y matches "Y,1,true" but not
                                                // "N,0,false".
                                                if (str[0].equals(answer) || str[1].equals(answer) || str[2].equals(answer)) {
                                                    add = true;
                                                }
                                            }

                                        }
                                    } else {
                                        // An empty answer on a row not marked unanswered counts by
                                        // these rules instead of by its text.
                                        if (answerModels.get(j).getRight() != 2) {
                                            String[] s = number.split(",");
                                            if (s.length == 1) { //选择
                                                // For single choice, empty answers go to the "Q"
                                                // row.
                                                if (questionType == TeachingWebOneQuestionActivity.QType.DANXUAN) {
                                                    if (number.equals("Q")) {
                                                        add = true;
                                                    }
                                                } else {
                                                    // For other kinds, the empty string counts only
                                                    // under a key equal to the empty string, and
                                                    // otherwise goes to "Q".
                                                    if (optionLetters.contains(answer)) { //选项中存在
                                                        if (number.equals(answer)) { //选中该选项
                                                            add = true;
                                                        }
                                                    } else { //选项中不存在
                                                        if (number.equals("Q")) {
                                                            add = true;
                                                        }
                                                    }
                                                }

                                            } else if (s.length == 3) { //判断
                                                // An empty true/false answer is placed on the side
                                                // opposite the correct answer: a correct answer of
                                                // true gives N, and the student lands in the row
                                                // whose keys include N.
                                                if (questionType == TeachingWebOneQuestionActivity.QType.PADUAN) {
                                                    String str = "";
                                                    // A correct answer outside both groups leaves str
                                                    // empty, and no row matches.
                                                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                                        str = "N";
                                                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                                        str = "Y";
                                                    }
                                                    // Matches when any of the three keys equals the
                                                    // derived letter.
                                                    if (s[0].equals(str) || s[1].equals(str) || s[2].equals(str)) {
                                                        add = true;
                                                    }
                                                } else {
                                                    // For other kinds, the middle key ("1" or "0") is
                                                    // compared with the right flag as text.
                                                    if (s[1].equals(answerModels.get(j).getRight().toString())) {
                                                        add = true;
                                                    }
                                                }


                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // Each matching row adds the student's name as found in the roster;
                        // unknown ids add "".
                        if (add) {
                            names.add(getStudentName(answerModels.get(j).getStudent_id()));
                            counter++;
                        }
                    }

                }

                // Rate is relative to the attending students, like buildScoreRow.
                tableModel.setRate(Utils.formatPercent(counter, attendCount));
                tableModel.setNumber(counter + "");
                tableModel.setNames(names);
            }

        } catch (Exception e) {
            // The exception is only printed, so the caller may receive a row whose number and
            // names are unset.
            ThrowableExtension.printStackTrace(e);
        }
        return tableModel;
    }

    /**
     * True for integer text, or for text that parses as a double and contains a dot: "3" and "2.5"
     * are true, "abc" is false, and "1e3" is false because parseInt rejects it and it has no dot.
     */
    public static boolean isNumberText(String str) {
        return (isIntegerText(str)) || isDecimalText(str);
    }

    /**
     * Uses Integer.parseInt, so values outside the int range and null are false.
     */
    public static boolean isIntegerText(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException localNumberFormatException) {
        }
        return false;
    }

    /**
     * Double.parseDouble rejects null with a NullPointerException, which is not caught here, so
     * null input throws.
     */
    public static boolean isDecimalText(String str) {
        try {

            Double.parseDouble(str);
            // Requiring a dot keeps forms like "1e3" or "Infinity" out, even though parseDouble
            // accepts them.
            if (str.contains(".")) {
                return true;
            }
            return false;
        } catch (NumberFormatException localNumberFormatException) {
        }
        return false;
    }

    /**
     * 绑定表格
     *
     * @param modeList1
     * @param list2
     */
    private void setupTable(List<TableDataModel> modeList1, List<TableDataModel> list2) {
        // Child views are dropped before the new adapter is set when an adapter already exists.
        if (tableRecyclerView.getAdapter() != null) {
            tableRecyclerView.removeAllViews();
        }

        // The auto-measure layout manager lets the list size itself to all rows inside the
        // scrolling page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        tableRecyclerView.setLayoutManager(layoutManager);
        // A new TableAdapter each time; row 0 is its header.
        tableAdapter = new TableAdapter(modeList1);
        tableRecyclerView.setAdapter(tableAdapter);
    }

    /**
     * 更新均分
     */
    private void updateAverageScore() {
        // Averages the parsed scores of the current question's answered rows that have a non-empty
        // score. For example scores 3, 2 and 1.5 give 6.5 / 3, about 2.1667, before
        // Utils.truncateTwoDecimals.
        double score = 0;
        int counter = 0;

        if (answerModels == null || answerModels.size() == 0) {

        } else {
            for (int i = 0; i < answerModels.size(); i++) {
                // Unanswered rows and rows with empty scores count toward neither sum nor divisor.
                if (answerModels.get(i).getRight() != 2) {
                    if (!TextUtils.isEmpty(answerModels.get(i).getScore())) {
                        if (currentQuestion.getUuid().equals(answerModels.get(i).getUuid())) {
                            score += Double.parseDouble(answerModels.get(i).getScore());
                            counter++;
                        }
                    }
                }
            }
        }
        // An all-zero sum shows 0 even when there were scored students.
        if (score == 0 || counter == 0) {
            score = 0;
        } else {
            score = score / counter;
        }
        // Output is the text "均分：" followed by the truncated value and "分".
        averageText.setText("均分：" + Utils.truncateTwoDecimals(score) + "分");
    }

    /**
     * 刷新答案
     */
    private void refreshAnswerView() {
        // Loads the roster on an io thread, then decides on the main thread which panels are
        // visible and starts the builders for chart, tables and pictures, always ending with the
        // question switcher and the HTML.
        showLoading();
        // The chain is bound to DESTROY; results arriving after the page closes are dropped.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Reads the roster of the current period from the local database into
                    // students.
                    loadStudents();
                    // An empty or missing roster is treated as an error, and the observer then
                    // only hides the loading view.
                    if (students != null && students.size() != 0) {
                        emitter.onSuccess("success");
                    } else {
                        // The message means the student list could not be read; it is printed but
                        // not shown to the user.
                        emitter.onError(new Exception("无法获取学生名单"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                // On failure no panel is changed, so the page keeps the previous question's state.
                hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            // Visibility depends on whether answers exist, on the question kind, on lastUsageType
            // 2 and on whether the question has a rate.
            public void handleResult(String result) {
                // Shows or hides the rate box, and sets its label to score rate or accuracy.
                updateRateView(); //更新统计率
                commitTitleText.setText("已提交：");
                uncommitTitleText.setText("未提交：");
                // The unanswered list is hidden on each refresh; the tabs show it again when
                // clicked.
                uncommitLayout.setVisibility(View.GONE);
                // With no answers at all, only the picture grid path runs, and loadTables is
                // skipped.
                if (answerModels == null || answerModels.size() == 0) { //没有答案
                    chartBoxLayout.setVisibility(View.GONE);
                    tableLayout.setVisibility(View.GONE);
                    averageText.setVisibility(View.GONE);//均分
                    studentNameLayout.setVisibility(View.GONE);
                    loadPictureList();
                } else { //显示其他
                    // Choice and true/false questions show the chart and the table, but hide both
                    // for lastUsageType 2 when the question has no rate.
                    if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) { //选择或判断
                        chartBoxLayout.setVisibility(View.VISIBLE);
                        averageText.setVisibility(View.GONE);
                        studentNameLayout.setVisibility(View.GONE);
                        tableLayout.setVisibility(View.VISIBLE);
                        // The chart is started before the check below and may be built even if its
                        // box is then hidden.
                        refreshChartAsync();
                        // For lastUsageType 2 an empty rate hides the statistics that were just
                        // shown.
                        if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) == 2
                                && TextUtils.isEmpty(currentQuestion.getRate())) {
                            chartBoxLayout.setVisibility(View.GONE);
                            averageText.setVisibility(View.GONE);
                            studentNameLayout.setVisibility(View.GONE);
                            tableLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // Subjective questions under lastUsageType 2: nothing without a rate;
                        // otherwise the average in score mode, or the chart in tick mode, plus the
                        // table.
                        if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                            if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                chartBoxLayout.setVisibility(View.GONE);
                                averageText.setVisibility(View.GONE);//均分
                                tableLayout.setVisibility(View.GONE);
                            } else {

                                // Score mode shows the average instead of the chart.
                                if (isScoreMode()) { //得分模式
                                    averageText.setVisibility(View.VISIBLE); //均分
                                    updateAverageScore();

                                    chartBoxLayout.setVisibility(View.GONE);
                                } else {
                                    chartBoxLayout.setVisibility(View.VISIBLE);
                                    refreshChartAsync();
                                    averageText.setVisibility(View.GONE);
                                }

                                tableLayout.setVisibility(View.VISIBLE);

                            }
                        } else {
                            // Other usage types without a rate show only the picture grid.
                            if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                chartBoxLayout.setVisibility(View.GONE);
                                averageText.setVisibility(View.GONE);//均分
                                tableLayout.setVisibility(View.GONE);
                                studentNameLayout.setVisibility(View.VISIBLE);
                                loadPictureList();
                            } else {
                                chartBoxLayout.setVisibility(View.GONE);
                                if (isScoreMode()) {
                                    averageText.setVisibility(View.VISIBLE); //均分
                                    updateAverageScore();
                                } else {
                                    averageText.setVisibility(View.GONE); //均分
                                }

                                tableLayout.setVisibility(View.VISIBLE);
                                studentNameLayout.setVisibility(View.VISIBLE);
                                // For usage types other than 2, the commit labels change to the
                                // marked and unmarked wording.
                                if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) != 2) {
                                    commitTitleText.setText("已批改：");
                                    uncommitTitleText.setText("未批改：");
                                }
                                loadPictureList();
                            }
                        }

                    }
                    // Runs for every case that has answers, including the ones whose table is
                    // hidden.
                    loadTables();
                }
                // Runs even when no answers exist, so the switcher is always shown after a
                // refresh.
                refreshQuestionSwitch();
                // Rebuilds the stem and analysis HTML and the bottom buttons for the current
                // question.
                refreshChart();

                // lastUsageType 2 always hides the student name area, whatever the branches above
                // set.
                if (SharePrefUtil.getInt(TeachingWebOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                    studentNameLayout.setVisibility(View.GONE);
                }

                hideLoading();
            }
        });
    }

    /**
     * 加载未提交列表
     */
    private void loadUncommittedTable() {
        // Counts the current question's rows with no picture path as unanswered; choice rows also
        // have an empty path, so they count too. Note that subscribeOn still moves the work to io,
        // although it is placed after observeOn.
        Single.create(new SingleOnSubscribe<List<TableDataModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<TableDataModel>> emitter) {
                try {
                    TableDataModel tableModel = new TableDataModel();
                    tableModel.setTitle("未作答");

                    List<TableDataModel> newList = new ArrayList<>();

                    List<String> uncommitNames = new ArrayList<>();
                    int counter = 0;
                    // This is a path test, not a right flag test: a subjective answer with no
                    // picture counts, even with a score.
                    for (int i = 0; i < answerModels.size(); i++) {
                        if (answerModels.get(i).getUuid().equals(currentQuestion.getUuid())) {
                            // Rows are read without a roster check; getStudentName gives "" for
                            // unknown ids.
                            if (TextUtils.isEmpty(answerModels.get(i).getPath())) {
                                uncommitNames.add(getStudentName(answerModels.get(i).getStudent_id()));
                                counter++;
                            }
                        }
                    }

                    // Percent relative to attending students, for example 4 of 20.
                    tableModel.setRate(Utils.formatPercent(counter, attendCount));
                    tableModel.setNumber(counter + "");
                    tableModel.setNames(uncommitNames);

                    newList.add(tableModel);
                    emitter.onSuccess(newList);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<TableDataModel>>() {
            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                // The grid is refreshed even on failure, so the result count still updates.
                refreshStudentGrid();
                showToast("获取数据失败");
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<TableDataModel> s) {
                handleList(s);
            }

            private void handleList(List<TableDataModel> list) {
                // The adapter and its layout manager are created once; later calls only swap rows.
                if (uncommitAdapter == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TeachingWebOneQuestionActivity.this, RecyclerView.VERTICAL, false);
                    layoutManager.setAutoMeasureEnabled(true);
                    uncommitRecyclerView.setLayoutManager(layoutManager);
                    uncommitAdapter = new TableAdapter(list);
                    uncommitRecyclerView.setAdapter(uncommitAdapter);
                } else {
                    // setRows also triggers notifyDataSetChanged.
                    uncommitAdapter.setRows(list);
                }
                // Always ends by refreshing the picture grid.
                refreshStudentGrid(); //刷新学生图片
            }
        });
    }

    /**
     * 加载图片列表
     */
    private void loadPictureList() {
        // Builds studentPictures in roster order, then loads the unanswered table, which in turn
        // refreshes the grid. Both success and failure continue to loadUncommittedTable.
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // A new list replaces the previous one; the grid adapter reads the field on
                    // each bind, so it sees the new list after notify.
                    studentPictures = new ArrayList<>();
                    // Roster order decides the grid order; students without a picture row get no
                    // cell.
                    for (int i = 0; i < students.size(); i++) {
                        for (AnswerDbModel model : answerModels) {
                            // Rows are matched by student id only, not by question uuid, and the
                            // first row with a path is used.
                            if (model.getStudent_id().equals(students.get(i).getStudent_id())) {
                                // Only rows with a non-empty path make a cell; choice rows have
                                // empty paths and are skipped.
                                if (!TextUtils.isEmpty(model.getPath())) {
                                    ZhuGuanPictureModel pictureModel = new ZhuGuanPictureModel();
                                    pictureModel.setName(students.get(i).getName());
                                    if (!TextUtils.isEmpty(model.getPath())) {
                                        // A path with commas gives one entry per piece, for
                                        // example "P1,P2" gives two paths and size 2; a path
                                        // without commas gives size 1.
                                        if (model.getPath().contains(",")) {
                                            String[] strings = model.getPath().split(",");
                                            pictureModel.setSize(strings.length);
                                            ArrayList<String> paths = new ArrayList<String>();  //保存路径
                                            for (String string : strings) {
                                                paths.add(string);
                                            }
                                            pictureModel.setPaths(paths);
                                        } else {
                                            pictureModel.setSize(1);
                                            ArrayList<String> paths = new ArrayList<String>();
                                            paths.add(model.getPath());
                                            pictureModel.setPaths(paths);
                                        }
                                    }
                                    // The cell stores the roster kid as its student id;
                                    // openStudentAnswer passes it on as "kid".
                                    pictureModel.setStudent_id(students.get(i).getKid());
                                    studentPictures.add(pictureModel);
                                    // Stops at the first match, so each student gets at most one
                                    // cell.
                                    break;
                                }
                            }
                        }
                    }

                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onError(Throwable e) {
                hideLoading();
                ThrowableExtension.printStackTrace(e);
                loadUncommittedTable();

                showToast("获取数据失败");
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            public void handleResult(String result) {
                loadUncommittedTable();
            }
        });

    }

    /**
     * 刷新学生
     */
    private void refreshStudentGrid() {
        // Created once; later calls only notify, and the adapter reads studentPictures when it
        // binds.
        if (studentAdapter == null) {
            studentAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder viewHolder, int position) {
                    // Each cell shows the name, the first picture and the picture count.
                    SimpleDraweeView draweeView = (SimpleDraweeView) viewHolder.getView(R.id.image_student);
                    TextView studentNameText = (TextView) viewHolder.getView(R.id.tv_name);
                    studentNameText.setText(studentPictures.get(position).getName());
                    TextView pictureCountText = (TextView) viewHolder.getView(R.id.tv_number);
                    // Cells without paths show only the name, with no image and no count.
                    if (studentPictures.get(position).getPaths() != null && studentPictures.get(position).getPaths().size() > 0) {
                        CommUtils.loadImage(draweeView, studentPictures.get(position).getPaths().get(0));
                        pictureCountText.setText(studentPictures.get(position).getSize() + "张");
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_one_question_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // showLoading comes first and openStudentAnswer hides it after launching; an
                // exception also hides it.
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        showLoading();
                        openStudentAnswer(position);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                    }
                    // The whole grid is redrawn after each click.
                    notifyDataSetChanged();
                }

                @Override
                public int getItemCount() {
                    return studentPictures.size();
                }
            };

            // Four columns; the grid scrolls vertically only while its flag allows.
            ScrollGridLayoutManager layoutManager = new ScrollGridLayoutManager(this, 4);

            studentRecyclerView.setHasFixedSize(true);
            studentRecyclerView.setNestedScrollingEnabled(false);
            studentRecyclerView.setLayoutManager(layoutManager);
            // Four columns with spacing 25, and the outer edges are not included.
            studentRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 25, false));
            studentRecyclerView.setAdapter(studentAdapter);
        } else {
            studentAdapter.notifyDataSetChanged();
        }
        // For example 18 picture cells and 40 roster students show "答题结果(18/40)".
        resultText.setText("答题结果(" + studentPictures.size() + "/" + students.size() + ")");
        hideLoading();
    }

    /**
     * 打开学生信息
     *
     * @param position
     */
    private void openStudentAnswer(int position) {
        //打开学生答案列表
        Bundle bundle = new Bundle();
        // The cell's paths go in a Bundle under "images", which is passed as the "list" extra.
        bundle.putStringArrayList("images", studentPictures.get(position).getPaths());
        // Sends the student kid and name with the picture bundle to the picture viewer.
        launch(createIntent(TeachingStudentAnswerPictureActivity.class).
                putExtra("kid", "" + studentPictures.get(position).getStudent_id()).
                putExtra("name", studentPictures.get(position).getName()).putExtra("list", bundle));

        //结束加载示意动画
        hideLoading();
    }

    /**
     * 刷新切题
     */
    private void refreshQuestionSwitch() {
        //全局读取
        questionTypeModels = AnalysisIntentDataUtil.getInstance().getQuestionTypes();
        // Stays 0 when the current uuid is not found or the list is empty.
        int currentIndex = 0;
        if (questionTypeModels == null || questionTypeModels.size() == 0) {

        } else {
            // Every entry is reset and only the one with currentQuestion's uuid is marked, so
            // exactly one item is highlighted when the uuid matches.
            for (int index = 0; index < questionTypeModels.size(); index++) {
                questionTypeModels.get(index).setCurrent(false);
                if (questionTypeModels.get(index).getUuid().equals(currentQuestion.getUuid())) {
                    questionTypeModels.get(index).setCurrent(true);
                    currentIndex = index;
                }
            }
        }
        // The index is used for scrolling only when the adapter is first created.
        setupQuestionSwitcher(currentIndex);
    }

    private void setupQuestionSwitcher(int index) {
        //显示切题
        questionSwitchRecycler.setVisibility(View.VISIBLE);
        // On later refreshes the existing adapter is only notified and the list is not scrolled.
        if (questionSwitchRecycler.getAdapter() != null) {
            questionSwitchRecycler.getAdapter().notifyDataSetChanged();
        } else {
            questionSwitchRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // The adapter reads questionTypeModels at bind time, so it reflects the marks set
            // above.
            questionSwitchRecycler.setAdapter(new BaseAdapter() {
                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_switch_question;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return questionTypeModels.size();
                }

                @Override
                public void convert(BaseViewHolder viewHolder, int position) {
                    TextView numberText = (TextView) viewHolder.getView(R.id.item_switch_number);
                    RelativeLayout rootView = (RelativeLayout) viewHolder.getView(R.id.item_index_left_root);
                    // The current item gets primary-colour text and a blue border; the others get
                    // grey text and no background.
                    if (questionTypeModels.get(position).isCurrent()) {
                        numberText.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        rootView.setBackground(blueBorderDrawable()); //绘制边框
                    } else {
                        numberText.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color._e5e5e5));
                        rootView.setBackgroundDrawable(null);

                    }
                    numberText.setText("" + questionTypeModels.get(position).getsNumber());
                }

                @Override
                public void onItemClick(View v, int position) {
                    // Clicking the item already selected does nothing.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        for (int index = 0; index < questionTypeModels.size(); index++) {
                            questionTypeModels.get(index).setCurrent(false);
                        }
                        questionTypeModels.get(position).setCurrent(true);
                        // The new current question is the shared model at that position;
                        // everything below depends on it.
                        currentQuestion = questionTypeModels.get(position);

                        // Has to run before setupTopMenu and refreshAnswerView, which both read
                        // questionType.
                        resolveQuestionType(); //会影响题目类型使用
                        if (!tableModels.isEmpty()) {
                            tableModels.clear();
                        }
                        // Rebuilds the tabs for the new question; answers are not fetched again,
                        // since answerModels covers all questions.
                        setupTopMenu(); //切题重新计算
                        refreshAnswerView(); //重新刷新显示
                        //重置已提交和未提交状态
                        commitTabText.setBackground(tabBorderDrawable());
                        commitTabText.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        uncommitTabText.setBackground(grayBorderDrawable());
                        uncommitTabText.setTextColor(Color.parseColor("#333333"));
                        uncommitRecyclerView.setVisibility(View.GONE);
                        uncommitLayout.setVisibility(View.GONE);
                        // The new current marks are drawn.
                        notifyDataSetChanged();
                        // A previous projection is stopped before the cached captures are
                        // discarded.
                        if (!TextUtils.isEmpty(currentImagePath)) {
                            sendStopNotice();
                        }
                        // Clears every capture and shown flag, so the next projection of each kind
                        // captures fresh content for the new question.
                        titleImagePath = "";
                        titleShown = false;
                        parseImagePath = "";
                        parseShown = false;
                        statisticsImagePath = "";
                        statisticsShown = false;
                        resultImagePath = "";
                        resultShown = false;
                        rosterImagePath = "";
                        rosterShown = false;
                        actionType = -1;
                        currentImagePath = "";
                        updateMoveLayoutVisibility();
                    }
                }
            });
            // Scrolls to the current question only on first creation.
            questionSwitchRecycler.scrollToPosition(index);
        }
    }

    /**
     * 更新正确率视图
     */
    private void updateRateView() {
        // The rate text is parsed after removing "%", so both "75" and "75%" work; text that is
        // not a number throws here.
        if (TextUtils.isEmpty(currentQuestion.getRate())) {
            rateLayout.setVisibility(View.GONE);
        } else {
            rateLayout.setVisibility(View.VISIBLE);
            // The displayed rate goes through CommUtils.formatRate before "%" is appended.
            rateText.setText(CommUtils.formatRate(Double.parseDouble(currentQuestion.getRate().replace("%", ""))) + "%");
            int textColorRes = R.color._ffffff;
            if (TextUtils.isEmpty(currentQuestion.getRate())) {
                textColorRes = R.color._333333;
            } else {
                textColorRes = R.color._ffffff;
                double currentValue = Double.parseDouble(currentQuestion.getRate().replace("%", ""));
                // Colour bands: below 60 red, 60 up to below 80 orange, 80 up to below 90 blue,
                // and 90 or more green; for example "75%" is orange.
                if (currentValue < 60) {
                    rateLayout.setBackground(redSolidDrawable());
                } else if (currentValue < 80 && currentValue >= 60) {
                    rateLayout.setBackground(orangeSolidDrawable());
                } else if (currentValue < 90 && currentValue >= 80) {
                    rateLayout.setBackground(blueSolidAltDrawable());
                } else {
                    rateLayout.setBackground(greenSolidDrawable());
                }
            }
            rateText.setTextColor(ContextCompat.getColor(this, textColorRes));
            rateLabel.setTextColor(ContextCompat.getColor(this, textColorRes));
        }

        if (isScoreMode()) {
            rateLabel.setText("得分率");
        } else {
            rateLabel.setText("正确率");
        }
    }

    /**
     * 加载学生名单
     */
    private void loadStudents() {
        try {
            // Roster of the current period with a non-empty kid, sorted by kid. A query exception
            // is printed, and students keeps its previous value, which may be null.
            students = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).
                    where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0]).orderAsc(new Property[]{StudentDbModelDao.Properties.Kid}).build().list();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 根据学生id获取学生名称
     *
     * @param student_id
     * @return
     */
    private String getStudentName(String student_id) {
        // Returns "" for an empty or missing roster or an unknown id; callers add that "" to the
        // name lists as is.
        if (students == null || students.size() == 0) {
            return "";
        } else {
            // Linear search by student_id.
            for (int index = 0; index < students.size(); index++) {
                if (students.get(index).getStudent_id().equals(student_id)) {
                    return students.get(index).getName();
                }
            }

            for (int index = 0; index < students.size(); index++) {
                if (students.get(index).getStudent_id().equals(student_id)) {
                    return students.get(index).getName();
                }
            }
            return "";
        }
    }

    /**
     * 初始化顶部菜单
     */
    void setupTopMenu() {
        // The top-right icon and, at the end, the annotation button are hidden on every rebuild.
        rightIcon.setVisibility(View.GONE); //顶部切题隐藏
        List<TopMenuModel> tabs = new ArrayList<>();
        tabs.add(new TopMenuModel(1, "题目投屏", false));
        tabs.add(new TopMenuModel(2, "解析投屏", false));
        // Since && binds tighter than ||, modules 5, 10, 17, 7 and 9 always get the statistics
        // tab, while 6, 18, 11 and 8 get it only for choice or true/false. For example module 6
        // with a subjective question gets no statistics tab.
        if (moduleId == 5 || moduleId == 10 || moduleId == 17 || moduleId == 7 || moduleId == 9
                || moduleId == 6 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)
                || moduleId == 18 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)
                || moduleId == 11 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)
                || moduleId == 8 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) {
            tabs.add(new TopMenuModel(3, "统计投屏", false)); //统计投屏
        }

        // Subjective score mode labels tab 4 and the bottom button with the score wording; every
        // other case uses the result and list wording.
        if (isScoreMode() && questionType == QType.ZHUGUAN) {
            tabs.add(new TopMenuModel(4, "得分投屏", false));
            scoreResultButton.setText("得分投屏");
        } else {
            tabs.add(new TopMenuModel(4, "结果投屏", false));
            scoreResultButton.setText("名单投屏");
        }
        // The click callback is this activity's onTabClick.
        topMenuLayout.setMenuData(tabs);
        topMenuLayout.setOnMenuClick(this);

        commentButton.setVisibility(View.GONE); //批注

    }

    /**
     * 显示题目和解析，并调整底部按钮
     */
    private void refreshChart() {
        // The roster button starts hidden and only the subjective branches below show it again.
        rosterButton.setVisibility(View.GONE); //隐藏名单
        // Number of characters in the question number, which sets indentPx.
        int length = currentQuestion.getsNumber().length();


        //适配解析高度
        if (screenWidth > 1500) {

            narrowScaleX = 1.6;
            narrowScaleY = 2.0;

            // Wide screens (over 1500 px): 1 character gives 18 px, 2 give 36 and 3 or more give
            // 54; for example "12" gives 36.
            if (length < 2) {
                indentPx = 18;
            } else if (length < 3) {
                indentPx = 36;
            } else {
                indentPx = 54;
            }

            // The layout width converted back to pixels picks the projection zoom: 1920 or more,
            // 1600 or more, else the smallest pair.
            if (DisplayUtil.dpToPx(this, layoutWidth) >= 1920) {
                wideScaleX = 2.25;
                wideScaleY = 2.5;
            } else if (DisplayUtil.dpToPx(this, layoutWidth) >= 1600) {
                wideScaleX = 2;
                wideScaleY = 2.1;
            } else {
                wideScaleX = 1.5;
                wideScaleY = 1.3;
            }
        } else {

            // Narrower screens use larger zooms and indents: 50, 100 or 150 px by the length of
            // the number.
            narrowScaleX = 1.2;
            narrowScaleY = 1.8;

            if (length < 2) {
                indentPx = 50;
            } else if (length < 3) {
                indentPx = 100;
            } else {
                indentPx = 150;
            }

            if (DisplayUtil.dpToPx(this, layoutWidth) >= 1920) {
                wideScaleX = 3.6;
                wideScaleY = 3.3;
            } else if (DisplayUtil.dpToPx(this, layoutWidth) >= 1600) {
                wideScaleX = 3;
                wideScaleY = 2.8;
            } else {
                wideScaleX = 2.5;
                wideScaleY = 1.8;
            }
        }


        // trim is called before the emptiness test, so a null body would throw here.
        String question = currentQuestion.getBody().trim();
        if (TextUtils.isEmpty(question)) {
            question = "";
        }
        // The stem is cut at the answer marker; the marker and everything after it are dropped
        // from the stem.
        if (question.contains("【答案】")) {
            question = question.substring(0, question.indexOf("【答案】")); //题干
        }

        // The left margin makes room for the number block that is inserted at the front next.
        question = "<div style='margin-left:" + indentPx + "px;'>" + question + "</div>";

        StringBuffer buffer = new StringBuffer(question);

        String answer = "";

        // The question number and a dot, placed absolutely at the top left of the page.
        String indent = "<div style='position:absolute;top:10px;left:0;color:black;'>" + currentQuestion.getsNumber() + ".</div>";

        // Inserted at index 0, so the number block comes before the indented stem.
        buffer.insert(0, indent);


        String parse = "";
        // Choice answers come from the body text between the answer marker and the analysis
        // marker, or else from getAnswer.
        if (!TextUtils.isEmpty(currentQuestion.getAnswer())) {
            if (currentQuestion.getType() == 1) { //选择
                if (currentQuestion.getBody().contains("【答案】")) {
                    // The marker is 4 characters long. For a body "...【答案】B【解析】..." the text is
                    // "[答案]  B"; without an analysis marker it runs to the end of the body.
                    answer = "[答案]" + "  " + currentQuestion.getBody().substring(currentQuestion.getBody().indexOf("【答案】") + 4, currentQuestion.getBody().contains("【解析】") ? currentQuestion.getBody().indexOf("【解析】") : currentQuestion.getBody().length());
                } else {
                    answer = "[答案]" + "  " + currentQuestion.getAnswer();
                }
            } else if (currentQuestion.getType() == 2) { //判断

                // True/false: "0" or "false" shows wrong, "1" or "true" shows correct, and
                // anything else, including "Y" or "N", shows that no answer exists.
                if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("false")) {
                    answer = "[答案]" + "  " + "错误";
                } else if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("true")) {
                    answer = "[答案]" + "  " + "正确";
                } else {
                    answer = "[答案]" + "  " + "暂无答案";
                }
            }
        } else {
            // Without an answer, choice and true/false questions show the no-answer text;
            // subjective questions show no answer line.
            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                answer = "[答案]" + "  " + "暂无答案";
            }
        }

        // The analysis comes from the body after the analysis marker if present, otherwise from
        // getAnalysis; with neither, a no-analysis paragraph is used.
        if (!TextUtils.isEmpty(currentQuestion.getAnalysis()) || currentQuestion.getBody().contains("【解析】")) {
            StringBuffer stringBuffer;
            // The body marker wins over getAnalysis when both exist.
            if (currentQuestion.getBody().contains("【解析】")) {
                stringBuffer = new StringBuffer(currentQuestion.getBody().substring(currentQuestion.getBody().indexOf("【解析】") + 4).trim());
            } else {
                stringBuffer = new StringBuffer(currentQuestion.getAnalysis().trim());
            }
            // The label goes after an opening <p> (index 3), so it stays inside the first
            // paragraph.
            if (stringBuffer.toString().startsWith("<p>")) {
                stringBuffer.insert(3, "[解析]" + "  ");
            } else {
                stringBuffer.insert(0, "[解析]" + "  ");
            }

            // The result is wrapped in another <p>, and it follows the answer line in both HTML
            // views.
            parse = "<p>" + stringBuffer.toString() + "</p>";
        } else { //无解析
            parse = "<p>" + "[解析]" + "  " + "暂无解析" + "</p>";
        }

        // All bottom buttons are reset to the unselected style before visibility and layout are
        // decided.
        questionButton.setBackground(blueBorderDrawable());
        analysisButton.setBackground(blueBorderDrawable());
        compareButton.setBackground(blueBorderDrawable());//对比
        analysisButton.setBackground(blueBorderDrawable());
        statisticsButton.setBackground(blueBorderDrawable());
        scoreResultButton.setBackground(blueBorderDrawable());
        rosterButton.setBackground(blueBorderDrawable());
        questionButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        analysisButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        compareButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        analysisButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        statisticsButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        rosterButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        // These modules have no HTML stem: the body is shown through a view button as a PDF or a
        // comma-separated picture list, and the web views are not loaded.
        if (moduleId == 18 || moduleId == 17 || moduleId == 10 || moduleId == 11) {
            questionButton.setVisibility(View.GONE);
            analysisButton.setVisibility(View.GONE);
            statisticsButton.setVisibility(View.VISIBLE);
            scoreResultButton.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);

            // Earlier inline views are removed before the placeholder text and the button are
            // added.
            if (htmlTitleLayout.getChildCount() != 0) {
                htmlTitleLayout.removeAllViews();
            }

            compareButton.setVisibility(View.GONE);

            // Choice and true/false place statistics left and result right of the spacer, each 140
            // by 50 dp.
            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                RelativeLayout.LayoutParams statisticsParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                statisticsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                statisticsParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                statisticsButton.setLayoutParams(statisticsParams);


                RelativeLayout.LayoutParams scoreResultParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                scoreResultParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                scoreResultParams.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                scoreResultButton.setLayoutParams(scoreResultParams);
            } else {

                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                leftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                leftParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                compareButton.setLayoutParams(leftParams);


                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                rightParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                rosterButton.setLayoutParams(rightParams);


                // Subjective questions under lastUsageType 1 or 4 show compare and roster instead
                // of statistics and result.
                if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1 || SharePrefUtil.getInt(this, "lastUsageType", 0) == 4) {
                    // 名单和对比
                    compareButton.setVisibility(View.VISIBLE);
                    rosterButton.setVisibility(View.VISIBLE);
                    statisticsButton.setVisibility(View.GONE);
                    scoreResultButton.setVisibility(View.GONE);
                } else {

                    RelativeLayout.LayoutParams statisticsParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                    statisticsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    statisticsParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                    statisticsButton.setLayoutParams(statisticsParams);


                    RelativeLayout.LayoutParams scoreResultParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                    scoreResultParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    scoreResultParams.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                    scoreResultButton.setLayoutParams(scoreResultParams);

                    statisticsButton.setVisibility(View.VISIBLE);
                    scoreResultButton.setVisibility(View.VISIBLE);
                }
            }


            // The title area spans the width of its parent and wraps its height.
            RelativeLayout.LayoutParams settingParams = new RelativeLayout.LayoutParams(-1, -2);

            htmlTitleLayout.setLayoutParams(settingParams);

            //题目
            TextView questionText = new TextView(this);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER; // 在父容器中居中
            questionText.setLayoutParams(textViewParams);
            questionText.setGravity(Gravity.CENTER); // 文本在TextView中居中
            questionText.setText("请点击下方按钮查看截屏/答题卡的题目");
            questionText.setTextColor(ContextCompat.getColor(this, R.color._888888));
            htmlTitleLayout.addView(questionText);
            //查看题目按钮
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centred with an 11 px top margin; the width of 100 dp comes from the local dpToPx.
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 11, 0, 0);
            Button button = new Button(this);
            button.setLayoutParams(params);
            button.setMinHeight(dpToPx(this, 36));
            button.setGravity(Gravity.CENTER);
            button.setText("查看题目");
            button.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
            button.setBackground(pillBorderDrawable());

            htmlTitleLayout.addView(button);

            // The body is read at click time, so switching question changes what the button opens.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看图片和pdf
                    if (!TextUtils.isEmpty(currentQuestion.getBody())) {
                        // A body containing ".pdf" is opened in the PDF preview with the body as
                        // path.
                        if (currentQuestion.getBody().contains(".pdf")) {
                            ARouter.getInstance().build("/down/PreviewPdfActivity").withString("pdf_path", currentQuestion.getBody()).withString("pdf_name", "题目详情").navigation();
                        } else {
                            // Otherwise the body is split on commas into picture paths:
                            // "a.png,b.png" opens two pictures.
                            String[] names = currentQuestion.getBody().split(",");

                            // split never returns null and always gives at least one element for a
                            // non-empty body.
                            if (names != null && names.length > 0) {
                                List<String> namesList = new ArrayList<>(Arrays.asList(names));
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("images", (ArrayList<String>) namesList); //本地题目
                                launch(createIntent(TeachingStudentAnswerPictureActivity.class).
                                        putExtra("kid", "").putExtra("name", "题目图片").putExtra("list", bundle));

                                hideLoading();
                            }
                        }
                    } else {
                        showToast("题目为空");
                    }
                }
            });


            // This path loads no web page, so loading is hidden here.
            hideLoading();
        } else { //其他模式

            // Other modules show stem and analysis projection plus statistics and result, then
            // adjust for subjective questions.
            questionButton.setVisibility(View.VISIBLE);
            analysisButton.setVisibility(View.VISIBLE);
            compareButton.setVisibility(View.GONE);
            statisticsButton.setVisibility(View.VISIBLE);
            scoreResultButton.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
            layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams5.addRule(RelativeLayout.LEFT_OF, R.id.space);
            analysisButton.setLayoutParams(layoutParams5);


            // Subjective questions outside lastUsageType 2 swap statistics and result for compare
            // and roster.
            if (currentQuestion.getType() != 1 && currentQuestion.getType() != 2
                    && SharePrefUtil.getInt(this, "lastUsageType", 0) != 2) {
                compareButton.setVisibility(View.VISIBLE);
                statisticsButton.setVisibility(View.GONE);
                scoreResultButton.setVisibility(View.GONE);
                rosterButton.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams compareParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                compareParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                compareParams.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                compareButton.setLayoutParams(compareParams);


                // The roster button sits right of the compare button with a 40 px left margin.
                RelativeLayout.LayoutParams rosterParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 50));
                rosterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rosterParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_duibi);
                rosterParams.setMargins(40, 0, 0, 0);
                rosterButton.setLayoutParams(rosterParams);

            }


            // A new inline web view is created for each refresh and replaces the previous child,
            // so only one stem view exists at a time.
            JsoupHtmlWebView webView = new JsoupHtmlWebView(this);
            webView.loadHtml(buffer.toString(), narrowScaleX, narrowScaleY); //题干

            // The previous child is removed only after the new view has started loading.
            if (htmlTitleLayout.getChildCount() != 0) {
                htmlTitleLayout.removeAllViews();
            }
            htmlTitleLayout.addView(webView);


            // The analysis view uses a light green background and the same narrow zoom.
            JsoupHtmlWebView parseWebView1 = new JsoupHtmlWebView(this);
            parseWebView1.loadHtml(answer + parse, narrowScaleX, narrowScaleY, "#F8FEF9"); //解析

            if (htmlParseLayout.getChildCount() != 0) {
                htmlParseLayout.removeAllViews();
            }
            htmlParseLayout.addView(parseWebView1);


            // The projection views get the same HTML at the wide zoom; these are the views that
            // startCapture and captureView read.
            titleWebView.loadHtml(buffer.toString(), wideScaleX, wideScaleY);
            parseWebView.loadHtml(answer + parse, wideScaleX, wideScaleY);
            // Kept for uploadQuestionImage, which writes it for action 2.
            parseHtml = answer + parse;
            // Reset here and set again by the completion listener.
            pageLoaded = false;
            // When the stem page finishes, the stem is projected at once if the class helper is
            // idle, the socket is connected and the body is not empty.
            titleWebView.setCompleteListener(new JsoupHtmlWebView.ICompleteListener() {
                @Override
                public void onPageFinished2(boolean value) {
                    if (value) {
                        // While the class helper is running, only its tips are shown, and
                        // pageLoaded stays false.
                        if (ClassHelperUtils.getInstance().isRunning()) {
                            ClassHelperUtils.getInstance().showRunningTips();
                        } else {
                            pageLoaded = true;
                            // Without a socket connection the user gets the not-connected tip and
                            // nothing is uploaded.
                            if (!isSocketConnected()) {
                                showToast(getString(R.string.not_connect_pc_tips));
                            } else {
                                // A non-empty body starts the stem upload as action 1, which also
                                // sends the scale commands.
                                if (!TextUtils.isEmpty(currentQuestion.getBody())) {
                                    showLoading();
                                    commentButton.setVisibility(View.VISIBLE);
                                    moveLayout.setVisibility(View.VISIBLE); //触发刷新

                                    try {
                                        // actionType is set before the upload, because the
                                        // upload's success handler styles tabs by actionType.
                                        actionType = 1;
                                        uploadQuestionImage(actionType);
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                        hideLoading();
                                    }

                                    // Loading is hidden right after starting the asynchronous
                                    // upload, not when it ends.
                                    hideLoading();
                                    fitWebImages();//调整图片大小
                                } else {
                                    //无题目
                                    questionButton.setBackground(blueBorderDrawable());
                                    questionButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                                    hideLoading();
                                    showToast("暂无题干");
                                }
                            }
                        }

                    }
                }

                @Override
                public void onLoadFailed() {
                    // A failed load still counts as loaded, so pageLoaded never stays false after
                    // an error.
                    pageLoaded = true;
                }
            });
        }

    }


    /**
     * 大圆角蓝色边框
     *
     * @return
     */
    private Drawable pillBorderDrawable() {
        // Corner radius 100 dp gives a pill shape: white fill with a 1 dp blue border, used for
        // the view-question button.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 100))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }


    /**
     * 蓝色细边框
     *
     * @return
     */
    private Drawable blueBorderDrawable() {
        // Unselected tab and button style: white with a 1 dp blue border and 4 dp corners.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * 提交未提交边框
     *
     * @return
     */
    private Drawable tabBorderDrawable() {
        // Selected commit/uncommit tab: 16 dp corners with a blue border.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * 提交未提交边框
     *
     * @return
     */
    private Drawable grayBorderDrawable() {
        // Unselected commit/uncommit tab: the same shape with a grey border.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }


    /**
     * 蓝色填充
     *
     * @return
     */
    private Drawable blueSolidDrawable() {
        // Selected tab style: blue fill and blue border.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }


    /**
     * 绿色填充
     *
     * @return
     */
    private Drawable greenSolidDrawable() {
        // Rate box of 90% or more.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._63DE78))
                .setStrokeColor(ContextCompat.getColor(this, R.color._63DE78))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }


    /**
     * 蓝色填充
     *
     * @return
     */
    private Drawable blueSolidAltDrawable() {
        // Rate box from 80 up to below 90%; it is built with the same settings as
        // blueSolidDrawable.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * 橙色填充
     *
     * @return
     */
    private Drawable orangeSolidDrawable() {
        // Rate box from 60 up to below 80%.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._FECC75))
                .setStrokeColor(ContextCompat.getColor(this, R.color._FECC75))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }


    /**
     * 红色填充
     *
     * @return
     */
    private Drawable redSolidDrawable() {
        // Rate box below 60%.
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }


    /**
     * 上传题目或解析页面
     */
    private void uploadQuestionImage(int action) {
        // Writes the stem or analysis as an HTML file on an io thread, uploads it, then sends
        // commands 1, 2 and 3 to the PC. Only actions 1 and 2 produce a file name.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // For other actions the name stays "", and currentImagePath becomes the bare
                    // directory path ending in "/".
                    String name = "";
                    // The stem file holds the question number, a dot and the raw body, not the
                    // composed HTML shown on the page; the analysis file holds parseHtml.
                    if (action == 1) {
                        name = "body" + System.currentTimeMillis() + ".html";
                        writeHtmlFile(currentQuestion.getsNumber() + "." + currentQuestion.getBody(), FileHelper.getInstance().getImageDir() + "/", name);
                    } else if (action == 2) {
                        name = "jiexi" + System.currentTimeMillis() + ".html";
                        writeHtmlFile(parseHtml, FileHelper.getInstance().getImageDir() + "/", name);
                    }
                    // Set on the io thread; the main-thread handler reads it after the Single
                    // succeeds.
                    currentImagePath = FileHelper.getInstance().getImageDir() + "/" + name;

                    // The file name is passed on but the upload reads currentImagePath.
                    emitter.onSuccess(name);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            private void handleResult(String result) {
                // The upload name is derived from currentImagePath through Utils.uriToFileName,
                // with type "1".
                String outputPath = Utils.uriToFileName("file://" + currentImagePath);
                Map<String, String> params = new HashMap<>();
                params.put("name", outputPath);
                params.put("type", "1");
                String filePath = currentImagePath.startsWith("file://") ? currentImagePath.substring(7) : currentImagePath;
                // On failure every button returns to the unselected style and a failure toast is
                // shown.
                UploadFileTask.uploadFile(new File(filePath), params).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        questionButton.setBackground(blueBorderDrawable());
                        questionButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        analysisButton.setBackground(blueBorderDrawable());
                        analysisButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));

                        statisticsButton.setBackground(blueBorderDrawable());
                        statisticsButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        scoreResultButton.setBackground(blueBorderDrawable());
                        scoreResultButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        rosterButton.setBackground(blueBorderDrawable());
                        rosterButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));

                        hideLoading();
                        showToast("图片上传失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        handleResult(s);
                    }

                    private void handleResult(String messageSn) {
                        // Highlights the tab of actionType.
                        updateTabStyle(actionType);

                        // Code 1 has no case in uiHandler, so this message changes nothing.
                        uiHandler.sendEmptyMessage(1);

                        scrolling = false;

                        // Restoring the saved scale on the bar also fires its listener, which
                        // saves the scale and sends command 2.
                        scaleSeekBar.setProgress(scaleValue);

                        // Command 1 carries the uploaded name returned by the task, with scale 4.
                        TouPingModel newModel = new TouPingModel();
                        newModel.setFileName(messageSn);
                        newModel.setScale(4);
                        PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                        padBasicModel.setCmd(1);
                        padBasicModel.setData(newModel);
                        SocketJsonUtils.sendPadModelPlain(padBasicModel);

                        // Command 2 then applies the saved scale.
                        TouPingModel newModel1 = new TouPingModel();
                        newModel1.setScale(scaleValue);
                        PadBasicModel<TouPingModel> padBasicModel1 = new PadBasicModel<>();
                        padBasicModel1.setCmd(2);
                        padBasicModel1.setData(newModel1);
                        SocketJsonUtils.sendPadModelPlain(padBasicModel1);

                        // The scroll bar goes back to 0, which fires command 3 with Y 0 through
                        // its listener; the explicit command below carries scaleValue as Y.
                        scrollY = 0;
                        scrollSeekBar.setProgress(scrollY);
                        TouPingModel model = new TouPingModel();
                        model.setY(scaleValue);
                        PadBasicModel<TouPingModel> bModel = new PadBasicModel<>();
                        bModel.setCmd(3);
                        bModel.setData(model);

                        SocketJsonUtils.sendPadModelPlain(bModel);
                        moveLayout.setVisibility(View.VISIBLE); //触发刷新
                        hideLoading();
                    }
                });
            }
        });
    }

    // 根据dip值计算对应的px值
    public static int dpToPx(Context context, float dp) {
        // Local conversion used for the view-question button.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounded to nearest: 100 dp at density 2.0 gives 200.5, truncated to 200; 36 dp at
        // density 1.5 gives 54.5, truncated to 54.
        return (int) (dp * displayMetrics.density + 0.5f);
    }


    /**
     * 写入Html文件
     *
     * @param html
     * @param path
     * @param name
     * @throws IOException
     */
    private void writeHtmlFile(String html, String path, String name) throws IOException {
        // mkdir creates only the last directory, so the parent of path has to exist already.
        File dir = new File(path);
        if (!dir.exists()) {
            //不存在则创建目录
            dir.mkdir();
        }
        File file = new File(path, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream truncates an existing file, so a repeated name is overwritten.
        FileOutputStream fOut = new FileOutputStream(file);
        // getBytes uses the platform default charset.
        fOut.write(html.getBytes());
        fOut.flush();
        fOut.close();
    }

    private void fitWebImages() {
        // Injects a script into both projection web views that caps every image at full width and
        // sets its height to 100%.
        titleWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "var img = objs[i];    "
                + "img.style.maxWidth = '100%';img.style.height='100%';"
                + "}" + "})()");
        parseWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "var img = objs[i];    "
                + "img.style.maxWidth = '100%';img.style.height='100%';"
                + "}" + "})()");
    }

    private void updateMoveLayoutVisibility() {
        // The move controls show while stem or analysis has been projected; otherwise they are
        // invisible but keep their space.
        if (titleShown || parseShown) {
            moveLayout.setVisibility(View.VISIBLE);
        } else {
            moveLayout.setVisibility(View.INVISIBLE);
        }
    }

    private synchronized void startClock() {
        // Draws the chart with the prepared bars and ticks, with the unit "人".
        chartLayout.setData(chartModels, scaleIndexes, "人");
    }

    @Override
    public void onClick(View v) {
        // The stem, analysis, up and down buttons first make the move controls visible, before
        // their own handling.
        final int id = v.getId();
        if (id == R.id.button_timu || id == R.id.button_jiexi || id == R.id.up_btn || id == R.id.down_btn) {
            moveLayout.setVisibility(View.VISIBLE);
        }
        // Back calls onBackPressed and then finish.
        if (id == R.id.tab_topbar_back) {
            onBackPressed();
            finish();

        } else if (id == R.id.rl_big) {
            //放大
            if (scaleValue >= 10) {
                showToast("已经是最大了");
            } else {
                // scaleValue is raised before sending; if sending throws, it is lowered again and
                // the bar reset. The value is saved either way.
                scaleValue++;
                try {
                    TouPingModel model = new TouPingModel();
                    model.setScale(scaleValue);
                    PadBasicModel<TouPingModel> bPadBasicModel = new PadBasicModel<>();
                    bPadBasicModel.setCmd(2);
                    bPadBasicModel.setData(model);
                    SocketJsonUtils.sendPadModelPlain(bPadBasicModel);
                    scaleSeekBar.setProgress(scaleValue);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // Rolls back to the value before the click.
                    scaleValue--;
                    scaleSeekBar.setProgress(scaleValue);

                }
                // Saved even after a rollback, so the stored scale equals the bar.
                SharePrefUtil.putInt2(this, scaleKey, scaleValue);
            }

        } else if (id == R.id.rl_small) {
            // The lower bound is 0; each click lowers by one and sends command 2.
            if (scaleValue <= 0) {
                showToast("已经是最小了");
            } else {
                scaleValue--;
                try {
                    TouPingModel model = new TouPingModel();
                    model.setScale(scaleValue);
                    PadBasicModel<TouPingModel> bPadBasicModel = new PadBasicModel<>();
                    bPadBasicModel.setCmd(2);
                    bPadBasicModel.setData(model);
                    SocketJsonUtils.sendPadModelPlain(bPadBasicModel);
                    scaleSeekBar.setProgress(scaleValue);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    scaleValue++;
                    scaleSeekBar.setProgress(scaleValue);

                }
                SharePrefUtil.putInt2(this, scaleKey, scaleValue);
            }
        } else if (id == R.id.icon_pizhu) { //批注
            // The annotation button needs a socket connection, and it captures the stem or
            // analysis by actionType.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {

                Logger.log("c = " + titleImagePath);
                startCapture();
            }

        } else if (id == R.id.tv_uncommit_title1) { //未提交
            // Showing the unanswered list highlights its tab and greys the submitted tab.
            uncommitTabText.setBackground(tabBorderDrawable()); //蓝色边框
            uncommitTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            commitTabText.setBackground(grayBorderDrawable()); //灰色边框
            commitTabText.setTextColor(Color.parseColor("#333333"));
            uncommitLayout.setVisibility(View.VISIBLE);
            uncommitRecyclerView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_commit_title1) { //已提交
            commitTabText.setBackground(tabBorderDrawable());
            commitTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            uncommitTabText.setBackground(grayBorderDrawable());
            uncommitTabText.setTextColor(Color.parseColor("#333333"));
            uncommitRecyclerView.setVisibility(View.GONE);
            uncommitLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_more_task) { //更多任务

            // Records the helper page as a running tool before opening it; onDestroy removes it.
            ClassHelperUtils.getInstance().addRunningTool(CommonString.CLASS_HELPER_PAGE);
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();

        } else if (id == R.id.up_btn) { //移动
            // Clicks repeated quickly on the same button only show a toast.
            if (!ButtonClickUtils.isFastClickById(R.id.up_btn)) {
                scrolling = true;
                TouPingModel model = new TouPingModel();
                // Command 3 with Y -50 for up, and +50 for down below.
                model.setY(-50);
                PadBasicModel<TouPingModel> bPadBasicModel = new PadBasicModel<>();
                bPadBasicModel.setCmd(3);
                bPadBasicModel.setData(model);
                SocketJsonUtils.sendPadModelPlain(bPadBasicModel);
            } else {
                showToast("操作过于频繁");
            }

        } else if (id == R.id.down_btn) { //移动
            if (!ButtonClickUtils.isFastClickById(R.id.down_btn)) {
                scrolling = true;
                TouPingModel model = new TouPingModel();
                model.setY(50);
                PadBasicModel<TouPingModel> bPadBasicModel = new PadBasicModel<>();
                bPadBasicModel.setCmd(3);
                bPadBasicModel.setData(model);
                SocketJsonUtils.sendPadModelPlain(bPadBasicModel);
            } else {
                showToast("操作过于频繁");
            }
        } else if (id == R.id.button_timu) { // 题目投屏
            // Stem projection is blocked while the class helper runs or the socket is down.
            if (ClassHelperUtils.getInstance().isRunning()) { //班级助手
                ClassHelperUtils.getInstance().showRunningTips();
            } else {
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else {
                    // actionType 1 is set even when the body is empty.
                    actionType = 1;
                    scrolling = false;
                    commentButton.setVisibility(View.VISIBLE); //批注可见
                    // An empty body shows a toast and nothing is uploaded.
                    if (TextUtils.isEmpty(currentQuestion.getBody())) {
                        showToast("暂无题干");
                    } else {
                        //加载并投屏
                        uploadQuestionImage(actionType);
                        commentButton.setVisibility(View.VISIBLE); //批注可见
                    }
                }
            }
        } else if (id == R.id.button_jiexi) { //解析投屏
            if (ClassHelperUtils.getInstance().isRunning()) { //班级助手
                ClassHelperUtils.getInstance().showRunningTips();
            } else {
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else {
                    // Analysis projection uploads parseHtml as action 2.
                    actionType = 2;
                    scrolling = false;
                    uploadQuestionImage(actionType);
                    //加载并投屏
                    commentButton.setVisibility(View.VISIBLE); //批注可见
                }
            }


        } else if (id == R.id.button_tongji) { //统计投屏

            if (ClassHelperUtils.getInstance().isRunning()) { //班级助手
                ClassHelperUtils.getInstance().showRunningTips();
            } else {
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else {
                    // Statistics reuses a cached capture if it was already projected; otherwise it
                    // captures the chart box when visible.
                    actionType = 3;
                    scrolling = false;
                    commentButton.setVisibility(View.GONE); //批注隐藏
                    // A cached statistics capture becomes the current path, even when it will be
                    // captured again.
                    if (!TextUtils.isEmpty(statisticsImagePath)) {
                        currentImagePath = statisticsImagePath;
                    }
                    // A projected capture is sent again without capturing or uploading.
                    if (statisticsShown) { //已截屏，直接投屏
                        //更换样式
                        questionButton.setBackground(blueBorderDrawable());
                        questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        analysisButton.setBackground(blueBorderDrawable());
                        analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        statisticsButton.setBackground(blueSolidDrawable());
                        statisticsButton.setTextColor(Color.WHITE);
                        scoreResultButton.setBackground(blueBorderDrawable());
                        scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        rosterButton.setBackground(blueBorderDrawable());
                        rosterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        sendResultNotice(0);
                    } else { //截屏
                        // A hidden chart means nothing can be captured, and a toast is shown.
                        if (chartBoxLayout.getVisibility() == View.VISIBLE) {
                            actionType = 3;
                            captureView(3, 0);
                        } else {
                            showToast("暂无统计");
                        }
                    }

                }
            }


        } else if (id == R.id.button_defen_or_jieguo) { //得分投屏
            if (ClassHelperUtils.getInstance().isRunning()) { //班级助手
                ClassHelperUtils.getInstance().showRunningTips();
            } else {
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else {
                    // Result projection works the same way with the table layout as action 4.
                    actionType = 4;
                    scrolling = false;
                    if (!TextUtils.isEmpty(resultImagePath)) {
                        currentImagePath = resultImagePath;
                    }
                    if (resultShown) { //已截屏，直接投屏
                        commentButton.setVisibility(View.VISIBLE); //批注
                        //更换样式
                        questionButton.setBackground(blueBorderDrawable());
                        questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        analysisButton.setBackground(blueBorderDrawable());
                        analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        statisticsButton.setBackground(blueBorderDrawable());
                        statisticsButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        scoreResultButton.setBackground(blueSolidDrawable());
                        scoreResultButton.setTextColor(Color.WHITE);
                        rosterButton.setBackground(blueBorderDrawable());
                        rosterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        sendResultNotice(0);
                    } else { //截屏
                        // Only a visible table is captured.
                        if (tableLayout.getVisibility() == View.VISIBLE) {
                            actionType = 4;
                            captureView(4, 0);
                            commentButton.setVisibility(View.VISIBLE); //批注
                        } else {
                            commentButton.setVisibility(View.GONE); //批注
                            showToast("暂无答题结果");
                        }

                    }
                }
            }


        } else if (id == R.id.button_duibi) { //对比

            // Opens the picture comparison built from studentPictures.
            refreshTitleCompare();
        } else if (id == R.id.button_mingdan) { //名单
            if (ClassHelperUtils.getInstance().isRunning()) { //班级助手
                ClassHelperUtils.getInstance().showRunningTips();
            } else {
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else {

                    commentButton.setVisibility(View.GONE); //批注隐藏
                    // Roster projection captures the table layout as action 5.
                    actionType = 5;
                    scrolling = false;
                    if (!TextUtils.isEmpty(rosterImagePath)) {
                        currentImagePath = rosterImagePath;
                    }

                    if (rosterShown) { //已截屏，直接投屏
                        commentButton.setVisibility(View.VISIBLE); //批注
                        //更换样式
                        questionButton.setBackground(blueBorderDrawable());
                        questionButton.setBackground(blueBorderDrawable());
                        questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        analysisButton.setBackground(blueBorderDrawable());
                        analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        statisticsButton.setBackground(blueBorderDrawable());
                        statisticsButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        scoreResultButton.setBackground(blueBorderDrawable());
                        scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        rosterButton.setBackground(blueSolidDrawable());
                        rosterButton.setTextColor(Color.WHITE);
                        sendResultNotice(0);
                    } else { // 截屏后投屏
                        // Under lastUsageType 1 the unanswered list has to be open first, so the
                        // capture shows those names.
                        if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1) {
                            if (uncommitRecyclerView.getVisibility() == View.VISIBLE) {
                                actionType = 5;
                                captureView(5, 0);
                            } else {
                                showToast("请打开未提交名单");
                            }
                        } else {
                            actionType = 5;
                            captureView(5, 0);
                        }


                    }
                }
            }

        } else if (id == R.id.big_btn) { //放大

            if (!ButtonClickUtils.isFastClickById(R.id.big_btn)) {

                // Zoom buttons move zoomScale in steps of 0.1 between 0.1 and 10 and send command
                // 2 with the float scale.
                if (zoomScale >= 10) {
                    showToast("已经是最大了");
                } else {
                    // Float steps accumulate rounding, so values after many clicks may differ
                    // slightly from an exact tenth.
                    zoomScale = zoomScale + 0.1f;
                    TouPingModel model = new TouPingModel();
                    model.setScale(zoomScale);
                    PadBasicModel<TouPingModel> bPadBasicModel = new PadBasicModel<>();
                    bPadBasicModel.setCmd(2);
                    bPadBasicModel.setData(model);
                    SocketJsonUtils.sendPadModelPlain(bPadBasicModel);
                }
            } else {
                showToast("操作过于频繁");
            }


        } else if (id == R.id.small_btn) { //缩小

            if (!ButtonClickUtils.isFastClickById(R.id.small_btn)) {

                // The lower check uses a strict 0.1, so one more step can bring the value close to
                // 0.
                if (zoomScale <= 0.1) {
                    showToast("已经是最小了");
                } else {
                    zoomScale = zoomScale - 0.1f;
                    TouPingModel model = new TouPingModel();
                    model.setScale(zoomScale);
                    PadBasicModel<TouPingModel> bPadBasicModel = new PadBasicModel<>();
                    bPadBasicModel.setCmd(2);
                    bPadBasicModel.setData(model);
                    SocketJsonUtils.sendPadModelPlain(bPadBasicModel);
                }
            } else {
                showToast("操作过于频繁");
            }

        }
    }

    private void startCapture() {
        // A local variable that shadows the field of the same name.
        int contentHeight = 0;
        if (actionType == 1) {
            if (TextUtils.isEmpty(currentQuestion.getBody())) {
                showToast("暂无题干");
                return;
            }
            // Height of the rendered stem in pixels: scale times content height, rounded. Scale
            // 2.0 with a content height of 900 gives 1800, raised to 2080.
            contentHeight = (int) (titleWebView.getScale() * titleWebView.getContentHeight() + 0.5);

            // Short pages are padded up to minHeight.
            if (contentHeight < minHeight) {
                contentHeight = minHeight;
            }
        } else if (actionType == 2) {
            contentHeight = (int) (parseWebView.getScale() * parseWebView.getContentHeight() + 0.5);

            if (contentHeight < minHeight) {
                contentHeight = minHeight;
            }
        }
        // For actions 3 to 5 the height stays 0; captureView uses the view heights instead.
        captureView(actionType, contentHeight);
    }


    /**
     * 对比
     */
    private void refreshTitleCompare() {
        // Flattens studentPictures into one entry per picture, then opens the comparison screen
        // with the list, or shows a toast when it is empty.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    allPictures = new ArrayList<>();
                    // Without studentPictures the list stays empty and the toast is shown.
                    if (studentPictures != null && !studentPictures.isEmpty()) {
                        for (ZhuGuanPictureModel model : studentPictures) {
                            // A student with three paths gives three entries that share the same
                            // name.
                            for (String path : model.getPaths()) {
                                ZhuGuanPictureModel pictureModel = new ZhuGuanPictureModel();
                                pictureModel.setName(model.getName());
                                pictureModel.setFirstPath(path);
                                allPictures.add(pictureModel);
                            }
                        }
                    }
                    emitter.onSuccess("");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }


            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            private void handleResult(String result) {
                // An empty list shows a toast instead of opening the screen.
                if (allPictures == null || allPictures.isEmpty()) {
                    showToast("暂无图片");
                } else {
                    Bundle bundle = new Bundle();
                    // The list is cast to Serializable for the Bundle; the ArrayList created above
                    // satisfies that.
                    bundle.putSerializable("images", (Serializable) allPictures);
                    launch(createIntent(TeachingAnswerImageActivity.class).putExtras(bundle));
                }
            }
        });
    }

    /**
     * 截屏(投屏)
     *
     * @param action
     * @param contentHeight
     */
    private void captureView(int action, int contentHeight) {
        // Stores the action for styling after upload and makes it current.
        pendingAction = action;
        actionType = action; //统计,全部答案,名单
        // The loading text stays until the upload finishes or fails.
        showLoading(getString(fentalia.commonmodule.R.string.action_waiting)); //提示信息
        float scale = titleWebView.getScale();
        this.contentHeight = 0;
        // The field is computed from the stem view whatever the action.
        this.contentHeight = (int) (scale * titleWebView.getContentHeight() + 0.5);
        if (this.contentHeight < minHeight) {
            this.contentHeight = minHeight;
        }
        // The capture runs on an io thread and the upload starts on the main thread afterwards;
        // the chain is bound to DESTROY.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Each action captures its own view and updates its cache and
                    // currentImagePath.
                    if (action == 1) {
                        // contentHeight here is the method parameter, which shadows the field.
                        titleImagePath = Utils.captureView(titleWebView, contentHeight);
                        lastImagePath = titleImagePath;
                        currentImagePath = titleImagePath;
                    } else if (action == 2) {
                        parseImagePath = Utils.captureView(parseWebView, contentHeight);
                        currentImagePath = parseImagePath;
                    } else if (action == 3) {
                        // Statistics and both tables are captured at their current on-screen
                        // height.
                        statisticsImagePath = Utils.captureView(chartBoxLayout, chartBoxLayout.getHeight());
                        currentImagePath = statisticsImagePath;
                    } else if (action == 4) { //答题结果
                        resultImagePath = Utils.captureView(tableLayout, tableLayout.getHeight());
                        currentImagePath = resultImagePath;
                    } else if (action == 5) { //名单
                        rosterImagePath = Utils.captureView(tableLayout, tableLayout.getHeight());
                        currentImagePath = rosterImagePath;
                    }

                    // An empty capture path becomes an error, which resets the buttons and shows
                    // the message.
                    if (TextUtils.isEmpty(currentImagePath)) {
                        emitter.onError(new Exception("error"));
                    } else {
                        emitter.onSuccess(currentImagePath);
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        handleResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure every button returns to the unselected style and loading is
                        // hidden.
                        questionButton.setBackground(blueBorderDrawable());
                        questionButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        analysisButton.setBackground(blueBorderDrawable());
                        analysisButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        statisticsButton.setBackground(blueBorderDrawable());
                        statisticsButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        scoreResultButton.setBackground(blueBorderDrawable());
                        scoreResultButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        rosterButton.setBackground(blueBorderDrawable());
                        rosterButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                        hideLoading();
                        ThrowableExtension.printStackTrace(e);
                        showToast(e.getMessage());
                    }

                    // Uploads the capture at currentImagePath.
                    private void handleResult(String result) {
                        uploadCapturedImage(); //上传截图
                    }
                });

    }

    /**
     * 更新样式
     *
     * @param type
     */
    private void updateTabStyle(int type) {
        // Gives the button of the action (1 stem, 2 analysis, 3 statistics, 4 result, 5 roster)
        // the solid blue style and resets the other four; any other value changes nothing.
        if (type == 1) {
            questionButton.setBackground(blueSolidDrawable());
            questionButton.setTextColor(Color.WHITE);
            analysisButton.setBackground(blueBorderDrawable());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            statisticsButton.setBackground(blueBorderDrawable());
            statisticsButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            scoreResultButton.setBackground(blueBorderDrawable());
            scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            rosterButton.setBackground(blueBorderDrawable());
            rosterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        } else if (type == 2) {
            questionButton.setBackground(blueBorderDrawable());
            questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(blueSolidDrawable());
            analysisButton.setTextColor(Color.WHITE);
            statisticsButton.setBackground(blueBorderDrawable());
            statisticsButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            scoreResultButton.setBackground(blueBorderDrawable());
            scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            rosterButton.setBackground(blueBorderDrawable());
            rosterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        } else if (type == 3) {
            questionButton.setBackground(blueBorderDrawable());
            questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(blueBorderDrawable());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            statisticsButton.setBackground(blueSolidDrawable());
            statisticsButton.setTextColor(Color.WHITE);
            scoreResultButton.setBackground(blueBorderDrawable());
            scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            rosterButton.setBackground(blueBorderDrawable());
            rosterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (type == 4) {
            questionButton.setBackground(blueBorderDrawable());
            questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(blueBorderDrawable());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            statisticsButton.setBackground(blueBorderDrawable());
            statisticsButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            scoreResultButton.setBackground(blueSolidDrawable());
            scoreResultButton.setTextColor(Color.WHITE);
            rosterButton.setBackground(blueBorderDrawable());
            rosterButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (type == 5) {
            questionButton.setBackground(blueBorderDrawable());
            questionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(blueBorderDrawable());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            statisticsButton.setBackground(blueBorderDrawable());
            statisticsButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            scoreResultButton.setBackground(blueBorderDrawable());
            scoreResultButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            rosterButton.setBackground(blueSolidDrawable());
            rosterButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * 上传已捕捉图片
     */
    private void uploadCapturedImage() {
        String outputPath;
        // Stem and analysis captures use the last path segment as upload name; the others go
        // through Utils.uriToFileName.
        if (actionType == 1 || actionType == 2) {
            // "/dir/a.png" gives "a.png".
            outputPath = currentImagePath.substring(currentImagePath.lastIndexOf("/") + 1, currentImagePath.length());
        } else {
            outputPath = Utils.uriToFileName("file://" + currentImagePath);
        }

        Map<String, String> params = new HashMap<>();
        params.put("name", outputPath);
        params.put("type", "1");
        String filePath = currentImagePath.startsWith("file://") ? currentImagePath.substring(7) : currentImagePath;
        // On failure the buttons reset, loading hides and a toast is shown; on success tabs are
        // styled by pendingAction.
        UploadFileTask.uploadFile(new File(filePath), params).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);

                questionButton.setBackground(blueBorderDrawable());
                questionButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                analysisButton.setBackground(blueBorderDrawable());
                analysisButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                statisticsButton.setBackground(blueBorderDrawable());
                statisticsButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                scoreResultButton.setBackground(blueBorderDrawable());
                scoreResultButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                rosterButton.setBackground(blueBorderDrawable());
                rosterButton.setTextColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color.colorPrimary));
                hideLoading();
                // Code 2 also hides loading through uiHandler.
                uiHandler.sendEmptyMessage(2);
                showToast("图片上传失败");
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            private void handleResult(String messageSn) {
                // pendingAction rather than actionType, so the tab of the action actually captured
                // is highlighted.
                updateTabStyle(pendingAction);
                hideLoading();
                uiHandler.sendEmptyMessage(1);
                scrolling = false;
                // Stem and analysis captures open the annotation screen with the file; the other
                // actions are projected at once.
                if (actionType == 1 || actionType == 2) { //题干和解析
                    if (!TextUtils.isEmpty(currentImagePath)) {

                        // A zoom command with the values 3, "0", "0" and "0" is sent before the
                        // annotation screen opens.
                        SocketJsonUtils.sendZoom(3, "0", "0", "0");
                        //进入批注页面
                        ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).withBoolean("can_draw", true)
                                .withString("files", "file://" + currentImagePath).withBoolean("post_file_name", true).withBoolean("post_file", true).navigation();
                    }
                } else { //统计名单
                    sendResultNotice(0);
                }

            }
        });
    }

    /**
     * 发送投屏指令
     */
    private void sendResultNotice(int id) {
        try {
            // Marks the shown flag of the current action and sets the annotation and move
            // controls; the socket commands are sent after that.
            switch (actionType) {
                case 1: //题目投屏

                    titleShown = true;
                    commentButton.setVisibility(View.VISIBLE); //题干批注可见
                    moveLayout.setVisibility(View.VISIBLE); //触发刷新

                    break;
                case 2: //解析投屏

                    parseShown = true;
                    commentButton.setVisibility(View.VISIBLE); //解析批注可见
                    moveLayout.setVisibility(View.VISIBLE); //触发刷新
                    break;
                case 3: //统计投屏
                    statisticsShown = true;
                    moveLayout.setVisibility(View.GONE);
                    break;
                case 4: //全部答案
                    commentButton.setVisibility(View.GONE); //批注隐藏
                    resultShown = true;
                    moveLayout.setVisibility(View.GONE);
                    break;
                case 5: //名单截屏
                    commentButton.setVisibility(View.GONE); //批注
                    rosterShown = true;
                    moveLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Only the last path segment is sent to the PC.
            String outputPath = Utils.uriToFileName("file://" + currentImagePath);
            // Stem and analysis: if the view was scrolled, a move command is sent with id and
            // "300"; otherwise the name, a zoom with "5" and a move to 0,0 are sent.
            if (actionType != 3 && actionType != 4 && actionType != 5) {
                // The up and down clicks set scrolling; every projection clears it.
                if (scrolling) {
                    if (!TextUtils.isEmpty(outputPath)) {
                        // The file name is taken from after the last "/".
                        SocketJsonUtils.sendMoveCmd(outputPath.substring(outputPath.lastIndexOf("/") + 1), id + "", "300");
                    }
                } else {
                    // The full sequence name, zoom, then move, used when projection starts fresh.
                    if (!TextUtils.isEmpty(outputPath)) {
                        String fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                        // id is sent as text; every call shown here passes 0.
                        SocketJsonUtils.sendNameCmdTypes(fileName, id + "", "0");
                        SocketJsonUtils.sendZoom(0, "0", "0", "5");
                        SocketJsonUtils.sendMoveCmd(fileName, "0", "0");
                    }
                }
            } else {
                // Statistics, result and roster send only the name command.
                if (!TextUtils.isEmpty(outputPath)) {
                    String fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                    SocketJsonUtils.sendNameCmdTypes(fileName, id + "", "0");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Loading is hidden even when a command throws.
            hideLoading();
        }
    }

    /**
     * 关闭原图片显示
     */
    private void sendStopNotice() {
        // Sends the name command with "1" for the current path's file name; a name that is empty
        // or reads "null" is sent as "".
        String filePath = Utils.uriToFileName("file://" + currentImagePath);
        try {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

            // Guards the literal text "null" as well as an empty name.
            if (TextUtils.isEmpty(fileName) || fileName.equals("null")) {
                fileName = "";
            }
            // Exceptions are printed, so closing the page continues even if sending fails.
            SocketJsonUtils.sendNameCmdTypes(fileName, "1", "0");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void onTabClick(TopMenuModel model, int position) {

    }

    @Override
    protected void onDestroy() {

        // The projection web views are cleared and destroyed before the stop notices.
        if (titleWebView != null) {
            titleWebView.clearAndDestroy();
        }
        if (parseWebView != null) {
            parseWebView.clearAndDestroy();
        }
        hideLoading();


        // Picture modules always send a stop notice, since they may have projected without a
        // stored capture path.
        if (moduleId == 18 || moduleId == 17 || moduleId == 10 || moduleId == 11) {
            sendStopNotice();
        }


        // One stop notice per non-empty cached path; each uses currentImagePath, not that cache.
        if (!TextUtils.isEmpty(titleImagePath)) {
            sendStopNotice();
        }

        if (!TextUtils.isEmpty(parseImagePath)) {
            sendStopNotice();
        }

        if (!TextUtils.isEmpty(statisticsImagePath)) {
            sendStopNotice();
        }

        if (!TextUtils.isEmpty(resultImagePath)) {
            sendStopNotice();
        }


        // Command 4 without data, sent on every close.
        PadBasicModel<TouPingModel> padBasicModel1 = new PadBasicModel<>();
        padBasicModel1.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(padBasicModel1);

        // One final stop notice whatever happened before.
        sendStopNotice();
        // super runs before the helper and registration cleanup below.
        super.onDestroy();
        ClassHelperUtils.getInstance().removeRunningTool(CommonString.CLASS_HELPER_PAGE);
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        TeachingTiMuAnalysisActivity.isClick = false;
        questionTypeModels = null;
        // Balances the register in initData; the socket receiver is removed right after.
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);

    }

    /**
     * EventBus handler on the main thread, selected by code: 301 stops projection, 320 unpacks a
     * zip for a student cell, 327 projects the current action again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle eventBusBundle) {

        // Codes other than 301, 320 and 327 are ignored.
        switch (eventBusBundle.getCode()) {
            // Clears the menu highlight, stops the current file if any and hides the move
            // controls.
            case 301:  //关闭投屏
                if (topMenuLayout != null) {
                    topMenuLayout.clearHighlight();
                }
                if (!TextUtils.isEmpty(currentImagePath)) {
                    sendStopNotice();
                }
                moveLayout.setVisibility(View.INVISIBLE);
                break;
            // The bundle has to contain "mFileName", the zip name to look for in studentPictures.
            case 320: {
                Bundle bundle = eventBusBundle.getBundle();
                String mFileName = bundle.getString("mFileName");
                Logger.log("mFileName:" + mFileName);
                loadZipPictures(mFileName);
                break;
            }
            // Both module groups do the same: the stem and analysis HTML is rewritten and
            // uploaded, and any other action re-uploads currentImagePath.
            case 327:
                if (moduleId != 18 && moduleId != 17 && moduleId != 10 && moduleId != 11) {
                    scrolling = false;
                    // scrolling is cleared first, so the later notice sends the full start
                    // sequence.
                    if (actionType == 1 || actionType == 2) { //题目截屏
                        uploadQuestionImage(actionType);
                    } else {
                        uploadCapturedImage(); //投屏
                    }
                } else {
                    scrolling = false;
                    if (actionType == 1 || actionType == 2) { //题目截屏
                        uploadQuestionImage(actionType);
                    } else {
                        uploadCapturedImage(); //投屏
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载压缩包
     *
     * @param fileName
     */
    private void loadZipPictures(String fileName) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Stays 0 when no cell has that zip name, so the first cell is then used.
                    int position = 0;
                    // Finds the first cell whose zip name equals fileName; a cell with a null zip
                    // name throws here.
                    for (int index = 0; index < studentPictures.size(); index++) { //列表中有没有相同
                        if (studentPictures.get(index).getZipName().equals(fileName)) {
                            position = index;

                            break;
                        }
                    }

                    // The cell's own zip name is used as the local path.
                    String localPath = studentPictures.get(position).getZipName();
                    // Only existing files whose path contains ".zip" are unpacked; missing files
                    // are logged and the Single still succeeds.
                    if (!TextUtils.isEmpty(localPath)) {
                        //判断文件是否存在
                        if (FileHelper.getInstance().isExists(localPath)) {
                            //是压缩包才解压
                            if (localPath.contains(".zip")) {
                                try {
                                    // Unpacks into a folder named after the archive: "/x/abc.zip"
                                    // goes to the unzip directory plus "/abc/".
                                    String dirPath = FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).
                                            toString() + "/" + localPath.substring(localPath.lastIndexOf("/") + 1,
                                            localPath.lastIndexOf(".zip")) + "/";
                                    studentPictures.get(position).setUnZipPath(dirPath);
                                    // Both paths are trimmed before unpacking.
                                    ZipHelper.unzip(localPath.trim(), dirPath.trim());
                                    // The file list is read three times, once each for paths, the
                                    // first path and the count; an empty folder makes get(0)
                                    // throw.
                                    studentPictures.get(position).setPaths((ArrayList<String>) ZipHelper.listFilePaths(dirPath));
                                    studentPictures.get(position).setFirstPath(ZipHelper.listFilePaths(dirPath).get(0));
                                    studentPictures.get(position).setSize(ZipHelper.listFilePaths(dirPath).size());
                                } catch (Exception e) {
                                    // After onError the emitter ignores the onSuccess that
                                    // follows.
                                    emitter.onError(e);
                                }
                            }
                        } else {
                            Logger.log("文件为空");
                        }
                    }
                    // Success continues to refreshStudentGrid on the main thread.
                    emitter.onSuccess(fileName);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);

                showToast(e.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }

            public void handleResult(String result) {
                // Redraws the grid with the updated paths and counts.
                refreshStudentGrid();
            }
        });
    }

    /**
     * A grid layout manager whose vertical scrolling is also gated by its own flag.
     */
    public class ScrollGridLayoutManager extends GridLayoutManager {
        private boolean isScrollEnabled = true;


        public ScrollGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public ScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public ScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Scrolls only while isScrollEnabled is true and the base manager allows vertical
         * scrolling.
         */
        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }

    }

    /**
     * List adapter for the answer tables: position 0 is the header layout and each later position
     * shows rows[position - 1].
     */
    private class TableAdapter extends BaseAdapter {

        /**
         * Replaced as a whole through setRows.
         */
        private List<TableDataModel> rows;

        public TableAdapter(List<TableDataModel> rows) {
            this.rows = rows;
        }

        /**
         * Swaps the list and redraws every row.
         */
        public void setRows(List<TableDataModel> rows) {
            this.rows = rows;
            this.notifyDataSetChanged();
        }

        /**
         * The header layout is used at position 0 and the row layout everywhere else.
         */
        @Override
        public int getItemType(int position) {
            return position == 0 ? R.layout.teach_item_table_answer_header : R.layout.teach_item_table_answer;
        }

        @Override
        public void convert(BaseViewHolder viewHolder, int position) {

            // The header is not bound to data.
            if (position > 0) {
                // Odd positions are white and even ones light grey, so the first data row is
                // white.
                if (position % 2 == 1) {
                    viewHolder.getRootView().setBackgroundColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color._ffffff));
                } else {
                    viewHolder.getRootView().setBackgroundColor(ContextCompat.getColor(TeachingWebOneQuestionActivity.this, R.color._F9F9F9));
                }

                // Offset by one because of the header: position 1 shows rows[0].
                List<String> names = rows.get(position - 1).getNames();
                String str = "";
                if (names != null && !names.isEmpty()) {
                    // Names are joined with "、", and a null or empty list shows "".
                    str = StringUtil.join(names, "、");
                }

                viewHolder.setText2(R.id.tvTitle, rows.get(position - 1).getTitle()).setText2(R.id.tvNames, str).setText2(R.id.tvNumber, rows.get(position - 1).getNumber()).setText2(R.id.tvZhanbi, rows.get(position - 1).getRate());
            }
        }


        @Override
        public boolean isItemClickEnabled() {
            return false;
        }

        /**
         * One extra item for the header: 3 rows give 4 items, and an empty list still shows the
         * header.
         */
        @Override
        public int getItemCount() {
            return rows.size() + 1;
        }

    }
}
