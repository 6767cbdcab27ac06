/*
 * Builds the menu screen from the application's restaurant and menu, which must both be loaded. If
 * either is missing while the fragment is attached, the activity is recreated and no view is
 * returned. onCreateView sorts the menu in place and gives the flattened items and the categories
 * to CategoriesListAdapter, along with this fragment. It then sets the basket and special-offer
 * views from the ordered ids and the order total. The public methods update the basket, the offer
 * text and the promo code, and open the addon dialog, whose OK result goes back through the
 * adapter's addMenuItemToOrder.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.CategoriesListAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen 1: the restaurant's menu. Items are added with plus/minus; the basket opens the cart
 * overview (screen 5).
 */
public class SelectDishesFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "SelectDishesFragment";

    private View mBasketLt;
    private ImageView mBasketIv;
    private TextView mSpecialOfferTv;

    public static SelectDishesFragment newInstance() {
        SelectDishesFragment f = new SelectDishesFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        // The null view returned below means none of the later code runs on missing data;
        // recreate() does not stop this method, so the log line still runs.
        if ((getApplication().getRestaurantBean() == null || getApplication().getRestaurantMenu() == null)
                && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("SelectDishesFragment RESTAURANT BEEN WAS NULL");
            return null;
        }
        View v = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        mSpecialOfferTv = (TextView) v.findViewById(R.id.select_dishes_special_offer_tv);
        mBasketLt = v.findViewById(R.id.select_dishes_basket_lt);
        mBasketIv = (ImageView) v.findViewById(R.id.select_dishes_basket_iv);
        TextView basketTv = (TextView) v.findViewById(R.id.select_dishes_basket_tv);
        basketTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
        mSpecialOfferTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        ArrayList<MenuCategoryBean> categories = getApplication().getRestaurantMenu();
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.select_dishes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both arguments share one order, because createMenuItems sorts the same categories list
        // in place before the adapter is built.
        recyclerView.setAdapter(new CategoriesListAdapter(getActivity(), R.layout.menu_category_item_layout,
                createMenuItems(categories), categories,
                getApplication().getRestaurantBean().getCurrency(), this));

        mBasketLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the basket sets the same overview flag that DeliveryTypeFragment sets on
                // back, then switches to screen 5.
                getApplication().setNeedShowOverviewScreen(true);
                getMainActivity().selectFragment(5);
            }
        });

        // Both basket views depend only on whether any id is ordered; an empty set hides the
        // basket button.
        showShoppingBasketButton(!getOrderedIds().isEmpty());
        showFullEmptyBasket(!getOrderedIds().isEmpty());
        setSpecialOffer();
        return v;
    }

    /**
     * Sorts the categories and their items by orderBy in place (so the overview keeps the same
     * order) and flattens the items; the adapter needs them grouped by category.
     */
    private static ArrayList<MenuItemBean> createMenuItems(ArrayList<MenuCategoryBean> categories) {
        // Integer.compare avoids the overflow that subtracting orderBy values could cause.
        // Collections.sort is stable, so equal orderBy values keep their incoming order.
        Collections.sort(categories, new Comparator<MenuCategoryBean>() {
            @Override
            public int compare(MenuCategoryBean c1, MenuCategoryBean c2) {
                return Integer.compare(c1.getOrderBy(), c2.getOrderBy());
            }
        });
        ArrayList<MenuItemBean> items = new ArrayList<>();
        for (MenuCategoryBean category : categories) {
            Collections.sort(category.getMenuItems(), new Comparator<MenuItemBean>() {
                @Override
                public int compare(MenuItemBean i1, MenuItemBean i2) {
                    return Integer.compare(i1.getOrderBy(), i2.getOrderBy());
                }
            });
            // Example: category A (order 2) holds x; category B (order 1) holds y (order 2) and z
            // (order 1). The result is [z, y, x].
            items.addAll(category.getMenuItems());
        }
        return items;
    }

    public HashSet<Long> getOrderedIds() {
        return getApplication().getOrderedIds();
    }

    public void clearPromocode() {
        // Nulling the response leaves no previously checked promo code on the application.
        getApplication().setPromoCodeResponse(null);
    }

    public void showShoppingBasketButton(boolean show) {
        mBasketLt.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showFullEmptyBasket(boolean full) {
        mBasketIv.setImageResource(full ? R.drawable.basket_full : R.drawable.basket_empty);
    }

    /**
     * Shows the restaurant's first special offer and whether the order reaches its minimum, by
     * the same rule as NewOrderFragment (item total after category discounts).
     */
    public void setSpecialOffer() {
        ArrayList<SpecialOffer> offers = getApplication().getRestaurantBean().getSpecialOffers();
        // No offers, whether the list is null or empty, hides the offer text completely.
        if (offers == null || offers.isEmpty()) {
            mSpecialOfferTv.setVisibility(View.GONE);
            return;
        }
        // Only the first offer in the list is shown and checked; the rest are ignored.
        SpecialOffer offer = offers.get(0);
        String currency = getApplication().getRestaurantBean().getCurrency();
        String text;
        // offer type 1: free delivery, otherwise a percent discount
        if (offer.getOfferTypeId() == 1L) {
            text = getString(R.string.select_dishes_offer_free_delivery, currency, offer.getMinimumAmount());
        } else {
            text = getString(R.string.select_dishes_offer_discount, offer.getDiscountPercent(),
                    currency, offer.getMinimumAmount());
        }
        // Compared in cents, so the minimum is multiplied by 100. For example, a minimum of 20 and
        // an item total of 1550 cents leaves 450 cents, formatted by priceInCentsToString.
        float totalCents = NewOrderFragment.calculateTotalSumCents(
                NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu()));
        // Reaching the minimum exactly counts as applied, because the test is greater than or
        // equal.
        if (totalCents >= offer.getMinimumAmount() * 100) {
            text += "\n" + getString(R.string.select_dishes_offer_applied);
            mSpecialOfferTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.iwaiter_green));
        } else {
            text += "\n" + getString(R.string.select_dishes_offer_left, currency,
                    Util.priceInCentsToString(offer.getMinimumAmount() * 100 - totalCents));
            mSpecialOfferTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.iwaiter_gray));
        }
        mSpecialOfferTv.setText(text);
        mSpecialOfferTv.setVisibility(View.VISIBLE);
    }

    /**
     * One choice for a price-level group (first preselected), several for the others. OK hands
     * the chosen addons, price-level choice first, to the adapter.
     */
    public void showAddonsSelectionDialog(final CategoriesListAdapter adapter, final MenuItemBean item,
                                          final CategoriesListAdapter.ViewHolder holder,
                                          List<MenuAddonBean> addonGroups, int position) {
        String currency = getApplication().getRestaurantBean().getCurrency();
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: at density 2.0 this is 32 px at the sides and 16 px at the
        // top.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);

        // LinkedHashMap keeps insertion order, so OK returns the price-level choices in group and
        // item order, followed by the extras in the same order.
        final Map<RadioButton, MenuAddonBean.MenuAddonItem> levelChoices = new LinkedHashMap<>();
        final Map<CheckBox, MenuAddonBean.MenuAddonItem> extraChoices = new LinkedHashMap<>();
        for (MenuAddonBean group : addonGroups) {
            // Empty groups add neither a title nor any controls.
            if (group.isRestaurantMenuAddonItemsEmpty()) {
                continue;
            }
            TextView title = new TextView(getActivity());
            title.setText(group.getTitle());
            title.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold(), Typeface.BOLD);
            title.setTextColor(ContextCompat.getColor(getActivity(), R.color.iwaiter_theme_color_3));
            title.setPadding(0, padding / 2, 0, 0);
            content.addView(title);
            if (group.isPriceLevelOne()) {
                RadioGroup radioGroup = new RadioGroup(getActivity());
                for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                    RadioButton rb = new RadioButton(getActivity());
                    // a price level sets the item's price (plus the addon's own, usually 0)
                    rb.setText(addon.getTitle() + "  " + currency + " "
                            + Util.priceToString(item.getPrice(addon.getPricePosition()) + addon.getPrice(-1)));
                    radioGroup.addView(rb);
                    levelChoices.put(rb, addon);
                }
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                content.addView(radioGroup);
            } else {
                for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                    CheckBox cb = new CheckBox(getActivity());
                    // Extras show only the addon's own price, prefixed with a plus sign, and not
                    // the item's price.
                    cb.setText(addon.getTitle() + "  + " + currency + " "
                            + Util.priceToString(addon.getPrice(-1)));
                    content.addView(cb);
                    extraChoices.put(cb, addon);
                }
            }
        }
        // Wrapped in a ScrollView so long addon lists stay reachable inside the dialog.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);

        new AlertDialog.Builder(getActivity())
                .setTitle(item.getTitle())
                .setView(scrollView)
                .setPositiveButton(R.string.select_dishes_addons_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<MenuAddonBean.MenuAddonItem> chosen = new ArrayList<>();
                        for (Map.Entry<RadioButton, MenuAddonBean.MenuAddonItem> e : levelChoices.entrySet()) {
                            if (e.getKey().isChecked()) {
                                chosen.add(e.getValue());
                            }
                        }
                        for (Map.Entry<CheckBox, MenuAddonBean.MenuAddonItem> e : extraChoices.entrySet()) {
                            if (e.getKey().isChecked()) {
                                chosen.add(e.getValue());
                            }
                        }
                        // Only OK reaches the adapter; Cancel has no listener and just dismisses
                        // the dialog, so nothing is added.
                        adapter.addMenuItemToOrder(item, holder, chosen);
                    }
                })
                .setNegativeButton(R.string.select_dishes_addons_cancel, null)
                .show();
    }

    @Override
    public void onBackButtonPressed() {
        // Back on the menu finishes the activity instead of switching to another screen.
        getActivity().finish();
    }
}
