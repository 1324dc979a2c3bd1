package com.bravozo.base.interfaces;

/**
 * Called when the action button of a snackbar is tapped.
 */
public interface SnackbarCallback {
    void onActionButton();
}
