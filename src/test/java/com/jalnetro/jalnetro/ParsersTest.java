/*
 * Feeds each response parser a hand-written JSON sample and checks the fields it yields, including
 * the fallbacks for missing, null or empty values. Records lacking a required field are dropped, a
 * null description becomes an empty string, and a missing error key leaves the error string null.
 * Parsers that need Android resources or the application get them from Robolectric's
 * RuntimeEnvironment. visitorOrders puts a restaurant on the application before parsing, because
 * the expected delivery amounts depend on its free-delivery threshold.
 */
package com.jalnetro.jalnetro;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.response.CreateOrderResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetCreditCardResponse;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetRestaurantMenuResponse;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;
import com.jalnetro.jalnetro.response.UpdateCreditCardResponse;
import com.jalnetro.jalnetro.response.UserLoginResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

/**
 * Each server-answer parser on a small sample answer (single-quoted JSON, as org.json allows), with
 * the faulty inputs it must survive. CheckZipCode and UpdateUserInfo are run in NetworkServiceTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * One restaurant with id 7, country DK and a null temporaryClosing. Its two delivery prices
     * are listed in reverse orderBy order, so the test can check their order after parsing.
     */
    private static final String RESTAURANT = "{'restaurantId':7,'name':'A','address':'x','phone':'1','logoPath':'',"
            + "'latitude':1,'longitude':2,'currency':'DKK','deliveryFee':29,'canDelivery':true,"
            + "'canTakeaway':true,'takeAwayTime':20,'deliveryTime':45,'country':{'CountryId':45,'Code':'DK'},"
            + "'openTime':[{'dayOfWeek':1,'openTime':'10:00','closeTime':'22:00'}],'temporaryClosing':null,"
            + "'specialOffers':[{'specialOfferId':1,'discountPercent':10,'offerType':'D','offerTypeId':2,'minimumAmount':300}],"
            + "'deliveryPrices':[{'deliveryPriceId':2,'restaurantId':7,'price':35,'zipCode':'2100','isActive':true,'orderBy':2},"
            + "{'deliveryPriceId':1,'restaurantId':7,'price':25,'zipCode':'2200','isActive':true,'orderBy':1}],'deliveryPriceModeId':1}";

    /**
     * The tail of a card object without its opening brace. Each caller prepends "{" and one more
     * key.
     */
    private static final String CARD = "'maskedNumber':'**** 1111','expDate':'12/30','cardType':'Visa','token':'t1'}";

    @Test
    public void allRestaurants() throws Exception {
        GetAllRestaurantsResponse response = new GetAllRestaurantsResponse(RuntimeEnvironment.getApplication().getResources());
        // the second lacks its name and is left out
        response.parse(new JSONArray("[" + RESTAURANT + "," + RESTAURANT.replace("'name':'A',", "") + "]"));
        // Only the copy with a name survives.
        assertEquals(1, response.getRestaurants().size());
        RestaurantBean restaurant = response.getRestaurants().get(0);
        assertNull(restaurant.getTemporaryClosing());
        assertEquals(1, restaurant.getDeliveryPriceModeId());
        // The first listed price is orderBy 2 (zip 2100), yet 2200 with orderBy 1 is expected
        // first. So the parser is expected to order prices by orderBy.
        assertEquals("2200", restaurant.getDeliveryPrices().get(0).getZipCode());
        assertEquals(300, restaurant.getSpecialOffers().get(0).getMinimumAmount());

        GetAllRestaurantsResponse wrapped = new GetAllRestaurantsResponse(RuntimeEnvironment.getApplication().getResources());
        // The same parser also accepts an object form carrying a message and a restaurants array.
        wrapped.parse(new JSONObject("{'message':'hi','restaurants':[" + RESTAURANT + "]}"));
        assertEquals("hi", wrapped.getMessage());
        assertEquals(7, wrapped.getRestaurants().get(0).getId());
    }

    @Test
    public void restaurantMenu() throws Exception {
        GetRestaurantMenuResponse response = new GetRestaurantMenuResponse();
        // The second category has no title and no items, and is expected to be dropped, leaving
        // one category.
        response.parse(new JSONArray("[{'restaurantMenuCategoryId':10,'title':'Pizza','discount':12.7,'orderBy':1,"
                + "'restaurantMenuItems':[{'restaurantMenuItemId':1001,'title':'M','description':null,'price':89,"
                + "'prices':[89,109],'orderBy':1,'restaurantMenuCategoryId':10,'hasOwnAddons':true,"
                + "'addons':[{'restaurantMenuAddonId':501,'title':'Size','isPriceLevelOne':true,'restaurantMenuAddonItems':"
                + "[{'restaurantMenuAddonItemId':5012,'title':'Medium','price':0,'orderBy':2}]}]}]},"
                + "{'restaurantMenuCategoryId':20,'orderBy':2}]"));
        assertEquals(1, response.getMenuCategories().size());
        MenuCategoryBean category = response.getMenuCategories().get(0);
        // Discount 12.7 gives 12, cut down to an int rather than rounded to 13.
        assertEquals(12, category.getDiscount());
        MenuItemBean item = category.getMenuItems().get(0);
        // A null description becomes an empty string.
        assertEquals("", item.getDescription());
        assertTrue(item.isHasOwnAddons());
        // Index 1 selects the second entry of prices [89,109].
        assertEquals(109, item.getPrice(1), 0.001);
        MenuAddonBean.MenuAddonItem medium = item.getAddons().get(0).getMenuAddonItems().get(0);
        // The addon item has orderBy 2 and is expected to have price position 1.
        assertEquals(1, medium.getPricePosition());
    }

    @Test
    public void favorites() throws Exception {
        GetFavoritesResponse response = new GetFavoritesResponse();
        response.parse(new JSONArray("[{'restaurantMenuCategoryId':10,'restaurantId':7,'title':'Pizza','discount':0,'orderBy':1,"
                + "'restaurantMenuItems':[{'restaurantMenuItemId':1001,'title':'M','description':null,'price':89,"
                + "'orderBy':1,'restaurantMenuCategoryId':10,'favoriteAddons':[5021,5022]}]}]"));
        // restaurantId sits on the category object and is expected to be read from there.
        assertEquals(7, response.getMyFavouritesDishesList().get(0).getRestaurantId());
        MenuItemBean item = response.getMyFavouritesDishesList().get(0).getMenuItems().get(0);
        assertEquals("", item.getDescription());
        // The sample has no quantity key, and the parsed item is expected to have quantity 1.
        assertEquals(1, item.getQuantity());
        List<MenuAddonBean.MenuAddonItem> addons = item.getOrderedAddonsSet().iterator().next();
        // favoriteAddons [5021,5022] are expected as one addon list in the ordered-addons set, in
        // their listed order. The ids are compared as Long objects.
        assertEquals(Long.valueOf(5022), addons.get(1).getRestaurantMenuAddonItemId());
    }

    @Test
    public void visitorOrders() throws Exception {
        IWaiterApplication app = (IWaiterApplication) RuntimeEnvironment.getApplication();
        RestaurantBean restaurant = new RestaurantBean();
        // Set before parsing, because the parser is given the application and the expected
        // delivery amounts depend on this 500 threshold.
        restaurant.setFreeDeliveryAmount(500);
        app.setRestaurantBean(restaurant);
        String order = "{'orderId':1,'creationDate':'d','pickupTime':'12:00','isDelivery':true,'isTakeaway':false,"
                + "'isCanceled':false,'delay':5.0,'customizeOrder':'no onions','restaurantId':101,'totalAmount':150,"
                + "'deliveryAmount':29,'specialOfferTypeId':2,'specialOfferDiscountPercent':10,"
                + "'specialOfferDiscountAmount':5,'paidBy':null,'categories':[{'id':10,'title':'Pizza','items':"
                + "[{'id':1001,'title':'M','price':89,'qty':2,'addons':[{'id':5021,'title':'Cheese','price':10}]}]}]}";
        GetVisitorOrdersResponse response = new GetVisitorOrdersResponse(app);
        // The second copy has a total of 600 and a null delay.
        response.parse(new JSONArray("[" + order + "," + order.replace("'totalAmount':150", "'totalAmount':600")
                .replace("'delay':5.0", "'delay':null") + "]"));
        assertEquals(2, response.getOrdersList().size());
        OrderBean first = response.getOrdersList().get(0);
        // Delay 5.0 becomes the int 5.
        assertEquals(5, first.getOrderDelay());
        assertEquals(5.0, first.getSpecialOfferDiscountAmount(), 0.001);
        assertEquals(29, first.getDeliveryAmount(), 0.001);
        // A null paidBy is expected to give payment type 0.
        assertEquals(0, first.getPaymentType());
        assertEquals(2, first.getCategories().get(0).getMenuItems().get(0).getQuantity());
        OrderBean free = response.getOrdersList().get(1);
        // A null delay is expected to give -1.
        assertEquals(-1, free.getOrderDelay());
        // A total of 600 is above the 500 free-delivery amount, so the delivery amount is expected
        // to be 0. The first order, at 150, keeps its 29.
        assertEquals(0, free.getDeliveryAmount(), 0.001);
    }

    @Test
    public void createOrderWithoutErrorKey() throws Exception {
        CreateOrderResponse response = new CreateOrderResponse();
        // The sample has an errorCode but no "error" key.
        response.parse(new JSONObject("{'errorCode':3,'nonceFor3Ds':'n1','result':false}"));
        // The missing "error" key leaves the error string null, while the error code is still
        // read.
        assertNull(response.getErrorString());
        assertEquals(3, response.getErrorCode());
        assertEquals("n1", response.getNonceFor3Ds());
    }

    @Test
    public void getCreditCard() throws Exception {
        GetCreditCardResponse none = new GetCreditCardResponse();
        // A non-empty error text means no card: isCardFound is false and the card is null.
        none.parse(new JSONObject("{'error':'No credit card was found'}"));
        assertFalse(none.isCardFound());
        assertNull(none.getCreditCard());
        GetCreditCardResponse found = new GetCreditCardResponse();
        // An empty error text together with the card fields is expected to give a found card.
        found.parse(new JSONObject("{'error':''," + CARD));
        assertTrue(found.isCardFound());
        assertEquals("**** 1111", found.getCreditCard().getMaskedNumber());
    }

    @Test
    public void updateCreditCardWithoutErrorKey() throws Exception {
        UpdateCreditCardResponse response = new UpdateCreditCardResponse();
        response.parse(new JSONObject("{'result':true," + CARD));
        assertTrue(response.isResultIsOK());
        assertEquals("t1", response.getCreditCard().getToken());
        // No "error" key in the sample, so the error string stays null.
        assertNull(response.getErrorString());
    }

    @Test
    public void userLogin() throws Exception {
        UserLoginResponse response = new UserLoginResponse();
        // The token key is capitalised as "Token", unlike the other keys.
        response.parse(new JSONObject("{'Token':'abc','name':'','address':'Vej 1','address2':'3. th','phone':'+45'}"));
        assertEquals("abc", response.getAuthToken());
        // An empty name is expected to come back as null, not as "".
        assertNull(response.getName());
        // The address2 value is exposed as the floor.
        assertEquals("3. th", response.getFloor());
    }
}
