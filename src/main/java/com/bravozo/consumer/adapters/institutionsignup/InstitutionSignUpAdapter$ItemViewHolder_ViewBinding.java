/*
 * Connects a sign-up field row's holder to its label and its edit box, found by id in the row
 * view. Unbind drops both references and clears the target, so a repeat call throws.
 */
package com.bravozo.consumer.adapters.institutionsignup;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class InstitutionSignUpAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private InstitutionSignUpAdapter.ItemViewHolder target;

  @UiThread
  public InstitutionSignUpAdapter$ItemViewHolder_ViewBinding(
      InstitutionSignUpAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.fragment_institution_sign_up_item_label, "field 'label'", TextViewEx.class);
    // The holder's constructor attaches its text watcher to this edit box right after binding, so
    // the box must be found here first.
    target.text = Utils.findRequiredViewAsType(source, R.id.fragment_institution_sign_up_item_text, "field 'text'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstitutionSignUpAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.text = null;
  }
}
