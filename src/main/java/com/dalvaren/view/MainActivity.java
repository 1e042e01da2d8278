/*
 * A Wear screen that starts on a loading layout and connects a GoogleApiClient to the Wearable API
 * in onStart. Once connected, it asks every connected node to start its activity. Status
 * broadcasts relayed by ListenerService then move the UI through the Wi-Fi and TV-search states. A
 * found remote swaps in the button layout, whose clicks send volume and channel paths. Every
 * outgoing message goes through SendWearableCommandTask, because looking up nodes blocks.
 */
package com.dalvaren.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dalvaren.utils.Utils;

import java.util.Collection;
import java.util.HashSet;

public class MainActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String START_ACTIVITY_PATH = "/start-activity";
	private static final String VOL_PLUS_PATH = "/vol-plus";
	private static final String VOL_MOINS_PATH = "/vol-moins";
	private static final String PROG_PLUS_PATH = "/prog-plus";
	private static final String PROG_MOINS_PATH = "/prog-moins";
	private static final String START_SCAN_PATH = "/start-scan";
	private static final String SEND_COMMAND_PATH = "/send-command";
	private GoogleApiClient googleClient;
	private Button mVolPlus;
	private Button mVolMoins;
	private WatchViewStub stub;
	/**
	 * The receiver is registered on the application context in onCreate and removed in onDestroy.
	 * None of the six action strings contains another, so contains picks the same branch an
	 * equality test would.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This view is looked up before any layout swap, and each branch null-checks it
			// because findViewById returns null when the current layout has no such view.
			TextView message = MainActivity.this.findViewById(R.id.message);
			if (action.contains(ListenerService.TELECOMMANDE_FOUND)) {
				// Replacing the content view drops the loading screen, so initButton must wire the
				// buttons again on the new layout.
				MainActivity.this.setContentView(R.layout.activity_main);
				initButton();

			} else if (action.contains(ListenerService.TELECOMMANDE_NOT_FOUND)) {
				findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				if (message != null) {
					message.setText(MainActivity.this.getString(R.string.aucuneDetection));
				}
			} else if (action.contains(ListenerService.WIFI_KO)) {
				findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				if (message != null) {
					message.setText(MainActivity.this.getString(R.string.aucunWifi));
				}

			} else if (action.contains(ListenerService.WIFI_OK)) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				// Once Wi-Fi is reported as reachable, the scan step follows: the start-scan path
				// is sent to every connected node while the spinner is shown.
				SendWearableCommandTask s = new SendWearableCommandTask();
				Utils.execute(s, START_SCAN_PATH);
			} else if (action.contains(ListenerService.WIFI_LOADING)) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				if (message != null) {
					message.setText(MainActivity.this.getString(R.string.searchWifi));
				}
			} else if (action.contains(ListenerService.TELECOMMANDE_SEARCH)) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				if (message != null) {
					message.setText(MainActivity.this.getString(R.string.rechercheTV));
				}
			}
		}

	};

	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught so that destruction still completes.
		try {
			if (getApplication() != null)
				getApplication().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_loading);
		googleClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		IntentFilter filter = new IntentFilter(ListenerService.TELECOMMANDE_FOUND);
		filter.addAction(ListenerService.TELECOMMANDE_NOT_FOUND);
		filter.addAction(ListenerService.WIFI_KO);
		filter.addAction(ListenerService.WIFI_OK);
		filter.addAction(ListenerService.WIFI_LOADING);
		filter.addAction(ListenerService.TELECOMMANDE_SEARCH);
		// A registration on the application context outlives this activity, which is why onDestroy
		// has to unregister it explicitly.
		getApplication().registerReceiver(receiver, filter);
	}

	/**
	 * Each button only starts a new SendWearableCommandTask with its path. Utils.execute runs
	 * these tasks on the shared thread pool, so rapid taps can send messages concurrently.
	 */
	public void initButton() {
		findViewById(R.id.pana_volumeMoins).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendWearableCommandTask s = new SendWearableCommandTask();
				Utils.execute(s, VOL_MOINS_PATH);

			}
		});
		findViewById(R.id.pana_volumePlus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendWearableCommandTask s = new SendWearableCommandTask();
				Utils.execute(s, VOL_PLUS_PATH);
			}
		});
		findViewById(R.id.pana_chainePlus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SendWearableCommandTask s = new SendWearableCommandTask();
						Utils.execute(s, PROG_PLUS_PATH);
					}
				});
		findViewById(R.id.pana_chaineMoins).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SendWearableCommandTask s = new SendWearableCommandTask();
						Utils.execute(s, PROG_MOINS_PATH);

					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start reconnects the client, so onConnected, and with it the start-activity
		// message, repeats after every stop and start cycle.
		googleClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		SendWearableCommandTask s = new SendWearableCommandTask();
		Utils.execute(s, START_ACTIVITY_PATH);
	}

	@Override
	public void onStop() {
		if (null != googleClient && googleClient.isConnected()) {
			googleClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	private void sendWearableMessage(String node, String path) {
		System.out.println("--- wear send start " + path);
		// The command travels in the path alone, with an empty byte array as payload. A failure is
		// only logged with its status code, and nothing is retried.
		Wearable.MessageApi.sendMessage(googleClient, node, path, new byte[0])
				.setResultCallback(
						new ResultCallback<MessageApi.SendMessageResult>() {
							@Override
							public void onResult(MessageApi.SendMessageResult sendMessageResult) {
								if (!sendMessageResult.getStatus().isSuccess()) {
									Log.e("myapp", "--- wear to send message with status code: "
											+ sendMessageResult.getStatus().getStatusCode());
								}
							}
						}
				);
	}

	private Collection<String> getNodes() {
		HashSet<String> results = new HashSet<String>();
		// await blocks the calling thread until the node list arrives, so this must run off the
		// main thread, as it does from doInBackground. The set keeps each node id once.
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient)
				.await();
		for (Node node : nodes.getNodes()) {
			results.add(node.getId());
		}
		return results;
	}

	/**
	 * Sends the given path to every connected node; returns true when no node is connected.
	 */
	private class SendWearableCommandTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			Boolean b = true;
			Collection<String> nodes = getNodes();
			if (nodes.size() == 0) {
				b = true;
			} else {
				for (String node : nodes) {
					// With two connected nodes, the same path is sent twice, once to each id. A
					// result of false means at least one send was issued, not that any send
					// succeeded.
					sendWearableMessage(node, args[0]);
				}
				b = false;
			}

			return b;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// onPostExecute runs on the main thread, so the spinner and text can be changed here;
			// this happens only in the no-node case.
			if (result) {
				findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				TextView message = findViewById(R.id.message);
				if (message != null) {
					message.setText(MainActivity.this.getString(R.string.aucunMobile));
				}
			}
		}
	}

}
