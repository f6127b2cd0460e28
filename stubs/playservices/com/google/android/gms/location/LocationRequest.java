// Stand-in for Google Play services' LocationRequest: only the interval is used.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 3600000;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	// Accepted and ignored: updates come at the requested interval
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	// Accepted and ignored: updates always come from GPS
	public LocationRequest setPriority(int priority) {
		return this;
	}
}
