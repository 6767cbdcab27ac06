/*
 * Read-only Gson model of one payment option from calculatePaymentFees. Its keys are capitalised
 * ("PaidBy", "Fee"), and with no setters its values come only from deserialisation.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {
    @SerializedName("PaidBy")
    private int paidBy;
    @SerializedName("PaymentTypeId")
    private int paymentTypeId;
    @SerializedName("Fee")
    private double fee;
    @SerializedName("SubType")
    private String subtype;

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public int getPaidBy() {
        return paidBy;
    }

    public String getSubtype() {
        return subtype;
    }

    public double getFee() {
        return fee;
    }
}
