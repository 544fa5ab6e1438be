package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.instrument.MarketDataService;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

/**
 * Sends each enabled order through buildCustomQuery in the background. The result array matches
 * the input by index.
 */
public class BatchOrderTask extends AsyncTask<String, String, ServiceResult[]> {
    private boolean[] enabledFlags;
    private Callback<Object, ServiceResult> callback;
    private Order[] orders;

    public BatchOrderTask(TradeSession tradeSession, boolean[] enabledFlags, Order[] orders, Callback<Object, ServiceResult> callback) {
        // Only orders and session are checked. enabledFlags must be non-null and at least as long
        // as orders, or the loop throws.
        if (orders == null || tradeSession == null) {
            throw new IllegalArgumentException("Hatal\u0131 toplu d\u00fczeltme parametresi");
        }
        this.enabledFlags = enabledFlags;
        this.orders = orders;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected ServiceResult[] doInBackground(String... params) {
        MarketDataService marketDataService = ViopStrings.primaryService;
        ServiceResult[] results = new ServiceResult[this.orders.length];
        // Only the orders flagged as enabled are sent; the others stay null
        for (int i = 0; i < this.orders.length; i++) {
            if (this.enabledFlags[i]) {
                try {
                    // A failing order is logged and its slot stays null, so the other orders are
                    // still sent.
                    // As for a single order: chain orders (direct) are repriced by their chain update.
                    results[i] = (this.orders[i].isDirect() ? marketDataService.buildQuery(this.orders[i])
                            : marketDataService.buildCustomQuery(this.orders[i])).getDetails();
                } catch (Exception e) {
                    BaseActivity.logError(e);
                }
            }
        }
        return results;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ServiceResult[] results) {
        super.onPostExecute(results);
        if (isCancelled()) {
            return;
        }
        if (this.callback != null) {
            // The results go in the third argument. The first two arguments are always null.
            this.callback.invoke(null, null, results);
        }
    }
}
