/*
 * Shows the selected account's name and value table as a two-column list and refreshes it from the
 * server. onResume first shows the table cached on the session's selected account, then starts a
 * SymbolInfoTask; its callback stores a successful result back on that account and refills the
 * adapter, or stores an error message and shows dialog 66. Tapping the title button starts the
 * same reload, and the progress dialog's neutral button cancels the running task. If the session
 * is not logged in, onResume closes the activity before reading any account.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.network.task.SymbolInfoTask;
import app.trade.model.NamedValueTable;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class AccountInformationActivity extends TradeActivity implements View.OnClickListener {

    private ListView accountList;
    private Button titleButton;
    private AccountInfoAdapter adapter;
    /**
     * Holds the most recently started load, so the progress dialog's button can cancel it.
     */
    private SymbolInfoTask loadTask;
    /**
     * Built in onCreate with the stock fraction count for Double and Float values; integerFormat
     * has no fraction digits and is used for Integer values.
     */
    private DecimalFormat decimalFormat;
    private DecimalFormat integerFormat;
    private TradeSession currentAccount;

    private void loadAccountInfo() {
        // Dialog 68 is the progress dialog set up in onPrepareDialog. Dialog 66 shows message
        // on failure.
        showDialogIfActive(this, 68);
        loadTask = new SymbolInfoTask(SessionManager.getInstance().getSelectedAccount(), new OrderPreferences(this), new Callback<NamedValueTable, Object>() {

            @Override
            public void invoke(ServiceResult result, NamedValueTable accountTable, Object[] symbolRows) {

                // Exceptions are swallowed so that a progress dialog which is missing or already
                // closed does not stop the result from being handled.
                try {
                    dismissDialog(68);
                } catch (Exception e) {
                }

                // Result code 1 counts as success; the table is cached on the selected account so
                // the next onResume can show it before the new load finishes.
                if (result.getResultCode() == 1) {
                    SessionManager.getInstance().getSelectedAccount().setResultTable(accountTable);
                    adapter.setData(accountTable);
                } else {
                    // The error text goes into the inherited message field before dialog 66 is
                    // shown.
                    message = ErrorMessages.getMessage(result);
                    showDialogIfActive(AccountInformationActivity.this, 66);
                }

            }

        });
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the title button registers this listener, so tapping the title reloads the data.
        loadAccountInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_hesapbilgi_main);

        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        accountList = (ListView) findViewById(R.id.list);
        titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
        titleButton.setOnClickListener(this);

        integerFormat = createGroupedFormat(0);
        decimalFormat = createGroupedFormat(DefaultApplication.getStockFractionCount());

        ct.attach(this);
        // Gives the ticker the status count held in the inherited lastStatus field.
        tickerView.setItemCount(lastStatus);
        ((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                About.start(AccountInformationActivity.this);
            }
        });

        adapter = new AccountInfoAdapter();
        accountList.setAdapter(adapter);
        accountList.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
        // The adapter starts with empty arrays, so the list stays empty until onResume supplies a
        // table.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Only dialog 68 is customized; every other id keeps what the superclass prepares.
        switch (id) {
            case 68:
                final ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(translations[71][languageIndex] + "...");
                // This relies on the dialog built for id 68 having a neutral button; getButton
                // returns null for a button the dialog lacks.
                progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        // The check skips cancel when no load has started or the current one is
                        // already cancelled.
                        if (loadTask != null && !loadTask.isCancelled()) {
                            loadTask.cancel(true);
                        }

                    }
                });
                progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[16][languageIndex]);
                break;
        }

    }

    /**
     * Keeps labels and values as parallel arrays read from the table in the current language, with
     * one row for each label.
     */
    class AccountInfoAdapter extends BaseAdapter {

        Object[] values;
        String[] labels;

        public AccountInfoAdapter() {
            setData(null);
        }

        /**
         * A null table gives empty arrays and so an empty list. If reading the table throws, the
         * error is only logged, and the arrays can keep old contents or end up with different
         * lengths; getItem and getView handle that by catching out-of-range access.
         */
        public void setData(NamedValueTable table) {
            try {

                if (table != null) {
                    labels = table.getLabels(languageIndex);
                    values = table.getValues(languageIndex);
                } else {
                    labels = new String[0];
                    values = new Object[0];
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                logError(e);
            }
        }

        @Override
        public int getCount() {

            try {
                // The row count follows labels alone; a row past the end of values gets a null
                // item and shows an empty right cell.
                return labels.length;
            } catch (Exception e) {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            try {
                return values[position];
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; theme colours and sizes are applied on every
            // call, so a theme change shows up as rows are redrawn.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
            }

            TextView tvLeft = (TextView) view.findViewById(R.id.tvLeft);
            TextView tvRight = (TextView) view.findViewById(R.id.tvRight);
            tvLeft.setTextColor(ThemeManager.getInstance().getLabelTextColor());
            tvRight.setTextColor(ThemeManager.getInstance().getValueTextColor());
            tvLeft.setTextSize(ThemeManager.getInstance().getLabelTextSize(AccountInformationActivity.this));
            tvRight.setTextSize(ThemeManager.getInstance().getValueTextSize(AccountInformationActivity.this));

            try {
                tvLeft.setText(labels[position]);
            } catch (Exception e) {
                tvLeft.setText("");
            }

            Object item = getItem(position);
            if (item == null)
                item = "";

            // Only Double, Float and Integer are formatted; a Long or a String falls through to
            // toString, so a Long value is shown without grouping.
            if (item instanceof Double) {
                double value = (Double) item;
                tvRight.setText(decimalFormat.format(value));
            } else if (item instanceof Float) {
                float value = (Float) item;
                tvRight.setText(decimalFormat.format(value));
            } else if (item instanceof Integer) {
                int value = (Integer) item;
                tvRight.setText(integerFormat.format(value));
            } else {
                tvRight.setText(item.toString());
            }

            return view;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Finishing here avoids reading a selected account when no session exists.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        // The title is upper-cased using the activity's current locale instead of the device
        // default.
        titleButton.setText(texts[149][languageIndex].toUpperCase(getCurrentLocale()));
        currentAccount = SessionManager.getInstance().getSelectedAccount();
        // The cached table is shown at once, and loadAccountInfo then replaces it when the server
        // replies.
        adapter.setData(currentAccount.getResultTable());
        loadAccountInfo();
    }

}
