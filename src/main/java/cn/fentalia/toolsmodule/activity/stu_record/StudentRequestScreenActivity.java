/*
 * Shows online students in a six-column grid, highlights the one tapped, and on the show button
 * sends a socket request for that student. It then opens StudentScreenRecordingActivity with the
 * student as the extra. The list is rebuilt from StudentOnLineUtils in every onResume, keeping
 * only students whose isOnline is true and clearing the selection. Coming back from the recording
 * page therefore always starts with nothing selected.
 */
package cn.fentalia.toolsmodule.activity.stu_record;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;

/**
 * 学生演示：选一名在线学生，请他的平板投到大屏（"52"），进入演示中页面 StudentScreenRecordingActivity（extra STUDENT_KEY）
 */
public class StudentRequestScreenActivity extends BaseActivity {

    /**
     * Filtered copy of the current students. Adapter positions and the selected index both refer
     * to this list.
     */
    private final List<StudentDbModel> students = new ArrayList<>();
    /**
     * -1 means nothing is selected. It is reset whenever the list is rebuilt, because the old
     * index may then point at a different student.
     */
    private int selected = -1;
    private RecyclerView studentList;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_student_request_screen;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.normal_topbar_title)).setText("学生演示");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.btn_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestScreen();
            }
        });
        studentList = findView(R.id.Rv);
        studentList.setLayoutManager(new GridLayoutManager(this, 6));
        studentList.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // The selected position's name uses the _62B4FB color and all others use _333333,
                // so only one name is highlighted at a time.
                holder.setText2(R.id.tv_stu, students.get(position).getName())
                        .setTextColor2(R.id.tv_stu, ContextCompat.getColor(StudentRequestScreenActivity.this,
                                position == selected ? R.color._62B4FB : R.color._333333));
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemType(int position) {
                return R.layout.layout_studentshow_item;
            }

            @Override
            public void onItemClick(View view, int position) {
                selected = position;
                // Rebinds the whole grid so the previously selected name also loses its highlight.
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return students.size();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        students.clear();
        for (StudentDbModel student : StudentOnLineUtils.getInstance().getCurrentStudents()) {
            if (student.isOnline()) {
                students.add(student);
            }
        }
        selected = -1;
        // The list and selection change together, so the grid must be redrawn here to match them.
        studentList.getAdapter().notifyDataSetChanged();
    }

    private void requestScreen() {
        // The connection is checked before the selection. With no connection, the toast is about
        // the connection even when no student is picked.
        if (!isConnected()) {
            showToast(getString(R.string.not_connect_pc_tips));
        } else if (selected == -1) {
            showToast("未选择学生");
        } else {
            // The request is sent before the page opens; the extra carries the whole student
            // object.
            SocketJsonUtils.sendStudentFlag(3, 1, students.get(selected).getKid());
            Intent intent = createIntent(StudentScreenRecordingActivity.class);
            intent.putExtra("STUDENT_KEY", students.get(selected));
            launch(intent);
        }
    }
}
