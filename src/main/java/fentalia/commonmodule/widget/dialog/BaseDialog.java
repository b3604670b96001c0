/*
 * Holds an optional lifecycle listener that dialog subclasses notify around showing and dismissal.
 */
package fentalia.commonmodule.widget.dialog;

public class BaseDialog {

    public DialogLifeCycleListener lifeCycleListener;

    public void setLifeCycleListener(DialogLifeCycleListener lifeCycleListener) {
        this.lifeCycleListener = lifeCycleListener;
    }
}
