/*
 * Binds the list and loader fields of TicketRouteActivationFragment to views in its layout,
 * failing if either id is missing or of another type. unbind clears both fields once and throws if
 * called again.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class TicketRouteActivationFragment_ViewBinding implements Unbinder {
    private TicketRouteActivationFragment target;

    @UiThread
    public TicketRouteActivationFragment_ViewBinding(TicketRouteActivationFragment target, View source) {
        this.target = target;

        // The quoted text names the field in the error raised when the view is missing or of the
        // wrong type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_ticket_route_activation_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_ticket_route_activation_api_loader, "field 'mApiLoader'", ApiLoader.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TicketRouteActivationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that a second unbind call hits the exception above.
        this.target = null;

        target.mRecyclerView = null;
        target.mApiLoader = null;
    }
}
