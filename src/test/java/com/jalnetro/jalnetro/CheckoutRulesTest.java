/*
 * Checks the money arithmetic and pickup-time rules behind the order overview and checkout. It
 * calls the static helpers of NewOrderFragment and SelectPaymentMethodFragment and the methods of
 * RestaurantBean directly, without driving any screen. The order test parses menus.json, orders
 * dishes and follows the total in cents as quantities fall. The time test moves the default time
 * zone so the local clock reads near noon, and restores it in a finally block so later tests see
 * the real zone.
 */
package com.jalnetro.jalnetro;

import android.content.Context;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.models.PromoCode;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetRestaurantMenuResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.jalnetro.jalnetro.fragment.NewOrderFragment.*;
import static com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment.calculatePromoCodeDiscountAmount;
import static org.junit.Assert.*;

/** The sums and time rules that the overview and checkout rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    @Test
    public void orderSumCountsAddonsAndCategoryDiscountOfOrderedItemsOnly() throws Exception {
        GetRestaurantMenuResponse parsed = new GetRestaurantMenuResponse();
        // The path is relative to the working directory, and parse reads only the "main" array.
        // Each test parses afresh, so quantities start from zero.
        parsed.parse(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/menus.json")),
                StandardCharsets.UTF_8)).getJSONArray("main"));
        ArrayList<MenuCategoryBean> menu = parsed.getMenuCategories();
        // On this menu, addon group 0 of the first pizza holds the size levels and group 1 the
        // extras.
        MenuItemBean margherita = menu.get(0).getMenuItems().get(0);
        List<MenuAddonBean> groups = margherita.getAddons();
        // Medium (109) + Extra cheese (10), twice; Garlic bread 39 less the Starters' 20%
        margherita.addItemWithAddon(2, Arrays.asList(groups.get(0).getMenuAddonItems().get(1),
                groups.get(1).getMenuAddonItems().get(0)));
        // A null addon list orders the plain dish.
        menu.get(1).getMenuItems().get(0).addItemWithAddon(1, null);
        // Only categories with at least one ordered item come back, in menu order.
        ArrayList<MenuCategoryBean> ordered = createOrderedMenu(menu);
        assertEquals(Arrays.asList(menu.get(0), menu.get(1)), ordered);
        // 109 + 10 = 119 DKK is 11900 cents, twice is 23800; 3900 less 20% is 3120; the float
        // delta absorbs rounding.
        assertEquals(2 * 11900 + 3120, calculateTotalSumCents(ordered), 0.01);

        // Each call with null removes one Margherita, so two calls empty it. The old ordered list
        // still holds the pizza category, but it now adds 0.
        margherita.decreaseItemQuantity(null);
        margherita.decreaseItemQuantity(null);
        assertEquals(3120, calculateTotalSumCents(ordered), 0.01);
        // A fresh createOrderedMenu drops the category whose items are all back at zero.
        assertEquals(Collections.singletonList(menu.get(1)), createOrderedMenu(menu));
    }

    @Test
    public void promoDiscountIsRoundedToWholeCents() {
        // Gson's lenient parsing accepts the unquoted keys and values.
        PromoCode code = new Gson().fromJson("{id:2,code:SAVE15,discountPercent:15}", PromoCode.class);
        // 18005 * 15% = 2700.75 cents, taken as 2701
        assertEquals(15304f, calculateTotalSumCentsWithPromoCodeDiscount(18005f, code), 0f);
        // With no promo code the total passes through unchanged.
        assertEquals(18005f, calculateTotalSumCentsWithPromoCodeDiscount(18005f, null), 0f);
        // The amount comes back in currency units: 2701 cents shows as 27.01.
        assertEquals(27.01f, calculatePromoCodeDiscountAmount(18005f, 15), 0f);
    }

    @Test
    public void pickupTimeFollowsPreparationTimeAndOpeningHours() {
        TimeZone zone = TimeZone.getDefault();
        // the local clock reads about noon
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            RestaurantBean r = new RestaurantBean();
            r.setTakeAwayTime(20);
            r.setDeliveryTime(45);
            // The first flag selects the take-away time, the second the delivery time, and neither
            // gives 0.
            assertEquals(20, r.getPickupTimeDelta(true, false));
            assertEquals(45, r.getPickupTimeDelta(false, true));
            assertEquals(0, r.getPickupTimeDelta(false, false));

            openToday(r, "11:00", "14:00");
            Calendar now = Calendar.getInstance();
            // Milliseconds since local midnight, truncated to the minute.
            int nowMs = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60000;
            int min = r.getMinimumTime(false, true);
            // Either 20 or 21 minutes after nowMs is accepted, so the check holds whether or not
            // the minute moves on between the two clock readings.
            assertTrue(min - nowMs == 20 * 60000 || min - nowMs == 21 * 60000);
            // A time before the minimum yields the error text followed by the minimum formatted as
            // hours and minutes. For example, 44400000 ms gives 12 and 20.
            assertEquals(ctx.getString(R.string.new_order_dialog_pickuptime_min_time_err)
                            + Util.getFormattedTime(min / 3600000, min / 60000 % 60),
                    r.isPickTimeValid(nowMs, false, true, ctx, 300000));
            assertNull(r.isPickTimeValid(min, false, true, ctx, 300000));
            // Four minutes before the minimum still passes when the last argument is 300000 ms,
            // five minutes.
            assertNull(r.isPickTimeValid(min - 240000, false, true, ctx, 300000));
            // Exactly the closing time is rejected.
            assertEquals("The restaurant closes at 14:00. Please choose an earlier time.",
                    r.isPickTimeValid(14 * 3600000, false, true, ctx, 300000));

            openToday(r, "13:00", "14:00");
            // Opening at 13:00 is later than now plus the delta, so the opening time, 46800000 ms,
            // becomes the minimum.
            assertEquals(13 * 3600000, r.getMinimumTime(true, false));
            r.setOpenTime(new RestaurantBean.OpenTime[0]);
            // With no opening entries at all, today counts as closed.
            assertEquals("The restaurant is closed today.", r.isPickTimeValid(min, false, true, ctx, 300000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Builds one opening entry for today's Calendar DAY_OF_WEEK, read in whatever default zone is
     * current, with times as HH:mm strings in lenient single-quoted JSON.
     */
    private static void openToday(RestaurantBean r, String open, String close) {
        r.setOpenTime(new Gson().fromJson("[{dayOfWeek:" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
                + ",openTime:'" + open + "',closeTime:'" + close + "'}]", RestaurantBean.OpenTime[].class));
    }
}
