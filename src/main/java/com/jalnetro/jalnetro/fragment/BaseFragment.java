/*
 * Shared base for the screens hosted by MainActivity. It gives each subclass the application
 * singleton, the hosting activity and a set of Rx subscriptions that is unsubscribed when the
 * fragment's view is destroyed.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.Fragment;

import com.jalnetro.jalnetro.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen hosted by MainActivity.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * Subclasses put their Rx subscriptions here. Once an RxJava CompositeSubscription is
     * unsubscribed, it unsubscribes anything added to it later straight away, which is why
     * subclasses that rebuild their view also replace this set.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public IWaiterApplication getApplication() {
        return IWaiterApplication.getInstance();
    }

    public MainActivity getMainActivity() {
        // Throws ClassCastException if the host is another activity type, and gives null while the
        // fragment is not attached.
        return (MainActivity) getActivity();
    }

    /**
     * Stand-in for the crash reporter's log: writes to the log only.
     */
    public void sendCrashliticLog(String text) {
        IWLogs.i(TAG, text);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
