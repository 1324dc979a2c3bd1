/*
 * ButterKnife binding for InstitutionsFragment: the constructor looks up the swipe layout,
 * RecyclerView and ApiLoader by id in the inflated view and assigns them to the fragment's fields,
 * and unbind nulls the same three fields. All three use findRequiredViewAsType, so a missing id or
 * a view of the wrong type fails at bind time.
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

public class InstitutionsFragment_ViewBinding implements Unbinder {
  private InstitutionsFragment target;

  @UiThread
  public InstitutionsFragment_ViewBinding(InstitutionsFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_institutions_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_institutions_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_institutions_api_loader, "field 'mApiLoader'", ApiLoader.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstitutionsFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mApiLoader = null;
  }
}
