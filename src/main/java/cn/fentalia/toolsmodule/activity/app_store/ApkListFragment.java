/*
 * Shows one category of an app-store APK list and lets the user download, open, delete or share
 * each entry with a connected PC. initViews registers this fragment as a download listener,
 * filters the argument list by listType into apkList, and refreshList binds it to a RecyclerView.
 * Download callbacks update the downloadProgress map, re-bind the affected row, and mirror the
 * change into the detail dialog's button through downloadButton and detailPosition. Sharing first
 * uploads the downloaded file, then turns the upload result into a socket message. onDestroy
 * clears the map, drops pending UI posts and unregisters the listener.
 */
package cn.fentalia.toolsmodule.activity.app_store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.download.DownloadListener;
import fentalia.commonmodule.Utils.download.DownloadManagerFactory;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.common.SocketCommd;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.apk.ApkVersionModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;

import org.json.JSONObject;

/**
 * 应用商店-根据列表类型显示apk列表
 */
public class ApkListFragment extends BaseFragment implements DownloadListener {
    
    private MultiRecyclerView recyclerView;
    private BaseAdapter adapter;
    private List<ApkVersionModel> apkList = new ArrayList<>();
    /**
     * Keyed by download URL with the last reported progress as value; an entry exists only while a
     * download is running, and rows use its presence to show progress instead of a state-driven
     * click handler.
     */
    private Map<String, Integer> downloadProgress = new HashMap<>();
    /**
     * Read from the "type" argument; 1 keeps every entry except priKey "21", any other value keeps
     * only priKey "21".
     */
    private int listType;
    /**
     * Bound to the main looper so updateDownloadProgress can post adapter and button updates to
     * the UI thread whichever thread reports progress.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Download button of the currently open detail dialog, or null when no dialog is open or its
     * close button was pressed; refreshDownloadButton writes to it only when non-null.
     */
    private CProgressButton downloadButton;
    /**
     * Adapter position shown in the detail dialog; refreshDownloadButton only updates
     * downloadButton when the changed position equals this value.
     */
    private int detailPosition = -1;
    
    
    /**
     * Stores the list and type in the arguments so they come back in initViews after the fragment
     * is recreated.
     */
    public static ApkListFragment newInstance(List<ApkVersionModel> apkList, int type) {
        ApkListFragment fragment = new ApkListFragment();
        Bundle args = new Bundle();
        // The cast requires the runtime list to implement Serializable, as ArrayList does; a list
        // type that does not would throw ClassCastException here.
        args.putSerializable("apk_list", (Serializable) apkList);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_apk_list_layout;
    }
    
    @Override
    public void setupView(View rootView) {
        recyclerView = (MultiRecyclerView) findView(rootView, R.id.rlv_apk);
    }
    
    @Override
    public void initViews() {
        // Registration pairs with removeListener in onDestroy; from here on onProgress, onComplete
        // and onFailure drive the row updates.
        DownloadManagerFactory.getInstance(getActivity()).addListener(this);
        CProgressButton.init(CommonString.APP_DOWNLOAD.downloadStateLabels);
        List<ApkVersionModel> list = (List<ApkVersionModel>) getArguments().getSerializable("apk_list");
        listType = getArguments().getInt("type");
        // fromIterable with no scheduler emits on the calling thread, so every matching item is
        // added and refreshList runs in onComplete before initViews returns.
        filterApks(list).subscribe(new Observer<ApkVersionModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            
            @Override
            public void onNext(ApkVersionModel apkVersionModel) {
                addApk(apkVersionModel);
            }
            
            @Override
            public void onError(Throwable e) {
                // Reached when the filter throws, for example when an entry has a null priKey, and
                // the whole list is then shown as empty.
                recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            }
            
            @Override
            public void onComplete() {
                // The list is loaded in one pass, so load-more paging is switched off before the
                // first bind.
                recyclerView.setLoadMoreEnabled(false);
                refreshList();
            }
            
            private void addApk(ApkVersionModel apkVersionModel) {
                apkList.add(apkVersionModel);
            }
        });
    }
    
    /**
     * Keeps the list order and emits only entries matching listType. Example: with priKeys "14",
     * "21", "15", type 1 yields "14" and "15", and type 2 yields only "21".
     */
    private Observable<ApkVersionModel> filterApks(List<ApkVersionModel> list) {
        return Observable.fromIterable(list)
                .filter(new Predicate<ApkVersionModel>() {
                    @Override
                    public boolean test(ApkVersionModel apkVersionModel) throws Exception {
                        return matchesListType(apkVersionModel);
                    }
                    
                    private boolean matchesListType(ApkVersionModel apkVersionModel) {
                        if (listType == 1) {
                            return !apkVersionModel.getPriKey().equals("21");
                        } else {
                            return apkVersionModel.getPriKey().equals("21");
                        }
                    }
                });
    }
    
    /**
     * An empty apkList shows the empty state and never builds an adapter; otherwise the adapter is
     * built once and later calls only notify it of changes.
     */
    private void refreshList() {
        if (apkList.isEmpty()) {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        } else {
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, final int position) {
                        // Each row shows name, "V" plus version name, size, and an icon chosen by
                        // getAppIcon from priKey and local path.
                        holder.setText2(R.id.tv_name, apkList.get(position).getApk_name())
                                .setText2(R.id.tv_version, "V" + apkList.get(position)
                                        .getVersion_name())
                                .setText2(R.id.tv_size, apkList.get(position).getSize())
                                .setBackground2(R.id.iv_launcher,
                                        getAppIcon(apkList.get(position).getPriKey(),
                                                apkList.get(position).getLocal_path()));
                        CProgressButton shareButton = (CProgressButton) holder.getView(R.id.tv_share);
                        final CProgressButton downloadBtn = (CProgressButton) holder.getView(R.id.tv_download);
                        downloadBtn.setVisibility(View.VISIBLE);
                        // Entries with priKey "14" have no share button; every other row shows it.
                        if (apkList.get(position).getPriKey()
                                .equals("14")) {
                            shareButton.setVisibility(View.GONE);
                        } else {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                        // The share button is always set to state 3, whatever the entry's download
                        // state.
                        shareButton.setState(3);
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sharing needs an open socket to the PC; with priKey "15" and
                                // device type 2 it is refused with a toast, otherwise shareApk
                                // runs, which also requires a finished download.
                                if (!isSocketConnected()) {
                                    showToast(getString(R.string.not_connect_pc_tips));
                                } else if (apkList.get(position).getPriKey().equals("15")
                                        && ClassHelperUtils.getInstance().getDeviceType() == 2) {
                                    showToast("当前为学生使用答题器上课模式,不支持学生端apk分享。");
                                } else {
                                    shareApk(position);
                                }
                                
                            }
                        });
                        // While a download runs, the button shows the stored progress and no new
                        // click handler is attached; otherwise it shows download_state and its
                        // click handler acts on that state.
                        if (downloadProgress.get(apkList.get(position).getUrl()) != null) {
                            downloadBtn.setProgress(downloadProgress.get(apkList.get(position).getUrl()));
                        } else {
                            downloadBtn.setState(apkList.get(position).getDownload_state());
                            downloadBtn.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    // State 0 starts a download and state 2 opens the local file;
                                    // clicks in any other state do nothing.
                                    if (apkList.get(position).getDownload_state() == 0) {
                                        startDownload(position);
                                    } else if (apkList.get(position).getDownload_state() == 2) {
                                        openFile(new File(apkList.get(position).getLocal_path()),
                                                getActivity());
                                    }
                                }
                            });
                        }
                    }
                    
                    @Override
                    public int getItemType(int position) {
                        return R.layout.tools_item_apk_share_layout;
                    }
                    
                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }
                    
                    @Override
                    public void onItemClick(View itemView, int position) {
                        showApkDetail(position);
                    }
                    
                    @Override
                    public void onItemLongClick(View view, int position) {
                        // Long-press deletion is offered only when isUpdate is true, which
                        // handleDownloadComplete sets after a download finishes.
                        if (apkList.get(position).getIsUpdate())
                            showDeleteDialog(position);
                    }
                    
                    @Override
                    public int getItemCount() {
                        return apkList.size();
                    }
                };
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setup(linearLayoutManager, adapter);
                SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                // Change animations are turned off because every progress tick calls
                // notifyItemChanged, and a crossfade on each tick would make the row flicker.
                itemAnimator.setSupportsChangeAnimations(false);
            } else {
                // Later calls, such as those from onFailure, keep the existing adapter and only
                // rebind, since the adapter reads apkList directly.
                adapter.notifyDataSetChanged();
            }
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }
    
    /**
     * The position is captured when the long press happens, and the confirm handler removes that
     * index from apkList.
     */
    private void showDeleteDialog(final int position) {
        K12AlertDialog.showDialogWithPositiveText(getActivity(), "提示", "确认删除本条记录吗", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database record is removed by priKey before the entry leaves apkList, so the
                // key is read while the position still refers to it.
                DbUtil.getApkDbService().deleteByKey(apkList.get(position).getPriKey());
                apkList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Public so the row and the detail-dialog click handlers can share one path for starting a
     * download.
     */
    public void startDownload(int position) {
        String url = apkList.get(position).getUrl();
        // A download starts only if the URL has no progress entry or one at or below 0, so
        // repeated taps while it runs do not queue a second download.
        if (downloadProgress.get(url) == null || downloadProgress.get(url) <= 0) {
            // The name is apk name, "V", version name, then the URL's suffix from its last ".";
            // for example "Tools", "1.2" and a URL ending "/b.apk" give "ToolsV1.2.apk". The URL
            // must contain a ".", or substring(-1) throws.
            String fileName = apkList.get(position).getApk_name() + "V" + apkList.get(position).getVersion_name() + apkList.get(position).getUrl().substring(apkList.get(position).getUrl().lastIndexOf("."));
            // Seeding the map with 1 marks the download as running at once, so the row switches to
            // progress before the first callback arrives.
            downloadProgress.put(apkList.get(position).getUrl(), 1);
            updateDownloadProgress(apkList.get(position).getUrl(), 1);
            // Clearing isUpdate and saving it to the database blocks sharing and long-press
            // deletion until onComplete sets it back.
            apkList.get(position).setIsUpdate(false);
            DbUtil.getApkDbService().saveOrUpdate(apkList.get(position));
            DownloadManagerFactory.getInstance(getActivity()).download(url, url, FileHelper.getInstance().getApkDir().toString(), fileName);
        }
    }
    
    /**
     * Fires an ACTION_VIEW intent for the file; FLAG_ACTIVITY_NEW_TASK lets it start even when the
     * context is not an Activity.
     */
    public void openFile(File file, Context context) {
        Intent intent = new Intent();
        int version = Build.VERSION.SDK_INT;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的动作
        intent.setAction("android.intent.action.VIEW");

        try {
            if (version >= 24) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            } else {
                String type = getMimeType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // Any exception, including a missing provider path or no app to handle the intent, is
            // caught and shown as a toast saying no app was found to open this file type.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * Takes the text after the last "." of the file name, lowercased; "Tools.APK" gives "apk". A
     * name with no "." uses the whole name as the extension.
     */
    public String getMimeType(File file) {
        String fName = file.getName();
        //获取文件后缀
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // MimeTypeMap returns null for extensions it does not know, and the intent is then sent
        // with a null type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }
    
    @Override
    public void onProgress(String url, int progress) {
        updateDownloadProgress(url, progress);
    }
    
    @Override
    public void onComplete(String url, String filePath) {
        File file = new File(filePath);
        // The path is split into directory and file name so handleDownloadComplete can rebuild it
        // as directory + "/" + name.
        handleDownloadComplete(url, file.getParent(), file.getName());
    }

    @Override
    public void onFailure(String url, String filePath, String errorMessage) {
        // Dropping the progress entry before refreshList makes the row fall back to its stored
        // download_state and click handler, so the user can retry.
        removeDownloadProgress(url);
        showToast(errorMessage);
        refreshList();
    }
    
    /**
     * Synchronized because it writes the shared HashMap; it finds the first row whose URL matches
     * and schedules that row's rebind on the main thread.
     */
    private synchronized void updateDownloadProgress(String url, int progress) {
        downloadProgress.put(url, progress);
        int position = 0;
        for (int i = 0; i < apkList.size(); i++) {
            if (apkList.get(i).getUrl().equals(url)) {
                position = i;
                break;
            }
        }
        final int finalPosition = position;
        // Posting defers the adapter work to the UI thread; onDestroy removes pending posts
        // through removeCallbacksAndMessages.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update when the list was never bound, for example when the filtered
                // list was empty.
                if (adapter == null || recyclerView.getLayoutManager() == null)
                    return;
                adapter.notifyItemChanged(finalPosition);
                refreshDownloadButton(finalPosition);
            }
        });
        
    }
    
    /**
     * Clears the progress entry, then updates the first row whose URL matches with its local path,
     * new state and isUpdate, and persists it.
     */
    private void handleDownloadComplete(String url, String saveDir, String fileName) {
        removeDownloadProgress(url);
        for (int i = 0; i < apkList.size(); i++) {
            if (url.equals(apkList.get(i).getUrl())) {
                String localPath = saveDir + "/" + fileName;
                apkList.get(i).setLocal_path(localPath);
                // Entries with priKey "15" or "16" end in download_state 4; every other entry ends
                // in 2, which the click handlers treat as openable.
                if (apkList.get(i).getPriKey().equals("14")) {
                    apkList.get(i).setDownload_state(2);
                } else {
                    if (apkList.get(i).getPriKey().equals("15") || apkList.get(i).getPriKey().equals("16")) {
                        apkList.get(i).setDownload_state(4);
                    } else {
                        apkList.get(i).setDownload_state(2);
                    }
                }
                // Setting isUpdate to true enables sharing and long-press deletion for this entry.
                apkList.get(i).setIsUpdate(true);
                DbUtil.getApkDbService().saveOrUpdate(apkList.get(i));
                // notifyDataSetChanged rebinds every row, and because the progress entry is gone
                // the row now shows the new state.
                adapter.notifyDataSetChanged();
                refreshDownloadButton(i);
                break;
            }
        }
        
    }
    
    /**
     * Removes the entry whose key equals url; other downloads' entries are left in place.
     */
    private void removeDownloadProgress(String url) {
        Iterator<String> it = downloadProgress.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (url.equals(key)) {
                it.remove();
            }
        }
    }
    
    @SuppressLint("NewApi")
    private void showApkDetail(final int position) {
        
        final ApkVersionModel apkVersionModel = apkList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.tools_fragment_apk_detail_layout, null);
        ImageView appImg = (ImageView) dialogView.findViewById(R.id.iv_launcher);
        TextView appName = (TextView) dialogView.findViewById(R.id.tv_app_name);
        TextView appSize = (TextView) dialogView.findViewById(R.id.tv_app_size);
        TextView appVersion = (TextView) dialogView.findViewById(R.id.tv_app_version);
        TextView time = (TextView) dialogView.findViewById(R.id.tv_time);
        TextView description = (TextView) dialogView.findViewById(R.id.tv_description);
        TextView close = (TextView) dialogView.findViewById(R.id.tv_close);
        CProgressButton share = (CProgressButton) dialogView.findViewById(R.id.tv_share);
        // Keeping the dialog's download button in a field lets later progress callbacks reach it
        // through refreshDownloadButton while the dialog is open.
        downloadButton = (CProgressButton) dialogView.findViewById(R.id.tv_download);
        detailPosition = position;
        appImg.setBackground(getAppIcon(apkVersionModel.getPriKey(), apkVersionModel.getLocal_path()));
        appName.setText(apkVersionModel.getApk_name());
        appSize.setText(apkVersionModel.getSize());
        appVersion.setText("V" + apkVersionModel.getVersion_name());
        time.setText("更新说明(" + apkVersionModel.getTime() + ")");
        description.setText(apkVersionModel.getDescription());
        final Dialog dialog = builder.create();
        dialog.show();
        // The content view is set after show(), once the dialog window exists, so it replaces the
        // AlertDialog's default layout.
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        
        //居中悬浮窗口
        View decorView = dialog.getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        // The x and y offsets come from dimension resources and are applied on top of CENTER
        // gravity.
        lp.x = getResources().getDimensionPixelSize(R.dimen.playqueue_dialog_marginright);
        lp.y = getResources().getDimensionPixelSize(R.dimen.playqueue_dialog_marginbottom);
        // Size is 60% of the first and 80% of the second value from DisplayUtil.getScreenSize; for
        // {1920, 1080} that is 1152 by 864 pixels.
        lp.width = (int) (DisplayUtil.getScreenSize(getActivity())[0] * 0.6);
        lp.height = (int) (DisplayUtil.getScreenSize(getActivity())[1] * 0.8);
        dialog.getWindow().getWindowManager().updateViewLayout(decorView, lp);
        // Runs after detailPosition and downloadButton are set, so the button starts with the
        // current progress or state.
        refreshDownloadButton(position);
        if (apkList.get(position).getPriKey().equals("14")) {
            share.setVisibility(View.GONE);
        } else {
            share.setVisibility(View.VISIBLE);
        }
        share.setState(3);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSocketConnected()) {
                    showToast(getString(R.string.not_connect_pc_tips));
                } else if (apkList.get(position).getPriKey().equals("15")
                        && ClassHelperUtils.getInstance().getDeviceType() == 2) {
                    showToast("当前为学生使用答题器上课模式,不支持学生端apk分享。");
                } else {
                    shareApk(position);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Nulling the field stops refreshDownloadButton from writing to the closed
                // dialog's button.
                downloadButton = null;
                dialog.dismiss();
            }
        });
        
        
    }
    
    /**
     * Mirrors the row button logic for the detail dialog: progress while a download runs,
     * otherwise state plus a click handler that downloads at state 0 or opens the file at state 2.
     */
    private void refreshDownloadButton(final int position) {
        if (downloadButton != null && position == detailPosition) {
            if (downloadProgress.get(apkList.get(position).getUrl()) != null) {
                downloadButton.setProgress(downloadProgress.get(apkList.get(position).getUrl()));
            } else {
                downloadButton.setState(apkList.get(position).getDownload_state());
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (apkList.get(position).getDownload_state() == 0) {
                            startDownload(position);
                        } else if (apkList.get(position).getDownload_state() == 2) {
                            openFile(new File(apkList.get(position).getLocal_path()),
                                    getActivity());
                        }
                    }
                });
            }
        }
        
    }
    
    /**
     * priKeys "14", "15" and "16" use fixed bundled icons; any other key loads the icon from the
     * downloaded APK, or a default icon when there is no local path yet.
     */
    private Drawable getAppIcon(String priKey, String local_path) {
        Drawable drawable;
        switch (priKey) {
            case "14":
                drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_launcher);
                break;
            case "15":
                drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.stu_ic_launcher);
                break;
            case "16":
                drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.k12_lesson_icon);
                break;
            default:
                if (TextUtils.isEmpty(local_path)) {
                    drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.default_app_icon);
                } else {
                    drawable = ApkVersionUtils.loadApkIcon(getActivity(), local_path);
                }
                break;
        }
        
        return drawable;
    }
    
    /**
     * Uploads the downloaded file with "name" and "type" form fields, maps the server's reply
     * string into a message body, and on success sends it over the socket.
     */
    private void shareApk(final int position) {
        // isUpdate is false until a download completes, so sharing before then only shows a toast
        // asking the user to download first.
        if (!apkList.get(position).getIsUpdate()) {
            showToast("请先下载文件再分享");
            return;
        }
        showWaitingDialog();
        showProgressDialogCancelable("分享中,请稍后...", null, false);
        String local_path = apkList.get(position).getLocal_path();
        final int versionCode = apkList.get(position).getVersion_code();
        final String type;
        // priKeys "15" and "16" upload with type "4"; all others use "1".
        if (apkList.get(position).getPriKey().equals("15")) {
            type = "4";
        } else if (apkList.get(position).getPriKey().equals("16")) {
            type = "4";
        } else {
            type = "1";
        }
        String fileName = local_path.substring(local_path.lastIndexOf("/") + 1);
        Map<String, String> map = new HashMap<>();
        map.put("name", fileName);
        map.put("type", type);
        // The Single emits the upload result string, which becomes ApkName or FileName in the
        // payload.
        UploadFileTask.uploadFile(new File(local_path), map)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        String result = null;
                        try {
                            // priKey "15" builds JSON with ClientType 1 and priKey "16" with
                            // ClientType 3, both with version code and current course id and name;
                            // other keys get a Gson-serialized SocketPackageModel.
                            if (apkList.get(position).getPriKey().equals("15")) {
                                //学生端
                                JSONObject json = new JSONObject();
                                json.put("Version", versionCode);
                                json.put("ApkName", s);
                                json.put("ClientType", 1);
                                json.put("course_id", SelectModuleActivity.getCurrentResource().getCourse_id());
                                json.put("course_name", SelectModuleActivity.getCurrentResource().getCourse_name());
                                result = json.toString();
                            } else if (apkList.get(position).getPriKey().equals("16")) {
                                JSONObject json = new JSONObject();
                                json.put("Version", versionCode);
                                json.put("ApkName", s);
                                json.put("ClientType", 3);
                                json.put("course_id", SelectModuleActivity.getCurrentResource().getCourse_id());
                                json.put("course_name", SelectModuleActivity.getCurrentResource().getCourse_name());
                                result = json.toString();
                            } else {
                                SocketPackageModel socketModel = new SocketPackageModel();
                                socketModel.setFileName(s);
                                socketModel.setClassTitle(apkList.get(position).getApk_name());
                                socketModel.setClassType(5);
                                socketModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                                socketModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                                socketModel.setQJson(apkList.get(position).getSize());
                                // The current time in milliseconds, as a string, serves as the
                                // class UUID of this share.
                                socketModel.setClassUuid(System.currentTimeMillis() + "");
                                socketModel.setFileType(12);
                                result = CommUtils.getGson().toJson(socketModel);
                            }
                            return result;
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            // RxJava 2 does not allow a null result from map, so returning null
                            // here makes it signal a NullPointerException, and onError shows its
                            // message.
                            return null;
                        }
                        
                    }
                })
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        
                    }
                    
                    @Override
                    public void onSuccess(String s) {
                        dismissProgressDialog();
                        // The progress dialog is dismissed before sending; the success toast
                        // appears before the socket send itself.
                        sendShareMessage(s);
                    }
                    
                    private void sendShareMessage(String s) {
                        showToast("分享成功");
                        // priKeys "15" and "16" are sent with command "08"; all others use
                        // SocketCommd.getPrimaryCode().
                        if (apkList.get(position).getPriKey().equals("15")) {
                            OkSocketHelper.getInstance().sendMessage("08", s);
                        } else if (apkList.get(position).getPriKey().equals("16")) {
                            OkSocketHelper.getInstance().sendMessage("08", s);
                        } else {
                            OkSocketHelper.getInstance().sendMessage(SocketCommd.getPrimaryCode(), s);
                        }
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }
    
    
    @Override
    public void onDestroy() {
        // Clearing progress and removing pending handler posts stops queued updates from touching
        // the adapter after the fragment is gone.
        downloadProgress.clear();
        this.handler.removeCallbacksAndMessages(null);
        // Unregisters the listener added in initViews so the download manager no longer calls back
        // into this fragment.
        DownloadManagerFactory.getInstance(null).removeListener(this);
        super.onDestroy();
    }
}
