/*
 * Gson model of an order being placed, sent as the JSON body of the calculatePaymentFees POST in
 * NetworkAPI. Each field is mapped to its JSON key by @SerializedName, and the methods only store
 * or return fields, with no checks. Retrofit's default Gson leaves out null object fields, so
 * unset strings, the item list and specialOfferId are omitted from the body. Primitive fields are
 * always sent, as 0 or false when never set.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON shape comes from the annotated fields, not from the getters, so a field's key and type
 * decide what the server receives.
 */
public class NewOrderInfo {
    @SerializedName("restaurantId")
    private long restaurantId;
    @SerializedName("platformInfo")
    private String platformInfo;
    @SerializedName("platform")
    private int platform;
    @SerializedName("mobilePaySignature")
    private String mobilePaySignature;
    @SerializedName("mobilePayOrderId")
    private String mobilePayOrderId;
    @SerializedName("amount")
    private double amount;
    /**
     * The card CVV travels as plain text inside this body whenever it is set.
     */
    @SerializedName("cvv")
    private String cvv;
    @SerializedName("paymentMethodToken")
    private String paymentMethodToken;
    @SerializedName("orderId")
    private int orderId;
    @SerializedName("checksum")
    private String checksum;
    /**
     * Gson writes this as a JSON array built from each Item's own fields; when the list is null
     * the key is left out entirely.
     */
    @SerializedName("items")
    private List<Item> items;
    @SerializedName("customizeOrder")
    private String customizeOrder;
    @SerializedName("pickupTime")
    private String pickupTime;
    /**
     * The key stays "isTakeaway" even though the getter is isIsTakeaway, because Gson reads the
     * field and ignores accessor names.
     */
    @SerializedName("isTakeaway")
    private boolean isTakeaway;
    @SerializedName("isDelivery")
    private boolean isDelivery;
    @SerializedName("deliveryAmount")
    private double deliveryAmount;
    @SerializedName("deliveryPhone")
    private String deliveryPhone;
    @SerializedName("deliveryAddress1")
    private String deliveryAddress1;
    @SerializedName("deliveryAddress2")
    private String deliveryAddress2;
    @SerializedName("deviceData")
    private String deviceData;
    @SerializedName("paymentMethodNonce")
    private String paymentMethodNonce;
    @SerializedName("asap")
    private boolean asap;
    /**
     * Primitive, so an order without a promo code still sends "promoCodeId": 0 rather than
     * omitting the key.
     */
    @SerializedName("promoCodeId")
    private long promoCodeId;
    @SerializedName("isThreeDs")
    private boolean isThreeDs;
    @SerializedName("mobilePayTransactionId")
    private String mobilePayTransactionId;
    /**
     * Held as a float while the other amounts are doubles, so a value copied in from a double is
     * narrowed to float precision.
     */
    @SerializedName("promoCodeDiscountAmount")
    private float promoCodeDiscountAmount;
    @SerializedName("type")
    private int type;
    /**
     * Boxed, unlike the other ids, so it stays null and is left out of the JSON until
     * setSpecialOfferId is called; it has no getter.
     */
    @SerializedName("specialOfferId")
    private Long specialOfferId;
    @SerializedName("paidBy")
    private int paidBy;
    @SerializedName("paymentTypeId")
    private int paymentTypeId;
    @SerializedName("paymentFee")
    private double paymentFee;
    @SerializedName("paymentSubType")
    private String paymentSubType;
    @SerializedName("table")
    private int table;

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public int getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(int paidBy) {
        this.paidBy = paidBy;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int _platform) {
        platform = _platform;
    }

    public String getMobilePaySignature() {
        return mobilePaySignature;
    }

    public void setMobilePaySignature(String _mobilePaySignature) {
        mobilePaySignature = _mobilePaySignature;
    }

    public String getMobilePayOrderId() {
        return mobilePayOrderId;
    }

    public void setMobilePayOrderId(String _mobilePayOrderId) {
        mobilePayOrderId = _mobilePayOrderId;
    }

    public String getMobilePayTransactionId() {
        return mobilePayTransactionId;
    }

    public void setMobilePayTransactionId(String _mobilePayTransactionId) {
        mobilePayTransactionId = _mobilePayTransactionId;
    }

    public String getPlatformInfo() {
        return platformInfo;
    }

    public void setPlatformInfo(String _platformInfo) {
        platformInfo = _platformInfo;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored list itself, so edits by the caller change the body that is later
     * serialised.
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCustomizeOrder() {
        return customizeOrder;
    }

    public void setCustomizeOrder(String customizeOrder) {
        this.customizeOrder = customizeOrder;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public boolean isIsTakeaway() {
        return isTakeaway;
    }

    public void setIsTakeaway(boolean isTakeaway) {
        this.isTakeaway = isTakeaway;
    }

    public boolean isIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public double getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public String getDeliveryAddress1() {
        return deliveryAddress1;
    }

    public void setDeliveryAddress1(String deliveryAddress1) {
        this.deliveryAddress1 = deliveryAddress1;
    }

    public String getDeliveryAddress2() {
        return deliveryAddress2;
    }

    public void setDeliveryAddress2(String deliveryAddress2) {
        this.deliveryAddress2 = deliveryAddress2;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public String getPaymentMethodNonce() {
        return paymentMethodNonce;
    }

    public void setPaymentMethodNonce(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public String getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public boolean isAsap() {
        return asap;
    }

    public void setAsap(boolean asap) {
        this.asap = asap;
    }

    public boolean isIsThreeDs() {
        return isThreeDs;
    }

    public void setIsThreeDs(boolean isThreeDs) {
        this.isThreeDs = isThreeDs;
    }

    public long getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(long promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public float getPromoCodeDiscountAmount() {
        return promoCodeDiscountAmount;
    }

    public void setPromoCodeDiscountAmount(float promoCodeDiscountAmount) {
        this.promoCodeDiscountAmount = promoCodeDiscountAmount;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public double getPaymentFee() {
        return paymentFee;
    }

    public void setPaymentFee(double paymentFee) {
        this.paymentFee = paymentFee;
    }

    public String getPaymentSubType() {
        return paymentSubType;
    }

    public void setPaymentSubType(String paymentSubType) {
        this.paymentSubType = paymentSubType;
    }

    /**
     * Takes a primitive long that is autoboxed, so once set, the field cannot be put back to null
     * through this method.
     */
    public void setSpecialOfferId(long specialOfferId) {
        this.specialOfferId = specialOfferId;
    }
}
