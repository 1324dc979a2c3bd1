/*
 * Connects the four view fields of ActivateTicketFragment to views found under a given root view,
 * and later clears them. The constructor looks up each ID and casts the view to its field's type.
 * unbind nulls those fields along with its own reference to the fragment.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class ActivateTicketFragment_ViewBinding implements Unbinder {
  private ActivateTicketFragment target;

  @UiThread
  public ActivateTicketFragment_ViewBinding(ActivateTicketFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing ID or a view of another type fails here, with the quoted
    // field name in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_activate_ticket_list_of_routes, "field 'mRecyclerView'", RecyclerView.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_activate_ticket_api_loader, "field 'mApiLoader'", ApiLoader.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.fragment_activate_ticket_title, "field 'mTitle'", TextViewEx.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.fragment_activate_ticket_search_view, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivateTicketFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mApiLoader = null;
    target.mTitle = null;
    target.mSearchView = null;
  }
}
