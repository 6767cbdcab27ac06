/*
 * Gson maps each field to the JSON key in its @SerializedName. Only setters exist, so callers set
 * the id, quantity, price and addon list before the object is serialized.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One ordered item with one addon combination, sent inside NewOrderInfo.
 */
public class Item {
    @SerializedName("id")
    private long id;
    @SerializedName("qty")
    private int qty;
    @SerializedName("price")
    private double price;
    /**
     * When left null, Gson omits the "addons" key by default instead of writing an empty array.
     */
    @SerializedName("addons")
    private List<Addon> addons;

    public void setId(long id) {
        this.id = id;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setAddons(List<Addon> addons) {
        this.addons = addons;
    }
}
