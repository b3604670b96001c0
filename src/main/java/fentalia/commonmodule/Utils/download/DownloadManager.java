/*
 * Downloads a URL with OkHttp into dir/fileName and reports progress, completion and failure to
 * registered listeners, each tagged with the caller's key. download() enqueues an asynchronous
 * call whose callback runs on an OkHttp worker thread and streams the body to disk. The three
 * notify methods each post a Runnable to a main-looper Handler, so listeners always run on the
 * main thread. The copy-on-write listener list is shared between those posts and add/remove calls,
 * so each notification iterates a snapshot and a listener removed mid-loop does not disturb it.
 */
package fentalia.commonmodule.Utils.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载管理：OkHttp 下载到 dir/fileName，进度、完成、失败以 key 通知各 DownloadListener（主线程）
 */
public class DownloadManager {

    //外部存储至少保留的空间
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    /**
     * One client per manager, so every download this manager starts shares its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so listener callbacks land on the UI thread whichever thread calls
     * a notify method.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public DownloadManager(Context context) {
    }

    /**
     * True only when the external storage root exists and has strictly more than MIN_FREE_SPACE
     * usable, i.e. more than 104,857,600 bytes; exactly 100 MiB counts as not enough. download()
     * does not call this itself.
     */
    public static boolean hasEnoughStorage() {
        File root = Environment.getExternalStorageDirectory();
        return root != null && root.getUsableSpace() > MIN_FREE_SPACE;
    }

    public void addListener(DownloadListener listener) {
        // The contains check keeps a listener from being registered twice, which would make it
        // receive every event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once; results arrive later through the listeners. The key is passed back
     * unchanged in every callback so listeners can tell concurrent downloads apart.
     */
    public void download(String url, final String key, String dir, String fileName) {
        final File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failure such as a timeout: nothing was written, and the
                // exception message, which may be null, becomes the failure text.
                notifyFailure(key, file, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // For a non-2xx status the unread response is closed before returning, and failure
                // is reported with text like "HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    notifyFailure(key, file, "HTTP " + response.code());
                    return;
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length; the total > 0 check below
                // then suppresses every progress event, but the download still completes.
                long total = body.contentLength();
                // A false result from mkdirs is ignored; a directory that still cannot be used
                // surfaces as an IOException from FileOutputStream, which the catch below handles.
                file.getParentFile().mkdirs();
                // try-with-resources closes both streams, and closing the body stream releases the
                // response, before either the catch or notifyComplete runs.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Reports only when the whole percent changes, so a file produces at most
                        // about 101 events instead of one per 8 KiB chunk. Example with total
                        // 20,000: after 8,192 bytes 819,200/20,000 = 40 is reported, after 16,384
                        // it is 81, after the final 3,616 it is 100. done*100 is computed in long,
                        // so large files do not overflow.
                        if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                            lastPercent = (int) (done * 100 / total);
                            notifyProgress(key, lastPercent);
                        }
                    }
                } catch (IOException e) {
                    // The partial file is deleted so a failed transfer leaves nothing at the
                    // target path; this catch covers both opening the file and read/write errors.
                    file.delete();
                    notifyFailure(key, file, e.getMessage());
                    return;
                }
                // Reached only after both streams have closed without an exception.
                notifyComplete(key, file);
            }
        });
    }

    /**
     * percent lies in 0..100 here; arguments are final so the posted Runnable can use them later
     * on the main thread.
     */
    private void notifyProgress(final String key, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(key, percent);
                }
            }
        });
    }

    private void notifyComplete(final String key, final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onComplete(key, file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * The absolute path is reported even though, on failure, the file may not exist or may have
     * just been deleted.
     */
    private void notifyFailure(final String key, final File file, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFailure(key, file.getAbsolutePath(), message);
                }
            }
        });
    }
}
