/*
 * Holds one price with its buy and sell counts and an amount. getTotalCount adds the two counts,
 * so 3 buys and 2 sells give 5.
 */
package com.belmenex.android.globalMenkul.util;

public class PriceLevel {
    public int buyCount;
    public double amount;
    public double price;
    public int sellCount;

    public int getTotalCount() {
        return this.buyCount + this.sellCount;
    }

    @Override
    public String toString() {
        return "Price: " + this.price + "\r\nbuyCount" + this.buyCount + "\r\nsellCount" + this.sellCount +
               "\r\n";
    }
}
