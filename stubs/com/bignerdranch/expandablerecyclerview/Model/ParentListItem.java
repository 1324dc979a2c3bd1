/*
 * Part of the stand-in for the expandablerecyclerview variant with header and footer rows
 * (com.bignerdranch.expandablerecyclerview), which no registry serves here. An item of the
 * parent list: its children and its optional child header and footer rows.
 */
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();

    Object getChildHeaderItem();

    boolean hasChildHeaderView();

    Object getChildFooterItem();

    boolean hasChildFooterView();
}
