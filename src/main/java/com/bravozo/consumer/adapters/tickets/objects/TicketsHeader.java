package com.bravozo.consumer.adapters.tickets.objects;

/**
 * Object to display a header in the tickets list view.
 */
public class TicketsHeader
{
}
