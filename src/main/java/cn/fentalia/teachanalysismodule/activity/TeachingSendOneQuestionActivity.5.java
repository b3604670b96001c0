package cn.fentalia.teachanalysismodule.activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.ZhuGuanPictureModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TableModel;
import fentalia.commonmodule.widget.DragFloatActionButton;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TopMenuLayout;
import fentalia.commonmodule.widget.TouPingSeekBar;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private RecyclerView numberTable;
    private RecyclerView forceSwipe;
    private RelativeLayout bigLayout;
    private RelativeLayout answerLayout;
    private RelativeLayout answerLayout3;
    private RelativeLayout centerView;
    private RecyclerView loadUnansweredStudents;
    private DragFloatActionButton dragFloat;
    private TouPingSeekBar unansweredStudentSeekBar;
    private QuestionTypeModel questionTypeModel;
    private TopMenuLayout topMenu;
    private BaseAdapter unansweredStudentAdapter;
    private List<Integer> pending;
    private File picture;
    private List<QuestionTypeModel> typeModels;
    private List<StudentDbModel> mSoreSheetDbs;
    private int mMode;
    private int mModuleId;
    private List<AnswerDbModel> studentAnswerModels;
    private IconTextView textCheckSubject;
    private String mImage_1;
    private String mImage_2;
    private String mImage_3;
    private String mImage_4;
    private String mCurrentKey;
    private IconTextView textSubjective;
    private ChartLayout chartLayout;
    private LinearLayout analysisLayout;
    private LinearLayout contentLayout;
    private LinearLayout reviewBar;
    private LinearLayout rightBar;
    private TextView rate;
    private TextView title;
    private TextView contentText;
    private RecyclerView switchQuestionList;
    private List<TableModel> models = new ArrayList<>();
    private int submitNum = 0;
    private int currentIndex = 0;
    private String mKid = "";
    private List<ZhuGuanPictureModel> zhuGuanPictureModels = null;
    private int index = 0;
    private int selectedIndex = -1;
    private boolean mIsAnswering = true;
    private boolean hasPendingAudio = false;
    private boolean hasPendingQuestion = false;
    private boolean mIsLoading = false;
    private boolean mIsSubmitted = false;
    private int currentPage = -1;

    public class ScrollGridLayoutManager extends GridLayoutManager {

        // 是否可以滚动
        private boolean isScrollEnabled = true;

        public ScrollGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);

        }

        public ScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);

        }

        public ScrollGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    private void loadStudentPictures() {
        showProgress();

        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    zhuGuanPictureModels = new ArrayList<>();
                    for (int i = 0; i < mSoreSheetDbs.size(); i++) {
                        for (AnswerDbModel model : studentAnswerModels) {
                            if (model.getStudent_id().equals(mSoreSheetDbs.get(i).getKid())
                                    && !TextUtils.isEmpty(model.getPath())) {
                                ZhuGuanPictureModel pictureModel = new ZhuGuanPictureModel();
                                pictureModel.setName(mSoreSheetDbs.get(i).getName());
                                pictureModel.setZipName(model.getPath());
                                pictureModel.setStudent_id(mSoreSheetDbs.get(i).getStudent_id());
                                zhuGuanPictureModels.add(pictureModel);
                            }
                        }

                    }
                    emitter.onSuccess("success");
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        })
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object value) {
                        finishLoading();
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideProgress();
                        ThrowableExtension.printStackTrace(error);
                        finishLoading();
                        showToast("获取数据失败");
                    }
                });
    }

    private void unzipStudentPictures() {
        currentIndex = 0;
        submitNum = 0;
        pending = new ArrayList<>();
        for (int j = 0; j < zhuGuanPictureModels.size(); j++) {
            String zipName = zhuGuanPictureModels.get(j).getZipName();
            if (!TextUtils.isEmpty(zipName)) {
                if (FileHelper.getInstance().isFileExist(zipName)) {
                    if (zipName.contains(".zip")) {
                        try {
                            pending.add(j);
                            mKid = FileHelper.getInstance().getDir(FileHelper.DirType.PACKAGE).toString() + "/"
                                    + zipName.substring(zipName.lastIndexOf("/") + 1, zipName.lastIndexOf(".zip")) + "/";
                            zhuGuanPictureModels.get(j).setUnZipPath(mKid);
                            ZipHelper.unzip(zipName, mKid, this)
                                    .a(AndroidSchedulers.mainThread())
                                    .subscribe(new SingleObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(Object value) {
                                            List<String> paths = (List<String>) value;
                                            //全部图片
                                            zhuGuanPictureModels.get(pending.get(currentIndex)).setPaths((ArrayList<String>) paths);
                                            //小图片
                                            zhuGuanPictureModels.get(pending.get(currentIndex)).setFirstPath(paths.get(0));
                                            //图片数量
                                            zhuGuanPictureModels.get(pending.get(currentIndex)).setSize(paths.size());
                                            currentIndex++;
                                            submitNum++;
                                            if (submitNum == zhuGuanPictureModels.size()) {
                                                //初始化界面视图
                                                if (zhuGuanPictureModels.size() <= 0) {
                                                    reviewBar.setVisibility(View.GONE);
                                                } else {
                                                    reviewBar.setVisibility(View.VISIBLE);
                                                }
                                                refreshStudentGrid();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            currentIndex++;
                                            submitNum++;
                                            ThrowableExtension.printStackTrace(e);
                                            hideProgress();
                                        }
                                    });
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            hideProgress();
                        }
                    } else {
                        submitNum++;
                        if (submitNum == zhuGuanPictureModels.size()) {
                            if (zhuGuanPictureModels.size() <= 0) {
                                reviewBar.setVisibility(View.GONE);
                            } else {
                                reviewBar.setVisibility(View.VISIBLE);
                            }
                            refreshStudentGrid();
                        }
                    }
                } else {
                    //文件为空
                    submitNum++;
                    Logger.log("文件为空");
                    if (submitNum == zhuGuanPictureModels.size()) {
                        if (zhuGuanPictureModels.size() <= 0) {
                            reviewBar.setVisibility(View.GONE);
                        } else {
                            reviewBar.setVisibility(View.VISIBLE);
                        }
                        refreshStudentGrid();
                    }
                }

            } else {
                submitNum++;
                if (submitNum == zhuGuanPictureModels.size()) {
                    if (zhuGuanPictureModels.size() <= 0) {
                        reviewBar.setVisibility(View.GONE);
                    } else {
                        reviewBar.setVisibility(View.VISIBLE);
                    }
                    refreshStudentGrid();
                }
            }
        }

    }

    private void refreshStudentGrid() {
        if (unansweredStudentAdapter == null) {
            unansweredStudentAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    //学生头像
                    SimpleDraweeView imageStudent = (SimpleDraweeView) holder.getView(R.id.image_student);
                    TextView studentName = (TextView) holder.getView(R.id.tv_name);
                    TextView studentPageNum = (TextView) holder.getView(R.id.tv_number);

                    String figurePath = zhuGuanPictureModels.get(position).getZipName();
                    if (!TextUtils.isEmpty(figurePath)) {
                        if (figurePath.contains(".zip")) {
                            if (!TextUtils.isEmpty(zhuGuanPictureModels.get(position).getFirstPath())) {
                                try {
                                    picture = new File(zhuGuanPictureModels.get(position).getFirstPath());
                                    index = zhuGuanPictureModels.get(position).getSize();
                                    studentPageNum.setText(index + "张");
                                    CommUtils.loadImage(imageStudent, "file://" + zhuGuanPictureModels.get(position).getFirstPath());
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                    studentPageNum.setText("--");
                                }
                            } else {
                                studentPageNum.setText("--");
                            }
                        } else {
                            if (!CommUtils.getFileType(figurePath).equals("error")) {
                                index = 1;
                                CommUtils.loadImage(imageStudent, "file://" + zhuGuanPictureModels.get(position).getZipName());
                                studentPageNum.setText(index + "张");
                            } else {
                                studentPageNum.setText("--");
                            }
                        }
                    } else {
                        studentPageNum.setText("--");
                    }

                    studentName.setText(zhuGuanPictureModels.get(position).getName());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_one_question_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }


                @Override
                public void onItemClick(View view, int position) {
                    try {
                        showProgress();
                        openStudentAnswer(position);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        hideProgress();
                    }
                    this.notifyDataSetChanged();
                }

                @Override
                public int getItemCount() {
                    return zhuGuanPictureModels.size();
                }
            };
            ScrollGridLayoutManager layoutManager = new ScrollGridLayoutManager(this, 4);
            loadUnansweredStudents.setHasFixedSize(true);
            loadUnansweredStudents.setNestedScrollingEnabled(false);
            loadUnansweredStudents.setLayoutManager(layoutManager);
            loadUnansweredStudents.addItemDecoration(new GridSpacingItemDecoration(4, 25, false));
            loadUnansweredStudents.setAdapter(unansweredStudentAdapter);

        } else {
            unansweredStudentAdapter.notifyDataSetChanged();
        }

        title.setText("答题结果(" + zhuGuanPictureModels.size() + "/" + mSoreSheetDbs.size() + ")");
        hideProgress();
    }

    private void openStudentAnswer(int position) {
        Bundle bundle = new Bundle();
        String zipName = zhuGuanPictureModels.get(position).getZipName();
        ArrayList<String> paths;
        if (zipName.contains(".zip")) {
            paths = zhuGuanPictureModels.get(position).getPaths();
            if (paths.size() > 0) {
                for (int i = paths.size() - 1; i >= 0; i--) {
                    if (paths.get(i).contains(".zip")) {
                        paths.remove(paths.get(i));
                    }
                }

            } else {
                showToast("zip包为空");
            }

        } else {
            paths = new ArrayList<>();
            paths.add(zipName);
        }
        bundle.putStringArrayList("images", paths);
        openActivity(createIntent(TeachingStudentAnswerPictureActivity.class)
                .putExtra("kid", "" + zhuGuanPictureModels.get(position).getStudent_id())
                .putExtra("name", zhuGuanPictureModels.get(position).getName())
                .putExtra("list", bundle));
        hideProgress();
    }

    private void loadQuestionList() {
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) {
                typeModels = new ArrayList<>(SaveOrUpdateQuestionAndAnalysisUtil.getInstance().getQuestionList());
                if (typeModels != null && typeModels.size() != 0) {
                    int currentPosition = 0;
                    for (int i = 0; i < typeModels.size(); i++) {
                        typeModels.get(i).setCurrent(false);
                        if (typeModels.get(i).getUuid().equals(questionTypeModel.getUuid())) {
                            typeModels.get(i).setCurrent(true);
                            currentPosition = i;
                        }
                    }
                    emitter.onSuccess(currentPosition);
                } else {
                    emitter.onError(new Exception("null"));
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object value) {
                        showQuestionSwitcher((Integer) value);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ThrowableExtension.printStackTrace(error);
                        switchQuestionList.setVisibility(View.GONE);
                    }
                });
    }

    private void showQuestionSwitcher(int index) {
        switchQuestionList.setVisibility(View.VISIBLE);
        if (switchQuestionList.getAdapter() != null) {
            switchQuestionList.getAdapter().notifyDataSetChanged();
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            switchQuestionList.setLayoutManager(layoutManager);
            switchQuestionList.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textNumber = (TextView) holder.getView(R.id.item_switch_number);
                    RelativeLayout relativeRight = (RelativeLayout) holder.getView(R.id.item_index_left_root);
                    if (typeModels.get(position).isCurrent()) {
                        textNumber.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color.colorPrimary));
                        Drawable drawable = buildOutlineButtonBackground();
                        relativeRight.setBackground(drawable);

                    } else {
                        textNumber.setTextColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._e5e5e5));
                        relativeRight.setBackgroundDrawable(null);
                    }
                    textNumber.setText("" + typeModels.get(position).getsNumber());

                }

                @Override
                public int getItemType(int position) {
                    return R.layout.teach_item_switch_question;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }


                @Override
                public int getItemCount() {
                    return typeModels.size();
                }


                @Override
                public void onItemClick(View view, int position) {
                    if (!mIsAnswering) {
                        showToast("请先结束答题/批改");
                        return;
                    }
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        for (int i = 0; i < typeModels.size(); i++) {
                            typeModels.get(i).setCurrent(false);
                        }
                        typeModels.get(position).setCurrent(true);
                        questionTypeModel = typeModels.get(position);
                        mModuleId = position + 1;
                        setupQuestionType();
                        if (!models.isEmpty()) {
                            models.clear();
                        }
                        initTopMenu();
                        refreshSummary();
                        this.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(mCurrentKey)) {
                            sendCurrentFileName();
                        }
                        // 切换题目后重置当前学生的图片与状态
                        mImage_1 = "";
                        hasPendingAudio = false;
                        mImage_2 = "";
                        hasPendingQuestion = false;
                        mImage_3 = "";
                        mIsLoading = false;
                        mImage_4 = "";
                        mIsSubmitted = false;
                        currentPage = -1;
                        mCurrentKey = "";
                        updateAnswerPanel();
                    }
                }
            });
            switchQuestionList.scrollToPosition(index);
        }
    }

}
