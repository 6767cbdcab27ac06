/*
 * Reads a zip-code check reply from a JSON object into validity, price and a database-existence
 * flag; string and array replies are only logged.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckZipCodeResponse extends ServerResponse {

	private final String TAG = "CheckZipCodeResponse";
	private boolean isValid;
	private float price;
    private boolean isExistingInDB;

	public boolean isValid() {
		return isValid;
	}

	public float getPrice() {
		return price;
	}

    public boolean isExistingInDB() {
        return isExistingInDB;
    }

    @Override
	public void parse(String response) {
		IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
	}

	@Override
	public void parse(JSONArray jsonArray) {
		IWLogs.i(TAG, "Respond = JSONArray. JSONObject is expected, nothing to do.");
	}
	
	@Override
	public void parse(JSONObject jsonObject) {
		try {
			// A missing key reads as false and a missing Price as 0. A value of the wrong type
			// throws, and the catch leaves that field and the later ones at their earlier values.
			isValid = jsonObject.has("IsValid") && jsonObject.getBoolean("IsValid");
			price = jsonObject.has("Price") ? (float)jsonObject.getDouble("Price") : 0.f;
            isExistingInDB = jsonObject.has("IsExistingInDB") && jsonObject.getBoolean("IsExistingInDB");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
