/*
 * Shows one institution's sign-up form and submits it. newInstance stores the Institution and its
 * field list in the arguments, onCreate reads them back, and onCreateView hands them to an
 * InstitutionSignUpAdapter that calls back with the entered values. Submitting opens a consent
 * dialog. Accepting checks that no value is empty, then signUp sends the values and, after a
 * success dialog, tells the host activity through OnFragmentInteractionListener. The host must
 * implement that interface: onAttach enforces it and onDetach clears the reference.
 */
package com.bravozo.consumer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.institutionsignup.InstitutionSignUpAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.institutions.Institution;
import com.bravozo.consumer.api.models.institutions.InstitutionField;

import java.util.ArrayList;
import java.util.HashMap;

public class InstitutionSignUpFragment extends BaseFragment  {
    /**
     * Bundle keys written by newInstance and read by onCreate; the two strings must differ, or the
     * second put would overwrite the first.
     */
    private static final String ARG_INSTITUTION        = "param1";
    private static final String ARG_INSTITUTION_FIELDS = "param2";
    private              Institution     mInstitution;
    private              ArrayList<InstitutionField> mInstitutionFields;

    /**
     * Host activity, set in onAttach and cleared in onDetach; only the success dialog's OK button
     * calls it.
     */
    private OnFragmentInteractionListener mListener;

    @BindView(R.id.fragment_institution_sign_up_recycler_view)
    RecyclerView mRecyclerView;

    public InstitutionSignUpFragment() {
        // Required empty public constructor
    }

    public static InstitutionSignUpFragment newInstance(Institution institution, ArrayList<InstitutionField> fields) {
        InstitutionSignUpFragment fragment = new InstitutionSignUpFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INSTITUTION, institution);
        args.putSerializable(ARG_INSTITUTION_FIELDS, fields);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sends the entered field values for mInstitution's id through ConsumerAPI using the inherited
     * subscriber field, so starting this call replaces whatever subscriber that field held before.
     * Loading is shown from onStart until onCompleted or onFailure hides it.
     */
    void signUp(HashMap<String, String> fields) {
        subscriber = new APISubscriber<Institution>() {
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
                hideLoading();
                // The failure dialog uses the throwable's localized message as its body.
                showDialogMessage("Error", e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Institution result) {
                super.onSuccess(result);
                // Copies only the enrollment flag and verified text from the response into
                // mInstitution; every other field of the fragment's Institution keeps its earlier
                // value. The verified text read back for the dialog below is therefore the one
                // from the response.
                mInstitution.setMemberEnrolled(result.getMemberEnrolled());
                mInstitution.setVerifiedText(result.getVerifiedText());

                showDialogMessage(
                        "Success",
                        mInstitution.getVerifiedText(),
                        "",
                        null,
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button reports the sign-up to the host; the call
                                // passes an empty negative label and a null listener for the other
                                // button.
                                mListener.successfulSignUp();
                            }
                        });
            }
        };

        ConsumerAPI.getInstance()
                .signUpInstitution(mInstitution.getInstitutionId(), fields, subscriber);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so mListener is non-null from
        // attach until onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The casts must match newInstance: ARG_INSTITUTION holds the Institution and
            // ARG_INSTITUTION_FIELDS the field list. Arguments are required, because onCreateView
            // dereferences mInstitution.
            mInstitution = (Institution) getArguments().getSerializable(ARG_INSTITUTION);
            mInstitutionFields = (ArrayList<InstitutionField>) getArguments().getSerializable(ARG_INSTITUTION_FIELDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institution_sign_up, container, false);
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the field list plus the institution's name and description, and reports
        // a submit through submitSignUpFields with a map of the entered values.
        mRecyclerView.setAdapter(
                new InstitutionSignUpAdapter(
                        mInstitutionFields,
                        mInstitution.getName(),
                        mInstitution.getDescription(),
                        new InstitutionSignUpAdapter.SignUpFragmentInteractionListener() {
                            @Override
                            public void submitSignUpFields(final HashMap<String, String> fields) {
                                showDialogMessage(
                                        "Enrollment Verification",
                                        mInstitution.getConsentPromptText(),
                                        "Cancel",
                                        new DialogInterface.OnClickListener() {
                                            // Cancel sends nothing.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        },
                                        "Accept",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Any empty value stops the submit with a toast and
                                                // no request: for {"a": "x", "b": ""} the loop
                                                // reaches "b" and returns before signUp. An empty
                                                // map skips the loop and is sent as is.
                                                for (String key : fields.keySet()) {
                                                    if (fields.get(key).isEmpty()) {
                                                        Toast.makeText(getActivity(), "Please fill out all fields", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                }
                                                signUp(fields);
                                            }
                                        });
                            }
                        })
        );

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void successfulSignUp();
    }
}
