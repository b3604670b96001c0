package cn.fentalia.toolsmodule.activity.paint;

import android.content.DialogInterface;

class PaintActivityClosure2 implements DialogInterface.OnClickListener {

  PaintActivity activity;

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.onBackPressed();
  }
}
