/*
 * Holds the footer row's buy and view-tickets buttons, which ButterKnife binds in the constructor.
 * The fields are public, so code holding the holder can reach the buttons directly, for example to
 * attach click listeners.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentFooterViewHolder;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

/**
 * Parent footer ViewHolder holding the buy and view tickets buttons.
 */
public class FareTypesFooterViewHolder extends ParentFooterViewHolder {

  @BindView(R.id.buy_tickets_footer_view_buy_button)
  public ButtonEx mBuy;

  @BindView(R.id.buy_tickets_footer_view_view_tickets_button)
  public ButtonEx mViewTickets;

  public FareTypesFooterViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);

  }
}
