/*
 * Collects a customer's delivery details (name, phone, address, floor, postcode) and validates
 * them before the order moves on. The restaurant's delivery price mode decides which of two
 * layouts is shown and how validation works. In postcode mode the postcode is checked by the
 * server through IWaiterRequest, and the answer comes back through OnFragmentReceivedResponse. In
 * zone mode a typed or remembered address goes through an address search, then a geocode lookup,
 * then a delivery-zone check, and the result sets isAddressReadyForUse. On creation the user's
 * profile is fetched and saved, and the fields are then filled from application state, the profile
 * and a local history. A valid submission stores the data in the application and history, may send
 * a profile update, and then navigates.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DeliveryAddressesHistory;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.other.ZoneBaseUtils;
import com.jalnetro.jalnetro.response.CheckZipCodeResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeliveryAddressFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    private static final String TAG = "DeliveryAddressFragment";

    private EditText deliveryAddressNameEt;
    /**
     * Telephone field for zone mode. postcodeModeTelephoneEt is the postcode-mode one, and
     * getTelephone picks between them by mode.
     */
    private AutoCompleteTextView mDeliveryTelephoneEt;
    private AutoCompleteTextView postcodeModeAddressEt;


    private EditText mDeliveryPostcodeEt;
    private EditText deliveryFloorEt;

    private ImageView checkedAddressIcon;

    //stack navigation menu
    private TextView mOverviewNavigationStack, mTimeNavigationStack, mAddressNavigationStack, mCheckoutNavigationStack;
    private ImageView mCurrentPositionInStack, mCurrentPositionTick;

    private View mInflaterView;
    private TextView mValidateTv;

    /**
     * Past addresses and phones loaded from file; they feed the autocomplete adapters and get each
     * confirmed address/phone pair added and saved back.
     */
    private DeliveryAddressesHistory mHistoryHelper;
    private ProgressBar progressBar;
    // zone base views
    private LinearLayout zoneBaseLl, postCodeBaseLl;
    /**
     * In zone mode the address is a click-only TextView: tapping it opens the address search
     * screen instead of accepting typed text.
     */
    private TextView mDeliveryAddressEt, deliveryAddressNameTv;
    private AutoCompleteTextView postcodeModeTelephoneEt;


    /**
     * Set only by onDeliveryZonesDataReceived: true when the zone check accepted the current
     * zone-mode address. fieldsValidated and checkAddresses both depend on it, so a zone-mode
     * order cannot proceed until a zone response has arrived.
     */
    private boolean isAddressReadyForUse;
    private TextView nameWarningTv;
    private TextView addressWarningTv;
    private TextView telephoneWarningTv;

    private static final int POSTCODE_DELIVERY_MODE = 0;
    private static final int ZONE_BASE_DELIVERY_MODE = 1;

    /**
     * Raw mode id from the restaurant bean; every mode test goes through
     * ZoneBaseUtils.isZoneBaseDeliveryMode rather than comparing against the constants above.
     */
    private int deliveryMode;
    private TextView warningMessageTv;
    private LinearLayout warningLl;
    private LinearLayout distanceInfoLl;
    private TextView maxDistanceTextView;
    private TextView yourDistanceTextView;
    private ImageView closeDistanceMessage;
    /**
     * Tracks whether the distance details panel is shown. The close icon and the warning text both
     * toggle through this one flag, so either of them opens or closes the same panel.
     */
    private boolean isWarningMessageOpen;


    public static DeliveryAddressFragment newInstance() {
        DeliveryAddressFragment fragment = new DeliveryAddressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the view only when the restaurant bean is loaded; otherwise it recreates the activity
     * and returns null, because mode, currency and country are all read from that bean.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog("DeliveryAddressFragment RESTAURANT BEEN WAS NULL");
            return null;
        }

        sendCrashliticLog("DeliveryAddressFragment onCreateView called");

        // The history is loaded before any request is started, because setupAutoFill reads it when
        // the user info arrives.
        mInflaterView = inflater.inflate(R.layout.delivery_address_fragment_layout, container, false);
        mHistoryHelper = DeliveryAddressesHistory.loadFromFile(getActivity());
        deliveryMode = getApplication().getRestaurantBean().getDeliveryPriceModeId();

        mValidateTv = (TextView) mInflaterView.findViewById(R.id.delivery_address_validate_tv);
        progressBar = (ProgressBar) mInflaterView.findViewById(R.id.delivery_address_progress_bar);

        // Must exist before gettingUserInfoRequest, which adds its subscription to it.
        subscriptions = new CompositeSubscription();

        // initPostcodeBaseViews has to run before initZoneBaseViews, because the latter puts a
        // click listener on mDeliveryPostcodeEt, which the former looks up. initZoneBaseViews also
        // finds the warning views that removeErrorsFields and checkInvalidFields use.
        initNameField();
        initPostcodeBaseViews();
        initZoneBaseViews();
        hideShowZoneBaseViews();

        // Asynchronous: the fields are filled only when the user info response arrives, not before
        // this method returns.
        gettingUserInfoRequest();
        mValidateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onValidate();
            }
        });

        addCharFilters();
        createStackNavigationMenu();
        setupFonts(mInflaterView);

        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Address");

        return mInflaterView;

    }

    /**
     * Blocks special characters in the zone-mode telephone and address views. The whole inserted
     * text is tested as one substring of the blocked set: typing "#" returns "" and drops it,
     * while pasting "a#" is not a substring and is kept. Returning null accepts the input
     * unchanged.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String blockCharacterSet = "\"~#^|$%*!@':;?{}=!$^'×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪";

            if (source != null && blockCharacterSet.contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    private void initNameField() {
        deliveryAddressNameTv = (TextView) mInflaterView.findViewById(R.id.delivery_address_name_tv);
        deliveryAddressNameEt = (EditText) mInflaterView.findViewById(R.id.delivery_address_name_et);
        // Turning off view-state saving keeps the system from restoring old text over the values
        // that setupAutoFill writes.
        deliveryAddressNameEt.setSaveEnabled(false);
    }

    private void initPostcodeBaseViews() {
        postCodeBaseLl = (LinearLayout) mInflaterView.findViewById(R.id.postcodeBaseLl);
        postcodeModeAddressEt = (AutoCompleteTextView) mInflaterView.findViewById(R.id.delivery_address_address_postcode_mode_et);
        mDeliveryPostcodeEt = (EditText) mInflaterView.findViewById(R.id.delivery_address_postcode_et);
        postcodeModeTelephoneEt = (AutoCompleteTextView) mInflaterView.findViewById(R.id.delivery_address_telephone_postcode_mode_et);

        mDeliveryPostcodeEt.setSaveEnabled(false);
        postcodeModeAddressEt.setSaveEnabled(false);
        postcodeModeTelephoneEt.setSaveEnabled(false);
    }

    private void initZoneBaseViews() {
        zoneBaseLl = (LinearLayout) mInflaterView.findViewById(R.id.zoneBaseLl);
        mDeliveryTelephoneEt = (AutoCompleteTextView) mInflaterView.findViewById(R.id.delivery_address_telephone_et);
        mDeliveryAddressEt = (TextView) mInflaterView.findViewById(R.id.delivery_address_address_et);
        deliveryFloorEt = (EditText) mInflaterView.findViewById(R.id.delivery_address_floor_et);
        checkedAddressIcon = (ImageView) mInflaterView.findViewById(R.id.delivery_address_checked_icon);

        // Tapping the postcode field does not edit it in place; it opens the delivery areas
        // screen, and the chosen postcode comes back through the application's delivery-areas
        // postcode.
        mDeliveryPostcodeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDeliveryAreas();
            }
        });
        mDeliveryAddressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearchAddressesScreen();
            }
        });

        setupWarningView();

    }

    /**
     * Shows exactly one of the two field groups, so getters such as getTelephone and getAddress
     * read whichever group is visible.
     */
    private void hideShowZoneBaseViews() {
        if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            zoneBaseLl.setVisibility(View.VISIBLE);
            postCodeBaseLl.setVisibility(View.GONE);
        } else {
            zoneBaseLl.setVisibility(View.GONE);
            postCodeBaseLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All warnings start hidden. The far-away warning row is shown only when the zone check fails,
     * and tapping its text opens the distance details.
     */
    private void setupWarningView() {
        nameWarningTv = (TextView) mInflaterView.findViewById(R.id.name_warning_tv);
        addressWarningTv = (TextView) mInflaterView.findViewById(R.id.address_warning_tv);
        telephoneWarningTv = (TextView) mInflaterView.findViewById(R.id.telephone_warning_tv);
        warningMessageTv = (TextView) mInflaterView.findViewById(R.id.address_far_away_warning);

        warningLl = (LinearLayout) mInflaterView.findViewById(R.id.warningLl);
        warningLl.setVisibility(View.GONE);

        distanceInfoLl = (LinearLayout) mInflaterView.findViewById(R.id.distanceInfoLL);
        maxDistanceTextView = (TextView) mInflaterView.findViewById(R.id.delivery_address_maximum_distance);
        yourDistanceTextView = (TextView) mInflaterView.findViewById(R.id.delivery_address_your_distance);

        closeDistanceMessage = (ImageView) mInflaterView.findViewById(R.id.warning_message_open_close);
        closeDistanceMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloseViewWithAnim(distanceInfoLl);
            }
        });
        warningMessageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistancesMessage();
            }
        });
    }

    private void showDistancesMessage() {
        openCloseViewWithAnim(distanceInfoLl);
    }

    /**
     * Toggles by the shared flag rather than by the view's own visibility. When closing, the
     * slide-down animation starts and the view is set to GONE straight away.
     */
    private void openCloseViewWithAnim(LinearLayout view) {
        if (isWarningMessageOpen) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
            view.setVisibility(View.GONE);
            isWarningMessageOpen = false;
        } else {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
            isWarningMessageOpen = true;
        }
    }

    /**
     * Stores the typed name before leaving so that autoFillName can put it back when this screen
     * is rebuilt.
     */
    private void goToSearchAddressesScreen() {
        getApplication().setDeliveryName(getName());
        getMainActivity().selectFragment(22);
    }

    /**
     * Runs after the framework restores view state, so any warning left visible is hidden again on
     * return.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        removeErrorsFields();
    }

    /**
     * Fetches the current user's profile on the io scheduler and handles it on the main thread.
     * isAdded guards the activity calls, because the response can arrive after the fragment has
     * been detached. On error only the progress bar is hidden and no autofill happens.
     */
    private void gettingUserInfoRequest() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(
                NetworkService.getInstance(getContext())
                        .getUserInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserInfoBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) {
                                    getMainActivity().hideProgressBar();
                                }
                            }

                            @Override
                            public void onNext(UserInfoBean userInfo) {
                                onUserInfoDataReceived(userInfo);
                            }
                        })
        );

    }

    /**
     * The profile is saved before setupAutoFill, because setupAutoFill reads its values back
     * through ProfileUtils.
     */
    private void onUserInfoDataReceived(UserInfoBean userInfo) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        ProfileUtils.saveUser(getActivity(), userInfo);
        setupAutoFill();
    }

    /**
     * Hides the warning texts only; red backgrounds set by checkInvalidFields stay as they are.
     */
    private void removeErrorsFields() {
        nameWarningTv.setVisibility(View.GONE);
        addressWarningTv.setVisibility(View.GONE);
        telephoneWarningTv.setVisibility(View.GONE);
    }

    /**
     * Keeps both the typed name and the current postcode in the application so that the name and
     * postcode autofill can restore them after the areas screen.
     */
    private void goToDeliveryAreas() {
        getApplication().setDeliveryName(getName());
        getApplication().setDeliveryAreasPostCode(getPostcode());
        getMainActivity().selectFragment(21);
    }

    /**
     * Besides fonts, this sets the country-specific postcode hint, underlines the far-away
     * warning, and attaches the focus listener that opens the phone history dropdown.
     */
    private void setupFonts(View rootView) {
        Typeface font = IWaiterFonts
                .get(getActivity())
                .getDaxCompactRegular();
        deliveryAddressNameEt.setTypeface(font);
        deliveryAddressNameTv.setTypeface(font);
        mDeliveryTelephoneEt.setTypeface(font);
        postcodeModeTelephoneEt.setTypeface(font);
        mDeliveryAddressEt.setTypeface(font);
        postcodeModeAddressEt.setTypeface(font);
        mDeliveryPostcodeEt.setTypeface(font);
        mDeliveryPostcodeEt.setHint(getHint());
        deliveryFloorEt.setTypeface(font);
        warningMessageTv.setTypeface(font);
        warningMessageTv.setPaintFlags(warningMessageTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mDeliveryTelephoneEt.setOnFocusChangeListener(new OnEditTextFocused());
        postcodeModeTelephoneEt.setOnFocusChangeListener(new OnEditTextFocused());

        nameWarningTv.setTypeface(font);
        addressWarningTv.setTypeface(font);
        telephoneWarningTv.setTypeface(font);

        ((TextView) rootView.findViewById(R.id.delivery_address_telephone_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_address_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_address_postcode_mode_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_telephone_postcode_mode_tv)).setTypeface(font);
        ((TextView) rootView.findViewById(R.id.delivery_address_floor_tv)).setTypeface(font);
        setupPostcodeTitle(rootView);

        ((TextView) rootView.findViewById(R.id.delivery_address_title_tv)).setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactMedium());
        mValidateTv.setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactMedium());
    }

    /**
     * The postcode label reads as a town label for restaurants whose country code is IE and as a
     * postcode label for every other country.
     */
    private void setupPostcodeTitle(View v) {
        TextView mPostcodeTitle = (TextView) v.findViewById(R.id.delivery_address_postcode_tv);
        mPostcodeTitle.setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactRegular());
        if (isIrelandRest()) {
            mPostcodeTitle.setText(getText(R.string.delivery_town));
        } else {
            mPostcodeTitle.setText(getText(R.string.delivery_address_postcode));
        }
    }

    private boolean isIrelandRest() {
        return getApplication().getRestaurantBean().getCountry().getCode().equals("IE");
    }

    /**
     * Marks this screen's step in the checkout progress bar: the address step is shown bold and
     * green, with the tick shown in place of the position marker.
     */
    private void createStackNavigationMenu() {

        mOverviewNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_menu);
        mTimeNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_time);
        mAddressNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_place);
        mCheckoutNavigationStack = (TextView) mInflaterView.findViewById(R.id.stack_activities_checkout);

        setTypefaceAndColorNavigationMenu();

        mCurrentPositionInStack = (ImageView) mInflaterView.findViewById(R.id.iv_place_navigation_stack);
        mCurrentPositionTick = (ImageView) mInflaterView.findViewById(R.id.iv_tick_place);

        mCurrentPositionTick.setVisibility(View.VISIBLE);
        mCurrentPositionInStack.setVisibility(View.INVISIBLE);

    }

    private void setTypefaceAndColorNavigationMenu() {

        // address stack
        mOverviewNavigationStack.setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactMedium());
        mTimeNavigationStack.setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactMedium());
        mAddressNavigationStack.setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactBold());
        mAddressNavigationStack.setTextColor(getResources().getColor(R.color.iwaiter_green));
        mCheckoutNavigationStack.setTypeface(IWaiterFonts
                .get(getActivity())
                .getDaxCompactMedium());
    }

    private void setPostcode(String postcode) {
        mDeliveryPostcodeEt.setText(postcode);
    }

    private String getName() {
        return deliveryAddressNameEt.getText().toString();
    }

    /**
     * In zone mode this always returns "", so any postcode left in the hidden field is ignored.
     */
    private String getPostcode() {
        // zone base mode haven't zip code
        return ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? "" : mDeliveryPostcodeEt.getText().toString().trim();
    }

    private String getTelephone() {
        return ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? mDeliveryTelephoneEt.getText().toString()
                : postcodeModeTelephoneEt.getText().toString();
    }

    private String getAddress() {
        return ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)
                ? mDeliveryAddressEt.getText().toString()
                : postcodeModeAddressEt.getText().toString();
    }

    private String getFloor() {
        return deliveryFloorEt.getText().toString();
    }

    /**
     * In zone mode the order total is checked against the zone minimum whether or not the fields
     * are valid, and a low total shows the minimum-order dialog first. fieldsValidated is true in
     * zone mode only after a successful zone check, so an unchecked address falls to
     * checkInvalidFields. Postcode mode with valid fields goes to the server zip check; with
     * invalid fields it shows a generic error dialog.
     */
    private void onValidate() {
        if (fieldsValidated()) {
            if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                if (isTotalLessMinDeliveryAmount()) {
                    createErrorMinDeliveryDialog();
                } else {
                    checkAddresses();
                }
            } else {
                checkZipCode();
            }
        } else {
            if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)) {
                if (isTotalLessMinDeliveryAmount()) {
                    createErrorMinDeliveryDialog();
                } else {
                    checkInvalidFields();
                }
            } else {
                Util.showDialog(
                        getString(R.string.dilog_error_title),
                        getString(R.string.delivery_address_verify_error_msg),
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        },
                        getString(R.string.dialog_btn_ok_cap),
                        null, null);
            }

        }
    }

    /**
     * The message is the localized prefix followed by currency, a space and the zone minimum
     * amount. The first button switches the order to takeaway, resets the pickup time if ASAP was
     * chosen and clears the delivery-validated flag before navigating. The second button only
     * navigates.
     */
    private void createErrorMinDeliveryDialog() {
        String message = getString(R.string.dilog_min_delivery_zone_error_title);
        Util.showDialog(
                null,
                message + getApplication().getRestaurantBean().getCurrency() + " " +
                        getApplication().getRestaurantBean().getDeliveryZoneMinAmount(),
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getApplication().setWantDelivery(false);
                        getApplication().setWantTakeaway(true);
                        setupMinTakeawayTime(getApplication().isUserPressAssapButton());
                        getApplication().setDeliveryWasValidated(false);
                        getMainActivity().selectFragment(5);
                    }
                },
                getString(R.string.delivery_takeaway_collection),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMainActivity().selectFragment(1);
                    }
                },
                getString(R.string.new_order_back_to_menu));
    }

    /**
     * Adds five minutes to the restaurant's minimum takeaway time, read as milliseconds from
     * midnight as the divisions show, and splits the result into hour and minute. Example:
     * 86,220,000 ms (23:57) plus 300,000 gives 86,520,000, so hour 24 becomes 0 and minute is 1442
     * % 60 = 2, giving 00:02. Nothing changes when ASAP was not pressed.
     */
    private void setupMinTakeawayTime(boolean isAsapPressed) {
        if (isAsapPressed) {
            int delta = 300000; // is 5 minute
            int minTime = getApplication().getRestaurantBean().getMinimumTime(false, true) + delta;
            int minHour = minTime / 1000 / 60 / 60;
            int minMinute = (minTime / 1000 / 60) % 60;
            if (minHour == 24) {
                getApplication().setPickUpHour(0);
            } else {
                getApplication().setPickUpHour(minHour);
            }
            getApplication().setPickUpMinute(minMinute);
        }
    }

    /**
     * Marks only the zone-mode views. An address that has text but failed the zone check gets a
     * red background without the "required" warning. An empty address gets both. A filled phone
     * gets its gray background back.
     */
    private void checkInvalidFields() {
        if (deliveryAddressNameEt.getText().toString().isEmpty()) {
            setNewViewBackground(deliveryAddressNameEt, R.drawable.delivery_zone_base_background_red);
            nameWarningTv.setVisibility(View.VISIBLE);
        } else {
            nameWarningTv.setVisibility(View.GONE);
        }

        if (!isAddressReadyForUse && !mDeliveryAddressEt.getText().toString().isEmpty()) {
            addressWarningTv.setVisibility(View.GONE);
            setNewViewBackground(mDeliveryAddressEt, R.drawable.delivery_zone_base_background_red);
        } else if (mDeliveryAddressEt.getText().toString().isEmpty()) {
            setNewViewBackground(mDeliveryAddressEt, R.drawable.delivery_zone_base_background_red);
            addressWarningTv.setVisibility(View.VISIBLE);
        } else {
            addressWarningTv.setVisibility(View.GONE);
        }

        if (mDeliveryTelephoneEt.getText().toString().isEmpty()) {
            telephoneWarningTv.setVisibility(View.VISIBLE);
            setNewViewBackground(mDeliveryTelephoneEt, R.drawable.delivery_zone_base_background_red);
        } else {
            setNewViewBackground(mDeliveryTelephoneEt, R.drawable.delivery_zone_base_background_gray);
            telephoneWarningTv.setVisibility(View.GONE);
        }
    }


    /**
     * Marks the order as a validated delivery before saving and sending, so the next screen sees
     * delivery chosen. An unchecked address only highlights the invalid fields.
     */
    private void checkAddresses() {
        if (isAddressReadyForUse) {
            getApplication().setWantDelivery(true);
            getApplication().setDeliveryWasValidated(true);
            updateUserProfileAndMakeRequest();
        } else {
            checkInvalidFields();
            Log.d("WRONG", "WRONG ADDRESS");
        }

    }

    /**
     * Compares in cents on both sides: the order total from the current menu selection against the
     * zone minimum converted with Util.doubleToCents.
     */
    private boolean isTotalLessMinDeliveryAmount() {
        float totalOrderedSum = NewOrderFragment.calculateTotalSumCents(
                NewOrderFragment.createOrderedMenu(getApplication().getRestaurantMenu()));
        return totalOrderedSum < Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryZoneMinAmount());
    }


    /**
     * Looks up the saved profile address with the address search service. The result continues to
     * the geocode lookup and then to the zone check, and the progress bar stays visible until one
     * of them ends or fails.
     */
    private void checkExistingAddress(String address) {
        subscriptions.add(
                NetworkService
                        .getInstance(getApplication())
                        .getAddressesSearchObservable(getString(R.string.family_id), address)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<UserAddressesBean>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {
                                onCheckingAddressResponseReceived(userAddressesBeen);

                            }
                        })
        );
    }

    /**
     * Only an unambiguous single match is used. Zero or several matches clear the address text and
     * stop the progress bar, so the user has to pick an address on the search screen.
     */
    private void onCheckingAddressResponseReceived(ArrayList<UserAddressesBean> userAddressesBeen) {
        if (userAddressesBeen.size() == 1) {
            getDetailedAddress(userAddressesBeen.get(0));
        } else {
            progressBar.setVisibility(View.GONE);
            mDeliveryAddressEt.setText("");
        }

    }

    /**
     * Attaches the geocode result to the bean and stores the bean in the application before the
     * zone check, because checkDeliveryZone reads its coordinates from that geocode. The progress
     * bar is left visible here and is hidden when the zone response arrives.
     */
    private void getDetailedAddress(final UserAddressesBean addressesBean) {

        subscriptions.add(
                NetworkService.getInstance(getContext())
                        .getGeocodeDataByPlaceId(addressesBean.getPlaceId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeocodeBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(GeocodeBean geocodeBean) {
                                if (geocodeBean != null) {
                                    addressesBean.setGeocodeBean(geocodeBean);
                                    getApplication().setUserAddressesBean(addressesBean);
                                    mDeliveryAddressEt.setText(addressesBean.getDescription());
                                    checkDeliveryZone(addressesBean);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        })
        );
    }

    /**
     * Sends the trimmed postcode and restaurant id; the answer arrives as a CheckZipCodeResponse
     * in OnFragmentReceivedResponse and is handled by onZipCodeChecked.
     */
    private void checkZipCode() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("zipCode", getPostcode());
        params.put("restaurantId", getApplication().getRestaurantBean().getId());
        // add zipcode validation requests to rest
        new IWaiterRequest(IWaiterRequest.CHECK_ZIP_CODE,
                params, this, getActivity()).makeRequest();
    }

    /**
     * Clears the remembered name so that a later visit fills the name from the profile instead of
     * from this session's typed value.
     */
    private void gotoNextScreen(int fragmentId) {
        getApplication().setDeliveryName(null);
        getMainActivity().selectFragment(fragmentId);
    }

    /**
     * Builds the autocomplete adapters from the history first, then fills every field. Each
     * autofill method decides for itself whether application state or profile values take
     * priority.
     */
    private void setupAutoFill() {
        String name = ProfileUtils.getProfileName(getActivity());
        String address = ProfileUtils.getProfileAddress(getActivity());
        String floor = ProfileUtils.getProfileFloor(getActivity());
        String phone = ProfileUtils.getProfilePhone(getActivity());
        String postcode = ProfileUtils.getProfilePostcode(getActivity());

        ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getAddresses());
        postcodeModeAddressEt.setAdapter(addressAdapter);
        ArrayAdapter<String> phoneAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getPhones());
        mDeliveryTelephoneEt.setAdapter(phoneAdapter);
        postcodeModeTelephoneEt.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mHistoryHelper.getPhones()));

        autoFillName(name);
        autoFillPhone(phone);
        autoFillAddress(address);
        autoFillFloor(floor);
        autoFillPostcode(postcode);
    }

    /**
     * Priority: a name kept in the application (set before going to the search or areas screens),
     * then the profile name, otherwise empty.
     */
    private void autoFillName(String name) {
        if (getApplication().getDeliveryName() != null && !getApplication().getDeliveryName().isEmpty()) {
            deliveryAddressNameEt.setText(getApplication().getDeliveryName());
        } else if (!name.isEmpty()) {
            deliveryAddressNameEt.setText(name);
        } else {
            deliveryAddressNameEt.setText("");
        }
    }

    /**
     * Both mode-specific phone fields get the same value, so either layout shows it.
     */
    private void autoFillPhone(String phone) {
        if (!Util.isEmptyProfileString(phone)) {
            mDeliveryTelephoneEt.setText(phone);
            postcodeModeTelephoneEt.setText(phone);
        }
    }

    /**
     * Zone mode prefers an address bean already in the application and re-runs only the zone check
     * on it. Failing that, a profile address starts the search, geocode and zone chain. Postcode
     * mode copies the profile address into both address views without any server check.
     */
    private void autoFillAddress(String address) {
        if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode)) {
            if (getApplication().getUserAddressesBean() != null &&
                    !TextUtils.isEmpty(getApplication().getUserAddressesBean().getDescription())) {
                mDeliveryAddressEt.setText(getApplication().getUserAddressesBean().getDescription());
                progressBar.setVisibility(View.VISIBLE);
                checkDeliveryZone(getApplication().getUserAddressesBean());
            } else if (!Util.isEmptyProfileString(address)) {
                progressBar.setVisibility(View.VISIBLE);
                checkExistingAddress(address);
            }
        } else {
            if (!Util.isEmptyProfileString(address)) {
                mDeliveryAddressEt.setText(address);
                postcodeModeAddressEt.setText(address);
            }
        }

    }

    /**
     * A stored floor whose text is the word "null" is shown as empty.
     */
    private void autoFillFloor(String floor) {
        if (!floor.equals("null")) {
            deliveryFloorEt.setText(floor);
        } else {
            deliveryFloorEt.setText("");
        }
    }

    // check if delivery to zone is possible
    private void checkDeliveryZone(UserAddressesBean userAddressesBean) {
        double lat = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLat();
        double lng = userAddressesBean.getGeocodeBean().getGeometry().getLocation().getLng();
        subscriptions.add(
                NetworkService
                        .getInstance(getApplication())
                        .getDeliveryZones(String.valueOf(getApplication().getRestaurantBean().getId()), lat, lng, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DeliveryZoneRadiusBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
                                progressBar.setVisibility(View.GONE);
                                onDeliveryZonesDataReceived(deliveryZoneRadiusBean);

                            }
                        })
        );
    }

    /**
     * Either of these two error codes makes the address unusable: it is blocked in red, the
     * distance warning is filled and shown, and the zone minimum is set to -1.0 so no value from
     * an earlier address remains. Any other code accepts the address and copies the returned
     * delivery fee and minimum amount into application state.
     */
    private void onDeliveryZonesDataReceived(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        if (deliveryZoneRadiusBean.getErrorCode() == 1000 || deliveryZoneRadiusBean.getErrorCode() == 2000) {
            isAddressReadyForUse = false;
            Log.d(TAG, "onDeliveryZonesDataReceived: "+ deliveryZoneRadiusBean.getAddressResponse().getDistance());
            checkedAddressIcon.setVisibility(View.VISIBLE);
            checkedAddressIcon.setImageResource(R.drawable.ic_block_address);
            setNewViewBackground(mDeliveryAddressEt, R.drawable.delivery_zone_base_background_red);
            getApplication().getRestaurantBean().setDeliveryZoneMinAmount(-1.0);
            setupWarningMessageData(deliveryZoneRadiusBean);
            warningLl.setVisibility(View.VISIBLE);
        } else {
            isAddressReadyForUse = true;
            getApplication().setDeliveryFee(deliveryZoneRadiusBean.getAddressResponse().getPrice());
            getApplication().getRestaurantBean().setDeliveryZoneMinAmount(deliveryZoneRadiusBean.getAddressResponse().getDeliveryMinAmount());
            checkedAddressIcon.setVisibility(View.VISIBLE);
            checkedAddressIcon.setImageResource(R.drawable.ic_check_address);
            setNewViewBackground(mDeliveryAddressEt, R.drawable.delivery_zone_base_background_green);
            warningLl.setVisibility(View.GONE);
        }
    }

    /**
     * Both lines are formatted string resources filled with the restaurant's maximum distance and
     * the distance reported for this address.
     */
    private void setupWarningMessageData(DeliveryZoneRadiusBean deliveryZoneRadiusBean) {
        maxDistanceTextView.setText(getString(R.string.delivery_address_maximum_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getMaximumDistance()));
        yourDistanceTextView.setText(getString(R.string.delivery_address_your_distance_message,
                deliveryZoneRadiusBean.getAddressResponse().getDisplayDistance()));
    }

    /**
     * Padding is saved and put back because setting a drawable background can replace the view's
     * padding with the drawable's own.
     */
    private void setNewViewBackground(View v, int newBackground) {
        int paddingBottom = v.getPaddingBottom();
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingTop = v.getPaddingTop();
        v.setBackgroundResource(newBackground);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * A postcode picked on the delivery areas screen takes priority over the profile postcode.
     * onZipCodeChecked clears it once the postcode is accepted.
     */
    private void autoFillPostcode(String postcode) {
        if (!TextUtils.isEmpty(getApplication().getDeliveryAreasPostCode())) {
            setPostcode(getApplication().getDeliveryAreasPostCode());
        } else if (!Util.isEmptyProfileString(postcode)) {
            setPostcode(postcode);
        }
    }

    /**
     * Maps the restaurant's country code to a postcode hint resource; any code not listed keeps
     * the resource assigned before the switch.
     */
    private int getHint() {
        int hintResId = R.string.delivery_areas_danish_hint;
        switch (getApplication().getRestaurantBean().getCountry().getCode()) {
            case "DE":
                hintResId = R.string.delivery_areas_denmark_hint;
                break;
            case "GB":
                hintResId = R.string.delivery_areas_great_britain_hint;
                break;
            case "IE":
                hintResId = R.string.delivery_areas_ireland_hint;
                break;
            case "SE":
                hintResId = R.string.delivery_areas_sweden_hint;
                break;
            case "FR":
                hintResId = R.string.delivery_areas_france_hint;
                break;
            case "DK":
                hintResId = R.string.delivery_areas_danish_hint;
                break;
        }
        return hintResId;
    }

    /**
     * The first branch applies only to a zone-mode address that passed the zone check and needs
     * name, phone and address. Every other case also needs a postcode. In zone mode getPostcode is
     * always "", so an unchecked zone address always fails here. The name is tested untrimmed, so
     * a name of only spaces passes.
     */
    private boolean fieldsValidated() {
        boolean valid = true;
        if (ZoneBaseUtils.isZoneBaseDeliveryMode(deliveryMode) && isAddressReadyForUse) {
            if (getName().isEmpty()) {
                valid = false;
            } else if (getTelephone().trim().isEmpty()) {
                valid = false;
            } else if (getAddress().trim().isEmpty()) {
                valid = false;
            }
        } else {
            if (getName().isEmpty()) {
                valid = false;
            } else if (getTelephone().trim().isEmpty()) {
                valid = false;
            } else if (getAddress().trim().isEmpty()) {
                valid = false;
            } else if (getPostcode().trim().isEmpty()) {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(18);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("DeliveryAddressFragment onDestroyView called");
    }

    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            gotoNextScreen(5);
        } else {
            Util.showDialog(getString(R.string.dilog_error_title),
                    getString(R.string.dilog_connection_error_msg),
                    getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null, 101);

        }
    }

    /**
     * Receives IWaiterRequest results and dispatches them by response type; responses of other
     * types are ignored.
     */
    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof UpdateUserInfoResponse) {
            onUserInfoUpdated((UpdateUserInfoResponse) serverResponse);
        } else if (serverResponse instanceof CheckZipCodeResponse) {
            onZipCodeChecked((CheckZipCodeResponse) serverResponse);
        }
    }

    /**
     * A valid postcode that exists in the database goes through the profile update path. A valid
     * postcode that is not in the database stores the data locally and navigates without any
     * profile request. An invalid postcode only navigates away. Both valid cases clear the areas
     * postcode and store the fee from the response.
     */
    private void onZipCodeChecked(CheckZipCodeResponse serverResponse) {
        if (serverResponse.isValid() && serverResponse.isExistingInDB()) {
            getApplication().setDeliveryAreasPostCode(null);
            updateUserProfileAndMakeRequest();
            getApplication().setDeliveryFee(serverResponse.getPrice());
            getApplication().setWantDelivery(true);
            getApplication().setDeliveryWasValidated(true);
        } else if (serverResponse.isValid()) {
            getApplication().setDeliveryAreasPostCode(null);
            saveUserData(getTelephone(), getAddress(), getPostcode());
            getApplication().setDeliveryFee(serverResponse.getPrice());
            getApplication().setWantDelivery(true);
            getApplication().setDeliveryWasValidated(true);
            gotoNextScreen(20);
        } else {
            gotoNextScreen(19);
        }
    }

    /**
     * Stores the current values in the application and history first, then asks ProfileUtils
     * whether they differ from the profile. If so, it sends an update whose response navigates
     * through onUserInfoUpdated; otherwise it navigates straight away. Nothing checks fee or
     * validation flags here, so callers set those themselves.
     */
    private void updateUserProfileAndMakeRequest() {
        String name = getName();
        String code = getPostcode();
        String address = getAddress();
        String phone = getTelephone();
        String floor = getFloor();
        saveUserData(phone, address, code);
        if (ProfileUtils.needUpdateData(getApplication(), name, phone, address, code, floor)) {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("name", name);
            params.put("address", address);
            params.put("address2", floor);
            params.put("zipCode", code);
            params.put("phone", phone);
            Util.addDeviceInfoToParams(params);
            new IWaiterRequest(IWaiterRequest.UPDATE_USER_INFO, params,
                    this, getActivity()).makeRequest();
        } else {
            gotoNextScreen(5);
        }
    }

    /**
     * Trimmed values go into the history, and the history is written to file on every save so the
     * next visit's autocomplete includes them.
     */
    private void saveUserData(String phone, String address, String code) {
        getApplication().setDeliveryPostcode(code);
        getApplication().setDeliveryAddress(address);
        getApplication().setDeliveryTelephone(phone);

        mHistoryHelper.addToHistory(address.trim(), phone.trim());
        mHistoryHelper.saveToFile(getActivity());
    }

    /**
     * Only the zone-mode telephone and address views are filtered, and setFilters replaces any
     * filters already set on those views.
     */
    private void addCharFilters() {
        mDeliveryTelephoneEt.setFilters(new InputFilter[]{filter});
        mDeliveryAddressEt.setFilters(new InputFilter[]{filter});
    }

    /**
     * Used as a focus listener on both phone fields: when the field is empty, showing the dropdown
     * lists the stored phone history without the user typing.
     */
    private class OnEditTextFocused implements View.OnFocusChangeListener, TextWatcher {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            AutoCompleteTextView tv = (AutoCompleteTextView) v;

            if (tv.getText().length() == 0) {
                tv.showDropDown();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Moves focus to the given view when the keyboard's Next action is pressed and consumes the
     * event. Other actions return false so their default handling still runs.
     */
    private class CustomEditorActionListener implements TextView.OnEditorActionListener {

        private final View mNextView;

        private CustomEditorActionListener(View nextView) {
            mNextView = nextView;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mNextView.requestFocus();
                return true;
            }
            return false;
        }
    }

}
