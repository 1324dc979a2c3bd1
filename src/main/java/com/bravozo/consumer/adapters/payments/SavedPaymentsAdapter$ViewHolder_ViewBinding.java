/*
 * Resolves the logo, last-four text, selection radio button and default label of a saved-payment
 * row from its root view and assigns them to the holder. Construction throws if any of the four
 * required ids is absent or has an unexpected type. unbind nulls the same four fields and detaches
 * the holder so the views can be released.
 */
package com.bravozo.consumer.adapters.payments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class SavedPaymentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SavedPaymentsAdapter.ViewHolder target;

  @UiThread
  public SavedPaymentsAdapter$ViewHolder_ViewBinding(SavedPaymentsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mLogo = Utils.findRequiredViewAsType(source, R.id.saved_payments_logo, "field 'mLogo'", ImageView.class);
    target.mLastFour = Utils.findRequiredViewAsType(source, R.id.saved_payments_last_four, "field 'mLastFour'", TextViewEx.class);
    target.mIsChecked = Utils.findRequiredViewAsType(source, R.id.saved_payments_is_checked, "field 'mIsChecked'", RadioButton.class);
    target.mDefaultTextView = Utils.findRequiredViewAsType(source, R.id.saved_payments_default_textview, "field 'mDefaultTextView'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedPaymentsAdapter.ViewHolder target = this.target;
    // Calling unbind twice is rejected because the target was already cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogo = null;
    target.mLastFour = null;
    target.mIsChecked = null;
    target.mDefaultTextView = null;
  }
}
