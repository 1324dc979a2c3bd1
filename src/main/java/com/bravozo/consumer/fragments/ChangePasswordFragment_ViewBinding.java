/*
 * Wires ChangePasswordFragment to its layout. The three password fields are looked up by id into
 * the fragment, and the button, which has no field, calls changePasswordClick through a debouncing
 * listener. unbind may run once; it clears the fields and the listener.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  /**
   * The only reference to the button, kept so that unbind can remove its listener.
   */
  private View changePasswordButtonView;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.fragment_change_password_current, "field 'mCurrentPassword'", EditText.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.fragment_change_password_new, "field 'mNewPassword'", EditText.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.fragment_change_password_confirm, "field 'mConfirmPassword'", EditText.class);
    // The message names only the method, because the button is not stored in the fragment.
    view = Utils.findRequiredView(source, R.id.fragment_change_password_button, "method 'changePasswordClick'");
    changePasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePasswordClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentPassword = null;
    target.mNewPassword = null;
    target.mConfirmPassword = null;

    // Removing the listener drops the button's hold on the fragment.
    changePasswordButtonView.setOnClickListener(null);
    changePasswordButtonView = null;
  }
}
