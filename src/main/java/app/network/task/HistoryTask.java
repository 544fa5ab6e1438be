/*
 * Retrieves the transaction history, as a list of symbol info items, for a trade session without
 * blocking the UI thread. doInBackground queries the alternate service with the session given at
 * construction. onPostExecute hands the holder's type and list to the callback unless the task was
 * cancelled or the callback is null.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import app.trading.model.SymbolInfo;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;

public class HistoryTask extends AsyncTask<String, String, ValueHolder<ArrayList<SymbolInfo>>> {
    private Callback<ArrayList<SymbolInfo>, Object> callback;
    private TradeSession context;

    public HistoryTask(Callback<ArrayList<SymbolInfo>, Object> callback, TradeSession tradeSession) {
        this.callback = callback;
        this.context = tradeSession;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<ArrayList<SymbolInfo>> doInBackground(String... params) {
        // A status 3 triggers exactly one repeat call, and its result replaces the first whatever
        // it reports.
        ValueHolder<ArrayList<SymbolInfo>> result = ViopStrings.alternateService.fetchTransactions(this.context);
        // Retry once when the first call reports result code 3
        return result.getType().getStatus() == 3 ? ViopStrings.alternateService.fetchTransactions(this.context) : result;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<ArrayList<SymbolInfo>> valueHolder) {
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
