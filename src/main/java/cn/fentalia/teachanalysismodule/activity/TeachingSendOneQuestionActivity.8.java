package cn.fentalia.teachanalysismodule.activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick{

    private TopMenuLayout topMenu;
    private TextView titleText;
    private IconTextView answerIcon, iconTextView;
    private Button buttonFirst, buttonSecond, buttonThird, buttonFifth, analysisButton;
    private TouPingSeekBar scaleSeekBar, scrollSeekBar;
    private DragFloatActionButton dragFloatButton;
    private LinearLayout answerLayout, answerBar;
    private TextView rateText;
    private ChartLayout chartLayout;
    private QuestionTypeModel currentQuestion;

    private int designWidth = 1920;
    private List<ChartModel> chartModels = new ArrayList<>();
    private List<Integer> selectedIndexes = new ArrayList<>();
    private int defaultScale = 4;
    private int currentYOffset = 0;
    private boolean exitAllowed, hasPendingBody, hasPendingAnalysis, answeringMode = true, buttonPressed = false;
    private String analysisText = "";
    private int activeIndex = -1;

    private String currentKey;

    private void uploadPageHtml(final int type) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    String fileName = "";
                    if (type == 1) {
                        fileName = "body" + System.currentTimeMillis() + ".html";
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
        }).a(AndroidSchedulers.mainThread()).b(Schedulers.b()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSuccess(String value) {
                String key = Utils.getUploadName("file://" + currentKey);
                Map<String, String> params = new HashMap<>();
                params.put("name", key);
                params.put("type", "1");
                String filePath = currentKey.startsWith("file://") ? currentKey.substring(7) : currentKey;

                UploadFileTask.upload(new File(filePath), params).a(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String url) {
                        highlightTab(activeIndex);
                        messageHandler.sendEmptyMessage(1);
                        buttonPressed = false;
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
                        hideUploadProgress();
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
                        hideUploadProgress();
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

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resetAnswerViews();
                    break;
                case 2:
                    hideUploadProgress();
                    break;
            }
        }
    };

    /**
     * 更改Tab标签背景色
     */
    private void highlightTab(int index) {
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

    private void updateAnswerPanel() {
        if (hasPendingBody || hasPendingAnalysis) {
            answerBar.setVisibility(View.VISIBLE);
        } else {
            answerBar.setVisibility(View.INVISIBLE);
        }
    }

    private synchronized void refreshChart() {
        chartLayout.setData(chartModels, selectedIndexes, "人");
    }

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
}
