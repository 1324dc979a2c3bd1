/*
 * Feeds FareType parents, each with FareTypeTicket children, to an ExpandableRecyclerAdapter. It
 * supplies holders for six row kinds: parent, child, child header, child footer, top header and
 * bottom footer. Each onCreate method inflates its own buy_tickets layout. Each onBind method
 * casts the object the superclass supplies to its model type and hands it to the holder's bind.
 * Child holders get the context when created and the cart callback on every bind. The top header
 * and bottom footer objects go only to the superclass, and their bind methods here are empty, so
 * those rows show their layouts unchanged.
 */
package com.bravozo.consumer.adapters.faretypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildFooter;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildHeader;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesChildFooterViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesChildHeaderViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesChildViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesFooterViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesHeaderViewHolder;
import com.bravozo.consumer.adapters.faretypes.viewholders.FareTypesParentViewHolder;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.FareTypeTicket;

import java.util.List;

public class FareTypesAdapter extends ExpandableRecyclerAdapter<FareTypesParentViewHolder, FareTypesChildViewHolder, FareTypesChildHeaderViewHolder, FareTypesChildFooterViewHolder, FareTypesHeaderViewHolder, FareTypesFooterViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Handed to every ticket row in onBindChildViewHolder; the interface type is declared in
     * FareTypesChildViewHolder.
     */
    private FareTypesChildViewHolder.cartItemInterface mCartCallback;

    /**
     * The parent list and the optional top and bottom objects and classes go straight to the
     * superclass, which decides which rows exist; this constructor only keeps the inflater,
     * context and callback.
     */
    public FareTypesAdapter(Context context, @NonNull List<? extends ParentListItem> parentItems, @Nullable Object topHeader, @Nullable Object bottomHeader, @Nullable Class<?> topHeaderClass, @Nullable Class<?> bottomHeaderClass, FareTypesChildViewHolder.cartItemInterface cartInterface) {
        super(parentItems, topHeader, bottomHeader, topHeaderClass, bottomHeaderClass);

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCartCallback = cartInterface;
    }

    /**
     * Empty, so the bottom footer row shows buy_tickets_footer_view as inflated.
     */
    @Override
    protected void onBindParentFooterViewHolder(FareTypesFooterViewHolder footerViewHolder, int position, Object pFooter) {

    }

    /**
     * Empty, so the top header row shows buy_tickets_header_view as inflated.
     */
    @Override
    protected void onBindParentHeaderViewHolder(FareTypesHeaderViewHolder headerViewHolder, int position, Object pHeader) {

    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder onCreateParentFooterViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(R.layout.buy_tickets_footer_view, parentViewGroup, false);
        return new FareTypesFooterViewHolder(view);
    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder onCreateParentHeaderViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(R.layout.buy_tickets_header_view, parentViewGroup, false);
        return new FareTypesHeaderViewHolder(view);
    }

    @Override
    public void onBindChildFooterViewHolder(FareTypesChildFooterViewHolder childFooterViewHolder, int position, Object pChildFooter) {
        // The child footer objects must be FareTypesChildFooter; any other type throws
        // ClassCastException here.
        FareTypesChildFooter fareTypesChildFooter = (FareTypesChildFooter) pChildFooter;
        // Set to GONE before bind runs, so the row takes no layout space unless bind itself makes
        // it visible again.
        childFooterViewHolder.itemView.setVisibility(View.GONE);
        childFooterViewHolder.bind(fareTypesChildFooter);
    }

    @Override
    public void onBindChildHeaderViewHolder(FareTypesChildHeaderViewHolder childHeaderViewHolder, int position, Object pChildHeader) {
        // Child header objects must be FareTypesChildHeader, or this cast throws.
        FareTypesChildHeader fareTypesChildHeader = (FareTypesChildHeader) pChildHeader;

        childHeaderViewHolder.bind(fareTypesChildHeader);
    }

    @Override
    public void onBindChildViewHolder(FareTypesChildViewHolder childViewHolder, int position, Object pChild) {
        // Child objects must be FareTypeTicket, or this cast throws.
        FareTypeTicket fareTypeTicket = (FareTypeTicket) pChild;

        childViewHolder.bind(fareTypeTicket, mCartCallback);
    }

    @Override
    public void onBindParentViewHolder(FareTypesParentViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        // The parent items given to the constructor must be FareType, or this cast throws.
        FareType fareType = (FareType) parentListItem;

        parentViewHolder.bind(fareType);
    }

    @Override
    public FareTypesChildFooterViewHolder onCreateChildFooterViewHolder(ViewGroup pViewGroup) {
        View view = mInflater.inflate(R.layout.buy_tickets_child_footer_view, pViewGroup, false);
        return new FareTypesChildFooterViewHolder(view);
    }

    @Override
    public FareTypesChildHeaderViewHolder onCreateChildHeaderViewHolder(ViewGroup pViewGroup) {
        View view = mInflater.inflate(R.layout.buy_tickets_child_header_view, pViewGroup, false);
        return new FareTypesChildHeaderViewHolder(view);
    }

    @Override
    public FareTypesChildViewHolder onCreateChildViewHolder(ViewGroup pViewGroup) {
        View view = mInflater.inflate(R.layout.buy_tickets_child_view, pViewGroup, false);
        // Child holders are the only holders here that receive the context.
        return new FareTypesChildViewHolder(view, mContext);
    }

    @Override
    public FareTypesParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        // The flag is computed from the list size when each holder is created, so holders that
        // already exist keep their flag if mParentItemList later changes size.
        View view = mInflater.inflate(R.layout.buy_tickets_parent_view, viewGroup, false);
        // The flag is true only when mParentItemList holds exactly one element.
        return new FareTypesParentViewHolder(view, mParentItemList.size() == 1);
    }
}
