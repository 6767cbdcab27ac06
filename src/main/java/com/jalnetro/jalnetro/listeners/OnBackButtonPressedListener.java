package com.jalnetro.jalnetro.listeners;

/**
 * Implemented by screens that handle the back key themselves; MainActivity forwards it.
 */
public interface OnBackButtonPressedListener {
    void onBackButtonPressed();
}
