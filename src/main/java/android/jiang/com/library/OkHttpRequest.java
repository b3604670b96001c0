/*
 * Builds one HTTP call from chained Builder settings, sends it through the shared client in
 * OkHttpTask, and turns the outcome into NormalCallBack events. execute and download both enqueue
 * the request made by buildRequest. Their network-thread callbacks hand results to fail, deliver
 * or the progress loop, and these reach the callback only through post. post replays each event on
 * the main-thread Handler and checks isAlive at that moment, so a listener that has gone away
 * receives nothing. build keeps a reference to the Builder rather than a copy, so builder calls
 * made later still change a request already built.
 */
package android.jiang.com.library;

import android.app.Activity;
import android.jiang.com.library.listener.NetTaskListener;
import android.jiang.com.library.request.PutRequest;
import android.jiang.com.library.request.UploadRequest;
import android.jiang.com.library.request.getRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import fentalia.commonmodule.response.NormalCallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 一次网络请求。setType 选择请求方式：30 GET（参数拼在地址后）、60 POST（参数为 multipart 表单）、
 * 70 PUT、90 DELETE（参数为 multipart 表单）；downLoad 为 GET 下载到 path/fileName。
 * <p>
 * 返回的 JSON 形如 {"status":200,"msg":"...","data":...}：status 不是 200 时回调 onFail，
 * data 为空时回调 onNoData，否则 onSuccess；notConvert(true) 时不检查，直接 onSuccess。
 * onSuccess 的参数按回调声明的类型 NormalCallBack&lt;T&gt; 用 Gson 转换整个返回体，
 * T 为 String、Object 或未声明时给原始字符串。网络不通时 onFail 的 state 为 -1，HTTP 错误时为状态码。
 * 回调都在主线程，最后总是 onAfter；onFinishResponse 在网络线程拿到原始 Response。
 * with(listener) 后，listener 是已结束的 Activity 时不再回调，除非 focusCallBack(true)。
 */
public class OkHttpRequest {

    /**
     * Request-type codes accepted by setType; buildRequest throws IllegalArgumentException for any
     * other value.
     */
    private static final int GET = 30;
    private static final int POST = 60;
    private static final int PUT = 70;
    private static final int DELETE = 90;

    private final Builder builder;

    private OkHttpRequest(Builder builder) {
        this.builder = builder;
    }

    public void execute(final NormalCallBack callBack) {
        // buildRequest runs on the caller's thread before enqueue, so an unknown type throws
        // straight to the caller and no callback fires.
        OkHttpTask.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response arrived, for example a connection failure or timeout, so the state
                // is -1 rather than an HTTP code.
                fail(callBack, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // An OkHttp response body can be read only once, so it is read here in full
                    // and the text is reused for both onFinishResponse and deliver.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(callBack, -1, e.getMessage());
                    return;
                }
                // onFinishResponse runs on the OkHttp thread, not the main thread. It also sees
                // HTTP error responses, because it comes before the success check. It gets a copy
                // whose body is rebuilt from the saved text, since the original is already
                // consumed.
                if (isAlive()) {
                    callBack.onFinishResponse(response.newBuilder()
                            .body(ResponseBody.create(response.body().contentType(), body)).build());
                }
                // Any HTTP status outside 200–299 fails with that code and reason phrase, for
                // example 404. The JSON status is only checked afterwards, in deliver.
                if (!response.isSuccessful()) {
                    fail(callBack, response.code(), response.message());
                    return;
                }
                deliver(callBack, response.code(), body);
            }
        });
    }

    private Request buildRequest() {
        // PUT and DELETE share one builder, which receives the type code to pick the method; only
        // POST goes through formBody here.
        switch (builder.type) {
            case GET:
                return getRequest.buildGetRequest(builder.url, builder.params, builder.tag, builder.headers);
            case POST:
                return UploadRequest.buildPostRequest(builder.url, builder.headers, builder.tag, formBody());
            case PUT:
            case DELETE:
                return PutRequest.buildOtherRequest(builder.url, builder.params, builder.tag, builder.headers, builder.type);
            default:
                throw new IllegalArgumentException("unknown request type " + builder.type);
        }
    }

    /**
     * The POST body carries the params as multipart form fields in insertion order. With no params
     * an empty body is sent instead, because OkHttp's MultipartBody.Builder refuses to build a
     * form with no parts.
     */
    private RequestBody formBody() {
        if (builder.params.isEmpty()) {
            return RequestBody.create(null, new byte[0]);
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : builder.params.entrySet()) {
            form.addFormDataPart(entry.getKey(), entry.getValue());
        }
        return form.build();
    }

    /**
     * Checks the JSON envelope and picks exactly one of onFail, onNoData or onSuccess, each
     * followed by onAfter. Any RuntimeException from parsing or Gson conversion, such as a body
     * that is not a JSON object, becomes onFail with the HTTP code (e.g. 200) and the exception
     * message.
     */
    private void deliver(final NormalCallBack callBack, int code, String body) {
        final Object result;
        try {
            if (!builder.notConvert) {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                // The business status comes from "status", and a body without it leaves 0, which
                // fails. Example: {"status":401,"msg":"expired"} gives onFail with state 401 and
                // msg expired even though HTTP returned 200.
                ws_ret ret = OkHttpTask.getInstance().getmGson().fromJson(json, ws_ret.class);
                if (ret.getState() != 200) {
                    fail(callBack, ret.getState(), ret.getMsg());
                    return;
                }
                // onNoData receives the parsed envelope so its msg is available; onSuccess is not
                // called in this case.
                if (isEmpty(json.get("data"))) {
                    post(callBack, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onNoData(ret);
                        }
                    });
                    return;
                }
            }
            // The whole body is converted to T, not only data, so T must model the envelope. The
            // raw-string shortcut for String and Object also applies when notConvert is set.
            Type type = resultType(callBack);
            result = type == String.class || type == Object.class ? body : OkHttpTask.getInstance().getmGson().fromJson(body, type);
        } catch (RuntimeException e) {
            fail(callBack, code, e.getMessage());
            return;
        }
        post(callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    /**
     * Missing data means absent or JSON null, [] or {}, or a primitive whose text is empty.
     * Example: "data":"" is empty, but "data":0 and "data":false are not, since their text is "0"
     * and "false".
     */
    private static boolean isEmpty(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return true;
        }
        if (data.isJsonArray()) {
            return data.getAsJsonArray().size() == 0;
        }
        if (data.isJsonObject()) {
            return data.getAsJsonObject().size() == 0;
        }
        return data.getAsString().isEmpty();
    }

    /** T of the callback's NormalCallBack&lt;T&gt;; Object when it is not declared. */
    private static Type resultType(NormalCallBack callBack) {
        // Climbs to the class that directly extends NormalCallBack, because only that class's
        // generic superclass carries the declared T. A callback several levels below
        // NormalCallBack still resolves, but its class must extend NormalCallBack.
        Class<?> type = callBack.getClass();
        while (type.getSuperclass() != NormalCallBack.class) {
            type = type.getSuperclass();
        }
        Type superType = type.getGenericSuperclass();
        // Example: new NormalCallBack<X>(){} yields X, and NormalCallBack<List<X>> yields the
        // parameterized List<X>. A type variable from a generic subclass, or a raw extends, falls
        // back to Object.
        if (superType instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (argument instanceof Class || argument instanceof ParameterizedType) {
                return argument;
            }
        }
        return Object.class;
    }

    /**
     * Streams the body of a GET into path/fileName and reports cumulative bytes through
     * onProgress, then sends onSuccess with the File. Unlike execute, it skips the JSON envelope,
     * notConvert and onFinishResponse.
     */
    private void download(final NormalCallBack callBack) {
        OkHttpTask.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response is closed unread and fails with its HTTP code; no file is
                // created.
                if (!response.isSuccessful()) {
                    response.close();
                    fail(callBack, response.code(), response.message());
                    return;
                }
                final File file = new File(builder.path, builder.fileName);
                // Missing parent directories are created, and FileOutputStream overwrites any
                // existing file of the same name.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // Progress counts bytes written so far, not a percentage. Example: chunks of
                    // 65536 then 1000 bytes post 65536 and then 66536.
                    byte[] buffer = new byte[64 * 1024];
                    long written = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        // Copied into a final local because the runnable runs later on the main
                        // thread while written keeps growing.
                        final long progress = written;
                        // last is false, so onAfter is not sent after every chunk; it follows only
                        // the final onSuccess or onFail.
                        post(callBack, new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(progress);
                            }
                        }, false);
                    }
                } catch (IOException e) {
                    // A failed copy removes the partial file before reporting state -1.
                    file.delete();
                    fail(callBack, -1, e.getMessage());
                    return;
                }
                post(callBack, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(file);
                    }
                });
            }
        });
    }

    /**
     * state is -1 for I/O errors; otherwise it is an HTTP code or the JSON status.
     */
    private void fail(final NormalCallBack callBack, int state, String msg) {
        final ws_ret ret = new ws_ret(state, msg);
        post(callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onFail(ret);
            }
        });
    }

    /**
     * Final events use this form so that onAfter follows them.
     */
    private void post(NormalCallBack callBack, Runnable callback) {
        post(callBack, callback, true);
    }

    /** Runs the callback on the main thread (then onAfter when it is the last one) while the listener lives. */
    private void post(final NormalCallBack callBack, final Runnable callback, final boolean last) {
        // isAlive is tested when the runnable runs on the main thread, not when it is posted. A
        // listener that finished in between gets neither the event nor onAfter.
        OkHttpTask.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isAlive()) {
                    callback.run();
                    if (last) {
                        callBack.onAfter();
                    }
                }
            }
        });
    }

    private boolean isAlive() {
        // Without with(...), or with focusCallBack set, every event is delivered.
        if (builder.focusCallBack || builder.with == null) {
            return true;
        }
        Object listener = builder.with.get();
        // A collected listener stops delivery, and an Activity stops it once isFinishing is true.
        // Any other live listener keeps receiving events.
        return listener != null && !(listener instanceof Activity && ((Activity) listener).isFinishing());
    }

    /**
     * The built request reads these settings directly. headers and params keep insertion order,
     * and a repeated key replaces the earlier value.
     */
    public static class Builder {

        private String url;
        /**
         * GET unless setType changes it; get and downLoad force GET regardless.
         */
        private int type = GET;
        private boolean focusCallBack;
        private boolean notConvert;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private Object tag;
        /**
         * Held weakly so that a pending request does not keep the listener from being
         * garbage-collected.
         */
        private WeakReference<NetTaskListener> with;
        /**
         * path and fileName are read only by download.
         */
        private String path;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder focusCallBack(boolean focusCallBack) {
            this.focusCallBack = focusCallBack;
            return this;
        }

        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder with(NetTaskListener listener) {
            this.with = new WeakReference<>(listener);
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public OkHttpRequest build() {
            return new OkHttpRequest(this);
        }

        /**
         * Sends with whatever type setType chose, unlike get and downLoad.
         */
        public void execute(NormalCallBack callBack) {
            build().execute(callBack);
        }

        public void get(NormalCallBack callBack) {
            type = GET;
            build().execute(callBack);
        }

        public void downLoad(NormalCallBack callBack) {
            type = GET;
            build().download(callBack);
        }
    }
}
