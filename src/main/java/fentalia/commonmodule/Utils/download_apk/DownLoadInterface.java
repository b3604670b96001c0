/*
 * Callbacks for a progress percent, success with a file name, and error text.
 */
package fentalia.commonmodule.Utils.download_apk;

public interface DownLoadInterface {
    void onProgress(int progress);
    void onSuccess(String fileName);
    void onError(String error);
}
