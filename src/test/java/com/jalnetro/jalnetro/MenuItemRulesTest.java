/*
 * Checks MenuItemBean's ordering rules on the menu parsed from menus.json the way
 * GetRestaurantMenuResponse parses it. Quantities are kept per addon combination, and prices come
 * from a chosen level plus addons less the category discount. setUp parses the file again before
 * each test, so every test starts with nothing ordered. The Margherita and four of its addon items
 * are picked by position in the parsed menu.
 */
package com.jalnetro.jalnetro;

import com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.response.GetRestaurantMenuResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The ordering rules of MenuItemBean, on the stand-in server's menu as the app parses it. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemRulesTest {

    private ArrayList<MenuCategoryBean> menu;
    private MenuItemBean margherita;
    /**
     * Medium and large are positions 1 and 2 of the size group; cheese and bacon are positions 0
     * and 1 of the extras.
     */
    private MenuAddonItem medium, large, cheese, bacon;
    /**
     * An empty combination. The test shows it counted together with null as the plain dish.
     */
    private final List<MenuAddonItem> none = Collections.emptyList();

    @Before
    public void setUp() throws Exception {
        // The stubs.data system property can point at another directory, and stubs/data is the
        // default.
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/data"),
                "menus.json")), "UTF-8");
        GetRestaurantMenuResponse response = new GetRestaurantMenuResponse();
        response.parse(new JSONObject(json).getJSONArray("main"));
        menu = response.getMenuCategories();
        margherita = menu.get(0).getMenuItems().get(0);
        List<MenuAddonItem> sizes = margherita.getAddons().get(0).getMenuAddonItems();
        List<MenuAddonItem> extras = margherita.getAddons().get(1).getMenuAddonItems();
        medium = sizes.get(1);
        large = sizes.get(2);
        cheese = extras.get(0);
        bacon = extras.get(1);
    }

    @Test
    public void quantityIsKeptPerAddonCombinationInInsertionOrder() {
        margherita.addItemWithAddon(1, null);
        margherita.addItemWithAddon(2, Arrays.asList(medium));
        margherita.addItemWithAddon(1, Arrays.asList(medium, cheese));
        margherita.addItemWithAddon(1, none);
        // 1 + 2 + 1 + 1 units over all combinations.
        assertEquals(5, margherita.getQuantity());
        // Null and the empty list share one count: 1 + 1.
        assertEquals(2, margherita.getQuantityForOrderedAddons(null));
        assertEquals(2, margherita.getQuantityForOrderedAddons(Arrays.asList(medium)));
        // A combination matches only as a whole list, so cheese alone was never ordered.
        assertEquals(0, margherita.getQuantityForOrderedAddons(Arrays.asList(cheese)));
        // Combinations keep the order they were first added, with null stored as the empty list.
        assertEquals(Arrays.asList(none, Arrays.asList(medium), Arrays.asList(medium, cheese)),
                new ArrayList<>(margherita.getOrderedAddonsSet()));

        // null takes from the latest combination still ordered; gone ones leave the set
        margherita.decreaseItemQuantity(null);
        // The first null decrease took [medium, cheese], the latest added, and that entry left the
        // set.
        assertEquals(0, margherita.getQuantityForOrderedAddons(Arrays.asList(medium, cheese)));
        assertEquals(Arrays.asList(none, Arrays.asList(medium)), new ArrayList<>(margherita.getOrderedAddonsSet()));
        margherita.decreaseItemQuantity(null);
        assertEquals(1, margherita.getQuantityForOrderedAddons(Arrays.asList(medium)));
        // Passing the empty list takes from the plain dish, 2 down to 1.
        margherita.decreaseItemQuantity(none);
        assertEquals(1, margherita.getQuantityForOrderedAddons(null));

        // Only two units remain, so the last two calls find nothing. They change nothing and throw
        // nothing.
        for (int i = 0; i < 4; i++) {
            margherita.decreaseItemQuantity(null);
        }
        assertEquals(0, margherita.getQuantity());
        assertEquals(0, margherita.getQuantityForOrderedAddons(null));
        assertFalse(margherita.isOrdered());
        assertEquals(0, margherita.getOrderedAddonsSet().size());
    }

    @Test
    public void priceUsesTheChosenLevelPlusAddonsLessTheCategoryDiscount() {
        // -1 gives the base price and 1 the medium level. Level 3 lies beyond the three sizes and
        // falls back to the base 89.
        assertEquals(89f, margherita.getPrice(-1), 0);
        assertEquals(109f, margherita.getPrice(1), 0);
        assertEquals(89f, margherita.getPrice(3), 0);
        assertEquals(8900, margherita.getPriceWithAddonWithoutDiscountCents(null), 0);
        // Bacon adds 15 DKK: 8900 + 1500 cents.
        assertEquals(10400, margherita.getPriceWithAddonWithoutDiscountCents(Arrays.asList(bacon)), 0);
        // the level addon chooses the price wherever it stands in the list
        assertEquals(14900, margherita.getPriceWithAddonWithoutDiscountCents(Arrays.asList(cheese, large)), 0);

        margherita.addItemWithAddon(1, Arrays.asList(medium, cheese));
        margherita.addItemWithAddon(2, null);
        // One medium with cheese at 11900 plus two plain at 8900 each, 29700 cents, with the Pizza
        // category taking nothing off.
        assertEquals(11900 + 2 * 8900, margherita.getTotalPriceCents(menu.get(0).getDiscount()), 0);
        MenuCategoryBean starters = menu.get(1);
        MenuItemBean garlicBread = starters.getMenuItems().get(0);
        garlicBread.addItemWithAddon(2, null);
        // 2 × 3900 = 7800 cents less the Starters' 20% gives 6240.
        assertEquals(6240, garlicBread.getTotalPriceCents(starters.getDiscount()), 0.01);
    }
}
