package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of addons offered with a menu item. In a price-level group (isPriceLevelOne) one item is
 * chosen, and its orderBy (from 1) picks the price level of the menu item.
 */
public class MenuAddonBean {

    private long mRestaurantMenuAddonId;
    private String mTitle;
    private boolean mIsPriceLevelOne;
    private List<MenuAddonItem> mMenuAddonItems = new ArrayList<>();

    public class MenuAddonItem {
        private final Long mRestaurantMenuAddonItemId;
        private String mTitle;
        private float mPrice;
        private Integer mOrderBy;

        private MenuAddonItem(long id) {
            mRestaurantMenuAddonItemId = id;
        }

        public Long getRestaurantMenuAddonItemId() {
            return mRestaurantMenuAddonItemId;
        }

        public String getTitle() {
            return mTitle;
        }

        public Integer getOrderBy() {
            return mOrderBy;
        }

        public void setOrderBy(Integer orderBy) {
            mOrderBy = orderBy;
        }

        /**
         * An addon has a single price on the wire, so it is the same at every level.
         */
        public float getPrice(int level) {
            return mPrice;
        }

        /**
         * The zero-based price level this addon chooses (orderBy - 1) when it belongs to a
         * price-level group, else -1.
         */
        public int getPricePosition() {
            return mIsPriceLevelOne && mOrderBy != null ? mOrderBy - 1 : -1;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MenuAddonItem
                    && mRestaurantMenuAddonItemId.equals(((MenuAddonItem) o).mRestaurantMenuAddonItemId);
        }

        @Override
        public int hashCode() {
            return mRestaurantMenuAddonItemId.hashCode();
        }
    }

    public MenuAddonItem newItemInstance(int id) {
        return new MenuAddonItem(id);
    }

    public MenuAddonItem newItemInstance(int id, String title, float price) {
        MenuAddonItem item = new MenuAddonItem(id);
        item.mTitle = title;
        item.mPrice = price;
        return item;
    }

    public long getRestaurantMenuAddonId() {
        return mRestaurantMenuAddonId;
    }

    public void setRestaurantMenuAddonId(long restaurantMenuAddonId) {
        mRestaurantMenuAddonId = restaurantMenuAddonId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isPriceLevelOne() {
        return mIsPriceLevelOne;
    }

    public void setPriceLevelOne(boolean priceLevelOne) {
        mIsPriceLevelOne = priceLevelOne;
    }

    public List<MenuAddonItem> getMenuAddonItems() {
        return mMenuAddonItems;
    }

    public boolean isRestaurantMenuAddonItemsEmpty() {
        return mMenuAddonItems == null || mMenuAddonItems.isEmpty();
    }
}
