/*
 * Keeps one eagerly created shared instance whose two public fields hold a web page's pending
 * file-chooser callback, single-file or multi-file, for other code to set and read.
 */
package fentalia.commonmodule.Utils;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * 网页选择文件的回调：网页打开文件选择时保存，选好图片后把文件地址交回网页
 */
public class WebCameraHelper {

    private static final WebCameraHelper instance = new WebCameraHelper();

    /** 只能选一个文件的网页 */
    public ValueCallback<Uri> singleFileCallback;

    /** 可选多个文件的网页（onShowFileChooser） */
    public ValueCallback<Uri[]> multiFileCallback;

    public static WebCameraHelper getInstance() {
        return instance;
    }
}
