/*
 * Shows one image, from a local file or downloaded over HTTP, on a zoomable canvas where the user
 * can annotate it with a freehand pen or shapes, and mirrors this to a connected PC as JSON socket
 * messages: file-name reports under header "15", points and undo/reset under "17", viewport and
 * rotation under "18". initView binds the toolbar, and initData reads the intent extras, checks
 * and loads the bitmap, then showBitmap wires the canvas listeners. Toolbar taps set the shared
 * penMode, drawType, stroke and colour state that sendPoints reads. A "09" reply triggers an
 * upload or a report.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.ColorPickerView;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Handles every toolbar tap in onClick, and socket traffic through onReceiveMessage once initData
 * registers it with OkSocketHelper.
 */
@Route(path = "/tools/TuyaActivity")
public class TuyaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zoomable drawing surface: it holds the image, reports finished shapes through
     * OnDrawPointsListener, and supplies the id (getSize) and pen colour sent with each message.
     */
    private PinchZoomCanvasView canvasView;
    private ImageView selectedShapeImage;
    private DragFloatActionButton floatActionButton;
    private boolean canDraw = false; // 可以进行批注操作
    /**
     * Local tool code: 0 is the freehand pen (passed to the canvas as pen mode 4), 5 and 7 to 15
     * are shapes that all share rectangleIcon, and 16 is move. Each shape's code is passed
     * unchanged to canvasView.setPenMode.
     */
    private int penMode = 0; // 画笔类型
    /**
     * The mode whose icon is currently highlighted; resetPenHighlight dims its icon and then
     * copies penMode into it.
     */
    private int previousPenMode = 0;
    /**
     * Selected stroke option, 17 to 21 from thinnest to thickest; 19 matches the width 5 that
     * initStrokePopup sets as the default.
     */
    private int strokeIndex = 19;
    /**
     * Option currently highlighted in the stroke popup, kept in step with strokeIndex by
     * resetStrokeHighlight.
     */
    private int previousStrokeIndex = 19;
    /**
     * Optional; added to the reportAction message only when non-empty.
     */
    private String classKey;
    /**
     * When set, it is shown above the canvas and sent in every reportAction message.
     */
    private String studentName = null;
    /**
     * Drops by 90 on each rotation tap and is never wrapped, so it keeps growing negative;
     * sendRotation reduces it modulo 360 before sending.
     */
    private float rotationDegrees = 0; // 旋转角度
    /**
     * Starts from the intent extra. If it is already true, initData skips sending the file name
     * and reports at once; reportAction sets it to true.
     */
    private boolean postFileName; // 已将文件名发送给pc
    private boolean postFile; // 图片已经post到服务器
    /**
     * When false, initData neither sends the file name nor reports the open action.
     */
    private boolean needPost = true; // 是否需要提交到服务器
    private String fileName;
    private int resourceType; // 资源类型
    private RelativeLayout rootLayout; // 根布局
    private TextView saveText; // 保存按钮
    private Bitmap bitmap; // 图片
    private TextView studentNameText;
    /**
     * 1 black, 2 yellow, 3 blue, 4 red, as read by uncheckPreviousColor; it starts at 4 to match
     * the red picker checked in initColorPopup.
     */
    private int colorIndex = 4; // 颜色
    private String filesPath; // 文件路径
    /**
     * Sent as "flag" with every point message and draw command. initData sets it to 1 only when
     * fromSource is 4 and resourceType is 1, and onBackPressed sends a reset only in that case.
     */
    private int tuyaFlag; // 画点标记
    /**
     * Comes from the "from" extra, -1 if missing; the values 0, 4, 5 and 6 change the exit and
     * toolbar behaviour.
     */
    private int fromSource; // 来源
    private ImageView colorTipImage;
    //告知服务绘图的命令
    private int drawType = -1;
    // 工具栏icon
    private LinearLayout editLayout; // 编辑布局
    private LinearLayout penIcon; // 铅笔、笔刷
    private LinearLayout rectangleIcon; // 形状
    private LinearLayout resetIcon; // 清空
    private LinearLayout undoIcon; // 撤销
    private LinearLayout rotationIcon; // 旋转
    private LinearLayout moveIcon; // 移动
    private LinearLayout colorIcon; // 颜色
    /**
     * Hidden by initCanvasMode whenever canTuya is true.
     */
    private DragFloatActionButton moreTaskButton;
    private LinearLayout expandIcon; // 展开工具栏
    private LinearLayout collapseIcon; // 收起工具栏
    // 颜色选择器
    private PopupWindow colorPopup;
    // 形状选择器
    private PopupWindow shapePopup;
    // 颜色选项
    private ColorPickerView blueColorPicker;
    private ColorPickerView redColorPicker;
    private ColorPickerView blackColorPicker;
    private ColorPickerView yellowColorPicker;
    private PopupWindow strokePopup;
    /**
     * Highlight colour for the active tool icon; inactive icons are set to R.color._333333
     * instead.
     */
    private int defaultIconColor;
    private String localFilePath;    //文件地址
    private TextView closeText; // 关闭
    /**
     * Display width and height in pixels. They are used to reject very tall images and, as the
     * lower-right screen corner, in the viewport mapping set up in showBitmap.
     */
    private float[] screenSize; // 屏幕大小
    private TextView verySmallText;
    private TextView smallText;
    private TextView middleText;
    private TextView bigText;
    private TextView extraLargeText;
    private LinearLayout verySmallLineLayout;
    private LinearLayout smallLineLayout;
    private LinearLayout middleLineLayout;
    private LinearLayout bigLineLayout;
    private LinearLayout extraLargeLineLayout;
    // 形状弹出框
    private ImageView rightAngleIcon;
    private ImageView dottedLineIcon;
    private ImageView isoscelesTriangleIcon;
    private ImageView arrowIcon;
    private ImageView ovalIcon;
    private ImageView parallelogramIcon;
    private ImageView roundIcon;
    private ImageView squareIcon;
    private ImageView trapezoidIcon;
    private ImageView straightLineIcon;
    /**
     * Sent as "types" in reportAction; 0 when the extra is missing.
     */
    private int isUdisk;
    /**
     * Reused output buffer for getLocationOnScreen when placing any of the three popups.
     */
    private int[] locationOnScreen = new int[2];
    //原点
    private float[] originPoint = new float[]{0, 0};
    /**
     * Output buffers for the matrix listener: the screen's top-left and bottom-right corners
     * mapped into image coordinates, overwritten on each matrix change.
     */
    private float[] mappedOriginPoint = new float[2];
    private float[] mappedScreenPoint = new float[2];
    /**
     * From "is_can_tuya", default true. When false, initCanvasMode hides the edit toolbar whatever
     * canDraw says.
     */
    private boolean canTuya;
    /**
     * Public flag set to true just before the more-task button opens the class helper screen.
     */
    public boolean navigatingToClassHelper = false;

    @Override
    public int getLayoutId() {
        // requestWindowFeature only works before any content is added to the window, so this must
        // run before the returned layout is set; FLAG_FULLSCREEN also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.tools_activity_tuya;
    }

    /**
     * Binds views and click listeners only; the popups, the pen colour and the image are set up
     * later in initData and showBitmap.
     */
    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color._000000));
        colorTipImage = (ImageView) findViewById(R.id.color_tip_iv);
        saveText = (TextView) findViewById(R.id.save);
        saveText.setVisibility(View.GONE);
        canvasView = (PinchZoomCanvasView) findViewById(R.id.canvas_view);
        selectedShapeImage = (ImageView) findViewById(R.id.xuankuang);
        closeText = (TextView) findViewById(R.id.close);
        closeText.setOnClickListener(this);
        studentNameText = (TextView) findViewById(R.id.studentName);

        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        penIcon = (LinearLayout) findViewById(R.id.icon_pen);
        penIcon.setOnClickListener(this);
        rectangleIcon = (LinearLayout) findViewById(R.id.icon_rectangle);
        rectangleIcon.setOnClickListener(this);
        resetIcon = (LinearLayout) findViewById(R.id.icon_reset);
        resetIcon.setOnClickListener(this);
        undoIcon = (LinearLayout) findViewById(R.id.icon_undo);
        undoIcon.setOnClickListener(this);
        rotationIcon = (LinearLayout) findViewById(R.id.icon_rotation);
        rotationIcon.setOnClickListener(this);
        moveIcon = (LinearLayout) findViewById(R.id.icon_move);
        moveIcon.setOnClickListener(this);
        colorIcon = (LinearLayout) findViewById(R.id.icon_color);
        colorIcon.setOnClickListener(this);
        moreTaskButton = (DragFloatActionButton) findViewById(R.id.icon_more_task);
        moreTaskButton.setOnClickListener(this);
        // Read once here and reused by updatePenHighlight and resetPenHighlight to mark the active
        // tool.
        defaultIconColor = getResources().getColor(R.color._888888);
        // The red tip matches the red picker checked by default in initColorPopup and the initial
        // colorIndex of 4.
        colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
        expandIcon = (LinearLayout) findView(R.id.icon_zhankai);
        collapseIcon = (LinearLayout) findView(R.id.icon_shouqi);
        floatActionButton = (DragFloatActionButton) findView(R.id.id_float_action_bar);

        floatActionButton.setOnClickListener(this);
        collapseIcon.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
    }

    /**
     * Must run after initView, because it toggles moveIcon and rotationIcon and, through
     * showBitmap, uses canvasView and the toolbar views.
     */
    @Override
    public void initData() {
        BaiduEventUtils.sendEvent(this, "K18", "涂鸦");
        initBase();
        setTitleBarVisible(false);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // Routes socket replies to onReceiveMessage until onDestroy removes this receiver. The
        // EventBus registration above needs the @Subscribe method receiverEventBus to exist.
        OkSocketHelper.getInstance().addReceiver(this);
        filesPath = getIntent().getStringExtra("files");
        studentName = getIntent().getStringExtra("files_student_name");
        resourceType = getIntent().getIntExtra("resource_type", 0);
        postFile = getIntent().getBooleanExtra("post_file", false);
        postFileName = getIntent().getBooleanExtra("post_file_name", false);
        needPost = getIntent().getBooleanExtra("isNeesPost", true);
        canDraw = getIntent().getBooleanExtra("can_draw", false);
        fromSource = getIntent().getIntExtra("from", -1);
        isUdisk = getIntent().getIntExtra("is_udisk", 0);
        canTuya = getIntent().getBooleanExtra("is_can_tuya", true);
        classKey = getIntent().getStringExtra("files_class_key");
        // Returns before anything else is set up, so no popup is built; the popup buttons in
        // onClick check for null and then show nothing.
        if (filesPath == null || TextUtils.isEmpty(filesPath)) {
            showToast("文件异常，请重试");
            return;
        }

        if (!filesPath.startsWith("http://")) {
            localFilePath = filesPath.substring("file://".length());
        } else {
            localFilePath = filesPath;
        }
        // Text after the last '/', e.g. "b.png" from "/sdcard/x/b.png"; with no '/' lastIndexOf
        // gives -1, so the start index is 0 and the whole path is used.
        fileName = localFilePath.substring(localFilePath.lastIndexOf("/") + 1, localFilePath.length());
        screenSize = getScreenSize();

        try {
            // The name goes to the PC only for sources other than 4, when posting is wanted and
            // the intent says it has not been sent yet; any failure is only logged.
            if (fromSource != 4 && needPost) {
                if (!postFileName) {
                    // 发送文件名到电脑端
                    sendFileName(localFilePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For source 4 with resource type 1, move and rotation are hidden and annotations are sent
        // with flag 1; the expand branch in onClick repeats the same test.
        if (4 == fromSource && resourceType == 1) {
            // 无移动，无旋转
            moveIcon.setVisibility(View.GONE);
            rotationIcon.setVisibility(View.GONE);
            tuyaFlag = 1;
        } else {
            tuyaFlag = 0;
        }

        // This reads the intent's postFileName, which sendFileName above does not change. If the
        // name was sent earlier, the open action is reported now; otherwise reportAction runs when
        // a matching "09" reply reaches onReceiveMessage.
        if (needPost && postFileName) {
            reportAction(0);
        }
        if (!TextUtils.isEmpty(localFilePath)) {
            //降低加载的bitmap的质量
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_4444 takes 2 bytes per pixel instead of the 4 of the default ARGB_8888, but
            // these options only reach the local decodeFile call below; the download path decodes
            // with defaults.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            if (localFilePath.startsWith("http")) {
                // The download runs off the main thread and this observer is called on the main
                // thread, so it can update views and show toasts.
                downloadBitmap(localFilePath).subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The field is assigned before the null check, so a failed decode leaves
                        // it null.
                        TuyaActivity.this.bitmap = bitmap;
                        if (TuyaActivity.this.bitmap == null) {
                            showToast("获取资源失败");
                        } else if (bitmap.getHeight() / screenSize[1] >= 10) {
                            showToast("图片过大，请在pc查看");
                        } else if (getBitmapByteCount(TuyaActivity.this.bitmap) > 202674527) {
                            TuyaActivity.this.bitmap = null;
                            showToast("图片过大，请在pc查看");
                        } else {
                            showBitmap(TuyaActivity.this.bitmap);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
            } else {
                // decodeFile returns null for a file it cannot read, and an OutOfMemoryError on a
                // huge image is caught, so both cases end in the toast below.
                try {
                    bitmap = BitmapFactory.decodeFile(localFilePath, options);
                } catch (OutOfMemoryError o) {
                    bitmap = null;
                    o.printStackTrace();
                }
                // A null bitmap fails this test first, so the height division never runs on null.
                if (bitmap == null || bitmap.getHeight() / screenSize[1] >= 10) {
                    bitmap = null;
                    showToast("图片过大，请在pc查看");
                } else if (getBitmapByteCount(bitmap) > 202674527) {
                    bitmap = null;
                    showToast("图片过大，请在pc查看");
                    return;
                } else {
                    showBitmap(bitmap);
                }
            }
        }
        // The shape and stroke popups are built here, but initColorPopup runs inside showBitmap,
        // so the colour popup exists only once an image has been shown.
        initShapePopup();
        initStrokePopup();
    }

    /**
     * 得到bitmap的大小
     */

    public static int getBitmapByteCount(Bitmap bitmap) {
        int size;
        // From KitKat, getAllocationByteCount gives the size of the whole backing buffer, which
        // can exceed the pixel data when a bitmap reuses a larger buffer. From API 12 getByteCount
        // is used, and before that rowBytes × height: 1000 px wide in ARGB_4444 is 2000 row bytes,
        // × 2000 rows = 4,000,000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = bitmap.getByteCount();
        } else {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return size;
    }

    /**
     * 显示bitmap
     **/

    private void showBitmap(Bitmap bitmap) {
        // On phone layouts the bitmap's density is set to the screen density so it is not rescaled
        // by density when drawn; tablet layouts keep the density the decoder assigned.
        if (!Utils.isTabletLayout(TuyaActivity.this)) {
            bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
        }
        canvasView.setImageBitmap(bitmap);
        // Caps pinch zoom at 5×.
        canvasView.setMaximumScale(5);
        canvasView.setNeedKeepMatrix(true);
        // The listener waits for the first layout pass, runs the setup once, then removes itself;
        // removeOnGlobalLayoutListener needs API 16, hence the RequiresApi annotation.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)

            @Override
            public void onGlobalLayout() {
                initCanvasMode();

                canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override
                    public void onMatrixChanged(RectF rectF) {
                        // The display matrix maps image to screen, so its inverse maps screen
                        // points back into the image. Example: at 2× zoom with no pan, the screen
                        // corner (1080, 1920) maps to (540, 960), so the message carries the
                        // visible region in image coordinates.
                        Matrix matrix = new Matrix();
                        canvasView.getDisplayMatrix().invert(matrix);
                        matrix.mapPoints(mappedOriginPoint, originPoint);
                        matrix.mapPoints(mappedScreenPoint, screenSize);
                        // Sent as cmd 6 under header "18", the same header that sendRotation uses.
                        sendRectMessage(6, mappedOriginPoint, mappedScreenPoint);
                    }
                });
                canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Each callback turns a finished stroke or shape into a JSON array of {x, y} points and
        // passes it to sendPoints, which adds the tool, id, flag and colour current at that
        // moment.
        canvasView.setOnDrawPointsListener(new PinchZoomCanvasView.OnDrawPointsListener() {
            @Override
            public void onPointDraw(float startX, float startY) {
                // 点
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject jsonObjectPoint1 = new JSONObject();
                    JSONArray jsonArray = new JSONArray();

                    jsonObjectPoint1.put("x", startX);
                    jsonObjectPoint1.put("y", startY);

                    jsonArray.put(jsonObjectPoint1);
                    // A single point still goes out as a one-element array.
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosedShapeDraw(float startX, float startY, float endX, float endY, float endX2, float endY2,
                          float endX3, float endY3) {
                // The start point is repeated as a fifth entry, so the four corners form a closed
                // outline A, B, C, D, A.
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONObject pointObj3 = new JSONObject();
                JSONObject pointObj4 = new JSONObject();
                JSONObject pointObj5 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    pointObj3.put("x", endX2);
                    pointObj3.put("y", endY2);
                    pointObj4.put("x", endX3);
                    pointObj4.put("y", endY3);
                    // 将第一个点添加到jsonArray
                    pointObj5.put("x", startX);
                    pointObj5.put("y", startY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    jsonArray.put(pointObj3);
                    jsonArray.put(pointObj4);
                    jsonArray.put(pointObj5);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLineDraw(float startX, float startY, float endX, float endY) {
                // Only start and end are sent. onRectDraw, onArcDraw and onCurveDraw send the same
                // two-point form, so the PC can tell them apart only by the drawType that
                // sendPoints puts in "cmd".
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRectDraw(float startX, float startY, float endX, float endY) {
                // The two points are the opposite corners, start and end.
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTriangleDraw(float startX, float startY, float endX, float endY, float endX2, float endY2) {
                // Four entries A, B, C, A, closing the outline on the start point.
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONObject pointObj3 = new JSONObject();
                JSONObject pointObj4 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    pointObj3.put("x", endX2);
                    pointObj3.put("y", endY2);
                    pointObj4.put("x", startX);
                    pointObj4.put("y", startY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    jsonArray.put(pointObj3);
                    jsonArray.put(pointObj4);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQuadDraw(float startX, float startY, float endX, float endY, float endX2, float endY2,
                          float endX3, float endY3) {
                // Same five-entry closed outline as onClosedShapeDraw, with the start point
                // repeated at the end.
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONObject pointObj3 = new JSONObject();
                JSONObject pointObj4 = new JSONObject();
                JSONObject pointObj5 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    pointObj3.put("x", endX2);
                    pointObj3.put("y", endY2);
                    pointObj4.put("x", endX3);
                    pointObj4.put("y", endY3);
                    pointObj5.put("x", startX);
                    pointObj5.put("y", startY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    jsonArray.put(pointObj3);
                    jsonArray.put(pointObj4);
                    jsonArray.put(pointObj5);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPolygonDraw(float startX, float startY, float endX, float endY, float endX2, float endY2,
                          float endX3, float endY3) {
                // Again four corners and the start point repeated as the fifth entry.
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONObject pointObj3 = new JSONObject();
                JSONObject pointObj4 = new JSONObject();
                JSONObject pointObj5 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    pointObj3.put("x", endX2);
                    pointObj3.put("y", endY2);
                    pointObj4.put("x", endX3);
                    pointObj4.put("y", endY3);
                    pointObj5.put("x", startX);
                    pointObj5.put("y", startY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    jsonArray.put(pointObj3);
                    jsonArray.put(pointObj4);
                    jsonArray.put(pointObj5);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onArcDraw(float startX, float startY, float endX, float endY) {
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCurveDraw(float startX, float startY, float endX, float endY) {
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX);
                    pointObj2.put("y", endY);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPentagonDraw(float startX, float startY, float endX, float endY,
                          float endX2, float endY2, float endX3, float endY3, float endX4, float endY4) {
                JSONObject jsonObject = new JSONObject();
                JSONObject pointObj1 = new JSONObject();
                JSONObject pointObj2 = new JSONObject();
                JSONObject pointObj3 = new JSONObject();
                JSONObject pointObj4 = new JSONObject();
                JSONObject pointObj5 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    pointObj1.put("x", startX);
                    pointObj1.put("y", startY);
                    pointObj2.put("x", endX4);
                    pointObj2.put("y", endY4);
                    pointObj3.put("x", endX2);
                    pointObj3.put("y", endY2);
                    pointObj5.put("x", endX4);
                    pointObj5.put("y", endY4);
                    pointObj4.put("x", endX3);
                    pointObj4.put("y", endY3);
                    jsonArray.put(pointObj1);
                    jsonArray.put(pointObj2);
                    jsonArray.put(pointObj3);
                    jsonArray.put(pointObj5);
                    jsonArray.put(pointObj4);
                    sendPoints(jsonObject, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Built after the canvas listeners; it also makes the red picker's colour the canvas pen
        // colour.
        initColorPopup();
        // The name label and its background appear only when a student name was passed.
        if (studentName != null && !TextUtils.isEmpty(studentName)) {
            studentNameText.setText(studentName);
            studentNameText.setBackgroundResource(R.drawable.backg_name);
        }
    }

    /**
     * 设置界面的编辑模式
     */
    private void initCanvasMode() {
        // Three cases. canTuya false hides the toolbar and leaves the canvas as it is. canDraw
        // true shows the toolbar with the freehand pen active (local mode 0, canvas mode 4).
        // Otherwise the canvas is cleared and put in interaction mode 3, and the image can only be
        // viewed.
        if (!canTuya) {
            editLayout.setVisibility(View.GONE);
        } else if (canDraw) {
            editLayout.setVisibility(View.VISIBLE);
            moreTaskButton.setVisibility(View.GONE);
            drawType = 0;
            penMode = 0;
            canvasView.setPenMode(4);
            updatePenHighlight(penMode);
        } else {
            canvasView.clearCanvas();
            editLayout.setVisibility(View.GONE); // 只显示，不能编辑
            moreTaskButton.setVisibility(View.GONE);
            canvasView.setInteractionMode(3);
            penMode = 0;
            updatePenHighlight(penMode);
        }
    }

    /**
     * 二级功能按钮高亮处理
     */
    private void updatePenHighlight(int newMode) {
        // Lights the icon for newMode: 0 lights penIcon, 16 moveIcon, and every shape code
        // rectangleIcon. The comparison below reads the penMode field, so callers must store the
        // new mode in penMode before calling.
        switch (newMode) {
            case 0:
                penIcon.setBackgroundColor(defaultIconColor);
                break;
            case 5:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 10:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 7:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 16:
                moveIcon.setBackgroundColor(defaultIconColor);
                break;
            case 8:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 12:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 11:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 9:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 14:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 13:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
            case 15:
                rectangleIcon.setBackgroundColor(defaultIconColor);
                break;
        }
        // The old icon is dimmed only when the tool changed; re-selecting the current tool, as the
        // colour pickers do, just re-applies the highlight.
        if (previousPenMode != penMode) {
            resetPenHighlight(previousPenMode);
        }
    }

    /**
     * 画笔粗细弹窗处理
     */
    private void updateStrokeHighlight(int newIndex) {
        // Same two steps as for the pen: light the new option's circle blue, then, if strokeIndex
        // differs from previousStrokeIndex, whiten the old one. strokeIndex must be set before the
        // call.
        switch (newIndex) {
            case 17:
                verySmallText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 18:
                smallText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 19:
                middleText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 20:
                bigText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 21:
                extraLargeText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
        }
        if (previousStrokeIndex != strokeIndex) {
            resetStrokeHighlight(previousStrokeIndex);
        }
    }

    /**
     * 画笔粗细弹窗处理
     */
    private void resetStrokeHighlight(int oldIndex) {
        // Also records strokeIndex as the highlighted option. Example: choosing 20 while 19 is
        // highlighted lights bigText, whitens middleText and sets previousStrokeIndex to 20.
        switch (oldIndex) {
            case 17:
                verySmallText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 18:
                smallText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 19:
                middleText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 20:
                bigText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 21:
                extraLargeText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
        }
        previousStrokeIndex = strokeIndex;
    }

    /**
     * 二级功能按钮高亮处理
     */
    private void resetPenHighlight(int newMode) {
        // Dims the icon of the old mode to R.color._333333.
        switch (newMode) {
            case 0:
                penIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 5:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 10:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 7:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 16:
                moveIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 8:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 12:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 11:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 9:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 14:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 13:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 15:
                rectangleIcon.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
        }
        // When both the old and the new mode are shapes they share rectangleIcon, which the switch
        // above has just dimmed, so it is lit again. Example: square (5) to oval (7):
        // updatePenHighlight lights rectangleIcon, the switch dims it for 5, and this branch
        // restores it. A change that involves 0 or 16 uses different icons and needs no repair.
        if (previousPenMode == 0 || penMode == 0 || previousPenMode == 16 || penMode == 16) {

        } else {
            rectangleIcon.setBackgroundColor(defaultIconColor);
        }
        // From here on the new mode counts as the highlighted one.
        previousPenMode = penMode;
    }

    /**
     * 发送保存到PC的指令
     *
     * @param flag 命令，1-退出
     */
    private void reportAction(int flag) {
        // The flag is set before sending, and it stays set even when the socket is down and
        // nothing goes out.
        postFileName = true; // 标记已发送
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json drops a key whose value is null, so a null studentName is left out of the
            // message; classKey is added only when non-empty, and the message goes out under
            // header "15".
            jsonObject.put("name", fileName);
            jsonObject.put("cmd", flag);
            jsonObject.put("studentName", studentName);
            jsonObject.put("types", isUdisk);
            if (!TextUtils.isEmpty(classKey)) {
                jsonObject.put("classKey", classKey);
            }
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("15", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *
     * 上传图片
     */
    private void uploadFile() {
        // Uploads the local file with its name and type "1"; on success the open action is
        // reported with reportAction(0), and the loading indicator is hidden on both outcomes. It
        // is called when a matching "09" reply carries Result false.
        showLoading();
        Logger.log("filename = " + fileName + " photoPath = " + localFilePath);
        Map<String, String> options = new HashMap<>();
        options.put("name", fileName);
        options.put("type", "1");
        UploadFileTask.uploadFile(new File(localFilePath), options).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(String s) {
                reportAction(0);
                hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoading();
            }
        });
    }

    /**
     * 发送图片位置信息
     *
     * @param cmd 发送图片位置信息
     */
    private void sendRectMessage(int cmd, float[] origin, float[] lrX) {
        // origin gives the upper-left corner (ulX, ulY) and lrX the lower-right (lrX, lrY). The
        // values are copied into the JSON when put is called, so callers can keep reusing their
        // arrays.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("ulX", origin[0]);
            jsonObject.put("ulY", origin[1]);
            jsonObject.put("lrX", lrX[0]);
            jsonObject.put("lrY", lrX[1]);
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("18", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送旋转指令
     *
     * @param cmd 2-旋转
     */
    private void sendRotation(int cmd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            if (cmd == 2) {
                // Java's % keeps the sign of the dividend, so abs is applied: -90 gives 1, -180
                // gives 2, -270 gives 3, -360 gives 0 and -450 gives 1 again, the count of 90°
                // steps within one turn.
                jsonObject.put("rotate", Math.abs(rotationDegrees % 360 / 90.0f));
            }
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("18", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送点信息
     *
     * @param jsonObject, jsonArray server命令和参数
     */
    private void sendPoints(JSONObject jsonObject, JSONArray jsonArray) throws JSONException {
        // cmd is the drawType chosen in the toolbar, id the canvas's current getSize(), flag the
        // tuyaFlag and color the current pen colour; every annotation message goes out under
        // header "17".
        jsonObject.put("cmd", drawType);
        jsonObject.put("id", canvasView.getSize());
        jsonObject.put("points", jsonArray);
        jsonObject.put("flag", tuyaFlag);
        jsonObject.put("color", canvasView.getPenColor());
        if (isSocketConnected()) {
            OkSocketHelper.getInstance().sendMessage("17", jsonObject.toString());
        }
    }

    /**
     * 重写返回事件
     */
    @Override
    public void onBackPressed() {
        // Sources 5 and 6 just close. Source 0 reports cmd 1 first. Any other source sends draw
        // command 3, the same command the reset dialog sends, when tuyaFlag is 1.
        if (fromSource == 5 || fromSource == 6) {
            super.onBackPressed();
        } else if (fromSource == 0) {
            reportAction(1);
            super.onBackPressed();
        } else {
            if (tuyaFlag == 1) {
                sendDrawCommand(3);
            }
            super.onBackPressed();
        }
    }

    /**
     * 发送pc修改图片命令，如撤销，重置
     *
     * @param cmd 3-重置，2-撤销
     */
    private void sendDrawCommand(int cmd) {
        // Shares header "17" with the point messages. Only cmd 2 carries an id; onClick calls this
        // before canvasView.undo(), so the id is the getSize() value from before the undo.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            if (cmd == 2) {
                jsonObject.put("id", canvasView.getSize());
            }
            jsonObject.put("flag", tuyaFlag);
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("17", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化颜色选择菜单
     */
    private void initColorPopup() {
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size, and that
        // size becomes the popup's width and height. onClick needs them to place the popup left of
        // its icon.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tools_pop_color_picker, null);
        //获得view的实际大小（px）
        view.measure(0, 0);
        blueColorPicker = view.findViewById(R.id.blue);
        redColorPicker = view.findViewById(R.id.red);
        blackColorPicker = view.findViewById(R.id.balck);
        yellowColorPicker = view.findViewById(R.id.yellow);
        colorPopup = new PopupWindow(view, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        // A non-null background, together with touchable and focusable, lets touches outside and
        // the Back key close the popup; all three popups are set up this way.
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        // Red starts checked and becomes the pen colour, matching colorIndex 4 and the red tip set
        // in initView.
        redColorPicker.setChecked(true);
        canvasView.setPenColor(redColorPicker.getColor());
        redColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the colour that is already checked only closes the popup. Otherwise
                // uncheckPreviousColor must run before colorIndex changes, because it reads the
                // old index to find the picker to uncheck.
                if (!redColorPicker.getChecked()) {
                    redColorPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
                    uncheckPreviousColor();
                    colorIndex = 4;
                    canvasView.setPenColor(redColorPicker.getColor());
                    // penMode has not changed, so this call only re-applies the tool highlight.
                    updatePenHighlight(penMode);
                }
                colorPopup.dismiss();
            }
        });
        blueColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!blueColorPicker.getChecked()) {
                    blueColorPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                    uncheckPreviousColor();
                    colorIndex = 3;
                    canvasView.setPenColor(blueColorPicker.getColor());
                    updatePenHighlight(penMode);
                }
                colorPopup.dismiss();
            }
        });
        blackColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!blackColorPicker.getChecked()) {
                    blackColorPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_black_soild));
                    uncheckPreviousColor();
                    colorIndex = 1;
                    canvasView.setPenColor(blackColorPicker.getColor());
                    updatePenHighlight(penMode);
                }
                colorPopup.dismiss();
            }
        });
        yellowColorPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!yellowColorPicker.getChecked()) {
                    yellowColorPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                    uncheckPreviousColor();
                    colorIndex = 2;
                    canvasView.setPenColor(yellowColorPicker.getColor());
                    updatePenHighlight(penMode);
                }
                colorPopup.dismiss();
            }
        });
    }

    /**
     * 初始化形状选择菜单
     */
    private void initShapePopup() {
        // Each shape button sets the preview in selectedShapeImage, drawType (sent as "cmd" with
        // points) and penMode, which goes unchanged to canvasView.setPenMode. drawType is 6 for
        // oval and round, 7 for the dotted line and 5 for the other shapes.
        LayoutInflater shapeInflater = LayoutInflater.from(this);
        View shapeView = shapeInflater.inflate(R.layout.tools_pop_shape_picker, null);
        //获得view的实际大小（px）
        shapeView.measure(0, 0);
        rightAngleIcon = shapeView.findViewById(R.id.rightangle);
        dottedLineIcon = shapeView.findViewById(R.id.dottedline);
        isoscelesTriangleIcon = shapeView.findViewById(R.id.Isoscelestriangle);
        arrowIcon = shapeView.findViewById(R.id.arrow);
        ovalIcon = shapeView.findViewById(R.id.oval);
        parallelogramIcon = shapeView.findViewById(R.id.parallelogram);
        roundIcon = shapeView.findViewById(R.id.round);
        squareIcon = shapeView.findViewById(R.id.square);
        trapezoidIcon = shapeView.findViewById(R.id.trapezoid);
        straightLineIcon = shapeView.findViewById(R.id.straightline);
        shapePopup = new PopupWindow(shapeView, shapeView.getMeasuredWidth(),
                shapeView.getMeasuredHeight());
        shapePopup.setTouchable(true);
        shapePopup.setFocusable(true);
        shapePopup.setBackgroundDrawable(new BitmapDrawable());
        rightAngleIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.rightangle);
                drawType = 5;
                penMode = 10;
                canvasView.setPenMode(10);
                updatePenHighlight(penMode);
                shapePopup.dismiss();
            }
        });
        dottedLineIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.dottedline);
                drawType = 7;
                penMode = 14;
                canvasView.setPenMode(14);
                updatePenHighlight(penMode);
                shapePopup.dismiss();
            }
        });
        isoscelesTriangleIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.isoscelestriangle);
                drawType = 5;
                penMode = 9;
                // Calling updatePenHighlight before or after setPenMode gives the same result,
                // since the highlight only changes icon backgrounds.
                updatePenHighlight(penMode);
                canvasView.setPenMode(9);
                shapePopup.dismiss();
            }
        });
        arrowIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.arrow);
                drawType = 5;
                penMode = 15;
                updatePenHighlight(penMode);
                canvasView.setPenMode(15);
                shapePopup.dismiss();
            }
        });
        ovalIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.oval);
                drawType = 6;
                penMode = 7;
                updatePenHighlight(penMode);
                canvasView.setPenMode(7);
                shapePopup.dismiss();
            }
        });
        parallelogramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.parallelogram);
                drawType = 5;
                penMode = 12;
                updatePenHighlight(penMode);
                canvasView.setPenMode(12);
                shapePopup.dismiss();
            }
        });
        roundIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.round);
                drawType = 6;
                penMode = 8;
                updatePenHighlight(penMode);
                canvasView.setPenMode(8);
                shapePopup.dismiss();
            }
        });
        squareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.square);
                drawType = 5;
                penMode = 5;
                updatePenHighlight(penMode);
                canvasView.setPenMode(5);
                shapePopup.dismiss();
            }
        });
        trapezoidIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.trapezoid);
                drawType = 5;
                penMode = 11;
                updatePenHighlight(penMode);
                canvasView.setPenMode(11);
                shapePopup.dismiss();
            }
        });
        straightLineIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedShapeImage.setImageResource(R.mipmap.straightline);
                drawType = 5;
                penMode = 13;
                updatePenHighlight(penMode);
                canvasView.setPenMode(13);
                shapePopup.dismiss();
            }
        });
    }

    /**
     * 初始化画笔粗细选择菜单
     */
    private void initStrokePopup() {
        // The five options map to canvas stroke widths 1, 3, 5, 7 and 9 and to strokeIndex 17 to
        // 21. The middle one is preselected with width 5, matching the initial strokeIndex and
        // previousStrokeIndex of 19.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tools_pen_shape_picker, null);
        //获得view的实际大小（px）
        view.measure(0, 0);
        verySmallText = view.findViewById(R.id.Verysmall);
        smallText = view.findViewById(R.id.small);
        middleText = view.findViewById(R.id.middle);
        bigText = view.findViewById(R.id.big);
        extraLargeText = view.findViewById(R.id.Extralarge);
        verySmallLineLayout = view.findViewById(R.id.line_Verysmall);
        smallLineLayout = view.findViewById(R.id.line_small);
        middleLineLayout = view.findViewById(R.id.line_middle);
        bigLineLayout = view.findViewById(R.id.line_big);
        extraLargeLineLayout = view.findViewById(R.id.line_Extralarge);
        strokePopup = new PopupWindow(view, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        strokePopup.setTouchable(true);
        strokePopup.setFocusable(true);
        strokePopup.setBackgroundDrawable(new BitmapDrawable());
        // 默认选中第三个
        middleText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
        canvasView.setPaintStrokeWidth(5);

        verySmallLineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canvasView.setPaintStrokeWidth(1);
                // strokeIndex is updated before updateStrokeHighlight, which compares it with
                // previousStrokeIndex.
                strokeIndex = 17;
                updateStrokeHighlight(strokeIndex);
                strokePopup.dismiss();
            }
        });

        smallLineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canvasView.setPaintStrokeWidth(3);
                strokeIndex = 18;
                updateStrokeHighlight(strokeIndex);
                strokePopup.dismiss();
            }
        });

        middleLineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canvasView.setPaintStrokeWidth(5);
                strokeIndex = 19;
                updateStrokeHighlight(strokeIndex);
                strokePopup.dismiss();
            }
        });

        bigLineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canvasView.setPaintStrokeWidth(7);
                strokeIndex = 20;
                updateStrokeHighlight(strokeIndex);
                strokePopup.dismiss();
            }
        });

        extraLargeLineLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                canvasView.setPaintStrokeWidth(9);
                strokeIndex = 21;
                updateStrokeHighlight(strokeIndex);
                strokePopup.dismiss();
            }
        });
    }

    /**
     * 取消上一个颜色的选中状态
     */
    private void uncheckPreviousColor() {
        // Unchecks the picker named by the current colorIndex; an index outside 1 to 4 unchecks
        // nothing.
        switch (colorIndex) {
            case 1:
                blackColorPicker.setChecked(false);
                break;
            case 2:
                yellowColorPicker.setChecked(false);
                break;
            case 3:
                blueColorPicker.setChecked(false);
                break;
            case 4:
                redColorPicker.setChecked(false);
                break;
        }
    }


    /**
     * Uses the deprecated Display.getWidth and getHeight, which give the size in pixels for the
     * orientation at the time of the call. initData calls it once, so a later rotation of the
     * device does not update screenSize.
     */
    private float[] getScreenSize() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        return new float[]{windowManager.getDefaultDisplay().getWidth(),
                windowManager.getDefaultDisplay().getHeight()};

    }

    @Override
    protected void onDestroy() {
        // 清除图片避免oom
        if (canvasView != null && canvasView.getDrawable() != null) {
            // The cast relies on the canvas drawable being a BitmapDrawable. The isRecycled check
            // below keeps the field from being recycled a second time when it is the same bitmap.
            Bitmap bitmapdispose = ((BitmapDrawable) canvasView.getDrawable()).getBitmap();
            if (bitmapdispose != null) {
                bitmapdispose.recycle();
                System.gc();
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        // Events 327 and 328 are posted to subscribers before this screen unregisters itself.
        EventBus.getDefault().post(new EventBusBundle(327));
        EventBus.getDefault().post(new EventBusBundle(328));
        // Re-enables tools 2 and 20, which the floating button in onClick disables.
        ClassHelperUtils.getInstance().enableTools(2, 20);
        // 解注册EventBus
        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        // super.onDestroy runs last, after the bitmaps, the bus and the socket receiver are
        // released.
        super.onDestroy();
    }

    /**
     * On confirm the PC gets draw command 3 first, then the local canvas is cleared; cancel does
     * nothing.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重置批注").setMessage("重置后，所有批注将清空")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDrawCommand(3);
                        canvasView.clearCanvas();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
    }

    /**
     * Dispatches on the clicked view's id. The pen, shape and colour buttons each toggle their
     * popup, which is placed to the left of the icon and centred on it vertically.
     */
    @Override
    public void onClick(View view) {
        final int flag = view.getId();
        if (flag == R.id.close) {
            onBackPressed();

        } else if (flag == R.id.icon_pen) {
            // 铅笔图标显示画笔大小选择弹窗
            if (strokePopup != null) {
                if (!strokePopup.isShowing()) {
                    penIcon.getLocationOnScreen(locationOnScreen);
                    // x = iconX − popupWidth − 5dp, y = iconY + iconHeight/2 − popupHeight/2.
                    // Example: an icon at (1800, 400) and 100 px high, a 300 × 200 popup and 5dp =
                    // 10 px give (1490, 350).
                    strokePopup.showAtLocation(penIcon, Gravity.NO_GRAVITY, locationOnScreen[0] - strokePopup.getWidth() - DisplayUtil.dpToPx(TuyaActivity.this, 5),
                            locationOnScreen[1] + penIcon.getHeight() / 2 - strokePopup.getHeight() / 2);
                } else {
                    strokePopup.dismiss();
                }
            }
            // Whether the popup opened or closed, a pen tap always switches back to freehand:
            // drawType 0, local mode 0, canvas mode 4.
            drawType = 0;
            penMode = 0;
            canvasView.setPenMode(4);
            updatePenHighlight(penMode);
        } else if (flag == R.id.icon_rectangle) {
            // 形状按钮显示形状选择弹窗
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }

            // 显示绘制形状的选择框
            if (shapePopup != null) {
                if (!shapePopup.isShowing()) {
                    rectangleIcon.getLocationOnScreen(locationOnScreen);
                    shapePopup.showAtLocation(rectangleIcon, Gravity.NO_GRAVITY, locationOnScreen[0] - shapePopup.getWidth() - DisplayUtil.dpToPx(TuyaActivity.this, 5),
                            locationOnScreen[1] + rectangleIcon.getHeight() / 2 - shapePopup.getHeight() / 2);
                } else {
                    shapePopup.dismiss();
                }
            }
        } else if (flag == R.id.icon_reset) {
            // 重置
            if (canvasView.getSize() > 0) {
                // Reset and undo act only when getSize() is positive, so an empty canvas sends
                // nothing.
                showResetDialog();
            }
        } else if (flag == R.id.icon_undo) {
            // 撤销
            if (canvasView.getSize() > 0) {
                // The undo command goes out before canvasView.undo(), so its id is the getSize()
                // value from before the removal.
                sendDrawCommand(2);
                canvasView.undo();
            }
        } else if (flag == R.id.icon_move) {
            // Move puts the canvas in interaction mode 1 and lights moveIcon; a second tap while
            // 16 is highlighted only sets drawType again.
            drawType = 5;
            if (previousPenMode != 16) {
                penMode = 16;
                canvasView.setInteractionMode(1);
                updatePenHighlight(penMode);
            }
        } else if (flag == R.id.icon_rotation) {
            // 旋转-90
            rotationDegrees -= 90;
            // Interaction mode 1 is set for the rotation, then the chain below restores the active
            // tool: local mode 0 goes back to canvas mode 4, each shape code to itself, and move
            // (16) keeps interaction mode 1.
            canvasView.setInteractionMode(1);
            sendRotation(2);
            canvasView.setBaseRotation(rotationDegrees);

            if (penMode == 0) {
                canvasView.setPenMode(4);
            } else if (penMode == 8) {
                canvasView.setPenMode(8);
            } else if (penMode == 7) {
                canvasView.setPenMode(7);
            } else if (penMode == 9) {
                canvasView.setPenMode(9);
            } else if (penMode == 10) {
                canvasView.setPenMode(10);
            } else if (penMode == 12) {
                canvasView.setPenMode(12);
            } else if (penMode == 11) {
                canvasView.setPenMode(11);
            } else if (penMode == 5) {
                canvasView.setPenMode(5);
            } else if (penMode == 14) {
                canvasView.setPenMode(14);
            } else if (penMode == 13) {
                canvasView.setPenMode(13);
            } else if (penMode == 15) {
                canvasView.setPenMode(15);
            } else if (penMode == 16) {
                canvasView.setInteractionMode(1);
            }

        } else if (flag == R.id.icon_more_task) {
            // Unlike the floating button below, this path disables no tools before opening the
            // class helper.
            navigatingToClassHelper = true;
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();

        } else if (flag == R.id.icon_color) {
            // 显示画笔颜色选择框
            if (shapePopup != null && shapePopup.isShowing()) {
                shapePopup.dismiss();
            }

            if (colorPopup != null) {
                if (!colorPopup.isShowing()) {
                    colorIcon.getLocationOnScreen(locationOnScreen);
                    colorPopup.showAtLocation(colorIcon, Gravity.NO_GRAVITY, locationOnScreen[0] - colorPopup.getWidth() - DisplayUtil.dpToPx(TuyaActivity.this, 5),
                            locationOnScreen[1] + colorIcon.getHeight() / 2 - colorPopup.getHeight() / 2);
                } else {
                    colorPopup.dismiss();
                }
            }
        } else if (flag == R.id.icon_zhankai) {
            // 展开工具栏
            if (fromSource == 4 && resourceType == 1) {
                // Same rule as in initData: source 4 with resource type 1 shows neither move nor
                // rotation.
                moveIcon.setVisibility(View.GONE); // 移动
                rotationIcon.setVisibility(View.GONE); // 旋转
            } else {
                moveIcon.setVisibility(View.VISIBLE); // 移动
                rotationIcon.setVisibility(View.VISIBLE); // 旋转
            }
            rectangleIcon.setVisibility(View.VISIBLE); // 形状
            resetIcon.setVisibility(View.VISIBLE); // 重置

            collapseIcon.setVisibility(View.VISIBLE); // 收起工具栏
            expandIcon.setVisibility(View.GONE);
        } else if (flag == R.id.icon_shouqi) {
            // 收起工具栏
            rotationIcon.setVisibility(View.GONE); // 旋转
            // Collapsing hides the rotation, shape and reset icons and swaps the expand and
            // collapse icons back.
            rectangleIcon.setVisibility(View.GONE); // 形状
            resetIcon.setVisibility(View.GONE); // 重置
            collapseIcon.setVisibility(View.GONE); // 收起工具栏
            expandIcon.setVisibility(View.VISIBLE);
        } else if (flag == R.id.id_float_action_bar) {
            // Tools 2 and 20 stay disabled until onDestroy re-enables them.
            ClassHelperUtils.getInstance().disableTools(new int[]{2, 20});
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        }
    }

    /**
     * 发送文件名给pc端
     */
    private void sendFileName(String path) throws JSONException {
        // Same last-segment rule as fileName in initData; the sending itself is done by
        // SocketJsonUtils.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        SocketJsonUtils.sendFileName(name);
    }

    /**
     * 服务端回复结果
     */
    private boolean uploadResult = false;

    @Override
    public void onReceiveMessage(String header, String body) {
        try {
            // The body is parsed before the header is checked, so a non-JSON body under any header
            // ends in the catch block.
            JSONObject jsonObject = new JSONObject(body);
            switch (header) {
                // Acts only when the reply names this screen's file. Result false starts
                // uploadFile, which reports after a successful upload, and Result true reports the
                // open action at once. optBoolean gives false when Result is missing, which also
                // leads to an upload.
                case "09":
                    uploadResult = jsonObject.optBoolean("Result");
                    String uploadFileName = jsonObject.optString("FileName");
                    String name = localFilePath.substring(localFilePath.lastIndexOf("/") + 1, localFilePath.length());
                    if (name.equals(uploadFileName)) {
                        if (!uploadResult) {
                            uploadFile();
                        } else {
                            reportAction(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }

    /**
     * 根据url获取图片资源
     */
    private Single<Bitmap> downloadBitmap(final String url) {
        // Connecting and decoding run on an io thread and the result is delivered on the main
        // thread; nothing happens until the Single is subscribed.
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10 * 1000);  //超过连接超时时间，直接报错
                    connection.setReadTimeout(5 * 1000);   //超过IO流读取超时时间，就不再读取，抛出异常
                    connection.setRequestMethod("GET");      //默认是GET

                    connection.connect();

                    // Only status 200 is decoded; any other status, and any exception while
                    // connecting or reading, ends in onError with the same message.
                    int responseCode = connection.getResponseCode();
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            try {
                                InputStream stream = connection.getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                emitter.onSuccess(bitmap);
                            } catch (OutOfMemoryError o) {
                                // Decoding a huge image can run out of memory; that error becomes
                                // a normal onError instead of a crash.
                                emitter.onError(new Throwable("图片过大，请在pc查看"));
                            }
                            break;
                        default:
                            Logger.logWarning("访问失败：responseCode=" + responseCode);
                            emitter.onError(new Throwable("访问资源失败"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("访问资源失败"));
                } finally {
                    // Runs on every path, including failures, so the connection is always closed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
