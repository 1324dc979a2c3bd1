/*
 * Looks up the footer's two buttons by id, checks that each is a ButtonEx and stores them on the
 * holder. unbind nulls both fields and throws if it is called a second time.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

public class FareTypesFooterViewHolder_ViewBinding implements Unbinder {
  private FareTypesFooterViewHolder target;

  @UiThread
  public FareTypesFooterViewHolder_ViewBinding(FareTypesFooterViewHolder target, View source) {
    this.target = target;

    // Throws, naming the field in the message, if either id is missing from the row or is not a
    // ButtonEx.
    target.mBuy = Utils.findRequiredViewAsType(source, R.id.buy_tickets_footer_view_buy_button, "field 'mBuy'", ButtonEx.class);
    target.mViewTickets = Utils.findRequiredViewAsType(source, R.id.buy_tickets_footer_view_view_tickets_button, "field 'mViewTickets'", ButtonEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FareTypesFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBuy = null;
    target.mViewTickets = null;
  }
}
