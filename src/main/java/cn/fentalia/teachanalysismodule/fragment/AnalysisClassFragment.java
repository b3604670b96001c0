/*
 * Shows one class's teaching-analysis records. Local rows come through AnalysisQueryManager;
 * unless single-login or PC-record entry is set, remote lesson records are also pulled page by
 * page into the analysis database and the list is reloaded from it. One adapter, built lazily in
 * refreshAdapter, draws every row from the shared analysisItems list, and each row's buttons lead
 * to upload, video playback or the analysis screens. Upload results and progress arrive as
 * EventBus codes; they change the upload state of matching rows in memory and redraw the list
 * unless it is scrolling. Syncing, marking, file reading and downloads run in RxJava singles
 * subscribed on the io scheduler and observed on the main thread, so analysisItems and several
 * fields are touched from both threads.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.LoginInvalidActivity;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingAnalysisWebActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionsAnalysisActivity;
import cn.fentalia.teachanalysismodule.model.AnalysisItemModel;
import cn.fentalia.teachanalysismodule.model.PopBean;
import cn.fentalia.teachanalysismodule.service.UploadService;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;
import cn.fentalia.teachanalysismodule.widget.ListPopWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.noober.background.drawable.DrawableCreator;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IntentDataUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.RxTimerManager;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.uploadfile.UploadController;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.AnalysisWebModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.UploadTaskModel;
import fentalia.commonmodule.widget.MultiRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the download link and the three filter buttons. It is also
 * the ListPopWindow listener for picking one of a row's several videos. The segment-control
 * callback is empty.
 */
public class AnalysisClassFragment extends BaseFragment implements View.OnClickListener, ListPopWindow.OnBottomTextviewClickListener, ListPopWindow.OnPopItemClickListener, SegmentControl.OnSegmentControlClickListener {

    private MultiRecyclerView recyclerView;
    private SegmentControl segmentControl;
    private TextView downloadTextView;
    private TextView nameTextView;
    private TabLayout tabLayout;
    private LinearLayout downloadLayout;
    /**
     * 上传
     */
    private Button uploadButton;
    private RelativeLayout tabRelativeLayout;
    private Button allButton;
    private Button ceyanButton;
    private Button fenxiButton;
    private BaseAdapter adapter;
    private ListPopWindow listPopWindow;
    /**
     * Comma-split parts of a row's local path, filled when a row holds several videos.
     * onPopItemClick picks one entry by index, and downloadAndPlay writes a downloaded path back
     * into the chosen slot.
     */
    private String[] localPaths;
    /**
     * last_id from the newest remote page; -1 means the remote sync has ended or failed. It starts
     * at 0, so until a sync sets -1, a bulk-upload request gets the wait toast instead of
     * starting.
     */
    private int lastId;
    /**
     * Path or remote name of the video about to be opened. downloadAndPlay decides from its prefix
     * whether to download first, then replaces it with the saved file's path. openVideoPlay copies
     * it into a new playback task.
     */
    private String currentLocalPath;
    /**
     * Set on the io thread in openAnalysisItem and read on the main thread when the intent is
     * built, together with resourcePriKey. The two fields carry the resolved question file and
     * resource key across that thread switch.
     */
    private String filePath;
    private String resourcePriKey;
    private MaterialRefreshLayout refreshLayout;
    private int classId;
    /**
     * Rows drawn by the adapter, whose getItemCount returns its size. A page-0 load and
     * reloadLocalItems clear it, later pages append to it, and upload events change entries in
     * place.
     */
    private List<AnalysisItemModel> analysisItems = new ArrayList<>();
    /**
     * Tab index from the arguments. Tab 0 is the all-records tab, and tabs 1 to 3 map to module
     * ids 7, 8 and 9 in loadAnalysisList. Only tab 0 syncs remote records, shows upload buttons
     * and answers bulk-upload requests.
     */
    private int indexNumber = 0;
    private boolean isKeTang = false;
    /**
     * Zero-based local page used for pull-up loading. It is separate from pageNumber, the
     * one-based remote page.
     */
    private int loadPage = 0;
    private int currentType = 0;
    private boolean isVisitible = true;
    /**
     * refreshing and loadingMore are cleared when the refresh layout finishes. requesting stays
     * true while a remote sync chain runs, so a second pull-down only closes the indicators.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean requesting = false;
    /**
     * True only when the five-argument newInstance passed it. It blocks the remote sync both on
     * first load and on pull-down.
     */
    private boolean isPCRecordEnter = false;
    /**
     * Query module id chosen by loadAnalysisList from the tab: 1, 7, 8 or 9. It also picks which
     * static page count limits pull-up loading. It is passed to the download screen and the web
     * analysis screen.
     */
    private int moduleId = 0;
    /**
     * One-based remote page to request next. A pull-down resets it to 1, and each successfully
     * handled page advances it.
     */
    private int pageNumber = 1;
    /**
     * Makes the remote sync start only after the first completed load of tab 0; later loads of
     * that tab skip it.
     */
    private boolean firstLoad = true;
    /**
     * Scratch list for saveRecords, cleared for each remote page. It holds only the records whose
     * hash is not yet a local node_id.
     */
    private List<AnalysisDbModel> dbModels = new ArrayList<>();
    private boolean recordExists = false;
    /**
     * Index of the video last chosen from the picker. openVideoPlay appends it to the row's prikey
     * to build the task uuid. Opening a single-video row does not reset it.
     */
    private int currentIndex = 0;
    /**
     * Row position that opened the video picker, kept because onPopItemClick receives only the
     * picker item index.
     */
    private int popIndex = 0;
    /**
     * Set when the picker is opened from the share button, so the chosen file plays directly. It
     * is cleared after each picker choice, so a picker opened from the row body downloads first.
     */
    private boolean isLocalPlaying = false;
    /**
     * Resource row resolved on long-press for the delete dialog. It is reset to null on each
     * long-press and stays null for module-19 rows.
     */
    private ResourceModel resourceModel = null;
    /**
     * True while the list is dragged or settling. Redraws from upload events and sync results are
     * skipped then, and the scroll listener may redraw once the list is idle.
     */
    private boolean isScrolling = false;
    /**
     * Set on the io thread in uploadAllLocal when any row still needs uploading. The main thread
     * reads and clears it to decide whether to show the nothing-to-upload toast.
     */
    private boolean hasUploadable = false;
    /**
     * Selected filter button: 0 is all, 1 and 2 the other two buttons. On tab 0, query results are
     * kept only when it is 0, so the other two filters show an empty list there.
     */
    private int filterType = 0;
    private List<AnalysisDbModel> localAnalysisList;
    /**
     * Page totals for each query. This class only reads them, to stop pull-up loading at the last
     * page.
     */
    public static int pageCountAll = 1;
    public static int pageCountExercise = 1;
    public static int pageCountQuiz = 1;
    public static int pageCountAnalysis = 1;
    /**
     * Public static flag set to true before each pull-down reload and after each synced remote
     * page.
     */
    public static boolean needRefresh = true;

    /**
     * Packs the class id, tab index and tab-row flag into the arguments that initViews reads.
     * isPCRecordEnter is not written, so getBoolean later reads it as false.
     */
    public static AnalysisClassFragment newInstance(int id, boolean isKeTang, int indexNumber, boolean isVisitible) {
        AnalysisClassFragment classFragment = new AnalysisClassFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CLASS_ID_KEY", id);
        bundle.putBoolean("isKeTang", isKeTang);
        bundle.putInt("indexNumber", indexNumber);
        bundle.putBoolean("isVisitible", isVisitible);
        classFragment.setArguments(bundle);
        return classFragment;
    }

    /**
     * Same as the four-argument factory, plus the flag that turns off remote syncing for this
     * fragment.
     */
    public static AnalysisClassFragment newInstance(int id, boolean isKeTang, int indexNumber, boolean isVisitible, boolean isPCRecordEnter) {
        AnalysisClassFragment classFragment = new AnalysisClassFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CLASS_ID_KEY", id);
        bundle.putBoolean("isKeTang", isKeTang);
        bundle.putInt("indexNumber", indexNumber);
        bundle.putBoolean("isVisitible", isVisitible);
        bundle.putBoolean("isPCRecordEnter", isPCRecordEnter);
        classFragment.setArguments(bundle);
        return classFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_analysis_class;
    }

    /**
     * Binds the views and listeners. Load-more on the recycler is turned off because paging is
     * driven by the MaterialRefreshLayout's pull-up callback.
     */
    @Override
    public void setupView(View mainView) {
        recyclerView = findView(mainView, R.id.teach_analysis_main);
        segmentControl = findView(mainView, R.id.segmentLayout);
        downloadTextView = findView(mainView, R.id.tv_download);
        nameTextView = findView(mainView, R.id.tv_name);
        tabLayout = findView(mainView, R.id.tablayout);
        downloadLayout = findView(mainView, R.id.ll_download);
        uploadButton = findView(mainView, R.id.btn_upload);
        tabRelativeLayout = findView(mainView, R.id.rl_tab);
        allButton = findView(mainView, R.id.btn_all);
        ceyanButton = findView(mainView, R.id.btn_ceyan);
        fenxiButton = findView(mainView, R.id.btn_fenxi);
        refreshLayout = findView(mainView, R.id.refresh);
        downloadTextView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        ceyanButton.setOnClickListener(this);
        fenxiButton.setOnClickListener(this);
        segmentControl.setOnSegmentControlClickListener(this);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the arguments and registers for EventBus events, which onDestroy unregisters. It then
     * wires pull-down and pull-up and starts the first page-0 load of the current tab.
     */
    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        classId = getArguments().getInt("CLASS_ID_KEY");
        isKeTang = getArguments().getBoolean("isKeTang");
        indexNumber = getArguments().getInt("indexNumber");
        isVisitible = getArguments().getBoolean("isVisitible");
        isPCRecordEnter = getArguments().getBoolean("isPCRecordEnter");
        if (isVisitible) {
            tabRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            tabRelativeLayout.setVisibility(View.GONE);
        }
        initExtra();
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onfinish() {
                refreshing = false;
                loadingMore = false;
                Logger.log("onfinish");
            }

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // On tab 0 in multi-login mode, a pull-down pulls remote records instead of only
                // reloading locally. If a sync is already running, it just closes the indicators;
                // the sync reloads the list itself as each page lands.
                if (indexNumber == 0) {
                    if (requesting) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    } else {
                        // Single-login mode never syncs, so a pull-down only reloads local page 0
                        // and resets loadPage.
                        if (BaseApplication.isSingleLogin) {
                            needRefresh = true;
                            loadAnalysisList(indexNumber, 0);
                            loadPage = 0;
                        } else {
                            // requesting is set before loadRemoteRecords so overlapping pull-downs
                            // are ignored. onNoData, onFail and the last page's handler clear it
                            // when the chain ends.
                            requesting = true;
                            pageNumber = 1;
                            if (isPCRecordEnter) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                            } else {
                                loadRemoteRecords();
                            }
                        }
                    }
                } else {
                    // Tabs 1 to 3 never sync remotely; a pull-down reloads their local page 0 and
                    // resets loadPage.
                    needRefresh = true;
                    loadAnalysisList(indexNumber, 0);
                    loadPage = 0;
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Picks the page total for the current query and advances loadPage while it is
                // below total - 1. For example, with 3 pages loadPage goes 0, 1, 2, and a fourth
                // pull-up clamps it to 2 and shows the no-more toast.
                int total_page = 0;
                if (indexNumber != 0) {
                    switch (moduleId) {
                        case 7:
                            total_page = pageCountExercise;
                            break;
                        case 8:
                            total_page = pageCountQuiz;
                            break;
                        case 9:
                            total_page = pageCountAnalysis;
                            break;
                    }
                } else {
                    total_page = pageCountAll;
                }
                if (loadPage < total_page - 1) {
                    loadingMore = true;
                    loadPage++;
                    loadAnalysisList(indexNumber, loadPage);
                } else {
                    loadPage = total_page - 1;
                    showToast("没有更多了");
                    // The indicators close after a 500 ms delay, posted on the layout so they
                    // close on the main thread.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishRefreshLoadMore();
                        }
                    }, 500);
                }
            }
        });
        // First page-0 load. For tab 0, its completion may start the remote sync.
        loadAnalysisList(indexNumber, 0);
    }

    private void initExtra() {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Main-thread handler for list and upload events. List-change and deletion codes reload page 0
     * of the current tab. The numeric codes carry upload results, progress or login loss, for a
     * row identified by prikey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // analysisListChanged, analysisDeleted, the four slot codes and eventSlotC all reload page
        // 0 of the current tab the same way.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().analysisListChanged) {
            loadAnalysisList(indexNumber, 0);
        } else if (eventBusBundle.getCode() == EventBusCode.getInstance().analysisDeleted || eventBusBundle.getCode() == EventBusCode.getInstance().eventSlotN || eventBusBundle.getCode() == EventBusCode.getInstance().eventSlotO || eventBusBundle.getCode() == EventBusCode.getInstance().eventSlotL || eventBusBundle.getCode() == EventBusCode.getInstance().eventSlotM) {
            loadAnalysisList(indexNumber, 0);
        } else if (eventBusBundle.getCode() == EventBusCode.getInstance().eventSlotC){
            loadAnalysisList(indexNumber, 0);
        } else if (eventBusBundle.getCode() == 337) {
            // Upload finished: markUploaded stores the bundle's index string as the upload state
            // of the matching rows. Any exception from a malformed bundle is caught, so the
            // handler keeps running.
            try {
                showToast("上传成功");
                String prikey = eventBusBundle.getBundle().getString("prikey");
                String index = eventBusBundle.getBundle().getString("index");
                markUploaded(index, prikey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventBusBundle.getCode() == 336) {
            String prikey = eventBusBundle.getBundle().getString("prikey");
            String index = eventBusBundle.getBundle().getString("index");
            showToast("上传失败:" + eventBusBundle.getBundle().getString("msg", ""));
            markUploaded(index, prikey);
        } else if (eventBusBundle.getCode() == 335 || eventBusBundle.getCode() == 334) {
            if (!isScrolling) {
                refreshAdapter();
            }
        } else if (eventBusBundle.getCode() == 343) {
            // 一键上传请求，处理完后以 346 回复
            if (indexNumber == 0) {
                // Acts only after the remote sync has ended and when this fragment's class is the
                // current period. A fragment for another class posts no reply. An empty list
                // replies 346 at once; otherwise uploadAllLocal replies when it finishes.
                if (lastId == -1) {
                    if (classId == SelectModuleActivity.getCurrentPeriod()) {
                        if (analysisItems == null || analysisItems.isEmpty()) {
                            showToast("暂无可上传数据");
                            EventBus.getDefault().post(new EventBusBundle(346));
                        } else {
                            showToast("开始上传");
                            uploadAllLocal();
                        }
                    }
                } else {
                    showToast("同步数据中请稍候");
                    EventBus.getDefault().post(new EventBusBundle(346));
                }
            }
        } else if (eventBusBundle.getCode() == 348) {
            startActivity(new Intent(getActivity(), LoginInvalidActivity.class));
            resetUploadState();
        }
    }

    /**
     * On the io thread, every row whose state is not "1" becomes "0", "9999" rows included. It
     * then redraws on the main thread unless the list is scrolling, after success and after error
     * alike.
     */
    private void resetUploadState() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    for (AnalysisItemModel model : analysisItems) {
                        if (!model.isHave_upload().equals("1")) {
                            model.setHave_upload("0");
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object value) {
                String result = (String) value;
                handleResult(result);
            }

            private void handleResult(String result) {
                if (!isScrolling) {
                    refreshAdapter();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (!isScrolling) {
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * Sets the upload state of each row whose prikey matches to the given index string. For
     * example, "1" makes that row show a disabled 已上传 once redrawn and its key is no longer
     * pending. An exception ends in onError, which still redraws.
     */
    private void markUploaded(String index, String prikey) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    for (AnalysisItemModel model : analysisItems) {
                        if (model.getPriKey().equals(prikey)) {
                            model.setHave_upload(index);
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object value) {
                String result = (String) value;
                handleResult(result);
            }

            private void handleResult(String result) {
                if (!isScrolling) {
                    refreshAdapter();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (!isScrolling) {
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * Reloads or extends the list for one tab. A page-0 call clears analysisItems first, so every
     * result page appends to the list. Completion closes the indicators and redraws; an error
     * closes them and shows the empty state, even if earlier pages had rows.
     */
    private void loadAnalysisList(final int type, final int page) {
        if (page == 0) {
            analysisItems.clear();
        }
        // Tab index to module id: 0→1, 1→7, 2→8, 3→9. The download bar shows only for tabs 1 to 3.
        // Any other index keeps the previous moduleId.
        if (type == 0) {
            downloadLayout.setVisibility(View.GONE);
            moduleId = 1;
        } else if (type == 1) {
            downloadLayout.setVisibility(View.VISIBLE);
            moduleId = 7;
        } else if (type == 2) {
            downloadLayout.setVisibility(View.VISIBLE);
            moduleId = 8;
        } else if (type == 3) {
            downloadLayout.setVisibility(View.VISIBLE);
            moduleId = 9;
        }
        currentType = type;
        // The query is tied to the fragment lifecycle through bindToLifecycle, so a query still
        // running when the fragment is torn down stops delivering to this observer.
        AnalysisQueryManager.queryAnalysisItems(moduleId, classId, page).compose(this.<List<AnalysisItemModel>>bindToLifecycle()).subscribe(new Observer<List<AnalysisItemModel>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AnalysisItemModel> analysisItems) {
                handleList(analysisItems);
            }

            private void handleList(List<AnalysisItemModel> analysisItems) {
                if (type == 0) {
                    if (filterType == 0) {
                        AnalysisClassFragment.this.analysisItems.addAll(analysisItems);
                    }
                } else {
                    AnalysisClassFragment.this.analysisItems.addAll(analysisItems);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                refreshAdapter();
                // The remote sync starts once, after the first completed tab-0 load, and only
                // outside single-login and PC-record mode.
                if (!BaseApplication.isSingleLogin && !isPCRecordEnter) {
                    if (firstLoad) {
                        if (type == 0) {
                            firstLoad = false;
                            loadRemoteRecords();
                        }
                    }
                }
            }
        });
    }


    /**
     * Fetches one remote page of lesson records, stores the new ones locally and reloads the list
     * from the database. Back on the main thread, each success requests the next page until lastId
     * is -1, which onNoData, onFail, onError or the server's last_id set. If the list is scrolling
     * when a page lands, the handler does nothing, including the next request.
     */
    private void loadRemoteRecords() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                // Requests page pageNumber with 20 rows per page and types 0, for the current
                // period and course. The callbacks emit into the single, so it completes only when
                // the HTTP call answers. The single is disposed at DETACH.
                K12OkHttpUtils.newRouterRequest(getActivity(), "lesson_record/list").addHeader("k12av", "1.1")
                        .addParams("class_id", "" + SelectModuleActivity.getCurrentPeriod())
                        .addParams("course_id", "" + SelectModuleActivity.getCurrentResource().getCourse_id())
                        .addParams("types", "0")
                        .addParams("page", "" + pageNumber)
                        .addParams("per_page", "20")
                        .build()
                        .execute(new NormalCallBack<BaseModel<AnalysisWebModel>>() {
                            @Override
                            public void onSuccess(BaseModel<AnalysisWebModel> result) {
                                handleResponse(result);
                            }

                            // lastId and pageNumber are updated before saving, so the next call
                            // asks for the following page. Any exception here, such as a missing
                            // pagenation, goes to onError and ends the chain.
                            private void handleResponse(BaseModel<AnalysisWebModel> baseModel) {
                                try {
                                    AnalysisWebModel analysisWebModel = baseModel.getData();
                                    lastId = analysisWebModel.getPagenation().getLast_id();
                                    Logger.log("----analysisWebModel---" + analysisWebModel);
                                    Logger.log("---last_id:" + lastId);
                                    pageNumber++;
                                    saveRecords(analysisWebModel);
                                    needRefresh = true;
                                    reloadLocalItems();
                                    loadPage = 0;
                                    e.onSuccess("");
                                } catch (Exception ex) {
                                    e.onError(ex);
                                }
                            }

                            // No data and failure both end the chain: they set lastId to -1 and
                            // clear requesting. They still emit success, so the main-thread side
                            // closes the indicators and redraws.
                            @Override
                            public void onNoData(ws_ret wsRet) {
                                lastId = -1;
                                requesting = false;
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                                e.onSuccess("");
                            }

                            @Override
                            public void onFail(ws_ret wsRet) {
                                showToast(wsRet.getMsg());
                                lastId = -1;
                                requesting = false;
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                                e.onSuccess("");
                            }
                        });
            }
        }).compose(bindUntilEvent(FragmentEvent.DETACH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        String result = (String) o;
                        handleResult(result);
                    }

                    private void handleResult(String result) {
                        if (!isScrolling) {
                            try {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                                refreshAdapter();
                                // Each handled page either ends the chain, clearing requesting, or
                                // calls itself again for pageNumber, which was already advanced.
                                if (lastId == -1) {
                                    requesting = false;
                                } else {
                                    loadRemoteRecords();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Errors also set lastId to -1, so a later bulk-upload request is no longer
                    // answered with the wait toast.
                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                        lastId = -1;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });

    }

    /**
     * Replaces the list with page 0 of all local database items for the current period. It runs
     * inside the network callback, before the main-thread redraw.
     */
    private void reloadLocalItems() {
        analysisItems.clear();
        List<AnalysisItemModel> allItems = AnalysisQueryManager.queryAnalysisDbItems(SelectModuleActivity.getCurrentPeriod(), 0);
        analysisItems.addAll(allItems);
    }

    /**
     * Stores remote records that are missing locally. A record counts as present when its hash
     * equals a local row's node_id. For example, with remote hashes h1 and h2 and one local row
     * whose node_id is h1, only h2 is saved. With no local rows, every record is saved.
     */
    private void saveRecords(AnalysisWebModel analysisWebModel) {
        try {
            List<AnalysisWebModel.ListEntity> data = analysisWebModel.getList();
            dbModels.clear();
            localAnalysisList = AnalysisQueryManager.queryAnalysisDbModels(SelectModuleActivity.getCurrentPeriod());
            if (localAnalysisList != null && localAnalysisList.size() != 0) {
                for (int i = 0; i < data.size(); i++) {
                    recordExists = false;
                    for (int j = 0; j < localAnalysisList.size(); j++) {
                        if (data.get(i).getHash().equals(localAnalysisList.get(j).getNode_id())) {
                            recordExists = true;
                        }
                    }
                    if (!recordExists) {
                        // The hash serves as both prikey and node_id, which is what the duplicate
                        // check compares. Seconds from the server become milliseconds by appending
                        // "000", so 1500 becomes "1500000". The raw type is kept in reserve_4.
                        AnalysisDbModel model = new AnalysisDbModel();
                        model.setPrikey(data.get(i).getHash());
                        model.setNode_id(data.get(i).getHash());
                        model.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                        model.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                        model.setCreate_time(data.get(i).getCreate_time() + "000");
                        model.setName(data.get(i).getTitle());
                        model.setModule_id(mapModuleId(data.get(i).getType()) + "");
                        model.setBook_id(data.get(i).getContent_id() + "");
                        model.setReserve_4(data.get(i).getType() + "");
                        // Type-3 records, mapped to module 19, also get the file size times 1000
                        // as a string, a formatted duration, and the record key as resource uuid.
                        if (data.get(i).getType() == 3) {
                            model.setReserve_3(data.get(i).getFilesize() + "000");
                            model.setReserve_2(RxTimerManager.formatTime(Long.valueOf(data.get(i).getDuration())));
                            model.setResource_uuid(data.get(i).getRecord_key());
                        }
                        model.setReserve_5("9999");
                        dbModels.add(model);
                    }
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    AnalysisDbModel model = new AnalysisDbModel();
                    model.setPrikey(data.get(i).getHash());
                    model.setNode_id(data.get(i).getHash());
                    model.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
                    model.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
                    model.setCreate_time(data.get(i).getCreate_time() + "000");
                    model.setName(data.get(i).getTitle());
                    model.setReserve_4(data.get(i).getType() + "");
                    model.setBook_id(data.get(i).getContent_id() + "");
                    model.setModule_id(mapModuleId(data.get(i).getType()) + "");
                    if (data.get(i).getType() == 3) {
                        model.setReserve_3(data.get(i).getFilesize() + "000");
                        model.setReserve_2(RxTimerManager.formatTime(Long.valueOf(data.get(i).getDuration())));
                        model.setResource_uuid(data.get(i).getRecord_key());
                    }
                    model.setReserve_5("9999");//上次信息为空，所有数据为已上传状态
                    dbModels.add(model);
                }

            }
            // All new rows are saved in one call after the loop, so an exception earlier in the
            // method saves none of the page. The exception is only logged, and the caller still
            // reloads the list.
            DbUtil.getAnalysisDbService().save(dbModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a remote record type to a local module id: 2→17, 3→19, 4 and 5→18, anything else→1.
     */
    private int mapModuleId(int type) {
        int moduleId = 1;
        switch (type) {
            case 2:
                moduleId = 17;
                break;
            case 3:
                moduleId = 19;
                break;
            case 4:
                moduleId = 18;
                break;
            case 5:
                moduleId = 18;
                break;
        }
        return moduleId;
    }


    @Override
    public void onSegmentControlClick(int i) {

    }

    /**
     * Queues one upload keyed by the row's prikey. A bare ResourceModel carries the exam type and
     * the current period and course, and UploadService is then started. Module 19 is reported to
     * analytics as 录屏, every other module as 分析.
     */
    private void uploadAnalysis(int examType, String prikey, int module_id) {
        String moduleName = "分析";
        if (module_id == 19) {
            moduleName = "录屏";
        }
        BaiduEventUtils.sendEventWithParam(getActivity(), "A2", "分析上传", "类型", moduleName);
        UploadTaskModel uploadTaskModel = new UploadTaskModel();
        ResourceModel resourceModel = new ResourceModel();
        resourceModel.setExam_type(examType);
        resourceModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
        resourceModel.setCourse_id(SelectModuleActivity.getCurrentResource().getCourse_id() + "");
        uploadTaskModel.setPrikey(prikey);
        uploadTaskModel.setModel(resourceModel);
        uploadTaskModel.setModule_id(module_id);
        UploadController.getInstance().enqueue(uploadTaskModel);
        getActivity().startService(new Intent(getActivity(), UploadService.class));
    }


    /**
     * Creates the adapter on the first non-empty list; later calls only notify it. An empty list
     * shows the empty state and returns before either step. Every call that gets past that check
     * switches to the content state and installs a scroll listener that tracks isScrolling.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            if (analysisItems == null || analysisItems.isEmpty()) {
                recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                return;
            }
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    // Binds one row. The upload button and its separator are set in several
                    // passes, and the last pass wins. First come the tab and vote checks, then the
                    // single-login override, then the module-19 block, which can make the button
                    // visible again as 查看.
                    String analysisType = "";
                    LinearLayout timeLL = holder.getView(R.id.ll_time);
                    LinearLayout contentLL = holder.getView(R.id.ll_content);
                    TextView mContentDate = holder.getView(R.id.item_analysis_date);
                    TextView mContentWeek = holder.getView(R.id.item_analysis_week);
                    TextView typeTextView = holder.getView(R.id.file_type);
                    TextView timeTextView = holder.getView(R.id.file_time);
                    View view = holder.getView(R.id.view);
                    View view1 = holder.getView(R.id.view1);
                    RelativeLayout rl_share = holder.getView(R.id.rl_share);
                    RelativeLayout rl_look = holder.getView(R.id.rl_look);
                    Button look = holder.getView(R.id.button_look);
                    SimpleDraweeView typeImageview = holder.getView(R.id.file_type_img);
                    //是投票隐藏
                    if (analysisItems.get(position).getModule_id() == 12) {
                        view.setVisibility(View.INVISIBLE);
                        rl_share.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        rl_share.setVisibility(View.VISIBLE);
                    }
                    final Button share = holder.getView(R.id.button_share);
                    // Only tab 0 shows upload buttons, and not for vote rows (module 12) or synced
                    // "9999" rows. Other tabs hide both the button and its separator.
                    if (indexNumber == 0) {
                        if (analysisItems.get(position).getModule_id() == 12) {
                            view.setVisibility(View.INVISIBLE);
                            rl_share.setVisibility(View.INVISIBLE);
                        } else {
                            if (analysisItems.get(position).isHave_upload().equals("9999")) {
                                view.setVisibility(View.INVISIBLE);
                                rl_share.setVisibility(View.INVISIBLE);
                            } else {
                                view.setVisibility(View.VISIBLE);
                                rl_share.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        view.setVisibility(View.GONE);
                        share.setVisibility(View.GONE);
                    }
                    // A key in UploadController.pendingKeys means the upload is queued or running.
                    // Otherwise state "1" shows a disabled grey 已上传, and any other state shows an
                    // active 上传.
                    if (!UploadController.getInstance().pendingKeys.containsKey(analysisItems.get(position).getPriKey())) {
                        if (analysisItems.get(position).isHave_upload().equals("1")) {
                            share.setText("已上传");
                            share.setClickable(false);
                            share.setEnabled(false);
                            share.setTextColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5));
                        } else {
                            share.setText("上传");
                            share.setClickable(true);
                            share.setEnabled(true);
                            share.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        }
                    } else {
                        // A pending value of -1 shows 等待上传. Any other value is shown as a
                        // percentage, so 42 shows "42%". The button stays disabled either way.
                        if (UploadController.getInstance().pendingKeys.get(analysisItems.get(position).getPriKey()) == -1) {
                            share.setText("等待上传");
                            share.setClickable(false);
                            share.setEnabled(false);
                            share.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        } else {
                            share.setText(String.valueOf(UploadController.getInstance().pendingKeys.get(analysisItems.get(position).getPriKey())) + "%");
                            share.setClickable(false);
                            share.setEnabled(false);
                            share.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        }
                    }


                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Module-19 rows that are synced, or shown in single-login mode, play
                            // video instead of uploading. isLocalPlaying makes the picker play the
                            // choice without downloading.
                            if ((analysisItems.get(position).isHave_upload().equals("9999") || BaseApplication.isSingleLogin) && analysisItems.get(position).getModule_id() == 19) {
                                isLocalPlaying = true;
                                // A comma in the local path means several videos; the picker lists
                                // them as 视频1, 视频2 and so on.
                                if (analysisItems.get(position).getLocal_path().contains(",")) {
                                    localPaths = analysisItems.get(position).getLocal_path().split(",");
                                    List<PopBean> bens = new ArrayList<PopBean>();
                                    for (int i = 0; i < localPaths.length; i++) {
                                        PopBean popBean = new PopBean();
                                        popBean.setTitle("视频" + (i + 1));
                                        bens.add(popBean);
                                    }
                                    popIndex = position;
                                    showVideoPopup(getContentView(), bens);
                                } else {
                                    K12IJKPlayer.with(getActivity())
                                            .setUrl(CommUtils.getFileUrl(getActivity(), analysisItems.get(position).getLocal_path()))
                                            .setTitle(analysisItems.get(position).getTitle())
                                            .start();
                                }
                            } else if (analysisItems.get(position).isHave_upload().equals("0")) {
                                // Only rows in state "0" upload. Exam type by module: 1→2, 17 and
                                // 10→1, 18 and 11→7, 19→5. Module 14 reads its resource: exam type
                                // 1 gives 7; otherwise reserve_5 empty or "0" gives 1, "1" gives
                                // 7, and any other value uploads nothing.
                                switch (analysisItems.get(position).getModule_id()) {
                                    case 1:
                                        uploadAnalysis(2, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                        break;
                                    case 17:
                                        uploadAnalysis(1, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                        break;
                                    case 18:
                                    case 11:
                                        uploadAnalysis(7, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                        break;
                                    case 10:
                                        uploadAnalysis(1, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                        break;
                                    case 19:
                                        uploadAnalysis(5, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                        break;
                                    case 14:
                                        // Module 14 finds its resource row by the item's
                                        // local_path.
                                        ResourceModel resourceModel = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path());
                                        if (resourceModel.getExam_type() == 1) {
                                            uploadAnalysis(7, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                        } else if (resourceModel.getExam_type() == 4) {
                                            if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                                uploadAnalysis(1, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                            } else {
                                                switch (resourceModel.getReserve_5()) {
                                                    case "0":
                                                        uploadAnalysis(1, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                                        break;
                                                    case "1":
                                                        uploadAnalysis(7, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                                        break;
                                                }
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                                uploadAnalysis(1, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                            } else {
                                                switch (resourceModel.getReserve_5()) {
                                                    case "0":
                                                        uploadAnalysis(1, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                                        break;
                                                    case "1":
                                                        uploadAnalysis(7, analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    });
                    // The look button plays only module-19 rows; for other modules the click does
                    // nothing, and the block below hides the button.
                    look.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (analysisItems.get(position).getModule_id() == 19) {
                                K12IJKPlayer.with(getActivity())
                                        .setUrl(CommUtils.getFileUrl(getActivity(), analysisItems.get(position).getLocal_path()))
                                        .setTitle(analysisItems.get(position).getTitle())
                                        .start();
                            }
                        }
                    });
                    // Single-login mode hides the upload button on every row. The module-19 block
                    // below can still show it again as 查看.
                    if (BaseApplication.isSingleLogin) {
                        view.setVisibility(View.GONE);
                        share.setVisibility(View.GONE);
                    } else {
                        if (indexNumber == 0) {
                            if (analysisItems.get(position).getModule_id() == 12) {
                                view.setVisibility(View.INVISIBLE);
                                rl_share.setVisibility(View.INVISIBLE);
                            } else {
                                if (analysisItems.get(position).isHave_upload().equals("9999")) {
                                    view.setVisibility(View.INVISIBLE);
                                    rl_share.setVisibility(View.INVISIBLE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                    rl_share.setVisibility(View.VISIBLE);
                                }

                            }
                        } else {
                            view.setVisibility(View.GONE);
                            share.setVisibility(View.GONE);
                        }
                    }
                    // A date header shows on the first row and wherever a row's yyyy-MM-dd day
                    // differs from the previous row's. Rows of one day share a header only when
                    // they are adjacent.
                    if (position > 0) {
                        if (!getDateString(Long.parseLong(analysisItems.get(position - 1).getDate())).equals(getDateString(Long.parseLong(analysisItems.get(position).getDate())))) {
                            timeLL.setVisibility(View.VISIBLE);
                            mContentDate.setText(CommUtils.getDateText(String.valueOf(Long.parseLong(analysisItems.get(position).getDate()))));
                            mContentWeek.setText(getWeekDay(Long.parseLong(analysisItems.get(position).getDate())));
                        } else {
                            timeLL.setVisibility(View.GONE);
                        }
                    } else {
                        timeLL.setVisibility(View.VISIBLE);
                        mContentDate.setText(CommUtils.getDateText(String.valueOf(Long.parseLong(analysisItems.get(position).getDate()))));
                        mContentWeek.setText(getWeekDay(Long.parseLong(analysisItems.get(position).getDate())));
                    }
                    // Only module-14 rows need their resource, read here on the main thread to
                    // label the row.
                    ResourceModel resourceModel = null;
                    if (analysisItems.get(position).getModule_id() == 14) {
                        resourceModel = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path());
                    }
                    switch (analysisItems.get(position).getModule_id()) {
                        case 19:
                            // For synced rows, or in single-login mode, a video row turns the
                            // upload button into an active 查看 and hides the look button. Playback
                            // then goes through the share click handler.
                            if (analysisItems.get(position).isHave_upload().equals("9999") || BaseApplication.isSingleLogin) {
                                typeImageview.setImageResource(R.mipmap.file_video);
                                view1.setVisibility(View.INVISIBLE);
                                rl_look.setVisibility(View.INVISIBLE);
                                share.setText("查看");
                                share.setClickable(true);
                                share.setEnabled(true);
                                share.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                                share.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                rl_share.setVisibility(View.VISIBLE);
                            } else {
                                CommUtils.loadThumbnail(typeImageview, analysisItems.get(position).getLocal_path());
                                view1.setVisibility(View.VISIBLE);
                                rl_look.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            typeImageview.setImageResource(R.mipmap.file_fxbg);
                            view1.setVisibility(View.INVISIBLE);
                            rl_look.setVisibility(View.INVISIBLE);
                            break;
                    }
                    // The type field shows the record time for module 19, the vote label for 12
                    // and the practice label otherwise. The time field shows the total time for
                    // module 19 and the row's HH:mm otherwise.
                    holder.setText2(R.id.file_name, analysisItems.get(position).getTitle())
                            .setText2(R.id.file_type, analysisItems.get(position).getModule_id() == 19 ? "时长: " + analysisItems.get(position).getRecord_time() : analysisItems.get(position).getModule_id() == 12 ? "投票" : "练习")
                            .setText2(R.id.file_time, analysisItems.get(position).getModule_id() == 19 ? analysisItems.get(position).getTotal_time() : CommUtils.formatTime(Long.parseLong(analysisItems.get(position).getDate()), new SimpleDateFormat("HH:mm")));
                    // Derives the label stored with setAnalysis_type. Modules 6, 8, 11, 13 and 18
                    // give 课堂测验. Module 14 gives 课堂测验 for exam type 1 or reserve_5 "1", 课堂练习
                    // otherwise, and an empty label when it has no resource. All other modules
                    // give 课堂练习.
                    if (analysisItems.get(position).getModule_id() != 11 && analysisItems.get(position).getModule_id() != 6 && analysisItems.get(position).getModule_id() != 8 && analysisItems.get(position).getModule_id() != 18 && analysisItems.get(position).getModule_id() != 13) {
                        if (analysisItems.get(position).getModule_id() != 12 && analysisItems.get(position).getModule_id() != 19) {
                            if (analysisItems.get(position).getModule_id() == 14) {
                                if (resourceModel == null) {
                                    analysisType = "";
                                } else {
                                    if (resourceModel.getExam_type() == 1) {
                                        analysisType = "课堂测验";
                                    } else {
                                        if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                            analysisType = "课堂练习";
                                        } else {
                                            analysisType = resourceModel.getReserve_5().equals("1") ? "课堂测验" : "课堂练习";
                                        }
                                    }
                                }
                            } else {
                                analysisType = "课堂练习";
                            }
                        } else {
                            // Module 19 is labelled with its date text followed by its HH:mm time;
                            // the vote module lands here too and gets 课堂练习.
                            analysisType = analysisItems.get(position).getModule_id() == 19 ? CommUtils.getDateText(String.valueOf(Long.parseLong(analysisItems.get(position).getDate()))) + CommUtils.formatTime(Long.parseLong(analysisItems.get(position).getDate()), new SimpleDateFormat("HH:mm")) : "课堂练习";
                        }
                    } else {
                        analysisType = "课堂测验";
                    }

                    analysisItems.get(position).setAnalysis_type(analysisType);
                    contentLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Synced rows open remote content: a module-19 video is downloaded
                                // before playing, and other modules open the web analysis with the
                                // fragment's moduleId. Local rows go to openAnalysisItem. Any
                                // exception is only logged.
                                if (analysisItems.get(position).isHave_upload().equals("9999")) {
                                    if (analysisItems.get(position).getModule_id() == 19) {
                                        if (analysisItems.get(position).getLocal_path().contains(",")) {
                                            localPaths = analysisItems.get(position).getLocal_path().split(",");
                                            List<PopBean> bens = new ArrayList<PopBean>();
                                            for (int i = 0; i < localPaths.length; i++) {
                                                PopBean popBean = new PopBean();
                                                popBean.setTitle("视频" + (i + 1));
                                                bens.add(popBean);
                                            }
                                            popIndex = position;
                                            showVideoPopup(getContentView(), bens);
                                        } else {
                                            // currentLocalPath must be set first because
                                            // downloadAndPlay reads the field, not the row.
                                            currentLocalPath = analysisItems.get(position).getLocal_path();
                                            downloadAndPlay(position);
                                        }
                                    } else {
                                        Intent intent3 = new Intent(getActivity(), TeachingAnalysisWebActivity.class);
                                        intent3.putExtra("title", analysisItems.get(position).getTitle());
                                        intent3.putExtra("type_id", analysisItems.get(position).getType_id());
                                        intent3.putExtra("content_id", analysisItems.get(position).getContent_id());
                                        intent3.putExtra("module_id", moduleId);
                                        startActivity(intent3);
                                    }
                                } else {
                                    // Also set for local rows, because openVideoPlay copies
                                    // currentLocalPath into a new playback task.
                                    currentLocalPath = analysisItems.get(position).getLocal_path();
                                    openAnalysisItem(position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    contentLL.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Synced rows return false, so no delete dialog appears. Video rows
                            // skip the resource lookup and keep resourceModel null.
                            AnalysisClassFragment.this.resourceModel = null;
                            if (analysisItems.get(position).isHave_upload().equals("9999")) {
                                return false;
                            }
                            String priKey = "";
                            // The resource key is found the same way openAnalysisItem finds the
                            // file: by prikey for modules 7, 8 and 9, and by local_path otherwise.
                            if (analysisItems.get(position).getModule_id() != 19) {
                                if (analysisItems.get(position).getModule_id() == 1) {
                                    priKey = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getPriKey();
                                } else if (analysisItems.get(position).getModule_id() == 7 || analysisItems.get(position).getModule_id() == 8 || analysisItems.get(position).getModule_id() == 9) {
                                    priKey = DbUtil.getResourceService().query(analysisItems.get(position).getPriKey()).getPriKey();
                                } else {
                                    priKey = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getPriKey();
                                }
                                // The row is fetched again by that key into the field that the
                                // delete path uses when the tab row is hidden.
                                AnalysisClassFragment.this.resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(priKey)).unique();
                            }
                            AlertDialog.Builder builder;
                            AlertDialog dialog;
                            builder = new AlertDialog.Builder(getActivity());
                            View view = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.teach_dialog_share, null);
                            final TextView cancleTextView = (TextView) view
                                    .findViewById(R.id.tv_cancle);
                            final TextView okTextView = (TextView) view.findViewById(R.id.tv_ok);
                            TextView title = (TextView) view.findViewById(R.id.tv_title);
                            TextView content = (TextView) view.findViewById(R.id.tv_content);
                            content.setText("确认要删除该文件吗？");
                            content.setTextSize(16);
                            cancleTextView.setTextSize(16);
                            okTextView.setTextSize(16);
                            okTextView.setTextColor(Color.parseColor("#f8645c"));
                            okTextView.setText("确认删除");
                            ImageView shareImageView = (ImageView) view.findViewById(R.id.image_share);
                            shareImageView.setVisibility(View.GONE);
                            title.setVisibility(View.GONE);
                            dialog = builder.create();
                            dialog.show();
                            dialog.getWindow().setContentView(view);
                            dialog.getWindow().setBackgroundDrawableResource(
                                    R.color.transparent);
                            Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                            p.height = (int) (d.getHeight() * 0.2); // 高度设置为屏幕的0.2
                            p.width = (int) (d.getWidth() * 0.3); // 宽度设置为屏幕的0.3
                            dialog.getWindow().setAttributes(p);
                            cancleTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            okTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With the tab row visible, the analysis record is deleted;
                                    // otherwise its resource row is. Success posts
                                    // analysisDeleted, which this fragment receives itself to
                                    // reload page 0.
                                    Single<String> single;
                                    if (isVisitible) {
                                        single = CommUtils.deleteAnalysis(analysisItems.get(position).getPriKey(), analysisItems.get(position).getModule_id());
                                    } else {
                                        single = CommUtils.deleteResource(getActivity(), AnalysisClassFragment.this.resourceModel);
                                    }
                                    single.subscribe(new SingleObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(Object value) {
                                            String result = (String) value;
                                            handleDelete(result);
                                        }

                                        private void handleDelete(String result) {
                                            showToast("删除成功");
                                            // A stored preference under the row's prikey is
                                            // removed only if one exists.
                                            if (SharePrefUtil.getObject(getActivity(), analysisItems.get(position).getPriKey()) != null) {
                                                SharePrefUtil.remove2(getActivity(), analysisItems.get(position).getPriKey());
                                            }
                                            EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().analysisDeleted));
                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            showToast("删除失败");
                                            e.printStackTrace();
                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            });

                            return true;
                        }
                    });
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_analysis_main_item_layout;
                }

                @Override
                public int getItemCount() {
                    return analysisItems.size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }
            };
            // With change animations switched off, notifyDataSetChanged redraws rows without the
            // change cross-fade.
            RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setup(linearLayoutManager, adapter);
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        } else {
            if (analysisItems == null || analysisItems.isEmpty()) {
                recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                return;
            }
            adapter.notifyDataSetChanged();
        }
        recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        // Attached again on every call that reaches this point. When scrolling stops, the list
        // redraws only if SaveOrUpdateQuestionAndAnalysisUtil.countMap has entries.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    //列表滑动完成之后执行该方法
                    if (adapter != null && !SaveOrUpdateQuestionAndAnalysisUtil.countMap.isEmpty()) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //列表正在滑动时,执行该方法
                    isScrolling = true;
                }
            }
        });
    }


    /**
     * Paths under /storage/emulated/0 count as already on the device and open at once. Anything
     * else is downloaded from its file URL into the record video folder as record_<millis>.mp4.
     * The row's path is then rewritten in memory, and the item opens after the waiting dialog
     * closes.
     */
    private void downloadAndPlay(final int position) {
        if (currentLocalPath.startsWith("/storage/emulated/0")) {
            openAnalysisItem(position);
        } else {
            showWaitingDialog();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) {
                    try {
                        String fileName = "record_" + System.currentTimeMillis() + ".mp4";
                        final String savePath = FileHelper.getInstance().getRecordVideoDir().toString();
                        DownLoadHelper.create(getActivity()).setUrl(CommUtils.getFileUrl(getActivity(), currentLocalPath)).setSavePath(savePath).setFileName(fileName).setListener(new DownLoadInterface() {
                            @Override
                            public void onProgress(int percent) {

                            }

                            @Override
                            public void onComplete(String downloadedFileName) {
                                // For multi-video rows only the chosen slot is replaced and the
                                // list is rejoined. For example, "a,b" with currentIndex 1 becomes
                                // "a,<dir>/record_<millis>.mp4"; the trailing comma added by the
                                // loop is cut off.
                                if (analysisItems.get(position).getLocal_path().contains(",")) {
                                    localPaths[currentIndex] = savePath + "/" + downloadedFileName;
                                    StringBuilder sb = new StringBuilder();
                                    for (String path : localPaths) {
                                        sb.append(path).append(",");
                                    }
                                    analysisItems.get(position).setLocal_path(sb.substring(0, sb.length() - 1));
                                } else {
                                    analysisItems.get(position).setLocal_path(savePath + "/" + downloadedFileName);
                                }
                                currentLocalPath = savePath + "/" + downloadedFileName;
                                // The single completes from the download callback, so the waiting
                                // dialog stays up until the download ends or fails.
                                e.onSuccess(true);
                            }

                            @Override
                            public void onError(String msg) {
                                e.onError(new Throwable("下载失败"));
                            }
                        }).start();
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Object value) {
                            Boolean result = (Boolean) value;
                            handleResult(result);
                        }

                        private void handleResult(Boolean result) {
                            dismissProgressDialog();
                            openAnalysisItem(position);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            showToast("下载失败");
                            e.printStackTrace();
                        }
                    });

        }
    }

    /**
     * Video rows need isSocketConnected to be true and then go to openVideoPlay. Other rows read
     * their question file through the resource database on the io thread and parse it with Gson
     * into question types. The types and the prikey go into the shared
     * SaveOrUpdateQuestionAndAnalysisUtil instance, then the screen that fits the module opens.
     */
    private void openAnalysisItem(final int position) {
        if (analysisItems.get(position).getModule_id() == 19) {
            if (!isSocketConnected()) {
                showToast(getResources().getString(R.string.not_connect_pc_tips));
            } else {
                openVideoPlay(position);
            }
        } else {
            showWaitingDialog("读取中，请稍候");
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> e) {
                    try {
                        // Modules 7, 8 and 9 look up their resource by the row's prikey, every
                        // other module by its local_path. Each branch queries twice, once for the
                        // path and once for the key.
                        if (analysisItems.get(position).getModule_id() == 1) {
                            filePath = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getLocal_path();
                            resourcePriKey = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getPriKey();
                        } else if (analysisItems.get(position).getModule_id() == 7 || analysisItems.get(position).getModule_id() == 8 || analysisItems.get(position).getModule_id() == 9) {
                            filePath = DbUtil.getResourceService().query(analysisItems.get(position).getPriKey()).getLocal_path();
                            resourcePriKey = DbUtil.getResourceService().query(analysisItems.get(position).getPriKey()).getPriKey();
                        } else if (analysisItems.get(position).getModule_id() == 12) {
                            filePath = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getLocal_path();
                            resourcePriKey = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getPriKey();
                        } else {
                            filePath = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getLocal_path();
                            resourcePriKey = DbUtil.getResourceService().query(analysisItems.get(position).getLocal_path()).getPriKey();
                        }
                        Logger.log("filePath:" + filePath);
                        // The file must hold a JSON array of question types. A missing file or bad
                        // JSON ends in onError with the 读取数据失败 toast.
                        FileInputStream fis = new FileInputStream(new File(filePath));
                        JsonReader reader = new JsonReader(new InputStreamReader(fis));
                        List<QuestionTypeModel> qts = CommUtils.getGson().fromJson(reader, new TypeToken<List<QuestionTypeModel>>() {
                        }.getType());
                        // Vote rows also store the first parsed question under
                        // multi_question_key_2. An empty array throws here and takes the same
                        // error path.
                        if (analysisItems.get(position).getModule_id() == 12) {
                            IntentDataUtils.saveValue(getActivity(), qts.get(0), "multi_question_key_2");
                        }
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(analysisItems.get(position).getPriKey());
                        SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(qts);
                        e.onSuccess("succss");
                    } catch (Exception ex) {
                        e.onError(ex);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Object value) {
                    String result = (String) value;
                    handleResult(result);

                }

                private void handleResult(String result) {
                    Intent intent = new Intent(getActivity(), TeachingQuestionsAnalysisActivity.class);
                    intent.putExtra("EXAM_PRI_KEY", analysisItems.get(position).getPriKey());
                    intent.putExtra("EXAM_CLASS_KEY", classId + "");
                    intent.putExtra("EXAM_TITLE_KEY", analysisItems.get(position).getTitle());
                    intent.putExtra("module_id", analysisItems.get(position).getModule_id() + "");
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("res_pri", resourcePriKey);
                    // isAudioLianXi is true only when xiti_type is exactly "3".
                    intent.putExtra("isAudioLianXi", !TextUtils.isEmpty(analysisItems.get(position).getXiti_type()) && analysisItems.get(position).getXiti_type().equals("3"));
                    // Modules 7, 8 and 9 open the analysis screen in preview mode. Vote rows go
                    // through the ARouter route with their size as the class list. The rest open
                    // as classroom analysis, with the size passed only when it is not empty.
                    if (analysisItems.get(position).getModule_id() == 7 || analysisItems.get(position).getModule_id() == 8 || analysisItems.get(position).getModule_id() == 9) {
                        intent.putExtra("isKeTang", false);
                        intent.putExtra("isPreview", true);
                        intent.putExtra("class_id", "" + SelectModuleActivity.getCurrentPeriod());
                        startActivity(intent);
                    } else if (analysisItems.get(position).getModule_id() == 12) {
                        ARouter.getInstance()
                                .build("/tools/TouPiaoAnalysisActivity")
                                .withString("prikey", analysisItems.get(position).getPriKey())
                                .withString("class_id", SelectModuleActivity.getCurrentPeriod() + "")
                                .withString("classList", analysisItems.get(position).getSize())
                                .navigation();
                    } else {
                        intent.putExtra("isKeTang", true);
                        intent.putExtra("isPreview", false);
                        intent.putExtra("class_id", SelectModuleActivity.getCurrentPeriod() + "");
                        if (!TextUtils.isEmpty(analysisItems.get(position).getSize())) {
                            intent.putExtra("classList", analysisItems.get(position).getSize());
                        }
                        startActivity(intent);
                    }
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
    }

    /**
     * Resumes or creates a playback task keyed by the row's prikey plus currentIndex; prikey "ab"
     * with index 1 gives "ab1". A matching task resumes from its elapsed milliseconds, or from 0
     * if its timer finished, and its timer is cleared. The task travels to the player route in the
     * bundle.
     */
    private void openVideoPlay(int position) {
        String uuid = analysisItems.get(position).getPriKey() + currentIndex;
        Bundle bundle = new Bundle();
        boolean contains = false;
        // Every task visited before and including the match has its timer stopped; the loop breaks
        // at the match, so later tasks keep their timers.
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            if (MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter() != null) {
                MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter().stop();
            }
            if (uuid.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                MoreTaskModel task = MoreTaskUtils.getInstance().getTasks().get(i);
                if (task.getTimeCounter() != null) {
                    if (task.getTimeCounter().isFinished()) {
                        task.setPosition(0);
                    } else {
                        task.setPosition((int) task.getTimeCounter().getElapsedMillis());
                    }
                    task.getTimeCounter().stop();
                    task.setTimeCounter(null);
                }
                bundle.putSerializable("task_model", task);
                contains = true;
                break;
            }
        }
        // No running task matched: a fresh type-6 task starts at position 0 from the last chosen
        // path.
        if (!contains) {
            MoreTaskModel task = new MoreTaskModel();
            task.setFilePath(currentLocalPath);
            task.setPosition(0);
            task.setUuid(uuid);
            task.setType(6);
            task.setTitle(analysisItems.get(position).getTitle());
            task.setFrom(0);
            bundle.putSerializable("task_model", task);
        }
        ARouter.getInstance().build("/teach/VideoPlayActivity").with(bundle).navigation();
    }

    /**
     * The download link opens the resource screen with fragment type 15 and the current moduleId.
     * Each filter button acts only when its filter is not already selected; it then restyles all
     * three buttons and reloads page 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download) {
            ARouter.getInstance().build("/main/BeiKeResourcesActivity").withInt("fragment_type", 15).withInt("dialog_type", moduleId).navigation();
        } else if (v.getId() == R.id.btn_all) {
            if (filterType != 0) {
                filterType = 0;
                allButton.setBackground(createTabBackground());
                allButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                ceyanButton.setBackgroundDrawable(null);
                ceyanButton.setTextColor(Color.BLACK);
                fenxiButton.setBackgroundDrawable(null);
                fenxiButton.setTextColor(Color.BLACK);
                loadAnalysisList(indexNumber, 0);
            }
        } else if (v.getId() == R.id.btn_ceyan) {
            if (filterType != 1) {
                filterType = 1;
                allButton.setBackgroundDrawable(null);
                allButton.setTextColor(Color.BLACK);
                ceyanButton.setBackground(createTabBackground());
                ceyanButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fenxiButton.setBackgroundDrawable(null);
                fenxiButton.setTextColor(Color.BLACK);
                loadAnalysisList(indexNumber, 0);
            }
        } else if (v.getId() == R.id.btn_fenxi) {
            if (filterType != 2) {
                filterType = 2;
                allButton.setBackgroundDrawable(null);
                allButton.setTextColor(Color.BLACK);
                ceyanButton.setBackgroundDrawable(null);
                ceyanButton.setTextColor(Color.BLACK);
                fenxiButton.setBackground(createTabBackground());
                fenxiButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                loadAnalysisList(indexNumber, 0);
            }
        }
    }

    /**
     * Selected-filter background: 4 dp rounded corners, white fill and a 1 dp blue stroke,
     * converted to pixels for the current screen.
     */
    private Drawable createTabBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                .build();
    }

    /**
     * Bulk upload for the current period and course. Non-vote analysis rows are read newest first,
     * and rows whose reserve_5 is null or "0" are queued with the row button's exam-type rules.
     * Module 14 finds its resource by resource_uuid here, and modules 10 and 11 are not queued. A
     * 346 reply is posted after success and after error.
     */
    private void uploadAllLocal() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    List<AnalysisDbModel> dbModels = DbUtil.getAnalysisDbService().queryBuilder()
                            .where(AnalysisDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()))
                            .where(AnalysisDbModelDao.Properties.Course_id.eq(SelectModuleActivity.getCurrentResource().getCourse_id()))
                            .where(AnalysisDbModelDao.Properties.Module_id.notEq("12"))
                            .orderDesc(AnalysisDbModelDao.Properties.Create_time).build().list();
                    for (int i = 0; i < dbModels.size(); i++) {
                        if (dbModels.get(i).getReserve_5() == null || dbModels.get(i).getReserve_5().equals("0")) {
                            if (Integer.parseInt(dbModels.get(i).getModule_id()) != 12) {
                                hasUploadable = true;
                                break;
                            }
                        }
                    }
                    // The first pass only decides whether anything needs uploading. If nothing
                    // does, no task is queued and the nothing-to-upload toast appears on the main
                    // thread.
                    if (hasUploadable) {
                        for (int i = 0; i < dbModels.size(); i++) {
                            if (dbModels.get(i).getReserve_5() == null || dbModels.get(i).getReserve_5().equals("0")) {
                                switch (Integer.parseInt(dbModels.get(i).getModule_id())) {
                                    case 1:
                                        uploadAnalysis(2, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                        break;
                                    case 17:
                                        uploadAnalysis(1, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                        break;
                                    case 18:
                                        uploadAnalysis(7, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                        break;
                                    case 19:
                                        uploadAnalysis(5, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                        break;
                                    case 14:
                                        ResourceModel resourceModel = DbUtil.getResourceService().query(dbModels.get(i).getResource_uuid());
                                        if (resourceModel.getExam_type() == 1) {
                                            uploadAnalysis(7, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                        } else if (resourceModel.getExam_type() == 4) {
                                            if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                                uploadAnalysis(1, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                            } else {
                                                switch (resourceModel.getReserve_5()) {
                                                    case "0":
                                                        uploadAnalysis(1, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                                        break;
                                                    case "1":
                                                        uploadAnalysis(7, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                                        break;
                                                }
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(resourceModel.getReserve_5())) {
                                                uploadAnalysis(1, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                            } else {
                                                switch (resourceModel.getReserve_5()) {
                                                    case "0":
                                                        uploadAnalysis(1, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                                        break;
                                                    case "1":
                                                        uploadAnalysis(7, dbModels.get(i).getPrikey(), Integer.parseInt(dbModels.get(i).getModule_id()));
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object value) {
                String result = (String) value;
                handleResult(result);
            }

            // hasUploadable is cleared here, on the main thread, so the next bulk request starts
            // from false.
            private void handleResult(String result) {
                if (hasUploadable) {
                    hasUploadable = false;
                } else {
                    showToast("暂无可上传数据");
                }
                EventBus.getDefault().post(new EventBusBundle(346));
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                EventBus.getDefault().post(new EventBusBundle(346));
            }
        });
    }

    /**
     * Full weekday name for epoch milliseconds, from the EEEE pattern, in the default locale and
     * time zone.
     */
    public String getWeekDay(long time) {
        String str;
        str = new SimpleDateFormat("EEEE").format(new Date(time));

        return str;
    }

    /**
     * The first ten characters of the formatted time are the yyyy-MM-dd part, used to compare rows
     * by calendar day.
     */
    public String getDateString(long time) {
        String str = "";
        str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)).substring(0, 10);
        return str;
    }

    /**
     * Dims the activity to half opacity while the video picker is shown and restores full opacity
     * on dismiss.
     */
    public void showVideoPopup(View view, List<PopBean> list) {
        listPopWindow = new ListPopWindow(getActivity(), this, this, view, list, "取消", "请选择一个视频播放");
        listPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(getActivity(), 1);
            }
        });
        setWindowAlpha(getActivity(), 0.5f);
        listPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Stores the chosen path and index for openVideoPlay. It then plays directly when the picker
     * came from the share button, or downloads first when it came from the row body.
     * isLocalPlaying is cleared either way.
     */
    @Override
    public void onPopItemClick(View v, int position) {
        currentLocalPath = localPaths[position];
        currentIndex = position;
        if (isLocalPlaying) {
            K12IJKPlayer.with(getActivity())
                    .setUrl(CommUtils.getFileUrl(getActivity(), currentLocalPath))
                    .setTitle(analysisItems.get(popIndex).getTitle())
                    .start();
        } else {
            downloadAndPlay(popIndex);
        }
        isLocalPlaying = false;
        listPopWindow.dismiss();
    }

    @Override
    public void onBottomClick() {
        listPopWindow.dismiss();
    }

    /**
     * An alpha of 1 also clears FLAG_DIM_BEHIND, and any other value sets it, so the dim is added
     * and removed together with the picker.
     */
    private void setWindowAlpha(Activity context, float alpha) {
        WindowManager.LayoutParams l = context.getWindow().getAttributes();
        l.alpha = alpha;
        if (alpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(l);
    }

    /**
     * Linear layout manager that swallows layout and scroll exceptions. An
     * IndexOutOfBoundsException during layout leaves that pass unfinished instead of crashing. Any
     * exception while scrolling reports a scroll of 0 pixels.
     */
    class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
        public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        @Override
        public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dx, recycler, state);
            } catch (Exception e) {
            }

            return 0;
        }
    }

}
