/*
 * Binds a list of LeftDrawerNavigationItem objects to drawer rows in a RecyclerView, one row per
 * item, each inflated from the left_drawer_menu_item layout. Each MenuItemHolder registers itself
 * as its row's click listener. On bind it sets the title, a text size that depends on whether the
 * item is secondary, and a colour that depends on whether it is selected. Clicks go back through
 * the adapter's single OnItemClickListener, which is read at click time, so it can be set or
 * replaced after rows exist. The list is kept by reference, so whoever changes it must also notify
 * the adapter.
 */
package com.bravozo.consumer.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.dataobjects.LeftDrawerNavigationItem;
import com.bravozo.consumer.R;

import java.util.ArrayList;

/**
 * Displays the left drawer.
 */
public class LeftDrawerRecyclerViewAdapter extends RecyclerView.Adapter<LeftDrawerRecyclerViewAdapter.MenuItemHolder> {
    /**
     * Kept as passed in, not copied; a null list gives zero rows through getItemCount.
     */
    private ArrayList<LeftDrawerNavigationItem> navigationItems;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    /**
     * Keeps its own reference to the adapter so onClick can fetch the current listener and
     * setMenuItem can pass the adapter's context to reload.
     */
    public class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewEx titleView;
        private LeftDrawerRecyclerViewAdapter parent;

        public MenuItemHolder(View itemView, LeftDrawerRecyclerViewAdapter parent) {
            super(itemView);
            this.parent = parent;
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.left_drawer_menu_item_title);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a click does nothing. Nor does a click while the position is
            // RecyclerView.NO_POSITION (-1), as it is while a layout update is pending.
            OnItemClickListener itemClickListener = parent.getOnItemClickListener();
            if (itemClickListener != null && this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(this, this.getAdapterPosition());
            }
        }

        /**
         * Size and colour are set in both branches on every bind, so a recycled holder never keeps
         * the styling of the item it showed before.
         */
        public void setMenuItem(LeftDrawerNavigationItem navigationItem) {
            titleView.setText(navigationItem.getTitle());

            // font styling
            if (navigationItem.getIsSecondaryItem()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // the secondary items are smaller
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }

            if (navigationItem.getIsSelected()) {
                // Colours are resolved with the application context from TTPApp, while reload
                // below uses the context the adapter was built with.
                titleView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.left_drawer_item_highlight));
            } else {
                titleView.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.left_drawer_item_text));
            }

            // Called last, after text, size and colour have all been applied.
            titleView.reload(parent.getmContext());
        }
    }

    /**
     * The inflater is made once from this context and reused for every row in onCreateViewHolder.
     */
    public LeftDrawerRecyclerViewAdapter(Context mContext, ArrayList<LeftDrawerNavigationItem> navigationItems) {
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.navigationItems = navigationItems;
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.left_drawer_menu_item, parent, false);
        return new MenuItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(MenuItemHolder holder, int position) {
        // There is no header row, so adapter position n shows navigationItems element n.
        holder.setMenuItem(navigationItems.get(position));
    }

    @Override
    public int getItemCount() {
        return (navigationItems == null) ? 0 : navigationItems.size();
    }

    public Context getmContext() {
        return mContext;
    }

    public ArrayList<LeftDrawerNavigationItem> getNavigationItems() {
        return navigationItems;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The position passed is the holder's adapter position and indexes the list returned by
     * getNavigationItems.
     */
    public interface OnItemClickListener {
        void onItemClick(MenuItemHolder holder, int position);
    }
}
