// Stands in for OkSocket's PulseManager (com.xuhao.didi.socket.client.impl.client): pulse() sends the heartbeat
// now and every pulseFrequency ms; feed() (called when the server answers) resets the count of unanswered
// heartbeats; when pulseFeedLoseTimes heartbeats went unanswered the connection is dropped as broken.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PulseManager {

    private final ConnectionManagerImpl manager;
    private final AtomicInteger unanswered = new AtomicInteger();
    private volatile IPulseSendable sendable;
    private ScheduledExecutorService timer;

    PulseManager(ConnectionManagerImpl manager) {
        this.manager = manager;
    }

    public PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    public synchronized void pulse() {
        dead();
        unanswered.set(0);
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                beat();
            }
        }, 0, manager.getOptions().getPulseFrequency(), TimeUnit.MILLISECONDS);
    }

    public void feed() {
        unanswered.set(0);
    }

    synchronized void dead() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    private void beat() {
        int loseTimes = manager.getOptions().getPulseFeedLoseTimes();
        if (unanswered.getAndIncrement() >= loseTimes) {
            manager.disconnect(new IOException("no answer to " + loseTimes + " heartbeats"));
        } else if (sendable != null) {
            manager.send(sendable);
        }
    }
}
