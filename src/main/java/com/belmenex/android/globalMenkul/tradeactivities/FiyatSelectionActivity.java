/*
 * Lets the user pick an order price from a list of price levels passed in the intent, and hands
 * the choice back to the starting activity. onResume formats every level of the "KADEMELER"
 * PriceLadder into a string, gives the full list to PriceAdapter, and scrolls to the level that
 * matches the incoming "MTX_SELECTED_PRICE". Typing in the filter field swaps the adapter's items
 * for a prefix-matched subset of allItems, which itself stays the complete list. Tapping a row
 * puts the price and price type into a result intent and closes the screen.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.ErrorMessages;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class FiyatSelectionActivity extends TradeActivity implements AdapterView.OnItemClickListener {
    private PriceLadder priceLevels;
    private TextView titleView;
    private ListView listView;
    private EditText filterField;
    private PriceAdapter adapter;
    /**
     * Complete unfiltered list built in onResume. Entries are either formatted price strings or
     * String[] rows whose index 1 holds the label, and both the filter and the adapter handle each
     * kind.
     */
    private Vector<Object> allItems;
    private TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Filtre metniyle başlayan öğeleri göster (büyük/küçük harf duyarsız)
                final Pattern pattern = Pattern.compile(s + ".*", Pattern.CASE_INSENSITIVE);
                Object currentItem;
                final int size = FiyatSelectionActivity.this.allItems.size();
                Vector<Object> elem2 = new Vector<>();
                // Empty filter text restores the full list by passing the allItems instance
                // itself, not a copy.
                if (s.length() < 1) {
                    elem2 = FiyatSelectionActivity.this.allItems;
                }
                else {
                    for (int i = 0; i < size; ++i) {
                        currentItem = FiyatSelectionActivity.this.allItems.elementAt(i);
                        String container;
                        if (currentItem instanceof String[]) {
                            container = ((String[])currentItem)[1];
                        }
                        else {
                            // While a filter is active, entries of any other type are never shown.
                            if (!(currentItem instanceof String)) {
                                continue;
                            }
                            container = (String)currentItem;
                        }
                        final Matcher matcher = pattern.matcher(container);
                        if (matcher.matches()) {
                            elem2.add(currentItem);
                        }
                    }
                }
                FiyatSelectionActivity.this.adapter.setItems(elem2);
            }
            catch (Exception ex) {
                BaseActivity.logError(ex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void initViews() {
        this.ct = (CustomTabView)this.findViewById(R.id.customTabView);
        this.tickerView = (TickerView)this.findViewById(R.id.tickerV);
        this.listView = (ListView)this.findViewById(R.id.list);
        this.titleView = (TextView)this.findViewById(R.id.pageTitle);
    }

    /**
     * Only wires up views and listeners. The list data is loaded in onResume, so it is rebuilt
     * each time the screen returns to the foreground.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.trade_fiyat_selection_main);
        this.initViews();
        this.ct.attach(this);
        this.tickerView.setItemCount(BaseActivity.lastStatus);
        ((ImageView)this.findViewById(R.id.tickerlefticon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                About.start(FiyatSelectionActivity.this);
            }
        });
        (this.filterField = (EditText)this.findViewById(R.id.filterET)).addTextChangedListener(this.filterWatcher);
        this.listView.setOnItemClickListener(this);
        this.listView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        LinearLayout container = (LinearLayout)findViewById(R.id.llFiyatSelectionMain);
        container.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    }

    public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id) {
        if (parent.equals(listView)) {
            final Object item = this.adapter.getItem(pos);
            if (item != null) {
                final Intent output = new Intent();
                // Labelled rows carry no numeric price, so the result sends 0 with the label as
                // the price type. Plain price strings are parsed and sent with type "LMT".
                if (item instanceof String[]) {
                    output.putExtra("MTX_SELECTED_PRICE", 0);
                    output.putExtra("PRICE_TYPE", ((String[])item)[1]);
                }
                else {
                    if (item instanceof String) {
                        output.putExtra("MTX_SELECTED_PRICE", Double.valueOf(ErrorMessages.parsePrice(item.toString(), '.')));
                        output.putExtra("PRICE_TYPE", "LMT");
                    }
                }
                // Returns result code 912 with both extras to the starting activity, then closes
                // the screen.
                this.setResult(912, output);
                this.finish();
            }
        }

    }

    protected void onResume() {
        super.onResume();

        // A logged-out session closes the screen before any intent extras are read.
        if(!SessionManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        SessionManager.getInstance().getSelectedAccount();
        // Requires a "MTX_STOCK" string extra, since trim() is called on it directly.
        BaseActivity.findSymbolWithVariant(getIntent().getStringExtra("MTX_STOCK").trim(), this);
        DecimalFormat df = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount());
        // The "KADEMELER" PriceLadder extra must be present, because its values are read straight
        // after this line.
        this.priceLevels = this.getIntent().getParcelableExtra("KADEMELER");
        double selectedPrice = this.getIntent().getDoubleExtra("MTX_SELECTED_PRICE", 0.0);
        double[] levels = this.priceLevels.getValues();
        this.allItems = new Vector<>(levels.length);
        int selectedIndex = 0;
        for (int i = 0; i < levels.length; i++) {
            this.allItems.add(df.format(levels[i]));
        }
        this.allItems.trimToSize();
        this.adapter = new PriceAdapter();
        this.adapter.setItems(this.allItems);
        this.listView.setAdapter(this.adapter);
        boolean selected = false;
        // Each level goes through the same formatting round trip as the displayed strings. With
        // two fraction digits, a selected price of 12.5 matches the level shown as "12.50". The
        // first match wins, and index 0 is kept when nothing matches.
        for(int i = 0; i < levels.length && !selected; i++){
            if(Double.parseDouble(df.format(levels[i])) == selectedPrice){
                selectedIndex = i;
                selected = true;
            }
        }
        // With no levels the list count is 0, so index 0 is skipped rather than set.
        if(selectedIndex < this.listView.getCount())
            this.listView.setSelection(selectedIndex);

        titleView.setText(TradeActivity.texts[32][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
    }

    /**
     * Displays whatever Vector setItems last received. The buy and sell colors are loaded once, at
     * construction.
     */
    class PriceAdapter extends BaseAdapter {
        int buyColor;
        int sellColor;
        Vector<Object> items;

        public PriceAdapter() {
            this.buyColor = FiyatSelectionActivity.this.getResources().getColor(R.color.traderBuyTabActiveBg);
            this.sellColor = FiyatSelectionActivity.this.getResources().getColor(R.color.traderSellTabActiveBg);
        }

        /**
         * Trims the passed vector in place and keeps that same instance, so the adapter shares the
         * activity's allItems whenever the filter is empty.
         */
        public void setItems(final Vector<Object> items) {
            items.trimToSize();
            this.items = items;
            this.notifyDataSetChanged();
        }

        /**
         * Reports 0 rows if called before setItems has stored a list.
         */
        public int getCount() {
            try {
                return this.items.size();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }

        /**
         * An out-of-range position yields null instead of throwing, and getView draws such a row
         * blank.
         */
        public Object getItem(final int position) {
            try {
                return this.items.elementAt(position);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public long getItemId(final int position) {
            return position;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = FiyatSelectionActivity.this.getLayoutInflater().inflate(R.layout.trade_row_item_1tv_1iv, parent, false);
            }
            final TextView textView = (TextView)convertView.findViewById(R.id.tvLeft);
            final Object item = this.getItem(position);
            // The color is reset to the theme color on every bind because convertView is recycled.
            // Without this, a reused row would keep a previous row's buy or sell color.
            textView.setTextColor(ThemeManager.getInstance().getTextColor());
            if (item == null) {
                textView.setText("");
            }
            else if (item instanceof String[]) {
                textView.setText(((String[])item)[1]);
            }
            else if (item instanceof String) {
                final double getCurrentValue = ErrorMessages.parsePrice(item.toString(), '.');
                // The ladder's minimum price is drawn in the sell tab color and its maximum in the
                // buy tab color. The comparison uses isSamePrice on the value parsed back from the
                // displayed string.
                if (ErrorMessages.isSamePrice(getCurrentValue, FiyatSelectionActivity.this.priceLevels.getMinimum())) {
                    textView.setTextColor(this.sellColor);
                }
                else if (ErrorMessages.isSamePrice(getCurrentValue, FiyatSelectionActivity.this.priceLevels.getMaximum())) {
                    textView.setTextColor(this.buyColor);
                }
                textView.setText(item.toString());
            }
            return convertView;
        }
    }
}
