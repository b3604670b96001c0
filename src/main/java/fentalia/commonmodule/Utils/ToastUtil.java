/*
 * Builds a centered, short-duration toast from an inflated layout: the constructor inflates
 * layoutId, puts msg into its toast_text view and sets up the Toast, and show() displays it; each
 * instance wraps one toast for one message.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fentalia.commonmodule.R;

/**
 * 居中的吐司，布局为 layoutId（comm_toast_center 提示、comm_waring_center 警告），文字放在其中的 toast_text
 */
public class ToastUtil {
    private final Toast toast;

    public ToastUtil(Context context, int layoutId, String msg) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(msg);
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }
}
