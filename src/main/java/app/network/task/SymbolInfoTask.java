package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.PortfolioHolder;
import app.trade.model.NamedValueTable;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import com.belmenex.android.globalMenkul.model.OrderPreferences;

/**
 * Runs the history request off the main thread and passes the result to the callback on the main
 * thread.
 */
public class SymbolInfoTask extends AsyncTask<String, String, PortfolioHolder> {

    private TradeSession session;

    private Callback<NamedValueTable, Object> callback;

    private OrderPreferences preferences;

    public SymbolInfoTask(TradeSession session, OrderPreferences preferences, Callback<NamedValueTable, Object> callback) {
        this.callback = callback;
        this.session = session;
        this.preferences = preferences;
    }

    @Override
    protected PortfolioHolder doInBackground(String... params) {
        PortfolioHolder portfolioHolder = ViopStrings.primaryService.createHistoryRequest(session, preferences, null);
        // Status 3: the request is repeated once
        if (portfolioHolder.getDetails().getStatus() == 3) {
            return ViopStrings.primaryService.createHistoryRequest(session, preferences, null);
        } else {
            return portfolioHolder;
        }
    }

    @Override
    protected void onPostExecute(PortfolioHolder portfolioHolder) {
        super.onPostExecute(portfolioHolder);
        // A cancelled task never calls the callback and leaves the session unchanged.
        if (isCancelled()) {
            return;
        }
        // Only status 1 stores the portfolio on the session, but the callback runs for every
        // status, so it must handle failures itself.
        if (portfolioHolder.getDetails().getStatus() == 1) {
            session.setResultTable(portfolioHolder.getPortfolio());
        }
        callback.invoke(portfolioHolder.getDetails(), portfolioHolder.getPortfolio(), null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
