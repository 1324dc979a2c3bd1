/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. Holds the view of
 * the footer row below a parent's children.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildFooterViewHolder extends RecyclerView.ViewHolder {

    public ChildFooterViewHolder(View itemView) {
        super(itemView);
    }
}
