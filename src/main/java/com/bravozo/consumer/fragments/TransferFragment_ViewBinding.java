/*
 * Fills TransferFragment's recycler, loader and search view fields from an inflated view by id,
 * and nulls them again on unbind. Utils.findRequiredViewAsType throws when an id is missing or the
 * view has the wrong type, and its message names the field.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class TransferFragment_ViewBinding implements Unbinder {
  private TransferFragment target;

  @UiThread
  public TransferFragment_ViewBinding(TransferFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_transfer_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_transfer_api_loader, "field 'mApiLoader'", ApiLoader.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.fragment_transfer_search_view, "field 'mSearchView'", SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferFragment target = this.target;
    // The target is nulled on the first unbind, so a second call fails here instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mApiLoader = null;
    target.mSearchView = null;
  }
}
