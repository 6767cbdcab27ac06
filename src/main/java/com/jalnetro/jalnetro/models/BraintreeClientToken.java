/*
 * Gson target for the "clientToken" JSON key; it has no setter, so only parsing fills it.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class BraintreeClientToken {
    @SerializedName("clientToken")
    private String clientToken;

    public String getClientToken() {
        return clientToken;
    }
}
