/*
 * Settlement kinds keyed by one character; fromCode scans the constants and returns null for any
 * character other than 'C' or 'P'.
 */
package order;

public enum SettlementType {
    Cash('C'), // Nakit takas
    Physical('P'); // Fiziksel teslimat

    public final char code;

    SettlementType(char code) {
        this.code = code;
    }

    public static SettlementType fromCode(char code) {
        for (SettlementType type : SettlementType.values()) {
            if (code == type.code)
                return type;
        }
        return null;
    }
}
