/*
 * Asks the server for its current time in the background, for the account currently selected in
 * the session manager, and passes the holder's details and date to the callback on the UI thread.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.Date;

import app.instrument.Callback;
import app.trade.holder.GenericHolder;
import app.broker.remote.IseViopClient;
import com.belmenex.android.globalMenkul.model.SessionManager;

public class DateTask extends AsyncTask<Void, Void, GenericHolder<Date, Object>> {
    private Callback<Date, Object> callback;

    public DateTask(Callback<Date, Object> callback) {
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected GenericHolder<Date, Object> doInBackground(Void... params) {
        // A new client is created for each run, and the selected account is read when the task
        // runs, not when it is built.
        return new IseViopClient().queryServerTime(SessionManager.getInstance().getSelectedAccount());
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(GenericHolder<Date, Object> genericHolder) {
        if (this.callback != null) {
            this.callback.invoke(genericHolder.getDetails(), genericHolder.getValue(), null);
        }
    }
}
