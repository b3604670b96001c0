/*
 * Shows a set of captured report images full screen in a pinch-zoom canvas and mirrors what is
 * shown to connected receivers through the socket helper. The intent supplies the image paths, an
 * optional list of menu names and a class name. The right-side menu is built from the names plus a
 * trailing exit entry, and each entry's position selects the image at the same position in the
 * path list. Opening an entry decodes and displays its image and resets the zoom. When the socket
 * is connected, it also either uploads the file and sends the returned name or sends the name it
 * already holds; later canvas matrix changes send the visible region, and leaving sends the name
 * with a closed flag.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Callers must put extras into the intent, because initData reads them through getExtras() without
 * a null check.
 */
@Route(path = "/teach/TeachingReportTouPingActivity")
public class TeachingReportTouPingActivity extends BaseActivity {

    private RecyclerView rightMenuView;

    /**
     * Image paths indexed by menu position; null when the key is absent, in which case openCapture
     * shows nothing.
     */
    private List<String> capturePaths;

    /**
     * Menu entries in display order; kept the same length and order as menuIcons, which convert
     * reads by the same position.
     */
    private List<RightMenuModel> menuItems = new ArrayList<>();
    private PinchZoomCanvasView canvasView;

    /**
     * Position of the highlighted entry and of the shown image; starts at 0 to match the
     * openCapture(0) call in initData.
     */
    private int selectedIndex = 0;

    /**
     * Screen top-left corner, mapped into image coordinates on every matrix change.
     */
    private float[] originPoint = new float[]{0, 0};

    /**
     * Reused output buffers for the two mapped points, overwritten on each matrix change before
     * being sent.
     */
    private float[] mappedOrigin = new float[2];
    private float[] mappedScreen = new float[2];
    /**
     * Display width and height in pixels; must be set before displayImage, which divides by the
     * height.
     */
    private float[] screenSize;
    private List<String> menuIcons;
    private ArrayList<String> menuNames;
    private String className;
    private int reportType;

    /**
     * requestWindowFeature throws once content has been added, so the window flags are applied
     * here before the layout is handed back.
     */
    @Override
    public int getLayoutId() {
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //无状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return R.layout.teach_report_touping;
    }

    @Override
    public void initViews() {
        rightMenuView = (RecyclerView) findView(R.id.rlvRightMenu);
        canvasView = (PinchZoomCanvasView) findView(R.id.canvas_view);
    }

    /**
     * Order matters: extras are read before the menu is built from them, and screenSize is
     * measured before openCapture(0) decodes the first image.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().addReceiver(this);
        initBase();
        capturePaths = getIntent().getExtras().getStringArrayList("capture_path");
        reportType = getIntent().getExtras().getInt("type");
        menuNames = getIntent().getExtras().getStringArrayList("names");
        className = getIntent().getExtras().getString("class_name");
        initMenuItems();
        initMenuRecycler();
        screenSize = getScreenSize();
        //刚开时，默认选取第一项
        openCapture(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void exitLoginCode(Integer integer) {
    }
    /**
     * 获取屏幕大小
     */
    private float[] getScreenSize() {
        // Width and height come from the default display, in pixels.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return new float[]{wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()};
    }

    /**
     * 初始化菜单项
     */
    private void initMenuItems() {
        menuIcons = new ArrayList<>();
        // With no names supplied, four fixed entries are used, the last being the exit entry.
        if (menuNames == null || menuNames.isEmpty()) {
                menuItems.add(new RightMenuModel("摘要", R.mipmap.report_ic_statistics_normal, R.mipmap.report_ic_statistics_pressed, false));
                menuItems.add(new RightMenuModel("题目统计", R.mipmap.report_ic_rank_normal, R.mipmap.report_ic_rank_pressed, false));
                menuItems.add(new RightMenuModel("学生统计", R.mipmap.report_ic_result_normal, R.mipmap.report_ic_result_pressed, false));
                menuItems.add(new RightMenuModel("退出", R.mipmap.report_ic_scores_normal, R.mipmap.report_ic_scores_normal, false));

                menuIcons.add(getResources().getString(R.string.icon_analysis_image));
                menuIcons.add(getResources().getString(R.string.icon_question_image));
                menuIcons.add(getResources().getString(R.string.icon_student_image));
                menuIcons.add(getResources().getString(R.string.icon_exit_image));
        }else {
            // Each recognised name adds one entry and its icon in the order given; unknown names
            // are skipped and duplicates add duplicate entries. Example: three names of which one
            // is unknown give two entries plus exit.
            for (String name :menuNames) {
                switch (name) {
                    case "题目统计":
                        menuItems.add(new RightMenuModel("题目统计", R.mipmap.report_ic_rank_normal, R.mipmap.report_ic_rank_pressed, false));
                        menuIcons.add(getResources().getString(R.string.icon_question_image));
                        break;
                    case "学生统计":
                        menuItems.add(new RightMenuModel("学生统计", R.mipmap.report_ic_result_normal, R.mipmap.report_ic_result_pressed, false));
                        menuIcons.add(getResources().getString(R.string.icon_student_image));
                        break;
                    case "练习摘要":
                        menuItems.add(new RightMenuModel("练习摘要", R.mipmap.report_ic_statistics_normal, R.mipmap.report_ic_statistics_pressed, false));
                        menuIcons.add(getResources().getString(R.string.icon_analysis_image));
                        break;
                }
            }
            // The exit entry is always appended last, one past the recognised names.
            menuItems.add(new RightMenuModel("退出", R.mipmap.report_ic_scores_normal, R.mipmap.report_ic_scores_normal, false));
            menuIcons.add(getResources().getString(R.string.icon_exit_image));
        }
    }

    /**
     * 初始化菜单并绑定事件
     */
    private void initMenuRecycler() {
        rightMenuView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // Icon and title are read by the same position from the two parallel lists; the
                // selected position gets the highlight colour and all others grey.
                IconTextView iconView = (IconTextView)holder.getView(R.id.item_icon);
                TextView textView = (TextView)holder.getView(R.id.item_title);
                iconView.setText(menuIcons.get(position));
                textView.setText(menuItems.get(position).getTitle());
                if (selectedIndex == position) {
                    iconView.setTextColor(ContextCompat.getColor(TeachingReportTouPingActivity.this, R.color._62B4FB));
                    textView.setTextColor(ContextCompat.getColor(TeachingReportTouPingActivity.this, R.color._62B4FB));
                } else {
                    iconView.setTextColor(ContextCompat.getColor(TeachingReportTouPingActivity.this, R.color._999999));
                    textView.setTextColor(ContextCompat.getColor(TeachingReportTouPingActivity.this, R.color._999999));
                }
            }

            @Override
            public int getItemType(int position) {
                return R.layout.item_analy_tight_menu;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return menuItems.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                // Tapping the entry already shown does nothing; the exit entry never becomes
                // selectedIndex, so it always reaches the exit branch.
                if (selectedIndex != position) {
                    if (menuItems.get(position).getTitle().equals("退出")) {
                        // onBackPressed sends the closed state before the base back handling;
                        // finish follows it.
                        onBackPressed();
                        finish();
                    }else {
                        selectedIndex = position;
                        // Redraws every row so the old and new positions swap colours.
                        notifyDataSetChanged();
                        openCapture(selectedIndex);
                    }
                }
            }
        });
        rightMenuView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 打开选中项
     *
     * @param itemPos 菜单项位置
     */
    private void openCapture(int itemPos) {
        // Without paths nothing is shown or sent; any non-exit position must lie within
        // capturePaths, or get throws.
        if (capturePaths == null || capturePaths.isEmpty()) {
            return;
        }
        String path = capturePaths.get(itemPos);
        displayImage(path);
        // Only socket traffic depends on the connection; the image is shown either way.
        if (isSocketConnected()) {
            prepareSelectedFile();
        }
    }

    /**
     * 显示图片
     *
     * @param path 文件路径
     */
    private void displayImage(String path) {
        // The previous bitmap is recycled before its replacement is decoded, freeing its pixels at
        // once.
        recycleBitmap();
        canvasView.clearCanvas();
        //读取图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null for a missing or undecodable file.
        Bitmap newBitmap = BitmapFactory.decodeFile(path, options);
        // Rejected when decoding fails or the image is at least ten screen heights tall; the int
        // height over the float screen height is float division. Example: on a 1080-pixel screen,
        // 10800 gives 10.0 and is rejected, while 10799 gives about 9.999 and is shown.
        if (newBitmap == null || (newBitmap.getHeight() /screenSize[1] >= 10)) {
            showToast("图片过大，请在pc查看");
            canvasView.setImageBitmap(null);
        } else {
            canvasView.setImageBitmap(newBitmap);
        }

        // Zoom is capped at five times.
        canvasView.setMaximumScale(5);

        // The matrix listener is attached after the next layout pass, and the layout listener then
        // removes itself, so it runs once per displayed image.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener exists only from API 16.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override
                    public void onMatrixChanged(RectF rect) {
                        //将屏幕原点坐标和屏幕大小映射到图片坐标
                        Matrix displayMatrix = new Matrix();
                        //获取矩阵逆变换
                        canvasView.getDisplayMatrix().invert(displayMatrix);
                        // The inverted display matrix turns screen positions into image positions.
                        // Example: at scale 2 with no translation, origin (0,0) stays (0,0) and
                        // the screen corner (1920,1080) maps to (960,540), the bottom-right of the
                        // visible image region.
                        displayMatrix.mapPoints(mappedOrigin, originPoint);
                        //把屏幕的宽高变换为图片坐标下的尺寸
                        displayMatrix.mapPoints(mappedScreen, screenSize);
                        //发送移动图片事件
                        sendPoints(6, mappedOrigin, mappedScreen);
                    }
                });
                canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Runs for every displayed image, so each one also sends the fit-scale reset.
        enableZoomMode();
    }

    /**
     * Assumes the canvas drawable is a BitmapDrawable; does nothing when no image is set, for
     * example after an oversized image was rejected.
     */
    private void recycleBitmap() {
        if (canvasView == null || canvasView.getDrawable() == null) {
            return;
        }
        BitmapDrawable bd = (BitmapDrawable) canvasView.getDrawable();
        Bitmap bm = bd.getBitmap();
        if (bm != null) {
            bm.recycle();
        }
    }

    /**
     * 设置为缩放模式（适应）
     */
    private void enableZoomMode() {
        // Sets pen mode 1 and sends action 5, which sendScale turns into action 0 with scale 1 and
        // focus (0,0).
        canvasView.setPenMode(1);
        sendScale(5, 0, 0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity. what 0
     * recolours the menu, and what 2 reports a failed upload.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    handleRefresh();
                    break;
                }
                case 2: {
                    hideLoading();
                    showToast("上传文件失败");
                    break;
                }
            }
        }
    };

    /**
     * 刷新右侧菜单（选中项）
     */
    private void handleRefresh() {
        // Uses the adapter installed in initMenuRecycler.
        rightMenuView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Socket errors are printed and swallowed so a broken connection does not interrupt panning.
     */
    private void sendPoints(int action, float[] origin, float[] screenSize) {
        try {
            SocketJsonUtils.sendRegion(action, origin, screenSize);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * 发送缩放事件
     *
     * @param action 动作类型
     * @param focusX focusX
     * @param focusY focusY
     */
    private void sendScale(int action, float focusX, float focusY) {
        // Focus and scale go out as Java float strings, for example 1f becomes "1.0" and 0f "0.0";
        // any action other than 5 sends the canvas's current scale.
        float scaleFactor;
        try {
            if (action == 5) {
                //适应模式：按原始比例以动作 0 发送
                scaleFactor = 1f;
                action = 0;
            } else {
                scaleFactor = canvasView.getScale();
            }
            SocketJsonUtils.sendZoom(action, focusX + "", focusY + "", scaleFactor + "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据当前文件路径来进行处理
     *  1，判断是本地文件还是网络文件，并确定文件名
     *  2，判断文件是否要进行上传操作
     */
    private  String fileName;
    /**
     * currentPath is the selected image's path; fileName above it is the name sent to receivers,
     * first derived from the path and then replaced by the upload response.
     */
    private String  currentPath;

    /**
     * Relies on selectedIndex pointing at the opened image; openCapture is only called with
     * selectedIndex.
     */
    private void prepareSelectedFile() {
        currentPath = capturePaths.get(selectedIndex);
        if (currentPath.startsWith("file://")) {
            fileName = Utils.uriToFileName(currentPath);
        } else {
            // Remote paths have slashes replaced, for example "/img/a.png" becomes "_img_a.png".
            fileName = currentPath.replace("/", "_");
        }
        // The entry's selected flag chooses between uploading the file and sending the name
        // already held in fileName.
        if (!menuItems.get(selectedIndex).getSelected()) {
            uploadFile();
        } else {
            sendSelectedPath();
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // The loader is hidden on success, on error, or by sendSelectedPath.
        showLoading("正在上传文件中");
        Map<String, String> params = new HashMap<>();
        params.put("name", fileName);
        params.put("type", "1");
        //本地文件去掉 file:// 前缀
        String uploadPath = currentPath.startsWith("file://") ? currentPath.substring(7) : currentPath;
        UploadFileTask.uploadFile(new File(uploadPath), params).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String response) {
                onUploadSuccess(response);
            }

            public void onUploadSuccess(String object) {
                try {
                    // The response replaces fileName, and only the part after its last slash is
                    // sent with isClosed "0". Example: "up/2/a.png" sends "a.png"; with no slash,
                    // lastIndexOf gives -1 and the whole string is sent.
                    fileName = object;
                    hideLoading();
                    messageHandler.sendEmptyMessage(1);
                    String imageIp = "0";
                    String isClosed = "0";
                    SocketJsonUtils.sendNameCmdStudent(fileName.substring(fileName.lastIndexOf("/") + 1),
                            isClosed, imageIp, className);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // what 2 hides the loader again and shows the failure toast on the handler's
                // thread.
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 发送当前选中的文件信息
     */
    private void sendSelectedPath() {
        // Marks the entry, then sends fileName's last segment with the open flag; an empty name
        // sends nothing but the loader is still hidden.
        menuItems.get(selectedIndex).setSelected(true);
        try {
            String imageIp = "0";
            String isClosed = "0";
            if (!TextUtils.isEmpty(fileName)) {
                SocketJsonUtils.sendNameCmdStudent(fileName.substring(fileName.lastIndexOf("/") + 1),
                        isClosed, imageIp, className);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            hideLoading();
        }
    }


    @Override
    public void onBackPressed() {
        // The closed notice goes out before the base class starts closing the activity.
        sendClosedState();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Posted before unregistering, so other subscribers learn that projection ended whichever
        // way the activity is destroyed.
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().reportProjectionClosed));
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    /**
     * 发送关闭事件
     */
    private void sendClosedState() {
        // Sends the same last segment with isClosed "1"; nothing is sent if fileName was never
        // set, as when the socket was never connected.
        if (!TextUtils.isEmpty(fileName)) {
            try {
                String imageIp = "0";
                String isClosed = "1";
                SocketJsonUtils.sendNameCmdStudent(fileName.substring(fileName.lastIndexOf("/") + 1),
                        isClosed, imageIp, className);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Menu entry holding a title and a flag that prepareSelectedFile reads to choose between
     * uploading and sending directly; every entry starts with the flag false.
     */
    private class RightMenuModel {

        private String title;
        private int iconRes;
        private int pressedIconRes;
        private boolean selected;

        public RightMenuModel(String title, int iconRes, int pressedIconRes, boolean selected) {
            this.title = title;
            this.iconRes = iconRes;
            this.pressedIconRes = pressedIconRes;
            this.selected = selected;
        }

        public boolean getSelected() {
            return selected;
        }

        /**
         * Returns this so calls can be chained.
         */
        public RightMenuModel setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public String getTitle() {
            return title;
        }
    }
}
