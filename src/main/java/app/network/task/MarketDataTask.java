package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.QuoteHolder;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import com.belmenex.android.globalMenkul.model.OrderPreferences;

/**
 * Unlike its siblings, the constructor takes the callback first and the session last.
 */
public class MarketDataTask extends AsyncTask<String, String, QuoteHolder> {

    private Callback<QuoteHolder, Object> callback;

    private TradeSession session;

    private OrderPreferences preferences;

    public MarketDataTask(Callback<QuoteHolder, Object> callback, OrderPreferences preferences, TradeSession session) {
        this.callback = callback;
        this.session = session;
        this.preferences = preferences;
    }

    @Override
    protected QuoteHolder doInBackground(String... params) {
        // Unlike the other tasks, there is no retry on status 3; the first result is passed on.
        return ViopStrings.primaryService.createPriceRequest(session, preferences);
    }

    @Override
    protected void onPostExecute(QuoteHolder result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        result.getDetails().getStatus();
        // The callback gets the details and the whole holder for every status, and the session is
        // not updated.
        callback.invoke(result.getDetails(), result, null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
