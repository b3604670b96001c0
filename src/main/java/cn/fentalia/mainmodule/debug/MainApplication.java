/*
 * Application hook for this module that passes every constructor argument to BaseApplication and
 * adds nothing to its creation step.
 */
package cn.fentalia.mainmodule.debug;

import android.app.Application;
import android.content.Intent;

import fentalia.commonmodule.BaseApplication;

public class MainApplication extends BaseApplication {

	public MainApplication(Application application, int pid, boolean isFirstAccess, long enterBackgroundTime,
						   long enterForegroundTime, Intent fromIntent) {
		super(application, pid, isFirstAccess, enterBackgroundTime, enterForegroundTime, fromIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
