/*
 * Holds a restaurant's settings and works out pickup-time rules from today's opening hours.
 * getMinimumTime adds the preparation time from getPickupTimeDelta to the current clock time and
 * lifts the sum to today's opening. isPickTimeValid checks a requested time against that floor,
 * less a tolerance, and against today's closing from getTodayCloseTimeMs. Every time check finds
 * today's OpenTime by Calendar day of week, and no matching entry means closed today. Delivery
 * prices, zone minimum and discount massages are kept alongside.
 */
package com.jalnetro.jalnetro.beans;

import android.content.Context;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A restaurant as GetAllRestaurantsResponse reads it. Amounts are in currency units, times of day
 * in milliseconds since midnight, preparation times in minutes.
 */
public class RestaurantBean {

    /**
     * 86,400,000 ms, which fits in an int. It is added to closings that fall after midnight.
     */
    private static final int DAY_MS = 24 * 60 * 60 * 1000;

    private long mId;
    private int mUmbrellaColor;
    private String mName;
    private String mAddress;
    private String mPhone;
    private String mLogoPath;
    private double mLatitude;
    private double mLongitude;
    private String mCurrency;
    private float mDeliveryFee;
    private double mFreeDeliveryAmount;
    private float mDeliveryMinAmount;
    // -1 until a delivery zone has been found for the address
    private float mDeliveryZoneMinAmount = -1;
    private int mDeliveryPriceModeId;
    private boolean mCanDelivery;
    private boolean mCanTakeaway;
    private int mTakeAwayTime;
    private int mDeliveryTime;
    private int mDeliveryTimeFrom;
    private int mDeliveryTimeTo;
    private int mCountryId;
    /**
     * Kept next to mCountryId; nothing here keeps the two in step.
     */
    private CountryBean mCountry;
    /**
     * May be null; getTodayOpenTime then treats every day as closed.
     */
    private OpenTime[] mOpenTime;
    /**
     * Stored only; none of the pickup-time checks here consult it.
     */
    private TemporaryClosing[] mTemporaryClosing;
    private ArrayList<SpecialOffer> mSpecialOffers;
    /**
     * Final and filled only through the getter, since there is no setter.
     */
    private final ArrayList<DeliveryPriceBean> mDeliveryPrices = new ArrayList<>();
    private final ArrayList<DiscountMassageBean> mDiscountMassages = new ArrayList<>();

    /** Opening hours of one day of the week (java.util.Calendar numbering, 1 = Sunday). */
    public static class OpenTime {
        /**
         * Package-private so RestaurantBean reads the fields directly.
         */
        int dayOfWeek;
        /**
         * Parsed with Util.parseTime into ms since midnight before any comparison.
         */
        String openTime;
        String closeTime;

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public String getOpenTime() {
            return openTime;
        }

        public String getCloseTime() {
            return closeTime;
        }
    }

    /**
     * Raw from/to strings with no parsing in this class.
     */
    public static class TemporaryClosing {
        String from;
        String to;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

    /**
     * Preparation time in minutes: delivery time for a delivery, takeaway time for a takeaway,
     * none otherwise.
     */
    public int getPickupTimeDelta(boolean takeaway, boolean delivery) {
        // Delivery is checked first, so with both flags true the delivery time wins: delivery 45
        // and takeaway 20 gives 45.
        if (delivery) {
            return mDeliveryTime;
        }
        // Neither flag set gives 0, so the minimum is just the current time.
        return takeaway ? mTakeAwayTime : 0;
    }

    /**
     * The earliest pickup: now plus the preparation time, and not before today's opening.
     */
    public int getMinimumTime(boolean isDelivery, boolean isTakeaway) {
        Calendar now = Calendar.getInstance();
        // The arguments are swapped on purpose to match getPickupTimeDelta(takeaway, delivery). At
        // 18:30 with a 45-minute delivery: (1110 + 45) * 60000 = 69,300,000, which is 19:15. Near
        // midnight the sum can pass DAY_MS: 23:50 + 45 gives 88,500,000.
        int minimum = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                + getPickupTimeDelta(isTakeaway, isDelivery)) * 60000;
        // An opening at 19:00 (68,400,000) is below 69,300,000, so 19:15 stays. When closed today,
        // the opening is -1 and max keeps the computed time.
        return Math.max(minimum, getTodayOpenTimeMs());
    }

    /**
     * Null when the pickup (ms since midnight) is no earlier than the minimum time less the
     * tolerance and before closing; otherwise the message to show.
     */
    public String isPickTimeValid(int pickupMs, boolean isDelivery, boolean isTakeaway, Context ctx, int toleranceMs) {
        // Closed today is answered first, so the -1 values from the time getters are never
        // compared below.
        OpenTime today = getTodayOpenTime();
        if (today == null) {
            return ctx.getString(R.string.pickup_time_closed_today);
        }
        int minimum = getMinimumTime(isDelivery, isTakeaway);
        // The tolerance lets slightly early times pass. With a 19:15 minimum and 300,000 ms
        // tolerance, 19:10 passes and 19:09 fails.
        if (pickupMs < minimum - toleranceMs) {
            // The formatted minimum is appended to the message, not passed as a format argument.
            return ctx.getString(R.string.new_order_dialog_pickuptime_min_time_err) + formatTime(minimum);
        }
        // When closing is after midnight, the limit lies beyond DAY_MS. A pickup after midnight
        // must then be given with a day added, e.g. 00:30 as 88,200,000. As 1,800,000 it falls
        // below an evening minimum.
        if (pickupMs >= getTodayCloseTimeMs()) {
            // The raw closeTime string fills the message, not the extended ms value.
            return ctx.getString(R.string.pickup_time_after_closing, today.closeTime);
        }
        return null;
    }

    private static String formatTime(int ms) {
        int minutes = ms / 60000;
        // Hours wrap at 24, so 88,500,000 ms becomes 1475 minutes and displays as hour 0, minute
        // 35.
        return Util.getFormattedTime(minutes / 60 % 24, minutes % 60);
    }

    private OpenTime getTodayOpenTime() {
        if (mOpenTime != null) {
            // Calendar numbers days 1 (Sunday) to 7 (Saturday) in the device's default time zone.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // The first entry for today wins; later duplicates for the same day are ignored.
            for (OpenTime openTime : mOpenTime) {
                if (openTime.dayOfWeek == day) {
                    return openTime;
                }
            }
        }
        return null;
    }

    /** Today's opening in ms since midnight, -1 when closed today. */
    public int getTodayOpenTimeMs() {
        OpenTime today = getTodayOpenTime();
        return today == null ? -1 : Util.parseTime(today.openTime);
    }

    /**
     * Today's closing in ms since midnight, -1 when closed today. A closing at or before the
     * opening is after midnight, so a day is added: 17:00 to 01:00 closes at 25:00.
     */
    private int getTodayCloseTimeMs() {
        OpenTime today = getTodayOpenTime();
        if (today == null) {
            return -1;
        }
        int close = Util.parseTime(today.closeTime);
        // Example: opening 17:00 is 61,200,000 and closing 01:00 is 3,600,000. Since the closing
        // is not later, it becomes 90,000,000. Equal open and close times count as open for a full
        // day.
        return close <= Util.parseTime(today.openTime) ? close + DAY_MS : close;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getUmbrellaColor() {
        return mUmbrellaColor;
    }

    public void setUmbrellaColor(int umbrellaColor) {
        mUmbrellaColor = umbrellaColor;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public void setLogoPath(String logoPath) {
        mLogoPath = logoPath;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public float getDeliveryFee() {
        return mDeliveryFee;
    }

    public void setDeliveryFee(float deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public double getFreeDeliveryAmount() {
        return mFreeDeliveryAmount;
    }

    public void setFreeDeliveryAmount(double freeDeliveryAmount) {
        mFreeDeliveryAmount = freeDeliveryAmount;
    }

    public float getDeliveryMinAmount() {
        return mDeliveryMinAmount;
    }

    public void setDeliveryMinAmount(double deliveryMinAmount) {
        // The double is narrowed to the float field, so precision beyond float is lost.
        mDeliveryMinAmount = (float) deliveryMinAmount;
    }

    public float getDeliveryZoneMinAmount() {
        return mDeliveryZoneMinAmount;
    }

    public void setDeliveryZoneMinAmount(double deliveryZoneMinAmount) {
        // Same float narrowing. Any call replaces the -1 meaning no zone found yet.
        mDeliveryZoneMinAmount = (float) deliveryZoneMinAmount;
    }

    public int getDeliveryPriceModeId() {
        return mDeliveryPriceModeId;
    }

    public void setDeliveryPriceModeId(int deliveryPriceModeId) {
        mDeliveryPriceModeId = deliveryPriceModeId;
    }

    public boolean isCanDelivery() {
        return mCanDelivery;
    }

    public void setCanDelivery(boolean canDelivery) {
        mCanDelivery = canDelivery;
    }

    public boolean isCanTakeaway() {
        return mCanTakeaway;
    }

    public void setCanTakeaway(boolean canTakeaway) {
        mCanTakeaway = canTakeaway;
    }

    public int getTakeAwayTime() {
        return mTakeAwayTime;
    }

    public void setTakeAwayTime(int takeAwayTime) {
        mTakeAwayTime = takeAwayTime;
    }

    public int getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        mDeliveryTime = deliveryTime;
    }

    public int getDeliveryTimeFrom() {
        return mDeliveryTimeFrom;
    }

    public void setDeliveryTimeFrom(int deliveryTimeFrom) {
        mDeliveryTimeFrom = deliveryTimeFrom;
    }

    public int getDeliveryTimeTo() {
        return mDeliveryTimeTo;
    }

    public void setDeliveryTimeTo(int deliveryTimeTo) {
        mDeliveryTimeTo = deliveryTimeTo;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int countryId) {
        mCountryId = countryId;
    }

    public CountryBean getCountry() {
        return mCountry;
    }

    public void setCountry(CountryBean country) {
        mCountry = country;
    }

    public OpenTime[] getOpenTime() {
        return mOpenTime;
    }

    public void setOpenTime(OpenTime[] openTime) {
        mOpenTime = openTime;
    }

    public TemporaryClosing[] getTemporaryClosing() {
        return mTemporaryClosing;
    }

    public void setTemporaryClosing(TemporaryClosing[] temporaryClosing) {
        mTemporaryClosing = temporaryClosing;
    }

    public ArrayList<SpecialOffer> getSpecialOffers() {
        return mSpecialOffers;
    }

    public void setSpecialOffers(ArrayList<SpecialOffer> specialOffers) {
        mSpecialOffers = specialOffers;
    }

    public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
        // Returns the live final list, which is the only way to fill it.
        return mDeliveryPrices;
    }

    public ArrayList<DiscountMassageBean> getDiscountMassages() {
        return mDiscountMassages;
    }
}
