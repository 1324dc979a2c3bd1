/*
 * Connects RegisterActivity's three text fields to the views in its layout and routes clicks on
 * the register button to registerClick, then undoes both in unbind. Lookups fail at once if an id
 * is missing or its view has the wrong class.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View registerButtonView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.activity_register_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.activity_register_password, "field 'mPassword'", EditText.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.activity_register_confirm_password, "field 'mConfirmPassword'", EditText.class);
    // The button has no field in the activity; it is found only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.activity_register_button, "method 'registerClick'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;
    target.mConfirmPassword = null;

    // Detaching the listener drops its captured reference to the activity.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
