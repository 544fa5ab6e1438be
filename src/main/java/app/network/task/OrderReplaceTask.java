/*
 * Sends an order, together with an instrument and a second order, to the primary service's
 * createTransferRequest in the background. It then gives the reply's details to a callback unless
 * the task was cancelled.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.instrument.Instrument;
import app.trade.holder.DetailsHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;

public class OrderReplaceTask extends AsyncTask<String, String, DetailsHolder> {
    private Callback<Object, Object> callback;
    private Order order;
    private Instrument instrument;
    /**
     * Passed third to createTransferRequest, after the order and the instrument; this task never
     * checks it for null.
     */
    private Order undefinedOrder;

    public OrderReplaceTask(TradeSession tradeSession, Instrument instrument, Order order, Order undefinedOrder, Callback<Object, Object> callback) {
        this.callback = callback;
        this.instrument = instrument;
        this.order = order;
        this.undefinedOrder = undefinedOrder;
    }

    @Override // android.os.AsyncTask
    protected DetailsHolder doInBackground(String... params) {
        return ViopStrings.primaryService.createTransferRequest(this.order, this.instrument, this.undefinedOrder);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(DetailsHolder detailsHolder) {
        super.onPostExecute(detailsHolder);
        if (isCancelled()) {
            return;
        }
        // The callback is required, since it is invoked unguarded. Only the details are passed,
        // with null for the other two arguments.
        this.callback.invoke(detailsHolder.getDetails(), null, null);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
