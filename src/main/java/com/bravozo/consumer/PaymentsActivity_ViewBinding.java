/*
 * Connects a PaymentsActivity's view fields to the views in its layout, attaches click handlers to
 * the add-card button and the wallet button, and undoes both in unbind. The constructor looks up
 * each view by id under a root view and checks its class, failing at once if a required view is
 * missing or has the wrong type. The two clickable views are kept in the binding so unbind can
 * detach their listeners after the activity's fields are nulled. A binding can be unbound once; a
 * second unbind throws.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.controls.ApiLoader;

public class PaymentsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses that to detect a repeated call.
   */
  private PaymentsActivity target;

  /**
   * Held only so unbind can clear the listener; the activity's own field is nulled separately.
   */
  private View addCreditCardButtonView;

  private View walletButtonView;

  @UiThread
  public PaymentsActivity_ViewBinding(PaymentsActivity target) {
    // Searches the whole window from its decor view, so the activity's content must already be set
    // for the ids to be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentsActivity_ViewBinding(final PaymentsActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_payments_credit_card_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.activity_payments_api_loader, "field 'mApiLoader'", ApiLoader.class);
    // The description names both the field and the click method, and appears in the exception if
    // the id is absent.
    view = Utils.findRequiredView(source, R.id.activity_payments_add_credit_card_button, "field 'addCreditCardButton' and method 'startScanning'");
    target.addCreditCardButton = Utils.castView(view, R.id.activity_payments_add_credit_card_button, "field 'addCreditCardButton'", ButtonEx.class);
    addCreditCardButtonView = view;
    // Repeat taps that arrive before the debouncer re-enables are dropped, so one burst of taps
    // starts scanning once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScanning();
      }
    });
    target.creditCardLogos = Utils.findRequiredViewAsType(source, R.id.activity_payments_accepted_payment_methods, "field 'creditCardLogos'", LinearLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_payments_app_bar, "field 'mToolbar'", Toolbar.class);
    target.mEnableWalletButton = Utils.findRequiredViewAsType(source, R.id.activity_payments_enable_wallet_button, "field 'mEnableWalletButton'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_payments_wallet_button, "field 'mWalletButton' and method 'walletButtonPressed'");
    target.mWalletButton = Utils.castView(view, R.id.activity_payments_wallet_button, "field 'mWalletButton'", RelativeLayout.class);
    walletButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike startScanning, this handler receives the tapped view.
        target.walletButtonPressed(p0);
      }
    });
    target.mWalletButtonLabel = Utils.findRequiredViewAsType(source, R.id.activity_payments_wallet_label, "field 'mWalletButtonLabel'", TextViewEx.class);
    target.mWalletButtonRadioButton = Utils.findRequiredViewAsType(source, R.id.activity_payments_wallet_is_checked, "field 'mWalletButtonRadioButton'", RadioButton.class);
    target.mWalletButtonDefaultTextView = Utils.findRequiredViewAsType(source, R.id.activity_payments_wallet_default_textview, "field 'mWalletButtonDefaultTextView'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below so any later unbind hits the guard above.
    this.target = null;

    target.mRecyclerView = null;
    target.mApiLoader = null;
    target.addCreditCardButton = null;
    target.creditCardLogos = null;
    target.mToolbar = null;
    target.mEnableWalletButton = null;
    target.mWalletButton = null;
    target.mWalletButtonLabel = null;
    target.mWalletButtonRadioButton = null;
    target.mWalletButtonDefaultTextView = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // activity reachable.
    addCreditCardButtonView.setOnClickListener(null);
    addCreditCardButtonView = null;
    walletButtonView.setOnClickListener(null);
    walletButtonView = null;
  }
}
