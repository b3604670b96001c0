// Stands in for OkSocket's ActionDispatcher (com.xuhao.didi.socket.client.impl.client.action): hands each
// connection event to the registered receivers, wrapped in an ActionRunnable that goes through the options'
// ThreadModeToken (run on the I/O thread when there is none).
package com.xuhao.didi.socket.client.impl.client.action;

import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionDispatcher {

    /** One event, told to one receiver. */
    public interface Action {
        void on(SocketActionAdapter receiver);
    }

    /** Tells one event to every receiver registered when it runs. */
    public static class ActionRunnable implements Runnable {

        private final List<SocketActionAdapter> receivers;
        private final Action action;

        ActionRunnable(List<SocketActionAdapter> receivers, Action action) {
            this.receivers = receivers;
            this.action = action;
        }

        @Override
        public void run() {
            for (SocketActionAdapter receiver : receivers) {
                action.on(receiver);
            }
        }
    }

    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();

    public void register(SocketActionAdapter receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregister(SocketActionAdapter receiver) {
        receivers.remove(receiver);
    }

    public void dispatch(OkSocketOptions.ThreadModeToken token, Action action) {
        ActionRunnable runnable = new ActionRunnable(receivers, action);
        if (token != null) {
            token.handleCallbackEvent(runnable);
        } else {
            runnable.run();
        }
    }
}
