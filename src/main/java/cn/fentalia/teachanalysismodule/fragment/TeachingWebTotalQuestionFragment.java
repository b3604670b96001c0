/*
 * Loads per-question statistics for one piece of content and shows them as a colour-coded grid or
 * as a bar chart. typeId picks the source: 1 requests the lesson endpoint, and any other value
 * requests the exercise endpoint. Each path stores its response and sets the static moduleId. It
 * then downloads every referenced resource file into a local directory through an RxJava pipeline.
 * When all downloads finish, it rebuilds the shared questionTypes list from response fields plus
 * file contents and posts the view refresh to the handler. Tapping a grid cell or chart bar opens
 * TeachingWebOneQuestionActivity with the item's position and the ids.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingWebOneQuestionActivity;
import cn.fentalia.teachanalysismodule.model.ExerciseWebModel;
import cn.fentalia.teachanalysismodule.model.KeTangWebModel;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;

import com.google.gson.annotations.Expose;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.HtmlImg2String;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 各题正确率/得分率统计，数据来源分为课堂与习题两种接口
 */

public class TeachingWebTotalQuestionFragment extends BaseFragment {

    /**
     * Views bound in setupView from the teach_total_questions layout; loadData, refreshView and
     * both show methods use them.
     */
    private TextView titleView;
    private RecyclerView recyclerView;
    private ChartLayout chartLayout;
    private LinearLayout recyclerContainer;
    /**
     * Created by showRecyclerView on its first call with a non-empty list; later calls only notify
     * it of changes.
     */
    private BaseAdapter adapter;
    private View loadingView;

    // typeId 决定使用哪个接口获取数据，contentId 为内容id
    private int typeId;
    private int contentId;
    /**
     * Static, so the value sent as the module_id extra is the one most recently set by any
     * instance. The lesson path sets 7; the exercise path picks 7, 8, 17 or 18 from question_pic
     * and score_mode.
     */
    public static int moduleId;

    /**
     * Only the model matching isAccuracyMode is filled. refreshView reads exerciseModel's
     * score_mode for the title when not in accuracy mode.
     */
    private KeTangWebModel keTangModel;
    private ExerciseWebModel exerciseModel;

    /**
     * Display rows: one per question on the lesson path, one per sub-item on the exercise path.
     * The same instance is cleared and refilled on each build, and loadData hands this instance to
     * AnalysisIntentDataUtil.
     */
    private List<QuestionTypeModel> questionTypes = new ArrayList<>();

    /**
     * Chooses list or chart in refreshView. The lesson path assigns the number of questions; the
     * exercise path adds each group's getCount() to the current value.
     */
    private int questionCount = 0;
    /**
     * Created when the fragment is constructed. The background subscriber callbacks post their UI
     * work through it.
     */
    private Handler handler = new Handler();

    //存储图表节点数据
    private List<ChartModel> chartModels = new ArrayList<>();
    //存储图表Y轴标签
    private List<Integer> chartAxisValues = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.teach_total_questions;
    }

    /**
     * Looks up the views by id in rootView; each id must exist in the layout returned by
     * getLayoutId.
     */
    @Override
    public void setupView(View rootView) {
        titleView = (TextView) findView(rootView, R.id.tv_title);
        recyclerView = (RecyclerView) findView(rootView, R.id.recyclerview);
        chartLayout = (ChartLayout) findView(rootView,R.id.chartView);
        recyclerContainer = (LinearLayout) findView(rootView, R.id.ll_recycler);
        loadingView = findView(rootView, R.id.load_data);
    }

    /**
     * Stores both ids in the arguments bundle under "type_id" and "content_id", the keys initViews
     * reads back.
     */
    public static TeachingWebTotalQuestionFragment newInstance(int typeId, int contentId) {
        TeachingWebTotalQuestionFragment fragment = new TeachingWebTotalQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("type_id", typeId);
        args.putInt("content_id", contentId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initViews() {
        // loadData needs typeId to choose its endpoint, so both ids are read before loading
        // starts.
        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");
        loadData();
    }


    /**
     * Sets the title and picks a display. The title says "得分率" only outside accuracy mode with
     * score_mode 1, and "正确率" in every other case. The count in the title is questionTypes.size(),
     * while the layout choice uses questionCount.
     */
    private void refreshView(){
        if (isAccuracyMode()){
            titleView.setText("各题正确率统计（共"+questionTypes.size()+"题）");
        }else{
            if (exerciseModel.getScore_mode()==1){
                titleView.setText("各题得分率统计（共"+questionTypes.size()+"题）");
            }else{
                titleView.setText("各题正确率统计（共"+questionTypes.size()+"题）");
            }
        }
        // 题数大于10时用列表展示，否则用柱状图展示
        if (questionCount > 10) {
            recyclerContainer.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.GONE);
            showRecyclerView();
        } else {
            recyclerContainer.setVisibility(View.GONE);
            chartLayout.setVisibility(View.VISIBLE);
            showChart();
        }
    }

    /**
     * 数据加载 两种获取数据接口  根据typeId来区分
     */
    private void loadData() {
        // The loading view is hidden after a finished build, a failed download, or a no-data
        // reply.
        loadingView.setVisibility(View.VISIBLE);
        // Only one of the two requests is sent, and both complete asynchronously.
        if (isAccuracyMode()) {
            loadKeTangStatistics();
        } else {
            loadExerciseStatistics();
        }
        // Passes the list instance now, before any response arrives; later builds clear and fill
        // this same instance rather than replacing it.
        AnalysisIntentDataUtil.getInstance().setQuestionTypes(questionTypes);
    }

    /**
     * 端内课堂数据加载
     */
    private void loadKeTangStatistics() {
        // Sends typeId and contentId as strings with the k12av header set to "1.1".
        K12OkHttpUtils.newRouterRequest(getActivity(), "lesson_record/question_statistics")
                .addHeader("k12av", "1.1")
                .addParams("type_id", "" + typeId)
                .addParams("id", "" + contentId)
                .build().execute(new NormalCallBack<BaseModel<KeTangWebModel>>() {
            @Override
            public void onSuccess(BaseModel<KeTangWebModel> obj) {
                handleKeTangModel(obj);
            }

            @Override
            public void onFail(ws_ret result) {
                showToast(result.getMsg());
            }

            @Override
            public void onNoData(ws_ret result) {
                // No build runs after a no-data reply, so the loading view is hidden here before
                // the message is shown.
                loadingView.setVisibility(View.GONE);
                showToast(result.getMsg());
            }

            // Stores the data, sets moduleId, then starts the downloads. An exception here is only
            // printed, and no refresh follows it.
            void handleKeTangModel(BaseModel<KeTangWebModel> entityModel) {
                try {
                    Logger.log("------KeTangWebModel----"+ CommUtils.getGson().toJson(entityModel.getData()));
                    keTangModel = entityModel.getData();
                    // 端内课堂 moduleId 固定为7
                    moduleId = 7;
                    buildKeTangModels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 端内习题包含内容有很多种  为此数据处理时为分逻辑处理
     */
    private void loadExerciseStatistics() {
        // contentId goes out as exercise_id, and the current period from SelectModuleActivity goes
        // out as class_id.
        K12OkHttpUtils.newRouterRequest(getActivity(), "lesson_new/record/question_statistics_v3_1")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + contentId)
                .addParams("class_id", "" + SelectModuleActivity.getCurrentPeriod())
                .build().execute(new NormalCallBack<BaseModel<ExerciseWebModel>>() {
            @Override
            public void onSuccess(BaseModel<ExerciseWebModel> obj) {
                handleExerciseModel(obj);
            }

            @Override
            public void onFail(ws_ret result) {
                showToast(result.getMsg());
            }

            @Override
            public void onNoData(ws_ret result) {
                loadingView.setVisibility(View.GONE);
                showToast(result.getMsg());
            }

            void handleExerciseModel(BaseModel<ExerciseWebModel> entityModel) {
                try {
                    Logger.log("------ExerciseWebModel----" + CommUtils.getGson().toJson(entityModel.getData()));
                    exerciseModel = entityModel.getData();
                    // Four cases: pictures and score_mode 1 give 18, pictures with another
                    // score_mode give 17, no pictures with score_mode 1 give 8, and anything else
                    // gives 7.
                    if (exerciseModel.getQuestion_pic() != null && exerciseModel.getQuestion_pic().size() > 0) {
                        if (exerciseModel.getScore_mode()==1){
                            moduleId = 18;
                        }else{
                            moduleId = 17;
                        }
                    }else{
                        if (exerciseModel.getScore_mode()==1){
                            moduleId = 8;
                        }else{
                            moduleId = 7;
                        }
                    }
                    // Files must be on disk before rows are built, because onComplete reads them
                    // back from basePath.
                    downloadResourcesAndBuildModels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 逐个下载题目资源文件，全部完成后组装展示数据
     */
    private void downloadResourcesAndBuildModels(){

        // Directory shared with buildKeTangModels and readFileContents. Each file is saved under
        // its key's last path segment, which is how the build step finds it again.
        final String basePath = FileHelper.getInstance().getKetangWebDir(FileHelper.DirType.PACKAGE).toString()+"/";

        // Collects up to three keys per sub-item (material, stem, parse) in group then item order.
        // Empty keys are skipped, so the list may be empty.
        List<FileUrlAndName> urlAndNames = new ArrayList<>();
        if (exerciseModel.getQuestion() != null && exerciseModel.getQuestion().size() > 0) {
            for (int i = 0; i < exerciseModel.getQuestion().size(); i++) {
                if (exerciseModel.getQuestion().get(i).getList() != null && exerciseModel.getQuestion().get(i).getList().size() > 0) {
                    for (int j = 0; j < exerciseModel.getQuestion().get(i).getList().size(); j++) {
                        if (!TextUtils.isEmpty(exerciseModel.getQuestion().get(i).getList().get(j).getPid_title_key())){
                            String preName = exerciseModel.getQuestion().get(i).getList().get(j).getPid_title_key();
                            FileUrlAndName name1 = new FileUrlAndName();
                            name1.setUrl(preName);
                            // The local name is the text after the last slash, e.g. "a/b/q1.html"
                            // becomes "q1.html". A key with no slash gives lastIndexOf -1, so the
                            // whole key is used.
                            name1.setFileName(preName.substring(preName.lastIndexOf("/")+1,preName.length()));
                            urlAndNames.add(name1);
                        }
                        if (!TextUtils.isEmpty(exerciseModel.getQuestion().get(i).getList().get(j).getTitle_key())){
                            String preName = exerciseModel.getQuestion().get(i).getList().get(j).getTitle_key();
                            FileUrlAndName name1 = new FileUrlAndName();
                            name1.setUrl(preName);
                            name1.setFileName(preName.substring(preName.lastIndexOf("/")+1,preName.length()));
                            urlAndNames.add(name1);
                        }
                        if (!TextUtils.isEmpty(exerciseModel.getQuestion().get(i).getList().get(j).getParse_key())){
                            String preName = exerciseModel.getQuestion().get(i).getList().get(j).getParse_key();
                            FileUrlAndName name1 = new FileUrlAndName();
                            name1.setUrl(preName);
                            name1.setFileName(preName.substring(preName.lastIndexOf("/")+1,preName.length()));
                            urlAndNames.add(name1);
                        }
                    }
                }
            }
        }

        // If there are no keys, fromArray emits nothing and completes at once, so onComplete
        // builds the rows straight away with no downloads.
        FileUrlAndName[] names = new FileUrlAndName[urlAndNames.size()];
        urlAndNames.toArray(names);

        // Each key becomes an inner Flowable that emits the key once its download succeeds, or
        // errors if the download fails. flatMap merges them, so the merged stream completes only
        // after every inner one completes, and the first error ends it through onError.
        Flowable.fromArray(names)
                .flatMap(new Function<FileUrlAndName, Publisher<FileUrlAndName>>() {
                    @Override
                    public Publisher<FileUrlAndName> apply(final FileUrlAndName fileInfo) {
                        return Flowable.create(new FlowableOnSubscribe<FileUrlAndName>(){

                            @Override
                            public void subscribe(final FlowableEmitter<FileUrlAndName> e) throws Exception {
                                // The URL is the file base URL from K12OkHttpUtils with the key
                                // appended directly, with no separator added.
                                String url = K12OkHttpUtils.getFileUrl(getActivity())+fileInfo.getUrl();
                                new OkHttpRequest.Builder()
                                        .url(url)
                                        .path(basePath)
                                        .fileName(fileInfo.getFileName())
                                        .downLoad(new NormalCallBack<Object>() {
                                            @Override
                                            public void onProgress(long pro) {

                                            }

                                            @Override
                                            public void onFail(ws_ret result) {
                                                // Turns a download failure into a stream error
                                                // carrying the server message. flatMap then cancels
                                                // the remaining inner streams and signals onError.
                                                e.onError(new Exception(result.getMsg()));
                                            }

                                            @Override
                                            public void onSuccess(Object obj) {
                                                // Emitting and then completing makes each inner
                                                // Flowable contribute exactly one item, so the
                                                // merged stream's completion tracks the last
                                                // finished download.
                                                e.onNext(fileInfo);
                                                e.onComplete();
                                            }
                                        });
                            }
                        },BackpressureStrategy.BUFFER);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<FileUrlAndName>() {
                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.subscription = s;
                        // Demand starts at one, and onNext adds one per delivered item. The items
                        // themselves are not used; only completion or an error matters.
                        subscription.request(1);
                    }

                    @Override
                    public void onNext(FileUrlAndName fileInfo) {
                        requestNext(fileInfo);
                    }

                    private void requestNext(FileUrlAndName fileInfo){
                        subscription.request(1);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed download ends the pipeline without building rows or calling
                        // refreshView, so neither display is filled.
                        showToast(t.getMessage());
                        dismissProgressDialog();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Removes rows from any earlier build so a reload does not duplicate
                            // them.
                            questionTypes.clear();
                            if (exerciseModel.getQuestion()!=null&&exerciseModel.getQuestion().size()>0){
                                for (int i = 0; i < exerciseModel.getQuestion().size(); i++) {
                                    // Adds each group's count; refreshView compares this total
                                    // with 10.
                                    questionCount = questionCount + exerciseModel.getQuestion().get(i).getCount();
                                    if (exerciseModel.getQuestion().get(i).getList()!=null&&exerciseModel.getQuestion().get(i).getList().size()>0){
                                        for (int j = 0; j < exerciseModel.getQuestion().get(i).getList().size(); j++) {

                                            QuestionTypeModel typeModel = new QuestionTypeModel();
                                            // Group number and type name are copied onto every row
                                            // of the group; an empty type name is stored as "".
                                            typeModel.setbNumber(""+exerciseModel.getQuestion().get(i).getNumber());
                                            typeModel.setbTitle(TextUtils.isEmpty(exerciseModel.getQuestion().get(i).getType_name()) ? "" : exerciseModel.getQuestion().get(i).getType_name());
                                            typeModel.setUuid(""+exerciseModel.getQuestion().get(i).getList().get(j).getQuestion_item_id());

                                            // With question pictures, the body becomes the
                                            // comma-joined image URLs and no analysis is set.
                                            // Otherwise the body and analysis are assembled from
                                            // text fields and downloaded files.
                                            if (exerciseModel.getQuestion_pic() != null && exerciseModel.getQuestion_pic().size() > 0) {
                                                List<String> imgPaths = exerciseModel.getQuestion_pic();
                                                String imgUrl = "";
                                                String baseUrl = K12OkHttpUtils.getFileUrl(getActivity());
                                                if (imgPaths != null && imgPaths.size() > 0) {
                                                    String urls = "";
                                                    for (String path : imgPaths) {
                                                        urls = urls + baseUrl +path + ",";
                                                    }
                                                    // Drops the trailing comma. Example: base B and
                                                    // paths p1, p2 build "Bp1,Bp2,", which becomes
                                                    // "Bp1,Bp2".
                                                    imgUrl = urls.substring(0, urls.length() - 1);
                                                }
                                                typeModel.setBody(imgUrl);
                                            }else{

                                                // 依次读取材料、题干、解析对应的本地文件内容
                                                List<String> fileNames1 = new ArrayList<>();
                                                // Fixed slots: 0 material, 1 stem, 2 parse. An empty
                                                // key still fills its slot with "", so the indices
                                                // below always line up.
                                                fileNames1.add(keyFileName(exerciseModel.getQuestion().get(i).getList().get(j).getPid_title_key()));
                                                fileNames1.add(keyFileName(exerciseModel.getQuestion().get(i).getList().get(j).getTitle_key()));
                                                fileNames1.add(keyFileName(exerciseModel.getQuestion().get(i).getList().get(j).getParse_key()));


                                                // A null result means some file failed to read; the
                                                // else branch then uses only the text fields.
                                                List<String> fileStrs = readFileContents(basePath,fileNames1);
                                                if (fileStrs!=null){
                                                    // Body order is material text, material file, stem
                                                    // text, stem file; analysis is parse text followed
                                                    // by the parse file.
                                                    typeModel.setBody(exerciseModel.getQuestion().get(i).getList().get(j).getPid_title() +
                                                            fileStrs.get(0) +
                                                            exerciseModel.getQuestion().get(i).getList().get(j).getTitle() +
                                                            fileStrs.get(1)
                                                    );
                                                    typeModel.setAnalysis(exerciseModel.getQuestion().get(i).getList().get(j).getParse()+fileStrs.get(2));

                                                }else{
                                                    typeModel.setBody(exerciseModel.getQuestion().get(i).getList().get(j).getPid_title() +
                                                        exerciseModel.getQuestion().get(i).getList().get(j).getTitle()
                                                    );
                                                    typeModel.setAnalysis(exerciseModel.getQuestion().get(i).getList().get(j).getParse());
                                                }
                                            }

                                            typeModel.setScore(exerciseModel.getQuestion().get(i).getList().get(j).getFull_score());
                                            typeModel.setType(exerciseModel.getQuestion().get(i).getType_id());
                                            typeModel.setsNumber(exerciseModel.getQuestion().get(i).getList().get(j).getNumber());
                                            // score_mode 1 uses avg_score and any other mode uses
                                            // accuracy. Every "-" is stripped, so a lone "-"
                                            // placeholder becomes "" and later displays as having
                                            // no rate.
                                            if (exerciseModel.getScore_mode()==1){
                                                typeModel.setRate(exerciseModel.getQuestion().get(i).getList().get(j).getAvg_score().replace("-", ""));
                                            }else{
                                                typeModel.setRate(exerciseModel.getQuestion().get(i).getList().get(j).getAccuracy().replace("-", ""));
                                            }

                                            // Types 1 and 2 get the correct answer text. With
                                            // multiple == 1, the texts of all options with
                                            // is_answer 1 are concatenated in order; otherwise the
                                            // last such option wins. Example: options A (correct),
                                            // B, C (correct) give "AC" when multiple and "C"
                                            // otherwise. Other types get "".
                                            if (exerciseModel.getQuestion().get(i).getType_id() == 1 || exerciseModel.getQuestion().get(i).getType_id() == 2) {
                                                String answers = "";
                                                for (int k = 0; k < exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().size(); k++) {
                                                    if (exerciseModel.getQuestion().get(i).getList().get(j).getMultiple()==1){
                                                        if (exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getIs_answer() == 1) {
                                                            answers = answers +exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getText();
                                                        }
                                                    }else{
                                                        if (exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getIs_answer() == 1) {
                                                            answers = exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getText();
                                                        }
                                                    }
                                                }
                                                typeModel.setAnswer(answers);
                                            } else {
                                                typeModel.setAnswer("");
                                            }
                                            // Type 1 rows also get stuAnswers: every option text
                                            // except the literal "未作答", in option order.
                                            if (exerciseModel.getQuestion().get(i).getType_id() == 1) {

                                                List<String> stuAnswers = new ArrayList<>();
                                                for (int k = 0; k < exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().size(); k++) {
                                                    if (!exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getText().equals("未作答")) {
                                                        stuAnswers.add(exerciseModel.getQuestion().get(i).getList().get(j).getAnswer().get(k).getText());
                                                    }
                                                }
                                                typeModel.setStuAnswers(stuAnswers);
                                            }
                                            questionTypes.add(typeModel);

                                        }

                                    }

                                }
                            }

                            // Runs the refresh and hides the loader on the handler's thread once
                            // the list is complete. An exception during building is only printed
                            // and skips this post.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                    loadingView.setVisibility(View.GONE);
                                }
                            });


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 数据二次处理  生成可用于展示数据
     */
    private void buildKeTangModels() {

        // Same directory the exercise path uses, so both paths read files by the same naming rule.
        final String basePath = FileHelper.getInstance().getKetangWebDir(FileHelper.DirType.PACKAGE).toString()+"/";

        // Per question, up to two keys in order: stem, then parse. Empty keys are skipped.
        List<FileUrlAndName> urlAndNames = new ArrayList<>();
        if (keTangModel.getQuestion() != null && keTangModel.getQuestion().size() > 0) {
            for (int i = 0; i < keTangModel.getQuestion().size(); i++) {
                if (!TextUtils.isEmpty(keTangModel.getQuestion().get(i).getTitle_key())){
                    String preName = keTangModel.getQuestion().get(i).getTitle_key();
                    FileUrlAndName name1 = new FileUrlAndName();
                    name1.setUrl(preName);
                    name1.setFileName(preName.substring(preName.lastIndexOf("/")+1,preName.length()));
                    urlAndNames.add(name1);
                }
                if (!TextUtils.isEmpty(keTangModel.getQuestion().get(i).getParse_key())){
                    String preName = keTangModel.getQuestion().get(i).getParse_key();
                    FileUrlAndName name1 = new FileUrlAndName();
                    name1.setUrl(preName);
                    name1.setFileName(preName.substring(preName.lastIndexOf("/")+1,preName.length()));
                    urlAndNames.add(name1);
                }
            }
        }

        FileUrlAndName[] names = new FileUrlAndName[urlAndNames.size()];
        urlAndNames.toArray(names);

        // Same download pipeline as the exercise path: one download per key, completion after all
        // succeed, and the first failure goes to onError.
        Flowable.fromArray(names)
                .flatMap(new Function<FileUrlAndName, Publisher<FileUrlAndName>>() {
                    @Override
                    public Publisher<FileUrlAndName> apply(final FileUrlAndName fileInfo) {
                        return Flowable.create(new FlowableOnSubscribe<FileUrlAndName>(){

                            @Override
                            public void subscribe(final FlowableEmitter<FileUrlAndName> e) throws Exception {
                                String url = K12OkHttpUtils.getFileUrl(getActivity())+fileInfo.getUrl();
                                new OkHttpRequest.Builder()
                                        .url(url)
                                        .path(basePath)
                                        .fileName(fileInfo.getFileName())
                                        .downLoad(new NormalCallBack<Object>() {
                                            @Override
                                            public void onProgress(long pro) {

                                            }

                                            @Override
                                            public void onFail(ws_ret result) {
                                                e.onError(new Exception(result.getMsg()));
                                            }

                                            @Override
                                            public void onSuccess(Object obj) {
                                                e.onNext(fileInfo);
                                                e.onComplete();
                                            }
                                        });
                            }
                        },BackpressureStrategy.BUFFER);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<FileUrlAndName>() {
                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.subscription = s;
                        subscription.request(1);
                    }

                    @Override
                    public void onNext(FileUrlAndName fileInfo) {
                        requestNext(fileInfo);
                    }

                    private void requestNext(FileUrlAndName fileInfo){
                        subscription.request(1);
                    }

                    @Override
                    public void onError(final Throwable t) {
                        // Unlike the exercise path, the toast is also posted to the handler
                        // together with hiding the loader.
                        dismissProgressDialog();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(t.getMessage());
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Drops rows from any earlier build before refilling.
                            questionTypes.clear();
                            if (keTangModel.getQuestion() != null && keTangModel.getQuestion().size() > 0) {
                                // Assigned, not added, so repeated lesson builds keep the count
                                // equal to the number of questions.
                                questionCount = keTangModel.getQuestion().size();
                                for (int i = 0; i < keTangModel.getQuestion().size(); i++) {
                                    QuestionTypeModel typeModel = new QuestionTypeModel();
                                    typeModel.setUuid(""+keTangModel.getQuestion().get(i).getQuestion_item_id());


                                    // Slot 0 holds the stem file and slot 1 the parse file; empty
                                    // keys keep their slot as "".
                                    List<String> fileNames1 = new ArrayList<>();
                                    fileNames1.add(keyFileName(keTangModel.getQuestion().get(i).getTitle_key()));
                                    fileNames1.add(keyFileName(keTangModel.getQuestion().get(i).getParse_key()));


                                    List<String> fileStrs = readFileContents(basePath,fileNames1);
                                    // When both files read, the body is stem text plus stem file
                                    // and the analysis is parse text plus parse file. A null
                                    // result falls back to the text fields alone.
                                    if (fileStrs!=null){
                                        typeModel.setBody(keTangModel.getQuestion().get(i).getTitle() +
                                                fileStrs.get(0)
                                        );
                                        typeModel.setAnalysis(keTangModel.getQuestion().get(i).getParse()+fileStrs.get(1));

                                    }else{
                                        typeModel.setBody(keTangModel.getQuestion().get(i).getTitle());
                                        typeModel.setAnalysis(keTangModel.getQuestion().get(i).getParse());
                                    }

                                    // Lesson rows have no grouping, so every row gets group number
                                    // "0" and an empty group title.
                                    typeModel.setbNumber("0");
                                    typeModel.setbTitle("");
                                    // Every "-" is removed from question_accuracy, so a "-"
                                    // placeholder becomes an empty rate.
                                    typeModel.setRate(keTangModel.getQuestion().get(i).getQuestion_accuracy().replace("-", ""));
                                    typeModel.setsNumber(keTangModel.getQuestion().get(i).getNumber());
                                    typeModel.setType(keTangModel.getQuestion().get(i).getType_id());

                                    // Same answer rules as the exercise path: concatenation when
                                    // multiple == 1, otherwise the last option marked is_answer 1.
                                    if (keTangModel.getQuestion().get(i).getType_id() == 1 || keTangModel.getQuestion().get(i).getType_id() == 2) {
                                        String answers = "";
                                        for (int j = 0; j < keTangModel.getQuestion().get(i).getAnswer().size(); j++) {
                                            if (keTangModel.getQuestion().get(i).getMultiple()==1){
                                                if (keTangModel.getQuestion().get(i).getAnswer().get(j).getIs_answer() == 1) {
                                                    answers = answers + keTangModel.getQuestion().get(i).getAnswer().get(j).getText();
                                                }
                                            }else{
                                                if (keTangModel.getQuestion().get(i).getAnswer().get(j).getIs_answer() == 1) {
                                                    answers = keTangModel.getQuestion().get(i).getAnswer().get(j).getText();
                                                }
                                            }
                                        }
                                        typeModel.setAnswer(answers);
                                    } else {
                                        typeModel.setAnswer("");
                                    }
                                    // Only type 1 gets stuAnswers, which holds every option text
                                    // except "未作答".
                                    if (keTangModel.getQuestion().get(i).getType_id() == 1) {
                                        List<String> stuAnswers = new ArrayList<>();
                                        for (int j = 0; j < keTangModel.getQuestion().get(i).getAnswer().size(); j++) {
                                            if (!keTangModel.getQuestion().get(i).getAnswer().get(j).getText().equals("未作答")) {
                                                stuAnswers.add(keTangModel.getQuestion().get(i).getAnswer().get(j).getText());
                                            }
                                        }
                                        typeModel.setStuAnswers(stuAnswers);
                                    }
                                    questionTypes.add(typeModel);
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                    loadingView.setVisibility(View.GONE);
                                }
                            });



                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same last-segment rule used when naming downloads, so the names match the saved files. A
     * null or empty key returns "", which readFileContents turns into an empty slot.
     */
    private String keyFileName(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return key.substring(key.lastIndexOf("/") + 1);
    }

    /**
     * 读取本地文件内容：html/json 读取原文，其余按图片转换
     */
    private List<String> readFileContents(String basePath,List<String> fileNames){

        // Returns one entry per input name, in the same order: "" for an empty name, the raw text
        // for .html or .json, and HtmlImg2String.loadImage output for anything else. Any
        // exception, such as a missing file, discards the partial list and returns null.
        List<String> fileContents = new ArrayList<>();
        try{

            for (int i = 0; i < fileNames.size(); i++) {
                if (!TextUtils.isEmpty(fileNames.get(i))){
                    if (fileNames.get(i).endsWith(".html")||fileNames.get(i).endsWith(".json")){
                        File file = new File(basePath+fileNames.get(i));
                        FileReader in = new FileReader(file);
                        // Reads in 1024-char chunks until read returns -1, appending only the
                        // chars actually read each time.
                        char[] buffer = new char[1024];
                        int read;
                        StringBuffer sb = new StringBuffer();
                        while ((read = in.read(buffer)) != -1) {
                            sb.append(buffer, 0, read);
                        }
                        fileContents.add(sb.toString());
                        in.close();
                    }else{
                        String imgStr = HtmlImg2String.loadImage(basePath+fileNames.get(i));
                        fileContents.add(imgStr);
                    }
                }else{
                    fileContents.add("");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            fileContents=null;
        }
        return fileContents;
    }


    /**
     * Does nothing when the list is empty. The adapter, six-column layout and spacing decoration
     * are set up once; later calls only refresh the data, so decorations are not stacked.
     */
    private void showRecyclerView() {
        if (questionTypes != null && questionTypes.size() != 0) {
            if (adapter == null) {
                adapter = new BaseAdapter() {

                    @Override
                    public int getItemCount() {
                        return questionTypes.size();
                    }

                    @Override
                    public int getItemType(int position) {
                        return R.layout.teach_item_answer_statistics;
                    }

                    @Override
                    public void convert(BaseViewHolder holder, int position) {
                        LinearLayout itemBg = (LinearLayout) holder.getView(R.id.item_bg);
                        TextView tvNumber = (TextView) holder.getView(R.id.tvNumber);
                        TextView tvRate = (TextView) holder.getView(R.id.tvRate);

                        // Shows the sub-number followed by "、".
                        tvNumber.setText(questionTypes.get(position).getsNumber() + "、");
                        // orginRate 用于显示，rate 用于计算颜色
                        String orginRate = questionTypes.get(position).getRate();
                        String rate = questionTypes.get(position).getRate();
                        // A rate containing "%" is shown as it is and stripped only for the colour
                        // check. A bare number is formatted by CommUtils and shown with "%"
                        // appended. An empty rate shows "--" for types 1 and 2, and "主观题" for
                        // other types.
                        if (!TextUtils.isEmpty(rate)) {
                            if (rate.contains("%")) {
                                rate = rate.replace("%", "");
                            } else {
                                orginRate = CommUtils.formatNumber(Double.parseDouble(orginRate)) + "%";
                            }
                        } else {
                            if (questionTypes.get(position).getType() == 1 || questionTypes.get(position).getType() == 2) {
                                orginRate = "--";
                            } else {
                                tvRate.setText("主观题");
                            }
                        }
                        int bgColorId = 0;
                        int textColorId = 0;
                        // Empty rate: background _e5e5e5 with text _333333. Otherwise the text is
                        // white and the background is _F97871 below 60, _FECC75 from 60 to below
                        // 80, _62B4FB from 80 to below 90, and _63DE78 at 90 or above. Example:
                        // "85%" parses to 85 and gets _62B4FB.
                        if (TextUtils.isEmpty(rate)) {
                            bgColorId = R.color._e5e5e5;
                            textColorId = R.color._333333;
                        } else {
                            textColorId = R.color._ffffff;
                            double rateValue = Double.parseDouble(rate);
                            if (rateValue < 60) {
                                bgColorId = R.color._F97871;
                            } else if (rateValue < 80 && rateValue >= 60) {
                                bgColorId = R.color._FECC75;
                            } else if (rateValue < 90 && rateValue >= 80) {
                                bgColorId = R.color._62B4FB;
                            } else {
                                bgColorId = R.color._63DE78;
                            }
                        }

                        // Types 1 and 2 always show orginRate. Other types show "主观题" when no rate
                        // text remains, and the rate otherwise.
                        if (questionTypes.get(position).getType() == 1 || questionTypes.get(position).getType() == 2) {
                            tvRate.setText(orginRate);
                        } else {
                            if (TextUtils.isEmpty(orginRate))
                                tvRate.setText("主观题");
                            else
                                tvRate.setText(orginRate);
                        }

                        tvNumber.setTextColor(ContextCompat.getColor(getActivity(), textColorId));
                        tvRate.setTextColor(ContextCompat.getColor(getActivity(), textColorId));
                        itemBg.setBackgroundColor(ContextCompat.getColor(getActivity(), bgColorId));
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View v, int position) {
                        // Sends the adapter position, which matches the questionTypes index, with
                        // the same four extras the chart click sends.
                        Intent intent = new Intent(getActivity(), TeachingWebOneQuestionActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("type_id", typeId);
                        intent.putExtra("content_id", contentId);
                        intent.putExtra("module_id", moduleId);
                        startActivity(intent);
                    }
                };
                // Six cells per row, with 15 spacing passed to GridSpacingItemDecoration and edges
                // not included.
                GridLayoutManager gl = new GridLayoutManager(getActivity(), 6);
                recyclerView.setLayoutManager(gl);
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 15, false));

            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showChart(){
        // With no rows, only a toast is shown and the chart is left as it was.
        if (questionTypes == null || questionTypes.size() == 0) {
            showToast("题目统计数据");
        } else {
            // Both lists are fields reused across refreshes, so old axis labels and bars are
            // cleared first.
            if (chartAxisValues != null && chartAxisValues.size() != 0) {
                chartAxisValues.clear();
            }

            if (chartModels != null && chartModels.size() != 0) {
                chartModels.clear();
            }

            // Y轴标签 0 ~ 100，步长 20
            int max = 20;
            // Six axis labels: 0, 20, 40, 60, 80, 100.
            for (int i = 0; i <= 5; i++) {
                chartAxisValues.add(max * i);
            }

            for (QuestionTypeModel questionTypeModel : questionTypes) {
                String rate = "";
                if (TextUtils.isEmpty(questionTypeModel.getRate())){
                    rate = "";
                }else{
                    rate = questionTypeModel.getRate().replace("%","");
                }

                int colorValue = 0;
                // Bars are added only while getActivity() is non-null; with no activity,
                // chartModels stays empty.
                if (getActivity()!=null){
                    if (!TextUtils.isEmpty(rate)) {
                        double rateValue = Double.parseDouble(rate);
                        // A default colour is assigned first, so a value that matches no band
                        // keeps _63DE78. The bands match the grid: 90 and up, 80 to 90, 60 to 80,
                        // then 0 to 60.
                        colorValue = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78);
                        if (rateValue >= 90) {
                            colorValue = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78);
                        } else if (rateValue < 90 && rateValue >= 80) {
                            colorValue = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._62B4FB);
                        } else if (rateValue < 80 && rateValue >= 60) {
                            colorValue = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._FECC75);
                        } else if (rateValue < 60 && rateValue >= 0) {
                            colorValue = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871);
                        }
                        chartModels.add(new ChartModel(rate, questionTypeModel.getsNumber(), colorValue));
                    }else{
                        // An empty rate still gets a bar, with an empty value and colour _F97871.
                        colorValue = ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871);
                        chartModels.add(new ChartModel(rate, questionTypeModel.getsNumber(), colorValue));
                    }
                }
            }

            chartLayout.setData(chartModels, chartAxisValues, "%", true);
            // The clicked position is sent as the position extra, together with the same ids the
            // grid click sends.
            chartLayout.setOnItemClickListener(new ChartLayout.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), TeachingWebOneQuestionActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("type_id", typeId);
                    intent.putExtra("content_id", contentId);
                    intent.putExtra("module_id", moduleId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * True only when typeId is 1. It decides the endpoint in loadData and the title wording in
     * refreshView.
     */
    private boolean isAccuracyMode() {
        if (typeId == 1) {
            return true;
        } else {
            return false;
        }
    }

    class FileUrlAndName{
        @Expose
        private String url;
        @Expose
        private String fileName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
