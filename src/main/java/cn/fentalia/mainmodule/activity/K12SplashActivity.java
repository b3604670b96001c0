/*
 * Launch screen that requests a fixed set of runtime permissions, then always moves on to the
 * guide or login screen and closes itself.
 */
package cn.fentalia.mainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;

/**
 * 启动页：先申请权限（存储、相机等），再进入引导页（首次使用，城市未选）或登录页
 */
public class K12SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is launched again into an existing task, this copy closes at once so
        // the running flow is not restarted.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        requestPermissions();
    }

    public void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.CHANGE_NETWORK_STATE", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.VIBRATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe((Consumer<Boolean>) granted -> {
            // RxPermissions emits true only when every listed permission is granted. A denial
            // still proceeds to the next screen and only skips initAfterPermissions.
            if (granted) {
                CommUtils.initAfterPermissions();
            }
            // The flag defaults to true, so a device with nothing stored goes to K12GuideActivity.
            boolean firstUse = SharePrefUtil.getBoolean(this, "first_use_app_key", true);
            startActivity(new Intent(this, firstUse ? K12GuideActivity.class : LoginActivity.class));
            finish();
        });
    }
}
