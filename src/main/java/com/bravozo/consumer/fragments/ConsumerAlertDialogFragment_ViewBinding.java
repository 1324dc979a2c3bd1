/*
 * Binds the alert dialog's title, body and three buttons to ConsumerAlertDialogFragment's fields.
 * No click handlers are wired here, because the fragment attaches its own listeners in
 * setupDisplay. unbind nulls the five fields and may run only once.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class ConsumerAlertDialogFragment_ViewBinding implements Unbinder {
  private ConsumerAlertDialogFragment target;

  @UiThread
  public ConsumerAlertDialogFragment_ViewBinding(ConsumerAlertDialogFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type. The quoted text
    // names the field in that error.
    target.alertTitle = Utils.findRequiredViewAsType(source, R.id.fragment_alert_dialog_title, "field 'alertTitle'", TextViewEx.class);
    target.alertBody = Utils.findRequiredViewAsType(source, R.id.fragment_alert_dialog_body, "field 'alertBody'", TextViewEx.class);
    target.positiveBtn = Utils.findRequiredViewAsType(source, R.id.fragment_alert_dialog_positive_btn, "field 'positiveBtn'", ButtonEx.class);
    target.negativeBtn = Utils.findRequiredViewAsType(source, R.id.fragment_alert_dialog_negative_btn, "field 'negativeBtn'", ButtonEx.class);
    target.neutralBtn = Utils.findRequiredViewAsType(source, R.id.fragment_alert_dialog_neutral_btn, "field 'neutralBtn'", ButtonEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConsumerAlertDialogFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertTitle = null;
    target.alertBody = null;
    target.positiveBtn = null;
    target.negativeBtn = null;
    target.neutralBtn = null;
  }
}
