/*
 * Parent footer holder that only hands its view to the library base class; ScheduleAdapter
 * inflates it but binds nothing to it.
 */
package com.bravozo.consumer.adapters.schedule.viewholders;

import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentFooterViewHolder;

public class ScheduleFooterViewHolder extends ParentFooterViewHolder {

    public ScheduleFooterViewHolder(View itemView) {
        super(itemView);
    }
}
