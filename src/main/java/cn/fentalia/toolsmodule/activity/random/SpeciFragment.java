/*
 * Shows a grid of students for the teacher to pick from, then starts and ends a spot check on the
 * picked students. initViews loads the list (a snapshot from SpotCheckActivity while a check is
 * active, the current student list otherwise, or one class's students inside a cloud room), sorts
 * it with IndexComparator, drops placeholder entries, fills the expected, arrived and absent
 * counts and builds the adapters. Taps fill selectedStudents up to maxCount. The start and end
 * buttons pass the picked ids to the host activity through onSpecifiedUIListener and send the same
 * data as a JSON socket message. The host must implement the listener, since onAttach casts to it.
 */
package cn.fentalia.toolsmodule.activity.random;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentalia.toolsmodule.R;

import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.ToastUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.widget.SpaceItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽取学生页
 */
public class SpeciFragment extends BaseFragment implements View.OnClickListener, StudentOnLineUtils.StudentStatusChangeInterface {

    private RecyclerView studentList;
    /**
     * Picked students in the order they were tapped. Its size is shown on the start and end labels
     * and sent as RandomQuantity. It is created in initViews and replaced with an empty list when
     * the cloud class changes.
     */
    protected List<StudentDbModel> selectedStudents = null;
    /**
     * Backing list for the student grid. The fallback branches of loadStudents make a new
     * ArrayList, so removals in filterStudents do not change the source list. The cloud branch
     * uses whatever getStudednts returns.
     */
    private List<StudentDbModel> students;
    /**
     * Selection cap read from the "MAX_COUNT" argument. It stays 0 until initViews runs.
     */
    private int maxCount = 0;
    private TextView startText, endText, expectedCountView, arrivedCountView, absentCountView;
    /**
     * True from a start tap until an end tap or a class switch. While it is true, taps on the
     * student grid are ignored.
     */
    private boolean isStarted = false;
    private BaseViewHolder currentHolder;
    /**
     * The host activity, set in onAttach and nulled in onDetach. onClick and the class adapter
     * call it without a null check.
     */
    onSpecifiedUIListener listener;
    //定义回调函数
    public interface onSpecifiedUIListener {
        /**
         * stateFlag is 0 on start and 1 on end or class switch. numOfRandomKid is the full
         * selection size, which can be larger than assignList.
         */
        void onAssignChanged(int showFlag, JSONArray assignList, int numOfRandomKid, int stateFlag, int mode);
    }
    /**
     * Set to 1 by start and end and to 0 by a class switch. It is sent as IsShow.
     */
    private int showFlag;
    private JSONArray assignList = null;
    private int stateFlag;
    /**
     * Nothing here changes it, so every callback passes 1.
     */
    private int mode =  1;
    /**
     * Number of grid columns: 1 for an empty list, otherwise CommUtils.getSpanCount().
     */
    private int spanCount = 0;
    /**
     * Starts as the "class_id" argument and is replaced by the chosen cloud class id. sendStatus
     * adds it as ClassKey only inside a cloud room.
     */
    private String classId;

    private RecyclerView classList;
    private List<CloudStudentModel> cloudClasses;
    private BaseAdapter classAdapter;
    private LinearLayout classSelectLayout;
    /**
     * Index into cloudClasses of the highlighted class. loadStudents uses it only when no spot
     * check is active.
     */
    private int selectedClassIndex = 0;
    private BaseAdapter studentAdapter;

    /**
     * Stores the two values under the keys initViews reads back. MaxCount becomes the selection
     * cap.
     */
    public static SpeciFragment newInstance(int MaxCount,String classId) {
        Bundle bundle = new Bundle();
        SpeciFragment fragment = new SpeciFragment();
        bundle.putString("class_id", classId);
        bundle.putInt("MAX_COUNT", MaxCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_specified_fragment;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        studentList = findView(view, R.id.rv_students);
        startText = findView(view, R.id.tvStart);
        endText = findView(view, R.id.tvEnd);
        expectedCountView = findView(view, R.id.tv_yingdaorenshu);
        arrivedCountView = findView(view, R.id.tv_shidaorenshu);
        absentCountView = findView(view, R.id.tv_weidaorenshu);
        classList = findView(view, R.id.recyclerView_hori);
        classSelectLayout = findView(view, R.id.ll_select_class);
    }

    /**
     * Order matters here. The arguments must be read before loadStudents, filterStudents needs the
     * list that loadStudents sets, and the counts are taken after filtering so placeholders are
     * not counted. For example, 40 real students with 35 online shows 40 expected, 35 arrived and
     * 5 absent.
     */
    @Override
    public void initViews() {
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        maxCount = getArguments().getInt("MAX_COUNT");
        classId = getArguments().getString("class_id");
        selectedStudents = new ArrayList<>();
        loadStudents();
        filterStudents();

        int onlineCount = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isOnline()) {
                onlineCount++;
            }
        }
        expectedCountView.setText(students.size() + "");
        arrivedCountView.setText(onlineCount + "");
        absentCountView.setText(students.size() - onlineCount + "");
        setupListeners();


        // The horizontal class picker only exists inside a cloud room. Outside one, cloudClasses
        // is never built.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            classSelectLayout.setVisibility(View.VISIBLE);
            setupClassAdapter();
        } else {
            classSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes placeholder students whose sequence number contains "empty" and sets spanCount. The
     * i-- after a removal makes the loop recheck the slot that the next element shifted into, so
     * [A, empty1, empty2, B] ends as [A, B]. Every student needs a non-null sequence number here,
     * or contains throws.
     */
    private void filterStudents() {
        //移除补空位的占位学生
        if (students.size() > 0) {
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getSequence_no().contains("empty")) {
                    students.remove(i);
                    i--;
                }
            }
            spanCount = CommUtils.getSpanCount();
        }else {
            spanCount = 1;
        }
    }

    /**
     * While a spot check is active, the cloud branch always takes class 0 and the fallback is the
     * frozen checkedStudents snapshot. Otherwise it takes selectedClassIndex, clamped to 0 when
     * out of range (index 3 with 2 classes gives class 0), and falls back to the current students.
     */
    private void loadStudents() {
        if (SpotCheckActivity.isActive) {
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                cloudClasses = SpotStudentHelper.getInstance().buildClassStudentList(getActivity());
                if (cloudClasses != null && !cloudClasses.isEmpty()) {
                    students = cloudClasses.get(0).getStudednts();
                }else {
                    students = new ArrayList<>(SpotCheckActivity.checkedStudents);
                }
            } else {
                students = new ArrayList<>(SpotCheckActivity.checkedStudents);
            }
        } else {
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                cloudClasses = SpotStudentHelper.getInstance().buildClassStudentList(getActivity());
                if (cloudClasses != null && !cloudClasses.isEmpty()) {
                    students = cloudClasses.get(selectedClassIndex < cloudClasses.size() ? selectedClassIndex : 0).getStudednts();
                }else {
                    students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
                }
            } else {
                students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
            }
        }
        // Sorting happens here so that every reload path gets the same order before filtering.
        Collections.sort(students, new IndexComparator());
    }

    /**
     * Called by StudentOnLineUtils when online status changes. It reloads only in single-login
     * mode and only while no spot check is active, so a running check keeps its snapshot.
     * selectedStudents is left as is, and the count text views are not refreshed here.
     */
    @Override
    public void onStatusUpdated() {
        if (BaseApplication.isSingleLogin) {
            if (!SpotCheckActivity.isActive) {
                loadStudents();
                filterStudents();
                if (students.size() > 0) {
                    spanCount = CommUtils.getSpanCount();
                }else {
                    spanCount = 1;
                }
                // A new GridLayoutManager is needed because spanCount may have changed with the
                // list size.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
                studentList.setLayoutManager(layoutManager);
                // RecyclerView throws if notified while it is computing layout, so the refresh is
                // skipped in that state.
                if (!studentList.isComputingLayout()) {
                    studentList.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hooks both buttons to onClick and builds or refreshes the student grid. It is only called
     * from initViews.
     */
    public void setupListeners() {
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        if (students.size() != 0 || students != null) {
            setupStudentAdapter();
            Logger.log("selectedStudents" + selectedStudents.size() + selectedStudents.toString());
        }
    }

    /**
     * The first call creates the adapter, layout manager and animator. Later calls only redraw,
     * because the adapter reads the students field at bind time.
     */
    private void setupStudentAdapter() {
        if (studentAdapter != null) {
            studentAdapter.notifyDataSetChanged();
        } else {
            studentAdapter = new BaseAdapter() {

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    currentHolder = holder;
                    RelativeLayout rl = (RelativeLayout) currentHolder.getView(R.id.iv_root);
                    TextView temp = (TextView) currentHolder.getView(R.id.studentName);
                    // In single-login mode the "isSwitched" preference makes the cell show the kid
                    // instead of the name.
                    if (students.size() > 0) {
                        if (BaseApplication.isSingleLogin) {
                            if (SharePrefUtil.getBoolean(getActivity(), "isSwitched", false)) {
                                temp.setText(students.get(position).getKid());
                            } else {
                                temp.setText(students.get(position).getName());
                            }
                        } else {
                            temp.setText(students.get(position).getName());
                        }
                    }
                    // The checked flag on the model, not membership in selectedStudents, decides
                    // the highlight: solid blue with white text when checked, light gray with dark
                    // text otherwise.
                    if (students.get(position).isChecked()) {
                        temp.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                        rl.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._62B4FB)).setCornersRadius(4.0F)
                                .setStrokeColor(getResources().getColor(R.color._62B4FB)).setStrokeWidth(1.0F)
                                .build());
                    } else {
                        temp.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
                        rl.setBackgroundResource(R.drawable.back_speci_onlie);
                        rl.setBackground(new DrawableCreator.Builder()
                                .setSolidColor(getResources().getColor(R.color._F9F9F9)).setCornersRadius(4.0F)
                                .setStrokeColor(getResources().getColor(R.color._F9F9F9)).setStrokeWidth(1.0F)
                                .build());
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_item_studentselector;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Reads the field on every call, so reassigning students followed by a notify is
                // enough to show a new list.
                @Override
                public int getItemCount() {
                    return students.size();
                }

                // Ignored while a round is running. At the cap (selection size + 1 > maxCount), an
                // unchecked student only gets a toast, while a checked one is removed. For
                // example, with maxCount 3 and 3 picked, tapping a picked cell leaves 2. Below the
                // cap, the tap toggles both membership and the checked flag, which stay in step as
                // long as they agreed before the tap.
                @Override
                @SuppressLint("StringFormatInvalid")
                public void onItemClick(View view, int position) {
                    if (!isStarted) {
                        StudentDbModel item = students.get(position);
                        if ((selectedStudents.size() + 1) > maxCount) {
                            if (!item.isChecked()) {
                                showToast(getString(R.string.over_max_count_student, maxCount), Toast.LENGTH_LONG);
                                return;
                            } else {
                                toggleSelection(item);
                                item.setChecked(false);
                                setStartText(getString(R.string.start_with_count, selectedStudents.size()));
                                setEndText(getString(R.string.end_with_count, selectedStudents.size()));
                            }
                        } else {
                            toggleSelection(item);
                            if (selectedStudents.size() > 0) {
                                setStartText(getString(R.string.start_with_count, selectedStudents.size()));
                                setEndText(getString(R.string.end_with_count, selectedStudents.size()));
                            } else {
                                // With nothing picked, the labels go back to plain text without a
                                // count.
                                setStartText("开始");
                                setEndText("结束");
                            }
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                        }
                        // The whole grid is redrawn because the highlight comes from model flags
                        // that may have changed.
                        notifyDataSetChanged();
                    }

                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
            studentList.setLayoutManager(layoutManager);
            studentList.setAdapter(studentAdapter);
            studentList.setItemAnimator(new DefaultItemAnimator());

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the singleton so status callbacks stop reaching this fragment.
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
        super.onDestroy();
    }

    /**
     * Fails fast when the host does not implement onSpecifiedUIListener, because later callbacks
     * depend on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SpeciFragment.onSpecifiedUIListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    /**
     * Membership uses contains and remove, so it depends on StudentDbModel's equals. Checking
     * first means a student is never added twice.
     */
    public void toggleSelection(StudentDbModel id) {
        if (selectedStudents.contains(id)) {
            selectedStudents.remove(id);
        } else {
            selectedStudents.add(id);
        }
    }

    public void setStartText(String start) {
        startText.setText(start);
    }

    public void setEndText(String end) {
        endText.setText(end);
    }

    public boolean isStarted() {
        return isStarted;
    }

    private void showToast(String msg, int duration) {
        Toast.makeText(getActivity(), msg, duration).show();
    }

    /**
     * Clears the checked flag on every model in the current list and drops the host reference, so
     * no callback runs after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        for (int i = 0; i < students.size(); i++) {
            students.get(i).setChecked(false);
        }
    }

    /**
     * Start needs at least one pick, otherwise it shows a warning toast. On the first start it
     * snapshots the current students into SpotCheckActivity.checkedStudents before setting
     * isActive, so later reloads read that frozen list and onStatusUpdated stops reloading.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvStart) {
            if (selectedStudents.size() > 0) {
                if (!SpotCheckActivity.isActive) {
                    SpotCheckActivity.checkedStudents = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
                }
                SpotCheckActivity.isActive = true;
                isStarted = true;
                showFlag = 1;
                stateFlag = 0;
                assignList = new JSONArray();
                for (int i = 0; i < selectedStudents.size(); i++) {
                    // Only students whose sequence number does not start with "e" go into
                    // assignList, but the count passed on is the full selection. For example, 3
                    // picks with one "e2" gives 2 ids and a count of 3.
                    if (!selectedStudents.get(i).getSequence_no().startsWith("e"))
                        assignList.put(selectedStudents.get(i).getKid());
                    Logger.log("Assignlist" + assignList.toString());
                }
                listener.onAssignChanged(showFlag, assignList, selectedStudents.size(), stateFlag, mode);
                // The start and end buttons swap visibility, so only one is shown at a time.
                endText.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                sendStatus("S");
            } else {
                ToastUtil toastUtil = new ToastUtil(getContext(), R.layout.comm_waring_center, "请选择抽查学生");
                toastUtil.show();
            }
        } else if (view.getId() == R.id.tvEnd) {
            // End keeps the current selection and sends the same ids with stateFlag 1 and "P". It
            // does not reset SpotCheckActivity.isActive, so the snapshot stays in use.
            isStarted = false;
            showFlag = 1;
            stateFlag = 1;
            assignList = new JSONArray();
            for (int i = 0; i < selectedStudents.size(); i++) {
                if (!selectedStudents.get(i).getSequence_no().startsWith("e"))
                    assignList.put(selectedStudents.get(i).getKid());
                Logger.log("Assignlist" + assignList.toString());
            }
            listener.onAssignChanged(showFlag, assignList, selectedStudents.size(), stateFlag, mode);
            startText.setVisibility(View.VISIBLE);
            endText.setVisibility(View.GONE);
            sendStatus("P");
        }
    }

    /**
     * 发送指定抽人信息
     */
    private void sendStatus(String falg) {
        // Builds {Flag, RandomQuantity, IsShow, AssignList} for "S" and "P", which carry the same
        // fields, plus ClassKey inside a cloud room, and sends it as message "51". Any other flag
        // sends only Flag, and a JSONException is only printed.
        JSONObject result = new JSONObject();
        try {
            result.put("Flag", falg);
            if (falg.equals("S")) {
                result.put("RandomQuantity", selectedStudents.size());
                result.put("IsShow", showFlag);
                result.put("AssignList", assignList);
            } else if (falg.equals("P")) {
                result.put("RandomQuantity", selectedStudents.size());
                result.put("IsShow", showFlag);
                result.put("AssignList", assignList);
            }

            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                result.put("ClassKey", classId);
            }
            Logger.log("result = " + result.toString());
            OkSocketHelper.getInstance().sendMessage("51", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 班级选择部分
     */
    private void setupClassAdapter() {

        // Like the student grid, the class picker is built once and only redrawn on later calls.
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        } else {
            classAdapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView className = (TextView) holder.getView(R.id.tv_cloud_class);
                    className.setText(cloudClasses.get(position).getSchoolname() + " " + cloudClasses.get(position).getClassname());
                    RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rl_cloud_class);
                    // The selected class gets a blue border and the others a gray one. Sizes are
                    // converted from dp so they match across screens.
                    if (selectedClassIndex == position) {
                        rl.setBackground(new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F)).setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB)).setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                                .build());
                    } else {
                        rl.setBackground(new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F)).setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5)).setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                                .build());
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.tools_select_cloud_class;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Tapping the highlighted class does nothing. Switching first ends the current
                // round for the old class, using the old classId and the old selection, with
                // showFlag 0 and "P". Only after that are classId, students and the selection
                // replaced, so this order keeps the end message on the old class.
                @Override
                public void onItemClick(View view, int position) {
                    super.onItemClick(view, position);
                    if (selectedClassIndex != position) {
                        selectedClassIndex = position;
                        for (StudentDbModel model : students) {
                            model.setChecked(false);
                        }

                        isStarted = false;
                        showFlag = 0;
                        stateFlag = 1;
                        assignList = new JSONArray();
                        for (int i = 0; i < selectedStudents.size(); i++) {
                            if (!selectedStudents.get(i).getSequence_no().startsWith("e"))
                                assignList.put(selectedStudents.get(i).getKid());
                            Logger.log("Assignlist" + assignList.toString());
                        }
                        listener.onAssignChanged(showFlag, assignList, selectedStudents.size(), stateFlag, mode);
                        startText.setVisibility(View.VISIBLE);
                        endText.setVisibility(View.GONE);
                        sendStatus("P");

                        // The class id is turned into a string by concatenation, because classId
                        // is stored as text and sent as ClassKey.
                        classId = "" + cloudClasses.get(position).getClassid();
                        students = cloudClasses.get(position).getStudednts();
                        Collections.sort(students, new IndexComparator());
                        // A fresh selection list means picks from the old class are never sent for
                        // the new one.
                        selectedStudents = new ArrayList<>();
                        filterStudents();

                        for (StudentDbModel model : students) {
                            model.setChecked(false);
                        }

                        setStartText("开始");
                        setEndText("结束");
                        // The student grid has to be notified too, since it reads the reassigned
                        // students field.
                        studentAdapter.notifyDataSetChanged();

                        notifyDataSetChanged();
                    }
                }

                @Override
                public int getItemCount() {
                    return cloudClasses.size();
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            classList.setLayoutManager(layoutManager);
            classList.setAdapter(classAdapter);
            // The spacing decoration is added only when the adapter is first created, so repeated
            // calls do not stack gaps.
            classList.addItemDecoration(new SpaceItemDecoration(10));
        }
    }


    /**
     * Raw Comparator, so any element that is not a StudentDbModel throws ClassCastException, which
     * compareStudents catches.
     */
    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareStudents((StudentDbModel) o1, (StudentDbModel) o2);
        }

        /**
         * The sort key is the kid, or the sequence number in single-login mode without
         * "isSwitched". An empty key becomes "-1" and "%" is stripped. Numeric keys compare as
         * longs, so "3" sorts before "12%" (12), and any numeric key sorts before a non-numeric
         * one. Two non-numeric keys compare as strings, and any exception makes the pair equal
         * (0).
         */
        public int compareStudents(final StudentDbModel students1, final StudentDbModel students2) {
            int retval = 0;
            try {
                students1.isOnline();
                students2.isOnline();
                String students1Kid = "-1";
                String Students2Kid = "-1";
                if (BaseApplication.isSingleLogin) {
                    if (SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false)) {
                        if (TextUtils.isEmpty(students1.getKid())) {
                            students1Kid = "-1";
                        } else {
                            students1Kid = students1.getKid().replace("%", "");
                        }

                        if (TextUtils.isEmpty(students2.getKid())) {
                            Students2Kid = "-1";
                        } else {
                            Students2Kid = students2.getKid().replace("%", "");
                        }
                    } else {
                        if (TextUtils.isEmpty(students1.getSequence_no())) {
                            students1Kid = "-1";
                        } else {
                            students1Kid = students1.getSequence_no().replace("%", "");
                        }

                        if (TextUtils.isEmpty(students2.getSequence_no())) {
                            Students2Kid = "-1";
                        } else {
                            Students2Kid = students2.getSequence_no().replace("%", "");
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(students1.getKid())) {
                        students1Kid = "-1";
                    } else {
                        students1Kid = students1.getKid().replace("%", "");
                    }

                    if (TextUtils.isEmpty(students2.getKid())) {
                        Students2Kid = "-1";
                    } else {
                        Students2Kid = students2.getKid().replace("%", "");
                    }
                }
                Long key1 = parseKey(students1Kid);
                Long key2 = parseKey(Students2Kid);
                if (key1 != null && key2 != null) {
                    retval = key1.compareTo(key2);
                } else if (key1 != null) {
                    retval = -1;
                } else if (key2 != null) {
                    retval = 1;
                } else {
                    // Only reached when neither key parses. Empty keys never reach it, since "-1"
                    // parses to -1 and sorts before positive numbers.
                    retval = students1Kid.compareTo(Students2Kid);
                }
            } catch (Exception ignored) {
            }

            return retval;
        }

        /**
         * Returns null for text that is not a number and for numbers outside the long range, since
         * both throw NumberFormatException.
         */
        private static Long parseKey(String key) {
            try {
                return Long.parseLong(key);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
