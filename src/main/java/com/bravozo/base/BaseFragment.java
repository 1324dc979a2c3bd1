/*
 * Base fragment that forwards loading, progress, snackbar, loading-style and back-button requests
 * to its host activity. Each request is passed on only if the host implements the matching
 * interface and is otherwise ignored. The host is captured in onCreate, and every helper
 * dereferences it, so none may be called before that. The view given to onViewCreated is kept and
 * returned by getView, and any APISubscriber a subclass stores in mSubscriber is unsubscribed in
 * onDestroy.
 */
package com.bravozo.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.interfaces.FragmentBackButtonActivity;
import com.bravozo.base.interfaces.LoadingActivity;
import com.bravozo.base.interfaces.ProgressBarActivity;
import com.bravozo.base.interfaces.SnackbarActivity;
import com.bravozo.base.interfaces.SnackbarCallback;

/**
 * Silences nullness warnings for the getActivity() dereferences, which assume the fragment is
 * attached.
 */
@SuppressWarnings("ConstantConditions")
public class BaseFragment extends Fragment {

    protected TTPApp app;
    /**
     * Set by subclasses. onDestroy calls unsubscribe on it if it is non-null.
     */
    protected APISubscriber mSubscriber;
    protected boolean mOrientationChange;

    private View mView;
    private String title = "";
    private Activity mActivity;


    public String getTitle() {
        return title;
    }

    @Override
    public View getView() {
        return mView;
    }

    protected void hideKeyboard(View view) {
        try {
            final InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                // Flag 0 adds no restriction on when the keyboard is hidden. Any failure, such as
                // getActivity() being null on a detached fragment, is swallowed.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Throwable ignored) {
        }
    }

    protected void hideLoading() {
        // isAssignableFrom on the runtime class works like instanceof, so a host that is not a
        // LoadingActivity makes this a no-op. The same check guards each forwarding helper below.
        if (!LoadingActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((LoadingActivity)mActivity).hideLoading();
    }

    protected void hideProgress() {
        // Passes a null view through to the host's showProgress, which decides what null means.
        hideProgress(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be a TTPApp.
        app = (TTPApp) getActivity().getApplication();

        // True only when saved state exists and holds TTPApp.ORIENTATION_CHANGE as true. On first
        // creation, with no saved state, it is false.
        mOrientationChange = savedInstanceState != null && savedInstanceState.getBoolean
                (TTPApp.ORIENTATION_CHANGE, false);

        // Cached for all helpers. getActivity() is not read again, so later calls still reach this
        // instance.
        mActivity = getActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSubscriber != null) {
            mSubscriber.unsubscribe();
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context,attrs,savedInstanceState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setView(view);
    }

    protected void setBackButton() {
        if (!FragmentBackButtonActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((FragmentBackButtonActivity)mActivity).setFragmentBackButton();
    }

    protected void setLoadingStyle(@StyleRes int style) {
        if (!LoadingActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((LoadingActivity)mActivity).setLoadingStyle(style);
    }

    /**
     * Sets the title of this fragment.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setView(View view) {
        this.mView = view;
    }

    protected void showDialogMessage(String title, String message) {
        // Title and message are set as given, empty or not. The OK listener does nothing, so
        // tapping it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,R.style.AppCompatAlertDialogStyle);
        builder.setMessage(message).setTitle(title);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) { }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void showLoading() {
        if (!LoadingActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((LoadingActivity)mActivity).showLoading();
    }

    protected void showLoadingWithMessage(String message) {
        if (!LoadingActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((LoadingActivity)mActivity).showLoadingWithMessage(message);
    }

    protected void showProgress() {
        showProgress(null);
    }

    protected void showSnackBar(final String message, final String actionMessage,
            final SnackbarCallback actionCallback, boolean isError) {
        if (SnackbarActivity.class.isAssignableFrom(mActivity.getClass())) {
            ((SnackbarActivity)mActivity)
                    .showSnackBar(message, actionMessage, actionCallback, isError);
        }
    }

    protected void hideProgress(@Nullable View viewToHide) {
        // Both progress helpers call the host's single showProgress(boolean, View): false hides,
        // true shows, and the view may be null.
        if (!ProgressBarActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((ProgressBarActivity)mActivity).showProgress(false, viewToHide);
    }

    protected void showProgress(@Nullable View viewToShow) {
        if (!ProgressBarActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((ProgressBarActivity)mActivity).showProgress(true, viewToShow);
    }

    /**
     * Shows a dialog with the specified properties
     */
    protected void showDialogMessage(String titleText,String errorMessageText,String btnTextLeft,
            DialogInterface.OnClickListener btnLeftListner,String btnPositiveTxt,
            DialogInterface.OnClickListener btnPositiveListner) {
        // A button appears only when its text is non-empty and its listener is non-null. The
        // strings must be non-null because equals is called on them. Unlike the host activity's
        // version, this dialog stays cancelable by the back key and by outside touches.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);

        if (!titleText.equals("")) {
            builder.setTitle(titleText);
        }
        if (!errorMessageText.equals("")) {
            builder.setMessage(errorMessageText);
        }

        if (!btnTextLeft.equals("") && btnLeftListner != null) {
            builder.setNegativeButton(btnTextLeft, btnLeftListner);
        }

        if (!btnPositiveTxt.equals("") && btnPositiveListner != null) {
            builder.setPositiveButton(btnPositiveTxt,btnPositiveListner);
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void showDialogMessage(String titleText,String errorMessageText,String btnTextLeft,
            DialogInterface.OnClickListener btnLeftListner,String btnPositiveTxt,
            DialogInterface.OnClickListener btnPositiveListner,String btnNeutralTxt,
            DialogInterface.OnClickListener btnNeutralListner) {
        // Same rules as above, plus a neutral button under the same text-and-listener condition.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);

        if (!titleText.equals("")) {
            builder.setTitle(titleText);
        }
        if (!errorMessageText.equals("")) {
            builder.setMessage(errorMessageText);
        }

        if (!btnTextLeft.equals("") && btnLeftListner != null) {
            builder.setNegativeButton(btnTextLeft, btnLeftListner);
        }

        if (!btnPositiveTxt.equals("") && btnPositiveListner != null) {
            builder.setPositiveButton(btnPositiveTxt,btnPositiveListner);
        }

        if (!btnNeutralTxt.equals("") && btnNeutralListner != null) {
            builder.setNeutralButton(btnNeutralTxt,btnNeutralListner);
        }

        AlertDialog alert = builder.create();
        alert.show();
    }
}
