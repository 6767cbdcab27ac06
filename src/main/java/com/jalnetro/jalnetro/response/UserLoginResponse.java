/*
 * Turns a login reply into an auth token plus the user's name, address, floor and phone, which
 * callers read through getters. Only the JSONObject overload of parse sets these fields. The other
 * two overloads only log. All fields are read in one try block, so they are filled in order until
 * the first missing key.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginResponse extends ServerResponse {

    private final String TAG = "UserLoginResponse";
    private String mAuthToken;
    private String mAddress;
    private String mFloor;
    private String mPhone;
    private String mName;

    @Override
    public void parse(String response) {
        // A plain-string body is only logged as an error, so every getter still returns null
        // afterwards.
        IWLogs.e(TAG, response);
    }

    @Override
    public void parse(JSONArray response) {
        IWLogs.i(TAG, "Respond = JSONArray");
    }

    @Override
    public void parse(JSONObject response) {
        // The body carries the auth token, so it is not written to the log
        IWLogs.i(TAG, "Respond = JSONObject.");
        try {
            // "Token" is read first. If it is missing, the exception skips every other field and
            // leaves each one null.
            setAuthToken(response.getString("Token"));

            // An empty "name" is not stored, so getName returns null instead of an empty string. A
            // missing "name" throws and skips the address, floor and phone.
            if (!response.getString("name").isEmpty()) {
                mName = response.getString("name");
            }

            mAddress = response.getString("address");
            // The server's "address2" value is what getFloor returns.
            mFloor = response.getString("address2");
            mPhone = response.getString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    /**
     * parse(JSONObject) stores the token through this public setter, so callers can also replace
     * it later.
     */
    public void setAuthToken(String mAuthToken) {
        this.mAuthToken = mAuthToken;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getName() {
        return mName;
    }

    public String getFloor() {
        return mFloor;
    }
}
