/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. Holds the view of
 * the header row at the top of the list.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentHeaderViewHolder extends RecyclerView.ViewHolder {

    public ParentHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
