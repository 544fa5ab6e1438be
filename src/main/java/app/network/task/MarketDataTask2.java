/*
 * Fetches a price range for a list of symbols in a trade session off the UI thread and delivers it
 * to a callback. The session and the listener list given at construction are passed to the
 * alternate service. onPostExecute forwards the holder's type and value unless the task was
 * cancelled.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import app.trading.model.PriceRange;
import app.trading.model.UpdateListener;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;

public class MarketDataTask2 extends AsyncTask<String, String, ValueHolder<PriceRange>> {
    private Callback<PriceRange, Object> callback;
    private TradeSession context;
    /**
     * Stored as the caller's list reference, so edits made before doInBackground runs are included
     * in both the first call and any retry.
     */
    private ArrayList<UpdateListener> symbols;

    public MarketDataTask2(Callback<PriceRange, Object> callback, TradeSession tradeSession, ArrayList<UpdateListener> symbols) {
        this.callback = callback;
        this.context = tradeSession;
        this.symbols = symbols;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<PriceRange> doInBackground(String... params) {
        ValueHolder<PriceRange> result = ViopStrings.alternateService.fetchResults(this.context, this.symbols);
        // Retry once when the first call reports result code 3
        return result.getType().getStatus() == 3 ? ViopStrings.alternateService.fetchResults(this.context, this.symbols) : result;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<PriceRange> valueHolder) {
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
