/*
 * Keeps the app's local SQLite store, with one writable connection held in the database field from
 * construction that every read and write method goes through. onCreate builds five text tables,
 * each with an autoincrement _id, plus the FileStorage blob table. onUpgrade drops Market and
 * MMSymbolList, marks MMInfo row 3 as "EMPITY" and rebuilds. MMSymbolList rows are turned into
 * Instrument objects by reading columns by position, with "EMPITY" standing for an unset value.
 * padTables fills MMInfo, FileStorage and UserPreference with placeholder rows, so callers can
 * update rows by id instead of inserting.
 */
package com.belmenex.android.globalMenkul;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.instrument.Instrument;
import app.trade.model2.InstrumentType;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class LocalDatabase extends SQLiteOpenHelper
{

    /**
     * Set by the constructor and by reopen(); onCreate and onUpgrade replace it with the database
     * they are handed, so updateRow called from onUpgrade writes through the database being
     * upgraded.
     */
    private SQLiteDatabase database;

    public static final String[] blobColumns = { "Data" };
    public static final String[] nameColumns = { "Name" };
    public static final String[] codeColumns = { "code" };
    public static final String[] infoColumns = { "settings" };
    /**
     * Column order matters: since _id is cursor index 0, the Instrument readers use index 1 for
     * code through 8 for symbolNameBorsa, and insertSymbols binds eight values in this order.
     */
    public static final String[] symbolColumns = { "code", "tanim", "borsa", "decimal", "endeks", "hisseGrup",
	            "symbolType", "symbolNameBorsa" };

    public static final String[] preferenceColumns = { "Name", "Value" };

    public LocalDatabase(Context context)
    {
	// The version comes from AppConfig, so raising it there makes the next open run onUpgrade.
	super(context, "BelmeNex", null, AppConfig.getInstance().getDatabaseVersion());

	try {
	    String dbPath = "/data/data/" + context.getPackageName() + "/databases/BelmeNex";
	} catch (Exception e) {
	}

	// getWritableDatabase runs onCreate for a new file, or onUpgrade for an older version, before
	// returning, so the tables exist before any other method here is used.
	database = getWritableDatabase();

    }

    private void createBlobTable(SQLiteDatabase database, String tableName)
    {

	// Builds, for example, "create table if not exists FileStorage (_id integer primary key
	// autoincrement ,Data BLOB);"; "if not exists" lets onUpgrade call onCreate again without
	// failing on the tables it kept.
	String query = "create table if not exists " + tableName + " (_id integer primary key autoincrement ,"
	                + blobColumns[0] + " BLOB);";

	try {
	    database.execSQL(query);
	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

    }

    /**
     * Returns every column of the row with the given _id as strings, index 0 being _id itself;
     * when no row matches, the first getString throws, the error is swallowed and an array of
     * nulls comes back.
     */
    public String[] getRow(String table, int id)
    {
	Cursor cursor = null;
	String get[] = null;
	try {
	    cursor = database.query(table, null, "_id=='" + id + "'", null, null, null, null);
	    cursor.moveToFirst();
	    int columns = cursor.getColumnCount();
	    get = new String[columns];
	    for (int i = 0; i < columns; i++) {
		get[i] = cursor.getString(i);
	    }
	} catch (Exception e) {
	}

	if (cursor != null) {
	    cursor.close();
	}
	return get;
    }

    /**
     * Maps the first row with this code to an Instrument, or returns null when no row matches; any
     * failure, such as a short endeks string or a null column, is logged, the cursor closed and
     * the exception rethrown.
     */
    public Instrument getSymbol(String code) throws Exception
    {

	Cursor cursor = null;
	Instrument temp = null;
	try {
	    cursor = database.query("MMSymbolList", null, symbolColumns[0] + "=?", new String[] { String.valueOf(code) },
		            null, null, null);

	    if (cursor.getCount() >= 1) {
		cursor.moveToNext();

		// Indices are one more than in symbolColumns because index 0 is _id: 1 code, 2 tanim, 3
		// borsa, 4 decimal, 5 endeks, 6 hisseGrup, 7 symbolType, 8 symbolNameBorsa.
		if (cursor.getColumnCount() >= 6) {
		    temp = new Instrument();
		    temp.setSymbol(cursor.getString(1));
		    temp.setNote(cursor.getString(2));
		    temp.setMarketName(cursor.getString(3));
		    temp.setLevel(cursor.getInt(4));
		    // hisseGrup supplies the full name; "EMPITY" leaves the Instrument's own default in
		    // place.
		    String fName = cursor.getString(6);

		    if (!fName.equals("EMPITY")) {
			temp.setFullName(fName);
		    }

		    fName = cursor.getString(7);

		    if (!fName.equals("EMPITY")) {
			try {
			    // The stored text must equal an InstrumentType constant name exactly; any other
			    // text falls back to InstrumentType.D.
			    temp.setType(InstrumentType.valueOf(fName));
			} catch (IllegalArgumentException e) {
			    temp.setType(InstrumentType.D);
			}
		    }

		    fName = cursor.getString(8);
		    if (!fName.equals("EMPITY")) {
			temp.setAlias(fName);
		    }

		    // "endeks" column holds the buy / sell / short flags as '1' or '0' characters
		    fName = cursor.getString(5);

		    // Example: endeks "101" gives buyable true, sellable false and shortable true; a
		    // string shorter than three characters throws StringIndexOutOfBoundsException, which
		    // the catch logs and rethrows.
		    temp.setBuyable(fName.charAt(0) == '1');
		    temp.setSellable(fName.charAt(1) == '1');
		    temp.setShortable(fName.charAt(2) == '1');
		}
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	    if (cursor != null) {
		cursor.close();
	    }
	    throw e;
	}

	if (cursor != null) {
	    cursor.close();
	}

	return temp;
    }

    /**
     * Fetches every row whose code equals any given code in one query; the array has one slot per
     * matching row in database order, not input order, so a code absent from the table yields no
     * slot. An empty input makes code[0] throw, which is logged and rethrown.
     */
    public Instrument[] getSymbols(String code[]) throws Exception
    {

	Cursor cursor = null;
	Instrument[] symbols = null;
	try {
	    StringBuilder selection = new StringBuilder();
	    // Each code is quoted by sqlEscapeString, so {"A","B"} gives code='A' OR code='B'.
	    selection.append(symbolColumns[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(code[0])));

	    for (int i = 1; i < code.length; i += 1) {
		selection.append(" OR " + symbolColumns[0] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(code[i])));
	    }

	    cursor = database.query("MMSymbolList", null, selection.toString(), null, null, null, null);

	    int count = cursor.getCount();
	    symbols = new Instrument[count];

	    for (int i = 0; i < count; i++) {
		cursor.moveToNext();

		if (cursor.getColumnCount() >= 6) {
		    symbols[i] = new Instrument();
		    symbols[i].setSymbol(cursor.getString(1));
		    symbols[i].setNote(cursor.getString(2));
		    symbols[i].setMarketName(cursor.getString(3));
		    symbols[i].setLevel(cursor.getInt(4));
		    String fName = cursor.getString(6);

		    if (!fName.equals("EMPITY")) {
			symbols[i].setFullName(fName);
		    }

		    fName = cursor.getString(7);

		    if (!fName.equals("EMPITY")) {
			try {
			    symbols[i].setType(InstrumentType.valueOf(fName));
			} catch (IllegalArgumentException e) {
			    symbols[i].setType(InstrumentType.D);
			}
		    }

		    fName = cursor.getString(8);
		    if (!fName.equals("EMPITY")) {
			symbols[i].setAlias(fName);
		    }

		    fName = cursor.getString(5);

		    symbols[i].setBuyable(fName.charAt(0) == '1');
		    symbols[i].setSellable(fName.charAt(1) == '1');
		    symbols[i].setShortable(fName.charAt(2) == '1');
		}
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	    if (cursor != null) {
		cursor.close();
	    }
	    throw e;
	}

	if (cursor != null) {
	    cursor.close();
	}

	return symbols;
    }

    /**
     * Maps code to Instrument for all rows of one exchange, or of the whole table when
     * exchangeCode is null. A later row with the same code replaces an earlier one. Unlike
     * getSymbol, errors are only logged, and the map built so far is returned.
     */
    public HashMap<String, Instrument> getSymbolsByExchange(String exchangeCode) throws Exception
    {

	HashMap<String, Instrument> symbols = new HashMap<String, Instrument>();

	Cursor cursor = null;
	try {
	    if (exchangeCode == null) {
		cursor = database.query("MMSymbolList", null, null, null, null, null, null);
	    } else {
		cursor = database.query("MMSymbolList", null, symbolColumns[2] + "=?", new String[] { exchangeCode },
		                null, null, null);
	    }

	    int count = cursor.getCount();
	    Instrument temp = null;

	    for (int i = 0; i < count; i++) {
		temp = new Instrument();
		cursor.moveToNext();

		if (cursor.getColumnCount() >= 6) {
		    temp = new Instrument();
		    temp.setSymbol(cursor.getString(1));
		    temp.setNote(cursor.getString(2));
		    temp.setMarketName(cursor.getString(3));
		    temp.setLevel(cursor.getInt(4));
		    String fName = cursor.getString(6);

		    if (!fName.equals("EMPITY")) {
			temp.setFullName(fName);
		    }

		    fName = cursor.getString(7);

		    if (!fName.equals("EMPITY")) {
			try {
			    temp.setType(InstrumentType.valueOf(fName));
			} catch (IllegalArgumentException e) {
			    temp.setType(InstrumentType.D);
			}
		    }

		    fName = cursor.getString(8);
		    if (!fName.equals("EMPITY")) {
			temp.setAlias(fName);
		    }

		    fName = cursor.getString(5);

		    temp.setBuyable(fName.charAt(0) == '1');
		    temp.setSellable(fName.charAt(1) == '1');
		    temp.setShortable(fName.charAt(2) == '1');

		    symbols.put(temp.getSymbol(), temp);
		}
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	    if (cursor != null) {
		cursor.close();
	    }
	}

	if (cursor != null) {
	    cursor.close();
	}

	return symbols;
    }

    /**
     * Same mapping as getSymbolsByExchange, limited to one exchange and one type stored by its
     * enum name; String.valueOf sends a null exchangeCode as the text "null", and a null type
     * throws inside the try, so an empty map is returned after logging.
     */
    public HashMap<String, Instrument> getSymbolsByExchangeAndType(String exchangeCode, InstrumentType type)
	            throws Exception
    {

	HashMap<String, Instrument> symbols = new HashMap<String, Instrument>();

	Cursor cursor = null;
	try {
	    // symbolColumns[6] is symbolType, so both filters go in as bound arguments.
	    cursor = database.query("MMSymbolList", null, symbolColumns[2] + "=? AND " + symbolColumns[6] + "=?",
	                    new String[] { String.valueOf(exchangeCode), type.name() }, null, null, null);

	    int count = cursor.getCount();
	    Instrument temp = null;

	    for (int i = 0; i < count; i++) {
		temp = new Instrument();
		cursor.moveToNext();

		if (cursor.getColumnCount() >= 6) {
		    temp = new Instrument();
		    temp.setSymbol(cursor.getString(1));
		    temp.setNote(cursor.getString(2));
		    temp.setMarketName(cursor.getString(3));
		    temp.setLevel(cursor.getInt(4));
		    String fName = cursor.getString(6);

		    if (!fName.equals("EMPITY")) {
			temp.setFullName(fName);
		    }

		    fName = cursor.getString(7);

		    if (!fName.equals("EMPITY")) {
			try {
			    temp.setType(InstrumentType.valueOf(fName));
			} catch (IllegalArgumentException e) {
			    temp.setType(InstrumentType.D);
			}
		    }

		    fName = cursor.getString(8);
		    if (!fName.equals("EMPITY")) {
			temp.setAlias(fName);
		    }

		    fName = cursor.getString(5);

		    temp.setBuyable(fName.charAt(0) == '1');
		    temp.setSellable(fName.charAt(1) == '1');
		    temp.setShortable(fName.charAt(2) == '1');

		    symbols.put(temp.getSymbol(), temp);
		}
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	    if (cursor != null) {
		cursor.close();
	    }
	}

	if (cursor != null) {
	    cursor.close();
	}

	return symbols;
    }

    /**
     * Fills the fixed-size tables with "EMPITY" placeholder rows up to their row counts.
     */
    public void padTables()
    {

	Cursor cursor = null;

	try {
	    cursor = database.query("MMInfo", null, null, null, null, null, null);
	    // MMInfo is topped up to 30 rows; with 12 existing rows, 18 placeholders are inserted.
	    int x = 30 - cursor.getCount();

	    if (x > 0) {
		while (x > 0) {
		    insertRow(infoColumns, new String[] { "EMPITY" }, "MMInfo");
		    x -= 1;
		}

		// Row _id 5 is set to "1" only when padding just happened and AppConfig's info flag is on,
		// so an already full MMInfo is left as it is.
		if (AppConfig.getInstance().isInfoFlagEnabled()) {
		    try {
			updateRow("MMInfo", 5, infoColumns, new String[] { "1" });
		    } catch (Exception e) {
			BaseActivity.logError(e);
		    }
		}
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	if (cursor != null) {
	    cursor.close();
	}

	try {
	    cursor = database.query("FileStorage", null, null, null, null, null, null);

	    // FileStorage is topped up to 10 rows whose bytes are the text "EMPITY", leaving rows for
	    // updateFile to overwrite by id.
	    int x = 10 - cursor.getCount();

	    while (x > 0) {
		insertFile(("EMPITY").getBytes());
		x -= 1;
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	if (cursor != null) {
	    cursor.close();
	}

	try {
	    cursor = database.query("UserPreference", null, null, null, null, null, null);

	    // UserPreference is likewise topped up to 30 rows whose name and value are both "EMPITY".
	    int limit = 30 - cursor.getCount();
	    limit = limit > 30 ? 30 : limit;

	    while (limit > 0) {
		insertRow(preferenceColumns, new String[] { "EMPITY", "EMPITY" }, "UserPreference");
		limit -= 1;
	    }

	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	if (cursor != null) {
	    cursor.close();
	}

    }

    /**
     * Appends one blob row and returns its new _id, or -1 when insert reports failure or throws.
     */
    public long insertFile(byte[] volume)
    {

	try {
	    ContentValues insertValues = new ContentValues();
	    insertValues.put(blobColumns[0], volume);
	    return database.insert("FileStorage", null, insertValues);
	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	return -1;
    }

    /**
     * Inserts all names in one transaction, so either all are committed or, if execSQL throws,
     * none; existing rows are kept, so calling it twice stores each name twice.
     */
    public void insertMarkets(String[] markets)
    {

	int length = markets.length;

	SQLiteDatabase newDB = database;

	String cti = "insert into Market (" + nameColumns[0] + ") values (";

	newDB.beginTransaction();
	try {
	    for (int i = 0; i < length; i++) {
		newDB.execSQL(cti + "?);", new Object[] { String.valueOf(markets[i]) });
	    }

	    // Without this call, endTransaction rolls back every insert made above.
	    newDB.setTransactionSuccessful();
	} finally {
	    newDB.endTransaction();

	}
    }

    /**
     * Same all-or-nothing batch as insertMarkets, writing codes into PersonalPage.
     */
    public void insertPersonalPages(String[] pages)
    {

	int length = pages.length;

	SQLiteDatabase newDB = database;

	String cti = "insert into PersonalPage (" + codeColumns[0] + ") values (";

	newDB.beginTransaction();
	try {
	    for (int i = 0; i < length; i++) {

		newDB.execSQL(cti + "?);", new Object[] { String.valueOf(pages[i]) });
	    }

	    newDB.setTransactionSuccessful();
	} finally {
	    newDB.endTransaction();

	}
    }

    /**
     * Overwrites the given columns of row id with "EMPITY" instead of deleting it, keeping row ids
     * stable; returns the number of rows changed, 0 when the id is absent.
     */
    public int clearRow(String tableName, int id, String[] columns)
    {
	ContentValues updateValues = new ContentValues();

	for (int i = 0; i < columns.length; i++) {
	    updateValues.put(columns[i], "EMPITY");
	}

	return database.update(tableName, updateValues, "_id==" + id, null);
    }

    /**
     * After this, reopen must be called before any further query, since every method uses the
     * database field.
     */
    @Override
    public void close()
    {
	super.close();
	database.close();
    }

    /**
     * Pairs columns[i] with values[i], so values must be at least as long as columns; returns the
     * new _id, or -1 on failure. Exceptions are printed to the stack trace, not sent to
     * BaseActivity.logError.
     */
    public long insertRow(String[] columns, String[] values, String tableName)
    {

	long insertedIndex = -1;
	try {

	    ContentValues insertValues = new ContentValues();

	    for (int i = 0; i < columns.length; i++) {
		insertValues.put(columns[i], values[i]);
	    }

	    insertedIndex = database.insert(tableName, null, insertValues);
	    return insertedIndex;

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return insertedIndex;
    }

    /**
     * Every attribute becomes a "text not null" column after the _id key, so an insert leaving any
     * column out fails; for infoColumns this gives "create table if not exists MMInfo (_id integer
     * primary key autoincrement ,settings text not null);". Failures only produce a debug log.
     */
    public void createTable(SQLiteDatabase database, String tableName, String[] attr)
    {
	String query = "create table if not exists " + tableName + " (_id integer primary key autoincrement";

	for (int i = 0; i < attr.length; i++) {

	    query += " ," + attr[i] + " text not null";

	}

	query += ");";

	try {
	    database.execSQL(query);
	} catch (Exception e) {
	    BaseActivity.logDebug("----------------------------------- SQL Exception on create dB");
	}

    }

    /**
     * The where clause "1" matches every row; returns true when at least one row was deleted, so
     * an already empty table gives false.
     */
    public boolean clearTable(String tableName)
    {
	return database.delete(tableName, "1", null) > 0;
    }

    /**
     * The caller owns the returned cursor and must close it; a null columns array selects all
     * columns.
     */
    public Cursor queryColumns(String table, String[] columns)
    {
	return database.query(table, columns, null, null, null, null, null);
    }

    /**
     * Returns a cursor over the chosen columns of MMSymbolList rows for one exchange; the caller
     * must close it.
     */
    public Cursor querySymbolColumns(String table, String[] columns, String symbolExchCode)
    {

	Cursor cursor = null;
	cursor = database.query("MMSymbolList", columns, symbolColumns[2] + "=?",
	                new String[] { String.valueOf(symbolExchCode) }, null, null, null);

	return cursor;

    }

    public Cursor queryTable(String tableName)
    {
	return database.query(tableName, null, null, null, null, null, null);
    }

    /**
     * Cursor with only the code column for one exchange; the caller must close it.
     */
    public Cursor getSymbolCodes(String exchange)
    {

	Cursor cursor = null;
	cursor = database.query("MMSymbolList", new String[] { symbolColumns[0] }, symbolColumns[2] + "=?",
	                new String[] { String.valueOf(exchange) }, null, null, null);

	return cursor;

    }

    /**
     * Returns the borsa value of the first row with this code, or null after logging when no row
     * matches, because reading an empty cursor throws.
     */
    public String getExchangeByCode(String code)
    {

	String temp = null;
	Cursor cursor = null;
	try {
	    cursor = database.query("MMSymbolList", new String[] { symbolColumns[2] }, symbolColumns[0] + "=?",
	                    new String[] { String.valueOf(code) }, null, null, null);
	    cursor.moveToNext();
	    temp = cursor.getString(0);
	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	if (cursor != null) {
	    cursor.close();
	}

	return temp;
    }

    /**
     * Each element must hold eight strings in symbolColumns order; one compiled statement is
     * rebound per row inside a single transaction that commits all rows or none. bindString throws
     * on a null value, which aborts the whole batch.
     */
    public void insertSymbols(Vector<String[]> symbols)
    {
	int length = symbols.size();

	SQLiteDatabase newDB = database;

	String cti = "insert into MMSymbolList (" + symbolColumns[0] + "," + symbolColumns[1] + ","
	                + symbolColumns[2] + "," + symbolColumns[3] + "," + symbolColumns[4] + ","
	                + symbolColumns[5] + "," + symbolColumns[6] + "," + symbolColumns[7] + ") values (?,?,?,?,?,?,?,?)";

	String[] temp;
	SQLiteStatement sqLiteStatement = newDB.compileStatement(cti);
	newDB.beginTransaction();
	try {
	    for (int i = 0; i < length; i++) {
		temp = symbols.elementAt(i);
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindString(1, temp[0]);
		sqLiteStatement.bindString(2, temp[1]);
		sqLiteStatement.bindString(3, temp[2]);
		sqLiteStatement.bindString(4, temp[3]);
		sqLiteStatement.bindString(5, temp[4]);
		sqLiteStatement.bindString(6, temp[5]);
		sqLiteStatement.bindString(7, temp[6]);
		sqLiteStatement.bindString(8, temp[7]);
		sqLiteStatement.executeInsert();

	    }

	    newDB.setTransactionSuccessful();
	} finally {
	    newDB.endTransaction();

	}

    }

    /**
     * For each element, looks up [0] as a symbol code and writes its exchange into [1] in place;
     * when the code is not found, the failed read is ignored and [1] keeps its old value. Each
     * element needs at least two slots.
     */
    public void fillExchanges(Vector<String[]> exchangeArray)
    {

	Cursor cursor = null;

	for (int i = 0; i < exchangeArray.size(); i++) {

	    try {
		cursor = database.query("MMSymbolList", new String[] { symbolColumns[2] }, symbolColumns[0] + "=?",
		                new String[] { String.valueOf(exchangeArray.elementAt(i)[0]) }, null, null, null);
		cursor.moveToNext();

		exchangeArray.elementAt(i)[1] = cursor.getString(0);

	    } catch (Exception e) {

	    }

	    if (cursor != null) {
		cursor.close();
	    }

	}

    }

    /**
     * Gets a writable connection again after close().
     */
    public void reopen()
    {
	database = getWritableDatabase();
    }

    /**
     * Returns the decimal column for the code, or -1 when no row matches or the read fails.
     */
    public int getDecimal(String code)
    {
	Cursor cursor = null;
	int decimal = -1;
	try {
	    cursor = database.query("MMSymbolList", new String[] { symbolColumns[3] }, symbolColumns[0] + "=?",
	                    new String[] { String.valueOf(code) }, null, null, null);

	    if (cursor.getCount() == 0) {
		cursor.close();
		return -1;
	    }

	    cursor.moveToNext();

	    decimal = cursor.getInt(0);

	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	if (cursor != null) {
	    cursor.close();
	}

	return decimal;
    }

    /**
     * Elements may be String[] (code at [0]) or String; another type makes the cast throw, and
     * endTransaction then rolls back the deletes done so far. Returns true when a "0" code was
     * met; the rest of the list is then skipped and all of MMSymbolList is emptied after the
     * transaction.
     */
    public boolean deleteSymbols(Vector symbols)
    {

	boolean needForClear = false;

	int vSize = symbols.size();

	// An empty vector returns false without opening a transaction.
	if (vSize == 0) {
	    return needForClear;
	}

	SQLiteDatabase db = database;

	db.beginTransaction();

	try {

	    for (int i = 0; i < vSize; i++) {

		String symbolCode = "";

		if (symbols.elementAt(i) instanceof String[]) {
		    symbolCode = ((String[]) symbols.elementAt(i))[0];
		} else {

		    symbolCode = (String) symbols.elementAt(i);
		}

		// a "0" code means the whole symbol list is to be cleared
		if (symbolCode.matches("0")) {
		    needForClear = true;
		    break;
		} else {
		    try {
			// A failed delete is printed and skipped, so the other deletes still commit.
			db.execSQL("DELETE FROM MMSymbolList WHERE " + symbolColumns[0] + "=?;", new Object[] { symbolCode });
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}

	    }

	    db.setTransactionSuccessful();

	} finally {
	    db.endTransaction();
	}

	if (needForClear) {

	    database.delete("MMSymbolList", "1", null);
	}

	return needForClear;
    }

    /**
     * Runs inside getWritableDatabase for a new file, and again at the end of onUpgrade; storing
     * the handed database lets helpers that use the field work during creation.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {

	this.database = database;

	createTable(database, "MMInfo", infoColumns);
	createTable(database, "MMSymbolList", symbolColumns);
	createTable(database, "PersonalPage", codeColumns);
	createTable(database, "Market", nameColumns);
	createTable(database, "UserPreference", preferenceColumns);
	createBlobTable(database, "FileStorage");

    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
	super.onOpen(db);
    }

    /**
     * Symbol and market data are dropped and recreated empty, while MMInfo, PersonalPage,
     * UserPreference and FileStorage keep their rows. If a drop or the update throws, the rest of
     * the block is skipped, but onCreate still runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
	database = db;

	try {
	    db.execSQL("DROP TABLE IF EXISTS Market");
	    db.execSQL("DROP TABLE IF EXISTS MMSymbolList");
	    updateRow("MMInfo", 3, infoColumns, new String[] { "EMPITY" });

	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	onCreate(db);
    }

    /**
     * Replaces the blob in row index and returns the number of rows changed; update never inserts,
     * so a missing id gives 0.
     */
    public long updateFile(int index, byte[] volume) throws Exception
    {

	ContentValues updatedValues = new ContentValues();
	updatedValues.put(blobColumns[0], volume);

	return database.update("FileStorage", updatedValues, "_id==" + index, null);
    }

    /**
     * Same column-value pairing as insertRow, applied to row index; returns the count of changed
     * rows.
     */
    public int updateRow(String tableName, int index, String[] columns, String[] values)
    {

	ContentValues updateValues = new ContentValues();

	for (int i = 0; i < columns.length; i++) {
	    updateValues.put(columns[i], values[i]);
	}

	return database.update(tableName, updateValues, "_id==" + index, null);
    }

    /**
     * Returns the blob stored in row index, or null after logging when the row is absent, because
     * getBlob on an empty cursor throws.
     */
    public byte[] getFile(int index)
    {

	byte[] temp = null;
	Cursor cursor = null;
	try {
	    cursor = database.query("FileStorage", blobColumns, "_id=='" + index + "'", null, null, null, null);

	    cursor.moveToFirst();
	    temp = cursor.getBlob(0);

	} catch (Exception e) {
	    BaseActivity.logError(e);
	}

	if (cursor != null) {
	    cursor.close();
	}

	return temp;
    }

    /**
     * Cursor over the Name column of every market row; the caller must close it.
     */
    public Cursor queryMarkets()
    {
	return database.query("Market", nameColumns, null, null, null, null, null);
    }

    /**
     * Collects PersonalPage codes in table order, skipping nulls and "EMPITY" placeholders such as
     * those clearRow writes; errors are logged, the cursor closed and the exception rethrown.
     */
    public ArrayList<String> getPersonalPages() throws Exception
    {

	ArrayList<String> personalSymbols = new ArrayList<String>();
	Cursor personalCursor = null;

	try {
	    personalCursor = database.query("PersonalPage", codeColumns, null, null, null, null, null);

	    int count = personalCursor.getCount();

	    String temp = null;

	    for (int i = 0; i < count; i++) {

		personalCursor.moveToNext();

		temp = personalCursor.getString(0);

		if (temp != null && !temp.equals("EMPITY")) {
		    personalSymbols.add(temp);
		}
	    }

	    personalCursor.close();
	} catch (Exception e) {
	    BaseActivity.logError(e);
	    if (personalCursor != null) {
		personalCursor.close();
	    }

	    throw e;
	}

	personalSymbols.trimToSize();

	return personalSymbols;
    }

}
