/*
 * Builds an expandable list in which each schedule is a collapsible parent row with one child row
 * that shows a timetable. newInstane wraps every Schedule from a ScheduleInformation in its own
 * parent item. The private constructor keeps the information's stop list, which every child row
 * shares. Each row type is inflated from its own layout. Parent rows are bound from the wrapped
 * schedule, and child rows from that schedule's trips plus the shared stops. Parent and child
 * header and footer rows are inflated, but their bind methods leave them untouched.
 */
package com.bravozo.consumer.adapters.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.schedule.viewholders.ScheduleChildFooterViewHolder;
import com.bravozo.consumer.adapters.schedule.viewholders.ScheduleChildHeaderViewHolder;
import com.bravozo.consumer.adapters.schedule.viewholders.ScheduleChildViewHolder;
import com.bravozo.consumer.adapters.schedule.viewholders.ScheduleFooterViewHolder;
import com.bravozo.consumer.adapters.schedule.viewholders.ScheduleHeaderViewHolder;
import com.bravozo.consumer.adapters.schedule.viewholders.ScheduleParentViewHolder;
import com.bravozo.consumer.api.models.schedule.Schedule;
import com.bravozo.consumer.api.models.schedule.ScheduleInformation;
import com.bravozo.consumer.api.models.schedule.ScheduleStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduleAdapter extends ExpandableRecyclerAdapter<ScheduleParentViewHolder, ScheduleChildViewHolder, ScheduleChildHeaderViewHolder, ScheduleChildFooterViewHolder, ScheduleHeaderViewHolder, ScheduleFooterViewHolder> {

    /**
     * Minimum height per stop, in pixels because setMinimumHeight takes pixels; child rows are
     * sized from it.
     */
    private static final int SCHEDULE_ROW_HEIGHT = 60;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Stop list taken from the ScheduleInformation and passed unchanged to every child row, so all
     * schedules are drawn against the same stops.
     */
    private List<ScheduleStop> mScheduleStops;

    private ScheduleAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList, List<ScheduleStop> scheduleStops) {
        // Only the parent list is supplied; the library's four remaining constructor arguments are
        // given as null.
        super(parentItemList, null, null, null, null);
        mScheduleStops = scheduleStops;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Creates one parent item per schedule, in the order getSchedules returns them; an empty
     * schedule list gives an adapter with no parent rows.
     */
    public static ScheduleAdapter newInstane(Context context, @NonNull ScheduleInformation scheduleInformation) {
        List<ParentListItem> parents = new ArrayList<>();
        for (Schedule schedule : scheduleInformation.getSchedules()) {
            // Each parent has a one-element child list holding its own schedule, starts collapsed
            // and reports no child header or footer, so expanding it adds exactly one child row.
            parents.add(new ParentListItem() {
                @Override
                public List<?> getChildItemList() {
                    return Arrays.asList(schedule);
                }

                @Override
                public boolean isInitiallyExpanded() {
                    return false;
                }

                @Override
                public Object getChildFooterItem() {
                    return null;
                }

                @Override
                public boolean hasChildFooterView() {
                    return false;
                }

                @Override
                public Object getChildHeaderItem() {
                    return null;
                }

                @Override
                public boolean hasChildHeaderView() {
                    return false;
                }
            });
        }

        return new ScheduleAdapter(context, parents, scheduleInformation.getStops());
    }

    @Override
    protected void onBindParentHeaderViewHolder(ScheduleHeaderViewHolder holder, int position, Object headerItem) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateParentHeaderViewHolder(ViewGroup parent) {
        View headerView = mInflater.inflate(R.layout.schedule_header_view, parent, false);
        return new ScheduleHeaderViewHolder(headerView);
    }

    @Override
    protected void onBindParentFooterViewHolder(ScheduleFooterViewHolder holder, int position, Object footerItem) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateParentFooterViewHolder(ViewGroup parent) {
        View footerView = mInflater.inflate(R.layout.schedule_footer_view, parent, false);
        return new ScheduleFooterViewHolder(footerView);
    }

    @Override
    public void onBindChildHeaderViewHolder(ScheduleChildHeaderViewHolder childHeaderViewHolder, int flatParentPosition, Object childHeader) {

    }

    @Override
    public void onBindChildFooterViewHolder(ScheduleChildFooterViewHolder childFooterViewHolder, int position, Object childFooter) {

    }

    @Override
    public void onBindChildViewHolder(ScheduleChildViewHolder childViewHolder, int flatParentPosition, Object childListItem) {
        // The child item is the Schedule that newInstane put in the parent's child list, so the
        // cast holds for items built there.
        childViewHolder.bind(((Schedule)childListItem).getTrips(), mScheduleStops);
    }

    @Override
    public void onBindParentViewHolder(ScheduleParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Reads the schedule back from index 0 of the parent's child list, which newInstane fills
        // with exactly one element.
        parentViewHolder.bind((Schedule) parentListItem.getChildItemList().get(0));
    }

    @Override
    public ScheduleChildFooterViewHolder onCreateChildFooterViewHolder(ViewGroup childFooterViewGroup) {
        View view = mInflater.inflate(R.layout.schedule_child_footer_view, childFooterViewGroup, false);
        return new ScheduleChildFooterViewHolder(view);
    }

    @Override
    public ScheduleChildHeaderViewHolder onCreateChildHeaderViewHolder(ViewGroup childHeaderViewGroup) {
        View view = mInflater.inflate(R.layout.schedule_child_header_view, childHeaderViewGroup, false);
        return new ScheduleChildHeaderViewHolder(view);
    }

    @Override
    public ScheduleChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = mInflater.inflate(R.layout.schedule_child_view, childViewGroup, false);
        // Reserves room for every stop row before binding; for example, 5 stops give a minimum
        // height of 5 × 60 = 300 pixels.
        view.setMinimumHeight(mScheduleStops.size() * SCHEDULE_ROW_HEIGHT);
        // The context is passed on because the child holder builds its own nested adapters, layout
        // managers and dividers.
        return new ScheduleChildViewHolder(view, mContext);
    }

    @Override
    public ScheduleParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(R.layout.schedule_parent_view, parentViewGroup, false);
        return new ScheduleParentViewHolder(view);
    }
}
