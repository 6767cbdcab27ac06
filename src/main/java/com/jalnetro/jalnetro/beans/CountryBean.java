/*
 * Holds a country's id and code, which Gson fills from the JSON keys CountryId and Code.
 */
package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

public class CountryBean {
    @SerializedName("CountryId")
    private int countryId;
    @SerializedName("Code")
    private String code;

    public int getCountryId() {
        return countryId;
    }

    public String getCode() {
        return code;
    }
}
