/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. Holds the view of
 * a child row.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
