/*
 * Connects the four view fields of a CartItemsAdapter.ViewHolder to views in its row layout by id,
 * and clears them again on unbind. The constructor looks up each id in source and checks its
 * class. unbind may run only once per binding.
 */
package com.bravozo.consumer.adapters.checkout;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class CartItemsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CartItemsAdapter.ViewHolder target;

  @UiThread
  public CartItemsAdapter$ViewHolder_ViewBinding(CartItemsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view is
    // not of the given class.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.cart_items_view_image, "field 'mImage'", ImageView.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.cart_items_view_name, "field 'mItemName'", TextViewEx.class);
    target.mTotals = Utils.findRequiredViewAsType(source, R.id.cart_items_view_totals, "field 'mTotals'", TextViewEx.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.cart_items_view_total, "field 'mTotal'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartItemsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mItemName = null;
    target.mTotals = null;
    target.mTotal = null;
  }
}
