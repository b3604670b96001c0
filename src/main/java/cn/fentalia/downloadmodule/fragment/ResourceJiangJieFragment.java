/*
 * Lists the classes of the logged-in account that teach the current course and, for the selected
 * class, a list of practice (type 7) or exam (type 8) resources that can be downloaded, opened or
 * removed locally. Selecting a class sets the request URLs and cache key, shows any cached list,
 * then fetches the list from the server off the main thread. A download first fetches basic data,
 * fetches any per-question files, then writes a JSON question list and a student answer file to
 * the package directory and stores their paths on the ResourceModel in the database. The fields
 * basicDataUrl, paperIdKey, downloadedCount, questionList and clickEnabled are shared between
 * these flows. Background results reach the views through a static main-looper handler or the
 * Android main-thread scheduler.
 */
package cn.fentalia.downloadmodule.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.fentalia.downloadmodule.R;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IDGenerateUtils;
import fentalia.commonmodule.Utils.JiangJieResourceHelper;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.ToastUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.download.DownloadManager;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.AudioLianXiModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.JiangJieStudentAnswerModel;
import fentalia.commonmodule.response.KaoShiExplainModel;
import fentalia.commonmodule.response.KaoShiInfoModel;
import fentalia.commonmodule.response.LianXiExplainModel;
import fentalia.commonmodule.response.LianXiInfoModel;
import fentalia.commonmodule.response.LianxiIndexRightModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.UserInfoModel;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ResourceJiangJieFragment extends BaseFragment {
    /**
     * Index into classList of the highlighted class. It is -1 until selectClass runs, and the
     * resource rows also read it to print the selected class name.
     */
    private int selectedPosition = -1;
    private MultiRecyclerView classListView;
    private MultiRecyclerView resourceListView;
    private BaseAdapter classAdapter;
    private BaseAdapter resourceAdapter;
    private List<UserInfoModel.ClassEntity> classList = new ArrayList<UserInfoModel.ClassEntity>();
    private List<ResourceModel> resourceList = new ArrayList<>();
    /**
     * Set from the "type" argument. loadResources treats 7 as practice and every other value like
     * 8, while downloadQuestionPackage treats 8 as exam and every other value as practice.
     */
    private int type;//7,8
    private int courseId;
    private int classId;
    /**
     * cacheKey, listUrl, basicDataUrl and paperIdKey are chosen per type in loadResources and read
     * later by the network calls. basicDataUrl is also overwritten on each button tap just before
     * a download starts.
     */
    private String cacheKey;
    private String listUrl;
    private String basicDataUrl;
    private String paperIdKey;
    /**
     * Stores type under the key "type" in the argument bundle. initViews reads it back with the
     * same key, so the two keys must stay in sync.
     */
    public static ResourceJiangJieFragment newInstance(int type) {
        ResourceJiangJieFragment leftFragment = new ResourceJiangJieFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);//7,8
        leftFragment.setArguments(bundle);
        return leftFragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.down_jiangjie_fragment_resource;
    }

    @Override
    public void setupView(View view) {
        classListView = (MultiRecyclerView) findView(view, R.id.index_left_rv);
        resourceListView = (MultiRecyclerView) findView(view, R.id.recycler_resource);
    }

    @Override
    public void initViews() {
        // queryClasses filters the account's classes by this courseId, and loadResources sends it
        // as course_id.
        type = getArguments().getInt("type");//7-在线练习，8-考试分析
        courseId = SelectModuleActivity.getCurrentResource().getCourse_id();
        CProgressButton.init(CommonString.CPROGRESS_CONST.actionLabels);
    }
    /**
     * Gate read by the download/delete button. It is set false when a download or delete starts
     * and restored through setClickEnabled(true).
     */
    private boolean clickEnabled = true;
    @Override
    public void initData() {
        // Starts the chain: classes are loaded, showClassList selects the first one, and that
        // selection loads the resources.
        queryClasses();
    }
    /**
     * Disabling takes effect at once, but re-enabling is posted 500 ms later on mainHandler, so a
     * tap within half a second of a finished request is still ignored. For example, if a download
     * finishes at time t, clickEnabled stays false until about t+500 ms. Pending re-enables are
     * dropped by onDestroy.
     */
    private void setClickEnabled(boolean enable) {
        if (enable) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = enable;
                }
            }, 500);
        } else {
            clickEnabled = enable;
        }
    }
    private void queryClasses() {
        // Reads the class list of the logged-in account. Any exception thrown while reading it
        // becomes onError and is shown as a toast.
        Single.create(new SingleOnSubscribe<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<UserInfoModel.ClassEntity>> e) {
                try {
                    e.onSuccess(UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getUserInfoModel().getClassX());
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).map(new Function<List<UserInfoModel.ClassEntity>, List<UserInfoModel.ClassEntity>>() {
            @Override
            public List<UserInfoModel.ClassEntity> apply(@NonNull List<UserInfoModel.ClassEntity> list) throws Exception {
                // Keeps a class when at least one of its courses matches courseId after the course
                // id is normalized with IDGenerateUtils and parsed as an integer. The break adds
                // each class at most once, even if several of its courses match. Classes with a
                // null course list are skipped. A course id that does not parse as an integer
                // throws, which ends in the error toast.
                List<UserInfoModel.ClassEntity> courseClassList = new ArrayList<>();
                for (int i = 0;i<list.size();i++) {
                    List<UserInfoModel.ClassEntity.CourseEntity> courseEntityList = list.get(i).getCourse();
                    if (courseEntityList != null) {
                        for (int j = 0; j < courseEntityList.size(); j ++) {
                            if (Integer.valueOf(IDGenerateUtils.normalizedGradeString(courseEntityList.get(j).getId())).intValue() == Integer.valueOf(courseId).intValue()) {
                                courseClassList.add(list.get(i));
                                break;
                            }
                        }
                    }
                }
                return courseClassList;
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<UserInfoModel.ClassEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Delivered on the main thread because it rebuilds the adapter. bindUntilEvent
            // disposes the subscription when the fragment reaches DESTROY.
            @Override
            public void onSuccess(List<UserInfoModel.ClassEntity> classEntities) {
                updateClassList(classEntities);
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }
        });
    }
    /**
     * Replaces the contents of classList in place, then rebuilds the class list view.
     */
    private void updateClassList(List<UserInfoModel.ClassEntity> classEntities) {
        classList.clear();
        classList.addAll(classEntities);
        showClassList();
    }
    private void showClassList() {
        // An empty result leaves the class list view untouched and selects nothing, so no
        // resources are loaded.
        if(classList == null || classList.size() == 0) return;
        classListView.setLoadMoreEnabled(false);
        // A new adapter is built on each call. Rows compare their position with selectedPosition
        // to pick the highlight color, so notifyDataSetChanged in selectClass is enough to move
        // the highlight.
        classAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, final int position) {
                holder.setText2(R.id.item_lianxi_index_class_name, classList.get(position).getGrade_name()+classList.get(position).getName());
                LinearLayout rootLinearLayout=(LinearLayout) holder.getView(R.id.item_lianxi_index_root);
                if(selectedPosition==position){
                    rootLinearLayout.setBackgroundColor(getResources().getColor(R.color._F5F5F5));
                }else{
                    rootLinearLayout.setBackgroundColor(getResources().getColor(R.color._ffffff));
                }
            }

            @Override
            public int getItemType(int position) {
                return R.layout.down_item_fragment_lianxi_index;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                selectClass(position);
            }

            @Override
            public int getItemCount() {
                return classList.size();
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        classListView.setup(linearLayoutManager, classAdapter);
        classListView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        // Selecting row 0 here is what triggers the first resource load after the classes arrive.
        selectClass(0);
    }
    /**
     * Records the class, publishes its id to SelectModuleActivity, refreshes the highlight and
     * reloads the resources. The published id is later sent as the class_id extra when a question
     * screen is opened.
     */
    public void selectClass(int position) {
        if(position<0) {
            showToast("position不能,0");
            return;
        }
        // Tapping the row that is already selected is ignored, except row 0, which reloads every
        // time. This lets showClassList reselect row 0 after the list is rebuilt, even when row 0
        // was already selected.
        if(position==selectedPosition&&position!=0){
            return;
        };
        selectedPosition=position;
        classId = classList.get(position).getId();
        SelectModuleActivity.setCurrentPeriod(classId);
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
        loadResources();
    }
    /**
     * Shows the cached list first, then switches the list view to LOADING and asks the server. The
     * network result then replaces whatever the cache showed.
     */
    private void loadResources() {
        // Type 7 uses the exercise endpoints and sends the paper id as exercise_id. Any other type
        // uses the exam endpoints and marking_paper_id. The cache key combines class, course and
        // type.
        if (type == 7) {
            cacheKey = IDGenerateUtils.buildGradeIdTriple(this.classId, this.courseId, 7);
            listUrl = "exercise/list_new";
            basicDataUrl = "exercise/basic_data_new";
            paperIdKey = "exercise_id";
        } else {
            cacheKey = IDGenerateUtils.buildGradeIdTriple(this.classId, this.courseId, 8);
            listUrl = "exam/list";
            basicDataUrl = "exam/basic_data_optional";
            paperIdKey = "marking_paper_id";
        }
        // A missing or unreadable cache entry is only logged. The method goes on to the network
        // request either way.
        List<ResourceModel> cacheResourceList = null;
        try {
            cacheResourceList = (List<ResourceModel>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(cacheKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty cached list is drawn. The network request below runs whether or not the
        // cache was used.
        if (cacheResourceList != null && cacheResourceList.size() > 0) {
            resourceList.clear();
            resourceList.addAll(cacheResourceList);
            showResourceList();
        }
        //请求网络数据
        resourceListView.setLoadMoreEnabled(false);
        resourceListView.setViewState(MultiRecyclerView.ViewState.LOADING);
        // Each outcome of the list request becomes a LianxiIndexRightModel: no network and failure
        // set a flag, and no data sets another. The emitter therefore reports success in these
        // cases, and the map step decides what to build.
        Single.create(new SingleOnSubscribe<LianxiIndexRightModel>() {
            @Override
            public void subscribe(final SingleEmitter<LianxiIndexRightModel> e) {
                //1，获取服务端的list
                if (!CommUtils.isNetworkAvailable()) {
                    // With no network the request is skipped. The http-error flag makes the map
                    // step call the helper with isEmpty forced to true.
                    Logger.log("net can not available in getRightData");
                    e.onSuccess(new LianxiIndexRightModel().setHttpError(true));
                    return;
                }
                // Sends class_id and course_id as strings, with header k12av 1.1, to the list URL
                // chosen above. On success the server's data model is passed straight to the map
                // step.
                K12OkHttpUtils.newRouterRequest(getActivity(), listUrl).addHeader("k12av", "1.1").addParams("class_id", "" + classId).addParams("course_id", "" + courseId).build().execute(new NormalCallBack<BaseModel<LianxiIndexRightModel>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        e.onSuccess(new LianxiIndexRightModel().setHttpError(true));
                    }

                    public void onSuccess(BaseModel<LianxiIndexRightModel> response) {
                        handleModel(response);
                    }

                    public void handleModel(BaseModel<LianxiIndexRightModel> resultModel) {
                        e.onSuccess(resultModel.getData());
                    }

                    // No data is marked separately from failure, so the map step can call
                    // refreshModule before building the list.
                    public void onNoData(ws_ret data) {
                        e.onSuccess(new LianxiIndexRightModel().setNodata(true));
                    }
                });
            }
        }).map(new Function<LianxiIndexRightModel, List<ResourceModel>>() {
            @Override
            public List<ResourceModel> apply(@NonNull LianxiIndexRightModel lianxiIndexRightModel) throws Exception {
                List<ResourceModel> resourceList;
                // On an http error the helper builds the resources with isEmpty forced to true,
                // whatever the model holds.
                if (lianxiIndexRightModel.isHttpError()) {
                    resourceList = new JiangJieResourceHelper(lianxiIndexRightModel,classId+"",courseId+"").getResources(true, type);
                } else {//2，生成data
                    // isEmpty is true when the model is null, its list is null, or its list has no
                    // entries.
                    boolean isEmpty;
                    if (lianxiIndexRightModel == null || lianxiIndexRightModel.getList() == null || lianxiIndexRightModel.getList().size() == 0)
                        isEmpty = true;
                    else
                        isEmpty = false;
                    // When the server reported no data, refreshModule(type) runs on a separate
                    // helper instance before the list is built.
                    if (lianxiIndexRightModel!=null&&lianxiIndexRightModel.isNodata()) {//没有数据了，要清空本地的
                        new JiangJieResourceHelper(lianxiIndexRightModel,classId+"",courseId+"").refreshModule(type);
                    }
                    resourceList = new JiangJieResourceHelper(lianxiIndexRightModel,classId+"",courseId+"").getResources(isEmpty, type);
                }
                return resourceList;
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<ResourceModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<ResourceModel> resourceModels) {
                applyResources(resourceModels);
            }

            @Override
            public void onError(Throwable e) {
                // On error the dialog is dismissed and the message is shown. The list view is not
                // switched away from the LOADING state set above.
                dismissProgressDialog();
                showToast(e.getMessage());
                e.printStackTrace();
            }
        });
    }
    /**
     * A null list clears the rows and shows a no-data toast. Either way, showResourceList then
     * switches the view to EMPTY or CONTENT.
     */
    private void applyResources(List<ResourceModel> resourceModels) {
        dismissProgressDialog();
        resourceList.clear();
        if (resourceModels != null) {
            resourceList.addAll(resourceModels);
        } else {
            showToast("暂无数据");
        }
        showResourceList();
    }
    private void showResourceList() {
        // An empty list shows the EMPTY state. Otherwise the adapter is created once and later
        // only notified, because its rows read resourceList and classList through the fragment
        // fields at bind time.
        if (resourceList == null || resourceList.size() == 0) {
            resourceListView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        resourceListView.setLoadMoreEnabled(false);
        if (resourceAdapter == null) {
            resourceAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    // Every row shows the selected class name, read through selectedPosition, so
                    // selectedPosition must point into classList whenever the list is drawn.
                    holder.setText2(R.id.item_lianxi_resource_title, resourceList.get(position).getTitle());
                    holder.setText2(R.id.file_type, classList.get(selectedPosition).getGrade_name()+classList.get(selectedPosition).getName());
                    // A row whose reserve_1 is "1" shows the deleted marker. getReserve_1 is
                    // compared with equals here and in the checks below, so it must not be null.
                    holder.setVisibility2(R.id.item_lianxi_resource_deleted, resourceList.get(position).getReserve_1().equals("1") ? View.VISIBLE : View.GONE);
                    SimpleDraweeView fileImg = (SimpleDraweeView) holder.getView(R.id.file_type_img);
                    // A reserve_5 value of "3" marks an audio practice item and picks the audio
                    // icon. Any other value, or none, picks the exercise icon.
                    if (!TextUtils.isEmpty(resourceList.get(position).getReserve_5()) && resourceList.get(position).getReserve_5().equals("3")) {
                        fileImg.setImageResource(R.mipmap.common_yuyinlianxi);
                    } else {
                        fileImg.setImageResource(R.mipmap.file_xiti);
                    }
                    CProgressButton progressButton = (CProgressButton) holder.getView(R.id.item_lianxi_resource_right);
                    // State 0 is for a row with no local path that is not marked reserve_1 "1".
                    // State 5 is for every other row, and the click handler below treats those
                    // rows as delete.
                    if (TextUtils.isEmpty(resourceList.get(position).getLocal_path()) && !resourceList.get(position).getReserve_1().equals("1")) {//未下载
                        progressButton.setState(0);
                    } else {
                        progressButton.setState(5);
                    }
                    progressButton.setClickable(true);
                    // The listener captures the position from convert and reads the resourceList
                    // entry at that index when tapped. Taps are dropped while clickEnabled is
                    // false.
                    progressButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickEnabled) {
                                if (TextUtils.isEmpty(resourceList.get(position).getLocal_path()) && !resourceList.get(position).getReserve_1().equals("1")) {//未下载
                                    if (!TextUtils.isEmpty(resourceList.get(position).getReserve_5()) && resourceList.get(position).getReserve_5().equals("3")) {//语音练习资源
                                        // basicDataUrl is overwritten before each download because
                                        // both download methods read the field rather than a
                                        // parameter. Audio items use the voice details endpoint,
                                        // and other items use the per-type basic data endpoint.
                                        basicDataUrl = "exercise/voice_details";
                                        downloadAudioPackage(resourceList.get(position));
                                    } else {
                                        basicDataUrl = type == 7 ? "exercise/basic_data_new" : "exam/basic_data_optional";
                                        downloadQuestionPackage(resourceList.get(position));
                                    }
                                } else {//删除本地数据
                                    deleteLocalResource(resourceList.get(position));
                                }
                            }
                        }
                    });
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.down_item_lianxi_resource_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Opening needs a downloaded row or a row marked reserve_1 "1". Audio rows
                // navigate at once with isAudioLianXi true and the local JSON path. Other rows are
                // first parsed by readLocalQuestions.
                @Override
                public void onItemClick(View view, final int position) {
                    final ResourceModel resourceModel = resourceList.get(position);
                    if (TextUtils.isEmpty(resourceModel.getLocal_path()) && !resourceModel.getReserve_1().equals("1")) {//未下载
                        showToast("请先下载资源");
                    } else {
                        try {
                            if (!TextUtils.isEmpty(resourceList.get(position).getReserve_5()) && resourceList.get(position).getReserve_5().equals("3")) {//语音练习资源
                                // EXAM_PRI_KEY and res_pri both carry the resource's primary key.
                                // class_id comes from the period set in selectClass, not from the
                                // resource itself.
                                ARouter.getInstance().build("/teach/TeachingQuestionsAnalysisActivity")
                                        .withString("EXAM_PRI_KEY", resourceModel.getPriKey())
                                        .withString("EXAM_CLASS_KEY", resourceModel.getClass_id())
                                        .withString("EXAM_TITLE_KEY", resourceModel.getTitle())
                                        .withString("module_id", resourceModel.getModule_id() + "")
                                        .withString("filePath", resourceModel.getLocal_path())
                                        .withString("res_pri", resourceModel.getPriKey())
                                        .withString("class_id", SelectModuleActivity.getCurrentPeriod() + "")
                                        .withBoolean("isKeTang", false)
                                        .withBoolean("isPreview", true)
                                        .withBoolean("isAudioLianXi", true).navigation();
                            } else {
                                readLocalQuestions(resourceModel);
                            }
                        } catch (Exception e) {
                            // A failure while building or starting the navigation is only logged.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return resourceList.size();
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            resourceListView.setup(linearLayoutManager, resourceAdapter);
        } else {
            resourceAdapter.notifyDataSetChanged();
        }
        resourceListView.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    /**
     * 打开解析界面
     */
    private void readLocalQuestions(final ResourceModel resourceModel) {
        // The JSON file at local_path is parsed on an io thread into a list of QuestionTypeModel.
        // The list and the primary key are stored in SaveOrUpdateQuestionAndAnalysisUtil, and only
        // after that succeeds is the analysis screen opened on the main thread.
        showWaitingDialog("读取中，请稍候");
        Single.create(new SingleOnSubscribe<String>() {

            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    Logger.log("filePath:" + resourceModel.getLocal_path());
                    // A missing file or bad JSON lands in onError, which shows a read-failure
                    // toast and closes the dialog.
                    FileInputStream fis = new FileInputStream(new File(resourceModel.getLocal_path()));
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(fis));
                    List<QuestionTypeModel> questionTypeModelList = CommUtils.getGson().fromJson(jsonReader, new TypeToken<List<QuestionTypeModel>>() {
                    }.getType());
                    // The primary key is set on the shared singleton before the question list.
                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(resourceModel.getPriKey());
                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(questionTypeModelList);
                    e.onSuccess("succss");
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                // Uses the same extras as the audio path, but without isAudioLianXi.
                ARouter.getInstance().build("/teach/TeachingQuestionsAnalysisActivity")
                        .withString("EXAM_PRI_KEY", resourceModel.getPriKey())
                        .withString("EXAM_CLASS_KEY", resourceModel.getClass_id())
                        .withString("EXAM_TITLE_KEY", resourceModel.getTitle())
                        .withString("module_id", resourceModel.getModule_id() + "")
                        .withString("filePath", resourceModel.getLocal_path())
                        .withString("res_pri", resourceModel.getPriKey())
                        .withString("class_id", SelectModuleActivity.getCurrentPeriod() + "")
                        .withBoolean("isKeTang", false)
                        .withBoolean("isPreview", true)
                        .navigation();
                // The dialog is dismissed after the navigation has been requested.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showToast("读取数据失败");
                dismissProgressDialog();
            }
        });
    }
    /**
     * Counts finished entries of the current audio package, including entries with no voice key.
     * It is reset to 0 at the start of each audio download and compared with the list size to
     * detect completion. downloadAudioPackage and downloadAudioFiles share it.
     */
    private int downloadedCount = 0;//已下载数量
    /**
     * 开始下载语音练习资源
     */
    private void downloadAudioPackage(final ResourceModel resourceModel) {
        // Storage is checked before any state changes, so a failed check leaves the button enabled
        // and opens no dialog.
        if (!DownloadManager.hasEnoughStorage()) {
            showToast("外部存储空间不足，无法下载");
            return;
        }
        // Sends analytics event A1, labelled with one module name for type 7 and another for any
        // other type.
        if (type == 7) {
            BaiduEventUtils.sendEventWithParam(getActivity(), "A1", "资源下载", "模块", "在线练习");
        } else {
            BaiduEventUtils.sendEventWithParam(getActivity(), "A1", "资源下载", "模块", "考试分析");
        }
        // The button is blocked and the counter reset before the request is sent.
        setClickEnabled(false);
        showWaitingDialog();
        downloadedCount = 0;
        // Requests the voice details with paperIdKey set to the resource uuid, plus the resource's
        // class_id. The body is read in onFinishResponse; handleResponse is empty.
        K12OkHttpUtils.newRouterRequest(getActivity(), basicDataUrl).addHeader("k12av", "1.1").addParams(paperIdKey, resourceModel.getUuid() + "").addParams("class_id", resourceModel.getClass_id() + "").execute(new NormalCallBack<BaseModel<Object>>() {
            // Clicks are re-enabled, after setClickEnabled's delay, once the request is over.
            @Override
            public void onAfter() {
                super.onAfter();
                setClickEnabled(true);
            }

            @Override
            public void onFail(ws_ret result) {
                dismissProgressDialog();
                showToast("请求失败，请重试");
            }

            public void onSuccess(BaseModel<Object> response) {
                handleResponse(response);
            }

            public void onNoData(ws_ret data) {
                dismissProgressDialog();
                showToast(data.getMsg());
            }

            public void handleResponse(BaseModel<Object> result) {
            }

            // Reads the raw response itself. A 200 is parsed as AudioLianXiModel, a 403 or 407
            // posts Integer 403 on EventBus, and any other code shows a no-data toast. UI work
            // here is posted to mainHandler.
            @Override
            public void onFinishResponse(okhttp3.Response response) {
                super.onFinishResponse(response);
                setClickEnabled(true);
                try {
                    if (response.code() == 200) {
                        String data = response.body().string();
                        AudioLianXiModel audioLianXiModel = CommUtils.getGson().fromJson(data, AudioLianXiModel.class);
                        final List<AudioLianXiModel.DataBean.ListBean> list = audioLianXiModel.getData().getList();
                        // A null or empty list ends with a toast and writes no file.
                        if (list == null || list.isEmpty()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showToast("暂无下载数据");
                                }
                            });
                            return;
                        }
                        // Entries with a voice key start an asynchronous download that increments
                        // downloadedCount on success. Entries without one get an empty file path
                        // and are counted at once. Whichever entry brings the count to list.size()
                        // writes the JSON. Example: with 3 entries, the second without a key, the
                        // loop counts 1 and the two downloads bring it to 2 and then 3, and the
                        // third completion writes the file.
                        for (int i = 0; i < list.size(); i++) {
                            final int finalI = i;
                            final String pathUrl = FileHelper.getInstance().getJiangjieDir(FileHelper.DirType.PACKAGE) + "/";
                            if(!TextUtils.isEmpty(list.get(finalI).getVoice_key())){
                                downloadAudioFiles(pathUrl, finalI, list, resourceModel);
                            }else {
                                list.get(finalI).setFilePath("");
                                downloadedCount++;
                                try {
                                    // Writes the whole list, with each entry's local file path, to
                                    // a JSON file named by timestamp in the package directory. It
                                    // then sets file_size, local_path and download_time, updates
                                    // the DB row, and refreshes the rows on the main thread. This
                                    // is the same completion path used in downloadAudioFiles, here
                                    // for a package whose last counted entry had no key.
                                    if (downloadedCount == list.size()) {//下载完成
                                        final String filePath = System.currentTimeMillis() + ".json";
                                        // file_size is always "1" for audio packages.
                                        resourceModel.setFile_size("1");
                                        String questionsDetailStringData = CommUtils.getGson().toJson(list);
                                        writeFile(questionsDetailStringData, pathUrl, filePath);
                                        resourceModel.setLocal_path(pathUrl + filePath);
                                        resourceModel.setDownload_time(System.currentTimeMillis() + "");
                                        DbUtil.getResourceService().update(resourceModel);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                showResourceList();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (downloadedCount == audioLianXiModel.getData().getList().size()) {

                        }
                    } else if (response.code() == 403 || response.code() == 407) {
                        // Both 403 and 407 map to the same Integer(403) EventBus event.
                        EventBus.getDefault().post(new Integer(403));
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast("暂无下载数据");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("请求失败，请重试");
                        }
                    });
                }
            }
        });
    }
    /**
     * 开始下载练习包
     */
    private void downloadQuestionPackage(final ResourceModel resourceModel) {
        // Same storage guard, analytics and request as the audio path. The response is parsed as
        // KaoShiExplainModel for type 8 or LianXiExplainModel otherwise, and a student answer file
        // is written next to the question list.
        if (!DownloadManager.hasEnoughStorage()) {
            showToast("外部存储空间不足，无法下载");
            return;
        }
        if (type == 7) {
            BaiduEventUtils.sendEventWithParam(getActivity(), "A1", "资源下载", "模块", "在线练习");
        } else {
            BaiduEventUtils.sendEventWithParam(getActivity(), "A1", "资源下载", "模块", "考试分析");
        }
        setClickEnabled(false);
        showWaitingDialog("请稍后...");
        K12OkHttpUtils.newRouterRequest(getActivity(), basicDataUrl).addHeader("k12av", "1.1").addParams(paperIdKey, resourceModel.getUuid() + "").addParams("class_id", resourceModel.getClass_id() + "").execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onAfter() {
                super.onAfter();
                setClickEnabled(true);
            }

            @Override
            public void onFail(ws_ret result) {
                dismissProgressDialog();
                showToast("请求失败，请重试");
            }

            public void onSuccess(BaseModel<Object> response) {
                handleResponse(response);
            }

            public void onNoData(ws_ret data) {
                dismissProgressDialog();
                showToast(data.getMsg());
            }

            public void handleResponse(BaseModel<Object> result) {
            }

            // A 200 body is converted according to type, 403 and 407 post the EventBus event, and
            // other codes show a no-data toast.
            @Override
            public void onFinishResponse(okhttp3.Response response) {
                super.onFinishResponse(response);
                setClickEnabled(true);
                try {
                    if (response.code() == 200) {
                        String data = response.body().string();
                        if (type == 8) {
                            final KaoShiExplainModel kaoShiExplainModel = CommUtils.getGson().fromJson(data, KaoShiExplainModel.class);
                            final List<KaoShiExplainModel.DataEntity.QuestionListEntity> questions = kaoShiExplainModel.getData().getQuestion_list();
                            // Student answers are copied into JiangJieStudentAnswerModel with
                            // student id, name, and each answer's item_id, answer and score. The
                            // result is serialized once, and the same string is written by
                            // whichever branch finishes the package.
                            JiangJieStudentAnswerModel studentAnswerModel = new JiangJieStudentAnswerModel();
                            List<KaoShiExplainModel.DataEntity.StudentListEntity> studentEntities = kaoShiExplainModel.getData().getStudent_list();
                            List<JiangJieStudentAnswerModel.StudentListBean> studentListBeans = new ArrayList<>();
                            for (int i = 0; i < studentEntities.size(); i++) {
                                JiangJieStudentAnswerModel.StudentListBean studentListBean = new JiangJieStudentAnswerModel.StudentListBean();
                                studentListBean.setStudent_id(studentEntities.get(i).getStudent_id());
                                studentListBean.setStudent_name(studentEntities.get(i).getStudent_name());
                                List<JiangJieStudentAnswerModel.StudentListBean.AnswersBean> answersBeans = new ArrayList<>();
                                for (int j = 0; j < studentEntities.get(i).getAnswers().size(); j++) {
                                    JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean = new JiangJieStudentAnswerModel.StudentListBean.AnswersBean();
                                    answersBean.setItem_id(studentEntities.get(i).getAnswers().get(j).getItem_id());
                                    answersBean.setAnswer(studentEntities.get(i).getAnswers().get(j).getAnswer());
                                    answersBean.setScore(studentEntities.get(i).getAnswers().get(j).getScore());
                                    answersBeans.add(answersBean);
                                }
                                studentListBean.setAnswers(answersBeans);
                                studentListBeans.add(studentListBean);
                            }
                            studentAnswerModel.setStudent_list(studentListBeans);
                            final String studentAnswerStringData = CommUtils.getGson().toJson(studentAnswerModel);
                            // Collects the distinct non-empty item keys; the HashSet drops
                            // duplicates, so a key shared by several items is downloaded once.
                            Set<String> keyPaths = new HashSet<>();
                            for (int i = 0; i < questions.size(); i++) {
                                for (int j = 0; j < questions.get(i).getItem_list().size(); j++) {
                                    String keyPath = questions.get(i).getItem_list().get(j).getKey();
                                    if (!TextUtils.isEmpty(keyPath)) {
                                        keyPaths.add(keyPath);
                                    }
                                }
                            }
                            // If any key exists, the whole exam goes to downloadExamPackage. If
                            // none exists, every question is built from the response alone.
                            if (keyPaths.size() > 0) {
                                final String pathUrl = FileHelper.getInstance().getJiangjieDir(FileHelper.DirType.PACKAGE) + "/";
                                downloadExamPackage(keyPaths, pathUrl, studentAnswerStringData, resourceModel, kaoShiExplainModel);
                            } else {//直接解析数据
                                List<QuestionTypeModel> questionTypeModelList = new ArrayList<>();
                                for (int i = 0; i < questions.size(); i++) {
                                    for (int j = 0; j < questions.get(i).getItem_list().size(); j++) {
                                        QuestionTypeModel questionTypeModel = new QuestionTypeModel();
                                        // A null group number becomes an empty string.
                                        if (questions.get(i).getNumber() == null) {
                                            questionTypeModel.setbNumber("");
                                        } else {
                                            questionTypeModel.setbNumber(questions.get(i).getNumber());
                                        }
                                        questionTypeModel.setsNumber(questions.get(i).getItem_list().get(j).getNumber() + "");
                                        questionTypeModel.setbTitle(questions.get(i).getName());
                                        // When optional_num is 0, the option count comes from the
                                        // options string with its commas removed: "A,B,C,D"
                                        // becomes "ABCD", giving 4. A non-zero optional_num is
                                        // used as is.
                                        questionTypeModel.setOptionNum(questions.get(i).getItem_list().get(j).getOptional_num() == 0 ? questions.get(i).getItem_list().get(j).getOptions().replace(",", "").length() : questions.get(i).getItem_list().get(j).getOptional_num());
                                        questionTypeModel.setUuid(questions.get(i).getItem_list().get(j).getItem_id() + "");
                                        // Group type 1 or 2 maps to 1, type 3 maps to 2, and every
                                        // other type maps to 3.
                                        if (questions.get(i).getType() == 1 || questions.get(i).getType() == 2) {
                                            questionTypeModel.setType(1);
                                        } else if (questions.get(i).getType() == 3) {
                                            questionTypeModel.setType(2);
                                        } else {
                                            questionTypeModel.setType(3);
                                        }
                                        // For an optional item with sub items, a non-empty score
                                        // is multiplied by optional_num and stored back on the
                                        // item as a double string: "5" with optional_num 2 becomes
                                        // "10.0". An empty score is kept as is. A non-numeric
                                        // score throws, which ends in the retry toast.
                                        if (questions.get(i).getItem_list().get(j).getOptional() == 1 && questions.get(i).getItem_list().get(j).getOptional_sub() != null && questions.get(i).getItem_list().get(j).getOptional_sub().size() != 0) {
                                            questions.get(i).getItem_list().get(j).setScore(!TextUtils.isEmpty(questions.get(i).getItem_list().get(j).getScore()) ? String.valueOf(Double.parseDouble(questions.get(i).getItem_list().get(j).getScore()) * questions.get(i).getItem_list().get(j).getOptional_num()) : questions.get(i).getItem_list().get(j).getScore());
                                        }
                                        questionTypeModel.setScore(questions.get(i).getItem_list().get(j).getScore());
                                        // The body joins the matching context and the title
                                        // through buildQuestionBody; the analysis and correct rate
                                        // are copied from the item.
                                        questionTypeModel.setBody(buildQuestionBody(kaoShiExplainModel, questions.get(i).getItem_list().get(j).getContextId(), questions.get(i).getItem_list().get(j).getTitle()));
                                        questionTypeModel.setAnalysis(questions.get(i).getItem_list().get(j).getParse());
                                        questionTypeModel.setRate(questions.get(i).getItem_list().get(j).getCorrect());
                                        // A null answer becomes empty. Answers of mapped type 2 go
                                        // through CommonString.convertAnswer and are turned into a
                                        // string.
                                        if (questions.get(i).getItem_list().get(j).getAnswer() == null) {
                                            questionTypeModel.setAnswer("");
                                        } else if (questionTypeModel.getType() == 2) {
                                            questionTypeModel.setAnswer(CommonString.convertAnswer(questions.get(i).getItem_list().get(j).getAnswer()) + "");
                                        } else {
                                            questionTypeModel.setAnswer(questions.get(i).getItem_list().get(j).getAnswer());
                                        }
                                        questionTypeModelList.add(questionTypeModel);
                                    }
                                    resourceModel.setFile_size(questionTypeModelList.size() + "");
                                    final String questionsDetailStringData = CommUtils.getGson().toJson(questionTypeModelList);
                                    final String pathUrl = FileHelper.getInstance().getJiangjieDir(FileHelper.DirType.PACKAGE) + "/";
                                    final String filePath = System.currentTimeMillis() + ".json";
                                    final String studentAnswerFilePath = System.currentTimeMillis() + "sa.json";
                                    writeFile(questionsDetailStringData, pathUrl, filePath);
                                    resourceModel.setLocal_path(pathUrl + filePath);
                                    writeFile(studentAnswerStringData, pathUrl, studentAnswerFilePath);
                                    resourceModel.setReserve_2(pathUrl + studentAnswerFilePath);
                                    resourceModel.setDownload_time(System.currentTimeMillis() + "");
                                    DbUtil.getResourceService().update(resourceModel);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            showResourceList();
                                        }
                                    });
                                }
                            }
                        } else {//练习包
                            // The practice data is converted the same way. Student answers carry
                            // if_right instead of score, and each item's key goes into the set
                            // handed to downloadLianXiPackage.
                            LianXiExplainModel lianXiExplainModel = CommUtils.getGson().fromJson(data, LianXiExplainModel.class);
                            List<LianXiExplainModel.DataEntity.ItemListEntity> questions = lianXiExplainModel.getData().getItem_list();

                            JiangJieStudentAnswerModel studentAnswerModel = new JiangJieStudentAnswerModel();
                            List<LianXiExplainModel.DataEntity.StudentListEntity> studentEntities = lianXiExplainModel.getData().getStudent_list();
                            List<JiangJieStudentAnswerModel.StudentListBean> studentListBeans = new ArrayList<>();
                            for (int i = 0; i < studentEntities.size(); i++) {
                                JiangJieStudentAnswerModel.StudentListBean studentListBean = new JiangJieStudentAnswerModel.StudentListBean();
                                studentListBean.setStudent_id(studentEntities.get(i).getStudent_id());
                                studentListBean.setStudent_name(studentEntities.get(i).getStudent_name());
                                List<JiangJieStudentAnswerModel.StudentListBean.AnswersBean> answersBeans = new ArrayList<>();
                                for (int j = 0; j < studentEntities.get(i).getAnswers().size(); j++) {
                                    JiangJieStudentAnswerModel.StudentListBean.AnswersBean answersBean = new JiangJieStudentAnswerModel.StudentListBean.AnswersBean();
                                    answersBean.setItem_id(studentEntities.get(i).getAnswers().get(j).getItem_id());
                                    answersBean.setIf_right(studentEntities.get(i).getAnswers().get(j).getIf_right());
                                    answersBean.setAnswer(studentEntities.get(i).getAnswers().get(j).getAnswer());
                                    answersBeans.add(answersBean);
                                }
                                studentListBean.setAnswers(answersBeans);
                                studentListBeans.add(studentListBean);
                            }
                            studentAnswerModel.setStudent_list(studentListBeans);
                            final String studentAnswerStringData = CommUtils.getGson().toJson(studentAnswerModel);

                            Set<String> keyPaths = new HashSet<>();
                            for (LianXiExplainModel.DataEntity.ItemListEntity itemListEntity : questions) {
                                keyPaths.add(itemListEntity.getKey());
                            }
                            final String pathUrl = FileHelper.getInstance().getJiangjieDir(FileHelper.DirType.PACKAGE) + "/";
                            downloadLianXiPackage(keyPaths, pathUrl, questions, studentAnswerStringData, resourceModel);
                        }
                    } else if (response.code() == 403 || response.code() == 407) {
                        EventBus.getDefault().post(new Integer(403));
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast("暂无下载数据");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("请求失败，请重试");
                        }
                    });
                }
            }
        });
    }
    /**
     * Prefixes the title with the item's context text and a <br/> when a context with that id has
     * non-empty content. Example: context "Read the text" and title "Q1" give "Read the
     * text<br/>Q1". An empty or null result becomes two line breaks, so the body is never empty.
     */
    private String buildQuestionBody(KaoShiExplainModel kaoShiExplainModel, int contextId, String title) {
        String contextTitle = findContextContent(kaoShiExplainModel.getData().getContexts(), contextId);
        if (!TextUtils.isEmpty(contextTitle)) {
            title = contextTitle + "<br/>" + title;
        }
        if (TextUtils.isEmpty(title)) {
            return "<br/><br/>";
        }
        return title;
    }

    /**
     * Linear search that returns the content of the first context whose id matches. A null or
     * empty list, or no match, gives an empty string.
     */
    private static String findContextContent(List<KaoShiExplainModel.DataEntity.ContextsEntity> contexts, int contextId) {
        if (contexts == null || contexts.size() == 0) {
            return "";
        }
        for (KaoShiExplainModel.DataEntity.ContextsEntity contextsEntity : contexts) {
            if (contextId == contextsEntity.getContextId()) {
                return contextsEntity.getContent();
            }
        }
        return "";
    }
    /**
     * Working list shared by the exam and practice package builders. Each onComplete clears it
     * before filling it, and its JSON becomes the package file.
     */
    private List<QuestionTypeModel> questionList = new ArrayList<QuestionTypeModel>();//下载的数据list
    /**
     * 下载音频资源
     */
    private void downloadAudioFiles(final String pathUrl, final int finalI, final List<AudioLianXiModel.DataBean.ListBean> list, final ResourceModel resourceModel) {
        // Downloads one entry's voice file into pathUrl, named after the last path segment of
        // voice_key. On success it records the local path on that entry and advances the shared
        // counter. Example: voice_key "a/b/v1.mp3" is fetched from the file base URL plus the key
        // and saved as pathUrl + "v1.mp3".
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> e) {
                try {
                    String baseUrl = K12OkHttpUtils.getFileUrl(getActivity());
                    String url = baseUrl + list.get(finalI).getVoice_key();
                    // lastIndexOf returns -1 when the key has no slash, so the whole key becomes
                    // the file name.
                    final String fileName = list.get(finalI).getVoice_key().substring(list.get(finalI).getVoice_key().lastIndexOf("/") + 1);
                    new OkHttpRequest.Builder().url(url).path(pathUrl).fileName(fileName).downLoad(new NormalCallBack<Object>() {
                        @Override
                        public void onFail(ws_ret result) {
                            // A failed download errors this Single. The counter is not advanced
                            // for that entry, so no JSON is written for the package, and onError
                            // shows a warning toast and closes the dialog.
                            e.onError(new Exception(result.getMsg()));
                        }

                        public void onSuccess(Object response) {
                            e.onSuccess(pathUrl + fileName);
                        }

                        public void onProgress(long progress) {
                        }
                    });
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Runs on the main thread, as arranged by observeOn. The entry whose count reaches
            // list.size() performs the same write and DB update as the in-loop path.
            @Override
            public void onSuccess(String value) {
                list.get(finalI).setFilePath(value);
                downloadedCount++;
                try {
                    if (downloadedCount == list.size()) {//下载完成
                        final String filePath = System.currentTimeMillis() + ".json";
                        resourceModel.setFile_size("1");
                        String questionsDetailStringData = CommUtils.getGson().toJson(list);
                        writeFile(questionsDetailStringData, pathUrl, filePath);
                        resourceModel.setLocal_path(pathUrl + filePath);
                        resourceModel.setDownload_time(System.currentTimeMillis() + "");
                        DbUtil.getResourceService().update(resourceModel);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showResourceList();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast("请求失败，请重试");
                }
            }

            // showToast with type 1 uses the warning layout.
            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage(), 1);
                dismissProgressDialog();
            }
        });
    }
    /**
     * 考试包下载资源
     */
    private void downloadExamPackage(final Set<String> keyPaths, final String pathUrl, final String studentAnswerStringData, final ResourceModel resourceModel, final KaoShiExplainModel kaoShiExplainModel) {
        // Downloads each distinct item key file into pathUrl. On completion it rebuilds the
        // question list, reading the body and analysis of keyed items from their downloaded files
        // and of unkeyed items from the response. It then writes the question and student answer
        // files and updates the DB row.
        final List<KaoShiExplainModel.DataEntity.QuestionListEntity> questions = kaoShiExplainModel.getData().getQuestion_list();
        String[] keyPathArr = new String[keyPaths.size()];
        keyPaths.toArray(keyPathArr);
        // flatMap subscribes to one inner Flowable per key. The outer stream completes only after
        // every inner one has completed, and the first error goes to onError instead.
        Flowable.fromArray(keyPathArr).flatMap(new Function<String, Publisher<String>>() {
            @Override
            public Publisher<String> apply(final String keyPath) {
                // Each inner Flowable emits the saved file name once and completes, or errors with
                // the callback's message. BUFFER holds the name if downstream has not requested it
                // yet.
                return Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final FlowableEmitter<String> e) {
                        String baseUrl = K12OkHttpUtils.getFileUrl(getActivity());
                        String url = baseUrl + keyPath;
                        // The file name is the key's last path segment, for example "x/y/q12.json"
                        // gives "q12.json". onComplete applies the same rule to find the file
                        // again.
                        final String fileName = keyPath.substring(keyPath.lastIndexOf("/") + 1, keyPath.length());
                        new OkHttpRequest.Builder().url(url).path(pathUrl).fileName(fileName).downLoad(new NormalCallBack<Object>() {
                            @Override
                            public void onFail(ws_ret result) {
                                e.onError(new Exception(result.getMsg()));
                            }

                            public void onSuccess(Object response) {
                                e.onNext(fileName);
                                e.onComplete();
                            }

                            public void onProgress(long progress) {
                            }
                        });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            Subscription mSubscription;

            // Any single failed file ends the package with a warning toast and closes the dialog.
            // No question file is written.
            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage(), 1);
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                // Clears the shared questionList before rebuilding it.
                questionList.clear();
                try {
                    for (int i = 0; i < questions.size(); i++) {
                        List<KaoShiExplainModel.DataEntity.QuestionListEntity.ItemListEntity> item_list = questions.get(i).getItem_list();
                        for (int j = 0; j < item_list.size(); j++) {
                            String keyPath = item_list.get(j).getKey();
                            QuestionTypeModel questionTypeModel = new QuestionTypeModel();
                            if (item_list.get(j).getNumber() == null) {
                                questionTypeModel.setbNumber("");
                            } else {
                                questionTypeModel.setbNumber(item_list.get(j).getNumber());
                            }
                            questionTypeModel.setsNumber(item_list.get(j).getNumber() + "");
                            questionTypeModel.setbTitle(questions.get(i).getName());
                            questionTypeModel.setOptionNum(item_list.get(j).getOptional_num() == 0 ? item_list.get(j).getOptions().replace(",", "").length() : item_list.get(j).getOptional_num());
                            questionTypeModel.setUuid(item_list.get(j).getItem_id() + "");
                            if (questions.get(i).getType() == 1 || questions.get(i).getType() == 2) {
                                questionTypeModel.setType(1);
                            } else if (questions.get(i).getType() == 3) {
                                questionTypeModel.setType(2);
                            } else {
                                questionTypeModel.setType(3);
                            }
                            if (item_list.get(j).getOptional() == 1 && item_list.get(j).getOptional_sub() != null && item_list.get(j).getOptional_sub().size() != 0) {
                                item_list.get(j).setScore(!TextUtils.isEmpty(item_list.get(j).getScore()) ? String.valueOf(Double.parseDouble(item_list.get(j).getScore()) * item_list.get(j).getOptional_num()) : item_list.get(j).getScore());
                            }
                            questionTypeModel.setScore(item_list.get(j).getScore());
                            // Keyed items read their downloaded file as KaoShiInfoModel. The body
                            // joins pid_title, pid_title_key, title and title_key, and the
                            // analysis joins parse and parse_key. A missing file or bad JSON
                            // throws into the catch below.
                            if (!TextUtils.isEmpty(item_list.get(j).getKey())) {
                                String fileName = keyPath.substring(keyPath.lastIndexOf("/") + 1, keyPath.length());
                                FileInputStream fis = new FileInputStream(new File(pathUrl + fileName));
                                JsonReader jsonReader = new JsonReader(new InputStreamReader(fis));
                                KaoShiInfoModel kaoShiInfoModel = CommUtils.getGson().fromJson(jsonReader, KaoShiInfoModel.class);
                                questionTypeModel.setBody(kaoShiInfoModel.getPid_title() + kaoShiInfoModel.getPid_title_key() + kaoShiInfoModel.getTitle() + kaoShiInfoModel.getTitle_key());
                                questionTypeModel.setAnalysis(kaoShiInfoModel.getParse() + kaoShiInfoModel.getParse_key());
                            } else {
                                // Unkeyed items fall back to the response's title, context and
                                // parse.
                                questionTypeModel.setBody(buildQuestionBody(kaoShiExplainModel, item_list.get(j).getContextId(), item_list.get(j).getTitle()));
                                questionTypeModel.setAnalysis(item_list.get(j).getParse());
                            }
                            questionTypeModel.setRate(item_list.get(j).getCorrect());
                            if (item_list.get(j).getAnswer() == null) {
                                questionTypeModel.setAnswer("");
                            } else if (questionTypeModel.getType() == 2) {
                                questionTypeModel.setAnswer(CommonString.convertAnswer(item_list.get(j).getAnswer()) + "");
                            } else {
                                questionTypeModel.setAnswer(item_list.get(j).getAnswer());
                            }
                            questionList.add(questionTypeModel);
                        }
                    }
                    // The two names come from separate currentTimeMillis calls. For example, at
                    // 123 ms the questions go to 123.json and the student answers to 123sa.json,
                    // or to a later millisecond.
                    final String filePath = System.currentTimeMillis() + ".json";
                    final String studentAnswerFilePath = System.currentTimeMillis() + "sa.json";
                    // file_size holds the number of question items written.
                    resourceModel.setFile_size(questionList.size() + "");
                    String questionsDetailStringData = CommUtils.getGson().toJson(questionList);
                    writeFile(questionsDetailStringData, pathUrl, filePath);
                    resourceModel.setLocal_path(pathUrl + filePath);
                    writeFile(studentAnswerStringData, pathUrl, studentAnswerFilePath);
                    resourceModel.setReserve_2(pathUrl + studentAnswerFilePath);
                    resourceModel.setDownload_time(System.currentTimeMillis() + "");
                    // The DB row is updated only after both files are written and both paths are
                    // set on the model.
                    DbUtil.getResourceService().update(resourceModel);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showResourceList();
                        }
                    });
                } catch (Exception e) {
                    // Any read, parse or write failure dismisses the dialog and shows the retry
                    // toast. If the failure comes before the update call, the DB row is not
                    // changed.
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast("请求失败，请重试");
                }
            }

            // Demand is requested one item at a time, and each delivered name asks for one more,
            // so every name is drained and onComplete can run.
            @Override
            public void onSubscribe(Subscription s) {
                this.mSubscription = s;
                mSubscription.request(1);
            }

            @Override
            public void onNext(String s) {
                mSubscription.request(1);
            }
        });
    }
    /**
     * 练习包下载资源
     */
    private void downloadLianXiPackage(final Set<String> keyPaths, final String pathUrl, final List<LianXiExplainModel.DataEntity.ItemListEntity> questions, final String studentAnswerStringData, final ResourceModel resourceModel) {
        // Practice counterpart of downloadExamPackage. An empty key set ends with a warning toast
        // and closes the dialog; otherwise every item file is downloaded and each item is built
        // from its file.
        if (keyPaths == null || keyPaths.size() == 0) {
            showToast("暂无习题包下载", 1);
            dismissProgressDialog();
            return;
        }
        String[] keyPathArr = new String[keyPaths.size()];
        keyPaths.toArray(keyPathArr);
        // Uses the same per-key download stream as the exam path: one inner Flowable per key,
        // completion only after all of them, and the first error goes to onError.
        Flowable.fromArray(keyPathArr).flatMap(new Function<String, Publisher<String>>() {
            @Override
            public Publisher<String> apply(final String keyPath) {
                return Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final FlowableEmitter<String> e) {
                        String baseUrl = K12OkHttpUtils.getFileUrl(getActivity());
                        String url = baseUrl + keyPath;
                        final String fileName = keyPath.substring(keyPath.lastIndexOf("/") + 1, keyPath.length());
                        new OkHttpRequest.Builder().url(url).path(pathUrl).fileName(fileName).downLoad(new NormalCallBack<Object>() {
                            @Override
                            public void onFail(ws_ret result) {
                                e.onError(new Exception(result.getMsg()));
                            }

                            public void onSuccess(Object response) {
                                e.onNext(fileName);
                                e.onComplete();
                            }

                            public void onProgress(long progress) {
                            }
                        });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            Subscription mSubscription;

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage(), 1);
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                questionList.clear();
                try {
                    for (int i = 0; i < questions.size(); i++) {
                        // Each practice item is read from its downloaded file, named after the
                        // key's last path segment. A missing file throws into the catch below.
                        String keyPath = questions.get(i).getKey();
                        String fileName = keyPath.substring(keyPath.lastIndexOf("/") + 1, keyPath.length());
                        FileInputStream fis = new FileInputStream(new File(pathUrl + fileName));
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(fis));
                        LianXiInfoModel lianXiInfoModel = CommUtils.getGson().fromJson(jsonReader, LianXiInfoModel.class);
                        QuestionTypeModel questionTypeModel = new QuestionTypeModel();
                        // bNumber is always empty for practice items, and sNumber comes from the
                        // item number.
                        questionTypeModel.setbNumber("");
                        questionTypeModel.setsNumber(questions.get(i).getNumber() + "");
                        // The option count comes from the downloaded file rather than from the
                        // response.
                        questionTypeModel.setOptionNum(lianXiInfoModel.getOptions());
                        questionTypeModel.setUuid(questions.get(i).getUuid() + "");
                        // Question types 1 and 2 are kept and every other type becomes 3. Type 2
                        // answers are converted as in the exam path, keyed on the item's
                        // question_type.
                        if (questions.get(i).getQuestion_type() == 1 || questions.get(i).getQuestion_type() == 2) {
                            questionTypeModel.setType(questions.get(i).getQuestion_type());
                        } else {
                            questionTypeModel.setType(3);
                        }
                        questionTypeModel.setBody(lianXiInfoModel.getPid_title() + lianXiInfoModel.getPid_title_key() + lianXiInfoModel.getTitle() + lianXiInfoModel.getTitle_key());
                        questionTypeModel.setAnalysis(lianXiInfoModel.getParse() + lianXiInfoModel.getParse_key());
                        if (lianXiInfoModel.getAnswer() == null) {
                            questionTypeModel.setAnswer("");
                        } else if (questions.get(i).getQuestion_type() == 2) {
                            questionTypeModel.setAnswer(CommonString.convertAnswer(lianXiInfoModel.getAnswer()) + "");
                        } else {
                            questionTypeModel.setAnswer(lianXiInfoModel.getAnswer());
                        }
                        // The correct rate comes from the response item, not from the file.
                        questionTypeModel.setRate(questions.get(i).getCorrect());
                        questionList.add(questionTypeModel);
                    }
                    final String filePath = System.currentTimeMillis() + ".json";
                    final String studentAnswerFilePath = System.currentTimeMillis() + "sa.json";
                    resourceModel.setFile_size(questionList.size() + "");
                    String questionsDetailStringData = CommUtils.getGson().toJson(questionList);
                    writeFile(questionsDetailStringData, pathUrl, filePath);
                    resourceModel.setLocal_path(pathUrl + filePath);
                    writeFile(studentAnswerStringData, pathUrl, studentAnswerFilePath);
                    resourceModel.setReserve_2(pathUrl + studentAnswerFilePath);
                    resourceModel.setDownload_time(System.currentTimeMillis() + "");
                    DbUtil.getResourceService().update(resourceModel);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showResourceList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast("请求失败，请重试");
                }
            }

            @Override
            public void onSubscribe(Subscription s) {
                this.mSubscription = s;
                mSubscription.request(1);
            }

            @Override
            public void onNext(String s) {
                mSubscription.request(1);
            }
        });
    }
    /**
     * Static handler on the main looper, shared by every instance of this fragment. It brings
     * background results to the UI and delays re-enabling clicks.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The type parameter hides the fragment's type field. A value of 0 uses the center toast
     * layout, and every other value uses the warning layout.
     */
    private void showToast(String msg, int type) {
        if (type == 0) {
            new ToastUtil(getActivity(), R.layout.comm_toast_center,msg).show();
        } else {
            new ToastUtil(getActivity(), R.layout.comm_waring_center, msg).show();
        }
    }
    /**
     * 删除本地数据
     */
    private void deleteLocalResource(final ResourceModel resourceModel) {
        // Clicks are blocked and a dialog shown until the delete finishes; the result comes back
        // on the main thread to redraw the rows.
        setClickEnabled(false);
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                try {
                    // Adds a fixed 500 ms wait on the io thread before any file or DB work.
                    Thread.sleep(500);
                    if (!TextUtils.isEmpty(resourceModel.getLocal_path()) && !"{}".equals(resourceModel.getLocal_path()))
                        FileHelper.getInstance().clearPath(resourceModel.getLocal_path());
                    // Rows marked reserve_1 "1" are deleted from the DB and dropped from
                    // resourceList. Other rows keep their DB row with local_path cleared, which
                    // returns the button to state 0.
                    if (resourceModel.getReserve_1().equals("1")) {//已删除
                        DbUtil.getResourceService().delete(resourceModel);
                        removeResourceByKey(resourceModel.getPriKey());
                    } else {
                        resourceModel.setLocal_path("");
                        DbUtil.getResourceService().update(resourceModel);
                    }
                    e.onSuccess(true);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                handleDeleteResult(resourceModel);
            }

            // On failure the list is redrawn and clicks are re-enabled, with no toast.
            @Override
            public void onError(Throwable e) {
                showResourceList();
                dismissProgressDialog();
                setClickEnabled(true);
            }
        });
    }
    /**
     * mkdir creates only the last directory level, so the parent of pathUrl must already exist.
     * The file is created if missing, its contents are replaced, and the string is encoded with
     * the platform default charset. An IOException reaches the caller's catch.
     */
    private void writeFile(String stringData, String pathUrl, String filePath) throws IOException {
        File downloadFilePath = new File(pathUrl);
        if (!downloadFilePath.exists()) {
            downloadFilePath.mkdir();
        }
        File file = new File(pathUrl, filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(stringData.getBytes());
        out.flush();
        out.close();
    }
    /**
     * Removes only the first row whose primary key equals priKey; no match leaves the list
     * unchanged. getPriKey must not be null on any row that is checked.
     */
    private void removeResourceByKey(String priKey) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).getPriKey().equals(priKey)) {
                resourceList.remove(i);
                break;
            }
        }
    }
    /**
     * Redraws the rows, closes the dialog, and re-enables clicks after setClickEnabled's 500 ms
     * delay. For rows marked reserve_1 "1" it also calls delete on the resource service.
     */
    private void handleDeleteResult(ResourceModel resourceModel) {
        showResourceList();
        dismissProgressDialog();
        if (resourceModel.getReserve_1().equals("1")) {
            DbUtil.getResourceService().delete(resourceModel);
        }
        setClickEnabled(true);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because mainHandler is static, this removes every runnable still pending on it,
        // including delayed click re-enables and UI refreshes posted by downloads still in
        // progress.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
