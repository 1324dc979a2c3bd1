/*
 * Records the result of an order: its number, total, identifier, and the tickets it produced, both
 * as strings and as full Ticket objects. The class is Serializable with a fixed version id.
 */
package com.bravozo.consumer.api.models;

import com.bravozo.base.api.models.Ticket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderSummary implements Serializable {

    /**
     * Fixes the serialization stream version, so compatible field changes can still read older
     * streams.
     */
    private static final long serialVersionUID = -3820582139622873209L;

    private String orderNo;
    private Double total;
    private Boolean printTickets;

    private List<String> tickets = new ArrayList<>();
    private List<Ticket> fullTickets = new ArrayList<>();
    private String guid;

    /**
     * Both ticket lists start empty, and printTickets stays null because this constructor does not
     * set it.
     */
    public OrderSummary(String orderNo, Double total, String guid) {
        this.orderNo = orderNo;
        this.total = total;
        this.guid = guid;
    }

    public List<Ticket> getFullTickets() {
        return fullTickets;
    }

    /**
     * Replaces the list reference rather than copying it. A null argument makes getFullTickets
     * return null.
     */
    public void setFullTickets(List<Ticket> fullTickets) {
        this.fullTickets = fullTickets;
    }

    public String getGuid() {
        return guid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Boolean getPrintTickets() {
        return printTickets;
    }

    public List<String> getTickets() {
        return tickets;
    }

    public Double getTotal() {
        return total;
    }
}
