/*
 * Process-wide singleton that builds one Retrofit client for NetworkAPI and exposes thin wrappers
 * over its endpoints. The first getInstance call creates an OkHttp client with fixed timeouts and
 * an interceptor, and that client and its Context are kept for the life of the process. On every
 * request the interceptor adds the JSON content type (POST only), the stored profile token and a
 * security token. It also adds the app version, build, platform and API version headers. The
 * wrappers mostly pass their arguments straight through, building query maps only for zip codes
 * and delivery zones.
 */
package com.jalnetro.jalnetro.network;

import android.content.Context;
import android.os.Build;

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
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NetworkService {
    private static final String VERSION_HEADER_FIELD_NAME = "version";
    private static final String BUILD_HEADER_FIELD_NAME = "build";
    private static final String PLATFORM_HEADER_FIELD_NAME = "platform";
    private static final String API_VERSION_HEADER_FIELD_NAME = "api_version";
    private static final String API_VERSION = "1.0";
    /**
     * Timeouts are in milliseconds and are passed with TimeUnit.MILLISECONDS below; writes get 20
     * s, connect and read get 15 s.
     */
    private static final int CONNECTION_TIMEOUT = 15000; // 15 sec
    private static final int RESPONSE_TIMEOUT = 15000; // 15 sec
    private static final int WRITE_TIMEOUT = 20000; // 20 sec

    private NetworkAPI service;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile NetworkService instance;

    /**
     * Only the Context from the first call is used; Contexts passed later are ignored because the
     * instance already exists.
     */
    public static NetworkService getInstance(Context context) {
        // Reads the volatile field once on the fast path, and reads it again under the lock in
        // case another thread finished creating it meanwhile.
        NetworkService apiClient = instance;
        if (apiClient == null) {
            synchronized (NetworkService.class) {
                apiClient = instance;
                if (apiClient == null) {
                    instance = apiClient = new NetworkService(context);
                }
            }
        }
        return apiClient;
    }

    private NetworkService(Context context) {
        service = getRetrofit(context).create(NetworkAPI.class);
    }

    /**
     * createWithScheduler(Schedulers.io()) makes every Observable-returning endpoint subscribe on
     * the io pool; Call-returning endpoints are not affected.
     */
    private Retrofit getRetrofit(Context context) {
        return new Retrofit.Builder()
                .baseUrl(IWaiterRequest.SERVER_START_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(getOkHttpClient(context))
                .build();
    }

    /**
     * The header interceptor is added before the logging one, so logging would see the added
     * headers; its level is NONE, though, so it prints nothing.
     */
    private OkHttpClient getOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(getInterceptor(context))
                .addInterceptor(getHttpLoggingInterceptor())
                .build();
    }

    private Interceptor getInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Content-Type is set only for POST bodies; GET requests go out without it.
                if (request.method().equals("POST")) {
                    requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
                }
                if (context != null) {
                    // The header is skipped when the stored token is the literal string "null",
                    // which is how this code treats "no signed-in token".
                    String iwaiterToken = ProfileUtils.getProfileIWaiterToken(context);
                    if (!iwaiterToken.equals("null")) {
                        requestBuilder.addHeader("Authorization-Token", iwaiterToken);
                    }
                }
                // Headers are rebuilt for each request, so the security token is recomputed every
                // time and changes once the GMT date rolls over.
                requestBuilder
                        .addHeader("Security-Token", getSecurityToken())
                        .addHeader(VERSION_HEADER_FIELD_NAME, "5.4.7")
                        .addHeader(BUILD_HEADER_FIELD_NAME, Integer.toString(412))
                        .addHeader(PLATFORM_HEADER_FIELD_NAME, "Android " + Build.VERSION.RELEASE)
                        .addHeader(API_VERSION_HEADER_FIELD_NAME, API_VERSION);

                return chain.proceed(requestBuilder.build());
            }
        };
    }

    private Interceptor getHttpLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * The result count is always capped by sending limit=10; the caller cannot change it.
     */
    public Call<ArrayList<String>> getZipCodes(String zipcode, String countryId) {
        Map<String, String> queriesMap = new HashMap<>();
        queriesMap.put("zipcode", zipcode);
        queriesMap.put("countryId", countryId);
        queriesMap.put("limit", "10");
        return service.getZipCodes(queriesMap);
    }

    public Call<ArrayList<UserAddressesBean>> getAddressesSearch(String familyId, String term) {
        return service.getAddresses(familyId, term);
    }

    public Observable<ArrayList<UserAddressesBean>> getAddressesSearchObservable(String familyId, String term) {
        return service.getAddressesObservable(familyId, term);
    }

    public Observable<PromoCodeResponse> checkPromoCode(String promoCode, long restaurantId) {
        return service.checkPromoCode(promoCode, restaurantId);
    }

    public Observable<ArrayList<PaymentMethod>> calculatePaymentFees(NewOrderInfo orderInfo) {
        return service.calculatePaymentFees(orderInfo);
    }

    public Observable<BraintreeClientToken> getBraintreeClientToken(int uniqueDeviceId) {
        return service.getBraintreeClientToken(uniqueDeviceId);
    }

    public Observable<ArrayList<SpecialOffer>> getSpecialOffers(int restaurantId) {
        return service.getSpecialOffers(restaurantId);
    }

    public Observable<GeocodeBean> getGeocodeDataByPlaceId(String placeId) {
        return service.getGeocodeDataByPlaceId(placeId);
    }

    /**
     * Coordinates become text with String.valueOf, e.g. 52.5 and -1.25 are sent as lat=52.5 and
     * lng=-1.25.
     */
    public Observable<DeliveryZoneRadiusBean> getDeliveryZones(String restaurantId, double latitude
            , double longitude, String zipCode) {
        HashMap<String, String> queriesMap = new HashMap<>();
        queriesMap.put("restaurantId", restaurantId);
        queriesMap.put("lat", String.valueOf(latitude));
        queriesMap.put("lng", String.valueOf(longitude));
        // The zipCode key is sent only when the value is neither null nor empty; otherwise the
        // server gets coordinates alone.
        if (zipCode!=null) {
            if (!zipCode.isEmpty()) {
                queriesMap.put("zipCode", zipCode);
            }
        }
        return service.getZoneBaseDelivery(queriesMap);
    }

    public Observable<FamilyBean> getFamilyById(String familyId) {
        return service.getFamilyById(familyId);
    }

    public Observable<UserInfoBean> getUserInfo() {
        return service.getUserInfo();
    }

    public Call<String> updateBundleId(Map<String, String> bodyMap) {
        return service.updateBundle(bodyMap);
    }

    // MD5 hex of the current GMT date (dd/MM/yyyy)
    public static String getSecurityToken() {
        // The builder sits outside the try so the normal path can return the collected hex digits
        // after the loop.
        StringBuilder md5Hex = new StringBuilder();
        try {
            // Locale.US keeps the digits ASCII whatever the device language, and GMT gives every
            // device the same string on the same day, e.g. "07/03/2024".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateTime = dateFormat.format(new Date());

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(dateTime.getBytes());
            byte[] digest = md.digest();

            // Masking with 0xff turns the signed byte into 0–255 before formatting, and %02x pads
            // it, so -1 becomes "ff" and 10 becomes "0a"; the 16 MD5 bytes give 32 hex characters.
            for (byte b : digest) {
                md5Hex.append(String.format("%02x", b & 0xff));
            }
            // Runs on every request through the interceptor, so this line is written once per
            // network call.
            IWLogs.i("IWaiterRequest", "UTC Date = " + dateFormat.format(new Date()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns a fixed text instead of throwing, so the interceptor still sends the
            // request, with this text as the Security-Token header.
            return "getSecurityCode() error";
        }
        return md5Hex.toString();
    }

}
