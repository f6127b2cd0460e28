/*
 * Pages over offers. Each page is a new ImageView that the shared image loader fills
 * asynchronously; it is added to the pager and also serves as the page's own key.
 */
package com.miravik.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.torberix.wrapper.OfferWrapper;

import java.util.ArrayList;

/**
 * One full-size picture per offer of the list that DataManager holds, in that list's order.
 */
public class PhotoDetailAdapter extends PagerAdapter {
	Context context;
	ArrayList<OfferWrapper> offerlist;

	public PhotoDetailAdapter(Context context) {
		this.context = context;
		// Read once here; the page count and each page's picture come from this list by position.
		this.offerlist = DataManager.getInstance().getOfferlist();
	}

	@Override
	public int getCount() {
		return offerlist.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageview = new ImageView(context);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The picture appears when the load finishes, taken from the memory or disk cache if it
		// was fetched before.
		MyApplication.imageLoader.displayImage(offerlist.get(position).getOffer_image(), imageview, MyApplication.options);
		container.addView(imageview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageview;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}
}
