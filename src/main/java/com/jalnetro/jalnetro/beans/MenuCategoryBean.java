/*
 * Holds one menu category: ids, title, discount percent, sort position, its dishes and its addon
 * groups. Both lists start empty and non-null. Their setters store whatever list they are given,
 * including null, in place of the default.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;
import java.util.List;

public class MenuCategoryBean {

    /**
     * The category's own id, distinct from mRestaurantId.
     */
    private long mId;
    private long mRestaurantId;
    private String mTitle;
    // percent taken off every item of the category
    private int mDiscount;
    private int mOrderBy;
    /**
     * Declared as ArrayList rather than List, so the getter and setter use the concrete type.
     */
    private ArrayList<MenuItemBean> mMenuItems = new ArrayList<>();
    // addon groups of the items that have no own addons
    private List<MenuAddonBean> mMenuAddonBeans = new ArrayList<>();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        mRestaurantId = restaurantId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public void setDiscount(int discount) {
        mDiscount = discount;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(int orderBy) {
        mOrderBy = orderBy;
    }

    /**
     * Returns the live list, so adding to it changes this category.
     */
    public ArrayList<MenuItemBean> getMenuItems() {
        return mMenuItems;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy; later changes to that list show
     * here.
     */
    public void setMenuItems(ArrayList<MenuItemBean> menuItems) {
        mMenuItems = menuItems;
    }

    public List<MenuAddonBean> getMenuAddonBeans() {
        return mMenuAddonBeans;
    }

    /**
     * Same reference rule as setMenuItems.
     */
    public void setMenuAddonBeans(List<MenuAddonBean> menuAddonBeans) {
        mMenuAddonBeans = menuAddonBeans;
    }
}
