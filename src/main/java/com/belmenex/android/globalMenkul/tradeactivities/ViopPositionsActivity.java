/*
 * Shows the selected trading account's futures positions as a list under a header row of column
 * labels, where the first column is fixed and the left and right buttons shift which later columns
 * are shown. onCreate reads the orientation into layoutMode, binds the views, works out how many
 * columns fit, then starts a HistoryTask. The task's callback hands the results to showPositions,
 * which stores them in the account and builds per-row precision and detail flags for
 * PositionAdapter. The header and the adapter share columnOffset and visibleColumns, so labels and
 * cells stay aligned. Tapping a row's icon opens a menu that starts ViopNewOrderActivity, and in
 * layout mode 0 tapping a row opens ViopPositionDetailsActivity.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import app.network.task.HistoryTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trading.model.SecurityGroup;
import app.trading.model.SymbolInfo;
import app.network.task.SymbolListTask;
import app.alrerio.common.ViopStrings;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopPositionsActivity extends TradeActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Header cells column0 to column7; cell 0 always shows label 0, and cell i shows label i +
     * columnOffset.
     */
    private TextView[] summaryColumns;
    private PositionAdapter adapter;
    private Button titleButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private LinearLayout summaryHeader;
    /**
     * Number of label and data columns skipped after the fixed first column; onClick keeps it
     * between 0 and futuresLabels.length - visibleColumns.
     */
    private int columnOffset = 0;
    private TradeSession portfolio;
    /**
     * Rows read by PositionAdapter, taken back from portfolio.getDetails() after each setDetails
     * call.
     */
    public SymbolInfo[] positions;
    /**
     * initViews replaces this default with 4 or 6 before it is used.
     */
    private int columnCount = 3;
    /**
     * Cells shown per row, counting the fixed first one; set in onCreate from clampDensityLevel
     * and capped at the number of labels.
     */
    private int visibleColumns;
    private SymbolInfo selectedPosition;
    private ListView summaryList;
    private LinearLayout bottomView;
    /**
     * Decimal places per row, built index for index with the array passed to showPositions; 4 when
     * no instrument matches the ISIN.
     */
    public int[] formatTypes;
    private HistoryTask loadTask;
    /**
     * True only for rows whose instrument was found; only those rows get a clickable icon.
     */
    public boolean[] hasDetail;
    private DecimalFormat priceFormat;
    /**
     * Static and set from NetworkUtils.getOrientation; 0 selects four columns, the tab view, the
     * bottom bar and row clicks that open details.
     */
    public static int layoutMode;
    /**
     * The load callback dismisses it, and onResume restarts a cancelled load only while it is
     * still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Runs the HistoryTask result on the UI thread because it touches views; status 1 is taken as
     * success, anything else becomes an error dialog.
     */
    private Callback<ArrayList<SymbolInfo>, Object> loadCallback = new Callback<ArrayList<SymbolInfo>, Object>() {
        @Override
        public void invoke(final ServiceResult currentResult, final ArrayList<SymbolInfo> items, Object[] params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed dismiss is ignored so the result is still handled.
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    if (currentResult.getStatus() == 1) {
                        try {
                            // Copies the list into an array for showPositions; any exception here
                            // is swallowed, so the list keeps its previous rows.
                            SymbolInfo[] results = new SymbolInfo[items.size()];
                            for (int i = 0; i < items.size(); i++)
                                results[i] = items.get(i);
                            showPositions(results);
                            updateColumnLabels();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Stores the error text in the inherited message field before dialog 66 is
                        // requested.
                        message = ErrorMessages.getMessage(currentResult);
                        showDialogIfActive(ViopPositionsActivity.this, 66);
                    }
                }
            });
        }
    };

    /**
     * Binds views and picks the column count; must run before anything touches summaryColumns, ct
     * or bottomView.
     */
    private void initViews() {
        bottomView = (LinearLayout) findViewById(R.id.tradeBottomView);
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);

        titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
        leftButton = (ImageButton) findViewById(R.id.tradeLeftBtn);
        rightButton = (ImageButton) findViewById(R.id.tradeRightBtn);

        summaryList = (ListView) findViewById(R.id.lvAccountSummary);
        summaryHeader = (LinearLayout) findViewById(R.id.accountSummaryHeader);

        // Eight header cells, one for each of the eight cells in a row layout.
        summaryColumns = new TextView[8];
        summaryColumns[0] = (TextView) summaryHeader.findViewById(R.id.column0);
        summaryColumns[1] = (TextView) summaryHeader.findViewById(R.id.column1);
        summaryColumns[2] = (TextView) summaryHeader.findViewById(R.id.column2);
        summaryColumns[3] = (TextView) summaryHeader.findViewById(R.id.column3);
        summaryColumns[4] = (TextView) summaryHeader.findViewById(R.id.column4);
        summaryColumns[5] = (TextView) summaryHeader.findViewById(R.id.column5);
        summaryColumns[6] = (TextView) summaryHeader.findViewById(R.id.column6);
        summaryColumns[7] = (TextView) summaryHeader.findViewById(R.id.column7);

        ImageView headerIcon = (ImageView) summaryHeader.findViewById(R.id.columnImage);
        headerIcon.setImageResource(ThemeManager.getInstance().getIconRes());
        // INVISIBLE rather than GONE keeps the icon's width, so the header holds the same space as
        // the row icons.
        headerIcon.setVisibility(View.INVISIBLE);

        // Mode 0 uses 4 columns with tabs and bottom bar visible; any other mode uses 6 and hides
        // both.
        if (layoutMode == 0) {
            columnCount = 4;
            bottomView.setVisibility(View.VISIBLE);
            ct.setVisibility(View.VISIBLE);
        } else {
            columnCount = 6;
            bottomView.setVisibility(View.GONE);
            ct.setVisibility(View.GONE);
        }
    }

    /**
     * Null input is ignored. For each item the ISIN is looked up with findTickSpec: e.g. three
     * items where the second is unknown give formatTypes {p0, 4, p2} and hasDetail {true, false,
     * true}, since unset booleans stay false.
     */
    private void showPositions(SymbolInfo[] result) {
        if (result == null) return;
        portfolio.setDetails(result);
        positions = portfolio.getDetails();
        formatTypes = new int[result.length];
        hasDetail = new boolean[result.length];
        for (int i = 0; i < result.length; i++) {
            Instrument inst = findTickSpec(result[i].getIsin());
            if (inst != null) {
                formatTypes[i] = inst.getPrecision();
                hasDetail[i] = true;
            } else {
                formatTypes[i] = 4;
            }
        }
        // The adapter must already exist; every caller runs after onCreate has created it, or
        // checks it for null.
        adapter.notifyDataSetChanged();
    }

    private void applyTheme(ThemeManager theme) {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llTradePortfolioMain);
        mainLayout.setBackgroundColor(theme.getBackgroundColor());

        summaryHeader.setBackgroundColor(theme.getHeaderBackground());
        // Header text size and colour come from the theme, while the row cells are styled
        // separately in getView.
        for (int i = 0; i < summaryColumns.length; i++) {
            summaryColumns[i].setTextColor(theme.getHeaderTextColor());
            summaryColumns[i].setTextSize(theme.getHeaderTextSize(this));
        }

        summaryList.setBackgroundColor(ThemeManager.getInstance().getListBackground());
    }

    /**
     * Uses the same index math as getView's rowData[columnOffset + col]. E.g. visibleColumns 4 and
     * columnOffset 2 make cells 1 to 3 show labels 3, 4 and 5.
     */
    private void updateColumnLabels() {
        String[][] labels = ViopStrings.futuresLabels;
        summaryColumns[0].setText(labels[0][languageIndex]);
        for (int i = 1; i < visibleColumns; i++) {
            summaryColumns[i].setText(labels[i + columnOffset][languageIndex]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            // Stops at 0, so cell 1 never shows a label before index 1.
            if (columnOffset > 0) {
                columnOffset--;
                adapter.notifyDataSetChanged();
                updateColumnLabels();
            }
        } else if (v.equals(rightButton)) {
            // Upper bound keeps the last label index, visibleColumns - 1 + columnOffset, inside
            // the array: with 10 labels and 4 visible, the offset stops at 6 and cell 3 shows
            // label 9.
            if (columnOffset < ViopStrings.futuresLabels.length - visibleColumns) {
                columnOffset++;
                adapter.notifyDataSetChanged();
                updateColumnLabels();
            }
        } else if (v.equals(titleButton)) {
            // The title button reloads the positions with a new HistoryTask while the progress
            // dialog is shown.
            progressDialog.show();
            loadTask = new HistoryTask(loadCallback, portfolio);
            loadTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_portfolio_main);

        // layoutMode has to be set here because initViews reads it.
        layoutMode = NetworkUtils.getOrientation(this);
        initViews();
        ThemeManager theme = ThemeManager.getInstance();

        // Zero-decimal format that getView uses for Integer cells.
        priceFormat = createGroupedFormat(0);
        getResources().getColor(R.color.traderSellTabActiveBg);
        getResources().getColor(R.color.traderBuyTabActiveBg);

        ct.attach(this);
        tickerView.setItemCount(lastStatus);

        ImageView logoImage = (ImageView) findViewById(R.id.tickerlefticon);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.start(ViopPositionsActivity.this);
            }
        });

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        summaryList.setOnItemClickListener(this);

        // Derived from columnCount, so it depends on initViews having run.
        visibleColumns = NetworkUtils.clampDensityLevel(this, columnCount);

        SessionManager session = SessionManager.getInstance();
        // When the session flag is unset, the symbol list is fetched under dialog 77. Its callback
        // recomputes formats and detail flags from the account's current details, and the null
        // checks cover a callback arriving before portfolio and adapter are set, or after an early
        // return.
        if (!SessionManager.getInstance().flagged) {
            showDialogIfActive(this, 77);
            SymbolListTask symbolTask = new SymbolListTask(
                    new Callback<HashMap<String, SecurityGroup>, Object>() {
                        @Override
                        public void invoke(ServiceResult result, HashMap<String, SecurityGroup> groups, Object[] params) {
                            dismissDialog(77);
                            if (portfolio != null && adapter != null) {
                                showPositions(portfolio.getDetails());
                            }
                        }
                    },
                    SessionManager.getInstance().getSelectedAccount());
            symbolTask.execute();
        }

        portfolio = session.getSelectedAccount();
        // With no account, onCreate stops here and leaves adapter, progressDialog and loadTask
        // null; onPause catches the resulting exception, and onResume checks for null.
        if (portfolio == null) return;

        String[][] labels = ViopStrings.futuresLabels;
        // Caps the count so that the label loop below and updateColumnLabels stay within
        // futuresLabels.
        if (labels.length < visibleColumns) {
            visibleColumns = labels.length;
        }
        // Hides the header cells beyond the visible count.
        for (int i = visibleColumns; i < 8; i++) {
            summaryColumns[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < visibleColumns; i++) {
            summaryColumns[i].setText(labels[i][languageIndex]);
        }

        adapter = new PositionAdapter();
        summaryList.setAdapter(adapter);

        applyTheme(theme);

        titleButton.setText(texts[111][languageIndex].toUpperCase(getCurrentLocale()));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(translations[71][languageIndex] + "...");
        // The negative button cancels a running task; a task that is already cancelled is left
        // alone.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                translations[16][languageIndex],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (loadTask != null && !loadTask.isCancelled()) {
                            loadTask.cancel(true);
                        }
                    }
                });
        progressDialog.show();

        // Starts the network load, then fills the list at once from details the account already
        // holds, so it is not empty while the task runs.
        loadTask = new HistoryTask(loadCallback, portfolio);
        loadTask.execute();
        showPositions(portfolio.getDetails());
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only dialog 69 is built here; onPrepareDialog fills in its buttons each time it is
        // shown.
        switch (id) {
            case 69:
                ReplaceMenuDialog dialog = new ReplaceMenuDialog(this);
                dialog.setTitle(texts[18][languageIndex]);
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Only layout mode 0 opens details. The adapter parameter hides the field, so the item is
        // read through this.adapter.
        if (layoutMode != 0) return;
        if (adapter.equals(summaryList)) {
            Intent intent = new Intent(this, ViopPositionDetailsActivity.class);
            final DefaultApplication app = (DefaultApplication) getApplication();
            // The chosen row is handed over through the application object, not the intent.
            app.selectedViopPosition = this.adapter.getItem(position);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The catch also covers a null loadTask when onCreate returned before creating it.
        try {
            loadTask.cancel(true);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Rewires the neutral button so it both dismisses the dialog and cancels the running
            // load.
            case 68:
                final ProgressDialog progress = (ProgressDialog) dialog;
                progress.setMessage(translations[71][languageIndex] + "...");
                progress.getButton(ProgressDialog.BUTTON_NEUTRAL).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progress.dismiss();
                                if (loadTask != null && !loadTask.isCancelled()) {
                                    loadTask.cancel(true);
                                }
                            }
                        });
                progress.getButton(ProgressDialog.BUTTON_NEUTRAL).setText(
                        translations[16][languageIndex]);
                break;
            case 69:
                // reset clears the previous buttons before the three are set again. Buttons 0 and
                // 1 open ViopNewOrderActivity for the selected ISIN and differ only in the boolean
                // passed to putOrderExtras; button 2 has no listener.
                ReplaceMenuDialog menu = (ReplaceMenuDialog) dialog;
                menu.reset();
                menu.setButton(0,
                        texts[16][languageIndex],
                        R.drawable.selector_btn_green,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // selectedPosition may be null after a restore, so no order screen
                                // opens then.
                                if (selectedPosition != null) {
                                    Intent intent = new Intent(ViopPositionsActivity.this, ViopNewOrderActivity.class);
                                    ViopNewOrderActivity.putOrderExtras(ViopPositionsActivity.this, intent, true, selectedPosition.getIsin(), 0, 0.0);
                                    startActivity(intent);
                                }
                            }
                        });
                menu.setButton(1,
                        texts[17][languageIndex],
                        R.drawable.selector_btn_red,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedPosition != null) {
                                    Intent intent = new Intent(ViopPositionsActivity.this, ViopNewOrderActivity.class);
                                    ViopNewOrderActivity.putOrderExtras(ViopPositionsActivity.this, intent, false, selectedPosition.getIsin(), 0, 0.0);
                                    startActivity(intent);
                                }
                            }
                        });
                menu.setButton(2,
                        translations[16][languageIndex],
                        R.drawable.selector_btn_black,
                        null);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The selection is kept in the application object, not in the Bundle; onSaveInstanceState
        // writes it there.
        selectedPosition = ((DefaultApplication) getApplication()).tradeResponse;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish does not return, so the restart check below still runs afterwards.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            startActivity(new Intent(this, TradeLogin.class));
        }
        // A load cancelled by onPause while its progress dialog was still up is started again.
        if (loadTask != null && loadTask.isCancelled() && progressDialog != null && progressDialog.isShowing()) {
            loadTask = new HistoryTask(loadCallback, portfolio);
            loadTask.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final DefaultApplication app = (DefaultApplication) getApplication();
        app.tradeResponse = selectedPosition;
    }

    /**
     * Reads positions, formatTypes, hasDetail, columnOffset and visibleColumns straight from the
     * activity, so showPositions must update them before notifying.
     */
    public class PositionAdapter extends BaseAdapter {

        @Override
        public SymbolInfo getItem(int position) {
            // An out-of-range index or a null array makes this return null instead of throwing.
            try {
                return positions[position];
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public int getCount() {
            if (positions == null) return 0;
            return positions.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ThemeManager theme = ThemeManager.getInstance();

            DecimalFormat format = createGroupedFormat(formatTypes[position]);
            LinearLayout rowLayout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.trade_row_layout_new, parent, false);

            ImageView rowIcon = (ImageView) rowLayout.findViewById(R.id.columnImage);
            rowIcon.setImageResource(theme.getIconRes());

            // The icon accepts clicks only for rows with a matched instrument. A click records the
            // row as selectedPosition and shows menu dialog 69.
            if (hasDetail[position]) {
                rowIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = getItem(position);
                        showDialogIfActive(ViopPositionsActivity.this, 69);
                    }
                });
                rowIcon.setVisibility(View.VISIBLE);
            } else {
                rowIcon.setVisibility(View.INVISIBLE);
                rowIcon.setOnClickListener(null);
            }

            TextView[] columns = new TextView[8];
            columns[0] = (TextView) rowLayout.findViewById(R.id.column0);
            columns[1] = (TextView) rowLayout.findViewById(R.id.column1);
            columns[2] = (TextView) rowLayout.findViewById(R.id.column2);
            columns[3] = (TextView) rowLayout.findViewById(R.id.column3);
            columns[4] = (TextView) rowLayout.findViewById(R.id.column4);
            columns[5] = (TextView) rowLayout.findViewById(R.id.column5);
            columns[6] = (TextView) rowLayout.findViewById(R.id.column6);
            columns[7] = (TextView) rowLayout.findViewById(R.id.column7);

            float rowTextSize = theme.getRowTextSize(ViopPositionsActivity.this);
            int textColor = theme.getRowTextColor();

            SymbolInfo symbolInfo = getItem(position);
            // toRow returns the cell values; cell col shows rowData[columnOffset + col], e.g.
            // offset 1 and col 2 read rowData[3].
            Object[] rowData = symbolInfo.toRow(languageIndex);

            TextView firstCol = columns[0];
            firstCol.setText(rowData[0].toString());
            firstCol.setTextColor(textColor);
            firstCol.setTextSize(rowTextSize);

            for (int col = 1; col < 8; col++) {
                if (col < visibleColumns) {
                    columns[col].setVisibility(View.VISIBLE);
                    columns[col].setTextColor(textColor);
                    columns[col].setTextSize(rowTextSize);
                    Object val = rowData[columnOffset + col];
                    // A null value is shown as an empty cell.
                    if (val == null) val = "";

                    // Double and Float values use the row's precision, Integer values use the
                    // zero-decimal priceFormat, and anything else is shown through toString.
                    if (val instanceof Double) {
                        double dVal = (Double) val;
                        columns[col].setText(format.format(dVal));
                        columns[col].setGravity(Gravity.CENTER);
                    } else if (val instanceof Float) {
                        columns[col].setGravity(Gravity.CENTER);
                        columns[col].setText(format.format(((Float) val).floatValue()));
                    } else if (val instanceof Integer) {
                        columns[col].setGravity(Gravity.CENTER);
                        columns[col].setText(priceFormat.format(((Integer) val).intValue()));
                    } else {
                        columns[col].setGravity(Gravity.CENTER);
                        columns[col].setText(val.toString());
                    }
                } else {
                    // Cells at or past visibleColumns are removed from the row, matching the
                    // hidden header cells.
                    columns[col].setVisibility(View.GONE);
                }
            }
            return rowLayout;
        }
    }
}
