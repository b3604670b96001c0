/*
 * Lists the shared MoreTaskUtils tasks, each with a close button. The adapter reads the live list
 * every time and keeps no copy. Closing a task removes it and refreshes the list; once the list is
 * empty, the host is told through IMoreTaskEmptyListener. Tapping a task routes back to it. Media
 * tasks go to VideoPlayActivity after the running counter's progress is saved into the task; all
 * other tasks go to ImageNaviActivity.
 */
package cn.fentalia.toolsmodule.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.MoreTaskUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.MoreTaskModel;

/**
 * 工具面板上的“更多任务”：正在进行的课件、音视频任务；点击回到任务，关闭则结束任务
 */
public class MoreTaskFragment extends BaseFragment {

    public interface IMoreTaskEmptyListener {
        void onMoreTaskEmpty();
    }

    private IMoreTaskEmptyListener emptyListener;

    public static MoreTaskFragment newInstance() {
        return new MoreTaskFragment();
    }

    public void setMoreTaskEmptyListener(IMoreTaskEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_more_task;
    }

    @Override
    public void setupView(View contentView) {
        RecyclerView recyclerView = findView(contentView, R.id.rv_more_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, final int position) {
                // Reads by position from the live list, so any change to the list needs a refresh
                // before rows are bound again.
                holder.setText2(R.id.tv_task_title, MoreTaskUtils.getInstance().getTasks().get(position).getTitle());
                holder.getView(R.id.iv_task_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time. The notifyDataSetChanged just
                        // after rebinds every row, so each close button again matches its current
                        // index.
                        MoreTaskUtils.getInstance().removeTask(MoreTaskUtils.getInstance().getTasks().get(position));
                        notifyDataSetChanged();
                        // The host hears only when this removal leaves the list empty.
                        if (MoreTaskUtils.getInstance().getTasks().isEmpty() && emptyListener != null) {
                            emptyListener.onMoreTaskEmpty();
                        }
                    }
                });
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_item_more_task;
            }

            @Override
            public int getItemCount() {
                return MoreTaskUtils.getInstance().getTasks().size();
            }

            @Override
            public void onItemClick(View view, int position) {
                MoreTaskModel task = MoreTaskUtils.getInstance().getTasks().get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("task_model", task);
                // A task counts as media when it already has a counter, which VideoPlayActivity
                // gives it, or when its type is 6 or 7.
                boolean media = task.getTimeCounter() != null || task.getType() == 6 || task.getType() == 7;
                if (task.getTimeCounter() != null) {
                    // The elapsed time becomes the resume position, or 0 once the counter has
                    // reached its total, so playback starts over. For example, a counter stopped
                    // at 45000 of 120000 ms resumes at 45 s; one at 120000 starts from the
                    // beginning.
                    task.setPosition(task.getTimeCounter().isFinished() ? 0 : (int) task.getTimeCounter().getElapsedMillis());
                    task.getTimeCounter().stop();
                    // The old counter is stopped and cleared here because VideoPlayActivity starts
                    // a new one from the saved position.
                    task.setTimeCounter(null);
                }
                ARouter.getInstance().build(media ? "/teach/VideoPlayActivity" : "/teach/ImageNaviActivity").with(bundle).navigation();
            }
        });
    }
}
