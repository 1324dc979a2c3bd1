/*
 * Shows routes in a RecyclerView as one flat list, with each route row followed by one row per
 * stop and an optional header row in front. The constructor and replaceAll turn the route list
 * into mPositionInformation, which maps each row to its view type and the indices that locate its
 * data. getItemCount, getItemViewType, onBindViewHolder and the click handler all read that map
 * through getTruePosition. A click reports the route id to the TransferSelectedListener, plus the
 * stop's zone id for stop rows.
 */
package com.bravozo.consumer.adapters.transfer;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouteTransferAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * VIEW_GROUP and VIEW_CHILD are also stored as the first element of each position pair, so
     * getItemViewType can return that element directly.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_GROUP = 1;
    private static final int VIEW_CHILD = 2;

    private List<Route> mRoutes;
    /**
     * Each entry is (VIEW_GROUP, routeIndex) or (VIEW_CHILD, Pair(routeIndex, stopIndex)), in
     * display order. For route 0 with two stops and route 1 with none, the list is [(1,0),
     * (2,(0,0)), (2,(0,1)), (1,1)].
     */
    private List<Pair> mPositionInformation;
    private TransferSelectedListener mTransferSelectedListener;
    /**
     * When false, taps on route rows are ignored and only stop rows report a selection.
     */
    private boolean mIsRouteSelectable;

    /**
     * When true, adapter position 0 is the header and every data row moves down by one.
     */
    private boolean isHeaderEnabled = false;

    /**
     * Maps an adapter position to an index into mPositionInformation; with the header on, position
     * 3 becomes index 2. The header position itself would map to -1, so callers handle it first.
     */
    private int getTruePosition(int position) {
        if (isHeaderEnabled) {
            return position - 1;
        }
        return position;
    }

    public RouteTransferAdapter(List<Route> routes, boolean isRouteSelectable,
                                TransferSelectedListener transferSelectedListener) {
        this.mRoutes = routes;
        this.mIsRouteSelectable = isRouteSelectable;
        this.mTransferSelectedListener = transferSelectedListener;

        // A route with a null or empty stop list adds only its group row.
        mPositionInformation = new ArrayList<>();
        for (int i = 0; i < routes.size(); i++) {
            mPositionInformation.add(new Pair<>(VIEW_GROUP, i));
            Route route = routes.get(i);
            if (route.getStops() == null || route.getStops().size() == 0) {
                continue;
            }

            for (int j = 0; j < route.getStops().size(); j++) {
                mPositionInformation.add(new Pair<>(VIEW_CHILD, new Pair<>(i, j)));
            }
        }
    }


    @Override
    public int getItemCount() {
        if (isHeaderEnabled) {
            // With the header on, an empty list still shows one row, which is the header.
            if (mPositionInformation == null || mPositionInformation.size() == 0) {
                return 1;
            }

            return mPositionInformation.size() + 1;
        }

        return mPositionInformation == null ? 0 : mPositionInformation.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderEnabled && position == 0) {
            return VIEW_HEADER;
        }

        // The header case returned above, so this lookup only sees data rows.
        Pair pair = mPositionInformation.get(getTruePosition(position));
        return (int) pair.first;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows carry no data, so there is nothing to bind.
        if (HeaderViewHolder.class.isInstance(holder)) {
            return;
        }

        Pair pair = mPositionInformation.get(getTruePosition(position));
        if ((int) pair.first == VIEW_GROUP) {
            int index = (int) pair.second;
            Route route = mRoutes.get(index);

            RoutesViewHolder routesViewHolder = (RoutesViewHolder) holder;
            routesViewHolder.routeName.setText(route.getName());
            routesViewHolder.shortRouteName.setText(route.getShortName());
        } else {
            // Stop rows hold a nested pair of the route index and the stop index within that
            // route.
            Pair<Integer, Integer> childPair = (Pair<Integer, Integer>) pair.second;
            Route route = mRoutes.get(childPair.first);
            RouteStop routeStop = route.getStops().get(childPair.second);

            RoutesViewHolder routesViewHolder = (RoutesViewHolder) holder;
            routesViewHolder.routeName.setText(routeStop.getStopName());
            // The price is formatted with the device's default locale, so its decimal separator
            // follows that locale.
            routesViewHolder.shortRouteName.setText(String.format(Locale.getDefault(), "%f", routeStop.getTransferPrice()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                      int type) {
        // Group rows and stop rows share the route_item_view layout and RoutesViewHolder; only the
        // header uses its own layout.
        if (type == VIEW_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.route_transfer_header_view, viewGroup, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.route_item_view, viewGroup, false);
        return new RoutesViewHolder(view);
    }

    /**
     * Builds the new position map the same way as the constructor, then swaps both fields
     * together. This keeps binding from ever pairing indices from one list with routes from
     * another.
     */
    public void replaceAll(List<Route> newRoutes) {
        List<Pair> targetPositionInformation = new ArrayList<>();
        for (int i = 0; i < newRoutes.size(); i++) {
            targetPositionInformation.add(new Pair<>(VIEW_GROUP, i));
            Route route = newRoutes.get(i);
            if (route.getStops() == null || route.getStops().size() == 0) {
                continue;
            }

            for (int j = 0; j < route.getStops().size(); j++) {
                targetPositionInformation.add(new Pair<>(VIEW_CHILD, new Pair<>(i, j)));
            }
        }

        mRoutes = newRoutes;
        mPositionInformation = targetPositionInformation;

        // Refreshes every row at once rather than reporting per-item changes.
        notifyDataSetChanged();
    }

    public interface TransferSelectedListener {
        /**
         * zoneId is null when a route row was chosen and holds the stop's zone id when a stop row
         * was chosen.
         */
        void selectedTransfer(int routeId, @Nullable String zoneId);
    }

    public class HeaderViewHolder
            extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class RoutesViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @BindView(R.id.route_item_view_route_name)
        TextViewEx routeName;
        @BindView(R.id.route_item_view_short_route_name)
        TextViewEx shortRouteName;

        RoutesViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mTransferSelectedListener == null) {
                return;
            }

            int position = getAdapterPosition();
            // Clicks on the header row are ignored, and so are clicks while the position is
            // unknown (NO_POSITION until the list is laid out again after replaceAll).
            if (position == RecyclerView.NO_POSITION || (isHeaderEnabled && position < 1)) {
                return;
            }

            // The lookup uses the current map, so the click is resolved against the rows built by
            // the latest replaceAll.
            Pair pair = mPositionInformation.get(getTruePosition(position));
            if ((int) pair.first == VIEW_GROUP) {
                if (!mIsRouteSelectable) {
                    return;
                }

                int index = (int) pair.second;
                Route route = mRoutes.get(index);
                mTransferSelectedListener.selectedTransfer(route.getRouteId(), null);
            } else {
                Pair<Integer, Integer> childPair = (Pair<Integer, Integer>) pair.second;
                Route route = mRoutes.get(childPair.first);
                RouteStop routeStop = route.getStops().get(childPair.second);
                mTransferSelectedListener.selectedTransfer(route.getRouteId(), routeStop.getZoneId());
            }
        }
    }
}
