/*
 * Connects SelectRouteFragment's recycler view field to its view in the inflated layout, checking
 * the view's class, and nulls the field again on unbind. A second unbind throws
 * IllegalStateException because the first one clears target.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;

public class SelectRouteFragment_ViewBinding implements Unbinder {
  private SelectRouteFragment target;

  @UiThread
  public SelectRouteFragment_ViewBinding(SelectRouteFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_route_selector_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectRouteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
