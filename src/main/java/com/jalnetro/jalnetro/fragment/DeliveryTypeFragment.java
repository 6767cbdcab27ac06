/*
 * Builds the time step of checkout from the restaurant's flags and the application's earlier
 * choices, and writes the new choices back on Continue. onCreateView checks an order type first,
 * because getShiftedNowMinutes reads those radio buttons to choose the preparation delta. Only
 * then does it fill the time picker, either with a previously chosen time or with that shifted
 * current time. onContinue stores type, ASAP flag, hour and minute, then goes to screen 12 for
 * delivery or to screen 5 for takeaway. Back returns to screen 5 and sets the overview flag.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.Calendar;

/**
 * The "time" step of checkout: takeaway or delivery (as the restaurant allows), and as soon as
 * possible or a chosen pickup time.
 */
public class DeliveryTypeFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "DeliveryTypeFragment";
    private RadioButton mTakeawayRb;
    private RadioButton mDeliveryRb;
    private RadioButton mAsapRb;
    private RadioButton mTimeRb;
    private TimePicker mTimePicker;
    private RestaurantBean mRestaurantBean;

    public static DeliveryTypeFragment newInstance() {
        DeliveryTypeFragment f = new DeliveryTypeFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.delivery_type_layout, container, false);
        mRestaurantBean = getApplication().getRestaurantBean();
        createStackNavigationMenu(view);
        mTakeawayRb = (RadioButton) view.findViewById(R.id.delivery_type_takeaway_rb);
        mDeliveryRb = (RadioButton) view.findViewById(R.id.delivery_type_delivery_rb);
        mAsapRb = (RadioButton) view.findViewById(R.id.delivery_type_asap_rb);
        mTimeRb = (RadioButton) view.findViewById(R.id.delivery_type_time_rb);
        mTimePicker = (TimePicker) view.findViewById(R.id.delivery_type_time_picker);
        Button continueBtn = (Button) view.findViewById(R.id.delivery_type_continue_btn);
        Typeface medium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        mTakeawayRb.setTypeface(medium);
        mDeliveryRb.setTypeface(medium);
        mAsapRb.setTypeface(medium);
        mTimeRb.setTypeface(medium);
        continueBtn.setTypeface(medium);

        // Only the types the restaurant offers; the previous choice is kept when still allowed.
        mTakeawayRb.setVisibility(mRestaurantBean.isCanTakeaway() ? View.VISIBLE : View.GONE);
        mDeliveryRb.setVisibility(mRestaurantBean.isCanDelivery() ? View.VISIBLE : View.GONE);
        // Delivery is checked when it is offered and was either chosen before or is the only type
        // offered. For example, canDelivery true and canTakeaway false checks delivery. In every
        // other case takeaway is checked, including when its button is hidden.
        if (mRestaurantBean.isCanDelivery()
                && (getApplication().isWantDelivery() || !mRestaurantBean.isCanTakeaway())) {
            mDeliveryRb.setChecked(true);
        } else {
            mTakeawayRb.setChecked(true);
        }

        // A chosen time shows the picker with that time, otherwise it starts at now + the
        // restaurant's preparation time. Before a type was chosen here, the stored time is only
        // the overview's default (now), not a choice.
        mTimePicker.setIs24HourView(true);
        // A stored time counts as chosen only if all of these hold: ASAP was not pressed, a type
        // was already stored, and both hour and minute are zero or more. Negative values therefore
        // mean no time.
        boolean hasChosenTime = !getApplication().isUserPressAssapButton()
                && (getApplication().isWantTakeaway() || getApplication().isWantDelivery())
                && getApplication().getPickUpHour() >= 0 && getApplication().getPickUpMinute() >= 0;
        // Worked both ways through minutes since midnight. For example, a stored 18:45 gives 1125,
        // and the next two lines split it back into 18 and 45.
        int timeMin = hasChosenTime
                ? getApplication().getPickUpHour() * 60 + getApplication().getPickUpMinute()
                : getShiftedNowMinutes();
        // TimePicker.setHour and setMinute exist from API level 23.
        mTimePicker.setHour(timeMin / 60);
        mTimePicker.setMinute(timeMin % 60);
        ((RadioGroup) view.findViewById(R.id.delivery_type_time_rg)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The picker is visible only while the time button is checked; hiding it
                        // keeps the value it holds.
                        mTimePicker.setVisibility(checkedId == R.id.delivery_type_time_rb ? View.VISIBLE : View.GONE);
                    }
                });
        // Checked after the listener is attached, so this first check also sets the picker's
        // visibility.
        if (hasChosenTime) {
            mTimeRb.setChecked(true);
        } else {
            mAsapRb.setChecked(true);
        }

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });
        return view;
    }

    /**
     * Styles the step indicator. The time step gets the bold font, green text and its tick in
     * place of its navigation icon; the other steps only get the medium font.
     */
    private void createStackNavigationMenu(View view) {
        Typeface medium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        ((TextView) view.findViewById(R.id.stack_activities_menu)).setTypeface(medium);
        ((TextView) view.findViewById(R.id.stack_activities_place)).setTypeface(medium);
        ((TextView) view.findViewById(R.id.stack_activities_checkout)).setTypeface(medium);
        TextView timeStack = (TextView) view.findViewById(R.id.stack_activities_time);
        timeStack.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
        timeStack.setTextColor(getResources().getColor(R.color.iwaiter_green));
        view.findViewById(R.id.iv_time_navigation_stack).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.iv_tick_time).setVisibility(View.VISIBLE);
    }

    /**
     * Now plus the preparation time of the checked type, in minutes since midnight, wrapped past
     * midnight (23:50 + 30 gives 00:20).
     */
    private int getShiftedNowMinutes() {
        Calendar now = Calendar.getInstance();
        // The delta depends on which type is checked on screen at this moment, which is why
        // onCreateView checks a type before it asks for the default time.
        int delta = mRestaurantBean.getPickupTimeDelta(mTakeawayRb.isChecked(), mDeliveryRb.isChecked());
        // Only the clock wraps; no day is carried, so a time past midnight is stored as an hour
        // and minute alone.
        return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + delta) % 1440;
    }

    private void onContinue() {
        boolean isDelivery = mDeliveryRb.isChecked();
        boolean isAsap = mAsapRb.isChecked();
        // Both flags come from the delivery button alone, so exactly one of takeaway and delivery
        // is stored as true.
        getApplication().setWantTakeaway(!isDelivery);
        getApplication().setWantDelivery(isDelivery);
        getApplication().setUserPressAssapButton(isAsap);
        // For ASAP the time is recomputed at this moment with the type just confirmed, not read
        // from the picker.
        int timeMin = isAsap ? getShiftedNowMinutes() : mTimePicker.getHour() * 60 + mTimePicker.getMinute();
        getApplication().setPickUpHour(timeMin / 60);
        getApplication().setPickUpMinute(timeMin % 60);
        // Continue clears the overview flag and back sets it, so the flag records which way the
        // user left this screen.
        getApplication().setNeedShowOverviewScreen(false);
        IWLogs.d(TAG, "continue: delivery=" + isDelivery + " asap=" + isAsap + " time=" + timeMin);
        // Delivery continues to the delivery address screen (12); takeaway goes straight to the
        // order screen (5).
        getMainActivity().selectFragment(isDelivery ? 12 : 5);
    }

    @Override
    public void onBackButtonPressed() {
        getApplication().setNeedShowOverviewScreen(true);
        getMainActivity().selectFragment(5);
    }
}
