/*
 * Exercises the dish list screen through the running app. It covers the text shown at start, the
 * plus and minus buttons with the quantity, basket and special-offer line, the addon dialog,
 * opening the cart overview and coming back, and the back key. It also covers the adapter's
 * selectDishes and which addon groups make the dialog appear. Helpers reach rows by adapter
 * position and wait for their view holders, read dialogs from Robolectric's shadows, and find
 * dialog entries by text prefix.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.adapters.CategoriesListAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

    /**
     * The offer line always starts with this text, and a second line below it shows progress
     * toward DKK 300.
     */
    private static final String OFFER = "10% discount on orders over DKK 300\n";
    private final AppHarness harness = new AppHarness();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = harness.startApp();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.select_dishes_recycler_view);
    }

    // rows: 0 Margherita, 1 Pepperoni, 2 Garlic bread
    private View row(int position) {
        // Waits because the RecyclerView has no holder for a position until that row is bound.
        AppHarness.waitFor(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int button) {
        row(position).findViewById(button).performClick();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private MenuItemBean dish(int category, int item) {
        return IWaiterApplication.getInstance().getRestaurantMenu().get(category).getMenuItems().get(item);
    }

    private String offer() {
        return ((TextView) activity.findViewById(R.id.select_dishes_special_offer_tv)).getText().toString();
    }

    private View basket() {
        return activity.findViewById(R.id.select_dishes_basket_lt);
    }

    private int basketArt() {
        // Compares the basket icon by the drawable resource it was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.select_dishes_basket_iv)).getDrawable())
                .getCreatedFromResId();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the click's effects are in place before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text starts with the prefix. It returns null
     * when none matches.
     */
    private View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheRestaurantsMenuUnderCategoryHeaders() {
        assertEquals("Jalnetro Nørrebro", IWaiterApplication.getInstance().getRestaurantBean().getName());
        // With nothing ordered the whole 300 is still missing. Category headers and each dish's
        // name with description and price come in list order.
        assertEquals(Arrays.asList("Jalnetro",
                OFFER + "DKK 300.00 more to get the offer", "Pizza",
                "Margherita Tomato, mozzarella, basil", "DKK 89.00",
                "Pepperoni Tomato, mozzarella, pepperoni", "DKK 99.00", "Starters"),
                AppHarness.shownTexts(activity.getWindow().getDecorView()).subList(0, 8));
        // The basket stays hidden while nothing is ordered.
        assertEquals(View.GONE, basket().getVisibility());
    }

    @Test
    public void plusAndMinusChangeQuantityBasketAndOfferLine() {
        // Four Pepperoni make 396 DKK, over 300, so the offer applies. Three make 297, 3.00 short.
        for (int i = 0; i < 4; i++) {
            tap(1, R.id.menu_item_plus_btn);
        }
        assertEquals("4x", text(row(1), R.id.menu_item_quantity_tv));
        assertEquals(View.VISIBLE, basket().getVisibility());
        assertEquals(R.drawable.basket_full, basketArt());
        assertEquals(OFFER + "Offer applied", offer());

        tap(1, R.id.menu_item_minus_btn);
        assertEquals("3x", text(row(1), R.id.menu_item_quantity_tv));
        assertEquals(OFFER + "DKK 3.00 more to get the offer", offer());
        for (int i = 0; i < 3; i++) {
            tap(1, R.id.menu_item_minus_btn);
        }
        // At zero the quantity and minus button become INVISIBLE, keeping their space, while the
        // basket is GONE and no ids stay ordered.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.menu_item_quantity_tv).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.menu_item_minus_btn).getVisibility());
        assertEquals(View.GONE, basket().getVisibility());
        assertEquals(R.drawable.basket_empty, basketArt());
        assertTrue(IWaiterApplication.getInstance().getOrderedIds().isEmpty());
    }

    @Test
    public void dishWithAddonsIsAddedThroughTheDialog() {
        tap(0, R.id.menu_item_plus_btn);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        // Size levels show their full price and extras a "+" price, each after two spaces.
        find(content, "Medium  DKK 109.00").performClick();
        find(content, "Extra cheese  + DKK 10.00").performClick();
        ok();

        // The dialog's choices go in as one Margherita.
        assertEquals("1x", text(row(0), R.id.menu_item_quantity_tv));
        // level price 109 + cheese 10
        assertEquals(OFFER + "DKK 181.00 more to get the offer", offer());
    }

    @Test
    public void basketOpensCartOverviewAndBackReturnsToTheMenu() {
        tap(1, R.id.menu_item_plus_btn);
        basket().performClick();
        AppHarness.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.main_container)
                instanceof NewOrderFragment);
        // Opening the basket marks the overview as to be shown.
        assertTrue(IWaiterApplication.getInstance().isNeedShowOverviewScreen());
        List<String> texts = AppHarness.shownTexts(activity.getWindow().getDecorView());
        // On failure the message lists every text on screen.
        assertTrue(texts.toString(), texts.contains("Continue"));

        activity.onBackPressed();
        AppHarness.waitFor(() -> activity.findViewById(R.id.select_dishes_recycler_view) != null);
        // The quantity survives the trip to the overview and back.
        assertEquals("1x", text(row(1), R.id.menu_item_quantity_tv));
    }

    @Test
    public void backKeyOnTheMenuLeavesTheApp() {
        activity.onBackPressed();
        // Back on the menu finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectDishesAddsPlainDishesAndAsksForAddons() {
        CategoriesListAdapter adapter = (CategoriesListAdapter) list().getAdapter();
        assertTrue(adapter.isItemsListEmpty());
        // Reset to 0 before selectDishes runs.
        DemoUtils.SELECTED_DISHES_NUMBER = 0;
        // Adds Pepperoni and Garlic bread, which have no addons, and leaves the second starter at
        // zero. For the Margherita, which has addons, it opens the dialog instead.
        adapter.selectDishes(2);
        assertFalse(adapter.isItemsListEmpty());
        assertEquals(1, dish(0, 1).getQuantity());
        assertEquals(1, dish(1, 0).getQuantity());
        assertEquals(0, dish(1, 1).getQuantity());
        assertEquals("Margherita", ((TextView) find(dialog().getWindow().getDecorView(), "Margherita")).getText());
        assertEquals("1x", text(row(2), R.id.menu_item_quantity_tv));

        // Confirming with the default choices adds the Margherita, whose id 1001 joins the ordered
        // ids.
        ok();
        assertEquals(1, dish(0, 0).getQuantity());
        assertTrue(IWaiterApplication.getInstance().getOrderedIds().contains(1001L));
        assertEquals("1x", text(row(0), R.id.menu_item_quantity_tv));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.menu_item_minus_btn).getVisibility());
    }

    @Test
    public void anyAddonGroupWithItemsOpensTheDialog() {
        MenuAddonBean empty = new MenuAddonBean();
        // An empty group is added to a dish that already has groups with items, so the dialog
        // opens and nothing is ordered yet.
        dish(0, 0).getAddons().add(empty);
        tap(0, R.id.menu_item_plus_btn);
        assertTrue(dialog().isShowing());
        assertEquals(0, dish(0, 0).getQuantity());

        // only empty groups: the dish goes straight in
        MenuCategoryBean pizza = IWaiterApplication.getInstance().getRestaurantMenu().get(0);
        // Pepperoni's only addon group is empty, so the plus adds it straight away without the
        // dialog.
        pizza.getMenuAddonBeans().add(empty);
        dialog().dismiss();
        tap(1, R.id.menu_item_plus_btn);
        assertEquals(1, dish(0, 1).getQuantity());
        assertEquals("1x", text(row(1), R.id.menu_item_quantity_tv));
    }
}
