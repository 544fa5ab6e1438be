/*
 * Submits a single order through the primary service's createCancelRequest call in the background
 * and reports the outcome's details to a callback on the UI thread.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.instrument.Instrument;
import app.trade.holder.DetailsHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;

public class NewOrderTask extends AsyncTask<String, String, DetailsHolder> {
    private Callback<Object, Object> callback;
    /**
     * Sent as is; this task neither inspects nor changes it.
     */
    private Order order;

    public NewOrderTask(TradeSession tradeSession, Instrument instrument, Order order, Callback<Object, Object> callback) {
        this.order = order;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected DetailsHolder doInBackground(String... params) {
        System.out.println("Response New Order");
        return ViopStrings.primaryService.createCancelRequest(this.order);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(DetailsHolder detailsHolder) {
        super.onPostExecute(detailsHolder);
        if (isCancelled()) {
            return;
        }
        // The callback is invoked without a null check, so it must be given; the value and third
        // arguments are always null.
        this.callback.invoke(detailsHolder.getDetails(), null, null);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
