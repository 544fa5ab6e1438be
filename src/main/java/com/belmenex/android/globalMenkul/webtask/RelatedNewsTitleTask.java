/*
 * Requests the headlines for one symbol in the background, parses the JSON reply into
 * ParcelableRecords and passes them to the host screen on the main thread. The symbol is
 * URL-encoded, but the token is appended as it is. Every failure, whether network, non-200 status,
 * bad JSON or a missing field, becomes a null list.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.ParcelableRecord;
import com.belmenex.android.globalMenkul.tradeactivities.IliskiliHaberBasligiActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the news headlines related to a symbol. The hash is the day's date token, hashed as the
 * related-news service expects. Each record carries the news id as kind, the headline as text and
 * its time "dd.MM.yyyy HH:mm:ss" as note. A failure reaches the screen as a null message.
 */
public class RelatedNewsTitleTask extends AsyncTask<String, String, ArrayList<ParcelableRecord>> {
    public static final String TITLES_URL = "https://news.finance-data.example/RelatedNews/Titles.aspx";
    private IliskiliHaberBasligiActivity host;
    private String symbol;
    private String hash;

    public RelatedNewsTitleTask(IliskiliHaberBasligiActivity host, String symbol, String hash) {
        this.host = host;
        this.symbol = symbol;
        this.hash = hash;
    }

    @Override
    protected ArrayList<ParcelableRecord> doInBackground(String... params) {
        try {
            String response = HttpHelper.fetchText(TITLES_URL + "?symbol=" + URLEncoder.encode(symbol, "UTF-8")
                    + "&token=" + hash, 10000, "UTF-8");
            if (response == null) {
                return null;
            }
            // Expects an object holding a "value" array. An item missing Id, Title or Date throws
            // JSONException, and that drops the whole list rather than just the one item. A reply
            // of {"value":[{"Id":5,"Title":"t","Date":"d"}]} yields one record with kind 5.
            JSONArray items = new JSONObject(response).getJSONArray("value");
            ArrayList<ParcelableRecord> records = new ArrayList<ParcelableRecord>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ParcelableRecord record = new ParcelableRecord();
                record.setKind(item.getInt("Id"));
                record.setText(item.getString("Title"));
                record.setNote(item.getString("Date"));
                records.add(record);
            }
            return records;
        } catch (Exception e) {
            DefaultApplication.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ParcelableRecord> records) {
        if (!isCancelled()) {
            // A null list is paired with a null symbol, while a successful reply with no headlines
            // sends the symbol with an empty list, so the host can tell failure from an empty
            // result.
            host.onNewsLoaded(records == null ? null : symbol, records);
        }
    }
}
