/*
 * Shows a confirm/cancel AlertDialog through one shared static instance. The static entry points
 * all go through configureAndShow, which holds a class lock while it overwrites the shared
 * instance's context, texts and button listeners and builds a fresh AlertDialog. buildAndShow
 * gives the inherited lifecycle listener the dialog before it is shown, installs a dismiss hook
 * that forwards to onDismiss, and calls onAfterShow once it is visible. Because the instance is
 * shared, the listener and the cancelable flag carry over from one call to the next.
 */
package fentalia.commonmodule.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.teacher.smart.k12cloud.resourcemodule.R;

import fentalia.commonmodule.Utils.ApkVersionUtils;
import fentalia.commonmodule.Utils.Utils;

public class K12AlertDialog extends BaseDialog {

    /**
     * Single shared instance, reconfigured by every static show call.
     */
    private static K12AlertDialog instance;

    private Context context;

    private AlertDialog alertDialog;

    /**
     * Defaults to false and persists on the shared instance across calls.
     */
    private boolean cancelable = false;

    private String title;

    private String message;

    private String positiveText = "确定";

    private String negativeText = "取消";

    private DialogInterface.OnClickListener positiveListener;

    private DialogInterface.OnClickListener negativeListener;

    private K12AlertDialog() {

    }

    /**
     * Uses default confirm and cancel labels; with no negative listener the cancel button only
     * closes the dialog.
     */
    public static K12AlertDialog showDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        return configureAndShow(context, title, message, "确定", positiveListener, "取消", null);
    }

    public static K12AlertDialog showDialogWithPositiveText(Context context, String title, String message,
                                                            String positiveText,
                                                            DialogInterface.OnClickListener positiveListener) {
        return configureAndShow(context, title, message, positiveText, positiveListener, "取消", null);
    }

    public static K12AlertDialog configureAndShow(Context context, String title, String message,
                                                  String positiveText,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  String negativeText,
                                                  DialogInterface.OnClickListener negativeListener) {
        // The class lock keeps configuring and showing the shared instance from interleaving
        // between threads.
        synchronized (K12AlertDialog.class) {

            if (instance == null)
                instance = new K12AlertDialog();

            instance.context = context;
            instance.title = title;
            instance.message = message;
            instance.positiveText = positiveText;
            instance.negativeText = negativeText;
            instance.positiveListener = positiveListener;
            instance.negativeListener = negativeListener;
            instance.buildAndShow();
            return instance;
        }
    }

    private void buildAndShow() {

        // A new AlertDialog is built on each call; dialogs from earlier calls are not dismissed
        // here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(cancelable);

        alertDialog = builder.create();

        // onBeforeShow receives the created dialog before it is shown.
        if (lifeCycleListener != null) {
            lifeCycleListener.onBeforeShow(alertDialog);
        }

        if (cancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        }

        // Tablet layouts use the app icon looked up at runtime; other layouts use the launcher
        // mipmap.
        if (Utils.isTabletLayout(context)) {
            alertDialog.setIcon(ApkVersionUtils.getAppIcon(context.getApplicationContext()));
        } else {
            alertDialog.setIcon(R.mipmap.ic_launcher);
        }

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);

        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (lifeCycleListener != null)
                    lifeCycleListener.onDismiss();
            }
        });

        alertDialog.show();

        if (lifeCycleListener != null)
            lifeCycleListener.onAfterShow(alertDialog);

    }


    /**
     * Updates the shared flag for later dialogs and back-button cancelling on the current one;
     * outside-touch cancelling is only set when a dialog is built.
     */
    public K12AlertDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
        return this;
    }


}
