/*
 * Runs one reminder call on a background thread, chosen by the action code given to the
 * constructor: "4" lists reminders, "1" adds and "3" deletes, with owner passed as the request's
 * trailing data. Any other code yields null. The result reaches the KeyValueListener's onValueSet
 * on the main thread. Each call sets the NamedEntry's code to its action and reads
 * BaseActivity.deviceId, and each reports failure with enabled false and a message in name. The
 * static list and delete methods can also be called directly without a task.
 */
package com.belmenex.android.globalMenkul.c2dm;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.listener.KeyValueListener;
import com.belmenex.android.globalMenkul.model.NamedEntry;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

public class ReminderTask extends AsyncTask<String, String, NamedEntry> {
    private KeyValueListener callback;
    private String owner;
    private String action;

    public ReminderTask(KeyValueListener callback, String owner, String action) {
        this.callback = callback;
        this.owner = owner;
        this.action = action;
    }

    /**
     * The reply's first character decides the result: "1" is success, "0" is failure with the
     * server's text from the second ';' field, and any other digit is thrown into the catch. A
     * null or empty reply, a non-digit first character, or a bare "0" with no second field also
     * lands in the catch, which sets texts[73].
     */
    public static NamedEntry deleteReminder(String extra) {
        NamedEntry result = new NamedEntry();
        result.setCode("3");

        try {
            String response = NetworkUtils.httpGetText("https://www.reminders.example/Services/ReminderHaber/Process.aspx?param=3",
                              ";" + BaseActivity.deviceId + ";MATRIKS;android;" + extra, 5000);


            if (Integer.valueOf("" + response.charAt(0)).intValue() == 1) {
                result.setEnabled(true);
            } else {
                result.setEnabled(false);
                if (Integer.valueOf("" + response.charAt(0)).intValue() != 0) {
                    throw new Exception();
                }

                result.setName(response.split(";")[1]);
            }
        } catch (Exception ex) {
            BaseActivity.logError(ex);
            result.setEnabled(false);
            result.setName(TradeActivity.texts[73][BaseActivity.languageIndex]);
        }

        BaseActivity.logDebug("basarili delete:" + result.isEnabled());
        BaseActivity.logDebug("aciklama delete:" + result.getName());
        return result;
    }

    public static NamedEntry fetchReminders() {
        NamedEntry result = new NamedEntry();
        result.setCode("4");

        try {
            String response = NetworkUtils.httpGetText("https://www.reminders.example/Services/ReminderHaber/Process.aspx?param=4",
                              ";" + BaseActivity.deviceId + ";MATRIKS;android", 5000);

            // An empty reply counts as success with an empty table, not as an error.
            if (response.length() > 0) {
                // A reply that does not start with a digit makes Integer.valueOf throw, so the
                // catch reports texts[71].
                if (Integer.valueOf("" + response.charAt(0)).intValue() == 0) {
                    result.setEnabled(false);
                    result.setName(response.split(";")[1]);
                    return result;
                }

                result.setEnabled(true);
                // Rows are separated by "$$", the two fields of a row by ';' and stored swapped
                String[] rows = response.split("\\$\\$");
                String[][] items = new String[rows.length][2];

                // Each row needs at least two fields, or the catch discards the whole list. For
                // example "A;B$$C;D" becomes {{"B","A"},{"D","C"}}.
                for (int i = 0; i < items.length; ++i) {
                    String[] fields = rows[i].split(";");
                    items[i][1] = fields[0];
                    items[i][0] = fields[1];
                }

                result.setPayload(items);
            } else {
                result.setEnabled(true);
                result.setPayload(new String[0][0]);
            }
        } catch (Exception ex) {
            BaseActivity.logError(ex);
            result.setEnabled(false);
            result.setName(TradeActivity.texts[71][BaseActivity.languageIndex]);
        }

        return result;
    }

    private NamedEntry addReminder(String extra) {
        NamedEntry result = new NamedEntry();
        result.setCode("1");

        try {
            // The request also carries the push token and BaseActivity.sessionKey, which
            // CompanyLoginTask sets on a successful login.
            String request = ";" + BaseActivity.deviceId + ";MATRIKS;" + BaseActivity.pushToken +
                ";android;01.01.1970;01.01.1970;1;" + extra + ";" + BaseActivity.sessionKey;

            BaseActivity.logDebug(request);
            BaseActivity.logDebug("https://www.reminders.example/Services/ReminderHaber/Process.aspx?param=1" + request);
            String response = NetworkUtils.httpGetText("https://www.reminders.example/Services/ReminderHaber/Process.aspx?param=1",
                              request, 5000);

            if (Integer.valueOf("" + response.charAt(0)).intValue() == 1) {
                result.setEnabled(true);
            } else {
                result.setEnabled(false);
                if (Integer.valueOf("" + response.charAt(0)).intValue() != 0) {
                    throw new Exception();
                }

                result.setName(response.split(";")[1]);
            }
        } catch (Exception ex) {
            // Unlike the other two calls, the exception is not logged. Any failure, including a
            // reply whose first digit is neither 0 nor 1, becomes texts[72].
            result.setEnabled(false);
            result.setName(TradeActivity.texts[72][BaseActivity.languageIndex]);
        }

        return result;
    }

    @Override
    protected NamedEntry doInBackground(String... urls) {
        if (this.action.equals("4")) {
            return fetchReminders();
        } else if (this.action.equals("1")) {
            return this.addReminder(this.owner);
        } else {
            return this.action.equals("3") ? deleteReminder(this.owner) : null;
        }
    }

    @Override
    protected void onPostExecute(NamedEntry result) {
        this.callback.onValueSet(null, result);
    }
}
