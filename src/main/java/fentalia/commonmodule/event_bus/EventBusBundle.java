/*
 * Carries an int event code and an optional Android Bundle of data as one event object. The
 * one-argument constructor leaves the Bundle null.
 */
package fentalia.commonmodule.event_bus;

import android.os.Bundle;

/**
 * EventBus 事件：事件码 + 携带的数据
 */
public class EventBusBundle {

    private int code;

    private Bundle bundle;

    public EventBusBundle(int code) {
        this.code = code;
    }

    public EventBusBundle(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns the same Bundle as getBundle.
     */
    public Bundle getData() {
        return bundle;
    }
}
