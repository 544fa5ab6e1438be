/*
 * Downloads strategy reports as JSON and groups them by report-group name for a ResultCallback.
 * The reply's "value" array holds groups, each with a "Name" and a "Reports" array whose items
 * give the Name, Date and URL of one StrategyReport. A TreeMap keeps the groups sorted by name.
 * The callback receives an empty map when the download returns nothing.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.model.StrategyReport;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyReportsTask extends AsyncTask<String, String, TreeMap<String, ArrayList<StrategyReport>>> {
    private ResultCallback<TreeMap<String, ArrayList<StrategyReport>>> listener;

    public StrategyReportsTask(ResultCallback<TreeMap<String, ArrayList<StrategyReport>>> listener) {
        this.listener = listener;
    }

    @Override
    protected TreeMap<String, ArrayList<StrategyReport>> doInBackground(String... urls) {
        String url = "https://app.brokerage.example/api/StrategyReports";
        String response = HttpHelper.fetchText(url, 1500, null);

        TreeMap<String, ArrayList<StrategyReport>> reports = new TreeMap<>();

        // A null or empty reply skips parsing and returns the empty map.
        if (response != null && !response.equals("")) {
            try {
                JSONObject root = new JSONObject(response);
                JSONArray groups = root.getJSONArray("value");

                if (groups != null && groups.length() > 0) {
                    for (int i = 0; i < groups.length(); ++i) {
                        JSONObject group = groups.getJSONObject(i);
                        if (group != null) {
                            JSONArray groupReports = group.getJSONArray("Reports");
                            if (groupReports != null && groupReports.length() > 0) {
                                // A group whose Reports array is empty gets no entry. A repeated
                                // group name replaces the earlier list, so only the last group's
                                // reports under that name remain.
                                reports.put(group.getString("Name"), new ArrayList<>());

                                for (int j = 0; j < groupReports.length(); ++j) {
                                    StrategyReport report = new StrategyReport();
                                    JSONObject reportJson = groupReports.optJSONObject(j);
                                    report.setName(reportJson.getString("Name"));
                                    report.setDate(reportJson.getString("Date"));
                                    report.setUrl(reportJson.getString("URL"));
                                    reports.get(group.getString("Name")).add(report);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                // A JSONException stops parsing but keeps every group added so far, including one
                // that is only partly filled.
                ex.printStackTrace();
            }
        }

        return reports;
    }

    @Override
    protected void onPostExecute(TreeMap<String, ArrayList<StrategyReport>> result) {
        ResultCallback<TreeMap<String, ArrayList<StrategyReport>>> callback = this.listener;
        if (callback != null) {
            callback.onResult(null, result);
        }
    }
}
