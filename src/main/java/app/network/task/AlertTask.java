/*
 * Loads notification orders for a trade session in the background and delivers them to a callback.
 * doInBackground queries the alternate service with the stored session. onPostExecute, which
 * AsyncTask runs on the UI thread, passes on the holder's type and list with null as the third
 * argument, unless the task was cancelled.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import app.trading.model.ExtendedOrder;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;

public class AlertTask extends AsyncTask<String, String, ValueHolder<ArrayList<ExtendedOrder>>> {
    /**
     * Optional; when null, the fetched result is simply dropped.
     */
    private Callback<ArrayList<ExtendedOrder>, Object> callback;
    private TradeSession context;

    public AlertTask(Callback<ArrayList<ExtendedOrder>, Object> callback, TradeSession tradeSession) {
        this.callback = callback;
        this.context = tradeSession;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<ArrayList<ExtendedOrder>> doInBackground(String... params) {
        // At most two fetches happen: the second result is returned whatever its status, so a
        // repeated code 3 still reaches the callback.
        ValueHolder<ArrayList<ExtendedOrder>> result = ViopStrings.alternateService.fetchNotifications(this.context);
        // Retry once when the first call reports result code 3
        return result.getType().getStatus() == 3 ? ViopStrings.alternateService.fetchNotifications(this.context) : result;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<ArrayList<ExtendedOrder>> valueHolder) {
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
