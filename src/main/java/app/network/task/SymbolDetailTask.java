package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.PositionHolder;
import app.trade.model.NamedValueTable;
import app.trade.model.PositionRow;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import com.belmenex.android.globalMenkul.model.OrderPreferences;

/**
 * Loads the session's positions off the main thread and reports them through the callback on the
 * main thread.
 */
public class SymbolDetailTask extends AsyncTask<String, String, PositionHolder> {

    private Callback<NamedValueTable, PositionRow> callback;

    private TradeSession session;

    private OrderPreferences preferences;

    public SymbolDetailTask(TradeSession session, OrderPreferences preferences, Callback<NamedValueTable, PositionRow> callback) {
        this.callback = callback;
        this.session = session;
        this.preferences = preferences;
    }

    @Override
    protected PositionHolder doInBackground(String... params) {
        PositionHolder sessionHolder = ViopStrings.primaryService.createSessionRequest(session, preferences);
        // Status 3: the request is repeated once
        if (sessionHolder.getDetails().getStatus() == 3) {
            return ViopStrings.primaryService.createSessionRequest(session, preferences);
        } else {
            return sessionHolder;
        }
    }

    @Override
    protected void onPostExecute(PositionHolder sessionHolder) {
        super.onPostExecute(sessionHolder);
        // A cancelled task never calls the callback and leaves the session unchanged.
        if (isCancelled()) {
            return;
        }
        // Only status 1 copies the positions onto the session. The callback still gets the
        // details, balance and positions for every status.
        if (sessionHolder.getDetails().getStatus() == 1) {
            session.setPositions(sessionHolder.getPositions());
        }
        callback.invoke(sessionHolder.getDetails(), sessionHolder.getBalance(), sessionHolder.getPositions());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
