/*
 * Checks that the sanbu login refuses a wrong password and an unreachable platform address. The
 * Platform rule starts the platform server and hands its address over before the test. The test
 * then goes through three stages in order: a login with the right address but the wrong password,
 * a login after a closed port has been handed over, and the manual address screen, first with the
 * closed port and then with the platform's real port.
 */
package cn.fentalia.sanbumodule;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import fentalia.commonmodule.Utils.EquipSaveUtil;

import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.started;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 互动控制的登录：密码错误、平台地址（教室电脑给的或手动输入的）错误时被拒绝
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EquipLoginActivityTest {

    /**
     * The rule starts the server and saves its address before the test, and stops it afterwards.
     */
    @Rule
    public final Platform platform = new Platform();

    private Activity openLogin() throws Exception {
        return open(new Intent(app(), EquipLoginActivity.class));
    }

    @Test
    public void wrongPasswordOrAddressIsRefused() throws Exception {
        Activity login = openLogin();
        // The tenant must have loaded first, because a login without a tenant only shows the
        // prompt to choose one, as the second stage shows.
        waitFor("the tenants", () -> ((TextView) login.findViewById(R.id.tv_zuhu)).length() > 0);
        ((EditText) login.findViewById(R.id.et_name)).setText("wangfang");
        ((EditText) login.findViewById(R.id.et_password)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the refusal", () -> "登录失败，请检查用户名和密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        // Null means the refused login started no activity.
        assertNull(started(login));

        int closed;
        // Binding port 0 and then closing the socket leaves a port number that nothing listens on,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The closed port replaces the saved address, and the cached tenant list is removed, so
        // the next login screen asks the closed port for tenants.
        Platform.handOver(closed);
        Activity elsewhere = openLogin();
        // The request fails, and the loading dialog it opened closes.
        waitFor("the tenant list to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
        elsewhere.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择租户", ShadowToast.getTextOfLatestToast());
        assertNull(started(elsewhere));

        // the address typed in by hand: refused while wrong, the platform's tenants once right
        Activity setting = open(new Intent(app(), EquipSettingIpActivity.class));
        ((EditText) setting.findViewById(R.id.et_ip)).setText("127.0.0.1");
        EditText portText = setting.findViewById(R.id.et_port);
        EditText tenant = setting.findViewById(R.id.et_zuhu);
        portText.setText(String.valueOf(closed));
        // The tenant request to the closed port fails, so the tenant field stays empty.
        setting.findViewById(R.id.btn_ok).performClick();
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", tenant.getText().toString());
        portText.setText(String.valueOf(platform.port));
        setting.findViewById(R.id.btn_ok).performClick();
        waitFor("the tenants", () -> "东湖教育集团".equals(tenant.getText().toString()));
        // The accepted address is saved as the base URL with a trailing slash.
        assertEquals("http://127.0.0.1:" + platform.port + "/", EquipSaveUtil.getInstance().getBaseUrl());
    }
}
