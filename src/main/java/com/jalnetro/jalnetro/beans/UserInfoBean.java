/*
 * Holds a customer's name, address, floor, phone, postcode and contact preference for reading
 * only; the class has getters but no setters, so its code never changes these values.
 */
package com.jalnetro.jalnetro.beans;

public class UserInfoBean {
    private String name;
    private String address;
    // the floor
    private String address2;
    private String phone;
    private String zipCode;
    private boolean doNotWishToBeContacted;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPhone() {
        return phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isDoNotWishToBeContacted() {
        return doNotWishToBeContacted;
    }
}
