package com.jalnetro.jalnetro.other;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server answer. IWaiterRequest calls the parse that fits the body: array, object, else text.
 */
public abstract class ServerResponse {

    private String mErrorString;
    private int mErrorCode;

    public abstract void parse(String response);

    public abstract void parse(JSONArray response);

    public abstract void parse(JSONObject response);

    public String getErrorString() {
        return mErrorString;
    }

    public void setErrorString(String errorString) {
        mErrorString = errorString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
