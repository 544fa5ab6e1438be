/*
 * GETs one symbol's price line in the background, splits it into fields and builds a PriceLadder
 * from them. On the main thread it then passes the ladder, keyed by the symbol, to the listener.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.model.PriceLadder;

/**
 * Fetches the price levels of one symbol from the trading server: one line
 * "symbol;symbolType;bestBid;bestAsk;lowLimit;highLimit;lastPrice". The ladder is built from the
 * tick table of the symbol type between the two limits. Any failure yields null.
 */
public class OrderPriceTask extends AsyncTask<Void, Void, PriceLadder> {
    private static final String URL = "https://trade.brokerage.example/prices?symbol=";
    private ResultCallback<PriceLadder> listener;
    private String symbol;
    private boolean isStock;

    public OrderPriceTask(ResultCallback<PriceLadder> listener, String symbol, boolean isStock) {
        this.listener = listener;
        this.symbol = symbol;
        this.isStock = isStock;
    }

    @Override
    protected PriceLadder doInBackground(Void... params) {
        // When fetchText fails it returns null; response.trim() then throws NullPointerException,
        // which the catch below turns into a null result.
        String response = HttpHelper.fetchText(URL + this.symbol + "&stock=" + this.isStock, 10000, null);
        try {
            // Fewer than seven fields throws ArrayIndexOutOfBoundsException and a non-numeric
            // field throws NumberFormatException, and both give null. For
            // "AAA;X;1.2;1.3;1.0;1.5;1.25" the bid is 1.2, the ask 1.3, low 1.0, high 1.5 and last
            // 1.25.
            String[] f = response.trim().split(";");
            double low = Double.parseDouble(f[4]);
            return new PriceLadder(f[0], Double.parseDouble(f[2]), Double.parseDouble(f[3]), low,
                    Double.parseDouble(f[5]), low, Double.parseDouble(f[6]), true, f[1], f[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PriceLadder result) {
        if (this.listener != null) {
            this.listener.onResult(this.symbol, result);
        }
    }
}
