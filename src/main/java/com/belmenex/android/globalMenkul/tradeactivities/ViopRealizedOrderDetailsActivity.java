/*
 * Shows the details of one derivatives order as a two-column list, with labels on the left and
 * values on the right. The order is held in the application-wide balanceInfo field. onResume reads
 * it each time the screen returns, and onSaveInstanceState writes it back so
 * onRestoreInstanceState can reload it. onCreate wires the views and the adapter, while onResume
 * sets the labels and the price format that the adapter depends on. A logged-out session closes
 * the screen on resume.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.alrerio.common.ViopStrings;
import app.trading.model.ExtendedOrder;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopRealizedOrderDetailsActivity extends TradeActivity {
    private DecimalFormat integerFormat;
    private TextView pageTitle;
    private ListView listView;
    private DetailsAdapter adapter;
    private String[][] rowLabels;
    private ExtendedOrder viopOrder;
    private Button optionsButton;
    private DecimalFormat priceFormat;

    /**
     * Row i pairs rowLabels[i], in the current language, with element i of the order's full row.
     * The row count comes from the labels alone, so the two arrays must line up by index.
     */
    class DetailsAdapter extends BaseAdapter {
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            // The full row is rebuilt from the order on every call. A null order or an
            // out-of-range index is logged and returns null, which getView shows as empty text.
            try {
                return ViopRealizedOrderDetailsActivity.this.viopOrder.toFullRow(BaseActivity.languageIndex)[i];
            } catch (Exception e) {
                BaseActivity.logError(e);
                return null;
            }
        }

        @Override
        public int getCount() {
            // rowLabels stays null until onResume runs, so the resulting exception yields an empty
            // list instead of a crash.
            try {
                return ViopRealizedOrderDetailsActivity.this.rowLabels.length;
            } catch (Exception unused) {
                return 0;
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused, which is why colors, sizes and both texts are set
            // again on every call.
            if (view == null) {
                view = ViopRealizedOrderDetailsActivity.this.getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, viewGroup, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.tvLeft);
            TextView textView2 = (TextView) view.findViewById(R.id.tvRight);
            textView.setTextColor(ThemeManager.getInstance().getLabelTextColor());
            textView2.setTextColor(ThemeManager.getInstance().getValueTextColor());
            textView.setTextSize(ThemeManager.getInstance().getLabelTextSize(ViopRealizedOrderDetailsActivity.this));
            textView2.setTextSize(ThemeManager.getInstance().getValueTextSize(ViopRealizedOrderDetailsActivity.this));
            textView.setText(ViopRealizedOrderDetailsActivity.this.rowLabels[i][BaseActivity.languageIndex]);
            Object item = getItem(i);
            if (item == null) {
                textView2.setText("");
            } else if (item instanceof Double) {
                double doubleValue = (Double) item;
                textView2.setText(ViopRealizedOrderDetailsActivity.this.priceFormat.format(doubleValue));
            } else if (item instanceof Float) {
                float floatValue = (Float) item;
                textView2.setText(ViopRealizedOrderDetailsActivity.this.priceFormat.format(floatValue));
            } else if (item instanceof Integer) {
                textView2.setText(ViopRealizedOrderDetailsActivity.this.integerFormat.format(((Integer) item).intValue()));
            } else {
                textView2.setText(item.toString());
            }
            return view;
        }
    }

    private void findViews() {
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        this.pageTitle = (TextView) findViewById(R.id.pageTitle);
        this.listView = (ListView) findViewById(R.id.list);
        this.optionsButton = (Button) findViewById(R.id.btnSecenek);
    }

    private void setupTexts() {
        // The title is upper-cased with the current locale, so letter case follows that language's
        // casing rules.
        this.pageTitle.setText(TradeActivity.texts[15][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
        this.optionsButton.setText(TradeActivity.texts[18][BaseActivity.languageIndex]);
        this.listView.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trade_emir_main);
        findViews();
        // integerFormat is built once because it never depends on the order, while priceFormat is
        // rebuilt in onResume for each order.
        this.integerFormat = BaseActivity.createDecimalFormat(0);
        DetailsAdapter detailsAdapter = new DetailsAdapter();
        this.adapter = detailsAdapter;
        this.listView.setAdapter(detailsAdapter);
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                About.start(ViopRealizedOrderDetailsActivity.this);
            }
        });
        // The button is hidden and takes no layout space.
        this.optionsButton.setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        // Only dialog id 69 is built here, and every other id goes to the superclass. The dialog
        // reuses text 18, the same label as the hidden options button.
        if (i != 69) {
            return super.onCreateDialog(i);
        }
        ReplaceMenuDialog optionsDialog = new ReplaceMenuDialog(this);
        optionsDialog.setTitle(TradeActivity.texts[18][BaseActivity.languageIndex]);
        return optionsDialog;
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Reloads the order that onSaveInstanceState stored on the application, and onResume will
        // read that same field again afterwards.
        this.viopOrder = ((DefaultApplication) getApplication()).balanceInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs before any order data is read, so a screen left open after logout closes
        // without rendering.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        setupTexts();
        ExtendedOrder selectedOrder = ((DefaultApplication) getApplication()).balanceInfo;
        this.viopOrder = selectedOrder;
        // The labels come from a shared static table, not from the order, so their length alone
        // sets the row count.
        this.rowLabels = ViopStrings.optionLabels;
        // Price decimals of the order's contract, 4 if it can't be resolved
        int decimals = 4;
        try {
            // A null order or an unknown reference code throws here. The error is logged and the
            // default of 4 decimals is kept.
            decimals = TradeActivity.findTickSpec(selectedOrder.getRefCode()).getDecimals();
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
        // The format is rebuilt on each resume, so a different selected order gets its own number
        // of decimals.
        this.priceFormat = BaseActivity.createDecimalFormat(decimals);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The order is stored back on the application so that onRestoreInstanceState and onResume
        // find it after the activity is recreated.
        super.onSaveInstanceState(bundle);
        ((DefaultApplication) getApplication()).balanceInfo = this.viopOrder;
    }
}
