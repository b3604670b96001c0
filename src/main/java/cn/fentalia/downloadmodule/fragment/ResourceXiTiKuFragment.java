/*
 * Lets the user browse a paged list of question-bank items and download them, then shows a
 * downloaded item's questions in a web view. Three bottom tabs filter the list: grade with
 * semester, source type and library. Start-up runs initViews, then loadGradeList, which shows
 * cached grades at once and refreshes them from the network. It then calls initBottomTabs and
 * initBottomOptions to restore or default the selection, and updateSelection to save it and call
 * loadLeftList and showLeftList. Downloading runs downloadPackage, then saveDownloadedQuestions,
 * then writeFile with a database record, and finally redraws the list. Viewing runs
 * initJavaScriptCallback, then loadAnswerPage and loadAnswerModel, then appendQuestions, and
 * shares selectedItemId, answerModel, lastPageIndex and the per-item progress maps.
 */
package cn.fentalia.downloadmodule.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.downloadmodule.R;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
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
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.BaiduEventUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.IDGenerateUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.ToastUtil;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.download.DownloadManager;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.HttpCacheManager;
import fentalia.commonmodule.db.cache.HttpCacheModel;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.TiMuAnswerModel;
import fentalia.commonmodule.response.XiTiKuBottomGradeModel;
import fentalia.commonmodule.response.XiTiKuBottomOtherModel;
import fentalia.commonmodule.response.XiTiKuJsonModel;
import fentalia.commonmodule.response.XiTiKuLeftModel;
import fentalia.commonmodule.widget.HTML5WebView;
import fentalia.commonmodule.widget.IJavaScriptCallBack;
import fentalia.commonmodule.widget.MultiRecyclerView;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;
import fentalia.commonmodule.widget.recycleview.OnLoadMoreListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ResourceXiTiKuFragment extends BaseFragment {
	/**
	 * The right pane with the web view and the empty placeholder always get opposite visibility:
	 * choosing a filter or deleting the open item shows the placeholder, and a successful answer
	 * load shows the pane.
	 */
	private LinearLayout  rightLayout;
	private LinearLayout  emptyLayout;
	private HTML5WebView  webView;
	private BaseAdapter resourceAdapter;
    /**
     * These four ids mirror the current filter; updateSelection rewrites them together and every
     * request, cache key and database query in the fragment is built from them plus courseId.
     */
    private int gradeId;
    private int semesterId;
	private int sourceId;
	private int libraryId;
	/**
	 * Paging cursor from the last list response; load-more sends it as last_id, and showLeftList
	 * turns load-more off when it is -1.
	 */
	private int lastId;
	private int courseId;
	private LinearLayout gradeLayout;
	private TextView gradeTitle;
	private TextView gradeIndicator;
	private LinearLayout typeLayout;
	private TextView typeTitle;
	private TextView typeIndicator;
	private LinearLayout libraryLayout;
	private TextView libraryTitle;
	private TextView libraryIndicator;
	private MultiRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SwipeRefreshLayout refreshLayout;
	private List<XiTiKuLeftModel.ListEntity>leftItems=new ArrayList<>();
	/**
	 * Keys 0, 1 and 2 hold the grade, source and library ids, matching the dialog type index; the
	 * semester is kept only in semesterId.
	 */
	private SparseIntArray selectedIds=new SparseIntArray();
	private String cacheKey;
	/**
	 * Gates only the update button in each list row; downloadPackage clears it at once and
	 * setClickEnabled(true) restores it 500 ms later.
	 */
	private boolean clickEnabled=true;
	/**
	 * Written only by recordClickTime; nothing in the fragment reads it back.
	 */
	private long lastClickTime;
	private List<XiTiKuBottomGradeModel.ListEntity>gradeList=new ArrayList<>();
	private List<XiTiKuBottomOtherModel>typeList=new ArrayList<>();
	private List<XiTiKuBottomOtherModel>libraryList=new ArrayList<>();
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, and all
	 * delayed work here, including the callbacks from OkHttp threads, is posted through it.
	 */
	private static Handler handler = new Handler();
	private List<QuestionTypeModel> questionTypes=new ArrayList<>();//当前解析出来的试题集
	private int selectedItemId=-1;//当前选择的
	private IndicatorDialog indicatorDialog;
	/**
	 * Both maps are keyed by item id and an entry's presence marks an active download; the adapter
	 * checks them with a -1 default, so a stored 0 still counts as in progress.
	 */
	private SparseIntArray downloadProgress=new SparseIntArray();
	private SparseIntArray packageProgress=new SparseIntArray();
	/**
	 * Item id mapped to the package key stored when that item was downloaded; showLeftList refills
	 * it, and a mismatch with the server's current key shows the update button.
	 */
	private SparseArray<String> localUrls=new SparseArray<>();
	/**
	 * Items whose database record has no local path but has the downloading flag set to 1; their
	 * rows get button state 1.
	 */
	private Set<Integer>downloadingIds=new HashSet<>();
	private TiMuAnswerModel answerModel=new TiMuAnswerModel();//当前题型答案
    /**
     * Start index of the last page sent to the web view; appendQuestions only accepts a larger
     * start, so pages go forward once each, and loadAnswerPage resets it to -1.
     */
    private int lastPageIndex=-1;//上次追加的页码
	/**
	 * Set from the first question's group number, "0" or anything else; appendQuestions passes 1
	 * to the page script when it is "0" and 0 otherwise.
	 */
	private String numberMode;

	public static ResourceXiTiKuFragment newInstance (){

		return  new ResourceXiTiKuFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.down_xitiku_fragment_resource;
	}

	@Override
	public void setupView(View parentView) {
		// The tab views with suffixes 0, 1 and 2 line up with the type index that
		// showIndicatorDialog, updateIndicatorArrow and selectedIds use.
		gradeLayout = findView(parentView,R.id.xitiku_index_left_bottom_0);
		gradeTitle = findView(parentView,R.id.xitiku_index_left_bottom_title_0);
		gradeIndicator = findView(parentView,R.id.xitiku_index_left_bottom_indicator_0);
		typeLayout = findView(parentView,R.id.xitiku_index_left_bottom_1);
		typeTitle = findView(parentView,R.id.xitiku_index_left_bottom_title_1);
		typeIndicator = findView(parentView,R.id.xitiku_index_left_bottom_indicator_1);
		libraryLayout = findView(parentView,R.id.xitiku_index_left_bottom_2);
		libraryTitle = findView(parentView,R.id.xitiku_index_left_bottom_title_2);
		libraryIndicator = findView(parentView,R.id.xitiku_index_left_bottom_indicator_2);
		recyclerView = findView(parentView,R.id.xitiku_index_left_rv);
		refreshLayout = findView(parentView,R.id.xitiku_index_left_refresh);
		webView = findView(parentView,R.id.timu_webview);
		emptyLayout =findView(parentView,R.id.xitiku_index_empty_layout);
		rightLayout =findView(parentView,R.id.xitiku_index_right_layout);
	}

	@Override
	public void initViews() {
		// The course comes from the module picked earlier; cacheKey depends on it, so the cached
		// grade list and the saved tab selection are kept per course.
		courseId=SelectModuleActivity.getCurrentResource().getCourse_id();
		cacheKey = IDGenerateUtils.gradeSectionKey(courseId);
		CProgressButton.init(CommonString.CPROGRESS_CONST.actionLabels);
		// Pull-to-refresh is wired and load-more is turned off before any list data exists;
		// load-more is turned on again only by showLeftList.
		initRefresh();
		loadGradeList();
	}

	/**
	 * Runs after a non-empty grade list is known, and it can run twice (once from cache and once
	 * from the network); each run replaces the listeners and reapplies the selection.
	 */
	private void initBottomTabs(){
		gradeLayout.setClickable(true);
		typeLayout.setClickable(true);
		libraryLayout.setClickable(true);
		initBottomOptions();
		gradeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIndicatorDialog(0);
			}
		});
		typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIndicatorDialog(1);
			}
		});
		libraryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIndicatorDialog(2);
			}
		});
	}


	/**
	 * The source and library choices are fixed in the code; only the grades come from the server.
	 */
	private void initBottomOptions(){
		typeList.clear();
		typeList.add(new XiTiKuBottomOtherModel(2,"校本"));
		typeList.add(new XiTiKuBottomOtherModel(1,"云端"));
		typeList.add(new XiTiKuBottomOtherModel(3,"我的"));
		libraryList.clear();
		libraryList.add(new XiTiKuBottomOtherModel(4,"课堂专题"));
		libraryList.add(new XiTiKuBottomOtherModel(2,"专题题库"));
		libraryList.add(new XiTiKuBottomOtherModel(1,"考试卷库"));
		// The saved selection is the extra field of the grade-list cache record, split on "-";
		// only a five-part value is used and part 0 is not read, so "a-7-2-1-4" restores grade 7,
		// semester 2, source 1 and library 4.
		HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(cacheKey);
		if (cacheModel != null && !TextUtils.isEmpty(cacheModel.getExtra()) && cacheModel.getExtra().split("-").length==5) {
			String[] split = cacheModel.getExtra().split("-");
			gradeId=Integer.valueOf(split[1]);
			semesterId = Integer.valueOf(split[2]);
			sourceId=Integer.valueOf(split[3]);
			libraryId=Integer.valueOf(split[4]);
		} else {
			// The fallback picks the first grade and its semester, so it needs gradeList to hold
			// at least one entry.
			gradeId=gradeList.get(0).getGrade_id();
			semesterId=gradeList.get(0).getSemester_id();
			sourceId =typeList.get(0).getId();
			libraryId=libraryList.get(0).getId();
		}
		selectedIds.put(0,gradeId);
		selectedIds.put(1,sourceId);
		selectedIds.put(2,libraryId);
		Logger.log("init bottom check:"+gradeId+" "+sourceId+" "+libraryId);
		// effectChanged is false here, so the titles are written and the list loads even when the
		// restored values match the current ones.
		updateSelection(false,semesterId,selectedIds.get(0),selectedIds.get(1),selectedIds.get(2));
	}

	/**
	 * Any cached grade list is shown first, and the network request then runs anyway; a parse
	 * failure of the cached text is only printed and does not stop the request.
	 */
	private void loadGradeList() {
		try {
			String localGrades = HttpCacheManager.getInstance().queryFinal(cacheKey);
			List<XiTiKuBottomGradeModel.ListEntity> grades = (List<XiTiKuBottomGradeModel.ListEntity>) HttpCacheManager.parseString2Object(localGrades);
			if(grades!=null && grades.size()>0){
				gradeList.clear();
				gradeList.addAll(grades);
				initBottomTabs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Single.create(new SingleOnSubscribe<List<XiTiKuBottomGradeModel.ListEntity>>() {
			@Override
			public void subscribe(SingleEmitter<List<XiTiKuBottomGradeModel.ListEntity>> e) throws Exception {
				// Without a network the Single fails at once; onError then shows a toast only when
				// no grades came from the cache.
				if(!CommUtils.isNetworkAvailable()){
					e.onError(new Throwable(getString(R.string.net_cannot_available)));
					return;
				}
				K12OkHttpUtils.newRouterRequest(getActivity(), "question/grade_section")
						.addHeader("k12av", "1.1").build()
						.execute(new NormalCallBack<BaseModel<XiTiKuBottomGradeModel>>() {
							@Override
							public void onSuccess(BaseModel<XiTiKuBottomGradeModel> gradeResponseModel) {
								handleGradeList(gradeResponseModel);
							}

							public void onAfter(){
								super.onAfter();
							}

							@Override
							public void onFail(ws_ret errorModel) {
								e.onError(new Throwable(errorModel.getMsg()));
							}

							@Override
							public void onNoData(ws_ret no_data) {
								// An empty reply is treated exactly like a failure.
								onFail(no_data);
							}

							public void handleGradeList(BaseModel<XiTiKuBottomGradeModel> gradeResponseModel){
								// The saved record keeps its existing extra, so refreshing the
								// grades does not wipe the saved selection, and success is emitted
								// only after the save finishes.
								HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(cacheKey);
								//保存数据
								HttpCacheManager.getInstance().save(cacheKey, gradeResponseModel.getData().getList(), cacheModel!=null?cacheModel.getExtra():"").subscribe(new SingleObserver<Boolean>() {
									@Override
									public void onSubscribe(Disposable d) {
									}

									@Override
									public void onSuccess(Boolean aBoolean) {
										e.onSuccess(gradeResponseModel.getData().getList());
									}

									@Override
									public void onError(Throwable e2) {
										e.onError(e2);
									}
								});
							}
						});
			}
		}).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<XiTiKuBottomGradeModel.ListEntity>>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(List<XiTiKuBottomGradeModel.ListEntity> grades) {
				handleGrades(grades);
			}

			public void handleGrades(List<XiTiKuBottomGradeModel.ListEntity> grades) {
				gradeList.clear();
				gradeList.addAll(grades);
				initBottomTabs();
			}

			@Override
			public void onError(Throwable throwable) {
				// The error is shown to the user only when the tabs have no grades to work with;
				// otherwise it is just logged.
				if (gradeList == null || gradeList.size() == 0) {
					showToast(throwable.getMessage());
				} else {
					Logger.log("ketang index fragment getbottom data error:"+throwable.toString());
				}
			}
		});
	}

	/**
	 * Builds a dropdown under the chosen tab listing that tab's options; a pick changes only that
	 * one dimension and keeps the other two.
	 */
	private void showIndicatorDialog(final int type) {
		IndicatorDialog.ARROW_RECTAGE =0.08f;
		// The dialog is 1.5 times the grade tab's width for every tab, and its radius uses integer
		// division: a 200 px tab gives a 300 px dialog with radius 7.
		int dialogWidth = (int) (1.5*gradeLayout.getWidth());
		indicatorDialog = new IndicatorBuilder(getActivity()).width(dialogWidth)
				.bgColor(Color.WHITE)
				.ArrowDirection(12)
				.radius(dialogWidth / 40)
				.gravity(0x2B0)
				.ArrowRectage(0.5f)
				.layoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))
				.adapter(new BaseAdapter() {

					@Override
					public void convert(BaseViewHolder holder, int position) {
						if(type ==0){
							holder.setText2(R.id.item_dialog_main_upload_title, gradeList.get(position).getGrade_name()+(gradeList.get(position).getSemester_id()==1?"上":"下"));
							// The same grade can appear once per semester, so a grade row is
							// checked only when both its grade id and its semester match.
							holder.setVisibility2(R.id.item_dialog_main_upload_checked, ((selectedIds.get(type)==gradeList.get(position).getGrade_id()) && (semesterId==gradeList.get(position).getSemester_id())?View.VISIBLE:View.GONE));
						}else if(type==1){
							holder.setText2(R.id.item_dialog_main_upload_title, typeList.get(position).getName());
							holder.setVisibility2(R.id.item_dialog_main_upload_checked, ((selectedIds.get(type)==typeList.get(position).getId())?View.VISIBLE:View.GONE));
						}else {
							holder.setText2(R.id.item_dialog_main_upload_title, libraryList.get(position).getName());
							holder.setVisibility2(R.id.item_dialog_main_upload_checked, ((selectedIds.get(type)==libraryList.get(position).getId())?View.VISIBLE:View.GONE));
						}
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
					public void onItemClick(View v, int position) {
						// The placeholder is shown before updateSelection runs, including when the
						// pick repeats the current filter and nothing reloads.
						indicatorDialog.dismiss();
						emptyLayout.setVisibility(View.VISIBLE);
						rightLayout.setVisibility(View.GONE);
						if(type==0){
							updateSelection(true,gradeList.get(position).getSemester_id(),gradeList.get(position).getGrade_id(),selectedIds.get(1),selectedIds.get(2));
						}else if(type==1){
							updateSelection(true,semesterId,selectedIds.get(0),typeList.get(position).getId(),selectedIds.get(2));
						}else {
							updateSelection(true,semesterId,selectedIds.get(0),selectedIds.get(1),libraryList.get(position).getId());
						}
					}

					@Override
					public int getItemCount() {
						return type == 0?gradeList.size():(type==1?typeList.size():libraryList.size());
					}
				}).create();
		indicatorDialog.setCanceledOnTouchOutside(true);
		if(type==0){
			indicatorDialog.show(gradeLayout);
		}else if(type==1){
			indicatorDialog.show(typeLayout);
		}else {
			indicatorDialog.show(libraryLayout);
		}
		// The dismiss listener is attached after show because getDialog is read at that point; it
		// puts the tab's arrow back when the dialog closes.
		indicatorDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateIndicatorArrow(false,type);
			}
		});
		updateIndicatorArrow(true,type);
	}

	//更新底部Tab选中状态指示图标
	private void updateIndicatorArrow(boolean isExpand,int index){
		// Any index other than 0 or 1 is treated as the library tab.
		if(isExpand){
			if(index==0){
				gradeIndicator.setBackgroundResource(R.drawable.down_rotate_ic_drop_down);
			}else if(index==1){
				typeIndicator.setBackgroundResource(R.drawable.down_rotate_ic_drop_down);
			}else {
				libraryIndicator.setBackgroundResource(R.drawable.down_rotate_ic_drop_down);
			}
		}else {
			if(index==0){
				gradeIndicator.setBackgroundResource(R.drawable.down_ic_arrow_drop_down_red);
			}else if(index==1){
				typeIndicator.setBackgroundResource(R.drawable.down_ic_arrow_drop_down_red);
			}else {
				libraryIndicator.setBackgroundResource(R.drawable.down_ic_arrow_drop_down_red);
			}
		}
	}

	//更新底部选中状态,是否需要重新请求列表数据
	private void updateSelection(boolean effectChanged,int newSemester,int newGrade,int newType,int newLibrary) {
		// Picks from the dialog pass true, so a choice equal to all four current values (grade,
		// source, library and semester) returns early without reloading or resetting anything.
		if(effectChanged && (selectedIds.get(0)==newGrade && selectedIds.get(1)==newType && selectedIds.get(2)==newLibrary && newSemester ==semesterId)){
			return;
		}
		selectedIds.put(0,newGrade);
		selectedIds.put(1,newType);
		selectedIds.put(2,newLibrary);
		// A name lookup returns an empty string when the id is not in its list; a semester of 1
		// adds 上 and any other value adds 下.
		String gradeStr = getGradeName(selectedIds.get(0));
		String typeStr = getTypeName(selectedIds.get(1));
		String libraryStr = getLibraryName(selectedIds.get(2));
		semesterId =newSemester;
		String sem = "";
		if(newSemester==1){
			sem = "上";
		}else {
			sem = "下";
		}
		gradeStr +=sem;
		gradeTitle.setText(gradeStr);
		typeTitle.setText(typeStr);
		libraryTitle.setText(libraryStr);
		gradeId =newGrade;
		semesterId=newSemester;
		sourceId =newType;
		libraryId =newLibrary;
		// Expects a cache record under cacheKey; loadGradeList's save creates one before the
		// grades are emitted, and cached grades can only exist if a record does.
		HttpCacheModel cacheModel = DbUtil.getHttpCacheService().query(cacheKey);
		cacheModel.setExtra(IDGenerateUtils.xiTiKuBottomExtra(courseId,gradeId,semesterId,sourceId,libraryId));
		DbUtil.getHttpCacheService().saveOrUpdate(cacheModel);
		// The selected item and both progress maps describe the old filter, so they are reset
		// before the new list loads.
		selectedItemId =-1;
		//当前题型的下载进度
		packageProgress.clear();
		downloadProgress.clear();
		loadLeftList(true,true);
	}

	//加载左侧列表
	private void loadLeftList(final boolean isFirstIn, final boolean isRefresh) {
		// The cache key covers course, grade, semester, source and library, so each filter
		// combination has its own cached list.
		final String cacheUrl = IDGenerateUtils.xiTiKuServerId(courseId,gradeId, semesterId, sourceId, libraryId);
		Logger.log("left tree url:"+cacheUrl);
		// Only the first load after a filter change shows cached items straight away; the network
		// request always follows.
		if(isRefresh && isFirstIn){//查询本地数据 首先查询本地数据 初始化,若有更加判断本地缓存
			//查询本地数据
			try {
				leftItems.clear();
				String localTree = HttpCacheManager.getInstance().queryFinal(cacheUrl);
				// This local list hides the field; the field was cleared just above and gets the
				// cached entries copied in.
				List<XiTiKuLeftModel.ListEntity> leftItems =  (List<XiTiKuLeftModel.ListEntity>) HttpCacheManager.parseString2Object(localTree);
				if(leftItems!=null && leftItems.size()>0){
					this.leftItems.addAll(leftItems);
					showLeftList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Single.create(new SingleOnSubscribe<XiTiKuLeftModel>() {
			@Override
			public void subscribe(SingleEmitter<XiTiKuLeftModel> e) throws Exception {
				if(!CommUtils.isNetworkAvailable()){
					e.onError(new Throwable(getString(R.string.net_cannot_available)));
					return;
				}
				OkHttpRequest.Builder builder = K12OkHttpUtils.newRouterRequest(getActivity(), "question/list")
						.addHeader("k12av", "1.1")
						.addParams("course_id",""+courseId)
						.addParams("grade_id",""+gradeId)
						.addParams("semester_id",""+semesterId)
						.addParams("source",""+sourceId)
						.addParams("library",""+libraryId);
				// A refresh leaves out last_id and gets the first page; load-more sends the cursor
				// from the previous response.
				if (!isRefresh) {//加载更多需要last=id
					builder.addParams("last_id",""+lastId);
				}
				Logger.log("start get left data");
				builder.execute(new NormalCallBack<BaseModel<XiTiKuLeftModel>>() {
					@Override
					public void onFail(ws_ret no_service) {
						e.onError(new Throwable(no_service.getMsg()));
					}

					@Override
					public void onNoData(ws_ret no_data) {
						// No data ends the refresh and shows the empty state without signalling
						// the emitter, so neither handler below runs for that request.
						refreshLayout.setRefreshing(false);
						recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
					}

					@Override
					public void onAfter(){
						super.onAfter();
					}

					@Override
					public void onSuccess(BaseModel<XiTiKuLeftModel> leftModelBaseModel) {
						handleLeftModel(leftModelBaseModel);
					}

					public void handleLeftModel(BaseModel<XiTiKuLeftModel> leftModelBaseModel){
						try {
							e.onSuccess(leftModelBaseModel.getData());
						} catch (Exception ex) {
							e.onError(ex);
						}
					}
				});
			}
		}).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<XiTiKuLeftModel>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onSuccess(XiTiKuLeftModel leftModel) {
				handleLeftData(leftModel);
			}

			public void handleLeftData(XiTiKuLeftModel leftModel) {
				refreshLayout.setRefreshing(false);
				// For a refresh the new page replaces leftItems; for load-more it is appended and
				// the load-more spinner is finished.
				lastId = leftModel.getLast_id();
				if (isRefresh) {
					leftItems.clear();
				}else {
					recyclerView.loadMoreComplete();
				}

				// The whole accumulated list is cached after each page, with lastId as the extra,
				// so the cache holds every page loaded so far.
				leftItems.addAll(leftModel.getList());
				//保存，分页数据，需要多次保存
				HttpCacheManager.getInstance().save(cacheUrl,leftItems,""+lastId).subscribe();
				showLeftList();
			}

			@Override
			public void onError(Throwable throwable) {
				refreshLayout.setRefreshing(false);
				// Any failure turns load-more off until a later successful showLeftList turns it
				// back on.
				recyclerView.setLoadMoreEnabled(false);
				//刷新时且本地数据没有
				if (isRefresh && isFirstIn && leftItems.size() == 0) {
					// The error view is shown only when the first load for a filter also found
					// nothing in the cache; otherwise the list stays and a toast explains the
					// error.
					recyclerView.setViewState(MultiRecyclerView.ViewState.ERROR);
				} else {
					String message = throwable.getMessage();
					showToast(message);
					Logger.log("xitiku index fragment getLeftData error:" + throwable.toString());
				}
			}
		});
	}

	//显示左侧列表
	private void showLeftList(){
		//更新已下在的列表
		List<ResourceModel> localResources = DbUtil.getResourceService().query(" where course_id=? and grade_id=? and node_id=? and exam_type=?",""+courseId,""+gradeId,""+semesterId,""+libraryId);
		localUrls.clear();
		downloadingIds.clear();
		if(localResources!=null && localResources.size()>0){
			for (int i = 0; i <localResources.size() ; i++) {
				if(!TextUtils.isEmpty(localResources.get(i).getLocal_path())){
                    localUrls.append(Integer.parseInt(localResources.get(i).getItem_id()),localResources.get(i).getNet_url());
				}else {
					if(localResources.get(i).getDownloading()==1){
						downloadingIds.add(Integer.parseInt(localResources.get(i).getItem_id()));
					}
				}
			}
		}
		if (leftItems.size()>0) {
			if (recyclerView.getAdapter() == null) {
				// The adapter is created only once and reads the shared fields when it binds, so
				// later calls just notify it.
				resourceAdapter = new BaseAdapter() {
					@Override
					public void convert(BaseViewHolder holder, final int position) {
						RelativeLayout titleLayout = holder.getView(R.id.item_resource_layout_bg);
						holder.setText2(R.id.item_resource_title,leftItems.get(position).getTitle());
						CProgressButton progressButton1=holder.getView(R.id.item_resource_right1);
						progressButton1.setVisibility(View.GONE);
						final XiTiKuLeftModel.ListEntity tempModel=leftItems.get(position);
						// The open item is shown with a grey background and all other rows with
						// white.
						if(selectedItemId ==tempModel.getId()){
							titleLayout.setBackgroundColor(getResources().getColor(R.color._F5F5F5));
						}else {
							titleLayout.setBackgroundColor(getResources().getColor(R.color._ffffff));
						}
						CProgressButton progressButton=holder.getView(R.id.item_resource_right2);
						String localUrl = localUrls.get(tempModel.getId());
						// Checked in this order: an active download shows progress, a local copy
						// shows the downloaded state, and otherwise the row shows state 1 or 0
						// depending on downloadingIds.
						if(downloadProgress.get(tempModel.getId(),-1)!=-1){//正在下载
							progressButton.setProgress(downloadProgress.get(tempModel.getId()));
                        }else if (!TextUtils.isEmpty(localUrl)) {
							// A local copy whose stored key differs from the server's current key
							// gets the update button, unless an update is already in progress.
							progressButton.setState(5);
							if(packageProgress.get(tempModel.getId(),-1)!=-1){//整体更新包下载中
								progressButton1.setProgress(packageProgress.get(tempModel.getId()));
							}else if(!localUrl.equals(tempModel.getKey())){//更新
								progressButton1.setVisibility(View.VISIBLE);
								progressButton1.setState(3);
								progressButton1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Ignored while clickEnabled is false, which stops repeat
										// taps during a download and for 500 ms after it ends.
										if(clickEnabled){
											// Deletes the current copy first and then downloads
											// again with isUpdate true; if the delete fails, the
											// progress entry is cleared and clicks are enabled
											// again.
											final ResourceModel resourceModel = DbUtil.getResourceService().query(IDGenerateUtils.xiTiKuServerIdBody(courseId,gradeId,semesterId,libraryId,tempModel.getId()));
											CommUtils.deleteResource(getActivity(),resourceModel).subscribe(new SingleObserver<String>() {
												@Override
												public void onSubscribe(Disposable d) {
												}

												@Override
												public void onSuccess(String s) {
													dismissProgressDialog();
													BaiduEventUtils.sendEventWithParam(getActivity(),"A1","资源下载","模块","习题库");
													downloadPackage(tempModel,true);//下载整体更新包
												}

												@Override
												public void onError(Throwable e) {
													dismissProgressDialog();
													removeProgress(tempModel.getId(),true);
													setClickEnabled(true);
												}
											});
										}
									}
								});
							}else {
								progressButton1.setVisibility(View.GONE);
							}
						}else{//需要下载
							if (downloadingIds.contains(tempModel.getId())) {
								progressButton.setState(1);
							} else {
								progressButton.setState(0);
							}
						}
						// Every state uses the same handler; downloadPackage then either
						// downloads, when no record exists, or deletes the existing record and its
						// files.
						progressButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BaiduEventUtils.sendEventWithParam(getActivity(),"A1","资源下载","模块","习题库");
								downloadPackage(tempModel,false);
							}
						});
					}

					@Override
					public int getItemType(int position) {
						return R.layout.down_item_xitiku_resource_layout;
					}

					@Override
					public boolean isItemClickEnabled() {
						return true;
					}

					@Override
					public void onItemClick(View v, final int position) {
						// Tapping the item that is already open does nothing; a new item is
						// highlighted, and its questions load only if it has a local copy.
						final int itemId=leftItems.get(position).getId();
						if(itemId !=selectedItemId){
							selectedItemId=itemId;
							resourceAdapter.notifyDataSetChanged();
							//check this item is downloaded
							if(!TextUtils.isEmpty(localUrls.get(itemId))){
								initJavaScriptCallback();
							}else {
								showToast("请先下载当前习题库再查看");
							}
						}
					}

					@Override
					public int getItemCount() {
						return leftItems.size();
					}
				};
				// Load-more asks for the next page using lastId, without a cache read and without
				// a refresh.
				recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						Logger.log("start loadmore ");
						loadLeftList(false, false);
					}
				});
				layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
				recyclerView.setup(layoutManager, resourceAdapter);
				((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
			} else {
				recyclerView.getAdapter().notifyDataSetChanged();
			}
			recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
			// The server marks the last page by returning -1 as last_id.
			if(lastId ==-1){
				recyclerView.setLoadMoreEnabled(false);
			}else {
				recyclerView.setLoadMoreEnabled(true);
			}
		} else {
			recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
		}
	}

	/**
	 * Orders group-number strings by the value Utils.parseChineseNumber gives them; it returns
	 * only 1 or -1, so two strings with equal parsed values give -1.
	 */
	public static class IndexComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			String category_1 = (String) lhs;
			String category_2 = (String) rhs;
			return compareByNumber(category_1, category_2);
		}
		public int compareByNumber(String s1, String s2) {
			if (Utils.parseChineseNumber(s1) > Utils.parseChineseNumber(s2)) {
				return 1;
			}
			return -1;
		}
	}

	/**
	 * 按大题号对题目分组
	 *
	 * @return 分组后的题目，没有题目时返回null
	 */
	public List<List<QuestionTypeModel>> groupQuestionsByNumber() {
		// Uses the questionTypes field filled by loadAnswerModel and returns null when it is
		// empty; a later exception is printed and the list built so far, possibly null, is
		// returned.
		List<List<QuestionTypeModel>> question_category = null;
		try {
			if (questionTypes == null || questionTypes.size() <= 0) {
				return question_category;
			}
			List<String> question_number = new ArrayList<>();
			for (int i = 0; i < questionTypes.size(); i++) {
				question_number.add(questionTypes.get(i).getbNumber());
			}
			// The number mode comes from the first question only.
			if(question_number.get(0).equals("0")){
				numberMode = "0";
			}else {
				numberMode ="1";
			}
			// Duplicates are removed keeping first-seen order, and the list is sorted only when
			// its first entry is not empty.
			question_number = removeDuplicates(question_number);
			if (question_number.size() > 0 && !question_number.get(0).equals("") && question_number.get(0)!=null) {
				Collections.sort(question_number, new IndexComparator());
			}
			question_category = new ArrayList<>();
			// Groups follow the sorted number order and keep the original order inside each group:
			// numbers [B, A, B], where A parses lower, give [[q2], [q1, q3]].
			for (int i = 0; i < question_number.size(); i++) {//一大题号
				List<QuestionTypeModel> items = new ArrayList<>();
				for (int j = 0; j < questionTypes.size(); j++) {
					if (questionTypes.get(j).getbNumber().equals(question_number.get(i))) {
						items.add(questionTypes.get(j));
					}
				}
				question_category.add(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return question_category;
	}

	/**
	 * Runs on the io scheduler and delivers on the main thread; reading the file also replaces the
	 * questionTypes field as a side effect.
	 */
	private Single loadAnswerModel(final int itemId) {
		return  Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
			@Override
			public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> e) throws Exception {
				try {
					// The record is found by the same key downloadPackage stores it under, and its
					// local_path is the JSON file that saveDownloadedQuestions wrote.
					ResourceModel resourceModel = DbUtil.getResourceService().query(IDGenerateUtils.xiTiKuServerIdBody(courseId,gradeId,semesterId,libraryId,itemId));
					FileInputStream fis = new FileInputStream(new File(resourceModel.getLocal_path()));
					JsonReader reader = new JsonReader(new InputStreamReader(fis));
					Type listType = new TypeToken<List<QuestionTypeModel>>() {}.getType();
					Gson gson = new Gson();
					questionTypes = gson.fromJson(reader, listType);
					List<List<QuestionTypeModel>> question_category = groupQuestionsByNumber();
					// When grouping returns null the error is sent first, and the later onSuccess
					// is ignored because a Single emitter accepts only one terminal signal.
					if(question_category==null){
						e.onError(new Throwable());
					}
					e.onSuccess(question_category);
				}  catch (Exception ex) {
					e.onError(ex);
				}
			}
		}).map(new Function<List<List<QuestionTypeModel>>, TiMuAnswerModel>() {
			@Override
			public TiMuAnswerModel apply(List<List<QuestionTypeModel>> question) throws Exception {
				return buildTypeAnswer(question);
			}

			// Flattens the groups into one answer list and builds a map from group position to its
			// running question numbers.
			public TiMuAnswerModel buildTypeAnswer(List<List<QuestionTypeModel>> question){
				TiMuAnswerModel answerModel = new TiMuAnswerModel();
				List<TiMuAnswerModel.ListBean> answerModels = new ArrayList<>();
				JsonObject totalJson = new JsonObject();
				// Numbering runs on across groups: group sizes 2 and 3 give
				// {"1":[1,2],"2":[3,4,5]}.
				int number_id = 1;
				//一大题
				for (int i = 0; i < question.size(); i++) {
					JsonArray itemNumber = new JsonArray();
					for (int j = 0; j < question.get(i).size(); j++) {//一道小题
						itemNumber.add(number_id);
						number_id++;
						TiMuAnswerModel.ListBean item_type_answer = new TiMuAnswerModel.ListBean();
						//大题目序号
						if(question.get(0).get(0).getbNumber().equals("0")){
							// If the very first question's group number is "0", every entry gets
							// 0; otherwise each group's number is parsed with parseChineseNumber.
							item_type_answer.setBNumber(0);
						}else {
							item_type_answer.setBNumber((int) Utils.parseChineseNumber(question.get(i).get(0).getbNumber()));
						}
						// The type and the title come from the first question of the group, so all
						// questions in a group share them.
						item_type_answer.setType_id(question.get(i).get(0).getType());//小题目型号
						item_type_answer.setType_name(question.get(i).get(0).getbTitle());
						// Both the id and the displayed number come from the question's order, so
						// a non-numeric order throws and fails the whole load.
						item_type_answer.setId(Integer.parseInt(question.get(i).get(j).getsNumber()));//小题id
						item_type_answer.setNumber(Integer.parseInt(question.get(i).get(j).getsNumber()));//小题序号
						item_type_answer.setAccuracy("");
						item_type_answer.setAverage("");
						item_type_answer.setStatus(0);
						// The title keeps only the body text before the 【答案】 marker, if the marker
						// is present.
						if(question.get(i).get(j).getBody().contains("【答案】")){
							item_type_answer.setTitle(question.get(i).get(j).getBody().substring(0,question.get(i).get(j).getBody().indexOf("【答案】")));
						}else {
							item_type_answer.setTitle(question.get(i).get(j).getBody());
						}
						answerModels.add(item_type_answer);
					}
					totalJson.add(i + 1 + "", itemNumber);
				}
				answerModel.setList(answerModels);
				answerModel.setItem_id_all(totalJson);
				return answerModel;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Reloads the page and then sets the callback, through which the page asks for its first page
	 * of data and then for later pages.
	 */
	private void initJavaScriptCallback(){
		//重新加载网页
		webView.loadSrcUrl();
		//设置回调模式
		webView.setJavaScriptCallBack(new IJavaScriptCallBack() {
			@Override
			public void onLoadData(String pageCount) {
				Logger.log("count"+pageCount);
				// The page passes its page size, which sizes the first batch.
				loadAnswerPage(pageCount);
			}

			@Override
			public void onPageAndCount(String pageNow, String pageCount) {
				Logger.log("page:"+pageNow+"   "+pageCount);
				// Page n of size c maps to the range [(n-1)*c+1, n*c+1): page 3 of size 10 sends
				// items 21 to 30, which follows on from the first batch of c+1 items.
				appendQuestions(true,((Integer.parseInt(pageNow)-1)*Integer.parseInt(pageCount))+1+"",(Integer.parseInt(pageNow)*Integer.parseInt(pageCount))+1+"");
			}
		});
	}
	/**
	 * Each time the page asks, the whole file is read and grouped again for the currently selected
	 * item.
	 */
	private void loadAnswerPage(final String pageCount){
		loadAnswerModel(selectedItemId).subscribe(new SingleObserver<TiMuAnswerModel>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(TiMuAnswerModel tiMuAnswerModel) {
				handleAnswerModel(tiMuAnswerModel);
			}
			public void handleAnswerModel(TiMuAnswerModel tiMuAnswerModel){
				answerModel =tiMuAnswerModel;
				if(answerModel!=null && answerModel.getList().size()>0){
					emptyLayout.setVisibility(View.GONE);
					rightLayout.setVisibility(View.VISIBLE);
					// Resetting the page guard lets the new item's first batch start at index 0.
					lastPageIndex =-1;
					// The first batch is indices 0 up to pageCount, which is pageCount+1 items.
					appendQuestions(true,0+"",Integer.parseInt(pageCount)+1+"");
				}else {
					emptyLayout.setVisibility(View.VISIBLE);
					rightLayout.setVisibility(View.GONE);
				}
			}
			@Override
			public void onError(Throwable e) {
				showToast(e.getMessage());
			}
		});
	}
	/**
	 * Changes the list it is given in place and returns that same list, keeping the first
	 * occurrence of each value.
	 */
	public static List<String> removeDuplicates(List<String> list){
		Set<String> set = new LinkedHashSet<String>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;
	}

	//分页，追加题目
	private void appendQuestions(final boolean isFirst,final String start,final String end){
		// Posted to the web view so the script runs on its thread; number-format or bounds errors
		// are printed and dropped.
		webView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Pages beyond the end and pages at or before the last sent start are ignored,
					// so repeated or backward requests send nothing.
					if(Integer.parseInt(start)>=answerModel.getList().size() || Integer.parseInt(start)<=lastPageIndex){
						return;
					}
					lastPageIndex=Integer.parseInt(start);
					TiMuAnswerModel tempModel = new TiMuAnswerModel();
					// The end is clamped to the list size, so the last page may be shorter than
					// the others.
					if (Integer.parseInt(end)>answerModel.getList().size()) {
						tempModel.setList(answerModel.getList().subList(Integer.parseInt(start), answerModel.getList().size()));
					}else {
						tempModel.setList(answerModel.getList().subList(Integer.parseInt(start), Integer.parseInt(end)));
					}
					// Every batch carries the full group-number map, not just the part for its own
					// slice.
					tempModel.setItem_id_all(answerModel.getItem_id_all());
					StringBuffer bufferData =new StringBuffer(new Gson().toJson(tempModel));
					// The script call is data_append(json, flag), where flag is 1 when numberMode
					// is "0" and 0 otherwise.
					StringBuffer buffer = new StringBuffer("data_append(").append(bufferData).append(",").append(numberMode.equals("0")?1:0).append(")");
					webView.executeJavascript(buffer.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}
	/**
	 * A pull reloads the first page for the current filter from the network only.
	 */
	private void initRefresh() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLeftList(false,true);
			}
		});
		recyclerView.setLoadMoreEnabled(false);
	}

	/**
	 * Returns the name of the first grade with a matching id, whatever its semester, or an empty
	 * string when none matches.
	 */
	private String getGradeName(int grade_id){
		String gradeStr="";
		for (int i = 0; i < gradeList.size(); i++) {
			if(gradeList.get(i).getGrade_id()==grade_id){
				gradeStr =gradeList.get(i).getGrade_name();
				break;
			}
		}
		return gradeStr;
	}

	private String getTypeName(int type_id){
		String typeStr="";
		for (int i = 0; i < typeList.size(); i++) {
			if(typeList.get(i).getId()==type_id){
				typeStr =typeList.get(i).getName();
				break;
			}
		}
		return typeStr;
	}

	private String getLibraryName(int library_id){
		String libraryStr="";
		for (int i = 0; i < libraryList.size(); i++) {
			if(libraryList.get(i).getId()==library_id){
				libraryStr =libraryList.get(i).getName();
				break;
			}
		}
		return libraryStr;
	}

	/**
	 * isUpdate comes from the update button, which has already deleted the old copy; false comes
	 * from the main button.
	 */
	private void downloadPackage(final XiTiKuLeftModel.ListEntity xiTiKuModel, final boolean isUpdate) {
		// Clicks are disabled before the checks below, so an early return leaves them disabled.
		setClickEnabled(false);
		if (xiTiKuModel==null || TextUtils.isEmpty(xiTiKuModel.getKey())) {
			Logger.logWarning("xitiKuModel = null or the url is null ");
			return;
		}
		final int itemId=xiTiKuModel.getId();
		// The package address is the server file base plus the item's key, and the last path
		// segment of the key later names the files on disk.
		final String downloadUrl =K12OkHttpUtils.getFileUrl(getActivity()) + xiTiKuModel.getKey();
		// A second start is skipped only when the matching progress entry is above zero.
		if ((isUpdate && packageProgress.get(itemId)>0) || (!isUpdate && downloadProgress.get(itemId)>0)){
			return;
		}
		final int tmp_itemId=xiTiKuModel.getId();
		// The record key combines course, grade, semester, library and item, with no source id, so
		// the same item seen under two sources shares one record.
		final ResourceModel bulkXiTiKu = DbUtil.getResourceService().query(IDGenerateUtils.xiTiKuServerIdBody(courseId,gradeId,semesterId,libraryId,tmp_itemId));
		// For an update the record is deleted again, and the code then goes on to the null check
		// below.
		if(isUpdate){
			CommUtils.deleteResource(getActivity(),bulkXiTiKu).subscribe(new SingleObserver<String>() {
				@Override
				public void onSubscribe(Disposable d) {
				}

				@Override
				public void onSuccess(String s) {
					dismissProgressDialog();
					removeProgress(itemId,true);
					setClickEnabled(true);
					if(selectedItemId == itemId){
						rightLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
					showLeftList();
				}

				@Override
				public void onError(Throwable e) {
					dismissProgressDialog();
					removeProgress(itemId,true);
					setClickEnabled(true);
				}
			});
		}

		// With no record a fresh download starts; with a record the other branch deletes it.
		if (bulkXiTiKu == null) {
			final ResourceModel tempModel = new ResourceModel();
			// The key written here is the one every later query for this item uses.
			tempModel.setPriKey(IDGenerateUtils.xiTiKuServerIdBody(courseId,gradeId, semesterId, libraryId, tmp_itemId));//用于作唯一性key
			tempModel.setCourse_id(courseId+"");//课程id
			tempModel.setGrade_id(gradeId+"");//年级id
			tempModel.setExam_type(libraryId);
			tempModel.setReserve_5(xiTiKuModel.getIs_score()+"");//是否有分值
			// node_id holds the semester and exam_type holds the library, matching the columns
			// showLeftList queries.
			tempModel.setNode_id(semesterId + "");//1上学期， 2下学期
			tempModel.setUuid(tmp_itemId+"");//云端题型id
			tempModel.setItem_id(tmp_itemId+"");//云端题型id
			tempModel.setModule_id("14");
			tempModel.setFile_type(9+ "");
			tempModel.setTitle(xiTiKuModel.getTitle());//title
			tempModel.setNet_url(xiTiKuModel.getKey());//代表当前所下载的时那个版本的 版本号 （版本文件名）便于更新提醒
			tempModel.setReserve_1(sourceId+"");//来源
			try {
				if (!CommUtils.isNetworkAvailable()) {
					showToast("网络连接失败");
					setClickEnabled(true);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The record is saved with an empty local path before any download, so until the JSON
			// file is written the row still counts as not downloaded.
			tempModel.setDownloading(0);
			tempModel.setLocal_path("");
			DbUtil.getResourceService().saveOrUpdate(tempModel);
			final String makeDir =FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() + "/";
			Logger.log("download xitiku package: " + downloadUrl+" fileName:"+makeDir+downloadUrl.substring( downloadUrl.lastIndexOf("/")+1, downloadUrl.length()));
			// isUpdate true records progress in downloadProgress and false in packageProgress, and
			// removeProgress later clears the same map for the same flag.
			if(isUpdate){
				downloadProgress.put(xiTiKuModel.getId(),0);
			}else {
				packageProgress.put(xiTiKuModel.getId(),0);
			}
			recordClickTime(itemId,true);
			// When storage is short only a toast is shown; the progress entry and the empty record
			// saved above stay in place.
			if (!DownloadManager.hasEnoughStorage()) {
				showToast("外部存储空间不足，无法下载");
			}else {
				showWaitingDialog();
				Request request = new Request.Builder().get().url(downloadUrl).build();
				// OkHttp calls back on its own thread, so all UI work is posted to the handler
				// with a 500 ms delay.
				OkHttpTask.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, final IOException e) {
						// Clicks come back after both failure and success, each 500 ms later
						// through setClickEnabled.
						setClickEnabled(true);
						handler.postDelayed(new Runnable() {
							public void run() {
								dismissProgressDialog();
								removeProgress(itemId,isUpdate);
								showToast("下载失败,请重试");
							}
						}, 500);
					}

					@Override
					public void onResponse(Call call, final Response response) {
						setClickEnabled(true);
						if (response.isSuccessful()) {
							try {
								// The whole package is read into memory as a string and parsed as
								// XiTiKuJsonModel before any attachments are fetched.
								String json = response.body().string();
								XiTiKuJsonModel xiTiKuPackModel = new Gson().fromJson(json, XiTiKuJsonModel.class);
								response.body().close();
								saveDownloadedQuestions(xiTiKuPackModel,makeDir,downloadUrl,tempModel,isUpdate,xiTiKuModel);
							} catch (Exception e) {
								dismissProgressDialog();
								showToast(e.getMessage());
							}
						} else {
							handler.postDelayed(new Runnable() {
								public void run() {
									dismissProgressDialog();
									removeProgress(itemId,isUpdate);
									showToast("下载失败,请重试");
								}
							}, 500);
						}
					}
				});
			}
		}else {
			// An existing record means the item is downloaded or partly saved, so this branch
			// deletes it, clears progress, closes the open view if it was showing this item, and
			// redraws the list.
			showWaitingDialog();
			CommUtils.deleteResource(getActivity(),bulkXiTiKu).subscribe(new SingleObserver<String>() {
				@Override
				public void onSubscribe(Disposable d) {
				}

				@Override
				public void onSuccess(String s) {
                    dismissProgressDialog();
					removeProgress(itemId,true);
					setClickEnabled(true);
					if(selectedItemId == itemId){
						rightLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
					showLeftList();
				}

				@Override
				public void onError(Throwable e) {
                    dismissProgressDialog();
					removeProgress(itemId,true);
					setClickEnabled(true);
				}
			});
		}
	}

	/**
	 * Pairs a server-relative file path with the local file name the download is saved under.
	 */
	class FileUrlAndName{
		@Expose
		private String url;
		@Expose
		private String fileName;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}

	//1、解析xitiku  2、保存题目元素文件 3、保存题目json数据
	private void saveDownloadedQuestions(final XiTiKuJsonModel xiTiKuModel,
										  final String path,
										  final String packageUrl,
										  final ResourceModel resourceModel,
                                          final boolean isUpdate,
                                          final XiTiKuLeftModel.ListEntity listEntity) {

		// Collects every attachment the package refers to: paragraph content files and each
		// question's body and analysis files.
		List<FileUrlAndName> urlList = new ArrayList<>();
		// Every file goes into one folder, so names need the package file name as a prefix: for a
		// key ending in "abc.json", paragraph 5 is saved as "abc.json5".
		String fileName= packageUrl.substring( packageUrl.lastIndexOf("/")+1, packageUrl.length());
		if(xiTiKuModel.getContexts()!=null && xiTiKuModel.getContexts().size()>0){
			for (int i = 0; i <xiTiKuModel.getContexts().size() ; i++) {
				XiTiKuJsonModel.ContextsEntity contextsEntity = xiTiKuModel.getContexts().get(i);
				// Entries with an empty content URL are skipped here, and findContentText then
				// uses only their inline text.
				if(!TextUtils.isEmpty(contextsEntity.getContentUrl())){
					FileUrlAndName fileUrlAndName = new FileUrlAndName();
					fileUrlAndName.setUrl(contextsEntity.getContentUrl());
					fileUrlAndName.setFileName(fileName+contextsEntity.getContextId());
					urlList.add(fileUrlAndName);
				}
			}
		}
		if(xiTiKuModel.getSections()!=null&&xiTiKuModel.getSections().size()>0){
			for (int i = 0; i <xiTiKuModel.getSections().size() ; i++) {
				XiTiKuJsonModel.SectionsEntity sectionsEntity = xiTiKuModel.getSections().get(i);
				List<XiTiKuJsonModel.SectionsEntity.QuestionsEntity> questionsEntities = sectionsEntity.getQuestions();
				if(questionsEntities!=null && questionsEntities.size()>0){//取出需要执行的
					for (int j = 0; j <questionsEntities.size() ; j++) {
						// Body files are named "A-" plus the question uuid and analysis files "B-"
						// plus the uuid; buildQuestionBody and buildAnalysis read them back under
						// these names.
						if(!TextUtils.isEmpty(questionsEntities.get(j).getBodyUrl())){//主题内容
							FileUrlAndName fileUrlAndName = new FileUrlAndName();
							fileUrlAndName.setUrl(questionsEntities.get(j).getBodyUrl());
							fileUrlAndName.setFileName("A-"+questionsEntities.get(j).getUuid());
							urlList.add(fileUrlAndName);
						}
						if(!TextUtils.isEmpty(questionsEntities.get(j).getAnalysisUrl())){//解析
							FileUrlAndName fileUrlAndName = new FileUrlAndName();
							fileUrlAndName.setUrl(questionsEntities.get(j).getAnalysisUrl());
							fileUrlAndName.setFileName("B-"+questionsEntities.get(j).getUuid());
							urlList.add(fileUrlAndName);
						}

					}
				}
			}
		}
        // An empty array completes straight away, so a package without attachments goes directly
        // to building the JSON.
        FileUrlAndName[] array = new FileUrlAndName[urlList.size()];
        urlList.toArray(array);
		final String finalPath = path;
		// Each URL becomes a one-item Flowable that finishes when its file has downloaded; flatMap
		// subscribes to these inner sources itself, while the subscriber requests results one at a
		// time.
		io.reactivex.Flowable.fromArray(array).flatMap(new Function<FileUrlAndName, Publisher<FileUrlAndName>>() {
				@Override
				public Publisher<FileUrlAndName> apply(final FileUrlAndName fileUrlAndName) throws Exception {
					return io.reactivex.Flowable.create(new FlowableOnSubscribe<FileUrlAndName>() {
						@Override
						public void subscribe(final FlowableEmitter<FileUrlAndName> e) throws Exception {
							// Attachment paths are relative to the same file base as the package.
							String itemUrl = K12OkHttpUtils.getFileUrl(getActivity()) + fileUrlAndName.getUrl();
							new OkHttpRequest.Builder()
									.url(itemUrl)
									.path(finalPath)
									.fileName(fileUrlAndName.getFileName())
									.downLoad(new NormalCallBack<Object>() {
										@Override
										public void onSuccess(Object o) {
											e.onNext(fileUrlAndName);
											e.onComplete();
										}

										@Override
										public void onProgress(long total) {

										}

										@Override
										public void onFail(ws_ret no_service) {
											e.onError(new Exception(no_service.getMsg()));
										}
									});
						}
					}, BackpressureStrategy.BUFFER);
				}
			}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<FileUrlAndName>() {
					private Subscription subscription;

					@Override
					public void onNext(FileUrlAndName s) {
						handleFile(s);
					}

					@Override
					public void onSubscribe(Subscription s) {
						subscription = s;
						// Results are asked for one at a time, and each onNext asks for the next.
						subscription.request(1);
					}

					public void handleFile(FileUrlAndName s){
						subscription.request(1);
					}

					@Override
					public void onError(Throwable t) {
						//下载中断
						showToast(t.getMessage(),1);
						// A failed attachment ends the whole save: no JSON is written, the record
						// keeps its empty local path, and the progress entry is not cleared here.
						dismissProgressDialog();
					}

					@Override
					public void onComplete() {
						try {
							// Runs only after every attachment is on disk, because the body and
							// analysis builders read those files.
							List<QuestionTypeModel> questionTypes= new ArrayList<>();
							List<XiTiKuJsonModel.SectionsEntity> bigItems = xiTiKuModel.getSections();
                            //解析list 用来生成json文件
								for (int i = 0; i < bigItems.size(); i++) {
									for (int j = 0; j < bigItems.get(i).getQuestions().size(); j++) {
									QuestionTypeModel tempModel = new QuestionTypeModel();
									//region 题型相关
									if(bigItems.get(i).getOrder()==null){
										// A missing group order becomes an empty string, and
										// groupQuestionsByNumber then does not sort.
										tempModel.setbNumber("");
									}else {
										tempModel.setbNumber(bigItems.get(i).getOrder());
									}
									tempModel.setsNumber(bigItems.get(i).getQuestions().get(j).getOrder() + "");
									// For optional groups the title gets a "choose N of M" suffix
									// and the score is the group's optional score, normalised
									// through Double, or "0" when empty.
									if(bigItems.get(i).isOptional()){
										tempModel.setbTitle(TextUtils.isEmpty(bigItems.get(i).getBody())?"":bigItems.get(i).getBody() + "(选做题  " + bigItems.get(i).getQuestions().size() + "选" + bigItems.get(i).getOptionalChooseNum() + ")");
										tempModel.setScore(!TextUtils.isEmpty(bigItems.get(i).getOptionalScore())?String.valueOf(Double.parseDouble(bigItems.get(i).getOptionalScore())):"0");
									}else {
										tempModel.setbTitle(TextUtils.isEmpty(bigItems.get(i).getBody())?"":bigItems.get(i).getBody());
										tempModel.setScore(bigItems.get(i).getQuestions().get(j).getScore());
									}
									// The body is the paragraph text, then a <br/>, then the
									// question's inline body and its downloaded body file; the
									// context id must parse as an int.
									tempModel.setBody(buildBody(xiTiKuModel,Integer.parseInt(bigItems.get(i).getQuestions().get(j).getContextId()),buildQuestionBody(bigItems.get(i).getQuestions().get(j),finalPath),finalPath,fileName+bigItems.get(i).getQuestions().get(j).getContextId()));
									tempModel.setOptionNum(!TextUtils.isEmpty(bigItems.get(i).getQuestions().get(j).getOptionNum())?Integer.parseInt(bigItems.get(i).getQuestions().get(j).getOptionNum()):0);
									tempModel.setUuid(bigItems.get(i).getQuestions().get(j).getUuid() + "");
									//endregion
									//region 其他
									tempModel.setType(CommUtils.getQuestionType(bigItems.get(i).getQuestions().get(j).getCategory()));//单选 多选 填空 简答
									// For type 2 the answer goes through
									// CommonString.convertAnswer, and a missing answer becomes an
									// empty string.
									if(bigItems.get(i).getQuestions().get(j).getCorrect()==null){
										tempModel.setAnswer("");
									}else if(CommUtils.getQuestionType(bigItems.get(i).getQuestions().get(j).getCategory())==2){
										tempModel.setAnswer(""+ CommonString.convertAnswer(bigItems.get(i).getQuestions().get(j).getCorrect()));
									}
									else {
										tempModel.setAnswer(bigItems.get(i).getQuestions().get(j).getCorrect());
									}
									tempModel.setAnalysis(buildAnalysis(bigItems.get(i).getQuestions().get(j),finalPath));
									//endregion
									tempModel.setMissingScore(bigItems.get(i).getQuestions().get(j).getMissingScore());
									tempModel.setRate("");
									questionTypes.add(tempModel);
								}
							}
							// The question list is written under the package file name in the same
							// folder and becomes the file that loadAnswerModel reads.
							String json = CommUtils.getGson().toJson(questionTypes);
							writeFile(json,finalPath,fileName);
							resourceModel.setLocal_path(finalPath+fileName);
							// The question count from the package wins, and the number of built
							// questions is used only when the package count is empty.
							resourceModel.setFile_size(TextUtils.isEmpty(xiTiKuModel.getQuestionCount()) ? questionTypes.size() + "" : xiTiKuModel.getQuestionCount());
							resourceModel.setDownload_time(System.currentTimeMillis() + "");//更新下载时间
							DbUtil.getResourceService().saveOrUpdate(resourceModel);
							// The redraw is delayed 500 ms, and the item is reloaded into the web
							// view if it is still the open one.
							handler.postDelayed(new Runnable() {
								public void run() {
									dismissProgressDialog();
									removeProgress(listEntity.getId(),isUpdate);
									showLeftList();
									if(selectedItemId == listEntity.getId()){
										initJavaScriptCallback();
									}
								}
							}, 500);
						} catch (Exception ex) {
							// Any parse or write failure clears the progress entry and shows a
							// retry toast, while the record keeps its empty local path.
							ex.printStackTrace();
							dismissProgressDialog();
							removeProgress(listEntity.getId(),isUpdate);
							showLeftList();
							showToast("下载失败,请重试");
						}
					}
				});
	}

	/**
	 * Creates only one level of directory and truncates any existing file; writes use the platform
	 * default charset.
	 */
	private void writeFile(String json, String path, String fileName) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(path, fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.getBytes());
		out.flush();
		out.close();
	}

	private void showToast(String toast, int style) {
		// Style 0 uses the centred toast layout and any other value the warning layout.
		if (style == 0) {
			new ToastUtil(getActivity(), R.layout.comm_toast_center, toast).show();
		} else {
			new ToastUtil(getActivity(),R.layout.comm_waring_center, toast).show();
		}
	}

	/**
	 * isUpdate picks the same map that downloadPackage filled for that flag.
	 */
	private void removeProgress(int itemId,boolean isUpdate){
		if(isUpdate){
			downloadProgress.delete(itemId);
		}else {
			packageProgress.delete(itemId);
		}
	}

	//记录用户上次点击的时间
	private void recordClickTime(int itemId ,boolean isDownload) {
		// The loop only searches leftItems and has no effect on the result.
		for(int i=0;i<leftItems.size();i++){
			if(leftItems.get(i).getId()==itemId){
				break;
			}
		}
		final long currentTime = System.currentTimeMillis();
		// A download always updates the time; any other call updates it only when at least 1000 ms
		// have passed.
		if(isDownload || currentTime - lastClickTime >= 1 * 1000){
			lastClickTime = currentTime;
		}
	}

	/**
	 * Disabling happens at once while enabling waits 500 ms, so a tap just after a download ends
	 * is still ignored.
	 */
	private void setClickEnabled(boolean value){
		if(value){
			handler.postDelayed(new Runnable() {
				public void run() {
					clickEnabled=value;
				}
			},500);
		}else {
			clickEnabled=value;
		}
	}

	//构建整个题目  段落 题目
	private String buildBody(XiTiKuJsonModel tempModel,int contextId, String body_rul_content,String path,String paraFile) {
		// The paragraph is matched by the question's context id and put in front of the question,
		// and an empty result is replaced with two line breaks so the entry is never blank.
		String paragraph_content = findContentText(tempModel.getContexts(), contextId,path,paraFile);
		if (!TextUtils.isEmpty(paragraph_content)) {
			body_rul_content = paragraph_content + "<br/>" + body_rul_content;
		}
		if(TextUtils.isEmpty(body_rul_content)){
			body_rul_content="<br/><br/>";
		}
		return body_rul_content;
	}

	//构建题目(body+bodyurl)
	private String buildQuestionBody(XiTiKuJsonModel.SectionsEntity.QuestionsEntity tempModel, String path) {
		// Inline body text comes first, then the downloaded "A-" file, read only when the question
		// has a body URL.
		String body_content = TextUtils.isEmpty(tempModel.getBody()) ? "" : tempModel.getBody();
		StringBuffer buffer = new StringBuffer(body_content);
		if(!TextUtils.isEmpty(tempModel.getBodyUrl())){
			buffer.append(readFileText(path,"A-"+tempModel.getUuid()));
		}
		return buffer.toString();
	}

	//构建解析（analysis+url）
	private String buildAnalysis(XiTiKuJsonModel.SectionsEntity.QuestionsEntity tempModel,String path) {
		// Inline analysis comes first, then the downloaded "B-" file, read only when the question
		// has an analysis URL.
		String badAnalysisStr = TextUtils.isEmpty(tempModel.getAnalysis()) ? "" : tempModel.getAnalysis();
		StringBuffer buffer = new StringBuffer(badAnalysisStr);
		if(!TextUtils.isEmpty(tempModel.getAnalysisUrl())){
			buffer.append(readFileText(path,"B-"+tempModel.getUuid()));
		}
		return buffer.toString();
	}

	//读取本地文件内容
	private String readFileText(String path ,String fileName){
		String localContent="";
		try {
			// Path and name are joined directly, so path must end in a separator; the folder built
			// in downloadPackage ends with "/".
			File file = new File(path+fileName);
			FileReader reader = new FileReader(file);
			int count;
			char a[] = new char[1024];
			StringBuffer buffer = new StringBuffer();
			// Reads in 1024-char chunks with the default charset; any failure returns an empty
			// string, even if part of the file was already read.
			while ((count = reader.read(a)) != -1) {
				buffer.append(a,0,count);
			}
			reader.close();
			localContent = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localContent;
	}

	//查询段落
	private String findContentText(List<XiTiKuJsonModel.ContextsEntity> contexts, int contextId,String path ,String paraFile) {
		// Returns the text of the first paragraph whose id matches, or an empty string when there
		// are no paragraphs or none match.
		String contentUrl;
		if (contexts == null || contexts.size() == 0) {
			return "";
		}
		for (XiTiKuJsonModel.ContextsEntity paragraph : contexts) {
			// Each paragraph id is parsed as an int while searching, so a non-numeric id throws
			// into the caller's catch.
			if (contextId==Integer.parseInt(paragraph.getContextId())) {
				// A paragraph with a content URL gets its downloaded file text after its inline
				// content.
				if(!TextUtils.isEmpty(paragraph.getContentUrl())){//表示有后台平台字符串
					contentUrl = readFileText(path,paraFile);
					Logger.log("content:"+paragraph.getContent()+"contentUrl:"+contentUrl);
					return paragraph.getContent() + contentUrl;
				}else {
					return paragraph.getContent();
				}
			}
		}
		return "";
	}
}
