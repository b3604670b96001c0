/*
 * Shows a courseware file as a series of page images and keeps a remote display in step with it
 * over a socket connection. initData takes the MoreTaskModel from the intent, swaps in any stored
 * task with the same uuid, and reads its fields. It then announces the file. Replies arrive in
 * onMessage, keyed by action code: "09" leads to an upload or an open command, "23" fills
 * imageList and the thumbnail strip, and "15" or "24" confirm page changes, which showPage
 * applies. dispatchTouchEvent turns single taps into previous, toggle-toolbar or next actions, and
 * canNavigate blocks new commands until a reply arrives. Leaving the screen goes through
 * showSaveDialog, which either drops the task or parks it in MoreTaskUtils.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FloatEquipButton;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.MoreTaskModel;
import fentalia.commonmodule.switchbutton.SwitchButton;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.PptPhotoView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Opened through ARouter at this path. It needs a serializable "task_model" extra; without it,
 * initData shows a toast and finishes at once.
 */
@Route(path = "/teach/ImageNaviActivity")
public class ImageNaviActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {



    /**
     * Gate for page commands. Each navigation command clears it, and a "15" or "24" reply sets it
     * again, so a second command cannot go out before the remote side has answered the first.
     */
    private boolean canNavigate = true;
    /**
     * Built in bindTaskData as the task uuid plus the original extension, e.g. "/a/b/lesson.pdf"
     * with uuid "u1" gives "u1.pdf". It keys every socket command and is matched against the file
     * name in replies; a "58" reply can replace it.
     */
    private String fileName;
    /**
     * Holds the "Result" flag of the latest "09" reply for this activity.
     */
    private boolean lastResult;
    /**
     * The value 3 takes the page-command path (sendPageCommand); every other value takes the
     * picture path, which sends page URLs (sendPicCommand).
     */
    private int fileType;

    /**
     * Collapse button: it leaves the screen but keeps the task as the current one (saveOnExit
     * false).
     */
    private RelativeLayout collapseBar;
    private RelativeLayout topBar;
    private TextView titleView;
    private RecyclerView thumbList;
    private DragFloatActionButton toolsButton;
    private DragFloatActionButton annotateButton;
    private TextView closeView;
    private SwitchButton toolsSwitch;
    private TextView switchLabel;
    private LinearLayout bottomLayout;
    private PptPhotoView photoView;
    private BaseAdapter naviAdapter;
    /**
     * One entry per page, in page order, appended by "23" replies. showPage keeps the entry at
     * position as the only checked one, and the thumbnail adapter reads that flag to pick a row
     * layout.
     */
    private List<FileImgModel> imageList = new ArrayList<>();
    /**
     * Zero-based index of the page on screen. It starts from the task's saved position and is
     * written back to the task by showPage.
     */
    private int position;

    /**
     * Slides a view over 500 ms from one full own-height above (top true) or below (top false) its
     * place back to its place. For a 120 px bar with top true, it starts at -120 px and ends at 0.
     */
    private TranslateAnimation createShowAnimation(boolean top) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                top ? -1 : 1,
                Animation.RELATIVE_TO_SELF,
                top ? 0 : -0
        );
        animation.setDuration(500);
        return animation;
    }

    /**
     * Mirror of createShowAnimation: over 500 ms it moves the view from its place to one
     * own-height above (top true) or below (top false).
     */
    private TranslateAnimation createHideAnimation(boolean top) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                top ? 0 : -0,
                Animation.RELATIVE_TO_SELF,
                top ? -1 : 1
        );
        animation.setDuration(500);
        return animation;
    }

    /**
     * Hit test in raw screen coordinates with inclusive edges, using the measured size. A view at
     * (100,200) measuring 50x40 accepts x 100..150 and y 200..240. A null view gives false.
     */
    private boolean isTouchInside(View view, int xRaw, int yRaw) {
        boolean isInside = false;
        if (view != null) {
            int x = 0;
            int y = 0;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            int dx = view.getMeasuredWidth() + x;
            int dy = view.getMeasuredHeight() + y;
            if ((yRaw >= y) && (yRaw <= dy) && (xRaw >= x) && (xRaw <= dx)) {
                isInside = true;
            }
        }
        return isInside;
    }

    /**
     * 视图左上角以及视图尺寸，经显示矩阵的逆矩阵映射到图片坐标系
     */
    private float[] lastTouch = new float[]{0, 0};
    /**
     * Output of mapping lastTouch through the inverted display matrix. Because lastTouch stays
     * (0,0), this is the image-space position of the view's top-left corner.
     */
    private float[] mappedTouch = new float[2];
    /**
     * Output of mapping the viewSize point through the same inverse matrix, i.e. the image-space
     * position of the view's bottom-right corner.
     */
    private float[] mappedBounds = new float[2];

    /**
     * Width and height from getScreenSize. The first global layout replaces the height with
     * photoView's real height.
     */
    private float[] viewSize;
    /**
     * 记录要显示的图片在list数组中的索引
     */
    private int pendingIndex = 0;
    /**
     * Delay in ms before a counted tap is acted on. A second tap inside this window raises
     * tapCount to 2, so neither tap acts. The field is static, so all instances share it.
     */
    private static int longPressDelay = 100;
    /**
     * 快速导航条向前或者是向后
     */
    private int navDirection = -1;


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * requestWindowFeature only works before the content view is set, so the no-title and
     * fullscreen flags are applied here, while the layout id is being fetched.
     */
    @Override
    public int getLayoutId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return R.layout.file_activity_image_navi;
    }

    /**
     * Only finds the widgets and routes their clicks to onClick. The switch's checked listener is
     * attached in initData, after its saved state is restored.
     */
    @Override
    public void initViews() {
        super.initViews();
        topBar = (RelativeLayout) findView(R.id.image_navi_topbar);
        photoView = (PptPhotoView) findView(R.id.image_navi_dv);
        thumbList = (RecyclerView) findView(R.id.image_navi_rv);
        collapseBar = (RelativeLayout) findView(R.id.normal_topbar_shouqi_lt);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom_layout);
        toolsButton = (DragFloatActionButton) findView(R.id.id_float_action_bar);
        annotateButton = (DragFloatActionButton) findView(R.id.icon_pizhu);
        audioButton = (DragFloatActionButton) findView(R.id.icon_audio);
        closeView = (TextView) findView(R.id.ppt_close);
        toolsSwitch = (SwitchButton) findView(R.id.tools_switch);
        switchLabel = (TextView) findView(R.id.tv_switch);

        collapseBar.setOnClickListener(this);

        toolsButton.setOnClickListener(this);
        annotateButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        toolsSwitch.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // While SelectModuleActivity.dialogShown is set, every return to this screen resends the
        // display flag.
        if(SelectModuleActivity.dialogShown){
            sendDisplayFlag();
        }
    }
    /**
     * Builds {"ImageDisplayModel":{"flag":0},"cmd":3} and sends it under action "30", only while
     * the socket is connected. accumulate on a key that is not yet present behaves like put.
     */
    private void sendDisplayFlag(){
        try {
            JSONObject imageDisplayModel = new JSONObject();
            imageDisplayModel.put("flag", 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("ImageDisplayModel", imageDisplayModel);
            jsonObject.put("cmd", 3);

            if (isSocketConnected()){
                OkSocketHelper.getInstance().sendMessage("30", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers for socket messages and EventBus before any command goes out below, so replies to
     * those commands can reach onMessage.
     */
    @Override
    public void initData() {
        OkSocketHelper.getInstance().addReceiver(this);
        EventBus.getDefault().register(this);

        initBase();
        photoView.setNeedSaveScale(true);
        setFloatVisible(true);
        titleView.setSelected(true);

        // Saved for the tap zones in dispatchTouchEvent, which split the width into thirds.
        screenWidth = DisplayUtil.getScreenSize(this)[0];
        screenHeight = DisplayUtil.getScreenSize(this)[1];


        if (CommonString.enabledFlag) {
            collapseBar.setVisibility(View.VISIBLE);
        } else {
            collapseBar.setVisibility(View.GONE);
        }

        // The loading dialog stays up until a "09", "15" or "23" reply, or an upload callback,
        // dismisses it.
        showLoading("请稍候");

        boolean flag = SharePrefUtil.getBoolean(this, "Flag", false);
        // The listener is detached while the saved state is applied. Otherwise setChecked would
        // call onCheckedChanged, which writes the preference back and sends a flag command.
        toolsSwitch.setOnCheckedChangeListener(null);
        toolsSwitch.setChecked(flag);
        toolsSwitch.setOnCheckedChangeListener(this);
        // If a stored task has the same uuid, that stored object replaces the intent's copy, so
        // the later remove(task) on exit removes the very object held in the list.
        task = (MoreTaskModel) getIntent().getSerializableExtra("task_model");
        if (task != null) {
            fromExistingTask = false;
            for (int i = 0; i < MoreTaskUtils.getInstance().getTasks().size(); i++) {
                if (task.getUuid().equals(MoreTaskUtils.getInstance().getTasks().get(i).getUuid())) {
                    task = MoreTaskUtils.getInstance().getTasks().get(i);
                    fromExistingTask = true;
                    break;
                }
            }
            // Must be set before bindTaskData, whose layout listener writes viewSize[1].
            viewSize = getScreenSize();
            bindTaskData();
            // Source 1 announces the full file path; any other source announces only the derived
            // fileName.
            if (fromSource==1) {
                try {
                    sendFileDisplay(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    sendCourseware(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            showToast("此文件出错");
            finish();
        }
    }

    /**
     * 获取当前的屏幕大小
     *
     * @return float数组，大小为2，依次是宽和高
     */
    private float[] getScreenSize() {
        WindowManager wm = (WindowManager) (this.getSystemService(WINDOW_SERVICE));
        float[] size = new float[2];
        size[0] = wm.getDefaultDisplay().getWidth();
        size[1] = wm.getDefaultDisplay().getHeight();
        return size;
    }

    private void sendFileDisplay(String path) throws JSONException {
        SocketJsonUtils.sendFilePath(path);
    }

    /**
     * 读取任务的属性
     */
    private void bindTaskData() {
        // Copies the task's fields into the activity. position here is the page that will be
        // marked checked when "23" delivers it.
        taskTitle = task.getTitle();
        titleView.setText(taskTitle);
        filePath = task.getFilePath();
        position = task.getPosition();
        taskUuid = task.getUuid();
        fileType = task.getType();
        // Takes the last path segment and keeps only its extension after the uuid. The segment
        // must contain a '.', otherwise substring gets -1 and throws.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        fileName = taskUuid + fileName.substring(fileName.lastIndexOf("."));
        fromSource=task.getFrom();

        BaiduEventUtils.sendEventWithParam(this, "K20", "课件投屏", "课件类型", fileName.substring(fileName.lastIndexOf(".")));
        // For picture types, waits for the first layout so photoView's height is known, then
        // installs the matrix listener. The layout listener removes itself, so this runs once.
        if (fileType != 3) {
            photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    viewSize[1] = photoView.getHeight();

                    photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                        @Override
                        public void onMatrixChanged(RectF rect) {
                            // On every zoom or pan, inverts the display matrix to turn the view's
                            // corners into image coordinates and sends them as region command 6,
                            // so the remote shows the same visible area.
                            if (fileType != 3) {
                                Matrix m = new Matrix();
                                photoView.getDisplayMatrix().invert(m);
                                m.mapPoints(mappedTouch, lastTouch);
                                m.mapPoints(mappedBounds, viewSize);
                                SocketJsonUtils.sendRegion(6, mappedTouch, mappedBounds);
                            }
                        }
                    });
                    photoView

                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }

            });

        } else {
            // Type 3 pages get no touch listener on the photo view; taps still reach
            // dispatchTouchEvent.
            photoView.setOnTouchListener(null);
        }
    }

    /**
     * Sends the fileName field built in bindTaskData, not the path passed in.
     */
    private void sendCourseware(String virtualPath) throws JSONException {
        virtualPath.substring(virtualPath.lastIndexOf("/") + 1, virtualPath.length());
        SocketJsonUtils.sendFileName(fileName);
    }

    /**
     * True when the intent's task matched one already stored in MoreTaskUtils. It decides whether
     * exit removes that entry or adds a new one.
     */
    private boolean fromExistingTask = false;
    /**
     * True means close for good: clear the current task, tell the remote the display ended, and
     * drop the stored task. False means collapse: store page and time and keep the task current.
     * Buttons and remote replies set it.
     */
    private boolean saveOnExit = true;

    /**
     * When connected, asks the remote with name command 5. The "26" reply's hasDraw then decides
     * whether showSaveDialog asks about annotations. If sending throws, the exit runs at once
     * without asking. When not connected, the activity just finishes, skipping the task
     * bookkeeping.
     */
    @Override
    public void onBackPressed() {
        saveOnExit = true;
        if (isSocketConnected()) {
            try {
                SocketJsonUtils.sendNameData(5, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                askSave = false;
                showSaveDialog();
            }
        } else {
            askSave = false;
            super.onBackPressed();
        }

    }

    /**
     * Both dialog buttons run the same exit bookkeeping as the no-dialog branch. "保存" also sends
     * custom command 4 with the task title and file name first.
     */
    private void showSaveDialog() {
        if (askSave) {
            K12AlertDialog.configureAndShow(this, "是否保存批注", "保存后可在电脑桌面查看",
                    "保存",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends command 4 carrying the task title and fileName; only
                                    // the "保存" button sends it.
                                    SocketJsonUtils.sendCustomData(4, "displayName", "fileName", task.getTitle(),
                                            fileName);
                                    if (saveOnExit) {
                                        MoreTaskUtils.getInstance().setCurrentTask(null);
                                        // Type 3 sends page command 2 with page 0; other types
                                        // send the current page URL with origin 1. If no pages
                                        // loaded, imageList.get throws inside the try, so the
                                        // error is printed and the exit still finishes.
                                        if (fileType == 3) {
                                            try {
                                                sendPageCommand(fileName, 2, 0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                sendPicCommand(fileName, 1, imageList.get(position).getUrl());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Only a task that was found in the stored list is
                                        // removed; a fresh one was never added.
                                        if (fromExistingTask) {
                                            MoreTaskUtils.getInstance().getTasks().remove(task);
                                        }
                                    } else {
                                        // Collapse path: the task remembers page and time, joins
                                        // the stored list if it was new, and becomes the current
                                        // task.
                                        task.setPosition(position);
                                        task.setTime(System.currentTimeMillis());
                                        if (!fromExistingTask) {
                                            MoreTaskUtils.getInstance().addTask(task);
                                        }
                                        MoreTaskUtils.getInstance().setCurrentTask(task);
                                    }
                                    finish();
                                }
                            },
                    "不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (saveOnExit) {
                                MoreTaskUtils.getInstance().setCurrentTask(null);
                                if (fileType == 3) {
                                    try {
                                        sendPageCommand(fileName, 2, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        sendPicCommand(fileName, 1, imageList.get(position).getUrl());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (fromExistingTask) {
                                    MoreTaskUtils.getInstance().getTasks().remove(task);
                                }
                            } else {
                                task.setPosition(position);
                                task.setTime(System.currentTimeMillis());
                                if (!fromExistingTask) {
                                    MoreTaskUtils.getInstance().addTask(task);
                                }
                                MoreTaskUtils.getInstance().setCurrentTask(task);
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });
        } else {
            if (saveOnExit) {
                MoreTaskUtils.getInstance().setCurrentTask(null);
                if (fileType == 3) {
                    try {
                        sendPageCommand(fileName, 2, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        sendPicCommand(fileName, 1, imageList.get(position).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fromExistingTask) {
                    MoreTaskUtils.getInstance().getTasks().remove(task);
                }
            } else {
                task.setPosition(position);
                task.setTime(System.currentTimeMillis());
                if (!fromExistingTask) {
                    MoreTaskUtils.getInstance().addTask(task);
                }
                MoreTaskUtils.getInstance().setCurrentTask(task);
            }
            finish();
        }
    }

    /**
     * Shows the current page, then builds the horizontal thumbnail adapter on the first call and
     * only refreshes it afterwards. Each "23" reply calls it, so imageList must already hold an
     * entry at position.
     */
    private void setupThumbnails() {
        photoView.setImageUriFormNet(imageList.get(position).getUrl());
        if (naviAdapter == null) {
            naviAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder helper, int position) {
                    boolean checked = imageList.get(position).isChecked();
                    if (checked) {
                        SimpleDraweeView divider1 = (SimpleDraweeView) helper.getView(R.id.checked_img_navi_dv);
                        TextView tvPosition = (TextView) helper.getView(R.id.tvPosition);
                        CommUtils.loadImage(divider1, imageList.get(position).getUrl());
                        tvPosition.setText(position + 1 + "");
                    } else {
                        SimpleDraweeView divider1 = (SimpleDraweeView) helper.getView(R.id.normal_img_navi_dv);
                        TextView tvPosition = (TextView) helper.getView(R.id.tvPosition);
                        tvPosition.setText(position + 1 + "");
                        CommUtils.loadImage(divider1, imageList.get(position).getUrl());
                    }
                }

                @Override
                public int getItemType(int position) {
                    boolean checked = imageList.get(position).isChecked();
                    if (checked) {
                        return R.layout.file_item_checed_img_rv;
                    }
                    return R.layout.file_item_img_rv;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return imageList.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    if (canNavigate && ImageNaviActivity.this.position != position) {
                        pendingIndex = position;
                        navDirection = 0;
                        if (fileType == 3) {
                            try {
                                sendPageCommand(fileName, 5, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                sendPicCommand(fileName, 0, imageList.get(position).getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        canNavigate = false;
                    }
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            thumbList.setLayoutManager(layoutManager);
            thumbList.setAdapter(naviAdapter);
        } else {
            naviAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Command codes come from the callers: 1 opens at a page after the upload check, 2 is sent on
     * exit, 3 by gotoNextPage, 4 by gotoPrevPage, and 5 for thumbnail jumps with a zero-based
     * page.
     */
    private void sendPageCommand(String fileName, int cmd, int page) throws JSONException {

        SocketJsonUtils.sendPptPage(fileName, cmd, page);
    }

    /**
     * Records the URL as the task's current picture before sending, so a collapsed task keeps the
     * last requested page. Origin 0 is used for navigation and 1 on exit.
     */
    private void sendPicCommand(String fileName, int origin, String url) throws JSONException {
        task.setCurrentPic(url);
        SocketJsonUtils.sendWordAndPdfCmd(fileName, origin, url);
    }


    /**
     * Collapse sends name command 5 without checking the connection. Close checks it first, and
     * when disconnected it runs the exit bookkeeping at once through showSaveDialog with askSave
     * false.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_shouqi_lt) {
            saveOnExit = false;
            try {
                SocketJsonUtils.sendNameData(5, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                askSave = false;
                showSaveDialog();
            }
        } else if (id == R.id.ppt_close) {
            saveOnExit = true;
            if (isSocketConnected()) {
                try {
                    SocketJsonUtils.sendNameData(5, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    askSave = false;
                    showSaveDialog();
                }
            } else {
                askSave = false;
                showSaveDialog();
            }
        } else if (id == R.id.id_float_action_bar) {
            // Disables tools 15 and 20 before opening the helper; onDestroy enables them again.
            ClassHelperUtils.getInstance().disableTools(new int[]{15, 20});
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.icon_pizhu) {
            // resource_type is 1 for type 3 files and 0 otherwise. KEY_FILE_INDEX is 1-based, so
            // page index 2 goes out as 3.
            int KEY_FILE_TYPE = 0;
            if (fileType == 3) {
                KEY_FILE_TYPE = 1;
            }
            // Blocks annotation until the current page has an entry with a non-empty URL.
            if (imageList == null
                    || imageList.size() == 0
                    || position >= imageList.size()
                    || imageList.get(position) == null
                    || TextUtils.isEmpty(imageList.get(position).getUrl())//避免图片还没加载就添加批注
                    ) {

                showToast("图片未加载完成，请稍后再试");

            } else {

                ARouter.getInstance().build("/tools/PaintActivity")
                        .withInt("from", 4)
                        .withInt("resource_type", KEY_FILE_TYPE)
                        .withInt("KEY_FILE_INDEX", position + 1)
                        .withBoolean("can_draw", true)
                        .withString("files", imageList.get(position).getUrl())
                        .withString("coursewareName", fileName)
                        .withBoolean("post_file_name", false)
                        .withBoolean("post_file", false)
                        .navigation();
            }
        } else if (id == R.id.icon_audio) {
            ARouter.getInstance().build("/teach/TeachingAudioActivity").navigation();
        }


    }

    /**
     * Counts quick taps within the longPressDelay window; only a count of exactly 1 triggers an
     * action.
     */
    private int tapCount = 0;
    private Handler tapHandler = new Handler();

    /**
     * 1 means the bars are shown and 2 hidden. Starting at 2 makes the first toggle run the show
     * animations.
     */
    private int viewMode = 2;

    private void toggleToolbar() {
        if (viewMode == 1) {
            viewMode = 2;
            thumbList.startAnimation(createHideAnimation(false));
            topBar.startAnimation(createHideAnimation(true));
            thumbList.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        } else {
            viewMode = 1;
            thumbList.startAnimation(createShowAnimation(false));
            topBar.startAnimation(createShowAnimation(true));
            thumbList.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Picture types wrap around: with 5 pages at index 4, the URL of index 0 is sent. Type 3 sends
     * command 3 and leaves paging to the remote. The gate stays closed until a reply.
     */
    private void gotoNextPage() {
        if (canNavigate) {
            navDirection = 2;
            if (fileType == 3) {
                try {
                    sendPageCommand(fileName, 3, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (position == imageList.size() - 1) {
                    try {
                        sendPicCommand(fileName, 0, imageList.get(0).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        sendPicCommand(fileName, 0, imageList.get(position + 1).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            canNavigate = false;
        }
    }

    /**
     * On the first page of a picture type nothing is sent and the gate reopens at once. Type 3
     * sends command 4 whatever the position.
     */
    private void gotoPrevPage() {
        if (canNavigate) {
            navDirection = 1;
            canNavigate = false;
            if (fileType == 3) {
                try {
                    sendPageCommand(fileName, 4, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (position == 0) {
                    canNavigate = true;
                } else {
                    try {
                        sendPicCommand(fileName, 0, imageList.get(position - 1).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Time and position of the last single-finger ACTION_DOWN, compared on ACTION_UP to tell a tap
     * from a drag.
     */
    private Long touchDownTime = 0L;
    private float touchDownX = 0f;
    private float touchDownY = 0f;

    /**
     * Touches on the buttons, strip, close view or floating equip button are passed on untouched.
     * Every other touch is also passed on at the end, but is checked for a tap first: down and up
     * within 300 ms and no more than 100 px apart on each axis.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        if (isTouchInside(annotateButton, (int) ev.getRawX(),
                (int) ev.getRawY())) {

            return super.dispatchTouchEvent(ev);
        } else if (isTouchInside(toolsButton, (int) ev.getRawX(),
                (int) ev.getRawY())) {
            return super.dispatchTouchEvent(ev);
        } else if (isTouchInside(thumbList, (int) ev.getRawX()
                , (int) ev.getRawY())) {
            return super.dispatchTouchEvent(ev);
        } else if (isTouchInside(closeView, (int) ev.getRawX(),
                (int) ev.getRawY())) {
            return super.dispatchTouchEvent(ev);
        } else if (isTouchInside(audioButton, (int) ev.getRawX(),
                (int) ev.getRawY())) {
            return super.dispatchTouchEvent(ev);
        } else if(isTouchInside(FloatEquipButton.getInstance().getButton(), (int)
                ev.getRawX(), (int) ev.getRawY())){
            return super.dispatchTouchEvent(ev);
        }
        int pointCount = ev.getPointerCount();
        Logger.log("pointCount:"+ev.getAction()+"   "+pointCount);
        // getAction is compared unmasked with a pointer count of 1, so only plain single-finger
        // down and up events are counted.
        if(ev.getAction()==MotionEvent.ACTION_DOWN&&pointCount==1){
            touchDownTime = System.currentTimeMillis();
            touchDownX = ev.getX();
            touchDownY = ev.getY();
        }
        if(ev.getAction()==MotionEvent.ACTION_UP&&pointCount==1){
            if ((System.currentTimeMillis() - touchDownTime)<=300
                    &&Math.abs(ev.getX()-touchDownX)<=100
                    &&Math.abs(ev.getY()-touchDownY)<=100) {
                final float touchX = ev.getX();
                final float touchY = ev.getY();
                tapCount++;
                // Each tap posts its own runnable. The first to run reads tapCount, then removes
                // all pending callbacks and resets the count, so two taps within longPressDelay
                // give count 2 and do nothing.
                tapHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //单击：左侧三分之一上一页，中间切换工具栏，右侧三分之一下一页
                        if (tapCount == 1) {
                            // On a 1080 px wide screen, x 0..359 goes back, x 361..719 toggles the
                            // bars and x 721..1079 goes forward. x exactly 360 or 720 does
                            // nothing, and y must lie strictly between the top bar's height and
                            // the screen height.
                            if (touchX >= 0 && touchX < screenWidth / 3 && touchY > getTouchBounds()[0] && touchY <
                                    getTouchBounds()[1]) {
                                gotoPrevPage();
                            } else if (touchX > screenWidth / 3 && touchX < screenWidth * 2 / 3 && touchY > getTouchBounds
                                    ()[0] && touchY < getTouchBounds()[1]) {
                                toggleToolbar();
                            } else if (touchX > screenWidth * 2 / 3 && touchX < screenWidth && touchY > getTouchBounds()[0] &&
                                    touchY < getTouchBounds()[1]) {
                                gotoNextPage();
                            }
                        }
                        tapHandler.removeCallbacksAndMessages(null);
                        tapCount = 0;
                    }
                }, longPressDelay);
            }
        }


        return super.dispatchTouchEvent(ev);

    }

    /**
     * Returns the allowed tap band as {top bar height, screen height}. The lower bound follows the
     * bar's current height.
     */
    private int[] getTouchBounds() {
        int markLayoutHeight = 0;
        int hideHeight = screenHeight;
        markLayoutHeight = topBar.getHeight();
        return new int[]{markLayoutHeight, hideHeight};


    }

    private int screenWidth;
    private int screenHeight;
    /**
     * 当前任务的唯一标识
     */
    private String taskUuid;
    private int fromSource;

    private MoreTaskModel task;
    private String taskTitle;
    private String filePath;
    private DragFloatActionButton audioButton;
    /**
     * Base URL of the rendered pages from "23"; page N (1-based) is at pageUrl + "/N.jpg".
     */
    private String pageUrl;
    private int totalCount = 0;
    /**
     * Number of pages the latest "23" reply reports as ready; the list grows up to this count.
     */
    private int currentCount = 0;
    private boolean needRefresh = false;

    /**
     * Stores the switch state under "Flag" and sends it, reading the switch itself rather than the
     * parameter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharePrefUtil.putBoolean2(this, "Flag", toolsSwitch.isChecked());
        SocketJsonUtils.sendFlagCmd1(toolsSwitch.isChecked());
    }

    private float currentScale = 1.0f;
    /**
     * Whether exit asks about saving annotations. The "26" reply sets it from hasDraw; forced
     * exits and send failures clear it.
     */
    private boolean askSave = true;

    /**
     * Dispatches socket replies by action code. Any exception, including a malformed body, is
     * printed and the message is dropped.
     */
    @Override
    public void onMessage(String action, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            switch (action) {
                // Only acts when the reply names this file. A true result opens type 3 at position
                // with command 1; a false result uploads the local file with type "1".
                case "09": {
                    lastResult = jsonObject.optBoolean("Result");
                    String fileName = jsonObject.optString("FileName");
                    if (this.fileName.equals(fileName)) {
                        if (lastResult) {
                            dismissProgressDialog();
                            showLoading("请稍候");
                            if (fileType == 3) {
                                sendPageCommand(this.fileName, 1, position);
                            }
                        } else {
                            uploadFile(filePath, "1");
                        }
                    }
                }
                break;
                // Flag 2 forces a collapse-style exit without asking. Otherwise the gate reopens,
                // and when the last path segments match, Result 0 moves to the 1-based Number:
                // Number 4 while at index 2 shows index 3.
                case "24": {
                    int flag = jsonObject.optInt("Flag");
                    if (flag == 1) {
                        needRefresh = true;
                    }
                    if (flag == 2) {//退出或者保存
                        saveOnExit = false;
                        askSave = false;
                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().displayCloseCode));
                        showSaveDialog();
                        break;
                    }
                    canNavigate = true;
                    String fileName = jsonObject.optString("FileName");
                    boolean isCurrentFile = false;
                    if (!TextUtils.isEmpty(fileName)) {
                        String curFileName = this.fileName.substring(this.fileName.lastIndexOf("/") + 1);
                        String pptName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        isCurrentFile = curFileName.equals(pptName);
                    }
                    if (isCurrentFile) {
                        if (jsonObject.optInt("Result") == 0) {
                            int number = jsonObject.optInt("Number", 0);
                            if (number - 1 != position) {
                                showPage(number - 1);
                                needRefresh = true;
                            }
                        } else {
                            showToast("操作异常");
                            needRefresh = true;
                        }
                    }
                }
                break;
                // cmd 1 forces the same exit as flag 2 above. cmd 2 jumps to a 1-based page. Any
                // other cmd is the result of a navigation command, resolved through navDirection.
                case "15": {
                    dismissProgressDialog();
                    canNavigate = true;
                    boolean result = jsonObject.optBoolean("Result");
                    int cmd = jsonObject.optInt("cmd");
                    if (cmd == 1) {//退出或者保存
                        saveOnExit = false;
                        askSave = false;
                        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().displayCloseCode));
                        showSaveDialog();
                    } else if (cmd == 2) {
                        String fileName = jsonObject.optString("fileName");
                        boolean isCurrentFile = false;
                        if (!TextUtils.isEmpty(fileName)) {
                            // The local name is cut after the last backslash, the reply's name
                            // after the last slash, and the two must match.
                            String curFileName = this.fileName.substring(this.fileName.lastIndexOf("\\") + 1);
                            String pptName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            isCurrentFile = curFileName.equals(pptName);
                        }
                        if (isCurrentFile) {
                            int page = jsonObject.optInt("page");
                            needRefresh = true;
                            showPage(page - 1);
                        }

                    } else {
                        String fileName = jsonObject.optString("fileName");
                        boolean isCurrentFile = false;
                        if (!TextUtils.isEmpty(fileName)) {
                            String curFileName = this.fileName.substring(this.fileName.lastIndexOf("\\") + 1);
                            String pptName = fileName.substring(fileName.lastIndexOf("/") + 1);

                            isCurrentFile = curFileName.equals(pptName);
                        }
                        if (isCurrentFile) {
                            if (result) {
                                needRefresh = true;
                                int targetIndex = 0;
                                // navDirection is 1 for back, 2 for forward and 0 for a jump to
                                // pendingIndex. Back on the first page leaves the switch without
                                // moving. Forward on the last page keeps targetIndex 0, so with 5
                                // pages index 4 wraps to 0.
                                if (navDirection == 1) {//向前，当前位置是第一页则不处理
                                    if (position == 0) {
                                        break;
                                    }
                                    targetIndex = position - 1;
                                } else if (navDirection == 2) {//向后，最后一页时回到第一页
                                    if (position != imageList.size() - 1) {
                                        targetIndex = position + 1;
                                    }
                                } else {
                                    targetIndex = pendingIndex;
                                }
                                showPage(targetIndex);

                            } else {
                                needRefresh = true;
                                showToast("操作异常");
                            }
                        }

                    }

                }
                break;
                // "Error" or more than 100 pages in total stops processing. Otherwise pages are
                // appended from the current list size up to CurrentCount: a list of 3 with
                // CurrentCount 5 gains "/4.jpg" and "/5.jpg". The page at position is added
                // checked, and for picture types it is sent.
                case "23": {
                    dismissProgressDialog();
                    totalCount = jsonObject.optInt("TotalCount");
                    pageUrl = jsonObject.optString("Url");
                    currentCount = jsonObject.optInt("CurrentCount");
                    String result = jsonObject.optString("Result");
                    if(result.equals("Error")){
                        showToast("文件已损坏");
                        needRefresh = true;
                        return;
                    }
                    if (totalCount > 100) {
                        showToast("文件超过了100页，暂不支持");
                        needRefresh = true;
                        return;
                    }
                    synchronized (this) {
                        for (int i = imageList.size(); i < currentCount; i++) {
                            String url = pageUrl + "/" + (i + 1) + ".jpg";
                            Logger.log("pic url = " + url);
                            if (position == i) {
                                imageList.add(new FileImgModel(url, true, true));
                                if (fileType != 3) {
                                    sendPicCommand(fileName, 0, imageList.get(position).getUrl());
                                }
                            } else {
                                imageList.add(new FileImgModel(url, false, true));
                            }
                        }
                        // Restores the index that onDestroy saved for this task, if that page is
                        // already loaded. remove makes this a one-time restore.
                        if (fileType != 3) {
                            if (ClassHelperUtils.getInstance().toolIndexMap.containsKey(taskUuid)
                                    && ClassHelperUtils.getInstance().toolIndexMap.get(taskUuid) < imageList.size()) {
                                pendingIndex = ClassHelperUtils.getInstance().toolIndexMap.remove(taskUuid);
                                navDirection = 0;
                                try {
                                    sendPicCommand(fileName, 0, imageList.get(pendingIndex).getUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                canNavigate = false;
                            }
                        }

                        // Needs an entry at position. If position is beyond the loaded pages, get
                        // throws and the outer catch drops the rest of this reply.
                        setupThumbnails();
                    }
                }


                break;
                // The reply's FilePath replaces fileName for all later commands, and type 3
                // reopens at position.
                case "58": {
                    String filePath = jsonObject.optString("FilePath");
                    fileName = filePath;
                    if (fileType == 3) {
                        sendPageCommand(fileName, 1, position);
                    }
                }
                break;
                // Name command 5 answered: hasDraw decides whether the dialog asks about saving. A
                // missing "data" object throws and is caught by the outer handler.
                case "26":
                    if (jsonObject.optInt("cmd") == 5) {
                        askSave = jsonObject.getJSONObject("data").getBoolean("hasDraw");
                        showSaveDialog();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void uploadFile(String path, String name) {

        showLoading("正在上传文件中");
        String fileName = path.substring(path.lastIndexOf("/") + 1);

        Map<String, String> params = new HashMap<>();
        params.put("name", this.fileName);
        params.put("type", name);
        params.put("title", fileName);
        String filePath = path;
        if (path.startsWith("file://")) {
            filePath = path.substring(7);
        }

        UploadFileTask.uploadFile(new File(filePath), params).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new
                SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                if (fileType == 3) {
                    try {
                        showLoading("请稍候");
                        sendPageCommand(ImageNaviActivity.this.fileName, 1, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showLoading("请稍候");
                }

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * index must be within imageList. The old page is unchecked before the new one is checked, so
     * the same index stays checked. The current zoom is carried over, subscribers get the URL and
     * 1-based index, and position changes before the strip scrolls to it.
     */
    private void showPage(int index) {
        imageList.get(position).setChecked(false);
        imageList.get(index).setChecked(true);
        if (photoView != null) {
            float scale = photoView.getScale();
            photoView.setSaveScale(scale);
        }
        photoView.setImageUriFormNet(imageList.get(index).getUrl());
        Bundle bundle = new Bundle();
        bundle.putString("filePath", imageList.get(index).getUrl());
        bundle.putInt("fileIndex", index + 1);
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().pageChangeCode, bundle));
        position = index;
        thumbList.getAdapter().notifyDataSetChanged();
        thumbList.scrollToPosition(position);
        position = index;
        task.setPosition(position);
    }

    /**
     * Kept so EventBus.register in initData finds a subscriber method; greenrobot EventBus throws
     * when registering a class that has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }

    /**
     * For picture types, saves the page under the task uuid so the next "23" reply for this task
     * can jump back to it. It then re-enables tools 15 and 20 and unregisters from both message
     * sources.
     */
    @Override
    protected void onDestroy() {
        photoView.release();
        if (fileType != 3) {
            ClassHelperUtils.getInstance().toolIndexMap.put(taskUuid, position);
        }
        ClassHelperUtils.getInstance().enableTools(15, 20);
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * One page: its image URL, whether its thumbnail is the selected one, and a loaded flag that
     * is set at construction and not read here.
     */
    public static class FileImgModel {
        private String url;
        private boolean checked;
        private boolean loaded;

        public FileImgModel(String url, boolean checked, boolean loaded) {
            this.url = url;
            this.checked = checked;
            this.loaded = loaded;
        }

        public String getUrl() {
            return url;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }


}
