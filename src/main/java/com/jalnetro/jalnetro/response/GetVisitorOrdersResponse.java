/*
 * Parses a visitor's order history from a JSON array into OrderBean objects. Each order carries
 * its flags, amounts, discounts, payment data, and categories of items with addons and quantities.
 * The free-delivery threshold is read once from the application's current restaurant when the
 * object is constructed. Later, parsing records an order's delivery amount only when the order
 * total is below that threshold. Orders are parsed in one try each, and categories in a nested try
 * each. A bad category is skipped, but its order is kept.
 */
package com.jalnetro.jalnetro.response;

import android.content.Context;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitorOrdersResponse extends ServerResponse {
	
	private final String TAG = "GetVisitorOrders";
	/**
	 * Orders are appended across parse calls and never cleared.
	 */
	private ArrayList<OrderBean> mOrdersList = new ArrayList<OrderBean>();
	private final double mFreeDeliveryAmount;

	public GetVisitorOrdersResponse(Context applicationContext) {
		// The context must be the application instance of IWaiterApplication, or the cast throws.
		// The threshold is fixed from this point on.
		mFreeDeliveryAmount = ((IWaiterApplication)applicationContext).getRestaurantBean().getFreeDeliveryAmount();
	}
	
	public ArrayList<OrderBean> getOrdersList() {
		return mOrdersList;
	}

	
	@Override
	public void parse(String respond) {
		IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");
	}

	@Override
	public void parse(JSONArray respond) {
        MenuAddonBean addonBean = new MenuAddonBean();
		IWLogs.i(TAG, "Respond = JSONArray. length = " + respond.length());
		for (int i = 0; i < respond.length(); i++) {
			// A failure outside the category loop drops the whole order.
			try {
				OrderBean order = new OrderBean();
				JSONObject jsonObj = respond.getJSONObject(i);
				order.setOrderId(jsonObj.getInt("orderId"));
				order.setCreationDate(jsonObj.getString("creationDate"));
				order.setPickupTime(jsonObj.getString("pickupTime"));
				order.setIsDelivery(jsonObj.getBoolean("isDelivery"));
				order.setIsTakeAway(jsonObj.getBoolean("isTakeaway"));
				order.setCancel(jsonObj.getBoolean("isCanceled"));
				// -1 stands for no delay.
				order.setOrderDelay(jsonObj.isNull("delay") ? -1 : jsonObj.getInt("delay"));
				// Only non-null, non-empty text sets both the message and the customize flag.
				// Otherwise both keep their defaults.
				if (!jsonObj.isNull("customizeOrder") && !jsonObj.getString("customizeOrder").equals("")) {
					order.setCustomizeMassage(jsonObj.getString("customizeOrder"));
					order.setCustomizeOrder(true);
				}
				order.setRestaurantId(jsonObj.getInt("restaurantId"));
				// totalAmount is required. It is read early because the delivery check below needs
				// it.
				double orderTotal = jsonObj.getDouble("totalAmount");
				if (jsonObj.has("deliveryAmount") && !jsonObj.isNull("deliveryAmount")) {
					// For example, with a threshold of 50, a total of 30 records the delivery
					// amount, while a total of 60 leaves it unset.
					if (orderTotal < mFreeDeliveryAmount) {
						order.setDeliveryAmount(jsonObj.getDouble("deliveryAmount"));
					}
				}
				// These defaults apply only when the key is absent. A key present with JSON null
				// reaches getDouble, which throws and drops the order.
				order.setRefund(jsonObj.has("refund") ? jsonObj.getDouble("refund") : 0.0);
				order.setPromoCode(jsonObj.has("promoCodeCode") ? jsonObj.getString("promoCodeCode") : null);
				order.setPromoCodeDiscountPercent(jsonObj.has("promoCodeDiscountPercent") ? jsonObj.getString("promoCodeDiscountPercent") : null);
				// In these three fields -1 means none.
				order.setSpecialOfferTypeId(jsonObj.isNull("specialOfferTypeId") ? -1 : jsonObj.getInt("specialOfferTypeId"));
				order.setSpecialofferDiscountPercent(jsonObj.isNull("specialOfferDiscountPercent") ? -1 : jsonObj.getInt("specialOfferDiscountPercent"));
				order.setSpecialOfferDiscountAmount(jsonObj.isNull("specialOfferDiscountAmount") ? -1.0 : jsonObj.getDouble("specialOfferDiscountAmount"));
				order.setPaymentFee(jsonObj.has("paymentFee") ? jsonObj.getDouble("paymentFee") : 0.0);
				order.setPaymentSubType(jsonObj.has("paymentSubType") ? jsonObj.getString("paymentSubType") : null);
				order.setOrderTotal(orderTotal);
				// isNull is also true for an absent key, so a missing or null paidBy gives payment
				// type 0.
				if (!jsonObj.isNull("paidBy")) {
					order.setPaymentType(jsonObj.getInt("paidBy"));
				} else {
					order.setPaymentType(0);
				}
				// categories is required. A missing key drops the order.
				JSONArray jsonCategories = jsonObj.getJSONArray("categories");
                ArrayList<MenuCategoryBean> orderCategories = new ArrayList<MenuCategoryBean>();
				for (int j = 0; j < jsonCategories.length(); j++) {
					// A failing item or addon drops its whole category, while the order keeps its
					// other categories.
					try {
						JSONObject jsonObjCategory = jsonCategories.getJSONObject(j);
						MenuCategoryBean categoryBean = new MenuCategoryBean();
						ArrayList<MenuItemBean> mMenuItems = new ArrayList<MenuItemBean>();
						categoryBean.setId(jsonObjCategory.getLong("id"));
						categoryBean.setTitle(jsonObjCategory.getString("title"));
						JSONArray jsonMenuItems = jsonObjCategory.getJSONArray("items");
						for (int k = 0; k < jsonMenuItems.length(); k++) {
							JSONObject mJsonMenuItem = jsonMenuItems.getJSONObject(k);
							MenuItemBean mMenuItem = new MenuItemBean();
							mMenuItem.setRestaurantMenuItemId(mJsonMenuItem.getLong("id"));
							mMenuItem.setTitle(mJsonMenuItem.getString("title"));
							mMenuItem.setPrice((float) mJsonMenuItem.getDouble("price"));

							// addons is required, and each addon needs id, title, and price. These
							// are passed to the three-argument factory.
							JSONArray jsonAddons = mJsonMenuItem.getJSONArray("addons");
							List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<MenuAddonBean.MenuAddonItem>();
							if (jsonAddons != null) {
								for (int index = 0; index < jsonAddons.length(); index ++) {
									JSONObject jsonAddon = jsonAddons.getJSONObject(index);
									addons.add(addonBean.newItemInstance(jsonAddon.getInt("id"), jsonAddon.getString("title"), (float) jsonAddon.getDouble("price")));
								}
							}

							// The item's quantity comes from qty and is recorded together with its
							// addon list.
							mMenuItem.addItemWithAddon(mJsonMenuItem.getInt("qty"), addons);
							mMenuItems.add(mMenuItem);
						}
						categoryBean.setMenuItems(mMenuItems);
						orderCategories.add(categoryBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
                // The category list is set even when it is empty or when every category failed.
                order.setCategories(orderCategories);
				mOrdersList.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
    }
}
