/*
 * Fetches a list of orders through the alternate service's fetchPositions for a trade session off
 * the UI thread and gives it to a callback. onPostExecute passes the holder's type and list on
 * unless the task was cancelled or no callback is set.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import app.trading.model.Order;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;

public class WatchListTask extends AsyncTask<String, String, ValueHolder<ArrayList<Order>>> {
    private Callback<ArrayList<Order>, Object> callback;
    private TradeSession context;

    public WatchListTask(Callback<ArrayList<Order>, Object> callback, TradeSession tradeSession) {
        this.callback = callback;
        this.context = tradeSession;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<ArrayList<Order>> doInBackground(String... params) {
        // A status 3 reply costs one more call, and the second holder is returned regardless of
        // its status.
        ValueHolder<ArrayList<Order>> result = ViopStrings.alternateService.fetchPositions(this.context);
        // Retry once when the first call reports result code 3
        return result.getType().getStatus() == 3 ? ViopStrings.alternateService.fetchPositions(this.context) : result;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<ArrayList<Order>> valueHolder) {
        super.onPostExecute(valueHolder);
        if (isCancelled()) {
            return;
        }
        if (this.callback != null) {
            this.callback.invoke(valueHolder.getType(), valueHolder.getValue(), null);
        }
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
