/*
 * Binds the nine view fields of CardEntryActivity to their layout views by id, and clears them
 * again in unbind. The one-argument constructor searches the activity window's decor view. Each
 * lookup goes through ButterKnife's findRequiredViewAsType, which throws with the quoted field
 * name if a view is missing or has the wrong type. unbind nulls every field and may run only once.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;

public class CardEntryActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private CardEntryActivity target;

  @UiThread
  public CardEntryActivity_ViewBinding(CardEntryActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardEntryActivity_ViewBinding(CardEntryActivity target, View source) {
    this.target = target;

    target.mCreditCardForm = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_info_form, "field 'mCreditCardForm'", RelativeLayout.class);
    target.mNumberEdit = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_card_number, "field 'mNumberEdit'", EditText.class);
    target.mScanButton = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_scan, "field 'mScanButton'", ImageButton.class);
    target.mExpEdit = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_exp, "field 'mExpEdit'", EditText.class);
    target.mCvvEdit = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_cvv, "field 'mCvvEdit'", EditText.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_cancel, "field 'mCancelButton'", ButtonEx.class);
    target.mDoneButton = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_done, "field 'mDoneButton'", ButtonEx.class);
    target.mPostalCodeEdit = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_postal_code, "field 'mPostalCodeEdit'", EditText.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.activity_card_entry_progress, "field 'mProgressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardEntryActivity target = this.target;
    // A second unbind finds target null and throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreditCardForm = null;
    target.mNumberEdit = null;
    target.mScanButton = null;
    target.mExpEdit = null;
    target.mCvvEdit = null;
    target.mCancelButton = null;
    target.mDoneButton = null;
    target.mPostalCodeEdit = null;
    target.mProgressView = null;
  }
}
