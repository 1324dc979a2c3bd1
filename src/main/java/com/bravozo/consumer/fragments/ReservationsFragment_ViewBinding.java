/*
 * Finds the recycler view and the ticket text view in the fragment's inflated layout, failing when
 * either is absent or of the wrong type, and assigns them to the fragment's fields; unbind clears
 * them and may run only once.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class ReservationsFragment_ViewBinding implements Unbinder {
  private ReservationsFragment target;

  @UiThread
  public ReservationsFragment_ViewBinding(ReservationsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_reservations_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTicketInfo = Utils.findRequiredViewAsType(source, R.id.fragment_reservations_ticket, "field 'mTicketInfo'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReservationsFragment target = this.target;
    // A second unbind throws instead of running with a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views of a destroyed layout.
    target.mRecyclerView = null;
    target.mTicketInfo = null;
  }
}
