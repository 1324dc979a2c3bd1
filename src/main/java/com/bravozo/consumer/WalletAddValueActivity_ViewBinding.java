/*
 * Ties WalletAddValueActivity to its layout: the constructor finds each of its seven view fields
 * by id and hooks the pay button and the payment-method row to makePaymentClicked and
 * paymentMethodRowClicked through debouncing listeners. unbind reverses this once, clearing the
 * fields and detaching both listeners.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;

public class WalletAddValueActivity_ViewBinding implements Unbinder {
  private WalletAddValueActivity target;

  /**
   * Kept so unbind can detach the pay button's click listener.
   */
  private View view7f0800ad;

  /**
   * Kept so unbind can detach the payment-method row's click listener.
   */
  private View view7f0800ae;

  @UiThread
  public WalletAddValueActivity_ViewBinding(WalletAddValueActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletAddValueActivity_ViewBinding(final WalletAddValueActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail when a view id is absent from the layout or its view has a
    // different type.
    target.currentBalanceRow = Utils.findRequiredViewAsType(source, R.id.activity_wallet_add_value_current_balance_row, "field 'currentBalanceRow'", RelativeLayout.class);
    target.currentBalanceTextView = Utils.findRequiredViewAsType(source, R.id.activity_wallet_add_value_current_balance, "field 'currentBalanceTextView'", TextViewEx.class);
    view = Utils.findRequiredView(source, R.id.activity_wallet_add_value_make_payment, "field 'addValueButton' and method 'makePaymentClicked'");
    target.addValueButton = Utils.castView(view, R.id.activity_wallet_add_value_make_payment, "field 'addValueButton'", ButtonEx.class);
    view7f0800ad = view;
    // A debouncing listener drops rapid repeat clicks, which reduces duplicate calls to
    // makePaymentClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makePaymentClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_wallet_add_value_payment_method_row, "field 'savedCreditCardRow' and method 'paymentMethodRowClicked'");
    target.savedCreditCardRow = Utils.castView(view, R.id.activity_wallet_add_value_payment_method_row, "field 'savedCreditCardRow'", RelativeLayout.class);
    view7f0800ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentMethodRowClicked(p0);
      }
    });
    target.paymentMethodTextView = Utils.findRequiredViewAsType(source, R.id.activity_wallet_add_value_payment_method_value, "field 'paymentMethodTextView'", TextViewEx.class);
    target.amountRow = Utils.findRequiredViewAsType(source, R.id.activity_wallet_add_value_amount_row, "field 'amountRow'", RelativeLayout.class);
    target.amountSpinner = Utils.findRequiredViewAsType(source, R.id.activity_wallet_add_value_amount_value, "field 'amountSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletAddValueActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentBalanceRow = null;
    target.currentBalanceTextView = null;
    target.addValueButton = null;
    target.savedCreditCardRow = null;
    target.paymentMethodTextView = null;
    target.amountRow = null;
    target.amountSpinner = null;

    // Removing the listeners drops the anonymous classes that hold the activity.
    view7f0800ad.setOnClickListener(null);
    view7f0800ad = null;
    view7f0800ae.setOnClickListener(null);
    view7f0800ae = null;
  }
}
