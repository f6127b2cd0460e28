/*
 * Mutable holder for one offer's id, image, text, expiry date, active flag and local flag, each
 * read and replaced through its own getter and setter with no checks or conversion.
 */
package com.torberix.wrapper;

public class OfferWrapper
{
    /**
     * Each string field starts as "" so a getter returns empty rather than null until a setter
     * stores null.
     */
    String offer_id = "";
    String offer_image = "";
    String offer_text = "";
    String expiry_date = "";
    /**
     * The active flag is kept as a String, not parsed into a boolean here.
     */
    String Isactive ="";

    public String getIsactive() {
        return Isactive;
    }

    public void setIsactive(String isactive) {
        Isactive = isactive;
    }

    public String getOffer_text() {
        return offer_text;
    }

    public void setOffer_text(String offer_text) {
        this.offer_text = offer_text;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public Boolean getIslocal() {
        return Islocal;
    }

    public void setIslocal(Boolean islocal) {
        Islocal = islocal;
    }

    /**
     * This is a boxed Boolean defaulting to false, so setIslocal(null) makes getIslocal return
     * null.
     */
    Boolean Islocal = false;

     public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_image() {
        return offer_image;
    }

    public void setOffer_image(String offer_image) {
        this.offer_image = offer_image;
    }


}
