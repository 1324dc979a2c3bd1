package com.bravozo.consumer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.ResetPassword;

import java.util.List;

import rx.Subscriber;

/**
 * Asks the server to send a password reset to the account's email. After the request is accepted
 * the screen closes.
 */
public class ResetPasswordActivity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty
    @Email
    @BindView(R.id.activity_reset_password_email)
    EditText mEmail;

    private Validator mValidator;

    /**
     * Held so onPause can unsubscribe it.
     */
    private Subscriber mResetSubscriber;

    @OnClick(R.id.activity_reset_password_button)
    void resetClick() {
        mValidator.validate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mResetSubscriber != null) {
            mResetSubscriber.unsubscribe();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        hideKeyBoard();
        showLoading();

        mResetSubscriber = new APISubscriber<Void>() {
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
                showDialogMessage("Reset Password", "An email with a link to reset your password has been sent.", "", null, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        };

        ConsumerAPI.getInstance().resetPassword(new ResetPassword(mEmail.getText().toString()), mResetSubscriber);
    }
}
