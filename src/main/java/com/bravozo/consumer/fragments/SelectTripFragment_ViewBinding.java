/*
 * Wires a SelectTripFragment to its inflated layout. The constructor looks up fifteen views by
 * resource id, checks each against the expected widget class and stores it in the fragment's
 * fields. unbind later sets the same fields to null. The constructor must run on the UI thread
 * after the layout exists, and unbind may be called only once per binding.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class SelectTripFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled. unbind sets it to null, and that is how a repeated
     * unbind is detected.
     */
    private SelectTripFragment target;

    @UiThread
    public SelectTripFragment_ViewBinding(SelectTripFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is of a different class;
        // the quoted text names the field in that error message. The order of lookups has no
        // effect, since each one writes a separate field.
        target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_relative_layout, "field 'mRelativeLayout'", RelativeLayout.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_title, "field 'mTitle'", TextViewEx.class);
        target.mChangeTripTitle = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_title_alt, "field 'mChangeTripTitle'", TextViewEx.class);
        target.mTabContainer = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_tabs, "field 'mTabContainer'", LinearLayout.class);
        target.mReserveTab = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_reserve_tab, "field 'mReserveTab'", TextViewEx.class);
        target.mBuyNowTab = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_buy_now_tab, "field 'mBuyNowTab'", TextViewEx.class);
        target.mBuyNowTabTV = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_buy_now_tab_text, "field 'mBuyNowTabTV'", TextViewEx.class);
        target.mOptionsLinear = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_options, "field 'mOptionsLinear'", LinearLayout.class);
        target.mReserveTabMessageTV = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_reserve_tab_text, "field 'mReserveTabMessageTV'", TextViewEx.class);
        target.mRouteTitle = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_route_title, "field 'mRouteTitle'", TextViewEx.class);
        target.mSelectedRouteTV = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_selected_route_text_view, "field 'mSelectedRouteTV'", TextViewEx.class);
        target.mSelectedDateTV = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_selected_date_text_view, "field 'mSelectedDateTV'", TextViewEx.class);
        target.mSelectedTripTV = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_selected_trip_text_view, "field 'mSelectedTripTV'", TextViewEx.class);
        target.mNextButton = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_next_button, "field 'mNextButton'", ButtonEx.class);
        target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_api_loader, "field 'mApiLoader'", ApiLoader.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SelectTripFragment target = this.target;
        // A second unbind on the same binding fails here instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first marks the binding as used, so the check above catches any
        // later call.
        this.target = null;

        // Releases every view bound in the constructor so the fragment keeps no references into a
        // discarded view hierarchy. Any access to these fields before a new binding sees null.
        target.mRelativeLayout = null;
        target.mTitle = null;
        target.mChangeTripTitle = null;
        target.mTabContainer = null;
        target.mReserveTab = null;
        target.mBuyNowTab = null;
        target.mBuyNowTabTV = null;
        target.mOptionsLinear = null;
        target.mReserveTabMessageTV = null;
        target.mRouteTitle = null;
        target.mSelectedRouteTV = null;
        target.mSelectedDateTV = null;
        target.mSelectedTripTV = null;
        target.mNextButton = null;
        target.mApiLoader = null;
    }
}
