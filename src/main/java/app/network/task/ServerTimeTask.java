/*
 * Asks ViopStrings.primaryService in the background for orders filtered by the current date, and
 * delivers the details and orders to the callback on the main thread.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.OrderHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;

import java.util.Date;

public class ServerTimeTask extends AsyncTask<String, String, OrderHolder> {

    private Callback<Object, Order> callback;

    public ServerTimeTask(Callback<Object, Order> callback, TradeSession request) {
        this.callback = callback;
    }

    @Override
    protected OrderHolder doInBackground(String... params) {
        OrderHolder orderHolder = ViopStrings.primaryService.createFilterForDate(new Date());
        // Status 3: the request is repeated once
        if (orderHolder.getDetails().getStatus() == 3) {
            // A fresh Date is taken for the repeat, so it uses the moment of the retry, and this
            // result is returned whatever its status.
            return ViopStrings.primaryService.createFilterForDate(new Date());
        } else {
            return orderHolder;
        }
    }

    @Override
    protected void onPostExecute(OrderHolder orderHolder) {
        super.onPostExecute(orderHolder);
        if (isCancelled()) {
            return;
        }
        // With a null callback the result is simply dropped.
        if (callback != null) {
            callback.invoke(orderHolder.getDetails(), null, orderHolder.getOrders());
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
