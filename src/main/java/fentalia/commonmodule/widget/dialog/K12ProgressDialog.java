/*
 * Shows a progress dialog, with an optional message, in the processDialog theme through one shared
 * static instance. show replaces the context and message under a class lock and rebuilds the
 * dialog, first dismissing a previous one that is still showing. The custom layout is set after
 * the first show, then the message box is filled or hidden. Lifecycle callbacks fire before
 * showing, on dismissal and after showing. The setters and dismiss act on the most recently built
 * dialog.
 */
package fentalia.commonmodule.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentalia.commonmodule.R;

public class K12ProgressDialog extends BaseDialog {

    private static K12ProgressDialog instance;
    private Context context;
    private AlertDialog alertDialog;
    private RelativeLayout infoBox;
    private TextView infoText;
    private boolean cancelable = false;
    private String message;

    private K12ProgressDialog() {

    }

    public static K12ProgressDialog show(Context context, String message) {
        synchronized (K12ProgressDialog.class) {

            if (instance == null)
                instance = new K12ProgressDialog();
            instance.context = context;
            instance.message = message;
            instance.buildAndShow();
            return instance;
        }
    }

    private void buildAndShow() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.processDialog);

        builder.setCancelable(cancelable);

        // A previous dialog that is still showing is dismissed before the new one replaces it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = builder.create();

        if (lifeCycleListener != null) {
            lifeCycleListener.onBeforeShow(alertDialog);
        }

        if (cancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        }

        // The first show installs the dialog's own layout, so the custom layout is set afterwards
        // to replace it.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.comm_progress_dialog);

        infoBox = (RelativeLayout) window.findViewById(R.id.box_info);
        infoText = (TextView) window.findViewById(R.id.txt_info);
        // An empty message hides the text box.
        if (!message.isEmpty()) {
            infoBox.setVisibility(View.VISIBLE);
            infoText.setText(message);
        } else {
            infoBox.setVisibility(View.GONE);
        }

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


    public K12ProgressDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
        return this;
    }

    /**
     * Applies only to the current dialog; each show builds a new one, so call this after show.
     */
    public K12ProgressDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        if (alertDialog != null) {
            alertDialog.setOnCancelListener(listener);
        }
        return this;
    }

    /**
     * Inverse pairing: true enables outside-touch cancelling but disables back-button cancelling;
     * call after show, since the last line uses alertDialog directly.
     */
    public K12ProgressDialog setTouchOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (alertDialog != null) {
            alertDialog.setCancelable(!cancelable);
        }
        alertDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public boolean isShowing(){
        if (alertDialog != null)
            return alertDialog.isShowing();
        else
            return false;
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
