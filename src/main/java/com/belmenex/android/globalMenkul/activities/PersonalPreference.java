/*
 * Shows the user's personal list of stock codes, lets them reorder it by dragging and remove
 * entries through a confirm dialog, and adds codes picked on the ChooseMarket screen. Rows come
 * from the PersonalPage table on resume when the list is empty. Each drag or delete writes the
 * whole list back to that table, clearing it first. StockListAdapter holds the codes that the drag
 * list, the dialog and saving all work on, and the saved instance state keeps them across
 * re-creation.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.DragListV;

public class PersonalPreference extends BaseActivity {
    Button doneButton;
    DragListV listView;
    ImageButton addStockButton;
    public ConfirmDialog confirmDialog;
    private CustomTabView bottomTabView;
    public StockListAdapter listAdapter;
    /**
     * Moves the dragged code by removing it and inserting it at the target index, e.g. [A,B,C]
     * with drop(0,2) becomes [B,C] then [B,C,A], and then saves the new order; remove takes the
     * first equal string, so with duplicate codes it may move a different copy than the one at
     * from.
     */
    private DragListV.DropListener itemDropListener = new DragListV.DropListener() {
        @Override
        public void drop(int from, int to) {
            String item = listAdapter.getItem(from);
            listAdapter.remove(item);
            listAdapter.insert(item, to);
            saveItems();
        }
    };

    /**
     * Request code 14 is the one onActivityResult checks for.
     */
    public void actionAddStockBtnClicked(View view) {
        Intent intent = new Intent(this, ChooseMarket.class);
        startActivityForResult(intent, 14);
    }

    /**
     * Copies the adapter's codes in display order and stores them, so the table order follows the
     * on-screen order.
     */
    public void saveItems() {
        int n = listAdapter.getCount();
        String[] codes = new String[n];
        for (int i = 0; i < n; i++) {
            codes[i] = (String) listAdapter.getItem(i);
        }
        try {
            LocalDatabase helper = new LocalDatabase(this);
            // Clearing before inserting leaves the table holding only the current list; any
            // exception is only logged and the screen keeps its in-memory list.
            helper.clearTable("PersonalPage");

            helper.insertPersonalPages(codes);
        } catch (Exception r) {
            logError(r);
        }
    }

    /**
     * Reads the PersonalPage rows through the shared BaseActivity.dbHelper and appends the first
     * column of each row to the adapter; a null result adds nothing.
     */
    public void loadItems() {
        LocalDatabase database;
        String[][] lines;
        try {
            database = BaseActivity.dbHelper;
            lines = NetworkUtils.cursorToArray(database.queryColumns("PersonalPage", LocalDatabase.codeColumns));
            if (lines != null) {
                int n = lines.length;
                for (int i = 0; i < n; i++) {
                    listAdapter.add(lines[i][0]);
                }
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
    }

    /**
     * Sets the done button and page title from the translations table, indexed by label row and
     * the current languageIndex.
     */
    public void applyLabels() {
        TextView title;
        int lang = languageIndex;
        String[][] labels = translations;
        doneButton.setText(labels[15][lang]);
        title = (TextView)findViewById(R.id.pageTitle);
        title.setText(labels[14][lang]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 14 carrying result code 904 is used; any other result leaves
        // the list unchanged.
        if ((requestCode == 14) && (resultCode == 904)){
            try {
                Bundle extras = data.getExtras();
                ArrayList<String> marketDetailInfoList = extras.getStringArrayList("addStock");
                // A fresh adapter replaces the old one, so the list shows only the returned codes;
                // nothing is written to the table until a later drag or delete calls saveItems.
                listAdapter = new StockListAdapter(this, R.layout.perduzlistrow);
                listView.setAdapter(listAdapter);
                for (int i = 0; i < marketDetailInfoList.size(); i++) {
                    listAdapter.add(marketDetailInfoList.get(i));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalduzenle);
        getResources();
        // The one dialog instance is reused for every delete; its views are built on its first
        // show.
        confirmDialog = new ConfirmDialog(this);

        bottomTabView = (CustomTabView) findViewById(R.id.bottomBar);
        bottomTabView.attach(this);
        doneButton = (Button) findViewById(R.id.perPrefDoneBtn);
        addStockButton = (ImageButton) findViewById(R.id.perDuzAddStockBtn);

        addStockButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                actionAddStockBtnClicked(view);
            }
        });
        listView = (DragListV) findViewById(R.id.perDuzList);
        listAdapter = new StockListAdapter(this, R.layout.perduzlistrow);
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });
        listView.setAdapter(listAdapter);
        // Codes kept by onSaveInstanceState are restored here, which makes the adapter non-empty
        // so onResume skips reloading from the database.
        if (savedInstanceState != null) {
            String[] instanceState = savedInstanceState.getStringArray("ITEMS");
            if (instanceState != null) {
                for (int i = 0; i < instanceState.length; i++) {
                    listAdapter.add(instanceState[i]);
                }
            }
        }
        listView.setDropListener(itemDropListener);

        // change theme colors
        ThemeManager tm = ThemeManager.getInstance();
        listView.setDivider(getResources().getDrawable(tm.getDividerResId()));
        listView.setBackgroundColor(tm.getBackgroundColor());
        LinearLayout llBackground = (LinearLayout) findViewById(R.id.llActivityBg);
        llBackground.setBackgroundColor(tm.getBackgroundColor());
    }

    public void onPause() {
        super.onPause();
        DataService.clearListener(this);
    }

    protected void onResume() {
        super.onResume();

        // When isReady is set, the flag is consumed and this one resume skips labels, listener
        // attachment and loading.
        if (isReady) {
            isReady = false;
            return;
        }
        applyLabels();
        activeTab = 0;
        dataService = DataService.attachListener(this, 1);
        // Loading only into an empty adapter keeps rows from being appended a second time on each
        // resume.
        if (listAdapter.getCount() < 1) {
            loadItems();
        }
        // Without a network connection the screen is closed through onClose.
        if (!BaseActivity.isNetworkConnected(getBaseContext())) {
            onClose();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Codes are saved under "ITEMS" only when there is at least one, matching the key onCreate
        // reads.
        if (listAdapter != null) {
            if (listAdapter.getCount() > 0) {
                String[] arrItems = new String[listAdapter.getCount()];
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    arrItems[i] = listAdapter.getItem(i).toString();
                }
                savedInstanceState.putStringArray("ITEMS", arrItems);
            }
        }
    }


    public class StockListAdapter extends ArrayAdapter<String> {

        StockListAdapter(Context context, int row) {
            // Arrays.asList() with no arguments is empty and fixed-size; copying it into an
            // ArrayList gives the adapter a list that add, insert and remove can change.
            super(context, row, new ArrayList<String>(Arrays.asList()));
        }


        /**
         * Reuses convertView when given; the final position a is captured so the row's delete
         * button confirms the code at that position.
         */
        public View getView(final int a, View convertView, ViewGroup par) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.perduzlistrow, par, false);
            }
            TextView information = (TextView) row.findViewById(R.id.perDuzListText);
            information.setText((String) getItem(a));
            information.setTextColor(ThemeManager.getInstance().getTextColor());
            Button deleteButton = (Button) row.findViewById(R.id.perDuzListEraseBtn);
            int lan = languageIndex;
            String[][] labels = translations;
            deleteButton.setText(labels[22][lan]);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // show() must come first, because messageView is created in the dialog's
                    // onCreate, which runs on the first show; calling setItem earlier would hit a
                    // null view.
                    confirmDialog.show();
                    confirmDialog.setItem(listAdapter.getItem(a));
                }
            });
            return row;
        }
    }


    public class ConfirmDialog extends Dialog implements View.OnClickListener {

        LinearLayout contentView;
        TextView messageView;
        Button confirmDialogShow;
        String itemName;
        Button cancelButton;
        Context context;

        public ConfirmDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Remembers which code to delete and shows it as the dialog title with the confirm message
         * under it.
         */
        public void setItem(String item) {
            itemName = item;
            setTitle(item);
            int lan = languageIndex;
            String[][] labels = translations;
            messageView.setText(labels[38][lan]);
        }

        public void onClick(View v) {
            // 1000 is the id given to the confirm button in onCreate; it removes the first
            // matching code, refreshes the list and saves it.
            if (v.getId() == 1000) {
                listAdapter.remove(itemName);
                listAdapter.notifyDataSetChanged();
                saveItems();
            }
            // Both buttons close the dialog; cancel (id 1001) only does this.
            confirmDialog.dismiss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = (LinearLayout) inflater.inflate(R.layout.confirmdlg,
                    null);
            messageView = (TextView) contentView.findViewById(R.id.msgTv);
            confirmDialogShow = (Button) contentView.findViewById(R.id.okBtn);
            // Fixed ids let the shared onClick tell the two buttons apart.
            confirmDialogShow.setId(1000);
            confirmDialogShow.setOnClickListener(this);
            int lan = languageIndex;
            String[][] labels = translations;
            confirmDialogShow.setText(labels[15][lan]);
            cancelButton = (Button) contentView.findViewById(R.id.cancelBtn);
            cancelButton.setId(1001);
            cancelButton.setText(labels[16][lan]);
            cancelButton.setOnClickListener(this);
            setContentView(contentView);
        }
    }

    @Override
    public void onServiceBound(DataService service) {
        // Keeps the service handed over once binding completes.
        dataService = service;
    }

}
