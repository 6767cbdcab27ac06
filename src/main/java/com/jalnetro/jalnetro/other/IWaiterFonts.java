/*
 * Loads three weights of one typeface from the app's assets and shares them through a single
 * cached instance. The first call to get builds the instance, and every later call returns it.
 * getMediumTypeface is a shortcut through get.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, loaded once from assets/fonts.
 */
public class IWaiterFonts {

    private static IWaiterFonts sInstance;

    private final Typeface mDaxCompactRegular;
    private final Typeface mDaxCompactMedium;
    private final Typeface mDaxCompactBold;

    private IWaiterFonts(Context context) {
        mDaxCompactRegular = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Regular.ttf");
        mDaxCompactMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Medium.ttf");
        mDaxCompactBold = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Bold.ttf");
    }

    /**
     * Only the first call's context reaches the constructor. Later calls return the cached
     * instance, whatever context they pass.
     */
    public static IWaiterFonts get(Context context) {
        if (sInstance == null) {
            sInstance = new IWaiterFonts(context);
        }
        return sInstance;
    }

    public static Typeface getMediumTypeface(Context context) {
        return get(context).getDaxCompactMedium();
    }

    public Typeface getDaxCompactRegular() {
        return mDaxCompactRegular;
    }

    public Typeface getDaxCompactMedium() {
        return mDaxCompactMedium;
    }

    public Typeface getDaxCompactBold() {
        return mDaxCompactBold;
    }
}
