/*
 * Lets the user tick symbols of one market and save them as the personal page list. onResume reads
 * the market from the intent and loads its symbols from the local database. If that load returns
 * null, onServiceBound asks DataService for the tables, and onTablesLoaded writes them to the
 * database and reloads the list through loadRunnable. The filter text and the three search-mode
 * buttons narrow the shown rows through filterSymbols. Ticking rows adds or removes names in
 * selectedSymbols, which saveAndFinish writes to PersonalPage and returns to the caller.
 */
package com.belmenex.android.globalMenkul.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import belmenex.main.View.CustomTabView;

public class AddStock extends BaseActivity implements View.OnClickListener
{
    /**
     * Never attached to a view. It is used only for addSelected and removeSelected, which edit the
     * shared selectedSymbols list.
     */
    SymbolListAdapter selectedAdapter;
    CustomTabView bottomBar;
    ListView listView;
    Button saveButton;
    TextView titleView;
    SymbolListAdapter adapter;

    EditText filterEditText;
    String market;

    /**
     * True while the filter text is non-empty; set at the end of filterSymbols.
     */
    boolean filtering = false;

    /**
     * Set when the database gave no symbols on resume. onServiceBound then requests the tables
     * from the service.
     */
    private boolean pendingLoad = false;

    /**
     * Names (column 0) of the ticked symbols, loaded from PersonalPage in onCreate. Both adapters
     * and getView read this same list.
     */
    ArrayList<String> selectedSymbols;

    SymbolLabelMode searchMode;

    private Button nameButton, descButton, nameAndDescButton;

    /**
     * The full, unfiltered list. Each row holds the symbol name and the description, in that
     * order.
     */
    public String[][] symbolList2;

    public void persistSelection()
    {
        // Copied to an array because insertPersonalPages takes one.
        String[] symbols = new String[selectedSymbols.size()];

        for (int i = 0; i < selectedSymbols.size(); i ++)
        {
            symbols[i] = selectedSymbols.get(i);
        }

        try
        {
            // Clearing before inserting leaves the table holding exactly the current selection.
            // Errors are logged and not rethrown, so saveAndFinish still finishes.
            dbHelper.clearTable("PersonalPage");
            dbHelper.insertPersonalPages(symbols);
        }
        catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Posted to listView from onTablesLoaded, so the reload runs on the UI thread after the
     * current message.
     */
    private Runnable loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            symbolList2 = loadSymbols(market);
            populateList(symbolList2);
        }
    };

    /**
     * Called directly from the TextWatcher, so filtering runs synchronously on the UI thread at
     * each keystroke.
     */
    Runnable filterRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            filterSymbols(filterEditText.getText().toString());
        }
    };

    private void populateList(String[][] symbolList)
    {
        // Cleared first, so a null list leaves the view empty instead of showing stale rows.
        adapter.clear();

        if (symbolList == null)
        {
            return;
        }

        for (int i = 0; i < symbolList.length; i++)
            adapter.items.add(symbolList[i]);

        adapter.notifyDataSetChanged();
    }

    /**
     * An empty filter shows all non-empty rows. Otherwise symbols are matched with the text
     * upper-cased in English, so "isc" finds "ISCTR", and descriptions with it upper-cased in
     * Turkish, so "i" becomes "İ".
     */
    private void filterSymbols(CharSequence filter)
    {
        // Nothing has been loaded yet, so the shown rows are left as they are.
        if (symbolList2 == null) return;

        String filterUpper = filter.toString().toUpperCase();
        int filterLen = filterUpper.length();
        int count = symbolList2.length;
        Vector filteredSymbolList = new Vector();

        // With an empty filter, every row is shown except null or empty ones.
        if (filter.length() < 1)
        {
            for (int i = 0; i < count; i++)
            {
                if ((symbolList2[i] != null) && (symbolList2[i].length > 0)) {
                    filteredSymbolList.add(symbolList2[i]);
                }
            }
        }
        // SEARCH WITH SYMBOL NAME
        else if (searchMode == SymbolLabelMode.SYMBOLNAME) {
            for (int i = 0; i < count; i++)
            {
                if ((symbolList2[i] == null) || (symbolList2[i].length <= 0)) continue;
                if (symbolList2[i][0].startsWith(filter.toString().toUpperCase(Locale.ENGLISH)))
                    filteredSymbolList.add(symbolList2[i]);
            }
        }
        // SEARCH WITH SYMBOL DESC
        else if (searchMode == SymbolLabelMode.SYMBOLDESC) {
            for (int i = 0; i < count; i++)
            {
                if (symbolList2[i][1].contains(filter.toString().toUpperCase(new Locale("tr", "TR")))) {
                    filteredSymbolList.add(symbolList2[i]);
                }
            }
        }
        // SEARCH WTIH SYMBOL NAME AND DESC
        else if (searchMode == SymbolLabelMode.SYMBOLDESCANDNAME) {
            for (int i = 0; i < count; i++)
            {
                if ((symbolList2[i][0].contains(filter.toString().toUpperCase(Locale.ENGLISH)))
                        || (symbolList2[i][1].contains(filter.toString().toUpperCase(new Locale("tr", "TR")))))
                {
                    filteredSymbolList.add(symbolList2[i]);
                }
            }
        }

        // Swaps the adapter's vector for this new one instead of copying into it.
        adapter.setItems(filteredSymbolList);
        filtering = (filter.length() > 0);
    }

    /**
     * Runs when DataService delivers new tables. The result of deleteSymbols picks the path. If
     * accountName is set and the result is false, the rows in symbolListVector are deleted and
     * inserted again. Otherwise they are only inserted, and the Market table is rewritten from
     * marketList. accountName is overwritten with newVersion below, so a later call with a
     * non-null version takes the replace path when deleteSymbols returns false.
     */
    @Override
    public void onTablesLoaded(Vector<String> symbolIdVector, Vector<String[]> symbolListVector, Vector<String> marketList, String newVersion)
    {
        try
        {
            boolean oldDbIsntValidYet = dbHelper.deleteSymbols(symbolIdVector);
            if ((accountName != null) && (!oldDbIsntValidYet))
            {
                dbHelper.deleteSymbols(symbolListVector);
                dbHelper.insertSymbols(symbolListVector);
            }
            else
                dbHelper.insertSymbols(symbolListVector);

            if ((accountName == null) || (oldDbIsntValidYet))
            {
                int marketCount = marketList.size();
                String[] marks = new String[marketCount];
                for (int i = 0; i < marketCount; i++)
                    marks[i] = ((String)marketList.elementAt(i));
                dbHelper.clearTable("Market");
                dbHelper.insertMarkets(marks);
            }
        }
        catch (Exception e)
        {
            // Only printed. The version update and the reload below still run.
            e.printStackTrace();
        }
        try
        {
            accountName = newVersion;
            // Stores the new version in MMInfo, next to the in-memory copy.
            dbHelper.updateRow("MMInfo", 3, LocalDatabase.infoColumns, new String[] { newVersion });

            // Closes the loading dialog that onServiceBound showed.
            dismissDialog(56);
            dataService.setSessionReady(false);

            // Rereads the symbols from the database that was just updated and repopulates the
            // list.
            listView.post(loadRunnable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The caller's vectors are emptied after use.
        symbolIdVector.clear();
        symbolListVector.clear();
    }

    public class SymbolListAdapter extends BaseAdapter
    {
        /**
         * Starts with capacity 1 and grows by 10 elements at a time.
         */
        public Vector<String[]> items = new Vector(1, 10);

        /**
         * Taken when the adapter is built. Both adapters are created in onCreate after
         * super.onCreate, when the base context is available.
         */
        private Context context = AddStock.this.getBaseContext();
        private LayoutInflater inflater = LayoutInflater.from(this.context);

        public SymbolListAdapter() {}

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public String[] getItem(int position) {
            return (String[])this.items.elementAt(position);
        }

        public void clear()
        {
            this.items.removeAllElements();
            super.notifyDataSetChanged();
        }

        public void addSelected(String name)
        {
            // Keeps names unique, so ticking the same symbol twice stores it once.
            if (!selectedSymbols.contains(name)) {
                selectedSymbols.add(name);
            }
        }

        public void removeSelected(String name) {
            selectedSymbols.remove(name);
        }

        public void setItems(Vector<String[]> items) {
            // Keeps the reference it is given. A later populateList adds into this same vector.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AddStock.ViewHolder holder;
            // A recycled row reuses the holder stored in its tag and skips inflation and the
            // findViewById lookups.
            if (convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.listitem_checkedtextview, null);
                holder = new AddStock.ViewHolder();
                holder.nameView = ((TextView)convertView.findViewById(R.id.singleSelListRowTV1));
                holder.descView = ((TextView)convertView.findViewById(R.id.singleSelListRowTV2));
                holder.checkBox = ((CheckBox)convertView.findViewById(R.id.singleSelListRowCB));
                convertView.setTag(holder);

            }
            else
            {
                holder = (AddStock.ViewHolder)convertView.getTag();
            }

            // The tick is set again on each bind because a recycled row keeps the previous row's
            // state.
            if ((selectedSymbols != null) && (selectedSymbols.size() > 0))
            {
                holder.checkBox.setChecked(selectedSymbols.contains(((String[])this.items.get(position))[0]));
            }
            else
            {
                holder.checkBox.setChecked(false);
            }

            holder.nameView.setText(((String[])this.items.get(position))[0]);
            holder.descView.setText(((String[])this.items.get(position))[1]);

            holder.nameView.setTextColor(com.belmenex.android.globalMenkul.theme.ThemeManager.getInstance().getListTextColor());
            holder.descView.setTextColor(com.belmenex.android.globalMenkul.theme.ThemeManager.getInstance().getListTextColor());
            return convertView;
        }
    }

    public static class ViewHolder
    {
        TextView nameView;
        TextView descView;
        CheckBox checkBox;
    }

    /**
     * When market matches the translation at row 30 for the current language, the whole symbol
     * table is loaded; otherwise only the rows for filter are loaded. matches treats that
     * translation as a regular expression. On an exception the result is null, which sends
     * onResume to the service path.
     */
    public String[][] loadSymbols(String filter)
    {
        String[][] list = null;
        try
        {
            if (market.matches(BaseActivity.translations[30][BaseActivity.languageIndex]))
                list = NetworkUtils.cursorToArray(
                dbHelper
                        .queryColumns(
                                "MMSymbolList", new String[] {
                                        LocalDatabase.symbolColumns[0],
                                        LocalDatabase.symbolColumns[1] }));
            else
            {
                list = NetworkUtils.cursorToArray(dbHelper.querySymbolColumns("MMSymbolList", new String[] { LocalDatabase.symbolColumns[0], LocalDatabase.symbolColumns[1] }, filter));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public void readIntentExtras() {
        // Precondition: the intent must carry extras holding a "market" string.
        market = getIntent().getExtras().getString("market");
        // Only the title changes, for example "IMKB 100" becomes "BIST 100". The market field
        // keeps the original for queries.
        titleView.setText(market.replace("IMKB", "BIST"));

        // The current activeTab is kept when the extra is absent.
        activeTab = getIntent().getExtras().getInt("SELECTED_TAB", activeTab);
    }

    @Override
    public void onClick(View v)
    {
        // All three buttons are reset to grey, and then only the clicked one is darkened. A click
        // from any other view keeps the previous mode.
        this.descButton.setBackgroundColor(Color.parseColor("#999999"));
        this.nameButton.setBackgroundColor(Color.parseColor("#999999"));
        this.nameAndDescButton.setBackgroundColor(Color.parseColor("#999999"));

        if (v.equals(this.nameButton))
        {
            this.nameButton.setBackgroundColor(Color.parseColor("#333333"));
            searchMode = SymbolLabelMode.SYMBOLNAME;
        }
        else if (v.equals(this.descButton))
        {
            this.descButton.setBackgroundColor(Color.parseColor("#333333"));
            searchMode = SymbolLabelMode.SYMBOLDESC;
        }
        else if (v.equals(this.nameAndDescButton))
        {
            this.nameAndDescButton.setBackgroundColor(Color.parseColor("#333333"));
            searchMode = SymbolLabelMode.SYMBOLDESCANDNAME;
        }

        // Re-filters the current text under the new mode.
        filterSymbols(this.filterEditText.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addstock);
        resources = getResources();

        titleView = ((TextView) findViewById(R.id.pageTitle));

        selectedAdapter = new SymbolListAdapter();
        // Name search is the default until a mode button is pressed.
        searchMode = SymbolLabelMode.SYMBOLNAME;

        nameButton = findViewById(R.id.btnSymbolName);
        descButton = findViewById(R.id.btnSymbolDesc);
        nameAndDescButton = findViewById(R.id.btnSymbolNameAndDesc);

        nameButton.setText(BaseActivity.translations[170][BaseActivity.languageIndex]);
        descButton.setText(BaseActivity.translations[171][BaseActivity.languageIndex]);
        nameAndDescButton.setText(BaseActivity.translations[172][BaseActivity.languageIndex]);

        nameButton.setOnClickListener(this);
        descButton.setOnClickListener(this);
        nameAndDescButton.setOnClickListener(this);

        this.listView = ((ListView)findViewById(R.id.addStockList));
        this.adapter = new SymbolListAdapter();
        this.listView.setAdapter(this.adapter);
        // 2 is ListView.CHOICE_MODE_MULTIPLE.
        this.listView.setChoiceMode(2);
        try {
            // If this throws, selectedSymbols stays null; getView checks for that before reading
            // it.
            selectedSymbols = dbHelper.getPersonalPages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.filterEditText = ((EditText)findViewById(R.id.filterET));
        this.filterEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                AddStock.this.filterRunnable.run();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The same toggle applies whether filtering or not. position indexes the adapter's
                // current, possibly filtered, rows, so the name comes from the row that was
                // tapped.
                CheckBox cbox = ((CheckBox)((LinearLayout)view).findViewById(R.id.singleSelListRowCB));
                if (!AddStock.this.filtering)
                {
                    if (!cbox.isChecked()) {
                        AddStock.this.selectedAdapter.addSelected(AddStock.this.adapter.getItem(position)[0]);
                        cbox.setChecked(true);
                    }
                    else {
                        AddStock.this.selectedAdapter.removeSelected(AddStock.this.adapter.getItem(position)[0]);
                        cbox.setChecked(false);
                    }
                }
                else if (!cbox.isChecked()) {
                    AddStock.this.selectedAdapter.addSelected(AddStock.this.adapter.getItem(position)[0]);
                    cbox.setChecked(true);
                }
                else {
                    AddStock.this.selectedAdapter.removeSelected(AddStock.this.adapter.getItem(position)[0]);
                    cbox.setChecked(false);
                }

                AddStock.this.selectedAdapter.notifyDataSetChanged();
            }
        });
        this.bottomBar = ((CustomTabView)findViewById(R.id.bottomBar));
        this.bottomBar.attach(this);

        TextView filterTV = (TextView)findViewById(R.id.filterTV);
        filterTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The label gives way to the edit field, which then becomes visible.
                TextView filterTV = (TextView)v;
                // The label gives way to the edit field.
                filterTV.setVisibility(View.GONE);
                AddStock.this.filterEditText.setVisibility(View.VISIBLE);
            }
        });
        com.belmenex.android.globalMenkul.theme.ThemeManager themeManager = com.belmenex.android.globalMenkul.theme.ThemeManager.getInstance();
        this.listView.setDivider(resources.getDrawable(themeManager.getDividerResource()));
        this.listView.setBackgroundColor(themeManager.getBackgroundColor());
        ((LinearLayout)findViewById(R.id.llActivityBg)).setBackgroundColor(themeManager.getBackgroundColor());

        this.saveButton = ((Button)findViewById(R.id.saveButton));
        this.saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves the shared selectedSymbols list, which holds ticks made under any filter.
                AddStock.this.saveAndFinish(AddStock.this.selectedSymbols);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops DataService callbacks while paused; onResume attaches the listener again.
        DataService.clearListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When isReady is set, one resume is skipped entirely and the flag is cleared.
        if (isReady)
        {
            isReady = false;
            return;
        }
        readIntentExtras();
        // The list is reloaded from the database on every resume, so tables written while paused
        // show up.
        this.symbolList2 = loadSymbols(this.market);

        if (this.symbolList2 != null) {
            populateList(this.symbolList2);
            this.pendingLoad = false;
        } else {
            // No local data: onServiceBound will request the tables.
            this.pendingLoad = true;
        }

        // If no service instance is attached, the service is started. Otherwise onServiceBound
        // runs right away, so a pending load is requested at once.
        this.dataService = DataService.attachListener(this, 1);
        if (this.dataService == null)
        {
            Intent newIntent = new Intent(this, DataService.class);
            startDataServiceSafely(newIntent);
        }
        else
        {
            onServiceBound(this.dataService);
        }

        // Without a network connection, onClose is called after the list has been set up.
        if (!isNetworkConnected(getBaseContext())) {
            onClose();
        }
    }

    /**
     * The caller gets result code 901 with the selection under "addStock". The selection is also
     * saved to PersonalPage before finishing.
     */
    public void saveAndFinish(ArrayList<String> results) {
        Bundle b = new Bundle();
        b.putStringArrayList("addStock", results);

        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(901, intent);
        persistSelection();
        finish();
    }

    /**
     * When the local load came back empty, request 70 is queued and dialog 56 is shown.
     * onTablesLoaded dismisses the dialog and reloads the list.
     */
    @Override
    public void onServiceBound(DataService service)
    {
        this.dataService = service;
        if (this.pendingLoad)
        {
            this.dataService.enqueueRequest(70, null, true);
            showDialogIfActive(this, 56);
        }
    }
}
