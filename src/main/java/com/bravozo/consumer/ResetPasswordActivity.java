/*
 * Reset screen. The email field is checked by Saripaar's @NotEmpty and @Email rules, and a tap on
 * the button calls the inherited submit(). send() wraps the typed email in a ResetPassword request
 * and calls the API with the subscriber it is given.
 */
package com.bravozo.consumer;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.ResetPassword;

import rx.Subscriber;

/**
 * Asks the server to send a password reset to the account's email. After the request is accepted
 * the screen closes.
 */
public class ResetPasswordActivity extends AccountFormActivity {

    @NotEmpty
    @Email
    @BindView(R.id.activity_reset_password_email)
    EditText mEmail;

    public ResetPasswordActivity() {
        // Title and message are passed to AccountFormActivity's constructor, as in the other form
        // screens.
        super("Reset Password", "An email with a link to reset your password has been sent.");
    }

    @OnClick(R.id.activity_reset_password_button)
    void resetClick() {
        submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Binding must follow setContentView so the email field and the button can be found.
        ButterKnife.bind(this);
    }

    @Override
    protected void send(Subscriber subscriber) {
        ConsumerAPI.getInstance().resetPassword(new ResetPassword(mEmail.getText().toString()), subscriber);
    }
}
