/*
 * Checks the entry screen: the launcher intent opens WelcomeActivity, each of its three buttons
 * starts its own screen, and a saved login skips it. launch is also used by ShopkeeperAccountTest
 * to simulate a restart of the app.
 */
package com.miravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miravik.Application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTest {

	/** Starts the app as its launcher does. */
	static WelcomeActivity launch() {
		// The intent comes from the manifest's launcher entry, so the assert below also checks
		// which activity the manifest launches.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.miravik.app");
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		WelcomeActivity welcome = launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals("Business Sign Up", text(welcome, R.id.shopkeepersignupbtn));
		click(welcome, R.id.shopkeepersignupbtn);
		next(welcome, SignUpActivity.class);
		click(welcome, R.id.shopkeeperloginbtn);
		next(welcome, SignInActivity.class);
		click(welcome, R.id.customerloginbtn);
		next(welcome, CustomerSignInActivity.class);
	}

	@Test
	public void savedLoginOpensItsHomeScreen() {
		MyApplication.getInstance().setuserloggedin(true);
		WelcomeActivity welcome = launch();
		assertTrue(welcome.isFinishing());
		next(welcome, CategoryActivity.class);
		// the shopkeeper's login wins when both are saved
		MyApplication.getInstance().setShopkeeperloggedin(true);
		// The customer flag set above is still on, so both logins are saved for this launch.
		welcome = launch();
		next(welcome, ShopDetailActivity.class);
		assertTrue(welcome.isFinishing());
	}
}
