/*
 * Lazily builds one DownloadManager from the application context while holding the class lock, and
 * returns that shared instance on every later call, so no Activity context is kept alive by the
 * singleton.
 */
package fentalia.commonmodule.Utils.download;

import android.content.Context;

public class DownloadManagerFactory {

    private static volatile DownloadManager instance;

    public static DownloadManager getInstance(final Context context) {
        synchronized (DownloadManagerFactory.class) {
            if (instance == null) {
                synchronized (DownloadManagerFactory.class) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
