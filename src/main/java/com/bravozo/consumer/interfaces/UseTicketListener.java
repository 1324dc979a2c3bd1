/*
 * Callback that tells an implementer, through a boolean, whether to use a ticket.
 */
package com.bravozo.consumer.interfaces;

public interface UseTicketListener {
    void useTicket(boolean value);
}
