/*
 * Shows a list of markets on a tab and opens a detail page for the one the user picks. DataService
 * calls back with table rows: onRowsLoaded rebuilds the list, onGridUpdated appends rows it does
 * not yet hold, and onIndexedRows feeds the scrolling ticker. onResume clears the list, registers
 * this activity as the listener for tab 1, and either sends the market request through
 * onServiceBound or starts the service. onPause unregisters the listener and stops the ticker, so
 * callbacks stop reaching a paused screen.
 */
package com.belmenex.android.globalMenkul.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.Vector;

import belmenex.main.View.CompoundTextView;
import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class Markets extends BaseActivity {

    /**
     * Backing list for the adapter, created in onCreate before onResume registers for data;
     * changed inside posted UI runnables or from onResume.
     */
    Vector<MarketItem> items;
    MarketAdapter adapter;
    private ListView listView;
    private TickerView ticker;

    /**
     * Indexed by a row's position in the loaded rows, not by its list position; there are 13
     * icons, so rows from position 13 onward get no icon (leftDrawable 0).
     */
    public static final int[] marketIcons = {
            R.drawable.piyasalar_imkb,
            R.drawable.piyasalar_serbestpiy,
            R.drawable.piyasalar_parite,
            R.drawable.piyasalar_dunyaborsa,
            R.drawable.piyasalar_imkb,
            R.drawable.piyasalar_imkb,
            R.drawable.piyasalar_imkb,
            R.drawable.piyasalar_vob,
            R.drawable.piyasalar_tahvil,
            R.drawable.piyasalar_tahvil,
            R.drawable.piyasalar_eurobond,
            R.drawable.piyasalar_vadelipiy,
            R.drawable.piyasalar_merkezbnk
    };
    /**
     * Last full row set from onRowsLoaded; onGridUpdated numbers appended items after its length.
     */
    private String[][] data;
    private CustomTabView tabView;

    @Override
    public void onRowsLoaded(final String[][] rows) {
        // Stored before the UI runnable is posted, so a grid update arriving in between already
        // sees the new row count.
        data = rows;
        listView.post(new Runnable() {
            @Override
            public void run() {
                items.removeAllElements();
                for (int i = 0; i < rows.length; i++) {
                    // matches("0") needs the whole second column to be "0"; skipped rows still use
                    // up a position, because index comes from the raw row number. Example: if rows
                    // 0 and 2 are kept, their indexes are 1 and 3.
                    if (rows[i][1].matches("0")) {
                        MarketItem item = new MarketItem();
                        item.title = rows[i][0].toUpperCase();
                        item.leftDrawable = 0;
                        item.index = i + 1;
                        if (i < marketIcons.length) {
                            item.leftDrawable = marketIcons[i];
                        }
                        items.add(item);
                    }

                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onGridUpdated(int gridRow, int gridColumn, final String[][] rows) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                int currentIndex = 0;
                try {
                    // Example: with 10 loaded rows, update row i = 2 gets index 10 + 2 + 1 = 13.
                    // Without a loaded set it falls back to items.size(), which counts only kept
                    // rows.
                    currentIndex = data != null ? data.length : items.size();
                } catch (Exception e) {

                }
                try {
                    for (int i = 0; i < rows.length; i++) {
                        // Same "0" test as in onRowsLoaded, written with equals.
                        if (rows[i][1].equals("0")) {
                            MarketItem item = new MarketItem();
                            item.title = rows[i][0].toUpperCase();
                            item.leftDrawable = 0;
                            item.index = currentIndex + i + 1;
                            // Duplicates are found through MarketItem.equals, which compares the
                            // exact title only. These titles are upper-cased like the loaded ones.
                            if (!items.contains(item)) {
                                items.add(item);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    @Override
    public void onIndexedRows(final int[] counts, final String[] values) {
        super.onIndexedRows(counts, values);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lowers counts[0] in the caller's array before the ticker reads it;
                // super.onIndexedRows has already run with the value before that change.
                counts[0]--;
                ticker.setItem(values, counts);
            }
        });
    }

    public void onMarketSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Passes the 1-based row index as text, and the title, through StandartPage's static
        // fields; both are set before the activity starts.
        StandartPage.symbolCode = "" + adapter.getItem(i).index;
        StandartPage.pageTitle = adapter.getItem(i).title;
        startActivity(new Intent(this, StandartPage.class));
    }


    /**
     * Empties the list and redraws it at once, so rows from an earlier session do not stay on
     * screen while new data loads.
     */
    public void clearItems() {
        items.removeAllElements();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.piyasalar);
        listView = (ListView) findViewById(R.id.mainList);
        tabView = (CustomTabView) findViewById(R.id.customTabView);
        tabView.attach(this);

        ticker = (TickerView) findViewById(R.id.tickerV);
        // The ticker's item count comes from the shared lastStatus; refreshTitle and onTabSelected
        // set it again.
        ticker.setItemCount(lastStatus);

        ImageView iv = (ImageView) findViewById(R.id.tickerlefticon);

        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                About.start(Markets.this);
            }
        });

        items = new Vector<MarketItem>();
        adapter = new MarketAdapter();

        listView.setAdapter(adapter);

         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onMarketSelected(adapterView, view, i, l);
            }
        });

        ThemeManager thManager = ThemeManager.getInstance();
        listView.setDivider(getResources().getDrawable(thManager.getDividerDrawable()));
        listView.setBackgroundColor(thManager.getBackgroundColor());

        LinearLayout llActivityBg = (LinearLayout) findViewById(R.id.llActivityBg);
        llActivityBg.setBackgroundColor(thManager.getBackgroundColor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Id 1008 is the id that onOptionsItemSelected matches to open Settings.
        menu.add(0, 1008, 0, translations[19][languageIndex]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1008: {
                startActivity(new Intent(this, Settings.class));
                break;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Both steps share one try, so if clearListener throws, the ticker keeps scrolling.
            DataService.clearListener(this);
            ticker.stopScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Relies on the settings entry being the first menu item; it re-reads the label so a
        // language change shows up.
        menu.getItem(0).setTitle(translations[19][languageIndex]);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isReady is set, one resume is skipped and the flag is cleared, so the next resume
        // runs the full reload.
        if (isReady) {
            isReady = false;
            return;
        }
        clearItems();
        refreshTitle();
        // Marks this screen's tab as active and registers as the listener for tab 1;
        // attachListener yields the running service or null.
        activeTab = 1;
        dataService = DataService.attachListener(this, 1);
        if (dataService == null) {
            // With no running service, the service is started and no request is sent here;
            // otherwise the request goes out at once through onServiceBound.
            startDataServiceSafely( new Intent(this, DataService.class));
        } else {
            onServiceBound(dataService);
        }
        // Without a network connection the screen closes right after the setup above.
        if ( !isNetworkConnected(getBaseContext())) {
            onClose();
        }
    }

    public void refreshTitle() {
        ((TextView) findViewById(R.id.pageTitle)).setText(translations[17][languageIndex]);
        ticker.setItemCount(lastStatus);
    }

    @Override
    public void onServiceBound(DataService mService) {
        dataService = mService;
        // Asks for data set 60 with the configured broker code; the rows come back through
        // onRowsLoaded and onGridUpdated.
        mService.enqueueRequest(60, new String[]{AppConfig.getInstance().getBrokerCode()}, true);
    }

    @Override
    public void onTabSelected(int tabIndex) {
        super.onTabSelected(tabIndex);
        runOnUiThread(new Runnable() {
            public void run() {
                if (ticker != null) {
                    ticker.setItemCount(lastStatus);
                }

            }
        });
    }


    /**
     * Row model: leftDrawable is an icon resource or 0, and index is the number sent to
     * StandartPage.
     */
    public class MarketItem {
        public int leftDrawable;
        public String title;
        public int index;

        @Override
        public boolean equals(Object o) {
            try {
                if (o instanceof MarketItem) {
                    return ((MarketItem) o).title.equals(this.title);
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    public class MarketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public MarketItem getItem(int i) {
            // elementAt throws when i is out of range; callers use positions below getCount().
            return items.elementAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MarketItem item = getItem(i);
            if (view != null) {
                CompoundTextView b = (CompoundTextView) view;
                b.setText(item.title);
                b.setLeftDrawable(item.leftDrawable);
                b.setRightDrawable(R.drawable.proceed);
                return b;
            } else {
                CompoundTextView b = new CompoundTextView(Markets.this);
                b.setText(item.title);
                b.setLeftDrawable(item.leftDrawable);
                b.setRightDrawable(R.drawable.proceed);
                return b;
            }
        }
    }
}
