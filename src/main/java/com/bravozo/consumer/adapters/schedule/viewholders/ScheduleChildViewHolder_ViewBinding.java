/*
 * Connects ScheduleChildViewHolder's two RecyclerView fields to views found by id in the inflated
 * row, and clears them again on unbind. If either id is missing or has the wrong type, the
 * constructor fails inside ButterKnife's required-view lookup. unbind can succeed only once; a
 * second call throws IllegalStateException.
 */
package com.bravozo.consumer.adapters.schedule.viewholders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.consumer.R;

public class ScheduleChildViewHolder_ViewBinding implements Unbinder {
  private ScheduleChildViewHolder target;

  @UiThread
  public ScheduleChildViewHolder_ViewBinding(ScheduleChildViewHolder target, View source) {
    this.target = target;

    // Looks the view up by id and casts it to RecyclerView; the quoted field name goes into the
    // error message if the view is absent.
    target.mScheduleTimesRecyclerView = Utils.findRequiredViewAsType(source, R.id.schedule_child_view_recycler_view_times, "field 'mScheduleTimesRecyclerView'", RecyclerView.class);
    target.mScheduleStopsRecyclerView = Utils.findRequiredViewAsType(source, R.id.schedule_child_view_recycler_view_stops, "field 'mScheduleStopsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks the binding as released, which is what makes a second unbind throw.
    this.target = null;

    // Drops the holder's view references so it no longer points at the row's views.
    target.mScheduleTimesRecyclerView = null;
    target.mScheduleStopsRecyclerView = null;
  }
}
