/*
 * Drives the shopkeeper account screens through their real activities: sign-up, sign-in, forgot
 * password and logout from the drawer. signUp and signIn type into the form and tap its button.
 * Each test then reads the outcome from whether the activity is finishing, the dialog message, and
 * the login state held by MyApplication. refused also checks that no ProgressDialog appeared,
 * which separates a form check that stopped the request from a request that went ahead. The
 * sign-in and forgot-password tests call signUp first so that the account exists for the later
 * requests.
 */
package com.miravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.miravik.Application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShopkeeperAccountTest extends AppTest {

	/**
	 * Each call starts its own SignUpActivity, so fields typed in one call never carry into the
	 * next. The activity is returned so that callers can test isFinishing.
	 */
	private static SignUpActivity signUp(String name, String email, String mobile, String password, String confirm) {
		SignUpActivity signup = start(SignUpActivity.class);
		type(signup, R.id.nametxt, name);
		type(signup, R.id.emailtxt, email);
		type(signup, R.id.mobilenotxt, mobile);
		type(signup, R.id.passwordtxt, password);
		type(signup, R.id.conformpasswordtxt, confirm);
		click(signup, R.id.signupbtn);
		return signup;
	}

	private static SignInActivity signIn(String email, String password) {
		SignInActivity signin = start(SignInActivity.class);
		type(signin, R.id.emailtxt, email);
		type(signin, R.id.passwordtxt, password);
		click(signin, R.id.loginbtn);
		return signin;
	}

	/** The message the check showed; nothing was posted, so no spinner ever showed. */
	private static String refused() {
		// getShownDialogs lists every dialog shown so far in the test, not only the latest one. So
		// refused only holds in a test where no earlier call got past the form checks.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog);
		}
		return message();
	}

	private static String forgot(SignInActivity signin, String email) {
		click(signin, R.id.forgotpasswordtxt);
		assertEquals("Please enter your email address.", message());
		((EditText) shadowOf(dialog()).getView()).setText(email);
		// The dialog's field was just overwritten, so any address prefilled from the login form is
		// not what the positive button acts on.
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		return message();
	}

	@Test
	public void signUpOpensShopScreenAndLoginSurvivesRestart() {
		SignUpActivity signup = signUp("Ann", "ann@shop.com", "9876543210", "secret123", "secret123");
		assertTrue(signup.isFinishing());
		next(signup, ShopDetailActivity.class);
		assertTrue(MyApplication.getInstance().IsShopkeeperloggedin());
		assertFalse(MyApplication.getInstance().getShopkeeperId().isEmpty());
		// The login saved by sign-up outlives the activity, so a fresh launch finishes Welcome at
		// once and goes straight to ShopDetailActivity.
		WelcomeActivity welcome = WelcomeActivityTest.launch();
		assertTrue(welcome.isFinishing());
		next(welcome, ShopDetailActivity.class);
	}

	@Test
	public void signUpChecksShowTheirMessageAndPostNothing() {
		// Each case breaks one field of an otherwise valid form, so only that check can fail.
		signUp("", "ann@shop.com", "9876543210", "secret123", "secret123");
		assertEquals("Please enter the shopkeeper name.", refused());
		signUp("Ann", "ann@shop", "9876543210", "secret123", "secret123");
		assertEquals("Invalid email address.", refused());
		// "987654321" has nine digits, one fewer than the valid number used elsewhere.
		signUp("Ann", "ann@shop.com", "987654321", "secret123", "secret123");
		assertEquals("Invalid mobile number.", refused());
		signUp("Ann", "ann@shop.com", "9876543210", "secret123", "secret124");
		assertEquals("Passwords do not match.", refused());
		// "secret1" is seven characters, one short of the eight the message asks for.
		SignUpActivity signup = signUp("Ann", "ann@shop.com", "9876543210", "secret1", "secret1");
		assertEquals("Password must be at least 8 characters long.", refused());
		// After five refusals the form is still open and no login was saved.
		assertFalse(signup.isFinishing());
		assertFalse(MyApplication.getInstance().IsShopkeeperloggedin());
	}

	@Test
	public void checksStopAtTheFirstFailureInCodeOrder() {
		// Each case has several faults, and the reported message fixes the check order. In the
		// second case the mobile "1" is invalid and the password is empty, yet the empty email is
		// reported. The third shows an empty password is reported before an empty mobile. The last
		// has "abc", which is under eight characters, and still reports the mismatch, so the
		// mismatch is checked before the length.
		signUp("", "", "", "", "x");
		assertEquals("Please enter the shopkeeper name.", refused());
		signUp("Ann", "", "1", "", "x");
		assertEquals("Please enter your email ID.", refused());
		signUp("Ann", "ann@shop.com", "", "", "x");
		assertEquals("Please enter your password.", refused());
		signUp("Ann", "ann@shop.com", "", "abc", "abd");
		assertEquals("Please enter your mobile number.", refused());
		signUp("Ann", "ann@shop.com", "12345678901", "abc", "abd");
		assertEquals("Invalid mobile number.", refused());
		signUp("Ann", "ann@shop.com", "9876543210", "abc", "abd");
		assertEquals("Passwords do not match.", refused());
		signIn("", "");
		assertEquals("Please enter your email ID.", refused());
		signIn("ann@", "");
		assertEquals("Invalid email address.", refused());
		signIn("ann@shop.com", "");
		assertEquals("Please enter your password.", refused());
	}

	@Test
	public void loginWithRightPasswordOpensShopScreenWrongShowsServerMessage() {
		signUp("Ann", "ann@shop.com", "9876543210", "secret123", "secret123");
		String id = MyApplication.getInstance().getShopkeeperId();
		// clearalldata drops the saved login so that sign-in starts logged out. The id read just
		// before lets the final assert show that sign-in restores the same shopkeeper.
		MyApplication.getInstance().clearalldata();
		SignInActivity signin = signIn("ann@shop.com", "wrong1234");
		assertEquals("Invalid email or password", message());
		assertFalse(signin.isFinishing());
		assertFalse(MyApplication.getInstance().IsShopkeeperloggedin());
		signin = signIn("ann@shop.com", "secret123");
		assertTrue(signin.isFinishing());
		next(signin, ShopDetailActivity.class);
		assertTrue(MyApplication.getInstance().IsShopkeeperloggedin());
		assertEquals(id, MyApplication.getInstance().getShopkeeperId());
	}

	@Test
	public void forgotPasswordAnswersForKnownUnknownAndEmptyAddress() {
		signUp("Ann", "ann@shop.com", "9876543210", "secret123", "secret123");
		// One sign-in activity serves all four requests, and each forgot call opens the dialog
		// again from the link.
		SignInActivity signin = start(SignInActivity.class);
		assertEquals("We have sent your password to the email address associated with this account.",
				forgot(signin, "ann@shop.com"));
		assertEquals("Sorry we don't recognize that email address. Please check your email address and try again.",
				forgot(signin, "bob@shop.com"));
		assertEquals("Please enter an email address.", forgot(signin, ""));
		assertEquals("Invalid email address.", forgot(signin, "bob@"));
		// the dialog starts with the login form's address
		type(signin, R.id.emailtxt, "ann@shop.com");
		click(signin, R.id.forgotpasswordtxt);
		assertEquals("ann@shop.com", ((EditText) shadowOf(dialog()).getView()).getText().toString());
	}

	@Test
	public void logoutFromDrawerAsksClearsLoginAndReturnsToWelcome() {
		SignUpActivity signup = signUp("Ann", "ann@shop.com", "9876543210", "secret123", "secret123");
		ShopDetailActivity shop = next(signup, ShopDetailActivity.class);
		// Drawer item 3 is the logout entry. The negative button must leave the activity open and
		// the login saved.
		drawerItem(shop, 3);
		assertEquals("Are you sure you want to log out?", message());
		pressDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(shop.isFinishing());
		assertTrue(MyApplication.getInstance().IsShopkeeperloggedin());
		drawerItem(shop, 3);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shop.isFinishing());
		assertFalse(MyApplication.getInstance().IsShopkeeperloggedin());
		// After logout the id reads as an empty string, not null.
		assertEquals("", MyApplication.getInstance().getShopkeeperId());
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags checks that both are set while allowing any others. Together
		// they clear the task, so Back cannot return to the shop screen.
		assertEquals(clear, intent.getFlags() & clear);
		// With no login saved, Welcome built from that intent stays open instead of redirecting.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		assertFalse(welcome.isFinishing());
	}
}
