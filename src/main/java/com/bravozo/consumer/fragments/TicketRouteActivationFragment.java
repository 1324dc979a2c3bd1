/*
 * Shows routes fetched from the server in a dialog list and reports the route the user taps. The
 * request starts each time the view is created, and the loader shows progress until it finishes.
 * On success the list is stored in routes and the RecyclerView is built; on failure an error
 * dialog appears if the fragment is still attached. A row tap looks up the route by position,
 * passes it to the dismiss listener if one was set, then closes the dialog.
 */
package com.bravozo.consumer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.BaseDialogFragment;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.DividerItemDecoration;
import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.routes.RoutesAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.controls.ApiLoader;
import com.bravozo.consumer.interfaces.OnDismissHandlerListener;

import java.util.List;

public class TicketRouteActivationFragment extends BaseDialogFragment implements RecycleViewItemClickListener {

    /**
     * Null until the request succeeds; both itemClicked and initRecyclerView read it.
     */
    List<Route> routes;

    @BindView(R.id.fragment_ticket_route_activation_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.fragment_ticket_route_activation_api_loader)
    ApiLoader mApiLoader;

    private OnDismissHandlerListener mOnDismissHandlerListener;

    public TicketRouteActivationFragment(){

    }

    private void getRoutes() {

        APISubscriber<List<Route>> apiSubscriber = new APISubscriber<List<Route>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mApiLoader.showProgress(false);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                // The response can arrive after the user has left, so no dialog is shown on a
                // finishing activity or a detached fragment.
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    showDialogMessage(TTPApp.getContext().getString(R.string.data_loading_error), e.getLocalizedMessage());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clears any earlier state of the loader before it shows progress for this
                // request.
                mApiLoader.reset();
                mApiLoader.showProgress(true);
            }

            @Override
            public void onSuccess(List<Route> data) {
                super.onSuccess(data);

                // Stored before the adapter is built so that itemClicked resolves positions
                // against the same list the adapter shows.
                routes = data;

                initRecyclerView();
            }
        };

        ConsumerAPI.getInstance().getRoutes(apiSubscriber);
    }

    private void initRecyclerView(){
        RoutesAdapter adapter = new RoutesAdapter(routes);
        adapter.setRecycleViewItemClickListener(this);

        RecyclerView.ItemDecoration theDecoration = new DividerItemDecoration(TTPApp.getContext(), R.drawable.divider);

        mRecyclerView.addItemDecoration(theDecoration);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TTPApp.getContext()));
    }

    @Override
    public void itemClicked(View v, int position) {
        // Stays null if the lookup throws, for example when routes is still null or the position
        // is out of range.
        Route selectedRoute = null;

        try {
            selectedRoute = routes.get(position);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The listener hears only about a route that was found, but the dialog is dismissed either
        // way.
        if (mOnDismissHandlerListener != null && selectedRoute != null)
            mOnDismissHandlerListener.routeSelected(selectedRoute);

        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_route_activation, container, false);

        ButterKnife.bind(this, view);

        // The request starts here, after binding, because its callbacks use mApiLoader and
        // mRecyclerView.
        getRoutes();

        return view;
    }

    public void setOnDismissHandlerListener(OnDismissHandlerListener onDismissHandlerListener) {
        this.mOnDismissHandlerListener = onDismissHandlerListener;
    }
}
