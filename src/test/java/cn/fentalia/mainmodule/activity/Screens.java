package cn.fentalia.mainmodule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.fentalia.mainmodule.R;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.response.RegionModel;
import standin.cloud.CloudStandIn;
import standin.pc.PcStandIn;
import testhost.PermissionDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens the way the device does: an activity is started from the intent the previous one sent.
 */
public final class Screens {

    private Screens() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent, as the home screen sends it. */
    static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The launcher opened from the home screen, its permission request accepted as the teacher would. */
    static Activity launch() throws Exception {
        Activity splash = open(launchIntent());
        PermissionDialog.accept(splash);
        return splash;
    }

    /** Starts the activity the intent names and lets its main-thread work run. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The intent the activity started last (null if none). */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent startedOf(Activity activity, Class<? extends Activity> expected) {
        Intent intent = started(activity);
        assertNotNull(expected.getSimpleName() + " was not started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return intent;
    }

    /** Runs main-thread work (network replies arrive there) until the condition holds, for up to 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The next frame with this command the PC stand-in received (heartbeats and other commands skipped). */
    public static PcStandIn.Frame nextFrame(PcStandIn pc, String command) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            PcStandIn.Frame frame = pc.received.poll(20, TimeUnit.MILLISECONDS);
            if (frame != null && frame.command.equals(command)) {
                return frame;
            }
        }
        throw new AssertionError("the PC received no " + command);
    }

    /** Starts the cloud stand-in; the fixed addresses the code names reach it through the JVM's HTTP proxy setting. */
    public static int startCloud(CloudStandIn cloud) throws Exception {
        int port = cloud.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static void stopCloud(CloudStandIn cloud) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop();
    }

    /** teacher1 signs in against the started stand-in at 阳光实验小学, as from the launcher; returns home once it has the courses. */
    public static Activity signIn(CloudStandIn cloud) throws Exception {
        SelectModuleActivity.currentResource = null; // as a previous test's home left it
        chooseCloudRegion(startCloud(cloud));
        SharePrefUtil.putBoolean2(app(), "first_use_app_key", false);
        Activity login = open(startedOf(launch(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.etUserName)).setText("teacher1");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
        login.findViewById(R.id.tvLogin).performClick();
        AppCompatActivity activity = (AppCompatActivity) login;
        waitFor("the school choice", () -> activity.getSupportFragmentManager().findFragmentByTag("LoginUsersFragment") != null);
        Fragment choice = activity.getSupportFragmentManager().findFragmentByTag("LoginUsersFragment");
        RecyclerView schools = choice.getView().findViewById(R.id.dialog_users_recycle);
        waitFor("the schools", () -> schools.getChildCount() == 2);
        schools.getChildAt(0).performClick();
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = open(startedOf(login, SelectModuleActivity.class));
        waitFor("the teacher's courses", () -> SelectModuleActivity.getCurrentResource() != null);
        return home;
    }

    /** Makes the stand-in the app's only region, as a saved region list. */
    public static void chooseCloudRegion(int port) {
        String self = "http://127.0.0.1:" + port;
        RegionModel region = new RegionModel(1, "本地测试区", self + CloudStandIn.ROUTER_PATH, self + "/", self + "/", true);
        RegionInfo.getInstance().saveRegionList(app(), Collections.singletonList(region));
        RegionInfo.getInstance().setCurrentRegion(app(), region.getRegionName());
    }

    /** The texts shown on the activity's screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
