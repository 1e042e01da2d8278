/*
 * Constant ids, assigned once by the static initializer when the class loads.
 */
package app.resources;

public final class ResourceIds {
    public static final int defaultValue;
    // Attribute resource ids
    public static final int[] app_queue;

    static {
        defaultValue = 1;
        // Four consecutive values, each one more than the last.
        app_queue = new int[]{2130903040, 2130903041, 2130903042, 2130903043};
    }
}
