package com.htc.manager;

import android.content.Context;
import android.hardware.ConsumerIrManager;

/**
 * The phone's infrared emitter (API 19).
 */
public class ConsumerIrManagerCompat {
    private final ConsumerIrManager manager;

    public ConsumerIrManagerCompat(Context context) {
        manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    /**
     * Sends the pattern (microseconds, starting with a mark) on the carrier frequency in Hz.
     */
    public void transmit(int frequency, int[] pattern) {
        manager.transmit(frequency, pattern);
    }
}
