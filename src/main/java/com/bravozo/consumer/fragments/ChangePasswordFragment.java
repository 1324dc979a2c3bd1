package com.bravozo.consumer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.requests.ChangePassword;

import java.util.List;

/**
 * Changes the account's password. The new password is typed twice; on success the screen goes back
 * to My Account.
 */
public class ChangePasswordFragment extends BaseFragment implements Validator.ValidationListener {

    @NotEmpty
    @BindView(R.id.fragment_change_password_current)
    EditText mCurrentPassword;

    @Password(min = 6, scheme = Password.Scheme.ANY)
    @BindView(R.id.fragment_change_password_new)
    EditText mNewPassword;

    @ConfirmPassword
    @BindView(R.id.fragment_change_password_confirm)
    EditText mConfirmPassword;

    private Validator mValidator;

    @OnClick(R.id.fragment_change_password_button)
    void changePasswordClick() {
        mValidator.validate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        ButterKnife.bind(this, view);
        setBackButton();

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        return view;
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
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
                showDialogMessage("Success", "Your password has been changed.", "", null, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
            }
        };

        ConsumerAPI.getInstance().changePassword(new ChangePassword(mCurrentPassword.getText().toString(), mNewPassword.getText().toString()), subscriber);
    }
}
