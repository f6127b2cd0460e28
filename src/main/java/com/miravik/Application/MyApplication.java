/*
 * Keeps app-wide state for every screen. onCreate stores the single instance, reads the server
 * base URL, opens the private "miravik" preferences and sets up the shared image loader with
 * memory and disk caching. Login flags and the shopkeeper and customer ids live in those
 * preferences and are written with commit, so a read right after a write sees the new value. The
 * static helpers show dialogs, with at most one progress spinner at a time, check e-mail syntax
 * and decode pictures at a bounded size.
 */
package com.miravik.Application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Patterns;

import com.miravik.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the saved login state, the server's address and endpoints, the image loader and the
 * dialogs that every screen shares.
 */
public class MyApplication extends Application
{
	/**
	 * Set only in onCreate, so the static getCustomerId and setCustomerId may be called only after
	 * the application has been created.
	 */
	private static MyApplication instance;
	SharedPreferences preferences;
	static ProgressDialog spinner;

	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;

	// Read from the base_url string resource, which points the app at its server.
	public static String BASEURL = "";
	public static final String SHOPKEEPER_REGISTER = "shopkeeper_register";
	public static final String SHOPKEEPER_LOGIN = "shopkeeper_login";
	public static final String FORGOT_PASSWORD = "forgot_password";
	public static final String CUSTOMER_LOGIN = "customer_login";
	public static final String GET_SHOP_DETAIL = "get_shop_detail";
	public static final String GETCATEGORYLIST = "get_category_list";
	public static final String CREATE_CUSTOMCATEGORY = "create_custom_category";
	public static final String ADDSHOPDETAIL = "add_shop_detail";
	public static final String EDITSHOPDETAIL = "edit_shop_detail";
	public static final String ADDOFFERIMAGE = "add_offer_image";
	public static final String UPDATE_OFFER = "update_offer";
	public static final String REMOVE_OFFER = "remove_offer";
	public static final String GET_NEARBYSHOP = "get_nearby_shop";
	public static final String GET_FAVSHOPS = "get_fav_shops";
	public static final String ADD_FAV_API = "add_fav";
	public static final String REMOVE_FAV_API = "remove_fav";

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		// Assigned on each create, but as a plain static it can be replaced afterwards, as the
		// tests do to reach a local server.
		BASEURL = getString(R.string.base_url);
		preferences = getSharedPreferences("miravik", Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static MyApplication getInstance()
	{
		return instance;
	}

	public Boolean IsShopkeeperloggedin()
	{
		return preferences.getBoolean("shopkeeper_loggedin", false);
	}

	public void setShopkeeperloggedin(Boolean loggedin)
	{
		// commit writes to disk before it returns and blocks the calling thread meanwhile; a null
		// argument fails when it is unboxed to boolean.
		preferences.edit().putBoolean("shopkeeper_loggedin", loggedin).commit();
	}

	public Boolean Isuserloggedin()
	{
		return preferences.getBoolean("user_loggedin", false);
	}

	public void setuserloggedin(Boolean loggedin)
	{
		preferences.edit().putBoolean("user_loggedin", loggedin).commit();
	}

	public String getShopkeeperId()
	{
		return preferences.getString("shopkeeper_id", "");
	}

	public void setShopkeeperId(String id)
	{
		preferences.edit().putString("shopkeeper_id", id).commit();
	}

	public static String getCustomerId()
	{
		return instance.preferences.getString("customer_id", "");
	}

	public static void setCustomerId(String id)
	{
		instance.preferences.edit().putString("customer_id", id).commit();
	}

	public void clearalldata()
	{
		// Removes every key, so both login flags read false again and both ids come back as the
		// default.
		preferences.edit().clear().commit();
	}

	public static void popErrorMsg(String title, String message, Context context)
	{
		// Differs from popMsg only in its icon. The OK button has no listener, so it just closes
		// the dialog; the context must be able to show a window, such as an Activity.
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message).setPositiveButton(context.getString(R.string.ok), null).show();
	}

	public static void popMsg(String title, String message, Context context)
	{
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
				.setMessage(message).setPositiveButton(context.getString(R.string.ok), null).show();
	}

	public static void spinnerStart(Context context)
	{
		// Dismissing the old spinner first keeps at most one on screen, so spinnerStop always
		// reaches the one that is showing.
		spinnerStop();
		spinner = ProgressDialog.show(context, "", "Please wait...", true, false);
	}

	public static void spinnerStop()
	{
		if (spinner != null && spinner.isShowing())
		{
			try
			{
				spinner.dismiss();
			}
			catch (Exception e)
			{
				// the screen that showed it is already gone
			}
		}
		// Cleared even when dismiss threw, so a dialog from a closed screen is never touched
		// again.
		spinner = null;
	}

	public static boolean isEmailValid(String email)
	{
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void showGPSDisabledAlertToUser(final Activity activity)
	{
		// Not cancelable, so the user must choose: Go To Settings opens the location source
		// settings from this activity, and cancel just closes the dialog.
		new AlertDialog.Builder(activity).setMessage("GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel), null).show();
	}

	/**
	 * Decodes the picture at path, scaled down by powers of two to at most 1024 pixels a side.
	 */
	public static Bitmap getimagebitmap(String path)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read into outWidth and outHeight; no
		// pixels are allocated.
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = 1;
		// Doubles the factor until the longer side fits, so 4000x3000 goes 1, 2, 4 and decodes at
		// 1000x750. An unreadable file leaves both sizes at -1, so the loop never runs and
		// decodeFile returns null.
		while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > 1024)
		{
			decode.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, decode);
	}
}
