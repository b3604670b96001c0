package cn.fentalia.mainmodule.service;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 版本检查（ApiUrl.lastVersionUrl，经 JVM 代理到云端替身）：只有服务器上的版本号大于当前版本号才提示更新
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateHelperTest {

    private final CloudStandIn cloud = new CloudStandIn();
    private AppCompatActivity activity;

    public ApkUpdateHelperTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        int port = cloud.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop();
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        ApkUpdateHelper.create(activity, "14", 0, true).checkUpdate();

        Dialog dialog = waitForDialog();
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("智慧课堂教师端V1.0.0"));
        assertTrue(texts.toString(), texts.contains("更新日志:\n首个版本"));
    }

    @Test
    public void sameVersionIsReportedAsLatest() throws Exception {
        ApkUpdateHelper.create(activity, "14", 1, true).checkUpdate();

        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Dialog waitForDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != null) {
                return ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        fail("no update dialog");
        return null;
    }

    private static void collect(View view, List<String> texts) {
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
