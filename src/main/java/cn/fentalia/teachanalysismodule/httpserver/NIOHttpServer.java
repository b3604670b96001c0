/*
 * Serves files under external storage to the PC over HTTP on port 8089, through one shared
 * NanoHTTPD instance. Each connection is run by the local nanohttpd package's DefaultAsyncRunner,
 * with NanoHTTPD's own client handler wrapped in the local ClientHandler adapter. start() does
 * nothing while the server is alive and logs failures instead of throwing. serve() answers only
 * GET, and only for regular files under the storage root.
 */
package cn.fentalia.teachanalysismodule.httpserver;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fentalia.commonmodule.Utils.Logger;
import fi.iki.elonen.NanoHTTPD;

/**
 * 文件传输服务：在课堂上把平板的文件（外部存储里的）以 HTTP GET /路径 提供给电脑端
 */
public class NIOHttpServer extends NanoHTTPD {

    public static final int PORT = 8089;

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one server on one
     * port.
     */
    private static NIOHttpServer instance;

    // 这份 nanohttpd 的线程策略运行每个连接（NanoHTTPD 自己的同名内部类会遮住它，所以写全名）
    private final cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.threading.DefaultAsyncRunner runner =
            new cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.threading.DefaultAsyncRunner();

    public static synchronized NIOHttpServer getInstance() {
        if (instance == null) {
            instance = new NIOHttpServer();
        }
        return instance;
    }

    private NIOHttpServer() {
        super(PORT);
        // Each callback wraps NanoHTTPD's handler in a new local ClientHandler. The wrapper that
        // closed() passes equals the one exec() received, because ClientHandler compares the
        // wrapped handler by identity.
        setAsyncRunner(new AsyncRunner() {
            @Override
            public void closeAll() {
                runner.closeAll();
            }

            @Override
            public void closed(NanoHTTPD.ClientHandler clientHandler) {
                runner.closed(new cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.ClientHandler(clientHandler));
            }

            @Override
            public void exec(NanoHTTPD.ClientHandler clientHandler) {
                runner.exec(new cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.ClientHandler(clientHandler));
            }
        });
    }

    @Override
    public void start() {
        // A second call while the server runs returns here instead of binding the port again.
        if (isAlive()) {
            return;
        }
        try {
            // Uses NanoHTTPD's standard read timeout, and daemon threads, so the server's threads
            // do not keep the process alive.
            start(SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            Logger.logWarning("文件传输服务启动失败: " + e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Any method other than GET gets 405 with an empty body.
        if (session.getMethod() != Method.GET) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "");
        }
        try {
            // Both paths are made canonical, so ".." and links are resolved before the prefix
            // check. For example, a URI of /../data resolves outside the root and gets 404, and so
            // does a directory.
            File root = Environment.getExternalStorageDirectory().getCanonicalFile();
            File file = new File(root, session.getUri()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
            // The MIME type comes from the file name's extension, and the file length is given so
            // the response has a fixed size.
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            // Any IO failure while resolving or opening the file returns 500 with the exception
            // text.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
