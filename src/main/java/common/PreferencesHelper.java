package common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvaren.utils.Utils;

/**
 * Reads the app's stored settings and what the phone can do.
 */
public class PreferencesHelper {

    private final Context context;

    private PreferencesHelper(Context context) {
        this.context = context;
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    /**
     * The stored string, or "" when it was never set.
     */
    public String getValue(String prefs, String key) {
        return Utils.getPrefsString(context, prefs, key, "");
    }

    /**
     * A phone with an infrared emitter picks a brand instead of searching the network.
     */
    public boolean isDeviceSelectionRequired() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR);
    }
}
