// Stand-in for Google Play services' Marker: a point on the map that can show an info window.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
	private final LatLng position;
	private final String title;
	// Told by the map whenever this marker's window is shown or hidden
	private final Consumer<Marker> windowChanged;
	private boolean windowShown;

	public Marker(MarkerOptions options, Consumer<Marker> windowChanged) {
		position = options.position;
		title = options.title;
		this.windowChanged = windowChanged;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		windowShown = true;
		windowChanged.accept(this);
	}

	public void hideInfoWindow() {
		if (windowShown) {
			windowShown = false;
			windowChanged.accept(this);
		}
	}

	public boolean isInfoWindowShown() {
		return windowShown;
	}
}
