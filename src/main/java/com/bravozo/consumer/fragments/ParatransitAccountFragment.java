/*
 * Shows the user's paratransit account status and lets a user with no status yet submit an account
 * ID. onCreateView fills the title and description from parameters, then loads account info from
 * ConsumerAPI; on success the result is stored in App and initTextViews redraws from that stored
 * copy. initTextViews picks one of four states in order, approved, denied, requested or none, and
 * only the last shows the submit button. A successful submit reloads the info, so the screen moves
 * to whatever state the server then reports.
 */
package com.bravozo.consumer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.App;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParamsParatransit;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;

public class ParatransitAccountFragment extends BaseFragment {
    @BindView(R.id.fragment_paratransit_account_title)
    TextViewEx title;

    @BindView(R.id.fragment_paratransit_account_description)
    TextViewEx description;

    @BindView(R.id.fragment_paratransit_account_approval_label)
    TextViewEx approvalLabel;

    @BindView(R.id.fragment_paratransit_account_button)
    ButtonEx submitButton;

    @BindView(R.id.fragment_paratransit_account_td_id)
    EditText tdIdInput;

    /**
     * Reads the info stored in App, so it must run after setParatransitAccountInfo, as onSuccess
     * does.
     */
    private void initTextViews() {
        ParatransitAccountInfo paratransitAccountInfo = App.getParatransitAccountInfo();
        approvalLabel.setAutoLinkMask(Linkify.ALL);

        // The order of checks decides the state: info holding both a denied date and a request
        // date shows as denied.
        if (paratransitAccountInfo.isApproved()) {
            approvalLabel.setText(String.format("Approved %s", paratransitAccountInfo.getFormattedParatransitApprovedDate()));
            tdIdInput.setText(paratransitAccountInfo.getParatransitId());
            // In this branch the input stays enabled but accepts no keyboard input, unlike the
            // denied and requested branches, which also disable it.
            tdIdInput.setInputType(InputType.TYPE_NULL); // disable editing
            submitButton.setVisibility(View.GONE);
        } else if(App.getParatransitAccountInfo().getParatransitDeniedDate() != null) {
            // The message follows the formatted date on a new line.
            approvalLabel.setText(String.format("Denied on %s %s", paratransitAccountInfo.getFormattedParatransitDeniedDate(), "\n" + paratransitAccountInfo.getParatransitDeniedMessage()));
            tdIdInput.setText(paratransitAccountInfo.getParatransitId());
            tdIdInput.setInputType(InputType.TYPE_NULL); // disable editing
            tdIdInput.setEnabled(false);
            submitButton.setVisibility(View.GONE);
        } else if(App.getParatransitAccountInfo().getParatransitRequestDate() != null) {
            approvalLabel.setText(String.format("Requested %s", paratransitAccountInfo.getFormattedParatransitRequestDate()));
            tdIdInput.setText(paratransitAccountInfo.getParatransitId());
            tdIdInput.setInputType(InputType.TYPE_NULL); // disable editing
            tdIdInput.setEnabled(false);
            submitButton.setVisibility(View.GONE);
        } else {
            // If the parameter is missing or empty, the label keeps its layout text.
            SysParam sysparam = SysParamsParatransit.getSysParam("ParatransitApprovalNote");
            if (sysparam != null && !sysparam.getValue().equals("")) {
                approvalLabel.setText(sysparam.getValue());
            }
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showLoading runs in onStart and hideLoading in onCompleted; onSuccess stores the response
     * and redraws.
     */
    void loadParatransitAccountInfo() {
        ConsumerAPI.getInstance().getParatransitAccountInfo(new APISubscriber<ParatransitAccountInfo>() {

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
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(ParatransitAccountInfo response) {
                super.onSuccess(response);
                // Stored first because initTextViews reads from App, not from the response.
                App.setParatransitAccountInfo(response);
                initTextViews();
            }
        });
    }

    @Nullable
    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_paratransit_account, container, false);
        ButterKnife.bind(this, rootView);
        setBackButton();

        SysParam sysparam = SysParamsParatransit.getSysParam("ParatransitProgramName");
        // The layout text is replaced only by a non-empty parameter value, and the same holds for
        // the description below.
        if (sysparam != null && !sysparam.getValue().equals("")) {
            title.setText(sysparam.getValue());
        }

        sysparam = SysParamsParatransit.getSysParam("ParatransitProgramDetails");
        if (sysparam != null && !sysparam.getValue().equals("")) {
            description.setText(sysparam.getValue());
        }

        loadParatransitAccountInfo();

        return rootView;
    }

    @OnClick(R.id.fragment_paratransit_account_button)
    void onSubmitClicked() {
        // Only an empty field is rejected; a value of spaces is sent as typed.
        if(tdIdInput.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Please enter your account ID to continue", Toast.LENGTH_SHORT).show();
            return;
        }

        APISubscriber<Object> subscriber = new APISubscriber<Object>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();
                showDialogMessage("Error", e.getLocalizedMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // The OK listener does nothing, so the dialog serves only as a notice.
                showDialogMessage("Success", "Your information has been submitted.", "", null, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing needed here
                    }
                });
                // Locks the input at once, before the reload redraws the status.
                tdIdInput.setInputType(InputType.TYPE_NULL); // disable editing

                loadParatransitAccountInfo();
            }
        };
        // The raw input text is sent with no trimming.
        ConsumerAPI.getInstance().submitParatransitCustomerId(subscriber, tdIdInput.getText().toString());
    }
}
