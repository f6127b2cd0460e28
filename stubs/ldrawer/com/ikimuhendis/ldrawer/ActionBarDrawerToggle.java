// Stand-in for the ldrawer library's ActionBarDrawerToggle (not served by any registry): keeps the action bar's arrow in step with a DrawerLayout.
package com.ikimuhendis.ldrawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final DrawerArrowDrawable arrow;
	private final int openDescRes;
	private final int closeDescRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
			DrawerArrowDrawable arrow, int openDescRes, int closeDescRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.arrow = arrow;
		this.openDescRes = openDescRes;
		this.closeDescRes = closeDescRes;
	}

	// Matches the arrow to the drawer and installs it as the home indicator.
	public void syncState() {
		boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
		arrow.setProgress(open ? 1 : 0);
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setHomeAsUpIndicator(arrow);
		}
		describe(open);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		arrow.setProgress(slideOffset);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		arrow.setProgress(1);
		describe(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		arrow.setProgress(0);
		describe(false);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	// The home button is described by what tapping it does next.
	private void describe(boolean open) {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setHomeActionContentDescription(open ? closeDescRes : openDescRes);
		}
	}
}
