package cn.fentalia.sanbumodule;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import fentalia.commonmodule.Utils.EquipSaveUtil;
import standin.equip.EquipStandIn;

import static android.os.Looper.getMainLooper;
import static cn.fentalia.mainmodule.activity.Screens.app;
import static cn.fentalia.mainmodule.activity.Screens.open;
import static cn.fentalia.mainmodule.activity.Screens.started;
import static cn.fentalia.mainmodule.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 互动控制的登录：密码错误、平台地址错误时被拒绝
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EquipLoginActivityTest {

    private final EquipStandIn platform = new EquipStandIn();
    private int port;

    public EquipLoginActivityTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        port = platform.start(0);
    }

    @After
    public void tearDown() throws Exception {
        EquipSaveUtil.getInstance().destroy();
        platform.stop();
    }

    private Activity openLogin() throws Exception {
        return open(new Intent(app(), EquipLoginActivity.class));
    }

    @Test
    public void wrongPasswordOrAddressIsRefused() throws Exception {
        Platform.handOver(port);
        Activity login = openLogin();
        waitFor("the tenants", () -> ((TextView) login.findViewById(R.id.tv_zuhu)).length() > 0);
        ((EditText) login.findViewById(R.id.et_name)).setText("wangfang");
        ((EditText) login.findViewById(R.id.et_password)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the refusal", () -> "登录失败，请检查用户名和密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(login));

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Platform.handOver(closed);
        Activity elsewhere = openLogin();
        shadowOf(getMainLooper()).idle();
        waitFor("the failed tenant list", () -> !elsewhere.isFinishing() && ((TextView) elsewhere.findViewById(R.id.tv_zuhu)).length() == 0
                && EquipSaveUtil.getInstance().getTenantIndex() == -1);
        elsewhere.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择租户", ShadowToast.getTextOfLatestToast());
        assertNull(started(elsewhere));
    }
}
