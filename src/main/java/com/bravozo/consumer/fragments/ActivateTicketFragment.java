/*
 * Lets the user pick the route a ticket will be used on, then activates the ticket with the remote
 * API. onCreateView reads the ticket from the arguments and requests the zones available for it.
 * The routes that come back either fill a searchable list or, when there are none, lead straight
 * to the confirmation dialog. Picking a route copies it onto the shared userSelectedTicket, which
 * the dialog receives, and the dialog's answer arrives through useTicket. On success the ticket ID
 * and activation epoch are recorded in the app's offline ticket map, and the ticket is returned to
 * the host activity as its result.
 */
package com.bravozo.consumer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.DividerItemDecoration;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.consumer.ActivateTicketActivity;
import com.bravozo.consumer.App;
import com.bravozo.consumer.BaseActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.routes.RoutesAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.controls.ApiLoader;
import com.bravozo.consumer.dataobjects.OfflineTicketWrapper;
import com.bravozo.consumer.interfaces.UseTicketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity is reached three ways: as OnFragmentInteractionListener when it implements
 * that interface, as BaseActivity for location and the Google client, and as
 * ActivateTicketActivity for the fragment manager that shows the confirmation dialog.
 */
public class ActivateTicketFragment extends BaseFragment implements RecycleViewItemClickListener, UseTicketListener {

    /**
     * Set in onAttach only when the context implements the interface, and cleared in onDetach;
     * while it is null, route-selector mode is not reported.
     */
    private OnFragmentInteractionListener mListener;
    @BindView(R.id.fragment_activate_ticket_list_of_routes)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_activate_ticket_api_loader)
    ApiLoader mApiLoader;
    @BindView(R.id.fragment_activate_ticket_title)
    TextViewEx mTitle;
    @BindView(R.id.fragment_activate_ticket_search_view)
    SearchView mSearchView;

    /**
     * Routes from the zones request. It is null until that request succeeds, and it is the
     * unfiltered source that every search filters from.
     */
    private List<Route> mRoutes;
    /**
     * Ticket read from the arguments in onCreateView. The chosen route and last location are
     * written onto this same object before it goes to the confirmation dialog and then to
     * activation.
     */
    private RouteTicket userSelectedTicket;
    /**
     * Passed on unchanged to the confirmation dialog's arguments.
     */
    private String fareTypeImageURL;



    /**
     * Method used to send user ticket to the remote API once they confirm their activation.
     */
    private void activateTicket(RouteTicket routeTicket) {
        // Loading stays visible until one of the callbacks below hides it.
        showLoading();

        APISubscriber subscriber = new APISubscriber<RouteTicket>() {

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();


                // Fallback wording used when the ticket or its activation date is missing, so the
                // message still reads as a sentence.
                String actDate = "the activation date";

                if(routeTicket != null && routeTicket.getActivationDate() != null){
                    actDate = routeTicket.getActivationDate().toString();
                }

                // The negative label is a single space, which is not empty, so BaseFragment adds a
                // button whose listener does nothing. OK leaves the screen through the activity's
                // back handling.
                showDialogMessage("Error", "Ticket cannot be activated before " + actDate, " ", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }, "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().onBackPressed();
                    }
                });

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(RouteTicket ticket) {
                super.onSuccess(ticket);
                hideLoading();

                /*
                ** the following records the ticket ID and the activation date epoch of the activated ticket,
                ** so it can be told whether the ticket ID has been activated before.
                 */
                Map<String, Long> offlineActivatedTickets = App.getOfflineActivatedTickets().getOfflineActivatedTickets();
                // A missing map is replaced by an empty one so the record below can still be
                // stored.
                if (offlineActivatedTickets == null) {
                    offlineActivatedTickets = new HashMap<>();
                }
                // Only the first activation of a ticket ID is recorded; a later success for the
                // same ID keeps the earlier epoch.
                if(!offlineActivatedTickets.containsKey(ticket.getTicketId())) {
                    offlineActivatedTickets.put(ticket.getTicketId(), ticket.getActivationDateEpoch());
                }
                // The map is wrapped again and handed back through the App setter, so the record
                // is stored there and not only in this local reference.
                App.setOfflineActivatedTickets(new OfflineTicketWrapper(offlineActivatedTickets));

                // The activated ticket goes back to the calling activity under the key routeTicket
                // with RESULT_OK, and the activity then closes.
                Intent intent = new Intent();
                intent.putExtra("routeTicket", ticket);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();


            }
        };

        ConsumerAPI.getInstance().activateTicket(routeTicket, subscriber);
    }

    /**
     * Walks the view tree depth first. Each TextView found gets white text and a white hint, each
     * ViewGroup is searched child by child, and other views are left as they are.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setHintTextColor(Color.WHITE);
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Method to get available route zones.
     */
    private void getRouteZones(){
        // Loading is shown when the request starts and hidden when it completes.
        APISubscriber subscriber = new APISubscriber<List<Route>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // A failure that arrives after the fragment has left its activity, or while that
                // activity is finishing, is dropped because there is no window to show a dialog
                // in.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error), e.getLocalizedMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(List<Route> routes) {
                super.onSuccess(routes);
                // mRoutes is set before initRecyclerView, which reads its size.
                mRoutes = routes;
                initRecyclerView();
            }
        };

        // Needs userSelectedTicket, which is why onCreateView reads it from the arguments before
        // calling this.
        ConsumerAPI.getInstance().getAvailableZonesForTicket(userSelectedTicket.getTicketId(), subscriber);
    }

    /**
     * Picks one of two flows by route count. With 0 routes it reports selector mode false, shows
     * the use-ticket header and opens the confirmation at once. With 3 routes it reports true,
     * fills the list and reveals the search field.
     */
    private void initRecyclerView() {

        if (mListener != null){
            mListener.setRouteSelectorMode(mRoutes.size() > 0);
        }

        if(mRoutes.size() == 0){ //if this block executes, that mean user did not need to select a route
            showConfirmationFragment();
            mTitle.setText(R.string.header_use_ticket);

        } else {

            mTitle.setText(R.string.header_select_route);
            final RoutesAdapter adapter = new RoutesAdapter(mRoutes);
            adapter.setRecycleViewItemClickListener(this);
            DividerItemDecoration decoration = new DividerItemDecoration(TTPApp.getContext(), R.drawable.divider);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));
            mSearchView.setVisibility(View.VISIBLE);
            // Matches the lower-cased query anywhere in a route's name or short name. For example,
            // typing "Ex" keeps a route named "Express" and one short-named "EX2". A null name
            // counts as empty.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is left to the default handling; filtering happens as the text
                    // changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    if (mRoutes == null){
                        return false; //return false and end method here if no data is loaded.
                    }

                    // we need the rest of this method to run since we will return true below.
                    if (newText.equals("")){
                        // Clearing the query restores the full list.
                        adapter.replaceAll(mRoutes);
                    } else {
                        newText = newText.toLowerCase();
                        List<Route> list = new ArrayList<>();
                        for (Route route : mRoutes){
                            String name = route.getName() != null ? route.getName().toLowerCase() : "";
                            String shortName = route.getShortName() != null ? route.getShortName().toLowerCase(): "";

                            if (name.contains(newText) || shortName.contains(newText)){
                                list.add(route);
                            }
                        }
                        adapter.replaceAll(list);
                        // Scrolls back to the top so the filtered results are seen from their
                        // first match.
                        mRecyclerView.scrollToPosition(0);
                    }

                    // Returning true marks the text change as handled by this listener.
                    return true;
                }
            });
        }

        mTitle.reload(getActivity());
    }

    /**
     * Location fields are copied only when the host activity has a last known location; otherwise
     * the ticket keeps the values it already had.
     */
    private void showConfirmationFragment(){
        //this will retrieve the user's last known location and store it in the ticket object.
        Location lastLocation = ((BaseActivity)getActivity()).getLastLocation();
        if(lastLocation != null){
            userSelectedTicket.setLat(lastLocation.getLatitude());
            userSelectedTicket.setLng(lastLocation.getLongitude());
            userSelectedTicket.setAccuracy(lastLocation.getAccuracy());
            userSelectedTicket.setCourse(lastLocation.getBearing());
            userSelectedTicket.setAlt(lastLocation.getAltitude());
            userSelectedTicket.setSpeed(lastLocation.getSpeed());
            userSelectedTicket.setLocationTimestamp(lastLocation.getTime());
        }


        // The dialog gets the ticket object, the fare-type image URL and the number of routes
        // first offered, which is 0 when none were loaded.
        ConfirmActivationFragment confirmActivationFragment = new ConfirmActivationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("routeTicket", userSelectedTicket);

        bundle.putString("fareTypeImageURL", fareTypeImageURL);

        //we want to pass the end fragment # of routes that were displayed to the user originally
        if(mRoutes != null) {
            bundle.putInt("numOfRoutes", mRoutes.size());
        } else {
            bundle.putInt("numOfRoutes", 0);
        }
        confirmActivationFragment.setArguments(bundle);
        // This fragment receives the user's answer through useTicket.
        confirmActivationFragment.setUseTicketListener(this);
        confirmActivationFragment.show(((ActivateTicketActivity) getActivity()).getSupportFragmentManager(), "Ticket Route Activation");
    }

    @Override
    public void itemClicked(View view, int position) {

        // Focus leaves the search field before the dialog opens.
        mSearchView.clearFocus();
        // Route id, short name and name are copied onto the ticket before confirmation. The
        // position is in the adapter's list, which a search may have filtered.
        Route route = ((RoutesAdapter) mRecyclerView.getAdapter()).getItem(position);
        userSelectedTicket.setRouteId(route.getRouteId());
        userSelectedTicket.setShortRouteName(route.getShortName());
        userSelectedTicket.setRouteName(route.getName());
        showConfirmationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate_ticket, container, false);
        ButterKnife.bind(this, view);
        setBackButton();

        // Without arguments nothing is loaded, userSelectedTicket stays null, and the views stay
        // as inflated.
        if (getArguments() == null) {
            return view;
        } else {

            if (getArguments().getString("headerText") != null){
                mTitle.setText(getArguments().getString("headerText"));
            }


            // The ticket must be read before getRouteZones, which uses its ID.
            userSelectedTicket = (RouteTicket) getArguments().getSerializable("routeTicket");

            fareTypeImageURL =  getArguments().getString("fareTypeImageURL");

            mApiLoader.setEnableProgress(true);
            mApiLoader.reset();
            // Search stays hidden until routes arrive; initRecyclerView shows it only when there
            // is at least one.
            mSearchView.setVisibility(View.GONE);
            mSearchView.setQueryHint("start typing...");
            getRouteZones();

        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((BaseActivity)getActivity()).disconnectGoogleClient();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback from the confirmation dialog. Only true sends userSelectedTicket for activation;
     * false leaves the fragment as it is, so another route can be picked.
     */
    @Override
    public void useTicket(boolean activateTicked) {
        if(activateTicked){
            activateTicket(userSelectedTicket);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener{
        /**
         * Told true when the zones request returned routes to choose from, and false when it
         * returned none.
         */
        void setRouteSelectorMode(boolean isRouteSelectorMode);

    }


}
