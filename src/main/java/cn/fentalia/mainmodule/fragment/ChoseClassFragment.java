/*
 * Lets the teacher pick one class from the logged-in account's class list, shows how many stored
 * students each class has and which student device mode is set, then starts the lesson. Class data
 * is loaded off the main thread into the shared classList, which the list adapter, the item click
 * handler and getCheckedClass all read; a refresh event reloads it. Starting a lesson runs in
 * steps: startClass2 records the chosen class in static state, and enterClass loads students. With
 * a socket it sends the setup messages and opens a teaching screen by device type; without one it
 * opens the offline teaching screen. Finally it closes the activity.
 */
package cn.fentalia.mainmodule.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.mainmodule.activity.SelectTeachModelActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.LectureTimerHelper;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.db.student.StudentDbModelDao;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.ChatRoomIndexModel;
import fentalia.commonmodule.widget.IconTextView;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChoseClassFragment extends BaseFragment {

    private RecyclerView classRecyclerView;
    /**
     * Filled by loadClassesAndCounts on a worker thread. Each entry's checked flag marks the
     * single selected class, and its number is overwritten with the local student count.
     */
    private List<ChatRoomIndexModel> classList;
    private IconTextView backButton;
    private TextView topbarTitle;
    private Button startClassButton;
    private String kid;
    /**
     * Device mode code from ClassHelperUtils: 1, 2 and 4 have their own labels, and 3 has its own
     * teaching screen in enterClass.
     */
    private int classType;
    private LinearLayout versionLayout;
    private TextView curVersionText;

    public static ChoseClassFragment newInstance() {
        return new ChoseClassFragment();
    }
    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_chose_class;
    }

    @Override
    public void setupView(View view) {
        startClassButton = (Button) findView(view, R.id.start_class_btn);
        versionLayout=(LinearLayout) findView(view, R.id.selVersion_layout);
        curVersionText=(TextView) findView(view, R.id.curversion_tv);
        // The button is disabled at once, so repeated taps do not start the lesson again while
        // startClass2 is running.
        startClassButton.setOnClickListener(view1 -> {
            setStartButtonEnabled(false);
            startClass2();
        });

        // In single-login mode the button is usable before any class is picked; startClass2 then
        // finds no checked class and only closes the wait dialog.
        if (BaseApplication.isSingleLogin) {
            enableStartButton();
        }
    }

    /**
     * Unlike enableStartButton, this leaves the background drawable as it is.
     */
    private void setStartButtonEnabled(boolean b) {
        startClassButton.setEnabled(b);
        startClassButton.setClickable(b);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().addReceiver(this);
        kid = UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getKid();
        classRecyclerView = (RecyclerView) findView(getContentView(), R.id.chose_class_rv);
        backButton = (IconTextView) findView(getContentView(), R.id.normal_topbar_back);
        topbarTitle = (TextView) findView(getContentView(), R.id.normal_topbar_title);
        // Same mapping as in onActivityResult: types 1, 2 and 4 get their own label, and anything
        // else, including 3, gets the no-device label.
        classType=ClassHelperUtils.getInstance().getDeviceType();
        if (classType==1) {
            curVersionText.setText("学生使用PAD");
        } else if (classType==2) {
            curVersionText.setText("学生使用答题器");
        } else if (classType==4) {
            curVersionText.setText("学生使用手写板");
        }else {
            curVersionText.setText("学生不使用设备");
        }
        // Request code 1 is matched in onActivityResult, which refreshes the label only when the
        // result code is 2.
        versionLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SelectTeachModelActivity.class);
            startActivityForResult(intent, 1);
        });
        // The title and button text tell the two start paths apart: with a live socket the lesson
        // is taught online, and without one enterClass takes the offline path.
        if (isSocketConnected()) {
            topbarTitle.setText("选择班级");
            startClassButton.setText("开始授课");
        } else {
            topbarTitle.setText("模拟登录");
            startClassButton.setText("进入班级");
        }
        backButton.setOnClickListener(view -> {
            // Closes the socket, if it is connected, before finishing the host activity.
            if (isSocketConnected()){
                OkSocketHelper.getInstance().disconnect();
            }
            getActivity().finish();
        });

        loadClassesAndCounts()
                  .subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onSuccess(Boolean s) {
                    // A false result means loading threw, and it is silently ignored; true with no
                    // classes shows a not-found toast instead of an empty list.
                    if (s) {
                        if (classList == null || classList.size() == 0) {
                            showToast("没有找到对应的班级");
                        } else {
                          refreshClassList();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent is not read; the label is rebuilt from whatever device type
        // ClassHelperUtils now reports.
        if (resultCode==2&&requestCode==1){
            classType=ClassHelperUtils.getInstance().getDeviceType();
            if (classType==1) {
                curVersionText.setText("学生使用PAD");
            } else if (classType==2) {
                curVersionText.setText("学生使用答题器");
            } else if (classType==4) {
                curVersionText.setText("学生使用手写板");
            }else {
                curVersionText.setText("学生不使用设备");
            }
        }
    }

    private void refreshClassList() {
        // The adapter is built only once, and later calls just notify it. It reads the classList
        // field at bind time, so a reloaded list is picked up without a new adapter.
        if (classRecyclerView.getAdapter() == null) {
            classRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            classRecyclerView.setAdapter(new BaseAdapter() {

                @Override
                public void convert(BaseViewHolder holder, int position) {

                    // Density is re-applied, based on a 1024 width, before each row binds.
                    AutoSize.autoConvertDensity(getActivity(), 1024, true);
                    int textColor = 0;
                    if (classList.get(position).isChecked()) {
                        textColor = ContextCompat.getColor(getActivity(), R.color._62B4FB);
                    } else {
                        textColor = ContextCompat.getColor(getActivity(), R.color._888888);
                    }

                    Drawable teachModeIcon = getTeachModeIcon(classList.get(position).isChecked());
                    int selectVisible = classList.get(position).isChecked() ? View.VISIBLE : View.INVISIBLE;


                    // Row text joins the grade name and class name with no separator, and the size
                    // line shows the stored-student count set by the loader.
                    holder.setText2(R.id.item_class_name, classList.get(position).getGradle_name()+classList.get(position).getName())
                          .setText2(R.id.item_class_size, "共" + classList.get(position).getNumber() + "人")
                          .setVisibility2(R.id.item_class_chose_tips, selectVisible)
                          .setTextColor2(R.id.item_class_name, textColor)
                          .setTextColor2(R.id.item_class_chose_icon, textColor)
                          .setTextColor2(R.id.item_class_size, textColor)
                          .setTextColor2(R.id.icon_class_left, textColor)
                          .setBackground2(R.id.item_chose_class_root, teachModeIcon);
                }


                @Override
                public int getItemType(int position) {
                    return R.layout.main_item_chose_class_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Keeps exactly one class checked: tapping the checked row does nothing, and
                    // any other tap clears every flag, sets this one and enables the start button.
                    if (classList.get(position).isChecked()) {
                        return;
                    }
                    for (int i = 0; i < classList.size(); i++) {
                        classList.get(i).setChecked(false);
                    }
                    classList.get(position).setChecked(true);
                    notifyDataSetChanged();
                    enableStartButton();
                }

                @Override
                public int getItemCount() {
                    return classList.size();
                }
            });
        } else {
            classRecyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    private Drawable getTeachModeIcon(boolean checked) {
        return  checked ? ContextCompat.getDrawable(getActivity(), R.drawable.teach_mode_checked) :
                ContextCompat.getDrawable(getActivity(), R.drawable.teach_mode_uncheck);
    }

    /**
     * Turns the button on and gives it a solid rounded background with a 4 dp corner radius.
     */
    private void enableStartButton() {
        startClassButton.setClickable(true);
        startClassButton.setEnabled(true);
        Drawable bgDrawable = new DrawableCreator.Builder()
            .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4F))
            .setSolidColor(ContextCompat.getColor(getActivity(),R.color._62B4FB))
            .build();
        startClassButton.setBackground(bgDrawable);
    }

    /*获取班级列表*/
    private Single<Boolean> loadClassesAndCounts() {
        // Each class's count is the number of stored student rows whose class id equals the
        // class's id; for example, a class with id 7 and 30 such rows shows 30. Any exception,
        // including a null class list, becomes a false result rather than an error, so this block
        // never reaches onError.
        return  Single.create(new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    classList = UserInfoUtils.getInstance().getClassList(getActivity());
                    for (int i = 0; i < classList.size(); i++) {
                        List<StudentDbModel> list = DbUtil.getStudentDbService().queryBuilder()
                            .where(StudentDbModelDao.Properties.Class_id.eq(classList.get(i).getId()))
                            .build().list();
                        classList.get(i).setNumber(list.size());
                    }
                    e.onSuccess(true);
                } catch (Exception e2) {
                    e.onSuccess(false);
                }

            }
        }).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // Only the refresh-class event reloads the list; unlike the first load, an empty result
        // gives no toast.
        if (bundle.getCode() == EventBusCode.getInstance().refreshClassCode) {
            loadClassesAndCounts().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onSuccess(Boolean loaded) {
                    if (loaded) {
                        refreshClassList();
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    /*开始授课*/
    public void startClass2() {
        // Every failure path, including no class being checked, ends in onError, which only closes
        // the dialog.
        showWaitingDialog();

        Single.create(new SingleOnSubscribe<Integer>() {

            @Override
            public void subscribe(SingleEmitter<Integer> e) throws Exception {
                try {
                    ChatRoomIndexModel chosedClass = getCheckedClass();
                    if (chosedClass == null) {
                        e.onError(new Throwable());
                    } else {
                        String className = chosedClass.getGradle_name()+chosedClass.getName();
                        int classId = chosedClass.getId();
                        // The chosen class's title, id and grade id are stored in static state on
                        // SelectModuleActivity and SocketJsonUtils rather than passed on; only the
                        // id travels through onSuccess.
                        SelectModuleActivity.setCurrentTitle(className);
                        SelectModuleActivity.setCurrentPeriod(classId);
                        SelectModuleActivity.setCurrentSection(chosedClass.getGradeid());
                        SocketJsonUtils.setClassName(className);
                        SocketJsonUtils.setClassId(classId);
                        e.onSuccess(classId);
                    }
                } catch (Exception e2) {
                    e.onError(e2);
                }
            }
        }).compose(bindToLifecycle())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Integer s) {
                    // Restores the tool list before enterClass starts the student load.
                    ClassHelperUtils.getInstance().restoreToolList();
                    enterClass(s);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                }
            });

    }

    /**
     * Returns the first checked entry, or null when the list is null, empty or has nothing
     * checked.
     */
    private ChatRoomIndexModel getCheckedClass() {
        if (classList == null || classList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).isChecked()) {
                return classList.get(i);
            }
        }
        return null;
    }

    private void enterClass(final int classId) {
        StudentOnLineUtils.getInstance().loadStudents().subscribe(new SingleObserver<List<StudentDbModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<StudentDbModel> s) {
                // Any exception in this block is printed by the catch below and skips the
                // remaining steps, including closing the dialog and finishing the activity.
                try {
                    // Both flags are reset to false at every class start, on both the online and
                    // offline paths.
                    SharePrefUtil.putBoolean2(getActivity(), "isSecTime", false);
                    SharePrefUtil.putBoolean2(getActivity(), "isCountTime", false);

                    if (isSocketConnected()) {

                        // Setup messages go out first. Then comes a command 2 message with code
                        // "60", whose UsageType is the stored lastUsageType, or 1 when unset. The
                        // connection is checked again just before that message is sent.
                        sendSocketInit();
                        if (isSocketConnected()) {
                            JSONObject object = new JSONObject();
                            object.put("cmd", 2);
                            JSONObject data2 = new JSONObject();
                            data2.put("UsageType", SharePrefUtil.getInt(getActivity(), "lastUsageType", 1));
                            object.putOpt("data", data2);
                            OkSocketHelper.getInstance().sendMessage("60", object.toString());
                        }
                        // The device type is reset from the same stored value, but the screen
                        // choice below still uses the classType field read earlier.
                        ClassHelperUtils.getInstance().setDeviceType(SharePrefUtil.getInt(getActivity(), "lastUsageType", 1));
                        LectureTimerHelper.getInstance(getActivity()).startClass(classId, SelectModuleActivity.getCurrentResource().getCourse_id());
                        // Types 1, 2 and 4 open the student-online teaching screen and type 3
                        // opens the main teaching screen; any other value opens nothing, though
                        // the activity still finishes below.
                        if (classType==1) {
                            ARouter.getInstance().build("/teach/TeachingStudentOnlineActivity").navigation();
                        } else if (classType==2) {
                           ARouter.getInstance().build("/teach/TeachingStudentOnlineActivity").navigation();
                        } else if (classType==3) {
                            ARouter.getInstance().build("/teach/TeachingMainActivity").navigation();
                        }  else if (classType==4) {
                            ARouter.getInstance().build("/teach/TeachingStudentOnlineActivity").navigation();
                        }
                        ClassHelperUtils.getInstance().setOnlineTeaching(true);
                    } else {
                        // Without a socket the lesson runs offline: auto refresh of online
                        // students is turned off, and the main teaching screen opens whatever the
                        // device type.
                        ClassHelperUtils.getInstance().setOnlineTeaching(false);
                        StudentOnLineUtils.getInstance().setAutoRefresh(false);
                        ARouter.getInstance().build("/teach/TeachingMainActivity").navigation();
                    }
                    dismissProgressDialog();
                    // The session key comes from a static field on SelectModuleActivity.
                    ClassHelperUtils.getInstance().setSessionKey(SelectModuleActivity.sessionKey);
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                showToast("查询学生列表失败");
            }
        });

    }
    @Override
    public void onDestroy() {
        // Undoes the two registrations made at the start of initViews.
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sends the login message with code 01, then a message with code 03. Single-login mode sends
     * the student query JSON with code 03, then the list-disabled flag from the stored isSwitched
     * value, which defaults to false. Other modes send the online-student JSON instead.
     */
    private void sendSocketInit() {
        try {
            if (isSocketConnected()) {
                try {
                    if (BaseApplication.isSingleLogin) {
                        OkSocketHelper.getInstance().sendMessage("01", SocketJsonUtils.buildLoginJson(getActivity()));
                        OkSocketHelper.getInstance().sendMessage("03", SocketJsonUtils.queryStudentJson());
                        boolean switched = SharePrefUtil.getBoolean(getActivity(), "isSwitched", false);
                        SocketJsonUtils.sendListDisabled(switched);
                    } else {
                        OkSocketHelper.getInstance().sendMessage("01", SocketJsonUtils.buildLoginJson(getActivity()));
                        OkSocketHelper.getInstance().sendMessage("03", SocketJsonUtils.buildOnlineStudentJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface BackInterface{
    }
}
