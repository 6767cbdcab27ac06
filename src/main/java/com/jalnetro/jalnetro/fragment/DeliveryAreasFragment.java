/*
 * Lists the postcodes for the restaurant's country that begin with the text in the box, and
 * refreshes the list on every edit. Each edit calls loadZipCodes. It removes the previous request
 * from the shared subscription set, runs a blocking network call on an io thread and replaces the
 * adapter rows on the main thread. Tapping a row stores that postcode on the application and
 * switches to screen 12; back switches there without storing.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Postcodes served in the restaurant's country that start with the typed prefix. A pick is kept as
 * the areas postcode and the delivery address screen fills it in.
 */
public class DeliveryAreasFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "DeliveryAreasFragment";

    private ArrayAdapter<String> mAdapter;
    // the request for the latest prefix; an older one is dropped when the prefix changes
    private Subscription mZipCodesSubscription;

    public static DeliveryAreasFragment newInstance() {
        DeliveryAreasFragment fragment = new DeliveryAreasFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_areas_fragment_layout, container, false);
        // the base class unsubscribes the set when the view goes, so a new view needs a new set
        subscriptions = new CompositeSubscription();

        EditText postcodeEt = (EditText) view.findViewById(R.id.delivery_areas_postcode_et);
        ListView listView = (ListView) view.findViewById(R.id.delivery_areas_list);

        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.delivery_list_item_layout, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter holds the postcode strings themselves, so the tapped row's text is
                // what gets stored.
                getApplication().setDeliveryAreasPostCode(mAdapter.getItem(position));
                getMainActivity().selectFragment(12);
            }
        });

        // The last picked postcode becomes the starting prefix, so coming back shows the same
        // filter; null means none has been picked yet.
        String prefix = getApplication().getDeliveryAreasPostCode();
        postcodeEt.setText(prefix == null ? "" : prefix);
        // The watcher is attached after setText, so filling the box does not fire it; the explicit
        // call below makes the first load.
        postcodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loadZipCodes(s.toString().trim());
            }
        });
        // First load for the current box text. An empty box still sends a request, with an empty
        // prefix.
        loadZipCodes(postcodeEt.getText().toString().trim());

        IWaiterFonts fonts = IWaiterFonts.get(getActivity());
        ((TextView) view.findViewById(R.id.delivery_areas_title_tv)).setTypeface(fonts.getDaxCompactMedium());
        postcodeEt.setTypeface(fonts.getDaxCompactRegular());
        return view;
    }

    private void loadZipCodes(final String prefix) {
        // Removing a subscription from an RxJava CompositeSubscription also unsubscribes it. An
        // answer for an older prefix can then no longer reach onNext and overwrite a newer list.
        // For example, typing "1" and then "12" quickly leaves only the "12" request live.
        if (mZipCodesSubscription != null) {
            subscriptions.remove(mZipCodesSubscription);
        }
        // Read on the main thread before the request is built, so the callable works with fixed
        // values for this prefix.
        final String countryId = String.valueOf(getApplication().getRestaurantBean().getCountry().getCountryId());
        final NetworkService networkService = NetworkService.getInstance(getActivity());
        mZipCodesSubscription = Observable
                .fromCallable(new Callable<ArrayList<String>>() {
                    @Override
                    public ArrayList<String> call() throws Exception {
                        // execute() runs the Retrofit call synchronously, which is why the
                        // callable is subscribed on the io scheduler. A null body, as Retrofit
                        // returns for a non-2xx response, becomes an empty list, so onNext still
                        // clears the old rows. A thrown IOException goes to onError instead.
                        ArrayList<String> zipCodes = networkService.getZipCodes(prefix, countryId).execute().body();
                        return zipCodes == null ? new ArrayList<String>() : zipCodes;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the list keeps whatever rows it showed before.
                        IWLogs.e(TAG, "getZipCodes failed: " + e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<String> zipCodes) {
                        IWLogs.d(TAG, zipCodes.size() + " zip codes for '" + prefix + "'");
                        // Clearing and then adding replaces all rows. ArrayAdapter notifies the
                        // list view on each change by default.
                        mAdapter.clear();
                        mAdapter.addAll(zipCodes);
                    }
                });
        // Kept in the base set so that onDestroyView cancels a request still in flight.
        subscriptions.add(mZipCodesSubscription);
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(12);
    }
}
