/*
 * Lists local files of the given MIME types in a pull-to-refresh list, and lets the user preview
 * each file, share it through an upload queue, or open it as a task page. initViews registers for
 * EventBus, reads the arguments and calls loadFiles, whose callback replaces fileList and calls
 * refreshList. refreshList builds the adapter once and only notifies it afterwards. Sharing goes
 * from showShareDialog, which builds a ResourceModel and keeps it in pendingShare, to startUpload,
 * which queues an UploadTaskModel on UploadFileController and starts UploadFileService. EventBus
 * codes redraw the list when it is not scrolling or loading, and the share-students code consumes
 * pendingShare. Registration in initViews is paired with unregistration in onDestroy.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingStuShareActivity;
import cn.fentalia.teachanalysismodule.model.LocalFileModel;
import cn.fentalia.teachanalysismodule.service.UploadFileService;
import cn.fentalia.teachanalysismodule.utils.LocalFileTools;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrito.k12ijkplayer.K12IJKPlayer;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CallOtherOpeanFile;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileController;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.UploadTaskModel;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeachingLocalFileListFragment extends BaseFragment {

    private MultiRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseAdapter adapter;
    /**
     * Passed as the last argument of LocalFileTools.loadLocalFiles, while mimeTypes feeds both
     * that call and the media scan in refreshMediaScan.
     */
    private int mimeType;
    private String[] mimeTypes;
    /**
     * Replaced whole by each load callback. The anonymous adapter reads this field on every bind,
     * so it sees a new list without being rebuilt.
     */
    private List<LocalFileModel> fileList;
    /**
     * Set by showShareDialog before any dialog shows, and consumed and nulled by the
     * share-students event, so a later event of that code cannot send the same file twice.
     */
    private ResourceModel pendingShare;//待发送

    /**
     * Written by the scroll listener. While true, upload events skip their redraw and the
     * idle-state handler catches up instead.
     */
    private boolean scrolling = false;//是否在滑动
    private boolean ready = true;
    /**
     * Cleared when the load callback arrives. Event-driven redraws run only while this is false.
     */
    private boolean loading = false;
    /**
     * Only the device-type-1 share dialog is kept here, so that the share-students event can
     * dismiss it once students are picked.
     */
    private AlertDialog shareDialog = null;//弹窗

    /**
     * The argument keys written here must match those read in initViews. A fragment made without
     * this factory has no arguments, and getArguments() there would be null.
     */
    public static TeachingLocalFileListFragment newInstance(int type, String[] strings) {
        Bundle args = new Bundle();
        args.putInt("mimeType_int", type);
        args.putStringArray("mimeType_array", strings);
        TeachingLocalFileListFragment fragment = new TeachingLocalFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_local_file_list_layout;
    }

    @Override
    public void setupView(View view) {
        recyclerView = findView(view, R.id.resource_list_rv);
        refreshLayout = findView(view, R.id.refresh_layout);
    }

    @Override
    public void initViews() {
        // Registered before the first load so that no upload event is missed. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mimeType = getArguments().getInt("mimeType_int");
        mimeTypes = getArguments().getStringArray("mimeType_array");
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._FF3B30));
        // A swipe asks the media scanner to rescan and then reloads at once. The spinner stops
        // only from the load callback, so if an exception is caught here, it keeps spinning.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refreshMediaScan();
                    loadFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first load reads what is already indexed and starts no scan.
        loadFiles();
    }

    /**
     * The callback swaps in the new list, stops the refresh spinner 500 ms later on the recycler
     * view's handler, clears loading and rebuilds the list through refreshList.
     */
    private void loadFiles() {
        LocalFileTools.loadLocalFiles(this, mimeTypes, getActivity().getApplicationContext(), new LocalFileTools.IReadCallBack() {
            @Override
            public void onFilesLoaded(List<LocalFileModel> localFileModels) {
                if (fileList != null) {
                    if (fileList.isEmpty()) {
                        fileList.clear();
                    }
                }
                fileList = localFileModels;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                loading = false;
                refreshList();
            }
        }, mimeType);
    }

    /**
     * 刷新本地文件列表
     */
    private void refreshMediaScan() {
        // On KitKat and later, the documents folder and the storage root are scanned with the
        // fragment's MIME types, and each finished path is broadcast again as a scan request.
        // Older versions broadcast a mounted event for the whole storage. The scan runs in the
        // background, so the reload that follows it in onRefresh may not yet include newly found
        // files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString(),
                            Environment.getExternalStorageDirectory().toString()
                    }, mimeTypes,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            getActivity().sendBroadcast(intent);
                        }
                    });
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Everything is loaded at once, so load-more stays off.
        recyclerView.setLoadMoreEnabled(false);
        // A null or empty list shows the empty state, and the adapter is left as it is.
        if (fileList != null && fileList.size() != 0) {
            // The adapter is built only on the first non-empty load. Later loads reuse it through
            // notifyDataSetChanged, which is enough because it reads fileList by position.
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, final int position) {
                        SimpleDraweeView imageView = holder.getView(R.id.resource_icon);
                        LinearLayout seeLayout = holder.getView(R.id.see_layout);
                        final int fileType = fileList.get(position).getFileType();
                        // The icon comes from the row's file type. Types 5 and 6 load a thumbnail
                        // from the file path, type 8 also hides the preview row, and unlisted
                        // types leave the view's image untouched.
                        switch (fileType) {
                            case 1:
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_word);
                                break;
                            case 2:
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_pdf);
                                break;
                            case 3:
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_ppt);
                                break;
                            case 4:
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_excel);
                                break;
                            case 6:
                            case 5:
                                CommUtils.loadThumbnail(imageView, fileList.get(position).getPath());
                                break;
                            case 7:
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_music);
                                break;
                            case 8:
                                seeLayout.setVisibility(View.GONE);
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_flash);
                                break;
                            case 13:
                                imageView.setImageResource(fentalia.commonmodule.R.mipmap.file_jpg);
                                break;
                            default:
                                break;
                        }
                        ((TextView) holder.getView(R.id.file_name)).setText(fileList.get(position).getName());
                        ((TextView) holder.getView(R.id.file_date_size)).setText(LocalFileTools.formatDate(fileList.get(position).getDate()) + "  " + fileList.get(position).getSize());

                        final TextView shareTv = holder.getView(R.id.share_tv);
                        LinearLayout shareLayout = holder.getView(R.id.share_layout);

                        shareLayout.setVisibility(View.VISIBLE);
                        shareLayout.setClickable(true);

                        // The share label comes from UploadFileController.pendingKeys, keyed by
                        // file uuid. A value of -1 shows the waiting text, any other value shows
                        // as a percentage (45 becomes "45%"), and a uuid missing from the map
                        // shows plain "share".
                        if (UploadFileController.getInstance().pendingKeys.containsKey(fileList.get(position).getUuid())) {
                            if (UploadFileController.getInstance().pendingKeys.get(fileList.get(position).getUuid()) == -1) {
                                shareTv.setText("等待分享");
                            } else {
                                shareTv.setText(UploadFileController.getInstance().pendingKeys.get(fileList.get(position).getUuid()) + "%");
                            }
                        } else {
                            shareTv.setText("分享");
                        }

                        shareLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sharing needs a live socket connection. Without one, a toast is
                                // shown and no dialog opens.
                                if (!isSocketConnected()) {
                                    showToast(getString(R.string.not_connect_pc_tips));
                                    return;
                                }
                                showShareDialog(position);
                            }
                        });

                        seeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Preview routing by type: 1, 3 and 4 open in another app, 2 opens
                                // the PDF preview route with path and name, 5 opens the photo
                                // preview with a one-item list at index 0, and 6 and 7 play in
                                // K12IJKPlayer through a content URI from CommUtils. Any other
                                // type does nothing.
                                switch (fileType) {
                                    case 3:
                                    case 1:
                                    case 4: {
                                        CallOtherOpeanFile.openFile(getActivity(), new File(fileList.get(position).getPath()));
                                        break;
                                    }
                                    case 2: {//PDF
                                        ARouter.getInstance().build("/down/PreviewPdfActivity").withString("pdf_path", fileList.get(position).getPath()).withString("pdf_name", fileList.get(position).getName()).navigation(getActivity());
                                        break;
                                    }
                                    case 5:
                                        ArrayList<String> files = new ArrayList<>();
                                        files.add(fileList.get(position).getPath());
                                        ARouter.getInstance().build("/down/PhotoPreviewActivity").withStringArrayList("files", files).withInt("position", 0).navigation(getActivity());
                                        break;
                                    case 6:
                                    case 7:
                                        K12IJKPlayer.with(getActivity())
                                                .setUrl(CommUtils.getFileUri(getActivity(), fileList.get(position).getPath()))
                                                .setTitle(fileList.get(position).getName())
                                                .start();
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return fileList.size();
                    }

                    @Override
                    public int getItemType(int position) {
                        // Every row uses the same layout, so there is only one view type.
                        return R.layout.teach_item_local_file_layout;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        // This check runs before the type switch, so even type 5, whose branch
                        // rechecks nothing, needs a connection. The inner checks repeat the same
                        // test.
                        if (!isSocketConnected()) {
                            showToast(getString(R.string.not_connect_pc_tips));
                            return;
                        }
                        int fileType = fileList.get(position).getFileType();
                        if (fileType == 6 || fileType == 7) {
                            if (!isSocketConnected()) {
                                showToast(getString(R.string.not_connect_pc_tips));
                                return;
                            }
                            // Types 6 and 7 go through prepareShare with page type 1, which can
                            // upload the file first. Types 1 to 4 open the image task page
                            // directly with from set to 0.
                            prepareShare(position, 1);
                        } else if (fileType == 3 || fileType == 1 || fileType == 2 || fileType == 4) {
                            if (!isSocketConnected()) {
                                showToast(getString(R.string.not_connect_pc_tips));
                                return;
                            }
                            openTaskPage(position, 0, 0);
                        } else if (fileType == 5) {
                            ARouter.getInstance().build("/tools/TuyaActivity").withInt("from", 0).withInt("resource_type", 0).withBoolean("can_draw", true).withString("files", "file://" + fileList.get(position).getPath()).withBoolean("post_file_name", false).withBoolean("post_file", false).withBoolean("is_can_tuya", true).navigation();
                        }
                    }
                };


                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                recyclerView.setup(layoutManager, adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            // The listener is set again on every non-empty refresh and replaces the previous one
            // rather than adding to it.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    Logger.log("newState:" + newState);
                    // State 0 is RecyclerView's idle state. When scrolling stops while uploads
                    // remain in the controller, one redraw shows progress that the event handler
                    // skipped during the scroll.
                    if (newState == 0) {
                        scrolling = false;
                        if (adapter != null) {
                            if (!UploadFileController.getInstance().isEmpty()) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        scrolling = true;
                    }
                }
            });
        } else {
            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
        }
    }

    /**
     * Runs on the main thread because it touches views. Codes 333 and 332 show success or failure
     * toasts, and 330 and 331 only redraw. All four redraw only when the list is neither scrolling
     * nor loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        if (eventBusBundle.getCode() == 333) {
            // The redraw sits inside the try, so an exception from the toast or the list is
            // printed and not thrown back to the EventBus.
            try {
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                if (!scrolling && !loading) {
                    refreshList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventBusBundle.getCode() == 332) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
            if (!scrolling && !loading) {
                refreshList();
            }
        } else if (eventBusBundle.getCode() == 331 ||
                eventBusBundle.getCode() == 330) {
            if (!scrolling && !loading) {
                refreshList();
            }
        } else if (eventBusBundle.getCode() == EventBusCode.getInstance().shareStudentsCode) {
            if (pendingShare != null) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
                startUpload(pendingShare, 2, -999, -999, eventBusBundle.getBundle().getStringArrayList("kids"));
                pendingShare = null;
            }
        }
    }

    /**
     * The message depends on device type, and a ResourceModel is built from the row, with the uuid
     * used as both key and uuid.
     */
    private void showShareDialog(int position) {
        StringBuffer stringBuffer;
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            stringBuffer = new StringBuffer("分享到电脑和当前班级，您可在电脑桌面上查看，学生可在课堂记录中查看。");
        } else {
            stringBuffer = new StringBuffer("分享到电脑，您可在电脑桌面上查看。");
        }
        final ResourceModel model = new ResourceModel();
        model.setTitle(fileList.get(position).getName());
        model.setFile_type(fileList.get(position).getFileType() + "");
        model.setPriKey(fileList.get(position).getUuid());
        model.setUuid(fileList.get(position).getUuid());
        model.setFile_size(fileList.get(position).getL_size());
        model.setLocal_path(fileList.get(position).getPath());
        String fileSize = model.getFile_size();

        // Size limits use the byte count as a string: a 20 MiB file (20971520 > 10485760) gets an
        // extra confirmation line, and a 60 MiB file is refused with a toast before pendingShare
        // is set. An empty size skips both checks, and a non-numeric one makes parseLong throw.
        if (!TextUtils.isEmpty(fileSize)) {
            long size = Long.parseLong(fileSize);
            if (size > 10 * 1024 * 1024 && size <= 50 * 1024 * 1024) {
                stringBuffer
                        .append("\n")
                        .append("文件较大，分享时间可能较长，确定分享?");
            } else if (size > 50 * 1024 * 1024) {
                showToast("文件过大不支持分享");
                return;
            }
        }
        // Stored before either dialog shows, so the students screen opened from the dialog can
        // finish the share through the event. Cancelling does not clear it.
        pendingShare = model;
        if (ClassHelperUtils.getInstance().getDeviceType() == 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.teach_share_dialog, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_content);
            tv.setText(stringBuffer.toString());
            final CheckedTextView pc = (CheckedTextView) view.findViewById(R.id.ct_pc);
            final CheckedTextView clazz = (CheckedTextView) view.findViewById(R.id.ct_class);
            final TextView ok = (TextView) view.findViewById(R.id.tv_ok);
            TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
            Button btnStu = (Button) view.findViewById(R.id.button_stu);

            final AlertDialog dialog;

            // The pc and class toggles together keep the OK button enabled only while at least one
            // of them is checked. Unchecking the last one greys out and disables OK.
            pc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pc.isChecked()) {
                        pc.setChecked(false);
                        if (!clazz.isChecked()) {
                            ok.setClickable(false);
                            ok.setEnabled(false);
                            ok.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                        }
                    } else {
                        pc.setChecked(true);
                        ok.setClickable(true);
                        ok.setEnabled(true);
                        ok.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                    }
                }
            });
            clazz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clazz.isChecked()) {
                        clazz.setChecked(false);
                        if (!pc.isChecked()) {
                            ok.setClickable(false);
                            ok.setEnabled(false);
                            ok.setTextColor(ContextCompat.getColor(getActivity(), R.color._888888));
                        }
                    } else {
                        clazz.setChecked(true);
                        ok.setClickable(true);
                        ok.setEnabled(true);
                        ok.setTextColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                    }
                }
            });


            // The dialog is shown first and its content is replaced afterwards with the inflated
            // view, so the listeners above act on that view.
            dialog = builder.create();
            dialog.show();
            dialog.getWindow().setContentView(view);
            shareDialog = dialog;
            // A checked box maps to 0 and an unchecked one to 1. For example, class checked with
            // pc unchecked gives sendToClazz 0 and copyToDesktop 1, sent with cmd 0.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        int sendToClazz = 1;
                        if (clazz.isChecked()) {
                            sendToClazz = 0;
                        }

                        int copyToDesktop = 1;
                        if (pc.isChecked()) {
                            copyToDesktop = 0;
                        }
                        startUpload(model, 0, sendToClazz, copyToDesktop, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens student selection without closing this dialog. The dialog is dismissed later
            // by the share-students event, which also uploads the pending model.
            btnStu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), TeachingStuShareActivity.class));
                }
            });

        } else {
            // Other device types get a plain confirmation. Confirming logs the K19 analytics event
            // and uploads with cmd 0 and -999 for both flags.
            K12AlertDialog.configureAndShow(getActivity(),
                    "分享",
                    stringBuffer.toString(),
                    "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();

                                BaiduEventUtils.sendEvent(getActivity(), "K19", "分享课件");
                                startUpload(model, 0, -999, -999, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

    }

    /**
     * o must be a ResourceModel, because every access casts it. The upload name is the uuid plus
     * the title's extension from the last dot: uuid "ab12" and title "lesson.pptx" give
     * "ab12.pptx". A title without a dot gives substring(-1) and throws
     * StringIndexOutOfBoundsException, which escapes on the share-students path because that path
     * has no try.
     */
    private void startUpload(Object o, int cmd, int clazz, int pc, List<String> list) {
        Map<String, String> params = new HashMap<>();
        String s = ((ResourceModel) o).getTitle();
        String newName = ((ResourceModel) o).getUuid() + s.substring(s.lastIndexOf("."));
        params.put("name", newName);
        params.put("type", "1");
        params.put("title", s);

        UploadTaskModel taskModel = new UploadTaskModel();
        taskModel.setPrikey(((ResourceModel) o).getPriKey());
        taskModel.setFile(new File(((ResourceModel) o).getLocal_path()));
        taskModel.setMap(params);
        taskModel.setName(((ResourceModel) o).getTitle());
        taskModel.setModel(((ResourceModel) o));

        // cmd is 0 from the share dialogs and 2 from student sharing. clazz and pc carry the 0/1
        // flags or -999 when not used, and list carries the picked students or null.
        taskModel.setCmd(cmd);
        taskModel.setSendtoclass(clazz);
        taskModel.setCopytodesktop(pc);

        taskModel.setKids(list);
        // The task is queued on the shared controller, whose pendingKeys drive the row labels,
        // before the upload service is started.
        UploadFileController.getInstance().enqueue(taskModel);
        getActivity().startService(new Intent(getActivity(), UploadFileService.class));
    }

    private void prepareShare(final int position, final int type) {
        // Paths ending in ".f4v" are refused with a toast before any upload.
        if (fileList.get(position).getPath().endsWith(".f4v")) {
            showToast("抱歉,暂不支持该格式视频。");
            return;
        }
        // When CommUtils reports that the file needs uploading, a waiting dialog covers the
        // upload, and the task page opens only on success with from set to 2. A failure only
        // toasts the error message. Otherwise the page opens at once with from set to 0.
        if (CommUtils.needsUpload(fileList.get(position).getPath())) {
            showWaitingDialog();
            Map<String, String> map = new HashMap<>();
            map.put("name", fileList.get(position).getName());
            map.put("type", "1");
            UploadFileTask.uploadFile(new File(fileList.get(position).getPath()), map).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(String newName) {
                    dismissProgressDialog();
                    // The row's name is overwritten with the name returned by the upload, so the
                    // list shows that name on its next redraw, and the new task model takes it as
                    // its title.
                    fileList.get(position).setName(newName);
                    openTaskPage(position, type, 2);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    showToast(e.getMessage());
                }
            });
        } else {
            openTaskPage(position, type, 0);
        }
    }

    /**
     * Looks for an existing task with the row's uuid in MoreTaskUtils. With type 1, every time
     * counter passed before the match is also stopped, and tasks after the match are left alone
     * because the loop breaks.
     */
    private void openTaskPage(int position, int type, int from) {
        String uuid = fileList.get(position).getUuid();
        boolean hasFind = false;
        Bundle bundle = new Bundle();
        for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
            if (type == 1) {
                if (MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter() != null) {
                    MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter().stop();
                }
            }
            if (uuid.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                MoreTaskModel mModel = MoreTaskUtils.getInstance().getTasks().get(i);
                // A matched task resumes from its counter's elapsed milliseconds, or from 0 if the
                // counter finished. The counter is then stopped and dropped, so the opened page
                // starts without it.
                if (mModel.getTimeCounter() != null) {
                    if (mModel.getTimeCounter().isFinished()) {
                        mModel.setPosition(0);
                    } else {
                        mModel.setPosition((int) mModel.getTimeCounter().getElapsedMillis());
                    }
                    mModel.getTimeCounter().stop();
                    mModel.setTimeCounter(null);
                }
                bundle.putSerializable("task_model", mModel);
                hasFind = true;
                break;
            }
        }
        // If no task matches, a fresh model is built from the row, with the file path used for
        // both the file and the image folder, starting at position 0 and tagged with from.
        if (!hasFind) {
            MoreTaskModel mModel = new MoreTaskModel();
            mModel.setFilePath(fileList.get(position).getPath());
            mModel.setImgFolderPath(fileList.get(position).getPath());
            mModel.setPosition(0);
            mModel.setUuid(uuid);
            mModel.setType(fileList.get(position).getFileType());
            mModel.setTitle(fileList.get(position).getName());
            mModel.setFrom(from);
            bundle.putSerializable("task_model", mModel);
        }

        // Type 0 opens the image navigation page, and any other value opens the video player. Both
        // receive the model under "task_model".
        if (type == 0) {
            ARouter.getInstance().build("/teach/ImageNaviActivity").with(bundle).navigation();
        } else {
            ARouter.getInstance().build("/teach/VideoPlayActivity").with(bundle).navigation();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
