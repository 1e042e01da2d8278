package com.mileria.manager;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.lang.reflect.Method;

/**
 * Gives the wear listener the current remote's settings and the phone's infrared emitter.
 */
public class RemoteFactory {
    private static RemoteFactory instance;
    private static final RemoteSettings currentRemote = new RemoteSettings();

    private final Context context;
    private ConsumerIrManager irManager;

    private RemoteFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RemoteFactory getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteFactory(context);
        }
        return instance;
    }

    /**
     * Always the same settings object, filled by its load().
     */
    public static RemoteSettings getCurrentRemote() {
        return currentRemote;
    }

    public synchronized ConsumerIrManager getIrManager() {
        if (irManager == null) {
            irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        }
        return irManager;
    }

    /**
     * Before API 19: the vendor infrared service.
     */
    public Object getIrService() {
        return context.getSystemService("irda");
    }

    /**
     * Before API 19: the vendor service's method taking the "frequency,pattern" string.
     */
    public Method getIrTransmitMethod() {
        try {
            return getIrService().getClass().getMethod("write_irsend", String.class);
        } catch (NoSuchMethodException e) {
            // Reported as one of the reflection failures the listener logs.
            throw new IllegalArgumentException(e);
        }
    }
}
