/*
 * Runs one GET off the main thread and builds the detail URL from the record's kind and the token.
 * It writes the page body into the same record object it was given and hands that record to the
 * host screen on the main thread. The host receives null both when the fetch fails and when any
 * exception is thrown.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.ParcelableRecord;
import com.belmenex.android.globalMenkul.tradeactivities.IliskiliHaberDetayActivity;

/**
 * Fetches the HTML body of one related news record (its id is the record's kind) and hands the
 * record back with the body as its title; a failure hands back null.
 */
public class NewsDetailTask extends AsyncTask<String, String, ParcelableRecord> {
    public static final String DETAIL_URL = "https://news.finance-data.example/RelatedNews/Detail.aspx";
    private IliskiliHaberDetayActivity host;
    private ParcelableRecord record;
    private String hash;

    public NewsDetailTask(IliskiliHaberDetayActivity host, ParcelableRecord record, String hash) {
        this.host = host;
        this.record = record;
        this.hash = hash;
    }

    @Override
    protected ParcelableRecord doInBackground(String... params) {
        try {
            String body = HttpHelper.fetchText(DETAIL_URL + "?id=" + record.getKind() + "&token=" + hash, 10000, "UTF-8");
            if (body == null) {
                return null;
            }
            // The record passed in is changed in place, so the caller's own object now holds the
            // body as its title too.
            record.setTitle(body);
            return record;
        } catch (Exception e) {
            DefaultApplication.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ParcelableRecord result) {
        // A cancelled task never calls showDetail; otherwise showDetail is called on both success
        // and failure.
        if (!isCancelled()) {
            host.showDetail(result);
        }
    }
}
