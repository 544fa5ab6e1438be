/*
 * Places an order through the alternate service's submitOrder in the background and reports the
 * holder's type and string value to a callback. The constructor copies each argument into a field,
 * and doInBackground forwards them in the service's parameter order. onPostExecute skips the
 * callback if the task was cancelled.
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

public class OrderSendTask extends AsyncTask<String, String, ValueHolder<String>> {
    private TradeSession context;
    private Callback<String, Object> callback;
    private String symbol;
    /**
     * Holds the Validity argument, which is sent after quantity.
     */
    private Validity orderType;
    /**
     * Holds the OrderTicket argument, which is sent just before the int validity.
     */
    private OrderTicket subAccount;
    private double price;
    private String exchange;
    private int quantity;
    private Date date;
    /**
     * An integer passed as the last service argument, separate from the Validity held in
     * orderType.
     */
    private int validity;
    /**
     * Holds the Side argument, which is sent second.
     */
    private Side request;
    /**
     * Holds the Contract argument, which is sent fifth, after symbol and exchange.
     */
    private Contract side;

    public OrderSendTask(TradeSession tradeSession, Side side, String symbol, String exchange, Contract contract, double price, int quantity, Validity orderType, Date date, OrderTicket orderTicket, int validity, Callback<String, Object> callback) {
        this.context = tradeSession;
        this.request = side;
        this.symbol = symbol;
        this.exchange = exchange;
        this.side = contract;
        this.price = price;
        this.quantity = quantity;
        this.orderType = orderType;
        this.date = date;
        this.subAccount = orderTicket;
        this.validity = validity;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<String> doInBackground(String... params) {
        return ViopStrings.alternateService.submitOrder(this.context, this.request, this.symbol, this.exchange, this.side, this.price, this.quantity, this.orderType, this.date, this.subAccount, this.validity);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<String> valueHolder) {
        super.onPostExecute(valueHolder);
        if (isCancelled()) {
            return;
        }
        // Must be non-null, since it is invoked unguarded.
        this.callback.invoke(valueHolder.getType(), valueHolder.getValue(), null);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
