/*
 * Loads and shows a summary of one audio exercise for the current class. The first stage of
 * loadData runs on the io scheduler: it builds the students roster, parses the exercise's JSON
 * file into audioItems and turns those into studentModels. The second stage counts records by
 * level A to D and sorts names by status 5, 1 and 3, then fills chartModels and tickPositions
 * through buildChartData. The main-thread observer writes the counts to the labels and draws the
 * chart. Clicking a count label opens a grid dialog of matching names; the commit button captures
 * abstractLayout as a PNG and opens TeachingReportTouPingActivity. onDestroy disposes the load and
 * clears the shared lists.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingReportTouPingActivity;
import cn.fentalia.teachanalysismodule.utils.AnalysisQueryManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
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
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.AudioLianXiModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.StuAudioLianXiModel;
import fentalia.commonmodule.widget.chart.ChartLayout;
import fentalia.commonmodule.widget.chart.ChartModel;
import fentalia.commonmodule.widget.recycleview.StuGridAutofitDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener: setupView attaches four views to it, and onClick
 * branches on the view id of each.
 */
public class TeachingAudioLianXiAbstractFragment extends BaseFragment implements View.OnClickListener {
    private boolean isPreview;
    private TextView totalStudentCount;
    private TextView uncommitStudentCount;
    private TextView commitStudentCount;
    private TextView correctRateView;
    private TextView titleView;
    private TextView name1View;
    private TextView name2View;
    private TextView bottomTitleView;
    private TextView percentView;
    private TextView qualifiedLabel;
    private SimpleDraweeView imageView;
    private ChartLayout chartLayout;
    private TextView contentView2;
    private TextView num4View;
    private TextView commitNameView;
    private LinearLayout uncommitLayout;
    private LinearLayout totalLayout;
    private LinearLayout rightLayout;
    private LinearLayout leftLayout;


    /**
     * Holds four bars, A to D; buildChartData rebuilds them and refreshChart hands them to
     * chartLayout. onDestroy clears them and sets the field to null.
     */
    private List<ChartModel> chartModels = new ArrayList<>();

    /**
     * These hold the names of records whose status is 1, 3 and 5. Each load recreates them on the
     * io thread and the second stage fills them. onComplete reads them for the counts and onClick
     * reads them for the dialogs.
     */
    private List<String> status1Names;
    private List<String> status3Names;
    private List<String> status5Names;

    /**
     * This is the roster behind the chart scale and the roster count. In single-login mode it is
     * built from answer records; otherwise it is queried by classId.
     */
    private List<StudentDbModel> students;

    /**
     * These are axis ticks from 0 upward in equal steps, computed in buildChartData from the
     * roster size.
     */
    private List<Integer> tickPositions = new ArrayList<>();

    private List<QuestionTypeModel> questionTypes = null;

    private int classId;//班级id
    private int courseId;//科目id

    /**
     * This key selects answer records in single-login mode.
     */
    private String prikey;
    private String title;
    private String resPri;//表示当前练习的pri

    /**
     * shareReport sets these capture paths on the io thread; its main-thread callback puts them
     * into the intent.
     */
    private List<String> captureePaths;

    private String filePath;

    private int moduleId;

    private Button commitButton;

    /**
     * These are the items parsed from the resource's JSON file, in file order; each one becomes
     * one StuAudioLianXiModel.
     */
    private List<AudioLianXiModel.DataBean.ListBean> audioItems = null;
    private List<StuAudioLianXiModel> studentModels;

    private RelativeLayout abstractLayout;

    /**
     * The handle is kept so onDestroy can stop a load that is still running.
     */
    private Disposable loadDisposable;

    /**
     * Stores each argument under the key initViews reads back. The keys res_pri and module_id
     * differ from the parameter names, so both sides must change together.
     */
    public static TeachingAudioLianXiAbstractFragment newInstance(String prikey, String title, boolean isPreview, int moduleId, String path, String res_pri) {
        Bundle bundle = new Bundle();
        TeachingAudioLianXiAbstractFragment fragment = new TeachingAudioLianXiAbstractFragment();
        bundle.putString("prikey", prikey);
        bundle.putString("title", title);
        bundle.putString("filePath",path);
        bundle.putString("res_pri",res_pri);
        bundle.putBoolean("isPreview", isPreview);
        bundle.putInt("module_id", moduleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_audio_lianxi_abstract;
    }

    /**
     * Binds the views once. Only the four views that get this as listener can reach onClick.
     */
    @Override
    public void setupView(View view) {
        uncommitStudentCount = (TextView) findView(view, R.id.tv_uncommit_student);
        commitStudentCount = (TextView) findView(view, R.id.tv_commit_student);
        totalStudentCount = (TextView) findView(view, R.id.tv_total_student);
        correctRateView = (TextView) findView(view, R.id.tv_correct_rate);
        titleView = (TextView) findView(view, R.id.tv_title);
        name1View = (TextView) findView(view, R.id.tv_name1);
        name2View = (TextView) findView(view, R.id.tv_name2);
        bottomTitleView = (TextView) findView(view, R.id.tv_bottom_title);
        percentView = (TextView) findView(view, R.id.tv_title1);
        qualifiedLabel = (TextView) findView(view, R.id.tv_jige);

        chartLayout = (ChartLayout) findView(view, R.id.chartView);
        imageView = (SimpleDraweeView) findView(view, R.id.imageView);
        contentView2 = (TextView) findView(view, R.id.tv_content);

        num4View = (TextView) findView(view, R.id.tv_num4);
        commitNameView = (TextView) findView(view, R.id.tv_commitname);

        uncommitLayout = (LinearLayout) findView(view, R.id.ll_uncommit_student);
        totalLayout = (LinearLayout) findView(view, R.id.ll_total_student);
        rightLayout = (LinearLayout) findView(view, R.id.v_right);
        leftLayout = (LinearLayout) findView(view, R.id.v_left);

        commitButton = (Button) findView(view, R.id.button_commit_toouping);

        abstractLayout = (RelativeLayout) findView(view,R.id.rl_abstract);

        num4View.setOnClickListener(this);
        commitNameView.setOnClickListener(this);
        name2View.setOnClickListener(this);
        commitButton.setOnClickListener(this);

    }

    /**
     * Registers on the EventBus, which the unregister in onDestroy undoes. It then shows the
     * waiting dialog, which loadData's observer dismisses in onComplete or onError.
     */
    @Override
    public void initViews() {
        EventBus.getDefault().register(this);

        showWaitingDialog();
        prikey = getArguments().getString("prikey");
        filePath = getArguments().getString("filePath");
        resPri = getArguments().getString("res_pri");
        // Class and course come from SelectModuleActivity's current selection, not from the
        // arguments.
        classId = SelectModuleActivity.getCurrentPeriod();
        courseId = SelectModuleActivity.getCurrentResource().getCourse_id();
        moduleId = getArguments().getInt("module_id", 0);
        // Falls back to an empty string, so titleView is given "" rather than null when no title
        // was passed.
        title = TextUtils.isEmpty(getArguments().getString("title", "")) ? "" : getArguments().getString("title", "");
        isPreview = getArguments().getBoolean("isPreview", false);

        // These are fixed label texts. onClick reuses the texts of name2View and num4View as
        // dialog titles.
        name1View.setText("\u73ed\u7ea7\u603b\u4eba\u6570");
        name2View.setText("\u5df2\u6279\u9605");
        uncommitLayout.setVisibility(View.VISIBLE);
        totalLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        leftLayout.setVisibility(View.VISIBLE);
        bottomTitleView.setVisibility(View.INVISIBLE);
        percentView.setText("%");
        qualifiedLabel.setVisibility(View.GONE);

        num4View.setText("\u672a\u63d0\u4ea4");

        loadData();
    }


    /**
     * Both stages run on the io scheduler because of subscribeOn, and observeOn moves the observer
     * callbacks to the main thread where views are touched. flatMap starts the counting stage only
     * after the first stage emits. An exception in either stage reaches onError instead of
     * onComplete.
     */
    private void loadData() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    // Recreating the lists on each load means a repeated call starts from empty
                    // counts.
                    status3Names = new ArrayList<>();
                    status5Names = new ArrayList<>();
                    status1Names = new ArrayList<>();
                    if (BaseApplication.isSingleLogin) {
                        // Fetches this exercise's answer records, skipping those whose Right value
                        // is 2.
                        List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(prikey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Right.notEq(2), new WhereCondition[0]).build().list();
                        List<String> strings = new ArrayList<>();
                        students = new ArrayList<>();
                        if (!answerDbModels.isEmpty()) {

                            for (AnswerDbModel model : answerDbModels) {
                                // A student with several records adds the same id more than once
                                // here.
                                strings.add(model.getStudent_id());
                            }

                            // The loop below walks strings after this call and keeps the
                            // first-seen order of ids.
                            AnalysisQueryManager.distinctPreserveOrder(strings);
                            for (String date : strings) {

                                // For each id, only the first matching record creates a
                                // placeholder student. Its kid, name, sequence number and student
                                // id are all set to the student id, and its class id is -9999.
                                for (AnswerDbModel model : answerDbModels) {
                                    if (model.getStudent_id().equals(date)) {
                                        StudentDbModel studentDbModel = new StudentDbModel();
                                        studentDbModel.setKid(model.getStudent_id());
                                        studentDbModel.setName(model.getStudent_id());
                                        studentDbModel.setSequence_no(model.getStudent_id());
                                        studentDbModel.setStudent_id(model.getStudent_id());
                                        studentDbModel.setClass_id("-9999");
                                        students.add(studentDbModel);
                                        break;
                                    }
                                }
                            }
                        }


                        // If the isSwitched preference is false, name and sequence number are
                        // copied from the stored roster of the current period, matched by kid;
                        // unmatched students keep their id. If it is true, kid is used for both
                        // fields.
                        if (!SharePrefUtil.getBoolean(getActivity(), "isSwitched", false)) {

                            List<StudentDbModel> studentDbModels = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(SelectModuleActivity.getCurrentPeriod()), new WhereCondition[0]).where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0]).orderDesc(new Property[0]).build().list();
                            if (!studentDbModels.isEmpty()) {
                                for (StudentDbModel model : students) {
                                    for (StudentDbModel model1 : studentDbModels) {
                                        if (model.getKid().equals(model1.getKid())) {
                                            model.setName(model1.getName());
                                            model.setSequence_no(model1.getSequence_no());
                                            break;
                                        }
                                    }
                                }
                            }

                        } else {
                            for (StudentDbModel model : students) {
                                model.setName(model.getKid());
                                model.setSequence_no(model.getKid());
                            }
                        }
                    } else {
                        // Outside single-login, the roster is every stored student of classId with
                        // a non-empty kid.
                        students = DbUtil.getStudentDbService().queryBuilder().where(StudentDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0]).where(StudentDbModelDao.Properties.Kid.notEq(""), new WhereCondition[0]).build().list();
                    }


                    // Looks up the exercise resource by resPri and streams its local file. A null
                    // resource or a missing file throws, and the catch sends that to onError.
                    ResourceModel model = DbUtil.getResourceService().query(resPri);
                    FileInputStream inputStream = new FileInputStream(new File(model.getLocal_path()));
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStream));

                    // The TypeToken keeps the generic element type, so Gson builds ListBean
                    // objects rather than plain maps.
                    Type listType = new TypeToken<List<AudioLianXiModel.DataBean.ListBean>>() {
                    }.getType();

                    audioItems = CommUtils.getGson().fromJson(reader, listType);

                    // Depends on audioItems, so it must follow the parse above.
                    studentModels = buildStudentModels();

                    // The emitted value is ignored; emitting only starts the flatMap stage.
                    e.onNext(true);
                    e.onComplete();

                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }

        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {

                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {

                            int aCount = 0, bCount = 0, cCount = 0, dCount = 0;
                            for (StuAudioLianXiModel model : studentModels) {
                                // A switch on a null String throws NullPointerException, which
                                // ends in onError. Levels other than A to D are not counted.
                                switch (model.getLevel()) {
                                    case "A":
                                        aCount++;
                                        break;
                                    case "B":
                                        bCount++;
                                        break;
                                    case "C":
                                        cCount++;
                                        break;
                                    case "D":
                                        dCount++;
                                        break;
                                }

                                // The Right value picks the name list, and values other than 5, 1
                                // and 3 add no name. For example, statuses 5, 1, 5 give two
                                // status-5 names and one status-1 name.
                                if (model.getRight() == 5) {
                                    status5Names.add(model.getName());
                                } else if (model.getRight() == 1) {
                                    status1Names.add(model.getName());
                                } else if (model.getRight() == 3) {
                                    status3Names.add(model.getName());
                                }
                            }

                            // Must run after the first stage, because the tick scale reads the
                            // students roster size.
                            buildChartData(aCount, bCount, cCount, dCount);

                            e.onNext(true);
                            e.onComplete();


                        } catch (Exception e1) {
                            e.onError(e1);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {

            // Fills the labels with the roster size as total, uncommitted and last count, and zero
            // committed. Any exception while doing so is ignored.
            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                e.printStackTrace();
                try {
                    chartLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    contentView2.setVisibility(View.GONE);

                    titleView.setText(title);
                    totalStudentCount.setText(students.size()+"");
                    uncommitStudentCount.setText(students.size()+"");
                    commitStudentCount.setText(0+"");
                    correctRateView.setText(students.size()+"");
                } catch (Exception e1) {

                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                loadDisposable = d;
            }

            @Override
            public void onNext(Object value) {
                // The value is handed to an empty onResult; all view updates happen in onComplete.
                onResult((Boolean) value);
            }

            private void onResult(Boolean value) {
            }

            // Runs on the main thread after both stages. totalStudentCount gets the status-5
            // count, uncommitStudentCount the status-3 count, commitStudentCount the status-1
            // count and correctRateView the roster size. If drawing throws, the catch still
            // dismisses the dialog and refills the counts.
            @Override
            public void onComplete() {

                try {


                    chartLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    contentView2.setVisibility(View.GONE);

                    titleView.setText(title);
                    totalStudentCount.setText(String.valueOf(status5Names.size()));
                    uncommitStudentCount.setText(String.valueOf(status3Names.size()));
                    commitStudentCount.setText(String.valueOf(status1Names.size()));
                    correctRateView.setText(students.size()+"");

                    refreshChart();

                    dismissProgressDialog();
                } catch (Exception e1) {

                    dismissProgressDialog();
                    e1.printStackTrace();

                    titleView.setText(title);
                    totalStudentCount.setText(String.valueOf(status5Names.size()));
                    uncommitStudentCount.setText(String.valueOf(status3Names.size()));
                    commitStudentCount.setText(String.valueOf(status1Names.size()));
                    correctRateView.setText(students.size()+"");
                }
            }
        });
    }

    /**
     * Disposing the running load stops delivery to the observer, so no callback writes to views
     * after destruction. The lists are then cleared and set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (questionTypes != null) {
            questionTypes.clear();
            questionTypes = null;
        }
        if (tickPositions != null) {
            tickPositions.clear();
            tickPositions = null;
        }

        if (studentModels != null) {
            studentModels.clear();
            studentModels = null;
        }

        if (chartModels != null) {
            chartModels.clear();
            chartModels = null;
        }

        if (students != null) {
            students.clear();
            students = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle) {


    }

    /**
     * 刷新图表
     */
    private synchronized void refreshChart() {
        // Draws the bars against the current tickPositions with a fixed unit label. It is called
        // from onComplete on the main thread.
        chartLayout.setData(chartModels, tickPositions, "\u4eba");

    }

    /**
     * Clears the previous data, derives axis ticks from the roster size, then adds one bar per
     * level in the fixed order A, B, C, D, each with a fixed colour.
     */
    private void buildChartData(int aCount, int bCount, int cCount, int dCount) {
        if (tickPositions != null && tickPositions.size() != 0) {
            tickPositions.clear();
        }

        if (chartModels != null && chartModels.size() != 0) {
            chartModels.clear();
        }

        // An empty roster gets the two ticks 0 and 1.
        if (students.size() == 0) {
            tickPositions.add(0);
            tickPositions.add(1);
        } else {
            int offset = 0; //偏移量
            int interval = 10; //刻度间隔
            // The step depends on the roster size: 1 to 10 gives 2, 11 to 30 gives 5, 31 to 59
            // gives 10, and 60 or more gives 15.
            if (students.size() <= 10 && students.size() > 0) {
                interval = 2;
            } else if (students.size() <= 30 && students.size() > 10) {
                interval = 5;
            } else if (students.size() > 30 && students.size() < 60) {
                interval = 10;
            } else {
                interval = 15;
            }
            // count is the roster size divided by the step, rounded up, and the loop adds count +
            // 1 ticks from 0, so the last tick is at least the roster size. For example, 23
            // students give step 5 and count 5, so the ticks are 0, 5, 10, 15, 20, 25.
            int count = students.size() % interval == 0 ? students.size() / interval : students.size() / interval + 1;
            for (int i = 0; i <= count; i++) {
                tickPositions.add(offset);
                offset += interval;
            }
        }

        // Each bar value is passed as text, built from its count.
        chartModels.add(new ChartModel(aCount + "", "A", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._63DE78)));
        chartModels.add(new ChartModel(bCount + "", "B", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._62B4FB)));
        chartModels.add(new ChartModel(cCount + "", "C", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._FECC75)));
        chartModels.add(new ChartModel(dCount + "", "D", ContextCompat.getColor(getActivity(), fentalia.commonmodule.R.color._F97871)));

    }

    /**
     * @return 由练习数据生成的学生录音列表
     */
    private List<StuAudioLianXiModel> buildStudentModels() {
        // Maps each parsed item, in order, to a model. Its level comes from if_evaluate and its
        // right value from status, with state 3 and position 0.
        List<StuAudioLianXiModel> results = new ArrayList<>();

        for (AudioLianXiModel.DataBean.ListBean model : audioItems) {
            StuAudioLianXiModel audioLianXiModel = new StuAudioLianXiModel();
            audioLianXiModel.setName(model.getName());
            audioLianXiModel.setLevel(model.getIf_evaluate());
            // Sequence_no must be decimal integer text. Otherwise parseInt throws
            // NumberFormatException, which loadData's catch routes to onError.
            audioLianXiModel.setStudent_id(Integer.parseInt(model.getSequence_no()));
            // The uuid joins resPri, the current time in milliseconds and the sequence number as
            // text. Items built in the same millisecond differ only by sequence number.
            audioLianXiModel.setUuid(resPri + System.currentTimeMillis()+model.getSequence_no());
            audioLianXiModel.setAudioPath(model.getFilePath());
            audioLianXiModel.setState(3);
            audioLianXiModel.setCurrentPosition(0);
            audioLianXiModel.setRight(model.getStatus());
            results.add(audioLianXiModel);
        }
        return results;
    }

    /**
     * Each of the three count labels opens one name list, titled with that label's text.
     * tv_commitname shows status 1, tv_num4 status 3 and tv_name2 status 5. A list that is null or
     * empty shows a toast instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_commitname) {
            if (status1Names == null || status1Names.isEmpty()) {
                showToast("\u6682\u65e0\u540d\u5355");
            } else {
                showNameDialog(status1Names, commitNameView.getText().toString());
            }
        } else if (id == R.id.tv_num4) {
            if (status3Names == null || status3Names.isEmpty()) {
                showToast("\u6682\u65e0\u540d\u5355");
            } else {
                showNameDialog(status3Names, num4View.getText().toString());
            }
        } else if (id == R.id.tv_name2) {
            if (status5Names == null || status5Names.isEmpty()) {
                showToast("\u6682\u65e0\u540d\u5355");
            } else {
                showNameDialog(status5Names, name2View.getText().toString());
            }
        } else if (id == R.id.button_commit_toouping) {
            // Sharing needs a socket connection and no open presentation; otherwise the user gets
            // a hint or the stop-presentation dialog.
            if (!isSocketConnected()) {
                showToast(getString(R.string.not_connect_pc_tips));
            } else if (ClassHelperUtils.getInstance().isPresentationOpen()) {
                ClassHelperUtils.getInstance().showStopPresentationDialog();
            } else {
                // shareReport's callbacks dismiss this dialog on both success and error.
                showWaitingDialog();
                shareReport();
            }
        }
    }

    /**
     * Captures abstractLayout on the io scheduler and stores the path in captureePaths. The
     * main-thread callback then posts REPORT_TOU_PING on the EventBus. It starts
     * TeachingReportTouPingActivity with the path list, a one-entry name list and type 1. Both
     * lists go in as Serializable extras, which works because ArrayList is Serializable.
     */
    private void shareReport() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {

                    List<String> views = new ArrayList<>();
                    // captureView catches its own exceptions, so this step succeeds even when the
                    // capture failed and the path is empty.
                    views.add(captureView(abstractLayout));
                    captureePaths = views;

                    e.onSuccess("success");

                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Object value) {
                onResultReady((String) value);
            }

            private void onResultReady(String value) {
                dismissProgressDialog();
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().REPORT_TOU_PING));
                List<String> names = new ArrayList<>();
                names.add("\u7ec3\u4e60\u6458\u8981");
                startActivity(new Intent(getActivity(), TeachingReportTouPingActivity.class).putExtra("capture_path", (Serializable) captureePaths).putExtra("names", (Serializable) names).putExtra("type", 1));
            }

            @Override
            public void onError(Throwable error) {

                dismissProgressDialog();
                error.printStackTrace();
            }
        });


    }


    /**
     * Turns on the target's drawing cache with a white background and renders it through
     * CommUtils.createBitmap. It writes a full-quality PNG, named with the current time, into the
     * image directory and returns that path. After an exception it returns resultPath as set so
     * far: empty if the failure came before the path was built, otherwise the path.
     */
    private String captureView(View targetView) {
        String resultPath = "";
        try {
            Bitmap currentScreenShotBitmap = null;
            String filePath = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";
            targetView.setDrawingCacheEnabled(true);
            targetView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            targetView.setDrawingCacheBackgroundColor(Color.WHITE);
            currentScreenShotBitmap = CommUtils.createBitmap(targetView);
            resultPath = FileHelper.getInstance().getImageDir() + "/" + filePath;
            FileOutputStream fos = new FileOutputStream(resultPath);
            currentScreenShotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Recycling frees the bitmap's pixels once the file is written, so the bitmap must not
            // be used after this point.
            if (!currentScreenShotBitmap.isRecycled()) {
                currentScreenShotBitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultPath;
    }

    /**
     * Shows the names in a grid inside an AlertDialog titled with tip plus a fixed suffix; the
     * tv_ok view closes it.
     */
    private void showNameDialog(List<String> names, String tip) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.teach_mingdan_dialog, null);
        TextView textView = (TextView) view1.findViewById(R.id.tv_ok);
        TextView textView2 = (TextView) view1.findViewById(R.id.tv_title_mingdan);
        RecyclerView recyclerView = (RecyclerView) view1.findViewById(R.id.recyclerview_md);
        textView2.setText(tip + "\u540d\u5355");

        // The adapter reads names directly, shows one item per name and disables item clicks.
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder baseViewHolder, int i) {
                TextView textView1 = (TextView) baseViewHolder.getView(R.id.tv_text);
                textView1.setText(names.get(i));
            }

            @Override
            public int getItemType(int i) {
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
        GridLayoutManager layoutManager = null;
        int spanCount = 0;

        // The column count comes from the roster in single-login mode and from the class id
        // otherwise. The item decoration is built with the same count.
        if (BaseApplication.isSingleLogin) {
            spanCount = CommUtils.getSpanCount(students);

        } else {
            spanCount = CommUtils.getSpanCountForClass(classId + "");
        }

        layoutManager = new GridLayoutManager(getActivity(), spanCount);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(baseAdapter);
        StuGridAutofitDecoration decoration = new StuGridAutofitDecoration(getActivity(), spanCount, 10);
        recyclerView.addItemDecoration(decoration);

        // The custom view is set after show(), which is when AlertDialog installs its own content;
        // a view set earlier would be replaced.
        final AlertDialog alertDialog = normalDialog.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(view1);

        final Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        // The dialog is sized to 79% of the display height and 81% of its width. For example, a
        // 1080 by 1920 display gives a 1516-high, 874-wide dialog after truncation.
        p.height = (int) (d.getHeight() * 0.79);
        p.width = (int) (d.getWidth() * 0.81);
        alertDialog.getWindow().setAttributes(p);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Orders StudentDbModel values ascending by a numeric key. The key is kid, except in
     * single-login mode with isSwitched false, where it is the sequence number. An empty key
     * counts as -1 and percent signs are stripped before parsing, so "%12" sorts as 12; other
     * non-digit text makes Long.parseLong throw.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator casts both arguments, so anything other than StudentDbModel
            // throws ClassCastException.
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }

        public int compareStudents(StudentDbModel o1, StudentDbModel o2) {
            if (BaseApplication.isSingleLogin) {
                if (SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false)) {
                    String str1 = TextUtils.isEmpty(o1.getKid()) ? "-1" : o1.getKid().replace("%", "");
                    String str2 = TextUtils.isEmpty(o2.getKid()) ? "-1" : o2.getKid().replace("%", "");
                    // Returns 1, 0 or -1 by comparing rather than subtracting, so large long keys
                    // cannot overflow the int result.
                    return Long.parseLong(str1) > Long.parseLong(str2) ? 1 : (Long.parseLong(str1) == Long.parseLong(str2) ? 0 : -1);
                } else {
                    String str1 = TextUtils.isEmpty(o1.getSequence_no()) ? "-1" : o1.getSequence_no().replace("%", "");
                    String str2 = TextUtils.isEmpty(o2.getSequence_no()) ? "-1" : o2.getSequence_no().replace("%", "");
                    return Long.parseLong(str1) > Long.parseLong(str2) ? 1 : (Long.parseLong(str1) == Long.parseLong(str2) ? 0 : -1);
                }
            } else {
                String str1 = TextUtils.isEmpty(o1.getKid()) ? "-1" : o1.getKid().replace("%", "");
                String str2 = TextUtils.isEmpty(o2.getKid()) ? "-1" : o2.getKid().replace("%", "");
                return Long.parseLong(str1) > Long.parseLong(str2) ? 1 : (Long.parseLong(str1) == Long.parseLong(str2) ? 0 : -1);
            }
        }

    }

}
