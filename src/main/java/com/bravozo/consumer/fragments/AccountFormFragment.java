/*
 * Runs a one-form account screen. A subclass's click calls submit, the Saripaar validator checks
 * the subclass's annotated fields, and then either the errors go to AccountFormActivity or a
 * subscriber is built and handed to the subclass's send. The subscriber shows a loader from start
 * to completion and an error dialog on failure. On success it shows a dialog with the subclass's
 * message, whose OK button presses back. onCreate must run before submit, since it creates the
 * validator.
 */
package com.bravozo.consumer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.AccountFormActivity;

import java.util.List;

import rx.Subscriber;

/**
 * A My Account screen with one form. Submitting checks its annotated fields; a valid form is sent
 * with one request, whose success shows the screen's message and goes back to My Account.
 */
public abstract class AccountFormFragment extends BaseFragment implements Validator.ValidationListener {

    /**
     * Set once by each subclass's constructor and used only as the success dialog's text.
     */
    private final String mSuccessMessage;
    /**
     * Null until onCreate runs.
     */
    private Validator mValidator;

    protected AccountFormFragment(String successMessage) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on this fragment, so it reads the validation annotations on the concrete
        // subclass's fields, such as @Password on mNewPassword.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Showing the errors is left to AccountFormActivity, and no request is sent.
        AccountFormActivity.showValidationErrors(getActivity(), errors);
    }

    @Override
    public void onValidationSucceeded() {
        // A new subscriber is built for each valid submit, assigned to the subscriber field and
        // then handed to send.
        subscriber = new APISubscriber<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showDialogMessage("Error", e.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                super.onSuccess(result);
                // Only the OK button gets a listener, and it leaves the form by pressing back; the
                // dialog's other button label is empty.
                showDialogMessage("Success", mSuccessMessage, "", null, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
            }
        };

        send(subscriber);
    }
}
