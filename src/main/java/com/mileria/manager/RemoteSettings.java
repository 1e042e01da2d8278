package com.mileria.manager;

import android.content.Context;

import app.ads.RemoteController;
import core.PanasonicKey;
import infrared.InfraredRemote;
import kupnp.controlpoint.Device;

/**
 * The connection RemoteController holds, read by load(): the TV's address and whether keys go
 * by infrared, and the codes of the keys the watch sends.
 */
public class RemoteSettings {
    private String address;
    private boolean infrared;

    public void load(Context context) {
        Device device = RemoteController.INSTANCE.getDevice();
        address = device == null ? null : device.getHost();
        infrared = RemoteController.INSTANCE.getRemote() instanceof InfraredRemote;
    }

    public boolean usesInfrared() {
        return infrared;
    }

    public String getAddress() {
        return address;
    }

    public String getVolumeUpCode() {
        return code(PanasonicKey.VOL_UP);
    }

    public String getVolumeDownCode() {
        return code(PanasonicKey.VOL_DOWN);
    }

    public String getChannelUpCode() {
        return code(PanasonicKey.CH_UP);
    }

    public String getChannelDownCode() {
        return code(PanasonicKey.CH_DOWN);
    }

    // "frequency,pattern..." by infrared, else the NRC key name.
    private String code(PanasonicKey key) {
        return infrared ? key.irCode() : key.getNrc();
    }
}
