/*
 * A random-pick tool screen: the user picks how many students to draw (1 up to 10) on a number
 * picker, then uses Start, Stop and Continue buttons to run and pause the draw. The picker range
 * comes from the class's student count, taken from the local database or from a list of cloud
 * classes, or from the online students in single-login mode. Every button press and every class
 * switch updates the visible layouts, reports the new state to the host activity through
 * onChangedUIListener, and sends a JSON message with code "51" through OkSocketHelper. The static
 * SpotCheckActivity.isActive and checkedStudents are shared with other code. Start sets them, and
 * once isActive is set the picker is sized from the snapshot and stops following online changes.
 * initViews uses the views that setupView found. It registers socket and online-status listeners,
 * which onDestroy removes.
 */
package cn.fentalia.toolsmodule.activity.random;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import cn.fentalia.toolsmodule.R;

import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.widget.SpaceItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomFragment extends BaseFragment implements View.OnClickListener,
        StudentOnLineUtils.StudentStatusChangeInterface {
    private NumberPickerView picker;
    private TextView startView;
    private TextView stopView;
    private TextView continueView;
    private TextView randomNumberView;
    private RelativeLayout startRandomLayout;
    private RelativeLayout btnRandomLayout;
    private LinearLayout classSelectLayout;
    private RecyclerView horizontalRecycler;
    /**
     * Host activity, cast in onAttach and set back to null in onDetach.
     */
    onChangedUIListener listener;
    private BaseAdapter cloudClassAdapter;
    private String classId;
    /**
     * True from Start or Continue until Stop. While true, switching cloud classes is refused.
     */
    private boolean running = false;
    /**
     * Never reassigned in this class, so the listener always receives 0.
     */
    private int mode = 0;
    /**
     * Set to 1 by each button and to 0 by a class switch. It is sent as IsShow in the socket
     * message.
     */
    private int isShow;
    /**
     * 0 after Start, 1 after Stop or a class switch, 2 after Continue.
     */
    private int randomState;
    /**
     * Number of students to draw, read from the picker label. It is 0 when the range is empty.
     */
    private int pickCount;
    /**
     * One entry per cloud class, each holding that class's students. It is only filled when a
     * cloud room is joined.
     */
    private List<CloudStudentModel> cloudStudents;
    /**
     * Starts at 0 to match initViews, which takes the first cloud class's id.
     */
    private int selectedClassIndex = 0;
    /**
     * Online count last used to size the picker in single-login mode. onStatusUpdated compares
     * against it so it only rebuilds the range when the count changes.
     */
    private int onlineCount = 0;

    public static RandomFragment newInstance(String classId) {
        Bundle args = new Bundle();
        RandomFragment fragment = new RandomFragment();
        // Read back under the same key in initViews.
        args.putString("class_id", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_random;
    }

    @Override
    public void setupView(View view) {
        picker = (NumberPickerView) findView(view, R.id.picker);
        startView = (TextView) findView(view, R.id.start);
        stopView = (TextView) findView(view, R.id.stop);
        continueView = (TextView) findView(view, R.id.Continue);
        randomNumberView = (TextView) findView(view, R.id.random_number);
        startRandomLayout = (RelativeLayout) findView(view, R.id.start_random);
        btnRandomLayout = (RelativeLayout) findView(view, R.id.Btn_random);
        classSelectLayout = (LinearLayout) findView(view, R.id.ll_select_class);
        horizontalRecycler = (RecyclerView) findView(view, R.id.recyclerView_hori);
    }

    @Override
    public void initViews() {
        // Both registrations are undone in onDestroy.
        OkSocketHelper.getInstance().addReceiver(this);
        StudentOnLineUtils.getInstance().addStatusChangeListener(this);
        classId = getArguments().getString("class_id");

        startView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        continueView.setOnClickListener(this);

        int size;
        // With a joined cloud room and a non-empty class list, the first class supplies the size
        // and the class id, and the class selector is shown. Otherwise the size is the number of
        // database rows whose Class_id matches.
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            cloudStudents = SpotStudentHelper.getInstance().buildClassStudentList(getActivity());
            if (cloudStudents != null && !cloudStudents.isEmpty()) {
                size = cloudStudents.get(0).getStudednts().size();
                classId = cloudStudents.get(0).getClassid();
                classSelectLayout.setVisibility(View.VISIBLE);
            } else {
                size = DbUtil.getStudentDbService().query(" Where Class_id=? ", String.valueOf(classId)).size();
                classSelectLayout.setVisibility(View.GONE);
            }
        } else {
            size = DbUtil.getStudentDbService().query(" Where Class_id=? ", String.valueOf(classId)).size();
            classSelectLayout.setVisibility(View.GONE);
        }
        // setupPicker may replace this size with an online count.
        setupPicker(size);
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            setupCloudClassList();
        }
    }

    // In single-login mode the picker range follows the online (or already checked) students, capped at 10.
    private void setupPicker(int size) {
        // Without single login, the range is min(size, 10), so 25 students give 1..10 and 6 give
        // 1..6. With single login, both branches ignore size and use the online list, or the
        // checked snapshot during a spot check, again capped at 10.
        if (size > 10) {
            if (BaseApplication.isSingleLogin) {
                if (!SpotCheckActivity.isActive) {
                    size = StudentOnLineUtils.getInstance().getCurrentStudents().size();
                    onlineCount = StudentOnLineUtils.getInstance().getCurrentStudents().size();
                } else {
                    size = SpotCheckActivity.checkedStudents.size();
                    onlineCount = SpotCheckActivity.checkedStudents.size();
                }
                if (size > 10) {
                    setPickerRange(10);
                } else {
                    setPickerRange(size);
                }
            } else {
                setPickerRange(10);
            }
        } else {
            if (BaseApplication.isSingleLogin) {
                if (!SpotCheckActivity.isActive) {
                    size = StudentOnLineUtils.getInstance().getCurrentStudents().size();
                    onlineCount = StudentOnLineUtils.getInstance().getCurrentStudents().size();
                } else {
                    size = SpotCheckActivity.checkedStudents.size();
                    onlineCount = SpotCheckActivity.checkedStudents.size();
                }
                if (size > 10) {
                    setPickerRange(10);
                } else {
                    setPickerRange(size);
                }
            } else {
                setPickerRange(size);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement onChangedUIListener. A failed cast is rethrown with the activity
        // name in the message.
        try {
            listener = (onChangedUIListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    private void setPickerRange(final int length) {
        // For an empty range, shows an empty-student-list toast, disables Start and Continue, and
        // returns before the picker labels are replaced.
        if (length <= 0) {
            showToast("学生名单为空");
            pickCount = 0;
            startView.setClickable(false);
            startView.setEnabled(false);
            continueView.setClickable(false);
            continueView.setEnabled(false);
            return;
        } else {
            startView.setClickable(true);
            startView.setEnabled(true);
            continueView.setClickable(true);
            continueView.setEnabled(true);
        }
        // Labels run from "1" to length, so picker index i stands for i+1; length 4 gives
        // ["1","2","3","4"].
        final String[] labels = new String[length];
        for (int i = 0; i < length; i++) {
            labels[i] = String.valueOf(i + 1);
        }
        if (length <= 0) {
            pickCount = 0;
            setStartText(getString(R.string.start_with_count, 0));
            setKeepOnText(getString(R.string.keepon_with_count, 0));
        } else {
            // Each rebuild resets pickCount to 1, the first label.
            pickCount = Integer.valueOf(labels[0]);
            setStartText(getString(R.string.start_with_count, pickCount));
            setKeepOnText(getString(R.string.keepon_with_count, pickCount));
        }
        picker.refreshByNewDisplayedValues(labels);
        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is an index into labels, so newVal 2 gives pickCount 3. All three button
                // texts and the status line are refreshed to show that count.
                pickCount = Integer.valueOf(labels[newVal]);
                setStartText(getString(R.string.start_with_count, pickCount));
                setPauseText(getString(R.string.pause_with_count, pickCount));
                setKeepOnText(getString(R.string.keepon_with_count, pickCount));
                randomNumberView.setText("正在随机挑选" + pickCount + "人...");
                Logger.log("oldVal =  " + oldVal + " newVal = " + newVal + " value = " + labels[newVal]);
            }
        });
    }

    public void setStartText(String text) {
        startView.setText(text);
    }

    public void setPauseText(String text) {
        stopView.setText(text);
    }

    public void setKeepOnText(String text) {
        continueView.setText(text);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            // Start needs at least one online student, whatever the picker shows.
            if (StudentOnLineUtils.getInstance().getCurrentStudents().size() > 0) {
                // The online list is snapshotted only when no spot check is active yet. Later
                // Starts keep the first snapshot, and while it is active, single-login sizing in
                // setupPicker reads from it.
                if (!SpotCheckActivity.isActive) {
                    SpotCheckActivity.checkedStudents = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
                }
                SpotCheckActivity.isActive = true;
                running = true;
                isShow = 1;
                randomState = 0;
                listener.onRandomStateChanged(this.isShow, randomState, pickCount, mode);
                // Start shows the running layout with only Stop visible.
                sendStatus("S");//start
                startView.setVisibility(View.GONE);
                btnRandomLayout.setVisibility(View.GONE);
                startRandomLayout.setVisibility(View.VISIBLE);
                stopView.setVisibility(View.VISIBLE);
                continueView.setVisibility(View.GONE);
            } else {
                showToast("学生名单为空");
            }
        } else if (id == R.id.stop) {
            // Stop does no student check. It sends "P" and swaps Stop for Continue.
            running = false;
            isShow = 1;
            randomState = 1;
            listener.onRandomStateChanged(isShow, randomState, pickCount, mode);
            sendStatus("P");
            startView.setVisibility(View.GONE);
            stopView.setVisibility(View.GONE);
            continueView.setVisibility(View.VISIBLE);
            btnRandomLayout.setVisibility(View.VISIBLE);
            startRandomLayout.setVisibility(View.GONE);
        } else if (id == R.id.Continue) {
            // Continue repeats Start's check and sends the same "S" flag, but with randomState 2
            // and without refreshing the snapshot.
            if (StudentOnLineUtils.getInstance().getCurrentStudents().size() > 0) {
                running = true;
                isShow = 1;
                randomState = 2;
                listener.onRandomStateChanged(isShow, randomState, pickCount, mode);
                sendStatus("S");//continue
                startView.setVisibility(View.GONE);
                stopView.setVisibility(View.VISIBLE);
                continueView.setVisibility(View.GONE);
                btnRandomLayout.setVisibility(View.GONE);
                startRandomLayout.setVisibility(View.VISIBLE);
            } else {
                showToast("学生名单为空");
            }
        }
    }

    private void sendStatus(String flag) {
        // Builds, for example, {"Flag":"S","RandomQuantity":3,"IsShow":1} for a Start with three
        // picked. Both S and P carry the same fields, and any other flag would carry only Flag.
        JSONObject object = new JSONObject();
        try {
            object.put("Flag", flag);
            if (flag.equals("S")) {
                object.put("RandomQuantity", pickCount);
                object.put("IsShow", isShow);
            } else if (flag.equals("P")) {
                object.put("RandomQuantity", pickCount);
                object.put("IsShow", isShow);
            }
            // ClassKey is added only in a cloud room, using the current classId, which onItemClick
            // updates before it sends.
            if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
                object.put("ClassKey", classId);
            }
            Logger.log("result = " + object.toString());
            OkSocketHelper.getInstance().sendMessage("51", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusUpdated() {
        // Only tracks online changes in single-login mode before a spot check starts. For example,
        // going from 3 to 5 online students changes the range to 1..5 and resets pickCount to 1.
        if (BaseApplication.isSingleLogin) {
            if (!SpotCheckActivity.isActive) {
                if (onlineCount != StudentOnLineUtils.getInstance().getCurrentStudents().size()) {
                    if (StudentOnLineUtils.getInstance().getCurrentStudents().size() > 10) {
                        setPickerRange(10);
                    } else {
                        setPickerRange(StudentOnLineUtils.getInstance().getCurrentStudents().size());
                    }
                    // Updated after the rebuild so the next status change compares against the new
                    // count.
                    onlineCount = StudentOnLineUtils.getInstance().getCurrentStudents().size();
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Receives isShow, randomState (0 start, 1 paused, 2 continued), the pick count and mode.
     */
    public interface onChangedUIListener {
        void onRandomStateChanged(int isShow, int randomState, int count, int mode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkSocketHelper.getInstance().removeReceiver(this);
        StudentOnLineUtils.getInstance().removeStatusChangeListener(this);
    }

    private void setupCloudClassList() {
        // Later calls only refresh the existing adapter, so the layout manager and spacing
        // decoration are added once.
        if (cloudClassAdapter != null) {
            cloudClassAdapter.notifyDataSetChanged();
            return;
        }
        cloudClassAdapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_cloud_class);
                // Labels each item with the school name followed by the class name.
                textView.setText(cloudStudents.get(position).getSchoolname() + " " +
                        cloudStudents.get(position).getClassname());

                RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_cloud_class);
                // The selected class gets a different stroke colour from the rest. All items share
                // 4dp corners, a 1dp stroke and the same fill.
                if (selectedClassIndex == position) {
                    relativeLayout.setBackground(new DrawableCreator.Builder()
                            .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                            .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                            .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                            .build());
                } else {
                    relativeLayout.setBackground(new DrawableCreator.Builder()
                            .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                            .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                            .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5))
                            .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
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

            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // Switching is ignored while a draw is running and when the already-selected class
                // is tapped.
                if (running || (selectedClassIndex == position)) {
                    return;
                }
                selectedClassIndex = position;
                classId = cloudStudents.get(position).getClassid() + "";

                // A switch puts the draw into the paused state with IsShow 0 and a count of 1. It
                // sends "P" with the new ClassKey, then resizes the picker from the new class's
                // student count.
                running = false;
                isShow = 0;
                randomState = 1;
                pickCount = 1;
                listener.onRandomStateChanged(isShow, randomState, pickCount, mode);
                sendStatus("P");
                setupPicker(cloudStudents.get(position).getStudednts().size());
                // Leaves only Start visible, as on first entry.
                startView.setVisibility(View.VISIBLE);
                stopView.setVisibility(View.GONE);
                continueView.setVisibility(View.GONE);
                btnRandomLayout.setVisibility(View.VISIBLE);
                startRandomLayout.setVisibility(View.GONE);
                setPauseText(getString(R.string.pause_with_count, pickCount));
                setKeepOnText(getString(R.string.keepon_with_count, pickCount));
                randomNumberView.setText("正在随机挑选" + pickCount + "人...");
                // Redraws every item so the highlight moves to the new selection.
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return cloudStudents.size();
            }
        };

        horizontalRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        horizontalRecycler.setAdapter(cloudClassAdapter);
        // Adds horizontal spacing of 10 between class items.
        horizontalRecycler.addItemDecoration(new SpaceItemDecoration(10));
    }
}
