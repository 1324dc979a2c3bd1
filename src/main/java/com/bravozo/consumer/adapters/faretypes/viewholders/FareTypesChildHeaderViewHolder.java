/*
 * Shows a child header's title, or removes the title view from the layout when there is none. The
 * TextView is found once at construction and rebound for each recycled row.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildHeaderViewHolder;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildHeader;

public class FareTypesChildHeaderViewHolder extends ChildHeaderViewHolder {

  private TextView mTextView;

  public FareTypesChildHeaderViewHolder(View itemView) {
    super(itemView);
    mTextView = itemView.findViewById(R.id.buy_tickets_child_header_view_title);
  }

  public void bind(FareTypesChildHeader childFooter) {
    // A null or empty title hides the view with GONE, which frees its space; the VISIBLE branch
    // restores a view hidden by an earlier bind of this recycled holder.
    if (childFooter.getTitle() != null && !childFooter.getTitle().equals("")) {
      mTextView.setVisibility(View.VISIBLE);
      mTextView.setText(childFooter.getTitle());
    } else {
      mTextView.setVisibility(View.GONE);
    }
  }
}
