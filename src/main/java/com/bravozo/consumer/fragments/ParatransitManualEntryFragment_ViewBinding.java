/*
 * Connects the fragment's annotated fields and click handlers to the views of its inflated layout,
 * and later undoes that. The constructor looks up each view by id, failing when it is absent or of
 * the wrong type, and assigns it to the fragment's field. For the three clickable views it also
 * installs a debouncing listener that forwards to the fragment's handler. The view7f0801c1,
 * view7f0801c3 and view7f0801ce fields keep those three views so unbind can detach their
 * listeners; unbind may run only once.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class ParatransitManualEntryFragment_ViewBinding implements Unbinder {
  private ParatransitManualEntryFragment target;

  /**
   * Holds the call button so unbind can remove its click listener.
   */
  private View view7f0801c1;

  /**
   * Holds the create-ticket button for the same reason.
   */
  private View view7f0801c3;

  /**
   * Holds the add-value view, which has no field in the fragment and is bound only for its click.
   */
  private View view7f0801ce;

  @UiThread
  public ParatransitManualEntryFragment_ViewBinding(final ParatransitManualEntryFragment target,
      View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_manual_entry_title, "field 'titleTextView'", TextViewEx.class);
    target.walletBalanceTextView = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_manual_entry_wallet_balance, "field 'walletBalanceTextView'", TextViewEx.class);
    target.callUsLayout = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_manual_entry_call_us, "field 'callUsLayout'", RelativeLayout.class);
    // A single lookup serves both the field and the click handler; the description string names
    // both so a missing view reports each use.
    view = Utils.findRequiredView(source, R.id.fragment_paratransit_manual_entry_call_button, "field 'dialPhoneButton' and method 'dialPhoneButtonPressed'");
    target.dialPhoneButton = Utils.castView(view, R.id.fragment_paratransit_manual_entry_call_button, "field 'dialPhoneButton'", ButtonEx.class);
    view7f0801c1 = view;
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialPhoneButtonPressed(p0);
      }
    });
    target.ticketPriceEditText = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_manual_entry_ticket_ticket_dollar_amount, "field 'ticketPriceEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.fragment_paratransit_manual_entry_create_ticket, "field 'createTicketButton' and method 'createTicketButtonPressed'");
    target.createTicketButton = Utils.castView(view, R.id.fragment_paratransit_manual_entry_create_ticket, "field 'createTicketButton'", ButtonEx.class);
    view7f0801c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createTicketButtonPressed(p0);
      }
    });
    // No fragment field receives this view; only its listener is set.
    view = Utils.findRequiredView(source, R.id.fragment_paratransit_manual_entry_wallet_add_value, "method 'addValueButtonPressed'");
    view7f0801ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addValueButtonPressed(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ParatransitManualEntryFragment target = this.target;
    // A second unbind throws instead of running with a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views of a destroyed layout.
    target.titleTextView = null;
    target.walletBalanceTextView = null;
    target.callUsLayout = null;
    target.dialPhoneButton = null;
    target.ticketPriceEditText = null;
    target.createTicketButton = null;

    // Each listener holds the target fragment, so it is removed from its view before the reference
    // is dropped.
    view7f0801c1.setOnClickListener(null);
    view7f0801c1 = null;
    view7f0801c3.setOnClickListener(null);
    view7f0801c3 = null;
    view7f0801ce.setOnClickListener(null);
    view7f0801ce = null;
  }
}
