/*
 * Shows a single-choice list for one order parameter and returns the chosen value to the launching
 * screen. The parameter is picked by the integer "TAG_SELECTIONTYPE" and the "TAG_MARKET" string
 * from the Intent. onResume reads these extras, builds a fresh OrderAdapter, sets the title and
 * stars the row that matches "TAG_INITIAL_SELECTION". The adapter keeps only enabled entries from
 * the DefaultApplication lists and routes count and item lookups by market group and selection
 * type. Tapping a row, or the confirm button, puts the value in the "TAG_SELECTION_RESULT" extra,
 * sets result code 911 and finishes.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.model.TradeSession;
import app.trade.model2.Branch;
import app.trade.model2.Instrument;
import app.trade.model2.InstrumentCodes;
import app.trade.model2.NotifyType;
import app.trade.model2.ShortSellingStatus;
import order.Contract;
import order.Validity;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class OrderParameterSelectionActivity extends TradeActivity implements OnClickListener, OnItemClickListener {
    private Button confirmButton;
    private ListView listView;
    /**
     * Replaced by a new OrderAdapter on every onResume, so its filtered arrays always reflect the
     * current selectionType and DefaultApplication lists.
     */
    private OrderAdapter adapter;
    /**
     * Assigned by the OrderAdapter constructor and read by getCount for type 4; getItem fetches
     * its own local session instead of using this field.
     */
    TradeSession session;
    private TextView titleView;
    // 2: instrument, 3: branch, 4: short selling status, 5: notify type, 6: contract, 7: validity
    private int selectionType;
    /**
     * Compared with equals in getCount and getItem, so a missing "TAG_MARKET" extra makes getCount
     * fall into its catch and return 0.
     */
    private String market;
    /**
     * Read from the "isEdit" extra; getValidities uses it to drop good-till-cancel validities
     * while an order is being edited.
     */
    boolean isEdit;
    /**
     * Starts at 0, so the first row is starred until an initial selection matches or a row is
     * tapped; it is not reset between onResume calls.
     */
    private int selectedIndex = 0;

    class OrderAdapter extends BaseAdapter {
        Contract[] contracts;
        Instrument[] instruments;
        Branch[] branches;
        NotifyType[] notifyTypes;

        @SuppressWarnings("unchecked")
        public OrderAdapter() {
            // Sets the outer activity's session field, which getCount later reads for the market
            // list of type 4.
            session = SessionManager.getInstance().getSelectedAccount();

            List branchesArrayList = DefaultApplication.expireTypes;
            // The raw list is copied into a typed array; toArray with a Branch[] argument throws
            // ArrayStoreException if any element is not a Branch.
            branches = (Branch[]) branchesArrayList.toArray(new Branch[branchesArrayList.size()]);

            List instrumentList = DefaultApplication.priceTypes;
            instruments = (Instrument[]) instrumentList.toArray(new Instrument[instrumentList.size()]);

            // Keeps only enabled entries; for example, 5 branches with 3 enabled leave a 3-element
            // array, and row positions index this filtered array.
            Vector<Branch> temp = new Vector<Branch>();
            for (int i = 0; i < branches.length; i++) {
                if (branches[i].isEnabled()) {
                    temp.add(branches[i]);
                }
            }
            branches = new Branch[temp.size()];
            branches = temp.toArray(branches);

            Vector<Instrument> temp1 = new Vector<Instrument>();
            for (int i = 0; i < instruments.length; i++) {
                if (instruments[i].isEnabled()) {
                    temp1.add(instruments[i]);
                }
            }
            instruments = new Instrument[temp1.size()];
            instruments = temp1.toArray(instruments);

            // notifyTypes is filled only for type 5 and stays null otherwise; getCount and getItem
            // read it only when the type is 5.
            if (selectionType == 5) {
                Vector<NotifyType> temp2 = new Vector<NotifyType>();
                temp2.add(NotifyType.HAYIR); // notifyTypes[0]
                temp2.add(NotifyType.MAIL); // notifyTypes[1]
                temp2.add(NotifyType.SMS); // notifyTypes[2]
                temp2.add(NotifyType.MAIL_AND_SMS); // notifyTypes[3]

                notifyTypes = new NotifyType[temp2.size()];
                notifyTypes = temp2.toArray(notifyTypes);
            }
            // contracts is built only for type 6, from the enabled entries of viopPriceTypes,
            // filtered the same way as branches.
            if (selectionType == 6) {
                List contractList = DefaultApplication.viopPriceTypes;
                contracts = (Contract[]) contractList.toArray(new Contract[contractList.size()]);
                Vector<Contract> contractTemp = new Vector<Contract>();
                for (int i = 0; i < contracts.length; i++) {
                    if (contracts[i].isEnabled()) {
                        contractTemp.add(contracts[i]);
                    }
                }
                contracts = new Contract[contractTemp.size()];
                contracts = contractTemp.toArray(contracts);
            }
        }

        /**
         * Splits markets into three groups: the two equity names, the two derivatives names, and
         * all others. A type that the market's group does not handle returns 0, so type 6 under an
         * equity market shows an empty list. Any exception, such as a null market or array, also
         * yields 0.
         */
        public int getCount() {
            try {
                if (market.equals("BIST Pay Piyasasi") || market.equals("IMKB Hisse Senedi")) {

                    if (selectionType == 2) {
                        return instruments.length;
                    } else if (selectionType == 3) {
                        return branches.length;
                    } else if (selectionType == 4) {
                        return session.getMarkets().length;
                    } else if (selectionType == 5) {
                        return notifyTypes.length;
                    }

                } else if (market.equals("BIST Vadeli Islem ve Opsiyon Piyasasi") || market.equals("IMKB Vadeli ve Opsiyon Piyasasi")) {
                    if (selectionType == 5) {
                        return notifyTypes.length;
                    }
                    if (selectionType == 6) {
                        return contracts.length;
                    }
                    if (selectionType == 7) {
                        // getValidities rebuilds the list on each call, so the count here and the
                        // items in getItem match only while the DefaultApplication lists stay
                        // unchanged.
                        ArrayList<Validity> validities = getValidities();
                        return validities.size();
                    }
                } else {
                    if (selectionType == 4) {

                        return session.getMarkets().length;
                    } else if (selectionType == 5) {
                        return notifyTypes.length;
                    }

                }
            } catch (Exception e) {

            }
            return 0;
        }

        /**
         * Follows the same market and type branches as getCount and returns null when none
         * applies; unlike getCount it has no try block, so a null market throws here.
         */
        public Object getItem(int position) {
            final TradeSession session = SessionManager.getInstance().getSelectedAccount();
            if (market.equals("BIST Pay Piyasasi") || market.equals("IMKB Hisse Senedi")) {
                if (selectionType == 2) {
                    return instruments[position];
                } else if (selectionType == 3) {
                    return branches[position];
                } else if (selectionType == 4) {
                    return session.getMarkets()[position];
                } else if (selectionType == 5) {
                    return notifyTypes[position];
                }

            } else if (market.equals("BIST Vadeli Islem ve Opsiyon Piyasasi") || market.equals("IMKB Vadeli ve Opsiyon Piyasasi")) {
                if (selectionType == 5) {
                    return notifyTypes[position];
                }
                if (selectionType == 6) {
                    return contracts[position];
                }

                if (selectionType == 7) {
                    ArrayList<Validity> validities = getValidities();
                    return validities.get(position);
                }
            } else { // Diger Piyasalar
                if (selectionType == 4) {
                    return session.getMarkets()[position];
                } else if (selectionType == 5) {
                    return notifyTypes[position];
                }
            }
            return null;
        }

        /**
         * The row position itself serves as the id, because the backing arrays are rebuilt rather
         * than keyed.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when given one, then chooses the label text by checking the item's
         * runtime class. Most types use the current language index, while ShortSellingStatus uses
         * its plain name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.trade_row_item_1tv_1iv, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tvLeft);
            ImageView icon = (ImageView) convertView.findViewById(R.id.ivLeft);

            Object currentItem = getItem(position);
            if (currentItem != null) {
                if (currentItem instanceof Instrument) {
                    title.setText(((Instrument) currentItem).getName(BaseActivity.languageIndex));
                } else if (currentItem instanceof Branch) {
                    title.setText(((Branch) currentItem).getName(BaseActivity.languageIndex));
                } else if (currentItem instanceof String) {
                    title.setText(currentItem.toString());
                } else if (currentItem instanceof NotifyType) {
                    title.setText(((NotifyType) currentItem).describe(BaseActivity.languageIndex));
                } else if (currentItem instanceof String) {
                    title.setText(currentItem.toString());
                } else if (currentItem instanceof ShortSellingStatus) {
                    title.setText(((ShortSellingStatus) currentItem).getName());
                } else if (currentItem instanceof Validity) {
                    title.setText(((Validity) currentItem).getName(BaseActivity.languageIndex));
                }else if (currentItem instanceof Contract) {
                    title.setText(((Contract) currentItem).getName(BaseActivity.languageIndex));
                }
            }

            // The theme text color is applied on every bind, so a recycled row always gets the
            // current color.
            title.setTextColor(ThemeManager.getInstance().getTextColor());

            // The star is drawn on only for selectedIndex; every other row is explicitly set off
            // so recycled rows do not keep an old star.
            if (selectedIndex == position) {
                icon.setImageResource(android.R.drawable.btn_star_big_on);
            } else {
                icon.setImageResource(android.R.drawable.btn_star_big_off);
            }

            return convertView;
        }
    }

    /**
     * Must run after setContentView; ct and tickerView are fields inherited from the parent
     * activity.
     */
    private void findViews() {
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        titleView = (TextView) findViewById(R.id.pageTitle);
        listView = (ListView) findViewById(R.id.list);
        confirmButton = (Button) findViewById(R.id.btnTamam);
    }

    /**
     * Type 4 sends the ShortSellingStatus object and type 5 sends the localized description. Every
     * other type, including 6 and 7, goes through InstrumentCodes.codeOf, unlike onItemClick,
     * which uses getCode for 6 and 7.
     */
    public void onClick(View source) {
        if (source.equals(confirmButton)) {
            Intent intent = new Intent();
            if (selectionType == 4) {
                intent.putExtra("TAG_SELECTION_RESULT", (ShortSellingStatus) adapter.getItem(selectedIndex));
            } else if (selectionType == 5) {
                intent.putExtra("TAG_SELECTION_RESULT", ((NotifyType) adapter.getItem(selectedIndex)).describe(BaseActivity.languageIndex));
            } else {
                intent.putExtra("TAG_SELECTION_RESULT", InstrumentCodes.codeOf(adapter.getItem(selectedIndex)));
            }
            setResult(911, intent);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_order_param_selection_main);
        findViews();

        // The view lookups above need setContentView first; the listeners and theme colors below
        // need those views in turn.
        getIntent().getBooleanExtra("isChainOrder", false);
        ct.attach(this);

        tickerView.setItemCount(BaseActivity.lastStatus);

        ImageView tickerlefticon = (ImageView) findViewById(R.id.tickerlefticon);
        tickerlefticon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                About.start(OrderParameterSelectionActivity.this);
            }
        });
        listView.setOnItemClickListener(this);
        confirmButton.setOnClickListener(this);
        // With the button hidden, choosing a row both selects the value and returns it in a single
        // tap.
        confirmButton.setVisibility(View.GONE);

        listView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        findViewById(R.id.llMain).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

    }

    /**
     * Updates the star and returns the tapped value at once. The value type depends on the
     * selection type: the ShortSellingStatus object for 4, the description string for 5, getCode
     * for 6 and 7, and InstrumentCodes.codeOf otherwise.
     */
    public void onItemClick(AdapterView<?> source, View view, int position, long id) {

        if (source.equals(listView)) {
            selectedIndex = position;
        }
        // Redraws the rows so the star moves to the new position before finish closes the screen.
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        if (selectionType == 4) {
            intent.putExtra("TAG_SELECTION_RESULT", (ShortSellingStatus) adapter.getItem(selectedIndex));
        } else if (selectionType == 5) {
            intent.putExtra("TAG_SELECTION_RESULT", ((NotifyType) adapter.getItem(selectedIndex)).describe(BaseActivity.languageIndex));
        } else if (selectionType == 7) {
            intent.putExtra("TAG_SELECTION_RESULT", ((Validity) adapter.getItem(selectedIndex)).getCode());
        } else if (selectionType == 6) {
            intent.putExtra("TAG_SELECTION_RESULT", ((Contract) adapter.getItem(selectedIndex)).getCode());
        } else {
            intent.putExtra("TAG_SELECTION_RESULT", InstrumentCodes.codeOf(adapter.getItem(selectedIndex)));
        }
        // Uses the same result code 911 as onClick, so the caller handles both paths alike.
        setResult(911, intent);
        finish();
    }

    protected void onResume() {
        super.onResume();
        // Returns before the adapter is built, so a logged-out session never reaches the list
        // lookups below.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        intent.getIntExtra("TAG_MTXACTIVITY_TYPE", 0);
        // Defaults to 0, which matches no branch in the adapter, so the list is empty and no title
        // is set.
        selectionType = getIntent().getIntExtra("TAG_SELECTIONTYPE", 0);

        market = getIntent().getStringExtra("TAG_MARKET");
        intent.getBooleanExtra("TAG_SYMBOL_IS_CONTRACT", false);
        isEdit = intent.getBooleanExtra("isEdit", false);
        // Created only after selectionType and market are read, because the constructor and every
        // lookup depend on them.
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        // Titles come from the texts table, indexed first by an entry number and then by the
        // current language index; types 3 and 7 share entry 100.
        switch (selectionType) {
            case 1:
                titleView.setText(texts[99][BaseActivity.languageIndex]);
                break;
            case 2:
                titleView.setText(texts[98][BaseActivity.languageIndex]);
                break;
            case 3:
                titleView.setText(texts[100][BaseActivity.languageIndex]);
                break;
            case 4:
                titleView.setText(texts[101][BaseActivity.languageIndex]);
                break;
            case 5:
                titleView.setText(texts[219][BaseActivity.languageIndex]);
                break;
            case 6:
                titleView.setText(texts[8][BaseActivity.languageIndex]);
                break;
            case 7:
                titleView.setText(texts[100][BaseActivity.languageIndex]);
                break;
        }


        switch (selectionType) {
            case 4:
                // Type 4 matches the Parcelable initial value with equals against each market
                // entry. The first match becomes selectedIndex.
                ShortSellingStatus iniShortSellStatus = (ShortSellingStatus) getIntent().getParcelableExtra("TAG_INITIAL_SELECTION");
                int shortSellCount = adapter.getCount();
                for (int i = 0; i < shortSellCount; i++) {
                    if (adapter.getItem(i).equals(iniShortSellStatus)) {
                        selectedIndex = i;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                // These types compare the item's code, via InstrumentCodes.codeOf, with the
                // initial string, ignoring case. If nothing matches, selectedIndex keeps its
                // earlier value, 0 on first display.
                String selections = getIntent().getStringExtra("TAG_INITIAL_SELECTION");
                int selectionCount = adapter.getCount();
                for (int i = 0; i < selectionCount; i++) {
                    if (InstrumentCodes.codeOf(adapter.getItem(i)).equalsIgnoreCase(selections)) {
                        selectedIndex = i;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case 5:
                // Type 5 matches on the localized description, because that is the value this
                // screen returns for notify types. A null initial selection skips the search.
                selections = getIntent().getStringExtra("TAG_INITIAL_SELECTION");
                selectionCount = adapter.getCount();
                if (selections != null) {
                    for (int i = 0; i < selectionCount; i++) {
                        if (((NotifyType) adapter.getItem(i)).describe(BaseActivity.languageIndex).equalsIgnoreCase(selections)) {
                            selectedIndex = i;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
                break;
        }


        // The confirm label is taken from the translations table, even though the button stays
        // hidden.
        confirmButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);


    }

    /**
     * Builds the validity rows for type 7 from viopExpireTypes, keeping those whose code appears
     * in exchangeCodes.
     */
    public ArrayList<Validity> getValidities() {
        // The raw viopExpireTypes must hold only Validity objects or toArray throws ArrayStoreException.
        List validityList = DefaultApplication.viopExpireTypes;
        Validity[] validities = (Validity[]) validityList.toArray(new Validity[validityList.size()]);
        ArrayList<Validity> temp1 = new ArrayList<Validity>(Arrays.asList(validities));

        ArrayList<Validity> temp = new ArrayList<Validity>();
        // A validity is added once for each matching exchange code; if exchangeCodes held the same
        // code twice, that validity would appear twice in the list.
        for (Validity validity : temp1) {
            for (String exchange : DefaultApplication.exchangeCodes) {
                if (exchange.equals(validity.getCode())) {
                    // In edit mode a good-till-cancel validity is skipped. Every other matching
                    // validity is kept only when it is enabled.
                    if (isEdit && validity.isGoodTillCancel()) {
                    }else{
                        if (validity.isEnabled() == true) {
                            temp.add(validity);
                        }
                    }
                }
            }
        }
        return temp;
    }
}
