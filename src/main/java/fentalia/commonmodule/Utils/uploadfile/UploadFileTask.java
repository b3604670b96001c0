/*
 * Uploads a file to an HTTP endpoint built from the host and port held by ZxingModelUtils,
 * wrapping the asynchronous OkHttp call in an RxJava Single. Both factories check the file, add
 * each params entry as a query parameter on /upload and post the file bytes through a
 * CmlRequestBody. They succeed only when the reply has HTTP status 200 and a JSON state of 200.
 * uploadFile emits the returned name, while uploadTask writes it into the given model, passes
 * progress to a listener and keeps its Call in currentCall for cancelUpload. The work subscribes
 * on the io scheduler and results are observed on the Android main thread.
 */
package fentalia.commonmodule.Utils.uploadfile;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.ZxingModelUtils;
import fentalia.commonmodule.response.UploadTaskModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadFileTask {

    /**
     * Holds only the latest call started by uploadTask; each new upload overwrites it, and
     * uploadFile never sets it.
     */
    public static Call currentCall;

    /**
     * 上传文件
     *
     * @param file   需要上传的文件
     * @param params 上传文件的相关参数
     * @return Single<String>
     */
    public static Single<String> uploadFile(final File file, final Map<String, String> params) {
        // The upload runs inside subscribe, so each subscription sends the file again.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                System.gc();
                // A missing file ends the Single with an error before any request is built.
                if (file == null || !file.exists()) {
                    e.onError(new Throwable("此文件不存在"));
                } else {

                    // params must not be null, since its entries are walked directly; HttpUrl
                    // encodes each key and value into the query.
                    HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + ZxingModelUtils.getInstance().getIp() + ":" +
                            ZxingModelUtils.getInstance().getHttpPort() + "/upload").newBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }

                    HttpUrl httpUrl = httpBuilder.build();

                    // The full URL, query string included, is handed to
                    // SaveOrUpdateQuestionAndAnalysisUtil as a name prefix.
                    SaveOrUpdateQuestionAndAnalysisUtil
                            .getInstance().setNamePrefix(httpUrl.url().toString());

                    // The body is the raw file bytes under a fixed content type, whatever kind of
                    // file is sent.
                    RequestBody requestFile = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), file);

                    // The progress callback is empty, so this variant reports no progress.
                    Request request = new Request.Builder().url(httpUrl).post(new CmlRequestBody(requestFile) {
                        @Override
                        public void onProgress(long progress, long total, boolean done) {
                        }
                    }).build();

                    // A new client is built for every upload, with a 15-second connect limit and
                    // five minutes each for writing and reading.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();


                    // enqueue runs the request on OkHttp's own threads, so the emitter is
                    // completed from a callback thread, not from the one that subscribed.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException exception) {
                            String error = exception + "";
                            Logger.log(error);
                            // The IOException is logged, and the Single fails with the same fixed
                            // message used for every other failure.
                            e.onError(new Throwable("上传文件失败，请稍后再试"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String resultStr;

                            // Any status other than 200 fails at once without reading the body.
                            if (response.code() == 200) {
                                resultStr = response.body().string();
                            } else {
                                e.onError(new Throwable("上传文件失败，请稍后再试"));
                                return;
                            }

                            try {
                                JSONObject fileInfo = new JSONObject(resultStr);
                                // optInt gives 0 and optString an empty string when a field is
                                // absent, so a reply without state counts as a failure.
                                int state = fileInfo.optInt("state");
                                String fileName = fileInfo.optString("name");
                                if (state == 200) {
                                    e.onSuccess(fileName);
                                } else {
                                    e.onError(new Throwable("上传文件失败，请稍后再试"));
                                }
                            } catch (Exception e1) {
                                // A body that is not valid JSON ends in the same error.
                                e.onError(new Throwable("上传文件失败，请稍后再试"));
                            }
                        }
                    });

                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Does the same upload as uploadFile, but tags the request with the file name, passes progress
     * on with the given key, and returns the model once its name is set from the reply.
     */
    public static Single<UploadTaskModel> uploadTask(final UploadTaskModel model, final String key, final File file, final Map<String, String> params, final UploadTaskListener listener) {
        return Single.create(new SingleOnSubscribe<UploadTaskModel>() {
            @Override
            public void subscribe(SingleEmitter<UploadTaskModel> e) {
                System.gc();
                if (file == null || !file.exists()) {
                    e.onError(new Throwable("此文件不存在"));
                } else {

                    HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + ZxingModelUtils.getInstance().getIp() + ":" +
                            ZxingModelUtils.getInstance().getHttpPort() + "/upload").newBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }

                    HttpUrl httpUrl = httpBuilder.build();

                    SaveOrUpdateQuestionAndAnalysisUtil
                            .getInstance().setNamePrefix(httpUrl.url().toString());

                    RequestBody requestFile = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), file);

                    Request request = new Request.Builder().url(httpUrl).tag((Object) file.getName()).post(new CmlRequestBody(requestFile) {
                        @Override
                        public void onProgress(long progress, long total, boolean done) {
                            // progress is the whole percentage from CmlRequestBody, the file name
                            // argument is always empty, and key tells the listener which task is
                            // meant.
                            listener.onProgress("", (int) progress, key);
                        }
                    }).build();

                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();

                     // Stored before enqueue so cancelUpload can reach the call while it runs.
                     currentCall = okHttpClient.newCall(request);
                    currentCall.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException exception) {
                            String error = exception + "";
                            Logger.log(error);
                            e.onError(new Throwable("上传文件失败，请稍后再试"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String resultStr;

                            if (response.code() == 200) {
                                resultStr = response.body().string();
                            } else {
                                e.onError(new Throwable("上传文件失败，请稍后再试"));
                                return;
                            }

                            try {
                                JSONObject fileInfo = new JSONObject(resultStr);
                                int state = fileInfo.optInt("state");
                                String fileName = fileInfo.optString("name");
                                if (state == 200) {
                                    // The model passed in is changed in place before it is
                                    // emitted.
                                    model.setName(fileName);
                                    e.onSuccess(model);
                                } else {
                                    e.onError(new Throwable("上传文件失败，请稍后再试"));
                                }
                            } catch (Exception e1) {
                                e.onError(new Throwable("上传文件失败，请稍后再试"));
                            }
                        }
                    });

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Progress callback for uploadTask; in this class fileName is always passed as an empty
     * string.
     */
    public interface UploadTaskListener {
        void onProgress(String fileName, int progress, String prikey);
    }

    /**
     * Cancels the last call started by uploadTask, if there is one; OkHttp then reports it through
     * onFailure, so the Single ends with the usual error.
     */
    public static void cancelUpload(){
        if (currentCall != null) {
            currentCall.cancel();
        }
    }
}
