/*
 * Shows a summary of the selected account as rows of labels and values, and reloads it when the
 * title button is tapped. Each load shows progress dialog 68 and runs MarketDataTask. On success,
 * fillSummaryItems takes twelve named entries from the returned map, in a fixed order, and gives
 * them to the adapter. loadCollateral then runs CompanyTask and inserts one collateral row at
 * index 3. The progress dialog stays up across both requests and is closed in the second callback,
 * or earlier when the summary request fails, which shows dialog 66 with a message from
 * ErrorMessages.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import app.trade.model.NamedValue;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.holder.QuoteHolder;
import app.network.task.CompanyTask;
import app.network.task.MarketDataTask;
import app.trading.model.EntryList;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class InstantAccountSummaryActivity extends TradeActivity implements OnClickListener {

    private ListView accountList;
    private Button titleButton;

    private AccountSummaryAdapter summaryAdapter;
    /**
     * Built with arguments 0 and 2. getView uses amountFormat for Integer values and decimalFormat
     * for Double and Float values.
     */
    private DecimalFormat amountFormat;
    private DecimalFormat decimalFormat;

    private CompanyTask collateralTask;
    private MarketDataTask summaryTask;

    /**
     * The account selected in SessionManager. It is refreshed in each onResume and passed to both
     * requests.
     */
    private TradeSession sessionToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trade_hesapbilgi_main);

        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);

        accountList = (ListView) findViewById(R.id.list);

        titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
        titleButton.setOnClickListener(this);

        amountFormat = BaseActivity.createGroupedFormat(0);
        decimalFormat = BaseActivity.createGroupedFormat(2);

        ct.attach(this);

        tickerView.setItemCount(lastStatus);

        ImageView about = (ImageView) findViewById(R.id.tickerlefticon);
        about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                About.start(InstantAccountSummaryActivity.this);
            }
        });
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 68:
            final ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(translations[71][languageIndex] + "...");
            // The neutral button closes the progress dialog and cancels collateralTask only, not
            // summaryTask.
            progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    if (collateralTask != null && !collateralTask.isCancelled())
                        collateralTask.cancel(true);
                }
            });
            progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setText(translations[16][languageIndex]);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a login the screen closes itself and opens TradeLogin. Before leaving, it stores
        // this activity's intent on the application object as launchIntent.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            Intent intent = new Intent(this, TradeLogin.class);
            DefaultApplication application = (DefaultApplication) getApplication();
            application.launchIntent = getIntent();
            startActivity(intent);
            return;
        }

        titleButton.setText(texts[230][languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));

        sessionToken = SessionManager.getInstance().getSelectedAccount();
        // A new, empty adapter is created on each resume, so rows from an earlier visit are
        // dropped until loadSummary fills them again.
        summaryAdapter = new AccountSummaryAdapter();
        accountList.setAdapter(summaryAdapter);

        accountList.setBackgroundColor(ThemeManager.getInstance().getListBackground());

        summaryAdapter.notifyDataSetChanged();

        loadSummary();
    }

    /**
     * Only titleButton registers this activity as its click listener, so tapping the title reloads
     * the summary.
     */
    @Override
    public void onClick(View v) {
        loadSummary();
    }

    private void loadSummary() {
        showDialogIfActive(InstantAccountSummaryActivity.this, 68);

        summaryTask = new MarketDataTask(new Callback<QuoteHolder, Object>() {

            @Override
            public void invoke(ServiceResult result, QuoteHolder holder, Object[] params) {

                if (result.getStatus() == 1) {
                    // A successful status with no quote map is still treated as an error and
                    // closes the progress dialog.
                    if (holder.getQuotesBySymbol() == null) {
                        try {
                            dismissDialog(68);
                        } catch (Exception e) {

                        }
                        InstantAccountSummaryActivity.this.message = ErrorMessages.getMessage(result);
                        showDialogIfActive(InstantAccountSummaryActivity.this, 66);
                    }
                    else {
                        // The collateral request starts only after the summary rows exist, because
                        // its callback inserts a row into them.
                        fillSummaryItems(holder);
                        loadCollateral();
                    }
                }
                else {
                    try {
                        dismissDialog(68);
                    } catch (Exception e) {

                    }

                    InstantAccountSummaryActivity.this.message = ErrorMessages.getMessage(result);
                    showDialogIfActive(InstantAccountSummaryActivity.this, 66);
                }
            }
        }, new OrderPreferences(this), sessionToken);
        summaryTask.execute();
    }

    private void fillSummaryItems(QuoteHolder holder) {
        // An empty or missing map leaves the adapter untouched. With the fresh adapter from
        // onResume, getCount stays zero and loadCollateral then adds no row.
        if (holder == null || holder.getQuotesBySymbol() == null || holder.getQuotesBySymbol().size() == 0)
            return;

        ArrayList<NamedValue> rows = new ArrayList<NamedValue>();
        HashMap<String, NamedValue> values = holder.getQuotesBySymbol();
        // Rows follow this fixed list of keys. A key missing from the map adds a null row, which
        // getView shows with an empty label and an empty value, so this method always adds twelve
        // rows.
        rows.add(values.get("Toplam Varlıklarım"));
        rows.add(values.get("Toplam Net Varlıklar"));
        rows.add(values.get("Nakit Bakiyesi (T)"));
        rows.add(values.get("Özkaynak Oranı(T2)"));
        rows.add(values.get("Hisse Senedi"));
        rows.add(values.get("Varant"));
        rows.add(values.get("Yatırım Fonu"));
        rows.add(values.get("Brüt Repo Dönüş Tutarı"));
        rows.add(values.get("Tahvil/Bono"));
        rows.add(values.get("Kull.güniçi hisse limiti"));
        rows.add(values.get("Kullanılabilir Kredi Limiti"));
        rows.add(values.get("Kredi Sözleşme Limiti"));

        summaryAdapter.setRows(rows);
    }

    public void loadCollateral() {
        collateralTask = new CompanyTask(new Callback<EntryList, Object>() {

            @Override
            public void invoke(ServiceResult result, EntryList entryList, Object[] params) {
                try {
                    dismissDialog(68);
                } catch (Exception e) {

                }

                // A count above zero means rows is non-null. Because fillSummaryItems adds twelve
                // entries, index 3 is in range, and the collateral row lands fourth, after the
                // first three summary rows.
                if (result.getStatus() == 1 && summaryAdapter.getCount() > 0) {
                    NamedValue collatral = new NamedValue();
                    // Only the entry under this one key is used. If it is absent, no row is added.
                    app.trading.model.NamedValue temp = (app.trading.model.NamedValue) entryList.getEntries().get("Takastaki Teminat");
                    if (temp != null) {
                        collatral.setLabel(temp.getName());
                        collatral.setValue(temp.getValue());
                        summaryAdapter.insertRow(collatral, 3);
                    }
                }

            }
        }, sessionToken);

        collateralTask.execute();
    }

    class AccountSummaryAdapter extends BaseAdapter {

        /**
         * Null until setRows receives a list. getCount treats null as empty.
         */
        ArrayList<NamedValue> rows;

        public AccountSummaryAdapter() {
            setRows(null);
        }

        /**
         * Shifts the row at position and every later row down by one. position must lie between 0
         * and the current size.
         */
        public void insertRow(NamedValue namedValue, int position) {
            rows.add(position, namedValue);
            notifyDataSetChanged();
        }

        @Override
        public NamedValue getItem(int position) {
            return rows.get(position);
        }

        public void setRows(ArrayList<NamedValue> rows) {
            this.rows = rows;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows != null ? rows.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
            }

            TextView left = (TextView) view.findViewById(R.id.tvLeft);
            TextView right = (TextView) view.findViewById(R.id.tvRight);

            left.setTextColor(ThemeManager.getInstance().getRowTextColor());
            right.setTextColor(ThemeManager.getInstance().getRowValueColor());

            left.setTextSize(ThemeManager.getInstance().getRowTextSize(InstantAccountSummaryActivity.this));
            right.setTextSize(ThemeManager.getInstance().getRowValueSize(InstantAccountSummaryActivity.this));

            // A null row makes getLabel throw. The exception is caught, so the label stays empty.
            // A row whose label is null leaves str null.
            String str = "";
            try {
                str = rows.get(position).getLabel();
            } catch (Exception e) {

            }
            left.setText(str);
            Object value = rows.get(position) != null ? rows.get(position).getValue() : null;
            if (value == null) {
                value = "";
            }
            // Numeric types are formatted directly: Double and Float with decimalFormat, Integer
            // with amountFormat. Any other value goes through the parsing below.
            if (value instanceof Double) {
                double v = (Double) value;
                right.setText(decimalFormat.format(v));
            }
            else if (value instanceof Float) {
                float v = (Float) value;
                right.setText(decimalFormat.format(v));
            }
            else if (value instanceof Integer) {
                int v = (Integer) value;
                right.setText(amountFormat.format(v));
            }
            else if (str == null || !str.equalsIgnoreCase("Hesap No")) {
                try {
                    // Strings are tried as an int, then as a double, then shown as they are. For
                    // example, "1500" shows as 1500. "12.5" fails int parsing and is formatted
                    // with Instrument.buildDecimalFormat(2, '.'). ":ABC" fails both and shows as
                    // ABC with the leading colon removed. A non-String value fails the cast and
                    // reaches the last branch through toString.
                    right.setText("" + Integer.parseInt((String) value));
                } catch (Exception e) {
                    try {
                        right.setText(Instrument.buildDecimalFormat(2, '.').format(Double.parseDouble((String) value)));
                    } catch (Exception e1) {
                        String strVal = value.toString();
                        if (strVal.startsWith(":"))
                            strVal = strVal.substring(1);

                        right.setText(strVal);
                    }
                }
            }

            return view;
        }
    }

}
