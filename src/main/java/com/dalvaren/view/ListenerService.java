/*
 * Relays messages from the connected Wear node into the app. The start-activity path opens
 * MainActivity. Each status path, for Wi-Fi and TV-remote search states, is rebroadcast as an
 * Intent whose action is the path string itself, and MainActivity's receiver filters on those
 * actions.
 */
package com.dalvaren.view;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {

	private static final String START_ACTIVITY_PATH = "/start-activity";
	public static final String WIFI_KO = "wifiKo";
	public static final String WIFI_OK = "wifiOk";
	public static final String WIFI_LOADING = "wifiLoading";
	public static final String TELECOMMANDE_SEARCH = "teleSearch";
	public static final String TELECOMMANDE_FOUND = "teleComFound";
	public static final String TELECOMMANDE_NOT_FOUND = "teleComNotFound";


	@Override
	public void onMessageReceived(final MessageEvent messageEvent) {
		if (messageEvent.getPath().equals(START_ACTIVITY_PATH)) {
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A service has no activity task of its own, so NEW_TASK is needed to start an
			// activity from it.
			startActivity(i);
		}
		// Each status constant serves as both the message path and the broadcast action, so one
		// string has to match on both sides.
		if (messageEvent.getPath().equals(ListenerService.TELECOMMANDE_FOUND)) {
			getApplication().sendBroadcast(new Intent(TELECOMMANDE_FOUND));
		}
		if (messageEvent.getPath().equals(ListenerService.TELECOMMANDE_NOT_FOUND)) {
			getApplication().sendBroadcast(new Intent(TELECOMMANDE_NOT_FOUND));
		}
		if (messageEvent.getPath().equals(ListenerService.WIFI_OK)) {
			getApplication().sendBroadcast(new Intent(WIFI_OK));
		}
		if (messageEvent.getPath().equals(ListenerService.WIFI_KO)) {
			getApplication().sendBroadcast(new Intent(WIFI_KO));
		}
		if (messageEvent.getPath().equals(ListenerService.WIFI_LOADING)) {
			getApplication().sendBroadcast(new Intent(WIFI_LOADING));
		}
		if (messageEvent.getPath().equals(ListenerService.TELECOMMANDE_SEARCH)) {
			getApplication().sendBroadcast(new Intent(TELECOMMANDE_SEARCH));
		}else {
			super.onMessageReceived(messageEvent);
		}
	}
}
