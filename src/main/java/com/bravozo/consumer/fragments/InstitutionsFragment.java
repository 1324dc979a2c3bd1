/*
 * Fetches every institution type from ConsumerAPI, keeps the institutions whose type id matches
 * the one stored in onCreate, and shows them in a RecyclerView whose taps come back to
 * onListFragmentInteraction. For an institution that is not yet enrolled, fetchInstitutionFields
 * loads its fields and launchSignUpFragment adds an InstitutionSignUpFragment built from them.
 * Both requests store their callbacks in the inherited subscriber field, so the latest request
 * replaces the previous reference.
 */
package com.bravozo.consumer.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.interfaces.SnackbarCallback;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.institutions.InstitutionsRecyclerViewAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.institutions.Institution;
import com.bravozo.consumer.api.models.institutions.InstitutionField;
import com.bravozo.consumer.api.models.institutions.InstitutionType;
import com.bravozo.consumer.controls.ApiLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the institutions of the type given to newInstance. Tapping an institution either shows
 * its enrollment text or loads its sign-up fields.
 */
public class InstitutionsFragment extends BaseFragment implements InstitutionsRecyclerViewAdapter.OnListFragmentInteractionListener {
    /**
     * Bundle key under which newInstance stores the type id that onCreate reads.
     */
    private static final  String INSTITUTIONS_KEY = "InstitutionsTypeId";

    @BindView(R.id.fragment_institutions_swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.fragment_institutions_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.fragment_institutions_api_loader)
    ApiLoader mApiLoader;

    /**
     * Type id compared with each InstitutionType in loadRecyclerView; only matching types
     * contribute rows.
     */
    private String mInstitutionsTypeId;

    /**
     * Loads the sign-up fields for one institution; the ApiLoader progress is shown from onStart
     * until onCompleted.
     */
    final void fetchInstitutionFields(final Institution institution) {
        subscriber = new APISubscriber<ArrayList<InstitutionField>>() {
            @Override
            public void onStart() {
                super.onStart();
                mApiLoader.showProgress(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                // On failure a snackbar offers "Try Again", which calls this method again with the
                // same institution and so builds a fresh subscriber.
                showSnackBar(
                        "We're sorry we couldn't load your institution",
                        "Try Again",
                        new SnackbarCallback() {
                            @Override
                            public void onActionButton() {
                                fetchInstitutionFields(institution);
                            }
                        },
                        false);
            }

            @Override
            public void onSuccess(ArrayList<InstitutionField> institutionFields) {
                super.onSuccess(institutionFields);
                // Success goes straight to the sign-up screen with the loaded list.
                launchSignUpFragment(institution, institutionFields);
            }
        };

        ConsumerAPI.getInstance()
                .getInstitutionFields(institution.getInstitutionId(), subscriber);
    }

    /**
     * Requests the full institution-type list; refresh goes unchanged into the second argument of
     * getInstitutions, true from a swipe or refreshList and FALSE from the first load.
     */
    private void fetchInstitutions(Boolean refresh) {

        subscriber = new APISubscriber<List<InstitutionType>>() {
            @Override
            public void onStart() {
                super.onStart();
                // Clears the loader's previous error or retry state and turns on the swipe
                // spinner, so a retry starts from a blank loader.
                mApiLoader.reset();
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);

                // The spinner is switched off 750 ms after completion rather than at once, so it
                // stays on screen for at least that long after the response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The localized message fills both the error and the retry text before the retry
                // control is shown; the spinner stops after the same 750 ms delay as on
                // completion.
                mApiLoader.setErrorMessage(e.getLocalizedMessage());
                mApiLoader.setRetryMessage(e.getLocalizedMessage());
                mApiLoader.showRetry();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);

            }
            @Override
            public void onSuccess(List<InstitutionType> institutionTypes) {
                super.onSuccess(institutionTypes);
                loadRecyclerView(institutionTypes);
            }
        };

        ConsumerAPI.getInstance().getInstitutions(subscriber, refresh);
    }

    final void launchSignUpFragment(Institution institution, ArrayList<InstitutionField> institutionFields) {
        InstitutionSignUpFragment signUpFragment = InstitutionSignUpFragment.newInstance(institution, institutionFields);
        // The fragment's class name serves as its tag for addFragment.
        addFragment(signUpFragment, signUpFragment.getClass().getName());
    }

    /**
     * Lists the institutions of the chosen type. An empty type list gives an empty adapter.
     */
    private void loadRecyclerView(List<InstitutionType> institutionTypes) {
        List<Institution> institutions = new ArrayList<>();

        // Every matching type is merged, so two types with the chosen id give one combined list in
        // response order; with no match the list stays empty.
        for (InstitutionType instType: institutionTypes) {
            if (instType.getInstitutionTypeId().equals(mInstitutionsTypeId)) {
                institutions.addAll(instType.getInstitutions());
            }
        }

        // A new layout manager and adapter are set on every successful load, replacing the earlier
        // list rather than updating it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new InstitutionsRecyclerViewAdapter(institutions, this));
    }

    public static InstitutionsFragment newInstance(String sInstitutionsTypeId) {
        InstitutionsFragment fragment = new InstitutionsFragment();
        Bundle args = new Bundle();
        args.putString(INSTITUTIONS_KEY, sInstitutionsTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must come from newInstance; getArguments() is used here without a null
        // check.
        mInstitutionsTypeId = getArguments().getString(INSTITUTIONS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institutions_list, container, false);

        ButterKnife.bind(this, view);

        // The loader starts with progress disabled and reset; list loading is shown by the swipe
        // spinner that fetchInstitutions turns on.
        mApiLoader.setEnableProgress(false);
        mApiLoader.reset();

        // Places the refresh spinner between 200 and 800 pixels from the top, unscaled.
        mSwipeRefreshLayout.setProgressViewOffset(false, 200, 800);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchInstitutions(true);
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        fetchInstitutions(Boolean.FALSE);

        return view;
    }

    @Override
    public void onListFragmentInteraction(Institution institution) {
        // Enrolled institutions only get a dialog with their verified text and a Close button,
        // with no request; the others go through fetchInstitutionFields.
        if (institution.getMemberEnrolled()) {
            showDialogMessage(
                    "Enrollment", institution.getVerifiedText(),
                    "", null, "Close",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        } else {
            fetchInstitutionFields(institution);
        }
    }

    /**
     * Lets the host reload the list the same way a swipe does.
     */
    public void refreshList(){
        fetchInstitutions(true);
    }
}
