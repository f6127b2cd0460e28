/*
 * Holds one shop as a set of strings plus its list of offers, with plain getters and setters.
 * Every string starts as "" and the offer list starts as an empty list, so a fresh object returns
 * no null. Times, coordinates, the favourite count and the favourite flag are kept as text, and
 * callers convert them where they need other types. The fields are package-private, so other
 * classes in com.torberix.wrapper can reach them directly.
 */
package com.torberix.wrapper;

import java.util.ArrayList;

public class ShopdetailWrapper
{
    String shop_id = "";
    String shop_name = "";
    String description = "";
    String address = "";
    String shop_image = "";
    String latitude = "";
    String longitude = "";
    String landline_no = "";
    String starttime = "";
    String endtime = "";
    String fav_count = "";
    String category_id = "";
    String is_fav = "";
    String offer_intext = "";
    /**
     * Starts empty; setOfferlist can replace it with any list, null included, and getOfferlist
     * then returns that.
     */
    ArrayList<OfferWrapper> offerlist = new ArrayList<OfferWrapper>();

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShop_image() {
        return shop_image;
    }

    public void setShop_image(String shop_image) {
        this.shop_image = shop_image;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLandline_no() {
        return landline_no;
    }

    public void setLandline_no(String landline_no) {
        this.landline_no = landline_no;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getFav_count() {
        return fav_count;
    }

    public void setFav_count(String fav_count) {
        this.fav_count = fav_count;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getOffer_intext() {
        return offer_intext;
    }

    /**
     * Returns the held list itself, so adding to it or removing from it changes this shop's
     * offers.
     */
    public ArrayList<OfferWrapper> getOfferlist() {
        return offerlist;
    }

    /**
     * Stores the given list as it is, not a copy, so later changes to it show here.
     */
    public void setOfferlist(ArrayList<OfferWrapper> offerlist) {
        this.offerlist = offerlist;
    }
}
