/*
 * Runs the primary service's createFilter for one order in the background and hands the reply's
 * details to a callback on the UI thread, unless the task was cancelled.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.SimpleDetailsHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;

public class OrderStatusTask extends AsyncTask<String, String, SimpleDetailsHolder> {
    private Callback<Object, Object> callback;
    private Order order;

    public OrderStatusTask(TradeSession tradeSession, Order order, Callback<Object, Object> callback) {
        this.order = order;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected SimpleDetailsHolder doInBackground(String... params) {
        return ViopStrings.primaryService.createFilter(this.order);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(SimpleDetailsHolder simpleDetailsHolder) {
        super.onPostExecute(simpleDetailsHolder);
        if (isCancelled()) {
            return;
        }
        // Only the details reach the callback, with a null value and a null third argument; the
        // callback must be non-null because it is not checked.
        this.callback.invoke(simpleDetailsHolder.getDetails(), null, null);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
