/*
 * Child header holder that only hands its view to the library base class; ScheduleAdapter inflates
 * it but binds nothing to it.
 */
package com.bravozo.consumer.adapters.schedule.viewholders;

import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildHeaderViewHolder;

public class ScheduleChildHeaderViewHolder extends ChildHeaderViewHolder {

    public ScheduleChildHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
