/*
 * Singleton download helper built on one OkHttpClient. Each subscription to download takes a
 * semaphore permit, runs the whole transfer on the subscribing thread, returns the permit and then
 * completes. fetch sends a probe request with Range bytes=0-. A 206 reply with a known length and
 * maxThread above 1 splits the file into ranges fetched in parallel into a presized file; any
 * other success streams the body whole. A shared Progress emits a status each time the integer
 * percentage rises; when the length is unknown, a single status is sent at the end. On error,
 * retry resubscribes and the whole file is downloaded again.
 */
package com.misano.rxdownload;

import android.content.Context;

import com.misano.rxdownload.entity.DownloadStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：download(url, saveName, savePath) 把 url 存为 savePath/saveName，下载中发出进度（百分比变化时），
 * 完成时进度为 100 并结束。服务器支持分段（Range）且知道大小时分成 maxThread 段同时下载；
 * 同时进行的下载最多 maxDownloadNumber 个，其余排队；失败时重新下载，最多 maxRetryCount 次。
 */
public class RxDownload {

    private static RxDownload instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Volatile because the setters may run on a different thread from the one that reads the
     * values during a download.
     */
    private volatile int maxThread = 3;
    private volatile int maxRetryCount = 3;
    /**
     * Replaced, not resized, by maxDownloadNumber.
     */
    private volatile Semaphore downloadSlots = new Semaphore(5);

    private RxDownload() {
    }

    public static synchronized RxDownload getInstance(Context context) {
        if (instance == null) {
            instance = new RxDownload();
        }
        return instance;
    }

    public RxDownload maxThread(int maxThread) {
        this.maxThread = maxThread;
        return this;
    }

    public RxDownload maxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public RxDownload maxDownloadNumber(int maxDownloadNumber) {
        // Downloads that already hold a permit return it to the old semaphore, because each
        // subscription keeps its own reference. New limits therefore apply only to downloads
        // started afterwards.
        this.downloadSlots = new Semaphore(maxDownloadNumber);
        return this;
    }

    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) throws Exception {
                // Local copy, so acquire and release hit the same semaphore even if
                // maxDownloadNumber swaps it mid-download.
                Semaphore slots = downloadSlots;
                // Blocks the subscribing thread while all permits are taken.
                slots.acquire();
                try {
                    // serialize makes onNext calls from several part threads arrive one at a time.
                    fetch(url, new File(savePath, saveName), emitter.serialize());
                } finally {
                    slots.release();
                }
                // Reached only when fetch returns normally; a thrown exception skips it and goes
                // to onError, and then to retry.
                emitter.onComplete();
            }
        }).retry(maxRetryCount);
    }

    private void fetch(String url, File file, ObservableEmitter<DownloadStatus> emitter) throws Exception {
        file.getParentFile().mkdirs();
        // bytes=0- asks for the whole file. A 206 reply shows the server accepts ranges, while 200
        // shows it ignored the header.
        Response response = client.newCall(new Request.Builder().url(url).header("Range", "bytes=0-").build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // contentLength is -1 when the server does not state a size.
        long total = response.body().contentLength();
        Progress progress = new Progress(total, emitter);
        // Example: a 206 reply for 1000 bytes with maxThread 3 goes to fetchParts; a 200 reply, an
        // unknown size or maxThread 1 streams the body here.
        if (response.code() == 206 && total > 0 && maxThread > 1) {
            response.close();
            fetchParts(url, file, total, progress);
        } else {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates content left by an earlier attempt or an older file of the same name.
                out.setLength(0);
                copy(response.body(), out, progress);
            }
        }
        // With no size known, add emits nothing during the copy, so one status is sent here with
        // the downloaded count as both values.
        if (total <= 0 && !emitter.isDisposed()) {
            emitter.onNext(new DownloadStatus(progress.downloaded.get(), progress.downloaded.get()));
        }
    }

    /** Downloads maxThread ranges of the file at once, each written at its place in the file. */
    private void fetchParts(final String url, final File file, long total, final Progress progress) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Presized so each part can seek to its own offset and write there.
            out.setLength(total);
        }
        // Capped by total so tiny files get no empty ranges: 2 bytes with maxThread 3 makes two
        // 1-byte parts.
        int parts = (int) Math.min(maxThread, total);
        ExecutorService pool = Executors.newFixedThreadPool(parts);
        List<Future<Void>> futures = new ArrayList<>();
        for (int i = 0; i < parts; i++) {
            // Inclusive, back-to-back ranges. Example: 1000 bytes in 3 parts gives 0–332, 333–665
            // and 666–999.
            final long start = total * i / parts;
            final long end = total * (i + 1) / parts - 1;
            futures.add(pool.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Response response = client.newCall(new Request.Builder().url(url)
                            .header("Range", "bytes=" + start + "-" + end).build()).execute();
                    // Anything but 206 is refused, because a 200 reply would write the whole file
                    // starting at this part's offset.
                    if (response.code() != 206) {
                        response.close();
                        throw new IOException("HTTP " + response.code() + " for bytes " + start + "-" + end + " of " + url);
                    }
                    // Each part opens its own RandomAccessFile, so one part's seek does not move
                    // another part's write position.
                    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        out.seek(start);
                        copy(response.body(), out, progress);
                    }
                    return null;
                }
            }));
        }
        try {
            for (Future<Void> future : futures) {
                // Waits for the parts in submission order; the first failure met here ends the
                // wait.
                future.get();
            }
        } catch (ExecutionException e) {
            // Rethrows the part's own exception, so onError and retry see the real cause rather
            // than the wrapper.
            throw (Exception) e.getCause();
        } finally {
            // shutdownNow interrupts parts still running after a failure; after success it just
            // frees the threads.
            pool.shutdownNow();
        }
    }

    private static void copy(ResponseBody body, RandomAccessFile out, Progress progress) throws IOException {
        try (InputStream in = body.byteStream()) {
            byte[] buffer = new byte[8 * 1024];
            int n;
            // The disposed check runs before every read, so disposing the subscription stops all
            // copying at the next buffer.
            while (!progress.emitter.isDisposed() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.add(n);
            }
        }
    }

    /** Bytes downloaded so far; a status goes out each time the percentage grows. */
    private static class Progress {

        final long total;
        final ObservableEmitter<DownloadStatus> emitter;
        final AtomicLong downloaded = new AtomicLong();
        /**
         * Starts at -1 so the first chunk, even at 0%, sends a status.
         */
        private long lastPercent = -1;

        Progress(long total, ObservableEmitter<DownloadStatus> emitter) {
            this.total = total;
            this.emitter = emitter;
        }

        void add(long bytes) {
            long size = downloaded.addAndGet(bytes);
            if (total <= 0) {
                return;
            }
            // The percentage check, the update of lastPercent and onNext happen together under the
            // lock. Parts racing here cannot emit the same or a lower percentage twice.
            synchronized (this) {
                // Example: with total 1,000,000, the first 8192-byte chunk gives 0% and is
                // emitted; at 16,384 bytes it is 1%, which is emitted again.
                long percent = size * 100 / total;
                if (percent > lastPercent) {
                    lastPercent = percent;
                    emitter.onNext(new DownloadStatus(size, total));
                }
            }
        }
    }
}
