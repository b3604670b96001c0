/*
 * Tests OkSocketHelper against a ServerSocket on loopback that plays the PC. A receiver records
 * each callback as a string in events, and waitFor polls that list while idling the main looper so
 * callbacks posted to it can run. One test checks the byte layout of an outgoing frame and the
 * delivery of a frame sent by the server. The other closes the server and the link and waits for
 * EventBus code 350. The receiver is added before each test; afterwards the helper is disconnected
 * and released, the test is unregistered from EventBus and the server is closed.
 */
package fentalia.commonmodule.oksocket_helper;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fentalia.commonmodule.event_bus.EventBusBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkSocketHelperTest {

    private ServerSocket server;
    /**
     * Entries are connected, disconnected, failed, or command:body for a received message, which
     * is what waitFor matches against.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Integer> busCodes = new ArrayList<>();

    private final SocketMsgReceiveInterface receiver = new SocketMsgReceiveInterface() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onConnectFailed(String error) {
            events.add("failed");
        }

        @Override
        public void onMessage(String commd, String msg) {
            events.add(commd + ":" + msg);
        }
    };

    /**
     * Receives bus events only in the test that registers this object; it records the code of each
     * EventBusBundle posted.
     */
    @Subscribe
    public void onEvent(EventBusBundle bundle) {
        busCodes.add(bundle.getCode());
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 takes a free port, the backlog is 1, and the 5000 ms timeout makes accept throw
        // instead of hanging if the client never connects.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        OkSocketHelper.getInstance().addReceiver(receiver);
    }

    @After
    public void tearDown() throws IOException {
        OkSocketHelper.getInstance().disconnect();
        OkSocketHelper.getInstance().release();
        EventBus.getDefault().unregister(this);
        server.close();
    }

    /** A message goes out as one frame: 2-char command, length, package count, package number (int32 LE), UTF-8 body. */
    @Test
    public void sendsFramesAndDeliversServerFrames() throws Exception {
        OkSocketHelper.getInstance().initClient("127.0.0.1", server.getLocalPort());
        OkSocketHelper.getInstance().connect();
        // accept is taken before waiting for the connected callback, so the link is fully open
        // when the test checks it.
        Socket pc = server.accept();
        waitFor("connected");

        String body = "{\"cmd\":1,\"name\":\"三年级\"}";
        OkSocketHelper.getInstance().sendMessage("60", body);
        byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
        // readFrame skips frames with other commands, such as heartbeats, until one with command
        // 60.
        byte[] frame = readFrame(pc.getInputStream(), "60");
        // After the 2-byte command come 12 bytes holding three little-endian int32 values: body
        // length in UTF-8 bytes, package count and package number. The body starts at offset 14.
        // Here the 19 ASCII characters plus 3 Chinese characters of 3 bytes each give a length of
        // 28, not the 22 characters of the string.
        ByteBuffer header = ByteBuffer.wrap(frame, 2, 12).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(bodyBytes.length, header.getInt());
        assertEquals(1, header.getInt());
        assertEquals(1, header.getInt());
        assertEquals(body, new String(frame, 14, frame.length - 14, StandardCharsets.UTF_8));

        // The server's frame is built with SendMsgBean.parse, so it uses the same layout as the
        // frames the client sends.
        pc.getOutputStream().write(new SendMsgBean("61", "{\"cmd\":2}").parse());
        pc.getOutputStream().flush();
        waitFor("61:{\"cmd\":2}");

        // leaving the class disconnects, then releases, as TeachingMainActivity does: what the closing link reports after is let go
        OkSocketHelper.getInstance().disconnect();
        OkSocketHelper.getInstance().release();
        // The sleep gives the closing link's threads time to report; idleFor then runs whatever
        // they posted to the main looper, after release.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pc.close();
    }

    /** When the PC goes away and reconnecting keeps failing, the app is told with event 350. */
    @Test
    public void lostConnectionEndsWithReconnectFailEvent() throws Exception {
        EventBus.getDefault().register(this);
        OkSocketHelper.getInstance().initClient("127.0.0.1", server.getLocalPort());
        OkSocketHelper.getInstance().connect();
        Socket pc = server.accept();
        waitFor("connected");
        // The server is closed before the link, so later reconnect attempts are refused and can
        // only fail.
        server.close();
        pc.close();
        waitFor("disconnected");
        long deadline = System.currentTimeMillis() + 10000;
        while (!busCodes.contains(350) && System.currentTimeMillis() < deadline) {
            // idleFor moves the main looper's clock 3 seconds per pass, so delayed reconnect tasks
            // run without real 3-second waits; the loop stops once 350 is seen or after 10 seconds
            // of real time.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue(busCodes.contains(350));
    }

    private void waitFor(String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 seconds; on failure the message lists every event seen.
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no " + event + " in " + events, events.contains(event));
    }

    /** Reads frames (skipping heartbeats) until one with the command. */
    private byte[] readFrame(InputStream in, String command) throws IOException {
        DataInputStream data = new DataInputStream(in);
        while (true) {
            byte[] head = new byte[14];
            data.readFully(head);
            // Bytes 2 to 5 of the header hold the body length, so the whole frame is 14 plus that
            // length; for the 28-byte body above, that is 42 bytes.
            int length = ByteBuffer.wrap(head, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            byte[] frame = new byte[14 + length];
            System.arraycopy(head, 0, frame, 0, 14);
            data.readFully(frame, 14, length);
            // The command is the first two header bytes, read as ASCII.
            if (command.equals(new String(head, 0, 2, StandardCharsets.US_ASCII))) {
                return frame;
            }
        }
    }
}
