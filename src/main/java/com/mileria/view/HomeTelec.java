package com.mileria.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import remote.panasonic.PanasonicRemoteFragment;

/**
 * The main screen: the remote, under the action bar that holds its search item.
 */
public class HomeTelec extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PanasonicRemoteFragment())
                    .commit();
        }
        AdManager.Companion.loadInterstitial(this);
    }
}
