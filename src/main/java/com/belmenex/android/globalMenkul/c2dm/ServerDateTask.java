/*
 * Fetches a date text from a fixed address in the background and hands it to a ResultCallback as a
 * ServiceResult. The result is status 1 with the trimmed text as message, or status 2 on failure.
 */
package com.belmenex.android.globalMenkul.c2dm;

import android.os.AsyncTask;

import app.trade.model.ServiceResult;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.webtask.HttpHelper;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;

public class ServerDateTask extends AsyncTask<String, String, ServiceResult> {
    private ResultCallback<ServiceResult> callback;
    private String dateUrl = "https://web.finance-data.example/FinanceDataCenter/Date.aspx";

    public ServerDateTask(ResultCallback<ServiceResult> callback) {
        this.callback = callback;
    }

    @Override
    protected ServiceResult doInBackground(String... urls) {
        ServiceResult result = new ServiceResult();

        try {
            String response = HttpHelper.fetchText(dateUrl, 20000, null).trim();
            // Both tests are true exactly when the trimmed text is non-empty. An empty reply goes
            // to the else branch, where "".split(";") yields one field, so index 1 throws and the
            // catch sets status 2 with no message.
            if (!response.equals("") || response.length() > 0) {
                result.setStatus(1);
                result.setMessage(response);
            } else {
                result.setStatus(2);
                result.setMessage(response.split(";")[1]);
            }
        } catch (Exception ex) {
            DefaultApplication.logError(ex);
            result.setStatus(2);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ServiceResult result) {
        super.onPostExecute(result);
        if (!this.isCancelled()) {
            if (this.callback != null) {
                this.callback.onResult(null, result);
            }
        }
    }
}
