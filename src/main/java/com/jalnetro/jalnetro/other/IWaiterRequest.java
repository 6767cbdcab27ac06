/*
 * Sends one HTTP call to the app's API for a numbered request type and delivers the parsed result
 * on the main thread. makeRequest pairs the type with a ServerResponse subclass and a GET or POST
 * builder, then adds the auth and client headers. It then starts a background thread that runs
 * execute and posts the listener callback to the main looper. get turns the params map into query
 * parameters, and post turns it into a JSON body. execute chooses the parse overload from the
 * body's first character, and it records HTTP, I/O or JSON failures on the response object instead
 * of throwing.
 */
package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.response.CheckZipCodeResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetRestaurantMenuResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of a numbered type. It runs off the main thread with the same headers as
 * NetworkService, parses the body into the type's ServerResponse and hands that to the listener on
 * the main thread. A failed request still reaches the listener, with its error string set.
 */
public class IWaiterRequest {

    private static final String TAG = "IWaiterRequest";
    public static final String SERVER_START_POINT = "http://127.0.0.1:18085/api/";

    public static final int GET_ALL_RESTAURANTS = 1;
    public static final int GET_RESTAURANT_MENU = 2;
    public static final int UPDATE_USER_INFO = 7;
    public static final int CHECK_ZIP_CODE = 12;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every request, so connections are pooled across instances. A connect or
     * read taking over 15 s, or a write over 20 s, reaches execute as an IOException.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    private final int mType;
    private final Map<String, Object> mParams;
    private final OnFragmentReceivedResponseListener mListener;
    private final Activity mActivity;

    public IWaiterRequest(int type, Map<String, Object> params, OnFragmentReceivedResponseListener listener, Activity activity) {
        mType = type;
        mParams = params;
        mListener = listener;
        mActivity = activity;
    }

    public void makeRequest() {
        final ServerResponse response;
        final Request.Builder builder;
        switch (mType) {
            case GET_ALL_RESTAURANTS:
                response = new GetAllRestaurantsResponse(mActivity.getResources());
                builder = get("Restaurant/GetRestaurantsByFamilyId");
                break;
            case GET_RESTAURANT_MENU:
                response = new GetRestaurantMenuResponse();
                builder = get("Restaurant/GetMenu");
                break;
            case UPDATE_USER_INFO:
                response = new UpdateUserInfoResponse();
                builder = post("User/UpdateUserInfo");
                break;
            case CHECK_ZIP_CODE:
                response = new CheckZipCodeResponse();
                builder = post("Restaurant/CheckZipCode");
                break;
            // An unknown type logs and returns before any thread starts, so the listener is never
            // called for it.
            default:
                IWLogs.e(TAG, "unknown request type " + mType);
                return;
        }
        String token = ProfileUtils.getProfileIWaiterToken(mActivity);
        // ProfileUtils returns the text "null" when no token is stored, so the Authorization-Token
        // header is sent only after a token has been saved.
        if (!token.equals("null")) {
            builder.addHeader("Authorization-Token", token);
        }
        final Request request = builder
                .addHeader("Security-Token", NetworkService.getSecurityToken())
                .addHeader("version", "5.4.7")
                .addHeader("build", Integer.toString(412))
                .addHeader("platform", "Android " + Build.VERSION.RELEASE)
                .addHeader("api_version", "1.0")
                .build();
        // The blocking call runs on a new thread, and the callback is posted to the main looper
        // afterwards. The listener therefore runs on the UI thread and gets the same response
        // object whether parsing succeeded or an error was recorded.
        new Thread(() -> {
            execute(request, response);
            new Handler(Looper.getMainLooper()).post(() -> mListener.OnFragmentReceivedResponse(response));
        }).start();
    }

    private Request.Builder get(String path) {
        HttpUrl.Builder url = HttpUrl.get(SERVER_START_POINT + path).newBuilder();
        // Each value goes through String.valueOf, so a map {"id": 42} adds id=42, and a null value
        // is sent as the text "null".
        for (Map.Entry<String, Object> param : mParams.entrySet()) {
            url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return new Request.Builder().url(url.build());
    }

    private Request.Builder post(String path) {
        // The whole params map is serialized as one JSON object, sent as a UTF-8 JSON body.
        return new Request.Builder().url(SERVER_START_POINT + path)
                .post(RequestBody.create(JSON, new JSONObject(mParams).toString()));
    }

    private void execute(Request request, ServerResponse serverResponse) {
        try (Response response = sClient.newCall(request).execute()) {
            String body = response.body().string();
            // A non-2xx status stores the code together with the body, or the status message when
            // the body is empty, and skips parsing.
            if (!response.isSuccessful()) {
                IWLogs.e(TAG, request.url() + " -> " + response.code() + " " + body);
                serverResponse.setErrorCode(response.code());
                serverResponse.setErrorString(body.isEmpty() ? response.message() : body);
                return;
            }
            // The body is trimmed only to choose the overload. "[" goes to the array parser and
            // "{" to the object parser; anything else, including an empty body, reaches
            // parse(String) untrimmed.
            String trimmed = body.trim();
            if (trimmed.startsWith("[")) {
                serverResponse.parse(new JSONArray(trimmed));
            } else if (trimmed.startsWith("{")) {
                serverResponse.parse(new JSONObject(trimmed));
            } else {
                serverResponse.parse(body);
            }
        } catch (IOException | JSONException e) {
            IWLogs.e(TAG, request.url() + " failed: " + e);
            // Network failures and malformed JSON both end here with code -1. On success the code
            // stays at its default of 0.
            serverResponse.setErrorCode(-1);
            serverResponse.setErrorString(String.valueOf(e.getMessage()));
        }
    }
}
