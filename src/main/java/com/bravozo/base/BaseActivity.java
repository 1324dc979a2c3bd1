/*
 * Base activity that gives subclasses one spinner loading dialog, alert dialogs and a styled
 * snackbar. The SpotsDialog in mSpotsDialog is built in onCreate and rebuilt by hideLoading,
 * setLoadingStyle and the message variants, so each show acts on the instance built last. Until
 * onCreate runs, mSpotsDialog is null and showLoading does nothing. Every show path checks
 * isFinishing first, so no window is opened for an activity being torn down.
 */
package com.bravozo.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.bravozo.base.interfaces.ApiActivity;
import com.bravozo.base.interfaces.LoadingActivity;
import com.bravozo.base.interfaces.SnackbarCallback;

import dmax.dialog.SpotsDialog;

public class BaseActivity extends AppCompatActivity implements LoadingActivity, ApiActivity {

    private AppCompatActivity mActivity;
    private AlertDialog mSpotsDialog;
    /**
     * Theme used when hideLoading rebuilds the dialog. setLoadingStyle changes it, but the two
     * showLoadingWithMessage methods use their own theme and leave it untouched.
     */
    @StyleRes private int mLoadingStyle = R.style.SpotDialog;

    TTPApp app;



    public AppCompatActivity getActivity() {return mActivity; }

    protected void hideKeyBoard() {
        try {
            final InputMethodManager inputManager = (InputMethodManager) getApplication()
                    .getSystemService(INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                // getCurrentFocus() is null when no view holds focus; the exception that follows
                // is swallowed by the catch, so the call then does nothing.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void hideLoading() {
        // Dismisses the current dialog, then always replaces it with a fresh, hidden one in
        // mLoadingStyle, so the next showLoading shows a new instance with any style set
        // meanwhile. The rebuild happens even when the activity is finishing.
        if (!isFinishing()) {
            if (mSpotsDialog != null) {
                mSpotsDialog.dismiss();
            }
        }
        mSpotsDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setTheme(mLoadingStyle)
                .build();
    }

    @Override
    public void onBackPressed() {
        // Closes the spinner before the default back handling, which may finish the activity, so
        // it does not outlive it.
        hideLoading();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (TTPApp) getApplication();

        mActivity = this;

        mSpotsDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setTheme(R.style.SpotDialog)
                .build();


        // Lets the layout extend under the status bar, so content views must handle that inset
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setLoadingStyle(@StyleRes int style) {
        // The style is stored only once a dialog exists, that is after onCreate. A dialog that is
        // showing is left as is, and the new style takes effect when hideLoading rebuilds it.
        if (!isFinishing()) {
            if (mSpotsDialog != null) {
                mLoadingStyle = style;
                if (!mSpotsDialog.isShowing()) {
                    mSpotsDialog = new SpotsDialog.Builder()
                            .setContext(this)
                            .setTheme(style)
                            .build();
                }
            }
        }
    }

    @Override
    public void showDialogMessage(String titleText, String errorMessageText) {
        // Both strings must be non-null because equals is called on them; an empty string leaves
        // the title or message out. The OK button has a null listener, so tapping it only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        if (!titleText.equals("")) {
            builder.setTitle(titleText);
        }

        if (!errorMessageText.equals("")) {
            builder.setMessage(errorMessageText);
        }

        builder.setPositiveButton(getString(R.string.ok), null);
        AlertDialog alert = builder.create();

        if (!isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void showLoading() {
        if (!isFinishing()) {
            if (mSpotsDialog != null) {
                // If a spinner is already up, hideLoading swaps in a new instance and the show
                // below acts on that one, so only one loading dialog is visible at a time.
                if (mSpotsDialog.isShowing()) {
                    hideLoading();
                }

                mSpotsDialog.show();
            }
        }
    }

    @Override
    public void showLoadingWithMessage(String message) {
        if (!isFinishing()) {
            if (mSpotsDialog != null) {
                if (mSpotsDialog.isShowing()) {
                    hideLoading();
                }
            }

            // A new dialog is needed because the message can only be set through the builder. It
            // uses R.style.SpotDialog, not mLoadingStyle.
            mSpotsDialog = new SpotsDialog.Builder()
                    .setContext(this)
                    .setTheme(R.style.SpotDialog)
                    .setMessage(message)
                    .build();

            mSpotsDialog.show();
        }
    }

    public void showSnackBar(final String message, final String actionMessage,
            final SnackbarCallback actionCallback, boolean isError) {
        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG);


        // Error snackbars stay until they are dismissed or their action is tapped, instead of
        // timing out after LENGTH_LONG.
        if (isError) {
            snackBar.setDuration(Snackbar.LENGTH_INDEFINITE);

        }

        // actionMessage is used only when a callback is given; without one, no action button
        // appears.
        if (actionCallback != null) {
            snackBar.setAction(actionMessage, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    actionCallback.onActionButton();


                }
            });

            snackBar.setActionTextColor(Color.WHITE);
        }

        View sbView = snackBar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(TTPApp.getContext(),
                R.color.colorAccent));
        TextView tvMessage = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        tvMessage.setTextColor(Color.WHITE);

        if (!isFinishing()) {
            snackBar.show();
        }
    }

    public void showLoadingWithMessage(String message, int style) {
        if (!isFinishing()) {
            if (mSpotsDialog != null) {
                if (mSpotsDialog.isShowing()) {
                    hideLoading();
                }
            }

            mSpotsDialog = new SpotsDialog.Builder()
                    .setContext(this)
                    .setTheme(style)
                    .setMessage(message)
                    .build();

            mSpotsDialog.show();
        }
    }

    @Override
    public void showDialogMessage(String titleText, String errorMessageText, String btnTextLeft, DialogInterface.OnClickListener btnLeftListner, String btnPositiveTxt, DialogInterface.OnClickListener btnPositiveListner) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        if (!titleText.equals("")) {
            builder.setTitle(titleText);
        }
        if (!errorMessageText.equals("")) {
            builder.setMessage(errorMessageText);
        }

        // A button is added only when its text is non-empty and its listener is non-null. All four
        // strings must be non-null.
        if (!btnTextLeft.equals("") && btnLeftListner != null) {
            builder.setNegativeButton(btnTextLeft, btnLeftListner);
        }

        if (!btnPositiveTxt.equals("") && btnPositiveListner != null) {
            builder.setPositiveButton(btnPositiveTxt, btnPositiveListner);
        }

        AlertDialog alert = builder.create();
        // Neither outside touches nor the back key close this dialog, so it closes only through
        // one of its buttons.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        if (!isFinishing()) {

            alert.show();

        }

    }
}
