/*
 * Non-cancelable dialog that shows the title passed in its arguments and stays until
 * setConnected(true) is called. The connected flag covers both orders. If the connection is
 * reported before the views exist, initViews dismisses the dialog as soon as it is built;
 * otherwise setConnected dismisses it directly.
 */
package cn.fentalia.toolsmodule.activity.classroom;

import android.os.Bundle;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;
import fentalia.commonmodule.BaseDialogFragment;

/**
 * 听课等待框：主教室连上之前挡住页面
 */
public class RoomMaskDialogFragment extends BaseDialogFragment {

    /**
     * Kept so that a connection reported before the dialog's views are built still closes it in
     * initViews.
     */
    private boolean connected;

    public static RoomMaskDialogFragment newInstance(String roomId, String title) {
        RoomMaskDialogFragment fragment = new RoomMaskDialogFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tools_dialog_room_mask;
    }

    @Override
    public void initViews() {
        setCancelable(false);
        ((TextView) findView(getContentView(), R.id.tv_title)).setText(getArguments().getString("title"));
        if (connected) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 主教室连上后关闭
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        // A null dialog means it is not built yet; in that case the stored flag does the
        // dismissing later.
        if (connected && getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }
}
