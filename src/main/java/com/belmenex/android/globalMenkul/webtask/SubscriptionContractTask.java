/*
 * Does one GET with a 20-second timeout in the background, then checks the text and reports it on
 * the main thread.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.listener.KeyValueFlagListener;

/**
 * Downloads the subscription contract (the user agreement text) from the broker's web server and
 * hands it to the listener: onValueChanged(key, true, text) on success, (key, false, null) when the
 * download fails or the text is empty. A cancelled task reports nothing.
 */
public class SubscriptionContractTask extends AsyncTask<String, Void, String> {
    private static final String URL = "https://brokerage.example/mobile/SubscriptionContract.aspx";
    private KeyValueFlagListener listener;

    public SubscriptionContractTask(KeyValueFlagListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpHelper.fetchText(URL, 20000, "UTF-8");
    }

    @Override
    protected void onPostExecute(String text) {
        if (this.listener != null) {
            // Text that is only whitespace counts as a failure, so "  \n" gives false; non-blank
            // text is passed on untrimmed. Without a listener the result is dropped.
            boolean ok = text != null && text.trim().length() > 0;
            this.listener.onValueChanged("SubscriptionContract", ok, ok ? text : null);
        }
    }
}
