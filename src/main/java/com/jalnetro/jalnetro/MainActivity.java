/*
 * Loads the restaurant and its menu in two chained requests, then shows and switches the app's
 * screens. onCreate shows the progress bar and asks for all restaurants of the family id from
 * string resources. OnFragmentReceivedResponse branches on the reply's type. For the restaurant
 * list it stores the first restaurant in the IWaiterApplication singleton and requests that
 * restaurant's menu. For the menu it stores the categories, hides the bar and selects screen 1.
 * Either failure goes to showLoadingError. selectFragment maps a numeric id to a screen in
 * main_container, and onBackPressed hands Back to that screen when it implements
 * OnBackButtonPressedListener.
 */
package com.jalnetro.jalnetro;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAddressFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliveryTypeFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PostcodeNotInListFragment;
import com.jalnetro.jalnetro.fragment.PostcodeNotValidFragment;
import com.jalnetro.jalnetro.fragment.SearchAddressFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetRestaurantMenuResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launcher: loads the restaurant and its menu, then hosts the screens in main_container.
 */
public class MainActivity extends Activity implements OnFragmentReceivedResponseListener {

    /**
     * Log tag passed to IWLogs.
     */
    private static final String TAG = "MainActivity";

    /**
     * Assigned in onCreate before the first showProgressBar call. showProgressBar or
     * hideProgressBar called earlier would throw a NullPointerException.
     */
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mProgressBar = (ProgressBar) findViewById(R.id.main_progress_bar);

        // The bar stays visible across both requests. Only showLoadingError or a successful menu
        // reply hides it.
        showProgressBar();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("familyId", getString(R.string.family_id));
        // The reply arrives in OnFragmentReceivedResponse, where its class tells the restaurant
        // step from the menu step.
        new IWaiterRequest(IWaiterRequest.GET_ALL_RESTAURANTS, params, this, this).makeRequest();
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Response types other than these two fall through both branches and are ignored.
        if (serverResponse instanceof GetAllRestaurantsResponse) {
            GetAllRestaurantsResponse response = (GetAllRestaurantsResponse) serverResponse;
            // An empty restaurant list counts as a failure even without an error string. In that
            // case showLoadingError(null) logs "loading failed: null".
            if (response.getErrorString() != null || response.getRestaurants().isEmpty()) {
                showLoadingError(response.getErrorString());
                return;
            }
            // the app serves one restaurant: the family's first
            IWaiterApplication.getInstance().setRestaurantBean(response.getRestaurants().get(0));
            // The menu request is sent only after the restaurant step succeeds, because it needs
            // that restaurant's id.
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("restaurantId", response.getRestaurants().get(0).getId());
            new IWaiterRequest(IWaiterRequest.GET_RESTAURANT_MENU, params, this, this).makeRequest();
        } else if (serverResponse instanceof GetRestaurantMenuResponse) {
            // The error is checked on the base type before the cast, so a failed menu reply never
            // reaches getMenuCategories.
            if (serverResponse.getErrorString() != null) {
                showLoadingError(serverResponse.getErrorString());
                return;
            }
            // The menu is stored before screen 1 is selected.
            IWaiterApplication.getInstance().setRestaurantMenu(
                    ((GetRestaurantMenuResponse) serverResponse).getMenuCategories());
            hideProgressBar();
            // Id 1 maps to SelectDishesFragment in selectFragment.
            selectFragment(1);
        }
    }

    /**
     * Shared failure path for both requests. The bar is hidden and an OK dialog shown, and nothing
     * is retried, so main_container stays empty.
     */
    private void showLoadingError(String error) {
        IWLogs.e(TAG, "loading failed: " + error);
        hideProgressBar();
        Util.showDialog(getString(R.string.main_load_error_title),
                getString(R.string.main_load_error_message), this, null,
                getString(R.string.main_dialog_ok), null, null);
    }

    /**
     * Ids are sparse. An id without a case is logged and ignored, leaving the current screen in
     * place.
     */
    public void selectFragment(int id) {
        Fragment fragment;
        switch (id) {
            case 1:
                fragment = SelectDishesFragment.newInstance();
                break;
            case 5:
                fragment = NewOrderFragment.newInstance();
                break;
            case 6:
                fragment = CustomizeOrderFragment.newInstance();
                break;
            case 12:
                fragment = DeliveryAddressFragment.newInstance();
                break;
            case 15:
                fragment = SelectPaymentMethodFragment.newInstance();
                break;
            case 18:
                fragment = DeliveryTypeFragment.newInstance();
                break;
            case 19:
                fragment = PostcodeNotValidFragment.newInstance();
                break;
            case 20:
                fragment = PostcodeNotInListFragment.newInstance();
                break;
            case 21:
                fragment = DeliveryAreasFragment.newInstance();
                break;
            case 22:
                fragment = SearchAddressFragment.newInstance();
                break;
            default:
                // 3 (my orders), 4 (favourites), 13 (screenshots) are not part of this app
                IWLogs.i(TAG, "selectFragment: no screen for id " + id);
                return;
        }
        // replace is not added to the back stack, so system Back does not return to the previous
        // screen. commitAllowingStateLoss lets the commit run even after the activity state was
        // saved, at the cost of losing it if that state is restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Null before the first screen is shown; instanceof is then false and default handling
        // runs.
        Fragment shown = getFragmentManager().findFragmentById(R.id.main_container);
        if (shown instanceof OnBackButtonPressedListener) {
            ((OnBackButtonPressedListener) shown).onBackButtonPressed();
        } else {
            // No transaction here uses the back stack, so the default handling finishes the
            // activity.
            super.onBackPressed();
        }
    }
}
