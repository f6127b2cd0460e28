/*
 * Supplies a ViewPager with one page per offer. Each page shows the offer image through the
 * application's shared image loader, plus the offer text and expiry date on every page but the
 * first. Tapping a page opens PhotosDetailsActivity with that page's index. The pager builds and
 * attaches pages with instantiateItem, matches them to their keys with isViewFromObject and
 * detaches them with destroyItem.
 */
package com.miravik.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miravik.Application.MyApplication;
import com.miravik.app.PhotosDetailsActivity;
import com.miravik.app.R;
import com.torberix.wrapper.OfferWrapper;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {
	Context activity;
	ArrayList<OfferWrapper> offerlist;

	public ImageAdapter(Context act,ArrayList<OfferWrapper> offerlist) {
		this.activity = act;
		this.offerlist = offerlist;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so the page count follows later changes to the same list
		// once the pager is notified.
		return offerlist.size();
	}

	@Override
	public Object instantiateItem(View collection, final int position) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the pager adds it below.
		View view = inflater.inflate(R.layout.custom_imagepager, null);
		final ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		TextView offertxt = (TextView) view.findViewById(R.id.offertxt);
		TextView expirydate = (TextView) view.findViewById(R.id.expirydate);
		
		offertxt.setText(offerlist.get(position).getOffer_text() );
		expirydate.setText("Expiry Date: "+offerlist.get(position).getExpiry_date());
		
		// Page 0 hides both text views, while a page such as 2 shows them. The image loads on
		// every page.
		if(position!=0){						
			//show offer text and expiry date
			offertxt.setVisibility(View.VISIBLE);
			expirydate.setVisibility(View.VISIBLE);
		}else{
			//hide offer text and expiry date on the first page
			offertxt.setVisibility(View.GONE);
			expirydate.setVisibility(View.GONE);
		}
		MyApplication.imageLoader.displayImage(offerlist.get(position).getOffer_image(),imageview,MyApplication.options);
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// position is final, so each page's listener sends its own index as the int extra
				// "position".
				activity.startActivity(new Intent(activity, PhotosDetailsActivity.class).
						putExtra("position", position));
			}
		});
		((ViewPager) collection).addView(view, 0);
		// The page view is its own key, which is why isViewFromObject compares by identity and
		// destroyItem casts the object back to a View.
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager keeps no adapter state to restore.
		return null;
	}
}
