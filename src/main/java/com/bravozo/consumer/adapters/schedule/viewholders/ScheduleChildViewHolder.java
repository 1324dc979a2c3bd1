/*
 * Shows one schedule's timetable as two nested lists: a vertical list of stop names and a
 * horizontal grid of departure times. The constructor binds both RecyclerViews through ButterKnife
 * and adds their dividers. bind then gives each list a new layout manager and adapter for the
 * given stops and trips. The grid has one row per stop, so each column is one trip read in the
 * same stop order as the names list. Both inner adapters read the lists passed to bind directly.
 */
package com.bravozo.consumer.adapters.schedule.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.schedule.ScheduleStop;
import com.bravozo.consumer.api.models.schedule.ScheduleTrip;

import java.util.List;

public class ScheduleChildViewHolder extends ChildViewHolder {

    @BindView(R.id.schedule_child_view_recycler_view_stops)
    RecyclerView mScheduleStopsRecyclerView;

    @BindView(R.id.schedule_child_view_recycler_view_times)
    RecyclerView mScheduleTimesRecyclerView;

    /**
     * Context used to inflate cell layouts and to build the layout managers and dividers.
     */
    private Context mContext;

    public ScheduleChildViewHolder(View view, Context context) {
        super(view);
        ButterKnife.bind(this, view);
        mContext = context;
        // Added once here, since bind runs again each time the holder is reused.
        mScheduleStopsRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mScheduleTimesRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    /**
     * Runs on every bind of a recycled holder and replaces both adapters and layout managers
     * instead of updating them, so a holder shows only the data from its latest bind. Each trip
     * must list its stops in the same order as stops and have at least as many, because the times
     * adapter indexes a trip's stops by stop position.
     */
    public void bind(List<ScheduleTrip> trips, List<ScheduleStop> stops) {
        // Wrap-content width keeps the stops list only as wide as its widest name.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        ScheduleStopsRecyclerAdapter adapter = new ScheduleStopsRecyclerAdapter(mContext, stops);
        mScheduleStopsRecyclerView.setLayoutParams(params);
        mScheduleStopsRecyclerView.setLayoutManager(manager);
        mScheduleStopsRecyclerView.setAdapter(adapter);

        // Match-parent width lets the times grid take the full width its parent gives it.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontal grid with one span per stop (at least one, which the grid needs even with no
        // stops). Cells fill a column top to bottom, so each column holds one trip's times in
        // stop order.
        GridLayoutManager timeManager = new GridLayoutManager(mContext, Math.max(1, stops.size()), GridLayoutManager.HORIZONTAL, false);
        ScheduleTimesRecyclerAdapter timeAdapter = new ScheduleTimesRecyclerAdapter(mContext, stops, trips);
        mScheduleTimesRecyclerView.setLayoutParams(params);
        mScheduleTimesRecyclerView.setLayoutManager(timeManager);
        mScheduleTimesRecyclerView.setAdapter(timeAdapter);
    }

    /**
     * Vertical list of stop names, with one cell per stop in list order.
     */
    public class ScheduleStopsRecyclerAdapter extends RecyclerView.Adapter<ScheduleStopsRecyclerAdapter.TextViewHolder> {

        private List<ScheduleStop> mScheduleStops;
        private Context mContext;

        public ScheduleStopsRecyclerAdapter (Context context, List<ScheduleStop> scheduleStops) {
            mContext = context;
            mScheduleStops = scheduleStops;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_stop_view, parent, false);
            return new TextViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // One row per stop; an empty stop list shows no rows.
            return mScheduleStops.size();
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            holder.setText(mScheduleStops.get(position).getName());
        }

        public class TextViewHolder extends RecyclerView.ViewHolder {

            private TextView _textView;

            public TextViewHolder(final View itemView) {
                super(itemView);
                _textView = itemView.findViewById(R.id.schedule_stop_view_text);
            }

            public void setText(String text) {
                _textView.setText(text);
            }
        }
    }

    /**
     * Departure-time cells, one for each pair of trip and stop, numbered trip by trip.
     */
    public class ScheduleTimesRecyclerAdapter extends RecyclerView.Adapter<ScheduleTimesRecyclerAdapter.TextViewHolder> {

        private List<ScheduleStop> mScheduleStops;
        private List<ScheduleTrip> mTrips;
        private Context mContext;

        public ScheduleTimesRecyclerAdapter (Context context, List<ScheduleStop> scheduleStops, List<ScheduleTrip> trips) {
            mContext = context;
            mScheduleStops = scheduleStops;
            mTrips = trips;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.schedule_time_view, parent, false);
            return new TextViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // For example, 3 trips and 4 stops give 12 cells. With no stops or no trips the count
            // is 0, so onBindViewHolder never runs and its division by the stop count is never
            // reached.
            return mTrips.size() * mScheduleStops.size();
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            // Cells run stop by stop within each trip
            int tripsPosition = position / mScheduleStops.size();
            // With 4 stops, position 9 gives trip 9 / 4 = 2 and stop 9 % 4 = 1, which is the
            // second stop of the third trip.
            int stopsPosition = position % mScheduleStops.size();
            // Depends on each trip's stop list following the shared stop order; a trip with fewer
            // stops throws IndexOutOfBoundsException here.
            String departureTime = mTrips.get(tripsPosition).getStops().get(stopsPosition).getDepartureTime();
            holder.setText(departureTime);
        }

        public class TextViewHolder extends RecyclerView.ViewHolder {

            private TextView _textView;

            public TextViewHolder(final View itemView) {
                super(itemView);
                _textView = itemView.findViewById(R.id.schedule_time_view_text);
            }

            public void setText(String text) {
                _textView.setText(text);
            }
        }
    }
}
