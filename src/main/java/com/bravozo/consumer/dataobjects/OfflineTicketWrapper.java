package com.bravozo.consumer.dataobjects;

import java.util.HashMap;
import java.util.Map;

/*
Wraps the map of offline activated tickets (ticket ID to activation epoch).
 */
public class OfflineTicketWrapper {
    private Map<String, Long> mOfflineActivatedTickets;

    public OfflineTicketWrapper(){
        mOfflineActivatedTickets = new HashMap<>();
    }

    /**
     * Returns the stored map itself, so changes made by callers show up in this wrapper.
     */
    public Map<String, Long> getOfflineActivatedTickets() {
        return mOfflineActivatedTickets;
    }

    /**
     * Keeps the given map as is. Passing null leaves the wrapper without a map, which callers
     * check for.
     */
    public OfflineTicketWrapper(Map<String, Long> mOfflineActivatedTickets) {
        this.mOfflineActivatedTickets = mOfflineActivatedTickets;
    }
}
