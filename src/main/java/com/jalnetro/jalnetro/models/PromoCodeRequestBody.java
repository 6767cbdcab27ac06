/*
 * Immutable Gson body holding a promo code and a restaurant id; with no getters, only
 * serialisation reads it.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PromoCodeRequestBody {
    @SerializedName("code")
    private String code;
    @SerializedName("restaurantId")
    private long restaurantId;

    public PromoCodeRequestBody(String code, long restaurantId) {
        this.code = code;
        this.restaurantId = restaurantId;
    }
}
