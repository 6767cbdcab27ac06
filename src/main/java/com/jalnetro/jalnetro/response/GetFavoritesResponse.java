/*
 * Turns a favourites reply, given as a JSON array of menu categories, into MenuCategoryBean
 * objects. Each category carries its MenuItemBean entries, and each item gets its favourite addons
 * at quantity 1. Each category is parsed inside its own try, so an error anywhere in a category
 * drops that whole category but keeps the others. Only the array form is parsed. String replies
 * are only logged.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesResponse extends ServerResponse {
	private final String TAG = "GetFavoritesResponse";
	/**
	 * Categories are appended across parse calls and never cleared.
	 */
	private ArrayList<MenuCategoryBean> mMyFavouriteDishesList = new ArrayList<MenuCategoryBean>();

	public GetFavoritesResponse() {

	}

    @Override
	public void parse(String respond) {
		IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
	}

	@Override
	public void parse(JSONArray respond) {
		// A single MenuAddonBean serves as the factory for every addon item built in this call.
		MenuAddonBean addonBean = new MenuAddonBean();
		IWLogs.i(TAG, "Respond = JSONArray");
		for (int i = 0; i < respond.length(); i++) {

			try {
				JSONObject jsonObject = respond.getJSONObject(i);
				MenuCategoryBean mCategory = new MenuCategoryBean();
				mCategory.setId(jsonObject.getLong("restaurantMenuCategoryId"));
				mCategory.setTitle(jsonObject.getString("title"));
				// The discount is cast to int, which truncates toward zero. For example, 12.7
				// becomes 12.
				mCategory.setDiscount((int)jsonObject.getDouble("discount"));
				mCategory.setOrderBy(jsonObject.getInt("orderBy"));
				// restaurantId is optional; optLong gives 0 when it is absent.
				mCategory.setRestaurantId(jsonObject.optLong("restaurantId"));
				ArrayList<MenuItemBean> mMenuItems = new ArrayList<MenuItemBean>();
				JSONArray jsonMenuItems = jsonObject.getJSONArray("restaurantMenuItems");
				for (int j = 0; j < jsonMenuItems.length(); j++) {
					JSONObject mJsonMenuItem = jsonMenuItems.getJSONObject(j);
					MenuItemBean mMenuItem = new MenuItemBean();
					mMenuItem.setRestaurantMenuItemId(mJsonMenuItem.getLong("restaurantMenuItemId"));
					mMenuItem.setTitle(mJsonMenuItem.getString("title"));
					// A description whose text is "null" is stored as an empty string.
					if (mJsonMenuItem.getString("description").equals("null")) {
						mMenuItem.setDescription("");
					} else {
						mMenuItem.setDescription(mJsonMenuItem.getString("description"));
					}
					mMenuItem.setPrice((float) mJsonMenuItem.getDouble("price"));
					mMenuItem.setOrderBy(mJsonMenuItem.getInt("orderBy"));
					mMenuItem.setRestaurantMenuCategoryId(mJsonMenuItem.getLong("restaurantMenuCategoryId"));
					
					// favoriteAddons holds plain integer ids. Each id becomes an addon item
					// through the id-only factory method.
					JSONArray jsonAddons = mJsonMenuItem.getJSONArray("favoriteAddons");
					List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<MenuAddonBean.MenuAddonItem>();
					if (jsonAddons != null) {
						for (int index = 0; index < jsonAddons.length(); index ++) {
								int addonID = jsonAddons.getInt(index);
								addons.add(addonBean.newItemInstance(addonID));
						}
					}
					// Every favourite item is recorded with quantity 1 together with its addon
					// list, which may be empty.
					mMenuItem.addItemWithAddon(1, addons);

					mMenuItems.add(mMenuItem);
				}
				mCategory.setMenuItems(mMenuItems);
				mMyFavouriteDishesList.add(mCategory);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void parse(JSONObject jsonObject) {

    }


    /**
     * Returns the live list that the parse calls filled, not a copy.
     */
    public ArrayList<MenuCategoryBean> getMyFavouritesDishesList() {
		return mMyFavouriteDishesList;
	}
}
