/*
 * Shows a child footer's title in one TextView. The view is looked up once in the constructor and
 * reused by every later bind, which simply overwrites the text, so a null title shows as empty
 * text.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildFooterViewHolder;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildFooter;

public class FareTypesChildFooterViewHolder extends ChildFooterViewHolder {

  private TextView mTextView;

  public FareTypesChildFooterViewHolder(View itemView) {
    super(itemView);
    mTextView = itemView.findViewById(R.id.buy_tickets_child_footer_view_title);
  }

  public void bind(FareTypesChildFooter childFooter) {
    mTextView.setText(childFooter.getTitle());
  }
}
