/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. Holds a parent row
 * and knows whether it is expanded; a click on the row toggles it and tells the adapter.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Told of each toggle by click, with the row's adapter position and its new state.
     */
    public interface ExpansionListener {
        void onParentExpansionToggled(int adapterPosition, boolean expanded);
    }

    private boolean mExpanded;
    private ExpansionListener mExpansionListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setExpansionListener(ExpansionListener listener) {
        mExpansionListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Sets the state with no animation; the adapter calls it before each bind.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * Called when a click toggles the row, with the state it had before the click.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean wasExpanded = mExpanded;
        onExpansionToggled(wasExpanded);
        setExpanded(!wasExpanded);
        if (mExpansionListener != null) {
            mExpansionListener.onParentExpansionToggled(position, !wasExpanded);
        }
    }
}
