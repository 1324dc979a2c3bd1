/*
 * Connects a FareTypesChildViewHolder's annotated fields to the views in its row and later
 * releases them. The constructor looks up each of the eight views by id, checks its type and
 * stores it on the target. unbind drops the target and nulls every field, and it may run only
 * once.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class FareTypesChildViewHolder_ViewBinding implements Unbinder {
  private FareTypesChildViewHolder target;

  @UiThread
  public FareTypesChildViewHolder_ViewBinding(FareTypesChildViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name only feeds that error message.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_title, "field 'mTextView'", TextViewEx.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_price, "field 'mPrice'", TextViewEx.class);
    target.mQuantity = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_quantity, "field 'mQuantity'", TextViewEx.class);
    target.mMinus = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_minus, "field 'mMinus'", ImageButton.class);
    target.mPlus = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_plus, "field 'mPlus'", ImageButton.class);
    target.mNumberPickerBox = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_number_picker, "field 'mNumberPickerBox'", LinearLayout.class);
    target.mCallForPricingBox = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_call, "field 'mCallForPricingBox'", LinearLayout.class);
    target.shortDescriptionLabel = Utils.findRequiredViewAsType(source, R.id.buy_tickets_child_view_short_description, "field 'shortDescriptionLabel'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FareTypesChildViewHolder target = this.target;
    // A second unbind finds target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mPrice = null;
    target.mQuantity = null;
    target.mMinus = null;
    target.mPlus = null;
    target.mNumberPickerBox = null;
    target.mCallForPricingBox = null;
    target.shortDescriptionLabel = null;
  }
}
