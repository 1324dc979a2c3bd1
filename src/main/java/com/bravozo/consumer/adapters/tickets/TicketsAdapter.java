/*
 * Feeds an expandable RecyclerView with ticket-type parents, each expanding into its route
 * tickets, plus one header row at the top. The library base class drives the calls: it asks for
 * parent, child and header holders, and this class inflates a layout for each and hands binding to
 * the holder, casting parents to TicketType and children to RouteTicket. The click listener given
 * at construction is passed to every child holder. The expired-only flag picks the header layout.
 * Parent footers, child headers and child footers get no holders.
 */
package com.bravozo.consumer.adapters.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildFooterViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildHeaderViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentFooterViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentHeaderViewHolder;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesParentViewHolder;
import com.bravozo.consumer.adapters.tickets.viewholders.TicketsChildViewHolder;
import com.bravozo.consumer.adapters.tickets.viewholders.TicketsHeaderViewHolder;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.fragments.MyTicketsFragment;

import java.util.List;

/**
 * An expandable list view adapter for showing RouteTickets.
 */
public class TicketsAdapter extends ExpandableRecyclerAdapter<FareTypesParentViewHolder, TicketsChildViewHolder, ChildHeaderViewHolder, ChildFooterViewHolder, ParentHeaderViewHolder, ParentFooterViewHolder>
{
    /**
     * Built once from the constructor's context and reused for every inflate call below.
     */
    private LayoutInflater mInflater;

    /**
     * Interface to call back the client when a ticket row is clicked
     */
    public interface TicketClickListener
    {
        /**
         * Receives the tapped row view and the ticket that row held when it was tapped.
         */
        void itemClicked(View view,
                         RouteTicket ticket);
    }

    /**
     * Shared by every child holder this adapter creates; the holder's onClick forwards to it.
     */
    private TicketClickListener mListener;
    private Context mContext;

    /**
     * Fixed at construction; selects which layout onCreateParentHeaderViewHolder inflates.
     */
    private boolean mShowingExpiredTicketsOnly = false;

    public TicketsAdapter(Context context,
                          @NonNull List<? extends ParentListItem> parentItemList,
                          @NonNull Object header,
                          @NonNull TicketClickListener listener,
                          boolean showExpiredTicketsOnly)
    {
        // The given header object is handed to the base class, and its three other optional
        // arguments are null.
        super(parentItemList, header, null, null, null);
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mContext = context;

        mShowingExpiredTicketsOnly = showExpiredTicketsOnly;
    }

    /**
     * Called when RecyclerView needs a new {@link FareTypesParentViewHolder} to represent
     * an item.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @return A new {@link FareTypesParentViewHolder}.
     */
    @Override
    public FareTypesParentViewHolder onCreateParentViewHolder(ViewGroup parent)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself when it lays out
        // the holder.
        View v = mInflater.inflate(R.layout.buy_tickets_parent_view, parent, false);
        // The flag is true when there is exactly one ticket type or MyTicketsFragment.autoExpand
        // is set. For example, one TicketType passes true whatever autoExpand holds, while two
        // types pass autoExpand as it stands. The static flag is read only when a holder is
        // created, so changing it later affects only holders created afterwards.
        return new FareTypesParentViewHolder(v, (mParentItemList.size() == 1 || MyTicketsFragment.autoExpand));
    }

    /**
     * Called when RecyclerView needs a new {@link TicketsChildViewHolder} to represent
     * an item.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @return A new {@link TicketsChildViewHolder}.
     */
    @Override
    public TicketsChildViewHolder onCreateChildViewHolder(ViewGroup parent)
    {
        View v = mInflater.inflate(R.layout.tickets_child_view, parent, false);
        // Every child holder gets the same listener, so taps on any ticket row reach one callback.
        return new TicketsChildViewHolder(v, mListener);
    }

    @Override
    public void onBindParentViewHolder(FareTypesParentViewHolder parentViewHolder, int position, ParentListItem parentListItem)
    {
        // Every parent item must be a TicketType; any other ParentListItem throws
        // ClassCastException here.
        parentViewHolder.bind((TicketType) parentListItem);
    }

    @Override
    public void onBindChildViewHolder(TicketsChildViewHolder childViewHolder, int position, Object childListItem)
    {
        // Every child item must be a RouteTicket, for the same reason as the parent cast.
        RouteTicket ticket = (RouteTicket) childListItem;
        childViewHolder.bind(ticket);
    }


    @Override
    protected ParentHeaderViewHolder onCreateParentHeaderViewHolder(ViewGroup parentViewGroup)
    {
        View v;

        // Lists of expired tickets get their own header layout, and both layouts are wrapped in
        // the same holder type.
        if (mShowingExpiredTicketsOnly)
            v= mInflater.inflate(R.layout.tickets_expired_header_view, parentViewGroup, false);
        else
            v= mInflater.inflate(R.layout.tickets_header_view, parentViewGroup, false);

        return new TicketsHeaderViewHolder(v);
    }

    /**
     * The header layouts are static, so nothing from the header object is bound.
     */
    @Override
    protected void onBindParentHeaderViewHolder(ParentHeaderViewHolder parentViewHolder, int position, Object headerObject)
    {
    }

    /**
     * Parent footers, child headers and child footers get no views here: each create method
     * returns null and each bind method is empty. Any change that adds such items must also supply
     * holders for them.
     */
    @Override
    protected ParentFooterViewHolder onCreateParentFooterViewHolder(ViewGroup parentViewGroup)
    {
        return null;
    }

    @Override
    protected void onBindParentFooterViewHolder(ParentFooterViewHolder parentViewHolder, int position, Object footerObject)
    {

    }

    @Override
    public ChildHeaderViewHolder onCreateChildHeaderViewHolder(ViewGroup childViewGroup)
    {
        return null;
    }

    @Override
    public void onBindChildHeaderViewHolder(ChildHeaderViewHolder childViewHolder, int position, Object headerObject)
    {

    }

    @Override
    public ChildFooterViewHolder onCreateChildFooterViewHolder(ViewGroup childViewGroup)
    {
        return null;
    }

    @Override
    public void onBindChildFooterViewHolder(ChildFooterViewHolder childViewHolder, int position, Object footerObject)
    {

    }
}
