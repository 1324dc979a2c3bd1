/*
 * ButterKnife binding for MyAccountFragment: the constructor finds accountDetailsRecyclerView by
 * id and assigns it to the fragment, failing at bind time if the view is missing or is not a
 * RecyclerView.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;

public class MyAccountFragment_ViewBinding implements Unbinder {
  private MyAccountFragment target;

  @UiThread
  public MyAccountFragment_ViewBinding(MyAccountFragment target, View source) {
    this.target = target;

    target.accountDetailsRecyclerView = Utils.findRequiredViewAsType(source, R.id.accountDetailsRecyclerView, "field 'accountDetailsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountFragment target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountDetailsRecyclerView = null;
  }
}
