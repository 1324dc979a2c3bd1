/*
 * Binds OrderConfirmationFragment's order-number text, confirmation-text container and view-ticket
 * button, and routes clicks on the view-ticket and my-tickets buttons to loadLastTicket and
 * loadMyTickets. Both clickable views are kept in fields so unbind can detach their listeners;
 * unbind also clears the fragment's fields and may run only once.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class OrderConfirmationFragment_ViewBinding implements Unbinder {
  private OrderConfirmationFragment target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View viewTicketButtonView;

  private View myTicketsButtonView;

  @UiThread
  public OrderConfirmationFragment_ViewBinding(final OrderConfirmationFragment target,
      View source) {
    this.target = target;

    View view;
    target.mOrderNoText = Utils.findRequiredViewAsType(source, R.id.fragment_order_confirmation_order_no, "field 'mOrderNoText'", TextViewEx.class);
    target.mOrderConfirmationTexts = Utils.findRequiredViewAsType(source, R.id.fragment_order_confirmation_confirmation_texts, "field 'mOrderConfirmationTexts'", LinearLayout.class);
    // This one view is both a field and a click target, so it is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.fragment_order_confirmation_view_ticket, "field 'viewTicketButton' and method 'loadLastTicket'");
    target.viewTicketButton = Utils.castView(view, R.id.fragment_order_confirmation_view_ticket, "field 'viewTicketButton'", ButtonEx.class);
    viewTicketButtonView = view;
    // DebouncingOnClickListener drops quick repeat clicks, so one tap starts a single navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadLastTicket();
      }
    });
    // The my-tickets button has no field in the fragment, so only its view is kept here.
    view = Utils.findRequiredView(source, R.id.fragment_order_confirmation_my_tickets, "method 'loadMyTickets'");
    myTicketsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadMyTickets();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderConfirmationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrderNoText = null;
    target.mOrderConfirmationTexts = null;
    target.viewTicketButton = null;

    // Removing the listeners drops the anonymous listeners, which still reference the fragment.
    viewTicketButtonView.setOnClickListener(null);
    viewTicketButtonView = null;
    myTicketsButtonView.setOnClickListener(null);
    myTicketsButtonView = null;
  }
}
