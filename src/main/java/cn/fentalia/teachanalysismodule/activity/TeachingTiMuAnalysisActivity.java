/*
 * Shows a per-question analysis of an exercise set in a web view, driven by JavaScript callbacks
 * from the page. initData reads the exam key, class, module id and flags from the intent before
 * the callbacks are registered. The page first calls onLoadData, which rebuilds the checked
 * question UUIDs and loads the answer model; appendDataToWebView then pushes slices of that model
 * to the page, and onPageAndCount requests further slices as the page pages forward. Tapping a
 * question runs onImagePair, which resolves the matching question model on an io thread, stores it
 * and routes to the single-question screen. The public static fields classId, isPreview, isClick
 * and checkedUUids outlive the instance and are reset in initData or onDestroy.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.response.AnswerXiTiModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 教师习题分析的题目分析
 */
@Route(path = "/teach/TeachingTiMuAnalysisActivity")
public class TeachingTiMuAnalysisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 定义一个静态的用来存储classId的变量
     */
    public static String classId = "" + SelectModuleActivity.getCurrentPeriod();
    /**
     * 用来标志是否是预览
     */
    public static boolean isPreview = false;
    /**
     * Lets onImagePair handle only one tap at a time: it is set before the background lookup
     * starts, cleared on success or error, and reset in initData.
     */
    public static boolean isClick = false;
    /**
     * 定义一个静态的用来存储所有题目的uuid
     */
    public static List<String> checkedUUids = null;
    //header组件
    private IconTextView mbackTV;
    //webview组件
    private HTML5WebView webview;
    //部分变量
    private String pri_key, title, class_id;
    /**
     * Full answer model loaded in onLoadData; appendDataToWebView and onPageAndCount slice it, and
     * onPageAndCount does nothing while it is null or empty.
     */
    private AnswerXiTiModel answerXiTiModel;

    /**
     * position and real_position are zero-based forms of the start and end strings from
     * onImagePair; real_position indexes the question list and, plus one, is sent on as timu_id.
     */
    private int module_id, position, real_position;
    /**
     * Both are passed unchanged to the single-question screen; res_pri also keys the resource
     * lookup in isObjectiveExam when module_id is 14.
     */
    private String filePath, res_pri;
    //来自课堂中的课后题
    private boolean isKeTangExam = false;

    @Override
    public int getLayoutId() {
        return R.layout.teach_timu_analysis;
    }

    @Override
    public void initView() {
        super.initView();
        webview = (HTML5WebView) findView(R.id.timu_webview);
        mbackTV = (IconTextView) findView(R.id.normal_topbar_back);
    }

    @Override
    public void initData() {
        isClick = false;
        pri_key = getIntent().getStringExtra("EXAM_PRI_KEY");
        // Overwrites the static classId, which the question queries filter on; it can be null if
        // the extra is absent, and onDestroy restores it to the current period string.
        classId = getIntent().getStringExtra("class_id");
        title = getIntent().getStringExtra("EXAM_TITLE_KEY");
        // module_id arrives as a string extra; a missing or non-numeric value makes
        // Integer.parseInt throw here.
        module_id = Integer.parseInt(getIntent().getStringExtra("module_id"));
        isKeTangExam = getIntent().getBooleanExtra("isKeTang", false);
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        filePath = getIntent().getStringExtra("filePath");
        res_pri = getIntent().getStringExtra("res_pri");

        // Registers the exam key with the shared singleton; onImagePair sets it again right before
        // navigating.
        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(pri_key);

        mbackTV.setOnClickListener(this);
        // Registered last because every callback reads the fields filled in above.
        initJsCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the model list and the checked UUIDs so a later instance does not see this
        // screen's data through the static field.
        if (answerXiTiModel != null) {
            answerXiTiModel.getList().clear();
            answerXiTiModel = null;
        }
        if (checkedUUids != null){
            checkedUUids.clear();
            checkedUUids = null;
        }
        class_id = "";
        classId = "" + SelectModuleActivity.getCurrentPeriod();
        // The web view is detached from its parent, then loading stops, JavaScript is turned off
        // and history and child views are cleared before destroy.
        ViewParent parent = webview.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webview);
        }
        webview.stopLoading();
        webview.getSettings().setJavaScriptEnabled(false);
        webview.clearHistory();
        webview.removeAllViews();
        webview.destroy();
    }

    private void initJsCallback() {
        webview.setJavaScriptCallBack(new IJavaScriptCallBack() {
            /**
             * 查看题目原件（PDF或图片）
             */
            @Override
            public void onCancel() {
                // Acts only for modules 9, 10, 11, 17 and 18, and only when the singleton holds at
                // least one question type; the first entry's body decides which viewer opens.
                if (module_id == 11 || module_id == 10
                        || module_id == 17 || module_id == 18 || module_id == 9) {
                    if (null != SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()
                            && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().isEmpty()) {
                        // A body containing ".pdf" is opened whole as the PDF path.
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().contains(".pdf")) {
                            ARouter.getInstance()
                                    .build("/down/PreviewPdfActivity")
                                    .withString("pdf_path",SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody())
                                    .withString("pdf_name","题目详情")
                                    .navigation();
                        }else {
                            // Otherwise the body is split on commas into image URLs; for example
                            // "a.jpg,b.jpg" gives two images passed in a bundle under "images".
                            String[] urls = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().split(",");
                            if (urls != null && urls.length > 0) {
                                ArrayList<String> listUrls = new ArrayList<>(Arrays.asList(urls));
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("images", listUrls);
                                launch(createIntent(TeachingStudentAnswerPictureActivity.class).putExtra("kid", "")
                                        .putExtra("name", "题目图片").putExtra("list", bundle));
                                hideLoading();
                            }
                        }

                    }
                }
            }

            @Override
            public void onCapture(String[] images) {
                super.onCapture(images);
            }

            /**
             * 点击题目，保存题目数据后跳转到单题页面
             * @param start
             * @param end
             */
            @Override
            public void onImagePair(String start, String end) {
                // Ignores taps while an earlier tap's lookup is still running.
                if (isClick) {
                    return;
                }
                showLoading();
                isClick = true;
                // The page sends one-based numbers; start "3" and end "5" give position 2 and
                // real_position 4, and only real_position drives the lookup.
                position = Integer.parseInt(start) - 1;
                real_position = Integer.parseInt(end) - 1;
                Logger.log(position + "," + real_position);
                Single.create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> e) {
                        try {
                            // Non-classroom exams take the question type directly from
                            // loadQuestionTypes at real_position.
                            if (!isKeTangExam) {

                                // Any exception here, such as an index past the end of the list,
                                // goes to e.onError, which hides loading and clears isClick.
                                QuestionTypeModel list = AnalysisQueryManager.loadQuestionTypes(pri_key).get(real_position);
                                IntentDataUtils.saveValue(TeachingTiMuAnalysisActivity.this, list, "intent_question_key");
                                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(pri_key);
                            } else {
                                // Classroom exams start from the singleton's stored questions in
                                // preview, otherwise from the database rows matching this exam
                                // key, class and the current course.
                                List<QuestionDbModel> listsModel = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions();
                                if (!isPreview) {
                                    listsModel = DbUtil.getQuestionDbService().queryBuilder()
                                            .where(QuestionDbModelDao.Properties.Prikey.eq(pri_key))
                                            .where(QuestionDbModelDao.Properties.Class_id.eq(classId))
                                            .where(QuestionDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id()))).build().list();
                                }
                                List<QuestionTypeModel> questionTypeModels = new ArrayList<>();
                                if (null != listsModel && !listsModel.isEmpty()) {
                                    List<QuestionTypeModel> questionTypeModels1 = new ArrayList<>();
                                    // First pass: for each stored question, takes the first
                                    // question type with the same number and UUID, so matches come
                                    // out in stored-question order.
                                    for (int i = 0; i < listsModel.size(); i++) {
                                        for (int j = 0; j < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); j++) {
                                            if (listsModel.get(i).getNumber().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getsNumber()) &&
                                                    listsModel.get(i).getUuid().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getUuid())) {
                                                questionTypeModels1.add(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j));
                                                break;
                                            }
                                        }
                                    }
                                    // Second pass reorders those matches into question-type order;
                                    // for stored questions B, A and types A, B, C the result is A,
                                    // B, and real_position indexes this list.
                                    for (int i = 0;i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size();i++) {
                                        for (int j = 0;j < questionTypeModels1.size();j++){
                                            if(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i).getsNumber().equals(questionTypeModels1.get(j).getsNumber()) &&
                                                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i).getUuid().equals(questionTypeModels1.get(j).getUuid())){
                                                questionTypeModels.add(questionTypeModels1.get(j));
                                                break;
                                            }
                                        }
                                    }
                                }
                                // With no stored questions the list is empty, so this throws and
                                // the tap ends in onError.
                                QuestionTypeModel list = questionTypeModels.get(real_position);
                                IntentDataUtils.saveValue(TeachingTiMuAnalysisActivity.this, list, "intent_question_key");
                                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(pri_key);
                            }
                            e.onSuccess("success");
                        } catch (Exception rx) {
                            e.onError(rx);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable improvement) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The payload is always the string "success"; navigation uses only the
                        // fields captured on this screen.
                        navigateToQuestion((String) o);
                    }

                    public void navigateToQuestion(String s){
                        hideLoading();
                        ARouter.getInstance()
                                .build("/teach/TeachingOneQuestionActivity")
                                .withString("filePath", filePath)
                                .withString("res_pri", res_pri)
                                .withInt("timu_id", real_position +1)
                                .withInt("module_id", module_id)
                                .withBoolean("isPreview", isPreview)
                                .withString("prikey", pri_key)
                                .withString("class_id", classId)
                                .navigation();
                        // Cleared only after navigation is started, so a second tap cannot race
                        // the first.
                        isClick = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        e.printStackTrace();
                        isClick = false;
                    }
                });
            }

            /**
             * 加载第一页
             * @param timu_id
             */
            @Override
            public void onLoadData(final String timu_id) {
                // Preview reads the singleton's stored questions; otherwise the same database
                // query as in onImagePair is used.
                final List<QuestionDbModel> listsModel;
                if (!isPreview) {
                    listsModel = DbUtil.getQuestionDbService().queryBuilder()
                            .where(QuestionDbModelDao.Properties.Prikey.eq(pri_key))
                            .where(QuestionDbModelDao.Properties.Class_id.eq(classId))
                            .where(QuestionDbModelDao.Properties.Course_id.eq(Integer.valueOf(SelectModuleActivity.getCurrentResource().getCourse_id()))).build().list();
                } else {
                    listsModel = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions();
                }
                // Rebuilt on every call and left empty when no questions are stored; the same
                // two-pass match as onImagePair keeps only the UUIDs, in question-type order.
                checkedUUids = new ArrayList<>();
                if (null != listsModel && !listsModel.isEmpty()) {
                    List<QuestionTypeModel> questionTypeModels1 = new ArrayList<>();
                    for (int i = 0; i < listsModel.size(); i++) {
                        for (int j = 0; j < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); j++) {
                            if (listsModel.get(i).getNumber().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getsNumber()) &&
                                    listsModel.get(i).getUuid().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getUuid())) {
                                questionTypeModels1.add(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j));
                                break;
                            }
                        }
                    }
                    for (int i = 0;i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size();i++) {
                        for (int j = 0;j < questionTypeModels1.size();j++){
                            if(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i).getsNumber().equals(questionTypeModels1.get(j).getsNumber()) &&
                                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i).getUuid().equals(questionTypeModels1.get(j).getUuid())){
                                checkedUUids.add(questionTypeModels1.get(j).getUuid());
                                break;
                            }
                        }
                    }
                }
                // Non-classroom exams load through loadAnswerModel; classroom exams use
                // loadAnswerModelWithRate with true.
                if (!isKeTangExam) {
                    AnalysisQueryManager.loadAnswerModel(pri_key, module_id)
                            .subscribe(new SingleObserver<AnswerXiTiModel>() {
                                @Override
                                public void onSubscribe(Disposable improvement) {

                                }

                                @Override
                                public void onSuccess(AnswerXiTiModel answerModel) {
                                    handleAnswerModel(answerModel);
                                }

                                public void handleAnswerModel(AnswerXiTiModel answerModel) {
                                    answerXiTiModel = answerModel;
                                    // The first slice runs from "0" to timu_id plus one; timu_id
                                    // "9" asks for items 0 to 9, since the end is exclusive.
                                    // Module 8 sends isWorking false and isShowAllText 0, every
                                    // other module true and 1.
                                    if (module_id == 8) {
                                        appendDataToWebView(false, "0", (Integer.parseInt(timu_id) + 1) + "", 0);
                                    } else {
                                        appendDataToWebView(true, "0", (Integer.parseInt(timu_id) + 1) + "", 1);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                } else {
                    AnalysisQueryManager.loadAnswerModelWithRate(pri_key, module_id, true).subscribe(new SingleObserver<AnswerXiTiModel>() {
                        @Override
                        public void onSubscribe(Disposable improvement) {

                        }

                        @Override
                        public void onSuccess(AnswerXiTiModel answerModel) {
                            handleAnswerModel(answerModel);
                        }

                        public void handleAnswerModel(AnswerXiTiModel answerModel) {
                            answerXiTiModel = answerModel;
                            // For classroom exams a nonzero BNumber on the first item selects
                            // isWorking false; objective exams send isShowAllText 0 and others 1.
                            if (!answerXiTiModel.getList().isEmpty() && answerXiTiModel.getList().get(0).getBNumber() != 0) {
                                if (isObjectiveExam()) {
                                    appendDataToWebView(false, "0", (Integer.parseInt(timu_id) + 1) + "", 0);
                                } else {
                                    appendDataToWebView(false, "0", (Integer.parseInt(timu_id) + 1) + "", 1);
                                }
                            } else {
                                if (isObjectiveExam()) {
                                    appendDataToWebView(true, "0", (Integer.parseInt(timu_id) + 1) + "", 0);
                                } else {
                                    appendDataToWebView(true, "0", (Integer.parseInt(timu_id) + 1) + "", 1);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void onPageAndCount(final String page, final String numDivIndex) {
                // Converts a page number and page size into a slice: start is (page - 1) * size +
                // 1 and end is page * size + 1, so page 2 of size 10 gives 11 to 21. The flags
                // follow the same rules as the classroom load.
                if (null != answerXiTiModel && !answerXiTiModel.getList().isEmpty()) {
                    if (answerXiTiModel.getList().get(0).getBNumber() != 0) {
                        if (isObjectiveExam()) {
                            appendDataToWebView(false, "" + (((Integer.parseInt(page) - 1) * (Integer.parseInt(numDivIndex)) + 1)), "" + ((Integer.parseInt(page) * (Integer.parseInt(numDivIndex)) + 1)), 0);
                        } else {
                            appendDataToWebView(false, "" + (((Integer.parseInt(page) - 1) * (Integer.parseInt(numDivIndex)) + 1)), "" + ((Integer.parseInt(page) * (Integer.parseInt(numDivIndex)) + 1)), 1);
                        }
                    } else {
                        if (isObjectiveExam()) {
                            appendDataToWebView(true, "" + (((Integer.parseInt(page) - 1) * (Integer.parseInt(numDivIndex)) + 1)), "" + ((Integer.parseInt(page) * (Integer.parseInt(numDivIndex)) + 1)), 0);
                        } else {
                            appendDataToWebView(true, "" + (((Integer.parseInt(page) - 1) * (Integer.parseInt(numDivIndex)) + 1)), "" + ((Integer.parseInt(page) * (Integer.parseInt(numDivIndex)) + 1)), 1);
                        }
                    }
                }
            }
        });
    }

    //已追加到网页的最大起始下标
    private int loadedNum = -1;

    /**
     * Runs on the web view's thread via post. A slice is sent only when start lies inside the list
     * and exceeds loadedNum, which begins at -1; after start 11 is sent, a repeated request for 11
     * or anything lower is dropped, and loadedNum is never reset for this instance.
     */
    private void appendDataToWebView(final boolean isWorking, final String start, final String end, final int isShowAllText) {
        try {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Integer.parseInt(start) < answerXiTiModel.getList().size() && Integer.parseInt(start) > loadedNum) {
                            loadedNum = Integer.parseInt(start);
                            AnswerXiTiModel answerXiTiModel1 = new AnswerXiTiModel();
                            // The end is clamped to the list size; with 15 items, start 11 and end
                            // 21 send items 11 to 14.
                            if (Integer.parseInt(end) > answerXiTiModel.getList().size()) {
                                answerXiTiModel1.setList(new ArrayList<>(answerXiTiModel.getList().subList(Integer.parseInt(start), answerXiTiModel.getList().size())));
                            } else {
                                answerXiTiModel1.setList(new ArrayList<>(answerXiTiModel.getList().subList(Integer.parseInt(start), Integer.parseInt(end))));
                            }
                            // isAll is 1 only for modules 17 and 18.
                            int isAll = 0;
                            if (module_id == 17 || module_id == 18) {
                                isAll = 1;
                            }
                            answerXiTiModel1.setItem_id_all(answerXiTiModel.getItem_id_all());
                            // Builds the page call data_append(json, isWorking as 1 or 0,
                            // isShowAllText, isAll), carrying item_id_all over from the full
                            // model.
                            StringBuffer sb = new StringBuffer("data_append("
                                    + new Gson().toJson(answerXiTiModel1).toString() + "," + (isWorking ? 1 : 0) + "," + isShowAllText + "," + isAll + ")");
                            // The slice was copied into its own ArrayList, so clearing it after
                            // serialisation leaves the full model's list intact.
                            answerXiTiModel1.getList().clear();
                            webview.runJavascript(sb.toString());
                            sb.setLength(0);
                        }
                    } catch (Exception e) {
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
        if (id == R.id.tab_back) {
            onBackPressed();
            finish();
        } else if (id == R.id.normal_topbar_back) {
            onBackPressed();
            finish();
        }
    }

    /**
     * For module 14 the resource row keyed by res_pri decides: exam_type 1 is objective, otherwise
     * reserve_5 equal to "1" is objective and empty or any other value is not. Every other module
     * counts as objective only for 6, 8, 11, 13 and 18.
     */
    private boolean isObjectiveExam() {
        boolean zg;
        if (module_id == 14) {
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder()
                    .where(ResourceModelDao.Properties.PriKey.eq(res_pri)).unique();
            if (resourceModel.getExam_type() == 1) {
                zg = true;
            } else if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                zg = false;
            } else if (resourceModel.getReserve_5().equals("1")) {
                zg = true;
            } else {
                zg = false;
            }
        } else {
            zg = module_id == 11 || module_id == 6 || module_id == 8 || module_id == 13 || module_id == 18;
        }
        return zg;
    }
}
