/*
 * Loads symbol groups keyed by string for a trade session in the background and, on success,
 * publishes them to shared state before notifying a callback. doInBackground turns a reply other
 * than status 1, or any exception, into status 4 carrying the exception's message.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.HashMap;

import app.instrument.Callback;
import app.trade.model.TradeSession;
import app.trading.model.SecurityGroup;
import app.alrerio.common.ViopStrings;
import holder.ValueHolder;
import com.belmenex.android.globalMenkul.model.SessionManager;

public class SymbolListTask extends AsyncTask<String, String, ValueHolder<HashMap<String, SecurityGroup>>> {
    private Callback<HashMap<String, SecurityGroup>, Object> callback;
    private TradeSession context;

    public SymbolListTask(Callback<HashMap<String, SecurityGroup>, Object> callback, TradeSession tradeSession) {
        this.callback = callback;
        this.context = tradeSession;
    }

    @Override // android.os.AsyncTask
    protected ValueHolder<HashMap<String, SecurityGroup>> doInBackground(String... params) {
        ValueHolder<HashMap<String, SecurityGroup>> result = ViopStrings.alternateService.fetchAccounts(this.context);
        // Because result is reassigned here, the retried holder is the one that is checked, cached
        // and returned.
        try {
            // Retry once when the first call reports result code 3
            if (result.getType().getStatus() == 3) {
                result = ViopStrings.alternateService.fetchAccounts(this.context);
            }
            if (result.getType().getStatus() != 1) {
                throw new IllegalArgumentException("sembol listesi alinamadi");
            }
            // The cache and the flag are written only after the status check passes, so a failed
            // fetch leaves the previous ViopStrings.cache untouched.
            ViopStrings.cache = result.getValue();
            SessionManager.getInstance().flagged = true;
        } catch (Exception e) {
            // This overwrites whatever status the service sent, and the message becomes the thrown
            // exception's, such as the one from the status check above.
            result.getType().setStatus(4);
            try {
                result.getType().setMessage(e.getMessage());
            } catch (ExceptionInInitializerError initError) {
                result.getType().setMessage("");
            }
        }
        return result;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ValueHolder<HashMap<String, SecurityGroup>> valueHolder) {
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
