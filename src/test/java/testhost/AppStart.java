package testhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;

import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.common.ApiUrl;
import fentalia.commonmodule.response.RegionModel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric hosts the app the way a tablet would. It creates the manifest's
 * Application, takes the launch intent from the PackageManager, starts that activity (and the ones it opens),
 * prints the screen (activity and visible texts) and writes a PNG of it to target/app-start.png. It clicks nothing.
 * The device's preferences are kept in target/device between runs, like a tablet's storage.
 * With -Dk12.cloud=http://host:port (the school-cloud stand-in) the region list in the app's preferences points
 * at that server, as RegionSelectActivity saves a chosen region, and the JVM's HTTP proxy sends the app's fixed
 * hosts (route list, whitelist, version check) to it. With -Dk12.appstore=http://host:port (the app-store stand-in)
 * the app store's address setting (ApiUrl.appStoreUrl) points at that server.
 * With -Dk12.start=sanbu it starts the equipment-control part's own launcher, SanbuSplashActivity, instead.
 * The system's permission dialog a launcher asks for is accepted as the teacher would (PermissionDialog).
 * Run: mvn -q test -Dtest=AppStart [-Dk12.cloud=http://127.0.0.1:8090] [-Dk12.appstore=http://127.0.0.1:8092] [-Dk12.start=sanbu]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The saved device preferences are put in place before anything in the app reads them.
        File device = new File("target/device/shared_prefs");
        File prefs = new File(context.getDataDir(), "shared_prefs");
        copy(device, prefs);

        String cloud = System.getProperty("k12.cloud");
        if (cloud != null && !cloud.isEmpty()) {
            URL url = new URL(cloud);
            System.setProperty("http.proxyHost", url.getHost());
            // The address must carry an explicit port: getPort gives -1 when the URL has none.
            System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
            RegionModel region = new RegionModel(0, "本地云", cloud + "/api/route", cloud, cloud, true);
            RegionInfo.getInstance().saveRegionList(context, Collections.singletonList(region));
            RegionInfo.getInstance().setCurrentRegion(context, region.getRegionName());
            // Marked as already used, like a tablet that has been through region selection.
            SharePrefUtil.putBoolean2(context, "first_use_app_key", false);
        }

        String appStore = System.getProperty("k12.appstore");
        if (appStore != null && !appStore.isEmpty()) {
            ApiUrl.appStoreUrl = appStore + "/";
        }

        Intent intent = "sanbu".equals(System.getProperty("k12.start"))
                ? new Intent().setClassName(context, "cn.fentalia.sanbumodule.SanbuSplashActivity")
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Follows the chain of started activities until one starts nothing; activity is then the
        // last screen. The manifest needs a launcher activity, or activity stays null and reading
        // its window fails.
        while (intent != null && intent.getComponent() != null) {
            // The started class must be on the test classpath and extend Activity, or this throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(getMainLooper()).idle();
            // Waits only when a permission dialog was accepted. That is up to 100 rounds of 100 ms
            // of looper time (10 s), plus 20 ms of real time each.
            if (PermissionDialog.accept(activity) != null) {
                // the launcher goes on once the permissions are granted (sanbu's after its splash time, through the router)
                for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
            }
            // Unlike peek above, this removes the intent, so the next round sees only newer
            // starts.
            intent = shadowOf(activity).getNextStartedActivity();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root);
        // With the w1280dp-h800dp-land-mdpi qualifiers, one dp is one pixel, so the picture is
        // 1280 x 800.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/app-start.png");

        // Written back only when the run gets this far; an exception earlier leaves the stored
        // device preferences as they were.
        copy(prefs, device);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                // An empty field prints its hint instead, as the screen would show it.
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        // The folder is missing on a first run, so there is nothing to copy.
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
