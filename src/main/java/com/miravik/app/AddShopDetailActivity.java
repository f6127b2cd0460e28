/*
 * Adds or edits a shop, depending on the boolean "Isedit" intent extra, and sends the result to
 * the server. onCreate prepares the objects and layout, checks GPS and fetches the category list.
 * In edit mode it also pre-fills the fields from the ShopdetailWrapper held by DataManager. The
 * save action runs verifyinput and then posts a multipart form to the add or edit endpoint. A new
 * picture from the camera or gallery is written to mFileTemp, cropped, and marked for upload
 * through HasShopImage. Coordinates come either from the first LocationClient fix or from the map
 * picker, which replies with request code 100.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.internet.ConnectionDetector;
import com.torberix.wrapper.CategoryWrapper;
import com.torberix.wrapper.ShopdetailWrapper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Add ,Edit shop detail activity layout desing is same 
 * if AddShopDetailActivity's Isedit variable is true it means it is for edit screen 
 * it is false it means it for add screen */

public class AddShopDetailActivity extends FragmentActivity implements View.OnClickListener,LocationListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GooglePlayServicesClient.ConnectionCallbacks
{
	
	EditText shopnametxt,descriptiontxt,shopaddresstxt,shopnumbertxt;
	TextView endtime,starttime;
	ImageView profilepic;
	ImageButton changeimage;
	Context context;
	private File mFileTemp;
	Button getaddressfrommaps;	
	/**
	 * Request codes that route results in onActivityResult; the map picker uses the literal 100
	 * instead of a named constant.
	 */
	private final int REQUEST_CODE_GALLERY      = 0x1;
    private final int REQUEST_CODE_CROP_IMAGE   = 0x3;
    private final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    private LocationClient 		mLocationClient;
    LocationManager manager;
    /**
     * Zero means no coordinate yet; onLocationChanged fills them only while latitude is still 0,
     * and a map result overwrites both.
     */
    private double  				latitude = 0,longitude = 0;
    /**
     * High-accuracy updates every 1000 ms, accepted as often as every 16 ms; the request is sent
     * each time onConnected runs.
     */
    private final LocationRequest	REQUEST = LocationRequest.create().setInterval(1000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	AutoCompleteTextView autoTextView;
	ArrayList<CategoryWrapper> categorylist;
	AsyncHttpClient client;
	ConnectionDetector cd;
	/**
	 * Read from the intent in InitializeObject, which runs before setActionbar,
	 * callgetcategorylist and the pre-fill read it.
	 */
	Boolean Isedit=false;
	/**
	 * Filled by verifyinput with the first failed check's message and shown by
	 * calladdshopdetailapi.
	 */
	String errormsg="";
	ShopdetailWrapper shopdetailWrapper;
	/**
	 * Stays empty until the category response matches the stored category (edit mode) or the user
	 * picks a dropdown item; empty or "0" fails validation.
	 */
	String selectedcategoryId = "";
	/**
	 * Parallel arrays indexed like the response's data array; categoryname backs the dropdown
	 * adapter.
	 */
	String[] categoryId,categoryname;
	String profilepicfolder="";
	/**
	 * Current time captured at creation and used as the starting value of both time pickers;
	 * choosing a time does not update them.
	 */
	private int hour,minute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// InitializeObject must run first: it sets Isedit, client and cd, which setActionbar and
		// callgetcategorylist use.
		InitializeObject();
		setGUIComponent();
		manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		// A disabled GPS provider only triggers an alert; the screen still opens and the map
		// picker can still supply coordinates.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
		{
   			MyApplication.showGPSDisabledAlertToUser(this);
		}
		setActionbar();
		categorylist = new ArrayList<CategoryWrapper>();
		
		// The fetch is asynchronous, so in edit mode the category text and selectedcategoryId are
		// set later, when the response arrives.
		callgetcategorylist();
		if(Isedit)
		{
			// The caller must store the shop in DataManager before starting the screen with Isedit
			// true; otherwise these getters have nothing to read.
			shopdetailWrapper= DataManager.getInstance().getShopdetailWrapper();
			shopnametxt.setText(shopdetailWrapper.getShop_name());
			descriptiontxt.setText(shopdetailWrapper.getDescription());

			shopaddresstxt.setText(shopdetailWrapper.getAddress());

			shopnumbertxt.setText(shopdetailWrapper.getLandline_no());
			starttime.setText(shopdetailWrapper.getStarttime());
			endtime.setText(shopdetailWrapper.getEndtime());
			// The existing image is only displayed; HasShopImage stays false, so saving without
			// picking a new picture sends no shop_image.
			MyApplication.imageLoader.displayImage(shopdetailWrapper.getShop_image(),profilepic,MyApplication.options);
			changeimage.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	private void setActionbar() 
	{
		// Uses the platform action bar, hence the NewApi suppression.
		android.app.ActionBar  ab = getActionBar();
		
		if(Isedit)
		{
			ab.setTitle("Edit shop detail");
		}
		else
		{
			ab.setTitle("Add shop detail");
		}
		
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.homemenu, menu);
		MenuItem item,save;
		// Reuses the shared menu: the invite item is hidden and the edit item serves as the save
		// button.
		item =menu.findItem(R.id.invitefriends_menu);
		save =menu.findItem(R.id.edit_menu);
		save.setVisible(true);
		item.setVisible(false);
		// The save item has its own action view, so its clicks reach this listener and not
		// onOptionsItemSelected.
		save.getActionView().setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				calladdshopdetailapi();
			}
		});
		return true;
	}
	
	/**
	 * There are three outcomes. Validation failure shows errormsg, no connection shows the connect
	 * message, and otherwise the form is posted while a spinner is shown.
	 */
	private void calladdshopdetailapi()
	{
		if(verifyinput())
		{
			if(cd.isConnectingToInternet())
			{
				MyApplication.spinnerStart(AddShopDetailActivity.this);
				RequestParams params=new RequestParams();
				params.put("shop_name", 	shopnametxt.getText().toString());
				params.put("description", 	descriptiontxt.getText().toString());
				params.put("address",		shopaddresstxt.getText().toString());
				params.put("landline_no",	shopnumbertxt.getText().toString());
				// Numbers are sent as strings, so an unknown location goes out as "0.0".
				params.put("latitude", 		latitude+"");
				params.put("longitude",		longitude+"");
				params.put("category_id",	selectedcategoryId+"");
				params.put("start_time", 	starttime.getText().toString());
				params.put("end_time", 	endtime.getText().toString());
				String suburl="";
				// Edit posts to the edit endpoint with shop_id. Add posts to the add endpoint with
				// shopkeeper_id and sets the content type header on the shared client.
				if(Isedit)
				{
					suburl=MyApplication.EDITSHOPDETAIL;
					params.put("shop_id", 		shopdetailWrapper.getShop_id());
				}
				else
				{
					suburl=MyApplication.ADDSHOPDETAIL;
					params.put("shopkeeper_id", 	MyApplication.getInstance().getShopkeeperId());
					client.addHeader("content-Type","multipart/form-data");
				}
				// True only after a crop result came back with a path, so the file sent is
				// mFileTemp as the crop step left it.
				if(HasShopImage)
				{
					try
					{
						// If the file is missing the exception is only printed and the request
						// still goes out without an image.
						params.put("shop_image", new File(mFileTemp.getPath()));
					}
					catch (FileNotFoundException e1)
					{

						e1.printStackTrace();

					}
				}
				client.post(MyApplication.BASEURL+suburl,params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int arg0, String arg1)
					{
						// The spinner stops before parsing, so it closes on any response,
						// including unparseable ones.
						super.onSuccess(arg0, arg1);
						MyApplication.spinnerStop();
						System.out.println("response:"+arg1);
						try
						{
							JSONObject jsonObject = new JSONObject(arg1);
							// The screen closes only on status 1; any other status leaves it open
							// and shows the server's message.
							if(jsonObject.getInt("status")==1)
							{
								finish();
							}
							else
							{
								MyApplication.popErrorMsg("Alert!", jsonObject.getString("message"), AddShopDetailActivity.this);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable arg0, String arg1)
					{
						super.onFailure(arg0, arg1);
						MyApplication.spinnerStop();
						// Transport failures show the throwable's own message in the alert.
						MyApplication.popErrorMsg("Alert!", arg0.getMessage(), AddShopDetailActivity.this);
					}
				});	
			}
			else
			{
				MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), AddShopDetailActivity.this);
			}
		}
		else
		{
			MyApplication.popErrorMsg("Alert!",errormsg, AddShopDetailActivity.this);
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure. With both name and description
	 * empty, only the enter_shop_name message is set.
	 */
	private  Boolean verifyinput()
	{
		Boolean flag=true;
		// "0" is treated the same as no selection.
		if(TextUtils.isEmpty(selectedcategoryId) || selectedcategoryId.equalsIgnoreCase("0"))
		{
			errormsg=getResources().getString(R.string.select_shop_category);
			flag=false;
		}
		else if(TextUtils.isEmpty(shopnametxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.enter_shop_name);
			flag=false;
		}
		else if(TextUtils.isEmpty(descriptiontxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.enter_description);
			flag=false;
		}
		else if(TextUtils.isEmpty(shopaddresstxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.enter_shop_address);
			flag=false;
		}
		else if(TextUtils.isEmpty(shopnumbertxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.enter_mobile_number);
			flag=false;
		}
		else if(TextUtils.isEmpty(starttime.getText().toString()))
		{
			errormsg=getResources().getString(R.string.select_open_time);
			flag=false;
		}
		else if(TextUtils.isEmpty(endtime.getText().toString()))
		{
			errormsg=getResources().getString(R.string.select_close_time);
			flag=false;
		}
		else if(endtime.getText().toString().equalsIgnoreCase(starttime.getText().toString()))
		{
			errormsg=getResources().getString(R.string.enter_time_not_same);
			flag=false;
		}
		return flag;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean flag=false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up/Home behaves like the back key, leaving without saving.
			onBackPressed();
			flag= true;
			break;

		default:
			flag= super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	/**
	 * Loads the categories, fills the dropdown and, in edit mode, pre-selects the shop's category.
	 * A status other than 1 leaves the dropdown empty with no message.
	 */
	private void callgetcategorylist() 
	{
		if(cd.isConnectingToInternet())
		{
			// A fresh list each call, so entries are not duplicated when it is refilled.
			categorylist= new ArrayList<CategoryWrapper>();
			MyApplication.spinnerStart(AddShopDetailActivity.this);
			client.get(MyApplication.BASEURL+MyApplication.GETCATEGORYLIST,new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int arg0, String arg1) 
				{
               		super.onSuccess(arg0, arg1);
               		MyApplication.spinnerStop();
               		System.out.println("response:"+arg1);
               		try 
               		{
						JSONObject responseobj= new JSONObject(arg1);
						if(responseobj.getInt("status")==1)
						{
							CategoryWrapper categoryWrapper;
                			JSONArray data = responseobj.getJSONArray("data");
                			// Both arrays are sized to the response so that index i matches the
                			// i-th category.
                			categoryId = new String[data.length()];
                			categoryname = new String[data.length()];
                			for(int i=0;i<data.length();i++)
                			{
                    			categoryWrapper = new CategoryWrapper();
                    			categoryWrapper.setCategory_id(data.getJSONObject(i).getString("category_id"));
                    			categoryWrapper.setCategory_name(data.getJSONObject(i).getString("category_name"));
                    			categoryId[i]= data.getJSONObject(i).getString("category_id");
                    			if(Isedit)
                    			{
                    				// The match on category_id ignores case. If no entry matches,
                    				// selectedcategoryId stays empty and save asks for a category.
                    				if(DataManager.getInstance().getShopdetailWrapper().getCategory_id().equalsIgnoreCase(data.getJSONObject(i).getString("category_id")))
                        			{
                        				selectedcategoryId=data.getJSONObject(i).getString("category_id");
                        				autoTextView.setText(data.getJSONObject(i).getString("category_name"));
                        			}
                    			}
                    			categoryname[i]= data.getJSONObject(i).getString("category_name");
                    			categorylist.add(categoryWrapper);
                			}
               			
               				// With threshold 0 set in setGUIComponent, the platform applies its
               				// minimum of one typed character before suggestions show.
               				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddShopDetailActivity.this, android.R.layout.simple_spinner_dropdown_item,categoryname);
                			autoTextView.setAdapter(adapter);
                			// Maps the chosen name back to an id using the first case-insensitive
                			// name match in categorylist; of two entries with the same name, the
                			// first one's id wins. Typing text without picking an item leaves the
                			// id unchanged.
                			autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
                			{
								@Override
								public void onItemClick(AdapterView<?> parent,View arg1, int position, long arg3) 
								{
									String item = (String) parent.getItemAtPosition(position);
									for(int i=0;i<categorylist.size();i++)
									{
										if(item.equalsIgnoreCase(categorylist.get(i).getCategory_name()))
										{
											selectedcategoryId=categorylist.get(i).getCategory_id();
											break;
										}
										// Runs once for each entry checked before the match, since
										// the break skips it for the matching entry.
										System.out.println("selectedcategoryId:"+item);
									}
								}              				
							});
						}
               		}
               		catch (JSONException e)
               		{
               			e.printStackTrace();
               		}
				}
				@Override
				public void onFailure(Throwable arg0, String arg1)
				{
					super.onFailure(arg0, arg1);
					// A failed fetch only stops the spinner; the user sees an empty dropdown.
					MyApplication.spinnerStop();
				}
			});
		}
		else
		{
			MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), AddShopDetailActivity.this);
		}
	}
	
	private void InitializeObject()
	{
		context = this;
		 // The pictures folder under external storage is created if absent; the result of mkdirs
		 // is not checked.
		 File ProfilepicPath =new File(Environment.getExternalStorageDirectory()+"/MiraVik/Pictures/");
	      if (!ProfilepicPath.exists())
	      {
	        ProfilepicPath.mkdirs();
	       }
	       // Defaults to false, the add screen, when the extra is absent.
	       Isedit = getIntent().getBooleanExtra("Isedit", false);
		client = new AsyncHttpClient();
		cd = new ConnectionDetector(this);
		profilepicfolder=Environment.getExternalStorageDirectory()+"/MiraVik/Pictures/";
		String state = Environment.getExternalStorageState();
		// mFileTemp is created only when external storage is mounted. Its name is the current time
		// in milliseconds plus "_pic.jpg", so each screen instance gets its own file.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mFileTemp = new File(profilepicfolder, System.currentTimeMillis()+"_pic.jpg");
		} 
		
		 Calendar c = Calendar.getInstance();
	      hour = c.get(Calendar.HOUR_OF_DAY);
	      minute = c.get(Calendar.MINUTE);
	}
	

	private void setGUIComponent()
	{
		// The content view must be set before any findViewById call below returns the real views.
		setContentView(R.layout.activity_addshopdetails);
		endtime=(TextView) findViewById(R.id.endtime);
		starttime=(TextView) findViewById(R.id.starttime);
		shopnametxt=(EditText) findViewById(R.id.shopnametxt);
		descriptiontxt=(EditText) findViewById(R.id.descriptiontxt);
		shopaddresstxt=(EditText) findViewById(R.id.shopaddresstxt);
		shopnumbertxt=(EditText) findViewById(R.id.shopnumbertxt);
		profilepic=(ImageView) findViewById(R.id.profilepic);
		changeimage=(ImageButton) findViewById(R.id.changeimage);
		getaddressfrommaps=(Button) findViewById(R.id.getaddressfrommaps);
		autoTextView =(AutoCompleteTextView) findViewById(R.id.catgorytxt);
		// Lets suggestions appear as early as the platform allows, so the category list works as a
		// picker.
		autoTextView.setThreshold(0);
		getaddressfrommaps.setOnClickListener(this);
		changeimage.setOnClickListener(this);
		starttime.setOnClickListener(this);
		endtime.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.changeimage:
				final CharSequence[] pictureoptions = {"Take a Picture","Select From Gallery" };
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(AddShopDetailActivity.this);
				builder.setTitle("Shop Picture");
				builder.setItems(pictureoptions,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item) 
					{
						// Index 0 is "Take a Picture"; any other index opens the gallery.
						if(item==0)
						{
							takePicture();
						}
						else
						{
							openGallery();
						}
					}
				});
				AlertDialog alert;
				alert = builder.create();
				alert.show();
				break;
				
			case R.id.getaddressfrommaps:
				// Passes the current coordinates to the map screen. Its result returns under
				// request code 100 with latitude, longitude and address.
				startActivityForResult(new Intent(AddShopDetailActivity.this, LocationInMapActivity.class).putExtra("latitude", latitude).putExtra("longitude", longitude), 100);
				break;
				
			case R.id.starttime:
				// 24-hour picker starting at the creation time; the listener writes the formatted
				// text into starttime.
				new TimePickerDialog(AddShopDetailActivity.this,starttimePickerListener,hour,minute, true).show();
				break;
			
			case R.id.endtime:
				new TimePickerDialog(AddShopDetailActivity.this,endtimePickerListener,hour,minute, true).show();
				break;
		}
	}
	private void openGallery() 
    {
        // Lets the user pick any image; onActivityResult copies it into mFileTemp before cropping.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    private void takePicture() 
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try 
        {
        	Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) 
            {
                // The camera writes the full photo straight into mFileTemp. If storage is not
                // mounted, EXTRA_OUTPUT is null.
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } 
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) 
        {
            // With no camera app installed, the failure is only logged and nothing is shown to the
            // user.
            Log.d("", "cannot take picture", e);
        }
    }
    
    /**
     * Set only after a successful crop; calladdshopdetailapi reads it to decide whether to attach
     * the file.
     */
    private Boolean HasShopImage=false;
    @SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Cancelled or failed results skip every branch, including the super call.
    	if(resultCode == RESULT_OK) 
        {
    		switch (requestCode) 
        	{
        		case REQUEST_CODE_GALLERY:
					try 
        			{
        				System.out.println("on activity result gallery");
						// Copies the picked content into mFileTemp so that crop and upload work on
						// one local path for both sources.
						InputStream inputStream = getContentResolver().openInputStream(data.getData());
        				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
        				copyStream(inputStream, fileOutputStream);
        				fileOutputStream.close();
						inputStream.close();
						startCropImage();
        			} 
        			catch (Exception e) 
        			{
						e.printStackTrace();
					}
        			break;
        			
        		case REQUEST_CODE_TAKE_PICTURE:
        			// No copy is needed here, because the camera already wrote to mFileTemp
        			// through EXTRA_OUTPUT.
        			startCropImage();
        			break;
        			
        		case REQUEST_CODE_CROP_IMAGE:
        			System.out.println("on activity result crop");
        			String path = data.getStringExtra(CropImage.IMAGE_PATH);
        			// A null path means the crop screen returned nothing; the preview and
        			// HasShopImage stay as they were.
        			if (path == null) 
        			{
        				return;
        			}
        			Bitmap bitmap;
        			// Reloads the bitmap from mFileTemp, not from the returned path, to show the
        			// cropped image.
        			bitmap = MyApplication.getimagebitmap(mFileTemp.getPath());
	                ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					profilepic.setImageBitmap(bitmap);
					HasShopImage=true;
					System.out.println("image path:"+mFileTemp.getPath());
        			break;
        				
        		case 100:
	                // Missing extras fall back to 0. A non-zero result also stops
	                // onLocationChanged from replacing these coordinates.
	                latitude=data.getDoubleExtra("latitude", 0);
	    			longitude=data.getDoubleExtra("longitude", 0);
	    			shopaddresstxt.setText(data.getStringExtra("address"));
    		}
	    	super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1. It neither flushes nor closes; the caller
     * closes both streams.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
    
  /*For cropping profile pic*/
    private void startCropImage() 
    {
    	System.out.println("on activity result startcrop functions");
        Intent intent = new Intent(AddShopDetailActivity.this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 8);
        intent.putExtra(CropImage.ASPECT_Y, 6);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

	/**
	 *On location change
	 */

	@Override
	public void onLocationChanged(Location location) 
	{
		// Only the first fix is kept. Once latitude is non-zero, whether from GPS or from the map
		// picker, later fixes are ignored.
		if(latitude==0)
		{
			latitude=location.getLatitude();
			longitude=location.getLongitude();
		}
		System.out.println("latitude:"+latitude);
		System.out.println("longitude:"+longitude);
	    // After a coordinate is known, updates are removed to stop further location callbacks.
	    if (latitude != 0 && mLocationClient.isConnected())
	    {
		     mLocationClient.removeLocationUpdates(this);
		}
	}

	// ////function to provide connection failed to get location//////////////
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Disconnecting on pause stops updates; onResume reconnects the same client, and
		// onConnected requests updates again.
		if (mLocationClient != null)
		{
			mLocationClient.disconnect();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if (mLocationClient == null) 
		{
			// The client is created once, on the first resume, with this activity as both the
			// connection and the failure listener.
			mLocationClient = new LocationClient(getApplicationContext(), this, this);
		}
		mLocationClient.connect();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mLocationClient.disconnect();
	}
	/*Inbuilt hour minute selected function*/
	private TimePickerDialog.OnTimeSetListener starttimePickerListener = new TimePickerDialog.OnTimeSetListener() 
	{
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute)
        {
        		
    			// Zero-pads hour and minute to two digits: (9,5) gives "09:05", (9,30) gives
    			// "09:30", (14,7) gives "14:07", (14,30) gives "14:30".
    			if(selectedHour<10 && selectedMinute<10)
                {
                	starttime.setText("0"+selectedHour + ":" + "0"+selectedMinute);
                }
                else  if(selectedHour<10)
                {
                	starttime.setText("0"+selectedHour + ":" + selectedMinute);
                }
                else  if(selectedMinute<10)
                {
                	starttime.setText(selectedHour + ":" + "0"+selectedMinute);
                }
                else
                {
                	starttime.setText(selectedHour + ":" + selectedMinute);
                }   		
               
        }
    };
    
    /*Inbuilt hour minute selected function*/
	private TimePickerDialog.OnTimeSetListener endtimePickerListener = new TimePickerDialog.OnTimeSetListener() 
	{
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) 
        {
			// Same padding as the start listener, writing into endtime; (7,0) gives "07:00".
			if(selectedHour<10 && selectedMinute<10)
			{
				endtime.setText("0"+selectedHour + ":" + "0"+selectedMinute);
			}
			else  if(selectedHour<10)
			{
				endtime.setText("0"+selectedHour + ":" + selectedMinute);
			}
			else  if(selectedMinute<10)
			{
				endtime.setText(selectedHour + ":" + "0"+selectedMinute);
			}
			else
			{
				endtime.setText(selectedHour + ":" + selectedMinute);
			}   		

        }
    };

	@Override
	public void onConnected(Bundle arg0) 
	{
		// Runs on every connect, including the reconnect after each resume.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}
	
	@Override
	public void onConnectionSuspended(int arg0) 
	{
		
	}

	@Override
	public void onDisconnected() 
	{
		// Drops the update request if the client still reports itself connected.
		if (mLocationClient.isConnected())
		{
			mLocationClient.removeLocationUpdates(this);	
		}
	} 
}
