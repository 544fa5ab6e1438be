/*
 * Gets today's date as text from a web time service in the background, parses it, and reports it
 * to a callback together with a status. A null date, from a failed fetch or parse, becomes status
 * 2, and a parsed date becomes status 1.
 */
package app.network.task;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;

import app.instrument.Callback;
import app.trade.model.ServiceResult;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.webtask.HttpHelper;

public class ServerDateTask extends AsyncTask<String, String, Date> {
    private Callback<Object, Object> callback;

    public ServerDateTask(Callback<Object, Object> callback) {
        this.callback = callback;
    }

    // Parses a "day.month.year" text into a date
    private Date parseDate(String text) {
        try {
            String[] parts = text.split("\\.");
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 5, 2 and 1 are day of month, month and year. Months are zero-based,
            // so text with month 3 sets index 2. Hours, minutes and seconds keep the current
            // time's values.
            calendar.set(5, Integer.valueOf(parts[0]).intValue());
            calendar.set(2, Integer.valueOf(parts[1]).intValue() - 1);
            calendar.set(1, Integer.valueOf(parts[2]).intValue());
            return calendar.getTime();
        } catch (Exception e) {
            // Too few parts, a non-numeric part or null text all end up here and give null.
            BaseActivity.logError(e);
            return null;
        }
    }

    @Override // android.os.AsyncTask
    protected Date doInBackground(String... params) {
        Date date = null;
        try {
            date = parseDate(HttpHelper.fetchText("https://www.timeservice.example/services/todaydate.asp", 5000, null));
            // The second attempt, with the larger 10000 argument, runs only when the first text
            // yields no date. An exception from either fetch lands in the outer catch and leaves
            // date null.
            if (date == null) {
                date = parseDate(HttpHelper.fetchText("https://www.timeservice.example/services/todaydate.asp", 10000, null));
            }
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
        return date;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Date date) {
        super.onPostExecute(date);
        if (isCancelled()) {
            return;
        }
        if (this.callback != null) {
            ServiceResult serviceResult = new ServiceResult();
            if (date == null) {
                serviceResult.setStatus(2);
            } else {
                serviceResult.setStatus(1);
            }
            this.callback.invoke(serviceResult, date, null);
        }
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
    }
}
