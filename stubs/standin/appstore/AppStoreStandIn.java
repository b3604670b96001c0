// Stands in for the vendor's app store (https://api.appstore.example, the host ApkShareActivity names), which cannot
// be had: v1/general/version_app_list answers the app list of its data file, and /apk/<name> serves the packages in
// the apk/ folder next to it. The app reaches it through the setting ApiUrl.appStoreUrl, never through the fixed host.
package standin.appstore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Command line: java standin.appstore.AppStoreStandIn [--port N] [--data FILE] (port 8092, data.json next to this
 * class by default); then start the app with -Dk12.appstore=http://127.0.0.1:N.
 * In-process: {@code int port = new AppStoreStandIn().start(0); ... stop();}.
 * Data file: {"list": [...], "other_list": [...]}, the entries as ApkListModel reads them (app_id, sub_type_name,
 * number, version, time, size, download, description); "{self}" in any string stands for http://127.0.0.1:port.
 */
public class AppStoreStandIn {

    private final File data;
    private HttpServer server;

    public AppStoreStandIn() {
        this(new File(home(), "data.json"));
    }

    public AppStoreStandIn(File data) {
        this.data = data;
    }

    private static File home() {
        URL url = AppStoreStandIn.class.getResource("data.json");
        if (url != null && "file".equals(url.getProtocol())) {
            return new File(URI.create(url.toString())).getParentFile();
        }
        return new File("stubs/standin/appstore");
    }

    /** Binds the port (0 = any free port) on 127.0.0.1 and serves; returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/general/version_app_list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                drain(exchange.getRequestBody());
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 200);
                reply.addProperty("msg", "success");
                reply.add("data", JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
                send(exchange, 200, reply.toString().replace("{self}", "http://127.0.0.1:" + server.getAddress().getPort())
                        .getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(new File(data.getParentFile(), "apk"), new File(exchange.getRequestURI().getPath()).getName());
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
            // the list does not depend on the request's form fields
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + code);
    }

    public static void main(String[] args) throws IOException {
        int port = 8092;
        File file = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--data".equals(args[i])) {
                file = new File(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        AppStoreStandIn standIn = file == null ? new AppStoreStandIn() : new AppStoreStandIn(file);
        System.out.println("app store stand-in on http://127.0.0.1:" + standIn.start(port));
    }
}
