/*
 * Holds a single title string, set once at construction, for a child footer row.
 */
package com.bravozo.consumer.adapters.faretypes.objects;

public class FareTypesChildFooter {

  private String mTitle;

  public FareTypesChildFooter(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }
}
