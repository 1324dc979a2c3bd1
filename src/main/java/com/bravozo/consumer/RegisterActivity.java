/*
 * Registration screen. The annotated fields carry Saripaar's validation rules, and a tap on the
 * register button calls the inherited submit(). send() is the hook that builds the request and
 * passes the given subscriber to the API.
 */
package com.bravozo.consumer;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.RegisterMember;

import rx.Subscriber;

/**
 * Creates an account from an email and a password typed twice. After success the screen closes and
 * the user signs in on the login screen.
 */
public class RegisterActivity extends AccountFormActivity {

    @NotEmpty
    @Email
    @BindView(R.id.activity_register_email)
    EditText mEmail;

    /**
     * At least six characters; the ANY scheme puts no rule on which characters are used.
     */
    @Password(min = 6, scheme = Password.Scheme.ANY)
    @BindView(R.id.activity_register_password)
    EditText mPassword;

    @ConfirmPassword
    @BindView(R.id.activity_register_confirm_password)
    EditText mConfirmPassword;

    public RegisterActivity() {
        super("Account Created", "Your account has been created. Please sign in.");
    }

    @OnClick(R.id.activity_register_button)
    void registerClick() {
        submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Bound after setContentView, since binding looks the views up in the window that layout
        // fills.
        ButterKnife.bind(this);
    }

    @Override
    protected void send(Subscriber subscriber) {
        // The texts are read at send time, so the request holds whatever is in the fields then.
        ConsumerAPI.getInstance().register(new RegisterMember(mEmail.getText().toString(), mPassword.getText().toString()), subscriber);
    }
}
