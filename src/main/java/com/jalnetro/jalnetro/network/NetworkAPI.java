/*
 * Retrofit description of the server's REST endpoints. NetworkService turns it into a working
 * client, resolving each relative path against its base URL. Methods returning Call are run by the
 * caller, and those returning Observable get the io scheduler from NetworkService's call adapter.
 * Every request passes through that client's header interceptor.
 */
package com.jalnetro.jalnetro.network;

import com.jalnetro.jalnetro.beans.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.FamilyBean;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface NetworkAPI {

    /**
     * The query keys come entirely from the caller's map; NetworkService.getZipCodes fills
     * zipcode, countryId and a fixed limit.
     */
    @GET("Restaurant/GetZipCodes")
    Call<ArrayList<String>> getZipCodes(@QueryMap Map<String, String> params);

    @GET("Family/AddressAutocomplete")
    Call<ArrayList<UserAddressesBean>> getAddresses(@Query("familyId") String familyId, @Query("term") String term);

    /**
     * Same endpoint and query as getAddresses, but wrapped as an Observable for Rx chains instead
     * of a Call.
     */
    @GET("Family/AddressAutocomplete")
    Observable<ArrayList<UserAddressesBean>> getAddressesObservable(@Query("familyId") String familyId, @Query("term") String term);

    /**
     * The NewOrderInfo is serialised by Gson as the JSON body, and the reply is parsed as a JSON
     * array of PaymentMethod.
     */
    @POST("Order/CalculatePaymentFees")
    Observable<ArrayList<PaymentMethod>> calculatePaymentFees(@Body NewOrderInfo orderInfo);

    /**
     * A POST with no body: the code and restaurant id travel only in the query string.
     */
    @POST("PromoCode/Check")
    Observable<PromoCodeResponse> checkPromoCode(@Query("code") String promoCode, @Query("restaurantId") long restaurantId);

    /**
     * The int replaces the {id} path segment, so 42 requests User/GetBraintreeClientToken/42.
     */
    @GET("User/GetBraintreeClientToken/{id}")
    Observable<BraintreeClientToken> getBraintreeClientToken(@Path("id") int uniqueDeviceId);

    @GET("Restaurant/GetSpecialOffersByRestaurantId/{id}")
    Observable<ArrayList<SpecialOffer>> getSpecialOffers(@Path("id") int restaurantId);


    @GET("Family/Geocode")
    Observable<GeocodeBean> getGeocodeDataByPlaceId(@Query("placeId") String placeId);

    @GET("Restaurant/GetDeliveryPrice")
    Observable<DeliveryZoneRadiusBean> getZoneBaseDelivery(@QueryMap HashMap<String, String> queriesMap);

    @GET("Restaurant/GetFamilyById/{id}")
    Observable<FamilyBean> getFamilyById(@Path("id") String id);

    /**
     * Takes no parameters, so any per-user context can only come from the Authorization-Token
     * header the interceptor adds.
     */
    @GET("User/GetUserInfo")
    Observable<UserInfoBean> getUserInfo();

    /**
     * Gson writes the map as a flat JSON object, and the reply body is parsed by Gson as a string.
     */
    @POST("User/UpdateBundleId")
    Call<String> updateBundle(@Body Map<String, String> bodyMap);

}
