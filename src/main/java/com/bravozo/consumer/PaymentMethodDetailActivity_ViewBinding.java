/*
 * Looks up the views of a payment method detail screen by resource id, stores them in fields of
 * the given activity, and routes clicks on five buttons to the activity's handler methods. The
 * constructor does all the lookups under one root view. For each clickable view it also keeps its
 * own reference, so that unbind can remove the listener after the activity's fields are cleared.
 * unbind reverses everything and works once per instance; a second call throws. Both constructors
 * are marked for the UI thread, since they touch views.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;

public class PaymentMethodDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null here means the bindings are already cleared, and unbind
   * checks for that.
   */
  private PaymentMethodDetailActivity target;

  /**
   * The button views are kept here, separate from the activity's fields, so unbind can still reach
   * them to detach click listeners after those fields are nulled.
   */
  private View defaultPaymentButtonView;

  private View creditCardDeleteButtonView;

  private View walletEnableButtonView;

  private View walletAddValueButtonView;

  private View walletReplenishButtonView;

  @UiThread
  public PaymentMethodDetailActivity_ViewBinding(PaymentMethodDetailActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole window's
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentMethodDetailActivity_ViewBinding(final PaymentMethodDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found or the view is not of the given class;
    // the quoted text names the field in that error.
    target.paymentTypeTextView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_title, "field 'paymentTypeTextView'", TextViewEx.class);
    target.creditCardView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_credit_card, "field 'creditCardView'", TableLayout.class);
    target.creditCardImageView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_credit_card_logo, "field 'creditCardImageView'", ImageView.class);
    target.creditCardNoTextView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_credit_card_no, "field 'creditCardNoTextView'", TextViewEx.class);
    target.creditCardExpTextView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_credit_card_exp, "field 'creditCardExpTextView'", TextViewEx.class);
    target.walletView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_wallet, "field 'walletView'", TableLayout.class);
    target.walletCurrentBalanceTextView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_wallet_current_balance_textview, "field 'walletCurrentBalanceTextView'", TextViewEx.class);
    target.walletAutoReplenishTextView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_wallet_replenishment_textview, "field 'walletAutoReplenishTextView'", TextViewEx.class);
    // Buttons are found as plain views first, so the same instance can be cast into the activity's
    // field and also get a click listener; the message names both the field and the handler.
    view = Utils.findRequiredView(source, R.id.activity_payment_method_detail_default_payment_button, "field 'defaultPaymentButton' and method 'defaultPaymentButtonPressed'");
    target.defaultPaymentButton = Utils.castView(view, R.id.activity_payment_method_detail_default_payment_button, "field 'defaultPaymentButton'", ButtonEx.class);
    defaultPaymentButtonView = view;
    // The debouncing listener ignores further clicks until the current one has been dispatched, so
    // a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.defaultPaymentButtonPressed(p0);
      }
    });
    target.defaultPaymentTextView = Utils.findRequiredViewAsType(source, R.id.activity_payment_method_detail_default_payment_text, "field 'defaultPaymentTextView'", TextViewEx.class);
    view = Utils.findRequiredView(source, R.id.activity_payment_method_detail_credit_card_delete_button, "field 'creditCardDeleteButton' and method 'deleteCreditCardButtonPressed'");
    target.creditCardDeleteButton = Utils.castView(view, R.id.activity_payment_method_detail_credit_card_delete_button, "field 'creditCardDeleteButton'", ButtonEx.class);
    creditCardDeleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteCreditCardButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_payment_method_detail_wallet_enable_button, "field 'walletEnableButton' and method 'enableWallet'");
    target.walletEnableButton = Utils.castView(view, R.id.activity_payment_method_detail_wallet_enable_button, "field 'walletEnableButton'", ButtonEx.class);
    walletEnableButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableWallet(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_payment_method_detail_wallet_add_value_button, "field 'walletAddValueButton' and method 'addValueButtonPressed'");
    target.walletAddValueButton = Utils.castView(view, R.id.activity_payment_method_detail_wallet_add_value_button, "field 'walletAddValueButton'", ButtonEx.class);
    walletAddValueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addValueButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_payment_method_detail_wallet_replenish_button, "field 'walletReplenishButton' and method 'replenishButtonPressed'");
    target.walletReplenishButton = Utils.castView(view, R.id.activity_payment_method_detail_wallet_replenish_button, "field 'walletReplenishButton'", ButtonEx.class);
    walletReplenishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replenishButtonPressed(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets the instance field be cleared at once while the activity's fields
    // are still reachable below.
    PaymentMethodDetailActivity target = this.target;
    // Makes unbind single-use: after the first call the target is null, so any repeat call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the views; any later access to them
    // from the activity sees null.
    target.paymentTypeTextView = null;
    target.creditCardView = null;
    target.creditCardImageView = null;
    target.creditCardNoTextView = null;
    target.creditCardExpTextView = null;
    target.walletView = null;
    target.walletCurrentBalanceTextView = null;
    target.walletAutoReplenishTextView = null;
    target.defaultPaymentButton = null;
    target.defaultPaymentTextView = null;
    target.creditCardDeleteButton = null;
    target.walletEnableButton = null;
    target.walletAddValueButton = null;
    target.walletReplenishButton = null;

    // Removing each listener stops the views from calling the activity's handlers after unbind,
    // before this object's own reference is dropped.
    defaultPaymentButtonView.setOnClickListener(null);
    defaultPaymentButtonView = null;
    creditCardDeleteButtonView.setOnClickListener(null);
    creditCardDeleteButtonView = null;
    walletEnableButtonView.setOnClickListener(null);
    walletEnableButtonView = null;
    walletAddValueButtonView.setOnClickListener(null);
    walletAddValueButtonView = null;
    walletReplenishButtonView.setOnClickListener(null);
    walletReplenishButtonView = null;
  }
}
