/*
 * Shows the home screen, whose buttons open web paths through MainActivity. Each resume fetches
 * system parameters, stores them globally and sets MainActivity's title and deep-link parameters.
 * When paratransit is enabled, it then fetches the paratransit parameters and calls refreshScreen.
 * refreshScreen shows the paratransit button only for an approved account with the feature
 * enabled, and resizes the buy-tickets button to fit. A local broadcast receiver, registered in
 * onCreateView and unregistered in onDestroyView, also triggers refreshScreen.
 */
package com.bravozo.consumer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.utils.LayoutUtils;
import com.bravozo.consumer.App;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.SysParamsParatransit;
import com.bravozo.consumer.api.ConsumerAPI;

import java.util.List;

public class DashboardFragment extends BaseFragment {

    @BindView(R.id.fragment_dashboard_buy_tickets)
    ImageButton buyTicketsButton;

    @BindView(R.id.fragment_dashboard_paratransit)
    ImageButton paratransitButton;

    /**
     * The cast assumes the host activity is a MainActivity. Any other host makes the button
     * handlers throw ClassCastException.
     */
    private MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    /**
     * The path is turned into a full web URL by App.getUrlForWebFromString, and MainActivity
     * decides how to open it. The title argument is not used in this method.
     */
    private void openScreen(String screenTitle, String fullPath) {
        getMainActivity().handleURL(App.getUrlForWebFromString(fullPath));
    }

    private void refreshScreen(){
        //fill out button defaults

        float sizeFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        // This initial size is overwritten by both branches below.
        int wh = (int)sizeFloat;
        //show / hide paratransit button
        SysParam paratransitEnabledConsumer = SysParams.getSysParam("ParatransitEnabledConsumer");
        // The flag must be present with value "1", compared ignoring case, and the account info
        // must exist and be approved. getValue() must be non-null whenever the parameter exists.
        if(paratransitEnabledConsumer != null && paratransitEnabledConsumer.getValue().equalsIgnoreCase("1") && App.getParatransitAccountInfo() != null && App.getParatransitAccountInfo().isApproved()){
            paratransitButton.setVisibility(View.VISIBLE);
            sizeFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            wh = (int)sizeFloat;
        }  else{
            paratransitButton.setVisibility(View.GONE);
            // Without the paratransit button, the buy-tickets button grows to fill the space. For
            // example, at a display density of 2.0, 243dp becomes 486px, and the int cast
            // truncates any fraction.
            sizeFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 243, getResources().getDisplayMetrics());
            wh = (int)sizeFloat;
        }
        // The button is made square, wh by wh pixels, replacing any layout parameters from the
        // XML.
        buyTicketsButton.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));
    }

    private BroadcastReceiver mParatransitRefreshedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while the fragment is detached, when getResources and the
            // bound views are unusable, so refresh runs only while added.
            if(isAdded()){
                refreshScreen();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // The orientation is checked at each view creation, so a rotation that recreates the view
        // picks the matching layout.
        if(LayoutUtils.isLandscape(TTPApp.getContext()))
            view = inflater.inflate(R.layout.fragment_dashboard_landscape, container, false);
        else
            view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ButterKnife.bind(this, view);
        super.setView(view);

        // The registration is paired with the unregister in onDestroyView, so each created view
        // registers exactly once.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mParatransitRefreshedReceiver,
                        new IntentFilter(App.PARATRANSIT_INFO_REFRESHED_NOTIFICATION));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mParatransitRefreshedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parameters are refetched on every resume. When the flag is not "1", this path never
        // calls refreshScreen, so the buttons keep their current layout until a broadcast arrives.
        ConsumerAPI.getInstance().getSystemParams(new APISubscriber<List<SysParam>>() {
            @Override
            public void onSuccess(List<SysParam> sysParamResponse) {
                SysParams.setSysParams(sysParamResponse);

                // These static fields are read elsewhere in MainActivity. They are set even when
                // the fragment is no longer added.
                MainActivity.titleSysParam = SysParams.getSysParam("TransLocMenuTitle");
                MainActivity.deepLinkSysParam = SysParams.getSysParam("TransLocDeepLinkAndroid");
                SysParam paratransitEnabledConsumer = SysParams.getSysParam("ParatransitEnabledConsumer");
                if(paratransitEnabledConsumer != null && paratransitEnabledConsumer.getValue().equalsIgnoreCase("1"))
                {
                    // Paratransit params are fetched only when paratransit is enabled.
                    // refreshScreen runs only after they arrive, and, as in the receiver, only
                    // while the fragment is still added.
                    ConsumerAPI.getInstance().getParatransitSystemParams(new APISubscriber<List<SysParam>>() {
                        @Override
                        public void onSuccess(List<SysParam> sysParamResponse) {
                            SysParamsParatransit.setSysParams(sysParamResponse);
                            if(isAdded()){
                                refreshScreen();
                            }
                            super.onSuccess(sysParamResponse);
                        }
                    });
                }
                super.onSuccess(sysParamResponse);
            }
        });
    }

    @OnClick({R.id.fragment_dashboard_buy_tickets})
    void buyTicketsButtonPressed() {
        // Each dashboard button maps to a fixed site path, with or without a trailing slash as
        // written.
        openScreen("Buy Tickets", "/buy-tickets/");
    }

    @OnClick({R.id.fragment_dashboard_paratransit})
    void paratransitButtonPressed() {
        openScreen("ParatransitController", "/paratransit/");
    }

    @OnClick({R.id.fragment_dashboard_my_tickets})
    void myTicketsButtonPressed() {
        openScreen("My Tickets", "/members/my-tickets/");
    }

    @OnClick({R.id.fragment_dashboard_my_account})
    void myAccountButtonPressed() {
        openScreen("My Account", "/members/");
    }
}
