/*
 * Builder-style wrapper around a shared RxDownload instance. Callers set the url, save path, file
 * name and listener, then call start, which subscribes to the download on a new thread and
 * delivers results on the main thread. progressMap keeps the highest percent reported per url, so
 * the listener sees only increases; the entry is removed on completion or error. progressListener
 * is told of start, progress, errors (state 6) and completion (state 2), but apart from onStart
 * only when a listener is also set.
 */
package fentalia.commonmodule.Utils;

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

import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.widget.progressbutton.CProgressButton;
import fentalia.commonmodule.widget.progressbutton.ProgressListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件下载帮助类
 */

public class DownLoadHelper {

    private Context context;
    private DownLoadInterface listener;
    /**
     * Maps each url to the last percent reported; start sets the url's entry to 0.
     */
    private Map<String, Integer> progressMap = new HashMap<>();

    private Disposable disposable;

    /**
     * Static and configured once, by the first constructor, with 8 threads, 3 retries and 10
     * concurrent downloads; every helper then shares it.
     */
    private static RxDownload rxDownload;

    private ObservableTransformer transformer;

    private ProgressListener progressListener;

    static {
        // Runs once when the class loads, before any helper is made, to give CProgressButton its
        // action labels.
        CProgressButton.init(CommonString.CPROGRESS_CONST.actionLabels);
    }

    public DownLoadHelper(Context context) {
        this.context = context;

        if (rxDownload == null) {
            rxDownload = RxDownload.getInstance(this.context)
                    .maxThread(8)
                    .maxRetryCount(3)
                    .maxDownloadNumber(10);
        }
    }

    public static DownLoadHelper create(Context context) {
        return new DownLoadHelper(context);
    }

    private String url;

    public DownLoadHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    private String savePath;

    public DownLoadHelper setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    private String fileName;

    public DownLoadHelper setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownLoadHelper setListener(DownLoadInterface listener) {
        this.listener = listener;
        return this;
    }

    public DownLoadHelper start() {
        // The url is checked before the save path; if either is empty, onError reports it and no
        // download starts, and with no listener nothing is reported.
        if (TextUtils.isEmpty(this.url)) {
            if (this.listener != null) {
                this.listener.onError("url is null");
                // progressListener is reached only inside the listener check, so it is not told of
                // errors when no listener is set.
                if (progressListener != null) {
                    progressListener.onStateChanged(6);
                }
            }
        } else {
            if (TextUtils.isEmpty(this.savePath)) {
                if (this.listener != null) {
                    this.listener.onError("path is null");
                    if (progressListener != null) {
                        progressListener.onStateChanged(6);
                    }
                }
            } else {
                Observable<DownloadStatus> downloadStatusObservable = RxDownload.getInstance(context).download(url, fileName, savePath);
                if (transformer != null) {
                    downloadStatusObservable.compose(transformer);
                }
                // Starting at 0 gives the first progress comparison a baseline; a second start for
                // the same url resets it.
                progressMap.put(url, 0);
                // Only the latest subscription is kept here; each start replaces the previous one.
                disposable = downloadStatusObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object status) {
                                updateProgress((DownloadStatus) status);
                            }

                            private void updateProgress(DownloadStatus status) {
                                // Only increases pass: updates of 0, 12, 12, 30 produce callbacks
                                // for 12 and 30, each cast to int.
                                if (progressMap.get(url) < status.getPercentNumber()) {
                                    progressMap.put(url, (int) status.getPercentNumber());
                                    if (listener != null) {
                                        listener.onProgress((int) status.getPercentNumber());
                                        if (progressListener != null) {
                                            progressListener.onProgress((int) status.getPercentNumber());
                                        }
                                    }
                                }
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) {
                                handleError((Throwable) o);
                            }

                            private void handleError(Throwable throwable) {
                                // Removing the entry means a later start for the same url begins
                                // from 0.
                                progressMap.remove(url);
                                if (listener != null) {
                                    listener.onError(throwable.getMessage());
                                    if (progressListener != null) {
                                        progressListener.onStateChanged(6);
                                    }
                                }
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                progressMap.remove(url);
                                if (listener != null) {
                                    // onComplete receives the file name set on the builder, which
                                    // may be null.
                                    listener.onComplete(fileName);
                                    if (progressListener != null) {
                                        progressListener.onStateChanged(2);
                                    }
                                }
                            }
                        });
                // onStart fires once the subscription has been set up, whether or not a listener
                // is set.
                if (progressListener != null) {
                    progressListener.onStart();
                }
            }
        }
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventBusBundle eventBusBundle){



    }
}
