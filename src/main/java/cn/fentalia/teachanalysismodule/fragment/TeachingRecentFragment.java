/*
 * Hosts a segment control above a content frame and, in initData, reads two arguments:
 * "isVisibility", which hides the control when true, and "index", which picks the segment labels
 * for codes 4 and 5. It then puts a TeachingRecentAllFragment for that index into the frame.
 * Segment clicks do not swap the content; they only show a toast when the index is 5.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.os.Bundle;
import android.view.View;

import cn.fentalia.teachanalysismodule.R;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;

public class TeachingRecentFragment extends BaseFragment implements SegmentControl.OnSegmentControlClickListener{

    private SegmentControl segmentControl;
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Code from the arguments; 4 and 5 pick the segment labels, and the value is passed on to
     * TeachingRecentAllFragment.
     */
    private int index ;
    private boolean isVisible=false;

    public TeachingRecentFragment() {}

    /**
     * Despite its name, a true isVisible hides the segment control; it is stored under the key
     * "isVisibility".
     */
    public static TeachingRecentFragment newInstance(boolean isVisible, int index) {
        Bundle bundle = new Bundle();
        TeachingRecentFragment fragment = new TeachingRecentFragment();
        bundle.putBoolean("isVisibility",isVisible);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_teaching_recent;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        segmentControl = findView(view,R.id.segmentLayout);
    }

    @Override
    public void initData() {
        index = getArguments().getInt("index");
        isVisible = getArguments().getBoolean("isVisibility");
        if (isVisible){
            segmentControl.setVisibility(View.GONE);
        }else {
            segmentControl.setVisibility(View.VISIBLE);
        }

        // Any other index keeps whatever labels the layout gives the control.
        if (index==4){
            segmentControl.setText("课堂", "在线练习", "习题分析");
        }else if (index == 5){
            segmentControl.setText("电脑桌面", "U盘");
        }
        segmentControl.setOnSegmentControlClickListener(this);
        loadContent();
    }
    private void loadContent(){
        // replace keeps a single child in the frame even if this runs again;
        // commitAllowingStateLoss lets the commit go through after state has been saved, and such
        // a transaction can be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.id_content_framelayout,TeachingRecentAllFragment.newInstance(index, true)).commitAllowingStateLoss();

    }

    @Override
    public void onSegmentControlClick(int i) {
        // The toast appears only when index is 5, whichever segment i was pressed.
        if (index != 4 && index == 5){
            showToast("U盘资源");
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
