/*
 * Follows the sanbu flow from its own splash screen, through the permission prompt and the login,
 * to the timetable, against the Platform rule's server. PermissionDialog.accept accepts the prompt
 * and returns the permissions that were asked for. Advancing the main looper's clock lets the
 * splash's delayed route to the login run. The tenant and classroom lists shown in popups are then
 * checked through Platform.windowTexts.
 */
package cn.fentalia.sanbumodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import testhost.PermissionDialog;

import static android.os.Looper.getMainLooper;
import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.startedOf;
import static cn.fentalia.mainmodule.activity.Screens.texts;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 互动控制自己的启动页：申请权限（存储、相机等），允许后进入登录，列出平台的租户，登录后列出账号所在学校的教室
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SanbuSplashActivityTest {

    @Rule
    public final Platform platform = new Platform();

    @Test
    public void signInFromTheSplashListsTenantsAndClassrooms() throws Exception {
        Activity splash = open(new Intent(app(), SanbuSplashActivity.class));
        // asked is null when no prompt appeared, which the assertion guards against.
        List<String> asked = PermissionDialog.accept(splash);
        assertTrue(String.valueOf(asked), asked != null && asked.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        // idleFor moves the looper clock forward 1.5 s and runs the delayed posts due in that
        // time, without waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("the route to the login", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity login = open(startedOf(splash, EquipLoginActivity.class));

        TextView tenant = login.findViewById(R.id.tv_zuhu);
        waitFor("the tenants", () -> tenant.length() > 0);
        assertEquals("东湖教育集团", tenant.getText().toString());
        // The tenant picker opens as a separate window, so its texts are read across all windows.
        login.findViewById(R.id.ll_zuhu).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Platform.windowTexts().toString(), Platform.windowTexts().contains("西山学区"));
        // Choosing the same tenant again keeps the login pointed at the tenant that was loaded
        // first.
        Platform.click("东湖教育集团");

        Activity lessons = Platform.signIn(login, "wangfang", "123456").get();
        assertTrue(texts(lessons).toString(), texts(lessons).contains("录播教室101"));
        // Clicking the title opens the school's classroom list in another window.
        lessons.findViewById(R.id.normal_topbar_title).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Platform.windowTexts().toString(), Platform.windowTexts().contains("互动教室102"));
    }
}
