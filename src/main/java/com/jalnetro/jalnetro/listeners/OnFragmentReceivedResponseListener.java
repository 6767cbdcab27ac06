package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.other.ServerResponse;

/**
 * Receives the parsed answer of an IWaiterRequest on the main thread.
 */
public interface OnFragmentReceivedResponseListener {
    void OnFragmentReceivedResponse(ServerResponse serverResponse);
}
