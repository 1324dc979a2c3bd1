/*
 * Connects the sign-up form's header holder to its title and description text views, found by id
 * in the header view. Unbind drops both references and clears the target, so it can run only once.
 */
package com.bravozo.consumer.adapters.institutionsignup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class InstitutionSignUpAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private InstitutionSignUpAdapter.HeaderViewHolder target;

  @UiThread
  public InstitutionSignUpAdapter$HeaderViewHolder_ViewBinding(
      InstitutionSignUpAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup fail during construction, naming
    // the field in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.fragment_institution_sign_up_header_title, "field 'title'", TextViewEx.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.fragment_institution_sign_up_header_description, "field 'description'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstitutionSignUpAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
