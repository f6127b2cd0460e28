/*
 * Process-wide store for the shop list, the offer list and one current shop detail object. Callers
 * reach it through getInstance, so every screen reads and writes the same objects. The setters
 * swap whole references, so anything still holding an old list keeps the old one.
 */
package com.miravik.DataManager;

import com.torberix.wrapper.OfferWrapper;
import com.torberix.wrapper.ShopdetailWrapper;

import java.util.ArrayList;

public class DataManager {
	
	private static DataManager dManager;
	/**
	 * Starts as an empty wrapper, so the getter returns a usable object before any setter runs.
	 */
	ShopdetailWrapper shopdetailWrapper = new ShopdetailWrapper();;
	
	ArrayList<OfferWrapper> offerlist = new ArrayList<OfferWrapper>();
	
	public ArrayList<ShopdetailWrapper> getShoplist() {
		return shoplist;
	}

	public void setShoplist(ArrayList<ShopdetailWrapper> shoplist) {
		this.shoplist = shoplist;
	}
	
	public ArrayList<OfferWrapper> getOfferlist() {
		return offerlist;
	}

	public void setOfferlist(ArrayList<OfferWrapper> offerlist) {
		this.offerlist = offerlist;
	}
	public ShopdetailWrapper getShopdetailWrapper() {
		return shopdetailWrapper;
	}

	public void setShopdetailWrapper(ShopdetailWrapper shopdetailWrapper) {
		this.shopdetailWrapper = shopdetailWrapper;
	}
	
	ArrayList<ShopdetailWrapper> shoplist = new ArrayList<ShopdetailWrapper>();
	
	/**
	 * Builds the instance on the first call and returns that same object on every later call; its
	 * lists start empty.
	 */
	public static DataManager getInstance(){

		if( dManager != null ) {
		
			return dManager;
		}
		else{
			dManager =new DataManager();
			return dManager;
		}

	}
}
