/*
 * Finds the short-name and full-name text views of a route row in the given root view and assigns
 * them to the holder. Either lookup throws if the id is missing or is not that view type. unbind
 * clears both fields once and marks the binding as spent.
 */
package com.bravozo.consumer.adapters.routes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class RoutesAdapter$RoutesViewHolder_ViewBinding implements Unbinder {
  private RoutesAdapter.RoutesViewHolder target;

  @UiThread
  public RoutesAdapter$RoutesViewHolder_ViewBinding(RoutesAdapter.RoutesViewHolder target,
      View source) {
    this.target = target;

    target.routeName = Utils.findRequiredViewAsType(source, R.id.route_item_view_route_name, "field 'routeName'", TextViewEx.class);
    target.shortRouteName = Utils.findRequiredViewAsType(source, R.id.route_item_view_short_route_name, "field 'shortRouteName'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoutesAdapter.RoutesViewHolder target = this.target;
    // Once the target is cleared, any later unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routeName = null;
    target.shortRouteName = null;
  }
}
