// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves: no ad is
// fetched or drawn. Requests load a placeholder ad on the main thread while the phone has a network
// connection, and fail with a network error without one.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static void initialize(Context context) {
    }

    /** Runs onLoaded, or onFailed without a network, on the main thread. */
    public static void request(Context context, Runnable onLoaded, Runnable onFailed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(online ? onLoaded : onFailed);
    }
}
