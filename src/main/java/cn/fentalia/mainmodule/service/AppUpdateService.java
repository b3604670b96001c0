/*
 * Downloads an APK through the system DownloadManager into Downloads/apk on external storage and
 * opens it when the download finishes. onStartCommand picks a timestamped file name and deletes
 * any file already at that path. startDownload then enqueues the request and registers
 * DownloadCompleteReceiver; if that throws, the app's store page is opened instead. The receiver
 * turns the finished download's URI into a path, opens the file with a viewer intent and stops the
 * service, and onDestroy unregisters the receiver.
 */
package cn.fentalia.mainmodule.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

import fentalia.commonmodule.R;

public class AppUpdateService extends Service {

    private String downloadUrl;

    private DownloadManager downloadManager;

    private DownloadCompleteReceiver downloadReceiver;

    /**
     * Relative to the external storage root, this is the folder setDestinationInExternalPublicDir
     * writes to, so filePath names the file the download will create.
     */
    private String downloadDir = "/" + Environment.DIRECTORY_DOWNLOADS + "/apk/";
    private String fileName;
    private String filePath = "";

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadCompleteReceiver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        request.setAllowedOverRoaming(false);
        // The type comes from the URL's extension: a URL ending in ".apk" gives "apk", which
        // MimeTypeMap maps to the package-archive type.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "apk/" + fileName);

        request.setTitle(getString(R.string.app_name));


        downloadManager.enqueue(request);
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The millisecond timestamp makes each name distinct, in the form name-<millis>.apk, where
        // name is the app_name string.
        fileName = getString(R.string.app_name)+ "-" + System.currentTimeMillis() + ".apk";
        downloadUrl = intent.getStringExtra("downloadurl");
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            deleteLocalFile(filePath);
        }
        try {
            startDownload();
        } catch (Exception excption) {
            ThrowableExtension.printStackTrace(excption);
            // fall back to the app store page when the download cannot be started
            try {
                Uri uri = Uri.parse("market://details?id="
                        + getPackageName());
                Intent startIntent = new Intent(Intent.ACTION_VIEW, uri);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
        // With START_NOT_STICKY, the system does not rerun onStartCommand with a null intent after
        // the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                // A missing extra gives -1, for which getUriForDownloadedFile returns null and the
                // failure toast is shown; a failed download also yields null.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadManager.getUriForDownloadedFile(downloadId) != null) {
                    openDownloadedFile(context,getPathFromUri(context,downloadManager.getUriForDownloadedFile(downloadId)));
                }else {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                // The service stops after the first completion it receives, which runs onDestroy
                // and unregisters the receiver.
                AppUpdateService.this.stopSelf();
            }
        }
        private void openDownloadedFile(Context context,String downloadPath) {
            File file = downloadPath != null ? new File(downloadPath) : null;
            if (file != null && file.exists()) {
                openFile(file,context);
            }else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns the path of a file URI or a URI with no scheme, and for a content URI the _data
     * column of the cursor's first row; it returns null for a null URI, any other scheme, an empty
     * cursor or a missing column.
     */
    public String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                filePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.Images.ImageColumns.DATA },
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * On Android N and later the file is shared through a FileProvider whose authority is the
     * package name plus ".provider", and its type comes from the resolver; earlier versions use a
     * file URI and the extension-based type.
     */
    public void openFile(File file, Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        }else{
            intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }

    }

    public String getMimeType(File file) {
        String type;
        String name = file.getName();
        // The extension is the text after the last dot, in lower case, so "App-1.APK" gives "apk";
        // a name without a dot yields the whole name, since lastIndexOf returns -1.
        String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(end);
        return type;
    }

    /**
     * Returns true when the path names a regular file on which delete was called, and false for a
     * directory or a missing path.
     */
    public static boolean deleteLocalFile(String filePath){
        SecurityManager checker = new SecurityManager();
        File f = new File(filePath);
        checker.checkDelete(filePath);
        boolean hasDelete = false;
        if (f.isFile()) {
            f.delete();
            hasDelete = true;
        }
        return hasDelete;
    }

    @Override
    public void onDestroy() {
        // The receiver is created only in startDownload, so it is null if onStartCommand never
        // reached that point.
        if (downloadReceiver!=null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }
}
