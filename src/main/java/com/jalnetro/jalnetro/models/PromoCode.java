/*
 * Read-only promo code that Gson parses from "id", "code" and "discountPercent"; the int percent
 * is the form that SelectPaymentMethodFragment.calculatePromoCodeDiscountAmount takes.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PromoCode {
    @SerializedName("id")
    private long id;
    @SerializedName("code")
    private String code;
    @SerializedName("discountPercent")
    private int discountPercent;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }
}
