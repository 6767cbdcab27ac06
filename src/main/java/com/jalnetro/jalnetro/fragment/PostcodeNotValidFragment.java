/*
 * Shows a fixed message that the postcode was rejected. The view reads no application state, and
 * its change button calls onBackButtonPressed, so both exits end on screen 12.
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

/**
 * Shown when the server rejects the postcode: it is not valid or not served. Both the button and
 * back return to the delivery address screen.
 */
public class PostcodeNotValidFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static PostcodeNotValidFragment newInstance() {
        PostcodeNotValidFragment fragment = new PostcodeNotValidFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.postcode_not_valid_fragment_layout, container, false);

        TextView titleTv = (TextView) view.findViewById(R.id.postcode_not_valid_title_tv);
        TextView messageTv = (TextView) view.findViewById(R.id.postcode_not_valid_message_tv);
        TextView changeTv = (TextView) view.findViewById(R.id.postcode_not_valid_change_tv);

        changeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the back handler, so the button and the system back key always lead
                // to the same screen.
                onBackButtonPressed();
            }
        });

        IWaiterFonts fonts = IWaiterFonts.get(getActivity());
        titleTv.setTypeface(fonts.getDaxCompactMedium());
        messageTv.setTypeface(fonts.getDaxCompactRegular());
        changeTv.setTypeface(fonts.getDaxCompactMedium());
        return view;
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(12);
    }
}
