/*
 * Drives a screen that shows a resource's questions in an HTML5 web view, sends chosen questions
 * to the connected PC over a socket, and projects selected questions onto the PC screen. Question
 * data is loaded off the main thread from a shared singleton or the local database. It is grouped
 * by bNumber, turned into a TiMuAnswerModel and pushed to the page in slices through data_append.
 * The page calls back through IJavaScriptCallBack to open a single question, send objective or
 * subjective questions, or show attachments. Socket replies and EventBus events then change the
 * locked mode, the projection state and the next screen.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TiMuAnswerModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TouPingSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle: initViews binds views, and initData registers for EventBus and socket messages and
 * reloads the page. The page's onLoadData starts loading the data, and onDestroy undoes the
 * registrations. The isLockedMode flag blocks back navigation and paging edits, and isProjecting
 * tracks whether the PC currently shows a projection.
 */
public class TeachingDatiqiMainContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resource key from the intent; used to query the analysis, resource and question tables and
     * passed on to later screens.
     */
    private String priKey;

    private String title;

    /**
     * Module id from the intent, -1 if absent; several branches pick behaviour by value (10, 11,
     * 14, 17, 18 and others).
     */
    private int moduleId;
    /**
     * Questions included in the most recent send, rebuilt on each sendQuestions call and handed to
     * the save step.
     */
    private List<QuestionTypeModel> selectedTypes;
    /**
     * All questions of the resource in display order; indices coming from the page are 1-based
     * positions in this list.
     */
    private List<QuestionTypeModel> questionTypes;//本地题目数据

    /**
     * Full model built by buildAnswerModelSingle; appendPageData sends slices of its list to the
     * page.
     */
    private TiMuAnswerModel answerModel = new TiMuAnswerModel();//网页展示用的题目数据

    // 题目答案webview
    private HTML5WebView webView;
    // 返回按钮
    private IconTextView backButton;
    // 投屏按钮
    private IconTextView projectButton;
    // 页面标题
    private TextView titleView;
    // 进度条
    private TouPingSeekBar scaleSeekBar;
    private TouPingSeekBar scrollSeekBar;
    //放大缩小图标
    private RelativeLayout bigScaleButton;
    private RelativeLayout smallScaleButton;
    // 投屏控制的布局
    private LinearLayout projectLayout;
    /**
     * Static, so it is shared by every instance; it stops a second tap from opening another
     * single-question screen while one is being prepared.
     */
    public static boolean isNavigating = false;
    /**
     * Projection zoom level kept in 0..10, starting at 4; it matches the scale seekbar and is sent
     * with cmd 2.
     */
    private int scale = 4;
    /**
     * Vertical projection offset, taken from the scroll seekbar or from the PC's zoom message.
     */
    private int scrollY = 0;
    /**
     * Per-question records of the latest matching analysis; used to copy each question's right
     * rate by uuid.
     */
    private List<QuestionDbModel> questionDbModels = null;
    //追加时使用，防止重复追加同一页数据
    private int lastPage = -1;
    //首个大题号为"0"时为"0"，否则为"1"
    private String numberMode;
    /**
     * When true, questions come from the singleton instead of the database, and every appended
     * slice locks the page.
     */
    private boolean isJp=false;
    /**
     * Numeric suffix used as the name of the last sent batch; appended to the course name when the
     * answer screen opens.
     */
    private String titleEnd = "";
    private float scaleFactor = 1f;
    private Drawable thumbDrawable;
    //投屏状态
    private boolean isProjecting = false;
    //是否加锁的模式
    private boolean isLockedMode = false;
    //pc模式：0显示投屏按钮，1隐藏投屏按钮
    private int pcMode;
    /**
     * cmd (2 or 3) of the last successful send; forwarded as a string to TeachingAnswerActivity.
     */
    private int submitCmd;
    /**
     * Set in onNewIntent when the task was moved to the front, so onDestroy moves it to the front
     * again.
     */
    private boolean shouldRestoreTask;

    @Override
    public int getLayoutId() {
        return R.layout.teach_datiqi_main_content;
    }

    /**
     * Binds the top bar, web view, both seekbars and zoom buttons; all four clickable views share
     * onClick.
     */
    @Override
    public void initViews() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        webView = findView(R.id.timu_webview);
        scaleSeekBar = findView(R.id.scale_seekbar);
        scrollSeekBar = findView(R.id.scroll_seekbar);
        projectButton = findView(R.id.normal_topbar_right2);
        projectLayout = findView(R.id.left_touping_layout);
        bigScaleButton = findView(R.id.rl_big);
        smallScaleButton = findView(R.id.rl_small);
        backButton.setOnClickListener(this);
        projectButton.setOnClickListener(this);
        smallScaleButton.setOnClickListener(this);
        bigScaleButton.setOnClickListener(this);
    }

    /**
     * Reads the intent extras, configures the projection button and wires the page; runs after
     * initViews because it uses the bound views.
     */
    @Override
    public void initData() {
        //绑定eventbus
        EventBus.getDefault().register(this);
        //注册socket消息监听
        OkSocketHelper.getInstance().addReceiver(this);
        //初始化scrollSeekBar上的图标
        thumbDrawable = createScaledDrawable(this, R.mipmap.common_huakuai, DisplayUtil.dpToPx(this, 68), DisplayUtil.dpToPx(this, 80));
        // The slider thumb is a 68x80 dp image converted to pixels for this screen.
        scrollSeekBar.setThumb(thumbDrawable);
        priKey = getIntent().getStringExtra("priKey");
        title = getIntent().getStringExtra("title");
        moduleId = getIntent().getIntExtra("module_id", -1);
        isLockedMode = getIntent().getBooleanExtra("isEnterdDaTi", false);
        //从intent获取isJP
        isJp=getIntent().getBooleanExtra("isJP",false);
        titleView.setText(title);
        // Device type 2 hides the projection button, and pcMode 1 then keeps the page from
        // receiving hide_all().
        if (ClassHelperUtils.getInstance().getDeviceType() == 2){
            pcMode = 1;
            projectButton.setVisibility(View.GONE);
        }else {
            projectButton.setVisibility(View.VISIBLE);
            projectButton.setText("投屏显示");
            projectButton.setVisibility(View.VISIBLE);
            projectButton.setTextColor(getResources().getColor(R.color._62B4FB));
            pcMode = 0;
        }

        // Passes whether this resource counts as subjective to the page before setupWebCallbacks
        // reloads it.
        webView.runJavascript("corrections_names(" + isSubjectiveQuestion() + ")");
        setupWebCallbacks();
        setSeekBarListeners();
    }

    /**
     * Decodes the resource, scales it to exactly width x height pixels with filtering, and wraps
     * it in a drawable. When the bitmap carries no density (0), the display metrics become the
     * target density so the drawable is sized for this screen.
     */
    public BitmapDrawable createScaledDrawable(Activity activity, int resId, int width,
                                               int height) {
        Bitmap source = BitmapFactory.decodeResource(activity.getResources(), resId);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        BitmapDrawable drawable = new BitmapDrawable(scaled);
        if (drawable.getBitmap().getDensity() == 0) {
            drawable
                    .setTargetDensity(activity.getResources()
                            .getDisplayMetrics());
        }
        return drawable;
    }

    /**
     * Each slider movement goes straight to the PC: scale changes as cmd 2 with setScale and
     * scroll changes as cmd 3 with setY. The values are also mirrored into scale and scrollY for
     * the zoom buttons.
     */
    private void setSeekBarListeners() {
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scale = progress;
                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setScale(progress);
                PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                padBasicModel.setCmd(2);
                padBasicModel.setData(touPingModel);
                SocketJsonUtils.sendPadModelPlain(padBasicModel);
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
                scrollY = progress;
                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setY(progress);
                PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                padBasicModel.setCmd(3);
                padBasicModel.setData(touPingModel);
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

    //停止投屏
    private void stopProjection() {
        PadBasicModel<TouPingModel> model = new PadBasicModel<>();
        model.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(model);
        isProjecting = false;
        projectButton.setText("投屏显示");
        scrollSeekBar.setProgress(0);
        // 4 matches the starting value of scale.
        scaleSeekBar.setProgress(4);
        projectLayout.setVisibility(View.GONE);
    }

    /**
     * Question entries of the batch being built; replaced on every sendQuestions call.
     */
    private List<NewPadToServerModel.QuestionsBean> questionsBeans;

    /**
     * 开始下发题目
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void sendQuestions(final int cmd, final int[] nums) {
        showProgress();
        Single.create(new SingleOnSubscribe<NewPadToServerModel>() {
            @Override
            public void subscribe(SingleEmitter<NewPadToServerModel> e) {
                try {
                    if (selectedTypes != null) {
                        selectedTypes.clear();
                    }
                    titleEnd = "";
                    selectedTypes = new ArrayList<>();
                    int titleNum;
                    NewPadToServerModel newPadToServerModel = new NewPadToServerModel();
                    newPadToServerModel.setCmd(cmd);
                    newPadToServerModel.setcType(1);

                    if (isSubjectiveQuestion()) {
                        newPadToServerModel.setIsSubjectiveScore(true);
                    } else {
                        newPadToServerModel.setIsSubjectiveScore(false);
                    }
                    // Batch names come from a counter in shared preferences, default 100. Example:
                    // a stored 999 names the batch "999" and stores 1000; the next read sees 1000
                    // > 999 and restarts at 100.
                    int temp = SharePrefUtil.getInt(TeachingDatiqiMainContentActivity.this, "titleNum", 100);
                    if (temp > 999) {
                        titleNum = 100;
                    } else {
                        titleNum = temp;
                    }
                    newPadToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                    newPadToServerModel.setName("" + titleNum);
                    titleEnd = "" + titleNum;
                    titleNum++;
                    SharePrefUtil.putInt2(TeachingDatiqiMainContentActivity.this, "titleNum", titleNum);
                    questionsBeans = new ArrayList<>();
                    if (questionsBeans == null) {
                        questionsBeans = new ArrayList<>();
                    } else if (!questionsBeans.isEmpty()) {
                        questionsBeans.clear();
                    }
                    for (int i = 0; i < nums.length; i++) {
                        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
                        // nums holds 1-based positions, so nums[i] - 1 indexes questionTypes;
                        // bNumber is parsed as a Chinese numeral and sNumber as a plain integer.
                        questionsBean.setBnum((int) Utils.parseChineseNumber(questionTypes.get(nums[i] - 1).getbNumber()));
                        questionsBean.setSnum(Integer.parseInt(questionTypes.get(nums[i] - 1).getsNumber()));
                        questionsBean.setUuid(questionTypes.get(nums[i] - 1).getUuid());
                        questionsBean.setAnswer(questionTypes.get(nums[i] - 1).getAnswer());
                        // Type mapping: type 1 with answer "A,B" drops commas to "AB", whose
                        // length 2 gives 1, while "A" gives 0; type 2 stays 2; any other type
                        // becomes 3.
                        if (questionTypes.get(nums[i] - 1).getType() == 1) {
                            if (questionTypes.get(nums[i] - 1).getAnswer().replace(",", "").length() > 1) {
                                questionsBean.setType(1);
                            } else {
                                questionsBean.setType(0);
                            }
                        } else if (questionTypes.get(nums[i] - 1).getType() == 2) {
                            questionsBean.setType(2);
                        } else {
                            questionsBean.setType(3);
                        }
                        questionsBeans.add(questionsBean);
                        selectedTypes.add(questionTypes.get(nums[i] - 1));
                    }
                    newPadToServerModel.setQuestions(questionsBeans);
                    e.onSuccess(newPadToServerModel);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<NewPadToServerModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewPadToServerModel newPadToServerModel) {
                        handleResult(newPadToServerModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideProgress();
                    }
                    // The save step runs first, and only its success sends the batch, so the batch
                    // is sent only after the selection is saved.
                    public void handleResult(NewPadToServerModel model) {
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsWithAnalysis(selectedTypes, priKey,
                                SelectModuleActivity.getCurrentPeriod() +
                                        "", SelectModuleActivity.getCurrentResource().getCourse_id() + ""
                                , questionTypes,false).subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(String s) {
                                PadBasicModel<NewPadToServerModel> padBasicModel = new PadBasicModel<>();
                                padBasicModel.setCmd(0);
                                padBasicModel.setData(model);
                                SocketJsonUtils.sendPadModel(padBasicModel, isSubjectiveQuestion());
                                // Stored so the answer screen launched on a cmd 98 reply knows
                                // which kind of batch was sent.
                                submitCmd = cmd;
                            }
                            @Override
                            public void onError(Throwable e) {
                                hideProgress();
                                ThrowableExtension.printStackTrace(e);
                                showToast("下发题目失败");
                            }
                        });
                    }

                });

    }

    /**
     * 将耗时操作拿到子线程中执行
     */
    private Single buildAnswerModelSingle() {
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> e) {
                try {

                    // For isJp, a copy of the singleton's list is used so later rate updates do
                    // not touch the singleton's list object.
                    if (isJp) {
                        questionTypes = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes());
                    } else {

                        questionTypes = AnalysisQueryManager.readQuestionTypes(priKey, moduleId);
                        // Finds the newest analysis for this resource with Reserve_2 "1" and
                        // Reserve_5 other than "9999", ordered by create time descending, so index
                        // 0 is the latest.
                        List<AnalysisDbModel> analysisDbModels = DbUtil.getAnalysisDbService().queryBuilder()
                                .where(AnalysisDbModelDao.Properties.Resource_uuid.eq(priKey), new WhereCondition[0])
                                .where(AnalysisDbModelDao.Properties.Reserve_2.eq("1"), new WhereCondition[0])
                                .where(AnalysisDbModelDao.Properties.Reserve_5.notEq("9999"), new WhereCondition[0])
                                .orderDesc(AnalysisDbModelDao.Properties.Create_time)
                                .build().list();
                        if (analysisDbModels != null && analysisDbModels.size() > 0) {
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(analysisDbModels.get(0).getPrikey());
                            // 查询做题信息
                            questionDbModels = DbUtil.getQuestionDbService().queryBuilder()
                                    .where(QuestionDbModelDao.Properties.Prikey.eq(analysisDbModels.get(0).getPrikey()), new WhereCondition[0]).build().list();
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(analysisDbModels.get(0).getPrikey());
                            // Reserve_4 holds a path to a JSON file of CorrectionModel entries.
                            // They are stored in shared preferences under the analysis prikey, and
                            // onDestroy removes that entry again.
                            if (!TextUtils.isEmpty(analysisDbModels.get(0).getReserve_4())) {
                                FileInputStream inputStream = new FileInputStream(new File(analysisDbModels.get(0).getReserve_4()));
                                JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                                List<CorrectionModel> correctionModels = CommUtils.getGson().fromJson(jsonReader, new TypeToken<List<CorrectionModel>>() {
                                }.getType());
                                SharePrefUtil.putObject(TeachingDatiqiMainContentActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), correctionModels);
                            }
                        } else {

                            // Without a saved analysis, a fresh key is composed from the resource
                            // key, current period, module id, today's date and course id.
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(priKey + SelectModuleActivity.getCurrentPeriod()
                                    + moduleId + Utils.getTodayDate() + SelectModuleActivity.getCurrentResource().getCourse_id());

                        }
                    }

                    List<List<QuestionTypeModel>> modelLists = getGroupedQuestions();
                    if (modelLists == null) e.onError(new Throwable());
                    e.onSuccess(modelLists);
                } catch (Exception error) {
                    e.onError(error);
                }
            }
        }).map(new Function<List<List<QuestionTypeModel>>, TiMuAnswerModel>() {
            @Override
            public TiMuAnswerModel apply(List<List<QuestionTypeModel>> lists) {
                TiMuAnswerModel model = new TiMuAnswerModel();
                List<TiMuAnswerModel.ListBean> listBeans = new ArrayList<>();
                List<TiMuAnswerModel.AllListBean> all_list = new ArrayList<>();
                JsonObject item_id_all = new JsonObject();
                int FileId = 1;
                for (int i = 0; i < lists.size(); i++) {//i 遍历题型分组，j 遍历组内题目
                    JsonArray jsonItem_id_all = new JsonArray();
                    for (int j = 0; j < lists.get(i).size(); j++) {
                        jsonItem_id_all.add(FileId);
                        TiMuAnswerModel.ListBean listBean = new TiMuAnswerModel.ListBean();
                        TiMuAnswerModel.AllListBean allListBean = new TiMuAnswerModel.AllListBean();
                        // bNumber "0" maps directly to 0, and any other value is parsed as a
                        // Chinese numeral.
                        if (lists.get(i).get(j).getbNumber().equals("0")) {
                            listBean.setBNumber(0);
                        } else {
                            listBean.setBNumber((int) Utils.parseChineseNumber(lists.get(i).get(j).getbNumber()));
                        }
                        allListBean.setId(FileId);
                        allListBean.setType_id(lists.get(i).get(j).getType());
                        allListBean.setbNumber(listBean.getBNumber());
                        listBean.setType_id(lists.get(i).get(j).getType());
                        listBean.setType_name(lists.get(i).get(j).getbTitle());
                        listBean.setId(FileId);
                        FileId++;
                        listBean.setNumber(Integer.parseInt(lists.get(i).get(j).getsNumber()));
                        listBean.setAccuracy(lists.get(i).get(j).getRate());
                        listBean.setStatus(0);
                        // The title is the body up to the answer marker when the marker is
                        // present, otherwise the whole body.
                        if (lists.get(i).get(j).getBody().contains("【答案】")) {
                            listBean.setTitle(lists.get(i).get(j).getBody().substring(0, lists.get(i).get(j).getBody().indexOf("【答案】")));
                        } else {
                            listBean.setTitle(lists.get(i).get(j).getBody());
                        }
                        // For modules 17, 10 and 11, a non-empty body is replaced by a fixed image
                        // name as the title.
                        if (!TextUtils.isEmpty(lists.get(i).get(j).getBody())) {
                            if (moduleId == 17) {
                                // 固定图片
                                listBean.setTitle("1@2x.png");
                            } else if (moduleId == 10 || moduleId == 11) {
                                // 固定图片
                                listBean.setTitle("2@2x.png");
                            }
                        }
                        listBeans.add(listBean);
                        all_list.add(allListBean);
                    }
                    item_id_all.add(i + 1 + "", jsonItem_id_all);

                }

                model.setAll_list(all_list);
                model.setList(listBeans);
                model.setItem_id_all(item_id_all);
                return model;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置与web交互的回调
     */
    private void setupWebCallbacks() {
        isNavigating = false;
        webView.reload();
        webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onLoadData(String count) {
                //结果
                Logger.log("count" + count);
                // pcMode 0 means the projection button is visible.
                if (pcMode == 0){
                    webView.runJavascript("hide_all()");
                }
                loadAnswerModel(count);
            }

            @Override
            public void onPageAndCount(String page, String pageSize) {
                //分页数
                Logger.log("page:" + page + "   " + pageSize);
                // Converts a 1-based page into list bounds. Example: page 2 with size 10 gives
                // start "11" and end "21", which appendPageData turns into subList(11, 21).
                appendPageData(
                        ((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize) + 1) + "",
                        (Integer.parseInt(page) * Integer.parseInt(pageSize) + 1) + "");
            }

            // Any running projection is stopped before the single-question screen opens; index is
            // the 1-based question position.
            @Override
            public void onImagePair(String tag, String index) {
                if (isProjecting) {
                    stopProjection();
                }
                if (!isNavigating) {
                    isNavigating = true;
                    openSingleQuestion(index);
                }
                //单个题目
            }

            @Override
            public void onSizes(int[] nums) {
                //下发客观题
                Logger.log("客观题号:" + nums);
                if(isSocketConnected()){
                    // Batches above 100 questions are refused, and sending also needs both the PC
                    // socket and the base station; cmd 2 marks objective batches.
                    if (nums.length > 100) {
                        //"单次最多下发100道客观题!"
                        showToast("单次最多下发100道客观题!");
                    } else {
                        if(ClassHelperUtils.getInstance().isBaseStationConnected()) {
                            sendQuestions(2,nums);
                        }  else {
                            //"基站已断开,请连接后下发题目!"
                            showToast("基站已断开,请连接后下发题目!");
                        }
                    }
                } else {
                    //未连接PC
                    showToast(getString(R.string.not_connect_pc_tips));
                }
            }

            @Override
            public void onImageSizes(int[] nums) {
                Logger.log("主观题号:" + nums);
                if(isSocketConnected()){
                    if (nums.length > 100) {
                        //"单次最多下发100道主观题!"
                        showToast("单次最多下发100道主观题!");
                    } else {
                        if(ClassHelperUtils.getInstance().isBaseStationConnected()) {
                            // Same checks as onSizes, but sends with cmd 3.
                            sendQuestions(3,nums);
                        }  else {
                            //"基站已断开,请连接后下发题目!"
                            showToast("基站已断开,请连接后下发题目!");
                        }
                    }
                } else {
                    //未连接PC
                    showToast(getString(R.string.not_connect_pc_tips));
                }
            }

            @Override
            public void onAnalysisClick() {

                // Only modules 10, 11, 17 and 18 show attachments, and only from the first stored
                // question's body. A body containing ".pdf" opens the PDF preview; otherwise the
                // body is split on commas into image paths for the picture screen.
                if (moduleId == 11 || moduleId == 10 || moduleId == 17 || moduleId == 18) {
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().isEmpty()) {
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getBody().contains(".pdf")) {
                            ARouter.getInstance().build("/down/PreviewPdfActivity").withString("pdf_path", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getBody()).withString("pdf_name", "题目详情").navigation();
                        } else {
                            String[] stringArray = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getBody().split(",");
                            if (stringArray != null && stringArray.length > 0) {
                                ArrayList<String> pthArray = new ArrayList<String>(Arrays.asList(stringArray));
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("images", pthArray);
                                launch(createIntent(TeachingStudentAnswerPictureActivity.class).putExtra("kid", "")
                                        .putExtra("name", "题目图片").putExtra("list", bundle));
                                hideProgress();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Loads the question list for priKey on an io thread and picks entry index - 1. It copies the
     * raw right rate from questionDbModels by uuid and saves the chosen question under
     * "intent_question_key". On the main thread it stores a copy of the list in the singleton and
     * routes to the single-question screen. isNavigating is cleared on both success and error.
     */
    private void openSingleQuestion(final String index) {
        showProgress();
        Single.create(new SingleOnSubscribe<List<QuestionTypeModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<QuestionTypeModel>> e) {
                try {
                    List<QuestionTypeModel> questionTypes = AnalysisQueryManager.loadQuestionTypes(priKey);
                    QuestionTypeModel model = questionTypes.get(Integer.parseInt(index) - 1);
                    if (questionDbModels != null && !questionDbModels.isEmpty()) {
                        for (QuestionDbModel questionDbModel : questionDbModels) {
                            if (model.getUuid().equals(questionDbModel.getUuid())) {
                                model.setRate(questionDbModel.getRight_rate());
                                break;
                            }
                        }
                        // Unlike getGroupedQuestions, this copies right_rate without stripping
                        // "%".
                        for (int i = 0; i < questionTypes.size(); i++) {
                            for (QuestionDbModel questionDbModel : questionDbModels) {
                                if (questionTypes.get(i).getUuid().equals(questionDbModel.getUuid())) {
                                    questionTypes.get(i).setRate(questionDbModel.getRight_rate());
                                }
                            }
                        }
                    }
                    IntentDataUtils.saveValue(TeachingDatiqiMainContentActivity.this, model, "intent_question_key");
                    e.onSuccess(questionTypes);
                } catch (Exception error) {
                    e.onError(error);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<QuestionTypeModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<QuestionTypeModel> questionTypes) {
                        handleResult(questionTypes);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        hideProgress();
                        isNavigating = false;
                    }
                    public void handleResult(List<QuestionTypeModel> questionTypes){
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(new ArrayList<>(questionTypes));
                        hideProgress();
                        ARouter.getInstance().build("/teach/TeachingSendOneQuestionActivity")
                                .withString("res_pri", priKey)
                                .withInt("pdf_name", Integer.parseInt(index))
                                .withInt("module_id", moduleId)
                                .navigation();
                        isNavigating = false;
                    }
                });
    }

    /**
     * 获取答案模型
     */
    private void loadAnswerModel(String count) {
        buildAnswerModelSingle().subscribe(new SingleObserver<TiMuAnswerModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(TiMuAnswerModel model) {
                handleResult(model);
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                showToast(e.getMessage());
            }

            public void handleResult(TiMuAnswerModel model) {
                answerModel = model;
                lastPage = -1;
                appendPageData("0", (Integer.parseInt(count) + 1) + "");
            }
        });
    }

    /**
     * 是否是主观题
     */
    private boolean isSubjectiveQuestion() {
        if (moduleId == 14) {
            ResourceModel res = DbUtil.getResourceService().queryBuilder()
                    .where(ResourceModelDao.Properties.PriKey.eq(priKey), new WhereCondition[0]).unique();
            // exam_type 为 1 或 reserve_5 为 "1" 时按主观题处理
            return res.getExam_type() != null && res.getExam_type() == 1 ? true : TextUtils.isEmpty(res.getReserve_5()) ? false : res.getReserve_5().equals("1");
        } else {
            return moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18;
        }
    }

    //分页追加数据
    private void appendPageData(final String start, final String end) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Integer.parseInt(start) < answerModel.getList().size() && Integer.parseInt(start) > lastPage) {
                        lastPage = Integer.parseInt(start);
                        TiMuAnswerModel temp = new TiMuAnswerModel();
                        if (Integer.parseInt(end) > answerModel.getList().size()) {
                            temp.setList(answerModel.getList().subList(Integer.parseInt(start), answerModel.getList().size()));
                        } else {
                            temp.setList(answerModel.getList().subList(Integer.parseInt(start), Integer.parseInt(end)));
                        }
                        //模块17、18传1，其余传0
                        int moduleType = 0;
                        if ((moduleId == 17 || moduleId == 18)) {
                            moduleType = 1;
                        }
                        temp.setItem_id_all(answerModel.getItem_id_all());
                        temp.setAll_list(answerModel.getAll_list());
                        StringBuffer res = new StringBuffer(new Gson().toJson(temp));
                        StringBuffer jsCommand = new StringBuffer();
                        // Arguments to data_append: the slice JSON, 1 when numberMode is "0" (else
                        // 0), "0" for subjective (else "1"), and 1 for modules 17 and 18 (else 0).
                        jsCommand.append("data_append(")
                                .append(res).append(",")
                                .append(numberMode.equals("0") ? 1 : 0).append(",")
                                .append(isSubjectiveQuestion() ? "0" : "1").append(",")
                                .append(moduleType).append(")");
                        webView.runJavascript(jsCommand.toString());
                        // isJp forces locked mode, so every appended slice is disabled on the
                        // page.
                        if(isJp){isLockedMode = true;}
                        if (isLockedMode) {
                            webView.runJavascript("disabled_all()");
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Returns the questions grouped by bNumber, or null when questionTypes is null or empty. While
     * scanning it also copies each question's right rate by uuid with "%" removed, so "85%"
     * becomes "85". numberMode is taken from the first question before deduplication. Groups are
     * ordered by the numeric value of their bNumber, and each group keeps the original question
     * order. An exception is only printed, and whatever res holds at that point is returned.
     */
    public List<List<QuestionTypeModel>> getGroupedQuestions() {
        List<List<QuestionTypeModel>> res = null;
        List<String> data;
        try {
            if (null == questionTypes || questionTypes.size() <= 0) {
                return null;
            }
            data = new ArrayList<>();
            for (int i = 0; i < questionTypes.size(); i++) {
                data.add(questionTypes.get(i).getbNumber());
                if (questionDbModels != null && questionDbModels.size() > 0) {
                    for (int j = 0; j < questionDbModels.size(); j++) {
                        if (questionTypes.get(i).getUuid().equals(questionDbModels.get(j).getUuid())) {
                            questionTypes.get(i).setRate(
                                    questionDbModels.get(j).getRight_rate().isEmpty() ? "" : questionDbModels.get(j).getRight_rate().replace("%", ""));
                        }
                    }
                }
            }
            if (data.get(0).equals("0")) {
                numberMode = "0";
            } else {
                numberMode = "1";
            }
            // Changes data in place, keeping the first occurrence of each bNumber.
            removeDuplicates(data);
            if (data.size() > 0 && !data.get(0).equals("") && data.get(0) != null) {
                Collections.sort(data, new IndexComparator());
            }
            res = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                List<QuestionTypeModel> temp = new ArrayList<>();
                for (int j = 0; j < questionTypes.size(); j++) {
                    if (questionTypes.get(j).getbNumber().equals(data.get(i))) {
                        temp.add(questionTypes.get(j));
                    }
                }
                res.add(temp);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return res;
    }

    /**
     * Keeps the first occurrence of each value in insertion order by passing through a
     * LinkedHashSet, rewrites the given list in place, and returns that same list.
     */
    public static List<String> removeDuplicates(List<String> list) {
        Set<String> set = new LinkedHashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Orders strings by the value Utils.parseChineseNumber gives them: 1 when the first is larger,
     * otherwise -1.
     */
    public static class IndexComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByNumber((String) o1, (String) o2);
        }

        public int compareByNumber(String index1, String index2) {
            return Utils.parseChineseNumber(index1) > Utils.parseChineseNumber(index2) ? 1 : -1;
        }
    }

    /**
     * When the activity is reused and is not the root of its task, the whole task is brought to
     * the front on API 19+. shouldRestoreTask is set so onDestroy repeats the move.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            if ((android.os.Build.VERSION.SDK_INT >= 19) && !isTaskRoot()) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), 2);
                shouldRestoreTask = true;
            }
        }
    }

    /**
     * Handles the back button, the zoom buttons and the projection toggle. The zoom buttons step
     * scale by 1 inside 0..10, send cmd 2 and sync the seekbar. If the send throws, scale is
     * stepped back.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            if (!isLockedMode) {
                this.onBackPressed();
            } else {
                // In locked mode, back brings the existing answer screen forward instead of
                // leaving.
                launch(createIntent(TeachingAnswerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        } else if (id == R.id.rl_big) {
            // Upper bound of the zoom range; the small button stops at 0.
            if (scale >= 10) {
                //"已经是最大了"
                showToast("已经是最大了");
            } else {
                scale++;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(scale);
                    PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                    padBasicModel.setCmd(2);
                    padBasicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(padBasicModel);
                    scaleSeekBar.setProgress(scale);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    scale--;
                    scaleSeekBar.setProgress(scale);
                }
            }
        } else if (id == R.id.rl_small) {
            if (scale <= 0) {
                //已经是最小了
                showToast("已经是最小了");
            } else {
                scale--;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(scale);
                    PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                    padBasicModel.setCmd(2);
                    padBasicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(padBasicModel);
                    scaleSeekBar.setProgress(scale);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    scale++;
                    scaleSeekBar.setProgress(scale);
                }
            }
        } else if (id == R.id.normal_topbar_right2) {
           if(!isSocketConnected()){
               showToast(getString(R.string.not_connect_pc_tips));
           }else {
               if (!isProjecting) {
                   //开启投屏
                   if (ClassHelperUtils.getInstance().isRunning()){
                       ClassHelperUtils.getInstance().showRunningTips();
                   }else {
                       // Asks the page for the selected question numbers. The reply is a JSON
                       // array string such as "[1,3]", which becomes ["1","3"] after the brackets
                       // are stripped and the string is split. An empty "[]" becomes [""] and
                       // shows a toast.
                       webView.evaluateJavascript("javascript:getSelectQuestions()", new ValueCallback<String>() {
                           @Override
                           public void onReceiveValue(String value) {
                               //js返回结果,返回选中的结果
                               handleResult(value);
                           }

                           public void handleResult(String value) {
                               Logger.log("jsreturn:" + value);
                               String[] questions = value.replace("[", "").replace("]", "").split(",");
                               Logger.log(questions.toString());
                               if ((questions.length == 1 && TextUtils.isEmpty(questions[0])) || (questions.length == 0)) {
                                   //未选中任何题目
                                   showToast("未选中任何题目");
                               } else {
                                   try {
                                       List<QuestionTypeModel> result = new ArrayList<>();
                                       for (int i = 0; i < questions.length; i++) {
                                           // Page numbers are 1-based positions in questionTypes.
                                           QuestionTypeModel model = questionTypes.get(Integer.parseInt(questions[i]) - 1);
                                           if (model != null) {
                                               result.add(model);
                                           }
                                       }
                                       //投屏下发数据
                                       String fileName = "TPJSon" + System.currentTimeMillis();
                                       String path = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/";
                                       Logger.log("fileName:" + fileName);
                                       Logger.log("path:" + path);
                                       writeTextFile(CommUtils.getGson().toJson(result), path, fileName);
                                       uploadProjectionImage(fileName, path + fileName);
                                   } catch (Exception ex) {
                                       ThrowableExtension.printStackTrace(ex);
                                   }
                               }
                           }
                       });
                   }
               } else {
                   //关闭投屏
                   stopProjection();
               }
           }
        }
    }

    /**
     * Uploads the file with name and type "1". On success it sends cmd 5 carrying the returned url
     * and a scale of 4, shows the projection controls, flips the button to its close label, and
     * deletes the local file. On failure it shows a toast and changes no projection state.
     */
    private void uploadProjectionImage(final String name, final String path) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("type", "1");
        UploadFileTask.uploadFile(new File(path), params).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String s) {
                handleResult(s);
            }
            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                hideProgress();
                showToast("图片上传失败");
            }
            public void handleResult(String url){
                TouPingModel model = new TouPingModel();
                model.setFileName(url);
                model.setScale(4f);
                PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                padBasicModel.setCmd(5);
                padBasicModel.setData(model);
                SocketJsonUtils.sendPadModelPlain(padBasicModel);
                isProjecting = true;
                projectLayout.setVisibility(View.VISIBLE);
                projectButton.setText("关闭投屏");
                FileHelper.getInstance().deleteFile(path);
            }
        });
    }

    /**
     * Creates the directory (one level only) and the file if they are missing, then writes content
     * with the platform default charset, replacing any earlier contents.
     */
    private void writeTextFile(String content, String path, String name) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(path, name);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);
        byte[] tempArray = content.getBytes();
        fos.write(tempArray);
        fos.flush();
        fos.close();
    }

    /**
     * Runs on the main thread. Code 344 only locks the screen. Code 345 unlocks it, sends a stop
     * to the PC even when nothing is projected, and reloads the page with fresh callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        if (eventBusBundle.getCode() == 344) {
            //进入做题器的模式
            isLockedMode = true;
        } else if (eventBusBundle.getCode() == 345) {
            //退出做题器的模式
            isLockedMode = false;
            stopProjection();
            setupWebCallbacks();
        }
    }

    /**
     * Unregisters from EventBus, stops an active projection, and removes the corrections stored
     * under the current analysis prikey. The socket receiver is removed before super.onDestroy.
     * Afterwards the task is moved to the front again if onNewIntent moved it.
     */
    @Override
    protected void onDestroy() {
        //解除注册eventbus
        EventBus.getDefault().unregister(this);
        if (isProjecting) {
            stopProjection();
        }
        SharePrefUtil.remove2(TeachingDatiqiMainContentActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
        //注销socket消息监听
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (!isTaskRoot() && shouldRestoreTask) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), 2);
            }
        }
    }

    /**
     * The system back key is ignored while locked.
     */
    @Override
    public void onBackPressed() {
        if (!isLockedMode) {
            super.onBackPressed();
        }
    }

    /**
     * Every socket message first hides the progress dialog. On action "61", cmd 99 shows the error
     * text. cmd 98 means the batch was accepted: it disables the page and opens the answer screen
     * with the course name plus titleEnd and the last submitCmd. On action "62", Cmd 2 carries the
     * PC's zoom limits.
     */
    @Override
    public void onMessage(String action, String msg) {
        hideProgress();
        switch (action) {
            case "61":
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int cmd = jsonObject.optInt("cmd");
                    String err = jsonObject.optString("error");
                    if (cmd == 99) {
                        showToast(err);
                    } else if (cmd == 98) {
                        //下发题目成功
                        webView.runJavascript("disabled_all()");
                        hideProgress();
                        launch(createIntent(TeachingAnswerActivity.class)
                                .putExtra("pri_key", priKey)
                                .putExtra("title", title)
                                .putExtra("title_end", SelectModuleActivity.getCurrentResource().getCourse_name() + titleEnd)
                                .putExtra("module_id", moduleId)
                                .putExtra("cmd", submitCmd + "")
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case "62":
                //接收缩放信息
                try {
                    int cmd = new JSONObject(msg).optInt("Cmd");
                    if (cmd == 2) {
                        // MaxValue and CurrentY arrive as doubles and are truncated, so 12.7
                        // becomes 12. The scroll seekbar adopts them, and the position is echoed
                        // back as cmd 3.
                        int maxY = (int) new JSONObject(msg).getJSONObject("ZoomModel").getDouble("MaxValue");
                        scrollY = (int) new JSONObject(msg).getJSONObject("ZoomModel").getDouble("CurrentY");
                        scrollSeekBar.setMax(maxY);
                        scrollSeekBar.setProgress(scrollY);
                        TouPingModel touPingModel = new TouPingModel();
                        touPingModel.setY(scrollY);
                        PadBasicModel<TouPingModel> padBasicModel = new PadBasicModel<>();
                        padBasicModel.setCmd(3);
                        padBasicModel.setData(touPingModel);
                        SocketJsonUtils.sendPadModelPlain(padBasicModel);
                    }
                }catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
                break;
            default:
                break;
        }
    }
}
