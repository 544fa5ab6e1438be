/*
 * Runs a credentials request in the background through ViopStrings.primaryService with the given
 * force flag, account number, user name and password. It passes the outcome to the callback on the
 * main thread. A status of 3 on the first answer triggers exactly one more identical request.
 */
package app.network.task;

import android.os.AsyncTask;

import app.instrument.Callback;
import app.trade.holder.ItemHolder;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;

public class OrderSubmitTask extends AsyncTask<String, String, ItemHolder> {

    private Callback<Object, TradeSession> callback;

    private boolean forceRefresh;

    private String userName;

    private String password;

    private String accountNumber;

    /**
     * The callback is invoked without a null check, so it must not be null.
     */
    public OrderSubmitTask(boolean forceRefresh, String accountNumber, String userName, String password, Callback<Object, TradeSession> callback) {
        this.forceRefresh = forceRefresh;
        this.accountNumber = accountNumber;
        this.userName = userName;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected ItemHolder doInBackground(String... params) {
        ItemHolder loginHolder = ViopStrings.primaryService.createCredentials(this.forceRefresh, this.accountNumber, this.userName, this.password);
        // Status 3: the request is repeated once
        if (loginHolder.getDetails().getStatus() == 3) {
            // This second answer is returned whatever its status, so the callback may still see
            // status 3.
            return ViopStrings.primaryService.createCredentials(this.forceRefresh, this.accountNumber, this.userName, this.password);
        } else {
            return loginHolder;
        }
    }

    @Override
    protected void onPostExecute(ItemHolder itemHolder) {
        super.onPostExecute(itemHolder);
        if (isCancelled()) {
            return;
        }
        // The details go first and the items third; the middle argument is always null.
        this.callback.invoke(itemHolder.getDetails(), null, itemHolder.getItems());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
