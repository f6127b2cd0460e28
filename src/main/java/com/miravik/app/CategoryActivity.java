/*
 * Loads the category list from the server once on creation, shows it in a list, and narrows it as
 * the user types in the search box. Tapping a category posts its id, the stored coordinates and
 * the customer id to fetch nearby shops. The shop and offer data is parsed into wrappers, stored
 * in the DataManager singleton, and HomeActivity is opened. Coordinates come from the first
 * non-zero fix of a Play Services location client, which is connected in onResume, or from the map
 * screen through request code 100. A side drawer offers changing location, loading favourite shops
 * through the same parse-and-open path, and logging out.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.adapter.CategoryAdapter;
import com.miravik.adapter.DrawerAdapter;
import com.miravik.internet.ConnectionDetector;
import com.torberix.wrapper.CategoryWrapper;
import com.torberix.wrapper.OfferWrapper;
import com.torberix.wrapper.ShopdetailWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as the listener for the category list, as the location listener, and as the connection
 * callbacks passed to the location client created in onResume.
 */
public class CategoryActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		GooglePlayServicesClient.ConnectionCallbacks {

	LocationManager manager;
	ConnectionDetector cd;
	AsyncHttpClient client;
	ListView categorylistview;
	/**
	 * categorylist holds every category from the last successful load; copycategorylist holds only
	 * the most recent non-empty search result.
	 */
	ArrayList<CategoryWrapper> categorylist,copycategorylist;
	CategoryAdapter categoryAdapter;
	EditText searchbox;

	/** set Slide drawer */
	private DrawerLayout mDrawerLayout;
	/**
	 * The drawer click switch relies on this order: position 0 changes location, 1 loads
	 * favourites, 2 logs out.
	 */
	String[] values;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerArrowDrawable drawerArrow;
	DrawerAdapter drawerAdapter;
	ArrayList<ShopdetailWrapper> shoplist;
	/**
	 * Asks for high-accuracy fixes every 1000 ms, or as often as every 16 ms. Updates stop after
	 * the first non-zero fix in onLocationChanged.
	 */
	private final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(1000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Zero means no fix yet. The shop request sends them even then, because latitude + "" turns 0
	 * into "0.0".
	 */
	private double latitude = 0, longitude = 0;
	/**
	 * The list the adapter currently shows. onItemClick indexes it by row position, so it must be
	 * reassigned together with each adapter update.
	 */
	ArrayList<CategoryWrapper> maincategorylist;
	private LocationClient mLocationClient;
	ActionBar ab;
	/**
	 * Replaced with a new list for each parsed shop, so after a parse it holds the last shop's
	 * offers.
	 */
	ArrayList<OfferWrapper> offerlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		// Must be set before setslidedrawer, which builds the drawer adapter from these labels.
		values = new String[] { "Change My Location", "My Favorites", "Logout" };

		searchbox = (EditText) findViewById(R.id.searchbox);
		categorylistview = (ListView) findViewById(R.id.categorylist);

		setActionbar();

		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off, the user is only alerted and setup continues, so latitude and longitude
		// may stay 0 until a fix or a map result arrives.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			MyApplication
					.showGPSDisabledAlertToUser(CategoryActivity.this);
		}
		/* Slide drawer */
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navdrawer);

		// The HTTP client and connection detector are created before callgetcategorylist, which
		// uses both immediately.
		client = new AsyncHttpClient();
		cd = new ConnectionDetector(CategoryActivity.this);
		categorylistview.setOnItemClickListener(CategoryActivity.this);
		categorylist = new ArrayList<CategoryWrapper>();
		copycategorylist = new ArrayList<CategoryWrapper>();
		maincategorylist = new ArrayList<CategoryWrapper>();
		callgetcategorylist();
		setslidedrawer();

		searchbox.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				// the category list has not been loaded yet
				if (categoryAdapter == null) {
					return;
				}
				// Matching is a case-insensitive substring test. For example, the key "FOO" keeps
				// "Food" and "Fast food" but drops "Fashion". An empty key shows the full list
				// again.
				String searchkey=searchbox.getText().toString();
				if (!(searchkey.equalsIgnoreCase(""))) {
				// A fresh list is built on each keystroke, so earlier results never build up.
				copycategorylist=new ArrayList<CategoryWrapper>();
				for (int i = 0; i <categorylist.size(); i++) {
					if(categorylist.get(i).getCategory_name().toLowerCase().contains(searchkey.toLowerCase()))
					{
						copycategorylist.add(categorylist.get(i));
					}
				}
				maincategorylist=copycategorylist;
				categoryAdapter.notifydata(maincategorylist);
				}
				else
				{
					// Points at the same list object as categorylist, not a copy.
					maincategorylist=categorylist;
					categoryAdapter.notifydata(maincategorylist);
				}
			}
		});
	}

	/**
	 * Issues a parameterless GET and, on status 1, fills categorylist and creates the adapter. For
	 * any other status, or a JSONException, the adapter stays null, and the search watcher then
	 * returns early.
	 */
	private void callgetcategorylist() {
		if (cd.isConnectingToInternet()) {
			// Reset so that calling this again does not append duplicates to the previous result.
			categorylist = new ArrayList<CategoryWrapper>();
			MyApplication.spinnerStart(CategoryActivity.this);

			client.get(MyApplication.BASEURL + MyApplication.GETCATEGORYLIST,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int status, String response) {
							super.onSuccess(status, response);
							// The spinner is stopped before parsing, so it closes even if the JSON
							// is malformed.
							MyApplication.spinnerStop();
							System.out.println("response:" + response);
							JSONObject responseobj;

							try {
								responseobj = new JSONObject(response);

								if (responseobj.getInt("status") == 1) {
									JSONArray data = responseobj
											.getJSONArray("data");
									for (int i = 0; i < data.length(); i++) {
										CategoryWrapper categoryWrapper = new CategoryWrapper();
										categoryWrapper.setCategory_id(data
												.getJSONObject(i).getString(
														"category_id"));
										categoryWrapper.setCategory_name(data
												.getJSONObject(i).getString(
														"category_name"));

										categorylist.add(categoryWrapper);
									}
									
									maincategorylist=categorylist;

									// The adapter is built only here, after the full list is
									// parsed. The search watcher checks for null until then.
									categoryAdapter = new CategoryAdapter(
											CategoryActivity.this,
											maincategorylist);
									categorylistview
											.setAdapter(categoryAdapter);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							MyApplication.spinnerStop();
						}
					});
		} else {
			MyApplication.popErrorMsg(
					"Alert!",
					getResources().getString(
							R.string.Please_connect_internet_connection),
					CategoryActivity.this);
		}

	}

	@SuppressLint("NewApi")
	private void setActionbar() {
		// Enabling the home button routes taps on the drawer icon to onOptionsItemSelected as
		// android.R.id.home, which toggles the drawer.
		ab = getActionBar();
		setTitle("Home");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

	}

	@SuppressLint("NewApi")
	private void setslidedrawer() {
		// Overridden to always report left-to-right, so the arrow drawable is drawn in that
		// orientation.
		drawerArrow = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return false;
			}
		};
		mDrawerToggle = new ActionBarDrawerToggle(CategoryActivity.this,
				mDrawerLayout, drawerArrow, R.string.drawer_open,
				R.string.drawer_close) {

			@SuppressLint("NewApi")
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
				// creates call to
				// onPrepareOptionsMenu()
			}

			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
				// creates call to
				// onPrepareOptionsMenu()
			}
		};
		// The toggle must be registered as the drawer listener so its open and close callbacks
		// run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Matches the arrow indicator to the drawer's current open or closed state.
		mDrawerToggle.syncState();

		drawerAdapter = new DrawerAdapter(CategoryActivity.this, values);
		mDrawerList.setAdapter(drawerAdapter);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Each case closes the drawer first, if it is open, before starting its
					// action.
					if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
						mDrawerLayout.closeDrawer(mDrawerList);
					}

					// Passes the current coordinates and status true to the map screen. The result
					// comes back to onActivityResult under request code 100.
					startActivityForResult(new Intent(CategoryActivity.this,
							LocationInMapActivity.class).putExtra("latitude",
							latitude).putExtra("longitude", longitude).putExtra("status",true),100);

					break;
				case 1:

					if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
						mDrawerLayout.closeDrawer(mDrawerList);
					}
					callgetshopfavoriteslist();

					break;
				case 2:

					if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
						mDrawerLayout.closeDrawer(mDrawerList);
					}
					LogoutFuntion();

					break;
				}
			}

		});

	}

	/**
	 * Posts the customer id and parses shops in the same way as callgetshoplist, except that
	 * is_fav is not read and category_id comes from the response. On status 1 it stores the shops
	 * in DataManager and opens HomeActivity, even if the shop array is empty.
	 */
	private void callgetshopfavoriteslist() {
		if (cd.isConnectingToInternet()) {

			MyApplication.spinnerStart(CategoryActivity.this);
			RequestParams params = new RequestParams();
			params.put("customer_id", MyApplication.getCustomerId());
			// Replaced before the request, so results from an earlier request are not mixed in.
			shoplist = new ArrayList<ShopdetailWrapper>();
			client.post(MyApplication.BASEURL + MyApplication.GET_FAVSHOPS,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int status, String response) {
							super.onSuccess(status, response);
							MyApplication.spinnerStop();
							System.out.println("response:" + response);

							JSONObject responseobj;
							try {
								responseobj = new JSONObject(response);
								if (responseobj.getInt("status") == 1) {
									JSONArray shoparray = responseobj
											.getJSONArray("shop");
									for (int i = 0; i < shoparray.length(); i++) {
										// Each shop's offer list starts with an entry whose offer
										// id is "0" and whose image is the shop image. A shop with
										// two offers therefore yields three entries.
										offerlist = new ArrayList<OfferWrapper>();
										JSONObject shop = shoparray
												.getJSONObject(i);
										ShopdetailWrapper shopdetailWrapper = new ShopdetailWrapper();
										shopdetailWrapper.setStarttime(shop
												.getString("start_time"));
										shopdetailWrapper.setEndtime(shop
												.getString("end_time"));
										shopdetailWrapper.setShop_id(shop
												.getString("shop_id"));
										shopdetailWrapper.setShop_name(shop
												.getString("shop_name"));
										shopdetailWrapper
												.setDescription(shop
														.getString("description"));
										shopdetailWrapper.setAddress(shop
												.getString("address"));
										shopdetailWrapper.setShop_image(shop
												.getString("shop_image"));
										shopdetailWrapper.setLatitude(shop
												.getString("latitude"));
										shopdetailWrapper.setLongitude(shop
												.getString("longitude"));
										shopdetailWrapper.setLandline_no(shop
												.getString("landline_no"));
										// Caught here so that a missing key skips only this field.
										// Otherwise the outer JSONException catch would drop the
										// whole result and HomeActivity would not open.
										try {
										shopdetailWrapper.setCategory_id(shop
												.getString("category_id"));
										} catch (Exception e) {
											// category_id is optional here
										}
										
										OfferWrapper offerWrapper =new OfferWrapper();
										offerWrapper.setOffer_id("0");
										offerWrapper.setOffer_image(shopdetailWrapper.getShop_image());
										offerlist.add(offerWrapper );
										
										// offer_image is read with getJSONArray, so a shop without
										// this array throws. The outer catch then drops the entire
										// response.
										JSONArray offer = shop
												.getJSONArray("offer_image");
										for (int j = 0; j < offer.length(); j++) {
											OfferWrapper offerWrapper1 = new OfferWrapper();
											offerWrapper1.setOffer_image(offer
													.getJSONObject(j)
													.getString("offer_image"));
											offerWrapper1.setOffer_text(offer
													.getJSONObject(j)
													.getString("offer_intext"));
											offerWrapper1.setExpiry_date(offer
													.getJSONObject(j)
													.getString("expire_time"));
											offerlist.add(offerWrapper1);
										}
										shopdetailWrapper
												.setOfferlist(offerlist);
										// Overwritten on every loop pass, so DataManager ends up
										// holding only the last shop's offer list.
										DataManager.getInstance().setOfferlist(offerlist);

										shoplist.add(shopdetailWrapper);
									}
									// Stored before HomeActivity starts, so that screen can read
									// the shops from the singleton.
									DataManager.getInstance().setShoplist(shoplist);
									startActivity(new Intent(
											CategoryActivity.this,
											HomeActivity.class));

								} else {
									MyApplication
											.popErrorMsg(
													"Alert!",
													"No Data Found For This Category",
													CategoryActivity.this);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							MyApplication.spinnerStop();
						}
					});

		} else {
			MyApplication
					.popErrorMsg(
							"Alert!",
							"Please connect to working Internet connection!",
							CategoryActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled, and super is called only inside this branch. Missing extras
		// default to 0, which the rest of the class treats as having no fix.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				// Writes the coordinates directly. onLocationChanged does not overwrite them
				// afterwards, because it only writes while latitude is 0.
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void LogoutFuntion() {
		// The dialog cannot be dismissed by back or an outside tap, so the user must pick yes or
		// no.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				CategoryActivity.this);
		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.logout));
		// set dialog message
		alertDialogBuilder
				.setMessage(
						getResources().getString(R.string.Are_you_sure_to_logout))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

								// Application data is cleared before WelcomeActivity starts.
								// CLEAR_TASK with NEW_TASK then drops this activity's back stack,
								// and finish closes this screen.
								MyApplication.getInstance().clearalldata();

								startActivity(new Intent(
										CategoryActivity.this,
										WelcomeActivity.class)
										.setFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_NEW_TASK));
								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * The position refers to maincategorylist, the filtered rows shown. For example, after
	 * filtering down to "Fast food" alone, position 0 is that category, not the first category of
	 * the full list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		callgetshoplist(maincategorylist.get(position).getCategory_id());

	}

	/**
	 * category_id is final so the response handler can stamp it on every parsed shop. Coordinates
	 * are sent as they are at call time, "0.0" if no fix has arrived yet.
	 */
	private void callgetshoplist(final String category_id) {

		if (cd.isConnectingToInternet()) {

			MyApplication.spinnerStart(CategoryActivity.this);
			RequestParams params = new RequestParams();
			params.put("category_id", category_id);
			params.put("latitude", latitude + "");
			params.put("longitude", longitude + "");

			params.put("customer_id", MyApplication.getCustomerId());
			// Replaced before the request, so results from an earlier request are not mixed in.
			shoplist = new ArrayList<ShopdetailWrapper>();
			System.out.println("@@@api:"+MyApplication.BASEURL + MyApplication.GET_NEARBYSHOP);
			System.out.println("@@@category_id:"+category_id);
			System.out.println("@@@latitude:"+latitude);
			System.out.println("@@@longitude:"+longitude);
			client.post(MyApplication.BASEURL + MyApplication.GET_NEARBYSHOP,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int status, String response) {
							super.onSuccess(status, response);
							MyApplication.spinnerStop();
							System.out.println("response:" + response);

							JSONObject responseobj;
							try {
								responseobj = new JSONObject(response);
								if (responseobj.getInt("status") == 1) {
									JSONArray shoparray = responseobj
											.getJSONArray("shop");
									for (int i = 0; i < shoparray.length(); i++) {
										offerlist = new ArrayList<OfferWrapper>();
										JSONObject shop = shoparray
												.getJSONObject(i);
										ShopdetailWrapper shopdetailWrapper = new ShopdetailWrapper();
										shopdetailWrapper.setStarttime(shop
												.getString("start_time"));
										shopdetailWrapper.setEndtime(shop
												.getString("end_time"));
										shopdetailWrapper.setShop_id(shop
												.getString("shop_id"));
										// is_fav is read with getString, so a shop without it
										// throws. The outer catch then drops the whole response.
										shopdetailWrapper.setIs_fav(shop
												.getString("is_fav"));
										
										shopdetailWrapper.setShop_name(shop
												.getString("shop_name"));
										shopdetailWrapper
												.setDescription(shop
														.getString("description"));
										shopdetailWrapper.setAddress(shop
												.getString("address"));
										shopdetailWrapper.setShop_image(shop
												.getString("shop_image"));
										shopdetailWrapper.setLatitude(shop
												.getString("latitude"));
										shopdetailWrapper.setLongitude(shop
												.getString("longitude"));
										shopdetailWrapper.setLandline_no(shop
												.getString("landline_no"));

										// The category is taken from the request rather than the
										// response, so each shop carries the tapped category's id.
										shopdetailWrapper
												.setCategory_id(category_id);
										
										// Same layout as the favourites parse: an entry with id
										// "0" showing the shop image comes before the real offers.
										OfferWrapper offerWrapper =new OfferWrapper();
										offerWrapper.setOffer_id("0");
										offerWrapper.setOffer_image(shopdetailWrapper.getShop_image());
										offerlist.add(offerWrapper );
										
										JSONArray offer = shop
												.getJSONArray("offer_image");
										for (int j = 0; j < offer.length(); j++) {
											OfferWrapper offerWrapper1 = new OfferWrapper();
											offerWrapper1.setOffer_image(offer
													.getJSONObject(j)
													.getString("offer_image"));
											offerWrapper1.setOffer_text(offer
													.getJSONObject(j)
													.getString("offer_intext"));
											offerWrapper1.setExpiry_date(offer
													.getJSONObject(j)
													.getString("expire_time"));
											offerlist.add(offerWrapper1);
										}
										shopdetailWrapper
												.setOfferlist(offerlist);
										// As in the favourites parse, DataManager keeps only the
										// last shop's offers.
										DataManager.getInstance().setOfferlist(offerlist);
										shoplist.add(shopdetailWrapper);
									}
									DataManager.getInstance().setShoplist(shoplist);
									startActivity(new Intent(
											CategoryActivity.this,
											HomeActivity.class));

								} else {
									MyApplication
											.popErrorMsg(
													"Alert!",
													"No Data Found For This Category",
													CategoryActivity.this);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							MyApplication.spinnerStop();
						}
					});

		} else {
			MyApplication
					.popErrorMsg(
							"Alert!",
							"Please connect to working Internet connection!",
							CategoryActivity.this);
		}
	}

	/**
	 * Stores only the first fix while latitude is 0, then removes updates. For example, a first
	 * fix at latitude 12.9 is stored and stops updates. A fix at latitude exactly 0 leaves updates
	 * running.
	 */
	public void onLocationChanged(Location location) {
		if (latitude == 0) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		System.out.println("latitude:" + latitude);
		System.out.println("longitude:" + longitude);

		// Checking isConnected first avoids asking a disconnected client to remove updates.
		if (latitude != 0) {
			if (mLocationClient.isConnected()) {
				mLocationClient.removeLocationUpdates(this);
			}
		}
	}

	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null-checked because the client is only created in onResume.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Created once with this activity as its callbacks, then reconnected on each resume.
		// onConnected requests updates again, and if a fix is already stored the next callback
		// just removes them.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(),
					this, this);
		}
		
		mLocationClient.connect();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Starts updates only after connecting, using the shared REQUEST settings.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onDisconnected() {
		// Updates are removed only while the client still reports a connection.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		
	}
}
