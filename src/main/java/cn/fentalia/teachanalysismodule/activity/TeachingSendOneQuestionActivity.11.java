package cn.fentalia.teachanalysismodule.activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingDaTiFragment;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {
    private List<QuestionTypeModel> questionTypes;
    private int currentPage = 0;
    private int activeIndex = -1;
    private DragFloatActionButton floatButton;
    private TopMenuLayout topMenu;
    private LinearLayout answerBar;
    private Button buttonFirst;
    private Button buttonSecond;
    private Button buttonThird;
    private Button analysisButton;
    private Button buttonFifth;
    private IconTextView answerIcon;
    private IconTextView centerIconView;
    private JsoupHtmlWebView questionWebView;
    private JsoupHtmlWebView analysisWebView;
    private ChartLayout chartLayout;
    private RelativeLayout answerLayout;
    private LinearLayout answerLayout2;
    private RecyclerView questionSwitchList;
    private LinearLayout contentLayout;
    private LinearLayout answerContainer;
    private TextView rateText;
    private TextView titleText;
    private String bodyImagePath;
    private String analysisImagePath;
    private boolean hasPendingBody = false;
    private boolean hasPendingAnalysis = false;
    private boolean isLoading = false;
    private boolean isSubmitted = false;
    private boolean isRateShown = false;
    private String answerImagePath;
    private int lastMode;
    private int extraType;
    private QuestionTypeModel currentQuestion;
    private Space spacer;
    private TouPingSeekBar scaleSeekBar;
    private TouPingSeekBar scrollSeekBar;
    private List<ChartModel> chartModels = new ArrayList<>();
    private List<Integer> selectedIndexes = new ArrayList<>();
    private List<TableModel> tableModels = new ArrayList<>();
    private List<ZhuGuanPictureModel> pictureModels = null;
    private List<StudentDbModel> students;
    private IconTextView iconTextView;
    private String cachedFileName3;
    private int moduleId;
    private int designWidth = 1920;
    private int designHeight = 2080;

    private boolean buttonPressed=false;

    private String currentKey;

    private void uploadCurrentFile() {
        String userCustomFileName="";
        if(activeIndex!=1&&activeIndex!=2){
             userCustomFileName= Utils.getCustomFileName("file://"+currentKey);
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

        UploadFileTask.upload(new File(mKey), params).a(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Object o) {
                onUploadSuccess((String) o);
            }

            public void onUploadSuccess(String url) {
                highlightTab(TeachingSendOneQuestionActivity.this.currentPage);
                TeachingSendOneQuestionActivity.this.dismissLoading();
                TeachingSendOneQuestionActivity.this.messageHandler.sendEmptyMessage(1);
                TeachingSendOneQuestionActivity.this.buttonPressed = false;
                if (TeachingSendOneQuestionActivity.this.activeIndex == 1 || TeachingSendOneQuestionActivity.this.activeIndex == 2) {
                    if(TextUtils.isEmpty(TeachingSendOneQuestionActivity.this.currentKey)){

                    }else{
                        SocketJsonUtils.sendCommand(3, "0", "0", "0");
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
                TeachingSendOneQuestionActivity.this.dismissLoading();
                TeachingSendOneQuestionActivity.this.messageHandler.sendEmptyMessage(2);
                TeachingSendOneQuestionActivity.this.showToast("图片上传失败");
            }
        });
    }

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

            String userCustomFileName= Utils.getCustomFileName("file://"+currentKey);

            if (activeIndex == 3 || activeIndex == 4 || activeIndex == 5) {
                if(TextUtils.isEmpty(userCustomFileName)){

                }else{
                    String shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
                    SocketJsonUtils.sendFileState(shortFileName, "" + state, "0");
                }

            } else {
                if(buttonPressed){

                    if(TextUtils.isEmpty(userCustomFileName)){

                    }else{
                        String shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
                        SocketJsonUtils.sendFileCommand(shortFileName, "" + state, "300");
                        }
                }else{
                    if(TextUtils.isEmpty(userCustomFileName)){

                    }else{
                        String shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
                        SocketJsonUtils.sendFileState(shortFileName, "" + state, "0");
                        SocketJsonUtils.sendCommand(0, "0", "0", "5");
                        SocketJsonUtils.sendFileCommand(shortFileName, "0", "0");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.dismissLoading();
        }
    }

    private void sendCurrentFileName() {
        String shortFileName = "";

        String userCustomFileName=Utils.getCustomFileName("file://"+currentKey);
        try {
            shortFileName=userCustomFileName.substring(userCustomFileName.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(shortFileName) || shortFileName.equals("null")) {
                shortFileName = "";
            }
            SocketJsonUtils.sendFileState(shortFileName, "" + 1, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {

        EventBus bus = EventBus.getDefault();
        EventBusCode.getInstance();
        bus.c(new EventBusBundle(345));

        if (questionWebView != null) {
            questionWebView.release();
        }
        if (analysisWebView != null) {
            analysisWebView.release();
        }
        this.dismissLoading();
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
        if (!TextUtils.isEmpty(cachedFileName3)) {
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
        PadBasicModel basicModel = new PadBasicModel();
        basicModel.setCmd(4);
        SocketJsonUtils.sendModel(basicModel);
        super.onDestroy();

        if (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1) {
            ClassHelperUtils.getInstance().setScreenState(CommonString.DEFAULT_SCREEN_STATE);
        }
        TeachingDaTiFragment.isSending = false;
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearQuestionTypes();
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().clearAll();
        StudentOnLineUtils.getInstance().clear();
        if(questionTypes!=null){
            questionTypes.clear();
            questionTypes=null;
        }
        EventBus.getDefault().b(this);
        OkSocketHelper.getInstance().removeReceiver(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle event) {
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
                                dirPath = FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.lastIndexOf(".zip")) + "/";//存放解压后的图片文件夹
                                pictureModels.get(position).setUnZipPath(dirPath);
                                ZipHelper.unzip(zipPath.trim(), dirPath.trim());
                                pictureModels.get(position).setPaths((ArrayList) ZipHelper.getFilePaths(dirPath));
                                pictureModels.get(position).setFirstPath(ZipHelper.getFilePaths(dirPath).get(0));
                                pictureModels.get(position).setSize(ZipHelper.getFilePaths(dirPath).size());
                            } catch (Exception e) {
                                singleEmitter.onError(e);
                            }
                        }
                    } else {
                        Logger.log("文件为空");
                    }
                }
            } catch (Exception e) {
                singleEmitter.onError(e);
            }
        }).a(AndroidSchedulers.mainThread()).b(Schedulers.b()).a(new SingleObserver<String>() {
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

    private Drawable buildRoundButtonBackground() {
        int answeredBtnRadius = DisplayUtil.dip2px(this, 100);
        Drawable answeredBtnBg = new DrawableCreator.Builder()
                .setCornersRadius((float) answeredBtnRadius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return answeredBtnBg;
    }

    private Drawable buildSmallButtonBackground() {
        int btnRadius = DisplayUtil.dip2px(this, 4);
        Drawable btnBg = new DrawableCreator.Builder()
                .setCornersRadius((float) btnRadius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return btnBg;
    }

    private Drawable buildCornerBlueBackground() {
        int radius = DisplayUtil.dip2px(this, 16);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildCornerGreyBackground() {
        int radius = DisplayUtil.dip2px(this, 16);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildSolidBlueBackground() {
        int radius = DisplayUtil.dip2px(this, 4);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildSolidGreenBackground() {
        int radius = DisplayUtil.dip2px(this, 4);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._63DE78))
                .setStrokeColor(ContextCompat.getColor(this, R.color._63DE78))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildSolidBlueAltBackground() {
        int radius = DisplayUtil.dip2px(this, 4);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildSolidYellowBackground() {
        int radius = DisplayUtil.dip2px(this, 4);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._FECC75))
                .setStrokeColor(ContextCompat.getColor(this, R.color._FECC75))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildSolidRedBackground() {
        int radius = DisplayUtil.dip2px(this, 4);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeColor(ContextCompat.getColor(this, R.color._F97871))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Drawable buildOutlineButtonBackground() {
        int radius = DisplayUtil.dip2px(this, 4);
        Drawable bg = new DrawableCreator.Builder()
                .setCornersRadius((float) radius)
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dip2px(this, 1.0F)).build();

        return bg;
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshContent();
                    break;
                case 2:
                    dismissLoading();
                    break;

            }
        }
    };

    public class ScrollGridLayoutManager extends GridLayoutManager {
        private boolean scrollEnabled = true;

        public ScrollGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public ScrollGridLayoutManager(Context context, int spanCount
                , int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public ScrollGridLayoutManager(Context context, AttributeSet attrs
                , int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }
}
