/*
 * Robolectric tests that drive the PC list, scanner, teaching-mode and class screens against a
 * PcStandIn running in the same JVM. They check the frames the app sends, which are read one at a
 * time with nextFrame by command code. setUp switches to the test application and offline sign-in
 * and builds the options every test passes to pc.start; the first returned port is the TCP port
 * used by connectByQr. The tests wait for real threads and the main looper through waitUntil,
 * which moves the looper clock forward by default. tearDown drops the socket, stops the UDP
 * service and pc, finishes the activities and clears static class state, so no test inherits a
 * link.
 */
package cn.fentalia.mainmodule.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.fentalia.mainmodule.R;
import cn.fentalia.mainmodule.service.UdpService;
import fentalia.commonmodule.AppManager;
import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.UserInfoUtils;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;
import standin.pc.PcStandIn;
import testhost.RouterHost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the classroom PC (the PC stand-in, in this JVM on 127.0.0.1) and starting a class, signed in
 * offline (单机版) with UserInfoUtils' built-in account and class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ConnectPcTest {

    private PcStandIn pc;
    private PcStandIn.Options options;
    /**
     * Set by each test from pc.start and read by connectByQr to build the QR text, so the PC must
     * start before scanning.
     */
    private int tcpPort;

    @Before
    public void setUp() throws Exception {
        RouterHost.useTestApplication();
        // Static flag, so tearDown puts it back to false.
        BaseApplication.isSingleLogin = true;
        options = new PcStandIn.Options();
        options.hostName = "讲台电脑";
        // Announcements every 200 ms let the PC list fill well within waitUntil's 10 s limit.
        options.announceMillis = 200;
        pc = new PcStandIn();
    }

    @After
    public void tearDown() {
        // The socket helper is a singleton, so its link is closed here, before the next test.
        OkSocketHelper.getInstance().disconnect();
        OkSocketHelper.getInstance().release();
        UdpService.setRunning(false);
        pc.stop();
        AppManager.getInstance().finishAllActivity();
        // what the app keeps in memory for the class of this test
        SocketJsonUtils.setClassName(null);
        // Static class state, cleared so the next test starts without a chosen class.
        ClassHelperUtils.instance = null;
        BaseApplication.isSingleLogin = false;
    }

    /** The PC found by its UDP announcement is listed; choosing it connects and asks for the PC's state. */
    @Test
    public void pcListShowsAnnouncedPcAndChoosingItConnects() throws Exception {
        // setup() runs the activity up to resume, during which it starts UdpService. Robolectric
        // only records that intent, so the test creates and starts the service itself.
        SelectPcServerActivity activity = Robolectric.buildActivity(SelectPcServerActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UdpService.class, service).create().startCommand(0, 1);
        // a datagram on the port that is not an announcement does not stop the listening
        try (DatagramSocket other = new DatagramSocket()) {
            // Ten non-announcement datagrams are sent 50 ms apart before the PC starts, so the
            // listener has to survive them to list the PC afterwards.
            for (int i = 0; i < 10; i++) {
                other.send(new DatagramPacket(new byte[]{'h', 'i'}, 2, InetAddress.getByName("127.0.0.1"), options.udpPort));
                Thread.sleep(50);
            }
        }
        tcpPort = pc.start(options)[0];

        final RecyclerView list = activity.findViewById(R.id.pc_server_rv);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_pc_iv).getVisibility());
        // Exactly one entry, even though the PC announces repeatedly during the wait.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.item_pc_name);
        assertEquals("讲台电脑", name.getText().toString());

        list.getChildAt(0).performClick();
        // The first frame with command 60 must carry cmd 1. The following 07 frame is awaited but
        // its body is not checked.
        assertEquals("{\"cmd\":1}", nextFrame("60").body);
        nextFrame("07");
        // the PC has no last teaching mode: the mode is chosen next, and going back disconnects
        Intent next = waitForStartedActivity(activity);
        assertEquals(SelectTeachModelActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isBackDisConnect", false));
        assertTrue(activity.isFinishing());
    }

    /** The QR code's {"Ip","Port"} connects the same way. */
    @Test
    public void qrCodeConnects() throws Exception {
        tcpPort = pc.start(options)[0];
        SelectPcServerActivity activity = connectByQr().get();

        assertEquals("{\"cmd\":1}", nextFrame("60").body);
        nextFrame("07");
        assertEquals(SelectTeachModelActivity.class.getName(),
                waitForStartedActivity(activity).getComponent().getClassName());
    }

    /** Mode 答题器, then the built-in class: the class-start frames go out in order and ARouter opens the class roster. */
    @Test
    public void teachingModeAndClassStartTheClass() throws Exception {
        final List<String> routerWarnings = new CopyOnWriteArrayList<>();
        ARouter.setLogger(new RecordingLogger(routerWarnings));
        try {
            tcpPort = pc.start(options)[0];
            SelectPcServerActivity pcActivity = connectByQr().get();
            nextFrame("60");
            // Built from the intent the PC list started, so its extras reach the mode screen.
            SelectTeachModelActivity modeActivity = Robolectric.buildActivity(SelectTeachModelActivity.class,
                    waitForStartedActivity(pcActivity)).setup().get();
            // what the home screen holds when the teacher comes from it
            SelectModuleActivity.currentResource = UserInfoUtils.getInstance().getChoiceCourse(modeActivity);

            // Picks the mode and confirms, after which the PC must receive cmd 2 with UsageType 2.
            modeActivity.findViewById(R.id.datiqi_layout).performClick();
            modeActivity.findViewById(R.id.confirm).performClick();
            assertEquals("{\"cmd\":2,\"data\":{\"UsageType\":2}}", nextFrame("60").body);

            ChoseClassActivity classActivity = Robolectric.buildActivity(ChoseClassActivity.class,
                    shadowOf(modeActivity).getNextStartedActivity()).setup().get();
            final RecyclerView classes = classActivity.findViewById(R.id.chose_class_rv);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return classes.getChildCount() > 0;
                }
            });
            TextView start = classActivity.findViewById(R.id.start_class_btn);
            assertEquals("开始授课", start.getText().toString());
            start.performClick();

            // Starting the class yields frames 01, 03, 72 and 60, read in this order. 01 carries
            // Type T and the built-in class name, 03 has data.IsInitial true, 72 has ListDisabled
            // false, and 60 repeats the chosen mode.
            JSONObject login = new JSONObject(nextFrame("01").body);
            assertEquals("T", login.getString("Type"));
            assertEquals("智慧班级", login.getString("ClassName"));
            JSONObject students = new JSONObject(nextFrame("03").body);
            assertTrue(students.getJSONObject("data").getBoolean("IsInitial"));
            assertEquals("{\"ListDisabled\":false}", nextFrame("72").body);
            assertEquals("{\"cmd\":2,\"data\":{\"UsageType\":2}}", nextFrame("60").body);
            // with answer clickers the class's roster comes first
            final Intent[] roster = new Intent[1];
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Read from the application's shadow, where this start is recorded, rather
                    // than from classActivity's.
                    roster[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return roster[0] != null;
                }
            });
            assertEquals("cn.fentalia.teachanalysismodule.activity.TeachingStudentOnlineActivity",
                    roster[0].getComponent().getClassName());
            // No ARouter warnings means the roster path resolved to a route.
            assertTrue(routerWarnings.isEmpty());
            assertTrue(classActivity.isFinishing());
        } finally {
            // Restores the default logger even when an assertion fails, since setLogger is a
            // static setting shared by later tests.
            ARouter.setLogger(new DefaultLogger());
        }
    }

    /** The PC stops answering the heartbeat: after 3 lost feeds at 12 s the app drops the link and reconnects. */
    @Test
    public void unansweredPulseDropsTheLinkAndTheAppReconnects() throws Exception {
        // From the start of this test, the PC leaves heartbeats unanswered.
        pc.setAnswerPulse(false);
        tcpPort = pc.start(options)[0];
        ActivityController<SelectPcServerActivity> pcScreen = connectByQr();
        nextFrame("07");
        waitForStartedActivity(pcScreen.get());
        // Tears down the PC screen, so only the socket helper still holds the link.
        pcScreen.pause().stop().destroy();
        assertTrue(OkSocketHelper.getInstance().isConnected());

        long started = System.currentTimeMillis();
        // Up to 60 s of real time; the looper is only drained, not moved forward. The drop must
        // take over 30 s, consistent with 3 missed beats 12 s apart, which is 36 s.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !OkSocketHelper.getInstance().isConnected();
            }
        }, 60000, false);
        assertTrue(System.currentTimeMillis() - started > 30000);
        // MyReconnectManager connects again 3 s later; the PC greets the new link and the app answers "07"
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextFrame("07");
        assertTrue(OkSocketHelper.getInstance().isConnected());
    }

    /** Opens the PC list and hands a scanned QR code with the stand-in's address to the scanner screen. */
    private ActivityController<SelectPcServerActivity> connectByQr() throws Exception {
        ActivityController<SelectPcServerActivity> controller = Robolectric.buildActivity(SelectPcServerActivity.class).setup();
        SelectPcServerActivity activity = controller.get();
        // Opens the scanner fragment; idle() lets the fragment transaction run.
        activity.findViewById(R.id.select_pc_zxing_lt).performClick();
        idle();
        DecoratedBarcodeView scanner = activity.getSupportFragmentManager()
                .findFragmentByTag("ZXingConnectFragment").getView().findViewById(R.id.zxing_barcode_scanner);
        // stands for the camera's decoder thread reporting a decoded frame
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // Ip and Port point at pc's TCP listener. Port is written as a JSON string, and SW and SH
        // as numbers.
        String qr = "{\"Ip\":\"127.0.0.1\",\"Port\":\"" + tcpPort + "\",\"SW\":1920,\"SH\":1080}";
        // Sends the decode-succeeded message to BarcodeView's private handler, which feeds the
        // BarcodeResult into the view's normal result path on the main looper.
        Message.obtain((android.os.Handler) handler.get(scanner.getBarcodeView()),
                com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(qr, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        idle();
        // A successful scan must remove the scanner fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ZXingConnectFragment"));
        return controller;
    }

    /**
     * Delegates to Screens.nextFrame for the next frame from pc with the given command code.
     */
    private PcStandIn.Frame nextFrame(String command) throws Exception {
        return Screens.nextFrame(pc, command);
    }

    /**
     * The shadow hands out each started intent once, so polling it returns the next start not yet
     * consumed.
     */
    private Intent waitForStartedActivity(final android.app.Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void idle() {
        // Moves the main looper clock 20 ms and runs what becomes due, so delayed posts such as
        // fragment work make progress.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 10 s of real time, with the looper clock moved forward each round.
        waitUntil(condition, 10000, true);
    }

    /**
     * The condition is checked first, and the call fails once the real-time deadline passes.
     * Otherwise the main looper runs, advanced by 20 ms or only drained of due tasks, and the
     * thread sleeps 20 ms so socket and UDP threads can progress.
     */
    private static void waitUntil(Callable<Boolean> condition, long millis, boolean advanceClock) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (advanceClock) {
                idle();
            } else {
                shadowOf(getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }

    /** Keeps ARouter's warnings (a path with no route in the build is reported there). */
    private static class RecordingLogger extends DefaultLogger {
        private final List<String> warnings;

        RecordingLogger(List<String> warnings) {
            this.warnings = warnings;
        }

        @Override
        public void warning(String tag, String message) {
            // Only warnings are recorded; every other level goes through DefaultLogger.
            warnings.add(message);
        }
    }
}
