/*
 * Binds ParatransitAccountFragment's title, description, approval label, submit button and ID
 * input, and routes submit clicks to onSubmitClicked through a debouncing listener. unbind clears
 * all five fields, detaches the listener and throws if called twice.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class ParatransitAccountFragment_ViewBinding implements Unbinder {
  private ParatransitAccountFragment target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View submitButtonView;

  @UiThread
  public ParatransitAccountFragment_ViewBinding(final ParatransitAccountFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_account_title, "field 'title'", TextViewEx.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_account_description, "field 'description'", TextViewEx.class);
    target.approvalLabel = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_account_approval_label, "field 'approvalLabel'", TextViewEx.class);
    // The submit button is both a field and a click target, so it is found once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.fragment_paratransit_account_button, "field 'submitButton' and method 'onSubmitClicked'");
    target.submitButton = Utils.castView(view, R.id.fragment_paratransit_account_button, "field 'submitButton'", ButtonEx.class);
    submitButtonView = view;
    // Quick repeat taps are dropped, so one tap sends a single submit request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
    // Each lookup is independent, so binding the input after the button changes nothing.
    target.tdIdInput = Utils.findRequiredViewAsType(source, R.id.fragment_paratransit_account_td_id, "field 'tdIdInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParatransitAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.approvalLabel = null;
    target.submitButton = null;
    target.tdIdInput = null;

    // Detaching the listener releases the anonymous listener's reference to the fragment.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
