package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in: the analytics service is not part of this app, so events are only written to the log.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";
    private static final AnalyticsHelper sInstance = new AnalyticsHelper();

    public static AnalyticsHelper getInstance(Context context) {
        return sInstance;
    }

    public void logEvent(String category, String action, String label) {
        IWLogs.d(TAG, category + " / " + action + " / " + label);
    }

    public void logEvent(String event, Bundle params) {
        IWLogs.d(TAG, event + " " + params);
    }

    public void sendScreenName(String screenName) {
        IWLogs.d(TAG, "screen " + screenName);
    }
}
