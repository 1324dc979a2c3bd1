/*
 * Shows where a ticket can be transferred, lets the user filter that list by text, and sends the
 * chosen route (and optional stop) to the transfer API. onCreateView reads the ticket id that
 * newInstance put in the arguments, hides the search box and calls getRoutes. Its success callback
 * stores the routes, sets the free-transfer flag and calls initRecyclerView, which builds the list
 * and then shows and wires the search box. A pick from the adapter arrives in selectedTransfer and
 * goes on to transferTicket, whose success casts the host activity to TransferSuccessListener, so
 * the activity must implement it. Both API subscribers are kept in fields so onDestroy can
 * unsubscribe them.
 */
package com.bravozo.consumer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.DividerItemDecoration;
import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.transfer.RouteTransferAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteStop;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.controls.ApiLoader;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class TransferFragment extends BaseFragment
        implements RecycleViewItemClickListener,
        RouteTransferAdapter.TransferSelectedListener {
    private static final String TICKET_KEY = "TICKET_KEY";
    @BindView(R.id.fragment_transfer_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_transfer_api_loader)
    ApiLoader mApiLoader;
    @BindView(R.id.fragment_transfer_search_view)
    SearchView mSearchView;

    private Subscriber mActivateSubscriber;
    private Subscriber mRoutesSubscriber;
    private List<Route> mRoutes;
    private String mTicketId;
    /**
     * Starts true and is cleared only when some loaded route has at least one stop; the final
     * value is handed to the adapter.
     */
    private boolean mFreeTransferMode = true;

    private void getRoutes() {
        mRoutesSubscriber = new APISubscriber<List<Route>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // Skips the dialog when the fragment is detached or its activity is finishing, for
                // example when the response arrives after the user has left the screen.
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error),
                            e.getLocalizedMessage());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clears the loader's earlier state before progress is shown for this request.
                mApiLoader.reset();
                mApiLoader.showProgress(true);
            }

            @Override
            public void onSuccess(List<Route> routes) {
                super.onSuccess(routes);
                mRoutes = routes;
                // One route with stops is enough to switch the whole list out of free-transfer
                // mode, e.g. routes [A with no stops, B with 2 stops] give false at B.
                for (Route r : mRoutes) {
                    if (r.getStops() != null && r.getStops().size() > 0) {
                        mFreeTransferMode = false;
                        break;
                    }
                }
                // The list is built only on success, so after a failure the recycler stays empty
                // and the search box stays hidden.
                initRecyclerView();
            }
        };
        ConsumerAPI.getInstance().getTransferableZonesForTicket(mTicketId, mRoutesSubscriber);
    }

    private void initRecyclerView() {
        final RouteTransferAdapter adapter = new RouteTransferAdapter(mRoutes,
                mFreeTransferMode, this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(TTPApp.getContext(),
                R.drawable.divider);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));

        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Guards against typing before any routes have loaded.
                if (mRoutes == null) return false;
                // An empty query puts back the full route list without scrolling.
                if (s.equals("")) {
                    adapter.replaceAll(mRoutes);
                } else {
                    // Both the query and the names are lowercased, so matching ignores case.
                    s = s.toLowerCase();
                    List<Route> filteredRoutes = new ArrayList<>();
                    for (Route r : mRoutes) {
                        List<RouteStop> routeStops = r.getStops();
                        // Routes with stops match on stop or zone name and keep only the matching
                        // stops. Routes without stops match on route name or short name. For
                        // example, query "main" on a route with stops "Main St" and "Oak Ave"
                        // keeps that route with only "Main St".
                        if (routeStops != null && routeStops.size() > 0) {
                            List<RouteStop> addedStops = new ArrayList<>();
                            for (RouteStop stop : routeStops) {
                                // A null name becomes "", which can only contain the empty query.
                                // That query is handled above, so null names never match here.
                                String stopName = stop.getStopName() != null
                                        ? stop.getStopName().toLowerCase() : "";
                                String zoneName = stop.getZoneName() != null
                                        ? stop.getZoneName().toLowerCase() : "";
                                if (stopName.contains(s) || zoneName.contains(s)) {
                                    addedStops.add(stop);
                                }
                            }
                            if (addedStops.size() > 0) {
                                r.setStops(addedStops);
                                filteredRoutes.add(r);
                            }

                        } else {
                            String routeName = r.getName() != null ? r.getName().toLowerCase() : "";
                            String shortName = r.getShortName() != null ? r.getShortName().toLowerCase() : "";

                            if (routeName.contains(s) || shortName.contains(s)) {
                                filteredRoutes.add(r);
                            }
                        }
                    }
                    adapter.replaceAll(filteredRoutes);
                    // Jumps to the top so the first match is visible after the list shrinks.
                    mRecyclerView.scrollToPosition(0);
                }
                // True marks the change as handled; submit returns false so the SearchView keeps
                // its default submit behaviour.
                return true;
            }

        });
    }

    /**
     * Keeps the ticket id in the arguments bundle, where onCreateView reads it back, including
     * when the system recreates the fragment.
     */
    public static TransferFragment newInstance(String ticketId) {
        Bundle args = new Bundle();
        args.putString(TICKET_KEY, ticketId);
        TransferFragment transferFragment = new TransferFragment();
        transferFragment.setArguments(args);
        return transferFragment;

    }

    /**
     * stopId may be null and is passed unchanged to the API. showLoading is paired with
     * hideLoading in both the failure and success callbacks.
     */
    private void transferTicket(int routeId, @Nullable String stopId) {
        showLoading();
        mActivateSubscriber = new APISubscriber<RouteTicket>() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                hideLoading();
                showDialogMessage("Error", "An error occurred while transferring your ticket. Please try again");

            }

            @Override
            public void onSuccess(RouteTicket routeTicket) {
                super.onSuccess(routeTicket);
                hideLoading();
                ((TransferSuccessListener)getActivity()).transferSuccess();
            }
        };
        ConsumerAPI.getInstance().transferTicket(mTicketId, routeId, stopId, mActivateSubscriber);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        ButterKnife.bind(this, rootView);
        // Without arguments no ticket id is read and no routes are requested, so the screen stays
        // as inflated.
        if (getArguments() == null) return rootView;

        mTicketId = getArguments().getString(TICKET_KEY);
        // Kept hidden until initRecyclerView shows it once the routes have loaded.
        mSearchView.setVisibility(View.GONE);
        mSearchView.setQueryHint("start typing...");
        getRoutes();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing both requests stops their callbacks from touching views or showing dialogs
        // after the fragment is gone.
        super.onDestroy();
        if(mActivateSubscriber != null){
            mActivateSubscriber.unsubscribe();
        }
        if(mRoutesSubscriber != null){
            mRoutesSubscriber.unsubscribe();
        }
    }

    @Override
    public void itemClicked(View view, int position) {

    }

    @Override
    public void selectedTransfer(int routeId, @Nullable String stopId) {
        // Takes focus off the search box before the transfer request starts.
        mSearchView.clearFocus();
        transferTicket(routeId, stopId);
    }

    /**
     * Must be implemented by the host activity, because transferTicket's success path casts
     * getActivity() to this type.
     */
    public interface TransferSuccessListener{
        void transferSuccess();
    }
}
