/*
 * Builds a list of free time slots from the saved weekly grid in EquipSaveUtil, lets the user
 * toggle any number of them, and returns the selection. loadFreeLessons fills freeLessons and
 * freeNames as parallel lists before the adapter is attached, so the same index means the same
 * slot in both. Confirming stores the selected slots through setActiveLessons and returns result
 * code 3 with their labels joined in a "time" extra.
 */
package cn.fentalia.sanbumodule;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.LessonModel;
import fentalia.commonmodule.widget.IconTextView;

/**
 * 选择上课时间：当前教室本周课表中空闲的节次，可多选；返回 resultCode 3，"time" 为所选时间，所选节次存入 EquipSaveUtil 的 activeLessons
 */
public class EquipSetLessonTimeActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private Button okButton;
    /**
     * freeLessons and freeNames line up by index. selectedLessons holds the very objects from
     * freeLessons, in the order they were tapped.
     */
    private List<LessonModel.DataBean.ListBean> freeLessons = new ArrayList<>();
    private List<String> freeNames = new ArrayList<>();
    private List<LessonModel.DataBean.ListBean> selectedLessons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_equip_set_lesson_time;
    }

    @Override
    public void initViews() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        recyclerView = findView(R.id.recyclerView);
        okButton = findView(R.id.btn_ok);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        titleView.setText("选择时间");
        loadFreeLessons();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView nameText = holder.getView(R.id.tv_classroom);
                nameText.setText(freeNames.get(position));
                holder.getView(R.id.iv_select).setVisibility(selectedLessons.contains(freeLessons.get(position)) ? View.VISIBLE : View.GONE);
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
                // Toggle: remove succeeds for a selected slot, otherwise the slot is added. Every
                // row is then rebound so the tick matches.
                if (!selectedLessons.remove(freeLessons.get(position))) {
                    selectedLessons.add(freeLessons.get(position));
                }
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return freeLessons.size();
            }
        });
    }

    /**
     * 课表（EquipSaveUtil.getLessonList）每行 8 格：首行为日期，每行首格为节次，其余无课的格子为可选时间
     */
    private void loadFreeLessons() {
        List<LessonModel.DataBean.ListBean> lessonList = EquipSaveUtil.getInstance().getLessonList();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Starts at 9 because cells 0–7 are the date row and cell 8 is the period cell of row 1. A
        // null list yields no slots.
        for (int i = 9; lessonList != null && i < lessonList.size(); i++) {
            if (i % 8 == 0 || lessonList.get(i).isLesson() || !TextUtils.isEmpty(lessonList.get(i).getLessonName())) {
                continue;
            }
            // i % 8 is the column, which gives the date cell above it in row 0; i / 8 * 8 is the
            // first cell of the same row. Example: i = 19 is row 2, column 3, so day is cell 3 and
            // order is cell 16.
            LessonModel.DataBean.ListBean day = lessonList.get(i % 8);
            LessonModel.DataBean.ListBean order = lessonList.get(i / 8 * 8);
            String date = dayFormat.format(day.getScheduledStartDate());
            // The period cell's name holds an order number, a newline, then the start-end times.
            // For example, 2\n08:50-09:35 gives times 08:50 and 09:35 and order number 2.
            String[] times = order.getLessonName().substring(order.getLessonName().indexOf("\n") + 1).split("-");
            LessonModel.DataBean.ListBean lesson = new LessonModel.DataBean.ListBean();
            // Times are parsed against the day's date in the device's default time zone. A slot
            // whose times do not parse, or that lacks the dash, is logged and skipped.
            try {
                lesson.setScheduledStartTime(timeFormat.parse(date + " " + times[0]).getTime());
                lesson.setScheduledEndTime(timeFormat.parse(date + " " + times[1]).getTime());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            lesson.setScheduledStartDate(day.getScheduledStartDate());
            lesson.setScheduledEndDate(day.getScheduledEndDate());
            lesson.setOrderNo(order.getLessonName().substring(0, order.getLessonName().indexOf("\n")));
            lesson.setF_orderName(order.getF_orderName());
            freeLessons.add(lesson);
            // The label is the date cell's text on one line, then the period name and the time
            // range.
            freeNames.add(day.getLessonName().replace("\n", " ") + " " + order.getF_orderName() + " " + times[0] + "-" + times[1]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        } else if (id == R.id.btn_ok) {
            // At least one slot must be picked before anything is returned.
            if (selectedLessons.isEmpty()) {
                showToast("请选择时间");
                return;
            }
            List<String> names = new ArrayList<>();
            for (LessonModel.DataBean.ListBean lesson : selectedLessons) {
                // Labels follow tap order and are found through the shared index between
                // freeLessons and freeNames.
                names.add(freeNames.get(freeLessons.indexOf(lesson)));
            }
            EquipSaveUtil.getInstance().setActiveLessons(selectedLessons);
            // Labels are joined with a full-width comma.
            setResult(3, new Intent().putExtra("time", TextUtils.join("，", names)));
            finish();
        }
    }
}
