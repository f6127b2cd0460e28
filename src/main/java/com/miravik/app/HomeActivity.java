/*
 * Hosts a list fragment and a map fragment in one container and lets the two buttons swap which
 * one is visible. Both live as long as the activity, so switching keeps each one's state. The
 * action bar's home arrow closes the screen.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.miravik.fragment.ListFragment;
import com.miravik.fragment.MapFragment;

/**
 * Shows the shops that DataManager holds, as a list or on a map; the two buttons switch between
 * them.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	ActionBar ab;
	Button listbtn,mapbtn;
	ListFragment listFragment;
	MapFragment mapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		listbtn=(Button)findViewById(R.id.listbtn);
		mapbtn=(Button)findViewById(R.id.mapbtn);
		listbtn.setOnClickListener(this);
		mapbtn.setOnClickListener(this);
		// Both are added once and then shown or hidden: the map's layout holds a fragment with a
		// fixed id, which may be inflated only once.
		listFragment=new ListFragment();
		mapFragment=new MapFragment();
		// Both are added in one transaction, and the map is hidden at once so the list shows
		// first.
		getSupportFragmentManager().beginTransaction().add(R.id.container, listFragment)
				.add(R.id.container, mapFragment).hide(mapFragment).commit();
		setActionbar();
	}

	@SuppressLint("NewApi")
	private void setActionbar()
	{
		ab=getActionBar();
		setTitle("Shops");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.listbtn:
			// Each click commits a show and a hide together, so exactly one of the two is visible
			// afterwards; commit applies the change later on the main thread, not at once.
			getSupportFragmentManager().beginTransaction().show(listFragment).hide(mapFragment).commit();
			break;
		case R.id.mapbtn:
			getSupportFragmentManager().beginTransaction().show(mapFragment).hide(listFragment).commit();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Closes the screen and returns to the one that started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
