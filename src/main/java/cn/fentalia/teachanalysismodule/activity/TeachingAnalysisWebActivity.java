/*
 * Hosts a three-page report (abstract, question statistics, student statistics) whose fragments
 * are built once from intent extras and served by position to a ViewPager adapter. The analysis
 * button captures each page's content as PNG files and passes the list of paths to
 * TeachingReportTouPingActivity, while the other buttons open question and answer screens after
 * checking the question types cached in AnalysisIntentDataUtil. Capturing needs every fragment's
 * view to exist, which the offscreen page limit keeps true. onDestroy deletes report images and
 * clears the static student lists and the shared analysis cache.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebAbstractFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebStuAnalysisFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingWebTotalQuestionFragment;
import cn.fentalia.teachanalysismodule.utils.AnalysisIntentDataUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IconTextView;

public class TeachingAnalysisWebActivity extends BaseActivity implements View.OnClickListener{

    private Button tpAnalysisButton;
    private Button enterQuestionButton;
    private Button commitAnswerButton;
    private IconTextView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parallel lists: index i of each belongs to the same page, and the adapter reads both by
     * position.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();

    private int typeId;
    private int contentId;
    private String examTitle;
    private int moduleId;
    private K12ViewPagerAdapter pagerAdapter;
    /**
     * Null until the first capture; once it holds at least one path, later clicks on the analysis
     * button reuse it instead of capturing again.
     */
    private List<String> capturePaths;
    private List<QuestionTypeModel> questionTypes;

    @Override
    public int getLayoutId() {
        return R.layout.teach_questions_total;
    }

    @Override
    public void initViews() {
        tpAnalysisButton = (Button) findView(R.id.button_touping_analysis);
        enterQuestionButton = (Button) findView(R.id.button_enter_one_question);
        commitAnswerButton = (Button) findView(R.id.button_commit_kg_answer);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        tabLayout = (TabLayout) findView(R.id.tablayout);
        viewPager = (ViewPager) findView(R.id.viewPager);

        backButton.setOnClickListener(this);
        tpAnalysisButton.setOnClickListener(this);
        enterQuestionButton.setOnClickListener(this);
        commitAnswerButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Missing ids default to 0 and a missing title to null; all of them are passed on to the
        // fragments.
        typeId = getIntent().getIntExtra("type_id", 0);
        contentId = getIntent().getIntExtra("content_id", 0);
        moduleId = getIntent().getIntExtra("module_id", 0);
        examTitle = getIntent().getStringExtra("title");
        // Titles must be filled before addTabsAndFragments iterates them, and fragments must exist
        // before the adapter reports the page count.
        initTabTitles();
        addTabsAndFragments();
        initViewPager();
    }

    private void initViewPager() {
        // The adapter never builds fragments itself; createFragment returns the instance made in
        // addTabsAndFragments, which is also how captureAndOpenReport reaches each page's view.
        pagerAdapter = new K12ViewPagerAdapter(getSupportFragmentManager(), viewPager) {
            @Override
            public CharSequence getTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }

            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With the limit equal to the page count (3), no page is ever farther than the limit from
        // the current one, so every fragment keeps its view and getView() in captureAndOpenReport
        // does not return a destroyed page.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, so the tab sizing is applied again whenever the activity becomes
        // visible.
        adjustTabStripPadding();
    }

    /**
     * 通过反射修改tablayout的TabStrip的隔开间距，且使tabTitle完全填充宽度
     */
    private void adjustTabStripPadding() {
        // Posting defers the work until the tab views exist; the private fields are read by
        // reflection, and if a field is absent the exception is printed and tabs keep their
        // default layout.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Field mTabStrip = tabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStrip.setAccessible(true);
                    LinearLayout mTabStripLinearLayout = (LinearLayout) mTabStrip.get(tabLayout);
                    int dp10 = DisplayUtil.dpToPx(TeachingAnalysisWebActivity.this, 10.0F);
                    for(int i = 0; i < mTabStripLinearLayout.getChildCount(); i++)
                    {
                        View tabView = mTabStripLinearLayout.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextView = tabView.getClass().getDeclaredField("mTextView");
                        mTextView.setAccessible(true);
                        TextView mTextViews = (TextView) mTextView.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度，tab与文字同宽
                        int width = mTextViews.getWidth();
                        // A width of 0 means the text has not been laid out yet; measure(0, 0)
                        // passes UNSPECIFIED specs, so the measured width is the text's natural
                        // width.
                        if (width == 0) {
                            mTextViews.measure(0, 0);
                            width = mTextViews.getMeasuredWidth();
                        }

                        //设置tab左右间距为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Example: a title 80px wide on a screen where 10dp is 30px gives a tab
                        // 80px wide with 30px on each side, so tab widths follow their titles
                        // instead of sharing the strip evenly.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addTabsAndFragments() {
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Fragment order must match tabTitles and the index checks in captureAndOpenReport: 0
        // abstract, 1 question statistics, 2 student statistics.
        fragments.add(TeachingWebAbstractFragment.newInstance(examTitle, typeId, contentId));
        fragments.add(TeachingWebTotalQuestionFragment.newInstance(typeId, contentId));
        fragments.add(TeachingWebStuAnalysisFragment.newInstance(typeId, contentId));

    }

    private void initTabTitles() {
        tabTitles.clear();
        tabTitles.add("摘    要");
        tabTitles.add("题目统计");
        tabTitles.add("学生统计");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in order: a socket connection is required, an open presentation must be
        // stopped first, saved captures are reused, and only then is a new capture made.
        if (id == R.id.button_touping_analysis) {
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
            } else if (capturePaths != null && capturePaths.size() != 0) {
                openIntent(new Intent(this, TeachingReportTouPingActivity.class).putExtra("capture_path", (Serializable) capturePaths));
            } else {
                captureAndOpenReport();
            }
        } else if (id == R.id.button_enter_one_question) {
            // A null list is treated as still loading and an empty one as having no data; only a
            // non-empty list opens TeachingWebTiMuAnalysisActivity with the same ids and title.
            if (AnalysisIntentDataUtil.getInstance().getQuestionTypes() == null) {
                showToast("数据未加载完成，请等待加载完成");
            } else if (AnalysisIntentDataUtil.getInstance().getQuestionTypes().size() == 0) {
                showToast("分析数据为空");
            } else {
                openIntent(createIntent(TeachingWebTiMuAnalysisActivity.class)
                        .putExtra("type_id", typeId)
                        .putExtra("content_id", contentId)
                        .putExtra("module_id", moduleId)
                        .putExtra("EXAM_TITLE_KEY", examTitle));
            }
        } else if (id == R.id.button_commit_kg_answer) {
            if (AnalysisIntentDataUtil.getInstance().getQuestionTypes() == null) {
                showToast("数据未加载完成，请等待加载完成");
                return;
            }
            // Types 1 and 2 are the ones counted as objective questions; the scan stops at the
            // first match. Example: types [3, 1] open the commit screen, while [3, 4] or an empty
            // list show the toast.
            boolean isExistKGQuestion = false;
            for (QuestionTypeModel item : AnalysisIntentDataUtil.getInstance().getQuestionTypes()) {
                if (item.getType() == 1 || item.getType() == 2) {
                    isExistKGQuestion = true;
                    break;
                }
            }
            //存在客观题时才进入提交答案界面
            if (isExistKGQuestion) {
                openIntent(createIntent(TeachingWebCommiteAnswerActivity.class));
            } else {
                showToast("暂无客观题");
            }
        } else if (id == R.id.normal_topbar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //统一释放所有公用图片
        String wxImgPath = FileHelper.getInstance().getToupingDir(FileHelper.DirType.PACKAGE)
                .toString() + "/";
        if (!TextUtils.isEmpty(wxImgPath)) {
            FileHelper.getInstance().clearPath(wxImgPath);//删除报告书生成的图片缓存
        }

        // These static fields outlive the activity, so they are emptied and nulled to keep one
        // report's students from carrying into the next.
        if (TeachingWebAbstractFragment.notAttendStudents != null) {
            TeachingWebAbstractFragment.notAttendStudents.clear();
            TeachingWebAbstractFragment.notAttendStudents = null;
        }

        if (TeachingWebAbstractFragment.attendStudents != null) {
            TeachingWebAbstractFragment.attendStudents.clear();
            TeachingWebAbstractFragment.attendStudents = null;
        }

        //清除分析模块缓存
        AnalysisIntentDataUtil.getInstance().clearCache();
    }

    private void captureAndOpenReport() {
        // Both subscribeOn and observeOn use the main thread, so the capture runs on the UI thread
        // where the views live; the loading indicator is hidden in both onSuccess and onError.
        showLoading("请稍候");
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    // A fresh list per run; if an exception ends the loop early, onError fires and
                    // the list keeps only the paths added before the failure.
                    capturePaths = new ArrayList<>();
                    for (int i = 0; i < fragments.size(); i++) {
                        //摘要
                        if (i == 0) {
                            View rl_content = pagerAdapter.createFragment(i).getView().findViewById(R.id.rl_content);
                            capturePaths.add(saveViewAsImage(rl_content));
                        //题目统计
                        } else if (i == 1) {
                            questionTypes = AnalysisIntentDataUtil.getInstance().getQuestionTypes();
                            //大于10题是做多张图片合成处理
                            if (questionTypes.size() > 10) {
                                RecyclerView recyclerView = (RecyclerView) pagerAdapter.createFragment(i).getView().findViewById(R.id.recyclerview);
                                Bitmap bitmap_recycleview = Utils.captureRecyclerView(TeachingAnalysisWebActivity.this, recyclerView, true, true);
                                //列表截图为空时只保存标题截图
                                if (bitmap_recycleview == null) {
                                    View tv_title = pagerAdapter.createFragment(i).getView().findViewById(R.id.tv_title);
                                    capturePaths.add(saveViewAsImage(tv_title));
                                } else {
                                    View titleView = pagerAdapter.createFragment(i).getView().findViewById(R.id.tv_title);
                                    Bitmap bitmap1 = drawViewToBitmap(titleView);
                                    Bitmap bitmap2 = Utils.captureRecyclerView(TeachingAnalysisWebActivity.this, recyclerView, true, true);
                                    // matchWidth true scales the narrower image up to the wider
                                    // one's width before stacking.
                                    Bitmap sumbitmap3 = mergeBitmaps(bitmap1, bitmap2, true);
                                    String bitmapPath = Utils.saveBitmap(sumbitmap3, i);
                                    capturePaths.add(bitmapPath);
                                }
                            } else {
                                View rl_content = pagerAdapter.createFragment(i).getView().findViewById(R.id.rl_content);
                                capturePaths.add(saveViewAsImage(rl_content));
                            }
                        //学生统计
                        } else if (i == 2) {
                            // Same pattern as page 1: list under title when the list capture
                            // succeeds, title alone otherwise.
                            RecyclerView recyclerViewStu = (RecyclerView) pagerAdapter.createFragment(i).getView().findViewById(R.id.recyclerView);
                            Bitmap bitmapStu = Utils.captureRecyclerView(TeachingAnalysisWebActivity.this, recyclerViewStu, false, false);
                            if (bitmapStu == null) {
                                View ll_title = pagerAdapter.createFragment(i).getView().findViewById(R.id.ll_title);
                                capturePaths.add(saveViewAsImage(ll_title));
                            } else {
                                View ll_title = pagerAdapter.createFragment(i).getView().findViewById(R.id.ll_title);
                                Bitmap bitmap1 = drawViewToBitmap(ll_title);
                                Bitmap bitmap2 = Utils.captureRecyclerView(TeachingAnalysisWebActivity.this, recyclerViewStu, false, false);
                                Bitmap sumbitmap3 = mergeBitmaps(bitmap1, bitmap2, true);
                                String bitmapPath = Utils.saveBitmap(sumbitmap3, i);
                                capturePaths.add(bitmapPath);
                            }
                        }

                    }

                    // The emitted string only signals completion; openReport reads capturePaths,
                    // not this value.
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                openReport(s);
            }

            public void openReport(String s) {
                hideLoading();
                // capturePaths is an ArrayList, so it can travel as a Serializable extra under
                // "capture_path".
                openIntent(new Intent(TeachingAnalysisWebActivity.this, TeachingReportTouPingActivity.class).putExtra("capture_path", (Serializable) capturePaths));
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns an empty path when any step throws, so a failed capture adds "" to capturePaths
     * instead of stopping the loop.
     */
    private String saveViewAsImage(View v) {
        String filepath = "";
        try {
            String name = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            v.setDrawingCacheBackgroundColor(Color.WHITE);
            Bitmap bitmap = CommUtils.createBitmap(v);
            filepath = FileHelper.getInstance().getImageDir() + "/" + name;
            FileOutputStream fos = new FileOutputStream(filepath);
            // PNG is lossless, so the quality value 100 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Only the file is kept, so the bitmap is recycled right after writing.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }

    /**
     * 合成图片
     * @param matchWidth true取较大宽度，false取较小宽度
     */
    private Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, boolean matchWidth) {
        //判空
        if (bitmap1 == null || bitmap1.isRecycled() || bitmap2 == null || bitmap2.isRecycled())
            return null;
        //设置目标bitmap宽度
        int width = 0;
        if (matchWidth) { //取最大宽度
            width = bitmap1.getWidth() > bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth();
        } else { //取最小宽度
            width = bitmap1.getWidth() < bitmap2.getWidth() ? bitmap1.getWidth() : bitmap2.getWidth();
        }

        //设置两个bitmap等宽
        if (bitmap1.getWidth() != width) {
            // Width is taken from one of the two inputs, so at most one needs scaling, keeping its
            // aspect ratio. Example: bitmap1 400x100 and bitmap2 800x3000 with matchWidth true
            // give width 800; bitmap1 becomes 800x200 and the result is 800x3200.
            float ratio = 1.0f * bitmap1.getHeight() / bitmap1.getWidth();//高宽比例
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, width, (int) (ratio * width), false);
        } else if (bitmap2.getWidth() != width) {
            float ratio = 1.0f * bitmap2.getHeight() / bitmap2.getWidth();
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, width, (int) (ratio * width), false);
        }

        //目标bitmap高度
        int height = bitmap1.getHeight() + bitmap2.getHeight();
        //创建目标目标bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //画布
        Canvas canvas = new Canvas(bitmap);
        Rect rect1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        // bitmap1 fills the top band at its own size; bitmap2 is drawn into the band that starts
        // at bitmap1's height and spans the full width.
        Rect des = new Rect(0, bitmap1.getHeight(), width, height);
        //把两个bitmap合到一个上
        canvas.drawBitmap(bitmap1, rect1, rect1, null);
        canvas.drawBitmap(bitmap2, rect2, des, null);
        return bitmap;
    }

    /**
     * 获取View的bitmap
     * @param view 需要绘制成bitmap的View
     */
    private Bitmap drawViewToBitmap(View view) {
        // Turns on the view's high-quality drawing cache with a white background before
        // CommUtils.createBitmap builds the image; the cache stays enabled afterwards, and the
        // caller owns the returned bitmap.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        return CommUtils.createBitmap(view);
    }

}
