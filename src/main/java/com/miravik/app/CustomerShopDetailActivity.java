/*
 * Shows one shop's details and auto-scrolls a ViewPager of that shop's offers. The shop is picked
 * by the "position" extra from DataManager's shop list. onCreate fills the text views and starts a
 * category request, whose reply fills the category label later. The shared handler and runnable
 * drive the slider: onResume starts a two-second cycle only when there are offers, and onPause
 * stops it. The runnable reads currentpage and numberofpages on each tick.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.adapter.ImageAdapter;
import com.miravik.internet.ConnectionDetector;
import com.torberix.wrapper.OfferWrapper;
import com.torberix.wrapper.ShopdetailWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerShopDetailActivity extends Activity {

	ActionBar ab;
	TextView shopnametxt,descriptiontxt,shopaddresstxt,categorytxt,shopnumbertxt,endtime,starttime;
	ViewPager viewPager;
	Handler handler;
	int position=0,currentpage=0,numberofpages=0;
	ShopdetailWrapper shopdetailWrapper;
	AsyncHttpClient client;
	ConnectionDetector cd;
	ImageAdapter imageadapter;
	ArrayList<OfferWrapper> offerlist;
	RelativeLayout mainlayout;
	// Advances the offer slider every two seconds, wrapping back to the first page
	Runnable runnable = new Runnable() {

		public void run() {
			
			// With numberofpages of 3 the pages run 0, 1, 2, then back to 0; the >= test also
			// catches a count that has shrunk below currentpage.
			if (currentpage >= numberofpages - 1) {
	        	currentpage = 0;
	        } else {
	        	currentpage++;
	        }
			viewPager.setCurrentItem(currentpage, true);
			// Re-posting itself keeps the cycle alive until onPause removes the callback.
			handler.postDelayed(this, 2000);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if(handler!=null)
		{
			handler.removeCallbacks(runnable);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(offerlist.size()>0)
		{
			// Clearing any pending run first keeps only one chain posted, so repeated resumes
			// cannot make the slider advance more often than every two seconds.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 2000);
		}
		// Setting this after posting is fine, since the runnable first reads it two seconds later.
		numberofpages=offerlist.size();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		shopnametxt=(TextView)findViewById(R.id.shopnametxt);
		descriptiontxt=(TextView)findViewById(R.id.descriptiontxt);
		shopaddresstxt=(TextView)findViewById(R.id.shopaddresstxt);
		categorytxt=(TextView)findViewById(R.id.categorytxt);
		shopnumbertxt=(TextView)findViewById(R.id.shopnumbertxt);
		endtime=(TextView)findViewById(R.id.endtime);
		starttime=(TextView)findViewById(R.id.starttime);
		handler = new Handler();
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		client=new AsyncHttpClient();
		cd=new ConnectionDetector(this);
		// This empty list is replaced below by the selected shop's own offer list.
		offerlist=new ArrayList<OfferWrapper>();
		setActionbar();
		position=getIntent().getIntExtra("position", 0);
		// position indexes the shared shop list as it stands now; a value outside its range makes
		// get throw.
		shopdetailWrapper=DataManager.getInstance().getShoplist().get(position);
		offerlist=shopdetailWrapper.getOfferlist();
		// The photo screen pages over DataManager's offer list, so it must be this shop's
		DataManager.getInstance().setOfferlist(offerlist);
		imageadapter=new ImageAdapter(this, offerlist);
		viewPager.setAdapter(imageadapter);
		shopnametxt.setText(shopdetailWrapper.getShop_name());
		descriptiontxt.setText(shopdetailWrapper.getDescription());
		shopaddresstxt.setText(shopdetailWrapper.getAddress());
		shopnumbertxt.setText(shopdetailWrapper.getLandline_no());
		starttime.setText(shopdetailWrapper.getStarttime());
		endtime.setText(shopdetailWrapper.getEndtime());
		// The category label stays blank until this request answers, and it stays blank if no
		// category matches.
		callgetcategorylist();
	}
	
	@SuppressLint("NewApi")
	private void setActionbar()
	{
		ab=getActionBar();
		setTitle("Shop Detail");
		ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
	}
	
	

	// Fetches the category list and shows the name of this shop's category
	private void callgetcategorylist()
	{
		// Without a connection no request is made and only an alert is shown.
		if(cd.isConnectingToInternet())
    	{
			MyApplication.spinnerStart(this);
    		client.get(MyApplication.BASEURL+MyApplication.GETCATEGORYLIST, new AsyncHttpResponseHandler()
    				{
    			@Override
    			public void onSuccess(int statuscode, String response) {
    				super.onSuccess(statuscode, response);
    				// The spinner is stopped on both success and failure, so it is not left on
    				// screen.
    				MyApplication.spinnerStop();
    				System.out.println("response:"+response);
    				try {
						JSONObject responseobj = new JSONObject(response);
						
						// Any status other than 1 leaves the label unchanged and shows no message.
						if(responseobj.getInt("status")==1)
						{
							JSONArray data=responseobj.getJSONArray("data");
							for(int loop=0;loop<data.length();loop++)
							{
								   // IDs are compared ignoring case, and the break makes the first
								   // match win.
								   if(shopdetailWrapper.getCategory_id().equalsIgnoreCase(data.getJSONObject(loop).getString("category_id")))
								   {
									   categorytxt.setText(data.getJSONObject(loop).getString("category_name"));
									   break;
								   }
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
    			}
    			
    			@Override
    			public void onFailure(Throwable arg0, String response) {
    				super.onFailure(arg0, response);
    				MyApplication.spinnerStop();
    			}
    				});
    	}
    	else
    	{
    		MyApplication.popErrorMsg("Alert!", "Please connect to working Internet connection!", CustomerShopDetailActivity.this);
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	  
	        case android.R.id.home:
	        { 
	        	
	        	// After finish, control still falls through to super, whose result is returned.
	        	finish();
	        }
	    }
	    return super.onOptionsItemSelected(item);
	}
}
