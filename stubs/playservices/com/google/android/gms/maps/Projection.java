// Stand-in for Google Play services' Projection: a flat, linear map between degrees and screen pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final LatLng target;
	private final double scale;
	private final double centreX, centreY;

	// A snapshot of the camera: target at the view's centre, scale in pixels per degree
	Projection(LatLng target, double scale, int width, int height) {
		this.target = target;
		this.scale = scale;
		centreX = width / 2.0;
		centreY = height / 2.0;
	}

	public Point toScreenLocation(LatLng point) {
		double dLng = point.longitude - target.longitude;
		dLng -= 360 * Math.floor((dLng + 180) / 360);
		// Latitude scales linearly here, whereas the real projection is Mercator, so points at
		// high latitudes land in other places.
		return new Point((int) Math.round(centreX + dLng * scale),
				(int) Math.round(centreY - (point.latitude - target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centreY) / scale,
				target.longitude + (point.x - centreX) / scale);
	}
}
