/*
 * Connects ResetPasswordActivity's email field to its view and routes clicks on the reset button
 * to resetClick. It fails at once if either id is missing or the field's view is not an EditText;
 * unbind reverses this and may run only once.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View resetButtonView;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.activity_reset_password_email, "field 'mEmail'", EditText.class);
    // Looked up only for its click handler; the activity keeps no field for the button.
    view = Utils.findRequiredView(source, R.id.activity_reset_password_button, "method 'resetClick'");
    resetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;

    // Clearing the listener drops its captured reference to the activity.
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
  }
}
