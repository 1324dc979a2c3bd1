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
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.RegisterMember;

import java.util.List;

import rx.Subscriber;

/**
 * Creates an account from an email and a password typed twice. After success the screen closes and
 * the user signs in on the login screen.
 */
public class RegisterActivity extends BaseActivity implements Validator.ValidationListener {

    @NotEmpty
    @Email
    @BindView(R.id.activity_register_email)
    EditText mEmail;

    @Password(min = 6, scheme = Password.Scheme.ANY)
    @BindView(R.id.activity_register_password)
    EditText mPassword;

    @ConfirmPassword
    @BindView(R.id.activity_register_confirm_password)
    EditText mConfirmPassword;

    private Validator mValidator;

    /**
     * Held so onPause can unsubscribe it.
     */
    private Subscriber mRegisterSubscriber;

    @OnClick(R.id.activity_register_button)
    void registerClick() {
        mValidator.validate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRegisterSubscriber != null) {
            mRegisterSubscriber.unsubscribe();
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

        mRegisterSubscriber = new APISubscriber<Void>() {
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
                showDialogMessage("Account Created", "Your account has been created. Please sign in.", "", null, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        };

        ConsumerAPI.getInstance().register(new RegisterMember(mEmail.getText().toString(), mPassword.getText().toString()), mRegisterSubscriber);
    }
}
