package cn.fentalia.teachanalysismodule.activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import cn.fentalia.teachanalysismodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ButtonClickUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private TopMenuLayout topMenu; // 顶部导航

    private TextView countText;

    private Button buttonFirst, analysisButton, buttonSecond, buttonThird, buttonFourth, buttonFifth;
    private TextView commitTitle, commitTitle1, uncommitTitle1; // 已提交/未提交标题
    private RecyclerView questionSwitchList;
    private RecyclerView loadUnansweredStudents; // 未作答名单
    private RelativeLayout mainLayout, projectionLayout;

    private LinearLayout contentLayout, answerBar;
    private LinearLayout analysisContainer;
    private LinearLayout answerLayout2, analysisLayout;


    private int designWidth = 1920, designHeight = 2080;
    private int currentPosition;
    private TextView rateText;
    private List<ChartModel> chartModels = new ArrayList<>();
    private List<TableModel> tableModels = new ArrayList<>();
    private DragFloatActionButton floatButton; // 悬浮按钮
    private ChartLayout chartLayout;

    private int defaultScale = 4;
    private TouPingSeekBar scaleSeekBar;
    private QuestionTypeModel currentQuestion;
    private IconTextView iconTextView, centerIconView, answerIcon;
    private String answerKey = "", bodyImagePath, answerImagePath, currentKey, currentParse;
    private List<String> answeredKids = new ArrayList<>();
    private String scaleKey = ""; // 缩放比例的存储key
    private List<AnswerDbModel> answers;
    private int answerCount = 0; // 已提交答案人数
    private boolean pendingSync = false; // 表格刷新中
    private List<StudentDbModel> students;

    private List<CorrectionModel> correctionModels; // 批改名单
    private int commitCount = 0;
    private List<AnswerDbModel> backupAnswers = new ArrayList<>(); // 答题数据备份，取消生成报告时写回数据库
    private boolean answeringMode = true; // 为true时未在答题/批改中，可以返回
    private String cachedFileName3;

    private boolean isLoading = false;
    private boolean isRateShown = false;
    private int activeIndex = -1; // 记录当前点击的哪个button:  1是题目，2是解析，3是统计，4是得分/结果，5是名单;
    private boolean buttonPressed = false; // 标识是否上一页、下一页点击事件

    @Override
    public void onClick(final View v) {
        // 屏显、切题
        if (v.getId() == R.id.button_timu || v.getId() == R.id.button_jiexi || v.getId() == R.id.up_btn || v.getId() == R.id.down_btn) {
            answerBar.setVisibility(View.VISIBLE);
        }

        // 左上角返回按钮
        if (v.getId() == R.id.tab_topbar_back) {
            if (!answeringMode) {
                showMessage("请先结束答题/批改");
            } else {
                finish();
            }
        }
        // 切图 - 放大
        else if (v.getId() == R.id.rl_big) {
            if (defaultScale >= 10) {
                showMessage("已经是最大了");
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
            if (defaultScale <= 0) {
                showMessage("已经是最小了");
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
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            } else {
                Logger.info("c = " + bodyImagePath);

                prepareCapture();
            }
        }
        // 未作答
        else if (v.getId() == R.id.tv_uncommit_title1) {
            uncommitTitle1.setBackground(buildCornerBlueBackground());
            uncommitTitle1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            commitTitle1.setBackground(buildCornerGreyBackground());
            commitTitle1.setTextColor(Color.parseColor("#333333"));

            // 显示未作答名单
            analysisLayout.setVisibility(View.VISIBLE);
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
            analysisLayout.setVisibility(View.GONE);
        }
        // 更多任务
        else if (v.getId() == R.id.btn_more_task) {
            ClassHelperUtils.getInstance().disableTools(CommonString.MORE_TASK);
            ARouter.a().a("/tools/ClassHelperActivity").navigation();
        }
        // 上一页
        else if (v.getId() == R.id.up_btn) {
            // 当前是题目、解析
            if (activeIndex == 1 || activeIndex == 2) {
                // 重复点击
                if (!ButtonClickUtils.isFastClickById(R.id.up_btn)) {
                    buttonPressed = true;
                    reportFileState(2); // 1是下一页，2是上一页
                } else {
                    showMessage("操作过于频繁");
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
                    showMessage("操作过于频繁");
                }
            }
        }
        // 按钮 - 题目
        else if (v.getId() == R.id.button_timu) {
            // 未连接电脑
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            } else {
                activeIndex = 1;
                buttonPressed = false;

                floatButton.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(currentQuestion.getBody())) {
                    showMessage("暂无题干");
                } else {
                    uploadPageHtml(activeIndex);
                    floatButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // 按钮 - 解析
        else if (v.getId() == R.id.button_jiexi) {
            // 未连接电脑
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 2;
                buttonPressed = false;

                uploadPageHtml(activeIndex);

                floatButton.setVisibility(View.VISIBLE);
            }
        }
        // 按钮 - 统计
        else if (v.getId() == R.id.button_tongji) {
            // 未连接电脑
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 3;
                buttonPressed = false;
                // 屏蔽悬浮球
                floatButton.setVisibility(View.GONE);

                // 加载标识
                if (!TextUtils.isEmpty(cachedFileName3)) {
                    currentKey = cachedFileName3;
                }

                if (contentLayout.getVisibility() == View.VISIBLE) {
                    activeIndex = 3;
                    commitCount = 0;
                    captureSectionImage(3, 0);
                } else {
                    showMessage("暂无统计");
                }
            }
        }
        // 按钮 - 得分/结果
        else if (v.getId() == R.id.button_defen_or_jieguo) {
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 4;
                buttonPressed = false;

                if (!TextUtils.isEmpty(answerImagePath)) {
                    currentKey = answerImagePath;
                }

                if (answerLayout2.getVisibility() == View.VISIBLE) {
                    if (pendingSync) {
                        showMessage("刷新表格中请重试");
                    } else {
                        activeIndex = 4;
                        commitCount = 0;
                        captureSectionImage(4, 0);

                        floatButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    floatButton.setVisibility(View.GONE);
                    showMessage("暂无答题结果");
                }
            }
        }
        // 按钮 - 对比
        else if (v.getId() == R.id.button_duibi) {
            openAnswerImages();
        }
        // 按钮 - 名单
        else if (v.getId() == R.id.button_mingdan) {
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            } else {
                // 赋值
                activeIndex = 5;
                buttonPressed = false;

                if (!TextUtils.isEmpty(currentParse)) {
                    currentKey = currentParse;
                }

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
                    if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1) {
                        // 需打开未作答名单
                        if (loadUnansweredStudents.getVisibility() == View.VISIBLE) {
                            activeIndex = 5;
                            commitCount = 0;
                            captureSectionImage(5, 0);
                        } else {
                            showMessage("请打开未作答名单");
                        }

                    } else {
                        activeIndex = 5;
                        commitCount = 0;
                        captureSectionImage(5, 0);
                    }
                }
            }
        }
        // 右上角按钮
        else if (v.getId() == R.id.tab_topbar_right) {
            // 未连接电脑
            if (!isPcConnected()) {
                showMessage(getString(R.string.not_connect_pc_tips));
            }
            else {
                // 1. 当前未在答题/批改中，开始下发
                if (answeringMode) {
                    if (!ClassHelperUtils.getInstance().isInitialized()) {
                        showMessage(getString(R.string.not_connect_jz));
                    } else {
                        isLoading = false;
                        updateFinishButton();

                        if (answers != null && answers.size() != 0) {
                            // 备份答题数据
                            backupAnswers = new ArrayList<>(answers);
                            prepareAnswerCache();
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

                        refreshCorrectRate(true);
                        saveRightRate();

                        sendQuestionToServer();

                        answeringMode = !answeringMode;
                    }
                } else {
                    // 0人提交时先弹框确认
                    if (answerCount == 0) {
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
                                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAnalyses().a(new SingleObserver<String>() {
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
                        resetToIdle();
                        answeringMode = !answeringMode;
                    }
                }
            }
        }
    }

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

        loadQuestionTypes();

        if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
            centerIconView.setText("下发答题");
        } else {
            centerIconView.setText("下发自批");
        }

        sendCorrectionsToServer();

        EventBus.a().c(new EventBusBundle(EventBusCode.getInstance().correctionFinished));
    }

    /**
     * 创建或更新批改名单并保存
     */
    private void saveCorrectionList() {
        Single.a(new SingleOnSubscribe<String>() {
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
        }).a(AndroidSchedulers.a()).b(Schedulers.b())
                .a(new SingleObserver<String>() {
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
                        dismissLoading();
                    }

                    void onLoadComplete(String s) {
                        dismissLoading();
                    }
                });
    }


}
