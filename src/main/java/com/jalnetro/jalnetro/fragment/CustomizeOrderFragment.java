/*
 * Lets the user edit the order comment stored on the application. The text box is prefilled from
 * the stored additional info. Save hides the keyboard, writes the text back and switches to screen
 * 5. Back switches to screen 5 without writing, so typing since the screen opened is dropped.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

/**
 * The order comment: edits the application's additional info and returns to the order screen.
 */
public class CustomizeOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "CustomizeOrderFragment";
    private EditText mCommentEt;

    public static CustomizeOrderFragment newInstance() {
        CustomizeOrderFragment f = new CustomizeOrderFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.customize_order_layout, container, false);
        mCommentEt = (EditText) view.findViewById(R.id.customize_order_et);
        mCommentEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        // Filled each time the view is created, so reopening the screen shows the last saved
        // comment rather than earlier unsaved typing.
        mCommentEt.setText(getApplication().getAdditionalInfo());
        Button saveBtn = (Button) view.findViewById(R.id.customize_order_save_btn);
        saveBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen switch, while the edit text it belongs
                // to still exists.
                Util.hideKeyboard(getActivity(), mCommentEt);
                // Stored exactly as typed, with no trimming; an empty box stores an empty string.
                getApplication().setAdditionalInfo(mCommentEt.getText().toString());
                getMainActivity().selectFragment(5);
            }
        });
        return view;
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(5);
    }
}
