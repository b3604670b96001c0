/*
 * Tests RxDownload against a local HttpServer that serves a fixed block of seeded random bytes at
 * /file.bin. Two switches shape the server: servesRanges makes it honour a Range header with a 206
 * reply, and failuresLeft makes the first requests fail with 500. download() runs one download to
 * completion on a chosen thread count, asserts that there were no errors and that the last
 * progress is 100 percent, and returns the saved file. Each test then compares that file byte for
 * byte with the served content.
 */
package com.misano.rxdownload;

import com.misano.rxdownload.entity.DownloadStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RxDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The content is 102407 bytes, which does not split evenly into three ranges.
     */
    private final byte[] content = new byte[100 * 1024 + 7];
    private HttpServer server;
    private boolean servesRanges;
    private final AtomicInteger failuresLeft = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Seed 1 makes the content identical on every run.
        new Random(1).nextBytes(content);
        // Port 0 lets the system pick a free port, which download() reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // With failuresLeft at 2, the first request sees 2 and the second sees 1, so both
                // fail. The third sees 0 and is served, and later decrements go negative and keep
                // serving.
                if (failuresLeft.getAndDecrement() > 0) {
                    // A length of -1 sends the 500 with no body.
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
                int start = 0;
                int end = content.length - 1;
                String range = exchange.getRequestHeaders().getFirst("Range");
                Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
                // Unless servesRanges is set, a Range header is ignored and the whole file goes
                // out as a 200.
                boolean partial = servesRanges && m != null && m.matches();
                if (partial) {
                    start = Integer.parseInt(m.group(1));
                    // An open end runs to the last byte. For "bytes=34136-", end is 102406 and
                    // 68271 bytes are sent.
                    end = m.group(2).isEmpty() ? end : Integer.parseInt(m.group(2));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
                }
                // The length equals the byte count that follows; for "bytes=0-99" it is 100.
                exchange.sendResponseHeaders(partial ? 206 : 200, end - start + 1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content, start, end - start + 1);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File download(int maxThread) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
        String savePath = folder.getRoot().getPath() + "/downloads";
        // The download uses up to maxThread threads and retries each failure up to 3 times.
        TestObserver<DownloadStatus> observer = RxDownload.getInstance(RuntimeEnvironment.getApplication())
                .maxThread(maxThread).maxRetryCount(3).maxDownloadNumber(2)
                .download(url, "file.bin", savePath).test();
        // If the wait times out, the assertions that follow fail because no terminal event
        // arrived.
        observer.awaitTerminalEvent(20, TimeUnit.SECONDS);
        observer.assertNoErrors().assertComplete();
        List<DownloadStatus> statuses = observer.values();
        // Only the last status is checked, and it must report 100 percent.
        assertEquals(100, statuses.get(statuses.size() - 1).getPercentNumber());
        return new File(savePath, "file.bin");
    }

    @Test
    public void downloadsTheServedFileWithProgressTo100() throws Exception {
        assertArrayEquals(content, Files.readAllBytes(download(3).toPath()));
    }

    @Test
    public void splitsIntoRangesWhenTheServerServesThem() throws Exception {
        servesRanges = true;
        // With ranges served, the file is expected to be reassembled correctly from the 206 parts.
        assertArrayEquals(content, Files.readAllBytes(download(3).toPath()));
    }

    @Test
    public void retriesAfterAServerError() throws Exception {
        // Two failures stay within the retry count of 3, and a single thread makes each request,
        // and so each failure, happen in turn.
        failuresLeft.set(2);
        assertArrayEquals(content, Files.readAllBytes(download(1).toPath()));
    }
}
