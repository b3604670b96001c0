/*
 * Dialog that remote-controls playback of a handwriting file through SocketJsonUtils. Each control
 * calls sendTypeSpeed with first argument 3, an action code and the current speed level. Code 1 is
 * sent when the view opens and when play resumes, 2 on pause, 3 when a speed is picked and 4 on
 * refresh. Dismissing sends sendStartFile with the file name from the arguments. playing and the
 * play icon mirror the last play or pause sent, and resetPlayButton lets outside code set them
 * back to paused.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.fentalia.toolsmodule.R;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseDialogFragment;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;

public class HandWriteTouPingFragment extends BaseDialogFragment implements View.OnClickListener {

    ImageView backButton;
    ImageView playButton;
    ImageView refreshButton;
    RecyclerView recyclerView;
    private long lastRefreshTime;
    private String fileName;
    /**
     * Starts true to match the code 1 sent in initViews.
     */
    private boolean playing = true;
    /**
     * Speed level sent with every command; 2 is the level of the entry checked at start.
     */
    private int speed = 2;
    private List<MultipleModel> models = new ArrayList<>();

    /**
     * The file name travels in the arguments under fileName, which initViews reads, so the
     * fragment is meant to be created through this factory.
     */
    public static HandWriteTouPingFragment newInstance(String path) {
        HandWriteTouPingFragment fragment = new HandWriteTouPingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fileName", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_handwrite_touping_layout;
    }

    @Override
    public void setupView(View view) {
        backButton = findView(view, R.id.ivBack);
        playButton = findView(view, R.id.ivPlay);
        refreshButton = findView(view, R.id.ivRefresh);
        recyclerView = findView(view, R.id.rlvMultiple);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        fileName = getArguments().getString("fileName");
        SocketJsonUtils.sendTypeSpeed(3, 1, speed);
        addModels();
        setupRecyclerView();
    }

    private void addModels() {
        models.add(new MultipleModel("0.5X", 1, false));
        models.add(new MultipleModel("正常", 2, true));
        models.add(new MultipleModel("1.5X", 3, false));
        models.add(new MultipleModel("2.0X", 4, false));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Sizes the dialog to 40% of the screen width and 70% of its height, for example 768
            // by 756 px on a 1920 by 1080 display.
            int width = (int) (metrics.widthPixels * 0.4);
            int height = (int) (metrics.heightPixels * 0.7);
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void setupRecyclerView() {
        // When an adapter already exists it is only refreshed, so the layout manager and spacing
        // decoration are not added a second time.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holderParam, int position) {
                    holderParam.setText2(R.id.tv, models.get(position).getValue())
                            .setTextColor2(R.id.tv, models.get(position).isCheck() ? ContextCompat.getColor(getActivity(), R.color._62B4FB) : ContextCompat.getColor(getActivity(), R.color._333333))
                            .setBackground2(R.id.tv, models.get(position).isCheck() ? ContextCompat.getDrawable(getActivity(), R.drawable.comm_blue_border6) : ContextCompat.getDrawable(getActivity(), R.drawable.comm_rectangle_gray));
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.item_multiple_grid_layout;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Unchecks every entry before checking the tapped one, so exactly one is
                    // highlighted, then sends its level as the new speed.
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).setCheck(false);
                    }
                    models.get(position).setCheck(true);
                    notifyDataSetChanged();
                    speed = models.get(position).getMillis();
                    SocketJsonUtils.sendTypeSpeed(3, 3, speed);
                }

                @Override
                public int getItemCount() {
                    return models.size();
                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.addItemDecoration(new SpaceItemDecoration(15));
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SocketJsonUtils.sendStartFile(2, false, fileName);
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            dismiss();
        } else if (view.getId() == R.id.ivPlay) {
            if (playing) {
                SocketJsonUtils.sendTypeSpeed(3, 2, speed);
                playButton.setBackgroundResource(R.mipmap.bofang2);
                playing = false;
            } else {
                SocketJsonUtils.sendTypeSpeed(3, 1, speed);
                playButton.setBackgroundResource(R.mipmap.zanting);
                playing = true;
            }
        } else if (view.getId() == R.id.ivRefresh) {
            // Taps within 500 ms of the last accepted refresh are ignored.
            if (System.currentTimeMillis() - lastRefreshTime < 500) {
                return;
            }
            lastRefreshTime = System.currentTimeMillis();
            // After a refresh the fragment marks playback as running and shows the pause-state
            // icon, whatever state it was in before.
            if (!playing) {
                playButton.setBackgroundResource(R.mipmap.zanting);
                playing = true;
            }
            SocketJsonUtils.sendTypeSpeed(3, 4, speed);
        }
    }


    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;  // 水平间距
            outRect.bottom = spacing;  // 垂直间距
            // In the two-column grid, even positions form the first column. With spacing 15,
            // position 0 gets left 0 and bottom 15, while position 1 gets left 15 and bottom 15.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = 0;// 如果是偶数位置的Item，设置左边的间距为0，这样成对的Item中间就不会出现两次间距了
            }
        }
    }

    /**
     * Sets the play icon and playing to false without sending any command, so the next play tap
     * sends code 1.
     */
    public void resetPlayButton() {
        playButton.setBackgroundResource(R.mipmap.bofang2);
        playing = false;
    }
}
