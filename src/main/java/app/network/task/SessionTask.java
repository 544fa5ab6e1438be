/*
 * Fetches a default set of orders from the primary service in the background and passes the
 * reply's details and order list to a callback.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.OrderHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;

public class SessionTask extends AsyncTask<String, String, OrderHolder> {
    private Callback<Object, Order> callback;

    public SessionTask(Callback<Object, Order> callback, TradeSession tradeSession) {
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected OrderHolder doInBackground(String... params) {
        // A null first result is returned without a retry. A non-null one with status 3 triggers
        // one more call, whose result is used as is.
        OrderHolder result = ViopStrings.primaryService.createDefaultFilter();
        // Retry once when the first call reports result code 3
        return (result == null || result.getDetails().getStatus() != 3) ? result : ViopStrings.primaryService.createDefaultFilter();
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(OrderHolder orderHolder) {
        super.onPostExecute(orderHolder);
        if (isCancelled()) {
            return;
        }
        if (this.callback != null) {
            // The orders travel in the third callback argument; the second argument is always
            // null.
            this.callback.invoke(orderHolder.getDetails(), null, orderHolder.getOrders());
        }
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
