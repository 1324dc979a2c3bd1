/*
 * Signs a user in with email and password and tells the launching screen which flow asked for the
 * login. A button click runs the validator, and only when both fields pass does attemptLogin check
 * connectivity and call the login API. On success the subscriber stores the user's ticket count,
 * starts loading paratransit account info, registers the push token and calls complete to set a
 * result and finish. The three CALLED_FROM extras read in onCreate decide that result, and onPause
 * unsubscribes the pending login call.
 */
package com.bravozo.consumer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.interfaces.SnackbarCallback;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.api.BaseSubscriber;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.api.models.TicketType;

import java.util.List;

import rx.Subscriber;

public class LoginActivity extends BaseActivity implements Validator.ValidationListener, SnackbarCallback {

    public static final String CALLED_FROM_CART = "com.bravozo.loginactivity.CALLED_FROM_CART";
    public static final String CALLED_FROM_MY_TICKETS = "com.bravozo.loginactivity.CALLED_FROM_MY_TICKETS";
    public static final String CALLED_FROM_PARATRANSIT = "com.bravozo.loginactivity.CALLED_FROM_PARATRANSIT";

    @NotEmpty
    @Email
    @BindView(R.id.activity_login_email)
    EditText mEmail;

    /**
     * Any characters are accepted and only length counts, so a five-character password fails and a
     * six-character one passes.
     */
    @Password(min = 6, scheme = Password.Scheme.ANY)
    @BindView(R.id.activity_login_password)
    EditText mPassword;

    private Validator mValidator;
    private Boolean mCalledFromCart;
    private Boolean mCalledFromMyTickets;
    private Boolean mCalledFromParatransit;

    /**
     * Kept in a field so onPause can unsubscribe from the login request if the screen leaves the
     * foreground while it is running.
     */
    private Subscriber mLoginSubscriber;

    private void attemptLogin() {
        hideKeyBoard();
        // When offline no request is made; the snackbar's action calls back into onActionButton,
        // which repeats the whole validate-then-login step.
        if (!Utils.isOnline(TTPApp.getContext())) {
            showSnackBar("No Internet Connection", "Try Again", this, false);
            return;
        }

        showLoading();

        mLoginSubscriber = new APISubscriber<List<TicketType>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // After the login stream completes, a separate request for active tickets is
                // fired; its results go to a BaseSubscriber, so nothing on this screen reacts to
                // them.
                ConsumerAPI.getInstance().getActiveTickets(new BaseSubscriber<>(), true);
            }

            @Override
            public void onSuccess(List<TicketType> ticketTypes) {
                super.onSuccess(ticketTypes);
                loadParatransitAccountInfo();

                hideLoading();

                // Sums items across all ticket types: types holding 3 and 2 items give 5, and a
                // null list leaves the count at 0.
                int ticketCount = 0;
                if (ticketTypes != null) {
                    for (TicketType type : ticketTypes) {
                        ticketCount += type.getItems().size();
                    }
                }

                App.setUserTicketCount(ticketCount);
                ConsumerAPI.getInstance().setPushTokenForDevice(FirebaseInstanceId.getInstance().getToken());
                logLoginEvent(null);
                // complete finishes the activity, so it has to stay the last step of the success
                // path.
                complete();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();
                showDialogMessage("Error", e.getMessage());
                logLoginEvent(e.getMessage());
            }
        };

        // Field text is sent as typed; the validator has already required a well-formed email and
        // a password of at least six characters.
        ConsumerAPI.getInstance().login(mEmail.getText().toString(), mPassword.getText().toString(), mLoginSubscriber);
    }

    /**
     * Picks the result from the first true flag in the order cart, my tickets, paratransit. With
     * none set, as after getActivityIntent, which adds no extras, the result is
     * LOGIN_ACTIVITY_RESULT_MY_ACCOUNT.
     */
    private void complete() {
        int result;
        if (mCalledFromCart) {
            result = MainActivity.LOGIN_ACTIVITY_RESULT_CART;
        } else if (mCalledFromMyTickets) {
            result = MainActivity.LOGIN_ACTIVITY_RESULT_MY_TICKETS;
        } else if (mCalledFromParatransit) {
            result = MainActivity.LOGIN_ACTIVITY_RESULT_PARATRANSIT;
        } else {
            result = MainActivity.LOGIN_ACTIVITY_RESULT_MY_ACCOUNT;
        }
        // When this activity is embedded in a parent, the result is set on the parent instead of
        // on itself.
        if (getParent() == null) {
            setResult(result);
        }
        else {
            getParent().setResult(result);
        }
        finish();
    }

    public static Intent getActivityIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }

    @OnClick(R.id.activity_login_reset_password_button)
    void forgotClick() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.activity_login_email_sign_in_button)
    void loginClick() {
        // Validation reports back through onValidationFailed or onValidationSucceeded, so no login
        // request starts from here directly.
        mValidator.validate();
    }

    @Override
    public void onActionButton() {
        loginClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        View decorView = getWindow().getDecorView();
        // Lay the content out behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Binding has to follow setContentView so the annotated views exist. It also has to come
        // before any validate call, because the validator reads the bound mEmail and mPassword
        // fields.
        ButterKnife.bind(this);

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        // A missing extra reads as false, so a plain launch leaves all three flags false.
        mCalledFromCart = getIntent().getBooleanExtra(CALLED_FROM_CART, false);
        mCalledFromMyTickets = getIntent().getBooleanExtra(CALLED_FROM_MY_TICKETS, false);
        mCalledFromParatransit = getIntent().getBooleanExtra(CALLED_FROM_PARATRANSIT, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoginSubscriber != null) {
            mLoginSubscriber.unsubscribe();
        }
    }

    /**
     * This callback will be invoked when a validator has identified any Rule violations
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field gets its combined message: an EditText shows it inline as its error,
        // and any other view falls back to a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This callback will be invoked when a validator has all valid Rule
     */
    @Override
    public void onValidationSucceeded() {
        attemptLogin();
    }

    /**
     * Runs its own loading indicator around the request. It stores the account info on App on
     * success and shows an error dialog on failure; a failure here does not undo the login.
     */
    void loadParatransitAccountInfo() {
        APISubscriber<ParatransitAccountInfo> cb = new APISubscriber<ParatransitAccountInfo>() {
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
            public void onSuccess(ParatransitAccountInfo paratransitAccountInfo) {
                super.onSuccess(paratransitAccountInfo);
                App.setParatransitAccountInfo(paratransitAccountInfo);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                showDialogMessage("Error", e.getMessage());
            }
        };

        ConsumerAPI.getInstance().getParatransitAccountInfo(cb);
    }

    @OnClick(R.id.activity_login_forgot_username_button)
    void registerClick() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void logLoginEvent(String errorMessage) {

    }

    public interface onLoginActivityResult {
        void callback();
    }

}
