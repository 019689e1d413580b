/*
 * Keeps process-wide state: it starts and binds the player service, holds the current playlist,
 * and builds one analytics tracker when first asked. A caller runs bindPlayerService, and the
 * connection callback then captures the service and sends it the stored playlist. Before that,
 * setPlaylist only stores the list; after it, setPlaylist forwards the list at once.
 * getPlayerService returns null until the connection arrives.
 */
package com.music.free.musify;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.music.free.musify.converter.AppLogger;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlayerService;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class App extends Application {
	private PlayerService playerService;
	private Intent serviceIntent;
	private Tracker tracker;
	private ArrayList<Playable> playlist = new ArrayList<Playable>();
	private boolean serviceBound = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The push and crash-reporting SDKs are set up once per process here, before any activity
		// runs.
		OneSignal.startInit(this).init();
		Fabric.with(this, new Crashlytics());
	}

	public void bindPlayerService() {
		serviceIntent = new Intent(this, PlayerService.class);
		// Binding gives a direct reference to the service. The start call also keeps the service
		// running after every client unbinds, until it is stopped.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		startService(serviceIntent);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AppLogger.log("PlayerAct", "onServiceConnected");
			// Only a local binder from this process yields the service object. Any other binder is
			// ignored, so playerService stays null.
			if (service instanceof PlayerService.LocalBinder) {
				PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
				playerService = binder.getService();
				playerService.setPlaylist(playlist);
				serviceBound = true;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is reset here; playerService keeps its last value.
			serviceBound = false;
		}
	};

	public PlayerService getPlayerService() {
		return playerService;
	}

	/**
	 * The playlist is stored even before the service is bound, and forwarded once it connects.
	 */
	public void setPlaylist(ArrayList<Playable> playlist) {
		this.playlist = playlist;
		if (playerService != null) {
			playerService.setPlaylist(playlist);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create a single tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.app_tracker);
		}
		return tracker;
	}
}
