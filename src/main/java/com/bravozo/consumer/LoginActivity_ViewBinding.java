/*
 * Connects LoginActivity's two text fields and three buttons to views found under a root view, and
 * undoes that link in unbind. Each click listener forwards to one LoginActivity handler. The
 * button views are kept in fields so unbind can detach their listeners, and unbind may run only
 * once.
 */
package com.bravozo.consumer;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view7f080056;

  private View view7f080057;

  private View view7f08005b;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the activity's decor view as the root, so every id has to be found somewhere in its
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of another type, throws with the field named in the message.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.activity_login_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.activity_login_password, "field 'mPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_login_email_sign_in_button, "method 'loginClick'");
    view7f080056 = view;
    // The debouncing listener drops a further click that arrives right after one it has just
    // handled, so a double tap sends one validate call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_forgot_username_button, "method 'registerClick'");
    view7f080057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_reset_password_button, "method 'forgotClick'");
    view7f08005b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Because target is cleared here, a second call finds it null and throws before touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;

    view7f080056.setOnClickListener(null);
    view7f080056 = null;
    view7f080057.setOnClickListener(null);
    view7f080057 = null;
    view7f08005b.setOnClickListener(null);
    view7f08005b = null;
  }
}
