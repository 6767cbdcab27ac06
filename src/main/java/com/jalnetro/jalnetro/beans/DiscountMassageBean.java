/*
 * Holds one discount massage string with a getter and setter.
 */
package com.jalnetro.jalnetro.beans;

public class DiscountMassageBean {

    private String mDiscountMassage;

    public String getDiscountMassage() {
        return mDiscountMassage;
    }

    public void setDiscountMassage(String discountMassage) {
        mDiscountMassage = discountMassage;
    }
}
