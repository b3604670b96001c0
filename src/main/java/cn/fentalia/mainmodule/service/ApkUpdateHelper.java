/*
 * Asks the version endpoint for the newest build of the app identified by appId and, when that
 * build's number is above currentVersion, shows a dialog offering the update. checkUpdate sends
 * the request, handleModel compares the versions, and showUpdateDialog builds a non-cancelable
 * dialog whose button handlers are attached only once it is shown. A mandatory update keeps the
 * dialog open and either installs the package recorded in CommonString or starts
 * DownLoadApkHelper. An optional update closes the dialog and hands the URL to AppUpdateService.
 * The Activity is reached only through a weak reference.
 */
package cn.fentalia.mainmodule.service;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;

import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.download_apk.DownLoadApkHelper;
import fentalia.commonmodule.common.ApiUrl;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.response.BaseModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.VersionModel;

public class ApkUpdateHelper {
    /**
     * Held weakly so a pending network callback does not keep a finished Activity alive; each use
     * calls get(), which returns null once the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private String appId;
    /**
     * Compared with the server's version number: with currentVersion 12, a server number of 13
     * opens the dialog, while 12 or 11 falls through to the optional toast.
     */
    private int currentVersion;
    /**
     * When false, a check that finds no newer build stays silent.
     */
    private boolean showLatestToast;

    public ApkUpdateHelper(Activity activity, String appId, int currentVersion, boolean showLatestToast) {
        this.activityRef = new WeakReference<>(activity);
        this.appId = appId;
        this.currentVersion = currentVersion;
        this.showLatestToast = showLatestToast;
    }

    public static ApkUpdateHelper create(Activity activity, String appId, int currentVersion, boolean showLatestToast) {
        return new ApkUpdateHelper(activity, appId, currentVersion, showLatestToast);
    }

    public void checkUpdate() {
        K12OkHttpUtils.newUrlRawRequest(ApiUrl.lastVersionUrl)
                .addParams("id", appId)
                .addParams("beta", CommonString.isRelease ? "0" : "1")
                .build()
                .execute(new NormalCallBack<BaseModel<VersionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<VersionModel> data) {
                        handleModel(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        Logger.log(error.getMsg());
                    }

                    public void handleModel(BaseModel<VersionModel> model) {
                        // A response with null data is treated like one that has no newer version.
                        if (model.getData() != null && model.getData().getNumber() > currentVersion) {
                            // a newer version invalidates any previously downloaded package
                            CommonString.apkSaveDir = "";
                            CommonString.apkFileName = "";
                            showUpdateDialog(model.getData().getDownload(),
                                    model.getData().getSub_type_name(),
                                    model.getData().getVersion(),
                                    model.getData().getMandatory(),
                                    model.getData().getDescription()
                            );
                        } else {
                            if (showLatestToast) {
                                Toast.makeText(activityRef.get(), "当前已经是最新版本", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the dialog only while the Activity is still reachable; mandatory equal to 1 changes
     * the negative button's label and the behaviour of both buttons.
     */
    private void showUpdateDialog(final String downloadUrl, final String subTypeName, String version, final int mandatory, String description) {
        if (activityRef != null && activityRef.get() != null) {
            AlertDialog dialog = new AlertDialog.Builder(activityRef.get())
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(subTypeName + "V" + version)
                    .setMessage("更新日志:\n" + description)
                    .setNegativeButton(mandatory == 1 ? "退出" : "取消", null)
                    .setPositiveButton("更新", null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    // getButton returns the buttons only after the dialog has been shown, which is
                    // why the handlers are attached inside this listener.
                    final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For a mandatory update the dialog stays open, so the user can press
                            // update again after a download or after granting install permission.
                            if (mandatory == 1) {
                                if (!TextUtils.isEmpty(CommonString.apkSaveDir) && !TextUtils.isEmpty(CommonString.apkFileName)) {
                                    // From Android O an app needs the per-app unknown-sources
                                    // permission to launch the installer; without it the user is
                                    // sent to that settings page instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activityRef.get().getPackageManager().canRequestPackageInstalls()) {
                                        openUnknownSourcesSettings();
                                    } else {
                                        installApk(CommonString.apkSaveDir, CommonString.apkFileName);
                                    }
                                } else {
                                    // The last argument is always true here, because this branch
                                    // runs only when mandatory is 1.
                                    DownLoadApkHelper loadApkHelper = new DownLoadApkHelper(activityRef.get(), downloadUrl, activityRef.get().getString(R.string.app_name), mandatory == 1);
                                    loadApkHelper.start();
                                }
                            } else {
                                dialogInterface.dismiss();
                                startDownloadService(downloadUrl);
                            }
                        }
                    });
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining a mandatory update closes the dialog and exits the whole
                            // app through AppManager; declining an optional update only closes the
                            // dialog.
                            if (mandatory == 1) {
                                dialogInterface.dismiss();
                                AppManager.getInstance().exitApp(activityRef.get());
                            }else{
                                dialogInterface.dismiss();
                            }
                        }
                    });
                }
            });
            // Back presses and outside taps cannot close the dialog, so the two buttons are the
            // only ways out.
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    /**
     * The download service starts only if permission to write to external storage is already
     * granted; otherwise the click ends once the dialog has closed.
     */
    private void startDownloadService(String downloadUrl) {
        Intent startDownload = new Intent(activityRef.get(), AppUpdateService.class);
        startDownload.putExtra("downloadurl", downloadUrl);
        if (ContextCompat.checkSelfPermission(
                activityRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            activityRef.get().startService(startDownload);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        // The package: URI opens the unknown-sources setting for this app rather than the general
        // list.
        Uri packageUri = Uri.parse("package:" + activityRef.get().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        activityRef.get().startActivity(intent);
    }

    private void installApk(String dirPath, String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(activityRef.get(), "cn.fentalia.fileprovider", new File(dirPath, filename));
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activityRef.get().startActivity(installIntent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + dirPath + "/" + filename), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityRef.get().startActivity(intent);
        }
    }
}
