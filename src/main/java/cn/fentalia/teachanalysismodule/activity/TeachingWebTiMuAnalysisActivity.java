/*
 * Shows a question set in an HTML5 web view and feeds it question data in slices through
 * JavaScript callbacks. When the page asks for data, the answer model for the current module and
 * type is queried asynchronously and stored in answerModel, and the first slice is pushed to the
 * page. Later page and count requests cut further slices from that stored model. Each slice goes
 * through appendDataToWeb, which runs on the web view's queue and uses lastLoadedIndex so that a
 * start index is appended only once and only in increasing order. Other callbacks open a PDF or
 * image preview of the first question type's body, or open a single-question screen.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebTotalQuestionFragment;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.response.AnswerXiTiModel;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 显示题目和解析
 */
public class TeachingWebTiMuAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;

    private HTML5WebView webView;
    private String questionData, moduleTag, examTitle, pageHtml;

    /**
     * Full model from the last successful query. appendDataToWeb slices it, onPageAndCount does
     * nothing until it is set, and onDestroy empties it.
     */
    private AnswerXiTiModel answerModel;
    // 模块id
    private int moduleId, typeId, contentId;

    // 记录上一次追加数据的起始索引
    private int lastLoadedIndex = -1;
    /**
     * Static, so its value carries over from earlier instances. initData resets it to false on
     * each start.
     */
    public static boolean questionLoaded = false;

    /**
     * Static list shared by every instance. onDestroy clears it and sets it to null.
     */
    public static List<String> cachedItems = null;


    @Override
    public int getLayoutId() {
        return R.layout.teach_timu_analysis;
    }

    @Override
    public void initView() {
        super.initView();
        webView = (HTML5WebView) findView(R.id.timu_webview);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
    }

    @Override
    public void initData() {
        questionLoaded = false;

        moduleTag = TeachingMainActivity.classId;
        examTitle = getIntent().getStringExtra("EXAM_TITLE_KEY");
        // The module id comes from a static field of the fragment, not from the intent. It selects
        // the behaviour of every callback below.
        moduleId = TeachingWebTotalQuestionFragment.moduleId;
        // A missing extra defaults to 0, for both this id and content_id.
        typeId = getIntent().getIntExtra("type_id", 0);
        contentId = getIntent().getIntExtra("content_id", 0);

        // 试题id
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(questionData);

        backButton.setOnClickListener(this);

        setupJavaScriptCallBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (answerModel != null) {
            answerModel.getList().clear();
            answerModel = null;
        }
        if(cachedItems != null) {
            cachedItems.clear();
            cachedItems = null;
        }
        pageHtml = "";

        // The web view is detached from its parent before it is stopped and destroyed.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }


    // 注册js回调
    private void setupJavaScriptCallBack() {
        webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onCancel() {
                // A preview opens only for modules 9, 10, 11, 17 and 18 that have at least one
                // question type. Every other case does nothing.
                if((moduleId == 11 || moduleId == 10 || moduleId == 17 || moduleId == 18 || moduleId == 9) &&
                        AnalysisIntentDataUtil.getInstance().getQuestionTypes() != null &&
                        !AnalysisIntentDataUtil.getInstance().getQuestionTypes().isEmpty()) {
                    // A body containing ".pdf" is passed whole as the PDF path.
                    if (AnalysisIntentDataUtil.getInstance().getQuestionTypes().get(0).getBody().contains(".pdf")) {
                        ARouter.getInstance().build("/down/PreviewPdfActivity").withString("pdf_path", AnalysisIntentDataUtil.getInstance().getQuestionTypes().get(0).getBody())
                                .withString("pdf_name", "题目详情").navigation();
                    } else {
                        // Any other body is read as a comma-separated list of image URLs, so
                        // "a.png,b.png" opens two images.
                        String[] urls = AnalysisIntentDataUtil.getInstance().getQuestionTypes().get(0).getBody().split(",");
                        if(urls != null && urls.length > 0) {
                            ArrayList<String> list = new ArrayList<>(Arrays.asList(urls));
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("images", list);
                            openIntent(createIntent(TeachingStudentAnswerPictureActivity.class).putExtra("kid", "").putExtra("name", "题目图片").putExtra("list", bundle));
                            hideLoading();
                        }
                    }
                }
            }

            @Override
            public void onCapture(String[] urls) {
                super.onCapture(urls);
            }

            @Override
            public void onImagePair(String position, String img) {
                Intent intent = new  Intent(TeachingWebTiMuAnalysisActivity.this, TeachingWebOneQuestionActivity.class);
                // img is a 1-based number from the page, so "3" opens position 2. A non-numeric
                // value throws NumberFormatException.
                intent.putExtra("position", Integer.parseInt(img) - 1);

                intent.putExtra("type_id", typeId);
                intent.putExtra("content_id", contentId);
                intent.putExtra("module_id", moduleId);

                openIntent(intent);
            }

            @Override
            public void onLoadData(String position) {
                // The query is asynchronous. On error the exception is only printed and
                // answerModel stays as it was.
                AnalysisQueryManager.loadAnswerModelByClass(moduleId, typeId).subscribe(new SingleObserver<AnswerXiTiModel>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AnswerXiTiModel t) {
                        handleModel(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void handleModel(final AnswerXiTiModel t) {
                        answerModel = t;
                        // An empty list stores the model but appends nothing.
                        if (answerModel.getList().isEmpty()) {
                            return;
                        }
                        // isShow is true only when the first item's BNumber is 0. mode is 0 for
                        // modules 8 and 18 and 1 for all others. The first slice runs from 0 to
                        // position+1, so position "4" sends items 0 to 4.
                        if (answerModel.getList().get(0).getBNumber() != 0) {
                            if (isSpecialModuleType()) {
                                appendDataToWeb(false, "" + 0, "" + (Integer.parseInt(position) + 1), 0);
                            } else {
                                appendDataToWeb(false, "" + 0, "" + (Integer.parseInt(position) + 1), 1);
                            }
                        } else {
                            if (isSpecialModuleType()) {
                                appendDataToWeb(true, "" + 0, "" + (Integer.parseInt(position) + 1), 0);
                            } else {
                                appendDataToWeb(true, "" + 0, "" + (Integer.parseInt(position) + 1), 1);
                            }
                        }
                    }
                });
            }

            @Override
            public void onPageAndCount(String page, String count) {
                // Page requests are ignored until onLoadData has stored a non-empty model.
                if (answerModel != null && !answerModel.getList().isEmpty()) {
                    if (answerModel.getList().get(0).getBNumber() != 0) {
                        if (isSpecialModuleType()) {
                            // start is (page-1)*count+1 and end is page*count+1. For page "2" and
                            // count "10", items 11 to 20 are sent, with end 21 exclusive. All four
                            // branches use this formula; only isShow and mode differ.
                            appendDataToWeb(false, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(count) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(count) + 1), 0);
                        } else {
                            appendDataToWeb(false, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(count) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(count) + 1), 1);
                        }
                    } else {
                        if (isSpecialModuleType()) {
                            appendDataToWeb(true, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(count) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(count) + 1), 0);
                        } else {
                            appendDataToWeb(true, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(count) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(count) + 1), 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * 将 [start, end) 区间的题目数据追加到网页中
     */
    private void appendDataToWeb(final boolean isShow, final String start, final String end, final int mode) {
        try {
            // Posting to the web view's queue runs the JavaScript call, and every read or write of
            // lastLoadedIndex, on that view's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // start must lie inside the list and be greater than the last start. The
                        // initial -1 lets 0 pass. A repeated or lower start is dropped, so after
                        // start 11, a second request for 11 or for 1 is ignored. A null
                        // answerModel throws here and is caught below.
                        if(Integer.parseInt(start) < answerModel.getList().size() &&
                                Integer.parseInt(start) > lastLoadedIndex) {
                            lastLoadedIndex = Integer.parseInt(start);

                            AnswerXiTiModel temp = new AnswerXiTiModel();
                            // An end past the list size is clamped to the size. With 15 items,
                            // start 11 and end 21 send items 11 to 14.
                            if (Integer.parseInt(end) > answerModel.getList().size()) {
                                // The subList range is copied into a new ArrayList, so the slice
                                // is not a view of answerModel's list.
                                temp.setList(new ArrayList<>(answerModel.getList().subList(Integer.parseInt(start), answerModel.getList().size())));
                            } else {
                                temp.setList(new ArrayList<>(answerModel.getList().subList(Integer.parseInt(start), Integer.parseInt(end))));
                            }

                            // type is 1 for modules 17 and 18 and 0 otherwise.
                            int type = 0;
                            if (moduleId == 17 || moduleId == 18) {
                                type = 1;
                            }
                            temp.setItem_id_all(answerModel.getItem_id_all());

                            // The page function data_append receives the JSON slice, isShow as 1
                            // or 0, mode, and type.
                            StringBuffer str = new StringBuffer("data_append(" + new Gson().toJson(temp).toString() + "," + (isShow ? 1 : 0) + "," + mode + "," + type + ")");
                            temp.getList().clear();
                            webView.runJavascript(str.toString());

                            str.setLength(0);
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed and the slice is skipped. A failure
                        // after lastLoadedIndex has been set still counts that start as loaded, so
                        // the slice is not retried.
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back buttons behave the same way.
        if (id == R.id.tab_back) {
            onBackPressed();
            finish();
        } else if (id == R.id.normal_topbar_back) {
            onBackPressed();
            finish();
        }
    }

    /**
     * 是否为特殊处理模块
     */
    private boolean isSpecialModuleType() {
        // Modules 8 and 18 are sent mode 0 in data_append.
        return moduleId == 18 || moduleId == 8;
    }

}
