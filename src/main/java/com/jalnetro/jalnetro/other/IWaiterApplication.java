/*
 * Once Android calls onCreate, this Application subclass exposes itself through a static instance,
 * so code without a Context can reach the session state. Most fields are plain values behind
 * getters and setters. The initial -1 for pick-up hour, minute and special offer id marks "not
 * chosen". The ordered-id set and the two missing-item lists are final and handed out by
 * reference, so callers change them in place. isCurrentTimeLessOpenTime compares the local time of
 * day with the restaurant's opening time for today, both as milliseconds after midnight.
 */
package com.jalnetro.jalnetro.other;

import android.app.Application;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Holds the state of one ordering session: restaurant, menu, order flags and delivery data.
 */
public class IWaiterApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application object has been
     * created.
     */
    private static IWaiterApplication sInstance;

    // price level choices of the addon dialog, reset on every plus press
    public ArrayList<Integer> mSpinnerSelected = new ArrayList<>();
    private boolean mPriceLvlOneSpinnedShowed;

    private RestaurantBean mRestaurantBean;
    private ArrayList<MenuCategoryBean> mRestaurantMenu;
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    /**
     * Shared by reference through getOrderedIds. AdapterTools adds a menu item's id while any of
     * it is ordered and removes the id once its whole quantity is zero.
     */
    private final HashSet<Long> mOrderedIds = new HashSet<>();
    /**
     * Null until checkout stores the methods; SelectPaymentMethodFragment then shows no rows.
     */
    private ArrayList<PaymentMethod> mPaymentMethods;
    private PromoCodeResponse mPromoCodeResponse;
    private UserAddressesBean mUserAddressesBean;

    private String mAdditionalInfo;
    private String mDeliveryAddress;
    private String mDeliveryAreasPostCode;
    private String mDeliveryName;
    private String mDeliveryPostcode;
    private String mDeliveryTelephone;
    /**
     * Added to the shown total only under the conditions in
     * SelectPaymentMethodFragment.getOrderTotal.
     */
    private double mDeliveryFee;
    private double mTotalOrderSum;
    private int mTable;
    private int mOrderId;
    private int mPickUpHour = -1;
    private int mPickUpMinute = -1;
    /**
     * Stays -1 while no special offer is applied; SelectPaymentMethodFragment.isFreeDeliveryOffer
     * treats -1 as no offer before searching the restaurant's offers.
     */
    private long mSpecialOfferId = -1;

    /**
     * Final and returned by reference, so callers fill and clear these lists in place rather than
     * replacing them.
     */
    private final ArrayList<MenuItemBean> mMissingOrderedItem = new ArrayList<>();
    private final ArrayList<MenuAddonBean.MenuAddonItem> mMissingOrderedAddons = new ArrayList<>();
    private boolean mNeedShowDialogMissingItem;
    private boolean mNeedShowDialogMissingAddon;

    private boolean mDeliveryWasValidated;
    private boolean mFavouritesDishesSelected;
    private boolean mMyOrdersDishesSelected;
    private boolean mNeedShowOverviewScreen;
    private boolean mUserPressAssapButton;
    private boolean mWantDelivery;
    private boolean mWantTakeaway;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls Application.onCreate before any activity, service or receiver is created,
        // so the instance is available to them.
        sInstance = this;
    }

    public static IWaiterApplication getInstance() {
        return sInstance;
    }

    public void setPriceLvlOneSpinnedShowed(boolean priceLvlOneSpinnedShowed) {
        mPriceLvlOneSpinnedShowed = priceLvlOneSpinnedShowed;
    }

    public RestaurantBean getRestaurantBean() {
        return mRestaurantBean;
    }

    /**
     * Until this is set, isCurrentTimeLessOpenTime returns false, and the payment screen cannot
     * read the currency.
     */
    public void setRestaurantBean(RestaurantBean restaurantBean) {
        mRestaurantBean = restaurantBean;
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }

    public void setRestaurantMenu(ArrayList<MenuCategoryBean> restaurantMenu) {
        mRestaurantMenu = restaurantMenu;
    }

    public void setOrderedMenu(ArrayList<MenuCategoryBean> orderedMenu) {
        mOrderedMenu = orderedMenu;
    }

    /**
     * Returns the live set, not a copy; changes made by callers persist across screens.
     */
    public HashSet<Long> getOrderedIds() {
        return mOrderedIds;
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return mPaymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        mPaymentMethods = paymentMethods;
    }

    public PromoCodeResponse getPromoCodeResponse() {
        return mPromoCodeResponse;
    }

    public void setPromoCodeResponse(PromoCodeResponse promoCodeResponse) {
        mPromoCodeResponse = promoCodeResponse;
    }

    public UserAddressesBean getUserAddressesBean() {
        return mUserAddressesBean;
    }

    public void setUserAddressesBean(UserAddressesBean userAddressesBean) {
        mUserAddressesBean = userAddressesBean;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        mDeliveryAddress = deliveryAddress;
    }

    public String getDeliveryAreasPostCode() {
        return mDeliveryAreasPostCode;
    }

    public void setDeliveryAreasPostCode(String deliveryAreasPostCode) {
        mDeliveryAreasPostCode = deliveryAreasPostCode;
    }

    public String getDeliveryName() {
        return mDeliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        mDeliveryName = deliveryName;
    }

    public String getDeliveryPostcode() {
        return mDeliveryPostcode;
    }

    public void setDeliveryPostcode(String deliveryPostcode) {
        mDeliveryPostcode = deliveryPostcode;
    }

    public String getDeliveryTelephone() {
        return mDeliveryTelephone;
    }

    public void setDeliveryTelephone(String deliveryTelephone) {
        mDeliveryTelephone = deliveryTelephone;
    }

    public double getDeliveryFee() {
        return mDeliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    /**
     * Currency units, not cents.
     */
    public double getTotalOrderSum() {
        return mTotalOrderSum;
    }

    public void setTotalOrderSum(double totalOrderSum) {
        mTotalOrderSum = totalOrderSum;
    }

    public int getTable() {
        return mTable;
    }

    public void setTable(int table) {
        mTable = table;
    }

    /**
     * 0 while no order was placed.
     */
    public int getOrderId() {
        return mOrderId;
    }

    public int getPickUpHour() {
        return mPickUpHour;
    }

    public void setPickUpHour(int pickUpHour) {
        mPickUpHour = pickUpHour;
    }

    public int getPickUpMinute() {
        return mPickUpMinute;
    }

    public void setPickUpMinute(int pickUpMinute) {
        mPickUpMinute = pickUpMinute;
    }

    public long getSpecialOfferId() {
        return mSpecialOfferId;
    }

    /**
     * Passing -1 clears the applied offer, since -1 is what the offer lookups treat as none.
     */
    public void setSpecialOfferId(long specialOfferId) {
        mSpecialOfferId = specialOfferId;
    }

    /**
     * Live list; callers add and remove entries directly.
     */
    public ArrayList<MenuItemBean> getMissingOrderedItem() {
        return mMissingOrderedItem;
    }

    public ArrayList<MenuAddonBean.MenuAddonItem> getMissingOrderedAddons() {
        return mMissingOrderedAddons;
    }

    public boolean isNeedShowDialogMissingItem() {
        return mNeedShowDialogMissingItem;
    }

    public void setNeedShowDialogMissingItem(boolean needShowDialogMissingItem) {
        mNeedShowDialogMissingItem = needShowDialogMissingItem;
    }

    public boolean isNeedShowDialogMissingAddon() {
        return mNeedShowDialogMissingAddon;
    }

    public void setNeedShowDialogMissingAddon(boolean needShowDialogMissingAddon) {
        mNeedShowDialogMissingAddon = needShowDialogMissingAddon;
    }

    public boolean isDeliveryWasValidated() {
        return mDeliveryWasValidated;
    }

    public void setDeliveryWasValidated(boolean deliveryWasValidated) {
        mDeliveryWasValidated = deliveryWasValidated;
    }

    public boolean isFavouritesDishesSelected() {
        return mFavouritesDishesSelected;
    }

    public void setMyFavouritesDishesSelected(boolean favouritesDishesSelected) {
        mFavouritesDishesSelected = favouritesDishesSelected;
    }

    public boolean isMyOrdersDishesSelected() {
        return mMyOrdersDishesSelected;
    }

    public void setMyOrdersDishesSelected(boolean myOrdersDishesSelected) {
        mMyOrdersDishesSelected = myOrdersDishesSelected;
    }

    /**
     * True: screen 5 shows the cart overview; false: the checkout.
     */
    public boolean isNeedShowOverviewScreen() {
        return mNeedShowOverviewScreen;
    }

    public void setNeedShowOverviewScreen(boolean needShowOverviewScreen) {
        mNeedShowOverviewScreen = needShowOverviewScreen;
    }

    public boolean isUserPressAssapButton() {
        return mUserPressAssapButton;
    }

    public void setUserPressAssapButton(boolean userPressAssapButton) {
        mUserPressAssapButton = userPressAssapButton;
    }

    public boolean isWantDelivery() {
        return mWantDelivery;
    }

    public void setWantDelivery(boolean wantDelivery) {
        mWantDelivery = wantDelivery;
    }

    public boolean isWantTakeaway() {
        return mWantTakeaway;
    }

    public void setWantTakeaway(boolean wantTakeaway) {
        mWantTakeaway = wantTakeaway;
    }

    /**
     * True when now is before the restaurant's opening time today. False without a restaurant or
     * when it does not open today (opening -1).
     */
    public boolean isCurrentTimeLessOpenTime() {
        // Without a restaurant there is no opening time to compare with, so the answer is false.
        if (mRestaurantBean == null) {
            return false;
        }
        // Read in the same unit as nowMs below, milliseconds after midnight.
        int openTimeMs = mRestaurantBean.getTodayOpenTimeMs();
        // Calendar.getInstance uses the device's default time zone, so "now" is the device's local
        // clock time.
        Calendar now = Calendar.getInstance();
        // Example: at 14:05:30, 14*60+5 = 845 minutes, 845*60+30 = 50730 seconds, times 1000 =
        // 50,730,000 ms. The largest value, just before midnight, is 86,399,000, which fits in an
        // int.
        int nowMs = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60
                + now.get(Calendar.SECOND)) * 1000;
        // The openTimeMs >= 0 check makes a negative opening time give false. With opening at
        // 10:00 (36,000,000 ms), 09:59:59 gives true, and exactly 10:00:00 gives false because the
        // comparison is strict.
        return openTimeMs >= 0 && nowMs < openTimeMs;
    }
}
