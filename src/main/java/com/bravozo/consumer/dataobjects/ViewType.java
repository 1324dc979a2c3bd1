/*
 * The two ways an item can be shown: as text or as a button.
 */
package com.bravozo.consumer.dataobjects;

public enum ViewType {
    TEXT_VIEW,
    BUTTON}
