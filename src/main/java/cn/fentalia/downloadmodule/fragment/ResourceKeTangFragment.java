/*
 * Drives a two-pane teaching-resource screen: the left pane picks a book and shows its chapter
 * tree, and the right pane lists either downloadable resource files or question packages, switched
 * by a segment control. Control runs from initViews to loadBookList, showBookPicker, selectBook,
 * loadLeftTree and buildLeftTree; clicking a new non-root tree node runs reloadRightContent, which
 * starts loadQuestionPackages and loadResourceList side by side. Both right-hand loads read
 * selectedNodeId, courseId and bookId and report through the packageReady, resourceReady and
 * loadingRight flags, which the two refresh methods check before touching their adapters. Resource
 * files download through the shared download manager, whose progress, completion and failure
 * callbacks find rows by the buildKeyWithCourse key kept in downloadProgress. Question packages
 * download in two steps, a detail request and then every listed file, after which the parsed
 * questions are written to one local JSON file.
 */
package cn.fentalia.downloadmodule.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;
import cn.fentalia.downloadmodule.adapter.TreeRecyclerViewIndexAdapter;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.noober.background.drawable.DrawableCreator;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CallOtherOpeanFile;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IDGenerateUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.KeTangResourceHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RecursiveHelper;
import fentalia.commonmodule.Utils.ResourceConnectHelper;
import fentalia.commonmodule.Utils.ToastUtil;
import fentalia.commonmodule.Utils.download.DownloadListener;
import fentalia.commonmodule.Utils.download.DownloadManagerFactory;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.db.cache.HttpCacheModel;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.KeTangItemModel;
import fentalia.commonmodule.response.KeTangLeftIndexModel;
import fentalia.commonmodule.response.ListTreeVersionModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QJsonModel;
import fentalia.commonmodule.response.QuestionPackageClassNetModel;
import fentalia.commonmodule.response.QuestionPackageDetailParentModel;
import fentalia.commonmodule.response.QuestionPackageJsonPathModel;
import fentalia.commonmodule.response.QuestionPackageJsonPathParentModel;
import fentalia.commonmodule.response.QuestionPackageParentModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.ResourceListModel;
import fentalia.commonmodule.response.ResourceManager;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;
import fentalia.commonmodule.widget.tree.Node;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Serves as the click listener for the five filter tabs, the segment listener for the
 * resource/package switch, and a listener on the shared download manager; it registers with the
 * manager in initViews and unregisters in onDestroy.
 */
public class ResourceKeTangFragment extends BaseFragment implements View.OnClickListener, SegmentControl.OnSegmentControlClickListener, DownloadListener {
    /**
     * Bound to the main looper; notifyAdapterItem posts through it so notifyItemChanged runs on
     * the main thread whichever thread the download callback arrives on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at -1 so the first selectBook call, whose position is 0 or more, passes the position
     * != selectedBookIndex check and loads the tree.
     */
    private int selectedBookIndex = -1;
    /**
     * When true the package list shows one row per package class under its header row; the
     * header's click handler flips it and refreshes, and getItemCount adds packageResources.size()
     * only while it is true.
     */
    boolean leftExpanded = true;
    /**
     * Flattened chapter-tree items for the current book, filled from cache and then replaced by
     * the network result. The same list object is handed to the tree adapter, so clear and addAll
     * here change what that adapter sees.
     */
    private List<KeTangItemModel> leftTreeItems = new ArrayList<>();
    private LinearLayout leftBottomLayout;
    private MultiRecyclerView leftRecycler;
    private TextView leftBottomTitle;
    private TextView leftBottomIndicator;
    private TextView tabAll;
    private TextView tabWd;
    private TextView tabXb;
    private TextView tabWdXiti;
    private TextView tabXbXiti;
    private SegmentControl segmentControl;
    private MultiRecyclerView kejianRecycler;    //资源
    private MultiRecyclerView xitiRecycler;
    private RelativeLayout rlTab;
    private RelativeLayout rlTabXiti;
    /**
     * Book id stored by KeTangResourceHelper, read once in initViews; findBookIndex uses it to
     * reopen the same book, falling back to the first book when no id matches.
     */
    private int savedBookId;
    /**
     * Written by computeFileName just before each resource download and read right after it, so it
     * holds the name for the most recent download only.
     */
    private String downloadFileName;
    private String courseId;
    private String bookListCacheKey;
    private BaseAdapter resourceAdapter;
    private BaseAdapter packageAdapter;
    private LinearLayoutManager resourceLayoutManager;
    private LinearLayoutManager packageLayoutManager;
    /**
     * Parent record for the current node's question packages: reserve_1 holds the package class
     * list as JSON and reserve_2 the JSON list of downloaded path entries. Null means the node has
     * no package data, which makes refreshPackageAdapter show the empty state and makes package
     * clicks return early.
     */
    private ResourceModel questionPackageModel;
    /**
     * Per-class record filled in downloadQuestionPackage after the detail request and read again
     * when the files finish, where its title names the folder for the generated question JSON.
     */
    private ResourceModel packageResource;
    private TreeRecyclerViewIndexAdapter treeAdapter;
    private String bookName;
    private int bookId;
    private List<ListTreeVersionModel.ListEntity> bookList = new ArrayList<>();
    /**
     * Download progress per buildKeyWithCourse key. An entry exists only while a download runs:
     * downloadResource seeds it with 1, progress callbacks overwrite it, and completion or failure
     * removes it. Any change of book, node or tab clears the whole map.
     */
    private Map<String, Integer> downloadProgress = new HashMap<>();
    /**
     * Package classes parsed from reserve_1; serializePackageModel writes this list back into
     * reserve_1 whenever a class is downloaded or removed, and totalQuestionCount sums its counts
     * for the header row.
     */
    private List<QuestionPackageClassNetModel> packageClassList = new ArrayList<>();
    /**
     * One stored record per entry of packageClassList, in the same order; package row n (n of 1 or
     * more) shows packageResources.get(n - 1).
     */
    private List<ResourceModel> packageResources = new ArrayList<>();
    /**
     * Rows of the resource list; the resource adapter reads it live, and download callbacks search
     * it by key to update a row.
     */
    private List<ResourceModel> resourceList = new ArrayList<>();
    /**
     * Reset to an empty list right before parseQuestionFiles fills it, then written out one JSON
     * object per question.
     */
    List<QuestionTypeModel> questionList = null;    //解析习题包得到的题目
    /**
     * -1 while no tree node is selected, which also means no node is highlighted.
     */
    private int selectedNodeId = -1;
    private String selectedNodeTitle = "";
    /**
     * Set when a node click starts both right-hand loads and cleared by whichever load finishes
     * first; while set, the refresh methods skip redrawing.
     */
    private boolean loadingRight = false;
    /**
     * Cleared when a load starts and set back in both its success and error paths;
     * onLeftNodeClicked ignores clicks only while both are false, and the refresh methods skip
     * redrawing in that same state.
     */
    private boolean packageReady = true;
    private boolean resourceReady = true;
    /**
     * Sent as the position parameter of the resource list request and to mergeResources;
     * switchResourceTab sets it to 0, 1 or 2 for the three resource tabs.
     */
    private int resourceTabType = 0;
    /**
     * Sent as the position parameter of the package request; starts at 1, and switchQuestionTab
     * sets it to 1 or 2 for the two package tabs.
     */
    private int questionTabType = 1;

    /**
     * Takes no arguments; all starting state is read later in initViews from SelectModuleActivity
     * and KeTangResourceHelper.
     */
    public static ResourceKeTangFragment newInstance() {
        ResourceKeTangFragment fragment = new ResourceKeTangFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.down_ketang_fragment_resource;
    }

    /**
     * Binds views only; data loading waits for initViews. The five filter tabs share this
     * fragment's onClick, which dispatches by view id.
     */
    @Override
    public void setupView(View v) {
        //左侧
        leftBottomLayout = (LinearLayout) findView(v, R.id.ketang_index_left_bottom);
        leftRecycler = (MultiRecyclerView) findView(v, R.id.ketang_index_left_rv);
        leftBottomTitle = (TextView) findView(v, R.id.ketang_index_left_bottom_title);
        leftBottomIndicator = (TextView) findView(v, R.id.ketang_index_left_bottom_indicator);
        //右侧
        segmentControl = (SegmentControl) findView(v, R.id.segmentLayout);
        kejianRecycler = (MultiRecyclerView) findView(v, R.id.recycler_kejian);
        xitiRecycler = (MultiRecyclerView) findView(v, R.id.recycler_xiti);
        rlTab = (RelativeLayout) findView(v, R.id.rl_tab);
        rlTabXiti = (RelativeLayout) findView(v, R.id.rl_tab_xiti);
        tabAll = (TextView) findView(v, R.id.tv_all);
        tabWd = (TextView) findView(v, R.id.tv_wd);
        tabXb = (TextView) findView(v, R.id.tv_xb);
        tabWdXiti = (TextView) findView(v, R.id.tv_wd_xiti);
        tabXbXiti = (TextView) findView(v, R.id.tv_xb_xiti);
        tabAll.setOnClickListener(this);
        tabWd.setOnClickListener(this);
        tabXb.setOnClickListener(this);
        tabWdXiti.setOnClickListener(this);
        tabXbXiti.setOnClickListener(this);
    }

    /**
     * Registers for download callbacks before anything can start a download, then derives
     * courseId, using "0" when no current resource is set. The book-list cache key is built from
     * that id, so each course caches its own list.
     */
    @Override
    public void initViews() {
        DownloadManagerFactory.getInstance(getActivity()).addListener(this);
        if (SelectModuleActivity.getCurrentResource() == null) {
            courseId = "0";
        } else {
            courseId = SelectModuleActivity.getCurrentResource().getCourse_id() + "";
        }
        bookListCacheKey = IDGenerateUtils.bookListKey(courseId + "");
        savedBookId = KeTangResourceHelper.getSelectedId();
        // Gives the progress buttons their action labels before any list row creates one.
        CProgressButton.init(CommonString.CPROGRESS_CONST.actionLabels);
        loadBookList();
        initSegmentControl();
    }

    private void initSegmentControl() {
        segmentControl.setSelectedIndex(0);
        segmentControl.setOnSegmentControlClickListener(this);
    }

    /**
     * Two-phase load: a cached book list, if present, is shown at once, and a network request then
     * replaces it. Both paths end in showBookPicker; because selectBook ignores an unchanged
     * index, the network result reloads the tree only when the saved book lands at a different
     * position than in the cached list.
     */
    private void loadBookList() {
        try {
            // queryFinal reads the stored string for the course's cache key; parse or cast
            // problems land in the catch so the network load below still runs.
            List<ListTreeVersionModel.ListEntity> entities = (List<ListTreeVersionModel.ListEntity>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(bookListCacheKey));
            if (entities != null && entities.size() > 0) {
                bookList.clear();
                bookList.addAll(entities);
                showBookPicker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Single.create(new SingleOnSubscribe<List<ListTreeVersionModel.ListEntity>>() {
            @Override
            public void subscribe(final SingleEmitter<List<ListTreeVersionModel.ListEntity>> emitter) {
                // Offline fails at once with the no-network message; onError shows it only when
                // nothing was loaded from cache.
                if (!CommUtils.isNetworkAvailable()) {
                    emitter.onError(new Throwable(getString(R.string.net_cannot_available)));
                    return;
                }
                K12OkHttpUtils.newRouterRequest(getActivity(), "teaching/resource/book_list")
                        .addHeader("k12av", "1.1")
                        .addParams("course_id", courseId)
                        .build()
                        .execute(new NormalCallBack<BaseModel<ListTreeVersionModel>>() {
                            @Override
                            public void onSuccess(BaseModel<ListTreeVersionModel> ws_content) {
                                handleBookListResponse(ws_content);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            // A response missing its data or list is treated as an error rather
                            // than an empty success, so a good cached list stays on screen. A
                            // valid list is written back to the cache without waiting for the save
                            // to finish before emitting.
                            public void handleBookListResponse(BaseModel<ListTreeVersionModel> model) {
                                if (model == null || model.getData() == null || model.getData().getList() == null) {
                                    emitter.onError(new Throwable("数据异常"));
                                    return;
                                }
                                HttpCacheManager.getInstance().save(bookListCacheKey, model.getData().getList(), "").subscribe();
                                emitter.onSuccess(model.getData().getList());
                            }

                            @Override
                            public void onFail(ws_ret ws_ret) {
                                emitter.onError(new Throwable(ws_ret.getMsg()));
                                // State 403 or 407 also posts an EventBusBundle carrying 403 to
                                // the default EventBus.
                                if (ws_ret != null && (ws_ret.getState() == 403 || ws_ret.getState() == 407)) {
                                    EventBus.getDefault().post(new EventBusBundle(403));
                                }
                            }

                            @Override
                            public void onNoData(ws_ret ws_ret) {
                                // A no-data response takes the same path as a failure.
                                onFail(ws_ret);
                            }

                        });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ListTreeVersionModel.ListEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<ListTreeVersionModel.ListEntity> value) {
                        // Replaces the list wholesale rather than merging it with the cached copy.
                        dismissProgressDialog();
                        bookList.clear();
                        bookList.addAll(value);
                        showBookPicker();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reach the user only when no book list is shown; with a cached
                        // list on screen they are only logged.
                        if (bookList == null || bookList.size() == 0) {
                            showToast(e.getMessage(), 1);
                        } else {
                            Logger.log("ketang index fragment getbottom data error:" + e.toString());
                        }
                    }
                });
    }

    /**
     * Selects the saved book, or the first one, and then installs a click handler on the bottom
     * bar that opens a popup list of books. It runs after each successful book-list load, so the
     * handler is replaced with one over the current bookList.
     */
    private void showBookPicker() {
        leftBottomLayout.setClickable(true);
        selectBook(findBookIndex(bookList));
        updateBookLabel(false);
        leftBottomLayout.setOnClickListener(new View.OnClickListener() {
            private IndicatorDialog dialog;

            @Override
            public void onClick(View v) {
                // ARROW_RECTAGE is a static field shared by every IndicatorDialog, set again
                // before each build.
                IndicatorDialog.ARROW_RECTAGE = 0.08f;
                // The popup is half the bar's width and its corner radius one fortieth of that: a
                // 400 px bar gives width 200 and radius 5.
                int width = v.getWidth() / 2;
                dialog = new IndicatorBuilder(getActivity())
                        .width(width)
                        .bgColor(Color.WHITE)
                        .radius(width / 40)
                        .ArrowDirection(12)
                        .gravity(688)
                        .ArrowRectage(0.5F)
                        .layoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                        .adapter(new BaseAdapter() {

                            @Override
                            public void convert(BaseViewHolder holder, final int position) {
                                holder.setText2(R.id.item_dialog_main_upload_title, bookList.get(position).getName());
                                // The check mark follows bookId, the book currently loaded, not
                                // the saved id.
                                holder.setVisibility2(R.id.item_dialog_main_upload_checked, bookId == bookList.get(position).getId() ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public int getItemType(int position) {
                                return R.layout.down_item_dialog_ketang_bottom;
                            }

                            @Override
                            public boolean isItemClickEnabled() {
                                return true;
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                // The choice is persisted before selectBook so the next start of
                                // this screen reopens the same book.
                                KeTangResourceHelper.setSelectedId(bookList.get(position).getId());
                                selectBook(position);
                                dialog.getDialog().dismiss();
                            }


                            @Override
                            public int getItemCount() {
                                return bookList.size();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show(leftBottomLayout);
                // Whether the user picks a book or taps outside, dismissal restores the collapsed
                // arrow; updateBookLabel(true) below shows the expanded arrow while the popup is
                // open.
                dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateBookLabel(false);
                    }
                });

                updateBookLabel(true);
            }
        });
    }

    /**
     * Shows bookName, which stays null until selectBook sets it, and swaps the indicator drawable
     * between the open and closed arrow.
     */
    private void updateBookLabel(boolean expanded) {
        leftBottomTitle.setText(bookName);
        if (expanded) {
            leftBottomIndicator.setBackgroundResource(R.drawable.down_rotate_ic_drop_down);
        } else {
            leftBottomIndicator.setBackgroundResource(R.drawable.down_ic_arrow_drop_down_red);
        }
    }

    /**
     * Linear search for savedBookId that returns the first match, or 0 when no book matches or the
     * list is empty; in the empty case selectBook leaves bookName and bookId unchanged.
     */
    private int findBookIndex(List<ListTreeVersionModel.ListEntity> bookList) {
        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getId() == savedBookId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Switching books resets every piece of right-hand state (progress, resources, package record,
     * classes and node selection) and redraws both lists, which then show their empty state,
     * before the new book's tree loads. The same position as before does nothing.
     */
    private void selectBook(int position) {
        if (position != selectedBookIndex) {
            selectedBookIndex = position;
            // Guards against a position past the end, such as 0 on an empty list; the resets below
            // still run.
            if (bookList != null && bookList.size() > selectedBookIndex) {
                bookName = bookList.get(position).getName();
                bookId = bookList.get(position).getId();
            }
            loadingRight = false;
            downloadProgress.clear();
            resourceList.clear();
            questionPackageModel = null;
            packageClassList.clear();
            packageResources.clear();
            refreshResourceAdapter();
            refreshPackageAdapter();
            // The tree selection is dropped so no node is highlighted in the new book until the
            // user clicks one.
            selectedNodeId = -1;
            selectedNodeTitle = "";
            // An existing tree adapter first saves its checked paths; the new tree loads after
            // that save succeeds or fails, so a failed save does not block it. On the first book
            // there is no adapter yet and the tree loads right away.
            if (treeAdapter != null) {
                treeAdapter.saveCheckedPaths()
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean value) {
                                onSavedCheckedPaths(value);
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadLeftTree();
                            }

                            void onSavedCheckedPaths(Boolean value) {
                                loadLeftTree();
                            }
                        });
            } else {
                loadLeftTree();
            }
        }
    }

    /**
     * Same cache-then-network pattern as the book list, keyed per course and book by
     * courseStandardTreeKey. The key is final because the network callback writes the same cache
     * row that buildLeftTree receives.
     */
    private void loadLeftTree() {
        final String key = IDGenerateUtils.courseStandardTreeKey(courseId, bookId);

        try {
            List<KeTangItemModel> entities = (List<KeTangItemModel>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(key));
            if (entities != null && entities.size() > 0) {
                leftTreeItems.clear();
                leftTreeItems.addAll(entities);
                buildLeftTree(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Single.create(new SingleOnSubscribe<List<KeTangItemModel>>() {
            @Override
            public void subscribe(final SingleEmitter<List<KeTangItemModel>> emitter) {
                if (!CommUtils.isNetworkAvailable()) {
                    emitter.onError(new Throwable(getString(R.string.net_cannot_available)));
                    return;
                }
                K12OkHttpUtils.newRouterRequest(getActivity(), "teaching/resource/course_standard_tree")
                        .addHeader("k12av", "1.1")
                        .addParams("book_id", bookId + "")
                        .build()
                        .execute(new NormalCallBack<BaseModel<KeTangLeftIndexModel>>() {
                            @Override
                            public void onSuccess(BaseModel<KeTangLeftIndexModel> ws_content) {
                                handleTreeResponse(ws_content);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            public void handleTreeResponse(BaseModel<KeTangLeftIndexModel> model) {
                                if (model == null || model.getData() == null || model.getData().getList() == null) {
                                    emitter.onError(new Throwable("数据异常"));
                                    return;
                                }
                                try {
                                    RecursiveHelper helper = new RecursiveHelper();
                                    // RecursiveHelper.flatten turns the nested response into the
                                    // flat item list the tree adapter takes.
                                    List<KeTangItemModel> entities = helper.flatten(model.getData());
                                    // The existing cache row's extra and extra2 values are carried
                                    // into the new save, so refreshing the tree keeps whatever was
                                    // stored there; with no existing row both are empty strings.
                                    HttpCacheModel httpCacheModel = DbUtil.getHttpCacheService().query(key);
                                    HttpCacheManager.getInstance().save(key,
                                            entities,
                                            httpCacheModel == null ? "" : httpCacheModel.getExtra(),
                                            httpCacheModel == null ? "" : httpCacheModel.getExtra2(), "")
                                            .subscribe();
                                    emitter.onSuccess(entities);
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }

                            @Override
                            public void onFail(ws_ret ws_ret) {
                                emitter.onError(new Throwable(ws_ret.getMsg()));
                            }

                            @Override
                            public void onNoData(ws_ret ws_ret) {
                                onFail(ws_ret);
                            }

                        });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<KeTangItemModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<KeTangItemModel> value) {
                        dismissProgressDialog();
                        leftTreeItems.clear();
                        leftTreeItems.addAll(value);
                        buildLeftTree(key);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the error only when no tree is on screen, using a fixed no-network
                        // text when the throwable has no message.
                        if (leftTreeItems == null || leftTreeItems.size() == 0) {
                            String msg = e.getMessage();
                            if (TextUtils.isEmpty(msg)) {
                                msg = "网络无法链接";
                            }
                            showToast(msg, 1);
                        } else {
                            Logger.log("ketang index fragment getLeftData error:" + e.toString());
                        }
                    }
                });
    }

    /**
     * Builds a new tree adapter over leftTreeItems on every call, so a cached tree and the network
     * tree that follows each get a fresh adapter. An empty item list leaves whatever tree is
     * already shown untouched.
     */
    private void buildLeftTree(String key) {
        if (leftTreeItems == null || leftTreeItems.size() == 0) {
            return;
        }
        {
            leftRecycler.setLoadMoreEnabled(false);
            treeAdapter = new TreeRecyclerViewIndexAdapter(getActivity(), key, leftTreeItems) {
                @Override
                public void convert(BaseViewHolder helper, int position) {
                    RelativeLayout leftBg = (RelativeLayout) helper.getView(R.id.item_ketang_left_bg);
                    TextView title = (TextView) helper.getView(R.id.item_ketang_index_left_title);
                    IconTextView arrow = (IconTextView) helper.getView(R.id.item_ketang_index_left_indicator);
                    ImageView folder = (ImageView) helper.getView(R.id.item_ketang_index_left_floder);
                    IconTextView leftIconView = (IconTextView) helper.getView(R.id.item_ketang_index_left_book);
                    View viewTab = helper.getView(R.id.view_tab);
                    RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                    // Indent grows 13 dp per level: level 0 sits at 0 dp, level 2 at 26 dp.
                    llp.leftMargin = DisplayUtil.dpToPx(getActivity(), getVisibleNodes().get(position).getLevel() * 13);
                    title.setLayoutParams(llp);
                    // Only root rows get the expand arrow and book icon, with the arrow text
                    // following the node's expand state; deeper rows keep the arrow's space as
                    // INVISIBLE so titles stay aligned.
                    if (getVisibleNodes().get(position).getLevel() == 0) {
                        arrow.setVisibility(View.VISIBLE);
                        leftIconView.setVisibility(View.VISIBLE);
                        if (getVisibleNodes().get(position).isExpand()) {
                            arrow.setText(getResources().getString(R.string.icon_down));
                        } else {
                            arrow.setText(getResources().getString(R.string.icon_right));
                        }
                    } else {
                        leftIconView.setVisibility(View.GONE);
                        arrow.setVisibility(View.INVISIBLE);
                    }
                    viewTab.setVisibility(View.INVISIBLE);
                    // The selected node gets the _f9f9f9 background; the side tab marker shows
                    // only for a selected node below the root, since root clicks never select a
                    // node.
                    if (selectedNodeId == getVisibleNodes().get(position).getId()) {
                        leftBg.setBackgroundColor(getResources().getColor(R.color._f9f9f9));
                        if (getVisibleNodes().get(position).getLevel() > 0) {
                            viewTab.setVisibility(View.VISIBLE);
                        }
                    } else {
                        leftBg.setBackgroundResource(R.drawable.comm_new_grey_squ);
                    }

                    // A node whose child list is non-null and either non-empty or at level 0 shows
                    // no folder icon. Every other node, including one whose child list is null,
                    // shows the folder: the title margin drops to 2 dp and the folder takes the
                    // level indent instead, so a level 2 leaf has its folder at 26 dp.
                    if (getVisibleNodes().get(position).getChildren() != null && (getVisibleNodes().get(position).getChildren().size() != 0 || getVisibleNodes().get(position).getLevel() == 0)) {
                        folder.setVisibility(View.GONE);
                        title.setText(getVisibleNodes().get(position).getName());
                    } else {
                        folder.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) title.getLayoutParams();
                        param.leftMargin = DisplayUtil.dpToPx(getActivity(), 2);
                        title.setLayoutParams(param);
                        title.setText(getVisibleNodes().get(position).getName());
                        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) folder.getLayoutParams();
                        lparam.leftMargin = DisplayUtil.dpToPx(getActivity(), getVisibleNodes().get(position).getLevel() * 13);
                        folder.setLayoutParams(lparam);
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.down_item_ketang_index_left;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }
            };
            leftRecycler.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), treeAdapter);
            leftRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
            treeAdapter.setOnTreeNodeClickListener(new TreeRecyclerViewIndexAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Root clicks do nothing here; only nodes at level 1 or deeper load right-hand
                    // content.
                    if (node.getLevel() > 0) {
                        onLeftNodeClicked(node);
                    }
                }
            });
        }
    }

    /**
     * Ignored while both right-hand loads are still running, so rapid clicks cannot pile up
     * overlapping loads; clicking the node that is already selected does nothing either.
     */
    private void onLeftNodeClicked(Node node) {
        if (!resourceReady && !packageReady) {
            return;
        }
        if (selectedNodeId != node.getId()) {
            loadingRight = true;
            selectedNodeId = node.getId();
            selectedNodeTitle = node.getName();
            questionPackageModel = null;
            packageClassList.clear();
            packageResources.clear();
            // notifyDataSetChanged redraws the whole tree so the old highlight clears and the new
            // one appears.
            treeAdapter.notifyDataSetChanged();
            Logger.log("left tree item clicked id:" + selectedNodeId);
            reloadRightContent();
        }
    }

    /**
     * Clears both lists and the progress map and puts both recyclers into the loading state before
     * starting the package and resource loads; the two run independently and each redraws its own
     * list when done.
     */
    private void reloadRightContent() {
        downloadProgress.clear();
        resourceList.clear();
        packageClassList.clear();
        packageResources.clear();
        xitiRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        kejianRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        loadQuestionPackages();
        loadResourceList();
    }

    /**
     * Resolves the package record for selectedNodeId. Offline, or when the request fails, it falls
     * back to the record stored under buildSubjectKey4; with a network response it merges the new
     * class list into the stored record and saves it. Success hands the record to
     * applyPackageModel, and every error ends with an empty package list.
     */
    private void loadQuestionPackages() {
        Single.create(new SingleOnSubscribe<ResourceModel>() {
            @Override
            public void subscribe(final SingleEmitter<ResourceModel> emitter) {
                // packageReady is cleared inside subscribe, which runs on the io thread, so it
                // turns false only once the subscription actually starts.
                packageReady = false;
                if (!CommUtils.isNetworkAvailable()) {
                    Logger.log("net can not available in getQuestionPackage");
                    ResourceModel resourceModel = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey4(1, courseId, bookId, selectedNodeId));
                    if (resourceModel == null) {
                        emitter.onError(new Throwable("data is null"));
                    } else {
                        emitter.onSuccess(resourceModel);
                    }
                    return;
                }
                K12OkHttpUtils.newRouterRequest(getActivity(), "teaching/resource/question_period_list_new")
                        .addHeader("k12av", "1.1")
                        .addParams("course_standard_id", selectedNodeId + "")
                        .addParams("position", questionTabType + "")
                        .execute(new NormalCallBack<BaseModel<QuestionPackageParentModel>>() {
                            @Override
                            public void onSuccess(BaseModel<QuestionPackageParentModel> ws_content) {
                                handlePackageResponse(ws_content);
                            }


                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            public void handlePackageResponse(BaseModel<QuestionPackageParentModel> model) {
                                List<QuestionPackageJsonPathParentModel> filelist = null;
                                QuestionPackageParentModel oldModel = null;
                                // An empty class list clears the stored record: one with an empty
                                // reserve_1 is deleted, otherwise reserve_1 is blanked and the
                                // record kept; either way the load ends in the no-data error.
                                if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                                    ResourceModel resourceModel = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey4(1, courseId, bookId, selectedNodeId));
                                    if (resourceModel != null && TextUtils.isEmpty(resourceModel.getReserve_1())) {
                                        DbUtil.getResourceService().delete(resourceModel);
                                    } else if (resourceModel != null) {
                                        resourceModel.setReserve_1("");
                                        DbUtil.getResourceService().update(resourceModel);
                                    }
                                    emitter.onError(new Throwable("暂无数据"));
                                } else {
                                    // The storage key depends on the first class: when its id
                                    // equals its position, buildSubjectKey6 gets both; otherwise
                                    // buildSubjectKey5 gets the position plus 8888. For id 3 at
                                    // position 3 that is buildSubjectKey6(1, course, book, node,
                                    // 3, 3); for id 5 at position 1 it is buildSubjectKey5(1,
                                    // course, book, node, 8889).
                                    String key = model.getData().getList().get(0).getId() == model.getData().getList().get(0).getPosition() ?
                                            IDGenerateUtils.buildSubjectKey6(1, courseId, bookId, selectedNodeId, model.getData().getList().get(0).getPosition(), model.getData().getList().get(0).getId()) :
                                            IDGenerateUtils.buildSubjectKey5(1, courseId, bookId, selectedNodeId, model.getData().getList().get(0).getPosition() + 8888);

                                    ResourceModel resourceModel = DbUtil.getResourceService().query(key);
                                    if (resourceModel == null) {
                                        resourceModel = new ResourceModel();
                                        resourceModel.setPriKey(key);
                                    }
                                    resourceModel.setTitle(selectedNodeTitle + "习题包");
                                    // file_size holds the class count at this point and is passed
                                    // to mergePackageData as the total, which keeps it only when
                                    // there is no older list to merge.
                                    resourceModel.setFile_size(model.getData().getList().size() + "");
                                    // reserve_2 is the JSON list of classes already downloaded;
                                    // unreadable JSON becomes an empty list, so the merge then
                                    // treats no class as downloaded.
                                    if (!TextUtils.isEmpty(resourceModel.getReserve_2())) {    //根据json_cache 判断是否有下载
                                        try {
                                            filelist = CommUtils.getGson().fromJson(resourceModel.getReserve_2(), new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
                                            }.getType());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            filelist = new ArrayList<>();
                                        }
                                    }

                                    // reserve_1 is the previously stored class list; if it cannot
                                    // be parsed, oldModel stays null and the new list is taken as
                                    // it is.
                                    if (!TextUtils.isEmpty(resourceModel.getReserve_1())) {
                                        try {
                                            oldModel = CommUtils.getGson().fromJson(resourceModel.getReserve_1(), QuestionPackageParentModel.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // mergePackageData returns three strings in a fixed order: the
                                    // merged class list JSON, the pruned downloaded-list JSON, and
                                    // the total question count as text.
                                    String[] item = mergePackageData(oldModel, model.getData(), filelist, Integer.valueOf(resourceModel.getFile_size()));
                                    resourceModel.setReserve_1(item[0]);
                                    resourceModel.setReserve_2(item[1]);
                                    resourceModel.setFile_size(item[2]);
                                    resourceModel.setFile_type("9");
                                    // uuid is the save time in milliseconds, so it takes a new
                                    // value on every refresh.
                                    resourceModel.setUuid(System.currentTimeMillis() + "");
                                    resourceModel.setModule_id("1");
                                    resourceModel.setCourse_id(courseId);
                                    resourceModel.setNode_id(selectedNodeId + "");
                                    DbUtil.getResourceService().saveOrUpdate(resourceModel);
                                    emitter.onSuccess(resourceModel);
                                }
                            }

                            @Override
                            public void onFail(ws_ret ws_ret) {
                                // On failure the stored record, if any, is shown instead, so a
                                // node loaded before still lists its packages; otherwise the
                                // server message becomes the error, which onError only logs.
                                ResourceModel model = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey4(1, courseId, bookId, selectedNodeId));
                                if (model == null) {
                                    emitter.onError(new Throwable(ws_ret.getMsg()));
                                } else {
                                    emitter.onSuccess(model);
                                }
                            }

                            @Override
                            public void onNoData(ws_ret ws_ret) {
                                // A no-data response prunes the stored record to the classes that
                                // were downloaded. A record missing either JSON field, with no
                                // downloaded entries, or with no usable class list is deleted and
                                // the load fails; otherwise only downloaded classes stay in
                                // reserve_1, and the record is saved and shown.
                                ResourceModel model = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey4(1, courseId, bookId, selectedNodeId));
                                if (model == null) {
                                    emitter.onError(new Throwable("暂无数据"));
                                } else {
                                    List<QuestionPackageJsonPathParentModel> items = null;
                                    QuestionPackageParentModel packageModel = null;
                                    if (TextUtils.isEmpty(model.getReserve_2()) || TextUtils.isEmpty(model.getReserve_1())) {
                                        DbUtil.getResourceService().delete(model);
                                        emitter.onError(new Throwable("暂无数据"));
                                        return;
                                    }
                                    try {
                                        items = CommUtils.getGson().fromJson(model.getReserve_2(), new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
                                        }.getType());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        items = new ArrayList<>();
                                    }

                                    try {
                                        packageModel = CommUtils.getGson().fromJson(model.getReserve_1(), QuestionPackageParentModel.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (items != null && items.size() != 0) {
                                        if (packageModel != null && packageModel.getList() != null && packageModel.getList().size() != 0) {
                                            // Removing at i and stepping i back keeps the next
                                            // element from being skipped. For classes [1, 2, 3]
                                            // with only 2 downloaded, index 0 is removed and
                                            // rechecked, now holding 2, which stays; then 3 is
                                            // removed, leaving [2].
                                            for (int i = 0; i < packageModel.getList().size(); i++) {
                                                if (!containsPackageId(packageModel.getList().get(i).getId(), items)) {
                                                    packageModel.getList().remove(i);
                                                    i--;
                                                }
                                            }
                                            model.setReserve_1(CommUtils.getGson().toJson(packageModel));
                                            DbUtil.getResourceService().saveOrUpdate(model);
                                            emitter.onSuccess(model);
                                        } else {
                                            DbUtil.getResourceService().delete(model);
                                            emitter.onError(new Throwable("暂无数据"));
                                        }
                                    } else {
                                        DbUtil.getResourceService().delete(model);
                                        emitter.onError(new Throwable("暂无数据"));
                                    }
                                }

                            }
                        });
            }
        })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResourceModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResourceModel resourceModel) {
                        applyPackageModel(resourceModel);
                    }

                    // Runs on the main thread. It rebuilds packageClassList from reserve_1 and,
                    // for each class, finds or creates that class's own record under
                    // buildSubjectKey5Alt. New records start with downloading 0; existing ones
                    // keep their download state and local path while title, count, position, item
                    // id and main title are refreshed. Both kinds are saved and then placed at the
                    // class's index.
                    void applyPackageModel(ResourceModel resourceModel) {
                        questionPackageModel = null;
                        questionPackageModel = resourceModel;
                        QuestionPackageParentModel mQuestionParentModel = CommUtils.getGson().fromJson(questionPackageModel.getReserve_1(), QuestionPackageParentModel.class);
                        packageClassList.clear();
                        packageClassList.addAll(mQuestionParentModel.getList());
                        packageResources.clear();
                        for (int i = 0; i < mQuestionParentModel.getList().size(); i++) {
                            // A placeholder is added at index i and replaced below, keeping
                            // packageResources aligned with the class list index for index.
                            packageResources.add(i, new ResourceModel());
                            QuestionPackageClassNetModel item = mQuestionParentModel.getList().get(i);
                            ResourceModel resourceModel1 = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey5Alt(1, courseId, bookId, selectedNodeId, item.getId()));
                            if (resourceModel1 == null) {
                                resourceModel1 = new ResourceModel();
                                resourceModel1.setPriKey(IDGenerateUtils.buildSubjectKey5Alt(1, courseId, bookId, selectedNodeId, item.getId()));
                                resourceModel1.setUuid(item.getUuid_hash());
                                resourceModel1.setModule_id("1");
                                resourceModel1.setCourse_id(courseId);
                                // The record title is the parent title, an underscore, then the
                                // class title; handlePackageClick later uses it as a folder name.
                                resourceModel1.setTitle(questionPackageModel.getTitle() + "_" + item.getTitle());
                                resourceModel1.setFile_type("9");
                                resourceModel1.setItem_id(item.getId() + "");
                                resourceModel1.setFile_size(item.getCount() + "");
                                resourceModel1.setDownloading(0);
                                resourceModel1.setGrade_id("0");
                                resourceModel1.setReserve_5(item.getPosition() + "");
                                resourceModel1.setMain_title(item.getTitle() + "");
                                DbUtil.getResourceService().saveOrUpdate(resourceModel1);
                            } else {
                                resourceModel1.setTitle(questionPackageModel.getTitle() + "_" + item.getTitle());
                                resourceModel1.setFile_size(item.getCount() + "");
                                resourceModel1.setReserve_5(item.getPosition() + "");
                                resourceModel1.setItem_id(item.getId() + "");
                                resourceModel1.setMain_title(item.getTitle() + "");
                                DbUtil.getResourceService().saveOrUpdate(resourceModel1);
                            }

                            packageResources.set(i, resourceModel1);
                        }
                        // Both flags are reset before refreshing so refreshPackageAdapter does not
                        // return early.
                        packageReady = true;
                        loadingRight = false;
                        refreshPackageAdapter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (questionPackageModel == null) {
                        }
                        // Any failure, including the no-data case, leaves the class lists empty so
                        // the empty state shows; the message is only logged.
                        packageReady = true;
                        loadingRight = false;
                        packageClassList.clear();
                        packageResources.clear();
                        refreshPackageAdapter();
                        Logger.logWarning("ketang index fragment getQuestionPackage error:" + e.getMessage());
                    }
                });
    }

    /**
     * Linear scan of the downloaded-path list for a class id, returning true at the first match.
     */
    private boolean containsPackageId(int id, List<QuestionPackageJsonPathParentModel> items) {
        boolean storked = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                storked = true;
                break;
            }
        }

        return storked;
    }

    /**
     * Two stages: the request yields a ResourceListModel, then ResourceConnectHelper turns it into
     * the rows to show. Offline and failed requests do not raise errors but emit a model flagged
     * httpError, which selects the node's locally stored resources; a no-data response emits an
     * unflagged empty model, which goes through mergeResources like any other result.
     */
    private void loadResourceList() {
        Single.create(new SingleOnSubscribe<ResourceListModel>() {
            @Override
            public void subscribe(final SingleEmitter<ResourceListModel> emitter) {
                // Cleared on the io thread when the subscription starts, the same way packageReady
                // is.
                resourceReady = false;
                if (!CommUtils.isNetworkAvailable()) {
                    Logger.log("net can not available in getRightData");
                    emitter.onSuccess(new ResourceListModel().setHttpError(true));
                    return;
                }
                K12OkHttpUtils.newRouterRequest(getActivity(), "teaching/resource/list_new")
                        .addHeader("k12av", "1.1")
                        .addParams("course_standard_id", selectedNodeId + "")
                        .addParams("position", resourceTabType + "")
                        .build()
                        .execute(new NormalCallBack<BaseModel<ResourceListModel>>() {
                            @Override
                            public void onSuccess(BaseModel<ResourceListModel> ws_content) {
                                handleResourceResponse(ws_content);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                            }

                            public void handleResourceResponse(BaseModel<ResourceListModel> model) {
                                emitter.onSuccess(model.getData());
                            }

                            @Override
                            public void onFail(ws_ret ws_ret) {
                                emitter.onSuccess(new ResourceListModel().setHttpError(true));
                            }

                            @Override
                            public void onNoData(ws_ret ws_ret) {
                                emitter.onSuccess(new ResourceListModel());
                            }

                        });
            }
        }).flatMap(new Function<ResourceListModel, SingleSource<List<ResourceModel>>>() {
            @Override
            public SingleSource<List<ResourceModel>> apply(final ResourceListModel listModel) throws Exception {
                return Single.create(new SingleOnSubscribe<List<ResourceModel>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<ResourceModel>> emitter) {
                        List<ResourceModel> resourceModelsList = null;
                        // Integer.valueOf(courseId) expects courseId to be numeric; initViews sets
                        // it from the course id or to "0".
                        ResourceConnectHelper helper = new ResourceConnectHelper(Integer.valueOf(courseId), bookId, selectedNodeId);
                        if (listModel.isHttpError()) { // http 异常
                            resourceModelsList = helper.getLocalResources();
                        } else { // http 正常
                            resourceModelsList = helper.mergeResources(listModel, resourceTabType);
                        }
                        // An empty or null result becomes an error, so onError rather than
                        // onSuccess handles the empty case.
                        if (resourceModelsList == null || resourceModelsList.size() == 0) {
                            emitter.onError(new Throwable("暂无数据"));
                        } else {
                            emitter.onSuccess(resourceModelsList);
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ResourceModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<ResourceModel> value) {
                        applyResources(value);
                    }

                    void applyResources(List<ResourceModel> value) {
                        resourceList.clear();
                        resourceList.addAll(value);
                        resourceReady = true;
                        loadingRight = false;
                        refreshResourceAdapter();
                    }

                    // resourceList is not cleared here; both callers cleared it before starting
                    // the load, so refreshResourceAdapter finds it empty and shows the empty
                    // state.
                    @Override
                    public void onError(Throwable e) {
                        if (resourceList != null && resourceList.size() == 0) {
                        }
                        Logger.log("ketang index fragment getRightData error:" + e.toString());
                        dismissProgressDialog();
                        loadingRight = false;
                        resourceReady = true;
                        refreshResourceAdapter();
                    }
                });
    }

    /**
     * Shows the empty state when there is no parent record or no classes. Otherwise, unless a load
     * is pending, it creates the adapter once and afterwards reuses it with notifyDataSetChanged,
     * since the adapter reads the shared fields live. Row 0 is the parent header; rows after it
     * are classes, present only while leftExpanded is true.
     */
    private void refreshPackageAdapter() {
        if (questionPackageModel == null || packageResources.size() == 0 || packageResources == null) {
            xitiRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        // Skips drawing while loadingRight is set or both loads are running, leaving the loading
        // state the caller set on screen.
        if (loadingRight || (!packageReady && !resourceReady)) {
            return;
        }
        if (packageAdapter != null) {
            packageAdapter.notifyDataSetChanged();
        } else {
            packageAdapter = new BaseAdapter() {

                @Override
                public void convert(BaseViewHolder helper, final int position) {
                    CProgressButton cButton = (CProgressButton) helper.getView(R.id.item_resource_right3);
                    ImageView fileIcon = (ImageView) helper.getView(R.id.item_resource_icon);
                    IconTextView arrow = (IconTextView) helper.getView(R.id.item_resource_right_arrow);
                    RelativeLayout rlDownload = (RelativeLayout) helper.getView(R.id.rl_download);

                    // The header shows the parent title and the summed question count with an
                    // expand arrow instead of a download button.
                    if (position == 0) {    //第一行显示的习题包
                        helper.setText2(R.id.item_resource_title, questionPackageModel.getTitle())
                                .setVisibility2(R.id.item_resource_deleted, View.GONE)
                                .setText2(R.id.item_resource_size, totalQuestionCount() + "题");
                        fileIcon.setImageResource(R.mipmap.file_xiti);
                        cButton.setVisibility(View.GONE);
                        arrow.setVisibility(View.VISIBLE);
                        if (leftExpanded) {
                            arrow.setText(getString(R.string.icon_arrow_up));
                        } else {
                            arrow.setText(getString(R.string.icon_arrow_down));
                        }
                        arrow.setClickable(true);
                        // The whole download area of the header toggles leftExpanded; the refresh
                        // then calls notifyDataSetChanged, and getItemCount drops or restores the
                        // class rows.
                        rlDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                leftExpanded = !leftExpanded;
                                refreshPackageAdapter();
                            }
                        });

                    } else if (position > 0) {
                        // Maps rows to classes: expanded with 3 classes, dataSize becomes 4 after
                        // the pre-increment, so rows 1, 2 and 3 show classes 0, 1 and 2.
                        // Collapsed, dataSize is 1 and no row past the header is bound.
                        int dataSize = leftExpanded ? packageResources.size() : 0;
                        if (position < ++dataSize) {
                            arrow.setVisibility(View.GONE);
                            cButton.setVisibility(View.VISIBLE);
                            helper.setText2(R.id.item_resource_title, packageResources.get(position - 1).getMain_title())
                                    .setVisibility2(R.id.item_resource_deleted, View.GONE)
                                    .setText2(R.id.item_resource_size, packageResources.get(position - 1).getFile_size() + "题");

                            fileIcon.setImageResource(R.mipmap.file_xiti);
                            // The button shows state 5 with _888888 text when the class has a
                            // local path and a non-zero downloading value, otherwise state 0 with
                            // _62B4FB text.
                            if (packageResources.get(position - 1).getLocal_path() != null && packageResources.get(position - 1).getDownloading() != 0) {
                                cButton.setState(5);
                                cButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                            } else {
                                cButton.setState(0);
                                cButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                            }
                            rlDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BaiduEventUtils.sendEventWithParam(getActivity(), "A1", "资源下载", "模块", "备课中心");
                                    // The class goes with its list index, and handlePackageClick
                                    // adds 1 back when it redraws the row; the string "1" arrives
                                    // there as the courseId argument handed to
                                    // deleteLocalResource.
                                    handlePackageClick(packageResources.get(position - 1), (position - 1), "1");
                                }
                            });
                        }
                    }

                }

                @Override
                public int getItemType(int position) {
                    return R.layout.down_item_resource_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Tapping a class row opens the question preview only once that class has
                // downloaded (downloading == 1); the header row at position 0 is ignored.
                @Override
                public void onItemClick(View view, int position) {
                    if (questionPackageModel == null) {
                        return;
                    }

                    if (position - 1 < 0) {
                        return;
                    }
                    if (packageResources.get(position - 1).getDownloading() == 1) {

                        ARouter.getInstance().build("/comm/QPreviewActivity")
                                .withString("title", packageResources.get(position - 1).getTitle())
                                .withInt("mBottomId", bookId)
                                .withString("course_id", courseId)
                                .withInt("id", Integer.parseInt(packageResources.get(position - 1).getItem_id()))
                                .withInt("course_standard_id", selectedNodeId)
                                .navigation(getActivity());
                    } else {
                        showToast("请先下载习题包", 1);
                    }

                }

                @Override
                public int getItemCount() {
                    // The header counts only when a parent record exists and class rows only while
                    // expanded: two classes give 3 rows expanded and 1 collapsed.
                    return (questionPackageModel == null ? 0 : 1) + (leftExpanded ? packageResources.size() : 0);
                }
            };

            xitiRecycler.setLoadMoreEnabled(false);
            packageLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            xitiRecycler.setup(packageLayoutManager, packageAdapter);
            // Change animations are turned off so the notifyItemChanged calls after downloads
            // redraw a row without a cross-fade.
            SimpleItemAnimator animator = (SimpleItemAnimator) xitiRecycler.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        }
        xitiRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        try {
            // Adds the 10 px spacing decoration only once: when the decoration at index 0 is null
            // or looking it up throws, one is added; otherwise the existing one is kept.
            if (xitiRecycler.getItemDecorationAt(0) == null) {
                xitiRecycler.addItemDecoration(new SpacesItemDecoration(10));
            }
        } catch (Exception e) {
            xitiRecycler.addItemDecoration(new SpacesItemDecoration(10));
        }
    }

    /**
     * Same structure as refreshPackageAdapter: empty state for an empty list, no redraw while
     * loads are pending, and one adapter created on first use and reused with notifyDataSetChanged
     * after that.
     */
    private void refreshResourceAdapter() {
        if (resourceList.size() == 0 || resourceList == null) {
            kejianRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        if (loadingRight || (!packageReady && !resourceReady)) {
            return;
        }
        if (resourceAdapter != null) {
            resourceAdapter.notifyDataSetChanged();
        } else {
            resourceAdapter = new BaseAdapter() {

                @Override
                public void convert(BaseViewHolder helper, final int position) {
                    CProgressButton cButton = (CProgressButton) helper.getView(R.id.item_resource_right3);
                    ImageView fileIcon = (ImageView) helper.getView(R.id.item_resource_icon);
                    IconTextView arrow = (IconTextView) helper.getView(R.id.item_resource_right_arrow);
                    RelativeLayout rlDownload = (RelativeLayout) helper.getView(R.id.rl_download);
                    arrow.setVisibility(View.GONE);
                    cButton.setVisibility(View.VISIBLE);
                    TextView title = (TextView) helper.getView(R.id.item_resource_title);
                    title.setLines(1);
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    title.setText(resourceList.get(position).getTitle());
                    // exam_type 1 shows the deleted label and turns the row's button into state 5
                    // whose click deletes the row's files and record; other rows get the download
                    // toggle.
                    helper.setVisibility2(R.id.item_resource_deleted, resourceList.get(position).getExam_type() == 1 ? View.VISIBLE : View.GONE)
                            .setText2(R.id.item_resource_size, Formatter.formatFileSize(getActivity(), Long.valueOf(resourceList.get(position).getFile_size())));
                    fileIcon.setImageResource(CommUtils.getFileIcon(Integer.valueOf(resourceList.get(position).getFile_type())));

                    if (resourceList.get(position).getExam_type() == 1) {
                        cButton.setState(5);
                        rlDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteResource(position);

                            }
                        });
                    } else {
                        // Button state is chosen in this order: a live progress entry shows that
                        // percentage, then a local path shows state 5, then downloading == 1 shows
                        // state 1, and anything else shows state 0.
                        if (downloadProgress.get(buildKeyWithCourse(resourceList.get(position).getUuid())) != null) {
                            cButton.setProgress(downloadProgress.get(buildKeyWithCourse(resourceList.get(position).getUuid())));
                        } else if (!TextUtils.isEmpty(resourceList.get(position).getLocal_path())) {
                            cButton.setState(5);
                            cButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                        } else if (resourceList.get(position).getDownloading() == 1) {
                            cButton.setState(1);
                            cButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        } else {
                            cButton.setState(0);
                            cButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        }
                        rlDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BaiduEventUtils.sendEventWithParam(getActivity(), "A1", "资源下载", "模块", "备课中心");
                                // Passes the row's index and record with "0" as the node argument
                                // that downloadResource hands on to deleteLocalResource.
                                downloadResource(position, resourceList.get(position), selectedNodeId, "0");
                            }
                        });
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.down_item_resource_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    openResource(position);
                }

                @Override
                public int getItemCount() {
                    return resourceList.size();
                }
            };

            kejianRecycler.setLoadMoreEnabled(false);
            resourceLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            kejianRecycler.setup(resourceLayoutManager, resourceAdapter);
            SimpleItemAnimator animator = (SimpleItemAnimator) kejianRecycler.getItemAnimator();
            animator.setSupportsChangeAnimations(false);

        }
        kejianRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
        try {
            if (kejianRecycler.getItemDecorationAt(0) == null) {
                kejianRecycler.addItemDecoration(new SpacesItemDecoration(10));
            }
        } catch (Exception e) {
            kejianRecycler.addItemDecoration(new SpacesItemDecoration(10));
        }
    }

    /**
     * Chooses a viewer by the numeric file_type: 5 opens the photo preview with the single local
     * file, 6 and 7 play from the network URL in the video player, 1 and 3 go to an external app,
     * 2 to the PDF preview, and 4 to openFileByType. Types 1 to 5 need a downloaded file first;
     * any other type ends at the unsupported-type toast.
     */
    private void openResource(int position) {
        ResourceModel resourceModel = resourceList.get(position);
        if (Integer.valueOf(resourceModel.getFile_type()) == 5) {
            if (TextUtils.isEmpty(resourceModel.getLocal_path())) {
                showToast("文件未下载，无法预览", 1);
            } else {
                ArrayList<String> images = new ArrayList<>();
                images.add(resourceModel.getLocal_path());
                ARouter.getInstance().build("/down/PhotoPreviewActivity")
                        .withStringArrayList("files", images)
                        .withInt("position", 0)
                        .navigation(getActivity());
            }
        } else if (Integer.valueOf(resourceModel.getFile_type()) == 7 || Integer.valueOf(resourceModel.getFile_type()) == 6) {
            K12IJKPlayer.with(getActivity()).setTitle(resourceModel.getTitle()).setUrl(CommUtils.getFileUrl(getActivity(), resourceModel.getNet_url())).start();
        } else if (Integer.valueOf(resourceModel.getFile_type()) == 3 || Integer.valueOf(resourceModel.getFile_type()) == 1) {
            if (TextUtils.isEmpty(resourceModel.getLocal_path())) {
                showToast("文件未下载，无法预览", 1);
            } else {
                CallOtherOpeanFile.openFile(getActivity(), new File(resourceModel.getLocal_path()));
            }
        } else if (Integer.valueOf(resourceModel.getFile_type()) == 2) {
            if (TextUtils.isEmpty(resourceModel.getLocal_path())) {
                showToast("文件未下载，无法预览", 1);
            } else {
                ARouter.getInstance().build("/down/PreviewPdfActivity").withString("pdf_path", resourceModel.getLocal_path())
                        .withString("pdf_name", resourceModel.getTitle())
                        .navigation(getActivity());
            }
        } else {
            if (Integer.valueOf(resourceModel.getFile_type()) == 4 && TextUtils.isEmpty(resourceModel.getLocal_path())) {
                showToast("文件未下载，无法预览", 1);
                return;
            }
            openFileByType(resourceModel.getLocal_path(), Integer.valueOf(resourceModel.getFile_type()));
        }
    }

    /**
     * Only type 4 reaches the open branch in practice, because openResource handles types 1, 2 and
     * 3 itself; any other number gets the unsupported toast.
     */
    private void openFileByType(String path, Integer openType) {
        switch (openType) {
            case 1:
            case 2:
            case 3:
            case 4:
                CallOtherOpeanFile.openFile(getActivity(), new File(path));
                break;
            default:
                showToast("不支持该类型文件预览", 1);
        }
    }

    /**
     * Joins uuid, courseId and selectedNodeId with no separator: uuid "ab12", course "3" and node
     * 45 give "ab12345". It is the tag handed to the download manager and the key in
     * downloadProgress, so a download's callbacks match rows only while the same course and node
     * are selected.
     */
    public String buildKeyWithCourse(String key) {
        return key + courseId + selectedNodeId;
    }

    /**
     * Toggles a resource: with no local path it starts a download, otherwise it deletes the local
     * copy. Rows without a uuid are ignored, and a row with a positive progress entry is already
     * downloading, so a repeat tap does nothing.
     */
    private void downloadResource(final int positon, final ResourceModel resourceModel, int nodeId, String courceNodeId) {
        if (resourceModel == null) {
            Logger.logWarning("resourceModel = null ");
            return;
        }
        if (resourceModel.getUuid() == null || "".equals(resourceModel.getUuid())) {
            Logger.logWarning("uuid = null ");
            return;
        }
        String downloadUrl = resourceModel.getNet_url();
        if (downloadProgress.get(buildKeyWithCourse(resourceModel.getUuid())) != null) {
            if (downloadProgress.get(buildKeyWithCourse(resourceModel.getUuid())) > 0) {
                return;
            }
        }
        if (TextUtils.isEmpty(resourceModel.getLocal_path())) {
            try {
                // A download needs the network; deleting a local copy below does not.
                if (!CommUtils.isNetworkAvailable()) {
                    showToast("网络连接失败", 1);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each resource downloads into its own folder named by its uuid under the resource
            // directory.
            String fileName = FileHelper.getInstance().getKetangDir(FileHelper.DirType.RESOURCE).toString() + "/" + resourceModel.getUuid() + "/";
            // computeFileName sets the downloadFileName field rather than returning a value; the
            // log and the download call below read that field.
            computeFileName(Integer.valueOf(resourceModel.getFile_type()), resourceModel.getTitle(), downloadUrl);
            Logger.log("download resource: " + downloadUrl + " fileName:" + fileName + downloadFileName);

            // Seeding progress with 1 before the manager reports anything makes the row show
            // progress at once and makes further taps return early.
            downloadProgress.put(buildKeyWithCourse(resourceModel.getUuid()), 1);
            notifyAdapterItem(buildKeyWithCourse(resourceModel.getUuid()), true);
            DownloadManagerFactory.getInstance(getActivity()).download(downloadUrl, buildKeyWithCourse(resourceModel.getUuid()), fileName, downloadFileName);
        } else {
            // On success only the progress entry is dropped and the row redrawn; on error the row
            // is left as it is.
            CommUtils.deleteLocalResource(resourceModel, courceNodeId)
                    .subscribe(new SingleObserver<ResourceModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(ResourceModel value) {
                            downloadProgress.remove(buildKeyWithCourse(resourceModel.getUuid()));
                            notifyAdapterItem(buildKeyWithCourse(resourceModel.getUuid()), true);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Clears the four stored paths (reserve_1, local path, reserve_3, reserve_2) on an io thread,
     * then on the main thread removes the record through ResourceManager and the row from the list
     * whether or not clearing succeeded. The row index is the one captured when the button was
     * bound.
     */
    private void deleteResource(final int position) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    FileHelper.getInstance().clearPath(resourceList.get(position).getReserve_1());
                    FileHelper.getInstance().clearPath(resourceList.get(position).getLocal_path());
                    FileHelper.getInstance().clearPath(resourceList.get(position).getReserve_3());
                    FileHelper.getInstance().clearPath(resourceList.get(position).getReserve_2());
                    emitter.onSuccess("1");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        onDeleteDone(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onDeleteDone("");
                    }

                    void onDeleteDone(String value) {
                        ResourceManager.getInstance().delete(resourceList.get(position));
                        resourceList.remove(position);
                        refreshResourceAdapter();
                    }
                });
    }

    /**
     * Time of the last posted row update; notifyAdapterItem uses it to limit throttled redraws to
     * one per second.
     */
    long lastNotifyTime = 0L;

    /**
     * notifyNow bypasses the throttle; progress callbacks pass false, so with updates at 0, 400
     * and 1100 ms only the first and third redraw. When several rows share the key the last one
     * found is redrawn. The redraw is posted to the main handler and skipped while the resource
     * adapter does not exist yet.
     */
    private void notifyAdapterItem(String key, boolean notifyNow) {
        if (notifyNow || System.currentTimeMillis() - lastNotifyTime >= 1000) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (resourceList == null || resourceList.size() == 0) {
                return;
            }
            int index = -1;
            for (int i = 0; i < resourceList.size(); i++) {
                if (buildKeyWithCourse(resourceList.get(i).getUuid()).equals(key)) {
                    Log.i("ResourceKeTangFragment", "notifyRightAdapter: " + resourceList.get(i).getLocal_path());
                    index = i;
                }
            }
            Log.i("ResourceKeTangFragment", "notifyRightAdapter: " + index);
            if (index > -1) {
                lastNotifyTime = System.currentTimeMillis();
                final int position = index;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resourceLayoutManager == null || resourceAdapter == null) {
                            return;
                        }
                        resourceAdapter.notifyItemChanged(position);
                    }
                });
            }
        }
    }

    /**
     * Toggles a package class the way downloadResource toggles a file. A downloaded class
     * (downloading == 1) is removed from the parent's downloaded list in reserve_2, reserve_1 is
     * rewritten from packageClassList, the parent is saved and the class's local files are
     * deleted, then its row is redrawn. Otherwise, when online, its questions download into a
     * folder named by the parent and class titles.
     */
    private void handlePackageClick(final ResourceModel packageClassItem, final int position, String courseId) {
        if (questionPackageModel == null) {
            Logger.logWarning("mQuestionPackageModel = null ");
            return;
        }
        if (packageClassItem.getDownloading() != null && packageClassItem.getDownloading() == 1) {
            List<QuestionPackageJsonPathParentModel> items = parsePackageList(questionPackageModel.getReserve_2());
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (packageClassItem.getItem_id().equals("" + items.get(i).getId())) {
                        items.remove(i);
                    }
                }
            }
            // parsePackageList returns null for an empty reserve_2, in which case the loop is
            // skipped and toJson writes the JSON null literal.
            questionPackageModel.setReserve_2(OkHttpTask.getInstance().getmGson().toJson(items));
            String serializedPackage = serializePackageModel();
            questionPackageModel.setReserve_1(serializedPackage);
            DbUtil.getResourceService().saveOrUpdate(questionPackageModel);
            CommUtils.deleteLocalResource(packageClassItem, courseId).subscribe(new SingleObserver<ResourceModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ResourceModel value) {
                    // The item is stored back at its index, and row index + 1 is redrawn because
                    // row 0 is the header.
                    packageResources.set(position, packageClassItem);
                    packageAdapter.notifyItemChanged(position + 1);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
            return;
        }
        try {
            if (!CommUtils.isNetworkAvailable()) {
                showToast("网络连接失败", 1);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String savePath = FileHelper.getInstance().getKetangDir(FileHelper.DirType.PACKAGE).toString() + "/" + questionPackageModel.getTitle() + "/" + packageClassItem.getTitle() + "/";
        downloadQuestionPackage(savePath, packageClassItem, position + 1);
    }

    /**
     * First step of a package download: requests the class's question details, builds a path entry
     * per question pointing at its file under savePath, and collects each question's file URL into
     * fileKeys. When that single emission completes, downloadQuestionFiles fetches the files. A
     * question with an empty key aborts the whole download with a still-processing message.
     */
    private void downloadQuestionPackage(final String savePath, final ResourceModel resourceModel, int itemPos) {
        showWaitingDialog();
        final Set<String> fileKeys = new HashSet<>();
        Flowable.create(new FlowableOnSubscribe<ResourceModel>() {
            @Override
            public void subscribe(FlowableEmitter<ResourceModel> emitter) {
                if (resourceModel != null) {
                    emitter.onNext(resourceModel);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("data is null"));
                }
            }
        }, BackpressureStrategy.BUFFER).flatMap(new Function<ResourceModel, Publisher<QuestionPackageJsonPathParentModel>>() {
            @Override
            public Publisher<QuestionPackageJsonPathParentModel> apply(final ResourceModel model) {
                return Flowable.create(new FlowableOnSubscribe<QuestionPackageJsonPathParentModel>() {
                    @Override
                    public void subscribe(final FlowableEmitter<QuestionPackageJsonPathParentModel> emitter) {
                        K12OkHttpUtils.newRouterRequest(getActivity(), "teaching/resource/question_period_details_new")
                                .addHeader("k12av", "1.1")
                                .addParams("course_standard_id", String.valueOf(selectedNodeId))
                                .addParams("question_period_id", String.valueOf(model.getItem_id()))
                                .focusCallBack(true)
                                .execute(new NormalCallBack<BaseModel<QuestionPackageDetailParentModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<QuestionPackageDetailParentModel> ws_content) {
                                        handleDetailResponse(ws_content);
                                    }

                                    @Override
                                    public void onFail(ws_ret ws_ret) {
                                        emitter.onError(new Throwable(ws_ret.getMsg()));
                                    }

                                    @Override
                                    public void onNoData(ws_ret ws_ret) {
                                        emitter.onError(new Throwable("该课时暂无数据"));
                                    }

                                    public void handleDetailResponse(BaseModel<QuestionPackageDetailParentModel> model1) {
                                        QuestionPackageJsonPathParentModel model2 = new QuestionPackageJsonPathParentModel();
                                        model2.setId(Integer.parseInt(model.getItem_id()));
                                        model2.setTitle(model.getTitle());
                                        List<QuestionPackageJsonPathModel> items = new ArrayList<>();
                                        for (int i = 0; i < model1.getData().getList().size(); i++) {
                                            QuestionPackageJsonPathModel pathModel = new QuestionPackageJsonPathModel();
                                            String key = model1.getData().getList().get(i).getKey();
                                            int sourceId = model1.getData().getList().get(i).getSource_id();
                                            String netUrl = K12OkHttpUtils.getFileUrl(getActivity()) + key;
                                            if (!TextUtils.isEmpty(key)) {
                                                fileKeys.add(netUrl);
                                            } else {
                                                emitter.onError(new Throwable("数据正在处理中，请稍后下载"));
                                                return;
                                            }
                                            String uuid = model1.getData().getList().get(i).getUuid();
                                            pathModel.setUuid(uuid);
                                            // The local file name is the part of the key after its
                                            // last slash, the same name downloadQuestionFiles
                                            // saves that URL under: key "q/7/a.json" gives
                                            // savePath + "a.json".
                                            pathModel.setKey(savePath + key.substring(key.lastIndexOf("/") + 1, key.length()));
                                            pathModel.setSource_id(sourceId);
                                            items.add(pathModel);
                                        }
                                        model2.setLists(items);
                                        emitter.onNext(model2);
                                        emitter.onComplete();

                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionPackageJsonPathParentModel>() {
                    private Subscription mSubscription;
                    private QuestionPackageJsonPathParentModel parsedModel = null;

                    @Override
                    public void onSubscribe(Subscription s) {
                        mSubscription = s;
                        // Requests one item, the single detail model this chain emits.
                        mSubscription.request(1);
                    }

                    @Override
                    public void onNext(QuestionPackageJsonPathParentModel questionPackageJsonPathParentModel) {
                        onPackageParsed(questionPackageJsonPathParentModel);
                    }

                    // Finds or creates the class record under buildSubjectKey5Alt and fills it:
                    // reserve_1 keeps the class record as JSON and reserve_2 the path list. It is
                    // not saved here; downloadQuestionFiles saves it after every file has arrived.
                    void onPackageParsed(QuestionPackageJsonPathParentModel detailParentModel) {
                        parsedModel = detailParentModel;
                        packageResource = DbUtil.getResourceService().query(IDGenerateUtils.buildSubjectKey5Alt(1, courseId, bookId, selectedNodeId, Integer.parseInt(resourceModel.getItem_id())));
                        if (packageResource == null) {
                            packageResource = new ResourceModel();
                            packageResource.setPriKey(IDGenerateUtils.buildSubjectKey5Alt(1, courseId, bookId, selectedNodeId, Integer.parseInt(resourceModel.getItem_id())));
                        }
                        packageResource.setTitle(detailParentModel.getTitle());
                        packageResource.setFile_size(resourceModel.getFile_size() + "");
                        packageResource.setReserve_1(CommUtils.getGson().toJson(resourceModel));
                        packageResource.setReserve_2(CommUtils.getGson().toJson(parsedModel));
                        packageResource.setFile_type("9");
                        packageResource.setUuid(resourceModel.getUuid());
                        packageResource.setModule_id("1");
                        packageResource.setCourse_id(courseId);
                        packageResource.setItem_id(resourceModel.getItem_id());
                        packageResource.setNode_id(selectedNodeId + "");
                        packageResource.setExam_type(resourceModel.getExam_type());
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A detail failure shows its message and closes the waiting dialog;
                        // nothing is saved.
                        showToast(t.getMessage(), 1);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // fileKeys and parsedModel are complete by now, because the only detail
                        // emission arrived before completion.
                        downloadQuestionFiles(fileKeys, savePath, packageResource, parsedModel, itemPos);
                    }
                });
    }

    /**
     * Second step: downloads every collected URL into savePath, then marks the class downloaded,
     * appends its path entry to the parent's reserve_2 list and rewrites reserve_1, parses all
     * question files into questionList, writes them as one JSON array file, and saves the class
     * record with that file as its local path.
     */
    private void downloadQuestionFiles(Set<String> urls, final String savePath, final ResourceModel resourceModel, final QuestionPackageJsonPathParentModel packageJsonPathParentModel, final int itemPos) {
        // No URLs means no question files; the waiting dialog closes and nothing changes.
        if (urls == null || urls.size() == 0) {
            showToast("暂无习题包下载", 1);
            dismissProgressDialog();
            return;
        }
        String[] urlsArray = new String[urls.size()];
        urls.toArray(urlsArray);
        // flatMap subscribes to the inner downloads without waiting for each to finish, so files
        // are fetched concurrently; request(1) per onNext only paces how finished names reach the
        // subscriber. The first failure ends the chain with its message.
        Flowable.fromArray(urlsArray).flatMap(new Function<String, Publisher<String>>() {
            @Override
            public Publisher<String> apply(final String url) {
                return Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final FlowableEmitter<String> emitter) {
                        final String fileUrl = url;
                        // The saved name is the last URL segment, matching the path entries built
                        // from the same key in downloadQuestionPackage.
                        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        new OkHttpRequest.Builder().url(fileUrl)
                                .path(savePath)
                                .fileName(fileName)
                                .downLoad(new NormalCallBack<Object>() {
                                    @Override
                                    public void onFail(ws_ret ws_ret) {
                                        emitter.onError(new Exception(ws_ret.getMsg()));
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        emitter.onNext(fileName);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onProgress(long total) {

                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    private Subscription mSubscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        mSubscription = s;
                        mSubscription.request(1);
                    }

                    @Override
                    public void onNext(String s) {
                        onFileDownloaded(s);
                    }

                    void onFileDownloaded(String fileName) {
                        mSubscription.request(1);
                    }

                    @Override
                    public void onError(Throwable t) {
                        showToast(t.getMessage(), 1);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        resourceModel.setDownloading(1);
                        resourceModel.setDownload_time(System.currentTimeMillis() + "");
                        resourceModel.setReserve_3(savePath);

                        // The class's own path list is read back from reserve_2, set in
                        // downloadQuestionPackage, to locate the downloaded question files.
                        QuestionPackageJsonPathParentModel bindPackage = parsePackageJson(resourceModel.getReserve_2());
                        List<QuestionPackageJsonPathParentModel> items = parsePackageList(questionPackageModel.getReserve_2());
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(packageJsonPathParentModel);
                        questionPackageModel.setReserve_2(OkHttpTask.getInstance().getmGson().toJson(items));
                        String serializedPackage = serializePackageModel();
                        questionPackageModel.setReserve_1(serializedPackage);
                        DbUtil.getResourceService().saveOrUpdate(questionPackageModel);

                        questionList = new ArrayList<>();
                        // The output file is named by the current time in milliseconds plus
                        // ".json", inside a questiondata folder under the class title.
                        String key = System.currentTimeMillis() + "";
                        String saveFilepathName = FileHelper.getInstance().getKetangDir(FileHelper.DirType.PACKAGE).toString() + "/" + packageResource.getTitle() + "/questiondata/";
                        String mFileName = key + ".json";
                        try {
                            parseQuestionFiles(bindPackage);
                            File mFile = new File(saveFilepathName);
                            // If the folder cannot be created the method returns here, after the
                            // parent record was already updated above but before the class record
                            // is saved or its row redrawn.
                            if (!mFile.exists()) {
                                boolean result = mFile.mkdirs();
                                if (!result) {
                                    return;
                                }
                            }
                            // Each question becomes one object with these thirteen fields, written
                            // in the order shown.
                            JsonWriter writer = new JsonWriter(new FileWriter(new File(saveFilepathName + mFileName)));
                            writer.beginArray();
                            for (int i = 0; i < questionList.size(); i++) {
                                QuestionTypeModel questionTypeModel = questionList.get(i);
                                writer.beginObject();
                                writer.name("sNumber").value(questionTypeModel.getsNumber());
                                writer.name("bNumber").value(questionTypeModel.getbNumber());
                                writer.name("bTitle").value(questionTypeModel.getbTitle());
                                writer.name("optionNum").value(questionTypeModel.getOptionNum());
                                writer.name("uuid").value(questionTypeModel.getUuid());
                                writer.name("type").value(questionTypeModel.getType());
                                writer.name("score").value(questionTypeModel.getScore());
                                writer.name("body").value(questionTypeModel.getBody());
                                writer.name("analysis").value(questionTypeModel.getAnalysis());
                                writer.name("answer").value(questionTypeModel.getAnswer());
                                writer.name("rate").value(questionTypeModel.getRate());
                                writer.name("missingScore").value(questionTypeModel.getMissingScore());
                                writer.name("isCurrent").value(questionTypeModel.isCurrent());
                                writer.endObject();
                            }
                            writer.endArray();
                            writer.flush();
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // local_path is set after the try block, whatever its outcome; the record
                        // is then saved and the row at itemPos redrawn.
                        resourceModel.setLocal_path(saveFilepathName + mFileName);
                        DbUtil.getResourceService().saveOrUpdate(resourceModel);

                        packageAdapter.notifyItemChanged(itemPos);
                    }
                });
    }

    /**
     * Reads each downloaded question file in list order and appends a QuestionTypeModel to
     * questionList, numbering questions from 1. Any exception stops the loop, and the questions
     * parsed before it stay in the list.
     */
    private void parseQuestionFiles(QuestionPackageJsonPathParentModel bindPackage) {
        try {
            if (bindPackage != null && bindPackage.getLists() != null && !bindPackage.getLists().isEmpty()) {
                for (int i = 0, sistrNumber = 1; i < bindPackage.getLists().size(); i++, sistrNumber++) {
                    QuestionTypeModel questionTypeModel = new QuestionTypeModel();
                    QuestionPackageJsonPathModel mPackageModel = bindPackage.getLists().get(i);
                    questionTypeModel.setsNumber(sistrNumber + "");
                    questionTypeModel.setbNumber("0");
                    questionTypeModel.setbTitle("");
                    InputStream mInStream = new FileInputStream(new File(mPackageModel.getKey()));
                    JsonReader reader = new JsonReader(new InputStreamReader(mInStream));
                    QJsonModel mModel = CommUtils.getGson().fromJson(reader, QJsonModel.class);
                    // Answer format by type: type 2 goes through CommonString.convertAnswer, other
                    // answers longer than one character go through CommUtils.formatAnswer, and a
                    // one-character answer is kept as it is.
                    if (mModel.getType() == 2) {
                        questionTypeModel.setAnswer(CommonString.convertAnswer(mModel.getAnswer())+"");
                    } else if(mModel.getAnswer().length()>1){
                        questionTypeModel.setAnswer(CommUtils.formatAnswer(mModel.getAnswer()));
                    } else {
                        questionTypeModel.setAnswer(mModel.getAnswer());
                    }
                    questionTypeModel.setType(mModel.getType());
                    questionTypeModel.setScore("");
                    questionTypeModel.setOptionNum(mModel.getOptions());
                    questionTypeModel.setRate("");
                    questionTypeModel.setUuid(mModel.getUuid());
                    // The body joins parent title, parent title key, title and title key, skipping
                    // empty parts, with <br/> after each of the first three that are present: with
                    // only title "T" and title key "K" it is "T<br/>K".
                    StringBuffer contentTitle = new StringBuffer();
                    if (!TextUtils.isEmpty(mModel.getPid_title())) {
                        contentTitle.append(mModel.getPid_title()).append("<br/>");
                    }

                    if (!TextUtils.isEmpty(mModel.getPid_title_key())) {
                        contentTitle.append(mModel.getPid_title_key()).append("<br/>");
                    }

                    if (!TextUtils.isEmpty(mModel.getTitle())) {
                        contentTitle.append(mModel.getTitle()).append("<br/>");
                    }

                    if (!TextUtils.isEmpty(mModel.getTitle_key())) {
                        contentTitle.append(mModel.getTitle_key());
                    }

                    // The analysis is built the same way from parse and parse_key: parse "P" and
                    // parse_key "Q" give "P<br/>Q".
                    StringBuffer contentAnalysis = new StringBuffer();
                    if (!TextUtils.isEmpty(mModel.getParse())) {
                        contentAnalysis.append(mModel.getParse()).append("<br/>");
                    }

                    if (!TextUtils.isEmpty(mModel.getParse_key())) {
                        contentAnalysis.append(mModel.getParse_key());
                    }
                    questionTypeModel.setBody(contentTitle.toString());
                    questionTypeModel.setMissingScore("");
                    questionTypeModel.setAnalysis(contentAnalysis.toString());
                    questionList.add(questionTypeModel);
                    if (mInStream != null) {
                        mInStream.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }
                }
            } else {
                showToast("数据为空", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson returns null for null or empty input rather than throwing.
     */
    private QuestionPackageJsonPathParentModel parsePackageJson(String answerModel) {
        return CommUtils.getGson().fromJson(answerModel, new TypeToken<QuestionPackageJsonPathParentModel>() {
        }.getType());
    }

    /**
     * Gson returns null for null or empty input, which is why callers test the result for null.
     */
    private List<QuestionPackageJsonPathParentModel> parsePackageList(String source) {
        return CommUtils.getGson().fromJson(source, new TypeToken<List<QuestionPackageJsonPathParentModel>>() {
        }.getType());
    }


    /**
     * Serialises the current packageClassList, not the stored JSON, so reserve_1 follows the list
     * shown on screen.
     */
    private String serializePackageModel() {
        QuestionPackageParentModel packageParentModel = new QuestionPackageParentModel();
        packageParentModel.setList(packageClassList);
        return CommUtils.getGson().toJson(packageParentModel);
    }

    /**
     * Merges the stored class list with the fresh one. An old class found by id in the new list
     * takes the new title and position; if its uuid_hash changed it takes the new hash, count and
     * id and its downloaded entry leaves filelist, otherwise it is flagged downloaded when
     * filelist has it. An old class missing from the new list is kept, flagged deleted, only if
     * downloaded.
     */
    private String[] mergePackageData(QuestionPackageParentModel oldData, QuestionPackageParentModel newData, List<QuestionPackageJsonPathParentModel> filelist, int total) {
        QuestionPackageParentModel returnDto = new QuestionPackageParentModel();
        List<QuestionPackageClassNetModel> outlist = new ArrayList<>();
        List<QuestionPackageClassNetModel> newlist = newData.getList();
        returnDto.setList(outlist);
        String[] retun = null;
        // With no stored list the new data passes through unchanged and the incoming total is
        // kept.
        if (oldData == null) {
            retun = new String[3];
            retun[0] = CommUtils.getGson().toJson(newData);
            retun[1] = CommUtils.getGson().toJson(filelist);
            retun[2] = total + "";
        } else {
            for (int i = 0; i < oldData.getList().size(); i++) {
                QuestionPackageClassNetModel mode = new QuestionPackageClassNetModel();
                mode.setUuid_hash(oldData.getList().get(i).getUuid_hash());
                mode.setId(oldData.getList().get(i).getId());
                mode.setDeleted(false);
                mode.setCount(oldData.getList().get(i).getCount());
                mode.setDownloaded(false);
                mode.setTitle(oldData.getList().get(i).getTitle());
                int index = indexOfPackageClass(oldData.getList().get(i), newData);
                if (index > -1) {
                    mode.setTitle(newData.getList().get(index).getTitle());
                    mode.setPosition(newData.getList().get(index).getPosition());
                    if (!oldData.getList().get(i).getUuid_hash().equals(newData.getList().get(index).getUuid_hash())) {   //hash对比
                        mode.setUuid_hash(newData.getList().get(index).getUuid_hash());
                        mode.setCount(newData.getList().get(index).getCount());
                        mode.setId(newData.getList().get(index).getId());
                        mode.setDeleted(false);
                        removePackageId(oldData.getList().get(i).getId(), filelist);
                    } else {
                        if (hasPackageId(oldData.getList().get(i).getId(), filelist)) {
                            mode.setDownloaded(true);
                        }
                    }
                    outlist.add(mode);
                } else {
                    mode.setDeleted(true);
                    if (hasPackageId(oldData.getList().get(i).getId(), filelist)) {
                        mode.setDownloaded(true);
                        outlist.add(mode);
                    }
                }
            }//循环完成 得出一个新的list列表;

            // The append pass runs only when the merged size differs from the new list's size, and
            // then adds every new id not yet present.
            if (outlist.size() != newlist.size()) {
                for (int i = 0; i < newlist.size(); i++) {
                    if (!hasClassId(newlist.get(i).getId(), outlist)) {
                        QuestionPackageClassNetModel mode = new QuestionPackageClassNetModel();
                        mode.setUuid_hash(newlist.get(i).getUuid_hash());
                        mode.setId(newlist.get(i).getId());
                        mode.setDeleted(false);
                        mode.setCount(newlist.get(i).getCount());
                        mode.setTitle(newlist.get(i).getTitle());
                        mode.setPosition(newlist.get(i).getPosition());
                        outlist.add(mode);
                    }
                }
            }
            // Example: old [1, 2, 3], new [1, 2, 4, 5], filelist [1, 3], unchanged hashes: 1 stays
            // as downloaded, 2 as not downloaded, 3 as deleted but downloaded, then 4 and 5 are
            // appended, and the total sums all five counts.
            int totalCount = 0;
            for (int i = 0; i < outlist.size(); i++) {
                totalCount += outlist.get(i).getCount();
            }
            retun = new String[3];
            retun[0] = CommUtils.getGson().toJson(returnDto);
            retun[1] = CommUtils.getGson().toJson(filelist);
            retun[2] = totalCount + "";
        }

        return retun;
    }

    /**
     * Returns the index of the first new class with the same id, or -1 when none has it.
     */
    private int indexOfPackageClass(QuestionPackageClassNetModel item, QuestionPackageParentModel newModel) {
        int index = -1;
        for (int i = 0; i < newModel.getList().size(); i++) {
            if (newModel.getList().get(i).getId() == item.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * True when any class in the list has findId; null or empty lists give false.
     */
    private boolean hasClassId(int findId, List<QuestionPackageClassNetModel> list) {
        boolean has = false;
        if (list == null || list.size() == 0) {
            return has;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == findId) {
                return true;
            }
        }
        return has;
    }

    /**
     * True when any downloaded entry has findId; null or empty lists give false.
     */
    private boolean hasPackageId(int findId, List<QuestionPackageJsonPathParentModel> list) {
        boolean has = false;
        if (list == null || list.size() == 0) {
            return has;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == findId) {
                return true;
            }
        }
        return has;
    }

    /**
     * Removes only the first entry with findId, changing the caller's list in place.
     */
    private void removePackageId(int findId, List<QuestionPackageJsonPathParentModel> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == findId) {
                list.remove(i);
                return;
            }
        }
        return;
    }

    /**
     * Sums the class counts for the header row, returning "0" for an empty list.
     */
    private String totalQuestionCount() {
        int total = 0;
        if (packageClassList.size() == 0) {
            return "0";
        }
        for (int i = 0; i < packageClassList.size(); i++) {
            total += packageClassList.get(i).getCount();
        }
        return String.valueOf(total);
    }

    /**
     * Failure callback from the download manager; url is the key this fragment passed as the
     * manager's second download argument. It returns while the resource list is empty; otherwise
     * onDownloadFailed resets the matching row.
     */
    @Override
    public void onFailure(String url, String filePath, String msg) {
        Logger.log("down load fail url:" + url + " :" + msg);
        if ((resourceList.size() == 0 || resourceList == null) && questionPackageModel == null) {
            return;
        }
        if (resourceList.size() == 0 || resourceList == null) {
            return;
        }
        onDownloadFailed(url);
    }

    /**
     * Progress callback with the same key and the same empty-list check as onFailure.
     */
    @Override
    public void onProgress(String url, int progress) {
        if ((resourceList.size() == 0 || resourceList == null) && questionPackageModel == null) {
            return;
        }
        if (resourceList.size() == 0 || resourceList == null) {
            return;
        }
        onDownloadProgress(url, progress);
    }

    /**
     * Records the latest percentage for the key and asks for a throttled redraw, so at most one
     * progress redraw happens per second.
     */
    private void onDownloadProgress(String url, int progress) {
        Logger.log("resource download=  " + url + ":" + progress);
        downloadProgress.put(url, progress);
        notifyAdapterItem(url, false);
    }

    /**
     * Splits the reported path into folder plus slash and file name: "/r/u1/a.pdf" gives "/r/u1/"
     * and "a.pdf". Unlike the other two callbacks it goes on when only a package record exists;
     * onDownloadSuccess then finds no matching row.
     */
    @Override
    public void onComplete(String url, String filePath) {
        Logger.log("down load success url:" + url);
        if ((resourceList.size() == 0 || resourceList == null) && questionPackageModel == null) {
            return;
        }
        onDownloadSuccess(url, new File(filePath).getParent() + "/", new File(filePath).getName());
    }

    /**
     * Resets only the first row with the key: its progress entry is removed, download time,
     * reserve_1 and local path are blanked, the record is saved and the row redrawn at once.
     */
    private void onDownloadFailed(String url) {
        for (ResourceModel item : resourceList) {
            if (!url.equals(buildKeyWithCourse(item.getUuid()))) {
                continue;
            }
            showToast("课件下载失败,请重试", 1);
            downloadProgress.remove(url);
            item.setDownload_time("");
            item.setReserve_1("");
            item.setLocal_path("");
            DbUtil.getResourceService().saveOrUpdate(item);
            notifyAdapterItem(url, true);
            break;
        }
    }

    /**
     * The first matching row gets the download time, local path (folder plus name) and folder in
     * reserve_1; every row with the same uuid gets the same path and folder. The progress entry is
     * dropped, the file is sent to the media scanner, the record saved and the row redrawn.
     */
    private void onDownloadSuccess(String url, String filePath, String fullPath) {
        for (ResourceModel item : resourceList) {
            if (url.equals(buildKeyWithCourse(item.getUuid()))) {
                item.setDownload_time(System.currentTimeMillis() + "");
                item.setLocal_path(filePath + fullPath);
                item.setReserve_1(filePath);
                for (int j = 0; j < resourceList.size(); j++) {
                    if (resourceList.get(j).getUuid().equals(item.getUuid())) {
                        resourceList.get(j).setLocal_path(item.getLocal_path());
                        resourceList.get(j).setReserve_1(item.getReserve_1());
                    }
                }

                downloadProgress.remove(url);
                scanMediaFile(filePath + fullPath);
                DbUtil.getResourceService().saveOrUpdate(item);
                notifyAdapterItem(url, true);
                break;
            }
        }
    }

    /**
     * Unregisters from the download manager before the base class tears down, so no callback
     * reaches this fragment after destruction.
     */
    @Override
    public void onDestroy() {
        DownloadManagerFactory.getInstance(null).removeListener(this);
        super.onDestroy();
    }

    /**
     * flag 0 picks the centred toast layout and any other value the warning layout; every call in
     * this class passes 1.
     */
    private void showToast(String msg, int flag) {
        if (flag == 0) {
            new ToastUtil(getActivity(), R.layout.comm_toast_center, msg).show();
        } else {
            new ToastUtil(getActivity(), R.layout.comm_waring_center, msg).show();
        }
    }

    /**
     * Types 1 to 5 use the title plus the URL's extension from its last dot: title "Lesson" and
     * ".../f.pptx" give "Lesson.pptx". Types 6 to 8 use the URL's last segment. Any other type
     * leaves downloadFileName unchanged from the previous download.
     */
    private void computeFileName(int openType, String title, String fileUrl) {
        switch (openType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                downloadFileName = title + fileUrl.substring(fileUrl.lastIndexOf("."), fileUrl.length());
                break;
            case 6:
            case 7:
            case 8:
                downloadFileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
                break;
        }
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the file's URI so the system media scanner picks up
     * the new file.
     */
    private void scanMediaFile(String path) {
        File mFile = new File(path);
        Uri mUri = Uri.fromFile(mFile);
        Intent mBroadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
        getActivity().sendBroadcast(mBroadcastIntent);
    }

    /**
     * Only swaps which list and which tab row are visible; both lists are loaded on each node
     * click whichever one is showing.
     */
    @Override
    public void onSegmentControlClick(int index) {
        switch (index) {
            case 0:
                xitiRecycler.setVisibility(View.GONE);
                kejianRecycler.setVisibility(View.VISIBLE);
                rlTab.setVisibility(View.VISIBLE);
                rlTabXiti.setVisibility(View.GONE);
                break;
            case 1:
                xitiRecycler.setVisibility(View.VISIBLE);
                kejianRecycler.setVisibility(View.GONE);
                rlTab.setVisibility(View.GONE);
                rlTabXiti.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The three resource tabs map to types 0, 1 and 2 and the two package tabs to 1 and 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_all) {
            switchResourceTab(0);
        } else if (id == R.id.tv_wd) {
            switchResourceTab(1);
        } else if (id == R.id.tv_xb) {
            switchResourceTab(2);
        } else if (id == R.id.tv_wd_xiti) {
            switchQuestionTab(1);
        } else if (id == R.id.tv_xb_xiti) {
            switchQuestionTab(2);
        }
    }

    /**
     * Restyles the three resource tabs, then reloads only the resource list for the current node
     * with the new position. Progress entries are cleared too, so a download still running shows
     * no progress until its next callback adds the key again.
     */
    private void switchResourceTab(int type) {
        resourceTabType = type;
        switch (type) {
            case 0:
                tabAll.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                tabAll.setBackground(createSelectedBackground());
                tabWd.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabWd.setBackground(createNormalBackground());
                tabXb.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabXb.setBackground(createNormalBackground());
                break;
            case 1:
                tabWd.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                tabWd.setBackground(createSelectedBackground());
                tabAll.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabAll.setBackground(createNormalBackground());
                tabXb.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabXb.setBackground(createNormalBackground());
                break;
            case 2:
                tabXb.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                tabXb.setBackground(createSelectedBackground());
                tabWd.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabWd.setBackground(createNormalBackground());
                tabAll.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabAll.setBackground(createNormalBackground());
                break;
        }
        downloadProgress.clear();
        resourceList.clear();
        kejianRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        loadResourceList();
    }

    /**
     * Restyles the two package tabs and reloads only the package list for the current node; the
     * resource progress map is cleared here as well.
     */
    private void switchQuestionTab(int type) {
        questionTabType = type;
        switch (type) {
            case 1:
                tabWdXiti.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                tabWdXiti.setBackground(createSelectedBackground());
                tabXbXiti.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabXbXiti.setBackground(createNormalBackground());
                break;
            case 2:
                tabXbXiti.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                tabXbXiti.setBackground(createSelectedBackground());
                tabWdXiti.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                tabWdXiti.setBackground(createNormalBackground());
                break;
        }
        downloadProgress.clear();
        packageClassList.clear();
        packageResources.clear();
        xitiRecycler.setViewState(MultiRecyclerView.ViewState.LOADING);
        loadQuestionPackages();
    }

    /**
     * 16 dp corners, _ffffff fill and a 1 dp _62B4FB stroke mark the selected tab.
     */
    private Drawable createSelectedBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 16))
                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1))
                .build();
    }

    /**
     * Same shape as the selected background but with the _e5e5e5 stroke.
     */
    private Drawable createNormalBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 16))
                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1))
                .build();
    }

    /**
     * Adds spacing in raw pixels below every item and above the first one only, so a value of 10
     * gives 10 px between rows and 10 px at the top of the list.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            if (parent.getChildPosition(view) == 0)
                outRect.top = spacing;
        }
    }
}
