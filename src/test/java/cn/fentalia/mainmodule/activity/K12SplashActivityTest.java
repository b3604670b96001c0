/*
 * Walks the launch flow in Robolectric, opening each screen from the intent the previous one sent.
 * setUp starts CloudStandIn and routes the JVM's HTTP traffic to it through the proxy properties,
 * and tearDown clears them, so each test gets its own server. The shared-preference flag
 * "first_use_app_key" picks the path. Left at its default, launch goes through the guide and
 * region choice to login. Set to false, it goes straight to login.
 */
package cn.fentalia.mainmodule.activity;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.fentalia.mainmodule.R;
import fentalia.commonmodule.Utils.SharePrefUtil;
import standin.cloud.CloudStandIn;
import testhost.PermissionDialog;

import static android.os.Looper.getMainLooper;
import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.launchIntent;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.startedOf;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动：先申请权限（存储、相机），允许后首次使用经引导页、选择城市进入登录页；之后直接进入登录页
 */
@RunWith(RobolectricTestRunner.class)
public class K12SplashActivityTest {

    /**
     * A new server for each test instance, started in setUp and stopped in tearDown.
     */
    private final CloudStandIn cloud = new CloudStandIn();

    public K12SplashActivityTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        Screens.startCloud(cloud);
    }

    @After
    public void tearDown() {
        Screens.stopCloud(cloud);
    }

    @Test
    public void firstStartShowsGuideThenRegionChoiceThenLogin() throws Exception {
        Activity splash = open(launchIntent());
        // PermissionDialog.accept returns the permissions the splash asked for. The assertion
        // checks for null first and prints the list when it fails.
        List<String> asked = PermissionDialog.accept(splash);
        assertTrue(String.valueOf(asked), asked != null && asked.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        Activity guide = open(startedOf(splash, K12GuideActivity.class));
        // Once the splash hands over to the guide, it must have called finish on itself.
        assertTrue(splash.isFinishing());

        View startButton = guide.findViewById(R.id.k12_start_app);
        // The start button must stay hidden until page index 3 is shown. setCurrentItem without
        // smooth scrolling, followed by idling the main looper, lets the page-change handling run
        // before the visibility check.
        assertFalse(startButton.getVisibility() == View.VISIBLE);
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, startButton.getVisibility());
        startButton.performClick();

        final Activity region = open(startedOf(guide, RegionSelectActivity.class));
        final RecyclerView regions = region.findViewById(R.id.region_select_rv);
        // The region list fills from the server's reply, so the test waits for at least one row
        // before tapping the first.
        waitFor("the region list", () -> regions.getChildCount() > 0);
        regions.getChildAt(0).performClick();
        region.findViewById(R.id.confirm).performClick();

        startedOf(region, LoginActivity.class);
        // Confirming a region must clear the first-use flag. Reading it with a default of true
        // makes a missing value fail the assertion.
        assertFalse(SharePrefUtil.getBoolean(app(), "first_use_app_key", true));
    }

    @Test
    public void secondStartOpensLogin() throws Exception {
        // The flag is stored as false before launch, so after Screens.launch accepts the
        // permissions, the splash must start LoginActivity directly.
        SharePrefUtil.putBoolean2(app(), "first_use_app_key", false);

        startedOf(Screens.launch(), LoginActivity.class);
    }
}
