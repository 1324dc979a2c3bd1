/*
 * Shared base for this app's fragments. It keeps the host activity from onCreate and uses it for
 * fragment transactions in the container view, for alert dialogs, and for loading, back-button and
 * snackbar calls. Those calls reach the activity only when it implements the matching interface,
 * and do nothing otherwise. The last dialog built is kept so onDestroy can dismiss it, and stored
 * subscribers are unsubscribed in onPause. Helpers that use mActivity need onCreate to have run
 * first.
 */
package com.bravozo.consumer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bravozo.base.TTPApp;
import com.bravozo.base.interfaces.FragmentBackButtonActivity;
import com.bravozo.base.interfaces.LoadingActivity;
import com.bravozo.base.interfaces.SnackbarActivity;
import com.bravozo.base.interfaces.SnackbarCallback;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;

import rx.Subscriber;

public class BaseFragment extends Fragment {

    /**
     * Application object, cast to TTPApp in onCreate.
     */
    protected TTPApp app;
    /**
     * Most recent dialog from any show method. Each call replaces it, so onDestroy dismisses only
     * that one.
     */
    AlertDialog alertDialog;
    protected Subscriber subscriber;
    /**
     * Keyed subscribers that are unsubscribed together on pause; after that pass the array is set
     * to null.
     */
    protected SparseArray<Subscriber> subscriptions = new SparseArray<>();
    /**
     * Host activity captured in onCreate. It is null before then, so addFragment, the dialog
     * builders and the loading helpers must not run earlier.
     */
    private FragmentActivity mActivity;
    private View mView;
    /**
     * MainActivity's navigation selection at the time this fragment was created; it stays null for
     * other hosts.
     */
    private Class<?> previousNavItem;

    protected void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, 0);
    }

    /**
     * Method used to add fragments to the container on the main page.
     * It will force it to the front of the view and add it to the back stack.
     * @param fragment
     */
    public void addFragment(Fragment fragment, String tag){
        /*the following code prevents multiple stacking and adding of the same fragments upon repeated pushes*/

        Fragment f = mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A push is ignored when the fragment now in the container has the same tag, so pushing
        // "settings" twice adds it once. An untagged current fragment never blocks a push.
        if (f != null && f.getTag() != null && f.getTag().equals(tag)) {
            return;
        }

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // Added on top of the current fragment rather than replacing it, and placed on the back
        // stack under the tag so Back removes it.
        transaction.add(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    protected void replaceFragment(Fragment fragment, int animation) {
        if(mActivity != null) {
            MainActivity.class.isInstance(mActivity);
        }

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();

        // Animation codes: 0 and unknown values use none; 1 slides in and out to the right with no
        // pop animations; 2 slides down; 3 slides up.
        switch (animation) {
            case 0:
                break;
            case 1:
                transaction.setCustomAnimations(R.animator.right_slide_in,
                        R.animator.right_slide_out, 0, 0);
                break;
            case 2:
                transaction.setCustomAnimations(R.animator.slide_down, R.animator.push_down);
                break;
            case 3:
                transaction.setCustomAnimations(R.animator.slide_up, R.animator.push_up);
                break;
            default:
                break;
        }

        // Replace whatever is in the fragment_container view with this fragment
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    protected void showDialogMessageWithDismiss(String title,
                                                String message, String negativeButtonText,
                                                DialogInterface.OnClickListener negativeButtonListener,
                                                String positiveButtonText,
                                                DialogInterface.OnClickListener dialogListener,
                                                DialogInterface.OnDismissListener dismissListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);

        // Title, message and button labels must be non-null because equals is called on them. An
        // empty string leaves that part out, and a button is added only when both its label and
        // its listener are given.
        if (!title.equals(""))
            builder.setTitle(title);
        if (!message.equals(""))
            builder.setMessage(message);
        if (!negativeButtonText.equals("") && negativeButtonListener != null)
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);
        if (!positiveButtonText.equals("") && dialogListener != null)
            builder.setPositiveButton(positiveButtonText, dialogListener);

        alertDialog = builder.create();
        // The dismiss listener is set even when the dialog is not shown below.
        alertDialog.setOnDismissListener(dismissListener);

        // Showing is skipped when the activity is gone or finishing, but the dialog is still kept
        // in alertDialog.
        if (getActivity() != null &&
                !getActivity().isFinishing()) {
            alertDialog.show();
        }

    }

    public void dismissAlertDialog() {
        // Only a dialog that is showing gets dismissed, and only while its activity is still
        // alive.
        if (alertDialog != null && alertDialog.isShowing() &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    protected void hideLoading() {
        // Same test as instanceof; a host that is not a LoadingActivity gets no loading change.
        if (!LoadingActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((LoadingActivity) mActivity).hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (TTPApp) getActivity().getApplication();
        if (savedInstanceState != null) {
            boolean configChanged = savedInstanceState.getBoolean("orientation_change", false);
        }
        mActivity = getActivity();

        // Exact class match, so a subclass of MainActivity does not record the nav selection.
        if (MainActivity.class.equals(mActivity.getClass())) {
            previousNavItem = ((MainActivity) mActivity).getCurrentNavSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Loading is hidden and the last dialog dismissed so neither outlives the fragment.
        hideLoading();
        dismissAlertDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (subscriber != null) {
            // Unsubscribing here stops callbacks from reaching the fragment once it leaves the
            // foreground.
            subscriber.unsubscribe();
        }

        if (subscriptions != null && subscriptions.size() > 0) {
            for (int i = 0; i < subscriptions.size(); i++) {
                int key = subscriptions.keyAt(i);
                Subscriber subscription = subscriptions.get(key);
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
            subscriptions = null;
        }

        // Close the keyboard if it's open
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the window token of the focused view; when nothing has
        // focus it is left alone.
        if (imm != null && imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
        // A clickable root consumes taps, so they do not reach fragments added beneath it in the
        // same container.
        view.setClickable(true);
        view.setFocusable(true);
    }

    protected void setBackButton() {
        if (!FragmentBackButtonActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((FragmentBackButtonActivity) mActivity).setFragmentBackButton();
    }

    public void setView(View mView) {
        this.mView = mView;
    }

    protected void showDialogMessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);

        builder.setMessage(message).setTitle(title);
        // The only button is an Ok with no action of its own; the dialog closes on click.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // user clicked OK
            public void onClick(DialogInterface dialog, int id) {
                //Do nothing
            }
        });

        alertDialog = builder.create();
        if (getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }

    }

    protected void showLoading() {
        if (!LoadingActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((LoadingActivity) mActivity).showLoading();
    }

    protected void showSnackBar(String message, String actionName, SnackbarCallback callback, boolean finishActivity) {
        if (!SnackbarActivity.class.isAssignableFrom(mActivity.getClass())) {
            return;
        }

        ((SnackbarActivity) mActivity).showSnackBar(message, actionName, callback, finishActivity);
    }

    protected void showDialogMessage(String title,
                                    String message, String negativeButtonText,
                                    DialogInterface.OnClickListener negativeButtonListener,
                                    String positiveButtonText,
                                    DialogInterface.OnClickListener dialogListener) {

        // Follows the same empty-string and listener rules as showDialogMessageWithDismiss, but
        // sets no dismiss listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);

        if (!title.equals(""))
            builder.setTitle(title);
        if (!message.equals(""))
            builder.setMessage(message);
        if (!negativeButtonText.equals("") && negativeButtonListener != null)
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);
        if (!positiveButtonText.equals("") && dialogListener != null)
            builder.setPositiveButton(positiveButtonText, dialogListener);

        alertDialog = builder.create();

        if (getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }

    }

}
