/*
 * Shows the three size options as a selectable list. The chosen index lives in the static
 * LoginUsersInMainActivity.selectedIndex, which initViews loads from preferences and each click
 * overwrites. Rows are redrawn from that field, so every bind reflects the latest click.
 */
package cn.fentalia.mainmodule.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.activity.LoginUsersInMainActivity;

import com.noober.background.drawable.DrawableCreator;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;

/**
 * 系统设置：选择界面大小，选中项记在 LoginUsersInMainActivity.selectedIndex，点“关闭”时保存（currentIndex_key）
 */
public class LoginChangeSizeFragment extends BaseFragment {
    private static final String[] SIZES = {"标准", "大", "超大"};
    private RecyclerView sizeList;

    public static LoginChangeSizeFragment newInstance() {
        return new LoginChangeSizeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_change_size;
    }

    @Override
    public void setupView(View content) {
        sizeList = findView(content, R.id.size_info);
    }

    @Override
    public void initViews() {
        // -1 means nothing was saved yet. The field stays -1 until a click, although the list
        // marks row 0 as current.
        LoginUsersInMainActivity.selectedIndex = SharePrefUtil.getInt(getActivity().getApplicationContext(), "currentIndex_key", -1);
        sizeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        sizeList.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // Indexes 0, 1 and 2 follow SIZES order; a stored value outside that range marks
                // no row.
                int selected = LoginUsersInMainActivity.selectedIndex == -1 ? 0 : LoginUsersInMainActivity.selectedIndex;
                boolean current = position == selected;
                // Size rows reuse the school-row layout, so its school_name and bg_school ids hold
                // the size label and its frame.
                holder.setText2(R.id.school_name, SIZES[position]);
                holder.setVisibility2(R.id.current_select_tv, current ? View.VISIBLE : View.GONE);
                // The current row gets a 1dp blue stroke, blue text and a visible marker; other
                // rows get a grey stroke and dark text.
                Drawable background = new DrawableCreator.Builder()
                        .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                        .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                        .setStrokeColor(ContextCompat.getColor(getActivity(), current ? R.color._62B4FB : R.color._e5e5e5))
                        .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                        .build();
                holder.setBackground2(R.id.bg_school, background);
                holder.setTextColor2(R.id.school_name, getResources().getColor(current ? R.color._62b4fb : R.color._4a4a4a));
                holder.setTextColor2(R.id.current_select_tv, getResources().getColor(current ? R.color._62b4fb : R.color._4a4a4a));
            }

            @Override
            public int getItemType(int position) {
                return R.layout.main_item_login_school_info;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return SIZES.length;
            }

            @Override
            public void onItemClick(View item, int position) {
                // Writing the static field makes the choice visible to LoginUsersInMainActivity.
                // notifyDataSetChanged rebinds every row, so the previous mark is cleared too.
                LoginUsersInMainActivity.selectedIndex = position;
                sizeList.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
