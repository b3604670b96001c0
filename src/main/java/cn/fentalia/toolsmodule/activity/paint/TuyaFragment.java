/*
 * Shows one image, either downloaded over HTTP or decoded from a local path, on a pinch-zoom
 * canvas and lets the user annotate it with freehand strokes and shapes. Each finished annotation
 * is sent as JSON over the socket when it is connected. Tool state is held in a few int fields:
 * penMode drives the canvas mode and the toolbar highlight, cmdType is the command sent with each
 * stroke, and colorIndex and strokeIndex pick the pen color and width. These are applied to the
 * canvas again after every replay or reset. initViews reads the arguments and loads the image, and
 * showBitmap then wires the canvas listeners, builds the color popup and reports the page.
 * Incoming socket messages replay remote strokes or trigger an upload, and EventBus events switch
 * the file or close the page.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.trello.rxlifecycle2.android.FragmentEvent;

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

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.TuyaModel;
import fentalia.commonmodule.widget.ColorPickerView;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;
import fentalia.commonmodule.widget.fontseekbar.VerticalSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as the click handler for every toolbar button. As the canvas's OnDrawPointsListener it
 * turns each finished stroke or shape into a JSON message. As a VerticalSeekBar listener it uses
 * the bar's progress directly as the stroke width.
 */
public class TuyaFragment extends BaseFragment implements View.OnClickListener,
        PinchZoomCanvasView.OnDrawPointsListener, VerticalSeekBar.SlideChangeListener {

    /**
     * Small swatch beside the color button. It starts with the red drawable to match the initial
     * colorIndex of 4, and each color listener swaps it.
     */
    private ImageView colorTipIcon;
    private PinchZoomCanvasView canvasView;
    private TextView closeButton;

    private LinearLayout editLayout;
    private LinearLayout penLayout;
    private LinearLayout rectangleLayout;
    private LinearLayout resetLayout;
    private LinearLayout undoLayout;
    private LinearLayout rotationLayout;
    private LinearLayout moveLayout;
    private LinearLayout colorLayout;
    private LinearLayout expandLayout;
    private LinearLayout collapseLayout;
    private DragFloatActionButton moreTaskButton;

    /**
     * Built in initColorPicker, which runs only from showBitmap, so it stays null until an image
     * has been shown. The color and rectangle clicks therefore check it for null.
     */
    private PopupWindow colorPopup;
    private ColorPickerView blueView;
    private ColorPickerView redView;
    private ColorPickerView blackView;
    private ColorPickerView yellowView;

    /**
     * Built in initViews by initShapePicker. Each choice in it sets cmdType, penMode and the
     * selectionIcon image together.
     */
    private PopupWindow shapePopup;
    private ImageView rightAngleIcon;
    private ImageView dottedLineIcon;
    private ImageView triangleIcon;
    private ImageView arrowIcon;
    private ImageView ovalIcon;
    private ImageView parallelogramIcon;
    private ImageView roundIcon;
    private ImageView squareIcon;
    private ImageView trapezoidIcon;
    private ImageView straightLineIcon;

    /**
     * Stroke-width popup built by initPenWidthPicker. The text views show the selected width with
     * a blue circle background, and the row layouts below receive the clicks.
     */
    private PopupWindow penPopup;
    private TextView verySmallText;
    private TextView smallText;
    private TextView middleText;
    private TextView bigText;
    private TextView extraLargeText;

    private LinearLayout verySmallLayout;
    private LinearLayout smallLayout;
    private LinearLayout middleLayout;
    private LinearLayout bigLayout;
    private LinearLayout extraLargeLayout;

    /**
     * Shows the icon of the last chosen shape and is written only by the shape popup listeners.
     */
    private ImageView selectionIcon;

    /**
     * Read in initViews from the host activity's intent rather than from the arguments bundle.
     * When true, applyEditMode shows the toolbar and enters freehand mode; when false, the canvas
     * is cleared and put into interaction mode 3.
     */
    private boolean canDraw = false;

    /**
     * Last decoded bitmap. On the local-file path it is set to null when decoding fails or a size
     * check rejects the image.
     */
    private Bitmap bitmap;

    // 图章记录工具
    private int penMode = 0;
    /**
     * Holds the penMode whose toolbar group was last highlighted (0 freehand, 5 and 7 to 15
     * shapes, 16 move). resetToolIcon clears that group's background and then copies penMode here,
     * so the two are equal after every highlight change.
     */
    private int lastPenMode = 0;
    // 前笔记录工具
    private int cmdType = -1;
    // 旋转标识
    private float baseRotation = 0;
    // 粗细记录工具
    private int strokeIndex = 19;
    /**
     * strokeIndex and this field use codes 17 to 21 for widths 1, 3, 5, 7 and 9. Both start at 19,
     * which is width 5, the default that initPenWidthPicker sets and highlights. highlightPenWidth
     * compares the two to decide whether the previous option must be reset to white.
     */
    private int lastStrokeIndex = 19;

    /**
     * Scratch buffer filled by getLocationOnScreen each time a popup is positioned next to its
     * toolbar button.
     */
    private int[] locationOnScreen = new int[2];

    /**
     * Top-left corner in view space. Together with screenSize as the lower-right corner, it is
     * mapped through the inverted display matrix into the two mapped arrays below to describe the
     * visible part of the image.
     */
    private float[] startPoint = new float[]{0f, 0f};
    private float[] mappedStartPoint = new float[2];
    private float[] mappedEndPoint = new float[2];

    // 工具的颜色
    private int colorIndex = 4;

    /**
     * Width and height of the default display, from getScreenSize. The first global layout in
     * showBitmap replaces the height with the canvas height. That height then serves both as the
     * lower-right corner of the visible rectangle and as the divisor in loadImage's
     * ten-times-height check.
     */
    private float[] screenSize;
    /**
     * Background that marks the active tool group; resetToolIcon restores the _333333 color
     * instead.
     */
    private int grayColor;

    /**
     * Set true when the more-tasks button opens the helper screen; nothing in this class resets
     * it.
     */
    public boolean moreTaskClicked = false;

    private String fileUrl;
    /**
     * Caller code from the arguments, -1 when absent. A value of 4 skips sendFileName, and
     * together with resourceType 1 it hides move and rotation and sets flag to 1. A value of 0
     * makes handleClose send cmd 1, and 5 or 6 make handleClose do nothing.
     */
    private int from;
    /**
     * Either 0 or 1, fixed in initViews and copied into every point, undo and clear message that
     * sendPoints and sendFlag build.
     */
    private int flag;
    /**
     * When 1, sendCmd returns without sending anything; combined with from 4 it also hides the
     * move and rotation buttons.
     */
    private int resourceType;
    /**
     * Page number reported through SocketJsonUtils in showBitmap. It defaults to 1 and is replaced
     * on a CHANGE_FILE event.
     */
    private int fileIndex;
    /**
     * Last path segment of filePath, sent as "name" by sendCmd and uploadFile.
     */
    private String fileName;
    private String filePath;
    private boolean postFile;
    /**
     * Becomes true once sendCmd gets past its resourceType check. If the argument is already true
     * at start-up, sendFileName is skipped and cmd 0 is sent straight away.
     */
    private boolean postFileName;
    /**
     * Display name from the "coursewareName" argument. sendCmd sends it as "fileName", and
     * showBitmap passes it to SocketJsonUtils.
     */
    private String coursewareName;

    /**
     * Read from the "is_udisk" argument with a default of 0 and sent as "types" in sendCmd;
     * newInstance does not put this key.
     */
    private int udiskType;

    /**
     * Result flag of the last "09" reply: false leads to uploadFile, true to sendCmd(0).
     */
    private boolean uploadResult = false;

    /**
     * Defaults to true when the argument is missing. When false, applyEditMode hides the edit
     * toolbar but leaves the canvas mode unchanged.
     */
    private boolean canTuya;

    public static TuyaFragment newInstance(String dataUrl,
                                           String fileName,
                                           int from,
                                           int resourceType,
                                           boolean postFile,
                                           boolean postFileName,
                                           boolean canDraw,
                                           boolean canTuya,
                                           int fileIndex) {
        TuyaFragment fragment = new TuyaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("files", dataUrl);
        bundle.putString("coursewareName", fileName);
        bundle.putInt("from", from);
        bundle.putInt("resource_type", resourceType);
        bundle.putInt("KEY_FILE_INDEX", fileIndex);
        bundle.putBoolean("post_file", postFile);
        bundle.putBoolean("post_file_name", postFileName);
        bundle.putBoolean("can_draw", canDraw);
        bundle.putBoolean("is_can_tuya", canTuya);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_tuya;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the toolbar views, hides the close button and routes every toolbar click to onClick.
     */
    @Override
    public void setupView(View view) {
        super.setupView(view);
        colorTipIcon = findView(view, R.id.color_tip_iv);
        canvasView = findView(view, R.id.canvas_view);
        selectionIcon = findView(view, R.id.xuankuang);
        closeButton = findView(view, R.id.close);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);

        editLayout = findView(view, R.id.edit_layout);
        penLayout = findView(view, R.id.icon_pen);
        penLayout.setOnClickListener(this);
        rectangleLayout = findView(view, R.id.icon_rectangle);
        rectangleLayout.setOnClickListener(this);
        resetLayout = findView(view, R.id.icon_reset);
        resetLayout.setOnClickListener(this);
        undoLayout = findView(view, R.id.icon_undo);
        undoLayout.setOnClickListener(this);
        rotationLayout = findView(view, R.id.icon_rotation);
        rotationLayout.setOnClickListener(this);
        moveLayout = (LinearLayout) findView(view, R.id.icon_move);
        moveLayout.setOnClickListener(this);
        colorLayout = (LinearLayout) findView(view, R.id.icon_color);
        colorLayout.setOnClickListener(this);
        moreTaskButton = findView(view, R.id.icon_more_task);
        moreTaskButton.setOnClickListener(this);

        // Highlight color for the active tool group, read once here for highlightToolIcon and for
        // the shape re-highlight in resetToolIcon.
        grayColor = getResources().getColor(R.color._888888);

        // 默认颜色提示
        colorTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));

        // expand and collapse
        expandLayout = findView(view, R.id.icon_zhankai);
        collapseLayout = findView(view, R.id.icon_shouqi);
        rootLayout = findView(view, R.id.root_layout);

        collapseLayout.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
    }

    private RelativeLayout rootLayout;

    /**
     * Reads the arguments, announces the file, decides flag and the hidden buttons, loads the
     * image, and builds the shape and width popups, in that order. Registration comes first so
     * socket and EventBus messages that arrive during loading are already handled.
     */
    @Override
    public void initViews() {
        // EventBus throws if an already registered subscriber registers again. Dropping any
        // earlier registration first keeps a repeated initViews call from failing.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        // From here on, onMessage receives socket messages until onDestroy removes this receiver.
        OkSocketHelper.getInstance().addReceiver(this);

        fileUrl = getArguments().getString("files");
        resourceType = getArguments().getInt("resource_type", 0);
        fileIndex = getArguments().getInt("KEY_FILE_INDEX", 1);
        postFile = getArguments().getBoolean("post_file", false);
        postFileName = getArguments().getBoolean("post_file_name", false);
        coursewareName = getArguments().getString("coursewareName");
        canDraw = getActivity().getIntent().getBooleanExtra("can_draw", false);
        from = getArguments().getInt("from", -1);
        udiskType = getArguments().getInt("is_udisk", 0);
        canTuya = getArguments().getBoolean("is_can_tuya", true);
        if (!fileUrl.startsWith("http")) {
            filePath = fileUrl.substring("file://".length());
        } else {
            filePath = fileUrl;
        }
        // Keeps the text after the last slash, for example "a.png" from "/sdcard/pics/a.png". A
        // path without a slash gives lastIndexOf -1 and so yields the whole string.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

        // Must be filled before loadImage, whose size checks divide the bitmap height by
        // screenSize[1].
        screenSize = getScreenSize();

        onExpandMenu();

        try {
            // Announces the file name unless the caller code is 4 or the name was already posted.
            // Any exception is only printed, so loading still continues.
            if (4 != from && !postFileName) {
                sendFileName(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onClick applies the same rule again when the toolbar is expanded, so the two buttons
        // stay hidden for this source.
        if (4 == from
                && resourceType == 1) {
            moveLayout.setVisibility(View.GONE);
            rotationLayout.setVisibility(View.GONE);
            flag = 1;
        } else {
            flag = 0;
        }
        // sendCmd sets postFileName to true again, unless resourceType is 1.
        if (postFileName) {
            sendCmd(0);
        }

        // For a local file, showBitmap runs synchronously inside this call, so the color popup is
        // built before the shape and width popups below. For a URL it runs later on the main
        // thread once the download succeeds. In the local case, initPenWidthPicker then sets the
        // canvas width back to 5.
        loadImage(filePath);

        initShapePicker();
        initPenWidthPicker();
    }

    /**
     * An empty path returns without a toast. URLs go through downloadBitmap, and local files are
     * decoded on the calling thread. Both paths reject an image whose height is at least ten times
     * screenSize[1] or whose byte count exceeds 202674527; only an accepted bitmap reaches
     * showBitmap.
     */
    private void loadImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        BitmapFactory.Options optionsForBounds = new BitmapFactory.Options();
        // ARGB_4444 is requested for the local decode only; the download path decodes with the
        // default config.
        optionsForBounds.inPreferredConfig = Bitmap.Config.ARGB_4444;

        if (filePath.startsWith("http")) {
            // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed, so a
            // late download does not reach onSuccess afterwards.
            downloadBitmap(filePath).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new SingleObserver<Bitmap>() {

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(Bitmap value) {
                    onBitmapLoaded(value);
                }

                // Height check in numbers: with screenSize[1] at 1920, a height of 19200 gives
                // 10.0 and is rejected, while 19199 gives about 9.9995 and is shown. An int
                // divided by a float is float division, so nothing is rounded down first.
                public void onBitmapLoaded(Bitmap bitmap) {
                    TuyaFragment.this.bitmap = bitmap;
                    if (TuyaFragment.this.bitmap == null) {
                        // bitmap为空
                        showToast("获取资源失败");
                    } else if (TuyaFragment.this.bitmap.getHeight() / screenSize[1] >= 10) {
                        // 图片高度大于等于屏幕高度的10倍，或者占用字节数过大
                        showToast("图片过大，请在pc查看");
                    } else if (getBitmapByteCount(TuyaFragment.this.bitmap) > 202674527) {
                        TuyaFragment.this.bitmap = null;
                        showToast("图片过大，请在pc查看");
                    } else {
                        showBitmap(TuyaFragment.this.bitmap);
                    }
                }

                // A failed download ends here without a toast; downloadBitmap has already printed
                // the cause.
                @Override
                public void onError(Throwable e) {
                }
            });
        } else {

            try {
                // OutOfMemoryError is an Error, not an Exception, so it is caught by name and
                // turned into the same null result as a failed decode.
                TuyaFragment.this.bitmap = BitmapFactory.decodeFile(filePath, optionsForBounds);
            } catch (OutOfMemoryError e) {
                TuyaFragment.this.bitmap = null;
                e.printStackTrace();
            }
            // On this path, a failed decode and an overly tall image both produce the same
            // too-large toast.
            if (TuyaFragment.this.bitmap == null
                    || (TuyaFragment.this.bitmap.getHeight() / screenSize[1] >= 10)) {
                // bitmap为空 或者高度大于等于屏幕高度的10倍 不允许
                TuyaFragment.this.bitmap = null;
                showToast("图片过大，请在pc查看");
            } else if (getBitmapByteCount(TuyaFragment.this.bitmap) > 202674527) {
                TuyaFragment.this.bitmap = null;
                showToast("图片过大，请在pc查看");
            } else {
                showBitmap(TuyaFragment.this.bitmap);
            }
        }
    }

    /**
     * Picks the size call available on the running API level: the allocation size from API 19, the
     * pixel byte count from API 12, and row bytes times height below that. The allocation size can
     * exceed the byte count when a bitmap reuses a larger buffer. A 4000 x 3000 ARGB_8888 bitmap
     * gives 48,000,000, well under the 202674527 limit used in loadImage.
     */
    public static int getBitmapByteCount(Bitmap data) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            result = data.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= 12) {
            result = data.getByteCount();
        } else {
            result = data.getRowBytes() * data.getHeight();
        }
        return result;
    }

    /**
     * Attaches the bitmap to the canvas, applies the edit mode, and wires the one-time layout
     * work, the draw-points listener and the color popup, then reports the page. Every exception
     * inside is caught and printed.
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    private void showBitmap(Bitmap bitmap) {
        try {
            // On a non-tablet layout the bitmap's density is set to the display density; tablet
            // layouts keep the density the bitmap was decoded with.
            if (!Utils.isTabletLayout(getActivity())) {
                bitmap.setDensity(getActivity().getResources().getDisplayMetrics().densityDpi);
            }
            canvasView.setImageBitmap(bitmap);
            canvasView.setMaximumScale(5.0f);
            canvasView.setNeedKeepMatrix(true);
            // 图片加载完成后生效模式到界面
            applyEditMode();

            canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    applyEditMode();
                    // From now on screenSize[1] holds the canvas height rather than the display
                    // height, while screenSize[0] keeps the display width.
                    screenSize[1] = canvasView.getHeight();

                    // Registered only after layout, so the corner used for the visible rectangle
                    // uses the measured canvas height. On every matrix change the display matrix
                    // is inverted to turn view coordinates into image coordinates. For example, at
                    // zoom 2 with no translation the corner (1080, 1600) maps to (540, 800) and
                    // (0, 0) stays (0, 0); sendRectPoints then sends both with cmd 6.
                    canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                        @Override
                        public void onMatrixChanged(RectF rectF) {
                            Matrix matrix = new Matrix();
                            canvasView.getDisplayMatrix().invert(matrix);
                            matrix.mapPoints(mappedStartPoint, startPoint);
                            matrix.mapPoints(mappedEndPoint, screenSize);
                            sendRectPoints(6, mappedStartPoint, mappedEndPoint);
                        }
                    });

                    // Removing the listener makes this block run once per showBitmap call; the
                    // removal method needs API 16, hence the RequiresApi annotation.
                    canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // From here the canvas reports each finished stroke or shape to onPointDraw and the
            // other shape callbacks below.
            canvasView.setOnDrawPointsListener(this);
            // Built here rather than in initViews, so colorPopup stays null until an image has
            // been shown; each successful showBitmap call inflates a fresh popup.
            initColorPicker();

            // Reports coursewareName and fileIndex through SocketJsonUtils once the canvas is
            // ready.
            SocketJsonUtils.sendCustomData(3, "name", "page", coursewareName, fileIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据模式设置界面
    private void applyEditMode() {
        // 是否可以标注
        if (!canTuya) {
            // Without permission to annotate, only the toolbar is hidden; the canvas mode, cmdType
            // and penMode are left as they are.
            editLayout.setVisibility(View.GONE);
        } else if (canDraw) {
            // Canvas pen mode 4 is the local freehand mode, while cmdType 0 is what sendPoints
            // puts on the wire for it.
            editLayout.setVisibility(View.VISIBLE);
            moreTaskButton.setVisibility(View.GONE);
            // 绘画模式
            cmdType = 0;
            penMode = 0;
            canvasView.setPenMode(4);
            highlightToolIcon(penMode);
        } else {
            // View-only mode clears any annotations, hides both the toolbar and the more-task
            // button, and switches the canvas to interaction mode 3.
            canvasView.clearCanvas();
            editLayout.setVisibility(View.GONE);
            moreTaskButton.setVisibility(View.GONE);
            canvasView.setInteractionMode(3);
            penMode = 0;
            highlightToolIcon(penMode);
        }
    }

    // 高亮点击的模式
    private void highlightToolIcon(int index) {
        // getResources, used in resetToolIcon, needs an attached fragment, so highlighting is
        // skipped entirely while detached.
        if (!isAdded()) return;
        // 高亮点击的模式
        switch (index) {
            // Shapes 5 and 7 to 15 share the rectangle button, so every shape lights the same
            // group; 16 is move and 0 is freehand.
            case 0:
                // penMode = 0
                penLayout.setBackgroundColor(grayColor);
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // penMode = 5/7/8/9/10/11/12/13/14/15
                rectangleLayout.setBackgroundColor(grayColor);
                break;
            // 移动
            case 16:
                moveLayout.setBackgroundColor(grayColor);
                break;
            default:
                break;
        }
        // 若跟上次点击的模式一致，不需要重绘界面
        if (lastPenMode == penMode) return;
        // 需要重置上次点击的模式
        resetToolIcon(lastPenMode);
    }

    // 重置之前点击的模式
    private void resetToolIcon(int index) {
        // Restores the previous group's background and records penMode as lastPenMode;
        // highlightToolIcon calls this only when the mode has changed. Example: going from penMode
        // 0 to 5, the rectangle is turned gray first, then this resets the pen button to _333333
        // and sets lastPenMode to 5.
        switch (index) {
            case 0:
                // 重置的是 penMode = 0
                penLayout.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // 重置的是 penMode = 5/7/8/9/10/11/12/13/14/15
                rectangleLayout.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            case 16:
                // 重置的是移动模式
                moveLayout.setBackgroundColor(getResources().getColor(R.color._333333));
                break;
            default:
                break;
        }
        // 重置的不是绘画
        if (lastPenMode != 0
                && penMode != 0
                && lastPenMode != 16
                && penMode != 16) {
            // Switching between two shapes would otherwise leave the shared rectangle button dark.
            // Going from 5 to 9, the case above resets it, so it is turned gray again here.
            rectangleLayout.setBackgroundColor(grayColor);
        }
        // 记录上次点击的模式
        lastPenMode = penMode;
    }

    /**
     * Sends the file name, courseware name, cmd and types as a code "15" message, but only while
     * the socket is connected. resourceType 1 skips everything, including the postFileName update;
     * otherwise postFileName becomes true even when nothing could be sent.
     */
    private void sendCmd(int cmd) {
        // 准备数据，判断socket连接后发送命令
        if (resourceType == 1) {
            return;
        }
        postFileName = true;
        try {
            JSONObject cmdJson = new JSONObject();
            cmdJson.put("name", fileName);
            cmdJson.put("fileName", coursewareName);
            cmdJson.put("cmd", cmd);
            cmdJson.put("types", udiskType);
            cmdJson.put("boardID", -1);
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("15", cmdJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the local file with its name and type "1" while a waiting dialog is shown. Success
     * sends cmd 0, just as a positive "09" reply does, and both success and error dismiss the
     * dialog.
     */
    private void uploadFile() {
        // photoPath 文件路径 filename文件名 type文件种类
        showWaitingDialog();
        Logger.log("filename = " + fileName
                + " photoPath = " + filePath);
        Map<String, String> map = new HashMap<>();
        map.put("name", fileName);
        // 1是图片
        map.put("type", "1");
        UploadFileTask.uploadFile(new File(filePath), map).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String s) {
                onUploadSuccess(s);
            }

            public void onUploadSuccess(String s) {
                sendCmd(0);
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }
        });
    }

    // 发送可见区域矩形
    private void sendRectPoints(int cmd, float[] leftPoint, float[] rightPoint) {
        // Sends the visible image rectangle under code "18", only while the socket is connected.
        // The upper-left corner goes in ulX and ulY and the lower-right in lrX and lrY, both in
        // image coordinates.
        JSONObject rectJson = new JSONObject();
        try {
            rectJson.put("cmd", cmd);
            rectJson.put("ulX", leftPoint[0]);
            rectJson.put("ulY", leftPoint[1]);
            rectJson.put("lrX", rightPoint[0]);
            rectJson.put("lrY", rightPoint[1]);
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("18", rectJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送旋转
    private void sendRotation(int cmd) {
        // For cmd 2 the rotation is sent as a count of quarter turns. baseRotation moves in steps
        // of -90 here, so -90 gives |(-90 % 360) / 90| = 1, -270 gives 3, -360 gives 0, and -450
        // wraps to -90 and gives 1 again. The value is a float, so the JSON carries 1.0 and so on.
        JSONObject rotateJson = new JSONObject();
        try {
            rotateJson.put("cmd", cmd);
            if (cmd == 2) {
                rotateJson.put("rotate", Math.abs(baseRotation % 360 / 90));
            }
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("18", rotateJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields every drawing message shares: cmdType as cmd, the canvas's getSize() as id,
     * the points, flag, the pen color as #rrggbb and the current stroke width. It sends under code
     * "17" when connected and leaves any JSONException to the caller.
     */
    private void sendPoints(JSONObject json, JSONArray jArray) throws JSONException {
        json.put("cmd", cmdType);
        json.put("id", canvasView.getSize());
        json.put("points", jArray);
        json.put("flag", flag);
        json.put("color", toHexColor(canvasView.getPenColor()));
        json.put("width", canvasView.getPaintStrokeWidth());
        if (isSocketConnected()) {
            OkSocketHelper.getInstance().sendMessage("17", json.toString());
        }
    }

    /**
     * Drops alpha and writes each channel as two lowercase hex digits. One-digit channels get a
     * leading zero, so rgb(10, 0, 255) gives "#0a00ff" rather than "#a0ff".
     */
    private String toHexColor(int color) {
        StringBuffer stringBuffer = new StringBuffer();
        String red = Integer.toHexString(Color.red(color)),
                green = Integer.toHexString(Color.green(color)),
                blue = Integer.toHexString(Color.blue(color));
        red = red.length() == 1
                ? "0" + red
                : red;
        green = green.length() == 1
                ? "0" + green
                : green;
        blue = blue.length() == 1
                ? "0" + blue
                : blue;
        return stringBuffer.append("#").append(red).append(green).append(blue).toString();
    }

    public void handleClose() {
        // Only caller code 0 produces a message, cmd 1 through sendCmd. Codes 5 and 6 skip the
        // block, and other codes send nothing. The close button that calls this is hidden in
        // setupView.
        if (from != 5 && from != 6) {
            if (from == 0) {
                sendCmd(1);
            } else if (flag == 1) {
            }
        }
    }

    // 2 撤销  3 清屏
    private void sendFlag(int cmd) {
        // Undo (2) carries the canvas's getSize() as id; onClick calls this before
        // canvasView.undo(), so the id is the size before the undo runs. Clear (3) sends only cmd
        // and flag.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            if (cmd == 2) {
                json.put("id", canvasView.getSize());
            }
            json.put("flag", flag);
            if (isSocketConnected()) {
                OkSocketHelper.getInstance().sendMessage("17", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 颜色选择view
    private void initColorPicker() {
        // Inflating without a parent and measuring with 0, 0, which is MeasureSpec.UNSPECIFIED,
        // gives the content's natural size; that size fixes the popup's width and height.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tools_pop_color_picker, null);
        view.measure(0, 0);
        blueView = view.findViewById(R.id.blue);
        redView = view.findViewById(R.id.red);
        blackView = view.findViewById(R.id.balck);
        yellowView = view.findViewById(R.id.yellow);
        colorPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        // A non-null background, together with focusable, lets a touch outside dismiss the popup
        // on older platform versions.
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置默认颜色
        redView.setChecked(true);
        // getPenColor reads colorIndex, which starts at 4, so at first this resolves to the red
        // view's color.
        canvasView.setPenColor(getPenColor());

        // All four color listeners follow one pattern. They check the new view, swap the swatch,
        // uncheck the old view through uncheckColors while colorIndex still names it, then store
        // the new index and color. Swapping the last two steps would uncheck the color just
        // chosen.
        redView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!redView.getChecked()) {
                    redView.setChecked(true);
                    // 修改颜色提示
                    colorTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
                    uncheckColors();
                    colorIndex = 4;
                    canvasView.setPenColor(redView.getColor());
                    highlightToolIcon(penMode);
                }
                // Tapping the color that is already selected changes nothing but still closes the
                // popup.
                colorPopup.dismiss();
            }
        });

        blueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blueView.getChecked()) {
                    blueView.setChecked(true);
                    // 修改颜色提示
                    colorTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                    uncheckColors();
                    colorIndex = 3;
                    canvasView.setPenColor(blueView.getColor());
                    // 修改笔或形状的背景
                    highlightToolIcon(penMode);
                }
                colorPopup.dismiss();
            }
        });

        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blackView.getChecked()) {
                    blackView.setChecked(true);
                    // 修改颜色提示
                    colorTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_black_soild));
                    uncheckColors();
                    colorIndex = 1;
                    canvasView.setPenColor(blackView.getColor());
                    // 修改笔或形状的背景
                    highlightToolIcon(penMode);
                }
                colorPopup.dismiss();
            }
        });

        yellowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yellowView.getChecked()) {
                    yellowView.setChecked(true);
                    // 修改颜色提示
                    colorTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                    uncheckColors();
                    colorIndex = 2;
                    canvasView.setPenColor(yellowView.getColor());
                    // 修改笔或形状的背景
                    highlightToolIcon(penMode);
                }
                colorPopup.dismiss();
            }
        });
    }

    @Override
    public void onDetach() {
        // Removes the callback set in showBitmap, so later matrix changes on the canvas no longer
        // reach sendRectPoints.
        canvasView.setOnMatrixChangeListener(null);
        super.onDetach();
    }

    // 图形选择view
    private void initShapePicker() {
        // Each shape sets the wire command, the canvas mode and the highlight together. Square,
        // both triangles, parallelogram, trapezoid, straight line and arrow send cmd 5; oval and
        // circle send cmd 6; the dotted line sends cmd 7. loadPoints replays these three commands
        // with canvas modes 13, 7 and 14.
        View shapeView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_pop_shape_picker, null);
        shapeView.measure(0, 0);
        rightAngleIcon = shapeView.findViewById(R.id.rightangle);
        dottedLineIcon = shapeView.findViewById(R.id.dottedline);
        triangleIcon = shapeView.findViewById(R.id.Isoscelestriangle);
        arrowIcon = shapeView.findViewById(R.id.arrow);
        ovalIcon = shapeView.findViewById(R.id.oval);
        parallelogramIcon = shapeView.findViewById(R.id.parallelogram);
        roundIcon = shapeView.findViewById(R.id.round);
        squareIcon = shapeView.findViewById(R.id.square);
        trapezoidIcon = shapeView.findViewById(R.id.trapezoid);
        straightLineIcon = shapeView.findViewById(R.id.straightline);

        shapePopup = new PopupWindow(shapeView, shapeView.getMeasuredWidth(), shapeView.getMeasuredHeight());
        shapePopup.setTouchable(true);
        shapePopup.setFocusable(true);
        shapePopup.setBackgroundDrawable(new BitmapDrawable());

        rightAngleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置直角三角形图标
                selectionIcon.setImageResource(R.mipmap.rightangle);
                cmdType = 5;
                penMode = 10;
                canvasView.setPenMode(10);
                highlightToolIcon(penMode);
                shapePopup.dismiss();
            }
        });

        // The dotted line is the only shape with cmd 7, which loadPoints maps back to canvas mode
        // 14.
        dottedLineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置虚线图标
                selectionIcon.setImageResource(R.mipmap.dottedline);
                cmdType = 7;
                penMode = 14;
                canvasView.setPenMode(14);
                highlightToolIcon(penMode);
                shapePopup.dismiss();
            }
        });

        triangleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置等腰三角图标
                selectionIcon.setImageResource(R.mipmap.isoscelestriangle);
                cmdType = 5;
                penMode = 9;
                highlightToolIcon(penMode);
                canvasView.setPenMode(9);
                shapePopup.dismiss();
            }
        });

        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置箭头图标
                selectionIcon.setImageResource(R.mipmap.arrow);
                cmdType = 5;
                penMode = 15;
                highlightToolIcon(penMode);
                canvasView.setPenMode(15);
                shapePopup.dismiss();
            }
        });

        ovalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置椭圆图标
                selectionIcon.setImageResource(R.mipmap.oval);
                cmdType = 6;
                penMode = 7;
                highlightToolIcon(penMode);
                canvasView.setPenMode(7);
                shapePopup.dismiss();
            }
        });

        parallelogramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置平行四边形标
                selectionIcon.setImageResource(R.mipmap.parallelogram);
                cmdType = 5;
                penMode = 12;
                highlightToolIcon(penMode);
                canvasView.setPenMode(12);
                shapePopup.dismiss();
            }
        });

        // The circle shares cmd 6 with the oval, so loadPoints replays a remote circle in oval
        // mode 7.
        roundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置圆形图标
                selectionIcon.setImageResource(R.mipmap.round);
                cmdType = 6;
                penMode = 8;
                highlightToolIcon(penMode);
                canvasView.setPenMode(8);
                shapePopup.dismiss();
            }
        });

        squareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置矩形图标
                selectionIcon.setImageResource(R.mipmap.square);
                cmdType = 5;
                penMode = 5;
                highlightToolIcon(penMode);
                canvasView.setPenMode(5);
                shapePopup.dismiss();
            }
        });

        trapezoidIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置梯形图标
                selectionIcon.setImageResource(R.mipmap.trapezoid);
                cmdType = 5;
                penMode = 11;
                highlightToolIcon(penMode);
                canvasView.setPenMode(11);
                shapePopup.dismiss();
            }
        });

        straightLineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置直线图标
                selectionIcon.setImageResource(R.mipmap.straightline);
                cmdType = 5;
                penMode = 13;
                highlightToolIcon(penMode);
                canvasView.setPenMode(13);
                shapePopup.dismiss();
            }
        });
    }

    // 笔粗细选择view
    private void initPenWidthPicker() {
        // Uses the same inflate-and-measure setup as the color popup. Each row sets the canvas
        // width and the matching strokeIndex: 17 for width 1, 18 for 3, 19 for 5, 20 for 7 and 21
        // for 9. getStrokeWidth uses the same table to restore the width after a replay or a file
        // switch.
        View penView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_pen_shape_picker, null);
        penView.measure(0, 0);
        verySmallText = penView.findViewById(R.id.Verysmall);
        smallText = penView.findViewById(R.id.small);
        middleText = penView.findViewById(R.id.middle);
        bigText = penView.findViewById(R.id.big);
        extraLargeText = penView.findViewById(R.id.Extralarge);

        verySmallLayout = penView.findViewById(R.id.line_Verysmall);
        smallLayout = penView.findViewById(R.id.line_small);
        middleLayout = penView.findViewById(R.id.line_middle);
        bigLayout = penView.findViewById(R.id.line_big);
        extraLargeLayout = penView.findViewById(R.id.line_Extralarge);

        penPopup = new PopupWindow(penView, penView.getMeasuredWidth(), penView.getMeasuredHeight());
        penPopup.setTouchable(true);
        penPopup.setFocusable(true);
        penPopup.setBackgroundDrawable(new BitmapDrawable());

        // 默认为中，正常宽度
        middleText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
        // 设置默认画笔大小
        canvasView.setPaintStrokeWidth(5);

        verySmallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(1);
                strokeIndex = 17;
                highlightPenWidth(strokeIndex);
                penPopup.dismiss();
            }
        });

        smallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(3);
                strokeIndex = 18;
                highlightPenWidth(strokeIndex);
                penPopup.dismiss();
            }
        });

        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(5);
                strokeIndex = 19;
                highlightPenWidth(strokeIndex);
                penPopup.dismiss();
            }
        });

        bigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(7);
                strokeIndex = 20;
                highlightPenWidth(strokeIndex);
                penPopup.dismiss();
            }
        });

        extraLargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(9);
                strokeIndex = 21;
                highlightPenWidth(strokeIndex);
                penPopup.dismiss();
            }
        });
    }

    /**
     * Turns the new option blue, then resets the previous one unless it is the same. Example:
     * going from 19 to 21, the extra-large circle turns blue, resetPenWidth whitens the middle
     * one, and lastStrokeIndex becomes 21.
     */
    private void highlightPenWidth(int index) {
        switch (index) {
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
            default:
                break;
        }
        if (lastStrokeIndex == strokeIndex) return;
        resetPenWidth(lastStrokeIndex);
    }

    /**
     * Whitens the option for index and records strokeIndex as lastStrokeIndex. A code outside 17
     * to 21 whitens nothing but still updates the record.
     */
    private void resetPenWidth(int index) {
        switch (index) {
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
            default:
                break;
        }
        lastStrokeIndex = strokeIndex;
    }

    /**
     * Unchecks the view named by the current colorIndex: 1 black, 2 yellow, 3 blue, 4 red; any
     * other value unchecks nothing. Callers must run this before storing the new index.
     */
    private void uncheckColors() {
        switch (colorIndex) {
            case 1:
                blackView.setChecked(false);
                break;
            case 2:
                yellowView.setChecked(false);
                break;
            case 3:
                blueView.setChecked(false);
                break;
            case 4:
                redView.setChecked(false);
                break;
        }
    }

    /**
     * Uses the deprecated Display getWidth and getHeight; showBitmap replaces the height with the
     * canvas height after the first layout.
     */
    private float[] getScreenSize() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        return new float[]{windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight()};
    }

    // 重置确认dialog
    private void showResetDialog() {
        // Confirming sends clear (cmd 3) before clearing the local canvas. Cancel has no listener
        // and just closes the dialog. onClick opens this only when the canvas has content.
        new AlertDialog.Builder(getActivity())
                .setTitle("重置批注")
                .setMessage("重置后，所有批注将清空")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendFlag(3);
                        canvasView.clearCanvas();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    @Override
    public void onDestroy() {
        // Posts event code 327 to other subscribers before unregistering. It then drops the
        // EventBus and socket registrations made in initViews, so no later message reaches this
        // fragment.
        EventBus.getDefault().post(new EventBusBundle(327));

        EventBus.getDefault().unregister(this);
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    /**
     * Dispatches toolbar clicks by view id. The pen, shape and color popups open to the left of
     * their button, 5 dp away and vertically centred on it. For a button at (1800, 400) with
     * height 80, a 200 x 300 popup and 5 dp = 10 px, the popup opens at (1590, 290).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            handleClose();
        } else if (id == R.id.icon_pen) {
            // penPopup is built in initViews; the null check keeps a click that comes before that
            // from failing.
            if (penPopup != null) {
                // 显示和隐藏popup
                if (penPopup.isShowing()) {
                    penPopup.dismiss();
                } else {
                    penLayout.getLocationOnScreen(locationOnScreen);
                    penPopup.showAtLocation(penLayout, Gravity.NO_GRAVITY,
                            locationOnScreen[0] - penPopup.getWidth() - DisplayUtil.dpToPx(getActivity(), 5),
                            locationOnScreen[1] + penLayout.getHeight() / 2 - penPopup.getHeight() / 2);
                }
            }
            // 绘画模式
            cmdType = 0;
            // Every pen click switches to freehand, including the click that only closes the width
            // popup.
            penMode = 0;
            canvasView.setPenMode(4);
            highlightToolIcon(penMode);
        } else if (id == R.id.icon_rectangle) {
            // The shape and color popups close each other, so at most one of them is visible. The
            // mode itself changes only when a shape is picked.
            if (colorPopup != null) {
                if (colorPopup.isShowing()) colorPopup.dismiss();
            }
            if (shapePopup != null) {
                if (shapePopup.isShowing()) {
                    shapePopup.dismiss();
                } else {
                    rectangleLayout.getLocationOnScreen(locationOnScreen);
                    shapePopup.showAtLocation(rectangleLayout, Gravity.NO_GRAVITY,
                            locationOnScreen[0] - shapePopup.getWidth() - DisplayUtil.dpToPx(getActivity(), 5),
                            locationOnScreen[1] + rectangleLayout.getHeight() / 2 - shapePopup.getHeight() / 2);
                }
            }
        } else if (id == R.id.icon_reset) {
            // Reset and undo both require a canvas getSize() above 0.
            if (canvasView.getSize() > 0) {
                // 已涂鸦，可以清空
                showResetDialog();
            }
        } else if (id == R.id.icon_undo) {
            // sendFlag runs before undo, so the id it sends is the size before canvasView.undo()
            // runs.
            if (canvasView.getSize() > 0) {
                // 已涂鸦，可以撤销
                sendFlag(2);
                canvasView.undo();
            }
        } else if (id == R.id.icon_move) {
            // 移动模式
            cmdType = 5;
            // cmdType was already set to 5 above, so it changes even when move mode is active and
            // this returns early without touching the canvas.
            if (lastPenMode == 16) return;
            penMode = 16;
            canvasView.setInteractionMode(1);
            highlightToolIcon(penMode);
        } else if (id == R.id.icon_rotation) {
            // 向左旋转
            baseRotation -= 90;
            // Each click subtracts 90 from baseRotation, so three clicks give -270. The canvas is
            // switched to interaction mode 1, the quarter-turn count is sent and the rotation
            // applied. The chain below then restores the active pen mode, in the same way as
            // applyPenMode.
            canvasView.setInteractionMode(1);
            sendRotation(2);
            canvasView.setBaseRotation(baseRotation);
            if (penMode == 0) {
                // 绘画模式
                canvasView.setPenMode(4);
            } else if (penMode == 8) {
                // 圆
                canvasView.setPenMode(8);
            } else if (penMode == 7) {
                // 椭圆
                canvasView.setPenMode(7);
            } else if (penMode == 9) {
                // 等腰三角形
                canvasView.setPenMode(9);
            } else if (penMode == 10) {
                // 直角三角形
                canvasView.setPenMode(10);
            } else if (penMode == 12) {
                // 平行四边形
                canvasView.setPenMode(12);
            } else if (penMode == 11) {
                // 梯形
                canvasView.setPenMode(11);
            } else if (penMode == 5) {
                // 矩形
                canvasView.setPenMode(5);
            } else if (penMode == 14) {
                // 虚线
                canvasView.setPenMode(14);
            } else if (penMode == 13) {
                // 直线
                canvasView.setPenMode(13);
            } else if (penMode == 15) {
                // 箭头
                canvasView.setPenMode(15);
            } else if (penMode == 16) {
                // 移动
                canvasView.setInteractionMode(1);
            }
        } else if (id == R.id.icon_more_task) {
            moreTaskClicked = true;
            // Opens the helper screen through its ARouter path; the public flag set above is left
            // for other code to read.
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.icon_color) {
            // Closes the shape popup and toggles the color popup, which exists only after
            // showBitmap.
            if (shapePopup != null) {
                if (shapePopup.isShowing()) shapePopup.dismiss();
            }
            if (colorPopup != null) {
                if (colorPopup.isShowing()) {
                    colorPopup.dismiss();
                } else {
                    colorLayout.getLocationOnScreen(locationOnScreen);
                    colorPopup.showAtLocation(colorLayout, Gravity.NO_GRAVITY,
                            locationOnScreen[0] - colorPopup.getWidth() - DisplayUtil.dpToPx(getActivity(), 5),
                            locationOnScreen[1] + colorLayout.getHeight() / 2 - colorPopup.getHeight() / 2);
                }
            }
        } else if (id == R.id.icon_zhankai) {
            // Expanding applies the from 4 and resourceType 1 rule from initViews again before
            // showing the other tools.
            onExpandMenu();
            if (from == 4 && resourceType == 1) {
                moveLayout.setVisibility(View.GONE);
                rotationLayout.setVisibility(View.GONE);
            } else {
                moveLayout.setVisibility(View.VISIBLE);
                rotationLayout.setVisibility(View.VISIBLE);
            }
            rectangleLayout.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.VISIBLE);
            collapseLayout.setVisibility(View.VISIBLE);
            expandLayout.setVisibility(View.GONE);
        } else if (id == R.id.icon_shouqi) {
            // Collapsing hides rotation, shapes and reset, and leaves the pen, undo, move and
            // color buttons as they are.
            rotationLayout.setVisibility(View.GONE);
            rectangleLayout.setVisibility(View.GONE);
            resetLayout.setVisibility(View.GONE);
            collapseLayout.setVisibility(View.GONE);
            expandLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onExpandMenu() {
    }

    /**
     * Counts replayed point batches for the log line in onMessage; it is never reset.
     */
    private int messageCount = 0;

    /**
     * Sends only the last path segment, for example "c.jpg" from "/a/b/c.jpg"; initViews catches
     * the JSONException this can throw.
     */
    private void sendFileName(String filePath) throws JSONException {
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        SocketJsonUtils.sendFileName(filename);
    }

    @Override
    public void onMessage(String what, String data) {
        // Data is parsed as JSON before the code is checked, so for every code a body that is not
        // a JSON object is printed and dropped.
        try {
            JSONObject jObject = new JSONObject(data);
            switch (what) {
                // Point batches are replayed only when their cmd is 3.
                case "26":
                    // 点集合
                    if (jObject.optInt("cmd") == 3) {
                        messageCount = messageCount + 1;
                        Logger.log("num:" + messageCount);
                        loadPoints(jObject);
                    }
                    break;
                // Reply about a named file. When the name matches, Result false triggers
                // uploadFile, whose success then sends cmd 0; Result true sends cmd 0 right away.
                case "09":
                    uploadResult = jObject.optBoolean("Result");
                    String resultFilename = jObject.optString("FileName");
                    // Compares against the current filePath, so after a CHANGE_FILE switch any
                    // reply about the previous file is ignored.
                    String thisName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    if (thisName.equals(resultFilename)) {

                        if (!uploadResult) {
                            uploadFile();
                        } else {
                            sendCmd(0);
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

    /**
     * Replays remote annotations. The "data" string is parsed by Gson into TuyaModel, and each
     * entry is drawn with its own rotation, width, color and mode. Afterwards the local color,
     * width, zoom settings and pen mode are restored, because the replay overwrote them. Any
     * exception, such as a bad color string, stops the remaining entries and skips the restore
     * step.
     */
    private void loadPoints(JSONObject json) {
        try {
            TuyaModel tuyaModel = CommUtils.getGson().fromJson(json.getString("data"), TuyaModel.class);
            if (tuyaModel.getPoints() != null && !tuyaModel.getPoints().isEmpty()) {
                for (TuyaModel.PointsBeanX pointsBean : tuyaModel.getPoints()) {
                    // Rotation goes back to 0 for every entry. An entry without points leaves the
                    // canvas at 0 while baseRotation keeps its earlier value.
                    canvasView.setBaseRotation(0);
                    if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                        // 重置旋转
                        switch (pointsBean.getRotation()) {
                            // Rotation codes 0 to 3 are quarter turns, matching the count
                            // sendRotation sends: 1 becomes -90 degrees and 3 becomes -270.
                            // baseRotation follows, so the next local rotation click continues
                            // from the remote angle. Any other code leaves the canvas at 0 and
                            // baseRotation unchanged.
                            case 0:
                                canvasView.setBaseRotation(0);
                                baseRotation = 0;
                                break;
                            case 1:
                                canvasView.setBaseRotation(-90);
                                baseRotation = -90;
                                break;
                            case 2:
                                canvasView.setBaseRotation(-180);
                                baseRotation = -180;
                                break;
                            case 3:
                                canvasView.setBaseRotation(-270);
                                baseRotation = -270;
                                break;
                            default:
                                break;
                        }
                    }
                    // These commands mirror what this fragment sends: 0 freehand, 5 straight-line
                    // mode 13, 6 oval mode 7 and 7 dotted mode 14. Commands 2 and 3 undo or clear
                    // before drawing any points they carry, and other values draw nothing.
                    switch (pointsBean.getCmd()) {
                        // Remote freehand uses canvas mode 0, whereas local freehand uses mode 4.
                        case 0:
                            // 自由绘画
                            canvasView.setPaintStrokeWidth(pointsBean.getWidth());
                            if (!TextUtils.isEmpty(pointsBean.getColor())) {
                                // Color.parseColor throws IllegalArgumentException for an unknown
                                // string, and the outer catch ends the replay there. An empty
                                // color keeps the color set by the previous entry.
                                canvasView.setPenColor(Color.parseColor(pointsBean.getColor()));
                            }
                            // 自由绘画
                            canvasView.setPenMode(0);
                            if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                                canvasView.setPoints(pointsBean.getPoints());
                            }
                            break;
                        // Undo and clear entries draw any points they carry with the previous
                        // entry's width, color and mode.
                        case 2:
                            // 撤销
                            canvasView.undo();
                            if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                                canvasView.setPoints(pointsBean.getPoints());
                            }
                            break;
                        case 3:
                            // 重置
                            canvasView.clearCanvas();
                            if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                                canvasView.setPoints(pointsBean.getPoints());
                            }
                            break;
                        case 5:
                            canvasView.setPaintStrokeWidth(pointsBean.getWidth());
                            if (!TextUtils.isEmpty(pointsBean.getColor())) {
                                canvasView.setPenColor(Color.parseColor(pointsBean.getColor()));
                            }
                            // 直线
                            canvasView.setPenMode(13);
                            if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                                canvasView.setPoints(pointsBean.getPoints());
                            }
                            break;
                        case 6:
                            // 椭圆
                            canvasView.setPaintStrokeWidth(pointsBean.getWidth());
                            if (!TextUtils.isEmpty(pointsBean.getColor())) {
                                canvasView.setPenColor(Color.parseColor(pointsBean.getColor()));
                            }
                            // 椭圆
                            canvasView.setPenMode(7);
                            if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                                canvasView.setPoints(pointsBean.getPoints());
                            }
                            break;
                        case 7:
                            // 虚线
                            canvasView.setPaintStrokeWidth(pointsBean.getWidth());
                            if (!TextUtils.isEmpty(pointsBean.getColor())) {
                                canvasView.setPenColor(Color.parseColor(pointsBean.getColor()));
                            }
                            // 虚线
                            canvasView.setPenMode(14);
                            if (pointsBean.getPoints() != null && !pointsBean.getPoints().isEmpty()) {
                                canvasView.setPoints(pointsBean.getPoints());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Restore steps after the loop; getPenColor and getStrokeWidth rebuild the local
            // choice from colorIndex and strokeIndex.
            canvasView.setMaximumScale(5.0f);
            canvasView.setNeedKeepMatrix(true);
            // 更新颜色，粗细，图形等地方需要用到
            canvasView.setPenColor(getPenColor());
            canvasView.setPaintStrokeWidth(getStrokeWidth());
            // 更新形状,根据penMode设置
            applyPenMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps penMode to the canvas: 0 goes to mode 4, every shape to the same number, and 16 to
     * interaction mode 1. Any other value leaves the canvas unchanged.
     */
    private void applyPenMode() {
        // 设置图形
        if (penMode == 0) {
            // 绘画模式
            canvasView.setPenMode(4);
        } else if (penMode == 8) {
            // 圆
            canvasView.setPenMode(8);
        } else if (penMode == 7) {
            // 椭圆
            canvasView.setPenMode(7);
        } else if (penMode == 9) {
            // 等腰三角形
            canvasView.setPenMode(9);
        } else if (penMode == 10) {
            // 直角三角形
            canvasView.setPenMode(10);
        } else if (penMode == 12) {
            // 平行四边形
            canvasView.setPenMode(12);
        } else if (penMode == 11) {
            // 梯形
            canvasView.setPenMode(11);
        } else if (penMode == 5) {
            // 矩形
            canvasView.setPenMode(5);
        } else if (penMode == 14) {
            // 虚线
            canvasView.setPenMode(14);
        } else if (penMode == 13) {
            // 直线
            canvasView.setPenMode(13);
        } else if (penMode == 15) {
            // 箭头
            canvasView.setPenMode(15);
        } else if (penMode == 16) {
            // 移动
            canvasView.setInteractionMode(1);
        }
    }

    /**
     * Converts strokeIndex back to a width using the table from initPenWidthPicker; an unknown
     * index gives 5. Widths set by the seek bar are not stored in strokeIndex, so this step does
     * not bring them back.
     */
    private int getStrokeWidth() {
        int strokeWidth = 5;
        switch (strokeIndex) {
            case 17:
                strokeWidth = 1;
                break;
            case 18:
                strokeWidth = 3;
                break;
            case 19:
                strokeWidth = 5;
                break;
            case 20:
                strokeWidth = 7;
                break;
            case 21:
                strokeWidth = 9;
                break;
            default:
                break;
        }
        return strokeWidth;
    }

    /**
     * Resolves colorIndex through the picker views, so initColorPicker must have run first; 4 and
     * any unknown index give red.
     */
    private int getPenColor() {
        int penColor;
        switch (colorIndex) {
            case 1:
                penColor = blackView.getColor();
                break;
            case 2:
                penColor = yellowView.getColor();
                break;
            case 3:
                penColor = blueView.getColor();
                break;
            case 4:
            default:
                penColor = redView.getColor();
                break;
        }
        return penColor;
    }

    // 下载网络图片
    private Single<Bitmap> downloadBitmap(final String url) {
        // Connects with 10-second connect and read timeouts and decodes the body with default
        // options. Only response code 200 succeeds; any other code, an exception or an
        // OutOfMemoryError becomes an error with the same message. The connection is disconnected
        // in finally whenever it was opened. The work runs on the io scheduler and the result
        // arrives on the main thread.
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) {
                HttpURLConnection urlConnection = null;
                try {
                    URL uri = new URL(url);
                    urlConnection = (HttpURLConnection) uri.openConnection();
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    int code = urlConnection.getResponseCode();
                    if (code == 200) {
                        InputStream is = urlConnection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        emitter.onSuccess(bitmap);
                    } else {
                        Logger.log("访问失败：responseCode=" + code);
                        emitter.onError(new Throwable("访问资源失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("访问资源失败"));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("访问资源失败"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {
        // On CHANGE_FILE, fileIndex and the rotation are stored before the empty-path check, so an
        // event without a path still changes them. Otherwise the canvas is fully reset, the new
        // image is loaded, and the local color, width and mode are applied again. CLOSE_PAGE
        // finishes the host activity when one is attached.
        if (eventBusBundle.getCode() == EventBusCode.getInstance().CHANGE_FILE) {
            // 切换文件
            String filePath = eventBusBundle.getData().getString("filePath");
            fileIndex = eventBusBundle.getData().getInt("fileIndex");
            baseRotation = 0;
            if (TextUtils.isEmpty(filePath)) return;
            this.filePath = filePath;
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            // 重置内容
            canvasView.setOnMatrixChangeListener(null);
            canvasView.setBaseRotation(0);
            canvasView.clearCanvas();
            canvasView.resetMatrix();
            canvasView.resetPaint();
            // Called with lastPenMode, which equals penMode after any highlight. For freehand or
            // move, the active button therefore goes back to _333333; for a shape, the final check
            // in resetToolIcon turns the rectangle gray again.
            resetToolIcon(lastPenMode);
            loadImage(filePath);
            canvasView.setPenColor(getPenColor());
            canvasView.setPaintStrokeWidth(getStrokeWidth());
            applyPenMode();
        } else if (eventBusBundle.getCode() == EventBusCode.getInstance().CLOSE_PAGE) {
            // 关闭页面
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSlideStart(VerticalSeekBar seekBar, int progress) {
    }

    @Override
    public void onSlideStop(VerticalSeekBar seekBar, int progress) {
    }

    /**
     * Uses the progress directly as the width, with 1 as the floor: 0 gives 1 and 6 gives 6.
     * strokeIndex is not changed, so the highlighted option in the width popup stays as it was.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
        if (progress > 1) {
            canvasView.setPaintStrokeWidth(progress);
        } else {
            canvasView.setPaintStrokeWidth(1);
        }
        if (penPopup != null) {
            if (penPopup.isShowing()) penPopup.dismiss();
        }
    }

    // 以下是继承自PinchZoomCanvasView.OnDrawPointsListener画点的监听

    // 手写
    @Override
    public void onPointDraw(float x1, float y1) {
        // Each freehand callback sends one point as its own "17" message tagged with the current
        // cmdType.
        JSONObject json = new JSONObject();
        try {
            JSONObject point1 = new JSONObject();
            JSONArray jArray = new JSONArray();
            point1.put("x", x1);
            point1.put("y", y1);
            jArray.put(point1);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 矩形
    @Override
    public void onClosedShapeDraw(float x1, float y1,
                                float x2, float y2,
                                float x3, float y3,
                                float x4, float y4) {
        // Four corners plus a repeat of the first, so the five points form a closed outline.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONObject point3 = new JSONObject();
        JSONObject point4 = new JSONObject();
        JSONObject point5 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);
            point3.put("x", x3);
            point3.put("y", y3);
            point4.put("x", x4);
            point4.put("y", y4);
            // 回到起点
            point5.put("x", x1);
            point5.put("y", y1);

            jArray.put(point1);
            jArray.put(point2);
            jArray.put(point3);
            jArray.put(point4);
            jArray.put(point5);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 直线
    @Override
    public void onLineDraw(float x1, float y1,
                           float x2, float y2) {
        // Sends just the two end points.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);

            jArray.put(point1);
            jArray.put(point2);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 虚线
    @Override
    public void onCurveDraw(float x1, float y1,
                                 float x2, float y2) {
        // Same two-point payload as onLineDraw; only cmdType tells the two apart on the wire.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);

            jArray.put(point1);
            jArray.put(point2);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 三角形
    @Override
    public void onTriangleDraw(float x1, float y1,
                               float x2, float y2,
                               float x3, float y3) {
        // Three corners plus the first one again, four points in all, which close the triangle.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONObject point3 = new JSONObject();
        JSONObject point4 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {

            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);
            point3.put("x", x3);
            point3.put("y", y3);
            // 回到起点
            point4.put("x", x1);
            point4.put("y", y1);

            jArray.put(point1);
            jArray.put(point2);
            jArray.put(point3);
            jArray.put(point4);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 平行四边形
    @Override
    public void onPolygonDraw(float x1, float y1,
                                    float x2, float y2,
                                    float x3, float y3,
                                    float x4, float y4) {
        // Same closed five-point layout as onClosedShapeDraw.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONObject point3 = new JSONObject();
        JSONObject point4 = new JSONObject();
        JSONObject point5 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);
            point3.put("x", x3);
            point3.put("y", y3);
            point4.put("x", x4);
            point4.put("y", y4);
            // 回到起点
            point5.put("x", x1);
            point5.put("y", y1);

            jArray.put(point1);
            jArray.put(point2);
            jArray.put(point3);
            jArray.put(point4);
            jArray.put(point5);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 梯形
    @Override
    public void onQuadDraw(float x1, float y1,
                                float x2, float y2,
                                float x3, float y3,
                                float x4, float y4) {
        // Same closed five-point layout again: four corners, then the first repeated.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONObject point3 = new JSONObject();
        JSONObject point4 = new JSONObject();
        JSONObject point5 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);
            point3.put("x", x3);
            point3.put("y", y3);
            point4.put("x", x4);
            point4.put("y", y4);
            // 回到起点
            point5.put("x", x1);
            point5.put("y", y1);

            jArray.put(point1);
            jArray.put(point2);
            jArray.put(point3);
            jArray.put(point4);
            jArray.put(point5);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 椭圆
    @Override
    public void onRectDraw(float x1, float y1,
                           float x2, float y2) {
        // Two corner points only, the same payload shape as a line; cmdType 6 tells them apart.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);

            jArray.put(point1);
            jArray.put(point2);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 圆形
    @Override
    public void onArcDraw(float x1, float y1,
                             float x2, float y2) {
        // Same two-point payload as the oval, and also sent with cmdType 6.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            point2.put("x", x2);
            point2.put("y", y2);

            jArray.put(point1);
            jArray.put(point2);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 箭头
    @Override
    public void onPentagonDraw(float x1, float y1,
                            float x2, float y2,
                            float x3, float y3,
                            float x4, float y4,
                            float x5, float y5) {
        // Sends five points in the order start, middle, third point, middle, tip. x2 and y2 are
        // not used, and the middle point appears twice, so a polyline through the array goes out
        // to the third point and back before reaching the tip.
        JSONObject json = new JSONObject();
        JSONObject point1 = new JSONObject();
        JSONObject point2 = new JSONObject();
        JSONObject point3 = new JSONObject();
        JSONObject point4 = new JSONObject();
        JSONObject point5 = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            point1.put("x", x1);
            point1.put("y", y1);
            // 中点
            point2.put("x", x5);
            point2.put("y", y5);
            point3.put("x", x3);
            point3.put("y", y3);
            // 中点
            point5.put("x", x5);
            point5.put("y", y5);
            // 尖上
            point4.put("x", x4);
            point4.put("y", y4);
            jArray.put(point1);
            jArray.put(point2);
            jArray.put(point3);
            jArray.put(point5);
            jArray.put(point4);
            sendPoints(json, jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
