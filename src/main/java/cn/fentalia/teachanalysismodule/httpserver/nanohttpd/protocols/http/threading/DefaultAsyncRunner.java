package cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.threading;

import cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default threading strategy for NanoHttpd.
 * <p/>
 * <p>By default, the server spawns a new Thread for every incoming request.  These
 * are set to <i>daemon</i> status, and named according to the request number.</p>
 *
 */

public class DefaultAsyncRunner implements IAsyncRunner {

    protected long requestCount;

    private final List<ClientHandler> clientHandlers = Collections.synchronizedList(new ArrayList<ClientHandler>());

    @Override
    public void closeAll() {
        // copy of the list for concurrency
        for (ClientHandler clientHandler : new ArrayList<ClientHandler>(this.clientHandlers)) {
            clientHandler.close();
        }
    }

    @Override
    public void closed(ClientHandler clientHandler) {
        this.clientHandlers.remove(clientHandler);
    }

    @Override
    public void exec(ClientHandler code) {
        // Incremented before createThread so the thread name carries this request's number,
        // starting at 1.
        ++this.requestCount;
        Thread t = createThread(code);
        // Registered before start, so the handler is already listed when its thread begins and
        // closeAll can reach it.
        this.clientHandlers.add(code);
        t.start();
    }

    protected Thread createThread(ClientHandler code) {
        Thread t = new Thread(code);
        // Daemon threads do not keep the JVM alive after the server's other threads end.
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        return t;
    }
}
