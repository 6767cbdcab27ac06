/*
 * Reads an order-creation reply from a JSON object into the inherited error text and code, a 3-D
 * Secure nonce and a success flag; string and array replies are only logged.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderResponse extends ServerResponse {
    private boolean mResult;
	private final String TAG = "CreateOrderResponse"; 
	private String nonceFor3Ds;
	
	@Override
	public void parse(String respond) {
		IWLogs.e(TAG, respond);
	}
	
	@Override
	public void parse(JSONArray respond) {
		IWLogs.i(TAG, "Respond = JSONArray");
	}
	
	@Override
	public void parse(JSONObject respond) {
		IWLogs.i(TAG, "Respond = JSONObject." + respond.toString());
		// Each is read on its own, so a missing one leaves only its field unset.
		setErrorString(respond.optString("error", null));
		// optInt yields 0 when errorCode is absent.
		setErrorCode(respond.optInt("errorCode"));
		setNonceFor3Ds(respond.optString("nonceFor3Ds", null));
        try {
            // A missing or non-boolean result throws, so mResult keeps its previous value, which
            // is false on a fresh instance.
            mResult = respond.getBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	public String getNonceFor3Ds() {
		return nonceFor3Ds;
	}

	private void setNonceFor3Ds(String nonceFor3Ds) {
		this.nonceFor3Ds = nonceFor3Ds;
	}

    public boolean isResultIsOK() {
        return mResult;
    }
}
