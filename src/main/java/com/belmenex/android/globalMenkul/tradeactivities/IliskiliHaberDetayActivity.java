/*
 * Shows the full text of one related-news item handed over by IliskiliHaberBasligiActivity. On
 * each onResume the screen shows progress dialog 68 and fetches the server date with
 * ServerDateTask. It hashes that message plus a fixed suffix with SHA-256 and gives the hash and
 * the record to NewsDetailTask. The result returns through showDetail, which closes the progress
 * dialog and either renders the text as HTML or shows error dialog 66.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import app.trade.model.ServiceResult;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.ParcelableRecord;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.c2dm.ServerDateTask;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.NewsDetailTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;
import com.belmenex.android.globalMenkul.webtask.SoapRequestBuilder;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class IliskiliHaberDetayActivity extends TradeActivity {

    private ParcelableRecord newsItem;
    private TextView titleView;
    private TextView detailView;
    private NewsDetailTask detailTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iliskili_haber_detail);

        titleView = (TextView) findViewById(R.id.pageTitle);
        detailView = (TextView) findViewById(R.id.newsDetailTV);

        // The record comes from the headline list under the key "HABER BASLIGI". onNewIntent
        // replaces it, so the next onResume loads the newer item.
        newsItem = (ParcelableRecord) getIntent().getParcelableExtra("HABER BASLIGI");

        tickerView = (TickerView) findViewById(R.id.tickerV);
        ct = (CustomTabView) findViewById(R.id.customTabView);

        ct = (CustomTabView) findViewById(R.id.customTabView);
        ct.attach(this);

        tickerView = (TickerView) findViewById(R.id.tickerV);
        tickerView.setItemCount(lastStatus);

        ImageView about = (ImageView) findViewById(R.id.tickerlefticon);
        about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                About.start(IliskiliHaberDetayActivity.this);
            }
        });

        detailView.setBackgroundColor(ThemeManager.getInstance().getDetailBackgroundColor());
        detailView.setTextColor(ThemeManager.getInstance().getDetailTextColor());
        findViewById(R.id.rootlayout).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newsItem = (ParcelableRecord) intent.getParcelableExtra("HABER BASLIGI");
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Uses the same dialog ids as the headline screen: 68 is the progress dialog and 66 the
        // error alert. Both are refreshed with the current language and message each time they are
        // shown.
        switch (id) {
            case 68:
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(texts[60][languageIndex] + "...             ");
                break;
            case 66:
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(message);
                alertDialog.getButton(Dialog.BUTTON_NEUTRAL).setText(translations[15][languageIndex]);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleView.setText(translations[125][languageIndex].toUpperCase(getCurrentLocale()));
        // Runs on every resume, so the detail is requested again whenever the screen comes back to
        // the front.
        loadDetail();
    }

    private void loadDetail() {
        showDialogIfActive(IliskiliHaberDetayActivity.this, 68);

        ServerDateTask dateTask = new ServerDateTask(new ResultCallback<ServiceResult>() {

            @Override
            public void onResult(String key, ServiceResult result) {
                // Any status other than 1 skips the detail request and goes straight to the error
                // branch of showDetail.
                if (result.getStatus() == 1) {
                    String dateToken = result.getMessage() + "|MATRIKS";
                    DefaultApplication.log("Ili\u015fkiliHaberDetayDate", dateToken);

                    try {
                        detailTask = new NewsDetailTask(IliskiliHaberDetayActivity.this, newsItem, SoapRequestBuilder.sha256Hex(dateToken));
                        detailTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showDetail(null);
                }
            }
        });

        dateTask.execute();
    }

    /**
     * Callback used both by NewsDetailTask and by a failed date request. A null record means
     * failure and shows a fixed error text in dialog 66.
     */
    public void showDetail(ParcelableRecord record) {
        try {
            // Ignored because dismissDialog throws when dialog 68 has not been shown.
            dismissDialog(68);
        } catch (Exception e) {

        }

        if (record == null) {
            message = translations[106][languageIndex];
            showDialogIfActive(IliskiliHaberDetayActivity.this, 66);
            return;
        }

        // The detail body is carried in the record's title field. Html.fromHtml turns any HTML
        // markup in it into styled text.
        detailView.setText(Html.fromHtml(record.getTitle()));

    }
}
