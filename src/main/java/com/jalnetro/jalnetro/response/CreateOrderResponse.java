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
		try {
			// A missing "error" throws here and skips errorCode and nonceFor3Ds as well.
			setErrorString(respond.getString("error"));
			setErrorCode(respond.getInt("errorCode"));
			
			setNonceFor3Ds(respond.getString("nonceFor3Ds"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        // This has its own try so that "result" is still read when any of the three fields above
        // is missing.
        try {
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
