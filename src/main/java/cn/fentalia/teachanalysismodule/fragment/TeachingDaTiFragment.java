/*
 * Shows a resource's questions in a web page, sends chosen objective or subjective questions to
 * student answer devices over a socket, and projects chosen questions onto a shared screen with
 * adjustable zoom and vertical position. When the page reports its question count, the question
 * list is loaded (from the shared store in JP mode, otherwise from the local database with the
 * newest saved analysis), grouped by big number, turned into an answer model, and appended to the
 * page in slices. A send runs a background Single that builds the payload, then a save step, then
 * a cmd 0 socket message. The socket's replies reach onMessage, which closes the waiting dialog
 * and reports the outcome over EventBus. Projection state lives in isProjecting, scale and
 * scrollY, and each projection change goes out as a small message tagged with a cmd number.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.content.Intent;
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
import cn.fentalia.teachanalysismodule.activity.TeachingDatiqiMainContentActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingStudentAnswerPictureActivity;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;

import com.alibaba.android.arouter.launcher.ARouter;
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

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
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
import fentalia.commonmodule.event_bus.EventBusCode;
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
 * Registers with EventBus and with the socket helper in initViews and unregisters from both in
 * onDestroyView, so those calls must stay paired. It handles its own button clicks through
 * onClick.
 */
public class TeachingDaTiFragment extends BaseFragment implements View.OnClickListener {


    private IconTextView backView;
    private TextView titleView;
    private HTML5WebView webView;
    private TouPingSeekBar scaleSeekBar;

    private int moduleId;
    private String priKey;
    private String title;
    /**
     * Static, so it is shared by every instance of this fragment. It is set when a single-question
     * send starts, cleared when that send succeeds or fails, and reset in initWebView, so a second
     * tap while one send is pending is ignored.
     */
    public static boolean isSending = false;
    private IconTextView projectButton;

    /**
     * Question list for the resource, filled by loadAnswerModel. Ids coming from the web page are
     * 1-based positions in this list, so each lookup uses id - 1.
     */
    private List<QuestionTypeModel> questionTypes;

    /**
     * True while an answering session is active: the page's inputs are then disabled after each
     * append, and Back posts an event instead of finishing the activity. It comes from the
     * arguments, is set by event 344, forced true in JP mode and cleared by event 345.
     */
    private boolean enteredDaTi;

    /**
     * Full answer model built by loadAnswerModel. appendAnswerData sends the page only slices of
     * its list, together with the complete id map and the flat list.
     */
    private TiMuAnswerModel answerModel = new TiMuAnswerModel();
    /**
     * Holds "0" when the first question's big number is "0", otherwise "1". It is set by
     * groupQuestionsByNumber and read in appendAnswerData, so a grouping must run before the first
     * append.
     */
    private String numberMode;
    /**
     * Projection zoom level, kept within 0..10 by the zoom buttons. It defaults to 4 and is
     * persisted per account under scaleKey.
     */
    private int scale = 4;
    private TouPingSeekBar scrollSeekBar;
    /**
     * Vertical projection position last sent with cmd 3, updated from the scroll bar or from the
     * screen's zoom reply.
     */
    private int scrollY = 0;
    private boolean isJpMode = false;
    /**
     * Preference key made of the logged-in account's kid plus a fixed suffix, so each account
     * keeps its own zoom level.
     */
    private String scaleKey = "";
    private LinearLayout leftTouPingLayout;
    private RelativeLayout smallScaleLayout;
    private RelativeLayout bigScaleLayout;
    /**
     * Rebuilt for every send. Each entry is the wire form of one chosen question.
     */
    private List<NewPadToServerModel.QuestionsBean> questionsBeans;
    /**
     * Sequence number of the last send as text. onMessage appends it to the course name in the
     * bundle it posts.
     */
    private String titleSuffix = "";
    /**
     * Source questions chosen for the last send, in the order of the ids. They are handed to the
     * save step and attached to the payload.
     */
    private List<QuestionTypeModel> selectedQuestions;
    private float scaleFactor = 1.0f;
    /**
     * When true, the next scale seek bar change is swallowed and the flag cleared, so a change
     * made by code does not send a cmd 2 again.
     */
    private boolean ignoreProgressChange = false;
    /**
     * Set to 1 on device type 2 and 0 otherwise. With 0 the page is told to hide all answers when
     * it loads.
     */
    private int screenType;
    /**
     * The cmd (2 or 3) of the last send that reached the socket. It is reported as "cmd" in the
     * bundle posted after the send is confirmed.
     */
    private int lastCmd;
    private Drawable thumbDrawable;
    /**
     * Question rows of the newest saved analysis for this resource and class. Right rates are
     * copied from them by uuid, and the field stays null until a matching record is found.
     */
    private List<QuestionDbModel> questionDbModels = null;
    /**
     * Start index of the last slice appended to the page. A new slice is appended only if it
     * starts beyond this, which drops repeated or older page requests, and showAnswers resets it
     * to -1 for each freshly loaded model.
     */
    private int lastIndex = -1;
    private boolean isProjecting = false;
    /**
     * Title returned by the cloud-room save. It is added to the posted bundle only while a cloud
     * room is joined.
     */
    private String analysisTitle = "";

    @Override
    public int getLayoutId() {
        return R.layout.teach_datiqi_main_content;
    }

    /**
     * Argument keys written here must match the ones initViews reads, including "isEnterdDaTi" and
     * "isJP"; the defaults there are -1 and false.
     */
    public static TeachingDaTiFragment newInstance(String priKey, String title, int moduleId, boolean isDatiOpen, boolean isJpMode) {
        Bundle b = new Bundle();
        b.putString("priKey", priKey);
        b.putString("title", title);
        b.putInt("module_id", moduleId);
        b.putBoolean("isEnterdDaTi", isDatiOpen);
        b.putBoolean("isJP", isJpMode);
        TeachingDaTiFragment anlysisFragment = new TeachingDaTiFragment();
        anlysisFragment.setArguments(b);

        return anlysisFragment;
    }

    @Override
    public void setupView(View view) {
        // Binds the top bar, the web view, both seek bars and the projection layouts. The four
        // clickable views are routed to this fragment's onClick.
        backView = (IconTextView) findView(view, R.id.normal_topbar_back);
        titleView = (TextView) findView(view, R.id.normal_topbar_title);
        webView = (HTML5WebView) findView(view, R.id.timu_webview);
        scaleSeekBar = (TouPingSeekBar) findView(view, R.id.scale_seekbar);
        scrollSeekBar = (TouPingSeekBar) findView(view, R.id.scroll_seekbar);
        projectButton = (IconTextView) findView(view, R.id.normal_topbar_right2);
        leftTouPingLayout = (LinearLayout) findView(view, R.id.left_touping_layout);
        bigScaleLayout = (RelativeLayout) findView(view, R.id.rl_big);
        smallScaleLayout = (RelativeLayout) findView(view, R.id.rl_small);

        backView.setOnClickListener(this);
        projectButton.setOnClickListener(this);
        smallScaleLayout.setOnClickListener(this);
        bigScaleLayout.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // The key needs the logged-in account, so it is built before the saved scale is read; 4 is
        // used when nothing was saved.
        scaleKey = UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getKid() + "touping_scale";
        scale = SharePrefUtil.getInt(getActivity(), scaleKey, 4);
        // Both registrations are undone in onDestroyView; leaving either in place would keep
        // delivering events to a destroyed view.
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().addReceiver(this);
        // The seek bar thumb is resized to 68 by 80 dp, converted to pixels for this screen.
        thumbDrawable = loadScaledDrawable(getActivity(), R.mipmap.common_huakuai, DisplayUtil.dpToPx(getActivity(), 68.0f), DisplayUtil.dpToPx(getActivity(), 80.0f));
        scrollSeekBar.setThumb(thumbDrawable);


        // Reads the fields written by newInstance. A missing module id becomes -1 and missing
        // flags become false.
        priKey = getArguments().getString("priKey");
        title = getArguments().getString("title");
        moduleId = getArguments().getInt("module_id", -1);
        enteredDaTi = getArguments().getBoolean("isEnterdDaTi", false);
        isJpMode = getArguments().getBoolean("isJP", false);
        titleView.setText(title);

        // Both branches show the same projection button; only screenType differs, with device type
        // 2 giving 1 and any other type giving 0.
        if (ClassHelperUtils.getInstance().getDeviceType() == 2) {
            screenType = 1;
            projectButton.setVisibility(View.VISIBLE);
            projectButton.setText("投屏显示");
            projectButton.setVisibility(View.VISIBLE);
            projectButton.setTextColor(getResources().getColor(R.color._62B4FB));
        } else {
            projectButton.setVisibility(View.VISIBLE);
            projectButton.setText("投屏显示");
            projectButton.setVisibility(View.VISIBLE);
            projectButton.setTextColor(getResources().getColor(R.color._62B4FB));
            screenType = 0;
        }
        // Passes the subjective flag to the page as true or false text. For module 14 this flag
        // comes from a database lookup.
        webView.runJavascript("corrections_names(" + isSubjectiveMode() + ")");
        initWebView();

        setSeekBarListeners();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decodes the resource, scales it with filtering to exactly w by h pixels, and wraps it. If
     * the bitmap carries no density, the target density is set from the display metrics so the
     * drawable reports its size for this screen.
     */
    public BitmapDrawable loadScaledDrawable(Activity activity, int resourceId, int w, int h) {
        Bitmap b = BitmapFactory.decodeResource(
                activity.getResources(), resourceId);
        Bitmap bitmapOrg = Bitmap.createScaledBitmap(b, w, h, true);
        BitmapDrawable bd = new BitmapDrawable(bitmapOrg);
        if (bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            bd.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        return bd;
    }

    /**
     * The scale bar stores and sends cmd 2 on every change, whether from the user or from code,
     * unless ignoreProgressChange is set. The scroll bar sends cmd 3 on every change and has no
     * such guard.
     */
    private void setSeekBarListeners() {
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each accepted change is written to preferences before it is sent, so the saved
                // level matches the last level sent even if the socket call fails.
                if (!ignoreProgressChange) {
                    scale = progress;
                    SharePrefUtil.putInt2(getActivity(), scaleKey, scale);

                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(progress);

                    // cmd 2: projection scale
                    PadBasicModel<TouPingModel> model = new PadBasicModel<>();
                    model.setCmd(2);
                    model.setData(touPingModel);

                    SocketJsonUtils.sendPadModelPlain(model);

                } else {
                    // A swallowed change only clears the flag, so it suppresses exactly one
                    // callback.
                    ignoreProgressChange = false;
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
                // The seek bar position is sent as the new vertical offset, in whatever units the
                // last zoom reply's MaxValue set for the bar.
                scrollY = progress;

                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setY(progress);

                // cmd 3: projection vertical position
                PadBasicModel<TouPingModel> model = new PadBasicModel<>();
                model.setCmd(3);
                model.setData(touPingModel);

                SocketJsonUtils.sendPadModelPlain(model);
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
     * Sends cmd 4, then resets local state. Setting the scroll bar to 0 also fires its listener
     * when the value changes, which sends a cmd 3 with y 0.
     */
    private void stopProjection() {
        // cmd 4: stop projection
        PadBasicModel padBasicModel = new PadBasicModel();
        padBasicModel.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(padBasicModel);
        isProjecting = false;
        projectButton.setText("投屏显示");
        scrollSeekBar.setProgress(0);
        leftTouPingLayout.setVisibility(View.GONE);
    }

    /**
     * cmd is 2 for objective and 3 for subjective questions, and ids are the 1-based positions the
     * page reported. A waiting dialog opens here; on success it stays open until onMessage
     * receives the socket's reply, and only the failure paths close it here.
     */
    private void sendQuestions(final int cmd, final int[] ids) {
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<NewPadToServerModel>() {
            @Override
            public void subscribe(SingleEmitter<NewPadToServerModel> emitter) {
                try {
                    // Any previous selection is cleared and replaced, so the saved and sent
                    // questions are always the ones in ids.
                    if (selectedQuestions != null) {
                        selectedQuestions.clear();
                    }
                    titleSuffix = "";
                    selectedQuestions = new ArrayList<>();

                    NewPadToServerModel padToServerModel = new NewPadToServerModel();
                    padToServerModel.setCmd(cmd);
                    padToServerModel.setcType(1);
                    // The subjective flag is taken again at send time, so the payload matches the
                    // mode the page was built with.
                    if (isSubjectiveMode()) {
                        padToServerModel.setIsSubjectiveScore(true);
                    } else {
                        padToServerModel.setIsSubjectiveScore(false);
                    }

                    // Sequence number kept in preferences, default 100 and reset to 100 once it
                    // passes 999. For a stored 100, the name and title suffix are "100" and 101 is
                    // stored; a stored 1000 becomes 100 first.
                    int titleNum = SharePrefUtil.getInt(getActivity(), "titleNum", 100);
                    if (titleNum > 999) {
                        titleNum = 100;
                    }
                    padToServerModel.setCourse(SelectModuleActivity.getCurrentResource().getCourse_id());
                    titleSuffix = titleNum + "";
                    padToServerModel.setName(titleNum++ + "");
                    SharePrefUtil.putInt2(getActivity(), "titleNum", titleNum++);

                    questionsBeans = new ArrayList<>();

                    if (questionsBeans == null) {
                        questionsBeans = new ArrayList<>();
                    } else if (!questionsBeans.isEmpty()) {
                        questionsBeans.clear();
                    }
                    // For each id, the big number is parsed from Chinese numerals and the small
                    // number as a decimal integer; a small number that is not numeric throws and
                    // the Single reports an error.
                    for (int i = 0; i < ids.length; i++) {
                        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
                        questionsBean.setBnum((int) Utils.parseChineseNumberLegacy(questionTypes.get(ids[i] - 1).getbNumber()));
                        questionsBean.setSnum(Integer.parseInt(questionTypes.get(ids[i] - 1).getsNumber()));
                        questionsBean.setUuid(questionTypes.get(ids[i] - 1).getUuid());
                        questionsBean.setAnswer(questionTypes.get(ids[i] - 1).getAnswer());
                        // Source type 1 is sent as type 1 when the answer has more than one
                        // character once commas are removed, otherwise as 0. For example "A,C"
                        // becomes "AC", length 2, giving type 1, while "B" gives 0. Source type 2
                        // stays 2 and every other type is sent as 3.
                        if (questionTypes.get(ids[i] - 1).getType() == 1) {
                            if (questionTypes.get(ids[i] - 1).getAnswer().replace(",", "").length() > 1) {
                                questionsBean.setType(1);
                            } else {
                                questionsBean.setType(0);
                            }
                        } else if (questionTypes.get(ids[i] - 1).getType() == 2) {
                            questionsBean.setType(2);
                        } else {
                            questionsBean.setType(3);
                        }
                        questionsBeans.add(questionsBean);
                        selectedQuestions.add(questionTypes.get(ids[i] - 1));
                    }
                    padToServerModel.setQuestions(questionsBeans);
                    padToServerModel.setQuesionTypeModels(selectedQuestions);
                    // Modules 17 and 18 are reported under the ids CommUtils gives for 10 and 11;
                    // every other module uses its own id.
                    if (moduleId == 17) {
                        padToServerModel.setModule_id(CommUtils.getModuleId(10));
                    } else if (moduleId == 18) {
                        padToServerModel.setModule_id(CommUtils.getModuleId(11));
                    } else {
                        padToServerModel.setModule_id(CommUtils.getModuleId(moduleId));
                    }

                    emitter.onSuccess(padToServerModel);

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<NewPadToServerModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewPadToServerModel model) {
                        // In a cloud room the questions are saved for the classes and the returned
                        // title is kept for onMessage. Otherwise they are saved with an analysis
                        // and the returned string is not used. Either way a cmd 0 wrapper around
                        // the payload is sent next.
                        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsForClasses(selectedQuestions, priKey, SelectModuleActivity.getCurrentPeriod() + "", SelectModuleActivity.getCurrentResource().getCourse_id() + "", questionTypes, false).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(String s) {
                                    // The save's result becomes the payload title before sending,
                                    // so the devices receive the same title the saved analysis
                                    // uses.
                                    model.setTitle(s);
                                    analysisTitle = s;
                                    final PadBasicModel<NewPadToServerModel> basicModel = new PadBasicModel<>();
                                    basicModel.setCmd(0);
                                    basicModel.setData(model);
                                    SocketJsonUtils.sendPadModel(basicModel, isSubjectiveMode());
                                    // lastCmd changes only once the message has been sent, so a
                                    // failed save leaves the previous value in place.
                                    lastCmd = cmd;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed save closes the dialog and shows a toast; nothing
                                    // is sent and lastCmd is unchanged.
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                    showToast("下发题目失败");
                                }
                            });
                        } else {
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsWithAnalysis(selectedQuestions, priKey, SelectModuleActivity.getCurrentPeriod() + "", SelectModuleActivity.getCurrentResource().getCourse_id() + "", questionTypes, false).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(String s) {
                                    final PadBasicModel<NewPadToServerModel> basicModel = new PadBasicModel<>();
                                    basicModel.setCmd(0);
                                    basicModel.setData(model);
                                    SocketJsonUtils.sendPadModel(basicModel, isSubjectiveMode());
                                    lastCmd = cmd;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                    e.printStackTrace();
                                    showToast("下发题目失败");
                                }
                            });
                        }
                    }

                    // Errors while building the payload, such as an id outside questionTypes or an
                    // unparsable number, end here with only the dialog closed and no message to
                    // the user.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Loads the questions on a new thread, groups them, and maps the groups into the answer model
     * the page expects. The result is delivered on the main thread and is consumed by showAnswers.
     */
    private Single loadAnswerModel() {
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> emitter) {
                try {
                    // In JP mode the list shared by the singleton is copied, so later changes here
                    // do not touch that shared list.
                    if (isJpMode) {
                        questionTypes = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes());
                    } else {
                        questionTypes = AnalysisQueryManager.readQuestionTypes(priKey, moduleId);
                        // Finds analysis records for this resource and the current class whose
                        // Reserve_2 is "1" and Reserve_5 is not "9999", newest first.
                        List<AnalysisDbModel> list = DbUtil.getAnalysisDbService()
                                .queryBuilder()
                                .where(AnalysisDbModelDao.Properties.Resource_uuid.eq(priKey), new WhereCondition[0])
                                .where(AnalysisDbModelDao.Properties.Reserve_2.eq("1"), new WhereCondition[0])
                                .where(AnalysisDbModelDao.Properties.Reserve_5.notEq("9999"), new WhereCondition[0])
                                .where(AnalysisDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + ""), new WhereCondition[0])
                                .orderDesc(AnalysisDbModelDao.Properties.Create_time)
                                .build()
                                .list();

                        // Only the newest record is used: its key becomes the current analysis
                        // key, and its question rows provide the right rates applied during
                        // grouping.
                        if (list != null && list.size() > 0) {
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(list.get(0).getPrikey());
                            questionDbModels = DbUtil.getQuestionDbService()
                                    .queryBuilder()
                                    .where(QuestionDbModelDao.Properties.Prikey.eq(list.get(0).getPrikey()), new WhereCondition[0])
                                    .where(QuestionDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod() + ""), new WhereCondition[0])
                                    .build().list();
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(list.get(0).getPrikey());

                            // Reserve_4 holds a file path whose JSON is a list of corrections. The
                            // parsed list is stored in preferences under the analysis key, and
                            // onDestroyView removes it again.
                            if (!TextUtils.isEmpty(list.get(0).getReserve_4())) {
                                FileInputStream inputStream = new FileInputStream(new File(list.get(0).getReserve_4()));
                                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                                List<CorrectionModel> corrections = CommUtils.getGson().fromJson(reader, new TypeToken<List<CorrectionModel>>() {
                                }.getType());
                                SharePrefUtil.putObject(getActivity(), SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), corrections);
                            }
                        } else {
                            // With no saved record, the analysis key is composed from the resource
                            // key, class, module id, today's date and course id, so a new save for
                            // this resource today reuses the same key.
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(priKey + SelectModuleActivity.getCurrentPeriod() + moduleId + Utils.getTodayDate() + SelectModuleActivity.getCurrentResource().getCourse_id());
                        }
                    }

                    // Returns null when there are no questions or grouping fails; that path goes
                    // to onError.
                    List<List<QuestionTypeModel>> allList = groupQuestionsByNumber();
                    if (allList == null) {
                        emitter.onError(new Throwable());
                    }
                    emitter.onSuccess(allList);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<List<List<QuestionTypeModel>>, TiMuAnswerModel>() {
            @Override
            public TiMuAnswerModel apply(List<List<QuestionTypeModel>> allList) {
                TiMuAnswerModel model = new TiMuAnswerModel();
                List<TiMuAnswerModel.ListBean> list = new ArrayList<>();
                List<TiMuAnswerModel.AllListBean> list1 = new ArrayList<>();
                JsonObject item = new JsonObject();
                int index = 1;
                for (int j = 0; j < allList.size(); j++) {
                    JsonArray array = new JsonArray();
                    for (int k = 0; k < allList.get(j).size(); k++) {
                        // Each group's array collects its question ids. With groups of 2 and 3
                        // questions the map becomes {"1":[1,2],"2":[3,4,5]}.
                        array.add(index);
                        TiMuAnswerModel.ListBean bean = new TiMuAnswerModel.ListBean();
                        TiMuAnswerModel.AllListBean bean1 = new TiMuAnswerModel.AllListBean();
                        // A big number of "0" is kept as 0 without parsing; any other value is
                        // parsed as a Chinese numeral.
                        if (allList.get(j).get(k).getbNumber().equals("0")) {
                            bean.setBNumber(0);
                        } else {
                            bean.setBNumber((int) Utils.parseChineseNumber(allList.get(j).get(k).getbNumber()));
                        }
                        bean1.setId(index);
                        bean1.setType_id(allList.get(j).get(k).getType());
                        bean1.setbNumber(bean.getBNumber());

                        bean.setType_id(allList.get(j).get(k).getType());
                        bean.setType_name(allList.get(j).get(k).getbTitle());
                        bean.setId(index);
                        index++;
                        bean.setNumber(Integer.parseInt(allList.get(j).get(k).getsNumber()));
                        bean.setAccuracy(allList.get(j).get(k).getRate());
                        bean.setStatus(0);

                        // When the body contains the marker string, only the text before its first
                        // occurrence is used as the title.
                        if (allList.get(j).get(k).getBody().contains("【答案】")) {
                            bean.setTitle(allList.get(j).get(k).getBody().substring(0, allList.get(j).get(k).getBody().indexOf("【答案】")));
                        } else {
                            bean.setTitle(allList.get(j).get(k).getBody());
                        }

                        // For modules 17, 10 and 11, any non-empty body is replaced by a fixed
                        // image file name, chosen by the module.
                        if (!TextUtils.isEmpty(allList.get(j).get(k).getBody())) {
                            if (moduleId == 17) {
                                bean.setTitle("1@2x.png");
                            } else if (moduleId == 10 || moduleId == 11) {
                                bean.setTitle("2@2x.png");
                            }
                        }

                        list.add(bean);
                        list1.add(bean1);
                    }
                    item.add((j + 1) + "", array);
                }

                model.setAll_list(list1);
                model.setList(list);
                model.setItem_id_all(item);

                return model;

            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void initWebView() {
        // A fresh page load clears any pending single-send guard, so a send that never reported
        // back cannot block later taps.
        isSending = false;
        webView.reload();
        webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onLoadData(String result) {
                Logger.log("count" + result);
                // With screenType 0 the page hides all answers before the first slice is appended.
                if (screenType == 0) {
                    webView.runJavascript("hide_all()");
                }
                showAnswers(result);
            }


            @Override
            public void onPageAndCount(String pageNum, String count) {
                Logger.log("page:" + pageNum + "   " + count);
                // Page numbers start at 1. For page 2 with count 10, start is 10 and end is 21, so
                // appendAnswerData receives "11" and "21".
                int start = (Integer.parseInt(pageNum) - 1) * Integer.parseInt(count);
                int end = Integer.parseInt(pageNum) * (Integer.parseInt(count)) + 1;
                appendAnswerData((start + 1) + "", end + "");
            }

            @Override
            public void onImagePair(String fileName, String imageName) {
                // Single-question sends are not offered while a cloud room is joined.
                if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                    return;
                }
                // Opening a single question ends any running projection first, so the screen does
                // not keep showing the old selection.
                if (isProjecting) {
                    stopProjection();
                }

                if (!isSending) {
                    isSending = true;
                    sendOneQuestion(imageName);
                }

            }

            @Override
            public void onSizes(int[] sizes) {
                Logger.log("客观题号:" + sizes);
                // The checks run in order: socket connected, at most 100 questions, then base
                // station initialized. Each failure shows its own toast and sends nothing.
                if (isSocketConnected()) {
                    if (sizes.length > 100) {
                        showToast("单次最多下发100道客观题!");
                        return;
                    }

                    if (ClassHelperUtils.getInstance().isInitialized()) {
                        // cmd 2: objective questions
                        sendQuestions(2, sizes);
                    } else {
                        showToast("基站已断开,请连接后下发题目!");
                    }
                } else {
                    showToast(getString(R.string.not_connect_pc_tips));
                }
            }

            @Override
            public void onImageSizes(int[] sizes) {
                Logger.log("主观题号:" + sizes);
                if (isSocketConnected()) {
                    if (sizes.length > 100) {
                        showToast("单次最多下发100道主观题!");
                        return;
                    }

                    if (ClassHelperUtils.getInstance().isInitialized()) {
                        // cmd 3: subjective questions
                        sendQuestions(3, sizes);
                    } else {
                        showToast("基站已断开,请连接后下发题目!");
                    }
                } else {
                    showToast(getString(R.string.not_connect_pc_tips));
                }
            }

            @Override
            public void onCancel() {
                // Only for modules 10, 11, 17 and 18, the first stored question's body is opened.
                // A body containing ".pdf" is shown as a PDF; otherwise it is split on commas into
                // a list of images.
                if (moduleId == 11 ||
                        moduleId == 10 ||
                        moduleId == 17 ||
                        moduleId == 18) {

                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().isEmpty()) {
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getBody().contains(".pdf")) {
                            ARouter.getInstance()
                                    .build("/down/PreviewPdfActivity")
                                    .withString("pdf_path", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getBody())
                                    .withString("pdf_name", "题目详情")
                                    .navigation();
                        } else {
                            // split never returns null and always has at least one element, so the
                            // list opened holds at least one entry.
                            String[] strs = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions().get(0).getBody().split(",");
                            if (strs != null && strs.length > 0) {
                                ArrayList<String> list = new ArrayList<>(Arrays.asList(strs));
                                Bundle b = new Bundle();
                                b.putStringArrayList("images", list);
                                startActivity(new Intent(getActivity(), TeachingStudentAnswerPictureActivity.class).putExtra("kid", "").putExtra("name", "题目图片").putExtra("list", b));
                                dismissProgressDialog();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * name is the 1-based position of the question on the page. The questions are loaded on an io
     * thread, the chosen one is stored for the next screen, and that screen is then opened on the
     * main thread.
     */
    private void sendOneQuestion(final String name) {
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<List<QuestionTypeModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<QuestionTypeModel>> emitter) {
                try {
                    List<QuestionTypeModel> list = AnalysisQueryManager.loadQuestionTypes(priKey);
                    // A name that is not numeric or is out of range throws here, which clears
                    // isSending in onError.
                    QuestionTypeModel model = list.get(Integer.parseInt(name) - 1);
                    // Right rates of the newest saved analysis are copied by uuid, first onto the
                    // chosen question and then onto the whole list, so both the stored question
                    // and the shared list carry them.
                    if (questionDbModels != null && !questionDbModels.isEmpty()) {
                        for (QuestionDbModel dbModel : questionDbModels) {
                            if (model.getUuid().equals(dbModel.getUuid())) {
                                model.setRate(dbModel.getRight_rate());
                                break;
                            }
                        }
                        for (int i = 0; i < list.size(); i++) {
                            for (QuestionDbModel dbModel : questionDbModels) {
                                if (list.get(i).getUuid().equals(dbModel.getUuid())) {
                                    list.get(i).setRate(dbModel.getRight_rate());
                                }
                            }
                        }
                    }
                    // The chosen question is stored under a fixed key, for the single-question
                    // screen to read.
                    IntentDataUtils.saveValue(getActivity(), model, "intent_question_key");
                    emitter.onSuccess(list);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<QuestionTypeModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<QuestionTypeModel> list) {
                        // A copy of the list is placed in the shared singleton before navigation,
                        // so the opened screen sees the rates copied above.
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(new ArrayList<QuestionTypeModel>(list));
                        dismissProgressDialog();
                        // The question's position is passed under the key "pdf_name", together
                        // with the resource key and the module id.
                        ARouter.getInstance().build("/teach/TeachingSendOneQuestionActivity")
                                .withString("res_pri", priKey)
                                .withInt("pdf_name", Integer.parseInt(name))
                                .withInt("module_id", moduleId)
                                .navigation();
                        isSending = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        isSending = false;
                    }
                });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * result is the question count the page reported. Once the model is loaded, the first slice
     * from 0 to result + 1 is appended, for example 0 to 21 for "20".
     */
    private void showAnswers(String result) {
        loadAnswerModel().subscribe(new SingleObserver<TiMuAnswerModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(TiMuAnswerModel objectObjectHashMap) {
                answerModel = objectObjectHashMap;
                // The guard is reset because a new model replaces the old one, so its first slice
                // at index 0 must be accepted.
                lastIndex = -1;
                appendAnswerData("0", (Integer.parseInt(result) + 1) + "");

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed load shows the error's message as a toast; the page is left without
                // answer data.
                showToast(e.getMessage());
            }
        });
    }

    /**
     * For module 14 the mode comes from the resource record, looked up by priKey on every call:
     * exam type 1 means subjective, otherwise Reserve_5 must be "1". Any other module is
     * subjective only if it is 11, 6, 8, 13 or 18.
     */
    private boolean isSubjectiveMode() {
        boolean isAnswerMode = false;
        if (moduleId == 14) {
            ResourceModel model = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(priKey), new WhereCondition[0]).unique();
            if (model.getExam_type() != null && model.getExam_type() == 1) {
                isAnswerMode = true;
            } else {
                if (TextUtils.isEmpty(model.getReserve_5())) {
                    isAnswerMode = false;
                } else {
                    isAnswerMode = model.getReserve_5().equals("1");
                }
            }
        } else {
            isAnswerMode = moduleId == 11 || moduleId == 6 || moduleId == 8 || moduleId == 13 || moduleId == 18;
        }
        return isAnswerMode;
    }

    /**
     * start and end are indices into the answer list as text. The page call runs on the web view's
     * thread through post, and any exception, including a parse error, is only printed.
     */
    private void appendAnswerData(final String start, final String end) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // A slice is appended only when start lies inside the list and beyond the last
                    // appended start, so repeated requests for the same page are dropped.
                    if (Integer.parseInt(start) < answerModel.getList().size() && Integer.parseInt(start) > lastIndex) {
                        lastIndex = Integer.parseInt(start);
                        TiMuAnswerModel model = new TiMuAnswerModel();
                        // end is clamped to the list size, so a last page that asks past the end
                        // gets only the remaining items.
                        if (Integer.parseInt(end) > answerModel.getList().size()) {
                            model.setList(answerModel.getList().subList(Integer.parseInt(start), answerModel.getList().size()));
                        } else {

                            model.setList(answerModel.getList().subList(Integer.parseInt(start), Integer.parseInt(end)));
                        }
                        int isPhoto = (moduleId == 17 || moduleId == 18) ? 1 : 0;
                        model.setItem_id_all(answerModel.getItem_id_all());
                        model.setAll_list(answerModel.getAll_list());
                        StringBuffer jsonBuilder = new StringBuffer(new Gson().toJson(model));
                        // The page receives the slice JSON, 1 when numberMode is "0" (else 0), "0"
                        // for subjective or "1" for objective, and 1 for photo modules 17 and 18.
                        String s = "data_append(" + jsonBuilder + "," + (numberMode.equals("0") ? 1 : 0) + "," + (isSubjectiveMode() ? "0" : "1") + "," + isPhoto + ")";
                        webView.runJavascript(s);
                        // JP mode always counts as an active session, so its inputs are disabled
                        // after every append.
                        if (isJpMode) {
                            enteredDaTi = true;
                        }
                        if (enteredDaTi) {
                            webView.runJavascript("disabled_all()");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


    //题目集合分组
    public List<List<QuestionTypeModel>> groupQuestionsByNumber() {

        // Returns the questions split into groups by big number, the groups ordered by that number
        // and each group in list order. It returns null when there are no questions or when an
        // error occurs before grouping starts.
        try {
            List<List<QuestionTypeModel>> allList = null;
            if (questionTypes != null && questionTypes.size() > 0) {
                allList = new ArrayList<>();
                List<String> bList = new ArrayList<>();

                for (int i = 0; i < questionTypes.size(); i++) {
                    bList.add(questionTypes.get(i).getbNumber());
                    // Right rates from saved rows replace the question's rate with the percent
                    // sign removed, "85%" becoming "85"; an empty saved rate becomes an empty
                    // string.
                    if (questionDbModels != null && questionDbModels.size() > 0) {
                        for (int j = 0; j < questionDbModels.size(); j++) {
                            if (questionTypes.get(i).getUuid().equals(questionDbModels.get(j).getUuid())) {
                                questionTypes.get(i).setRate(questionDbModels.get(j).getRight_rate().isEmpty() ? "" : questionDbModels.get(j).getRight_rate().replace("%", ""));
                            }
                        }
                    }
                }

                // numberMode is taken from the first question's big number before duplicates are
                // removed.
                if (bList.get(0).equals("0")) {
                    numberMode = "0";
                } else {
                    numberMode = "1";
                }
                // Duplicates are removed in place, keeping the first-seen order.
                removeDuplicates(bList);
                if (bList.size() > 0) {
                    // Sorting happens only when the first distinct number is not empty, and it
                    // uses the main content activity's comparator.
                    if (!bList.get(0).equals("") && bList.get(0) != null) {
                        Collections.sort(bList, new TeachingDatiqiMainContentActivity.IndexComparator());
                    }
                }

                // a failure while grouping keeps the groups built so far
                try {
                    // Each distinct number collects every question with that number. Big numbers
                    // X, X, Y give the groups [q1, q2] and [q3].
                    for (int i = 0; i < bList.size(); i++) {
                        List<QuestionTypeModel> questionTypeModels = new ArrayList<>();
                        for (int j = 0; j < questionTypes.size(); j++) {
                            if (questionTypes.get(j).getbNumber().equals(bList.get(i))) {
                                questionTypeModels.add(questionTypes.get(j));
                            }
                        }
                        allList.add(questionTypeModels);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the question list is empty this returns null, the same value the outer catch
            // gives.
            return allList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes the passed list in place and returns the same list; the order is that of first
     * appearance, so ["b","a","b"] becomes ["b","a"].
     */
    public static List<String> removeDuplicates(List<String> moduleIds) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.addAll(moduleIds);
        moduleIds.clear();

        moduleIds.addAll(set);

        return moduleIds;
    }

    //每个题型组中的题目按照number升序排列
    public static class IndexComparator implements Comparator {

        /**
         * Both arguments are cast to String, so the comparator is meant only for lists of strings.
         */
        @Override
        public int compare(Object o1, Object o2) {

            return compareIndex((String) o1, (String) o2);
        }

        /**
         * Compares the parsed Chinese numeral values: 1 when the first is larger, otherwise -1,
         * which includes equal values.
         */
        public int compareIndex(String s1, String s2) {
            if (Utils.parseChineseNumber(s1) > Utils.parseChineseNumber(s2)) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; four views are wired to this handler in
        // setupView.
        int i = view.getId();
        if (i == R.id.normal_topbar_back) {
            // Outside a session Back finishes the activity. During a session it posts backFromDaTi
            // and leaves the leaving to whoever handles that event.
            if (!enteredDaTi) {
                getActivity().finish();
            } else {
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().backFromDaTi));
            }

        } else if (i == R.id.rl_big) {
            // Zoom stays within 0..10. Each step sends cmd 2 with the new level and moves the
            // scale bar to match.
            if (scale >= 10) {
                showToast("已经是最大了");
            } else {
                scale++;
                // If building or sending the message throws, the step is undone and the bar
                // restored.
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(scale);

                    PadBasicModel<TouPingModel> model = new PadBasicModel<>();
                    model.setCmd(2);
                    model.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(model);
                    scaleSeekBar.setProgress(scale);
                } catch (Exception e) {
                    e.printStackTrace();
                    scale--;
                    scaleSeekBar.setProgress(scale);
                }
                // The level is persisted after both the success and the undo paths, so preferences
                // hold the level the bar shows.
                SharePrefUtil.putInt2(getActivity(), scaleKey, scale);
            }

        } else if (i == R.id.rl_small) {
            if (scale <= 0) {
                showToast("已经是最小了");
            } else {
                scale--;
                try {
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(scale);

                    PadBasicModel<TouPingModel> model = new PadBasicModel<>();
                    model.setCmd(2);
                    model.setData(touPingModel);

                    SocketJsonUtils.sendPadModelPlain(model);
                    scaleSeekBar.setProgress(scale);
                } catch (Exception e) {
                    e.printStackTrace();
                    scale++;
                    scaleSeekBar.setProgress(scale);
                }
                SharePrefUtil.putInt2(getActivity(), scaleKey, scale);
            }

        } else if (i == R.id.normal_topbar_right2) {
            // Projection needs the socket. When it is connected, the button starts projection or
            // stops the one already running.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else {
                if (!isProjecting) {
                    // An open presentation must be stopped first, so a dialog is shown instead of
                    // starting projection.
                    if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                        ClassHelperUtils.getInstance().showStopPresentationDialog();
                    } else {
                        // The page returns the chosen ids as a JSON array string such as "[1,3]".
                        // Removing the brackets and splitting on commas gives ["1","3"].
                        webView.evaluateJavascript("javascript:getSelectQuestions()", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                String jsReturn = (String) value;
                                Logger.log("jsreturn:" + jsReturn);
                                String[] ids = jsReturn.replace("[", "").replace("]", "").split(",");
                                Logger.log(ids.toString());
                                // An empty array "[]" splits into a single empty string, which is
                                // treated as nothing selected.
                                if (ids.length == 1 && TextUtils.isEmpty(ids[0]) || ids.length == 0) {
                                    showToast("未选中任何题目");
                                } else {
                                    try {
                                        List<QuestionTypeModel> listQuestions = new ArrayList<>();
                                        for (int i = 0; i < ids.length; i++) {
                                            // Ids are 1-based positions in questionTypes; an
                                            // invalid id throws and is caught below, so nothing is
                                            // projected.
                                            QuestionTypeModel model = questionTypes.get(Integer.parseInt(ids[i]) - 1);
                                            if (model != null) {
                                                listQuestions.add(model);
                                            }
                                        }
                                        // The timestamp in the name keeps each projection file
                                        // distinct within the package's picture directory.
                                        final String fileName = "TPJSon" + System.currentTimeMillis();
                                        final String path = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/";
                                        Logger.log("fileName:" + fileName);
                                        Logger.log("path:" + path);
                                        // The chosen questions are written as JSON to a local file
                                        // and then uploaded. The upload result starts the
                                        // projection.
                                        writeFile(CommUtils.getGson().toJson(listQuestions), path, fileName);
                                        uploadPicture(fileName, path + fileName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    stopProjection();
                }
            }

        }
    }

    /**
     * Uploads the file with the given name and type "1". On success, projection is started with
     * the server's file name and the local file is deleted.
     */
    private void uploadPicture(final String name, final String filePath) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("type", "1");
        UploadFileTask.uploadFile(new File(filePath), params).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String fileName) {
                // The bar is set to the current level before the start message, and because the
                // level may change, this can also fire the scale listener.
                scaleSeekBar.setProgress(scale);

                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setFileName(fileName);
                touPingModel.setScale(scale);

                // cmd 5: start projection of the uploaded file
                PadBasicModel<TouPingModel> model = new PadBasicModel<>();
                // cmd 5 carries the uploaded file name and the zoom level, so the screen opens the
                // file at that level.
                model.setCmd(5);
                model.setData(touPingModel);
                SocketJsonUtils.sendPadModelPlain(model);

                // A cmd 2 with the same level is sent right after the start message.
                TouPingModel touPingSizeModel = new TouPingModel();
                touPingSizeModel.setScale(scale);

                PadBasicModel<TouPingModel> sizeModel = new PadBasicModel<>();
                sizeModel.setCmd(2);
                sizeModel.setData(touPingSizeModel);

                SocketJsonUtils.sendPadModelPlain(sizeModel);

                // Projection state, the side controls and the button label change only after both
                // messages have been sent.
                isProjecting = true;
                leftTouPingLayout.setVisibility(View.VISIBLE);
                projectButton.setText("关闭投屏");

                // The local file is deleted only after a successful upload; after a failure it
                // stays on disk.
                FileHelper.getInstance().deleteFile(filePath);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("图片上传失败");
            }
        });
    }

    /**
     * Creates only the last missing directory level (mkdir, not mkdirs) and then the file. The
     * content is written as bytes in the platform's default charset, replacing anything already in
     * the file.
     */
    private void writeFile(String content, String path, String fileName) throws IOException {
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        File fileText = new File(path, fileName);
        if (!fileText.exists())
            fileText.createNewFile();
        // FileOutputStream opened without append truncates the file, so an older file of the same
        // name is overwritten.
        FileOutputStream fileOutputStream = new FileOutputStream(fileText);
        fileOutputStream.write(content.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * Runs on the main thread. Code 344 marks a session as active; code 345 clears it, stops
     * projection and reloads the page, which resets its data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        if (eventBusBundle.getCode() == 344) {
            enteredDaTi = true;
        } else if (eventBusBundle.getCode() == 345) {
            enteredDaTi = false;
            // Stopping here sends cmd 4 even when no projection is running.
            stopProjection();
            initWebView();
        }
    }


    @Override
    public void onDestroyView() {
        // Undoes the registrations from initViews. A running projection is stopped so the screen
        // is not left showing this fragment's questions.
        EventBus.getDefault().unregister(this);
        if (isProjecting) {
            stopProjection();
        }
        // Removes the corrections stored by loadAnswerModel under the current analysis key.
        SharePrefUtil.remove2(getActivity(), SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroyView();

    }

    /**
     * Every socket message closes the waiting dialog first, including the one left open by
     * sendQuestions. Actions other than "61" and "62" are ignored.
     */
    @Override
    public void onMessage(String action, String message) {
        dismissProgressDialog();
        switch (action) {
            // send status of the questions
            case "61":
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // The send-status reply uses a lowercase "cmd" key, while the zoom reply below
                    // reads "Cmd"; each must match its sender.
                    int status = jsonObject.optInt("cmd");
                    String msg = jsonObject.optString("error");
                    // Status 99 reports a failure and shows the error text; status 98 confirms the
                    // send.
                    if (status == 99) {
                        showToast(msg);
                    } else if (status == 98) {
                        // After a confirmed send the page inputs are disabled, and a questionsSent
                        // event is posted with the resource, module, last cmd and titles.
                        webView.runJavascript("disabled_all()");
                        dismissProgressDialog();
                        Bundle b = new Bundle();
                        b.putString("pri_key", priKey);
                        b.putString("title", title);
                        // The end title is the course name followed by the send number, for
                        // example the course name plus "100".
                        b.putString("title_end", SelectModuleActivity.getCurrentResource().getCourse_name() + titleSuffix);
                        b.putInt("module_id", moduleId);
                        b.putString("cmd", lastCmd + "");
                        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                            b.putString("analysis_title", analysisTitle);
                        }
                        EventBusBundle eventBusBundle = new EventBusBundle(EventBusCode.getInstance().questionsSent);
                        eventBusBundle.setBundle(b);
                        EventBus.getDefault().post(eventBusBundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // projection zoom state
            case "62":
                try {
                    // The reply is parsed anew for each field; only Cmd 2, a zoom state, is
                    // handled.
                    int cmd = new JSONObject(message).optInt("Cmd");

                    if (cmd == 2) {
                        // The zoom model's MaxValue becomes the scroll bar's range and CurrentY
                        // its position, both cast to int, so fractions are dropped.
                        double maxValue = new JSONObject(message).getJSONObject("ZoomModel").getDouble("MaxValue");
                        scrollY = (int) new JSONObject(message).getJSONObject("ZoomModel").getDouble("CurrentY");
                        scrollSeekBar.setMax((int) maxValue);
                        scrollSeekBar.setProgress(scrollY);

                        TouPingModel touPingModel = new TouPingModel();
                        touPingModel.setY(scrollY);

                        // The received position is sent back as a cmd 3, so the screen and the bar
                        // agree on the offset.
                        PadBasicModel<TouPingModel> model = new PadBasicModel<>();
                        model.setCmd(3);
                        model.setData(touPingModel);

                        SocketJsonUtils.sendPadModelPlain(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }
}
