package cn.fentalia.toolsmodule.activity.group;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.StudentGroupIndexModel;

class ClassroomGroupActivityClosure4 extends BaseAdapter {
    ClassroomGroupActivity activity;

    ClassroomGroupActivityClosure4(ClassroomGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void convert(BaseViewHolder holder, int position) {
        TextView textView = (TextView) holder.getView(R.id.group_text);
        RecyclerView innerRecycler = (RecyclerView) holder.getView(R.id.recycle);
        textView.setText(((StudentGroupIndexModel.ListBean) activity.groupIndex.getList().get(position)).getGroup_title());
        textView.setTextSize(24);
        textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color._333333));
        ClassroomGroupActivity.access$3000(activity, activity.groupIndex, innerRecycler, position);
    }

    @Override
    public int getItemType(int position) {
        return R.layout.tools_activity_classgroup_recy_finish;
    }

    @Override
    public boolean isItemClickEnabled() {
        return true;
    }

    @Override
    public int getItemCount() {
        return activity.groupIndex.getList().size();
    }
}
