/*
 * Shows a list of transit routes in a RecyclerView, one row per route, with a short name and an
 * optional full name. The list is held by reference and can be swapped with replaceAll, which
 * redraws every row. Rows forward taps to a listener that can be set at any time, because each
 * holder reads the adapter's listener field when clicked. getItem lets the listener's owner map a
 * reported position back to the route.
 */
package com.bravozo.consumer.adapters.routes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.Route;

import java.util.List;

public class RoutesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_NORMAL = 1;

    private RecycleViewItemClickListener mRecycleViewItemClickListener;
    private List<Route> mRoutes;

    /**
     * The list must be non-null, because getItemCount calls size on it directly.
     */
    public RoutesAdapter(List<Route> routes) {
        this.mRoutes = routes;
    }

    @Override
    public int getItemCount() {

        return mRoutes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final RoutesViewHolder routesViewHolder = (RoutesViewHolder) holder;
        final Route route = mRoutes.get(position);

        // The names are compared ignoring case. For example, a short name "m1" with the name "M1"
        // shows only "M1" in the short field and hides the long field. Both names must be
        // non-null.
        if (route.getShortName().toUpperCase().equals(route.getName().toUpperCase())) {
            routesViewHolder.shortRouteName.setText(route.getName());
            routesViewHolder.routeName.setVisibility(View.GONE);
        } else {
            routesViewHolder.shortRouteName.setText(route.getShortName());
            routesViewHolder.routeName.setText(route.getName());
            // Visibility is restored here because a recycled holder may have hidden the field for
            // a previous route.
            routesViewHolder.routeName.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.route_item_view, parent, false);

        return new RoutesViewHolder(itemView);
    }

    public Route getItem(int position) {
        return mRoutes.get(position);
    }

    /**
     * Replaces the list reference and redraws every row, with no per-item change animations.
     */
    public void replaceAll(List<Route> newRoutes) {
        this.mRoutes = newRoutes;
        notifyDataSetChanged();
    }

    public void setRecycleViewItemClickListener(RecycleViewItemClickListener recycleViewItemClickListener) {
        this.mRecycleViewItemClickListener = recycleViewItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_NORMAL;
    }

    /**
     * Declared as an inner class so clicks can read the adapter's current listener field.
     */
    public class RoutesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.route_item_view_short_route_name)
        TextViewEx shortRouteName;
        @BindView(R.id.route_item_view_route_name)
        TextViewEx routeName;

        RoutesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION (-1) while an adapter update is pending layout,
            // and such a click is ignored.
            if (mRecycleViewItemClickListener != null && this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mRecycleViewItemClickListener.itemClicked(v, this.getAdapterPosition());
            }
        }
    }
}
