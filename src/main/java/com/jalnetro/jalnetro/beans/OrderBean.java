/*
 * Plain holder of one past order's fields: ids, date and pickup strings, delivery, takeaway and
 * cancel flags, customization, promo and special-offer data, fees, total and the ordered
 * categories. Each field has a getter and setter and there is no other logic.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

/**
 * A past order as GetVisitorOrdersResponse reads it. -1 means none for the delay and the special
 * offer fields.
 */
public class OrderBean {

    /**
     * An int, while RestaurantBean uses a long id.
     */
    private int mOrderId;
    /**
     * Kept as the raw string and never parsed here.
     */
    private String mCreationDate;
    private String mPickupTime;
    /**
     * Independent of mIsTakeAway; nothing here stops both from being true or both false.
     */
    private boolean mIsDelivery;
    private boolean mIsTakeAway;
    private boolean mCancel;
    private int mOrderDelay;
    /**
     * Free text shown only when mCustomizeOrder is set, by the pairing of names; nothing here
     * links the two.
     */
    private String mCustomizeMassage;
    private boolean mCustomizeOrder;
    /**
     * An int here, but a long in RestaurantBean.getId. Comparing the two needs a widening of this
     * value.
     */
    private int mRestaurantId;
    /**
     * Amounts are doubles here, unlike the float fees in RestaurantBean.
     */
    private double mDeliveryAmount;
    private double mRefund;
    private String mPromoCode;
    /**
     * A string, unlike the int special-offer percent, so it must be parsed before arithmetic.
     */
    private String mPromoCodeDiscountPercent;
    /**
     * Together with the two fields below, describes the special offer; -1 means none, per the
     * class note.
     */
    private int mSpecialOfferTypeId;
    private int mSpecialOfferDiscountPercent;
    /**
     * Kept as a separate amount alongside the percent; nothing here derives one from the other.
     */
    private double mSpecialOfferDiscountAmount;
    private double mPaymentFee;
    /**
     * A free string, while mPaymentType is an int code.
     */
    private String mPaymentSubType;
    private double mOrderTotal;
    private int mPaymentType;
    /**
     * No initializer, so getCategories returns null until setCategories is called.
     */
    private ArrayList<MenuCategoryBean> mCategories;

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(String creationDate) {
        mCreationDate = creationDate;
    }

    public String getPickupTime() {
        return mPickupTime;
    }

    public void setPickupTime(String pickupTime) {
        mPickupTime = pickupTime;
    }

    public boolean isDelivery() {
        return mIsDelivery;
    }

    /**
     * Named setIsDelivery while the getter is isDelivery.
     */
    public void setIsDelivery(boolean isDelivery) {
        mIsDelivery = isDelivery;
    }

    public boolean isTakeAway() {
        return mIsTakeAway;
    }

    public void setIsTakeAway(boolean isTakeAway) {
        mIsTakeAway = isTakeAway;
    }

    public boolean isCancel() {
        return mCancel;
    }

    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    public int getOrderDelay() {
        return mOrderDelay;
    }

    public void setOrderDelay(int orderDelay) {
        mOrderDelay = orderDelay;
    }

    public String getCustomizeMassage() {
        return mCustomizeMassage;
    }

    public void setCustomizeMassage(String customizeMassage) {
        mCustomizeMassage = customizeMassage;
    }

    public boolean isCustomizeOrder() {
        return mCustomizeOrder;
    }

    public void setCustomizeOrder(boolean customizeOrder) {
        mCustomizeOrder = customizeOrder;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        mRestaurantId = restaurantId;
    }

    public double getDeliveryAmount() {
        return mDeliveryAmount;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        mDeliveryAmount = deliveryAmount;
    }

    public double getRefund() {
        return mRefund;
    }

    public void setRefund(double refund) {
        mRefund = refund;
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    public void setPromoCode(String promoCode) {
        mPromoCode = promoCode;
    }

    public String getPromoCodeDiscountPercent() {
        return mPromoCodeDiscountPercent;
    }

    public void setPromoCodeDiscountPercent(String promoCodeDiscountPercent) {
        mPromoCodeDiscountPercent = promoCodeDiscountPercent;
    }

    public int getSpecialOfferTypeId() {
        return mSpecialOfferTypeId;
    }

    public void setSpecialOfferTypeId(int specialOfferTypeId) {
        mSpecialOfferTypeId = specialOfferTypeId;
    }

    public int getSpecialOfferDiscountPercent() {
        return mSpecialOfferDiscountPercent;
    }

    /**
     * Spelled with a lowercase "o" in "offer", unlike the field and the getter; callers must use
     * this spelling.
     */
    public void setSpecialofferDiscountPercent(int specialOfferDiscountPercent) {
        mSpecialOfferDiscountPercent = specialOfferDiscountPercent;
    }

    public double getSpecialOfferDiscountAmount() {
        return mSpecialOfferDiscountAmount;
    }

    public void setSpecialOfferDiscountAmount(double specialOfferDiscountAmount) {
        mSpecialOfferDiscountAmount = specialOfferDiscountAmount;
    }

    public double getPaymentFee() {
        return mPaymentFee;
    }

    public void setPaymentFee(double paymentFee) {
        mPaymentFee = paymentFee;
    }

    public String getPaymentSubType() {
        return mPaymentSubType;
    }

    public void setPaymentSubType(String paymentSubType) {
        mPaymentSubType = paymentSubType;
    }

    public double getOrderTotal() {
        return mOrderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        mOrderTotal = orderTotal;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }

    /**
     * Returns the stored list itself, so changes made through it change this order.
     */
    public ArrayList<MenuCategoryBean> getCategories() {
        return mCategories;
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public void setCategories(ArrayList<MenuCategoryBean> categories) {
        mCategories = categories;
    }
}
