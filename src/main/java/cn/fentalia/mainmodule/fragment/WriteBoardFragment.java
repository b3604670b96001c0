/*
 * Runs a paged whiteboard whose pages are zoomable canvases over one white bitmap, and mirrors
 * each drawing, zoom, undo, reset and page change to a socket as JSON messages sent with the tag
 * "30". The first visible show with no uploaded path does several steps in order. It builds the
 * blank bitmap, writes it to a file on an IO thread and uploads it. Only when the upload succeeds
 * does it create page one, wire the canvas listeners and build the color and shape popups. Later
 * shows only rewire the current canvas. Page state lives in the pages list, pageIndex and
 * currentPage. Static fields on SelectModuleActivity hold the one shared instance and whether the
 * board is shown.
 */
package cn.fentalia.mainmodule.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.mainmodule.model.WriteBoardModel;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.BaseLazyFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.uploadfile.UploadFileTask;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.widget.ColorPickerView;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 电子白板实现
 */
public class WriteBoardFragment extends BaseLazyFragment implements View.OnClickListener {
    //批注模块LinearLayout
    private LinearLayout rootContainer;

    //选择批注颜色
    private ImageView colorTipIv, selectedShapeIv;
    /**
     * Filled in by setupShapePopup. Each click handler gives its shape one toolType and penMode
     * value, such as 5 for square and 13 for straight line.
     */
    private ImageView rightAngleIv, dottedLineIv, triangleIv, arrowIv, ovalIv,
            parallelogramIv, roundIv, squareIv, trapezoidIv, straightLineIv;

    //工具栏布局
    private LinearLayout shapeLayout, penLayout, resetLayout, undoLayout, colorLayout;

    //分页控件
    private TextView lastPageTv, pageNumberTv, nextPageTv, deletePageTv, addPageTv;

    //选择颜色和图形
    private ColorPickerView redPicker, bluePicker, blackPicker, yellowPicker;
    /**
     * Both popups stay null until the first upload succeeds. That is why the color and shape
     * buttons in onClick check for null before showing or hiding them.
     */
    private PopupWindow colorPopup, shapePopup;

    //为true时才在显示、隐藏时处理白板
    private static boolean isCurrent = true;

    //上传后返回的文件地址
    private String uploadedPath;

    //白板页列表
    private List<WriteBoardModel> pages = new ArrayList<>();
    /**
     * Selected color slot: 1 black, 2 yellow, 3 blue, 4 red. uncheckCurrentColor and
     * getSelectedColor both decode it this way, and the default 1 matches the black picker that
     * setupColorPopup checks first.
     */
    private int colorIndex = 1;

    //保存图片
    private Bitmap blankBitmap;
    //当前页和指示标识
    private WriteBoardModel currentPage;
    /**
     * Reused buffer for getLocationOnScreen when placing either popup.
     */
    private int location[] = new int[2];
    /**
     * Zero-based index of the shown page. updatePageIndicator shows it plus one.
     */
    private int pageIndex = 0;
    /**
     * Sent as "cmd" in each draw message. The pen sets 0, most shapes set 5, oval and round set 6,
     * and dotted line sets 7.
     */
    private int drawCmd = 0;//画笔样式
    /**
     * No method in this class assigns it, so every draw and undo/reset message carries its default
     * 0.
     */
    private int drawFlag;
    /**
     * Selects which toolbar button is highlighted. 0 is the pen and 5 or 7 to 15 are shapes, and
     * shape handlers keep it equal to penMode.
     */
    private int toolType = 0;
    /**
     * The tool highlighted before the latest change. resetToolHighlight uses it to restore the old
     * button's background.
     */
    private int lastToolType = 0;
    /**
     * Highlight background for the active tool button, read from resources in initView.
     */
    private int defaultToolColor;
    /**
     * The view's top-left corner in view coordinates. onMatrixChanged maps it into image
     * coordinates.
     */
    private float[] zoomStartPoint = {0, 0};
    /**
     * The view's bottom-right corner. onGlobalLayout sets it from the measured width and height,
     * so it is null until the first layout pass after setupCanvas.
     */
    private float[] zoomEndPoint;
    /**
     * Output buffers reused on every matrix change, so no arrays are allocated during a pinch.
     */
    private float[] mappedStartPoint = new float[2];
    private float[] mappedEndPoint = new float[2];
    /**
     * Persists the chosen drawing mode across page switches. setupCanvas reapplies it to each
     * newly shown view, and 4 is the value the pen button restores.
     */
    private int penMode = 4;//默认画笔模式

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_write_board_layout;
    }

    /**
     * Lazily creates the single instance kept in SelectModuleActivity's static field and returns
     * it. It always marks the instance current, so the visibility callbacks act.
     */
    public static WriteBoardFragment getInstance() {
        if (SelectModuleActivity.writeBoardFragment == null) {
            SelectModuleActivity.writeBoardFragment = new WriteBoardFragment();
        }
        isCurrent = true;
        return SelectModuleActivity.writeBoardFragment;
    }

    /**
     * Same lookup as the no-argument version, but the caller decides isCurrent. Passing false
     * makes onUserVisible and onUserInvisible skip all board work and messages.
     */
    public static WriteBoardFragment getInstance(boolean current) {
        if (SelectModuleActivity.writeBoardFragment == null) {
            SelectModuleActivity.writeBoardFragment = new WriteBoardFragment();
        }
        isCurrent = current;
        return SelectModuleActivity.writeBoardFragment;
    }

    @Override
    public void initView(View view) {
        // Binds the toolbar and pager controls and routes all their clicks to onClick. The popups
        // are not built here because they need a current page, which exists only after the upload.
        rootContainer = (LinearLayout) findView(view, R.id.rootLayout);
        colorTipIv = (ImageView) findView(view, R.id.color_tip_iv);
        selectedShapeIv = (ImageView) findView(view, R.id.xuankuang);
        shapeLayout = (LinearLayout) findView(view, R.id.icon_shape);
        shapeLayout.setOnClickListener(this);
        penLayout = (LinearLayout) findView(view, R.id.icon_pen);
        penLayout.setOnClickListener(this);
        resetLayout = (LinearLayout) findView(view, R.id.icon_reset);
        resetLayout.setOnClickListener(this);
        undoLayout = (LinearLayout) findView(view, R.id.icon_undo);
        undoLayout.setOnClickListener(this);
        colorLayout = (LinearLayout) findView(view, R.id.icon_color);
        colorLayout.setOnClickListener(this);
        lastPageTv = (TextView) findView(view, R.id.tvLast);
        lastPageTv.setOnClickListener(this);
        pageNumberTv = (TextView) findView(view, R.id.tvNumber);
        pageNumberTv.setOnClickListener(this);
        nextPageTv = (TextView) findView(view, R.id.tvNext);
        nextPageTv.setOnClickListener(this);
        deletePageTv = (TextView) findView(view, R.id.tvDelete);
        deletePageTv.setOnClickListener(this);
        addPageTv = (TextView) findView(view, R.id.tvAdd);
        addPageTv.setOnClickListener(this);
        // Cached once, because highlightTool applies it on every tool or color change.
        defaultToolColor = getResources().getColor(R.color._888888);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    /**
     * Hiding the board sends display flag 0, which also clears SelectModuleActivity.dialogShown.
     * It re-registers this instance as the shared one.
     */
    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        if (isCurrent) {
            SelectModuleActivity.writeBoardFragment = this;
            sendDisplayFlag(0);
        }
    }

    /**
     * The API level requirement comes from createBlankBitmap, which uses the DisplayMetrics
     * overload of Bitmap.createBitmap.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        if (isCurrent) {
            // An empty path means no upload has succeeded yet, either on the first show or after a
            // failed upload. In that case the whole bitmap-save-upload chain runs again and
            // another blank bitmap is created.
            if (TextUtils.isEmpty(uploadedPath)) {
                createBlankBitmap();
                // The file is written on an IO thread and the path comes back on the main thread.
                // That lets onSuccess touch views directly.
                saveCanvasAsync()
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String path) {
                                // Page creation waits for the upload result, so currentPage stays
                                // null until this chain finishes.
                                uploadAndAddPage(path);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed file write only shows the exception message. Nothing is
                                // uploaded and uploadedPath stays empty.
                                showToast(e.getMessage());
                            }
                        });
            } else {
                // Reached only after a successful upload, which set currentPage before setting
                // this path. So the current page's view exists here.
                setupCanvas();
            }
            // The display flag goes out at once, even on the first show where the upload is still
            // in flight.
            sendDisplayFlag(1);//0消失，1出现
            SelectModuleActivity.writeBoardFragment = this;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each page has its own view, so this runs after every page switch. It reapplies the zoom
     * limit, pen mode, color, zoom listener and draw listener to whichever view is current.
     */
    private void setupCanvas() {
        //设置最大放大比例
        currentPage.getView().setMaximumScale(5.0f);
        currentPage.getView().setNeedKeepMatrix(true);
        // Width and height are zero until the view is laid out, so reading the size and applying
        // the tool state waits for the next layout pass.
        currentPage.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The toolbar highlight is reset to the pen, while the view gets the stored
                // penMode on the next line.
                toolType = 0;
                // For example, a view laid out at 1080 by 1635 gives an end point of (1080, 1635),
                // the bottom-right of the visible area.
                zoomEndPoint = new float[]{currentPage.getView().getWidth(), currentPage.getView().getHeight()};
                currentPage.getView().setPenMode(penMode);
                //默认选择画笔,高亮
                highlightTool(toolType);
                //设置当前选择的画笔颜色
                currentPage.getView().setPenColor(getSelectedColor());
                //放大监听
                currentPage.getView().setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                    @Override
                    public void onMatrixChanged(RectF rectF) {
                        // Inverting the display matrix turns visible corners into bitmap
                        // coordinates. At a 2x zoom with no pan, (1080, 1635) maps to (540,
                        // 817.5), so the receiver learns which part of the image is on screen.
                        Matrix inverseMatrix = new Matrix();
                        currentPage.getView().getDisplayMatrix().invert(inverseMatrix);
                        //将视图坐标转换为图片坐标
                        inverseMatrix.mapPoints(mappedStartPoint, zoomStartPoint);
                        inverseMatrix.mapPoints(mappedEndPoint, zoomEndPoint);
                        // 6 is the zoom model's inner cmd, and sendZoomMessage wraps it in an
                        // outer cmd 1.
                        sendZoomMessage(6, mappedStartPoint, mappedEndPoint);
                    }
                });
                // Removing the listener limits this setup to one pass per setupCanvas call.
                // Without it, every later layout would reset the tool and re-register the zoom
                // listener.
                currentPage.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        //设置绘制监听
        currentPage.getView().setOnDrawPointsListener(new PinchZoomCanvasView.OnDrawPointsListener() {
            @Override
            public void onPointDraw(float x, float y) {
                JSONObject header = new JSONObject();
                try {
                    JSONObject jsonMousePoint = new JSONObject();
                    JSONArray jsonArrayPoints = new JSONArray();
                    jsonMousePoint.put("x", x);
                    jsonMousePoint.put("y", y);
                    jsonArrayPoints.put(jsonMousePoint);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosedShapeDraw(float x, float y, float sx, float sy, float ex, float ey, float cx, float cy) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONObject jsonMousePoint3 = new JSONObject();
                JSONObject jsonMousePoint4 = new JSONObject();
                JSONObject jsonMousePoint5 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", x);
                    jsonMousePoint1.put("y", y);
                    jsonMousePoint2.put("x", sx);
                    jsonMousePoint2.put("y", sy);
                    jsonMousePoint3.put("x", ex);
                    jsonMousePoint3.put("y", ey);
                    jsonMousePoint4.put("x", cx);
                    jsonMousePoint4.put("y", cy);
                    jsonMousePoint5.put("x", x);
                    jsonMousePoint5.put("y", y);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    jsonArrayPoints.put(jsonMousePoint3);
                    jsonArrayPoints.put(jsonMousePoint4);
                    jsonArrayPoints.put(jsonMousePoint5);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLineDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", start_X_float);
                    jsonMousePoint1.put("y", start_Y_float);
                    jsonMousePoint2.put("x", end_X_float);
                    jsonMousePoint2.put("y", end_Y_float);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRectDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", start_X_float);
                    jsonMousePoint1.put("y", start_Y_float);
                    jsonMousePoint2.put("x", end_X_float);
                    jsonMousePoint2.put("y", end_Y_float);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTriangleDraw(float x, float y, float sx, float sy, float ex, float ey) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONObject jsonMousePoint3 = new JSONObject();
                JSONObject jsonMousePoint4 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", x);
                    jsonMousePoint1.put("y", y);
                    jsonMousePoint2.put("x", sx);
                    jsonMousePoint2.put("y", sy);
                    jsonMousePoint3.put("x", ex);
                    jsonMousePoint3.put("y", ey);
                    jsonMousePoint4.put("x", x);
                    jsonMousePoint4.put("y", y);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    jsonArrayPoints.put(jsonMousePoint3);
                    jsonArrayPoints.put(jsonMousePoint4);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQuadDraw(float x, float y, float sx, float sy, float ex, float ey, float cx, float cy) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONObject jsonMousePoint3 = new JSONObject();
                JSONObject jsonMousePoint4 = new JSONObject();
                JSONObject jsonMousePoint5 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", x);
                    jsonMousePoint1.put("y", y);
                    jsonMousePoint2.put("x", sx);
                    jsonMousePoint2.put("y", sy);
                    jsonMousePoint3.put("x", ex);
                    jsonMousePoint3.put("y", ey);
                    jsonMousePoint4.put("x", cx);
                    jsonMousePoint4.put("y", cy);
                    jsonMousePoint5.put("x", x);
                    jsonMousePoint5.put("y", y);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    jsonArrayPoints.put(jsonMousePoint3);
                    jsonArrayPoints.put(jsonMousePoint4);
                    jsonArrayPoints.put(jsonMousePoint5);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPolygonDraw(float x, float y, float sx, float sy, float ex, float ey, float cx, float cy) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONObject jsonMousePoint3 = new JSONObject();
                JSONObject jsonMousePoint4 = new JSONObject();
                JSONObject jsonMousePoint5 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", x);
                    jsonMousePoint1.put("y", y);
                    jsonMousePoint2.put("x", sx);
                    jsonMousePoint2.put("y", sy);
                    jsonMousePoint3.put("x", ex);
                    jsonMousePoint3.put("y", ey);
                    jsonMousePoint4.put("x", cx);
                    jsonMousePoint4.put("y", cy);
                    jsonMousePoint5.put("x", x);
                    jsonMousePoint5.put("y", y);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    jsonArrayPoints.put(jsonMousePoint3);
                    jsonArrayPoints.put(jsonMousePoint4);
                    jsonArrayPoints.put(jsonMousePoint5);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onArcDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", start_X_float);
                    jsonMousePoint1.put("y", start_Y_float);
                    jsonMousePoint2.put("x", end_X_float);
                    jsonMousePoint2.put("y", end_Y_float);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCurveDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", start_X_float);
                    jsonMousePoint1.put("y", start_Y_float);
                    jsonMousePoint2.put("x", end_X_float);
                    jsonMousePoint2.put("y", end_Y_float);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPentagonDraw(float x, float y, float sx, float sy, float ex, float ey, float le, float li, float cx, float cy) {
                JSONObject header = new JSONObject();
                JSONObject jsonMousePoint1 = new JSONObject();
                JSONObject jsonMousePoint2 = new JSONObject();
                JSONObject jsonMousePoint3 = new JSONObject();
                JSONObject jsonMousePoint4 = new JSONObject();
                JSONObject jsonMousePoint5 = new JSONObject();

                JSONArray jsonArrayPoints = new JSONArray();
                try {
                    jsonMousePoint1.put("x", x);
                    jsonMousePoint1.put("y", y);
                    jsonMousePoint2.put("x", cx);
                    jsonMousePoint2.put("y", cy);
                    jsonMousePoint3.put("x", ex);
                    jsonMousePoint3.put("y", ey);
                    jsonMousePoint5.put("x", cx);
                    jsonMousePoint5.put("y", cy);
                    jsonMousePoint4.put("x", le);
                    jsonMousePoint4.put("y", li);
                    jsonArrayPoints.put(jsonMousePoint1);
                    jsonArrayPoints.put(jsonMousePoint2);
                    jsonArrayPoints.put(jsonMousePoint3);
                    jsonArrayPoints.put(jsonMousePoint5);
                    jsonArrayPoints.put(jsonMousePoint4);
                    sendDrawMessage(header, jsonArrayPoints);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each new page gets a fresh canvas view over the shared blank bitmap. Its id is the current
     * time in milliseconds, which sendOpenImage sends as boardID.
     */
    private WriteBoardModel createPage() {
        WriteBoardModel pager = new WriteBoardModel();
        PinchZoomCanvasView contentView = new PinchZoomCanvasView(getActivity());
        contentView.setImageBitmap(blankBitmap);
        pager.setId(System.currentTimeMillis() + "");
        pager.setView(contentView);
        return pager;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void createBlankBitmap() {
        blankBitmap = Bitmap.createBitmap(getActivity().getResources().getDisplayMetrics()
                , DisplayUtil.getScreenSize(getActivity())[0]
                , DisplayUtil.getScreenSize(getActivity())[1]
                        - DisplayUtil.dpToPx(getActivity(), 95)
                , Bitmap.Config.ARGB_8888);
        // Fills the new bitmap with white, so the uploaded image and every page start blank.
        blankBitmap.eraseColor(Color.parseColor("#ffffff"));
    }

    /**
     * Writes blankBitmap to a timestamp-named file in the FileHelper image directory at quality
     * 100, and emits that path. The stream is closed before success is emitted, and an IOException
     * becomes onError. The Single is bound to the fragment lifecycle, runs on the IO scheduler and
     * delivers on the main thread.
     */
    private Single<String> saveCanvasAsync() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    String savePath = FileHelper.getInstance().getImageDir() + "/" + System.currentTimeMillis() + ".png";
                    FileOutputStream fileOutputStream = new FileOutputStream(savePath);
                    blankBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    emitter.onSuccess(savePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * When the fragment has no activity, the method returns without uploading and no page is
     * created. On success the server's returned path becomes uploadedPath and the first page is
     * built.
     */
    private void uploadAndAddPage(String path) {
        if (getActivity() != null) {
            showLoading();
            Map<String, String> paramsMap = new HashMap<>();
            //表单键值对
            paramsMap.put("name", path.substring(path.lastIndexOf("/") + 1));
            paramsMap.put("type", "1");
            // Bound until DESTROY, so a result arriving after the fragment is destroyed is not
            // delivered.
            UploadFileTask.uploadFile(new File(path), paramsMap)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            // This stored value is what every later sendOpenImage call sends as
                            // "name".
                            uploadedPath = s;
                            pages.add(createPage());
                            // Uses index 0, which holds only if the list was empty before this
                            // add, as on the first successful upload.
                            rootContainer.addView(pages.get(0).getView());
                            currentPage = pages.get(0);
                            // The order matters. setupCanvas and setupColorPopup both read
                            // currentPage, and sendOpenImage reads the page id, so the page must
                            // be assigned first.
                            setupCanvas();
                            setupColorPopup();
                            setupShapePopup();
                            updatePageIndicator();
                            sendOpenImage(0, uploadedPath);
                            hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only the loading view is hidden. uploadedPath stays
                            // empty, so the next onUserVisible starts the whole chain again.
                            hideLoading();
                        }
                    });
        }
    }

    //形状编辑框工具显示及监听事件
    private void setupShapePopup() {
        // measure(0, 0) measures with unspecified size, so the popup takes the layout's natural
        // width and height.
        View shapePickView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_pop_shape_picker, null);
        shapePickView.measure(0, 0);
        rightAngleIv = shapePickView.findViewById(R.id.rightangle);
        dottedLineIv = shapePickView.findViewById(R.id.dottedline);
        triangleIv = shapePickView.findViewById(R.id.Isoscelestriangle);
        arrowIv = shapePickView.findViewById(R.id.arrow);
        ovalIv = shapePickView.findViewById(R.id.oval);
        parallelogramIv = shapePickView.findViewById(R.id.parallelogram);
        roundIv = shapePickView.findViewById(R.id.round);
        squareIv = shapePickView.findViewById(R.id.square);
        trapezoidIv = shapePickView.findViewById(R.id.trapezoid);
        straightLineIv = shapePickView.findViewById(R.id.straightline);
        shapePopup = new PopupWindow(shapePickView, shapePickView.getMeasuredWidth(), shapePickView.getMeasuredHeight());
        // Focusable with a background drawable set, so the PopupWindow can close on a touch
        // outside it.
        shapePopup.setTouchable(true);
        shapePopup.setFocusable(true);
        shapePopup.setBackgroundDrawable(new BitmapDrawable());
        // Every shape handler follows the same steps. It shows the shape's icon, sets drawCmd,
        // sets toolType and penMode to the same value, applies that mode to the current page,
        // updates the highlight and closes the popup.
        rightAngleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.rightangle);
                drawCmd = 5;
                toolType = 10;
                currentPage.getView().setPenMode(10);
                penMode = 10;
                highlightTool(toolType);
                shapePopup.dismiss();
            }
        });
        // The dotted line is the only tool that sends drawCmd 7.
        dottedLineIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.dottedline);
                drawCmd = 7;
                toolType = 14;
                currentPage.getView().setPenMode(14);
                penMode = 14;
                highlightTool(toolType);
                shapePopup.dismiss();
            }
        });
        triangleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.isoscelestriangle);
                drawCmd = 5;
                toolType = 9;
                currentPage.getView().setPenMode(9);
                penMode = 9;
                highlightTool(toolType);
                shapePopup.dismiss();
            }
        });
        arrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.arrow);
                drawCmd = 5;
                toolType = 15;
                currentPage.getView().setPenMode(15);
                penMode = 15;
                highlightTool(toolType);
                shapePopup.dismiss();
            }
        });
        // Oval and round share drawCmd 6 and differ only in pen mode, 7 versus 8.
        ovalIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.oval);
                drawCmd = 6;
                toolType = 7;
                // Oval, parallelogram, round, square, trapezoid and straight line highlight before
                // setting the pen mode. Only toolbar backgrounds are involved, so the order has no
                // effect on drawing.
                highlightTool(toolType);
                currentPage.getView().setPenMode(7);
                penMode = 7;
                shapePopup.dismiss();
            }
        });
        parallelogramIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.parallelogram);
                drawCmd = 5;
                toolType = 12;
                highlightTool(toolType);
                currentPage.getView().setPenMode(12);
                penMode = 12;
                shapePopup.dismiss();
            }
        });
        roundIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.round);
                drawCmd = 6;
                toolType = 8;
                highlightTool(toolType);
                currentPage.getView().setPenMode(8);
                penMode = 8;
                shapePopup.dismiss();
            }
        });
        squareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.square);
                drawCmd = 5;
                toolType = 5;
                highlightTool(toolType);
                currentPage.getView().setPenMode(5);
                penMode = 5;
                shapePopup.dismiss();
            }
        });
        trapezoidIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.trapezoid);
                drawCmd = 5;
                toolType = 11;
                highlightTool(toolType);
                currentPage.getView().setPenMode(11);
                penMode = 11;
                shapePopup.dismiss();
            }
        });
        straightLineIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShapeIv.setImageResource(R.mipmap.straightline);
                drawCmd = 5;
                toolType = 13;
                highlightTool(toolType);
                currentPage.getView().setPenMode(13);
                penMode = 13;
                shapePopup.dismiss();
            }
        });
    }

    /**
     * Dispatches every toolbar and pager click by view id. Add, next and delete do nothing until a
     * page exists, and last page falls back to its pageIndex check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_pen) {
            // Before the first page exists only the fields change. setupCanvas applies penMode 4
            // once a page is shown.
            drawCmd = 0;
            toolType = 0;
            highlightTool(toolType);
            penMode = 4;
            if (currentPage != null) {
                currentPage.getView().setPenMode(4);
            }
        } else if (id == R.id.icon_reset) {
            // Resetting is offered only when the view reports a size above zero.
            if (currentPage != null && currentPage.getView().getSize() > 0) {
                showResetConfirm();
            }
        } else if (id == R.id.icon_undo) {
            if (currentPage != null && currentPage.getView().getSize() > 0) {
                // The undo message goes out before the local undo, so its id is the size before
                // removal. A view of size 3 sends id 3 and then undoes.
                sendDrawCmd(2);
                currentPage.getView().undo();
            }
        } else if (id == R.id.icon_color) {
            // Closing the other popup first keeps at most one popup visible.
            if (shapePopup != null && shapePopup.isShowing()) {
                shapePopup.dismiss();
            }
            if (colorPopup != null) {
                if (colorPopup.isShowing()) {
                    colorPopup.dismiss();
                } else {
                    // The popup goes to the left of the button with a 5 dp gap, centered
                    // vertically. A button at y=400 that is 80 high with a 200-high popup gives y
                    // = 400 + 40 - 100 = 340.
                    colorLayout.getLocationOnScreen(location);
                    colorPopup.showAtLocation(colorLayout
                            , Gravity.NO_GRAVITY
                            , location[0] - colorPopup.getWidth() - DisplayUtil.dpToPx(getActivity(), 5)
                            , location[1] + (colorLayout.getHeight()) / 2 - colorPopup.getHeight() / 2);
                }
            }
        } else if (id == R.id.icon_shape) {
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
            if (shapePopup != null) {
                if (shapePopup.isShowing()) {
                    shapePopup.dismiss();
                } else {
                    shapeLayout.getLocationOnScreen(location);
                    shapePopup.showAtLocation(shapeLayout
                            , Gravity.NO_GRAVITY
                            , location[0] - shapePopup.getWidth() - DisplayUtil.dpToPx(getActivity(), 5)
                            , location[1] + (shapeLayout.getHeight()) / 2 - shapePopup.getHeight() / 2);
                }
            }
        } else if (id == R.id.tvAdd && currentPage != null) {
            pages.set(pageIndex, currentPage);
            currentPage = null;
            pageIndex = pages.size();
            pages.add(createPage());
            currentPage = pages.get(pageIndex);
            // The container only ever holds the shown page's view, so the old one is removed
            // before the new one is added.
            rootContainer.removeAllViews();
            rootContainer.addView(currentPage.getView());
            setupCanvas();
            updatePageIndicator();
            // Announces the switch with open cmd 0, the same uploaded image name and the new
            // page's boardID.
            sendOpenImage(0, uploadedPath);
        } else if (id == R.id.tvLast) {
            if (pageIndex == 0) {
                showToast("没有上一页");
            } else {
                pages.set(pageIndex, currentPage);
                currentPage = null;
                --pageIndex;
                currentPage = pages.get(pageIndex);
                rootContainer.removeAllViews();
                rootContainer.addView(currentPage.getView());
                setupCanvas();
                updatePageIndicator();
                sendOpenImage(0, uploadedPath);
            }
        } else if (id == R.id.tvNext && currentPage != null) {
            // The last index is size minus one. With 4 pages, next does nothing at index 3.
            if (pageIndex == pages.size() - 1) {
                showToast("没有下一页");
            } else {
                pages.set(pageIndex, currentPage);
                currentPage = null;
                ++pageIndex;
                currentPage = pages.get(pageIndex);
                rootContainer.removeAllViews();
                rootContainer.addView(currentPage.getView());
                setupCanvas();
                updatePageIndicator();
                sendOpenImage(0, uploadedPath);
            }
        } else if (id == R.id.tvDelete && currentPage != null) {
            // The last remaining page cannot be deleted. Deleting the first page shows the page
            // that shifts into index 0. Deleting the last page shows the new last one. Deleting a
            // middle page steps back, so deleting index 2 of 4 shows index 1 and the indicator
            // reads "2/3".
            if (pages.size() == 1) {
                showToast("至少保留一页");
            } else {
                if (pageIndex == 0) {
                    pages.remove(pageIndex);
                    currentPage = pages.get(pageIndex);
                } else if (pageIndex == pages.size() - 1) {
                    pages.remove(pageIndex);
                    pageIndex = pages.size() - 1;
                    currentPage = pages.get(pageIndex);
                } else {
                    pages.remove(pageIndex);
                    pageIndex--;
                    currentPage = pages.get(pageIndex);
                }
                rootContainer.removeAllViews();
                rootContainer.addView(currentPage.getView());
                setupCanvas();
                updatePageIndicator();
                sendOpenImage(0, uploadedPath);
            }
        }
    }

    /**
     * One-based for display, so index 0 of 3 pages reads "1/3".
     */
    private void updatePageIndicator() {
        pageNumberTv.setText((pageIndex + 1) + "/" + pages.size());
    }

    //画笔颜色选择弹窗
    private void setupColorPopup() {
        // Builds the color popup with black checked and applied to the current page, which matches
        // the initial colorIndex of 1. It needs currentPage to be set, which only the upload
        // success path guarantees before calling it.
        View picker_view = LayoutInflater.from(getActivity()).inflate(R.layout.tools_pop_color_picker, null);
        picker_view.measure(0, 0);
        bluePicker = picker_view.findViewById(R.id.blue);
        redPicker = picker_view.findViewById(R.id.red);
        blackPicker = picker_view.findViewById(R.id.balck);
        yellowPicker = picker_view.findViewById(R.id.yellow);
        colorPopup = new PopupWindow(picker_view, picker_view.getMeasuredWidth(), picker_view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        blackPicker.setChecked(true);
        currentPage.getView().setPenColor(blackPicker.getColor());
        redPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already-selected color only closes the popup. Otherwise the new
                // picker is checked first, then uncheckCurrentColor clears the old one using the
                // previous colorIndex, and only after that is colorIndex updated. Swapping those
                // steps would uncheck the new color.
                if (!redPicker.getChecked()) {
                    redPicker.setChecked(true);
                    colorTipIv.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
                    uncheckCurrentColor();
                    colorIndex = 4;
                    currentPage.getView().setPenColor(redPicker.getColor());
                    // toolType has not changed here, so highlightTool just reapplies the current
                    // highlight without resetting any button.
                    highlightTool(toolType);
                }
                colorPopup.dismiss();
            }
        });
        bluePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bluePicker.getChecked()) {
                    bluePicker.setChecked(true);
                    colorTipIv.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                    uncheckCurrentColor();
                    colorIndex = 3;
                    currentPage.getView().setPenColor(bluePicker.getColor());
                    highlightTool(toolType);
                }
                colorPopup.dismiss();
            }
        });
        blackPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!blackPicker.getChecked()) {
                    blackPicker.setChecked(true);
                    colorTipIv.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_black_soild));
                    uncheckCurrentColor();
                    colorIndex = 1;
                    currentPage.getView().setPenColor(blackPicker.getColor());
                    highlightTool(toolType);
                }
                colorPopup.dismiss();
            }
        });
        yellowPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!yellowPicker.getChecked()) {
                    yellowPicker.setChecked(true);
                    colorTipIv.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                    uncheckCurrentColor();
                    colorIndex = 2;
                    currentPage.getView().setPenColor(yellowPicker.getColor());
                    highlightTool(toolType);
                }
                colorPopup.dismiss();
            }
        });
    }

    /**
     * Clears the check mark on the picker that colorIndex names. A value outside 1 to 4 changes
     * nothing.
     */
    private void uncheckCurrentColor() {
        switch (colorIndex) {
            case 1:
                blackPicker.setChecked(false);
                break;
            case 2:
                yellowPicker.setChecked(false);
                break;
            case 3:
                bluePicker.setChecked(false);
                break;
            case 4:
                redPicker.setChecked(false);
                break;
        }
    }

    /**
     * Highlights the pen button for type 0, or the shared shape button for 5 and 7 to 15, while
     * other values change nothing. If toolType differs from the last tool, the old button is then
     * restored.
     */
    private void highlightTool(int type) {
        switch (type) {
            case 0:
                penLayout.setBackgroundColor(defaultToolColor);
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
                shapeLayout.setBackgroundColor(defaultToolColor);
                break;
        }

        if (lastToolType != toolType) {
            resetToolHighlight(lastToolType);
        }
    }

    /**
     * Darkens the previous tool's button. If the previous and current tools are both non-pen, they
     * share shapeLayout, so it is highlighted again. Square (5) to oval (7) first darkens
     * shapeLayout and then restores its highlight. The current toolType is recorded as the last
     * tool.
     */
    private void resetToolHighlight(int type) {
        switch (type) {
            case 0:
                penLayout.setBackgroundColor(getResources().getColor(R.color._4a4a4a));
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
                shapeLayout.setBackgroundColor(getResources().getColor(R.color._4a4a4a));
                break;
        }

        if (lastToolType != 0 && toolType != 0) {
            shapeLayout.setBackgroundColor(defaultToolColor);
        }

        lastToolType = toolType;
    }

    /**
     * Black is the fallback for any colorIndex outside 1 to 4. The pickers must already exist, so
     * this depends on setupColorPopup having run.
     */
    private int getSelectedColor() {
        int colorValue = blackPicker.getColor();
        switch (colorIndex) {
            case 1:
                colorValue = blackPicker.getColor();
                break;
            case 2:
                colorValue = yellowPicker.getColor();
                break;
            case 3:
                colorValue = bluePicker.getColor();
                break;
            case 4:
                colorValue = redPicker.getColor();
                break;
        }
        return colorValue;
    }

    /**
     * On confirm, reset cmd 3 is sent before the canvas is cleared locally. Cancelling sends
     * nothing.
     */
    private void showResetConfirm() {
        K12AlertDialog.showDialogWithPositiveText(getActivity(),
                "重置批注", "重置后，所有批注将清空", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDrawCmd(3);
                        currentPage.getView().clearCanvas();
                    }
                });
    }

    /**
     * 发送电子白板模块状态
     *
     * @param flag 0是隐藏电子白板， 1是显示电子白板
     */
    private void sendDisplayFlag(int flag) {
        // Keeps SelectModuleActivity's static dialogShown in step with the flag. Any flag other
        // than 1 counts as hidden.
        if (flag == 1) {
            SelectModuleActivity.dialogShown = true;
        } else {
            SelectModuleActivity.dialogShown = false;
        }
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("flag", flag);
            JSONObject jsonObject = new JSONObject();
            // accumulate on a key not yet present just stores the value, so this nests the flag
            // object under "ImageDisplayModel".
            jsonObject.accumulate("ImageDisplayModel", jsonData);
            jsonObject.put("cmd", 3);
            // When the socket is not connected the message is dropped, not queued. The static
            // dialogShown flag is still updated above.
            if (isConnected()) {
                OkSocketHelper.getInstance().sendMessage("30"
                        , jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the page's open or close command, with cmd 0 on page shows and 1 in release, in an
     * outer cmd 0. It sends the image name, types 0 and the current page id as boardID. Any
     * exception, including one from a null currentPage, is printed instead of thrown.
     */
    private void sendOpenImage(int cmd, String name) {
        try {
            JSONObject jsonImageOpenModel = new JSONObject();
            jsonImageOpenModel.put("name", name);
            jsonImageOpenModel.put("cmd", cmd);
            jsonImageOpenModel.put("types", 0);
            jsonImageOpenModel.put("boardID", currentPage.getId());

            JSONObject jsonImageOpen = new JSONObject();
            jsonImageOpen.put("cmd", 0);
            jsonImageOpen.accumulate("ImageOpenModel", jsonImageOpenModel);

            if (isConnected()) {
                OkSocketHelper.getInstance().sendMessage("30"
                        , jsonImageOpen.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the caller's header with drawCmd, the view's size at the time of the callback as "id",
     * the points, drawFlag and the current pen color. It nests that under an outer cmd 2. JSON
     * errors go back to the listener callbacks that catch them.
     */
    private void sendDrawMessage(JSONObject header, JSONArray pointArray) throws JSONException {
        header.put("cmd", drawCmd);
        header.put("id", currentPage.getView().getSize());
        header.put("points", pointArray);
        header.put("flag", drawFlag);
        header.put("color", currentPage.getView().getPenColor());

        JSONObject body = new JSONObject();
        body.put("cmd", 2);
        body.accumulate("ImageDrawModel", header);
        if (isConnected()) {
            OkSocketHelper.getInstance().sendMessage("30"
                    , body.toString());
        }
    }

    /**
     * @param cmd--消息命令
     * @param startPoints--放大开始点
     * @param endPoints--放大结束点
     */
    private void sendZoomMessage(int cmd, float[] startPoints, float[] endPoints) {
        // Upper-left and lower-right corners of the visible region, already mapped into image
        // coordinates, sent under an outer cmd 1.
        JSONObject header = new JSONObject();
        try {
            header.put("cmd", cmd);
            header.put("ulX", startPoints[0]);
            header.put("ulY", startPoints[1]);
            header.put("lrX", endPoints[0]);
            header.put("lrY", endPoints[1]);
            JSONObject body = new JSONObject();
            body.put("cmd", 1);
            body.put("ImageZoomModel", header);
            if (isConnected()) {
                OkSocketHelper.getInstance().sendMessage("30"
                        , body.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the draw model's outer cmd 2. Only undo (cmd 2) carries the current view size as
     * "id", while reset (cmd 3) sends just cmd and flag.
     */
    private void sendDrawCmd(int cmd) {
        try {
            JSONObject header = new JSONObject();
            header.put("cmd", cmd);
            if (cmd == 2) {
                header.put("id", currentPage.getView().getSize());
            }
            header.put("flag", drawFlag);

            JSONObject body = new JSONObject();
            body.put("cmd", 2);
            body.put("ImageDrawModel", header);
            if (isConnected()) {
                OkSocketHelper.getInstance().sendMessage("30"
                        , body.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the close command (cmd 1) only when a page exists and the socket is connected. It then
     * recycles the bitmaps and clears the shared instance and display flag, so the next
     * getInstance builds a new fragment.
     */
    public void release() {
        if (currentPage != null && isConnected()) {
            sendOpenImage(1, uploadedPath);
        }

        recycleBitmaps();
        SelectModuleActivity.writeBoardFragment = null;
        SelectModuleActivity.dialogShown = false;
        System.gc();
    }

    /**
     * Recycles the bitmap behind each page's drawable, then the current page's, then blankBitmap
     * if it has not been recycled yet. The casts assume each drawable is a BitmapDrawable, as set
     * through setImageBitmap in createPage.
     */
    private void recycleBitmaps() {
        if (pages != null) {
            if (pages.size() != 0) {
                for (WriteBoardModel pager : pages) {
                    if (pager != null) {
                        if (pager.getView().getDrawable() != null) {
                            Bitmap bitmap = ((BitmapDrawable) pager.getView().getDrawable()).getBitmap();
                            if (bitmap != null) {
                                bitmap.recycle();
                                System.gc();
                            }
                        }
                    }
                }
            }
        }

        if (currentPage != null && currentPage.getView().getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) currentPage.getView().getDrawable()).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
        }

        // The isRecycled check skips blankBitmap if it is already recycled at this point.
        if (blankBitmap != null && !blankBitmap.isRecycled()) {
            blankBitmap.recycle();
            System.gc();
        }
    }

}
