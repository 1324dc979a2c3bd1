/*
 * Turns the Saripaar validator's two callbacks into a submit flow. submit runs validation,
 * failures are shown per field, and on success one subscriber is built and handed to the
 * subclass's send. The subscriber owns the UI reaction: loading ends on completion, a failure
 * shows the error text, and success shows the fixed title and message, whose OK finishes the
 * activity. onCreate must have run before submit, since it creates the validator.
 */
package com.bravozo.consumer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.bravozo.base.api.APISubscriber;

import java.util.List;

import rx.Subscriber;

/**
 * A screen with one account form. Submitting checks its annotated fields; a valid form is sent with
 * one request, whose success shows the screen's message and closes the screen.
 */
public abstract class AccountFormActivity extends BaseActivity implements Validator.ValidationListener {

    /**
     * A subclass passes these from its own no-argument constructor, because Android creates
     * activities without arguments.
     */
    private final String mSuccessTitle;
    private final String mSuccessMessage;
    private Validator mValidator;

    /**
     * Held so onPause can unsubscribe it.
     */
    private Subscriber mSubscriber;

    protected AccountFormActivity(String successTitle, String successMessage) {
        mSuccessTitle = successTitle;
        mSuccessMessage = successMessage;
    }

    /**
     * Sends the valid form; the subscriber gets the answer.
     */
    protected abstract void send(Subscriber subscriber);

    protected void submit() {
        mValidator.validate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The validator reads the activity's annotated fields and reports back through the two
        // listener methods below.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSubscriber != null) {
            // Unsubscribing means an answer that arrives after the screen leaves the foreground
            // shows no dialog and does not finish the activity; nothing resends the request on
            // resume.
            mSubscriber.unsubscribe();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        showValidationErrors(this, errors);
    }

    /**
     * An EditText gets its error inline; any other view's error is a long toast.
     */
    public static void showValidationErrors(Context context, List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            // The collated message joins the failures of every rule on that view into one text.
            String message = error.getCollatedErrorMessage(context);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        // The keyboard is hidden so it does not cover the loading indicator or the result dialog.
        hideKeyBoard();
        showLoading();

        // Built fresh on each valid submit and kept in the field, so onPause can cancel the latest
        // request.
        mSubscriber = new APISubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Loading is hidden when the call completes.
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The exception's own message is shown under an Error title, and the screen stays
                // open so the user can try again.
                showDialogMessage("Error", e.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                super.onSuccess(result);
                // The left button gets an empty label and no listener, so only OK acts, and it
                // closes the screen.
                showDialogMessage(mSuccessTitle, mSuccessMessage, "", null, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        };

        send(mSubscriber);
    }
}
