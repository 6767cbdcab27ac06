/*
 * Keeps two string lists, addresses and phones, loaded from and saved to one JSON file in the
 * Context's private file storage. loadFromFile builds the instance, and addToHistory appends
 * values that are new and non-empty. saveToFile rewrites the whole file, so in-memory additions
 * are kept only once it is called. The getters return the live lists, so a caller that changes
 * them changes what is saved next.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Addresses and phones the user has entered, offered as suggestions. Kept as JSON in a file of
 * the app's files dir.
 */
public class DeliveryAddressesHistory {

    private static final String TAG = "DeliveryHistory";
    private static final String FILE_NAME = "delivery_history.json";

    private final ArrayList<String> mAddresses = new ArrayList<>();
    private final ArrayList<String> mPhones = new ArrayList<>();

    /**
     * A missing or unreadable file gives an empty history.
     */
    public static DeliveryAddressesHistory loadFromFile(Context context) {
        DeliveryAddressesHistory history = new DeliveryAddressesHistory();
        try (InputStream in = context.openFileInput(FILE_NAME)) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Addresses are read before phones, so a file that lacks the "phones" key still yields
            // the addresses gathered up to the error.
            readInto(json.getJSONArray("addresses"), history.mAddresses);
            readInto(json.getJSONArray("phones"), history.mPhones);
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException | JSONException e) {
            // Read and parse errors are only logged, and the history is returned with whatever was
            // added before the failure.
            IWLogs.e(TAG, "could not read " + FILE_NAME + ": " + e);
        }
        return history;
    }

    private static void readInto(JSONArray array, ArrayList<String> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
    }

    public ArrayList<String> getAddresses() {
        return mAddresses;
    }

    public ArrayList<String> getPhones() {
        return mPhones;
    }

    /**
     * Empty values and ones already kept are left out.
     */
    public void addToHistory(String address, String phone) {
        // Duplicates are found by exact, case-sensitive equals. Address and phone are checked
        // separately, so a new phone is kept even when its address is already known.
        if (!address.isEmpty() && !mAddresses.contains(address)) {
            mAddresses.add(address);
        }
        if (!phone.isEmpty() && !mPhones.contains(phone)) {
            mPhones.add(phone);
        }
    }

    public void saveToFile(Context context) {
        // MODE_PRIVATE replaces any existing file instead of appending, so each save writes both
        // full lists.
        try (OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            JSONObject json = new JSONObject();
            json.put("addresses", new JSONArray(mAddresses));
            json.put("phones", new JSONArray(mPhones));
            out.write(json.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            IWLogs.e(TAG, "could not write " + FILE_NAME + ": " + e);
        }
    }
}
