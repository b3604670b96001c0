/*
 * Callbacks for a download's start, its percentage and its state changes.
 */
package fentalia.commonmodule.widget.progressbutton;

/**
 * 下载进度回调：状态取值为 CProgressButton 的状态序号
 */
public interface ProgressListener {
    void onStart();

    void onProgress(int progress);

    void onStateChanged(int state);
}
