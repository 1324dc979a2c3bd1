/*
 * Mutable holder for one item: its name, whether it shows as text or as a button, whether its
 * destination is a fragment, and the destination URL. The constructor sets all four together, and
 * each can be replaced later through its setter.
 */
package com.bravozo.consumer.dataobjects;

public class MyAccountViewItem {

    //~ Instance fields ----------------------------------------------------------------------------

    private String itemName;
    /**
     * One of the two ViewType values, TEXT_VIEW or BUTTON.
     */
    private ViewType viewType;
    /**
     * Read through isFragment() and written through setFragment().
     */
    private boolean isFragment;
    private String destinationURL;

    //~ Constructors -------------------------------------------------------------------------------

    public MyAccountViewItem(String itemName, ViewType viewType, boolean isFragment, String destinationURL) {
        this.itemName = itemName;
        this.viewType = viewType;
        this.isFragment = isFragment;
        this.destinationURL = destinationURL;

    }

    //~ Methods ------------------------------------------------------------------------------------

    public String getDestinationURL() {
        return destinationURL;
    }

    public String getItemName() {
        return itemName;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public boolean isFragment() {
        return isFragment;
    }

    public void setDestinationURL(String destinationURL) {
        this.destinationURL = destinationURL;
    }

    public void setFragment(boolean fragment) {
        isFragment = fragment;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

}
