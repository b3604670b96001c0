package cn.fentalia.toolsmodule.activity.paint;

import android.content.DialogInterface;

import fentalia.commonmodule.Utils.SocketJsonUtils;

class PaintActivityClosure implements DialogInterface.OnClickListener {

  PaintActivity activity;

  @Override public void onClick(DialogInterface dialog, int which) {
    SocketJsonUtils.sendCustomData(4, "displayName", "fileName", activity.coursewareName,
        activity.coursewareName);
    activity.onBackPressed();
  }
}
