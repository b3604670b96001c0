/*
 * Runs the screen shown while one student is demonstrating. It shows the name of the student
 * passed in the launching intent and lets the teacher turn a big-screen broadcast on and off. It
 * ends the demonstration through a confirmation dialog. The top-bar back button, the record button
 * and the system back key all open that same dialog. The broadcasting flag is shared between the
 * toggle and the dialog, so a running broadcast is stopped before the screen closes.
 */
package cn.fentalia.toolsmodule.activity.stu_record;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;

public class StudentScreenRecordingActivity extends BaseActivity implements View.OnClickListener{
    private TextView nameView, broadcastButton, recordButton, backButton, titleView;
    private StudentDbModel student;
    /**
     * True after lock flag 1 has been sent and until flag 2 is sent; it starts false, so the first
     * tap on the broadcast button sends 1.
     */
    private boolean broadcasting=false;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_student_screen_recording_layout;
    }

    @Override
    public void initViews() {
        nameView = (TextView) findView(R.id.tv_student_name);
        broadcastButton = (TextView) findView(R.id.tv_broadcast);
        recordButton = (TextView) findView(R.id.tv_record);
        backButton=(TextView) findView(R.id.normal_topbar_back);
        titleView=(TextView) findView(R.id.normal_topbar_title);
        backButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The launching intent must carry a StudentDbModel under "STUDENT_KEY"; the name and kid
        // are read from it later in the dialog as well.
        student = (StudentDbModel) getIntent().getExtras().getSerializable("STUDENT_KEY");
        titleView.setText("学生演示中");
        nameView.setText(student.getName());
        // The broadcast toggle is offered only when the big screen is switched; otherwise
        // broadcasting stays false for the life of the screen.
        if (ClassHelperUtils.getInstance().isBigScreenSwitched()) {
            broadcastButton.setVisibility(View.VISIBLE);
        } else {
            broadcastButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_broadcast) {
            //1 开始广播，2 停止广播
            if (broadcasting){
                SocketJsonUtils.sendLockFlag(2);
                broadcastButton.setText("大屏广播");
            }else{
                SocketJsonUtils.sendLockFlag(1);
                broadcastButton.setText("停止广播");
            }
            // Flipped only after the message is sent, so the label and the flag stay in step: from
            // false it sends 1, shows "停止广播" and becomes true.
            broadcasting=broadcasting?false:true;
        } else if (id == R.id.tv_record) {
            showExitDialog();
        }
    }


    @Override
    public void onBackPressed() {
        // Because back is overridden, the activity never closes without the teacher confirming in
        // the dialog.
        showExitDialog();
    }

    private void showExitDialog(){
        K12AlertDialog.showDialogWithPositiveText(this, "提示", "当前【" + student.getName() + "】同学正在演示，是否结束？", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The student flag carrying the student's kid is sent first; a broadcast still
                // running is then stopped with flag 2 before finish.
                SocketJsonUtils.sendStudentFlag(3, 2, student.getKid());
                if (broadcasting){
                    SocketJsonUtils.sendLockFlag(2);
                }
                finish();
            }
        });
    }
}
