/*
 * Callbacks a dialog gives before and after it is shown and when it is dismissed.
 */
package fentalia.commonmodule.widget.dialog;

import android.support.v7.app.AlertDialog;

public interface DialogLifeCycleListener {
    void onDismiss();
    void onBeforeShow(AlertDialog dialog);
    void onAfterShow(AlertDialog dialog);
}
