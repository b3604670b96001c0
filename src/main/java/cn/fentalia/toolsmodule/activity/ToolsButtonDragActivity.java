/*
 * Lets the user reorder the switched-on tools by dragging them in a five-column grid, then saves
 * that order. The list from getSwitchedTools is held in one field that the adapter, the
 * ItemTouchHelper callback and the done button all use. The back button leaves without calling
 * moveToolsToFront. The done button passes the list to moveToolsToFront, sets RESULT_OK and
 * finishes, so the caller can tell a save from a back.
 */
package cn.fentalia.toolsmodule.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import cn.fentalia.toolsmodule.R;
import cn.fentalia.toolsmodule.activity.dragview.CallBack;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.ToolsModel;

/**
 * 工具排序：拖动面板上的工具改变顺序，“完成”后按新顺序排在最前
 */
public class ToolsButtonDragActivity extends BaseActivity {

    /**
     * Shared by the grid, the drag callback and the done button, so all three see the same order.
     */
    private List<ToolsModel> tools;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_button_drag;
    }

    @Override
    public void initView() {
        // Loaded once in initView, before the adapter and drag helper are built on it.
        tools = ClassHelperUtils.getInstance().getSwitchedTools();
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.normal_topbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button hands the dragged order to moveToolsToFront; back and the
                // system back key skip it.
                ClassHelperUtils.getInstance().moveToolsToFront(tools);
                setResult(RESULT_OK);
                finish();
            }
        });
        RecyclerView recyclerView = findView(R.id.rv_tools);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                ToolsModel tool = tools.get(position);
                ((ImageView) holder.getView(R.id.iv_tool_icon)).setImageResource(
                        ClassHelperUtils.getInstance().getToolIconRes(tool.getId(), tool.isOpen()));
                holder.setText2(R.id.tv_tool_name, tool.getTitle());
            }

            @Override
            public boolean isItemClickEnabled() {
                // Item clicks are off, because on this screen tools are only dragged, never
                // opened.
                return false;
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_item_class_helper;
            }

            @Override
            public int getItemCount() {
                return tools.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The drag callback gets the same adapter and list that the grid shows and that the done
        // button saves.
        new ItemTouchHelper(new CallBack<>(adapter, tools)).attachToRecyclerView(recyclerView);
    }
}
