/*
 * Covers the shop screen under Robolectric: a shopkeeper with no shop, an added shop shown in
 * full, the add form's refusals, editing with a place picked on the map, the timed offer slides
 * and a suggested category. PlaceGeocoder is active only in the test whose Config names it, and
 * place gives the same coordinate text that the tests compare addresses against. home drives the
 * drawer's slide by hand so that open and closed states can be checked.
 */
package com.miravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.miravik.DataManager.DataManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class ShopTest extends AppTest {

	/** A geocoder that names every point by its coordinates; only the shop's first place has city and country lines. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, place(latitude, longitude));
			if (latitude == 18.52) {
				address.setAddressLine(1, "Pune");
				address.setAddressLine(2, "India");
			}
			return Collections.singletonList(address);
		}
	}

	static String place(double latitude, double longitude) {
		// Locale.ROOT keeps a dot as the decimal mark in any default locale; for example 18.52 and
		// 73.85 give "18.5200,73.8500".
		return String.format(Locale.ROOT, "%.4f,%.4f", latitude, longitude);
	}

	static String drawerLabel(ShopDetailActivity shop, int position) {
		return ((ListView) view(shop, R.id.navdrawer)).getAdapter().getItem(position).toString();
	}

	/** Presses the action bar's home button and runs the drawer's slide, which no draw pass runs here. */
	static void home(ShopDetailActivity shop) {
		shadowOf(shop).clickMenuItem(android.R.id.home);
		// Sixty frames of 16 ms, about 960 ms, each calling computeScroll, let the drawer's scroll
		// run to its end.
		for (int frame = 0; frame < 60; frame++) {
			view(shop, R.id.drawer_layout).computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The shop's picture, as picked (red) and cropped. */
	static void assertRed(ImageView view) {
		int pixel = centrePixel(view);
		// The loose thresholds let a red that has been scaled or compressed still pass.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
	}

	@Test
	public void newShopkeeperMustAddAShopFirst() {
		ShopDetailActivity shop = signUp("asha@example.com");
		// The shop layout stays hidden until a shop exists, and the first drawer entry offers to
		// add one.
		assertEquals(View.GONE, view(shop, R.id.mainlayout).getVisibility());
		assertEquals("Add Shop Detail", drawerLabel(shop, 0));
		// Drawer item 1 opens offers, which is refused with a message and starts no activity while
		// there is no shop.
		drawerItem(shop, 1);
		assertEquals("Please add your shop details before adding an offer.", message());
		assertNull(shadowOf(shop).getNextStartedActivity());
		// the home button opens the drawer and closes it again
		DrawerLayout drawer = (DrawerLayout) view(shop, R.id.drawer_layout);
		home(shop);
		assertTrue(drawer.isDrawerOpen(view(shop, R.id.navdrawer)));
		home(shop);
		assertFalse(drawer.isDrawerOpen(view(shop, R.id.navdrawer)));
	}

	@Test
	public void addedShopShowsOnTheShopScreen() throws Exception {
		ShopDetailActivity shop = addShop("ravi@example.com", "Ravi Textiles", "Cloth", 18.52, 73.85);
		assertEquals(View.VISIBLE, view(shop, R.id.mainlayout).getVisibility());
		assertEquals("Ravi Textiles", text(shop, R.id.shopnametxt));
		assertEquals("Ravi Textiles description", text(shop, R.id.descriptiontxt));
		assertEquals("1 Main St", text(shop, R.id.shopaddresstxt));
		assertEquals("0201234567", text(shop, R.id.shopnumbertxt));
		assertEquals("09:05", text(shop, R.id.starttime));
		assertEquals("21:30", text(shop, R.id.endtime));
		assertEquals("Clothing", text(shop, R.id.categorytxt));
		// A new shop starts with no favourites, and the first drawer entry switches to editing.
		assertEquals("0 People Favorite this", text(shop, R.id.favcount));
		assertEquals("Edit Shop Detail", drawerLabel(shop, 0));
		ViewPager pager = shop.findViewById(R.id.viewpager);
		// A single page means only the shop picture is shown, with no offer slides yet.
		assertEquals(1, pager.getAdapter().getCount());
		ImageView picture = pager.getChildAt(0).findViewById(R.id.imageview);
		assertRed(picture);
		// The stored latitude is kept as text.
		assertEquals("18.52", DataManager.getInstance().getShopdetailWrapper().getLatitude());
	}

	@Test
	public void shopFormRefusesBadInput() throws Exception {
		ShopDetailActivity shop = signUp("meena@example.com");
		drawerItem(shop, 0);
		AddShopDetailActivity add = next(shop, AddShopDetailActivity.class);
		type(add, R.id.catgorytxt, "Books");
		type(add, R.id.shopnametxt, "Meena Books");
		type(add, R.id.descriptiontxt, "Used books");
		type(add, R.id.shopaddresstxt, "2 Hill Rd");
		type(add, R.id.shopnumbertxt, "0207654321");
		pickTime(add, R.id.starttime, 10, 0);
		// Equal opening and closing times are set on purpose, to reach the second refusal.
		pickTime(add, R.id.endtime, 10, 0);
		// a category typed but not picked from the list
		tap(add, "Save");
		assertEquals("Please select a shop category.", message());
		// Picking the suggestion for "Book" clears the category refusal, so the refusals come in
		// the order category, times, description.
		suggest(add, R.id.catgorytxt, "Book");
		tap(add, "Save");
		assertEquals("Opening and closing times cannot be the same.", message());
		pickTime(add, R.id.endtime, 18, 0);
		type(add, R.id.descriptiontxt, "");
		tap(add, "Save");
		assertEquals("Please enter a description.", message());
		// A refused form stays open, and going back leaves the shop layout hidden.
		assertFalse(add.isFinishing());
		back(shop);
		assertEquals(View.GONE, view(shop, R.id.mainlayout).getVisibility());
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void editedShopKeepsNewDescriptionAndMapPlace() throws Exception {
		ShopDetailActivity shop = addShop("lal@example.com", "Lal Pharmacy", "Pharm", 18.52, 73.85);
		drawerItem(shop, 0);
		AddShopDetailActivity edit = next(shop, AddShopDetailActivity.class);
		// The edit form is checked only after its category shows the full name, and then every
		// other field is expected to hold the saved value.
		waitFor(() -> text(edit, R.id.catgorytxt).equals("Pharmacy"));
		assertEquals("Lal Pharmacy", text(edit, R.id.shopnametxt));
		assertEquals("Lal Pharmacy description", text(edit, R.id.descriptiontxt));
		assertEquals("1 Main St", text(edit, R.id.shopaddresstxt));
		assertEquals("0201234567", text(edit, R.id.shopnumbertxt));
		assertEquals("09:05", text(edit, R.id.starttime));
		assertEquals("21:30", text(edit, R.id.endtime));
		ImageView picture = edit.findViewById(R.id.profilepic);
		assertRed(picture);
		type(edit, R.id.descriptiontxt, "Open all week");
		click(edit, R.id.getaddressfrommaps);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// The map is started for result with request code 100; its result is later fed back with
		// the same intent.
		assertEquals(100, pick.requestCode);
		Intent request = pick.intent;
		LocationInMapActivity map = Robolectric.buildActivity(LocationInMapActivity.class, request).setup().get();
		settle();
		SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		// The map opens centred on the shop's saved point and shows the geocoder's three lines
		// joined by spaces.
		LatLng centre = fragment.getMap().getCameraPosition().target;
		assertEquals(18.52, centre.latitude, 1e-6);
		assertEquals(73.85, centre.longitude, 1e-6);
		waitFor(() -> text(map, R.id.shopaddresstxt).equals(place(18.52, 73.85) + " Pune India"));
		View view = fragment.getView();
		// A drag of 300 px downward from the centre moves the camera, so the latitude must change.
		touch(view, view.getWidth() / 2, view.getHeight() / 2, view.getWidth() / 2, view.getHeight() / 2 + 300);
		LatLng moved = fragment.getMap().getCameraPosition().target;
		assertTrue(moved.latitude != centre.latitude);
		// an address given as one line, as newer geocoders give it
		String address = place(moved.latitude, moved.longitude);
		waitFor(() -> text(map, R.id.shopaddresstxt).equals(address));
		tap(map, "Done");
		assertTrue(map.isFinishing());
		// The map runs as its own activity, so its result is handed to the edit form by hand.
		shadowOf(edit).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals(address, text(edit, R.id.shopaddresstxt));
		tap(edit, "Save");
		assertTrue(edit.isFinishing());
		back(shop);
		assertEquals("Open all week", text(shop, R.id.descriptiontxt));
		assertEquals(address, text(shop, R.id.shopaddresstxt));
		assertEquals("Pharmacy", text(shop, R.id.categorytxt));
		// The saved latitude is the moved camera latitude in Java's default double text.
		assertEquals(moved.latitude + "", DataManager.getInstance().getShopdetailWrapper().getLatitude());
	}

	@Test
	public void offerSlidesAdvanceAndOpenThePhotos() throws Exception {
		ShopDetailActivity shop = addShop("gita@example.com", "Gita Grocery", "Groc", 18.52, 73.85);
		addOffer(shop, "Half price");
		ViewPager pager = shop.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		int[] seen = new int[3];
		// With two pages, each two-second idle advances the pager and wraps around, so the pages
		// seen are 1, 0, 1.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			seen[i] = pager.getCurrentItem();
		}
		assertEquals("[1, 0, 1]", Arrays.toString(seen));
		// Opening the offer's slide shows both pictures, the shop's and the offer's, with the
		// tapped offer as the current page.
		PhotosDetailsActivity photos = openSlide(shop, "Half price");
		ViewPager photoPager = photos.findViewById(R.id.imagepager);
		assertEquals(2, photoPager.getAdapter().getCount());
		assertEquals(1, photoPager.getCurrentItem());
	}

	@Test
	public void suggestedCategoryJoinsTheList() {
		ShopDetailActivity shop = signUp("nina@example.com");
		drawerItem(shop, 2);
		// Confirming with an empty name is refused, and the drawer entry is opened again for the
		// next attempt.
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please enter a category name.", message());
		drawerItem(shop, 2);
		// the dialog's view holds the name field
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText("Bakery");
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Category Bakery added", message());
		drawerItem(shop, 0);
		AddShopDetailActivity add = next(shop, AddShopDetailActivity.class);
		// Typing the prefix "Bak" and picking the suggestion fills in the new category, which
		// shows it has joined the list.
		suggest(add, R.id.catgorytxt, "Bak");
		assertEquals("Bakery", text(add, R.id.catgorytxt));
	}
}
