/*
 * Shows the selected trading account's positions in a list grouped by kind, with a total row per
 * group and a final portfolio summary, and lets the user page through the data columns and open
 * order screens from a row. onResume checks the login and starts a SymbolDetailTask whose callback
 * stores the summary and hands the session's positions to groupItems. groupItems sorts them into
 * per-kind vectors and calls buildRows, which turns each group into SECTION, CONTENT and TOTAL Row
 * objects and posts a new SummaryAdapter on the UI thread. The group vectors, rows, sectionTitles,
 * rowTemplate and summary are shared between buildRows and SummaryAdapter, so the adapter's
 * position arithmetic depends on buildRows emitting the groups in the same order. The left and
 * right buttons change the adapter's pageNumber, and the title button reloads.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import app.trade.model.NamedValueTable;
import app.trade.model.PositionRow;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import app.trading.model.SecurityGroup;
import c.d.a.a.portfolio.PortfolioPositionRow;
import c.d.a.a.portfolio.PortfolioSummary;
import app.network.task.SymbolDetailTask;
import app.network.task.SymbolListTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class AccountSummaryActivity extends TradeActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Pressing it shows the wait dialog and starts a fresh SymbolDetailTask for the selected
     * account.
     */
    private Button titleButton;
    /**
     * Row picked through a row's menu icon; the DIALOG_ROW_MENU buttons read it when pressed, and
     * onSaveInstanceState/onRestoreInstanceState carry it through the application object rather
     * than the Bundle.
     */
    PositionRow selectedItem;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ListView listView;
    /**
     * Number of columns for the orientation: 3 when mode is 0, otherwise 5; nextPage uses it to
     * bound pageNumber and onCreate derives visibleColumns from it.
     */
    private int columnCount = 3;
    /**
     * Added to each column index in ColumnAdapter.getView when choosing a cell; it stays 0 in this
     * class.
     */
    private int columnOffset = 0;
    /**
     * Static, set from NetworkUtils.getOrientation in onCreate; 0 shows the bottom bar and tabs,
     * two data columns per row and allows row taps, while any other value hides them and shows
     * four data columns.
     */
    public static int mode;
    /**
     * The load in flight, if any; onPause, the wait dialog's neutral button and each reload refer
     * to the latest instance.
     */
    private SymbolDetailTask summaryTask;
    private OrderPreferences preferences;
    int rowParity;
    /**
     * Raw positions from the last successful groupItems call; ColumnAdapter indexes it directly.
     */
    public PositionRow[] items;
    /**
     * Read per position by ColumnAdapter.getView, columnTypes as the fraction-digit count for its
     * formatter and clickable to decide whether the menu icon is shown.
     */
    public int[] columnTypes;
    public boolean[] clickable;
    private LinearLayout headerLayout;
    private LinearLayout bottomView;
    /**
     * Starts as columnCount clamped by NetworkUtils.clampDensityLevel and is lowered in onResume
     * to the number of label rows when there are fewer.
     */
    private int visibleColumns;
    /**
     * Colors for contract titles: buyColor when the title contains LONG, sellColor when it
     * contains SHORT.
     */
    private int sellColor;
    private int buyColor;
    /**
     * Grouped format with zero fraction digits, used for Integer cells in ColumnAdapter.
     */
    private DecimalFormat intFormat;
    /**
     * Rows built by buildRows; the same list object is handed to SummaryAdapter, so clearing or
     * refilling it changes what the adapter holds.
     */
    ArrayList rows = new ArrayList();
    /**
     * Empty until onResume assigns ViopStrings.orderLabels; entry [r][0] is a column label, and
     * because the array is assigned by reference, buildRows' writes to [0][0] go into that shared
     * array.
     */
    String[][] rowTemplate = new String[0][0];
    /**
     * One title per emitted group in emit order, plus "Toplam Portföy" last; SummaryAdapter hands
     * them out to section rows in the order those rows are first drawn.
     */
    Vector<String> sectionTitles = new Vector<String>();
    private TextView headerText;
    /**
     * Null until the first buildRows posts an adapter, which is why onClick checks it before
     * paging.
     */
    private SummaryAdapter adapter = null;
    /**
     * Summary table from the last successful load; buildRows turns it into the final two rows.
     */
    private NamedValueTable summary;
    /**
     * Group vectors are created lazily in groupItems and only cleared on reload, never set back to
     * null, so a group that once had items still emits a section and a zero total after it
     * empties.
     */
    Vector<PositionRow> contractItems;
    Vector<PositionRow> fundItems;

    Vector<PositionRow> stockItems;
    Vector<PositionRow> otherItems;
    Vector<PositionRow> warrantItems;


    Vector<PositionRow> miscItems;

    /**
     * Runs when SymbolDetailTask finishes; status 1 is treated as success and anything else as an
     * error.
     */
    private Callback<NamedValueTable, PositionRow> summaryCallback = new Callback<NamedValueTable, PositionRow>() {
        @Override
        public void invoke(ServiceResult error, NamedValueTable result, PositionRow[] items) {
            try {
                // Wrapped because the wait dialog may not be showing, for example when the
                // activity was not active when it was requested.
                dismissDialog(DIALOG_WAIT_POSITIONS);
            } catch (Exception e) {
            }
            if (error.getStatus() == 1) {
                summary = result;
                // Groups the positions held by the session's selected account rather than the
                // items array passed to this callback.
                groupItems(getAccountInfo().getPositions());
            } else {
                // Stores the described error in the inherited message field and requests dialog 66
                // through showDialogIfActive.
                message = ErrorMessages.describe(error);
                showDialogIfActive(AccountSummaryActivity.this, 66);
            }
        }
    };


    /**
     * Looks up the views and sets columnCount and bar visibility from mode, so mode must be
     * assigned before this runs; the header layout is hidden because the list gets its own
     * inflated header text in onCreate.
     */
    private void initViews() {

        bottomView = (LinearLayout) findViewById(R.id.tradeBottomView);
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
        leftButton = (ImageButton) findViewById(R.id.tradeLeftBtn);
        rightButton = (ImageButton) findViewById(R.id.tradeRightBtn);
        listView = (ListView) findViewById(R.id.lvAccountSummary);

        headerLayout = (LinearLayout) findViewById(R.id.accountSummaryHeader);
        headerLayout.setVisibility(View.GONE);

        if (mode == 0) {
            columnCount = 3;
            bottomView.setVisibility(View.VISIBLE);
            ct.setVisibility(View.VISIBLE);
        } else {
            columnCount = 5;
            bottomView.setVisibility(View.GONE);
            ct.setVisibility(View.GONE);
        }

    }

    /**
     * Read on every call, so a change of selected account in SessionManager is picked up by the
     * next load or header update.
     */
    private TradeSession getAccountInfo() {
        return SessionManager.getInstance().getSelectedAccount();
    }

    /**
     * Needs headerText and listView already set, which is why onCreate calls it last, after
     * inflating the header.
     */
    private void applyTheme(ThemeManager theme) {
        ((LinearLayout) findViewById(R.id.llTradePortfolioMain)).setBackgroundColor(theme.getBackgroundColor());
        headerText.setTextColor(Color.rgb(239, 108, 10));
        headerText.setTextSize(theme.getHeaderTextSize(this));
        listView.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
    }


    /**
     * Turns the group vectors into the flat row list: for each non-null group in the fixed order
     * stock, contract, fund, warrant, other it adds a SECTION row, sorts the group by title, adds
     * one CONTENT row per item with its Double cells replaced by formatted strings, and a TOTAL
     * row of {"Tutar", amount}. It ends with the summary's label row and value row. Example: 2
     * stocks and 1 fund give 4 + 3 + 2 = 9 rows and titles Hisse, Fon, Toplam Portföy. If anything
     * throws, the exception is logged and no new adapter is posted.
     */
    private void buildRows() {
        try {
            sectionTitles.clear();
            rows.clear();
            // Precision per column: monetary digits by default, stock digits for column 3 of
            // stocks and warrants, 4 digits for contract column 3 and the contract total, 6 digits
            // for fund columns 2, 3 and 5.
            DecimalFormat allAmount = BaseActivity.createGroupedFormat(DefaultApplication.getMonetaryFractionCount());
            DecimalFormat refreshAmount = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
            DecimalFormat decimal6 = BaseActivity.createGroupedFormat(6);
            DecimalFormat decimal4 = BaseActivity.createGroupedFormat(4);

            if (stockItems != null) {
                // Every SECTION row shares the same rowTemplate array, so [0][0] holds whichever
                // name was written last; SummaryAdapter reads label rows from pageNumber (at least
                // 1) upward and takes the section name from sectionTitles instead.
                rowTemplate[0][0] = "Hisse";
                sectionTitles.add("Hisse");
                rows.add(new Row("Hisse", RowType.SECTION, rowTemplate, false));
                Vector<PositionRow> s = sortByName(stockItems);
                stockItems = s;
                // Summed from the raw Double before the cells are formatted; if column 2 is not a
                // Double the cast throws and the outer catch abandons the whole build.
                double total = 0.0D;

                for (Object stockItem : stockItems) {
                    PortfolioPositionRow item = (PortfolioPositionRow) stockItem;
                    Object data[] = item.toRow(BaseActivity.languageIndex);
                    total += ((Double) data[2]);
                    boolean clickable = false;
                    // A failed instrument lookup leaves the row without a menu icon instead of
                    // aborting the build; the icon is offered only when the instrument reports
                    // isEquity.
                    try {

                        Instrument sd = findSymbolWithVariant(item.getSymbol(), this);
                        if (sd != null) {
                            clickable = sd.isEquity();
                        }
                    } catch (Exception e) {
                    }
                    // Replaces Double cells in place with strings, because SummaryAdapter.getView
                    // casts each displayed cell to String; cells of other types keep their type.
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] instanceof Double) {
                            if (i == 3) {
                                data[i] = refreshAmount.format(((Double) data[i]));
                            } else {
                                data[i] = allAmount.format((Double) data[i]);
                            }

                        }
                    }
                    rows.add(new Row("Hisse", RowType.CONTENT, data, clickable));
                }
                // TOTAL rows for groups carry a two-element String[]; SummaryAdapter puts element
                // 0 and element 1 in its second and third labels.
                rows.add(new Row("Hisse", RowType.TOTAL, new String[]{"Tutar", allAmount.format(total)},
                        false));
            }

            if (contractItems != null) {
                rowTemplate[0][0] = "Sözleşme";
                sectionTitles.add("Sözleşme");
                // The name passed to Row is not stored by its constructor, so the differing
                // spellings here and in "Diger" below have no effect on display.
                rows.add(new Row("Sozlesme", RowType.SECTION, rowTemplate, false));
                Vector<PositionRow> ord = sortByName(contractItems);
                contractItems = ord;
                double total = 0.0D;
                for (Object contractItem : contractItems) {
                    PortfolioPositionRow item = (PortfolioPositionRow) contractItem;
                    Object data[] = item.toRow(BaseActivity.languageIndex);
                    total += ((Double) data[2]);
                    boolean clickable = false;
                    try {
                        Instrument sd = findSymbolWithVariant(item.getSymbol(), this);
                        if (sd != null) {
                            clickable = sd.isEquity();
                        }
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] instanceof Double) {
                            if (i == 3) {
                                data[i] = decimal4.format((Double) data[i]);
                            } else {
                                data[i] = allAmount.format((Double) data[i]);
                            }
                        }

                    }
                    rows.add(new Row("Sozlesme", RowType.CONTENT, data, clickable));
                }


                // The contract total uses 4 fraction digits, unlike the monetary format used for
                // the other group totals.
                rows.add(new Row("Sozlesme", RowType.TOTAL, new String[]{"Tutar", decimal4.format(total)},
                        false));
            }

            if (fundItems != null) {
                rowTemplate[0][0] = "Fon";
                rows.add(new Row("Fon", RowType.SECTION, rowTemplate, false));
                sectionTitles.add("Fon");
                Vector<PositionRow> ord = sortByName(fundItems);
                fundItems = ord;
                double total = 0.0D;
                for (Object fundItem : fundItems) {
                    PortfolioPositionRow item = (PortfolioPositionRow) fundItem;
                    Object data[] = item.toRow(BaseActivity.languageIndex);
                    // Funds, warrants and other positions total column 3, while stocks and
                    // contracts total column 2.
                    total += ((Double) data[3]);
                    boolean clickable = false;
                    try {
                        Instrument sd = findSymbolWithVariant(item.getSymbol(), this);
                        if (sd != null) {
                            clickable = sd.isEquity();
                        }
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] instanceof Double) {
                            // Example: a fund row's cells 2, 3 and 5 get 6 fraction digits, and
                            // any other Double cell gets the monetary digit count.
                            if (i == 2 || i == 3 || i == 5) {
                                data[i] = decimal6.format((Double) data[i]);
                            } else {
                                data[i] = allAmount.format((Double) data[i]);
                            }
                        }
                    }
                    rows.add(new Row("Fon", RowType.CONTENT, data, clickable));
                }
                rows.add(new Row("Fon", RowType.TOTAL, new String[]{"Tutar", allAmount.format(total)},
                        false));
            }

            if (warrantItems != null) {
                // No section name is written into rowTemplate[0][0] here, so it keeps the previous
                // group's name, which is not displayed.
                rows.add(new Row("Varant", RowType.SECTION, rowTemplate, false));
                sectionTitles.add("Varant");
                Vector<PositionRow> warrants = sortByName(warrantItems);
                warrantItems = warrants;
                double total = 0.0D;
                for (Object warrantItem : warrantItems) {
                    PortfolioPositionRow item = (PortfolioPositionRow) warrantItem;
                    Object data[] = item.toRow(BaseActivity.languageIndex);
                    total += ((Double) data[3]);
                    boolean clickable = false;
                    try {
                        Instrument sd = findSymbolWithVariant(item.getSymbol(), this);
                        if (sd != null) {
                            clickable = sd.isEquity();
                        }
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] instanceof Double) {
                            if (i == 3) {
                                data[i] = refreshAmount.format((Double) data[i]);
                            } else {
                                data[i] = allAmount.format((Double) data[i]);
                            }
                        }
                    }
                    rows.add(new Row("Varant", RowType.CONTENT, data, clickable));
                }

                rows.add(new Row("Varant", RowType.TOTAL, new String[]{"Tutar", allAmount.format(total)},
                        false));
            }

            if (otherItems != null) {
                rows.add(new Row("Diğer", RowType.SECTION, rowTemplate, false));
                sectionTitles.add("Diğer");
                Vector<PositionRow> ord = sortByName(otherItems);
                otherItems = ord;
                double total = 0D;
                for (Object otherItem : otherItems) {
                    PortfolioPositionRow item = (PortfolioPositionRow) otherItem;
                    Object data[] = item.toRow(BaseActivity.languageIndex);
                    total += ((Double) data[3]);
                    boolean clickable = false;
                    try {
                        Instrument sd = findSymbolWithVariant(item.getSymbol(), this);
                        if (sd != null) {
                            clickable = sd.isEquity();
                        }
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] instanceof Double) {
                            // Every Double cell in this group, including column 3, uses the
                            // monetary format.
                            data[i] = allAmount.format((Double) data[i]);
                        }
                    }
                    rows.add(new Row("Diger", RowType.CONTENT, data, clickable));
                }
                rows.add(new Row("Diger", RowType.TOTAL, new String[]{"Tutar", allAmount.format(total)},
                        false));
            }

            sectionTitles.add("Toplam Portföy");
            // The summary's label row is a String[] rather than String[][]; SummaryAdapter tells
            // these last two rows apart from group rows by their positions, size - 2 and size - 1.
            // A null summary throws here and is logged.
            rows.add(new Row(null, RowType.SECTION, summary.getLabels(BaseActivity.languageIndex), false));
            rows.add(new Row(null, RowType.TOTAL, summary, false));


            // Posted to the UI thread because buildRows runs from the load callback; each new
            // adapter starts again at pageNumber 1 with an empty section-title mapping.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new SummaryAdapter(getApplicationContext(), rows);
                    listView.setAdapter(adapter);
                }
            });
        } catch (Exception e) {

            BaseActivity.logError(e);

        }

    }

    /**
     * Buckets positions by kind code: 0 stock, 1 contract, 2 fund, 3 warrant, 5 other, and drops
     * any other code. Example: codes [0, 1, 0, 7] give two stocks and one contract. A null array
     * returns early, leaving the previous groups and list as they were. Existing vectors are
     * cleared first so a reload does not duplicate rows.
     */
    private void groupItems(PositionRow arg[]) {
        if (arg == null)
            return;
        items = arg;
        if (contractItems != null) {
            contractItems.clear();
        }

        if (fundItems != null) {
            fundItems.clear();
        }

        if (stockItems != null) {
            stockItems.clear();
        }

        if (warrantItems != null) {
            warrantItems.clear();
        }

        if (otherItems != null) {
            otherItems.clear();
        }

        if (miscItems != null) {
            miscItems.clear();
        }


        for (int i = 0; i < arg.length; i++) {
            switch (arg[i].getKind().getCode()) {
                default:
                    break;

                case 1:
                    if (contractItems == null) {
                        contractItems = new Vector<PositionRow>();
                    }
                    contractItems.add(arg[i]);
                    break;

                case 5:
                    if (otherItems == null) {
                        otherItems = new Vector<PositionRow>();
                    }
                    otherItems.add(arg[i]);
                    break;

                case 2:
                    if (fundItems == null) {
                        fundItems = new Vector<PositionRow>();
                    }
                    fundItems.add(arg[i]);
                    break;

                case 0:
                    if (stockItems == null) {
                        stockItems = new Vector<PositionRow>();
                    }
                    stockItems.add(arg[i]);
                    break;

                case 3:
                    if (warrantItems == null) {
                        warrantItems = new Vector<PositionRow>();
                    }
                    warrantItems.add(arg[i]);
                    break;
            }
        }
        buildRows();
    }

    /**
     * Sorts the vector in place by title with a bubble sort and returns the same vector. Example:
     * titles [C, A, B] become [A, C, B] and then [A, B, C] in the first pass. Sizes 0 and 1 are
     * returned unchanged. Titles are compared with String.compareTo, so the order is
     * case-sensitive, and every element must be a PortfolioPositionRow.
     */
    public Vector<PositionRow> sortByName(Vector<PositionRow> vector) {
        int length = vector.size() - 1;

        if ((length != 0) && length != -1) {
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length; j++) {
                    String name1 = ((PortfolioPositionRow) vector.get(j)).getTitle();
                    if (name1.compareTo(((PortfolioPositionRow) vector.get(j + 1)).getTitle()) > 0) {
                        PortfolioPositionRow temp = (PortfolioPositionRow) vector.get(j);
                        vector.set(j, vector.get(j + 1));
                        vector.set(j + 1, temp);
                    }
                }
            }
        }

        return vector;
    }

    @Override
    public void onClick(View v) {

        // Paging only changes which columns are drawn; the rows themselves are not rebuilt.
        if (v.equals(leftButton)) {

            if (adapter != null) {
                adapter.previousPage();
            }
        } else if (v.equals(rightButton)) {

            if (adapter != null) {
                adapter.nextPage();
            }
        } else if (v.equals(titleButton)) {

            // Reload path: the same wait dialog and callback as onResume, with a new
            // OrderPreferences read at press time.
            showDialogIfActive(this, DIALOG_WAIT_POSITIONS);
            summaryTask = new SymbolDetailTask(getAccountInfo(), new OrderPreferences(this), summaryCallback);
            summaryTask.execute();
        }
    }


    /**
     * Order matters: the layout must be set before initViews looks up views, mode before initViews
     * reads it, initViews before visibleColumns is derived from columnCount, and the header
     * inflated before applyTheme styles it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trade_portfolio_main);
        mode = NetworkUtils.getOrientation(this);
        initViews();

        sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
        buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);

        intFormat = BaseActivity.createGroupedFormat(0);
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);

        ImageView about = (ImageView) findViewById(R.id.tickerlefticon);
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                About.start(AccountSummaryActivity.this);
            }
        });

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        visibleColumns = NetworkUtils.clampDensityLevel(this, columnCount);

        final LayoutInflater inflater = getLayoutInflater();

        headerText = (TextView) inflater.inflate(R.layout.account_summary_list_header,
                listView, false);

        // Added as a non-selectable header, which makes list positions one greater than adapter
        // indexes in onItemClick.
        listView.addHeaderView(headerText, null, false);
        headerText.setText(texts[151][languageIndex] + " : ");


        new ColumnAdapter();


        applyTheme(ThemeManager.getInstance());

    }

    /**
     * Dialog ids: 68 is the wait dialog prepared in onPrepareDialog, 69 the row menu built in
     * onCreateDialog.
     */
    static final int DIALOG_WAIT_POSITIONS = 68;
    protected static final int DIALOG_ROW_MENU = 69;

    /**
     * Only the row menu is built here; every other id, including the wait dialog, comes from the
     * base class, and onPrepareDialog casts id 68 to ProgressDialog and uses its neutral button,
     * so the base class has to supply one.
     */
    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {


            case DIALOG_ROW_MENU: {
                Dialog rowMenu = new ReplaceMenuDialog(this);
                rowMenu.setTitle(texts[18][languageIndex]);
                return rowMenu;

            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Row taps work only when mode is 0. Position 0 is the header and position 1 is excluded as
     * well; for larger positions the row at getItem(position - 2) is stored in the application
     * object before the details screen starts.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View item, int position, long rowId) {
        if (mode != 0) {
            return;
        }
        if (adapter.equals(listView)) {
            if (position > 1) {
                final Intent intent = new Intent(this, PortfolioItemDetailsActivity.class);
                ((DefaultApplication) getApplication()).selectedPortfolioRow = (PositionRow) this.adapter
                        .getItem(position - 2);
                startActivity(intent);
            }
        }

    }

    /**
     * Cancels the pending load so its callback does not act on a paused screen; the try also
     * covers summaryTask being null when onResume returned early for the login redirect.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            summaryTask.cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on every showing, so the listeners are rebound to the current summaryTask and
     * selectedItem each time.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {


            case DIALOG_WAIT_POSITIONS:
                final ProgressDialog dlg = (ProgressDialog) dialog;
                dlg.setMessage(translations[71][languageIndex] + "...");

                // The neutral button dismisses the dialog and cancels the load unless it is
                // missing or already cancelled.
                dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                if (summaryTask == null || summaryTask.isCancelled()) {
                                    return;
                                }
                                summaryTask.cancel(true);
                            }
                        });
                dlg.getButton(DialogInterface.BUTTON_NEUTRAL).setText(
                        translations[16][languageIndex]);
                break;

            // reset is needed because the same dialog instance is reused across showings. Kind
            // code 1, the contract bucket in groupItems, sends the order to ViopNewOrderActivity
            // keyed by title; any other kind goes to IseNewOrderActivity keyed by symbol.
            case DIALOG_ROW_MENU:
                final ReplaceMenuDialog rowMenu = (ReplaceMenuDialog) dialog;
                rowMenu.reset();
                // The first (green) button passes true to putOrderExtras and the fee truncated to
                // int, so 12.75 becomes 12.
                rowMenu.setButton(0, texts[16][languageIndex],
                        R.drawable.selector_btn_green,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (selectedItem.getKind().getCode() == 1) {

                                    final Intent intent = new Intent(
                                            AccountSummaryActivity.this, ViopNewOrderActivity.class);
                                    ViopNewOrderActivity.putOrderExtras(AccountSummaryActivity.this, intent,
                                            true, selectedItem.getTitle(),
                                            (int) selectedItem.getFee(), selectedItem.getQuantity());
                                    startActivity(intent);
                                } else {

                                    final Intent intent = new Intent(
                                            AccountSummaryActivity.this, IseNewOrderActivity.class);
                                    IseNewOrderActivity.putOrderExtras(AccountSummaryActivity.this, intent,
                                            true, selectedItem.getSymbol(),
                                            (int) selectedItem.getFee(), selectedItem.getQuantity());

                                    startActivity(intent);
                                }
                            }
                        });
                // The second (red) button passes false; for non-contract rows it sends getRate
                // instead of getFee, also truncated to int.
                rowMenu.setButton(1, texts[17][languageIndex],
                        R.drawable.selector_btn_red,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedItem.getKind().getCode() == 1) {
                                    final Intent intent = new Intent(
                                            AccountSummaryActivity.this, ViopNewOrderActivity.class);
                                    ViopNewOrderActivity.putOrderExtras(AccountSummaryActivity.this, intent,
                                            false, selectedItem.getTitle(),
                                            (int) selectedItem.getFee(), selectedItem.getQuantity());
                                    startActivity(intent);
                                } else {
                                    final Intent intent = new Intent(
                                            AccountSummaryActivity.this, IseNewOrderActivity.class);
                                    IseNewOrderActivity.putOrderExtras(AccountSummaryActivity.this, intent,
                                            false, selectedItem.getSymbol(),
                                            (int) selectedItem.getRate(),
                                            selectedItem.getQuantity());
                                    startActivity(intent);
                                }
                            }
                        });
                // The third button has no listener of its own here.
                rowMenu.setButton(2, translations[16][languageIndex],
                        R.drawable.selector_btn_black, null);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {

        super.onRestoreInstanceState(bundle);
        // selectedItem comes from the application object, so it survives recreation only while the
        // process lives.
        selectedItem = ((DefaultApplication) getApplication()).quoteResponse;
    }

    /**
     * Runs on every resume, so returning to the screen always re-fetches. A logged-out session
     * finishes this activity, stores its intent as launchIntent and starts TradeLogin before any
     * load begins.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            final Intent currentIntent = getIntent();
            final Intent tradeLoginIntent = new Intent(this, TradeLogin.class);
            ((DefaultApplication) getApplication()).launchIntent = currentIntent;
            startActivity(tradeLoginIntent);
            return;
        }

        preferences = new OrderPreferences(this);

        // Labels must be loaded before buildRows runs, because section rows and nextPage read
        // rowTemplate.
        rowTemplate = ViopStrings.orderLabels;


        // Example: visibleColumns 5 with 4 label rows becomes 4.
        if (rowTemplate.length < visibleColumns) {
            visibleColumns = rowTemplate.length;
        }

        // While the session's flagged value is false, the symbol list is fetched behind dialog 77;
        // the callback only dismisses that dialog.
        if (!SessionManager.getInstance().flagged) {

            showDialogIfActive(AccountSummaryActivity.this, 77);
            SymbolListTask symbolListTask = new SymbolListTask(new Callback<HashMap<String, SecurityGroup>, Object>() {

                @Override
                public void invoke(ServiceResult aResult, HashMap<String, SecurityGroup> groups, Object[] sgArray) {
                    try {
                        dismissDialog(77);
                    } catch (Exception e) {
                    }
                }

            }, SessionManager.getInstance().getSelectedAccount());
            symbolListTask.execute();
        }


        // The header names either every account or the selected account's label, depending on the
        // stored preference.
        if (preferences.isShowAllAccounts()) {
            headerText.setText(texts[151][languageIndex] + " : " + texts[207][languageIndex]);
        } else {
            headerText.setText(texts[151][languageIndex] + " : "
                    + getAccountInfo().getLabel());
        }
        titleButton.setText(texts[131][languageIndex]
                .toUpperCase(BaseActivity.getCurrentLocale()));
        refresh();
        // The wait dialog is requested before the task starts so that the callback's dismissDialog
        // has something to close.
        showDialogIfActive(this, DIALOG_WAIT_POSITIONS);
        summaryTask = new SymbolDetailTask(getAccountInfo(), new OrderPreferences(this), summaryCallback);
        summaryTask.execute();

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ((DefaultApplication) getApplication()).quoteResponse = selectedItem;
    }

    private void refresh() {
    }

    /**
     * Adapter over the raw items array that draws each position as up to eight text columns with
     * an optional menu icon; it relies on columnTypes and clickable having an entry per position.
     */
    public class ColumnAdapter extends BaseAdapter {
        public ColumnAdapter() {
        }

        /**
         * Returns null instead of throwing when items is null or position is out of range.
         */
        @Override
        public PositionRow getItem(int position) {
            PositionRow row = null;
            try {
                row = items[position];
            } catch (Exception exception) {
                return null;
            }
            return row;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        /**
         * Inflates a new row for every call and ignores convertView. Column 0 is the title,
         * colored by LONG/SHORT for contracts; columns 1 to visibleColumns - 1 are shown and the
         * rest set to GONE. Example: visibleColumns 3 shows columns 1 and 2 and hides 3 to 7. Each
         * cell comes from o[columnOffset + i], with numbers right-aligned and anything else
         * centered.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ThemeManager theme = ThemeManager.getInstance();
            DecimalFormat formatter = BaseActivity.createGroupedFormat(columnTypes[position]);
            DecimalFormat allAmount = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.trade_row_layout_new, parent, false);
            rowParity = position % 2;
            ImageView columnImage = (ImageView) layout.findViewById(R.id.columnImage);
            columnImage.setImageResource(theme.getMenuIconResource());
            if (clickable[position]) {

                columnImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // selectedItem is set before the dialog is requested, because the menu
                        // buttons read it when pressed.
                        outerActivity().selectedItem = getItem(position);
                        showDialogIfActive(AccountSummaryActivity.this, DIALOG_ROW_MENU);
                    }
                });
                columnImage.setVisibility(ImageView.VISIBLE);
            } else {
                columnImage.setVisibility(ImageView.INVISIBLE);
                columnImage.setOnClickListener(null);
            }

            int i;
            final TextView tv[] = {
                    (TextView) layout.findViewById(R.id.column0),
                    (TextView) layout.findViewById(R.id.column1),
                    (TextView) layout.findViewById(R.id.column2),
                    (TextView) layout.findViewById(R.id.column3),
                    (TextView) layout.findViewById(R.id.column4),
                    (TextView) layout.findViewById(R.id.column5),
                    (TextView) layout.findViewById(R.id.column6),
                    (TextView) layout.findViewById(R.id.column7)
            };

            final float textSize = theme.getContentTextSize(AccountSummaryActivity.this);
            final int textColor = theme.getContentTextColor();
            final PositionRow item = getItem(position);

            final Object o[] = item.toRow(languageIndex);
            if (o[0] == null) {
                tv[0].setText("");

            } else {
                tv[0].setText(o[0].toString());
            }

            if (item.getKind().getCode() == 1) {
                if (item.getTitle().contains("LONG")) {
                    tv[0].setTextColor(buyColor);
                } else if (item.getTitle().contains("SHORT")) {
                    tv[0].setTextColor(sellColor);
                } else {
                    tv[0].setTextColor(textColor);
                }
            } else {
                tv[0].setTextColor(textColor);
            }

            tv[0].setTextSize(textSize);

            for (i = 1; i < 8; i++) {
                if (i < visibleColumns) {
                    tv[i].setVisibility(View.VISIBLE);
                    tv[i].setTextColor(textColor);
                    tv[i].setTextSize(textSize);
                    Object value = o[columnOffset + i];
                    if (value == null) {
                        value = "";
                    }
                    if (value instanceof Double) {
                        double doubleValue = BaseActivity.roundTo(((Double) value).doubleValue(), 2);
                        // For stocks and warrants the cell at column 3 (shifted by columnOffset)
                        // uses the stock fraction count; other Doubles use the position's own
                        // column type.
                        if ((item.getKind().getCode() == 0 || item.getKind().getCode() == 3) && i == 3 - columnOffset) {
                            tv[i].setText(allAmount.format(doubleValue));
                        } else {
                            tv[i].setText(formatter.format(doubleValue));
                        }

                        tv[i].setGravity(Gravity.RIGHT);
                        continue;
                    }
                    if (value instanceof Float) {
                        float f = ((Float) value).floatValue();
                        tv[i].setGravity(Gravity.RIGHT);
                        tv[i].setText(formatter.format(f));
                        continue;
                    }
                    if (value instanceof Integer) {
                        int integ = ((Integer) value).intValue();
                        tv[i].setGravity(Gravity.RIGHT);
                        tv[i].setText(intFormat.format(integ));
                    } else {
                        tv[i].setGravity(Gravity.CENTER);
                        tv[i].setText(value.toString());
                    }
                } else {
                    tv[i].setVisibility(View.GONE);
                }
            }

            return layout;


        }

        final AccountSummaryActivity outerActivity() {
            return AccountSummaryActivity.this;
        }
    }

    /**
     * Only type, data and hasAction are kept; sectionName is not stored. data is String[][] for
     * group sections, String[] for the summary labels and group totals, Object[] for content rows,
     * and the summary table for the final row.
     */
    public class Row {
        public RowType type;
        public Object data;
        public boolean hasAction;

        public Row(String sectionName, RowType type, Object data, boolean hasAction) {
            this.type = type;
            this.data = data;
            this.hasAction = hasAction;
        }
    }


    /**
     * Draws the Row list built by buildRows, showing the name plus two data columns in mode 0 or
     * four otherwise, starting at pageNumber. It keeps the rows list by reference and assigns
     * section titles to section positions on first display.
     */
    public class SummaryAdapter extends BaseAdapter {
        private ArrayList<Row> items;
        private LayoutInflater inflater;
        Vector<Integer> sectionIndexes = new Vector<Integer>();

        public SummaryAdapter(Context context, ArrayList arrayList) {

            items = arrayList;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Steps back one column while pageNumber is above 1, so index 0 (the row name) is never
         * paged into a data column.
         */
        public int previousPage() {
            if (items == null) {
                return pageNumber;
            }
            if (pageNumber > 1) {
                pageNumber--;
                adapter.notifyDataSetChanged();
            }

            return pageNumber;
        }

        /**
         * Advances while pageNumber <= rowTemplate.length - columnCount. Example: 8 labels with
         * columnCount 3 stops at 6, so a section's last pair read is data[6] and data[7]; with
         * columnCount 5 it stops at 4, reading data[4] to data[7]. A missing rowTemplate throws,
         * and the catch only refreshes.
         */
        public int nextPage() {
            if (items == null) {
                return pageNumber;
            }


            try {
                if (pageNumber <= rowTemplate.length - columnCount) {
                    pageNumber++;
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                try {
                    notifyDataSetChanged();
                } catch (Exception ex) {
                }
            }
            return pageNumber;
        }

        class ViewHolder {
            TextView label1;
            TextView label2;
            TextView label3;
            TextView label4;
            TextView label5;
            ImageView icon;
        }

        /**
         * Next unused entry of sectionTitles; it advances only when a section position is drawn
         * for the first time and is not reset by notifyDataSetChanged.
         */
        int titleIndex = 0;

        @Override
        public int getCount() {
            return items.size();

        }

        /**
         * Maps a list index to a position by walking the groups in the same order buildRows emits
         * them. Each non-null group, even an empty one, takes size + 2 rows: its section row and
         * its total row.
         * Example: 3 stocks occupy rows 0..4, so the first contract is index 5, offset 5, element
         * 0. Anything not matched falls through to the Row at that index.
         */
        @Override
        public Object getItem(int index) {

            int offset = 0;
            if (stockItems != null) {
                if (stockItems.size() > 0 && index < stockItems.size() + 2) {
                    // Every matched lookup, including lookups made while drawing rows, writes the
                    // group name into a static field of PortfolioItemDetailsActivity as a side
                    // effect.
                    PortfolioItemDetailsActivity.blankLabel = "Hisse";
                    return stockItems.elementAt(index);
                }

                offset += stockItems.size() + 2;
            }

            if (contractItems != null) {
                if (contractItems.size() > 0 && index < contractItems.size() + offset + 2) {
                    PortfolioItemDetailsActivity.blankLabel = "Sözleşme";
                    return contractItems.elementAt(index - offset);
                }
                offset += contractItems.size() + 2;
            }


            if (fundItems != null) {
                if (fundItems.size() > 0
                        && index < fundItems.size() + 2 + offset) {
                    PortfolioItemDetailsActivity.blankLabel = "Fon";
                    return fundItems.elementAt(index - offset);
                }

                offset += fundItems.size() + 2;
            }

            if (warrantItems != null) {
                if (warrantItems.size() > 0
                        && index < warrantItems.size() + 2 + offset) {
                    PortfolioItemDetailsActivity.blankLabel = "Varant";
                    return warrantItems.elementAt(index - offset);
                }

                offset += warrantItems.size() + 2;
            }


            if (otherItems != null) {
                if (otherItems != null) {
                    if (otherItems.size() > 0
                            && index < otherItems.size() + 2 + offset) {
                        PortfolioItemDetailsActivity.blankLabel = "Diğer";
                        return otherItems.elementAt(index - offset);
                    }
                }
            }

            return items.get(index);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }


        /**
         * One holder shared by all rows; SECTION and CONTENT create a new one, while TOTAL,
         * ACCOUNT_INFO and the fallback write into whichever one was created last.
         */
        private ViewHolder holder;
        private int sectionViewCount = 0;
        /**
         * First data column shown; it starts at 1 because cell 0 of each row is the name.
         */
        private int pageNumber = 1;

        /**
         * Chooses a layout by row.type and inflates a new view each call, returning the incoming
         * view only for a null row or after a logged exception.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            View v = view;
            ThemeManager theme = ThemeManager.getInstance();
            try {
                Row row = items.get(position);
                if (row == null) {
                    return v;
                }

                if (row.type == RowType.SECTION) {
                    if (view == null) {
                        ++sectionViewCount;
                    }
                    holder = new ViewHolder();
                    v = inflater.inflate(
                            R.layout.listitem_portfolio_section, null);
                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);
                    v.setBackgroundColor(theme.getSectionBackgroundColor());
                    holder.label1 = (TextView) v
                            .findViewById(R.id.portfolioSectionText1);
                    holder.label2 = (TextView) v
                            .findViewById(R.id.portfolioSectionText2);
                    holder.label3 = (TextView) v
                            .findViewById(R.id.portfolioSectionText3);
                    holder.label4 = (TextView) v
                            .findViewById(R.id.portfolioSectionText4);
                    holder.label5 = (TextView) v
                            .findViewById(R.id.portfolioSectionText5);

                    holder.label1.setTextColor(theme.getSectionTextColor());
                    holder.label2.setTextColor(theme.getSectionTextColor());
                    holder.label3.setTextColor(theme.getSectionTextColor());
                    holder.label4.setTextColor(theme.getSectionTextColor());
                    holder.label5.setTextColor(theme.getSectionTextColor());


                    final ImageView columnImage = (ImageView) v.findViewById(R.id.columnImage);
                    columnImage.setImageResource(ThemeManager.getInstance().getMenuIconResource());
                    columnImage.setVisibility(ImageView.INVISIBLE);

                    int size = items.size();

                    // Group sections carry the label table, while position size - 2 is the
                    // summary's own label row, handled in the else branch.
                    if (position != size - 2) {
                        String[][] data = (String[][]) row.data;
                        // The first time a section position is drawn it takes the next title, and
                        // later redraws look it up by its index in sectionIndexes. Example:
                        // sections at positions 0 and 5 drawn in that order get the first and
                        // second titles.
                        if (!sectionIndexes.contains(position)) {
                            holder.label1.setText(sectionTitles.get(titleIndex++));
                            sectionIndexes.add(position);
                        } else {
                            holder.label1.setText(sectionTitles.get(sectionIndexes.indexOf(position)));
                        }
                        // Headers are the first element of label rows pageNumber and pageNumber +
                        // 1, plus two more when mode is not 0.
                        holder.label2.setText(data[pageNumber][0]);
                        holder.label3.setText(data[pageNumber + 1][0]);
                        if (mode == 0) {
                            holder.label4.setVisibility(View.GONE);
                            holder.label5.setVisibility(View.GONE);
                        } else {
                            holder.label4.setText(data[pageNumber + 2][0]);
                            holder.label5.setText(data[pageNumber + 3][0]);
                        }
                    } else {
                        String[] data = (String[]) row.data;

                        holder.label1.setText(sectionTitles.get(sectionTitles.size() - 1));

                        // When pageNumber + 1 passes the end, the last two labels are shown
                        // instead. Example: 4 labels at pageNumber 3 shows labels 2 and 3.
                        if (pageNumber + 1 > data.length - 1) {
                            holder.label2.setText(data[data.length - 2]);
                            holder.label3.setText(data[data.length - 1]);
                        } else {
                            holder.label2.setText(data[pageNumber]);
                            holder.label3.setText(data[pageNumber + 1]);
                        }
                    }

                    return v;

                }

                // Content rows show cell 0 as the name, then cells from pageNumber onward.
                if (row.type == RowType.CONTENT) {
                    final float textSize = theme.getContentTextSize(AccountSummaryActivity.this);
                    final int textColor = theme.getContentTextColor();
                    holder = new ViewHolder();
                    v = inflater.inflate(R.layout.listitem_account_portfolio_content,
                            null);
                    holder.label1 = (TextView) v.findViewById(R.id.portfolioContentText1);
                    holder.label2 = (TextView) v.findViewById(R.id.portfolioContentText2);
                    holder.label3 = (TextView) v.findViewById(R.id.portfolioContentText3);
                    holder.label4 = (TextView) v.findViewById(R.id.portfolioContentText4);
                    holder.label5 = (TextView) v.findViewById(R.id.portfolioContentText5);
                    holder.icon = (ImageView) v
                            .findViewById(R.id.portfolioContentIV);
                    Object[] fields = (Object[]) row.data;
                    try {
                        PositionRow item = (PositionRow) getItem(position - 1);
                        final Object o1[] = item.toRow(languageIndex);
                        if (o1[0] == null) {
                            holder.label1.setText("");
                        } else {
                            holder.label1.setText(o1[0].toString());
                        }
                        if (item.getKind().getCode() == 1) {
                            if (item.getTitle().contains("LONG")) {
                                holder.label1.setTextColor(buyColor);
                            } else if (item.getTitle().contains("SHORT")) {
                                holder.label1.setTextColor(sellColor);
                            } else {
                                holder.label1.setTextColor(textColor);
                            }
                        } else {
                            holder.label1.setTextColor(textColor);
                        }
                    } catch (Exception e) {
                        BaseActivity.logError(e);
                    }
                    // Whatever the lookup above set, label1's text and color are replaced here by
                    // cell 0 of row.data and the plain content color.
                    holder.label1.setText((String) ((Object[]) row.data)[0]);
                    holder.label1.setTextColor(textColor);
                    holder.label1.setTextSize(textSize);
                    // Alignment depends on the cell's type before the cast; buildRows has already
                    // turned Doubles into strings, so formatted numbers arrive as String and are
                    // centered.
                    Object d = fields[pageNumber];
                    if (d == null)
                        d = "";
                    if ((d instanceof Double)) {
                        holder.label2.setGravity(Gravity.RIGHT);
                    } else if ((d instanceof Float)) {
                        holder.label2.setGravity(Gravity.RIGHT);
                    } else if ((d instanceof Integer)) {
                        holder.label2.setGravity(Gravity.RIGHT);
                    } else {
                        holder.label2.setGravity(Gravity.CENTER);
                    }
                    // The cast requires every displayed cell to be a String or null; any other
                    // type throws and is logged by the outer catch.
                    holder.label2.setText((String) fields[pageNumber]);
                    Object d1 = fields[pageNumber + 1];

                    if ((d1 instanceof Double)) {
                        holder.label3.setGravity(Gravity.RIGHT);
                    } else if ((d1 instanceof Float)) {
                        holder.label3.setGravity(Gravity.RIGHT);
                    } else if ((d1 instanceof Integer)) {
                        holder.label3.setGravity(Gravity.RIGHT);
                    } else {
                        holder.label3.setGravity(Gravity.CENTER);
                    }
                    holder.label3.setText((String) fields[pageNumber + 1]);
                    if (mode == 0) {
                        holder.label4.setVisibility(View.GONE);
                        holder.label5.setVisibility(View.GONE);
                    } else {
                        holder.label4.setText((String) fields[pageNumber + 2]);
                        holder.label5.setText((String) fields[pageNumber + 3]);
                    }

                    v.setTag(holder);
                    // hasAction mirrors the isEquity check from buildRows; the icon stores
                    // getItem(position - 1) as selectedItem before showing the row menu.
                    if (row.hasAction) {
                        holder.icon.setImageResource(theme.getMenuIconResource());
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                outerActivity().selectedItem = (PositionRow) getItem(position - 1);
                                showDialogIfActive(AccountSummaryActivity.this, DIALOG_ROW_MENU);
                            }
                        });
                    } else {
                        // Rows without an action keep an invisible icon with a listener that does
                        // nothing.
                        holder.icon.setImageResource(theme.getMenuIconResource());
                        holder.icon.setVisibility(ImageView.INVISIBLE);
                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                    return v;
                }

                // The last position is the portfolio summary, shown with 3 fraction digits: value
                // 0 in label1 when it is a Double, and the values at pageNumber and pageNumber + 1
                // in label2 and label3. Group totals instead put their {"Tutar", amount} pair in
                // label2 and label3.
                if (row.type == RowType.TOTAL) {
                    v = inflater.inflate(R.layout.listitem_account_portfolio_content, null);
                    holder.label1 = (TextView) v.findViewById(R.id.portfolioContentText1);
                    holder.label2 = (TextView) v.findViewById(R.id.portfolioContentText2);
                    holder.label3 = (TextView) v.findViewById(R.id.portfolioContentText3);
                    holder.icon = (ImageView) v.findViewById(R.id.portfolioContentIV);
                    holder.icon.setImageResource(theme.getMenuIconResource());
                    holder.icon.setVisibility(ImageView.INVISIBLE);

                    if (position == items.size() - 1) {
                        DecimalFormat formatter = BaseActivity
                                .createGroupedFormat(3);

                        if (((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[0] instanceof Double) {
                            holder.label1.setText(formatter.format((Double) ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[0]));
                        }

                        if (((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber] instanceof Double) {
                            ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber] = formatter.format((Double) ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber]);
                        }
                        holder.label2.setText(formatter.format((Double) ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber]));
                        if (((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber + 1] instanceof Double) {
                            ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber + 1] = formatter.format((Double) ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber + 1]);
                        }
                        holder.label3.setText(formatter.format((Double) ((PortfolioSummary) row.data).getValues(BaseActivity.languageIndex)[pageNumber + 1]));
                        holder.label1.setGravity(Gravity.CENTER);
                    } else {
                        holder.label2.setText(((String[]) row.data)[0]);
                        holder.label3.setText(((String[]) row.data)[1]);
                    }

                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);
                    return v;
                }

                // Each row's data is a String[] of three cells: a two-line name and two
                // right-aligned values. Background alternates by position, white for even and
                // light grey for odd, so position 4 is white and 5 grey.
                if (row.type == RowType.ACCOUNT_INFO) {
                    v = inflater.inflate(R.layout.listitem_account_portfolio_content, null);
                    holder.label1 = (TextView) v.findViewById(R.id.portfolioContentText1);
                    holder.label2 = (TextView) v.findViewById(R.id.portfolioContentText2);
                    holder.label3 = (TextView) v.findViewById(R.id.portfolioContentText3);
                    holder.icon = (ImageView) v.findViewById(R.id.portfolioContentIV);
                    holder.icon.setImageResource(theme.getMenuIconResource());
                    holder.icon.setVisibility(ImageView.INVISIBLE);

                    String[] fields = (String[]) row.data;

                    holder.label1.setText(fields[0]);
                    holder.label1.setTextColor(theme.getContentTextColor());
                    holder.label1.setSingleLine(false);
                    holder.label1.setLines(2);
                    holder.label2.setTextColor(theme.getContentTextColor());
                    holder.label3.setTextColor(theme.getContentTextColor());
                    holder.label2.setText(fields[1]);
                    holder.label3.setText(fields[2]);
                    holder.label2.setGravity(Gravity.RIGHT);
                    holder.label3.setGravity(Gravity.RIGHT);

                    if (position % 2 == 0) {
                        v.setBackgroundColor(Color.rgb(255, 255, 255));
                    } else {
                        v.setBackgroundColor(Color.rgb(238, 238, 238));
                    }

                    // summary lines get a grey background
                    if (fields[0].equalsIgnoreCase("toplam portföy")
                            || fields[0].equalsIgnoreCase("Pasifteki emir toplamı")
                            || fields[0].equalsIgnoreCase("Kullanılabilir güniçi hisse senedi limiti")
                            || fields[0].equalsIgnoreCase("açığa satış limiti")
                            || fields[0].equalsIgnoreCase("internet açığa satış yetkisi")) {
                        v.setBackgroundColor(Color.rgb(128, 128, 128));
                    }

                    return v;
                }

                // Fallback for any other row type: an empty content layout with a hidden icon.
                v = inflater.inflate(R.layout.listitem_account_portfolio_content, null);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                holder.label1 = (TextView) v.findViewById(R.id.portfolioContentText1);
                holder.label2 = (TextView) v.findViewById(R.id.portfolioContentText2);
                holder.label3 = (TextView) v.findViewById(R.id.portfolioContentText3);
                holder.icon.setImageResource(theme.getMenuIconResource());
                holder.icon.setVisibility(ImageView.INVISIBLE);
                v.setTag(holder);
                return v;
            } catch (Exception e) {
                BaseActivity.logError(e);
            }
            return v;
        }

        final AccountSummaryActivity outerActivity() {
            return AccountSummaryActivity.this;
        }

        /**
         * Resets only sectionViewCount before redrawing; the section-title mapping stays, so
         * titles remain tied to their positions across paging.
         */
        @Override
        public void notifyDataSetChanged() {
            sectionViewCount = 0;
            super.notifyDataSetChanged();
        }
    }

    /**
     * buildRows emits SECTION, CONTENT and TOTAL rows; getView also has a branch for ACCOUNT_INFO.
     */
    public enum RowType {
        SECTION, CONTENT, TOTAL, ACCOUNT_INFO
    }
}
