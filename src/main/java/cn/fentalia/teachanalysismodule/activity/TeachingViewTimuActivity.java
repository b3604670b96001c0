/*
 * Shows a set of exercises in an embedded HTML page and feeds that page answer data in slices.
 * initData reads the title, module id and key from the intent, adds an HTML5WebView, loads a
 * bundled page, and then setupJsCallback attaches the handlers the page calls back into. When the
 * page reports a total, loadAnswerData looks up the stored record by key, loads the answer model
 * for it and appends the first slice. Later page requests append further slices through
 * appendAnswerPage, which shares answerModel and lastPage with them. The cancel handler opens the
 * first question's body as a PDF or as an image gallery.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.response.AnswerXiTiModel;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.IconTextView;

public class TeachingViewTimuActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout timuContainer;
    private HTML5WebView webView;
    private String textTitle;
    private TextView titleView;
    private String priKey;
    private int moduleId;
    private IconTextView backButton;


    @Override
    public int getLayoutId() {
        return R.layout.teach_activity_view_timu;
    }

    @Override
    public void initView() {
        super.initView();
        titleView = findView(R.id.normal_topbar_title);
        timuContainer = findView(R.id.view_timu);
        backButton = findView(R.id.normal_topbar_back);
        // The top-bar back button is hidden; the page's reset callback is what closes this screen.
        backButton.setVisibility(View.INVISIBLE);
    }

    public interface AnswerClick {

    }


    @Override
    public void initData() {
        textTitle = getIntent().getStringExtra("text_title");
        // module_id arrives as a string extra and is parsed here, so a missing or non-numeric
        // value throws NumberFormatException. moduleId later decides in onCancel whether an
        // attachment is opened.
        moduleId = Integer.parseInt(getIntent().getStringExtra("module_id"));
        priKey = getIntent().getStringExtra("pri_key");
        titleView.setText(textTitle);
        // answerModel stays null until the query in loadAnswerData succeeds; appendAnswerPage
        // reads it.
        answerModel = null;
        // The web view is built in code and sized to fill the container. The JavaScript callback
        // is attached only after loadUrl has been called.
        webView = new HTML5WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        timuContainer.addView(webView);
        webView.loadUrl("file:///android_asset/new_question_answer/subjects_7.html");
        setupJsCallback();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }


    private void setupJsCallback() {
        final IJavaScriptCallBack callBack = new IJavaScriptCallBack() {
            @Override
            public void onCancel() {
                //跳转到PDF或图片展示
                if ((moduleId == 11 || moduleId == 10 ||
                        moduleId == 17 || moduleId == 18) &&
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() != null &&
                        !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().isEmpty()
                ) {
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().contains(".pdf")) {
                        ARouter.getInstance()
                                .build("/down/PreviewPdfActivity")
                                .withString("pdf_path", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody())
                                .withString("pdf_name", "题目详情")
                                .navigation();
                    } else {
                        // Example: a body "a.jpg,b.jpg" becomes a two-entry list, passed in a
                        // bundle under "images".
                        String[] images = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().split(",");
                        if (images != null && images.length > 0) {
                            ArrayList<String> imageList = new ArrayList<>(Arrays.asList(images));
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("images", imageList);
                            launch(createIntent(TeachingStudentAnswerPictureActivity.class)
                                    .putExtra("kid", "")
                                    .putExtra("name", "题目图片")
                                    .putExtra("list", bundle));
                            hideLoading();
                        }
                    }

                }
            }

            @Override
            public void onReset() {
                super.onReset();
                TeachingViewTimuActivity.this.finish();

            }

            @Override
            public void onLoadData(String info) {
                // info is the total item count reported by the page and becomes the end bound of
                // the first slice. The slice itself is appended in a runnable posted to the web
                // view, so it does not run inside this call.
                Logger.log("count" + info);
                loadAnswerData(info);
                webView.runJavascript("startAnswerFun()");
            }

            @Override
            public void onPageAndCount(String page, String countsPer) {
                Logger.log("page:" + page + "   " + countsPer);
                // Turns a 1-based page number into slice bounds. Page 2 with 10 per page gives
                // start 11 and end 21; subList excludes the end, so items 11 to 20 are sent.
                appendAnswerPage(true, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(countsPer) + 1),
                        "" + (Integer.parseInt(page) * Integer.parseInt(countsPer) + 1));
            }

        };
        this.webView.setBackgroundColor(Color.parseColor("#00000000"));
        // This resource background replaces the transparent color set just above.
        webView.setBackgroundResource(R.color._ffffff);
        this.webView.setJavaScriptCallBack(callBack);

    }


    /**
     * Start index of the last slice sent. Starting at -1 lets the first slice, which starts at 0,
     * pass the guard in appendAnswerPage.
     */
    private int lastPage = -1;

    /**
     * Posts work to the web view that cuts items start to endCount-1 out of answerModel and passes
     * them to the page's data_append function. Both bounds arrive as decimal strings.
     */
    private void appendAnswerPage(boolean reset, final String start, final String endCount) {

        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A slice is skipped when its start lies past the list or is not above
                        // lastPage, so a repeated or earlier page request sends nothing again.
                        if (Integer.parseInt(start) >= answerModel.getList().size() ||
                                Integer.parseInt(start) <= lastPage) {
                            return;
                        }
                        lastPage = Integer.parseInt(start);
                        AnswerXiTiModel xiTiModel = new AnswerXiTiModel();

                        // An end beyond the list is clamped to its size. Example: start 11 and end
                        // 21 on 15 items sends items 11 to 14.
                        if (Integer.parseInt(endCount) > answerModel.getList().size()) {
                            xiTiModel.setList(new ArrayList<>(answerModel.getList().subList(Integer.parseInt(start), answerModel.getList().size())));
                        } else
                            xiTiModel.setList(new ArrayList<>(answerModel.getList().subList(Integer.parseInt(start),
                                    Integer.parseInt(endCount))));

                        xiTiModel.setItem_id_all(answerModel.getItem_id_all());

                        // The second argument is "1" when the slice's first item has bNumber 0 and
                        // "0" otherwise. A third argument "1" is added only when showAnalysis is
                        // false.
                        StringBuffer buffer = new StringBuffer("data_append(" + new Gson().toJson(xiTiModel).toString() + ","
                                + ((xiTiModel.getList().get(0)).getBNumber() == 0 ? "1" : "0") +
                                (showAnalysis ? "" : "," + "1") +
                                ")");
                        // The list is cleared after serialization; the string built above already
                        // holds its data.
                        xiTiModel.getList().clear();
                        webView.runJavascript(buffer.toString());
                        buffer.setLength(0);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);

                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }

    }

    private AnswerXiTiModel answerModel;
    private boolean showAnalysis = true;

    /**
     * Finds the one record whose Prikey equals priKey and loads the answer model for its resource
     * uuid and moduleId. On success the whole model is kept and the first slice is appended.
     */
    private void loadAnswerData(String total) {
        AnalysisDbModel xTiItem = DbUtil.getAnalysisDbService()
                .queryBuilder()
                .where(AnalysisDbModelDao.Properties.Prikey.eq(priKey))
                .unique();
        AnalysisQueryManager.loadAnswerModel(xTiItem.getResource_uuid(), moduleId)
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleModel((AnswerXiTiModel) o);
                    }

                    public void handleModel(AnswerXiTiModel xiTiModel) {
                        answerModel = xiTiModel;
                        // Example: total "20" gives bounds "0" and "21". lastPage becomes 0, so a
                        // page-1 request, which starts at 1, still passes the guard.
                        appendAnswerPage(true, "0", "" + (Integer.parseInt(total) + 1));

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only logged; answerModel stays null and no slice is
                        // appended.
                        ThrowableExtension.printStackTrace(e);

                    }
                });
    }
}
