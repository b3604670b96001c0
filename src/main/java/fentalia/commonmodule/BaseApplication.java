package fentalia.commonmodule;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.tinker.entry.DefaultApplicationLike;

import fentalia.commonmodule.Utils.ImagePipelineConfigFactory;
import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.db.DbCore;

/**
 * 应用入口，由 K12TinkerApplication 通过 Tinker 创建
 */
public class BaseApplication extends DefaultApplicationLike {

    /** 单机版（不登录账号） */
    public static boolean isSingleLogin;

    private static Application instance;

    public BaseApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = getApplication();
        ARouter.init(instance);
        Fresco.initialize(instance, ImagePipelineConfigFactory.getImagePipelineConfig(instance));
        DbCore.init(instance);
        ToastUtils.getInstance(instance);
    }
}
