/*
 * Lists every tool from ClassHelperUtils' getToolsList with its small icon, its title and an
 * on/off switch. Each toggle is written straight into that row's ToolsModel through setSwitched,
 * and RESULT_OK is set, so the caller can tell that a switch was changed.
 */
package cn.fentalia.toolsmodule.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.List;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.ToolsModel;
import fentalia.commonmodule.switchbutton.SwitchButton;

/**
 * 工具面板设置：每个工具一个开关，关掉的工具不在面板上显示
 */
public class ToolsIconSwitchActivity extends BaseActivity {

    /**
     * Filled at the start of initView, before the adapter that reads its size and items is
     * attached.
     */
    private List<ToolsModel> tools;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_icon_switch;
    }

    @Override
    public void initView() {
        tools = ClassHelperUtils.getInstance().getToolsList();
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findView(R.id.rv_tools);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                final ToolsModel tool = tools.get(position);
                ((ImageView) holder.getView(R.id.iv_tool_icon)).setImageResource(
                        ClassHelperUtils.getInstance().getToolSmallIconRes(tool.getId(), false));
                holder.setText2(R.id.tv_tool_name, tool.getTitle());
                SwitchButton switchButton = holder.getView(R.id.tools_switch);
                // Recycled holders still carry the previous row's listener. Clearing it before
                // setChecked stops the binding itself from firing that listener, which would copy
                // this row's state onto another tool and set RESULT_OK with no user action.
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setChecked(tool.isSwitched());
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        tool.setSwitched(isChecked);
                        // This is set on every change, even one that is toggled back. The result
                        // only says a switch was touched, not that the final state differs.
                        setResult(RESULT_OK);
                    }
                });
            }

            @Override
            public boolean isItemClickEnabled() {
                // Rows themselves are not clickable; only the switch reacts.
                return false;
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_item_icon_switch;
            }

            @Override
            public int getItemCount() {
                return tools.size();
            }
        });
    }
}
