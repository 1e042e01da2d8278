package com.mileria.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.md.version.VersionManager;

import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The application Robolectric uses in every test and run: the phone's Wi-Fi address is 127.0.0.1,
 * so the subnet scan stays on loopback (surefire points the SSDP target there too). Each test starts
 * with a new LocalBroadcastManager, which Robolectric would otherwise keep with the receivers of
 * screens earlier tests left open, and with a VersionManager that knows no package yet, as in a new
 * process.
 */
public class TestCustomApp extends CustomApp {

    @Override
    public void onCreate() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (ReflectiveOperationException | UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((WifiManager) getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        VersionManager.getInstance().setPackageName(null);
        super.onCreate();
    }
}
