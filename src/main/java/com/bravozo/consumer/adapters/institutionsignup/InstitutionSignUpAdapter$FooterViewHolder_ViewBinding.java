/*
 * Connects the sign-up form's footer holder to its button. The constructor finds the button by id
 * in the footer view and stores it in the holder's title field, and unbind clears it again. A
 * second unbind throws because the target is already cleared.
 */
package com.bravozo.consumer.adapters.institutionsignup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

public class InstitutionSignUpAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private InstitutionSignUpAdapter.FooterViewHolder target;

  @UiThread
  public InstitutionSignUpAdapter$FooterViewHolder_ViewBinding(
      InstitutionSignUpAdapter.FooterViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.fragment_institution_sign_up_footer_button, "field 'title'", ButtonEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstitutionSignUpAdapter.FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
