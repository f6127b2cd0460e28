// Stand-in for Google Play services' LocationClient: passes on GPS fixes from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler main = new Handler(Looper.getMainLooper());
	// One platform listener per gms listener
	private final Map<LocationListener, android.location.LocationListener> wrappers = new HashMap<>();
	private boolean connected;

	private final Runnable onConnect = new Runnable() {
		@Override
		public void run() {
			connected = true;
			callbacks.onConnected(null);
		}
	};

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GoogleApiClient.OnConnectionFailedListener failedListener) {
		// failedListener is ignored here, so onConnectionFailed never fires, unlike the real
		// client, which reports connection failures through it.
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		if (!connected && !main.hasCallbacks(onConnect)) {
			main.post(onConnect);
		}
	}

	// Drops all updates; onDisconnected is not called, as with the real client
	public void disconnect() {
		main.removeCallbacks(onConnect);
		connected = false;
		for (android.location.LocationListener wrapper : wrappers.values()) {
			manager.removeUpdates(wrapper);
		}
		wrappers.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		}
		removeLocationUpdates(listener);
		final android.location.LocationListener wrapper = listener::onLocationChanged;
		wrappers.put(listener, wrapper);
		// Fixes come only from the platform GPS provider with no minimum distance, unlike the real
		// client's fused provider.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, wrapper,
				Looper.getMainLooper());
		// The last known fix is handed over at once, unless the listener is removed first
		final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			main.post(() -> {
				if (wrappers.get(listener) == wrapper) {
					listener.onLocationChanged(last);
				}
			});
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener wrapper = wrappers.remove(listener);
		if (wrapper != null) {
			manager.removeUpdates(wrapper);
		}
	}
}
