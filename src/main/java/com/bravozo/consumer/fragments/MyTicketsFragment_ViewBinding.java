/*
 * Connects MyTicketsFragment's bound fields to views in the inflated layout. The constructor looks
 * up each ID in the source view and casts it, failing with a message that names the field if the
 * view is missing or of another type. unbind nulls the fields and may run only once.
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

public class MyTicketsFragment_ViewBinding implements Unbinder {
    private MyTicketsFragment target;

    @UiThread
    public MyTicketsFragment_ViewBinding(MyTicketsFragment target, View source) {
        this.target = target;

        // Each lookup uses the same ID as the matching @BindView on the fragment field.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_my_tickets_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_my_tickets_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_my_tickets_api_loader, "field 'mApiLoader'", ApiLoader.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyTicketsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a second unbind call fails the check above.
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mApiLoader = null;
    }
}
