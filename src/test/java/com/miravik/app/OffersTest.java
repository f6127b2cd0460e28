/*
 * Drives the offers screen end to end under Robolectric. It adds a shop, then creates offers
 * through a form dialog that first needs a picture, from the camera or the gallery, and an expiry
 * date. It then edits and removes them and reads each result back from both the offers list and
 * the shop screen's slide pager. The helpers chain in a fixed order: form opens the add flow and
 * returns the dialog once a cropped picture is in it, and save fills text and date and submits.
 * rows, slides and offer turn the resulting views into "text, expiry, colour" strings, so whole
 * ordered lists can be compared.
 */
package com.miravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class OffersTest extends AppTest {

	@Test
	public void offersAreAddedEditedRemovedAndShownOnTheShopScreen() throws Exception {
		ShopDetailActivity shop = addShop("offers@example.com", "Corner Shop", "Grocery", 12.9, 77.6);
		drawerItem(shop, 1);
		AddoffersActivity offers = next(shop, AddoffersActivity.class);
		assertEquals("Add Offers", offers.getActionBar().getTitle());
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.DAY_OF_MONTH, 10);
		// "%tF" renders the calendar as yyyy-MM-dd, the same form the expiry field and the rows
		// show, so the expected strings can be built from the same calendar that was picked.
		String date = String.format("%tF", soon);
		// The first offer takes the camera path, whose picture is painted blue; the second takes
		// the gallery path, painted green.
		save(form(offers, true), "Half price shoes", soon);
		// with the card taken out, the picture is kept in the app's own files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		save(form(offers, false), "Free coffee", soon);
		// each offer keeps its own picture: the camera's blue, then the gallery's green
		List<String> both = Arrays.asList("Half price shoes, Expiry Date: " + date + ", blue", "Free coffee, Expiry Date: " + date + ", green");
		// List equality also checks order, so offers must be listed in the order they were saved.
		assertEquals(both, rows(offers));
		back(shop);
		// slides skips the pager's first page, so only the offer pages are compared against the
		// list screen.
		assertEquals(both, slides(shop));

		drawerItem(shop, 1);
		offers = next(shop, AddoffersActivity.class);
		// Once offers exist, reopening the screen switches its title from Add to Edit.
		assertEquals("Edit Offers", offers.getActionBar().getTitle());
		assertEquals(both, rows(offers));
		// Clicking changeimage on the second row reopens the form filled with that offer's text
		// and date, which the next two asserts check.
		row(offers, 1).findViewById(R.id.changeimage).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("Free coffee", text(form, R.id.offertxt));
		assertEquals(date, text(form, R.id.endtime));
		// Moving the date two months on gives a new expiry that must replace the old one, while
		// the row keeps its green picture.
		soon.add(Calendar.MONTH, 2);
		save(form, "Free tea", soon);
		List<String> edited = Arrays.asList("Half price shoes, Expiry Date: " + date + ", blue", "Free tea, Expiry Date: " + String.format("%tF", soon) + ", green");
		assertEquals(edited, rows(offers));

		// The first removal is cancelled with the negative button and leaves the list unchanged;
		// the second is confirmed and leaves only the edited offer.
		row(offers, 0).findViewById(R.id.removeimage).performClick();
		assertEquals(offers.getString(R.string.rmove_offer), message());
		pressDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(edited, rows(offers));
		row(offers, 0).findViewById(R.id.removeimage).performClick();
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(edited.subList(1, 2), rows(offers));
		back(shop);
		assertEquals(edited.subList(1, 2), slides(shop));
	}

	@Test
	public void emptyFieldsAndPastDatesAreRefused() throws Exception {
		ShopDetailActivity shop = addShop("rules@example.com", "Rule Shop", "Grocery", 12.9, 77.6);
		drawerItem(shop, 1);
		AddoffersActivity offers = next(shop, AddoffersActivity.class);
		// The gallery path is enough here, since only the form's checks are exercised.
		Dialog form = form(offers, false);
		// With no text the text check fires first; once text is set, the missing date is refused
		// next, so text is checked before date.
		form.findViewById(R.id.addbtn).performClick();
		assertEquals(offers.getString(R.string.enter_offer_detail), message());
		((TextView) form.findViewById(R.id.offertxt)).setText("Two for one");
		form.findViewById(R.id.addbtn).performClick();
		assertEquals(offers.getString(R.string.enter_expirydate), message());

		Calendar today = Calendar.getInstance();
		// Today's date is accepted, so the past-date check works on whole days, not on the current
		// time.
		pickDate(form, today);
		String accepted = String.format("%tF", today);
		assertEquals(accepted, text(form, R.id.endtime));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// Day 28 exists in every month, so this stays a date in the previous month whatever today
		// is.
		lastMonth.set(Calendar.DAY_OF_MONTH, 28);
		Calendar lastYear = Calendar.getInstance();
		// The last day of the previous year is in the past even when today is the first of
		// January.
		lastYear.set(today.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
		for (Calendar past : Arrays.asList(yesterday, lastMonth, lastYear)) {
			// Each refusal must raise a fresh alert, so the latest dialog is compared by identity
			// before and after the pick, and the field must still hold the last accepted date.
			AlertDialog before = dialog();
			pickDate(form, past);
			assertTrue(dialog() != before);
			assertEquals(offers.getString(R.string.select_future_date), message());
			assertEquals(accepted, text(form, R.id.endtime));
		}
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.add(Calendar.MONTH, 1);
		// The first of next month and the first of January next year cross month and year
		// boundaries going forward.
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		Calendar nextYear = Calendar.getInstance();
		nextYear.set(today.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		for (Calendar later : Arrays.asList(nextMonth, nextYear)) {
			pickDate(form, later);
			assertEquals(String.format("%tF", later), text(form, R.id.endtime));
		}
		// No offer was ever submitted with valid fields, so the list stays empty.
		assertEquals(0, rows(offers).size());
	}

	@Test
	public void offerRefusedByTheServerShowsItsMessage() throws Exception {
		// the server refuses it: this shopkeeper has added no shop yet
		signUp("noshop@example.com");
		AddoffersActivity offers = start(AddoffersActivity.class);
		// Today's date passes the form's own checks, so the only refusal left is the server's
		// message.
		save(form(offers, false), "Two for one", Calendar.getInstance());
		assertEquals("Please add shop detail first", message());
	}

	/** Taps add, takes a picture (camera or gallery), crops it and returns the offer form. */
	private static Dialog form(Activity offers, boolean camera) throws Exception {
		click(offers, R.id.addbtn);
		// The gallery path picks a green picture, and the form is the newest dialog afterwards.
		if (!camera) {
			pickPicture(offers, Color.GREEN);
			return ShadowDialog.getLatestDialog();
		}
		// targetSdk 22: Android hands a file:// output to the media scanner, which this stands in for
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				// Only call does work: it returns the path given to it as a file Uri under
				// EXTRA_STREAM, and every other operation returns null or 0.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				return null;
			}

			@Override
			public String getType(Uri u) {
				return null;
			}

			@Override
			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			@Override
			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			@Override
			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		};
		// The provider is attached and registered under the authority "media" before the camera
		// item is clicked, so the resolver can route the app's calls to it.
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(offers, info);
		ShadowContentResolver.registerProviderInternal("media", media);
		// Item 0 of the picture-source dialog is the camera, which must start an
		// ACTION_IMAGE_CAPTURE intent.
		shadowOf(dialog()).clickOnItem(0);
		Intent capture = shadowOf(offers).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// An 80 by 60 bitmap filled blue is written as PNG to the path the capture intent named in
		// EXTRA_OUTPUT, so the app finds a blue picture there.
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK comes with no data, so the app must read the picture from the output path, not
		// from the result intent.
		answer(offers, Activity.RESULT_OK, null);
		Intent crop = shadowOf(offers).peekNextStartedActivityForResult().intent;
		// The crop intent the app started is built into a real CropImage activity; clicking its
		// button1 produces the result code and intent that are fed back to the offers screen.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(android.R.id.button1).performClick();
		answer(offers, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills the text, picks the date and submits, then requires the form to have closed, so a
	 * submit that the form refuses fails here.
	 */
	private static void save(Dialog form, String text, Calendar date) {
		((TextView) form.findViewById(R.id.offertxt)).setText(text);
		pickDate(form, date);
		form.findViewById(R.id.addbtn).performClick();
		settle();
		assertTrue(!form.isShowing());
	}

	private static void pickDate(Dialog form, Calendar date) {
		form.findViewById(R.id.endtime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as updateDate expects, so the month is passed through
		// unchanged.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Confirming the picker and then settling lets the form handle the chosen date before the
		// caller reads it.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String text(Dialog form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** An offer's text, expiry and the colour that its picture shows once loaded. */
	private static String offer(View view) {
		// The picture is classed by its centre pixel: blue channel over 200 gives "blue", else
		// green over 200 gives "green", else "other"; a pure blue pixel gives "blue".
		int pixel = centrePixel(view.findViewById(R.id.imageview));
		return ((TextView) view.findViewById(R.id.offertxt)).getText() + ", "
				+ ((TextView) view.findViewById(R.id.expirydate)).getText() + ", "
				+ (Color.blue(pixel) > 200 ? "blue" : Color.green(pixel) > 200 ? "green" : "other");
	}

	private static View row(Activity offers, int i) {
		return ((ViewGroup) offers.findViewById(R.id.offerimagelayout)).getChildAt(i);
	}

	private static List<String> rows(Activity offers) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) offers.findViewById(R.id.offerimagelayout)).getChildCount(); i++) {
			list.add(offer(row(offers, i)));
		}
		return list;
	}

	/** The offers' slides, after the shop picture's. */
	private static List<String> slides(Activity shop) {
		ViewPager pager = shop.findViewById(R.id.viewpager);
		PagerAdapter adapter = pager.getAdapter();
		List<String> list = new ArrayList<>();
		// Starting at 1 skips the shop picture's page. Each page is built into a fresh ViewPager,
		// so no page needs to be on screen.
		for (int i = 1; i < adapter.getCount(); i++) {
			list.add(offer((View) adapter.instantiateItem(new ViewPager(shop), i)));
		}
		return list;
	}
}
