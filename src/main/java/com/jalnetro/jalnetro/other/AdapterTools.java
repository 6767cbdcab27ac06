package com.jalnetro.jalnetro.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.util.List;
import java.util.Set;

public class AdapterTools {

    /**
     * Shows the minus button and "Nx" when there is a quantity, hides both when not, and keeps the
     * item's id in orderedIds while any of it is ordered. wholeItem counts every addon combination
     * (menu rows); otherwise only the given one (order rows).
     */
    public static void showMinusAndQuantity(MenuItemBean item, ImageView minusBtn, TextView quantityTv,
                                            Set<Long> orderedIds, List<MenuAddonBean.MenuAddonItem> addons,
                                            boolean wholeItem) {
        int quantity = wholeItem ? item.getQuantity() : item.getQuantityForOrderedAddons(addons);
        if (quantity > 0) {
            minusBtn.setVisibility(View.VISIBLE);
            quantityTv.setVisibility(View.VISIBLE);
            quantityTv.setText(quantity + "x");
            if (orderedIds != null) {
                orderedIds.add(item.getRestaurantMenuItemId());
            }
        } else {
            minusBtn.setVisibility(View.INVISIBLE);
            quantityTv.setVisibility(View.INVISIBLE);
            if (orderedIds != null && item.getQuantity() == 0) {
                orderedIds.remove(item.getRestaurantMenuItemId());
            }
        }
    }
}
