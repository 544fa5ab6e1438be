/*
 * Sends a batch of order corrections in the background, one service call per selected Order, and
 * returns the results on the main thread. Results line up with the requests by index: slot i of
 * the callback's array belongs to requests[i], and the selected flags are read with the same
 * index.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.instrument.MarketDataService;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

public class BatchCorrectionTask extends AsyncTask<String, String, ServiceResult[]> {

    private Callback<Object, ServiceResult> callback;

    private boolean[] selected;

    private Order[] requests;

    /**
     * A null requests array or a null session throws at once; the session is only checked, not
     * kept. A null callback is allowed and drops the results.
     */
    public BatchCorrectionTask(TradeSession request, boolean[] selected2, Order[] requests2, Callback<Object, ServiceResult> callback2) {
        if (requests2 == null || request == null) {
            throw new IllegalArgumentException("Hatalı toplu düzeltme parametresi");
        }
        this.callback = callback2;
        this.requests = requests2;
        this.selected = selected2;
    }

    @Override
    protected ServiceResult[] doInBackground(String... params) {
        MarketDataService service = ViopStrings.primaryService;
        // Slots start as null, so an unselected request, or one whose call threw, stays null. For
        // three requests with only the middle one selected, the array is [null, result, null].
        ServiceResult[] result = new ServiceResult[this.requests.length];
        // Only the selected requests are sent; a failing one is logged and the rest go on
        for (int i = 0; i < this.requests.length; i++) {
            try {
                if (this.selected[i]) {
                    result[i] = service.createFilter(this.requests[i]).getDetails();
                }
            } catch (Exception e) {
                BaseActivity.logError(e);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ServiceResult[] result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (this.callback != null) {
            // The whole array goes in the third argument; the first two are always null here.
            this.callback.invoke(null, null, result);
        }
    }
}
