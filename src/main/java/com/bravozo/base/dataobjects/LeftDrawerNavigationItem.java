/*
 * Plain holder for one drawer row. Every field but isSelected is fixed by a constructor;
 * isSelected starts false and changes only through its setter.
 */
package com.bravozo.base.dataobjects;

/**
 * One row of the navigation drawer: a title and the URL it opens.
 */
public class LeftDrawerNavigationItem {
    private String title;
    private Class<?> fragmentClass;
    private boolean isSecondaryItem;
    private String url;
    private boolean isSelected;

    public LeftDrawerNavigationItem(String title, Class<?> fragmentClass, boolean isSecondaryItem, String url) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.isSecondaryItem = isSecondaryItem;
        this.url = url;
    }

    /**
     * This form leaves the fragment class null and keeps only the title, the URL and the secondary
     * flag.
     */
    public LeftDrawerNavigationItem(String title, String url, boolean isSecondaryItem) {
        this(title, null, isSecondaryItem, url);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsSecondaryItem() {
        return isSecondaryItem;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
