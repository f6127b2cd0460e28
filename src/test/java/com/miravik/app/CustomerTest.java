/*
 * Drives the customer side end to end. Shops are added through the shopkeeper screens at chosen
 * coordinates; then a customer logs in at LAT, LNG and searches, opens shops, saves favourites and
 * changes location. The row helpers read the list with id categorylist on either screen. The map
 * helpers turn coordinates into screen points through the map's projection and touch the
 * MapWrapperLayout there, so markers and info window buttons are reached as a finger would reach
 * them.
 */
package com.miravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.miravik.Application.MyApplication;
import com.miravik.fragment.MapWrapperLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CustomerTest extends AppTest {
	// The customer's place; Alpha is 1 km north of it, Beta 3 km north, Far 33 km east
	private static final double LAT = 12.97, LNG = 77.59, ALPHA = LAT + 0.01, BETA = LAT + 0.03, FAR = LNG + 0.3;
	/**
	 * Row positions in the category list, whose order the first test checks.
	 */
	private static final int GROCERY = 0, BOOKS = 5;

	/** A Books shop at that place: the device is there while the shopkeeper enters it. */
	private static ShopDetailActivity shop(String name, double lat, double lng) throws Exception {
		return shop(name, lat, lng, Color.RED);
	}

	private static ShopDetailActivity shop(String name, double lat, double lng, int color) throws Exception {
		fix(lat, lng);
		return addShop(name.toLowerCase() + "@shop.com", name, "Boo", lat, lng, color);
	}

	/** The shopkeeper is logged out; a customer at LAT, LNG logs in. */
	private static CategoryActivity customer() {
		// Clearing the preferences logs the last shopkeeper out before the customer signs in.
		MyApplication.getInstance().clearalldata();
		fix(LAT, LNG);
		CustomerSignInActivity login = start(CustomerSignInActivity.class);
		type(login, R.id.emailtxt, "buyer@mail.com");
		type(login, R.id.mobilenotxt, "9123456780");
		click(login, R.id.loginbtn);
		// A successful login closes the login screen.
		assertTrue(login.isFinishing());
		return next(login, CategoryActivity.class);
	}

	/** Taps a row of the screen's list (categories, or shops in HomeActivity). */
	private static void row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.categorylist);
		list.performItemClick(null, position, position);
		settle();
	}

	/** The names the list's rows show. */
	private static String rows(Activity activity) {
		ListView list = activity.findViewById(R.id.categorylist);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row for each position, with no view to reuse.
			View row = list.getAdapter().getView(i, null, list);
			// Category rows are a plain TextView, while shop rows hold the name in shopname.
			names.append(i == 0 ? "" : ",").append(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.shopname))).getText());
		}
		return names.toString();
	}

	private static void idle(int ms) {
		// Advances the looper clock by ms and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Taps the marker at lat, lng on the shown map and returns the info window. */
	private static View marker(HomeActivity home, double lat, double lng) throws Exception {
		MapWrapperLayout wrapper = home.findViewById(R.id.map_relative_layout);
		// The point's screen pixel under the current camera.
		Point p = map(home).getProjection().toScreenLocation(new LatLng(lat, lng));
		touch(wrapper, p.x, p.y, p.x, p.y);
		// MapWrapperLayout keeps the window it forwards to in a private field, which is read here
		// by reflection.
		Field field = MapWrapperLayout.class.getDeclaredField("infoWindow");
		field.setAccessible(true);
		return (View) field.get(wrapper);
	}

	/** Shows the map, taps the marker at lat, LNG, checks its info window, then touches its View button. */
	private static CustomerShopDetailActivity viewFromMarker(HomeActivity home, double lat, String name) throws Exception {
		click(home, R.id.mapbtn);
		// Gives the newly shown map 100 ms of looper time before it is touched.
		idle(100);
		MapWrapperLayout wrapper = home.findViewById(R.id.map_relative_layout);
		View window = marker(home, lat, LNG);
		assertEquals(name, text(window, R.id.title));
		assertEquals(name + " description", text(window, R.id.description));
		// the window's bottom-centre is 60dp above the marker, which the tap has moved with the camera
		View button = window.findViewById(R.id.viewbtn);
		Point p = map(home).getProjection().toScreenLocation(new LatLng(lat, LNG));
		// Reverses MapWrapperLayout's shift. In the window, x becomes x - p.x + width/2 =
		// button.getLeft() + button.getWidth()/2, the button's centre, and y works the same way
		// with the 60dp offset rounded by + 0.5f, for example 90 px at density 1.5.
		float x = p.x - window.getWidth() / 2 + button.getLeft() + button.getWidth() / 2;
		float y = p.y - window.getHeight() - (int) (60 * home.getResources().getDisplayMetrics().density + 0.5f)
				+ button.getTop() + button.getHeight() / 2;
		touch(wrapper, x, y, x, y);
		return next(home, CustomerShopDetailActivity.class);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The heart of the first shop row, as drawn. */
	private static ImageView heart(HomeActivity home) {
		// The 50 ms let the list lay out its rows before child 0 is read.
		idle(50);
		return ((ListView) home.findViewById(R.id.categorylist)).getChildAt(0).findViewById(R.id.selectfav);
	}

	private static int icon(HomeActivity home) {
		// The resource the heart's drawable was made from, compared with R.drawable.fav and
		// R.drawable.unfav.
		return shadowOf(heart(home).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void customerLoginOpensTheCategories() {
		CategoryActivity category = customer();
		assertTrue(MyApplication.getInstance().Isuserloggedin());
		assertFalse(MyApplication.getCustomerId().isEmpty());
		// All six categories, in this order, which GROCERY and BOOKS rely on.
		assertEquals("Grocery,Clothing,Electronics,Restaurants,Pharmacy,Books", rows(category));
	}

	@Test
	public void customerLoginShowsEachCheckMessage() {
		CustomerSignInActivity login = start(CustomerSignInActivity.class);
		// Each case breaks one check: no email, an email with no dotted domain, no mobile, and a
		// nine-digit mobile.
		String[][] cases = { { "", "9123456780", "Please enter your email ID." },
				{ "buyer@mail", "9123456780", "Invalid email address." },
				{ "buyer@mail.com", "", "Please enter your mobile number." },
				{ "buyer@mail.com", "912345678", "Invalid mobile number." } };
		for (String[] c : cases) {
			type(login, R.id.emailtxt, c[0]);
			type(login, R.id.mobilenotxt, c[1]);
			click(login, R.id.loginbtn);
			assertEquals(c[2], message());
		}
		// With no active network the connection check fails; the email and mobile are both valid
		// by now, so this alone blocks the login.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity")).setActiveNetworkInfo(null);
		type(login, R.id.mobilenotxt, "9123456780");
		click(login, R.id.loginbtn);
		assertEquals("Please connect to working Internet connection!", message());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyApplication.getInstance().Isuserloggedin());
	}

	@Test
	public void searchBoxFiltersAndAFilteredRowSearchesThatCategory() throws Exception {
		shop("Alpha", ALPHA, LNG);
		CategoryActivity category = customer();
		// Upper-case "OO" still matches Books and no other name, so the filter ignores case.
		type(category, R.id.searchbox, "OO");
		assertEquals("Books", rows(category));
		// Row 0 of the filtered list is Books, not Grocery, so the tap follows the filtered list.
		row(category, 0);
		assertEquals("Alpha", rows(next(category, HomeActivity.class)));
		type(category, R.id.searchbox, "");
		assertEquals("Grocery,Clothing,Electronics,Restaurants,Pharmacy,Books", rows(category));
		row(category, GROCERY);
		// Grocery has no shops.
		assertEquals("No Data Found For This Category", message());
	}

	@Test
	public void nearbyShopsAreListedNearestFirstAndMarkedOnTheMap() throws Exception {
		// Beta is added before Alpha, so a nearest-first order cannot come from insertion order.
		shop("Beta", BETA, LNG);
		shop("Alpha", ALPHA, LNG);
		shop("Far", LAT, FAR);
		CategoryActivity category = customer();
		row(category, BOOKS);
		HomeActivity home = next(category, HomeActivity.class);
		// Far is left out, and Alpha at 1 km comes before Beta at 3 km.
		assertEquals("Alpha,Beta", rows(home));
		assertEquals("Alpha", text(viewFromMarker(home, ALPHA, "Alpha"), R.id.shopnametxt));
		// While the map is shown the list is hidden; the list button shows it again.
		assertFalse(home.findViewById(R.id.categorylist).isShown());
		click(home, R.id.listbtn);
		assertTrue(home.findViewById(R.id.categorylist).isShown());
		// A second search builds a new HomeActivity from the same category screen.
		row(category, BOOKS);
		assertEquals("Beta", text(viewFromMarker(next(category, HomeActivity.class), BETA, "Beta"), R.id.shopnametxt));
	}

	@Test
	public void markerTappedAfterAnotherShowsOnlyItsOwnWindow() throws Exception {
		// Beta is east of Alpha, so neither is under the other's window
		shop("Beta", ALPHA, LNG + 0.01);
		// Beta's picture is red and Alpha's is green, so the window's image shows which shop it
		// was drawn for.
		shop("Alpha", ALPHA, LNG, Color.GREEN);
		CategoryActivity category = customer();
		row(category, BOOKS);
		HomeActivity home = next(category, HomeActivity.class);
		click(home, R.id.mapbtn);
		idle(100);
		// The window's image view is kept so it can be checked after the next marker is tapped.
		ImageView image = marker(home, ALPHA, LNG + 0.01).findViewById(R.id.image);
		assertTrue(Color.red(centrePixel(image)) > 200);
		// Alpha is tapped before Beta's window has been shown again, and its picture is slow to come
		MyApplication.imageLoader.clearMemoryCache();
		MyApplication.imageLoader.pause();
		View window = marker(home, ALPHA, LNG);
		// The same image view was cleared when Alpha's window was drawn, so no red picture
		// remains.
		assertNull(image.getDrawable());
		MyApplication.imageLoader.resume();
		// Twenty steps of 100 ms, two seconds in all, during which the title must stay Alpha while
		// the picture loads.
		for (int step = 0; step < 20; step++) {
			idle(100);
			assertEquals("Alpha", text(window, R.id.title));
		}
		// The image turns green only once the resumed loader delivers Alpha's picture.
		assertTrue(Color.green(centrePixel(image)) > 200);
	}

	@Test
	public void listRowOpensTheShopWithItsSlidesAndItsOwnPhotos() throws Exception {
		shop("Beta", BETA, LNG);
		// Only Alpha gets an offer, "Half price".
		addOffer(shop("Alpha", ALPHA, LNG), "Half price");
		CategoryActivity category = customer();
		row(category, BOOKS);
		HomeActivity home = next(category, HomeActivity.class);
		// Alpha, listed first; the search left Beta's offers, listed last, in DataManager
		row(home, 0);
		CustomerShopDetailActivity shop = next(home, CustomerShopDetailActivity.class);
		assertEquals("Alpha", text(shop, R.id.shopnametxt));
		assertEquals("Alpha description", text(shop, R.id.descriptiontxt));
		assertEquals("1 Main St", text(shop, R.id.shopaddresstxt));
		assertEquals("0201234567", text(shop, R.id.shopnumbertxt));
		// Matches the 9:05 start time picked in addShop.
		assertEquals("09:05", text(shop, R.id.starttime));
		assertEquals("Books", text(shop, R.id.categorytxt));
		ViewPager slides = shop.findViewById(R.id.viewpager);
		assertEquals(2, slides.getAdapter().getCount());
		// Opening the offer's slide starts the photo screen on that slide's page, 1 of 2.
		PhotosDetailsActivity photos = openSlide(shop, "Half price");
		ViewPager pages = photos.findViewById(R.id.imagepager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void heartAddsAndRemovesAFavourite() throws Exception {
		shop("Alpha", ALPHA, LNG);
		CategoryActivity category = customer();
		row(category, BOOKS);
		HomeActivity home = next(category, HomeActivity.class);
		// A shop that is not yet a favourite shows unfav.
		assertEquals(R.drawable.unfav, icon(home));
		heart(home).performClick();
		settle();
		assertEquals(R.drawable.fav, icon(home));
		// Drawer row 1 lists the favourite shops.
		drawerItem(category, 1);
		assertEquals("Alpha", rows(next(category, HomeActivity.class)));
		// the next search shows the heart filled, and it takes the shop out again
		row(category, BOOKS);
		home = next(category, HomeActivity.class);
		assertEquals(R.drawable.fav, icon(home));
		heart(home).performClick();
		settle();
		assertEquals(R.drawable.unfav, icon(home));
		// the server forgot it too
		drawerItem(category, 1);
		// With no favourites left, the list reports no data.
		assertEquals("No Data Found For This Category", message());
	}

	@Test
	public void changeMyLocationSearchesNearThePickedPoint() throws Exception {
		shop("Alpha", ALPHA, LNG);
		shop("Far", LAT, FAR);
		CategoryActivity category = customer();
		drawerItem(category, 0);
		LocationInMapActivity picker = next(category, LocationInMapActivity.class);
		// The address field is hidden when this screen is opened for the customer.
		assertEquals(View.GONE, picker.findViewById(R.id.shopaddresstxt).getVisibility());
		// drags the place 33 km east, under the finger, to the centre
		View map = ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		Point far = map(picker).getProjection().toScreenLocation(new LatLng(LAT, FAR));
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// Dragging from the centre by (x - far.x, y - far.y) moves the map so that the point at
		// far comes to rest at x, y, since far.x + x - far.x = x.
		touch(map, x, y, 2 * x - far.x, 2 * y - far.y);
		tap(picker, "Done");
		// Hands the picker's result to the category screen, as closing the picker would.
		answer(category, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		row(category, BOOKS);
		// Near the new point Far is in range, while Alpha, about 33 km west, is not.
		assertEquals("Far", rows(next(category, HomeActivity.class)));
	}

	@Test
	public void gpsOffIsWarnedAndCategoriesStillLoad() {
		// GPS is off only for this test; startServer turns it on again before each one.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CategoryActivity category = customer();
		AlertDialog gps = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last shown dialog that is not a spinner, which is the GPS alert.
			gps = d instanceof ProgressDialog ? gps : (AlertDialog) d;
		}
		assertEquals("GPS is disabled in your device. Would you like to enable it?", shadowOf(gps).getMessage().toString());
		assertEquals(6, ((ListView) category.findViewById(R.id.categorylist)).getAdapter().getCount());
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(category).getNextStartedActivity().getAction());
	}

	@Test
	public void logoutAsksThenReturnsToWelcome() {
		CategoryActivity category = customer();
		drawerItem(category, 2);
		assertEquals("Are you sure you want to log out?", message());
		// Choosing no keeps the category screen open.
		pressDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(category.isFinishing());
		drawerItem(category, 2);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		next(category, WelcomeActivity.class);
		assertTrue(category.isFinishing());
		// Logging out clears the login flag.
		assertFalse(MyApplication.getInstance().Isuserloggedin());
	}
}
