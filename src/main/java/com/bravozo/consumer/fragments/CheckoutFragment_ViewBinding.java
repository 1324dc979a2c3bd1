/*
 * Connects CheckoutFragment to its inflated layout. The constructor looks up each annotated view
 * by id and stores it in the fragment's fields. It also attaches a debouncing click listener on
 * the process button that calls completeOrderClicked. unbind later clears every one of those
 * fields and removes the listener, and throws if the bindings were already cleared.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class CheckoutFragment_ViewBinding implements Unbinder {
  private CheckoutFragment target;

  /**
   * Kept only so unbind can detach the click listener from the process button.
   */
  private View processButtonView;

  @UiThread
  public CheckoutFragment_ViewBinding(final CheckoutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so a
    // layout change shows up as a failure at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_api_loader, "field 'mApiLoader'", ApiLoader.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_total, "field 'mTotal'", TextViewEx.class);
    target.mTotalCount = Utils.findRequiredViewAsType(source, R.id.fragment_buy_tickets_count, "field 'mTotalCount'", TextViewEx.class);
    view = Utils.findRequiredView(source, R.id.fragment_checkout_process_button, "field 'mProcessButton' and method 'completeOrderClicked'");
    target.mProcessButton = Utils.castView(view, R.id.fragment_checkout_process_button, "field 'mProcessButton'", ButtonEx.class);
    processButtonView = view;
    // The debouncing listener ignores rapid repeat taps, adding to the disable-while-submitting
    // guard in completeOrderClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.completeOrderClicked();
      }
    });
    target.mPaymentTypeButton = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_payment_type_button, "field 'mPaymentTypeButton'", ButtonEx.class);
    target.mSubTotal = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_base_subtotal, "field 'mSubTotal'", TextViewEx.class);
    target.mDiscount = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_discount, "field 'mDiscount'", TextViewEx.class);
    target.mTax = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_tax, "field 'mTax'", TextViewEx.class);
    target.mFee = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_fee, "field 'mFee'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckoutFragment target = this.target;
    // A second unbind call throws, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mApiLoader = null;
    target.mTotal = null;
    target.mTotalCount = null;
    target.mProcessButton = null;
    target.mPaymentTypeButton = null;
    target.mSubTotal = null;
    target.mDiscount = null;
    target.mTax = null;
    target.mFee = null;

    // Removes the click listener so the released view no longer points back to the fragment.
    processButtonView.setOnClickListener(null);
    processButtonView = null;
  }
}
