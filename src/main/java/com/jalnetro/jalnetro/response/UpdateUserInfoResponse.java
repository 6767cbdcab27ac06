/*
 * Holds the outcome of the user-info update. parse(JSONObject) reads the boolean "result" field
 * into mResult. A text body is logged as an error and an array body is ignored, and both leave the
 * result unchanged.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoResponse extends ServerResponse {

    private final String TAG = "UpdateUserInfoResponse";
    private boolean mResult;

    @Override
    public void parse(String response) {
        IWLogs.e(TAG, response);
    }

    @Override
    public void parse(JSONArray response) {
        IWLogs.i(TAG, "Respond = JSONArray. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONObject response) {
        IWLogs.i(TAG, "Respond = JSONObject." + response.toString());
        try {
            // A missing or unreadable key is caught here and leaves mResult at its previous value,
            // which is false on a fresh instance.
            mResult = response.getBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * False unless a "result" key was parsed as true.
     */
    public boolean isResultIsOK() {
        return mResult;
    }
}
