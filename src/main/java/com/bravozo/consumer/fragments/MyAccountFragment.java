/*
 * Builds the My Account menu. onCreateView binds the RecyclerView and starts LoginActivity when
 * ConsumerAPI reports no login; onResume then requests the institution types. The success callback
 * turns the types into MyAccountViewItem rows with paths and hands them to a new MyAccountAdapter,
 * while failures show the throwable's message as a toast. Both callbacks do nothing once the
 * fragment has no activity.
 */
package com.bravozo.consumer.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.consumer.LoginActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.SysParamsParatransit;
import com.bravozo.consumer.adapters.myaccount.MyAccountAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.institutions.InstitutionType;
import com.bravozo.consumer.dataobjects.MyAccountViewItem;
import com.bravozo.consumer.dataobjects.ViewType;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class MyAccountFragment extends BaseFragment {

    @BindView(R.id.accountDetailsRecyclerView)
    RecyclerView accountDetailsRecyclerView;

    // region private Methods

    private List<MyAccountViewItem> createAccountList(List<InstitutionType> institutionTypes) {
        List<MyAccountViewItem> accountItems = new ArrayList<>();
        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.tickets),
                ViewType.TEXT_VIEW, false, ""));

        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.payment_methods),
                ViewType.BUTTON, false, "/members/manage-payments/"));

        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.expired_tickets),
                ViewType.BUTTON, true, "/members/ticket-history/"));

        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.account),
                ViewType.TEXT_VIEW, true, ""));

        // getParatransitProgramName runs twice here, once for the test and once for the label,
        // reading the parameters each time.
        if (getParatransitProgramName() != null) {
            accountItems.add(new MyAccountViewItem(getParatransitProgramName(),
                    ViewType.BUTTON, true, "/members/paratransit/"));
        }
        for (int i = 0; i < institutionTypes.size(); i++) {
            // Each type row's path carries the type id as the i query value: a type with id 7
            // gives "/members/institution-type/?i=7".
            String encID = "/members/institution-type/?i=" + String.valueOf(institutionTypes.get(i).getInstitutionTypeId());
            accountItems.add(new MyAccountViewItem(institutionTypes.get(i).getTitle(),
                    ViewType.BUTTON, true, encID));
        }

        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.change_username),
                ViewType.BUTTON, true, "/members/change-email/"));
        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.change_password),
                ViewType.BUTTON, true, "/members/change-password/"));
        accountItems.add(new MyAccountViewItem(getActivity().getResources().getString(R.string.logout),
                ViewType.BUTTON, false, "/members/logout/"));

        return accountItems;
    }

    /**
     * Returns a name only when both system parameters allow it. ParatransitEnabledConsumer must be
     * present, non-empty and parse to a non-zero integer: "1" passes, "0" returns null, and a
     * non-integer makes parseInt throw NumberFormatException. ParatransitProgramName from
     * SysParamsParatransit must then be present and non-empty; otherwise the result stays null and
     * no row is added.
     */
    private String getParatransitProgramName() {
        String paratransitProgramName = null;
        SysParam paratransitEnabledParam = SysParams.getSysParam("ParatransitEnabledConsumer");

        if (paratransitEnabledParam != null && !TextUtils.isEmpty(paratransitEnabledParam.getValue())
                && Integer.parseInt(paratransitEnabledParam.getValue()) != 0) {
            SysParam programNameParam = SysParamsParatransit.getSysParam("ParatransitProgramName");

            if (programNameParam != null && !TextUtils.isEmpty(programNameParam.getValue())) {
                paratransitProgramName = programNameParam.getValue();
            }
        }

        return paratransitProgramName;
    }

    private void handleErrorResponse(Throwable throwable) {
        // Only a non-null throwable with a non-empty message produces a toast; any other failure
        // is silent.
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            showErrorResponseMessage(throwable.getMessage());
        }
    }

    private void handleSuccessResponse(List<InstitutionType> institutionTypes) {
        // As on the error path, a response that arrives once the fragment is detached is dropped.
        if (getActivity() != null) {
            updateRecyclerViewAccountData(createAccountList(institutionTypes));
        }
    }

    private void initView(View view) {
        // Binding happens before the login check, so the view is bound even when LoginActivity is
        // launched, and onResume still makes its request.
        ButterKnife.bind(this, view);
        if (!ConsumerAPI.getInstance().isLoggedIn()) {
            startActivity(LoginActivity.getActivityIntent(getActivity()));
        }
    }

    private void requestInstitutionTypeList(Subscriber RESTSubscriber, Boolean canUseCache) {
        // Builds its own APISubscriber and passes canUseCache as the second argument of
        // getInstitutions.
        APISubscriber apiSubscriber = new APISubscriber<List<InstitutionType>>() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                handleErrorResponse(e);
            }

            @Override
            public void onSuccess(List<InstitutionType> institutionTypes) {
                super.onSuccess(institutionTypes);
                handleSuccessResponse(institutionTypes);
            }
        };

        ConsumerAPI.getInstance().getInstitutions(apiSubscriber, canUseCache);
    }

    private void showErrorResponseMessage(String errorMessage) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateRecyclerViewAccountData(List<MyAccountViewItem> accountDataObjectList) {
        // Each call installs a fresh layout manager and adapter, so the whole list is rebuilt on
        // every successful response.
        accountDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MyAccountAdapter myAccountAdapter = new MyAccountAdapter(getActivity(),
                accountDataObjectList, this);
        accountDetailsRecyclerView.setAdapter(myAccountAdapter);
        myAccountAdapter.notifyDataSetChanged();
    }

    // endregion

    // region Overridden Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with FALSE as the second argument, so the rows are rebuilt each
        // time the fragment resumes.
        requestInstitutionTypeList(subscriber, Boolean.FALSE);
    }

    // endregion

    enum IntentType {
        LOGOUT,
        PAYMENT_METHOD,
    }

}
