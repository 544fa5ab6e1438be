/*
 * Price-type codes with lookups in the application's shared list that fall back to a disabled
 * placeholder when nothing matches.
 */
package order;

import app.trade.model2.LocalizedItem;

import com.belmenex.android.globalMenkul.DefaultApplication;

public class Contract extends LocalizedItem {

    /**
     * Code-set checks; SPL and SPY count as both special and alternate.
     */
    public boolean isSpecial() {
        return (this.getCode().equals("SPL")) || (this.getCode().equals("SPY")) || (this.getCode().equals("SLM"));
    }

    public boolean isAlternate() {
        return (this.getCode().equals("PYS")) || (this.getCode().equals("PLM")) || (this.getCode().equals("SPL")) || (this.getCode().equals("SPY"));
    }

    /**
     * Linear search by title where the first match wins; a miss returns a fresh placeholder, never
     * null.
     */
    public static Contract findOrCreateByName(String name) {
        Contract result = null;
        for (Contract aux : DefaultApplication.viopPriceTypes) {
            if (aux.getTitle().equals(name)) {
                result = aux;
                break;
            }
        }
        return (result == null) ? create(name) : result;
    }

    public static Contract findOrCreateByCode(String code) {
        Contract result = null;
        for (Contract aux : DefaultApplication.viopPriceTypes) {
            if (aux.getCode().equals(code)) {
                result = aux;
                break;
            }
        }
        return (result == null) ? create(code) : result;
    }

    @Override
    public boolean equals(Object data) {
        // Equality compares codes only, so placeholders from create all compare equal, since each
        // gets code NotSet.
        return this.getCode().equals(((Contract) data).getCode());
    }

    /**
     * The argument becomes the title, not the code: a code-lookup miss for XYZ yields code NotSet,
     * title XYZ, disabled.
     */
    public static Contract create(String code) {
        Contract r = new Contract();
        r.setCode("NotSet");
        r.setTitle(code);
        r.setNameEn("-");
        r.setNameTr("-");
        r.setEnabled(false);
        return r;
    }
}
