/*
 * Lists the session's accounts for the user to pick one, with a case-insensitive prefix filter and
 * a star on the account selected when the screen opened. Choosing a row makes that account the
 * session's selected account, reports its label to SessionInfo, saves the show-all checkbox state,
 * returns result code 912 and closes the screen. If no session is logged in, onCreate stores the
 * launching intent on the application, opens TradeLogin and skips all view setup.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import session.SessionInfo;
import app.trade.model.TradeSession;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class AccountSelectionActivity extends TradeActivity implements AdapterView.OnItemClickListener {

    /**
     * This is an index into the full account list, which has the same order as the session's
     * array. It stays 0 if no account matches the selected one, in which case the first account is
     * starred.
     */
    int selectedIndex;
    /**
     * The unfiltered list; filtering hands the adapter a new list and never changes this one.
     */
    ArrayList<TradeSession> accounts;
    TextView pageTitle;
    EditText filterEdit;
    ListView accountList;
    AccountListAdapter adapter;
    CheckBox showAllCheckBox;
    OrderPreferences selectionPrefs;

    /**
     * Keeps the accounts whose toString text starts with the typed text, ignoring case. For
     * example, "ab" keeps "AB12" but drops "A" and "XAB". Empty text brings back every account.
     */
    private TextWatcher filterWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            final ArrayList<TradeSession> myAccounts = accounts;
            // accounts is null when onCreate returned early for a logged-out session, so filtering
            // then does nothing.
            if (myAccounts == null) {
                return;
            }

            final String str = s.toString();
            final int len = str.length();
            final int size = myAccounts.size();
            final ArrayList<TradeSession> result = new ArrayList<TradeSession>();

            if (s.length() < 1) {
                result.addAll(accounts);
            } else {
                for (int i = 0; i < size; i++) {
                    // Labels shorter than the filter are skipped before substring is called, which
                    // would throw otherwise; for example "12345" against "123" is skipped.
                    if (myAccounts.get(i).toString().length() >= len &&
                            str.equalsIgnoreCase(myAccounts.get(i).toString().substring(0, len))) {
                        result.add(myAccounts.get(i));
                    }
                }
            }

            adapter.setAccounts(result);
        }

        public void afterTextChanged(final Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.account_selection_main);

        //Oturum açık değilse bu intent saklanıp giriş ekranına gidiliyor
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            Intent currentIntent = getIntent();
            Intent tradeLoginIntent = new Intent(this, TradeLogin.class);
            ((DefaultApplication) getApplication()).launchIntent = currentIntent;
            startActivity(tradeLoginIntent);
            // The early return leaves every view field null while the activity finishes.
            return;
        }

        showAllCheckBox = (CheckBox) findViewById(R.id.cbShowAllAccounts);
        resources = this.getResources();
        ct = (CustomTabView) findViewById(R.id.customTabView);
        ct.attach(this);

        tickerView = (TickerView) this.findViewById(R.id.tickerV);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ((ImageView) this.findViewById(R.id.tickerlefticon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                About.start(AccountSelectionActivity.this);
            }
        });

        TradeSession[] array = SessionManager.getInstance().getAccounts();
        // Copied into a list in the same order as the array, so an index found in the array below
        // is also valid for accounts.
        accounts = new ArrayList<TradeSession>(Arrays.asList(array));

        ThemeManager tm = ThemeManager.getInstance();
        ((LinearLayout) findViewById(R.id.llActivityBg)).setBackgroundColor(tm.getBackgroundColor());

        pageTitle = (TextView) findViewById(R.id.pageTitle);
        pageTitle.setText(texts[164][languageIndex]);

        filterEdit = (EditText) findViewById(R.id.filterET);
        filterEdit.addTextChangedListener(filterWatcher);

        accountList = (ListView) findViewById(R.id.list);
        // A custom divider is set only when the theme does not use the default one.
        if (!tm.usesDefaultDivider())
            accountList.setDivider(getResources().getDrawable(tm.getDividerResId()));
        accountList.setOnItemClickListener(this);
        accountList.setBackgroundColor(tm.getBackgroundColor());
        adapter = new AccountListAdapter();
        accountList.setAdapter(adapter);
        adapter.setAccounts(accounts);

        TradeSession selected = SessionManager.getInstance().getSelectedAccount();
        // Accounts are matched with equals, and setSelection scrolls the list to that row.
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(selected)) {
                accountList.setSelection(i);
                selectedIndex = i;
                break;
            }
        }

        selectionPrefs = new OrderPreferences(this);
        // The saved state is applied before the listener is attached, so setting it here does not
        // save it again.
        showAllCheckBox.setChecked(selectionPrefs.isShowAllAccounts());
        showAllCheckBox.setText(texts[206][languageIndex]);
        showAllCheckBox.setTextColor(ThemeManager.getInstance().getCheckBoxTextColor());
        showAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectionPrefs.setShowAll(showAllCheckBox.isChecked());
                selectionPrefs.savePreferences(AccountSelectionActivity.this);
            }
        });

    }

    /**
     * The position indexes the adapter's current list, which may be filtered, so the item comes
     * from the adapter and not from accounts.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent();

        try {
            TradeSession item = adapter.getItem(position);
            if (item != null) {
                SessionManager.getInstance().setSelectedAccount(item);
                SessionInfo.getInstance().onEvent(item.getLabel());
            }
        } catch (Exception e) {
            logError(e);
        }

        // The checkbox state is saved again on exit whether or not a valid account was picked, and
        // the same result code is returned in both cases.
        selectionPrefs.setShowAll(showAllCheckBox.isChecked());
        selectionPrefs.savePreferences(this);
        setResult(912, intent);
        finish();

    }

    public class AccountListAdapter extends BaseAdapter {

        /**
         * Either the activity's full list or a filtered copy of it; null until setAccounts is
         * called, and a null list counts as empty.
         */
        private ArrayList<TradeSession> accounts;

        public AccountListAdapter() {
        }

        /**
         * An out-of-range position is logged and gives null.
         */
        public TradeSession getItem(int arg0) {
            try {
                if (accounts != null)
                    return accounts.get(arg0);
            } catch (Exception e) {
                logError(e);
            }
            return null;
        }

        public void setAccounts(ArrayList<TradeSession> accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public int getCount() {
            try {
                if (accounts != null)
                    return accounts.size();
            } catch (Exception e) {
                logError(e);
            }

            return 0;
        }

        public View getView(int postition, View view, ViewGroup parent) {

            if (view == null) {
                LayoutInflater li = getLayoutInflater();
                view = li.inflate(R.layout.trade_row_item_1tv_1iv, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.tvLeft);
            ImageView iv = (ImageView) view.findViewById(R.id.ivLeft);

            TradeSession item = getItem(postition);
            // The row shows the same toString text that the filter matches against.
            tv.setText(item.toString());
            tv.setTextColor(ThemeManager.getInstance().getListTextColor());

            // The star marks the account at selectedIndex of the unfiltered list, wherever it is shown.
            if (item == AccountSelectionActivity.this.accounts.get(selectedIndex)) {
                iv.setImageResource(android.R.drawable.btn_star_big_on);
            } else
                iv.setImageResource(android.R.drawable.btn_star_big_off);

            return view;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
