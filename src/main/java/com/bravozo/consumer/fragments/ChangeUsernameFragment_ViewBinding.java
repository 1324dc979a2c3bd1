/*
 * Wires ChangeUsernameFragment to its layout. The email and password fields are looked up by id
 * into the fragment, and the button calls changeUsernameClick through a debouncing listener.
 * unbind may run once; it clears both fields and the listener.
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

public class ChangeUsernameFragment_ViewBinding implements Unbinder {
  private ChangeUsernameFragment target;

  /**
   * Kept only so that unbind can remove the button's listener.
   */
  private View changeUsernameButtonView;

  @UiThread
  public ChangeUsernameFragment_ViewBinding(final ChangeUsernameFragment target, View source) {
    this.target = target;

    View view;
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.fragment_change_username_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.fragment_change_username_password, "field 'mPassword'", EditText.class);
    // The button is found but not stored in the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.fragment_change_username_button, "method 'changeUsernameClick'");
    changeUsernameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUsernameClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeUsernameFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;

    // Removing the listener drops the button's reference to the fragment.
    changeUsernameButtonView.setOnClickListener(null);
    changeUsernameButtonView = null;
  }
}
