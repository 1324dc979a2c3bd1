/*
 * Callback that receives the Route a user picked when something is dismissed.
 */
package com.bravozo.consumer.interfaces;

import com.bravozo.consumer.api.models.Route;

public interface OnDismissHandlerListener {
    void routeSelected(Route route);
}
