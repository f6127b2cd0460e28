/*
 * Plots each shop from the shared DataManager list that has a latitude as a Google Map marker
 * whose title is the shop's list index, then fits the camera to all of them once the map has
 * loaded. A marker tap recentres the camera a little above the marker and shows one shared
 * info-window view filled from that shop. The window's button opens CustomerShopDetailActivity
 * with the index parsed back from the title. This title-to-index mapping ties the marker loop,
 * getInfoContents and onClickConfirmed together. All of this runs only when Google Play services
 * are available; otherwise the services' error dialog is shown.
 */
package com.miravik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.app.CustomerShopDetailActivity;
import com.miravik.app.R;
import com.torberix.wrapper.ShopdetailWrapper;

import java.util.ArrayList;

public class MapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener{
	GoogleMap mGoogleMap;
	ArrayList<ShopdetailWrapper> shoplist;
	TextView title, description,snippettxt;
	ImageView image;
	Button viewbtn;
	/**
	 * Inflated once and returned for every marker, so its child views always hold the last shop
	 * rendered.
	 */
	private ViewGroup infoWindow;
	private OnInfoWindowElemTouchListener infoButtonListener;
	/**
	 * Collects each plotted position; it is built in onMapLoaded to frame them all.
	 */
	private LatLngBounds.Builder bc;
	/**
	 * Counts re-shows of the current info window; it is reset on every marker click and again when
	 * it reaches 3.
	 */
	int reshowCount=0;
	/** Runs the delayed re-shows; a new marker click drops those still pending for the last one. */
	final Handler handler=new Handler();
	MapWrapperLayout mapWrapperLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		bc = new LatLngBounds.Builder();
		shoplist = DataManager.getInstance().getShoplist();
		mapWrapperLayout = (MapWrapperLayout) getView().findViewById(R.id.map_relative_layout);
		if (status == ConnectionResult.SUCCESS) {
			mGoogleMap = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			mGoogleMap.setMyLocationEnabled(true);
			// 60dp is converted to pixels, for example 120 on a density-2.0 screen, and passed to
			// the wrapper layout together with the map.
			mapWrapperLayout.init(mGoogleMap, getPixelsFromDp(getActivity(), 60));

			// Setting a custom info window adapter for the google map
			infoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
			image=(ImageView)infoWindow.findViewById(R.id.image);
			title = (TextView) infoWindow.findViewById(R.id.title);
			description = (TextView) infoWindow.findViewById(R.id.description);
			snippettxt = (TextView) infoWindow.findViewById(R.id.snippettxt);
			viewbtn=(Button)infoWindow.findViewById(R.id.viewbtn);

			mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					float container_height = getActivity().getResources().getDimension(R.dimen.margin200);
					Projection projection = mGoogleMap.getProjection();
					Point markerScreenPosition = projection.toScreenLocation(marker.getPosition());
					// The target point lies half the margin200 dimension plus a further 80 pixels
					// above the marker's screen position, so centring there puts the marker below
					// the middle and leaves room for the window above it; a marker at y=900 with a
					// 400-pixel dimension gives y=900-200-80=620.
					Point pointHalfScreenAbove = new Point(markerScreenPosition.x,(int) (markerScreenPosition.y - container_height /2.0f)-80);
					LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);
					marker.showInfoWindow();
					CameraUpdate center=CameraUpdateFactory.newLatLng(aboveMarkerLatLng);
					mGoogleMap.moveCamera(center);
					mGoogleMap.animateCamera(center);
					marker.showInfoWindow();
					reshowCount=0;
					// Re-show the info window a few times while the camera moves
					handler.removeCallbacksAndMessages(null);
					// Re-shows the window 500, 1000 and 1500 ms after the tap: each run increments
					// reshowCount and reposts itself until the third run, where the count reaches
					// 3 and the loop stops and resets. Because Maps draws an info window as a
					// static image, these re-shows also let a shop image that loads after the
					// first render appear.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							marker.showInfoWindow();
							reshowCount++;
							if(reshowCount==3){
								handler.removeCallbacks(this);
								reshowCount=0;
							}else{
								handler.postDelayed(this, 500);
							}

						}
					},500);
					// Returning true consumes the click, so the map skips its default centring and
					// window opening; both are done above instead.
					return true;
				}
			});

			// Views inside an info window are drawn as an image and get no touches of their own,
			// so the button gets this touch listener, which getInfoContents keeps pointed at the
			// current marker through setMarker.
			infoButtonListener = new OnInfoWindowElemTouchListener(viewbtn,
					getResources().getDrawable(R.drawable.submitbutton),
					getResources().getDrawable(R.drawable.submitbutton)) {

				//here we can perform some action triggered after clicking the button
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					// The marker title is the shop index written in the marker loop below.
					int position=Integer.parseInt(marker.getTitle());
					startActivity(new Intent(getActivity(), CustomerShopDetailActivity.class).putExtra("position",position));
				}
			};
			viewbtn.setOnTouchListener(infoButtonListener);

			mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default window frame and makes the map call
					// getInfoContents for the content.
					return null;
				}

				@Override
				public View getInfoContents(final Marker marker) {
					infoButtonListener.setMarker(marker);
					// Parses back the index written as the marker title, for example "4" selects
					// shoplist.get(4).
					int position=Integer.parseInt(marker.getTitle());
					description.setVisibility(View.VISIBLE);
					snippettxt.setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					image.setVisibility(View.VISIBLE);
					title.setText(shoplist.get(position).getShop_name());
					description.setText(shoplist.get(position).getDescription());
					snippettxt.setText("Offer: "+shoplist.get(position).getOffer_intext());
					// The offer text is filled in, but the view is left invisible, so it keeps its
					// layout space without being seen.
					snippettxt.setVisibility(View.INVISIBLE);
					// The image view is shared too: another marker's picture is cleared, and a load
					// that finishes after another marker was chosen is dropped.
					if (!marker.equals(image.getTag())) {
						image.setImageDrawable(null);
						image.setTag(marker);
					}
					// The load is asynchronous; its bitmap reaches the window only when the window
					// is next shown, such as by the re-show loop started on the marker click.
					MyApplication.imageLoader.loadImage(shoplist.get(position).getShop_image(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,Bitmap loadedImage) {
							if (marker.equals(image.getTag())) {
								image.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
					// The wrapper layout is given the marker and this view on every render, before
					// the view is returned to the map.
					mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
					return infoWindow;
				}
			});


			// Marker titles hold the shop's index in shoplist
			for (int i = 0; i < shoplist.size(); i++) {
				MarkerOptions markerOptions = new MarkerOptions();
				String lat1 = shoplist.get(i).getLatitude();
				String lng1 = shoplist.get(i).getLongitude();
				// Only the latitude decides whether a shop is plotted: an empty one gives no
				// marker and leaves the shop out of the bounds, while the longitude is parsed as
				// given.
				if(lat1.equalsIgnoreCase("")){
				}else{
					Double lat =Double.parseDouble(lat1);
					Double lng = Double.parseDouble(lng1);
					LatLng latLng = new LatLng(lat, lng);
					bc.include(latLng);
					markerOptions.position(latLng);
					// The title holds the index as a string, for example "7" for the eighth shop,
					// which the click and render code parse back.
					markerOptions.title(i+"");
					mGoogleMap.addMarker(markerOptions);
				}
			}
			mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					try {
						if (bc != null) {
							// Fits all included positions with 100 pixels of padding once the map
							// has loaded and has a size; if no shop had a latitude, the builder
							// has no points, build() throws and the catch below reports it,
							// leaving the camera where it was.
							mGoogleMap.moveCamera(
									CameraUpdateFactory.newLatLngBounds(
											MapFragment.this.bc.build(), 100));
							mGoogleMap.setOnCameraChangeListener(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
					getActivity(), requestCode);
			dialog.show();
		}
	}
	
	/**
	 * Converts dp to pixels rounded to the nearest whole pixel: at density 1.5, 60dp gives 90 +
	 * 0.5 = 90.5, which the int cast truncates to 90.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp *scale + 0.5f);
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container,
				false);
		return rootView;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}
}
