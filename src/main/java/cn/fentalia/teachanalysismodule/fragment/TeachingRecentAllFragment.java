/*
 * Lists a teacher's locally downloaded resources for the chosen course under day headers, newest
 * day first, and lets the user open, present, delete or share each file. loadRecentFiles reads ten
 * rows per page off the main thread into resourceList and the day list dateList. bindGroupedData
 * maps each day to its rows in groupedModels, and refreshAdapter draws an outer list of days, each
 * holding an inner list of files. Delete and refresh events reload from page zero, and upload
 * progress events redraw the lists. Socket replies decide whether a file is uploaded before the PC
 * opens it. initViews must run first, since it reads the tab and course the queries use.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingDTQMainActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingMainContentActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingStuShareActivity;
import cn.fentalia.teachanalysismodule.service.UploadFileService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CallOtherOpeanFile;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileController;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.UploadTaskModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the download link. onMessage overrides an inherited
 * hook that gets socket messages once initViews adds this fragment as an OkSocketHelper receiver.
 */
public class TeachingRecentAllFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MaterialRefreshLayout refreshLayout;
    private List<ResourceModel> resourceList = new ArrayList<>(); //从数据库返回的list
    private TextView tvName;
    private TextView tvDownload;
    private LinearLayout llDownload;
    private Space spaceView;
    /**
     * Label of the group header bound most recently: 今天, 昨天, MM-dd for the current year, or the
     * full yyyy-MM-dd. Item rows read this shared field when they build their time text.
     */
    private String dateLabel = "";
    private View emptyView;

    private int pageSize = 3;
    /**
     * Zero-based page last requested. Load-more increments it, and pull-to-refresh or delete
     * events reset it to 0.
     */
    private int currentPage = 0;
    private int courseId;
    private int tabIndex;
    private boolean itemDecorationEnabled = true;
    /**
     * Local path of the last type 8 file whose name was sent to the PC. onMessage compares the
     * PC's reply against the file name taken from this path.
     */
    private String pendingPath;
    /**
     * Page count from the last recount, the ceiling of matching rows divided by ten. Load-more
     * stops asking once currentPage reaches totalPages - 1.
     */
    private int totalPages = 1;
    /**
     * When true, the next load also counts every matching row to recompute totalPages and then
     * clears the flag. Refresh and delete events set it again.
     */
    private boolean needRecount = true;
    private boolean refreshing = false;
    /**
     * Set while a load-more request is pending and cleared by the refresh layout's onfinish.
     * Upload events skip redrawing the list while it is true.
     */
    private boolean loadingMore = false;
    /**
     * Passed to the drawing screen as is_can_tuya. It is false when the image's net_url ends in
     * .gif, otherwise true.
     */
    private boolean canDraw = true;
    /**
     * True while the list is not idle. Upload events skip redrawing during that time, and the idle
     * callback catches up.
     */
    private boolean isScrolling = false;
    /**
     * The class-share dialog now showing on device type 1. Kept so a shareToStudents event can
     * close it.
     */
    private AlertDialog shareDialog = null;
    private BaseAdapter groupAdapter;
    private BaseAdapter itemAdapter;
    /**
     * Distinct yyyy-MM-dd days, newest first. The outer adapter's positions index this list, and
     * each entry is also a key of groupedModels.
     */
    private List<String> dateList;
    /**
     * Maps each day string to the files downloaded that day. Inner adapters look a row up with
     * groupedModels.get(dateList.get(position)).get(index).
     */
    private Map<String, List<ResourceModel>> groupedModels;
    /**
     * The Result flag from the last matching "09" socket reply. False leads to an upload before
     * the PC is told to open the file.
     */
    private boolean uploadSuccess = false;
    /**
     * Model of the share dialog opened last. A shareToStudents event uploads it to the chosen
     * students and then clears it.
     */
    private ResourceModel shareModel;

    /**
     * index chooses the query in loadRecentFiles. 1 covers modules 1 and 14 together, 2 covers
     * module 1 only, and 3 covers module 14 only. Any other value adds no rows.
     */
    public static TeachingRecentAllFragment newInstance(int index, boolean isAddItemDecoration) {
        TeachingRecentAllFragment fragment = new TeachingRecentAllFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putBoolean("isAddItemDecoration", isAddItemDecoration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_teaching_recent_all;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Binds the views by id from the fragment layout. initViews and the loaders use these
        // views, so this runs before initViews.
        recyclerView = findView(view, R.id.teach_recent_file);
        refreshLayout = findView(view, R.id.refresh);
        tvName = findView(view, R.id.tv_name);
        tvDownload = findView(view, R.id.tv_download);
        llDownload = findView(view, R.id.ll_download);
        spaceView = findView(view, R.id.space);
        emptyView = findView(view, R.id.lay);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initViews() {
        // Paired with the unregister calls in onDestroy. Between them, both the EventBus and
        // socket receivers stay active for the fragment's whole life.
        EventBus.getDefault().register(this);
        refreshLayout.setLoadMore(true);
        OkSocketHelper.getInstance().addReceiver(this);
        // The arguments come from newInstance. A fragment built any other way has null arguments,
        // and this line throws.
        tabIndex = getArguments().getInt("index");
        itemDecorationEnabled = getArguments().getBoolean("isAddItemDecoration");
        // Tab 1 mixes both modules and shows only a spacer. The other tabs show the download link
        // that opens the resource screen.
        if (tabIndex == 1) {
            spaceView.setVisibility(View.VISIBLE);
            llDownload.setVisibility(View.GONE);
        } else {
            spaceView.setVisibility(View.GONE);
            llDownload.setVisibility(View.VISIBLE);
        }
        // The course id is compared as a string in every query below, so only rows of the
        // currently chosen course appear.
        courseId = UserInfoUtils.getInstance().getChoiceCourse(getActivity()).getCourse_id();
        Logger.log("courseID:" + courseId);
        // The first load asks for page 0. needRecount starts true, so this call also computes
        // totalPages.
        loadRecentFiles(tabIndex, 0);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                Logger.log("onRefresh");
                // loadRecentFiles appends to resourceList, so clearing it first keeps page 0 from
                // landing on top of the old rows. Resetting currentPage after the call is
                // harmless, because the query already took 0 as its argument.
                resourceList.clear();
                itemDecorationEnabled = false;
                needRecount = true;
                loadRecentFiles(tabIndex, 0);
                currentPage = 0;
            }
            @Override
            public void onfinish() {
                refreshing = false;
                loadingMore = false;
                Logger.log("onfinish");
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: 25 matching rows give totalPages 3, so pages 0, 1 and 2 load. With
                // currentPage at 2, another pull shows the no-more toast instead.
                if (currentPage < totalPages - 1) {
                    loadingMore = true;
                    currentPage++;
                    itemDecorationEnabled = false;
                    loadRecentFiles(tabIndex, currentPage);
                } else {
                    // Clamps the page at the last one. With zero matching rows, totalPages is 0
                    // and this sets -1. The spinners close 500 ms later, so the pull animation is
                    // briefly visible.
                    currentPage = totalPages - 1;
                    showToast("没有更多了");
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
        tvDownload.setOnClickListener(this);
    }

    //按下载时间分页查询本地已下载的资源，每页10条
    private void loadRecentFiles(final int type, final int page) {
        // The query runs inside Observable.create, so it executes on the IO scheduler chosen
        // below. The whole accumulated resourceList is emitted, not just the new page, so each
        // load rebuilds every day group from all pages fetched so far.
        Observable.create(new ObservableOnSubscribe<List<ResourceModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ResourceModel>> emitter) {
                try {
                    // Type 1 matches the course, module 1 or 14, and non-empty download time and
                    // local path, sorted newest download first. offset page*10 with limit 10 picks
                    // one page; page 2 returns rows 20 to 29.
                    if (type == 1) {
                        List<ResourceModel> list = DbUtil.getResourceService().queryBuilder()
                                .where(ResourceModelDao.Properties.Course_id.eq("" + courseId), new WhereCondition[0])
                                .whereOr(ResourceModelDao.Properties.Module_id.eq("1"), ResourceModelDao.Properties.Module_id.eq("14"), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                                .orderDesc(new Property[]{ResourceModelDao.Properties.Download_time}).offset(page * 10).limit(10).build().list();
                        resourceList.addAll(list);
                        // Drops repeated uuids, scanning from the end. An element is removed when
                        // any other index holds the same uuid, so the earliest copy survives.
                        // Example: uuids [A, B, A] lose index 2 and become [A, B].
                        for (int i = resourceList.size() - 1; i >= 0; i--) {
                            for (int j = resourceList.size() - 1; j >= 0; j--) {
                                if (i != j && resourceList.get(i).getUuid().equals(resourceList.get(j).getUuid())) {
                                    resourceList.remove(i);
                                    break;
                                }
                            }
                        }
                        if (needRecount) {
                            // Repeats the same filters without offset or limit and keeps only the
                            // size. Example: 25 rows give 25 % 10 = 5, so totalPages is 25 / 10 +
                            // 1 = 3; 20 rows give exactly 2; 0 rows give 0.
                            int size = DbUtil.getResourceService().queryBuilder()
                                    .where(ResourceModelDao.Properties.Course_id.eq("" + courseId), new WhereCondition[0])
                                    .whereOr(ResourceModelDao.Properties.Module_id.eq("1"), ResourceModelDao.Properties.Module_id.eq("14"), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                                    .orderDesc(new Property[]{ResourceModelDao.Properties.Download_time}).build().list().size();
                            totalPages = size % 10 == 0 ? size / 10 : size / 10 + 1;
                            needRecount = false;
                        }
                    } else if (type == 2) {
                        // Type 2 is the same query limited to module 1, with the same uuid
                        // de-duplication and recount.
                        List<ResourceModel> list = DbUtil.getResourceService().queryBuilder()
                                .where(ResourceModelDao.Properties.Course_id.eq("" + courseId), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Module_id.eq("1"), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                                .orderDesc(new Property[]{ResourceModelDao.Properties.Download_time}).offset(page * 10).limit(10).build().list();
                        resourceList.addAll(list);
                        for (int i = resourceList.size() - 1; i >= 0; i--) {
                            for (int j = resourceList.size() - 1; j >= 0; j--) {
                                if (i != j && resourceList.get(i).getUuid().equals(resourceList.get(j).getUuid())) {
                                    resourceList.remove(i);
                                    break;
                                }
                            }
                        }
                        if (needRecount) {
                            int size = DbUtil.getResourceService().queryBuilder()
                                    .where(ResourceModelDao.Properties.Course_id.eq("" + courseId), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Module_id.eq("1"), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                                    .orderDesc(new Property[]{ResourceModelDao.Properties.Download_time}).build().list().size();
                            totalPages = size % 10 == 0 ? size / 10 : size / 10 + 1;
                            needRecount = false;
                        }
                    } else if (type == 3) {
                        // Type 3 is limited to module 14. This branch appends the page without the
                        // uuid de-duplication the other two branches apply.
                        List<ResourceModel> list = DbUtil.getResourceService().queryBuilder()
                                .where(ResourceModelDao.Properties.Course_id.eq("" + courseId), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Module_id.eq("14"), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0])
                                .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                                .orderDesc(new Property[]{ResourceModelDao.Properties.Download_time}).offset(page * 10).limit(10).build().list();
                        resourceList.addAll(list);
                        if (needRecount) {
                            int size = DbUtil.getResourceService().queryBuilder()
                                    .where(ResourceModelDao.Properties.Course_id.eq("" + courseId), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Module_id.eq("14"), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0])
                                    .where(ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0])
                                    .orderDesc(new Property[]{ResourceModelDao.Properties.Download_time}).build().list().size();
                            totalPages = size % 10 == 0 ? size / 10 : size / 10 + 1;
                            needRecount = false;
                        }
                    }
                    if (resourceList == null) {
                        resourceList = new ArrayList<>();
                    }
                    Logger.log("dbModels:" + resourceList.size());
                    // Emits the field itself, so the map step and the subscriber see the list that
                    // later pages keep appending to.
                    emitter.onNext(resourceList);
                    emitter.onComplete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // Any query failure becomes one fixed message. The subscriber's onError logs
                    // it and stops both spinners.
                    emitter.onError(new Exception("文件列表发生异常"));
                }
            }
        }).map(new Function<List<ResourceModel>, List<ResourceModel>>() {
            @Override
            public List<ResourceModel> apply(List<ResourceModel> list) {
                dateList = new ArrayList<>();
                List<ResourceModel> filtered = new ArrayList<>();
                if (list.size() >= 0) {
                    try {
                        ArrayList<Long> times = new ArrayList<>();
                        for (ResourceModel model : list) {
                            // Rows with a null or empty download time are left out, both of the
                            // returned list and of the day list.
                            if (model.getDownload_time() != null && !model.getDownload_time().isEmpty()
                                    && !model.getDownload_time().equals("")) {
                                filtered.add(model);
                                times.add(Long.parseLong(model.getDownload_time()));
                            }
                        }
                        // FileComparator sorts in descending order, so the days come out newest
                        // first.
                        Collections.sort(times, new FileComparator());
                        for (Long time : times) {
                            // formatDate already returns ten characters (yyyy-MM-dd), so the
                            // substring keeps the whole day string.
                            dateList.add(formatDate(time).substring(0, 10));
                        }
                        // Collapses repeated days in place, keeping first occurrences. Example:
                        // three files downloaded on two days give two entries, the later day
                        // first.
                        removeDuplicateDates(dateList);
                    } catch (Exception e) {
                        // A download time that is not numeric ends processing in the first loop.
                        // dateList stays empty because it is filled only after every time parses,
                        // so no day group is drawn.
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    filtered = null;
                }
                return filtered;
            }
        }).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ResourceModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<ResourceModel> list) {
                try {
                    // Stops both spinners before binding. An exception from bindGroupedData is
                    // sent to onError, which logs it and stops them again.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                    bindGroupedData(list);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onComplete() {
                // The empty view depends on resourceList, the accumulated database rows, rather
                // than on the filtered list that was bound.
                if (resourceList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Works in place and returns the same list object. The LinkedHashSet keeps first-seen order
     * while dropping repeats.
     */
    public List<String> removeDuplicateDates(List<String> mDateList) {
        Set<String> set = new LinkedHashSet<>();
        set.addAll(mDateList);
        mDateList.clear();
        mDateList.addAll(set);
        return mDateList;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindGroupedData(List<ResourceModel> models) {
        // A fresh map on each load, so days that no longer have files drop out of the lookup.
        groupedModels = new HashMap<>();

        // For each day, scans every model, keeping rows with a non-empty local path whose
        // formatted download day matches. Row order inside a day follows the emitted list, which
        // each database page sorts newest first.
        for (int i = 0; i < dateList.size(); i++) {
            List<ResourceModel> mList = new ArrayList<>();
            for (int j = 0; j < models.size(); j++) {
                if (models.get(j).getLocal_path()!=null && !models.get(j).getLocal_path().isEmpty()) {
                    String date = formatDate(Long.parseLong(models.get(j).getDownload_time())).substring(0, 10);
                    if (date.equals(dateList.get(i))) {
                        mList.add(models.get(j));
                    }
                }
            }
            // Days with no matching rows still get an empty list. That way the inner adapter's
            // getItemCount returns 0 for them rather than reading a missing key.
            groupedModels.put(dateList.get(i), mList);
        }
        refreshAdapter();
    }

    /**
     * Formats in the device's default time zone and keeps the first ten characters, "yyyy-MM-dd".
     * A new formatter is created per call, so calls from the IO thread and the main thread share
     * no formatter state.
     */
    public String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time)).substring(0, 10);
    }

    /**
     * Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm", the clock time shown on each row.
     */
    public String formatTime(Long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time)).substring(11, 16);
    }

    /**
     * Adds x days through Calendar, which is lenient by default, so overflow rolls into the next
     * or previous month. For example, x = -1 on the first of a month gives the last day of the
     * month before. The header logic calls it with -1 for 昨天.
     */
    public String getDateByOffset(int x) {
        String result = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.DATE, calendar.get(calendar.DATE) + x);
        date = null;
        try {
            date = sdf.parse(sdf.format(calendar.getTime()));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        result = sdf.format(date);
        return result;
    }

    /**
     * "EEEE" gives the full weekday name in the device's default locale. It is shown after the day
     * label in each header.
     */
    public String formatWeekday(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(new Date(time));
    }

    /**
     * Returns -1 when the string does not parse as yyyy-MM-dd. formatWeekday then shows the
     * weekday of the instant just before the epoch.
     */
    public Long parseDateToMillis(String time) {
        long timestamp = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            timestamp = sdf.parse(time).getTime();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return timestamp;
    }

    /**
     * Uses binary units and adds 0.0005 before %.2f rounding. For example, 1536 bytes become
     * 1.5005 and then "1.50KB", and 5,242,880 bytes become "5.00MB". A negative size returns the
     * literal message text instead of a size.
     */
    private static String formatFileSize(long size) {
        return size < 0 ? "shouldn't be less than zero!"
                : size < 1024L ? String.format("%.2fB", size + 0.0005)
                : size < 1048576L ? String.format("%.2fKB", size / 1024.0 + 0.0005)
                : size < 1073741824L ? String.format("%.2fMB", size / 1.048576E06 + 0.0005)
                : String.format("%.2fGB", size / 1.073741824E09 + 0.0005);
    }

    private static class MemoryConstants {
        @Retention(RetentionPolicy.SOURCE)
        public @interface Unit {
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs 1 and 2 pass dialog type 1, and tab 3 passes 14, which are the module ids the tabs
        // query. Any other tab keeps 1. fragment_type is always 15.
        if (v.getId() == R.id.tv_download) {
            int dialogType = 1;
            if (tabIndex == 1) {
                dialogType = 1;
            } else if (tabIndex == 2) {
                dialogType = 1;
            } else if (tabIndex == 3) {
                dialogType = 14;
            }
            ARouter.getInstance().build("/main/BeiKeResourcesActivity").withInt("fragment_type", 15).withInt("dialog_type", dialogType).navigation();
        }
    }

    private void refreshAdapter() {
        // The outer adapter is built once. Later calls only notify it, and the anonymous adapters
        // read the current dateList and groupedModels fields, so reassigning those fields on
        // reload is picked up.
        if (groupAdapter == null) {
            groupAdapter = new BaseAdapter() {

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_file_search;
                }

                @Override
                public int getItemCount() {
                    // One header row per distinct day. An empty dateList gives no rows.
                    return dateList.size()<=0?0:dateList.size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    // Each header row holds its own nested RecyclerView, which lists that day's
                    // files.
                    RecyclerView recyclerView = holder.getView(R.id.file_download_time);
                    String weekday = formatWeekday(parseDateToMillis(dateList.get(position)));
                    // Label choice: a day equal to today gives 今天, a day equal to
                    // getDateByOffset(-1) gives 昨天, a day in the current year shows only its MM-dd
                    // part (characters 5 to 10), and older days show the full yyyy-MM-dd.
                    if (dateList.get(position).substring(0, 10).equals(formatDate(System.currentTimeMillis()).substring(0, 10))) {
                        dateLabel = "今天";
                    } else if (dateList.get(position).substring(0, 10).equals(getDateByOffset(-1).substring(0, 10))) {
                        dateLabel = "昨天";
                    } else if (dateList.get(position).substring(0, 4).equals(formatDate(System.currentTimeMillis()).substring(0, 4))) {
                        dateLabel = dateList.get(position).substring(5, 10);
                    } else {
                        dateLabel = dateList.get(position);
                    }
                    TextView tvTitle = holder.getView(R.id.teach_file_serach_title);
                    tvTitle.setText(dateLabel + "  " + weekday);

                    // A new inner adapter is created every time a header is bound, capturing that
                    // header's position. All of its callbacks read
                    // groupedModels.get(dateList.get(position)), so the rows follow whichever day
                    // sits at that position now.
                    itemAdapter = new BaseAdapter() {
                        @Override
                        public int getItemType(int position) {
                            return R.layout.teach_file_item;
                        }

                        @Override
                        public void onItemLongClick(View view, int index) {
                            // Long press opens a delete confirmation built from the share-dialog
                            // layout, with the image and title hidden and the OK text turned into
                            // a red delete button.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View dialogShow = LayoutInflater.from(getActivity()).inflate(R.layout.teach_dialog_share, null);
                            AlertDialog confirmDialog;
                            TextView tvCancle = dialogShow.findViewById(R.id.tv_cancle);
                            TextView tvOk = dialogShow.findViewById(R.id.tv_ok);
                            TextView tvTitle = dialogShow.findViewById(R.id.tv_title);
                            TextView tvContent = dialogShow.findViewById(R.id.tv_content);
                            ImageView ivShare = dialogShow.findViewById(R.id.image_share);
                            tvContent.setText("确认要删除该文件吗？");
                            tvContent.setTextSize(16);
                            tvCancle.setTextSize(16);
                            tvOk.setTextSize(16);
                            tvOk.setTextColor(Color.parseColor("#f8645c"));
                            tvOk.setText("确认删除");
                            ivShare.setVisibility(View.GONE);
                            tvTitle.setVisibility(View.GONE);
                            confirmDialog = builder.create();
                            confirmDialog.show();
                            confirmDialog.getWindow().setContentView(dialogShow);
                            confirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            // Sizing happens after show(), once the dialog window exists. On a
                            // 1920 by 1080 screen the window becomes 576 wide and 216 high, which
                            // is 30% of the width and 20% of the height.
                            Display d = getActivity().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                            android.view.WindowManager.LayoutParams p = confirmDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                            p.height = (int) (d.getHeight() * 0.2);   //高度设置为屏幕的0.2
                            p.width = (int) (d.getWidth() * 0.3);    //宽度设置为屏幕的0.3
                            confirmDialog.getWindow().setAttributes(p);     //设置生效
                            tvCancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });
                            tvOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //删除resoucre
                                    CommUtils.deleteResource(getActivity(), groupedModels.get(dateList.get(position)).get(index)).subscribe(new SingleObserver<Object>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(Object s) {
                                            handleDeleted((String) s);
                                        }

                                        public void handleDeleted(String s) {
                                            showToast("删除成功");
                                            // Picks the event by source. Module 1 with file type 9
                                            // posts deleteExercise, other module 1 files post
                                            // deleteCourseware, and module 14 posts
                                            // deleteQuestion. receiverEventBus in this fragment
                                            // also gets these codes and reloads from page 0.
                                            if (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id()) == 1) {
                                                if (groupedModels.get(dateList.get(position)).get(index).getFile_type().equals("9")) {
                                                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().deleteExercise));
                                                } else {
                                                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().deleteCourseware));
                                                }
                                            } else if (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id()) == 14) {
                                                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().deleteQuestion));
                                            }
                                            // Removes every task in the shared MoreTaskUtils list
                                            // with the deleted file's uuid. The i-- re-checks the
                                            // slot the next task shifted into, so adjacent matches
                                            // are all removed.
                                            for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
                                                if (MoreTaskUtils.getInstance().getTasks().get(i).getUuid().equals(groupedModels.get(dateList.get(position)).get(index).getUuid())) {
                                                    MoreTaskUtils.getInstance().getTasks().remove(i);
                                                    i--;
                                                }
                                            }
                                            confirmDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            confirmDialog.dismiss();
                                            showToast("删除失败");
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    });

                                }
                            });
                        }

                        @Override
                        public void convert(BaseViewHolder holder, int index) {
                            SimpleDraweeView fileTypeImg = holder.getView(R.id.file_type_img);
                            // Types 5 and 6 show a thumbnail loaded from the local file. Every
                            // other type shows a fixed icon from getFileIconRes.
                            switch (groupedModels.get(dateList.get(position)).get(index).getFile_type()) {
                                case "6":
                                case "5":
                                    CommUtils.loadImage(fileTypeImg, groupedModels.get(dateList.get(position)).get(index).getLocal_path());
                                    break;
                                default:
                                    fileTypeImg.setImageResource(getFileIconRes(groupedModels.get(dateList.get(position)).get(index).getFile_type()));
                                    break;
                            }
                            TextView tvFileName = holder.getView(R.id.file_name);
                            tvFileName.setText(groupedModels.get(dateList.get(position)).get(index).getTitle());
                            TextView tvTime = holder.getView(R.id.file_time);
                            // Combines the shared dateLabel with the row's HH:mm download time.
                            tvTime.setText(dateLabel + " " + formatTime(Long.parseLong(groupedModels.get(dateList.get(position)).get(index).getDownload_time())));

                            TextView tvExamType = holder.getView(R.id.exam_type);
                            TextView tvFrontExamType = holder.getView(R.id.front_exam_type);
                            // Rows from the query always have a local path, so this branch sets
                            // the source and library tags. Both tags start visible and are hidden
                            // again case by case.
                            if (groupedModels.get(dateList.get(position)).get(index).getLocal_path() != null) {
                                tvExamType.setVisibility(View.VISIBLE);
                                tvFrontExamType.setVisibility(View.VISIBLE);
                                // Module 1 never shows the library tag. Its source tag comes from
                                // reserve_5: "1" shows 我的, "2" shows 校本, and anything else hides
                                // the tag.
                                if (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id()) == 1) {
                                    tvExamType.setVisibility(View.INVISIBLE);
                                    if (!TextUtils.isEmpty(groupedModels.get(dateList.get(position)).get(index).getReserve_5())) {
                                        switch (groupedModels.get(dateList.get(position)).get(index).getReserve_5()) {
                                            case "1":
                                                tvFrontExamType.setText("我的");
                                                break;
                                            case "2":
                                                tvFrontExamType.setText("校本");
                                                break;
                                            default:
                                                tvFrontExamType.setVisibility(View.INVISIBLE);
                                                break;
                                        }
                                    } else {
                                        tvFrontExamType.setVisibility(View.INVISIBLE);
                                    }
                                } else if (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id()) == 14) {
                                    // Module 14 takes its source tag from reserve_1: "3" shows 我的,
                                    // "2" shows 校本, and "1" shows 云端. Any other non-empty value
                                    // leaves the text as the reused view already had it.
                                    if (!TextUtils.isEmpty(groupedModels.get(dateList.get(position)).get(index).getReserve_1())) {
                                        switch (groupedModels.get(dateList.get(position)).get(index).getReserve_1()) {
                                            case "3":
                                                tvFrontExamType.setText("我的");
                                                break;
                                            case "2":
                                                tvFrontExamType.setText("校本");
                                                break;
                                            case "1":
                                                tvFrontExamType.setText("云端");
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        tvFrontExamType.setText("");
                                        tvFrontExamType.setVisibility(View.INVISIBLE);
                                    }
                                    // exam_type 1 shows 考试卷库. exam_type 4 shows 课堂专题 unless
                                    // reserve_5 is "2". Other types show 专题题库 or 考试卷库 from
                                    // reserve_5 "0" or "1". A reserve_5 of "2" leaves the text
                                    // unchanged.
                                    if (groupedModels.get(dateList.get(position)).get(index).getExam_type() != null) {
                                        if (groupedModels.get(dateList.get(position)).get(index).getExam_type() == 1) {
                                            tvExamType.setText("考试卷库");
                                        } else if (groupedModels.get(dateList.get(position)).get(index).getExam_type() == 4) {
                                            if (TextUtils.isEmpty(groupedModels.get(dateList.get(position)).get(index).getReserve_5())) {
                                                tvExamType.setText("课堂专题");
                                            } else {
                                                switch (groupedModels.get(dateList.get(position)).get(index).getReserve_5()) {
                                                    case "0":
                                                    case "1":
                                                        tvExamType.setText("课堂专题");
                                                        break;
                                                    case "2":
                                                        break;
                                                }
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(groupedModels.get(dateList.get(position)).get(index).getReserve_5())) {
                                                tvExamType.setText("专题题库");
                                            } else {
                                                switch (groupedModels.get(dateList.get(position)).get(index).getReserve_5()) {
                                                    case "0":
                                                        tvExamType.setText("专题题库");
                                                        break;
                                                    case "1":
                                                        tvExamType.setText("考试卷库");
                                                        break;
                                                    case "2":
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        // A module 14 row without an exam type hides both tags.
                                        tvExamType.setVisibility(View.INVISIBLE);
                                        tvFrontExamType.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                tvExamType.setVisibility(View.INVISIBLE);
                                tvFrontExamType.setVisibility(View.INVISIBLE);
                            }
                            //备课中心
                            TextView tvFileType = holder.getView(R.id.file_type);
                            // Only tab 1 mixes modules, so only there does each row name its
                            // source: 备课中心 for module 1 and 习题库 for module 14.
                            if (tabIndex == 1) {
                                tvFileType.setVisibility(View.VISIBLE);
                                if (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id()) == 1) {
                                    tvFileType.setText("备课中心");
                                } else if (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id()) == 14) {
                                    tvFileType.setText("习题库");
                                }
                            } else {
                                tvFileType.setVisibility(View.GONE);
                            }

                            TextView tvSize = holder.getView(R.id.file_size);
                            // Type 9 treats file_size as a question count, so "12" shows as "12题".
                            // Other types format it as bytes, so "2048" shows as "2.00KB". An
                            // empty size clears the text.
                            if (!TextUtils.isEmpty(groupedModels.get(dateList.get(position)).get(index).getFile_size())) {
                                if ((groupedModels.get(dateList.get(position)).get(index).getFile_size() != null && !groupedModels.get(dateList.get(position)).get(index).getFile_size().isEmpty())) {
                                    if (groupedModels.get(dateList.get(position)).get(index).getFile_type().equals("9"))
                                        tvSize.setText(groupedModels.get(dateList.get(position)).get(index).getFile_size() + "题");
                                    else {
                                        tvSize.setText(formatFileSize(Long.parseLong(groupedModels.get(dateList.get(position)).get(index).getFile_size())));
                                    }
                                } else {
                                    tvSize.setText("");
                                }
                            } else {
                                tvSize.setText("");
                            }
                            /***
                             * 点击分享：
                             */
                            Button btnShare = holder.getView(R.id.button_share);
                            View view = holder.getView(R.id.view);
                            Button btnLook = holder.getView(R.id.button_look);
                            View view1 = holder.getView(R.id.view1);
                            // Types 9 and 8 hide both the share and view buttons along with their
                            // dividers. Every other type shows all four views.
                            if ((groupedModels.get(dateList.get(position)).get(index).getFile_type().equals("9")) || (groupedModels.get(dateList.get(position)).get(index).getFile_type().equals("8"))) {
                                btnShare.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                btnLook.setVisibility(View.GONE);
                                view1.setVisibility(View.GONE);
                            } else {
                                btnShare.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                btnLook.setVisibility(View.VISIBLE);
                                view1.setVisibility(View.VISIBLE);
                            }
                            // pendingKeys is keyed by priKey. While a key is present the button is
                            // disabled: a value of -1 shows 等待分享, and any other value shows as a
                            // percentage, so 45 shows "45%". Without a key the button is
                            // re-enabled as 分享.
                            if (UploadFileController.getInstance().pendingKeys.containsKey(groupedModels.get(dateList.get(position)).get(index).getPriKey())) {
                                if (UploadFileController.getInstance().pendingKeys.get(groupedModels.get(dateList.get(position)).get(index).getPriKey()) == -1) {
                                    btnShare.setClickable(false);
                                    btnShare.setEnabled(false);
                                    btnShare.setText("等待分享");
                                } else {
                                    int isChecking = UploadFileController.getInstance().pendingKeys.get(groupedModels.get(dateList.get(position)).get(index).getPriKey());
                                    btnShare.setClickable(false);
                                    btnShare.setEnabled(false);
                                    btnShare.setText(isChecking + "%");
                                }
                            } else {
                                btnShare.setClickable(true);
                                btnShare.setEnabled(true);
                                btnShare.setText("分享");
                            }
                            btnShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sharing needs a live socket to the PC. Without one, only the
                                    // not-connected hint appears.
                                    if (!isSocketConnected()) {
                                        showToast(getString(R.string.not_connect_pc_tips));
                                    } else {
                                        showShareDialog(position, index);
                                    }
                                }
                            });
                            btnLook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // View opens the file on the device by type: 1 and 3 open in
                                    // an outside app, 2 in the PDF preview, 5 in the photo
                                    // preview, and 6 and 7 in the media player. Other types do
                                    // nothing.
                                    switch (Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getFile_type())) {
                                        case 1:
                                        case 3:
                                            CallOtherOpeanFile.openFile(getActivity(), new File(groupedModels.get(dateList.get(position)).get(index).getLocal_path()));
                                            break;
                                        case 2:
                                            ARouter.getInstance().build("/down/PreviewPdfActivity").withString("pdf_path", groupedModels.get(dateList.get(position)).get(index).getLocal_path()).withString("pdf_name", groupedModels.get(dateList.get(position)).get(index).getTitle()).navigation(getActivity());
                                            break;
                                        case 5:
                                            ArrayList<String> files = new ArrayList<>();
                                            files.add(groupedModels.get(dateList.get(position)).get(index).getLocal_path());
                                            ARouter.getInstance().build("/down/PhotoPreviewActivity")
                                                    .withStringArrayList("files", files)
                                                    .withInt("position", 0)
                                                    .navigation(getActivity());
                                            break;
                                        case 6:
                                        case 7:
                                            K12IJKPlayer.with(getActivity())
                                                    .setUrl(CommUtils.getFileUri(getActivity(), groupedModels.get(dateList.get(position)).get(index).getLocal_path()))
                                                    .setTitle(groupedModels.get(dateList.get(position)).get(index).getTitle()).start();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public boolean isItemClickEnabled() {
                            return true;
                        }

                        @Override
                        public int getItemCount() {
                            // A day missing from groupedModels gives zero rows instead of a lookup
                            // failure.
                            return groupedModels.get(dateList.get(position)) == null ? 0 : groupedModels.get(dateList.get(position)).size();
                        }

                        @Override
                        public void onItemClick(View view, final int index) {
                            // Both codes must be numeric strings, or parseInt throws. Only modules
                            // 1 and 14 react to a tap.
                            int currentFileType = Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getFile_type());
                            int currentModuleId = Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id());
                            if (currentModuleId == 14 || currentModuleId == 1) {
                                if (currentFileType == 9) {
                                    // Exercise files (type 9) open TeachingMainContentActivity on
                                    // device types 1 and 4, and TeachingDTQMainActivity on any
                                    // other device. Both receive priKey, title and module_id.
                                    if (ClassHelperUtils.getInstance().getDeviceType() == 1 || ClassHelperUtils.getInstance().getDeviceType() == 4) {
                                        startActivity(new Intent(getActivity(), TeachingMainContentActivity.class).putExtra("priKey", groupedModels.get(dateList.get(position)).get(index).getPriKey()).putExtra("title", groupedModels.get(dateList.get(position)).get(index).getTitle()).putExtra("module_id", Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id())));
                                    } else {
                                        startActivity(new Intent(getActivity(), TeachingDTQMainActivity.class).putExtra("priKey", groupedModels.get(dateList.get(position)).get(index).getPriKey()).putExtra("title", groupedModels.get(dateList.get(position)).get(index).getTitle()).putExtra("module_id", Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getModule_id())));
                                    }
                                } else if (currentFileType == 3 || currentFileType == 1 || currentFileType == 2) {
                                    if (!isSocketConnected()) {
                                        showToast(getString(R.string.not_connect_pc_tips));
                                    } else {
                                        openMediaTask(position, index, 0);
                                    }
                                } else if (currentFileType == 6 || currentFileType == 7) {
                                    if (!isSocketConnected()) {
                                        showToast(getString(R.string.not_connect_pc_tips));
                                    } else {
                                        openMediaTask(position, index, 1);
                                    }
                                } else if (currentFileType == 8) {
                                    if (!isSocketConnected()) {
                                        showToast(getString(R.string.not_connect_pc_tips));
                                    } else {
                                        if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                                            ClassHelperUtils.getInstance().showStopPresentationDialog();
                                        } else {
                                            pendingPath = groupedModels.get(dateList.get(position)).get(index).getLocal_path();
                                            try {
                                                sendFileNameToSocket(pendingPath);
                                            } catch (Exception e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        }
                                    }
                                } else if (currentFileType == 5) {
                                    if (!isSocketConnected()) {
                                        showToast(getString(R.string.not_connect_pc_tips));
                                    } else {
                                        // Requires net_url to have at least four characters. A url
                                        // ending in .gif turns drawing off through is_can_tuya.
                                        String url = groupedModels.get(dateList.get(position)).get(index).getNet_url();
                                        if (url.substring(url.length() - 4).equals(".gif")) {
                                            canDraw = false;
                                        } else {
                                            canDraw = true;
                                        }
                                        ARouter.getInstance()
                                                .build("/tools/TuyaActivity")
                                                .withInt("from", 0)
                                                .withInt("resource_type", 0)
                                                .withBoolean("can_draw", true)
                                                .withString("files", "file://" + groupedModels.get(dateList.get(position)).get(index).getLocal_path())
                                                .withBoolean("post_file_name", false)
                                                .withBoolean("post_file", false)
                                                .withBoolean("is_can_tuya", canDraw)
                                                .navigation();
                                    }
                                } else {
                                    showToast("暂无法预览");
                                }
                            }
                        }
                    };
                    // Sets up the nested list with its own layout manager. Turning off focus keeps
                    // it from taking focus away from the outer list.
                    recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
                    recyclerView.setAdapter(itemAdapter);
                    recyclerView.setFocusable(false);
                    recyclerView.setFocusableInTouchMode(false);
                    try {
                        // Adds the 10 pixel spacing only when there is no decoration at index 0.
                        // getItemDecorationAt can throw when the list has none, so the catch adds
                        // the spacing in that case too.
                        if (recyclerView.getItemDecorationAt(0) == null) {
                            recyclerView.addItemDecoration(new SpacesItemDecoration(10));
                        }
                    } catch (Exception e) {
                        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
                    }
                }
            };
            RecyclerViewNoBugLinearLayoutManager manager1 = new RecyclerViewNoBugLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
            recyclerView.setLayoutManager(manager1);
            recyclerView.setAdapter(groupAdapter);
        } else {
            groupAdapter.notifyDataSetChanged();
        }

        // setOnScrollListener replaces the single listener each time, so repeated refreshAdapter
        // calls do not stack listeners.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log("newState:" + newState);
                // State 0 is SCROLL_STATE_IDLE. When scrolling stops and uploads are queued, the
                // list redraws to show progress updates skipped during the scroll.
                if (newState == 0) {
                    isScrolling = false;
                    if (groupAdapter == null || UploadFileController.getInstance().isEmpty()) return;
                    groupAdapter.notifyDataSetChanged();
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void showShareDialog(int position, int index) {
        StringBuffer contentBuf;
        // Both locals point at the same row. shareModel keeps it for a later student-share event,
        // and model is used by this dialog's handlers.
        final ResourceModel model = groupedModels.get(dateList.get(position)).get(index);
        shareModel = groupedModels.get(dateList.get(position)).get(index);
        // Device type 1 offers sharing to the class as well as the PC, and its text says so. Other
        // devices share to the PC only.
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            contentBuf = new StringBuffer("分享到电脑和当前班级，您可在电脑桌面上查看，学生可在课堂记录中查看。");
        } else {
            contentBuf = new StringBuffer("分享到电脑，您可在电脑桌面上查看。");
        }
        String size = model.getFile_size();
        if (!TextUtils.isEmpty(size)) {
            long fileSize = Long.parseLong(size);
            // 10 MB is 10,485,760 bytes and 50 MB is 52,428,800 bytes. A 20 MB file gets the
            // longer-wait warning. A 60 MB file only shows a toast and opens no dialog. An empty
            // size skips both checks.
            if (fileSize > 1024 * 1024 * 10 && fileSize <= 50 * 1024 * 1024) {
                contentBuf.append("\n").append("文件较大，分享时间可能较长，确定分享?");
            } else if (fileSize > 50 * 1024 * 1024) {
                showToast("文件过大不支持分享");
                return;
            }
        }
        // Device type 1 uses a custom dialog with PC and class checkboxes, plus a button to pick
        // individual students.
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogShow = LayoutInflater.from(getActivity()).inflate(R.layout.teach_share_dialog, null);
            TextView tvContent = dialogShow.findViewById(R.id.tv_content);
            tvContent.setText(contentBuf.toString());
            CheckedTextView ctPc = dialogShow.findViewById(R.id.ct_pc);
            CheckedTextView ctClass = dialogShow.findViewById(R.id.ct_class);
            TextView tvOk = dialogShow.findViewById(R.id.tv_ok);
            TextView tvCanCel = dialogShow.findViewById(R.id.tv_cancel);
            Button btnStuShare = dialogShow.findViewById(R.id.button_stu);
            ctPc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking a box while the other is also unchecked greys out and disables
                    // OK. Checking either box enables OK again.
                    if (ctPc.isChecked()) {
                        ctPc.setChecked(false);
                        if (!ctClass.isChecked()) {
                            tvOk.setClickable(false);
                            tvOk.setEnabled(false);
                            tvOk.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                        }
                    } else {
                        ctPc.setChecked(true);
                        tvOk.setClickable(true);
                        tvOk.setEnabled(true);
                        tvOk.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                    }
                }
            });
            ctClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ctClass.isChecked()) {
                        ctClass.setChecked(false);
                        if (!ctPc.isChecked()) {
                            tvOk.setClickable(false);
                            tvOk.setEnabled(false);
                            tvOk.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                        }
                    } else {
                        ctClass.setChecked(true);
                        tvOk.setClickable(true);
                        tvOk.setEnabled(true);
                        tvOk.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                    }
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setContentView(dialogShow);
            // Stored so that a shareToStudents event can close this dialog before starting its own
            // upload.
            shareDialog = dialog;
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Each flag is 0 when its box is checked and 1 when it is not. With only
                        // PC checked, sendToClass is 1 and copyToDesktop is 0. cmd 0 marks an
                        // ordinary share.
                        int sendToClass = ctClass.isChecked() ? 0 : 1;
                        int copyToDesktop = ctPc.isChecked() ? 0 : 1;
                        startUploadTask(model, 0, sendToClass, copyToDesktop, null);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            tvCanCel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnStuShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The student picker reports back through an EventBus shareToStudents event
                    // carrying a kids list, which receiverEventBus uploads with shareModel.
                    startActivity(new Intent(getActivity(), TeachingStuShareActivity.class));
                }
            });
        } else {
            // Other devices get a plain confirm dialog. OK sends an analytics event and uploads
            // with -999 in both flag fields.
            K12AlertDialog.configureAndShow(getActivity(), "分享", contentBuf.toString(), "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                BaiduEventUtils.sendEvent(getActivity(), "K19", "分享课件");
                                startUploadTask(model, 0, -999, -999, null);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Maps the numeric type codes "1" to "9" to icons. Any other code gets the draft icon, and a
     * null type throws on equals.
     */
    public int getFileIconRes(String type) {
        int result = R.mipmap.file_draft;
        if (type.equals("1")) {
            result = R.mipmap.file_word;
        } else if (type.equals("2")) {
            result = R.mipmap.file_pdf;
        } else if (type.equals("3")) {
            result = R.mipmap.file_ppt;
        } else if (type.equals("4")) {
            result = R.mipmap.file_excel;
        } else if (type.equals("5")) {
            result = R.mipmap.file_jpg;
        } else if (type.equals("6")) {
            result = R.mipmap.file_video;
        } else if (type.equals("7")) {
            result = R.mipmap.file_music;
        } else if (type.equals("8")) {
            result = R.mipmap.file_flash;
        } else if (type.equals("9")) {
            result = R.mipmap.file_xiti;
        }
        return result;
    }

    //   忽略数据变化时布局和滚动中抛出的异常
    class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
        public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * An IndexOutOfBoundsException during layout is swallowed, and that layout pass is
         * abandoned rather than crashing the list.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        /**
         * Any exception while scrolling is swallowed and reported as 0 pixels consumed, so the
         * scroll just stops for that step.
         */
        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            int result = 0;
            try {
                result = super.scrollVerticallyBy(dy, recycler, state);
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * Spacing is in pixels. With 10 and three items, the first item gets 10 above it and every
     * item gets 10 below, so neighbours are 10 apart.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }

    //上传文件后通知电脑打开
    private void uploadFile(String pendingPath) {
        // The waiting dialog opened here is dismissed on both outcomes of the upload.
        showWaitingDialog("上传中...");
        Map<String, String> map = new HashMap<>();
        // Uploads under the bare file name, the part after the last '/', with type "1". The same
        // name later tells the PC what to open.
        String fileName = pendingPath.substring(pendingPath.lastIndexOf("/") + 1);
        map.put("name", fileName);
        map.put("type", "1");
        UploadFileTask.uploadFile(new File(pendingPath), map)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onSuccess(String result) {
                        handleUploaded(result);
                    }
                    public void handleUploaded(String result) {
                        dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // After the upload, message "20" with Flag 1 and the file name asks
                            // the PC to open it, and the touch board screen opens. This matches
                            // the direct-open branch in onMessage.
                            jsonObject.put("Flag", 1);
                            jsonObject.put("FileName", fileName);
                            OkSocketHelper.getInstance().sendMessage("20", jsonObject.toString());
                            ARouter.getInstance().build("/tools/TouchBoardActivity").navigation();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // The failure toast shows the upload error's message text.
                        showToast(e.getMessage());
                    }
                });
    }

    //向电脑发送要打开的文件名
    private void sendFileNameToSocket(String pendingPath) throws JSONException {
        // A path without '/' gives lastIndexOf -1, so the whole path is sent as the name.
        String fileName = pendingPath.substring(pendingPath.lastIndexOf("/") + 1, pendingPath.length());
        SocketJsonUtils.sendFileName(fileName);
    }

    //开启上传任务
    private void startUploadTask(ResourceModel model, int cmd, int sendToClass, int copyToDesktop, List<String> kids) {
        // Example: local path ".../b.pptx" with title "Lesson" gives shareName "Lesson.pptx" and
        // upload name uuid + ".pptx". A title already containing ".pptx" is kept. The local file
        // name must contain a '.', or substring(-1) throws.
        Map<String, String> map = new HashMap<>();
        String fileNameWithFileType = model.getLocal_path().substring(model.getLocal_path().lastIndexOf("/") + 1);
        String fileNameType = fileNameWithFileType.substring(fileNameWithFileType.lastIndexOf("."));
        String titleWithFileType = model.getTitle();
        String shareName = titleWithFileType.contains(fileNameType) ? titleWithFileType : (titleWithFileType + fileNameType);
        map.put("name", model.getUuid() + fileNameWithFileType.substring(fileNameWithFileType.lastIndexOf(".")));
        map.put("type", "1");
        map.put("title", shareName);
        UploadTaskModel taskModel = new UploadTaskModel();
        taskModel.setPrikey(model.getPriKey());
        taskModel.setFile(new File(model.getLocal_path()));
        taskModel.setMap(map);
        taskModel.setName(model.getTitle());
        taskModel.setModel(model);
        taskModel.setCmd(cmd);
        taskModel.setSendtoclass(sendToClass);
        taskModel.setCopytodesktop(copyToDesktop);
        taskModel.setKids(kids);
        // Queues the task in the shared UploadFileController and then starts UploadFileService.
        // Share buttons read progress back from the controller's pendingKeys.
        UploadFileController.getInstance().enqueue(taskModel);
        getActivity().startService(new Intent(getActivity(), UploadFileService.class));

    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from initViews, so neither the socket nor EventBus calls into
        // this fragment after it is destroyed.
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMessage(String type, String json) {
        try {
            // Only type "09" is handled. It is the PC's reply to a file name sent for a type 8
            // file.
            switch (type) {
                case "09":
                    JSONObject jsonObject = new JSONObject(json);
                    String fileName = jsonObject.optString("FileName");
                    if (!TextUtils.isEmpty(pendingPath)) {
                        String targetName = pendingPath.substring(pendingPath.lastIndexOf("/") + 1, pendingPath.length());
                        // The reply matches by file name only. A reply naming another file is
                        // ignored.
                        if (fileName.equals(targetName)) {
                            uploadSuccess = jsonObject.optBoolean("Result");
                            // A Result of false leads to uploadFile before the PC is told to open
                            // the file. True skips the upload and asks the PC to open it directly.
                            if (!uploadSuccess) {
                                uploadFile(pendingPath);
                            } else {
                                try {
                                    //打开touchBoard
                                    String dirFileName = pendingPath.substring(pendingPath.lastIndexOf("/") + 1);
                                    JSONObject obj = new JSONObject();
                                    obj.put("Flag", 1);
                                    obj.put("FileName", dirFileName);
                                    OkSocketHelper.getInstance().sendMessage("20", obj.toString());
                                    ARouter.getInstance().build("/tools/TouchBoardActivity").navigation();

                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A raw Comparator used on Long download times. It orders them from newest to oldest.
     */
    class FileComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareDownloadTime((Long) o1, (Long) o2);
        }

        public int compareDownloadTime(Long t1, Long t2) {
            // Returns 1 when t1 is earlier, so compare(5, 9) gives 1 and 9 sorts first. It never
            // returns 0; equal times compare as -1.
            return t1 < t2 ? 1 : -1;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // Refresh and delete codes clear the rows, force a recount and reload page 0. Deletes made
        // from this fragment's own dialog come back through here too.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().refreshResource
                || eventBusBundle.getCode() == EventBusCode.getInstance().deleteCourseware
                || eventBusBundle.getCode() == EventBusCode.getInstance().deleteExercise
                || eventBusBundle.getCode() == EventBusCode.getInstance().deleteQuestion) {
            //清除所有数据
            resourceList.clear();
            itemDecorationEnabled = false;
            // 请求总页数
            needRecount = true;
            //从总页数第一页开始查
            loadRecentFiles(tabIndex, 0);
            currentPage = 0;
        } else if (eventBusBundle.getCode() == 333) {
            try {
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                if (!isScrolling && !refreshing && !loadingMore) {
                    refreshAdapter();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (eventBusBundle.getCode() == 332) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
            if (!isScrolling && !refreshing && !loadingMore) {
                refreshAdapter();
            }
        } else if (eventBusBundle.getCode() == 331 || eventBusBundle.getCode() == 330) {
            if (!isScrolling && !refreshing && !loadingMore) {
                refreshAdapter();
            }
        } else if (eventBusBundle.getCode() == EventBusCode.shareToStudents && shareModel != null) {
            if (shareDialog != null) {
                shareDialog.dismiss();
                shareDialog = null;
            }
            startUploadTask(shareModel, 2, -999, -999, eventBusBundle.getBundle().getStringArrayList("kids"));
            shareModel = null;
        }
    }

    /**
     * 打开文档、音视频
     *
     * @param taskType 0：图片浏览，1：音视频播放
     */
    private void openMediaTask(final int position, final int index, int taskType) {
        // Looks for an existing task with this file's uuid so the viewer can resume it. Otherwise
        // it builds a new task.
        String uuid = groupedModels.get(dateList.get(position)).get(index).getUuid();
        boolean noExists = false;
        Bundle bundle = new Bundle();
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            // In media mode, each task's time counter is stopped while scanning. The loop breaks
            // at the first match, so tasks after it are not reached.
            if (taskType == 1 && MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter() != null) {
                MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter().stop();
            }
            if (!uuid.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                continue;
            }
            MoreTaskModel task = MoreTaskUtils.getInstance().getTasks().get(i);
            // A found task resumes at 0 if its counter had finished, or at the elapsed
            // milliseconds cast to int otherwise. Its counter is then stopped and cleared.
            if (task.getTimeCounter() != null) {
                boolean isComplete = task.getTimeCounter().isFinished();
                if (isComplete) {
                    task.setPosition(0);
                } else {
                    task.setPosition((int) task.getTimeCounter().getElapsedMillis());
                }
                task.getTimeCounter().stop();
                task.setTimeCounter(null);
            }
            bundle.putSerializable("task_model", task);
            noExists = true;
            break;
        }
        // noExists is true when a matching task was found. Otherwise a new task for the file
        // starts at position 0 with from set to 0.
        if (!noExists) {
            MoreTaskModel task = new MoreTaskModel();
            task.setFilePath(groupedModels.get(dateList.get(position)).get(index).getLocal_path());
            task.setImgFolderPath(groupedModels.get(dateList.get(position)).get(index).getFolder_path());
            task.setPosition(0);
            task.setUuid(uuid);
            task.setType(Integer.parseInt(groupedModels.get(dateList.get(position)).get(index).getFile_type()));
            task.setTitle(groupedModels.get(dateList.get(position)).get(index).getTitle());
            task.setFrom(0);
            bundle.putSerializable("task_model", task);
        }
        // Mode 0 opens ImageNaviActivity, and any other mode opens VideoPlayActivity. Both receive
        // the task in the bundle as task_model.
        if (taskType == 0) {
            ARouter.getInstance()
                    .build("/teach/ImageNaviActivity")
                    .with(bundle)
                    .navigation();
        } else {
            ARouter.getInstance()
                    .build("/teach/VideoPlayActivity")
                    .with(bundle)
                    .navigation();
        }
    }
}
