/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. Holds the view of
 * the footer row at the bottom of the list.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentFooterViewHolder extends RecyclerView.ViewHolder {

    public ParentFooterViewHolder(View itemView) {
        super(itemView);
    }
}
