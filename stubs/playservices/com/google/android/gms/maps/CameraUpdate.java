// Stand-in for Google Play services' CameraUpdate: a camera move, worked out against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds, int padding) {
		this.position = position;
		this.target = target;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition current, int width, int height, float density) {
		if (position != null) {
			return position;
		}
		if (target != null) {
			return GoogleMap.camera(target, current.zoom);
		}
		if (width == 0 || height == 0) {
			throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
		}
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		double spanLat = ne.latitude - sw.latitude, spanLng = ne.longitude - sw.longitude;
		float zoom = 15;
		if (spanLat > 0 || spanLng > 0) {
			// Largest scale (pixels per degree) at which both spans fit; x / 0 is infinity
			double scale = Math.min(Math.max(1, width - 2 * padding) / spanLng,
					Math.max(1, height - 2 * padding) / spanLat);
			// Zoom follows from a flat pixels-per-degree scale, while the real map uses Mercator,
			// so fits of tall latitude spans differ.
			double fit = Math.log(scale * 360 / (256 * density)) / Math.log(2);
			zoom = (float) Math.max(0, Math.min(21, fit));
		}
		return GoogleMap.camera(centre, zoom);
	}
}
