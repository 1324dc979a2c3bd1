/*
 * Wraps a parent header row's view without looking up or binding any inner views.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentHeaderViewHolder;

/**
 * Parent header ViewHolder.
 */
public class FareTypesHeaderViewHolder extends ParentHeaderViewHolder {
  public FareTypesHeaderViewHolder(View itemView) {
    super(itemView);
  }
}
