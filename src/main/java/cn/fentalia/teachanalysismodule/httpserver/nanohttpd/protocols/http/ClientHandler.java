package cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http;

import fi.iki.elonen.NanoHTTPD;

/**
 * One client connection of the server: runs the served NanoHTTPD's handler of that socket.
 */
public class ClientHandler implements Runnable {

    private final NanoHTTPD.ClientHandler handler;

    public ClientHandler(NanoHTTPD.ClientHandler handler) {
        this.handler = handler;
    }

    public void close() {
        handler.close();
    }

    @Override
    public void run() {
        handler.run();
    }

    @Override
    public boolean equals(Object o) {
        // Equal by identity of the wrapped handler, so two wrappers of one connection match;
        // hashCode follows the same handler.
        return o instanceof ClientHandler && ((ClientHandler) o).handler == handler;
    }

    @Override
    public int hashCode() {
        return handler.hashCode();
    }
}
