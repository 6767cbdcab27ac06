package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.Map;

public class Util {

    public static void addDeviceInfoToParams(Map<String, Object> params) {
        params.put("platform", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceModel", Build.MODEL);
    }

    public static double centsToDouble(double cents) {
        return cents / 100.0;
    }

    public static float doubleToCents(double amount) {
        return Math.round(amount * 100);
    }

    /** For example 9 and 5 give "09:05". */
    public static String getFormattedTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The profile keeps a missing value as null, "" or the text "null". */
    public static boolean isEmptyProfileString(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    /** The store screenshot mode is not part of this app. */
    public static boolean isScreenGrab() {
        return false;
    }

    /**
     * "HH:mm" or "HH:mm:ss" to milliseconds since midnight; "13:45" gives 49,500,000.
     */
    public static int parseTime(String time) {
        String[] parts = time.trim().split(":");
        int ms = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60000;
        if (parts.length > 2) {
            ms += Integer.parseInt(parts[2]) * 1000;
        }
        return ms;
    }

    /** For example 1250 cents give "12.50". */
    public static String priceInCentsToString(double cents) {
        return priceToString(cents / 100.0);
    }

    public static String priceToString(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public static void showDialog(String title, String message, Activity activity,
                                  DialogInterface.OnClickListener okListener, String okText,
                                  DialogInterface.OnClickListener otherListener, String otherText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                // A null listener leaves the button's default: it dismisses the dialog.
                .setPositiveButton(okText, okListener);
        if (title != null) {
            builder.setTitle(title);
        }
        if (otherText != null) {
            builder.setNegativeButton(otherText, otherListener);
        }
        builder.show();
    }

    /**
     * The id only names the dialog at the call site; it is shown like any other.
     */
    public static void showDialog(String title, String message, Activity activity,
                                  DialogInterface.OnClickListener okListener, String okText,
                                  DialogInterface.OnClickListener otherListener, String otherText,
                                  int dialogId) {
        showDialog(title, message, activity, okListener, okText, otherListener, otherText);
    }
}
