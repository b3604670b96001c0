package cn.fentalia.teachanalysismodule.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import cn.fentalia.teachanalysismodule.fragment.TeachingDaTiFragment;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ButtonClickUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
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
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.NewPadToServerModel;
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
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {
    /**
     * Runs before the layout is inflated, so WebView.enableSlowWholeDocumentDraw is in effect
     * before any WebView in the layout exists; on API 21+ this lets the capture code draw the
     * whole page height, not just the visible part.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getLayoutId() {
        if (Build.VERSION.SDK_INT >= 21) {  //设置WebView截图支持
            WebView.enableSlowWholeDocumentDraw();
        }
        return R.layout.teach_send_one_question;
    }

    /**
     * Filled by initTopMenu with the projection menu items; its click callback is onTabClick.
     */
    private TopMenuLayout topMenu;

    //左上角返回键
    private IconTextView iconTextView;
    //下发答题图标
    private IconTextView centerIconView;
    /**
     * Table bound to the first list passed to showTables (optionRows or its filtered copy): one
     * row per option, score or status.
     */
    private RecyclerView rateTable;
    /**
     * Table bound to the second list passed to showTables (statusRows): the single unanswered or
     * uncorrected row.
     */
    private RecyclerView numberTable;
    //单/多选统计图
    private ChartLayout chartLayout;
    /**
     * Despite its name this is a RecyclerView; it shows the single unanswered row built by
     * loadUnansweredStudentsTable and is toggled by the two title tabs in onClick.
     */
    private RecyclerView loadUnansweredStudents;
    /**
     * Clicking it disables the teaching tools entry in ClassHelperUtils and routes to the class
     * helper screen.
     */
    private DragFloatActionButton dragFloatButton;
    private Button analysisButton;
    private Button buttonThird;
    private Button buttonFirst;
    private Button buttonSecond;
    private Button buttonFourth;
    private Button buttonFifth;
    private TextView rateText;
    private TextView commitTitle;
    private TextView optionText;
    private TextView uncommitTitle1;
    private TextView commitTitle1;
    /**
     * The previous-page control; it only acts while activeIndex is 1 or 2.
     */
    private RelativeLayout upButton;
    /**
     * The next-page control, handled together with upButton in onClick.
     */
    private RelativeLayout compareLayout;
    private IconTextView answerIcon;
    private TextView titleText;
    /**
     * Result table panel; captureContent captures it for indexes 4 and 5, and its visibility gates
     * the result button.
     */
    private LinearLayout answerTableLayout;
    private LinearLayout rateLayout;
    /**
     * Chart panel; captureContent captures it for index 3, and the statistics button only projects
     * while it is visible.
     */
    private LinearLayout contentLayout;
    /**
     * Bar holding the page controls; updateAnswerPanel and reportFileState decide its visibility.
     */
    private LinearLayout answerBar;
    //题目布局
    private LinearLayout answerContainer;
    //题目解析布局
    private LinearLayout analysisContainer;
    private LinearLayout studentNameLayout;
    private LinearLayout uncommitLayout;
    private TextView rateLabel;
    private TextView listTitleText;
    private TextView averageText;
    private DragFloatActionButton floatButton;
    /**
     * Vertical list of question numbers used to switch questions; filled by showQuestionSwitcher.
     */
    private RecyclerView questionSwitchList;
    private RelativeLayout centerView;
    private Space spacer;
    private RelativeLayout bigLayout, answerLayout;
    /**
     * Full-size question view that captureContent captures for index 1; bindQuestionView loads it
     * with the large width and height ratios.
     */
    private JsoupHtmlWebView questionWebView;
    /**
     * Full-size answer-and-analysis view captured for index 2.
     */
    private JsoupHtmlWebView analysisWebView;
    private RelativeLayout rootLayout;

    /**
     * Starts as 1920 pixels; loadIntentData converts it once with DisplayUtil.pxToDp, and the
     * layout code in initData and bindQuestionView treats it in that converted unit.
     */
    private int designWidth = 1920;
    /**
     * Minimum capture height: captureSelectedContent raises any shorter web content height to this
     * value.
     */
    private int designHeight = 2080;
    private TableAdapter rateAdapter;
    private TableAdapter numberAdapter;
    private TableAdapter uncommitAdapter;
    /**
     * One bar per label; each value is a count stored as a string, so increments parse, add one
     * and format back.
     */
    private List<ChartModel> chartModels = new ArrayList<>();

    /**
     * Y-axis tick values for chartLayout, rebuilt by buildChartModels from the roster size.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();

    /**
     * Cleared when a question changes or a round starts or ends; no rows are added to it in this
     * class.
     */
    private List<TableModel> tableModels = new ArrayList<>();

    /**
     * scaleSeekBar mirrors defaultScale (zoom), scrollSeekBar mirrors currentYOffset (vertical
     * position) on the display side.
     */
    private TouPingSeekBar scaleSeekBar, scrollSeekBar;
    /**
     * When true, answers and question rows come from the in-memory lists in
     * SaveOrUpdateQuestionAndAnalysisUtil instead of the database, and getStudentName matches on
     * student_id instead of kid.
     */
    private boolean isPreview = false;
    private String filePath;
    private String getType;
    /**
     * Read from the "res_pri" extra; stored as book_id on every saved answer, used by isScored to
     * look up the resource when moduleId is 14, and passed to saveQuestionsWithAnalysis.
     */
    private String analysisKey;

    /**
     * Holds the screen width in pixels, not a list position; bindQuestionView picks the
     * large-screen scaling when it exceeds 1500.
     */
    private int currentPosition;

    /**
     * Zoom level sent with cmd 2; the zoom buttons keep it within 0..10, and it is stored per
     * account under scaleKey.
     */
    private int defaultScale = 4;
    /**
     * Vertical offset sent with cmd 3; reset to 0 after every successful HTML upload.
     */
    private int currentYOffset = 0;
    private RecyclerView optionList;
    /**
     * Snapshot of the prikey taken when a round ends, and restored as the prikey if the teacher
     * cancels the zero-submission dialog.
     */
    private String answerKey = "";

    /**
     * Kids already counted in the current round; a second "61" from the same kid does not change
     * the chart or the stored answer again. Cleared when a round starts.
     */
    private List<String> answeredKids = new ArrayList<>();

    private QuestionTypeModel currentQuestion;

    /**
     * Preference key built from the logged-in account's kid plus a fixed suffix, so each account
     * keeps its own zoom level.
     */
    private String scaleKey = "";
    /**
     * The first optionNum entries of CommonString.optionLabels joined together; answers found in
     * it belong to a regular option row, other answers go to the "Q" row.
     */
    private String optionLetters = "";
    /**
     * Number of "61" messages since the last round ended; zero makes ending the round ask for
     * confirmation first.
     */
    private int answerCount = 0;

    /**
     * Set by recordStudentAnswer and cleared by showTables; while true the result-table capture
     * button only shows a retry toast.
     */
    private boolean pendingSync = false;
    /**
     * Student picture grid adapter; refreshStudentGrid creates it once and afterwards only
     * notifies it.
     */
    private BaseAdapter baseAdapter;

    /**
     * While true, the next scale-bar change is not sent or saved, and the flag resets itself.
     */
    private boolean skipScaleEvent = false;

    /**
     * Rows of the first table, built by refreshTables; recordStudentAnswer adds names to them in
     * place during a round.
     */
    private List<TableDataModel> optionRows = new ArrayList<>();
    /**
     * Rows of the second table; recordStudentAnswer treats its last row as the unanswered row and
     * removes each answering student from it.
     */
    private List<TableDataModel> statusRows = new ArrayList<>();

    /**
     * Roster from loadStudents; its size is the denominator of every percentage and of the end
     * button's counter.
     */
    private List<StudentDbModel> students;
    private List<Integer> indexList;
    /**
     * Copy of the shared question list made by loadQuestionList, with exactly the current question
     * flagged as current.
     */
    private List<QuestionTypeModel> questionList;
    /**
     * Per-student correction records, stored in SharePrefUtil under the current prikey and read
     * back by the save methods.
     */
    private List<CorrectionModel> correctionModels;

    /**
     * In unzipStudentPictures, the number of pictureModels entries finished so far; the grid
     * refreshes when it reaches the list size.
     */
    private int submitCount = 0;
    /**
     * In unzipStudentPictures, the index into pending of the next zip result to store; each unzip
     * callback advances it by one.
     */
    private int unansweredCount = 0;
    /**
     * Holds the unzip directory last built in unzipStudentPictures.
     */
    private String currentKid = "";
    /**
     * One entry per stored answer that has a file path, in roster order; null until
     * loadStudentPictures runs.
     */
    private List<ZhuGuanPictureModel> pictureModels = null;
    private int pictureIndex = 0;
    /**
     * Flattened list for the comparison screen: one entry per image, each zip expanded into its
     * images.
     */
    private List<ZhuGuanPictureModel> imageModels = null;
    /**
     * Last position clicked in the question switcher; starting at -1 lets the first click always
     * switch.
     */
    private int selectedIndex = -1;
    /**
     * Answer plus analysis HTML from bindQuestionView; uploadPageHtml writes it to a file for type
     * 2.
     */
    private String analysisText = "";
    /**
     * Set to the question capture path after each index-1 capture.
     */
    private String lastBitmapPath = "";
    /**
     * Holds the capture height for index 1 or 2 in captureSelectedContent and 0 before table or
     * chart captures.
     */
    private int commitCount = 0;
    /**
     * Copy of the stored answers taken when a round starts; saved back if the teacher cancels
     * ending a round with zero submissions.
     */
    private List<AnswerDbModel> backupAnswers = new ArrayList<>();
    /**
     * True while no round is running; back navigation, the back icon and question switching only
     * work while it is true, and the top-right button flips it.
     */
    private boolean answeringMode = true;
    /**
     * Characters from index 10 of the current millisecond timestamp; a 13-digit value keeps its
     * last three digits. The same value is sent in both the start (cmd 0) and end (cmd 6)
     * payloads.
     */
    private String sessionName = String.valueOf(System.currentTimeMillis()).substring(10);
    /**
     * Stored answers for the current question, reloaded by loadAnswers; the table, chart and count
     * builders all read this list.
     */
    private List<AnswerDbModel> answers;
    /**
     * Set by reportFileState once the question page is projected; with hasPendingAnalysis it
     * decides whether updateAnswerPanel shows the page bar.
     */
    private boolean hasPendingBody = false;
    private boolean hasPendingAnalysis = false;
    /**
     * Set by reportFileState when the chart is projected (activeIndex 3) and cleared on question
     * switch.
     */
    private boolean isLoading = false;
    private boolean isSubmitted = false;
    /**
     * Set after the list is first projected; later list clicks re-send that capture through
     * reportFileState(0) instead of capturing again.
     */
    private boolean isRateShown = false;
    private boolean isChartShown;
    /**
     * What is on screen: 1 question HTML, 2 analysis HTML, 3 chart panel, 4 result table, 5 list
     * capture; -1 before anything is projected.
     */
    private int activeIndex = -1;
    private String moduleName;
    /**
     * Index of the last capture; uploadCurrentFile highlights the button for it, and a question
     * switch resets it to -1.
     */
    private int currentPage = 0;
    /**
     * From the "module_id" extra (default -1); it selects menu items, button layouts and whether
     * the question is scored.
     */
    private int moduleId;
    /**
     * Question view content height (at least designHeight) computed by captureContent.
     */
    private int captureHeight = 0;
    /**
     * True when a page control triggered reportFileState, so it sends a move command instead of a
     * name command.
     */
    private boolean buttonPressed = false;
    /**
     * Left margin in pixels of the question HTML, reserving room for the absolutely positioned
     * question number.
     */
    private int indentPx;
    /**
     * With scaleFactor, the scaling passed to the small preview web views that bindQuestionView
     * creates.
     */
    private double percentValue;
    private double rightRate;
    private double wrongRate;
    private double averageValue;
    private String pageTag;
    /**
     * Path of the file last prepared for projection; both upload paths and reportFileState derive
     * the sent file name from it.
     */
    private String currentKey;
    private File cacheFile;
    /**
     * Positions in pictureModels whose zip files are being unzipped.
     */
    private List<Integer> pending;
    /**
     * Roster minus students with a non-empty stored answer, rebuilt by
     * loadUnansweredStudentsTable.
     */
    private List<StudentDbModel> classStudents;
    /**
     * False while the question HTML is loading; onBackPressed ignores back until the page finished
     * or failed.
     */
    private boolean exitAllowed;
    /**
     * Ratios for the full-size question and analysis views; scaleFactor goes to the preview views.
     */
    private double largeWidthRatio, largeHeightRatio, scaleFactor;
    /**
     * Path of the last list capture, reused when the list button is pressed again.
     */
    private String currentParse;
    /**
     * Capture paths per content kind; onDestroy re-sends the current file name for each non-empty
     * one, and a question switch clears them.
     */
    private String bodyImagePath, analysisImagePath;
    private String answerImagePath;
    private String contentImagePath;
    private Drawable thumbDrawable;

    /**
     * what 0 shows and what 2 hides the loading view; the upload callbacks also send what 1, which
     * matches no case and does nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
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

    /**
     * Set only by setupQuestionType; most table, row and chart decisions branch on it.
     */
    private QType questionKind;

    /**
     * The four kinds setupQuestionType chooses from the question type and the answer's letter
     * count.
     */
    private enum QType {

        DANXUAN,

        DUOXUAN,

        PADUAN,

        ZHUGUAN
    }

    /**
     * Refreshes the online roster first, then binds every view; all clickable views route to this
     * activity's onClick.
     */
    @Override
    public void initViews() {
        super.initViews();
        StudentOnLineUtils.getInstance().refreshStudents();
        topMenu = (TopMenuLayout) findView(R.id.topMenuLayout);
        iconTextView = (IconTextView) findView(R.id.tab_topbar_back);
        centerIconView = (IconTextView) findView(R.id.tab_topbar_right);
        chartLayout = (ChartLayout) findView(R.id.chartView);
        answerTableLayout = (LinearLayout) findView(R.id.llTable);
        rateLayout = (LinearLayout) findView(R.id.ll_Rate);
        contentLayout = (LinearLayout) findView(R.id.ll_chart);
        answerBar = (LinearLayout) findView(R.id.ll_move_layout);
        answerContainer = (LinearLayout) findView(R.id.html_title_layout);
        analysisContainer = (LinearLayout) findView(R.id.html_parse_layout);
        rateText = (TextView) findView(R.id.tvRate);
        rateLabel = (TextView) findView(R.id.tvRateText);
        listTitleText = (TextView) findView(R.id.tvTableName);
        averageText = (TextView) findView(R.id.tvAverage);
        floatButton = (DragFloatActionButton) findView(R.id.icon_pizhu);
        questionSwitchList = (RecyclerView) findView(R.id.question_switch_recycler);
        rateTable = (RecyclerView) findView(R.id.rlvTable);
        numberTable = (RecyclerView) findView(R.id.rlvTable1);
        centerView = (RelativeLayout) findView(R.id.ll_center_view);
        rootLayout = (RelativeLayout) findView(R.id.rootView);
        questionWebView = (JsoupHtmlWebView) findView(R.id.mTitleWebView);
        analysisWebView = (JsoupHtmlWebView) findView(R.id.mParseWebView);
        optionList = (RecyclerView) findView(R.id.recyclerview_student);
        studentNameLayout = (LinearLayout) findView(R.id.ll_studentname);
        dragFloatButton = (DragFloatActionButton) findView(R.id.btn_more_task);
        buttonFirst = (Button) findView(R.id.button_timu);
        analysisButton = (Button) findView(R.id.button_jiexi);
        buttonSecond = (Button) findView(R.id.button_tongji);
        buttonThird = (Button) findView(R.id.button_defen_or_jieguo);
        upButton = (RelativeLayout) findView(R.id.up_btn);
        compareLayout = (RelativeLayout) findView(R.id.down_btn);
        answerIcon = (IconTextView) findView(R.id.tv_down);
        titleText = (TextView) findView(R.id.tv_jieguo);
        spacer = (Space) findView(R.id.space);
        buttonFifth = (Button) findView(R.id.button_mingdan);
        commitTitle1 = (TextView) findView(R.id.tv_commit_title1);
        buttonFourth = (Button) findView(R.id.button_duibi);
        loadUnansweredStudents = (RecyclerView) findView(R.id.rlv_uncommit);
        uncommitLayout = (LinearLayout) findView(R.id.ll_zg_uncommit);
        uncommitTitle1 = (TextView) findView(R.id.tv_uncommit_title1);
        commitTitle = (TextView) findView(R.id.tv_commit_title);
        optionText = (TextView) findView(R.id.tv_uncommit_title);
        scaleSeekBar = (TouPingSeekBar) findView(R.id.scale_seekbar);
        countText = (TextView) findView(R.id.tv_touch);
        scrollSeekBar = (TouPingSeekBar) findView(R.id.scroll_seekbar);
        bigLayout = (RelativeLayout) findView(R.id.rl_big);
        answerLayout = (RelativeLayout) findView(R.id.rl_small);

        iconTextView.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        buttonFirst.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        buttonSecond.setOnClickListener(this);
        buttonThird.setOnClickListener(this);
        dragFloatButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        compareLayout.setOnClickListener(this);
        buttonFourth.setOnClickListener(this);
        uncommitTitle1.setOnClickListener(this);
        buttonFifth.setOnClickListener(this);
        commitTitle1.setOnClickListener(this);
        centerIconView.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
    }

    private TextView countText;

    @Override
    public void initData() {
        // Builds the per-account zoom key and restores the saved zoom, defaulting to 4, before any
        // listener can send it.
        scaleKey = UserInfoUtils.getInstance().getLoginedAccount(this).getKid() + "touping_scale";
        defaultScale = SharePrefUtil.getInt(this, scaleKey, 4);
        // Registers for socket messages so onMessage receives "61" and "62"; onDestroy removes the
        // receiver.
        OkSocketHelper.getInstance().addReceiver(this);

        // Thumb bitmap scaled to 68 by 80 dp in pixels so it shows at the same size on every
        // density.
        thumbDrawable = createScaledDrawable(this,R.mipmap.common_huakuai,
                DisplayUtil.dpToPx(this, 68.0F),
                DisplayUtil.dpToPx(this, 80.0F));
        scrollSeekBar.setThumb(thumbDrawable);

        isPreview = getIntent().getBooleanExtra("isPreview", false);
        filePath = getIntent().getStringExtra("filePath");

        analysisKey = getIntent().getStringExtra("res_pri");
        answerIcon.setGravity(Gravity.TOP);

        // Registers for receiveEventBus; onDestroy unregisters.
        EventBus.getDefault().register(this);
        enableWholeDocumentDraw();
        //加载intent传递过来的数据
        loadIntentData();
        // Screen width in pixels; loadIntentData must have run first so designWidth is already
        // converted.
        currentPosition = DisplayUtil.getScreenSize(this)[0];

        // initTopMenu and refreshAnswerState read currentQuestion, moduleId and questionKind,
        // which loadIntentData has just set.
        initTopMenu();
        refreshAnswerState();
        // Root width is the larger of designWidth and the screen width; a designWidth of 0 also
        // falls back to the screen width.
        int screenWidth = (designWidth == 0 || designWidth < currentPosition) ? currentPosition : designWidth;

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);

        // The two full-size web views are narrowed to designWidth converted back to pixels only
        // when that is narrower than the screen.
        if (DisplayUtil.dpToPx(this, designWidth) < currentPosition) {
            RelativeLayout.LayoutParams rootParam =
                    new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, designWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
            questionWebView.setLayoutParams(rootParam);
            analysisWebView.setLayoutParams(rootParam);
        }
        // The bottom button area spans exactly the screen width.
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(currentPosition, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerView.setLayoutParams(buttonParams);

        // Listeners are attached last, so restoring values during setup sends nothing.
        setupSeekBarListeners();
    }

    /**
     * Decodes the resource, scales it to exactly width by height with filtering, and wraps it;
     * when the bitmap has no density, the target density is set from the display metrics.
     */
    public BitmapDrawable createScaledDrawable(Activity activity,int resId,int width ,int height){
        Bitmap bitmap  = BitmapFactory.decodeResource(activity.getResources(),resId);
        Bitmap scaledMap  = Bitmap.createScaledBitmap(bitmap, width, height, true);
        BitmapDrawable bitmapDrawable =  new BitmapDrawable(scaledMap);
        if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bitmapDrawable.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        return  bitmapDrawable;
    }


    //这部是给Android 5.0以上版本调用的
    private void enableWholeDocumentDraw() {
        // enableSlowWholeDocumentDraw exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * Reads the question stored through IntentDataUtils, the module id, caller name and "timu_id"
     * mode; getExtras() must not be null. designWidth is converted here, once, so calling this
     * twice would convert it twice.
     */
    public void loadIntentData() {
        currentQuestion = (QuestionTypeModel) IntentDataUtils.loadValue(this, "intent_question_key");
        moduleId = getIntent().getExtras().getInt("module_id", -1);
        fromActivity = getIntent().getExtras().getString("from_activity", "");
        lastMode = getIntent().getExtras().getInt("timu_id", 1);
        answerKey = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey();
        designWidth = DisplayUtil.pxToDp(this, designWidth);
        // Stores Utils.getDateCode for the module id.
        moduleName = Utils.getDateCode(moduleId);
        // Must follow the question read above, because it derives questionKind from the question's
        // type and answer.
        setupQuestionType();
    }

    //拖动条事件处理
    private void setupSeekBarListeners() {
        // Both listeners ignore fromUser, so setProgress calls elsewhere (upload success, "62"
        // handling, zoom buttons) also send these commands whenever the value actually changes.
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user or programmatic change saves the new zoom under scaleKey and sends cmd 2
                // with that scale.
                if (!skipScaleEvent) {
                    defaultScale = progress;
                    //更新缩放程度值
                    SharePrefUtil.putInt2(TeachingSendOneQuestionActivity.this, scaleKey, defaultScale);
                    TouPingModel model = new TouPingModel();
                    model.setScale(progress);

                    PadBasicModel basicModel = new PadBasicModel();
                    basicModel.setCmd(2);
                    basicModel.setData(model);
                    SocketJsonUtils.sendPadModelPlain(basicModel);
                } else {
                    skipScaleEvent = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        scrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change sends cmd 3 with the new vertical offset.
                currentYOffset = progress;
                TouPingModel model = new TouPingModel();
                model.setY(progress);

                PadBasicModel basicModel = new PadBasicModel();
                basicModel.setCmd(3);
                basicModel.setData(model);
                SocketJsonUtils.sendPadModelPlain(basicModel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //设置题目类型
    private void setupQuestionType() {
        // Type 1 with exactly one letter once commas are removed is single choice; "B" gives
        // DANXUAN, "A,C" gives "AC" and DUOXUAN, and a null answer also gives DUOXUAN. Type 2 is
        // true/false and any other type is subjective.
        if (currentQuestion.getType() == 1) {
            if (currentQuestion.getAnswer() != null && currentQuestion.getAnswer().replace(",", "").length() == 1) {
                questionKind = QType.DANXUAN;
                // Builds optionLetters by appending one label per option.
                if (currentQuestion.getOptionNum() != 0) {
                    for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                        Logger.log("mModel:" + currentQuestion.getOptionNum());
                        optionLetters += CommonString.optionLabels[i];
                    }
                }
            } else {
                questionKind = QType.DUOXUAN;
            }
            centerIconView.setText("下发答题");
        } else if (currentQuestion.getType() == 2) {
            questionKind = QType.PADUAN;
            // A true/false question is treated as having two options.
            currentQuestion.setOptionNum(2);
            centerIconView.setText("下发答题");
        } else {
            questionKind = QType.ZHUGUAN;
            // Subjective questions label the top-right button for sending marking instead of
            // answering.
            centerIconView.setText("下发批改");
        }
        centerIconView.setVisibility(View.VISIBLE);
        centerIconView.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
    }

    @Override
    public void onMessage(String command, String data) {
        super.onMessage(command, data);
        // "61" carries one student's answer; "62" carries zoom feedback. Other commands are left
        // to the base class.
        switch (command) {
            case "61":
                // Every "61" adds to answerCount, even for a kid already counted.
                CollectAnswerModel collect = Utils.getGson().fromJson(data, CollectAnswerModel.class);
                answerCount++;
                // Objective path: only a kid's first answer of the round updates the stored answer
                // and the chart.
                if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                    if (!answeredKids.contains(collect.getKid())) {
                        answeredKids.add(collect.getKid());
                        // Stores the answer, its detail record and the new correct rate for this
                        // kid.
                        updateAnswerRecord(collect, 1);

                        for (int i = 0; i < chartModels.size(); i++) {
                            // Inside this branch the type is 1 or 2, so this picks true/false;
                            // type 1 answers take the split path below.
                            if (currentQuestion.getType() == 0 || currentQuestion.getType() == 2) {
                                String answer = collect.getAnswer().get(0).getOption();
                                //判断题答案统一为 true/false，无法识别的答案按答错计
                                if (questionKind == QType.PADUAN) {
                                    // Y or 1 maps to "true", N or 0 to "false"; anything else is
                                    // counted as the value opposite the correct answer, so it
                                    // lands in the wrong bar. With correct answer "1", an answer
                                    // "X" becomes "false".
                                    if (answer.equals("Y") || answer.equals("1")) {
                                        answer = "true";
                                    } else if (answer.equals("N") || answer.equals("0")) {
                                        answer = "false";
                                    } else if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                        answer = "false";
                                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                        answer = "true";
                                    }
                                }
                                // Only the bar whose label equals the normalized answer grows; the
                                // loop stops at the first match.
                                if (answer.equals(chartModels.get(i).getLabel())) {
                                    chartModels.get(i).setValue(String.valueOf(Integer.parseInt(chartModels.get(i).getValue()) + 1));
                                    break;
                                }
                            } else {

                                // A type 1 answer is split on commas and this bar grows if any
                                // piece equals its label; "A,C" raises bar A on one pass of the
                                // outer loop and bar C on another.
                                String answer = collect.getAnswer().get(0).getOption();
                                String[] answers = answer.split(",");
                                for (int n = 0; n < answers.length; n++) {
                                    String answerstr = String.valueOf(answers[n]);
                                    if (answerstr.equals(chartModels.get(i).getLabel())) {
                                        chartModels.get(i).setValue(String.valueOf(Integer.parseInt(chartModels.get(i).getValue()) + 1));
                                        break;
                                    }
                                }
                            }
                        }
                        // Redraws the chart on the main thread right away; the tables are updated
                        // separately by recordStudentAnswer.
                        refreshChart();
                    }
                } else {
                    if (!answeredKids.contains(collect.getKid())) {
                        answeredKids.add(collect.getKid());
                        // Subjective answers are stored with position 4.
                        updateAnswerRecord(collect, 4);

                        String answer = collect.getAnswer().get(0).getOption();
                        // Any subjective option other than "Y" counts toward the "N" bar.
                        if (questionKind == QType.ZHUGUAN && !collect.getAnswer().get(0).getOption().equals("Y")) {
                            answer = "N";
                        }
                        for (int i = 0; i < chartModels.size(); i++) {
                            if (answer.equals(chartModels.get(i).getLabel())) {
                                chartModels.get(i).setValue(String.valueOf(Integer.parseInt(chartModels.get(i).getValue()) + 1));
                                break;
                            }
                        }
                        refreshChart();
                    }
                }
                // Table rows are updated for every message, including repeats from an
                // already-counted kid.
                recordStudentAnswer(collect);
                // Refreshes the "answered/total" counter on the end button.
                updateFinishButton();
                break;
            case "62":
                try {
                    JSONObject basicJson = new JSONObject(data);
                    // Only Cmd 2 is handled: ZoomModel gives the scroll range MaxValue and the
                    // current CurrentY.
                    int cmd = basicJson.optInt("Cmd");

                    if (cmd == 2) {
                        int maxScroll = (int) new JSONObject(data).getJSONObject("ZoomModel").getDouble("MaxValue");
                        currentYOffset = (int) new JSONObject(data).getJSONObject("ZoomModel").getDouble("CurrentY");
                        // Sets the range before the position so the progress is not clamped to the
                        // old maximum; the position change can also trigger the scroll listener's
                        // own cmd 3.
                        scrollSeekBar.setMax(maxScroll);
                        scrollSeekBar.setProgress(currentYOffset);
                        // Echoes cmd 3 with the reported offset so the display side and the seek
                        // bar agree.
                        TouPingModel model2 = new TouPingModel();
                        model2.setY(currentYOffset);
                        PadBasicModel basicModel = new PadBasicModel();
                        basicModel.setCmd(3);
                        basicModel.setData(model2);
                        SocketJsonUtils.sendPadModelPlain(basicModel);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing ZoomModel is only logged.
                    e.printStackTrace();
                }
                break;
        }
    }

    private String fromActivity;
    private int lastMode;
    /**
     * Shows the end label with answered kids over roster size, e.g. 12 of 40 gives "结束(12/40)";
     * students must already be loaded.
     */
    void updateFinishButton() {
        centerIconView.setText("结束" + "(" + answeredKids.size() + "/" + students.size() + ")");
    }

    /**
     * On an io thread, under the activity lock that the table and chart builders also take, it
     * adds the student's name to each matching row, recomputes that row's count and share of the
     * roster, and moves the student out of the last statusRows row; the main thread then redraws
     * both tables.
     */
    private synchronized void recordStudentAnswer(CollectAnswerModel answerModel) {
        pendingSync = true;
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    synchronized (TeachingSendOneQuestionActivity.this) {
                        String option = answerModel.getAnswer().get(0).getOption();
                        // Subjective answers other than "Y" are counted as "N"
                        String answer = questionKind == QType.ZHUGUAN && !option.equals("Y") ? "N" : option;

                        String studentName = getStudentName(answerModel.getKid());
                        // Multiple choice can match several rows; the other kinds match at most
                        // one.
                        List<Integer> indexes = rowIndexesOfAnswer(answer);
                        if (indexes.isEmpty()) {
                            // With no matching row the tables are not redrawn.
                            emitter.onSuccess(false);
                            return;
                        }

                        for (int index : indexes) {
                            List<String> names = optionRows.get(index).getNames();
                            if (names == null) {
                                names = new ArrayList<>();
                            }

                            names.add(studentName);
                            // Each percentage uses the whole roster as denominator; 3 names in a
                            // 40-student class give formatPercent(3.0, 40.0).
                            String rate = Utils.formatPercent((double) names.size(), (double) students.size());
                            optionRows.get(index).setNames(names);
                            optionRows.get(index).setNumber(String.valueOf(names.size()));
                            optionRows.get(index).setRate(rate);
                        }
                        // Relies on refreshTables having built statusRows with a names list in its
                        // last row; otherwise the exception goes to onError and only a stack trace
                        // is printed.
                        statusRows.get(statusRows.size() - 1).getNames().remove(studentName);
                        statusRows.get(statusRows.size() - 1).setNumber(String.valueOf(statusRows.get(statusRows.size() - 1).getNames().size()));
                        String restRate = Utils.formatPercent((double) statusRows.get(statusRows.size() - 1).getNames().size(), (double) students.size());
                        statusRows.get(statusRows.size() - 1).setRate(restRate);
                        emitter.onSuccess(true);
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(Boolean result) {
                onResult(result);
            }

            public void onResult(Boolean result) {
                if (result) {
                    // Redraws both tables from the live row lists.
                    showTables(optionRows, statusRows);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 多选题返回所选每个选项所在的行号，其他题型返回 indexOfOption 找到的行号
     */
    private List<Integer> rowIndexesOfAnswer(String s) {
        // For multiple choice, commas are removed and every row whose title appears in the answer
        // is matched, e.g. "A,C" matches rows A and C; an empty answer matches only the "未作答" row.
        // Other kinds defer to indexOfOption.
        List<Integer> indexes = new ArrayList<>();
        if (questionKind == QType.DUOXUAN) {
            String picked = s.replace(",", "");
            for (int i = 0; i < optionRows.size(); i++) {
                String title = optionRows.get(i).getTitle();
                // The title check keeps the unanswered row out of matches for non-empty answers.
                if (picked.isEmpty() ? "未作答".equals(title) : (!"未作答".equals(title) && picked.contains(title))) {
                    indexes.add(i);
                }
            }
        } else {
            int index = indexOfOption(s);
            if (index != -1) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    /**
     * 根据学生答案找到其在表格中的行号，找不到时返回 -1
     */
    private int indexOfOption(String s) {
        // Single choice: an answer found in optionLetters goes to the row with the same title;
        // other answers go to the first row titled "其他".
        if (questionKind == QType.DANXUAN) {
            for (int i = 0; i < optionRows.size(); i++) {
                if (optionLetters.contains(s)) {
                    if (s.replace(",", "").equals(optionRows.get(i).getTitle())) {
                        return i;
                    }
                } else if ("其他".equals(optionRows.get(i).getTitle())) {
                    return i;
                }
            }
        } else if (questionKind == QType.DUOXUAN) {
            // Returns the 0, 1 or 2 code from countMatchingChars.
            return countMatchingChars(currentQuestion.getAnswer().replace(",", ""), s.replace(",", ""));
        } else if (questionKind == QType.PADUAN) {
            if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                if (!s.equals("A") && !s.equals("Y")) {
                    if (!s.equals("B") && !s.equals("N")) {
                        return 1;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
            if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                if (!s.equals("A") && !s.equals("Y")) {
                    if (!s.equals("B") && !s.equals("N")) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            }
        } else {
            // Subjective: 1 or Y maps to row 0, 0 or N to row 1; anything else returns -1.
            if (s.equals("1") || s.equals("Y")) {
                return 0;
            }
            if (s.equals("0") || s.equals("N")) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Marks the kid's correction record as corrected and committed, replaces any stored answer for
     * this prikey, class, course, question and kid with a new one, merges a detail record into the
     * kid's correction list, then saves both and recomputes the correct rate.
     */
    private void updateAnswerRecord(CollectAnswerModel answerModel, int position) {
        for (int i = 0; i < correctionModels.size(); i++) {
            if (answerModel.getKid().equals(correctionModels.get(i).getKid())) {
                correctionModels.get(i).setCorrection(true);
                correctionModels.get(i).setCommit(true);
                break;
            }
        }

        // Deleting first leaves at most one stored row per kid and question, so re-answering
        // replaces the old answer.
        List<AnswerDbModel> oldAnswers = DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Uuid.eq(currentQuestion.getUuid()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Student_id.eq(answerModel.getKid()), new WhereCondition[0]).build().list();
        if (oldAnswers != null) {
            DbUtil.getAnswerDbService().delete(oldAnswers);
        }

        ArrayList detailBeans = new ArrayList();
        AnswerDbModel answerDbModel = new AnswerDbModel();
        answerDbModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
        answerDbModel.setClass_id("" + SelectModuleActivity.getCurrentPeriod());
        answerDbModel.setStudent_id(answerModel.getKid());
        answerDbModel.setCreate_time("" + System.currentTimeMillis());
        answerDbModel.setUuid(currentQuestion.getUuid());
        answerDbModel.setBook_id(analysisKey);
        // Single and multiple choice store the letters without commas ("A,C" becomes "AC");
        // true/false stores the option as sent.
        if (currentQuestion.getType() == 1) {
            answerDbModel.setStu_answer(answerModel.getAnswer().get(0).getOption().replace(",", ""));
            answerDbModel.setRight(answerModel.getAnswer().get(0).getRight());
        } else if (currentQuestion.getType() == 2) {
            answerDbModel.setStu_answer(answerModel.getAnswer().get(0).getOption());
            answerDbModel.setRight(answerModel.getAnswer().get(0).getRight());
        } else {
            // Subjective answers that parse as numbers are stored as "N", and right is 1 only for
            // "Y".
            answerDbModel.setStu_answer(normalizeSubjectiveAnswer(answerModel.getAnswer().get(0).getOption()));
            answerDbModel.setRight(answerModel.getAnswer().get(0).getOption().equals("Y") ? 1 : 0);
        }

        answerDbModel.setModule_id("" + moduleId);
        answerDbModel.setCourse_id("" + SelectModuleActivity.getCurrentResource().getCourse_id());
        CorrectionModel.DetailBean detailBean = new CorrectionModel.DetailBean();
        detailBean.setUuid(answerModel.getAnswer().get(0).getUuid());
        detailBean.setRight(answerModel.getAnswer().get(0).getRight());
        detailBean.setItemCorrection(true);
        detailBean.setItemScore(currentQuestion.getScore());
        // Detail type: type 1 becomes 2 when the raw answer, commas included, is longer than one
        // character and 1 otherwise; other types become type + 1, so true/false is 3.
        if (currentQuestion.getType() == 1) {
            if (currentQuestion.getAnswer().length() > 1) {
                detailBean.setType(2);
            } else {
                detailBean.setType(1);
            }
        } else {
            detailBean.setType(currentQuestion.getType() + 1);
        }
        detailBean.setNumber(currentQuestion.getsNumber());
        detailBean.setPosition(0);
        // Titles follow that type code: 1 single, 2 multiple, 3 true/false, anything else
        // subjective.
        if (detailBean.getType() == 1) {
            detailBean.setTitle("单选题");
        } else if (detailBean.getType() == 2) {
            detailBean.setTitle("多选题");
        } else if (detailBean.getType() == 3) {
            detailBean.setTitle("判断题");
        } else {
            detailBean.setTitle("主观题");
        }

        detailBean.setStuScore("");
        detailBeans.add(detailBean);

        for (int i = 0; i < correctionModels.size(); i++) {
            if (!correctionModels.get(i).getKid().equals(answerModel.getKid())) {
                continue;
            }

            // For scored records the total is an int sum of the new detail scores, truncated after
            // each addition; an item score of "2.5" gives 2. An empty score makes parseDouble
            // throw.
            if (correctionModels.get(i).isKaoShi()) {
                Iterator iterator = detailBeans.iterator();
                int totalScore = 0;
                while (iterator.hasNext()) {
                    totalScore = (int) (totalScore + Double.parseDouble(((CorrectionModel.DetailBean) iterator.next()).getItemScore()));
                }
                correctionModels.get(i).setTotalScore("" + totalScore);
            }

            // Merge by uuid: a matching detail is replaced; when the inner loop reaches the last
            // existing entry without a match, the new one is appended. With existing u1, u2 and a
            // new u3, u3 is appended at k == 1, and k == 2 then finds it and stops.
            if (correctionModels.get(i).getDetailBeans() != null && !correctionModels.get(i).getDetailBeans().isEmpty()) {
                for (int j = 0; j < detailBeans.size(); j++) {
                    for (int k = 0; k < correctionModels.get(i).getDetailBeans().size(); k++) {
                        if (((CorrectionModel.DetailBean) detailBeans.get(j)).getUuid().equals(correctionModels.get(i).getDetailBeans().get(k).getUuid())) {
                            ((ArrayList) correctionModels.get(i).getDetailBeans()).set(k, detailBeans.get(j));
                            break;
                        }

                        if (k == correctionModels.get(i).getDetailBeans().size() - 1) {
                            ((ArrayList) correctionModels.get(i).getDetailBeans()).add(detailBeans.get(j));
                        }
                    }
                }
            } else {
                correctionModels.get(i).setDetailBeans(detailBeans);
            }

            // Details are ordered by question number and their positions renumbered 0..n-1 to
            // match.
            Collections.sort(correctionModels.get(i).getDetailBeans(), new NumIndexComparator());

            for (int j = 0; j < correctionModels.get(i).getDetailBeans().size(); j++) {
                correctionModels.get(i).getDetailBeans().get(j).setPosition(j);
            }
            break;
        }

        DbUtil.getAnswerDbService().saveOrUpdate(answerDbModel);
        // Saved under the prikey that saveCorrectionList and saveCorrectionsAndNotifyEnd read
        // back.
        SharePrefUtil.putObject(this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
        refreshCorrectRate(true);
    }

    /**
     * Numeric text such as "3" or "2.5" becomes "N"; empty or non-numeric text is returned
     * unchanged.
     */
    private String normalizeSubjectiveAnswer(String s) {
        return !TextUtils.isEmpty(s) && isNumeric(s) ? "N" : s;
    }

    /**
     * Counts right (1) and wrong (other) stored answers for the question, skipping right == 2. The
     * rate is formatRatio(right, right + wrong); only wrong answers give "0%", and no counted
     * answers give "", which hides the rate. With isEditAnswer the rate is also saved and both
     * panels are shown.
     */
    private void refreshCorrectRate(boolean isEditAnswer) {
        List<AnswerDbModel> answers = DbUtil.getAnswerDbService().queryBuilder()
                .where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .where(AnswerDbModelDao.Properties.Uuid.eq(currentQuestion.getUuid()), new WhereCondition[0]).build().list();
        // counts[0]: right answers, counts[1]: wrong answers; right == 2 is not counted
        int[] counts = {0, 0};
        // getRight() is unboxed, so it must not be null for counted rows.
        if (answers != null && answers.size() != 0) {
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).getRight().intValue() == 2) {
                    continue;
                }

                if (answers.get(i).getRight().intValue() == 1) {
                    counts[0]++;
                } else {
                    counts[1]++;
                }
            }
        }

        // 3 right and 1 wrong give formatRatio(3, 4).
        if (counts[0] != 0) {
            getType = Utils.formatRatio(counts[0], counts[0] + counts[1]);
        } else if (counts[0] == 0 && counts[1] != 0) {
            getType = "0%";
        } else {
            getType = "";
        }

        if (!TextUtils.isEmpty(getType)) {
            rateLayout.setVisibility(View.VISIBLE);
            rateText.setText(getType);
            if (isEditAnswer) {
                saveRightRate();
            }
        } else {
            rateLayout.setVisibility(View.GONE);
        }

        // When not editing, the chart and table panels show only if a rate exists.
        if (!isEditAnswer) {
            if (!TextUtils.isEmpty(getType)) {
                contentLayout.setVisibility(View.VISIBLE);
                answerTableLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
                answerTableLayout.setVisibility(View.GONE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            answerTableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存正确率及更新全局变量
     */
    private synchronized void saveRightRate() {

        // Writes getType into the question row, the current question and the list copy,
        // republishes the list, and reloads the whole screen state; nothing happens if the
        // question row is missing. questionList must already be filled by loadQuestionList.
        QuestionDbModel questionDbModel = DbUtil.getQuestionDbService().queryBuilder()
                .where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                .where(QuestionDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])
                .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                .where(QuestionDbModelDao.Properties.Uuid.eq(currentQuestion.getUuid()), new WhereCondition[0]).unique();
        if (questionDbModel != null) {
            questionDbModel.setRight_rate(getType);
            DbUtil.getQuestionDbService().saveOrUpdate(questionDbModel);

            currentQuestion.setRate(getType);

            for (int i = 0; i < questionList.size(); i++) {
                if (questionList.get(i).getUuid().equals(currentQuestion.getUuid())) {
                    questionList.get(i).setRate(getType);
                    break;
                }
            }

            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(new ArrayList<QuestionTypeModel>(questionList));

            // Reloads roster and answers and re-renders every panel from the new rate.
            refreshAnswerState();

        }
    }

    /**
     * 异步更新图表数据
     */
    private synchronized void refreshChartsAsync() {
        // Builds the chart data on an io thread under the activity lock and redraws on the main
        // thread; the error path also redraws, so whatever was built is shown.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) {
                try {
                    synchronized (TeachingSendOneQuestionActivity.this) {
                        buildChartModels();
                        singleEmitter.onSuccess("success");
                    }
                } catch (Exception exception) {
                    singleEmitter.onError(exception);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(String s) {
                onChartsLoaded(s);
            }

            public void onChartsLoaded(String result) {
                refreshChart();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                refreshChart();
            }
        });
    }

    /**
     * 构建图表数据
     */
    private void buildChartModels() {
        // Tick step by roster size: 1-10 use 2, 11-30 use 5, 31-59 keep 10, 60 or more use 15.
        // Ticks run from 0 to the step count times the step, rounded up; 23 students give step 5,
        // 5 steps and ticks 0,5,...,25. An empty roster gives ticks 0 and 1.
        int step = 10;
        if (selectedIndexes != null && selectedIndexes.size() != 0) {
            selectedIndexes.clear();
        }
        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }
        if (students.size() == 0) {
            selectedIndexes.add(0);
            selectedIndexes.add(1);
        } else {
            if (students.size() <= 10 && students.size() > 0) {
                step = 2;
            } else if (students.size() <= 30 && students.size() > 10) {
                step = 5;
            } else if (students.size() <= 30 || students.size() >= 60) {
                step = 15;
            }

            int stepCount;
            if (students.size() % step == 0) {
                stepCount = students.size() / step;
            } else {
                stepCount = students.size() / step + 1;
            }

            int value = 0;
            for (int i = 0; i <= stepCount; i++) {
                selectedIndexes.add(value);
                value += step;
            }
        }

        // Single and multiple choice: one bar per option, counted from stored answers and coloured
        // by Utils.getAnswerColor against the correct answer.
        if (currentQuestion.getType() == 1) {
            if (currentQuestion.getOptionNum() > 0) {
                if (answers != null && answers.size() != 0) {
                    for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                        ChartModel chartModel = new ChartModel(String.valueOf(countAnswers(CommonString.optionLabels[i])), CommonString.optionLabels[i], Utils.getAnswerColor(this, CommonString.optionLabels[i], currentQuestion.getAnswer()));
                        chartModels.add(chartModel);
                    }

                    // With lastUsageType 2, labels that students answered beyond the option count
                    // get their own bars.
                    if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 2) {
                        String allAnswers = "";
                        for (int i = 0; i < answers.size(); i++) {
                            allAnswers = answers.get(i).getRight().intValue() != 2 ? allAnswers + answers.get(i).getStu_answer() : allAnswers;
                        }

                        // Options answered by students beyond the currentQuestion's own options
                        String extraOptions = collapseRepeatedChars(allAnswers);
                        if (!TextUtils.isEmpty(extraOptions)) {
                            for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                                extraOptions = extraOptions.replace(CommonString.optionLabels[i], "");
                            }

                            for (int i = 0; i < CommonString.optionLabels.length; i++) {
                                if (extraOptions.contains(CommonString.optionLabels[i])) {
                                    ChartModel chartModel = new ChartModel(String.valueOf(countAnswers(CommonString.optionLabels[i])), CommonString.optionLabels[i], Utils.getAnswerColor(this, CommonString.optionLabels[i], currentQuestion.getAnswer()));
                                    chartModels.add(chartModel);
                                }
                            }
                        }
                    }
                } else {
                    // Without stored answers every option bar starts at "0".
                    for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                        ChartModel chartModel = new ChartModel("0", CommonString.optionLabels[i], Utils.getAnswerColor(this, CommonString.optionLabels[i], currentQuestion.getAnswer()));
                        chartModels.add(chartModel);
                    }
                }
            } else {
                // A question with no option count gets one zero bar for the first label.
                ChartModel chartModel = new ChartModel("0", CommonString.optionLabels[0], Utils.getOptionColor(this, CommonString.optionLabels[0]));
                chartModels.add(chartModel);
            }
        } else if (answers != null && answers.size() != 0) {
            // True/false bars are labelled "true" and "false" but counted from the normalized "1"
            // and "0".
            if (currentQuestion.getType() == 2) {
                chartModels.add(new ChartModel(String.valueOf(countAnswers("1")), "true", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "true")));
                chartModels.add(new ChartModel(String.valueOf(countAnswers("0")), "false", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "false")));
            } else {
                // Subjective bars Y and N take the option colours of "A" and "D".
                chartModels.add(new ChartModel(String.valueOf(countAnswers("Y")), "Y", Utils.getOptionColor(this, "A")));
                chartModels.add(new ChartModel(String.valueOf(countAnswers("N")), "N", Utils.getOptionColor(this, "D")));
            }
        } else if (currentQuestion.getType() == 2) {
            chartModels.add(new ChartModel("0", "true", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "true")));
            chartModels.add(new ChartModel("0", "false", Utils.getJudgeColor(this, currentQuestion.getAnswer(), "false")));
        } else {
            chartModels.add(new ChartModel("0", "Y", Utils.getOptionColor(this, "A")));
            chartModels.add(new ChartModel("0", "N", Utils.getOptionColor(this, "D")));
        }

    }
    /**
     *     查询答案
     */
    private void loadAnswers() {
        // Preview reads the in-memory answers for this question; otherwise the database rows for
        // prikey, question, class and course, ordered by student id.
        if(isPreview){
            answers=new ArrayList<>();
            List<AnswerDbModel> byliveStudentAnswers = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getAnswers();
            for(AnswerDbModel item:byliveStudentAnswers){
                if(item.getUuid().equals(currentQuestion.getUuid())){
                    answers.add(item);
                }
            }
        }    else  {
            answers = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(currentQuestion.getUuid()), new WhereCondition[0])  .where(AnswerDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0])   .where(AnswerDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()), new WhereCondition[0])
                    .orderAsc(new Property[]{AnswerDbModelDao.Properties.Student_id}).build().list();
        }
    }
    /**
     * 统计答案中某个选项出现的次数
     */

    private int countAnswers(String content) {
        // For single and multiple choice and true/false, counts every character equal to content
        // across stored answers with "#" removed; stored "AC", "A" and "B" give 2 for "A".
        int total = 0;
        String contentStr = "";
        if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
            //去掉分隔符“#”后逐字比较
            for (int i = 0; i < answers.size(); i++) {
                // True/false maps N to 0 and Y to 1 before counting so "1" and "0" match either
                // spelling.
                contentStr = answers.get(i).getStu_answer().replace("#", "");
                if (currentQuestion.getType() == 2){
                    //Y转成1，N转成0
                    contentStr = contentStr.replace("N", "0");
                    contentStr = contentStr.replace("Y", "1");
                }
                // Empty answers take the true/false path below.
                if (!TextUtils.isEmpty(contentStr)) {
                    char[] chars = contentStr.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        if (String.valueOf(chars[j]).equals(content)) {
                            total++;
                        }
                    }
                } else if (questionKind == QType.PADUAN) {
                    //特殊处理  判断的answers
                    if (answers.get(i).getRight()==2) continue;
                    // An empty true/false answer (right other than 2) is counted from right: with
                    // correct answer "1", right 0 counts as "0" and anything else as "1"; with
                    // correct "0" the mapping is reversed.
                    if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                        if (answers.get(i).getRight()==0) {
                            contentStr = "0";
                        } else {
                            contentStr = "1";
                        }
                    } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                        if (answers.get(i).getRight()==0) {
                            contentStr = "1";
                        } else {
                            contentStr = "0";
                        }
                    }
                    char[] chars = contentStr.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        if (String.valueOf(chars[j]).equals(content)) {
                            total++;
                        }
                    }
                }


            }
        } else {
            // Subjective answers are counted by their right value: Y or true counts right == 1, N
            // or false counts right == 0, and right == 2 is skipped.
            if (content.equals("Y")||content.equals("true")) {
                content = "1";
            } else if (content.equals("N")||content.equals("false")) {
                content = "0";
            }
            //直接通过right的值计算
            for (int i = 0; i < answers.size(); i++) {
                if(answers.get(i).getRight()==2) continue;
                if (String.valueOf(answers.get(i).getRight()).equals(content)) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * For module 14 the resource row keyed by analysisKey decides: exam_type 1, or reserve_5 equal
     * to "1". Other modules are scored only for ids 11, 6, 8, 13 and 18. Module 14 expects that
     * resource row to exist.
     */
    private boolean isScored(){
        boolean isScored=false;
        if (moduleId==14){
            ResourceModel resource = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(analysisKey), new WhereCondition[0]).unique();
            isScored= resource.getExam_type()==1?true:TextUtils.isEmpty(resource.getReserve_5())?false:resource.getReserve_5().equals("1");
        }
        else{
            isScored=(moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18);
        }
        return isScored;
    }

    /**
     * Sets the table title, clears both row lists on the caller thread, rebuilds them on an io
     * thread for the current kind, drops zero rows for scored subjective questions, and shows both
     * tables on the main thread.
     */
    private synchronized void refreshTables() {
        if ((isScored() && questionKind == QType.ZHUGUAN)) {
            listTitleText.setText("得分表");
        } else {
            listTitleText.setText("答题名单");
        }

        // The map below holds these same list objects, so filtering also changes optionRows and
        // statusRows.
        optionRows.clear();

        statusRows.clear();
        Single single = Single.create(new SingleOnSubscribe<Map<String, List<TableDataModel>>>() {
            @Override
            public void subscribe(SingleEmitter<Map<String, List<TableDataModel>>> e) {
                try {
                    Map<String, List<TableDataModel>> listSeries = new HashMap<>();
                    // Single choice: exact-letter rows for each option, extra rows for labels
                    // outside the range, then a "未作答" row keyed "Q"; statusRows counts right == 2.
                    if (questionKind == QType.DANXUAN) {
                        for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                            optionRows.add(buildOptionTable(false, false, CommonString.optionLabels[i], CommonString.optionLabels[i]));
                        }
                        // Extra labels are found as in buildChartModels and use contains matching.
                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                            String strs = "";
                            for (int j = 0; j < answers.size(); j++) {
                                if (answers.get(j).getRight()==2) continue;
                                strs = strs + answers.get(j).getStu_answer();
                            }
                            String strs2 = collapseRepeatedChars(strs);
                            if (!TextUtils.isEmpty(strs2)) {
                                for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                                    strs2 = strs2.replace(CommonString.optionLabels[i], "");
                                }
                                for (int i = 0; i < CommonString.optionLabels.length; i++) {
                                    if (strs2.contains(CommonString.optionLabels[i])) {
                                        optionRows.add(buildOptionTable(false, true, CommonString.optionLabels[i], CommonString.optionLabels[i]));
                                    }
                                }
                            }
                        }
                        // "Q" collects empty answers for answered students.
                        optionRows.add(buildOptionTable(false, true, "未作答", "Q"));
                        statusRows.add(buildOptionTable(true, true, "未作答", "2"));

                    } else if (questionKind == QType.DUOXUAN) {
                        // Multiple choice uses contains matching for every row, so "AC" counts in
                        // both the A and C rows.
                        for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                            optionRows.add(buildOptionTable(false, true, CommonString.optionLabels[i], CommonString.optionLabels[i]));
                        }
                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                            String strs = "";
                            for (int j = 0; j < answers.size(); j++) {
                                if (answers.get(j).getRight()==2) continue;
                                strs = strs + answers.get(j).getStu_answer();
                            }
                            String strs2 = collapseRepeatedChars(strs);
                            if (!TextUtils.isEmpty(strs2)) {
                                for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                                    strs2 = strs2.replace(CommonString.optionLabels[i], "");
                                }
                                for (int i = 0; i < CommonString.optionLabels.length; i++) {
                                    if (strs2.contains(CommonString.optionLabels[i])) {
                                        optionRows.add(buildOptionTable(false, true, CommonString.optionLabels[i], CommonString.optionLabels[i]));
                                    }
                                }
                            }
                        }
                        optionRows.add(buildOptionTable(false, true, "未作答", "Q"));
                        statusRows.add(buildOptionTable(true, true, "未作答", "2"));
                    } else if (questionKind == QType.PADUAN) {
                        // True/false: a right row and a wrong row, each targeting the three
                        // spellings of its value; the order depends on the correct answer.
                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                            optionRows.add(buildOptionTable(false, false, "答对", "Y,1,true"));
                            optionRows.add(buildOptionTable(false, false, "答错", "N,0,false"));
                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                            optionRows.add(buildOptionTable(false, false, "答对", "N,0,false"));
                            optionRows.add(buildOptionTable(false, false, "答错", "Y,1,true"));
                        }
                        statusRows.add(buildOptionTable(true, false, "未作答", "2"));
                    } else {
                        // Scored subjective: one row per score from the full score down to 0 in
                        // 0.5 steps; "2" gives 2.0, 1.5, 1.0, 0.5 and 0.0. A score that is not a
                        // multiple of 0.5 stops at its last non-negative value, with no 0 row.
                        if (isScored()) {
                            double fraction = 0;
                            if(!TextUtils.isEmpty(currentQuestion.getScore())){
                                fraction=Double.parseDouble(currentQuestion.getScore());
                            }
                            // With lastUsageType 1, score rows skip answers marked by reserve_2
                            // other than "1", and "未批阅" (reserve_2 "2") and "已阅" (reserve_2 "4")
                            // rows are added only when some answer carries that value.
                            if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 1) {
                                while (fraction >= 0) {

                                    optionRows.add(buildScoreTable(fraction + "分", fraction+""));
                                    // 0.5 递减
                                    fraction -= 0.5;
                                }
                                boolean isHas = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("2")) {
                                        isHas = true;
                                        break;
                                    }
                                }
                                boolean isR = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("4")) {
                                        isR = true;
                                        break;
                                    }
                                }
                                if (isHas) {
                                    optionRows.add(buildStatRow("未批阅", "2", true));
                                }
                                if (isR) {
                                    optionRows.add(buildStatRow("已阅", "4", true));
                                }
                            } else {
                                // Otherwise score rows come from buildOptionTable, which matches
                                // on score alone.
                                while (fraction >= 0) {
                                    optionRows.add(buildOptionTable(false, false, fraction + "分", fraction+""));
                                    // 0.5 递减
                                    fraction -= 0.5;
                                }
                            }

                        } else {
                            // Unscored subjective without a rate, or lastUsageType 1, uses status
                            // rows from right and reserve_2; otherwise two rows matching the three
                            // spellings of right and wrong.
                            if (TextUtils.isEmpty(currentQuestion.getRate())||SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 1 ) {
                                optionRows.add(buildStatRow("正确", "1", false));
                                optionRows.add(buildStatRow("错误", "0", false));

                                boolean isHas = false;
                                for (AnswerDbModel answer : answers) {
                                    // Unlike the scored case, a "未批阅" row also needs a non-empty
                                    // reserve_3.
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("2") && !TextUtils.isEmpty(answer.getReserve_3())) {
                                        isHas = true;
                                        break;
                                    }
                                }
                                boolean isR = false;
                                for (AnswerDbModel answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getReserve_2()) && answer.getReserve_2().equals("4")) {
                                        isR = true;
                                        break;
                                    }
                                }
                                if (isHas) {
                                    optionRows.add(buildStatRow("未批阅", "2", false));
                                }
                                if (isR) {
                                    optionRows.add(buildStatRow("已阅", "4", false));
                                }
                            } else {
                                optionRows.add(buildOptionTable(false, false, "正确", "Y,1,true"));
                                optionRows.add(buildOptionTable(false, false, "错误", "N,0,false"));
                            }
                        }

                        // statusRows is titled "未作答" before a rate exists or when lastUsageType is
                        // 2, and "未批改" otherwise; both count right == 2.
                        if (TextUtils.isEmpty(currentQuestion.getRate())||SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2 ) {

                            statusRows.add(buildOptionTable(true, false, "未作答", "2"));

                        } else {
                            statusRows.add(buildOptionTable(true, false, "未批改", "2"));
                        }
                    }

                    listSeries.put("table1", optionRows);
                    listSeries.put("table2", statusRows);
                    e.onSuccess(listSeries);
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        });
        single.map(new Function() {
            @Override
            public Object apply(@NonNull Object o) {
                //过滤方法
                return filterZeroRows((Map<String, List<TableDataModel>>) o);
            }

            // For scored subjective questions, rows with an empty or "0" count are removed unless
            // titled "未参与"; stepping i back after a removal keeps the next row from being skipped.
            public Map<String, List<TableDataModel>> filterZeroRows(@NonNull Map<String, List<TableDataModel>> map) {
                //得分表中人数为0的行（未参与除外）不显示
                if ((questionKind == QType.ZHUGUAN && isScored())) {
                    List<TableDataModel> tableDataModels = map.get("table1");
                    for (int i = 0; i < tableDataModels.size(); i++) {
                        if (!tableDataModels.get(i).getTitle().equals("未参与") && (TextUtils.isEmpty(tableDataModels.get(i).getNumber()) || tableDataModels.get(i).getNumber().equals("0"))) {
                            tableDataModels.remove(i);
                            i--;
                        }
                    }
                    List<TableDataModel> tableDataModels2 = map.get("table2");
                    for (int i = 0; i < tableDataModels2.size(); i++) {
                        if (!tableDataModels2.get(i).getTitle().equals("未参与") && tableDataModels2.get(i).getNumber().equals("0")) {
                            tableDataModels2.remove(i);
                            i--;
                        }
                    }
                    map.put("table1", tableDataModels);
                    map.put("table2", tableDataModels2);
                }


                return map;
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {

            public void onSubscribe(Disposable d) {

            }

            public void onSuccess(Object value) {
                // Runs on the main thread after the io-thread build and filter.
                handleTables((Map<String, List<TableDataModel>>) value);
            }

            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            public void handleTables(Map<String, List<TableDataModel>> map) {
                List<TableDataModel> table1 = map.get("table1");
                List<TableDataModel> table2 = map.get("table2");

                showTables(table1, table2);
            }
        });


    }

    /**
     * 去除字符串 重复连续出现的字符
     */
    public String collapseRepeatedChars(String str) {
        // Keeps the first of each run of identical characters: "AABBA" gives "ABA"; null gives "".
        if (str == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        int i = 0, len = str.length();
        while (i < len) {
            char tmp = str.charAt(i);
            result.append(tmp);
            while (++i < len) {
                if (str.charAt(i) != tmp) {
                    break;
                }
            }
        }
        return result.toString();
    }


    /**
     * Counts stored answers for a status row. With isAnswer, answers whose reserve_2 is set to
     * something other than "2" or "4" are skipped; right == 2 is always skipped. A set reserve_2
     * must equal code (code "2" also needs reserve_3); otherwise right 0 matches "0", 1 matches
     * "1", and any other value matches "2" when reserve_3 is set.
     */
    private TableDataModel buildStatRow(String title, String code, boolean isAnswer) {
        TableDataModel model = new TableDataModel();
        model.setTitle(title);
        // Without answers the row has only a title; number and names stay unset.
        if (this.answers == null || this.answers.isEmpty()) {
            return model;
        }
        List<String> names = new ArrayList<>();
        int number = 0;
        for (int i = 0; i < this.answers.size(); i++) {
            //1.过滤作答情况
            if (isAnswer && !TextUtils.isEmpty(this.answers.get(i).getReserve_2())
                    && !this.answers.get(i).getReserve_2().equals("2")
                    && !this.answers.get(i).getReserve_2().equals("4")) {
                continue;
            }
            //2.过滤right为2的答案
            if (this.answers.get(i).getRight()==2)
                continue;
            if (!TextUtils.isEmpty(this.answers.get(i).getReserve_2())) {//有值
                if (code.equals(this.answers.get(i).getReserve_2())) {//code为2时需有reserve_3才计入
                    if (!code.equals("2") || !TextUtils.isEmpty(this.answers.get(i).getReserve_3())) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }
                }

            } else {//无值的时候用right判断
                if (this.answers.get(i).getRight()==0) {//错误
                    if (code.equals("0")) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }

                } else if (this.answers.get(i).getRight()==1) {//正确
                    if (code.equals("1")) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }
                } else {
                    if (code.equals("2") && !TextUtils.isEmpty(this.answers.get(i).getReserve_3())) {
                        names.add(getStudentName(this.answers.get(i).getStudent_id()));
                        number++;
                    }
                }

            }

        }
        // Share of the whole roster, e.g. formatPercent(5.0, 40.0).
        model.setRate(Utils.formatPercent((double) number, (double) this.students.size()));
        model.setNumber(number + "");
        model.setNames(names);
        return model;
    }



    /**
     * Counts answers whose score equals targetScore, only among those with empty reserve_2 or "1"
     * and right not 2; an empty score counts as 0. Comparison is numeric, so "1.50" matches "1.5".
     */
    private TableDataModel buildScoreTable(String type, String targetScore) {
        TableDataModel dataModel = new TableDataModel();
        dataModel.setTitle(type);
        if (answers != null && !answers.isEmpty()) {
            List<String> name = new ArrayList<>();
            int count = 0;
            for (int j = 0; j < answers.size(); j++) {
                if (TextUtils.isEmpty(answers.get(j).getReserve_2()) || answers.get(j).getReserve_2().equals("1")) {
                    double score = 0;
                    if (!TextUtils.isEmpty(answers.get(j).getScore())) {
                        score = Double.parseDouble(answers.get(j).getScore());
                    }
                    if (score == Double.parseDouble(targetScore) && answers.get(j).getRight() != 2) {
                        name.add(getStudentName(answers.get(j).getStudent_id()));
                        count++;
                    }
                }
            }
            dataModel.setRate(Utils.formatPercent(Double.valueOf(count), Double.valueOf(students.size())));
            dataModel.setNumber(count + "");
            dataModel.setNames(name);
        }
        return dataModel;
    }

    /**
     * Row builder with four modes: isRight counts right == 2; isUnanswered uses contains matching
     * and sends empty answers to "Q"; scored subjective matches on score; the rest match on a
     * single letter or on a three-part "value,number,word" target. Without answers, the isRight
     * row lists the whole roster at "100%" and other rows are "0%".
     */
    private TableDataModel buildOptionTable(boolean isRight, boolean isUnanswered, String type, String targetOption) {
        TableDataModel dataModel = new TableDataModel();
        dataModel.setTitle(type);
        if (answers != null && !answers.isEmpty()) {
            int count = 0;
            List<String> name = new ArrayList<>();
            for (int j = 0; j < answers.size(); j++) {
                String stuAnswer = answers.get(j).getStu_answer().replace(",", "");
                if (isRight) {
                    if (answers.get(j).getRight() == 2) {
                        name.add(getStudentName(answers.get(j).getStudent_id()));
                        count++;
                    }
                } else {
                    // Contains matching lets a multi-letter answer count in several rows.
                    if (isUnanswered) {
                        if (answers.get(j).getRight() != 2) {
                            if (TextUtils.isEmpty(stuAnswer)) {
                                if (targetOption.equals("Q")) {
                                    name.add(getStudentName(answers.get(j).getStudent_id()));
                                    count++;
                                }
                            } else {
                                if (stuAnswer.contains(targetOption)) {
                                    name.add(getStudentName(answers.get(j).getStudent_id()));
                                    count++;
                                }
                            }
                        }
                    } else {
                        if (isScored() && questionKind == QType.ZHUGUAN) {
                            double score = 0;
                            if (!TextUtils.isEmpty(answers.get(j).getScore())) {
                                score = Double.parseDouble(answers.get(j).getScore());
                            }
                            if (score == Double.parseDouble(targetOption) && answers.get(j).getRight() != 2) {
                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                count++;
                            }
                        }
                        else {
                            if (!TextUtils.isEmpty(stuAnswer) && answers.get(j).getRight() != 2) {
                                String[] anOption = targetOption.split(",");
                                // A single target: a multi-letter answer goes to "Q"; a one-letter
                                // answer inside optionLetters matches its own row; anything else
                                // goes to "Q".
                                if (anOption.length == 1) {
                                    if (stuAnswer.length() > 1) {
                                        if (targetOption.equals("Q")) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    }
                                    else {
                                        if (optionLetters.contains(stuAnswer)) {
                                            if (targetOption.equals(stuAnswer)) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        } else {
                                            if (targetOption.equals("Q")) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        }

                                    }
                                } else if (anOption.length == 3) {
                                    String answer = stuAnswer.replace("#", "");
                                    if (questionKind == QType.ZHUGUAN && isNumeric(answer)) {
                                        answer = "N";
                                    }
                                    //将判断题答案用对错显示
                                    if (questionKind == QType.PADUAN) {
                                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                            if (answer.equals("A") || answer.equals("Y") || answer.equals("true") || answer.equals("1")) {
                                                answer = "Y";
                                            } else if (answer.equals("B") || answer.equals("N") || answer.equals("false") || answer.equals("0")) {
                                                answer = "N";
                                            } else {
                                                answer = "N";
                                            }
                                        }
                                        else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                            if (answer.equals("A") || answer.equals("Y") || answer.equals("true") || answer.equals("1")) {
                                                answer = "Y";
                                            } else if (answer.equals("B") || answer.equals("N") || answer.equals("false") || answer.equals("0")) {
                                                answer = "N";
                                            } else {
                                                answer = "Y";
                                            }
                                        }
                                    }
                                    if (anOption[0].equals(answer) || anOption[1].equals(answer) || anOption[2].equals(answer)) {
                                        name.add(getStudentName(answers.get(j).getStudent_id()));
                                        count++;
                                    }
                                }
                            } else if (TextUtils.isEmpty(stuAnswer) && answers.get(j).getRight() != 2) {
                                String[] anOption = targetOption.split(",");
                                if (anOption.length == 1) {
                                    // An empty single-choice answer counts in the "Q" row.
                                    if (questionKind == QType.DANXUAN) {
                                        if (targetOption.equals("Q")) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    } else {
                                        if (optionLetters.contains(stuAnswer)) {
                                            if (targetOption.equals(stuAnswer)) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        } else {
                                            if (targetOption.equals("Q")) {
                                                name.add(getStudentName(answers.get(j).getStudent_id()));
                                                count++;
                                            }
                                        }

                                    }
                                } else if (anOption.length == 3) {
                                    // An empty true/false answer counts as the wrong value, e.g.
                                    // "N" when the correct answer is "1".
                                    if (questionKind == QType.PADUAN) {
                                        String realAnswer = "";
                                        if (currentQuestion.getAnswer().equals("1") || currentQuestion.getAnswer().equals("Y") || currentQuestion.getAnswer().equals("true")) {
                                            realAnswer = "N";
                                        } else if (currentQuestion.getAnswer().equals("0") || currentQuestion.getAnswer().equals("N") || currentQuestion.getAnswer().equals("false")) {
                                            realAnswer = "Y";
                                        }
                                        if (anOption[0].equals(realAnswer) || anOption[1].equals(realAnswer) || anOption[2].equals(realAnswer)) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    } else {
                                        // Other kinds with an empty answer match the middle part
                                        // against right, so "Y,1,true" collects right == 1.
                                        if (anOption[1].equals(String.valueOf(answers.get(j).getRight().toString()))) {
                                            name.add(getStudentName(answers.get(j).getStudent_id()));
                                            count++;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // Count over the whole roster, including students who have not answered.
            dataModel.setRate(Utils.formatPercent(Double.valueOf(count), (double) students.size()));
            dataModel.setNumber(count + "");
            dataModel.setNames(name);
        } else {
            if (isRight) {
                List<String> name = new ArrayList<>();
                for (int i = 0; i < students.size(); i++) {
                    name.add(students.get(i).getName());
                }
                dataModel.setRate("100%");
                dataModel.setNumber(students.size() + "");
                dataModel.setNames(name);
            } else {
                dataModel.setRate("0%");
                dataModel.setNumber("0");
                dataModel.setNames(null);
            }
        }
        return dataModel;
    }

    /**
     * 0 正确
     * 1 部分正确
     * 2 错误
     */
    private int countMatchingChars(String student, String currentQuestionAnswer) {
        // Counts characters of the second argument found in the first; 0 when that count equals
        // both lengths, 1 when all of the second are found and the first is longer, else 2.
        // ("ABC", "AB") counts 2, equal to the second length and less than 3, so it returns 1.
        int count = 0;
        for (int i = 0; i < currentQuestionAnswer.length(); i++) {
            if (student.contains(String.valueOf(currentQuestionAnswer.charAt(i)))) {
                count++;
            }
        }
        if (count == student.length() && count == currentQuestionAnswer.length()) {
            return 0;
        } else if (count == currentQuestionAnswer.length() && count < student.length()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 判断字符串是否是数字
     */
    public static boolean isNumeric(String value) {
        // True for text that parses as an int, or as a double and contains a dot.
        return isInteger(value) || isDecimal(value);
    }


    /**
     * 判断字符串是否是整数
     */
    public static boolean isInteger(String value) {
        // Accepts only what Integer.parseInt accepts, e.g. "007" or "-3"; "2.5" is false.
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * 判断字符串是否是浮点数
     */
    public static boolean isDecimal(String value) {
        // "2.5" is true; "1e3" parses but has no dot, so it is false.
        try {
            Double.parseDouble(value);
            if (value.contains("."))
                return true;
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds fresh layout managers and adapters on each call; the adapters keep the given lists,
     * so later changes appear on the next redraw. Clears pendingSync, which re-enables the result
     * capture.
     */
    private void showTables(List<TableDataModel> rateList, List<TableDataModel> numberList) {
        if (rateTable.getAdapter() != null) {
            rateTable.removeAllViews();
        }
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        layoutManager1.setAutoMeasureEnabled(true);
        rateTable.setLayoutManager(layoutManager1);
        rateAdapter = new TableAdapter(rateList);
        rateTable.setAdapter(rateAdapter);

        if (numberTable.getAdapter() != null) {
            numberTable.removeAllViews();
        }
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        layoutManager2.setAutoMeasureEnabled(true);
        numberTable.setLayoutManager(layoutManager2);
        numberAdapter = new TableAdapter(numberList);
        numberTable.setAdapter(numberAdapter);
        pendingSync = false;
    }

    /**
     * Average over answers with a score and right not 2; scores 2, 3 and an empty one give 5 / 2 =
     * 2.5, formatted by truncateTwoDecimals. With no scores it shows 0.
     */
    private void updateAverage() {
        double total = 0;
        int number = 0;
        if (answers != null && answers.size() != 0) {
            for (int m = 0; m < answers.size(); m++) {
                if (answers.get(m).getRight() != 2 && !TextUtils.isEmpty(answers.get(m).getScore())) {
                    total += Double.parseDouble(answers.get(m).getScore());
                    number++;
                }
            }
        }
        double averageValue = 0;
        if (total != 0 && number != 0) {
            averageValue = total / number;
        }
        averageText.setText("均分：" + Utils.truncateTwoDecimals(averageValue) + "分");
    }

    /**
     * Hides the top-right button for lastUsageType 3 and otherwise shows it only for module 1,
     * then loads the roster and answers on an io thread; handleResult chooses panels, rebuilds
     * tables, charts or pictures, and reloads the question view and switcher.
     */
    private synchronized void refreshAnswerState() {
        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 3) {
            centerIconView.setVisibility(View.GONE);
        } else {
            if (moduleId == 1) {
                centerIconView.setVisibility(View.VISIBLE);
            } else {
                centerIconView.setVisibility(View.GONE);
            }
        }
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // Roster first: the table and picture builders divide by its size.
                    loadStudents();
                    loadAnswers();
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                // 指定观察者在主线程接收结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String result) {
                        // The stored rate for the question decides most of the panel choices
                        // below.
                        updateRateView();
                        commitTitle.setText("已提交：");
                        optionText.setText("未提交：");
                        uncommitLayout.setVisibility(View.GONE);
                        if (answers != null && answers.size() != 0) {
                            // Objective questions show chart and table only once a rate exists.
                            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                                if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                    contentLayout.setVisibility(View.GONE);
                                    averageText.setVisibility(View.GONE);
                                    studentNameLayout.setVisibility(View.GONE);
                                    answerTableLayout.setVisibility(View.GONE);
                                } else {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    averageText.setVisibility(View.GONE);
                                    studentNameLayout.setVisibility(View.GONE);
                                    answerTableLayout.setVisibility(View.VISIBLE);
                                    refreshChartsAsync();
                                }
                            } else {
                                // With lastUsageType 2, subjective questions with a rate show the
                                // average when scored and the chart otherwise.
                                if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2) {
                                    if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                        contentLayout.setVisibility(View.GONE);
                                        averageText.setVisibility(View.GONE);
                                        answerTableLayout.setVisibility(View.GONE);
                                    } else {
                                        if (isScored()) {
                                            averageText.setVisibility(View.VISIBLE);
                                            updateAverage();
                                            contentLayout.setVisibility(View.GONE);
                                        } else {
                                            contentLayout.setVisibility(View.VISIBLE);
                                            refreshChartsAsync();
                                            averageText.setVisibility(View.GONE);
                                        }
                                        answerTableLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Otherwise subjective questions show the student picture
                                    // grid, with labels switched to corrected/uncorrected once a
                                    // rate exists.
                                    if (TextUtils.isEmpty(currentQuestion.getRate())) {
                                        contentLayout.setVisibility(View.GONE);
                                        averageText.setVisibility(View.GONE);
                                        studentNameLayout.setVisibility(View.VISIBLE);
                                        answerTableLayout.setVisibility(View.GONE);
                                        loadStudentPictures();
                                    } else {
                                        contentLayout.setVisibility(View.GONE);
                                        if (isScored()) {
                                            averageText.setVisibility(View.VISIBLE);
                                            updateAverage();
                                        } else {
                                            averageText.setVisibility(View.GONE);
                                        }
                                        answerTableLayout.setVisibility(View.VISIBLE);
                                        studentNameLayout.setVisibility(View.VISIBLE);
                                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) != 2) {
                                            commitTitle.setText("已批改：");
                                            optionText.setText("未批改：");
                                        }
                                        loadStudentPictures();
                                    }
                                }
                            }
                            // Tables are rebuilt whenever answers exist, whatever the panel
                            // choice.
                            refreshTables();
                        } else {
                            // Without answers every result panel is hidden, but the picture load
                            // still runs and builds the unanswered list.
                            contentLayout.setVisibility(View.GONE);
                            answerTableLayout.setVisibility(View.GONE);
                            averageText.setVisibility(View.GONE);
                            studentNameLayout.setVisibility(View.GONE);
                            loadStudentPictures();
                        }
                        // The question HTML is reloaded only while no round is running.
                        if (answeringMode) {
                            bindQuestionView();
                        }
                        loadQuestionList();
                        // lastUsageType 2 hides the picture grid after all the choices above.
                        if(SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 2){
                            studentNameLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                    }
                });

    }

    /**
     * Reloads the class roster (non-empty kid, ordered by kid), drops every student with a
     * non-empty stored answer, and shows the rest as one "未作答" row whose share uses students as
     * denominator; 40 enrolled and 35 answered give 5 names and formatPercent(5.0, 40.0). It then
     * moves on to the picture grid.
     */
    private void loadUnansweredStudentsTable() {
        Single.create(new SingleOnSubscribe<List<TableDataModel>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<TableDataModel>> emitter) {
                        try {
                            List<TableDataModel> tableData = new ArrayList<>();
                            classStudents = new ArrayList<>(DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod())).where(StudentDbModelDao.Properties.Kid.notEq("")).orderAsc(StudentDbModelDao.Properties.Kid).build().list());
                            //移除已经答过的学生
                            for (int j = classStudents.size() - 1; j >= 0; j--) {
                                for (AnswerDbModel answer : answers) {
                                    if (answer.getStudent_id().equals(classStudents.get(j).getKid()) && !TextUtils.isEmpty(answer.getStu_answer())) {
                                        classStudents.remove(j);
                                        break;
                                    }
                                }
                            }
                            TableDataModel dataModel = new TableDataModel();
                            dataModel.setTitle("未作答");
                            dataModel.setNumber(classStudents.size() + "");
                            List<String> name = new ArrayList<>();
                            for (StudentDbModel studentDbModel : classStudents) {
                                name.add(studentDbModel.getName());
                            }
                            dataModel.setNames(name);
                            double number = Double.valueOf(classStudents.size());
                            double total = Double.valueOf(students.size());
                            dataModel.setRate(Utils.formatPercent(number, total));
                            tableData.add(dataModel);

                            emitter.onSuccess(tableData);
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<TableDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<TableDataModel> tableDataModels) {
                        handleTables(tableDataModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        if (pictureModels.isEmpty()) {
                            refreshStudentGrid();
                        } else {
                            unzipStudentPictures();
                        }
                        showToast("获取数据失败");
                    }

                    public void handleTables(List<TableDataModel> tableDataModels) {
                        if (uncommitAdapter == null) {
                            LinearLayoutManager layoutManager = new LinearLayoutManager(TeachingSendOneQuestionActivity.this, LinearLayout.VERTICAL, false);
                            layoutManager.setAutoMeasureEnabled(true);
                            loadUnansweredStudents.setLayoutManager(layoutManager);
                            uncommitAdapter = new TableAdapter(tableDataModels);
                            loadUnansweredStudents.setAdapter(uncommitAdapter);
                        } else {
                            uncommitAdapter.setTableData(tableDataModels);
                        }

                        // With no pictures the grid refreshes directly; otherwise it refreshes
                        // after unzipping.
                        if (pictureModels.isEmpty()) {
                            refreshStudentGrid();
                        } else {
                            unzipStudentPictures();
                        }
                    }
                });

    }
    /**
     * Grid layout whose vertical scrolling depends on isScrollEnabled as well as the base class.
     */
    public class ScrollGridLayoutManager extends GridLayoutManager {

        // 是否可以滚动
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

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * For each roster student, in roster order, adds a picture entry for every stored answer of
     * theirs that has a file path; the unanswered table runs next whether this succeeds or fails.
     */
    private void loadStudentPictures() {
        showProgress();

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    pictureModels = new ArrayList<>();
                    for (int i = 0; i < students.size(); i++) {
                        for (AnswerDbModel model : answers) {
                            if (model.getStudent_id().equals(students.get(i).getKid())
                                    && !TextUtils.isEmpty(model.getPath())) {
                                ZhuGuanPictureModel pictureModel = new ZhuGuanPictureModel();
                                pictureModel.setName(students.get(i).getName());
                                pictureModel.setZipName(model.getPath());
                                // Stores the roster student_id, not the kid; openStudentAnswer
                                // passes it as the "kid" extra.
                                pictureModel.setStudent_id(students.get(i).getStudent_id());
                                pictureModels.add(pictureModel);
                            }
                        }

                    }
                    emitter.onSuccess("success");
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object value) {
                        loadUnansweredStudentsTable();
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideProgress();
                        ThrowableExtension.printStackTrace(error);
                        loadUnansweredStudentsTable();
                        showToast("获取数据失败");
                    }
                });
    }

    /**
     * Resets the counters and processes every picture entry: missing paths, missing files and
     * non-zip files count as finished right away, while zips are unzipped asynchronously and count
     * when their callback runs. When the finished count reaches the list size, the grid is shown
     * and refreshed. With one image and two zips, the count is 1 after the loop and 3 after both
     * unzips.
     */
    private void unzipStudentPictures() {
        unansweredCount = 0;
        submitCount = 0;
        pending = new ArrayList<>();
        for (int j = 0; j < pictureModels.size(); j++) {
            String zipName = pictureModels.get(j).getZipName();
            if (!TextUtils.isEmpty(zipName)) {
                if (FileHelper.getInstance().isExists(zipName)) {
                    if (zipName.contains(".zip")) {
                        try {
                            pending.add(j);
                            // Unzip directory is the package unzip directory plus the zip file
                            // name without ".zip", e.g. ".../s1.zip" becomes "<dir>/s1/".
                            currentKid = FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/"
                                    + zipName.substring(zipName.lastIndexOf("/") + 1, zipName.lastIndexOf(".zip")) + "/";
                            pictureModels.get(j).setUnZipPath(currentKid);
                            ZipHelper.unzipAndSortFiles(zipName, currentKid, this)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new SingleObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(Object value) {
                                            // Stores all extracted paths, the first one as
                                            // thumbnail and their count, on the entry at the next
                                            // pending slot.
                                            List<String> paths = (List<String>) value;
                                            //全部图片
                                            pictureModels.get(pending.get(unansweredCount)).setPaths((ArrayList<String>) paths);
                                            //小图片
                                            pictureModels.get(pending.get(unansweredCount)).setFirstPath(paths.get(0));
                                            //图片数量
                                            pictureModels.get(pending.get(unansweredCount)).setSize(paths.size());
                                            unansweredCount++;
                                            submitCount++;
                                            if (submitCount == pictureModels.size()) {
                                                //初始化界面视图
                                                if (pictureModels.size() <= 0) {
                                                    studentNameLayout.setVisibility(View.GONE);
                                                } else {
                                                    studentNameLayout.setVisibility(View.VISIBLE);
                                                }
                                                refreshStudentGrid();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            unansweredCount++;
                                            submitCount++;
                                            ThrowableExtension.printStackTrace(e);
                                            hideProgress();
                                        }
                                    });
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            hideProgress();
                        }
                    } else {
                        submitCount++;
                        if (submitCount == pictureModels.size()) {
                            if (pictureModels.size() <= 0) {
                                studentNameLayout.setVisibility(View.GONE);
                            } else {
                                studentNameLayout.setVisibility(View.VISIBLE);
                            }
                            refreshStudentGrid();
                        }
                    }
                } else {
                    //文件为空
                    submitCount++;
                    Logger.log("文件为空");
                    if (submitCount == pictureModels.size()) {
                        if (pictureModels.size() <= 0) {
                            studentNameLayout.setVisibility(View.GONE);
                        } else {
                            studentNameLayout.setVisibility(View.VISIBLE);
                        }
                        refreshStudentGrid();
                    }
                }

            } else {
                submitCount++;
                if (submitCount == pictureModels.size()) {
                    if (pictureModels.size() <= 0) {
                        studentNameLayout.setVisibility(View.GONE);
                    } else {
                        studentNameLayout.setVisibility(View.VISIBLE);
                    }
                    refreshStudentGrid();
                }
            }
        }

    }

    /**
     * Builds the 4-column grid once (spacing 25, no nested scrolling); later calls only notify.
     * The title counts picture entries over the roster size.
     */
    private void refreshStudentGrid() {
        if (baseAdapter == null) {
            baseAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    //学生头像
                    SimpleDraweeView imageStudent = (SimpleDraweeView) holder.getView(R.id.image_student);
                    TextView studentName = (TextView) holder.getView(R.id.tv_name);
                    TextView studentPageNum = (TextView) holder.getView(R.id.tv_number);

                    // A zip cell shows its first extracted image and image count; another file
                    // type that CommUtils.getFileType accepts shows itself as "1张"; anything else
                    // shows "--".
                    String figurePath = pictureModels.get(position).getZipName();
                    if (!TextUtils.isEmpty(figurePath)) {
                        if (figurePath.contains(".zip")) {
                            if (!TextUtils.isEmpty(pictureModels.get(position).getFirstPath())) {
                                try {
                                    cacheFile = new File(pictureModels.get(position).getFirstPath());
                                    pictureIndex = pictureModels.get(position).getSize();
                                    studentPageNum.setText(pictureIndex + "张");
                                    CommUtils.loadImage(imageStudent, "file://" + pictureModels.get(position).getFirstPath());
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                    studentPageNum.setText("--");
                                }
                            } else {
                                studentPageNum.setText("--");
                            }
                        } else {
                            if (!CommUtils.getFileType(figurePath).equals("error")) {
                                pictureIndex = 1;
                                CommUtils.loadImage(imageStudent, "file://" + pictureModels.get(position).getZipName());
                                studentPageNum.setText(pictureIndex + "张");
                            } else {
                                studentPageNum.setText("--");
                            }
                        }
                    } else {
                        studentPageNum.setText("--");
                    }

                    studentName.setText(pictureModels.get(position).getName());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_one_question_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }


                @Override
                public void onItemClick(View view, int position) {
                    try {
                        showProgress();
                        openStudentAnswer(position);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        hideProgress();
                    }
                    this.notifyDataSetChanged();
                }

                @Override
                public int getItemCount() {
                    return pictureModels.size();
                }
            };
            ScrollGridLayoutManager layoutManager = new ScrollGridLayoutManager(this, 4);
            optionList.setHasFixedSize(true);
            optionList.setNestedScrollingEnabled(false);
            optionList.setLayoutManager(layoutManager);
            optionList.addItemDecoration(new GridSpacingItemDecoration(4, 25, false));
            optionList.setAdapter(baseAdapter);

        } else {
            baseAdapter.notifyDataSetChanged();
        }

        titleText.setText("答题结果(" + pictureModels.size() + "/" + students.size() + ")");
        hideProgress();
    }

    /**
     * For a zip, passes the extracted paths minus any entry still containing ".zip", removing from
     * the end so indexes stay valid; this changes the stored list. Otherwise passes the single
     * file path. The viewer gets the student id, name and the images bundle.
     */
    private void openStudentAnswer(int position) {
        Bundle bundle = new Bundle();
        String zipName = pictureModels.get(position).getZipName();
        ArrayList<String> paths;
        if (zipName.contains(".zip")) {
            paths = pictureModels.get(position).getPaths();
            if (paths.size() > 0) {
                for (int i = paths.size() - 1; i >= 0; i--) {
                    if (paths.get(i).contains(".zip")) {
                        paths.remove(paths.get(i));
                    }
                }

            } else {
                showToast("zip包为空");
            }

        } else {
            paths = new ArrayList<>();
            paths.add(zipName);
        }
        bundle.putStringArrayList("images", paths);
        openIntent(createIntent(TeachingStudentAnswerPictureActivity.class)
                .putExtra("kid", "" + pictureModels.get(position).getStudent_id())
                .putExtra("name", pictureModels.get(position).getName())
                .putExtra("list", bundle));
        hideProgress();
    }

    /**
     * Copies the shared question list on an io thread, flags only the current question by uuid and
     * emits its position; an empty list hides the switcher.
     */
    private void loadQuestionList() {
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) {
                questionList = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes());
                if (questionList != null && questionList.size() != 0) {
                    int currentPosition = 0;
                    for (int i = 0; i < questionList.size(); i++) {
                        questionList.get(i).setCurrent(false);
                        if (questionList.get(i).getUuid().equals(currentQuestion.getUuid())) {
                            questionList.get(i).setCurrent(true);
                            currentPosition = i;
                        }
                    }
                    emitter.onSuccess(currentPosition);
                } else {
                    emitter.onError(new Exception("null"));
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object value) {
                        showQuestionSwitcher((Integer) value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ThrowableExtension.printStackTrace(error);
                        questionSwitchList.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Creates the switcher adapter once and scrolls to the current question only then; later calls
     * only notify.
     */
    private void showQuestionSwitcher(int pictureIndex) {
        questionSwitchList.setVisibility(View.VISIBLE);
        if (questionSwitchList.getAdapter() != null) {
            questionSwitchList.getAdapter().notifyDataSetChanged();
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            questionSwitchList.setLayoutManager(layoutManager);
            questionSwitchList.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textNumber = (TextView) holder.getView(R.id.item_switch_number);
                    RelativeLayout relativeRight = (RelativeLayout) holder.getView(R.id.item_index_left_root);
                    if (questionList.get(position).isCurrent()) {
                        textNumber.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        Drawable drawable = buildOutlineButtonBackground();
                        relativeRight.setBackground(drawable);

                    } else {
                        textNumber.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._e5e5e5));
                        relativeRight.setBackgroundDrawable(null);
                    }
                    textNumber.setText("" + questionList.get(position).getsNumber());

                }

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
                    return questionList.size();
                }


                @Override
                public void onItemClick(View view, int position) {
                    // Switching is refused while a round is running.
                    if (!answeringMode) {
                        showToast("请先结束答题/批改");
                        return;
                    }
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        for (int i = 0; i < questionList.size(); i++) {
                            questionList.get(i).setCurrent(false);
                        }
                        questionList.get(position).setCurrent(true);
                        currentQuestion = questionList.get(position);
                        // Rereads the module id before re-deriving kind, menu and screen state for
                        // the new question.
                        moduleId = getIntent().getExtras().getInt("module_id", -1);
                        setupQuestionType();
                        if (!tableModels.isEmpty()) {
                            tableModels.clear();
                        }
                        initTopMenu();
                        refreshAnswerState();
                        this.notifyDataSetChanged();
                        // Tells the display side the current file name before the capture paths
                        // below are cleared.
                        if (!TextUtils.isEmpty(currentKey)) {
                            sendCurrentFileName();
                        }
                        // 切换题目后重置当前学生的图片与状态
                        bodyImagePath = "";
                        hasPendingBody = false;
                        analysisImagePath = "";
                        hasPendingAnalysis = false;
                        contentImagePath = "";
                        isLoading = false;
                        answerImagePath = "";
                        isSubmitted = false;
                        currentPage = -1;
                        currentKey = "";
                        updateAnswerPanel();
                    }
                }
            });
            questionSwitchList.scrollToPosition(pictureIndex);
        }
    }

    /**
     * Reads the stored rate (in-memory row in preview, database row otherwise) and shows it with a
     * background band: below 60 red, 60-80 yellow, 80-90 blue, 90 or more green; "75%" parses to
     * 75 and is yellow.
     */
    private void updateRateView() {
        QuestionDbModel dbModel = null;
        if (isPreview) {
            for (QuestionDbModel d : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                if (d.getUuid().equals(currentQuestion.getUuid())) {
                    dbModel = d;
                    break;
                }
            }
        } else {
            dbModel = DbUtil.getQuestionDbService().queryBuilder()
                    .where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()))
                    .where(QuestionDbModelDao.Properties.Uuid.eq(currentQuestion.getUuid()))
                    .where(QuestionDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                    .where(QuestionDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                    .unique();
        }
        if (dbModel == null) {
            rateLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(dbModel.getRight_rate())) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
                // The stored text may contain "%", which is removed before parsing and appended
                // again after formatting.
                rateText.setText(CommUtils.formatRate(Double.parseDouble(dbModel.getRight_rate().replace("%", ""))) + "%");
                int color = R.color._ffffff;
                if (TextUtils.isEmpty(dbModel.getRight_rate())) {
                    color = R.color._333333;
                } else {
                    double rate = Double.parseDouble(dbModel.getRight_rate().replace("%", ""));
                    if (rate < 60) {
                        rateLayout.setBackground(buildSolidRedBackground());
                    } else if (rate < 80 && rate >= 60) {
                        rateLayout.setBackground(buildSolidYellowBackground());
                    } else if (rate < 90 && rate >= 80) {
                        rateLayout.setBackground(buildSolidBlueAltBackground());
                    } else {
                        rateLayout.setBackground(buildSolidGreenBackground());
                    }
                }
                rateText.setTextColor(ContextCompat.getColor(this, color));
                rateLabel.setTextColor(ContextCompat.getColor(this, color));
            }
            // Scored modules label the value as a score rate, others as a correct rate.
            if (isScored()) {
                rateLabel.setText("得分率");
            } else {
                rateLabel.setText("正确率");
            }
        }
    }

    /**
     * With single login, builds placeholder students from the distinct student ids of every answer
     * stored under the prikey, using the id as name and sequence number and class "-9999". Unless
     * "isSwitched" is set, names come from the class roster when a kid matches. An empty result
     * falls back to the online students.
     */
    private void loadStudents() {
        try {
            if (BaseApplication.isSingleLogin) {
               List<AnswerDbModel> answers= DbUtil.getAnswerDbService().queryBuilder()
                        .where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).build().list();
                List<String> realStudentIds = new ArrayList<>();
                students = new ArrayList<>();
                if (!answers.isEmpty()) {
                    for (AnswerDbModel answerDbModel : answers) {
                        realStudentIds.add(answerDbModel.getStudent_id());
                    }
                    AnalysisQueryManager.distinctPreserveOrder(realStudentIds);
                    StudentDbModel student;
                    for (String studentId : realStudentIds) {
                        for (AnswerDbModel answerDbModel : answers) {
                            if (answerDbModel.getStudent_id().equals(studentId)) {
                                student = new StudentDbModel();
                                student.setKid(answerDbModel.getStudent_id());
                                student.setName(answerDbModel.getStudent_id());
                                student.setSequence_no(answerDbModel.getStudent_id());
                                student.setStudent_id(answerDbModel.getStudent_id());
                                student.setClass_id("-9999");
                                students.add(student);
                                break;
                            }
                        }
                    }
                    if (!SharePrefUtil.getBoolean(this, "isSwitched", false)) {
                        List<StudentDbModel> nameStudents = DbUtil.getStudentDbService().queryBuilder()
                                .where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                                .where(StudentDbModelDao.Properties.Kid.notEq(""))
                                .distinct()
                                .build().list();
                        if (!nameStudents.isEmpty()) {
                            for (StudentDbModel students1 : students) {
                                for (StudentDbModel nameStudent : nameStudents) {
                                    if (students1.getKid().equals(nameStudent.getKid())) {
                                        students1.setName(nameStudent.getName());
                                        students1.setSequence_no(nameStudent.getSequence_no());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        for (StudentDbModel students1 : students) {
                            students1.setName(students1.getKid());
                            students1.setSequence_no(students1.getKid());
                        }
                    }
                }
                if (students.isEmpty()) {//离线没有名单
                    students = StudentOnLineUtils.getInstance().getCurrentStudents();
                }
            } else {
                // Otherwise the class roster with a non-empty kid, ordered by kid, falling back to
                // the online students.
                students = DbUtil.getStudentDbService().queryBuilder()
                        .where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                        .where(StudentDbModelDao.Properties.Kid.notEq(""))
                        .orderAsc(StudentDbModelDao.Properties.Kid)
                        .build().list();
                if (students.isEmpty()) {//离线没有名单
                    students = StudentOnLineUtils.getInstance().getCurrentStudents();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, leaving students as it was.
            e.printStackTrace();
        }
    }

    /**
     * Matches student_id in preview and kid otherwise; returns "" when the roster is empty or no
     * one matches.
     */
    private String getStudentName(String student_id) {
        if (students == null || students.size() == 0) {
            return "";
        } else {
            if (isPreview) {
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getStudent_id().equals(student_id)) {
                        return students.get(i).getName();
                    }
                }
            } else {
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getKid().equals(student_id)) {
                        return students.get(i).getName();
                    }
                }
            }

        }
        return "";
    }

    /**
     * Always offers the question and analysis items; the statistics item only for modules 5, 10,
     * 17, 7 and 9, or for 6, 18, 11 and 8 on objective questions. The fourth item and
     * buttonThird's label depend on whether the question is scored subjective.
     */
    void initTopMenu() {
        List<TopMenuModel> menuItems = new ArrayList<>();
        menuItems.add(new TopMenuModel(1, "题目投屏", false));
        menuItems.add(new TopMenuModel(2, "解析投屏", false));
        if (moduleId == 5 || moduleId == 10 || moduleId == 17 || moduleId == 7 || moduleId == 9 ||
                (moduleId == 6 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) ||
                (moduleId == 18 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) ||
                (moduleId == 11 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2)) ||
                (moduleId == 8 && (currentQuestion.getType() == 1 || currentQuestion.getType() == 2))) {
            menuItems.add(new TopMenuModel(3, "统计投屏", false));
        }
        if (isScored() && questionKind == QType.ZHUGUAN) {
            menuItems.add(new TopMenuModel(4, "得分投屏", false));
            buttonThird.setText("得分投屏");
        } else {
            menuItems.add(new TopMenuModel(4, "结果投屏", false));
            buttonThird.setText("名单投屏");
        }
        topMenu.setMenuData(menuItems);
        topMenu.setOnMenuClick(this);
        floatButton.setVisibility(View.GONE);
    }
    /**
     * 根据当前试题设置题目、答案与解析内容以及底部按钮的显示
     */
    private void bindQuestionView() {
        // Picks HTML scaling for wide screens (more than 1500 px) or narrow ones, indents the body
        // by question number length, builds question, answer and analysis HTML, and lays out the
        // bottom buttons; modules 18, 17, 10 and 11 show a placeholder with a view button instead
        // of HTML.
        buttonFifth.setVisibility(View.GONE);
        // Number length sets the indent: a two-digit number on a wide screen gives 36 px, on a
        // narrow one 100 px.
        int questionLength = currentQuestion.getsNumber().length();//题号长度
        if (currentPosition > 1500) {
            scaleFactor = 1.6;
            percentValue = 2.0;
            if (questionLength < 2) {//如果当前题号长度小于2，为1即一位数
                indentPx = 18;//缩进18像素
            } else if (questionLength < 3) {//如果当前题号长度小于3，为2即两位数
                indentPx = 36;//缩进36像素
            } else {//题号长度不小于3
                indentPx = 54;//缩进54像素
            }

            // The full-size view ratios step down as designWidth in pixels drops below 1920 and
            // 1600.
            if (DisplayUtil.dpToPx(this, designWidth) >= 1920) {//如果dp转为像素>=1920
                largeWidthRatio = 2.25;
                largeHeightRatio = 2.5;
            } else if (DisplayUtil.dpToPx(this, designWidth) >= 1600) {//如果dp转为像素>=1600
                largeWidthRatio = 2.0;
                largeHeightRatio = 2.1;
            } else {//dp转为像素<1600
                largeWidthRatio = 1.5;
                largeHeightRatio = 1.3;
            }
        } else {
            scaleFactor = 1.2;
            percentValue = 1.8;
            if (questionLength < 2) {//如果当前题号长度小于2，为1即一位数
                indentPx = 50;//缩进50像素
            } else if (questionLength < 3) {//如果当前题号长度小于3，为2即两位数
                indentPx = 100;//缩进100像素
            } else {//题号长度不小于3
                indentPx = 150;//缩进150像素
            }

            if (DisplayUtil.dpToPx(this, designWidth) >= 1920) {//dp转为像素>=1920
                largeWidthRatio = 3.6;
                largeHeightRatio = 3.3;
            } else if (DisplayUtil.dpToPx(this, designWidth) >= 1600) {//如果dp转为像素>=1600
                largeWidthRatio = 3.0;
                largeHeightRatio = 2.8;
            } else {//dp转为像素<1600
                largeWidthRatio = 2.5;
                largeHeightRatio = 1.8;
            }
        }
        //题目  去掉首尾空格
        String body;
        if (TextUtils.isEmpty(currentQuestion.getBody().trim())) {//如果题目为空
            body = "";//赋空值
        } else {//题目不为空
            body = currentQuestion.getBody().trim();//获取题目  去掉首尾空格
        }
        // The question body is cut at the answer marker so the answer and analysis are not shown
        // with the question.
        if (body.contains("【答案】")) {//题目中包括“答案”
            //题目截取（0，题目包括答案的位置）
            body = body.substring(0, body.indexOf("【答案】"));
        }
        //设置内容 margin左边距 为题目
        String questionContent = "<div style='margin-left:" + indentPx + "px;'>" + body + "</div>";
        StringBuffer buf = new StringBuffer(questionContent);
        //在头部插入绝对定位的题号
        String topHtml = "<div style='position:absolute;top:10px;left:0;color:black;'>" + currentQuestion.getsNumber() + ".</div>";
        // The number is placed absolutely at the top left, inside the space the indent reserves.
        buf.insert(0, topHtml);
        String answerContent;//答案 内容
        // An empty answer shows a placeholder for objective types and nothing for subjective ones.
        if (TextUtils.isEmpty(currentQuestion.getAnswer())) {//题目答案是空
            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                answerContent = "[答案]  暂无答案";//赋值 暂无答案
            } else {//类型不是1或2
                answerContent = "";//不设置
            }
        } else {//题目答案不为空
            if (currentQuestion.getType() == 1) {
                // Type 1 takes the text between the answer marker and the analysis marker (or the
                // end); start + 4 skips the four-character marker, so "...【答案】B【解析】..." shows
                // "[答案]  B".
                if (currentQuestion.getBody().contains("【答案】")) {//类型为1 且 包含 “答案”
                    int start = currentQuestion.getBody().indexOf("【答案】");//截取答案开始位置
                    int end = currentQuestion.getBody().indexOf("【解析】");//截取答案结束位置
                    if (end < 0) {//没有解析时截取到末尾
                        end = currentQuestion.getBody().length();
                    }
                    String s = currentQuestion.getBody().substring(start + 4, end);//截取答案
                    answerContent = "[答案]  " + s;
                } else {//题目中没有答案 使用答案字段
                    answerContent = "[答案]  " + currentQuestion.getAnswer();
                }
            } else if (currentQuestion.getType() == 2) {//类型为2
                // True/false shows 错误 for 0 or false, 正确 for 1 or true, and a placeholder
                // otherwise.
                if(currentQuestion.getAnswer().equals("0")||currentQuestion.getAnswer().equals("false") ){
                    answerContent=  "[答案]  "+"错误";
                }else if(currentQuestion.getAnswer().equals("1")||currentQuestion.getAnswer().equals("true") ){
                    answerContent=  "[答案]  "+ "正确";
                }else{
                    answerContent=  "[答案]  "+"暂无答案";
                }


            } else {//其他类型不显示答案
                answerContent = "";
            }
        }
        String analysis;
        // The analysis is taken from the body after its marker when present, else from the
        // analysis field.
        if (TextUtils.isEmpty(currentQuestion.getAnalysis()) && !currentQuestion.getBody().contains("【解析】")) {

            analysis = "<p>[解析]  " + "暂无解析" + "</p>";
        } else {
            StringBuffer stringBuffer;
            if (currentQuestion.getBody().contains("【解析】")) {
                int start = currentQuestion.getBody().indexOf("【解析】");//截取解析开始位置
                int end = currentQuestion.getBody().length();//截取解析结束位置
                String s = currentQuestion.getBody().substring(start + 4, end).trim();//截取解析
                stringBuffer = new StringBuffer(s);
            } else {
                stringBuffer = new StringBuffer(currentQuestion.getAnalysis().trim());
            }
            //开始位置的区分，如果开始是 <p> 标签的话，就得在标签后面插入
            if (stringBuffer.toString().startsWith("<p>")) {
                stringBuffer.insert(3, "[解析]  ");
            } else {
                stringBuffer.insert(0, "[解析]  ");
            }
            analysis = "<p>" + stringBuffer.toString() + "</p>";
        }

        buttonFirst.setBackground(buildSmallButtonBackground());
        analysisButton.setBackground(buildSmallButtonBackground());
        buttonFourth.setBackground(buildSmallButtonBackground());

        analysisButton.setBackground(buildSmallButtonBackground());
        buttonSecond.setBackground(buildSmallButtonBackground());
        buttonThird.setBackground(buildSmallButtonBackground());
        buttonFifth.setBackground(buildSmallButtonBackground());

        buttonFirst.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        analysisButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        buttonFourth.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));

        analysisButton.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        buttonSecond.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        buttonThird.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
        buttonFifth.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));

        // These modules project question HTML; subjective questions outside preview and
        // lastUsageType 2 show compare and list buttons instead of statistics and results.
        if (moduleId != 18 && moduleId != 17 && moduleId != 10 && moduleId != 11) {
            buttonFirst.setVisibility(View.VISIBLE);
            analysisButton.setVisibility(View.VISIBLE);
            buttonFourth.setVisibility(View.GONE);
            buttonSecond.setVisibility(View.VISIBLE);
            buttonThird.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            buttonParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
            analysisButton.setLayoutParams(buttonParams);//底部按钮的布局参数
            if (currentQuestion.getType() != 1 && currentQuestion.getType() != 2 && !isPreview && SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) != 2) {
                buttonFourth.setVisibility(View.VISIBLE);
                buttonSecond.setVisibility(View.GONE);
                buttonThird.setVisibility(View.GONE);
                buttonFifth.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams buttonParams1 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                buttonParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                buttonParams1.addRule(RelativeLayout.RIGHT_OF, R.id.space);

                buttonFourth.setLayoutParams(buttonParams1);

                RelativeLayout.LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                buttonParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                buttonParams2.addRule(RelativeLayout.RIGHT_OF, R.id.button_duibi);
                buttonParams2.setMargins(40, 0, 0, 0);
                buttonFifth.setLayoutParams(buttonParams2);
            }
            // The small preview views are recreated on each call and replace the previous ones in
            // their containers.
            JsoupHtmlWebView answerWebView = new JsoupHtmlWebView(this);


            answerWebView.loadHtml(buf.toString(), scaleFactor, percentValue);
            if (answerContainer.getChildCount() != 0) {//如果答案容器的子布局个数不为0
                answerContainer.removeAllViews();//就删除答案容器所有控件
            }
            answerContainer.addView(answerWebView);

            JsoupHtmlWebView analysisWebView = new JsoupHtmlWebView(this);

            analysisWebView.loadHtml(answerContent + analysis, scaleFactor, percentValue, "#F8FEF9");
            if (analysisContainer.getChildCount() != 0) {//如果解析容器的子布局个数不为0
                analysisContainer.removeAllViews();//就删除解析容器所有控件
            }
            analysisContainer.addView(analysisWebView);


            // The full-size views are reloaded with the large ratios; these are the views captured
            // for projection.
            questionWebView.loadHtml(buf.toString(), largeWidthRatio, largeHeightRatio);
            this.analysisWebView.loadHtml(answerContent + analysis, largeWidthRatio, largeHeightRatio);

            // Back stays disabled until this load reports finished or failed.
            exitAllowed = false;
            analysisText = answerContent + analysis;
            //设置完成回调
            questionWebView.setCompleteListener(new JsoupHtmlWebView.ICompleteListener() {
                @Override
                public void onPageFinished2(boolean success) {
                    // After a successful load with a connection, the question is projected
                    // automatically as activeIndex 1.
                    if (success) {
                        exitAllowed = true;
                        if (!isSocketConnected()) {//PC未连接
                            showToast(getString(R.string.not_connect_pc_tips));
                        } else {
                            if (!TextUtils.isEmpty(currentQuestion.getBody())) {//  题目不为空
                                showProgress();
                                floatButton.setVisibility(View.VISIBLE);
                                answerBar.setVisibility(View.VISIBLE);
                                try {
                                    activeIndex = 1;
                                    uploadPageHtml(activeIndex);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hideProgress();

                                }
                                // Progress is hidden right after the upload starts, since the
                                // upload continues asynchronously.
                                hideProgress();

                            } else {
                                buttonFirst.setBackground(buildSmallButtonBackground());
                                buttonFirst.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                                hideProgress();
                                showToast("暂无题干");
                            }
                        }
                    }
                }

                @Override
                public void onLoadFailed() {
                    exitAllowed = true;
                }
            });

        } else {
            // Image or PDF modules: the question body holds file references, so only a placeholder
            // and a view button are shown.
            buttonFirst.setVisibility(View.GONE);
            analysisButton.setVisibility(View.GONE);
            buttonSecond.setVisibility(View.VISIBLE);
            buttonThird.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
            //设置按钮

            if (answerContainer.getChildCount() != 0) {//如果答案容器的子布局个数不为0
                answerContainer.removeAllViews();//就删除答案容器所有控件
            }
            buttonFourth.setVisibility(View.GONE);
            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {//如果题型为1或者2
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                buttonParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                buttonSecond.setLayoutParams(buttonParams);//底部按钮的布局参数
                RelativeLayout.LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                buttonParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                buttonParams2.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                buttonThird.setLayoutParams(buttonParams2);
            } else {//其他
                if (isPreview) {
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                    buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    buttonParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                    buttonSecond.setLayoutParams(buttonParams);//底部按钮的布局参数
                    RelativeLayout.LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                    buttonParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    buttonParams2.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                    buttonThird.setLayoutParams(buttonParams2);
                } else {
                    RelativeLayout.LayoutParams fourthParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                    fourthParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    fourthParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                    buttonFourth.setLayoutParams(fourthParams);
                    RelativeLayout.LayoutParams fifthParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                    fifthParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    fifthParams.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                    buttonFifth.setLayoutParams(fifthParams);
                    // lastUsageType 1 or 4 shows compare and list; other values show statistics
                    // and results.
                    if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 1 || SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this, "lastUsageType", 0) == 4) {
                        buttonFourth.setVisibility(View.VISIBLE);
                        buttonFifth.setVisibility(View.VISIBLE);
                        buttonSecond.setVisibility(View.GONE);
                        buttonThird.setVisibility(View.GONE);
                    } else {
                        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        buttonParams.addRule(RelativeLayout.LEFT_OF, R.id.space);
                        buttonSecond.setLayoutParams(buttonParams);//底部按钮的布局参数
                        RelativeLayout.LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 140f), DisplayUtil.dpToPx(this, 50f));
                        buttonParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        buttonParams2.addRule(RelativeLayout.RIGHT_OF, R.id.space);
                        buttonThird.setLayoutParams(buttonParams2);
                        buttonSecond.setVisibility(View.VISIBLE);
                        buttonThird.setVisibility(View.VISIBLE);
                    }
                }
            }

            answerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = new TextView(TeachingSendOneQuestionActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setText("请点击下方按钮查看截屏/答题卡的题目");
            textView.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._888888));
            answerContainer.addView(textView);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dpToPx(TeachingSendOneQuestionActivity.this, 100f), ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            params1.setMargins(0, 11, 0, 0);
            Button button = new Button(this);
            button.setLayoutParams(params1);
            button.setMinHeight(dpToPx(this, 36f));
            button.setGravity(Gravity.CENTER);
            button.setText("查看题目");
            button.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._62B4FB));
            button.setBackgroundDrawable(buildRoundButtonBackground());
            answerContainer.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(currentQuestion.getBody())) {
                        // A body containing ".pdf" opens the PDF preview; otherwise it is split on
                        // commas and each piece is treated as an image path.
                        if (currentQuestion.getBody().contains(".pdf")) {
                            ARouter.getInstance().build("/down/PreviewPdfActivity")
                                    .withString("pdf_path", currentQuestion.getBody())
                                    .withString("pdf_name", "题目详情").navigation();
                        } else {
                            String[] strUrls = currentQuestion.getBody().split(",");
                            if (strUrls != null && strUrls.length > 0) {
                                ArrayList<String> pic = new ArrayList<>(Arrays.asList(strUrls));
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("images", pic);
                                openIntent(createIntent(TeachingStudentAnswerPictureActivity.class).putExtra("kid", "").
                                        putExtra("name", "题目图片").putExtra
                                                ("list", bundle));
                                hideProgress();
                            }
                        }

                    } else {
                        showToast("题目为空");
                    }
                }
            });
            hideProgress();
        }


    }
    /**
     * Writes the question (type 1) or answer-and-analysis HTML (type 2) to a time-stamped file,
     * sets currentKey to it, uploads it, and on success sends show, scale and position commands;
     * on failure every projection button returns to the outline style.
     */
    private void uploadPageHtml(final int type) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    String fileName = "";
                    if (type == 1) {
                        fileName = "body" + System.currentTimeMillis() + ".html";
                        // The file holds the number, a dot and the raw body, not the indented HTML
                        // shown on screen.
                        writeTextFile(currentQuestion.getsNumber() + "." + currentQuestion.getBody(), FileHelper.getInstance().getImageDir() + "/", fileName);
                    } else if (type == 2) {
                        fileName = "jiexi" + System.currentTimeMillis() + ".html";
                        writeTextFile(analysisText, FileHelper.getInstance().getImageDir() + "/", fileName);
                    }
                    currentKey = FileHelper.getInstance().getImageDir() + "/" + fileName;
                    emitter.onSuccess(fileName);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSuccess(String value) {
                String key = Utils.uriToFileName("file://" + currentKey);
                Map<String, String> params = new HashMap<>();
                params.put("name", key);
                params.put("type", "1");
                String filePath = currentKey.startsWith("file://") ? currentKey.substring(7) : currentKey;

                UploadFileTask.uploadFile(new File(filePath), params).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String url) {
                        // Marks the projected button before the commands go out.
                        highlightTab(activeIndex);
                        messageHandler.sendEmptyMessage(1);
                        buttonPressed = false;
                        // Setting the bar may itself send cmd 2 through the scale listener when
                        // the value changes.
                        scaleSeekBar.setProgress(defaultScale);

                        // cmd 1: show the uploaded file
                        TouPingModel touPing = new TouPingModel();
                        touPing.setFileName(url);
                        touPing.setScale(4f);
                        PadBasicModel model = new PadBasicModel<>();
                        model.setCmd(1);
                        model.setData(touPing);
                        SocketJsonUtils.sendPadModelPlain(model);

                        // cmd 2: scale
                        TouPingModel scaleModel = new TouPingModel();
                        scaleModel.setScale(defaultScale);
                        PadBasicModel scaleEvent = new PadBasicModel<>();
                        scaleEvent.setCmd(2);
                        scaleEvent.setData(scaleModel);
                        SocketJsonUtils.sendPadModelPlain(scaleEvent);

                        // The offset is reset to 0 on every new page.
                        currentYOffset = 0;
                        scrollSeekBar.setProgress(currentYOffset);

                        // cmd 3: vertical position
                        TouPingModel moveModel = new TouPingModel();
                        moveModel.setY(defaultScale);
                        PadBasicModel moveEvent = new PadBasicModel<>();
                        moveEvent.setCmd(3);
                        moveEvent.setData(moveModel);
                        SocketJsonUtils.sendPadModelPlain(moveEvent);

                        answerBar.setVisibility(View.VISIBLE);
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        buttonFirst.setBackground(buildSmallButtonBackground());
                        buttonFirst.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        analysisButton.setBackground(buildSmallButtonBackground());
                        analysisButton.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonSecond.setBackground(buildSmallButtonBackground());
                        buttonSecond.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonThird.setBackground(buildSmallButtonBackground());
                        buttonThird.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonFifth.setBackground(buildSmallButtonBackground());
                        buttonFifth.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        hideLoading();
                        messageHandler.sendEmptyMessage(2);
                        showToast("图片上传失败");
                    }
                });
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    /**
     * Creates the directory (one level) and the file if missing, then overwrites the file with the
     * content's bytes in the platform default charset.
     */
    private void writeTextFile(String content, String filePath, String fileName) throws IOException {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(content.getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * Rounds to the nearest pixel: 100 dp at density 1.5 is 150.5 and becomes 150.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * 更改Tab标签背景色
     */
    private void highlightTab(int index) {
        // Fills the button for index 1-5 with solid blue and white text (-1 is opaque white) and
        // outlines the others; buttonFourth is not touched, and other index values change nothing.
        if (index == 1) {
            buttonFirst.setBackground(buildSolidBlueBackground());
            buttonFirst.setTextColor(-1);
            analysisButton.setBackground(buildSmallButtonBackground());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonSecond.setBackground(buildSmallButtonBackground());
            buttonSecond.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonThird.setBackground(buildSmallButtonBackground());
            buttonThird.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonFifth.setBackground(buildSmallButtonBackground());
            buttonFifth.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (index == 2) {
            buttonFirst.setBackground(buildSmallButtonBackground());
            buttonFirst.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(buildSolidBlueBackground());
            analysisButton.setTextColor(-1);
            buttonSecond.setBackground(buildSmallButtonBackground());
            buttonSecond.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonThird.setBackground(buildSmallButtonBackground());
            buttonThird.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonFifth.setBackground(buildSmallButtonBackground());
            buttonFifth.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (index == 3) {
            buttonFirst.setBackground(buildSmallButtonBackground());
            buttonFirst.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(buildSmallButtonBackground());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonSecond.setBackground(buildSolidBlueBackground());
            buttonSecond.setTextColor(-1);
            buttonThird.setBackground(buildSmallButtonBackground());
            buttonThird.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonFifth.setBackground(buildSmallButtonBackground());
            buttonFifth.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (index == 4) {
            buttonFirst.setBackground(buildSmallButtonBackground());
            buttonFirst.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(buildSmallButtonBackground());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonSecond.setBackground(buildSmallButtonBackground());
            buttonSecond.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonThird.setBackground(buildSolidBlueBackground());
            buttonThird.setTextColor(-1);
            buttonFifth.setBackground(buildSmallButtonBackground());
            buttonFifth.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (index == 5) {
            buttonFirst.setBackground(buildSmallButtonBackground());
            buttonFirst.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            analysisButton.setBackground(buildSmallButtonBackground());
            analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonSecond.setBackground(buildSmallButtonBackground());
            buttonSecond.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonThird.setBackground(buildSmallButtonBackground());
            buttonThird.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            buttonFifth.setBackground(buildSolidBlueBackground());
            buttonFifth.setTextColor(-1);
        }
    }

    /**
     * The page bar stays visible only after the question or analysis page has been projected.
     */
    private void updateAnswerPanel() {
        if (hasPendingBody || hasPendingAnalysis) {
            answerBar.setVisibility(View.VISIBLE);
        } else {
            answerBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Synchronized with the io-thread chart builder so the chart is not drawn while the list is
     * being rebuilt.
     */
    private synchronized void refreshChart() {
        chartLayout.setData(chartModels, selectedIndexes, "人");
    }

    /**
     * During a round, back is refused with a toast; while the question HTML is loading, back is
     * ignored without a message.
     */
    @Override
    public void onBackPressed() {
        if (!answeringMode) {
            showToast("请先结束答题/批改");
        } else {
            if (!exitAllowed) {
                return;
            }
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(final View v) {
        // 屏显、切题
        if (v.getId() == R.id.button_timu || v.getId() == R.id.button_jiexi || v.getId() == R.id.up_btn || v.getId() == R.id.down_btn) {
            // Page-related buttons show the page bar before their own handling runs.
            answerBar.setVisibility(View.VISIBLE);
        }

        // 左上角返回按钮
        if (v.getId() == R.id.tab_topbar_back) {
            // The back icon follows the same round rule as onBackPressed, but does not wait for
            // the page to load.
            if (!answeringMode) {
                showToast("请先结束答题/批改");
            } else {
                finish();
            }
        }
        // 切图 - 放大
        else if (v.getId() == R.id.rl_big) {
            // Zoom in is capped at 10; if sending throws, the step is undone and the bar follows.
            // The value is saved in both cases.
            if (defaultScale >= 10) {
                showToast("已经是最大了");
            } else {
                defaultScale += 1;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(defaultScale);
                    PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                    padBasicModel.setCmd(2);
                    padBasicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(padBasicModel);
                    scaleSeekBar.setProgress(defaultScale);
                } catch (Exception e) {
                    e.printStackTrace();
                    defaultScale = defaultScale - 1;
                    scaleSeekBar.setProgress(defaultScale);
                }
                SharePrefUtil.putInt2(this, scaleKey, defaultScale);
            }
        }
        // 切图 - 缩小
        else if (v.getId() == R.id.rl_small) {
            // Zoom out is floored at 0, with the same undo on failure.
            if (defaultScale <= 0) {
                showToast("已经是最小了");
            } else {
                defaultScale -= 1;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(defaultScale);
                    PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                    padBasicModel.setCmd(2);
                    padBasicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(padBasicModel);
                    scaleSeekBar.setProgress(defaultScale);
                } catch (Exception e) {
                    e.printStackTrace();
                    defaultScale = defaultScale + 1;
                    scaleSeekBar.setProgress(defaultScale);
                }
                SharePrefUtil.putInt2(this, scaleKey, defaultScale);
            }
        }
        // 批注截图
        else if (v.getId() == R.id.icon_pizhu) {
            // Annotation captures the current question or analysis at full content height; other
            // indexes capture their panel.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                Logger.log("c = " + bodyImagePath);

                captureSelectedContent();
            }
        }
        // 未作答
        else if (v.getId() == R.id.tv_uncommit_title1) {
            // Shows the unanswered list and styles its tab as selected; the list capture under
            // lastUsageType 1 requires it to be open.
            uncommitTitle1.setBackground(buildCornerBlueBackground());
            uncommitTitle1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            commitTitle1.setBackground(buildCornerGreyBackground());
            commitTitle1.setTextColor(Color.parseColor("#333333"));

            // 显示未作答名单
            uncommitLayout.setVisibility(View.VISIBLE);
            loadUnansweredStudents.setVisibility(View.VISIBLE);
        }
        // 已提交
        else if (v.getId() == R.id.tv_commit_title1) {
            commitTitle1.setBackground(buildCornerBlueBackground());
            commitTitle1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            uncommitTitle1.setBackground(buildCornerGreyBackground());
            uncommitTitle1.setTextColor(Color.parseColor("#333333"));

            // 隐藏内容
            loadUnansweredStudents.setVisibility(View.GONE);
            uncommitLayout.setVisibility(View.GONE);
        }
        // 更多任务
        else if (v.getId() == R.id.btn_more_task) {
            // Disables the teaching tools entry before opening the class helper.
            ClassHelperUtils.getInstance().disableTools(CommonString.TEACHING_TOOLS_KEY);
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        }
        // 上一页
        else if (v.getId() == R.id.up_btn) {
            // 当前是题目、解析
            if (activeIndex == 1 || activeIndex == 2) {
                // 重复点击
                if (!ButtonClickUtils.isFastClickById(R.id.up_btn)) {
                    // 2 asks for the previous page; the fast-click guard rejects repeated taps on
                    // the same control.
                    buttonPressed = true;
                    reportFileState(2); // 1是下一页，2是上一页
                } else {
                    showToast("操作过于频繁");
                }
            }
        }
        // 下一页
        else if (v.getId() == R.id.down_btn) {
            // 当前是题目、解析
            if (activeIndex == 1 || activeIndex == 2) {
                // 重复点击
                if (!ButtonClickUtils.isFastClickById(R.id.down_btn)) {
                    buttonPressed = true;
                    reportFileState(1); // 1是下一页，2是上一页
                } else {
                    showToast("操作过于频繁");
                }
            }
        }
        // 按钮 - 题目
        else if (v.getId() == R.id.button_timu) {
            // 未连接电脑
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                // Projects the question HTML; an empty body only shows a toast.
                activeIndex = 1;
                buttonPressed = false;

                floatButton.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(currentQuestion.getBody())) {
                    showToast("暂无题干");
                } else {
                    uploadPageHtml(activeIndex);
                    floatButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // 按钮 - 解析
        else if (v.getId() == R.id.button_jiexi) {
            // 未连接电脑
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 2;
                // Projects the answer-and-analysis HTML, even when the analysis is only the
                // placeholder.
                buttonPressed = false;

                uploadPageHtml(activeIndex);

                floatButton.setVisibility(View.VISIBLE);
            }
        }
        // 按钮 - 统计
        else if (v.getId() == R.id.button_tongji) {
            // 未连接电脑
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 3;
                // Statistics are projected by capturing the chart panel, only while it is visible.
                buttonPressed = false;
                // 屏蔽悬浮球
                floatButton.setVisibility(View.GONE);

                // 加载标识
                if (!TextUtils.isEmpty(contentImagePath)) {
                    currentKey = contentImagePath;
                }

                if (contentLayout.getVisibility() == View.VISIBLE) {
                    activeIndex = 3;
                    commitCount = 0;
                    captureContent(3, 0);
                } else {
                    showToast("暂无统计");
                }
            }
        }
        // 按钮 - 得分/结果
        else if (v.getId() == R.id.button_defen_or_jieguo) {
            // Results are projected by capturing the result table, but not while a table update is
            // still pending.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 4;
                buttonPressed = false;

                if (!TextUtils.isEmpty(answerImagePath)) {
                    currentKey = answerImagePath;
                }

                if (answerTableLayout.getVisibility() == View.VISIBLE) {
                    if (pendingSync) {
                        showToast("刷新表格中请重试");
                    } else {
                        activeIndex = 4;
                        commitCount = 0;
                        captureContent(4, 0);

                        floatButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    floatButton.setVisibility(View.GONE);
                    showToast("暂无答题结果");
                }
            }
        }
        // 按钮 - 对比
        else if (v.getId() == R.id.button_duibi) {
            // Opens the comparison screen with every student image.
            showAnswerImages();
        }
        // 按钮 - 名单
        else if (v.getId() == R.id.button_mingdan) {
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 5;
                buttonPressed = false;

                // A previous list capture becomes the current file again.
                if (!TextUtils.isEmpty(currentParse)) {
                    currentKey = currentParse;
                }

                // After the first list projection, the existing capture is re-announced without
                // capturing again.
                if (isRateShown) {
                    floatButton.setVisibility(View.VISIBLE);

                    buttonFirst.setBackground(buildSmallButtonBackground());
                    buttonFirst.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    analysisButton.setBackground(buildSmallButtonBackground());
                    analysisButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    buttonSecond.setBackground(buildSmallButtonBackground());
                    buttonSecond.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    buttonThird.setBackground(buildSmallButtonBackground());
                    buttonThird.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    buttonFifth.setBackground(buildSolidBlueBackground());
                    buttonFifth.setTextColor(Color.WHITE);

                    reportFileState(0);
                } else {
                    // With lastUsageType 1 the capture merges the result table with the unanswered
                    // list, so that list must be open.
                    if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1) {
                        // 需打开未作答名单
                        if (loadUnansweredStudents.getVisibility() == View.VISIBLE) {
                            activeIndex = 5;
                            commitCount = 0;
                            captureContent(5, 0);
                        } else {
                            showToast("请打开未作答名单");
                        }

                    } else {
                        activeIndex = 5;
                        commitCount = 0;
                        captureContent(5, 0);
                    }
                }
            }
        }
        // 右上角按钮
        else if (v.getId() == R.id.tab_topbar_right) {
            // 未连接电脑
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            }
            else {
                // 1. 当前未在答题/批改中，开始下发
                if (answeringMode) {
                    // Starting a round needs ClassHelperUtils to be initialized.
                    if (!ClassHelperUtils.getInstance().isInitialized()) {
                        showToast(getString(R.string.not_connect_jz));
                    } else {
                        isLoading = false;
                        updateFinishButton();

                        // Starting a round backs up and deletes the stored answers for this
                        // question and clears the chart data, so the round starts from zero.
                        if (answers != null && answers.size() != 0) {
                            // 备份答题数据
                            backupAnswers = new ArrayList<>(answers);
                            deleteAnswers();
                            answers.clear();

                            if (tableModels != null && tableModels.size() != 0) {
                                tableModels.clear();
                            }

                            if (chartModels != null && chartModels.size() != 0) {
                                chartModels.clear();
                            }
                        }

                        answeredKids.clear();

                        updateFinishButton();

                        refreshChartsAsync();

                        refreshTables();

                        // Recomputes the now-empty rate and saves it, which also clears the stored
                        // rate.
                        refreshCorrectRate(true);
                        saveRightRate();

                        // Sends the question, saves it with its analysis, and then builds the
                        // correction list.
                        sendQuestionToPads();

                        answeringMode = !answeringMode;
                    }
                } else {
                    // 0人提交时先弹框确认
                    if (answerCount == 0) {
                        // Ending with zero submissions asks first: confirm ends the round as is;
                        // cancel clears the analyses, restores the previous prikey and backed-up
                        // answers, then ends it.
                        K12AlertDialog.configureAndShow(this, "提示",
                                "当前0人提交答案，是否生成分析报告？", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // 获取prikey
                                        answerKey = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey();
                                        resetToIdle();
                                        answeringMode = !answeringMode;
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAnalyses().subscribe(new SingleObserver<String>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(answerKey);
                                                DbUtil.getAnswerDbService().saveOrUpdate(backupAnswers);
                                                resetToIdle();
                                                answeringMode = !answeringMode;
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(answerKey);
                                                DbUtil.getAnswerDbService().saveOrUpdate(backupAnswers);
                                                resetToIdle();
                                                answeringMode = !answeringMode;
                                            }
                                        });
                                    }
                                }).setCancelable(true);
                    } else {
                        // 获取prikey
                        answerKey = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey();
                        // Records the prikey, reloads everything and sends the end message.
                        resetToIdle();
                        answeringMode = !answeringMode;
                    }
                }
            }
        }
    }

    /**
     * Reloads answers, tables, rate and switcher, relabels the top-right button to its start
     * label, saves corrections, sends the end message, and posts correctionFinished on EventBus.
     */
    private void resetToIdle() {
        answerCount = 0;
        loadAnswers();

        if (tableModels != null) {
            if (tableModels.size() != 0) {
                tableModels.clear();
            }
        }

        refreshTables();

        refreshCorrectRate(true);

        loadQuestionList();

        if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
            centerIconView.setText("下发答题");
        } else {
            centerIconView.setText("下发自批");
        }

        saveCorrectionsAndNotifyEnd();

        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().correctionFinished));
    }

    /**
     * 创建或更新批改名单并保存
     */
    private void saveCorrectionList() {
        // Loads the correction list saved under the prikey. If it has records, it resets commit
        // flags, drops details for every question in the shared question list, rebuilds records
        // left with no details, and refreshes online flags from the roster. Otherwise it creates
        // one fresh record per roster student. Either way the list is saved back.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    correctionModels = new ArrayList<>();
                    // 已有批改名单就继续使用，没有就新建
                    if (SharePrefUtil.getObject(TeachingSendOneQuestionActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()) != null) {
                        correctionModels.addAll((List<CorrectionModel>) SharePrefUtil.getObject(TeachingSendOneQuestionActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    }
                    // 如果不为空，更新
                    if (correctionModels != null && !correctionModels.isEmpty()) {
                        List<QuestionDbModel> questionDbModelList = new ArrayList<>();
                        // 当前题目列表
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().isEmpty()) {
                            questionDbModelList.addAll(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions());
                        }

                        for (int i = 0; i < correctionModels.size(); i++) {
                            correctionModels.get(i).setCommit(false);

                            // 移除与当前题目uuid相同的批改详情
                            if (correctionModels.get(i).getDetailBeans() != null) {
                                // Walking backwards keeps indexes valid while details are removed.
                                for (int t = correctionModels.get(i).getDetailBeans().size() - 1; t >= 0; t--) {
                                    for (QuestionDbModel questionDbModel : questionDbModelList) {
                                        if (correctionModels.get(i).getDetailBeans().get(t).getUuid().equals(questionDbModel.getUuid())) {
                                            correctionModels.get(i).getDetailBeans().remove(t);
                                            break;
                                        }
                                    }
                                }

                                // 批改详情为空时重建该学生的批改记录
                                if (correctionModels.get(i).getDetailBeans() == null || correctionModels.get(i).getDetailBeans().isEmpty()) {
                                    // The rebuilt record keeps only name, kid and online state and
                                    // takes the scored flag from isScored.
                                    CorrectionModel correctionModel = new CorrectionModel();
                                    correctionModel.setName(correctionModels.get(i).getName());
                                    correctionModel.setCommit(false);
                                    correctionModel.setKaoShi(isScored());
                                    correctionModel.setCorrection(false);
                                    correctionModel.setKid(correctionModels.get(i).getKid());
                                    correctionModel.setDownload(false);
                                    correctionModel.setOnline(correctionModels.get(i).isOnline());
                                    correctionModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());

                                    correctionModels.set(i, correctionModel);
                                }
                            }
                            // 更新在线状态
                            for (StudentDbModel studentDbModel : students) {
                                if (studentDbModel.getKid().equals(correctionModels.get(i).getKid())) {
                                    correctionModels.get(i).setOnline(studentDbModel.isOnline());
                                    break;
                                }
                            }
                        }
                        SharePrefUtil.putObject(TeachingSendOneQuestionActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
                    } else {
                        correctionModels = new ArrayList<>();
                        for (StudentDbModel student : students) {
                            CorrectionModel correctionModel = new CorrectionModel();
                            correctionModel.setName(student.getName());
                            correctionModel.setCommit(false);
                            correctionModel.setKaoShi(isScored());
                            correctionModel.setCorrection(false);
                            correctionModel.setKid(student.getKid());
                            correctionModel.setDownload(false);
                            correctionModel.setOnline(student.isOnline());
                            correctionModel.setPrikey(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
                            correctionModels.add(correctionModel);
                        }
                        SharePrefUtil.putObject(TeachingSendOneQuestionActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
                    }

                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        onLoadComplete(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideLoading();
                    }

                    void onLoadComplete(String s) {
                        hideLoading();
                    }
                });
    }

    /**
     * For the question or analysis, capture height is web content height times scale, rounded and
     * raised to at least designHeight; 1000 times 2.0 gives 2000, which becomes 2080. Other
     * indexes pass 0 and captureContent uses the panel's own height.
     */
    private void captureSelectedContent() {

        int contentHeight;
        if (activeIndex == 1) {


            // Without a question body there is nothing to capture.
            if (TextUtils.isEmpty(currentQuestion.getBody())) {

                showToast("暂无题干");
                return;
            }

            contentHeight = (int) (questionWebView.getContentHeight() * questionWebView.getScale()+0.5);

            if (contentHeight < designHeight) contentHeight = designHeight;
            commitCount = contentHeight;
        } else if (activeIndex == 2) {
            contentHeight = (int) (analysisWebView.getContentHeight() * analysisWebView.getScale()+0.5);

            if (contentHeight < designHeight) contentHeight = designHeight;
            commitCount = contentHeight;
        } else {
            contentHeight = 0;
        }
        captureContent(activeIndex, contentHeight);
    }

    /**
     * Sends cmd 0 with the session name, course and one question: number parsed as an int, correct
     * answer, uuid, and a type code (1 for a type 1 answer of two or more letters, 0 for one
     * letter, 2 for true/false, 3 otherwise). Saving the question runs in finally, so it happens
     * even if sending throws.
     */
    private void sendQuestionToPads() {
        showLoading();

        NewPadToServerModel padToServerModel = new NewPadToServerModel();
        padToServerModel.setCmd(0);
        padToServerModel.setName(sessionName);
        padToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());

        List<NewPadToServerModel.QuestionsBean> questionsBeanList = new ArrayList<>();
        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
        questionsBean.setSnum(Integer.parseInt(currentQuestion.getsNumber()));
        questionsBean.setBnum(0);

        questionsBean.setAnswer(currentQuestion.getAnswer());

        questionsBean.setUuid(currentQuestion.getUuid());

        if (currentQuestion.getType() == 1) {


            // "A,C" becomes "AC", length 2, so its type code is 1.
            questionsBean.setType(currentQuestion.getAnswer().replace(",", "").length() >= 2 ? 1 : 0);
        } else if (currentQuestion.getType() == 2) {
            questionsBean.setType(2);
        } else {
            questionsBean.setType(3);
        }

        questionsBeanList.add(questionsBean);
        padToServerModel.setQuestions(questionsBeanList);
        try {
            PadBasicModel padBasicModel = new PadBasicModel();
            padBasicModel.setCmd(0);
            padBasicModel.setData(padToServerModel);

            SocketJsonUtils.sendPadModel(padBasicModel, isScored());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (null != currentQuestion) {
                List<QuestionTypeModel> questionTypeModels = new ArrayList<>();
                questionTypeModels.add(currentQuestion);
                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsWithAnalysis(questionTypeModels, analysisKey, "" + SelectModuleActivity.getCurrentPeriod(), "" + SelectModuleActivity.getCurrentResource().getCourse_id(),
                        questionList, true).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Logger.log("下发成功");
                        // The correction list is built only after the question is saved.
                        saveCorrectionList();
                    }

                    @Override
                    public void onError(Throwable e) {

                        ThrowableExtension.printStackTrace(e);
                        hideLoading();
                        showToast("下发失败");
                    }
                });
            }
        }


    }


    /**
     * Sorts and renumbers each student's details, writes the list as JSON to the correction
     * directory and stores its path in the analysis row's reserve_4 if that field is still empty,
     * then sends the end message (cmd 6 with the session name) on both success and error.
     */
    private void saveCorrectionsAndNotifyEnd() {

        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    // A missing preference entry makes the ArrayList constructor throw, which goes
                    // to the error path, and that path still sends the end message.
                    correctionModels = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(
                            TeachingSendOneQuestionActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));


                    for (int i = 0; i < correctionModels.size(); i++) {
                        if (null != correctionModels.get(i).getDetailBeans() && !correctionModels.get(i).getDetailBeans().isEmpty()) {
                            Collections.sort(correctionModels.get(i).getDetailBeans(),
                                    new NumIndexComparator());

                            for (int j = 0; j < correctionModels.get(i).getDetailBeans().size(); j++) {
                                correctionModels.get(i).getDetailBeans().get(j).setPosition(j);

                            }
                        }
                    }


                    AnalysisDbModel analysisDbModel = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).unique();
                    // Only the first end for an analysis row writes the file; later ends find
                    // reserve_4 already set.
                    if (null != analysisDbModel && TextUtils.isEmpty(analysisDbModel.getReserve_4())) {

                        String json = CommUtils.getGson().toJson(correctionModels);

                        String folderName = FileHelper.getInstance().getCorrectDir() + "/";
                        String fileName1 = System.currentTimeMillis() + ".json";
                        writeTextFile(json, folderName, fileName1);
                        analysisDbModel.setReserve_4(folderName + fileName1);
                        DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
                    }

                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }


            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            NewPadToServerModel padToServerModel = new NewPadToServerModel();
                            padToServerModel.setCmd(6);
                            padToServerModel.setName(sessionName);
                            padToServerModel.setQuestions(null);
                            try {
                                PadBasicModel padBasicModel = new PadBasicModel();
                                padBasicModel.setCmd(0);
                                padBasicModel.setData(padToServerModel);
                                SocketJsonUtils.sendPadModel(padBasicModel, isScored());
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } catch (Exception e) {
                            onError(e);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);

                        try {

                            NewPadToServerModel padToServerModel = new NewPadToServerModel();
                            padToServerModel.setCmd(6);
                            padToServerModel.setName(sessionName);
                            padToServerModel.setQuestions(null);
                            try {
                                PadBasicModel padBasicModel = new PadBasicModel();
                                padBasicModel.setCmd(0);
                                padBasicModel.setData(padToServerModel);
                                SocketJsonUtils.sendPadModel(padBasicModel, isScored());
                            } catch (Exception ex) {
                                ThrowableExtension.printStackTrace(ex);
                            }

                        } catch (Exception ex) {
                            onError(ex);
                        }

                        hideLoading();
                    }
                });


    }
    /**
     * Deletes the currently loaded answer rows from the database.
     */
    private void deleteAnswers() {

        DbUtil.getAnswerDbService().delete(answers);
    }


    /**
     * Flattens the picture entries: each extracted image of a zip becomes its own entry with the
     * student's name, and a plain file stays one entry. The list is passed as a Serializable
     * extra, or a toast is shown when there are no images.
     */
    private void showAnswerImages() {


        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {

                try {
                    imageModels = new ArrayList<>();
                    if (null != pictureModels && !pictureModels.isEmpty()) {
                        for (ZhuGuanPictureModel item : pictureModels) {
                            if (item.getZipName().contains(".zip")) {

                                for (String path : item.getPaths()) {
                                    ZhuGuanPictureModel model = new ZhuGuanPictureModel();
                                    model.setName(item.getName());
                                    model.setFirstPath(path);
                                    imageModels.add(model);
                                }
                            } else {
                                ZhuGuanPictureModel model = new ZhuGuanPictureModel();
                                model.setName(item.getName());
                                model.setFirstPath(item.getZipName());
                                imageModels.add(model);
                            }
                        }
                    }
                    e.onSuccess("");
                } catch (Exception ex) {
                    e.onError(ex);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String filePath) {


                        if (null != imageModels && !imageModels.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", (Serializable) imageModels);
                            launch(createIntent(TeachingAnswerImageActivity.class).putExtras(bundle));

                        } else {
                            showToast("暂无图片");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }


    /**
     * Writes the bitmap as PNG to a time-stamped file in the image directory and recycles it, so
     * callers must not use the bitmap afterwards; returns the path built before writing.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String saveImagePath = "";
        try {
            String saveImageName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            saveImagePath = FileHelper.getInstance()
                    .getImageDir() + "/" + saveImageName;
            FileOutputStream fos = new FileOutputStream(saveImagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();   //回收图片所占的内存
                System.gc();  //提醒系统及时回收
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return saveImagePath;
    }

    /**
     * Captures the view for the index on an io thread (1 question and 2 analysis at the given
     * height; 3 chart, 4 table and 5 list at their laid-out heights), sets currentKey to the
     * result and uploads it; an empty path or exception resets the buttons.
     */
    private void captureContent(int index, int contentHeight) {
        currentPage = index;
        activeIndex = index;
        captureHeight=0;

        showLoading(getString(fentalia.commonmodule.R.string.action_waiting));
        captureHeight = (int) (questionWebView.getContentHeight() * questionWebView.getScale()+0.5);

        if (captureHeight < designHeight) captureHeight = designHeight;

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    if (index == 1) {

                        bodyImagePath = Utils.captureView(questionWebView, contentHeight);


                        lastBitmapPath = bodyImagePath;
                        currentKey = bodyImagePath;
                    } else if (index == 2) {

                        analysisImagePath = Utils.captureView(analysisWebView, contentHeight);
                        currentKey = analysisImagePath;
                    } else if (index == 3) {

                        contentImagePath = Utils.captureView(contentLayout, contentLayout.getHeight());
                        currentKey = contentImagePath;
                    } else if (index == 4) {
                        answerImagePath = Utils.captureView(answerTableLayout, answerTableLayout.getHeight());
                        currentKey = answerImagePath;
                    } else if (index == 5) {
                        // lastUsageType 1 stacks the result table over the unanswered list when
                        // the table is visible, otherwise captures the list alone; other values
                        // capture only the table.
                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this,"lastUsageType",0)==1) {
                            if (answerTableLayout.getVisibility() == View.VISIBLE) {
                                currentParse = saveBitmapToFile(mergeBitmapsVertically(getViewBitmap(answerTableLayout),getViewBitmap(uncommitLayout),true));
                            } else {
                                currentParse = Utils.captureView(uncommitLayout, uncommitLayout.getHeight());
                            }
                        } else {
                            currentParse = Utils.captureView(answerTableLayout, answerTableLayout.getHeight());
                        }
                        currentKey = currentParse;

                    }

                    // An empty capture path is turned into an error so nothing is uploaded.
                    if (!TextUtils.isEmpty(currentKey)) {

                        e.onSuccess(currentKey);
                    } else {
                        e.onError(new Exception("error"));
                    }

                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String filePath) {

                        uploadCurrentFile();


                    }

                    @Override
                    public void onError(Throwable e) {

                        buttonFirst.setBackground(buildSmallButtonBackground());
                        buttonFirst.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        analysisButton.setBackground(buildSmallButtonBackground());
                        analysisButton.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonSecond.setBackground(buildSmallButtonBackground());
                        buttonSecond.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonThird.setBackground(buildSmallButtonBackground());
                        buttonThird.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonFifth.setBackground(buildSmallButtonBackground());
                        buttonFifth.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        hideLoading();
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Turns on the drawing cache with a white background, then has CommUtils.createBitmap render
     * the view.
     */
    private Bitmap getViewBitmap(View view) {
        // 打开图像缓存
        view.setDrawingCacheEnabled(true);
        // 设置画布质量
        view.setDrawingCacheQuality(1024 * 1024);
        // 设置画布背景色
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        // 保存画布为图像
        Bitmap bitmap = CommUtils.createBitmap(view);
        return bitmap;
    }

    /**
     * Stacks bitmap1 above bitmap2. isScale takes the wider width, otherwise the narrower; at most
     * one bitmap is rescaled, keeping its aspect. With 800x200 and 1000x300 and isScale, the first
     * becomes 1000x250 and the result is 1000x550. A null or recycled input returns null.
     */
    private Bitmap mergeBitmapsVertically(Bitmap bitmap1, Bitmap bitmap2, boolean isScale) {
        if (null == bitmap1 || bitmap1.isRecycled() || null == bitmap2 || bitmap2.isRecycled())
            return null;
        int destWidth = isScale ? (bitmap1.getWidth() > bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth()) : (bitmap1.getWidth() < bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth());
        // 按比例缩放
        if (bitmap1.getWidth() != destWidth) {
            int destHeight = (int) (1.0f * bitmap1.getHeight() / bitmap1.getWidth() * destWidth);
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, destWidth, destHeight, false);
        } else if (bitmap2.getWidth() != destWidth) {
            int destHeight = (int) (1.0f * bitmap2.getHeight() / bitmap2.getWidth() * destWidth);
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, destWidth, destHeight, false);
        }
        int destHeight = bitmap1.getHeight() + bitmap2.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        // The second bitmap is drawn starting at the first bitmap's height, at its own size, since
        // both widths now match.
        Rect rect3 = new Rect(0, bitmap1.getHeight(), destWidth, destHeight);
        canvas.drawBitmap(bitmap1, rect1, rect1, null);
        canvas.drawBitmap(bitmap2, rect2, rect3, null);
        return bitmap;
    }


    @Override
    public void onTabClick(TopMenuModel topMenuModel, int i) {

    }
    /**
     * Uploads the file at currentKey, named by its last path segment for the question or analysis
     * and by Utils.uriToFileName otherwise. The question and analysis then open the drawing screen
     * on the file with a zoom reset; the other indexes are announced through reportFileState(0).
     */
    private void uploadCurrentFile() {
        String userCustomFileName="";
        if(activeIndex!=1&&activeIndex!=2){
             userCustomFileName= Utils.uriToFileName("file://"+currentKey);
        }else{
            userCustomFileName=currentKey.substring(currentKey.lastIndexOf("/") + 1, currentKey.length());
        }

        Map<String, String> params = new HashMap<>();
        params.put("name", userCustomFileName);
        params.put("type", "1");
        String mKey="";
        if (currentKey.startsWith("file://")) {
            mKey = currentKey.substring(7);
        } else {
            mKey = currentKey;
        }

        UploadFileTask.uploadFile(new File(mKey), params).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Object o) {
                onUploadSuccess((String) o);
            }

            public void onUploadSuccess(String url) {
                highlightTab(TeachingSendOneQuestionActivity.this.currentPage);
                TeachingSendOneQuestionActivity.this.hideLoading();
                TeachingSendOneQuestionActivity.this.messageHandler.sendEmptyMessage(1);
                TeachingSendOneQuestionActivity.this.buttonPressed = false;
                if (TeachingSendOneQuestionActivity.this.activeIndex == 1 || TeachingSendOneQuestionActivity.this.activeIndex == 2) {
                    if(TextUtils.isEmpty(TeachingSendOneQuestionActivity.this.currentKey)){

                    }else{
                        SocketJsonUtils.sendZoom(3, "0", "0", "0");
                        ARouter.getInstance().build("/tools/TuyaActivity")
                                .withInt("from", 0)
                                .withBoolean("can_draw",true)
                               .withString("files","file://" + TeachingSendOneQuestionActivity.this.currentKey)
                                .withBoolean("post_file_name",true)
                                .withBoolean("post_file",true)
                                .navigation();
                    }
                } else {
                    TeachingSendOneQuestionActivity.this.reportFileState(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                TeachingSendOneQuestionActivity.this.buttonFirst.setBackground(TeachingSendOneQuestionActivity.this.buildSmallButtonBackground());
                TeachingSendOneQuestionActivity.this.buttonFirst.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                TeachingSendOneQuestionActivity.this.analysisButton.setBackground(TeachingSendOneQuestionActivity.this.buildSmallButtonBackground());
                TeachingSendOneQuestionActivity.this.analysisButton.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                TeachingSendOneQuestionActivity.this.buttonSecond.setBackground(TeachingSendOneQuestionActivity.this.buildSmallButtonBackground());
                TeachingSendOneQuestionActivity.this.buttonSecond.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                TeachingSendOneQuestionActivity.this.buttonThird.setBackground(TeachingSendOneQuestionActivity.this.buildSmallButtonBackground());
                TeachingSendOneQuestionActivity.this.buttonThird.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                TeachingSendOneQuestionActivity.this.buttonFifth.setBackground(TeachingSendOneQuestionActivity.this.buildSmallButtonBackground());
                TeachingSendOneQuestionActivity.this.buttonFifth.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                TeachingSendOneQuestionActivity.this.hideLoading();
                TeachingSendOneQuestionActivity.this.messageHandler.sendEmptyMessage(2);
                TeachingSendOneQuestionActivity.this.showToast("图片上传失败");
            }
        });
    }

    /**
     * Sets the state flag for activeIndex and toggles the float button and page bar, then sends
     * the file name from currentKey: indexes 3-5 send a name command with the state; 1 and 2 send
     * a move command with step "300" after a page control, or otherwise a name command, a zoom
     * reset and a move to 0. An empty name sends nothing.
     */
    private void reportFileState(int state) {


        try {

            switch (activeIndex) {
                case 1:
                    hasPendingBody = true;
                    floatButton.setVisibility(View.VISIBLE);
                    answerBar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hasPendingAnalysis = true;
                    floatButton.setVisibility(View.VISIBLE);
                    answerBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    isLoading = true;
                    answerBar.setVisibility(View.GONE);
                    break;
                case 4:
                    floatButton.setVisibility(View.GONE);
                    isSubmitted = true;
                    answerBar.setVisibility(View.GONE);
                    break;
                case 5:
                    floatButton.setVisibility(View.GONE);
                    isRateShown = true;
                    answerBar.setVisibility(View.GONE);
                    break;
            }

            String userCustomFileName= Utils.uriToFileName("file://"+currentKey);

            if (activeIndex == 3 || activeIndex == 4 || activeIndex == 5) {
                if(TextUtils.isEmpty(userCustomFileName)){

                }else{
                    // Only the part after the last "/" is sent; without a slash the whole name is
                    // kept.
                    String shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
                    SocketJsonUtils.sendNameCmdTypes(shortFileName, "" + state, "0");
                }

            } else {
                if(buttonPressed){

                    if(TextUtils.isEmpty(userCustomFileName)){

                    }else{
                        String shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
                        SocketJsonUtils.sendMoveCmd(shortFileName, "" + state, "300");
                        }
                }else{
                    if(TextUtils.isEmpty(userCustomFileName)){

                    }else{
                        String shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
                        SocketJsonUtils.sendNameCmdTypes(shortFileName, "" + state, "0");
                        SocketJsonUtils.sendZoom(0, "0", "0", "5");
                        SocketJsonUtils.sendMoveCmd(shortFileName, "0", "0");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The loading view is hidden whether or not sending succeeds.
            this.hideLoading();
        }
    }

    /**
     * Sends the current file name with state "1"; an empty or "null" name is still sent as "".
     * Exceptions, such as a null name, are only logged.
     */
    private void sendCurrentFileName() {
        String shortFileName = "";

        String userCustomFileName=Utils.uriToFileName("file://"+currentKey);
        try {
            shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(shortFileName) || shortFileName.equals("null")) {
                shortFileName = "";
            }
            SocketJsonUtils.sendNameCmdTypes(shortFileName, "" + 1, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {

        // Posts event 345 before anything is torn down.
        EventBus.getDefault().post(new EventBusBundle(345));

        if (questionWebView != null) {
            questionWebView.clearAndDestroy();
        }
        if (analysisWebView != null) {
            analysisWebView.clearAndDestroy();
        }
        this.hideLoading();
        // The name is sent once for these modules and once for every non-empty capture path; each
        // call sends the same currentKey.
        if (moduleId == 18 || moduleId == 17 || moduleId == 10 || moduleId == 11) {
            sendCurrentFileName();
        }


        if (!TextUtils.isEmpty(bodyImagePath)) {
            //发送文件名
            sendCurrentFileName();
        }

        if (!TextUtils.isEmpty(analysisImagePath)) {
            //发送文件名

            sendCurrentFileName();
        }
        if (!TextUtils.isEmpty(contentImagePath)) {
            //发送文件名
            sendCurrentFileName();
        }
        if (!TextUtils.isEmpty(answerImagePath)) {
            //发送文件名

            sendCurrentFileName();
        }
        if (moduleId == 9) {
            this.clearPendingState();
        }
        // cmd 4 goes out before super.onDestroy.
        PadBasicModel basicModel = new PadBasicModel();
        basicModel.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(basicModel);
        super.onDestroy();

        // With lastUsageType 1 the class helper screen state returns to idle.
        if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1) {
            ClassHelperUtils.getInstance().setScreenState(ClassHelperUtils.STATE_IDLE);
        }
        TeachingDaTiFragment.isSending = false;
        // Clears the shared question state and student checked flags so the next screen starts
        // clean.
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearQuestionTypes();
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAll();
        StudentOnLineUtils.getInstance().resetCheckedAndCorrected();
        if(questionList!=null){
            questionList.clear();
            questionList=null;
        }
        // Unregistering last keeps events and socket messages flowing until teardown is complete.
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle event) {
        // 320 unzips the named student file and refreshes the grid; 301 clears the menu highlight,
        // re-sends the file name and hides the page bar; 327 re-uploads the current HTML page
        // except in the image or PDF modules.
        switch (event.getCode()) {
            case 320:
                Bundle bundle = event.getBundle();
                String mFileName = bundle.getString("mFileName");
                Logger.log("mFileName:" + mFileName);
                this.unzipPicture(mFileName);
                break;
            case 301:
                if (topMenu != null) {
                    topMenu.clearHighlight();
                }
                if (TextUtils.isEmpty(currentKey)) {

                } else {
                    sendCurrentFileName();
                }
                //隐藏回答题按钮
                answerBar.setVisibility(View.INVISIBLE);
                break;
            case 327:
                if (moduleId == 18 || moduleId == 17 || moduleId == 10 || moduleId == 11) {

                } else {
                    buttonPressed = false;
                    uploadPageHtml(activeIndex);
                }
                break;
        }
    }

    /**
     * Finds the picture entry with this zip name (entry 0 when none matches), unzips it
     * synchronously into its own directory, stores the listed files, first path and count, then
     * refreshes the grid on the main thread.
     */
    private void unzipPicture(String mFileName) {
        Single.create((SingleOnSubscribe<String>) (singleEmitter) -> {
            try {
                int position = 0;
                for (int i = 0; i < pictureModels.size(); i++) {
                    if (pictureModels.get(i).getZipName().equals(mFileName)) {
                        position = i;
                        break;
                    }
                }
                String zipPath = pictureModels.get(position).getZipName();
                if (!TextUtils.isEmpty(zipPath)) {
                    if (FileHelper.getInstance().isExists(zipPath)) {
                        if (zipPath.contains(".zip")) {
                            String dirPath = null;
                            try {
                                // Same directory rule as unzipStudentPictures: unzip root plus the
                                // zip name without ".zip".
                                dirPath = FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.lastIndexOf(".zip")) + "/";//存放解压后的图片文件夹
                                pictureModels.get(position).setUnZipPath(dirPath);
                                ZipHelper.unzip(zipPath.trim(), dirPath.trim());
                                pictureModels.get(position).setPaths((ArrayList) ZipHelper.listFilePaths(dirPath));
                                pictureModels.get(position).setFirstPath(ZipHelper.listFilePaths(dirPath).get(0));
                                pictureModels.get(position).setSize(ZipHelper.listFilePaths(dirPath).size());
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    } else {
                        Logger.log("文件为空");
                    }
                }
                singleEmitter.onSuccess("success");
            } catch (Exception e) {
                singleEmitter.onError(e);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(String s) {
                refreshStudentGrid();

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void clearPendingState() {
    }

    /**
     * Pill-shaped white background: 100 dp corners and a 1 dp _62B4FB stroke.
     */
    private Drawable buildRoundButtonBackground() {
        int answeredBtnRadius = DisplayUtil.dpToPx(this, 100);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) answeredBtnRadius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Default outline style for projection buttons: 4 dp corners, white fill, 1 dp _62B4FB stroke.
     */
    private Drawable buildSmallButtonBackground() {
        int btnRadius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) btnRadius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Selected tab style: 16 dp corners with a _62B4FB stroke.
     */
    private Drawable buildCornerBlueBackground() {
        int radius = DisplayUtil.dpToPx(this, 16);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Unselected tab style: 16 dp corners with a _e5e5e5 stroke.
     */
    private Drawable buildCornerGreyBackground() {
        int radius = DisplayUtil.dpToPx(this, 16);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Selected projection button style: solid _62B4FB with matching stroke.
     */
    private Drawable buildSolidBlueBackground() {
        int radius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Rate band style for 90 and above.
     */
    private Drawable buildSolidGreenBackground() {
        int radius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._63DE78))
                .setStrokeColor(ContextCompat.getColor(this, R.color._63DE78))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Rate band style for 80 up to 90.
     */
    private Drawable buildSolidBlueAltBackground() {
        int radius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Rate band style for 60 up to 80.
     */
    private Drawable buildSolidYellowBackground() {
        int radius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._FECC75))
                .setStrokeColor(ContextCompat.getColor(this, R.color._FECC75))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Rate band style below 60.
     */
    private Drawable buildSolidRedBackground() {
        int radius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Outline style marking the current question in the switcher.
     */
    private Drawable buildOutlineButtonBackground() {
        int radius = DisplayUtil.dpToPx(this, 4);
        return new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F)).build();
    }

    /**
     * Row 0 is a header with its own layout; row i shows tableData[i - 1], so the count is size +
     * 1 and an empty list still shows the header.
     */
    private class TableAdapter extends BaseAdapter {

        private List<TableDataModel> tableData;

        public TableAdapter(List<TableDataModel> tableData) {
            // Keeps the given list itself, so rows changed later by recordStudentAnswer appear on
            // the next bind.
            this.tableData = tableData;
        }

        public void setTableData(List<TableDataModel> tableData) {
            this.tableData = tableData;
            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseViewHolder helper, int position) {
            // position 0 is the header row
            if (position > 0) {
                // Data rows alternate white and _F9F9F9, starting with white.
                if ((position - 1) % 2 == 0) {
                    helper.getRootView().setBackgroundColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._ffffff));
                } else {
                    helper.getRootView().setBackgroundColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._F9F9F9));
                }

                List<String> nameList = this.tableData.get(position - 1).getNames();

                // Names are joined with "、"; a null or empty list gives "".
                String names = nameList != null && !nameList.isEmpty() ? StringUtil.join(nameList, "、") : "";
                helper.setText2(R.id.tvTitle, this.tableData.get(position - 1).getTitle())
                        .setText2(R.id.tvNames, names)
                        .setText2(R.id.tvNumber, this.tableData.get(position - 1).getNumber())
                        .setText2(R.id.tvZhanbi, this.tableData.get(position - 1).getRate());


            }
        }


        @Override
        public int getItemType(int position) {
            return position == 0 ? R.layout.teach_item_table_answer_header :
                    R.layout.teach_item_table_answer;
        }

        @Override
        public boolean isItemClickEnabled() {
            return false;
        }

        @Override
        public int getItemCount() {
            return tableData.size() + 1;
        }
    }


    /**
     * Orders detail beans by their number value ("%" stripped, empty counts as -1).
     */
    public static class NumIndexComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Compares question numbers numerically with "%" removed and empty numbers as -1, so
            // "3" sorts before "12"; non-integer numbers make parseInt throw.
            return compareByNumber((CorrectionModel.DetailBean) o1, (CorrectionModel.DetailBean) o2);
        }

        public int compareByNumber(CorrectionModel.DetailBean one, CorrectionModel.DetailBean two) {
            String oneStr = TextUtils.isEmpty(one.getNumber()) ? "-1" : one.getNumber().replace("%", "");
            String twoStr = TextUtils.isEmpty(two.getNumber()) ? "-1" : two.getNumber().replace("%", "");

            return Integer.parseInt(oneStr) > Integer.parseInt(twoStr) ? 1 :
                    Integer.parseInt(oneStr) == Integer.parseInt(twoStr) ? 0 : -1;
        }
    }
}
