/*
 * Shows the news headlines related to one stock and opens a detail screen for the headline that is
 * tapped. The stock name arrives as an intent extra. On each onResume the screen shows progress
 * dialog 68 and runs ServerDateTask. It hashes the returned server message plus a fixed suffix
 * with SHA-256, then passes that hash and the stock name to RelatedNewsTitleTask. Results come
 * back through onNewsLoaded, which closes the progress dialog and then either swaps the list
 * behind the adapter or shows alert dialog 66 with the error text held in the shared message
 * field.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.model.ServiceResult;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.ParcelableRecord;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.c2dm.ServerDateTask;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.RelatedNewsTitleTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;
import com.belmenex.android.globalMenkul.webtask.SoapRequestBuilder;

import java.util.ArrayList;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.RectView;
import belmenex.main.View.TickerView;

public class IliskiliHaberBasligiActivity extends TradeActivity {
    private String stockName;
    /**
     * Backing list read by both NewsAdapter and the click listener. onNewsLoaded replaces the
     * reference instead of adding to it, so both always see the list loaded most recently.
     */
    private ArrayList<ParcelableRecord> newsItems = new ArrayList<ParcelableRecord>();
    private ListView newsListView;
    private TextView titleView;
    private NewsAdapter adapter;
    private RelatedNewsTitleTask newsListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iliskili_haberbaslik_main);

        // Read before onResume runs, so loadNews sends this stock name. onNewIntent overwrites it
        // when an existing instance is reused.
        stockName = getIntent().getStringExtra("STOCK NAME");
        newsListView = (ListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.pageTitle);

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
                About.start(IliskiliHaberBasligiActivity.this);
            }
        });
        // The adapter reads newsItems directly, so the list starts empty and fills only after
        // onNewsLoaded notifies it.
        adapter = new NewsAdapter();
        newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(itemClickListener);

        newsListView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.equals(newsListView)) {
                Intent intent = new Intent(IliskiliHaberBasligiActivity.this, IliskiliHaberDetayActivity.class);
                ParcelableRecord record = null;
                try {
                    // An out-of-range position throws here and the exception is swallowed. record
                    // stays null, so the click is ignored instead of opening the detail screen.
                    record = (ParcelableRecord) newsItems.get(position);
                } catch (Exception e) {

                }
                if (record == null)
                    return;

                // The whole record is passed as a Parcelable under the key that
                // IliskiliHaberDetayActivity reads in onCreate and onNewIntent.
                intent.putExtra("HABER BASLIGI", record);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new stock name. The reload happens in the onResume that Android runs
        // after onNewIntent.
        stockName = intent.getStringExtra("STOCK NAME");
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 68 is the loading progress dialog and 66 is the error alert. Their texts are set
        // on each showing, so they follow the current languageIndex and the latest message.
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
        titleView.setText(translations[103][languageIndex].toUpperCase(getCurrentLocale()));
        // Runs on every resume, including the return from the detail screen, so the headlines are
        // fetched again each time.
        loadNews();
    }

    private void loadNews() {
        showDialogIfActive(IliskiliHaberBasligiActivity.this, 68);

        ServerDateTask dateTask = new ServerDateTask(new ResultCallback<ServiceResult>() {

            @Override
            public void onResult(String key, ServiceResult result) {
                // Status 1 means the server date arrived. Any other status goes to onNewsLoaded
                // with a null message, which shows the error dialog.
                if (result.getStatus() == 1) {
                    // The request key is derived from the server-supplied message, so it changes
                    // with whatever message the date request returns.
                    String dateToken = result.getMessage() + "|MATRIKS";
                    DefaultApplication.log("Ili\u015fkiliHaberDate", dateToken);

                    try {
                        newsListTask = new RelatedNewsTitleTask(IliskiliHaberBasligiActivity.this, stockName, SoapRequestBuilder.sha256Hex(dateToken));
                        newsListTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    onNewsLoaded(null, null);
                }
            }
        });

        dateTask.execute();
    }

    /**
     * Callback for the load. A null message means failure and raises dialog 66 with a fixed error
     * text. A non-null message with a non-null list replaces the shown headlines. A non-null
     * message with a null list only closes the progress dialog.
     */
    public void onNewsLoaded(String message, ArrayList<ParcelableRecord> newsTitleList) {
        try {
            // dismissDialog throws if dialog 68 was never shown, so the exception is ignored.
            dismissDialog(68);
        } catch (Exception e) {

        }

        if (message == null) {
            this.message = translations[104][languageIndex];
            try {
                showDialogIfActive(IliskiliHaberBasligiActivity.this, 66);
            } catch (Exception e) {
                Log.e("HATA", "onPostExecuteX", e);
            }
        }
        else if (newsTitleList != null) {
            newsItems = newsTitleList;
            adapter.notifyDataSetChanged();
        }

    }

    public class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsItems.size();
        }

        @Override
        public ParcelableRecord getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout layout = null;
            RectView rectView = null;
            TextView titleView = null;
            if (convertView == null) {
                // A row is inflated only when no recycled view is supplied. Otherwise the recycled
                // newrow layout is reused and its views are refilled.
                layout = (LinearLayout) View.inflate(IliskiliHaberBasligiActivity.this, R.layout.newrow, null);
            }
            else {
                layout = (LinearLayout) convertView;
            }

            rectView = (RectView) layout.findViewById(R.id.newsRectV);
            titleView = (TextView) layout.findViewById(R.id.newstitleV);

            titleView.setBackgroundColor(RectView.defaultBackground);
            titleView.setTextColor(ThemeManager.getInstance().getTextColor());

            ParcelableRecord item = getItem(position);

            int tmpIndex = item.getNote().length();

            // Takes the five characters that end three before the end of the note. For a note of
            // length 19 this is substring(11, 16). The note must be at least eight characters
            // long.
            rectView.setTime(item.getNote().substring(tmpIndex - 8, tmpIndex - 3));
            titleView.setText(item.getText());

            return layout;
        }

    }

}
