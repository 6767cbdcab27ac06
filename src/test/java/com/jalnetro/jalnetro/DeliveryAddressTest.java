/*
 * Drives the app from the menu to the delivery address screen and checks each outcome of
 * validating it. In postcode mode that covers a listed postcode with its fee, profile edits saved
 * to the server, an unlisted postcode and the saved address history, missing fields, an invalid
 * postcode, the delivery-area picker and back navigation. Zone mode judges reach by distance:
 * out-of-reach warnings, a geocoded search pick, and a zone minimum amount. Each test starts a new
 * app in setUp and stops it in tearDown. The helpers poll with AppHarness.waitFor until the
 * expected screen or text appears, because none of these changes is assumed to be immediate.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.fragment.DeliveryAddressFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliveryTypeFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PostcodeNotInListFragment;
import com.jalnetro.jalnetro.fragment.PostcodeNotValidFragment;
import com.jalnetro.jalnetro.fragment.SearchAddressFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.DeliveryAddressesHistory;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the delivery address screen (12) in postcode and zone mode, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

    /**
     * Owns the app's start and stop for each test.
     */
    private final AppHarness harness = new AppHarness();
    private MainActivity a;
    private IWaiterApplication app;

    @Before
    public void setUp() {
        a = harness.startApp();
        // The application singleton holds the current restaurant, address and order state read by
        // the assertions.
        app = IWaiterApplication.getInstance();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * The fragment currently shown in the main container, or null if there is none.
     */
    private Fragment shown() {
        return a.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private void waitShown(Class<?> screen) {
        // Waits for the view as well as the class, because the lookups through the activity need
        // the fragment's layout attached.
        AppHarness.waitFor(() -> screen.isInstance(shown()) && shown().getView() != null);
    }

    private TextView tv(int id) {
        return (TextView) a.findViewById(id);
    }

    private String text(int id) {
        return tv(id).getText().toString();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
    }

    private void set(int id, String text) {
        tv(id).setText(text);
    }

    private boolean visible(int id) {
        return a.findViewById(id).isShown();
    }

    private int background(int id) {
        // Gives the drawable resource the background was inflated from, so red and green zone
        // backgrounds can be told apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Two Pepperoni (198) from the menu, basket, overview, Delivery on screen 18, then 12 filled from the profile. */
    private void toAddressScreen() {
        // Only rows already laid out as children are searched. Each Pepperoni row gets two taps, 2
        // × 99 = 198 DKK.
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.select_dishes_recycler_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.menu_item_tv)).getText().toString().startsWith("Pepperoni")) {
                row.findViewById(R.id.menu_item_plus_btn).performClick();
                row.findViewById(R.id.menu_item_plus_btn).performClick();
            }
        }
        tap(R.id.select_dishes_basket_lt);
        waitShown(NewOrderFragment.class);
        tap(R.id.new_order_pay_bill_btn);
        waitShown(DeliveryTypeFragment.class);
        tap(R.id.delivery_type_delivery_rb);
        tap(R.id.delivery_type_continue_btn);
        waitShown(DeliveryAddressFragment.class);
        // A non-empty name shows the form has been filled from the profile.
        AppHarness.waitFor(() -> tv(R.id.delivery_address_name_et).length() > 0);
    }

    private void validate(Class<?> next) {
        // Taps validate and waits for the screen the outcome should lead to.
        tap(R.id.delivery_address_validate_tv);
        waitShown(next);
    }

    @Test
    public void listedPostcodeReachesCheckoutWithItsFee() {
        toAddressScreen();
        assertEquals("Mette Hansen", text(R.id.delivery_address_name_et));
        assertEquals("Nørrebrogade 10", text(R.id.delivery_address_address_postcode_mode_et));
        assertEquals("+4520304050", text(R.id.delivery_address_telephone_postcode_mode_et));
        assertEquals("2200", text(R.id.delivery_address_postcode_et));
        assertEquals("2. tv", text(R.id.delivery_address_floor_et));
        // Postcode mode shows the postcode block and hides the zone block.
        assertTrue(visible(R.id.postcodeBaseLl) && !visible(R.id.zoneBaseLl));

        validate(NewOrderFragment.class);
        assertTrue(visible(R.id.new_order_delivery_sum_ll));
        assertEquals("2200", text(R.id.new_order_delivery_postcode_tv));
        // Postcode 2200 carries a 25 DKK fee, so the total is 198 + 25 = 223.
        assertEquals("DKK 25.00", text(R.id.new_order_delivery_price_tv));
        assertEquals("DKK 223.00", text(R.id.new_order_total_sum_tv));
    }

    @Test
    public void changedProfileIsSentToTheServer() {
        toAddressScreen();
        set(R.id.delivery_address_name_et, "Anna Berg");
        set(R.id.delivery_address_floor_et, "3. th");
        set(R.id.delivery_address_telephone_postcode_mode_et, "+4511223344");
        validate(NewOrderFragment.class);
        // Reads the profile back through NetworkService, blocking for the first emission.
        UserInfoBean profile = NetworkService.getInstance(a).getUserInfo().toBlocking().first();
        assertEquals("Anna Berg", profile.getName());
        assertEquals("3. th", profile.getAddress2());
        assertEquals("+4511223344", profile.getPhone());
    }

    @Test
    public void unlistedPostcodeShowsScreen20AndHistoryHasNoRepeats() {
        toAddressScreen();
        set(R.id.delivery_address_postcode_et, "2500");
        // 2500 is not among the listed postcodes, so screen 20 shows it with its 29 DKK fee.
        validate(PostcodeNotInListFragment.class);
        assertTrue(text(R.id.postcode_not_in_list_message_tv).contains("2500"));
        assertEquals("Delivery fee: DKK 29.00", text(R.id.postcode_not_in_list_fee_tv));

        // After going back the form is refilled from the profile, so the postcode must be typed
        // again.
        a.onBackPressed();
        waitShown(DeliveryAddressFragment.class);
        AppHarness.waitFor(() -> tv(R.id.delivery_address_name_et).length() > 0);
        set(R.id.delivery_address_postcode_et, "2500");
        set(R.id.delivery_address_address_postcode_mode_et, "Nørrebrogade 12");
        validate(PostcodeNotInListFragment.class);
        DeliveryAddressesHistory history = DeliveryAddressesHistory.loadFromFile(a);
        // The second address is added after the first. The phone, used twice, is kept only once.
        assertEquals(Arrays.asList("Nørrebrogade 10", "Nørrebrogade 12"), history.getAddresses());
        assertEquals(Collections.singletonList("+4520304050"), history.getPhones());

        tap(R.id.postcode_not_in_list_continue_tv);
        waitShown(NewOrderFragment.class);
        // Continuing from screen 20 carries its 29 DKK fee into the overview.
        assertEquals("DKK 29.00", text(R.id.new_order_delivery_price_tv));
    }

    @Test
    public void emptyNameShowsDialogAndBadPostcodeShowsScreen19() {
        toAddressScreen();
        set(R.id.delivery_address_name_et, "");
        tap(R.id.delivery_address_validate_tv);
        // The dialog is read from Robolectric's record of the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please fill in your name, address, telephone and postcode.",
                shadowOf(dialog).getMessage().toString());
        // Failed validation keeps the user on the address screen.
        assertTrue(shown() instanceof DeliveryAddressFragment);

        // Dismissed first so the next latest dialog is not this one.
        dialog.dismiss();
        set(R.id.delivery_address_name_et, "Mette Hansen");
        set(R.id.delivery_address_postcode_et, "abc");
        // A non-numeric postcode leads to screen 19, whose change button returns to the form.
        validate(PostcodeNotValidFragment.class);
        tap(R.id.postcode_not_valid_change_tv);
        waitShown(DeliveryAddressFragment.class);
    }

    @Test
    public void postcodeTapOpensDeliveryAreasAndThePickComesBack() {
        toAddressScreen();
        set(R.id.delivery_address_name_et, "Anna Berg");
        // Tapping the postcode field opens the area picker instead of plain editing.
        tap(R.id.delivery_address_postcode_et);
        waitShown(DeliveryAreasFragment.class);
        set(R.id.delivery_areas_postcode_et, "21");
        ListView list = (ListView) a.findViewById(R.id.delivery_areas_list);
        AppHarness.waitFor(() -> list.getCount() > 0 && "2100".equals(list.getItemAtPosition(0)));
        shadowOf(list).performItemClick(0);
        waitShown(DeliveryAddressFragment.class);
        AppHarness.waitFor(() -> text(R.id.delivery_address_postcode_et).equals("2100"));
        // The name typed before opening the picker survives the round trip.
        assertEquals("Anna Berg", text(R.id.delivery_address_name_et));
    }

    @Test
    public void backGoesToDeliveryType() {
        toAddressScreen();
        a.onBackPressed();
        waitShown(DeliveryTypeFragment.class);
    }

    /** Loads family 2's zone-mode restaurant 201 through the app's own request. */
    private void zoneMode() {
        // Family 2's first restaurant is the zone-mode one, and the callback makes it current
        // before the walk to the address screen.
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", "2");
        new IWaiterRequest(IWaiterRequest.GET_ALL_RESTAURANTS, params, r -> app.setRestaurantBean(
                ((GetAllRestaurantsResponse) r).getRestaurants().get(0)), a).makeRequest();
        // Waits until the callback has swapped the restaurant.
        AppHarness.waitFor(() -> app.getRestaurantBean().getId() == 201);
        toAddressScreen();
    }

    private void pickAddress(String term) {
        // Tapping the zone address field opens the address search.
        tap(R.id.delivery_address_address_et);
        waitShown(SearchAddressFragment.class);
        set(R.id.search_address_et, term);
        ListView list = (ListView) a.findViewById(R.id.search_address_list);
        // Waits for exactly one suggestion, so the term must pick out a single address.
        AppHarness.waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        waitShown(DeliveryAddressFragment.class);
        // The checked icon marks that the picked address has come back to the form.
        AppHarness.waitFor(() -> visible(R.id.delivery_address_checked_icon));
    }

    @Test
    public void zoneAddressOutOfReachIsRedWithDistancesAndMissingFieldsAreMarked() {
        zoneMode();
        assertTrue(visible(R.id.zoneBaseLl) && !visible(R.id.postcodeBaseLl));
        // The profile address lies outside the zone, so the warning shows and the address field
        // turns red.
        AppHarness.waitFor(() -> visible(R.id.warningLl));
        assertEquals("Nørrebrogade 10, 2200 København N", text(R.id.delivery_address_address_et));
        assertEquals(R.drawable.delivery_zone_base_background_red, background(R.id.delivery_address_address_et));
        assertTrue(!visible(R.id.distanceInfoLL));
        // The far-away warning opens the distance details, and the open/close control hides them
        // again.
        tap(R.id.address_far_away_warning);
        assertTrue(visible(R.id.distanceInfoLL));
        assertEquals("Maximum delivery distance: 6.0 km", text(R.id.delivery_address_maximum_distance));
        // Your distance must match three digits starting with 1 and one decimal, so 100.0 to 199.9
        // km against the 6.0 km limit.
        assertTrue(text(R.id.delivery_address_your_distance).matches("Your distance: 1\\d\\d\\.\\d km"));
        tap(R.id.warning_message_open_close);
        assertTrue(!visible(R.id.distanceInfoLL));

        set(R.id.delivery_address_name_et, "");
        set(R.id.delivery_address_telephone_et, "");
        tap(R.id.delivery_address_validate_tv);
        // Only the emptied name and telephone get warnings; the address keeps its text, so its
        // warning stays hidden.
        assertTrue(visible(R.id.name_warning_tv) && visible(R.id.telephone_warning_tv) && !visible(R.id.address_warning_tv));
        assertTrue(shown() instanceof DeliveryAddressFragment);
    }

    @Test
    public void zoneSearchPickIsGeocodedTurnsGreenAndReachesCheckout() {
        zoneMode();
        pickAddress("Sønder");
        assertEquals("Søndergade 10, 8000 Aarhus C", text(R.id.delivery_address_address_et));
        // The pick is geocoded and the result is stored on the app's address bean.
        assertEquals(56.153, app.getUserAddressesBean().getGeocodeBean().getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(R.drawable.delivery_zone_base_background_green, background(R.id.delivery_address_address_et));
        assertTrue(!visible(R.id.warningLl));
        // Picking the address sets this zone's minimum order, 100 DKK.
        assertEquals(100f, app.getRestaurantBean().getDeliveryZoneMinAmount(), 0);

        validate(NewOrderFragment.class);
        assertEquals("DKK 20.00", text(R.id.new_order_delivery_price_tv));
        // This zone's fee is 20 DKK, so the total is 198 + 20 = 218.
        assertEquals("DKK 218.00", text(R.id.new_order_total_sum_tv));
    }

    @Test
    public void belowZoneMinimumOffersTakeawayOrMenu() {
        zoneMode();
        pickAddress("Randers");
        // This zone's minimum is 200 DKK, above the 198 ordered, so validation shows the minimum
        // dialog.
        assertEquals(200f, app.getRestaurantBean().getDeliveryZoneMinAmount(), 0);
        tap(R.id.delivery_address_validate_tv);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The minimum amount for delivery to your area is: DKK 200.0", shadowOf(dialog).getMessage().toString());
        assertEquals("Back to menu", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button switches the order to takeaway, so the overview shows no delivery
        // sum.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitShown(NewOrderFragment.class);
        assertTrue(app.isWantTakeaway() && !visible(R.id.new_order_delivery_sum_ll));
    }
}
