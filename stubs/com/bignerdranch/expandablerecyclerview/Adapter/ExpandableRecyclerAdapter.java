/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. A RecyclerView
 * adapter that flattens a list of parents into rows: a header row for the whole list, then per
 * parent its row and, while it is expanded, an optional child header, the children and an
 * optional child footer, then a footer row for the whole list. The header and footer rows are
 * shown only when their items are not null. A click on a parent row expands or collapses it.
 */
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildFooterViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildHeaderViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentFooterViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentHeaderViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder,
        CHVH extends ChildHeaderViewHolder, CFVH extends ChildFooterViewHolder,
        PHVH extends ParentHeaderViewHolder, PFVH extends ParentFooterViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_CHILD_HEADER = 2;
    private static final int TYPE_CHILD_FOOTER = 3;
    private static final int TYPE_PARENT_HEADER = 4;
    private static final int TYPE_PARENT_FOOTER = 5;

    /**
     * One row of the list: its view type, the parent it belongs to (null for the list's header and
     * footer) and the item bound to it.
     */
    private static class Row {
        final int type;
        final ParentListItem parent;
        final Object item;

        Row(int type, ParentListItem parent, Object item) {
            this.type = type;
            this.parent = parent;
            this.item = item;
        }
    }

    protected List<? extends ParentListItem> mParentItemList;
    private final Object mParentHeaderItem;
    private final Object mParentFooterItem;
    private final Set<ParentListItem> mExpandedParents = new HashSet<>();
    private final List<Row> mRows = new ArrayList<>();

    /**
     * A null list shows no parents. The child header and footer classes name the types of those
     * items; rows here are typed by where they stand, so they are not needed.
     */
    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList, Object parentHeaderItem,
            Object parentFooterItem, Class<?> childHeaderClass, Class<?> childFooterClass) {
        mParentHeaderItem = parentHeaderItem;
        mParentFooterItem = parentFooterItem;
        setParentItemList(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract CHVH onCreateChildHeaderViewHolder(ViewGroup childViewGroup);

    public abstract CFVH onCreateChildFooterViewHolder(ViewGroup childViewGroup);

    protected abstract RecyclerView.ViewHolder onCreateParentHeaderViewHolder(ViewGroup parentViewGroup);

    protected abstract RecyclerView.ViewHolder onCreateParentFooterViewHolder(ViewGroup parentViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public abstract void onBindChildHeaderViewHolder(CHVH childHeaderViewHolder, int position, Object childHeaderItem);

    public abstract void onBindChildFooterViewHolder(CFVH childFooterViewHolder, int position, Object childFooterItem);

    protected abstract void onBindParentHeaderViewHolder(PHVH parentHeaderViewHolder, int position, Object parentHeaderItem);

    protected abstract void onBindParentFooterViewHolder(PFVH parentFooterViewHolder, int position, Object parentFooterItem);

    /**
     * Replaces the parents; each starts expanded or not as its isInitiallyExpanded says.
     */
    public void setParentItemList(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mExpandedParents.clear();
        mRows.clear();
        if (mParentHeaderItem != null) {
            mRows.add(new Row(TYPE_PARENT_HEADER, null, mParentHeaderItem));
        }
        if (parentItemList != null) {
            for (ParentListItem parent : parentItemList) {
                mRows.add(new Row(TYPE_PARENT, parent, parent));
                if (parent.isInitiallyExpanded()) {
                    mExpandedParents.add(parent);
                    mRows.addAll(childRows(parent));
                }
            }
        }
        if (mParentFooterItem != null) {
            mRows.add(new Row(TYPE_PARENT_FOOTER, null, mParentFooterItem));
        }
        notifyDataSetChanged();
    }

    /**
     * Expands the parent at this index of the parent list, if it is collapsed.
     */
    public void expandParent(int parentIndex) {
        ParentListItem parent = mParentItemList.get(parentIndex);
        for (int position = 0; position < mRows.size(); position++) {
            if (mRows.get(position).type == TYPE_PARENT && mRows.get(position).item == parent) {
                if (setExpanded(position, true)) {
                    notifyItemChanged(position);
                }
                return;
            }
        }
    }

    public void expandAllParents() {
        for (int parentIndex = 0; parentIndex < mParentItemList.size(); parentIndex++) {
            expandParent(parentIndex);
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_PARENT:
                PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
                parentViewHolder.setExpansionListener(this::setExpanded);
                return parentViewHolder;
            case TYPE_CHILD:
                return onCreateChildViewHolder(viewGroup);
            case TYPE_CHILD_HEADER:
                return onCreateChildHeaderViewHolder(viewGroup);
            case TYPE_CHILD_FOOTER:
                return onCreateChildFooterViewHolder(viewGroup);
            case TYPE_PARENT_HEADER:
                return onCreateParentHeaderViewHolder(viewGroup);
            default:
                return onCreateParentFooterViewHolder(viewGroup);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = mRows.get(position);
        switch (row.type) {
            case TYPE_PARENT:
                PVH parentViewHolder = (PVH) holder;
                parentViewHolder.setExpanded(mExpandedParents.contains(row.parent));
                onBindParentViewHolder(parentViewHolder, position, row.parent);
                break;
            case TYPE_CHILD:
                onBindChildViewHolder((CVH) holder, position, row.item);
                break;
            case TYPE_CHILD_HEADER:
                onBindChildHeaderViewHolder((CHVH) holder, position, row.item);
                break;
            case TYPE_CHILD_FOOTER:
                onBindChildFooterViewHolder((CFVH) holder, position, row.item);
                break;
            case TYPE_PARENT_HEADER:
                onBindParentHeaderViewHolder((PHVH) holder, position, row.item);
                break;
            default:
                onBindParentFooterViewHolder((PFVH) holder, position, row.item);
        }
    }

    private List<Row> childRows(ParentListItem parent) {
        List<Row> rows = new ArrayList<>();
        if (parent.hasChildHeaderView()) {
            rows.add(new Row(TYPE_CHILD_HEADER, parent, parent.getChildHeaderItem()));
        }
        for (Object child : parent.getChildItemList()) {
            rows.add(new Row(TYPE_CHILD, parent, child));
        }
        if (parent.hasChildFooterView()) {
            rows.add(new Row(TYPE_CHILD_FOOTER, parent, parent.getChildFooterItem()));
        }
        return rows;
    }

    /**
     * Shows or hides the rows under the parent row at this position; false if it already had that
     * state.
     */
    private boolean setExpanded(int position, boolean expanded) {
        ParentListItem parent = mRows.get(position).parent;
        if (!expanded) {
            if (!mExpandedParents.remove(parent)) {
                return false;
            }
            int end = position + 1;
            while (end < mRows.size() && mRows.get(end).type != TYPE_PARENT && mRows.get(end).parent == parent) {
                end++;
            }
            mRows.subList(position + 1, end).clear();
            notifyItemRangeRemoved(position + 1, end - position - 1);
            return true;
        }
        if (!mExpandedParents.add(parent)) {
            return false;
        }
        List<Row> rows = childRows(parent);
        mRows.addAll(position + 1, rows);
        notifyItemRangeInserted(position + 1, rows.size());
        return true;
    }
}
