/*
 * Describes a fare category whose tickets become the child rows of an expandable list group
 * through the ParentListItem interface. The header row is built from shortDescription and the
 * footer row from notes. Each row is created on first request and cached in a transient field. The
 * group always shows a header, shows a footer only when notes has text, and starts collapsed.
 */
package com.bravozo.consumer.api.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildFooter;
import com.bravozo.consumer.adapters.faretypes.objects.FareTypesChildHeader;
import com.bravozo.consumer.adapters.sharedinterfaces.FareTypeInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FareType implements ParentListItem, FareTypeInterface, Serializable {
    private String code;
    private String fareType;
    private String shortDescription;
    private String notes;
    private String imageUrl;
    private Integer valueId;
    private List<FareTypeTicket> items = new ArrayList<FareTypeTicket>();

    /**
     * Transient, so the cached rows are not serialized. A deserialized copy has them null and
     * rebuilds them on the next getter call.
     */
    private transient FareTypesChildHeader mHeader;
    private transient FareTypesChildFooter mFooter;

    @Override
    public Object getChildFooterItem() {
        // Built once per instance from notes; later calls return the same footer object.
        if (mFooter == null)
            mFooter = new FareTypesChildFooter(notes);

        return mFooter;
    }

    @Override
    public Object getChildHeaderItem() {
        if (mHeader == null)
            mHeader = new FareTypesChildHeader(shortDescription);

        return mHeader;
    }

    @Override
    public List<?> getChildItemList() {
        return getItems();
    }

    @Override
    public boolean hasChildFooterView() {
        // False for both null and the empty string, so no footer row is shown in either case.
        return notes != null && !notes.equals("");
    }

    @Override
    public boolean hasChildHeaderView() {
        return true;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getCode() {
        return code;
    }

    public String getFareType() {
        return fareType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<FareTypeTicket> getItems() {
        return items;
    }

    public String getNotes() {
        return notes;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Integer getValueId() {
        return valueId;
    }
}
