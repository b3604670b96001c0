/*
 * Wraps RxDownload behind a fluent builder. Callers set the URL, save path, file name and
 * listener, then call start(). The RxDownload instance is static and configured once, with 3
 * threads, 3 retries and 5 concurrent downloads. start() reports "url is null" or "path is null"
 * through the listener without downloading. Otherwise it subscribes on the io scheduler and
 * observes on the main thread. Percent updates go to onProgress, failures to onError, and
 * completion to onSuccess with the configured file name. An optional ProgressListener is told
 * state 6 on failure and state 2 on success.
 */
package fentalia.commonmodule.Utils.download_apk;

import android.content.Context;
import android.text.TextUtils;

import com.misano.rxdownload.RxDownload;
import com.misano.rxdownload.entity.DownloadStatus;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;
import fentalia.commonmodule.widget.progressbutton.ProgressListener;

public class DownLoadHelper {
    private String fileName;
    private String url;
    private String savePath;
    private Disposable subscription;

    private DownLoadInterface listener;
    /**
     * Static, so only the first constructed instance's context and settings configure it.
     */
    private static RxDownload rxDownload;
    private Context context;
    private ProgressListener progressListener;
    private ObservableTransformer transformer;

    static {
        // Runs once, when the class is first loaded, before any instance exists.
        CProgressButton.init(CommonString.CPROGRESS_CONST.actionLabels);
    }

    public static  DownLoadHelper create(Context context) {
        return new DownLoadHelper(context);
    }

    public DownLoadHelper(Context context) {
        this.context = context;
        if (rxDownload==null){
            rxDownload = RxDownload.getInstance(this.context)
                    .maxThread(3)
                    .maxRetryCount(3)
                    .maxDownloadNumber(5);
        }
    }
    public DownLoadHelper setUrl(String url){
        this.url = url;
        return this;
    }
    public DownLoadHelper setSavePath(String savePath){

        this.savePath = savePath;
        return this;
    }
    public DownLoadHelper setFileName(String fileName){

        this.fileName = fileName;
        return this;
    }
    public DownLoadHelper setListener(DownLoadInterface listener){

        this.listener = listener;
        return this;
    }
    public DownLoadHelper start(){
        // Validation order: the URL is checked first, then the save path. The file name is not
        // checked. The ProgressListener is notified only when a listener is also set.
        if (TextUtils.isEmpty(url)) {
            if (listener!=null) {
                listener.onError("url is null");
                if (progressListener!=null)
                progressListener.onStateChanged(6);
            }
        }else if (TextUtils.isEmpty(savePath)){
            if (listener!=null) {
                listener.onError("path is null");
                if (progressListener!=null)
                progressListener.onStateChanged(6);
            }
        }else {
            Observable<DownloadStatus> observable = RxDownload.getInstance(context)
                    .download(url,fileName,savePath);
            if (transformer!=null)
                observable.compose(transformer);
            // Work runs on the io scheduler and callbacks arrive on the Android main thread. The
            // Disposable is kept in subscription.
            subscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DownloadStatus>() {
                        @Override
                        public void accept(DownloadStatus status) throws Exception {
                            if (listener!=null){
                                // The percent is cast to int before it reaches both listeners.
                                listener.onProgress((int) status.getPercentNumber());
                                if (progressListener!=null)
                                progressListener.onProgress((int) status.getPercentNumber());
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (listener!=null){
                                // getMessage() may be null for exceptions built without a message.
                                listener.onError(throwable.getMessage());
                                if (progressListener!=null)
                                progressListener.onStateChanged(6);
                            }
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            if (listener!=null){
                                // Completion passes the file name given to setFileName, not a full
                                // path.
                                listener.onSuccess(fileName);
                                if (progressListener!=null)
                                progressListener.onStateChanged(2);
                            }
                        }
                    });
            // onStart is signalled after the subscription is made.
            if (progressListener!=null)
            progressListener.onStart();
        }
        return this;
    }
}
