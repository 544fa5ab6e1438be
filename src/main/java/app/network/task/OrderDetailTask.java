/*
 * Sends one order to the primary service in the background, choosing the request by the order's
 * isDirect flag, and reports the reply's details to a callback.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.ValueDetailsHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;

public class OrderDetailTask extends AsyncTask<String, String, ValueDetailsHolder> {
    private Callback<Object, Object> callback;
    private Order order;

    public OrderDetailTask(TradeSession tradeSession, Order order, Callback<Object, Object> callback) {
        this.order = order;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected ValueDetailsHolder doInBackground(String... params) {
        // Direct orders go through buildQuery and all others through buildCustomQuery; both return
        // a holder whose details alone reach the callback.
        return this.order.isDirect() ? ViopStrings.primaryService.buildQuery(this.order) : ViopStrings.primaryService.buildCustomQuery(this.order);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueDetailsHolder valueDetailsHolder) {
        super.onPostExecute(valueDetailsHolder);
        if (isCancelled()) {
            return;
        }
        // Called without a null check, so a callback must be supplied.
        this.callback.invoke(valueDetailsHolder.getDetails(), null, null);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
