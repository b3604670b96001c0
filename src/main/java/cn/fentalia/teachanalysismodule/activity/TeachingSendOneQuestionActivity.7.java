package cn.fentalia.teachanalysismodule.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import java.util.ArrayList;
import java.util.Arrays;

import cn.fentalia.teachanalysismodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.JsoupHtmlWebView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private int designWidth = 1920;

    private boolean exitAllowed;

    private boolean isPreview = false;

    private TextView rateText;

    private JsoupHtmlWebView questionWebView, analysisWebView;

    private RecyclerView questionSwitchList;

    private TopMenuLayout topMenu;

    private Button buttonFirst, buttonSecond, buttonThird, buttonFourth, buttonFifth, analysisButton;

    /**
     * 空白
     */
    private Space spacer;

    /**
     * 图表布局
     */
    private ChartLayout chartLayout;

    private LinearLayout answerLayout2, answerContainer, analysisContainer;

    private String analysisText = "";
    private LinearLayout analysisLayout;

    private DragFloatActionButton floatButton;

    /**
     * 图标
     */
    private IconTextView iconTextView, answerIcon;

    private LinearLayout answerBar;

    private TouPingSeekBar scrollSeekBar;
    private int currentPosition;

    private int activeIndex = -1;
    private RecyclerView optionList;

    /**
     * 试题模型
     */
    private QuestionTypeModel currentQuestion;

    private int moduleId;

    //缩放比例
    private double largeWidthRatio, largeHeightRatio, scaleFactor, percentValue;

    private int indentPx;

    /**
     * 根据当前试题设置题目、答案与解析内容以及底部按钮的显示
     */
    private void bindQuestionView() {
        buttonFifth.setVisibility(View.GONE);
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
        if (body.contains("【答案】")) {//题目中包括“答案”
            //题目截取（0，题目包括答案的位置）
            body = body.substring(0, body.indexOf("【答案】"));
        }
        //设置内容 margin左边距 为题目
        String questionContent = "<div style='margin-left:" + indentPx + "px;'>" + body + "</div>";
        StringBuffer buf = new StringBuffer(questionContent);
        //在头部插入绝对定位的题号
        String topHtml = "<div style='position:absolute;top:10px;left:0;color:black;'>" + currentQuestion.getsNumber() + ".</div>";
        buf.insert(0, topHtml);
        String answerContent;//答案 内容
        if (TextUtils.isEmpty(currentQuestion.getAnswer())) {//题目答案是空
            if (currentQuestion.getType() == 1 || currentQuestion.getType() == 2) {
                answerContent = "[答案]  暂无答案";//赋值 暂无答案
            } else {//类型不是1或2
                answerContent = "";//不设置
            }
        } else {//题目答案不为空
            if (currentQuestion.getType() == 1) {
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


            questionWebView.loadHtml(buf.toString(), largeWidthRatio, largeHeightRatio);
            this.analysisWebView.loadHtml(answerContent + analysis, largeWidthRatio, largeHeightRatio);

            exitAllowed = false;
            analysisText = answerContent + analysis;
            //设置完成回调
            questionWebView.setCompleteListener(new JsoupHtmlWebView.ICompleteListener() {
                @Override
                public void onPageFinished2(boolean success) {
                    if (success) {
                        exitAllowed = true;
                        if (!isPcConnected()) {//PC未连接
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
                                openActivity(buildIntent(TeachingStudentAnswerPictureActivity.class).putExtra("kid", "").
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
}
