/*
 * Lists the schools linked to the logged-in account and lets the user pick another. Which row is
 * current is worked out on every bind by comparing against the account's current relation entry.
 * Picking a different school posts a REFRESH_LOGIN event carrying that entry, then closes
 * SelectModuleActivity and the host activity. Whatever handles the event does the re-login.
 */
package cn.fentalia.mainmodule.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.activity.SelectModuleActivity;

import com.noober.background.drawable.DrawableCreator;

import java.util.List;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.RelationModel;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换学校：选中其他学校后关闭首页，由登录页用该学校重新登录（REFRESH_LOGIN + relation_model）
 */
public class LoginSwitchSchoolFragment extends BaseFragment {
    /**
     * Assigned in initViews before the adapter is attached, since getItemCount and convert read it
     * by position.
     */
    private List<RelationModel.RelationListEntity> schools;
    private RecyclerView schoolList;

    public static LoginSwitchSchoolFragment newInstance() {
        return new LoginSwitchSchoolFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_switch_school;
    }

    @Override
    public void setupView(View content) {
        schoolList = findView(content, R.id.school_info);
    }

    @Override
    public void initViews() {
        schools = UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getRelationModel().getList();
        schoolList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        schoolList.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                holder.setText2(R.id.school_name, schools.get(position).getSchool_name());
                // The current row gets a visible marker, a 1dp blue stroke and blue text; other
                // rows get a grey stroke and dark text.
                boolean current = isCurrentSchool(schools.get(position));
                holder.setVisibility2(R.id.current_select_tv, current ? View.VISIBLE : View.GONE);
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
                return schools.size();
            }

            @Override
            public void onItemClick(View item, int position) {
                // Tapping the current school does nothing, so the same login is not refreshed.
                if (!isCurrentSchool(schools.get(position))) {
                    switchSchool(schools.get(position));
                }
            }
        });
    }

    /**
     * A school is current only when both its school code and user id match the account's relation
     * entry; the same school under another user id counts as a different entry.
     */
    private boolean isCurrentSchool(RelationModel.RelationListEntity school) {
        // The account is read again on each call, so a change of current entry shows on the next
        // rebind.
        RelationModel.RelationListEntity current = UserInfoUtils.getInstance().getLoginedAccount(getActivity()).getRelationListEntity();
        return school.getSchool_code().equals(current.getSchool_code()) && school.getUser_id().equals(current.getUser_id());
    }

    private void switchSchool(RelationModel.RelationListEntity school) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("relation_model", school);
        // The event carries the chosen entry under relation_model and is posted before either
        // screen closes.
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.REFRESH_LOGIN, bundle));
        AppManager.getInstance().finishActivity(SelectModuleActivity.class);
        getActivity().finish();
    }
}
