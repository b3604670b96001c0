package fentalia.commonmodule.Utils.download;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManagerFactory {

    private static volatile DownloadManager instance;
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 5, 0, TimeUnit.MILLISECONDS
            , new LinkedBlockingDeque<>());

    //实例在线程池中异步创建，创建完成前返回 null
    public static DownloadManager getInstance(final Context context) {
        synchronized (DownloadManagerFactory.class) {
            if (instance == null) {
                synchronized (DownloadManagerFactory.class) {
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            instance = new DownloadManager(context);
                        }
                    });
                }
            }
        }
        return instance;
    }
}
