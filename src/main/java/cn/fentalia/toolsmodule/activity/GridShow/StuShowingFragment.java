/*
 * Shows the students being demonstrated, joined from StudntShowActivity.selectedNames. Its stop
 * button tells the control side to end the show and posts STUDENT_SHOW_STOP, so the hosting
 * activity swaps back to the selection grid.
 */
package cn.fentalia.toolsmodule.activity.GridShow;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuShowingFragment extends BaseFragment {
    /**显示姓名**/
    private TextView stuNamesView,showingView;
    /**正在演示学生**/
    private List<String> names = new ArrayList<>();
    /**结束**/
    private Button stopButton;
    public static StuShowingFragment newInstance() {
        return new StuShowingFragment();
    }

    @Override
    public void setupView(View view) {
        stuNamesView=(TextView)findView(view,R.id.tv_stushowing);
        showingView=(TextView)findView(view,R.id.tv_showing);
        stopButton=(Button) findView(view,R.id.btn_stop);
        super.setupView(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.stu_checked_showing;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        new StudntShowActivity();
        // EventBus throws when an already registered subscriber registers again, so the check
        // keeps a repeated initViews call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Commas go between names but not after the last: ["A", "B"] gives "A,B", and an empty
        // list gives an empty text.
        StringBuffer ss=new StringBuffer();
        for(int i=0;i<StudntShowActivity.selectedNames.size();i++){
            ss.append(""+StudntShowActivity.selectedNames.get(i));
            if(i!=StudntShowActivity.selectedNames.size()-1){
                ss.append(",");
            }
        }
        stuNamesView.setText(ss.toString());
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 ends the show; it is the same message the activity's back confirmation
                // sends.
                SocketJsonUtils.sendKidsFlag(1, StudntShowActivity.selectedKids, 0);
                EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().STUDENT_SHOW_STOP));
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle bundle) {
    }
}
