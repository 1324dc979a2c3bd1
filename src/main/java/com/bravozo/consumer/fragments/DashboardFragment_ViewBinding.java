/*
 * Binds DashboardFragment's buttons with ButterKnife. Buy tickets and paratransit are stored as
 * fields and also wired to click handlers, while my tickets and my account get only click
 * handlers. Each clickable view is kept so unbind can detach its listener, and unbind nulls the
 * two fields and may run only once.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  private View view2131231133;

  private View view2131231137;

  private View view2131231136;

  private View view2131231135;

  @UiThread
  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    // One findRequiredView call serves both the field and the click method. castView then checks
    // that the view is an ImageButton, and throws naming the field if it is not.
    view = Utils.findRequiredView(source, R.id.fragment_dashboard_buy_tickets, "field 'buyTicketsButton' and method 'buyTicketsButtonPressed'");
    target.buyTicketsButton = Utils.castView(view, R.id.fragment_dashboard_buy_tickets, "field 'buyTicketsButton'", ImageButton.class);
    view2131231133 = view;
    // Each listener debounces, so repeated taps in quick succession open the screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyTicketsButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_dashboard_paratransit, "field 'paratransitButton' and method 'paratransitButtonPressed'");
    target.paratransitButton = Utils.castView(view, R.id.fragment_dashboard_paratransit, "field 'paratransitButton'", ImageButton.class);
    view2131231137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paratransitButtonPressed();
      }
    });
    // This view has no field in the fragment, so it is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.fragment_dashboard_my_tickets, "method 'myTicketsButtonPressed'");
    view2131231136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myTicketsButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_dashboard_my_account, "method 'myAccountButtonPressed'");
    view2131231135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myAccountButtonPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buyTicketsButton = null;
    target.paratransitButton = null;

    // All four click listeners are removed so the views stop referencing the fragment after
    // unbinding.
    view2131231133.setOnClickListener(null);
    view2131231133 = null;
    view2131231137.setOnClickListener(null);
    view2131231137 = null;
    view2131231136.setOnClickListener(null);
    view2131231136 = null;
    view2131231135.setOnClickListener(null);
    view2131231135 = null;
  }
}
