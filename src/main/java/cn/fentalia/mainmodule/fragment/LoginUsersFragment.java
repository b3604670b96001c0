/*
 * Dialog that lists the schools linked to one account, built from a RelationModel passed in
 * through the fragment arguments. newInstance stores the model under the key "model". initViews
 * reads it back, fills the header with the kid and user name, and binds one row per entry in the
 * model's list. onStart sizes the window relative to the screen. Tapping a row hands its position
 * to the PositionCallBack the owner registered; this class does not dismiss on selection.
 */
package cn.fentalia.mainmodule.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import fentalia.commonmodule.BaseDialogFragment;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.RelationModel;

public class LoginUsersFragment extends BaseDialogFragment{

    RecyclerView usersList;
    ImageView avatarView;
    TextView nameView,kidView,backView;
    /**
     * Deserialized from the arguments in initViews. The row count and every row's school name come
     * from its list.
     */
    private RelationModel relation;
    public static LoginUsersFragment newInstance(RelationModel model) {
        LoginUsersFragment fragment = new LoginUsersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model",model);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_login_users;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not being shown as a dialog, so sizing is skipped
        // then.
        if (dialog != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The window takes 54% of the screen width and 80% of its height, truncated to int.
            // For example, a 1920×1080 screen gives 1036×864.
            int width = (int) (dm.widthPixels * 0.54);
            int height = (int) (dm.heightPixels * 0.80);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void initViews() {
        // The key must match the one used in newInstance.
        relation= (RelationModel) getArguments().getSerializable("model");
        usersList=findView(getContentView(),R.id.dialog_users_recycle);
        avatarView=findView(getContentView(),R.id.dialog_users_img);
        nameView=findView(getContentView(),R.id.dialog_users_name);
        kidView=findView(getContentView(),R.id.dialog_users_kid);
        backView=findView(getContentView(),R.id.dialog_users_back);
        // The back label only closes the dialog and reports no selection.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        kidView.setText("Kid:"+relation.getKid());
        nameView.setText(relation.getUserName());
        usersList.setHasFixedSize(true);
        usersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        usersList.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView schoolView=holder.getView(R.id.item_login_schoolname);
                schoolView.setText(relation.getList().get(position).getSchool_name());
            }
            @Override
            public int getItemType(int position) {
                return R.layout.main_item_login_users;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }
            @Override
            public int getItemCount() {
                return relation.getList().size();
            }
            @Override
            public void onItemClick(View item, int position) {
                // Calls the callback directly, so the owner must register one with
                // setPositionCallBack before the user can tap a row.
                callback.onPositionSelected(position);
            }
        });


    }

    /**
     * Receives the index of the tapped row, which is an index into relation.getList().
     */
    public interface PositionCallBack{
          void onPositionSelected (int position);
    }
    private PositionCallBack callback;
    public void setPositionCallBack(PositionCallBack callBack){
        this.callback=callBack;
    }
}
