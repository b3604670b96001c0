/*
 * Shows a weekly timetable of lessons for one classroom as an eight-column grid, from which the
 * user can open, start or add lessons. Each load runs an Rx chain that authorizes, fetches
 * classrooms and period times, builds an empty grid for the week of selectedTime, fetches that
 * week's lessons and places them into matching cells. All results are kept in the shared
 * EquipSaveUtil instance that the adapters read. The grid's first row holds the month and weekday
 * headers, and every later row is a period header followed by seven day cells. Loads run on
 * resume, on picking another classroom and on picking a calendar date, while EventBus messages
 * start and stop a one-second Timer tied to the current lesson's end time.
 */
package cn.fentalia.sanbumodule;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.noober.background.drawable.DrawableCreator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.EquipClassRoomModel;
import fentalia.commonmodule.response.LessonModel;
import fentalia.commonmodule.response.LessonTimeModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.OneDayDecorator;
import fentalia.commonmodule.widget.recycleview.MyItemDecoration;

import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the timetable screen; its single click handler serves the back button, add button,
 * calendar button, title and group selector, told apart by view id in onClick.
 */
public  class EquipSetLessonsActivity extends BaseActivity implements View.OnClickListener    {
    private IconTextView backButton;
    private TextView titleView;
    private ImageView topbarRightImage1;
    private ImageView topbarRightImage2;
    private RecyclerView lessonRecyclerView;
    private RecyclerView topRecyclerView;
    private RelativeLayout topLayout;
    private RelativeLayout addLayout;
    private RelativeLayout calendarLayout;
    private View transparentView;
    private TextView selectGroupView;
    private BaseAdapter topAdapter;
    private BaseAdapter lessonAdapter;
    /**
     * True only while the classroom popup is open; toggleTitleArrow flips it and picks the arrow
     * drawable from its old value.
     */
    private boolean expanded = false;
    /**
     * receiverEventBus resets it to false whenever it schedules a new timeout task; package
     * visibility lets same-package code read it.
     */
    boolean initialized = false;
    /**
     * Monday 00:00:00 of the selected week as yyyy-MM-dd HH:mm:ss, written by buildLessonGrid and
     * sent as the startTime query parameter, so the grid step must run before the lesson request.
     */
    private String startTime;
    private IndicatorDialog indicatorDialog;
    private AlertDialog dialog;
    /**
     * Day-end string for the seventh grid column (j == 6), written together with startTime and
     * sent as the endTime parameter.
     */
    private String endTime;
    /**
     * Flat row-major grid of (periods + 1) * 8 beans; index i sits in row i / 8 and column i % 8,
     * so with three periods there are 32 cells and index 19 is row 2, column 3.
     */
    private List<LessonModel.DataBean.ListBean> lessonList;
    /**
     * Collects the month bean and the seven weekday beans that buildLessonGrid also writes into
     * the first grid row.
     */
    private List<LessonModel.DataBean.ListBean> headerList;
    /**
     * Millisecond timestamp the week is built around; it starts at the current time and the
     * calendar popup replaces it with midnight of the picked day.
     */
    private long selectedTime;  //当前日期

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_equip_setlessons;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        topbarRightImage1 = findView(R.id.normal_topbar_right1);
        topbarRightImage2 = findView(R.id.normal_topbar_right2);
        lessonRecyclerView = findView(R.id.recyclerView);
        topRecyclerView = findView(R.id.recyclerView_top);
        transparentView = findView(R.id.view_transparent);
        topLayout = findView(R.id.top);
        addLayout = findView(R.id.rl_add);
        calendarLayout = findView(R.id.rl_rili);
        selectGroupView = findView(R.id.tv_select_zuhu);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, pairing the subscription with the
        // activity's lifetime.
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        selectGroupView.setOnClickListener(this);
        // Forcing expanded to true makes the toggleTitleArrow call below take its closing branch:
        // expanded becomes false and the closed arrow is shown without opening the classroom
        // popup.
        expanded = true;
        selectedTime = System.currentTimeMillis();

        toggleTitleArrow();

    }

    /**
     * Runs on the main thread. A conference-created event starts a fresh timer unless the stored
     * delay switch reads "no"; a lesson-finished event only stops the timer. The task receives the
     * bundle's "endtime" long and this activity, runs at once and then once per second.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        if (bundle.getCode() == EventBusCode.conferenceCreated && !"no".equals(EquipSaveUtil.getInstance().getTimeDelaySwitch())) {
            //课程结束前5分钟提示加时
            cancelTimer();
            initialized = false;
            LessonTimeoutTask task = new LessonTimeoutTask();
            task.startMillis = bundle.getBundle().getLong("endtime");
            task.lessonsActivity = this;
            // A cancelled java.util.Timer cannot accept new tasks, so each event builds a new
            // Timer after cancelling the old one.
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        } else if (bundle.getCode() == EventBusCode.lessonFinished) {
            cancelTimer();
        }
    }

    /**
     * Stops the timer and its pending runs if one was ever created; the field keeps pointing at
     * the cancelled Timer, which is why receiverEventBus replaces it rather than reusing it.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Shows the add-time dialog prefilled with the stored delay minutes; on OK it sends the
     * entered text through EquipSaveUtil.setOvertime and reports the outcome by toast. Any
     * instance already held in the dialog field is dismissed first, so only one is shown at a
     * time.
     */
    private void showOvertimeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Builds on the activity returned by AppManager.getInstance().currentActivity() instead of
        // this one, so the dialog appears over whichever activity that call reports.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getInstance().currentActivity());
        final View view = LayoutInflater.from(this).inflate(R.layout
                .teach_dialog_start_overtime, null);
        final EditText overtimeEdit = view.findViewById(R.id.et_overtime);
        overtimeEdit.setText(EquipSaveUtil.getInstance().getTimeDelayTime());
        overtimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Values above 720 only get an error mark on the field; the OK handler reads
                // whatever text the field holds.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (Integer.parseInt(s.toString()) > 720) {
                        overtimeEdit.setError("加时不能超过720分钟");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        Button okButton = view.findViewById(R.id.btn_ok);

        // The custom view is installed after show(), because an AlertDialog fills its window with
        // its own layout while being shown, which would replace a view set earlier.
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside this
        // AlertDialog window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Size is a fraction of the display, e.g. on a 1920x1080 landscape display the dialog is
        // 540 tall and 806 wide (1920 * 0.42 = 806.4, truncated by the int cast).
        layoutParams.height = (int) (display.getHeight() * 0.5);
        layoutParams.width = (int) (display.getWidth() * 0.42);
        dialog.getWindow().setAttributes(layoutParams);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so the result is reported only by
                // the toasts below.
                dialog.dismiss();
                // subscribeOn(io) starts the request on a background thread and
                // observeOn(mainThread) delivers its events on the UI thread; success is reported
                // in onComplete, not onNext.
                EquipSaveUtil.getInstance().setOvertime(EquipSetLessonsActivity.this, overtimeEdit.getText().toString()).
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                handleResult(s);
                            }

                            public void handleResult(String s) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                showToast("加时失败");
                            }

                            @Override
                            public void onComplete() {
                                showToast("加时成功");
                            }
                        });

            }
        });

    }


    /**
     * Unregisters before super.onDestroy so no further EventBus delivery reaches this activity,
     * and cancels the timer so its task stops running.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Reloads the whole timetable each time the activity returns to the foreground, including the
     * first time after initData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }


    /**
     * Chains eight steps with flatMap, each subscribed only after the previous one emits:
     * authorize, fetch classrooms, fetch period times, build the empty grid, fetch the week's
     * lessons, place them, then read three base-config keys. Every create step emits one item and
     * completes, so the chain yields one item and one terminal event. Any failure skips the
     * remaining steps and lands in onError; the loading indicator shown here is hidden in both
     * terminal callbacks.
     */
    private void loadData() {
        showLoading();
        EquipSaveUtil.getInstance().authorize(EquipSetLessonsActivity.this).
                flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        return nextStep(s);
                    }

                    // Each network step wraps a callback-style K12OkHttpUtils request in
                    // Observable.create, so the chain waits for that callback before moving on.
                    public ObservableSource<String> nextStep(String s) {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) {
                                try {
                                    // Requests up to 100000 classrooms of the user's school on
                                    // page 1; later steps and the title read the classroom at
                                    // getPageNumber() from the stored model.
                                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/Classroom").notConvert(true).with(EquipSetLessonsActivity.this)
                                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                                            .addParams("schoolId", EquipSaveUtil.getInstance().getUser().getSchoolUuid())
                                            .addParams("pageIndex", "1")
                                            .addParams("pageSize", "100000")
                                            .build()
                                            .execute(new NormalCallBack() {
                                                @Override
                                                public void onSuccess(Object response) {
                                                    parseResponse((String) response);
                                                }

                                                @Override
                                                public void onFail(ws_ret error) {
                                                    // A failed callback becomes an onError carrying the
                                                    // server message, which the final onError shows as a
                                                    // toast; the two later requests handle failure the
                                                    // same way.
                                                    emitter.onError(new Throwable(error.getMsg()));
                                                }

                                                public void parseResponse(String response) {
                                                    // The parsed model is stored before onNext, so the
                                                    // next flatMap step already sees it.
                                                    EquipSaveUtil.getInstance().setEquipClassRoom(CommUtils.getGson().fromJson(response, EquipClassRoomModel.class));
                                                    emitter.onNext("");
                                                    emitter.onComplete();
                                                }
                                            });
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                        });
                    }
                }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try {
                            // Fetches the school's period times; their count sets how many rows
                            // buildLessonGrid creates.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/queryOrder").notConvert(true).with(EquipSetLessonsActivity.this)
                                    .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                                    .addParams("schoolId", EquipSaveUtil.getInstance().getUser().getSchoolUuid())
                                    .addParams("pageIndex", "1")
                                    .addParams("pageSize", "100000")
                                    .build()
                                    .execute(new NormalCallBack() {
                                        @Override
                                        public void onSuccess(Object response) {
                                            parseResponse((String) response);
                                        }

                                        @Override
                                        public void onFail(ws_ret error) {
                                            emitter.onError(new Throwable(error.getMsg()));
                                        }

                                        public void parseResponse(String response) {
                                            // Stored so buildLessonGrid can read
                                            // getOrderAllresult() from it.
                                            EquipSaveUtil.getInstance().setLessonTime(CommUtils.getGson().fromJson(response, LessonTimeModel.class));
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    });
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });

            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try {
                            // Must run before the lesson request below, because it sets the
                            // startTime and endTime fields that request sends.
                            buildLessonGrid();
                            emitter.onNext("");
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                });

            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try {
                            // Asks for the selected classroom's lessons between startTime and
                            // endTime with statuses 0, 1 and 2, the same three statuses the lesson
                            // adapter colors and reacts to.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/getLessons").notConvert(true).with(EquipSetLessonsActivity.this)
                                    .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                                    .addParams("classroomId", EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().get(EquipSaveUtil.getInstance().getPageNumber()).getClassroomId())
                                    .addParams("startTime", startTime)
                                    .addParams("endTime", endTime)
                                    .addParams("lessonstatuses", "0,1,2")
                                    .addParams("pageIndex", "1")
                                    .addParams("pageSize", "100000")
                                    .addParams("pc_manager_list", "1")
                                    .build()
                                    .execute(new NormalCallBack() {
                                        @Override
                                        public void onSuccess(Object response) {
                                            parseResponse((String) response);
                                        }

                                        @Override
                                        public void onFail(ws_ret error) {
                                            emitter.onError(new Throwable(error.getMsg()));
                                        }

                                        public void parseResponse(String response) {
                                            // Stored for matchLessons, which filters and reads
                                            // this same list in place.
                                            EquipSaveUtil.getInstance().setLessonModel(CommUtils.getGson().fromJson(response, LessonModel.class));
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    });
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                });

            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try {
                            // Placement needs both the stored lesson response and the grid from
                            // buildLessonGrid, so it comes after both steps.
                            matchLessons();
                            emitter.onNext("success");
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                });

            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                // The three config reads run one after another; the subscriber's onNext ignores
                // the values, so only their completion or failure affects the screen.
                return EquipSaveUtil.getInstance().fetchBaseConfig(EquipSetLessonsActivity.this, "mcu_websocket_business8234");
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                return EquipSaveUtil.getInstance().fetchBaseConfig(EquipSetLessonsActivity.this, "pcManager_time_delay_switch");
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return nextStep(s);
            }

            public ObservableSource<String> nextStep(String s) {
                return EquipSaveUtil.getInstance().fetchBaseConfig(EquipSetLessonsActivity.this, "pcManager_time_delay_time");
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    public void handleResult(final String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Even on failure the title shows the selected classroom when the list is
                        // non-empty; a null or empty list gets a long toast instead. The adapters
                        // are not touched, so the grid keeps what it showed before.
                        if (EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList() != null && !EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().isEmpty()) {
                            titleView.setText(EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().get(EquipSaveUtil.getInstance().getPageNumber()).getClassroomName());
                            e.printStackTrace();
                            showToast(e.getMessage());
                            hideLoading();
                        } else {
                            hideLoading();
                            Toast.makeText(EquipSetLessonsActivity.this, "教室列表为空，请检查当前账号下是否存在双师课堂教室", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Adapters are built or refreshed only after the whole chain succeeds and
                        // only when at least one classroom exists.
                        if (EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList() != null && !EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().isEmpty()) {
                            titleView.setText(EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().get(EquipSaveUtil.getInstance().getPageNumber()).getClassroomName());
                            hideLoading();
                            setupTopAdapter();
                            setupLessonAdapter();
                        } else {
                            hideLoading();
                            Toast.makeText(EquipSetLessonsActivity.this, "教室列表为空，请检查当前账号下是否存在双师课堂教室", Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }

    /**
     * Drops lessons whose type code is neither 1401 nor 1402, then copies each remaining lesson
     * into the first still-empty grid cell with the same period name and day. A lesson with no
     * free matching cell, such as a second lesson in an already filled slot, does not appear. The
     * finished grid becomes EquipSaveUtil's lesson list, which the adapters read.
     */
    private void matchLessons() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Walks backwards so removing index i does not shift the entries not yet checked.
        for (int i = EquipSaveUtil.getInstance().getLessonModel().getData().getList().size() - 1; i >= 0; i--) {
            if (!(EquipSaveUtil.getInstance().getLessonModel().getData().getList().get(i).getF_typeCode() != null && (EquipSaveUtil.getInstance().getLessonModel().getData().getList().get(i).getF_typeCode().equals("1401") || EquipSaveUtil.getInstance().getLessonModel().getData().getList().get(i).getF_typeCode().equals("1402")))) {
                EquipSaveUtil.getInstance().getLessonModel().getData().getList().remove(i);
            }
        }

        for (int i = 0; i < EquipSaveUtil.getInstance().getLessonModel().getData().getList().size(); i++) {

            // Formatting with the full pattern and keeping characters 5 to 9 leaves the MM-dd
            // part, the same form buildLessonGrid stores in each day cell's teacherIdPhoto.
            String date = format.format(new Date(EquipSaveUtil.getInstance().getLessonModel().getData().getList().get(i).getScheduledStartTime())).substring(5, 10);
            for (int j = 0; j < lessonList.size(); j++) {
                // TextUtils.isEmpty on the cell's lessonName separates free cells, which
                // buildLessonGrid created with an empty name, from cells that already hold a
                // lesson.
                if (EquipSaveUtil.getInstance().getLessonModel().getData().getList().get(i).getF_orderName().equals(lessonList.get(j).getF_orderName()) &&
                        date.equals(lessonList.get(j).getTeacherIdPhoto()) && TextUtils.isEmpty(lessonList.get(j).getLessonName())) {
                    // The server bean replaces the placeholder, so the cell now carries the
                    // lesson's own status and fields; the break stops at the first match.
                    lessonList.set(j, EquipSaveUtil.getInstance().getLessonModel().getData().getList().get(i));
                    String lessonName = lessonList.get(j).getLessonName();
                    // Names longer than six characters keep only their first three, e.g. an
                    // eight-character name becomes three characters plus "..."; shorter names stay
                    // whole. The cell text is that name, a line break and the subject name.
                    if (lessonName.length() > 6) {
                        lessonName = lessonName.substring(0, 3) + "...";
                    }
                    lessonList.get(j).setLong_name(lessonName + "\n" + lessonList.get(j).getF_subjectName());
                    break;
                }
            }

        }

        // From here on the adapters and the start dialog read cells through
        // EquipSaveUtil.getLessonList().
        EquipSaveUtil.getInstance().setLessonList(lessonList);
    }


    /**
     * Creates the grid adapter on the first successful load and only refreshes it afterwards, so
     * the layout manager and item decoration are added once. Item count and every cell come from
     * EquipSaveUtil's lesson list.
     */
    private void setupLessonAdapter() {
        if (lessonAdapter == null) {
            lessonAdapter = new BaseAdapter() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void convert(BaseViewHolder holder, int position) {

                    TextView lessonText = holder.getView(R.id.tv_lesson);

                    RelativeLayout layout = holder.getView(R.id.rl_lesson);
                    // Selects day cells: positions 0 to 7 (the header row) and every multiple of 8
                    // (period headers) fall to the else branch, e.g. 16 is a period header and 17
                    // a day cell.
                    if (position > 7 && position % 8 != 0) {
                        layout.setBackgroundColor(ContextCompat.getColor(EquipSetLessonsActivity.this, R.color._ffffff));
                        lessonText.setTextColor(ContextCompat.getColor(EquipSetLessonsActivity.this, R.color._ffffff));
                        // Status picks the cell background: 0 yellow, 1 green, 2 gray, each raised
                        // by 4dp; any other value, including the -1 that buildLessonGrid gives
                        // free cells, stays white and flat. Day-cell text is white in every case.
                        switch (EquipSaveUtil.getInstance().getLessonList().get(position).getLessonStatus()) {
                            case 0:
                                lessonText.setBackground(createYellowBackground());
                                lessonText.setElevation(DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 4));
                                break;
                            case 1:
                                lessonText.setBackground(createGreenBackground());
                                lessonText.setElevation(DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 4));
                                break;
                            case 2:
                                lessonText.setBackground(createGrayBackground());
                                lessonText.setElevation(DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 4));
                                break;
                            default:
                                lessonText.setBackgroundColor(ContextCompat.getColor(EquipSetLessonsActivity.this, R.color._ffffff));
                                lessonText.setElevation(0);
                                break;
                        }
                        lessonText.setLineSpacing(DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 9), 1);
                        lessonText.setText(EquipSaveUtil.getInstance().getLessonList().get(position).getLong_name());
                    } else {
                        // Header cells show lessonName (month, weekday with date, or period with
                        // time) on a light gray background with no elevation.
                        layout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                        lessonText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                        lessonText.setTextColor(ContextCompat.getColor(EquipSetLessonsActivity.this, R.color._333333));
                        lessonText.setLineSpacing(DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 2), 1);
                        lessonText.setElevation(0);
                        lessonText.setText(EquipSaveUtil.getInstance().getLessonList().get(position).getLessonName());
                    }


                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_activity_lessons_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Only statuses 0, 1 and 2 react. Status 2 shows an ended toast; status 1 posts
                // runningLessonChosen, stores the position as the lesson index and opens the
                // screen for type 1401 or 1402; status 0 opens the start dialog only when isLesson
                // is true, which no bean built in buildLessonGrid is.
                @Override
                public void onItemClick(View view, int position) {
                    if (EquipSaveUtil.getInstance().getLessonList().get(position).getLessonStatus() == 0 ||
                            EquipSaveUtil.getInstance().getLessonList().get(position).getLessonStatus() == 1 ||
                            EquipSaveUtil.getInstance().getLessonList().get(position).getLessonStatus() == 2) {
                        if (EquipSaveUtil.getInstance().getLessonList().get(position).getLessonStatus() == 2) {
                            showToast("该课程已结束");
                        } else if (EquipSaveUtil.getInstance().getLessonList().get(position).getLessonStatus() == 1) {
                            EventBus.getDefault().post(new EventBusBundle(EventBusCode.runningLessonChosen));
                            EquipSaveUtil.getInstance().setLessonIndex(position);
                            String code = EquipSaveUtil.getInstance().getLessonList().get(position).getF_typeCode();

                            if (code.equals("1401")) {
                                openActivity(EquipHuDongActivity.class);
                            } else if (code.equals("1402")) {
                                openActivity(EquipZhiBoActivity.class);
                            }

                        } else {
                            if (EquipSaveUtil.getInstance().getLessonList().get(position).isLesson()) {
                                showStartLessonDialog(position);
                            }
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return EquipSaveUtil.getInstance().getLessonList().size();
                }
            };

            // Eight columns match the row width used in the position arithmetic: one header cell
            // plus seven days.
            lessonRecyclerView.setLayoutManager(new GridLayoutManager(this, 8));
            lessonRecyclerView.addItemDecoration(new MyItemDecoration(this));
            lessonRecyclerView.setAdapter(lessonAdapter);
        } else {
            lessonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirms starting a lesson that has not begun. The info line joins the weekday from the
     * column header with the lesson's period, type and subject names; OK stores the position as
     * the lesson index and opens the activity for type code 1401 or 1402.
     */
    private void showStartLessonDialog(int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout
                .tools_dialog_start_lesson, null);
        TextView lessonInfoText = view.findViewById(R.id.tv_lesson_info);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        Button okButton = view.findViewById(R.id.btn_ok);

        // position % 8 is the column, so get(position % 8) is that column's weekday header and its
        // text up to the line break is the weekday; e.g. position 19 is column 3, built with
        // DAY_OF_WEEK Monday + 2, giving 周三.
        lessonInfoText.setText("课程信息：" +
                EquipSaveUtil.getInstance().getLessonList().get(position % 8).getLessonName().substring(0, EquipSaveUtil.getInstance().getLessonList().get(position % 8).getLessonName().indexOf("\n")) +
                EquipSaveUtil.getInstance().getLessonList().get(position).getF_orderName() +
                EquipSaveUtil.getInstance().getLessonList().get(position).getF_typeName() +
                EquipSaveUtil.getInstance().getLessonList().get(position).getF_subjectName());

        final android.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Tablet layouts get a shorter dialog, 46% of the display height instead of 55%; the width
        // is 42% either way.
        if (Utils.isTabletLayout(this)) {
            layoutParams.height = (int) (display.getHeight() * 0.46);
        } else {
            layoutParams.height = (int) (display.getHeight() * 0.55);
        }
        layoutParams.width = (int) (display.getWidth() * 0.42);
        dialog.getWindow().setAttributes(layoutParams);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EquipSaveUtil.getInstance().setLessonIndex(position);
                dialog.dismiss();
                // Reads the type code back through the index just stored, which equals position.
                String code = EquipSaveUtil.getInstance().getLessonList().get(EquipSaveUtil.getInstance().getLessonIndex()).getF_typeCode();
                if (code.equals("1401")) {
                    openActivity(EquipHuDongActivity.class);
                } else if (code.equals("1402")) {
                    openActivity(EquipZhiBoActivity.class);
                }
            }
        });

    }


    /**
     * Shows exactly the first eight beans of the lesson list, the month cell and the seven weekday
     * headers, in its own eight-column grid with the header styling. Like the lesson adapter it is
     * created once and afterwards only refreshed.
     */
    private void setupTopAdapter() {
        if (topAdapter == null) {
            topAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {

                    TextView lessonText = holder.getView(R.id.tv_lesson);
                    lessonText.setText(EquipSaveUtil.getInstance().getLessonList().get(position).getLessonName());
                    RelativeLayout layout = holder.getView(R.id.rl_lesson);

                    layout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    lessonText.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    lessonText.setTextColor(ContextCompat.getColor(EquipSetLessonsActivity.this, R.color._333333));
                    lessonText.setLineSpacing(DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 2), 1);

                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_activity_lessons_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return 8;
                }
            };

            topRecyclerView.setLayoutManager(new GridLayoutManager(this, 8));
            topRecyclerView.addItemDecoration(new MyItemDecoration(this));
            topRecyclerView.setAdapter(topAdapter);
        } else {
            topAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds lessonList from scratch for the week containing selectedTime: a header row plus one
     * row per period, eight cells wide. It fills the header row, then the period headers, then
     * stamps each day cell with its period name, its MM-dd date and status -1 so matchLessons can
     * find it. It also sets the startTime and endTime fields used by the lesson request.
     */
    private void buildLessonGrid() {
        lessonList = new ArrayList<>();
        headerList = new ArrayList<>();
        // E.g. four periods give (4 + 1) * 8 = 40 placeholder beans, each with an empty name so
        // matchLessons treats it as free.
        for (int i = 0; i < (EquipSaveUtil.getInstance().getLessonTime().getOrderAllresult().size() + 1) * 8; i++) {
            LessonModel.DataBean.ListBean bean = new LessonModel.DataBean.ListBean();
            bean.setLessonName("");
            bean.setLesson(false);
            lessonList.add(bean);
        }
        Calendar nowCa = Calendar.getInstance();
        nowCa.setTime(new Date(selectedTime));
        LessonModel.DataBean.ListBean bean = new LessonModel.DataBean.ListBean();
        // Calendar.MONTH is zero-based, hence the + 1.
        bean.setLessonName(nowCa.get(Calendar.YEAR) + "年" + (nowCa.get(Calendar.MONTH) + 1) + "月");
        bean.setLesson(false);
        lessonList.set(0, bean);
        headerList.add(bean);


        // With Monday as first day, j = 0 sets DAY_OF_WEEK to MONDAY and each later j steps
        // forward from it, filling grid indices 1 to 7.
        nowCa.setFirstDayOfWeek(Calendar.MONDAY);
        int firstDayOfWeek = nowCa.getFirstDayOfWeek();
        for (int j = 0; j < 7; j++) {
            bean = new LessonModel.DataBean.ListBean();
            nowCa.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + j);
            // Only the first and last columns write the week bounds into the fields; the local
            // startTime and endTime below shadow those fields and hold this day's bounds in
            // milliseconds for the header bean.
            String tempDate = new SimpleDateFormat("yyyy-MM-dd").format(nowCa.getTime());
            //取每星期第一天
            if (j == 0) {
                startTime = tempDate + " 00:00:00";
            } else if (j == 6) {
                endTime = tempDate + " 23:59:59";
            }
            Long startTime = parseTimeMillis(tempDate + " 00:00:00");
            Long endTime = parseTimeMillis(tempDate + " 23:59:59");
            // Header text is the weekday name, a line break and the MM-dd part of the date; the
            // last loop of this method and the start dialog split on that line break.
            bean.setLessonName(getWeekdayName(nowCa.get(Calendar.DAY_OF_WEEK)) + "\n" + tempDate.substring(5));
            bean.setScheduledStartDate(startTime);
            bean.setScheduledEndDate(endTime);
            bean.setLesson(false);
            lessonList.set(j + 1, bean);
            headerList.add(bean);
        }
        // orderCount is the last period index already placed; for each header index i (8, 16, 24,
        // ...) the inner loop takes the first j above it and breaks, so row k gets period k - 1,
        // e.g. i = 16 gets period 1.
        int orderCount = -1;
        for (int i = 0; i < lessonList.size(); i++) {
            for (int j = 0; j < EquipSaveUtil.getInstance().getLessonTime().getOrderAllresult().size(); j++) {
                if (i > 7 && i % 8 == 0) {
                    if (j > orderCount) {
                        bean = new LessonModel.DataBean.ListBean();
                        // The start and end values are parsed as integers and handed to
                        // SimpleDateFormat, which formats a Number as milliseconds since the epoch
                        // in the default time zone.
                        String start = new SimpleDateFormat("HH:mm").format(Integer.valueOf(EquipSaveUtil.getInstance().getLessonTime().getOrderAllresult().get(j).getStartTime()));
                        String end = new SimpleDateFormat("HH:mm").format(Integer.valueOf(EquipSaveUtil.getInstance().getLessonTime().getOrderAllresult().get(j).getEndTime()));

                        bean.setLessonName(EquipSaveUtil.getInstance().getLessonTime().getOrderAllresult().get(j).getOrderNo()
                                + "\n" + start + "-" + end);
                        bean.setLesson(false);
                        // The period header's F_orderName is the label from toSectionName, and
                        // lesson beans are matched against that label.
                        bean.setF_orderName(toSectionName(EquipSaveUtil.getInstance().getLessonTime().getOrderAllresult().get(j).getOrderNo()));
                        lessonList.set(i, bean);
                        orderCount = j;
                        break;
                    }
                }

            }
        }

        // For each day cell, i / 8 * 8 is its row's period header and i % 8 its column's weekday
        // header; e.g. i = 19 takes its period name from index 16 and its date from index 3, the
        // text after that header's line break.
        for (int i = 0; i < lessonList.size(); i++) {
            if (i > 8 && i % 8 != 0) {
                String s = lessonList.get(i / 8 * (8)).getF_orderName();
                lessonList.get(i).setF_orderName(s);
                String s2 = lessonList.get(i % 8).getLessonName().substring(lessonList.get(i % 8).getLessonName().indexOf("\n") + 1);
                lessonList.get(i).setTeacherIdPhoto(s2);
                // -1 marks a free cell; the lesson adapter draws it white and item clicks ignore
                // it.
                lessonList.get(i).setLessonStatus(-1);

            }
        }

    }

    /**
     * Maps the strings "1" to "10" to Chinese section labels and any other value to the empty
     * string, e.g. "3" gives 第三节 and "11" gives "".
     */
    private String toSectionName(String structName) {
        String name = "";
        switch (structName) {
            case "1":
                name = "第一节";
                break;
            case "2":
                name = "第二节";
                break;
            case "3":
                name = "第三节";
                break;
            case "4":
                name = "第四节";
                break;
            case "5":
                name = "第五节";
                break;
            case "6":
                name = "第六节";
                break;
            case "7":
                name = "第七节";
                break;
            case "8":
                name = "第八节";
                break;
            case "9":
                name = "第九节";
                break;
            case "10":
                name = "第十节";
                break;
        }
        return name;
    }


    /**
     * The group selector opens the login screen and then finishes this one; the title click opens
     * or closes the classroom popup through toggleTitleArrow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        } else if (id == R.id.rl_add) {
            showClassTypeDialog();
        } else if (id == R.id.rl_rili) {
            showCalendarPopup(topbarRightImage2);
        } else if (id == R.id.normal_topbar_title) {
            toggleTitleArrow();
        } else if (id == R.id.tv_select_zuhu) {
            openActivity(EquipLoginActivity.class);
            finish();
        }
    }

    //切换标题栏箭头
    private void toggleTitleArrow() {
        // The old value picks the branch: true closes (flips to false, sets the closed arrow),
        // false opens (flips to true, sets the open arrow and shows the classroom popup). Bounds
        // are set because setCompoundDrawables draws with the drawable's bounds as given.
        if (expanded) {
            expanded = false;
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.common_zhankai);
            rightDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this, 16), DisplayUtil.dpToPx(this, 10));
            titleView.setCompoundDrawables(null, null, rightDrawable, null);
        } else {
            expanded = true;
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.common_shouqi);
            rightDrawable.setBounds(0, 0, DisplayUtil.dpToPx(this, 16), DisplayUtil.dpToPx(this, 10));
            titleView.setCompoundDrawables(null, null, rightDrawable, null);
            showClassroomPopup(topLayout);
        }
        titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(this, 13));
    }


    /**
     * Lists every classroom in a full-width popup just under the top bar and marks the one at the
     * current page number. Picking another classroom stores its index and reloads, while picking
     * the current one only closes the popup. Dismissing hides the transparent overlay and calls
     * toggleTitleArrow, which returns expanded to false.
     */
    private void showClassroomPopup(View v) {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tools_lesson_select_classroom, null);
        //设置可以获得焦点
        final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // With a background drawable set and focus enabled, a touch outside the popup dismisses
        // it, which then runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setClippingEnabled(false);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_classroom);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView typeText = holder.getView(R.id.tv_classroom);
                typeText.setText(EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().get(position).getClassroomName());

                ImageView selectImage = holder.getView(R.id.iv_select);
                if (EquipSaveUtil.getInstance().getPageNumber() == position) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }

            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_lesson_classroom_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                if (position == EquipSaveUtil.getInstance().getPageNumber()) {
                    popupWindow.dismiss();
                } else {
                    // The page number is stored before loadData because the lesson request reads
                    // it to pick the classroom id.
                    EquipSaveUtil.getInstance().setPageNumber(position);
                    popupWindow.dismiss();
                    loadData();
                }

            }

            @Override
            public int getItemCount() {
                return EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().size();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // y is the top bar's screen top plus its height, so the popup starts at the top bar's
        // bottom edge.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, location[1] + topLayout.getHeight());
        transparentView.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                transparentView.setVisibility(View.GONE);
                toggleTitleArrow();
            }
        });
    }

    /**
     * Shows a month calendar with selectedTime selected and dims the activity window while it is
     * open. Choosing a date sets selectedTime to midnight of that date and reloads, which rebuilds
     * the grid for that date's week; nothing here dismisses the popup after a choice.
     */
    private void showCalendarPopup(View v) {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tools_activity_pop_rili, null);
        //设置可以获得焦点
        final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int[] location2 = new int[2];
        topLayout.getLocationOnScreen(location2);
        MaterialCalendarView calendarView = rootView.findViewById(R.id.calendarView);
        calendarView.setCurrentDate(new Date(selectedTime));
        calendarView.setDateSelected(new Date(selectedTime), true);
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                // The title shows year and month, adding 1 to the month value the library gives.
                return day.getYear() + "年" + (day.getMonth() + 1) + "月";
            }
        });
        calendarView.setDayFormatter(new DayFormatter() {
            @NonNull
            @Override
            public String format(@NonNull CalendarDay day) {
                // Cells whose day of month and month equal today's show 今; all others show their
                // day number.
                if (day.getDay() == CalendarDay.today().getDay() && day.getMonth() == CalendarDay.today().getMonth()) {
                    return "今";
                } else {
                    return day.getDay() + "";
                }

            }
        });
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // When the picked day number differs from today's, a OneDayDecorator set to today
                // is added; otherwise all decorators are removed.
                if (date.getDay() != CalendarDay.today().getDay()) {
                    OneDayDecorator decorator = new OneDayDecorator(EquipSetLessonsActivity.this);
                    decorator.setDate(new Date(System.currentTimeMillis()));
                    calendarView.addDecorator(decorator);
                } else {
                    calendarView.removeDecorators();
                }
                // Only the month is zero-padded, e.g. the 5th of March gives yyyy-03-5;
                // SimpleDateFormat's parse still accepts the one-digit day.
                String month = (date.getMonth() + 1) + "";
                if (date.getMonth() + 1 < 10) {
                    month = "0" + month;
                }
                String dateStr = date.getYear() + "-" + month + "-" + date.getDay() + " 00:00:00";
                try {
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
                    selectedTime = d.getTime();
                    calendarView.setDateSelected(new Date(selectedTime), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if parsing failed, in which case the previous selectedTime is used.
                loadData();
            }
        });
        // With Gravity.RIGHT the x value counts from the right edge, so display width - anchor x -
        // anchor width aligns the popup's right edge with the anchor's; e.g. width 1920, anchor x
        // 1800 and anchor width 60 give x = 60.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, getWindowManager().getDefaultDisplay().getWidth() - location[0] - topbarRightImage2.getWidth(), location2[1] + topLayout.getHeight());
        //设置背景颜色变暗
        setWindowAlpha(0.4f);
        //恢复亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * Opens an arrow-pointing menu anchored to the calendar layout with one row per entry in
     * classTypeNames. A row click closes the menu and, when at least one classroom is loaded,
     * launches the content screen with class_type set to position + 1, so 1 for the first entry
     * and 2 for the second.
     */
    private void showClassTypeDialog() {
        // ARROW_RECTAGE is a static field of IndicatorDialog, so this value applies to every
        // dialog of that class created afterwards.
        IndicatorDialog.ARROW_RECTAGE = (float) 0.08;
        // Item width is 127dp in pixels; the corner radius is that width / 40 with integer
        // division, e.g. 254 px gives 6.
        int itemSize = DisplayUtil.dpToPx(this, 127);
        indicatorDialog = new IndicatorBuilder(this)
                .width(itemSize)
                .bgColor(Color.WHITE)
                .radius(itemSize / 40)
                .ArrowDirection(12)
                .gravity(0x2b1)
                .ArrowRectage((float) 0.8)
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                .adapter(new BaseAdapter() {
                    @Override
                    public void convert(BaseViewHolder holder, int position) {
                        TextView typeText = holder.getView(R.id.tv_class_type);
                        typeText.setText(classTypeNames[position]);
                    }

                    @Override
                    public int getItemType(int position) {
                        return R.layout.tools_select_class_type_item;
                    }

                    @Override
                    public boolean isItemClickEnabled() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        indicatorDialog.getDialog().dismiss();
                        if (EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList() != null && !EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().isEmpty()) {
                            launch(createIntent(EquipSetLessonContentActivity.class).putExtra("class_type", position + 1));
                        } else {
                            Toast.makeText(EquipSetLessonsActivity.this, "教室列表为空，请检查当前账号下是否存在双师课堂教室", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public int getItemCount() {
                        return classTypeNames.length;
                    }
                })
                .create();
        indicatorDialog.setCanceledOnTouchOutside(true);
        // On non-tablet layouts the menu window reapplies fullscreen and hidden-navigation flags
        // whenever its system UI visibility changes, using immersive sticky from API 19 and low
        // profile below it.
        if (!Utils.isTabletLayout(this)) {
            indicatorDialog.getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int type = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    indicatorDialog.getDialog().getWindow().getDecorView().setSystemUiVisibility(type);
                }
            });
        }
        // The x offset is the calendar layout's width, plus the status bar height on non-tablet
        // layouts; y stays 0 in both cases.
        int offsetX = calendarLayout.getWidth();
        int offsetY = 0;
        if (Utils.isTabletLayout(this)) {
            offsetY = 0;
            offsetX = calendarLayout.getWidth();
        } else {
            offsetX = calendarLayout.getWidth() + ScreenUtils.getStatusBarHeight();
            offsetY = 0;
        }

        indicatorDialog.show(calendarLayout, offsetX, offsetY);
        indicatorDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // FLAG_DIM_BEHIND is added on every call and not cleared here; lp.alpha sets the opacity
        // of the whole activity window, 0.4 while the calendar popup is open and 1 after it
        // closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    /**
     * 时间转换为时间戳
     */
    private Long parseTimeMillis(String timeStr) {
        // Parses in the default time zone; buildLessonGrid uses it for each weekday's 00:00:00 and
        // 23:59:59 bounds.
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Maps Calendar.DAY_OF_WEEK values, where SUNDAY is 1 and SATURDAY is 7, to Chinese weekday
     * labels; any other value gives the empty string.
     */
    private String getWeekdayName(int dayOfWeek) {
        String weekName = "";
        switch (dayOfWeek) {
            case 1:
                weekName = "周日";
                break;
            case 2:
                weekName = "周一";
                break;
            case 3:
                weekName = "周二";
                break;
            case 4:
                weekName = "周三";
                break;
            case 5:
                weekName = "周四";
                break;
            case 6:
                weekName = "周五";
                break;
            case 7:
                weekName = "周六";
                break;

        }
        return weekName;
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper; a message whose what is 1 shows the overtime dialog there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showOvertimeDialog();
            }
        }
    };

    /**
     * Each call builds a new drawable with 4dp corners, so every bound cell gets its own; gray
     * marks status 2.
     */
    private Drawable createGrayBackground() {
        //正常样式
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 4))
                .setSolidColor(Color.parseColor("#eaeaea"))
                .build();
    }

    /**
     * Green background for status 1 cells, built anew on each call with the same 4dp corners.
     */
    private Drawable createGreenBackground() {
        //正常样式
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 4))
                .setSolidColor(ContextCompat.getColor(EquipSetLessonsActivity.this, R.color._63DE78))
                .build();
    }

    /**
     * Yellow background for status 0 cells, built anew on each call with the same 4dp corners.
     */
    private Drawable createYellowBackground() {
        //正常样式
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(EquipSetLessonsActivity.this, 4))
                .setSolidColor(Color.parseColor("#FECC75"))
                .build();
    }

    /**
     * Labels for the add menu; their order fixes the class_type sent, 1 for the first and 2 for
     * the second.
     */
    private String[] classTypeNames = new String[]{
            "添加互动", "添加直播"
    };
    /**
     * Created anew for each conference event in receiverEventBus and cancelled on lesson finish
     * and in onDestroy.
     */
    private Timer timer;


}
