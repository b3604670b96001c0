/*
 * Drives a marking screen for one student at a time: a vertical pager shows the student's answer
 * images, a list shows that student's questions, and a drawer lists the other students to switch
 * to. The full student list lives in SharePrefUtil under the analysis prikey. Loading, switching
 * and refreshing read and filter that list; switching, drawing, committing and saving merge
 * currentStu back in by kid and write it again. Work runs in RxJava Singles on the io scheduler
 * with callbacks on the main thread, so fields like students, stu_index and the totals are written
 * off the main thread. Back and the return icon both go through saveAndExit.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.widget.VerticalViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.resource.ResourceModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.ZipModel;
import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The single onClick below handles every header, drawer and footer control by view id, so each new
 * clickable view needs both a listener in initListeners and a branch there.
 */
public class TeachingCorrectionsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_return, img_pizhu, img_bofang;

    private TextView tv_img_index, tv_name, tv_all, tv_kg, tv_zg, tv_close_right;

    private TextView tv_currect_score, tv_total;
    private VerticalViewPager viewPage;
    private PinchZoomCanvasView canvasView;
    private RelativeLayout ic_stu_left, ic_stu_right;
    private RecyclerView recycler_stu;
    private RecyclerView recyclerview;

    private BaseAdapter questionAdapter;
    private BaseAdapter stuAdapter;

    private Button btn_commit;
    private DrawerLayout drawer_layout;
    private RelativeLayout rl_drawer_right;

    //当前的所有学生
    private List<CorrectionModel> students;
    //当前学生的所有的试题
    private List<CorrectionModel.DetailBean> questionDetails;
    //按条件筛选出来的所有试题
    private List<CorrectionModel.DetailBean> filterDetails = null;
    //当前学生
    private CorrectionModel currentStu;

    /**
     * Running sum of stuScore over the current student's items flagged as corrected. Loading and
     * switchStudent rebuild it from scratch, while the score dialog, the score grid and the +0.5
     * toggle adjust it in place by subtracting the old value and adding the new one, so the header
     * stays in step without a full recount.
     */
    private double currect_score = 0d;
    /**
     * Sum of every non-empty itemScore in questionDetails, shown as the paper's full mark for an
     * isKaoShi student; items scored 5, 5 and blank give 10.0.
     */
    private double total = 0d;
    //做对题目的总数量
    private double currect_num = 0d;

    /**
     * image_index is the pager page that drawing and image replacement act on. stu_index is the
     * current student's position in the filtered students list; it bounds the left and right
     * arrows and stays 0 if the kid is not found.
     */
    private int image_index = 0, stu_index = 0;
    private boolean isFirst = true;
    /**
     * Set only by the commit button; it makes saveAndExit also post event 341, and together with
     * isFromAnalysisActivity it makes a successful commit run gradeAllQuestions.
     */
    private boolean isCorrected = false;
    private LinearLayout bottomLayout,ll_ditu;
    private boolean isFromAnalysisActivity = false;
    /**
     * Read from the boolean extra "from". When true, only questions whose uuid appears in the
     * shared question list are shown, and only committed students are kept. When false, students
     * that are committed or already corrected both stay.
     */
    private boolean isFromMistakesActivity = false;

    private String res_pri;
    /**
     * Taken from the intent; for module 14, gradeAllQuestions overwrites it with the resource
     * row's local path.
     */
    private String filePath;
    /**
     * Defaults to -1 when the extra is missing. Id 14 makes rate selection read the resource row,
     * and isScoredModule treats a fixed set of ids as scored.
     */
    private int module_id;
    /**
     * Follows the selected page like image_index, but is used to pick the matching entry of the
     * points file list for the play button.
     */
    private int pageIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.teach_correct;
    }

    /**
     * Binds every view the other methods touch. These lookups must be done before initListeners
     * runs, because loading starts there and its callbacks write to these fields.
     */
    @Override
    public void initViews() {
        img_return = (ImageView) findView(R.id.img_return);
        img_pizhu = (ImageView) findView(R.id.img_pizhu);
        tv_img_index = (TextView) findView(R.id.tv_img_index);
        tv_name = (TextView) findView(R.id.tv_name);
        tv_all = (TextView) findView(R.id.tv_all);
        tv_kg = (TextView) findView(R.id.tv_kg);
        tv_zg = (TextView) findView(R.id.tv_zg);
        tv_currect_score = (TextView) findView(R.id.tv_currect_score);
        tv_total = (TextView) findView(R.id.tv_total);
        viewPage = (VerticalViewPager) findView(R.id.viewPage_img);
        ic_stu_left = (RelativeLayout) findView(R.id.ic_stu_left);
        ic_stu_right = (RelativeLayout) findView(R.id.ic_stu_right);
        recyclerview = (RecyclerView) findView(R.id.recyclerview);
        btn_commit = (Button) findView(R.id.btn_commit);
        drawer_layout = (DrawerLayout) findView(R.id.drawer_layout);
        rl_drawer_right = (RelativeLayout) findView(R.id.rl_drawer_right);
        tv_close_right = (TextView) findView(R.id.tv_close_right);
        recycler_stu = (RecyclerView) findView(R.id.recycler_stu);
        bottomLayout = (LinearLayout) findView(R.id.linearlayout);
        ll_ditu = (LinearLayout) findView(R.id.ll_ditu);
        img_bofang = (ImageView) findView(R.id.img_bofang);
    }

    /**
     * Registers this activity with EventBus, which pairs with the unregister in onDestroy. It then
     * wires each clickable view to onClick and starts loadCorrectionData, whose main-thread
     * callback needs the views bound in initViews.
     */
    @Override
    public void initListeners() {
        EventBus.getDefault().register(this);
        // A transparent scrim keeps the page behind the student drawer undimmed while the drawer
        // is open.
        drawer_layout.setScrimColor(ContextCompat.getColor(this, R.color.transparent));
        img_return.setOnClickListener(this);
        img_pizhu.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_kg.setOnClickListener(this);
        tv_zg.setOnClickListener(this);
        ic_stu_left.setOnClickListener(this);
        ic_stu_right.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        tv_close_right.setOnClickListener(this);
        img_bofang.setOnClickListener(this);
        loadCorrectionData();
    }


    /**
     * Rebuilds the pager for currentStu from scratch on every call: a fresh adapter with one
     * canvas per image path, or a single placeholder canvas when there are none. It is called
     * after loading, after a student switch, after a drawing is applied and on event 339, and it
     * must run on the main thread.
     */
    private void showImages() {
        if (currentStu.getImagePaths() == null || currentStu.getImagePaths().isEmpty()) {
            // With no images the pager is hidden and ll_ditu is shown. A one-page placeholder
            // adapter is still attached, so the hidden pager never keeps the previous student's
            // pages.
            ll_ditu.setVisibility(View.VISIBLE);
            viewPage.setVisibility(View.GONE);
            tv_img_index.setText("0/0");
            ArrayList<PinchZoomCanvasView> views = new ArrayList<>();
            // The loop runs once. The placeholder canvas is sized 150 by 200 dp through dpToPx,
            // for example 300 by 400 px at density 2.0.
            for (int i = 0; i <1; i++) {
                canvasView = new PinchZoomCanvasView(this);
                canvasView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(this,150),dpToPx(this,200)));
                views.add(canvasView);
                canvasView.isEnabled();
            }

            PlaceholderPagerAdapter placeholderAdapter = new PlaceholderPagerAdapter(views, R.mipmap.comm_no_zg_image);
            viewPage.setAdapter(placeholderAdapter);
        } else {
            ll_ditu.setVisibility(View.GONE);
            viewPage.setVisibility(View.VISIBLE);
            // A new adapter starts on page 0, so the counter resets to 1 of N, for example 1/3 for
            // three images.
            tv_img_index.setText("1/" + currentStu.getImagePaths().size());
            ArrayList<PinchZoomCanvasView> views = new ArrayList<>();
            // One canvas is created per image path, each filling the pager; the canvasView field
            // ends up holding the last one created.
            for (int i = 0; i < currentStu.getImagePaths().size(); i++) {
                canvasView = new PinchZoomCanvasView(this);
                canvasView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                views.add(canvasView);
                canvasView.isEnabled();
            }
            ViewPagerAdapter adapter = new ViewPagerAdapter(views, currentStu.getImagePaths());
            viewPage.setAdapter(adapter);
            // The listener is attached only when there are images. The placeholder pager has one
            // page and never needs its counter or play button updated.
            viewPage.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    tv_img_index.setText(position + 1 + "/" + currentStu.getImagePaths().size());
                    pageIndex=position;
                    // The play button shows only when a points file exists at the page's index and
                    // that entry is not the marker string. With three images and two points files,
                    // for example, page index 2 hides the button because 2 is past the end of the
                    // list.
                    if(currentStu.getPoints_filePath()==null || currentStu.getPoints_filePath().isEmpty()){
                        img_bofang.setVisibility(View.GONE);
                    }
                    else{
                        if(pageIndex>=currentStu.getPoints_filePath().size()){
                            img_bofang.setVisibility(View.GONE);
                        }
                        else {
                            if(currentStu.getPoints_filePath().get(pageIndex).equals("-11111111")){
                                img_bofang.setVisibility(View.GONE);
                            }
                            else
                                img_bofang.setVisibility(View.VISIBLE);
                        }
                    }

                    // image_index follows the page, so a drawing launched from img_pizhu targets
                    // the image currently on screen.
                    image_index = position;
                }
            });
        }
    }

    /**
     * Writes the current student back, stores the whole list and then finishes the activity. The
     * io part merges currentStu into students, merges students into the stored list by kid, writes
     * a JSON snapshot file and records its path on the analysis row. The main-thread part puts the
     * merged list into SharePrefUtil and posts the events.
     */
    private void saveAndExit() {
        showLoading();
        Single.create(new SingleOnSubscribe<List<CorrectionModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<CorrectionModel>> e) {
                try {
                    // A fresh ArrayList copy of the stored list, so the replacements below build a
                    // new list that only reaches SharePrefUtil on success.
                    List<CorrectionModel> list = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));

                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).getKid().equals(currentStu.getKid())) {
                            // currentStu replaces its entry if it was drawn on, or if it is not
                            // flagged corrected. A student already flagged corrected replaces the
                            // entry only when clickCorrect shows a commit succeeded; otherwise the
                            // existing students entry is kept.
                            if (currentStu.isTuya()) {
                                students.set(i, currentStu);
                            } else if (currentStu.isCorrection()) {
                                if (currentStu.isCorrection() && currentStu.isClickCorrect())
                                    students.set(i, currentStu);
                            } else {
                                students.set(i, currentStu);
                            }
                            break;
                        }
                    }

                    // Each stored entry whose kid matches a shown student takes the shown version.
                    // Stored students that were filtered out of the drawer stay untouched, so the
                    // full list keeps its length and order.
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < students.size(); j++) {
                            if (list.get(i).getKid().equals(students.get(j).getKid())) {
                                list.set(i, students.get(j));
                                break;
                            }
                        }
                    }

                    // The snapshot is named after the current time in milliseconds inside the
                    // correct dir, for example 12345.json. Its full path is saved as reserve_4 on
                    // the analysis row for this prikey.
                    final String _str = CommUtils.getGson().toJson(list);
                    String path = FileHelper.getInstance().getCorrectDir() + "/";
                    String fileName = System.currentTimeMillis() + ".json";
                    saveJsonFile(_str, path, fileName);

                    // unique() expects at most one analysis row per prikey. With no row, the file
                    // is still written but no row points to it.
                    AnalysisDbModel model = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).unique();
                    if (model != null) {
                        model.setReserve_4(path + fileName);
                        DbUtil.getAnalysisDbService().saveOrUpdate(model);
                    }

                    e.onSuccess(list);

                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                List<CorrectionModel> list = (List<CorrectionModel>) o;
                // Only the success path writes the merged list to SharePrefUtil; on error the
                // stored list stays as it was.
                SharePrefUtil.putObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), list);
                hideLoading();
                // Event 340 is posted on both paths; 341 is posted only if the commit button was
                // pressed during this visit.
                EventBus.getDefault().post(new EventBusBundle(340));
                if (isCorrected) {
                    EventBus.getDefault().post(new EventBusBundle(341));
                }
                finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                // An error still posts 340 and closes the screen, so a failed save does not keep
                // the user here.
                EventBus.getDefault().post(new EventBusBundle(340));
                finish();
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 150 dp at density 2.0 gives 150 * 2.0
     * + 0.5 = 300.5, truncated to 300; at density 1.5 it gives 225.5, truncated to 225.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds the first screen from the intent extras and the stored list, then totals the scores
     * off the main thread. The intent's model becomes currentStu, and its detail beans fill
     * filterDetails and questionDetails; the stored list supplies the drawer's students. Both the
     * success and the error callback fill the header and build the lists and the pager, so the
     * screen is usable even if totalling fails.
     */
    private void loadCorrectionData() {
        questionDetails = new ArrayList<>();
        currentStu = (CorrectionModel) this.getIntent().getSerializableExtra("model");
        isFromMistakesActivity = this.getIntent().getBooleanExtra("from", false);

        // In mistakes mode a detail bean is kept only when some question in the shared question
        // list has the same uuid. The inner break stops at the first match, so each bean is added
        // once.
        if (isFromMistakesActivity) {
            filterDetails = new ArrayList<>();
            for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                for (QuestionDbModel q : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                    if (q.getUuid().equals(detailBean.getUuid())) {
                        filterDetails.add(detailBean);
                        break;
                    }
                }
            }
        } else
            filterDetails = new ArrayList<>(currentStu.getDetailBeans());

        // questionDetails receives the same beans in a separate list, so clearing filterDetails
        // later does not empty it.
        questionDetails.addAll(filterDetails);
        students = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
        isFromAnalysisActivity = this.getIntent().getBooleanExtra("isFromAnalysis", false);
        res_pri = this.getIntent().getStringExtra("res_pri");
        filePath = this.getIntent().getStringExtra("filePath");
        // -1 stands for a missing module id and matches none of the ids checked in isScoredModule.
        module_id = this.getIntent().getIntExtra("module_id", -1);

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    total = 0;

                    // Walks backwards so that remove(i) does not shift items still to be checked.
                    // The same filter appears in refreshStudents, refreshStudentsAfterImages and
                    // switchStudent, and it must stay identical everywhere for stu_index and
                    // drawer positions to line up.
                    for (int i = students.size() - 1; i >= 0; i--) {
                        if (isFromMistakesActivity) {
                            if (!students.get(i).isCommit())
                                students.remove(i);
                        } else {
                            if (!students.get(i).isCommit() && !students.get(i).isCorrection()) {
                                students.remove(i);
                            }
                        }
                    }

                    // Finds where currentStu sits among the remaining students. If it was filtered
                    // out, stu_index keeps its earlier value of 0.
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).getKid().equals(currentStu.getKid())) {
                            stu_index = i;
                            break;
                        }
                    }
                    // Only corrected items add to the student's score and right count, while every
                    // item with an itemScore adds to total. Two items of 5 points, one corrected
                    // at 3, give total 10.0 and currect_score 3.0. Half marks (right 3) are not
                    // counted in currect_num here.
                    for (CorrectionModel.DetailBean bean : questionDetails) {
                        if (bean.isItemCorrection()) {
                            if (!TextUtils.isEmpty(bean.getStuScore()))
                                currect_score = currect_score + Double.parseDouble(bean.getStuScore());
                            if (bean.getRight() == 1)
                                currect_num = currect_num + 1;
                        }
                        if (!TextUtils.isEmpty(bean.getItemScore()))
                            total = total + Double.parseDouble(bean.getItemScore());
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                updateCommitButton();
                tv_name.setText(currentStu.getName());
                if (currentStu.isKaoShi()) {
                    // An isKaoShi student is shown points out of total; any other student is shown
                    // right answers out of the number of questions.
                    tv_total.setText("共" + total + "分，目前");
                    tv_currect_score.setText(currect_score + "分");
                } else {
                    tv_total.setText("共" + questionDetails.size() + "题，目前正确");
                    tv_currect_score.setText(currect_num + "题");
                }
                if(currentStu.getPoints_filePath()==null || currentStu.getPoints_filePath().isEmpty())
                    img_bofang.setVisibility(View.GONE);
                else {
                    // pageIndex is still 0 here, so the first points entry decides the play
                    // button; once the user pages, the page listener takes over.
                    if(currentStu.getPoints_filePath().get(pageIndex).equals("-11111111")){
                        img_bofang.setVisibility(View.GONE);
                    }
                    else
                        img_bofang.setVisibility(View.VISIBLE);
                }
                // The header, the question list, the drawer and the pager are built in that order.
                // The chips call filterQuestion, which notifies questionAdapter, so they need this
                // point to have been reached.
                isFirst = false;
                setupQuestionList();
                setupStudentList();
                showImages();
            }

            @Override
            public void onError(Throwable e) {
                // The error fallback mirrors onSuccess but skips updateCommitButton. It shows the
                // play button whenever any points file exists, without checking for the marker
                // entry.
                tv_name.setText(currentStu.getName());
                if (currentStu.isKaoShi()) {
                    tv_total.setText("共" + total + "分，目前");
                    tv_currect_score.setText(currect_score + "分");
                } else {
                    tv_total.setText("共" + questionDetails.size() + "题，目前正确");
                    tv_currect_score.setText(currect_num + "题");
                }
                if(currentStu.getPoints_filePath()==null || currentStu.getPoints_filePath().isEmpty())
                    img_bofang.setVisibility(View.GONE);
                else
                    img_bofang.setVisibility(View.VISIBLE);
                e.printStackTrace();
                isFirst = false;
                setupQuestionList();
                setupStudentList();
                showImages();
            }
        });
    }

    /**
     * 监听EventBus事件：338 刷新学生列表，339 更新学生图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // The subscription mode delivers this on the main thread, so it may touch views and
        // currentStu directly.
        if (bundle.getCode() == 338) {
            refreshStudents();
        } else if (bundle.getCode() == 339) {
            // For code 339 the bundle carries the image list, the student's kid and optional point
            // paths. The first image is logged, so the image list must hold at least one entry.
            ArrayList<String> list = bundle.getBundle().getStringArrayList("images");
            Logger.log("imageList:" + list.get(0));
            String kid = bundle.getBundle().getString("kid");
            List<String> points_fileList=bundle.getBundle().getStringArrayList("point_path");
            // Point paths replace currentStu's only when the list is non-empty and the kid
            // matches; an empty or missing list leaves the old paths in place.
            if(points_fileList!=null && !points_fileList.isEmpty()) {
                if (kid.equals(currentStu.getKid()))
                    currentStu.setPoints_filePath(points_fileList);
            }
            // New images for the student on screen update currentStu and rebuild the pager at
            // once. New images for anyone else only trigger a reload of the drawer from
            // SharePrefUtil, so they reach this screen only through what that store already holds.
            if (!TextUtils.isEmpty(kid) && kid.equals(currentStu.getKid())) {
                currentStu.setImagePaths(list);
                showImages();
            } else {
                refreshStudentsAfterImages(kid, list);
            }
        }
    }

    /**
     * Reloads the drawer's students from SharePrefUtil with the usual commit-or-correction filter
     * and rebuilds the drawer. Unlike refreshStudents, it does not swap in the in-memory
     * currentStu or move stu_index.
     */
    private void refreshStudentsAfterImages(String kid, ArrayList<String> imageList) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    List<CorrectionModel> shown = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    for (int i = shown.size() - 1; i >= 0; i--) {
                        if (isFromMistakesActivity) {
                            if (!shown.get(i).isCommit())
                                shown.remove(i);
                        } else {
                            if (!shown.get(i).isCommit() && !shown.get(i).isCorrection()) {
                                shown.remove(i);
                            }
                        }
                    }
                    // students is replaced with the new list on the io thread, before the
                    // main-thread callback redraws the drawer.
                    students = shown;
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                setupStudentList();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles event 338. It reads the stored list on the calling thread and filters it on the io
     * thread. It then puts the in-memory currentStu in place of its stored copy, so unsaved marks
     * stay visible in the drawer. stu_index moves to the student's new position; the students
     * field itself is replaced only on success.
     */
    private synchronized void refreshStudents() {
        final List<CorrectionModel> refreshed = (List<CorrectionModel>) SharePrefUtil.getObject(this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey());
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    for (int i = refreshed.size() - 1; i >= 0; i--) {
                        if (isFromMistakesActivity) {
                            if (!refreshed.get(i).isCommit())
                                refreshed.remove(i);
                        } else {
                            if (!refreshed.get(i).isCommit() && !refreshed.get(i).isCorrection()) {
                                refreshed.remove(i);
                            }
                        }
                    }

                    // If currentStu's kid is no longer in the filtered list, neither the swap nor
                    // the stu_index update happens.
                    for (int i = 0; i < refreshed.size(); i++) {
                        if (refreshed.get(i).getKid().equals(currentStu.getKid())) {
                            refreshed.set(i, currentStu);
                            stu_index = i;
                            break;
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                students = refreshed;
                stuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // On failure the old students list is redrawn unchanged.
                stuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Unregisters from EventBus to match the register in initListeners, so events stop reaching
     * the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The three filter chips map to filterQuestion types 0, 1 and 2; the arrows and the drawer
     * both lead to switchStudent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_name) {
            // The drawer is redrawn before it opens, so its highlighting reflects currentStu and
            // any correction flags changed since the last bind.
            stuAdapter.notifyDataSetChanged();
            drawer_layout.openDrawer(rl_drawer_right);
        } else if (id == R.id.tv_close_right) {
            drawer_layout.closeDrawer(rl_drawer_right);
        } else if (id == R.id.img_return) {
            saveAndExit();
        } else if (id == R.id.tv_all) {
            filterQuestion(0);
        } else if (id == R.id.tv_kg) {
            filterQuestion(1);
        } else if (id == R.id.tv_zg) {
            filterQuestion(2);
        } else if (id == R.id.img_pizhu) {
            if (currentStu.getImagePaths() != null && !currentStu.getImagePaths().isEmpty()) {
                ARouter.getInstance().build("/tools/TeachingTuyaActivity").withInt("from", 0).withBoolean("can_draw", true).withString("files", "file://" + currentStu.getImagePaths().get(image_index)).navigation(this, 1003);
            }
        } else if (id == R.id.ic_stu_left) {
            Logger.log("stu_index:" + stu_index);
            // Left and right move within the filtered students list; at either end a toast is
            // shown instead of calling switchStudent.
            if (stu_index == 0) {
                showToast("已经是第一个了");
            } else {
                switchStudent(stu_index - 1);
            }
        } else if (id == R.id.ic_stu_right) {
            Logger.log("stu_index:" + stu_index);
            if (stu_index == students.size() - 1) {
                showToast("已经是最后一个了");
            } else {
                switchStudent(stu_index + 1);
            }
        } else if (id == R.id.btn_commit) {
            // isCorrected and the correction flag are set before commitCorrection runs, so the
            // list it saves already carries the flag.
            isCorrected = true;
            currentStu.setCorrection(true);
            showLoading();
            commitCorrection();
        } else if (id == R.id.img_bofang) {
            // The points file at pageIndex goes to the playback screen; only an empty or missing
            // list is checked here.
            if(currentStu.getPoints_filePath() == null || currentStu.getPoints_filePath().isEmpty()){
                showToast("文件不存在");
            }
            else{
                ARouter.getInstance()
                        .build("/tools/handwriting/HandWritingPlayActivity")
                        .withString("filePath",currentStu.getPoints_filePath().get(pageIndex))
                        .navigation();
            }
        }
    }


    /**
     * Only an OK result for the drawing request 1003 is handled; the new file's path arrives under
     * path_can_tuya.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1003) {
            String tuyaPath = data.getStringExtra("path_can_tuya");
            applyTuyaImage(tuyaPath);
        }
    }

    /**
     * Replaces the current page's image file with the drawn file, then spreads the change: to
     * currentStu and its students entry, to the stored list, to a new zip of the student's files
     * and to every answer row of this student. On success the pager is rebuilt from page 0 and the
     * zip is unpacked. Loading is hidden only when unzipping ends or this work fails.
     */
    private void applyTuyaImage(final String tuyaPath) {
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // The drawn image is copied over the original path, so every list that already
                    // holds that path sees the new picture without any renaming.
                    String targetPath = currentStu.getImagePaths().get(image_index);

                    FileHelper.getInstance().clearPath(currentStu.getImagePaths().get(image_index));

                    FileInputStream inputStream = new FileInputStream(new File(tuyaPath));
                    FileOutputStream outputStream = new FileOutputStream(targetPath);
                    // Copies in 1 KB chunks, writing only the i bytes each read returned, so the
                    // last partial chunk is written at its real length.
                    byte[] buffer = new byte[1024];
                    int i;
                    while ((i = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, i);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    currentStu.getImagePaths().set(image_index, targetPath);
                    currentStu.setTuya(true);

                    // The matching students entry is updated as well, since it may be a different
                    // object from currentStu.
                    for (int i1 = 0; i1 < students.size(); i1++) {
                        if (students.get(i1).getKid().equals(currentStu.getKid())) {
                            students.get(i1).setImagePaths(currentStu.getImagePaths());
                            students.get(i1).setTuya(true);
                            break;
                        }
                    }

                    // The stored list is merged by kid the same way as in saveAndExit and written
                    // straight back, so the drawing is stored even if saveAndExit later ends on
                    // its error path.
                    List<CorrectionModel> storedList = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    for (int i1 = 0; i1 < storedList.size(); i1++) {
                        for (int j = 0; j < students.size(); j++) {
                            if (storedList.get(i1).getKid().equals(students.get(j).getKid())) {
                                storedList.set(i1, students.get(j));
                                break;
                            }
                        }
                    }
                    SharePrefUtil.putObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), storedList);

                    // The zip holds all image files first and then the points files. With 2 images
                    // and 3 points files the array has 5 slots, and points entry 0 goes to slot 2.
                    File file[];
                    if(currentStu.getPoints_filePath()==null || currentStu.getPoints_filePath().isEmpty()){
                        file = new File[currentStu.getImagePaths().size()];
                        for (int j = 0; j < currentStu.getImagePaths().size(); j++) {
                            file[j] = new File(currentStu.getImagePaths().get(j));
                        }
                    }
                    else{
                        file = new File[currentStu.getImagePaths().size() + currentStu.getPoints_filePath().size()];
                        for (int j = 0; j < currentStu.getImagePaths().size(); j++) {
                            file[j] = new File(currentStu.getImagePaths().get(j));
                        }
                        for (int j = currentStu.getImagePaths().size(); j < currentStu.getImagePaths().size() + currentStu.getPoints_filePath().size(); j++) {
                            file[j] = new File(currentStu.getPoints_filePath().get(j- currentStu.getImagePaths().size()));
                        }
                    }


                    // The zip is named after the time in milliseconds. Each answer row gets the
                    // full path as path and the bare name as reserve_3.
                    String reservePath = System.currentTimeMillis() + ".zip";
                    String _zipPath = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + reservePath;
                    ZipHelper.zipFiles(file, _zipPath, false);

                    // Every answer row for this prikey and student is repointed, not only the row
                    // of one question.
                    List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).where(AnswerDbModelDao.Properties.Student_id.eq(currentStu.getKid())).build().list();
                    for (int j = 0; j < answerDbModels.size(); j++) {
                        answerDbModels.get(j).setPath(_zipPath);
                        answerDbModels.get(j).setReserve_3(reservePath);
                    }
                    DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);

                    e.onSuccess(_zipPath);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                String zipPath = (String) o;
                // The pager restarts at page 0 after the rebuild, so image_index is reset to
                // match.
                image_index = 0;
                showImages();
                unzipAndShow(zipPath);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
            }
        });
    }

    /**
     * Unpacks the new zip into a folder named after it inside the unpicture zip dir: .../12345.zip
     * goes to <dir>/12345/. The path must contain a slash and end in .zip for the substring bounds
     * to hold. Both outcomes only log and hide the loading shown by applyTuyaImage.
     */
    private void unzipAndShow(String zipPath) {

        String targetPath = FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/" + zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.lastIndexOf(".zip")) + "/";

        // Only observeOn is applied here; where the unzip itself runs is up to the Single that
        // unzipToModel returns.
        ZipHelper.unzipToModel(zipPath, targetPath, currentStu.getKid()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                ZipModel zipModel = (ZipModel) o;
                Logger.log("解压成功:");
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Logger.log("解压失败:");
                hideLoading();
            }
        });
    }

    /**
     * Stores the current student's marks in two places: the stored list in SharePrefUtil, and the
     * AnswerDbModel rows for this student under currentStu's prikey. Only detail beans of types
     * other than 1, 2 and 3 that are flagged corrected write into rows; a row takes the result of
     * the bean with the same uuid.
     */
    private void commitCorrection() {

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    List<CorrectionModel> list = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));

                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).getKid().equals(currentStu.getKid())) {
                            students.set(i, currentStu);
                            break;
                        }
                    }

                    // This merge has no break, so every stored entry with a shown kid is replaced,
                    // and if students held two entries for one kid the later one would win.
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < students.size(); j++) {
                            if (list.get(i).getKid().equals(students.get(j).getKid())) {
                                list.set(i, students.get(j));
                            }
                        }
                    }

                    SharePrefUtil.putObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), list);

                    List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(currentStu.getPrikey())).where(AnswerDbModelDao.Properties.Student_id.eq(currentStu.getKid())).build().list();
                    for (int i = 0; i < answerDbModels.size(); i++) {
                        for (int j = 0; j < currentStu.getDetailBeans().size(); j++) {
                            // Types 1, 2 and 3 are skipped, so their rows keep the values they
                            // already hold.
                            if (!(currentStu.getDetailBeans().get(j).getType() == 1 || currentStu.getDetailBeans().get(j).getType() == 2 || currentStu.getDetailBeans().get(j).getType() == 3)) {
                                if (answerDbModels.get(i).getUuid().equals(currentStu.getDetailBeans().get(j).getUuid())
                                        && currentStu.getDetailBeans().get(j).isItemCorrection()) {
                                    // For an isKaoShi student the row is marked right and takes
                                    // the entered stuScore as its score, whatever that score is.
                                    // Otherwise right 0 or 3 writes a wrong row and right 1 a
                                    // right one, so a half mark is stored as wrong. Any other
                                    // right value leaves the row unchanged.
                                    if (currentStu.isKaoShi()) {
                                        answerDbModels.get(i).setReserve_2("1");
                                        answerDbModels.get(i).setRight(1);
                                        answerDbModels.get(i).setStu_answer("1");
                                        answerDbModels.get(i).setScore(currentStu.getDetailBeans().get(j).getStuScore());
                                    } else if (currentStu.getDetailBeans().get(j).getRight() == 0 || currentStu.getDetailBeans().get(j).getRight() == 3) {
                                        answerDbModels.get(i).setReserve_2("0");
                                        answerDbModels.get(i).setRight(0);
                                        answerDbModels.get(i).setStu_answer("false");
                                    } else if (currentStu.getDetailBeans().get(j).getRight() == 1) {
                                        answerDbModels.get(i).setReserve_2("1");
                                        answerDbModels.get(i).setRight(1);
                                        answerDbModels.get(i).setStu_answer("true");
                                    }
                                    // Each row takes at most one bean: the first one with its
                                    // uuid.
                                    break;
                                }
                            }
                        }
                    }

                    // This pass runs after the per-item pass, so rows just written with reserve_2
                    // "0" or "1" are untouched. Any row still holding "2" becomes right 0,
                    // reserve_2 "4" and answer false.
                    for(int i=0;i<answerDbModels.size();i++){
                        if(!TextUtils.isEmpty(answerDbModels.get(i).getReserve_2())){
                            if(answerDbModels.get(i).getReserve_2().equals("2")){
                                answerDbModels.get(i).setRight(0);
                                answerDbModels.get(i).setReserve_2("4");
                                answerDbModels.get(i).setStu_answer("false");
                            }
                        }
                    }

                    DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                // clickCorrect records a successful commit, so saveAndExit will write currentStu
                // back even though its correction flag is set.
                currentStu.setClickCorrect(true);
                // When opened from analysis, the question rates are recomputed first and
                // gradeAllQuestions shows the result toast; otherwise the button and the toast are
                // updated here.
                if (isFromAnalysisActivity && isCorrected) {
                    gradeAllQuestions();
                    return;
                }
                updateCommitButton();
                hideLoading();
                showToast("批改成功");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast("批改失败");
            }
        });
    }

    /**
     * Shows the commit button and the name pill in one of two states, chosen by currentStu's
     * correction flag. Corrected gives a disabled light-blue button and a filled pill; otherwise
     * the button is enabled and solid blue and the pill is outlined.
     */
    private void updateCommitButton() {
        if (currentStu.isCorrection()) {
            btn_commit.setText("已批阅");
            btn_commit.setBackground(createCorrectedBtnBg());
            btn_commit.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
            btn_commit.setClickable(false);
            btn_commit.setEnabled(false);
            tv_name.setBackground(createCorrectedPillBg());
        } else {
            btn_commit.setText("完成批阅");
            btn_commit.setBackground(createFinishBtnBg());
            btn_commit.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
            btn_commit.setClickable(true);
            btn_commit.setEnabled(true);
            tv_name.setBackground(createOutlineBlueBg());
        }
    }

    /**
     * Light-blue filled rectangle with 4 dp corners and a matching 1 dp stroke, used for the
     * disabled commit button. Each builder method below makes a new drawable per call, so no two
     * views share one instance.
     */
    private Drawable createCorrectedBtnBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(Color.parseColor("#CFE8FD"))
                .setStrokeColor(Color.parseColor("#CFE8FD"))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Pill with 16 dp corners, a light-blue fill and a blue stroke, used behind the name when the
     * student is corrected.
     */
    private Drawable createCorrectedPillBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16))
                .setSolidColor(Color.parseColor("#CFE8FD"))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Solid blue rectangle with 4 dp corners behind the enabled commit button.
     */
    private Drawable createFinishBtnBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * White pill with a blue stroke, used for the active filter chip and for the name of a student
     * who is not corrected.
     */
    private Drawable createOutlineBlueBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * White pill with a grey stroke for the filter chips that are not selected.
     */
    private Drawable createOutlineGrayBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 16))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Pale grey capsule for tv_pg while its marking panel is closed; the 100 dp radius fully
     * rounds any button height.
     */
    private Drawable createRoundGrayBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 100))
                .setSolidColor(ContextCompat.getColor(this, R.color._F9F9F9))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Grey capsule without a stroke for tv_pg while its marking panel is open.
     */
    private Drawable createSolidGrayBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 100))
                .setSolidColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .build();
    }

    /**
     * Grey oval for a score button that is not the selected one.
     */
    private Drawable createOvalGrayBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 100))
                .setShape(DrawableCreator.Shape.Oval)
                .setSolidColor(ContextCompat.getColor(this, R.color._F9F9F9))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Solid blue oval for the selected score or the active +0.5 button.
     */
    private Drawable createOvalBlueBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 100))
                .setShape(DrawableCreator.Shape.Oval)
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .build();
    }

    /**
     * Light-blue rectangle with a blue outline, used in the drawer for the current student when
     * corrected.
     */
    private Drawable createSelectedBtnBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(Color.parseColor("#CFE8FD"))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * White rectangle with a blue stroke, used in the drawer for the current student when not
     * corrected.
     */
    private Drawable createOutlineBlueSmallBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Light-blue filled rectangle without a stroke, used for other corrected students in the
     * drawer.
     */
    private Drawable createSoftBlueBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(Color.parseColor("#CFE8FD"))
                .build();
    }

    /**
     * White rectangle with a grey stroke, used for other students who are not corrected.
     */
    private Drawable createOutlineGraySmallBg() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    /**
     * Recomputes each question type's rate from the answer rows after a commit. For each type it
     * picks either the score-based updateScoreRate or the right-count updateObjectiveRate. For
     * module 14 the resource row named by res_pri decides: exam_type 1 or reserve_5 "1" selects
     * the score rate, and an empty or different reserve_5 selects the objective rate. Other
     * modules ask isScoredModule. With no question types it goes straight to the success toast.
     */
    private void gradeAllQuestions() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() == null || SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size() == 0) {
                    } else {
                        for (int i = 0; i < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); i++) {
                            if (module_id == 14) {
                                // The resource row is looked up again for every question type, and
                                // its local path overwrites filePath. unique() has to find the
                                // row, because its fields are read directly.
                                ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(res_pri)).unique();
                                filePath = resourceModel.getLocal_path();
                                if (resourceModel.getExam_type() != null && resourceModel.getExam_type() == 1)
                                    updateScoreRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                else if (TextUtils.isEmpty(resourceModel.getReserve_5()))
                                    updateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                else {
                                    if (resourceModel.getReserve_5().equals("1"))
                                        updateScoreRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                    else
                                        updateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                }
                            } else {
                                if (isScoredModule()) {
                                    updateScoreRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                } else {
                                    updateObjectiveRate(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(i));
                                }
                            }
                        }
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                updateCommitButton();
                hideLoading();
                showToast("批改成功");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast("批改失败");
            }
        });
    }

    /**
     * Re-enables the commit button after a change to an already corrected student, so the new
     * marks can be committed again. It does not clear the correction flag or restyle the name
     * pill.
     */
    private void setCommitButtonFinished() {
        btn_commit.setText("完成批阅");
        btn_commit.setBackground(createFinishBtnBg());
        btn_commit.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
        btn_commit.setClickable(true);
        btn_commit.setEnabled(true);
    }

    /**
     * Highlights one of the three chips and rebuilds filterDetails, the list the question adapter
     * draws. Type 0 shows all items, 1 only types 1, 2 and 3, and 2 every other type. In mistakes
     * mode each case also keeps only beans whose uuid is in the shared question list. Only case 0
     * refills questionDetails, which the header count reads.
     */
    private void filterQuestion(int type) {
        switch (type) {
            case 0:
                tv_all.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
                tv_all.setBackground(createOutlineBlueBg());
                tv_kg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tv_kg.setBackground(createOutlineGrayBg());
                tv_zg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tv_zg.setBackground(createOutlineGrayBg());
                if (isFromMistakesActivity) {
                    if (filterDetails != null)
                        filterDetails.clear();
                    filterDetails = new ArrayList<>();
                    for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                        for (QuestionDbModel q : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                            if (q.getUuid().equals(detailBean.getUuid())) {
                                filterDetails.add(detailBean);
                                break;
                            }
                        }
                    }
                } else
                    filterDetails = new ArrayList<>(currentStu.getDetailBeans());
                // questionDetails is reused, so clear plus addAll keeps the same list object.
                if (questionDetails != null)
                    questionDetails.clear();
                questionDetails.addAll(filterDetails);
                questionAdapter.notifyDataSetChanged();
                break;
            case 1:
                tv_all.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tv_all.setBackground(createOutlineGrayBg());
                tv_kg.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
                tv_kg.setBackground(createOutlineBlueBg());
                tv_zg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tv_zg.setBackground(createOutlineGrayBg());
                if (filterDetails != null)
                    filterDetails.clear();
                // A new list is assigned before notifying, so getItemCount and convert see the new
                // filter on the next layout.
                filterDetails = new ArrayList<>();
                if (isFromMistakesActivity) {
                    for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                        if (detailBean.getType() == 1 || detailBean.getType() == 2 || detailBean.getType() == 3) {
                            for (QuestionDbModel q : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                                if (q.getUuid().equals(detailBean.getUuid())) {
                                    filterDetails.add(detailBean);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                        if (detailBean.getType() == 1 || detailBean.getType() == 2 || detailBean.getType() == 3) {
                            filterDetails.add(detailBean);
                        }
                    }
                }
                questionAdapter.notifyDataSetChanged();
                break;
            case 2:
                tv_all.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tv_all.setBackground(createOutlineGrayBg());
                tv_kg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tv_kg.setBackground(createOutlineGrayBg());
                tv_zg.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
                tv_zg.setBackground(createOutlineBlueBg());
                if (filterDetails != null)
                    filterDetails.clear();
                filterDetails = new ArrayList<>();
                if (isFromMistakesActivity) {
                    for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                        if (!(detailBean.getType() == 1 || detailBean.getType() == 2 || detailBean.getType() == 3)) {
                            for (QuestionDbModel q : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                                if (q.getUuid().equals(detailBean.getUuid())) {
                                    filterDetails.add(detailBean);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                        if (!(detailBean.getType() == 1 || detailBean.getType() == 2 || detailBean.getType() == 3)) {
                            filterDetails.add(detailBean);
                        }
                    }
                }
                questionAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Creates the question adapter once and afterwards only notifies it. Each row is bound from
     * filterDetails, but every read and write goes to the bean at its getPosition() in
     * currentStu's detail list, so that position must equal the bean's index there. Rows of types
     * 1, 2 and 3 only display results. Other types get tv_pg plus a right/wrong/half panel for
     * students who are not isKaoShi, or a score grid or input dialog for isKaoShi students.
     */
    private void setupQuestionList() {
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_correction;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return false;
                }

                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    final TextView tv_ques_type = (TextView) holder.getView(R.id.tv_ques_type);
                    final ImageView img_correct = (ImageView) holder.getView(R.id.img_correct);
                    final TextView tv_kg_score = (TextView) holder.getView(R.id.tv_kg_score);
                    final Button tv_pg = (Button) holder.getView(R.id.tv_pg);
                    final TextView et_pg = (TextView) holder.getView(R.id.et_pg);
                    final View view = holder.getView(R.id.view);
                    final RelativeLayout rl_zg_unscore = (RelativeLayout) holder.getView(R.id.rl_zg_unscore);
                    final RelativeLayout rl_zg_score = (RelativeLayout) holder.getView(R.id.rl_zg_score);
                    final RecyclerView recycler_score = (RecyclerView) holder.getView(R.id.recycler_score);

                    final Button btn_right = (Button) holder.getView(R.id.btn_right);
                    final Button btn_wrong = (Button) holder.getView(R.id.btn_wrong);
                    final Button btn_half = (Button) holder.getView(R.id.btn_half);

                    // Maps the filtered row back to the full detail list: if only beans 4 and 7
                    // pass the filter, row 1 reads and writes bean 7.
                    final int position_in_original_list = filterDetails.get(position).getPosition();
                    // et_pg text is the stored score as a decimal when the item is corrected ("3"
                    // shows as 3.0), empty when it is corrected without a score, and a prompt when
                    // it is not corrected yet.
                    if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                        if (!TextUtils.isEmpty(currentStu.getDetailBeans().get(position_in_original_list).getStuScore())) {
                            double score = Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getStuScore());
                            et_pg.setText(score + "分");
                        } else
                            et_pg.setText("");
                    } else
                        et_pg.setText("点此输入得分");

                    if (currentStu.isKaoShi()) {
                        tv_ques_type.setText(currentStu.getDetailBeans().get(position_in_original_list).getNumber() + "、" + currentStu.getDetailBeans().get(position_in_original_list).getTitle() + "，本题" + currentStu.getDetailBeans().get(position_in_original_list).getItemScore() + "分");
                    } else {
                        tv_ques_type.setText(currentStu.getDetailBeans().get(position_in_original_list).getNumber() + "、" + currentStu.getDetailBeans().get(position_in_original_list).getTitle());
                    }
                    // Every panel is closed on bind, so a recycled row never shows the previous
                    // item's open panel.
                    rl_zg_unscore.setVisibility(View.GONE);
                    rl_zg_score.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);

                    if (!(currentStu.getDetailBeans().get(position_in_original_list).getType() == 1 || currentStu.getDetailBeans().get(position_in_original_list).getType() == 2 || currentStu.getDetailBeans().get(position_in_original_list).getType() == 3)) {
                        tv_kg_score.setVisibility(View.GONE);
                        tv_pg.setVisibility(View.VISIBLE);
                        img_correct.setVisibility(View.GONE);
                        et_pg.setVisibility(View.GONE);
                        if (!currentStu.isKaoShi()) {
                            // For students who are not isKaoShi, right 0, 1 or 3 shows its icon
                            // with empty text; any other right value means unmarked and shows the
                            // grey prompt.
                            if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 0) {
                                tv_pg.setText("");
                                tv_pg.setBackgroundResource(R.mipmap.comm_option_wrong);
                            } else if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 1) {
                                tv_pg.setText("");
                                tv_pg.setBackgroundResource(R.mipmap.comm_option_right);
                            } else if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 3) {
                                tv_pg.setText("");
                                tv_pg.setBackgroundResource(R.mipmap.comm_option_half);
                            } else {
                                tv_pg.setText("点此批改");
                                tv_pg.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                tv_pg.setBackground(createRoundGrayBg());
                            }
                        } else {
                            // For isKaoShi items the item score chooses the input. Up to 10 points
                            // uses tv_pg with the score grid, and above 10 uses et_pg with the
                            // typed-score dialog: 6 uses the grid, 15 the dialog. With no item
                            // score, both views stay as set above.
                            if (!TextUtils.isEmpty(currentStu.getDetailBeans().get(position_in_original_list).getItemScore())) {
                                double half_score = Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getItemScore());
                                if (half_score <= 10) {
                                    et_pg.setVisibility(View.GONE);
                                    tv_pg.setVisibility(View.VISIBLE);
                                } else {
                                    et_pg.setVisibility(View.VISIBLE);
                                    tv_pg.setVisibility(View.GONE);
                                }
                            }

                            // tv_pg shows the stored score text as it is when the item is
                            // corrected; otherwise it shows the scoring prompt.
                            if (!TextUtils.isEmpty(currentStu.getDetailBeans().get(position_in_original_list).getStuScore()) && currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection())
                                tv_pg.setText(currentStu.getDetailBeans().get(position_in_original_list).getStuScore() + "分");
                            else
                                tv_pg.setText("点此打分");
                        }
                    } else {
                        tv_pg.setVisibility(View.GONE);
                        et_pg.setVisibility(View.GONE);
                        // Types 1, 2 and 3 show the stored score, parsed to a decimal, for
                        // isKaoShi students and a right/wrong icon for everyone else; the icon
                        // image is set even while it is hidden.
                        if (currentStu.isKaoShi()) {
                            tv_kg_score.setVisibility(View.VISIBLE);
                            tv_kg_score.setText(Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getStuScore()) + "分");
                            img_correct.setVisibility(View.GONE);
                        } else {
                            img_correct.setVisibility(View.VISIBLE);
                            tv_kg_score.setVisibility(View.GONE);
                        }
                        if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 1) {
                            img_correct.setImageResource(R.mipmap.comm_right);
                        } else {
                            img_correct.setImageResource(R.mipmap.comm_wrong);
                        }

                    }

                    // Tapping et_pg opens a dialog for typing a score out of itemScore, prefilled
                    // with the stored score when the item is corrected.
                    et_pg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TeachingCorrectionsActivity.this);
                            View dialogView = LayoutInflater.from(TeachingCorrectionsActivity.this).inflate(R.layout.teach_item_score_input, null);
                            TextView tv_input_title = (TextView) dialogView.findViewById(R.id.tv_input_title);
                            final EditText et_score = (EditText) dialogView.findViewById(R.id.et_score);
                            Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
                            Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
                            if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection())
                                et_score.setText(currentStu.getDetailBeans().get(position_in_original_list).getStuScore());
                            else
                                et_score.setText("");
                            et_score.setFocusable(true);
                            et_score.setFocusableInTouchMode(true);
                            et_score.requestFocus();
                            // The soft keyboard is toggled after 200 ms on a Timer thread, which
                            // gives the dialog time to show and the field time to take focus.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, 200);
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setContentView(dialogView);
                            window.setBackgroundDrawableResource(R.color.transparent);
                            Display display = getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            // The dialog window is sized to 30% of the display height and 29.8% of
                            // its width: on a 1920 by 1200 display that is 572 px wide and 360 px
                            // tall.
                            layoutParams.height = (int) (display.getHeight() * 0.3);
                            layoutParams.width = (int) (display.getWidth() * 0.298);
                            window.setAttributes(layoutParams);
                            // The content view is set after show(), so this flag is cleared to let
                            // the keyboard open for the EditText inside it.
                            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            tv_input_title.setText("本题共" + currentStu.getDetailBeans().get(position_in_original_list).getItemScore() + "分，最终得分为");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Empty input just closes the dialog without changing the
                                    // mark. Otherwise the text must pass isNumeric, must not start
                                    // with a dot, must be no more than itemScore, and must end in
                                    // 5 or 0 or be an integer. With itemScore 5, "2.5" and "4"
                                    // pass, "2.3" gets the half-step error, "6" the over-score
                                    // error and "3." the number error.
                                    if (!TextUtils.isEmpty(et_score.getText().toString())) {
                                        if (isNumeric(et_score.getText().toString()) && !et_score.getText().toString().startsWith(".")) {
                                            if (Double.parseDouble(et_score.getText().toString()) <= Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getItemScore())) {
                                                if (et_score.getText().toString().endsWith("5") || et_score.getText().toString().endsWith("0") || isInteger(et_score.getText().toString())) {
                                                    // currect_score drops the old stuScore (0 when
                                                    // empty) and adds the new one: a sum of 10.0 with
                                                    // old 2.5 and new 4 becomes 11.5.
                                                    currect_score = currect_score - (TextUtils.isEmpty(currentStu.getDetailBeans().get(position_in_original_list).getStuScore()) ? 0d : Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getStuScore()));
                                                    currect_score = currect_score + Double.parseDouble(et_score.getText().toString());
                                                    tv_currect_score.setText(currect_score + "分");
                                                    currentStu.getDetailBeans().get(position_in_original_list).setStuScore(et_score.getText().toString());
                                                    currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);
                                                    dialog.dismiss();
                                                    // Rebinding the list redraws et_pg with the new
                                                    // score.
                                                    questionAdapter.notifyDataSetChanged();
                                                } else {
                                                    if (et_score.getText().toString().endsWith(".")) {
                                                        et_score.setError("请输入数字");
                                                    } else
                                                        et_score.setError("请以0.5为基准");
                                                }
                                            } else {
                                                et_score.setError("不能超过本题分数");
                                            }
                                        } else {
                                            et_score.setError("请输入数字");
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            btn_cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            et_score.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // 小数点后只保留一位
                                    String temp = s.toString();
                                    // posDot <= 0 skips text with no dot or a leading dot. When
                                    // two digits follow the dot, the one right after it is
                                    // deleted: typing 5 after "3.2" gives "3.25", which becomes
                                    // "3.5", so the newest digit replaces the old one.
                                    int posDot = temp.indexOf(".");
                                    if (posDot <= 0) return;
                                    if (temp.length() - posDot - 1 > 1) {
                                        s.delete(posDot + 1, posDot + 2);
                                    }
                                }
                            });
                        }
                    });

                    // Selection lives on the view and is reset on every bind, so
                    // notifyDataSetChanged closes any open panel.
                    tv_pg.setSelected(false);
                    tv_pg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any tap on tv_pg for an already corrected student re-enables the
                            // commit button.
                            if (currentStu.isCorrection()) {
                                setCommitButtonFinished();
                            }
                            // tv_pg toggles. Selecting it opens the divider plus the score grid
                            // panel for isKaoShi students or the right/wrong/half panel otherwise,
                            // on a solid grey capsule. Deselecting closes them and restores the
                            // pale capsule. The prompt text is reset only when the item is not
                            // corrected, so a chosen icon or score stays.
                            if (tv_pg.isSelected()) {
                                tv_pg.setSelected(false);
                                view.setVisibility(View.GONE);
                                rl_zg_unscore.setVisibility(View.GONE);
                                rl_zg_score.setVisibility(View.GONE);
                                if (!currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                                    if (currentStu.isKaoShi()) {
                                        tv_pg.setText("点此打分");
                                    } else {
                                        tv_pg.setText("点此批改");
                                    }
                                    tv_pg.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                    tv_pg.setBackground(createRoundGrayBg());
                                } else {
                                    if (currentStu.isKaoShi()) {
                                        tv_pg.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                        tv_pg.setBackground(createRoundGrayBg());
                                    }
                                }
                            } else {
                                tv_pg.setSelected(true);
                                view.setVisibility(View.VISIBLE);
                                if (currentStu.isKaoShi()) {
                                    rl_zg_score.setVisibility(View.VISIBLE);
                                } else {
                                    rl_zg_unscore.setVisibility(View.VISIBLE);
                                }
                                if (!currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                                    if (currentStu.isKaoShi()) {
                                        tv_pg.setText("点此打分");
                                    } else {
                                        tv_pg.setText("点此批改");
                                    }
                                    tv_pg.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                    tv_pg.setBackground(createSolidGrayBg());
                                } else {
                                    if (currentStu.isKaoShi()) {
                                        tv_pg.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                        tv_pg.setBackground(createSolidGrayBg());
                                    }
                                }
                            }
                        }
                    });

                    // Adjusts currect_num from the item's previous mark: wrong to right adds 1,
                    // half to right adds 0.5, unmarked adds 1, and right again changes nothing. It
                    // then stores right 1 and closes the panel. The panel opens only through
                    // tv_pg, whose tap has already re-enabled commit for a corrected student.
                    btn_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                                if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 0)
                                    currect_num = currect_num + 1;
                                else if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 3)
                                    currect_num = currect_num + 0.5;
                            } else
                                currect_num = currect_num + 1;
                            tv_currect_score.setText(currect_num + "题");
                            tv_pg.setSelected(false);
                            currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);
                            currentStu.getDetailBeans().get(position_in_original_list).setRight(1);
                            view.setVisibility(View.GONE);
                            rl_zg_unscore.setVisibility(View.GONE);
                            tv_pg.setText("");
                            tv_pg.setBackgroundResource(R.mipmap.comm_option_right);

                        }
                    });

                    // Takes back any earlier credit: right to wrong subtracts 1 and half subtracts
                    // 0.5, while unmarked or already wrong leaves the count. A count of 4.5 with
                    // this item at half becomes 4.0.
                    btn_wrong.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                                if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 1)
                                    currect_num = currect_num - 1;
                                else if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 3)
                                    currect_num = currect_num - 0.5;
                            }
                            tv_currect_score.setText(currect_num + "题");
                            tv_pg.setSelected(false);
                            currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);
                            currentStu.getDetailBeans().get(position_in_original_list).setRight(0);
                            view.setVisibility(View.GONE);
                            rl_zg_unscore.setVisibility(View.GONE);
                            tv_pg.setText("");
                            tv_pg.setBackgroundResource(R.mipmap.comm_option_wrong);
                        }
                    });

                    // Moves the item to half credit: from right subtract 0.5, from wrong or
                    // unmarked add 0.5, and from half change nothing. A count of 3.0 with the item
                    // at right becomes 2.5.
                    btn_half.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                                if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 1)
                                    currect_num = currect_num - 0.5;
                                else if (currentStu.getDetailBeans().get(position_in_original_list).getRight() == 0)
                                    currect_num = currect_num + 0.5;
                            } else
                                currect_num = currect_num + 0.5;
                            tv_currect_score.setText(currect_num + "题");
                            tv_pg.setSelected(false);
                            currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);
                            currentStu.getDetailBeans().get(position_in_original_list).setRight(3);
                            view.setVisibility(View.GONE);
                            rl_zg_unscore.setVisibility(View.GONE);
                            tv_pg.setText("");
                            tv_pg.setBackgroundResource(R.mipmap.comm_option_half);
                        }
                    });

                    // The score grid is built per row: buttons 0 up to the item's whole score,
                    // followed by one +0.5 button.
                    BaseAdapter recycler_score_adapter = new BaseAdapter() {

                        @Override
                        public int getItemType(int position) {
                            return R.layout.teach_item_score;
                        }

                        @Override
                        public boolean isItemClickEnabled() {
                            return true;
                        }

                        @Override
                        public void convert(BaseViewHolder holder, final int position) {

                            final Button btn_score = (Button) holder.getView(R.id.btn_score);

                            // Every button but the last sets a whole score equal to its position;
                            // the one matching score_index is shown in blue.
                            if (position < getItemCount() - 1) {

                                btn_score.setText("" + position);
                                if (currentStu.getDetailBeans().get(position_in_original_list).getScore_index() != position) {
                                    btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                    btn_score.setBackground(createOvalGrayBg());
                                } else {
                                    btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._ffffff));
                                    btn_score.setBackground(createOvalBlueBg());
                                }

                                btn_score.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // currect_score drops the old stuScore and adds the new
                                        // whole score: 12.0 with old 3.5 and new 5 becomes 13.5.
                                        // The +0.5 flag is cleared below, so choosing a whole
                                        // score drops any half point.
                                        if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection()) {
                                            currect_score = currect_score - Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getStuScore());
                                        }
                                        currect_score = currect_score + position;
                                        tv_currect_score.setText(currect_score + "分");
                                        // Commit is re-enabled only when a different score is
                                        // picked for an already corrected student.
                                        if (currentStu.getDetailBeans().get(position_in_original_list).getScore_index() != position) {
                                            if (currentStu.isCorrection()) {
                                                setCommitButtonFinished();
                                            }
                                        }
                                        currentStu.getDetailBeans().get(position_in_original_list).setScore_index(position);
                                        currentStu.getDetailBeans().get(position_in_original_list).setStuScore(Double.parseDouble("" + position) + "");
                                        currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);
                                        currentStu.getDetailBeans().get(position_in_original_list).setHalf_score_index(false);
                                        tv_pg.setText(Double.parseDouble(position + "") + "分");
                                        // Notifying the grid itself redraws which score is blue
                                        // and shows the +0.5 button as off.
                                        notifyDataSetChanged();
                                    }
                                });
                            } else if (position == getItemCount() - 1) {
                                // The last button toggles half a point on top of the chosen score.
                                // It is greyed and disabled once the stored score already reaches
                                // itemScore, for example 6.0 of 6.
                                btn_score.setText("+0.5");
                                btn_score.setClickable(true);
                                btn_score.setEnabled(true);
                                String stuScore;
                                Double currentStuScore = 0d;
                                stuScore = currentStu.getDetailBeans().get(position_in_original_list).getStuScore();
                                currentStuScore = TextUtils.isEmpty(stuScore) ? 0d : Double.parseDouble(stuScore);
                                if (currentStu.getDetailBeans().get(position_in_original_list).getHalf_score_index()) {
                                    btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._ffffff));
                                    btn_score.setBackground(createOvalBlueBg());
                                } else {
                                    btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                    btn_score.setBackground(createOvalGrayBg());
                                }

                                if (currentStu.getDetailBeans().get(position_in_original_list).isItemCorrection() && currentStuScore >= Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getItemScore())) {
                                    btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                    btn_score.setBackground(createOvalGrayBg());
                                    btn_score.setClickable(false);
                                    btn_score.setEnabled(false);
                                }
                                btn_score.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (currentStu.isCorrection()) {
                                            setCommitButtonFinished();
                                        }
                                        // Turning it off takes 0.5 from stuScore; if no whole
                                        // score was picked (score_index -1) the item returns to
                                        // uncorrected, so 0.5 becomes 0.0 and unmarked. Turning it
                                        // on adds 0.5 to stuScore (0 when empty) and marks the
                                        // item corrected. currect_score moves by the same 0.5
                                        // either way.
                                        if (currentStu.getDetailBeans().get(position_in_original_list).getHalf_score_index()) {
                                            currentStu.getDetailBeans().get(position_in_original_list).setHalf_score_index(false);
                                            btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._888888));
                                            btn_score.setBackground(createOvalGrayBg());

                                            Double sub;
                                            Double pre;
                                            pre = Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getStuScore());
                                            sub = Double.valueOf(pre) - 0.5;
                                            tv_pg.setText(sub + "分");
                                            currentStu.getDetailBeans().get(position_in_original_list).setStuScore(sub + "");
                                            if (currentStu.getDetailBeans().get(position_in_original_list).getScore_index() == -1)
                                                currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(false);
                                            else
                                                currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);
                                            currect_score = currect_score - 0.5;
                                            tv_currect_score.setText(currect_score + "分");

                                        } else {
                                            currentStu.getDetailBeans().get(position_in_original_list).setHalf_score_index(true);
                                            btn_score.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._ffffff));
                                            btn_score.setBackground(createOvalBlueBg());

                                            Double add;
                                            Double pre;
                                            pre = TextUtils.isEmpty(currentStu.getDetailBeans().get(position_in_original_list).getStuScore()) ? 0d : Double.parseDouble(currentStu.getDetailBeans().get(position_in_original_list).getStuScore());
                                            add = 0.5 + Double.valueOf(pre);
                                            tv_pg.setText(add + "分");
                                            currentStu.getDetailBeans().get(position_in_original_list).setStuScore(add + "");
                                            currentStu.getDetailBeans().get(position_in_original_list).setItemCorrection(true);

                                            currect_score = currect_score + 0.5;
                                            tv_currect_score.setText(currect_score + "分");
                                        }

                                    }
                                });
                            }
                        }

                        // Grid size comes from the row's item score, and only for isKaoShi
                        // students. Up to 10 points gives score + 2 buttons (0 to score, plus
                        // +0.5), so 6 gives 8; above 10 it caps at 12, meaning 0 to 10 plus +0.5.
                        // Any other case gives 0. A fractional score truncates, so 4.5 gives 6.
                        // position here is the outer row's index.
                        @Override
                        public int getItemCount() {
                            double itemCount = 0;
                            if (currentStu.isKaoShi()) {
                                if (!TextUtils.isEmpty(filterDetails.get(position).getItemScore())) {
                                    double item_total = Double.parseDouble(filterDetails.get(position).getItemScore());
                                    if (item_total > 10)
                                        itemCount = 12;
                                    else
                                        itemCount = Double.parseDouble(filterDetails.get(position).getItemScore()) + 2;
                                }
                            }
                            return (int) itemCount;
                        }
                    };

                    // Six columns, so the largest 12-button grid fills two lines.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(TeachingCorrectionsActivity.this, 6);
                    recycler_score.setLayoutManager(gridLayoutManager);
                    recycler_score.setAdapter(recycler_score_adapter);

                    try {
                        // Decorations stack on every add and the row view is recycled, so spacing
                        // is added only when the grid has none; the catch covers a lookup that
                        // throws instead of returning null.
                        if (recycler_score.getItemDecorationAt(0) == null) {
                            recycler_score.addItemDecoration(new GridSpacingItemDecoration(6, 10, false));
                        }
                    } catch (Exception e) {
                        recycler_score.addItemDecoration(new GridSpacingItemDecoration(6, 10, false));
                    }

                }

                @Override
                public int getItemCount() {
                    // Rows follow filterDetails rather than questionDetails, which is why chip
                    // cases 1 and 2 change what is shown.
                    return filterDetails.size();
                }
            };

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(linearLayoutManager);
            recyclerview.setAdapter(questionAdapter);
            // SpaceItemDecoration adds 10 px above every row except the first.
            recyclerview.addItemDecoration(new SpaceItemDecoration(10));
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the drawer's three-column student grid once and afterwards only notifies it. Each
     * bind reads the students field, so replacing that field and notifying is enough to redraw.
     * The style depends on whether the entry is currentStu, matched by kid, and whether it is
     * corrected.
     */
    private void setupStudentList() {
        if (stuAdapter == null) {
            stuAdapter = new BaseAdapter() {
                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_stu;
                }

                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    final TextView tv_stu_name = (TextView) holder.getView(R.id.tv_stu_name);
                    tv_stu_name.setText(students.get(position).getName());
                    if (students.get(position).getKid().equals(currentStu.getKid())) {
                        if (students.get(position).isCorrection()) {
                            tv_stu_name.setBackground(createSelectedBtnBg());
                            tv_stu_name.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._62B4FB));
                        } else {
                            tv_stu_name.setBackground(createOutlineBlueSmallBg());
                            tv_stu_name.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._62B4FB));
                        }
                    } else {
                        if (students.get(position).isCorrection()) {
                            tv_stu_name.setBackground(createSoftBlueBg());
                            tv_stu_name.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._62B4FB));
                        } else {
                            tv_stu_name.setBackground(createOutlineGraySmallBg());
                            tv_stu_name.setTextColor(ContextCompat.getColor(TeachingCorrectionsActivity.this, R.color._333333));
                        }
                    }
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Tapping any student, the current one included, goes through switchStudent,
                    // which also saves the current student.
                    switchStudent(position);
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            recycler_stu.setLayoutManager(gridLayoutManager);
            recycler_stu.setAdapter(stuAdapter);
            recycler_stu.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        } else {
            stuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back does not call super; saveAndExit finishes the activity from its callbacks once saving
     * ends.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * Saves currentStu into the stored list and loads the student at pos in the freshly filtered
     * list. The target is taken before currentStu is put back; then both the filtered and the full
     * list get currentStu by kid, and the full list is written to SharePrefUtil. Totals and
     * questionDetails are rebuilt for the new student. pos must be a valid index in the filtered
     * list, or get(pos) throws and only the error path runs.
     */
    private void switchStudent(final int pos) {
        showLoading();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // Totals are reset here, before the loop below adds into them, rather than in
                    // the callback.
                    currect_score = 0;
                    currect_num = 0;
                    total = 0;
                    List<CorrectionModel> allStudents = new ArrayList<>((List<CorrectionModel>) SharePrefUtil.getObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()));
                    List<CorrectionModel> shown = new ArrayList<>(allStudents);
                    for (int i = shown.size() - 1; i >= 0; i--) {
                        if (isFromMistakesActivity) {
                            if (!shown.get(i).isCommit())
                                shown.remove(i);
                        } else {
                            if (!shown.get(i).isCommit() && !shown.get(i).isCorrection()) {
                                shown.remove(i);
                            }
                        }
                    }
                    students = shown;
                    CorrectionModel objectCopy = students.get(pos);
                    stu_index = pos;
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).getKid().equals(currentStu.getKid())) {
                            students.set(i, currentStu);
                            break;
                        }
                    }
                    for (int i = 0; i < allStudents.size(); i++) {
                        if (allStudents.get(i).getKid().equals(currentStu.getKid())) {
                            allStudents.set(i, currentStu);
                            break;
                        }
                    }
                    SharePrefUtil.putObject(TeachingCorrectionsActivity.this, SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey(), allStudents);
                    currentStu = objectCopy;

                    if (questionDetails != null)
                        questionDetails.clear();
                    // In mistakes mode questionDetails is cleared and refilled in place; otherwise
                    // it is replaced with a copy of all beans.
                    if (isFromMistakesActivity) {
                        for (CorrectionModel.DetailBean detailBean : currentStu.getDetailBeans()) {
                            for (QuestionDbModel q : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestions()) {
                                if (q.getUuid().equals(detailBean.getUuid())) {
                                    questionDetails.add(detailBean);
                                    break;
                                }
                            }
                        }
                    } else
                        questionDetails = new ArrayList<>(currentStu.getDetailBeans());

                    // The same totalling as in loadCorrectionData, now for the new student: two
                    // corrected items marked right, scored 2 and 3, give currect_num 2.0 and
                    // currect_score 5.0.
                    for (CorrectionModel.DetailBean bean : questionDetails) {
                        if (bean.isItemCorrection()) {
                            if (!TextUtils.isEmpty(bean.getStuScore()))
                                currect_score = currect_score + Double.parseDouble(bean.getStuScore());
                            if (bean.getRight() == 1)
                                currect_num = currect_num + 1;
                        }
                        if (!TextUtils.isEmpty(bean.getItemScore()))
                            total = total + Double.parseDouble(bean.getItemScore());
                    }
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object o) {
                // Both page trackers go back to 0 to match the rebuilt pager, and
                // filterQuestion(0) resets the chips and the question list to all items.
                image_index = 0;
                pageIndex = 0;
                updateCommitButton();
                tv_name.setText(currentStu.getName());
                filterQuestion(0);
                if (currentStu.isKaoShi()) {
                    tv_total.setText("共" + total + "分，目前");
                    tv_currect_score.setText(currect_score + "分");
                } else {
                    tv_total.setText("共" + questionDetails.size() + "题，目前正确");
                    tv_currect_score.setText(currect_num + "题");
                }
                showImages();
                stuAdapter.notifyDataSetChanged();
                hideLoading();
                // The drawer is closed on both paths, since the switch may have been started from
                // it.
                drawer_layout.closeDrawer(rl_drawer_right);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                drawer_layout.closeDrawer(rl_drawer_right);
            }
        });
    }

    /**
     * Writes str to path/fileName, replacing any earlier file of that name. mkdir creates only the
     * last folder, so the parents of path must already exist. An existing file is deleted and then
     * recreated by the stream. The bytes use the platform default charset, which is UTF-8 on
     * Android.
     */
    private void saveJsonFile(String str, String path, String fileName) throws IOException {
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdir();
        }
        File file = new File(path, fileName);
        if (!file.exists())
            file.createNewFile();
        else
            file.delete();
        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(str.getBytes());
        outStream.flush();
        outStream.close();
    }

    /**
     * Computes a right rate for one question from its answer rows under the current prikey. Rows
     * with right 2 are skipped, right 1 counts as right, and any other value as wrong. With at
     * least one right answer the rate comes from Utils.formatRatio(right, right + wrong); all
     * wrong gives "0"; no counted rows gives an empty rate, and nothing is saved. For example, 3
     * right, 1 wrong and 2 rows at right 2 call formatRatio(3, 4).
     */
    private synchronized void updateObjectiveRate(QuestionTypeModel questionTypeModel) {
        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).build().list();
        Logger.log("考试answerDbModels:" + answerDbModels.size());
        int right_kaoshi = 0, wrong_kaoshi = 0;
        // The two counters live in an array; right_kaoshi and wrong_kaoshi only supply its
        // starting zeros.
        int[] kg = {right_kaoshi, wrong_kaoshi};

        if (answerDbModels == null || answerDbModels.size() == 0) {
        } else {
            for (int i = 0; i < answerDbModels.size(); i++) {
                if (answerDbModels.get(i).getRight() == 2)
                    continue;
                if (answerDbModels.get(i).getRight() == 1) {
                    kg[0]++;
                } else
                    kg[1]++;
            }
        }
        String rate = "";
        if (kg[0] != 0)
            rate = Utils.formatRatio(kg[0], kg[0] + kg[1]);
        else if (kg[0] == 0 && kg[1] != 0)
            rate = "0";
        Logger.log("rate:" + rate);
        if (!TextUtils.isEmpty(rate))
            saveQuestionRightRate(questionTypeModel.getUuid(), rate);
    }


    /**
     * Gives every question row except position 0 a top offset of space pixels, so gaps appear
     * between rows but not above the first.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 除第一项外，其余项顶部留出间距
            if (parent.getChildPosition(view) != 0) {
                outRect.top = space;
            }
        }
    }

    /**
     * Computes an average-score rate for one question. Only rows that have a score and a right
     * value other than 2 add to the sum and the count. If every row has right 2, nothing is saved;
     * a zero sum or count saves "0"; otherwise the mean and the question's full score go to
     * Utils.formatPercent. Scores 4 and 6 plus one row at right 2 give mean 5.0. An empty full
     * score saves "0", and a parse failure saves nothing.
     */
    private synchronized void updateScoreRate(QuestionTypeModel questionTypeModel) {

        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).where(AnswerDbModelDao.Properties.Uuid.eq(questionTypeModel.getUuid())).build().list();
        Logger.log("测验answerDbModels:" + answerDbModels.size());
        String rate = "";
        if (answerDbModels == null || answerDbModels.size() == 0) {
        } else {
            double score = 0;
            int count = 0;
            int noAnswerCount = 0;
            for (int i = 0; i < answerDbModels.size(); i++) {
                if (!TextUtils.isEmpty(answerDbModels.get(i).getScore()) && answerDbModels.get(i).getRight() != 2) {
                    score = score + Double.parseDouble(answerDbModels.get(i).getScore());
                    count++;
                }
                if (answerDbModels.get(i).getRight() == 2) {
                    noAnswerCount++;
                }
            }
            if (noAnswerCount == answerDbModels.size())
                rate = "";
            else {
                if (score == 0 || count == 0) {
                    rate = "0";
                } else {
                    // This local total is the mean score, separate from the total field.
                    double total = score / (double) count;
                    try {
                        if (!TextUtils.isEmpty(questionTypeModel.getScore()))
                            rate = Utils.formatPercent(total, Double.parseDouble(questionTypeModel.getScore()));
                        else
                            rate = "0";
                    } catch (Exception e) {
                        e.printStackTrace();
                        rate="";
                    }
                }
            }
        }
        Logger.log("rate:" + rate);
        if (!TextUtils.isEmpty(rate))
            saveQuestionRightRate(questionTypeModel.getUuid(), rate);
    }

    /**
     * Stores the rate on the question row for this prikey and uuid after removing any percent
     * sign, so "75%" is saved as "75"; if no row matches, nothing is saved.
     */
    private void saveQuestionRightRate(String uuid, String rate) {
        rate = rate.replace("%", "");
        QuestionDbModel questionDbModel = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey())).where(QuestionDbModelDao.Properties.Uuid.eq(uuid)).unique();
        Logger.log("考试QuestionDbModel:" + rate);
        if (questionDbModel != null) {
            questionDbModel.setRight_rate(rate);
            DbUtil.getQuestionDbService().saveOrUpdate(questionDbModel);
        }
    }


    /**
     * Tells whether rates should be score-based. Module 14 defers to its resource row, where
     * exam_type 1 or reserve_5 "1" means scored. Any other module is scored only for ids 11, 6, 8,
     * 13 and 18, so the -1 default is not scored.
     */
    private boolean isScoredModule() {
        boolean flag = false;
        if (module_id == 14) {
            ResourceModel resourceModel = DbUtil.getResourceService().queryBuilder().where(ResourceModelDao.Properties.PriKey.eq(res_pri)).unique();
            if (resourceModel.getExam_type() != null && resourceModel.getExam_type() == 1)
                return true;
            else if (TextUtils.isEmpty(resourceModel.getReserve_5()))
                flag = false;
            else {
                if (resourceModel.getReserve_5().equals("1"))
                    flag = true;
                else
                    flag = false;
            }
        } else {
            if (module_id == 11 || module_id == 6 || module_id == 8 || module_id == 13 || module_id == 18) {
                flag = true;
            } else
                flag = false;
        }
        return flag;
    }

    /**
     * True when the text parses as an int, or as a double that contains a dot: "3" and "3.5" pass,
     * while "1e3" fails both checks.
     */
    public static boolean isNumeric(String str) {
        if (!isInteger(str) && !isDecimal(str)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Relies on Integer.parseInt, so a sign is allowed but decimals, spaces and values beyond int
     * range fail; "3000000000" returns false.
     */
    public static boolean isInteger(String str) {
        boolean flag = false;
        try {
            Integer.parseInt(str);
            flag = true;
        } catch (NumberFormatException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Double.parseDouble alone would accept forms such as "1e3" or "Infinity"; requiring a dot
     * rejects those, while "3." still counts as a decimal.
     */
    public static boolean isDecimal(String str) {
        boolean flag = false;
        try {
            Double.parseDouble(str);
            if (str.contains(".")) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (NumberFormatException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Shows one fixed image resource on each of the given canvas views; showImages uses it when
     * the student has no images.
     */
    class PlaceholderPagerAdapter extends PagerAdapter {

        ArrayList<PinchZoomCanvasView> views;
        int resId;

        public PlaceholderPagerAdapter(ArrayList<PinchZoomCanvasView> views,int resId) {
            this.views = views;
            this.resId=resId;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PinchZoomCanvasView imageView = views.get(position);
            // Removing the view first avoids adding one that is still attached to this container
            // from an earlier call.
            container.removeView(imageView);
            container.addView(imageView);
            imageView.setImageResource(resId);
            return imageView;
        }
    }

    /**
     * Shows one image file per canvas, position i drawing imgs[i]; views and imgs must be the same
     * length, as showImages builds them.
     */
    class ViewPagerAdapter extends PagerAdapter {

        ArrayList<PinchZoomCanvasView> views;
        ArrayList<String> imgs;

        public ViewPagerAdapter(ArrayList<PinchZoomCanvasView> views, ArrayList<String> imgs) {
            this.views = views;
            this.imgs = imgs;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PinchZoomCanvasView imageView = views.get(position);
            container.removeView(imageView);
            container.addView(imageView);
            // Decodes in two passes: the first reads only the dimensions, and the second decodes
            // with a sample size chosen from them.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inJustDecodeBounds = true;
            // 只读取图片尺寸，不加载到内存
            BitmapFactory.decodeFile(imgs.get(position), options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            options.inSampleSize = 1;

            // The sample size compares the image's longer side with the matching screen side using
            // integer division. A 4000 by 3000 image on a 1920-wide screen uses 4000 / 1920 = 2,
            // and any side shorter than twice the screen's decodes at full size.
            if (outWidth > outHeight) {
                if (outWidth > screenWidth)
                    options.inSampleSize = outWidth / screenWidth;
            } else {
                if (outHeight > screenHeight)
                    options.inSampleSize = outHeight / screenHeight;
            }

            options.inJustDecodeBounds = false; //接下来装入图片
            try {
                // An image still too large for memory leaves the canvas blank and shows a toast
                // instead of ending the app.
                imageView.setImageBitmap(BitmapFactory.decodeFile(imgs.get(position), options));
            } catch (java.lang.OutOfMemoryError e) {
                showToast("图片过大");
            }
            return imageView;
        }
    }
}
