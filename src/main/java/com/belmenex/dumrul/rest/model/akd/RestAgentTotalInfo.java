/*
 * Holds the quantity and percent that Rest returns through getTotal, as plain mutable fields that
 * start at zero with no range check.
 */
package com.belmenex.dumrul.rest.model.akd;

import java.io.Serializable;

public class RestAgentTotalInfo implements Serializable {
    private int quantity;
    /**
     * No check ties percent to quantity; each setter changes only its own field.
     */
    private double percent;

    public double getPercent() {
        return percent;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "RestAgentTotalInfo{" +
                "quantity=" + quantity +
                ", percent=" + percent +
                '}';
    }
}
