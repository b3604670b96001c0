/*
 * Shows one page of the tools panel as a five-column grid and reports taps to a listener as
 * indexes into the full tool list. The host passes each page's slice and page number through
 * setTools. Clicks are turned back into a global index as page * 10 + position. A tap calls
 * onClick and a long press calls onDragButtonClick. setTools may come before the view exists,
 * because the adapter is refreshed only once setupView has built it.
 */
package cn.fentalia.toolsmodule.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.ToolsModel;

/**
 * 工具面板的一页：最多 10 个工具（5 列 2 行）；点击打开工具，长按进入排序
 */
public class ClassHelperVpFragment extends BaseFragment {

    public interface onItemClickListener {
        void onClick(int position);

        void onDragButtonClick(int position);
    }

    /**
     * The fragment's own list, refilled by setTools, so later changes to the caller's list do not
     * show until setTools is called again.
     */
    private final List<ToolsModel> tools = new ArrayList<>();
    /**
     * Zero-based page number. With 10 tools per page, position 3 on page 2 maps to index 23.
     */
    private int page;
    private onItemClickListener listener;
    private BaseAdapter adapter;

    public static ClassHelperVpFragment newInstance() {
        return new ClassHelperVpFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_fragment_class_helper_vp;
    }

    @Override
    public void setupView(View contentView) {
        RecyclerView recyclerView = findView(contentView, R.id.rv_tools);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        adapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                ToolsModel tool = tools.get(position);
                ImageView icon = holder.getView(R.id.iv_tool_icon);
                // The icon is chosen from the tool's id and whether it is open, so an open tool
                // can show a different image.
                icon.setImageResource(ClassHelperUtils.getInstance().getToolIconRes(tool.getId(), tool.isOpen()));
                // Availability only dims the icon to 40% opacity; the click handlers below pass
                // the index on without checking it.
                icon.setAlpha(tool.isAvailable() ? 1f : 0.4f);
                holder.setText2(R.id.tv_tool_name, tool.getTitle());
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_item_class_helper;
            }

            @Override
            public int getItemCount() {
                return tools.size();
            }

            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    // The host must slice the full list into pages of exactly 10, or this index
                    // points at the wrong tool.
                    listener.onClick(page * 10 + position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (listener != null) {
                    listener.onDragButtonClick(page * 10 + position);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Safe to call before setupView: the list is kept, and the adapter reads it through
     * getItemCount once created.
     */
    public void setTools(List<ToolsModel> sub, int page) {
        this.page = page;
        tools.clear();
        tools.addAll(sub);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }
}
