/*
 * Reads and writes the user's contact fields and auth token as key/value pairs in one private
 * preferences file. Every getter goes through prefs and supplies a default. Both saveUser
 * overloads write all fields in one edit, and the bean version forwards to the string version.
 * needUpdateData reports whether proposed values differ from what is stored.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetro.jalnetro.beans.UserInfoBean;

import java.util.Objects;

/**
 * The user's profile, kept in the "profile" SharedPreferences. Texts are never null: a missing one
 * reads as "", and a missing token as "null".
 */
public class ProfileUtils {

    private static final String PREFS = "profile";
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private static final String FLOOR = "floor";
    private static final String PHONE = "phone";
    private static final String POSTCODE = "postcode";
    /**
     * IWaiterRequest compares the value read under this key with "null" to decide whether to send
     * the Authorization-Token header.
     */
    private static final String TOKEN = "iwaiter_token";
    private static final String DO_NOT_WISH = "do_not_wish_to_be_contacted";

    /**
     * MODE_PRIVATE limits the file to this app. getSharedPreferences returns the same cached
     * object for a name, so repeated calls do not reload the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getProfileName(Context context) {
        return prefs(context).getString(NAME, "");
    }

    public static String getProfileAddress(Context context) {
        return prefs(context).getString(ADDRESS, "");
    }

    public static String getProfileFloor(Context context) {
        return prefs(context).getString(FLOOR, "");
    }

    public static String getProfilePhone(Context context) {
        return prefs(context).getString(PHONE, "");
    }

    public static String getProfilePostcode(Context context) {
        return prefs(context).getString(POSTCODE, "");
    }

    /**
     * The default is the text "null", not "", so callers must test for that text;
     * Util.isEmptyProfileString accepts both.
     */
    public static String getProfileIWaiterToken(Context context) {
        return prefs(context).getString(TOKEN, "null");
    }

    public static boolean isDoNotWishToBeContacted(Context context) {
        return prefs(context).getBoolean(DO_NOT_WISH, false);
    }

    /**
     * The bean's second address line is stored as the floor, and its zip code as the postcode.
     */
    public static void saveUser(Context context, UserInfoBean user) {
        saveUser(context, user.getName(), user.getAddress(), user.getAddress2(), user.getPhone(),
                user.getZipCode(), user.isDoNotWishToBeContacted());
    }

    /**
     * A null value removes its entry, so it reads back as "".
     */
    public static void saveUser(Context context, String name, String address, String floor, String phone,
                                String postcode, boolean doNotWish) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called straight after sees the new values.
        prefs(context).edit()
                .putString(NAME, name)
                .putString(ADDRESS, address)
                .putString(FLOOR, floor)
                .putString(PHONE, phone)
                .putString(POSTCODE, postcode)
                .putBoolean(DO_NOT_WISH, doNotWish)
                .apply();
    }

    /**
     * Changes only the phone; the other fields keep their stored values.
     */
    public static void saveProfilePhone(Context context, String phone) {
        prefs(context).edit().putString(PHONE, phone).apply();
    }

    /**
     * True when any of the values differs from the saved profile.
     */
    public static boolean needUpdateData(Context context, String name, String phone, String address,
                                         String postcode, String floor) {
        // A stored field never reads back as null, so a null argument always counts as a change.
        // For example, with no saved name, a null name is compared with "" and the method returns
        // true.
        return !Objects.equals(name, getProfileName(context))
                || !Objects.equals(phone, getProfilePhone(context))
                || !Objects.equals(address, getProfileAddress(context))
                || !Objects.equals(postcode, getProfilePostcode(context))
                || !Objects.equals(floor, getProfileFloor(context));
    }
}
