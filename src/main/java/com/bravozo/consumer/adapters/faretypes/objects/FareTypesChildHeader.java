/*
 * Holds a single title string, set once at construction, for a child header row.
 */
package com.bravozo.consumer.adapters.faretypes.objects;

public class FareTypesChildHeader {

  private String mTitle;

  public FareTypesChildHeader(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }
}
