/*
 * Binds ConfirmActivationFragment's views with ButterKnife. The constructor looks up each required
 * view by id in source, assigns it to the target's field, and wires the use-ticket button to
 * useTicketClick. unbind nulls those fields and detaches the click listener, and it may be called
 * only once per instance.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class ConfirmActivationFragment_ViewBinding implements Unbinder {
  private ConfirmActivationFragment target;

  /**
   * The button is kept so unbind can remove its click listener later. Without it, the listener
   * would still reference the target.
   */
  private View view2131231008;

  @UiThread
  public ConfirmActivationFragment_ViewBinding(final ConfirmActivationFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The quoted string names the field in that error.
    target.ticketLogo = Utils.findRequiredViewAsType(source, R.id.confirm_activation_ticket_image, "field 'ticketLogo'", ImageView.class);
    target.ticketType = Utils.findRequiredViewAsType(source, R.id.confirm_activation_ticket_type, "field 'ticketType'", TextViewEx.class);
    target.ticketTypeDescription = Utils.findRequiredViewAsType(source, R.id.confirm_activation_ticket_type_description, "field 'ticketTypeDescription'", TextViewEx.class);
    target.ticketNumber = Utils.findRequiredViewAsType(source, R.id.confirm_activation_ticket_number, "field 'ticketNumber'", TextViewEx.class);
    target.ticketPrice = Utils.findRequiredViewAsType(source, R.id.confirm_activation_ticket_price, "field 'ticketPrice'", TextViewEx.class);
    target.routeShortName = Utils.findRequiredViewAsType(source, R.id.confirm_activation_route_id, "field 'routeShortName'", TextViewEx.class);
    target.routeName = Utils.findRequiredViewAsType(source, R.id.confirm_activation_route_name, "field 'routeName'", TextViewEx.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.confirm_activation_message, "field 'message'", TextViewEx.class);
    view = Utils.findRequiredView(source, R.id.confirm_activation_use_ticket_button, "method 'useTicketClick'");
    view2131231008 = view;
    // DebouncingOnClickListener filters out repeated taps in quick succession, so one quick double
    // tap invokes useTicketClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useTicketClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmActivationFragment target = this.target;
    // target doubles as the bound flag: once nulled, a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ticketLogo = null;
    target.ticketType = null;
    target.ticketTypeDescription = null;
    target.ticketNumber = null;
    target.ticketPrice = null;
    target.routeShortName = null;
    target.routeName = null;
    target.message = null;

    // The listener is removed so the button no longer holds the fragment through the anonymous
    // listener.
    view2131231008.setOnClickListener(null);
    view2131231008 = null;
  }
}
