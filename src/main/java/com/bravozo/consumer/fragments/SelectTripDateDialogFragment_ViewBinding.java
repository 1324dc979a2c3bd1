/*
 * Finds the calendar and the select button in the inflated dialog layout by id, checks each one's
 * class, and assigns them to SelectTripDateDialogFragment's fields. unbind clears both fields and
 * drops the target, so calling it again throws IllegalStateException instead of doing nothing.
 */
package com.bravozo.consumer.fragments;

import android.view.View;
import android.widget.CalendarView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

public class SelectTripDateDialogFragment_ViewBinding implements Unbinder {
  private SelectTripDateDialogFragment target;

  @UiThread
  public SelectTripDateDialogFragment_ViewBinding(SelectTripDateDialogFragment target, View source) {
    this.target = target;

    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_date_dialog_calendar_view, "field 'mCalendarView'", CalendarView.class);
    target.mSelectButton = Utils.findRequiredViewAsType(source, R.id.fragment_select_trip_date_dialog_select_btn, "field 'mSelectButton'", ButtonEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTripDateDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendarView = null;
    target.mSelectButton = null;
  }
}
