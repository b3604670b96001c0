/*
 * Collects the fields for a new lesson and posts them to the server. The fields are a name, school
 * stage, grade, subject and sub-category picks, a time, optional listening classrooms and two
 * switches. On start it authorizes and then runs five lookup requests in a fixed chain; each
 * stores its result in the shared EquipSaveUtil singleton, and the pickers, the labels and the
 * submit request read those lists through the index fields. Picking a stage, grade or subject
 * reloads the lists that depend on it, and submitting checks the shown labels, loads a profile,
 * then sends the lesson. Every request chain subscribes on the io scheduler and delivers its
 * callbacks on the main thread.
 */
package cn.fentalia.sanbumodule;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.listener.NetTaskListener;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.SelectComparator;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.BaseGradeModel;
import fentalia.commonmodule.response.BasePageModel;
import fentalia.commonmodule.response.BaseSchoolModel;
import fentalia.commonmodule.response.BaseSubjectModel;
import fentalia.commonmodule.response.BaseTypeModel;
import fentalia.commonmodule.response.EquipClassRoomModel;
import fentalia.commonmodule.response.LessonModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.OtherClassroomModel;
import fentalia.commonmodule.response.ProfileModel;
import fentalia.commonmodule.response.RecepitonMapModel;
import fentalia.commonmodule.response.SelectTimeValueModel;
import fentalia.commonmodule.response.TenantModel;
import fentalia.commonmodule.switchbutton.SwitchButton;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so the single onClick below routes every tap by view id. The
 * state the user builds lives in the index fields, in selectedClassrooms and in the lists held by
 * EquipSaveUtil.
 */
public class EquipSetContentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * View references stay null until setupView binds them from the inflated layout. Every later
     * method dereferences them without a null check.
     */
    private EditText classNameEdit;
    private TextView otherClassroomText;
    private RecyclerView otherRecyclerView;
    private TextView timeText;
    private TextView subjectText;
    private Button okButton;
    private TextView gradeText;
    private TextView schoolText;
    private TextView pageText;
    private SwitchButton liveSwitch;
    private SwitchButton singleSwitch;
    private RelativeLayout selectedLayout;
    private RelativeLayout singleLayout;
    private RelativeLayout otherClassroomLayout;
    private View otherClassroomLine;

    /**
     * Read from the arguments in initViews. It decides which classroom rows are visible, whether a
     * listening classroom is required, the profile code and lesson type sent, and whether
     * interactType carries a value.
     */
    private String typeCode;
    /**
     * Built on the first refreshClassroomList call and reused afterwards, so later calls only
     * notify it.
     */
    private BaseAdapter otherAdapter;
    /**
     * The "code" of the last add-lesson response, written in its handler.
     */
    private int resultCode;
    /**
     * Listening classrooms in the order the user picked them. The entries are the same bean
     * objects held in the singleton's classroom list. The picker refuses a classroom whose id is
     * already here, so ids do not repeat. The list is serialized into receptionRoomMap on submit.
     */
    private List<OtherClassroomModel.ClassroomListBean> selectedClassrooms = new ArrayList<>();
    /**
     * Positions into the singleton's school, grade, subject and sub-type lists. A value of 0 means
     * the first entry, and pageIndex indexes the sub-type data list. The loaders, the labels and
     * addLesson all read them.
     */
    private int schoolIndex = 0, gradeIndex = 0, subjectIndex = 0, pageIndex = 0;
    /**
     * flag becomes true once an add-lesson response has been handled. isSuccess_flag turns false
     * when that response's code is not 1. initViews resets both.
     */
    private boolean flag = false, isSuccess_flag = true;
    /**
     * Shared between showSelectDialog and its adapter. dialogCount is the row count of the open
     * picker and dialogSelect is its highlighted row. Both are reset each time a picker opens.
     */
    private int dialogCount = 0, dialogSelect = 0;

    /**
     * Stores the type code in the argument bundle under "type_code". Android keeps fragment
     * arguments across re-creation, so initViews can read the code again.
     */
    public static EquipSetContentFragment newInstance(String typeCode) {
        EquipSetContentFragment fragemnt = new EquipSetContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_code", typeCode);
        fragemnt.setArguments(bundle);
        return fragemnt;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_framgent_set_hudong;
    }

    @Override
    public void setupView(View view) {
        classNameEdit = findView(view, R.id.et_class_name);
        schoolText = findView(view, R.id.tv_select_school);
        gradeText = findView(view, R.id.tv_select_grade);
        subjectText = findView(view, R.id.tv_select_subject);
        otherClassroomText = findView(view, R.id.tv_select_other_classroom);
        timeText = findView(view, R.id.tv_select_time);
        pageText = findView(view, R.id.tv_select_page);
        liveSwitch = findView(view, R.id.switch_zhibo);
        singleSwitch = findView(view, R.id.switch_single);
        okButton = findView(view, R.id.btn_ok);
        otherRecyclerView = findView(view, R.id.recyclerView_other);
        selectedLayout = findView(view, R.id.rl_selected);
        otherClassroomLayout = findView(view, R.id.rl_other_classroom);
        singleLayout = findView(view, R.id.rl_single);
        otherClassroomLine = findView(view, R.id.line_other_classroom);
    }

    @Override
    public void initViews() {
        // Falls back to "1401" when no argument was stored under "type_code".
        typeCode = getArguments().getString("type_code", "1401");

        schoolText.setOnClickListener(this);
        gradeText.setOnClickListener(this);
        subjectText.setOnClickListener(this);
        otherClassroomText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        pageText.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Clears the submit flags so the next add-lesson response starts from the
        // not-yet-answered, successful state.
        flag = false;
        isSuccess_flag = true;

        // With "1401" the listening-classroom row and its divider are shown. With "1402" both are
        // hidden. The single-switch row is hidden in both cases, and any other code leaves the
        // visibility the layout defines.
        if (typeCode.equals("1401")) {
            otherClassroomLayout.setVisibility(View.VISIBLE);
            singleLayout.setVisibility(View.GONE);
            otherClassroomLine.setVisibility(View.VISIBLE);
        } else if (typeCode.equals("1402")) {
            otherClassroomLayout.setVisibility(View.GONE);
            singleLayout.setVisibility(View.GONE);
            otherClassroomLine.setVisibility(View.GONE);
        }
        // Starts the lookup chain right away, so the labels fill in once all five lists have
        // arrived.
        loadBaseData();
    }

    /**
     * Shows the waiting dialog, then authorizes and loads five lists in sequence. Each loader
     * emits a single "" and that emission starts the next flatMap step, so an error in one loader
     * skips all later ones. The order matters because the grade request reads the school row at
     * schoolIndex and the subject request reads the grade row at gradeIndex.
     */
    private void loadBaseData() {
        showWaitingDialog();
        EquipSaveUtil.getInstance().authorize(getActivity()).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return loadBaseTypes();
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                // Needs the school list that loadBaseTypes just stored, since it sends the uuid at
                // schoolIndex.
                return loadGrades();
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                // Needs the grade list from the previous step, since the grade uuid at gradeIndex
                // becomes part of the request path.
                return loadSubjects();
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                // Stores the class types that addLesson later searches to turn typeCode into a
                // lessonType uuid.
                return loadClassTypes();
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                // Loads the sub-categories for the current typeCode; they fill the sub-category
                // picker and lessonSubCode.
                return loadSubTypes();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
            }

            // Only logs and hides the waiting dialog, leaving the labels as they were. If they are
            // still empty, submit will refuse the form.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
            }

            // Fills the four labels from the freshly loaded lists, then hides the waiting dialog.
            @Override
            public void onComplete() {
                refreshSelectedText();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Posts kindCode 29 to the base-type endpoint and parses the reply as a BaseSchoolModel. The
     * school list stored in the singleton is what the school-stage picker and loadGrades read.
     */
    private Observable<String> loadBaseTypes() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/guest/api/v1/base/baseType/queryBaseTypeList").notConvert(true)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("kindCode", "29")
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    // Turns a failed call into an error carrying the server's
                                    // message, which ends the chain before the next loader is
                                    // subscribed.
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                void handleResponse(String response) {
                                    BaseSchoolModel baseSchoolModel = new Gson().fromJson(response, BaseSchoolModel.class);
                                    EquipSaveUtil.getInstance().setBaseSchool(baseSchoolModel);
                                    // This single emission is what drives the next flatMap step;
                                    // onComplete then closes this loader.
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                } catch (Exception ex) {
                    // Any exception thrown while the request is built or started is sent as an
                    // error instead of escaping subscribe.
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Asks for the grades of the chosen school stage with pageIndex 1 and a page size of 1000000,
     * so all grades come back in one page. The result replaces the singleton's grade list.
     */
    private Observable<String> loadGrades() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // If the school list is empty, get(schoolIndex) throws
                    // IndexOutOfBoundsException here. The catch below turns it into an error for
                    // the chain.
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/guest/api/v1/base/grade/selectGrade").notConvert(true)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("gradeType", EquipSaveUtil.getInstance().getBaseSchool().getRows().get(schoolIndex).getUuid())
                            .addParams("pageIndex", "1")
                            .addParams("pageSize", "1000000")
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                void handleResponse(String response) {
                                    BaseGradeModel baseGradeModel = new Gson().fromJson(response, BaseGradeModel.class);
                                    EquipSaveUtil.getInstance().setBaseGrade(baseGradeModel);
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Loads the subjects of the grade at gradeIndex, whose uuid is appended to the request path
     * rather than sent as a parameter.
     */
    private Observable<String> loadSubjects() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/base/grade/selectGradeSubject/" + EquipSaveUtil.getInstance().getBaseGrade().getRows().get(gradeIndex).getUuid()).notConvert(true)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                void handleResponse(String response) {
                                    // The reply is a bare JSON array. A TypeToken supplies the
                                    // full List<BaseSubjectModel> type that Gson needs, since
                                    // generics are erased at runtime.
                                    List<BaseSubjectModel> baseSubjectModelList = new Gson().fromJson(response, new TypeToken<List<BaseSubjectModel>>() {
                                    }.getType());
                                    EquipSaveUtil.getInstance().setSubjects(baseSubjectModelList);
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                } catch (Exception ex) {
                    e.onError(ex);
                }

            }
        });
    }

    /**
     * Fetches the lesson class types, with no explicit Content-Type header. with() casts the host
     * activity to NetTaskListener; if the activity does not implement it, the ClassCastException
     * is caught below and becomes an error.
     */
    private Observable<String> loadClassTypes() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/queryBaseType").notConvert(true)
                            .with((NetTaskListener) getActivity())
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                void handleResponse(String response) {
                                    BaseTypeModel baseTypeModel = new Gson().fromJson(response, BaseTypeModel.class);
                                    EquipSaveUtil.getInstance().setBaseType(baseTypeModel);
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                } catch (Exception ex) {
                    e.onError(ex);
                }

            }
        });
    }

    /**
     * Loads the sub-categories for typeCode as a BasePageModel. Its data list is read by the
     * sub-category picker, the label and addLesson's lessonSubCode.
     */
    private Observable<String> loadSubTypes() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v3/base/baseSubType/queryForPage").notConvert(true)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("typeCode", typeCode)
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                void handleResponse(String response) {
                                    BasePageModel basePageModel = new Gson().fromJson(response, BasePageModel.class);
                                    EquipSaveUtil.getInstance().setBasePage(basePageModel);
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Sets each label to the name at its index, or to "" when that list is empty. Submit validates
     * these label texts, so an empty list ends up as a "cannot be empty" toast. For example, after
     * a new school stage is picked, gradeIndex is 0 and the grade label shows the first grade of
     * the new list.
     */
    private void refreshSelectedText() {
        if (null != EquipSaveUtil.getInstance()) {
            if (EquipSaveUtil.getInstance().getBaseSchool().getRows().isEmpty()) {
                schoolText.setText("");
            } else {
                schoolText.setText(EquipSaveUtil.getInstance().getBaseSchool().getRows().get(schoolIndex).getTypeName());
            }
            if (EquipSaveUtil.getInstance().getBaseGrade().getRows().isEmpty()) {
                gradeText.setText("");
            } else {
                gradeText.setText(EquipSaveUtil.getInstance().getBaseGrade().getRows().get(gradeIndex).getGradeName());
            }
            if (EquipSaveUtil.getInstance().getSubjects().isEmpty()) {
                subjectText.setText("");
            } else {
                subjectText.setText(EquipSaveUtil.getInstance().getSubjects().get(subjectIndex).getSubject().getSubjectName());

            }
            if (EquipSaveUtil.getInstance().getBasePage().getData().isEmpty()) {
                pageText.setText("");
            } else {
                pageText.setText(EquipSaveUtil.getInstance().getBasePage().getData().get(pageIndex).getSubTypeName());
            }
        }
    }

    /**
     * Routes taps by view id. The numbers passed to showSelectDialog select the list: 1 school
     * stage, 2 grade, 3 subject, 4 sub-category.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_select_school) {
            showSelectDialog(1);
        } else if (i == R.id.tv_select_grade) {
            showSelectDialog(2);
        } else if (i == R.id.tv_select_subject) {
            showSelectDialog(3);
        } else if (i == R.id.tv_select_other_classroom) {
            // Fetches the classroom list with an empty name filter and re-marks the current picks.
            // It then opens the picker in add mode, where the index argument 0 is not used.
            showWaitingDialog();
            queryOtherClassrooms("").subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }

                @Override
                public void onComplete() {
                    dismissProgressDialog();
                    showClassroomPicker(0, false);
                }
            });
        } else if (i == R.id.tv_select_time) {
            // Request code 1 is the one onActivityResult checks before reading the chosen time.
            startActivityForResult(new Intent(getActivity(), EquipSetLessonTimeActivity.class), 1);
        } else if (i == R.id.tv_select_page) {
            showSelectDialog(4);
        } else if (i == R.id.btn_ok) {
            submit();
        }
    }

    /**
     * Checks the fields in a fixed order and toasts about the first empty one, then stops. The
     * listening-classroom check applies only when typeCode is "1401". The labels are checked
     * rather than the indexes because an empty lookup list leaves its label blank.
     */
    private void submit() {
        if (TextUtils.isEmpty(classNameEdit.getText().toString())) {
            showToast("课堂名称不能为空");
        } else if (typeCode.equals("1401") && selectedClassrooms.isEmpty()) {
            showToast("听课教室不能为空");
        } else if (TextUtils.isEmpty(timeText.getText().toString())) {
            showToast("时间不能为空");
        } else if (TextUtils.isEmpty(schoolText.getText().toString())) {
            showToast("学段不能为空");
        } else if (TextUtils.isEmpty(gradeText.getText().toString())) {
            showToast("年级不能为空");
        } else if (TextUtils.isEmpty(pageText.getText().toString())) {
            showToast("子分类不能为空");
        } else if (TextUtils.isEmpty(subjectText.getText().toString())) {
            showToast("学科不能为空");
        } else {
            // Authorizes, then loads the profile, then adds the lesson. The profile must come
            // first because addLesson reads its first row as profileId.
            showWaitingDialog();
            EquipSaveUtil.getInstance().authorize(getActivity()).flatMap(new Function<String, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(String s) throws Exception {
                    return loadProfile();
                }
            }).flatMap(new Function<String, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(String s) throws Exception {
                    return addLesson();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                }

                // Hides the waiting dialog and toasts the failure text followed by the error
                // message. For a time conflict, that message names the clashing classroom, lesson
                // and times built in addLesson.
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast("添加失败:" + e.getMessage());
                }

                // Acts only after the response handler has set flag. On success it toasts and
                // finishes the host activity, which closes this form.
                @Override
                public void onComplete() {
                    if (flag) {
                        dismissProgressDialog();
                        if (isSuccess_flag) {
                            showToast("添加成功");
                            getActivity().finish();
                        } else {
                            showToast("添加失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * Works out lessonType, the reception-room list and the time list from the stored data, then
     * posts every field of the lesson in one request.
     */
    private Observable<String> addLesson() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    // Takes the uuid of the first class type whose typeCode equals this fragment's
                    // typeCode. If none matches, lessonType is sent as "".
                    String lessonType = "";
                    List<BaseTypeModel.ClassTypeAllresultBean> classTypeAllresultBeanList = EquipSaveUtil.getInstance().getBaseType().getClassTypeAllresult();
                    for (BaseTypeModel.ClassTypeAllresultBean classTypeAllresultBean : classTypeAllresultBeanList) {
                        if (classTypeAllresultBean.getTypeCode().equals(typeCode)) {
                            lessonType = classTypeAllresultBean.getUuid();
                            break;
                        }
                    }
                    // Only "1401" sends listening classrooms. There is one map entry per selected
                    // classroom, in pick order, carrying its school id, classroom id and
                    // classAccNumber as the student value.
                    List<RecepitonMapModel> recepitonMapModelList = new ArrayList<>();
                    if (typeCode.equals("1401")) {
                        for (OtherClassroomModel.ClassroomListBean classroomListBean : selectedClassrooms) {
                            RecepitonMapModel recepitonMapModel = new RecepitonMapModel();
                            recepitonMapModel.setSchoolId(classroomListBean.getSchoolId());
                            recepitonMapModel.setClassroomId(classroomListBean.getClassroomId());
                            recepitonMapModel.setStudent(classroomListBean.getClassAccNumber());
                            recepitonMapModelList.add(recepitonMapModel);
                        }
                    }
                    // Builds one time entry per active lesson. Start and end are turned into
                    // strings by concatenating "", and each entry keeps its order number.
                    List<SelectTimeValueModel> selectTimeValueModelList = new ArrayList<>();
                    for (LessonModel.DataBean.ListBean activeLesson : EquipSaveUtil.getInstance().getActiveLessons()) {
                        SelectTimeValueModel selectTimeValueModel = new SelectTimeValueModel();
                        selectTimeValueModel.setStart(activeLesson.getScheduledStartTime() + "");
                        selectTimeValueModel.setEnd(activeLesson.getScheduledEndTime() + "");
                        selectTimeValueModel.setOrderNo(activeLesson.getOrderNo());
                        selectTimeValueModelList.add(selectTimeValueModel);
                    }
                    // classroomId comes from the equip classroom at getPageNumber(), and the dates
                    // come from the first active lesson. With no active lessons, get(0) throws
                    // here and the catch below reports it. The switches become "1" or "0", an
                    // empty school group uuid is sent as "0", and interactType is left "" unless
                    // typeCode is "1401".
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/addTeachLesson").notConvert(true)
                            .with((NetTaskListener) getActivity())
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("foreign", "true")
                            .addParams("truename", EquipSaveUtil.getInstance().getUser().getTrueName())
                            .addParams("schoolId", EquipSaveUtil.getInstance().getUser().getSchoolUuid())
                            .addParams("classroomId", EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().get(EquipSaveUtil.getInstance().getPageNumber()).getClassroomId())
                            .addParams("lessonName", classNameEdit.getText().toString())
                            .addParams("gradeId", EquipSaveUtil.getInstance().getBaseGrade().getRows().get(gradeIndex).getUuid())
                            .addParams("subjectId", EquipSaveUtil.getInstance().getSubjects().get(subjectIndex).getSubjectId())
                            .addParams("teacherId", EquipSaveUtil.getInstance().getUser().getUuid())
                            .addParams("autoSwitch", liveSwitch.isChecked() ? "1" : "0")
                            .addParams("lessonType", lessonType)
                            .addParams("startDate", EquipSaveUtil.getInstance().getActiveLessons().get(0).getScheduledStartDate() + "")
                            .addParams("endDate", EquipSaveUtil.getInstance().getActiveLessons().get(0).getScheduledEndDate() + "")
                            .addParams("isPublicType", "1")
                            .addParams("profileId", EquipSaveUtil.getInstance().getProfile().getList().get(0).getUuid())
                            .addParams("autoEmailNotice", "1")
                            .addParams("autoSmsNotice", "1")
                            .addParams("userId", EquipSaveUtil.getInstance().getUser().getUuid())
                            .addParams("platMark", EquipSaveUtil.getInstance().getTenant().getRows().get(EquipSaveUtil.getInstance().getTenantIndex()).getPlatMark())
                            .addParams("schoolgroupId", TextUtils.isEmpty(EquipSaveUtil.getInstance().getUser().getSchoolGroupUuid()) ? "0" : EquipSaveUtil.getInstance().getUser().getSchoolGroupUuid())
                            .addParams("addClassType", "false")
                            .addParams("creater", EquipSaveUtil.getInstance().getUser().getUuid())
                            .addParams("createrName", EquipSaveUtil.getInstance().getUser().getTrueName())
                            .addParams("lessonSubCode", EquipSaveUtil.getInstance().getBasePage().getData().get(pageIndex).getSubTypeCode())
                            .addParams("receptionRoomMap", CommUtils.getGson().toJson(recepitonMapModelList))
                            .addParams("selectTimeValue", CommUtils.getGson().toJson(selectTimeValueModelList))
                            .addParams("interactType", typeCode.equals("1401") ? (singleSwitch.isChecked() ? "1" : "0") : "")
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                // Reads the JSON "code" field. A code of 1 means success, 3 means
                                // a time conflict, and any other code fails with the server's
                                // "message".
                                void handleResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // optInt returns 0 when "code" is missing, so a reply
                                        // without it is treated as a failure and takes the message
                                        // branch.
                                        resultCode = jsonObject.optInt("code");
                                        isSuccess_flag = true;
                                        if (resultCode != 1) {
                                            isSuccess_flag = false;
                                            if (resultCode == 3) {
                                                // For a conflict, hasSelectTimeList is parsed and
                                                // only its first entry is used. substring(10) drops
                                                // the first ten characters of the end time; a
                                                // 15-character end time leaves its last 5.
                                                String hasSelectTimeList1 = jsonObject.optString("hasSelectTimeList");
                                                List<EquipCodeModel> equipCodeModelList = CommUtils.getGson().fromJson(hasSelectTimeList1, new TypeToken<List<EquipCodeModel>>() {
                                                }.getType());
                                                String classroom1 = equipCodeModelList.get(0).getClassroomName();
                                                String lesson1 = equipCodeModelList.get(0).getLessonName();
                                                String startTimeKj = equipCodeModelList.get(0).getStartTime();
                                                String endtimeKj = equipCodeModelList.get(0).getEndTime();
                                                e.onError(new Throwable("与" + classroom1 + "预约于" + startTimeKj + "-" + endtimeKj.substring(10) + "的课程" + lesson1 + " 时间冲突"));
                                            } else {
                                                // optString yields "" when "message" is missing, so
                                                // the error message can be empty.
                                                e.onError(new Throwable(jsonObject.optString("message")));
                                            }
                                        }
                                        // Marks the response as handled and completes the stream,
                                        // which reaches the onComplete check on flag in submit.
                                        flag = true;
                                        e.onNext("success");
                                        e.onComplete();
                                    } catch (Exception ex) {
                                        // A malformed reply or an empty conflict list ends up
                                        // here, and the exception is passed to the chain as its
                                        // error.
                                        e.onError(ex);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Maps typeCode "1401" to profile code "0401" and any other value to "0402". It sends the
     * platMark of the tenant row at getTenantIndex() and stores the returned ProfileModel for
     * addLesson to read.
     */
    private Observable<String> loadProfile() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl() + "middlecenter/service/oauth_api/v1/foreign/lesson/query/queryProfileByProfileTypeId").notConvert(true)
                            .with((NetTaskListener) getActivity())
                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                            .addParams("typeCode", typeCode.equals("1401") ? "0401" : "0402")
                            .addParams("platMark", EquipSaveUtil.getInstance().getTenant().getRows().get(EquipSaveUtil.getInstance().getTenantIndex()).getPlatMark())
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResponse((String) o);
                                }

                                @Override
                                public void onFail(ws_ret ws_ret) {
                                    e.onError(new Throwable(ws_ret.getMsg()));
                                }

                                void handleResponse(String response) {
                                    ProfileModel profileModel = CommUtils.getGson().fromJson(response, ProfileModel.class);
                                    EquipSaveUtil.getInstance().setProfile(profileModel);
                                    e.onNext("");
                                    e.onComplete();
                                }
                            });
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Returns a chain that is not yet subscribed: authorize, then query classrooms for "1401"
     * filtered by name, then re-mark the current picks. Schedulers are already applied, so callers
     * only subscribe. An empty name is used for the first full listing.
     */
    private Observable<String> queryOtherClassrooms(final String name) {
        return EquipSaveUtil.getInstance().authorize(getActivity()).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return EquipSaveUtil.getInstance().queryClassrooms("1401", name, getActivity());
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return markSelectedClassrooms();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * For each selected classroom, sets selected on the first bean with the same id in the
     * singleton's classroom list. This keeps the picker's ticks matching selectedClassrooms after
     * a reload. It only ever sets flags to true, and its cost grows with selected count times list
     * size.
     */
    private Observable<String> markSelectedClassrooms() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    for (OtherClassroomModel.ClassroomListBean classroomListBean : selectedClassrooms) {
                        for (OtherClassroomModel.ClassroomListBean classroomListBeanX : EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList()) {
                            if (classroomListBean.getClassroomId().equals(classroomListBeanX.getClassroomId())) {
                                classroomListBeanX.setSelected(true);
                                break;
                            }
                        }
                    }
                    e.onNext("");
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Opens the classroom picker. When isUpdate is false, a tap appends a classroom; when true, it
     * replaces the pick at selectedIndex. The singleton list is sorted with SelectComparator
     * first, so adapter positions refer to the sorted order.
     */
    private void showClassroomPicker(final int selectedIndex, final boolean isUpdate) {
        Collections.sort(EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList(), new SelectComparator());
        AlertDialog.Builder classroomDialog = new AlertDialog.Builder(getActivity());
        View classroomView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_fragment_select_other_classroom, null);
        final EditText nameEdit = classroomView.findViewById(R.id.et_name);
        final ImageView searchImage = classroomView.findViewById(R.id.iv_search);
        final RecyclerView recyclerView = classroomView.findViewById(R.id.recyclerView);
        final AlertDialog dialog = classroomDialog.create();
        // Reads rows directly from the singleton's classroom list, so a search that refreshes the
        // list only needs notifyDataSetChanged to show the new results.
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder viewHolder, int position) {
                viewHolder.getView(R.id.top_line).setVisibility(View.INVISIBLE);
                TextView textView = viewHolder.getView(R.id.tv_classroom);
                ImageView selectImage = viewHolder.getView(R.id.iv_select);
                // Each row shows the school name and the classroom name joined by " | ".
                textView.setText(EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position).getSchool().getSchoolName()
                        + " | " + EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position).getClassroomName());
                if (EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position).isSelected()) {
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

            // A tap on a classroom that is already picked, matched by id, does nothing and leaves
            // the dialog open. This is what keeps selectedClassrooms free of duplicate ids.
            @Override
            public void onItemClick(View view, int position) {
                boolean isSelected = false;
                for (OtherClassroomModel.ClassroomListBean selectedClassroom : selectedClassrooms) {
                    if (selectedClassroom.getClassroomId().equals(EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position).getClassroomId())) {
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) {
                    if (isUpdate) {
                        // replace the classroom at the edited slot, un-marking the previous one
                        for (OtherClassroomModel.ClassroomListBean classroomListBean : EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList()) {
                            // Finds the bean of the pick being replaced by id and clears its tick
                            // before the new classroom takes its slot.
                            if (classroomListBean.getClassroomId().equals(selectedClassrooms.get(selectedIndex).getClassroomId())) {
                                classroomListBean.setSelected(false);
                                break;
                            }
                        }
                        EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position).setSelected(true);
                        selectedClassrooms.set(selectedIndex, EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position));
                    } else {
                        EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position).setSelected(true);
                        selectedClassrooms.add(EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().get(position));
                    }
                    // Closes the picker and redraws the picked-classroom list under the form.
                    dialog.dismiss();
                    refreshClassroomList();
                }
            }

            @Override
            public int getItemCount() {
                return EquipSaveUtil.getInstance().getOtherClassroom().getClassroomList().size();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        dialog.show();
        // Clearing these flags lets the name field inside this custom dialog take focus and bring
        // up the soft keyboard. SOFT_INPUT_STATE_VISIBLE then asks for the keyboard to be shown
        // when the dialog opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The content view is swapped in after show(), so the dialog's window holds the custom
        // layout.
        dialog.getWindow().setContentView(classroomView);
        //获取当前窗体的管理
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        //获取dialog的属性值
        WindowManager.LayoutParams md = dialog.getWindow().getAttributes();
        // Sizes the dialog against the display. On a 1920×1080 landscape display it becomes 810
        // high (1080 × 0.75) and 974 wide (1920 × 0.5078 = 974.976, truncated by the int cast).
        md.height = (int) (display.getHeight() * 0.75);
        md.width = (int) (display.getWidth() * 0.5078);
        dialog.getWindow().setAttributes(md);
        // Searches by the typed name without closing the picker. It refetches and re-marks the
        // list, then redraws the rows in place.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaitingDialog();
                queryOtherClassrooms(nameEdit.getText().toString()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Shows the picked-classroom block only when something is picked. On the first call it builds
     * and attaches the adapter; on later calls it only notifies the existing one.
     */
    private void refreshClassroomList() {
        if (selectedClassrooms.isEmpty()) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
        }
        if (null == otherAdapter) {
            // This adapter reads selectedClassrooms live, so changing the list and calling
            // notifyDataSetChanged is enough to update it.
            otherAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder viewHolder, int position) {
                    TextView textView = viewHolder.getView(R.id.tv_select_other_classroom);
                    textView.setText(selectedClassrooms.get(position).getSchool().getSchoolName() + " | " + selectedClassrooms.get(position).getClassroomName());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_fragment_other_class_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Tapping a picked classroom reopens the picker in replace mode for that slot.
                @Override
                public void onItemClick(View view, int position) {
                    showClassroomPicker(position, true);
                }

                // A long press asks for confirmation before the classroom is removed from the
                // picks.
                @Override
                public void onItemLongClick(View view, int position) {
                    showDeleteDialog(position);
                }

                @Override
                public int getItemCount() {
                    return selectedClassrooms.size();
                }
            };
            otherRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            otherRecyclerView.setAdapter(otherAdapter);
            otherRecyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off so this list scrolls together with its parent instead
            // of on its own.
            otherRecyclerView.setNestedScrollingEnabled(false);
        } else {
            otherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks before removing the pick at position, which was captured at the long press. Cancel only
     * closes the dialog, and confirm removes the entry and redraws the list. The share image and
     * the title are hidden, and the confirm text is shown in red.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
        View deleteView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_dialog_delete, null);
        TextView cancelText = deleteView.findViewById(R.id.tv_cancle);
        TextView okText = deleteView.findViewById(R.id.tv_ok);
        TextView titleText = deleteView.findViewById(R.id.tv_title);
        TextView contentText = deleteView.findViewById(R.id.tv_content);
        contentText.setText("确认要删除该听课教室吗？");
        contentText.setTextSize(16);
        cancelText.setTextSize(16);
        okText.setTextSize(16);
        okText.setTextColor(Color.parseColor("#f8645c"));
        okText.setText("确认删除");
        ImageView shareimage = deleteView.findViewById(R.id.image_share);
        shareimage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        final AlertDialog dialog = deleteDialog.create();
        dialog.show();
        dialog.getWindow().setContentView(deleteView);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        //获取当前窗体的管理
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        //获取dialog的属性值
        WindowManager.LayoutParams md = dialog.getWindow().getAttributes();
        // On a 1920×1080 landscape display this dialog is 216 high (1080 × 0.2) and 576 wide (1920
        // × 0.3).
        md.height = (int) (display.getHeight() * 0.2);
        md.width = (int) (display.getWidth() * 0.3);
        dialog.getWindow().setAttributes(md);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index, so entries after it move up one place, which the redraw then
                // shows.
                selectedClassrooms.remove(position);
                dialog.dismiss();
                refreshClassroomList();
            }
        });
    }

    /**
     * Opens a single-choice list for one of the four lookups, chosen by type 1 to 4. Any other
     * type leaves the title empty and the row count at 0, so the list is empty. Taps only move the
     * highlight; the choice is applied when OK is pressed.
     */
    private void showSelectDialog(final int type) {
        AlertDialog.Builder selectdialog = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.tools_fragment_select_dialog, null);
        TextView cancelText = dialogView.findViewById(R.id.tv_cancel);
        TextView titleText = dialogView.findViewById(R.id.tv_title);
        TextView okText = dialogView.findViewById(R.id.tv_ok);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        String title = "";
        // Resets the shared counters before the chosen list fills them with its size and current
        // index.
        dialogCount = 0;
        dialogSelect = 0;
        switch (type) {
            case 1:
                title = "选择学段";
                dialogCount = EquipSaveUtil.getInstance().getBaseSchool().getRows().size();
                dialogSelect = schoolIndex;
                break;
            case 2:
                title = "选择年级";
                dialogCount = EquipSaveUtil.getInstance().getBaseGrade().getRows().size();
                dialogSelect = gradeIndex;
                break;
            case 3:
                title = "选择学科";
                dialogCount = EquipSaveUtil.getInstance().getSubjects().size();
                dialogSelect = subjectIndex;
                break;
            case 4:
                title = "选择子分类";
                dialogCount = EquipSaveUtil.getInstance().getBasePage().getData().size();
                dialogSelect = pageIndex;
                break;
            default:
        }
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder viewHolder, int position) {
                viewHolder.getView(R.id.top_line).setVisibility(View.INVISIBLE);
                TextView textView = viewHolder.getView(R.id.tv_classroom);
                ImageView selectImage = viewHolder.getView(R.id.iv_select);
                String content = "";
                switch (type) {
                    case 1:
                        content = EquipSaveUtil.getInstance().getBaseSchool().getRows().get(position).getTypeName();
                        break;
                    case 2:
                        content = EquipSaveUtil.getInstance().getBaseGrade().getRows().get(position).getGradeName();
                        break;
                    case 3:
                        content = EquipSaveUtil.getInstance().getSubjects().get(position).getSubject().getSubjectName();
                        break;
                    case 4:
                        content = EquipSaveUtil.getInstance().getBasePage().getData().get(position).getSubTypeName();
                        break;
                    default:
                }
                // Shows the tick only on the row at dialogSelect, the working choice inside this
                // dialog.
                if (position == dialogSelect) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }
                textView.setText(content);
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_lesson_classroom_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            // Only moves the highlight and redraws the rows; the index fields stay unchanged until
            // OK is pressed.
            @Override
            public void onItemClick(View view, int position) {
                dialogSelect = position;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return dialogCount;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        titleText.setText(title);
        final AlertDialog dialog = selectdialog.create();
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        //获取当前窗体的管理
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        //获取dialog的属性值
        WindowManager.LayoutParams md = dialog.getWindow().getAttributes();
        md.height = (int) (display.getHeight() * 0.75);
        md.width = (int) (display.getWidth() * 0.5078);
        dialog.getWindow().setAttributes(md);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Closes the picker, stores the highlighted row in the matching index, and reloads
        // whatever depends on it before refreshing the labels.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showWaitingDialog();
                switch (type) {
                    case 1:
                        // A new school stage resets the grade and subject indexes to 0, since the
                        // grade list is about to be replaced. It then reloads grades, subjects and
                        // sub-types in that order.
                        schoolIndex = dialogSelect;
                        gradeIndex = 0;
                        subjectIndex = 0;
                        EquipSaveUtil.getInstance().authorize(getActivity()).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return loadGrades();
                            }
                        }).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return loadSubjects();
                            }
                        }).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return loadSubTypes();
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String s) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                            }

                            @Override
                            public void onComplete() {
                                refreshSelectedText();
                                dismissProgressDialog();
                            }
                        });
                        break;
                    case 2:
                        // A new grade resets the subject index to 0, then reloads subjects and
                        // sub-types.
                        gradeIndex = dialogSelect;
                        subjectIndex = 0;
                        EquipSaveUtil.getInstance().authorize(getActivity()).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return loadSubjects();
                            }
                        }).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return loadSubTypes();
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String s) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                            }

                            @Override
                            public void onComplete() {
                                refreshSelectedText();
                                dismissProgressDialog();
                            }
                        });
                        break;
                    case 3:
                        // A new subject only triggers a reload of the sub-types.
                        subjectIndex = dialogSelect;
                        EquipSaveUtil.getInstance().authorize(getActivity()).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String s) throws Exception {
                                return loadSubTypes();
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String s) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                            }

                            @Override
                            public void onComplete() {
                                refreshSelectedText();
                                dismissProgressDialog();
                            }
                        });
                        break;
                    case 4:
                        // A sub-category change needs no request, so the label is refreshed and
                        // the waiting dialog closed right away.
                        pageIndex = dialogSelect;
                        refreshSelectedText();
                        dismissProgressDialog();
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Handles only request code 1 with result code 3, copying the "time" extra into the time label
     * that submit checks. The resultCode parameter here shadows the field of the same name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 3) {
            String time = data.getExtras().getString("time");
            timeText.setText(time);
        }
    }
}
