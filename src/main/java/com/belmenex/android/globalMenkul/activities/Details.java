/*
 * Shows the details screen for the instrument named by the static stockName field. In orientation
 * 0 it shows a list of label/value rows, a small line chart and buy/sell buttons; in any other
 * orientation it shows a ChartScreen. onPositionsLoaded queues row updates from DataService and
 * posts updateRowsTask to the list. Each run of that task applies one queued update, inserts new
 * rows by key and flashes changed values through highlightQueue and clearHighlightTask.
 * onServiceBound requests chart data, and onMatrixLoaded draws it only after onPageSelected has
 * set chartRequested. onResume resets and reattaches, onPause detaches and drops pending work, and
 * the options menu opens related screens behind session and license checks.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;

import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorSeries;
import charts.core.android.lib.indicator.IndicatorType;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.g.a_2;
import com.github.mikephil.charting.charts.g.b_2;
import com.solrera.internal.charting.ui.ChartScreen;
import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LicenseType;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.c2dm.PriceReminderActivity;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.util2.DialogHelper;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.IliskiliHaberBasligiActivity;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import belmenex.main.View.CustomTabView;

public class Details extends BaseActivity {
    /**
     * Static symbol of the shown instrument: it must be set before the activity starts, because
     * onCreate, onResume, every data request and every menu action read it.
     */
    public static String stockName;
    /**
     * Read once when the class is initialized, so it keeps the background color the theme had at
     * that moment; highlights are reset to this value.
     */
    public static final int themeBackground = ThemeManager.getInstance().getBackgroundColor();

    private Button rightTradeButton;
    private Button leftTradeButton;
    private LineChart chartView;
    /**
     * Chart parts received so far while a split chart response is being joined in onMatrixLoaded;
     * null when no join is in progress.
     */
    private float[][] pendingChartData;
    /**
     * Total number of chart points onMatrixLoaded waits for before drawing a joined response;
     * onPageSelected sets it from its position argument.
     */
    private int expectedChartCount = 0;
    private DataService dataService2;
    public ListView detailList;
    private boolean inFavorites = false;
    private Instrument userAccount;
    public RowAdapter rowAdapter;
    private TextView headerView0;
    private TextView headerView1;
    private TextView headerView2;
    /**
     * Background color for the value cell, keyed by list position rather than by row key; getView
     * paints it and clearHighlightTask resets it.
     */
    public HashMap<Integer, Integer> highlightColors = new HashMap<Integer, Integer>();
    /**
     * Maps a row key (keys[0] of an update) to its position in rowAdapter, so later updates to the
     * same key overwrite the same row.
     */
    public HashMap<Integer, Integer> rowIndexByKey = new HashMap<Integer, Integer>();
    private TextView pageTitleView;
    /**
     * Holds a row key, not a position: updateRowsTask compares it with keys[0] to decide which
     * row's update drives the price-direction icon.
     */
    public int matchRowIndex = -1;
    public int rowIndexA = -1;
    public int rowIndexB = -1;
    public int rowIndexC = -1;
    /**
     * Position the next unseen row key will take; resetState and the header message in
     * updateRowsTask set it back to 0.
     */
    public int nextRowNumber = 2;
    private ArrayList<String> favorites;

    /**
     * Entries are {list position, elapsedRealtime deadline in ms, flag}; clearHighlightTask takes
     * them from the front in the order updateRowsTask added them.
     */
    protected Vector<long[]> highlightQueue = new Vector<long[]>(1, 1);

    /**
     * FIFO hand-off between onPositionsLoaded and updateRowsTask; each posted run of the task
     * consumes exactly one element.
     */
    protected Vector<RowUpdate> updateQueue = new Vector<RowUpdate>(1, 1);
    /**
     * Gate for onMatrixLoaded: chart data is ignored until onPageSelected sets this, and onResume
     * and onPause clear it.
     */
    boolean chartRequested = false;

    /**
     * Column shift used by RowAdapter.getColumnValue; in this class it is only ever set to 0.
     */
    int columnOffset = 0;

    /**
     * One row update as delivered to onPositionsLoaded: texts[i] goes into cell columns[i],
     * keys[0] identifies the row, keys[5] carries the direction code, and highlight false makes
     * the change flash.
     */
    public class RowUpdate {
        int[] keys;
        String[] texts;
        int columns[];
        boolean highlight;
    }

    /**
     * Adapter whose items are three-cell String arrays (label, value, third cell) built by
     * updateRowsTask; the arrays are changed in place, so notifyDataSetChanged is enough to redraw
     * them.
     */
    public class RowAdapter extends ArrayAdapter<String[]> {
        Context context;

        public RowAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            this.context = context;
        }

        @Override
        public String[] getItem(int arg0) {
            return super.getItem(arg0);
        }

        // value of the column shifted by columnOffset, falling back to the plain column when empty
        public String getColumnValue(String[] row, int index) {
            // For example, with columnOffset 1 and index 1, row {"a","10","12"} gives "12"; if
            // row[2] is null or only whitespace, it gives "10".
            if (row[index + columnOffset] != null) {
                return row[index + columnOffset].trim().length() < 1 ? row[index]
                        : row[index + columnOffset];
            }
            return row[index];
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                LinearLayout row = null;
                // Recycled rows are reused as they are, so each property that differs between rows
                // has to be set on every call.
                if (convertView != null) {
                    row = (LinearLayout) convertView;
                } else {
                    row = (LinearLayout) View.inflate(context,
                            R.layout.detaylistrow2, null);
                }
                TextView tv1 = (TextView) row.findViewById(R.id.tv1);
                TextView tv2 = (TextView) row.findViewById(R.id.tv2);
                TextView tv3 = (TextView) row.findViewById(R.id.tv3);
                ImageView iv1 = (ImageView) row.findViewById(R.id.iv1);
                // The theme text color set here is then replaced by black for all three cells, so
                // only the row background follows the theme.
                row.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
                tv1.setTextColor(ThemeManager.getInstance().getTextColor());
                tv2.setTextColor(ThemeManager.getInstance().getTextColor());
                tv3.setTextColor(ThemeManager.getInstance().getTextColor());
                String[] data = getItem(position);
                tv1.setText(data[0]);
                tv2.setText(data[1]);
                tv3.setText(data[2]);
                tv1.setTextColor(Color.BLACK);
                tv2.setTextColor(Color.BLACK);
                tv3.setTextColor(Color.BLACK);
                tv1.setTextSize(11);
                tv2.setTextSize(11);
                tv3.setTextSize(11);

                if (bidFields[BaseActivity.languageIndex].equals(data[0])
                        || askFields[BaseActivity.languageIndex].equals(data[0])) {
                    tv2.setText(data[1]);
                }

                // Only the row whose label matches the last-price field for the current language
                // shows the up/down icon that updateRowIcon chose.
                if (Details.lastFields[BaseActivity.languageIndex].equals(data[0])) {
                    iv1.setImageDrawable(indicatorIcon);
                    iv1.setVisibility(View.VISIBLE);
                } else {
                    iv1.setImageDrawable(null);
                    iv1.setVisibility(View.INVISIBLE);
                }


                // Positions without an entry keep whatever background the recycled cell already
                // had.
                if (highlightColors.get(position) != null) {
                    tv2.setBackgroundColor(highlightColors.get(position));
                }

                return row;
            } catch (Exception e) {
                logError(e);
            }
            // On any exception the error is logged and the plain ArrayAdapter view is returned, so
            // the list still gets a view for this position.
            return super.getView(position, convertView, parent);
        }
    }

    public static boolean isDerivative = false;
    public static String instrumentKind = "";




    /**
     * Posted 1100 ms after each flash starts. It removes the oldest queued highlight and resets
     * that position to the theme background only if its 1000 ms deadline has passed; an entry
     * taken before its deadline is dropped without a color change.
     */
    Runnable clearHighlightTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run consumes one entry, which matches the one post per entry made in
                // updateRowsTask.
                long[] hl = highlightQueue.elementAt(0);
                highlightQueue.remove(0);
                if (SystemClock.elapsedRealtime() >= (long) hl[1]) {
                    if (hl[2] == 0) {
                        highlightColors.put((int) hl[0], themeBackground);
                    } else {
                        highlightColors.put((int) hl[0], themeBackground);
                    }
                    rowAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                logError(e);
                logDebug("----------------DETAY HIGHLIGH Exception-------------");
            }
        }
    };

    /**
     * Row arrays by row key; it tells updateRowsTask whether a key needs a new row or an in-place
     * update.
     */
    HashMap<Integer, String[]> rowsByKey = new HashMap<Integer, String[]>();

    /**
     * Runs on the list's thread and applies the oldest queued RowUpdate. A key of 0 is a header
     * message that restarts the list; any other key either adds a row or updates an existing one.
     */
    Runnable updateRowsTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (updateQueue.size() < 1)
                    return;
                int[] keys = updateQueue.elementAt(0).keys;
                String[] texts = updateQueue.elementAt(0).texts;
                int[] columns = updateQueue.elementAt(0).columns;
                boolean highlight = updateQueue.elementAt(0).highlight;
                updateQueue.remove(0);
                // Header message: it empties all row state and enables later updates, and its
                // first three texts become the column headers, so it has to come before any rows.
                if (keys[0] == 0) {
                    rowAdapter.clear();
                    dataReady = true;
                    rowsByKey.clear();
                    rowIndexByKey.clear();
                    nextRowNumber = 0;
                    headerView0.setText(texts[0]);
                    headerView1.setText(texts[1]);
                    headerView2.setText(texts[2]);
                    return;
                }

                // Updates that arrive before a header message, or after onPause or onResume
                // cleared the flag, are dropped.
                if (dataReady == false)
                    return;


                // As long as the match row is not yet known, a row whose second text matches the
                // last-price pattern for the language becomes the match row; lastFields is used as
                // a regular expression here.
                if (rowIndexA == -1 || matchRowIndex == -1 || (AppConfig.getInstance().usesExtendedRows() && (rowIndexB == -1 || rowIndexC == -1))) {
                    if (texts[1].matches(lastFields[languageIndex]))
                        matchRowIndex = keys[0];
                }
                // keys[5] of the match row picks the icon: 50 up, 51 down, anything else none.
                if (keys[0] == matchRowIndex) {
                    updateRowIcon(keys[5]);
                }


                // Positions are given out in the order keys first appear: after a header, keys 7
                // and then 9 take positions 0 and 1, and nextRowNumber ends at 2.
                if (rowIndexByKey.get(keys[0]) == null) {
                    rowIndexByKey.put(keys[0], nextRowNumber);
                    nextRowNumber++;
                }

                String[] row = rowsByKey.get(keys[0]);

                // A new key gets a fresh three-cell array; cells not named in columns stay null
                // until a later update fills them.
                if (row == null) {
                    row = new String[3];
                    for (int i = 0; i < columns.length; i++) {
                        row[columns[i]] = texts[i];
                    }
                    rowsByKey.put(keys[0], row);
                    rowAdapter.insert(row, rowIndexByKey.get(keys[0]));
                } else {
                    // The adapter item is the same array that was inserted, so writing its cells
                    // changes the displayed row directly.
                    row = rowAdapter.getItem(rowIndexByKey.get(keys[0]));
                    for (int i = 0; i < columns.length; i++) {
                        row[columns[i]] = texts[i];
                    }

                    // For example, an update to key 7 at position 0 paints position 0 in
                    // highlightColor, queues {0, now+1000, 0} and posts the clear task for 1100 ms
                    // later, so the color is reset after about one second.
                    if (highlight == false) {
                        highlightColors.put(rowIndexByKey.get(keys[0]), highlightColor);
                        highlightQueue
                                .add(new long[]{
                                        rowIndexByKey.get(Integer
                                                .valueOf(keys[0])),
                                        SystemClock.elapsedRealtime()
                                                + 1000, 0});
                        detailList.postDelayed(clearHighlightTask, 1100);
                    }


                    rowAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    };

    /**
     * Flash color for changed values; it must differ from themeBackground for the flash to be
     * visible.
     */
    public int highlightColor = Color.rgb(235, 180, 14);
    Drawable indicatorIcon;


    private CustomTabView bottomBar;

    /**
     * Chooses the layout by orientation: 0 wires the list, headers, trade buttons, options button
     * and small chart; any other value hands the screen to chartController and makes sure an
     * indicator is selected, with VOLUME as the default.
     */
    private void initViews() {

        lastIndex = NetworkUtils.getOrientation(this);
        resources = getResources();

        // Positions 0 and 1 get the theme background in advance so the first rows start
        // unhighlighted.
        if (lastIndex == 0) {
            setContentView(R.layout.detay3);
            highlightColors.put(0, themeBackground);
            highlightColors.put(1, themeBackground);
            rowIndexByKey = new HashMap<Integer, Integer>();
            detailList = (ListView) findViewById(R.id.detayList);


            rowAdapter = new RowAdapter(this, R.layout.detaylistrow,
                    android.R.id.text1);
            detailList.setAdapter(rowAdapter);
            bottomBar = (CustomTabView) findViewById(R.id.bottomBar);
            bottomBar.attach(this);
            pageTitleView = (TextView) findViewById(R.id.pageTitle);

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int listW = (int) (display.getWidth() - (detailList.getListPaddingLeft() + detailList.getListPaddingRight() + dpToPx(50))) / 4;

            leftTradeButton = (Button) findViewById(R.id.tradeLeftBtn);
            rightTradeButton = (Button) findViewById(R.id.tradeRightBtn);

            headerView0 = (TextView) findViewById(R.id.listHeaderTV0);
            headerView1 = (TextView) findViewById(R.id.listHeaderTV1);
            headerView2 = (TextView) findViewById(R.id.listHeaderTV2);

            View v = findViewById(R.id.rootlayout);
            v.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
            optionsButton = (Button) findViewById(R.id.btnShowDetailOptions);
            optionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Details.this.openOptionsMenu();

                }
            });

            chartView = (LineChart) findViewById(R.id.detaychart);
            b_2.e(chartView, chartStyle);
        } else {
            // In chart mode detailList, rowAdapter and the header views stay null, which is why
            // the other methods check lastIndex before using them.
            chartController.initViews();
            if (IndicatorManager.getInstance().selectedIndicator == null)
                IndicatorManager.getInstance().selectedIndicator = new IndicatorSeries(IndicatorType.VOLUME);
        }
    }

    /**
     * Shows the buy and sell buttons only for instruments whose exchange name is one of the listed
     * equity or derivatives markets; derivatives also need an underscore in the symbol. If the
     * exchange lookup fails, symbolKind stays null and the buttons are hidden.
     */
    private void updateTradeButtons() {
        if (lastIndex != 0)
            return;

        String symbolKind = null;
        try {
            symbolKind = dbHelper.getExchangeByCode(stockName);
        } catch (Exception e) {

        }

        boolean isViop = "BIST Vadeli Islem ve Opsiyon Piyasasi"
                .equals(symbolKind)
                || "IMKB Vadeli ve Opsiyon Piyasasi".equals(symbolKind);

        // A derivatives-market symbol without an underscore does not count, so it gets no trade
        // buttons.
        if (isViop && stockName.indexOf('_') != -1) {
            isViop = true;
        } else if (isViop) {
            isViop = false;
        }

        boolean isBist = "BIST Pay Piyasasi".equals(symbolKind)
                || "IMKB Hisse Senedi".equals(symbolKind);

        if (isBist || isViop) {
            leftTradeButton.setVisibility(View.VISIBLE);
            rightTradeButton.setVisibility(View.VISIBLE);
            final View.OnClickListener orderListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String bid = "";
                    String ask = "";
                    // Reads the current bid and ask from whichever rows carry those labels; if a
                    // label is missing, its price stays "" and is still passed to parsePrice.
                    for (int i = 0; i < rowAdapter.getCount(); i++) {
                        final String[] data = rowAdapter.getItem(i);
                        if (bidFields[languageIndex].equals(data[0])) {
                            bid = rowAdapter.getColumnValue(data, 1);
                        }
                        if (askFields[languageIndex].equals(data[0])) {
                            ask = rowAdapter.getColumnValue(data, 1);
                        }
                    }

                    // The left button opens a buy-side order (true) priced at the bid; the right
                    // one opens the other side (false) priced at the ask.
                    if (arg0.equals(leftTradeButton)) {
                        openNewOrder(true, stockName, ErrorMessages.parsePrice(bid));
                    } else if (arg0.equals(rightTradeButton)) {
                        openNewOrder(false, stockName, ErrorMessages.parsePrice(ask));
                    }

                }
            };
            leftTradeButton.setOnClickListener(orderListener);
            rightTradeButton.setOnClickListener(orderListener);
        } else {
            leftTradeButton.setVisibility(View.GONE);
            rightTradeButton.setVisibility(View.GONE);
        }
    }

    private boolean dataReady;
    public TextView barCountView;

    /**
     * Renders chart points: in list mode it draws into chartView, schedules the redraw on the UI
     * thread because the caller's thread is not known, and then queues request 58 for the same
     * symbol; in chart mode chartController draws the points.
     */
    private void drawChart(float[][] points) {
        if (lastIndex == 0) {
            b_2.l(chartView, points, chartPeriod,
                    1, chartStyle);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    chartView.invalidate();
                }
            });

            dataService2.enqueueRequest(58, new String[]{stockName}, true);
        } else {
            chartController.drawData(points);
        }
    }

    // request code of the selected chart period
    private String getChartPeriodCode() {
        // The default chartPeriod of 3 falls through to "G"; 0, 1 and 2 map to "1", "5" and "6".
        switch (chartPeriod) {
            case 0:
                return "1";

            case 1:
                return "5";

            case 2:
                return "6";

            default:
                return "G";
        }
    }

    /**
     * Records the expected chart size and prepares the view for it. It also opens the
     * chartRequested gate, so chart data arriving before this call is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        expectedChartCount = position;
        // Every rotation other than 0 shows the chart screen, as initViews chose.
        if (lastIndex != 0) {
            if (position == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartController.hideProgress();
                    }
                });

            }

            if (barCountView != null) {
                barCountView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (barCountView != null) {
                            // For example, with chartBarCount 150 this shows "150 Bar".
                            barCountView.setText(chartBarCount + " Bar");
                        }
                    }
                });
            }

        } else {
            if (position == 0) {
                chartView.setNoDataText("Grafik Datası bulunamadı");
            }
        }
        chartRequested = true;
    }

    /**
     * Loads the favorite symbols from the database; on error it uses an empty list, so favorites
     * is never null after this call. inFavorites then drives the menu title and the add/remove
     * choice.
     */
    public void loadFavorites() {
        try {
            favorites = dbHelper.getPersonalPages();
        } catch (Exception e) {
            favorites = new ArrayList<String>();
            logError(e);
        }
        inFavorites = favorites.contains(stockName);
    }

    /**
     * Besides the title or chart refresh, it sets activeTab from the static flags: 3 for "varant",
     * otherwise 0 for derivatives and 1 for the rest.
     */
    public void updateTitle() {
        if (lastIndex == 0) {
            pageTitleView.setText(stockName);
        } else {
            chartController.updateCharts();
        }

        if (instrumentKind.equals("varant")) {
            activeTab = 3;
        } else {
            if (isDerivative) {
                activeTab = 0;
            } else {
                activeTab = 1;
            }
        }
    }

    /**
     * Does nothing if the symbol is not a favorite; otherwise it removes it, clears the flag,
     * rewrites the stored list and shows a toast with the translated message.
     */
    public void removeFavorite() {
        if (!favorites.contains(stockName)) {
            return;
        }

        favorites.remove(stockName);
        inFavorites = false;
        saveFavorites();

        Toast.makeText(this, stockName + " " + translations[143][languageIndex], Toast.LENGTH_LONG).show();
    }

    /**
     * Chooses the arrow drawn by getView on the last-price row; any code other than 50 or 51
     * removes the icon.
     */
    public void updateRowIcon(int direction) {
        if (direction == 50) {
            indicatorIcon = getResources().getDrawable(ThemeManager.getInstance().getUpArrowIcon());
        } else if (direction == 51) {
            indicatorIcon = getResources().getDrawable(ThemeManager.getInstance().getDownArrowIcon());
        } else {
            indicatorIcon = null;
        }
    }

    private a_2 chartStyle;
    private ChartScreen chartController;
    public int chartBarCount = 150;
    public int chartPeriod = 3;

    /**
     * Builds the chart style and chartController before initViews runs, because initViews passes
     * chartStyle to the small chart and calls chartController in chart mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // May return null for an unknown symbol; later code checks for null before calling methods
        // on it.
        userAccount = findSymbol(stockName);
        a_2.b_2 sb = new a_2.b_2();

        DecimalFormat df3;
        // Derivatives use the instrument's own precision; everything else, including an unknown
        // symbol, uses the app-wide stock fraction count.
        if (userAccount != null && userAccount.isDerivativesMarket()) {
            df3 = createGroupedFormat(userAccount.getPrecisionCount());
        } else {
            df3 = createGroupedFormat(DefaultApplication.getStockFractionCount());
        }

        sb.i(8);
        sb.a(Color.rgb(204, 41, 32));
        sb.d(df3);
        sb.b(Color.argb(150, 255, 132, 127));
        sb.e(Color.argb(50, 0, 0, 0));
        sb.h(Color.BLACK);
        sb.f(Color.BLACK);
        sb.g(false);
        chartStyle = sb.c();
        // Chart-mode data requests go out as request 66 with symbol, bar count, period code and
        // start time, the same request onServiceBound sends in list mode with "L".
        chartController = new ChartScreen(this) {

            @Override
            protected void requestChartData(int barCount, String curSymbol,
                                            String firstTime) {
                dataService2.enqueueRequest(66, new String[]{
                        getStockCode(), String.valueOf(barCount), getPeriodCode(),
                        firstTime}, false);
            }

            @Override
            public a_2 createChartConfig() {
                return chartStyle;
            }

            @Override
            protected String getStockCode() {
                return stockName;
            }
        };

        initViews();
    }

    /**
     * Item ids 1007, 1010, 1013, 1011, and for equities 1014 and 1015, are the ids
     * onOptionsItemSelected switches on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1007, 0, translations[33][languageIndex]);
        menu.add(0, 1010, 1, translations[103][languageIndex].toUpperCase(getCurrentLocale()));
        menu.add(0, 1013, 2, translations[141][languageIndex].toUpperCase(getCurrentLocale()));
        if (userAccount != null && userAccount.isEquity()) {
            menu.add(0, 1014, 3, "ARACI KURUM DAĞILIMI");
            menu.add(0, 1015, 4, "KADEME ANALİZİ");
        }

        // Price Reminder
        menu.add(0, 1011, 1, TradeActivity.texts[69][languageIndex].toUpperCase(getCurrentLocale()));

        return true;
    }

    /**
     * One alert is built up front and only its message changes per item; it is shown only when
     * sessionKey is null or "0", which blocks depth, price reminder, broker distribution and level
     * analysis.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setCancelable(false);
        alert.setTitle("Bilgi");
        alert.setMessage("Sayın kullanıcımız, derinlik fonksiyonu gecikmeli versiyonda çalışmamaktadır Abonelik işlemleri veya bilgi için Örnek Yatırım Şubeleri +900000000000 numaralı telefondan arayabilirsiniz.");


        alert.setButton(translations[11][languageIndex],
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        switch (item.getItemId()) {
            case 1007:
                if (sessionKey == null || sessionKey.equals("0")) {
                    alert.setMessage("Sayın kullanıcımız, derinlik fonksiyonu gecikmeli versiyonda çalışmamaktadır Abonelik işlemleri veya bilgi için Örnek Yatırım Şubeleri +900000000000 numaralı telefondan arayabilirsiniz.");
                    alert.show();
                    break;
                }

                Intent i = new Intent(this, Derinlik.class);
                // Derinlik reads these static fields, so they are set before the activity starts.
                Derinlik.isSingleMode = isDerivative;
                Derinlik.symbol = stockName;
                startActivity(i);
                break;
            case 1010:
                Intent i2 = new Intent(this, IliskiliHaberBasligiActivity.class);
                i2.putExtra("STOCK NAME", stockName);
                startActivity(i2);
                break;
            case 1013:
                if (inFavorites) {
                    removeFavorite();
                    break;
                }

                addFavorite();
                break;
            case 1011:

                if (sessionKey == null || sessionKey.equals("0")) {
                    alert.setMessage("Sayın kullanıcımız,  haber alarmı fonksiyonu gecikmeli versiyonda çalışmamaktadır. Abonelik işlemleri veya bilgi için Örnek Yatırım Şubeleri +900000000000 numaralı telefondan arayabilirsiniz.  ");
                    alert.show();
                    break;
                }

                Intent i11 = new Intent(this, PriceReminderActivity.class);
                i11.putExtra("STOCK NAME", stockName);
                startActivity(i11);

                break;
            case 1014:
                if (sessionKey == null || sessionKey.equals("0")) {
                    alert.setMessage("Sayın kullanıcımız,  aracı kurumlar dağılımı fonksiyonu gecikmeli versiyonda çalışmamaktadır. Abonelik işlemleri veya bilgi için Örnek Yatırım Şubeleri +900000000000 numaralı telefondan arayabilirsiniz. ");
                    alert.show();
                    break;
                }
                // BIST stocks need at least one of the two IMKB AKD licenses, and derivatives need
                // the VIOP AKD license; otherwise an error dialog is shown and nothing opens.
                if ((userAccount.isBistStock() && !LicenseType.hasLicense(LicenseType.UserLicenseTypeIMKBAKD) && !LicenseType.hasLicense(LicenseType.UserLicenseTypeIMKBAKDInstant)) || (userAccount.isDerivativesMarket() && !LicenseType.hasLicense(LicenseType.UserLicenseTypeVIOPAKD))) {
                    DialogHelper.showMessage(this, "Hata", "Sayın kullanıcımız,  lisansınız aracı kurumlar dağılımı bilgilerini içermemektedir.");
                    break;
                }
                Intent mCompanyIntentDistribution = new Intent(this, CompanyDistributionActivity.class);
                mCompanyIntentDistribution.putExtra("stock", stockName);
                startActivity(mCompanyIntentDistribution);
                break;
            case 1015:
                if (sessionKey == null || sessionKey.equals("0")) {
                    alert.setMessage("Sayın kullanıcımız, kademe analizi fonksiyonu gecikmeli versiyonda çalışmamaktadır. Abonelik işlemleri veya bilgi için Örnek Yatırım Şubeleri +900000000000 numaralı telefondan arayabilirsiniz. ");
                    alert.show();
                    break;
                }
                Intent mLevelAnalysisActivityIntent = new Intent(this, LevelAnalysisActivity.class);
                mLevelAnalysisActivityIntent.putExtra("stock", stockName);
                startActivity(mLevelAnalysisActivityIntent);
                break;
        }
        return true;
    }

    /**
     * Stops receiving data and closes both gates. In list mode it also empties the queues and
     * removes posted tasks, so no row update or highlight reset runs while the screen is paused.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            DataService.clearListener(this);
            chartRequested = false;
            dataReady = false;
            if (lastIndex == 0) {
                updateQueue.removeAllElements();
                highlightQueue.removeAllElements();
                detailList.removeCallbacks(updateRowsTask);
                detailList.removeCallbacks(clearHighlightTask);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Refreshes titles in the current language each time the menu opens; the favorite entry shows
     * remove or add text according to inFavorites.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.getItem(0).setTitle(translations[33][languageIndex]);
        menu.getItem(1).setTitle(translations[103][languageIndex].toUpperCase(getCurrentLocale()));
        MenuItem favoriteButton = menu.findItem(1013);
        if (favoriteButton != null) {
            if (inFavorites) {
                favoriteButton.setTitle(translations[142][languageIndex].toUpperCase(getCurrentLocale()));
            } else {
                favoriteButton.setTitle(translations[141][languageIndex].toUpperCase(getCurrentLocale()));
            }
        }

        //Price Reminder
        MenuItem priceReminderItem = menu.findItem(1011);

        // The price reminder entry is visible only while a push token exists.
        if (pushToken != null) {
            try {
                String title = TradeActivity.texts[69][languageIndex].toUpperCase(getCurrentLocale());
                priceReminderItem.setTitle(title);
            } catch (Exception e) {
            }
            priceReminderItem.setVisible(true);
        } else {
            priceReminderItem.setVisible(false);
        }

        return true;
    }

    private Button optionsButton;

    /**
     * A set isReady flag skips one full reload and is then cleared. Otherwise the order matters:
     * state is reset before the listener is attached, so old rows and queues are gone before new
     * data can arrive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isReady) {
            isReady = false;
            return;
        }

        resetState();
        updateTitle();

        updateTradeButtons();

        chartRequested = false;
        dataReady = false;
        // If no service is attached yet, the service is started; otherwise the chart request is
        // sent at once through onServiceBound.
        dataService2 = DataService.attachListener(this, 1);

        if (dataService2 == null) {
            startDataServiceSafely(new Intent(this, DataService.class));
        } else {
            onServiceBound(dataService2);
        }

        //favorite
        loadFavorites();
    }

    /**
     * Sends the initial chart request: in list mode request 66 with symbol, chartBarCount, the
     * period code and "L"; in chart mode chartController reloads its data.
     */
    @Override
    public void onServiceBound(DataService dataService) {
        dataService2 = dataService;
        if (lastIndex == 0) {
            dataService.enqueueRequest(66, new String[]{stockName,
                    String.valueOf(chartBarCount), getChartPeriodCode(), "L"}, true);
        } else {
            chartController.reloadData();
        }
    }

    /**
     * Does nothing if the symbol is already a favorite; otherwise it adds it, sets the flag,
     * rewrites the stored list and shows a confirmation toast.
     */
    public void addFavorite() {
        if (favorites.contains(stockName)) {
            return;
        }

        favorites.add(stockName);
        inFavorites = true;
        saveFavorites();

        Toast.makeText(this, stockName + " " + translations[144][languageIndex], Toast.LENGTH_LONG).show();
    }


    /**
     * List mode only: it drops queued and posted work and clears all row bookkeeping, so the next
     * header message starts from position 0.
     */
    public void resetState() {
        if (lastIndex == 0) {
            updateQueue.removeAllElements();
            highlightQueue.removeAllElements();
            detailList.removeCallbacks(updateRowsTask);
            detailList.removeCallbacks(clearHighlightTask);
            rowAdapter.clear();
            highlightColors.put(0, themeBackground);
            highlightColors.put(1, themeBackground);
            rowIndexByKey = new HashMap<Integer, Integer>();
            matchRowIndex = -1;
            rowIndexA = -1;
            rowIndexB = -1;
            rowIndexC = -1;
            nextRowNumber = 0;
            columnOffset = 0;
        }
    }

    /**
     * Entry point for row data from DataService. A header (keys[0] == 0) with exactly three texts
     * enables processing and drops everything still queued; each accepted update is queued and one
     * updateRowsTask run is posted for it.
     */
    @Override
    public void onPositionsLoaded(int[] keys, String[] texts, int[] columns,
                                  boolean highlight) {
        if (keys[0] == 0) {
            if (texts.length == 3) {
                dataReady = true;
            }
            updateQueue.removeAllElements();
            highlightQueue.removeAllElements();
        }
        // A header with a text count other than three does not enable processing, so later rows
        // are dropped until a valid header arrives.
        if (!dataReady)
            return;

        RowUpdate row = new RowUpdate();
        row.columns = columns;
        row.texts = texts;
        row.keys = keys;
        row.highlight = highlight;
        updateQueue.add(row);
        detailList.post(updateRowsTask);
    }

    /**
     * Draws chart data only after onPageSelected opened the gate. A response with at least
     * expectedChartCount points is drawn at once; smaller parts are joined, for example with
     * expectedChartCount 3, a part of 2 is kept and a later part of 1 makes 3 and is drawn.
     */
    @Override
    public void onMatrixLoaded(float[][] dataPoints) {
        if (chartRequested) {
            // chart data may arrive in parts; collect them until the expected count is reached
            if (dataPoints.length < expectedChartCount) {
                if (pendingChartData == null) {
                    pendingChartData = dataPoints;
                } else {
                    int baseLength = pendingChartData.length;
                    pendingChartData = Arrays.copyOf(pendingChartData, pendingChartData.length + dataPoints.length);
                    System.arraycopy(dataPoints, 0, pendingChartData, baseLength, dataPoints.length);
                    // Only the sum after a join is checked against the expected count, and only
                    // exact equality triggers drawing and clears the buffer.
                    if (pendingChartData.length == expectedChartCount) {
                        drawChart(pendingChartData);
                        pendingChartData = null;
                    }
                }
            } else {
                drawChart(dataPoints);
            }
        }
    }

    /**
     * Rewrites the whole PersonalPage table from the in-memory list: it clears the table first and
     * then inserts every favorite.
     */
    public void saveFavorites() {
        final String[] fav = new String[favorites.size()];
        favorites.toArray(fav);
        try {
            dbHelper.clearTable("PersonalPage");
            dbHelper.insertPersonalPages(fav);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.0 gives 100.5, which is truncated to 100.
     */
    int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
