/*
 * Reads a saved-card reply from a JSON object. The error text decides whether a card was found,
 * and only then are the card fields read into a CreditCardBean. String and array replies are only
 * logged.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.CreditCardBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCreditCardResponse extends ServerResponse {
	
	private final String TAG = "GetCreditCard";
	private CreditCardBean mCreditCard;
	private boolean mIsCardFound;

	@Override
	public void parse(String respond) {
		IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
	}

	@Override
	public void parse(JSONArray respond) {
		IWLogs.i(TAG, "Respond = jsonArray. JSONObject is expected, nothing to do.");
	}

	@Override
	public void parse(JSONObject respond) {
		IWLogs.i(TAG, "Respond = JSONObject." + respond.toString());
		try {
			// error must be present. If it is missing, the exception skips both branches, so
			// isCardFound stays false and getCreditCard returns null on a fresh instance. Any
			// other error text, even empty, is treated as a found card.
			if (respond.getString("error").equals("No credit card was found")) {
				mIsCardFound = false;
			} else {
				// The bean exists before its fields are read. If a card field is missing, the bean
				// is left partly filled and mIsCardFound stays false.
				mCreditCard = new CreditCardBean();
				mCreditCard.setMaskedNumber(respond.getString("maskedNumber"));
				mCreditCard.setExpDate(respond.getString("expDate"));
				mCreditCard.setCardType(respond.getString("cardType"));
				mCreditCard.setToken(respond.getString("token"));
				mIsCardFound = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public CreditCardBean getCreditCard() {
		return mCreditCard;
	}
	
	public boolean isCardFound() {
		return mIsCardFound;
	}
}
