/*
 * Runs a rush-answer session. initData builds the class list into static fields that the fragments
 * read, picks the class id used in every socket message, and loads the start fragment. EventBus
 * events set and clear isAnswerStarted. While that flag is set, leaving through the back icon or
 * destroying the activity sends an end message of type 2 with Type T.
 */
package cn.fentalia.toolsmodule.activity.rushanswer;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import cn.fentalia.mainmodule.activity.SelectModuleActivity;
import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.random.SpotStudentHelper;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import fentalia.commonmodule.response.CloudStudentModel;
import fentalia.commonmodule.response.RushAnswerModel;
import fentalia.commonmodule.widget.IconTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/tools/RushAnswerActivity")
public class RushAnswerActivity extends BaseActivity implements View.OnClickListener {

    private boolean isAnswerStarted = false;

    private IconTextView backIcon;
    //背景容器
    private FrameLayout contentLayout;
    //班级id
    public static String currentClassId = "";

    //班级内学生信息
    public static List<CloudStudentModel> cloudStudents;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_rush_answer;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        contentLayout = (FrameLayout) findView(R.id.framelayout);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().addReceiver(this);
        // Rebuilt on each launch, so a relaunched activity sees the current rooms and online
        // students.
        cloudStudents = SpotStudentHelper.getInstance().buildClassStudentList(this);
        if (ClassHelperUtils.getInstance().isCloudRoomJoined()) {
            // In a cloud room the id is that of entry 0, the local class; otherwise it is the
            // current period as text, e.g. period 3 gives "3".
            currentClassId = cloudStudents.get(0).getClassid();
        } else {
            currentClassId = SelectModuleActivity.getCurrentPeriod() + "";
        }
        loadFragment(R.id.framelayout, RushAnswerStartFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
                if (isAnswerStarted) {
                    // The flag is cleared before finish, so onDestroy does not send the same end
                    // message again.
                    isAnswerStarted = false;
                    try {
                        //发协议给服务器 结束抢答流程
                        List<RushAnswerModel.ArgsBean> args = new ArrayList<>();
                        RushAnswerModel.ArgsBean bean1 = new RushAnswerModel.ArgsBean();
                        bean1.setKey("Type");
                        bean1.setValue("T");
                        args.add(bean1);
                        SocketJsonUtils.sendRushAnswer(2, args, currentClassId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    onBackPressed();
                    finish();
                }
        }
    }

    @Override
    protected void onDestroy() {
        // Covers exits that bypass the back icon, such as the system back key, so the server still
        // hears that the round ended.
        if (isAnswerStarted) {
            try {
                //发协议给服务器 结束抢答流程
                List<RushAnswerModel.ArgsBean> args = new ArrayList<>();
                RushAnswerModel.ArgsBean bean1 = new RushAnswerModel.ArgsBean();
                bean1.setKey("Type");
                bean1.setValue("T");
                args.add(bean1);
                SocketJsonUtils.sendRushAnswer(2, args, currentClassId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unregistering here stops further socket and EventBus deliveries to this instance once it
        // is gone.
        OkSocketHelper.getInstance().removeReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
        // A start event tints the background and arms the end-on-exit message; reply and remove
        // events are ignored.
        if (bundle.getCode() == EventBusCode.getInstance().rushAnswerStarted) {
            contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color._f9f9f9));
            isAnswerStarted = true;
        } else if (bundle.getCode() == EventBusCode.getInstance().rushAnswerReply) {
            //不处理
        } else if (bundle.getCode() == EventBusCode.getInstance().rushAnswerRemove) {
            //不处理
        } else if (bundle.getCode() == EventBusCode.getInstance().rushAnswerEnded) {
            // Once the end fragment has sent the end message and posted this event, clearing the
            // flag stops a second send on exit.
            if (isAnswerStarted) {
                isAnswerStarted = false;
            }
        }
    }
}
