/*
 * Shows the user's course list as selectable cards and lets the user switch the chosen course.
 * loadSubjects uses the views found in setupView, so setupView must have run before initViews
 * calls it. A null or empty list shows the centred empty label instead of the RecyclerView. Each
 * row is styled by comparing its course id with the saved choice in UserInfoUtils, so the saved
 * choice, not adapter state, decides which card is highlighted. Tapping a different row saves that
 * course and its class list, then posts a courseChanged event on the default EventBus.
 */
package cn.fentalia.mainmodule.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.noober.background.drawable.DrawableCreator;

import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.MainResourceModel;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换科目
 */
public class LoginSwitchSubjectFragment extends BaseFragment {
    /**
     * Rewritten on every row bind: the bound row's position if that row is the saved course,
     * otherwise -1. It therefore holds the result of the most recently bound row, and onItemClick
     * compares against it.
     */
    private int currentPosition = -1;
    /**
     * Read by getItemCount and convert, so it must be non-null whenever the adapter exists;
     * setupAdapter is only reached after a non-empty load.
     */
    private List<MainResourceModel> subjects;
    private BaseAdapter adapter;
    private RecyclerView subjectList;
    private TextView emptyView;
    private LinearLayout parentLayout;
    public static LoginSwitchSubjectFragment newInstance() {
        return  new LoginSwitchSubjectFragment();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_switch_subject;
    }

    @Override
    public void initViews() {
        loadSubjects();
    }

    @Override
    public void setupView(View content) {
        subjectList = findView(content,R.id.subject_info);
        emptyView=findView(content,R.id.empty_subject);
        parentLayout=findView(content,R.id.parent_layout);
    }
    private void loadSubjects() {
        subjects = UserInfoUtils.getInstance().getCourseList(getActivity());
        // Null and empty both give the empty state. Centring parentLayout keeps the lone label in
        // the middle of the screen instead of at the top.
        if (subjects == null||subjects.size()==0) {
            emptyView.setVisibility(View.VISIBLE);
            subjectList.setVisibility(View.GONE);
            parentLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        } else {
            setupAdapter();
        }
    }
    /**
     * The first call creates the adapter and attaches it with a layout manager. Later calls keep
     * the same adapter and only ask it to rebind against the current subjects list.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    holder.setText2(R.id.school_name, subjects.get(position).getCourse_name());
                    // Looks up the saved choice again for every bind, so after switchSubject saves
                    // a new course, a rebind moves the highlight without any extra state.
                    if (UserInfoUtils.getInstance().getChoiceCourse(getActivity()).getCourse_id() == subjects.get(position).getCourse_id()) {
                        currentPosition = position;
                        holder.setVisibility2(R.id.current_select_tv,View.VISIBLE);
                    } else {
                        currentPosition = -1;
                        holder.setVisibility2(R.id.current_select_tv,View.GONE);
                    }
                    // currentPosition was just set from this same row, so this test is true
                    // exactly when the row is the saved course.
                    if (position == currentPosition) {
                        // Selected card: white fill with a 4dp corner radius and a 1dp
                        // highlight-coloured stroke. The same highlight colour is applied to the
                        // texts below.
                        Drawable background = new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._62B4FB))
                                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                                .build();
                        holder.setBackground2(R.id.bg_school,background);
                        holder.setTextColor2(R.id.school_name,getResources().getColor(R.color._62b4fb));
                        // The "current" label is tinted only when the row layout actually contains
                        // that view.
                        if (holder.getView(R.id.current_select_tv)!=null){
                            holder.setTextColor2(R.id.current_select_tv,getResources().getColor(R.color._62b4fb));
                        }
                    } else {
                        // Unselected card: the same shape and fill with a neutral grey stroke and
                        // dark text.
                        Drawable background = new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(getActivity(), 4.0F))
                                .setSolidColor(ContextCompat.getColor(getActivity(), R.color._ffffff))
                                .setStrokeColor(ContextCompat.getColor(getActivity(), R.color._e5e5e5))
                                .setStrokeWidth((float) DisplayUtil.dpToPx(getActivity(), 1.0F))
                                .build();
                        holder.setBackground2(R.id.bg_school,background);
                        holder.setTextColor2(R.id.school_name,getResources().getColor(R.color._4a4a4a));
                        if (holder.getView(R.id.current_select_tv)!=null){
                            holder.setTextColor2(R.id.current_select_tv,getResources().getColor(R.color._4a4a4a));
                        }
                    }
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
                    return subjects.size();
                }
                @Override
                public void onItemClick(View item, int position) {
                    // A tap is ignored when it matches the position recorded by the latest bind.
                    if (currentPosition!=position){
                        // The rebind this requests runs on a later layout pass, after the click
                        // handler returns. By then switchSubject has saved the new choice, so the
                        // rows redraw with the new highlight.
                        adapter.notifyDataSetChanged();
                        switchSubject(position);
                    }
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            subjectList.setLayoutManager(layoutManager);
            subjectList.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Saves the choice first, so any listener reacting to the courseChanged event reads the new
     * course. The class list is rebuilt from the chat room list for that course id before the
     * event is posted.
     */
    private void switchSubject(int position) {
        MainResourceModel model = subjects.get(position);
        UserInfoUtils.getInstance().saveChoiceCourse(getActivity(),model);
        UserInfoUtils.getInstance().saveClassList(getActivity(), UserInfoUtils.getInstance().getChatRoomList(), model.getCourse_id());
        EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().courseChanged));
    }
}
