/*
 * Shows a summary of one exercise: a chart of how many students fall in each section, headline
 * statistics and names of students who did or did not submit. newInstance stores the title and two
 * ids as arguments. setupView binds the views, and initViews then reads the arguments and calls
 * loadAbstract, so setupView must run first. loadAbstract requests the summary off the main thread
 * and hands the result to showAbstract on the main thread. showAbstract fills the chart through
 * buildScaleList, sets the static name lists and fills the labels. Clicks on the two name labels
 * open showNameListDialog with one of those lists.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.ZhaiYaoModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.recycleview.StuGridAutofitDecoration;

public class TeachingWebAbstractFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private ChartLayout chartLayout;
    private SimpleDraweeView imageView;
    private TextView contentView4;
    private TextView correctRateView;
    private TextView unitView;
    private TextView avgLabelView;
    private TextView totalStudentView;
    private TextView passRateView;
    private TextView secondLabelView;
    private TextView commitStudentView;
    private TextView commitNameView;
    private TextView uncommitStudentView;
    private TextView uncommitNameView;
    private View loadingView;
    private TextView bottomTitleView;

    /**
     * Static, so every instance shares these lists and each load overwrites them; onClick reads
     * whatever the most recent showAbstract stored, which may be null before any load succeeds.
     */
    public static List<String> attendStudents;
    public static List<String> notAttendStudents;
    private List<ChartModel> chartModels;
    /**
     * Created once and reused; buildScaleList clears it before refilling so repeated loads do not
     * pile up ticks.
     */
    private List<Integer> chartScales = new ArrayList<>();

    /**
     * Filled from the arguments in initViews and sent as request parameters by loadAbstract.
     */
    private int typeId;
    private int contentId;

    /**
     * The bundle keys written here must match the ones initViews reads back.
     */
    public static TeachingWebAbstractFragment newInstance(String activityTitle, int typeId, int contentId) {
        Bundle bundle = new Bundle();
        TeachingWebAbstractFragment fragment = new TeachingWebAbstractFragment();
        bundle.putString("title", activityTitle);
        bundle.putInt("type_id", typeId);
        bundle.putInt("content_id", contentId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.teach_lianxi_abstract;
    }

    @Override
    public void setupView(View view) {

        titleView = (TextView) findView(view, R.id.tv_title);
        chartLayout = (ChartLayout) findView(view, R.id.chartView);
        imageView = (SimpleDraweeView) findView(view, R.id.imageView);
        contentView4 = (TextView) findView(view, R.id.tv_content);
        correctRateView = (TextView) findView(view, R.id.tv_correct_rate);
        unitView = (TextView) findView(view, R.id.tv_title1);
        avgLabelView = (TextView) findView(view, R.id.tv_name1);
        totalStudentView = (TextView) findView(view, R.id.tv_total_student);
        passRateView = (TextView) findView(view, R.id.tv_jige);
        secondLabelView = (TextView) findView(view, R.id.tv_name2);
        commitStudentView = (TextView) findView(view, R.id.tv_commit_student);
        uncommitStudentView = (TextView) findView(view, R.id.tv_uncommit_student);
        bottomTitleView = (TextView) findView(view, R.id.tv_bottom_title);
        // Shown while a request is in flight and hidden on each completion path of loadAbstract.
        loadingView = findView(view,R.id.load_data);

        uncommitNameView=(TextView) findView(view,R.id.tv_num4);
        commitNameView=(TextView) findView(view,R.id.tv_commitname);
        // Both name labels share this fragment's onClick, which tells them apart by view id.
        uncommitNameView.setOnClickListener(this);
        commitNameView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Shows the argument title until showAbstract replaces it with the server title and
        // question count.
        titleView.setText(getArguments().getString("title"));
        imageView.setVisibility(View.GONE);
        contentView4.setVisibility(View.GONE);

        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");

        loadAbstract();
    }

    private void loadAbstract() {
        loadingView.setVisibility(View.VISIBLE);
        // The callback-style request is wrapped in a Single so it can be bound to the fragment
        // lifecycle: it is disposed on DETACH, runs on the io scheduler and delivers to the main
        // thread.
        Single.create(new SingleOnSubscribe<ZhaiYaoModel>() {
            @Override
            public void subscribe(final SingleEmitter<ZhaiYaoModel> emitter) {
                K12OkHttpUtils.newRouterRequest(getActivity(), "lesson_record/exercise_abstract")
                              .addHeader("k12av", "1.1")
                              .addParams("type_id", "" + typeId)
                              .addParams("content_id", "" + contentId)
                              .build()
                              .execute(new NormalCallBack<BaseModel<ZhaiYaoModel>>() {
                                  @Override
                                  public void onSuccess(BaseModel<ZhaiYaoModel> object) {
                                      handleSuccess(object);
                                  }

                                  // Failure and no-data are handled inside the callback itself:
                                  // they hide the loader and toast the server message without
                                  // signalling the emitter, so the observer's onError only sees
                                  // exceptions thrown in handleSuccess.
                                  @Override
                                  public void onFail(ws_ret ret) {
                                      loadingView.setVisibility(View.GONE);
                                      showToast(ret.getMsg());
                                  }

                                  @Override
                                  public void onNoData(ws_ret ret) {
                                      loadingView.setVisibility(View.GONE);
                                      showToast(ret.getMsg());
                                  }

                                  // Only this path completes the Single; any exception while
                                  // logging or reading the data goes to onError instead.
                                  public void handleSuccess(BaseModel<ZhaiYaoModel> baseModel) {
                                      try {
                                          Logger.log("------ZhaiYaoModel----" + CommUtils.getGson().toJson(baseModel.getData()));
                                          ZhaiYaoModel model = baseModel.getData();
                                          emitter.onSuccess(model);
                                      } catch (Exception e) {
                                          emitter.onError(e);
                                      }
                                  }
                              });
            }
        }).compose(this.bindUntilEvent(FragmentEvent.DETACH))
          .subscribeOn(Schedulers.io())//执行上面的在子线程里
          .observeOn(AndroidSchedulers.mainThread())//执行下面的在主线程里
          .subscribe(new SingleObserver<ZhaiYaoModel>() {
              @Override
              public void onSubscribe(Disposable disposable) {
              }

              @Override
              public void onSuccess(ZhaiYaoModel model) {
                  handleModel(model);
              }

              // Draws the data before hiding the loader.
              public void handleModel(ZhaiYaoModel model) {
                  showAbstract(model);
                  loadingView.setVisibility(View.GONE);
              }

              @Override
              public void onError(Throwable e) {
                  loadingView.setVisibility(View.GONE);
                  showToast(e.getMessage());
              }
          });
    }

    /**
     * Score mode is 1; any other value is treated as accuracy mode, which changes the title, the
     * main figure, its unit and the meaning of the second figure.
     */
    private void showAbstract(final ZhaiYaoModel model) {
        attendStudents=model.getAttend_student();
        notAttendStudents=model.getNot_attend_student();
        if (model.getScore_mode() == 1) {
            titleView.setText(model.getTitle() + "(共" + model.getQuestion_num() + "题,总分" + model.getTotal_score() + "分)");
        } else {
            titleView.setText(model.getTitle() + "(共" + model.getQuestion_num() + "题)");
        }
        // One colour per chart section, used by index, so the section list must hold at most four
        // entries.
        int[] resIds = new int[]{ R.color._63DE78, R.color._62B4FB, R.color._FECC75,R.color._F97871};
        List<ZhaiYaoModel.ListEntity> list = model.getList();
        // With an empty or null list only the title and name lists are updated; the chart and
        // counts keep their previous contents.
        if (model.getList() == null || model.getList().size() == 0) {
            showToast("摘要数据为空");
        } else {
            chartModels = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Each bar is labelled with the section's student count and coloured by its
                // position.
                ChartModel model1 = new ChartModel("" + list.get(i).getNum(), list.get(i).getSection(), getResources().getColor(resIds[i]));
                chartModels.add(model1);
            }

            // Ticks are scaled to the class size rather than to the largest section, so every bar
            // shares the same axis.
            buildScaleList(model.getTotal_num());
            chartLayout.setData(chartModels, chartScales, "人");

            if (model.getScore_mode() == 1) {
                correctRateView.setText(Utils.formatScore(model.getAvg_score()));
                unitView.setText("分");
                avgLabelView.setText("班级均分");
                // Score mode reads the fourth section, so there must be exactly four sections
                // here; students in that section count as failing.
                double d = (double) (model.getAttend_num() - list.get(3).getNum());
                // Guards the division below; with no participants the pass rate reads 0.
                if (model.getAttend_num() == 0) {
                    totalStudentView.setText("0");
                } else {

                    // Pass rate is passing participants over participants, rounded half up to two
                    // decimals and scaled to a percentage; for example 20 participants with 5 in
                    // the fourth section gives 15/20 = 0.75, then 75.0.
                    double d1 = d / (double) model.getAttend_num();
                    BigDecimal b   =   new   BigDecimal(d1);
                    double   f1   =   b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue()*100;
                    totalStudentView.setText(Utils.formatScore(""+f1));
                }
                // In score mode totalStudentView holds the pass rate; in accuracy mode the same
                // view holds the class size, and secondLabelView names which one is shown.
                passRateView.setVisibility(View.VISIBLE);

                secondLabelView.setText("及格率");
                bottomTitleView.setText("班级均分和及格率均只统计已参与的学生，未参与的学生不计入统计");

            } else {
                correctRateView.setText(Utils.formatScore(model.getAvg_question_accuracy()));
                unitView.setText("%");
                avgLabelView.setText("平均正确率");
                passRateView.setVisibility(View.GONE);
                secondLabelView.setText("班级总人数");
                totalStudentView.setText(model.getTotal_num() + "");
                bottomTitleView.setText("平均正确率只统计已参与的学生，未提交的学生不计入统计");
            }
                // Applies to both modes; the uncommitted count is class size minus participants.
                commitStudentView.setText(model.getAttend_num() + "");
                uncommitStudentView.setText((model.getTotal_num() - model.getAttend_num()) + "");
        }
    }


    /**
     * Builds evenly spaced axis ticks from 0 up to at least totalNum, choosing the step from the
     * class size: 1 to 10 uses 2, 11 to 30 uses 5, 31 to 59 uses 10, anything else 15.
     */
    private void buildScaleList(int totalNum) {
        if (chartScales != null && chartScales.size() != 0) {
            chartScales.clear();
        }
        // A class of zero still gets two ticks, 0 and 1, so the chart has a nonempty range.
        if (totalNum == 0) {
            chartScales.add(0);
            chartScales.add(1);
        } else {
            int d, i, precision = 15;
            if (totalNum <= 10 && totalNum > 0) {
                precision = 2;
            } else if (totalNum <= 30 && totalNum > 10) {
                precision = 5;
            } else if (totalNum > 30 && totalNum < 60) {
                precision = 10;
            }
            // Rounds the step count up so the last tick reaches totalNum; for 23 students the step
            // is 5, 23 % 5 = 3, so d = 5 and ticks are 0, 5, 10, 15, 20, 25.
            if (totalNum % precision == 0) {
                d = totalNum / precision;
            } else {
                d = totalNum / precision + 1;
            }
            // The loop is inclusive, giving d + 1 ticks; 60 students use step 15 and d = 4, giving
            // 0 to 60.
            for (i = 0; i <= d; i++) {
                chartScales.add(i * precision);
            }
        }
    }


    /**
     * Shows the given names in a grid inside a dialog titled with str_title followed by the list
     * label.
     */
    private void showNameListDialog(final List<String> names,String str_title){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View view=inflater.inflate(R.layout.teach_mingdan_dialog,null);
        TextView tv_ok=view.findViewById(R.id.tv_ok);
        TextView tv_title=view.findViewById(R.id.tv_title_mingdan);
        RecyclerView recyclerView= view.findViewById(R.id.recyclerview_md);
        tv_title.setText(str_title+"名单");
       // Every row uses the same layout, item clicks are turned off, and the count and text come
       // straight from the captured names list.
       BaseAdapter baseAdapter=new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                ((TextView)holder.getView(R.id.tv_text)).setText(names.get(position));
            }

            @Override
            public int getItemType(int position) {
                return R.layout.teach_md_dialog_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return false;
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        };
        // The column count comes from the current period, and the same value is passed to the
        // spacing decoration so the gaps match the columns.
        GridLayoutManager hprcHistoryLayoutManager = new GridLayoutManager(getActivity(), CommUtils.getSpanCountForClass(""+ SelectModuleActivity.getCurrentPeriod()));
        recyclerView.setLayoutManager(hprcHistoryLayoutManager);
        recyclerView.setAdapter(baseAdapter);
        StuGridAutofitDecoration gridDecoration = new StuGridAutofitDecoration(getActivity(), CommUtils.getSpanCountForClass("" + SelectModuleActivity.getCurrentPeriod()), 10);
        recyclerView.addItemDecoration(gridDecoration);

        // The dialog is shown before its window content is replaced with the inflated view and
        // resized.
        final AlertDialog dialog= builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);

        Display display=getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        // Sizes the dialog to 79% of the display height and 81% of its width.
        params.height=(int)(display.getHeight()*0.79);
        params.width=(int)(display.getWidth()*0.81);
        dialog.getWindow().setAttributes(params);

        // The inflated layout's own button closes the dialog.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each label opens its list only when that list is nonempty; otherwise a toast says there
        // is no list.
        int id = v.getId();
        if (id == R.id.tv_commitname) {
                if(attendStudents!=null&&attendStudents.size()>0){
                    showNameListDialog(attendStudents,"已提交");
                }else{
                    showToast("暂无名单");
                }
        } else if (id == R.id.tv_num4) {
                if(notAttendStudents!=null&&notAttendStudents.size()>0){
                    showNameListDialog(notAttendStudents,"未提交");
                }else{
                    showToast("暂无名单");
                }
        }
    }
}
