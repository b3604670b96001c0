/*
 * Subclasses must implement onSuccess and onFail; onNoData, onAfter, onProgress and
 * onFinishResponse are empty hooks, so a subclass overrides only the ones it needs and the rest do
 * nothing.
 */
package fentalia.commonmodule.response;

import android.jiang.com.library.ws_ret;

import okhttp3.Response;

/**
 * OkHttpRequest 的回调：成功、失败、无数据、结束
 */
public abstract class NormalCallBack<T> {

    public abstract void onSuccess(T data);

    public abstract void onFail(ws_ret ret);

    public void onNoData(ws_ret ret) {
    }

    public void onAfter() {
    }

    public void onProgress(long progress) {
    }

    public void onFinishResponse(Response response) {
    }
}
