package com.jalnetro.jalnetro.beans;

/**
 * One address the autocomplete offers; its geocode is fetched separately by placeId.
 */
public class UserAddressesBean {
    private String description;
    private String placeId;
    private transient GeocodeBean geocodeBean;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public GeocodeBean getGeocodeBean() {
        return geocodeBean;
    }

    public void setGeocodeBean(GeocodeBean geocodeBean) {
        this.geocodeBean = geocodeBean;
    }
}
