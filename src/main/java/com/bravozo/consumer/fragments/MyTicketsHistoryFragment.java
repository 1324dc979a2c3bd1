/*
 * Shows the user's expired tickets in the same expandable ticket list, with no click listener
 * passed to the adapter. The list is built empty in onCreateView before the first load, so the
 * success handler always has an adapter to fill. Retry reloads without refresh, while
 * pull-to-refresh clears the current list and reloads with refresh. A request still running is
 * cancelled when the view is destroyed.
 */
package com.bravozo.consumer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.tickets.TicketsAdapter;
import com.bravozo.consumer.adapters.tickets.objects.TicketsHeader;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.controls.ApiLoader;

import java.util.List;

public class MyTicketsHistoryFragment extends BaseFragment {
    @BindView(R.id.fragment_my_tickets_history_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_my_tickets_history_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_my_tickets_history_api_loader)
    ApiLoader mApiLoader;

    /**
     * Constant true, so two or more loaded ticket types all start expanded.
     */
    public static final Boolean autoExpand = true;
    private TicketsAdapter mTicketTypesAdapter;
    /**
     * Null until the first successful load; the refresh handler skips clearing it in that case.
     */
    private List<TicketType> mTicketTypes;
    private APISubscriber<List<TicketType>> mTicketsSubscriber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_tickets_history, container, false);
        ButterKnife.bind(this, view);

        // The adapter must exist before loadTickets, because its success handler calls
        // setParentItemList on it.
        initRecyclerView();
        setBackButton();

        mApiLoader.setRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the load without refresh, unlike pull-to-refresh.
                loadTickets(false);
            }
        });

        mApiLoader.setEnableProgress(true);
        loadTickets(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list held from the last load before reloading with refresh set.
                if (mTicketTypes != null)
                    mTicketTypes.clear();
                loadTickets(true);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running ends with the view it fills.
        if (mTicketsSubscriber != null)
            mTicketsSubscriber.unsubscribe();
    }

    private void initRecyclerView() {
        // setup the tickets adapter
        mTicketTypesAdapter =  new TicketsAdapter(TTPApp.getContext(), mTicketTypes, new TicketsHeader(), null, true);
        mRecyclerView.setAdapter(mTicketTypesAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));

        // Skipped on the call from onCreateView, since no types have loaded yet.
        if(mTicketTypes != null)
        {
            if(mTicketTypes.size() == 1) {
                mTicketTypesAdapter.expandParent(0);
            } else if(autoExpand) {
                mTicketTypesAdapter.expandAllParents();
            }
        }
    }

    private void loadTickets(boolean refresh){
        // A new subscriber is made on each call; the field keeps the latest one so onDestroyView
        // can cancel it.
        mTicketsSubscriber = new APISubscriber<List<TicketType>>(){
            @Override
            public void onStart() {
                super.onStart();
                mApiLoader.reset();
                // Both the loader's progress and the swipe spinner are shown while the request
                // runs.
                mApiLoader.showProgress(true);
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<TicketType> response) {
                super.onSuccess(response);
                // An empty result shows the retry view with this message, and its button still
                // reloads through the handler set in onCreateView.
                if(response.size() <= 0) {
                    mApiLoader.setRetryMessage("You have no expired tickets.");
                    mApiLoader.showRetry();
                }
                mTicketTypes = response;
                mTicketTypesAdapter.setParentItemList(mTicketTypes);
                // Swapping in the same adapter with removal set recycles the current rows so they
                // rebind to the new list.
                mRecyclerView.swapAdapter(mTicketTypesAdapter, true);

                // if there's only 1 top level item expand it automatically
                if(mTicketTypes != null && mTicketTypes.size() == 1) {
                    mTicketTypesAdapter.expandParent(0);
                }
                // otherwise (2 or more) proceed with auto expanding all items if the boolean is set.
                else if(mTicketTypes != null && autoExpand) {
                    mTicketTypesAdapter.expandAllParents();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The failure path hides the loader progress and the spinner itself rather than
                // relying on onCompleted.
                mApiLoader.showProgress(false);
                mApiLoader.setErrorMessage(e.getLocalizedMessage());
                mApiLoader.setRetryMessage(e.getLocalizedMessage());
                mApiLoader.showRetry();

                // hide swipe refresh after 750 millisecond delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);

                // hide swipe refresh after 750 millisecond delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);
            }
        };

        // The refresh flag is passed through unchanged: false from the first load and retry, true
        // from pull-to-refresh.
        ConsumerAPI.getInstance().getExpiredTickets(mTicketsSubscriber, refresh);
    }
}
