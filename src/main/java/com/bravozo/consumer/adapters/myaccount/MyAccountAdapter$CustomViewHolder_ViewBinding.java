/*
 * Looks up the three views of a my-account list row inside the given root view and stores them in
 * the holder's fields. Construction fails at once if any required id is missing or has the wrong
 * view type. unbind later clears those fields and may run only once for each binding.
 */
package com.bravozo.consumer.adapters.myaccount;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class MyAccountAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private MyAccountAdapter.CustomViewHolder target;

  @UiThread
  public MyAccountAdapter$CustomViewHolder_ViewBinding(MyAccountAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    target.accountLinearLyt = Utils.findRequiredViewAsType(source, R.id.accountLinearLyt, "field 'accountLinearLyt'", LinearLayout.class);
    target.itemTxt = Utils.findRequiredViewAsType(source, R.id.my_account_list_item_title, "field 'itemTxt'", TextViewEx.class);
    target.itemBtn = Utils.findRequiredViewAsType(source, R.id.my_account_list_item_button, "field 'itemBtn'", ButtonEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountAdapter.CustomViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountLinearLyt = null;
    target.itemTxt = null;
    target.itemBtn = null;
  }
}
