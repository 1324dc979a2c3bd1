/*
 * Connects WalletReplenishmentActivity to its layout. It finds each required view by id, stores it
 * in the matching activity field, and attaches listeners that pass switch toggles, saved-card row
 * clicks and amount selections to the activity's handler methods. The three views that carry
 * listeners are also kept here so unbind can detach them. unbind clears the activity fields and
 * listeners and may run only once per binding.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;

public class WalletReplenishmentActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private WalletReplenishmentActivity target;

  /**
   * Kept only so unbind can remove the checked-change listener from this view.
   */
  private View enableAutoloadSwitchView;

  private View savedCreditCardRowView;

  private View reloadAmountSpinnerView;

  @UiThread
  public WalletReplenishmentActivity_ViewBinding(WalletReplenishmentActivity target) {
    // Uses the window's decor view as the root, so the ids are searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletReplenishmentActivity_ViewBinding(final WalletReplenishmentActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing or the view has the wrong type, and the
    // quoted description names the field in that error.
    target.autoloadSectionHeaderTextView = Utils.findRequiredViewAsType(source, R.id.activity_wallet_autoload_section_header, "field 'autoloadSectionHeaderTextView'", TextViewEx.class);
    view = Utils.findRequiredView(source, R.id.fragment_wallet_enable_autoload_switch, "field 'enableAutoloadSwitch' and method 'onEnableAutoloadValueChanged'");
    target.enableAutoloadSwitch = Utils.castView(view, R.id.fragment_wallet_enable_autoload_switch, "field 'enableAutoloadSwitch'", Switch.class);
    enableAutoloadSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The CompoundButton is cast back to Switch to match the handler's parameter type.
        target.onEnableAutoloadValueChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onEnableAutoloadValueChanged", 0, Switch.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_wallet_saved_card_row, "field 'savedCreditCardRow' and method 'savedCreditCardRowClicked'");
    target.savedCreditCardRow = Utils.castView(view, R.id.activity_wallet_saved_card_row, "field 'savedCreditCardRow'", RelativeLayout.class);
    savedCreditCardRowView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so one tap starts the card picker
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savedCreditCardRowClicked(p0);
      }
    });
    target.savedCardTextView = Utils.findRequiredViewAsType(source, R.id.activity_wallet_saved_card_value, "field 'savedCardTextView'", TextViewEx.class);
    target.reloadAmountRow = Utils.findRequiredViewAsType(source, R.id.activity_wallet_reload_amount_row, "field 'reloadAmountRow'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_wallet_reload_amount_value, "field 'reloadAmountSpinner' and method 'autoLoadValueSelected'");
    target.reloadAmountSpinner = Utils.castView(view, R.id.activity_wallet_reload_amount_value, "field 'reloadAmountSpinner'", Spinner.class);
    reloadAmountSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.autoLoadValueSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // The threshold row and spinner are bound without listeners.
    target.reloadThresholdRow = Utils.findRequiredViewAsType(source, R.id.activity_wallet_reload_threshold_row, "field 'reloadThresholdRow'", RelativeLayout.class);
    target.reloadThresholdSpinner = Utils.findRequiredViewAsType(source, R.id.activity_wallet_reload_threshold_value, "field 'reloadThresholdSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletReplenishmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.autoloadSectionHeaderTextView = null;
    target.enableAutoloadSwitch = null;
    target.savedCreditCardRow = null;
    target.savedCardTextView = null;
    target.reloadAmountRow = null;
    target.reloadAmountSpinner = null;
    target.reloadThresholdRow = null;
    target.reloadThresholdSpinner = null;

    ((CompoundButton) enableAutoloadSwitchView).setOnCheckedChangeListener(null);
    enableAutoloadSwitchView = null;
    savedCreditCardRowView.setOnClickListener(null);
    savedCreditCardRowView = null;
    ((AdapterView<?>) reloadAmountSpinnerView).setOnItemSelectedListener(null);
    reloadAmountSpinnerView = null;
  }
}
