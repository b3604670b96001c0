/*
 * Runs the teacher's marking screen for subjective answers. It shows the class as a grid of
 * student cells, counts marked and unmarked students, and stores the marking results. initData
 * reads the intent extras, registers this activity with the socket helper, EventBus and the two
 * singleton helpers, then copies, sorts and displays the students. Socket message 48 and the cmd 2
 * branch of onCorrectAnswer update the students, the counters and collectAnswers. The stop button,
 * a confirmed countdown end, or every student being marked calls saveCorrectionResult. That method
 * merges collectAnswers into the answer rows and the corrections file on an IO thread, then
 * computes per-question rates on the main thread. onDestroy undoes the registrations made in
 * initData.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.PADAnswerUtil;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.noober.background.drawable.DrawableCreator;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import me.jessyan.autosize.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主观题批改页面
 */
public class TeachingStuCorrectActivity extends BaseActivity implements View.OnClickListener,
        PADAnswerUtil.SetTitleTextInterface, StudentOnLineUtils.StudentCorrectAnswerInterface, StudentOnLineUtils.StudentStatusChangeInterface {


    private IconTextView backButton;
    private RecyclerView recyclerView;
    private Button stopCorrectButton;
    private Button checkAnswerButton;
    private Button setTimeButton;
    private TextView titleText;
    private TextView correctedText;
    private TextView uncorrectText;
    private TextView timerText;
    private TextView timerTitleText;

    /**
     * Backing list of the grid adapter. It is filled once in initData from StudentOnLineUtils and
     * re-sorted after each cmd 2 message, so cell order can change while marking.
     */
    private List<StudentDbModel> students = new ArrayList<>();
    private BaseAdapter studentAdapter;

    /**
     * One entry is appended for each cmd 2 message. saveCorrectionResult walks all of them, so two
     * messages for the same kid are processed twice and the later one's details win.
     */
    private List<CollectAnswerModel> collectAnswers = new ArrayList<>();
    private int answerIndex = 0;
    /**
     * Rebuilt for each student inside saveCorrectionResult. It holds the matching AnswerDbModel
     * rows in the order of that student's answers, one entry per row whose uuid matches.
     */
    public List<AnswerDbModel> currentAnswers;
    private List<AnswerDbModel> answerList = new ArrayList<>();
    int index = 0;
    /**
     * Replaced by startStopwatch and by startCountdownTimer. startCountdown cancels the current
     * instance before creating the countdown one.
     */
    private RxTimerManager timerManager;
    /**
     * Set only in handleSaveSuccess, and only for module 14, from the resource's local path.
     */
    public String resourcePath = "";
    /**
     * Intent extra "res_pri". It is the PriKey used to look up the ResourceModel that decides
     * scoring for module 14.
     */
    private String resourcePri;
    /**
     * priKey is the intent extra used to find the AnalysisDbModel whose reserve_4 holds the path
     * of the previously saved corrections JSON.
     */
    private String textTitle, priKey;
    /**
     * Passed unchanged to the answer-viewing screen. Nothing in this class reassigns it.
     */
    private boolean isCorrect = true;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. refreshAdapter posts to it, so it can be called from listener callbacks.
     */
    private Handler mainHandler = new Handler();
    /**
     * Parsed from the "module_id" string extra. 14 makes scoring depend on the resource row, while
     * 6, 8, 11, 13 and 18 always auto-score.
     */
    private int moduleId;
    /**
     * Overwritten from SaveOrUpdateQuestionAndAnalysisUtil during saveCorrectionResult.
     * handleSaveSuccess then iterates it to compute one rate per question.
     */
    public List<QuestionTypeModel> questionTypes = new ArrayList<>();
    /**
     * Loaded from the file named in reserve_4 when that path is non-empty. Otherwise the current
     * list is kept, which is empty on first use. The list is written back to a new file after
     * merging.
     */
    private List<CorrectionModel> corrections = new ArrayList<>();
    /**
     * The "data" object of the latest message seen by onCorrectAnswer, kept as JSON text.
     */
    private String resultJson;
    /**
     * Total seconds chosen in the dialog, for example 2 minutes and 30 seconds gives 2*60+30 =
     * 150.
     */
    public int countdownSeconds = 60;
    private WheelView minuteWheel;
    private WheelView secondWheel;


    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_teacher_correct;
    }

    /**
     * initData writes to titleText and uncorrectText and uses recyclerView, so these lookups must
     * be done before it runs. All four buttons share this activity's onClick.
     */
    @Override
    public void initView() {
        super.initView();
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        recyclerView = (RecyclerView) findView(R.id.recycleview);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        stopCorrectButton = (Button) findView(R.id.button_stop_correct);
        checkAnswerButton = (Button) findView(R.id.button_check_answer);
        setTimeButton = (Button) findView(R.id.button_set_time);
        correctedText = (TextView) findView(R.id.tv_corrected);
        uncorrectText = (TextView) findView(R.id.tv_uncorrect);
        timerText = (TextView) findView(R.id.tv_jishi);
        timerTitleText = (TextView) findView(R.id.tv_jishi_title);

        backButton.setOnClickListener(this);
        stopCorrectButton.setOnClickListener(this);
        checkAnswerButton.setOnClickListener(this);
        setTimeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("主观题批改结果");
        resourcePri = getIntent().getStringExtra("res_pri");
        // Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so
        // the caller must pass a numeric string.
        moduleId = Integer.parseInt(getIntent().getStringExtra("module_id"));
        textTitle = getIntent().getStringExtra("text_title");
        priKey = getIntent().getStringExtra("pri_key");
        // Both registrations are undone in onDestroy. Without that, the finished activity would
        // keep receiving socket messages and events.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        // Resets the shared helper, then points its title callback, context and flags at this
        // activity before any correction event is handled.
        PADAnswerUtil.getInstance().releaseInstance();
        PADAnswerUtil.getInstance().setTitleTextCallback(this);
        PADAnswerUtil.getInstance().context = this;
        PADAnswerUtil.getInstance().analysisStarted = false;
        PADAnswerUtil.getInstance().ready = false;
        // Marking progress arrives through these two callbacks: onStatusUpdated redraws the grid
        // and onCorrectAnswer updates counts and collected answers.
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        StudentOnLineUtils.getInstance().setCorrectAnswerListener((StudentOnLineUtils.StudentCorrectAnswerInterface) this);

        // Called before the students are copied, so the helper's correction setup is in place
        // before the grid is drawn.
        PADAnswerUtil.getInstance().buildCorrections();
        students.addAll(StudentOnLineUtils.getInstance().getCurrentStudents());
        // Every student starts out counted as unmarked. The marked counter is only written after
        // the first cmd 2 message.
        uncorrectText.setText("" + students.size());
        // Uses the helper's comparator for the first ordering. onCorrectAnswer later re-sorts with
        // this class's own IndexComparator.
        Collections.sort(students, new PADAnswerUtil.IndexComparator());
        refreshStudentGrid();
    }

    /**
     * The checks are independent ifs, but a view has one id, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.normal_topbar_back) {
            onBackPressed();
        }
        // saveCorrectionResult only schedules its database and file work on an IO thread, so
        // finish() here does not wait for the save to complete.
        if (viewId == R.id.button_stop_correct) {
            showToast("停止批改");
            saveCorrectionResult();
            refreshAdapter();
            SocketJsonUtils.sendIdFlag48(3);
            finish();
        }
        if (viewId == R.id.button_check_answer) {
            // module_id is sent back as a string, which matches how initData reads it with
            // parseInt.
            startActivity(createIntent(TeachingShowZgAnswerActivity.class)
                    .putExtra("text_title", textTitle)
                    .putExtra("pri_key", priKey)
                    .putExtra("module_id", "" + moduleId)
                    .putExtra("res_pri", resourcePri)
                    .putExtra("isCorrect", isCorrect));
        }
        if (viewId == R.id.button_set_time) {
            showToast("计时");
            showCountdownDialog();
        }
    }


    /**
     * Leaving this way sends the same flag-48 message as the stop button but does not call
     * saveCorrectionResult.
     */
    @Override
    public void onBackPressed() {
        K12AlertDialog.configureAndShow(this, "提示", "确认离开批改", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SocketJsonUtils.sendIdFlag48(3);
                finish();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * EventBus delivers on the main thread. Every event is handed to the helper unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(final EventBusBundle eb) {
        PADAnswerUtil.getInstance().handleEvent(eb);
    }

    /**
     * Builds a looping minutes wheel and a looping seconds wheel inside a custom dialog. The
     * dialog is sized to the display: on a 1920x1200 display it is 720 px high and 768 px wide.
     */
    private void showCountdownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View countdownView = LayoutInflater.from(this).inflate(R.layout.teach_countdown_dialog, null);
        final TextView cancelText = (TextView) countdownView.findViewById(R.id.tv_cancle);
        final TextView okText = (TextView) countdownView.findViewById(R.id.tv_ok);
        minuteWheel = (WheelView) countdownView.findViewById(R.id.wheelview_1);
        secondWheel = (WheelView) countdownView.findViewById(R.id.wheelview_2);
        com.wx.wheelview.widget.WheelView.WheelViewStyle style = new com.wx.wheelview.widget.WheelView.WheelViewStyle();
        style.backgroundColor = Color.WHITE;
        style.textColor = Color.DKGRAY;
        style.selectedTextColor = Color.BLACK;
        minuteWheel.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        minuteWheel.setSkin(WheelView.Skin.None);
        // The selected items are later passed through toString and Integer.parseInt in
        // startCountdown, so the helper's lists must contain numeric text.
        minuteWheel.setWheelData(PADAnswerUtil.getInstance().getPercentList()); // 数据集合
        minuteWheel.setStyle(style);
        minuteWheel.setWheelSize(5);
        minuteWheel.setExtraText("分钟", Color.BLACK, 40, 70);
        minuteWheel.setLoop(true);
        secondWheel.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        secondWheel.setSkin(WheelView.Skin.None);
        secondWheel.setWheelData(PADAnswerUtil.getInstance().getSecondList()); // 数据集合
        secondWheel.setStyle(style);
        secondWheel.setWheelSize(5);
        secondWheel.setExtraText("秒", Color.BLACK, 40, 70);
        secondWheel.setLoop(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(countdownView);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog takes 60% of the display height and 40% of its width, truncated to whole
        // pixels.
        params.height = (int) (display.getHeight() * 0.6);
        params.width = (int) (display.getWidth() * 0.4);
        dialog.getWindow().setAttributes(params);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Restyles the timer labels as a countdown and starts it. startCountdown parses the two
        // wheel selections and replaces the running stopwatch.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("已开始倒计时");
                timerTitleText.setText("倒计时");
                timerTitleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color._F97871));
                timerText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color._F97871));
                startCountdown(minuteWheel.getSelectionItem().toString(), secondWheel.getSelectionItem().toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * The first call creates the adapter, an 8-column grid layout and spacing decoration. Later
     * calls would only notify the existing adapter. Each call also replaces timerManager with a
     * new stopwatch, and the only shown caller is initData.
     */
    private void refreshStudentGrid() {
        if (studentAdapter != null) {
            studentAdapter.notifyDataSetChanged();
        } else {
            studentAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView teacherTextView = (TextView) holder.getView(R.id.tv_teacher);
                    teacherTextView.setText(students.get(position).getName());
                    // Marked students get the helper's selected background and blue text. Unmarked
                    // students are dark on light grey when online and grey on a darker grey when
                    // offline.
                    if (students.get(position).isCorrected()) {
                        teacherTextView.setBackground(PADAnswerUtil.getInstance().createSelectedDrawable());
                        teacherTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color._62B4FB));
                    } else {
                        if (students.get(position).isOnline()) {
                            teacherTextView.setTextColor(Color.parseColor("#333333"));
                            teacherTextView.setBackground(createOnlineDrawable());
                        } else {
                            teacherTextView.setTextColor(Color.parseColor("#888888"));
                            teacherTextView.setBackground(createOfflineDrawable());
                        }
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.item_teacher_correct_list;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);

                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            // Eight cells per row. The decoration's column count must match the layout manager's
            // span count so spacing lines up.
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 8);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(studentAdapter);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(8, 15, false));
        }
        // The helper's maxAnswerCount is passed as the stopwatch's starting seconds value.
        startStopwatch(PADAnswerUtil.getInstance().maxAnswerCount);
    }

    /**
     * For id "48", the message's "data" field is parsed into a CollectAnswerModel. Its kid and the
     * raw message are passed to StudentOnLineUtils to flag that student as marked. Parse errors
     * are only printed.
     */
    @Override
    public void onMessage(String id, final String data) {
        super.onMessage(id, data);
        switch (id) {
            case "48":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String sData = jsonObject.getString("data");
                    CollectAnswerModel collectAnswerModel = CommUtils.getGson().fromJson(sData, CollectAnswerModel.class);
                    StudentOnLineUtils.getInstance().setCorrectedByKid(collectAnswerModel.getKid(), true, data);
                    LogUtils.e("correct finish");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStatusUpdated() {
        refreshAdapter();
    }

    /**
     * Ignored once the helper reports stopped. The payload needs a "data" object and an integer
     * "cmd", and only cmd 2 is acted on. Any parse failure is only printed.
     */
    @Override
    public void onCorrectAnswer(String data) {
        if (PADAnswerUtil.getInstance().stopped) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            resultJson = jsonObject.getJSONObject("data").toString();
            int cmd = jsonObject.getInt("cmd");

            switch (cmd) {
                case 2:
                    refreshAdapter();
                    // Counts come from each student's isCorrected flag, not from this message. For
                    // example, 30 students with 12 flagged shows "12" marked and "18" unmarked.
                    int[] results = (int[]) computeCounts(resultJson);
                    correctedText.setText("" + results[0]);
                    uncorrectText.setText("" + (results[1]));
                    CollectAnswerModel model = CommUtils.getGson().fromJson(resultJson, CollectAnswerModel.class);
                    // Stored for saveCorrectionResult. This list is the only source of per-student
                    // answers that gets written to the database.
                    collectAnswers.add(model);

                    Collections.sort(students, new IndexComparator());
                    // When every student is flagged, results are saved and the page closes with no
                    // confirmation. With an empty student list, 0 equals 0, so the first cmd 2
                    // message closes the page.
                    if (results[0] == students.size()) {
                        saveCorrectionResult();
                        SocketJsonUtils.sendIdFlag48(3);
                        finish();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Only the status listener is removed from StudentOnLineUtils here, after reset() has been
     * called on it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        PADAnswerUtil.getInstance().isTeaching = false;
        StudentOnLineUtils.getInstance().reset();
        StudentOnLineUtils.getInstance().removeStatusChangeListener((StudentOnLineUtils.StudentStatusChangeInterface) this);
    }

    /**
     * The work is posted so callers on any thread end up touching the RecyclerView on the main
     * thread. The inner synchronized block locks the Runnable, not the activity.
     */
    protected synchronized void refreshAdapter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // The helper's correction state is synced before the redraw, so the cells read
                    // current isCorrected and isOnline values.
                    PADAnswerUtil.getInstance().syncCorrectionState();
                    // RecyclerView throws IllegalStateException if notifyDataSetChanged is called
                    // during a layout pass. In that case refreshAdapter posts a fresh runnable and
                    // retries on a later loop turn.
                    if (!recyclerView.isComputingLayout()) {
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    } else
                        refreshAdapter();
                }
            }
        });

    }

    /**
     * Orders marked students before unmarked ones, then online before offline, then by kid read as
     * a number with '%' removed. An empty kid counts as -1, and a non-numeric kid makes
     * Long.parseLong throw.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }

        public int compareStudents(StudentDbModel student1, StudentDbModel student2) {
            // Left at -1 when kid1 is smaller. For example, "3%" against "12" compares 3 with 12
            // and returns -1.
            int result = -1;
            boolean online1 = student1.isOnline();
            boolean online2 = student2.isOnline();
            boolean corrected1 = student1.isCorrected();
            boolean corrected2 = student2.isCorrected();
            String kid1;
            String kid2;
            if (TextUtils.isEmpty(student1.getKid())) {
                kid1 = "-1";
            } else {
                kid1 = student1.getKid().replace("%", "");
            }
            if (TextUtils.isEmpty(student2.getKid())) {
                kid2 = "-1";
            } else {
                kid2 = student2.getKid().replace("%", "");
            }
            // XOR is true only when exactly one of the two is marked. Online status is only
            // compared when both students share the same marked state.
            if (corrected1 ^ corrected2) {
                result = corrected1 ? -1 : 1;
            } else if (online1 ^ online2) {
                result = online1 ? -1 : 1;
            } else {
                if (Long.parseLong(kid1) > Long.parseLong(kid2)) {
                    result = 1;
                } else if (Long.parseLong(kid1) == Long.parseLong(kid2)) {
                    result = 0;
                }
            }
            return result;
        }

    }

    /**
     * Returns int[]{marked, unmarked} typed as Object, which onCorrectAnswer casts back. The
     * answer argument is only logged. With no students both values are 0; with 5 students and 2
     * marked it returns {2, 3}.
     */
    public Object computeCounts(String answer) {
        int combine = 0;
        int uncombine = students.size();
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isCorrected()) {
                LogUtils.e(students.get(i).getName());
                combine = combine + 1;
            }
            // Recomputed on every pass. After the loop it equals the student count minus the
            // marked count.
            uncombine = students.size() - combine;
            Logger.log("onCorrectCount:" + combine);
            Logger.log("answer:" + answer);
        }
        return new int[]{
                combine,
                uncombine
        };
    }

    /**
     * Stroke and fill use the same colour, so the 1 dp border blends into the cell. Corners are 4
     * dp.
     */
    public Drawable createOnlineDrawable() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._F9F9F9))
                .setStrokeColor(ContextCompat.getColor(this, R.color._F9F9F9))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    public Drawable createOfflineDrawable() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4.0F))
                .setSolidColor(ContextCompat.getColor(this, R.color._dddddd))
                .setStrokeColor(ContextCompat.getColor(this, R.color._dddddd))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1.0F))
                .build();
    }

    /**
     * Runs on an IO thread, and its success callback runs on the main thread. It loads the earlier
     * corrections list and processes each collected student answer. For each one it updates that
     * student's answer rows and rebuilds their detail list. It then writes the whole list to a new
     * timestamped JSON file and stores its path in reserve_4. Any exception goes to onError, which
     * only prints it.
     */
    public void saveCorrectionResult() {
        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> emiter) {
                try {
                    // A row for priKey must exist. unique() returns null otherwise, the next line
                    // throws, and nothing below is saved.
                    AnalysisDbModel localModelData = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).unique();
                    String fileCorrect = localModelData.getReserve_4();
                    Logger.log("fileCorrect:" + fileCorrect);
                    if (!TextUtils.isEmpty(fileCorrect)) {
                        File file = new File(fileCorrect);
                        InputStream inputStream = new FileInputStream(file);
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                        corrections = CommUtils.getGson().fromJson(jsonReader, new TypeToken<List<CorrectionModel>>() {
                        }.getType());
                    }
                    for (CollectAnswerModel model : collectAnswers) {
                        // Rows are selected by the helper's prikey and the student's kid. The
                        // nested loops below keep them in the order of model.getAnswer() by
                        // matching uuids.
                        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(model.getKid()), new WhereCondition[0]).build().list();
                        currentAnswers = new ArrayList<>();
                        for (int i = 0; i < model.getAnswer().size(); i++) {
                            for (int j = 0; j < answerDbModels.size(); j++) {
                                if (answerDbModels.get(j).getUuid().equals(model.getAnswer().get(i).getUuid())) {
                                    currentAnswers.add(answerDbModels.get(j));
                                }
                            }
                        }

                        questionTypes = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes();

                        List<CorrectionModel.DetailBean> detailBeans = new ArrayList<>();
                        for (int i = 0; i < model.getAnswer().size(); i++) {
                            QuestionTypeModel questionType = null;
                            for (QuestionTypeModel typeModel : questionTypes) {
                                // Index i of the model's answers is assumed to line up with index
                                // i of currentAnswers, which holds when each answer uuid matches
                                // exactly one row.
                                if (typeModel.getUuid().equals(currentAnswers.get(i).getUuid())) {
                                    questionType = typeModel;
                                    break;
                                }
                            }
                            // Only question types other than 1 and 2 have their stored row
                            // changed. In auto-score mode they are marked right with the student's
                            // score. Otherwise a right value of 0 or 1 becomes "false" or "true",
                            // and any other value leaves the row unchanged.
                            if (questionType.getType() != 1 && questionType.getType() != 2) {
                                if (isAutoScore()) {
                                    currentAnswers.get(i).setReserve_2("1");
                                    currentAnswers.get(i).setRight(1);
                                    currentAnswers.get(i).setStu_answer("1");
                                    currentAnswers.get(i).setScore(model.getAnswer().get(i).getScore());
                                } else {
                                    if (model.getAnswer().get(i).getRight() == 0) {
                                        currentAnswers.get(i).setReserve_2("0");
                                        currentAnswers.get(i).setRight(0);
                                        currentAnswers.get(i).setStu_answer("false");
                                    } else if (model.getAnswer().get(i).getRight() == 1) {
                                        currentAnswers.get(i).setReserve_2("1");
                                        currentAnswers.get(i).setRight(1);
                                        currentAnswers.get(i).setStu_answer("true");
                                    }
                                }

                            }

                            CorrectionModel.DetailBean detailBean = new CorrectionModel.DetailBean();
                            detailBean.setUuid(model.getAnswer().get(i).getUuid());
                            detailBean.setRight(model.getAnswer().get(i).getRight());
                            // itemCorrection is false only for a non-choice question whose right
                            // value is 2. Choice questions always count as corrected.
                            if (questionType.getType() != 1
                                    && questionType.getType() != 2) {
                                if (model.getAnswer().get(i).getRight() == 2) {
                                    detailBean.setItemCorrection(false);
                                } else {
                                    detailBean.setItemCorrection(true);
                                }

                            } else {
                                detailBean.setItemCorrection(true);
                            }
                            detailBean.setItemScore(questionType.getScore());
                            // Type 1 becomes detail type 2 when its answer text has more than one
                            // character. Any other type is shifted up by one, so stored type 2
                            // becomes 3 and type 3 becomes 4.
                            if (questionType.getType() == 1) {
                                if (questionType.getAnswer().length() > 1) {
                                    detailBean.setType(2);
                                } else {
                                    detailBean.setType(1);
                                }
                            } else {
                                detailBean.setType(questionType.getType() + 1);
                            }
                            detailBean.setNumber(questionType.getsNumber());
                            detailBean.setPosition(i);
                            if (detailBean.getType() == 1) {
                                detailBean.setTitle("单选题");
                            } else if (detailBean.getType() == 2) {
                                detailBean.setTitle("多选题");
                            } else if (detailBean.getType() == 3) {
                                detailBean.setTitle("判断题");
                            } else {
                                detailBean.setTitle("主观题");
                            }
                            if (!TextUtils.isEmpty(model.getAnswer().get(i).getScore())) {
                                detailBean.setStuScore(model.getAnswer().get(i).getScore());
                            } else {
                                detailBean.setStuScore("");
                            }
                            detailBeans.add(detailBean);
                        }
                        // Rows are saved before the corrections list is updated. A failure after
                        // this point still leaves the answer rows written.
                        DbUtil.getAnswerDbService().saveOrUpdate(currentAnswers);
                        for (int i = 0; i < corrections.size(); i++) {
                            // Only the first correction whose kid matches receives the details. A
                            // student with no matching correction has their details dropped.
                            if (corrections.get(i).getKid().equals(model.getKid())) {
                                if (corrections.get(i).isKaoShi()) {
                                    int totalScore = 0;
                                    for (CorrectionModel.DetailBean detailBean : detailBeans) {
                                        if (!TextUtils.isEmpty(detailBean.getStuScore())) {
                                            // The running total is truncated at every step. For
                                            // example, scores "2.5" and "2.5" give (int)(0+2.5) =
                                            // 2, then (int)(2+2.5) = 4.
                                            totalScore = (int) (totalScore + Double.parseDouble(detailBean.getStuScore()));
                                        }
                                    }
                                    corrections.get(i).setTotalScore("" + totalScore);
                                }
                                corrections.get(i).setDetailBeans(new ArrayList<>(detailBeans));
                                break;
                            }
                        }
                    }
                    // 本地数据
                    AnalysisDbModel localModel = DbUtil.getAnalysisDbService().queryBuilder()
                            .where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0]).unique();
                    // The file path is written to the row found by the helper's prikey, while the
                    // file was read through the priKey extra.
                    if (localModel != null) {
                        String jsonStr = CommUtils.getGson().toJson(corrections);
                        String correctFilePath = FileHelper.getInstance().getCorrectDir() + "/";
                        // The file name is the current time in milliseconds, so each save makes a
                        // new file and repoints reserve_4 to it.
                        String fileName = System.currentTimeMillis() + ".json";
                        PADAnswerUtil.getInstance().writeFile(jsonStr, correctFilePath, fileName);
                        localModel.setReserve_4(correctFilePath + fileName);
                        DbUtil.getAnalysisDbService().saveOrUpdate(localModel);
                    }

                    emiter.onSuccess("");
                } catch (Exception e) {
                    emiter.onError(e);
                }

            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String r) {
                        handleSaveSuccess(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    // Runs on the main thread and computes one rate per question. Module 14 picks
                    // score rate or right rate from the resource row, querying it again for each
                    // question. Other modules follow isAutoScore.
                    public void handleSaveSuccess(String r) {
                        Logger.log("学生答案入库成功");
                        for (int i = 0; i < questionTypes.size(); i++) {
                            if (moduleId == 14) {
                                ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                                        .where(ResourceModelDao.Properties.PriKey.eq(resourcePri), new WhereCondition[0]).unique();
                                resourcePath = resourceModel.getLocal_path();
                                if (resourceModel.getExam_type() == 1) {
                                    PADAnswerUtil.getInstance().computeScoreRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                } else {
                                    if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                        PADAnswerUtil.getInstance().computeRightRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                    } else {
                                        if (resourceModel.getReserve_5().equals("1")) {
                                            PADAnswerUtil.getInstance().computeScoreRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                        } else {
                                            PADAnswerUtil.getInstance().computeRightRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                        }
                                    }
                                }
                            } else {
                                if (isAutoScore()) {
                                    PADAnswerUtil.getInstance().computeScoreRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                } else {
                                    PADAnswerUtil.getInstance().computeRightRate(questionTypes.get(i), SelectModuleActivity.getCurrentPeriod() + "");
                                }

                            }
                        }
                    }
                });


    }

    /**
     * Module 14 auto-scores when the resource's exam_type is 1 or its reserve_5 is "1". Modules 6,
     * 8, 11, 13 and 18 always auto-score, and every other module does not. It queries the database
     * on each call, including once per answer from the IO thread.
     */
    private boolean isAutoScore() {
        boolean isAutoScore;
        if (moduleId == 14) {
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                    .where(ResourceModelDao.Properties.PriKey.eq(resourcePri), new WhereCondition[0]).unique();
            if (resourceModel.getExam_type() == 1) {
                isAutoScore = true;
            } else {
                if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                    isAutoScore = false;
                } else {
                    if (resourceModel.getReserve_5().equals("1")) {
                        isAutoScore = true;
                    } else {
                        isAutoScore = false;
                    }
                }
            }
        } else {
            if (moduleId == 11 || moduleId == 6 || moduleId == 8
                    || moduleId == 13 || moduleId == 18) {
                isAutoScore = true;
            }else {
                isAutoScore = false;
            }

        }
        return isAutoScore;
    }

    /**
     * Turns the wheel selections into seconds, for example "2" and "30" give 150. It sends that
     * value to the students, stops the current timer and starts the countdown. If any step throws,
     * the exception is only printed and the countdown does not start.
     */
    public void startCountdown(String minutes, String seconds) {
        countdownSeconds = Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds);
        try {
            SocketJsonUtils.sendEndAnswer("" + countdownSeconds, "0");
            timerManager.cancel();
            startCountdownTimer(countdownSeconds);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The true flag is what distinguishes this timer from startStopwatch. Each tick string is
     * shown as given. When it finishes, a confirm dialog offers to save, send flag 48 and close;
     * cancelling leaves the page open.
     */
    private void startCountdownTimer(int countdownSeconds) {
        timerManager = new RxTimerManager(countdownSeconds, true);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String millisUntilFinished) {
                timerText.setText(millisUntilFinished);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {
                K12AlertDialog.configureAndShow(TeachingStuCorrectActivity.this, "提示", "是否结束批改", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCorrectionResult();
                        SocketJsonUtils.sendIdFlag48(3);
                        dialog.dismiss();
                        finish();
                    }
                }, "取消", null).setCancelable(true);
            }
        });
    }

    /**
     * Same timer class with the flag set to false and no action at the end. The value passed in
     * from refreshStudentGrid is the helper's maxAnswerCount.
     */
    public void startStopwatch(int countdownSeconds) {
        timerManager = new RxTimerManager(countdownSeconds, false);
        timerManager.setListener(new RxTimerManager.ITimerListener() {
            @Override
            public void onTick(String millisUntilFinished) {
                timerText.setText(millisUntilFinished);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {

            }
        });
    }


}
