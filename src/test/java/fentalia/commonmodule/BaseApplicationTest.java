/*
 * Checks that, under Robolectric, the application object created at startup is the one
 * BaseApplication.getInstance returns, and that an ARouter path then opens LoginActivity. The test
 * navigates by path, then polls the main looper and the shadow application's queue of started
 * activities until an intent appears or ten seconds pass.
 */
package fentalia.commonmodule;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fentalia.mainmodule.activity.LoginActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /** The manifest's K12TinkerApplication creates BaseApplication through Tinker, whose onCreate sets up ARouter. */
    @Test
    public void applicationComesUpThroughTinker() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame needs the very same object, so getInstance returning any other Application
        // fails here.
        assertSame(app, BaseApplication.getInstance());

        ARouter.getInstance().build("/main/LoginActivity").navigation();

        // the interceptors run on ARouter's own threads, then the activity is started on the main thread
        Intent started = null;
        // Each pass idles the main looper so a start posted to it can run, then sleeps 50 ms; the
        // loop ends as soon as an intent is seen, and after 10000 ms it ends with started still
        // null, which the next assert reports.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the route /main/LoginActivity opened nothing", started);
        // The component's class name must equal LoginActivity's exactly, so a route that opens a
        // different activity fails even though an intent was started.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
