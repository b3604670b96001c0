/*
 * An IntentService that downloads one APK per intent and then hands it to the system package
 * installer. The intent's "url" and "name" extras set the download target, and the file is saved
 * under FileHelper's file directory. Nothing happens unless write-storage permission is already
 * granted. Listener callbacks are posted through a static Handler, and each update rebuilds a
 * RemoteViews notification under id 101057. On completion the notification is cancelled after 500
 * ms and an install intent is started; on error the message is shown in the notification. The
 * saveDir and apkFileName fields link onHandleIntent, the callbacks and updateNotification.
 */
package fentalia.commonmodule.Utils.download_apk;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import java.io.File;

import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;

public class ApkDownLoadService extends IntentService {
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first loads this
     * class; callbacks posted here leave the download thread.
     */
    private static Handler handler = new Handler();
    private String apkFileName;
    private String saveDir;
    private String downloadUrl;
    private String appName;
    private boolean cancelled = false;
    private NotificationManager notificationManager = null;

    /**
     * The IntentService name is the current time in milliseconds, used as the worker thread's
     * name.
     */
    public ApkDownLoadService() {
        super(System.currentTimeMillis()+"");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These fields are set per intent and later read by the delayed callbacks and by
        // updateNotification to find the file.
        saveDir = FileHelper.getInstance().getFileDir().toString();
        downloadUrl = intent.getStringExtra("url");
        appName = intent.getStringExtra("name");
        // A timestamp keeps repeated downloads apart; for example, appName "Foo" at 1234 ms gives
        // "Foo--1234.apk".
        apkFileName = appName+"--"+System.currentTimeMillis()+".apk";
        int permission = ContextCompat.checkSelfPermission(ApkDownLoadService.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission the intent is dropped silently: no download and no notification.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        }
    }
    private void startDownload(){
        // Progress 0 posts a notification with an empty bar and no percent or title text, because
        // neither text branch in updateNotification runs for 0.
        if (!cancelled)
            updateNotification(0,"");
        DownLoadHelper.create(ApkDownLoadService.this)
                .setUrl(downloadUrl)
                .setSavePath(saveDir)
                .setFileName(apkFileName)
                .setListener(new DownLoadInterface() {

                    @Override
                    public void onProgress(final int progress) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!cancelled)
                                    updateNotification(progress,"");

                            }
                        });
                    }

                    @Override
                    public void onComplete(String fileName) {
                        // The 500 ms delay runs after the last progress update; the notification
                        // is cancelled first so it does not stay behind while the installer opens.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!cancelled) {
                                    if (notificationManager!=null)
                                        notificationManager.cancel(101057);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri uri = FileProvider.getUriForFile(ApkDownLoadService.this, "cn.fentalia.fileprovider", new File(saveDir, apkFileName));
                                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // A Service has no task of its own, so NEW_TASK is required to
                                    // start an Activity from here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse("file://" + saveDir + "/" + apkFileName), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(final String error) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A progress of -1 sends updateNotification down its error branch,
                                // which shows the message and stops the service.
                                if (!cancelled)
                                    updateNotification(-1,error);
                            }
                        },500);
                    }
                }).start();
    }
    /**
     * 创建通知栏
     */
    private void updateNotification(int progress,String error) {
        // Progress values map to the views as follows: below 0 shows the error text with an empty
        // bar, 0 shows only an empty bar, 1 to 99 shows "N%", and 100 shows the completion text
        // with max priority and the default sound. Values below 100 are posted right away. At 100
        // the installer is opened first and the notification is posted afterwards.
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder=new  NotificationCompat.Builder(this);
        builder.setAutoCancel(false);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_layout);
            if (progress<0) {
                // stopSelf is called before the views are filled, but the error notification is
                // still posted below because -1 is less than 100.
                stopSelf();
            contentView.setTextViewText(R.id.notificationPercent,error);
            contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
            builder.setSubText(error);

            }else{
                contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
                if (progress==100){
                    contentView.setTextViewText(R.id.notificationPercent, "下载完成，点击安装");
                    contentView.setTextViewText(R.id.notificationTitle, appName);
                    builder.setSubText("文件下载完成,点击安装");
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));//默认通知铃声
                }else if (progress>0){
                    contentView.setTextViewText(R.id.notificationPercent, progress + "%");
                    contentView.setTextViewText(R.id.notificationTitle, appName);
                    builder.setSubText("文件下载中");
                }
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContent(contentView);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setSmallIcon(R.mipmap.ic_launcher);
        // For example, 42 is posted here with "42%". A value of 100 skips this step and is handled
        // in the block below.
        if (progress<100) {
            notificationManager.notify(101057, builder.getNotification());
        }
        // Launching the installer can throw, for example if no activity handles the intent. The
        // catch swallows that, and the notification is still posted afterwards.
        if (progress>=100){
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(this, "cn.fentalia.fileprovider", new File(saveDir, apkFileName));
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + saveDir + "/" + apkFileName), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                builder.setSubText("下载完成,点击安装");
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));//默认通知铃声
                builder.build();
                stopSelf();
            } catch (Exception ex) {
                //安装界面打不开时仍显示通知
            }finally{
                // Posts the completion notification whether the installer opened or not.
                notificationManager.notify(101057, builder.getNotification());
            }
        }

    }
}
