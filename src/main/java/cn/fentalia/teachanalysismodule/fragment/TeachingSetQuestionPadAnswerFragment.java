/*
 * Lets a teacher fill in an answer card in a web view, then either save it as a draft or send it
 * to connected devices. initViews resolves the card layout from the arguments or from the local
 * database and wires the web view callbacks. When the page finishes loading, loadQuestionSource
 * supplies either the stored card data or a freshly built card, and the page is filled with it.
 * When the page hands back its answers, the saveAsDraft and submitDirectly flags decide what
 * happens next. Saving a draft writes a database row and, unless in single-login mode, syncs it to
 * the server. Submitting flattens the answers, writes a JSON file and a resource record, saves the
 * question package and then sends a socket message before opening the next screen.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingDTQMainActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingMainActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionCardDraftActivity;
import cn.fentalia.teachanalysismodule.model.HtmlQuestionCardAnswerModel;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;
import cn.fentalia.teachanalysismodule.utils.FastQuestionSyncWebHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.questioncard.QuestionCardModel;
import fentalia.commonmodule.db.questioncard.QuestionCardModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.widget.AnalysisWebView;
import fentalia.commonmodule.widget.IJavaScriptCallBack;

/**
 * The hosting screen drives this fragment through requestAnswerData and requestDraftSubmit, and
 * the web view reports back through the callback set in initViews.
 */
public class TeachingSetQuestionPadAnswerFragment extends BaseFragment implements View.OnClickListener {

    public interface OnPreStepPressListener {
    }

    /**
     * Holds the last question JSON built by submitAnswers, kept alongside the copy written to
     * disk.
     */
    private String questionCardJson = "";
    /**
     * The raw card data most recently returned by the page; set only when that data is non-empty
     * and has no error.
     */
    private String questionData;
    private TextView titleTextView;
    /**
     * Starts at the first group's start number in initViews and goes up by one for every question
     * that buildAnswerList flattens.
     */
    private int questionNumber;
    /**
     * The card data that was pushed into the web page. It comes from the database for a stored
     * card or is generated by loadQuestionSource for a new one.
     */
    private String savedQuestionData = "";
    private QuestionCardTypeModel questionCardType;
    /**
     * Database id of the draft card as a string. It is empty or null for a new card, and the draft
     * save fills it in so that later saves target the same row.
     */
    private String cardId;
    /**
     * When true, the page data is written as a draft. Set only by requestDraftSubmit.
     */
    private boolean saveAsDraft = false;
    /**
     * When true, the answers are not submitted to devices after the page returns them.
     * requestDraftSubmit sets it together with saveAsDraft, so a draft save never also submits.
     */
    private boolean submitDirectly = false;
    /**
     * Resource key shared by the resource record, the saved question package and the next screen.
     * saveResourceRecord assigns it, and submitAnswers reads it afterwards.
     */
    private String priKey;
    private AnalysisWebView webView;

    /**
     * Either argument may be absent. With a null model, initViews loads the layout from the card
     * row whose id is given, so the id must then be a numeric string.
     */
    public static TeachingSetQuestionPadAnswerFragment newInstance(QuestionCardTypeModel questionCardModel, String id) {
        Bundle args = new Bundle();
        args.putSerializable("model", questionCardModel);
        args.putString("id", id);
        TeachingSetQuestionPadAnswerFragment fragment = new TeachingSetQuestionPadAnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_set_question_answer;
    }

    @Override
    public void setupView(View rootView) {

    }

    @Override
    public void initViews() {
        titleTextView = (TextView) findView(contentView, R.id.question_card_answer_title_tv);
        // The "model" and "id" keys must match those written by newInstance.
        questionCardType = (QuestionCardTypeModel) getArguments().getSerializable("model");
        cardId = getArguments().getString("id");
        // For a reopened draft, the card layout is stored as JSON in the question_type_model
        // column and is parsed back here. Long.parseLong throws if cardId is null or not numeric.
        if (questionCardType == null) {
            QuestionCardModel model = DbUtil.getQuestionCardService().query(Long.parseLong(cardId));
            questionCardType = Utils.getGson().fromJson(model.getQuestion_type_model(), QuestionCardTypeModel.class);
        }
        // Takes the first group's start number, so the card must have at least one question group
        // or get(0) throws.
        questionNumber = questionCardType.getQuestionTypeListModels().get(0).getStartQuestionNumber();

        webView = (AnalysisWebView) findView(contentView, R.id.question_card_answer_webview);
        // The callbacks below run in response to the page. onLoadComplete fills the page, and
        // onQuestionCardDataPair receives what the page collected.
        webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onLoadComplete() {
                Logger.log("onJsLoadComplete");

                // loadQuestionSource does its database or JSON work on the io scheduler and
                // delivers on the main thread, so the view calls in onSuccess are made on the UI
                // thread.
                loadQuestionSource().subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Holds the first group's start question number, not a score flag. It is
                        // passed as the last argument of data_append.
                        final String hasScore = String.valueOf(questionCardType
                                .getQuestionTypeListModels().get(0).getStartQuestionNumber());
                        savedQuestionData = s;
                        // The card JSON goes into the script call as a literal object. The other
                        // arguments are 0, the card's has_score value and the start number. For
                        // example, has_score "1" and start 1 give data_append(<json>,0,1,1).
                        webView.evaluateScript("data_append("
                                + savedQuestionData
                                + ",0,"
                                + questionCardType.getHas_score() + ","
                                + hasScore + ")");

                        // The title is the card name, then its time, then the total-score suffix
                        // from buildScoreText, which is empty for unscored cards.
                        titleTextView.setText(questionCardType.getName_title()
                                + questionCardType.getTime() + buildScoreText());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });
            }

            @Override
            public void onSelectPic() {
                Logger.log("onSelectPicClick");
                // Opens the photo picker for a single photo with video turned off. The chosen
                // paths are only written to the log.
                PhotoPicker.with(getActivity())
                        .type("photo")
                        .maxCount(1)
                        .c(false)
                        .d(true)
                        .shareEnabled(false)
                        .videoEnabled(false)
                        .start(new OnResultListener() {
                            @Override
                            public void onPhotos(ArrayList<String> pathList) {
                                for (int i = 0; i < pathList.size(); i++) {
                                    Logger.log(pathList.get(i));
                                }
                            }
                        });
            }

            @Override
            public void onQuestionCardDataPair(final String data, String error) {
                Logger.log("onGetQuestioncardData = " + data);
                if (TextUtils.isEmpty(data)) {
                    dismissProgressDialog();
                    showToast("数据有误");
                } else {
                    if (!TextUtils.isEmpty(error)) {
                        dismissProgressDialog();

                        // The page's error text is shown in a dialog that cannot be cancelled and
                        // closes only through its single button.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage(error)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();

                    } else {

                        questionData = data;

                        if (saveAsDraft) {
                            if (TextUtils.isEmpty(questionData)) {
                                showToast("暂无题目可以保存");
                                return;
                            }
                            // A new row is built each time. Setting the id from cardId lets
                            // saveOrUpdate overwrite the existing draft instead of adding a second
                            // one.
                            QuestionCardModel model = new QuestionCardModel();
                            model.setCreate_time(System.currentTimeMillis());
                            if (!TextUtils.isEmpty(cardId)) {
                                model.setId(Long.parseLong(cardId));
                            }
                            model.setQuestion_data(questionData);
                            // The layout is stored next to the answers, so initViews and
                            // loadQuestionSource can rebuild the card from this row alone.
                            model.setQuestion_type_model(CommUtils.getGson().toJson(questionCardType));

                            DbUtil.getQuestionCardService().saveOrUpdate(model);

                            // The id is read back from the model after the save, so a later draft
                            // save in this fragment targets the same row.
                            cardId = String.valueOf(model.getId());
                            dismissProgressDialog();
                            // In single-login mode the draft stays local and the draft list opens
                            // at once. Otherwise the card is synced first, and the draft list
                            // opens whether the upload fails or completes, each with its own
                            // toast.
                            if (BaseApplication.isSingleLogin) {
                                ((BaseActivity) getActivity()).startPage(TeachingQuestionCardDraftActivity.class);
                            } else {
                                FastQuestionSyncWebHelper.syncQuestionCard(cardId, data, questionCardType, getActivity()).subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ((BaseActivity) getActivity()).startPage(TeachingQuestionCardDraftActivity.class);
                                        showToast("上传失败");
                                    }

                                    @Override
                                    public void onComplete() {
                                        ((BaseActivity) getActivity()).startPage(TeachingQuestionCardDraftActivity.class);
                                        showToast("保存并上传成功");
                                    }
                                });
                            }
                        }
                        // Draft saves set submitDirectly, so this runs only for requestAnswerData,
                        // where both flags are false.
                        if (!submitDirectly) {
                            submitAnswers(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds up questionValue times questionCount over all groups. For example, 10 questions at 2.0
     * and 4 at 5.0 give 40.0, which yields " (共40.0分)". The total is a double turned into a
     * string, so it always shows a decimal part. A has_score of "0" yields an empty string.
     */
    private String buildScoreText() {
        double totalScore = 0.0;
        String score = "";
        String totalScoreStr = "";
        if (!questionCardType.getHas_score().equals("0")) {
            for (QuestionCardTypeModel.QuestionTypeListModel questionTypeListModel : questionCardType
                    .getQuestionTypeListModels()) {
                double questionValue = questionTypeListModel.getQuestionValue();
                int questionCount = questionTypeListModel.getQuestionCount();
                double questionSum = questionValue * questionCount;
                totalScore += questionSum;
            }
            score = totalScore + "";
        }
        if (!TextUtils.isEmpty(score)) {
            totalScoreStr = " (共" + score + "分)";
            return totalScoreStr;
        } else {
            return "";
        }
    }

    /**
     * Flattens the answers, writes them to a file with a resource record (which sets priKey),
     * saves the question package and finally sends the socket message. Exceptions thrown while
     * building or writing, such as a non-numeric courseId, reach the catch and show a toast.
     * Errors inside the asynchronous save go to the observers instead.
     */
    private void submitAnswers(String questionData) {
        try {
            final List<QuestionTypeModel> analysisList = buildAnswerList(questionData);

            final SocketPackageModel socketPackageModel = new SocketPackageModel();

            String questionJson = CommUtils.getGson().toJson(analysisList);
            socketPackageModel.setQJson(questionJson);
            socketPackageModel.setClassTitle(questionCardType.getName_title() + questionCardType.getTime());
            // Class type 3 is used when has_score is "0" and 4 otherwise. saveResourceRecord uses
            // the same rule for the prefix of priKey.
            int type = 3;
            if (!questionCardType.getHas_score().equals("0")) {
                type = 4;
            }
            socketPackageModel.setClassType(type);
            // Adding the current time in milliseconds to the title and time makes each send get a
            // new class uuid, even for the same card.
            socketPackageModel.setClassUuid(questionCardType.getName_title() + questionCardType.getTime() + System.currentTimeMillis());
            socketPackageModel.setCourseId(Integer.parseInt(TeachingMainActivity.courseId));
            socketPackageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
            socketPackageModel.setFileName("");
            socketPackageModel.setFileType(9);
            questionCardJson = questionJson;
            Logger.log("questionCardString = " + questionJson);
            // Must run before saveQuestionPackage below, because saveResourceRecord assigns the
            // priKey that the package save and the next screen use.
            saveQuestionCardFile(questionJson);

            int current_module_id = 0;

            // Each branch sets two ids together. The socket package gets module 10 or 11, and the
            // package save and next screen get 17 or 18.
            if (questionCardType.getHas_score().equals("0")) {
                socketPackageModel.setModule_id(10);
                current_module_id = 17;
            } else {
                socketPackageModel.setModule_id(11);
                current_module_id = 18;
            }

            // Copied into a final local so the anonymous observers can read it.
            final int finalModule_id = current_module_id;

            // The two branches save the package the same way and differ only in what follows.
            // Device type 4 also logs an analytics event and navigates by route. Every other
            // device type starts TeachingDTQMainActivity directly.
            if (ClassHelperUtils.getInstance().getDeviceType() == 4) {
                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionPackage(
                        analysisList,
                        priKey,
                        SelectModuleActivity.getCurrentPeriod() + "",
                        SelectModuleActivity.getCurrentResource().getCourse_id() + "",
                        "-1",
                        "-1",
                        finalModule_id + "",
                        questionCardType.getName_title()
                ).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(final String analysis_title) {
                        String current_socket_type = "";
                        // The CeYan flag follows has_score: false for "0" and true otherwise. The
                        // label passed to the analytics event follows the same rule.
                        if (questionCardType.getHas_score().equals("0")) {
                            socketPackageModel.setCeYan(false);
                            current_socket_type = "无分";
                        } else {
                            socketPackageModel.setCeYan(true);
                            current_socket_type = "有分";
                        }

                        socketPackageModel.setAnalysis_Title(analysis_title);

                        String sendMsg = CommUtils.getGson().toJson(socketPackageModel);
                        OkSocketHelper
                                .getInstance()
                                .sendMessage(SocketCommd.getPrimaryCode(),
                                        sendMsg);
                        dismissProgressDialog();
                        BaiduEventUtils.sendEventWithMode(getActivity(), "K21", "下发答题", "答题模式", current_socket_type);
                        // The next screen gets the same priKey twice, under "priKey" and
                        // "res_prikey", along with the module id from the second pair above.
                        ARouter.getInstance().build("/teach/TeachingMainContentActivity")
                                .withBoolean("isEnterDaTi", true)
                                .withInt("module_id", finalModule_id)
                                .withString("priKey", priKey)
                                .withString("title", questionCardType.getName_title() + questionCardType.getTime())
                                .withString("res_prikey", priKey)
                                .navigation();
                        // Finishes the host activity, so going back does not return to the answer
                        // card.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                });
            } else {
                SaveOrUpdateQuestionAndAnalysisUtil.getInstance().saveQuestionPackage(
                        analysisList,
                        priKey,
                        SelectModuleActivity.getCurrentPeriod() + "",
                        SelectModuleActivity.getCurrentResource().getCourse_id() + "",
                        "-1",
                        "-1",
                        finalModule_id + "",
                        questionCardType.getName_title()
                ).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(final String analysis_title) {
                        // Same CeYan rule as the other branch. No analytics event is sent here.
                        if (questionCardType.getHas_score().equals("0")) {
                            socketPackageModel.setCeYan(false);
                        } else {
                            socketPackageModel.setCeYan(true);
                        }

                        socketPackageModel.setAnalysis_Title(analysis_title);

                        String sendMsg = CommUtils.getGson().toJson(socketPackageModel);
                        OkSocketHelper
                                .getInstance()
                                .sendMessage(SocketCommd.getPrimaryCode(),
                                        sendMsg);
                        dismissProgressDialog();
                        // Passes priKey, the display title and the module id as intent extras.
                        startActivity(new Intent(getActivity(), TeachingDTQMainActivity.class)
                                .putExtra("priKey", priKey)
                                .putExtra("title", questionCardType.getName_title() + questionCardType.getTime())
                                .putExtra("module_id", finalModule_id));

                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据有误");
        }
    }

    /**
     * Turns the page's nested answer JSON into one flat list, one entry per question in the page's
     * order. For example, groups of 3 and 2 questions give 5 entries. Entries in the second group
     * carry the Chinese numeral for 2 as bNumber. A non-numeric type or option count throws
     * NumberFormatException, which the caller catches.
     */
    private List<QuestionTypeModel> buildAnswerList(String answerJson) {
        List<QuestionTypeModel> analysisList = new ArrayList<>();
        HtmlQuestionCardAnswerModel model = CommUtils.getGson().fromJson(answerJson, HtmlQuestionCardAnswerModel.class);
        int sNumber = 0;
        int bNumber = 0;

        for (int i = 0; i < model.getQuestion().size(); i++) {

            HtmlQuestionCardAnswerModel.QuestionEntity entity = model.getQuestion().get(i);

            for (int j = 0; j < entity.getList().size(); j++) {
                // Counts every flattened question across all groups.
                sNumber++;

                QuestionTypeModel analysisTypeModel = new QuestionTypeModel();
                analysisTypeModel.setbTitle(entity.getType_name());
                analysisTypeModel.setAnswer(entity.getList().get(j).getSelectedOptions());
                analysisTypeModel.setAnalysis("");
                // bNumber is the group's position counted from 1, turned into a Chinese numeral.
                // sNumber below is the question's own number from the page.
                analysisTypeModel.setbNumber(Utils.toChineseNumeral(i + 1 + ""));
                analysisTypeModel.setBody("");
                analysisTypeModel.setOptionNum(Integer.parseInt(entity.getList().get(j).getOptionsNumber()));
                analysisTypeModel.setMissingScore(entity.getList().get(j).getLeakageScore());
                analysisTypeModel.setRate("");
                // Score and question number are stored as strings.
                analysisTypeModel.setScore(entity.getList().get(j).getScore() + "");
                analysisTypeModel.setsNumber(entity.getList().get(j).getNumber() + "");
                analysisTypeModel.setUuid(entity.getList().get(j).getUuid());
                analysisTypeModel.setType(Integer.parseInt(model.getQuestion().get(i).getType()));

                analysisList.add(analysisTypeModel);
                bNumber++;
                questionNumber++;
            }

        }

        return analysisList;
    }

    /**
     * Emits the card data to put into the page. A stored draft yields its saved data, and a new
     * card yields JSON generated from questionCardType. Any exception, such as get(0) on an id
     * with no row, is sent to onError.
     */
    private Single<String> loadQuestionSource() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    if (!TextUtils.isEmpty(cardId)) {
                        // The same row is queried twice, once for the layout and once for the
                        // data. The layout read here replaces questionCardType, so the stored
                        // draft's layout wins over any argument.
                        String questionCardModelStr = DbUtil
                                .getQuestionCardService().queryBuilder()
                                .where(QuestionCardModelDao.Properties.Id.eq(cardId))
                                .build().list().get(0).getQuestion_type_model();
                        questionCardType = CommUtils.getGson().fromJson(questionCardModelStr, QuestionCardTypeModel.class);

                        savedQuestionData = DbUtil.getQuestionCardService()
                                .queryBuilder()
                                .where(QuestionCardModelDao.Properties.Id.eq(cardId))
                                .build().list().get(0).getQuestion_data();
                        e.onSuccess(savedQuestionData);
                    } else {
                        HtmlQuestionCardAnswerModel model = new HtmlQuestionCardAnswerModel();
                        model.setName_title(questionCardType.getName_title());
                        model.setTime(questionCardType.getTime());
                        List<HtmlQuestionCardAnswerModel.QuestionEntity> questionEntities = new ArrayList<>();
                        // Built per group. For a group starting at 5 with 3 questions, the
                        // questions are numbered 5, 6 and 7.
                        int forCount = 1;
                        for (int i = 0; i < questionCardType.getQuestionTypeListModels().size(); i++) {
                            int type = questionCardType.getQuestionTypeListModels().get(i).getType();
                            HtmlQuestionCardAnswerModel.QuestionEntity oneEntity = new HtmlQuestionCardAnswerModel.QuestionEntity();
                            // Groups are numbered from 1 in list order, independently of the
                            // question numbers.
                            oneEntity.setNumber("" + (i + 1));

                            // A group without its own name gets a default label by type: 1, 2 and
                            // 4 map to the choice, true/false and subjective labels. Any other
                            // type leaves the label unset.
                            if (TextUtils.isEmpty(questionCardType.getQuestionTypeListModels().get(i).getName())) {
                                switch (type) {
                                    case 1:
                                        oneEntity.setType_name("选择题");
                                        break;
                                    case 2:
                                        oneEntity.setType_name("判断题");
                                        break;
                                    case 4:
                                        oneEntity.setType_name("主观题");
                                        break;
                                }
                            } else {
                                oneEntity.setType_name(questionCardType.getQuestionTypeListModels().get(i).getName());
                            }


                            oneEntity.setType(type + "");
                            // Group total equals count times value. For example, 4 questions at
                            // 2.5 give "10.0".
                            oneEntity.setTotalScore(questionCardType.getQuestionTypeListModels().get(i).getQuestionCount() *
                                    questionCardType.getQuestionTypeListModels().get(i).getQuestionValue() + "");

                            int question_count = questionCardType.getQuestionTypeListModels().get(i).getQuestionCount();

                            List<HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity> listEntities = new ArrayList<>();
                            for (int j = 0; j < question_count; j++) {
                                HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity listEntity = new HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity();
                                // Type 1 questions get four options and type 2 get two. Other
                                // types leave the option count unset.
                                if (type == 1) {
                                    listEntity.setOptionsNumber("4");
                                } else if (type == 2) {
                                    listEntity.setOptionsNumber("2");
                                }

                                // Each question has no selected options yet, the group's
                                // per-question value and miss score, and a fresh uuid.
                                listEntity.setLeakageScore(questionCardType.getQuestionTypeListModels().get(i).getMissScore() + "");
                                listEntity.setNumber((questionCardType.getQuestionTypeListModels().get(i).getStartQuestionNumber() + j) + "");
                                listEntity.setScore(questionCardType.getQuestionTypeListModels().get(i).getQuestionValue() + "");
                                listEntity.setSelectedOptions("");
                                listEntity.setUuid(CommUtils.getUuid());
                                listEntities.add(listEntity);
                                forCount++;
                            }
                            oneEntity.setList(listEntities);

                            questionEntities.add(oneEntity);
                        }

                        model.setQuestion(questionEntities);

                        e.onSuccess(CommUtils.getGson().toJson(model));
                    }
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Submits for real, so both flags are cleared. It needs a socket connection first, and without
     * one only a toast is shown. The page is then asked for its data with get_data_details(), and
     * the result is handled by onQuestionCardDataPair.
     */
    public void requestAnswerData() {
        saveAsDraft = false;
        submitDirectly = false;
        if (!isSocketConnected()) {
            showToast(getString(R.string.not_connect_pc_tips));
        } else {
            showWaitingDialog();
            webView.evaluateScript("get_data_details()");
        }
    }

    /**
     * Asks the page for its data in draft mode. Both flags are set, so the returned data is saved
     * as a draft and not submitted. Unlike requestAnswerData, it does not check the socket
     * connection.
     */
    public void requestDraftSubmit() {
        saveAsDraft = true;
        submitDirectly = true;
        showWaitingDialog();
        webView.evaluateScript("get_data_details()");
    }

    @Override
    public void onDestroy() {
        Logger.log("答题卡onDestroy");
        super.onDestroy();
    }

    /**
     * 保存考卷文件
     */
    private void saveQuestionCardFile(String questionCardString) {
        try {
            String question_box_root_dir = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString();
            String file_path = question_box_root_dir + "/";
            String file_name = System.currentTimeMillis() + ".json";
            File file_dir = new File(file_path);
            // mkdir creates only the last directory level, so the parent path must already exist.
            if (!file_dir.exists()) {
                file_dir.mkdir();
            }
            File record_file = new File(file_path, file_name);
            if (!record_file.exists()) {
                record_file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(record_file);

            fileOutputStream.write(questionCardString.getBytes());

            fileOutputStream.flush();

            fileOutputStream.close();

            // Passes the full file path so the resource record points at the file just written.
            saveResourceRecord(file_path + file_name);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存资源记录
     */
    private void saveResourceRecord(String path) {
        final ResourceModel resourceModel = new ResourceModel();
        int type = 3;
        if (!questionCardType.getHas_score().equals("0")) {
            type = 4;
            resourceModel.setModule_id("11");
        } else {
            resourceModel.setModule_id("10");
        }

        // The key has the form type_course_period_millis, for example "4_12_3_" followed by the
        // current milliseconds. This makes each submit produce a new key.
        priKey = type + "_" + SelectModuleActivity.getCurrentResource().getCourse_id() + "_" + SelectModuleActivity.getCurrentPeriod() + "_" + System.currentTimeMillis();
        resourceModel.setPriKey(priKey);
        resourceModel.setTitle(questionCardType.getName_title());
        resourceModel.setDownload_time(System.currentTimeMillis() + "");
        // File type "9" matches the file type set on the socket package in submitAnswers.
        resourceModel.setFile_type("9");
        resourceModel.setLocal_path(path);
        resourceModel.setFile_size("1");
        resourceModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
        resourceModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
        resourceModel.setUpload_time(System.currentTimeMillis() + "");
        resourceModel.setUuid(System.currentTimeMillis() + "");

        // saveOrUpdate stores the record under the new priKey that submitAnswers hands to the
        // package save.
        DbUtil.getResourceService().saveOrUpdate(resourceModel);
    }
}
