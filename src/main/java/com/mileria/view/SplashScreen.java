/*
 * Shows a splash layout while an interstitial ad loads, then opens HomeTelec once: on load, on
 * load failure, or after a 10 second timeout, whichever comes first. The navigated flag is shared
 * by these paths and by Back, so later arrivals do nothing. After navigating, a loaded ad is shown
 * unless CustomApp reports one already active, and CustomApp's active and pending flags are
 * updated around it.
 */
package com.mileria.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.md.tracker.ActivityTracker;
import com.mileria.config.AdConfig;
import com.mileria.manager.CustomApp;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends FragmentActivity {

	private InterstitialAd interstitialAd;
	
	private boolean navigated;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
		setContentView(R.layout.splashscreen);
		loadInterstitialAd();
	}

	@Override
	protected void onResume() {
		ActivityTracker.getInstance().onResume(getApplicationContext());
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down so only the key-up handler acts on it, finishing the
		// splash without opening HomeTelec later.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			navigated = true;
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(AdConfig.INTERSTITIAL_AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				proceedToHome(true);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				proceedToHome(false);
			}
			
			@Override
			public void onAdClosed() {
				// Closing the ad clears both flags, so a later interstitial may be shown.
				CustomApp.setInterstitialActive(false);
				CustomApp.setInterstitialPending(false);
			}
		});
		
		final Handler handler = new Handler();
		
		// Continue without the ad if it is not loaded in time
		final Runnable time = new Runnable(){
			@Override
			public void run(){
				if(!navigated && !interstitialAd.isLoaded()) {
					// Clearing the listener stops late load or failure callbacks once the timeout
					// has moved on.
					interstitialAd.setAdListener(null);
					proceedToHome(false);
				}
			}
		};
		// The 10000 ms timeout does nothing if a callback or Back has already set navigated, or if
		// the ad has loaded by then.
		handler.postDelayed(time, 10000);
	}
	
	protected void proceedToHome(boolean adLoaded) {
		// Load, failure and timeout can all arrive here; navigated makes sure only the first one
		// opens HomeTelec, and none after Back.
		if(!navigated) {
			navigated = true;
			// HomeTelec is started and the splash finished before the interstitial, if loaded, is
			// shown.
			Intent homeIntent = new Intent(getApplicationContext(), HomeTelec.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			finish();
			if(adLoaded) {
				if(!CustomApp.isInterstitialActive()) {
					CustomApp.setInterstitialPending(false);
					CustomApp.setInterstitialActive(true);
					interstitialAd.show();
				} else {
					// Another interstitial is already active, so this ad is skipped and both flags
					// are cleared instead.
					CustomApp.setInterstitialPending(false);
					CustomApp.setInterstitialActive(false);
				}
			}
		}
	}
}
