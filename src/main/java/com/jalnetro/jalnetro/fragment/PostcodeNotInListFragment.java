/*
 * Tells the user that their postcode is not on the delivery list and shows the delivery fee. Both
 * values are read from the application when the view is created: the postcode, and the fee
 * formatted with the restaurant's currency. Tapping continue goes to screen 5; back goes to screen
 * 12.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

/**
 * Shown when the postcode is valid but not in the restaurant's delivery list. The delivery fee
 * was already set by the delivery address screen. Continue goes to checkout, back to the address.
 */
public class PostcodeNotInListFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static PostcodeNotInListFragment newInstance() {
        PostcodeNotInListFragment fragment = new PostcodeNotInListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.postcode_not_in_list_fragment_layout, container, false);

        TextView titleTv = (TextView) view.findViewById(R.id.postcode_not_in_list_title_tv);
        TextView messageTv = (TextView) view.findViewById(R.id.postcode_not_in_list_message_tv);
        TextView feeTv = (TextView) view.findViewById(R.id.postcode_not_in_list_fee_tv);
        TextView continueTv = (TextView) view.findViewById(R.id.postcode_not_in_list_continue_tv);

        // The stored delivery postcode is put into the message's format argument, so the user sees
        // which postcode failed the list check.
        messageTv.setText(getString(R.string.postcode_not_in_list_message, getApplication().getDeliveryPostcode()));
        // The currency and the formatted fee fill the two format arguments in that order; the fee
        // is read, not computed, here.
        feeTv.setText(getString(R.string.postcode_not_in_list_fee,
                getApplication().getRestaurantBean().getCurrency(),
                Util.priceToString(getApplication().getDeliveryFee())));

        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on without changing any stored value, so the fee shown above is the one
                // that stays in effect.
                getMainActivity().selectFragment(5);
            }
        });

        IWaiterFonts fonts = IWaiterFonts.get(getActivity());
        titleTv.setTypeface(fonts.getDaxCompactMedium());
        messageTv.setTypeface(fonts.getDaxCompactRegular());
        feeTv.setTypeface(fonts.getDaxCompactMedium());
        continueTv.setTypeface(fonts.getDaxCompactMedium());
        return view;
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(12);
    }
}
