/*
 * Debug Application subclass that passes every constructor argument unchanged to BaseApplication
 * and adds nothing to onCreate beyond the base behavior.
 */
package cn.fentalia.downloadmodule.debug;

import android.app.Application;
import android.content.Intent;

import fentalia.commonmodule.BaseApplication;

public class DownResourceDebugApplication extends BaseApplication {

    public DownResourceDebugApplication(Application context, int debugVersionCode, boolean debug, long createdTime, long environmentCreatedTime, Intent loginIntent) {
        super(context, debugVersionCode, debug, createdTime, environmentCreatedTime, loginIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
