/*
 * Shows a list of teaching files from one of three sources, chosen by the "index_type" argument: 0
 * reads downloaded resources from the local database, 1 asks the socket peer for its file list and
 * waits for the reply in onMessage, and 2 reads audio files on the device through LocalFileTools.
 * Each source converts its records into LocalFileModel items, replaces the shared fileModels list
 * on the main thread, stops the refresh spinner after 500 ms and calls refreshList, which builds
 * the adapter once and later only notifies it. Tapping a row needs a live socket connection and
 * opens a viewer screen through ARouter with a MoreTaskModel, reusing a matching running task so
 * playback can resume. Socket and EventBus registration happen in initViews and are undone in
 * onDestroy.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.FileResourceModel;
import cn.fentalia.teachanalysismodule.model.LocalFileModel;
import cn.fentalia.teachanalysismodule.utils.LocalFileTools;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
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
import fentalia.commonmodule.widget.MultiRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment whose content, loading path and item tap behaviour all depend on indexType, so one
 * class serves the three list tabs.
 */
public class TeachingAudioResourceFragment extends BaseFragment {
    private MultiRecyclerView resourceListView;
    private SwipeRefreshLayout refreshLayout;
    private BaseAdapter adapter;
    /**
     * Current rows; each load replaces this reference, and the adapter reads it on every bind, so
     * assigning a new list and notifying is enough to show new data.
     */
    private List<LocalFileModel> fileModels;
    /**
     * Set by the scroll listener in refreshList: true while the list moves, false once it is idle.
     */
    private boolean isScrolling = false;
    private boolean isFirst = true;
    /**
     * File type code passed to LocalFileTools; only set for the local-file source.
     */
    private int fileType;
    /**
     * MIME type filter for local audio files; used both as the scan filter and as the load filter,
     * and only assigned in loadData, so reloadData relies on loadData having run first.
     */
    private String[] fileSuffixes;
    /**
     * Source selector read from the fragment arguments: 0 downloaded, 1 socket, 2 local; any other
     * value loads nothing.
     */
    private int indexType;

    /**
     * Stores the source index in the arguments bundle rather than a field so the value is restored
     * when the system recreates the fragment.
     */
    public static TeachingAudioResourceFragment newInstance(int indexType) {
        Bundle args = new Bundle();
        args.putInt("index_type", indexType);
        TeachingAudioResourceFragment fragment = new TeachingAudioResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_audio_resource;
    }

    @Override
    public void setupView(View view) {
        resourceListView = (MultiRecyclerView) findView(view, R.id.resource_list_rv);
        refreshLayout = (SwipeRefreshLayout) findView(view, R.id.refresh_layout);
    }

    /**
     * Runs after setupView, so both views are already bound when the listener and first load below
     * use them.
     */
    @Override
    public void initViews() {
        // Registration is needed before requesting socket files, otherwise the reply reaching
        // onMessage would be missed.
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);
        indexType = getArguments().getInt("index_type");

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._FF3B30));
        // Pull to refresh goes through reloadData, which for local files also triggers a media
        // scan; any exception is printed so a failed reload never crashes the gesture.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    reloadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // First load; it does not start a media scan, unlike a manual refresh.
        loadData();
    }

    private void loadData() {
        switch (indexType) {
            case 0:
                loadDownloadedResources();
                break;
            case 1:
                requestSocketFiles();
                break;
            case 2:
                // Assigned here before loadLocalFiles because that call reads both fields.
                fileType = 3;
                fileSuffixes = LocalFileTools.audioMimeTypes;
                loadLocalFiles();
                break;
        }
    }

    /**
     * Cleared each time a load finishes and its rows are applied.
     */
    private boolean isLoading = false;

    /**
     * 通过socket请求文件列表
     */
    private void requestSocketFiles() {
        // Only sends the request; the list arrives later as response code "53" in onMessage, which
        // hands it to showSocketFiles.
        SocketJsonUtils.sendOperatDM();
    }

    /**
     * 接收到socket消息后呈现文件列表
     *
     * @param responseCode   服务器响应码
     * @param responseResult 服务器响应的结果
     */
    @Override
    public void onMessage(String responseCode, String responseResult) {
        super.onMessage(responseCode, responseResult);
        // Replies are ignored on the other tabs even if the same receiver gets them.
        if (indexType == 1) {
            switch (responseCode) {
                //文件资源信息返回指令
                case "53":
                    //接口返回数据解析，根据实体bean类
                    FileResourceModel fileResponse = CommUtils.getGson().fromJson(responseResult, FileResourceModel.class);
                    //转换解析后的数据为列表项需要的数据结构
                    showSocketFiles(fileResponse.getFiles());
                    break;
            }
        }
    }

    /**
     * Converts socket file entries into LocalFileModel rows off the main thread, then applies them
     * on the main thread; a null or empty files list yields an empty list, which refreshList shows
     * as the empty state.
     */
    private void showSocketFiles(final List<FileResourceModel.FilesEntity> files) {
        // The Single is bound to the DESTROY event, so a result arriving after the fragment is
        // destroyed does not touch its views.
        Single.create(new SingleOnSubscribe<List<LocalFileModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<LocalFileModel>> e) {
                try {
                    // Guarantees a non-null list early, but the applied result below replaces this
                    // reference anyway.
                    if (fileModels == null) {
                        fileModels = new ArrayList<>();
                    }
                    List<LocalFileModel> list = new ArrayList<>();
                    if (files != null && !files.isEmpty()) {
                        for (FileResourceModel.FilesEntity file : files) {
                            LocalFileModel localFileModel = new LocalFileModel();
                            localFileModel.setUuid(file.getUuid());
                            localFileModel.setName(file.getName());
                            localFileModel.setPath(file.getFullPath());
                            localFileModel.setDate(file.getLastWriteTime());
                            // The same raw size goes into both fields; refreshList later parses
                            // getSize as a byte count for this tab.
                            localFileModel.setL_size(file.getFileSize());
                            localFileModel.setSize(file.getFileSize());
                            localFileModel.setFileType(file.getType());
                            list.add(localFileModel);
                        }
                    }
                    // An exception during conversion is only printed in the catch below, so no
                    // value or error reaches the observer in that case.
                    e.onSuccess(list);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<LocalFileModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<LocalFileModel> localFileModels) {
                applyFiles(localFileModels);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            // Same apply step as in the other loaders: swap the list, hide the spinner after a
            // short delay, then redraw.
            private void applyFiles(List<LocalFileModel> list) {
                if (fileModels != null && fileModels.isEmpty()) {
                    fileModels.clear();
                }
                fileModels = list;
                // Stopping the spinner 500 ms later keeps it visible briefly even when the data
                // comes back at once.
                resourceListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                isLoading = false;
                refreshList();
            }
        });
    }

    /**
     * Queries downloaded resources for the currently selected course and turns them into rows,
     * newest download first.
     */
    private void loadDownloadedResources() {
        // The query filters on the current course id as a string, module id "1", file type "7",
        // and non-empty download time and local path, then sorts by download time descending.
        Single.create(new SingleOnSubscribe<List<LocalFileModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<LocalFileModel>> e) {
                try {
                    if (fileModels == null) {
                        fileModels = new ArrayList<>();
                    }
                    //获取下载时间排序的已下载的文件
                    List<ResourceModel> downloadFileResource = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.Course_id
                            .eq(SelectModuleActivity.getCurrentResource().getCourse_id() + ""), new WhereCondition[0]).where(
                            ResourceModelDao.Properties.Module_id.eq("1"), new WhereCondition[0]).where(
                            ResourceModelDao.Properties.Download_time.notEq(""), new WhereCondition[0]).where(
                            ResourceModelDao.Properties.Local_path.notEq(""), new WhereCondition[0]).where(
                            ResourceModelDao.Properties.File_type.eq("7"), new WhereCondition[0]).orderDesc(
                            ResourceModelDao.Properties.Download_time).build().list();
                    List<LocalFileModel> list = new ArrayList<>();
                    if (downloadFileResource != null && !downloadFileResource.isEmpty()) {
                        for (ResourceModel resourceModel : downloadFileResource) {
                            LocalFileModel localFileModel = new LocalFileModel();
                            // The database primary key becomes the uuid, which openViewer later
                            // matches against running tasks.
                            localFileModel.setUuid(resourceModel.getPriKey());
                            localFileModel.setName(resourceModel.getTitle());
                            localFileModel.setPath(resourceModel.getLocal_path());
                            localFileModel.setDate(resourceModel.getDownload_time());
                            localFileModel.setL_size(resourceModel.getFile_size());
                            localFileModel.setSize(resourceModel.getFile_size());
                            // Integer.parseInt throws on a non-numeric stored type; the catch
                            // below routes that to onError, which only prints, leaving the old
                            // list on screen.
                            localFileModel.setFileType(Integer.parseInt(resourceModel.getFile_type()));
                            list.add(localFileModel);
                        }
                    }
                    e.onSuccess(list);
                } catch (Exception ex) {
                    // Unlike showSocketFiles, failures here are forwarded to the observer.
                    e.onError(ex);
                }
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<LocalFileModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<LocalFileModel> localFileModels) {
                applyFiles(localFileModels);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            private void applyFiles(List<LocalFileModel> list) {
                if (fileModels != null && fileModels.isEmpty()) {
                    fileModels.clear();
                }
                fileModels = list;
                resourceListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                isLoading = false;
                refreshList();
            }
        });
    }

    /**
     * Same dispatch as loadData, except the local-file tab first asks the media scanner to pick up
     * new files.
     */
    private void reloadData() {
        switch (indexType) {
            case 0:
                loadDownloadedResources();
                break;
            case 1:
                requestSocketFiles();
                break;
            case 2:
                // The scan runs asynchronously, so the loadLocalFiles call right after it does not
                // wait for scan results.
                scanMediaFiles();
                loadLocalFiles();
                break;
        }
    }

    /**
     * Delegates reading to LocalFileTools with the audio MIME filter and fileType, then applies
     * the returned list exactly like the other loaders.
     */
    private void loadLocalFiles() {
        LocalFileTools.loadLocalFiles(this, fileSuffixes, getActivity().getApplicationContext(), new LocalFileTools.IReadCallBack() {
            @Override
            public void onFilesLoaded(List<LocalFileModel> files) {
                if (fileModels != null && fileModels.isEmpty()) {
                    fileModels.clear();
                }
                fileModels = files;
                resourceListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                isLoading = false;
                refreshList();
            }
        }, fileType);
    }

    /**
     * Requests that storage be re-indexed so newly copied audio files can show up in later reads.
     */
    private void scanMediaFiles() {
        // On KitKat and later, scans the public Documents folder and the external storage root
        // with the audio MIME filter; older versions instead broadcast a media-mounted intent for
        // the whole external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Context appContext = getActivity().getApplicationContext();
            MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString(), Environment.getExternalStorageDirectory().toString()}, fileSuffixes, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // For each path the scanner finishes, a scan-file broadcast is sent with the
                    // resulting uri through the application context, which stays valid even if the
                    // activity is gone by then.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    appContext.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Shows the rows in fileModels, or the empty state when it is null or has no items.
     */
    private void refreshList() {
        // All rows are delivered at once by every loader, so paging is switched off.
        resourceListView.setLoadMoreEnabled(false);
        if (fileModels != null && fileModels.size() != 0) {
            // The adapter is created only on the first non-empty load; later loads only call
            // notifyDataSetChanged because convert and getItemCount read fileModels directly.
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, int position) {
                        SimpleDraweeView fileIcon = (SimpleDraweeView) holder.getView(R.id.resource_icon);
                        LinearLayout seeLayout = (LinearLayout) holder.getView(R.id.see_layout);
                        seeLayout.setVisibility(View.INVISIBLE);
                        // Picks the row icon from the numeric file type; types 5 and 6 load a
                        // thumbnail from the file path instead of a fixed icon.
                        switch (fileModels.get(position).getFileType()) {
                            case 1:
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_word);
                                break;
                            case 2:
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_pdf);
                                break;
                            case 3:
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_ppt);
                                break;
                            case 4:
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_excel);
                                break;
                            case 5:
                            case 6:
                                CommUtils.loadThumbnail(fileIcon, fileModels.get(position).getPath());
                                break;
                            case 7:
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_music);
                                break;
                            case 8:
                                // Type 8 uses GONE rather than INVISIBLE, so the see area also
                                // gives up its space in the row.
                                seeLayout.setVisibility(View.GONE);
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_flash);
                                break;
                            case 13:
                                fileIcon.setImageResource(fentalia.commonmodule.R.mipmap.file_jpg);
                                break;
                        }
                        TextView fileTitle = (TextView) holder.getView(R.id.file_name);
                        fileTitle.setText(fileModels.get(position).getName());
                        String size = "";
                        TextView tvDate = (TextView) holder.getView(R.id.file_date_size);
                        // Local files already carry a display-ready size string, while the other
                        // sources store a byte count; for example "1048576" is parsed with
                        // Long.parseLong and formatted by CommUtils.formatFileSize, and an empty
                        // size leaves the size part blank.
                        if (indexType == 2) {
                            tvDate.setText(LocalFileTools.formatDate(fileModels.get(position).getDate()) + "  " + fileModels.get(position).getSize());
                        } else {
                            if (!TextUtils.isEmpty(fileModels.get(position).getSize())) {
                                size = CommUtils.formatFileSize(Long.parseLong(fileModels.get(position).getSize()));
                            }
                            tvDate.setText(LocalFileTools.formatDate(fileModels.get(position).getDate()) + "  " + size);
                        }
                        LinearLayout shareLayout = (LinearLayout) holder.getView(R.id.share_layout);
                        shareLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public int getItemType(int position) {
                        return R.layout.teach_item_local_file_layout;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Every tab, including local files, requires a connected socket before a
                        // file can be opened.
                        if (!isSocketConnected()) {
                            showToast(getString(R.string.not_connect_pc_tips));
                            return;
                        }
                        // Socket files open the viewer directly with from set to 1; local and
                        // downloaded files go through openFile, which may upload first.
                        if (indexType == 1) {
                            openViewer(position, 1, 1);
                        } else {
                            openFile(position, 1);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return fileModels.size();
                    }
                };
                // Vertical list without reversed order; setup attaches manager and adapter to the
                // multi-state view.
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                resourceListView.setup(manager, adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            resourceListView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            // When scrolling stops and the upload controller still holds entries, the list is
            // redrawn so rows reflect the current upload state; redraws are skipped while moving.
            resourceListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    Logger.log("newState:" + newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        isScrolling = false;
                        if (adapter != null && (!UploadFileController.getInstance().isEmpty())) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        isScrolling = true;
                    }
                }
            });
        } else {
            // Null and empty lists both end here, and the adapter is left untouched.
            resourceListView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        }
    }

    /**
     * 收到关闭事件时结束当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBundleTag) {
        // Only the close code is handled; other events posted on the bus are ignored.
        if (eventBundleTag.getCode() == EventBusCode.getInstance().CLOSE_ACTIVITY) {
            getActivity().finish();
        }
    }

    /**
     * Opens a local or downloaded file in the viewer, uploading it first when
     * CommUtils.needsUpload says the path requires it.
     */
    private void openFile(final int position, final int type) {
        // The .f4v check runs before the upload check, so such files are refused with a toast and
        // never uploaded.
        if (fileModels.get(position).getPath().endsWith(".f4v")) {
            showToast("抱歉,暂不支持该格式视频。");
        } else if (CommUtils.needsUpload(fileModels.get(position).getPath())) {
            showWaitingDialog();
            Map<String, String> params = new HashMap<>();
            params.put("name", fileModels.get(position).getName());
            params.put("type", "1");
            UploadFileTask.uploadFile(new File(fileModels.get(position).getPath()), params).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String s) {
                    applyName(s);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    showToast(e.getMessage());
                }

                private void applyName(String name) {
                    dismissProgressDialog();
                    // The name returned by the upload replaces the row's name before the viewer
                    // opens, so the viewer gets the new title with from set to 2.
                    fileModels.get(position).setName(name);
                    openViewer(position, type, 2);
                }
            });
        } else {
            // A file that needs no upload opens with from set to 0.
            openViewer(position, type, 0);
        }
    }

    /**
     * Builds the bundle for the viewer screen; type 0 routes to ImageNaviActivity and any other
     * value to VideoPlayActivity, and from is only stored on a newly created task.
     */
    private void openViewer(int position, int type, int from) {
        String uuid = fileModels.get(position).getUuid();
        Bundle bundle = new Bundle();
        boolean isHas = false;
        bundle.putBoolean("isVisible", false);
        // Walks the shared task list until the row's uuid matches; the uuid must be non-null since
        // equals is called on it.
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            // With type 1, each task visited before and including the match has its time counter
            // stopped; tasks after the match are not reached because the loop breaks.
            if (type == 1) {
                if (MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter() != null) {
                    MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter().stop();
                }
            }
            if (uuid.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                isHas = true;
                MoreTaskModel toSee = MoreTaskUtils.getInstance().getTasks().get(i);
                if (toSee.getTimeCounter() != null) {
                    // Resume position: a finished counter restarts at 0, otherwise the elapsed
                    // time is used, e.g. 65000 ms elapsed gives position 65000; the counter is
                    // then stopped and detached before the task is passed on.
                    if (toSee.getTimeCounter().isFinished()) {
                        toSee.setPosition(0);
                    } else {
                        toSee.setPosition((int) toSee.getTimeCounter().getElapsedMillis());
                    }
                    toSee.getTimeCounter().stop();
                    toSee.setTimeCounter(null);
                }
                bundle.putSerializable("task_model", toSee);
                break;
            }
        }
        // No running task matched, so a fresh task is built from the row, starting at position 0
        // and using the file path for both the file and image folder path.
        if (!isHas) {
            MoreTaskModel toSee = new MoreTaskModel();
            toSee.setFilePath(fileModels.get(position).getPath());
            toSee.setImgFolderPath(fileModels.get(position).getPath());
            toSee.setPosition(0);
            toSee.setUuid(uuid);
            toSee.setType(fileModels.get(position).getFileType());
            toSee.setTitle(fileModels.get(position).getName());
            toSee.setFrom(from);
            bundle.putSerializable("task_model", toSee);
        }
        if (type == 0) {
            ARouter.getInstance().build("/teach/ImageNaviActivity").with(bundle).navigation();
        } else {
            ARouter.getInstance().build("/teach/VideoPlayActivity").with(bundle).navigation();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in initViews before the base class finishes destruction,
        // so neither the socket helper nor the bus calls into a destroyed fragment.
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }
}
