package com.jalnetro.jalnetro;

import android.app.Activity;
import android.os.Looper;

import com.jalnetro.jalnetro.beans.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.CheckZipCodeResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetRestaurantMenuResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;
import com.jalnetro.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;

/** NetworkService calls and IWaiterRequest types against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    /**
     * Replaced before every test. failedRequestStillDeliveredWithError sets it to null after
     * stopping it, so tearDown doesn't stop it a second time.
     */
    private StubServer server;
    private NetworkService net;

    @Before
    public void setUp() {
        // A new StubServer reloads its data files, which resets the profile that UPDATE_USER_INFO
        // changes in memory.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        net = NetworkService.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Null only when a test has already stopped and cleared the server itself.
        if (server != null) {
            server.stop();
        }
    }

    /** Sends one IWaiterRequest and waits for its answer, which must arrive on the main thread. */
    private ServerResponse request(int type, Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Arguments alternate key, value, key, value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-slot array, because the lambda can only capture effectively final locals but must
        // hand the answer back.
        final ServerResponse[] got = new ServerResponse[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new IWaiterRequest(type, params, r -> {
            // Checks that the answer is delivered on the main looper and not on a network thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got[0] = r;
        }, activity).makeRequest();
        // Returns only after the callback has stored an answer in the slot.
        AppHarness.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void zipCodesStartingWithPrefix() throws Exception {
        assertEquals(Collections.singletonList("2200"), net.getZipCodes("22", "45").execute().body());
    }

    @Test
    public void addressSearchByTerm() throws Exception {
        List<UserAddressesBean> aarhus = net.getAddressesSearch("1", "aarhus").execute().body();
        assertEquals(Arrays.asList("p3", "p4"), Arrays.asList(aarhus.get(0).getPlaceId(), aarhus.get(1).getPlaceId()));
        List<UserAddressesBean> found = net.getAddressesSearchObservable("1", "nørre").toBlocking().first();
        assertEquals(1, found.size());
        assertEquals("Nørrebrogade 10, 2200 København N", found.get(0).getDescription());
    }

    @Test
    public void promoCodeChecked() {
        PromoCodeResponse ok = net.checkPromoCode("save15", 101).toBlocking().first();
        assertTrue(ok.isResult());
        assertEquals(15, ok.getPromoCode().getDiscountPercent());
        // An unknown code gives result false and no promoCode object, not an HTTP error.
        assertFalse(net.checkPromoCode("SAVE99", 101).toBlocking().first().isResult());
    }

    @Test
    public void paymentFeesFromOrderAmount() {
        NewOrderInfo order = new NewOrderInfo();
        order.setAmount(300);
        List<PaymentMethod> methods = net.calculatePaymentFees(order).toBlocking().first();
        assertEquals("Card", methods.get(0).getSubtype());
        assertEquals(4.5, methods.get(0).getFee(), 0.001);
        assertEquals(4.0, methods.get(1).getFee(), 0.001);
    }

    @Test
    public void braintreeClientTokenForDevice() {
        assertEquals("stand-in-client-token-7", net.getBraintreeClientToken(7).toBlocking().first().getClientToken());
    }

    @Test
    public void specialOffersOfRestaurant() {
        SpecialOffer offer = net.getSpecialOffers(101).toBlocking().first().get(0);
        assertEquals(10, offer.getDiscountPercent());
        assertEquals(300, offer.getMinimumAmount());
        // Restaurant 201 exists with an empty specialOffers list, so the answer is an empty list.
        // An unknown id would give a 404 instead.
        assertTrue(net.getSpecialOffers(201).toBlocking().first().isEmpty());
    }

    @Test
    public void geocodeOfPlace() {
        GeocodeBean.Location location = net.getGeocodeDataByPlaceId("p3").toBlocking().first().getGeometry().getLocation();
        assertEquals(56.1530, location.getLat(), 1e-6);
        assertEquals(10.2050, location.getLng(), 1e-6);
    }

    @Test
    public void deliveryZoneByDistance() {
        DeliveryZoneRadiusBean near = net.getDeliveryZones("201", 56.1530, 10.2050, null).toBlocking().first();
        assertEquals(0, near.getErrorCode());
        assertEquals(20, near.getAddressResponse().getPrice(), 0.001);
        DeliveryZoneRadiusBean far = net.getDeliveryZones("201", 56.1697, 9.5451, "8600").toBlocking().first();
        assertEquals(1000, far.getErrorCode());
        assertEquals(6, far.getAddressResponse().getMaximumDistance(), 0.001);
    }

    @Test
    public void familyById() {
        assertEquals("Jalnetro Aarhus", net.getFamilyById("2").toBlocking().first().getName());
    }

    @Test
    public void updateBundleId() throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("bundleId", "com.jalnetro.jalnetro");
        assertEquals("OK", net.updateBundleId(body).execute().body());
    }

    @Test
    public void wrongSecurityTokenRefused() throws Exception {
        Request request = new Request.Builder().url(IWaiterRequest.SERVER_START_POINT + "User/GetUserInfo")
                .header("Security-Token", "0123456789abcdef").build();
        assertEquals(401, new OkHttpClient().newCall(request).execute().code());
        // a locale with other digits still sends the token the server computes
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("Mette Hansen", net.getUserInfo().toBlocking().first().getName());
        } finally {
            // Restored in finally so that later tests in the same JVM don't run with the Arabic
            // locale even if the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void restaurantsOfFamily() {
        GetAllRestaurantsResponse response = (GetAllRestaurantsResponse) request(IWaiterRequest.GET_ALL_RESTAURANTS, "familyId", 2);
        RestaurantBean restaurant = response.getRestaurants().get(0);
        assertEquals(201, restaurant.getId());
        assertEquals(1, restaurant.getDeliveryPriceModeId());
    }

    @Test
    public void restaurantMenu() {
        List<MenuCategoryBean> menu = ((GetRestaurantMenuResponse) request(IWaiterRequest.GET_RESTAURANT_MENU, "restaurantId", 101)).getMenuCategories();
        assertEquals(3, menu.size());
        assertEquals(20, menu.get(1).getDiscount());
        assertEquals("Margherita", menu.get(0).getMenuItems().get(0).getTitle());
        assertTrue(menu.get(0).getMenuItems().get(0).getAddons().get(0).isPriceLevelOne());
    }

    @Test
    public void updateUserInfoChangesServerProfile() {
        // Baseline name from the freshly loaded profile file, so the change below is visible.
        assertEquals("Mette Hansen", net.getUserInfo().toBlocking().first().getName());
        UpdateUserInfoResponse response = (UpdateUserInfoResponse) request(IWaiterRequest.UPDATE_USER_INFO,
                "name", "Ole Berg", "phone", "+4511223344");
        assertTrue(response.isResultIsOK());
        UserInfoBean user = net.getUserInfo().toBlocking().first();
        assertEquals("Ole Berg", user.getName());
        // address2 wasn't posted, so it keeps the value from the profile file.
        assertEquals("2. tv", user.getAddress2());
    }

    @Test
    public void checkZipCode() {
        CheckZipCodeResponse response = (CheckZipCodeResponse) request(IWaiterRequest.CHECK_ZIP_CODE, "zipCode", "2100", "restaurantId", 101);
        assertTrue(response.isValid());
        assertTrue(response.isExistingInDB());
        assertEquals(35, response.getPrice(), 0.001);
    }

    @Test
    public void failedRequestStillDeliveredWithError() {
        ServerResponse notFound = request(IWaiterRequest.GET_RESTAURANT_MENU, "restaurantId", 999);
        assertEquals(404, notFound.getErrorCode());
        assertTrue(((GetRestaurantMenuResponse) notFound).getMenuCategories().isEmpty());
        // Stopping the server makes the next request fail to connect. Clearing the field keeps
        // tearDown from stopping it again.
        server.stop();
        server = null;
        // With nothing listening, the test expects an error string and the default false validity.
        ServerResponse down = request(IWaiterRequest.CHECK_ZIP_CODE, "zipCode", "2100", "restaurantId", 101);
        assertNotNull(down.getErrorString());
        assertFalse(((CheckZipCodeResponse) down).isValid());
    }
}
