/*
 * Receives the forwarded touches for one view. A down inside the view starts a press, an up inside
 * queues a confirm, and a cancel or any touch outside ends the press. The confirm fires only if
 * the press is still held when the queued runnable runs, so at most one onClickConfirmed follows
 * each press.
 */
package com.miravik.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Makes a view inside a map's info window act as a button: it shows the pressed background while
 * the finger is on it, and a release on it confirms the click for the marker the window belongs
 * to. The window is redrawn through showInfoWindow, since the map only shows a picture of it.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	/**
	 * Bound to the thread that builds the listener, which must have a looper; the delayed confirm
	 * runs on that thread.
	 */
	private final Handler handler = new Handler();
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The bounds are the view's own size, so the event must already be in the view's
		// coordinates.
		if (event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startPress();
				break;
			case MotionEvent.ACTION_UP:
				// Confirmed a moment later, so that the pressed look is drawn first
				handler.postDelayed(confirmClickRunnable, 150);
				break;
			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;
			}
		} else {
			endPress();
		}
		// Returning false leaves the touch to the view's own handling as well.
		return false;
	}

	private void startPress() {
		if (!pressed) {
			pressed = true;
			// A new press drops any confirm still pending from the previous one.
			handler.removeCallbacks(confirmClickRunnable);
			view.setBackground(bgDrawablePressed);
			if (marker != null) {
				marker.showInfoWindow();
			}
		}
	}

	private boolean endPress() {
		if (pressed) {
			pressed = false;
			handler.removeCallbacks(confirmClickRunnable);
			view.setBackground(bgDrawableNormal);
			if (marker != null) {
				marker.showInfoWindow();
			}
			return true;
		}
		return false;
	}

	private final Runnable confirmClickRunnable = new Runnable() {
		public void run() {
			if (endPress()) {
				onClickConfirmed(view, marker);
			}
		}
	};

	protected abstract void onClickConfirmed(View v, Marker marker);
}
