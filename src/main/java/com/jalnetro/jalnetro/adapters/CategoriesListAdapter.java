/*
 * A RecyclerView adapter that lists menu items, one per row, from a flat list. Each row shows a
 * category header, the title and description in two text styles, a price and plus/minus controls.
 * Plus either opens the fragment's addon dialog, with the item's own addons or its category's
 * addons, or adds one unit at once. Minus removes one unit. Every change goes through the
 * fragment's ordered-ids collection, and setBtnVisibility then updates the basket buttons from it.
 * selectDishes adds items in bulk until a static counter reaches a limit.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows follow the order of mRestaurantMenu, and a header appears wherever the category id changes
 * from the row before. Items of one category therefore get a single header only when they sit next
 * to each other.
 */
public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {

    private static final String TAG = "CategoriesAdapter";

    /**
     * Row source: the bind position indexes this list, and getItemCount returns its size.
     */
    private ArrayList<MenuItemBean> mRestaurantMenu;
    /**
     * Searched linearly by id on every bind to find addons and header titles. The first category
     * with a matching id wins.
     */
    private ArrayList<MenuCategoryBean> mMenuCategories;

    /**
     * Layout inflated for each row. It must contain every view id looked up in onCreateViewHolder.
     */
    private int mResource;

    private String currency;

    private SelectDishesFragment mSelectDishesFragment;
    /**
     * Both style spans are built once in the constructor and reused on every bind.
     */
    private TextAppearanceSpan mTextAppearenceGray;
    private final TextAppearanceSpan mTextAppearenceBlack;
    private Context mContext;

    public CategoriesListAdapter(Context context, int resource, ArrayList<MenuItemBean> restaurantMenu, ArrayList<MenuCategoryBean> menuCategories, String currency, SelectDishesFragment selectDishesFragment) {
        mContext = context;
        mResource = resource;
        mRestaurantMenu = restaurantMenu;
        mMenuCategories = menuCategories;
        this.currency = currency;
        mSelectDishesFragment = selectDishesFragment;
        mTextAppearenceBlack = new TextAppearanceSpan(mContext, R.style.TextAppearanceBlack);
        mTextAppearenceGray = new TextAppearanceSpan(mContext, R.style.TextAppearanceGray);
        IWLogs.d(TAG,"constructed");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the adapter to be built with an Activity context, or row creation
        // throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View row = inflater.inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(row);

        holder.mMenuCategoryTitleTv = (TextView) row.findViewById(R.id.menu_category_header_tv);
        holder.mMenuItemName = (TextView) row.findViewById(R.id.menu_item_tv);
        holder.mMenuItemPrice = (TextView) row.findViewById(R.id.menu_item_price_tv);
        holder.mPlusBtn = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        // Both buttons are tinted with the theme color once, when the row is created, not on each
        // bind.
        holder.mPlusBtn.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.mMinusBtn = (ImageView) row.findViewById(R.id.menu_item_minus_btn);
        holder.mMinusBtn.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.mQuantityTv = (TextView) row.findViewById(R.id.menu_item_quantity_tv);

        holder.mMenuCategoryTitleTv.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
        holder.mMenuItemName.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        holder.mMenuItemPrice.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        holder.mQuantityTv.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final MenuItemBean mMenuItem = mRestaurantMenu.get(position);
        MenuCategoryBean category = null;
        for (MenuCategoryBean c : mMenuCategories) {
            if (c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
                category = c;
                break;
            }
        }

        // category addons
        final List<MenuAddonBean> addonsCategory;
        // Category can be null if no category matches the item's category id
        if (category != null) {
            addonsCategory = category.getMenuAddonBeans();
        } else {
            addonsCategory = null;
        }

        // item addons
        final List<MenuAddonBean> addonsItem = mMenuItem.getAddons();

        // -1 is passed to getPrice when no price-level-one addon group is found. Otherwise the
        // level is the orderBy of that group's first item minus one, so orderBy 1 gives level 0.
        // The item's own addons are used when isHasOwnAddons is set, and the category's addons
        // otherwise.
        int priceLevel = -1;
        // check if item has level one addons
        if (mMenuItem.isHasOwnAddons() && addonsItem != null && !addonsItem.isEmpty()) {
            for (int i = 0; i < addonsItem.size(); i++) {
                MenuAddonBean addonBean = addonsItem.get(i);
                List<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();
                if (addonBean.isPriceLevelOne() && items != null && !items.isEmpty()) {
                    priceLevel = items.get(0).getOrderBy().intValue() - 1;
                    break;
                }
            }
        } else if (!mMenuItem.isHasOwnAddons() && addonsCategory != null && !addonsCategory.isEmpty()) {
            for (int i = 0; i < addonsCategory.size(); i++) {
                MenuAddonBean addonBean = addonsCategory.get(i);
                List<MenuAddonBean.MenuAddonItem> items = addonBean.getMenuAddonItems();
                if (addonBean.isPriceLevelOne() && items != null && !items.isEmpty()) {
                    priceLevel = items.get(0).getOrderBy().intValue() - 1;
                    break;
                }
            }
        }

        // The black span covers the title and the gray span covers the space and the description.
        // For title "Soup" and description "hot", black spans 0–4 and gray spans 4–8.
        SpannableString menuItemTitleDescription = new SpannableString(mMenuItem.getTitle() + " "
                + mMenuItem.getDescription());
        menuItemTitleDescription.setSpan(mTextAppearenceBlack, 0, mMenuItem.getTitle().length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        menuItemTitleDescription.setSpan(mTextAppearenceGray, mMenuItem.getTitle().length(),
                menuItemTitleDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.mMenuItemName.setText(menuItemTitleDescription);
        holder.mMenuItemPrice.setText(currency + " "
                + Util.priceToString(mMenuItem.getPrice(priceLevel)));

        // The header shows on row 0 and on any row whose category differs from the previous row.
        // Otherwise it is GONE, so a recycled row loses a stale header.
        if (isCategoryIdChanged(position)) {
            holder.mMenuCategoryTitleTv.setVisibility(View.VISIBLE);
            holder.mMenuCategoryTitleTv.setText(getCategoryNameById(mMenuItem
                    .getRestaurantMenuCategoryId()));
        } else {
            holder.mMenuCategoryTitleTv.setVisibility(View.GONE);
        }

        // Quantity and minus visibility are set from the ordered ids, with no addon filter.
        AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv,
                mSelectDishesFragment.getOrderedIds(), null, true);
        setBtnVisibility();

        holder.mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(mContext).logEvent("Menu Screen", "Item", mMenuItem.getTitle());
                IWLogs.d(TAG + ".mPlus", String.valueOf(mMenuItem.getTitle()));

                // Resets the application-wide spinner selection and the price-level-one flag
                // before each plus tap, so the addon dialog begins with nothing chosen.
                IWaiterApplication.getInstance().mSpinnerSelected = new ArrayList<>();
                IWaiterApplication.getInstance().setPriceLvlOneSpinnedShowed(false);

                // The addon source is chosen by the same rule as the price level. The adapter and
                // this row's holder are passed to the dialog.
                if (mMenuItem.isHasOwnAddons() && !isAddonsListEmpty(addonsItem)) {
                    mSelectDishesFragment.showAddonsSelectionDialog(CategoriesListAdapter.this,
                            mMenuItem, holder, addonsItem, -1);
                } else if (!mMenuItem.isHasOwnAddons() && !isAddonsListEmpty(addonsCategory)) {
                    mSelectDishesFragment.showAddonsSelectionDialog(CategoriesListAdapter.this,
                            mMenuItem, holder, addonsCategory, -1);
                } else {
                    // No addons apply, so one unit is added directly. A missing category is only
                    // logged, and the add still happens.
                    if (addonsCategory == null) {
                        IWLogs.e(TAG, "could not find category for item" + mMenuItem.toString());
                    }
                    addMenuItemToOrder(mMenuItem, holder, null);
                }
            }
        });

        holder.mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The removal is tracked under the category title, which is the id as text if no
                // category is found, and the item price.
                MixpanelHelper.getInstance(mContext).trackItemRemovedFromCartEvent(
                        getCategoryTitleById(mMenuItem.getRestaurantMenuCategoryId()),
                        mMenuItem.getTitle(),
                        Util.priceInCentsToString(Math.round(mMenuItem.getMenuItemPriceInCents())));

                AnalyticsHelper.getInstance(mContext).logEvent("Menu Screen", "Item", mMenuItem.getTitle());
                IWLogs.d(TAG + ".Minus", String.valueOf(mMenuItem.getTitle()));
                mMenuItem.decreaseItemQuantity(null);
                // The minus button is hidden first, and showMinusAndQuantity then decides whether
                // it shows again for the new quantity.
                holder.mMinusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv,
                        mSelectDishesFragment.getOrderedIds(), null, true);
                setBtnVisibility();
                // The special offer is recomputed after every quantity change.
                mSelectDishesFragment.setSpecialOffer();
            }
        });

    }

    /**
     * Falls back to the id as text, so 42 gives "42" when no category matches. getCategoryNameById
     * returns null in that case.
     */
    private String getCategoryTitleById(long id) {
        for (MenuCategoryBean mMenuCategory : mMenuCategories) {
            if (mMenuCategory.getId() == id) {
                return mMenuCategory.getTitle();
            }
        }
        return Long.toString(id);
    }

    /**
     * Adds one unit with the given addon items, which may be null. With a holder, only that row is
     * refreshed. Without one, the item id is added to or removed from the ordered ids according to
     * the resulting quantity, and the whole list is rebound.
     */
    public void addMenuItemToOrder(MenuItemBean mMenuItem, ViewHolder holder,
                                   List<MenuAddonBean.MenuAddonItem> addons) {
        mMenuItem.addItemWithAddon(1, addons);
        if (holder != null) {
            // The plus button is hidden during the row update and shown again once it is done.
            holder.mPlusBtn.setVisibility(View.INVISIBLE);
            AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn, holder.mQuantityTv,
                    mSelectDishesFragment.getOrderedIds(), addons, true);
            holder.mPlusBtn.setVisibility(View.VISIBLE);
        } else {

            if (mSelectDishesFragment.getOrderedIds() != null) {
                mMenuItem.getQuantityForOrderedAddons(addons);
            } else {
                mMenuItem.getQuantity();
            }
            // add or remove the item id in the order depending on its quantity
            if (mSelectDishesFragment.getOrderedIds() != null) {
                // A quantity above zero adds the item's menu id, and zero or less removes it.
                if (mMenuItem.getQuantity() > 0) {
                    mSelectDishesFragment.getOrderedIds().add(mMenuItem.getRestaurantMenuItemId());
                } else {
                    mSelectDishesFragment.getOrderedIds().remove(mMenuItem.getRestaurantMenuItemId());
                }
            }
            // No row to update in place (selectDishes): bind the list again to show the quantity.
            notifyDataSetChanged();
        }
        // Runs on both paths, so the offer reflects the new quantity whether or not a row was
        // given.
        mSelectDishesFragment.setSpecialOffer();

        MixpanelHelper.getInstance(mContext).trackItemAddedToCartEvent(
                getCategoryTitleById(mMenuItem.getRestaurantMenuCategoryId()),
                mMenuItem.getTitle(),
                Util.priceInCentsToString(Math.round(mMenuItem.getMenuItemPriceInCents())));

        // Runs after the ordered ids may have changed, so the basket buttons match them.
        setBtnVisibility();
    }

    /**
     * This answer decides whether plus opens the addon dialog or adds the item directly.
     */
    private boolean isAddonsListEmpty(List<MenuAddonBean> addons) {

        boolean isEmpty = true;
        // restaurant addons check

        if (addons != null && !addons.isEmpty()) {
            for (MenuAddonBean menuAddonBean : addons) {
                // Empty only when every group is empty. A null or empty list counts as empty.
                isEmpty = isEmpty && menuAddonBean.isRestaurantMenuAddonItemsEmpty();
            }
        }

        return isEmpty;
    }

    @Override
    public int getItemCount() {
        return mRestaurantMenu.size();
    }

    /**
     * The fields are filled in onCreateViewHolder, not in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mMenuCategoryTitleTv;
        TextView mMenuItemName;
        TextView mMenuItemPrice;
        ImageView mPlusBtn;
        ImageView mMinusBtn;
        TextView mQuantityTv;

        ViewHolder(View view) {
            super(view);
        }

    }

    /**
     * With no ordered ids left, the promocode is cleared and both basket views are switched off.
     * Otherwise they are shown. getOrderedIds() is used here without a null check.
     */
    private void setBtnVisibility() {
        if (mSelectDishesFragment.getOrderedIds().isEmpty()) {
            mSelectDishesFragment.clearPromocode();
        }
        mSelectDishesFragment.showShoppingBasketButton(!mSelectDishesFragment.getOrderedIds().isEmpty());
        mSelectDishesFragment.showFullEmptyBasket(!mSelectDishesFragment.getOrderedIds()
                .isEmpty());
    }

    /**
     * @return true if all items are not selected in mMenuCategories, false if any item is selected
     * or there are no categories.
     */
    public boolean isItemsListEmpty() {
        // Scans the items of each category rather than mRestaurantMenu. The labeled break leaves
        // both loops at the first item with a positive quantity. A non-null but empty category
        // list returns true, because the flag is never cleared.
        boolean items_empty = false;

        if (mMenuCategories != null) {
            items_empty = true;
            root_loop:
            for (MenuCategoryBean cat : mMenuCategories) {
                for (MenuItemBean item : cat.getMenuItems()) {
                    if (item.getQuantity() > 0) {
                        items_empty = false;
                        break root_loop;
                    }

                }
            }
        }

        return items_empty;
    }

    /**
     * Adds items to the order until maxItems dishes are selected. Items with addons open the
     * addon selection dialog instead of being added directly.
     */
    public void selectDishes(int maxItems) {
        // DemoUtils.SELECTED_DISHES_NUMBER is static, so its count carries over between calls.
        // Only direct adds increment it, not the dialogs opened here. With maxItems 3 and the
        // counter at 1, at most two addon-free items are added before the loop breaks.
        MenuCategoryBean category = null;
        for (int i = 0; i < mRestaurantMenu.size(); i++) {
            if (DemoUtils.SELECTED_DISHES_NUMBER < maxItems) {
                MenuItemBean mMenuItem = mRestaurantMenu.get(i);
                category = null;
                for (MenuCategoryBean c : mMenuCategories) {
                    if (c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
                        category = c;
                        break;
                    }
                }
                List<MenuAddonBean> categoryAddons = category != null
                        ? category.getMenuAddonBeans() : null;
                List<MenuAddonBean> addons = mMenuItem.getAddons();

                // detect if item have addons and show dialog to select or not
                if (addons != null && !addons.isEmpty()) {
                    // item has own addons, so need to show to select
                    mSelectDishesFragment
                            .showAddonsSelectionDialog(this, mMenuItem, null, addons, -1);
                } else if (category != null && categoryAddons != null
                        && !categoryAddons.isEmpty()) {
                    mSelectDishesFragment.showAddonsSelectionDialog(this, mMenuItem, null,
                            categoryAddons, -1);
                } else {
                    mRestaurantMenu.get(i).addItemWithAddon(1, null);
                    DemoUtils.SELECTED_DISHES_NUMBER++;
                }

            } else {
                break;
            }
        }
        // Rebinds every row, since items were changed without going through their holders.
        notifyDataSetChanged();
    }

    /**
     * Returns null when no category matches, and that null becomes the header text.
     */
    private String getCategoryNameById(long id) {

        String name = null;
        for (MenuCategoryBean menuCategory : mMenuCategories) {
            if (menuCategory.getId() == id) {
                name = menuCategory.getTitle();
                break;
            }

        }
        return name;
    }

    /**
     * Row 0 always starts a category. For category ids [5, 5, 7], rows 0 and 2 show headers.
     */
    private boolean isCategoryIdChanged(int position) {

        return position <= 0
                || mRestaurantMenu.get(position).getRestaurantMenuCategoryId() != mRestaurantMenu
                        .get(position - 1).getRestaurantMenuCategoryId();
    }
}
