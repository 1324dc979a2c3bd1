/*
 * Collects a new email and the current password. On the button click, AccountFormFragment
 * validates the fields and calls send, which posts both values through ConsumerAPI as a
 * ChangeUsername request.
 */
package com.bravozo.consumer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.ChangeUsername;

import rx.Subscriber;

/**
 * Changes the account's username (its email). The current password confirms the change; on success
 * the screen goes back to My Account.
 */
public class ChangeUsernameFragment extends AccountFormFragment {

    /**
     * Both checks must pass: the field may not be empty and must have the form of an email
     * address.
     */
    @NotEmpty
    @Email
    @BindView(R.id.fragment_change_username_email)
    EditText mEmail;

    /**
     * The current password is held to a six-character minimum, so a shorter one is refused before
     * any request is made.
     */
    @Password(min = 6, scheme = Password.Scheme.ANY)
    @BindView(R.id.fragment_change_username_password)
    EditText mPassword;

    public ChangeUsernameFragment() {
        super("Your username has been changed.");
    }

    /**
     * The click only starts validation; sending waits for it to succeed.
     */
    @OnClick(R.id.fragment_change_username_button)
    void changeUsernameClick() {
        submit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_username, container, false);
        ButterKnife.bind(this, view);
        setBackButton();
        return view;
    }

    @Override
    protected void send(Subscriber subscriber) {
        // Both values are read after validation has passed.
        ConsumerAPI.getInstance().changeUsername(new ChangeUsername(mEmail.getText().toString(), mPassword.getText().toString()), subscriber);
    }
}
