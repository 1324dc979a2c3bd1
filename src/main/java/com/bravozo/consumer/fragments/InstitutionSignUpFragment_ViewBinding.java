/*
 * ButterKnife binding for InstitutionSignUpFragment: the constructor finds the RecyclerView by id
 * in the inflated view and stores it in the fragment's field, and unbind sets that field back to
 * null.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;

public class InstitutionSignUpFragment_ViewBinding implements Unbinder {
  private InstitutionSignUpFragment target;

  @UiThread
  public InstitutionSignUpFragment_ViewBinding(InstitutionSignUpFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_institution_sign_up_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstitutionSignUpFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
