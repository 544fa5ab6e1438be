/*
 * Plain holder for one price level: the price and the ask, bid and undirected quantities there,
 * each of which stays 0 when never set. The quantities are int, so none can exceed
 * Integer.MAX_VALUE.
 */
package com.belmenex.dumrul.rest.model;

public class PriceDistribution {

    private int askQuantity;
    private int bidQuantity;
    private double price;
    private int undirectedQuantity;

    public int getAskQuantity() {
        return askQuantity;
    }

    public int getBidQuantity() {
        return bidQuantity;
    }

    public double getPrice() {
        return price;
    }

    public int getUndirectedQuantity() {
        return undirectedQuantity;
    }

    public void setAskQuantity(int askQuantity) {
        this.askQuantity = askQuantity;
    }

    public void setBidQuantity(int bidQuantity) {
        this.bidQuantity = bidQuantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setUndirectedQuantity(int undirectedQuantity) {
        this.undirectedQuantity = undirectedQuantity;
    }
}
