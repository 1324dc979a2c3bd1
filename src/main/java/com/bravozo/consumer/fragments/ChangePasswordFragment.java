/*
 * Collects the current password, a new password and its repeat. On the button click,
 * AccountFormFragment validates the fields and calls send, which posts the current and the new
 * password through ConsumerAPI.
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

import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.ChangePassword;

import rx.Subscriber;

/**
 * Changes the account's password. The new password is typed twice; on success the screen goes back
 * to My Account.
 */
public class ChangePasswordFragment extends AccountFormFragment {

    /**
     * An empty current password is refused before any request is made.
     */
    @NotEmpty
    @BindView(R.id.fragment_change_password_current)
    EditText mCurrentPassword;

    @Password(min = 6, scheme = Password.Scheme.ANY)
    @BindView(R.id.fragment_change_password_new)
    EditText mNewPassword;

    /**
     * Must equal mNewPassword; it is used only for validation and is never sent.
     */
    @ConfirmPassword
    @BindView(R.id.fragment_change_password_confirm)
    EditText mConfirmPassword;

    public ChangePasswordFragment() {
        // Text of the success dialog.
        super("Your password has been changed.");
    }

    @OnClick(R.id.fragment_change_password_button)
    void changePasswordClick() {
        submit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Binding fills the annotated fields that the validator and send read later.
        ButterKnife.bind(this, view);
        setBackButton();
        return view;
    }

    @Override
    protected void send(Subscriber subscriber) {
        // The fields are read only after validation has passed, so the current password is
        // non-empty and the new one has at least six characters.
        ConsumerAPI.getInstance().changePassword(new ChangePassword(mCurrentPassword.getText().toString(), mNewPassword.getText().toString()), subscriber);
    }
}
