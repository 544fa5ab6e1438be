/*
 * Validity types backed by the application's shared expiry-type list. Code and title lookups fall
 * back to a disabled placeholder, and a filter turns a contract's aliases into the validities it
 * allows.
 */
package order;

import app.trade.model2.LocalizedItem;

import com.belmenex.android.globalMenkul.DefaultApplication;

import java.util.ArrayList;

public class Validity extends LocalizedItem {

    /**
     * Both KIE and GIE count as good-till-cancel.
     */
    public boolean isGoodTillCancel() {
        return (this.getCode().equals("KIE")) || (this.getCode().equals("GIE"));
    }

    public boolean isTarget() {
        return this.getCode().equals("TAR");
    }

    public static Validity findOrCreateByCode(String code) {
        Validity result = null;
        for (Validity aux : DefaultApplication.viopExpireTypes) {
            if (aux.getCode().equals(code)) {
                result = aux;
                break;
            }
        }
        return (result == null) ? create(code) : result;
    }

    public static Validity findOrCreateByName(String name) {
        Validity result = null;
        for (Validity aux : DefaultApplication.viopExpireTypes) {
            if (aux.getTitle().equals(name)) {
                result = aux;
                break;
            }
        }
        return (result == null) ? create(name) : result;
    }

    /**
     * Compares codes only, so all placeholders compare equal because they share code NotSet.
     */
    @Override
    public boolean equals(Object data) {
        return this.getCode().equals(((Validity) data).getCode());
    }

    public static Validity create(String t) {
        Validity r = new Validity();
        r.setCode("NotSet");
        r.setTitle(t);
        r.setNameEn("-");
        r.setNameTr("-");
        r.setEnabled(false);
        return r;
    }

    /**
     * Looks up each alias of the contract as a validity code and keeps alias order. Unknown
     * aliases become disabled placeholders and are dropped by the isEnabled check, as are known
     * but disabled entries.
     */
    public static ArrayList<Validity> getValidities(Contract contract) {
        ArrayList<Validity> array = new ArrayList<Validity>();
        for (int i = 0; i < contract.getAliases().length; ++i) {
            Validity validity = Validity.findOrCreateByCode(contract.getAliases()[i]);
            if (validity.isEnabled()) {
                array.add(validity);
            }
        }
        return array;
    }
}
