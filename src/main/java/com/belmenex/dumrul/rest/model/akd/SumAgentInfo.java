/*
 * Serializable holder with getters only. toString prints the three totals in braces; with nothing
 * set it gives SumAgentInfo{quantity=0, cost=0.0, volume=0.0}, with quantity as an int and cost
 * and volume as doubles.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

/**
 * Totals of one side over all agents in Sum: quantity, cost and volume. Unset values read as 0.
 */
public class SumAgentInfo implements Serializable {
    private int quantity;
    private double cost;
    private double volume;

    public int getQuantity() {
        return quantity;
    }

    public double getCost() {
        return cost;
    }

    public double getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "SumAgentInfo{" +
                "quantity=" + quantity +
                ", cost=" + cost +
                ", volume=" + volume +
                '}';
    }
}
