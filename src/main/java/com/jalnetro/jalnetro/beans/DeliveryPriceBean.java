/*
 * Holds the delivery price of one restaurant to one postcode, with plain getters and setters.
 * Sorting a list of these orders it by mOrderBy, smallest first.
 */
package com.jalnetro.jalnetro.beans;

/**
 * The delivery price to one postcode. Sorted by orderBy.
 */
public class DeliveryPriceBean implements Comparable<DeliveryPriceBean> {

    private long mDeliveryPriceId;
    private long mRestaurantId;
    private float mPrice;
    private String mZipCode;
    private boolean mIsActive;
    private int mOrderBy;

    @Override
    public int compareTo(DeliveryPriceBean other) {
        // Integer.compare cannot overflow the way subtracting the two values could. Equal orderBy
        // values compare as 0, so a stable sort such as Collections.sort keeps their existing
        // order.
        return Integer.compare(mOrderBy, other.mOrderBy);
    }

    public long getDeliveryPriceId() {
        return mDeliveryPriceId;
    }

    public void setDeliveryPriceId(long deliveryPriceId) {
        mDeliveryPriceId = deliveryPriceId;
    }

    public long getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        mRestaurantId = restaurantId;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(int orderBy) {
        mOrderBy = orderBy;
    }
}
