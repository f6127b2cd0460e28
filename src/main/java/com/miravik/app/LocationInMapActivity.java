/*
 * Lets the user pick a place on a Google map, starting at the latitude and longitude passed in,
 * and returns the camera's centre with an address through the Done action. onResume sets the map
 * up once, when Play services are available. After that each camera move updates latitude and
 * longitude. A move of more than 500 m from the last looked-up point starts a getaddress task,
 * which reverse-geocodes off the UI thread and writes the result into the address field. The
 * "status" extra makes the screen view-only: the address field is hidden and no lookups run.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.miravik.Application.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LocationInMapActivity extends FragmentActivity {
	/** MapFrag instance that contains our map **/
	private SupportMapFragment mMapFragment = null;

	/** instance of our Google Map **/
	private GoogleMap mGoogleMap = null;
	/**
	 * The current map centre: seeded from the intent, overwritten on each camera move, read by
	 * getaddress and returned by the Done action.
	 */
	double latitude, longitude;
	EditText shopaddresstxt;
	String locationAddress = "";
	private String address = "", city = "", country = "";
	Boolean status = false;
	int i = 0;
	/**
	 * Point of the last address lookup; starting at 0,0 puts the first camera position far from
	 * it, so a lookup normally runs at once.
	 */
	double addlat = 0.0, addlong = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setcustomactionbar();
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		/** Set our view to our 'activity_map.xml' layout **/
		setContentView(R.layout.activity_map);
		shopaddresstxt = (EditText) findViewById(R.id.shopaddresstxt);

		/** detect our App's MapFrag and assign it to a global instance **/
		mMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		status = getIntent().getBooleanExtra("status", false);
		if (status) {
			// View-only mode: the address field is hidden and onCameraChange skips lookups.
			shopaddresstxt.setVisibility(View.GONE);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.donemenu, menu);

		MenuItem done_menu = menu.findItem(R.id.done_menu);
		done_menu.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reusing the launching intent returns its extras along with the chosen position
				// and address text.
				Intent intent = getIntent();
				// These hold the latest camera centre, which differs from the start point once the
				// map has moved.
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", shopaddresstxt.getText().toString());

				setResult(RESULT_OK, intent);
				finish();
			}

		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home: {

			finish();
		}

		}

		return super.onOptionsItemSelected(item);
	}

	private void setcustomactionbar() {
		ActionBar ab = getActionBar();
		setTitle("Location");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}

	/**
	 * Sets up the map if Google Play services are available and the map has
	 * not already been instantiated; otherwise shows the Play services error
	 * dialog.
	 */
	private void setUpMapIfNeeded() {

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// On failure the Play services error dialog is shown and the map stays unset, so each
		// later onResume checks again.
		if (resultCode != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
					this.getParent(), requestCode);

			dialog.show();

		} else { // Google Play Services are available
			// Do a null check to confirm that we have not already instantiated the
			// map.
			if (mGoogleMap == null) {
				mGoogleMap = mMapFragment.getMap();
				mGoogleMap.setMyLocationEnabled(true);
				mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
				mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
				mGoogleMap.getUiSettings().setAllGesturesEnabled(true);

				mGoogleMap.setTrafficEnabled(false);
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(latitude, longitude))
						.zoom(14)
						.build();

				mGoogleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));

				
				// Look up the address again once the camera has moved more than 500 m
				mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					
					@Override
					public void onCameraChange(CameraPosition cameraposition) {
						latitude = mGoogleMap.getCameraPosition().target.latitude;
						longitude = mGoogleMap.getCameraPosition().target.longitude;
						Location cameraLoc = new Location("locationA");

						cameraLoc.setLatitude(latitude);
						cameraLoc.setLongitude(longitude);

						Location lookedUpLoc = new Location("locationB");
						lookedUpLoc.setLatitude(addlat);
						lookedUpLoc.setLongitude(addlong);


						double distance = cameraLoc.distanceTo(lookedUpLoc);
						System.out.println("@@@distance:" + distance);


						// With status false and the last lookup at 0,0, a first move to any far
						// point gives a distance over 500 m and starts a lookup; a later 300 m
						// drag does not.
						if (distance > 500 && !status) {
							new getaddress().execute(new String[] { "" });
							// Updating the reference point right away means later small moves are
							// measured from here, not from the old point.
							addlat = latitude;
							addlong = longitude;
						}
					}
				});

			}
		}

	}

	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 pixels.
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	class getaddress extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("@@@calling address");
		}

		@Override
		protected String doInBackground(String... arg0) {
			Geocoder geocoder = new Geocoder(LocationInMapActivity.this,
					Locale.getDefault());
			try {

				// Reads the shared latitude and longitude at the moment the task runs, so it uses
				// the centre at that time; only one result is asked for.
				List<Address> addresses = geocoder.getFromLocation(latitude,
						longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					// Newer geocoders give the whole address as one line; missing lines stay empty.
					address = addresses.get(0).getAddressLine(0);
					city = Objects.toString(addresses.get(0).getAddressLine(1), "");
					country = Objects.toString(addresses.get(0).getAddressLine(2), "");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("@@@address:" + address);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyApplication.spinnerStop();
			// Runs on the UI thread; trim drops the trailing spaces left when city and country are
			// empty.
			shopaddresstxt.setText((address + " " + city + " " + country).trim());
		}
	}
}
