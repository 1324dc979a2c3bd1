/*
 * Shows the timetable for one transit route, picked from a list fetched through ConsumerAPI.
 * onCreateView binds the views and calls loadRoutes, whose subscriber stores the list in mRoutes.
 * It then either reports that no routes exist, or selects index 0 and calls loadSchedule, also
 * opening a SelectRouteFragment on top when there are several routes. A pick there returns through
 * routeSelected, which finds the route in mRoutes, updates mSelectedRouteIndex and reloads the
 * schedule. onDestroyView unsubscribes both subscriber fields, and ApiLoader shows the progress,
 * error and retry states throughout.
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

import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.schedule.ScheduleAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.schedule.ScheduleInformation;
import com.bravozo.consumer.controls.ApiLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;

/**
 * This fragment impliments the functionality of selecting a route and displaying the scheduled times for that route within
 * a recycler view.
 */
public class ScheduleFragment
                extends BaseFragment
                implements SelectRouteFragment.RouteSelectedCallback
{

    @BindView(R.id.fragment_schedule_api_loader)
    ApiLoader mApiLoader;
    @BindView(R.id.fragment_schedule_recycler_view)
    RecyclerView mScheduleRecyclerView;
    @BindView(R.id.fragment_schedule_title)
    TextViewEx mRouteName;

    private ScheduleAdapter mScheduleAdapter;
    /**
     * Position in mRoutes of the route whose schedule is shown, and -1 until routes arrive;
     * loadSchedule indexes mRoutes with it, so it must hold a valid position before that call.
     */
    private int             mSelectedRouteIndex = -1;
    private List<Route>     mRoutes;
    /**
     * Kept so onDestroyView can cancel the routes request; mScheduleSubscriber is likewise kept so
     * loadSchedule can cancel the previous schedule request.
     */
    private Subscriber      mRouteSubscriber;
    private Subscriber      mScheduleSubscriber;

    /**
     * Load the recycler view with the data we got back from the api loader
     * @param scheduleInformation
     */
    private void loadRecyclerView(ScheduleInformation scheduleInformation)
    {
        // A new adapter is built for every reply, so switching routes replaces the list rather
        // than adding to it.
        mScheduleAdapter = ScheduleAdapter.newInstane(getActivity(), scheduleInformation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mScheduleRecyclerView.setLayoutManager(layoutManager);
        mScheduleRecyclerView.setAdapter(mScheduleAdapter);
    }

    /**
     * Load the routes from our api
     */
    private void loadRoutes()
    {
        mRouteSubscriber = new APISubscriber<ArrayList<Route>>()
        {
            @Override
            public void onSuccess(ArrayList<Route> routes)
            {
                super.onSuccess(routes);
                mRoutes = routes;
                // Three cases: an empty list leaves a message on the retry panel, several routes
                // open the selector while the first route's schedule loads, and exactly one route
                // loads directly with no selector.
                if (mRoutes.size() == 0)
                {
                    mApiLoader.showProgress(false);
                    mApiLoader.setRetryMessage("Unfortunately we haven't found any schedules in our system");
                    mApiLoader.showRetry();
                }
                else if (mRoutes.size() > 1)
                {
                    mApiLoader.showProgress(false);
                    SelectRouteFragment fragment = SelectRouteFragment.newInstance(routes);
                    fragment.setRouteSelectedCallback(ScheduleFragment.this);
                    addFragment(fragment, fragment.getClass().getName());
                    // The first route's schedule starts loading while the user is still choosing
                    // in the selector.
                    mSelectedRouteIndex = 0;
                    loadSchedule();
                }
                else
                {
                    mSelectedRouteIndex = 0;
                    loadSchedule();
                }
            }

            @Override
            public void onFailure(Throwable e)
            {
                super.onFailure(e);
                mApiLoader.showProgress(false);
                // The same localized message fills both the error and the retry text, and the
                // retry click repeats the whole routes request.
                mApiLoader.setErrorMessage(e.getLocalizedMessage());
                mApiLoader.setRetryMessage(e.getLocalizedMessage());
                mApiLoader.showRetry();
                mApiLoader.setRetryClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadRoutes();
                    }
                });
            }

            @Override
            public void onStart()
            {
                super.onStart();
                // onStart runs as the request is subscribed, before any reply arrives; the null
                // check skips the loader reset when no view is bound.
                if (mApiLoader != null) {
                    mApiLoader.reset();
                    mApiLoader.showProgress(true);
                }
            }
        };
        ConsumerAPI.getInstance().getRoutes(mRouteSubscriber);
    }

    /**
     * Load the schedule information for the currently selected route.
     */
    private void loadSchedule()
    {
        //update our title bar
        mRouteName.setText(mRoutes.get(mSelectedRouteIndex).getShortName());

        // Cancelling the older request keeps a slow reply for an earlier route from replacing the
        // newer one, for example when route B is picked while route A is still loading.
        if (mScheduleSubscriber != null)
        {
            mScheduleSubscriber.unsubscribe();
        }
        mScheduleSubscriber = new APISubscriber<ScheduleInformation>()
        {
            @Override
            public void onSuccess(ScheduleInformation scheduleInformation)
            {
                super.onSuccess(scheduleInformation);
                // The loader is set GONE once the data has arrived, and the list is filled after
                // it.
                mApiLoader.setVisibility(View.GONE);
                loadRecyclerView(scheduleInformation);
            }

            @Override
            public void onFailure(Throwable e)
            {
                super.onFailure(e);
                mApiLoader.setErrorMessage(e.getLocalizedMessage());
                mApiLoader.setRetryMessage(e.getLocalizedMessage());
                mApiLoader.showRetry();
                // Retry starts again from the routes request, which selects index 0 on success
                // instead of retrying the route that failed.
                mApiLoader.setRetryClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadRoutes();
                    }
                });
            }

            @Override
            public void onStart()
            {
                super.onStart();
                if (mApiLoader != null) {
                    mApiLoader.reset();
                    mApiLoader.showProgress(true);
                }
            }

            @Override
            public void onCompleted()
            {
                // Completion only stops the spinner; hiding the loader is left to onSuccess.
                if (mApiLoader != null) {
                    mApiLoader.showProgress(false);
                }
            }
        };
        // The API receives the route id rather than the index, so mRoutes must still be the list
        // that mSelectedRouteIndex refers to.
        ConsumerAPI.getInstance().getRouteScheduleInformation(this.mRoutes.get(mSelectedRouteIndex).getRouteId(),
                                                              mScheduleSubscriber);

    }

    public static ScheduleFragment newInstance()
    {
        Bundle args = new Bundle();
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        ButterKnife.bind(this, rootView);

        // Progress shows straight away, before the request's own onStart resets the loader and
        // shows it again.
        mApiLoader.setEnableProgress(true);
        mApiLoader.showProgress(true);
        loadRoutes();

        return rootView;
    }

    /**
     * Requests still running end with the view they fill, so a late reply cannot open the route
     * selector or touch this screen after the user has left it.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mRouteSubscriber != null)
        {
            mRouteSubscriber.unsubscribe();
        }
        if (mScheduleSubscriber != null)
        {
            mScheduleSubscriber.unsubscribe();
        }
    }

    @Override
    public void routeSelected(Route route)
    {
        // Routes count as equal when their ids compare equal, so the picked object need not be the
        // same instance held in mRoutes.
        Comparator<Route> comparator = new Comparator<Route>()
        {
            @Override
            public int compare(Route o1, Route o2)
            {
                return o1.getRouteId().compareTo(o2.getRouteId());
            }
        };
        //if we found the route, load the schedule for it.
        // The routes come in the service's order, so they are searched one by one. A negative
        // result means not found, and the current schedule stays.
        int index = -1;
        // The loop stops at the first match: with route ids A, B, B, picking B gives index 1.
        for (int i = 0; i < mRoutes.size() && index < 0; i++)
        {
            if (comparator.compare(mRoutes.get(i), route) == 0)
            {
                index = i;
            }
        }
        if (index >= 0)
        {
            mSelectedRouteIndex = index;
            loadSchedule();
        }
        // Back is pressed whether or not a match was found.
        getActivity().onBackPressed();
    }
}
