/*
 * Connects ScheduleParentViewHolder's arrow icon, title and layout fields to views found by id in
 * the inflated row, and clears them again on unbind. If any id is missing or has the wrong type,
 * the constructor fails inside ButterKnife's required-view lookup. unbind can succeed only once; a
 * second call throws IllegalStateException.
 */
package com.bravozo.consumer.adapters.schedule.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

public class ScheduleParentViewHolder_ViewBinding implements Unbinder {
  private ScheduleParentViewHolder target;

  @UiThread
  public ScheduleParentViewHolder_ViewBinding(ScheduleParentViewHolder target, View source) {
    this.target = target;

    target.mIconExpanded = Utils.findRequiredViewAsType(source, R.id.schedule_parent_view_expand, "field 'mIconExpanded'", ImageView.class);
    // The title is cast to the app's TextViewEx type, so the layout must use that control for this
    // id.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.schedule_parent_view_title, "field 'mTitle'", TextViewEx.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.schedule_parent_view_relative, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleParentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks the binding as released, which is what makes a second unbind throw.
    this.target = null;

    // Drops all three view references so the holder no longer points at the row's views.
    target.mIconExpanded = null;
    target.mTitle = null;
    target.mRelativeLayout = null;
  }
}
