/*
 * Drives a two-pane screen for guided-study analysis resources. The logged-in account's classes
 * are filtered to the current course. The chosen class loads a left list of specials, and the
 * chosen special loads a right list of resources that can be downloaded, opened or deleted. Each
 * load runs as an RxJava Single on the io scheduler and delivers its result on the main thread;
 * the special and resource lists first show any copy cached in HttpCacheManager and then replace
 * it with the network result. Selection lives in shared fields that later steps read, so the calls
 * run in order: loadClassList, selectClass, loadSpecialList, showLeftList, selectSpecial,
 * loadCurriculaList, refreshRightList.
 */
package cn.fentalia.downloadmodule.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DaoXueResourceHelper;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.HtmlImg2String;
import fentalia.commonmodule.Utils.IDGenerateUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.download.DownloadManager;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.DaoXueDetailModel;
import fentalia.commonmodule.response.DaoXueIndexLeftModel;
import fentalia.commonmodule.response.DaoXueIndexRightModel;
import fentalia.commonmodule.response.JiangJieStudentAnswerModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.UserInfoModel;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;

/**
 * 导学分析
 */

public class ResourceDaoXueFragment extends BaseFragment {
    /**
     * Takes no arguments: the course comes from SelectModuleActivity and the classes from the
     * logged-in account, both read in initViews.
     */
    public static ResourceDaoXueFragment newInstance() {
        return new ResourceDaoXueFragment();
    }

    /**
     * The left list shows specials of the selected class and the right list shows resources of the
     * selected special; both are MultiRecyclerViews switched between LOADING, EMPTY and CONTENT
     * states.
     */
    private MultiRecyclerView leftRecyclerView;
    private MultiRecyclerView rightRecyclerView;
    /**
     * The bottom bar shows the current class name and an arrow drawable that points up while the
     * class picker is open.
     */
    private TextView bottomTitle;
    private TextView bottomIndicator;
    private LinearLayout bottomLayout;

    /**
     * Each adapter is created once, lazily, in showLeftList or refreshRightList, and later redraws
     * go through notifyDataSetChanged.
     */
    private BaseAdapter leftAdapter;
    private BaseAdapter rightAdapter;

    /**
     * classId and className are set by selectClass; courseId is read once in initViews and used
     * both to filter classes and as a request parameter.
     */
    private int classId;
    private String className;
    private int courseId;
    /**
     * specialId and isToa are copied from the selected special in selectSpecial and make up part
     * of rightCacheKey.
     */
    private int specialId;
    private int isToa;


    /**
     * Holds only the account's classes that teach the current course, in account order; positions
     * in it are what lastClassPosition refers to.
     */
    private List<UserInfoModel.ClassEntity> classList = new ArrayList<>();
    /**
     * Rows of the right list. Download and delete change these ResourceModel objects in place, so
     * a refresh reflects the new paths without reloading.
     */
    private List<ResourceModel> resourceList = new ArrayList<>();
    /**
     * Stays -1 until the first class is selected; selectClass resets it to 0 so a new class starts
     * on its first special.
     */
    private int selectedLeftPosition = -1;//已选择 左列表的位置
    /**
     * Lets selectClass skip a reload when the same picker row is chosen again.
     */
    private int lastClassPosition = -1;//记录上次选择的班级位置
    /**
     * Built in loadCurriculaList from class, course, isToa and special, so each combination has
     * its own cached resource list.
     */
    private String rightCacheKey;
    /**
     * Specials of the current class. Both the cache path and the network path refill this same
     * list object, so the left adapter never needs replacing.
     */
    private List<DaoXueIndexLeftModel.SpecialEntity> specialList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.down_daoxue_fragment_resource;
    }

    /**
     * Only looks up views; loading starts later in initViews.
     */
    @Override
    public void setupView(View fragmentView) {
        leftRecyclerView = (MultiRecyclerView) findView(fragmentView, R.id.daoxue_index_left_rv);
        rightRecyclerView = (MultiRecyclerView) findView(fragmentView, R.id.daoxue_index_right_rv);

        bottomTitle = (TextView) findView(fragmentView, R.id.daoxue_index_left_bottom_title);
        bottomIndicator = (TextView) findView(fragmentView, R.id.daoxue_index_left_bottom_indicator);
        bottomLayout = (LinearLayout) findView(fragmentView, R.id.daoxue_index_left_bottom);
    }

    @Override
    public void initViews() {
        // Must be read before loadData, because the class filter in loadClassList compares each
        // course against this value.
        courseId = SelectModuleActivity.getCurrentResource().getCourse_id();
        // Sets the labels for CProgressButton before any row button gets a state in
        // refreshRightList.
        CProgressButton.init(CommonString.CPROGRESS_CONST.actionLabels);

        loadData();
    }

    /**
     * Loads only the classes; specials and resources follow as each step's result selects the
     * next.
     */
    private void loadData() {
        loadClassList();
    }


    /**
     * Reads the account's class list off the main thread and keeps only the classes linked to the
     * current course. An empty result still reaches onClassesLoaded.
     */
    private void loadClassList() {
        Single
                .create(new SingleOnSubscribe<List<UserInfoModel.ClassEntity>>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<List<UserInfoModel.ClassEntity>> e) {
                        try {
                            // Any exception while reading the account, such as a null step in this
                            // chain, is sent to onError and shown as a toast.
                            List<UserInfoModel.ClassEntity> clazz = UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getUserInfoModel().getClassX();
                            e.onSuccess(clazz);
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                    }
                }).map(new Function<List<UserInfoModel.ClassEntity>, List<UserInfoModel.ClassEntity>>() {
            @Override
            public List<UserInfoModel.ClassEntity> apply(@NonNull List<UserInfoModel.ClassEntity> list) {
                List<UserInfoModel.ClassEntity> classList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    List<UserInfoModel.ClassEntity.CourseEntity> clzs = list.get(i).getCourse();
                    if (clzs != null) {
                        boolean isCurPeriod = false;
                        for (int j = 0; j < clzs.size(); j++) {
                            int c = clzs.get(j).getId();
                            String s = IDGenerateUtils.normalizedGradeString(c);
                            // Integer.valueOf is unboxed here because courseId is an int, so this
                            // compares values. A non-numeric string throws NumberFormatException,
                            // and the Single then fails.
                            if (Integer.valueOf(s) == courseId) {
                                isCurPeriod = true;
                                break;
                            }
                        }
                        if (isCurPeriod) {
                            classList.add(list.get(i));
                        }
                    }
                }

                return classList;
            }
        })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<UserInfoModel.ClassEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull List<UserInfoModel.ClassEntity> list) {
                        onClassesLoaded(list);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        showToast(e.getMessage());
                    }
                });

    }

    /**
     * Replaces the contents in place so the picker adapter, which reads classList on every bind,
     * sees the new classes.
     */
    private void onClassesLoaded(List<UserInfoModel.ClassEntity> classes) {
        classList.clear();
        classList.addAll(classes);

        showClassDialog();
    }

    /**
     * Selects the first class and makes the bottom bar open a class picker. With no classes,
     * selectClass(0) returns at once and the bar shows no title.
     */
    private void showClassDialog() {
        bottomLayout.setClickable(true);

        // selectClass must run before updateBottomBar so that className is already set when the
        // title is drawn.
        selectClass(0);
        updateBottomBar(false);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            // Kept on the listener so the picker's item click can dismiss it. Each click builds a
            // new dialog and replaces this reference.
            private IndicatorDialog indicatorDialog;

            @Override
            public void onClick(View v) {
                // ARROW_RECTAGE is a static field, so this value applies to every IndicatorDialog
                // and is set again on each open.
                IndicatorDialog.ARROW_RECTAGE = 0.08F;

                // The picker is half the bar's width and its corner radius is a fortieth of that,
                // by integer division. Example: an 800 px bar gives width 400 and radius 10.
                int windowWidth = v.getWidth() / 2;
                indicatorDialog = new IndicatorBuilder(getActivity())
                        .width(windowWidth)
                        .bgColor(-1)
                        .radius(windowWidth / 40)
                        .ArrowDirection(12)
                        .gravity(688)
                        .ArrowRectage(0.5F)
                        .layoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
                        .adapter(new BaseAdapter() {
                            @Override
                            public int getItemCount() {
                                return classList.size();
                            }

                            @Override
                            public boolean isItemClickEnabled() {
                                return true;
                            }

                            @Override
                            public int getItemType(int position) {
                                return R.layout.down_item_dialog_ketang_bottom;
                            }

                            @Override
                            public void onItemClick(View view, int position) {
                                // Selecting first and then dismissing fires the dismiss listener,
                                // which redraws the bar with the new className and the arrow
                                // pointing down.
                                selectClass(position);
                                indicatorDialog.getDialog().dismiss();
                            }

                            @Override
                            public void convert(BaseViewHolder holder, int position) {
                                holder.setText2(R.id.item_dialog_main_upload_title, classList.get(position).getGrade_name() + classList.get(position).getName());
                                // The check mark compares ids rather than positions, so it follows
                                // the class that selectClass last applied.
                                holder.setVisibility2(R.id.item_dialog_main_upload_checked, classId == classList.get(position).getId() ? View.VISIBLE : View.GONE);
                            }
                        })
                        .create();

                indicatorDialog.setCanceledOnTouchOutside(true);
                indicatorDialog.show(bottomLayout);

                // The dismiss listener is attached after show, and the arrow is flipped up last.
                // Closing by any route, including touching outside, turns it back down.
                indicatorDialog.getDialog()
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                updateBottomBar(false);
                            }
                        });

                updateBottomBar(true);
            }
        });
    }


    /**
     * Always rewrites the title from className, so one call refreshes both the selection text and
     * the arrow.
     */
    private void updateBottomBar(boolean isArrowUp) {
        bottomTitle.setText(className);
        if (isArrowUp) {
            bottomIndicator.setBackgroundResource(R.drawable.down_rotate_ic_drop_down);
        } else {
            bottomIndicator.setBackgroundResource(R.drawable.down_ic_arrow_drop_down_red);
        }
    }


    /**
     * Applies the class at position and restarts the special and resource loading for it.
     * Out-of-range positions skip the name and id update but still reset the lists and reload.
     */
    private void selectClass(int position) {
        if (classList.size() == 0) {
            return;
        }

        // Choosing the row already selected does nothing; this relies on classList keeping its
        // order after the single load.
        if (position == lastClassPosition) {
            return;
        }
        lastClassPosition = position;

        if (classList != null && classList.size() > position) {
            className = classList.get(position).getGrade_name() + classList.get(position).getName();
            classId = classList.get(position).getId();
            //记录已选班级
            SelectModuleActivity.setCurrentPeriod(classId);
        }

        // Resets to 0 and clears both lists before loading, so entries from the previous class are
        // never shown against the new classId.
        selectedLeftPosition = 0;
        specialList.clear();
        resourceList.clear();
        loadSpecialList();
    }


    /**
     * Shows the cached specials for this class and course at once, then fetches from the network
     * and shows that result. Either path auto-selects a special through showLeftList(true), so
     * resources may load twice: once from cache and once from the network.
     */
    private void loadSpecialList() {
        String key = IDGenerateUtils.specialListKey(courseId + "", classId);

        try {
            // queryFinal returns the cached string, which parseString2Object turns back into the
            // list. A missing or unreadable entry only prints the exception, and the network
            // request still runs.
            List<DaoXueIndexLeftModel.SpecialEntity> entities = (List<DaoXueIndexLeftModel.SpecialEntity>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(key));
            if (entities != null && entities.size() > 0) {
                specialList.clear();
                specialList.addAll(entities);
                showLeftList(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Single
                .create(new SingleOnSubscribe<List<DaoXueIndexLeftModel.SpecialEntity>>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<List<DaoXueIndexLeftModel.SpecialEntity>> e) {
                        // When Utils.alwaysTrue() returns false, the Single fails with the
                        // network-unavailable message instead of sending the request.
                        if (!Utils.alwaysTrue()) {
                            e.onError(new Throwable(getString(R.string.net_cannot_available)));
                        } else {
                            K12OkHttpUtils.newRouterRequest(getActivity(), "guiding/special_list")
                                    .addHeader("k12av", "1.1")
                                    .addParams("class_id", "" + classId)
                                    .addParams("course_id", "" + courseId)
                                    .build()
                                    .execute(new NormalCallBack<BaseModel<DaoXueIndexLeftModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<DaoXueIndexLeftModel> o) {
                                            handleResponse(o);
                                        }

                                        @Override
                                        public void onFail(ws_ret ws_ret) {
                                            e.onError(new Throwable(ws_ret.getMsg()));
                                        }

                                        @Override
                                        public void onNoData(ws_ret ws_ret) {
                                            onFail(ws_ret);
                                        }

                                        @Override
                                        public void onAfter() {
                                            super.onAfter();
                                        }

                                        private void handleResponse(BaseModel<DaoXueIndexLeftModel> model) {
                                            try {
                                                List<DaoXueIndexLeftModel.SpecialEntity> list = new ArrayList<>();

                                                // A null model, data or special list becomes an
                                                // error carrying the no-data text. The onError
                                                // handler below decides whether that text is shown.
                                                if (model == null || model.getData() == null || model.getData().getSpecial() == null) {
                                                    e.onError(new Throwable("暂无数据"));
                                                } else {
                                                    list.addAll(model.getData().getSpecial());
                                                    // Saves the fresh list under the same key that the
                                                    // cache read above uses. The returned stream is
                                                    // subscribed without waiting, so the UI update does
                                                    // not depend on the save.
                                                    HttpCacheManager.getInstance().save(key, model.getData().getSpecial(), "").subscribe();

                                                    e.onSuccess(list);
                                                }
                                            } catch (Exception ex) {
                                                e.onError(ex);
                                            }
                                        }

                                    });
                        }
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<DaoXueIndexLeftModel.SpecialEntity>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull List<DaoXueIndexLeftModel.SpecialEntity> list) {
                        onSpecialsLoaded(list);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Toasts and shows empty panes only when nothing is on screen yet. If
                        // cached specials are already shown, the failure is only logged and the
                        // cached list stays.
                        if (specialList == null || specialList.size() == 0) {
                            String errorMsg = e.getMessage();
                            showToast(errorMsg);

                            leftRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                            // resourceList was cleared in selectClass, so this puts the right pane
                            // into its EMPTY state as well.
                            refreshRightList();
                        } else {
                            Logger.log("ketang index fragment getLeftData error:" + e.toString());
                        }
                    }
                });
    }

    /**
     * Like onClassesLoaded, refills the shared list in place and then redraws it, which also
     * selects a special.
     */
    private void onSpecialsLoaded(List<DaoXueIndexLeftModel.SpecialEntity> specials) {
        specialList.clear();
        specialList.addAll(specials);

        showLeftList(true);
    }

    /**
     * Draws the left list and, when isAutoLoadRight is true, selects a special so the right list
     * loads. An empty special list clears the right pane instead and does not touch the left
     * adapter.
     */
    private void showLeftList(final boolean isAutoLoadRight) {
        if (specialList == null || specialList.size() == 0) {
            resourceList.clear();
            refreshRightList();
            return;
        }

        // The adapter is created only on the first non-empty call. Later calls force CONTENT, in
        // case an earlier error left EMPTY showing, and then notify.
        if (leftRecyclerView.getAdapter() == null) {
            leftRecyclerView.setLoadMoreEnabled(false);

            leftAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return specialList.size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.down_item_fragment_lianxi_index;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Tapping the highlighted row is ignored, which avoids reloading the right
                    // list for the same special.
                    if (position != selectedLeftPosition) {
                        selectSpecial(position);
                    }
                }

                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    holder.setText2(R.id.item_lianxi_index_class_name, specialList.get(position).getName());
                    LinearLayout layout = (LinearLayout) holder.getView(R.id.item_lianxi_index_root);
                    // The highlight is decided on every bind from selectedLeftPosition, so
                    // notifyDataSetChanged moves it.
                    if (selectedLeftPosition == position) {
                        layout.setBackgroundColor(getResources().getColor(R.color._F5F5F5));
                    } else {
                        layout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }

                }


            };

            leftRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), leftAdapter);
            leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        } else {
            if (leftRecyclerView.getViewState() != MultiRecyclerView.ViewState.CONTENT) {
                leftRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
            }
            leftRecyclerView.getAdapter().notifyDataSetChanged();
        }

        if (isAutoLoadRight) {
            // Re-selects the current position, or 0 when none is set yet. Example: the cached list
            // selects 0; when the network list arrives, selectedLeftPosition is still 0, so row 0
            // is selected again and its resources are fetched.
            selectSpecial(selectedLeftPosition == -1 ? 0 : selectedLeftPosition);
        }
    }

    /**
     * Applies the special at position and loads its resources. Negative positions only toast. The
     * index is not checked against the list size.
     */
    public void selectSpecial(int position) {
        if (position < 0) {
            showToast("position不能<0");
            return;
        }
        selectedLeftPosition = position;
        specialId = specialList.get(selectedLeftPosition).getId();
        isToa = specialList.get(selectedLeftPosition).getIs_toa();

        // Passing false redraws the highlight without calling back into selectSpecial.
        showLeftList(false);

        loadCurriculaList();
    }

    /**
     * Shows LOADING, then any cached resources for this selection, then the network result after
     * it passes through DaoXueResourceHelper. The key ends in the same "9" that the helper calls
     * receive.
     */
    private void loadCurriculaList() {
        rightCacheKey = IDGenerateUtils.joinKeyWithSuffix(classId, courseId, isToa, specialId, "9");
        rightRecyclerView.setLoadMoreEnabled(false);
        rightRecyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);

        List<ResourceModel> resourceModels = null;
        try {
            // A missing cache entry or a parse failure is only printed; the pane stays in LOADING
            // until the network path finishes.
            resourceModels = (List<ResourceModel>) HttpCacheManager.parseString2Object(HttpCacheManager.getInstance().queryFinal(rightCacheKey));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (resourceModels != null && resourceModels.size() > 0) {
            resourceList.clear();
            resourceList.addAll(resourceModels);
            refreshRightList();
        }

        Single
                .create(new SingleOnSubscribe<DaoXueIndexRightModel>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<DaoXueIndexRightModel> e) {
                        // Offline is not treated as an error: a model flagged with
                        // setHttpError(true) goes through the map step, so the helper can still
                        // return a list.
                        if (!CommUtils.isNetworkAvailable()) {
                            Logger.log("net can not available in getRightData");

                            e.onSuccess(new DaoXueIndexRightModel().setHttpError(true));
                            return;
                        } else {
                            K12OkHttpUtils.newRouterRequest(getActivity(), "guiding/curricula_list")
                                    .addHeader("k12av", "1.1")
                                    .addParams("class_id", "" + classId)
                                    .addParams("course_id", "" + courseId)
                                    .addParams("special_id", "" + specialList.get(selectedLeftPosition).getId())
                                    .addParams("is_toa", "" + specialList.get(selectedLeftPosition).getIs_toa())
                                    .build()
                                    .execute(new NormalCallBack<BaseModel<DaoXueIndexRightModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<DaoXueIndexRightModel> o) {
                                            handleResponse(o);
                                        }

                                        @Override
                                        public void onFail(ws_ret ws_ret) {
                                            // A failed request takes the same flagged-model path
                                            // as being offline.
                                            DaoXueIndexRightModel model = new DaoXueIndexRightModel().setHttpError(true);
                                            e.onSuccess(model);
                                        }

                                        @Override
                                        public void onNoData(ws_ret ws_ret) {
                                            // A no-data reply only sets the right pane to EMPTY
                                            // and does not go through the map step or
                                            // onResourcesLoaded.
                                            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                                        }

                                        @Override
                                        public void onAfter() {
                                            super.onAfter();
                                        }

                                        private void handleResponse(BaseModel<DaoXueIndexRightModel> model) {
                                            e.onSuccess(model.getData());
                                        }


                                    });
                        }
                    }
                })
                .map(new Function<DaoXueIndexRightModel, List<ResourceModel>>() {
                    @Override
                    public List<ResourceModel> apply(@NonNull DaoXueIndexRightModel daoxueIndexRightModel) {
                        DaoXueResourceHelper helper = new DaoXueResourceHelper(daoxueIndexRightModel, classId, specialList.get(selectedLeftPosition).getId(), courseId, specialList.get(selectedLeftPosition).getIs_toa());

                        if (daoxueIndexRightModel.isHttpError()) {
                            return helper.getResources(9);
                        }
                        boolean isEmpty = daoxueIndexRightModel == null || daoxueIndexRightModel.getCurricula() == null || daoxueIndexRightModel.getCurricula().size() == 0;

                        if (daoxueIndexRightModel != null && daoxueIndexRightModel.getCurricula() != null && daoxueIndexRightModel.getCurricula().size() == 0) {
                            helper.markModuleResources(9);
                        }
                        return helper.loadResources(isEmpty, 9);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<ResourceModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull List<ResourceModel> list) {
                        onResourcesLoaded(list);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Clears even on null so stale rows vanish. Null toasts the no-data message and the refresh
     * shows EMPTY.
     */
    private void onResourcesLoaded(List<ResourceModel> resources) {
        resourceList.clear();
        if (resources != null) {
            resourceList.addAll(resources);
        } else {
            showToast("暂无数据");
        }
        refreshRightList();
    }


    /**
     * Shows EMPTY and returns before the adapter is built when there are no rows. Otherwise it
     * builds or notifies the adapter and switches to CONTENT.
     */
    private void refreshRightList() {
        if (resourceList == null || resourceList.size() == 0) {
            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
            return;
        }
        rightRecyclerView.setLoadMoreEnabled(false);

        if (rightAdapter == null) {
            rightAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return resourceList.size();
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.down_item_lianxi_resource_layout;
                }

                @Override
                public void onItemClick(View view, int position) {
                    ResourceModel resource = resourceList.get(position);
                    // A row with no local file, and reserve_1 other than "1", asks for a download
                    // first. Otherwise the saved question file is opened.
                    if (TextUtils.isEmpty(resource.getLocal_path()) && (!resource.getReserve_1().equals("1"))) {
                        showToast("请先下载资源");
                    } else {
                        try {
                            openQuestionAnalysis(resource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void convert(BaseViewHolder holder, final int position) {
                    // The title puts book_id into the 第…课 prefix before the resource title.
                    holder.setText2(R.id.item_lianxi_resource_title, "第" + resourceList.get(position).getBook_id() + "课 " + resourceList.get(position).getTitle());
                    holder.setVisibility2(R.id.item_lianxi_resource_deleted, resourceList.get(position).getReserve_1().equals("1") ? View.VISIBLE : View.GONE);
                    // Every row shows the selected special's name as its type label and the same
                    // exercise icon.
                    holder.setText2(R.id.file_type, specialList.get(selectedLeftPosition).getName());
                    ((SimpleDraweeView) holder.getView(R.id.file_type_img)).setImageResource(R.mipmap.file_xiti);
                    CProgressButton button = (CProgressButton) holder.getView(R.id.item_lianxi_resource_right);
                    // The button state uses the same test as the click handler below, so the drawn
                    // state matches the action a tap will take.
                    if (TextUtils.isEmpty(resourceList.get(position).getLocal_path()) && !resourceList.get(position).getReserve_1().equals("1")) {
                        button.setState(0);
                    } else {
                        button.setState(5);
                    }
                    //点击删除附件和下载附件
                    button.setClickable(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is captured when the row is bound, and resourceList is
                            // read again at tap time. A row with no file downloads; any other row
                            // deletes its local files.
                            if (TextUtils.isEmpty(resourceList.get(position).getLocal_path()) && !resourceList.get(position).getReserve_1().equals("1")) {
                                downloadResource(resourceList.get(position));
                            } else {
                                deleteLocalResource(resourceList.get(position));
                            }
                        }
                    });
                }
            };
            rightRecyclerView.setup(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false), rightAdapter);
        } else {
            rightAdapter.notifyDataSetChanged();
        }

        if (rightRecyclerView.getViewState() != MultiRecyclerView.ViewState.CONTENT) {
            rightRecyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }
    }


    /**
     * Parses the question list from the file that downloadResource wrote at local_path, stores it
     * with the resource's priKey in the SaveOrUpdateQuestionAndAnalysisUtil singleton, and then
     * routes to the analysis screen. A parse or IO failure only closes the waiting dialog.
     */
    private void openQuestionAnalysis(final ResourceModel resource) {
        showWaitingDialog("读取中，请稍候");

        Single
                .create(new SingleOnSubscribe<String>() {

                    @Override
                    public void subscribe(@NonNull SingleEmitter<String> e) {
                        try {
                            Logger.log("filePath:" + resource.getLocal_path());
                            FileInputStream fis = new FileInputStream(new File(resource.getLocal_path()));
                            JsonReader reader = new JsonReader(new InputStreamReader(fis));
                            List<QuestionTypeModel> list = CommUtils.getGson().fromJson(reader, new TypeToken<List<QuestionTypeModel>>() {
                            }.getType());
                            // Both values are set before onAnalysisLoaded navigates, so they are
                            // in place when the next screen starts.
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(resource.getPriKey());
                            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(list);

                            e.onSuccess("succss");
                        } catch (Exception ex) {
                            e.onError(ex);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        onAnalysisLoaded(resource, s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                });

    }

    /**
     * Passes the resource's keys, title, module and file path to the routed activity. class_id
     * comes from SelectModuleActivity.getCurrentPeriod, which selectClass set; the waiting dialog
     * closes after navigation is requested.
     */
    private void onAnalysisLoaded(ResourceModel resource, String s) {
        ARouter.getInstance().build("/teach/TeachingQuestionsAnalysisActivity")
                .withString("EXAM_PRI_KEY", resource.getPriKey())
                .withString("EXAM_CLASS_KEY", resource.getClass_id())
                .withString("EXAM_TITLE_KEY", resource.getTitle())//考试title
                .withString("module_id", "" + resource.getModule_id())
                .withString("filePath", resource.getLocal_path())
                .withString("res_pri", resource.getPriKey())
                .withString("class_id", SelectModuleActivity.getCurrentPeriod() + "")
                .withBoolean("isKeTang", false)
                .withBoolean("isPreview", true)
                .navigation();
        dismissProgressDialog();
    }

    /**
     * On the io thread it waits 500 ms, then deletes the question file (local_path) and the answer
     * file (reserve_2), when each path is non-empty. Rows whose reserve_1 is "1" are deleted from
     * the database; other rows keep their record with both paths cleared.
     */
    private void deleteLocalResource(final ResourceModel resource) {
        Single
                .create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<Boolean> e) {
                        try {
                            Thread.sleep(500);
                            if (!TextUtils.isEmpty(resource.getLocal_path())) {
                                FileHelper.getInstance().deleteFile(resource.getLocal_path());
                            }
                            if (!TextUtils.isEmpty(resource.getReserve_2())) {
                                FileHelper.getInstance().deleteFile(resource.getReserve_2());
                            }
                            if (resource.getReserve_1().equals("1")) {
                                DbUtil.getResourceService().delete(resource);
                            } else {
                                // Clearing the paths on the same object held in resourceList makes
                                // the next refresh show the row as not downloaded again.
                                resource.setLocal_path("");
                                resource.setReserve_2("");
                                DbUtil.getResourceService().saveOrUpdate(resource);
                            }

                            e.onSuccess(true);
                        } catch (Exception ex) {
                            Logger.log("delete daoxue attachment error in: " + resource.getPriKey());
                            ex.printStackTrace();
                            e.onError(ex);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull Boolean aBoolean) {
                        // Rows removed from the database are also removed from the in-memory list
                        // by priKey before the redraw; other rows stay and only change state.
                        if (resource.getReserve_1().equals("1")) {
                            removeResourceByKey(resource.getPriKey());
                        }
                        onDeleted(aBoolean);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Redraws even on failure, so each row matches whatever paths its object
                        // holds after the partial delete.
                        refreshRightList();
                    }
                });

    }

    private void onDeleted(Boolean deleted) {
        refreshRightList();
    }

    /**
     * Removes only the first row with a matching priKey. The break also avoids continuing the
     * index loop after the list has shifted.
     */
    private void removeResourceByKey(String key) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).getPriKey().equals(key)) {
                resourceList.remove(i);
                break;
            }
        }
    }


    /**
     * Checks free storage, reports an analytics event, fetches the question and answer data for
     * the resource, and writes two JSON files for it. The file paths, question count and time are
     * recorded on the resource and saved with update.
     */
    private void downloadResource(final ResourceModel resource) {
        if (!DownloadManager.hasEnoughStorage()) {
            showToast("外部存储空间不足，无法下载");
            return;
        }
        BaiduEventUtils.sendEventWithMode(getActivity(), "A1", "资源下载", "模块", "导学分析");
        showWaitingDialog("请稍后...");

        Single.create(new SingleOnSubscribe<DaoXueDetailModel>() {
            @Override
            public void subscribe(SingleEmitter<DaoXueDetailModel> e) {
                K12OkHttpUtils.newRouterRequest(getActivity(), "guiding/basic_data")
                        .addHeader("k12av", "1.1")
                        .addParams("class_id", resource.getClass_id() + "")
                        .addParams("course_id", resource.getCourse_id() + "")
                        .addParams("curricula_id", resource.getUuid() + "")
                        .addParams("is_toa", resource.getNode_id() + "")
                        .build()
                        .execute(new NormalCallBack<BaseModel<DaoXueDetailModel>>() {
                            @Override
                            public void onSuccess(BaseModel<DaoXueDetailModel> o) {
                                handleResponse(o);
                            }

                            @Override
                            public void onFail(ws_ret ws_ret) {
                                e.onError(new Throwable(ws_ret.getMsg()));
                            }

                            @Override
                            public void onNoData(ws_ret ws_ret) {
                                onFail(ws_ret);
                            }

                            private void handleResponse(BaseModel<DaoXueDetailModel> model) {
                                e.onSuccess(model.getData());
                            }
                        });
            }
        })
                .observeOn(Schedulers.io())
                .map(new Function<DaoXueDetailModel, List<QuestionTypeModel>>() {
                    // If any step fails, the mapper returns null. RxJava 2 turns a null from map
                    // into a NullPointerException, so the failure reaches onError, which closes
                    // the dialog and shows a toast.
                    @Override
                    public List<QuestionTypeModel> apply(DaoXueDetailModel model) {
                        try {
                            List<DaoXueDetailModel.QuestionListBean> question_list = model.getQuestion_list();
                            List<QuestionTypeModel> question_type = new ArrayList<QuestionTypeModel>();
                            // Each question gets a 1-based sequence number as a string, an empty
                            // big number, and type 0 changed to 3 with other types kept. When
                            // title_key or parse_key is present, its HtmlImg2String text is
                            // appended to the body or analysis. Example: the third question with
                            // type 0 gets sNumber "3" and type 3.
                            if (question_list != null && question_list.size() > 0) {
                                for (int i = 0; i < question_list.size(); i++) {
                                    QuestionTypeModel question = new QuestionTypeModel();
                                    question.setbNumber("");
                                    question.setUuid(question_list.get(i).getUuid());
                                    question.setsNumber(i + 1 + "");
                                    question.setOptionNum(question_list.get(i).getOptions());
                                    question.setType(question_list.get(i).getType() == 0 ? 3 : question_list.get(i).getType());
                                    question.setAnswer(question_list.get(i).getAnswer());
                                    question.setRate(question_list.get(i).getCorrect());
                                    if (!TextUtils.isEmpty(question_list.get(i).getTitle_key())) {
                                        question.setBody(question_list.get(i).getTitle() + HtmlImg2String.loadHtml(getActivity(), question_list.get(i).getTitle_key()));
                                    } else {
                                        question.setBody(question_list.get(i).getTitle());
                                    }
                                    if (!TextUtils.isEmpty(question_list.get(i).getParse_key())) {
                                        question.setAnalysis(question_list.get(i).getParse() + HtmlImg2String.loadHtml(getActivity(), question_list.get(i).getParse_key()));
                                    } else {
                                        question.setAnalysis(question_list.get(i).getParse());
                                    }
                                    question_type.add(question);
                                }
                            }
                            // Each student answer is linked to its question by uuid and takes that
                            // question's sequence number as item_id. is_right 0 becomes if_right
                            // 1, 1 becomes 3, and any other value becomes 0. An answer with no
                            // matching uuid is still added, with none of these fields set.
                            JiangJieStudentAnswerModel jiangjie = new JiangJieStudentAnswerModel();
                            List<DaoXueDetailModel.StudentListBean> student_list = model.getStudent_list();
                            List<JiangJieStudentAnswerModel.StudentListBean> snuent_list_jiangjie = new ArrayList<JiangJieStudentAnswerModel.StudentListBean>();
                            for (int i = 0; i < student_list.size(); i++) {
                                JiangJieStudentAnswerModel.StudentListBean jiangjie_stu = new JiangJieStudentAnswerModel.StudentListBean();
                                jiangjie_stu.setStudent_id(student_list.get(i).getStudent_id());
                                jiangjie_stu.setStudent_name(student_list.get(i).getStudent_name());
                                List<JiangJieStudentAnswerModel.StudentListBean.AnswersBean> snumbers = new ArrayList<JiangJieStudentAnswerModel.StudentListBean.AnswersBean>();
                                for (int j = 0; j < student_list.get(i).getAnswers().size(); j++) {
                                    JiangJieStudentAnswerModel.StudentListBean.AnswersBean snumber = new JiangJieStudentAnswerModel.StudentListBean.AnswersBean();
                                    for (int k = 0; k < question_type.size(); k++) {
                                        if (student_list.get(i).getAnswers().get(j).getUuid().equals(question_type.get(k).getUuid())) {
                                            snumber.setItem_id(Integer.parseInt(question_type.get(k).getsNumber()));
                                            snumber.setAnswer(student_list.get(i).getAnswers().get(j).getAnswer());
                                            if (student_list.get(i).getAnswers().get(j).getIs_right() == 0) {
                                                snumber.setIf_right(1);
                                            } else if (student_list.get(i).getAnswers().get(j).getIs_right() == 1) {
                                                snumber.setIf_right(3);
                                            } else {
                                                snumber.setIf_right(0);
                                            }
                                            break;
                                        }
                                    }
                                    snumbers.add(snumber);
                                }
                                // Sorts each student's answers by item_id ascending. Example:
                                // answers matched to questions 3 then 1 are stored as 1, 3.
                                Collections.sort(snumbers, new SnumberComparator());
                                jiangjie_stu.setAnswers(snumbers);
                                snuent_list_jiangjie.add(jiangjie_stu);
                            }
                            jiangjie.setStudent_list(snuent_list_jiangjie);
                            String json_analysis = CommUtils.getGson().toJson(jiangjie);
                            // Both files go in the same package directory and are named by
                            // separate currentTimeMillis calls, with ".json" for questions and
                            // "sa.json" for student answers.
                            String path = FileHelper.getInstance().getDaoxueDir(FileHelper.DirType.PACKAGE) + "/";
                            String name = System.currentTimeMillis() + ".json";
                            String analysis_name = System.currentTimeMillis() + "sa.json";



                            // file_size holds the question count, not a byte size. Example: 12
                            // questions give "12".
                            resource.setFile_size(question_type.size() + "");
                            String json = CommUtils.getGson().toJson(question_type);
                            writeFile(json, path, name);
                            // The paths are set only after each file is written, so a failed write
                            // leaves the row without a usable path.
                            resource.setLocal_path(path + name);
                            writeFile(json_analysis, path, analysis_name);
                            resource.setReserve_2(path + analysis_name);
                            resource.setDownload_time(System.currentTimeMillis() + "");
                            // The resource is also the object in resourceList, so onDownloaded's
                            // refresh shows it as downloaded and opening can read local_path.
                            DbUtil.getResourceService().update(resource);
                            return question_type;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<QuestionTypeModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<QuestionTypeModel> questionTypeModels) {
                        onDownloaded(questionTypeModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * The returned list is not used; the refresh redraws the rows from the objects changed in the
     * map step.
     */
    private void onDownloaded(List<QuestionTypeModel> questionTypeModels) {
        dismissProgressDialog();
        refreshRightList();
    }

    /**
     * File.mkdir creates only the last directory level and does not create missing parents.
     * FileOutputStream truncates an existing file, and getBytes uses the platform default charset.
     */
    private void writeFile(String concreteValuee, String path, String name) throws IOException {
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        File file = new File(path, name);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(concreteValuee.getBytes());
        out.flush();
        out.close();
    }

    /**
     * Adds nothing to the base class; the Rx chains bound with bindUntilEvent end through the
     * lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Orders answer beans by item_id ascending. Example: item_ids 2 and 5 compare as -1, and equal
     * ids give 0. Arguments are cast to AnswersBean, so only lists of that type should be sorted
     * with it.
     */
    private class SnumberComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItemId((JiangJieStudentAnswerModel.StudentListBean.AnswersBean) o1, (JiangJieStudentAnswerModel.StudentListBean.AnswersBean) o2);

        }

        public int compareItemId(JiangJieStudentAnswerModel.StudentListBean.AnswersBean o1, JiangJieStudentAnswerModel.StudentListBean.AnswersBean o2) {
            int a = o1.getItem_id();
            int b = o2.getItem_id();
            return a > b ? 1 : a == b ? 0 : -1;
        }


    }
}
