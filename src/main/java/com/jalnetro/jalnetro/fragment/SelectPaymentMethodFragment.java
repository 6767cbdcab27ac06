/*
 * Builds a screen from the session state held by IWaiterApplication: a header with the order
 * total, then one inflated row per stored payment method showing that method's fee and the total
 * plus that fee. The total is the stored order sum plus the delivery fee when delivery is wanted
 * and validated, unless the applied special offer is free delivery. The offer is found by matching
 * its id among the restaurant's offers. The back key returns to screen 5, and a static helper
 * turns a cent total and a percent into a rounded discount.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

/**
 * Lists the payment methods and fees that checkout stored on the application, with the order
 * total. Paying is not part of this program.
 */
public class SelectPaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "SelectPaymentMethodFragment";

    /**
     * Passes an empty argument Bundle rather than none, so getArguments() on the new fragment
     * returns a Bundle instead of null.
     */
    public static SelectPaymentMethodFragment newInstance() {
        SelectPaymentMethodFragment f = new SelectPaymentMethodFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * The promo discount in currency units, rounded to whole cents. For example, 18005 cents at
     * 15% gives 2700.75, rounded to 2701, which is 27.01.
     */
    public static float calculatePromoCodeDiscountAmount(float totalCents, int percent) {
        // The inner division turns the percent into a share of the cent total and Math.round keeps
        // whole cents; the outer division by 100 turns cents into currency units. A percent of 0
        // gives 0.
        return Math.round(totalCents * percent / 100f) / 100f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.select_payment_method_layout, container, false);
        IWaiterApplication application = getApplication();
        // The restaurant bean must already be stored on the application; a null bean would throw
        // here before anything is shown.
        String currency = application.getRestaurantBean().getCurrency();
        Typeface medium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        // Computed once and reused for the header and for every row, so all rows start from the
        // same base.
        double total = getOrderTotal();
        TextView totalTv = (TextView) view.findViewById(R.id.select_payment_total_tv);
        totalTv.setTypeface(medium);
        totalTv.setText(currency + " " + Util.priceToString(total));
        ((TextView) view.findViewById(R.id.select_payment_title_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
        ((TextView) view.findViewById(R.id.select_payment_total_title_tv)).setTypeface(medium);

        LinearLayout methodsLl = (LinearLayout) view.findViewById(R.id.select_payment_methods_ll);
        ArrayList<PaymentMethod> paymentMethods = application.getPaymentMethods();
        // With no list stored yet (null), the container stays empty, the same as with an empty
        // list.
        if (paymentMethods != null) {
            for (PaymentMethod method : paymentMethods) {
                // Inflated against methodsLl so it gets that parent's layout params, but not
                // attached; the addView below attaches each row in list order.
                View row = inflater.inflate(R.layout.payment_method_item_layout, methodsLl, false);
                TextView nameTv = (TextView) row.findViewById(R.id.payment_method_name_tv);
                TextView feeTv = (TextView) row.findViewById(R.id.payment_method_fee_tv);
                TextView rowTotalTv = (TextView) row.findViewById(R.id.payment_method_total_tv);
                nameTv.setTypeface(medium);
                feeTv.setTypeface(medium);
                rowTotalTv.setTypeface(medium);
                // A method without a subtype falls back to a formatted resource string holding its
                // payment type id.
                nameTv.setText(method.getSubtype() != null
                        ? method.getSubtype()
                        : getString(R.string.select_payment_type, method.getPaymentTypeId()));
                feeTv.setText(currency + " " + Util.priceToString(method.getFee()));
                // The row total is the shared total plus this method's fee, e.g. a total of 25.50
                // with a fee of 0.30 gives 25.80 before formatting.
                rowTotalTv.setText(currency + " " + Util.priceToString(total + method.getFee()));
                methodsLl.addView(row);
            }
        }
        return view;
    }

    /**
     * The stored order sum plus the delivery fee for a validated delivery order, unless the
     * applied special offer is free delivery.
     */
    private double getOrderTotal() {
        IWaiterApplication application = getApplication();
        double total = application.getTotalOrderSum();
        // All three conditions must hold: delivery wanted but not yet validated adds no fee, and
        // neither does a validated delivery under a free-delivery offer.
        if (application.isWantDelivery() && application.isDeliveryWasValidated() && !isFreeDeliveryOffer()) {
            total += application.getDeliveryFee();
        }
        return total;
    }

    /**
     * Checkout stores the applied offer's id (-1 for none); offer type 1 is free delivery.
     */
    private boolean isFreeDeliveryOffer() {
        long offerId = getApplication().getSpecialOfferId();
        ArrayList<SpecialOffer> offers = getApplication().getRestaurantBean().getSpecialOffers();
        // -1 is the id stored when no offer is applied; that case and a restaurant without an
        // offer list both mean no free delivery.
        if (offerId == -1 || offers == null) {
            return false;
        }
        for (SpecialOffer offer : offers) {
            // Returns on the first offer matching both id and type. An offer with the stored id
            // but another type does not match, so the result is false unless another entry
            // matches.
            if (offer.getSpecialOfferId() == offerId && offer.getOfferTypeId() == 1L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackButtonPressed() {
        // Screen 5 is the one that IWaiterApplication.isNeedShowOverviewScreen switches between
        // the cart overview and the checkout.
        getMainActivity().selectFragment(5);
    }
}
