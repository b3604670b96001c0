/*
 * Lazily creates one shared holder for the OkHttp client, Gson and a main-looper Handler.
 * OkHttpRequest uses these to send requests, convert JSON and bring callbacks back to the UI
 * thread.
 */
package android.jiang.com.library;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 全局唯一的 OkHttpClient、Gson 和主线程 Handler（回调都在主线程）
 */
public class OkHttpTask {

    private static OkHttpTask instance;

    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Gson mGson = new Gson();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpTask() {
    }

    public static synchronized OkHttpTask getInstance() {
        if (instance == null) {
            instance = new OkHttpTask();
        }
        return instance;
    }

    public void addInterceptor(Interceptor interceptor) {
        // Replaces the client with a copy that adds the interceptor; only calls created afterwards
        // go through it.
        mOkHttpClient = mOkHttpClient.newBuilder().addInterceptor(interceptor).build();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Gson getmGson() {
        return mGson;
    }

    Handler getHandler() {
        return mHandler;
    }
}
