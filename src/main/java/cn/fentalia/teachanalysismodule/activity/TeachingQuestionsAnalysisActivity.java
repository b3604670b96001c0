/*
 * Drives a tabbed analysis screen for one exam identified by priKey, with two pages in the
 * isAudioLianXi mode and three otherwise. initData reads the launch extras and picks between a
 * class switcher (when a class-list JSON is supplied) and the zgAnswerButton, then builds
 * tabTitles, fragments and the pager adapter, which read the two lists by the same index. Clicks
 * lead to a projection capture, an answer commit, a class switch or other screens. The capture and
 * commit paths both filter the question types held by the SaveOrUpdateQuestionAndAnalysisUtil
 * singleton against question rows, and the capture renders page views into PNG files whose paths
 * go to the report screen.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.fragment.TeachingAudioLianXiAbstractFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingLianXiAbstractFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingQuestionStudentAnalysisFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingStuAudioAnswerFragment;
import cn.fentalia.teachanalysismodule.fragment.TeachingTotalQuestionsAnalysisFragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;

import de.greenrobot.dao.query.WhereCondition;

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
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.adapter.K12ViewPagerAdapter;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.JiangJieStudentAnswerModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reachable through ARouter by this path as well as by explicit intents; every value the pages
 * need arrives as intent extras read once in initData.
 */
@Route(path = "/teach/TeachingQuestionsAnalysisActivity")
public class TeachingQuestionsAnalysisActivity extends BaseActivity implements View.OnClickListener {


    private IconTextView backIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index-aligned with fragments: the adapter's getTitle(position) reads this list while
     * getPageCount uses fragments.size(), so both must hold the same count, two in audio mode and
     * three otherwise.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Read live by the pager adapter; showTab clears and refills it, so any held adapter position
     * refers to whatever fragment now sits at that index.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private Button projectionButton;
    private Button enterQuestionButton;
    private Button commitButton, zgAnswerButton;
    /**
     * Kept in a field so the dialog's own item-click handler can dismiss it.
     */
    private IndicatorDialog indicatorDialog;
    private IconTextView classSwitchView;
    /**
     * Only set when classListJson is non-empty, in which case it is never null after initData; in
     * the other mode it stays null and the switcher that opens the dialog is hidden.
     */
    private List<CloudStudentModel> classList;
    private String classListJson;
    /**
     * Rebuilt on each capture and sent to the report screen as a Serializable extra; an entry is
     * an empty string when captureView failed to write its file.
     */
    private List<String> capturePaths;

    /**
     * Replaced on every setupViewPager call; captureAndReport reaches the page fragments through
     * it, so it must belong to the current fragments list.
     */
    private K12ViewPagerAdapter pagerAdapter;
    /**
     * Also used as a SharedPreferences key that onDestroy removes.
     */
    private String priKey;
    private String examTitle;
    /**
     * Parsed from the "module_id" string extra; Integer.parseInt throws if that extra is missing
     * or not a decimal number, so every launcher must supply it.
     */
    private int moduleId;
    private boolean isKeTang;
    private boolean isPreview;
    private String filePath;
    private LinearLayout bottomLayout;
    private String resPri;
    private boolean defaultEnabled = true;
    /**
     * Starts from the "class_id" extra and is replaced when a class is picked in the switch
     * dialog; newly created fragments receive the current value.
     */
    private String classId;

    /**
     * When true, onDestroy keeps the preference entry stored under priKey.
     */
    private boolean isDatiGoto = false;
    /**
     * Chooses the two-page layout (abstract plus student audio answers) and hides the bottom
     * button bar.
     */
    private boolean isAudioLianXi = false;
    /**
     * Overwritten by commitAnswers and captureAndReport before the toDbModels helpers read it, so
     * those helpers depend on that assignment happening first.
     */
    private List<QuestionTypeModel> questionTypes;

    private boolean isCorrect=false;
    private JiangJieStudentAnswerModel studentAnswerModel = null;
    private List<QuestionTypeModel> initialQuestionTypes = null;
    private ArrayList<QuestionTypeModel> extraQuestionTypes = new ArrayList<>();
    private boolean hasLoaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.teach_questions_total;
    }

    @Override
    public void initViews() {
        // The base initViews runs first; the views are then looked up from the layout returned by
        // getLayoutId.
        super.initViews();
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        tabLayout = (TabLayout) findView(R.id.tablayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        projectionButton = (Button) findView(R.id.button_touping_analysis);
        enterQuestionButton = (Button) findView(R.id.button_enter_one_question);
        commitButton = (Button) findView(R.id.button_commit_kg_answer);
        bottomLayout = (LinearLayout) findView(R.id.bottom_layout);

        classSwitchView = (IconTextView) findView(R.id.normal_topbar_right);
        zgAnswerButton= (Button) findView(R.id.button_zg_answer);
    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy; without it the projection-closed and tab events
        // are never delivered.
        EventBus.getDefault().register(this);
        priKey = getIntent().getStringExtra("EXAM_PRI_KEY");
        // An absent or empty title becomes "", so fragments and later intents never get a null
        // title.
        examTitle = TextUtils.isEmpty(getIntent().getStringExtra("EXAM_TITLE_KEY")) ? "" : getIntent().getStringExtra("EXAM_TITLE_KEY");
        moduleId = Integer.parseInt(getIntent().getStringExtra("module_id"));
        isKeTang = getIntent().getBooleanExtra("isKeTang", false);
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        filePath = getIntent().getStringExtra("filePath");
        resPri = getIntent().getStringExtra("res_pri");

        classListJson = getIntent().getStringExtra("classList");
        isDatiGoto = getIntent().getBooleanExtra("isDatiGoto", false);
        isAudioLianXi = getIntent().getBooleanExtra("isAudioLianXi", false);
        classId = getIntent().getStringExtra("class_id");
        // A non-empty class list JSON switches the screen into cloud-class mode: the switcher
        // shows and the zgAnswerButton is hidden.
        if (!TextUtils.isEmpty(classListJson)) {
            try {
                classList = new ArrayList<>();
                classList = new Gson().fromJson(classListJson, new TypeToken<List<CloudStudentModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                classList = new ArrayList<>();
            }
            // Gson returns null for the JSON literal null, so this keeps classList non-null for
            // the isEmpty check and the dialog adapter.
            if (classList == null) {
                classList = new ArrayList<>();
            }

            classSwitchView.setVisibility(View.VISIBLE);
            classSwitchView.setTextSize(13);
            if (!classList.isEmpty()) {
                // The label shows school name, a space, then class name, the same format the
                // switch dialog uses for its rows.
                classSwitchView.setText(classList.get(0).getSchoolname() + " " + classList.get(0).getClassname());
            }
            classSwitchView.setTextColor(ContextCompat.getColor(this, R.color._333333));
            classSwitchView.setCompoundDrawablePadding(DisplayUtil.dpToPx(this, 10));
            Drawable dra_icon_left = getResources().getDrawable(R.mipmap.common_qiehuanbanji);
            // setCompoundDrawables draws with the bounds set on the drawable, so without these raw
            // pixel bounds (28 by 16) the icon would not appear.
            dra_icon_left.setBounds(0, 0, 28, 16);
            classSwitchView.setCompoundDrawables(dra_icon_left, null, null, null);
            classSwitchView.setOnClickListener(this);
            // Records the mode under "isCloudAnalysis"; the other branch writes false, so the flag
            // always reflects the latest opened screen.
            SharePrefUtil.putBoolean2(this, "isCloudAnalysis", true);

            zgAnswerButton.setVisibility(View.GONE);
        } else {
            //显示主观答案
            boolean isShowZGAnswer = false;
            // The zgAnswerButton is a candidate only when the shared list is non-empty, moduleId
            // is not 7, 8 or 9, and some type is neither 1 nor 2; for types [1, 2, 3] the loop
            // stops at the third entry with the flag set.
            if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes() != null && !SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().isEmpty()
                    && moduleId != 7 && moduleId != 8 && moduleId != 9) {
                for (QuestionTypeModel model : SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes()) {
                    if (!(model.getType() == 1 || model.getType() == 2)) {
                        isShowZGAnswer = true;
                        break;
                    }
                }
            }
            // Even with such a question it shows only when not in single login and the stored
            // "lastUsageType" is 1 or 4; the default 0 keeps it hidden.
            if (!BaseApplication.isSingleLogin) {
                if (isShowZGAnswer && (SharePrefUtil.getInt(this, "lastUsageType", 0) == 1 ||
                        SharePrefUtil.getInt(this, "lastUsageType", 0) == 4)) {
                    zgAnswerButton.setVisibility(View.VISIBLE);
                } else {
                    zgAnswerButton.setVisibility(View.GONE);
                }
            }else{
                zgAnswerButton.setVisibility(View.GONE);
            }
            classSwitchView.setVisibility(View.GONE);
            SharePrefUtil.putBoolean2(this, "isCloudAnalysis", false);
        }
        backIcon.setOnClickListener(this);

        projectionButton.setOnClickListener(this);
        enterQuestionButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        zgAnswerButton.setOnClickListener(this);
        // Order matters: titles first, then fragments, then the adapter that reads both lists.
        initTabTitles();
        initFragments();
        setupViewPager();


    }

    @Override
    protected void onDestroy() {
        // Clears the per-exam preference keyed by priKey unless the screen was opened with
        // isDatiGoto.
        if (!isDatiGoto) {
            SharePrefUtil.remove2(this, priKey);
        }

        // Unregistered before the base teardown so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle event) {
        // Runs on the main thread per the subscription mode, so it can touch views directly; this
        // re-enables the button that the capture success handler disabled.
        if (event.getCode() == EventBusCode.getInstance().reportProjectionClosed) {
            projectionButton.setClickable(true);
        } else if (event.getCode() == 341) {
            // Event code 341 rebuilds all pages and selects the page at index 2.
            showTab(2);
        }
    }

    /**
     * Discards the current fragments and creates new instances from the current fields, so a
     * changed classId reaches every page; the adapter is rebuilt and tab widths reapplied because
     * setupWithViewPager recreates the tab views.
     */
    private void showTab(int index) {
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        if (isAudioLianXi) {
            fragments.add(TeachingAudioLianXiAbstractFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri));
            fragments.add(TeachingStuAudioAnswerFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri));
        } else {
            fragments.add(TeachingLianXiAbstractFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri, classId));
            fragments.add(TeachingTotalQuestionsAnalysisFragment.newInstance(examTitle, moduleId, priKey, isPreview, filePath, resPri, classId));
            fragments.add(TeachingQuestionStudentAnalysisFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri, classId));
        }
        
        setupViewPager();
        adjustTabWidths();
        viewPager.setCurrentItem(index);
    }

    /**
     * The anonymous adapter only forwards to tabTitles and fragments, so it reflects whatever
     * those lists hold when the pager asks.
     */
    private void setupViewPager() {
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
            public Fragment createFragment(int i) {
                return fragments.get(i);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab texts from the adapter titles, replacing the tabs added
        // by hand in initFragments.
        tabLayout.setupWithViewPager(viewPager);
        // The limit equals the page count, so every page stays created and keeps its view;
        // captureAndReport calls getView() on each fragment and needs all of them to exist.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on each start so the tab sizing holds when the activity returns to the
        // foreground.
        adjustTabWidths();
    }

    /**
     * Sizes each tab to the width of its text with 10dp margins on both sides; posting to the
     * TabLayout runs it after the pending layout pass, when text widths are usually known.
     */
    private void adjustTabWidths() {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the support TabLayout's private strip and each tab's private text view
                    // by reflection; if either field name is absent the exception is only logged
                    // and the tabs keep their default sizing.
                    Field f = tabLayout.getClass().getDeclaredField("mTabStrip");
                    f.setAccessible(true);
                    LinearLayout tabStrip = (LinearLayout) f.get(tabLayout);
                    int dp10 = DisplayUtil.dpToPx(TeachingQuestionsAnalysisActivity.this, 10);

                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        // Padding is cleared so the tab width set below equals the text width
                        // exactly.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A text view not laid out yet reports width 0; measure(0, 0) passes an
                        // unspecified spec and yields its natural width instead.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // For a 120px label and 10dp equal to 30px on a 3x screen, each tab takes
                        // 120px plus 30px on each side.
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

    private void initFragments() {
        // These hand-added tabs are replaced when setupViewPager links the TabLayout to the pager.
        for (String s : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }
        int dp10;
        if (isAudioLianXi) {
            fragments.add(TeachingAudioLianXiAbstractFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri));
            fragments.add(TeachingStuAudioAnswerFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri));
            // In audio mode the pager is given match-parent layout params below the top bar with a
            // 10dp top margin, and the bottom button bar is hidden.
            RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(-1, -1);
            rl_Params.addRule(RelativeLayout.BELOW, R.id.rl_topview);
            dp10 = DisplayUtil.dpToPx(this, 10);
            rl_Params.setMargins(0, dp10, 0, 0);
            viewPager.setLayoutParams(rl_Params);
            bottomLayout.setVisibility(View.GONE);
        } else {
            fragments.add(TeachingLianXiAbstractFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri, classId));
            // Note the argument order for this fragment differs from the other two: the title
            // comes first, then moduleId and priKey.
            fragments.add(TeachingTotalQuestionsAnalysisFragment.newInstance(examTitle, moduleId, priKey, isPreview, filePath, resPri, classId));
            fragments.add(TeachingQuestionStudentAnalysisFragment.newInstance(priKey, examTitle, isPreview, moduleId, filePath, resPri, classId));

            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initTabTitles() {
        // Cleared first so a repeated call cannot duplicate titles; the counts per mode match the
        // fragments that initFragments creates.
        tabTitles.clear();
        if (isAudioLianXi) {
            tabTitles.add("摘    要");
            tabTitles.add("语音作业");
        } else {
            tabTitles.add("摘    要");
            tabTitles.add("题目统计");
            tabTitles.add("学生统计");
        }

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.normal_topbar_back) {
            onBackPressed();
            finish();

        } else if (i == R.id.button_touping_analysis) {
            // Projection needs a socket connection; without one a tip is shown and nothing is
            // captured.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
                return;
            }

            // If a presentation is already open, the user is offered to stop it and the capture is
            // skipped.
            if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
                return;
            }

            // The loading view is dismissed by either callback of captureAndReport.
            showLoading("请稍候");
            captureAndReport();

        } else if (i == R.id.button_enter_one_question) {
            if (isPreview) {
                // module_id is sent as a String, the same form initData here reads it in.
                launch(createIntent(TeachingTiMuAnalysisActivity.class)
                        .putExtra("EXAM_PRI_KEY", priKey)
                        .putExtra("module_id", "" + moduleId)
                        .putExtra("EXAM_TITLE_KEY", examTitle)
                        .putExtra("filePath", filePath)
                        .putExtra("res_pri", resPri)
                        .putExtra("isKeTang", isKeTang)
                        .putExtra("isPreview", isPreview)
                        .putExtra("class_id", classId));
            } else {
                launch(createIntent(TeachingTiMuAnalysisActivity.class)
                        .putExtra("EXAM_PRI_KEY", priKey)
                        .putExtra("module_id", "" + moduleId)
                        .putExtra("EXAM_TITLE_KEY", examTitle)
                        .putExtra("filePath", filePath)
                        .putExtra("res_pri", resPri)
                        .putExtra("isKeTang", isKeTang)
                        .putExtra("isPreview", isPreview)
                        .putExtra("class_id", classId));

            }
        } else if (i == R.id.button_commit_kg_answer) {
            commitAnswers();

        } else if (i == R.id.normal_topbar_right) {
            showClassSwitchDialog();

        }else if(i==R.id.button_zg_answer) {
            // Started with request code 1 so onActivityResult can recognise its result.
            startActivityForResult(createIntent(TeachingShowZgAnswerActivity.class)
                    .putExtra("module_id", "" + moduleId)
                    .putExtra("res_pri",resPri)
                    .putExtra("title", examTitle)
                    .putExtra("pri_key", priKey)
                    .putExtra("filePath", filePath)
                    .putExtra("isCorrect",isCorrect),1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 from request 1 rebuilds all pages and returns to the first tab;
        // any other result leaves the pages as they are.
        if (requestCode==1&&resultCode==1){
            showTab(0);
        }
    }

    private void showClassSwitchDialog() {

        // ARROW_RECTAGE is a static value, so it is set before each build and affects every dialog
        // of this type created afterwards.
        IndicatorDialog.ARROW_RECTAGE = 0.08f;
        // The popup takes the switcher's current width so it lines up under it; the corner radius
        // is width/40, for example 10px for a 400px switcher.
        final int width = classSwitchView.getWidth();
        indicatorDialog = new IndicatorBuilder(this).width(width).bgColor(Color.WHITE)
                .radius(width / 40).ArrowDirection(12).gravity(688).ArrowRectage(0.5f)
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)).adapter(new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, int position) {
                        // Each row uses the same "school class" label format as the switcher text.
                        holder.setText2(R.id.item_dialog_main_upload_title, classList.get(position).getSchoolname() + " " + classList.get(position).getClassname());
                    }

                    @Override
                    public int getItemType(int position) {
                        return R.layout.down_item_dialog_ketang_bottom;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View view, int pos) {
                        classSwitchView.setText(classList.get(pos).getSchoolname() + " " + classList.get(pos).getClassname());
                        // classId is updated before showTab(0) so the recreated fragments receive
                        // the newly chosen class.
                        classId = classList.get(pos).getClassid();
                        indicatorDialog.getDialog().dismiss();

                        showTab(0);
                    }

                    @Override
                    public int getItemCount() {
                        return classList.size();
                    }
                }).create();
        indicatorDialog.setCanceledOnTouchOutside(true);
        indicatorDialog.show(classSwitchView);
    }


    private void commitAnswers() {
        // Decides off the main thread whether the exam has objective questions (type 1 or 2) and
        // opens the commit screen only if it does.
        showWaitingDialog();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    // Copied into the field because the toDbModels helpers read questionTypes; a
                    // null shared list makes this copy throw, which reaches onError and the retry
                    // toast.
                    questionTypes = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes());
                    List<QuestionTypeModel> sortedTypes = new ArrayList<>();
                    List<QuestionDbModel> dbModels = new ArrayList<>();
                    List<QuestionTypeModel> temp = new ArrayList<>();
                    // In preview, rows are built in memory from the question types (with scores
                    // for module 8); otherwise they are queried from the database by the
                    // singleton's prikey.
                    if (isPreview) {
                        if (moduleId == 8) {
                            dbModels = toDbModelsWithScore();
                        } else {
                            dbModels = toDbModelsWithModule();
                        }
                    } else {
                        dbModels = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getPrikey()), new WhereCondition[0])
                                .build().list();
                    }
                    // For each row, collects the first question type whose number and uuid both
                    // match, keeping the row order.
                    for (int i = 0; i < dbModels.size(); i++) {
                        for (int j = 0; j < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); j++) {
                            if (dbModels.get(i).getNumber().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getsNumber()) &&
                                    dbModels.get(i).getUuid().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j).getUuid())) {
                                temp.add(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(j));
                                break;
                            }
                        }
                    }

                    // Reorders the matches into the shared list's order; with rows [Q3, Q1] and
                    // types [Q1, Q2, Q3], temp is [Q3, Q1] and sortedTypes becomes [Q1, Q3].
                    for (int m = 0; m < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); m++) {
                        for (int n = 0; n < temp.size(); n++) {
                            if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(m).getsNumber().equals(temp.get(n).getsNumber()) &&
                                    SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(m).getUuid().equals(temp.get(n).getUuid())) {
                                sortedTypes.add(temp.get(n));
                                break;
                            }
                        }
                    }

                    // Only the presence of a type 1 or 2 among the matched types decides the
                    // result.
                    boolean isExist = false;
                    for (QuestionTypeModel model : sortedTypes) {
                        if (model.getType() == 1 || model.getType() == 2) {
                            isExist = true;
                            break;
                        }
                    }
                    emitter.onSuccess(isExist);
                } catch (Exception e) {
                    emitter.onError(e);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        handleResult(value);
                    }

                    private void handleResult(Boolean value) {
                        dismissProgressDialog();
                        if (value) {
                            // module_id is passed as an int here, unlike the String form used for
                            // the other screens.
                            launch(createIntent(TeachingCommitAnswerActivity.class)
                                    .putExtra("module_id", moduleId)
                                    .putExtra("isPreview", isPreview));
                        } else {
                            showToast("暂无客观题");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        showToast("请重试");
                    }
                });
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void captureAndReport() {
        // Subscription and delivery both run on the main thread, so every view capture below runs
        // on the UI thread that owns the views.
        Single.create(new SingleOnSubscribe<String>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    capturePaths = new ArrayList<>();
                    List<QuestionDbModel> dbModels;
                    for (int i = 0; i < fragments.size(); i++) {
                        // Page 0 is captured as the rendered rl_content view.
                        if (i == 0) {
                            View contentView = pagerAdapter.createFragment(i).getView().findViewById(R.id.rl_content);
                            String path0 = captureView(contentView);
                            capturePaths.add(path0);

                        } else if (i == 1) {
                            // Same filtering as in commitAnswers, except rows and types are
                            // matched on number alone; a row matches the first type with an equal
                            // number.
                            questionTypes = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes());
                            if (isPreview) {
                                if (moduleId == 8) {
                                    dbModels = toDbModelsWithScore();
                                } else {
                                    dbModels = toDbModelsWithModule();
                                }
                            } else {
                                dbModels = DbUtil.getQuestionDbService(). queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0])
                                        .build().list();
                            }
                            // The field is reset here and then filled with the matches in the
                            // shared list's order.
                            questionTypes = new ArrayList<>();
                            List<QuestionTypeModel> temp = new ArrayList<>();

                            for (int j = 0; j < dbModels.size(); j++) {
                                for (int k = 0; k < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); k++) {
                                    if (dbModels.get(j).getNumber().equals(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(k).getsNumber())) {
                                        temp.add(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(k));
                                        break;
                                    }
                                }
                            }

                            for (int l = 0; l < SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().size(); l++) {
                                for (int m = 0; m < temp.size(); m++) {
                                    if (SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionTypes().get(l).getsNumber().equals(temp.get(m).getsNumber())) {
                                        questionTypes.add(temp.get(m));
                                        break;
                                    }
                                }
                            }

                            // With more than 10 question types the whole list is rendered
                            // off-screen in grid mode and merged under the title; with 10 or fewer
                            // only the visible rl_content is captured.
                            if (questionTypes.size() > 10) {
                                RecyclerView view = (RecyclerView) pagerAdapter.createFragment(i).getView().findViewById(R.id.recyclerview);
                                Bitmap bitmap1 = captureRecyclerView(view, true, true);
                                // captureRecyclerView returns null only when the list has no
                                // adapter; the capture then falls back to the title view alone.
                                if (bitmap1 == null) {
                                    View contentView = pagerAdapter.createFragment(i).getView().findViewById(R.id.tv_title);
                                    capturePaths.add(captureView(contentView));
                                } else {
                                    Bitmap bitmap2 = captureViewBitmap(pagerAdapter.createFragment(1).getView().findViewById(R.id.tv_title));
                                    // Renders the grid a second time for the merge; the first call
                                    // above only served as the adapter check.
                                    Bitmap bitmap = captureRecyclerView((RecyclerView) pagerAdapter.createFragment(i).getView().findViewById(R.id.recyclerview), true, true);
                                    Bitmap mergeBitmap = mergeBitmaps(bitmap2, bitmap, true);
                                    String tkTongjiPath = saveBitmap(mergeBitmap, i);
                                    capturePaths.add(tkTongjiPath);
                                }
                            } else {
                                View contentView = pagerAdapter.createFragment(i).getView().findViewById(R.id.rl_content);
                                String path1 = captureView(contentView);
                                capturePaths.add(path1);
                            }
                        } else if (i == 2) {

                            RecyclerView view1 = (RecyclerView) pagerAdapter.createFragment(i).getView().findViewById(R.id.recyclerView);
                            // Page 2 is rendered in list mode: items at the list's exact width,
                            // stacked at their measured heights.
                            Bitmap bitmap = captureRecyclerView(view1, false, false);
                            if (bitmap == null) {
                                View contentView = pagerAdapter.createFragment(i).getView().findViewById(R.id.ll_title);
                                capturePaths.add(captureView(contentView));
                            } else {
                                Bitmap bitmapH = captureViewBitmap(pagerAdapter.createFragment(i).getView().findViewById(R.id.ll_title));
                                Bitmap bitmapR = captureRecyclerView((RecyclerView) pagerAdapter.createFragment(i).getView().findViewById(R.id.recyclerView), false, false);
                                Bitmap mergeBitmap = mergeBitmaps(bitmapH, bitmapR, true);
                                String stuTongjiPath = saveBitmap(mergeBitmap, i);
                                capturePaths.add(stuTongjiPath);
                            }

                        }
                    }
                    // The emitted value is ignored; the success handler uses capturePaths.
                    emitter.onSuccess("success");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String value) {
                        handleResult(value);
                    }

                    private void handleResult(String s) {
                        // The projection button stays disabled until the projection-closed event
                        // re-enables it in receiverEventBus.
                        projectionButton.setClickable(false);
                        dismissProgressDialog();
                        String className = "";
                        // A class name is sent only in cloud-class mode, where the switcher label
                        // holds the selected school and class.
                        if (!TextUtils.isEmpty(classListJson)) {
                            className = classSwitchView.getText().toString();
                        }
                        launch(new Intent(TeachingQuestionsAnalysisActivity.this, TeachingReportTouPingActivity.class)
                                .putExtra("class_name", className)
                                .putExtra("capture_path", (Serializable) capturePaths)
                                .putExtra("type", 1));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only dismisses the loading view and logs; the button stays
                        // clickable for another try.
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Writes the view's bitmap as a PNG in the image directory and returns its path, or "" if any
     * step throws.
     */
    private String captureView(View view) {
        String path = "";
        try {
            // The file name carries the current time in milliseconds so successive captures get
            // distinct files.
            String fileName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";

            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            view.setDrawingCacheBackgroundColor(Color.WHITE);
            Bitmap bitmap = CommUtils.createBitmap(view);

            path = FileHelper.getInstance().getImageDir() + "/" + fileName;

            FileOutputStream fos = new FileOutputStream(path);

            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 默认保存成png

            fos.flush();
            fos.close();
            // The bitmap is recycled once written, since only the file is used afterwards.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;

                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Saves and then recycles the given bitmap, so the caller must not use it afterwards; the
     * returned path is "" on failure.
     */
    private String saveBitmap(Bitmap mergeBitmap, int index) {
        String path = "";
        try {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Index 2 inserts ".tongji" before the extension, giving names like
            // view_capture<millis>.tongji.png, while other indices give view_capture<millis>.png.
            String fileName = "view_capture" + timeStamp + (index == 2 ? ".tongji" : "") + ".png";
            path = FileHelper.getInstance().getImageDir() + "/" + fileName;

            FileOutputStream fos = new FileOutputStream(path);

            mergeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 默认保存成png

            fos.flush();
            fos.close();
            if (!mergeBitmap.isRecycled()) {
                mergeBitmap.recycle();
                mergeBitmap = null;

                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Builds unsaved row objects from questionTypes for preview mode; the matching loops read only
     * number, uuid and type, the rest are fixed fill values such as module "7" and create time
     * "1".
     */
    private List<QuestionDbModel> toDbModelsWithModule() {
        List<QuestionDbModel> dbModels = new ArrayList<>();
        for (QuestionTypeModel questionTypeModel : questionTypes) {
            QuestionDbModel dbModel = new QuestionDbModel();
            dbModel.setUuid(questionTypeModel.getUuid());
            dbModel.setModule_id("7");
            dbModel.setBook_id("");
            dbModel.setNode_id("");
            dbModel.setClass_id(SelectModuleActivity.getCurrentPeriod() + "");
            dbModel.setCourse_id("");
            // The number is turned into a String so equals() can compare it with the row numbers
            // in the matching loops.
            dbModel.setNumber(questionTypeModel.getsNumber() + "");
            dbModel.setRight_rate(questionTypeModel.getRate());
            dbModel.setCreate_time("1");
            dbModel.setType(questionTypeModel.getType());
            dbModels.add(dbModel);
        }
        return dbModels;
    }

    /**
     * Same as toDbModelsWithModule but with empty ids, the number as returned, and each question's
     * score copied over.
     */
    private List<QuestionDbModel> toDbModelsWithScore() {
        List<QuestionDbModel> dbModels = new ArrayList<>();
        for (QuestionTypeModel questionTypeModel : questionTypes) {
            QuestionDbModel dbModel = new QuestionDbModel();
            dbModel.setUuid(questionTypeModel.getUuid());
            dbModel.setModule_id("");
            dbModel.setBook_id("");
            dbModel.setNode_id("");
            dbModel.setClass_id("");
            dbModel.setCourse_id("");
            dbModel.setNumber(questionTypeModel.getsNumber());
            dbModel.setRight_rate(questionTypeModel.getRate());
            dbModel.setCreate_time("1");
            dbModel.setScore(questionTypeModel.getScore());
            dbModel.setType(questionTypeModel.getType());
            dbModels.add(dbModel);
        }
        return dbModels;
    }

    /**
     * Like captureView but returns the bitmap without saving or recycling it, leaving it to the
     * caller, here mergeBitmaps.
     */
    private Bitmap captureViewBitmap(View view) {

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = CommUtils.createBitmap(view);

        return bitmap;
    }

    /**
     * Renders every adapter item, not just the visible ones, into one bitmap by creating, binding,
     * measuring and laying out a fresh view holder per item off-screen; it returns null when the
     * list has no adapter.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap captureRecyclerView(RecyclerView recyclerView, boolean isGrid, boolean isTiMu) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int offsetH = 0;
        Bitmap bigBitmap = null;
        if (null == adapter) return null;
        int size = adapter.getItemCount();
        // LruCache here does not override sizeOf, so each entry counts as 1 and the value computed
        // from max memory in KB acts as an entry-count limit.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        LruCache bitmaCache = new LruCache(cacheSize);
        for (int i = 0; i < size; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            // Grid mode lets each item take its natural width; list mode forces the list's width
            // so rows fill it. Heights are always unconstrained.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), isGrid ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.itemView.measure(widthSpec, heightSpec);
            holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            Bitmap drawingCache = holder.itemView.getDrawingCache();
            if (null != drawingCache) {
                bitmaCache.put(String.valueOf(i), drawingCache);
            }
            if (!isGrid) {
                offsetH += holder.itemView.getMeasuredHeight();
            } else {
                // Rows are size/6 rounded up: 14 items give 14 % 6 = 2, so (12 / 6) + 1 = 3 rows.
                // The height adds item heights only for indices up to that row count, here indices
                // 0 to 3.
                int result = size % 6 == 0 ? size / 6 : ((size - size % 6) / 6 + 1);// 行数
                offsetH = i <= result ? offsetH + holder.itemView.getMeasuredHeight() : (offsetH + 0);
            }
        }
        // Grid mode adds 50px here and 240px more at creation; screens 1839px wide or less also
        // get 90px of extra width.
        if (isGrid) {
            offsetH = offsetH + 50;
        }

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        if (offsetH > 0) {
            bigBitmap = Bitmap.createBitmap(getResources().getDisplayMetrics(), recyclerView.getMeasuredWidth() + (isGrid ? (screenWidth <= 1839 ? 90 : 0) : 0), isGrid ? (offsetH + 240) : offsetH, Bitmap.Config.ARGB_8888);
        } else {
            bigBitmap = Bitmap.createBitmap(getResources().getDisplayMetrics(), 100, 10, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bigBitmap);
        // Only a plain color background is copied; any other background leaves the bitmap
        // transparent beneath the items.
        Drawable lBackground = recyclerView.getBackground();
        if (lBackground instanceof ColorDrawable) {
            ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
            int lColor = lColorDrawable.getColor();
            canvas.drawColor(lColor);
        }

        Paint paint = new Paint();
        int iHeight = 0;
        // List mode stacks the cached item bitmaps top to bottom, each placed at the sum of the
        // heights above it.
        if (!isGrid) {
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = (Bitmap) bitmaCache.get(String.valueOf(i));
                canvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();
            }
        } else {
            int result = size % 6 == 0 ? size / 6 : ((size - size % 6) / 6 + 1);// 行数
            int xPos = 15;//绘制X轴水平开始位置
            // Grid rows advance by a fixed 100px regardless of the items' measured heights.
            int J = 100;//行高;
            for (int i = 0; i < result; i++) {
                for (int j = 0; j < 6; j++) {
                    int index = i * 6 + j;
                    if (index <= size - 1) {
                        Bitmap bitmap = (Bitmap) bitmaCache.get(String.valueOf(i * 6 + j));
                        if (j == 0) {// 第一个
                            // If six items plus 75px are wider than the list, the row's first item
                            // starts at x 0; otherwise a centering offset is computed and used on
                            // screens wider than 1839px.
                            if ((bitmap.getWidth() * 6 + 75) > recyclerView.getMeasuredWidth()) {
                                canvas.drawBitmap(bitmap, 0f, iHeight, paint);
                                xPos += bitmap.getWidth();
                            } else {
                                // For a 1000px list and 100px items: 600 + 75 = 675, so the offset
                                // is (1000 - 675 - 15) / 2 = 155; the first item draws at 155 and
                                // xPos becomes 15 + 155 + 100 = 270, leaving a 15px gap before the
                                // second item.
                                int width = (recyclerView.getMeasuredWidth() - (bitmap.getWidth() * 6 + 75) - 15) / 2;
                                canvas.drawBitmap(bitmap, screenWidth <= 1839 ? 0 : width, iHeight, paint);
                                xPos += width;
                                xPos += bitmap.getWidth();
                            }
                        } else {
                            canvas.drawBitmap(bitmap, xPos, iHeight, paint);
                            // Each later item in the row is drawn at xPos, which then moves on by
                            // the item width plus a 15px gap.
                            xPos += bitmap.getWidth() + 15;
                        }
                    }
                }
                // xPos returns to its 15px start value for each new row.
                xPos = 15;
                iHeight += J;
            }
        }

        return bigBitmap;
    }

    /**
     * Stacks first above second in one bitmap of the chosen width and returns null if either input
     * is null or recycled; isMax picks the wider width, otherwise the narrower one.
     */
    private Bitmap mergeBitmaps(Bitmap first, Bitmap second, boolean isMax) {
        Bitmap newBitmap = null;
        if (first != null && !first.isRecycled() && second != null && !second.isRecycled()) {
            int w;
            int h;
            int h2;
            Rect first_src;
            if (isMax) {
                w = first.getWidth() > second.getWidth() ? first.getWidth() : second.getWidth();
            } else {
                w = first.getWidth() < second.getWidth() ? first.getWidth() : second.getWidth();
            }
            float scale;
            // Only the bitmap whose width differs is scaled, keeping its aspect ratio: a 500x100
            // title over a 1000x2000 list gives w 1000, the title becomes 1000x200, and the result
            // is 1000x2200.
            if (first.getWidth() != w) {
                scale = first.getHeight() * 1.0F / first.getWidth();
                int desHeight = (int) (scale * w);
                first = Bitmap.createScaledBitmap(first, w, desHeight, false);
            } else if (second.getWidth() != w) {
                scale = second.getHeight() * 1.0F / second.getWidth();
                h2 = (int) (scale * w);
                second = Bitmap.createScaledBitmap(second, w, h2, false);
            }

            h2 = first.getHeight();
            h = second.getHeight() + h2;
            newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            first_src = new Rect(0, 0, first.getWidth(), first.getHeight());
            Rect first_dst = first_src;
            Rect second_src = new Rect(0, 0, second.getWidth(), second.getHeight());
            // The second bitmap is placed directly below the first, starting at the first bitmap's
            // height and spanning the full width.
            Rect second_dst = new Rect(0, first.getHeight(), w, h);
            canvas.drawBitmap(first, first_src, first_dst, null);
            canvas.drawBitmap(second, second_src, second_dst, null);
        }

        return newBitmap;
    }
}
