package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A dish of the menu and how many of it are ordered. The quantity is kept per addon combination,
 * in the order the combinations were first added; no addons is the empty list.
 */
public class MenuItemBean {

    private long mRestaurantMenuItemId;
    private long mRestaurantMenuCategoryId;
    private String mTitle;
    private String mDescription;
    private float mPrice;
    // prices by level, chosen with an addon of a price-level group; may be absent
    private float[] mPrices;
    private int mOrderBy;
    private boolean mHasOwnAddons;
    private List<MenuAddonBean> mAddons;
    private final LinkedHashMap<List<MenuAddonBean.MenuAddonItem>, Integer> mOrderedAddons = new LinkedHashMap<>();

    // a copy, so that a list the caller changes later cannot move its entry
    private static List<MenuAddonBean.MenuAddonItem> key(List<MenuAddonBean.MenuAddonItem> addons) {
        return addons == null ? new ArrayList<MenuAddonBean.MenuAddonItem>() : new ArrayList<>(addons);
    }

    public void addItemWithAddon(int quantity, List<MenuAddonBean.MenuAddonItem> addons) {
        mOrderedAddons.put(key(addons), getQuantityForOrderedAddons(addons) + quantity);
    }

    /**
     * Takes one from the given combination, or with null from the latest one still ordered.
     */
    public void decreaseItemQuantity(List<MenuAddonBean.MenuAddonItem> addons) {
        if (addons == null) {
            for (List<MenuAddonBean.MenuAddonItem> ordered : getOrderedAddonsSet()) {
                addons = ordered;
            }
        }
        int quantity = getQuantityForOrderedAddons(addons);
        if (quantity > 0) {
            mOrderedAddons.put(key(addons), quantity - 1);
        }
    }

    public int getQuantity() {
        int quantity = 0;
        for (int q : mOrderedAddons.values()) {
            quantity += q;
        }
        return quantity;
    }

    public int getQuantityForOrderedAddons(List<MenuAddonBean.MenuAddonItem> addons) {
        Integer quantity = mOrderedAddons.get(key(addons));
        return quantity == null ? 0 : quantity;
    }

    /** The combinations with a quantity, in the order they were first added. */
    public Set<List<MenuAddonBean.MenuAddonItem>> getOrderedAddonsSet() {
        Set<List<MenuAddonBean.MenuAddonItem>> ordered = new LinkedHashSet<>();
        for (Map.Entry<List<MenuAddonBean.MenuAddonItem>, Integer> entry : mOrderedAddons.entrySet()) {
            if (entry.getValue() > 0) {
                ordered.add(entry.getKey());
            }
        }
        return ordered;
    }

    public boolean isOrdered() {
        return getQuantity() > 0;
    }

    /** The price at a level (zero-based), or the base price for -1 or a level the item lacks. */
    public float getPrice(int level) {
        return mPrices != null && level >= 0 && level < mPrices.length ? mPrices[level] : mPrice;
    }

    public float getMenuItemPriceInCents() {
        return Util.doubleToCents(mPrice);
    }

    /**
     * One item with these addons, in cents: its price at the level a price-level addon chose, plus
     * the addons' prices.
     */
    public double getPriceWithAddonWithoutDiscountCents(List<MenuAddonBean.MenuAddonItem> addons) {
        int level = -1;
        double addonsCents = 0;
        if (addons != null) {
            for (MenuAddonBean.MenuAddonItem addon : addons) {
                if (addon.getPricePosition() >= 0) {
                    level = addon.getPricePosition();
                }
                addonsCents += Util.doubleToCents(addon.getPrice(addon.getPricePosition()));
            }
        }
        return Util.doubleToCents(getPrice(level)) + addonsCents;
    }

    /** Every ordered combination, quantity times its price, less the discount percent. */
    public float getTotalPriceCents(int discountPercent) {
        double total = 0;
        for (Map.Entry<List<MenuAddonBean.MenuAddonItem>, Integer> entry : mOrderedAddons.entrySet()) {
            total += entry.getValue() * getPriceWithAddonWithoutDiscountCents(entry.getKey());
        }
        return (float) (total - total * discountPercent / 100.0);
    }

    public long getRestaurantMenuItemId() {
        return mRestaurantMenuItemId;
    }

    public void setRestaurantMenuItemId(long restaurantMenuItemId) {
        mRestaurantMenuItemId = restaurantMenuItemId;
    }

    public long getRestaurantMenuCategoryId() {
        return mRestaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(long restaurantMenuCategoryId) {
        mRestaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public float[] getPrices() {
        return mPrices;
    }

    public void setPrices(float[] prices) {
        mPrices = prices;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(int orderBy) {
        mOrderBy = orderBy;
    }

    public boolean isHasOwnAddons() {
        return mHasOwnAddons;
    }

    public void setHasOwnAddons(boolean hasOwnAddons) {
        mHasOwnAddons = hasOwnAddons;
    }

    public List<MenuAddonBean> getAddons() {
        return mAddons;
    }

    public void setAddons(List<MenuAddonBean> addons) {
        mAddons = addons;
    }
}
