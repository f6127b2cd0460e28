/*
 * Base for the Robolectric UI tests. Before each test a StubServer starts, MyApplication.BASEURL
 * is pointed at it, storage is reported mounted and GPS is enabled; after each test the server
 * stops and the kept handlers are dropped. Helpers act on views directly and then call settle,
 * which runs the main looper until no ProgressDialog is showing, so each step ends once the app's
 * pending work has finished. A screen the app opens is built by next from the intent the previous
 * screen asked for, and started records each controller so back can later run the lifecycle of
 * returning to it.
 */
package com.miravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miravik.Application.MyApplication;
import com.miravik.stubserver.StubServer;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against the stand-in server, started on a free port for each test, and drives its
 * screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.loopj.android.http", shadows = AppTest.KeptResponseHandler.class)
public abstract class AppTest {
	/**
	 * async-http 1.4.4 reaches a response handler only through a weak reference while its answer
	 * waits for the main looper, so a garbage collection then would drop the answer. The tests keep
	 * every handler reachable.
	 */
	@Implements(AsyncHttpResponseHandler.class)
	public static class KeptResponseHandler {
		/**
		 * Static, so handlers stay reachable through the whole test until stopServer clears the
		 * list.
		 */
		static final List<Object> kept = new ArrayList<>();
		@RealObject
		AsyncHttpResponseHandler real;

		@Implementation
		protected void __constructor__() {
			// Registered before the real constructor runs; the shadow replaces the constructor, so
			// invokeConstructor must run it or the handler would stay uninitialised.
			kept.add(real);
			Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
		}
	}

	StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, which port() then reports.
		server = StubServer.start(0);
		// Set after the application's onCreate has read base_url, so this value is the one the
		// test's requests use.
		MyApplication.BASEURL = "http://127.0.0.1:" + server.port() + "/api/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A test that needs GPS off turns it off again itself.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stopServer() {
		server.stop();
		KeptResponseHandler.kept.clear();
	}

	/** Runs the main looper until done holds; the app's HTTP answers come from other threads. */
	static void waitFor(BooleanSupplier done) {
		// Gives up after 30 seconds of wall-clock time; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs every task queued on the main looper, including answers that HTTP worker
			// threads have posted there.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// Gives the worker threads real time to make progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until no request of the app is pending, which the spinner shows. */
	static void settle() {
		waitFor(() -> {
			// Only a showing ProgressDialog counts as pending, so work that shows none is not
			// waited for.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	static AlertDialog dialog() {
		// Returns null when no alert has been shown, and message then throws.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/**
	 * setText fires any TextWatcher on the field as typing would, but sends no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void pressDialog(int which) {
		// which is a button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
		dialog().getButton(which).performClick();
		settle();
	}

	static void drawerItem(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.navdrawer);
		// The row view is passed as null, and the position also serves as the id.
		list.performItemClick(null, position, position);
		settle();
	}

	/** The view showing text, on the screen or in its action bar. */
	static View find(View root, String text) {
		// Searches depth-first in child order and matches the whole text exactly; the first hit
		// wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void tap(Activity activity, String text) {
		// Searching from the decor view also reaches action bar items such as Save and Done; with
		// no match, find returns null and this throws.
		find(activity.getWindow().getDecorView(), text).performClick();
		settle();
	}

	/** Types the start of a name into a suggesting field and picks the first suggestion. */
	static void suggest(Activity activity, int id, String start) {
		AutoCompleteTextView field = activity.findViewById(id);
		field.requestFocus();
		field.setText(start);
		// Suggestions are filtered off the main thread, so this waits until the first one starts
		// with the typed text; the match is case-sensitive, so "Boo" finds "Books".
		waitFor(() -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().startsWith(start));
		// The drop-down is shown, and then its row 0 is clicked through the field's private
		// mPopup, which selects it as a tap would.
		field.showDropDown();
		settle();
		((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
	}

	/** Opens the time picker behind the view and sets a time. */
	static void pickTime(Activity activity, int id, int hour, int minute) {
		click(activity, id);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// For example, 9 and 5 are later shown as "09:05" on the customer's shop screen.
		picker.updateTime(hour, minute);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Signs up a new shopkeeper, who lands on the shop screen. */
	static ShopDetailActivity signUp(String email) {
		// Uses a fixed name, the same password typed twice and a ten-digit mobile; only the email
		// differs between shopkeepers.
		SignUpActivity signup = start(SignUpActivity.class);
		type(signup, R.id.nametxt, "Asha");
		type(signup, R.id.emailtxt, email);
		type(signup, R.id.passwordtxt, "secret123");
		type(signup, R.id.conformpasswordtxt, "secret123");
		type(signup, R.id.mobilenotxt, "9876543210");
		click(signup, R.id.signupbtn);
		// Fails unless sign-up went straight on to the shop screen.
		return next(signup, ShopDetailActivity.class);
	}

	/** The shopkeeper adds an offer from the shop's drawer: a picture, the text, today as expiry. */
	static void addOffer(ShopDetailActivity shop, String text) throws Exception {
		// Drawer row 1 opens the offers screen.
		drawerItem(shop, 1);
		AddoffersActivity offers = next(shop, AddoffersActivity.class);
		click(offers, R.id.addbtn);
		pickPicture(offers, Color.BLUE);
		// After the crop, the latest dialog is the offer form.
		Dialog form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.offertxt)).setText(text);
		// The expiry field opens a date picker, and its preset date is accepted as it is.
		form.findViewById(R.id.endtime).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		form.findViewById(R.id.addbtn).performClick();
		settle();
		// Resumes the shop screen so the next step can use it.
		back(shop);
	}

	/** Taps the slide that shows text and starts the photo screen that it asks for. */
	static PhotosDetailsActivity openSlide(Activity screen, String text) {
		ViewPager slides = screen.findViewById(R.id.viewpager);
		View slide = find(slides, text);
		// Climbs from the matched text to the page view that is the pager's direct child, then
		// clicks that page.
		while (slide.getParent() != slides) {
			slide = (View) slide.getParent();
		}
		slide.performClick();
		return next(screen, PhotosDetailsActivity.class);
	}

	/** A finger put down at x, y, moved to toX, toY and lifted. */
	static void touch(View view, float x, float y, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t; the move comes 20 ms later and the up 40 ms
		// later.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
		// 200 ms of looper time also runs delayed work, such as the 150 ms click confirm of the
		// info window buttons.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		settle();
	}

	/** Signs up a shopkeeper and adds a shop of that category at that place, through the screens. */
	static ShopDetailActivity addShop(String email, String name, String category, double latitude, double longitude) throws Exception {
		return addShop(email, name, category, latitude, longitude, Color.RED);
	}

	/** As above, with a picture of that colour. */
	static ShopDetailActivity addShop(String email, String name, String category, double latitude, double longitude, int color) throws Exception {
		ShopDetailActivity shop = signUp(email);
		// Drawer row 0 opens the add-shop screen.
		drawerItem(shop, 0);
		AddShopDetailActivity add = next(shop, AddShopDetailActivity.class);
		suggest(add, R.id.catgorytxt, category);
		type(add, R.id.shopnametxt, name);
		type(add, R.id.descriptiontxt, name + " description");
		type(add, R.id.shopaddresstxt, "1 Main St");
		type(add, R.id.shopnumbertxt, "0201234567");
		pickTime(add, R.id.starttime, 9, 5);
		pickTime(add, R.id.endtime, 21, 30);
		// The location is set before saving so the shop is stored at latitude, longitude.
		fix(latitude, longitude);
		click(add, R.id.changeimage);
		pickPicture(add, color);
		tap(add, "Save");
		// If the screen did not close, the last alert's message, if there is one, becomes the
		// failure text.
		assertTrue(dialog() == null ? "" : message(), add.isFinishing());
		back(shop);
		return shop;
	}

	/** Starts the screen that from asked for, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next intent the screen started, and buildActivity passes its extras on to the
		// new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return started(Robolectric.buildActivity(type, intent));
	}

	/** Answers the screen that from started for a result, and returns what from asked for. */
	static Intent answer(Activity from, int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// Delivers resultCode and data to from's onActivityResult, matched to the request through
		// its intent.
		shadowOf(from).receiveResult(request.intent, resultCode, data);
		settle();
		return request.intent;
	}

	/** Picks a new picture from the gallery and saves it on the crop screen. */
	static void pickPicture(Activity from, int color) throws Exception {
		File picture = File.createTempFile("gallery", ".png");
		// An 80x60 picture filled with color is written as a PNG to a temp file, and the gallery
		// answer points to that file.
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Item 1 of the latest alert, the list of picture sources, is the gallery.
		shadowOf(dialog()).clickOnItem(1);
		answer(from, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Peeked rather than taken, so the answer call below can still take it.
		Intent crop = shadowOf(from).peekNextStartedActivityForResult().intent;
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// button1 saves the crop, which sets the crop screen's result.
		cropImage.findViewById(android.R.id.button1).performClick();
		answer(from, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
	}

	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// Delivered to the listeners registered with the location manager and kept as its last
		// known location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
				.simulateLocation(location);
		settle();
	}

	static <T extends Activity> T start(Class<T> type) {
		return started(Robolectric.buildActivity(type));
	}

	/**
	 * Keyed by activity so back can drive the same controller later.
	 */
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	static <T extends Activity> T started(ActivityController<T> controller) {
		// setup runs create, start, post-create and resume and makes the window visible.
		T activity = controller.setup().get();
		controllers.put(activity, controller);
		settle();
		return activity;
	}

	/** Comes back to a screen, as when the one it opened closes. */
	static void back(Activity activity) {
		// Runs the lifecycle a screen goes through when a screen on top of it finishes, so its
		// onRestart and onResume run again.
		controllers.get(activity).pause().stop().restart().start().resume();
		settle();
	}

	/** The colour at the middle of the picture that view shows, once it has loaded. */
	static int centrePixel(ImageView view) {
		// The image loader fills the view off the main thread, so this waits for a drawable.
		waitFor(() -> view.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The drawable must be a BitmapDrawable; any other kind fails the cast.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
