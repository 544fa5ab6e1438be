/*
 * Loads a settings string for a trade session through the primary service in the background and
 * reports it to a callback. onPostExecute passes the value on only when the reply's status allows
 * it.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.GenericHolder;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;

public class ListTask extends AsyncTask<String, String, GenericHolder<String, Object>> {
    private Callback<String, Object> callback;
    private TradeSession context;

    public ListTask(TradeSession tradeSession, Callback<String, Object> callback) {
        this.callback = callback;
        this.context = tradeSession;
    }

    @Override // android.os.AsyncTask
    protected GenericHolder<String, Object> doInBackground(String... params) {
        return ViopStrings.primaryService.fetchSettings(this.context);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(GenericHolder<String, Object> genericHolder) {
        super.onPostExecute(genericHolder);
        if (isCancelled()) {
            return;
        }
        if (this.callback != null) {
            // The value is passed only for status 1. Any other status, for example 3, reaches the
            // callback as the details plus a null value.
            if (genericHolder.getDetails().getStatus() == 1) {
                this.callback.invoke(genericHolder.getDetails(), genericHolder.getValue(), null);
            } else {
                this.callback.invoke(genericHolder.getDetails(), null, null);
            }
        }
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
