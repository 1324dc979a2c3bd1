/*
 * Carries no state, so every instance is interchangeable as a parent header item.
 */
package com.bravozo.consumer.adapters.faretypes.objects;

public class FareTypesHeader {

  public FareTypesHeader() {
  }
}
