/*
 * Shows a selectable question list in an embedded HTML page and connects it to native answering,
 * previewing and screen casting. initViews builds the web view, reads the fragment arguments,
 * registers for EventBus and installs the page callbacks. Those callbacks ask for data, request
 * further pages, or submit and reset answers. Answer data is loaded once into answerModel and
 * handed to the page in forward-only slices by appendPage. fetchSelectedQuestions reads the
 * checked indexes from the page, writes the matching questions to a JSON file, uploads it and
 * sends cast commands over the socket.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingMainContentActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingStudentAnswerPictureActivity;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.HTML5WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.AnswerXiTiModel;
import fentalia.commonmodule.response.PadBasicModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TouPingModel;
import fentalia.commonmodule.widget.IJavaScriptCallBack;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements CustomAdapt so that isBaseOnWidth and getSizeInDp pick the AutoSize design size from
 * the current orientation.
 */
public class TeachingTiMuSelectedFragment extends BaseFragment implements CustomAdapt {

    private LinearLayout containerLayout;
    /**
     * Created in code instead of the layout, then added to the ll_main container, which fills it.
     */
    private HTML5WebView webView;
    private String cachedContent;
    /**
     * Both the submit and reset callbacks call this listener directly, so setAnswerClickListener
     * must be called before the page can fire either one.
     */
    private AnswerClick answerClickListener;
    public interface AnswerClick {
        /**
         * 重置
         */
        void onReset();

        /**
         * 发送
         */
        void onSubmit(String items);
    }

    private int moduleId;
    private String priKey;

    /**
     * The three keys written here are read back by initViews, so the key strings in both places
     * must stay identical.
     */
    public static TeachingTiMuSelectedFragment newInstance(String priKey, int moduleId, boolean isXiTiBao) {
        Bundle args = new Bundle();
        args.putString("pri_key", priKey);
        args.putInt("module_id", moduleId);
        args.putBoolean("isXiTiBao", isXiTiBao);
        TeachingTiMuSelectedFragment fragment = new TeachingTiMuSelectedFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * When false, appendPage adds a trailing ",1" argument to every data_append call it sends to
     * the page.
     */
    private boolean xiTiBao = true;
    /**
     * Start offset of the last slice sent to the page. The initial -1 lets the first slice, which
     * starts at 0, pass the guard in appendPage.
     */
    private int lastLoadedIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.teach_timu_selected;
    }

    @Override
    public void setupView(View mRoot) {
        super.setupView(mRoot);
        containerLayout = findView(mRoot, R.id.ll_main);
    }

    private TeachingMainContentActivity mainActivity;
    /**
     * Holds the full answer list loaded once by loadAnswerData. appendPage only sends copies of
     * sub-ranges of it.
     */
    private AnswerXiTiModel answerModel;
    private Handler handler = new Handler();

    @Override
    public void initViews() {
        // The host must be a TeachingMainContentActivity, otherwise this cast throws
        // ClassCastException. uploadAndCast later drives that activity's cast controls.
        mainActivity = (TeachingMainContentActivity) getActivity();
        webView = new HTML5WebView(getActivity());

        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerLayout.addView(webView);

        webView.loadUrl("file:///android_asset/new_question_answer/subjects_7.html");
        answerModel = null;
        // Registration is undone in onDestroy, and EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
        priKey = getArguments().getString("pri_key");
        moduleId = getArguments().getInt("module_id");
        xiTiBao = getArguments().getBoolean("isXiTiBao");
        // Runs last, after priKey, moduleId and xiTiBao are set, because the callbacks it installs
        // read those fields.
        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reapplies the global density conversion, after onCreateView switched the
        // activity to a 1024 design width.
        AutoSizeCompat.autoConvertDensityOfGlobal(getActivity().getResources());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Converts the activity density to a 1024 design width before the base class inflates the
        // layout, so the view is built with the converted metrics.
        AutoSize.autoConvertDensity(getActivity(), 1024, true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isBaseOnWidth() {
        // Portrait adapts by screen width and landscape by screen height.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public float getSizeInDp() {
        // Paired with isBaseOnWidth: 1024 dp in portrait and 768 dp in landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1024 : 768;
    }

    public void setAnswerClickListener(AnswerClick listener) {
        this.answerClickListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // Only code 321 is handled, and it runs startAnswerFun on the page. Every other code is
        // ignored. MAIN thread mode keeps the web view call on the UI thread.
        int code = bundle.getCode();
        if (code == 321) {
            webView.runJavascript("startAnswerFun()");
        }
    }

    private void setupWebView() {

        // The transparent colour is replaced at once by the white resource background set on the
        // next line.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.setBackgroundResource(R.color._ffffff);

        webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
            @Override
            public void onCancel() {
                // Only module ids 10, 11, 17 and 18 respond. The first entry of the shared
                // question type list decides what opens, and nothing happens when that list is
                // null or empty.
                if (moduleId == 11 || moduleId == 10 || moduleId == 17 || moduleId == 18) {
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().isEmpty()) {
                        // A body containing ".pdf" is treated as one PDF path and opened in the
                        // routed preview screen.
                        if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody().contains(".pdf")) {
                            ARouter.getInstance().build("/down/PreviewPdfActivity")
                                    .withString("pdf_path", SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody())
                                    .withString("pdf_name", "题目详情").navigation();
                        } else {
                            String morethree = SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(0).getBody();
                            // Otherwise the body is a comma-separated list of images. For example,
                            // "a.png,b.png" becomes two entries, stored under "images" in a bundle
                            // sent as the "list" extra.
                            String[] morethrees = morethree.split(",");
                            if (morethrees != null && morethrees.length > 0) {
                                List<String> urlLists = new ArrayList<String>(Arrays.asList(morethrees));
                                Bundle mbundle = new Bundle();
                                mbundle.putStringArrayList("images", (ArrayList<String>) urlLists);
                                startActivity(new Intent(getActivity(), TeachingStudentAnswerPictureActivity.class).putExtra("kid", "")
                                        .putExtra("name", "题目图片").putExtra("list", mbundle));
                                dismissProgressDialog();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPicked(String items) {
                super.onPicked(items);
                // A submission needs an active socket connection and no ongoing big-screen
                // broadcast. If either check fails, a toast is shown and the listener is not
                // called.
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                    return;
                }
                if (ClassHelperUtils.getInstance().isPresenting()) {
                    showToast("正在大屏广播中，不支持答题");
                    return;
                }
                // The page's selection string is passed on unchanged.
                answerClickListener.onSubmit(items);
            }

            @Override
            public void onReset() {
                super.onReset();
                answerClickListener.onReset();
            }

            @Override
            public void onLoadData(String count) {
                Logger.log("count" + count);
                // count is the page size sent by the page. It sets the end of the first slice.
                loadAnswerData(count);
            }

            @Override
            public void onPageAndCount(String startOffset, String endOffset) {
                Logger.log("page:" + startOffset + "   " + endOffset);
                // The first argument acts as a page number and the second as a page size. For "3"
                // and "10": start = (3-1)*10+1 = 21 and end = 3*10+1 = 31, which gives subList(21,
                // 31), ten items. A non-numeric value throws NumberFormatException here.
                appendPage(true, (Integer.parseInt(startOffset) - 1) * Integer.parseInt(endOffset) + 1 + "",
                        Integer.parseInt(startOffset) * Integer.parseInt(endOffset) + 1 + "");
            }
        });
    }

    private void loadAnswerData(String count) {
        // The loaded model replaces answerModel, then the first slice is sent. An error is only
        // printed, and nothing is sent to the page.
        AnalysisQueryManager.loadAnswerModel(priKey, moduleId).subscribe(new SingleObserver<AnswerXiTiModel>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(AnswerXiTiModel model) {
                applyModel(model);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            private void applyModel(AnswerXiTiModel model) {
                answerModel = model;
                // With count "10" the first slice is subList(0, 11), eleven items.
                appendPage(true, "0", (Integer.parseInt(count) + 1) + "");
            }
        });
    }

    /**
     * evaluateJavascript exists only from API 19, so callers must not invoke this on older
     * versions.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void fetchSelectedQuestions() {
        webView.evaluateJavascript("javascript:getSelectQuestions()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                Logger.log("jsreturn:" + result);
                // The page's value arrives JSON-encoded, for example "\"5,2,3\"". Stripping the
                // quotes and splitting gives ["5","2","3"]. An empty selection becomes "", which
                // splits into one empty string and is caught by the first branch.
                String qus = result.replace("\"", "");
                final String[] qid = qus.split(",");
                Logger.log(qid.toString());
                if (qid.length == 1 && TextUtils.isEmpty(qid[0])) {
                    showToast("未选中任何题目");
                    return;
                } else if (qid.length == 0) {
                    showToast("未选中任何题目");
                    return;
                } else {
                    final int[] indexes = new int[qid.length];
                    for (int i = 0; i < qid.length; i++) {
                        indexes[i] = Integer.parseInt(qid[i]);
                    }
                    // Sorting makes the cast order follow list position, so [5,2,3] becomes
                    // [2,3,5].
                    Arrays.sort(indexes);
                    // subscribeOn moves the read, file write and upload start onto an io thread,
                    // whatever its position after observeOn.
                    Single.create(new SingleOnSubscribe<List<QuestionTypeModel>>() {
                        @Override
                        public void subscribe(SingleEmitter<List<QuestionTypeModel>> emitter) {
                            // 获取传过来的数据
                            List<QuestionTypeModel> questions = AnalysisQueryManager.readQuestionTypes(priKey, moduleId);
                            try {
                                List<QuestionTypeModel> results = new ArrayList<>();
                                for (int i = 0; i < indexes.length; i++) {
                                    // The indexes are 1-based positions in the list read for
                                    // priKey and moduleId, so index 2 maps to questions.get(1). An
                                    // index past the end throws and reaches onError.
                                    QuestionTypeModel model = questions.get(indexes[i] - 1);
                                    if (model != null) {
                                        results.add(model);
                                    }
                                }
                                // 保存到文件（文件名为 TPJSon + 时间戳）
                                String jsName = "TPJSon" + System.currentTimeMillis();
                                // The path ends with '/', so path + jsName is the full path of the
                                // written file, which is passed to the upload.
                                String path = FileHelper.getInstance().getToupingDir(FileHelper.DirType.PACKAGE).toString() + '/';
                                Logger.log("fileName:" + jsName);
                                Logger.log("path:" + path);
                                saveToFile(CommUtils.getGson().toJson(results), path, jsName);
                                uploadAndCast(jsName, path + jsName);
                                // The full list is emitted rather than the selection, and the
                                // subscriber below only prints errors.
                                emitter.onSuccess(questions);
                            } catch (Exception e) {
                                e.printStackTrace();
                                emitter.onError(e);
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(new BiConsumer<List<QuestionTypeModel>, Throwable>() {
                                @Override
                                public void accept(List<QuestionTypeModel> list, Throwable throwable) {
                                    if (throwable != null) {
                                        throwable.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * mkdir creates only the last directory level. FileOutputStream overwrites any existing file
     * of the same name, and getBytes uses the platform default charset.
     */
    private void saveToFile(String data, String dirPath, String fileName) throws IOException {
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdir();
        }
        File file = new File(dirPath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.getBytes());
        out.flush();
        out.close();
    }

    /**
     * Uploads the JSON file with its generated name and type "1". On success the returned file id
     * drives the cast messages, and on failure the local file is left on disk.
     */
    private void uploadAndCast(String fileName, String filePath) {
        Map<String, String> params = new HashMap<>();
        params.put("name", fileName);
        params.put("type", "1");
        Single<String> task = UploadFileTask.uploadFile(new File(filePath), params);
        task.subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(String file_id) {
                onUploaded(file_id);
            }

            @Override
            public void onError(Throwable error) {
                // An upload failure dismisses the progress dialog and shows a toast, with no
                // retry.
                error.printStackTrace();
                dismissProgressDialog();
                showToast("图片上传失败");
            }

            // Sends two socket messages in order: first cmd 5 with the uploaded file id and scale
            // 4, then cmd 2 with the scale saved for the logged-in account under its kid plus "q",
            // or 4 if none is saved. It then switches the host activity into its casting state and
            // deletes the local JSON file.
            private void onUploaded(String file_id) {
                TouPingModel model = new TouPingModel();
                model.setFileName(file_id);
                model.setScale(4);
                PadBasicModel<TouPingModel> bmodel = new PadBasicModel<>();
                bmodel.setCmd(5);
                bmodel.setData(model);
                SocketJsonUtils.sendPadModelPlain(bmodel);
                int scale = SharePrefUtil.getInt(getActivity(), UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getKid() + "q", 4);
                TouPingModel m1 = new TouPingModel();
                m1.setScale(scale);
                PadBasicModel<TouPingModel> padBasicModel1 = new PadBasicModel<>();
                padBasicModel1.setCmd(2);
                padBasicModel1.setData(m1);
                SocketJsonUtils.sendPadModelPlain(padBasicModel1);

                mainActivity.setPaused(true);
                mainActivity.getLeftTouPingLayout().setVisibility(View.VISIBLE);
                mainActivity.getIconView().setText("关闭投屏");
                FileHelper.getInstance().deleteFile(filePath);
            }
        });
    }

    /**
     * Sends answerModel items from startOffset up to endOffset (exclusive) to the page. Both
     * offsets are decimal strings.
     */
    private void appendPage(boolean visibility, String startOffset, String endOffset) {
        try {
            // Posting queues the work on the web view's UI thread, so lastLoadedIndex and the
            // JavaScript call are handled on the main thread whichever thread calls this method.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips a slice that starts at or past the list end, or not after the last
                        // sent start. For example, after a slice starting at 21, another request
                        // starting at 21 returns here. Any exception, such as answerModel not yet
                        // being loaded, is caught below.
                        if (Integer.parseInt(startOffset) >= answerModel.getList().size() || Integer.parseInt(startOffset) <= lastLoadedIndex) {
                            return;
                        }
                        lastLoadedIndex = Integer.parseInt(startOffset);
                        AnswerXiTiModel model = new AnswerXiTiModel();
                        // An end past the list is clamped to the list size, so with 25 items the
                        // request 21..31 becomes 21..25.
                        if (Integer.parseInt(endOffset) > answerModel.getList().size()) {
                            model.setList(new ArrayList<AnswerXiTiModel.ListBean>(answerModel.getList()
                                    .subList(Integer.parseInt(startOffset),
                                            answerModel.getList().size())));
                        } else {
                            model.setList(new ArrayList<AnswerXiTiModel.ListBean>(answerModel.getList()
                                    .subList(Integer.parseInt(startOffset), Integer.parseInt(endOffset))));
                        }
                        model.setItem_id_all(answerModel.getItem_id_all());
                        StringBuffer buffer = new StringBuffer();
                        // Builds data_append(json,flag[,1]). flag is "1" when the first item's
                        // BNumber is 0 and "0" otherwise, and the third argument is added only
                        // when xiTiBao is false.
                        buffer.append("data_append(").append(new Gson().toJson(model).toString())
                                .append(",").append(model.getList().get(0).getBNumber() == 0 ? "1" : "0").append(!xiTiBao ? ",1" : "")
                                .append(")");
                        // Clears only the copied list built above. answerModel's own list is
                        // unaffected because the slice was copied into a new ArrayList.
                        model.getList().clear();
                        webView.runJavascript(buffer.toString());
                        buffer.setLength(0);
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
    public void onDestroy() {
        // Drops the loaded answer list before the view goes away, so later slice requests find no
        // data.
        if (answerModel != null) {
            answerModel.getList().clear();
            answerModel = null;
        }
        cachedContent = "";
        // The web view is detached from its container before destroy is called on it.
        containerLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        // Matches the registration in initViews, so events stop reaching this destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
