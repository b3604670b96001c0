/*
 * Checks the ways out of LoginActivity against a local cloud server. setUp starts CloudStandIn,
 * saves it as the app's only region through chooseCloudRegion, clears the first-use flag and
 * launches through the splash, so each test begins on a fresh login screen. Successful logins are
 * followed into SelectModuleActivity. Refusals are checked by their toast text and by no activity
 * having been started. Server replies are handled on the main thread, so results are awaited with
 * Screens.waitFor, which idles the looper until a condition holds or 20 s pass.
 */
package cn.fentalia.mainmodule.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.fentalia.mainmodule.R;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.AfterNetworkTask;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.SharePrefUtil;
import standin.cloud.CloudStandIn;

import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.started;
import static cn.fentalia.mainmodule.activity.Screens.startedOf;
import static cn.fentalia.mainmodule.activity.Screens.texts;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 登录：单机版、账号登录（多个学校时选择学校）进入主页；空的或错误的输入被拒绝；登录过期后重新输入密码
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final CloudStandIn cloud = new CloudStandIn();
    /**
     * The login screen opened in setUp; signIn and every test act on it.
     */
    private Activity login;

    public LoginActivityTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // chooseCloudRegion builds the region's addresses from the port that startCloud returns,
        // so the server must be started first.
        Screens.chooseCloudRegion(Screens.startCloud(cloud));
        SharePrefUtil.putBoolean2(app(), "first_use_app_key", false);
        login = open(startedOf(Screens.launch(), LoginActivity.class));
    }

    @After
    public void tearDown() {
        Screens.stopCloud(cloud);
    }

    /**
     * Fills both fields and taps login, but does not wait for the outcome; callers wait for it
     * themselves. Empty strings are passed through unchanged to exercise the field checks.
     */
    private void signIn(String username, String password) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(username);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
    }

    @Test
    public void offlineLoginReachesHome() throws Exception {
        // Offline login needs no server reply. It must set BaseApplication.isSingleLogin, which
        // the test checks after home opens.
        login.findViewById(R.id.tvSingleLogin).performClick();

        Activity home = open(startedOf(login, SelectModuleActivity.class));
        assertTrue(BaseApplication.isSingleLogin);
        assertTrue(texts(home).toString(), texts(home).toString().contains("智慧课堂"));
    }

    @Test
    public void accountLoginWithSchoolChoiceReachesHome() throws Exception {
        signIn("teacher1", "123456");

        // 王芳 teaches at two schools: choose the second
        final AppCompatActivity activity = (AppCompatActivity) login;
        // The school choice is a fragment tagged "LoginUsersFragment" that appears once the server
        // replies. Waiting for exactly two rows makes sure both are bound before a row is tapped.
        waitFor("the school choice", () -> activity.getSupportFragmentManager().findFragmentByTag("LoginUsersFragment") != null);
        Fragment choice = activity.getSupportFragmentManager().findFragmentByTag("LoginUsersFragment");
        RecyclerView schools = choice.getView().findViewById(R.id.dialog_users_recycle);
        waitFor("the schools", () -> schools.getChildCount() == 2);
        schools.getChildAt(1).performClick();

        // peekNextStartedActivity leaves the intent queued, so startedOf can still consume and
        // check it afterwards.
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity home = open(startedOf(login, SelectModuleActivity.class));
        // The teacher's name arrives with data loaded after home opens, so it is polled for rather
        // than asserted once.
        waitFor("the teacher's name", () -> texts(home).toString().contains("王芳"));
        // the school is shown in "我的信息", which home's user block opens
        home.findViewById(R.id.select_module_user_info_lt).performClick();
        // The school name appears only on the info screen, so the test follows the intent from
        // home's user block.
        Activity info = open(startedOf(home, LoginUsersInMainActivity.class));
        assertTrue(texts(info).toString(), texts(info).toString().contains("东湖中学"));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        signIn("", "123456");
        // Each empty field is refused with its own toast text. After both attempts, no activity
        // has been started.
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());

        signIn("teacher1", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheCloudsMessage() throws Exception {
        signIn("teacher1", "000000");

        // The refusal text comes from the server's reply, so the test waits for the toast rather
        // than asserting it right away.
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(login));
    }

    @Test
    public void expiredSessionIsRenewedWithThePassword() throws Exception {
        signIn("teacher2", "654321");
        waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity home = open(startedOf(login, SelectModuleActivity.class));
        waitFor("home's data", () -> texts(home).toString().contains("李强"));

        // the school's token is no longer valid: the next request is refused with 403
        K12OkHttpUtils.setSchoolToken(app(), "expired");
        AfterNetworkTask.getInstance(home).loadData();
        waitFor("the re-login dialog", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The re-login screen is opened from the intent that home sent in response to the refusal.
        final Activity relogin = open(startedOf(home, LoginInvalidActivity.class));
        // home asks for it once per refused request: the one screen takes them all
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app().getPackageManager().getActivityInfo(relogin.getComponentName(), 0).launchMode);

        ((EditText) relogin.findViewById(R.id.passwd_relogin)).setText("654321");
        relogin.findViewById(R.id.tvLogin).performClick();
        // The re-login screen finishing marks a successful renewal. The stored school token must
        // then be the one the server hands out for this account, not "expired".
        waitFor("the new session", relogin::isFinishing);
        assertEquals("st-ygsx-2102-c7d1", K12OkHttpUtils.getSchoolToken(app()));
    }
}
