/*
 * Holds one agent's combined figures for the entries Top keeps in its total list: agent name,
 * quantity, netQuantity, cost and percent, all as plain mutable fields.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class AgentTotalInfo implements Serializable {
    private String agent;
    private int quantity, netQuantity;
    private double cost;
    /**
     * A bare double with no range check, so a value outside 0 to 100 is kept as given.
     */
    private double percent;

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getNetQuantity() {
        return netQuantity;
    }

    public void setNetQuantity(int netQuantity) {
        this.netQuantity = netQuantity;
    }

    @Override
    public String toString() {
        // Prints netQuantity last, after percent, which differs from the field order.
        return "AgentTotalInfo{" +
                "agent='" + agent + '\'' +
                ", quantity=" + quantity +
                ", cost=" + cost +
                ", percent=" + percent +
                ", netQuantity=" + netQuantity +
                '}';
    }
}
