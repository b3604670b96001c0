/*
 * In DefaultAsyncRunner, exec starts a daemon thread per handler, closed stops tracking it, and
 * closeAll closes those remaining.
 */
package cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.threading;

import cn.fentalia.teachanalysismodule.httpserver.nanohttpd.protocols.http.ClientHandler;

/**
 * Pluggable strategy for asynchronously executing requests.
 *
 */

public interface IAsyncRunner {

    void closeAll();

    void closed(ClientHandler clientHandler);

    void exec(ClientHandler code);
}
