/*
 * Presents a ticket category as an expandable list group whose children are its RouteTicket
 * objects. Unlike FareType, it never provides header or footer rows, and the group starts
 * collapsed.
 */
package com.bravozo.consumer.api.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bravozo.consumer.adapters.sharedinterfaces.FareTypeInterface;

import java.util.ArrayList;
import java.util.List;

public class TicketType implements ParentListItem, FareTypeInterface {

    private String code;
    private String fareType;
    private String imageUrl;
    private Integer valueId;
    private List<RouteTicket> tickets = new ArrayList<RouteTicket>();

    @Override
    public Object getChildFooterItem() {
        return null;
    }

    @Override
    public Object getChildHeaderItem() {
        return null;
    }

    @Override
    public List<?> getChildItemList() {
        // Returns the same list object as getItems, so the list's child rows and getItems always
        // agree.
        return tickets;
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
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getFareType() {
        return fareType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<RouteTicket> getItems() {
        return tickets;
    }

    public Integer getValueId() {
        return valueId;
    }
}
