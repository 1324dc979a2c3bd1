/*
 * Wires a MyTicketsHistoryFragment to its layout: the constructor finds the recycler view, the
 * ApiLoader and the swipe-refresh layout inside the given root view and stores them in the
 * fragment's fields, and unbind sets those fields back to null. The constructor must run before
 * unbind, and unbind may run only once.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class MyTicketsHistoryFragment_ViewBinding implements Unbinder {
  private MyTicketsHistoryFragment target;

  @UiThread
  public MyTicketsHistoryFragment_ViewBinding(MyTicketsHistoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, so a layout change
    // fails at bind time rather than later.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_my_tickets_history_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_my_tickets_history_api_loader, "field 'mApiLoader'", ApiLoader.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_my_tickets_history_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTicketsHistoryFragment target = this.target;
    // The target is read and then cleared first, so a second unbind call fails with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mApiLoader = null;
    target.swipeRefreshLayout = null;
  }
}
