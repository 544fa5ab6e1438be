/*
 * Fetches the order entry list for a trade session off the UI thread and reports it to a callback.
 * The alternate service is called with the stored session, and once more if the first reply has
 * status 3. onPostExecute forwards the holder's type and value unless the task was cancelled.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import app.trading.model.EntryList;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;

public class CompanyTask extends AsyncTask<String, String, ValueHolder<EntryList>> {
    private Callback<EntryList, Object> callback;
    private TradeSession context;

    public CompanyTask(Callback<EntryList, Object> callback, TradeSession tradeSession) {
        this.callback = callback;
        this.context = tradeSession;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<EntryList> doInBackground(String... params) {
        // Only one retry is made: whatever the second call returns is used, even another status 3.
        ValueHolder<EntryList> result = ViopStrings.alternateService.fetchOrders(this.context);
        // Retry once when the first call reports result code 3
        return result.getType().getStatus() == 3 ? ViopStrings.alternateService.fetchOrders(this.context) : result;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<EntryList> valueHolder) {
        super.onPostExecute(valueHolder);
        if (isCancelled()) {
            return;
        }
        // With a null callback the task only fetches and the result is discarded.
        if (this.callback != null) {
            this.callback.invoke(valueHolder.getType(), valueHolder.getValue(), null);
        }
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
