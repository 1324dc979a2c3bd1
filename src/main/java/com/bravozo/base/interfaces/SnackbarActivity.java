package com.bravozo.base.interfaces;

/**
 * A host that shows snackbars for its fragments.
 */
public interface SnackbarActivity {
    void showSnackBar(String message, String actionMessage, SnackbarCallback actionCallback, boolean isError);
}
