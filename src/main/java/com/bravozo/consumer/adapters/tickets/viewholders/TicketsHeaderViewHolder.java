/*
 * Wraps the inflated tickets header layout for the adapter's parent-header slot; it binds no data.
 */
package com.bravozo.consumer.adapters.tickets.viewholders;

import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentHeaderViewHolder;

/**
 * ViewHolder for a Tickets Header.
 */
public class TicketsHeaderViewHolder extends ParentHeaderViewHolder
{

    public TicketsHeaderViewHolder(View itemView)
    {
        super(itemView);
    }
}
