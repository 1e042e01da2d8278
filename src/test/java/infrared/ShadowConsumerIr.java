package infrared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the phone's infrared emitter, which this machine lacks (Robolectric has no
 * consumer_ir service): keeps the frequency and pattern that reach ConsumerIrManager.transmit.
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIr {
    public static int frequency;
    public static int[] pattern;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        frequency = carrierFrequency;
        ShadowConsumerIr.pattern = pattern;
    }

    /**
     * The six bytes of the last pattern read as a Panasonic (Kaseikyo) frame: 3456/1728 us header,
     * 432 us marks, a 1296 us space for 1 and 432 us for 0, least significant bit first, stop mark.
     */
    public static int[] panasonicBytes() {
        assertEquals(100, pattern.length);
        assertEquals(3456, pattern[0]);
        assertEquals(1728, pattern[1]);
        int[] bytes = new int[6];
        for (int i = 0; i < 48; i++) {
            assertEquals(432, pattern[2 + 2 * i]);
            int space = pattern[3 + 2 * i];
            assertTrue(space == 432 || space == 1296);
            if (space == 1296) bytes[i / 8] |= 1 << (i % 8);
        }
        assertEquals(432, pattern[98]);
        return bytes;
    }
}
