/*
 * Lets the user pick one instrument from a list that can be narrowed by typing a symbol prefix.
 * The activity returns the choice to its caller with result code 911. The INPUT_TYPE extra picks
 * the source: 1 looks up given stock codes, 2 copies DefaultApplication.instrumentList, and any
 * other value queries the database by market and by warrant or stock type. Only that last source
 * is sorted by symbol and scrolled to a preselected symbol. The full list stays in the activity's
 * stocks field. The text watcher builds filtered copies from it and hands them to the adapter,
 * which shows only what it was last given.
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

import app.instrument.Instrument;
import app.trade.model2.InstrumentType;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class TradeStockSelectionActivity extends TradeActivity
        implements AdapterView.OnItemClickListener {

    public class StockAdapter extends BaseAdapter {

        /**
         * The list currently shown. It is replaced whole by setFilteredStocks and is separate from
         * the activity's full list.
         */
        private Vector<Instrument> stocks;

        @Override
        public Instrument getItem(int i) {
            // Returns null when no list is set yet or the index is out of range. The exception is
            // only logged.
            Instrument instrument = null;
            try {
                if (stocks != null)
                    instrument = stocks.elementAt(i);
            } catch (Exception exception) {
                BaseActivity.logError(exception);
            }
            return instrument;
        }

        /**
         * Stores the given vector itself, not a copy, and tells the ListView to redraw.
         */
        public void setFilteredStocks(Vector<Instrument> vector) {
            stocks = vector;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int i = 0;
            try {
                if (stocks != null)
                    i = stocks.size();
            } catch (Exception exception) {
                BaseActivity.logError(exception);
            }
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            LinearLayout linearLayout = null;
            // Inflates without a parent when nothing is recycled. Otherwise the recycled row is
            // cast back to LinearLayout.
            if (view == null)
                linearLayout = (LinearLayout) android.view.View.inflate(
                        TradeStockSelectionActivity.this,
                        R.layout.trade_row_item_1tv_1iv, null);
            else
                linearLayout = (LinearLayout) view;
            ThemeManager themeManager = ThemeManager.getInstance();
            TextView tv = (TextView) linearLayout.findViewById(R.id.tvLeft);
            tv.setTextColor(themeManager.getTextColor());
            // getItem is expected to be non-null here, because the ListView asks only for
            // positions below getCount.
            String symbol = getItem(i).getSymbol();
            if (symbol == null)
                symbol = "";
            tv.setText(symbol);
            return linearLayout;
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }


        public StockAdapter() {
            super();
        }
    }
    /**
     * The full, unfiltered list built in onCreate. The filter always starts from this list, so
     * deleting characters widens the result again.
     */
    Vector<Instrument> stocks;
    /**
     * Row the list scrolls to at start. It is set only in the database branch of onCreate and is
     * otherwise 0.
     */
    int initialSelection;
    StockAdapter adapter;
    ListView listView;
    boolean isWarrant;


    private TextView titleView;
    private EditText filterEditText;

    private TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Text changes that arrive before the full list exists are ignored.
            if (stocks == null)
                return;
            String str = s.toString();
            // Upper-casing with a fixed locale keeps the comparison independent of the device
            // language.
            str = str.toUpperCase(Locale.ENGLISH);
            int tLength = str.length();
            int vectorLength = stocks.size();
            Vector<Instrument> newList = new Vector<Instrument>();
            // Empty text restores every instrument, as a new vector in the same order.
            if (s.length() < 1) {
                for (int i = 0; i < vectorLength; i++)
                    newList.add(stocks.elementAt(i));

            } else {
                for (int i = 0; i < vectorLength; i++) {
                    // Symbols shorter than the query are skipped. Otherwise substring would throw.
                    if ((stocks.elementAt(i)).getSymbol().length() < tLength)
                        continue;
                    // The query is tested against the symbol's first tLength characters. For query
                    // "AK" and symbol "AKBNK", the prefix "AK" matches and the instrument is kept.
                    if (str.matches((stocks.elementAt(i)).getSymbol()
                            .substring(0, tLength)))
                        newList.add(stocks.elementAt(i));
                }

            }
            // Each keystroke hands the adapter a new vector, which leaves the full list untouched.
            adapter.setFilteredStocks(newList);
        }
    };

    /**
     * Method onCreate
     *
     * @param bundle [Bundle]
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.contract_selection_main);
        initialSelection = 0;
        ct = (CustomTabView) findViewById(R.id.customTabView);
        ct.attach(this);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ImageView imgView = (ImageView) findViewById(R.id.tickerlefticon);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.start(TradeStockSelectionActivity.this);
            }
        });
        String selectedStock = getIntent().getStringExtra("TAG_SELECTED_STOCK");
        stocks = new Vector<Instrument>();
        // Picks InstrumentType.V when true and InstrumentType.S otherwise in the database query
        // below.
        isWarrant = getIntent().getBooleanExtra("TAG_IS_WARRANT", false);
        String marketName = null;
        if (getIntent().getIntExtra("INPUT_TYPE", 0) == 1) {
            Instrument stockArray[] = BaseActivity.findSymbols(getIntent()
                    .getStringArrayExtra("TAG_STOCK_CODES"), this);
            // Instruments keep the order findSymbols returns. This branch does no sorting.
            stocks.addAll(Arrays.asList(stockArray));
        } else if (getIntent().getIntExtra("INPUT_TYPE", 0) == 2) {
            // A copy, so later changes to this list do not touch the shared application list.
            stocks = new Vector<Instrument>(DefaultApplication.instrumentList);
        } else {
            marketName = getIntent().getStringExtra("TAG_MARKET");
            Collection<Instrument> instrumentList = null;
            try {
                if (isWarrant) {
                    instrumentList = BaseActivity.dbHelper.getSymbolsByExchangeAndType(marketName, InstrumentType.V).values();
                    // When the query for this market name returns nothing, it is retried with the
                    // other market name, and the type stays the same.
                    if (marketName.equals("BIST Pay Piyasasi") && (instrumentList == null || instrumentList.size() == 0)) {
                        instrumentList = BaseActivity.dbHelper.getSymbolsByExchangeAndType("IMKB Hisse Senedi", InstrumentType.V).values();
                    }
                } else {
                    instrumentList = BaseActivity.dbHelper.getSymbolsByExchangeAndType(marketName, InstrumentType.S).values();

                    if (marketName.equals("BIST Pay Piyasasi") && (instrumentList == null || instrumentList.size() == 0)) {
                        instrumentList = BaseActivity.dbHelper.getSymbolsByExchangeAndType("IMKB Hisse Senedi", InstrumentType.S).values();
                    }
                }
            } catch (Exception ex) {
                BaseActivity.logError(ex);
            }
            // A failed or empty query leaves the list empty, and the exception is only logged.
            if (instrumentList != null)
                stocks.addAll(instrumentList);
            Comparator<Instrument> comparator = new Comparator<Instrument>() {
                @Override
                public int compare(Instrument s1, Instrument s2) {
                    return s1.getSymbol().compareTo(s2.getSymbol());
                }
            };

            // Sorted by symbol with String.compareTo, so ordering is by character code.
            Collections.sort(stocks, comparator);
            stocks.trimToSize();
            if (selectedStock != null && selectedStock.length() > 0) {
                // There is no break, so if a symbol appears more than once the last index wins.
                // With no match, initialSelection stays 0.
                for (int index = 0; index < stocks.size(); index++) {
                    if (selectedStock.equals(stocks.get(index).getSymbol()))
                        initialSelection = index;

                }
            }
        }
        resources = getResources();
        ThemeManager themeManager = ThemeManager.getInstance();
        LinearLayout llActivityBg = (LinearLayout) findViewById(R.id.llActivityBg);
        llActivityBg.setBackgroundColor(themeManager.getBackgroundColor());
        titleView = (TextView) findViewById(R.id.pageTitle);
        titleView.setText(BaseActivity.translations[140][BaseActivity.languageIndex]);
        filterEditText = (EditText) findViewById(R.id.filterET);
        filterEditText.addTextChangedListener(filterWatcher);
        listView = (ListView) findViewById(R.id.list);
        listView.setDivider(getResources().getDrawable(
                themeManager.getDividerResource()));
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(themeManager.getBackgroundColor());
        adapter = new StockAdapter();
        listView.setAdapter(adapter);
        // The adapter starts with the full list itself. Filtering later swaps in new vectors.
        adapter.setFilteredStocks(stocks);
        listView.setSelection(initialSelection);
    }

    /**
     * Method onItemClick
     *
     * @param adapterview [AdapterView]
     * @param view        [View]
     * @param index       [int]
     * @param id          [long]
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int index,
                            long id) {
        Intent i = new Intent();
        try {
            Instrument instrument = adapter.getItem(index);
            // For source 2 the choice goes back through the static
            // DefaultApplication.selectedInstrument. Otherwise it goes back as the
            // TAG_SELECTED_STOCK symbol extra.
            if (getIntent().getIntExtra("INPUT_TYPE", 0) == 2) {
                DefaultApplication.selectedInstrument = instrument;
            } else {
                String selectedStock = instrument.getSymbol();
                i.putExtra("TAG_SELECTED_STOCK", selectedStock);
            }
        } catch (Exception exception) {
            BaseActivity.logError(exception);
        }
        // Result 911 is set even when an exception left the intent without an extra.
        setResult(911, i);
        finish();
    }

    /**
     * Method onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Closes the picker whenever it resumes without a logged-in user.
        if (!SessionManager.getInstance().isLoggedIn())
            finish();
    }

}
