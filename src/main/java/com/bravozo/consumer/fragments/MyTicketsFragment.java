/*
 * Shows the user's current tickets as an expandable list grouped by ticket type, and sends each
 * tapped ticket either to activation or to the ticket screen. On view creation it fetches system
 * parameters first. Only when those arrive does it build the list, wire up retry and
 * pull-to-refresh, and fetch the active tickets, so the adapter exists before any ticket response
 * is handled. A tapped ticket passes through a camera permission check. It then goes to
 * ActivateTicketActivity when it is inactive or past its reactivation date and user-activated, and
 * to TicketActivity otherwise. Results from both activities and a local broadcast trigger a
 * reload, and a ticket ID or ticket carried into a reload is opened once it appears in the loaded
 * list.
 */
package com.bravozo.consumer.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.moshi.Moshi;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.api.models.Ticket;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.ActivateTicketActivity;
import com.bravozo.consumer.App;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.SysParams;
import com.bravozo.consumer.TicketActivity;
import com.bravozo.consumer.adapters.tickets.TicketsAdapter;
import com.bravozo.consumer.adapters.tickets.objects.TicketsHeader;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.controls.ApiLoader;
import com.bravozo.consumer.dataobjects.OfflineTicketWrapper;
import com.bravozo.consumer.interfaces.OnDismissHandlerListener;

import java.util.Date;
import java.util.List;

import rx.Subscriber;

/**
 * The adapter's click callback arrives in itemClicked, and the dismiss listener's callback arrives
 * in routeSelected.
 */
public class MyTicketsFragment extends BaseFragment implements TicketsAdapter.TicketClickListener, OnDismissHandlerListener {
    /**
     * Request codes tell results apart in onActivityResult and onRequestPermissionsResult.
     */
    private static final int LOAD_TICKET_REQUEST_CODE = 111;
    private static final int LOAD_TRANSFER_REQUEST_CODE = 112;
    /**
     * Used for the camera request made from checkCameraPermission, whether directly or from the
     * rationale dialog's Allow button.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 200;

    /**
     * These fields are assigned by MyTicketsFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView, so they are null before that and must stay non-private for the binding class
     * to set them.
     */
    @BindView(R.id.fragment_my_tickets_swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_my_tickets_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_my_tickets_api_loader)
    ApiLoader mApiLoader;

    /**
     * Argument keys read in setupSysParams: a ticket ID to open after the first load, and whether
     * that first load is requested with refresh set.
     */
    public static final String BUNDLE_FIRST_TICKET_ID = "com.bravozo.fragments.firstTicketId";
    public static final String BUNDLE_REFRESH = "com.bravozo.fragments.refresh";
    /**
     * Ticket ID to open after the next successful load. It is set from the arguments or from a
     * TicketActivity result, and cleared in onSuccess whether or not it matched, so each ID is
     * acted on at most once.
     */
    private String mOpenFirstTicketId = null;
    /**
     * Filled from the system parameters and passed unchanged to TicketActivity in showTicket.
     */
    private boolean mEnableAutomaticTicketEnlargement = false;

    /**
     * Constant true, so a load with two or more ticket types expands every group; a single type is
     * expanded on its own either way.
     */
    public static final Boolean autoExpand = true;
    private TicketsAdapter mTicketTypesAdapter;
    /**
     * Null until the first successful load; onResume uses this to tell whether a first load has
     * happened.
     */
    private List<TicketType> mTicketTypes;
    private APISubscriber<List<TicketType>> mTicketsSubscriber;
    private Subscriber mSysParamsSubscriber;
    /**
     * selectedTicket is the ticket whose route routeSelected updates; userSelectedTicket is kept
     * because onRequestPermissionsResult receives no ticket and must know which one to open after
     * a grant.
     */
    private RouteTicket selectedTicket, userSelectedTicket;

    /**
     * Reloads the ticket list when a ticket reservation update is broadcast.
     */
    private BroadcastReceiver ticketUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads with refresh and no ticket to open, the same as a pull-to-refresh.
            loadTickets(true, null);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        ButterKnife.bind(this, view);

        // Progress stays off until the system parameters arrive; setupSysParams turns it on before
        // the first ticket load.
        mApiLoader.setEnableProgress(false);
        mApiLoader.reset();

        // Starts the chain that builds the list and performs the first ticket load.
        setupSysParams();

        // The action string must match the one the sender broadcasts; the receiver is removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ticketUpdated, new IntentFilter("ticket-reservation-updated"));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ticketUpdated);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // check requestCode
        if (requestCode == LOAD_TICKET_REQUEST_CODE) {
            // the activate ticket activity returns the route ticket that should now be shown in the ticket activity
            if (resultCode == Activity.RESULT_OK) {
                // Read with the same "routeTicket" key that displayListOfRoutes uses to pass the
                // ticket to ActivateTicketActivity.
                RouteTicket ticket = (RouteTicket)intent.getSerializableExtra("routeTicket");
                userSelectedTicket = ticket;
                // Passing the ticket makes onCompleted open it, but only if its ID is in the
                // reloaded list.
                loadTickets(true, ticket);
            }
        }
        else if (requestCode == LOAD_TRANSFER_REQUEST_CODE) {
            // the ticket activity returns the ID of a ticket to open once the ticket list is refreshed
            if (resultCode == Activity.RESULT_OK) {
                String newPaperTicketId = intent.getStringExtra(TicketActivity.TRANSFER_TICKET_REQUEST_SUCCESS_TICKET_ID_KEY);
                // The onSuccess of the reload below reads this ID and opens the matching ticket.
                mOpenFirstTicketId = newPaperTicketId;
                loadTickets(true, null);
            }
        }
    }

    /**
     * A route ticket has been clicked. Check the camera permission and then handle the ticket.
     */
    @Override
    public void itemClicked(View view, RouteTicket ticket) {
        userSelectedTicket = ticket;
        // Both fields get the same ticket here; routeSelected later writes the chosen route onto
        // selectedTicket.
        selectedTicket = ticket;
        checkCameraPermission(ticket);
    }

    private void checkCameraPermission(RouteTicket ticket) {
        // The ticket is handled at once when the parameter is missing, its value is "VIDEO", the
        // platform is older than API 23 (runtime permissions do not apply), or the permission is
        // already granted. Otherwise handling waits for onRequestPermissionsResult.
        SysParam visuallyValidated = SysParams.getSysParam("VisualValidationType");
        // only ask for camera permission when the validation type is not video
        if (visuallyValidated != null && !visuallyValidated.getValue().equals("VIDEO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (TTPApp.getContext().checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The rationale check returns false on a first request, so the system prompt
                    // appears directly. After an earlier denial it returns true, and the
                    // explanation dialog is shown first.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                PERMISSIONS_REQUEST_CAMERA);
                    }
                    else {
                        // Cancel only closes the dialog, so the ticket is not opened; Allow issues
                        // the same request as the direct path.
                        showDialogMessage("Camera Permission Required", "This is required to visually verify your ticket when boarding the bus",
                                "Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, "Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                    PERMISSIONS_REQUEST_CAMERA);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else {
                    handleTicketClick(ticket);
                }
            } else {
                handleTicketClick(ticket);
            }
        } else {
            handleTicketClick(ticket);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the camera request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first result is read, since the request asks for the camera permission
                // alone.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleTicketClick(userSelectedTicket);
                } else {
                    // On denial the ticket is not opened; the dialog offers the system's
                    // app-details settings screen so the user can grant the permission there.
                    showDialogMessage("Camera Permission Required", "This is required to visually verify your ticket when boarding the bus. Tap on settings to allow access",
                            "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the platform's application-details settings screen for
                                    // the package named in the URI.
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.bravozo.lynx")));
                                    dialog.dismiss();
                                }
                            });
                }
                return;
            }
        }
    }

    private void handleTicketClick(RouteTicket ticket) {
        // Expired means the reactivate-after date lies strictly before now. For example, a date of
        // 10:00 checked at 10:05 compares as negative and is expired; a null date is never
        // expired.
        boolean expired = ticket.getReactivateAfterDate() != null && ticket.getReactivateAfterDate().compareTo(new Date()) < 0;

        // inactive or re-activate date exceeded
        if (ticket.getTicketState() == Ticket.TICKET_STATE.INACTIVE || expired) {
            // if this ticket has a user activated ticket type show the activate ticket dialog/activity
            if (ticket.getTicketActivationType() == Ticket.TICKET_ACTIVATION_TYPE.USER || ticket.getTicketActivationType() == null) {
                // A null activation type is treated like USER, so a ticket without the field goes
                // to activation rather than straight to the ticket screen.
                displayListOfRoutes(ticket);
            }
            // otherwise show the ticket activity
            else {
                showTicket(ticket);
            }
        }
        // if this ticket is already active show ticket activity for this ticket
        else {
            showTicket(ticket);
        }
    }

    /**
     * Builds the extras for ActivateTicketActivity. They hold the headerText argument when
     * present, the ticket, and the image URL of the first ticket type whose fare type equals the
     * ticket's. This needs mTicketTypes non-null, which holds once a load has filled the list the
     * ticket was tapped in.
     */
    private void displayListOfRoutes(RouteTicket ticket) {
        Bundle bundle = new Bundle();

        Bundle bundleIncoming = this.getArguments();
        if (bundleIncoming != null && bundleIncoming.get("headerText") != null) {
            bundle.putString("headerText", bundleIncoming.getString("headerText"));
        }

        // add the route ticket the user selected to the bundle and then start the activity to activate the ticket.
        bundle.putSerializable("routeTicket", ticket);
        // When no ticket type matches the fare type, no image URL extra is added.
        for (TicketType ticketType : mTicketTypes) {
            if (ticketType.getFareType().equals(ticket.getFareType())) {
                bundle.putString("fareTypeImageURL", ticketType.getImageUrl());
                break;
            }
        }
        Intent intent = new Intent(getActivity(), ActivateTicketActivity.class);
        intent.putExtras(bundle);

        // start the activity which will activate this ticket
        startActivityForResult(intent, LOAD_TICKET_REQUEST_CODE);
    }

    /**
     * The subscriber is kept in a field so onPause can cancel it and onResume can tell whether it
     * was cancelled before finishing.
     */
    private void setupSysParams(){
        mSysParamsSubscriber = new APISubscriber<List<SysParam>>(){
            @Override
            public void onSuccess(List<SysParam> response) {
                super.onSuccess(response);
                for(SysParam param : response){
                    // The name compares without regard to case, but the value must be exactly "1".
                    // Any other value clears the flag, and a later matching parameter in the list
                    // overrides an earlier one.
                    if(param.getName().equalsIgnoreCase("EnableAutomaticTicketEnlargment")){
                        if(param.getValue().equals("1"))
                            mEnableAutomaticTicketEnlargement = true;
                        else
                            mEnableAutomaticTicketEnlargement = false;
                    }
                }

                // Builds the adapter before loadTickets runs, because the ticket subscriber's
                // onSuccess calls setParentItemList on it.
                initRecyclerView();

                boolean refreshNeeded = false;
                if (getArguments() != null) {
                    // Arguments are reread on every successful parameter fetch, so a restarted
                    // setupSysParams applies the same ticket ID and refresh flag again.
                    mOpenFirstTicketId = getArguments().getString(BUNDLE_FIRST_TICKET_ID, null);
                    refreshNeeded = getArguments().getBoolean(BUNDLE_REFRESH, false);
                }

                // Any stored offline-activated ticket forces refresh. For example, arguments with
                // refresh false plus one offline ticket still load with refresh true.
                if (App.getOfflineActivatedTickets().getOfflineActivatedTickets().size() > 0)
                    refreshNeeded = true;

                // Retry reloads with refresh. An empty response later replaces this handler with
                // the buy-tickets link.
                mApiLoader.setRetryClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTickets(true, null);
                    }
                });

                mApiLoader.setEnableProgress(true);

                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadTickets(true, null);
                    }
                });

                // First ticket load; later loads come from retry, pull-to-refresh, broadcasts,
                // activity results and onResume.
                loadTickets(refreshNeeded, null);
            }
        };
        ConsumerAPI.getInstance().getSystemParams(mSysParamsSubscriber);
    }

    private void initRecyclerView() {
        // set the position of the swipe refresh progress indicator
        mSwipeRefreshLayout.setProgressViewOffset(false, 200, 800);

        // setup the tickets adapter
        mTicketTypesAdapter = new TicketsAdapter(TTPApp.getContext(), mTicketTypes, new TicketsHeader(), this, false);
        mRecyclerView.setAdapter(mTicketTypesAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));

        // On the first call this is skipped because no types have loaded yet.
        if (mTicketTypes != null) {
            if (mTicketTypes.size() == 1) {
                mTicketTypesAdapter.expandParent(0);
            } else if (autoExpand) {
                mTicketTypesAdapter.expandAllParents();
            }
        }
    }

    private void loadTickets(final boolean refresh, final RouteTicket ticketToOpen) {
        // prepare the tickets subscriber which will be used to listen for the "get tickets" API call
        mTicketsSubscriber = new APISubscriber<List<TicketType>>() {
            @Override
            public void onStart() {
                super.onStart();
                mApiLoader.reset();
                // The spinner shown here is hidden 750 ms after onFailure or onCompleted.
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(final List<TicketType> response) {
                super.onSuccess(response);
                // A refreshed load made while online resets the stored offline-activated tickets
                // to an empty wrapper. The next setupSysParams then finds none and no longer
                // forces refresh on that account.
                if (Utils.isOnline(TTPApp.getContext()) && refresh)
                    App.setOfflineActivatedTickets(new OfflineTicketWrapper());

                // With no tickets, the retry area is reused as a prompt to buy tickets, and its
                // button handler is replaced.
                if (response.size() <= 0) {
                    mApiLoader.setRetryMessage("You have no tickets available.");
                    mApiLoader.setRetryButtonText("Buy Tickets");

                    mApiLoader.setRetryClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).handleURL(App.getUrlForWebFromString("/buy-tickets/"));
                        }
                    });

                    mApiLoader.showRetry();
                }

                // set our local copy of ticket types
                mTicketTypes = response;

                // update adapter to have the current list of ticket types
                mTicketTypesAdapter.setParentItemList(mTicketTypes);
                // Swapping in the same adapter with removal set drops and recycles the current
                // rows, so every row rebinds against the new list.
                mRecyclerView.swapAdapter(mTicketTypesAdapter, true);

                // if there's only 1 top level item expand it automatically
                if (mTicketTypes != null && mTicketTypes.size() == 1) {
                    mTicketTypesAdapter.expandParent(0);
                }
                // otherwise (2 or more) proceed with auto expanding all items if the boolean is set.
                else if (mTicketTypes != null && autoExpand) {
                    mTicketTypesAdapter.expandAllParents();
                }

                // open the ticket whose ID was requested, if it is in the loaded list
                if (mOpenFirstTicketId != null) {
                    // loop over each ticket type
                    for(TicketType stackedTicketType : response) {
                        // loop over ticket in this ticket stack
                        for(RouteTicket ticket : stackedTicketType.getItems()) {
                            // if the ticket ID matches the requested ticket ID
                            if(ticket.getTicketId().equals(mOpenFirstTicketId)) {
                                // show the ticket
                                itemClicked(null, ticket);
                                break;
                            }
                        }
                    }

                    // Cleared even when no ticket matched, so a later reload does not try the same
                    // ID again.
                    mOpenFirstTicketId = null;
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The same exception text goes to both the error and retry messages before the
                // retry view is shown.
                mApiLoader.setErrorMessage(e.getLocalizedMessage());
                mApiLoader.setRetryMessage(e.getLocalizedMessage());
                mApiLoader.showRetry();

                // hide swipe refresh after 750 millisecond delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The failure path hides the spinner itself rather than relying on this method.
                mApiLoader.showProgress(false);

                // hide swipe refresh after 750 millisecond delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);

                // if a newly activated ticket was passed in, show it once it is in the loaded list
                if (ticketToOpen != null) {
                    // Reads mTicketTypes as set by onSuccess. The ticket opened is the one passed
                    // in, once its ID is found among the loaded items.
                    for(TicketType typeInfo : mTicketTypes) {
                        for(Ticket ticket : typeInfo.getItems()) {
                            if(ticket.getTicketId().equals(ticketToOpen.getTicketId())) {
                                // ok good to go we can show this ticket
                                showTicket(ticketToOpen);
                                break;
                            }
                        }
                    }
                }
            }
        };

        // call get tickets API
        ConsumerAPI.getInstance().getActiveTickets(mTicketsSubscriber, refresh);
    }

    /**
     * Serializes the ticket to JSON with Moshi under the "TICKET" extra, along with the
     * enlargement flag. The request code makes onActivityResult treat the result as a transfer.
     */
    private void showTicket(RouteTicket ticket) {
        // pass the selected ticket as JSON to the ticket activity
        String json = new Moshi.Builder().build().adapter(RouteTicket.class).toJson(ticket);
        Intent intent = new Intent(getActivity(), TicketActivity.class);
        intent.putExtra("TICKET", json);
        intent.putExtra("EnableAutomaticTicketEnlargement", mEnableAutomaticTicketEnlargement);
        startActivityForResult(intent, LOAD_TRANSFER_REQUEST_CODE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the system-parameters request is cancelled here; a ticket load already started
        // keeps running.
        if (mSysParamsSubscriber != null)
            mSysParamsSubscriber.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only after a first load has set mTicketTypes. The first load itself is
        // left to setupSysParams, which starts again here if a pause cancelled it before the list
        // was set up.
        if (mTicketTypes != null)
            loadTickets(true, null);
        else if (mTicketTypesAdapter == null && mSysParamsSubscriber.isUnsubscribed())
            setupSysParams();
    }

    @Override
    public void routeSelected(Route route) {
        // Shows the route's short name and name for confirmation. Only "Use Ticket" writes the
        // route ID, name and short name onto selectedTicket, the ticket set by itemClicked.
        showDialogMessage("Use Now", route.getShortName() + " " + route.getName() + "\n\nAre you sure you want to use your ticket for this route?", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, "Use Ticket", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedTicket.setRouteId(route.getRouteId());
                selectedTicket.setRouteName(route.getName());
                selectedTicket.setShortRouteName(route.getShortName());

            }
        });
    }
}
