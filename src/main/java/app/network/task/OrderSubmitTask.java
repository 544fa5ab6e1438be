package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.ItemHolder;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;

/**
 * Reports the items as the callback's third argument, with nothing in the second.
 */
public class OrderSubmitTask extends AsyncTask<String, String, ItemHolder> {

    private Callback<Object, TradeSession> callback;

    private boolean forceRefresh;

    private String market;

    private String side;

    private String symbol;

    public OrderSubmitTask(boolean forceRefresh2, String symbol2, String market2, String side2, Callback<Object, TradeSession> callback2) {
        this.forceRefresh = forceRefresh2;
        this.symbol = symbol2;
        this.market = market2;
        this.side = side2;
        this.callback = callback2;
    }

    @Override
    protected ItemHolder doInBackground(String... params) {
        // The retry sends the same four arguments, forceRefresh included.
        ItemHolder depthHolder = ViopStrings.primaryService.createCredentials(this.forceRefresh, this.symbol, this.market, this.side);
        // Status 3: the request is repeated once
        if (depthHolder.getDetails().getStatus() == 3) {
            return ViopStrings.primaryService.createCredentials(this.forceRefresh, this.symbol, this.market, this.side);
        } else {
            return depthHolder;
        }
    }

    @Override
    protected void onPostExecute(ItemHolder itemHolder) {
        super.onPostExecute(itemHolder);
        if (isCancelled()) {
            return;
        }
        // The callback must be non-null here. It runs for every status, so it must check the
        // details itself.
        this.callback.invoke(itemHolder.getDetails(), null, itemHolder.getItems());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
