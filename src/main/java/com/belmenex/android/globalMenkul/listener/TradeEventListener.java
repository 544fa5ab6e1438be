/*
 * Broad callback contract through which one implementer receives many kinds of update: connection,
 * login and state changes, error codes and coded messages, string lists and tables, a float
 * matrix, a PriceLadder, price-level vectors tagged with a char type code, and the bound
 * DataService. Collection payloads arrive whole in a single call rather than cell by cell. The
 * interface declares no default methods, so an implementer must supply all 30, even those for
 * events it ignores.
 */
package com.belmenex.android.globalMenkul.listener;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.util.PriceLevel;
import com.belmenex.android.globalMenkul.model.PriceLadder;

import java.util.Vector;

public interface TradeEventListener {
    void onAccountsLoaded(String[] accounts);

    void onAlert(String message);

    void onClose();

    void onCodeMessage(int code, String message);

    void onConnected();

    void onDisconnected();

    void onErrorCode(int code);

    void onFieldsUpdated(String[] fields);

    void onGridUpdated(int row, int column, String[][] cells);

    void onHeadersUpdated(String[] headers);

    void onIndexedRows(int[] indexes, String[] rows);

    void onLadderLoaded(PriceLadder priceLadder);

    void onListUpdated(String[] items, boolean flag);

    void onLoginResult(int result);

    void onMatrixLoaded(float[][] matrix);

    void onMessage(String[] message);

    void onNamedValue(String name, int value);

    void onOptionsLoaded(String[] options);

    void onOrdersUpdated(Vector<PriceLevel> levels, char type, boolean flag);

    void onPageSelected(int page);

    void onPanelsLoaded(String[] panels);

    void onPositionsLoaded(int[] ids, String[] names, int[] values, boolean flag);

    void onRefresh();

    void onRowsLoaded(String[][] rows);

    void onServiceBound(DataService dataService);

    void onStateChanged(int state, boolean enabled);

    void onTabSelected(int tab);

    void onTableLoaded(String[][] table);

    void onTablesLoaded(Vector<String> names, Vector<String[]> rows, Vector<String> keys, String title);

    void onSymbolsUpdated(String[] symbols);
}
