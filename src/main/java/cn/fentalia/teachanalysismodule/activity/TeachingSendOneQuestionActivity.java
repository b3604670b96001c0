package cn.fentalia.teachanalysismodule.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getLayoutId() {
        if (Build.VERSION.SDK_INT >= 21) {  //设置WebView截图支持
            WebView.enableSlowWholeDocumentDraw();
        }
        return R.layout.teach_send_one_question;
    }

    private TopMenuLayout topMenu;

    //左上角返回键
    private IconTextView iconTextView;
    //下发答题图标
    private IconTextView centerIconView;
    private RecyclerView rateTable;
    private RecyclerView numberTable;
    //单/多选统计图
    private ChartLayout chartLayout;
    private RecyclerView loadUnansweredStudents;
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
    private RelativeLayout upButton;
    private RelativeLayout compareLayout;
    private IconTextView answerIcon;
    private TextView titleText;
    private LinearLayout answerLayout2;
    private LinearLayout rateLayout;
    private LinearLayout contentLayout;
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
    private RecyclerView questionSwitchList;
    private RelativeLayout centerView;
    private Space spacer;
    private RelativeLayout bigLayout, answerLayout;
    private JsoupHtmlWebView questionWebView;
    private JsoupHtmlWebView analysisWebView;
    private RelativeLayout rootLayout;

    private int designWidth = 1920;
    private int designHeight = 2080;
    private TableAdapter rateAdapter;
    private TableAdapter numberAdapter;
    private TableAdapter uncommitAdapter;
    private List<ChartModel> chartModels = new ArrayList<>();

    private List<Integer> selectedIndexes = new ArrayList<>();

    private List<TableModel> tableModels = new ArrayList<>();

    private TouPingSeekBar scaleSeekBar, scrollSeekBar;
    private boolean isPreview = false;
    private String filePath;
    private String getType;
    private String analysisKey;

    private int currentPosition;

    private int defaultScale = 4;
    private int currentYOffset = 0;
    private RecyclerView optionList;
    private String answerKey = "";

    private List<String> answeredKids = new ArrayList<>();

    private QuestionTypeModel currentQuestion;

    private String scaleKey = "";
    private String optionLetters = "";
    private int answerCount = 0;

    private boolean pendingSync = false;
    private BaseAdapter baseAdapter;

    private boolean skipScaleEvent = false;

    private List<TableDataModel> optionRows = new ArrayList<>();
    private List<TableDataModel> statusRows = new ArrayList<>();

    private List<StudentDbModel> studentList;
    private List<StudentDbModel> studentItems;
    private List<Integer> indexList;
    private List<QuestionTypeModel> questionList;
    private List<CorrectionModel> correctionList;

    private int submitCount = 0;
    private int unansweredCount = 0;
    private String currentKid = "";
    private List<ZhuGuanPictureModel> pictureModels = null;
    private int pictureIndex = 0;
    private List<ZhuGuanPictureModel> imageModels = null;
    private int selectedIndex = -1;
    private String analysisText = "";
    private String lastBitmapPath = "";
    private int commitCount = 0;
    private List<AnswerDbModel> backupAnswers = new ArrayList<>();
    private boolean answeringMode = true;
    private String sessionName = String.valueOf(System.currentTimeMillis()).substring(10);
    private List<AnswerDbModel> answers;
    private boolean hasPendingBody = false;
    private boolean hasPendingAnalysis = false;
    private boolean isLoading = false;
    private boolean isSubmitted = false;
    private boolean isRateShown = false;
    private boolean isChartShown;
    private int activeIndex = -1;
    private String moduleName;
    private int currentPage = 0;
    private int moduleId;
    private int captureHeight = 0;
    private boolean buttonPressed = false;
    private int indentPx;
    private double percentValue;
    private double rightRate;
    private double wrongRate;
    private double averageValue;
    private String pageTag;
    private String currentKey;
    private File cacheFile;
    private String bodyImagePath, analysisImagePath;
    private String answerImagePath;
    private String cachedFileName3;
    private Drawable thumbDrawable;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    handleFirstMessage();
                    break;
                case 2:
                    handleSecondMessage();
                    break;
            }
        }
    };

    private QType questionKind;

    private enum QType {

        DANXUAN,

        DUOXUAN,

        PADUAN,

        ZHUGUAN
    }

    @Override
    public void initViews() {
        super.initViews();
        StudentOnLineUtils.getInstance().refresh();
        topMenu = (TopMenuLayout) findView(R.id.topMenuLayout);
        iconTextView = (IconTextView) findView(R.id.tab_topbar_back);
        centerIconView = (IconTextView) findView(R.id.tab_topbar_right);
        chartLayout = (ChartLayout) findView(R.id.chartView);
        answerLayout2 = (LinearLayout) findView(R.id.llTable);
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
        scaleKey = UserInfoUtils.getInstance().getLoginedAccount(this).getKid() + "touping_scale";
        defaultScale = SharePrefUtil.getInt(this, scaleKey, 4);
        OkSocketHelper.getInstance().addReceiver(this);

        thumbDrawable = createScaledDrawable(this,R.mipmap.common_huakuai,
                DisplayUtil.dpToPx(this, 68.0F),
                DisplayUtil.dpToPx(this, 80.0F));
        scrollSeekBar.setThumb(thumbDrawable);

        isPreview = getIntent().getBooleanExtra("isPreview", false);
        filePath = getIntent().getStringExtra("filePath");

        analysisKey = getIntent().getStringExtra("res_pri");
        answerIcon.setGravity(Gravity.TOP);

        EventBus.getDefault().a(this);
        enableWholeDocumentDraw();
        //加载intent传递过来的数据
        loadIntentData();
        currentPosition = DisplayUtil.getScreenSize(this)[0];

        initTopMenu();
        initTables();
        int screenWidth = (designWidth == 0 || designWidth < currentPosition) ? currentPosition : designWidth;

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);

        if (DisplayUtil.dpToPx(this, designWidth) < currentPosition) {
            RelativeLayout.LayoutParams rootParam =
                    new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, designWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
            questionWebView.setLayoutParams(rootParam);
            analysisWebView.setLayoutParams(rootParam);
        }
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(currentPosition, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerView.setLayoutParams(buttonParams);

        setupSeekBarListeners();
    }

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
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    public void loadIntentData() {
        currentQuestion = (QuestionTypeModel) IntentDataUtils.loadValue(this, "intent_question_key");
        moduleId = getIntent().getExtras().getInt("module_id", -1);
        fromActivity = getIntent().getExtras().getString("from_activity", "");
        lastMode = getIntent().getExtras().getInt("timu_id", 1);
        answerKey = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey();
        designWidth = DisplayUtil.pxToDp(this, designWidth);
        moduleName = Utils.getDateCode(moduleId);
        setupQuestionType();
    }

    //拖动条事件处理
    private void setupSeekBarListeners() {
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        if (currentQuestion.getType() == 1) {
            if (currentQuestion.getAnswer() != null && currentQuestion.getAnswer().replace(",", "").length() == 1) {
                questionKind = QType.DANXUAN;
                if (currentQuestion.getOptionNum() != 0) {
                    for (int i = 0; i < currentQuestion.getOptionNum(); i++) {
                        Logger.log("mModel:" + currentQuestion.getOptionNum());
                        optionLetters += CommonString.OPTION_LETTERS[i];
                    }
                }
            } else {
                questionKind = QType.DUOXUAN;
            }
            centerIconView.setText("下发答题");
        } else if (currentQuestion.getType() == 2) {
            questionKind = QType.PADUAN;
            currentQuestion.setOptionNum(2);
            centerIconView.setText("下发答题");
        } else {
            questionKind = QType.ZHUGUAN;
            centerIconView.setText("下发批改");
        }
        centerIconView.setVisibility(View.VISIBLE);
        centerIconView.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
    }

    @Override
    public void onSocketMessage(String command, String data) {
        super.onSocketMessage(command, data);
        switch (command) {
            case "61":
                CollectAnswerModel collect = Utils.getGson().fromJson(data, CollectAnswerModel.class);
                answerCount++;
                if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                    if (!answeredKids.contains(collect.getKid())) {
                        answeredKids.add(collect.getKid());
                        updateAnswerRecord(collect, 1);

                        for (int i = 0; i < chartModels.size(); i++) {
                            if (currentQuestion.getType() == 0 || currentQuestion.getType() == 2) {
                                String answer = collect.getAnswer().get(0).getOption();
                                //判断题答案统一为 true/false，无法识别的答案按答错计
                                if (questionKind == QType.PADUAN) {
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
                                if (answer.equals(chartModels.get(i).getLabel())) {
                                    chartModels.get(i).setValue(String.valueOf(Integer.parseInt(chartModels.get(i).getValue()) + 1));
                                    break;
                                }
                            } else {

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
                        refreshChart();
                    }
                } else {
                    if (!answeredKids.contains(collect.getKid())) {
                        answeredKids.add(collect.getKid());
                        updateAnswerRecord(collect, 4);

                        String answer = collect.getAnswer().get(0).getOption();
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
                recordStudentAnswer(collect);
                updateFinishButton();
                break;
            case "62":
                try {
                    JSONObject basicJson = new JSONObject(data);
                    int cmd = basicJson.optInt("Cmd");

                    if (cmd == 2) {
                        int maxScroll = (int) new JSONObject(data).getJSONObject("ZoomModel").getDouble("MaxValue");
                        currentYOffset = (int) new JSONObject(data).getJSONObject("ZoomModel").getDouble("CurrentY");
                        scrollSeekBar.setMax(maxScroll);
                        scrollSeekBar.setProgress(currentYOffset);
                        TouPingModel model2 = new TouPingModel();
                        model2.setY(currentYOffset);
                        PadBasicModel basicModel = new PadBasicModel();
                        basicModel.setCmd(3);
                        basicModel.setData(model2);
                        SocketJsonUtils.sendPadModelPlain(basicModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private String fromActivity;
    private int lastMode;
}
