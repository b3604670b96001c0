/*
 * Runs a classroom answering session in two phases. In the first phase the teacher picks questions
 * in a selection fragment. The chosen questions are then saved, written to a JSON file, uploaded,
 * and announced to students over the socket, after which an answering fragment takes over. Intent
 * extras decide which phase the screen opens in, and two fragment callbacks switch between the
 * fragments. Socket messages, EventBus events, the top-bar right button and two seek bars send
 * casting, scale and scroll commands. Flags such as enterDaTi, isCasting, isPaused, finishOnBack
 * and hasClassId carry the current phase between these handlers, and onDestroy undoes the EventBus
 * and socket registrations that initData makes.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingDaTiMainFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingTiMuSelectedFragment;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.response.UploadTaskModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path. initData reads the intent extras with no null check, so
 * whoever opens it must pass an extras bundle.
 */
@Route(path = "/teach/TeachingMainContentActivity")
public class TeachingMainContentActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private TextView titleView;
    private int courseId;
    private TeachingTiMuSelectedFragment tiMuSelectedFragment;
    private TeachingDaTiMainFragment daTiFragment;
    /**
     * Key of the resource record that exportQuestions and isExamTypeModule look up in DbUtil; it
     * is also handed to the answering fragment.
     */
    private String priKey;
    private int moduleId;
    private String title;
    private TeachingTiMuSelectedFragment.AnswerClick answerClick;
    private TeachingDaTiMainFragment.ReturnQuestion mReturnQuestion;
    /**
     * True once the answering phase is active; it decides whether the right top-bar button toggles
     * casting or calls togglePause.
     */
    private boolean enterDaTi = false;
    /**
     * Resource key used instead of priKey to build the selection fragment when the screen opens
     * directly in the answering phase.
     */
    private String resPriKey;
    /**
     * Filled by exportQuestions on an io thread, then cleared and set to null once the JSON file
     * is written, and again in onDestroy.
     */
    public List<QuestionTypeModel> allQuestions, selectedQuestions;
    private boolean needImgTouPing = false;
    private DragFloatActionButton moreTaskButton;
    /**
     * Blocks a second export while one is running; both the success and the error handler of the
     * submit chain set it back to true.
     */
    private boolean submitReady = true;
    private ProgressDialog progressDialog;
    /**
     * True only while the first selection is shown; only then do the system back and the top-bar
     * back finish the screen directly.
     */
    private boolean finishOnBack = false;
    /**
     * onSubmit does nothing unless this is true; it is false when the screen opens in the
     * answering phase.
     */
    private boolean selectMode = true;
    private RelativeLayout smallLayout;
    private RelativeLayout bigLayout;
    /**
     * Last scale from the scale seek bar, saved to preferences under prefKeyPrefix plus "q".
     */
    private int scale = 4;
    /**
     * Vertical scroll position kept in step between the scroll seek bar and the socket peer.
     */
    private int scrollY = 0;
    /**
     * Set when a class-selected event arrives and sent with classKey in casting commands; the
     * top-bar back clears it before anything else.
     */
    private boolean hasClassId = false;
    /**
     * File name taken from the first question body's path, sent in student name commands when the
     * answering phase starts and in onDestroy.
     */
    private String bodyFileName = "";
    /**
     * Uuid of the first selected question with the current millis appended, e.g. uuid "ab" at 1000
     * ms gives "ab1000".
     */
    private String batchUuid;
    /**
     * Set in exportQuestions before the upload and sent with the answer task.
     */
    private int examType;
    private TouPingSeekBar scaleSeekBar;
    private TouPingSeekBar scrollSeekBar;
    private String prefKeyPrefix = "";
    private IconTextView iconView;
    /**
     * Starts as region id, school code and period joined as strings; a class-selected event
     * replaces it with that class id.
     */
    private String classKey = "";
    /**
     * When true, the next scale change is neither stored nor sent, and the flag is cleared.
     */
    private boolean ignoreScaleChange = false;
    private float zoomFactor = 1;
    /**
     * Switched by togglePause and setPaused; if it is true when the screen is destroyed, a
     * stop-cast command is sent.
     */
    private boolean isPaused = false;
    private Drawable thumbDrawable;
    private LinearLayout leftTouPingLayout;

    public IconTextView getIconView() {
        return iconView;
    }

    public void setIconView(IconTextView iconView) {
        this.iconView = iconView;
    }

    public LinearLayout getLeftTouPingLayout() {
        return leftTouPingLayout;
    }

    public void setLeftTouPingLayout(LinearLayout leftTouPingLayout) {
        this.leftTouPingLayout = leftTouPingLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_main_content;
    }

    @Override
    public void initView() {
        super.initView();
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        moreTaskButton = (DragFloatActionButton) findView(R.id.btn_more_task);
        scaleSeekBar = findView(R.id.scale_seekbar);
        scrollSeekBar = findView(R.id.scroll_seekbar);
        leftTouPingLayout = findView(R.id.left_touping_layout);
        bigLayout = (RelativeLayout) findView(R.id.rl_big);
        smallLayout = (RelativeLayout) findView(R.id.rl_small);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        smallLayout.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        StudentOnLineUtils.getInstance().reset();
    }

    /**
     * Right top-bar button. Its label and its click action depend on enterDaTi.
     */
    private IconTextView rightButton;

    @Override
    public void initData() {
        // Plain string joining with no separator, e.g. region 3, school "S1" and period 2 give
        // "3S12".
        classKey = String.valueOf(RegionInfo.getInstance().getCurrentRegion(TeachingMainContentActivity.this).getRegion_id()) +
                UserInfoUtils.getInstance().getLoginedAccount(TeachingMainContentActivity.this).getRelationListEntity().getSchool_code() +
                SelectModuleActivity.getCurrentPeriod();
        // Key prefix per account, e.g. kid "42" gives "42touping_scale", and the saved scale key
        // becomes "42touping_scaleq".
        prefKeyPrefix = UserInfoUtils.getInstance().getLoginedAccount(TeachingMainContentActivity.this).getKid() + "touping_scale";
        // Registers receiverEventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The scroll thumb is rescaled to 68 by 80 dp, converted to pixels for this display.
        thumbDrawable = createThumbDrawable(this, R.mipmap.common_huakuai, DisplayUtil.dpToPx(this, 68), DisplayUtil.dpToPx(this, 80));
        scrollSeekBar.setThumb(thumbDrawable);
        backButton.setOnClickListener(this);
        moreTaskButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftTouPingLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        rightButton.setText("关闭投屏");
        setLeftTouPingLayout(leftTouPingLayout);
        setIconView(rightButton);
        // Routes incoming socket messages to onMessage until onDestroy removes the receiver.
        OkSocketHelper.getInstance().addReceiver(this);
        // Selection-fragment callback. onSubmit exports and sends the chosen questions; onReset
        // jumps to the answering phase without sending anything.
        answerClick = new TeachingTiMuSelectedFragment.AnswerClick() {
            @Override
            public void onSubmit(String answerId) {
                if (selectMode) {
                    // The dialog can't be dismissed by touch or back. Its progress comes from the
                    // upload listener in exportQuestions, and its cancel button cancels the
                    // upload.
                    progressDialog = new ProgressDialog(TeachingMainContentActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("下发题目中");
                    progressDialog.setProgress(0);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    UploadFileTask.cancelUpload();
                                    dialogInterface.dismiss();
                                }
                            });
                    progressDialog.show();
                    // answerId is a comma-separated list of 1-based question numbers. They are
                    // sorted as numbers, so "3,1,10" becomes 1,3,10; sorting as strings would give
                    // 1,10,3. A non-numeric entry throws NumberFormatException, which the outer
                    // catch prints.
                    try {
                        String s = answerId;
                        String[] arr = s.split(",");
                        if (arr.length > 0) {
                            int[] sorts = new int[arr.length];
                            for (int i = 0; i < sorts.length; i++) {
                                sorts[i] = Integer.parseInt(arr[i]);
                            }
                            Arrays.sort(sorts);
                            String[] answerIds = new String[sorts.length];
                            for (int m = 0; m < answerIds.length; m++) {
                                answerIds[m] = String.valueOf(sorts[m]);
                            }
                            if (submitReady) {
                                // The export runs on an io thread. exportQuestions completes the
                                // emitter from its nested callbacks, and the observer below gets
                                // the result on the main thread.
                                Single.create(new SingleOnSubscribe <String>() {
                                    @Override
                                    public void subscribe(SingleEmitter <String> emitter) {
                                        try {
                                            exportQuestions(answerIds, emitter);
                                            submitReady = false;
                                        } catch (Exception e) {
                                            emitter.onError(e);
                                        }
                                    }
                                })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new SingleObserver <String>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                            }

                                            @Override
                                            public void onSuccess(String ignore) {
                                                hideLoading();
                                                Logger.log(ignore);
                                                submitReady = true;
                                                enterDaTi = true;
                                                finishOnBack = false;
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                switchFragment(tiMuSelectedFragment, daTiFragment);
                                                rightButton.setVisibility(View.VISIBLE);
                                                rightButton.setText("关闭投屏");
                                                leftTouPingLayout.setVisibility(View.GONE);
                                                // Setting isCasting to false first makes
                                                // toggleCasting always take its start branch, so it
                                                // sends type "1" and shows the stop label.
                                                isCasting = false;
                                                toggleCasting();
                                                EventBus.getDefault().post(new EventBusBundle(321));
                                                moreTaskButton.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                hideLoading();
                                                ThrowableExtension.printStackTrace(e);
                                                showToast("下发答题失败");
                                                submitReady = true;
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        });
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onReset() {
                enterDaTi = true;
                backButton.setVisibility(View.VISIBLE);
                moreTaskButton.setVisibility(View.VISIBLE);
                switchFragment(tiMuSelectedFragment, daTiFragment);
                rightButton.setVisibility(View.VISIBLE);
            }
        };
        // getExtras() is used directly, so a missing extras bundle throws here.
        priKey = getIntent().getExtras().getString("priKey");
        title = getIntent().getExtras().getString("title");
        moduleId = getIntent().getExtras().getInt("module_id");
        enterDaTi = getIntent().getExtras().getBoolean("isEnterDaTi");
        resPriKey = getIntent().getExtras().getString("res_prikey");
        courseId = UserInfoUtils.getInstance().getChoiceCourse(TeachingMainContentActivity.this).getCourse_id();
        needImgTouPing = getIntent().getExtras().getBoolean("isNeedImgTouPing");
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        // Opening in the answering phase builds the selection fragment from resPriKey in
        // non-select mode; otherwise it uses priKey in select mode. The answering fragment always
        // uses priKey.
        if (enterDaTi) {
            selectMode = false;
            tiMuSelectedFragment = TeachingTiMuSelectedFragment.newInstance(resPriKey, moduleId, selectMode);
        } else {
            selectMode = true;
            tiMuSelectedFragment = TeachingTiMuSelectedFragment.newInstance(priKey, moduleId, selectMode);
        }
        tiMuSelectedFragment.setAnswerClickListener(answerClick);
        daTiFragment = TeachingDaTiMainFragment.newInstance(priKey, title, moduleId);
        // The answering fragment's cancel brings back the selection fragment and hides the buttons
        // that belong only to the answering phase.
        mReturnQuestion = new TeachingDaTiMainFragment.ReturnQuestion() {
            @Override
            public void onCancel() {
                switchFragment(daTiFragment, tiMuSelectedFragment);
                rightButton.setVisibility(View.GONE);
                enterDaTi = false;
                moreTaskButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
        };
        daTiFragment.setReturnQuestion(mReturnQuestion);
        initModeView();
        initSeekBars();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // AutoSize changes the density before views inflate so the screen width counts as 1024
        // design units.
        AutoSize.autoConvertDensity(this, 1024, true);
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the AutoSize density again to the global resources on each resume.
        AutoSizeCompat.autoConvertDensityOfGlobal(this.getResources());
    }

    @Override
    public void onMessage(String testType, String messageStr) {
        try {
            switch (testType) {
                case "62":
                    // Cmd 2 reports the zoom range; the current scroll position is echoed back
                    if (new JSONObject(messageStr).optInt("Cmd") == 2) {
                        // MaxValue and CurrentY are read as doubles and cut to int, e.g. 812.7
                        // becomes 812. The max is set before the progress so the new position
                        // isn't clamped by the old range.
                        int maxRange = (int) new JSONObject(messageStr).getJSONObject("ZoomModel").getDouble("MaxValue");
                        scrollY = (int) new JSONObject(messageStr).getJSONObject("ZoomModel").getDouble("CurrentY");
                        scrollSeekBar.setMax(maxRange);
                        // When the value changes, setProgress also fires the scroll listener,
                        // which does not check fromUser and sends its own command 3.
                        scrollSeekBar.setProgress(scrollY);
                        TouPingModel touPingModel = new TouPingModel();
                        touPingModel.setY(scrollY);
                        PadBasicModel padModel4 = new PadBasicModel();
                        padModel4.setCmd(3);
                        padModel4.setData(touPingModel);
                        SocketJsonUtils.sendPadModelPlain(padModel4);
                    }
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        if (bundle.getCode() == EventBusCode.getInstance().eventClassSelected) {
            hasClassId = true;
            classKey = bundle.getBundle().getString("class_id");
            if (isCasting) {
                isCasting = false;
                toggleCasting();
            }
        }
    }

    /**
     * Decodes the resource and scales it to the exact pixel size, ignoring the aspect ratio. The
     * display density is set as target only when the bitmap carries no density of its own.
     */
    public BitmapDrawable createThumbDrawable(Activity activity, int resource, int widthInPx, int heightInPx) {
        Resources res = activity.getResources();

        Bitmap originalBitmap = BitmapFactory.decodeResource(res, resource);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, widthInPx, heightInPx, true);

        BitmapDrawable drawable = new BitmapDrawable(resizedBitmap);

        if (drawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            drawable.setTargetDensity(res.getDisplayMetrics());
        }

        return drawable;
    }

    /**
     * Both listeners ignore the fromUser flag, so changes made in code also send socket commands:
     * command 2 with the scale, and command 3 with the Y position.
     */
    private void initSeekBars() {
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The scale is saved to preferences before command 2 is sent, so the stored value
                // and the value sent always match.
                if (!ignoreScaleChange) {
                    scale = i;
                    SharePrefUtil.putInt2(TeachingMainContentActivity.this, prefKeyPrefix + "q", scale);
                    TouPingModel touPingModel = new TouPingModel();
                    touPingModel.setScale(i);
                    PadBasicModel basicModel = new PadBasicModel();
                    basicModel.setCmd(2);
                    basicModel.setData(touPingModel);
                    SocketJsonUtils.sendPadModelPlain(basicModel);
                } else {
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
        scrollSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                scrollY = i;
                TouPingModel touPingModel = new TouPingModel();
                touPingModel.setY(i);
                PadBasicModel basicModel = new PadBasicModel();
                basicModel.setCmd(3);
                basicModel.setData(touPingModel);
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

    /**
     * Runs on the io thread inside the Single from onSubmit. The steps are: resolve the file name,
     * pick the questions, save them, work out examType, write the JSON, upload it, and send the
     * answer task. Only the last or a failing step completes the emitter. Synchronized, so two
     * exports can't overlap on this activity.
     */
    private synchronized void exportQuestions(String[] answerIds, SingleEmitter <String> emitter) {
        String settingPath = DbUtil.getResourceService().query(priKey).getLocal_path();
        String currentTime = System.currentTimeMillis() + "";
        // The name is the current millis, then the last segment of the resource's local path, then
        // ".json", e.g. "/a/b/quiz.zip" at 1000 ms gives "1000quiz.zip.json".
        String settingName = currentTime + settingPath.substring(settingPath.lastIndexOf("/") + 1, settingPath.length()) + ".json";
        String newPath = FileHelper.getInstance().getSelectedXitiDir(FileHelper.DirType.PACKAGE).toString() + "/";
        String myPath = newPath + settingName;
        String title = DbUtil.getResourceService().query(priKey).getTitle();
        allQuestions = AnalysisQueryManager.readQuestionTypes(priKey, moduleId);
        selectedQuestions = new ArrayList <>();
        // Each id n selects allQuestions[n-1]. Ids outside 1 to size match nothing and are
        // skipped, and a repeated id adds the same question twice.
        for (int i = 0; i < answerIds.length; i++) {
            for (int m = 0; m < allQuestions.size(); m++) {
                if (Integer.parseInt(answerIds[i]) - 1 == m) {
                    selectedQuestions.add(allQuestions.get(Integer.parseInt(answerIds[i]) - 1));
                }
            }

        }
        // If no id matched, get(0) throws; the try in onSubmit's Single catches this and passes it
        // to the emitter as an error.
        batchUuid = selectedQuestions.get(0).getUuid() + System.currentTimeMillis();
        StudentOnLineUtils.getInstance().refreshStudents();
        // Saves the selection for this resource; the key it returns is sent later with the answer
        // task.
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionsForResource(selectedQuestions, priKey, SelectModuleActivity.getCurrentPeriod() + "", SelectModuleActivity.getCurrentResource().getCourse_id() + "", allQuestions)
                .subscribe(new SingleObserver <String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String key) {
                        // With more than one id, examType is 4 when the resource's exam_type is 1
                        // or its reserve_5 is "1", and 3 otherwise, including when exam_type is
                        // null. With one id, question type 1 or 2 gives 1 and any other type gives
                        // 2.
                        if (answerIds.length > 1) {
                            if (DbUtil.getResourceService().query(priKey).getExam_type() != null) {
                                if ((DbUtil.getResourceService().query(priKey).getExam_type()) == 1) {
                                    examType = 4;
                                } else {
                                    if (TextUtils.isEmpty(DbUtil.getResourceService().query(priKey).getReserve_5())) {
                                        examType = 3;
                                    } else {
                                        if (DbUtil.getResourceService().query(priKey).getReserve_5().equals("1")) {
                                            examType = 4;
                                        } else {
                                            examType = 3;
                                        }
                                    }
                                }
                            } else {
                                examType = 3;
                            }
                        } else {
                            for (QuestionTypeModel questionTypeModel : selectedQuestions) {
                                if (questionTypeModel.getType() == 1) {
                                    examType = 1;
                                } else if (questionTypeModel.getType() == 2) {
                                    examType = 1;
                                } else {
                                    examType = 2;
                                }
                            }
                        }
                        // The JSON is written to the package question directory under settingName;
                        // this exact path is then uploaded.
                        Utils.exportQuestionTypesToJson(myPath, selectedQuestions).subscribe(new SingleObserver <Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean ignore) {
                                // The lists are released once the file holds the selection; the
                                // upload callbacks below only need myPath and examType.
                                if (allQuestions != null) {
                                    allQuestions.clear();
                                    allQuestions = null;
                                }
                                if (selectedQuestions != null) {
                                    selectedQuestions.clear();
                                    selectedQuestions = null;
                                }
                                File file = new File(myPath);
                                Map <String, String> params = new HashMap <>();
                                params.put("name", settingName);
                                params.put("type", "1");
                                // Uploads the file with type "1". Each progress callback moves the
                                // horizontal dialog.
                                UploadFileTask.uploadTask(new UploadTaskModel(), "", file, params, new UploadFileTask.UploadTaskListener() {
                                    @Override
                                    public void onProgress(String requestTag, int progress, String fileUrl) {
                                        progressDialog.setProgress(progress);
                                    }
                                }).subscribe(new SingleObserver <UploadTaskModel>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(UploadTaskModel uploadFileModel) {
                                        try {
                                            Logger.log("接收成功:" + uploadFileModel.getName());
                                            if (FileHelper.getInstance().isExists(myPath)) {
                                                Logger.log("文件已存在");
                                            }

                                            // Announces the uploaded file to students with
                                            // examType, course, batch id, title, save key, module
                                            // flags and module id. Reporting success afterwards
                                            // lets onSubmit's observer switch fragments.
                                            SocketJsonUtils.sendAnswerTask(uploadFileModel.getName(),
                                                    examType,
                                                    Integer.parseInt(DbUtil.getResourceService().query(priKey).getCourse_id()),
                                                    batchUuid, title, SelectModuleActivity.getCurrentResource().getCourse_name(),
                                                    key, isExamTypeModule(), CommUtils.getModuleId(moduleId));
                                            emitter.onSuccess("success");
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                            emitter.onError(e);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (FileHelper.getInstance().isExists(myPath)) {
                                            Logger.log("文件已存在");
                                        }
                                        showToast("上传文件失败");
                                        ThrowableExtension.printStackTrace(e);
                                        emitter.onError(e);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast("上传文件失败");
                                ThrowableExtension.printStackTrace(e);
                                emitter.onError(e);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        emitter.onError(e);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            finish();
        }
    }

    /**
     * Module ids 11, 6, 8, 13 and 18 always count. Module 14 counts when its resource's exam_type
     * is 1 or its reserve_5 is "1", e.g. exam_type null and reserve_5 "1" gives true. Every other
     * id gives false.
     */
    private boolean isExamTypeModule() {
        if (moduleId == 11
                || moduleId == 6
                || moduleId == 8
                || moduleId == 13
                || moduleId == 18) {
            return true;
        } else {
            if (moduleId == 14) {
                ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(priKey)).unique();
                if (resourceModel.getExam_type() != null && resourceModel.getExam_type() == 1) {
                    return true;
                } else {
                    if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                        return false;
                    } else {
                        if (resourceModel.getReserve_5().equals("1")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Selection mode shows the selection fragment, lets back finish the screen, and labels the
     * right button for togglePause. Answering mode shows the answering fragment and either sends
     * the body file name or starts casting.
     */
    private void initModeView() {
        if (!enterDaTi) {
            finishOnBack = true;
            isCasting = false;
            moreTaskButton.setVisibility(View.GONE);
            switchFragment(null, tiMuSelectedFragment);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("题目投屏");
        } else {
            moreTaskButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            // Takes the part after the last slash of the first saved question's body, e.g.
            // "x/img/q1.png" gives "q1.png". It needs at least one saved question.
            bodyFileName = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().substring(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().lastIndexOf("/") + 1);
            if (needImgTouPing) {
                rightButton.setText("题目投屏");
                isCasting = false;
                SocketJsonUtils.sendNameCmdStudent(bodyFileName, "0", "0", "");
            } else {
                isCasting = false;
                toggleCasting();
            }
            switchFragment(null, daTiFragment);
            enterDaTi = true;
        }
    }

    /**
     * With from null, the container is replaced by to. Otherwise from is hidden and to is added
     * the first time or shown after that; to must not be null then. commitAllowingStateLoss lets
     * the commit go through even after the state is saved.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                fts.replace(R.id.framelayout, to);
                fts.commitAllowingStateLoss();
            }
        } else {
            if (!to.isAdded()) {
                fts.hide(from).add(R.id.framelayout, to).commitAllowingStateLoss();
            } else {
                fts.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            SocketJsonUtils.sendTypeWithForm("2", hasClassId, classKey);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        SocketJsonUtils.sendNameCmdStudent(bodyFileName, "1", "0", "");
        if (allQuestions != null) {
            allQuestions.clear();
            allQuestions = null;
        }
        selectedQuestions = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isPaused) {
            sendStopCast();
        }
        getSupportFragmentManager().beginTransaction().remove(daTiFragment).commitAllowingStateLoss();
        ClassHelperUtils.getInstance().enableTools(CommonString.TEACHING_TOOLS_KEY);
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().reset();
    }

    /**
     * Command 4 is sent with no data; togglePause and onDestroy use it to end a cast.
     */
    private void sendStopCast() {
        PadBasicModel model = new PadBasicModel();
        model.setCmd(4);
        SocketJsonUtils.sendPadModelPlain(model);
    }

    /**
     * Public so other code can set the flag that togglePause and onDestroy check.
     */
    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void togglePause() {
        if (!isPaused) {
            tiMuSelectedFragment.fetchSelectedQuestions();
            isPaused = true;
        } else {
            sendStopCast();
            isPaused = false;
            rightButton.setText("题目投屏");
            leftTouPingLayout.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.normal_topbar_back) {
            if (finishOnBack) {
                finish();
            } else {
                if (hasClassId) {
                    hasClassId = false;
                    if (isCasting) {
                        isCasting = false;
                        toggleCasting();
                    }
                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().eventClassCleared));
                } else {
                    K12AlertDialog.showDialog(this, "提示", "是否取消答题?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel event and end-answer message go out first; finally clears
                            // the saved analyses, and the screen closes only if that clearing
                            // succeeds.
                            try {
                                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().eventCancelAnswer));
                                SocketJsonUtils.sendEndAnswer("0", "1");
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            } finally {
                                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAnalyses().subscribe(new SingleObserver <String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ThrowableExtension.printStackTrace(e);
                                        showToast(e.getMessage());
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else if (viewId == R.id.btn_more_task) {
            // Tools are disabled while the helper screen is open; onDestroy enables them again.
            ClassHelperUtils.getInstance().disableTools(CommonString.TEACHING_TOOLS_KEY);
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (viewId == R.id.normal_topbar_right2) {
            if (enterDaTi) {
                toggleCasting();
            } else {
                togglePause();
            }
        }
    }

    /**
     * Package-private and changed directly by several handlers. Callers that need to start a cast
     * set it to false before calling toggleCasting.
     */
    boolean isCasting = false;

    /**
     * Flips isCasting: from casting it sends type "2" and shows one label, otherwise it sends type
     * "1" and shows the stop label. Both send hasClassId and classKey, and any exception is only
     * printed.
     */
    private void toggleCasting() {
        try {
            if (isCasting) {
                isCasting = false;
                SocketJsonUtils.sendTypeWithForm("2", hasClassId, classKey);
                rightButton.setText("名单投屏");
            } else {
                isCasting = true;
                SocketJsonUtils.sendTypeWithForm("1", hasClassId, classKey);
                rightButton.setText("关闭投屏");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
