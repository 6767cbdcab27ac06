/*
 * Addon id and price that Gson writes under "id" and "price"; there are only setters, so callers
 * fill it before serializing.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class Addon {
    @SerializedName("id")
    private int id;
    @SerializedName("price")
    private double price;

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
