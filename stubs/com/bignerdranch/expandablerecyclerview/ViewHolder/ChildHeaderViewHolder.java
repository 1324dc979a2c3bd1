/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. Holds the view of
 * the header row above a parent's children.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildHeaderViewHolder extends RecyclerView.ViewHolder {

    public ChildHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
