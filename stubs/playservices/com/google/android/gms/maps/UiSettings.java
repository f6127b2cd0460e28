// Stand-in for Google Play services' UiSettings: only the gestures switch has an effect.
package com.google.android.gms.maps;

public final class UiSettings {
	boolean gestures = true;

	UiSettings() {
	}

	/**
	 * Ignored here; Play services toggles zoom buttons.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	// Turns dragging the map on or off; taps on markers still work
	public void setAllGesturesEnabled(boolean enabled) {
		gestures = enabled;
	}
}
