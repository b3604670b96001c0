/*
 * Drives an answer-sheet editing page. An AnalysisWebView renders a question card whose layout
 * comes either from a saved draft row or from the section settings in a QuestionCardTypeModel, and
 * the page's JavaScript callbacks report back to this fragment. Once the page has loaded,
 * loadQuestionData reads or builds the sheet JSON on an IO thread, and handleQuestionData pushes
 * it into the page and sets the title. The two public click handlers set the saveMode and
 * skipSubmit flags and ask the page for its data; onQuestionCardDataPair then stores a draft when
 * saveMode is set and calls submitAnswer unless skipSubmit is set. submitAnswer flattens the
 * sheet, writes it to a recorded JSON file, may upload an attachment, saves the package, sends it
 * over the socket and opens the answering screen; fields such as sourceType, priKey and resPriKey
 * pass values between these steps, so their order matters.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingMainActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionCardDraftActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionCardSetActivity;
import cn.fentalia.teachanalysismodule.model.HtmlQuestionCardAnswerModel;
import cn.fentalia.teachanalysismodule.model.QuestionCardTypeModel;
import cn.fentalia.teachanalysismodule.utils.FastQuestionSyncWebHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.trello.rxlifecycle2.android.FragmentEvent;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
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

public class TeachingSetQuestionCardAnswerFragment extends BaseFragment {
    private AnalysisWebView webView;
    private TextView titleView;
    private QuestionCardTypeModel questionCardType;
    private String questionCardId;
    private String questionCardJson = "";
    /**
     * Holds the sheet JSON that is handed to the page's data_append; it comes from the draft row
     * when an id is present, otherwise from the sheet generated out of the section settings.
     */
    private String questionDataJson = "";
    /**
     * Set only by the two click handlers and read when the page replies: true means the reply is
     * stored as a draft.
     */
    private boolean saveMode = false;
    /**
     * Paired with saveMode: onSaveAndUploadClick sets both to true, so the save path never also
     * submits, while onSubmitClick sets both to false.
     */
    private boolean skipSubmit = false;
    /**
     * Seeded in initViews from the first section's start number, then incremented by
     * buildAnswerList once for every question it converts.
     */
    private int questionNumber;
    /**
     * Content source chosen for the answers: 0 is photos, 1 is courseware, and -1 (set by
     * submitAnswer when the chosen source is empty) is plain text. submitAnswer must set it before
     * buildAnswerList and uploadAndSubmit run, because both branch on it.
     */
    private int sourceType;
    /**
     * Regenerated for every send as title + time + current milliseconds; it becomes the package's
     * class uuid and is passed to the answering screen.
     */
    private String priKey;
    /**
     * Written by saveResourceRecord (reached through saveJsonToFile) and read by
     * saveQuestionPackage and the navigation extras. The JSON file must therefore be saved first
     * in each send path; if that save throws, the value from an earlier send, or null, is used
     * instead.
     */
    private String resPriKey;
    private String uploadedFileName; // 上传文件之后返回得到的文件名
    private String questionData; // 卷面数据，用于保存

    /**
     * Either argument may be null. When model is null, initViews rebuilds the model from the draft
     * row, so questionCardId must then be a numeric row id; otherwise Long.parseLong throws.
     */
    public static TeachingSetQuestionCardAnswerFragment newInstance(QuestionCardTypeModel model, String questionCardId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putString("id", questionCardId);
        TeachingSetQuestionCardAnswerFragment instance = new TeachingSetQuestionCardAnswerFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_set_question_answer;
    }

    @Override
    public void setupView(View mView) {
        titleView = (TextView) findView(mView, R.id.question_card_answer_title_tv);
        webView = (AnalysisWebView) findView(mView, R.id.question_card_answer_webview);
    }

    @Override
    public void initViews() {
        // Arguments are read here rather than in onCreate, so this runs only after setupView has
        // bound webView and titleView.
        questionCardType = (QuestionCardTypeModel) getArguments().getSerializable("model");
        questionCardId = getArguments().getString("id");

        // 未传入模型时从数据库读取草稿
        if (questionCardType == null) {
            // Loads the stored draft to recover its section settings; query returns a single
            // model, which must exist for getQuestion_type_model to succeed.
            QuestionCardModel model = DbUtil.getQuestionCardService().query(Long.parseLong(questionCardId));
            questionCardType = Utils.getGson().fromJson(model.getQuestion_type_model(), QuestionCardTypeModel.class);
        }
        // Needs at least one section; an empty section list throws IndexOutOfBoundsException here,
        // before any page callback is registered.
        questionNumber = questionCardType.getQuestionTypeListModels().get(0).getStartQuestionNumber();
        webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onLoadComplete() {
                // The sheet can only be injected after the page's scripts exist, so loading is
                // started from the page's own load-complete callback instead of from initViews.
                loadQuestionData()
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(String tmpQuestionDataJson) {
                                handleQuestionData(tmpQuestionDataJson);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any failure while reading the draft or building the sheet, such
                                // as a missing draft row, ends up here and only shows the
                                // exception message; the page then stays without data.
                                showToast(e.getMessage());
                            }
                        });
            }

            @Override
            public void onSelectPic() {
                Logger.log("onSelectPicClick");
                // Opens the picker for a single photo. The result listener only logs each returned
                // path, so picking here does not change the sheet or the fields.
                PhotoPicker.with(getActivity())
                        .type("photo")
                        .maxCount(1)
                        .c(false)
                        .d(true)
                        .shareEnabled(false)
                        .videoEnabled(false)
                        .start(new OnResultListener() {
                            @Override
                            public void onPhotos(ArrayList<String> photoList) {
                                for (int i = 0; i < photoList.size(); i++) {
                                    Logger.log(photoList.get(i));
                                }
                            }
                        });
            }

            @Override
            public void onQuestionCardDataPair(final String data, final String err) {
                Logger.log("onGetQuestioncardData = " + data);
                if (TextUtils.isEmpty(data)) {
                    dismissProgressDialog();
                    showToast("数据有误");
                } else if (!TextUtils.isEmpty(err)) {
                    dismissProgressDialog();
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage(err)
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                } else {
                    // Kept in a field so the latest page data outlives this callback.
                    questionData = data;
                    // 保存到草稿箱
                    if (saveMode) {
                        if (TextUtils.isEmpty(questionData)) {
                            showToast("暂无题目可以保存");
                            return;
                        }
                        // Builds a fresh row each time; the id is set only when editing an
                        // existing draft, so a new sheet gets its id from the save call.
                        QuestionCardModel questionCardModel = new QuestionCardModel();
                        questionCardModel.setCreate_time(System.currentTimeMillis());
                        questionCardModel.setQuestion_data(questionData);
                        questionCardModel.setQuestion_type_model(CommUtils.getGson().toJson(questionCardType));

                        // 编辑草稿箱
                        if (!TextUtils.isEmpty(questionCardId)) {
                            questionCardModel.setId(Long.parseLong(questionCardId));
                        }
                        DbUtil.getQuestionCardService().saveOrUpdate(questionCardModel);
                        // Reads the id back from the model after saving, so later saves and
                        // loadQuestionData refer to this same draft row.
                        questionCardId = String.valueOf(questionCardModel.getId());
                        dismissProgressDialog();
                        // 单人模式
                        if (BaseApplication.isSingleLogin) {
                            ((BaseActivity) getActivity()).startPage(TeachingQuestionCardDraftActivity.class);
                        } else {
                            // Bound to the fragment's DETACH event, so the subscription is
                            // disposed when the fragment detaches. Both outcomes open the draft
                            // list and differ only in the toast shown.
                            FastQuestionSyncWebHelper.syncQuestionCard(questionCardId, data, questionCardType, getActivity())
                                    .compose(bindUntilEvent(FragmentEvent.DETACH))
                                    .subscribe(new Observer<Object>() {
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
                    // Runs after the save block, so it only matters for onSubmitClick, where
                    // skipSubmit is false; submitAnswer receives the raw page data, not the draft
                    // row.
                    if (!skipSubmit) {
                        submitAnswer(data);
                    }
                }
            }
        });
    }

    /**
     * The local questionNumber string shadows the field of the same name and is passed as the
     * fourth argument to data_append.
     */
    private void handleQuestionData(String tmpQuestionDataJson) {
        // 起始题号
        String questionNumber = String.valueOf(questionCardType.getQuestionTypeListModels().get(0).getStartQuestionNumber());
        questionDataJson = tmpQuestionDataJson;
        // Builds a JavaScript call that splices the JSON in literally as an object argument, with
        // 0, the has_score flag and the start number after it. For example, JSON {"a":1},
        // has_score "1" and start 5 give data_append({"a":1},0,1,5).
        webView.evaluateScript("data_append(" + questionDataJson + "," + 0 + "," + questionCardType.getHas_score() + "," + questionNumber + ")");

        // Title is name + time + score text with no separators; for an unscored card the score
        // text is empty.
        titleView.setText(questionCardType.getName_title() + questionCardType.getTime() + getTotalScoreText());
    }

    /**
     * Runs on the IO scheduler and emits on the main thread, so handleQuestionData may touch the
     * views. The draft branch replaces the shared questionCardType field from this IO thread, so
     * the title and start number shown afterwards come from the stored draft.
     */
    private Single<String> loadQuestionData() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // 草稿箱卷面数据
                    if (!TextUtils.isEmpty(questionCardId)) {
                        // Query by primary key; get(0) throws when the id has no row, and the
                        // catch below turns that into onError.
                        List<QuestionCardModel> models = DbUtil.getQuestionCardService()
                                .queryBuilder()
                                .where(QuestionCardModelDao.Properties.Id.eq(questionCardId))
                                .build()
                                .list();
                        String questionModelJson = models.get(0).getQuestion_type_model();
                        questionCardType = CommUtils.getGson().fromJson(questionModelJson, QuestionCardTypeModel.class);
                        // Runs the same query a second time to read the stored sheet JSON, which
                        // is emitted unchanged.
                        questionDataJson = DbUtil.getQuestionCardService()
                                .queryBuilder()
                                .where(QuestionCardModelDao.Properties.Id.eq(questionCardId))
                                .build()
                                .list().get(0).getQuestion_data();
                        emitter.onSuccess(questionDataJson);
                    } else {
                        // 生成HTML答题卷面数据
                        HtmlQuestionCardAnswerModel q = new HtmlQuestionCardAnswerModel();
                        q.setName_title(questionCardType.getName_title());
                        q.setTime(questionCardType.getTime());

                        List<HtmlQuestionCardAnswerModel.QuestionEntity> questions = new ArrayList<>();
                        int number = 1;
                        for (int i = 0; i < questionCardType.getQuestionTypeListModels().size(); i++) {
                            int type = questionCardType.getQuestionTypeListModels().get(i).getType();

                            HtmlQuestionCardAnswerModel.QuestionEntity q1 = new HtmlQuestionCardAnswerModel.QuestionEntity();
                            q1.setNumber("" + (i + 1));
                            // 栏目名称可以为空，为空时按题型命名
                            if (TextUtils.isEmpty(questionCardType.getQuestionTypeListModels().get(i).getName())) {
                                switch (type) {
                                    // 选择题
                                    case 1:
                                        q1.setType_name("选择题");
                                        break;

                                    // 判断题
                                    case 2:
                                        q1.setType_name("判断题");
                                        break;

                                    // 主观题
                                    case 4:
                                        q1.setType_name("主观题");
                                        break;
                                }
                            } else {
                                q1.setType_name(questionCardType.getQuestionTypeListModels().get(i).getName());
                            }
                            q1.setType(type + "");
                            // Section total is count × per-question value, turned into a string;
                            // for example, 5 questions worth 2 each give a total of 10.
                            q1.setTotalScore(questionCardType.getQuestionTypeListModels().get(i).getQuestionCount()
                                    * questionCardType.getQuestionTypeListModels().get(i).getQuestionValue() + "");

                            // 每道题数据
                            int questionCount = questionCardType.getQuestionTypeListModels().get(i).getQuestionCount();
                            List<HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity> tmps = new ArrayList<>();
                            // Question numbers continue from the section's own start number: start
                            // 6 with 3 questions gives numbers 6, 7 and 8.
                            for (int j = 0; j < questionCount; j++) {
                                HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity tmp = new HtmlQuestionCardAnswerModel.QuestionEntity.ListEntity();

                                // 选择题默认4个选项
                                if (type == 1) {
                                    tmp.setOptionsNumber("4");
                                }
                                // 判断题2个选项
                                else if (type == 2) {
                                    tmp.setOptionsNumber("2");
                                }

                                tmp.setLeakageScore(questionCardType.getQuestionTypeListModels().get(i).getMissScore() + "");
                                tmp.setNumber((questionCardType.getQuestionTypeListModels().get(i).getStartQuestionNumber() + j) + "");
                                tmp.setScore(questionCardType.getQuestionTypeListModels().get(i).getQuestionValue() + "");
                                // Answers start empty; the page fills selectedOptions, and
                                // buildAnswerList later reads them from the JSON the page returns.
                                tmp.setSelectedOptions("");

                                // 给每道题赋UUID
                                tmp.setUuid(CommUtils.getUuid());

                                tmps.add(tmp);
                                number++;
                            }
                            q1.setList(tmps);
                            questions.add(q1);
                        }
                        q.setQuestion(questions);
                        emitter.onSuccess(CommUtils.getGson().toJson(q));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requires has_score to be non-null because equals is called on it. For a scored card it sums
     * value × count over all sections as a double; sections of 10×2 and 5×4 give 40.0, producing "
     * (共40.0分)".
     */
    private String getTotalScoreText() {
        if (questionCardType.getHas_score().equals("0")) {
            return "";
        } else {
            double totalScore = 0;
            for (QuestionCardTypeModel.QuestionTypeListModel typeModel : questionCardType.getQuestionTypeListModels()) {
                double typeScore = typeModel.getQuestionValue();
                totalScore += typeScore * typeModel.getQuestionCount();
            }
            return " (共" + totalScore + "分)";
        }
    }

    /**
     * 下发答题卷面
     */
    private void submitAnswer(String dataJson) {
        try {
            // Casts the host activity to TeachingQuestionCardSetActivity in every branch; any
            // other host throws ClassCastException, which the outer catch turns into the generic
            // error toast.
            sourceType = ((TeachingQuestionCardSetActivity) getActivity()).getSelectedIndex();
            // 没有图片或课件时按文字答案处理
            if (sourceType == 0) {
                if (((TeachingQuestionCardSetActivity) getActivity()).getPhotoList() == null ||
                        ((TeachingQuestionCardSetActivity) getActivity()).getPhotoList().size() == 0) {
                    sourceType = -1;
                }
            } else if (sourceType == 1) {
                if (TextUtils.isEmpty(((TeachingQuestionCardSetActivity) getActivity()).getPdfPath())) {
                    sourceType = -1;
                }
            }
            // Built after sourceType is final, because buildAnswerList picks the body text from
            // it.
            List<QuestionTypeModel> questionArray = buildAnswerList(dataJson);
            // 文字答案
            if (sourceType == -1) {
                // Plain-text path: nothing is uploaded, and the package goes out with an empty
                // file name and file type 9.
                SocketPackageModel packageModel = new SocketPackageModel();
                String questionCardStringTmp = CommUtils.getGson().toJson(questionArray);
                packageModel.setQJson(questionCardStringTmp);
                packageModel.setClassTitle(questionCardType.getName_title() + questionCardType.getTime());
                // Class type is 3 for an unscored card and 4 for a scored one; this rule is
                // repeated in uploadAndSubmit.
                packageModel.setClassType(questionCardType.getHas_score().equals("0") ? 3 : 4);
                priKey = questionCardType.getName_title() + questionCardType.getTime() + System.currentTimeMillis();
                packageModel.setClassUuid(priKey);
                packageModel.setCourseId(Integer.parseInt(TeachingMainActivity.courseId));
                packageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                packageModel.setFileName("");
                packageModel.setFileType(9);
                questionCardJson = questionCardStringTmp;
                Logger.log("questionCardString = " + questionCardStringTmp);

                // Must come before saveQuestionPackage below: it writes the JSON file and, through
                // saveResourceRecord, sets resPriKey, which that call and the navigation extras
                // read.
                saveJsonToFile(questionCardStringTmp);

                // 10为无分，11为有分
                int moduleId = 0;
                // In this path the package's module_id comes from getModuleId(10 or 11), while
                // saveQuestionPackage and the navigation extra receive 17 or 18.
                if (questionCardType.getHas_score().equals("0")) {
                    // 答题卷面（无分）
                    moduleId = 17;
                    packageModel.setModule_id(CommUtils.getModuleId(10));
                } else {
                    // 答题卷面（有分）
                    moduleId = 18;
                    packageModel.setModule_id(CommUtils.getModuleId(11));
                }
                final int finalModuleId = moduleId;

                SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                        .saveQuestionPackage(questionArray,
                                resPriKey,
                                SelectModuleActivity.getCurrentPeriod() + "",
                                SelectModuleActivity.getCurrentResource().getCourse_id() + "",
                                "-1",
                                "-1",
                                moduleId + "",
                                questionCardType.getName_title())
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(String s) {
                                // The ceYan flag and the label for the event report both follow
                                // has_score: "0" means not scored.
                                String ceYan = "";
                                if (questionCardType.getHas_score().equals("0")) {
                                    packageModel.setCeYan(false);
                                    ceYan = "无分";
                                } else {
                                    packageModel.setCeYan(true);
                                    ceYan = "有分";
                                }
                                // The string returned by saveQuestionPackage becomes the package's
                                // analysis title before the package is serialized and sent over
                                // the socket.
                                packageModel.setAnalysis_Title(s);
                                String json = CommUtils.getGson().toJson(packageModel);
                                OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), json);
                                BaiduEventUtils.sendEventWithMode(getActivity(),
                                        "K21",
                                        "下发答题",
                                        "答题模式",
                                        ceYan);
                                dismissProgressDialog();
                                // 进入答题界面
                                ARouter.getInstance().build("/teach/TeachingMainContentActivity")
                                        .withBoolean("isEnterDaTi", true)
                                        .withInt("module_id", finalModuleId)
                                        .withString("priKey", priKey)
                                        .withString("title", questionCardType.getName_title() + questionCardType.getTime())
                                        .withString("res_prikey", resPriKey)
                                        .navigation();
                                getActivity().finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the dialog is closed but no toast is shown and the
                                // screen stays open.
                                e.printStackTrace();
                                dismissProgressDialog();
                            }
                        });
            }
            // 图片答案
            else if (sourceType == 0) {
                final List<String> photoList = ((TeachingQuestionCardSetActivity) getActivity()).getPhotoList();
                // 只有一张图片
                if (photoList.size() == 1) {
                    final String path = photoList.get(0);
                    // File name is everything after the last "/"; a path without "/" gives
                    // lastIndexOf -1, so the whole path is used.
                    final String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    Logger.log("photoPath = " + path + " photoName = " + fileName);
                    uploadAndSubmit(fileName, path, questionArray, "1");
                }
                // 多张图片压缩
                else {
                    final File[] files = new File[photoList.size()];
                    for (int i = 0; i < photoList.size(); i++) {
                        files[i] = new File(photoList.get(i));
                    }
                    // The zip goes into the resource directory and is named by the current
                    // milliseconds, for example <dir>/1700000000000.zip.
                    final String zipPath = FileHelper.getInstance().getKetangDir(FileHelper.DirType.RESOURCE).toString() + "/" + System.currentTimeMillis() + ".zip";
                    Logger.log("zipPath = " + zipPath);
                    // 压缩
                    zipFiles(files, zipPath)
                            .subscribe(new SingleObserver<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    // The boolean from ZipHelper only decides which log line is
                                    // written; the upload below runs in both cases.
                                    if (aBoolean) {
                                        Logger.log("zipPath = " + zipPath);
                                    } else {
                                        Logger.log("zip fail");
                                    }
                                    final String fileName = zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.length());
                                    uploadAndSubmit(fileName, zipPath, questionArray, "3");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    dismissProgressDialog();
                                    showToast(e.getMessage());
                                }
                            });
                }
            } else if (sourceType == 1) {
                // Courseware path: the PDF path from the host is uploaded with type "1", and
                // uploadAndSubmit gives it file type 2 because sourceType is not 0.
                final String kejianPath = ((TeachingQuestionCardSetActivity) getActivity()).getPdfPath();
                final String fileName = kejianPath.substring(kejianPath.lastIndexOf("/") + 1, kejianPath.length());
                Logger.log("kejianPath = " + kejianPath + " fileName = " + fileName);
                uploadAndSubmit(fileName, kejianPath, questionArray, "1");
            }
        } catch (Exception e) {
            // Any exception thrown synchronously here, such as a bad cast or a parse error in
            // buildAnswerList, leaves only a toast; an open progress dialog is not dismissed on
            // this path.
            e.printStackTrace();
            showToast("数据有误");
        }
    }

    // 构造List<QuestionTypeModel>
    private List<QuestionTypeModel> buildAnswerList(String dataJson) {
        // Every question's body holds the same source text: empty for text, the single photo path,
        // the photo paths joined by commas, or the courseware path.
        String source = "";
        if (sourceType == -1) {
            source = "";
        } else if (sourceType == 0) {
            final List<String> photoList = ((TeachingQuestionCardSetActivity) getActivity()).getPhotoList();
            // 只有一张图片
            if (photoList.size() == 1) {
                source = photoList.get(0);
                // 多张图片
            } else {
                // The last trailing comma is dropped by taking the substring; for example, paths a
                // and b become "a,b".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < photoList.size(); i++) {
                    sb.append(photoList.get(i)).append(",");
                    source = sb.substring(0, sb.length() - 1);
                }
            }
        } else {
            source = ((TeachingQuestionCardSetActivity) getActivity()).getPdfPath();
        }
        List<QuestionTypeModel> questionArray = new ArrayList<>();
        // Parses the JSON returned by the page, not the generated sheet, so the selected answers
        // entered in the page are included here.
        HtmlQuestionCardAnswerModel answerModel = CommUtils.getGson().fromJson(dataJson, HtmlQuestionCardAnswerModel.class);

        // 组装给PC的JSON数据
        int index = 0;
        // Flattens sections × questions into one list in page order. Sections holding 2 and 3
        // questions give five entries; the section number is the Chinese numeral of the section's
        // position, and the small number is the question's own number.
        for (int i = 0; i < answerModel.getQuestion().size(); i++) {
            HtmlQuestionCardAnswerModel.QuestionEntity questionEntity = answerModel.getQuestion().get(i);
            for (int j = 0; j < questionEntity.getList().size(); j++) {
                index++;
                QuestionTypeModel q = new QuestionTypeModel();
                q.setbTitle(questionEntity.getType_name());
                q.setAnswer(questionEntity.getList().get(j).getSelectedOptions());
                q.setAnalysis("");
                q.setbNumber(Utils.toChineseNumeral(i + 1 + ""));
                q.setBody(source);
                // optionsNumber must be present and numeric in the page's data, or parseInt throws
                // and submitAnswer reports the error toast.
                q.setOptionNum(Integer.parseInt(questionEntity.getList().get(j).getOptionsNumber()));
                q.setMissingScore(questionEntity.getList().get(j).getLeakageScore());
                q.setRate("");
                q.setScore(questionEntity.getList().get(j).getScore() + "");
                q.setsNumber(questionEntity.getList().get(j).getNumber() + "");
                q.setUuid(questionEntity.getList().get(j).getUuid());
                q.setType(Integer.parseInt(answerModel.getQuestion().get(i).getType()));

                questionArray.add(q);
                questionNumber++;
            }
        }

        return questionArray;
    }

    /**
     * Submission needs a live socket connection, so it is checked before the page is asked for
     * data; without it only a tip toast is shown.
     */
    public void onSubmitClick() {
        saveMode = false;
        skipSubmit = false;
        if (!isSocketConnected()) {
            showToast(getString(R.string.not_connect_pc_tips));
        } else {
            // 获取所有数据
            showWaitingDialog();
            // The result arrives asynchronously in onQuestionCardDataPair, which dismisses or
            // keeps the waiting dialog depending on the outcome.
            webView.evaluateScript("get_data_details()");
        }
    }

    /**
     * Saving to drafts does not check the socket connection; the sync step in
     * onQuestionCardDataPair handles upload failures itself.
     */
    public void onSaveAndUploadClick() {
        saveMode = true;
        skipSubmit = true;
        // 获取所有数据
        showWaitingDialog();
        webView.evaluateScript("get_data_details()");
    }

    /**
     * 上传文件后下发答题
     */
    private void uploadAndSubmit(final String fileName,
                                 final String localPath,
                                 final List<QuestionTypeModel> questionArray,
                                 final String fileType) {
        // 上传文件-->获取上传文件名字-->把信息发送给pc端
        showWaitingDialog();
        // The upload form carries the file name and the type string ("1" for a single photo or
        // courseware, "3" for a zip).
        Map<String, String> fields = new HashMap<>();
        fields.put("name", fileName);
        fields.put("type", fileType);
        UploadFileTask.uploadFile(new File(localPath), fields)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String uFileName) {
                        // The server-returned name, not the local one, is what the package sends
                        // as its file name.
                        uploadedFileName = uFileName;
                        priKey = questionCardType.getName_title() + questionCardType.getTime() + System.currentTimeMillis();
                        SocketPackageModel packageModel = new SocketPackageModel();
                        String questionJson = CommUtils.getGson().toJson(questionArray);
                        // Saved before the package is sent for the same reason as in submitAnswer:
                        // it sets resPriKey, which saveQuestionPackage and the navigation read.
                        saveJsonToFile(questionJson);
                        packageModel.setQJson(questionJson);
                        packageModel.setClassTitle(questionCardType.getName_title() + questionCardType.getTime());
                        packageModel.setClassType(questionCardType.getHas_score().equals("0") ? 3 : 4);
                        packageModel.setClassUuid(priKey);
                        // Here the course id comes from the current resource, while the text path
                        // parses TeachingMainActivity.courseId.
                        packageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                        packageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                        packageModel.setFileName(uploadedFileName);

                        // File type 5 is a single photo and 10 is a zip; anything outside the
                        // photo source is sent as courseware with type 2.
                        if (sourceType == 0) {
                            // 图片
                            if (fileType.equals("1")) {
                                packageModel.setFileType(5);
                            } else {
                                // zip
                                packageModel.setFileType(10);
                            }
                        } else {
                            // kejian
                            packageModel.setFileType(2);
                        }

                        questionCardJson = questionJson;
                        Logger.log("questionCardString = " + questionJson);
                        dismissProgressDialog();
                        int moduleId = 0;
                        // In this path 10 or 11 is used both for the package's module_id lookup
                        // and for saveQuestionPackage and the navigation extra.
                        if (questionCardType.getHas_score().equals("0")) {
                            // 答题卷面（无分）
                            moduleId = 10;
                        } else {
                            // 答题卷面（有分）
                            moduleId = 11;
                        }
                        packageModel.setModule_id(CommUtils.getModuleId(moduleId));
                        // The connection is checked again after the upload, because it may have
                        // dropped meanwhile; if it did, the uploaded file is not announced to the
                        // socket.
                        if (isSocketConnected()) {
                            final int finalModuleId = moduleId;
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance()
                                    .saveQuestionPackage(questionArray,
                                            resPriKey,
                                            SelectModuleActivity.getCurrentPeriod() + "",
                                            SelectModuleActivity.getCurrentResource().getCourse_id() + "",
                                            "-1",
                                            "-1",
                                            moduleId + "",
                                            questionCardType.getName_title())
                                    .subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            String ceYan = "";
                                            if (questionCardType.getHas_score().equals("0")) {
                                                packageModel.setCeYan(false);
                                                ceYan = "无分";
                                            } else {
                                                packageModel.setCeYan(true);
                                                ceYan = "有分";
                                            }
                                            packageModel.setAnalysis_Title(s);
                                            String json = CommUtils.getGson().toJson(packageModel);
                                            OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), json);
                                            dismissProgressDialog();
                                            BaiduEventUtils.sendEventWithMode(getActivity(),
                                                    "K21",
                                                    "下发答题",
                                                    "答题模式",
                                                    ceYan);
                                            // 进入答题界面
                                            ARouter.getInstance().build("/teach/TeachingMainContentActivity")
                                                    .withBoolean("isEnterDaTi", true)
                                                    .withInt("module_id", finalModuleId)
                                                    .withString("priKey", priKey)
                                                    .withString("title", questionCardType.getName_title() + questionCardType.getTime())
                                                    .withString("res_prikey", resPriKey)
                                                    .navigation();
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            dismissProgressDialog();
                                        }
                                    });
                        } else {
                            dismissProgressDialog();
                            showToast(getString(R.string.not_connect_pc_tips));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed upload only shows the error message, and nothing is saved or
                        // sent.
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    @Override
    public void onDestroy() {
        Logger.log("答题卡onDestroy");
        super.onDestroy();
    }

    /**
     * Runs ZipHelper on the IO scheduler and delivers on the main thread. Exceptions are wrapped
     * in a new Throwable, so the message shown later is the wrapper's message, built from the
     * original exception.
     */
    private Single<Boolean> zipFiles(final File[] fils, final String zipPath) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    emitter.onSuccess(ZipHelper.zipFiles(fils, zipPath, true));
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable(e));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 把题目JSON写入文件并记录到资源库
     */
    private void saveJsonToFile(String fileData) {
        try {
            // Files go under the package directory and are named by current milliseconds plus
            // ".json".
            String localPath = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() + "/";

            // 写入文件
            String fileName = System.currentTimeMillis() + ".json";
            File dir = new File(localPath);
            if (!dir.exists()) {
                // mkdir creates only the last directory level; if a parent is missing, the file
                // write fails and the catch below swallows it.
                dir.mkdir();
            }
            File file = new File(localPath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);
            // getBytes() uses the platform default charset; on Android that is UTF-8.
            stream.write(fileData.getBytes());
            stream.flush();
            stream.close();

            // 存储到资源记录
            saveResourceRecord(localPath + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the JSON file as a local resource and produces resPriKey. The key prefix is 3 for
     * unscored and 4 for scored cards, while the stored module_id is 10 or 11.
     */
    private void saveResourceRecord(String localPath) {
        ResourceModel model = new ResourceModel();
        int moduleId = 0;
        // 答题卷面（无分）
        if (questionCardType.getHas_score().equals("0")) {
            moduleId = 3;
            model.setModule_id(10 + "");
        }
        // 答题卷面（有分）
        else {
            moduleId = 4;
            model.setModule_id(11 + "");
        }
        // Key format is prefix_courseId_period_millis; for example, a scored card with course 12
        // and period 3 gives "4_12_3_" followed by the current milliseconds.
        resPriKey = moduleId +
                "_" +
                SelectModuleActivity.getCurrentResource().getCourse_id() +
                "_" +
                SelectModuleActivity.getCurrentPeriod() +
                "_" +
                System.currentTimeMillis();
        model.setPriKey(resPriKey);
        model.setTitle(questionCardType.getName_title());
        model.setDownload_time(System.currentTimeMillis() + "");
        model.setFile_type("9");
        model.setLocal_path(localPath);
        // File size is stored as the fixed string "1" rather than measured, and the uuid is the
        // current milliseconds.
        model.setFile_size("1");
        model.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
        model.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
        model.setUpload_time(System.currentTimeMillis() + "");
        model.setUuid(System.currentTimeMillis() + "");

        DbUtil.getResourceService().saveOrUpdate(model);
    }

    public interface OnPreStepPressListener {
    }
}
