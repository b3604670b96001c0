/*
 * WebSocket client using the RFC 6455 draft. Its open, message, close and error callbacks only
 * write a fixed log line: the message text, close code, reason and exception are not passed on.
 * Connecting and sending use the inherited WebSocketClient methods.
 */
package fentalia.commonmodule.Utils;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 设备用websocket
 */

public class EquipWebSocketClient extends WebSocketClient {
    public EquipWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Logger.log("EquipWebSocketClient onOpen()");
    }

    @Override
    public void onMessage(String message) {
        Logger.log("EquipWebSocketClient onMessage()");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.log("EquipWebSocketClient onClose()");
    }

    @Override
    public void onError(Exception ex) {
        Logger.log("EquipWebSocketClient onError()");
    }
}
