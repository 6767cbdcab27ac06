/*
 * Drives the checkout screens through real clicks under Robolectric and checks the texts they
 * show. Each test starts the app through AppHarness with the local clock near noon and a saved
 * profile. It adds dishes with plus and minus on the dish rows, moves between screens with
 * tapText, and waits with on until the fragment in main_container changes. Assertions look for
 * substrings of screen(), the shown texts joined by newlines in tree order. Expected strings
 * therefore list rows in layout order.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAddressFragment;
import com.jalnetro.jalnetro.fragment.DeliveryTypeFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cart overview (5), delivery type (18), checkout (5), comment (6) and payment fees (15), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowTest {

    private final AppHarness harness = new AppHarness();
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity a;
    private IWaiterApplication app;

    @Before
    public void setUp() {
        // the local clock reads about noon, so pickup times fall within the opening hours
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
        a = harness.startApp();
        app = IWaiterApplication.getInstance();
        // A saved name lets checkout proceed without the name dialog, which the missing-name test
        // triggers by saving null.
        ProfileUtils.saveUser(a, "Mette Hansen", "", "", "+4520304050", "", false);
    }

    @After
    public void tearDown() {
        harness.stop();
        // The default time zone is process-wide, so it is restored for later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void orderWithAddonsAndDiscountGoesThroughCheckoutToPaymentFees() {
        // plus on Margherita opens its addon dialog, where Medium and Extra cheese are chosen
        // before confirming.
        plus("Margherita");
        View addons = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        tap(find(addons, "Medium"));
        tap(find(addons, "Extra cheese"));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        plus("Garlic bread");
        tap(a.findViewById(R.id.select_dishes_basket_lt));
        // The pizza comes to 119.00 + 0.00 + 10.00 = 129.00, and the starter to 39.00 − 7.80 (20%)
        // = 31.20. Together they total 150.20.
        String rows = "Pizza\nMargherita\n   Medium\n+ Extra cheese\nDKK 119.00\nDKK 0.00\nDKK 10.00\n1x\n"
                + "Starters\nGarlic bread\nDKK 39.00\n1x\n- 20% discount\n- DKK 7.80\n";
        sees(rows, "Total\nDKK 150.20\nContinue");
        tapText("Continue");
        on(DeliveryTypeFragment.class);
        tapText("Continue");
        on(NewOrderFragment.class);
        sees("Order type\nTakeaway\nAs soon as possible\n" + rows, "Total\nDKK 150.20\nGo to payment");

        // An unknown code shows the invalid message and adds no subtotal row. SAVE10 then takes
        // 10% of 150.20 = 15.02, leaving 135.18.
        promo("NOPE");
        AppHarness.waitFor(() -> screen().contains("Promo code is invalid"));
        assertFalse(screen().contains("Subtotal"));
        promo("SAVE10");
        AppHarness.waitFor(() -> screen().contains("Promo code accepted"));
        sees("Subtotal\nDKK 150.20\nSAVE10\n10%\n-DKK 15.02\nTotal\nDKK 135.18");

        tapText("Go to payment");
        on(SelectPaymentMethodFragment.class);
        // Each payment row shows its fee and the total plus that fee, for example 135.18 + 2.03 =
        // 137.21 for card. Cash adds 0.00.
        sees("Card\nDKK 2.03\nDKK 137.21\nMobilePay\nDKK 2.35\nDKK 137.53\nCash\nDKK 0.00\nDKK 135.18\nTotal\nDKK 135.18");
    }

    @Test
    public void overviewPlusMinusHidesEmptiedRowsAndEmptyOrderClearsState() {
        overview("Pepperoni", "Garlic bread");
        plus("Garlic bread");
        // With two garlic breads: 99.00 + 78.00 − 15.60 = 161.40.
        sees("Garlic bread\nDKK 39.00\n2x\n- 20% discount\n- DKK 15.60", "Total\nDKK 161.40");
        minus("Garlic bread");
        minus("Garlic bread");
        // When a dish's count reaches zero its row disappears, and the Starters header goes with
        // it because garlic bread was its only dish.
        assertFalse(screen().contains("Starters") || screen().contains("Garlic bread"));
        sees("Pizza\nPepperoni", "Total\nDKK 99.00");

        // Sets the comment, delivery validation and a promo code directly. Removing the last dish
        // must reset all three and hide the pay button before the dialog is dismissed.
        app.setAdditionalInfo("No onions");
        app.setDeliveryWasValidated(true);
        app.setPromoCodeResponse(new Gson().fromJson("{result:true,promoCode:{id:1,code:SAVE10,discountPercent:10}}",
                PromoCodeResponse.class));
        minus("Pepperoni");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is nothing left in your order.", shadowOf(dialog).getMessage().toString());
        assertNull(app.getPromoCodeResponse());
        assertNull(app.getAdditionalInfo());
        assertFalse(app.isDeliveryWasValidated());
        assertFalse(a.findViewById(R.id.new_order_pay_bill_btn).isShown());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        on(SelectDishesFragment.class);
    }

    @Test
    public void specialOfferShowsWhileOrderReaches300() {
        // Three pepperonis give 297.00, under the 300 named in the test. A fourth gives 396.00,
        // and 10% of that, 39.60, brings it to 356.40.
        overview("Pepperoni", "Pepperoni", "Pepperoni");
        assertFalse(screen().contains("Special offer"));
        plus("Pepperoni");
        sees("Subtotal\nDKK 396.00\nSpecial offer\n10% discount\n-DKK 39.60\nTotal\nDKK 356.40");
        minus("Pepperoni");
        assertFalse(screen().contains("Special offer"));
        sees("Total\nDKK 297.00");
    }

    @Test
    public void deliveryTypeLeadsToCheckoutWithChosenTimeOrToAddress() {
        overview("Pepperoni");
        tapText("Continue");
        on(DeliveryTypeFragment.class);
        tapText("Choose a time");
        TimePicker picker = (TimePicker) a.findViewById(R.id.delivery_type_time_picker);
        // 13:45 falls after the noon set in setUp, so it is kept as chosen and shown on checkout.
        picker.setHour(13);
        picker.setMinute(45);
        tapText("Continue");
        on(NewOrderFragment.class);
        sees("Order type\nTakeaway\n13:45");

        // Going back must keep the chosen time in the picker.
        a.onBackPressed();
        on(DeliveryTypeFragment.class);
        picker = (TimePicker) a.findViewById(R.id.delivery_type_time_picker);
        assertTrue(picker.isShown() && picker.getHour() == 13 && picker.getMinute() == 45);
        // Choosing Delivery makes Continue open the address screen and switches the flags from
        // takeaway to delivery.
        tapText("Delivery");
        tapText("Continue");
        on(DeliveryAddressFragment.class);
        assertTrue(app.isWantDelivery() && !app.isWantTakeaway() && !app.isNeedShowOverviewScreen());
    }

    @Test
    public void commentIsWrittenOnItsScreenAndShownAtCheckout() {
        checkout("Pepperoni");
        tapText("Add comment");
        on(CustomizeOrderFragment.class);
        ((EditText) a.findViewById(R.id.customize_order_et)).setText("No onions");
        tapText("Save");
        on(NewOrderFragment.class);
        sees("Any special wishes?\nEdit comment\nNo onions");
    }

    @Test
    public void promoCodeShortIsInvalidAndBetterCodeReplacesStoredOne() {
        checkout("Pepperoni");
        ((TextView) a.findViewById(R.id.promo_code_edit_text)).setText("AB");
        find(a.getWindow().getDecorView(), "Apply").performClick();
        // refused at once, without a server answer
        sees("Promo code is invalid");
        promo("SAVE10");
        AppHarness.waitFor(() -> screen().contains("SAVE10\n10%\n-DKK 9.90\nTotal\nDKK 89.10"));
        promo("SAVE15");
        AppHarness.waitFor(() -> screen().contains("SAVE15\n15%\n-DKK 14.85\nTotal\nDKK 84.15"));
        // Reapplying the weaker code keeps SAVE15. Only the edit field is cleared, and the wait
        // polls for that.
        promo("SAVE10");
        AppHarness.waitFor(() -> ((TextView) a.findViewById(R.id.promo_code_edit_text)).length() == 0);
        sees("SAVE15\n15%\n-DKK 14.85\nTotal\nDKK 84.15");
        assertEquals(15, app.getPromoCodeResponse().getPromoCode().getDiscountPercent());
    }

    @Test
    public void missingNameIsAskedForAndSavedToProfileAndServer() {
        // A null name removes the stored entry, so the name reads back as "" and checkout asks for
        // it.
        ProfileUtils.saveUser(a, null, "", "", "+4520304050", "", false);
        checkout("Pepperoni");
        tapText("Go to payment");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
        assertEquals("Name", name.getHint().toString());
        // Confirming with an empty field sets an error and leaves the dialog open.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Please enter your name", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Ole");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals("Ole", ProfileUtils.getProfileName(a));
        // The server copy is polled because the profile update completes on another thread.
        AppHarness.waitFor(() -> "Ole".equals(NetworkService.getInstance(a).getUserInfo().toBlocking().first().getName()));
        tapText("Go to payment");
        on(SelectPaymentMethodFragment.class);
    }

    @Test
    public void tooEarlyPickupIsMovedToEarliestTimeWithMessage() {
        overview("Pepperoni");
        tapText("Continue");
        on(DeliveryTypeFragment.class);
        tapText("Choose a time");
        Calendar now = Calendar.getInstance();
        TimePicker picker = (TimePicker) a.findViewById(R.id.delivery_type_time_picker);
        // Picking the current time, noon by setUp, is too early, so Go to payment moves it forward
        // and reports the earliest time.
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        tapText("Continue");
        on(NewOrderFragment.class);
        int chosen = app.getPickUpHour() * 60 + app.getPickUpMinute();
        sees(Util.getFormattedTime(app.getPickUpHour(), app.getPickUpMinute()));
        tapText("Go to payment");
        String moved = Util.getFormattedTime(app.getPickUpHour(), app.getPickUpMinute());
        assertEquals("The earliest possible pickup time is " + moved,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int delta = app.getPickUpHour() * 60 + app.getPickUpMinute() - chosen;
        // The check accepts 20 or 21 minutes, so a minute tick between picking the time and
        // checking it does not fail the test.
        assertTrue("moved by " + delta, delta == 20 || delta == 21);
        assertEquals(moved, ((TextView) a.findViewById(R.id.new_order_pickup_time)).getText().toString());
        // The warning keeps the user on checkout rather than opening payment.
        assertTrue(a.getFragmentManager().findFragmentById(R.id.main_container) instanceof NewOrderFragment);
    }

    @Test
    public void deliveryBelowMinimumOffersTakeawayOrMenuAndValidatedDeliveryShowsFee() {
        // One pepperoni and one garlic bread come to 99.00 + 31.20 = 130.20, below the 150
        // delivery minimum.
        plus("Pepperoni", "Garlic bread");
        deliveryCheckout();
        // No delivery fee row is shown while the order is under the minimum.
        assertFalse(a.findViewById(R.id.new_order_delivery_sum_ll).isShown());
        sees("Order type\nDelivery", "Total\nDKK 130.20");
        tapText("Go to payment");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The minimum amount for delivery is: DKK 150.0", shadowOf(dialog).getMessage().toString());
        // The positive button switches the order to takeaway; the negative button, used below,
        // returns to the dish list.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        sees("Order type\nTakeaway");
        assertTrue(app.isWantTakeaway() && !app.isWantDelivery());

        deliveryCheckout();
        tapText("Go to payment");
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        on(SelectDishesFragment.class);
        plus("Pepperoni");
        deliveryCheckout();
        // With a second pepperoni the subtotal is 198.00 + 31.20 = 229.20, and the 25.00 fee for
        // postcode 2200 brings it to 254.20.
        sees("Delivery\n2200\nDKK 25.00\nTotal\nDKK 254.20");
    }

    @Test
    public void overviewWithoutRestaurantStartsTheAppAgain() {
        // Clearing the restaurant before selecting the screen sends the app down its no-restaurant
        // path.
        app.setRestaurantBean(null);
        a.selectFragment(5);
        // the activity is recreated and loads the restaurant again
        AppHarness.waitFor(() -> app.getRestaurantBean() != null);
    }

    /** Sets what the address screen (12) sets for a validated postcode, then opens checkout as it does. */
    private void deliveryCheckout() {
        app.setWantDelivery(true);
        app.setWantTakeaway(false);
        app.setDeliveryWasValidated(true);
        app.setDeliveryFee(25);
        app.setDeliveryPostcode("2200");
        a.selectFragment(5);
        // Waits for the pay button's text rather than the fragment class, so the screen has
        // rendered its content.
        AppHarness.waitFor(() -> screen().contains("Go to payment"));
    }

    private void overview(String... dishes) {
        plus(dishes);
        tap(a.findViewById(R.id.select_dishes_basket_lt));
        on(NewOrderFragment.class);
    }

    private void checkout(String... dishes) {
        overview(dishes);
        tapText("Continue");
        on(DeliveryTypeFragment.class);
        tapText("Continue");
        AppHarness.waitFor(() -> screen().contains("Go to payment"));
    }

    private void promo(String code) {
        ((TextView) a.findViewById(R.id.promo_code_edit_text)).setText(code);
        tapText("Apply");
    }

    private void plus(String... dishes) {
        for (String dish : dishes) {
            // find returns the first shown text that starts with the dish name. Its parent row
            // holds the plus button, so title and button must be siblings.
            tap(((View) find(a.getWindow().getDecorView(), dish).getParent()).findViewById(R.id.menu_item_plus_btn));
        }
    }

    private void minus(String dish) {
        tap(((View) find(a.getWindow().getDecorView(), dish).getParent()).findViewById(R.id.menu_item_minus_btn));
    }

    private void on(Class<?> screen) {
        // Fragment transactions commit later on the looper, so the fragment in main_container is
        // polled.
        AppHarness.waitFor(() -> screen.isInstance(a.getFragmentManager().findFragmentById(R.id.main_container)));
    }

    private void tapText(String text) {
        tap(find(a.getWindow().getDecorView(), text));
    }

    private static void tap(View v) {
        v.performClick();
        // A condition that is already true idles the main looper once, which runs the work the
        // click posted.
        AppHarness.waitFor(() -> true);
    }

    private String screen() {
        return String.join("\n", AppHarness.shownTexts(a.getWindow().getDecorView()));
    }

    private void sees(String... parts) {
        String screen = screen();
        // Each part is matched on its own, so only the order within a part is checked, not the
        // order between parts.
        for (String part : parts) {
            assertTrue("[" + part + "] not in:\n" + screen, screen.contains(part));
        }
    }

    /**
     * Matches by prefix, so "Continue" would also match a longer label that starts with it; the
     * first match in tree order wins.
     */
    private static View find(View root, String textStart) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(textStart));
    }

    private static View find(View v, Predicate<View> p) {
        // Searches in pre-order and returns the first shown match, or null when none matches, in
        // which case tap throws NullPointerException.
        if (v.isShown() && p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
