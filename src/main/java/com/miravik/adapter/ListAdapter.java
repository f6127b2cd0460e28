/*
 * Binds each shop in the given list to a row with its name, description, image and favourite icon;
 * the offer field is hidden in every row. Rows are recycled, so each bind resets text, visibility
 * and icon. A tap on the icon passes the row index back to the owning ListFragment, which adds or
 * removes the favourite.
 */
package com.miravik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miravik.Application.MyApplication;
import com.miravik.app.R;
import com.miravik.fragment.ListFragment;
import com.torberix.wrapper.ShopdetailWrapper;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	Context context;
	ArrayList<ShopdetailWrapper> shoplist;
	ListFragment listFragment;
	public ListAdapter(ListFragment listFragment,Context c, ArrayList<ShopdetailWrapper> shoplist) {
		context=c;
		this.listFragment = listFragment;
		this.shoplist=shoplist;
	}

	@Override
	public int getCount() {
		return shoplist.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the index, not the shop, so callers must look the shop up in the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		// Only a new row is inflated; a recycled convertView is refilled below.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.custom_listview, parent,false);
		}
		
		TextView shopname = (TextView)convertView.findViewById(R.id.shopname);
		TextView description = (TextView)convertView.findViewById(R.id.description);
		TextView offer = (TextView)convertView.findViewById(R.id.offer);
		ImageView selectfav = (ImageView)convertView.findViewById(R.id.selectfav);
		ImageView imageview = (ImageView)convertView.findViewById(R.id.imageview);
		
		shopname.setText(shoplist.get(position).getShop_name());
		description.setText(shoplist.get(position).getDescription());
		offer.setVisibility(View.GONE);
		
		MyApplication.imageLoader.displayImage(shoplist.get(position).getShop_image(),imageview,MyApplication.options);
		
		// "N" in any case shows the unfavourite icon; any other value, "Y" or empty alike, shows
		// the favourite icon.
		if(shoplist.get(position).getIs_fav().equalsIgnoreCase("N")){
			selectfav.setImageResource(R.drawable.unfav);
		}else{
			selectfav.setImageResource(R.drawable.fav);
		}
		// An empty flag hides the icon: "" hides it, while "n" shows it with the unfavourite
		// image.
		if(shoplist.get(position).getIs_fav().equalsIgnoreCase("")){
			selectfav.setVisibility(View.GONE);
		}else{
			selectfav.setVisibility(View.VISIBLE);
		}
		//on addfavorite button click
		selectfav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The flag is read when the tap happens, not at bind time, so it reflects the
					// list after earlier toggles. A new listener is set on every bind, so a
					// recycled row acts on its current position.
					if(shoplist.get(position).getIs_fav().equalsIgnoreCase("N")){
						//add favorite
						listFragment.addfav(position);
					}else{
						//remove favorite
						listFragment.removefav(position);
					}
				}
		});
		 
		return convertView;
	}

}
