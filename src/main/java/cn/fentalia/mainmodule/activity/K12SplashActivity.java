package cn.fentalia.mainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fentalia.commonmodule.Utils.SharePrefUtil;

/**
 * 启动页：首次使用（城市未选）进入引导页，否则进入登录页
 */
public class K12SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        boolean firstUse = SharePrefUtil.getBoolean(this, "first_use_app_key", true);
        startActivity(new Intent(this, firstUse ? K12GuideActivity.class : LoginActivity.class));
        finish();
    }
}
