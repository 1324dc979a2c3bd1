/*
 * Base dialog fragment whose one helper shows an AppCompat alert with a title, a message and an OK
 * button that only closes it.
 */
package com.bravozo.base;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {

    protected void showDialogMessage(String title, String message) {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }
}
