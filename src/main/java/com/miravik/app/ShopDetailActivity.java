/*
 * Loads the logged-in shopkeeper's shop from the server each time the screen resumes, fills the
 * detail text views and feeds a ViewPager that pages by itself through the shop image followed by
 * every offer image. A successful load stores the shop and offer list in DataManager, switches the
 * drawer labels from "Add" to "Edit" and then starts a second request that turns the shop's
 * category id into a name. The Handler runnable and the response handler share currentpage,
 * numberofpages and offerlist. onPause stops the paging loop and onResume reloads, which restarts
 * it. Drawer items open the add/edit screens, a suggest-category dialog or a logout confirmation.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.adapter.DrawerAdapter;
import com.miravik.adapter.ImageAdapter;
import com.miravik.internet.ConnectionDetector;
import com.torberix.wrapper.OfferWrapper;
import com.torberix.wrapper.ShopdetailWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer item click listener, so the order of the labels in values decides what
 * each tap does.
 */
public class ShopDetailActivity extends Activity implements AdapterView.OnItemClickListener{
	
	ActionBar ab;
	
	TextView shopnametxt,descriptiontxt,shopaddresstxt,
			 categorytxt,shopnumbertxt,endtime,starttime,favcount;
	
	DrawerAdapter drawerAdapter;
	
	/**
	 * Index of the page the auto-pager last moved to; it is never reset on reload, and the
	 * runnable wraps it to 0 once it reaches the last page.
	 */
	int currentpage = 0;
	/**
	 * Number of pager pages, set from offerlist.size() after each successful load.
	 */
	int numberofpages = 0;
	
	Handler handler;
	
	AsyncHttpClient client;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerArrowDrawable drawerArrow;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Drawer labels. Positions 0–3 must stay in this order because onItemClick switches on the
	 * position, not on the text.
	 */
	String[] values;
	
	ConnectionDetector cd;
	ViewPager viewPager;
	
	ImageAdapter imageadapter;
	
	/**
	 * Rebuilt on every successful load. Index 0 is always the shop image with offer id "0", and
	 * the server's offers follow it.
	 */
	ArrayList<OfferWrapper> offerlist;
	
	RelativeLayout mainlayout;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the paging loop while the screen is not visible; onResume reloads and posts it
		// again.
		if(handler != null)
		{
			handler.removeCallbacks(runnable);
		}
	}
	
	/**
	 * Self-rescheduling auto-pager. With numberofpages = 3 it moves 0→1→2→0 every 2 s. With 1 page
	 * it keeps setting page 0.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Returns to the first page after the last page (numberofpages - 1). Otherwise it steps
			// one page forward.
			if (currentpage >= numberofpages - 1) {
				currentpage = 0;
			} else {
				currentpage++;
			}
			viewPager.setCurrentItem(currentpage, true);
			// Posting itself again keeps the loop alive until removeCallbacks is called.
			handler.postDelayed(this, 2000);		
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_shopdetails);
		
		mainlayout = (RelativeLayout)findViewById(R.id.mainlayout);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerList = (ListView)findViewById(R.id.navdrawer);
		
		// The details stay hidden until a response with status 1 arrives.
		mainlayout.setVisibility(View.GONE);
		
		client = new AsyncHttpClient();
		
		cd = new ConnectionDetector(ShopDetailActivity.this);
		
		// Starts in "Add" mode. notifychangenavigationlist swaps the labels once the server says a
		// shop exists.
		values = new String[]{"Add Shop Detail", "Add Offers","Suggest New Category","Logout"};
		
		shopnametxt = (TextView)findViewById(R.id.shopnametxt);
		descriptiontxt = (TextView)findViewById(R.id.descriptiontxt);
		shopaddresstxt = (TextView)findViewById(R.id.shopaddresstxt);
		categorytxt = (TextView)findViewById(R.id.categorytxt);
		shopnumbertxt = (TextView)findViewById(R.id.shopnumbertxt);
		endtime = (TextView)findViewById(R.id.endtime);
		favcount = (TextView)findViewById(R.id.favcount);
		starttime = (TextView)findViewById(R.id.starttime);
		
		// Created on the main thread, so the runnable runs there and may touch viewPager.
		handler = new Handler();
		
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        offerlist = new ArrayList<>();
		
		/**
		 * Actionbar style setting 
		 */
		setActionbar();
		
		/**
		 * Navigation drawer setting
		 */
		setslidedrawer();		
	}
	
	private void setslidedrawer() {
	
		// Forcing left-to-right keeps the arrow animation pointing the same way whatever the
		// layout direction is.
		drawerArrow = new DrawerArrowDrawable(ShopDetailActivity.this) {
					@Override
					public boolean isLayoutRtl() {
						return false;
					}
				};
				
				mDrawerToggle = new ActionBarDrawerToggle(ShopDetailActivity.this,
				mDrawerLayout, drawerArrow, R.string.drawer_open, R.string.drawer_close) {

					@Override
					@SuppressLint("NewApi")
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						invalidateOptionsMenu();
					}
		
					@Override
					@SuppressLint("NewApi")
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						invalidateOptionsMenu();
					}
				};
		
				mDrawerLayout.setDrawerListener(mDrawerToggle);
				// Also called in onPostCreate, where the restored drawer state is known.
				mDrawerToggle.syncState();
				
				drawerAdapter = new DrawerAdapter(ShopDetailActivity.this,values);
				mDrawerList.setAdapter(drawerAdapter);		
				mDrawerList.setOnItemClickListener(this);
				
	}
	
	/**
	 * True only after the shop-detail call returned status 1. It drives the drawer labels, the
	 * extra passed to AddShopDetailActivity and the check for adding offers.
	 */
	Boolean Isedit = false;
	
	/**
	 * Replaces the labels but keeps the same four positions, so onItemClick stays valid in both
	 * modes.
	 */
	private void notifychangenavigationlist()
	{
		if(Isedit)
		{
			values = new String[]{"Edit Shop Detail", "Edit Offers","Suggest New Category","Logout"};
		}
		else
		{
			values = new String[]{"Add Shop Detail", "Add Offers","Suggest New Category","Logout"};
		}
		drawerAdapter.notifydata(values);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading on every resume shows changes made in the add/edit screens as soon as the user
		// comes back.
		callshopdetailapi();
		
	}
	
	@SuppressLint("NewApi")
	private void setActionbar() {
		ab = getActionBar();
		setTitle("Shop Detail");
		// Enabling home makes the app icon tap reach onOptionsItemSelected as android.R.id.home,
		// where it toggles the drawer.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}
	
	/**
	 * When the device is offline it only shows an alert and nothing is fetched. Otherwise the
	 * spinner is started here and stopped in both callbacks.
	 */
	private void callshopdetailapi()
	{
		if (cd.isConnectingToInternet()) {
			MyApplication.spinnerStart(ShopDetailActivity.this);
			client.get(MyApplication.BASEURL+MyApplication.GET_SHOP_DETAIL+"?shopkeeper_id="+MyApplication.getInstance().getShopkeeperId(), new AsyncHttpResponseHandler() {

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(int status, String response) {
					super.onSuccess(status, response);
					MyApplication.spinnerStop();
					System.out.println("response:"+response);
					try {
						JSONObject responseobj = new JSONObject(response);
						// Status 1 means the shopkeeper already has a shop. Any other status hides
						// the details and puts the drawer in "Add" mode.
						if(responseobj.getInt("status") == 1)
						{
							
							// A fresh list, so repeated resumes do not append to the previous
							// load.
							offerlist = new ArrayList<>();
							
							JSONObject shop = responseobj.getJSONObject("shop");
							
							mainlayout.setVisibility(View.VISIBLE);
							
							ShopdetailWrapper shopdetailWrapper = new ShopdetailWrapper();
							
							shopdetailWrapper.setStarttime(shop.getString("start_time"));
							shopdetailWrapper.setEndtime(shop.getString("end_time"));
							shopdetailWrapper.setShop_id(shop.getString("shop_id"));
							shopdetailWrapper.setShop_name(shop.getString("shop_name"));
							shopdetailWrapper.setDescription(shop.getString("description"));
							shopdetailWrapper.setAddress(shop.getString("address"));
							shopdetailWrapper.setShop_image(shop.getString("shop_image"));
							shopdetailWrapper.setLatitude(shop.getString("latitude"));
							shopdetailWrapper.setLongitude(shop.getString("longitude"));
							shopdetailWrapper.setLandline_no(shop.getString("landline_no"));
							try{
								shopdetailWrapper.setFav_count(shop.getString("fav_count"));
							}
							catch (Exception e) {
							}
							shopdetailWrapper.setCategory_id(shop.getString("category_id"));
							
							
							// Pseudo-offer with id "0" that carries the shop image, so the pager's
							// first page is the shop and the list holds at least one entry, e.g. 2
							// offers give 3 pages.
							OfferWrapper offerWrapper2 = new OfferWrapper();
							offerWrapper2.setOffer_id("0");
							offerWrapper2.setOffer_image(shopdetailWrapper.getShop_image());
							
							offerlist.add(offerWrapper2);
							
							
							// A missing "offer" key throws JSONException, which skips the rest of
							// this branch, including the text views and the mode switch.
							JSONArray offer = responseobj.getJSONArray("offer");
							
							for(int j=0;j<offer.length();j++)
							{
								OfferWrapper offerWrapper = new OfferWrapper();
								
								offerWrapper.setOffer_id(offer.getJSONObject(j).getString("offer_id"));
								offerWrapper.setOffer_image(offer.getJSONObject(j).getString("offer_image"));
								offerWrapper.setOffer_text(offer.getJSONObject(j).getString("offer_intext"));
								offerWrapper.setExpiry_date(offer.getJSONObject(j).getString("expire_time"));
								offerWrapper.setIsactive(offer.getJSONObject(j).getString("is_active"));
								
								offerlist.add(offerWrapper);
								
							}
							
							// Makes the list readable to other code through the DataManager
							// singleton.
							DataManager.getInstance().setOfferlist(offerlist);
							
							imageadapter = new ImageAdapter(ShopDetailActivity.this, offerlist);
							
							viewPager.setAdapter(imageadapter);
							
							if(offerlist.size() > 0)
							{
								// Removing first stops a reload from starting a second loop
								// alongside the one already queued.
								handler.removeCallbacks(runnable);
								handler.postDelayed(runnable, 2000);
							}
							
							
							// Set after the post, but the runnable first runs 2 s later on this
							// same thread, so it sees the new count.
							numberofpages = offerlist.size();
							
							shopnametxt.setText(shopdetailWrapper.getShop_name());
							descriptiontxt.setText(shopdetailWrapper.getDescription());
							shopaddresstxt.setText(shopdetailWrapper.getAddress());
							starttime.setText(shopdetailWrapper.getStarttime());
							endtime.setText(shopdetailWrapper.getEndtime());
							favcount.setText(shopdetailWrapper.getFav_count()+" People Favorite this");
							shopnumbertxt.setText(shopdetailWrapper.getLandline_no());
							
							Isedit = true;	
							
							// Must be stored before callgetcategorylist, whose response reads
							// category_id back from DataManager.
							DataManager.getInstance().setShopdetailWrapper(shopdetailWrapper);
							
							notifychangenavigationlist();
							// Chained here because the category name can only be matched once the
							// shop's category id is known.
							callgetcategorylist();
						}
						else
						{
							mainlayout.setVisibility(View.GONE);
							Isedit = false;			
							notifychangenavigationlist();
						}
					} catch (JSONException e) {
						// Parse errors are only printed. The spinner was already stopped above.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String response) {
					super.onFailure(error, response);
					// A failed request only stops the spinner, and the screen keeps whatever the
					// last load showed.
					MyApplication.spinnerStop();
				}
			});
		}
		else
		{
			MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), ShopDetailActivity.this);
		}
	}
	
	/**
	 * Fetches the full category list and shows the name of the first entry whose category_id
	 * matches the stored shop's, ignoring case. If none matches, categorytxt keeps its previous
	 * text.
	 */
	private void callgetcategorylist() {
		if (cd.isConnectingToInternet()) {
			MyApplication.spinnerStart(ShopDetailActivity.this);
			client.get(MyApplication.BASEURL+MyApplication.GETCATEGORYLIST, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int status, String response) {
					super.onSuccess(status, response);
					MyApplication.spinnerStop();
					System.out.println("response:"+response);
					try {
						JSONObject responseobj = new JSONObject(response);
						if(responseobj.getInt("status") == 1)
						{
							JSONArray data = responseobj.getJSONArray("data");
							for(int i=0;i<data.length();i++)
							{
								// For example, a shop category_id "5" stops at the first data
								// entry with category_id "5" and shows its category_name.
								if(DataManager.getInstance().getShopdetailWrapper().getCategory_id().equalsIgnoreCase(data.getJSONObject(i).getString("category_id")))
								{
									categorytxt.setText(data.getJSONObject(i).getString("category_name"));
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String response) {
					super.onFailure(error, response);
					MyApplication.spinnerStop();
					
				}
			});
		}
		else
		{
			MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), ShopDetailActivity.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// A home tap toggles the drawer, and the item is still passed on to super.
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
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the instance state is restored makes the arrow match whether the drawer
		// reopened open or closed.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle update its drawable for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	

	/**
	 * Every case closes the drawer first if it is open, then acts on the position in values.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			
			// Passes the current mode, so the target screen knows whether the server already
			// returned a shop.
			startActivity(new Intent(ShopDetailActivity.this,AddShopDetailActivity.class).putExtra("Isedit", Isedit));			
			break;
		case 1:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}	
			// Offers are only allowed once a shop exists. Otherwise the user gets an alert asking
			// for shop details first.
			if(Isedit)
			{
				startActivity(new Intent(ShopDetailActivity.this,AddoffersActivity.class));			
			}
			else
			{
				MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.add_shop_detail_before_add_offer), ShopDetailActivity.this);
			}
			break;
		case 2:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}	
				
			suggestcustomcategory();
			
			break;
		case 3:
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}	
				
			LogoutFuntion();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a dialog whose EditText sits in a padded RelativeLayout. OK sends the typed name, and
	 * Cancel just dismisses the dialog.
	 */
	private void suggestcustomcategory() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopDetailActivity.this);

		alertDialog.setTitle("Suggest New Category");

		final EditText input = new EditText(ShopDetailActivity.this);
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp.setMargins(10, 10, 10, 10);
		relativeLayout.setLayoutParams(lp);
		relativeLayout.setPadding(10, 20, 10, 20);
		
		input.setLayoutParams(lp1);
		relativeLayout.addView(input);
		
		input.setHint("Category name");

		alertDialog.setView(relativeLayout);
		
		alertDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only a zero-length text counts as empty, so a name made only of spaces is still
				// sent.
				if(TextUtils.isEmpty(input.getText().toString()))
				{
					MyApplication.popErrorMsg(getResources().getString(R.string.error),getResources().getString(R.string.enter_category_name),ShopDetailActivity.this);
				}
				else
				{
					// Hides the keyboard before the request starts so it does not stay over the
					// spinner.
					hideKeyboard();
					callsuggestcategorylist(input.getText().toString());				
					dialog.cancel();
				}
			}
		});

		alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				
				dialog.cancel();
			}
		});

		alertDialog.show();

	}
	
	/**
	 * Uses the focused view's window token. If nothing has focus, the keyboard is left as it is.
	 */
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void callsuggestcategorylist(String categoryname) {
		if (cd.isConnectingToInternet()) {
			MyApplication.spinnerStart(ShopDetailActivity.this);
			
			// Uri.encode keeps spaces and "&" in the name from breaking the query, e.g. "Pet Food"
			// becomes "Pet%20Food".
			client.get(MyApplication.BASEURL+MyApplication.CREATE_CUSTOMCATEGORY+"?category_name="+Uri.encode(categoryname), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int status, String response) {
					super.onSuccess(status, response);
					MyApplication.spinnerStop();
					System.out.println("response:"+response);
					try {
						JSONObject responseobj = new JSONObject(response);
						// Only status 1 shows the server's message. Other statuses give the user
						// no feedback.
						if(responseobj.getInt("status") == 1)
						{
							MyApplication.popErrorMsg("Message", responseobj.getString("message"), ShopDetailActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String response) {
					super.onFailure(error, response);
					MyApplication.spinnerStop();
				}
			});
		}
		else
		{
			MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), ShopDetailActivity.this);
		}
	}
	
	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by tapping outside or pressing
	 * back. Yes clears the stored app data, starts WelcomeActivity with CLEAR_TASK|NEW_TASK so the
	 * back stack is dropped, then finishes this screen.
	 */
	private void LogoutFuntion()
	 {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShopDetailActivity.this);
			alertDialogBuilder.setTitle(getResources().getString(R.string.logout));		 
			alertDialogBuilder.setMessage(getResources().getString(R.string.Are_you_sure_to_logout))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						MyApplication.getInstance().clearalldata();
						startActivity(new Intent(ShopDetailActivity.this, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
						finish();
					}
				  })
				.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					 }
				});
			
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();		
	 }

}
