/*
 * Opens a local file in another app. It derives a MIME type from the extension, shares the file as
 * a FileProvider content URI with read permission and starts an ACTION_VIEW intent. When no app
 * can handle it, it shows a toast.
 */
package fentalia.commonmodule.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用其他应用打开文件（Word、PPT 等），类型由扩展名决定，经 FileProvider 共享
 */
public class CallOtherOpeanFile {

    public static void openFile(Context context, File file) {
        String name = file.getName();
        // Takes the text after the last dot, lower-cased, e.g. Report.DOCX gives docx; a name with
        // no dot gives the whole name, since -1 + 1 = 0.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1).toLowerCase());
        // The authority string must match the provider declared for the app, or getUriForFile
        // cannot resolve the file.
        Uri uri = FileProvider.getUriForFile(context, "cn.fentalia.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets that app
        // open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("没有可以打开此文件的应用");
        }
    }
}
