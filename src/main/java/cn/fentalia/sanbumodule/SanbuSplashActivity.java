/*
 * Full-screen launch screen that asks for the app's runtime permissions and then opens the login
 * route after 1.5 seconds. When all of them are granted, it runs CommUtils.initAfterPermissions
 * first. When any is refused, a dialog offers either the same delayed navigation or the app's
 * system settings page. The Handler used by these steps is emptied in onDestroy, so a pending
 * navigation cannot run after the screen is gone.
 */
package cn.fentalia.sanbumodule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import fentalia.commonmodule.Utils.CommUtils;

public class SanbuSplashActivity extends AppCompatActivity  {

    private Handler handler = new Handler(); //开场创建，销毁回收

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // When other activities sit below this one in its task, this instance closes at once
        // instead of repeating the permission and navigation flow.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        requestPermissions();
    }

    public void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single true only if every listed permission is granted.
        rxPermissions.request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.CHANGE_NETWORK_STATE", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.VIBRATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe((Consumer<Boolean>) granted -> {
            if (granted) {
                CommUtils.initAfterPermissions();
                navigateAfterDelay();
            } else {
                showPermissionDeniedDialog();
            }
        });
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申请权限失败，请前往设置。")
                .setCancelable(false)
                .setNegativeButton("稍后尝试", (di, i) -> navigateAfterDelay())
                .setPositiveButton("去设置", (di, i) -> {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    // This screen closes right after opening the settings page, so nothing here
                    // continues from that path.
                    finish();
                });
        builder.show();
    }

    private void navigateAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openLoginActivity();
            }
        }, 1500);

    }

    private void openLoginActivity() {
        // The splash finishes right after navigating, so pressing back from login does not return
        // here.
        ARouter.getInstance().build("/sanbu/EquipLoginActivity").navigation();
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
