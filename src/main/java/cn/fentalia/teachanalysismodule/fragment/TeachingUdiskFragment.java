/*
 * Shows the folder listing of a connected PC disk and lets the teacher browse it, open entries and
 * share files over the socket link held by OkSocketHelper. Folder requests go out as command "53"
 * messages: Operat O for the root, N for a child path and P for the parent on back. Each "53"
 * reply replaces fileModel and redraws the list through showFileList, whose adapter reads whatever
 * fileModel currently holds. Opening images or flash sends "58" after storing selectedType,
 * selectedFullPath and selectedIndex, and the later "58" reply depends on those fields being set
 * first. fromSource, read from the "from" argument, decides which host activity every cast expects
 * (TeachingMainActivity for 0, TeachingUdiskActivity otherwise) and whether images are opened for
 * drawing or downloaded and handed back through EventBus.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingMainActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingStuShareActivity;
import cn.fentalia.teachanalysismodule.activity.TeachingUdiskActivity;
import cn.fentalia.teachanalysismodule.model.FileResourceModel;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseLazyFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingUdiskFragment extends BaseLazyFragment {

    private MultiRecyclerView resourceList;
    private SwipeRefreshLayout refreshLayout;
    /**电脑U盘实体*/
    private FileResourceModel fileModel;
    /**
     * 0 when hosted by TeachingMainActivity, any other value when hosted by TeachingUdiskActivity.
     * It is set once in initData from the "from" argument, and each activity cast, share button
     * and open branch checks it, so a mismatch with the real host makes the casts fail.
     */
    private int fromSource;
    /**
     * Entry picked by a share button. It is kept until the shareToClass event arrives, so that the
     * class ids carried by that event can be attached to it, and it is cleared once that event has
     * been handled.
     */
    private FileResourceModel.FilesEntity selectedFile;
    private BaseAdapter adapter;
    /**
     * Class-share dialog that is showing now. The field lets receiverEventBus dismiss it when the
     * class selection comes back from another screen.
     */
    private AlertDialog shareDialog;
    /**
     * Full path of the last tapped non-folder entry. The "58" reply takes the file name after its
     * last '/' from this value.
     */
    private String selectedFullPath;
    /**
     * Type code of the last tapped non-folder entry. It decides which branch of the "58" reply
     * runs, so it must be set before "58" is sent.
     */
    private int selectedType;
    /**电脑U盘路径*/
    public String currentPath;
    /**是否已进入子目录*/
    public boolean inFolder = false;
    /**
     * Set by loadDiskFiles after it has requested one specific folder, so that onFirstUserVisible
     * does not follow up with a root request that would replace that listing.
     */
    private boolean exitSent = false;
    /**
     * Url from the last image "58" reply. openFile mode 2 passes it to TuyaActivity as "files".
     */
    private String fileUrl;

    /**
     * Created on the first shareImages call and reused for every later download.
     */
    private DownLoadHelper downloadHelper;
    /**
     * False for type 13 images and true for type 5. It is passed to TuyaActivity as is_can_tuya.
     */
    private boolean canTuya = true;
    /**
     * Remote image urls collected for download when fromSource is not 0. Both "58" and "23"
     * replies append to it, and its current size is where a "23" reply resumes numbering.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**返回键处理方式: 0 返回上级目录, 其他关闭页面*/
    public int viewMode = 0;
    /**
     * Local paths of finished downloads, in the order they were requested. They are posted under
     * wordImgList when all downloads complete.
     */
    private ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * List position of the image being opened. openFile uses it once the "58" reply arrives.
     */
    private int selectedIndex;


    /**
     * Stores Source under "from". initData reads that key back, with 0 (TeachingMainActivity host)
     * as the default when it is missing.
     */
    public static TeachingUdiskFragment newInstance(int Source) {

        Bundle args = new Bundle();
        args.putInt("from", Source);
        TeachingUdiskFragment fragment = new TeachingUdiskFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_teaching_udisk;
    }

    /**
     * 初始化控件
     * @param rootView rootView
     */
    @Override
    public void initView(View rootView) {
        resourceList = (MultiRecyclerView) findView(rootView, R.id.resource_list_rv);
        refreshLayout = (SwipeRefreshLayout) findView(rootView, R.id.refresh_layout);
    }

    /**
     * 隐藏或展示注册和移除socket
     * @param hidden hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Receiver registration follows visibility, so a hidden fragment handles no socket
        // replies. onUserVisible and onUserInvisible do the same when the fragment is paged in or
        // out.
        if (hidden) {
            Logger.log("onHiddenChanged removeListener");

            //隐藏,移除监听
            OkSocketHelper.getInstance().removeReceiver(this);
        } else {
            Logger.log("onHiddenChanged registListener");

            //显示,注册监听
            OkSocketHelper.getInstance().addReceiver(this);
        }

        super.onHiddenChanged(hidden);

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so receiverEventBus only fires between
        // those two calls.
        EventBus.getDefault().register(this);
        // A missing argument falls back to 0, the TeachingMainActivity path, and that host gets
        // the root title with no back button.
        fromSource = getArguments().getInt("from", 0);
        if (fromSource == 0) {
            //先默认为从主页面进入左右滑动
            ((TeachingMainActivity) getActivity()).setTitleText("电脑U盘");
            ((TeachingMainActivity) getActivity()).setBackButtonVisible(false);
        } else {
            //这里为侧边栏点击进入为上下滑动
            ((TeachingUdiskActivity) getActivity()).setTitleText("电脑U盘");
            ((TeachingUdiskActivity) getActivity()).showBackButton(true);
            // viewMode 1 makes onBackAction close the host activity instead of asking the PC for
            // the parent folder.
            viewMode = 1;
        }
        // When the link is up, the list stays unset until a "53" reply arrives. When it is down,
        // showFileList shows the current fileModel, which gives the empty view if no reply has
        // ever been received.
        if (!isSocketConnected()) {
            //未连接socket时加载本地数据
            showFileList();
        }
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._F97871));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //获取最新的内容
                try {
                    JSONObject obj = new JSONObject();
                    //判断是否连接数据线
                    if (isSocketConnected()) {
                        // Outside a folder, the root is requested again and currentPath is reset
                        // to the root label. Inside a folder, the folder that currentPath names is
                        // requested again.
                        if (!inFolder) {
                            obj.put("Operat", "O");
                            currentPath = "电脑U盘";
                            // org.json removes a key that is put with a null value, so this
                            // message carries only Operat.
                            obj.put("OperatFilePath", null);
                        } else {
                            obj.put("Operat", "N");
                            obj.put("OperatFilePath", currentPath);
                        }
                        OkSocketHelper.getInstance().sendMessage("53", obj.toString());

                    } else {
                        //显示断开连接的流程
                        //先默认为从主页面进入左右滑动
                        if (fromSource ==0) {
                            ((TeachingMainActivity) getActivity()).setTitleText("电脑U盘");
                            ((TeachingMainActivity) getActivity()).setBackButtonVisible(false);
                        } else {
                            //这里为侧边栏点击进入为上下滑动
                            ((TeachingUdiskActivity) getActivity()).setTitleText("电脑U盘");
                            ((TeachingUdiskActivity) getActivity()).showBackButton(true);
                            viewMode = 1;
                        }
                        resourceList.setViewState(MultiRecyclerView.ViewState.EMPTY);
                    }

                    // The spinner is stopped right after the request is sent, not when the "53"
                    // reply arrives.
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // Completes a share that started at a share button, once the class picker has returned the
        // chosen class ids under "kids". Without a remembered selectedFile the event is ignored.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().shareToClass) {
            //如果全局分享按钮点击后,eventbus返回的事件,此处选择班级,在之前已经选取了文件,如果未选中文件,此处什么都不做
            if (selectedFile == null) {
                return;
            }

            if (shareDialog != null) {
                shareDialog.dismiss();
                shareDialog = null;
            }
            try {
                SocketPackageModel socketPackageModel = new SocketPackageModel();
                socketPackageModel.setFileName(selectedFile.getName());
                socketPackageModel.setUrl(selectedFile.getFullPath());
                socketPackageModel.setFileType(selectedFile.getType());
                // Course id and name come from the resource that SelectModuleActivity currently
                // holds. Any exception while building or sending the message is only printed.
                socketPackageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                socketPackageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                socketPackageModel.setClassTitle(selectedFile.getName());
                // The current time in milliseconds, as a string, serves as the id for this share.
                socketPackageModel.setClassUuid(System.currentTimeMillis() + "");
                socketPackageModel.setClassType(5);
                // The file size string travels in the QJson field.
                socketPackageModel.setQJson(selectedFile.getFileSize());
                socketPackageModel.setKids(null);
                // cmd 2 marks the message that carries class ids. The OK button in the share
                // dialog sends cmd 0 with no ids instead.
                socketPackageModel.setCmd(2);
                //用户所选的班级id数组
                socketPackageModel.setKids(eventBusBundle.getBundle().getStringArrayList("kids"));
                OkSocketHelper.getInstance().sendMessage("59", CommUtils.getGson().toJson(socketPackageModel));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared whether sending succeeded or failed, so a later event without a new
            // selection does nothing.
            selectedFile = null;
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        //显示注册
        OkSocketHelper.getInstance().addReceiver(this);
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        //隐藏,移除
        OkSocketHelper.getInstance().removeReceiver(this);
    }

    /**
     * 显示本地数据,如果没有数据显示为空图片
     */
    private void showFileList() {
        // Load-more is switched off, and each reply's listing is shown as one whole list.
        resourceList.setLoadMoreEnabled(false);
        // A null model, a null file list and an empty file list all show the empty view and leave
        // the adapter untouched.
        if (fileModel == null ||fileModel.getFiles() == null ||  fileModel.getFiles().size() == 0) {
            resourceList.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        // The adapter is built only once. Because it reads fileModel on every bind, later calls
        // just notify it after onMessage has replaced fileModel, and then scroll back to the top.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemType(int i) {
                    return R.layout.teach_item_resource;
                }

                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    ImageView resource_type = (ImageView) holder.getView(R.id.resource_icon);
                    // The type code picks the icon. Code 11 also uses iconType to choose among
                    // four folder icons: 0, 1, 2 and anything else. Codes with no case here set no
                    // icon.
                    int fileType = fileModel.getFiles().get(position).getType();
                    int icon_type = fileModel.getFiles().get(position).getIconType();
                    switch (fileType) {
                        case 1:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_word);
                            break;
                        case 2:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_pdf);
                            break;
                        case 3:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_ppt);
                            break;
                        case 4:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_excel);
                            break;
                        case 5:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_jpg);
                            break;
                        case 6:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_video);
                            break;
                        case 7:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_music);
                            break;
                        case 8:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_flash);
                            break;
                        case 10:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.common_yasuobao);
                            break;
                        case 11:
                            if (icon_type == 0) {
                                resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_wjj);
                            } else if (icon_type == 1) {
                                resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_c);
                            } else if (icon_type == 2) {
                                resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_u);
                            } else {
                                resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_desktop);
                            }
                            break;
                        case 12:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_apk);
                            break;
                        case 13:
                            resource_type.setImageResource(fentalia.commonmodule.R.mipmap.file_jpg);
                            break;
                    }
                    TextView resourceName = (TextView) holder.getView(R.id.wenjian_name);
                    //显示文件名
                    resourceName.setText(fileModel.getFiles().get(position).getName());
                    //显示文件修改的时间大小
                    TextView itemRescourseNum = (TextView) holder.getView(R.id.wenjian_num);
                    // Folders (type 11) show an item count taken from fileSize, with the formatted
                    // last-write time in front when one is present. They never show the share
                    // control.
                    if (fileType == 11) {
                        //文件夹类型时的处理
                        if (TextUtils.isEmpty(fileModel.getFiles().get(position).getLastWriteTime())) {
                            // With no time and a fileSize of "7", this reads 共有7个项目.
                            itemRescourseNum.setText("共有" + fileModel.getFiles().get(position).getFileSize() + "个项目");

                        } else {
                            itemRescourseNum.setText(CommUtils.formatTime(Long.parseLong(fileModel.getFiles().get(position).getLastWriteTime()), new SimpleDateFormat("yyyy年M月d日 HH:mm  ")) + "共有" + fileModel.getFiles().get(position).getFileSize() + "个项目");

                        }
                        holder.setVisibility2(R.id.line_view, View.INVISIBLE);
                        holder.setVisibility2(R.id.share_tv, View.INVISIBLE);
                    } else {
                        //普通资源类型的处理
                        if (TextUtils.isEmpty(fileModel.getFiles().get(position).getLastWriteTime())) {
                            // An empty fileSize is read as 0, so the text becomes
                            // formatFileSize(0).
                            itemRescourseNum.setText(CommUtils.formatFileSize(Long.parseLong(TextUtils.isEmpty(fileModel.getFiles().get(position).getFileSize()) ? "0" : fileModel.getFiles().get(position).getFileSize())));

                        } else {
                            itemRescourseNum.setText(CommUtils.formatTime(Long.parseLong(fileModel.getFiles().get(position).getLastWriteTime()), new SimpleDateFormat("yyyy年M月d日 HH:mm   ")) + CommUtils.formatFileSize(Long.parseLong(fileModel.getFiles().get(position).getFileSize())));

                        }

                        // The share control is visible only when ClassHelperUtils reports the wifi
                        // check enabled, the type is not 8 or 10, and fromSource is 0. Every other
                        // combination hides it.
                        if (ClassHelperUtils.getInstance().isWifiCheckEnabled()) {
                            //等于1 就是上课模式，能上课就能分享
                            if (fileType != 8 && fileType != 10) {
                                //从主页面进入时显示分享按钮
                                if (fromSource == 0) {
                                    holder.setVisibility2(R.id.line_view, View.VISIBLE);
                                    holder.setVisibility2(R.id.share_tv, View.VISIBLE);
                                } else {
                                    holder.setVisibility2(R.id.line_view, View.INVISIBLE);
                                    holder.setVisibility2(R.id.share_tv, View.INVISIBLE);
                                }
                                TextView share_tv = (TextView) holder.getView(R.id.share_tv);
                                share_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //弹出提示当前是不是分享该文件到班级，还是要分享到pc
                                        //先判断是否成功的连接上数据线

                                        if (!isSocketConnected()) {
                                            showToast(getString(R.string.not_connect_pc_tips));

                                            return;
                                        }

                                        // Remembered before the size check so that
                                        // receiverEventBus can finish the share with the class ids
                                        // it receives.
                                        selectedFile = fileModel.getFiles().get(position);
                                        String content = "分享给当前班级，学生可在课堂记录中查看。";
                                        Long fileSize = Long.parseLong(TextUtils.isEmpty(fileModel.getFiles().get(position).getFileSize()) ? "0" : fileModel.getFiles().get(position).getFileSize());

                                        //存储数据时，里面存的单位是Byte。所以给文件大小设置大小。
                                        if (fileSize > 10 * 1024 * 1024 && fileSize <= 50 * 1024 * 1024) {
                                            content = "文件较大，分享时间可能较长，确定分享?";

                                        } else if (fileSize > 50 * 1024 * 1024) {
                                            showToast("文件过大不支持分享");
                                            return;
                                        }
                                        // With the check enabled, a custom dialog offers the class
                                        // and student options. Otherwise a plain K12AlertDialog
                                        // asks for confirmation.
                                        if (ClassHelperUtils.getInstance().isWifiCheckEnabled()) {
                                            //等于1 就是上课模式，能上课就能分享
                                            AlertDialog.Builder shareDialogBuilder = new AlertDialog.Builder(getActivity());
                                            View shareView = LayoutInflater.from(getActivity()).inflate(R.layout.teach_share_dialog,null);
                                            TextView tvContent = (TextView) shareView.findViewById(R.id.tv_content);
                                            tvContent.setText(content.toString());
                                            CheckedTextView ctPc = (CheckedTextView) shareView.findViewById(R.id.ct_pc);
                                            CheckedTextView ctClass = (CheckedTextView) shareView.findViewById(R.id.ct_class);
                                            //去除分享到电脑按钮，设置分享给班级的布局参数
                                            ctPc.setVisibility(View.GONE);
                                            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ctClass.getLayoutParams());
                                            params.setMargins(0,DisplayUtil.dpToPx(getActivity(),18),0,0);
                                            params.topToBottom=R.id.tv_content;
                                            ctClass.setLayoutParams(params);
                                            TextView tvOK = (TextView) shareView.findViewById(R.id.tv_ok);
                                            TextView tvCancel = (TextView) shareView.findViewById(R.id.tv_cancel);
                                            Button buttonStu = (Button) shareView.findViewById(R.id.button_stu);
                                            AlertDialog shareDialog = shareDialogBuilder.create();
                                            shareDialog.show();
                                            // Setting the window content after show() replaces the
                                            // dialog's default body with shareView.
                                            shareDialog.getWindow().setContentView(shareView);
                                            // Kept on the field so that receiverEventBus can
                                            // dismiss this dialog when the class selection comes
                                            // back.
                                            TeachingUdiskFragment.this.shareDialog = shareDialog;
                                            tvOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        BaiduEventUtils.sendEvent(getActivity(), "K19", "分享课件");
                                                        shareDialog.dismiss();
                                                        SocketPackageModel socketPackageModel = new SocketPackageModel();
                                                        socketPackageModel.setFileName(fileModel.getFiles().get(position).getName());
                                                        socketPackageModel.setUrl(fileModel.getFiles().get(position).getFullPath());
                                                        socketPackageModel.setFileType(fileModel.getFiles().get(position).getType());
                                                        socketPackageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                                                        socketPackageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                                                        socketPackageModel.setClassTitle(fileModel.getFiles().get(position).getName());
                                                        socketPackageModel.setClassUuid(System.currentTimeMillis() + "");
                                                        socketPackageModel.setClassType(5);
                                                        socketPackageModel.setQJson(fileModel.getFiles().get(position).getFileSize());
                                                        socketPackageModel.setKids(null);
                                                        // OK sends the share at once with cmd 0, sendtoclass
                                                        // 0 and no class ids.
                                                        socketPackageModel.setCmd(0);
                                                        socketPackageModel.setSendtoclass(0);
                                                        OkSocketHelper.getInstance().sendMessage("59", CommUtils.getGson().toJson(socketPackageModel));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    shareDialog.dismiss();
                                                }
                                            });
                                            buttonStu.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The student button only opens
                                                    // TeachingStuShareActivity and leaves the dialog
                                                    // open.
                                                    startActivity(new Intent(getActivity(), TeachingStuShareActivity.class));
                                                }
                                            });
                                        } else {
                                            //弹出小窗
                                            K12AlertDialog.configureAndShow(getActivity(), "分享", content, "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        SocketPackageModel socketPackageModel = new SocketPackageModel();
                                                        socketPackageModel.setFileName(fileModel.getFiles().get(position).getName());
                                                        socketPackageModel.setUrl(fileModel.getFiles().get(position).getFullPath());
                                                        socketPackageModel.setFileType(fileModel.getFiles().get(position).getType());
                                                        socketPackageModel.setCourseId(SelectModuleActivity.getCurrentResource().getCourse_id());
                                                        socketPackageModel.setCourseName(SelectModuleActivity.getCurrentResource().getCourse_name());
                                                        socketPackageModel.setClassTitle(fileModel.getFiles().get(position).getName());
                                                        socketPackageModel.setClassUuid(System.currentTimeMillis() + "");
                                                        socketPackageModel.setClassType(5);
                                                        socketPackageModel.setQJson(fileModel.getFiles().get(position).getFileSize());
                                                        OkSocketHelper.getInstance().sendMessage("59", CommUtils.getGson().toJson(socketPackageModel));
                                                        dialogInterface.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, "取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                        }

                                    }
                                });

                            } else {
                                holder.setVisibility2(R.id.line_view, View.INVISIBLE);
                                holder.setVisibility2(R.id.share_tv, View.INVISIBLE);
                            }


                        } else {
                            //不等于1 就是未上课或者暂定，
                            holder.setVisibility2(R.id.line_view, View.INVISIBLE);
                            holder.setVisibility2(R.id.share_tv, View.INVISIBLE);

                        }

                    }
                }

                /**
                 * 点击事件，打开文件或文件夹
                 */
                @Override
                public void onItemClick(View view, final int position) {
                    try {
                        //先判断是否成功的连接上数据线

                        if (!isSocketConnected()) {
                            showToast(getString(R.string.not_connect_pc_tips));
                            return;
                        }
                        JSONObject obj = new JSONObject();
                        // currentPath is set to the folder now shown, before this tap's own
                        // request goes out.
                        currentPath = fileModel.getFilePath();
                        // Folders (11) and archives (10) are both browsed by requesting their
                        // listing with "53" and N. Only archives show a loading view, which the
                        // "53" reply hides. viewMode 0 makes the back key ask for the parent
                        // again.
                        if (fileModel.getFiles().get(position).getType() == 11 || fileModel.getFiles().get(position).getType() == 10) {
                            if (fileModel.getFiles().get(position).getType() == 10) {
                                showLoading();
                            }
                            viewMode = 0;
                            //如果是文件夹或者压缩包则进入文件夹
                            obj.put("Operat", "N");
                            obj.put("OperatFilePath", fileModel.getFiles().get(position).getFullPath());
                            OkSocketHelper.getInstance().sendMessage("53", obj.toString());
                        } else {
                            //如果是文件则调用PC的打开程序
                            //记录选中的类型，以便在收到cmd58时判断打开什么文件。
                            selectedType = fileModel.getFiles().get(position).getType();
                            //获取选中的fullPath,打开中分享的参数
                            selectedFullPath = fileModel.getFiles().get(position).getFullPath();
                            // Types 1 to 3 all open through openFile mode 0 when fromSource is 0.
                            // Otherwise types 1 and 2 send the path through
                            // SocketJsonUtils.sendFilePath and type 3 is refused with a toast.
                            if (selectedType == 1 || selectedType == 3 || selectedType == 2) {
                                //word、ppt,pdf
                                if (fromSource == 0) {
                                    openFile(position, 0);
                                } else if (selectedType == 1 || selectedType == 2) {
                                    try {
                                        //打开文件
                                        //点击任意按钮,显示加载进度条
                                        showLoading();
                                        openDocument(fileModel.getFiles().get(position).getFullPath());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast("暂不支持该格式的文件");
                                }
                            } else if (selectedType == 6 || selectedType == 7) {
                                //视频、音频

                                selectedFullPath = fileModel.getFiles().get(position).getFullPath();
                                //打开文件或者分享
                                if (fromSource == 0) {
                                    openFile(position, 1);
                                } else {
                                    showToast("暂不支持该格式的文件");
                                }
                            } else if (selectedType == 8) {
                                //flash
                                if (fromSource == 0) {
                                    if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                                        ClassHelperUtils.getInstance().showStopPresentationDialog();
                                    } else {
                                        JSONObject param = new JSONObject();
                                        selectedFullPath = fileModel.getFiles().get(position).getFullPath();
                                        param.put("FilePath", selectedFullPath);
                                        OkSocketHelper.getInstance().sendMessage("58", param.toString());
                                        //打开触屏笔工具
                                        ARouter.getInstance().build("/tools/TouchBoardActivity").navigation();
                                    }

                                } else {
                                    showToast("暂不支持该格式的文件");
                                }
                            } else if (selectedType == 5 || selectedType == 13) {
                                //图片
                                //点击任意按钮,显示加载进度条
                                showLoading();
                                if (selectedType == 13) {
                                    canTuya = false;
                                } else {
                                    canTuya = true;
                                }

                                selectedIndex = position;
                                JSONObject param = new JSONObject();
                                selectedFullPath = fileModel.getFiles().get(position).getFullPath();
                                param.put("FilePath", selectedFullPath);
                                OkSocketHelper.getInstance().sendMessage("58", param.toString());

                            } else if (selectedType == 12) {
                                //安装包，只能分享
                                showToast("安装包文件只支持分享");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public int getItemCount() {
                    // Called only after showFileList has checked that fileModel and its list are
                    // non-null.
                    return fileModel.getFiles().size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            resourceList.setup(layoutManager, adapter);
        } else {
            adapter.notifyDataSetChanged();
            resourceList.scrollToPosition(0);
        }
         resourceList.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }


    /**
     * 恢复,重新设置分辨率
     */
    @Override
    public void onResume() {
        super.onResume();
        // AutoSize rescales the density so that the screen width counts as 1024 design units. It
        // is reapplied on every resume.
        AutoSize.autoConvertDensity(getActivity(), 1024, true);
    }

    /**
     * 打开文件: 0 文档, 1 视频音频, 2 图片
     */
    private void openFile(int position, int temOrSharp) {
        // Modes 0 and 1 look up a saved task in MoreTaskUtils by the entry's uuid and pass it as
        // task_model. Mode 2 skips that lookup and opens TuyaActivity with fileUrl, so the "58"
        // reply must have set fileUrl first. Any other mode opens nothing.
        hideLoading();
        Bundle bundle = new Bundle();
        if (temOrSharp == 0 || temOrSharp == 1) {
            boolean fileTaskExist = false;
            String uuid = fileModel.getFiles().get(position).getUuid();
            MoreTaskModel mTaskModel;
            for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
                // In video mode, each task timer met while scanning is stopped, up to and
                // including the match. Tasks after the match are not visited.
                if (temOrSharp == 1 && MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter() != null) {
                    MoreTaskUtils.getInstance().getTasks().get(i).getTimeCounter().stop();
                }
                if (uuid.equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                    fileTaskExist = true;
                    //更新播放进度
                    mTaskModel = MoreTaskUtils.getInstance().getTasks().get(i);
                    if (mTaskModel.getTimeCounter() != null) {
                        // Resume point: 0 if the timer has finished, otherwise its elapsed millis
                        // cast to int. The timer is then stopped and detached from the task before
                        // the task goes into the bundle.
                        if (mTaskModel.getTimeCounter().isFinished()) {
                            mTaskModel.setPosition(0);
                        } else {
                            mTaskModel.setPosition((int) mTaskModel.getTimeCounter().getElapsedMillis());
                        }
                        mTaskModel.getTimeCounter().stop();
                        mTaskModel.setTimeCounter(null);
                    }
                    bundle.putSerializable("task_model", mTaskModel);
                    break;
                }
            }
            // A new task starts at position 0 with an empty image folder and from 1, and is passed
            // in the bundle without being added to MoreTaskUtils here.
            if (!fileTaskExist) {
                //任务中没有,添加任务
                MoreTaskModel mMoreTaskModel = new MoreTaskModel();
                mMoreTaskModel.setFilePath(fileModel.getFiles().get(position).getFullPath());
                mMoreTaskModel.setImgFolderPath("");
                mMoreTaskModel.setPosition(0);
                mMoreTaskModel.setUuid(fileModel.getFiles().get(position).getUuid());
                mMoreTaskModel.setType(fileModel.getFiles().get(position).getType());
                mMoreTaskModel.setTitle(fileModel.getFiles().get(position).getName());
                mMoreTaskModel.setFrom(1);
                bundle.putSerializable("task_model", mMoreTaskModel);
            }
        }
        if (temOrSharp == 0) {
            ARouter.getInstance().build("/teach/ImageNaviActivity").with(bundle).navigation();
        } else if (temOrSharp == 1) {
            ARouter.getInstance().build("/teach/VideoPlayActivity").with(bundle).navigation();
        } else if (temOrSharp == 2) {
            ARouter.getInstance().build("/tools/TuyaActivity")
                    .withInt("from", 0)
                    .withInt("resource_type", 0)
                    .withBoolean("can_draw", true)
                    .withString("files", fileUrl)
                    .withBoolean("post_file_name", false)
                    .withBoolean("post_file", false)
                    .withBoolean("is_can_tuya", canTuya)
                    .navigation();
        }

    }

    /**
     * 已连接时向电脑请求U盘目录,未连接时显示本地数据
     */
    public void loadDiskFiles() {
        // When TeachingMainActivity.newDiskFile is set, it is used once. Its folder is requested,
        // exitSent stops onFirstUserVisible from asking for the root afterwards, and the static
        // field is cleared. Without the link, the current fileModel is shown instead.
        if (isSocketConnected()) {
            try {
                if (TeachingMainActivity.newDiskFile != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("Operat", "N");
                    obj.put("OperatFilePath", TeachingMainActivity.newDiskFile.getFullPath());
                    OkSocketHelper.getInstance().sendMessage("53", obj.toString());
                    exitSent = true;
                    TeachingMainActivity.newDiskFile = null;

                } else {
                    JSONObject obj = new JSONObject();

                    obj.put("Operat", "O");
                    currentPath = "电脑U盘";
                    obj.put("OperatFilePath", null);
                    OkSocketHelper.getInstance().sendMessage("53", obj.toString());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showFileList();
        }

    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Skipped when loadDiskFiles has already asked for a specific folder. Otherwise the root
        // listing is requested the first time the page becomes visible.
        if (!exitSent) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("Operat", "O");
                currentPath = "电脑U盘";
                obj.put("OperatFilePath", null);
                OkSocketHelper.getInstance().sendMessage("53", obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * 点击back的时候
     */
    public void onBackAction(int viewMode) {
        // viewMode 0 asks the PC for the parent of the folder in fileModel with Operat P, and the
        // "53" reply redraws the list. With no listing yet, nothing is sent. Any other value
        // closes the host activity.
        if (viewMode == 0) {
            // 发送cmd53给电脑获取父目录
            if (fileModel != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("Operat", "P");
                    obj.put("OperatFilePath", fileModel.getFilePath());
                    OkSocketHelper.getInstance().sendMessage("53", obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    private void openDocument(String path) throws JSONException {
        // Used only for types 1 and 2 when fromSource is not 0. The path is handed straight to
        // SocketJsonUtils.sendFilePath.
        SocketJsonUtils.sendFilePath(path);
    }

    /**
     * 处理socket返回的消息
     *
     * @param cmd  cmd
     * @param data data
     */
    @Override
    public void onMessage(String cmd, String data) {
        Logger.log("receive= " + cmd + "   " + data);
        try {
            // Any exception while handling a reply, including JSON parse errors, is caught at the
            // end and only printed.
            switch (cmd) {
                case "53":
                    // The reply replaces fileModel as a whole. Status "0" marks the root. Any
                    // other status marks a subfolder, which sets inFolder, shows the back button
                    // and uses the path as the title, so D:\docs becomes D:〉docs.
                    fileModel = CommUtils.getGson().fromJson(data, FileResourceModel.class);
                    currentPath = fileModel.getFilePath();
                    hideLoading();
                    if (fromSource == 0) {
                        //根据status判断进入的是左右滑动的电脑U盘还是上下滑动的电脑U盘
                        if (fileModel.getStatus().equals("0")) {
                            //先默认为从主页面进入左右滑动
                            inFolder = false;
                            ((TeachingMainActivity) getActivity()).setTitleText("电脑U盘");
                            ((TeachingMainActivity) getActivity()).setBackButtonVisible(inFolder);

                        } else {
                            //这里为侧边栏点击进入为上下滑动
                            inFolder = true;
                            ((TeachingMainActivity) getActivity()).setBackButtonVisible(inFolder);
                            ((TeachingMainActivity) getActivity()).setTitleText(fileModel.getFilePath().replace("\\", "〉"));
                        }

                        showFileList();

                    } else {
                        //根据status判断进入的是左右滑动的电脑U盘还是上下滑动的电脑U盘
                        if (fileModel.getStatus().equals("0")) {
                            //先默认为从主页面进入左右滑动
                            inFolder = false;
                            ((TeachingUdiskActivity) getActivity()).setTitleText("电脑U盘");
                            ((TeachingUdiskActivity) getActivity()).showBackButton(inFolder);
                            // At the root inside TeachingUdiskActivity, back closes the page. A
                            // subfolder keeps the viewMode that onItemClick set to 0 on entering.
                            viewMode = 1;

                        } else {
                            //这里为侧边栏点击进入为上下滑动
                            inFolder = true;
                            ((TeachingUdiskActivity) getActivity()).showBackButton(inFolder);
                            ((TeachingUdiskActivity) getActivity()).setTitleText(fileModel.getFilePath().replace("\\", "〉"));
                        }

                        showFileList();
                    }
                    break;

                case "58":
                    //打开文件
                    String fName = selectedFullPath.substring(selectedFullPath.lastIndexOf("/") + 1);
                    JSONObject pptObj = new JSONObject();
                    // Flash replies trigger a "20" message with Flag 1 and that name. Image
                    // replies carry the image address in Url.
                    if (selectedType == 8) {
                        pptObj.put("Flag", 1);
                        pptObj.put("FileName", fName);
                        OkSocketHelper.getInstance().sendMessage("20", pptObj.toString());
                    } else if (selectedType == 5 || selectedType == 13) {

                        JSONObject jsonObject = new JSONObject(data);
                        fileUrl = jsonObject.optString("Url");
                        // With fromSource 0, the image opens for drawing through openFile mode 2.
                        // Otherwise a non-empty url is added to imageUrls and everything collected
                        // so far is downloaded.
                        if (fromSource == 0) {
                            openFile(selectedIndex, 2);
                        } else {
                            if (!TextUtils.isEmpty(fileUrl)) {
                                imageUrls.add(fileUrl);
                            }
                            shareImages(imageUrls);
                        }

                    }
                    break;

                case "59":
                    //文件分享
                    showToast("分享成功");
                    break;
                case "23":
                    // Only fromSource 1 collects multi-page images. Each "23" reply reports
                    // TotalCount, the folder Url and CurrentCount.
                    if (fromSource == 1) {
                        showWaitingDialog("正在接收图片");
                        //遍历所有图片网址,发送给父类页面用户填充图片
                        JSONObject jObj = new JSONObject(data);
                        int imgCount = jObj.optInt("TotalCount");
                        String folderUrls = jObj.optString("Url");
                        int startPos = jObj.optInt("CurrentCount");
                        // More than 100 pages stops collection with a toast, and no urls are
                        // added.
                        if (imgCount > 100) {
                            hideLoading();
                            showToast("页数过多暂不支持");
                            return;
                        }


                        synchronized (this) {
                            // Urls are appended from the current list size up to CurrentCount,
                            // numbered from 1, so a repeated reply adds nothing. Example: with 2
                            // urls held and CurrentCount 5, it adds .../3.jpg, .../4.jpg and
                            // .../5.jpg.
                            for (int i = imageUrls.size(); i < startPos; i++) {
                                String realUrl = folderUrls + "/" + (i + 1) + ".jpg";
                                Logger.log("pic url = " + realUrl);
                                imageUrls.add(realUrl);
                            }
                            // Downloading starts only when the list size equals TotalCount
                            // exactly.
                            if (imageUrls.size() == imgCount) {
                                shareImages(imageUrls);
                            }
                        }

                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads each url in order into the image folder. When all of them succeed, it posts the
     * local paths in a receiveWordImages event and closes the host activity.
     */
    private void shareImages(List<String> imageUrls) {
        if (downloadHelper == null) {
            downloadHelper = DownLoadHelper.create(getActivity());
        }
        // concatMap subscribes to the next download only after the previous one completes. The
        // shared downloadHelper therefore handles one transfer at a time, and downloadedPaths
        // keeps the url order.
        Observable.fromIterable(imageUrls)
                .concatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String s) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                //这里emitter.onNext(s)的是图片下载的本地路径
                                final String fileName = System.currentTimeMillis() + "_" + s.substring(s.lastIndexOf("/") + 1);
                                final String savePath = FileHelper.getInstance().getImageDir().toString();
                                Logger.log("filename = " + fileName + " path = " + savePath);
                                File pic = new File(savePath + "/" + fileName);
                                if (pic.exists()) {
                                    showToast("文件已存在");
                                    return;
                                }
                                downloadHelper.setUrl(s)
                                        .setFileName(fileName)
                                        .setSavePath(savePath)
                                        .setListener(new DownLoadInterface() {
                                            @Override
                                            public void onProgress(int currentProgress) {

                                            }

                                            @Override
                                            public void onComplete(String path) {
                                                Logger.log("download filename = " + path);
                                                // The listener reports only the file name, so it is
                                                // joined with savePath to form the full local path.
                                                emitter.onNext(savePath + "/" + path);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onError(String error) {
                                                showToast("下载失败");
                                                // An error ends the whole chain. concatMap drops the
                                                // remaining urls, and onError below runs instead of
                                                // onComplete.
                                                emitter.onError(new Throwable("下载失败"));
                                            }
                                        }).start();
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        addDownloaded(s);
                    }

                    private void addDownloaded(String s) {
                        //记录下载成功的图片路径
                        Logger.log("onnext s =" + s);
                        downloadedPaths.add(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast("下载失败");
                    }

                    @Override
                    public void onComplete() {
                        //图片发送
                        hideLoading();
                        showToast("接收图片完成");
                        Bundle bundle = new Bundle();
                        // The paths go out under wordImgList, then the host activity is finished,
                        // so whatever receives receiveWordImages gets the images.
                        bundle.putStringArrayList("wordImgList", downloadedPaths);
                        for (int j = 0; j < downloadedPaths.size(); j++) {
                            Logger.log("downloadPicList " + (j) + " = " + downloadedPaths.get(j));
                        }
                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().receiveWordImages, bundle));
                        getActivity().finish();
                    }
                });
    }

}
