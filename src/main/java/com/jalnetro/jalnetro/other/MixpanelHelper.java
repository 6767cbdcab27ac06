package com.jalnetro.jalnetro.other;

import android.content.Context;

/**
 * Stand-in: the Mixpanel service is not part of this app, so cart events are only written to the
 * log.
 */
public class MixpanelHelper {

    private static final String TAG = "Mixpanel";
    private static final MixpanelHelper sInstance = new MixpanelHelper();

    public static MixpanelHelper getInstance(Context context) {
        return sInstance;
    }

    public void trackItemAddedToCartEvent(String category, String item, String price) {
        IWLogs.d(TAG, "added to cart: " + category + " / " + item + " / " + price);
    }

    public void trackItemRemovedFromCartEvent(String category, String item, String price) {
        IWLogs.d(TAG, "removed from cart: " + category + " / " + item + " / " + price);
    }
}
