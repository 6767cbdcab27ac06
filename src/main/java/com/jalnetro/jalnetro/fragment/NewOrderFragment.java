/*
 * Shows the cart or checkout screen for the current restaurant order. It builds one row per
 * ordered item and add-on combination from the application's menu state, lets the user change
 * quantities, and keeps subtotal, category, special-offer and promo-code discounts, delivery fee
 * and total in sync. Most state lives in the shared application object (menu, pickup time,
 * delivery flags, promo code response, special offer id), which this fragment both reads and
 * writes. onCreateView must run first, because it finds every view and fills the fields that the
 * click handlers, calculateTotal and setTotal use.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCode;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.other.ZoneBaseUtils;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens for the back button and for server responses; the latter only completes a profile update
 * started from the phone-and-name dialog.
 */
public class NewOrderFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener{

    private static final String TAG = "NewOrderFragment";
    /**
     * A code whose trimmed length is below this, such as "ab", is rejected locally as invalid
     * without a server call.
     */
    private static final int MIN_PROMO_CODE_LENGTH = 3;
    List<MenuCategoryBean> restaurantMenu;
    private TextView mDeliveryTv;
    private TextView mDeliveryPostcode;
    private TextView mTotal;
    private TextView mDeliveryPrice;
    private TextView mAddCommentBtn;
    private TextView backToMenu;
    private EditText mNewOrderTableET;
    /**
     * Only the categories that hold at least one ordered item; it shares its category objects with
     * the list returned by getRestaurantMenu.
     */
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    private Button mContinue;
    private TextView mOrderDate;
    /**
     * Ids of every menu item shown in a row; AdapterTools.showMinusAndQuantity receives this set
     * when quantities change.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();
    /**
     * Maps a category id to the header views printed above that category's first row, so the minus
     * handler can hide a header once its category is empty.
     */
    private HashMap<Long, HeaderViewsContainer> headers = new HashMap<>();

    /**
     * Order total in cents after the special-offer and promo-code discounts but without the
     * delivery fee, which setTotal adds only for display.
     */
    private float mTotalSumCents;
    /**
     * Delivery fee in cents, read from the application in onCreateView and refreshed by
     * checkDeliveryPriceCent before each delivery display.
     */
    private float mDeliveryAmountCents;
    private TextView mCustomMessage;
    private TextView promoCodeTitle;
    private TextView promoCodeDiscount;
    private TextView promoCodeDiscountAmount;
    private View mInflaterView;
    private boolean mItemNotFoundFromReorder;
    /**
     * Delivery price mode id of the restaurant; ZoneBaseUtils.isZoneBaseDeliveryMode decides from
     * it whether the address or the postcode is the delivery destination.
     */
    private int deliveryMode;

    /**
     * getPreviousFragment is evaluated before the favourites flag is cleared here, so it still
     * sees the flag when it chooses the target screen.
     */
    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(getPreviousFragment());
        getApplication().setMyFavouritesDishesSelected(false);
    }

    /**
     * In checkout mode the target depends only on delivery (12) versus no delivery (18). In cart
     * mode the favourites flag wins over the my-orders flag, and whichever flag is used is reset
     * so a later visit does not return there again; with neither flag set it goes back to id 1 and
     * logs the navigation.
     */
    private int getPreviousFragment(){
        int previousFragmentId;
        if(!mNeedShowOverviewScreen) {
            if (mIsDelivery) {
                previousFragmentId = 12;
            } else {
                previousFragmentId = 18;
            }
        }else if (getApplication().isFavouritesDishesSelected()){
            previousFragmentId = 4;
            getApplication().setMyFavouritesDishesSelected(false);
        } else if (getApplication().isMyOrdersDishesSelected()){
            previousFragmentId = 3;
            getApplication().setMyOrdersDishesSelected(false);
        }else {
            previousFragmentId = 1;
            AnalyticsHelper.getInstance(getMainActivity())
                    .logEvent("Order Screen", "Navigation", "Back to Menu");
        }
        return previousFragmentId;
   }


    private TextView mPickUpTimeTv;

    private TextView mTypeCollection;
    private TextView mTypeOrder;
    private boolean mIsDelivery;
    private boolean mIsTakeAway;
    private LinearLayout mTypeCollectionLl;
    /**
     * True for the cart step and false for the checkout step; it is copied from the application in
     * onCreateView and read by most display decisions.
     */
    private boolean mNeedShowOverviewScreen;
    private LinearLayout subtotalLayout;
    private TextView subtotalTextView;
    private TextView subtotalAmount;
    private View dividerAboveSubtotal;
    private View dividerBelowSubtotal;
    private RelativeLayout promoCodeSubmitRelativeLayout;
    private RelativeLayout promoCodeDiscountRelativeLayout;
    private LinearLayout promoCodeSubmitResultLinearLayout;
    private EditText promoCodeEditText;
    private Button promoCodeSubmitButton;
    private TextView promoCodeSubmitResult;
    private RelativeLayout specialOfferLayout;
    private TextView specialOfferTextView;
    private TextView specialOfferType;
    private TextView specialOfferAmount;
    private SpecialOffer specialOffer;
    private ImageView promoCodeSubmitResultIcon;

    public static NewOrderFragment newInstance(){
        NewOrderFragment f = new NewOrderFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    private LinearLayout mDeliveryTitleLl;
    private LinearLayout mDeliverySumLl;
    private View mTypeCollectionDivider;
    private boolean isAsapOrder;
    private TextView mOverviewNavigationStack;
    private TextView mTimeNavigationStack;
    private TextView mAddressNavigationStack;
    private TextView mCheckoutNavigationStack;
    private ImageView mCurrentPositionInStack;
    private ImageView mCurrentPositionTick;
    private Calendar mCalendar;
    private RestaurantBean mRestaurantBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        // Nothing can be priced without a restaurant bean, so the activity is recreated and null
        // is returned; onResume then finds no view and returns early.
        if ((getApplication().getRestaurantBean() == null) && isAdded()){
            getMainActivity().recreate();
            sendCrashliticLog("NewOrderFragment RESTAURANT BEEN WAS NULL");
            return null;
        }
        sendCrashliticLog("NewOrderFragment onCreateView called");
        subscriptions = new CompositeSubscription();
        // Clears any offer id left from an earlier visit; initSpecialOffer sets it again only when
        // an offer currently applies.
        getApplication().setSpecialOfferId(-1);
        deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();
        // The fee from the application is converted to cents once here; checkDeliveryPriceCent
        // repeats this whenever the delivery rows are refreshed.
        mDeliveryAmountCents = Util.doubleToCents((float) getApplication().getDeliveryFee());
        mInflaterView = inflater.inflate(R.layout.new_order_layout, container, false);
        mPickUpTimeTv = (TextView) mInflaterView.findViewById(R.id.new_order_pickup_time);
        mNewOrderTableET = (EditText) mInflaterView.findViewById(R.id.new_order_table_et);
        // Read before any pickup time is shown, since both setPickupTime paths below depend on it.
        isAsapOrder = IWaiterApplication.getInstance().isUserPressAssapButton();
        // A negative hour or minute means no pickup time was chosen yet, so the current time plus
        // the restaurant's pickup delta is stored instead; both branches end in setPickupTime.
        if (getApplication().getPickUpHour() >= 0 && getApplication().getPickUpMinute() >= 0){
            setPickupTime(isAsapOrder);
        }else{
            mRestaurantBean = getApplication().getRestaurantBean();
            mCalendar = Calendar.getInstance();
            setShiftedPickupTime(mCalendar.get(Calendar.HOUR_OF_DAY),
                                 mCalendar.get(Calendar.MINUTE),
                                 mRestaurantBean.getPickupTimeDelta(getApplication().isWantTakeaway(),
                                                                    getApplication().isWantDelivery()));
        }
        // Must be read before createViewsAndAddListeners, because the promo-code input layout and,
        // later, the navigation stack depend on it.
        mNeedShowOverviewScreen = IWaiterApplication.getInstance().isNeedShowOverviewScreen();
        logAnalyticsEvent();
        // mIsDelivery, mContinue and the delivery rows used below are only set inside this call,
        // so it must come before the visibility code that follows.
        createViewsAndAddListeners(inflater, container);
        setTypeFace(mInflaterView);
        IWLogs.d(TAG, "onCreateView() finished");
        createStackNavigationMenu();
        if (isNeedToShowDelivery()) {
            setVisibilityDeliveryLl(View.VISIBLE);
        }else{
            setVisibilityDeliveryLl(View.GONE);
        }
        // The collection-type row is shown only at checkout, and the button text tells the user
        // whether the next step is choosing delivery or paying.
        if (mNeedShowOverviewScreen){
            mTypeCollectionLl.setVisibility(View.GONE);
            mTypeCollectionDivider.setVisibility(View.GONE);
            mContinue.setText(R.string.new_order_continue);
        }else{
            mTypeCollectionLl.setVisibility(View.VISIBLE);
            mTypeCollectionDivider.setVisibility(View.VISIBLE);
            mContinue.setText(R.string.new_order_go_to_payment);
        }
        mCustomMessage.setText(getApplication().getAdditionalInfo());
        subscriptions = new CompositeSubscription();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(mNeedShowOverviewScreen ? "Cart" : "Checkout");
        return mInflaterView;
    }

    /**
     * Because && binds tighter than ||, this means: delivery chosen, no free-delivery offer active
     * and delivery validated, and either the item total reaches the minimum delivery amount or the
     * restaurant uses zone-based pricing. Example: a 900-cent order against a 1000-cent minimum
     * hides the delivery rows in postcode mode but shows them in zone mode.
     */
    private boolean isNeedToShowDelivery(){
        return mIsDelivery && !specialOfferFreeDelivery && !isTotalLessMinDeliveryAmount()
                && getApplication().isDeliveryWasValidated() ||
                mIsDelivery && !specialOfferFreeDelivery
                        && ZoneBaseUtils.isZoneBaseDeliveryMode(getApplication().getRestaurantBean().getDeliveryPriceModeId())
                            && getApplication().isDeliveryWasValidated();
    }

    private void logAnalyticsEvent(){
        Bundle parameters = new Bundle();
        parameters.putString("Navigation", "Opened");
        parameters.putString("Order Screen type", mNeedShowOverviewScreen ? "Preview" : "Checkout");
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", parameters);
    }
    private void setVisibilityDeliveryLl(int visibility){
        mDeliveryTitleLl.setVisibility(visibility);
        mDeliverySumLl.setVisibility(visibility);
    }
    /**
     * Marks the current step of the step bar, the menu step in cart mode and the checkout step
     * otherwise, by hiding that step's position marker and showing its tick.
     */
    private void createStackNavigationMenu(){
        mOverviewNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_menu);
        mTimeNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_time);
        mAddressNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_place);
        mCheckoutNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_checkout);
        setTypefaceNavigationMenu();
        if (mNeedShowOverviewScreen) {
            mCurrentPositionInStack = (ImageView) mInflaterView.findViewById(R.id.iv_menu_navigation_stack);
            mCurrentPositionTick = (ImageView) mInflaterView.findViewById(R.id.iv_tick_menu);
        }else{
            mCurrentPositionInStack = (ImageView) mInflaterView.findViewById(R.id.iv_checkout_navigation_stack);
            mCurrentPositionTick = (ImageView) mInflaterView.findViewById(R.id.iv_tick_checkout);
        }
        mCurrentPositionInStack.setVisibility(View.INVISIBLE);
        mCurrentPositionTick.setVisibility(View.VISIBLE);
    }
    /**
     * The active step gets the bold font and the green colour; the other steps get the medium
     * font.
     */
    private void setTypefaceNavigationMenu(){
        if (mNeedShowOverviewScreen) {
            mOverviewNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
            mOverviewNavigationStack.setTextColor(getResources().getColor(R.color.iwaiter_green));
            mCheckoutNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        }else{
            mCheckoutNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
            mCheckoutNavigationStack.setTextColor(getResources().getColor(R.color.iwaiter_green));
            mOverviewNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        }
        mTimeNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mAddressNavigationStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }


    /**
     * Adds deltaTime minutes to the given clock time and wraps the result into one day. Example:
     * 23:50 plus 30 gives 1460 minutes, and 1460 % 1440 = 20, so 00:20 is stored; 00:10 minus 30
     * gives -20, plus 1440 is 1420, so 23:40 is stored.
     */
    private void setShiftedPickupTime(int curHour, int curMinute, int deltaTime){
        int curTimeMin = curHour * 60 + curMinute;
        curTimeMin += deltaTime;
        if (curTimeMin < 0)
            curTimeMin += 1440;
        curTimeMin = curTimeMin % 1440;
        curHour = curTimeMin / 60;
        curMinute = curTimeMin % 60;
        if (curHour == 24){
            getApplication().setPickUpHour(0);
        } else{
            getApplication().setPickUpHour(curHour);
        }
        getApplication().setPickUpMinute(curMinute);
        setPickupTime(isAsapOrder);
    }

    private void setPickupTime(boolean isAsapOrder) {
        if (isAsapOrder){
            mPickUpTimeTv.setText(getString(R.string.new_order_asap));
        }else {
            mPickUpTimeTv.setText(Util.getFormattedTime(getApplication().getPickUpHour(),
                    getApplication().getPickUpMinute()));
        }
    }

    /**
     * The ordered menu and totals are computed first because the subtotal, promo-code and
     * special-offer code read mOrderedMenu and mTotalSumCents. The delivery flags and views are
     * found before fillDeliveryDestinationInfo, initSpecialOffer and setTotal, which use them.
     * mContinue and mCustomMessage are found last, just before setListeners attaches handlers to
     * them.
     */
    private void createViewsAndAddListeners(LayoutInflater inflater, ViewGroup container) {
        restaurantMenu = getApplication().getRestaurantMenu();
        mOrderedMenu = createOrderedMenu(restaurantMenu);
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);

        initSubtotalViews();

        initializePromoCodeUI();

        mOrderDate = (TextView) mInflaterView.findViewById(R.id.new_order_date_tv);

        mTotal = (TextView) mInflaterView.findViewById(R.id.new_order_total_sum_tv);
        // Only the Danish locale formats the date with the device locale; every other locale gets
        // English month names.
        if (String.valueOf(getResources().getConfiguration().locale).equals("da_DK")){
            mOrderDate.setText(new SimpleDateFormat("dd. MMM yyyy", getResources().getConfiguration().locale).format(new Date()));
        }else{
            mOrderDate.setText(new SimpleDateFormat("dd. MMM yyyy", Locale.ENGLISH).format(new Date()));
        }
        mIsTakeAway = getApplication().isWantTakeaway();
        mIsDelivery = getApplication().isWantDelivery();
        mAddCommentBtn = (TextView) mInflaterView.findViewById(R.id.new_order_add_comment_tv);
        backToMenu = (TextView) mInflaterView.findViewById(R.id.new_order_back_to_menu_tv);
        mDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_title_tv);
        mDeliveryTitleLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_delivery_title_ll);
        mDeliverySumLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_delivery_sum_ll);
        mTypeCollectionDivider = mInflaterView.findViewById(R.id.surfaceView30);
        mTypeCollectionLl = (LinearLayout) mInflaterView.findViewById(R.id.new_order_type_collection_ll);
        mTypeOrder = (TextView) mInflaterView.findViewById(R.id.new_order_type_order);
        mDeliveryPostcode = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_postcode_tv);
        fillDeliveryDestinationInfo();
        mDeliveryPrice = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_price_tv);
        setTypeface(mDeliveryPostcode, mDeliveryPrice);
        //init promo code info
        setPromoCode(getApplication().getPromoCodeResponse());

        initSpecialOffer();

        // setTotal runs after setPromoCode and initSpecialOffer because both may rewrite
        // mTotalSumCents and the free-delivery flag that it reads.
        setTotal();

        // The table row is shown only when the is_table_need resource is true; otherwise its
        // visibility stays as the layout defines it.
        if(getResources().getBoolean(R.bool.is_table_need)){
            mInflaterView.findViewById(R.id.new_order_table_ll).setVisibility(View.VISIBLE);
        }

        setOrderNumber(mInflaterView);
        LinearLayout mMenuLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_ll);

        // At most one dialog is shown, with missing items taking priority over missing add-ons,
        // and the matching flag is cleared so the same dialog does not appear on the next visit.
        if (getApplication().isNeedShowDialogMissingItem() && !(getApplication().getMissingOrderedItem().isEmpty())){
            createMissingItemOrAddonDialog(createStringItemNotFound(getApplication().getMissingOrderedItem()));
            mItemNotFoundFromReorder = true;
            getApplication().setNeedShowDialogMissingItem(false);
        }else if (getApplication().isNeedShowDialogMissingAddon() && !(getApplication().getMissingOrderedAddons().isEmpty())){
            createMissingItemOrAddonDialog(createStringAddonNotFound(getApplication().getMissingOrderedAddons()));
            getApplication().setNeedShowDialogMissingAddon(false);
        }

        addOrderedDishes(inflater, container, mMenuLayout);
        mContinue = (Button) mInflaterView.findViewById(R.id.new_order_pay_bill_btn);
        mCustomMessage = (TextView) mInflaterView.findViewById(R.id.new_order_custom_message);
        // A non-empty comment is displayed and the button offers to edit it; otherwise the button
        // offers to add one.
        if (getApplication().getAdditionalInfo() != null && !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setVisibility(View.VISIBLE);
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        } else {
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
        setListeners();
    }

    /**
     * Zone-based pricing shows the delivery address and other modes show the postcode; a null or
     * empty value leaves the label empty.
     */
    private void fillDeliveryDestinationInfo() {
        String address = "";
        if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)){
            if (getApplication().getDeliveryAddress() != null && !getApplication().getDeliveryAddress().isEmpty()){
                address = getApplication().getDeliveryAddress();
            }
        }else {
            if (getApplication().getDeliveryPostcode() != null && !getApplication().getDeliveryPostcode().isEmpty()){
                address = getApplication().getDeliveryPostcode();
            }
        }
        mDeliveryPostcode.setText(address);
    }

    /**
     * The subtotal is the item sum with each category's discount applied; it leaves out the
     * special offer, the promo code and delivery.
     */
    private void initSubtotalViews(){
        String currency = IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
        subtotalLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_subtotal_layout);
        subtotalTextView = (TextView) mInflaterView.findViewById(R.id.new_order_subtotal_tv);
        subtotalAmount = (TextView) mInflaterView.findViewById(R.id.new_order_subtotal_amount);
        setupSubtotalTypeface();
        dividerAboveSubtotal = mInflaterView.findViewById(R.id.surfaceView_above_subtotal);
        dividerBelowSubtotal = mInflaterView.findViewById(R.id.surfaceView_below_subtotal);
        subtotalAmount.setText(currency + " " + Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)));
    }

    private void setupSubtotalTypeface(){
        Typeface typeface = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        subtotalTextView.setTypeface(typeface);
        subtotalAmount.setTypeface(typeface);
    }

    /**
     *  PROMO CODE UI
     */
    private void initializePromoCodeUI() {
        initializePromoCodeViews();
        setPromoCodeViewsTypeFace();
        setPromoCodeListeners();
        // Starts with both the result message and the discount row hidden; setPromoCode later
        // shows them if a stored response exists.
        removePromoCode();
    }

    private void initializePromoCodeViews(){
        promoCodeSubmitRelativeLayout = (RelativeLayout) mInflaterView.findViewById(R.id.promo_code_submit_relative_layout);
        promoCodeDiscountRelativeLayout = (RelativeLayout) mInflaterView.findViewById(R.id.promo_code_discount_relative_layout);
        promoCodeSubmitResultLinearLayout = (LinearLayout) mInflaterView.findViewById(R.id.promo_code_submit_result_linear_layout);
        promoCodeEditText = (EditText) mInflaterView.findViewById(R.id.promo_code_edit_text);
        promoCodeSubmitButton = (Button) mInflaterView.findViewById(R.id.promo_code_submit_button);
        promoCodeSubmitResult = (TextView) mInflaterView.findViewById(R.id.promo_code_submit_result_message);
        promoCodeTitle = (TextView) mInflaterView.findViewById(R.id.new_order_promo_code_title);
        promoCodeDiscount = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_promo_discount);
        promoCodeDiscountAmount = (TextView) mInflaterView.findViewById(R.id.new_order_promo_code_discount_amount);
        promoCodeSubmitResultIcon = (ImageView) mInflaterView.findViewById(R.id.promo_code_result_icon);
    }

    private void setPromoCodeViewsTypeFace(){
        promoCodeEditText.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeSubmitButton.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeSubmitResult.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeTitle.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeDiscount.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
        promoCodeDiscountAmount.setTypeface(IWaiterFonts.getMediumTypeface(getActivity()));
    }

    /**
     * Both the submit button and the keyboard Done action run checkPromoCode; other editor actions
     * only hide the keyboard and return false, so default handling continues.
     */
    private void setPromoCodeListeners() {
        promoCodeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPromoCode();
            }
        });
        promoCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                Util.hideKeyboard(getContext(), textView);
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    checkPromoCode();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * The length check uses the trimmed text, but the untrimmed text is sent. The request is added
     * to subscriptions and its result is delivered on the main thread; a network error shows its
     * message in a toast and leaves the promo views unchanged.
     */
    private void checkPromoCode() {
        Util.hideKeyboard(getContext(), promoCodeEditText);
        if(promoCodeEditText.getText().toString().trim().length() >= MIN_PROMO_CODE_LENGTH) {
            subscriptions.add(NetworkService.getInstance(getApplication())
                    .checkPromoCode(promoCodeEditText.getText().toString(), getApplication().getRestaurantBean().getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PromoCodeResponse>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(PromoCodeResponse promoCodeResponse) {
                            NewOrderFragment.this.onPromoCodeSubmitted(promoCodeResponse);
                        }
                    }));
        } else{
            setPromoCodeIsInvalid();
        }
    }

    /**
     * There are three outcomes. A stored code is shown and the total recomputed. An accepted code
     * that was not stored, or a null response, just clears the input and hides the message. A
     * rejected code that was not stored shows the invalid message.
     */
    private void onPromoCodeSubmitted(PromoCodeResponse promoCodeResponse){
        if(savePromoCodeResponse(promoCodeResponse)){
            setPromoCode(promoCodeResponse);
            setTotal();
        } else if (promoCodeResponse == null || promoCodeResponse.isResult()){
            promoCodeEditText.setText("");
            promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        } else {
            setPromoCodeIsInvalid();
        }
    }

    /**
     * Stores the response in the application only when isNeededToSavePromoCode allows it; a null
     * response is never stored.
     */
    private boolean savePromoCodeResponse(PromoCodeResponse newPromoCodeResponse){
        boolean isSaved = false;
        if (newPromoCodeResponse != null) {
            if (isNeededToSavePromoCode(newPromoCodeResponse.getPromoCode())) {
                getApplication().setPromoCodeResponse(newPromoCodeResponse);
                isSaved = true;
            }
        }
        return isSaved;
    }

    /**
     * Replaces the stored code only when none is stored, the stored response has no code, or the
     * new percent is strictly higher. Example: with 10% stored, a new 10% code is not stored but a
     * 15% code replaces it. A null new code never replaces an existing one.
     */
    private boolean isNeededToSavePromoCode(PromoCode promoCode) {
        boolean isNeeded = false;
        if(getApplication().getPromoCodeResponse() == null){
            isNeeded = true;
        } else if(getApplication().getPromoCodeResponse().getPromoCode() == null){
            isNeeded = true;
        } else if (promoCode != null
                && (promoCode.getDiscountPercent() > getApplication().getPromoCodeResponse().getPromoCode().getDiscountPercent())){
            isNeeded = true;
        }
        return isNeeded;
    }

    /**
     * A null response only adjusts the input layout; otherwise the message and the discount row
     * are refreshed before the layout check.
     */
    private void setPromoCode(PromoCodeResponse response){
        if (response != null){
            setPromoCodeSubmitResult(response);
            applyPromoCodeDiscount(mTotalSumCents, response.getPromoCode());
        }
        showOrHidePromoCodeInputLayout();
    }

    /**
     * In cart mode no code can be entered, so the input and the result message are hidden; the
     * discount row keeps its state.
     */
    private void showOrHidePromoCodeInputLayout(){
        if (mNeedShowOverviewScreen){
            promoCodeSubmitRelativeLayout.setVisibility(View.GONE);
            promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A code is accepted only when the response reports success and carries a code; anything else
     * shows the invalid message.
     */
    private void setPromoCodeSubmitResult(PromoCodeResponse response) {
        if (response.isResult()) {
            PromoCode code = response.getPromoCode();
            if(code != null) {
                setPromoCodeIsAccepted(code.getCode());
                return;
            }
        }
        setPromoCodeIsInvalid();
    }

    /**
     * The input is cleared, and the code's own text becomes the title of the discount row.
     */
    private void setPromoCodeIsAccepted(String promoCodeName) {
        promoCodeEditText.setText("");
        promoCodeTitle.setText(promoCodeName);
        promoCodeSubmitResult.setText(getString(R.string.new_order_promo_code_is_accepted));
        promoCodeSubmitResult.setTextColor(getResources().getColor(R.color.iwaiter_green));
        promoCodeSubmitResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_promo_code));
        promoCodeSubmitResultLinearLayout.setVisibility(View.VISIBLE);
    }

    private void setPromoCodeIsInvalid() {
        promoCodeEditText.setText("");
        promoCodeSubmitResult.setText(getString(R.string.new_order_promo_code_is_invalid));
        promoCodeSubmitResult.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
        promoCodeSubmitResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.block_promo_code));
        promoCodeSubmitResultLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides views; clearing the stored response is up to the caller.
     */
    private void removePromoCode(){
        promoCodeSubmitResultLinearLayout.setVisibility(View.GONE);
        promoCodeDiscountRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Recomputes mTotalSumCents with both discounts and shows the promo discount as a percent of
     * the total after the special offer. Example: items of 2000 cents with a 10% offer give 1800;
     * a 15% code shows -270 and leaves a total of 1800 - 270 = 1530. A null code changes nothing.
     */
    private void applyPromoCodeDiscount(float totalSumInCents, PromoCode promoCode){
        if (promoCode != null) {
            int discount = promoCode.getDiscountPercent();
            mTotalSumCents = calculateTotalInCents(mOrderedMenu,true,true);
            float discountPriceCents = (calculateTotalInCents(mOrderedMenu,true,false) * discount) / 100;
            promoCodeDiscount.setText(String.format(Locale.getDefault(), "%d%%", discount));
            promoCodeDiscountAmount.setText("-" + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));
            promoCodeDiscountRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SPECIAL OFFER UI
     */
    private void initSpecialOffer() {
        initSpecialOfferView();
        // Only the first offer in the restaurant's list is considered; with no offers, the flag,
        // the delivery rows and the stored offer id are reset.
        if (getApplication().getRestaurantBean() != null && getApplication().getRestaurantBean().getSpecialOffers() != null &&
                !getApplication().getRestaurantBean().getSpecialOffers().isEmpty()) {
            specialOffer = getApplication().getRestaurantBean().getSpecialOffers().get(0);
            setSpecialOfferTypeface();
            setSpecialOffer();
        } else {
            specialOffer = null;
            hideSpecialOfferView();
        }
    }

    /**
     * Also clears the free-delivery flag and sets the delivery rows to match the delivery choice,
     * so an earlier free-delivery display is fully undone.
     */
    private void hideSpecialOfferView(){
        setSpecialOfferLayoutVisibility(View.GONE);
        specialOfferFreeDelivery = false;
        setVisibilityDeliveryLl(mIsDelivery ? View.VISIBLE : View.GONE);
        getApplication().setSpecialOfferId(-1);
    }

    /**
     * The minimum amount is compared in cents, so a minimum of 15 needs an item total of at least
     * 1500 cents. The offer id is stored in the application only while the offer applies.
     */
    private void setSpecialOffer() {
        if (specialOffer != null) {
            // offer type 2: percent discount
            if (specialOffer.getOfferTypeId() == 2L
                    && calculateTotalSumCents(mOrderedMenu) >= specialOffer.getMinimumAmount() * 100) {
                // For a 10% offer on 2000 cents, the row shows the percent with the discount text
                // and an amount of 200 cents.
                String type = String.format(Locale.getDefault(), "%1$d%% %2$s"
                        , specialOffer.getDiscountPercent(), getString(R.string.my_orders_discount));
                String amount = String.format(Locale.getDefault(), "-%1$s %2$s"
                        , getApplication().getRestaurantBean().getCurrency()
                        , Util.priceInCentsToString(calculateTotalSumCents(mOrderedMenu) * specialOffer.getDiscountPercent() / 100));
                setSpecialOfferValue(getString(R.string.new_order_special_offer), type, amount
                        , Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)));
                // Recomputing here keeps any stored promo code applied on top of the offer
                // discount.
                mTotalSumCents = calculateTotalInCents(mOrderedMenu,true, true);
                getApplication().setSpecialOfferId(specialOffer.getSpecialOfferId());
                specialOfferFreeDelivery = false;
            // offer type 1: free delivery
            } else if (specialOffer.getOfferTypeId() == 1L
                    && calculateTotalSumCents(mOrderedMenu) >= specialOffer.getMinimumAmount() * 100
                    && mIsDelivery) {
                // Free delivery shows a zero amount and hides the normal delivery rows; setting
                // specialOfferFreeDelivery makes isNeedToShowDelivery false, so setTotal leaves
                // the fee out.
                String amount = String.format(Locale.getDefault(), "%1$s %2$s", getApplication().getRestaurantBean().getCurrency(), 0.0);
                String type;
                if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)){
                    type = getApplication().getDeliveryAddress();
                }else {
                    type = getApplication().getDeliveryPostcode();
                }
                setSpecialOfferValue(getString(R.string.new_order_delivery), type, amount
                        , Util.priceInCentsToString(mTotalSumCents));
                setVisibilityDeliveryLl(View.GONE);
                getApplication().setSpecialOfferId(specialOffer.getSpecialOfferId());
                specialOfferFreeDelivery = true;
            } else {
                hideSpecialOfferView();
            }
        }
    }

    private void setSpecialOfferValue(String title, String specialOfferTypeValue, String specialOfferAmountValue, String subtotal) {
        specialOfferTextView.setText(title);
        specialOfferType.setText(specialOfferTypeValue);
        specialOfferAmount.setText(specialOfferAmountValue);
        setSpecialOfferLayoutVisibility(View.VISIBLE);
    }

    private void setSpecialOfferLayoutVisibility(int visibility) {
        specialOfferLayout.setVisibility(visibility);
    }

    private void setSubtotalVisibility(int visibility){
        subtotalLayout.setVisibility(visibility);
        dividerAboveSubtotal.setVisibility(visibility);
        dividerBelowSubtotal.setVisibility(visibility);
    }

    private void initSpecialOfferView() {
        specialOfferLayout = (RelativeLayout) mInflaterView.findViewById(R.id.new_order_special_offer);
        specialOfferTextView = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_tv);
        specialOfferType = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_type);
        specialOfferAmount = (TextView) mInflaterView.findViewById(R.id.new_order_special_offer_amount);
    }

    private void setSpecialOfferTypeface() {
        Typeface typeface = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        specialOfferTextView.setTypeface(typeface);
        specialOfferType.setTypeface(typeface);
        specialOfferAmount.setTypeface(typeface);
    }

    /**
     * With the delivery rows shown, the displayed total is items plus fee, for example 1530 + 300
     * = 1830 cents, and the fee row is refreshed; otherwise only mTotalSumCents is shown. The type
     * label says delivery whenever delivery is chosen, even when the fee row is hidden.
     */
    private void setTotal() {
        if(isNeedToShowDelivery()) {
                checkDeliveryPriceCent();
                setTotalPrice(specialOfferFreeDelivery ? mTotalSumCents: mTotalSumCents + mDeliveryAmountCents);
                setDeliveryPrice(mDeliveryPrice, mDeliveryAmountCents);
                mTypeOrder.setText(getResources().getString(R.string.my_orders_row_delivery));

        }else {
            setTotalPrice(mTotalSumCents);
            if (mIsDelivery) {
                mTypeOrder.setText(getResources().getString(R.string.my_orders_row_delivery));
            } else {
                mTypeOrder.setText(getResources().getString(R.string.delivery_takeaway_collection));
            }
        }
    }


    /**
     * A fee of zero or less is coloured green, and any higher fee black.
     */
    private void setDeliveryPrice(TextView mDeliveryPrice, float deliveryPriceCent){
        String deliveryPrice = getApplication().getRestaurantBean().getCurrency() + " " +
                Util.priceInCentsToString(deliveryPriceCent);
        mDeliveryPrice.setText(deliveryPrice);
        setupDeliveryColors(deliveryPriceCent <= 0);
    }

    private void setupDeliveryColors(boolean isFreeDelivery){
        if (isFreeDelivery){
            mDeliveryPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
            mDeliveryPostcode.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
            mDeliveryTv.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_green));
        }else{
            mDeliveryPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_black));
            mDeliveryPostcode.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_black));
            mDeliveryTv.setTextColor(ContextCompat.getColor(getContext(), R.color.iwaiter_black));
        }
    }

    private void setTypeface(TextView mDeliveryPostcode, TextView mDeliveryPrice) {
        mDeliveryPostcode.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mDeliveryPrice.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * The total is rounded to whole cents for display. The subtotal row appears only when the
     * shown total differs from the item sum, that is when a discount or a delivery fee changed it;
     * for a plain order the two are equal and the row is hidden.
     */
    private void setTotalPrice(double totalPriceInCents) {
        mTotal.setText(getApplication().getRestaurantBean().getCurrency() + " " +
                Util.priceInCentsToString(Math.round(totalPriceInCents)));
        if (totalPriceInCents != calculateSubTotalSumCents(mOrderedMenu)){
            setSubtotalVisibility(View.VISIBLE);
        }else{
            setSubtotalVisibility(View.GONE);
        }
    }

    /**
     * Compares the item total after category discounts (no offer or promo) with the zone minimum
     * in zone-based mode and with the general minimum otherwise, both converted to cents. An equal
     * amount counts as enough.
     */
    private boolean isTotalLessMinDeliveryAmount() {
        if(ZoneBaseUtils.isZoneBaseDeliveryMode(getApplication().getRestaurantBean().getDeliveryPriceModeId())) {
            if (calculateTotalSumCents(mOrderedMenu) < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryZoneMinAmount())) {
                return true;
            }
        } else {
            if (calculateTotalSumCents(mOrderedMenu) < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The minimum is shown as the restaurant's raw amount, not in cents. Choosing collection
     * switches the order to takeaway and returns through calculateTotal; the other button returns
     * to fragment id 1.
     */
    private void showErrorDeliveryDialog(boolean isZoneBaseDelivery) {
        String message = getString(R.string.dilog_min_delivery_error_title);
        float minAmount = getApplication().getRestaurantBean().getDeliveryMinAmount();
        if(isZoneBaseDelivery){
            message = getString(R.string.dilog_min_delivery_zone_error_title);
            minAmount = getApplication().getRestaurantBean().getDeliveryZoneMinAmount();
        }
        Util.showDialog(null,
                message + getApplication().getRestaurantBean().getCurrency() + " " + minAmount,
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local flags and the application are updated together, so later
                        // checks and the next screens see a takeaway order.
                        mIsDelivery = false;
                        mIsTakeAway = true;
                        getApplication().setWantDelivery(mIsDelivery);
                        getApplication().setWantTakeaway(mIsTakeAway);
                        setVisibilityDeliveryLl(View.GONE);
                        setupMinTakeawayTime(getApplication().isUserPressAssapButton());
                        calculateTotal();
                    }
                }, getString(R.string.delivery_takeaway_collection),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getMainActivity().selectFragment(1);
                    }
                }, getString(R.string.new_order_back_to_menu));
    }

    /**
     * Works in milliseconds since midnight. Example: a minimum time of 36,000,000 ms (10:00) plus
     * 300,000 gives 36,300,000, so hour 10 and minute 5 are stored. Orders that are not ASAP keep
     * their chosen time.
     */
    private void setupMinTakeawayTime(boolean isUserPressASAP) {
        if (isUserPressASAP) {
            int fiveMinutesMs = 300000;
            int minTime = getApplication().getRestaurantBean().getMinimumTime(false, true) + fiveMinutesMs;
            int curHour = minTime / 1000 / 60 / 60;
            int curMinute = (minTime / 1000 / 60) % 60;
            if (curHour == 24) {
                getApplication().setPickUpHour(0);
            } else {
                getApplication().setPickUpHour(curHour);
            }
            getApplication().setPickUpMinute(curMinute);
        }
    }

    private void setListeners() {
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Util.isScreenGrab is true the button jumps straight to fragment id 13. Cart
                // mode stores the rounded total and opens id 18. Checkout mode blocks a delivery
                // order under the minimum with the choice dialog and otherwise starts payOrder.
                if (Util.isScreenGrab()) {
                    getMainActivity().selectFragment(13);
                } else if (mNeedShowOverviewScreen) {
                    getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));
                    getMainActivity().selectFragment(18);
                    AnalyticsHelper.getInstance(getMainActivity()).
                            logEvent("Order Screen", "Navigation", "Choose delivery type");
                } else {
                    if (mIsDelivery && isTotalLessMinDeliveryAmount()) {
                        // A zone minimum other than -1 selects the zone wording and amount in the
                        // dialog.
                        showErrorDeliveryDialog(
                                getApplication().getRestaurantBean().getDeliveryZoneMinAmount() != -1);
                    } else {
                        payOrder();
                        AnalyticsHelper.getInstance(getMainActivity())
                                .logEvent("Order Screen", "Navigation", "Choose payment type");
                    }
                }
            }
        });

        mAddCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
                getMainActivity().selectFragment(6);
                AnalyticsHelper.getInstance(getMainActivity())
                        .logEvent("Order Screen", "Navigation", "Customize order");
            }
        });
        backToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                getMainActivity().selectFragment(1);
            }
        });
    }

    /**
     * Builds the request for the payment-fee calculation from application state and this screen's
     * totals. The amount is mTotalSumCents rounded and converted back, so it excludes the delivery
     * fee, which is sent in its own field.
     */
    private NewOrderInfo createNewOrderInfo(){
        IWaiterApplication application = getApplication();

        NewOrderInfo newOrderInfo = new NewOrderInfo();
        // Delivery details are set only for delivery orders. Zone-based delivery builds both
        // address lines from the saved user address, with the profile floor appended to the first;
        // other modes send the address and postcode as they are.
        if (mIsDelivery) {
            if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode) && getApplication() != null) {
                newOrderInfo.setDeliveryAddress1(
                        ZoneBaseUtils.createZoneBaseAddress1(getApplication().getUserAddressesBean())
                                + ProfileUtils.getProfileFloor(getActivity()));
                newOrderInfo.setDeliveryAddress2(
                        ZoneBaseUtils.createZoneBaseAddress2(getApplication().getUserAddressesBean()));
            } else {
                newOrderInfo.setDeliveryAddress1(application.getDeliveryAddress());
                newOrderInfo.setDeliveryAddress2(application.getDeliveryPostcode());
            }
            newOrderInfo.setDeliveryPhone(application.getDeliveryTelephone());
            newOrderInfo.setDeliveryAmount(application.getDeliveryFee());
        }
        if (application.getPromoCodeResponse() != null) {
            PromoCode promoCode = application.getPromoCodeResponse().getPromoCode();
            if (promoCode != null) {
                newOrderInfo.setPromoCodeId(promoCode.getId());
                // The promo discount amount is computed from the item total after the special
                // offer, as the charged total applies it.
                newOrderInfo.setPromoCodeDiscountAmount(SelectPaymentMethodFragment.calculatePromoCodeDiscountAmount(calculateTotalInCents(mOrderedMenu, true, false), promoCode.getDiscountPercent()));
            }
        }
        newOrderInfo.setAmount(Util.centsToDouble(Math.round(mTotalSumCents)));
        String tableStr = mNewOrderTableET.getText().toString();
        // An empty table field is sent as table 0.
        newOrderInfo.setTable(TextUtils.isEmpty(tableStr) ? 0 : Integer.parseInt(tableStr));
        newOrderInfo.setRestaurantId(application.getRestaurantBean().getId());
        newOrderInfo.setOrderId(0);
        newOrderInfo.setType(0);
        newOrderInfo.setIsDelivery(mIsDelivery);
        newOrderInfo.setIsTakeaway(mIsTakeAway);
        // Items are rebuilt from mOrderedMenu at call time, so quantities changed on this screen
        // are included.
        newOrderInfo.setItems(getItems());
        newOrderInfo.setAsap(application.isUserPressAssapButton());
        // The pickup time always has a two-digit hour and minute in the US locale; for example, 9
        // and 5 become "09:05" whatever the device language.
        newOrderInfo.setPickupTime(String.format(Locale.US, "%02d:%02d", application.getPickUpHour(),
                application.getPickUpMinute()));
        newOrderInfo.setCustomizeOrder(application.getAdditionalInfo());
        // -1 means no special offer applies, and the field is then left unset.
        if (application.getSpecialOfferId() != -1){
            newOrderInfo.setSpecialOfferId(application.getSpecialOfferId());
        }
        return newOrderInfo;
    }

    /**
     * Produces one Item per item and add-on combination, with the quantity for that combination.
     * The unit price is the price with add-ons minus the category discount percent; for example,
     * 1250 cents at 20% gives 1000 cents before conversion by Util.centsToDouble. Each add-on is
     * listed with its own id and price.
     */
    private List<Item> getItems(){
        List <Item> items = new ArrayList<>();
        for (MenuCategoryBean categoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : categoryItem.getMenuItems()) {
                Iterator<List<MenuAddonBean.MenuAddonItem>> addonsSetItereator = menuItem.getOrderedAddonsSet().iterator();
                while (addonsSetItereator.hasNext()) {
                    List<MenuAddonBean.MenuAddonItem> addonsList = addonsSetItereator.next();
                    int quantity = menuItem.getQuantityForOrderedAddons(addonsList);
                    Item item = new Item();
                    item.setId(menuItem.getRestaurantMenuItemId());
                    item.setQty(quantity);
                    double price = menuItem.getPriceWithAddonWithoutDiscountCents(addonsList);
                    item.setPrice(Util.centsToDouble(price - (price * categoryItem.getDiscount() / 100.0)));
                    List<Addon> addons = new ArrayList<>();
                    for (MenuAddonBean.MenuAddonItem addonBean : addonsList) {
                        Addon addon = new Addon();
                        addon.setId(addonBean.getRestaurantMenuAddonItemId().intValue());
                        // Each add-on price is read at that add-on's own price position.
                        addon.setPrice(addonBean.getPrice(addonBean.getPricePosition()));
                        addons.add(addon);
                    }
                    item.setAddons(addons);
                    items.add(item);
                }
            }
        }
        return items;
    }


    /**
     * Only a successful response continues the flow; an error shows a toast and the user stays on
     * this screen.
     */
    private void calculatePaymentFees(){
        subscriptions.add(
                NetworkService
                        .getInstance(getApplication())
                        .calculatePaymentFees(createNewOrderInfo())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<PaymentMethod>>() {
                                       @Override
                                       public void onCompleted() {

                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           Toast.makeText(getActivity(), e.getLocalizedMessage(),
                                                   Toast.LENGTH_SHORT).show();
                                       }

                                       @Override
                                       public void onNext(ArrayList<PaymentMethod> paymentMethods) {
                                           handleCalculatePaymentFeesResponse(paymentMethods);
                                       }
                                   }
                        )
        );
    }

    /**
     * The order is saved into the application before navigating, so the next screen reads the
     * current menu, total and table.
     */
    private void handleCalculatePaymentFeesResponse(ArrayList<PaymentMethod> paymentMethods){
        saveOrder();
        goToNextScreen(paymentMethods);
    }

    /**
     * The returned methods are passed through the application to the screen with fragment id 15.
     */
    private void goToNextScreen(ArrayList<PaymentMethod> paymentMethods){
        getApplication().setPaymentMethods(paymentMethods);
        getMainActivity().selectFragment(15);
    }

    /**
     * The minimum-amount check here only shows an informational dialog and does not stop the save;
     * the zone minimum is used whenever it is not -1.
     */
    private void saveOrder(){
        float deliveryMinAmount;
        if (getApplication().getRestaurantBean().getDeliveryZoneMinAmount() != -1){
            deliveryMinAmount = Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryZoneMinAmount());
        }else{
            deliveryMinAmount = Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryMinAmount());
        }
        checkDeliveryMinAmount(deliveryMinAmount);
        getApplication().setOrderedMenu(mOrderedMenu);
        getApplication().setWantTakeaway(mIsTakeAway);
        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));
        String tableStr = mNewOrderTableET.getText().toString();
        if (TextUtils.isEmpty(tableStr)) {
            getApplication().setTable(0);
        } else {
            getApplication().setTable(Integer.parseInt(tableStr));
        }
    }

    /**
     * The checks run in order: at least one item, a valid pickup time, then a saved phone and
     * name. A missing phone or name opens the dialog, which only updates the profile, so the user
     * must press continue again to reach the fee request. An empty order only logs.
     */
    private void payOrder() {
        IWLogs.d(TAG, "onClick() called");
        if (isOrdered(mOrderedMenu)) {
            if (checkPickupTime()) {
                if (checkPhoneNumber() && checkNameUser()) {
                    calculatePaymentFees();
                }else{
                    createPhoneNameDialog();
                }
            }
        } else {
            IWLogs.d(TAG, "onClick() the order is empty");
        }
    }

    /**
     * Compares cents with cents: the item total after category discounts against the minimum that
     * the caller already converted.
     */
    private void  checkDeliveryMinAmount(float deliveryMinAmoun){
        float totalSumCent = calculateTotalSumCents(mOrderedMenu);
        if (mIsDelivery && deliveryMinAmoun > totalSumCent){
            Util.showDialog(null,
                    getString(R.string.dilog_min_delivery_error_title) + getApplication().getRestaurantBean().getCurrency() + " "
                            + Util.priceInCentsToString(deliveryMinAmoun),
                    getActivity(), null, getString(R.string.dialog_btn_ok_cap),
                    null, null);
        }
    }

    /**
     * Converts the chosen time to milliseconds since midnight. A pickup hour of 0, when the
     * current time is not before opening, is treated as the next day: 00:15 becomes (1440 + 15) *
     * 60,000 = 87,300,000 ms.
     */
    private boolean checkPickupTime(){
        mRestaurantBean = getApplication().getRestaurantBean();
        int pickupTime;
        if (IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() || getApplication().getPickUpHour() != 0){
            pickupTime = (getApplication().getPickUpHour() * 60
                            + getApplication().getPickUpMinute())
                            * 60 * 1000;
        }else{
            pickupTime = (1440
                            + getApplication().getPickUpMinute())
                            * 60 * 1000;
        }
        String errStr = mRestaurantBean.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 300000);
        // For an invalid time, a time before the restaurant minimum is moved up to that minimum
        // and the label is refreshed. False is returned, so payment does not start.
        if (errStr != null) {
            int minTime = mRestaurantBean.getMinimumTime(getApplication().isWantDelivery(),
                    getApplication().isWantTakeaway());
            if (minTime > pickupTime){
                int curHour = minTime / 1000 / 60 / 60;
                int curMinute = (minTime / 1000 / 60) % 60;
                if (curHour == 24){
                    getApplication().setPickUpHour(0);
                }else{
                    getApplication().setPickUpHour(curHour);
                }
                getApplication().setPickUpMinute(curMinute);
                setPickupTime(isAsapOrder);
            }
            // Before opening time, errors that contain the minimum-time text are not shown; any
            // other error, and any error once the restaurant is open, is shown in a dialog.
            if (IWaiterApplication.getInstance().isCurrentTimeLessOpenTime() &&
                    !errStr.contains(getResources().getString(R.string.new_order_dialog_pickuptime_min_time_err))){
                Util.showDialog(null, errStr,
                        getActivity(), null, getString(R.string.dialog_btn_ok_cap),
                        null, null);
            }else if (!IWaiterApplication.getInstance().isCurrentTimeLessOpenTime()){
                Util.showDialog(null, errStr,
                        getActivity(), null, getString(R.string.dialog_btn_ok_cap),
                        null, null);
            }
            return false;
        }
        return true;
    }

    /**
     * An empty value and the literal text "null" both count as missing.
     */
    private boolean checkPhoneNumber(){
        return !ProfileUtils.getProfilePhone(getActivity()).isEmpty() && !ProfileUtils
                .getProfilePhone(getActivity()).equals("null");
    }

    private boolean checkNameUser(){
        return !ProfileUtils.getProfileName(getActivity()).isEmpty() && !ProfileUtils
                .getProfileName(getActivity()).equals("null");
    }

    /**
     * Kept until the server answers, so onUserInfoUpdated can save the phone that was sent.
     */
    private String mPhoneNumber = "";
    private String mUserName = "";
    /**
     * Sends the new name and phone with device info to the server, with this fragment receiving
     * the answer in OnFragmentReceivedResponse. It also saves them to the local profile at once
     * and keeps the other profile fields.
     */
    private void updatePhoneName(String phone, String userName) {
        mPhoneNumber = phone;
        mUserName = userName;
        Context ctx = getActivity();
        Map<String, Object> paramsForUpdate = new LinkedHashMap<>();
        paramsForUpdate.put("name", userName);
        paramsForUpdate.put("phone", phone);
        Util.addDeviceInfoToParams(paramsForUpdate);
        new IWaiterRequest(IWaiterRequest.UPDATE_USER_INFO, paramsForUpdate
                , this, getActivity()).makeRequest();
        ProfileUtils.saveUser(ctx, userName, ProfileUtils.getProfileAddress(ctx),
                ProfileUtils.getProfileFloor(ctx),phone, ProfileUtils.getProfilePostcode(ctx),
                ProfileUtils.isDoNotWishToBeContacted(ctx));
    }

    /**
     * Only the missing fields get an input: both fields, only the phone, or only the name.
     */
    private void createPhoneNameDialog(){
        Context ctx = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        TextView titleTv = new TextView(ctx);
        EditText etTel = new EditText(ctx);
        EditText etName = new EditText(ctx);
        titleTv.setText(getString(R.string.please_fill_phone_name));
        titleTv.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleTv.setPadding(0, 15, 0, 15);
        titleTv.setTextSize(20);
        titleTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        dialogBuilder.setCustomTitle(titleTv);
        LinearLayout ll = new LinearLayout(ctx);
        ll.setPadding(25, 0, 25, 0);
        if (!checkPhoneNumber() && !checkNameUser()){
            fillPhoneEt(ctx, etTel, ll);
            fiillNameEt(ctx, etName, ll);
        }else if (!checkPhoneNumber()){
            fillPhoneEt(ctx, etTel, ll);
        }else if (!checkNameUser()){
            fiillNameEt(ctx, etName, ll);
        }
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogBuilder.setView(ll);
        // The positive button gets no listener here; its click handler is replaced in onShow, so
        // the dialog stays open until the entries pass validation and alert.dismiss is called.
        dialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok_cap), null);
        final  AlertDialog alert = dialogBuilder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
                yesBtn.setTypeface(IWaiterFonts.get(ctx).getDaxCompactMedium());
                yesBtn.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                yesBtn.setTextSize(18);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first branch needs both fields missing and both entries valid.
                        // Otherwise a valid phone alone, or a valid name alone, is saved together
                        // with the stored value of the other field. When every check fails, the
                        // dialog stays open and the field errors stay visible.
                        if (!checkPhoneNumber() && isTelNumberFilledCorrectly(etTel)
                                && !checkNameUser() && isNameFilledCorrectly(etName)) {
                            updatePhoneName(etTel.getText().toString(), etName.getText().toString());
                            alert.dismiss();
                        }else if (!checkPhoneNumber() && isTelNumberFilledCorrectly(etTel)){
                            updatePhoneName(etTel.getText().toString(),
                                    ProfileUtils.getProfileName(ctx));
                            alert.dismiss();
                        }else if (!checkNameUser() && isNameFilledCorrectly(etName)){
                            updatePhoneName(ProfileUtils.getProfilePhone(ctx),
                                    etName.getText().toString());
                            alert.dismiss();
                        }
                    }
                });
            }
        });
        alert.show();
    }

    private void fiillNameEt(Context ctx, EditText etName, LinearLayout ll) {
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        etName.setTextSize(24);
        etName.setHint(R.string.new_order_fragment_missing_name);
        etName.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT));
        ll.addView(etName);
    }

    private void fillPhoneEt(Context ctx, EditText etTel, LinearLayout ll) {
        etTel.setInputType(InputType.TYPE_CLASS_PHONE);
        etTel.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        etTel.setTextSize(24);
        etTel.setHint(R.string.new_order_fragment_missing_phone);
        etTel.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT));
        ll.addView(etTel);
    }

    /**
     * Accepts 4 to 15 characters inclusive; "123" and a 16-digit entry both set an error on the
     * field.
     */
    private boolean isTelNumberFilledCorrectly(EditText tel){
        if(tel.getText().length() < 4 ){
            tel.setError(getMainActivity().getResources().getString(R.string.new_order_fragment_enter_phone_min));
            return false;
        }else if (tel.getText().length() > 15) {
            tel.setError(getMainActivity().getResources().getString(R.string.new_order_fragment_enter_phone_max));
            return false;
        }
        return true;
    }

    /**
     * Any non-empty text passes, including spaces only.
     */
    private boolean isNameFilledCorrectly(EditText name){
        if (name.getText().length() == 0){
            name.setError(getMainActivity().getResources().getString(R.string.new_order_fragment_enter_name));
            return false;
        }
        return true;
    }

    /**
     * An order id of 0 leaves the number label as the layout defines it.
     */
    private void setOrderNumber(View v) {
        if (getApplication().getOrderId()!= 0) {
            TextView mOrderNumber = (TextView) v.findViewById(R.id.new_order_order_number_tv);
            mOrderNumber.setText(getString(R.string.new_order_order) + " #" +
                    getApplication().getOrderId());
        }
    }

    /**
     * Inflates one row per item and add-on combination, and the first row of each category also
     * shows the category header. Add-ons with price position -1 get a "+" prefix and others are
     * only indented, each with its own price line under the item price. Discount rows show the
     * discount for the row's quantity, e.g. 1250 cents x 2 at 20% gives 500 cents.
     */
    private void addOrderedDishes(LayoutInflater inflater, ViewGroup container, LinearLayout mMenuLayout) {
        View mMenuItemLayout;
        for (MenuCategoryBean menuCategory : mOrderedMenu) {
            boolean isHeaderPrinted = false;
            for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                Iterator<List<MenuAddonBean.MenuAddonItem>> addonsSetItereator = menuItem.getOrderedAddonsSet().iterator();
                while (addonsSetItereator.hasNext()) {
                    List<MenuAddonBean.MenuAddonItem> addonsList = addonsSetItereator.next();
                    final int quantity = menuItem.getQuantityForOrderedAddons(addonsList);
                    // Each shown item id is recorded, including items with several add-on
                    // combinations; the set keeps a single copy.
                    mOrderedIds.add(menuItem.getRestaurantMenuItemId());
                    mMenuItemLayout = inflater.inflate(R.layout.menu_category_item_layout, container, false);
                    mMenuLayout.addView(mMenuItemLayout);
                    if (!isHeaderPrinted){
                        isHeaderPrinted = printHeader(menuCategory, mMenuItemLayout);
                    }
                    final ImageView plusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_plus_btn);
                    final ImageView minusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_minus_btn);
                    final TextView quantityTv = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_quantity_tv);
                    final TextView mMenuItemName = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_tv);
                    final TextView mMenuItemPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_price_tv);
                    final TextView mItemDiscount = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_dicount_tv);
                    final TextView mItemDiscountPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_discount_price_tv);
                    final View mItemDiscountLt = mMenuItemLayout.findViewById(R.id.menu_item_discount_lt);
                    final Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
                    mMenuItemName.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mItemDiscount.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mMenuItemPrice.setTypeface(mDaxCompactMedium);
                    mItemDiscountPrice.setTypeface(mDaxCompactMedium);
                    // The name and price texts are built line by line, so each add-on line in the
                    // name column matches a price line.
                    final StringBuilder nameStr = new StringBuilder(menuItem.getTitle());
                    final StringBuilder priceStr = new StringBuilder(getApplication().getRestaurantBean().getCurrency() + " "
                            + Util.priceToString(Util.centsToDouble(menuItem.getPriceWithAddonWithoutDiscountCents(addonsList))));
                    Iterator<MenuAddonBean.MenuAddonItem> addonsIterator = addonsList.iterator();
                    while (addonsIterator.hasNext()){
                        MenuAddonBean.MenuAddonItem addon = addonsIterator.next();
                        if (addon.getPricePosition() == -1){
                            nameStr.append("\n+ ");
                        }else{
                            nameStr.append("\n   ");
                        }
                        nameStr.append(addon.getTitle());

                        priceStr.append("\n").append(getApplication().getRestaurantBean().getCurrency()).append(" ");
                        priceStr.append(Util.priceToString(addon.getPrice(-1)));
                    }

                    mMenuItemName.setText(nameStr.toString());
                    mMenuItemPrice.setText(priceStr.toString());
                    plusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setVisibility(View.VISIBLE);
                    quantityTv.setTypeface(mDaxCompactMedium);
                    quantityTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                    quantityTv.setText(String.valueOf(quantity) + "x");
                    addPlusMinusBtnClickListeners(menuItem, menuCategory, plusBtn, minusBtn, quantityTv
                            , mMenuItemName, mMenuItemPrice, addonsList, mItemDiscountLt, mItemDiscountPrice);

                    // The discount row appears only for a positive category discount.
                    if (menuCategory.getDiscount() > 0) {
                        mItemDiscountLt.setVisibility(View.VISIBLE);
                        mItemDiscount.setText(String.format("- %d%% %s", menuCategory.getDiscount(),
                                getActivity().getString(R.string.new_order_discount)));
                        float discountPriceCents = (float) (menuItem.getPriceWithAddonWithoutDiscountCents(addonsList)
                                * quantity * menuCategory.getDiscount() / 100.0);
                        mItemDiscountPrice.setText("- " + getApplication().getRestaurantBean().getCurrency() + " "
                        + Util.priceInCentsToString(discountPriceCents));
                    }
                }
            }
        }
    }

    /**
     * Lists each missing item's title on its own line after the heading text; the add-on variant
     * below does the same for add-ons.
     */
    private StringBuilder createStringItemNotFound (ArrayList<MenuItemBean> missingItem){
        StringBuilder missingMessage = new StringBuilder();
        missingMessage.append(getActivity().getString(R.string.my_orders_fragment_missing_item));
        for (int i = 0; i < missingItem.size(); i++){
            missingMessage.append("- ").append(missingItem.get(i).getTitle()).append("\n");
        }
        return missingMessage;
    }

    private StringBuilder createStringAddonNotFound (ArrayList<MenuAddonBean.MenuAddonItem> missingAddons){
        StringBuilder missingMessage = new StringBuilder();
        missingMessage.append(getActivity().getString(R.string.my_orders_fragment_missing_addons));
        for (int i = 0; i < missingAddons.size(); i++){
            missingMessage.append("- ").append(missingAddons.get(i).getTitle()).append("\n");
        }
        return missingMessage;
    }

    /**
     * The OK button only closes the dialog.
     */
    private void createMissingItemOrAddonDialog (StringBuilder missingMessage){
        Util.showDialog(null, missingMessage.toString(),
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, getActivity().getString(R.string.dialog_btn_ok_cap),
                null, null);
    }

    private void setTypeFace(View v) {
        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        Typeface daxCompactBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();
        ((TextView) v.findViewById(R.id.new_order_order_number_tv)).setTypeface(daxCompactBold);
        mOrderDate.setTypeface(daxCompactBold);
        mTotal.setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_tot_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_forgot_something)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_customize)).setTypeface(mDaxCompactRegular);
        mDeliveryTv.setTypeface(mDaxCompactMedium);
        mPickUpTimeTv.setTypeface(mDaxCompactMedium);
        mNewOrderTableET.setTypeface(mDaxCompactRegular);
        backToMenu.setTypeface(mDaxCompactMedium);
        mAddCommentBtn.setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_custom_message)).setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_type_collection_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_table_tv)).setTypeface(mDaxCompactRegular);
        mTypeOrder.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mContinue.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
    }

    /**
     * Always returns true, so the caller prints one header per category; the header lives in the
     * layout of that category's first row.
     */
    private boolean printHeader(MenuCategoryBean menuCategory, View mMenuItemLayout){
        final TextView mCategoryTitle = (TextView) mMenuItemLayout.findViewById(R.id.menu_category_header_tv);
        mCategoryTitle.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        mCategoryTitle.setTypeface(IWaiterFonts.get(getActivity())
                .getDaxCompactRegular());
        mCategoryTitle.setVisibility(View.VISIBLE);
        mCategoryTitle.setText(menuCategory.getTitle());
        View separator = mMenuItemLayout.findViewById(R.id.grey_separator);
        // Keyed by category id, giving one entry per category, which matches the one header
        // printed per category.
        headers.put(menuCategory.getId(), new HeaderViewsContainer(mCategoryTitle, separator));
        return true;
    }

    /**
     * Each row's handlers capture that row's item, category and add-on combination, so a click
     * changes only that combination's quantity and then recalculates the whole order.
     */
    private void addPlusMinusBtnClickListeners(final MenuItemBean menuItem, final MenuCategoryBean menuCategory, final ImageView plusBtn
                , final ImageView minusBtn, final TextView quantityTv, final TextView menuItemName, final TextView menuItemPrice
                , final List<MenuAddonBean.MenuAddonItem> addonsList, final View discountLt, final TextView menuItemDiscount) {
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                IWLogs.d(TAG+".mPlus", String.valueOf(menuItem.getTitle()));
                // The quantity changes first, so the minimum-delivery check and calculateTotal see
                // the new amount; adding never opens the minimum dialog.
                menuItem.addItemWithAddon(1, addonsList);
                checkingMinDeliveryAmount(false);
                calculateTotal();
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, addonsList, false);
                plusBtn.setVisibility(View.VISIBLE);
                // The row's discount amount is rounded to whole cents, e.g. 1250 x 3 x 20 / 100 =
                // 750.
                float discountPriceCents = Math.round(menuItem.getPriceWithAddonWithoutDiscountCents(addonsList) * menuItem.getQuantityForOrderedAddons(addonsList) * menuCategory.getDiscount() / 100.0);
                menuItemDiscount.setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", "Item", menuItem.getTitle());
                MixpanelHelper.getInstance(getContext()).trackItemAddedToCartEvent(
                        menuCategory.getTitle(), menuItem.getTitle(),
                        Util.priceInCentsToString(Math.round(menuItem.getMenuItemPriceInCents())));
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Order Screen", "Item", menuItem.getTitle());
                MixpanelHelper.getInstance(getContext()).trackItemRemovedFromCartEvent(
                        menuCategory.getTitle(), menuItem.getTitle(),
                        Util.priceInCentsToString(Math.round(menuItem.getMenuItemPriceInCents())));
                IWLogs.d(TAG+".mMinus", String.valueOf(menuItem.getTitle()));
                // After the decrease, falling below the delivery minimum opens the choice dialog,
                // and then the totals are recomputed.
                menuItem.decreaseItemQuantity(addonsList);
                minusBtn.setVisibility(View.GONE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds, addonsList, false);
                checkingMinDeliveryAmount(true);
                calculateTotal();
                double discountPriceCents = Math.round(menuItem.getPriceWithAddonWithoutDiscountCents(addonsList) * menuItem.getQuantityForOrderedAddons(addonsList) * menuCategory.getDiscount() / 100.0);
                menuItemDiscount.setText("- " + getApplication().getRestaurantBean().getCurrency() + " " + Util.priceInCentsToString(discountPriceCents));
                //quantity == 0
                if (menuItem.getQuantityForOrderedAddons(addonsList)==0){
                    // The row stays in the layout with all of its views hidden.
                    menuItemPrice.setVisibility(View.GONE);
                    menuItemName.setVisibility(View.GONE);
                    minusBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.GONE);
                    quantityTv.setVisibility(View.GONE);
                    discountLt.setVisibility(View.GONE);

                    // Stays true only if no item in any ordered category has a quantity above
                    // zero.
                    boolean backToMenu = true;
                    for (MenuCategoryBean category : mOrderedMenu) {
                        boolean eraseHeader = true;
                        for (MenuItemBean item : category.getMenuItems()) {
                            if (item.getQuantity() > 0) {
                                eraseHeader = false;
                                backToMenu = false;
                                break;
                            }
                        }
                        //erase subsection header
                        if (eraseHeader){
                            HeaderViewsContainer viewsContainer = headers.get(category.getId());
                            viewsContainer.mHeader.setVisibility(View.GONE);
                            viewsContainer.mSeparator.setVisibility(View.GONE);
                        }
                    }

                    //if nothing is left in the order - show dialog
                    if (backToMenu) {
                        // Emptying the cart also drops the promo code, the delivery validation and
                        // the comment from the application, hides the continue button and clears
                        // the application's ordered-id set.
                        getApplication().setPromoCodeResponse(null);
                        getApplication().setDeliveryWasValidated(false);
                        removePromoCode();
                        getApplication().setAdditionalInfo(null);
                        Util.showDialog(getString(R.string.new_order_no_order_title), getString(R.string.new_order_no_order_msg), getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getMainActivity().selectFragment(1);
                                getApplication().setWantDelivery(false);
                            }
                        }, getString(R.string.new_order_back_to_menu),
                                null, null);
                        mContinue.setVisibility(View.GONE);
                        getApplication().getOrderedIds().clear();
                    }
                }
            }
        });
    }

    /**
     * @param delete
     * true -  if delete from new order fragment
     * false -  if add to new order fragment
     */
    private void checkingMinDeliveryAmount(boolean delete){
        // Only delivery orders are checked. Falling below the minimum hides the delivery rows
        // unless zone pricing still shows them, and only a removal opens the dialog; reaching the
        // minimum shows them again if isNeedToShowDelivery agrees.
        if (mIsDelivery){
            if (isTotalLessMinDeliveryAmount()) {
                if (delete){
                    showErrorDeliveryDialog(getApplication().getRestaurantBean().getDeliveryZoneMinAmount() != -1);
                }
                if (!isNeedToShowDelivery()) {
                    setVisibilityDeliveryLl(View.GONE);
                }
            } else {
                if (isNeedToShowDelivery()){
                    setVisibilityDeliveryLl(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // No view when onCreateView found no restaurant bean: nothing to refresh.
        if (getView() == null) {
            super.onResume();
            return;
        }
        // Refreshes the comment label each time the screen resumes; with an empty or null comment
        // only the button text changes and the message view keeps its text.
        if (getApplication().getAdditionalInfo() != null && !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        }else{
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
        super.onResume();
    }

    /**
     * Returns true as soon as any item in the ordered categories has a positive quantity.
     */
    private boolean isOrdered(ArrayList<MenuCategoryBean> mOrderedMenu) {
        for (MenuCategoryBean menuCategoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryItem.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums each ordered item's total price with its category discount passed in; special offers,
     * promo codes and delivery are not included. An empty list gives 0.
     */
    public static float calculateTotalSumCents(ArrayList<MenuCategoryBean> mOrderedMenu){
        float totalSumCents = 0;
        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    /**
     * Sums in the same way as calculateTotalSumCents, so both give the same result for the same
     * menu.
     */
    public static float calculateSubTotalSumCents(ArrayList<MenuCategoryBean> mOrderedMenu){
        float totalSumCents = 0;
        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    /**
     * Subtracts the rounded percent: 1799 cents at 15% gives 269.85, rounded to 270, so 1529. A
     * null code returns the sum unchanged.
     */
    public static float calculateTotalSumCentsWithPromoCodeDiscount(float totalSumCents, PromoCode promoCode){
        return  promoCode != null ? totalSumCents - Math.round((promoCode.getDiscountPercent() * totalSumCents) / 100) : totalSumCents;
    }

    /**
     * The discount is taken from the item total of mOrderedMenu, not from the argument, and
     * rounded to whole cents: 2000 at 10% gives 2000 - 200 = 1800.
     */
    public float calculateTotalSumCentsWithSpecialOfferDiscount(float totalSumCents, int speicalOfferDiscount){
        return totalSumCents - Math.round((calculateTotalSumCents(mOrderedMenu)* speicalOfferDiscount) / 100);
    }

    //This function calculates total price including promo codes and special offers
    private float calculateTotalInCents(ArrayList<MenuCategoryBean> orderedMenu , boolean needIncludeSpecialOffer, boolean needIncludePromocode){
        // The discounts compound, because the promo percent applies to the total already reduced
        // by the special offer. Example: 2000 cents with a 10% offer and a 15% code gives 1800 and
        // then 1800 - 270 = 1530, not 2000 minus 25%. A null menu gives 0.
        float total = 0;
        if (orderedMenu != null) {
            total = calculateTotalSumCents(orderedMenu);
            SpecialOffer specialOffer = null;
            // As in initSpecialOffer, only the restaurant's first offer is taken.
            ArrayList<SpecialOffer> specialOfferArray = getApplication().getRestaurantBean().getSpecialOffers();
            if (specialOfferArray != null && !specialOfferArray.isEmpty()) {
                specialOffer = specialOfferArray.get(0);
            }
            //calculate special offer discount if needIncludeSpecialOffer == true
            if (needIncludeSpecialOffer && specialOffer != null && specialOffer.getOfferTypeId() == 2L
                    && total >= specialOffer.getMinimumAmount() * 100){
                // Only percent offers (type 2) change the amount; a free-delivery offer leaves the
                // item total unchanged.
                total = calculateTotalSumCentsWithSpecialOfferDiscount(total, specialOffer.getDiscountPercent());
            }
            //calculate promocode discount if needIncludePromocode == true
            if (needIncludePromocode && getApplication().getPromoCodeResponse() != null) {
                PromoCode promoCode = getApplication().getPromoCodeResponse().getPromoCode();
                if (promoCode != null) {
                    total = calculateTotalSumCentsWithPromoCodeDiscount(total, promoCode);
                }
            }
        }
        return total;
    }

    /**
     * Keeps menu order and adds each category once, at its first item with a positive quantity;
     * the result shares the category objects with the input list.
     */
    public static ArrayList<MenuCategoryBean> createOrderedMenu(List<MenuCategoryBean> mRestaurantMenu){
        ArrayList<MenuCategoryBean> mOrderedMenu = new ArrayList<>();
        for (MenuCategoryBean menuCategory : mRestaurantMenu) {
            for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    mOrderedMenu.add(menuCategory);
                    break;
                }
            }
        }
        return mOrderedMenu;
    }

    /**
     * Recomputes everything after a quantity change. setSpecialOffer must run before setTotal,
     * because it may change mTotalSumCents and the free-delivery flag that setTotal reads.
     */
    public void calculateTotal(){
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);
        PromoCodeResponse response = getApplication().getPromoCodeResponse();
        if (response != null && response.getPromoCode() != null){
                applyPromoCodeDiscount(mTotalSumCents, response.getPromoCode());
        }
        getApplication().setTotalOrderSum(Util.centsToDouble(Math.round(mTotalSumCents)));
        setSpecialOffer();
        setTotal();
        updateSubtotalPrice();
    }

    /**
     * Falls back to an empty currency when the application or the restaurant bean is missing.
     */
    private void updateSubtotalPrice(){
        String currency = "";
        if (getApplication()!= null && getApplication().getRestaurantBean() != null) {
            currency = getApplication().getRestaurantBean().getCurrency();
        }
        subtotalAmount.setText(currency + " " + Util.priceInCentsToString(calculateSubTotalSumCents(mOrderedMenu)));
    }

    /**
     * True while a free-delivery special offer applies; only setSpecialOffer and
     * hideSpecialOfferView set or clear it.
     */
    private boolean specialOfferFreeDelivery;
    private void checkDeliveryPriceCent(){
        mDeliveryAmountCents = Util.doubleToCents((float) getApplication().getDeliveryFee());
    }

    /**
     * Pairs a category header with its separator so the two can be hidden together.
     */
    private class HeaderViewsContainer{
        private TextView mHeader;
        private View mSeparator;

        private HeaderViewsContainer(TextView mHeader, View mSeparator) {
            this.mHeader = mHeader;
            this.mSeparator = mSeparator;
        }
    }

    /**
     * Only user-info update answers are handled; other responses are ignored.
     */
    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof  UpdateUserInfoResponse){
            onUserInfoUpdated((UpdateUserInfoResponse)serverResponse);
        }
    }
    /**
     * On success the phone sent in updatePhoneName is saved to the profile again; on failure an
     * error dialog is shown and the locally saved values stay as they are.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response){
        if (response.isResultIsOK()){
            ProfileUtils.saveProfilePhone(getActivity(), mPhoneNumber);
        } else{
            Util.showDialog(getString(R.string.my_profile_dialog_title),
                            getString(R.string.my_profile_dialog_updating_info_error),
                            getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            getString(R.string.dialog_btn_ok_cap),null,
                            null,
                            101);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("NewOrderFragment onDestroyView called");
    }
}
