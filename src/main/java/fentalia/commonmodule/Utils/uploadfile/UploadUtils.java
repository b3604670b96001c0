/*
 * Provides a static helper that shows a horizontal ProgressDialog; its negative button cancels the
 * upload call kept by UploadFileTask and closes the dialog.
 */
package fentalia.commonmodule.Utils.uploadfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UploadUtils {

    private int progress = 0;
    private int maxProgress = 100;
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean enabled = true;

    /**
     * Private, so the class cannot be created from outside; its static method needs no instance.
     */
    private UploadUtils() {}

    //上传进度框，取消时中断当前上传
    public static ProgressDialog showProgressDialog(Context context) {
        // The dialog is returned already shown, and nothing here sets its progress, so the caller
        // must.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This reaches only the call stored in UploadFileTask.currentCall, so uploads
                // started with uploadFile are not cancelled.
                UploadFileTask.cancelUpload();
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Declares no methods.
     */
    public interface UploadListener {

    }
}
