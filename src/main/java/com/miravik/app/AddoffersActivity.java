/*
 * Lets a user build a list of offers, each a cropped picture with text and an expiry date, and
 * keeps that list in step with a server. A tap on the add button makes a new image file, fills it
 * from the camera or a gallery pick, and sends it through the crop screen. It then opens a form
 * dialog whose submit posts the offer as a multipart upload. The offer strip is rebuilt from
 * offerlist after every successful add, update or remove, and each row's edit and remove buttons
 * call the update and remove endpoints by list index. A list held by DataManager can seed the
 * strip and switch the title to editing.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.internet.ConnectionDetector;
import com.torberix.wrapper.OfferWrapper;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AddoffersActivity extends FragmentActivity implements View.OnClickListener {
	Button addbtn;
	LinearLayout offerimagelayout;
	/**
	 * The three request codes tell onActivityResult which started screen is answering, so they
	 * must stay distinct.
	 */
	private final int REQUEST_CODE_GALLERY = 1;
	private final int REQUEST_CODE_CROP_IMAGE = 3;
	private final int REQUEST_CODE_TAKE_PICTURE = 2;

	/**
	 * This is the working image file of the offer being added; each tap on add starts a new one,
	 * so an added offer's path keeps its own picture. The camera writes to it, gallery picks are
	 * copied into it, and the crop screen and the upload all use its path. When external storage
	 * is not mounted it is made in the app's own files folder.
	 */
	private File mFileTemp;
	/**
	 * Offers shown in the strip, in display order. Row buttons refer to entries by their index
	 * here, so any change to this list must be followed by setimagelayout.
	 */
	ArrayList<OfferWrapper> offerlist;
	AsyncHttpClient client;
	ConnectionDetector cd;
	Context context;
	/**
	 * Only picks the action bar title, and is settled in onCreate before setActionbar reads it.
	 */
	Boolean Iseditable = false;
	/**
	 * Folder for new offer pictures on external storage. It is filled in InitializeObject, which
	 * runs before the add button is wired, so it is set before any tap can use it.
	 */
	String profilepicfolder = "";
	/**
	 * The expiry field of the dialog now open; myDateListener writes the chosen date into it.
	 */
	TextView endtime;
	Calendar calendar;
	/**
	 * Today's date as of the last time the form opened. The date picker starts on these values,
	 * and myDateListener refuses picks earlier than them.
	 */
	private int year;
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Objects and folders are made before the layout is wired, and the layout is wired before
		// setimagelayout fills it.
		InitializeObject();
		setGUIComponent();
		// Only entries from index 1 onward are copied, so a stored list of size 0 or 1 leaves the
		// strip empty with the add title. For example, a size of 3 copies indexes 1 and 2.
		if (DataManager.getInstance().getOfferlist().size() > 1) {

			offerlist = new ArrayList<OfferWrapper>();
			for (int i = 1; i < DataManager.getInstance().getOfferlist().size(); i++) {
				offerlist.add(DataManager.getInstance().getOfferlist().get(i));
			}
			setimagelayout();
			Iseditable = true;
		}
		// Runs after Iseditable is settled so the title matches the mode.
		setActionbar();
	}

	@SuppressLint("NewApi")
	private void setActionbar() {
		ActionBar ab = getActionBar();
		if (Iseditable) {
			ab.setTitle("Edit Offers");
		} else {
			ab.setTitle("Add Offers");
		}
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}

	private void InitializeObject() {
		this.context = this;
		// Creates the picture folder if it is missing, so camera shots and gallery copies have
		// somewhere to go.
		File ProfilepicPath = new File(Environment.getExternalStorageDirectory()
				+ "/MiraVik/Pictures/");
		if (!ProfilepicPath.exists())
			ProfilepicPath.mkdirs();
		client = new AsyncHttpClient();
		cd = new ConnectionDetector(this);
		offerlist = new ArrayList<OfferWrapper>();
		profilepicfolder = Environment.getExternalStorageDirectory()
				+ "/MiraVik/Pictures/";

	}

	private void setGUIComponent() {
		setContentView(R.layout.activity_addoffers);
		offerimagelayout = (LinearLayout) findViewById(R.id.offerimagelayout);
		addbtn = (Button) findViewById(R.id.addbtn);
		addbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbtn:
			String state = Environment.getExternalStorageState();

			// Picks where the new image lives: the shared picture folder when storage is mounted,
			// otherwise the app's private files folder. The millisecond time keeps names apart
			// between taps.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(profilepicfolder, System.currentTimeMillis()
						+ "_pic.jpg");
			} else {
				mFileTemp = new File(getFilesDir(), System.currentTimeMillis()
						+ "_pic.jpg");
			}
			final CharSequence[] pictureoptions = { "Take a Picture",
					"Select From Gallery" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Offer Picture");
			builder.setItems(pictureoptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Item 0 is the first option, the camera; any other item opens the gallery.
					if (item == 0) {
						takePicture();
					} else {
						openGallery();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

	}

	private void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output Uri is set only when storage is mounted. Otherwise EXTRA_OUTPUT is given null
		// and the camera is not told where to write.
		Uri mImageCaptureUri = null;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// With no camera app the tap only logs, and no crop or dialog follows.
			Log.d("", "cannot take picture", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result stops here, before super is called, so no crop or form
		// follows.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		case REQUEST_CODE_GALLERY:

			try {
				System.out.println("on activity result gallery");

				// Copies the picked image's bytes into mFileTemp so the crop screen can work from
				// a plain file path. If opening or copying throws, the trace is printed and crop
				// is not started.
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropImage();
			} catch (Exception e) {

				e.printStackTrace();
			}

			break;

		case REQUEST_CODE_TAKE_PICTURE:

			// The camera was pointed at mFileTemp's Uri, so the crop screen starts at once.
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:
			System.out.println("on activity result crop");
			// The returned path is only checked for null; the form then reads mFileTemp itself.
			// The position 0 passed next is not used when not editing.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path == null) {

				return;
			}
			showofferdialog(0, false);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Held as a field so the form's button listeners can dismiss the dialog that is open. Each
	 * call to showofferdialog replaces it.
	 */
	Dialog dialog = null;

	private void showofferdialog(final int position, Boolean Isedit) {

		dialog = new Dialog(this, R.style.startdialog);

		dialog.setContentView(R.layout.dialog_addoffer);
		dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;

		ImageView imageview = (ImageView) dialog.findViewById(R.id.imageview);
		endtime = (TextView) dialog.findViewById(R.id.endtime);
		final EditText offertxt = (EditText) dialog.findViewById(R.id.offertxt);
		Button addbtn = (Button) dialog.findViewById(R.id.addbtn);
		Button cancelbtn = (Button) dialog.findViewById(R.id.cancelbtn);

		if (Isedit) {
			addbtn.setText("Update Offer");
			endtime.setText(offerlist.get(position).getExpiry_date());
			offertxt.setText(offerlist.get(position).getOffer_text());

			if (offerlist.get(position).getIslocal()) {
				MyApplication.imageLoader.displayImage("file:///"
						+ offerlist.get(position).getOffer_image(), imageview,
						MyApplication.options);
			} else {
				MyApplication.imageLoader.displayImage(offerlist.get(position)
						.getOffer_image(), imageview, MyApplication.options);
			}

		} else {

			// A new offer is previewed straight from the working image file on disk.
			Bitmap bitmap = MyApplication.getimagebitmap(mFileTemp.getPath());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			imageview.setImageBitmap(bitmap);
		}

		// Refreshes today's date each time the form opens; these values both seed the picker and
		// bound myDateListener.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		endtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(AddoffersActivity.this, myDateListener,
						year, month, day).show();
			}
		});

		addbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Empty offer text is reported first, then an empty expiry, so only one alert
				// shows at a time. A request starts only when both fields are filled, and the
				// dialog closes as soon as it is sent, not when the server answers.
				if (offertxt.getText().toString().equalsIgnoreCase("")) {

					MyApplication.popErrorMsg("Alert!", getResources()
							.getString(R.string.enter_offer_detail), context);
				} else if (endtime.getText().toString().equalsIgnoreCase("")) {

					MyApplication.popErrorMsg("Alert!", getResources()
							.getString(R.string.enter_expirydate), context);

				} else {
					if(Isedit){
						callupdateoffer(position,offertxt.getText().toString(),endtime.getText().toString());
					}else{
						calladdofferapi(offertxt.getText().toString(),
								endtime.getText().toString());
					}
					
					dialog.dismiss();
				}

			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();

	}
	/**
	 * Sends new text and expiry for the offer at position, keyed by its offer id; the picture is
	 * not touched. Only a reply with status 1 changes the local entry and redraws. Any other
	 * status shows the server's message, and a transport failure only stops the spinner.
	 */
	private void callupdateoffer(final int position, final String offertxt, final String endtime) {
		if (cd.isConnectingToInternet()) {
			MyApplication.spinnerStart(this);
			RequestParams params = new RequestParams();
			params.put("offerid", offerlist.get(position).getOffer_id());
			params.put("offer_intext", offertxt);
			params.put("expire_date", endtime);
			client.post(MyApplication.BASEURL + MyApplication.UPDATE_OFFER,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int status, String response) {
							super.onSuccess(status, response);
							MyApplication.spinnerStop();
							System.out.println("response:" + response);
							try {
								JSONObject responseobj = new JSONObject(response);
								if (responseobj.getInt("status") == 1) {
									offerlist.get(position).setOffer_text(offertxt);
									offerlist.get(position).setExpiry_date(endtime);
									setimagelayout();
								}else{
									MyApplication.popErrorMsg("Alert!", responseobj.getString("message"), AddoffersActivity.this);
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

		} else {
			MyApplication
			.popErrorMsg(
					"Alert!",
					getResources()
							.getString(
									R.string.Please_connect_internet_connection),
					this);
		}
		
	}

	/**
	 * Posts a new offer for the current shopkeeper with its text, expiry and the working image
	 * file. On status 1 an entry is appended with its id taken from the reply's image_id field, so
	 * later updates and removes can name it.
	 */
	private void calladdofferapi(final String offertext,final String expirytime) {
		if (cd.isConnectingToInternet()) {
			MyApplication.spinnerStart(this);
			RequestParams params = new RequestParams();
			params.put("shopkeeper_id", MyApplication.getInstance()
					.getShopkeeperId());
			params.put("offer_in_text", offertext);
			params.put("expire_time", expirytime);
			try {
				// If the file is missing, the trace is printed and the post still goes out without
				// the image part.
				params.put("offer_image", new File(mFileTemp.getPath()));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// The image file is sent as a multipart part under "offer_image". The header is taken
			// off the client again once the add has answered, so later form posts go without it.
			client.addHeader("content-Type", "multipart/form-data");
			client.post(MyApplication.BASEURL + MyApplication.ADDOFFERIMAGE,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int status, String response) {
							super.onSuccess(status, response);
							client.removeHeader("content-Type");
							MyApplication.spinnerStop();
							System.out.println("response:" + response);
							try {
								JSONObject responseobj = new JSONObject(response);
								if (responseobj.getInt("status") == 1) {
									OfferWrapper offerWrapper = new OfferWrapper();
									offerWrapper.setOffer_image(mFileTemp.getPath());
									offerWrapper.setIslocal(true);
									offerWrapper.setExpiry_date(expirytime);
									offerWrapper.setOffer_text(offertext);
									offerWrapper.setOffer_id(responseobj.getString("image_id"));
									offerlist.add(offerWrapper);
									setimagelayout();
									System.out.println("image path:"+mFileTemp.getPath());
								}else{
									MyApplication.popErrorMsg("Alert!", responseobj.getString("message"), AddoffersActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable error, String response) {
							super.onFailure(error, response);
							client.removeHeader("content-Type");
							MyApplication.spinnerStop();
							// Unlike update and remove, a failed add shows the error's message to
							// the user.
							MyApplication.popErrorMsg("Alert!",
									error.getMessage(), AddoffersActivity.this);
						}
					});

		} else {
			MyApplication
					.popErrorMsg(
							"Alert!",
							getResources()
									.getString(
											R.string.Please_connect_internet_connection),
							this);
		}
	}

	/**
	 * Rebuilds every row from scratch. Each row's buttons capture its index i at build time, which
	 * is why every list change is followed by this call. After a remove, later rows would
	 * otherwise keep their old, now shifted, indexes.
	 */
	private void setimagelayout() {
		offerimagelayout.removeAllViews();
		for (int i = 0; i < offerlist.size(); i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.custom_imageview, null);

			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			TextView offertxt = (TextView) view.findViewById(R.id.offertxt);
			TextView expirydate = (TextView) view.findViewById(R.id.expirydate);
			ImageButton removeimage = (ImageButton) view
					.findViewById(R.id.removeimage);
			ImageButton changeimage = (ImageButton) view
					.findViewById(R.id.changeimage);

			offertxt.setText(offerlist.get(i).getOffer_text());
			expirydate.setText("Expiry Date: "
					+ offerlist.get(i).getExpiry_date());
			if (offerlist.get(i).getIslocal()) {
				MyApplication.imageLoader.displayImage("file:///"
						+ offerlist.get(i).getOffer_image(), imageView,
						MyApplication.options);
			} else {
				MyApplication.imageLoader.displayImage(offerlist.get(i)
						.getOffer_image(), imageView, MyApplication.options);
			}
			final int position = i;
			changeimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showofferdialog(position, true);
				}
			});
			removeimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					confirmremovedialog(position);
				}
			});
			offerimagelayout.addView(view);
		}
	}

	/**
	 * Asks before removing. The dialog cannot be dismissed with back, so one of the two buttons
	 * must be tapped.
	 */
	private void confirmremovedialog(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder.setTitle("Alert!");
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.rmove_offer))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								callremoveoffer(position);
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
	 * Asks the server to drop the offer by its id. Only on status 1 is the entry removed locally
	 * and the strip rebuilt, and a failed request only stops the spinner.
	 */
	private void callremoveoffer(final int position) {
		if (cd.isConnectingToInternet()) {
			MyApplication.spinnerStart(this);
			RequestParams params = new RequestParams();
			params.put("image_id", offerlist.get(position).getOffer_id());
			client.post(MyApplication.BASEURL + MyApplication.REMOVE_OFFER,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int status, String response) {
							super.onSuccess(status, response);
							MyApplication.spinnerStop();
							System.out.println("response:" + response);
							try {
								JSONObject responseobj = new JSONObject(response);
								if (responseobj.getInt("status") == 1) {
									offerlist.remove(position);
									setimagelayout();
								}else{
									MyApplication.popErrorMsg("Alert!", responseobj.getString("message"), AddoffersActivity.this);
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

		} else {
			MyApplication
			.popErrorMsg(
					"Alert!",
					getResources()
							.getString(
									R.string.Please_connect_internet_connection),
					this);
		}
		
	}

	/**
	 * Accepts today or later, compared against the year, month and day saved when the form opened.
	 * The checks go year first, then month only within the same year, then day only within the
	 * same month. For example, the same year and month with an earlier day is refused, while an
	 * earlier month in a later year passes.
	 */
	DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int y, int m, int d) {
			if (y < year) {
				MyApplication.popErrorMsg("Alert!", getResources().getString(
						R.string.select_future_date), context);
				return;
			} else if (y <= year) {
				if (m < month) {
					MyApplication.popErrorMsg("Alert!", getResources()
							.getString(R.string.select_future_date), context);
					return;
				} else if (m <= month) {
					if (d < day) {
						MyApplication
								.popErrorMsg(
										"Alert!",
										getResources()
												.getString(
														R.string.select_future_date),
										context);
						return;
					}
				}
			}

			String tempday = "", tempmonth = "";
			// DatePicker months start at 0, so one is added, and month and day are zero-padded to
			// two digits. For example, month index 2 and day 5 in year Y give the text Y-03-05.
			m = m + 1;
			if (d < 10) {
				tempday = "0" + d;
			} else {
				tempday = d + "";
			}
			if (m < 10) {
				tempmonth = "0" + m;
			} else {
				tempmonth = m + "";
			}

			endtime.setText(y + "-" + tempmonth + "-" + tempday);
		}
	};
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		// Reads in 1024-byte chunks until read returns -1 and writes only the bytes read each
		// time. Neither stream is closed here, so the caller closes both.
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void startCropImage() {
		System.out.println("on activity result startcrop functions");
		Intent intent = new Intent(this, CropImage.class);
		// The crop screen works on the working file's path. The 8 by 6 aspect makes a 4:3 crop
		// box, and the answer comes back under REQUEST_CODE_CROP_IMAGE.
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);

		intent.putExtra(CropImage.ASPECT_X, 8);
		intent.putExtra(CropImage.ASPECT_Y, 6);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		// The action bar's home arrow acts like back, and the event is reported as handled.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
