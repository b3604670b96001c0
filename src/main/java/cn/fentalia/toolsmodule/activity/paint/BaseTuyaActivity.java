/*
 * Base activity that registers itself with AppManager when created and, when destroyed, cancels
 * any pending toast, dismisses its progress dialog if one is set, then unregisters from
 * AppManager.
 */
package cn.fentalia.toolsmodule.activity.paint;

import android.app.ProgressDialog;
import android.os.Bundle;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.rxsupport.RxAppCompatActivity;

public class BaseTuyaActivity extends RxAppCompatActivity {

  /**
   * Nothing here creates the dialog; subclasses assign it, and dismissProgressDialog does nothing
   * while it is still null.
   */
  public ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppManager.getAppManager().addActivity(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    ToastUtils.cancelToast();
    dismissProgressDialog();
    super.onDestroy();
    AppManager.getAppManager().removeActivity(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  public void dismissProgressDialog() {
    if (null != progressDialog) {
      progressDialog.dismiss();
    }
  }
}
