/*
 * Tinker application-like that, when created, keeps the host Application in a static field and
 * initialises routing, Fresco with the app's pipeline config, the database and toasts. It also
 * registers an HTTP interceptor whose exit callback posts an EventBus event, which subscribers
 * such as the home page use to open the login flow.
 */
package fentalia.commonmodule;

import android.app.Application;
import android.content.Intent;
import android.jiang.com.library.OkHttpTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.tinker.entry.DefaultApplicationLike;

import org.greenrobot.eventbus.EventBus;

import fentalia.commonmodule.Utils.ImagePipelineConfigFactory;
import fentalia.commonmodule.Utils.K12HttpLoginInterceptor;
import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.db.DbCore;
import fentalia.commonmodule.event_bus.EventBusBundle;

/**
 * 应用入口，由 K12TinkerApplication 通过 Tinker 创建
 */
public class BaseApplication extends DefaultApplicationLike {

    /** 单机版（不登录账号） */
    public static boolean isSingleLogin;

    /**
     * Null until onCreate runs; afterwards getInstance gives code without a Context the
     * Application.
     */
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
        // Assigned first so the initialisers below, and anything they call, can already use
        // getInstance.
        instance = getApplication();
        ARouter.init(instance);
        Fresco.initialize(instance, ImagePipelineConfigFactory.getImagePipelineConfig(instance));
        DbCore.init(instance);
        ToastUtils.getInstance(instance);
        // 登录过期（403/407）时通知首页打开重新登录
        K12HttpLoginInterceptor.setLoginErrorCodes(403, 407);
        OkHttpTask.getInstance().addInterceptor(new K12HttpLoginInterceptor(new K12HttpLoginInterceptor.ILoginExit() {
            @Override
            public void onExit() {
                // The event carries 403 and is posted from the interceptor's exit callback;
                // subscribers act on an EventBusBundle built with that code.
                EventBus.getDefault().post(new EventBusBundle(403));
            }
        }));
    }
}
