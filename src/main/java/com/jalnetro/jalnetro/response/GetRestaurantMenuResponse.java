/*
 * Turns the menu endpoint's JSON array into category beans that hold their menu items, each with
 * optional price levels and addon groups. Only parse(JSONArray) builds anything; the string and
 * object overloads just log. Each array element is parsed inside its own try block.
 * parseAddonGroups, shared by categories and items, lets JSONExceptions escape to that block.
 * Results accumulate in mMenuCategories and are read through getMenuCategories after
 * IWaiterRequest delivers the response.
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

/**
 * A restaurant's menu: its categories, their items, and the addon groups of both. Category groups
 * serve the items without own addons (hasOwnAddons false).
 */
public class GetRestaurantMenuResponse extends ServerResponse {
    private final String TAG = "GetRestaurantMenu";
    /**
     * Filled in server order. Parsing a second array on the same instance appends its categories
     * after the first.
     */
    private ArrayList<MenuCategoryBean> mMenuCategories = new ArrayList<MenuCategoryBean>();

    @Override
    public void parse(String respond) {
        IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray respond) {
        IWLogs.i(TAG, "Respond = JSONArray");
        for (int i = 0; i < respond.length(); i++) {
            // A failure anywhere inside a category drops the whole category.
            try {
                JSONObject jsonObject = respond.getJSONObject(i);
                MenuCategoryBean category = new MenuCategoryBean();
                // getLong, getString, getDouble and getInt throw on a missing key, so each of
                // these fields is required for the category to be kept.
                category.setId(jsonObject.getLong("restaurantMenuCategoryId"));
                category.setTitle(jsonObject.getString("title"));
                // The cast truncates toward zero, so 20.9 becomes 20.
                category.setDiscount((int) jsonObject.getDouble("discount"));
                category.setOrderBy(jsonObject.getInt("orderBy"));
                // optJSONArray gives null for a missing or non-array value, and parseAddonGroups
                // turns that into an empty list.
                category.setMenuAddonBeans(parseAddonGroups(jsonObject.optJSONArray("addons")));
                ArrayList<MenuItemBean> menuItems = new ArrayList<MenuItemBean>();
                JSONArray jsonMenuItems = jsonObject.getJSONArray("restaurantMenuItems");
                for (int j = 0; j < jsonMenuItems.length(); j++) {
                    JSONObject jsonMenuItem = jsonMenuItems.getJSONObject(j);
                    MenuItemBean menuItem = new MenuItemBean();
                    menuItem.setRestaurantMenuItemId(jsonMenuItem.getLong("restaurantMenuItemId"));
                    menuItem.setTitle(jsonMenuItem.getString("title"));
                    // A JSON null reads as "null" and becomes an empty description.
                    String description = jsonMenuItem.optString("description", "null");
                    menuItem.setDescription(description.equals("null") ? "" : description);
                    menuItem.setPrice((float) jsonMenuItem.getDouble("price"));
                    // Price levels are optional, and setPrices is called only when the array
                    // exists. An array [39, 49] becomes {39f, 49f}.
                    JSONArray jsonPrices = jsonMenuItem.optJSONArray("prices");
                    if (jsonPrices != null) {
                        float[] prices = new float[jsonPrices.length()];
                        for (int k = 0; k < prices.length; k++) {
                            prices[k] = (float) jsonPrices.getDouble(k);
                        }
                        menuItem.setPrices(prices);
                    }
                    menuItem.setOrderBy(jsonMenuItem.getInt("orderBy"));
                    menuItem.setRestaurantMenuCategoryId(jsonMenuItem.getLong("restaurantMenuCategoryId"));
                    // A missing hasOwnAddons reads as false, which by the class comment means the
                    // item uses its category's groups.
                    menuItem.setHasOwnAddons(jsonMenuItem.optBoolean("hasOwnAddons"));
                    menuItem.setAddons(parseAddonGroups(jsonMenuItem.optJSONArray("addons")));
                    menuItems.add(menuItem);
                }
                category.setMenuItems(menuItems);
                // Reached only after every item has parsed, so a category is never added
                // half-filled.
                mMenuCategories.add(category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing array gives no groups.
     */
    private List<MenuAddonBean> parseAddonGroups(JSONArray jsonGroups) throws JSONException {
        List<MenuAddonBean> groups = new ArrayList<MenuAddonBean>();
        if (jsonGroups == null) {
            return groups;
        }
        for (int i = 0; i < jsonGroups.length(); i++) {
            JSONObject jsonGroup = jsonGroups.getJSONObject(i);
            MenuAddonBean group = new MenuAddonBean();
            group.setRestaurantMenuAddonId(jsonGroup.getLong("restaurantMenuAddonId"));
            group.setTitle(jsonGroup.getString("title"));
            // optBoolean gives false when isPriceLevelOne is absent.
            group.setPriceLevelOne(jsonGroup.optBoolean("isPriceLevelOne"));
            // The item array inside a group is required, unlike the groups array. A missing one
            // throws and discards the enclosing category.
            JSONArray jsonItems = jsonGroup.getJSONArray("restaurantMenuAddonItems");
            for (int j = 0; j < jsonItems.length(); j++) {
                JSONObject jsonItem = jsonItems.getJSONObject(j);
                // The item is created through the group, then given its order and appended to the
                // group's list explicitly.
                MenuAddonBean.MenuAddonItem item = group.newItemInstance(jsonItem.getInt("restaurantMenuAddonItemId"),
                        jsonItem.getString("title"), (float) jsonItem.getDouble("price"));
                item.setOrderBy(jsonItem.getInt("orderBy"));
                group.getMenuAddonItems().add(item);
            }
            groups.add(group);
        }
        return groups;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");
    }

    public ArrayList<MenuCategoryBean> getMenuCategories() {
        return mMenuCategories;
    }
}
