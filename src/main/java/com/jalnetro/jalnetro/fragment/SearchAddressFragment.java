/*
 * Searches addresses while the user types and turns a picked one into a geocoded address for the
 * delivery address screen. mAddresses and the adapter rows are kept in the same order, so a tapped
 * row's position picks the bean whose placeId gets geocoded. Each new search removes the previous
 * one from the shared set. Both requests run on io and deliver on the main thread. A geocode
 * result is attached to its bean, stored on the application and followed by a switch to screen 12.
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
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.GeocodeBean;
import com.jalnetro.jalnetro.beans.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Address search for zone mode. Typed text (2 characters or more) is autocompleted by the server;
 * a picked address is geocoded and kept on the application, and the delivery address screen checks
 * its zone.
 */
public class SearchAddressFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "SearchAddressFragment";
    private static final int MIN_TERM_LENGTH = 2;

    /**
     * Parallel to the adapter rows: index i here is row i on screen. showAddresses is the only
     * code that adds to both, which keeps them aligned.
     */
    private final ArrayList<UserAddressesBean> mAddresses = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    // the search for the latest text; an older one is dropped when the text changes
    private Subscription mSearchSubscription;

    public static SearchAddressFragment newInstance() {
        SearchAddressFragment fragment = new SearchAddressFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_address_fragment_layout, container, false);
        // the base class unsubscribes the set when the view goes, so a new view needs a new set
        subscriptions = new CompositeSubscription();
        // The list is a final field that outlives the view, so it is emptied to match the new,
        // empty adapter.
        mAddresses.clear();

        EditText searchEt = (EditText) view.findViewById(R.id.search_address_et);
        ListView listView = (ListView) view.findViewById(R.id.search_address_list);

        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.delivery_list_item_layout, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position indexes mAddresses, relying on it mirroring the adapter rows.
                geocodeAddress(mAddresses.get(position));
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String term = s.toString().trim();
                // Shorter text sends nothing and leaves the last results showing. For example,
                // deleting down to one character keeps the list from the two-character search.
                if (term.length() >= MIN_TERM_LENGTH) {
                    searchAddresses(term);
                }
            }
        });

        IWaiterFonts fonts = IWaiterFonts.get(getActivity());
        ((TextView) view.findViewById(R.id.search_address_title_tv)).setTypeface(fonts.getDaxCompactMedium());
        searchEt.setTypeface(fonts.getDaxCompactRegular());
        return view;
    }

    private void searchAddresses(String term) {
        if (mSearchSubscription != null) {
            // Removing it also unsubscribes it, so results for older text cannot replace the list
            // for newer text.
            subscriptions.remove(mSearchSubscription);
        }
        mSearchSubscription = NetworkService.getInstance(getActivity())
                .getAddressesSearchObservable(getString(R.string.family_id), term)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<UserAddressesBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        IWLogs.e(TAG, "address search failed: " + e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<UserAddressesBean> addresses) {
                        showAddresses(addresses);
                    }
                });
        subscriptions.add(mSearchSubscription);
    }

    private void showAddresses(ArrayList<UserAddressesBean> addresses) {
        mAddresses.clear();
        mAdapter.clear();
        // Both lists are cleared before the null check, so a null answer empties the screen and
        // the two lists never differ in length.
        if (addresses == null) {
            return;
        }
        mAddresses.addAll(addresses);
        for (UserAddressesBean address : addresses) {
            mAdapter.add(address.getDescription());
        }
    }

    private void geocodeAddress(final UserAddressesBean addressesBean) {
        // Each tap starts its own geocode request. It is kept in the base set, so leaving the view
        // cancels any that are still pending.
        subscriptions.add(
                NetworkService.getInstance(getActivity())
                        .getGeocodeDataByPlaceId(addressesBean.getPlaceId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeocodeBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                IWLogs.e(TAG, "geocode failed: " + e.getMessage());
                                // Unlike search errors, which are only logged, geocode failures
                                // are also shown to the user as a toast.
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(GeocodeBean geocodeBean) {
                                // The geocode is attached before the bean is stored, so the stored
                                // address carries its description, placeId and geocode together.
                                addressesBean.setGeocodeBean(geocodeBean);
                                getApplication().setUserAddressesBean(addressesBean);
                                getMainActivity().selectFragment(12);
                            }
                        })
        );
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(12);
    }
}
