/*
 * Parent list item that holds one Schedule as its only child and starts collapsed. Header and
 * footer item objects are created on first request and then reused, although the item reports that
 * it has neither view.
 */
package com.bravozo.consumer.adapters.schedule.objects;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bravozo.consumer.api.models.schedule.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduleInformationParentItem implements ParentListItem {

    private List<Schedule> mSchedule;
    private ScheduleChildHeader mHeader;
    private ScheduleChildFooter mFooter;

    public ScheduleInformationParentItem(Schedule schedule) {
        // An ArrayList copy is resizable, unlike the fixed-size list that Arrays.asList returns.
        mSchedule = new ArrayList<>(Arrays.asList(schedule));
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    @Override
    public List<?> getChildItemList() {
        return mSchedule;
    }

    public List<Schedule> getSchedule() {
        return mSchedule;
    }

    @Override
    public boolean hasChildFooterView() {
        return false;
    }

    @Override
    public boolean hasChildHeaderView() {
        return false;
    }

    @Override
    public Object getChildHeaderItem()
    {
        // Created on the first call and cached, so every later call returns the same object.
        if (mHeader == null)
            mHeader = new ScheduleChildHeader();

        return mHeader;
    }

    @Override
    public Object getChildFooterItem() {
        // Same lazy create-and-cache pattern as the header item.
        if (mFooter == null)
            mFooter = new ScheduleChildFooter();

        return mFooter;
    }
}
