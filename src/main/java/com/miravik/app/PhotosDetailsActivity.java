/*
 * A full-screen image pager that opens at the page given by the "position" extra and closes on the
 * Up button. The adapter is built from the activity alone, so this class passes it no list; its
 * pages come from whatever data the adapter reads itself.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.miravik.adapter.PhotoDetailAdapter;
import com.miravik.widget.ExtendedViewPager;

public class PhotosDetailsActivity extends FragmentActivity {

	ActionBar ab;
	ExtendedViewPager imagepager;
	PhotoDetailAdapter imageadapter;
	int position=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phtosdetails);
		imagepager = (ExtendedViewPager)findViewById(R.id.imagepager);
		position=getIntent().getIntExtra("position", 0);
		imageadapter=new PhotoDetailAdapter(this);
		imagepager.setAdapter(imageadapter);
		// Without a "position" extra the pager opens on page 0; the true flag makes the move to
		// the start page a smooth scroll.
		imagepager.setCurrentItem(position, true);
		setActionbar();
	}
	
	@SuppressLint("NewApi")
	private void setActionbar()
	{
		ab=getActionBar();
		setTitle("Images");
		ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	  
	        case android.R.id.home:
	        { 
	        	
	        	finish();
	        }
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
