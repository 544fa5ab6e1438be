/*
 * Shows the VIOP trade menu as a list built from ViopStrings.columnIndexes, where each row carries
 * a label and an Integer code, and opens the screen that code selects when a row is tapped.
 * onResume gates the screen: a logged-out user is sent to TradeLogin, an inactive selected account
 * gets dialog 98, and only otherwise is the adapter attached and the title set. Dialogs 73 and 98
 * are built in onCreateDialog and re-texted in onPrepareDialog from the texts and translations
 * tables at languageIndex. Binding the data service marks tab 3 active and queues request 62.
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

import app.alrerio.common.ViopStrings;
import session.SessionInfo;
import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.Settings;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopTransactionsActivity extends TradeActivity implements AdapterView.OnItemClickListener {
    private MenuAdapter menuAdapter;
    private ListView listView;
    private TextView titleView;

    /**
     * Adapter over the shared rows table; each row must hold a String label at index 0 and an
     * Integer code at index 1, because getView and onItemClick cast those slots directly and a row
     * of another shape throws a ClassCastException.
     */
    public class MenuAdapter extends BaseAdapter {
        Object[][] rows = ViopStrings.columnIndexes;

        public MenuAdapter() {

        }

        @Override
        public Object[] getItem(int position) {
            // Returns the row array itself, so onItemClick can read its code at index 1.
            return rows[position];
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because rows carries no separate key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when the list has no recycled row to reuse; the color, text and icon
            // below are set on every call because a recycled row still shows the previous item's
            // values.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.trade_main_row_item, parent, false);
            }
            ImageView ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
            TextView textView = (TextView) convertView.findViewById(R.id.tvCenter);
            // The text color is read from ThemeManager on each bind, so rows follow the current
            // theme.
            textView.setTextColor(ThemeManager.getInstance().getTextColor());
            textView.setText((String) getItem(position)[0]);
            ivRight.setImageResource(R.drawable.proceed);
            return convertView;
        }
    }

    private void updateTitle() {
        // Uppercasing uses the app's current locale, so locale-specific case rules such as the
        // Turkish dotted and dotless i apply to the title.
        titleView.setText(texts[180][languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_main_main);
        // The adapter and click listener are not set here; onResume builds them, so the list is
        // filled only after the login and account checks pass.
        listView = (ListView) findViewById(R.id.list);
        findViewById(R.id.btnSecenek).setVisibility(View.GONE);

        ct = (CustomTabView) findViewById(R.id.customTabView);
        ct.attach(this);

        tickerView = (TickerView) findViewById(R.id.tickerV);
        tickerView.setItemCount(lastStatus);

        ImageView lefticon = (ImageView) findViewById(R.id.tickerlefticon);
        lefticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.start(ViopTransactionsActivity.this);
            }
        });

        titleView = (TextView) findViewById(R.id.pageTitle);
    }

    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Managed dialogs are built once by onCreateDialog and then reused, so this resets title,
        // button labels and message on every showing; without it a language change or a different
        // selected account would leave stale text.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 73: {
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setTitle(texts[59][languageIndex]);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(translations[15][languageIndex]);
                Button root = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                root.setText(translations[16][languageIndex]);
                alertDialog.setMessage(texts[58][languageIndex]);
                break;
            }
            case 98: {
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setTitle(texts[199][languageIndex]);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(translations[15][languageIndex]);
                // The account label is read again here because the selected account may differ
                // from when the dialog was first built.
                String resolvedMsg = SessionManager.getInstance().getSelectedAccount().getLabel() + " "
                        + texts[198][languageIndex];
                alertDialog.setMessage(resolvedMsg);
            }
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 73:
                final AlertDialog.Builder rrrbuilder = new AlertDialog.Builder(this);
                rrrbuilder.setTitle(texts[59][languageIndex]);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                rrrbuilder.setCancelable(false);
                rrrbuilder.setMessage(texts[58][languageIndex]);
                rrrbuilder.setPositiveButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming logs out through SessionManager, clears SessionInfo and then
                        // closes this screen; the negative button only closes the dialog.
                        SessionManager.getInstance().logout();
                        SessionInfo.getInstance().clear();
                        dialog.cancel();
                        finish();
                    }
                });
                rrrbuilder.setNegativeButton(translations[16][languageIndex], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                return rrrbuilder.create();
            case 98:
                final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
                dialogbuilder.setTitle(texts[199][languageIndex]);
                // With no cancel and only one button, the only way out is finishing this screen,
                // so an inactive account never reaches the menu.
                dialogbuilder.setCancelable(false);
                String resolvedMsg = SessionManager.getInstance().getSelectedAccount().getLabel() + " "
                        + texts[198][languageIndex];
                dialogbuilder.setMessage(resolvedMsg);
                dialogbuilder.setPositiveButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                return dialogbuilder.create();
            default:
                break;
        }
        // Ids other than 73 and 98 are left to the superclass.
        return super.onCreateDialog(id);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1008 is matched in onOptionsItemSelected to open Settings; returning true lets
        // the menu be shown.
        menu.add(0, 1008, 0, translations[19][languageIndex]);
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Row index 1 holds the Integer code; codes without a case fall through the switch and do
        // nothing. Example: a row whose code is 7 opens ViopCollateralActivity, and one whose code
        // is 10 opens TimeSelectionActivity.
        int index = (Integer) menuAdapter.getItem(position)[1];
        switch (index) {
            case 2: {
                // Each case starts its target activity from the list's context.
                Intent intent = new Intent(parent.getContext(), ViopNewOrderActivity.class);
                parent.getContext().startActivity(intent);
                break;
            }
            case 3: {
                // Emir İptal/Güncelle
                Intent intent = new Intent(parent.getContext(), ViopOrderManagementActivity.class);
                parent.getContext().startActivity(intent);
                break;
            }
            case 6: {
                // Açık Pozisyonlar
                Intent intent = new Intent(parent.getContext(), ViopPositionsActivity.class);
                parent.getContext().startActivity(intent);
                break;
            }
            case 7: {
                // Teminat
                Intent intent = new Intent(parent.getContext(), ViopCollateralActivity.class);
                parent.getContext().startActivity(intent);
                break;
            }
            case 9: {
                // Gerçekleşen Emirler
                Intent intent = new Intent(parent.getContext(), ViopRealizedOrdersActivity.class);
                parent.getContext().startActivity(intent);
                break;
            }
            case 10: {
                Intent intent = new Intent(parent.getContext(), TimeSelectionActivity.class);
                parent.getContext().startActivity(intent);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass sees the selection first; true is returned for every item, including ones
        // this switch does not handle.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1008: {
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The title is reset each time the menu opens so a language chosen in Settings shows;
        // getItem(0) is expected to be the item added in onCreateOptionsMenu.
        MenuItem item = menu.getItem(0);
        item.setTitle(translations[19][languageIndex]);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current intent is stored in the application's launchIntent field before TradeLogin
        // starts, and this screen finishes rather than staying under the login screen.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            Intent intent = getIntent();
            Intent loginIntent = new Intent(this, TradeLogin.class);
            ((DefaultApplication) getApplication()).launchIntent = intent;
            startActivity(loginIntent);
            return;
        } else {

            // An inactive account shows dialog 98 and returns before the list is built.
            if (!SessionManager.getInstance().getSelectedAccount().isActive()) {
                showDialogIfActive(this, 98);
                return;
            }

        }
        // A fresh adapter on each resume rebinds the rows and picks up theme colors and title text
        // that may have changed while the screen was paused.
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
        updateTitle();
    }

    @Override
    public void onServiceBound(DataService dataService) {
        // The bound service is stored in the inherited field before request 62 is queued through
        // it.
        this.dataService = dataService;
        activeTab = 3;
        dataService.enqueueRequest(62, null, true);
    }

}
