/*
 * Holds order-entry defaults for two groups of keys, ise-prefixed (quantity, price selection,
 * validity) and viop-prefixed (quantity, price selection), plus the show-all-accounts portfolio
 * flag, and keeps them in the UserPreference table of LocalDatabase. Construction fills hard
 * defaults, then overlays whatever stored rows load. savePreferences writes every value back to
 * fixed row ids, while saveShowAll writes only the flag. setShowAll changes memory only, so a
 * change is lost unless a save method later runs with a usable context.
 */
package com.belmenex.android.globalMenkul.model;

import android.content.Context;

import app.trade.model2.Branch;
import app.trade.model2.InstrumentCodes;

import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

public class OrderPreferences {
    private int priceSelection;
    private int quantity;
    private boolean showAllAccounts;
    private int viopPriceSelection;
    private int viopQuantity;
    private Branch validity;

    /**
     * Defaults go first so any key missing from the table keeps its default. If loading throws,
     * every field is reset, so values read before the failing row are dropped rather than kept
     * half-loaded.
     */
    public OrderPreferences(Context context) {
        setDefaults();
        try {
            loadPreferences(context);
        } catch (Exception ex) {
            BaseActivity.logError(ex);
            setDefaults();
        }
    }

    private void setDefaults() {
        this.quantity = 1;
        this.priceSelection = 1;
        this.showAllAccounts = true;
        this.validity = Branch.findByCode("GUN");
        this.viopQuantity = 1;
        this.viopPriceSelection = 1;
    }

    public int getViopQuantity() {
        return this.viopQuantity;
    }

    public boolean isShowAllAccounts() {
        return this.showAllAccounts;
    }

    /**
     * A null context skips the database and leaves every field unchanged. A failed query is
     * logged, leaves the fields unchanged as well, and the database is still closed.
     */
    public void loadPreferences(Context context) {
        String[][] preferences = null;
        if (context != null) {
            LocalDatabase db = new LocalDatabase(context);
            try {
                preferences = NetworkUtils.cursorToArray(db.queryTable("UserPreference"));
            } catch (Exception ex) {
                BaseActivity.logError(ex);
            }
            db.close();
        }
        if (preferences != null) {
            // Every row is read. Column 1 holds the key and column 2 the value.
            for (int i = 0; i < preferences.length; i++) {
                String key = preferences[i][1];
                String value = preferences[i][2];
                if (key.equals("iseQuantity")) {
                    // A non-numeric quantity is logged and skipped, so the field keeps its earlier
                    // value, 1 when still at the default; viopQuantity below is handled the same
                    // way.
                    try {
                        this.quantity = Integer.valueOf(value).intValue();
                    } catch (Exception ex) {
                        BaseActivity.logError(ex);
                    }
                } else if (key.equals("isePriceSelectionType")) {
                    // Unlike the quantity keys, a non-numeric price selection here or for the viop
                    // key is not caught: the NumberFormatException leaves loadPreferences, and
                    // inside the constructor it triggers the full reset to defaults.
                    this.priceSelection = Integer.valueOf(value).intValue();
                } else if (key.equals("iseValidity")) {
                    Branch storedValidity = Branch.findByCode(value);
                    // findByCode never returns null: an unknown code gives a disabled "NotSet"
                    // placeholder, which replaces the current validity.
                    if (storedValidity != null) {
                        this.validity = storedValidity;
                    }
                } else if (key.equals("viopPriceSelectionType")) {
                    this.viopPriceSelection = Integer.valueOf(value).intValue();
                } else if (key.equals("viopQuantity")) {
                    try {
                        this.viopQuantity = Integer.valueOf(value).intValue();
                    } catch (Exception ex) {
                        BaseActivity.logError(ex);
                    }
                } else if (key.equals("showAllAccInPortfolio")) {
                    // Only the exact string "1" turns the flag on; "0", "true" or any other text
                    // turns it off.
                    this.showAllAccounts = value.equals("1");
                }
            }
        }
    }

    public void savePreferences(Context c) {
        LocalDatabase db = new LocalDatabase(c);
        try {
            // Rows are addressed by fixed ids 1, 2, 3, 11, 12 and 8, each rewritten with its key
            // and a string value, e.g. quantity 5 becomes "5". All six updates share one try, so
            // an exception in one skips the rest, and the database is closed afterwards either
            // way.
            db.updateRow("UserPreference", 1, LocalDatabase.preferenceColumns, new String[]{"iseQuantity", "" + this.quantity});
            db.updateRow("UserPreference", 2, LocalDatabase.preferenceColumns, new String[]{"isePriceSelectionType", "" + this.priceSelection});
            // Validity is stored as its code, the same form Branch.findByCode reads back in
            // loadPreferences.
            db.updateRow("UserPreference", 3, LocalDatabase.preferenceColumns, new String[]{"iseValidity", InstrumentCodes.codeOf(this.validity)});
            db.updateRow("UserPreference", 11, LocalDatabase.preferenceColumns, new String[]{"viopQuantity", "" + this.viopQuantity});
            db.updateRow("UserPreference", 12, LocalDatabase.preferenceColumns, new String[]{"viopPriceSelectionType", "" + this.viopPriceSelection});
            db.updateRow("UserPreference", 8, LocalDatabase.preferenceColumns, new String[]{"showAllAccInPortfolio", this.showAllAccounts ? "1" : "0"});
        } catch (Exception ex) {
            BaseActivity.logError(ex);
        }
        db.close();
    }

    /**
     * Writes only row 8, in the same key and "1"/"0" format savePreferences uses, so saving the
     * flag leaves the order defaults untouched.
     */
    public void saveShowAll(Context c) {
        LocalDatabase db = new LocalDatabase(c);
        try {
            db.updateRow("UserPreference", 8, LocalDatabase.preferenceColumns, new String[]{"showAllAccInPortfolio", this.showAllAccounts ? "1" : "0"});
        } catch (Exception ex) {
            BaseActivity.logError(ex);
        }
        db.close();
    }

    /**
     * Persists nothing; follow with saveShowAll or savePreferences to keep the change.
     */
    public void setShowAll(boolean showAll) {
        this.showAllAccounts = showAll;
    }
}
