/*
 * Shows one image, from a local file URI or over HTTP, on a full-screen PinchZoomCanvasView and
 * lets the user annotate it with a freehand pen, shapes, text, colours and stroke widths, then
 * renders the canvas to a new image file and returns its path as the activity result. The intent
 * extras read in initData set the source path and which tools are visible, and setupCanvasMode
 * runs once after layout to put the canvas into drawing or non-drawing mode. Toolbar clicks go
 * through onClick, which sets currentMode and the canvas pen or interaction mode. highlightTool
 * and unhighlightTool keep the matching toolbar entry grey by tracking lastMode. Three
 * PopupWindows (colour, pen width, shape) are built once and toggled beside their buttons, while
 * loading and saving run as RxJava Singles on the io scheduler and deliver their results on the
 * main thread.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.ColorPickerView;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Reachable through ARouter at the annotated path. It also implements the canvas keyboard
 * callback, so the canvas can ask it to open the text input box through showInputBox.
 */
@Route(path = "/tools/TeachingTuyaActivity")
public class TeachingTuyaActivity extends BaseActivity implements View.OnClickListener, PinchZoomCanvasView.OnKeyBoardListener {

    /**
     * Intent extra can_draw, default false. When canTuya is also true, setupCanvasMode shows the
     * edit toolbar and starts in pen mode; otherwise it clears the canvas and sets interaction
     * mode 3.
     */
    private boolean canDraw = false;
    // 显示图片画布
    private PinchZoomCanvasView canvasView;
    // 存放需要批注的文件
    private String filesExtra;
    // 当前的批注类型模式
    private int currentMode = 0;
    //(对于形状工具) 当前的形状
    private int shapeType = -1;
    // 当前画笔宽度
    private int penWidthMode = 19;
    // 上一个批注类型模式
    private int lastMode = 0;
    /**
     * Width code whose label is currently highlighted. It starts at 19 to match the middle width
     * (5f) that initPenWidthPicker selects by default, and only unhighlightWidth changes it.
     */
    private int lastPenWidthMode = 19;
    //  设置一个灰色
    private int grayColor;
    /**
     * Intent extra resource_type. A value of 1, together with fromSource 4, hides the move tool
     * both at start and when the toolbar is expanded.
     */
    private int resourceType;
    /**
     * Intent extra files_student_name; the name label shows it only when it is non-empty.
     */
    private String studentName = null;
    /**
     * Display width and height in pixels from getScreenSize. Used for the too-tall check and as
     * the far corner mapped in the matrix listener.
     */
    private float[] screenSize;
    /**
     * Accumulated rotation in degrees passed to the canvas; each rotation click subtracts 90.
     */
    private float baseRotation = 0;
    /**
     * Intent extra from, default -1. onBackPressed only closes the screen for the values 0, 5 or
     * 6.
     */
    private int fromSource;
    /**
     * Reusable buffer for getLocationOnScreen when the popups are anchored, so no array is
     * allocated per click.
     */
    private int[] viewLocation = new int[2];
    /**
     * The screen origin (0,0), which is mapped into image coordinates on every matrix change.
     */
    private float[] touchPoints = new float[]{0, 0};
    /**
     * Image-space position of touchPoints, meaning where the screen's top-left corner falls on the
     * image under the current zoom and pan.
     */
    private float[] mappedPoints = new float[2];
    /**
     * Image-space position of the screen's bottom-right corner, that is, screenSize mapped through
     * the inverse display matrix.
     */
    private float[] mappedTouchPoints = new float[2];
    /**
     * Local path or http URL of the source image, taken from the files extra.
     */
    private String filePath;
    //编辑的图片保存的地址
    private String fileBasePath;
    /**
     * Decoded source bitmap. It is set to null when rejected as too large and recycled in
     * onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Intent extra is_can_tuya, default true. When it is false, setupCanvasMode hides the whole
     * edit toolbar.
     */
    private boolean canTuya;
    /**
     * Kept as a field so the error path in saveImage can close the stream opened in the same
     * subscribe call.
     */
    private FileOutputStream outputStream;
    /**
     * Set in initData to 1 for fromSource 4 with resourceType 1, and to 0 otherwise.
     */
    private int restrictedMode;
    // 批注颜色
    private int colorIndex = 4;
    /**
     * Small swatch beside the colour tool showing the current pen colour. It starts red to match
     * the red picker that initColorPicker checks.
     */
    private ImageView colorTipView;
    //输入框
    private EditChangeListener editChangeListener;
    /**
     * Used by showInputBox to open the soft keyboard for inputEdit.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Holds the text field and confirm button; it is visible only between showInputBox and
     * hideInputBox.
     */
    private RelativeLayout inputLayout;
    private EditText inputEdit;
    /**
     * Confirm button; its click draws the typed text onto the canvas and hides the box.
     */
    private TextView confirmView;
    /**
     * Created in initInputLayout and reused by every showInputBox call to position the input
     * layout.
     */
    private RelativeLayout.LayoutParams inputLayoutParams;
    // 批注界面的视图
    private TextView closeView;
    /**
     * Save button; its click runs saveImage and returns the result path.
     */
    private TextView saveView;
    // 编辑工具栏视图
    private LinearLayout editLayout;
    // 画笔工具栏位置
    private LinearLayout penLayout;
    /**
     * Holds the line_big row of the pen-width popup, which selects stroke width 7f and width code
     * 20.
     */
    private LinearLayout rectangleLayout;
    // 重置工具栏位置
    private LinearLayout resetLayout;
    // 撤销工具栏位置
    private LinearLayout undoLayout;
    // 旋转工具栏位置
    private LinearLayout rotationLayout;
    // 文字工具栏位置
    private LinearLayout writeLayout;
    // 移动工具栏位置
    private LinearLayout moveLayout;
    // 颜色工具栏位置
    private LinearLayout colorLayout;
    /**
     * Opens the class helper screen. Both branches of setupCanvasMode hide it when canTuya is
     * true.
     */
    private DragFloatActionButton moreTaskButton;
    private TextView studentNameView;
    /**
     * Toolbar icon that is swapped for the picture of the last shape chosen in the shape popup.
     */
    private ImageView shapeIconView;
    // 悬浮按钮工具
    private DragFloatActionButton helperFloatButton;
    /**
     * Expand and collapse buttons; onClick swaps their visibility so that only one of them shows
     * after a click.
     */
    private LinearLayout expandLayout, collapseLayout;


    // 颜色弹窗、
    private PopupWindow colorPopup;
    // 笔尖弹窗
    private PopupWindow penWidthPopup;
    // 图形弹窗
    private PopupWindow shapePopup;
    // 红蓝黄黑
    private ColorPickerView redColorPicker;
    private ColorPickerView blueColorPicker;
    private ColorPickerView yellowColorPicker;
    private ColorPickerView blackColorPicker;
    /**
     * Rows of the pen-width popup. Each click sets a canvas stroke width and a width code from 17
     * to 21.
     */
    private LinearLayout lineVerySmallLayout;
    private LinearLayout lineSmallLayout;
    private LinearLayout lineMiddleLayout;

    /**
     * Row for the largest width, 9f, code 21.
     */
    private LinearLayout lineExtraLargeLayout;
    /**
     * Toolbar entry that opens the shape popup; it stays grey while any shape mode is current.
     */
    private LinearLayout rectangleToolLayout;
    /**
     * Options in the shape popup. Each one sets shapeType, currentMode and the matching canvas pen
     * mode.
     */
    private ImageView ovalView, squareView, roundView, parallelogramView, trapezoidView, rightAngleView, isoscelesTriangleView, arrowView, dottedLineView, straightLineView;
    /**
     * Labels in the pen-width popup; the label for the current width gets the blue circle
     * background.
     */
    private TextView verySmallText, smallText, middleText, bigText, extraLargeText;

    /**
     * Set to true when the more-task button opens the class helper screen.
     */
    public boolean openingHelper = false;

    /**
     * Requests no title bar and the full-screen flags before returning the layout.
     * requestWindowFeature only takes effect before content is added to the window, so these calls
     * must stay ahead of setting the layout.
     */
    @Override
    public int getLayoutId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.tools_activity_tuya;
    }

    /**
     * Binds the toolbar views and their click listeners. The rotation and text entries start
     * hidden, and the confirm button's listener is attached later, in initInputLayout.
     */
    @Override
    public void initViews() {
        colorTipView = findViewById(R.id.color_tip_iv);

        saveView = findViewById(R.id.save);
        saveView.setOnClickListener(this);
        canvasView = findViewById(R.id.canvas_view);
        shapeIconView = findViewById(R.id.xuankuang);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);
        studentNameView = findViewById(R.id.studentName);

        editLayout = findViewById(R.id.edit_layout);
        penLayout = findViewById(R.id.icon_pen);
        penLayout.setOnClickListener(this);
        rectangleToolLayout = findViewById(R.id.icon_rectangle);
        rectangleToolLayout.setOnClickListener(this);
        resetLayout = findViewById(R.id.icon_reset);
        resetLayout.setOnClickListener(this);
        undoLayout = findViewById(R.id.icon_undo);
        undoLayout.setOnClickListener(this);
        rotationLayout = findViewById(R.id.icon_rotation);
        rotationLayout.setVisibility(View.GONE);
        writeLayout = findViewById(R.id.icon_wirte);
        writeLayout.setVisibility(View.GONE);
        writeLayout.setOnClickListener(this);
        moveLayout = findViewById(R.id.icon_move);
        moveLayout.setOnClickListener(this);
        colorLayout = findViewById(R.id.icon_color);
        colorLayout.setOnClickListener(this);
        moreTaskButton = findViewById(R.id.icon_more_task);
        moreTaskButton.setOnClickListener(this);

        // Grey used as the "selected" background in highlightTool.
        grayColor = getResources().getColor(R.color._888888);

        colorTipView.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));

        expandLayout = (LinearLayout) findView(R.id.icon_zhankai);
        collapseLayout = (LinearLayout) findView(R.id.icon_shouqi);
        // 悬浮按钮初始化
        helperFloatButton = (DragFloatActionButton) findView(R.id.id_float_action_bar);
        helperFloatButton.setOnClickListener(this);
        collapseLayout.setOnClickListener(this);
        expandLayout.setOnClickListener(this);

        //输入框
        inputLayout = findViewById(R.id.input_layout);
        confirmView = findViewById(R.id.confirm);
        inputEdit = findViewById(R.id.input);

    }

    /**
     * Reads the intent extras, derives the file paths, applies the restricted toolbar case, loads
     * the bitmap, and builds the shape, input and pen-width parts; the colour popup is only built
     * later, in showBitmap. The files extra must be present and contain a dot, because startsWith
     * and lastIndexOf are used on it without checks.
     */
    @Override
    public void initData() {
        setFloatVisible(false);
        initBase();
        // Registers for socket messages; onDestroy removes the same receiver.
        OkSocketHelper.getInstance().addReceiver(this);

        // Lets the canvas call showInputBox when it needs text input.
        canvasView.setOnKeyBoardListener(this);

        //输入框
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        editChangeListener = new EditChangeListener();
        filesExtra = getIntent().getStringExtra("files");
        studentName = getIntent().getStringExtra("files_student_name");
        resourceType = getIntent().getIntExtra("resource_type", 0);
        canDraw = getIntent().getBooleanExtra("can_draw", false);
        fromSource = getIntent().getIntExtra("from", -1);
        canTuya = getIntent().getBooleanExtra("is_can_tuya", true);

        if (!filesExtra.startsWith("http://")) {//源图片为本地,则截取掉截取Uri的“file://”
            filePath = filesExtra.substring("file://".length());
        } else {//源图片为网络图片
            filePath = filesExtra;
        }
        // The path without its extension, used as the prefix of the saved file name: /sdcard/a.png
        // gives /sdcard/a. This throws if the path contains no dot.
        fileBasePath = filePath.substring(0, filePath.lastIndexOf("."));

        screenSize = getScreenSize();

        // Source 4 with resource type 1 hides the move and rotation entries.
        if (4 == fromSource && resourceType == 1) {
            moveLayout.setVisibility(View.GONE);
            rotationLayout.setVisibility(View.GONE);
            restrictedMode = 1;
        } else {
            restrictedMode = 0;
        }

        if (!TextUtils.isEmpty(filePath)) {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            // ARGB_4444 takes two bytes per pixel against four for the default ARGB_8888. These
            // options are used only by the local decodeFile path, not by the network stream.
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
            if (filePath.startsWith("http")) {
                // Network image: the download runs on the io scheduler and onSuccess arrives on
                // the main thread. showBitmap, and the colour popup it builds, therefore happen
                // after initData has returned.
                loadBitmapFromUrl(filePath)
                        .subscribe(new SingleObserver<Bitmap>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                showLoadedBitmap(bitmap);
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            // Applies the same rejections as the local branch: a null bitmap, one
                            // at least ten screen heights tall, or one over 202674527 bytes.
                            public void showLoadedBitmap(Bitmap bitmap) {
                                TeachingTuyaActivity.this.bitmap = bitmap;
                                if (TeachingTuyaActivity.this.bitmap == null) {
                                    showToast("获取资源失败");
                                    return;
                                }
                                // 图片超出规定值提示
                                if (TeachingTuyaActivity.this.bitmap.getHeight() / screenSize[1] >= 10) {
                                    showToast("图片过大，请在pc查看");
                                    return;
                                }
                                // 图片占用内存过大时
                                if (getBitmapByteCount(TeachingTuyaActivity.this.bitmap) > 202674527) {
                                    TeachingTuyaActivity.this.bitmap = null;
                                    showToast("图片过大，请在pc查看");
                                    return;
                                }
                                showBitmap(TeachingTuyaActivity.this.bitmap);
                            }
                        });
            } else {
                // decodeFile returns null for a file it cannot decode, and a caught
                // OutOfMemoryError also leaves null; both then fall into the "too large" toast
                // below. The height test divides in floats by the screen height, so on a
                // 1920-pixel-tall screen a bitmap of 19200 rows or more is rejected.
                try {
                    bitmap = BitmapFactory.decodeFile(filePath, mOptions);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                // 图片超出规定值提示
                if (bitmap == null || bitmap.getHeight() / screenSize[1] >= 10) {
                    bitmap = null;
                    showToast("图片过大，请在pc查看");
                } else if (getBitmapByteCount(bitmap) > 202674527) {
                    bitmap = null;
                    showToast("图片过大，请在pc查看");
                    return;
                } else {
                    // Only an accepted bitmap reaches the canvas.
                    showBitmap(bitmap);
                }
            }
        }

        // Built once here; each popup is positioned beside its button each time it is opened.
        initShapePicker();
        initInputLayout();
        initPenWidthPicker();
    }

    /**
     * Picks the size API available on the device. From KitKat it uses the allocation size, which
     * can exceed the pixel size when the memory was reused for a smaller image; from Honeycomb MR1
     * it uses getByteCount; otherwise row bytes times height. For a 1000x1000 ARGB_8888 bitmap,
     * all three give 4,000,000 bytes.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = bitmap.getAllocationByteCount();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                result = bitmap.getByteCount();
            } else {
                result = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return result;
    }

    /**
     * Puts the bitmap on the canvas with zoom capped at 5x and the matrix kept. It defers mode
     * setup until the next layout pass, builds the colour popup and shows the student name.
     */
    private void showBitmap(Bitmap bitmap) {
        canvasView.setImageBitmap(bitmap);
        canvasView.setMaximumScale(5.0f);
        canvasView.setNeedKeepMatrix(true);
        // Mode setup needs a laid-out view, so this listener runs on the first global layout and
        // then removes itself.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                setupCanvasMode();
                canvasView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override
                    public void onMatrixChanged(RectF rectF) {
                        // Inverts the display matrix, which maps image to screen, so that screen
                        // points map back to image points. For example, at 2x zoom with no pan,
                        // the screen corner (1080,1920) maps to (540,960).
                        Matrix mtx = new Matrix();
                        canvasView.getDisplayMatrix().invert(mtx);
                        mtx.mapPoints(mappedPoints, touchPoints);
                        mtx.mapPoints(mappedTouchPoints, screenSize);
                    }
                });
                // 保证回调的代码逻辑只执行了一次
                canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // 初始化颜色弹窗
        initColorPicker();
        if (studentName != null && !TextUtils.isEmpty(studentName)) {
            studentNameView.setText(studentName);
            studentNameView.setBackgroundResource(R.drawable.backg_name);
        }
    }

    /**
     * 设置画布上合适的操作模式
     */
    private void setupCanvasMode() {
        // When canTuya is false, the toolbar is hidden and the canvas modes are left untouched.
        // When it is true, canDraw chooses between pen mode (canvas pen mode 4, shape type 0) and
        // clearing all strokes with interaction mode 3. Both branches reset currentMode to 0 and
        // grey the pen entry.
        if (!canTuya) {
            editLayout.setVisibility(View.GONE);
        } else {
            if (canDraw) {
                editLayout.setVisibility(View.VISIBLE);
                moreTaskButton.setVisibility(View.GONE);
                shapeType = 0;
                currentMode = 0;
                canvasView.setPenMode(4);
                highlightTool(currentMode);
            } else {
                canvasView.clearCanvas();
                editLayout.setVisibility(View.GONE);
                moreTaskButton.setVisibility(View.GONE);
                canvasView.setInteractionMode(3);
                currentMode = 0;
                highlightTool(currentMode);
            }
        }
    }

    /**
     * Greys the toolbar entry for a mode: 0 is pen, 16 is move, 17 is text, and 5 or 7 to 15 is
     * the shape tool; any other code greys nothing. The previous entry is then restored through
     * unhighlightTool only when lastMode differs, so repeated calls with the same mode, as from
     * the colour pickers, just re-grey it. Callers must set currentMode first, because the
     * comparison reads the field rather than the argument.
     */
    private void highlightTool(int type) {
        switch (type) {
            case 16:
                moveLayout.setBackgroundColor(grayColor);
                break;
            case 0:
                penLayout.setBackgroundColor(grayColor);
                break;
            case 17:
                writeLayout.setBackgroundColor(grayColor);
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
                rectangleToolLayout.setBackgroundColor(grayColor);
                break;
        }

        if (lastMode != currentMode) {
            unhighlightTool(lastMode);
        }
    }

    /**
     * Resets the previous mode's entry to the normal dark background and records currentMode as
     * lastMode. This is the only place where lastMode changes.
     */
    private void unhighlightTool(int type) {
        switch (type) {
            case 16:
                moveLayout.setBackgroundColor(getResources()
                        .getColor(R.color._4a4a4a));
                break;
            case 0:
                penLayout.setBackgroundColor(getResources().getColor(
                        R.color._4a4a4a));
                break;
            case 17:
                writeLayout.setBackgroundColor(getResources().getColor(
                        R.color._4a4a4a));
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
                rectangleToolLayout.setBackgroundColor(getResources().getColor(
                        R.color._4a4a4a));
                break;


        }
        // Different shape modes share one entry, so clearing the old mode would leave the new one
        // unmarked. For example, going from 10 to 14 first greys the shape entry, the switch above
        // clears it, and this line greys it again.
        if (lastMode != 0 && currentMode != 0 && lastMode != 16
                && currentMode != 16) {
            rectangleToolLayout.setBackgroundColor(grayColor);
        }
        lastMode = currentMode;
    }

    /**
     * Back only closes the screen when it was opened from source 0, 5 or 6; for any other value
     * the press does nothing. The exit dialog's confirm also goes through here.
     */
    @Override
    public void onBackPressed() {
        if (fromSource == 5 || fromSource == 6) {
            super.onBackPressed();
        } else if (fromSource == 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 显示颜色列表
    private void initColorPicker() {
        // Inflated without a parent and measured with unspecified specs (0,0), so the popup can
        // take the content's natural size.
        View view = LayoutInflater.from(this).inflate(R.layout.tools_pop_color_picker, null);
        view.measure(0, 0);

        blueColorPicker = view.findViewById(R.id.blue);
        redColorPicker = view.findViewById(R.id.red);
        blackColorPicker = view.findViewById(R.id.balck);
        yellowColorPicker = view.findViewById(R.id.yellow);

        // Focusable, with a non-null background, so touches outside the popup and the back key
        // close it.
        colorPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        colorPopup.setBackgroundDrawable(new BitmapDrawable());

        // Red starts checked, matching colorIndex 4 and the red swatch set in initViews.
        redColorPicker.setChecked(true);
        canvasView.setPenColor(redColorPicker.getColor());
        redColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of colour does any work; picking the colour that is already
                // checked just closes the popup. setChecked(true) runs before uncheckColor, which
                // still sees the old colorIndex and unchecks the previous picker. colorIndex is
                // updated only after that.
                if (!redColorPicker.getChecked()) {
                    redColorPicker.setChecked(true);
                    colorTipView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.comm_circle_red_soild));
                    uncheckColor();
                    colorIndex = 4;
                    canvasView.setPenColor(redColorPicker.getColor());
                    // Re-greys the current tool entry; because lastMode equals currentMode here,
                    // nothing else changes.
                    highlightTool(currentMode);
                }
                colorPopup.dismiss();
            }
        });

        blueColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blueColorPicker.getChecked()) {
                    blueColorPicker.setChecked(true);
                    colorTipView.setImageDrawable(getResources().
                            getDrawable(R.drawable.comm_circle_blue_soild));
                    uncheckColor();
                    colorIndex = 3;
                    canvasView.setPenColor(blueColorPicker.getColor());
                    highlightTool(currentMode);
                }
                colorPopup.dismiss();
            }
        });
        blackColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blackColorPicker.getChecked()) {
                    blackColorPicker.setChecked(true);
                    colorTipView.setImageDrawable(getResources().
                            getDrawable(R.drawable.comm_circle_black_soild));
                    uncheckColor();
                    colorIndex = 1;
                    canvasView.setPenColor(blackColorPicker.getColor());
                    highlightTool(currentMode);
                }
                colorPopup.dismiss();
            }
        });
        yellowColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yellowColorPicker.getChecked()) {
                    yellowColorPicker.setChecked(true);
                    colorTipView.setImageDrawable(getResources().
                            getDrawable(R.drawable.comm_circle_yellow_soild));
                    uncheckColor();
                    colorIndex = 2;
                    canvasView.setPenColor(yellowColorPicker.getColor());
                    highlightTool(currentMode);
                }
                colorPopup.dismiss();
            }
        });

    }

    /**
     * Builds the shape popup. Each option sets the toolbar icon, shapeType, currentMode and a
     * canvas pen mode equal to currentMode, then closes the popup. shapeType is 6 for the oval and
     * circle, 7 for the dashed line and 5 for the rest.
     */
    private void initShapePicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.tools_pop_shape_picker, null);
        view.measure(0, 0);

        rightAngleView = view.findViewById(R.id.rightangle);
        dottedLineView = view.findViewById(R.id.dottedline);
        isoscelesTriangleView = view.findViewById(R.id.Isoscelestriangle);
        arrowView = view.findViewById(R.id.arrow);
        ovalView = view.findViewById(R.id.oval);
        parallelogramView = view.findViewById(R.id.parallelogram);
        roundView = view.findViewById(R.id.round);
        squareView = view.findViewById(R.id.square);
        trapezoidView = view.findViewById(R.id.trapezoid);
        straightLineView = view.findViewById(R.id.straightline);

        shapePopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        shapePopup.setTouchable(true);
        shapePopup.setFocusable(true);
        shapePopup.setBackgroundDrawable(new BitmapDrawable());

        rightAngleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直角三角形
                shapeIconView.setImageResource(R.mipmap.rightangle);
                shapeType = 5;
                currentMode = 10;
                canvasView.setPenMode(10);
                highlightTool(currentMode);
                shapePopup.dismiss();
            }
        });

        dottedLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用虚线
                shapeIconView.setImageResource(R.mipmap.dottedline);
                shapeType = 7;
                currentMode = 14;
                canvasView.setPenMode(14);
                highlightTool(currentMode);
                shapePopup.dismiss();
            }
        });
        isoscelesTriangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 等腰三角形
                shapeIconView.setImageResource(R.mipmap.isoscelestriangle);
                shapeType = 5;
                currentMode = 9;
                highlightTool(currentMode);
                canvasView.setPenMode(9);
                shapePopup.dismiss();
            }
        });
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //箭头
                shapeIconView.setImageResource(R.mipmap.arrow);
                shapeType = 5;
                currentMode = 15;
                highlightTool(currentMode);
                canvasView.setPenMode(15);
                shapePopup.dismiss();
            }
        });
        ovalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用椭圆
                shapeIconView.setImageResource(R.mipmap.oval);
                shapeType = 6;
                currentMode = 7;
                highlightTool(currentMode);
                canvasView.setPenMode(7);
                shapePopup.dismiss();
            }
        });
        parallelogramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //平行四边形
                shapeIconView.setImageResource(R.mipmap.parallelogram);
                shapeType = 5;
                currentMode = 12;
                highlightTool(currentMode);
                canvasView.setPenMode(12);
                shapePopup.dismiss();
            }
        });
        roundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用空心圆
                shapeIconView.setImageResource(R.mipmap.round);
                shapeType = 6;
                currentMode = 8;
                highlightTool(currentMode);
                canvasView.setPenMode(8);
                shapePopup.dismiss();
            }
        });
        squareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //空心方形
                shapeIconView.setImageResource(R.mipmap.square);
                shapeType = 5;
                currentMode = 5;
                highlightTool(currentMode);
                canvasView.setPenMode(5);
                shapePopup.dismiss();
            }
        });
        trapezoidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用实线梯形
                shapeIconView.setImageResource(R.mipmap.trapezoid);
                shapeType = 5;
                currentMode = 11;
                highlightTool(currentMode);
                canvasView.setPenMode(11);
                shapePopup.dismiss();
            }
        });
        straightLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //画直线
                shapeIconView.setImageResource(R.mipmap.straightline);
                shapeType = 5;
                currentMode = 13;
                highlightTool(currentMode);
                canvasView.setPenMode(13);
                shapePopup.dismiss();

            }
        });
    }

    /**
     * Builds the pen-width popup, whose five rows map codes 17 to 21 to stroke widths 1f, 3f, 5f,
     * 7f and 9f. The middle width is preselected to agree with penWidthMode and lastPenWidthMode,
     * which both start at 19.
     */
    private void initPenWidthPicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.tools_pen_shape_picker, null);
        view.measure(0, 0);
        verySmallText = view.findViewById(R.id.Verysmall);
        smallText = view.findViewById(R.id.small);
        middleText = view.findViewById(R.id.middle);
        bigText = view.findViewById(R.id.big);
        extraLargeText = view.findViewById(R.id.Extralarge);
        lineVerySmallLayout = view.findViewById(R.id.line_Verysmall);
        lineSmallLayout = view.findViewById(R.id.line_small);
        lineMiddleLayout = view.findViewById(R.id.line_middle);
        rectangleLayout = view.findViewById(R.id.line_big);
        lineExtraLargeLayout = view.findViewById(R.id.line_Extralarge);


        penWidthPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        penWidthPopup.setTouchable(true);
        penWidthPopup.setFocusable(true);
        penWidthPopup.setBackgroundDrawable(new BitmapDrawable());

        middleText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
        canvasView.setPaintStrokeWidth(5f);
        lineVerySmallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(1f);
                penWidthMode = 17;
                highlightWidth(penWidthMode);
                penWidthPopup.dismiss();
            }
        });
        lineSmallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(3f);
                penWidthMode = 18;
                highlightWidth(penWidthMode);
                penWidthPopup.dismiss();
            }
        });
        lineMiddleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(5f);
                penWidthMode = 19;
                highlightWidth(penWidthMode);
                penWidthPopup.dismiss();
            }
        });
        rectangleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(7f);
                penWidthMode = 20;
                highlightWidth(penWidthMode);
                penWidthPopup.dismiss();
            }
        });
        lineExtraLargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.setPaintStrokeWidth(9f);
                penWidthMode = 21;
                highlightWidth(penWidthMode);
                penWidthPopup.dismiss();
            }
        });

    }

    /**
     * Follows the same pattern as highlightTool, for widths: the new label turns blue, then the
     * old label turns white only if it differs. For example, going from 19 to 21 turns
     * extraLargeText blue and middleText white, and sets lastPenWidthMode to 21.
     */
    private void highlightWidth(int widthIndex) {
        switch (widthIndex) {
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
        if (lastPenWidthMode != penWidthMode) {
            unhighlightWidth(lastPenWidthMode);
        }
    }

    private void unhighlightWidth(int widthIndex) {
        switch (widthIndex) {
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
        lastPenWidthMode = penWidthMode;
    }

    /**
     * Unchecks the picker for colorIndex (1 black, 2 yellow, 3 blue, 4 red). Callers rely on it
     * running before colorIndex changes.
     */
    private void uncheckColor() {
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
     * Returns the default display's width and height in pixels, as floats.
     */
    private float[] getScreenSize() {
        float[] floats;
        WindowManager manager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        floats = new float[]{manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight()};
        return floats;
    }

    /**
     * Recycles the bitmap shown on the canvas, treating the drawable as a BitmapDrawable, and then
     * the loaded bitmap; when both are the same object, the isRecycled check prevents a second
     * recycle. It then re-enables helper tool 2, which the float button disables, and removes the
     * socket receiver added in initData.
     */
    @Override
    protected void onDestroy() {
        if (canvasView != null && canvasView.getDrawable() != null) {
            Bitmap oldBmp = ((BitmapDrawable) canvasView.getDrawable()).getBitmap();
            if (oldBmp != null) {
                oldBmp.recycle();
                System.gc();
            }
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }

        ClassHelperUtils.getInstance().enableTools(new int[]{2});
        OkSocketHelper.getInstance().removeReceiver(this);
        super.onDestroy();
    }

    /**
     * Asks before clearing every annotation; onClick only opens it when the canvas holds at least
     * one item.
     */
    private void showResetDialog() {
        new AlertDialog.Builder(this).setTitle("重置批注")
                .setMessage("重置后，所有批注将清空").setPositiveButton(
                getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canvasView.clearCanvas();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel),
                null).create().show();
    }


    /**
     * Confirming calls onBackPressed, so whether the screen actually closes still depends on
     * fromSource.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setTitle("退出批注")
                .setMessage("你尚未保存,确定要退出批注吗？").setPositiveButton(
                getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel),
                null).create().show();
    }

    /**
     * Dispatches the toolbar, popup and confirm actions by view id; this activity is the click
     * listener for all of them.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            showExitDialog();
        } else if (id == R.id.save) {
            // The loading indicator is hidden in both onSuccess and onError.
            showLoading();
            saveImage().subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String s) {
                    onSaved(s);
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    showToast("发生异常请重试");
                }

                // Returns the saved path under path_can_tuya with result code -1 (RESULT_OK), then
                // closes the screen.
                public void onSaved(String s) {
                    TeachingTuyaActivity.this.hideLoading();
                    Intent intent = new Intent();
                    intent.putExtra("path_can_tuya", s);
                    TeachingTuyaActivity.this.setResult(-1, intent);
                    TeachingTuyaActivity.this.showToast("保存成功");
                    finish();
                }
            });
        } else if (id == R.id.icon_wirte) {
            // Text mode is code 17 here but canvas pen mode 6; the canvas later asks for input
            // through showInputBox.
            currentMode = 17;
            canvasView.setPenMode(6);
            showToast("请点击输入的位置");
            highlightTool(currentMode);
        } else if (id == R.id.icon_pen) {
            // 显示画笔工具条
            if (penWidthPopup != null) {
                if (penWidthPopup.isShowing()) {
                    penWidthPopup.dismiss();
                } else {
                    // Places the popup to the left of the button with a 5 dp gap, centred
                    // vertically on it. For a button at (1800, 400) that is 100 px tall, a 300 by
                    // 200 px popup and 5 dp = 15 px, x = 1800 - 300 - 15 = 1485 and y = 400 + 50 -
                    // 100 = 350.
                    penLayout.getLocationOnScreen(viewLocation);
                    penWidthPopup.showAtLocation(penLayout, Gravity.NO_GRAVITY,
                            viewLocation[0] - penWidthPopup.getWidth() - DisplayUtil.dpToPx(this, 5),
                            viewLocation[1] + penLayout.getHeight() / 2 - penWidthPopup.getHeight() / 2);
                }
            }
            // Tapping the pen entry always switches to pen mode, whether the tap opened or closed
            // the popup.
            shapeType = 0;
            currentMode = 0;
            canvasView.setPenMode(4);
            highlightTool(currentMode);
        } else if (id == R.id.icon_rectangle) {
            // 显示形状工具条
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
            // The colour popup is closed first, so only one popup shows at a time. This only
            // toggles the popup; the mode changes when a shape is picked.
            if (shapePopup != null) {
                if (shapePopup.isShowing()) {
                    shapePopup.dismiss();
                } else {
                    rectangleToolLayout.getLocationOnScreen(viewLocation);
                    shapePopup.showAtLocation(rectangleToolLayout, Gravity.NO_GRAVITY,
                            viewLocation[0] - shapePopup.getWidth() - DisplayUtil.dpToPx(this, 5),
                            viewLocation[1] + rectangleToolLayout.getHeight() / 2 - shapePopup.getHeight() / 2);
                }
            }
        } else if (id == R.id.icon_reset) {
            // Reset and undo act only when the canvas holds at least one item.
            if (canvasView.getSize() > 0) {
                showResetDialog();
            }
        } else if (id == R.id.icon_undo) {
            if (canvasView.getSize() > 0) {
                canvasView.undo();
            }
        } else if (id == R.id.icon_move) {
            // shapeType is set on every tap, but the mode changes only if move is not already the
            // last recorded mode.
            shapeType = 5;
            if (lastMode != 16) {
                currentMode = 16;
                canvasView.setInteractionMode(1);
                highlightTool(currentMode);
            }
        } else if (id == R.id.icon_rotation) {
            baseRotation += -90.0F;
            canvasView.setInteractionMode(1);
            canvasView.setBaseRotation(baseRotation);
            if (currentMode == 0) {
                canvasView.setPenMode(4);
            } else if (currentMode == 8) {
                canvasView.setPenMode(8);
            } else if (currentMode == 7) {
                canvasView.setPenMode(7);
            } else if (currentMode == 9) {
                canvasView.setPenMode(9);
            } else if (currentMode == 10) {
                canvasView.setPenMode(10);
            } else if (currentMode == 12) {
                canvasView.setPenMode(12);
            } else if (currentMode == 11) {
                canvasView.setPenMode(11);
            } else if (currentMode == 5) {
                canvasView.setPenMode(5);
            } else if (currentMode == 14) {
                canvasView.setPenMode(14);
            } else if (currentMode == 13) {
                canvasView.setPenMode(13);
            } else if (currentMode == 15) {
                canvasView.setPenMode(15);
            } else if (currentMode == 16) {
                canvasView.setInteractionMode(1);
            }
        } else if (id == R.id.icon_more_task) {
            // Records that the helper screen was opened from here, before navigating.
            openingHelper = true;
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.icon_color) {
            // Closes the shape popup so the two popups never overlap.
            if (shapePopup != null && shapePopup.isShowing()) {
                shapePopup.dismiss();
            }
            if (colorPopup != null) {
                if (colorPopup.isShowing()) {
                    colorPopup.dismiss();
                } else {
                    colorLayout.getLocationOnScreen(viewLocation);
                    colorPopup.showAtLocation(colorLayout, Gravity.NO_GRAVITY,
                            viewLocation[0] - colorPopup.getWidth() - DisplayUtil.dpToPx(this, 5),
                            viewLocation[1] + colorLayout.getHeight() / 2 - colorPopup.getHeight() / 2);
                }
            }
        } else if (id == R.id.icon_zhankai) {
            // Expanding respects the restricted case from initData and keeps move hidden there.
            if (fromSource == 4 && resourceType == 1) {
                this.moveLayout.setVisibility(View.GONE);
            } else {
                this.moveLayout.setVisibility(View.VISIBLE);
            }
            rectangleToolLayout.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.VISIBLE);
            collapseLayout.setVisibility(View.VISIBLE);
            expandLayout.setVisibility(View.GONE);
        } else if (id == R.id.icon_shouqi) {
            // Collapsing hides the extra entries, including rotation, and swaps the expand and
            // collapse buttons.
            rotationLayout.setVisibility(View.GONE);
            rectangleToolLayout.setVisibility(View.GONE);
            resetLayout.setVisibility(View.GONE);
            collapseLayout.setVisibility(View.GONE);
            expandLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.id_float_action_bar) {
            // Disables helper tool 2 before navigating; onDestroy enables it again.
            ClassHelperUtils.getInstance().disableTools(new int[]{2});
            ARouter.getInstance().build("/tools/ClassHelperActivity").navigation();
        } else if (id == R.id.confirm) {
            // Draws the typed text before hideInputBox clears the field.
            canvasView.drawText(inputEdit.getText().toString());
            hideInputBox();
        }
    }

    /**
     * 保存图片
     */
    public Single<String> saveImage() {
        // Renders the canvas view at its current size onto a white ARGB_8888 bitmap and writes it
        // next to the source. The file name is the base path plus the current epoch milliseconds
        // plus .jpg, and that path is emitted. The work runs on the io scheduler, results arrive
        // on the main thread, and bindUntilEvent stops delivery once the activity is destroyed.
        return
                Single.create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(SingleEmitter<String> e) throws IOException {
                        try {
                            Bitmap bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
                            // The white fill gives transparent areas a solid background in the
                            // written image.
                            bitmap.eraseColor(Color.parseColor("#ffffff"));//填充颜色
                            Canvas canvas = new Canvas(bitmap);
                            canvasView.draw(canvas);
                            String fileName = fileBasePath + new Date().getTime() + ".jpg";
                            outputStream = new FileOutputStream(fileName);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
                            e.onSuccess(fileName);
                        } catch (Exception e2) {
                            // Closes the stream if it had been opened before the failure.
                            e.onError(e2);
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                    }
                })
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    //以下代码起输入框的作用
    @Override
    public void showInputBox(float x, float y) {
        // Called by the canvas through OnKeyBoardListener. It shows the input layout at fixed
        // margins of 300 and 30, focuses the edit field, opens the soft keyboard, and turns off
        // the canvas text touch until hideInputBox runs. inputLayoutParams comes from
        // initInputLayout, so this must not run before initData.
        inputLayout.setVisibility(View.VISIBLE);
        inputLayoutParams.leftMargin = 300;
        inputLayoutParams.topMargin = 30;

        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);

        inputLayout.setLayoutParams(inputLayoutParams);
        canvasView.setTextExpectTouch(false);
    }

    // 初始化
    private void initInputLayout() {
        // Wrap-content parameters reused by every showInputBox call; this also wires the confirm
        // button to onClick.
        inputLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmView.setOnClickListener(this);
    }

    //  隐藏文本框
    private void hideInputBox() {
        // Clears the field so the next box starts empty, then restores the canvas text touch.
        inputEdit.setText("");
        inputLayout.setVisibility(View.GONE);
        canvasView.setTextExpectTouch(true);
    }

    //  给文字文本框绘制绑定事件
    public class EditChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            canvasView.drawText(s.toString());
        }
    }

    // 按下时若焦点在输入框且触点不在其附近，则不分发该事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For ACTION_DOWN (0), the event goes on only if isTouchInsideEditText accepts it, so a
        // tap away from a focused edit field is dropped. Other actions go to the window first and
        // fall back to the activity's own dispatch when the window does not consume them.
        return
                ev.getAction() == 0 ? (this.isTouchInsideEditText(this.getCurrentFocus(), ev) ?
                        super.dispatchTouchEvent(ev) : false) :
                        (this.getWindow().superDispatchTouchEvent(ev) ?
                                true : super.dispatchTouchEvent(ev));
    }

    // 判断触点是否落在输入框（含左侧、上方扩展区域）内
    public boolean isTouchInsideEditText(View view, MotionEvent ev) {
        // Defaults to true, so a null focus or a focus that is not an EditText never blocks
        // touches. Bounds are in window coordinates, extended 80 px to the left and 50 px upward.
        // For a 400 by 60 field at (300, 30), a touch passes when 220 < x < 700 and -20 < y < 90.
        boolean inside = true;
        if (view != null && view instanceof EditText) {
            int[] xy = new int[]{0, 0};
            view.getLocationInWindow(xy);
            int x = xy[0];
            int y = xy[1];
            int bottom = y + view.getHeight();
            int right = x + view.getWidth();
            if (ev.getX() <= (float) (x - 80) || ev.getX() >= (float) right || ev.getY() <= (float) (y - 50) || ev.getY() >= (float) bottom) {
                inside = false;
            }
        }
        return inside;
    }

    /**
     * Downloads and decodes the image with a GET request, using a 10 s connect timeout and a 5 s
     * read timeout. Only status 200 is decoded; any other code, or any exception, emits an error
     * with the same message. The connection is disconnected in finally whether the request
     * succeeds or fails.
     */
    private Single<Bitmap> loadBitmapFromUrl(String urlString) {
        return
                Single.create(new SingleOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(SingleEmitter<Bitmap> emitter) {
                        HttpURLConnection conn = null;
                        try {
                            URL url = new URL(urlString);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(10 * 1000);
                            conn.setReadTimeout(5 * 1000);
                            conn.setRequestMethod("GET");
                            conn.connect();
                            int responseCode = conn.getResponseCode();
                            if (responseCode == 200) {
                                InputStream is = conn.getInputStream();
                                // decodeStream returns null for data it cannot decode; the caller
                                // in initData also checks the bitmap for null.
                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                emitter.onSuccess(bitmap);
                            } else {
                                Logger.log("访问失败：responseCode=" + responseCode);
                                emitter.onError(new Throwable("访问资源失败"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(new Throwable("访问资源失败"));
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }
}
