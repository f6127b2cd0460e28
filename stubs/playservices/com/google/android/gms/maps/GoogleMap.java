// Stand-in for Google Play services' GoogleMap: a camera, markers and one info window, drawn by a plain View.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final View view;
	private final float density;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private CameraPosition camera = camera(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;
	private InfoWindowAdapter adapter;
	private OnMapLoadedCallback loadedCallback;
	// The marker whose window shows, its View, and whether that View sits in the default frame
	private Marker shown;
	private View window;
	private boolean framed;

	GoogleMap(Context context) {
		view = new Surface(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	static CameraPosition camera(LatLng target, float zoom) {
		return new CameraPosition.Builder().target(target).zoom(zoom).build();
	}

	/**
	 * No my-location dot or button appears here, whereas the real map shows them once this is
	 * enabled.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * No traffic layer is drawn here, unlike the real map.
	 */
	public void setTrafficEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera, view.getWidth(), view.getHeight(), density));
	}

	// Moves at once, like moveCamera
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera.target, scale(),
				view.getWidth(), view.getHeight());
	}

	// Pixels per degree at the camera's zoom
	private double scale() {
		return 256 * Math.pow(2, camera.zoom) / 360 * density;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this::windowChanged);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	// Called once, posted, when the view first has a size
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			postLoaded();
		}
	}

	private void postLoaded() {
		final OnMapLoadedCallback callback = loadedCallback;
		loadedCallback = null;
		if (callback != null) {
			main.post(callback::onMapLoaded);
		}
	}

	private void setCamera(CameraPosition position) {
		camera = position;
		view.invalidate();
		cameraChanged();
	}

	// The listener is looked up when the post runs, so one set just after a move still hears it
	private void cameraChanged() {
		final CameraPosition position = camera;
		main.post(() -> {
			if (cameraListener != null) {
				cameraListener.onCameraChange(position);
			}
		});
	}

	private void windowChanged(Marker marker) {
		if (!marker.isInfoWindowShown()) {
			if (marker == shown) {
				shown = null;
				window = null;
				view.invalidate();
			}
			return;
		}
		Marker old = shown;
		shown = marker;
		if (old != null && old != marker) {
			old.hideInfoWindow();
		}
		View v = adapter != null ? adapter.getInfoWindow(marker) : null;
		framed = v == null;
		if (v == null && adapter != null) {
			v = adapter.getInfoContents(marker);
		}
		if (v == null) {
			TextView text = new TextView(view.getContext());
			text.setTextColor(Color.BLACK);
			text.setText(marker.getTitle());
			v = text;
		}
		// Measured and laid out here, never added to a parent: the map only draws it
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int width = view.getWidth();
		v.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		window = v;
		view.invalidate();
	}

	// The window's bounds: bottom-centre 60dp (pin plus frame pointer) above the marker's point
	private Rect windowRect(Point point) {
		int left = point.x - window.getWidth() / 2;
		int bottom = point.y - (int) (60 * density + 0.5f);
		return new Rect(left, bottom - window.getHeight(), left + window.getWidth(), bottom);
	}

	private final class Surface extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int touchSlop;
		private float downX, downY, lastX, lastY;
		private boolean dragging;

		Surface(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (w > 0 && h > 0) {
				postLoaded();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Only a background colour and a grid are drawn, with none of the map tiles, roads or
			// labels the real map shows.
			canvas.drawColor(0xFFF2EFE9);
			// A faint grid fixed to the map, so panning shows
			double scale = scale();
			float step = 64 * density;
			float x0 = (float) ((getWidth() / 2.0 - camera.target.longitude * scale) % step);
			float y0 = (float) ((getHeight() / 2.0 + camera.target.latitude * scale) % step);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(0xFFDDD8CF);
			for (float x = x0 < 0 ? x0 + step : x0; x < getWidth(); x += step) {
				canvas.drawLine(x, 0, x, getHeight(), paint);
			}
			for (float y = y0 < 0 ? y0 + step : y0; y < getHeight(); y += step) {
				canvas.drawLine(0, y, getWidth(), y, paint);
			}
			Projection projection = getProjection();
			for (Marker marker : markers) {
				Point p = projection.toScreenLocation(marker.getPosition());
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFE53935);
				canvas.drawCircle(p.x, p.y, 8 * density, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(p.x, p.y, 8 * density, paint);
			}
			if (window != null) {
				Point p = projection.toScreenLocation(shown.getPosition());
				Rect r = windowRect(p);
				if (framed) {
					drawFrame(canvas, r, p);
				}
				canvas.save();
				canvas.translate(r.left, r.top);
				window.draw(canvas);
				canvas.restore();
			}
		}

		// White rounded rect around the contents with a pointer down towards the pin's top
		private void drawFrame(Canvas canvas, Rect r, Point p) {
			float pad = 4 * density;
			Path path = new Path();
			path.addRoundRect(new RectF(r.left - pad, r.top - pad, r.right + pad, r.bottom + pad),
					6 * density, 6 * density, Path.Direction.CW);
			Path pointer = new Path();
			pointer.moveTo(p.x - 8 * density, r.bottom + pad - 1);
			pointer.lineTo(p.x + 8 * density, r.bottom + pad - 1);
			pointer.lineTo(p.x, p.y - 40 * density);
			pointer.close();
			path.op(pointer, Path.Op.UNION);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(0xFFB0B0B0);
			canvas.drawPath(path, paint);
		}

		/**
		 * Only one-finger panning is handled here; pinch and double-tap zoom, which the real map
		 * supports, do nothing.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && uiSettings.gestures && Math.hypot(x - downX, y - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// The map follows the finger
					Projection projection = getProjection();
					Point centre = new Point(Math.round(getWidth() / 2f - (x - lastX)),
							Math.round(getHeight() / 2f - (y - lastY)));
					camera = camera(projection.fromScreenLocation(centre), camera.zoom);
					invalidate();
					lastX = x;
					lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					cameraChanged();
				} else if (Math.hypot(x - downX, y - downY) <= touchSlop) {
					tap(x, y);
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					cameraChanged();
				}
				dragging = false;
				break;
			}
			return true;
		}

		private void tap(float x, float y) {
			Projection projection = getProjection();
			// A tap on the shown window belongs to the window, not the map
			if (window != null && windowRect(projection.toScreenLocation(shown.getPosition()))
					.contains((int) x, (int) y)) {
				// The tap is swallowed with no callback. OnInfoWindowClickListener has no setter
				// here, while the real map calls it when the window is tapped.
				return;
			}
			Marker hit = null;
			double best = 24 * density;
			for (Marker marker : markers) {
				Point p = projection.toScreenLocation(marker.getPosition());
				double distance = Math.hypot(p.x - x, p.y - y);
				if (distance <= best) {
					best = distance;
					hit = marker;
				}
			}
			if (hit == null) {
				if (shown != null) {
					shown.hideInfoWindow();
				}
			} else if (markerListener == null || !markerListener.onMarkerClick(hit)) {
				hit.showInfoWindow();
				setCamera(camera(hit.getPosition(), camera.zoom));
			}
		}
	}
}
