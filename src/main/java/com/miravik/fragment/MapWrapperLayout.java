/*
 * Wraps the map and forwards touches to the info window set through setMarkerWithInfoWindow, with
 * init supplying the map and the offset. Until the map, the marker and the window are all set,
 * touches go only to the map.
 */
package com.miravik.fragment;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map draws its info window as a picture, so the views in it get no touches. This layout
 * around the map passes each touch on to the shown info window, moved into its coordinates.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	// Height above the marker's point at which the window's bottom edge sits
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// For example, with the marker at 500,800, a 300x200 window and an offset of 60, a
			// touch at 520,600 reaches the window at 520-500+150, 600-800+200+60 = 170,60.
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			// Works on a copy so the original event keeps its coordinates for the map; the copy is
			// recycled once used.
			MotionEvent copy = MotionEvent.obtain(ev);
			copy.offsetLocation(-point.x + infoWindow.getWidth() / 2, -point.y + infoWindow.getHeight() + bottomOffsetPixels);
			handled = infoWindow.dispatchTouchEvent(copy);
			copy.recycle();
		}
		// A touch that the window took does not reach the map
		return handled || super.dispatchTouchEvent(ev);
	}
}
