package fentalia.commonmodule.Utils.uploadfile;

import android.content.DialogInterface;

class UploadUtilsClosure implements DialogInterface.OnClickListener {


    @Override
    public void onClick(DialogInterface dialog, int which) {

        UploadFileTask.cancelUpload();
        dialog.dismiss();
    }
}
