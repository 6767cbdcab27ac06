/*
 * Gson target for a promo code check: a result flag plus the code's details. A key that is absent
 * from the JSON leaves its field false or null.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PromoCodeResponse {
    @SerializedName("result")
    private boolean result;
    @SerializedName("promoCode")
    private PromoCode promoCode;

    public boolean isResult() {
        return result;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }
}
