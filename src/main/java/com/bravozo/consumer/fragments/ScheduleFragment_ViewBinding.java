/*
 * Connects ScheduleFragment's three view fields to the inflated layout. The constructor looks each
 * view up by id in source, checks it against its expected class, and writes it into the fragment's
 * package-visible fields. unbind clears them again and throws IllegalStateException if called a
 * second time, because the first call nulls target.
 */
package com.bravozo.consumer.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.controls.ApiLoader;

public class ScheduleFragment_ViewBinding implements Unbinder {
  private ScheduleFragment target;

  @UiThread
  public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
    this.target = target;

    target.mApiLoader = Utils.findRequiredViewAsType(source, R.id.fragment_schedule_api_loader, "field 'mApiLoader'", ApiLoader.class);
    target.mScheduleRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_schedule_recycler_view, "field 'mScheduleRecyclerView'", RecyclerView.class);
    target.mRouteName = Utils.findRequiredViewAsType(source, R.id.fragment_schedule_title, "field 'mRouteName'", TextViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mApiLoader = null;
    target.mScheduleRecyclerView = null;
    target.mRouteName = null;
  }
}
