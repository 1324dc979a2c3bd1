/*
 * Binds the two text views of a RoutesViewHolder to its item view by resource id, then clears them
 * again on unbind. Each binding object serves one target and can be unbound only once.
 */
package com.bravozo.consumer.adapters.transfer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class RouteTransferAdapter$RoutesViewHolder_ViewBinding
        implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected and rejected.
     */
    private RouteTransferAdapter.RoutesViewHolder target;

    @UiThread
    public RouteTransferAdapter$RoutesViewHolder_ViewBinding(RouteTransferAdapter.RoutesViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not a
        // TextViewEx; the string names the field in that error.
        target.routeName = Utils.findRequiredViewAsType(source, R.id.route_item_view_route_name, "field 'routeName'", TextViewEx.class);
        target.shortRouteName = Utils.findRequiredViewAsType(source, R.id.route_item_view_short_route_name, "field 'shortRouteName'", TextViewEx.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RouteTransferAdapter.RoutesViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.routeName = null;
        target.shortRouteName = null;
    }
}
