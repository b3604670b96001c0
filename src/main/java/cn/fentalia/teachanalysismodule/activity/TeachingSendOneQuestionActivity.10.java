package cn.fentalia.teachanalysismodule.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TopMenuModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.chart.ChartLayout;

// Activity that sends a single question to the pads, saves the corrections,
// captures the question and analysis views and opens the answer-image preview.
@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private TopMenuLayout topMenu;
    private DragFloatActionButton floatButton;
    private IconTextView centerIconView, iconTextView;
    private Space spacer;
    private RelativeLayout compareLayout;
    private Button buttonFirst, analysisButton, buttonSecond, buttonThird, buttonFourth, buttonFifth;
    private TextView titleText, rateText;
    private ChartLayout chartLayout;
    private IconTextView answerIcon;

    private JsoupHtmlWebView questionWebView;
    private LinearLayout contentLayout, answerLayout2, analysisLayout;
    private JsoupHtmlWebView analysisWebView;

    private String lastBitmapPath = "";

    private List<ZhuGuanPictureModel> pictureModels = null;
    private List<ZhuGuanPictureModel> imageModels = null;
    private List<AnswerDbModel> answers;
    private int commitCount = 0;
    private QuestionTypeModel currentQuestion;
    private List<QuestionTypeModel> questionTypes;

    private String sessionName = String.valueOf(System.currentTimeMillis()).substring(10);
    private String analysisKey, bodyImagePath, analysisImagePath, answerImagePath, cachedFileName3, currentKey, currentParse;
    private int activeIndex = -1, designWidth = 1920, designHeight = 2080, currentPage = 0, captureHeight = 0;

    private List<CorrectionModel> correctionModels;

    private void captureSelectedContent() {

        int contentHeight;
        if (activeIndex == 1) {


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

    private void sendQuestionToPads() {
        showLoading();

        NewPadToServerModel padToServerModel = new NewPadToServerModel();
        padToServerModel.setCmd(0);
        padToServerModel.setName(sessionName);
        padToServerModel.setCourse(SelectModuleActivity.getCurrentCourse().getCourse_id());

        List<NewPadToServerModel.QuestionsBean> questionsBeanList = new ArrayList<>();
        NewPadToServerModel.QuestionsBean questionsBean = new NewPadToServerModel.QuestionsBean();
        questionsBean.setSnum(Integer.parseInt(currentQuestion.getsNumber()));
        questionsBean.setBnum(0);

        questionsBean.setAnswer(currentQuestion.getAnswer());

        questionsBean.setUuid(currentQuestion.getUuid());

        if (currentQuestion.getType() == 1) {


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
                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveOrUpdate(questionTypeModels, analysisKey, "" + SelectModuleActivity.getClassId(), "" + SelectModuleActivity.getCurrentCourse().getCourse_id(),
                        questionTypes, true).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Logger.log("下发成功");
                        onQuestionSent();
                    }

                    @Override
                    public void onError(Throwable e) {

                        ThrowableExtension.printStackTrace(e);
                        dismissLoading();
                        showToast("下发失败");
                    }
                });
            }
        }


    }


    private void saveCorrectionsAndNotifyEnd() {

        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    correctionModels = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(
                            TeachingSendOneQuestionActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getCurrentPrikey()));


                    for (int i = 0; i < correctionModels.size(); i++) {
                        if (null != correctionModels.get(i).getDetailBeans() && !correctionModels.get(i).getDetailBeans().isEmpty()) {
                            Collections.sort(correctionModels.get(i).getDetailBeans(),
                                    new NumIndexComparator());

                            for (int j = 0; j < correctionModels.get(i).getDetailBeans().size(); j++) {
                                correctionModels.get(i).getDetailBeans().get(j).setPosition(j);

                            }
                        }
                    }


                    AnalysisDbModel analysisDbModel = (AnalysisDbModel) DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.a(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getCurrentPrikey()), new WhereCondition[0]).c();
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
        }).a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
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
                        dismissLoading();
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

                        dismissLoading();
                    }
                });


    }

    public static class NumIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByNumber((CorrectionModel.DetailBean) o1, (CorrectionModel.DetailBean) o2);
        }

        public int compareByNumber(CorrectionModel.DetailBean p1, CorrectionModel.DetailBean p2) {
            String number1, number2;
            if (TextUtils.isEmpty(p1.getNumber())) {
                number1 = "-1";
            } else {
                number1 = p1.getNumber().replace("%", "");
            }

            if (TextUtils.isEmpty(p2.getNumber())) {
                number2 = "-1";
            } else {
                number2 = p2.getNumber().replace("%", "");
            }
            return Integer.parseInt(number1) > Integer.parseInt(number2) ? 1 : Integer.parseInt(number1) ==
                    Integer.parseInt(number2) ? 0 : -1;
        }
    }

    private void deleteAnswers() {

        DbUtil.getAnswerDbService().delete(answers);
    }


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
        }).a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String filePath) {


                        if (null != imageModels && !imageModels.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", (Serializable) imageModels);
                            launchActivity(createIntent(TeachingAnswerImageActivity.class).putExtras(bundle));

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

    private void captureContent(int index, int contentHeight) {
        currentPage = index;
        activeIndex = index;
        captureHeight=0;

        showProgressDialog(getString(fentalia.commonmodule.R.string.action_waiting), null, true, false);
        captureHeight = (int) (questionWebView.getContentHeight() * questionWebView.getScale()+0.5);

        if (captureHeight < designHeight) captureHeight = designHeight;

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    if (index == 1) {

                        bodyImagePath = Utils.saveViewCapture(questionWebView, contentHeight);


                        lastBitmapPath = bodyImagePath;
                        currentKey = bodyImagePath;
                    } else if (index == 2) {

                        analysisImagePath = Utils.saveViewCapture(analysisWebView, contentHeight);
                        currentKey = analysisImagePath;
                    } else if (index == 3) {

                        cachedFileName3 = Utils.saveViewCapture(contentLayout, contentLayout.getHeight());
                        currentKey = cachedFileName3;
                    } else if (index == 4) {
                        answerImagePath = Utils.saveViewCapture(answerLayout2, answerLayout2.getHeight());
                        currentKey = answerImagePath;
                    } else if (index == 5) {
                        if (SharePrefUtil.getInt(TeachingSendOneQuestionActivity.this,"lastUsageType",0)==1) {
                            if (answerLayout2.getVisibility() == View.VISIBLE) {
                                currentParse = saveBitmapToFile(mergeBitmapsVertically(getViewBitmap(answerLayout2),getViewBitmap(analysisLayout),true));
                            } else {
                                currentParse = Utils.saveViewCapture(analysisLayout, analysisLayout.getHeight());
                            }
                        } else {
                            currentParse = Utils.saveViewCapture(answerLayout2, answerLayout2.getHeight());
                        }
                        currentKey = currentParse;

                    }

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
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String filePath) {

                        onCaptureSuccess();


                    }

                    @Override
                    public void onError(Throwable e) {

                        buttonFirst.setBackground(getDefaultButtonBackground());
                        buttonFirst.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        analysisButton.setBackground(getDefaultButtonBackground());
                        analysisButton.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonSecond.setBackground(getDefaultButtonBackground());
                        buttonSecond.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonThird.setBackground(getDefaultButtonBackground());
                        buttonThird.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        buttonFifth.setBackground(getDefaultButtonBackground());
                        buttonFifth.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        dismissLoading();
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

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
        Rect rect3 = new Rect(0, bitmap1.getHeight(), destWidth, destHeight);
        canvas.drawBitmap(bitmap1, rect1, rect1, null);
        canvas.drawBitmap(bitmap2, rect2, rect3, null);
        return bitmap;
    }


    @Override
    public void onTabClick(TopMenuModel topMenuModel, int i) {

    }
}
