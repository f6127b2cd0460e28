// Stand-in for Google Play services' CameraUpdateFactory: makes the camera moves the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null, null, 0);
	}

	// Moves the target and keeps the zoom
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(null, target, null, 0);
	}

	// Fits the bounds inside the map less padding on every side; throws if the map has no size yet
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, bounds, padding);
	}
}
