/*
 * Turns a server reply to a credit-card update into a result flag and a CreditCardBean. The caller
 * hands the reply to one of the three parse overloads, then reads isResultIsOK and getCreditCard.
 * Only the JSONObject overload fills any fields; the other two only log.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.CreditCardBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCreditCardResponse extends ServerResponse {

    private final String TAG = "UpdateCreditCardResponse";
    private boolean mResult;
    private CreditCardBean mCreditCard;

    @Override
    public void parse(String response) {
        IWLogs.e(TAG, response);
    }

    @Override
    public void parse(JSONArray response) {
        IWLogs.i(TAG, "Respond = JSONArray");
    }

    @Override
    public void parse(JSONObject response) {
        // The body carries the card token, so it is not written to the log
        IWLogs.i(TAG, "Respond = JSONObject.");
        try {
            // The error is read in its own try block, so a reply without "error" still goes on to
            // fill the result and card.
            setErrorString(response.getString("error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing key throws and skips every later line. If "result" is missing, mCreditCard
            // stays null; if a later key is missing, the bean keeps only the fields set before it.
            mResult = response.getBoolean("result");
            mCreditCard = new CreditCardBean();
            mCreditCard.setMaskedNumber(response.getString("maskedNumber"));
            mCreditCard.setExpDate(response.getString("expDate"));
            mCreditCard.setCardType(response.getString("cardType"));
            mCreditCard.setToken(response.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is false until parse(JSONObject) reads a "result" value.
     */
    public boolean isResultIsOK() {
        return mResult;
    }

    public CreditCardBean getCreditCard() {
        return mCreditCard;
    }
}
