/*
 * Keeps one shared Toast, built on the first getInstance call, and reuses it for every message.
 * The static showToast and cancelToast do nothing until getInstance has run.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * 单例吐司弹窗
 */

public class ToastUtils {

    public static Toast toast;

    //单例模式
    private volatile static ToastUtils instance = null;

    public static ToastUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils(context);
                }
            }
        }
        return instance;
    }

    private ToastUtils(Context context) {
        toast = new Toast(context);
        //设置吐司显示时长
        toast.setDuration(Toast.LENGTH_SHORT);
        //设置吐司显示的布局
        Toast toast1 = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        View toastview = toast1.getView();
        toast.setView(toastview);
    }

    public static void showToast(String content) {
        if (toast != null) {
            // Null or empty text is ignored, and the previous message is not shown again.
            if (!TextUtils.isEmpty(content)) {
                toast.setText(content);
                toast.show();
            }
        }
    }

    public static void cancelToast(){
        if (toast!=null){
            toast.cancel();
        }
    }
}
