/*
 * Lists routes for the user to pick from and reports the pick to a callback. newInstance
 * serializes the list into the arguments, and onCreateView reads it back into mRoutes and hands it
 * to a RoutesAdapter. The adapter's item clicks come back to itemClicked, which forwards the route
 * at that position. The caller must set the callback, as ScheduleFragment does before adding this
 * fragment.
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

import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.routes.RoutesAdapter;
import com.bravozo.consumer.api.models.Route;

import java.util.ArrayList;
import java.util.List;

public class SelectRouteFragment
                extends BaseFragment
                implements RecycleViewItemClickListener
{
    //region Constants
    private static final String ROUTE_LIST_KEY = "com.bravozo.consumer.fragments.routeSelectorFragment.routeList";
    //endregion

    //region UI member Variables
    @BindView(R.id.fragment_route_selector_recycler_view)
    RecyclerView mRecyclerView;

    //endregion

    //region object member variables
    private RouteSelectedCallback mRouteSelectedCallback;
    /**
     * Restored from the arguments in onCreateView, and stays null if no arguments were set.
     */
    List<Route>                   mRoutes;
    //endregion

    /**
     * Notified when the user selects a route
     */
    public interface RouteSelectedCallback
    {
        void routeSelected(Route route);
    }

    public static SelectRouteFragment newInstance(ArrayList<Route> routes)
    {
        Bundle args = new Bundle();
        // The list travels as a Serializable, and ScheduleFragment matches the returned pick by
        // route id rather than by identity.
        args.putSerializable(ROUTE_LIST_KEY, routes);
        SelectRouteFragment fragment = new SelectRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRecyclerView()
    {
        RoutesAdapter adapter = new RoutesAdapter(mRoutes);
        adapter.setRecycleViewItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void itemClicked(View view, int position)
    {
        Route route = null;
        try
        {
            // A position outside the list throws here; the exception is printed and route stays
            // null, so no callback fires.
            route = mRoutes.get(position);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (mRouteSelectedCallback != null && route != null)
        {
            mRouteSelectedCallback.routeSelected(route);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_route_selector, container, false);
        ButterKnife.bind(this, rootView);
        if (getArguments() != null)
        {
            mRoutes = (ArrayList<Route>) getArguments().getSerializable(ROUTE_LIST_KEY);
        }
        initRecyclerView();
        return rootView;
    }


    /**
     * Not stored in the arguments, so it must be set on each new instance; without it, clicks do
     * nothing.
     */
    public void setRouteSelectedCallback(RouteSelectedCallback routeSelectedCallback)
    {
        mRouteSelectedCallback = routeSelectedCallback;
    }
}
