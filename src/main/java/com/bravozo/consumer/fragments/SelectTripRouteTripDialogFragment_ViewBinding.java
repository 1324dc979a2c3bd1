/*
 * Fills the dialog fragment's title, list and button fields from its inflated layout, and clears
 * them again in unbind. The lookups must succeed before setup runs, since setup uses all three
 * views. unbind may be called once per binding.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class SelectTripRouteTripDialogFragment_ViewBinding implements Unbinder {
    private SelectTripRouteTripDialogFragment target;

    @UiThread
    public SelectTripRouteTripDialogFragment_ViewBinding(SelectTripRouteTripDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is absent or the view is not of the stated class; the
        // quoted text names the field in that message.
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_route_trip_dialog_title, "field 'titleTextView'", TextViewEx.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_route_trip_dialog_list, "field 'listView'", ListView.class);
        target.selectBtn = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_route_trip_dialog__select_btn, "field 'selectBtn'", ButtonEx.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SelectTripRouteTripDialogFragment target = this.target;
        // Stops a second unbind on the same binding, because target was set to null by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
        target.listView = null;
        target.selectBtn = null;
    }
}
