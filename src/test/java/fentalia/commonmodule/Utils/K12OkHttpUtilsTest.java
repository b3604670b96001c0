/*
 * Starts a local HTTP server on a free loopback port, points the current region's router address
 * at it, and sends one router request through K12OkHttpUtils to check what arrives. The handler
 * set up before each test answers every path with a fixed JSON body and hands the exchange to a
 * one-slot queue. The test waits on that queue, so the assertions check the request the server
 * actually received. The server is stopped after each test.
 */
package fentalia.commonmodule.Utils;

import android.app.Application;
import android.jiang.com.library.ws_ret;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.RegionModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * 区域接口请求：发往当前区域的 router，真实接口地址和学校标志放在请求头里
 */
@RunWith(RobolectricTestRunner.class)
public class K12OkHttpUtilsTest {

    private HttpServer server;
    /**
     * With capacity 1, only the first exchange is kept; offer on a full queue returns false, so
     * later requests are dropped without blocking the server thread.
     */
    private final BlockingQueue<HttpExchange> received = new ArrayBlockingQueue<>(1);

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"status\":200,\"msg\":\"ok\",\"data\":{}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
                // The exchange is queued only after the body is written and closed, so the
                // response is complete before the test reads the request headers from it.
                received.offer(exchange);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void routerRequestCarriesApiPathAndSchoolTokens() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        String router = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/route";
        RegionInfo.getInstance().saveRegionList(app, Collections.singletonList(
                new RegionModel(7, "local", router, "", "", false)));
        RegionInfo.getInstance().setCurrentRegion(app, "local");
        // The school code and token set here are the values the k12code and k12token headers must
        // carry.
        CommUtils.setSchoolInfo(app, "school-7", "token-7", "", "", "", "", "");

        // Both callbacks are empty because the test checks what reached the server, not how the
        // reply is handled.
        K12OkHttpUtils.newRouterRequest(app, "user/info").build().execute(new NormalCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(ws_ret ret) {
            }
        });

        // Waits up to 10 seconds; null means no request arrived, which the next assert reports.
        HttpExchange exchange = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the router got no request", exchange);
        // The request goes to the router's own path, not to user/info; the API path travels in the
        // k12url header instead. k12app is expected to be the constant bp, since nothing in this
        // test sets it.
        assertEquals("/api/route", exchange.getRequestURI().getPath());
        assertEquals("user/info", exchange.getRequestHeaders().getFirst("k12url"));
        assertEquals("school-7", exchange.getRequestHeaders().getFirst("k12code"));
        assertEquals("token-7", exchange.getRequestHeaders().getFirst("k12token"));
        assertEquals("bp", exchange.getRequestHeaders().getFirst("k12app"));
    }
}
