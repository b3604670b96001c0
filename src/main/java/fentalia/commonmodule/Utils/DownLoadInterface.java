/*
 * Callbacks through which DownLoadHelper reports the percent downloaded, completion with the file
 * name, and error messages.
 */
package fentalia.commonmodule.Utils;

public interface DownLoadInterface {
    void onProgress(int progress);
    void onComplete(String fileName);
    void onError(String error);
}
