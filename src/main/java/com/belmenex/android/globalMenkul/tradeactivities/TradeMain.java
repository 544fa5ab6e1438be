/*
 * Shows the trade main menu as a list whose rows depend on whether the user is logged in, and
 * opens the matching trade screen when a row is tapped. Each row holds a translated label and a
 * fixed key, and onItemClick branches on the key. The accounts row opens a selection screen for a
 * result, and onActivityResult stores the chosen account in the SessionManager singleton. Logout
 * goes through a confirmation dialog that clears the login flag and rebuilds the menu. onResume
 * rebuilds the adapter and header on every resume, unless the launching intent asks to jump
 * straight to the account summary.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.model.TradeSession;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.Settings;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.lang.reflect.Array;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * The activity is itself the click listener for the options button and the item click listener for
 * the list. The list listener is attached in onResume, not in onCreate.
 */
public class TradeMain extends TradeActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * <p/>
     * class MenuAdapter
     */
    public class MenuAdapter extends BaseAdapter {

        /**
         * Each row is {label, key}. Column 0 is the translated text that getView shows. Column 1
         * is the constant that onItemClick compares against. The array is filled only in the
         * constructor.
         */
        String items[][];

        @Override
        public String[] getItem(int i) {
            // Returns null instead of throwing for an index outside items, because the exception
            // is swallowed. getView and onItemClick both guard their column access with try blocks
            // for this case.
            String as[] = null;
            try {
                as = items[i];
            } catch (Exception exception) {
            }
            return as;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            View rowView = view;
            TextView textView;
            ImageView resim;
            // Inflates only when the ListView has no recycled row to reuse. Passing false lets the
            // ListView attach the row itself.
            if (rowView == null) {

                LayoutInflater vi = (LayoutInflater) viewgroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = vi.inflate(R.layout.trade_main_row_item,
                        viewgroup, false);

            }

            resim = (ImageView) rowView.findViewById(R.id.ivRight);
            textView = (TextView) rowView.findViewById(R.id.tvCenter);


            // Colour and size are applied on every bind, not only at inflation, so a recycled row
            // picks up the current theme.
            ThemeManager themeManager = ThemeManager.getInstance();
            textView.setTextColor(themeManager.getTextColor());

            String itemText = "";
            try {
                itemText = getItem(i)[0];
            } catch (Exception exception) {
                BaseActivity.logError(exception);
            }
            textView.setText(itemText);
            textView.setTextSize(themeManager.getTextSize(viewgroup.getContext()));
            // Every row gets the same arrow icon, whatever its key.
            resim.setImageResource(R.drawable.proceed);

            return rowView;

        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, so it changes whenever the row set changes between
            // logged-in and logged-out.
            return (long) i;
        }

        /**
         * Default Constructor
         * <p/>
         * Creates an instance of class MenuAdapter
         */
        public MenuAdapter() {
            // Rows are fixed when the adapter is built. A change in login state or language shows
            // only once a new MenuAdapter replaces this one, which onResume and the logout dialog
            // both do. Logged in gives 8 rows, including ACCOUNTS, LOGOUT and ACCOUNT_INFO. Otherwise there are
            // 5 rows, so REPORTS sits at position 4 instead of 5.
            if (SessionManager.getInstance().isLoggedIn()) {
                // Builds a String[8][2]: eight rows of {label, key}.
                items = (String[][]) Array.newInstance(String.class,
                        8, 2);
                // Labels come from the inherited texts table: the row picks the string and the
                // column picks the current language.
                items[0][0] = texts[230][BaseActivity.languageIndex];
                items[0][1] = "PORTFOY_SUMMARY";
                items[1][0] = texts[131][BaseActivity.languageIndex];
                items[1][1] = "PORTFOY";
                items[2][0] = texts[150][BaseActivity.languageIndex];
                items[2][1] = "IMKB";
                items[3][0] = texts[180][BaseActivity.languageIndex];
                items[3][1] = "VIOP";
                items[4][0] = texts[164][BaseActivity.languageIndex];
                items[4][1] = "ACCOUNTS";
                items[5][0] = texts[232][BaseActivity.languageIndex];
                items[5][1] = "REPORTS";
                items[6][0] = texts[163][BaseActivity.languageIndex];
                items[6][1] = "LOGOUT";
                items[7][0] = texts[149][BaseActivity.languageIndex];
                items[7][1] = "ACCOUNT_INFO";
            } else {
                items = (String[][]) Array.newInstance(String.class,
                        5, 2);
                items[0][0] = texts[230][BaseActivity.languageIndex];
                items[0][1] = "PORTFOY_SUMMARY";
                items[1][0] = texts[131][BaseActivity.languageIndex];
                items[1][1] = "PORTFOY";
                items[2][0] = texts[150][BaseActivity.languageIndex];
                items[2][1] = "IMKB";
                items[3][0] = texts[180][BaseActivity.languageIndex];
                items[3][1] = "VIOP";
                items[4][0] = texts[232][BaseActivity.languageIndex];
                items[4][1] = "REPORTS";

            }

        }
    }
    private TextView titleView;
    private ListView listView;
    private Button optionsButton;
    MenuAdapter menuAdapter;

    /**
     * <p/>
     * Method updateHeader
     */
    private void updateHeader() {
        // The title is a fixed string, while the button text follows the language.
        titleView.setText("Global Menkul");
        optionsButton.setText(texts[57][BaseActivity.languageIndex]);
        // The options button serves as the logout entry, so it is shown only while logged in.
        if (SessionManager.getInstance().isLoggedIn())
            optionsButton.setVisibility(View.VISIBLE);
        else optionsButton.setVisibility(View.GONE);
    }

    /**
     * Method onActivityResult
     *
     * @param requestCode [int]
     * @param resultCode  [int]
     * @param data        [Intent]
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 is the one onItemClick uses when it starts the account selection screen.
        switch (requestCode) {

            case 19: // '\023'
                // The extra is read only for result code 912. The first account whose label equals
                // the returned value becomes selected. If no account matches, the previous
                // selection stays.
                if (resultCode == 912) {
                    String selected = data
                            .getStringExtra("TAG_RESULT_VALUE");
                    TradeSession allSessions[] = SessionManager.getInstance().getAccounts();
                    for (int index = 0; index < allSessions.length; index++) {

                        if (allSessions[index].getLabel().equals(selected)) {
                            SessionManager.getInstance().setSelectedAccount(allSessions[index]);

                            break;
                        }
                    }

                }
                break;

        }

    }

    /**
     * <p/>
     * Method onClick
     *
     * @param view [View]
     */
    @Override
    public void onClick(View view) {
        // Asks for dialog 73, which onCreateDialog builds and onPrepareDialog retranslates.
        if (view.equals(optionsButton)) {
            showDialogIfActive(this, 73);
        }
    }

    /**
     * Method onCreate
     *
     * @param bundle [Bundle]
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById below, or they return null.
        setContentView(R.layout.trade_main_main);


        listView = (ListView) findViewById(R.id.list);
        optionsButton = (Button) findViewById(R.id.btnSecenek);
        // ct and tickerView are inherited fields, filled here for this screen's layout.
        ct = (CustomTabView) findViewById(R.id.customTabView);
        ct.attach(this);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        // The ticker starts with the item count kept in BaseActivity.lastStatus.
        tickerView.setItemCount(BaseActivity.lastStatus);
        ImageView imgView = (ImageView) findViewById(R.id.tickerlefticon);
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                About.start(TradeMain.this);
            }
        });
        titleView = (TextView) findViewById(R.id.pageTitle);
        // Only the button listener is set here. The list gets its adapter and listener in
        // onResume, because the rows depend on login state at that moment.
        optionsButton.setOnClickListener(this);
    }

    /**
     * Method onCreateDialog
     *
     * @param id [int]
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 73:
                // Built once for id 73 and reused afterwards.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        this);
                dialogBuilder.setTitle(texts[59][BaseActivity.languageIndex]);
                // Not cancelable, so the user must answer with one of the two buttons.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(texts[58][BaseActivity.languageIndex]);
                dialogBuilder.setPositiveButton(
                        BaseActivity.translations[15][BaseActivity.languageIndex],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Clears the login flag first, so the new MenuAdapter built two
                                // lines below takes the five-row branch.
                                SessionManager.getInstance().setLoggedIn(false);
                                dialog.cancel();
                                // This mirrors updateHeader for the logged-out state.
                                TradeMain.this.optionsButton.setVisibility(View.GONE);
                                TradeMain.this.menuAdapter = new MenuAdapter();
                                TradeMain.this.listView
                                        .setAdapter(TradeMain.this.menuAdapter);
                            }
                        });
                dialogBuilder.setNegativeButton(
                        BaseActivity.translations[16][BaseActivity.languageIndex],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertdialog = dialogBuilder.create();
                return alertdialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Method onCreateOptionsMenu
     *
     * @param menu [Menu]
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1008 is the one onOptionsItemSelected matches. onPrepareOptionsMenu finds this
        // item again by index 0.
        menu.add(0, 1008, 0,
                BaseActivity.translations[19][BaseActivity.languageIndex]);
        return true;
    }

    /**
     * Method onItemClick
     *
     * @param adapterview [AdapterView]
     * @param view        [View]
     * @param position    [int]
     * @param id          [long]
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position,
                            long id) {
        // item stays null when menuAdapter is null or getItem fails. The check below then ignores
        // the tap.
        String item = null;
        try {
            item = menuAdapter.getItem(position)[1];
        } catch (Exception exception) {
            BaseActivity.logError(exception);
        }
        if (item == null)
            return;
        // Branches on the key in column 1, not on the translated label, so the choice does not
        // depend on language.
        if (item.equals("PORTFOY_SUMMARY")) {


            startActivity(new Intent(this, InstantAccountSummaryActivity.class));

        } else if (item.equals("PORTFOY"))
            startActivity(new Intent(this, AccountSummaryActivity.class));
        else if (item.equals("IMKB"))
            startActivity(new Intent(this, IseTransactionsActivity.class));
        else if (item.equals("VIOP"))
            startActivity(new Intent(this, ViopTransactionsActivity.class));
        else if (item.equals("ACCOUNTS")) {
            Intent intent = new Intent(this,
                    AccountSelectionActivity.class);

            // Builds two parallel arrays for the selection screen: labels are the returned values,
            // and toString results are the shown titles. The selected account must be non-null
            // here.
            TradeSession selectedSession = SessionManager.getInstance()
                    .getSelectedAccount();
            TradeSession allSessions[] = SessionManager.getInstance()
                    .getAccounts();
            String sessionUserIds[] = new String[allSessions.length];
            String sessionNames[] = new String[allSessions.length];
            int initalSelection = -1;
            for (int index = 0; index < allSessions.length; index++) {
                sessionUserIds[index] = allSessions[index]
                        .getLabel();
                sessionNames[index] = allSessions[index].toString();
                // Only the first account whose label equals the selected one's label sets
                // initalSelection. Later duplicates are ignored.
                if (initalSelection < 0
                        && selectedSession.getLabel().equals(
                        sessionUserIds[index]))
                    initalSelection = index;
            }

            // With no match, for example when the selected label is absent from the account list,
            // the picker starts on the first entry.
            if (initalSelection < 0)
                initalSelection = 0;
            intent.putExtra("TAG_INITIAL_SELECTION_INDEX", initalSelection);
            intent.putExtra("TAG_DISPLAY_TYPE", 0);
            intent.putExtra("TAG_INPUT_TITLES", sessionNames);
            intent.putExtra("TAG_INPUT_VALUES", sessionUserIds);
            intent.putExtra("TAG_PAGE_TITLE",
                    texts[164][BaseActivity.languageIndex]);
            // The chosen label comes back through onActivityResult under request code 19.
            startActivityForResult(intent, 19);
        } else if (item.equals("REPORTS"))
            startActivity(new Intent(this,
                    GlobalReportsActivity.class));
        else if (item.equals("LOGOUT"))
            optionsButton.performClick();
        else if (item.equals("ACCOUNT_INFO"))
            startActivity(new Intent(this, AccountInformationActivity.class));
    }

    /**
     * Method onOptionsItemSelected
     *
     * @param menuitem [MenuItem]
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        super.onOptionsItemSelected(menuitem);
        // Only item 1008 is handled. The method returns true for any item after the superclass
        // call.
        switch (menuitem.getItemId()) {

            case 1008: // '\u03F0'
                startActivity(new Intent(this, Settings.class));
                break;
        }
        return true;
    }

    /**
     * Method onPrepareDialog
     *
     * @param id     [int]
     * @param dialog [Dialog]
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onCreateDialog runs once per id and the dialog is cached. The texts are set again here
        // so a language change made since then is shown.
        super.onPrepareDialog(id, dialog);
        switch (id) {

            case 73:
                AlertDialog alertdialog = (AlertDialog) dialog;
                alertdialog.setTitle(texts[59][BaseActivity.languageIndex]);
                alertdialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                        BaseActivity.translations[15][BaseActivity.languageIndex]);
                alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
                        BaseActivity.translations[16][BaseActivity.languageIndex]);
                alertdialog.setMessage(texts[58][BaseActivity.languageIndex]);
                break;
        }
    }

    /**
     * Method onPrepareOptionsMenu
     *
     * @param menu [Menu]
     * @return boolean
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Item 0 is the settings entry added in onCreateOptionsMenu. Its title is reset each time
        // the menu is prepared so it follows the current language.
        menu.getItem(0).setTitle(
                BaseActivity.translations[19][BaseActivity.languageIndex]);
        return true;
    }

    /**
     * Intent extra key. The value 1 makes the next onResume open the account summary instead of
     * building the menu.
     */
    public static String startAccountPortfolioExtraKey = "StartAccountPortfolioOnLogin";

    /**
     * Method onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The flag is reset to 0 on the same intent, so it fires only once. For example, when
        // launched with 1, the first resume opens AccountSummaryActivity. Returning to this screen
        // reads 0 and builds the menu.
        if (getIntent().getIntExtra(startAccountPortfolioExtraKey, 0) == 1) {
            getIntent().putExtra(startAccountPortfolioExtraKey, 0);
            startActivity(new Intent(this, AccountSummaryActivity.class));

        } else {
            SessionManager.getInstance().getSelectedAccount();
            // A fresh adapter on each resume picks up login or language changes made on other
            // screens.
            menuAdapter = new MenuAdapter();
            listView.setAdapter(menuAdapter);
            listView.setOnItemClickListener(this);
            ThemeManager themeManager = ThemeManager.getInstance();
            listView.setBackgroundColor(themeManager.getBackgroundColor());
            updateHeader();
        }

    }

    /**
     * Method onServiceBound
     *
     * @param service [DataService]
     */
    @Override
    public void onServiceBound(DataService service) {
        // Keeps the bound service, marks tab 3 as active, and queues request 62 on it.
        this.dataService = service;
        BaseActivity.activeTab = 3;
        service.enqueueRequest(62, null, true);

    }


}
