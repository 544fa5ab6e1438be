/*
 * Shows a live table of the user's saved symbols; in portrait it also shows a news list and a
 * scrolling ticker, and in landscape it shows only the table with sort buttons. Data-service
 * callbacks run off the UI path. They push work items into the rowUpdates, chartUpdates and texts
 * queues and post one runnable per item to the table or news list, and each run consumes the
 * oldest item. onResume resets state, loads symbols from the local database and attaches to the
 * data service. A header row (codes[0] == 0) builds column metadata through initTable and
 * refreshRunnable, and later rows become RowUpdate objects applied by applyRowRunnable. onPause
 * and resetPage empty the queues and cancel pending runnables so stale data is not drawn.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;

import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.listener.IntPairListener;
import com.belmenex.android.globalMenkul.listener.KeyValueListener;
import com.belmenex.android.globalMenkul.listener.ByteListener;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.Arrays;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.MTXImageButton;
import belmenex.main.View.MTXTable;
import belmenex.main.View.RectView;
import belmenex.main.View.TickerView;

public class PersonalPage extends BaseActivity {

    /**
     * The custom table that every queued runnable is posted to and draws into; it must be bound in
     * onCreate before any data callback arrives.
     */
    private MTXTable table;
    /**
     * Column headers as [title, null] pairs, built by initTable from the header row;
     * refreshRunnable matches titles here to find special columns.
     */
    public String[][] tableRows;
    /**
     * One entry per column: its visible slot, or -1 when hidden. The length comes from the header
     * codes.
     */
    public byte[] columnIndexes;
    /**
     * True only after a header row with more than five fields has been applied; data rows are
     * dropped while false, and requestNews and resetPage clear it.
     */
    boolean tableActive;
    MTXImageButton leftShiftButton;
    MTXImageButton rightShiftButton;
    TextView titleView;
    /**
     * Bid, ask and change column indexes are found by matching header titles in refreshRunnable;
     * bid and ask feed the trade dialog prices.
     */
    int bidColumn;
    int askColumn;
    int changeColumn;
    /**
     * Per-column states passed to setRow for rows not using the default style; initTable sets
     * column 1 to 5 and the rest to 0.
     */
    private byte[] columnStates;
    /**
     * Created only in portrait when useDefaultSetting is on; otherwise it stays unset.
     */
    NewsAdapter newsAdapter;
    private ListView newsList;
    private TickerView tickerView;
    private CustomTabView tabView;
    /**
     * Each add to one of these queues is paired with exactly one post of its runnable, so every
     * run removes one element in arrival order.
     */
    public Vector<RowUpdate> rowUpdates = new Vector<RowUpdate>(1, 1);
    public Vector<float[][]> chartUpdates = new Vector<float[][]>(1, 1);
    public Vector<String[]> texts = new Vector<String[]>(1, 1);
    /**
     * Makes only the first code message after a reset trigger requestNews.
     */
    boolean newsStarted = false;

    /**
     * Symbol, bid and ask of the row chosen for trading. Dialog 69 reads it, and it survives
     * recreation through the saved instance state.
     */
    String[] tradeRow = new String[3];
    /**
     * Turns the oldest queued code message into a [code, time, title] news item.
     */
    Runnable addNewsRunnable = new Runnable() {
        public void run() {
            try {
                if (texts.size() < 1)
                    return;
                String text[] = texts.elementAt(0);
                // The item is removed before parsing, so a message shorter than five characters
                // makes substring throw and is dropped by the catch below.
                texts.remove(0);
                // first 5 characters of the message are the time, the rest is the title
                String splitted[] = { text[0], text[1].substring(0, 5), text[1].substring(5) };
                newsAdapter.add(splitted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds [code, time, title] items and draws them in reverse order of insertion.
     */
    public class NewsAdapter extends ArrayAdapter<String[]> {

        Context context;
        /**
         * Index of the last item, refreshed on every getView; onNewsItemClick uses it to map a
         * list position back to an item.
         */
        public int lastPosition = 0;

        public NewsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recomputed each time so the reversal follows items added since the last draw.
            lastPosition = getCount() - 1;
            LinearLayout row = null;

            // Recycled rows are reused; only new ones are inflated.
            if (convertView == null) {

                row = (LinearLayout) View.inflate(context, R.layout.newrow, null);
            } else {
                row = (LinearLayout) convertView;
            }
            RectView rectView = (RectView) row.findViewById(R.id.newsRectV);
            TextView label = (TextView) row.findViewById(R.id.newstitleV);

            label.setBackgroundColor(RectView.defaultBackground);

            // newest items are shown first
            rectView.setTime(getItem(lastPosition - position)[1]);

            label.setTextColor(ThemeManager.getInstance().getTextColor());
            // Same reversed index as the time: with three items, position 0 reads item 2 and
            // position 2 reads item 0.
            label.setText(getItem(lastPosition - position)[2]);

            return row;
        }

    }

    /**
     * Posted to the news list by onRefresh, so clearing runs on the UI thread after any already
     * queued adds.
     */
    Runnable clearNewsRunnable = new Runnable() {
        public void run() {
            try {
                newsAdapter.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Entries are [symbol, exchange name]. Rows arrive as codes[0]-1 for the symbols sent in this
     * order, and applyRowRunnable looks up entries by table row index.
     */
    private Vector<String[]> symbolList = new Vector<String[]>(1, 1);
    /**
     * Reused by chartRunnable to receive the detail row bounds so only that area is redrawn.
     */
    private Rect tempRect = new Rect();
    /**
     * Applies the oldest RowUpdate to its table row. A stock or underscore-marked derivative
     * symbol is flagged through the last setRow argument.
     */
    Runnable applyRowRunnable = new Runnable() {
        public void run() {
            try {
                if (rowUpdates.size() < 1)
                    return;
                RowUpdate rowUpdate = rowUpdates.elementAt(0);
                rowUpdates.remove(0);

                boolean isStock = false;
                boolean isDerivative = false;
                // The value 2 matches the button count refreshRunnable passes to setRightButtons
                // when trading is enabled; otherwise the row is treated as neither kind.
                if (table.getRightButtonState() == 2) {
                    try {
                        String symbol = symbolList.elementAt(rowUpdate.rowIndex)[0];
                        String exchangeName = symbolList.elementAt(rowUpdate.rowIndex)[1];
                        if ("IMKB Hisse Senedi".equals(exchangeName) || "BIST Pay Piyasasi".equals(exchangeName)) {
                            isStock = true;
                        }
                        if ("IMKB Vadeli ve Opsiyon Piyasasi".equals(exchangeName) || "BIST Vadeli Islem ve Opsiyon Piyasasi".equals(exchangeName)) {
                            if (symbol.indexOf('_') != -1) {
                                isDerivative = true;
                            }
                        }
                    } catch (Exception e) {
                        // A failed lookup is only logged and the row is still applied, with both
                        // flags false.
                        logError(e);
                    }
                }

                // Default-style rows pass null states; others use columnStates from initTable.
                if (rowUpdate.useDefaultStyle) {
                    table.setRow(rowUpdate.rowIndex, rowUpdate.cellRows, rowUpdate.flags, null, isStock || isDerivative);
                } else {
                    table.setRow(rowUpdate.rowIndex, rowUpdate.cellRows, rowUpdate.flags, columnStates, isStock || isDerivative);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One pending row: zero-based rowIndex (codes[0]-1), cell texts as [text, null] pairs, and
     * per-column flags where only column 1 carries a value.
     */
    public class RowUpdate {
        public int rowIndex;
        public int[] flags;
        public String[][] cellRows;
        public boolean useDefaultStyle;
    }

    /**
     * Sends request 55 with the symbol array, count first; unlike requestNews it leaves
     * tableActive unchanged.
     */
    Runnable sendSymbolsRunnable = new Runnable() {
        public void run() {
            try {
                dataService.enqueueRequest(55, buildSymbolArray(symbolList, true), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies the header built by initTable. Portrait also wires buttons, sorting and detail
     * columns; landscape only styles cells and header.
     */
    Runnable refreshRunnable = new Runnable() {
        public void run() {
            try {
                // Each title is matched as a regular expression against the pattern for the
                // current language; the first match wins for volume, high and low.
                if (lastIndex == 0) {
                    int volume = -1;
                    for (int i = 0; i < tableRows.length; i++) {
                        if (tableRows[i][0].matches(volumeFields[languageIndex])) {
                            volume = i;
                            break;
                        }
                    }
                    int high = -1;
                    for (int i = 0; i < tableRows.length; i++) {
                        if (tableRows[i][0].matches(highFields[languageIndex])) {
                            high = i;
                            break;
                        }
                    }
                    int low = -1;
                    for (int i = 0; i < tableRows.length; i++) {
                        if (tableRows[i][0].matches(lowFields[languageIndex])) {
                            low = i;
                            break;
                        }
                    }

                    // With fewer than two of the three found, the array stays three zeros.
                    // Example: volume 4, high -1, low 6 gives {4, 6}.
                    int[] visibleDetailColumns = new int[3];
                    if (volume != -1 && high != -1 && low != -1)
                        visibleDetailColumns = new int[] { volume, high, low };
                    else if (volume != -1 && high != -1)
                        visibleDetailColumns = new int[] { volume, high };
                    else if (high != -1 && low != -1)
                        visibleDetailColumns = new int[] { high, low };
                    else if (volume != -1 && low != -1)
                        visibleDetailColumns = new int[] { volume, low };

                    // This loop has no break, so the last matching title wins; bid and ask keep
                    // their previous values when nothing matches.
                    changeColumn = -1;
                    for (int i = 0; i < tableRows.length; i++) {
                        if (tableRows[i][0].matches(changeFields[languageIndex]))
                            changeColumn = (byte) i;
                        if (tableRows[i][0].matches(bidFields[languageIndex]))
                            bidColumn = i;
                        if (tableRows[i][0].matches(askFields[languageIndex]))
                            askColumn = i;
                    }

                    // Every column gets style 5 except the first, which gets style 3.
                    int[] columnStyles = new int[columnIndexes.length];
                    Arrays.fill(columnStyles, 5);
                    columnStyles[0] = 3;

                    table.columnRemovalEnabled = true;

                    table.setStyle(tableRows, columnIndexes, ThemeManager.getInstance().getFirstColumnColor(), ThemeManager.getInstance().getCellColor(), columnStyles);
                    table.setHeaderStyle(true, ThemeManager.getInstance().getHeaderColor(BaseActivity.lastIndex));
                    table.setLeftButtonIcons(new int[] { R.drawable.expand, R.drawable.close }, rowClickListener);
                    table.setRowListener(actionListener);
                    // With trading enabled the second right button carries the trade icon and the
                    // count is 2; otherwise both icons are proceed and the count is 1.
                    if (AppConfig.getInstance().isTradingEnabled()) {
                        table.setRightButtons(new int[] { R.drawable.proceed, ThemeManager.getInstance().getTradeIcon() }, actionListener, 2);
                    } else {
                        table.setRightButtons(new int[] { R.drawable.proceed, R.drawable.proceed }, actionListener, 1);
                    }

                    // Sorting is set only when a change column was found.
                    if (changeColumn != -1) {
                        table.setSortColumn((byte) changeColumn, (byte) 2);
                    }
                    table.setDetailHeader(visibleDetailColumns);
                } else {
                    // Landscape styling passes 0 as the first-column color and style 5 for every
                    // column, without buttons, sort or detail header.
                    int[] tempColumnStyles = new int[columnIndexes.length];
                    Arrays.fill(tempColumnStyles, 5);
                    table.setStyle(tableRows, columnIndexes, 0, ThemeManager.getInstance().getCellColor(), tempColumnStyles);
                    table.setHeaderStyle(true, ThemeManager.getInstance().getHeaderColor(BaseActivity.lastIndex));
                }

                table.setHighlightEffectType((byte) 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draws the oldest chart matrix into the detail panel. The width of the first row picks the
     * drawing: 7 values per candle, 4 per bar, anything else per point.
     */
    Runnable chartRunnable = new Runnable() {
        public void run() {
            try {
                if (chartUpdates.size() < 1)
                    return;
                float[][] record = chartUpdates.elementAt(0);
                chartUpdates.remove(0);
                // The bar count is set before adding so the panel is sized for every entry; an
                // empty matrix throws at record[0] and is caught below.
                table.detailPanel.setBarCount(record.length);

                if (record[0].length == 7) {
                    for (int i = 0; i < record.length; i++)
                        table.detailPanel.addCandle(record[i][0], record[i][1], record[i][2], record[i][3], record[i][4], (int) record[i][5], (int) record[i][6]);
                } else if (record[0].length == 4) {
                    for (int i = 0; i < record.length; i++)
                        table.detailPanel.addBar(record[i][0], record[i][1], (int) record[i][2], (int) record[i][3]);
                } else {
                    for (int i = 0; i < record.length; i++)
                        table.detailPanel.addPoint(record[i][0], (int) record[i][1], (int) record[i][2]);
                }

                // This re-sends the symbol request and clears tableActive, so data rows are
                // ignored until the next header row arrives.
                requestNews();

                // Only the detail row area is laid out again and invalidated, using the rect
                // filled by layoutDetailRow.
                table.setCharDataIsReady(true);
                table.layoutDetailRow(table.getVisibleDetailRowId(), tempRect);
                table.invalidate(tempRect);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the left button of a row: it opens a detail panel for a normal row, and on a detail
     * row it only clamps scrolling.
     */
    ByteListener rowClickListener = new ByteListener() {

        @Override
        public void onByteReceived(byte rowIndex) {
            if (table.isNotDetailRow(rowIndex)) {
                table.setVisibleDetailRowId(rowIndex);
                // The row is scrolled into view first; the returned rect positions the panel, and
                // the symbol sets the price precision.
                Rect rect = table.scrollToDetailRow(rowIndex);
                Details.stockName = table.getCellText(Integer.valueOf(rowIndex), 0);
                int precision = Instrument.lookupPrecision(Details.stockName);
                table.showDetailPanel(rowIndex, rect, precision);
                table.layoutDetailPanel(rowIndex, rect);

                String thisWidth = "" + rect.width() / 5;
                // Requests chart data for the symbol; the answer comes back through onMatrixLoaded
                // and chartRunnable.
                dataService.enqueueRequest(66, new String[] { table.getCellText(rowIndex, 0), "7", "G", "C" }, true);
            } else {
                table.clampScroll();
            }
            table.invalidate();
        }
    };

    /**
     * Handles right-button actions; the row arrives as an Object and is parsed from its string
     * form into a row index.
     */
    KeyValueListener actionListener = new KeyValueListener() {

        @Override
        public void onValueSet(String column, Object row) {
            if (column.equals("OPEN_DETAILS")) {
                Intent intent = new Intent(PersonalPage.this, Details.class);
                Details.stockName = table.getCellText(Integer.valueOf(row.toString()), 0);
                Details.isDerivative = true;
                startActivity(intent);
            } else if (column.equals("TRADE_ACTION")) {
                // Copies symbol, bid and ask text now, so the dialog still has them after the
                // table changes.
                tradeRow[0] = table.getCellText(Integer.valueOf(row.toString()), 0);
                tradeRow[1] = table.getCellText(Integer.valueOf(row.toString()), bidColumn);
                tradeRow[2] = table.getCellText(Integer.valueOf(row.toString()), askColumn);
                showDialogIfActive(PersonalPage.this, 69);
            }
        }

    };

    /**
     * Runs only in portrait. With the default setting it creates a new adapter on each call and
     * shows the list; otherwise it hides it. Landscape keeps the list hidden from onCreate.
     */
    private void setupNewsList() {
        if (lastIndex == 0) {
            if (useDefaultSetting) {
                newsAdapter = new NewsAdapter(this, android.R.layout.simple_list_item_1);
                newsList.setAdapter(newsAdapter);
                newsList.setVisibility(View.VISIBLE);
                newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        onNewsItemClick(arg0, arg1, arg2, arg3);
                    }
                });
            } else {
                newsList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pending chart matrices belong to the old page and are dropped.
     */
    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        this.chartUpdates.removeAllElements();
    }

    /**
     * Opens the options menu for the given view.
     */
    public void ShowoOpenOptionsMenu(View view) {
        openOptionsMenu();
    }

    /**
     * Only matrices whose first row has three values are queued; data must hold at least one row.
     */
    @Override
    public void onMatrixLoaded(float[][] data) {
        if (data[0].length == 3) {
            chartUpdates.add(data);
            table.post(chartRunnable);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        newsList.post(clearNewsRunnable);
    }

    /**
     * Ticker updates are skipped when lastIndex is 1. Otherwise codes[0] is made zero-based in the
     * caller's array on the UI thread, so 1 becomes 0.
     */
    @Override
    public void onIndexedRows(final int[] codes, final String[] rows) {
        super.onIndexedRows(codes, rows);
        if (lastIndex == 1)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codes[0] = codes[0] - 1;
                tickerView.setItem(rows, codes);
            }
        });
    }

    /**
     * Asks for confirmation on back; confirming logs the session out, finishes the activity and
     * moves the task to the background.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalPage.this);
        builder.setMessage(translations[169][languageIndex]);
        builder.setCancelable(true);
        builder.setPositiveButton(translations[134][languageIndex], new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                SessionManager.getInstance().logout();
                PersonalPage.this.finish();
                PersonalPage.this.moveTaskToBack(true);
            }
        });
        builder.setNegativeButton(translations[135][languageIndex], new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Binds views and splits the layout by display orientation; data loading starts in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lastIndex stores the display orientation value. 0 selects the portrait layout below, and
        // any other value the landscape one.
        lastIndex = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        resources = getResources();
        setContentView(R.layout.personal);

        tickerView = (TickerView) findViewById(R.id.tickerV);
        ImageView lefticon = (ImageView) findViewById(R.id.tickerlefticon);
        lefticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.start(PersonalPage.this);
            }
        });
        tabView = (CustomTabView) findViewById(R.id.customTabView);
        newsList = (ListView) findViewById(R.id.personalNewsList);
        titleView = (TextView) findViewById(R.id.pageTitle);

        if (lastIndex == 0) {
            tabView.attach(this);
            setupNewsList();
            findViewById(R.id.llPpYatikTitle).setVisibility(View.GONE);
        } else {
            // In landscape, titleView is re-pointed to the landscape title so updateTitle writes
            // into the visible view.
            tickerView.setVisibility(View.GONE);
            tabView.setVisibility(View.GONE);
            newsList.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            findViewById(R.id.tickerlefticon).setVisibility(View.GONE);
            leftShiftButton = (MTXImageButton) findViewById(R.id.btnPpLeftShift);
            rightShiftButton = (MTXImageButton) findViewById(R.id.btnPpRightShift);
            titleView = (TextView) findViewById(R.id.tvPpTitle);
            leftShiftButton.setOnSizeChangedListener(new IntPairListener() {
                @Override
                public void onSizeChanged(int width, int height) {

                }
            });
            rightShiftButton.setOnSizeChangedListener(new IntPairListener() {
                @Override
                public void onSizeChanged(int width, int height) {

                }
            });
            // The two shift buttons toggle sort order on column 1 in opposite directions.
            leftShiftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    table.toggleSortOrder(1, false);
                }
            });
            rightShiftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    table.toggleSortOrder(1, true);
                }
            });
        }

        // The table is bound after both branches because every layout uses it.
        table = (MTXTable) findViewById(R.id.MTXEffectTable);
        table.setParent(this);

        table.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llActivityBg);
        linearLayout.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

    }

    /**
     * Dialog 69 is created once with its title; its buttons are filled in onPrepareDialog because
     * tradeRow changes between showings.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
        case 69:
            Dialog dialog = new ReplaceMenuDialog(this);
            dialog.setTitle(TradeActivity.texts[18][languageIndex]);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Item 1009 opens preferences and 1008 opens settings; titles are re-applied in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu topMenu) {
        super.onCreateOptionsMenu(topMenu);
        topMenu.add(0, 1009, 0, translations[21][languageIndex]);
        topMenu.add(0, 1008, 1, translations[19][languageIndex]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        Intent intent;
        switch (item.getItemId()) {
        case (1008):
            startActivity(new Intent(this, Settings.class));
            break;
        case (1009):
            intent = new Intent(this, PersonalPreference.class);
            startActivity(intent);
            break;
        }
        return true;
    }

    /**
     * Detaches from the service and drops all queued work and pending runnables, so nothing is
     * drawn while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        DataService.clearListener(this);
        rowUpdates.removeAllElements();
        texts.removeAllElements();
        chartUpdates.removeAllElements();
        table.removeCallbacks(sendSymbolsRunnable);
        table.removeCallbacks(applyRowRunnable);
        table.removeCallbacks(refreshRunnable);
        table.removeCallbacks(chartRunnable);
        table.removeCallbacks(table.animationRunnable);
        table.pendingHighlights.removeAllElements();
        if (lastIndex == 0) {
            // News callbacks exist only when the news list was set up.
            if (useDefaultSetting) {
                newsList.removeCallbacks(addNewsRunnable);
                newsList.removeCallbacks(clearNewsRunnable);
            }
            tickerView.stopScroll();
        }
    }

    /**
     * Rebuilds the trade dialog buttons from tradeRow on every showing. Button 0 passes true with
     * the parsed bid, button 1 false with the parsed ask, and button 2 has no listener.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 69:
            final ReplaceMenuDialog replaceDialog = (ReplaceMenuDialog) dialog;
            replaceDialog.reset();
            replaceDialog.setButton(0, TradeActivity.texts[16][languageIndex], R.drawable.selector_btn_green, new View.OnClickListener() {
                public void onClick(View v) {
                    openNewOrder(true, tradeRow[0], ErrorMessages.parsePrice(tradeRow[1]));
                }
            });
            replaceDialog.setButton(1, TradeActivity.texts[17][languageIndex], R.drawable.selector_btn_red, new View.OnClickListener() {
                public void onClick(View v) {
                    openNewOrder(false, tradeRow[0], ErrorMessages.parsePrice(tradeRow[2]));
                }
            });
            replaceDialog.setButton(2, translations[16][languageIndex], R.drawable.selector_btn_black, null);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Titles are set again here so a language change since the menu was created is shown.
        menu.getItem(0).setTitle(translations[21][languageIndex]);
        menu.getItem(1).setTitle(translations[19][languageIndex]);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces tradeRow with the array saved in onSaveInstanceState.
        tradeRow = savedInstanceState.getStringArray("tradeActionSelectedRow");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A set isReady skips this resume once and is consumed.
        if (isReady) {
            isReady = false;
            return;
        }
        activeTab = 0;
        setupNewsList();
        // resetPage needs the adapter that setupNewsList has just created.
        resetPage();
        updateTitle();

        dataService = DataService.attachListener(this, 1);

        loadSymbols(symbolList);

        // Without a bound service it is started; otherwise binding is handled at once through
        // onServiceBound.
        if (dataService == null)
            startDataServiceSafely(new Intent(this, DataService.class));
        else
            onServiceBound(dataService);

        // With no network the page is closed.
        if (!isNetworkConnected(getBaseContext())) {
            onClose();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putStringArray("tradeActionSelectedRow", tradeRow);
    }

    /**
     * Uses the same reversed index as getView, so the clicked row maps to the drawn item; element
     * 0 is its code.
     */
    public void onNewsItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, NewsDetails.class);
        NewsDetails.fromReminder = true;
        NewsDetails.newsId = newsAdapter.getItem(newsAdapter.lastPosition - position)[0];
        startActivity(intent);
    }

    @Override
    public void onCodeMessage(int code, String message) {
        // Carriage returns become spaces before queuing; the item is added on the UI thread
        // through addNewsRunnable.
        String[] slices = new String[] { Integer.toString(code), message.replace('\r', ' ') };
        texts.add(slices);
        newsList.post(addNewsRunnable);
        if (!newsStarted) {
            newsStarted = true;
            requestNews();
        }
    }

    /**
     * In portrait with the default setting it sends request 56 first, and requestNews follows the
     * first code message; otherwise the symbol request goes out directly.
     */
    @Override
    public void onServiceBound(DataService dataService) {
        this.dataService = dataService;

        if (lastIndex == 0 && useDefaultSetting) {
            dataService.enqueueRequest(56, new String[] { "6" }, true);
        } else {
            requestNews();
        }

    }

    /**
     * Empties the table, queues and pending runnables and clears tableActive, so late callbacks
     * from an earlier session are not applied.
     */
    public void resetPage() {

        table.clearRows();
        chartUpdates.removeAllElements();
        texts.removeAllElements();
        rowUpdates.removeAllElements();

        table.removeCallbacks(applyRowRunnable);
        table.removeCallbacks(refreshRunnable);
        table.removeCallbacks(chartRunnable);
        table.removeCallbacks(table.animationRunnable);

        newsStarted = false;
        table.pendingHighlights.removeAllElements();
        tableActive = false;
        // The adapter exists only under this condition, which setupNewsList also checks.
        if (lastIndex == 0 && useDefaultSetting) {
            newsAdapter.clear();
            newsList.removeCallbacks(addNewsRunnable);
            newsList.removeCallbacks(clearNewsRunnable);
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        super.onTabSelected(tabIndex);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ticker is updated only once it has been bound.
                if (tickerView != null)
                    tickerView.setItemCount(BaseActivity.lastStatus);
            }
        });
    }

    /**
     * indexes[1] is the column count. Example: 8 columns in portrait gives {0,1,2,-1,-1,-1,-1,-1};
     * landscape would show the first six.
     */
    public void initTable(int[] indexes, String[] fields) {
        columnIndexes = new byte[indexes[1]];
        Arrays.fill(columnIndexes, (byte) -1);
        // portrait shows the first 3 columns, landscape the first 6
        if (BaseActivity.lastIndex == 0) {
            for (int i = 0; i < columnIndexes.length && i < 3; ++i)
                columnIndexes[i] = (byte) i;
        } else {
            for (int i = 0; i < columnIndexes.length && i < 6; ++i)
                columnIndexes[i] = (byte) i;
        }
        // tableRows takes its length from fields, which can differ from the column count in
        // indexes[1].
        String[][] values = new String[fields.length][2];
        for (int i = 0; i < fields.length; ++i) {
            values[i][0] = fields[i];
            values[i][1] = null;
        }
        tableRows = values;
        columnStates = new byte[columnIndexes.length];
        Arrays.fill(columnStates, (byte) 0);
        // Requires at least two columns.
        columnStates[1] = 5;
    }

    /**
     * Fills symbolList from saved rows, with null exchange names that fillExchanges then fills in.
     * With none saved, three default indexes are stored and used.
     */
    public void loadSymbols(Vector<String[]> symbolList) {
        try {
            symbolList.clear();
            String[][] records = NetworkUtils.cursorToArray(dbHelper.queryColumns("PersonalPage", LocalDatabase.codeColumns));
            if (records == null || records.length == 0) {
                // no saved symbols yet: store and use the default indexes
                String symbols[] = { "XU030", "XU050", "XU100" };
                dbHelper.insertPersonalPages(symbols);
                symbolList.add(new String[] { "XU030", "IMKB Endeksleri" });
                symbolList.add(new String[] { "XU050", "IMKB Endeksleri" });
                symbolList.add(new String[] { "XU100", "IMKB Endeksleri" });
                // Defaults already carry exchange names, so the fill step is skipped.
                return;
            } else {
                int i;
                for (i = 0; i < records.length; i++)
                    symbolList.add(new String[] { records[i][0], null });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // A failed fill is ignored and leaves exchange names null, so applyRowRunnable treats
            // those rows as neither stock nor derivative.
            dbHelper.fillExchanges(symbolList);
        } catch (Exception e) {
        }
    }

    /**
     * With the header, the count goes first. Example: symbols A, B, C give {"3","A","B","C"}, and
     * {"A","B","C"} without it.
     */
    public String[] buildSymbolArray(Vector<String[]> symbolList, boolean addGroupHeader) {
        String[] symbols = new String[symbolList.size() + (addGroupHeader ? 1 : 0)];
        int i;
        for (i = 0 + (addGroupHeader ? 1 : 0); i - (addGroupHeader ? 1 : 0) < symbolList.size(); ++i)
            symbols[i] = symbolList.elementAt(i - (addGroupHeader ? 1 : 0))[0];
        if (addGroupHeader)
            symbols[0] = "" + symbolList.size();
        return symbols;
    }

    /**
     * The ticker count is updated only in portrait, where the ticker is shown.
     */
    public void updateTitle() {
        titleView.setText(translations[14][languageIndex]);
        if (lastIndex == 0)
            tickerView.setItemCount(lastStatus);
    }

    /**
     * Clearing tableActive makes data rows wait for a new header row.
     */
    public void requestNews() {
        dataService.enqueueRequest(55, buildSymbolArray(symbolList, true), true);
        tableActive = false;
    }

    /**
     * A header row (codes[0] == 0) rebuilds the columns. Other rows target table row codes[0]-1
     * and are queued as RowUpdate for applyRowRunnable.
     */
    @Override
    public void onPositionsLoaded(int[] codes, String[] fields, int[] indexes, boolean useDefaultStyle) {

        int i;

        if (codes[0] == 0) {
            // header row: column titles
            rowUpdates.removeAllElements();
            // Headers with five or fewer fields are ignored, and the table stays inactive.
            if (fields.length > 5) {
                tableActive = true;
                fields = reorderByIndex(fields, indexes);
                initTable(codes, fields);
                table.post(refreshRunnable);
            }
        } else {
            if (tableActive == false)
                return;
            String[] rowValues = null;
            // Fewer indexes than header columns means a partial update. Example: codes[0]=3 with
            // indexes {4,7} sets cells 4 and 7 of row 2 and keeps the rest.
            if (indexes.length < tableRows.length) {
                // partial update: merge changed cells into the current row
                if (codes[0] - 1 >= table.getRowCount())
                    return;
                // The row must already exist in the table; earlier the update is dropped.
                rowValues = table.getRowTexts(codes[0] - 1);
                for (i = 0; i < indexes.length; i++)
                    rowValues[indexes[i]] = fields[i];
            } else
                rowValues = reorderByIndex(fields, indexes);
            String[][] cellRows = new String[rowValues.length][2];
            for (i = 0; i < rowValues.length; ++i) {
                cellRows[i][0] = rowValues[i];
                cellRows[i][1] = null;
            }
            int[] flags = new int[rowValues.length];
            Arrays.fill(flags, 0);
            // Only column 1 carries the flag, taken from codes[5].
            flags[1] = codes[5];
            RowUpdate rowUpdate = new RowUpdate();
            rowUpdate.flags = flags;
            rowUpdate.cellRows = cellRows;
            rowUpdate.useDefaultStyle = useDefaultStyle;
            rowUpdate.rowIndex = codes[0] - 1;
            rowUpdates.add(rowUpdate);
            table.post(applyRowRunnable);
        }
    }

}
