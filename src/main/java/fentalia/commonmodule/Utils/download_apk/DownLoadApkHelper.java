/*
 * Starts an APK download from an Activity that is held only through a weak reference. start()
 * checks that the URL and name are non-empty. It then downloads in-process with a ProgressDialog
 * when installAfterDownload is true, or hands the work to ApkDownLoadService otherwise. On the
 * in-process path, progress updates the dialog, and an error dismisses it and offers a
 * non-cancelable retry/exit dialog. On completion the saved location is recorded in CommonString.
 * After 500 ms the helper either opens the unknown-sources settings (Android O and up, when
 * install permission is missing) or launches the installer. One ProgressDialog instance is reused
 * across retries.
 */
package fentalia.commonmodule.Utils.download_apk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.common.CommonString;

public class DownLoadApkHelper {
    /**
     * Callbacks are posted through this static Handler, so dialog work runs on the Looper of the
     * thread that first loaded the class.
     */
    private static Handler handler = new Handler();
    private String url;  //下载路径
    private String fileName;  //文件名
    /**
     * Holding the Activity weakly means a download in progress does not keep a finished Activity
     * alive; callers must check get() for null.
     */
    private WeakReference<Activity> activityRef;  //弱引用
    private ProgressDialog progressDialog;
    private boolean installAfterDownload;
    /**
     * appName is stored as fileName and later used both as the dialog title and as the stem of the
     * APK file name.
     */
    public DownLoadApkHelper(Activity activity, String url, String appName,boolean installAfterDownload){
        this.activityRef = new WeakReference<>(activity);
        this.fileName = appName;
        this.url = url;
        this.installAfterDownload = installAfterDownload;
    }
    public void start(){
        // An empty URL or name makes start() do nothing at all.
        if (!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(fileName)){
            download(url,fileName,installAfterDownload);
        }
    }

    public void download(String appUrl,String appName,boolean direct){
        // true downloads here with a dialog; false delegates to the service, which posts a
        // notification instead.
        if (direct){
            downloadDirect(appUrl,appName);
        }else {
            downloadWithService(appUrl,appName);
        }

    }
    private void downloadWithService(String appUrl,String appName){
        if (activityRef!=null&&activityRef.get()!=null){
            Intent intent = new Intent(activityRef.get(), ApkDownLoadService.class);
            intent.putExtra("name", appName);
            intent.putExtra("url", appUrl);
            intent.putExtra("notifcation", false);
            activityRef.get().startService(intent);
        }

    }
    public void downloadDirect(final String url, final String name){
        final String saveDir = FileHelper.getInstance().getFileDir().toString();
        // Unlike the service, no separator is added: "Foo" at 1234 ms gives "Foo1234.apk". A retry
        // gets a new name.
        final String apkFileName = name+System.currentTimeMillis()+".apk";
        // The dialog is shown at 0 before the request starts, so the user sees it even if the
        // first progress event is slow.
        showProgress(0,name);
        // This is called without checking get() first, unlike the other entry points.
        DownLoadHelper.create(activityRef.get())
                .setUrl(url)
                .setSavePath(saveDir)
                .setFileName(apkFileName)
                .setListener(new DownLoadInterface() {
                    @Override
                    public void onProgress(final int progress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(progress, name);
                            }
                        });
                    }
                    @Override
                    public void onError(String error) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            // The progress dialog is dismissed first so only the retry dialog
                            // remains on screen.
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            // Retry runs downloadDirect again with the same URL and name, and
                            // reuses the existing progress dialog.
                            showRetryDialog(url,name);
                            }
                        },500);
                    }
                    @Override
                    public void onComplete(String fileName) {
                        // These shared statics are written as soon as the callback fires, before
                        // the delayed install step, and they persist after this helper.
                        CommonString.apkSaveDir = saveDir;
                        CommonString.apkFileName = apkFileName;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                // If the Activity has been destroyed, the file stays on disk but
                                // no install is attempted.
                                if (activityRef.get() == null) {
                                    return;
                                }
                                // From Android O, installing needs the user's per-app permission.
                                // Without it, only the settings screen is opened here and the
                                // installer is not launched.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&
                                        !activityRef.get().getPackageManager().canRequestPackageInstalls()) {
                                    openInstallPermissionSettings();
                                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    // A content URI is required from N onward; the authority must
                                    // match the manifest's FileProvider.
                                    Uri uri = FileProvider.getUriForFile(activityRef.get(), "cn.fentalia.fileprovider", new File(saveDir, apkFileName));
                                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    activityRef.get().startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse("file://" + saveDir+"/"  + apkFileName), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activityRef.get().startActivity(intent);
                                }
                            }
                        }, 500);
                    }
                }).start();
    }
    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose: Exit
     * calls AppManager.exitApp, and Retry restarts the direct download.
     */
    private void showRetryDialog(final String url, final String name){
        if (activityRef!=null&&activityRef.get()!=null){
            AlertDialog dialog = new AlertDialog.Builder(activityRef.get())
                    .setMessage("下载失败")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppManager.getInstance().exitApp(activityRef.get());
                        }
                    })
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadDirect(url,name);
                        }
                    }).create();
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    /**
     * The "package:" URI opens the unknown-sources setting for this app only. The result returns
     * to the Activity's onActivityResult with request code 100.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallPermissionSettings() {
        Uri packageUri = Uri.parse("package:" + activityRef.get().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        activityRef.get().startActivityForResult(intent, 100);
    }
    /**
     * Does nothing if the Activity is gone. Otherwise it updates the progress value and calls
     * show() on every call.
     */
    private void showProgress(int progress,String title){
        if (activityRef!=null&&activityRef.get()!=null){
            // The dialog is created once, so its title stays the name from the first call, even on
            // retries.
            if (progressDialog==null) {
                progressDialog = new ProgressDialog(activityRef.get(), R.style.ProgressDialogTheme);
                progressDialog.setTitle(title);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setProgress(progress);
            progressDialog.show();
        }
    }

}
