/*
 * Builds a list of RestaurantBean objects from a restaurant-list reply. parse(JSONObject) stores
 * the optional message and passes the restaurants array to parse(JSONArray). That method reads
 * each element field by field, uses Gson for the nested country, opening-time, closing, and
 * special-offer structures, and calls helpers for discount messages and delivery prices. Each
 * element is parsed inside its own try, so one bad restaurant is dropped while the rest are still
 * added.
 */
package com.jalnetro.jalnetro.response;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnetro.jalnetro.beans.CountryBean;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.DiscountMassageBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllRestaurantsResponse extends ServerResponse {
	
	private final String TAG = "GetAllRestaurants"; 
	/**
	 * Results are appended and never cleared, so a second parse call adds to the first call's
	 * list.
	 */
	private ArrayList<RestaurantBean> mRestaurants = new ArrayList<RestaurantBean>();

    private final Resources mResources;
    private String mMessage;

    public GetAllRestaurantsResponse(Resources resourses) {
        mResources = resourses;

	}

	@Override
	public void parse(String respond) {
		IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do. " + respond);
	}

	@Override
	public void parse(JSONArray respond) {
		IWLogs.i(TAG, "Respond = JSONArray");
		// If a required key is missing, an exception is thrown before the add at the end of the
		// loop body, so that restaurant is left out.
		for (int i = 0; i < respond.length(); i++) {
			try {
				JSONObject jsonObj = respond.getJSONObject(i);
				RestaurantBean restaurant = new RestaurantBean();
				restaurant.setId(jsonObj.getLong("restaurantId"));
				// umbrellaColor is optional; when it is absent or JSON null, the bean keeps its
				// default.
				if (jsonObj.has("umbrellaColor") && !jsonObj.isNull("umbrellaColor")) {
					restaurant.setUmbrellaColor(jsonObj.getInt("umbrellaColor"));
				}
				restaurant.setName(jsonObj.getString("name"));
				restaurant.setAddress(jsonObj.getString("address"));
				restaurant.setPhone(jsonObj.getString("phone"));
				restaurant.setLogoPath(jsonObj.getString("logoPath"));
				restaurant.setLatitude(jsonObj.getDouble("latitude"));
				restaurant.setLongitude(jsonObj.getDouble("longitude"));
				restaurant.setCurrency(jsonObj.getString("currency"));
				// The text of deliveryFee is compared with "null". When they match, neither the
				// fee nor the free-delivery amount is set. The free-delivery amount is read only
				// when a fee is present.
				if (!jsonObj.getString("deliveryFee").equals("null")) {
					restaurant.setDeliveryFee((float) jsonObj.getDouble("deliveryFee"));
					if (jsonObj.has("freeDeliveryAmount") && !jsonObj.isNull("freeDeliveryAmount")) {
						restaurant.setFreeDeliveryAmount(jsonObj.getDouble("freeDeliveryAmount"));
					}
				}
				if (jsonObj.has("deliveryMinAmount") && !jsonObj.isNull("deliveryMinAmount")) {
						restaurant.setDeliveryMinAmount(jsonObj.getDouble("deliveryMinAmount"));
				}
				if (hasField(jsonObj, "discountMessage"))
					parseDiscountMassage(restaurant, jsonObj.getJSONArray("discountMessage"));
				restaurant.setCanDelivery(jsonObj.getBoolean("canDelivery"));
				restaurant.setCanTakeaway(jsonObj.getBoolean("canTakeaway"));
				restaurant.setTakeAwayTime(jsonObj.getInt("takeAwayTime"));
				restaurant.setDeliveryTime(jsonObj.getInt("deliveryTime"));
				Gson gson = new Gson();
				// country is required here. Its CountryId is read again further down from the same
				// object.
				restaurant.setCountry(gson.fromJson(jsonObj.getJSONObject("country").toString(), CountryBean.class));
				restaurant.setOpenTime(gson.fromJson(jsonObj.getJSONArray("openTime").toString(), RestaurantBean.OpenTime[].class));
				if (hasField(jsonObj, "temporaryClosing")) {
					restaurant.setTemporaryClosing(gson.fromJson(jsonObj.getJSONArray("temporaryClosing").toString(), RestaurantBean.TemporaryClosing[].class));
				}

				if (hasField(jsonObj, "deliveryTimeFrom")) {
					restaurant.setDeliveryTimeFrom(Util.parseTime(jsonObj.getString("deliveryTimeFrom")));
				}
				if (hasField(jsonObj, "deliveryTimeTo")) {
					restaurant.setDeliveryTimeTo(Util.parseTime(jsonObj.getString("deliveryTimeTo")));
				}
				if (hasField(jsonObj, "deliveryPrices")) {
					parseDeliveryPrices(restaurant, jsonObj.getJSONArray("deliveryPrices"));
				}
				if (hasField(jsonObj, "deliveryPriceModeId")) {
					restaurant.setDeliveryPriceModeId(jsonObj.getInt("deliveryPriceModeId"));
				}
                restaurant.setCountryId(jsonObj.getJSONObject("country").getInt("CountryId"));

                // The anonymous TypeToken subclass captures the generic type
                // ArrayList<SpecialOffer>, which a class literal cannot express. This gives Gson
                // the element type. specialOffers is required.
                Type specialOfferListType = new TypeToken<ArrayList<SpecialOffer>>(){}.getType();
                ArrayList<SpecialOffer> specialOffers = gson.fromJson(jsonObj.getJSONArray("specialOffers").toString(), specialOfferListType);
                restaurant.setSpecialOffers(specialOffers);

				mRestaurants.add(restaurant);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Wraps each array element, converted to text by optString, in a DiscountMassageBean. It
	 * appends these to the restaurant's own list. A null or empty array adds nothing.
	 */
	private void parseDiscountMassage(RestaurantBean rest,JSONArray arr) throws JSONException{
		 if (arr==null || arr.length() == 0)
            return;
		 for (int i=0;i<arr.length();i++) {
			DiscountMassageBean discountMassage=new DiscountMassageBean();
			discountMassage.setDiscountMassage(arr.optString(i));
			rest.getDiscountMassages().add(discountMassage);
		}
	}
	/**
	 * Every field of every entry is required. A JSONException propagates to the caller's
	 * per-restaurant catch, so the whole restaurant is dropped. After the entries are appended,
	 * the list is sorted by DeliveryPriceBean's natural ordering.
	 */
	private void parseDeliveryPrices(RestaurantBean rest, JSONArray arr) throws JSONException{
		if (arr==null || arr.length() == 0)
			return;
		for (int i=0;i<arr.length();i++){
			JSONObject deliveryPriceJSON=arr.optJSONObject(i);
			DeliveryPriceBean deliveryPrice=new DeliveryPriceBean();
			deliveryPrice.setDeliveryPriceId(deliveryPriceJSON.getLong("deliveryPriceId"));
			deliveryPrice.setRestaurantId(deliveryPriceJSON.getLong("restaurantId"));
			deliveryPrice.setPrice((float)deliveryPriceJSON.getDouble("price"));
			deliveryPrice.setZipCode(deliveryPriceJSON.getString("zipCode"));
			deliveryPrice.setIsActive(deliveryPriceJSON.getBoolean("isActive"));
			deliveryPrice.setOrderBy(deliveryPriceJSON.getInt("orderBy"));
			rest.getDeliveryPrices().add(deliveryPrice);
		}
		Collections.sort(rest.getDeliveryPrices());
	}

	/**
	 * True only when the key exists and its value is not JSON null, so an explicit null is treated
	 * like an absent field.
	 */
	private boolean hasField(JSONObject jsonObj, String fieldName) {
		return jsonObj.has(fieldName) && !jsonObj.isNull(fieldName);
	}

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
        try {
            // The message is null when the key is absent. It is stored before the array is read,
            // so it survives even if restaurants is missing.
            mMessage = jsonObject.optString("message", null);
            // A missing or non-array restaurants key throws here, and no restaurants are added.
            parse(jsonObject.getJSONArray("restaurants"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


	public ArrayList<RestaurantBean> getRestaurants() {
		return mRestaurants;
	}

    public String getMessage() {
        return mMessage;
    }
}
