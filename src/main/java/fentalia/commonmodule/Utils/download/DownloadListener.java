/*
 * Callbacks that report progress, completion with a file path, or failure for a URL.
 */
package fentalia.commonmodule.Utils.download;

public interface DownloadListener {
    void onProgress(String url, int total);
    void onComplete(String url, String filePath);
    void onFailure(String url, String filePath, String errorMessage);
}
