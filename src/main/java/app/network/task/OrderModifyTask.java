/*
 * Submits an order with an expiry date and an order reference through the alternate service's
 * submitOrderWithExpiry in the background, then reports the holder's type and string value to the
 * callback. The constructor only copies its arguments into fields, and doInBackground passes them
 * on in a fixed order. A cancelled task skips the callback.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.Date;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;

public class OrderModifyTask extends AsyncTask<String, String, ValueHolder<String>> {
    private TradeSession context;
    private Callback<String, Object> callback;
    private String symbol;
    /**
     * Holds the Validity argument, which is sent after quantity and before the date.
     */
    private Validity ValidDate;
    /**
     * Holds the OrderTicket argument, which is sent last.
     */
    private OrderTicket accountKey;
    private double price;
    private String exchange;
    private int quantity;
    private Date date;
    private String orderReference;
    private boolean repoOperator;
    /**
     * Holds the Side argument despite its name; it is sent second, right after the session.
     */
    private Side request;
    /**
     * Holds the Contract argument, which is sent fifth, after symbol and exchange.
     */
    private Contract side;

    public OrderModifyTask(TradeSession tradeSession, Side side, String symbol, String exchange, Contract contract, double price, int quantity, Validity validity, Date date, String orderReference, boolean repoOperator, OrderTicket orderTicket, Callback<String, Object> callback) {
        this.context = tradeSession;
        this.request = side;
        this.symbol = symbol;
        this.exchange = exchange;
        this.side = contract;
        this.price = price;
        this.quantity = quantity;
        this.ValidDate = validity;
        this.date = date;
        this.orderReference = orderReference;
        this.accountKey = orderTicket;
        this.repoOperator = repoOperator;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<String> doInBackground(String... params) {
        return ViopStrings.alternateService.submitOrderWithExpiry(this.context, this.request, this.symbol, this.exchange, this.side, this.price, this.quantity, this.ValidDate, this.date, this.orderReference, this.repoOperator, this.accountKey);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<String> valueHolder) {
        super.onPostExecute(valueHolder);
        if (isCancelled()) {
            return;
        }
        // Invoked without a null check, so the callback must not be null.
        this.callback.invoke(valueHolder.getType(), valueHolder.getValue(), null);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
